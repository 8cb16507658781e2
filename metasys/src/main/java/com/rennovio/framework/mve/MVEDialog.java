/*
 * Prompts in one modal dialog for an electronic signature (user name, password, reason), an
 * annotation (user name, text), or both, depending on the constructor flags. OK runs
 * validateEntries, which clears wasCancelled and hides the dialog only if every shown section
 * checks out. The caller then reads wasCancelled, getReason and getAnnotation after the modal show
 * returns. Password failures count up in a static counter shared across instances; once it reaches
 * the current user's bad-login limit, the account is marked locked out, saved through the security
 * service, and the session is forced to log out. Combo boxes of predefined texts copy the chosen
 * entry into a text area that is capped at MAX_CHARS.
 */
package com.rennovio.framework.mve;

import com.rennovio.domain.sharedrep.Annotation;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.util.InterfaceUtil;
import com.rennovio.framework.util.LogoutUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.SecurityAdminServiceWS;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;
import com.rennovio.metasys.ui.component.security.DelayedMaskingTextField;
import com.rennovio.metasys.ui.component.security.FixedSizePasswordField;
import com.rennovio.metasys.ui.wizard.JCIVertFlowPanel;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

/**
 * Dialog prompts user for signature and/or annotation data as determined by
 * flags in constructor. Once user clicks OK or Cancel control is returned to
 * the caller who may query the getXXX methods to obtain the data entered by
 * the user in the fields presented.
 */
public class MVEDialog extends JDialog
{
	private static final long serialVersionUID = 31;

	/**
	 * Limit on the total length of each reason or annotation text area, enforced by
	 * ValidKeyDocument.
	 */
	private final static int MAX_CHARS = 255;
	private final static int PASSWORD_MAX_LENGTH = 50;
	private final static int USERNAME_MAX_LENGTH = 256;
	/**
	 * Static, so failures add up across every MVEDialog in the session until a correct password
	 * resets it to 0.
	 */
	private static int failedPwordCount = 0;

	private FixedSizePasswordField passwordField = new FixedSizePasswordField();
	private JTextArea sigTextBox = null;
	private JTextArea annTextArea = null;
	private Dimension	fieldSize = new Dimension( 200, 21);
	private Dimension	textSize = new Dimension( 200, 100);
	private Dimension	labelSize = new Dimension( 130, 21);
	private boolean	includeSig = false;
	private boolean	includeAnn = false;
	/**
	 * Set once a lockout has forced a logout, so later OK presses on this dialog do not lock out
	 * or log out again.
	 */
	private boolean	loggedout = false;

	/**
	 * Starts true, so closing the window any way other than a successful OK reports a cancel.
	 */
	private boolean	wasCancelled = true;

	DelayedMaskingTextField	nameField	= new DelayedMaskingTextField( USERNAME_MAX_LENGTH);
	DelayedMaskingTextField	nameAnnField	= new DelayedMaskingTextField( USERNAME_MAX_LENGTH);
	
	
	/**
	*	Constructor
	*
	*  @param  	includeSig   Dialog displays Signature panel when true
	*  @param  	includeAnn   Dialog displays Annotation panel when true
	*  @param	annList		 Collection of existing Annotations for item under review
	*  @param  	parent		 Dialog is modal to this instance
	*
	*/
	MVEDialog(boolean includeSig,boolean includeAnn,Collection<Annotation> annList, Frame parent){
		// Falls back to the frame holding the main root pane when no parent is given. The dialog
		// is modal, so showing it blocks the caller until it is hidden.
		super(parent != null ? parent : JOptionPane.getFrameForComponent(MetasysProperties.metasysFrameRootPane),	LangStringResources.getString("mve.title"), true);
		if (includeSig && includeAnn){
			// Both panels need the taller 400x480 size; a single panel fits in 400x300.
			setSize( 400,480);
		} else{
			setSize( 400,300);
		}
		// Both flags must be set before layoutTheView, which reads them to decide which panels to
		// build.
		this.includeAnn = includeAnn;
		this.includeSig = includeSig;
		layoutTheView();
		validate();
		InterfaceUtil.centerWindow(this, MetasysProperties.metasysFrameRootPane);
	}

