package com.rennovio.metasys.ui.component.security;

/**
 * The record used in simulation mode, where nobody logs in: everything is allowed.
 */
public class SimulationAuthorizationRecord implements UserAuthorizationRecord
{
    private static final SimulationAuthorizationRecord INSTANCE = new SimulationAuthorizationRecord();

    public static SimulationAuthorizationRecord getInstance()
    {
        return INSTANCE;
    }

    public boolean getPermissionForAction(int categoryId, int actionId)
    {
        return true;
    }
}
