package com.rennovio.metasys.ui.component.security;

import com.rennovio.domain.security.MetasysGroup;

/**
 * The role model made from the server's group object.
 */
public class DefaultSecurityGroupModel extends SecurityGroupModel
{
    private static final long serialVersionUID = 1L;

    public DefaultSecurityGroupModel()
    {
    }

    /** @param group the server's group; one without an id is not saved yet: a new role ("-1") */
    public DefaultSecurityGroupModel(MetasysGroup group)
    {
        setId(group.getId() == null ? "-1" : group.getId());
        setName(group.getName());
        setDescription(group.getDescription());
    }
}
