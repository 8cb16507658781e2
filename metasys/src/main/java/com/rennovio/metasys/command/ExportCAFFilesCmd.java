package com.rennovio.metasys.command;

import com.rennovio.domain.core.DomainString;
import com.rennovio.domain.core.Pair;
import com.rennovio.domain.core.StructElement;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getviewlist.ViewDefn;
import com.rennovio.domain.readpropertiesmultiple.ReadProperties;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesInputs;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesProp;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.AbstractMacroCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.NavFrame;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.util.FileChooserFilter;
import com.rennovio.framework.util.ZipAndEncode;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWSImpl;
import com.rennovio.metasys.ui.component.GetViewListDirectable;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.ReadPropertiesDirectable;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.util.NodeUtil;

import java.awt.Cursor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

/**
 * Command that exports the CAF files of the selected device or integration.
 * The file content is read from the device as a base 64 encoded zip, decoded
 * and written to disk.
 */

public class ExportCAFFilesCmd extends AbstractMacroCommand {
 
	private static final Logger logger = Logger
			.getLogger(ExportCAFFilesCmd.class);

	private static final String BASE64_ZIP_END = "</Base64Zip>";
	private static final String BASE64_ZIP_START = "<Base64Zip>";
	private static final String FILE_EXTENSION = "caf";

	/**
	 * Description identifying the file type in the file chooser.
	 */
	protected String FILE_TYPE_DESC;

	private static final String HOME_DIRECTORY = System
			.getProperty("user.home");
	public static File currentDirectory;
	
	public File theDirectory = null; // Directory that the user can select if
										// multiple  CAF files will be exported, examples:
										// exporting a whole FDM device or integration. (User
										// might want to select a folder rather than having to
										// click through each CAF file save location)
	
	public File theFile = null; // If multiple CAF files will NOT be exported, the user wants to be prompted for a file
									// to export to. (e.g., export single CAF file)

	private static ItemMonitoringAndCommandingWSImpl webService = new ItemMonitoringAndCommandingWSImpl(); 
	
	public ExportCAFFilesCmd(ItemMonitoringAndCommandingWSImpl wsImpl)
	{
		this.FILE_TYPE_DESC = LangStringResources.getString("menuframe.action.exportCafFile");
		// webService is static, so this replaces the service for every instance.
		webService = wsImpl;
	}
	
	/**
	 * Constructor.
	 */
	public ExportCAFFilesCmd() {
		this.FILE_TYPE_DESC = LangStringResources.getString("menuframe.action.exportCafFile");
		if (currentDirectory == null) {
			// The last chosen folder is static and shared, so it is kept across exports. The home
			// directory is used only until one is chosen.
			currentDirectory = new File(HOME_DIRECTORY);
		}
	}

	/**
	 * Exports the CAF files of the selected device or integration.
	 */	
	@Override
	public void execute() throws CommandExecutionException {

		Vector<String> generatedErrors = new Vector<String>();
		DefaultNavNodeModel selection = WizardUtil
				.getFrameworkTreeSelection((NavFrame) getTarget());
		
		if (selection == null || selection.getReference() == null || selection.getReference().length() <= 0) {
			handleDisplayAndLogError(generatedErrors, LangStringResources.getString("CafExport.InvalidSelection"),
					"Invalid Tree Selection (no node is selected) in ExportCAFFilesCmd");
			return;
		}
		
		Collection<Integer> classIDList = new ArrayList<Integer>();
		classIDList.addAll(NodeUtil.getJciIntegrationClassIds());
		classIDList.addAll(NodeUtil.getJciFieldDeviceClassIds());
		// Class id 2008 is accepted alongside the integration and field device classes.
		classIDList.add(Integer.valueOf(2008));

		if (!classIDList.contains(selection.getClassId())) {
			handleDisplayAndLogError(generatedErrors, LangStringResources.getString("CafExport.InvalidSelection"),
					"Invalid Tree Selection (node class not supported) in ExportCAFFilesCmd");
			return;
		}

		boolean stopProcess = false;
		// An integration expands to its field-device children; any other accepted node exports
		// only itself.
		List<NavNode> deviceNodesToExport = parseWhichCAFsToExport(selection);

		// Reached when an integration has no field-device children.
		if (deviceNodesToExport.isEmpty()) {
			handleDisplayAndLogError(generatedErrors, LangStringResources.getString("CafExport.InvalidSelection"),
					"Node selection is empty");
			return;
		}

		// Multiple CAF files to be exported: user will provide a directory via jFileChooser
		if (deviceNodesToExport.size() > 1) {
			stopProcess = validateSelectionForMultipleCAFs(generatedErrors);
		} else {
			stopProcess = validateSelectionForSingleCAF(generatedErrors, deviceNodesToExport.get(0));
		}

		if (stopProcess)
			return;

		List<NavNode> errorNodes = runExports(deviceNodesToExport);

		if (errorNodes.isEmpty()) {
			// generatedErrors is always empty here, since every earlier error path returned, so
			// this shows the success message.
			displayMessage(generatedErrors);
		} else {
			displayErrors(errorNodes);
		}
	
	}

