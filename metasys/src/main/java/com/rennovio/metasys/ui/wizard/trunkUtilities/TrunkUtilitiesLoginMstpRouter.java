/*
 * Collects the IP address, UDP port and network number for reaching an MS/TP router, and tells the
 * owning wizard when the entry's validity changes. The fields start with default values. Every key
 * release in any of the three fields runs updateValidation, which re-runs validateItem and calls
 * owner.updateValidation only when the result flips. validateItem also rebuilds the
 * DirectEthernetConnection that getConnectionString reads, so the connection string follows the
 * most recent valid entry.
 */
package com.rennovio.metasys.ui.wizard.trunkUtilities;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.JciIpAddress;
import com.rennovio.metasys.ui.wizard.ChildListener;
import com.rennovio.metasys.ui.wizard.HeaderPanel;
import com.rennovio.metasys.ui.wizard.JCITextArea;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * Choose MS/TP router to Authenticate to
 */
public class TrunkUtilitiesLoginMstpRouter extends JPanel implements ChildListener {
	private static final Logger logger = Logger.getLogger(TrunkUtilitiesLoginMstpRouter.class);
	/**
	 * Parent listener notified through updateValidation; it must be non-null by the time a key is
	 * released in any field, since it is called without a check.
	 */
	private ChildListener owner;
	private JPanel jPanelConnection = new JPanel();
	private HeaderPanel headerPanel = new HeaderPanel();
	private JPanel userPanel = new JPanel();
	/**
	 * Result of the last validateItem call. The prefilled router address is checked at construction,
	 * so the first change to an invalid entry is reported to the owner.
	 */
	private boolean isValid = false;
	private static final Insets TEXTINSETS = new Insets(10, 15, 10, 10);
	
	private JCITextArea jTextAreaDirectEthernetInstructions = new JCITextArea();
	/**
	 * Set only by validateItem on success and never cleared, so it holds the last valid entry even
	 * after the fields become invalid; null until an entry validates.
	 */
	private DirectEthernetConnection directEthernetConnection;
	private JLabel jLabelIpAddress = new JLabel();
	private JTextField jTextIpAddress = new JTextField(15);
	private JLabel jLabelUdpPort = new JLabel();
	private JTextField jTextUdpPort = new JTextField(5);
	private JLabel jLabelNetworkNumber = new JLabel();
	private JTextField jTextNetworkNumber = new JTextField(1);
	
	/**
	 * Return the connection string
	 * @return connectionString
	 */
	public String getConnectionString() {
		// Null here means no entry has validated yet, not that the current entry is invalid.
		if (directEthernetConnection != null) {
			return directEthernetConnection.getConnectionString();
		} else {
			return null;
		}
	}
	
