package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.component.ImportArchiveDataDirectable;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Runs an archive data import for a directable UI source through ImportArchiveDataRmtCmd and hands
 * the remote return value back to the source. The source's reference, import name and full flag
 * are copied into the remote command. The command is built from properties loaded from the
 * classpath. Every error is logged rather than thrown.
 */
public class ImportArchiveDataMcrCmd extends AbstractCommand {
    private static final Logger cat = Logger.getLogger(ImportArchiveDataMcrCmd.class);

    ImportArchiveDataMcrCmd() {
    }



    public void execute() throws CommandExecutionException {
        try {
            ImportArchiveDataDirectable importArchiveData = (ImportArchiveDataDirectable) getSource();
            String reference = importArchiveData.getReference();
            String importName = importArchiveData.getImportName();
            Boolean full = importArchiveData.getFull();
            
            Properties properties = new Properties();
            InputStream propertiesStream = this.getClass().getResourceAsStream("ImportArchiveDataRmtCmd.properties");
            try {
                // The stream is closed in the finally block even if loading fails.
                properties.load(propertiesStream);
            } finally {
                if (propertiesStream != null) {
                    propertiesStream.close();
                }
            }
            ImportArchiveDataRmtCmd remoteView = new ImportArchiveDataRmtCmd(properties);
            remoteView.setReference(reference);
            remoteView.setImportName(importName);
            remoteView.setFull(full);

            try {
                // A failure here is logged, but execution goes on, so the source still receives a
                // return value.
                remoteView.processCommand();
            } catch(Exception e) {
                cat.error("remoteExecute Error:  " + e.getMessage());
            }

            // The value is whatever the remote command last stored. It is null if its execute
            // never parsed a result.
            importArchiveData.setReturnValue(remoteView.getReturnValue());
        } catch(Exception e) {
            // Catches failures from the source cast, from property loading or from the setters.
            // The source then gets no return value.
            cat.error("Command Execution Error:  " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer(100);
        result.append(this.getClass().toString());
        return result.toString();
    }
}
