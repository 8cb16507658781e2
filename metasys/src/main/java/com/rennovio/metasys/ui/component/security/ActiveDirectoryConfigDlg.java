/*
 * A modal dialog with one checkbox, set from the stored Active Directory status. Save fetches the
 * server's current configuration, changes only its enabled flag and saves it back. Only when that
 * succeeds does it update the local status and preferences and close. A RemoteException shows its
 * message and keeps the dialog open with nothing stored.
 */
package com.rennovio.metasys.ui.component.security;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.rennovio.domain.activedirectory.ADConfig;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.command.ldap.activedirectory.ActiveDirectoryRemoteCommands;
import com.rennovio.metasys.command.ldap.activedirectory.ActiveDirectoryStatus;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;

/**
 * Switches Active Directory log-in on or off: Save sends the site's configuration with the choice and
 * then sets the system preferences. Switching it on is refused while local user names hold '@' or '\'
 * (they would read as domain names).
 */
public class ActiveDirectoryConfigDlg extends JDialog
{
    private static final long serialVersionUID = 1L;

    private final JCheckBox enabled = new JCheckBox("Active Directory authentication");

    public ActiveDirectoryConfigDlg(JDialog owner, boolean hasInvalidUserNames)
    {
        super(owner, "Active Directory Configuration", true);
        // The same status object is read here and is later changed and stored by Save.
        ActiveDirectoryStatus status = SystemPreferenceManager.getInstance().getActiveDirectoryStatus();
        enabled.setSelected(status.isAdAuthEnabled());
        JButton save = new JButton(LangStringResources.getString("common.save"));
        JButton cancel = new JButton(LangStringResources.getString("common.cancel"));
        save.addActionListener(e -> {
            // The rename rule blocks only a switch from off to on. Keeping log-in on, or switching
            // it off, is never blocked by invalid names.
            if (enabled.isSelected() && !status.isAdAuthEnabled() && hasInvalidUserNames)
            {
                JOptionPane.showMessageDialog(this,
                        "Local user names containing '@' or '\\' must be renamed before Active Directory is enabled.", "",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            try
            {
                // The configuration is read fresh so that its other settings go back to the server
                // unchanged.
                ADConfig config = ActiveDirectoryRemoteCommands.getADConfig();
                config.setEnabled(enabled.isSelected());
                ActiveDirectoryRemoteCommands.saveADConfig(config, null);
            }
            catch (RemoteException ex)
            {
                JOptionPane.showMessageDialog(this, ex.getMessage(), "", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The local status and the preferences change only after the server has accepted the
            // configuration.
            status.setAdAuthEnabled(enabled.isSelected());
            SystemPreferenceManager.getInstance().setActiveDirectoryStatus(status);
            dispose();
        });
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(save);
        buttons.add(cancel);
        getContentPane().add(enabled, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }
}
