package com.rennovio.metasys.command;

import com.rennovio.domain.fileTransfer.JCIFileInfo;
import com.rennovio.domain.getnavview.Node;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.AbstractMacroCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.ObjectRefSelectionPane;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.util.FileChooserFilter;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.framework.util.OSChecker;
import com.rennovio.framework.util.filetransfer.FileTransfer;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.FileTransferWSImpl;
import com.rennovio.metasys.command.remote.MapExportWS;
import com.rennovio.metasys.command.remote.MapExportWSImpl;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.ui.wizard.progressthread.ProgressThread;
import com.rennovio.metasys.util.NodeUtil;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * This command prompts the user for the items to export and for the location of the file.
 * 
 *  The selected references are passed to the Map Export web service, which produces a
 *  temporary file on the server.
 *  
 *  The file information and the number of pieces are then requested from the file transfer
 *  web service with GetFileInfoAndPieces. Each of the pieces is requested in a loop and
 *  written to the user's file until done.
 *  
 *  Afterwards the temporary file is released and the local file is finalized.
 *  
 *  Clear up the progress dialog, and display the error or success.
 */
public class StartMapExportCmd extends AbstractMacroCommand {

	private static final Logger logger = Logger.getLogger(StartMapExportCmd.class);

	/**
	 * The extension used to Map Export files
	 */
	private static final String FILE_EXTENSION = "mapexport"; //$NON-NLS-1$

	/**
	 * The file type description used by the file Choosers
	 */
	private String FILE_TYPE_DESC;

	/** The User's Home Directory */
	private static final String HOME_DIRECTORY = System.getProperty("user.home"); //$NON-NLS-1$
	
	/**
	 * Shared by all instances, so the next export opens the chooser in the folder used last time.
	 * It changes only after a file is approved.
	 */
	public static File currentDirectory = new File(HOME_DIRECTORY);
	
	/**
	 * Set by browseForFile. The export thread writes to this file and FinalizeFile closes it, so
	 * it must be assigned before writeSelectedNodesToMapFile runs.
	 */
	public File theFile = null;
	
	/**
	 * Static, so every instance and every export thread uses the same web service clients.
	 */
	private static MapExportWSImpl mapExportWebService = new MapExportWSImpl();
	private static FileTransferWSImpl fileTransferWebService = new FileTransferWSImpl();

	/**
	 * The Map Export Command Constructor
	 */
	public StartMapExportCmd() {
		// Get localized strings
		FILE_TYPE_DESC = LangStringResources.getString("MapExport.FileType"); //$NON-NLS-1$

		// set initial directory
		if (currentDirectory == null) {
			currentDirectory = new File(HOME_DIRECTORY);
		}
	}

	/**
	 * Start the Map Export Process
	 */
	public void execute() throws CommandExecutionException {
		// Verify prerequisites exist before completing the write 
		Vector<String> errorVector = validateExportRequirements();
		
		// Any validation message ends the command before the user picks items or a file.
		if (errorVector.size() != 0 ) {
			// Report the Errors back to the user
			displayMessage(errorVector);
			return;
		}

		// Prompt user for reference items to be written to map file
		NavNode[] selectedRefs = promptUserToSelectMapExportItems();
		
		// Ensure the user selected something.
		if (selectedRefs == null || selectedRefs.length == 0) {
			return;
		}
		
		// Only need to get the archive name at this point...
		String archiveName = MetasysProperties.getArchiveName();

		// prompt the user for a location to save the file		
		int whatWasSelected = browseForFile(archiveName);
		
		// If the chooser is cancelled or fails, the command ends and no file is created.
		if (whatWasSelected != JFileChooser.APPROVE_OPTION) {
			return;
		}
		
		// True means the file could neither be found nor created. The error has already been
		// shown, so execute just returns.
		boolean didFileNotExist = createBlankMapExportFile(errorVector);
		
		if (didFileNotExist) {
			return;
		}
		
		//  Start Export Process to Write Selected Items to File
		if (selectedRefs.length >= 1) {
			// This returns as soon as the export thread starts. The question below can therefore
			// appear before the export has finished.
			writeSelectedNodesToMapFile(selectedRefs);
		}
		
		// Prompt to Browse to Map Export File Location
		if (WizardUtil.displayQuestionBox(MetasysProperties.metasysFrameRootPane, LangStringResources.getString("MapExport.BrowseToMapExport"), "") == 0) { //$NON-NLS-1$
			// Browse to File Location
			open(theFile.getAbsoluteFile());
		} 
	}
	
