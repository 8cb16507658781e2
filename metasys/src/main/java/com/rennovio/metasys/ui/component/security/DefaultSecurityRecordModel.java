package com.rennovio.metasys.ui.component.security;

import java.util.Vector;

import com.rennovio.domain.security.UserSecurityRecord;

/**
 * A security record model filled from the server's UserSecurityRecord ("category:action" permissions).
 */
public class DefaultSecurityRecordModel extends SecurityRecordModel
{
    private static final long serialVersionUID = 1L;

    public DefaultSecurityRecordModel(UserSecurityRecord record)
    {
        setPermissions(new Vector<String>(record.getPermission()));
    }
}
