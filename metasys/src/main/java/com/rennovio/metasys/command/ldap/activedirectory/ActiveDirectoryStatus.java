/*
 * Plain holder for the Active Directory feature flags and default domain, filled in one step from
 * a finished GetActiveDirectoryFeatureStatusRmtCmd or set field by field.
 */
package com.rennovio.metasys.command.ldap.activedirectory;

import com.rennovio.framework.command.remote.AbstractRemoteCommand;

public class ActiveDirectoryStatus
{
    private boolean ssoEnabled = false;
    private boolean adAuthEnabled = false;
    private boolean deviceAdCabable = false;
    private String defaultDomain = null;

    public ActiveDirectoryStatus()
    {

    }

    public ActiveDirectoryStatus(GetActiveDirectoryFeatureStatusRmtCmd command)
    {
        setCommand(command);
    }

    /**
     * Accepts the general command type but casts to GetActiveDirectoryFeatureStatusRmtCmd, so any
     * other command throws ClassCastException. It copies the four values as they are at call time;
     * later changes to the command are not seen here.
     */
    public void setCommand(AbstractRemoteCommand command)
    {
        GetActiveDirectoryFeatureStatusRmtCmd cmd = (GetActiveDirectoryFeatureStatusRmtCmd) command;
        setSsoEnabled(cmd.isSsoEnabled());
        setAdAuthEnabled(cmd.isAdAuthEnabled());
        setDeviceAdCabable(cmd.isDeviceAdCabable());
        setDefaultDomain(cmd.getDefaultDomain());
    }
    
    public void setDefaultDomain(String defaultDomain)
    {
    	this.defaultDomain = defaultDomain;
    }
    
    public String getDefaultDomain()
    {
    	return this.defaultDomain;
    }

    public boolean isAdAuthEnabled()
    {
        return adAuthEnabled;
    }

    public void setAdAuthEnabled(boolean adAuthEnabled)
    {
        this.adAuthEnabled = adAuthEnabled;
    }

    /**
     * True only when both SSO and AD authentication are on; a false adAuthEnabled gives false
     * whatever ssoEnabled holds.
     */
    public boolean isAdAndSsoEnabled()
    {
        return (ssoEnabled && adAuthEnabled);
    }

    public boolean isSsoEnabled()
    {
        return ssoEnabled;
    }

    public void setSsoEnabled(boolean ssoEnabled)
    {
        this.ssoEnabled = ssoEnabled;
    }

    public boolean isDeviceAdCabable()
    {
        return deviceAdCabable;
    }

    public void setDeviceAdCabable(boolean deviceAdCabable)
    {
        this.deviceAdCabable = deviceAdCabable;
    }
}
