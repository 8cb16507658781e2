/*
 * Bean holding radius authentication settings: an enabled flag, server and client ports, mechanism
 * name, shared secret, NAS identifier and server host. Each field starts at a default, and plain
 * getters and setters read and replace them. equals and hashCode compare all seven fields, so two
 * configs are equal only when every setting matches, the shared secret included.
 */
package com.rennovio.domain.radius;

import com.rennovio.framework.command.remote.AbstractBusinessObject;

/**
 * Stores radius authentication configuration and the shared secret for the radius server.
 *
 */
public class RadiusConfig extends AbstractBusinessObject {

    /**
     * Authentication is off until setRadiusAuthenticationEnabled(true) is called; the other
     * defaults apply either way.
     */
    private boolean RadiusAuthenticationEnabled = false;
    /**
     * Both ports default to 1812. They are boxed Integers, so a setter can store null, which
     * hashCode and equals handle as its own value.
     */
    private Integer serverPort = 1812;
    private Integer clientPort = 1812;
    private String authMechanism = "MSCHAPv2";
    /**
     * The string fields default to empty strings rather than null, though their setters still
     * accept null.
     */
    private String sharedSecret = "";
    private String nasIdentifier = "";
    private String radiusServer = "";

    public RadiusConfig() {
    }

    public boolean isRadiusAuthenticationEnabled() {
        return RadiusAuthenticationEnabled;
    }

    public Integer getServerPort() {
        return serverPort;
    }

    public Integer getClientPort() {
        return clientPort;
    }

    public String getAuthMechanism() {
        return authMechanism;
    }

    public String getSharedSecret() {
        return sharedSecret;
    }

    public String getNasIdentifier() {
        return nasIdentifier;
    }
    /**
     * Returns the radiusServer field that setRadiusServer assigns.
     */
    public String getradiusServer() {
        return radiusServer;
    }

    public void setRadiusAuthenticationEnabled(boolean RadiusAuthenticationEnabled) {
        this.RadiusAuthenticationEnabled = RadiusAuthenticationEnabled;
    }

    public void setServerPort(Integer serverPort) {
        this.serverPort = serverPort;
    }

    public void setClientPort(Integer clientPort) {
        this.clientPort = clientPort;
    }

    public void setAuthMechanism(String authMechanism) {
        this.authMechanism = authMechanism;
    }

    public void setSharedSecret(String sharedSecret) {
        this.sharedSecret = sharedSecret;
    }

    public void setNasIdentifier(String nasIdentifier) {
        this.nasIdentifier = nasIdentifier;
    }

    public void setRadiusServer(String radiusServer) {
        this.radiusServer = radiusServer;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same 1231 and 1237 constants as Boolean.hashCode, so the flag contributes in
        // the same way a boxed Boolean would.
        result = prime * result + (RadiusAuthenticationEnabled ? 1231 : 1237);
        result = prime * result + ((authMechanism == null) ? 0 : authMechanism.hashCode());
        result = prime * result + ((clientPort == null) ? 0 : clientPort.hashCode());
        result = prime * result + ((nasIdentifier == null) ? 0 : nasIdentifier.hashCode());
        result = prime * result + ((radiusServer == null) ? 0 : radiusServer.hashCode());
        result = prime * result + ((serverPort == null) ? 0 : serverPort.hashCode());
        result = prime * result + ((sharedSecret == null) ? 0 : sharedSecret.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RadiusConfig other = (RadiusConfig) obj;
        // The primitive flag is compared first with !=, because it cannot be null; the reference
        // fields after it each need a null-aware check.
        if (RadiusAuthenticationEnabled != other.RadiusAuthenticationEnabled)
            return false;
        if (authMechanism == null) {
            if (other.authMechanism != null)
                return false;
        } else if (!authMechanism.equals(other.authMechanism))
            return false;
        if (clientPort == null) {
            if (other.clientPort != null)
                return false;
        } else if (!clientPort.equals(other.clientPort))
            return false;
        if (nasIdentifier == null) {
            if (other.nasIdentifier != null)
                return false;
        } else if (!nasIdentifier.equals(other.nasIdentifier))
            return false;
        if (radiusServer == null) {
            if (other.radiusServer != null)
                return false;
        } else if (!radiusServer.equals(other.radiusServer))
            return false;
        if (serverPort == null) {
            if (other.serverPort != null)
                return false;
        } else if (!serverPort.equals(other.serverPort))
            return false;
        if (sharedSecret == null) {
            if (other.sharedSecret != null)
                return false;
        } else if (!sharedSecret.equals(other.sharedSecret))
            return false;
        return true;
    }

}
