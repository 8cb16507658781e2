/*
 * Static entry points that build each archive wizard and show it modally over the Swing
 * option-pane root frame. For open and copy, startWizard blocks until the dialog closes, and the
 * dialog and wizard are disposed after it returns. Restore first asks the wizard whether any
 * archives are available and shows an error box instead of the wizard when there are none.
 */
package com.rennovio.metasys.ui.wizard.archive;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.DisposableUtil;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Starts the archive wizards of the Item menu (open, close, copy) and of Tools > Database (restore) on the
 * main window.
 */
public final class ArchiveWizards
{
    private ArchiveWizards()
    {
    }

    /**
     * JOptionPane's root frame is the frame Swing uses for option panes that are given no parent,
     * so every wizard and error box here opens over it.
     */
    private static Frame frame()
    {
        return JOptionPane.getRootFrame();
    }

    public static void open()
    {
        OpenArchiveWizard w = new OpenArchiveWizard();
        JDialog d = w.startWizard(frame(), LangStringResources.getString("menuframe.item.open_archive"));
        // startWizard shows a modal dialog, so this line runs only after the user has closed the
        // wizard.
        d.dispose();
        DisposableUtil.dispose(w);
    }

    public static void close()
    {
        new CloseArchiveWizard().startWizard(frame());
    }

    public static void copy()
    {
        CopyArchiveWizard w = new CopyArchiveWizard();
        JDialog d = w.startWizard(frame(), LangStringResources.getString("menuframe.item.create_archive_copy"));
        d.dispose();
        DisposableUtil.dispose(w);
    }

    public static void restore()
    {
        RestoreArchiveWizard w = new RestoreArchiveWizard();
        // With nothing to restore, the wizard is disposed without ever being shown.
        if (!w.hasArchivesAvailable())
        {
            WizardUtil.displayErrorBox(frame(), LangStringResources.getString("ArchiveWizard.NoArchives"));
            DisposableUtil.dispose(w);
            return;
        }
        w.startWizard(frame(), LangStringResources.getString("menuframe.tools.database_restore_backup"));
    }
}
