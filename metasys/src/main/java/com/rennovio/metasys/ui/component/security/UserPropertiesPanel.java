/*
 * Builds a Swing panel that shows and edits one security user's account properties: name,
 * description, password and password length limits, and a set of account flags. The controls are
 * loaded from the current user held by SecurityDataModel when the panel is built, and setModelToUI
 * copies them back into a SecurityUserModel. Which controls appear or are enabled depends on
 * several things: whether the edited user comes from Active Directory or RADIUS, the operator's
 * read-only rights, whether the agent account is involved, and the service mode. Once the
 * parent-aware constructor has attached the listeners, edits call updateParent, which pushes the
 * name and access type into the shared model and marks the ParentContainer changed. Two link-style
 * buttons ask the login service for the password complexity rules and the blocked password list,
 * and show each in a dialog.
 */
package com.rennovio.metasys.ui.component.security;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.image.IconResources;
import com.rennovio.framework.ui.component.DateField;
import com.rennovio.framework.util.DateUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.LoginServiceRemoteCommands;
import com.rennovio.metasys.util.DateTimeUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

public class UserPropertiesPanel extends JPanel
{
   private static final long serialVersionUID = 3204598569189664320L;

   public static final short   PASSWORD_SIZE              = 50;

   /**
    * Character limit for a local or RADIUS user name; AD user names use AD_USER_NAME_SIZE instead.
    */
   public static final short   USER_NAME_SIZE             = 30;

   /**
    * AD user names may hold up to 256 characters.
    */
   public static final short   AD_USER_NAME_SIZE          = 256;

   /**
    * Character limit passed to the description field when it is created.
    */
   public static final short   DESCRIPTION_SIZE           = 200;

   public final static Logger  logger                     = Logger.getLogger(UserPropertiesPanel.class);

   /**
    * Language code sent with each password complexity rules request. It is read from the current
    * user's profile at construction and can be replaced through setCurrentSelectedLanguage.
    */
   private String              currentSelectedLanguage;

   private static final int    MIN_PASWWORD_SIZE          = 2;

   private static final int    MIN_PASWWORD_LENGTH_VALUE  = 1;

   private static final int    MAX_PASWWORD_LENGTH_VALUE  = 50;

   private static final int    MIN_PASSWORD_LENGTH        = 8;

   private static final int    MAX_PASSWORD_LENGTH        = 50;

   private JPanel              fields;

   private JLabel              userNameLabel;

   private JLabel              descriptionLabel;

   private JLabel              passwordLabel;

   private JLabel              verifyPasswordLabel;

   private JLabel              minPasswordLengthLabel;

   private JLabel              maxPasswordLengthLabel;

   private FixedSizeTextField  userName;

   private FixedSizeTextField  description;

   private JPasswordField      password;

   private JPasswordField      verifyPassword;

   private FixedSizeTextField  minPasswordLength;

   private FixedSizeTextField  maxPasswordLength;

   /**
    * Text the password fields held when the user was loaded: eleven asterisks, an empty string, or
    * a hash from setHashedPassword. isPasswordModified compares against it, and the focus handlers
    * put it back into an emptied field.
    */
   private String              originalPassword;

   private JCheckBox           singleAccess;

   private JCheckBox           tempUser;

   private JLabel              expiresOn;

   private DateField           expiresDays;

   private JLabel              dayLabel;

   private JCheckBox           mustChange;

   private JCheckBox           cannotChange;

   private JCheckBox           accountDisabled;

   private JCheckBox           adAccountDeleted;

   private JCheckBox           adAccountDisabled;

   private JCheckBox           lockedOut;

   private JCheckBox           modifyOwn;

   private JCheckBox           viewItemTree;

   private JLabel              accessTypeLabel;

   private JComboBox<String>   accessType;

   private JCheckBox           disableAlarmPopUps;

   /**
    * Check states saved by setSingleAccess(true) and restored by setSingleAccess(false), so
    * turning single access on and then off again gives back the previous choices.
    */
   private boolean             tempUserWasSelected;

   private boolean             mustChangeWasSelected;

   private boolean             cannotChangeWasSelected;

   private boolean             modifyOwnWasSelected;

   /**
    * Container told about edits through setChanged. It is null after the no-argument constructor,
    * which makes updateParent do nothing.
    */
   private ParentContainer     parent;

   private JButton             complexityRuleBtn;

   private JButton             blockedPasswordsBtn;

   private JScrollPane         scrollPane;

   private JPanel              contentPane;

   /**
    * Builds and loads the panel through the no-argument constructor first, and only then stores
    * the parent and attaches listeners. As a result, the selections made while loading fire no
    * listener and do not mark the parent changed.
    */
   UserPropertiesPanel(ParentContainer parent)
   {
      this();
      this.parent = parent;
      setListeners();
      currentSelectedLanguage = SecurityDataModel.instance().getCurrentUser().getUserProfile().getLanguage();
   }

