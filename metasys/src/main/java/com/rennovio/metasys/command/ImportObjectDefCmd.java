package com.rennovio.metasys.command;

import com.rennovio.domain.createitem.CreateItemResult;
import com.rennovio.domain.getview.Group;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.SubGroup;
import com.rennovio.domain.getview.View;
import com.rennovio.domain.getview.ViewData;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.AbstractMacroCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.NavFrame;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.event.NavNodeStatusChangedEvent;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.util.FileChooserFilter;
import com.rennovio.framework.util.XmlUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.ItemCreationWS;
import com.rennovio.metasys.ui.component.GetConfigViewDirectable;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Subclasses supply the class id used to fetch the configuration rules, and the XML validation.
 */
public abstract class ImportObjectDefCmd extends AbstractMacroCommand {
	private static final long serialVersionUID = 942767133794957638L;

	private static final Logger logger = Logger.getLogger(ImportObjectDefCmd.class);

	protected static String VIEW_TAG = "viewData";

	// The object tag is used to get the fully qualified reference address.
	protected static final String OBJECT_TAG = "object";

	protected static final String CLASSID_ATTR = "classid";

	// FQR attribute used to get the FQR to create
	protected static final String FQR_ATTR = "ref";

	protected static final String FILE_EXTENSION = "xml";

	protected static String FILE_TYPE_DESC;

	protected static String FILE_CREATE_FAIL;

	/**
	 * Applies to the name segment from the last '.', dot included, not to the whole reference.
	 */
	private static final int MAX_OBJECT_REFERENCE_LENGTH = 33;

	final protected int classId;

	/**
	 * constructor
	 */
	public ImportObjectDefCmd(int classId) {
		super();
		this.classId = classId;
	}

