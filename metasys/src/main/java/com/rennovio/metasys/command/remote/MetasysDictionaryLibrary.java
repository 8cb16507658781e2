package com.rennovio.metasys.command.remote;

import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.framework.enumDic.EnumDictionary;
import com.rennovio.framework.util.DictionaryLibrary;
import com.rennovio.metasys.command.EnumDictionaryCommand;
import com.rennovio.metasys.command.GetAllCustomEnumSetsCmd;
import com.rennovio.metasys.command.GetEnumSetRmtCmd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 *  Library for reading dictionaries from the site
 */
public class MetasysDictionaryLibrary implements DictionaryLibrary {

    /**
     * Set once by one of the constructors, then shared by every command this library builds.
     */
    private final ItemMonitoringAndCommandingWSImpl webServiceImpl;
    private static final Logger logger = Logger.getLogger(MetasysDictionaryLibrary.class);

    public MetasysDictionaryLibrary(){
        webServiceImpl = new ItemMonitoringAndCommandingWSImpl();
    }
    
    /**
     * Constructor that allows setting an alternative ItemMonitoringAndCommandingWSImpl.
     * @param impl alternative web service implementation
     */
    public MetasysDictionaryLibrary(ItemMonitoringAndCommandingWSImpl impl){
        // The implementation is stored as given, so a null here reaches every command unchanged.
        webServiceImpl = impl;
    }

    /** Returns a dictionary for the reference specified.
     *
     * @param dictionaryID
     * @param reference Reference/Uuid of the controller
     *
     * @return EnumDictionary
     *          null if an error occured, dictionary otherwise
     */
    public EnumDictionary getDictionary(int dictionaryID, FullyQualifiedReference reference) {
        // Passes null for both the subset and the additional items.
        return getDictionary(dictionaryID, null, null, reference);
    }

    /**
     * Method to get set of Enum dictionary in a controller
     * @param dictionaryID
     * @param subSet Enum subset
     * @param additionalItems Object that contains an enum string and ID as string,
     * it is used to add the addtional Enum's to the Enum dictionary
     * @param reference Fully Qualified reference
     * @return EnumDictionary, or null if an error occured
     */
    public EnumDictionary getDictionary(int dictionaryID, List<Integer> subSet,
            Map<Integer, String> additionalItems, FullyQualifiedReference reference) {
        // Every exception is caught and logged, so callers receive null rather than an exception.
        try {
            // Load properties from properties file
            Properties properties = RemoteCommandUtil.getCommandProperties("/com/rennovio/metasys/command/getenumsetrmtcmd.properties", this.getClass());



            GetEnumSetRmtCmd cmd = new GetEnumSetRmtCmd(properties);
            // The command uses this library's web service implementation, so a replacement passed
            // to the constructor takes effect here.
            cmd.setWebServiceImpl(webServiceImpl);
            cmd.setSiteDeviceReference(reference);
            cmd.setDictionaryID(dictionaryID);
            cmd.setAdditionalItems(additionalItems);
            // The subset and the additional items may be null, as they are when called through the
            // two-argument overload.
            cmd.setSubSet(subSet);
            cmd.processCommand();
            // If getResults returns another type, the cast throws ClassCastException. That is
            // caught below and turns into a null result.
            return cmd.getResults();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * @param reference Fully Qualified reference
     * @return list of custom enum sets, empty if an error occured
     */
    public List<EnumDictionary> getAllCustomEnumSets(FullyQualifiedReference reference) {
        try {
            // Load properties from properties file
            Properties properties = RemoteCommandUtil.getCommandProperties("/com/rennovio/metasys/command/getenumsetrmtcmd.properties", this.getClass());
            EnumDictionaryCommand cmd = new GetAllCustomEnumSetsCmd(properties);
            cmd.setWebServiceImpl(webServiceImpl);
            cmd.setSiteDeviceReference(reference);
            // Unlike getDictionary, this calls execute() directly instead of processCommand().
            cmd.execute();
            // Generic casts are not checked at runtime, so a list holding other element types
            // fails later, where the caller reads it.
            return (List<EnumDictionary>) cmd.getResults();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        // On failure this returns a new empty list, never null.
        return new ArrayList<EnumDictionary>();
    }


}
