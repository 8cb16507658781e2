package com.rennovio.metasys.ui.component.security;

import com.rennovio.domain.security.MetasysEntity;
import com.rennovio.domain.security.MetasysUser;

/**
 * A user model over the server's user object (MetasysUser), which a role's member list holds, or
 * over a new user's.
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
            if ("-1".equals(user.getId()) || "-2".equals(user.getId()))
            {
                // a new user starts in the default role (the site's USER role); the roles' Users
                // tabs add it to others
                getRoleList().add(SecurityDataModel.DEFAULT_USER_GROUP.getId());
            }
        }
    }

    public Object getValueObject()
    {
        if (valueObject instanceof MetasysEntity)
        {
            // the id too: a new user's object keeps "-1" while the model takes the id of its save
            ((MetasysEntity) valueObject).setId(getId());
            ((MetasysEntity) valueObject).setName(getName());
        }
        return valueObject;
    }
}
