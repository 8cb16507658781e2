package com.rennovio.metasys.ui.component.security;

import java.awt.Component;

import javax.swing.JPopupMenu;

/**
 * The pop-up menu of a role or user in the security tree.
 */
public class UserRolePopupMenu extends JPopupMenu
{
    private static final long serialVersionUID = 1L;

    public UserRolePopupMenu()
    {
    }

    /**
     * Shows the actions for the clicked node: a role or user gets properties, copy, rename, delete
     * and system access; a folder node gets the new user / new role items.
     */
    public void show(Component component, Object selected, int x, int y)
    {
        removeAll();
        Object o = selected instanceof javax.swing.tree.DefaultMutableTreeNode
                ? ((javax.swing.tree.DefaultMutableTreeNode) selected).getUserObject() : selected;
        if (o instanceof SecurityEntityModel)
        {
            add(SecurityUIFrame.item("Properties", SecurityComponentsDirector::showPropertiesDialog));
            add(SecurityUIFrame.item("Copy", SecurityFrameActions::copySelected));
            add(SecurityUIFrame.item("Rename", SecurityComponentsDirector::renameSelectedItem));
            add(SecurityUIFrame.item("Delete", SecurityComponentsDirector::deleteSelectedItem));
            add(SecurityUIFrame.item("System Access Permissions", SecurityComponentsDirector::showSystemAccessPermissions));
        }
        else
        {
            add(SecurityUIFrame.item("New User", SecurityComponentsDirector::createNewUser));
            add(SecurityUIFrame.item("New Role", SecurityComponentsDirector::createNewRole));
        }
        super.show(component, x, y);
    }
}
