/*
 * Builds the direct Ethernet login page of the trunk utilities wizard: a header above an etched
 * panel holding instructions and a UDP port field. Each key release in the port field revalidates
 * the text and reports to the owning ChildListener. A valid port is wrapped in an
 * MstpRouterConnection, whose connection string TrunkUtilitiesDataPanel reads through
 * getConnectionString when it builds the request for the DIRECTETHERNET connection type.
 */
package com.rennovio.metasys.ui.wizard.trunkUtilities;

import com.rennovio.framework.i18n.LangStringResources;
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

public class TrunkUtilitiesLoginDirectEthernet extends JPanel implements ChildListener
{
	private static final Logger logger = Logger.getLogger(TrunkUtilitiesLoginDirectEthernet.class);

	private ChildListener owner; 

	private JPanel jPanelConnection = new JPanel();
	private HeaderPanel headerPanel = new HeaderPanel();
	private JPanel userPanel = new JPanel();

	/**
	 * Last result stored by updateValidation; starts false. validateItem declares a local of the
	 * same name, so only updateValidation writes this field.
	 */
	private boolean isValid = false;
	
	private static final Insets TEXTINSETS = new Insets(10, 15, 10, 10);
	private JCITextArea jTextAreaDirectEthernetInstructions = new JCITextArea();
	/**
	 * Stays null until validateItem accepts a port. After that it is replaced on each accepted
	 * value and kept when later input is rejected.
	 */
	private MstpRouterConnection mstpRouterConnection;
	private JLabel jLabelUdpPort = new JLabel();
	private JTextField jTextUdpPort = new JTextField(5);
	
	public String getConnectionString() 
	{
		// Returns null while no port has been accepted yet.
		return (mstpRouterConnection != null ? mstpRouterConnection.getConnectionString(): null);  
	}

	
	/**
	 * Validation updates go to the listener. Any exception from building the layout is logged, not
	 * thrown, so the constructor always returns.
	 */
	public TrunkUtilitiesLoginDirectEthernet(int ulwIndex, ChildListener listener) 
	{
    	owner = listener;
		try 
		{
			jbInit();
		} 
		catch (Exception e) 
		{
			logger.error(e.getMessage(), e);
		}
	}

	private void jbInit() throws Exception 
	{
		this.setLayout(new BorderLayout());
		setupConnectionPanel();
		userPanel.setLayout(new BorderLayout());
		
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.setBorder(BorderFactory.createEtchedBorder());
		JPanel centerPaneltemp = new JPanel(new GridBagLayout());
		// RELATIVE position with weights of 1.0 and BOTH fill lets the connection panel take all
		// space in the centre panel.
		GridBagConstraints gridBagConstraints = new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        centerPaneltemp.add(jPanelConnection, gridBagConstraints);
		
        centerPanel.add(centerPaneltemp, BorderLayout.CENTER);
		userPanel.add(centerPanel, BorderLayout.CENTER);

		this.add(headerPanel, BorderLayout.NORTH);
		this.add(userPanel, BorderLayout.CENTER);
	}

	private void setupConnectionPanel() 
	{
		jPanelConnection.setLayout(new GridBagLayout());	
		jTextAreaDirectEthernetInstructions.setMargin(TEXTINSETS);
		jTextAreaDirectEthernetInstructions.setBorder(null);
	    jTextAreaDirectEthernetInstructions.setText(LangStringResources.getString("wizard.TrunkUtilities.DirectEthernet.Instructions"));
	    
        jLabelUdpPort.setText(LangStringResources.getString("Wizard.udpLabel"));
        // Setting this text does not run validation. getConnectionString therefore stays null
        // until a key is released in the field, even if the default is left unchanged.
        jTextUdpPort.setText("47808");
        jTextUdpPort.addKeyListener(
        		new KeyAdapter() 
        		{
            		@Override
            		public void keyReleased(KeyEvent evt) 
            		{
            		    super.keyReleased(evt);
            			updateValidation();
            		}
                }
        );

	    GridBagConstraints consJPanelConnection;
	    // The instructions span the whole first row.
	    consJPanelConnection = new GridBagConstraints(0, 0,  GridBagConstraints.REMAINDER, 1, 1.0, 0.0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,10, 5, 10), 0, 0);
	    jPanelConnection.add(jTextAreaDirectEthernetInstructions, consJPanelConnection);

