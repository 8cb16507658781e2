package com.rennovio.metasys.ui.wizard.archive;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.ui.component.BaseComponentFactorySingleton;
import com.rennovio.framework.ui.component.DirectableComponentHelper;
import com.rennovio.framework.ui.component.menu.MenuEnablementDescriptor;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.CopyArchiveDatabaseRmtCmd;
import com.rennovio.metasys.ui.component.CloseArchiveDatabaseDirectable;
import com.rennovio.metasys.ui.component.CreateArchiveDatabaseDirectable;
import com.rennovio.metasys.ui.component.DeleteArchiveDatabaseDirectable;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.MetasysMenuSpecification;
import com.rennovio.metasys.ui.component.event.SetMenuEnablementEvent;
import com.rennovio.metasys.ui.wizard.ChildListener;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/**
 * The archive wizards that pick an archive (or backup file) from a list: a description, the list, a line
 * for what the selection needs, and an action button with Cancel. Also the archive service requests
 * the archive wizards send (create, open, close, copy, delete, restore, recover, update, upgrade); each
 * shows the server's reason and returns false when refused.
 */
public abstract class AbstractArchiveWizard extends JPanel implements ChildListener, IDisposable
{
    private static final long serialVersionUID = 1L;
    private static final Logger cat = Logger.getLogger(AbstractArchiveWizard.class);

    /** What an archive needs before it can be opened, as the archive list reports it. */
    public enum ActionNeeded
    {
        NONE, UPGRADE, UPGRADE_WITH_OPTIONS, UPDATE, RECOVER;

        /** @return the action of that name (any case); NONE for none or an unknown name */
        public static ActionNeeded getActionNeeded(String name)
        {
            if (name != null)
            {
                for (ActionNeeded a : values())
                {
                    if (a.name().equalsIgnoreCase(name.trim()))
                    {
                        return a;
                    }
                }
            }
            return NONE;
        }
    }

    protected JDialog myDialog = null;
    protected ArchiveListPanel theList = null;
    private JLabel description = new JLabel();
    private JLabel errorText = new JLabel();
    private JPanel buttonPanel = new JPanel();
    private JButton actionButton = BaseComponentFactorySingleton.instance().createJciButton();
    private JButton cancelButton = BaseComponentFactorySingleton.instance().createJciButton();

    /** @param needList whether the list of archives is read at once */
    public AbstractArchiveWizard(boolean needList)
    {
        this(needList, true);
    }

