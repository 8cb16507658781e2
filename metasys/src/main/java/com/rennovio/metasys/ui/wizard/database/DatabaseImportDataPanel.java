/*
 * Wizard panel that imports a database export file as a named archive, in three steps: pick the
 * source file, name the archive, and review a summary. move() validates earlier pages before
 * letting the user past them and fills the summary page. finish() checks its inputs, then starts a
 * background thread. That thread extracts certs.xml from the export zip and asks for the
 * certificate password. It then gets an upload location from the archive web service, posts the
 * file piece by piece, finalizes it and asks the server to import it. On failure it cleans up the
 * server temp file and reports the outcome through displayMessage().
 */
package com.rennovio.metasys.ui.wizard.database;

import com.rennovio.domain.fileTransfer.JCIFileInfo;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.wizard.StepTransitionEvent;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.framework.util.filetransfer.FileTransfer;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.ArchiveWSImpl;
import com.rennovio.metasys.command.remote.DatabaseImportResult;
import com.rennovio.metasys.command.remote.FileTransferWSImpl;
import com.rennovio.metasys.ui.component.certificatemanagement.CertificateManagementUtil;
import com.rennovio.metasys.ui.wizard.DefaultWizardPage;
import com.rennovio.metasys.ui.wizard.LayeredPanel;
import com.rennovio.metasys.ui.wizard.SummaryPage;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.ui.wizard.archive.ArchiveNamePage;
import com.rennovio.metasys.ui.wizard.archive.export.ExportCmdThread;
import com.rennovio.metasys.ui.wizard.progressthread.ProgressThread;
import com.rennovio.metasys.ui.wizard.progressthread.ProgressThreadListener;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

/**
 * @desc        Wizard Panel to manage the Import Database UI
 */
public class DatabaseImportDataPanel extends LayeredPanel  implements ProgressThreadListener{
    /** logger Logger from log4j */
    private static final Logger logger = Logger.getLogger(DatabaseImportDataPanel.class);
    
    /** The import file chooser page. */
    private DatabaseImportFileChooserWizardPage fileChooserPage;
    
    /** The page used for entering the name of this new archive. */
    private ArchiveNamePage archivePage;
    
    /** The Summary page showing the selected file and archive name. */
    private SummaryPage summaryPage;
    
    // Wizard Steps
    private static final int STEP_SOURCE_FILE    = 1;
    /**
     * Step indexes passed to addPage and fireJumpTransitionChange; index 0 is the welcome page.
     */
    private static final int STEP_ARCHIVE_NAME   = 2;
    private static final int STEP_SUMMARY        = 3;
    
    /** Archive WS Implementation */
    private static ArchiveWSImpl archiveWebService = new ArchiveWSImpl();
    
    /** FileTransfer WS Implementation */
    private static FileTransferWSImpl fileTransferWebService = new FileTransferWSImpl();
    
    /**
     * Export command thread read by progressThreadComplete() to get its error code.
     */
    private ExportCmdThread theExportCmdThread = null;
    /**
     * Last error code read from the export command; null or 0 means no failure is reported.
     */
    private Integer errorCode = null;
    
    /**
     * Extension stripped from the export file path to build the folder that certs.xml is extracted
     * into.
     */
    private static final String FILE_EXTENSION = "dbexport";
    /**
     * Set by validatePassword(); when true the import call also sends the entered password.
     */
    boolean isValidPassword = false;
    /**
     * Password field built by validatePassword() and read again by the import thread when
     * isValidPassword is true.
     */
    private JPasswordField password;
    
    /**
     * Outcome of the last password dialog; the import thread stops unless it is still
     * JOptionPane.OK_OPTION (0).
     */
    private int result = JOptionPane.OK_OPTION;
    
    /**
     * Constructor
     * @param currentStep Current Step
     */
    public DatabaseImportDataPanel(int currentStep) {
        super(currentStep);
    }
    