	    consJPanelConnection.gridx = 0;
	    consJPanelConnection.gridy = 1;
	    consJPanelConnection.weightx = 1.0D;
	    consJPanelConnection.gridwidth = GridBagConstraints.REMAINDER;
	    consJPanelConnection.fill = GridBagConstraints.NONE;
	    
	    consJPanelConnection.gridx = 0;
	    consJPanelConnection.gridy = 2;
	    consJPanelConnection.weightx = 0.0D;
	    consJPanelConnection.gridwidth = 1;
	    consJPanelConnection.fill = GridBagConstraints.NONE;

	    consJPanelConnection.gridx = 1;
	    consJPanelConnection.gridy = 2;
	    consJPanelConnection.weightx = 1.0D;
	    consJPanelConnection.gridwidth = GridBagConstraints.REMAINDER;
	    consJPanelConnection.fill = GridBagConstraints.HORIZONTAL;

	    consJPanelConnection.gridx = 0;
	    consJPanelConnection.gridy = 3;
	    consJPanelConnection.weightx = 0.0D;
	    consJPanelConnection.gridwidth = 1;
	    consJPanelConnection.fill = GridBagConstraints.NONE;
	    // Row 3 holds the label in column 0 with no horizontal weight, so the text field beside it
	    // takes the extra width.
	    jPanelConnection.add(jLabelUdpPort, consJPanelConnection);

	    consJPanelConnection.gridx = 1;
	    consJPanelConnection.gridy = 3;
	    consJPanelConnection.weightx = 1.0D;
	    consJPanelConnection.gridwidth = GridBagConstraints.REMAINDER;
	    consJPanelConnection.fill = GridBagConstraints.HORIZONTAL;
	    jPanelConnection.add(jTextUdpPort, consJPanelConnection);

	    consJPanelConnection.gridx = 0;
	    consJPanelConnection.gridy = 4;
	    consJPanelConnection.weightx = 0.0D;
	    consJPanelConnection.gridwidth = 1;
	    consJPanelConnection.fill = GridBagConstraints.NONE;

	    consJPanelConnection.gridx = 1;
	    consJPanelConnection.gridy = 5;
	    consJPanelConnection.weightx = 1.0D;
	    consJPanelConnection.gridwidth = GridBagConstraints.REMAINDER;
	    consJPanelConnection.fill = GridBagConstraints.HORIZONTAL;
	}
	
	@Override
	public void updateValidation() 
	{
		// The owner is notified on every invalid result and whenever validity changes. Repeated
		// valid results are not reported. For example, "478" after an invalid state notifies,
		// "4780" then does not, and "478080" notifies again.
		boolean oldValid = isValid;
		isValid = validateItem();
		if ((!isValid) || isValid != oldValid) 
		{
		    owner.updateValidation();
	    }
	}
	
	@Override
	public boolean validateItem() 
	{
		boolean isValid;
	    // The empty and length checks come before parseInt, so parseInt sees at most five digits
	    // and never overflows an int. "70000" passes the digit pattern but fails the 65535 limit.
	    // "0" and "00080" are accepted as typed.
	    String udpConnection = jTextUdpPort.getText();
	    
	    // One to five digits forming a value no greater than 65535 are passed to
	    // MstpRouterConnection as typed.
	    if (udpConnection.isEmpty() || udpConnection.length() > 5
	    		|| !udpConnection.matches("\\d{1,5}") || Integer.parseInt(udpConnection) > 65535)
	    {
	    	isValid = false;
	    }
	    else
	    {
	    	// Creates a new connection on every accepted check, even when the text has not
	    	// changed.
	    	mstpRouterConnection = new MstpRouterConnection(udpConnection);
		    isValid = true;
	    }
	    return isValid;
	}
}