   /**
    * promptUserToSelectMapExportItems
    * 
    * @return NavNode[] selectedRefs
    */
	private NavNode[] promptUserToSelectMapExportItems() {
		// Prompt user for reference items to be written to map file

        ObjectRefSelectionPane objectRefSelectionPane = MetasysComponentFactory.instance().createObjectRefSelectionPane();

        // Do not show the clear objref button on the object selection dialog
        objectRefSelectionPane.showClearButtonOnDialog(false);
        objectRefSelectionPane.setTitle(LangStringResources.getString("equipmentDiscovery.add.objrefselection")); //$NON-NLS-1$

        // The ids passed to the selection dialog as its filter list.
        ArrayList<Integer> promptList = new ArrayList<Integer>();
        promptList.addAll(NodeUtil.getFieldDeviceClassIds());
        promptList.addAll(NodeUtil.getSupervisoryDeviceTypes());
        promptList.addAll(NodeUtil.getIntegrationClassIds(1));
        promptList.addAll(NodeUtil.getIntegrationClassIds(0));
        promptList.add(Integer.valueOf(176));
        // execute treats a null or empty result as a cancel.
        NavNode[] selectedRefs = objectRefSelectionPane.showMultipleObjectSelectionDialogWithShowFilter(promptList, false);

		return selectedRefs;
	}

