/*
 * Lets the user pick one xls or csv room schedule, uploads it to the server in chunks, has the
 * server parse it, and adds each parsed row as a new field controller in the rapid archive
 * controller's table model. One transaction id links every server call for the import: the
 * temp-location request, each chunk post, finalize, the parse request and the temp-file cleanup.
 * The note returned with the temp location names the server-side target for the file calls. Each
 * stage runs only while the error vector is still empty, so the first failure skips the remaining
 * stages and leads to cleanup and a canceled dialog. On success the model's validators run over
 * the added rows, the table is refreshed, and a status dialog reports the counts together with any
 * server remarks.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.core.IntegerPointer;
import com.rennovio.domain.core.LongPointer;
import com.rennovio.domain.core.ObjRef;
import com.rennovio.domain.fileTransfer.JCIFileInfo;
import com.rennovio.domain.getnavview.Node;
import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.util.filetransfer.FileTransfer;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.ArchiveWS;
import com.rennovio.metasys.command.remote.ArchiveWSImpl;
import com.rennovio.metasys.command.remote.FileTransferWSImpl;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.command.remote.ReadExcelResult;
import com.rennovio.metasys.command.remote.RoomSchedule;
import com.rennovio.metasys.ui.component.rapidarchive.RapidArchiveController;
import com.rennovio.metasys.ui.component.rapidarchive.RapidArchiveFieldControllerModel;
import com.rennovio.metasys.ui.wizard.resourceFileExtensionWizard.ResourceFileFilter;
import com.rennovio.metasys.util.SpacesTreeUtil;

import java.awt.Dimension;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads engines, integrations, templates and the table model from the controller given to the
 * constructor, and adds imported rows to that model.
 */
public class ImportRoomScheduleCmd extends AbstractCommand {
	private static final Logger logger = Logger.getLogger(ImportRoomScheduleCmd.class);
    
	private static final String XLS_FILE_EXTENSION = "xls";
    private static final String CSV_FILE_EXTENSION = "csv";

    /* Data */
    public static File currentDirectory = new File(System.getProperty("user.home"));
    /**
     * Together with currentDirectory, remembers who last opened the chooser, so browseForFiles
     * resets the start folder to the home directory whenever a different user is logged in. Both
     * fields are static, so the last folder carries over between instances of this command.
     */
    public static String currentUserName = null;
    public File theFile = null;
    
    /**
     * Static, so every instance of the command shares the same two web service clients.
     */
    private static ArchiveWSImpl archiveWebService = new ArchiveWSImpl();
    private static FileTransferWSImpl fileTransferWebService = new FileTransferWSImpl();
    
    /**
     * execute dereferences this without a null check, so the constructor must receive a non-null
     * controller.
     */
    private RapidArchiveController controller = null;

    /* Constructor */
    public ImportRoomScheduleCmd(RapidArchiveController controller) {
    	this.controller = controller;
    }

