package com.rennovio.metasys.ui.component.security;

/**
 * What the logged-in user may do: a permission per action of a category (object category or system).
 */
public interface UserAuthorizationRecord
{
    boolean getPermissionForAction(int categoryId, int actionId);
}
