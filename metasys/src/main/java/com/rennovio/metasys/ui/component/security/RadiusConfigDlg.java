/*
 * Presents a modal dialog that loads the RADIUS settings through RadiusRemoteCommands, lets the
 * user edit them, and writes them back. The constructor does four things in order: it builds the
 * layout, tunes the shared port format, hooks port validation, and then loads the current config.
 * That config becomes origConfig, the baseline saveValues compares against so that unchanged
 * settings are not sent. The checkbox's action greys out the value fields when RADIUS
 * authentication is off. The port listener disables Save while a port is out of range. A static
 * getPublicKey sets up RSA and RC2 helpers with CryptoHome, independent of any dialog instance.
 */
package com.rennovio.metasys.ui.component.security;

import com.rennovio.domain.radius.RadiusConfig;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.util.security.CryptoHome;
import com.rennovio.framework.util.security.RC2Crypto;
import com.rennovio.framework.util.security.RC2EncryptedData;
import com.rennovio.framework.util.security.RSACrypto;
import com.rennovio.metasys.command.LoginServiceRemoteCommands;
import com.rennovio.metasys.command.radius.RadiusRemoteCommands;
import com.rennovio.metasys.command.radius.RadiusStatus;
import com.rennovio.metasys.ui.component.preferences.SystemPreferenceManager;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * This class is a dialog for configuring the Radius capabilities.
 */
@SuppressWarnings("serial")
public class RadiusConfigDlg extends JDialog implements PropertyChangeListener
{
  private static Logger logger = Logger.getLogger(RadiusConfigDlg.class.getName());
  /**
   * Fixed label size applied by createValueField so every label takes the same width and the value
   * fields line up.
   */
  private Dimension     tagSize                      = new Dimension(225, 21);
  private JCheckBox     radiusAuth                   = new JCheckBox(new RadiusAuthAction());
  private JLabel        radiusServerLabel            = new JLabel(LangStringResources.getString("security.ui.radiusconfig.RadiusServerLabel"));
  private JLabel        radiusServerPortLabel        = new JLabel(LangStringResources.getString("security.ui.radiusconfig.RadiusServerPortLabel"));
  private JLabel        radiusClientPortLabel        = new JLabel(LangStringResources.getString("security.ui.radiusconfig.RadiusServerClientLabel"));
  private JLabel        radiusSharedSecretLabel      = new JLabel(LangStringResources.getString("security.ui.radiusconfig.RadiusSharedSecretLabel"));
  private JLabel        nasNameLabel                 = new JLabel(LangStringResources.getString("security.ui.radiusconfig.NasNameLabel"));
  private JTextField    radiusServerTexfield         = new JTextField("0.0.0.0");
  private JTextField    radiusSharedSecretTexfield   = new FixedSizeTextField(25);
  private JTextField    nasNameTexfield              = new JTextField();
  /**
   * One format instance given to both port fields; the constructor tunes it after the fields are
   * built, and the fields see those settings through this same object.
   */
  private NumberFormat  numberFormat                 = NumberFormat.getNumberInstance();
  private JFormattedTextField radiusServerPortTextfield    = new JFormattedTextField(numberFormat);
  private JFormattedTextField radiusClientPortTextfield  = new JFormattedTextField(numberFormat);
  private JComboBox<String>   authTypeDropDown             = new JComboBox<String>();
  private JLabel        authTypeLabel                = new JLabel(LangStringResources.getString("security.ui.radiusconfig.AuthTypeLabel"));
  /**
   * Created in layoutPanel and null until then, so layoutPanel must run before anything touches
   * the buttons.
   */
  private JButton       saveButton                   = null;
  private JButton       applyButton                  = null;
  /**
   * Baseline from the last load or successful save; saveValues only sends a new config when it
   * differs from this one.
   */
  private RadiusConfig  origConfig                    = null; // to see if anything changed or not
 
  private static final RC2Crypto rc2Crypto     = (RC2Crypto)CryptoHome.getInstance("RC2");
  private static final RSACrypto rsaCrypto     = (RSACrypto)CryptoHome.getInstance("RSA");
  
  /**
   * Static, so shared by all dialogs: once a key exchange returns keyNeeded true, later
   * getPublicKey calls skip the remote request.
   */
  private static boolean hasKey = false;
  
