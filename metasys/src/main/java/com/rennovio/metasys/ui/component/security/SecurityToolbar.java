/*
 * Builds a fixed, non-floating tool bar whose four buttons call the security director's static
 * actions for new user, new role, properties and delete.
 */
package com.rennovio.metasys.ui.component.security;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * The security window's tool bar: new user, new role, properties, delete.
 */
public class SecurityToolbar extends JToolBar
{
    private static final long serialVersionUID = 1L;

    public SecurityToolbar()
    {
        setFloatable(false);
        add(button("New User", SecurityComponentsDirector::createNewUser));
        add(button("New Role", SecurityComponentsDirector::createNewRole));
        add(button("Properties", SecurityComponentsDirector::showPropertiesDialog));
        add(button("Delete", SecurityComponentsDirector::deleteSelectedItem));
    }

    private static JButton button(String text, Runnable action)
    {
        JButton b = new JButton(text);
        // Each click runs the action on the event dispatch thread, ignoring the event itself.
        b.addActionListener(e -> action.run());
        return b;
    }
}