	/**
	 * Constructor
	 * @param lastStep lastStep
	 * @param owner
	 */
	public TrunkUtilitiesLoginMstpRouter(int lastStep, ChildListener owner) {
		super();
		this.owner = owner;
		// A layout failure is logged rather than thrown, so construction still finishes and
		// validation runs on whatever fields were set.
		try {
			jbInit();
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		// Builds the connection from the default values, so getConnectionString is usable before
		// any typing if the defaults validate.
		isValid = validateItem();

	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		setupConnectionPanel();
		userPanel.setLayout(new BorderLayout());
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());
		JPanel panel2 = new JPanel(new GridBagLayout());
		// RELATIVE placement with weights of 1.0 and BOTH fill lets the connection panel take all
		// of panel2's space.
		GridBagConstraints c = new GridBagConstraints(
				GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1,
				1.0D, 1.0D, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
		panel2.add(jPanelConnection, c);
		panel.add(panel2, BorderLayout.CENTER);
		userPanel.add(panel, BorderLayout.CENTER);
		this.add(headerPanel, BorderLayout.NORTH);
		this.add(userPanel, BorderLayout.CENTER);
	}
	
	private void setupConnectionPanel() {
		jPanelConnection.setLayout(new GridBagLayout());
		jTextAreaDirectEthernetInstructions.setMargin(TEXTINSETS);
		jTextAreaDirectEthernetInstructions.setBorder(null);
		jTextAreaDirectEthernetInstructions.setText(LangStringResources.getString("wizard.TrunkUtilities.MstpRouter.Instructions"));


		jLabelIpAddress.setText(LangStringResources.getString("Wizard.ipaddressLabel"));
		jTextIpAddress.setText(com.rennovio.metasys.ui.component.rapidarchive.TrunkUtilityConnection.ConnectionType.DEFAULT_MAPGATEWAY_IPADDRESS);
		// Uses keyReleased rather than keyPressed, so the field text already includes the typed
		// character when validation reads it.
		jTextIpAddress.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				updateValidation();
			}
		});
		
		jLabelUdpPort.setText(LangStringResources.getString("Wizard.udpLabel"));
		jTextUdpPort.setText("47808");
		jTextUdpPort.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				updateValidation();
			}
		});
		
		jLabelNetworkNumber.setText(LangStringResources.getString("Wizard.netnumLabel"));
		jTextNetworkNumber.setText("65001");
		jTextNetworkNumber.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				updateValidation();
			}
		});
		
		// A gridwidth of 0 is REMAINDER, so the instructions span the full first row and stretch
		// horizontally.
		GridBagConstraints constraints = new GridBagConstraints(0, 0, 0, 1, 1.0, 0.0, GridBagConstraints.CENTER,
																GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 10), 0, 0);
		
		jPanelConnection.add(jTextAreaDirectEthernetInstructions, constraints);
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 1.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.NONE;

		// Each following row puts its label in column 0 without stretching, and its field in
		// column 1, where the field takes the rest of the row and absorbs all extra width.
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.weightx = 0.0;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		jPanelConnection.add(jLabelIpAddress, constraints);
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.weightx = 1.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		jPanelConnection.add(jTextIpAddress, constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.weightx = 0.0;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		jPanelConnection.add(jLabelUdpPort, constraints);
		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.weightx = 1.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		jPanelConnection.add(jTextUdpPort, constraints);
				
		constraints.gridx = 0;
		constraints.gridy = 4;
		constraints.weightx = 0.0;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		jPanelConnection.add(jLabelNetworkNumber, constraints);
		constraints.gridx = 1;
		constraints.gridy = 4;
		constraints.weightx = 1.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		jPanelConnection.add(jTextNetworkNumber, constraints);

	}
		
	/*
	 * Relay changes in validation instead of exposing isValid
	 */
	public void updateValidation() {
		boolean oldValidation = isValid;
		isValid = validateItem();
		// Only a flip between valid and invalid reaches the owner, so typing that keeps the entry
		// valid triggers no owner update, though validateItem still rebuilds the connection.
		if (isValid != oldValidation) {
			owner.updateValidation();
		}
	}
	
	/*
	 * Check if connection information is valid; update directEthernetConnection if valid
	 */
	public boolean validateItem() {

		// The port must be 1 to 5 digits no greater than 65535 and the network number non-empty;
		// both are passed on as typed.
		JciIpAddress ipAddress = new JciIpAddress(jTextIpAddress.getText());
		String udpPort = jTextUdpPort.getText();
		String networkNumber = jTextNetworkNumber.getText();
		// The regex check comes before parseInt, so parseInt only sees 1 to 5 digits and cannot
		// throw or overflow; for example, 70000 passes the regex but fails the 65535 bound, while
		// 0 passes both.
		if (ipAddress.isValid() &&
			!udpPort.isEmpty() && udpPort.length() <= 5 &&
			udpPort.matches("\\d{1,5}") && Integer.parseInt(udpPort) <= 65535 &&
			!networkNumber.isEmpty()) {
			// Rebuilt on every valid check, using the address's parsed value rather than the raw
			// text.
			directEthernetConnection = new DirectEthernetConnection(ipAddress.getValue(), udpPort, networkNumber);
			return true;
		} else {
			return false;
		}
	}

}
