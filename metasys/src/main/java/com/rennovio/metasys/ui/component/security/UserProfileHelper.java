package com.rennovio.metasys.ui.component.security;

/**
 * Remembers whether the edited user may see the hardware (all items) navigation tree, so the tree
 * can be refreshed when the user's properties are saved.
 */
public final class UserProfileHelper
{
    private static boolean userCanSeeHardwareNavTree;

    private UserProfileHelper()
    {
    }

    public static void setUserCanSeeHardwareNavTree(boolean canSee)
    {
        userCanSeeHardwareNavTree = canSee;
    }

    public static boolean getUserCanSeeHardwareNavTree()
    {
        return userCanSeeHardwareNavTree;
    }
}