   /**
    * Constructs the panel, placing its components in a scroll pane.
    */
   public UserPropertiesPanel()
   {
      // A one-column GridLayout lets the single scroll pane fill the whole panel.
      super(new GridLayout(1, 0));
      // Components must exist before the layout code below adds them.
      createComponents();
      contentPane = new JPanel();
      contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
      contentPane.setAlignmentX(LEFT_ALIGNMENT);
      fields.setLayout(new GridBagLayout());

      // Only a vertical scroll bar can ever appear; horizontal scrolling is switched off.
      scrollPane = new JScrollPane(contentPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      add(scrollPane);

      // add components to the fields panel
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      // Each row pairs a label added with gridwidth 1 and weightx 1 with a control added with
      // gridwidth REMAINDER and weightx 0, which ends the row. The constraint object is reused, so
      // every value set here carries over to later adds until it is changed.
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.gridwidth = 1;
      gridBagConstraints.ipadx = 0;
      gridBagConstraints.insets = new Insets(1, 1, 1, 1);
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.weightx = 1.0;
      fields.add(userNameLabel, gridBagConstraints);
      gridBagConstraints.weightx = 0.0;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      fields.add(userName, gridBagConstraints);
      gridBagConstraints.gridwidth = 1;
      gridBagConstraints.weightx = 1.0;
      fields.add(descriptionLabel, gridBagConstraints);
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.weightx = 0.0;
      fields.add(description, gridBagConstraints);
      gridBagConstraints.gridwidth = 1;
      gridBagConstraints.weightx = 1.0;
      fields.add(passwordLabel, gridBagConstraints);
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.weightx = 0.0;
      fields.add(password, gridBagConstraints);
      gridBagConstraints.gridwidth = 1;
      gridBagConstraints.weightx = 1.0;
      fields.add(verifyPasswordLabel, gridBagConstraints);
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.weightx = 0.0;
      fields.add(verifyPassword, gridBagConstraints);

      // The two link buttons share one row with a small top gap: blockedPasswordsBtn spans 17
      // cells and complexityRuleBtn takes the rest of the row.
      gridBagConstraints.insets = new java.awt.Insets(3, 0, 0, 0);
      gridBagConstraints.gridwidth = 17;
      fields.add(blockedPasswordsBtn, gridBagConstraints);
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      fields.add(complexityRuleBtn, gridBagConstraints);

      gridBagConstraints.weightx = 1.0;
      // Top insets of 4 stay in effect for every row added after this point.
      gridBagConstraints.insets = new java.awt.Insets(4, 0, 0, 0);
      gridBagConstraints.gridwidth = 1;
      gridBagConstraints.weightx = 1.0;
      fields.add(minPasswordLengthLabel, gridBagConstraints);
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.weightx = 0.0;
      fields.add(minPasswordLength, gridBagConstraints);
      gridBagConstraints.gridwidth = 1;
      gridBagConstraints.weightx = 1.0;
      fields.add(maxPasswordLengthLabel, gridBagConstraints);
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.weightx = 0.0;
      fields.add(maxPasswordLength, gridBagConstraints);
      // From here on each checkbox takes a whole row, except the expiry label and date field,
      // which share the row after the temporary user box.
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.weightx = 1.0;
      fields.add(singleAccess, gridBagConstraints);
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.weightx = 1.0;
      fields.add(tempUser, gridBagConstraints);
      gridBagConstraints.gridwidth = 1;
      fields.add(expiresOn, gridBagConstraints);
      gridBagConstraints.weightx = 0.0;
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      fields.add(expiresDays, gridBagConstraints);
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.weightx = 1.0;
      fields.add(mustChange, gridBagConstraints);

      // The condition reduces to "not config mode, or not a cloud deployment", so only a
      // config-mode cloud deployment leaves this box out of the layout.
      if (!(MetasysProperties.serviceModeIsConfig()) || (MetasysProperties.serviceModeIsConfig()
            && !(FrameworkProperties.isCloudDeployment())))
      {
         gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
         gridBagConstraints.weightx = 1.0;
         fields.add(cannotChange, gridBagConstraints);
      }

      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.weightx = 1.0;
      fields.add(accountDisabled, gridBagConstraints);
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.weightx = 1.0;
      fields.add(lockedOut, gridBagConstraints);
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.weightx = 1.0;
      fields.add(adAccountDeleted, gridBagConstraints);
      gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gridBagConstraints.weightx = 1.0;
      fields.add(adAccountDisabled, gridBagConstraints);

      // Same test as above: in a config-mode cloud deployment these profile, tree, alarm pop-up
      // and access type controls are never added, although they are still created and loaded by
      // setUIToModel.
      if (!(MetasysProperties.serviceModeIsConfig()) || (MetasysProperties.serviceModeIsConfig()
            && !(FrameworkProperties.isCloudDeployment())))
      {
         gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
         gridBagConstraints.weightx = 1.0;
         fields.add(modifyOwn, gridBagConstraints);
         gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
         fields.add(viewItemTree, gridBagConstraints);

         gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
         fields.add(disableAlarmPopUps, gridBagConstraints);
         gridBagConstraints.gridwidth = 1;
         gridBagConstraints.weightx = 1.0;
         fields.add(accessTypeLabel, gridBagConstraints);
         gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
         gridBagConstraints.weightx = 0.0;
         fields.add(accessType, gridBagConstraints);
      }

      // BoxLayout ignores the BorderLayout constraint, so the fields and the optional notice are
      // stacked in the order they are added.
      contentPane.add(fields, BorderLayout.CENTER);
      contentPane.revalidate();

      // The AD user notification text (if necessary)
      if (isCurrentUserFromActiveDirectory())
      {
         // A transparent, word-wrapped text area shows the notice below the fields, with a 20 by
         // 30 pixel empty border.
         JTextArea activeDirectoryUserNotificationTextArea = new JTextArea();
         activeDirectoryUserNotificationTextArea.setOpaque(false);
         activeDirectoryUserNotificationTextArea.setLineWrap(true);
         activeDirectoryUserNotificationTextArea.setWrapStyleWord(true);
         activeDirectoryUserNotificationTextArea
               .setText(LangStringResources.getString("security.ui.propertypanel.message.activedirectoryuserinstructions"));
         activeDirectoryUserNotificationTextArea.setBorder(BorderFactory.createEmptyBorder(20, 30, 20, 30));
         contentPane.add(activeDirectoryUserNotificationTextArea, BorderLayout.CENTER);
         contentPane.revalidate();
      }
      // Loading the model last means every control already exists and already has its user-type
      // enablement from createComponents.
      currentSelectedLanguage = SecurityDataModel.instance().getCurrentUser().getUserProfile().getLanguage();
      setUIToModel();
   }

   /**
    * Asks the login service for the rules text for the logged-in operator in
    * currentSelectedLanguage. A CommandExecutionException goes to the caller, where the button
    * handler shows it in an error dialog.
    */
   private StringBuilder getPasswordComplexityRules() throws CommandExecutionException
   {
      return LoginServiceRemoteCommands.passwordComplexityRules(FrameworkProperties.userName, currentSelectedLanguage);
   }

   /**
    * Affects only later complexity rule requests; labels already built keep their text.
    */
   public void setCurrentSelectedLanguage(String currentSelectedLanguage)
   {
      this.currentSelectedLanguage = currentSelectedLanguage;
   }

   private boolean isCurrentUserFromActiveDirectory()
   {
      return SecurityDataModel.instance().getCurrentUser().isActiveDirectoryUser();
   }

   private boolean isCurrentUserFromRadius()
   {
      return SecurityDataModel.instance().getCurrentUser().isRadiusUser();
   }

   /**
    * True when the edited user's properties report that the AD account sync did not succeed.
    * createComponents then marks the name, description and the two AD flags with a question icon
    * and tooltip.
    */
   private boolean isCurrentUserSyncFailed()
   {
      return !(SecurityDataModel.instance().getCurrentUser().getUserProperties().getADAcctSyncd());
   }

   /**
    * Provides a common place to instantiate the components.
    */
   private void createComponents()
   {
      // Checkboxes whose text depends on the user type are created blank and labelled in the
      // branches below.
      fields = new JPanel();
      singleAccess = new JCheckBox();
      tempUser = new JCheckBox();
      mustChange = new JCheckBox(LangStringResources.getString("security.ui.propertypanel.label.usermustchangepassword"));
      cannotChange = new JCheckBox(LangStringResources.getString("security.ui.propertypanel.label.usercannotchangepassword"));
      accountDisabled = new JCheckBox();
      adAccountDeleted = new JCheckBox(LangStringResources.getString("security.ui.propertypanel.label.adAccountDeleted"));
      adAccountDisabled = new JCheckBox(
            LangStringResources.getString("security.ui.propertypanel.label.activedirectoryaccountdisabled"));
      lockedOut = new JCheckBox(LangStringResources.getString("security.ui.propertypanel.label.accountlockedout"));
      passwordLabel = new JLabel(LangStringResources.getString("security.ui.propertypanel.label.password") + ":");
      verifyPasswordLabel = new JLabel(
            LangStringResources.getString("security.ui.propertypanel.label.verifypassword") + ":");
      minPasswordLengthLabel = new JLabel(
            LangStringResources.getString("security.ui.propertypanel.label.minpasswordlength") + ":");
      maxPasswordLengthLabel = new JLabel(
            LangStringResources.getString("security.ui.propertypanel.label.maxpasswordlength") + ":");
      // HTML text in blue and underlined, together with the border and rollover switched off
      // further down, makes these two buttons look like links.
      complexityRuleBtn = new JButton("<HTML><FONT color=\"#000099\"><U>"
            + LangStringResources.getString("security.ui.viewPasswordPolicies") + "</U></FONT></HTML>");
      blockedPasswordsBtn = new JButton("<HTML><FONT color=\"#000099\"><U>"
            + LangStringResources.getString("security.ui.viewBlockedPasswords") + "</U></FONT></HTML>");

      // An AD user name may be up to AD_USER_NAME_SIZE characters. Other user names are limited to
      // USER_NAME_SIZE, with a whitelist array holding the at sign and backslash.
      if (isCurrentUserFromActiveDirectory())
      {
         userName = new FixedSizeTextField(AD_USER_NAME_SIZE);
         userName.setColumns(20);
      }
      else
      {
         char[] whitelist = { '@', '\\' };
         userName = new FixedSizeTextField(UserPropertiesPanel.USER_NAME_SIZE, whitelist);
         userName.setColumns(20);
      }

      description = new FixedSizeTextField(UserPropertiesPanel.DESCRIPTION_SIZE);
      // Both password fields get the same focus behaviour from createPasswordField.
      password = createPasswordField();
      verifyPassword = createPasswordField();
      minPasswordLength = new FixedSizeTextField(MIN_PASWWORD_SIZE, MIN_PASWWORD_LENGTH_VALUE,
            MAX_PASWWORD_LENGTH_VALUE);
      maxPasswordLength = new FixedSizeTextField(MIN_PASWWORD_SIZE, MIN_PASWWORD_LENGTH_VALUE,
            MAX_PASWWORD_LENGTH_VALUE);

      modifyOwn = new JCheckBox(
            LangStringResources.getString("security.ui.propertypanel.label.usercanmodifyprofile"));

      // If the current user is an Active Directory user, toggle various aspects of the UI so that they are consistent
      if (isCurrentUserFromActiveDirectory())
      {
         // The username and description label words are a bit different for Active Directory User
         userNameLabel = new JLabel(LangStringResources
               .getString("security.ui.propertypanel.label.activedirectoryusername") + ":");
         descriptionLabel = new JLabel(LangStringResources
               .getString("security.ui.propertypanel.label.activedirectorydescription") + ":");

         // Check boxes - the text is reworded per Active Directory
         singleAccess.setText(LangStringResources
               .getString("security.ui.propertypanel.label.activedirectorysingleaccessuser"));
         tempUser.setText(LangStringResources
               .getString("security.ui.propertypanel.label.activedirectorytemporaryuser"));
         accountDisabled.setText(LangStringResources
               .getString("security.ui.propertypanel.label.activedirectorymetasysaccesssuspended"));
         // lockedOut is replaced by a new box with AD wording rather than relabelled. Because
         // layout and setListeners run afterwards, the replacement is the one shown and listened
         // to.
         lockedOut = new JCheckBox(LangStringResources
               .getString("security.ui.propertypanel.label.activedirectorymetasysaccountlockedout"));

         if (isCurrentUserSyncFailed())
         {
            // Display some icons indicating cached values are shown...
            userNameLabel.setIcon(IconResources.getIcon("security.question.bubble"));
            userNameLabel.setToolTipText(LangStringResources.getString("security.ui.cachedvalues"));
            descriptionLabel.setIcon(IconResources.getIcon("security.question.bubble"));
            descriptionLabel.setToolTipText(LangStringResources.getString("security.ui.cachedvalues"));
            adAccountDisabled.setIcon(IconResources.getIcon("security.question.bubble"));
            adAccountDisabled.setToolTipText(LangStringResources.getString("security.ui.cachedvalues"));
            adAccountDeleted.setIcon(IconResources.getIcon("security.question.bubble"));
            adAccountDeleted.setToolTipText(LangStringResources.getString("security.ui.cachedvalues"));
         }

         // Disable the password and account controls for AD users
         mustChange.setVisible(false);
         cannotChange.setVisible(false);
         password.setEnabled(false);
         verifyPassword.setEnabled(false);
         passwordLabel.setEnabled(false);
         verifyPasswordLabel.setEnabled(false);
         userNameLabel.setEnabled(false);
         userName.setEnabled(false);
         descriptionLabel.setEnabled(false);
         description.setEnabled(false);
         adAccountDisabled.setEnabled(false);
         adAccountDeleted.setEnabled(false);
         // modifyOwn is hidden for AD users, but setModelToUI still copies its state into the
         // model.
         modifyOwn.setVisible(false);
         minPasswordLengthLabel.setEnabled(false);
         minPasswordLength.setEnabled(false);
         maxPasswordLengthLabel.setEnabled(false);
         maxPasswordLength.setEnabled(false);

      }
      else // Metasys User
      {
         // The AD-only flags are hidden for local and RADIUS users. setUIToModel leaves them
         // unchecked for these users, so setModelToUI writes false for both.
         adAccountDeleted.setVisible(false);
         adAccountDisabled.setVisible(false);

         userNameLabel = new JLabel(LangStringResources.getString("security.ui.propertypanel.label.username") + ":");
         descriptionLabel = new JLabel(
               LangStringResources.getString("security.ui.propertypanel.label.description") + ":");

         // Check boxes
         singleAccess.setText(LangStringResources.getString("security.ui.propertypanel.label.singleaccessuser"));
         tempUser.setText(LangStringResources.getString("security.ui.propertypanel.label.temporaryuser"));
         accountDisabled.setText(LangStringResources.getString("security.ui.propertypanel.label.accountdisabled"));

         // RADIUS wording set here overrides the local labels and checkbox texts assigned just
         // above.
         if (isCurrentUserFromRadius())
         {
            // Disable the password controls for RADIUS users
            password.setEnabled(false);
            verifyPassword.setEnabled(false);
            // Must-change and cannot-change are cleared and disabled here. setUIToModel and
            // setSingleAccess skip selecting or enabling them for RADIUS users, so they stay
            // unchecked and locked.
            mustChange.setSelected(false);
            mustChange.setEnabled(false);
            cannotChange.setSelected(false);
            cannotChange.setEnabled(false);
            minPasswordLengthLabel.setEnabled(false);
            minPasswordLength.setEnabled(false);
            maxPasswordLengthLabel.setEnabled(false);
            maxPasswordLength.setEnabled(false);
            passwordLabel.setEnabled(false);
            verifyPasswordLabel.setEnabled(false);
            userNameLabel = new JLabel(
                  LangStringResources.getString("security.ui.propertypanel.label.radiususername") + ":");
            descriptionLabel = new JLabel(
                  LangStringResources.getString("security.ui.propertypanel.label.radiusdescription") + ":");

            singleAccess.setText(
                  LangStringResources.getString("security.ui.propertypanel.label.radiussingleaccessuser"));
            tempUser.setText(LangStringResources.getString("security.ui.propertypanel.label.radiustemporaryuser"));
            accountDisabled.setText(
                  LangStringResources.getString("security.ui.propertypanel.label.radiusaccountdisabled"));
         }

         // Tooltips for the two length fields of non-AD users show the range 8 - 50, built from
         // MAX_PASSWORD_LENGTH.
         minPasswordLength.setToolTipText("8 - " + UserPropertiesPanel.MAX_PASSWORD_LENGTH);
         maxPasswordLength.setToolTipText("8 - " + UserPropertiesPanel.MAX_PASSWORD_LENGTH);
      }

      complexityRuleBtn.setBorderPainted(false);
      complexityRuleBtn.setRolloverEnabled(false);
      complexityRuleBtn.setFocusPainted(false);
      complexityRuleBtn.setHorizontalAlignment(SwingConstants.LEFT);

      blockedPasswordsBtn.setBorderPainted(false);
      blockedPasswordsBtn.setRolloverEnabled(false);
      blockedPasswordsBtn.setFocusPainted(false);
      blockedPasswordsBtn.setHorizontalAlignment(SwingConstants.LEFT);

      // The expiry label is indented 10 pixels to read as a sub-item of the temporary user box.
      expiresOn = new JLabel(LangStringResources.getString("security.ui.propertypanel.label.expireson"));
      expiresOn.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
      expiresDays = new DateField();
      dayLabel = new JLabel(LangStringResources.getString("security.ui.propertypanel.label.days"));
      viewItemTree = new JCheckBox(
            LangStringResources.getString("security.ui.propertypanel.label.usercanviewdefaulttree"));
      disableAlarmPopUps = new JCheckBox(
            LangStringResources.getString("security.ui.propertypanel.label.disablealarmpopups"));

      accessTypeLabel = new JLabel(LangStringResources.getString("security.ui.accesstype"));
      // Index order matters: setModelToUI stores the selected index, so 0 is standard, 1 lite and
      // 2 tenant.
      String[] accessTypes = { LangStringResources.getString("security.ui.standarduser"),
            LangStringResources.getString("security.ui.liteuser"),
            LangStringResources.getString("security.ui.tenantuser") };
            accessType = new JComboBox<String>(accessTypes);
            // Access type cannot be changed in UI-lite service mode.
            accessType.setEnabled(!(MetasysProperties.serviceModeIsUILite()));

      // Read-only restrictions are applied after the user-type branches, so they win over the
      // enablement set above.
      if (SecurityDataModel.isCurrentUserReadOnly())
      {
         description.setEnabled(false);
         descriptionLabel.setEnabled(false);

         singleAccess.setEnabled(false);
         tempUser.setEnabled(false);

         expiresOn.setEnabled(false);
         expiresDays.setEnabled(false);

         cannotChange.setEnabled(false);

         modifyOwn.setEnabled(false);
         viewItemTree.setEnabled(false);
         accessType.setEnabled(false);
         accessTypeLabel.setEnabled(false);

         minPasswordLengthLabel.setEnabled(false);
         minPasswordLength.setEnabled(false);
         maxPasswordLengthLabel.setEnabled(false);
         maxPasswordLength.setEnabled(false);

         // When isCurrentADUserReadOnly also holds, alarm pop-ups are locked, and the account
         // disabled box is locked too if the AD account is flagged deleted.
         if (SecurityDataModel.isCurrentADUserReadOnly())
         {
            disableAlarmPopUps.setEnabled(false);
            if (SecurityDataModel.instance().getCurrentUser().getUserProperties().getADAcctDeleted())
            {
               accountDisabled.setEnabled(false);

            }
         }

         // A read-only operator keeps the password fields only when logged in as the agent
         // account, or when editing their own account (names compared ignoring case). For example,
         // operator A editing user B gets them disabled.
         String userName = FrameworkProperties.userName;
         if ( !userName.equalsIgnoreCase("MetasysSysAgent")
               && !userName.equalsIgnoreCase(SecurityDataModel.instance().getCurrentUser().getName()))
         {
            password.setEnabled(false);
            verifyPassword.setEnabled(false);
            passwordLabel.setEnabled(false);
            verifyPasswordLabel.setEnabled(false);
         }
         // In UI-lite mode the basic agent account cannot have its disabled flag changed.
         if (MetasysProperties.serviceModeIsUILite() && SecurityDataModel.isCurrentUserBasicSysAgent())
            accountDisabled.setEnabled(false);

         // For the agent account the password and must-change controls are locked as well, even
         // when an operator edits their own account.
         if (SecurityDataModel.isCurrentUserMetasysSysAgent())
         {
            mustChange.setEnabled(false);
            disableAlarmPopUps.setEnabled(false);
            password.setEnabled(false);
            verifyPassword.setEnabled(false);
            passwordLabel.setEnabled(false);
            verifyPasswordLabel.setEnabled(false);
         }
      }
   }

   /**
    * Each password field clears its placeholder on focus so the user types a fresh value, and puts
    * the placeholder back if the field is left empty.
    */
   private JPasswordField createPasswordField()
   {
      final FixedSizePasswordField field = new FixedSizePasswordField();
      // Input is capped at MAX_PASSWORD_LENGTH, 50 characters.
      field.setMaxSize(MAX_PASSWORD_LENGTH);
      field.addFocusListener(new FocusAdapter()
      {
         @Override
         public void focusGained(FocusEvent e)
         {
            // isPasswordModified always checks the main password field. So focusing verifyPassword
            // clears it only while the main field still holds originalPassword.
            if (!isPasswordModified())
            {
               field.setText("");
            }
            // When the field keeps an earlier typed value, selecting it all means new typing
            // replaces it.
            field.selectAll();
         }

         @Override
         public void focusLost(FocusEvent e)
         {
            // Leaving a field empty restores originalPassword, for instance the eleven asterisks,
            // so an untouched password still counts as unmodified.
            if (field.getText().isEmpty())
            {
               field.setText(originalPassword);
            }
         }
      });
      return field;
   }

   /**
    * @param userModel
    *           a <code>SecurityUserModel</code> containing user information. component data.
    */
   void setModelToUI( SecurityUserModel userModel )
   {
      // Despite its name, this copies the controls into userModel's properties, the opposite
      // direction of setUIToModel.
      SecurityUserPropertiesModel userProperties = userModel.getUserProperties();

      userProperties.setName(userName.getText().trim());
      if (isCurrentUserFromRadius())
      {
         // RADIUS users store the fixed MetasysProperties.UnusedRadiusPassword in both password
         // values, since their password fields are disabled and blank.
         userProperties.setPassword(new String(MetasysProperties.UnusedRadiusPassword));
         userProperties.setVerifyPassword(new String(MetasysProperties.UnusedRadiusPassword));
      }
      else
      {
         // Otherwise the fields' text goes in as it is; an unchanged field still holds the
         // placeholder or hash from originalPassword.
         userProperties.setPassword(new String(password.getPassword()));
         userProperties.setVerifyPassword(new String(verifyPassword.getPassword()));
      }
      userProperties.setDescription(description.getText());
      userProperties.setSingleAccessUser(singleAccess.isSelected());
      userProperties.setTemporaryUser(tempUser.isSelected());
      userProperties.setMustChangePassword(mustChange.isSelected());
      userProperties.setCannotChangePassword(cannotChange.isSelected());
      userProperties.setAccountDisabled(accountDisabled.isSelected());
      userProperties.setADAcctDeleted(adAccountDeleted.isSelected());
      userProperties.setADAcctDisabled(adAccountDisabled.isSelected());
      userProperties.setAccountLockedOut(lockedOut.isSelected());
      userProperties.setModifyOwnProfile(modifyOwn.isSelected());
      userProperties.setCanViewNavTree(viewItemTree.isSelected());
      userProperties.setCanDisableAlarmPopUps(disableAlarmPopUps.isSelected());

      // A temporary user's expiry date is stored as a short ISO local date string. For any other
      // user the stored date is an empty string.
      if (userProperties.isTemporaryUser())
      {
         userProperties.setUserExpiresDate(DateUtil.getShortISOLocalDateString(expiresDays.getDate()));
      }
      else
      {
         // Clear the expiration date
         userProperties.setUserExpiresDate("");
      }

      // Stores the combo index, which is -1 if nothing is selected.
      userProperties.setAccessType(accessType.getSelectedIndex());
      // An empty length field is stored as 0. Otherwise the trimmed text is parsed, so " 12 "
      // becomes 12, and non-numeric text makes Integer.parseInt throw NumberFormatException.
      if (minPasswordLength.getText().trim().isEmpty())
      {
         userProperties.setMinPasswordLength(0);
      }
      else
      {
         userProperties.setMinPasswordLength(Integer.parseInt(minPasswordLength.getText().trim()));
      }
      if (maxPasswordLength.getText().trim().isEmpty())
      {
         userProperties.setMaxPasswordLength(0);
      }
      else
      {
         userProperties.setMaxPasswordLength(Integer.parseInt(maxPasswordLength.getText().trim()));
      }
   }

   private void setUIToModel()
   {
      // Loads every control from the current user in SecurityDataModel. It runs once at the end of
      // construction, before any listener exists.
      SecurityUserPropertiesModel userProperties = SecurityDataModel.instance().getCurrentUser().getUserProperties();

      userName.setText(userProperties.getName());
      userName.setToolTipText(userProperties.getName());
      // The agent and basic system accounts keep their name read-only.
      if (!isUserNameEditable())
      {
         userName.setEnabled(false);
         userNameLabel.setEnabled(false);
      }

      description.setText(userProperties.getDescription());

      // Set the password fields
      if (userProperties.getPassword() != null && !userProperties.getPassword().isEmpty())
      {
         // don't know the password so just display these characters to be clear that one is set
         password.setText("***********");
         verifyPassword.setText("***********");
         // The shown placeholder becomes originalPassword, so the fields count as unmodified until
         // edited, and the focus handlers can restore it.
         originalPassword = "***********";
      }
      else
      {
         // if a password is not already configured, just display an empty string in both fields
         password.setText("");
         verifyPassword.setText("");
         originalPassword = "";
      }
      // flag that the verify password matches the stored password
      userProperties.setVerifyPassword(userProperties.getPassword());

      // RADIUS users see blank password fields whatever was stored.
      if (isCurrentUserFromRadius())
      {
         password.setText("");
         verifyPassword.setText("");
      }

      // Length limits are shown as stored, 0 included.
      minPasswordLength.setText(String.valueOf(userProperties.getMinPasswordLength()));
      maxPasswordLength.setText(String.valueOf(userProperties.getMaxPasswordLength()));
      SecurityUserModel currentUser = SecurityDataModel.instance().getCurrentUser();
      // An ID of -1 is checked against the default language, which must be "en" ignoring case and
      // surrounding spaces. Any other user's profile language must equal "en_US" exactly, so
      // "de_DE" turns the complexity features off. Even when true is passed,
      // enablePasswordFeatures still applies its own checks.
      if ((Integer.parseInt(currentUser.getId())) == -1)
      {
         if (!(MetasysProperties.defaultLanguage.trim().equalsIgnoreCase("en")))
         {
            enablePasswordFeatures(false);
         }
         else
         {
            enablePasswordFeatures(true);

         }
      }
      else
      {
         if (!(currentUser.getUserProfile().getLanguage().equals("en_US")))
         {
            enablePasswordFeatures(false);
         }
         else
         {
            enablePasswordFeatures(true);
         }
      }

      singleAccess.setSelected(userProperties.isSingleAccessUser());
      tempUser.setSelected(userProperties.isTemporaryUser());
      // Runs after tempUser is set, so the expiry controls follow the loaded state.
      setTempEnablement();

      // A temporary user's stored expiry string is parsed, and any parse failure falls back to the
      // server date with a warning logged. A non-temporary user gets a disabled field showing the
      // server date, so checking the box later starts from that date.
      if (userProperties.isTemporaryUser())
      {
         Date dateToUse = null;
         try
         {
            dateToUse = DateUtil.stringToShortLocalISODate(userProperties.getUserExpiresDate());
         }
         catch (Exception e)
         {
            // If we couldn't parse the string date, log a warning and default to the server date
            StringBuffer msg = new StringBuffer("Failed to parse expiration date (").append(userProperties.getUserExpiresDate())
                  .append(") for temporary user with ID=")
                  .append(SecurityDataModel.instance().getCurrentUser().getId()).append(". Defaulting to current server date.");
            logger.warn(msg);
            logger.debug(msg.toString());

            dateToUse = DateTimeUtil.getServerDate();
         }
         expiresDays.setDate(dateToUse);
      }
      else
      {
         expiresDays.setEnabled(false);
         expiresDays.setDate(DateTimeUtil.getServerDate());
      }

      // RADIUS users keep the cleared boxes set in createComponents.
      if (isCurrentUserFromRadius() ==  false)
      {
         mustChange.setSelected(userProperties.mustChangePassword());
         cannotChange.setSelected(userProperties.getCannotChangePassword());
      }
      // Locks the opposite box when either one is checked; for example, must-change checked
      // disables cannot-change.
      setChangePasswordEnablement();

      accountDisabled.setSelected(userProperties.getAccountDisabled());

      // An enabled agent account gets this box locked, so it cannot be disabled from here. A
      // disabled agent account can still be re-enabled, after which the listener locks the box.
      if (SecurityDataModel.isCurrentUserMetasysSysAgent() && !accountDisabled.isSelected())
      {
         accountDisabled.setEnabled(false);
      }
      lockedOut.setSelected(userProperties.getAccountLockedOut());
      // Locked-out can only be cleared: the box is enabled only while checked, and its listener
      // disables it once unchecked.
      lockedOut.setEnabled(lockedOut.isSelected());

      if (isCurrentUserFromActiveDirectory())
      {
         adAccountDeleted.setSelected(userProperties.getADAcctDeleted());
         adAccountDisabled.setSelected(userProperties.getADAcctDisabled());
      }

      modifyOwn.setSelected(userProperties.canModifyOwnProfile());
      viewItemTree.setSelected(userProperties.getCanViewNavTree());
      // keep track of this so the Nav Tree can be refreshed on save
      UserProfileHelper.setUserCanSeeHardwareNavTree(userProperties.getCanViewNavTree());
      disableAlarmPopUps.setSelected(userProperties.getCanDisableAlarmPopUps());

      // Applies the single-access suppression after all other boxes are loaded, so their loaded
      // states are saved into the WasSelected fields before being cleared.
      if (userProperties.isSingleAccessUser())
      {
         setSingleAccess(true);
      }

      // JComboBox.setSelectedIndex throws IllegalArgumentException for any index other than -1, 0,
      // 1 or 2.
      accessType.setSelectedIndex(userProperties.getAccessType());
   }

   /**
    * Indicates whether the user name is editable.
    * 
    * @return <code>true</code> if and only if the user name can be editted
    */
   private boolean isUserNameEditable()
   {
      return !(SecurityDataModel.instance().isMetasysSysUser()) && !(SecurityDataModel.instance().isBasicSysUser());
   }

   /**
    * Defines the UI listeners.
    */
   private void setListeners()
   {
      // One key listener marks the parent changed on every typed key in any of the six text
      // fields; programmatic setText calls do not trigger it.
      KeyAdapter keyListener = new KeyAdapter()
      {
         @Override
         public void keyTyped( KeyEvent e )
         {
            updateParent();
         }
      };
      userName.addKeyListener(keyListener);
      description.addKeyListener(keyListener);
      password.addKeyListener(keyListener);
      verifyPassword.addKeyListener(keyListener);
      minPasswordLength.addKeyListener(keyListener);
      maxPasswordLength.addKeyListener(keyListener);

      // An ItemListener also fires on programmatic setSelected calls made after it is attached,
      // not only on clicks.
      singleAccess.addItemListener(new ItemListener()
      {
         @Override
         public void itemStateChanged( ItemEvent e )
         {
            setSingleAccess(singleAccess.isSelected());
            updateParent();
         }
      });

      // ActionListeners on checkboxes fire only on user clicks, not on setSelected, so the
      // restores done in setSingleAccess do not reach these handlers.
      tempUser.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed( ActionEvent e )
         {
            setTempEnablement();
            updateParent();
         }
      });