	/**
	 * Executes a series of instructions to import objects
	 * 
	 * @exception CommandExecutionException
	 */
	public void execute() throws CommandExecutionException {
		Vector<String>       messages = new Vector<String>();
		DefaultNavNodeModel  dnnm     = WizardUtil.getFrameworkTreeSelection((NavFrame)getTarget());

		// The selected node must have a non-empty reference, because it becomes the parent of
		// every imported object.
		if (dnnm == null || dnnm.getReference() == null || dnnm.getReference().length() <= 0) {
			// Improper selection
			WizardUtil.displayErrorBox(JOptionPane.getFrameForComponent(MetasysProperties.metasysFrameRootPane),
					LangStringResources.getString("ImportInt.InvalidSelection"));
			logger.error("Invalid Tree Selection in ImportSummaryDefCmd");
			return;
		}

		// Browse for the files.
		File[] selectedFiles = browseForFiles();
		if (selectedFiles == null) {
			// The user canceled out of the browse.
			return;
		}

		// The cursor is set only after the early returns above, so those returns leave it
		// unchanged. Per-file exceptions are caught inside the loop, so the reset below is
		// reached.
		JOptionPane.getRootFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		for (File file : selectedFiles) {
			// Each file re-reads the selection because the children are reloaded after every file.
			// Without this, getUniqueFqr would not see objects created from earlier files in the
			// same batch.
			dnnm = WizardUtil.getFrameworkTreeSelection((NavFrame)getTarget()); // refresh the model

			Reader reader = null;
			FileInputStream inputFileStream = null;
			BufferedReader  break1          = null;

			try {
				Document doc = XmlUtil.createDocumentFromFile(file);

				// validate the xml data
				String validationMessage = validateXML(doc, file.getName());
				if (!validationMessage.isEmpty()) {
					// add message about why XML validation failed.
					messages.add(file.getName() + " -\t" + validationMessage);
					continue;
				}

				// get the fully-qualified reference.
				String objectReference = getFQRfromXML(doc);

				if (objectReference == null) {
					// add an error to messages
					logger.error("the Object Reference is null");
					messages.add(file.getName() + " -\t" + FILE_CREATE_FAIL);
					continue;
				}

				String filePrefix;
				String newPrefix;
				String baseFqr;
				try {
					// The reference must contain both a '.' and a '/'. Without one, substring gets
					// -1 and throws, and the catch below reports the file as failed. An empty
					// "ref" attribute fails the same way. The object name keeps its leading dot,
					// e.g. "N:D/F.Obj" gives ".Obj" and prefix "N:D".
					String     objectName = objectReference.substring(objectReference.lastIndexOf('.'));
					filePrefix = objectReference.substring(0, objectReference.indexOf('/'));
					newPrefix  = dnnm.getReference().substring(0, dnnm.getReference().indexOf('/'));
					baseFqr = dnnm.getReference() + objectName;
				} catch (Exception e) {
					// the reference could not be split into its parts
					logger.error("exception while identifying FQR: " + e.getMessage());
					messages.add(file.getName() + " -\t" + FILE_CREATE_FAIL);
					continue;
				}

				//--------------------------------
				// Expand Hardware sumdef Folder
				//--------------------------------
				expandSumDefFolder(dnnm);

				//----------------------------------------------
				// make sure we're not overwriting to existing
				// item.  If so, cycle through a counter to
				// create a new object name.
				//----------------------------------------------
				String targetObjectReference = getUniqueFqr(dnnm, baseFqr);

				inputFileStream = new FileInputStream(file);
				break1 = new BufferedReader(new InputStreamReader(inputFileStream, "UTF-8"));
				String s = null;
				StringBuffer xml = new StringBuffer();
				// readLine drops line terminators, so each line is rejoined with a newline.
				while (((s = break1.readLine()) != null)) {
					xml.append(s).append('\n');
				}
				// The old reference is replaced everywhere in the text before the prefix is
				// replaced. Otherwise the full old reference would no longer match once its prefix
				// had been rewritten.
				if (!objectReference.equals(targetObjectReference)) {
					// replace the objectReference in the xml with the targetObjectReference
					xml = replace(xml.toString(), objectReference, targetObjectReference);
				}

				//--------------------------------------------------------
				// If the network name or compound name of the definition file 
				// does not match the selected destination, reflect that difference
				// in the xml string which will be used to to create the object.
				//--------------------------------------------------------
				if (!filePrefix.equals(newPrefix)) {
					xml = replace(xml.toString(), filePrefix, newPrefix);
				}

				// create the view data object.
				reader = new StringReader(xml.toString());
				ViewData viewDataBO = new ViewData();
				// The object created on the line above is always replaced by the factory result.
				viewDataBO = (ViewData) BusinessObjectFactory.createBusinessObject(ViewData.class, reader, true);
				if (viewDataBO == null || viewDataBO.getObject() == null) {
					// The XML data could not be created into the view object
					logger.error("BusinessObjectFactory failed to create the business object");
					messages.add(file.getName() + " -\t" + FILE_CREATE_FAIL);
					continue;
				}

				// reset the properties so the user can't write to non-configurable values.
				ViewData rulesData = getConfigViews();

				Vector<Integer> rulesIds = new Vector<Integer>(1);

				// Class rules are fetched again for every file. When they are unavailable, that
				// file is skipped but the others continue.
				if (rulesData == null) {
					messages.add(LangStringResources.getString("Wizard.GetClassInfoFailed"));
					continue;
				}

				/*
				 *  This portion of code retrieves the properties with flag set to TRUE in the C tag.
				 */
				Collection<View> rulesDataViews = rulesData.getObject().getView();
				int noRulesViews = rulesDataViews.size();
				for (int i = 0; i < noRulesViews; i++) {
					View rulesView = (View)rulesDataViews.toArray()[i];
					if (rulesView != null ) {
						int noRulesGroups = rulesView.getGroup().size();
						for (int j = 0; j < noRulesGroups; j++) {
							Group rulesGroup = (Group)rulesView.getGroup().toArray()[j];
							int noRulesSubGroups = rulesGroup.getSubGroup().size();
							for (int k = 0; k < noRulesSubGroups; k++) {
								SubGroup rulesSubGroup = (SubGroup)rulesGroup.getSubGroup().toArray()[k];
								// The order of the collected ids does not matter, because they are
								// only tested with contains.
								for (int l = rulesSubGroup.getProperty().size() -1; l >= 0; l--) {
									Property rulesProperty = (Property)rulesSubGroup.getProperty().toArray()[l];
									// A null C flag counts as false, so only properties explicitly
									// flagged are kept.
									if (rulesProperty.getC() != null && rulesProperty.getC()) {
										rulesIds.add(rulesProperty.getId());
									}
								}
							}
						}
					}
				}

				/* 
				 * Remove the non-configurable properties from the object data collection
				 */
				// Always keep property 32527 as well.
				rulesIds.add(32527);
				Collection<Property> configProperties = viewDataBO.getObject().getProperty();
				// Removing an element shifts the later ones down, so i is stepped back to test the
				// same index again. The array is re-taken from the collection on every pass for
				// the same reason.
				for (int i = 0; i < configProperties.size(); i++) {
					Property prop = (Property)configProperties.toArray()[i];
					if (!rulesIds.contains(prop.getId())) {
						configProperties.remove(prop);
						i--;
					}
				}

				//-------------------------------------------------
				// Create the object using the ItemCreationWS
				//-------------------------------------------------
				CreateItemResult createItemResult = ItemCreationWS.createItem(targetObjectReference, viewDataBO.getObject(), Boolean.FALSE);
				if (createItemResult == null) {
					// add an message because we could not create the object
					messages.add(file.getName() + " -\t" + LangStringResources.getString("Wizard.CreateObjectFailed")); // add a message
					// Log an error
					logger.error("no create item result returned for file " + file.getName());
					continue;
				}

				// Only status 0 is treated as success. Any other value reports the file as failed.
				if (createItemResult.getStatusCode().intValue() != 0) {
					// add an message because we could not create the object
					messages.add(file.getName() + " -\t" + LangStringResources.getString("Wizard.CreateObjectFailed")); // add a message
					// Log an error
					logger.error(createItemResult.getErrorString() + " for " + file.getName());
					continue;
				}
				else {
					// The object counts as renamed only when its last '.' segment changed. A
					// prefix change alone still reports success.
					if (!targetObjectReference.substring(targetObjectReference.lastIndexOf('.')).
							equals(objectReference.substring(objectReference.lastIndexOf('.')))) {
						// add an message because the object was renamed
						messages.add(file.getName() + " -\t" + LangStringResources.getString("SumDef.renamedObject"));
					} else {
						// add an message because we were successful
						messages.add(file.getName() + " -\t" + LangStringResources.getString("SumDef.ImportSuccess"));
					}
				}

			} catch (IOException ioE) {
				// Add a message to the messages vector
				messages.add(file.getName() + " - " + FILE_CREATE_FAIL);
				logger.error(ioE.getMessage(), ioE);
			} catch (Exception e) {
				// Add a message to the messages vector
				messages.add(file.getName() + " - " + FILE_CREATE_FAIL);
				logger.error(e.getMessage(), e);
			} finally {
				// Each stream is closed separately, so a failure closing one is logged and does
				// not stop the others from closing.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						logger.error(e.getMessage(), e);
					}
				}
				if (inputFileStream != null) {
					try {
						inputFileStream.close();
					} catch (IOException e) {
						logger.error(e.getMessage(), e);
					}
				}
				if (break1 != null) {
					try {
						break1.close();
					} catch (IOException e) {
						logger.error(e.getMessage(), e);
					}
				}
			}

