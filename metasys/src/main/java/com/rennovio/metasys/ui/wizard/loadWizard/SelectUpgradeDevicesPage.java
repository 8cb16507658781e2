/*
 * Builds the load-wizard page where the user picks devices for an upgrade or patch load, shows
 * each one in a table with its current and target version, and returns the chosen devices to the
 * wizard. The add button opens a selection dialog filtered by the selection classes and passes the
 * result to populateTree, which appends new rows and then calls updateUpgradeVersion to rebuild
 * the version combo and write its choice into every row. The remove button deletes rows and
 * refreshes the combo in the same way. setSelectionClasses must be called before rows are added,
 * because populateTree and the dialog both read selectionClasses. validateItem and
 * getSelectedItems both read the update column to decide which rows count as selected.
 */
package com.rennovio.metasys.ui.wizard.loadWizard;

import com.rennovio.domain.getview.Property;
import com.rennovio.domain.readpropertiesmultiple.Item;
import com.rennovio.domain.readpropertiesmultiple.ReadProperties;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesInputs;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesProp;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertyMultipleResult;
import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.domain.reference.FullyQualifiedReferenceFormatException;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.image.IconResources;
import com.rennovio.framework.ui.component.BaseComponentFactorySingleton;
import com.rennovio.framework.ui.component.ObjectRefSelectionPane;
import com.rennovio.framework.ui.component.table.TableUtilities;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.actionq.ActionQOperation;
import com.rennovio.metasys.ui.component.extensionviewer.IconRenderer;
import com.rennovio.metasys.ui.wizard.AbstractSelectDevicesPage;
import com.rennovio.metasys.ui.wizard.ChildListener;
import com.rennovio.metasys.ui.wizard.HeaderPanel;
import com.rennovio.metasys.ui.wizard.JCITextArea;
import com.rennovio.metasys.util.DeviceProductVersionUtil;
import com.rennovio.metasys.util.NodeUtil;
import com.rennovio.metasys.version.VersionNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/**
 * Creates the select devices page for the Load Wizard. 
 * 
 */
public class SelectUpgradeDevicesPage extends AbstractSelectDevicesPage{
	private static final Logger logger = Logger.getLogger(SelectUpgradeDevicesPage.class);

	
	/** Load operation type */
	private final long loadType;
	
	/** Header pane */
	private HeaderPanel headerPanel;
	/** Main pane holding selection lists and buttons */
	private JPanel mainPanel;	
	/** Panel is used to hold add/remove buttons */
	private JPanel buttonPanel;
	/** Panel is used to hold the instruction text */
	private JPanel instructionPanel;
	/** Text area is used for instructions */
	private JCITextArea jTextAreaInstruction = new JCITextArea();
	/** Text area is used for error message */
	private JCITextArea jTextAreaError = new JCITextArea();
	/** Error text when selected devices list is empty */
	private String errorTextEmptyDest;
	/** Add button opens a selection dialog and adds the chosen devices to the table */
	private JButton addButton;
	/** Remove button removes the selected rows from the table */
	private JButton removeButton;
	/** Scroll pane that holds the selected devices table. */
	private JScrollPane selectionPane;
	/**
	 * View of the table model. The last model column is removed from this view, so view column
	 * indexes 0 to 4 still match model indexes.
	 */
	private JTable selectedDevicesTable;
	/**
	 * Holds one row per device, in this order: icon, name, model, current version, update version
	 * and the nav node.
	 */
	private SelectDevicesTableModel selectedDevicesTableModel = new SelectDevicesTableModel();
	/**
	 * Header labels, built in createSelectionPane. The fifth label depends on loadType.
	 */
	private Vector<String> columnIdentifiers;
	/**
	 * Class ids a device must have to be listed. It filters the add dialog and is checked again in
	 * populateTree. It is null until setSelectionClasses is called.
	 */
	private ArrayList<Integer> selectionClasses;
	
	/**
	 * Shared by all instances and loaded once, when the class is loaded.
	 */
	private static Icon addIcon = IconResources.getIcon("datafilter.add");
	private static Icon removeIcon = IconResources.getIcon("datafilter.remove");
	
	/**
	 * Model index of the hidden last column, which holds each row's nav node for getSelectedItems.
	 */
	private static final int NAV_NODE_COLUMN = 5;
	/**
	 * Model index of the target version column. It is also the view index, because only the column
	 * after it is hidden and column reordering is disabled.
	 */
	private static final int UPDATE_COLUMN = 4;
	
