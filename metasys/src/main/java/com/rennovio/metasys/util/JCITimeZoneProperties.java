package com.rennovio.metasys.util;

import com.rennovio.framework.comm.ServerResourceConnection;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Maps a time zone index, used as a string key, to a time zone ID, loaded from a server resource
 * when constructed.
 */
public class JCITimeZoneProperties extends Properties {
    private static final Logger logger =                    Logger.getLogger(JCITimeZoneProperties.class);
    private final String        ERROR_MSG =                 "Error while fetching time zone ID. ID not found.";
    private final String        PROPERTIES_FILE_PATH =      "com/rennovio/metasys/DateTime.properties";
  
    public JCITimeZoneProperties() {
        super();
        // Load time zone ID properties from file.
        ServerResourceConnection resConn = new ServerResourceConnection( PROPERTIES_FILE_PATH );
        // Properties are loaded into this object during construction, before any getZoneID call.
        resConn.loadProperties( this );
    }

    /**
     * Method to fetch the time zone ID string for a given time zone index.
     * @param tzID The index for which the Time Zone ID is sought.
     * @return The Time Zone ID (a string) or null if 'tzID' is null, empty or not present in properties file.
     */
    public String getZoneID(Integer tzID) {
        if (tzID == null)
            return null;
        String tzIDStr = tzID.toString();

        // Check if zone id is not null
        if (tzIDStr == null || tzIDStr.isEmpty())
            return null;
        // Fetch the corresponding Time Zone ID value from properties.
        String retStr = this.getProperty(tzIDStr);

        // Check for cases where time zone id is empty,
        // then display detailed error message
        if (retStr == null || retStr.isEmpty()) {
            // Both a missing key and an empty value are logged with the key and give null.
            logger.error("getZoneID() - " + ERROR_MSG + " (" + tzIDStr + ")");
            return null;
        }
        return retStr;
    }

    /**
     * Debugging.
     * @return This object's type and its properties.
     */
    @Override
    public String toString() {
        return "JCITimeZoneProperties : " + super.toString();
    }
}