	/**
	 * Determines if the user clicked Cancel or OK
	 *
	 * @return true unless the user confirmed valid entries with OK
	 */
	public boolean wasCancelled(){
		return wasCancelled;
	}

	/**
	*	Constructor
	*
	*  @param  	includeSig   Dialog displays Signature panel when true
	*  @param  	includeAnn   Dialog displays Annotation panel when true
	*  @param	annList		 Collection of existing Annotations for item under review
	*
	*/
	public MVEDialog(boolean includeSig,boolean includeAnn,Collection<Annotation> annList){
		this(includeSig, includeAnn,annList,null);

	}
	
	/**
	*	Constructor
	*
	*  @param  	includeSig   Dialog displays Signature panel when true
	*  @param  	includeAnn   Dialog displays Annotation panel when true
	*
	*/
	public MVEDialog(boolean includeSig,boolean includeAnn){
		this(includeSig, includeAnn, null);

	}

	/**
	 * Call this only when the dialog was built with includeSig, since sigTextBox is created only
	 * by createSigPanel.
	 */
	public String getReason(){
		return sigTextBox.getText();

	}

	/**
	 * Call this only when the dialog was built with includeAnn, since annTextArea is created only
	 * by createAnnPanel.
	 */
	public String getAnnotation(){
		return annTextArea.getText();
	}

	/**
	 * Checks run in this order: reason not blank, signature user name, password, then annotation
	 * user name and annotation text. It stops at the first failure and leaves the dialog open with
	 * an error box or focus on the bad field. For example, with a bad-login limit of 3, the first
	 * two wrong passwords show the password error; the third locks the account out, logs out and
	 * hides the dialog.
	 */
	private boolean validateEntries(){
		if (includeSig){

			if (getReason() == null || getReason().trim().length() <=0){
				WizardUtil.displayErrorBox(this, LangStringResources.getString("mve.blank_reason_error"));
				return false;
			}

			String password = new String(passwordField.getPassword());
			// validateUserName shows its own error box, so this branch only moves focus and
			// selects the text.
			if (!validateUserName(nameField.getText())){
				nameField.requestFocus();
				nameField.selectAll();
				return false;
			}
			if (!MVEUtil.validatePassword(password)){
				failedPwordCount++;
				passwordField.requestFocus();
				passwordField.selectAll();

				// Stays -1 when there is no user or the policy disables lockout, so the limit
				// check below can never pass and each failure only shows the password error.
				int logonAttempts = -1;

				if (null != MetasysProperties.getUser()){
					if (MetasysProperties.getUser().getUserAccountPolicy().getNoAccountLockout()){
						logonAttempts = -1;
					}else{
						logonAttempts = MetasysProperties.getUser().getUserAccountPolicy().getBadLoginAttempts();
					}
				}

				// After the limit is reached, a failed lockout or an earlier logout returns false
				// without any error box.
				if (logonAttempts > 0 && failedPwordCount >= logonAttempts) {
					if (loggedout == false){
						if (lockoutUser()){
							forceLogout();
							loggedout = true;
							// Reports a cancel so the caller does not use the signature entered
							// before the forced logout.
							wasCancelled = true;
							setVisible(false);
							return false;
						}
					}
					return false;
				}
				WizardUtil.displayErrorBox(this, LangStringResources.getString("mve.password_error"));
				return false;
			}else{
				// A correct password clears the shared count, so only consecutive failures lead to
				// a lockout.
				failedPwordCount = 0;
			}
		}

		if (includeAnn){
			if (!validateUserName(nameAnnField.getText())){
				nameAnnField.requestFocus();
				nameAnnField.selectAll();
				return false;
			}
			if (getAnnotation() == null || getAnnotation().trim().length() <=0){
				WizardUtil.displayErrorBox(this, LangStringResources.getString("mve.blank_ann_error"));
				return false;
			}
		}

		return true;
	}

