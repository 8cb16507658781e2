/*
 * Builds one custom enumeration dictionary for each enumeration id found in a site device's custom
 * enumeration XML. execute fetches the XML using the inherited siteDeviceReference and
 * webServiceImpl and extracts the ids. It then adds a CustomEnumDictionary for each id to
 * resultSet, which getResults returns.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.enumDic.CustomEnumDictionary;
import com.rennovio.framework.enumDic.EnumDictionary;
import com.rennovio.framework.util.CustomDictionaryUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class GetAllCustomEnumSetsCmd extends EnumDictionaryCommand {
  private static final Logger logger = Logger.getLogger(GetAllCustomEnumSetsCmd.class);

  /**
   * Never cleared, so running execute twice on one instance adds a second dictionary for each id.
   */
  private List<EnumDictionary> resultSet = new ArrayList<>();

  public GetAllCustomEnumSetsCmd(Properties properties) {
    super(properties);
  }

  @Override
  public void execute() throws CommandExecutionException {
    logger.debug("Reading Custom Enumerations");

    Element customEnumXML = CustomDictionaryUtil.getCustomEnumXML(siteDeviceReference, webServiceImpl);

    // When no XML is returned, nothing is added and getResults returns the empty list.
    if(customEnumXML != null) {

      List<Integer> enumIDs = CustomDictionaryUtil.getEnuemrationIDSfromXML(customEnumXML);

      for (Integer enumID : enumIDs) {
        EnumDictionary enumSet = new CustomEnumDictionary(enumID.intValue(), siteDeviceReference,
            customEnumXML, webServiceImpl);
        resultSet.add(enumSet);
      }
    }
  }

  @Override
  public List<EnumDictionary> getResults() {
    return resultSet;
  }

}