	private int browseForFile(String archiveName) {

		// Asks before using an existing file. Answering No keeps the chooser open. Closing the
		// confirm box without answering falls through to the approve at the end.
		JFileChooser fileChooser = new JFileChooser() {
			public void approveSelection() {
				String message = null;
				File selectedFile = this.getSelectedFile();
				if (!selectedFile.getName().endsWith("." + FILE_EXTENSION)) { //$NON-NLS-1$
					selectedFile = new File(selectedFile.getAbsoluteFile() + "." + FILE_EXTENSION); //$NON-NLS-1$
				}
				
				if (selectedFile.exists()) {
					try {						
						// If the canonical path cannot be read, message stays null and the confirm
						// box shows no text.
						Object[] messageArgs = new Object[] { new String(selectedFile.getCanonicalPath()) };
						message = MessageFormat.format(LangStringResources.getString("common.filealreadyexists"), messageArgs); //$NON-NLS-1$
					} catch (IOException e) {
						logger.error("Error retrieving path information.\n  "+e.getMessage()); //$NON-NLS-1$
					}

					switch (JOptionPane.showConfirmDialog(this.getTopLevelAncestor(), message, LangStringResources.getString("common.savetofile"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) { //$NON-NLS-1$
					case JOptionPane.YES_OPTION:
						super.approveSelection();
						return;
					case JOptionPane.NO_OPTION:
						return;
					}
				}	
				super.approveSelection();
			}
		};
		
		// set up filter and remove from list
		fileChooser.setMultiSelectionEnabled(false);
		// Only this filter is offered, because the all-files filter is turned off next.
		fileChooser.addChoosableFileFilter(new FileChooserFilter(FILE_EXTENSION, FILE_TYPE_DESC));
		fileChooser.setAcceptAllFileFilterUsed(false);

		// Falls back to the chooser's default folder if the shared directory was set to null.
		if (currentDirectory == null) {
			currentDirectory = fileChooser.getCurrentDirectory();
		}
		
		fileChooser.setCurrentDirectory(currentDirectory);
		
		if (archiveName != null) {
			// Suggests the archive name in the remembered folder. For example, archive "Site1"
			// gives "Site1.mapexport".
			fileChooser.setSelectedFile(new File(currentDirectory.getPath(), archiveName + "." + FILE_EXTENSION)); //$NON-NLS-1$
		}

		int returnVal = fileChooser.showDialog(MetasysProperties.metasysFrameRootPane, LangStringResources.getString("DBExport.saveFile")); //$NON-NLS-1$
		
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return returnVal;
        }
        
        theFile = fileChooser.getSelectedFile();
        
		if (theFile != null) {
			currentDirectory = fileChooser.getCurrentDirectory();
		}
		
		// Adds the extension when the name lacks it, so "plant" becomes "plant.mapexport". The
		// check is case-sensitive, so "plant.MAPEXPORT" becomes "plant.MAPEXPORT.mapexport".
		if (theFile != null && !theFile.getName().endsWith("." + FILE_EXTENSION)) { //$NON-NLS-1$
			theFile = new File(theFile.getAbsoluteFile() + "." + FILE_EXTENSION); //$NON-NLS-1$
		}
		
		return returnVal;
	}
	
	
	/**
	 * Returns true on failure, after showing the collected errors. Failure covers no file chosen,
	 * creation refused, or an IO or security error. An existing file counts as success.
	 */
	private boolean createBlankMapExportFile(Vector<String> errorVector) {
		boolean exportError = false;
		try {
			if (theFile != null && ( theFile.exists() || theFile.createNewFile() ))
			{
				exportError = false;
			} else {
				errorVector.add(LangStringResources.getString("MapExport.WriteFailed")); //$NON-NLS-1$
				displayMessage(errorVector);
				exportError = true;
			}
		} catch (IOException ioe) {
			errorVector.add(LangStringResources.getString("MapExport.WriteFailed") + " " + ioe.getMessage()); //$NON-NLS-1$
			displayMessage(errorVector);
			exportError = true;
		} catch (SecurityException se) {
			errorVector.add(LangStringResources.getString("MapExport.WriteFailed") + " " + se.getMessage()); //$NON-NLS-1$
			displayMessage(errorVector);
			exportError = true;
		}
		
		return exportError;
	}

	private void writeSelectedNodesToMapFile(NavNode[] selectedRefs) {
		// Build the list of selected references
		StringBuilder references = new StringBuilder();
		boolean isFirst = true;
		
		// Joins the references with commas and no trailing comma, e.g. "A,B,C". Each entry is the
		// NavNode's string form.
		for (int i = 0; i < selectedRefs.length; ++i) {
			if (!isFirst) {
				references.append(","); //$NON-NLS-1$
			} else {
				isFirst = false;
			}

			references.append(selectedRefs[i]);
		}

		// Final copy so the anonymous thread can read it.
		final String references2 = references.toString();
		// Now we are ready to export to file
		Thread thread = new Thread() {
			@Override
			public void run() {
				ProgressThread prog = ProgressThread.create("Export Thread", //$NON-NLS-1$
						LangStringResources.getString("progress.exporttitle"), //$NON-NLS-1$
						LangStringResources.getString("progress.exportdesc"), //$NON-NLS-1$
						LangStringResources.getString("progress.exportdialogtitle")); //$NON-NLS-1$
				
				prog.start();
				
				Vector<String> errorVector = new Vector<String>();
				
				// Time in milliseconds. It ties this export's GetFileInfoAndPieces, GetFile,
				// WriteFile and FinalizeFile calls together.
				String tempIdentification = "" + new Date().getTime(); //$NON-NLS-1$
				MapExportWS.Result getFileInfoAndPiecesResults = null;
				try {
					// The server builds the temporary file and returns its name in payload. A
					// nonzero errorCode is stored as its dictionary name.
					getFileInfoAndPiecesResults = mapExportWebService.MapExport(references2);
					if ( getFileInfoAndPiecesResults.errorCode.intValue() != 0)
						errorVector.add(DictionaryUtil.getErrorName(getFileInfoAndPiecesResults.errorCode.intValue())); 
				} catch (CommandExecutionException e) {
					errorVector.add(LangStringResources.getString("DBExport.internalErrorExport")); //$NON-NLS-1$
				} catch ( Exception ex)
				{
					errorVector.add(LangStringResources.getString("DBExport.internalErrorExport")); //$NON-NLS-1$
					logger.error("MapExport Error", ex); //$NON-NLS-1$
				}
				
				String tempFileName = "";
				JCIFileInfo fileInfo = null;
				FileTransfer ft = new FileTransfer();
				
				// Get the file information
				if (errorVector.isEmpty()) {
					if (getFileInfoAndPiecesResults != null && getFileInfoAndPiecesResults.payload != null)
						tempFileName = getFileInfoAndPiecesResults.payload;
					
					try 
					{
						fileInfo = fileTransferWebService.GetFileInfoAndPieces("", tempFileName, tempIdentification);
					} 
					catch (CommandExecutionException e) 
					{
						// Numeric entries are turned into error names by displayMessage.
						errorVector.add("516"); //$NON-NLS-1$
						logger.error("DBExport.GetFileInfoAndPieces Error", e); //$NON-NLS-1$
					}	
				}
				
				// Get the file pieces
				if (errorVector.isEmpty() && fileInfo != null) 
				{
					// Pieces are fetched in order, from 0 to pieces - 1. Zero pieces writes
					// nothing. The first failed fetch or write stops the loop and adds one error.
					for (int pieceCount = 0; pieceCount < fileInfo.pieces; pieceCount++) {
						String filePiece = ""; //$NON-NLS-1$ 
						int err = 0;

						// The actual file piece
						try 
						{
							filePiece = fileTransferWebService.GetFile("", tempFileName, pieceCount, tempIdentification);
						} catch (CommandExecutionException e) 
						{
							errorVector.add("520"); //$NON-NLS-1$
							logger.error("DBExport.GetFile Error with Piece:" + pieceCount, e);
							break;
						}
						
						// Write the Piece
						if (!"".equals(filePiece)) { //$NON-NLS-1$
							err = ft.WriteFile(theFile.getAbsolutePath(), pieceCount, tempIdentification, filePiece);
							if (err != 0) {
								errorVector.add("" + err); //$NON-NLS-1$
								break;
							}
						}
					}
				}
				
				try 
				{
					// Released whatever happened above, so the server's temporary file is let go.
					// A failure here is only logged.
					fileTransferWebService.DoneWithTempFile("", tempFileName, false, true, tempIdentification); //$NON-NLS-1$
				} 
				catch (CommandExecutionException e) 
				{
					logger.error("DBExport.DoneWithTempFile Error", e);
				}
				
				// Finalized even after an error. A nonzero result is added to the errors.
				int errt = ft.FinalizeFile(theFile.getAbsolutePath(), tempIdentification);
				if (errt != 0)
					errorVector.add("" + errt); //$NON-NLS-1$
				
				// The progress dialog is stopped before the result message appears.
				prog.setStopNow(true);
				
				displayMessage(errorVector);
			}
		};

		thread.start();
	}

	/**
	 * An empty vector means the export may go ahead. The loop stops at the first empty node, so at
	 * most one EmptySite message is added.
	 */
	private Vector<String> validateExportRequirements() {
		Vector<String> errorVector = new Vector<String>();
		// Check for errors
		
		// 1.  Ensure the archive is populated!
		Collection<Node> topLevelNodes = WizardUtil.getNodeList(FrameworkProperties.getConfigArchiveFileNode());   
		
		if (topLevelNodes == null || topLevelNodes.size() == 0) {
			errorVector.add(LangStringResources.getString("MapExport.EmptyArchive")); //$NON-NLS-1$
			return errorVector;
		}
		
		// 2.  Verify each top level node other than the site contains devices or servers
		for (Node level_1_Node : topLevelNodes) {
			// The site node itself is not checked for devices or servers.
			if (level_1_Node.getReference().equalsIgnoreCase("SCT:SCT/$site")) { //$NON-NLS-1$
				continue;
			}	
			
			int deviceChildrenCount = NodeUtil.getDeviceAndServerCount(level_1_Node.getReference());
			if (deviceChildrenCount <= 0) {
				errorVector.add(LangStringResources.getString("MapExport.EmptySite")); //$NON-NLS-1$
				break;
			}
		}

		return errorVector;
	}
	
	private void displayMessage(Vector<String> errorVector) {
    	// An empty vector means success.
    	if (errorVector.size() <= 0) {
			WizardUtil.displayMessageBox(MetasysProperties.metasysFrameRootPane, LangStringResources.getString("DBExport.ExportSuccess")); //$NON-NLS-1$
		} else {
			String message = ""; //$NON-NLS-1$
			Iterator<String> iter = errorVector.iterator();
			
			while (iter.hasNext()) {
				String temp = iter.next();
	            int ecode;
	            
				// Numeric entries are error codes that are translated to their names
				try {
					// A numeric entry is shown as "Name (code)". Anything else, such as localized
					// text, is shown as is.
					ecode = Integer.parseInt(temp);  
					message += DictionaryUtil.getErrorName(ecode) + " (" + ecode + ")"; //$NON-NLS-1$
					message += '\n';
				} catch (Exception e) {
					message +=temp + '\n';
				}
			}
			
			// Drops the final newline. Every entry appends one and the vector is not empty here,
			// so lastIndexOf always finds it.
			String errorMessage = message.substring(0, message.lastIndexOf('\n'));
			WizardUtil.displayErrorBox(MetasysProperties.metasysFrameRootPane, LangStringResources.getString("Wizard.JOptionAlert"), LangStringResources.getString("DBExport.ExportErrors"), errorMessage, null); //$NON-NLS-1$
		}
	}
	
    /**
     * Opens up the file explorer utility to show the specified file.
     * <p>
     * On Windows, explorer is started with /select for the file.<br>
     * On Unix and Mac, /usr/bin/open -R is executed for the file.<br>
     * Otherwise the file is opened through the Desktop, if supported.
     * 
     * @param file
     *            the object that defines where the file is
     * @return whether it was successfully opened
     */
    public static boolean open(File file) {
        try {
	        	// Each branch returns once the viewer process is started; it does not wait for it.
	        	if (OSChecker.isWindows()) {  
		            ProcessBuilder pb = new ProcessBuilder();
		            // With "/select," and the path, Explorer opens the folder with the file
		            // highlighted.
		            pb.command("explorer", "/select," + file.getAbsolutePath());
		            pb.inheritIO();
		            pb.start(); 	
		            return true;
	        	} else if (OSChecker.isUnix() || OSChecker.isMac()) { 
	        		// "open -R" reveals the file in the Finder instead of opening it.
	        		Runtime.getRuntime().exec(new String [] {"/usr/bin/open", "-R", file.getAbsolutePath()});  //$NON-NLS-1$ //$NON-NLS-2$
	        		return true;
	        	} else if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().open(file);
                return true;
	        	} else {
	        		return false;
	        	}
            
        } catch (Exception e) {
            // Any failure, such as a missing /usr/bin/open, is logged and reported as false.
            logger. error("Error showing file in system explorer.\n  " + e.getMessage()); //$NON-NLS-1$
            return false;
        }
    }
}
