/*
 * A wizard page that lets the user identify the device holding debug files, either by picking a
 * supervisory device in a navigation tree or by typing a hostname or IP address, shown as two
 * cards switched by radio buttons. The tree option exists only when an archive name is configured;
 * otherwise only manual entry is offered. Radio clicks, text edits and tree callbacks all funnel
 * into updateValidation, which tells the owner only when validity flips. When asked for the
 * result, getIPAddressOrHostname either returns the typed text or reads two properties of the
 * selected tree item from the server and builds the address from them.
 */
package com.rennovio.metasys.ui.wizard.deviceDebugFilesWizard;

import com.rennovio.domain.core.IntegerPointer;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.readpropertiesmultiple.Item;
import com.rennovio.domain.readpropertiesmultiple.ReadProperties;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesInputs;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesProp;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertyMultipleResult;
import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.wizard.ChildListener;
import com.rennovio.metasys.ui.wizard.ClassIDFilteredTreePanel;
import com.rennovio.metasys.ui.wizard.HeaderPanel;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.util.NodeUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Wizard Page used to collect the hostname or IP address of the device 
 * that has the debug files. 
 */
public class DeviceInfoPage extends JPanel implements ChildListener, IDisposable, DocumentListener  {

	ChildListener owner;
	private	HeaderPanel	titlePanel	= new HeaderPanel();
	
	JPanel outerPanel = new JPanel();
	JPanel connectionTypePanel = new JPanel();
	ButtonGroup connectionOptions = new ButtonGroup();
	JRadioButton navOption = new JRadioButton(); 
	JRadioButton ipOption = new JRadioButton();
	
	JPanel connectionEntryCards = new JPanel();
	JPanel navPanel = new JPanel();
	JPanel ipPanel = new JPanel();
	
	ClassIDFilteredTreePanel tree;
	ArrayList<DefaultNavNodeModel> navSelections;
	/**
	 * Guards the one-time tree population, so switching back to the tree card does not reload it
	 * or reapply the incoming selections.
	 */
	boolean treeIsPopulated = false;
	
	JLabel hostnameOrIpAddressLabel = new JLabel(LangStringResources.getString("devicediagnostics.debugfiles.wizard.deviceinformation.ipoption.label"));
	JTextField hostnameOrIpAddressField = new JTextField();
	
	/**
	 * True when MetasysProperties reports a non-null, non-empty archive name; decides whether the
	 * tree is built and whether its radio option is enabled.
	 */
	boolean archiveIsOpen;
	/**
	 * Last validity passed upward; it starts false, so the first valid state reached in
	 * updateValidation triggers a notification to the owner.
	 */
	boolean isValid = false;
	

	public DeviceInfoPage(ChildListener owner, ArrayList<DefaultNavNodeModel> navSelections) {

		this.owner = owner;
		this.navSelections = navSelections;
		String repoName = MetasysProperties.getArchiveName();
		archiveIsOpen = (repoName != null && !repoName.equals(""));

		initUI();
	}
	