      expiresDays.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed( ActionEvent e )
         {
            updateParent();
         }
      });

      mustChange.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed( ActionEvent e )
         {
            // Checking must-change disables cannot-change and unchecking re-enables it; the
            // cannot-change listener below mirrors this.
            cannotChange.setEnabled(!mustChange.isSelected());
            updateParent();
         }
      });

      cannotChange.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed( ActionEvent e )
         {
            mustChange.setEnabled(!cannotChange.isSelected());
            updateParent();
         }
      });

      complexityRuleBtn.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed( ActionEvent e )
         {
            // A failed request prints the stack trace and shows an error dialog.
            try
            {
               // The StringBuilder returned by the service is passed as the message, and
               // JOptionPane shows a non-component message through its toString.
               JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(UserPropertiesPanel.this),
                     getPasswordComplexityRules(),
                     LangStringResources.getString("security.ui.passwordComplexity"), JOptionPane.INFORMATION_MESSAGE);
            }
            catch (CommandExecutionException cee)
            {
               cee.printStackTrace();
               JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(UserPropertiesPanel.this),
                     cee.getMessage(),
                     LangStringResources.getString("security.ui.passwordComplexity"), JOptionPane.ERROR_MESSAGE);
            }
         }
      });

      blockedPasswordsBtn.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed( ActionEvent e )
         {

            try
            {
               // The blocked list is fetched from the login service on every click. It is shown
               // read-only in a monospaced, borderless text area inside a 200 by 80 scroll pane,
               // under the guideline text.
               String blockedPasswords = LoginServiceRemoteCommands.getBlockedPasswords();
               String guideline = LangStringResources.getString("security.ui.blockedWordsGuideline");
               String guidelineExample = LangStringResources.getString("security.ui.blockedWordsGuidelineEx");
               JTextArea area = new JTextArea(blockedPasswords);
               JLabel label = new JLabel(
                     "<HTML>" + guideline + "<br><br>" + guidelineExample + "<br><br></HTML>");
               JScrollPane pane = new JScrollPane(area);
               // Clearing the area's preferred size lets it size itself from its text, so the
               // scroll pane can scroll a long list.
               area.setPreferredSize(null);
               pane.setPreferredSize(new Dimension(200, 80));
               pane.setAlignmentX(LEFT_ALIGNMENT);
               area.setFont(new Font("Monospaced", Font.PLAIN, 12));
               area.setEditable(false);
               area.setBackground(fields.getBackground());
               pane.setBackground(fields.getBackground());
               area.setBorder(null);
               pane.setBorder(null);

               JPanel panel = new JPanel();
               panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
               panel.add(label);
               panel.add(Box.createRigidArea(new Dimension(0, 5)));
               panel.add(pane);
               panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
               // The dialog content is fixed at 550 by 285 pixels.
               panel.setPreferredSize(new Dimension(550, 285));
               JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(UserPropertiesPanel.this),
                     panel,
                     LangStringResources.getString("security.ui.blockedPasswrodList"),
                     JOptionPane.PLAIN_MESSAGE);

            }
            catch (CommandExecutionException cee)
            {
               cee.printStackTrace();
               JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(UserPropertiesPanel.this),
                     cee.getMessage(),
                     LangStringResources.getString("security.ui.blockedPasswrodList"),
                     JOptionPane.ERROR_MESSAGE);
            }
         }
      });

      accountDisabled.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed( ActionEvent e )
         {
            // Same agent rule as in setUIToModel: once the agent account is re-enabled, the box
            // locks.
            if (SecurityDataModel.isCurrentUserMetasysSysAgent() && !accountDisabled.isSelected())
            {
               accountDisabled.setEnabled(false);
            }
            updateParent();
         }
      });

      adAccountDeleted.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed( ActionEvent e )
         {
            updateParent();
         }
      });

      lockedOut.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed( ActionEvent e )
         {
            // Unchecking locks the box, so the account cannot be marked locked out again from this
            // panel.
            lockedOut.setEnabled(lockedOut.isSelected());
            updateParent();
         }
      });

      adAccountDisabled.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed( ActionEvent e )
         {
            updateParent();
         }
      });

      modifyOwn.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed( ActionEvent e )
         {
            updateParent();
         }
      });

      viewItemTree.addItemListener(new ItemListener()
      {
         @Override
         public void itemStateChanged( ItemEvent e )
         {
            // keep track of this so the Nav Tree can be refreshed on save
            UserProfileHelper.setUserCanSeeHardwareNavTree(viewItemTree.isSelected());
            updateParent();
         }
      });

      disableAlarmPopUps.addItemListener(new ItemListener()
      {
         @Override
         public void itemStateChanged( ItemEvent e )
         {
            updateParent();
         }
      });

      // Fires for user choices and for programmatic selection changes made after attachment.
      accessType.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed( ActionEvent e )
         {
            updateParent();
         }
      });
   }

   /**
    * Ties the expiry controls to tempUser and blocks single access while the user is temporary. It
    * does nothing for read-only operators, whose controls createComponents has already fixed.
    */
   private void setTempEnablement()
   {
      if (!(SecurityDataModel.isCurrentUserReadOnly()))
      {
         expiresDays.setEnabled(tempUser.isSelected());
         expiresOn.setEnabled(tempUser.isSelected());
         dayLabel.setEnabled(tempUser.isSelected());
         // Temporary and single access exclude each other in the UI: checking temporary disables
         // singleAccess, and setSingleAccess disables tempUser.
         singleAccess.setEnabled(!tempUser.isSelected());
         // Textfield colors are used when a control is enabled, gray when disabled
         if (!tempUser.isSelected())
         {
            expiresDays.setBackground(getBackground());
         }
         else
         {
            Color color = (Color) UIManager.getLookAndFeel().getDefaults().get("TextField.background");
            expiresDays.setBackground(color);
         }
      }
   }

   /**
    * Changes the disabled/enabled state of components if a possible switch to/from single access user is imminent. NOTE:
    * This method doesn't actually make a change to the selected with regard to single access.
    * 
    * @param singleAccessUser
    *           true to indicate a possible switch of single access user.
    */
   private void setSingleAccess( boolean singleAccessUser )
   {
      // Locks the boxes that conflict with single access; RADIUS users' password boxes are left
      // alone.
      tempUser.setEnabled(!singleAccessUser);
      if (isCurrentUserFromRadius() == false)
      {
         mustChange.setEnabled(!singleAccessUser);
         cannotChange.setEnabled(!singleAccessUser);
      }
      modifyOwn.setEnabled(!singleAccessUser);

      // Turning single access off restores the saved checks, then reapplies the must/cannot
      // exclusion, since both boxes were just enabled. Example: with must-change checked, turning
      // single access on saves true and clears the box; turning it off checks the box again and
      // disables cannot-change.
      if (!singleAccessUser)
      {
         // if we are not going to be single access user, restore these check marks.
         tempUser.setSelected(tempUserWasSelected);
         mustChange.setSelected(mustChangeWasSelected);
         cannotChange.setSelected(cannotChangeWasSelected);
         modifyOwn.setSelected(modifyOwnWasSelected);
         setChangePasswordEnablement();
      }
      else
      {
         // if we are going to be single access user, suppress these check marks.
         tempUserWasSelected = tempUser.isSelected();
         tempUser.setSelected(false);
         mustChangeWasSelected = mustChange.isSelected();
         mustChange.setSelected(false);
         cannotChangeWasSelected = cannotChange.isSelected();
         cannotChange.setSelected(false);
         modifyOwnWasSelected = modifyOwn.isSelected();
         modifyOwn.setSelected(false);
      }
   }

   /**
    * Only ever disables; callers that need the boxes enabled must enable them first.
    */
   private void setChangePasswordEnablement()
   {
      if (mustChange.isSelected())
      {
         cannotChange.setEnabled(false);
      }

      if (cannotChange.isSelected())
      {
         mustChange.setEnabled(false);
      }
   }

   boolean isPasswordModified()
   {
      // With "***********" as originalPassword, leaving the field untouched gives false and typing
      // "abc" gives true. When originalPassword is empty, an empty field counts as unmodified.
      return !(new String(password.getPassword()).equals(originalPassword));
   }

   /**
    * Puts the hash into both fields and makes it the new baseline, so isPasswordModified reports
    * false until the user edits again.
    */
   void setHashedPassword( String hashedPassword )
   {
      originalPassword = hashedPassword;
      password.setText(originalPassword);
      verifyPassword.setText(originalPassword);
   }

   /**
    * Updates the parent with the current user.
    */
   private void updateParent()
   {
      // Without a parent nothing happens, not even the model updates below.
      if (parent != null)
      {
         // Name and access type go into the shared current user at once; every other control
         // reaches a model only through setModelToUI.
         SecurityDataModel.instance().getCurrentUser().getUserProperties().setName(userName.getText().trim());
         // Index -1 means nothing is selected, and it is not stored.
         if (accessType.getSelectedIndex() != -1)
         {
            SecurityDataModel.instance().getCurrentUser().getUserProperties()
            .setAccessType(accessType.getSelectedIndex());
         }
         parent.setChanged(true);
      }
   }

   /**
    * True only when someone other than the agent account is logged in and the edited user is the
    * agent account; both names are compared ignoring case.
    */
   private boolean IsCurrentUserMetasysSysAgent()
   {
      return !FrameworkProperties.userName.equalsIgnoreCase("MetasysSysAgent")
            && SecurityDataModel.instance().getCurrentUser().getName().equalsIgnoreCase("MetasysSysAgent");
   }

   /**
    * Complexity features are barred for AD users, for RADIUS users, and for the agent account when
    * another operator edits it.
    */
   private boolean IsAllowed()
   {
      return !isCurrentUserFromActiveDirectory() && !IsCurrentUserMetasysSysAgent() && !isCurrentUserFromRadius();

   }

   /**
    * The first call resets every complexity control. The second call alone decides the final
    * state, which is enable AND IsAllowed(); the length fields also stay off for read-only users.
    */
   void enablePasswordFeatures( boolean enable )
   {
      enablePasswordComplexityFeatures(false);
      // Example: passing true for an AD user gives IsAllowed false, so all six controls stay off.
      enablePasswordComplexityFeatures(IsAllowed() && enable);
   }

   private void enablePasswordComplexityFeatures( boolean enable )
   {

      // Read-only operators lose the two length fields and their labels but keep the two view
      // buttons.
      minPasswordLengthLabel.setEnabled(enable && !SecurityDataModel.isCurrentUserReadOnly());
      minPasswordLength.setEnabled(enable && !SecurityDataModel.isCurrentUserReadOnly());
      maxPasswordLengthLabel.setEnabled(enable && !SecurityDataModel.isCurrentUserReadOnly());
      maxPasswordLength.setEnabled(enable && !SecurityDataModel.isCurrentUserReadOnly());
      complexityRuleBtn.setEnabled(enable);
      blockedPasswordsBtn.setEnabled(enable);

      // When the edited user is the agent account, all six controls end disabled whatever enable
      // says.
      if (SecurityDataModel.isCurrentUserMetasysSysAgent())
      {
         minPasswordLengthLabel.setEnabled(false);
         minPasswordLength.setEnabled(false);
         maxPasswordLengthLabel.setEnabled(false);
         maxPasswordLength.setEnabled(false);
         complexityRuleBtn.setEnabled(false);
         blockedPasswordsBtn.setEnabled(false);
      }

   }
}