	/**
	 * Compares user specified value for the badUserName parameter
	 * with the user name entered at login. If they match then the method
	 * returns true.
	 *
	 * @param badUserName
	 * @return true if the names match, ignoring case
	 */
	private boolean validateUserName(String badUserName){
		String currentUserName = null;
		if (MetasysProperties.getUser() != null &&
				MetasysProperties.getUser().getUserProperties() != null &&
				MetasysProperties.getUser().getUserProperties().getName() != null){
			currentUserName = MetasysProperties.getUser().getUserProperties().getName();
		}

		if (!(badUserName == null || badUserName.length() == 0)){
			if ( (badUserName.equalsIgnoreCase(FrameworkProperties.enteredUsername))){
				return true;
			}
		}

		WizardUtil.displayErrorBox(this, LangStringResources.getString("mve.username_error"));
		return false;
	}

	/**
	 * Locks out user.
	 *
	 * @return true if the account was marked as locked out
	 */
	private boolean lockoutUser(){
		if (null == MetasysProperties.getUser()) return false;

		if (MetasysProperties.getUser().getUserAccountPolicy().getNoAccountLockout()){
			return false;
		}

		MetasysProperties.getUser().getUserProperties().setAccountLockedOut(true);

		try{
			SecurityAdminServiceWS.saveUserDetail(MetasysProperties.getUser(), null);
		}catch(RemoteException e){
			// the caller still ends the session; only the server did not store the lockout
			Logger.getLogger(MVEDialog.class).error("Failed to save the account lockout", e);
		}

		return true;
	}

