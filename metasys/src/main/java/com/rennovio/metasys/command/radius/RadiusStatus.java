package com.rennovio.metasys.command.radius;

/**
 * Holder class where some parts of the object model
 * can fail. And the UI can still display pertinent
 * and appropriate information. I.e. partial state
 * can be represented.
 */
public class RadiusStatus
{
    /**
     * A default-constructed status stands for a failed fetch: disabled, not capable, and null
     * exponent and modulus.
     */
    private boolean radiusAuthEnabled = false; // false is the default
    private boolean deviceRadiusCapable = false;
    private String exponent;
    private String modulus;
    
    public RadiusStatus()
    {
    }
    
    public RadiusStatus(GetRadiusFeatureStatusRmtCmd rfsRSC)
    {
        setCommand(rfsRSC);
    }
    
    /**
     * Copies the values as they are at call time. Later changes to the command are not reflected.
     */
    public void setCommand(GetRadiusFeatureStatusRmtCmd rfsRSC)
    {
        // Copy the status and public key data from the command
        setRadiusAuthEnabled(rfsRSC.isRadiusAuthEnabled());
        setDeviceRadiusCapable(rfsRSC.isDeviceRadiusCapable());
        setExponent(rfsRSC.getPublicKeyExponent());
        setModulus(rfsRSC.getPublicKeyModulus());
    }

    public boolean isRadiusAuthEnabled()
    {
        return radiusAuthEnabled;
    }

    public void setRadiusAuthEnabled(boolean radiusAuthEnabled)
    {
        this.radiusAuthEnabled = radiusAuthEnabled;
    }

    public boolean isDeviceRadiusCapable()
    {
        return deviceRadiusCapable;
    }
    
    public String getExponent()
    {
    	return exponent;
    }
    
    public String getModulus()
    {
    	return modulus;
    }

    public void setDeviceRadiusCapable(boolean deviceRadiusCapable)
    {
        this.deviceRadiusCapable = deviceRadiusCapable;
    }
    
    public void setExponent(String exponent)
    {
        this.exponent = exponent;
    }
    
    public void setModulus(String modulus)
    {
        this.modulus = modulus;
    }
}
