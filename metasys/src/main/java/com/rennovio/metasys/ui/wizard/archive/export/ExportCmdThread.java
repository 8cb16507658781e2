package com.rennovio.metasys.ui.wizard.archive.export;

import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.ui.wizard.progressthread.ProgressThreadListener;

import org.apache.log4j.Logger;

/**
 * Runs an archive database export off the event thread and tells its listener when it is over; the
 * command then holds the outcome.
 */
public class ExportCmdThread extends Thread
{
    private static final Logger logger = Logger.getLogger(ExportCmdThread.class);

    private final ExportCmd theCmd;
    private final ProgressThreadListener listener;

    public ExportCmdThread(ExportCmd cmd, ProgressThreadListener listener)
    {
        super("Export Thread");
        this.theCmd = cmd;
        this.listener = listener;
    }

    public ExportCmd getTheCmd()
    {
        return theCmd;
    }

    public void run()
    {
        try
        {
            theCmd.execute();
        }
        catch (CommandExecutionException e)
        {
            logger.error("Archive export failed", e);
        }
        finally
        {
            if (listener != null)
            {
                listener.progressThreadComplete();
            }
        }
    }
}