	/**
	 * Marks the session invalidated before asking LogoutUtil to log out, then shows the lockout
	 * message. Any Throwable from these steps is caught, so validateEntries still sets loggedout
	 * and hides the dialog.
	 */
	private void forceLogout() {
		try
		{
			FrameworkProperties.setSessionInvalidated(true);
			LogoutUtil.forceLogout(LangStringResources.getString("mve.lockout"), 107);
			String infoMsg = LangStringResources.getString("mve.lockout");
			JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),infoMsg);
		} catch (Throwable t)
		{
		}
	}

	/**
	 * The signature panel is stacked above the annotation panel in a vertical box, with the
	 * OK/Cancel row fixed at the bottom.
	 */
	private void layoutTheView(){

		getContentPane().setLayout(new BorderLayout());

		Box box = Box.createVerticalBox();
		getContentPane().add(box, BorderLayout.CENTER);

		if (includeSig){
			box.add(createSigPanel());
		}
		if (includeAnn){
			box.add(createAnnPanel());
		}

		createButtonPanel();
	}

	private void createButtonPanel(){
		JButton ok = new JButton(new okAction());
		JButton cancel = new JButton(new cancelAction());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(ok);
		buttonPanel.add(cancel);
		buttonPanel.setBackground(UIManager.getColor("JCI.background"));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Makes Enter trigger OK, which runs the same validation as a click.
		getRootPane().setDefaultButton(ok);
	}

	private JPanel createAnnPanel(){

		JCIVertFlowPanel mainPane = new JCIVertFlowPanel();
		mainPane.setInsets(new Insets( 2, 10, 2, 10));
		mainPane.setBorder(BorderFactory.createTitledBorder(LangStringResources.getString("mve.annotation")));

		//user name
		JLabel nameAnnLabel = null;
		JPanel userNameAnnPanel = new JPanel(new BorderLayout());
		nameAnnLabel = new JLabel(LangStringResources.getString("mve.username_label"));
		nameAnnLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		nameAnnLabel.setPreferredSize(labelSize);
		nameAnnField.setEditable(true);
		nameAnnField.setPreferredSize(fieldSize);
		userNameAnnPanel.add(nameAnnLabel, BorderLayout.WEST);
		userNameAnnPanel.add(nameAnnField, BorderLayout.CENTER);
		mainPane.addVertically(userNameAnnPanel);

		//predefined annotations
		JPanel annTextPanel = new JPanel(new BorderLayout());
		JLabel annUserLabel = new JLabel(LangStringResources.getString("mve.ann_text_label"));
		annUserLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		annUserLabel.setPreferredSize(labelSize);
		JComboBox annTextField = new JComboBox();
		// The listener is attached before the model is set, so the setSelectedIndex call below
		// already copies an entry into the text area.
		annTextField.addActionListener(new PreDefAnnListener());
		annTextField.setPreferredSize(fieldSize);
		annTextPanel.add(annUserLabel, BorderLayout.WEST);
		annTextPanel.add(annTextField, BorderLayout.CENTER);
		mainPane.addVertically(annTextPanel);

		//adding text area
		JPanel textPanel = new JPanel(new BorderLayout());
		JLabel annTextLabel = new JLabel("");
		annTextLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		annTextLabel.setPreferredSize(labelSize);
		annTextArea = new JTextArea();
		annTextArea.setLineWrap(true);
		annTextArea.setWrapStyleWord(true);
		// Text copied in by the combo listener also goes through this document, so a predefined
		// annotation longer than MAX_CHARS is cut to its first 255 characters.
		annTextArea.setDocument(new ValidKeyDocument());
		JScrollPane textAreaScroller = new JScrollPane(annTextArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		textAreaScroller.setPreferredSize(textSize);
		textPanel.add(annTextLabel, BorderLayout.WEST);
		textPanel.add(textAreaScroller, BorderLayout.CENTER);
		mainPane.addVertically(textPanel);

		Vector<String> preDefinedReasons;
		preDefinedReasons =  new Vector<String>(SystemPreferenceManager.getInstance().getPredefinedAnnotations());
		// The leading empty entry lets the user clear the text area by choosing it. For a
		// preference list ["Calibration"] the model becomes ["", "Calibration"], and index 1 is
		// preselected, filling the text area with "Calibration".
		preDefinedReasons.insertElementAt("", 0);

    	annTextField.setModel(new DefaultComboBoxModel(preDefinedReasons));
		// With no predefined entries only "" remains, nothing is preselected, and the text area
		// starts empty.
		if (preDefinedReasons.size() > 1){
			annTextField.setSelectedIndex(1);
		}

		return mainPane;
	}

	private JPanel createSigPanel(){
		JCIVertFlowPanel mainPane = new JCIVertFlowPanel();
		mainPane.setInsets(new Insets( 2, 10, 2, 10));
		mainPane.setBorder(BorderFactory.createTitledBorder(LangStringResources.getString("mve.electronic_sig")));

		//user name
		JLabel nameLabel = null;
		JPanel userNamePanel = new JPanel(new BorderLayout());
		nameLabel = new JLabel(LangStringResources.getString("mve.username_label"));
		nameLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		nameLabel.setPreferredSize(labelSize);
		nameField.setEditable(true);
		nameField.requestFocusInWindow();
		nameField.setPreferredSize(fieldSize);
		userNamePanel.add(nameLabel, BorderLayout.WEST);
		userNamePanel.add(nameField, BorderLayout.CENTER);
		mainPane.addVertically(userNamePanel);

		//password
		JPanel passwordPanel = new JPanel(new BorderLayout());
		JLabel passwordLabel = new JLabel(LangStringResources.getString("mve.pword_label"));
		passwordLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		passwordLabel.setPreferredSize(labelSize);
		// The password field is capped at 50 characters, and both user name fields are capped at
		// USERNAME_MAX_LENGTH.
		passwordField.setMaxSize(PASSWORD_MAX_LENGTH);
		passwordField.setPreferredSize(fieldSize);
		passwordPanel.add(passwordLabel, BorderLayout.WEST);
		passwordPanel.add(passwordField, BorderLayout.CENTER);
		mainPane.addVertically(passwordPanel);

		//predefined reasons
		JPanel reasonPanel = new JPanel(new BorderLayout());
		JLabel reasonLabel = new JLabel(LangStringResources.getString("mve.reason_entry_label") + ":");
		reasonLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		reasonLabel.setPreferredSize(labelSize);
		JComboBox reasonTextField = new JComboBox();
		reasonTextField.addActionListener(new PreDefReasonListener());
		reasonTextField.setPreferredSize(fieldSize);
		reasonPanel.add(reasonLabel, BorderLayout.WEST);
		reasonPanel.add(reasonTextField, BorderLayout.CENTER);
		mainPane.addVertically(reasonPanel);

		//adding text area
		JPanel textPanel = new JPanel(new BorderLayout());
		JLabel textAreaLabel = new JLabel("");
		textAreaLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		textAreaLabel.setPreferredSize(labelSize);
		sigTextBox = new JTextArea();
		sigTextBox.setLineWrap(true);
		sigTextBox.setWrapStyleWord(true);
		sigTextBox.setDocument(new ValidKeyDocument());
		JScrollPane textAreaScroller = new JScrollPane(sigTextBox, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		textAreaScroller.setPreferredSize(textSize);
		textPanel.add(textAreaLabel, BorderLayout.WEST);
		textPanel.add(textAreaScroller, BorderLayout.CENTER);
		mainPane.addVertically(textPanel);

		Vector<String> preDefinedReasons;
		// Same layout as the annotation list: an empty first entry, then the first predefined
		// reason preselected so it fills sigTextBox.
		preDefinedReasons =  new Vector<String>(SystemPreferenceManager.getInstance().getPredefinedReasonsWithoutLookups());
		preDefinedReasons.insertElementAt("", 0);

    	reasonTextField.setModel(new DefaultComboBoxModel(preDefinedReasons));
		if (preDefinedReasons.size() > 1){
			reasonTextField.setSelectedIndex(1);
		}

		return mainPane;
	}

	/**
	 * Inner class - OK
	 *
	 */
	private class okAction extends AbstractAction{
		private static final long serialVersionUID = 31;
		public okAction(){
			super();
			putValue(NAME,LangStringResources.getString("common.ok"));
		}
		public void actionPerformed(ActionEvent event){

			// On failure wasCancelled stays true and the dialog stays open, unless a lockout in
			// validateEntries has already hidden it.
			if (validateEntries()){
				wasCancelled = false;
				setVisible(false);
			}
		}
	}

	/**
	 * Inner class - Cancel
	 *
	 */
	private class cancelAction extends AbstractAction{
		private static final long serialVersionUID = 31;
		public cancelAction(){
			super();
			putValue(NAME,LangStringResources.getString("common.cancel"));
		}
		public void actionPerformed(ActionEvent event){
			// Setting wasCancelled again matters when an earlier attempt left it unchanged;
			// getReason and getAnnotation still return whatever was typed.
			wasCancelled = true;
			setVisible(false);
		}
	}

	/**
	 * Inner class - Add predefined reason to text area when the item in the combo box is selected
	 *
	 */
	private class PreDefReasonListener implements ActionListener {
		public void actionPerformed(ActionEvent ev) {
			JComboBox cb = (JComboBox)ev.getSource();
			// Choosing the empty first entry sets the text to "", which clears any typed reason;
			// null only occurs when nothing is selected.
			String selReason = (String)cb.getSelectedItem();
			if (selReason != null){
				sigTextBox.setText(selReason);
			}
		}
	}

	private class PreDefAnnListener implements ActionListener {
		public void actionPerformed(ActionEvent ev) {
			JComboBox cb = (JComboBox)ev.getSource();
			String selReason = (String)cb.getSelectedItem();
			if (selReason != null){
				annTextArea.setText(selReason);
			}
		}
	}

	/**
	 * Inner class - restrict the characters entered into the text area to 255.
	 *
	 */
	private class ValidKeyDocument extends PlainDocument{
		private static final long serialVersionUID = 31;
		/**
		 * Trims each insertion so the document never goes over MAX_CHARS, keeping the leading part
		 * of the inserted text. For example, with 250 characters present, pasting 10 inserts only
		 * the first 5, and at 255 an empty string is inserted. setText removes the old text first,
		 * so a replacement is measured against an empty document.
		 */
		public void insertString(int pos, String insChars, AttributeSet attS) throws BadLocationException {

			int reasonLength = MAX_CHARS - getLength();
			if (insChars.length() > reasonLength){
				insChars = insChars.substring(0, reasonLength);
			}
			super.insertString(pos, insChars, attS);
		}
	}

}