	/** Compound border for the main panel */
	private Border border1 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
			BorderFactory.createEmptyBorder(4,4,4,4));

	/**
	 * Offers target versions. Choosing one writes it into the update column of every row.
	 */
	private JComboBox<String> upgradeComboBox;
	/**
	 * Holds the label and the combo. updateUpgradeVersion hides it for patch-code loads.
	 */
	JPanel upgradeVersionPanel;
	
	/** Select devices selection page constructor. */
	public SelectUpgradeDevicesPage(ChildListener loadWizard, long loadType) {
		super(loadWizard);
		this.loadType = loadType;
		// Layout errors are logged and not rethrown, so the page can be built only in part.
		try {
			jbInit();
		} catch (Exception exception) {
			logger.error("Error setting up device selection page.", exception);
		}
	}

	/** Method to set the layout for all the elements on the select devices page.*/
	private void jbInit() throws Exception {
		setLayout(new BorderLayout());
		headerPanel = new HeaderPanel();
		add(headerPanel, BorderLayout.NORTH);
		createMainPanel();
		add(mainPanel, BorderLayout.CENTER);
		// The table is created inside createMainPanel, so this sizing call must come after it.
		TableUtilities.sizeToFitTableColumn(selectedDevicesTable);
	}

	/** Method to set the layout for main panel */
	private void createMainPanel() {
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());		
		mainPanel.setBorder(border1);
		// Each create method fills its field, so it must run before that field is added to a
		// panel.
		createInstructionPanel();
		mainPanel.add(instructionPanel, BorderLayout.NORTH);			
		JPanel selectionPanel = new JPanel(new BorderLayout());
		createButtonPanel();
		selectionPanel.add(buttonPanel, BorderLayout.NORTH);
		createSelectionPane();
		selectionPanel.add(selectionPane, BorderLayout.CENTER);
		mainPanel.add(selectionPanel, BorderLayout.CENTER);
		
	}	

	/**
	 * Method is used to create the instruction label
	 */
	private void createInstructionPanel() {
		instructionPanel = new JPanel(new BorderLayout());
		instructionPanel.setAutoscrolls(false);	
		TitledBorder titledBorder3 = new TitledBorder(LangStringResources.getString("loadwizard.upgradeinstructions"));
		instructionPanel.setBorder(titledBorder3);				
		JPanel labelPanel = new JPanel(new BorderLayout());
		jTextAreaInstruction.setVisible(true);
		jTextAreaInstruction.setBackground(instructionPanel.getBackground());
		jTextAreaInstruction.setEditable(false);
		jTextAreaInstruction.setWrapStyleWord(true);
		jTextAreaInstruction.setLineWrap(true);
		// The error area shares the panel background so that it reads like a label. It stays
		// hidden until validateItem finds nothing selected.
		jTextAreaError.setBackground(instructionPanel.getBackground());
		jTextAreaError.setForeground(Color.red);
		jTextAreaError.setEditable(false);
		jTextAreaError.setWrapStyleWord(true);
		jTextAreaError.setLineWrap(true);
		jTextAreaError.setVisible(false);
		labelPanel.add(jTextAreaError, BorderLayout.SOUTH);
		labelPanel.add(jTextAreaInstruction, BorderLayout.NORTH);
		instructionPanel.add(labelPanel); 
	}
	
	/**
	 * Method is used to build the add and remove buttons.
	 */
	private void createButtonPanel() {
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
		
		addButton = BaseComponentFactorySingleton.instance().createJciButton();
		addButton.setMaximumSize(new Dimension(25, 25));
		addButton.setMargin(new Insets(0, 0, 0, 0));
		addButton.setIcon(addIcon);	
		addButton.setToolTipText(LangStringResources.getString("loadwizard.add.tooltip"));
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				ObjectRefSelectionPane objectRefSelectionPane = MetasysComponentFactory.instance().createObjectRefSelectionPane();
				objectRefSelectionPane.showClearButtonOnDialog(false);
				// The dialog lists only nodes of the selection classes, so selectionClasses must
				// already be set.
				NavNode[] selectedNodes = objectRefSelectionPane.showMultipleObjectSelectionDialogWithShowFilter(selectionClasses, false);			
				// Guards against a null result, an empty result, or a first entry that is null
				// before anything is added.
				if (selectedNodes != null && selectedNodes.length > 0 && selectedNodes[0] != null) {
					ArrayList<NavNode> navNodes = new ArrayList<NavNode>();
					for (NavNode node : selectedNodes) {
						navNodes.add(node);
					}
					// populateTree skips nodes already in the table and nodes of other classes,
					// and it already refreshes the combo, so the next call repeats that work on
					// the same rows.
					populateTree(navNodes, UPDATE_COLUMN);		
					updateUpgradeVersion();
					updateValidation();
				}				
			}
		});
		
		removeButton = BaseComponentFactorySingleton.instance().createJciButton();
		removeButton.setMaximumSize(new Dimension(25, 25));
		removeButton.setMargin(new Insets(0, 0, 0, 0));
		removeButton.setIcon(removeIcon);
		removeButton.setToolTipText(LangStringResources.getString("loadwizard.remove.tooltip"));
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				// These indexes are view indexes. They equal model indexes because the table has
				// no row sorter.
				int[] rowIds = selectedDevicesTable.getSelectedRows();
				// Removes from the last selected index to the first, because getSelectedRows
				// returns indexes in ascending order. For example, with rows 1 and 3 selected, row
				// 3 goes first. Removing row 1 first would shift the old row 3 down to index 2 and
				// delete the wrong row.
				for (int i = rowIds.length; i > 0; i--) {
					selectedDevicesTableModel.removeRow(rowIds[i-1]);
				}
				updateUpgradeVersion();
				updateValidation();
			}
		});
		
		upgradeComboBox = new JComboBox<String>();
		upgradeComboBox.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// setUpgradeVersion already fills every row, so each pass writes the same value.
				// When the table is empty, nothing is written.
				for (int i = 0; i < selectedDevicesTableModel.getRowCount(); i++) {
					setUpgradeVersion((String)upgradeComboBox.getSelectedItem());
				}	
			}
		});
				
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		upgradeVersionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
		String labelStr = LangStringResources.getString("loadWizard.SetAllToSpecificRelease");
		
		upgradeVersionPanel.add(new JLabel(labelStr));
		upgradeVersionPanel.add(upgradeComboBox);
		
		JPanel comboLayout = new JPanel(new BorderLayout());
		// Placing it EAST pushes the release combo to the right edge, past the add and remove
		// buttons.
		comboLayout.add(upgradeVersionPanel, BorderLayout.EAST);
		buttonPanel.add(comboLayout);
	}	
	
	/** 
	 * Method is used to create the selected devices table
	 * and its scroll pane.
	 */
	private void createSelectionPane() {
		
		columnIdentifiers = new Vector<String>();
		// The blank header sits over the device icon column.
		columnIdentifiers.add("");
		columnIdentifiers.add(LangStringResources.getString("loadWizard.DeviceName"));
		columnIdentifiers.add(LangStringResources.getString("loadWizard.Model"));
		columnIdentifiers.add(LangStringResources.getString("loadWizard.CurrentVersion"));
		// Patch-code loads label the fifth column as a patch version. Supervisory-device upgrades
		// label it as an upgrade version.
		if(ActionQOperation.Only(loadType, ActionQOperation.Upgrade, ActionQOperation.Code)) {
			columnIdentifiers.add(LangStringResources.getString("loadWizard.PatchVersion"));
		} else if(ActionQOperation.Only(loadType, ActionQOperation.Upgrade, ActionQOperation.SupervisoryDevices)){
			columnIdentifiers.add(LangStringResources.getString("loadWizard.UpgradeVersion"));
		}
		// The blank header belongs to the nav node column, which is hidden below.
		columnIdentifiers.add("");

		selectedDevicesTableModel.setColumnIdentifiers(columnIdentifiers);
		selectedDevicesTable = new JTable();
		// With no sorter, view row indexes match model rows. The remove handler and getValueAt(0,
		// ...) rely on this.
		selectedDevicesTable.setRowSorter(null);
		selectedDevicesTable.setAutoCreateRowSorter(false);
		selectedDevicesTable.setModel(selectedDevicesTableModel);

		//Hide the last column, as the last column contains navNode
		final TableColumnModel columnModel = selectedDevicesTable.getColumnModel();
		// Removing the column from the column model only hides it from view. The model keeps the
		// node, and getSelectedItems reads it back.
		columnModel.removeColumn(columnModel.getColumn(NAV_NODE_COLUMN));
		selectedDevicesTable.setOpaque(true);
		selectedDevicesTable.setFillsViewportHeight(true);
		// Commits a cell edit when the table loses focus, so a typed version is not lost.
		selectedDevicesTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		// Draws cells as icons in columns whose class the model reports as Icon.
		selectedDevicesTable.setDefaultRenderer(Icon.class, new IconRenderer());
		// Column reordering is disabled so that UPDATE_COLUMN stays valid as a view index in
		// setValueAt and getValueAt.
		selectedDevicesTable.getTableHeader().setReorderingAllowed(false);	
		selectionPane = new JScrollPane(selectedDevicesTable);		
		selectionPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		selectionPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	}
	
	/**
	 * Method returns the selected items
	 * @return Vector<NavNode> list of selected devices
	 */
	public Vector<NavNode> getSelectedItems() {
		Vector<NavNode> vector = new Vector<NavNode>();
		
		// These are the localized markers populateTree writes for patch rows when no patch version
		// applies.
		String patchNone = LangStringResources.getString("patchversion.none");
		String patchUpload = LangStringResources.getString("patchversion.upload");
		String patchDownload = LangStringResources.getString("patchversion.download");
		
		for(int i = 0; i < selectedDevicesTable.getRowCount(); i++) {
			//Devices whose Update column holds "None", "Upload" or "Download" are not returned
			String patch = (String) ((Vector<?>) selectedDevicesTableModel.getDataVector().get(i)).get(UPDATE_COLUMN);
			// A row is returned only if its update cell matches none of the three markers,
			// ignoring case. A null cell never matches, so that row is returned. For example, a
			// row reading "Upload" is left out, while one holding a version number is included.
			if(!patchNone.equalsIgnoreCase(patch) && !patchUpload.equalsIgnoreCase(patch) && !patchDownload.equalsIgnoreCase(patch)) {
				// The hidden column must hold a DefaultNavNodeModel, or this cast throws.
				vector.add((DefaultNavNodeModel)((Vector<?>) selectedDevicesTableModel.getDataVector().get(i)).get(NAV_NODE_COLUMN));
			}
		}
		
		return vector;
	}
	
	/**
	 * Method is used to add a row to the selected devices table
	 * for each node whose class is one of the selection classes and that has no row yet.
	 */
	public void populateTree(ArrayList<NavNode> navNodes, int index) {
		Icon deviceIcon;		
		for(NavNode navNode : navNodes) {	
			// selectionClasses must be non-null here. A node that is already listed is skipped, so
			// adding the same device twice does not duplicate its row.
			if (selectionClasses.contains(navNode.getClassId()) && !selectedDevicesTableModel.contains(navNode)) {
				deviceIcon = IconResources.getIcon(navNode.getClassId(), false, navNode.isSiteDevice());
				String objName = navNode.getName();
				// The model column shows the dictionary enum text for the node's class id.
				String className = DictionaryUtil.getEnumItem(508, navNode.getClassId());
				String currentVersion = "";
				String updateVersion = "";
				
				if (ActionQOperation.Only(loadType, ActionQOperation.Upgrade, ActionQOperation.Code)) {
					
					//Read the current version of this device from the device
					FullyQualifiedReference devReference = null;
					try {
						// If the reference cannot be parsed or the read fails, the error is logged
						// and currentVersion stays empty.
						devReference = FullyQualifiedReference.parse(navNode.getReference());
						currentVersion = readCurrentPatchVersion(devReference);
					} catch (CommandExecutionException e) {
						logger.error("Error reading current version", e);
					} catch (FullyQualifiedReferenceFormatException e) {
						logger.info("Could not parse reference: " + navNode.getReference());
					}
					
					//Determine the latest patch version of this device
					String productVersion = DeviceProductVersionUtil.getCurrentProductVersion(navNode.getClassId(), navNode.getClassVersion());
					//current version stays empty when it could not be read
					if(currentVersion.isEmpty()) {
						updateVersion = LangStringResources.getString("patchversion.upload");
					}else if (currentVersion.startsWith(productVersion)){
						updateVersion = DeviceProductVersionUtil.getLatestPatchVersion(productVersion);
					} else {
						updateVersion = LangStringResources.getString("patchversion.download");
					}
					
				} else {
					// For upgrades, the current version comes from the node's class version and
					// the target starts as the latest version for its class. updateUpgradeVersion
					// later overwrites the target with the combo's choice.
					currentVersion = DeviceProductVersionUtil.getCurrentProductVersion(navNode.getClassId(), navNode.getClassVersion());
					updateVersion = DeviceProductVersionUtil.getLatestProductVersion(navNode.getClassId());
				}
				
				// Values are added in column order, so each add at an index appends, and the row
				// lines up with the six column identifiers.
				Vector<Object> row = new Vector<Object>(6);
				row.add(0, deviceIcon); //shows the icon for device type
				row.add(1, objName);
				row.add(2, className);
				row.add(3, currentVersion);
				row.add(UPDATE_COLUMN, updateVersion);
				row.add(NAV_NODE_COLUMN, navNode); //stores the nav nodes of selected devices
				
				selectedDevicesTableModel.addRow(row);
			}
		}
		
		// Refreshes the combo even when no row was added.
		updateUpgradeVersion();
};

	/**
	 * Rebuilds the version combo from the first row's node and writes its selection into every
	 * row. When the table is empty it does nothing, and the combo keeps its old list. Patch-code
	 * loads only hide the combo. Otherwise, if no site director is listed, the base version is the
	 * current version of the site director for the first row's site. If one is listed, the base is
	 * the latest version for the first row's class.
	 */
	private void updateUpgradeVersion() {
		
		if(selectedDevicesTableModel.getRowCount() > 0) {
			DefaultNavNodeModel node = selectedDevicesTableModel.getNavNodeModel(0);
			if(ActionQOperation.Only(loadType, ActionQOperation.Upgrade, ActionQOperation.Code)) {
				upgradeVersionPanel.setVisible(false);
			} else {
				String productVersion;
				if(!selectedDevicesTableModel.containsSiteDirector()) {
					NavNode siteDir = NodeUtil.getSiteDirNode(DomainObjectUtilities.getSiteReference(node.getReference()));
					productVersion = DeviceProductVersionUtil.getCurrentProductVersion(siteDir.getClassId(), siteDir.getClassVersion());
				} else {
					productVersion = DeviceProductVersionUtil.getLatestProductVersion(node.getClassId());
				}
				
				setUpgradeComboBoxModelAndSelectedItem(productVersion);
				setUpgradeVersion((String)upgradeComboBox.getSelectedItem());
			}
		}
	}

	private void setUpgradeComboBoxModelAndSelectedItem(String productVersion) {
		String previousSelectedVersion = null;
		// Remembers the user's earlier choice only when it differs from the new base version.
		if (upgradeComboBox.getSelectedItem() != null && !((String)upgradeComboBox.getSelectedItem()).equals(productVersion)) {
			previousSelectedVersion = (String)upgradeComboBox.getSelectedItem();
		}
		String maxCurrentRevision = this.getHighestCurrentRevision();
		// The list is rebuilt in descending order from the highest current version among the rows
		// and the base version.
		upgradeComboBox.setModel(new DefaultComboBoxModel<String>(DeviceProductVersionUtil.getDescOrderedProductVersions52AndLater(425, maxCurrentRevision, productVersion)));
		
		if (previousSelectedVersion == null) {
			upgradeComboBox.setSelectedItem(productVersion);
		} else {
			// A non-editable Swing combo ignores an item that is not in its list. In that case the
			// new model's first entry, the highest version, stays selected.
			upgradeComboBox.setSelectedItem(previousSelectedVersion);
		}	
	}

	/**
	 * Returns the largest current product version among the rows, compared as a double. For
	 * example, rows at "9.1" and "10.0" give "10.0". An empty table gives "-1". A version string
	 * that is not numeric throws NumberFormatException.
	 */
	private String getHighestCurrentRevision() {
		String highestCurrentVersion = "-1";
		for(int i = 0; i < selectedDevicesTableModel.getRowCount(); i++) {
			DefaultNavNodeModel node = selectedDevicesTableModel.getNavNodeModel(i);
			String currentProductVersion = DeviceProductVersionUtil.getCurrentProductVersion(node.getClassId(), node.getClassVersion());
			if (Double.valueOf(Double.parseDouble(currentProductVersion)) > Double.parseDouble(highestCurrentVersion)) {
				highestCurrentVersion = currentProductVersion;
			}
		}
		return highestCurrentVersion;
	}
	
	/**
	 * Writes through the view. This works because view rows and the update column index match the
	 * model.
	 */
	private void setUpgradeVersion(String upgradeVersion) {
		for(int i = 0; i < selectedDevicesTable.getRowCount(); i++) {
			selectedDevicesTable.setValueAt(upgradeVersion, i, UPDATE_COLUMN);
		}
	}
	
	/**
	 * Converts the first row's target version to major.minor as a Double. For example, "10.1.3"
	 * gives 10.1 and a one-part "11" gives 11.0. Other text is parsed whole, so a patch marker
	 * string throws NumberFormatException. An empty table gives 0.0.
	 */
	public Double getUpgradeVersion() {
		Double version = 0.0;
		if(selectedDevicesTableModel.getRowCount() > 0) {
			String versionObject = (String)selectedDevicesTable.getValueAt(0, UPDATE_COLUMN);
			if(VersionNumber.isVaildVersionNumber(versionObject)) {
				String []  versArr = versionObject.split("\\.");
				version = Double.valueOf(versArr[0] + "." + (versArr.length >= 2 ? versArr[1] : "0")) ;
			} else {
				version = Double.valueOf((String)selectedDevicesTable.getValueAt(0, UPDATE_COLUMN));
			}
		}

		return version;
	}
	
	/**
	 * Returns null when the combo has no selection.
	 */
	public String getUpgradeVersionStr() {
		return (String)upgradeComboBox.getSelectedItem();
	}

	/** Unused method, required for implementation */	
	public void setSelectionClass(Integer selectionClass) {
		;
	}

	@Override
	public void setSelectionClasses(ArrayList<Integer> classes) {

		// Stores the caller's list itself. Later changes the caller makes to it change which
		// devices can be added.
		selectionClasses = classes;
	}

	@Override
	public void setTreeForLocalApplDownload(boolean isLocalApp) {

	}

	@Override
	public void setWizardSelDevText(String instructionText, String headerText, String errorTextDest) {
		jTextAreaInstruction.setText(instructionText);
		headerPanel.setHeaderText(headerText);
		// Kept here and shown by validateItem when nothing counts as selected.
		errorTextEmptyDest = errorTextDest;
	}

	@Override
	public boolean validateItem() {
		boolean isSelected = false;
		// Counts only rows that getSelectedItems returns. A table whose rows all hold a patch
		// marker, such as two "Upload" rows, fails validation and shows the error text.
		if (getSelectedItems().size() > 0){
			isSelected = true;
		}
		
		if (isSelected) {
			jTextAreaError.setText("");
			jTextAreaError.setVisible(false);
		} else {
			jTextAreaError.setText(errorTextEmptyDest);
			jTextAreaError.setVisible(true);
		}
		
		return isSelected;
	}
	
	/**
	 * Reads the first returned property value of the device object as its current patch version.
	 * It returns "" for a null or empty reference, which populateTree treats as unreadable and
	 * marks as upload.
	 */
	public static String readCurrentPatchVersion(FullyQualifiedReference devReference)
			throws CommandExecutionException {

		if (devReference == null || devReference.isEmpty()) {
			return "";
		}

		String devRef = devReference.getDeviceReference();

		ReadProperties readProperties = new ReadProperties();
		List<ReadPropertiesInputs> readPropList = new ArrayList<ReadPropertiesInputs>(1);
		List<ReadPropertiesProp> list = new ArrayList<ReadPropertiesProp>(1);
		ReadPropertiesInputs readPropInputs = new ReadPropertiesInputs();
		ReadPropertiesProp readProp = new ReadPropertiesProp();

		// The request asks for the single property id 44 on one object, the device reference.
		readProp.setId(44);
		readPropInputs.setName(devRef);
		list.add(readProp);
		readPropInputs.setReadProps(list);
		readPropList.add(readPropInputs);
		readProperties.setObjects(readPropList);

		// A CommandExecutionException from the remote read goes to the caller. populateTree logs
		// it.
		ReadPropertyMultipleResult rsp = ItemMonitoringAndCommandingWS.readPropertyMultiple(devRef, readProperties);

		if (rsp != null) {
			// Items with no object or no properties are skipped. The first property of the first
			// item that has one is returned.
			for (final Item itm : rsp.getItems().getItems()) {
				if (itm.getObject() == null || itm.getObject().getProperty().size() <= 0) {
					continue;
				}
				//the first property of the first item holding one is the current version
				Iterator<?> properties = itm.getObject().getProperty().iterator();
				if (properties.hasNext()) {
					return ((Property) properties.next()).getData().getString().getString();
				}
			}
		}

		// Returned when the response is null or no item carries a property.
		return LangStringResources.getString("patchversion.unknown");
	}

	/**
	 * Nothing to clean up on this page.
	 */
	public void cleanUp() {

	}	
}