	private boolean validateSelectionForMultipleCAFs(Vector<String> generatedErrors) {
		int fileChooserResult;
		fileChooserResult = browseForDirectory();

		// Cancelling stops the export without any message.
		if (fileChooserResult != JFileChooser.APPROVE_OPTION) {
			return true;
		}

		if (theDirectory == null || !theDirectory.isDirectory()) {
			handleDisplayAndLogError(generatedErrors, LangStringResources.getString("CafExport.InvalidDirectory"),
					"theDirectory is null or is not a Directory");
			return true;
		}

		// Returns true, stopping the export, only when the user answers No.
		return warnIfExistingCAFsWillBeOverwritten();
	}

	private boolean validateSelectionForSingleCAF(Vector<String> generatedErrors, NavNode device) {

		boolean stopProcess = false;
		// This reads the name from the device; exportCAFFile reads it again for the same node.
		Pair<String, String> fileName_and_fqr = getFileNameAndFQR(device);

		// When no resource view is found, no chooser is shown and theFile stays unset.
		if (fileName_and_fqr != null) {
			String fileName = fileName_and_fqr.getLeft();
			if (fileName == null || fileName.isEmpty()) {
				displayErrors(device);
				return true;
			}
			int fileChooserResult = browseForFile(fileName);
			if (fileChooserResult != JFileChooser.APPROVE_OPTION) {
				return true;
			}
		}

		if (theFile == null) {
			handleDisplayAndLogError(generatedErrors, LangStringResources.getString("CafExport.InvalidSelection"),
					"theFile is null or is not a File");
			stopProcess = true;
		}
		return stopProcess;
	}

	private List<NavNode> parseWhichCAFsToExport(DefaultNavNodeModel selection) {

		List<NavNode> deviceNodesToExport = new ArrayList<NavNode>();
		if (NodeUtil.isIntegration(selection.getClassId())) {
			deviceNodesToExport.addAll(NodeUtil.getChildNodesByClassId(selection, NodeUtil.getJciFieldDeviceClassIds()));
		} else {
			deviceNodesToExport.add(selection);
		}
		return deviceNodesToExport;
	}