	/**
	 * Populate the UI components in this panel
	 */
	private void initUI() {
		
		setLayout(new BorderLayout());
		removeAll();
		
		//Set the theme for this panel
		titlePanel.setBackground(UIManager.getColor("JCI.background"));
		titlePanel.setForeground(UIManager.getColor("JCI.foreground"));
		titlePanel.setHeaderText(LangStringResources.getString("devicediagnostics.debugfiles.wizard.deviceinformation.header"));

		connectionOptions.add(navOption);
		connectionOptions.add(ipOption);
		navOption.setText(LangStringResources.getString("devicediagnostics.debugfiles.wizard.deviceinformation.allitemsoption"));
		ipOption.setText(LangStringResources.getString("devicediagnostics.debugfiles.wizard.deviceinformation.ipoption"));
		connectionTypePanel.add(navOption);
		connectionTypePanel.add(ipOption);
		navOption.addActionListener(new ActionListener() {

			// show the nav tree card
			public void actionPerformed(ActionEvent e) {

				((CardLayout)connectionEntryCards.getLayout()).show(connectionEntryCards, "NAV");

				// Population happens lazily on the first switch to the tree card, and only with an
				// archive open since tree is otherwise null; navSelections are applied right after
				// to preselect the incoming items.
				if(!treeIsPopulated && archiveIsOpen) { 
					// fill the tree and preselect if it hasn't been filled already
					treeIsPopulated = true;
					tree.populateTree(1);

					tree.setSelections(navSelections);
				}
				
				updateValidation();
			}
		});
		ipOption.addActionListener(new ActionListener() {

			// show the hostname or IP address entry card
			public void actionPerformed(ActionEvent e) {

				((CardLayout)connectionEntryCards.getLayout()).show(connectionEntryCards, "IP");

				updateValidation();
			}
		});

		// Without an archive no tree is built, so the tree option is disabled.
		if (archiveIsOpen == false) {
			navOption.setEnabled(false);
		}
		
		outerPanel.setLayout(new BorderLayout());
		outerPanel.add(connectionTypePanel, BorderLayout.NORTH);
		
		navPanel.setLayout(new BorderLayout());
		connectionEntryCards.setLayout(new CardLayout());
		connectionEntryCards.add(navPanel, "NAV");
		
		JPanel ipCard = new JPanel(new BorderLayout());
		connectionEntryCards.add(ipCard, "IP");
		
		outerPanel.add(connectionEntryCards, BorderLayout.CENTER);
		
		// tree is constructed only here and stays null without an archive; the methods that use it
		// do so only while the tree option is selected.
		if (archiveIsOpen) {
			
			tree = new ClassIDFilteredTreePanel(this);
			tree.setRecursiveDepth("2");
			tree.setShowExtensions(false);
			tree.setUseNodeFilter(false);
			tree.setTreeForLocalApplDownload(false);
			navPanel.add(tree, BorderLayout.CENTER);
			
			// The class IDs passed to the tree are those NodeUtil reports as supervisory device
			// types.
			ArrayList classIDs = new ArrayList<>();
			classIDs.addAll(NodeUtil.getSupervisoryDeviceTypes());
			tree.setChildClasses(classIDs);
		}

		GroupLayout layout = new GroupLayout(ipPanel);
		ipPanel.setLayout(layout);
		ipCard.add(ipPanel, BorderLayout.NORTH);

		// Keeps the field's preferred height but fixes its preferred width at 225 pixels, so the
		// empty field still has a usable width.
		hostnameOrIpAddressField.setPreferredSize(new Dimension(225, hostnameOrIpAddressField.getPreferredSize().height));
		// Every insert, remove or attribute change in the text re-runs validation through the
		// DocumentListener methods at the end of the class.
		hostnameOrIpAddressField.getDocument().addDocumentListener(this);

		layout.setAutoCreateContainerGaps(true);
		layout.setHorizontalGroup(layout.createParallelGroup()
			.addComponent(hostnameOrIpAddressLabel)
			.addComponent(hostnameOrIpAddressField));
		layout.setVerticalGroup(layout.createSequentialGroup()
			.addComponent(hostnameOrIpAddressLabel)
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(hostnameOrIpAddressField));

		add(titlePanel, BorderLayout.NORTH);
		add(outerPanel, BorderLayout.CENTER);
	}
	
	public void initialize() {

		// doClick fires the radio button's action listener, so the matching card is shown and
		// validation runs just as if the user had clicked it.
		if (archiveIsOpen) { 

			// select the tree card
			navOption.doClick();
		} else {

			// the IP card
			ipOption.doClick();
		}
	}
	
	/**
	 * Validate the row selected and set the Next status accordingly
	 *
	 * @see com.rennovio.metasys.ui.wizard.ChildListener#updateValidation()
	 */
	@Override
	public void updateValidation() {

		// Compares against the previous result so the owner hears only about transitions; for
		// example, typing a second character into an already valid field sends nothing.
		boolean wasValid = isValid;
		isValid = validateItem();

		if (wasValid != isValid) {
			owner.updateValidation();
		}
	}
	