    /**
     * Method used to setup all the different pages used to import Database Wizard's UI.
     */
    public void initialize() {
        if (logger.isInfoEnabled()) {
            logger.info(LangStringResources.getString("Wizard.initialize"));
        }
        // 	set the Welcome Panel
        DefaultWizardPage defaultWizardPage = new DefaultWizardPage(super.getLastStep(), this);
        // The welcome page sits at index 0, ahead of the numbered steps.
        addPage(defaultWizardPage, 0);
        
        // Setup the File Chooser Wizard Page 
        fileChooserPage = new DatabaseImportFileChooserWizardPage(this);
        addPage(fileChooserPage, STEP_SOURCE_FILE);
        
        // Create a page to check and/or obtain an archive name.
        archivePage = new ArchiveNamePage(this, false);
        addPage(archivePage, STEP_ARCHIVE_NAME);
        
        // Create the summary page.
        summaryPage = new SummaryPage();
        // Summary rows start empty and are keyed by their label text, which move() later uses to
        // fill them in.
        summaryPage.addValue(LangStringResources.getString("Wizard.SummaryFileName"), "", null);
        summaryPage.addValue(LangStringResources.getString("Wizard.SummaryArchiveName"), "", null);
        summaryPage.setDescText(LangStringResources.getString("ImportWizard.Click_Finish_To"));
        addPage(summaryPage, STEP_SUMMARY);
    }

    /* (non-Javadoc)
     * @see com.rennovio.framework.ui.wizard.WizardEventListener#move(com.rennovio.framework.ui.wizard.StepTransitionEvent)
     */
    public void move(StepTransitionEvent vt) {
        if (logger.isInfoEnabled()) {
            logger.info(LangStringResources.getString("Wizard.move_") + vt);
        }
        
        // initialize() must run before any transition, since every page reference is needed below.
        if ((archivePage == null) || (fileChooserPage == null) || (summaryPage == null)) {
            throw new RuntimeException(LangStringResources.getString("Wizard.Non_initialized_page"));
        }
        
        // make sure a valid source file and archive name have been selected.
        int nStep = vt.getTransitionStep();
        
        // Any move past the file step needs a valid source file, otherwise the wizard jumps back
        // to step 1; for example, a jump straight from 0 to 3 with no file returns to step 1.
        if (vt.getTransitionStep() > STEP_SOURCE_FILE) {
            if (!fileChooserPage.validateItem()) {
                fireJumpTransitionChange(STEP_SOURCE_FILE);
                return;
            }
        }
        
        // Likewise, moving past the archive name step requires a valid archive name page.
        if (vt.getTransitionStep() > STEP_ARCHIVE_NAME) {
            if (!archivePage.validateItem()) {
                fireJumpTransitionChange(STEP_ARCHIVE_NAME);
                return;
            }
        }
        
        // The summary is filled only on arrival, so it shows the file and name that were current
        // when the user reached it.
        if (vt.getTransitionStep() == STEP_SUMMARY) {
            
            // Make sure we get to the Summary Page from the Archive Name Page
            if (archivePage.getArchiveName() == null) {
                fireJumpTransitionChange(STEP_ARCHIVE_NAME);
                return;
            }
            
            
            // Set summary page info
            summaryPage.setValue(LangStringResources.getString("Wizard.SummaryFileName"), fileChooserPage.getObjectName());
            summaryPage.setValue(LangStringResources.getString("Wizard.SummaryArchiveName"), archivePage.getArchiveName());
        }
        // The base class performs the actual page change once all checks pass.
        super.move(vt);
    }
    

