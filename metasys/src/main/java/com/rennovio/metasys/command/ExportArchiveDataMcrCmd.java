/*
 * Exports archive data for the item described by the source ExportArchiveDataDirectable. It copies
 * the reference, file name, date-time and full flag into an ExportArchiveDataRmtCmd configured
 * from a properties resource, runs it, and stores the remote command's return value back on the
 * source. Failures are logged, never thrown.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.component.ExportArchiveDataDirectable;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * ExportArchiveDataMcrCmd class.
 */
public class ExportArchiveDataMcrCmd extends AbstractCommand {

    private static final Logger cat = Logger.getLogger(ExportArchiveDataMcrCmd.class);
    
    ExportArchiveDataMcrCmd() {
    }
    
    /**
     * @see com.rennovio.framework.command.Executable#execute()
     */
    public void execute() throws CommandExecutionException {

        try {
            ExportArchiveDataDirectable source = (ExportArchiveDataDirectable) getSource();
            String reference =  source.getReference();
            String fullyQualifiedFileName = source.getFileName();
            String date_time = source.getDateTime();
            Boolean full =  source.getFull();

            Properties props = new Properties();
            InputStream in = getClass().getResourceAsStream("ExportArchiveDataRmtCmd.properties");
            // The inner finally closes the stream even if load fails; a missing resource leaves in
            // null, so close is skipped and the load failure reaches the outer catch.
            try {
                props.load(in);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            ExportArchiveDataRmtCmd remoteExportArchiveCommand = new ExportArchiveDataRmtCmd(props);
            remoteExportArchiveCommand.setReference(reference);
            remoteExportArchiveCommand.setFileName(fullyQualifiedFileName);
            remoteExportArchiveCommand.setDatetime(date_time);
            remoteExportArchiveCommand.setFull(full);
            // An error in the remote call is only logged, and the return value is still copied to
            // the source, whatever the command holds after failing.
            try {
                remoteExportArchiveCommand.processCommand();
            } catch (Exception e) {
                cat.error("remoteExecute Error:  " + e.getMessage());
            }
            
            source.setReturnValue(remoteExportArchiveCommand.getReturnValue());
        } catch (Exception e) {
            cat.error("Command Execution Error:  " + e.getMessage());
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(100);
        buffer.append(getClass().toString());
        return buffer.toString();
    }
}