			// Reload all of the children of the panel so that the newly created objects will show up in the tree.
			WizardUtil.reloadChildNodes((NavFrame)getTarget(), dnnm.getReference());
		}

		// If in Config Tool, set the appropriate icon on the NavTabTreeView node.
		if (MetasysProperties.serviceModeIsConfig()) {
			// This uses the selection model from the last processed file.
			NavNodeStatusChangedEvent nnsce = new NavNodeStatusChangedEvent(dnnm.getReference());
			fireComponentChangedEvent(nnsce);
		}

		// Display any messages generated during file creation attempts.
		JOptionPane.getRootFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// Every path through the loop adds exactly one message per selected file. Since at least
		// one file is always selected, the list is never empty here.
		displayMessage(messages);
	}

	/**
	 * Message box info
	 * 
	 * @param messages
	 */
	protected void displayMessage(Vector<String> messages) {
		String message = "";
		// Display the messages
		for (String msg : messages) {
			message += msg + '\n';
		}

		// Clip off the trailing newline.
		message = message.substring(0, message.lastIndexOf('\n'));

		// Call the message box.
		WizardUtil.displayMessageBox(
				MetasysProperties.metasysFrameRootPane,
				LangStringResources.getString("Wizard.JOptionNotice"),
				LangStringResources.getString("SumDef.ImportErrors"),
				message,
				null
				);
	}

	/**
	 * checks with the navtree to find a unique name for item
	 * if a name is specified and one does not exist, it is returned.
	 * Otherwise a name in following pattern is used "oldname-1"
	 * @param DefaultNavNodeModel
	 * @param String oldFQR
	 * @return String newFQR
	 */
	protected String  getUniqueFqr(DefaultNavNodeModel dnnm, String oldFQR) {
		String candidateFqr = oldFQR;
		String extension = candidateFqr.substring(candidateFqr.lastIndexOf('.'));
		// Increment unique names with this value.
		int counter = 1;
		// Continue if an item with this name already exists.
		while (refExists(candidateFqr, dnnm)) {
			// Create a candidate name.
			String name = extension + "-" + counter;
			// Only the segment from the last '.' is limited to 33 characters, and the counter
			// suffix is kept. Example: a 33-character segment with counter 1 gives 35 characters,
			// so 2 is the excess. The first 31 characters are kept and "-1" is appended, giving
			// 33.
			if (name.length() > MAX_OBJECT_REFERENCE_LENGTH) {
				// Subtract the extra length if the object reference is too large.
				int length = name.length() - MAX_OBJECT_REFERENCE_LENGTH;
				// Recreate the extension.
				name = extension.substring(0, extension.length() - length)
					+ "-" + counter;
			}
			candidateFqr = dnnm.getReference() + name;
			// Try the next numeric extension.
			counter++;
		}
		return candidateFqr;
	}

	/**
	 * Expands the given node in the selected tree view when it belongs to the Hardware view.
	 * @param DefaultNavNodeModel
	 */
	protected void expandSumDefFolder(DefaultNavNodeModel dnnm) {
		if (dnnm.getViewType().equals("Hardware")) {
			// A failure to expand the tree is only logged, and the import goes on.
			try {
			com.rennovio.framework.ui.component.View rightView = MetasysComponentDirector.getNavFrame().getSelectedView();
			NavTreeView.class.cast(rightView).expandPath(new TreePath(dnnm));
			}
			catch(Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Checks if the given name is already in use in the parent object's node.
	 * 
	 * @param String
	 * @param DefaultNavNodeModel
	 * @return boolean
	 */
	protected boolean refExists(String name, DefaultNavNodeModel dnnm) {
		Enumeration children = dnnm.children();
		while (children.hasMoreElements()) {
			DefaultNavNodeModel dnnm2 = (DefaultNavNodeModel) children.nextElement();
			// Only direct children are checked, using exact, case-sensitive string equality.
			if (dnnm2.getReference().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Browses for the files to import.
	 * @return File[] the selected files, or null if none were selected.
	 */
	protected File[] browseForFiles() {
		// Start in the user's home directory if the user is different
		// than the one remembered from the last export.
		if (ExportSummaryDefCmd.currentUserName == null ||
				!ExportSummaryDefCmd.currentUserName.equals(FrameworkProperties.getUserName())) {
			ExportSummaryDefCmd.currentUserName = FrameworkProperties.getUserName();
			ExportSummaryDefCmd.currentDirectory = new File(System.getProperty("user.home"));
		}
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setMultiSelectionEnabled(true);

		// Add file chooser filter for summary definition files
		FileChooserFilter sumDefFilter = new FileChooserFilter(
				FILE_EXTENSION, FILE_TYPE_DESC);
		fileChooser.addChoosableFileFilter(sumDefFilter);

		// Set up previously used filter.
		fileChooser.setFileFilter(sumDefFilter);

		// If the directory chooser has just been opened, default to starting
		// at the previously selected directory.
		if (ExportSummaryDefCmd.currentDirectory != null) {
			fileChooser.setCurrentDirectory(ExportSummaryDefCmd.currentDirectory);
		}

		// pop-up the directory chooser to allow the user to select the
		// file.
		int bValue = fileChooser.showDialog(MetasysProperties.metasysFrameRootPane, LangStringResources.getString("SumDef.openFile"));
		if (bValue != JFileChooser.APPROVE_OPTION) {
			// The user canceled out of the dialog.
			return null;
		}

		// A null single selection is treated as a cancel even after approval.
		File selectedFile = fileChooser.getSelectedFile();
		if (selectedFile == null) {
			// The users canceled out of the dialog.
			return null;
		}

		// Save off the selected directory and file
		ExportSummaryDefCmd.currentDirectory = fileChooser.getCurrentDirectory();
		File[] selectedFiles = fileChooser.getSelectedFiles();
		if (selectedFiles == null || selectedFiles.length <= 0) {
			// We couldn't get any files.
			return null;
		}
		return selectedFiles;
	}

	/**
	 * Replaces a string within a string buffer
	 * 
	 * @param String
	 * @param String
	 * @param String
	 * @return StringBuffer
	 */
	protected StringBuffer replace(String source, String pattern, String replace) {
		// Replace any special characters with appropriate escape characters.
		final String FQR = Pattern.quote(pattern);
		final String newName = Matcher.quoteReplacement(replace);
		final Pattern oldPattern = Pattern.compile(FQR);
		final Matcher matcher = oldPattern.matcher(source);
		final StringBuffer buffer = new StringBuffer();
		// Every occurrence is replaced, not just the first.
		for (boolean result = matcher.find(); result; result = matcher.find()) {
			matcher.appendReplacement(buffer, newName);
		}
		matcher.appendTail(buffer);
		return buffer;
	}


	/**
	 * retrieves the fully-qualified reference from the view data object.
	 * 
	 * @param Document
	 * @return String
	 */
	protected String getFQRfromXML(Document doc) {
		String objectReference = null;
		if (doc != null) {
			// Get node using VIEW_TAG
			NodeList viewsNodeList = doc.getElementsByTagName(VIEW_TAG);
			if (viewsNodeList != null && viewsNodeList.getLength() >= 1) {
				// Assuming only the view collection has only a single view
				Element viewsElement = (Element) viewsNodeList.item(0);

				// Get node using OBJECT_TAG
				NodeList objectsNodeList = viewsElement
						.getElementsByTagName(OBJECT_TAG);
				if (objectsNodeList != null
						&& objectsNodeList.getLength() >= 1) {
					Node objectsNode = objectsNodeList.item(0);
					if (objectsNode != null) {
						Element objectElement = (Element) objectsNode;
						// Get the reference attribute
						objectReference = objectElement.getAttribute(FQR_ATTR);
					}
				}
			}
		}
		return objectReference;
	}

	/**
	 * Validates the given document.
	 * 
	 * @param doc the parsed file
	 * @param fileName the name of the file
	 * @return an empty string if valid, otherwise the reason it is not
	 */
	protected abstract String validateXML(Document doc, String fileName);

	/**
	 * This method runs a GetConfigViewDirectable to get the rules for the given class.
	 * @return ViewData object
	 */
	protected ViewData getConfigViews() {
		GetConfigViewDirectable directable = MetasysComponentFactory.instance().createGetConfigViewDirectable("", this.classId, "1.0");
		directable.execute();
		String message = directable.getErrorString();
		// Only an empty error string counts as success. A null or non-empty string yields null,
		// which the caller reports as a failed class-info lookup.
		if (message == null) {
			return null;
		}
		if (!message.equals("")) {
			return null;
		}
		return directable.getReturnValue();
	}


}
