package com.rennovio.metasys.ui.component.security;

import javax.swing.JOptionPane;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.mve.MVEValidationCanceledException;
import com.rennovio.metasys.MetasysProperties;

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

    /**
     * Saves the current role or user under the name the tree's rename gave it, checked as its
     * properties dialog checks it; a name refused or a save that fails puts the old name back.
     */
    static void saveRename(String oldName)
    {
        SecurityDataModel model = SecurityDataModel.instance();
        SecurityEntityModel current = model.getCurrentObject();
        if (current instanceof SecurityUserModel)
        {
            // as its properties dialog shows a user: the password it has counts as verified, a
            // RADIUS user's is the unused RADIUS password
            SecurityUserPropertiesModel properties = ((SecurityUserModel) current).getUserProperties();
            if (((SecurityUserModel) current).isRadiusUser())
            {
                properties.setPassword(MetasysProperties.UnusedRadiusPassword);
            }
            properties.setVerifyPassword(properties.getPassword());
        }
        String warning = current instanceof SecurityGroupModel ? model.validateCurrentRole() : model.validateCurrentUser();
        try
        {
            if (warning == null || warning.isEmpty())
            {
                SecurityEntityModel saved = (SecurityEntityModel) current.clone();
                saved.setName(oldName);
                model.saveCurrentObjectProperties(saved);
                return;
            }
        }
        catch (MVEValidationCanceledException e)
        {
            warning = "";
        }
        catch (Exception e)
        {
            warning = String.valueOf(e.getMessage());
        }
        current.setName(oldName);
        SecurityComponentsDirector.repaintUserRolePanel();
        if (!warning.isEmpty())
        {
            JOptionPane.showMessageDialog(SecurityComponentsDirector.userRolePanel, warning,
                    LangStringResources.getString("error.dialogbox.title"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