    /* (non-Javadoc)
     * @see com.rennovio.framework.ui.wizard.WizardEventListener#finish(com.rennovio.framework.ui.wizard.StepTransitionEvent)
     */
    public boolean finish(StepTransitionEvent vt) {
    	// Get a valid source file name
        String objName = fileChooserPage.getObjectName();
        // Returning false here leaves the import unstarted.
        if ((objName == null) || objName.equals("")) {
            WizardUtil.displayErrorBox(getUIComponent(), LangStringResources.getString("Wizard.NullUserName"));
            return false;
        }
        
    	// Get a valid archive name
        String archiveName = archivePage.getArchiveName();
        
        if ((archiveName == null) || archiveName.equals("")) {
            WizardUtil.displayErrorBox(getUIComponent(), LangStringResources.getString("Wizard.NullObjRef"));
            return false;
        }
        
        final File file = new File(fileChooserPage.getObjectName());
        // A file that has disappeared since it was chosen sends the user back to the file step.
        if (!file.exists()){
        	JOptionPane.showMessageDialog(this, MessageFormat.format(LangStringResources.getString("common.filedosentexist"), file.getName()), LangStringResources.getString("common.filechooser.openDialogTitleText"),
        			JOptionPane.WARNING_MESSAGE);
        	  fireJumpTransitionChange(STEP_SOURCE_FILE);
        	return false;
        }
        
        // The import runs off the calling thread so the wizard is not blocked; finish() returns
        // before it completes.
        new Thread(){
        	public void run(){
        		// Millisecond timestamp used as the session id and passed to every file transfer
        		// and web service call of this import.
        		String mSession = "" + new Date().getTime();
        		DatabaseImportResult result = null;
        		
        		// The progress dialog is created here but started only after the password prompt,
        		// so a cancelled prompt never shows it.
        		ProgressThread theThread = ProgressThread.create("Import Thread" , LangStringResources.getString("progress.importtitle"), LangStringResources.getString("progress.importdesc"), LangStringResources.getString("progress.importdialogtitle"));
        		
        		// Returns an empty string when the zip has no certs.xml, in which case
        		// validatePassword() shows no prompt.
        		String certsXmlFilename = getExtractedCertsXMLPath(file.toString());
        		validatePassword(certsXmlFilename);
        		// Refers to the outer field, because the local DatabaseImportResult named result
        		// shadows it; a cancelled dialog ends the thread before any server call.
        		if(DatabaseImportDataPanel.this.result != 0) {
	        		return;
	        	}
        		
        		theThread.start();
        		
        		Vector<String> theErrorMessages = new Vector<String>();
                String filePath = "";
                String fileName = "";
                int statusCode = -1;
            	try {
            		// Ask the server for the archive location
            		result =  archiveWebService.DatabaseImport(archiveName, mSession, "getArchiveLocation");
                    
            		// Determine if we were successful making the call to the WS
    				if( result == null) {
    					// There was a null object so there was a failure
    					theErrorMessages.add(LangStringResources.getString("Wizard.CreateObjectFailed"));
    				}else{
    					// A nonzero status is stored as a numeric string so displayMessage() can
    					// look up its name; a status of -1 adds no message.
    					if(result.getStatusCode() != 0) {
    						statusCode = result.getStatusCode();
    						if(statusCode != -1 && statusCode != 0) {
            					theErrorMessages.add(String.valueOf(statusCode));
    						}
    					}
    				}
    			} catch( CommandExecutionException e ) {
    				theErrorMessages.add(LangStringResources.getString("DBExport.internalErrorExport"));
    			}
    			
    			if( theErrorMessages.isEmpty() ) {
    				// We were successful with the first call, now transfer the file to the server
			        filePath = result.getNote();
			        fileName = file.getAbsolutePath();

	            	FileTransfer theFileTransfer = new FileTransfer();
			        JCIFileInfo fileInfo = theFileTransfer.ReadFileInfo(fileName, true, mSession);
			        
			        // The file is sent in the number of pieces reported by ReadFileInfo, each
			        // tagged with its index; empty pieces are skipped.
			        for( int i=0; i<fileInfo.pieces; i++ ) {
			        	String contents = theFileTransfer.ReadFile(fileName, i, mSession);
			        	
			        	if( ! (contents.isEmpty()) ) {
			        		try {
			        			fileTransferWebService.PostFile("", filePath, i, contents, mSession);
			        		} catch(CommandExecutionException e ) {
			        			// A failed post records code 520 and stops the upload loop, which
			        			// skips finalizing and importing.
			        			theErrorMessages.add(String.valueOf(520));

			        			logger.error("Failed to postFile for Database Import", e);
			        			break;
			        		}
			        	}
			        }
					
			        // Local transfer state is released whether or not the upload loop broke early.
			        theFileTransfer.DoneWithFile( fileName, false, false, mSession );
    			}
    			
    			if( theErrorMessages.isEmpty() ) {
    				// Finalize the PostFile method
					try {
						// Finalizing runs only after every piece was posted without error.
						fileTransferWebService.FinalizeFile("", filePath, mSession);
					} catch(CommandExecutionException e ) {
	        			theErrorMessages.add(String.valueOf(520));
	        			logger.error("Failed to finalize file for Database Import", e);
					}
    			}
    			
    			if( theErrorMessages.isEmpty() ) {
    				try {
						// The password overload is used only when validatePassword() confirmed the
						// entered password against certs.xml.
						if(isValidPassword) {
							result =  archiveWebService.DatabaseImport(archiveName, mSession, "importArchive", new String(password.getPassword()));
						} else {
							result =  archiveWebService.DatabaseImport(archiveName, mSession, "importArchive");
						}
    		            
    		            if( result == null) {
    		            	theErrorMessages.add(LangStringResources.getString("Wizard.CreateObjectFailed"));
    	    			} else if( result.getStatusCode() != 0 ) {
    	            			statusCode = result.getStatusCode();
    	            			if(statusCode != -1 && statusCode != 0) {
    	                    		theErrorMessages.add(String.valueOf(statusCode));
    	            			}
    	            	}
						
    				} catch( CommandExecutionException e ) {
    					logger.error("Failed to Import Archive", e);
    					theErrorMessages.add(LangStringResources.getString("DBExport.internalErrorExport"));
    				}
        		
    			}

    			// Any recorded error triggers removal of the server temp file; if the first call
    			// failed, filePath is still the empty string.
    			if( ! (theErrorMessages.isEmpty()) ) {
    				// If we have any errors, clean up the temp file
					try {
						fileTransferWebService.DoneWithTempFile("", filePath, true, true, mSession);
					} catch(CommandExecutionException e ) {
						logger.error("Failed to Clean Temp File", e);
					}
    			}
    			
    			// Stops the progress dialog before the result message appears.
    			theThread.setStopNow(true);
                
        		displayMessage(theErrorMessages);
                
        	}
        	
        }.start();
        
        
        // True only means the import thread was started; its errors are reported later by
        // displayMessage().
        return true;
    }

