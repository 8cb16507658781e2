/*
 * Lets the user pick one or more xlsx files and starts a separate background thread for each one.
 * Each thread uploads its file to the server in chunks and then asks the server to import spaces
 * from it, while a progress display runs. Each thread links its server calls with a tid taken from
 * the current time in milliseconds, and uses the note from the temp-location reply as the upload
 * target. Stages run only while that thread's error vector is empty, the server temp file is
 * removed only after an error, and each thread ends by stopping its progress display and showing
 * its collected messages. The chooser's last user and folder are kept in static fields of
 * ExportSummaryDefCmd, so that command shares this state.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.fileTransfer.JCIFileInfo;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.util.FileChooserFilter;
import com.rennovio.framework.util.filetransfer.FileTransfer;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.ArchiveWSImpl;
import com.rennovio.metasys.command.remote.DatabaseImportResult;
import com.rennovio.metasys.command.remote.FileTransferWSImpl;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.ui.wizard.progressthread.ProgressThread;

import java.awt.Cursor;
import java.io.File;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class ImportSpacesCommand extends AbstractCommand {
    private static final Logger logger = Logger.getLogger(ImportSpacesCommand.class);

    protected static final String FILE_EXTENSION = "xlsx";
    /**
     * Resolved once, when the class is loaded.
     */
    protected static String FILE_TYPE_DESC = LangStringResources.getString("Spaces.FileType");
    
    /**
     * Static, so every instance and every import thread uses the same two clients.
     */
    private static ArchiveWSImpl archiveWebService = new ArchiveWSImpl();
    private static FileTransferWSImpl fileTransferWebService = new FileTransferWSImpl();
    
    public void execute() throws CommandExecutionException {
        try {
            File[] files = browseForFiles();
            if(files==null){
                return;
            }
            // The wait cursor is restored as soon as the threads are started, not when they
            // finish, so it does not track the imports themselves.
            JOptionPane.getRootFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            for (int i = 0; i < files.length; i++) {
                final File file = files[i];
                // One thread per file, all running at the same time. file is final so that the
                // anonymous thread can capture it.
                new Thread() {
                    public void run() {
                        String tid = "" + new Date().getTime();
                        DatabaseImportResult result = null;
                        
                        ProgressThread display = ProgressThread.create("Import Spaces Thread",
                                LangStringResources.getString("progress.importtitle"),
                                LangStringResources.getString("progress.importdesc"),
                                LangStringResources.getString("progress.importdialogtitle"));
                        // Started before any server call and stopped just before the result
                        // message is shown.
                        display.start();

                        Vector<String> errorDetails0 = new Vector<String>();
                        String tem = "";
                        String note = "";
                        int ui = -1;
                        try {
                            //Ask the server for a temp location to transfer the file into
                            result = archiveWebService.DatabaseImport(MetasysProperties.getArchiveName(), tid, "getTempLocation");
                            if(result==null){
                                errorDetails0.add(LangStringResources.getString("Wizard.CreateObjectFailed"));
                            } else if (result.getStatusCode().intValue() != 0) {
                                ui = result.getStatusCode();
                                if (ui != -1 && ui != 0) {
                                    errorDetails0.add(String.valueOf(ui));
                                }
                            } 
                        } catch (CommandExecutionException cee) {
                            errorDetails0.add(LangStringResources.getString("DBExport.internalErrorExport"));
                        }
                        
                        if(errorDetails0.isEmpty()){
                            // result is non-null here, because a null result would already have
                            // added an error.
                            tem = result.getNote();

                            FileTransfer ftObj = new FileTransfer(); //UI helper to do the chunking

                            JCIFileInfo fileInfo;
                            fileInfo = ftObj.ReadFileInfo(file.getAbsolutePath(), true, tid);
                            // Pieces are posted in index order. Empty chunks are skipped but still
                            // use up their index, and a failed post records "520" and stops the
                            // loop.
                            for (int i = 0; i < fileInfo.pieces; i++) {
                                //Read a chunk of the file
                                String chunk = ftObj.ReadFile(file.getAbsolutePath(), i, tid);
                                if (!chunk.isEmpty()) {
                                    try {
                                         fileTransferWebService.PostFile("", tem, i, chunk, tid);
                                    } catch (CommandExecutionException cee) {
                                        errorDetails0.add(String.valueOf(520));
                                        logger.error("Failed to postFile for Database Import", cee);
                                        break;
                                    }
                                }
                            }

                            //Done with the local file
                            ftObj.DoneWithFile(file.getAbsolutePath(), false, false, tid);
                        }

                        //finalize file transfer
                        if (errorDetails0.isEmpty()) {
                            try {
                                 // Only reached when every piece was posted, and it completes the
                                 // server file before the import call.
                                 fileTransferWebService.FinalizeFile("", tem, tid);
                            } catch (CommandExecutionException cee) {
                                errorDetails0.add(String.valueOf(520));
                                logger.error("Failed to finalize file for Database Import", cee);
                            }
                        }

                        //Import spaces
                        if (errorDetails0.isEmpty()) {
                            try {
                                // Uses the same archive name and tid as the temp-location step. A
                                // failing status adds both the status number and the server's
                                // error string.
                                result = archiveWebService.DatabaseImport(MetasysProperties.getArchiveName(), tid, "importSpaces");
                                if (result == null) {
                                    errorDetails0.add(LangStringResources.getString("Wizard.CreateObjectFailed"));
                                } else if (result.getStatusCode().intValue() != 0) {
                                    ui = result.getStatusCode();
                                    if (ui != -1 && ui != 0) {
                                        errorDetails0.add(String.valueOf(ui));
                                        errorDetails0.add(result.getErrorString());
                                    }
                                } 
                            } catch (CommandExecutionException cee) {
                                logger.error("Failed to Import Archive", cee);
                                errorDetails0.add(LangStringResources.getString("DBExport.internalErrorExport"));
                            }
                        }
                        
                        //Clean temp files
                        if (!errorDetails0.isEmpty()) {
                            try {
                                // Removes the server temp file only when some stage failed. A
                                // cleanup failure is only logged.
                                fileTransferWebService.DoneWithTempFile("", tem, true, true, tid);
                            } catch (CommandExecutionException cee) {
                                logger.error("Failed to Clean Temp File", cee);
                            }
                        }
                        display.setStopNow(true);
                        // Called from the worker thread for every file, even when the error vector
                        // is empty.
                        displayMessage(errorDetails0);
                    }
                }.start();
            }
          JOptionPane.getRootFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        }catch(Exception e) {
            e.printStackTrace();
            logger.error(e.getClass()+": " + e.getMessage(), e);
        }
    }
    
    /**
     * Joins the messages with line breaks and drops the trailing one, so ["5", "Bad sheet"]
     * becomes "5\nBad sheet", and an empty vector gives empty detail text.
     */
    private void displayMessage(Vector<String> errorDetails){
        String messageText = "";
        for (String message : errorDetails) {
            messageText += message + '\n';
        }

        String title = LangStringResources.getString("Wizard.JOptionNotice");
        if (messageText.lastIndexOf('\n') >= 0) {
            messageText = messageText.substring(0,messageText.lastIndexOf('\n'));
        }
        String message = LangStringResources.getString("SumDef.ImportErrors");
        WizardUtil.displayMessageBox(MetasysProperties.metasysFrameRootPane,title, message, messageText, null);
    }

    private File[] browseForFiles() {
        // Reads and updates ExportSummaryDefCmd's static user and folder, so both commands open in
        // the same remembered folder.
        if (ExportSummaryDefCmd.currentUserName == null || !ExportSummaryDefCmd.currentUserName.equals(
                FrameworkProperties.getUserName())) {
            ExportSummaryDefCmd.currentUserName = FrameworkProperties.getUserName();
            ExportSummaryDefCmd.currentDirectory = new File(System.getProperty("user.home"));

        }
        JFileChooser fc = new JFileChooser();
        // Multiple selection is enabled, so several files can be imported in one run.
        fc.setMultiSelectionEnabled(true);

        FileChooserFilter currentFileFilter = new FileChooserFilter(FILE_EXTENSION, FILE_TYPE_DESC);
        fc.addChoosableFileFilter(currentFileFilter);
        fc.setFileFilter(currentFileFilter);

        if (ExportSummaryDefCmd.currentDirectory != null) {
            fc.setCurrentDirectory(ExportSummaryDefCmd.currentDirectory);
        }
        int returnVal = fc.showDialog(MetasysProperties.metasysFrameRootPane, LangStringResources.getString("SumDef.openFile"));

        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File selectedFile = fc.getSelectedFile();
        // A null single selection is treated as no selection before the array is read.
        if (selectedFile == null) {
            return null;
        }
        ExportSummaryDefCmd.currentDirectory = fc.getCurrentDirectory();
        fc.getSelectedFiles();
        File[] selectedFiles = fc.getSelectedFiles();
        // Null is returned for an empty array, so execute starts no threads.
        if(selectedFiles!=null && selectedFiles.length>0){
            return selectedFiles;
        }
        return null;
    }

}