  public RadiusConfigDlg(JDialog parentDialog) throws CommandExecutionException
  {
    super(parentDialog, true); 
    setSize(620, 390);
    setTitle(LangStringResources.getString("security.ui.radiusconfig.title"));
    // Must come before the setEnabled calls below, because the buttons are only created inside
    // layoutPanel.
    layoutPanel();
    
    // With grouping off a port shows as 1812 rather than with a separator; five integer digits
    // cover the largest valid port, 65535.
    numberFormat.setGroupingUsed(false);
    numberFormat.setMaximumIntegerDigits(5);
    numberFormat.setMinimumFractionDigits(0);

    radiusServerPortTextfield.setToolTipText(LangStringResources.getString("security.ui.radiusconfig.PortRangeToolTip"));
    // The listeners are added before getDefaults, so the loaded ports already pass through
    // propertyChange and a stored out-of-range port shows red as soon as the dialog opens.
    radiusServerPortTextfield.addPropertyChangeListener("value", this);
    radiusClientPortTextfield.setToolTipText(LangStringResources.getString("security.ui.radiusconfig.PortRangeToolTip"));
    radiusClientPortTextfield.addPropertyChangeListener("value", this);
    saveButton.setEnabled(true);
    applyButton.setEnabled(true);
    radiusAuth.setEnabled(true);

    //Retrieve the current values right away
    getDefaults(); 
  }

  /**
   * Fetches the stored config, keeps it as the baseline and fills the fields. Any failure shows an
   * error box and is rethrown as CommandExecutionException, which makes the constructor fail too.
   * Enablement is set from the loaded checkbox state only after a successful load.
   */
  private void getDefaults() throws CommandExecutionException
  {
    try
    {
      origConfig = RadiusRemoteCommands.getRadiusConfig();
      initializeFields(origConfig);
      
    }
    catch (Exception e)
    {
      WizardUtil.displayErrorBox(this.getParent(), LangStringResources.getString("security.ui.radiusconfig.error.getConfig"));
      throw new CommandExecutionException("Failed to Retrieve RadiusConfig");
    }
    setEnablement(radiusAuth.isSelected());
  }
  
  /**
   * Ports are unboxed with intValue and rewrapped as Long, so the fields hold the type that
   * propertyChange and getValuesFromFields cast back to.
   */
  private void initializeFields(RadiusConfig config) throws Exception
  {
    radiusAuth.setSelected(config.isRadiusAuthenticationEnabled());
    radiusServerTexfield.setText(config.getradiusServer());
    radiusSharedSecretTexfield.setText(config.getSharedSecret());
    nasNameTexfield.setText(config.getNasIdentifier());
    radiusServerPortTextfield.setValue(new Long(config.getServerPort().intValue()));
    radiusClientPortTextfield.setValue(new Long(config.getClientPort().intValue()));
    
  }
  /**
   * Toggles the value fields and the mechanism combo together; the checkbox itself stays enabled
   * so RADIUS can be switched back on.
   */
  private void setEnablement(boolean enabled)
  {
    authTypeDropDown.setEnabled(enabled);
    radiusServerTexfield.setEnabled(enabled);
    radiusSharedSecretTexfield.setEnabled(enabled);
    nasNameTexfield.setEnabled(enabled);
    radiusServerPortTextfield.setEnabled(enabled);
    radiusClientPortTextfield.setEnabled(enabled);
  }
  
