/*
 * Builds a custom enumeration dictionary locally instead of dispatching a call. execute fetches
 * the site device's custom enum XML through the inherited web service implementation and wraps it
 * in a CustomEnumDictionary with the dictionary id.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.enumDic.CustomEnumDictionary;
import com.rennovio.framework.enumDic.EnumDictionary;
import com.rennovio.framework.util.CustomDictionaryUtil;

import java.util.Properties;

/**
 * Reads a custom enumeration set of the site.
 */
public class GetCustomEnumSetCmd extends EnumDictionaryCommand {

	private static final long serialVersionUID = 1L;
	private EnumDictionary results;

	public GetCustomEnumSetCmd(Properties properties) {
		super(properties);
	}

	@Override
	public void execute() throws CommandExecutionException {
		// Each execute replaces the previous result.
		results = new CustomEnumDictionary(dictionaryID, siteDeviceReference, CustomDictionaryUtil.getCustomEnumXML(siteDeviceReference, webServiceImpl), webServiceImpl);
	}

	@Override
	public EnumDictionary getResults() {
		return results;
	}
}
