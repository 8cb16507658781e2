package com.rennovio.metasys.ui.component.security;

/**
 * The record of a user with every permission (the administrator's record).
 */
public class AllAuthorizedAuthorizationRecord implements UserAuthorizationRecord
{
    private static final AllAuthorizedAuthorizationRecord INSTANCE = new AllAuthorizedAuthorizationRecord();

    public static AllAuthorizedAuthorizationRecord getInstance()
    {
        return INSTANCE;
    }

    public boolean getPermissionForAction(int categoryId, int actionId)
    {
        return true;
    }
}