    /* execute() */
    public void execute() throws CommandExecutionException {

        // Null means the user canceled or chose nothing, and the command then does nothing.
        File file = browseForFiles();
        if(file==null){
            return;
        }
        // The chooser can return a typed name for a file that does not exist, so existence is
        // checked before any server call.
        if(!file.exists()){
            String messageText = LangStringResources.getString("common.filedosentexist");
            String message = MessageFormat.format(messageText, new Object[]{file.getName()});
            JOptionPane.showMessageDialog(MetasysProperties.metasysFrameRootPane, message, 
                    LangStringResources.getString("common.filechooser.openDialogTitleText"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The id is the decimal form of a non-negative int below Integer.MAX_VALUE, drawn from a
        // Random seeded with the current time. The same string must be passed to every later call
        // so the server can match them to this import.
        String tid = "" + new Random(new Date().getTime()).nextInt(Integer.MAX_VALUE);
        ReadExcelResult readExcelResult = null;
        // Collects user-facing error texts. An empty vector means "keep going", and only its first
        // element is shown in the canceled dialog.
        Vector<String> errorDetails0 = new Vector<String>();
        String tem = "";
        try {
        	// The first ReadExcel step asks only for a temp location. A null result or a positive
        	// status code is a failure, while a null status code counts as success, and in that
        	// case the note becomes the upload target tem.
        	ReadExcelResult tempLocationResult = archiveWebService.ReadExcel(file.getName(), tid, "getTempLocation");
            if(tempLocationResult==null){
                errorDetails0.add(LangStringResources.getString("Wizard.CreateObjectFailed"));
            } else if (tempLocationResult.getStatusCode() != null && tempLocationResult.getStatusCode().intValue() > 0) {
            	errorDetails0.add(LangStringResources.getString("Wizard.CreateObjectFailed"));
            } else {
            	tem = tempLocationResult.getNote();
            }
        } catch (CommandExecutionException cee) {
            errorDetails0.add(LangStringResources.getString("DBExport.internalErrorExport"));
        }

        if(errorDetails0.isEmpty()){
            // ReadFileInfo splits the file into a number of pieces, and ReadFile returns piece i
            // as a string for the given tid.
            FileTransfer ftObj = new FileTransfer(); //UI helper to do the chunking
            JCIFileInfo fileInfo;
            fileInfo = ftObj.ReadFileInfo(file.getAbsolutePath(), true, tid);
            // Pieces are posted in index order with their index. An empty chunk is not posted, but
            // its index is still consumed, and the first failed post stops the loop.
            for (int i = 0; i < fileInfo.pieces; i++) {
                String chunk = ftObj.ReadFile(file.getAbsolutePath(), i, tid);
                if (!chunk.isEmpty()) {
                    try {
                         fileTransferWebService.PostFile("", tem, i, chunk, tid);
                    } catch (CommandExecutionException cee) {
                        errorDetails0.add(LangStringResources.getString("Wizard.CreateObjectFailed"));
                        logger.error("Failed to postFile for Database Import", cee);
                        break; 
                    }
                }
            }

            // Runs even after a failed post, so the local transfer state for this tid is always
            // released once reading has started.
            ftObj.DoneWithFile(file.getAbsolutePath(), false, false, tid);
        }
        
        //finalize file transfer
        if (errorDetails0.isEmpty()) {
            try {
                 // Only reached when every piece was posted, and it completes the server-side file
                 // before it is parsed.
                 fileTransferWebService.FinalizeFile("", tem, tid);
            } catch (CommandExecutionException cee) {
                errorDetails0.add(LangStringResources.getString("Wizard.CreateObjectFailed"));
                logger.error("Failed to finalize file for Database Import", cee);
            }
        }

        //Read the room schedule
        if (errorDetails0.isEmpty()) {
            try {
            	// The second ReadExcel call, with "readSchedule", parses the uploaded file. Its
            	// result is kept because the status dialog reads counts and messages from it even
            	// on failure.
            	readExcelResult = archiveWebService.ReadExcel(file.getName(), tid, "readSchedule");
                if (readExcelResult == null) {
                    errorDetails0.add(LangStringResources.getString("rapidArchive.importRoomScheduleWizard.readFileErrorMessage"));
                }
                else if (readExcelResult.getStatusCode() != null && readExcelResult.getStatusCode().intValue() > 0) {
                	// Status 34055 selects the parse-error text, and any other positive status
                	// selects the read-error text.
                	if (readExcelResult.getStatusCode().intValue() == 34055)
                		errorDetails0.add(LangStringResources.getString("rapidArchive.importRoomScheduleWizard.parseFileErrorMessage"));
                	else
                		errorDetails0.add(LangStringResources.getString("rapidArchive.importRoomScheduleWizard.readFileErrorMessage"));
                }
            } catch (CommandExecutionException cee) {
                logger.error("Failed to Import Archive", cee);
                errorDetails0.add(LangStringResources.getString("DBExport.internalErrorExport"));
            }
        }

        //Clean temp files
        if (!errorDetails0.isEmpty()) {
            try {
                // The server temp file is removed only on this error path. A cleanup failure is
                // only logged, so the canceled dialog still appears.
                fileTransferWebService.DoneWithTempFile("", tem, true, true, tid);
            } catch (CommandExecutionException cee) {
                logger.error("Failed to Clean Temp File", cee);
            }
            
            // readExcelResult may still be null here, for example when an earlier stage failed,
            // and the dialog then falls back to zero and null server values.
            showImportCanceledDialog(errorDetails0.firstElement().toString(), readExcelResult);
        }
        else {
        	// Counted on the client only. Rows the server itself skipped are reported separately
        	// through getSkippedControllerCount.
        	int invalidImports = 0;
        	int validImports = 0;
	        // A null or empty schedule list leaves the table untouched, but readCafData and the
	        // status dialog still run.
	        if ((readExcelResult != null) && (readExcelResult.getRoomSchedules() != null)) {
	        	if (readExcelResult.getRoomSchedules().size() > 0) {
	        		Collection<Node> equipments = new ArrayList<Node>();
	        		
	                // A failure here is logged and leaves equipments empty, so rows are still
	                // imported, just without serving equipment.
	                try {
		        		// Populate equipment list
		        	    Node equipmentNode = ItemMonitoringAndCommandingWS.getNavView("", "Equipment", 95, 99, false, -1, "1.0");
		        	    // Flattens the navigation tree into the list of equipment nodes that
		        	    // serving names are matched against.
		        	    equipments = populateEquipmentList(equipmentNode);
	                } catch (Exception e) {
	                	logger.error("Unable to populate equipment list", e);
	                }
	                
		            for (RoomSchedule rs : readExcelResult.getRoomSchedules()) {
		            	// A row without a controller reference is counted as invalid and skipped,
		            	// and every other row counts as valid before any lookup below, whether or
		            	// not those lookups match.
		            	if (rs.getControllerReference() == null) {
		            		logger.error("Import room schedule contains entry without defined item reference");
		            		invalidImports++;
		            		continue;
		            	}
		            	validImports++;
		            	
		            	FullyQualifiedReference controllerFQR = new FullyQualifiedReference("", "", rs.getControllerReference());
		            	String dxControllerName = rs.getControllerName();
		            	
		            	// Loop through each NAE to find a match
		            	ObjRef nae = new ObjRef();
		            	// The first engine whose name matches case-insensitively wins. If none
		            	// matches, nae stays a blank ObjRef and is still passed on.
		            	for (Iterator<ObjRef> naeIt = controller.getNaes().iterator(); naeIt.hasNext(); ) {
		            		ObjRef currentNae = naeIt.next();
		            		if (currentNae.getItemName().equalsIgnoreCase(rs.getEngineName())) {
		            			nae = currentNae;
		            			break;
		            		}
		            	}
		            	
		            	// Loop through NAE's integrations to find a match
		            	ObjRef integration = new ObjRef();
		            	String integrationName = rs.getIntegrationName();
		            	// Integrations are taken from the chosen engine, which may be the blank
		            	// one, and a null collection leaves integration blank.
		            	Collection<Node> integrations = controller.getIntegrations(nae);
		            	if (integrations != null) {
		            		for (Iterator<Node> integrationIt = integrations.iterator(); integrationIt.hasNext(); ) {
		            			Node currentIntegration = integrationIt.next();
		            			if (currentIntegration.getItemName().equalsIgnoreCase(integrationName)) {
		            				integration.setItemName(currentIntegration.getItemName());
		            				integration.setObjRef(currentIntegration.getReference());
		            				break;
		            			}
		            		}
		            	}
		            	
		            	// Determine if we're IP or MSTP
		            	Integer objectTypeID = 0;
		            	// The chosen type id is also the key for the template lookup further down.
		            	if (rs.getIsIp().booleanValue())
		            		objectTypeID = Integer.valueOf(863);
		            	else
		            		objectTypeID = Integer.valueOf(197);
		            	
		            	String controllerDescription = rs.getRoomName();
		            	String controllerTemplateType = null;
		            	// controllerTemplateType stays null and the config file name stays "-1"
		            	// for every imported row.
		            	String controllerConfigFileName = "-1";
		            	IntegerPointer macAddress = null;
		            	if (rs.getMacAddress() != null)
		            		macAddress = new IntegerPointer(rs.getMacAddress());
		            	LongPointer ipInstanceID = null;
		            	if (rs.getIpInstanceId() != null)
		            		ipInstanceID = new LongPointer(new Long(rs.getIpInstanceId().intValue()));
		            	// A missing or zero instance id is replaced by the first id the server
		            	// reports as available that the model has not already allocated. If no
		            	// such id is found, the null or zero value is kept.
		            	if ((ipInstanceID == null) || (ipInstanceID.getValue().longValue() == 0)) {
		            		// Set the ipInstanceID to the first unallocated and available ID found
		            		List<Integer> availableIds = new ArrayList<Integer>();
		            		try {
			            		// Asks for one more candidate id than the model currently has
			            		// rows, for example 5 when the table holds 4 rows.
			            		Element retInstances = ArchiveWS.GetAvailableInstanceIds(
			            				controller.getModel().getRowCount() + 1);
			            		
			            		// Find all of the ID attributes
			            		NodeList childNodes = retInstances.getElementsByTagName("instance");
			            		for (int i = 0 ; i < childNodes.getLength() ; i++) {
			            			org.w3c.dom.Node instanceNode = childNodes.item(i);
			            			// Only element children are read. A non-numeric id attribute
			            			// is logged and skipped, so one bad entry does not discard the
			            			// rest.
			            			if(instanceNode.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE)
			            				continue;
			            			
			            			// Get Instance ID
			            			try {
				            			Element instanceElem = (Element)instanceNode;
				            			String idString = instanceElem.getAttribute("id");
				            			availableIds.add(Integer.valueOf(idString));
			            			} catch (NumberFormatException nfe) {
			            				logger.error("Failed to parse instance Id", nfe);
			            			}
			            		}
							} catch (CommandExecutionException e) {
								// On failure availableIds stays empty, so the loop below picks
								// nothing.
								logger.error("Failed to read available instance IDs", e);
							}
	            			
	            			// Match instance ID to allocated IDs
		            		List<Integer> allocatedInstanceNumbers = controller.getModel().getAllocatedInstanceNumbers();
		            		for (Iterator<Integer> iter = availableIds.iterator(); iter.hasNext(); ) {
		            			Integer i = iter.next();
		            			if (!allocatedInstanceNumbers.contains(i)) {
		            				// Current instance is not allocated, use it
		            				ipInstanceID = new LongPointer(Long.valueOf(i.longValue()));
		            				break;
		            			}
		            		}
		            	}
		            	// The address, mask, router, DHCP flag and controller id come straight
		            	// from the row, while the object name, display string, object id and
		            	// network number are left null for the model.
		            	Integer ipControllerId = rs.getIpControllerId();
		            	Boolean ipDHCPEnabled = rs.getIpDHCPEnabled();
		            	String ipAddress = rs.getIpAddress();
		            	String ipMask = rs.getIpMask();
		            	String ipRouter = rs.getIpRouter();
		            	String ipFullyQualifiedObjectName = null;
		            	String ipObjectName = null;
		            	String ipDisplayString = null;
		            	IntegerPointer ipObjectId = null;
		            	Integer ipNetworkNumber = null;
		            	
		            	// Builds the spaces-tree display value from the row's building floor and
		            	// room name.
		            	String spacesTree = SpacesTreeUtil.getDisplayValue(
		            			rs.getBuildingFloor(),
		            			rs.getRoomName());
		            	
		            	// Fetch all the serving equipment and add all entries to the field controller
		            	List<ObjRef> servingEquipment = new ArrayList<ObjRef>();
		            	
		            	String servingEquipmentName = rs.getServingName();
		            	// Every equipment node whose name matches case-insensitively is added, so
		            	// two nodes with the same name both become serving equipment.
		            	for (Iterator<Node> equipmentIt = equipments.iterator(); equipmentIt.hasNext(); ) {
		            		Node currentEquipment = equipmentIt.next();
		            		if (currentEquipment.getItemName().equalsIgnoreCase(servingEquipmentName)) {
		            			ObjRef servingEquipmentObjRef = new ObjRef();
		            			servingEquipmentObjRef.setObjRef(currentEquipment.getReference());
		            			servingEquipmentObjRef.setItemName(currentEquipment.getItemName());
		            			servingEquipment.add(servingEquipmentObjRef);
		            		}
		            	}
		            	
		            	// Loop through each Template to find a match
		            	ObjRef controllerTemplate = new ObjRef();
		            	String controllerResourceName = rs.getControllerResourceName();
		            	// Without a resource name, or without a matching template,
		            	// controllerTemplate stays a blank ObjRef.
		            	if (controllerResourceName != null) {
			            	Node template = null;
			            	// Only templates for the chosen object type are searched, and the
			            	// first case-insensitive name match wins.
			            	Collection<Node> templates = controller.getTemplates(objectTypeID);
			            	for (Iterator<Node> templateIt = templates.iterator(); templateIt.hasNext(); ) {
			            		template = templateIt.next();
			            		if (template.getItemName().equalsIgnoreCase(controllerResourceName)) {
				            		controllerTemplate.setItemName(template.getItemName());
				            		controllerTemplate.setObjRef(template.getReference());
				            		break;
			            		}
			            	}
		            	}
		            	
		            	// Add the imported room schedule entry directly to the table model
		            	controller.getModel().addFieldController(controllerFQR, dxControllerName, nae, integration, objectTypeID, 
		            			controllerDescription, 12, controllerTemplateType, macAddress, ipInstanceID,
		            			ipControllerId, ipDHCPEnabled, ipAddress, ipMask, ipRouter, ipFullyQualifiedObjectName, ipObjectName,
		            			ipDisplayString, ipObjectId, ipNetworkNumber, spacesTree, servingEquipment, controllerTemplate,
		            			new ObjRef(), controllerConfigFileName, RapidArchiveFieldControllerModel.State.NEW, false,
		            			rs.getParameters());
		            }		            
		            
		            // The validators run once, after every row has been added rather than after
		            // each row. fireTableDataChanged comes last, so the view repaints with the
		            // validated state.
		            controller.getModel().validateDuplicateReferencesPerIntegration();
		            controller.getModel().validateDuplicateMacAddressesPerIntegration();
		            controller.getModel().validateIpInstanceId();
		            controller.getModel().validateIpAddress();
		            controller.getModel().validateSpacesTree(null);
		            controller.getModel().fireTableDataChanged();
	            }
	        }

	        // Runs after any successful parse, even when no rows were added.
	        controller.readCafData();

	        showImportStatusDialog(invalidImports, validImports, readExcelResult);
        }
    }
    
    /**
     * A canceled import reports zero counts and always carries the first error text as its
     * message.
     */
    private void showImportCanceledDialog(String message, ReadExcelResult readExcelResult) {
    	showImportStatusDialog(message, true, 0, 0, readExcelResult);
    }
    
    /**
     * A message is set only when the client skipped rows, and null otherwise, which decides
     * between plain labels and the detail text area later.
     */
    private void showImportStatusDialog(int invalidImports, int validImports, ReadExcelResult readExcelResult) {
    	String message = null;
    	if (invalidImports > 0)
        	message = LangStringResources.getString("rapidArchive.importRoomScheduleWizard.importCompleteWithErrors");
    	showImportStatusDialog(message, false, invalidImports, validImports, readExcelResult);
    }
    
    /**
     * Builds a panel whose content and icon depend on the outcome and shows it in a one-button
     * dialog.
     */
    private void showImportStatusDialog(String message, boolean importCanceled, int invalidImports, int validImports, ReadExcelResult readExcelResult) {
    	JPanel importStatusPanel = new JPanel();
        importStatusPanel.setLayout(new BoxLayout(importStatusPanel, BoxLayout.PAGE_AXIS));
        
        importStatusPanel.add(Box.createRigidArea(new Dimension(1, 10)));
        
        int invalidImportsServer = 0;
        String parameterFormatError = null;
        String parameterImportError = null;
        String note = null;
        // Without a server result, the server-side count stays 0 and the note and parameter errors
        // stay null.
        if (readExcelResult != null) {
        	invalidImportsServer = readExcelResult.getSkippedControllerCount();
        	parameterFormatError = readExcelResult.getParameterFormatError();
        	parameterImportError = readExcelResult.getParameterImportError();
        	note = readExcelResult.getNote();
        }
        
        int messageType = JOptionPane.PLAIN_MESSAGE;
        // A canceled import gets the error icon. The information icon needs no invalid rows on
        // either side and at least one valid row, and anything else is a warning. For example, 3
        // valid rows with 1 skipped by the server is a warning.
        if (importCanceled)
        	messageType = JOptionPane.ERROR_MESSAGE;
        else if ((invalidImports == 0) && (invalidImportsServer == 0) && (validImports > 0))
        	messageType = JOptionPane.INFORMATION_MESSAGE;
        else
        	messageType = JOptionPane.WARNING_MESSAGE;
        
        String linesImportedString = LangStringResources.getString("rapidArchive.importRoomScheduleWizard.importCompleteRoomsImportedLabel");
        // Appends the count after a space, so 3 valid rows give the label text followed by " 3".
        linesImportedString = linesImportedString.concat(" " + String.valueOf(validImports));
        
        if ((message == null) && (messageType != JOptionPane.WARNING_MESSAGE)) {
	        if (validImports == 0) {
	        	JLabel noLinesImportedLabel = new JLabel(LangStringResources.getString("rapidArchive.importRoomScheduleWizard.importCompleteEmptyFile"));
	        	importStatusPanel.add(noLinesImportedLabel);
	        } else {
		        JLabel importStatusLabel = new JLabel(LangStringResources.getString("rapidArchive.importRoomScheduleWizard.importComplete"));
		        importStatusPanel.add(importStatusLabel);

		        JLabel linesImportedLabel = new JLabel(linesImportedString);
		        importStatusPanel.add(linesImportedLabel);
	        }
        } else {
        	// The detail text lists, in order, the server note, the server-skipped count, the
        	// parameter format and import errors, and the local message, each followed by a line
        	// break or a blank line.
        	StringBuffer errorMessageBuf = new StringBuffer();
        	
        	// Provide additional remarks from server, if present
        	if (note != null) {
        		errorMessageBuf.append(LangStringResources.getString("rapidArchive.importRoomScheduleWizard.import.serverSideValidation.Notice.Label"))
        				.append(note).append("\n");
        	}
        	if (invalidImportsServer > 0) {
		        // The count, a line break and the log file name are passed as the pattern's
		        // arguments.
		        String skippedImportsServerLabel = MessageFormat.format(LangStringResources.getString("rapidArchive.importRoomScheduleWizard.import.serverSideValidation.NumberRemovedControllers"),
		        		invalidImportsServer, "\n", " SCTServer.log ");
		        errorMessageBuf.append(skippedImportsServerLabel).append("\n").append("\n");
        	}
        	if (parameterFormatError != null) {
		        String parameterFormatErrorLabel = LangStringResources.getString("rapidArchive.importRoomScheduleWizard.import.serverSideValidation.Label.ParameterFormatError");
		        errorMessageBuf.append(parameterFormatErrorLabel).append(parameterFormatError).append("\n").append("\n");
        	}
        	if (parameterImportError != null) {
		        String parameterImportErrorLabel = LangStringResources.getString("rapidArchive.importRoomScheduleWizard.import.serverSideValidation.Label.ParameterImportError");
		        errorMessageBuf.append(parameterImportErrorLabel).append(parameterImportError).append("\n").append("\n");
        	}
	        if (message != null)
	        	errorMessageBuf.append(message).append("\n").append("\n");
        	// Read-only text areas show the multi-line text with its line breaks, which a JLabel
        	// would not render.
        	JTextArea importWarningsTextArea = new JTextArea(errorMessageBuf.toString());
        	importWarningsTextArea.setEditable(false);
        	importStatusPanel.add(importWarningsTextArea);
	        JTextArea importedLinesTextArea = new JTextArea(linesImportedString);
	        importedLinesTextArea.setEditable(false);
	        importStatusPanel.add(importedLinesTextArea);
        }
        
        // Because a custom options array is supplied, the dialog shows only this single OK button,
        // whatever option type is passed.
        String[] optionsArr = new String[1];
        optionsArr[0] = LangStringResources.getString("common.ok");
        
        JOptionPane.showOptionDialog(MetasysProperties.metasysFrameRootPane, 
        		importStatusPanel,
        		LangStringResources.getString("rapidArchive.importRoomScheduleWizard.Title"),
        		JOptionPane.YES_NO_OPTION, messageType, null, optionsArr, optionsArr[0]);
    }
    
    /* populateEquipmentList() */
    private Collection<Node> populateEquipmentList(Node parent) {
    	// Walks the tree depth first and collects nodes with class id 805 at any depth. Children
    	// are searched under every node, whatever its class.
    	Collection<Node> myEquipments = new ArrayList<Node>();
 
        // A null or empty child list ends the recursion for that branch.
        if (!(parent.getNode()==null || parent.getNode().isEmpty())) {
                Iterator<Node> iter = parent.getNode().iterator();
                while (iter.hasNext()) {
            		Node equipment = iter.next();
            		// A node already in the list is skipped together with its whole subtree.
            		if (!myEquipments.contains(equipment)) {
	                	if (equipment.getClassId() == 805)
	                		myEquipments.add(equipment);
		                myEquipments.addAll(populateEquipmentList(equipment));
            		}
                }
        }

        return myEquipments;
    }
    
    
    /* browseForFiles() */
    private File browseForFiles() {

        // A change of logged-in user, or the first call, resets the start folder to the home
        // directory.
        if (currentUserName == null || !currentUserName.equals(
                FrameworkProperties.getUserName())) {
            currentUserName = FrameworkProperties.getUserName();
            currentDirectory = new File(System.getProperty("user.home"));
        }
        JFileChooser fc = new JFileChooser();
        fc.setMultiSelectionEnabled(false);

        // The filter offers only the xls and csv extensions, and it is also made the active
        // filter.
        String[] extensions = {XLS_FILE_EXTENSION, CSV_FILE_EXTENSION};
        String FILE_TYPE_DESC = LangStringResources.getString("rapidArchive.roomSchedule.FileType");
        ResourceFileFilter currentFileFilter = new ResourceFileFilter(extensions, FILE_TYPE_DESC);
        fc.addChoosableFileFilter(currentFileFilter);
        fc.setFileFilter(currentFileFilter);

        if (currentDirectory != null) {
            fc.setCurrentDirectory(currentDirectory);
        }
        
        int returnVal = fc.showDialog(MetasysProperties.metasysFrameRootPane,
        		LangStringResources.getString("rapidArchive.importRoomScheduleWizard.import"));

        // Canceling or closing the chooser returns null, and the remembered folder is left
        // unchanged.
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        
        File selectedFile = fc.getSelectedFile();
        if (selectedFile == null) {
            return null;
        }
        
        // Remembers the folder for the next import by any instance of this command.
        currentDirectory = fc.getCurrentDirectory();
        
        return selectedFile;

    }


}
