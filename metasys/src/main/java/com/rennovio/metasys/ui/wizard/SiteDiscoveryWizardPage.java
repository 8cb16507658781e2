/*
 * Builds a wizard page where the user names a site director host, chooses whether to upload,
 * enters a user name and password, and runs a test login against the chosen destination.
 * setSiteDirector supplies the destination node and fills the host field, and the Test Login
 * button sends a LoginPassThruCmd to that node and writes a success or failure message into a
 * result label. validateItem treats the page as valid only when that label shows the success
 * message and all three text fields are filled, and it marks empty fields in the invalid color.
 * Checkbox and button events call updateValidation, which tells the owner only when this page's
 * validity flips, while key releases in the text fields ask the owner to re-check directly.
 */
package com.rennovio.metasys.ui.wizard;

import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.domain.reference.FullyQualifiedReferenceFormatException;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.util.security.CryptoHome;
import com.rennovio.metasys.command.AuthenticateUserMcrCmd;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.certificatemanagement.CertificateManagementUtil;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;
import com.rennovio.metasys.ui.component.security.DelayedMaskingTextField;
import com.rennovio.metasys.ui.component.security.FixedSizePasswordField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.log4j.Logger;

/**
 * Title: SiteDiscoveryWizardPage
 * <P>
 * Description: Authenticating the user using the LoginPassThruCmd.
 * </p>
 */

