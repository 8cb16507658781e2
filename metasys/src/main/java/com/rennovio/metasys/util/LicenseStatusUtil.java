/*
 * Reads the device license status through DeviceWS and reports it as one of the LICENSE_STATUS
 * constants, falling back to unknown when the call fails.
 */
package com.rennovio.metasys.util;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.command.DeviceWS;

import org.apache.log4j.Logger;

public class LicenseStatusUtil
{
    private static final Logger logger = Logger.getLogger( LicenseStatusUtil.class );
    
    /*-----------------------------------------------
     * License state code values
     */
    public static final int LICENSE_STATUS_VALID = 0;
    public static final int LICENSE_STATUS_NO_ACTIVE_LICENSE = 1; 
    public static final int LICENSE_STATUS_OBJECT_COUNT_EXCEEDED = 2;
    public static final int LICENSE_STATUS_UNSUPPORTED_CONFIGURATION = 3; 
    public static final int LICENSE_STATUS_UNKNOWN = 4;
    
    // Returns one of the constants above
    public static int getLicenseStatusCode()
    {
        // Stays 4, the unknown code, if the remote call throws; a value that the call does return
        // is passed through without a range check.
        int statusCode = LICENSE_STATUS_UNKNOWN;
        try
        {
            statusCode = DeviceWS.getDeviceLicenseStatus();
        }
        catch( CommandExecutionException e )
        {
            logger.error( "Exception calling GetDeviceLicenseStatus", e );
        }
        return statusCode;
    }

}
