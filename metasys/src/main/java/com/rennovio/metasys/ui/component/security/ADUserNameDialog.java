/*
 * A modal dialog that takes one Active Directory user name and, on OK, turns it into a new Active
 * Directory user model. The caller shows the dialog and then reads getUserModel, which stays null
 * after Cancel or closing the window.
 */
package com.rennovio.metasys.ui.component.security;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.rennovio.framework.i18n.LangStringResources;

/**
 * Asks the name (domain\\user or user@domain) of the Active Directory user to add.
 */
public class ADUserNameDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    private final JTextField name = new JTextField(30);
    /**
     * Set only by accept, after the name passes the domain check.
     */
    private SecurityUserModel userModel;

    public ADUserNameDialog()
    {
        setModal(true);
        setTitle("Active Directory User");
        JPanel fields = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fields.add(new JLabel("User name"));
        fields.add(name);
        JButton ok = new JButton(LangStringResources.getString("common.ok"));
        JButton cancel = new JButton(LangStringResources.getString("common.cancel"));
        ok.addActionListener(e -> accept());
        cancel.addActionListener(e -> setVisible(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /** An Active Directory name carries its domain: a name without one is refused. */
    private void accept()
    {
        String text = name.getText().trim();
        // indexOf returns -1 when the separator is missing and 0 when the name starts with it. So
        // "corp\jo" and "jo@corp" are accepted, while "jo", "\jo" and "@corp" are refused.
        if (text.indexOf('\\') <= 0 && text.indexOf('@') <= 0)
        {
            JOptionPane.showMessageDialog(this, "Enter the name as domain\\user or user@domain.", "",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Sets the same text as both the model's name and the name in its user properties.
        userModel = SecurityDataModel.getNewActiveDirectoryUserInstance();
        userModel.setName(text);
        userModel.getUserProperties().setName(text);
        // Hiding the dialog returns control to the caller's modal setVisible(true), which can then
        // read the model.
        setVisible(false);
    }

    /** @return the new user, or null when cancelled */
    public SecurityUserModel getUserModel()
    {
        return userModel;
    }
}