	/* (non-Javadoc)
	 * @see com.rennovio.metasys.ui.wizard.LayeredPanel#updateValidation()
	 */
	public void updateValidation() {
		// After the base validation, the archive page's base name is kept equal to its selected
		// name.
		super.updateValidation();
		// If the user has the Base Archive Name Same as Selected, then update the base name if it differs.
		if( validateItem() ) {
			if( archivePage != null ) {
				String selectedName = archivePage.getSelectedArchiveName();
				String baseName = archivePage.getBaseName();
				// A null on either side also counts as a difference, so the selected name,
				// possibly null, is written.
				if( selectedName == null || baseName == null || !selectedName.equals(baseName) ) {
					archivePage.setBaseName(selectedName);
				}
			}
		}
	}
	
	/**
	 * Method utilized to validate the current step of the import wizard.
	 * @return true if the archive page is missing or valid
	 */
	public boolean validateItem() {
		// With no archive page yet, there is nothing to reject.
		if( archivePage == null ) {
			return true;
		}
		if( !(archivePage.validateItem()) ) {
			return false;
		}
		
		return true;
	}

	/**
	 * Method utilized to display a message box based on the given error list.
	 * @param errorList
	 */
	private void displayMessage(Vector<String> errorList) {
    	// Prepare the messages for display
    	
		if( errorList.size() <= 0 ){
			// An empty list means every step succeeded.
			WizardUtil.displayMessageBox(MetasysProperties.metasysFrameRootPane,
					LangStringResources.getString("DBExport.ImportSuccess")
			);
		}else{
	        // Numeric entries are error codes looked up in the dictionary; other entries are shown as they are.
	        String txt = "";
	        int errCode = -1;
	        
	        for( String errorItem : errorList ) {
	            try{
	                // Entries that parse as integers become "name (code)", for example "520"
	                // becomes the dictionary name for 520 followed by " (520)"; a parse failure
	                // appends the text unchanged.
	                errCode = Integer.parseInt(errorItem);
                    txt += DictionaryUtil.getErrorName(errCode) + " (" + errCode + ")";
	            }catch( Exception ex ){
	                txt += errorItem;
	            }
                txt += '\n';
	        }
	        
	        // Add message list to message
	        int indexOfLastNewLineChar = txt.lastIndexOf(10);   	        
	        // Each entry ends with '\n' (char 10), so cutting at the last one removes only the
	        // trailing newline; the list is non-empty here, so the index is never -1.
	        txt =  txt.substring(0 , indexOfLastNewLineChar);

	        WizardUtil.displayErrorBox(MetasysProperties.metasysFrameRootPane, 
	                LangStringResources.getString("Wizard.JOptionAlert"),
	                // Public error caption
	                LangStringResources.getString("DBExport.ImportErrors"),
	                txt, null);
		}
	}

	
	public void progressThreadComplete() {

		
        // Reads the error code from the command held by the export command thread.
        errorCode = (theExportCmdThread.getTheCmd().getErrorCode());
	
        // Only a non-null, nonzero code produces the failure box, with the code appended to the
        // message.
        if (errorCode != null && errorCode.intValue() != 0) {
   
        	String msg = LangStringResources.getString("Export.Failure");

        	WizardUtil.displayErrorBox(this, msg+ " " + errorCode.toString());		
        }
        
	}
	
