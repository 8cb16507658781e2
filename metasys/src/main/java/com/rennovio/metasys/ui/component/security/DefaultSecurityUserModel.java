package com.rennovio.metasys.ui.component.security;

import com.rennovio.domain.security.MetasysEntity;
import com.rennovio.domain.security.MetasysUser;

/**
 * A user model over the server's user object (MetasysUser), which a role's member list holds.
 */
public class DefaultSecurityUserModel extends SecurityUserModel
{
    private static final long serialVersionUID = 1L;

    private Object valueObject;

    public DefaultSecurityUserModel(Object valueObject)
    {
        this.valueObject = valueObject;
        if (valueObject instanceof MetasysEntity)
        {
            setId(((MetasysEntity) valueObject).getId());
            setName(((MetasysEntity) valueObject).getName());
        }
        if (valueObject instanceof MetasysUser)
        {
            MetasysUser user = (MetasysUser) valueObject;
            getUserProperties().setName(user.getName());
            getUserProperties().setAccessType(user.getAccessType());
            getUserProperties().setAccountDisabled(Boolean.valueOf(user.isAccountDisabled()));
            setSingleRole(user.getSingleRole());
        }
    }

    public Object getValueObject()
    {
        if (valueObject instanceof MetasysEntity)
        {
            ((MetasysEntity) valueObject).setName(getName());
        }
        return valueObject;
    }
}
