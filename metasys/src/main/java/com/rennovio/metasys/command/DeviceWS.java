/*
 * Static helpers that each load the properties registered for one remote command class through
 * WSUtils, build that command with them, execute it and return the single integer it reports. Any
 * CommandExecutionException from execute reaches the caller unchanged.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.CommandExecutionException;

import java.util.Properties;

/**
 * Class to invoke Device related web services
 */
public class DeviceWS {
    public static int getDeviceClassId() throws CommandExecutionException {
        
        Properties getDeviceClassIdCmdProperties =  WSUtils.getProperties(GetDeviceClassIdRmtCmd.class);
       
        GetDeviceClassIdRmtCmd cmd = new GetDeviceClassIdRmtCmd(getDeviceClassIdCmdProperties);
        cmd.execute();
        return cmd.getDeviceClassId();
    }
    
    public static int getDeviceLicenseStatus() throws CommandExecutionException {
      
      Properties getDeviceLicenseStatusCmdProperties =  WSUtils.getProperties(GetDeviceLicenseStatusRmtCmd.class);
    
      GetDeviceLicenseStatusRmtCmd cmd = new GetDeviceLicenseStatusRmtCmd(getDeviceLicenseStatusCmdProperties);
      cmd.execute();
      
      return cmd.getDeviceLicenseStatus();
  }
}