    /**
     * Shows a dialog with an include-certificates checkbox and a password field, sets
     * isValidPassword and the result field, and returns isValidPassword.
     */
    public boolean validatePassword(String xmlFilePath) {
        // An empty path means no certs.xml was extracted, so no dialog is shown and result keeps
        // its current value.
        if ( xmlFilePath.isEmpty() ) {
            return false;
        }
        password = new JPasswordField("", 16);
        password.setBorder(new EmptyBorder(2, 2, 2, 2));	
        final JCheckBox control = new JCheckBox();
        control.setSelected(true);

        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        panel.setLayout(new GridLayout(0, 2));
        panel.add(new JLabel(LangStringResources
                .getString("certificatemanagement.importarchive.includecerts")));
        panel.add(control);            
        panel.add(new JLabel(LangStringResources
                .getString("certificatemanagement.exportarchive.password")));
        panel.add(password);
        
        password.setEnabled(true);
        control.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Unticking the checkbox disables the password field.
                password.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        // The dialog repeats after a rejected or empty password; it ends on cancel or close, on OK
        // with the checkbox unticked, or on OK with a password that passes validation.
        while (!isValidPassword || result != JOptionPane.OK_OPTION) {
            result = JOptionPane.showConfirmDialog(null, panel, LangStringResources
                            .getString("certificatemanagement.importarchive.title"),
                            JOptionPane.OK_CANCEL_OPTION);

            // A non-OK result is left in the field, which makes the import thread return.
            if (result != JOptionPane.OK_OPTION) {
                break;
            }
            
            if (result == JOptionPane.OK_OPTION) {
                if (control.isSelected()) {
                    String passwordString = new String(password.getPassword());       
                    if (!passwordString.equals("")) {
                        // The entered password is checked against the extracted certs.xml file.
                        isValidPassword = CertificateManagementUtil.isPasswordValid(passwordString, xmlFilePath);
                        if (!isValidPassword) {
                            JOptionPane.showMessageDialog(null, LangStringResources
                                    .getString("certificatemanagement.importarchive.passwordmismatch.message"), LangStringResources
                                    .getString("certificatemanagement.importarchive.passwordmismatch.message.title"), JOptionPane.ERROR_MESSAGE);
                        }
                    } else {
                        JOptionPane.showMessageDialog(null, LangStringResources
                                .getString("certificatemanagement.exportarchive.matchpassword.message"), LangStringResources
                                .getString("certificatemanagement.exportarchive.matchpassword.title"), JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    // OK with the checkbox unticked ends the loop with result OK and
                    // isValidPassword unchanged, so the import continues.
                    break;
                }
            }
        }
        
        return isValidPassword;
    }

    public String getExtractedCertsXMLPath(String filename) {
        String certsXml = "";
        try {
            // Removes ".dbexport" from the path to name the output folder; for example
            // "C:\data\site.dbexport" gives "C:\data\site", and the entry is written to
            // "C:\data\site\certs.xml".
            String destinationDirectoryPath = filename.replace("." + FILE_EXTENSION, "");
            ZipFile zipFile = new ZipFile(filename);
            Enumeration<?> zippedList = zipFile.entries();
            InputStream is = null;
            FileOutputStream os = null;
            while (zippedList.hasMoreElements()) {
                ZipEntry zipEntry;
                try {
                    zipEntry = (ZipEntry) zippedList.nextElement();
                    // The match is case-insensitive, and every other entry is skipped without
                    // being extracted.
                    if (!zipEntry.getName().equalsIgnoreCase("certs.xml")) {
                        continue;
                    }                    
                } catch (Exception e) {
                    logger.error("Failed to parse zip element name", e);
                    continue;
                }
                certsXml = destinationDirectoryPath + File.separator + zipEntry.getName();
                File zipEntryFile = new File(certsXml);
                File parentFile = zipEntryFile.getParentFile();
                // Creates the output folder first so the FileOutputStream can be opened.
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                is = zipFile.getInputStream(zipEntry);
                os = new FileOutputStream(zipEntryFile);
                byte[] buffer = new byte[1024];
                int numberOfBytes;
                // Copies the entry in 1024-byte chunks until read() returns -1.
                while ((numberOfBytes = is.read(buffer)) >= 0) {
                    os.write(buffer, 0, numberOfBytes);
                }
                is.close();
                os.close();
            }
            zipFile.close();
        } catch (IOException e) {
        	logger.error(e);
        }
        // Stays empty when no entry matched or when the IOException occurred before a match.
        return certsXml;
    }
    
}
