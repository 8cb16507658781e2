/*
 * Data holder for the result of adding radius users, wrapping one RadiusUsers value; equality and
 * hashing depend only on that value.
 */
package com.rennovio.domain.radius;

import com.rennovio.framework.command.remote.AbstractBusinessObject;

/**
 * Represents a response from adding radius users.
 */
public class AddRadiusUsersResult extends AbstractBusinessObject{
    
    /**
     * Starts as an empty RadiusUsers, but the setter accepts null, and both hashCode and equals
     * treat a null value as equal only to another null.
     */
    private RadiusUsers users = new RadiusUsers();

    public RadiusUsers getUsers() {
        return users;
    }

    public void setUsers(RadiusUsers users) {
        this.users = users;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((users == null) ? 0 : users.hashCode());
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
        AddRadiusUsersResult other = (AddRadiusUsersResult) obj;
        if (users == null) {
            if (other.users != null)
                return false;
        } else if (!users.equals(other.users))
            return false;
        return true;
    }
    



}
