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

    public DefaultSecurityGroupModel(MetasysGroup group)
    {
        setId(group.getId());
        setName(group.getName());
        setDescription(group.getDescription());
    }
}
