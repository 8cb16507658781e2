/*
 * Holder for a collection of RadiusUserResponse values returned by radius user operations.
 * Equality and hashing defer to the collection.
 */
package com.rennovio.domain.radius;

import com.rennovio.framework.command.remote.AbstractBusinessObject;

import java.util.Collection;

/**
 * A list of RadiusUserResponse POJO's
 */
public class RadiusUsers extends AbstractBusinessObject {
    
    /**
     * Unlike the other radius holders, this field starts as null until setUserResponseList is
     * called. Callers of the getter must therefore allow for null.
     */
    private Collection<RadiusUserResponse> userResponseList ;

    public Collection<RadiusUserResponse> getUserResponseList() {
        return userResponseList;
    }

    public void setUserResponseList(Collection<RadiusUserResponse> userResponseList) {
        this.userResponseList = userResponseList;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null list contributes 0, so an unset RadiusUsers always hashes to 31.
        result = prime * result + ((userResponseList == null) ? 0 : userResponseList.hashCode());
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
        RadiusUsers other = (RadiusUsers) obj;
        // Two instances with unset lists are equal; an unset list is never equal to a set one,
        // even an empty one.
        if (userResponseList == null) {
            if (other.userResponseList != null)
                return false;
        } else if (!userResponseList.equals(other.userResponseList))
            return false;
        return true;
    }

    
}