	/**
	 * Check if and warn if client might be overwriting existing CAFs.
	 * 
	 */
	private boolean warnIfExistingCAFsWillBeOverwritten() {
		File[] matchingFiles = theDirectory.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Matching ignores case, so ".CAF" counts as well.
				return name.toLowerCase().endsWith("." + FILE_EXTENSION);
			}
		});

		boolean errorOccurred = false;
		// Any .caf file in the folder triggers the question, not only files whose names will be
		// written.
		if (matchingFiles.length >= 1) {
			int okCancel = WizardUtil.displayQuestionBox(MetasysProperties.metasysFrameRootPane, LangStringResources
					.getString("CafExport.ExportOverwrite"), LangStringResources.getString("CafExport.ExportOverwriteTitle"));

			if (okCancel == JOptionPane.NO_OPTION) {
				errorOccurred = true;
			}
		}
		return errorOccurred;
	}

	/**
	 * Run through the list of NavNodes and export their associated files. Track
	 * anything that failed to export.
	 * 
	 * @param devicesToExport
	 *            list of NavNodes that should be exported
	 * @return List of NavNodes that failed to export successfully
	 */

	private List<NavNode> runExports(List<NavNode> devicesToExport) {

		// The finally below restores the cursor even if an export throws.
		JOptionPane.getRootFrame().setCursor(
				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		List<NavNode> errorNodes = new ArrayList<NavNode>();
		try {
			for (NavNode ccNode : devicesToExport) {

				int errorCode = exportCAFFile(ccNode);

				// 0 means the export succeeded
				if (errorCode != 0) {
					errorNodes.add(ccNode);
				}

			}

		} finally {
			JOptionPane.getRootFrame().setCursor(
					Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		return errorNodes;
	}

	private void handleDisplayAndLogError(Vector<String> generatedErrors, String message, String logMessage) {
		generatedErrors.add(message);
		ExportCAFFilesCmd.displayMessage(generatedErrors);
		ExportCAFFilesCmd.logger.error(logMessage);
	}

	/**
	 * Export CAF file associated with NavNode. Gets the file name from a
	 * property of the NavNode and get the CAF file association FQR to pull the
	 * content of the file.
	 * 
	 * @param node
	 *            NavNode of device with CAF file association
	 * @return 0 on success, otherwise an error code
	 */
	private int exportCAFFile(NavNode node) {

		try {
			Pair<String, String> fileName_and_fqr = getFileNameAndFQR(node);

			if (fileName_and_fqr == null) {
				// A node with no resource view counts as a failed export.
				return 516;
			}

			String fileName = fileName_and_fqr.getLeft();
			String fqr = fileName_and_fqr.getRight();

			if (fileName == null || fileName.isEmpty()) {
				return 516;
			}

			// Requests the same property id that readFileNameProperty reads for the name.
			byte[] fileBytes = readFile(fqr, 902);
			int errorcode = -1;
				
				// theDirectory is set only by the multi-file chooser. Otherwise the single file
				// chosen by the user is the target.
				if ( theDirectory != null && theDirectory.isDirectory() ) {
					errorcode = writeFile(theDirectory, fileName, fileBytes );
				} else {
					errorcode = writeFile(theFile, fileBytes );
				}
			return errorcode;
		} catch (Exception e) {
			logger.error("FAILED TO EXPORT DATA", e);
			// Any exception, including a decode failure, counts as a failed export for this node.
			return 520;
		}
	
	} // End of exportCAFFile()

	/**
	 * Loop through the viewDefn looking for an ID of 55. The viewDefn returned
	 * is used to get the FQR value to pull the CAF file data, and filename
	 * property.
	 * 
	 * 
	 * @param node
	 * @return Pair<String, String>(CAF File name, FQR(i.e. reference))
	 */
	private Pair<String, String> getFileNameAndFQR(NavNode node) {
		
		ViewDefn viewDefn = getResourceViewDefn(node);

		if ( viewDefn == null ) {
			return null;
		}
		
		com.rennovio.domain.getview.Object cafObject = readFileNameProperty(node, viewDefn);
		String cafFileName = readFilenameFromProperty(cafObject);
		
		// The view reference serves both as the instance whose name property was read and as the
		// FQR the file content is read from.
		return new Pair<String, String>(cafFileName, viewDefn.getReference());
	}
	
	private int browseForDirectory() {

		JFileChooser fileChooser = new JFileChooser();
		
		// Only directories are selectable or listed, and the all-files filter is removed below.
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);
		int dialogReturnCode;
		
		if (currentDirectory == null) {
			currentDirectory = new File(HOME_DIRECTORY);
		}
		fileChooser.setCurrentDirectory(currentDirectory);
		
		fileChooser.setDialogTitle(LangStringResources.getString("CafExport.saveFile"));
		fileChooser.setFileFilter(new FileFilter() {

			@Override
			public String getDescription() {
				return LangStringResources.getString("CafExport.directoriesOnly");
			}

			@Override
			public boolean accept(File f) {
				return f.exists() && f.isDirectory();
			}
		});
		fileChooser.setAcceptAllFileFilterUsed(false);

		dialogReturnCode = fileChooser.showDialog(MetasysProperties.metasysFrameRootPane, LangStringResources.getString(
						"CafExport.saveFile"));

		if (dialogReturnCode != JFileChooser.APPROVE_OPTION) {
			return dialogReturnCode;
		}

		this.theDirectory = fileChooser.getSelectedFile();
		
		// currentDirectory is updated only to a real directory.
		if (this.theDirectory != null && this.theDirectory.isDirectory() ) 
		{
			currentDirectory = this.theDirectory;
		}
		
		return dialogReturnCode;
	}

	private int browseForFile(String fileName) {

		JFileChooser fileChooser = new JFileChooser() {

			@Override
			public void approveSelection() {
				File f = getSelectedFile();
				if (f.exists()) {
					String msg = null;
					try {
						msg = MessageFormat.format(LangStringResources.getString(
								"common.filealreadyexists"), 
								new Object[] { new String(f.getCanonicalPath()) });
					} catch (IOException e) {
						logger.error("Error retrieving path information.\n  " + e.getMessage());
					}

					// Yes approves. No returns without approving, which keeps the chooser open for
					// another choice.
					switch (JOptionPane.showConfirmDialog(getTopLevelAncestor(), msg,
							LangStringResources.getString("common.savetofile"), JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE)) {
					case JOptionPane.YES_OPTION:
						super.approveSelection();
						return;
					case JOptionPane.NO_OPTION:
					case JOptionPane.CLOSED_OPTION:
						return;
					}
				}
				super.approveSelection();
			}
		};
		fileChooser.setMultiSelectionEnabled(false);

		// Add a custom file filter.
		fileChooser.addChoosableFileFilter(new FileChooserFilter(
				FILE_EXTENSION, FILE_TYPE_DESC));

		if (currentDirectory == null) {
			// Without a remembered folder, the chooser's own default is kept.
			currentDirectory = fileChooser.getCurrentDirectory();
		}

		fileChooser.setCurrentDirectory(currentDirectory);

		int returnVal;

		if (fileName != null) {
			// Pre-fills the device's file name in the remembered folder.
			fileChooser.setSelectedFile(new File(currentDirectory.getPath(), fileName));
		}

		// Perform the "save file" operation.
		returnVal = fileChooser.showDialog(MetasysProperties.metasysFrameRootPane,
				LangStringResources.getString("ConTem.saveFile"));

		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return returnVal;
		}

		this.theFile = fileChooser.getSelectedFile();
		if (this.theFile != null) {
			// Remember the current directory for future use.
			currentDirectory = fileChooser.getCurrentDirectory();
		}
		return returnVal;
	}

	/**
	 * Method to display the passed in messages using a pop-up window, or a
	 * success message if there are none.
	 * 
	 * @param exceptionStrings The messages to display.
	 */
	private static void displayMessage(Vector<String> exceptionStrings) 
	{
		if (exceptionStrings.size() <= 0)
		{	
			WizardUtil.displayMessageBox(MetasysProperties.metasysFrameRootPane,
					LangStringResources.getString("CafExport.ExportSuccess"));
		} 
		else
		{
			String exceptionString = "";
			
			for (String error : exceptionStrings)
			{
				exceptionString += error + "\n";
			}
		
			// Drops the trailing newline. The list is non-empty here, so at least one exists.
			exceptionString = exceptionString.substring(0,exceptionString.lastIndexOf('\n'));
			
			WizardUtil
					.displayErrorBox(
							MetasysProperties.metasysFrameRootPane,
							LangStringResources.getString("Wizard.JOptionAlert"),
							LangStringResources.getString("CafExport.ExportFailed"),
							exceptionString, null);
		}
	}

	/**
	 * Wraps one node so failures use the same dialog as batch errors.
	 */
	private static void displayErrors(NavNode errorNode) {
		List<NavNode> errorNodes = new ArrayList<NavNode>();
		errorNodes.add(errorNode);
		displayErrors(errorNodes);
	}

	private static void displayErrors(List<NavNode> errorNodes) {
		StringBuilder sb = new StringBuilder();
		sb.append(LangStringResources.getString("CafExport.ExportErrors"));

		for (NavNode node : errorNodes) {
			// One reference per line, after the header text.
			sb.append('\n' + node.getReference());
		}
		Vector<String> generatedErrors = new Vector<String>();
		generatedErrors.add(sb.toString());
		ExportCAFFilesCmd.displayMessage(generatedErrors);
	}

	private static ViewDefn getResourceViewDefn(NavNode node) {
		
		GetViewListDirectable viewList = MetasysComponentFactory
		.instance().createGetViewListDirectable();

		viewList.setReference(node.getReference());
		viewList.setIsActiveViewsOnly(false);
		viewList.setIsEditMode(false);
		viewList.setIsReturnDefaultView(false);

		viewList.getTheViews();

		String errorMsg = viewList.getErrorString();

		// A null error string is thrown as a failure, an empty one means success, and any other
		// text is shown and yields null. From the single-file check the exception leaves execute,
		// while from exportCAFFile it becomes 520.
		if (errorMsg == null)
		{
			throw new RuntimeException(LangStringResources
					.getString("Wizard.GetViewListFailed"));
		}

		if (!errorMsg.isEmpty()) {
			WizardUtil
					.displayErrorBox(
							JOptionPane
									.getFrameForComponent(MetasysProperties.metasysFrameRootPane),
							errorMsg);
			return null;
		}

		Collection<ViewDefn> resultList = viewList.getViewDefns();

		ViewDefn viewDefn = null;

		// Looping through to find the View Id of 55, we get the service and
		// resource instance.
		for (Iterator<ViewDefn> it = resultList.iterator(); it.hasNext();) 
		{
			ViewDefn candidateViewDefn = it.next();

			// 55 is the view identifier of ResourceInstance viewid.
			if (candidateViewDefn.getId() == 55
					&& candidateViewDefn.getReference() != null
					&& !candidateViewDefn.getReference().isEmpty()) 
			{
				viewDefn = candidateViewDefn;
				break;
			}
		}

		return viewDefn;
	}

	private static com.rennovio.domain.getview.Object readFileNameProperty(NavNode node,
			ViewDefn viewDefn) {

		if (viewDefn == null) {
			displayErrors(node);
			logger.error(LangStringResources.getString("Wizard.GetClassInfoFailed"));
			return null;
		} 
		
		String instanceRef = viewDefn.getReference();

		// Now let's read the actual file name property for the filename.
		Vector<Object> objList = new Vector<Object>();
		Vector<ReadPropertiesProp> propertyList = new Vector<ReadPropertiesProp>();

		ReadPropertiesProp prop = new ReadPropertiesProp();

		prop.setId(902);
		propertyList.add(prop);

		ReadPropertiesInputs input = new ReadPropertiesInputs();

		input.setReadProps(propertyList);
		input.setName(instanceRef);
		objList.add(input);

		ReadProperties readProps2 = new ReadProperties();

		readProps2.setObjects(objList);

		// We need to read the name property of the File Class which
		// is the File-Name property.
		ReadPropertiesDirectable propDirectable2 = MetasysComponentFactory
				.instance().createReadPropertiesDirectable();

		propDirectable2.setObjects(readProps2);
		// The request goes to the root device, with the resource instance named inside the inputs.
		propDirectable2.setReference(FrameworkProperties.getRootDeviceReference());
		propDirectable2.readTheAttributes();

		String errorMsg2 = propDirectable2.getErrorString();

		if ( errorMsg2 == null || errorMsg2.isEmpty() ) {
			// Now let's do something with the returned values.

			Integer objIndex = propDirectable2.getObjectIndex(instanceRef);
			if (objIndex == null) {
				displayErrors(node);
				logger.error("Error occurred retrieving Resource File Name properties");
				return null;
			}
			return propDirectable2.getObjectAtIndex(objIndex);
		} else {
			// The failure dialog names this node, and the caller then sees an empty file name.
			displayErrors(node);
			return null;
		}
	}
	
	/**
	 * Returns "" when cafObject is null or holds no non-empty string. The break leaves only the
	 * inner loop, so a later property's first non-empty string replaces an earlier one.
	 */
	private static String readFilenameFromProperty(com.rennovio.domain.getview.Object cafObject) {
		
		String fileName = "";
		
		if (cafObject != null) {

			for (Iterator<Property> itor = cafObject.getProperty().iterator(); itor.hasNext();) 
			{
				Property obj = itor.next();

				List<StructElement> structs = obj.getData().getStruct()
						.getStructElement();

				for (StructElement element : structs) {

					DomainString domainString = element.getString();

					if (domainString != null && domainString.getString() != null
							&& !domainString.getString().isEmpty()) 
					{
						fileName = domainString.getString();
						break;
					}
				}
			} // End of for (Iterator<Property> itor ...
		}
		
		return fileName;
	}

	/**
	 * Sends a read request to the device for the file. Device should request
	 * the file from its supervisor.
	 * 
	 * @param fqr
	 *            FQR of the property containing the file to be exported
	 * @param fileType
	 *            Property ID needed to generate the request.
	 * @return a byte array converted from an un-zipped base 64 objects
	 */
	private static byte[] readFile(String fqr, int fileType) {
	
		String fileString = "";

		try 
		{
			// On failure fileString stays "", which becomes an empty array and is then rejected by
			// writeFile with 516.
			fileString = webService.readFile(fqr, fileType);
			
		} catch (CommandExecutionException e) 
		{
			logger.error("Failed to read File from supervisory device", e);
		}

		return removeXMLTagsAndDecode(fileString);
	}

	/**
	 * The string will have "<Base64Zip>" and "</Base64Zip>" in it, which need
	 * to be removed. Then call decodeAndUnzipTheFile(). Then return the created
	 * byte array.
	 * 
	 * @param readString
	 *            String of the Base64Zip.
	 * @return Un-zipped byte array of the CAF file.
	 */
	private static byte[] removeXMLTagsAndDecode(String readString) {
		
		if ( readString != null && !readString.isEmpty() ) {
			// Every occurrence of both tags is removed wherever it appears. For example,
			// "<Base64Zip>AAAA</Base64Zip>" becomes "AAAA" before decoding.
			return ZipAndEncode.decodeAndUnzipTheFile( readString.replace( BASE64_ZIP_START, "" )
				.replace( BASE64_ZIP_END, "" ) );
		} else {
			return new byte[0];
		}
	}

	private static int writeFile(File exportDir, String fileName, byte[] fileBytes) {
		File target = new File( exportDir, fileName );
		try {
			String basePath = exportDir.getCanonicalPath();
			// The separator is appended so a sibling folder cannot pass the prefix test. For
			// example, base "/tmp/out" would otherwise accept "/tmp/outside/x.caf".
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			// Canonical paths resolve ".." and links, so a device-supplied name such as "../x.caf"
			// that lands outside the chosen folder is rejected with 516.
			if (!target.getCanonicalPath().startsWith(basePath)) {
				logger.error("CAF file name does not resolve to a file in the export directory: " + fileName);
				return 516;
			}
		} catch (IOException e) {
			logger.error("Failed to resolve CAF file path", e);
			return 516;
		}
		return writeFile(target, fileBytes);
	}
	
	private static int writeFile(File theFile, byte[] fileBytes) {
		
		int errorcode  = 0;

		// Checked before the stream is opened, so a failed or empty read never creates or
		// truncates the target file.
		if (fileBytes == null || fileBytes.length == 0) {
			logger.error("Empty File read from device.");
			return 516;
		}

		FileOutputStream fileOut = null;

		try {
			// An existing file at this path is truncated and overwritten.
			fileOut = new FileOutputStream( theFile );
			fileOut.write(fileBytes);
		} catch (FileNotFoundException e) {
			logger.error("Failed to write CAF File, File not found", e);
			errorcode = 516;
		} catch (IOException e1) {
			logger.error("Failed to write CAF File, IO Exception", e1);
			errorcode = 34053;
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException e1) {
					logger.error("Failed to close file stream",	e1);
					// A close failure replaces any earlier code with 520.
					errorcode = 520;
				}
			}
		} 
		return errorcode;
	}
	
}
