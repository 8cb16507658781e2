package com.rennovio.metasys.ui.component.security;

/**
 * Actions of the security window's menus, tool bar and pop-up menu that depend on what is selected.
 */
final class SecurityFrameActions
{
    private SecurityFrameActions()
    {
    }

    /** Copies the selected role or user into a new one and opens its properties. */
    static void copySelected()
    {
        SecurityEntityModel current = SecurityDataModel.instance().getCurrentObject();
        if (current instanceof SecurityGroupModel)
        {
            SecurityComponentsDirector.createRoleCopy();
        }
        else if (current instanceof SecurityUserModel)
        {
            SecurityComponentsDirector.createUserCopy();
        }
    }
}