public class SiteDiscoveryWizardPage extends JPanel implements ChildListener,
		IDisposable {

	private static final Logger logger = Logger
			.getLogger(SiteDiscoveryWizardPage.class);
	/**
	 * Margin for the instruction text areas: 10 top, 15 left, 10 bottom, 10 right.
	 */
	private static final Insets TEXTINSETS = new Insets(10, 15, 10, 10);
	// The parent panel
	private ChildListener owner;
	// Tells us whether or not we currently meet validation requirements
	private boolean isValid = false;
	// Panels to hold bits and pieces of information
	private JPanel mainPanel;
	private JLabel labelSiteDirector;
	private JTextField textSiteDirector;
	private JCITextArea jTextAreaInstructions;
	private JCITextArea siteDirectorInstructions;
	private JCITextArea jTextAreaShouldUpload;
	private JCheckBox jCheckBoxShouldUpload;
	// Form elements
	private JLabel labelUserName;
	private DelayedMaskingTextField textUserName;
	private JLabel labelPassword;
	private FixedSizePasswordField textPassword;
	private JButton buttonTestLogin;
	private JLabel labelLoginResults;
	private JCITextArea jTextAreaLoginEntryError;
	private DefaultNavNodeModel defaultDestination;
	// Original colors / default colors
	private Color defaultColor = null;
	private Color defaultBackground = null;
	private Border defaultBorder = null;
	/**
	 * Copies the look-and-feel color into a plain opaque Color; if the key is not defined,
	 * UIManager returns null and construction fails with a NullPointerException.
	 */
	private final Color INVALID = (new Color(UIManager
			.getColor("JCI.invalidBackground").getRGB()));
	// Passthru Command
	private LoginPassThruCmd passThruCmd = null;

	/**
	 * Constructor
	 */
	public SiteDiscoveryWizardPage(ChildListener owner) {
		// The owner must be set before initialize, because building the center panel already calls
		// owner.updateValidation through layoutComponents before this constructor returns.
		this.owner = owner;
		initialize();
	}

	/**
	 * Initialize the layout
	 */
	private void initialize() {
		setLayout(new BorderLayout());
		add(createHeaderPanel(), BorderLayout.NORTH);
		add(createCenter(), BorderLayout.CENTER);
	}

	/**
	 * Sets defaultDestination in command to destination site server
	 */
	public void setSiteDirector(DefaultNavNodeModel defDest) {
		// A null node is ignored and the previous destination is kept; if parsing fails, the new
		// destination is still stored but the host field keeps its old text.
		if (defDest != null) {
			defaultDestination = defDest;
			try {
				FullyQualifiedReference ref = FullyQualifiedReference
						.parse(defDest.getReference());
				textSiteDirector.setText(ref.getSiteServerHostName());
			} catch (FullyQualifiedReferenceFormatException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Sends the LoginPassThruCmd to the select site locally for status on
	 * authentication
	 */
	int sendPassthruCmd() {
		// The command is addressed to a one-element tree holding only the stored destination node.
		Vector cmdTree = new Vector();
		// Stays -1 if building or sending the command throws, which leads to the failure message
		// below.
		int status = -1;
		cmdTree.add(defaultDestination);
		passThruCmd = null;
		try {
			// On a secure connection the credentials are passed as typed; otherwise both are
			// encrypted and encoded with CryptoHome first.
			if (AuthenticateUserMcrCmd.isSecureConnection) {
				passThruCmd = new LoginPassThruCmd(cmdTree, new String(
						textUserName.getText()), new String(
						textPassword.getPassword()), textSiteDirector.getText());
			} else {
				passThruCmd = new LoginPassThruCmd(cmdTree, CryptoHome
						.encryptAndEncode(new String(textUserName.getText())),
						CryptoHome.encryptAndEncode(new String(textPassword
								.getPassword())), textSiteDirector.getText());
			}
			passThruCmd.sendCmd();
			status = passThruCmd.getErrorStatus();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		// Update Https Icon and Tooltip
		if (passThruCmd != null) {
			// The HTTPS icon and tooltip are refreshed whenever the command object was built, even
			// if sendCmd then threw; only a failure inside the constructor clears them.
			List httpsStatus = passThruCmd.getHttpsStatus();
			labelLoginResults.setIcon(CertificateManagementUtil.getHttpsIcon(
					httpsStatus, false));
			labelLoginResults
					.setToolTipText(CertificateManagementUtil
							.getHttpsTooltipText(httpsStatus));
		} else {
			labelLoginResults.setIcon(null);
			labelLoginResults.setToolTipText(null);
		}
		// display appropriate error text if failed
		if (status == 0) {
			labelLoginResults.setForeground(defaultColor);
			labelLoginResults.setText(LangStringResources
					.getString("loadWizard.LoginIdOK"));
		} else {
			labelLoginResults.setForeground(INVALID);
			labelLoginResults.setText(LangStringResources
					.getString("loadWizard.LoginIdNotOK"));
		}
		return status;
	}

	/**
	 * Creates the center panel
	 * 
	 * @return returns the center panel
	 */
	private Component createCenter() {
		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEtchedBorder());

		JPanel northPanel = new JPanel(new GridBagLayout());
		JPanel centerPanel = new JPanel(new GridBagLayout());
		centerPanel.setBorder(BorderFactory.createEtchedBorder());
		// North Panel
		jTextAreaShouldUpload = new JCITextArea();
		jTextAreaShouldUpload.setMargin(TEXTINSETS);
		jTextAreaShouldUpload.setBorder(null);
		jTextAreaShouldUpload.setText(LangStringResources
				.getString("loadWizard.SiteDiscoveryShouldUploadDescription"));
		jCheckBoxShouldUpload = new JCheckBox();
		jCheckBoxShouldUpload.setText(LangStringResources
				.getString("loadWizard.SiteDiscoveryShouldUpload"));
		jCheckBoxShouldUpload.setSelected(false);
		siteDirectorInstructions = new JCITextArea();
		siteDirectorInstructions.setMargin(TEXTINSETS);
		siteDirectorInstructions.setBorder(null);
		siteDirectorInstructions.setText(LangStringResources
				.getString("Wizard.Site.SiteDirectorInstructions"));
		labelSiteDirector = new JLabel();
		textSiteDirector = new JTextField();
		labelSiteDirector.setText(LangStringResources
				.getString("SiteView.SiteDirectorAttrLabel"));
		// The north panel stacks the upload description, checkbox, instructions and site director
		// row in rows 0 to 3; the text areas span three columns.
		northPanel.add(jTextAreaShouldUpload, new GridBagConstraints(0, 0, 3,
				1, 0.5, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 20, 5, 20), 0, 0));
		northPanel.add(jCheckBoxShouldUpload, new GridBagConstraints(0, 1, 3,
				1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
		northPanel.add(siteDirectorInstructions, new GridBagConstraints(0, 2,
				3, 1, 0.5, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 20, 5, 20), 0, 0));
		northPanel.add(labelSiteDirector, new GridBagConstraints(0, 3, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 15, 20, 0), 26, 0));
		northPanel.add(textSiteDirector, new GridBagConstraints(1, 3, 1, 1,
				0.1, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 20, 20), 0, 0));

		mainPanel.add(northPanel, BorderLayout.NORTH);
		// Login Info Panel
		jTextAreaInstructions = new JCITextArea();
		jTextAreaInstructions.setMargin(TEXTINSETS);
		jTextAreaInstructions.setBorder(null);
		String authMsg = LangStringResources
				.getString("loadWizard.SiteDiscoveryLoginInstruction");
		// When Active Directory authentication is enabled, a note for non-AD users is appended on
		// a new line.
		if (SystemPreferenceManager.getInstance().getActiveDirectoryStatus()
				.isAdAuthEnabled()) {
			authMsg = authMsg + "\n"
					+ LangStringResources.getString("wizardlogin.nonADuser");
		}
		jTextAreaInstructions.setText(authMsg);
		buttonTestLogin = (MetasysComponentFactory.instance()).createJciButton();
		buttonTestLogin.setText(LangStringResources
				.getString("loadWizard.TestLoginButton"));
		labelLoginResults = new JLabel();
		labelUserName = new JLabel();
		labelUserName.setText(LangStringResources
				.getString("security.ui.propertypanel.label.username"));
		textUserName = new DelayedMaskingTextField(50);
		labelPassword = new JLabel();
		labelPassword.setText(LangStringResources
				.getString("security.ui.propertypanel.label.password"));
		textPassword = new FixedSizePasswordField();
		textPassword.setMaxSize(50);
		// Users logged in through Active Directory start with empty fields; everyone else gets the
		// framework's stored user name and password filled in.
		if (FrameworkProperties.isLoggedInUserActiveDirectory) {
			textUserName.setText("");
			textPassword.setText("");
		} else {
			textUserName.setText(FrameworkProperties.userName);
			textPassword.setText(FrameworkProperties.password);
		}
		jTextAreaLoginEntryError = new JCITextArea();
		jTextAreaLoginEntryError.setMargin(TEXTINSETS);
		jTextAreaLoginEntryError.setForeground(Color.red);
		centerPanel.add(jTextAreaInstructions, new GridBagConstraints(0, 0, 3,
				1, 0.5, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(15, 5, 15, 5), 0, 0));
		centerPanel.add(buttonTestLogin, new GridBagConstraints(0, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 15, 15, 5), 0, 0));
		centerPanel.add(labelLoginResults, new GridBagConstraints(1, 1, 1, 1,
				0.5, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 15, 20), 0, 0));
		centerPanel.add(labelUserName, new GridBagConstraints(0, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 15, 0, 0), 0, 0));
		centerPanel.add(textUserName, new GridBagConstraints(1, 2, 1, 1, 0.1,
				0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 20), 0, 0));
		centerPanel.add(labelPassword, new GridBagConstraints(0, 3, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 15, 0, 0), 0, 0));
		centerPanel.add(textPassword, new GridBagConstraints(1, 3, 1, 1, 0.1,
				0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 20), 0, 0));
		centerPanel.add(jTextAreaLoginEntryError, new GridBagConstraints(1, 4,
				1, 1, 0.5, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		mainPanel.add(centerPanel, BorderLayout.CENTER);

		// Captured after the components exist so validateItem can restore them; all three fields
		// are reset to the password field's original border and the user name field's background.
		defaultColor = labelLoginResults.getForeground();
		defaultBackground = textUserName.getBackground();
		defaultBorder = textPassword.getBorder();
		// Triggers the owner's first validation check while the page is still being built.
		layoutComponents();
		setupListeners();

		return mainPanel;
	}

	/**
	 * Creates the upload check box and Test Login listeners, and key listeners
	 * that notify the owner when a text field is edited.
	 */
	private void setupListeners() {

		// whether or not to upload database
		jCheckBoxShouldUpload.addActionListener(new ActionListener() {
			// Toggling the checkbox re-validates this page and then asks the owner to re-check as
			// well.
			public void actionPerformed(ActionEvent e) {
				updateValidation();
				layoutComponents();
			}
		});

		// Create Listener to send the LoginPassThruCmd to site
		buttonTestLogin.addActionListener(new ActionListener() {
			// The command runs synchronously on the event thread, so the wait cursor is shown
			// around it and the UI does not respond until it returns.
			public void actionPerformed(ActionEvent e) {
				setCursor(Cursor
						.getPredefinedCursor(Cursor.WAIT_CURSOR));
				sendPassthruCmd();
				updateValidation();
				setCursor(Cursor
						.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		// Key Listener for Site Text Field
		textSiteDirector.addKeyListener(new KeyAdapter() {
			// Typing only asks the owner to re-check; this page's own isValid is not recomputed
			// here.
			public void keyReleased(KeyEvent e) {
				layoutComponents();
			}
		});
		// Key Listener for Password Field
		textPassword.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				layoutComponents();
			}
		});
		// Key Listener for Username Field
		textUserName.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				layoutComponents();
			}
		});
	}

	/**
	 * Performs no layout; it only forwards to the owner's updateValidation.
	 */
	protected void layoutComponents() {
		owner.updateValidation();
		return;
	}

	/**
	 * Creates the header
	 * 
	 * @return returns the header
	 */
	private HeaderPanel createHeaderPanel() {
		HeaderPanel header = new HeaderPanel();

		header.setHeaderText(LangStringResources
				.getString("Wizard.Site.SiteDiscovery"));

		return header;
	}

	/**
	 * The test login must have succeeded and the site director, user name and
	 * password fields must not be empty.
	 * 
	 * @return true if the page can be used for validation
	 */
	public boolean validateItem() {
		boolean retVal = false;

		// Validity comes from the result label's text, so the outcome of the last Test Login stays
		// in effect until the button is pressed again.
		retVal = (labelLoginResults.getText() != null && labelLoginResults
				.getText().equals(
						LangStringResources.getString("loadWizard.LoginIdOK")));
		// Starts empty so the error area is cleared when every field is filled.
		String error = new String();
		// Reset all borders and backgrounds
		textSiteDirector.setBackground(defaultBackground);
		textSiteDirector.setBorder(defaultBorder);
		textPassword.setBackground(defaultBackground);
		textPassword.setBorder(defaultBorder);
		textUserName.setBackground(defaultBackground);
		textUserName.setBorder(defaultBorder);
		// The checks run password, then user name, then site director, so the last failing one
		// supplies the message; with user name and password both empty, both fields turn red but
		// the user name message is shown.
		if (textPassword.getPassword().length == 0) {
			retVal = false;
			error = LangStringResources.getString("loadWizard.PasswordError");
			textPassword.setBackground(INVALID);
			textPassword.setBorder(BorderFactory.createLineBorder(INVALID));
		}
		if (textUserName.getText().length() == 0) {
			retVal = false;
			error = LangStringResources.getString("loadWizard.ConnectAsError");
			textUserName.setBackground(INVALID);
			textUserName.setBorder(BorderFactory.createLineBorder(INVALID));
		}
		if (textSiteDirector.getText().length() == 0) {
			retVal = false;
			error = LangStringResources
					.getString("Wizard.Site.SiteDirectorError");
			textSiteDirector.setBackground(INVALID);
			textSiteDirector.setBorder(BorderFactory.createLineBorder(INVALID));
		}
		jTextAreaLoginEntryError.setText(error);
		return retVal;
	}

	/**
	 * The checkbox starts unselected and does not affect validateItem.
	 */
	public boolean getShouldUpload() {
		return jCheckBoxShouldUpload.isSelected();
	}

	public String getSiteDirector() {
		return textSiteDirector.getText();
	}

	public String getUserName() {
		return textUserName.getText();
	}

	/**
	 * Converts the password field's char array into a new String on each call.
	 */
	public String getPassword() {
		return new String(textPassword.getPassword());
	}

	/**
	 * Update the validation of the child
	 */
	public void updateValidation() {

		if (logger.isInfoEnabled()) {
			StringBuffer sb = new StringBuffer(
					LangStringResources.getString("loadWizard.updateValidation"));
			logger.info(sb.toString());
		}

		// The owner is notified only when validity changes, for example from false to true after a
		// successful test login, not on every call.
		boolean temp = isValid;
		isValid = validateItem();
		if (isValid != temp) {
			owner.updateValidation();
		}
	}

	/**
	 * Clean up
	 */
	public void cleanUp() {
	}
} // ~Class