  private void layoutPanel()
  {
    JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
    mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    mainPanel.add(radiusAuth, BorderLayout.NORTH);
    
    // Six label/value rows follow; every row has weighty 5, so extra height is spread evenly
    // between them.
    JPanel valuesPanel = new JPanel(new GridBagLayout());
    mainPanel.add(valuesPanel, BorderLayout.CENTER);
    valuesPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
    
    // A single mechanism is offered, so the combo always has a selection for getValuesFromFields
    // to read.
    String[] elements = { LangStringResources.getString("security.ui.radiusconfig.AuthMechanismMSCHAPv2")};
    DefaultComboBoxModel dcbm = new DefaultComboBoxModel(elements);
    authTypeDropDown.setModel(dcbm);
    Insets inset = new Insets(1, 1, 1, 1);
    GridBagConstraints gbc1 = new GridBagConstraints(0, 0, 1, 1, 1, 5, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, inset, 0, 0);
    GridBagConstraints gbc2 = new GridBagConstraints(0, 1, 1, 1, 1, 5, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, inset, 0, 0);
    GridBagConstraints gbc3 = new GridBagConstraints(0, 2, 1, 1, 1, 5, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, inset, 0, 0);
    GridBagConstraints gbc4 = new GridBagConstraints(0, 3, 1, 1, 1, 5, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, inset, 0, 0);
    GridBagConstraints gbc5 = new GridBagConstraints(0, 4, 1, 1, 1, 5, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, inset, 0, 0);
    GridBagConstraints gbc6 = new GridBagConstraints(0, 5, 1, 1, 1, 5, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, inset, 0, 0);
    valuesPanel.add(createValueField(radiusServerLabel,       radiusServerTexfield),       gbc1);
    valuesPanel.add(createValueField(radiusServerPortLabel,   radiusServerPortTextfield),   gbc2);
    valuesPanel.add(createValueField(radiusClientPortLabel,   radiusClientPortTextfield),   gbc3);
    valuesPanel.add(createValueField(radiusSharedSecretLabel, radiusSharedSecretTexfield),  gbc4);
    valuesPanel.add(createValueField(nasNameLabel,            nasNameTexfield),            gbc5);
    valuesPanel.add(createValueField(authTypeLabel,           authTypeDropDown),           gbc6);
    
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 20));
    applyButton = new JButton(new ApplyAction());
    saveButton  = new JButton(new SaveAction());
    JButton cancelButton = new JButton(new CancelAction());
    buttonPanel.add(saveButton);
    buttonPanel.add(applyButton);
    buttonPanel.add(cancelButton);
    
    JPanel contentPanel = new JPanel(new BorderLayout());
    contentPanel.add(mainPanel, BorderLayout.CENTER);
    contentPanel.add(buttonPanel, BorderLayout.SOUTH);
    
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(contentPanel, BorderLayout.CENTER);
  }
  
  /**
   * Wraps a label and its editor in one row panel: the label is pinned to tagSize and
   * right-aligned on the west side, and the editor fills the rest.
   */
  private JComponent createValueField(JLabel component, JComponent value)
  {
    JPanel panel = new JPanel(new BorderLayout(5, 1));
    panel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
    component.setSize(tagSize);
    component.setPreferredSize(tagSize);
    component.setMinimumSize(tagSize);
    component.setHorizontalAlignment(SwingConstants.RIGHT);
    panel.add(component, BorderLayout.WEST);
    panel.add(value, BorderLayout.CENTER);
    return panel;
  }
  
  /**
   * Builds a config from the fields and sends it only when equals reports a difference from
   * origConfig, so a second Apply without edits sends nothing. Any exception, including one while
   * reading the fields, shows the save error box and is rethrown as CommandExecutionException.
   */
  private void saveValues() throws CommandExecutionException
  {
    try
    {
      RadiusConfig newConfig = getValuesFromFields();
      if (!origConfig.equals(newConfig))
      {
         // The preference is written before the remote call, so if setRadiusConfig throws, the
         // preference already holds the new checkbox state while origConfig keeps the old
         // baseline.
         writeStatusToSystemPrefs();
         RadiusRemoteCommands.setRadiusConfig(newConfig);
         // The baseline moves only after a successful remote call, so after a failed save the next
         // Apply or Save still sees a difference.
         origConfig = newConfig;
      }
    }
    catch (Exception e)
    {
      WizardUtil.displayErrorBox(this.getParent(), LangStringResources.getString("security.ui.radiusconfig.error.saveConfig"));
      throw new CommandExecutionException("Failed to save RadiusConfig");
    }
  }

  /**
   * Read-modify-write of the RadiusStatus held by SystemPreferenceManager that changes only its
   * enabled flag.
   */
  private void writeStatusToSystemPrefs()
  {
    RadiusStatus status = SystemPreferenceManager.getInstance().getRadiusStatus();
    status.setRadiusAuthEnabled(radiusAuth.isSelected());
    SystemPreferenceManager.getInstance().setRadiusStatus(status);
  }
 
  /**
   * Builds a fresh config from the current controls. If a port field's value cannot be cast to
   * Long, the cast throws and that port falls back to 1812.
   */
  private RadiusConfig getValuesFromFields() throws Exception
  {
    RadiusConfig newConfig = new RadiusConfig();
    newConfig.setRadiusAuthenticationEnabled(radiusAuth.isSelected());
    newConfig.setRadiusServer(radiusServerTexfield.getText());
    newConfig.setNasIdentifier(nasNameTexfield.getText());
    newConfig.setSharedSecret(radiusSharedSecretTexfield.getText());
    Long port ;
    try
    {
      port = (Long)radiusServerPortTextfield.getValue();
    }
    catch (Exception e)
    {
      port = new Long(1812);
    }
    newConfig.setServerPort(new Integer(port.intValue()));
    try
    {
      port = (Long)radiusClientPortTextfield.getValue();
    }
    catch (Exception e)
    {
      port = new Long(1812);
    }
    newConfig.setClientPort(new Integer(port.intValue()));
    // Only one mechanism is currently supported.
    newConfig.setAuthMechanism(authTypeDropDown.getSelectedItem().toString());
    return newConfig;
  }
  
  /**
   * Validates the two port fields whenever their committed value changes. A value that cannot be
   * cast to Long is treated as -1 and lands in the invalid branch. For example, 70000 exceeds
   * 65535: the field turns red, Save is disabled and focus returns to the field. A value of 1812
   * restores the white background and re-enables Save.
   */
  public void propertyChange(PropertyChangeEvent arg0)
  {
    Object arg = arg0.getSource();
    // Only the two port fields register this listener; events from any other source are ignored.
    if ((arg == radiusServerPortTextfield) || (arg == radiusClientPortTextfield))
    { 
      Long value;
      try
      {
        value = (Long)((JFormattedTextField)arg).getValue();
      }
      catch (Exception e)
      {
        value = new Long(-1);
      }
      if (value < 0 || value > 65535)  // Restrict values
      {
        saveButton.setEnabled(false);
        ((JFormattedTextField)arg).setBackground(Color.red);
        ((JFormattedTextField)arg).requestFocus();
      }
      else
      {
        ((JFormattedTextField)arg).setBackground(Color.white);
        saveButton.setEnabled(true);
      }
    }
  }

  /**
   * Encrypts with the given RC2 helper and returns null when encryption throws, after logging the
   * error.
   */
  private RC2EncryptedData encryptTheCredentials(RC2Crypto crypto, String stringToEncrypt)
  {
    RC2EncryptedData encryptedPassword = null;
    try
    {
      encryptedPassword = (RC2EncryptedData)crypto.encrypt(stringToEncrypt);
    }
    catch (Exception e)
    {
      logger.error("Failed to encrypt the credentials.", e);
    }
    return encryptedPassword;
  }
  
  /**
   * Asks the login service for its key table. Only when the table's "keyNeeded" entry is true does
   * it initialize the RSA helper from that table, initialize the RC2 helper and register both with
   * CryptoHome. A missing or false entry leaves hasKey false, so the next call asks again. A
   * CommandExecutionException is logged and is likewise retried on the next call.
   */
  public static void getPublicKey()
  {
    if (!hasKey)
    {
      try
      {
        Hashtable key = LoginServiceRemoteCommands.getPublicKey();

        Boolean tmp = (Boolean) key.get("keyNeeded");
        
        if( logger.isDebugEnabled() )
        {
          logger.debug("Used encrypted login = " + tmp );
        }
        
        // A missing entry counts as false instead of failing on unboxing.
        hasKey = tmp != null ? tmp.booleanValue() : false;

        if ( hasKey )
        {
          // Both helpers are initialized before they are registered with CryptoHome.
          rsaCrypto.initializeFromParameters(key);
          rc2Crypto.initialize();

          CryptoHome.setCurrentSecretKeyUtility(rc2Crypto);
          CryptoHome.setCurrentRSAUtility(rsaCrypto);
        }
      }
      catch (CommandExecutionException e)
      {
        logger.error("Failed to get public key:", e);
      }
    }
  }
 
  /**
   * Closes the dialog without saving, dropping any edits made since the last Apply.
   */
  private class CancelAction extends AbstractAction
  {
    public CancelAction()
    {
      putValue(AbstractAction.NAME, LangStringResources.getString("common.cancel"));
    }
    
    public void actionPerformed(ActionEvent arg0)
    {
      RadiusConfigDlg.this.dispose();
    }
  }
  
  /**
   * Saves but keeps the dialog open; saveValues has already shown the error box on failure, so
   * this only adds a log entry.
   */
  private class ApplyAction extends AbstractAction
  {
    public ApplyAction()
    {
      putValue(AbstractAction.NAME, LangStringResources.getString("common.apply"));
    }
    
    public void actionPerformed(ActionEvent arg0)
    {
       try 
       {
         saveValues();
       }
       catch (CommandExecutionException cee)
       {
         logger.error("Failed to save RadiusConfig", cee);
         // Do nothing - it is displayed to the user via saveValues.
       }
    }
  }
  
  /**
   * Saves and then disposes; the dialog closes even when saving failed, after saveValues has shown
   * its error box.
   */
  private class SaveAction extends AbstractAction
  {
    public SaveAction()
    {
      putValue(AbstractAction.NAME, LangStringResources.getString("common.save"));
    }
    
    public void actionPerformed(ActionEvent arg0)
    {
      try 
      {
        saveValues();
      }
      catch (CommandExecutionException cee)
      {
        // Do nothing - it is displayed to the user via saveValues.
      }
      RadiusConfigDlg.this.dispose();
    }
  }
 
  /**
   * Bound to the RADIUS checkbox; each click re-applies setEnablement from the new selection
   * state.
   */
  private class RadiusAuthAction extends AbstractAction
  {
    public RadiusAuthAction()
    {
      putValue(AbstractAction.NAME, LangStringResources.getString("security.ui.radiusconfig.radiusauth"));
    }

    public void actionPerformed(ActionEvent e)
    {
      setEnablement(radiusAuth.isSelected());
    }
  }
}
