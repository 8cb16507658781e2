/*
 * Runs an archive restore on a background thread. setInputs must be called before start, because
 * run reads the archive name and listener it stores. run asks for confirmation when the selected
 * archive is the one currently open, starts a progress dialog, closes and deletes that open
 * archive if needed, then sends the restore. The finally block notifies the listener on every exit
 * path, so the wizard closes even after an early return.
 */
package com.rennovio.metasys.ui.wizard.archive;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.ui.wizard.progressthread.ProgressThread;
import com.rennovio.metasys.ui.wizard.progressthread.ProgressThreadListener;

/**
 * handle the restore process
 *
 */
public class
RestoreThread extends Thread
{
    /**
     * Set by setInputs to the same wizard as theWizard, and called back in the finally block of
     * run.
     */
    ProgressThreadListener theListener = null;
    String selectedArchive = null;
    RestoreArchiveWizard theWizard = null;

    public
    RestoreThread()
    {
        super();
        setDaemon( true );
        setName("Restore Archive thread");
    }

    public void
    run()
    {
        ProgressThread progress = null;

        try
        {
            String openArchive = MetasysProperties.getArchiveName();
            boolean deleteArch = false;
            // The open archive must be deleted before being restored over, so confirmation is
            // asked only in that case.
            if( selectedArchive.equals(openArchive) )
            {
                // ask the user if they want to delete this archive
                String question = LangStringResources.getString("restore.confirmquestion") + openArchive;
                // Any answer other than the first option returns here; finally still closes the
                // wizard, and progress is null, so nothing is stopped.
                if(WizardUtil.displayQuestionBox( theWizard, question,
                        LangStringResources.getString("restore.confirm"))
                        != 0 )
                    return;
                deleteArch = true;
            }

            progress = setupProgressThread();
            progress.addProgressThreadListener( theListener );
            progress.start( );

            // delete the archive if necessary
            if( deleteArch )
            {
                // If either step fails, the restore is not sent.
                if( !RestoreArchiveWizard.sendCloseArchive( openArchive ) )
                    return;
                if( !RestoreArchiveWizard.sendDeleteArchive( openArchive ) )
                    return;
            }

            // restore the new archive from the dump file
            RestoreArchiveWizard.sendRestoreArchive( selectedArchive, progress.getTheDialog() );
        }
        finally
        {
            // close dialog
            theListener.progressThreadComplete();

            // stop progress
            if( progress != null )
            {
                progress.setStopNow(true);
            }

        }
    }

    private ProgressThread
    setupProgressThread()
    {
        return ProgressThread.create(
                "Restore Thread",
                LangStringResources.getString("progress.restoretitle"),
                LangStringResources.getString("progress.restoredesc"),
                LangStringResources.getString("progress.restoredialogtitle"));
    }

    /**
     * Must be called before start, since run dereferences selectedArchive and theListener.
     */
    public void setInputs(RestoreArchiveWizard wizard, String archive)
    {
        selectedArchive = archive;
        theWizard = wizard;
        theListener = wizard;
    }
}