    /**
     * @param needList whether the list is read at once
     * @param archives true to list the archives, false to list the backup (dump) files
     */
    public AbstractArchiveWizard(boolean needList, boolean archives)
    {
        setLayout(new BorderLayout(5, 5));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        theList = new ArchiveListPanel(this);
        theList.setUseBackupFiles(!archives);
        add(description, BorderLayout.NORTH);
        add(theList, BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        south.add(errorText, BorderLayout.NORTH);
        actionButton.setEnabled(false);
        actionButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionButtonPressed();
            }
        });
        cancelButton.setText(LangStringResources.getString("DMSC.Cancel"));
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelButtonPressed();
            }
        });
        buttonPanel.add(actionButton);
        buttonPanel.add(cancelButton);
        south.add(buttonPanel, BorderLayout.SOUTH);
        add(south, BorderLayout.SOUTH);
        if (needList)
        {
            theList.populateList(archives);
        }
    }

    /** The action the wizard stands for, run by the action button or a double click. */
    abstract void actionButtonPressed();

    /**
     * Shows the wizard in a modal dialog and returns when it closes.
     *
     * @return the dialog (dispose it)
     */
    public JDialog startWizard(Frame parent, String title)
    {
        JDialog dlg = new JDialog(parent, title, true);
        dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dlg.setResizable(true);
        dlg.getContentPane().add(this);
        dlg.setSize(600, 475);
        myDialog = dlg;
        if (parent != null)
        {
            dlg.setLocationRelativeTo(parent);
        }
        dlg.setVisible(true);
        return dlg;
    }

    public void updateValidation()
    {
        boolean ok = validateItem();
        actionButton.setEnabled(ok);
        if (ok && theList != null && theList.isDoubleClicked())
        {
            actionButtonPressed();
        }
    }

    /** @return whether an entry is selected */
    public boolean validateItem()
    {
        if (theList == null)
        {
            return false;
        }
        boolean selected = theList.getSelectedArchiveName() != null;
        setErrorText(selected ? "" : LangStringResources.getString("Wizard.NoArchiveSelected"));
        return selected;
    }

    void cancelButtonPressed()
    {
        if (myDialog != null)
        {
            myDialog.setVisible(false);
            myDialog.dispose();
            myDialog = null;
        }
    }

    public void setActionButtonLabel(String label)
    {
        actionButton.setText(label);
    }

    /** @return the action button (pressed by a user or a test) */
    public JButton getActionButton()
    {
        return actionButton;
    }

    public void setDescription(String text)
    {
        description.setText(text);
    }

    public void setErrorText(String text)
    {
        errorText.setText(text);
    }

    public String getErrorText()
    {
        return errorText.getText();
    }

    /** @param ignore true to allow archives of another version */
    public void ignoreVersion(boolean ignore)
    {
        theList.ignoreVersion(ignore);
    }

    public ArchiveListPanel getTheList()
    {
        return theList;
    }

    public void cleanUp()
    {
        if (myDialog != null)
        {
            myDialog.dispose();
            myDialog = null;
        }
        if (theList != null)
        {
            theList.cleanUp();
            theList = null;
        }
        removeAll();
    }

    // ------------------------------------------------------------------ archive service requests

    private static boolean refused(Component parent, String status, String failedKey)
    {
        if (status == null)
        {
            WizardUtil.displayErrorBox(parent, LangStringResources.getString("connectionError"));
            return true;
        }
        if (status.length() > 0)
        {
            WizardUtil.displayErrorBox(parent, status);
            return true;
        }
        return false;
    }

    private static boolean refused(Component parent, Integer code, String failedKey)
    {
        if (code == null)
        {
            return refused(parent, (String) null, failedKey);
        }
        return code.intValue() != 0 && refused(parent, LangStringResources.getString(failedKey) + " (" + code + ")", failedKey);
    }

    /** Creates an archive database (it is not opened). */
    public static boolean sendCreateArchive(String archiveName)
    {
        CreateArchiveDatabaseDirectable d = MetasysComponentFactory.instance().createCreateArchiveDatabaseDirectable();
        d.setArchiveName(archiveName);
        d.execute();
        return !refused(null, d.getReturnValue(), "comon.error.occured");
    }

    /** Opens an archive: later calls work on it. */
    public static boolean sendOpenArchive(String archiveName)
    {
        ArchiveServiceCall call = new ArchiveServiceCall("OpenArchiveDatabase");
        call.put("archiveName", archiveName);
        call.put("userName", FrameworkProperties.userName);
        call.run();
        if (refused(null, call.getErrorString(), "Wizard.OpenArchiveFailed"))
        {
            return false;
        }
        MetasysProperties.setArchiveName(archiveName);
        setArchiveMenusEnablement();
        return true;
    }

    /** Closes an archive; an empty name (none open) is done at once. */
    public static boolean sendCloseArchive(String archiveName)
    {
        if (archiveName == null || archiveName.length() == 0)
        {
            return true;
        }
        CloseArchiveDatabaseDirectable d = new CloseArchiveDatabaseDirectable();
        d.setArchiveName(archiveName);
        d.closeArchiveDatabase();
        if (refused(null, d.getErrorString(), "Wizard.OpenArchiveFailed"))
        {
            return false;
        }
        MetasysProperties.setArchiveName("");
        setArchiveMenusEnablement();
        return true;
    }

    /**
     * Turns the config client's Insert and Query menus on while an archive is open and off while none
     * is (a SetMenuEnablementEvent to the director).
     */
    public static void setArchiveMenusEnablement()
    {
        String archive = MetasysProperties.getArchiveName();
        boolean open = archive != null && archive.length() > 0;
        Vector<MenuEnablementDescriptor> descriptors = new Vector<MenuEnablementDescriptor>();
        descriptors.add(new MenuEnablementDescriptor(MetasysMenuSpecification.MENU_INSERT, open));
        descriptors.add(new MenuEnablementDescriptor(MetasysMenuSpecification.MENU_QUERY, open));
        DirectableComponentHelper helper = new DirectableComponentHelper();
        helper.addComponentChangedListener(MetasysComponentFactory.instance().getComponentChangedListener());
        helper.fireComponentChangedEvent(new SetMenuEnablementEvent(descriptors));
    }

    /** Copies an archive database under a new name. */
    public static boolean sendCopyArchive(String fromName, String toName)
    {
        Properties props = new Properties();
        try (InputStream in = CopyArchiveDatabaseRmtCmd.class.getResourceAsStream("CopyArchiveDatabaseRmtCmd.properties"))
        {
            props.load(in);
            CopyArchiveDatabaseRmtCmd cmd = new CopyArchiveDatabaseRmtCmd(props);
            cmd.setArchiveName(fromName);
            cmd.setNewArchiveName(toName);
            cmd.processCommand();
            return !refused(null, cmd.getReturnValue(), "comon.error.occured");
        }
        catch (Exception e)
        {
            cat.error("copy archive: " + e.getMessage());
            return !refused(null, (String) null, "comon.error.occured");
        }
    }

    /** Deletes an archive database. */
    public static boolean sendDeleteArchive(String archiveName)
    {
        DeleteArchiveDatabaseDirectable d = MetasysComponentFactory.instance().createDeleteArchiveDatabaseDirectable();
        d.setArchiveName(archiveName);
        d.execute();
        return !refused(null, d.getReturnValue(), "comon.error.occured");
    }

    /** Restores an archive database from its backup file; messages show over the parent. */
    public static boolean sendRestoreArchive(String backupName, Component parent)
    {
        ArchiveServiceCall call = new ArchiveServiceCall("RestoreArchiveDatabase");
        call.put("backupName", backupName);
        call.run();
        return !refused(parent, call.getErrorString(), "comon.error.occured");
    }

    private boolean sendRepair(String method, String archiveName, String newArchiveName)
    {
        ArchiveServiceCall call = new ArchiveServiceCall(method);
        call.put("archiveName", archiveName);
        if (newArchiveName != null)
        {
            call.put("newArchiveName", newArchiveName);
        }
        call.put("userName", FrameworkProperties.userName);
        call.run();
        if (refused(this, call.getErrorString(), "Wizard.OpenArchiveFailed"))
        {
            return false;
        }
        // the repaired archive is left open
        MetasysProperties.setArchiveName(newArchiveName != null ? newArchiveName : archiveName);
        setArchiveMenusEnablement();
        return true;
    }

    /** Recovers a damaged archive and opens it. */
    public boolean sendRecoverArchive(String archiveName)
    {
        return sendRepair("RecoverArchiveDatabase", archiveName, null);
    }

    /** Updates an archive to the current patch level (renamed when newArchiveName is given) and opens it. */
    public boolean sendUpdateArchive(String archiveName, String newArchiveName)
    {
        return sendRepair("UpdateArchiveDatabase", archiveName, newArchiveName);
    }

    /** Upgrades an archive and queues the upgrade of its devices, then opens it. */
    public boolean sendUpgradeArchiveAndDevices(String archiveName, String newArchiveName)
    {
        return sendRepair("UpgradeArchiveDatabase", archiveName, newArchiveName);
    }

    /** Upgrades only the archive's format, then opens it. */
    public boolean sendUpgradeArchiveFormat(String archiveName, String newArchiveName)
    {
        return sendRepair("UpgradeArchiveFormat", archiveName, newArchiveName);
    }
}
