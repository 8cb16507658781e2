/*
 * A package-private command whose execute method returns at once without touching its source or
 * target and throws nothing.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;

import org.apache.log4j.Logger;

public class ApplyArchiveChangesCmd extends AbstractCommand
{

    private static final Logger cat = Logger.getLogger(ApplyArchiveChangesCmd.class);

    ApplyArchiveChangesCmd()
    {
    }

    public void execute() throws CommandExecutionException
    {
    }
}
