/*
 * A modal dialog on the root frame with three password fields. OK passes their text to change,
 * which either closes the dialog or shows the returned message under the fields and leaves the
 * dialog open for another try. Cancel closes it with nothing changed. After the modal dialog
 * returns, the caller reads getSuccessfullyChangedPassword.
 */
package com.rennovio.metasys.ui.component.security;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.command.LoginServiceRemoteCommands;

/**
 * Lets the user change the password: the old one, the new one twice. The server checks the old
 * password and its rules; a mismatch of the two new entries is refused here.
 */
public class ChangePasswordDialog extends JDialog
{
    private static final Logger logger = Logger.getLogger(ChangePasswordDialog.class);

    /**
     * Only stored, and returned by isCalledAtLogin.
     */
    private final boolean calledAtLogin;
    /**
     * Set only after the server accepted the new password.
     */
    private boolean changed;
    private boolean internalError;
    private final FixedSizePasswordField oldField = new FixedSizePasswordField();
    private final FixedSizePasswordField newField = new FixedSizePasswordField();
    private final FixedSizePasswordField confirmField = new FixedSizePasswordField();
    /**
     * Starts as a single space rather than empty, so the label keeps a line of height in the
     * packed layout before any error appears.
     */
    private final JLabel errorLabel = new JLabel(" ");

    public ChangePasswordDialog(boolean calledAtLogin)
    {
        super(JOptionPane.getRootFrame(), LangStringResources.getString("changepassword.title"), true);
        this.calledAtLogin = calledAtLogin;
        JPanel fields = new JPanel(new GridLayout(3, 2, 4, 4));
        fields.add(new JLabel(LangStringResources.getString("changepassword.old")));
        fields.add(oldField);
        fields.add(new JLabel(LangStringResources.getString("changepassword.new")));
        fields.add(newField);
        fields.add(new JLabel(LangStringResources.getString("changepassword.confirm")));
        fields.add(confirmField);
        JButton ok = new JButton(LangStringResources.getString("common.optionpane.okButtonText"));
        JButton cancel = new JButton(LangStringResources.getString("common.optionpane.cancelButtonText"));
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                String error = change(new String(oldField.getPassword()), new String(newField.getPassword()),
                        new String(confirmField.getPassword()));
                // A null result means the change succeeded, so the dialog closes. Any other result
                // is an error text shown under the fields.
                if (error == null)
                {
                    dispose();
                }
                else
                {
                    errorLabel.setText(error);
                }
            }
        });
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel south = new JPanel(new BorderLayout());
        south.add(errorLabel, BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        pack();
    }

    /**
     * @return null when the password was changed, else the message that says why not
     */
    String change(String oldPassword, String newPassword, String confirm)
    {
        // An empty new password and a mismatched confirmation both get the same message, and the
        // server is not contacted.
        if (newPassword.length() == 0 || !newPassword.equals(confirm))
        {
            return LangStringResources.getString("changepassword.mismatch");
        }
        try
        {
            // Changes the password of the logged-in user named in FrameworkProperties. The server
            // checks the old password and the password rules, and any refusal arrives as an
            // exception.
            LoginServiceRemoteCommands.loginResetPassword(FrameworkProperties.userName, oldPassword, newPassword);
            // The stored password is replaced only after the server call returned normally, so a
            // refused change keeps the old one.
            FrameworkProperties.password = newPassword;
            changed = true;
            return null;
        }
        catch (Exception e)
        {
            logger.error("Password change refused", e);
            // Shows the exception's own text when it has one, or else a generic failure message.
            return e.getMessage() == null ? LangStringResources.getString("changepassword.failed") : e.getMessage();
        }
    }

    public boolean getSuccessfullyChangedPassword() { return changed; }
    public boolean isCalledAtLogin() { return calledAtLogin; }
    public boolean getInternalError() { return internalError; }
}