	/**
	 * retrieves the user-entered IP address or the IP address or hostname
	 * returned from the server for the node selected 
	 */
	public String getIPAddressOrHostname() {
		// The tree path makes a server round trip on each call; a failed read shows an error box
		// and yields an empty string, while an unusable result yields null from the helper.
		if (navOption.isSelected()) {

			// get the node and read the property from it
			DefaultNavNodeModel selectedDeviceNode = tree.getSelectionItem();

			ReadProperties rp = new ReadProperties();

			// ReadPropertiesProp for the boolean identifying if its an IPAddress or Hostname
			ReadPropertiesProp boolReadPropertiesProp = new ReadPropertiesProp();
			// Property id 1138 is decoded below as a boolean flag choosing the hostname over the
			// address.
			boolReadPropertiesProp.setId(1138);

			// ReadPropertiesProp for the IPAddress
			ReadPropertiesProp stringReadPropertiesProp = new ReadPropertiesProp();
			// Property id 1135 is decoded below as an array of unsigned bytes forming the address.
			stringReadPropertiesProp.setId(1135);

			// set using the ids of the ReadPropertiesProps that should be queried
			ReadPropertiesInputs ins = new ReadPropertiesInputs();
			ins.setName(selectedDeviceNode.getReference());
			ins.setReadProps(Arrays.asList(
				new ReadPropertiesProp[] { boolReadPropertiesProp, stringReadPropertiesProp }));
			rp.setObjects(Arrays.asList(new ReadPropertiesInputs[] { ins }));

			try {

				ReadPropertyMultipleResult result = ItemMonitoringAndCommandingWS.readPropertyMultiple(selectedDeviceNode.getReference(), rp);

				return ProcessReadPropertyResult(selectedDeviceNode.getReference(), result);
			} catch (CommandExecutionException e) {

				WizardUtil.displayErrorBox(this,
					"Unable to retrieve the hostname or IP address from the selected item.");
				return "";
			}
		} else {
			return hostnameOrIpAddressField.getText();
		}
	}
	
	/**
	 * Process the results of the IPAddress or HostName
	 * @param reference the reference of the item that was read
	 * @param results the result of the read
	 * @return the hostname or IP address, or null if it could not be determined
	 */
	private String ProcessReadPropertyResult(String reference, ReadPropertyMultipleResult results) {

		try {
			Collection<Item> resultList = results.getItems().getItems();

			Boolean useHostNameInstead = null;
			ArrayList<Integer> addressPortions = null;
			String hostnameOrIpAddress = null;
			
			// The hostname embedded in the item's reference is the answer whenever the flag is
			// missing or true; if parsing fails it stays null.
			try {
				FullyQualifiedReference fqr = FullyQualifiedReference.parse(reference);
				hostnameOrIpAddress = fqr.getDeviceHostname();
			}
			catch(Exception e) {
				// we couldn't get the hostname and can't use a default
			}

			if (resultList != null) {

				for (Item i : resultList) {
					com.rennovio.domain.getview.Object obj = i.getObject();

					if (obj != null) {
						for (Property p : obj.getProperty()) {
							if (p.getId().intValue() == 1138) {
								useHostNameInstead = p.getData().getBooleanVal().getValue();
							} else if (p.getId().intValue() == 1135) {
								// Only an array of exactly four bytes is kept; any other length
								// leaves addressPortions null, and the method then returns null
								// when an address is needed.
								if (!p.getData().getArray().isNil()) {
									IntegerPointer[] ips = p.getData().getArray().getUnsignedByte();
									if (ips.length == 4) {
										addressPortions = new ArrayList<>();
										addressPortions.add(ips[0].getValue());
										addressPortions.add(ips[1].getValue());
										addressPortions.add(ips[2].getValue());
										addressPortions.add(ips[3].getValue());
									}
								}
							}
						}
					}
				}
			}

			// A missing flag is treated like true, so the reference hostname wins unless the
			// server explicitly reports false.
			if (useHostNameInstead == null || useHostNameInstead == true) {
				return hostnameOrIpAddress;
			}

			if (addressPortions == null) {
				return null;
			}

			// Joins the four byte values with dots; for example, 192, 168, 1 and 20 become
			// 192.168.1.20.
			StringBuilder ipAddress = new StringBuilder();
			ipAddress.append(addressPortions.get(0).toString());
			ipAddress.append(".");
			ipAddress.append(addressPortions.get(1).toString());
			ipAddress.append(".");
			ipAddress.append(addressPortions.get(2).toString());
			ipAddress.append(".");
			ipAddress.append(addressPortions.get(3).toString());

			return ipAddress.toString();
		} catch (Exception e) {
			return null;
		}

	}
	

	/**
	 * Validate the selection
	 *
	 * @see com.rennovio.metasys.ui.wizard.ChildListener#validateItem()
	 */
	@Override
	public boolean validateItem() {
			
		if (navOption.isSelected()) {
			// With the tree card showing, both the tree's own check and a non-null selection list
			// are required.
			return tree.validateTreeSelection() && (tree.getAllSelectionItems() != null);
		}
		// Otherwise any non-blank text counts as valid; the entry is not checked for hostname or
		// address format.
		if(hostnameOrIpAddressField.getText().trim().length() > 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public void cleanUp() {
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		updateValidation();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		updateValidation();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		updateValidation();
	}

}
