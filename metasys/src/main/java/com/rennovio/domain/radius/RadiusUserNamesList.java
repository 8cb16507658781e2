/*
 * Serializable-style holder for a collection of radius user names, wrapping one
 * Collection<String>. Equality and hashing defer to that collection's own equals and hashCode.
 */
package com.rennovio.domain.radius;

import com.rennovio.framework.command.remote.AbstractBusinessObject;

import java.util.Collection;
import java.util.Vector;

/**
 * A list of Radius user names
 */
public class RadiusUserNamesList extends AbstractBusinessObject {
    
    /**
     * Defaults to an empty Vector, so a list made by the no-argument constructor can be added to
     * at once.
     */
    private Collection<String> userNamesList = new Vector<String>();

    public RadiusUserNamesList() {
    }   
    
    public RadiusUserNamesList(Collection<String> userList) {
        // Keeps the caller's collection itself rather than a copy, so later changes the caller
        // makes are visible here.
        setUserNamesList(userList);
    }
    
    public Collection<String> getUserNamesList() {
        return userNamesList;
    }

    public void setUserNamesList(Collection<String> userNamesList) {
        this.userNamesList = userNamesList;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The result follows the stored collection's hashCode, so for a List it depends on element
        // order.
        result = prime * result + ((userNamesList == null) ? 0 : userNamesList.hashCode());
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
        RadiusUserNamesList other = (RadiusUserNamesList) obj;
        if (userNamesList == null) {
            if (other.userNamesList != null)
                return false;
        } else if (!userNamesList.equals(other.userNamesList))
            return false;
        return true;
    }
   
}
