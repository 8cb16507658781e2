package com.rennovio.metasys.ui.wizard.archive;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.ui.wizard.progressthread.ProgressThreadListener;

/**
 * Creates the panel and dialogs for:
 * <ul>
 * <li> restoring an archive from a dump file </li>
 * </ul>
 * <p/>
 * Usage:
 * <ol>
 * <li>instantiate archive wizard</li>
 * <li>call startWizard</li>
 * <li>user manipulates GUI</li>
 * <li>wizard calls updateValidation on events</li>
 * <li>wizard posts messages on user action</li>
 * <li>dispose dialog and then object from caller</li>
 * </ol>
 */
public class
        RestoreArchiveWizard extends AbstractArchiveWizard
        implements ProgressThreadListener
{
    public
    RestoreArchiveWizard()
    {
        super(true, false);

        setActionButtonLabel(LangStringResources.getString("Wizard.RestoreButton"));
        setDescription(LangStringResources.getString("Wizard.SelectRestoreArchive"));

        // this archive is restoring, we allow any version
        ignoreVersion(true);
    }

    /**
     * @return whether the archive list has any entries
     */
    public boolean
    hasArchivesAvailable()
    {
        ArchiveListPanel list = getTheList();
        // A missing list and an empty list both count as no archives.
        if (list == null || list.getListCount() == 0)
        {
            return false;
        }

        return true;
    }

    void
    actionButtonPressed()
    {
        // restore the archive
        String archiveName = theList.getSelectedArchiveName();
        // The restore runs off the Swing event thread. The thread calls progressThreadComplete on
        // every exit path, including when the user declines.
        RestoreThread thread = new RestoreThread();
        thread.setInputs(this, archiveName);
        thread.start();
    }

    /**
     * this is called by the restore thread to notify the wizard to exit
     */
    public void
    progressThreadComplete()
    {
        // This is called from the restore thread. The null check lets it run more than once
        // without harm.
        if (myDialog != null)
        {
            myDialog.setVisible(false);
            myDialog.dispose();
            myDialog = null;
        }

        super.cleanUp();
    }

    @Override
    public void cleanUp()
    {
        super.cleanUp();
    }
}
