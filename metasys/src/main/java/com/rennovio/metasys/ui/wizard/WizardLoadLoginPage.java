/*
 * Collects and tests the login credentials that a wizard needs before it loads, downloads, syncs,
 * patches, copies security data, passes through to devices or upgrades devices. updateMode picks
 * which areas are shown: a site login block, a device login block over a checkable device table,
 * or, for device upgrade, a split pane holding two filtered views of that same table model. The
 * test buttons read credentials through getUserId and getPassword, run a connection or
 * authentication request for the checked devices, and write the results into the shared table
 * model and the result labels. Field edits and table changes call updateValidation, which reruns
 * validateItem and tells the owning ChildListener only when validity flips. Callers load devices
 * through setSelectedItems and then read getCredentialDeviceMap, getCommunicateThruSite and the
 * credential getters.
 */
package com.rennovio.metasys.ui.wizard;

import com.rennovio.domain.command.Command;
import com.rennovio.domain.command.Parameter;
import com.rennovio.domain.command.ParameterList;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.DomainString;
import com.rennovio.domain.core.Pair;
import com.rennovio.domain.core.ValueList;
import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.image.IconResources;
import com.rennovio.framework.ui.component.BaseComponentFactorySingleton;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.util.security.CryptoHome;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.AuthenticateUserMcrCmd;
import com.rennovio.metasys.command.remote.ArchiveWS;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.BooleanCellEditor;
import com.rennovio.metasys.ui.component.ModifyCheckBoxCellRenderer;
import com.rennovio.metasys.ui.component.device.ArchiveDevice;
import com.rennovio.metasys.ui.component.device.Device;
import com.rennovio.metasys.ui.component.security.DelayedMaskingTextField;
import com.rennovio.metasys.ui.wizard.deviceConnection.DeviceConnection;
import com.rennovio.metasys.ui.wizard.loadWizard.LoadWizardCommunicationsOptions;
import com.jidesoft.grid.AbstractTableRowFilter;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.CellStyleTableHeader;
import com.jidesoft.grid.ContextSensitiveTable;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.HeaderStyleModel;
import com.jidesoft.grid.IFilterableTableModel;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableScrollPane;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.icons.CheckBoxIcon;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.zip.DataFormatException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * Implements ChildListener so the owner can ask it for validateItem and it can receive
 * updateValidation calls; the owner is itself a ChildListener and is notified in turn.
 */
public class WizardLoadLoginPage extends JPanel implements ChildListener
{
	private static final Logger logger = Logger.getLogger( WizardLoadLoginPage.class  );
	
	/**
	 * Margin for the instruction text areas; its left value of 15 is also added to the indent of
	 * the clear-tab button so that button lines up with the description text.
	 */
	private static final Insets TEXTINSETS = new Insets( 10, 15, 10, 10 );

	/**
	 * Result texts are compared as strings: validateItem treats a result label as passed only when
	 * its text equals LOGIN_OK_TEXT, and the row filters treat LOGIN_NOT_OK_TEXT the same as an
	 * empty status.
	 */
	final private String LOGIN_OK_TEXT = LangStringResources.getString( "loadWizard.LoginIdOK" );
	final private String LOGIN_NOT_OK_TEXT = LangStringResources.getString( "loadWizard.LoginIdNotOK" );
	
	/**
	 * Status values written into table rows; any status that is non-empty and not
	 * LOGIN_NOT_OK_TEXT moves a row from the upper action-needed table to the lower
	 * selected-action table.
	 */
	final private String UPGRADE_SECDB_TEXT = LangStringResources.getString( "loadWizard.Login.upgradeSecDB" );
	final private String CLEAR_SECDB_TEXT = LangStringResources.getString( "loadWizard.Login.clearSecDB" );
	final private String LOGIN_PARTIAL_OK_TEXT = LangStringResources.getString( "loadWizard.LoginIdPartialOK" );
	final private String NOT_REQUIRED_STRING = LangStringResources.getString( "loadWizard.Login.NotRequired" );
	final private String NO_SECURITY_DB_STRING = LangStringResources.getString( "loadWizard.Login.NoSecDB" );
	/**
	 * The look-and-feel color goes through getRGB into new Color(int), which ignores alpha and
	 * gives an opaque color; the key must be defined, otherwise getColor returns null and building
	 * the page throws.
	 */
	final private Color INVALID_COLOR = new Color( UIManager.getColor( "JCI.invalidBackground" ).getRGB() );
	/**
	 * Parent listener that updateValidation notifies whenever this page's validity changes.
	 */
	private ChildListener owner;
	
	private HeaderPanel headerPanel = new HeaderPanel();
	private JPanel userPanel = new JPanel();
	private JPanel jPanelSite = new JPanel();
	private JPanel jPanelDeviceLogin = new JPanel();

	/**
	 * The one table model shared by the main device table and both filtered upgrade tables;
	 * setupTable creates it, so it is null until jbInit has run that method.
	 */
	private WizardLoadLoginTableModel selectedItems = null;
	/**
	 * Created in setupTable and setupSplitPane; jbInit adds them to the layout only after both
	 * have run.
	 */
	private TableScrollPane jPanelDevicesTable = null;
	private TableScrollPane upgradeActionNeededTable = null;
	private TableScrollPane upgradeActionTable = null;
	private JideSplitPane deviceUpgradeSplitPane = null;
	
	

	private JCITextArea jTextAreaComViaSite = new JCITextArea( );
	private JCheckBox jCheckBoxComViaSite = new JCheckBox( );
	private JLabel jLabelSiteUsername = new JLabel( );
	private DelayedMaskingTextField jTextFieldSiteUsername = new DelayedMaskingTextField( Integer.MAX_VALUE );
	private JLabel jLabelSitePassword = new JLabel( );
	private JPasswordField jPasswordFieldSitePassword = new JPasswordField( );
	private JButton jButtonCheckSiteLogin = BaseComponentFactorySingleton.instance().createJciButton();
	private JLabel jLabelCheckSiteLoginResult = new JLabel( );
	
	private JCITextArea jTextAreaDeviceInstructions = new JCITextArea( );
	private JLabel jLabelDeviceUsername = new JLabel( );
	private DelayedMaskingTextField jTextFieldDeviceUsername = new DelayedMaskingTextField( Integer.MAX_VALUE );
	private JLabel jLabelDevicePassword = new JLabel( );
	private JPasswordField jPasswordFieldDevicePassword = new JPasswordField( );
	private JButton jButtonCheckDeviceLogin = BaseComponentFactorySingleton.instance().createJciButton();
	private JLabel jLabelCheckDeviceLoginResult = new JLabel( );
	
	/**
	 * Replaced by a new field in setupSplitPane; only that later instance is shown on screen and
	 * read by getPassword.
	 */
	private JPasswordField upgradeDevicePassword = new JPasswordField( );
	private JCITextArea upgradeDeviceLoginResult = new JCITextArea( );
	private JButton upgradeCheckLogin = BaseComponentFactorySingleton.instance().createJciButton();
	
	/**
	 * Enabled by the table listeners only while some row is checked; each click marks every
	 * checked row for clearing.
	 */
	private JButton clearButton = BaseComponentFactorySingleton.instance().createJciButton();
	
	/**
	 * Current wizard mode; updateMode, getUserId, getPassword, the test handlers and validateItem
	 * branch on it. The constructor does not call updateMode, so panel visibility is only settled
	 * once setLoginMode or setSourceItem runs.
	 */
	private LoginMode mode = LoginMode.Upload;
	
	public enum LoginMode
	{
		SecurityCopy,
		Upload,
		Download,
		Sync,
		CodeDownload,
		DeviceUpgrade,
		Patch,
		/**
		 * SiteDiscovery has no case in updateMode, so apart from the split pane being hidden it
		 * keeps whatever panel visibility the previous mode left.
		 */
		SiteDiscovery,
		PassThru,
		TrunkUtilitiesPassthru
	}
	
	
	/**
	 * Last result of validateItem, kept so updateValidation notifies the owner only on a change;
	 * it starts true.
	 */
	private boolean isValid = true;
	// other defaults
	private Color defaultColor = jLabelCheckDeviceLoginResult.getForeground( );
	private Color defaultBackground = jTextFieldDeviceUsername.getBackground( );
	private Border defaultBorder = jTextFieldDeviceUsername.getBorder( );

	/**
	 * Security copy source; it appears in the SecurityCopy instructions and is the only reference
	 * authenticateSecurityDB sends.
	 */
	private String sourceDeviceName;
	/**
	 * Used only by the regular test login: when non-null and non-empty they replace the online
	 * reference and IP address of each ArchiveDevice built for a checked row.
	 */
	private String overrideDeviceName = null;
	private String overrideIpAddress = null;
	/**
	 * True when login goes through the site; the checkbox sets it, and updateMode resets it to
	 * false except in SecurityCopy, where it is forced true. While it is true, validateItem
	 * returns the site login result alone.
	 */
	private boolean communicateThruSite = false;
	/**
	 * Set by setSourceItem; in SecurityCopy it decides whether the device login block is shown.
	 */
	private boolean securitySourceRequiresAuthentication = false;
	/**
	 * Cache of security database file names filled by verifyVersionsForSecurity; it is fetched
	 * only while empty, so a failed or empty fetch is tried again on the next call.
	 */
	private List< String > availableSecDBFiles = new ArrayList< String >();
	private LoadWizardCommunicationsOptions commOptions = null;
	
	 //Construct the panel

  public WizardLoadLoginPage( int selection, ChildListener superParent )
  {
	  owner = superParent;
	    // Any exception while building the layout is logged and swallowed, so the page can be left
	    // partly built and no error reaches the caller.
	    try
	    {
	      jbInit( );
	    }
	    catch( Exception ex )
	    {
	    	logger.error( ex.getMessage(), ex
	    			);
	    }
  }

  //Component initialization
  private void jbInit( ) throws Exception
  {
    setLayout( new BorderLayout( ) );


    // Order matters: setupTable creates selectedItems and jPanelDevicesTable, and setupSplitPane
    // wraps selectedItems in filtered models and builds deviceUpgradeSplitPane; both must exist
    // before they are added to the panels below.
    setupSitePanel( );
    setupDevicePanel( );
    setupTable();
    setupSplitPane();
    // get user panel details in place
		userPanel.setLayout( new BorderLayout( ) );
		// Layout: the site block on top, then an etched panel with the device login block above
		// the area that holds the table or the split pane.
		userPanel.add( jPanelSite, BorderLayout.NORTH );

		JPanel childPanel = new JPanel( new BorderLayout( ) );
		childPanel.setBorder( BorderFactory.createEtchedBorder( ) );
		childPanel.add( jPanelDeviceLogin, BorderLayout.NORTH );
	
		
		// setup up device lists panels
		JPanel deviceAndResultsPanel = new JPanel( new GridBagLayout() );
		// RELATIVE places the split pane to the right of the table with equal weights; updateMode
		// shows the split pane only in DeviceUpgrade, where it hides the table, so the visible one
		// takes the space.
		GridBagConstraints gbc = new GridBagConstraints( 
				GridBagConstraints.RELATIVE,			//gridx (in rel to prev component)
				GridBagConstraints.RELATIVE,			//gridy
				1,										//gridwidth
				1,										//gridheight
				1.0,									//weightx
				1.0, 									//weighty,
				GridBagConstraints.CENTER,				//anchor
				GridBagConstraints.BOTH,				//fill
				new Insets( 0, 0, 0, 0 ),				//insets
				0, 										//ipadx
				0 										// ipady
				);
		deviceAndResultsPanel.add( jPanelDevicesTable, gbc );
		deviceAndResultsPanel.add( deviceUpgradeSplitPane, gbc );
		childPanel.add( deviceAndResultsPanel, BorderLayout.CENTER );
		
		userPanel.add( childPanel, BorderLayout.CENTER );

		add( headerPanel, BorderLayout.NORTH );
		add( userPanel, BorderLayout.CENTER );
	
  }
  
  private void setupSitePanel(  )
  {
	  jPanelSite.setLayout( new GridBagLayout( ) );
	    jTextAreaComViaSite.setMargin( TEXTINSETS );
	    jTextAreaComViaSite.setBorder( null );
	    jTextAreaComViaSite.setText( LangStringResources.getString( "loadWizard.SiteLoginInstruction" ) );
	    // In a cloud deployment in configuration service mode the checkbox starts selected and
	    // disabled; updateMode later sets its selection from communicateThruSite.
	    if ( FrameworkProperties.isCloudDeployment() && MetasysProperties.serviceModeIsConfig( ) )
	    {
	    	jCheckBoxComViaSite.setSelected( true );
	    	jCheckBoxComViaSite.setEnabled( false );
	    }
	    
	    
	    
	    jCheckBoxComViaSite.setText( LangStringResources.getString( "loadWizard.SiteCheckboxText" ) );
	    // The checkbox handler toggles communicateThruSite and the visibility of the site and
	    // device areas.
	    jCheckBoxComViaSite.addActionListener
														(
															new ActionListener( )
															{ 
																public void actionPerformed ( ActionEvent e ) 
																{
																	jCheckBoxComViaSite_actionPerformed ( e ); 
																}
															}
														 );
	    jLabelSiteUsername.setText( LangStringResources.getString( "loadWizard.ConnectAsText" ) );
	    // Each keystroke reruns validation so the owner follows field edits; the password fields
	    // also rerun it on focus loss, when the user leaves the field.
	    jTextFieldSiteUsername.addKeyListener( new KeyAdapter( )
	    {

	    	@Override
			public void keyTyped( KeyEvent arg0 )
	    	{
				super.keyTyped( arg0 );
				updateValidation( );
			}
	    });
	    jLabelSitePassword.setText( LangStringResources.getString( "loadWizard.PasswordText" ) );
	    jPasswordFieldSitePassword.addKeyListener(  new KeyAdapter( )
	    {

	    	@Override
			public void keyTyped( KeyEvent arg0 )
	    	{
				super.keyTyped( arg0 );
				updateValidation( );
			}
	    });
	    jPasswordFieldSitePassword.addFocusListener( new FocusAdapter( ) {

			@Override
			public void focusLost( FocusEvent e )
			{
				updateValidation( );
			}});
	    jButtonCheckSiteLogin.setText( LangStringResources.getString( "loadWizard.TestLoginButton" ) );
	    // The cursor is restored here as well as at the end of the handler because the handler can
	    // return early while still showing the wait cursor, when the site director device cannot
	    // be built.
	    jButtonCheckSiteLogin.addActionListener( new ActionListener( )
	    {
	      public void actionPerformed( ActionEvent e )
	      {
	        jButtonCheckSiteLogin_actionPerformed( e );
	        setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
	        updateValidation( );
	      }
	      
	    } );
	   


	    // place components in panels
	    GridBagConstraints gbc = new GridBagConstraints( 
				0,										//gridx
				0,										//gridy
				GridBagConstraints.REMAINDER,			//gridwidth
				1,										//gridheight
				1.0,									//weightx
				0.0, 									//weighty,
				GridBagConstraints.CENTER,				//anchor
				GridBagConstraints.HORIZONTAL,			//fill
				new Insets( 5, 10, 5, 10 ),				//insets
				0, 										//ipadx
				0 										// ipady
				);
	    // One constraints object is reused for every add; GridBagLayout copies the constraints
	    // when a component is added, so changing fields afterwards does not move components
	    // already placed.
	    jPanelSite.add( jTextAreaComViaSite, gbc );
	    
	    // Rows: 0 instructions, 1 checkbox, 2 user name, 3 password, 4 test button with its result
	    // label.
	    gbc.gridx = 0;
	    gbc.gridy = 1;
	    gbc.weightx = 1.0;
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
	    gbc.fill = GridBagConstraints.NONE;
	    jPanelSite.add( jCheckBoxComViaSite, gbc );
	    
	    gbc.gridx = 0;
	    gbc.gridy = 2;
	    gbc.weightx = 0;
	    gbc.gridwidth = 1;
	    gbc.fill = GridBagConstraints.NONE;
	    jPanelSite.add(jLabelSiteUsername, gbc );

	    // Labels get weight 0 and fields weight 1, so any extra width goes to the input fields.
	    gbc.gridx = 1;
	    gbc.gridy = 2;
	    gbc.weightx = 1.0;
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    jPanelSite.add( jTextFieldSiteUsername, gbc );

	    gbc.gridx = 0;
	    gbc.gridy = 3;
	    gbc.weightx = 0;
	    gbc.gridwidth = 1;
	    gbc.fill = GridBagConstraints.NONE;
	    jPanelSite.add( jLabelSitePassword, gbc );

	    gbc.gridx = 1;
	    gbc.gridy = 3;
	    gbc.weightx = 1.0;
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    jPanelSite.add( jPasswordFieldSitePassword, gbc );
	    
	    gbc.gridx = 1;
	    gbc.gridy = 4;
	    gbc.weightx = 0;
	    gbc.gridwidth = 1;
	    gbc.fill = GridBagConstraints.NONE;
	    // The test button sits in column 1 under the fields, and the result label to its right
	    // spans the rest of the row.
	    jPanelSite.add( jButtonCheckSiteLogin, gbc );

	    gbc.gridx = 2;
	    gbc.gridy = 4;
	    gbc.weightx = 1.0;
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    jPanelSite.add( jLabelCheckSiteLoginResult, gbc );

	  }
  
  /**
   * Same grid as the site block without the checkbox: instructions, user name, password, then test
   * button and result label.
   */
  private void setupDevicePanel(  )
  {

	  jPanelDeviceLogin.setLayout( new GridBagLayout( ) );
	    jPanelDeviceLogin.setBorder( null );
	    jTextAreaDeviceInstructions.setMargin( TEXTINSETS );
	    jLabelDeviceUsername.setText( LangStringResources.getString( "loadWizard.ConnectAsText" ) );
	    jTextFieldDeviceUsername.addKeyListener( new KeyAdapter( )
	    {
	    	@Override
			public void keyTyped( KeyEvent arg0 )
	    	{
				super.keyTyped( arg0 );
				updateValidation( );
			}
	    });
	    jLabelDevicePassword.setText( LangStringResources.getString( "loadWizard.PasswordText" ) );
	    jPasswordFieldDevicePassword.addKeyListener( new KeyAdapter( )
	    {

	    	@Override
			public void keyTyped( KeyEvent arg0 )
	    	{
				super.keyTyped( arg0 );
				updateValidation( );
			}
	    });
	    jPasswordFieldDevicePassword.addFocusListener( new FocusAdapter( )
	    {

			@Override
			public void focusLost( FocusEvent e )
			{
				updateValidation( );
			}});
	    
	    jButtonCheckDeviceLogin.setText( LangStringResources.getString( "loadWizard.TestLoginButton" ) );
	    // Runs the check for the current mode, then reruns validation so a changed result label
	    // reaches the owner.
	    jButtonCheckDeviceLogin.addActionListener( new ActionListener( )
	    {

	    	public void actionPerformed( ActionEvent e )
	    	{
	    		jButtonCheckDeviceLogin_actionPerformed( e );
	    		updateValidation( );
	    	}

	    });
	   

	    // place components in panels
	    GridBagConstraints gbc = new GridBagConstraints( 
				0,										//gridx
				0,										//gridy
				GridBagConstraints.REMAINDER,			//gridwidth
				1,										//gridheight
				1.0,									//weightx
				0.0, 									//weighty,
				GridBagConstraints.CENTER,				//anchor
				GridBagConstraints.HORIZONTAL,			//fill
				new Insets( 5, 10, 5, 10 ),				//insets
				0, 										//ipadx
				0 										// ipady
				);
	    jPanelDeviceLogin.add( jTextAreaDeviceInstructions, gbc );
	    
	    gbc.gridx = 0;
	    gbc.gridy = 1;
	    gbc.weightx = 0;
	    gbc.gridwidth = 1;
	    gbc.fill = GridBagConstraints.NONE;
	    jPanelDeviceLogin.add(jLabelDeviceUsername, gbc );

	    gbc.gridx = 1;
	    gbc.gridy = 1;
	    gbc.weightx = 1.0;
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    jPanelDeviceLogin.add( jTextFieldDeviceUsername, gbc );

	    gbc.gridx = 0;
	    gbc.gridy = 2;
	    gbc.weightx = 0;
	    gbc.gridwidth = 1;
	    gbc.fill = GridBagConstraints.NONE;
	    jPanelDeviceLogin.add( jLabelDevicePassword, gbc );

	    gbc.gridx = 1;
	    gbc.gridy = 2;
	    gbc.weightx = 1.0;
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    jPanelDeviceLogin.add( jPasswordFieldDevicePassword, gbc );
	    
	    gbc.gridx = 1;
	    gbc.gridy = 3;
	    gbc.weightx = 0;
	    gbc.gridwidth = 1;
	    gbc.fill = GridBagConstraints.NONE;
	    jPanelDeviceLogin.add( jButtonCheckDeviceLogin, gbc );

	    gbc.gridx = 2;
	    gbc.gridy = 3;
	    gbc.weightx = 1.0;
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    jPanelDeviceLogin.add( jLabelCheckDeviceLoginResult, gbc );

	  }
  
  /**
   * The main device table shows a new WizardLoadLoginTableModel through a SortableTableModel;
   * column 0 holds the row checkbox and, like column 3, cannot be sorted.
   */
  private void setupTable() {
	  selectedItems = new WizardLoadLoginTableModel( );
	  SortableTableModel model = new SortableTableModel(selectedItems);
		model.setColumnSortable( 0, false );
		model.setColumnSortable( 3, false );
		jPanelDevicesTable = new TableScrollPane( model );

		JTable table = jPanelDevicesTable.getMainTable();
		table.setModel( model );
		// ImageIcon cells use this page's own renderer.
		table.setDefaultRenderer( ImageIcon.class, new WizardLoadLoginTableCellRenderer( ) );
		
		// We'll need to respond to devices being checked/unchecked
		addTableListeners(model, table);
  }
  

  /**
   * Called once for the main table and once for each filtered upgrade table; each call adds
   * another listener to the shared selectedItems, so every model change runs all of them, each
   * reading checkboxes from its own table.
   */
  private void addTableListeners(SortableTableModel model, final JTable table) {
	if (table instanceof SortableTable)
	{
		( (SortableTable )table ).setSortable( true );
		( (SortableTable )table ).setSortingEnabled( true );
	}
	  
	  
	TableModelListener listener = new TableModelListener()
	{
		/**
		 * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
		 */
		public void tableChanged( TableModelEvent arg0 )
		{
			// is there at least one row checked?
			int index = table.convertColumnIndexToView( 0 );
			// If model column 0 is not in this table's view, as on the lower action table once its
			// first column is hidden, the index is -1 and the listener does nothing.
			if( index < 0 )
			{
				return;
			}

			boolean checked = false;
			boolean unchecked = false;
			// Only Boolean cells count, read through the view, so a filtered table sees only its
			// shown rows. Example: rows true and false set both flags, the loop stops and the
			// state is 2; an empty table leaves both false, state 0.
			for( int i = 0; i < table.getRowCount(); ++i )
			{
				Object check = table.getValueAt( i, index );
				if( check instanceof Boolean )
				{
					if( ( (Boolean)check ).booleanValue( ) )
					{
						checked = true;
					}
					else
					{
						unchecked = true;
					}
					if( checked && unchecked )
					{
						// We have at least one of each now...
						break;
					}
				}
			}
			
			// header check state: 0 unchecked, 1 checked, 2 partial
			int headerState;
			if( checked && unchecked )
			{
				headerState = 2;
			}
			else if( checked )
			{
				headerState = 1;
			}
			else
			{
				headerState = 0;
			}
			// The device test, upgrade test and clear buttons are enabled only while some row of
			// this table is checked; with none checked, the device test button shows a hint
			// tooltip.
			jButtonCheckDeviceLogin.setEnabled( checked );
			upgradeCheckLogin.setEnabled(checked);
			clearButton.setEnabled(checked);
			if (!checked)
			{
				jButtonCheckDeviceLogin.setToolTipText( "Select a device in the table below to enable" );
				upgradeCheckLogin.setToolTipText("");
				clearButton.setToolTipText("");
			}
			
			// find check icon and modify
			HeaderStyleModel headerModel = (HeaderStyleModel)selectedItems;
			// The icon comes from the shared model's header style for column 0, so every listener
			// updates the same CheckBoxIcon and repaints its own header.
			CellStyle style = headerModel.getHeaderStyleAt( 0, 0 );
			if( style.getIcon( ) instanceof CheckBoxIcon )
			{
				((CheckBoxIcon)style.getIcon( )).setState( headerState );
				table.getTableHeader().repaint();
			}
			// Revalidates so a change in checked rows reaches the owner.
			updateValidation( );
		}
	};
	
	selectedItems.addTableModelListener(listener);
	
	// Disable column resizing and column reordering
	JTableHeader header = table.getTableHeader();
	header.setResizingAllowed( false );
	header.setReorderingAllowed( false );
	// And monitor click on checkbox header
	JideSwingUtilities.insertMouseListener(header, new MouseAdapter()
		{		
			// Inserted at index 0 of the header's mouse listeners so it runs ahead of those
			// already installed; it acts only when the click lands on the checkbox icon.
			@Override
			public void mouseClicked( MouseEvent e )
			{
				// Only a CellStyleTableHeader carries styled header cells with the checkbox icon;
				// clicks from any other source are ignored.
				if( ! (e.getSource() instanceof CellStyleTableHeader) )
				{
					return;
				}
				final CellStyleTableHeader header = (CellStyleTableHeader)e.getSource();
				Point pt = e.getPoint( );
				TableColumnModel m = header.getColumnModel( );
				// originalColumnAtPoint gives the view column under the click; it is mapped back
				// through the model wrappers to a column of the underlying HeaderStyleModel so
				// that model's header style can be read.
				int originalColumnIndexView = header.originalColumnAtPoint( pt );
				if( header.getTable( ) != null && originalColumnIndexView >= 0 && originalColumnIndexView < m.getColumnCount( ) )
				{
					// detect whether the click lands in a checkbox
					TableModel tableModel = TableModelWrapperUtils.getActualTableModel( header.getTable( ).getModel( ), HeaderStyleModel.class );
					if( tableModel instanceof HeaderStyleModel && ( (HeaderStyleModel)tableModel ).isHeaderStyleOn( )  )
					{
						int columnIndex = TableModelWrapperUtils.getActualColumnAt( header.getTable( ).getModel( ), header.getTable( ).convertColumnIndexToModel( originalColumnIndexView ), tableModel );
						CellStyle style = null;
						if( header instanceof NestedTableHeader )
						{
							// A nested header has several rows and the checkbox is on its last
							// one.
							style = ( (HeaderStyleModel)tableModel ).getHeaderStyleAt( ( (NestedTableHeader)header ).getRowCount( ) - 1, columnIndex );
						}
						else
						{
							style = ( (HeaderStyleModel)tableModel ).getHeaderStyleAt( 0, columnIndex );
						}
						Rectangle headerRect = header.getHeaderRect( originalColumnIndexView );
						// The icon is taken to be centred in the header cell. Example: a cell at x
						// 0 and width 40 has centre 20, so a 14-pixel icon accepts clicks with x
						// from 13 to 27; the same test is then applied to y.
						Point centerPoint = new Point( headerRect.x + headerRect.width / 2, headerRect.y + headerRect.height / 2 );
						if( style != null && style.getIcon( ) instanceof CheckBoxIcon && pt.x >= centerPoint.x - style.getIcon( ).getIconWidth( ) / 2 && pt.x <= centerPoint.x + style.getIcon( ).getIconWidth( ) / 2 )
						{
							if( pt.y >= centerPoint.y - style.getIcon( ).getIconHeight( ) / 2 && pt.y <= centerPoint.y + style.getIcon( ).getIconHeight( ) / 2 )
							{
								// toggle: unchecked -> checked, checked or partial -> unchecked
								int state = ( (CheckBoxIcon)style.getIcon( ) ).getState( );
								if( state == 0 )
								{
									state = 1;
								}
								else if( state == 2 || state == 1)
								{
									state = 0;
								}

								( (CheckBoxIcon)style.getIcon( ) ).setState( state );
								// This table's listener is detached while each row is set, so it
								// does not recompute the header row by row; it is reattached and
								// called once with a whole-table event. Listeners added for the
								// other tables stay attached. model is this table's wrapped model,
								// so a filtered table changes only its shown rows.
								selectedItems.removeTableModelListener( listener );
								for( int i = 0; i < model.getRowCount() ; ++i )
								{
									model.setValueAt( state == 1 , i, 0 );
								}
								selectedItems.addTableModelListener( listener );
								listener.tableChanged( new TableModelEvent( selectedItems ) );
								e.consume( );
							}
						}
					}
				}
			}
		}, 0);
			
	  // Rows are 26 pixels high. The cell renderer and editor managers are switched off so the
	  // Boolean editor and renderer set on the table are the ones used for the check column; the
	  // casts require the main table to be a ContextSensitiveTable.
	  table.setFillsViewportHeight( true );

	  table.setRowHeight( 26 );
	  table.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
	  ( (ContextSensitiveTable )table ).setCellRendererManagerEnabled( false );
	  ( (ContextSensitiveTable )table ).setCellEditorManagerEnabled( false );
	  table.setDefaultEditor( Boolean.class, new BooleanCellEditor( ) );
	  table.setDefaultRenderer( Boolean.class,  new ModifyCheckBoxCellRenderer( ) );
	 
	  
  }
  
  /**
   * Builds the DeviceUpgrade view: an upper table of rows still needing action, and below it
   * action tabs over a table of rows that have an action, both filtered views of selectedItems.
   */
  private void setupSplitPane() {
	 
	  
	  deviceUpgradeSplitPane = new JideSplitPane( JideSplitPane.VERTICAL_SPLIT );
	  deviceUpgradeSplitPane.setShowGripper( true );
	  
	  // top split pane is for devices requiring action
	  FilterableTableModel fModel = new FilterableTableModel(selectedItems){
		  // Returning true hides a row. The upper table keeps rows whose status is null, empty or
		  // LOGIN_NOT_OK_TEXT (ignoring case); rows marked for upgrade, for clearing, as not
		  // required or as lacking a security database are hidden here and shown below.
		  protected boolean shouldBeFiltered( int row )
		  {
			  // The row index is used directly on the actual model's data list, which holds only
			  // because this filter sits straight on selectedItems.
			  WizardLoadLoginTableModel.RowData data = ( (WizardLoadLoginTableModel)getActualModel() ).data.get( row );
			  
			if (data.status != null && !data.status.equalsIgnoreCase(LOGIN_NOT_OK_TEXT) && !data.status.isEmpty())
			  {
				  return true;
			  }
			  return false;
		  }
		  
		  
		  @Override
		public String getColumnName( int columnIndex )
		{
			// Column 2 has a blank title here; the lower table titles it with the selected-action
			// text.
			if (columnIndex == 2) return "";
			return super.getColumnName( columnIndex );
		}
	  };
	  SortableTableModel model = new SortableTableModel(fModel);
		model.setColumnSortable( 0, false );
				
		((IFilterableTableModel)model.getActualModel()).addFilter( new AbstractTableRowFilter< Object >()
		{
			// This filter never excludes a value, so once filters are applied rows are removed
			// only by shouldBeFiltered.
			public boolean isValueFiltered( Object obj )
			{
				return false;
			}
		});
		((IFilterableTableModel)model.getActualModel()).setFiltersApplied( true );
		upgradeActionNeededTable = new TableScrollPane( model );
		upgradeActionNeededTable.setMinimumSize( new Dimension(100, 100) );
		upgradeActionNeededTable.getMainTable().setShowVerticalLines( false );
		
		JPanel actionNeededPanel = new JPanel();
		BoxLayout layout = new BoxLayout(actionNeededPanel, BoxLayout.X_AXIS);
		actionNeededPanel.setLayout( layout );
		
		
		actionNeededPanel.add( upgradeActionNeededTable);
		actionNeededPanel.setBorder( BorderFactory.createTitledBorder( LangStringResources.getString( "loadWizard.Login.devicesRequiringAction" ) ) );
		// The upper table gets the same header checkbox and check-driven button logic as the main
		// table.
		addTableListeners(model, upgradeActionNeededTable.getMainTable());
		deviceUpgradeSplitPane.add( actionNeededPanel );
		
		// the bottom panel is for collecting data
		//  it consists of the action tabbed panel above the selected action table
		
		JPanel bottomPanel = new JPanel( new BorderLayout() );
		JideTabbedPane actionTabbedPanel = new JideTabbedPane();
		actionTabbedPanel.setTabLeadingComponent( new JLabel( LangStringResources.getString( "loadWizard.Login.Action") ) );
		actionTabbedPanel.setTabShape( 1 );
		actionTabbedPanel.setTabColorProvider( JideTabbedPane.ONENOTE_COLOR_PROVIDER );
	
		bottomPanel.add( actionTabbedPanel, BorderLayout.NORTH );
		
		
		
		// set up the tab for updating security data
		JPanel upgradeSecDBPanel = new JPanel( new GridBagLayout() );
		upgradeSecDBPanel.setLayout( new GridBagLayout( ) );
		upgradeSecDBPanel.setBorder( null );
		
		// The field is replaced here, so the instance made by the field initializer is never
		// shown; in DeviceUpgrade getPassword reads this one.
		upgradeDevicePassword = new JPasswordField(); 
		upgradeDevicePassword.addKeyListener( new KeyAdapter( )
		{

	    	@Override
			public void keyTyped( KeyEvent arg0 )
	    	{
				super.keyTyped( arg0 );
				updateValidation( );
			}
	    });
		upgradeDevicePassword.addFocusListener( new FocusAdapter( )
	    {

			@Override
			public void focusLost( FocusEvent e )
			{
				updateValidation( );
			}});
		
		
		
		upgradeCheckLogin.setText( LangStringResources.getString( "loadWizard.Login.AuthenticateForUpgrade" ) );
		// Shares the device test handler; in DeviceUpgrade that sends the fixed agent user id and
		// this tab's password to authenticateArchive.
		upgradeCheckLogin.addActionListener( new ActionListener( )
	    {

	    	public void actionPerformed( ActionEvent e )
	    	{
	    		jButtonCheckDeviceLogin_actionPerformed( e );
	    		
	    	}

	    });
		
		  // place components in panels
	    GridBagConstraints gbc = new GridBagConstraints( 
				0,										//gridx
				0,										//gridy
				GridBagConstraints.REMAINDER,			//gridwidth
				1,										//gridheight
				1.0,									//weightx
				0.0, 									//weighty,
				GridBagConstraints.CENTER,				//anchor
				GridBagConstraints.HORIZONTAL,			//fill
				new Insets( 2, 10, 2, 10 ),				//insets
				0, 										//ipadx
				0 										// ipady
				);
	    
	    // Tab rows: description, then a user name shown as a fixed label, the password field, then
	    // the button with its result area.
	    JCITextArea upgradeExpTextArea = new JCITextArea();
	    upgradeExpTextArea.setText( LangStringResources.getString( "loadWizard.Login.UpdradeDesc" ) );
	    upgradeExpTextArea.setMargin( TEXTINSETS );

	    upgradeSecDBPanel.add( upgradeExpTextArea, gbc );
	    
	    gbc.gridx = 0;
	    gbc.gridy = 1;
	    gbc.weightx = 0;
	    gbc.gridwidth = 1;
	    gbc.fill = GridBagConstraints.NONE;
	    upgradeSecDBPanel.add( new JLabel( LangStringResources.getString( "loadWizard.ConnectAsText" ) ), gbc );

	    gbc.gridx = 1;
	    gbc.gridy = 1;
	    gbc.weightx = 1.0;
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    // The user name is a fixed resource label, matching the id getUserId returns in
	    // DeviceUpgrade; it cannot be edited.
	    upgradeSecDBPanel.add( new JLabel( LangStringResources.getString( "common.MetasysSysAgentID" ) ), gbc );

	    gbc.gridx = 0;
	    gbc.gridy = 2;
	    gbc.weightx = 0;
	    gbc.gridwidth = 1;
	    gbc.fill = GridBagConstraints.NONE;
	    upgradeSecDBPanel.add( new JLabel( LangStringResources.getString( "loadWizard.PasswordText" ) ), gbc );

	    gbc.gridx = 1;
	    gbc.gridy = 2;
	    gbc.weightx = 1.0;
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    upgradeSecDBPanel.add( upgradeDevicePassword, gbc );
	    
	    gbc.gridx = 1;
	    gbc.gridy = 3;
	    gbc.weightx = 0;
	    gbc.gridwidth = 1;
	    gbc.fill = GridBagConstraints.NONE;
	    upgradeSecDBPanel.add( upgradeCheckLogin, gbc );

	    gbc.gridx = 2;
	    gbc.gridy = 3;
	    gbc.weightx = 1.0;
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    upgradeSecDBPanel.add( upgradeDeviceLoginResult, gbc );
		
		actionTabbedPanel.add(LangStringResources.getString( "loadWizard.Login.upgradeSecDB" ), upgradeSecDBPanel);

		// add tab for clearing SecDb 
		
		JPanel clearSecDBPanel = new JPanel( new BorderLayout() );
		clearSecDBPanel.setBorder( null );
		clearSecDBPanel.setAlignmentY( Component.TOP_ALIGNMENT );
		JCITextArea clearInfoTextArea = new JCITextArea( );
		clearInfoTextArea.setText( LangStringResources.getString( "loadWizard.Login.ClearDesc" ) );
		clearInfoTextArea.setMargin( TEXTINSETS );
		JLabel labelIcon = new JLabel( IconResources.getIcon( "globalsearch.alert" ) );
		labelIcon.setVerticalAlignment( SwingConstants.TOP );
		labelIcon.setBorder( BorderFactory.createEmptyBorder( 10, 10, 5, 5 ) );
		clearButton.setText( LangStringResources.getString( "loadWizard.Login.SetToClear" ) );
		// Marks each checked device with CLEAR_SECDB_TEXT; that non-empty status moves the rows
		// from the upper table to the lower one, and validateItem accepts the page once the upper
		// table is empty.
		clearButton.addActionListener( new ActionListener(){

			public void actionPerformed( ActionEvent e )
			{
				List< NavNode > nodes = selectedItems.getCheckedDeviceNodes();
				for (NavNode node : nodes)
				{
					selectedItems.setStatus( node, CLEAR_SECDB_TEXT );
				}
			}});
		JPanel buttonPanel = new JPanel( new BorderLayout() );
		buttonPanel.add( clearButton,  BorderLayout.WEST);
		// Left indent is 5 plus icon width plus TEXTINSETS.left. Example: a 16-pixel icon gives 5
		// + 16 + 15 = 36 pixels, lining the button up with the description text beside the icon.
		buttonPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5 + labelIcon.getIcon().getIconWidth() + TEXTINSETS.left, 10, 5 ) );
		clearSecDBPanel.add( labelIcon, BorderLayout.WEST);
		clearSecDBPanel.add( clearInfoTextArea, BorderLayout.CENTER );
		clearSecDBPanel.add( buttonPanel, BorderLayout.SOUTH);
		actionTabbedPanel.add(LangStringResources.getString( "loadWizard.Login.clearSecDB" ), clearSecDBPanel);
		
		
		
		// lower table, selected action items
		fModel = new FilterableTableModel(selectedItems){
		  // Complement of the upper filter: rows with a null, empty or LOGIN_NOT_OK_TEXT status
		  // are hidden, so only rows with an action or another status appear.
		  protected boolean shouldBeFiltered( int row )
		  {
			  WizardLoadLoginTableModel.RowData data = ( (WizardLoadLoginTableModel)getActualModel() ).data.get( row );
			  
			if (data.status == null || data.status.equalsIgnoreCase(LOGIN_NOT_OK_TEXT) || data.status.isEmpty())
			  {
				  return true;
			  }
			  return false;
		  }
		  
		  
		  @Override
		public String getColumnName( int columnIndex )
		{
			if (columnIndex == 2) return LangStringResources.getString( "loadWizard.Login.selectedAction" );
			return super.getColumnName( columnIndex );
		}
	  };
	  
		model = new SortableTableModel(fModel);
		
		((IFilterableTableModel)model.getActualModel()).addFilter( new AbstractTableRowFilter< Object >()
		{
			public boolean isValueFiltered( Object obj )
			{
				return false;
			}
		});
		((IFilterableTableModel)model.getActualModel()).setFiltersApplied( true );
		upgradeActionTable = new TableScrollPane( model );
		// set auto resize all columns
		upgradeActionTable.getMainTable().setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
		// set cell renderer for status column
		upgradeActionTable.getMainTable().setDefaultRenderer( String.class,
				new TableCellRenderer()
				{
					public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column
                )
        	{
						
						// Builds a new label for each String cell. A CLEAR_SECDB_TEXT value gets
						// red text and the alert icon scaled to the label's text height. Example:
						// a 32-pixel icon and a label whose preferred height less insets is 16
						// give a ratio of 2, so the icon is drawn at 16 by 16 with its aspect
						// kept.
						if( value instanceof String )
					{
							JLabel label = new JLabel( (String)value );
							if (((String)value).equalsIgnoreCase( CLEAR_SECDB_TEXT ))
							{
								ImageIcon icon = IconResources.getIcon( "globalsearch.alert" );
								Image img = icon.getImage( );
								double ratioOfHeight  = icon.getIconHeight( ) / ( label.getPreferredSize().getHeight() - label.getInsets( ).top - label.getInsets( ).bottom );
								int height = (int)((double)icon.getIconHeight( ) / ratioOfHeight);
								int width = (int)((double)icon.getIconWidth( ) / ratioOfHeight);
								Image newImage = img.getScaledInstance(  width, height, java.awt.Image.SCALE_SMOOTH );
								label.setIcon( new ImageIcon( newImage ) );
								label.setBorder( BorderFactory.createEmptyBorder( 0, 2, 0, 0 ) );
								label.setForeground( Color.RED );
							}
		
								return label;
							}
				return null;
			}
		}		
			);
					
		JPanel listPanel = new JPanel();
		BoxLayout listLayout = new BoxLayout(listPanel, BoxLayout.X_AXIS);
		listPanel.setLayout( listLayout );
		listPanel.add( upgradeActionTable);
		listPanel.setBorder( BorderFactory.createTitledBorder( LangStringResources.getString( "loadWizard.Login.selectedAction" ) ) );
		// The listener added here reads column 0 of this table; once that column is hidden below,
		// it finds no view column and returns at once.
		addTableListeners(model, upgradeActionTable.getMainTable());
		// hide the first column (checkbox)
		TableColumnChooser.hideColumn( upgradeActionTable.getMainTable(), 0 );
		bottomPanel.add( listPanel, BorderLayout.CENTER );
		
		
		
		deviceUpgradeSplitPane.add( bottomPanel );
		
  }
  
  
  
  // set mode
	public void setLoginMode( LoginMode dialogMode )
	{
		// Internally, we'll save an instance variable on the current mode and pass 
		// the call to updateMode
		updateMode(dialogMode);
	}
	  
	  // private support for the public setLoginMode
	  private void updateMode( LoginMode dialogMode )
	  {
		  // Each call first resets the header, instruction texts and communicateThruSite and hides
		  // the split pane, then the switch shows what the new mode needs and prefills credentials
		  // from FrameworkProperties; calling it again for the same mode, as setSourceItem does,
		  // overwrites typed values and clears the site checkbox choice.
		  LoginMode oldMode = mode;
		 mode = dialogMode;
			headerPanel.setHeaderText( LangStringResources.getString( "loadWizard.LoadLogin" ) );
			jTextAreaComViaSite.setText( LangStringResources.getString( "loadWizard.SiteLoginInstruction" ) );
			jTextAreaDeviceInstructions.setText( LangStringResources.getString( "loadWizard.LoginInstruction" ) );
			communicateThruSite = false;
			deviceUpgradeSplitPane.setVisible( false );
			
			// Statuses are reset on entering or leaving DeviceUpgrade because that mode writes its
			// own status values (upgrade, clear, not required, no security database) that the row
			// filters and result checks act on.
			if( mode == LoginMode.DeviceUpgrade ||  oldMode == LoginMode.DeviceUpgrade)
			{
				// reset statuses
				selectedItems.resetCachedStatus();
			}
			
				
			switch ( mode )
			{
			// Upload and Download show the site and device blocks with the logged-in user's name
			// and password prefilled; the site fields themselves stay hidden, since
			// communicateThruSite was just reset and showSiteLogin runs with it after the switch.
			case Upload:
			case Download:

				jPanelSite.setVisible( true );
				jCheckBoxComViaSite.setVisible( true );
				jTextFieldSiteUsername.setText( FrameworkProperties.userName );
				jTextFieldSiteUsername.setEnabled( true );
				jPasswordFieldSitePassword.setText( FrameworkProperties.password );
				jPanelDeviceLogin.setVisible( true );
				jTextFieldDeviceUsername.setText( FrameworkProperties.userName );
				jTextFieldDeviceUsername.setEnabled( true );
				jPanelDevicesTable.setVisible( true );
				jPasswordFieldDevicePassword.setText( FrameworkProperties.password );
				break;

			case CodeDownload:
				jPanelSite.setVisible( false );
				jPanelDeviceLogin.setVisible( true );
				jPanelDevicesTable.setVisible( true );
				jTextFieldDeviceUsername.setText( FrameworkProperties.userName );
				jTextFieldDeviceUsername.setEnabled( true );
				jPasswordFieldDevicePassword.setText( FrameworkProperties.password );
				break;
			// Only the split pane is shown; the other blocks and the device table are hidden.
			case DeviceUpgrade:
				headerPanel.setHeaderText(LangStringResources.getString("loadWizard.ArchiveLoadLogin"));
				jPanelSite.setVisible(false);
				jPanelDeviceLogin.setVisible(false);
				jPanelDevicesTable.setVisible(false);
				deviceUpgradeSplitPane.setVisible( true );
				if( FrameworkProperties.userName.equalsIgnoreCase( LangStringResources.getString( "common.MetasysSysAgentID" ) ) )
				{
					jPasswordFieldDevicePassword.setText( FrameworkProperties.password );
				}
				else
				{
					jPasswordFieldDevicePassword.setText( "" );
				}
				break;
			case Sync:
			case Patch:
				jPanelSite.setVisible( true );
				jCheckBoxComViaSite.setVisible( true );
				jPanelDeviceLogin.setVisible( true );
				jTextFieldDeviceUsername.setText( FrameworkProperties.userName );
				jTextFieldDeviceUsername.setEnabled( true );
				jPasswordFieldDevicePassword.setText( FrameworkProperties.password );
				jPanelDevicesTable.setVisible( true );
				break;
			// Login is forced through the site as the fixed agent user id, with that field
			// disabled and the checkbox hidden; the device block appears only when setSourceItem
			// said the source needs authentication. Passwords are prefilled only when the
			// logged-in user matches that id, ignoring case.
			case SecurityCopy:
				// modify instructions
				jTextAreaComViaSite.setText( MessageFormat.format( LangStringResources.getString(
				        "securityBackupRestoreWizard.SecurityRestoreLoginInstruction" ), LangStringResources.getString( "common.MetasysSysAgentID" ) ) );
				// sourceDeviceName may not be set yet; setSourceItem calls updateMode again, so
				// this text is rebuilt with the name.
				String instructions = MessageFormat.format( LangStringResources.getString( "securityBackupRestoreWizard.SourceLoginInstruction" ), LangStringResources.getString( "common.MetasysSysAgentID" ), sourceDeviceName );
				jTextAreaDeviceInstructions.setText( instructions );
				jPanelSite.setVisible( true );
				jTextFieldSiteUsername.setText( LangStringResources.getString(
				        "common.MetasysSysAgentID" ) );
				jTextFieldSiteUsername.setEnabled( false );
				communicateThruSite = true;
				jCheckBoxComViaSite.setVisible( false );
				// if authentication is required for security source then show the device login
				jPanelDeviceLogin.setVisible( securitySourceRequiresAuthentication );
				jTextFieldDeviceUsername.setText( LangStringResources.getString(
				        "common.MetasysSysAgentID" ) );
				jTextFieldDeviceUsername.setEnabled( false );
				jPanelDevicesTable.setVisible( false );
				if (FrameworkProperties.userName.equalsIgnoreCase( LangStringResources.getString(
						        "common.MetasysSysAgentID" ) ))
				{
					//logged in as metasys
					jPasswordFieldDevicePassword.setText( FrameworkProperties.password );
					jPasswordFieldSitePassword.setText( FrameworkProperties.password );
				}
				else
				{
					// not logged in as metasys
					jPasswordFieldDevicePassword.setText( "" );
					jPasswordFieldSitePassword.setText( "" );
				}
				break;
			// Only the device block is shown, without the table, so validateItem checks the typed
			// user name and password directly.
			case PassThru:
				headerPanel.setHeaderText( LangStringResources.getString( "passthruWizard.Login" ) );
				jTextAreaDeviceInstructions.setText( LangStringResources.getString( "passthruWizard.LoginInstruction" ) );
				jPanelSite.setVisible( false );
				jPanelDeviceLogin.setVisible( true );
				jTextFieldDeviceUsername.setText( FrameworkProperties.userName );
				jTextFieldDeviceUsername.setEnabled( true );
				jPasswordFieldDevicePassword.setText( FrameworkProperties.password );
				jPanelDevicesTable.setVisible( false );
	            break;

            // Same layout as Upload and Download, with its own header and instruction texts.
            case TrunkUtilitiesPassthru:
                headerPanel.setHeaderText( LangStringResources.getString( "wizard.TrunkUtilities.Login" ) );
                jTextAreaComViaSite.setText( LangStringResources.getString( "wizard.TrunkUtilities.Login.ThruSiteDirectorNote" ) );
                jTextAreaDeviceInstructions.setText( LangStringResources.getString( "wizard.TrunkUtilities.Login.Instructions" ) );
                jPanelSite.setVisible( true );
                jCheckBoxComViaSite.setVisible( true );
                jTextFieldSiteUsername.setText( FrameworkProperties.userName );
                jTextFieldSiteUsername.setEnabled( true );
                jPasswordFieldSitePassword.setText( FrameworkProperties.password );
                jPanelDeviceLogin.setVisible( true );
                jTextFieldDeviceUsername.setText( FrameworkProperties.userName );
                jTextFieldDeviceUsername.setEnabled( true );
                jPanelDevicesTable.setVisible( true );
                jPasswordFieldDevicePassword.setText( FrameworkProperties.password );
                break;
            default:
				break;

			}
			
			// After the switch the checkbox and the site credential widgets are brought into line
			// with communicateThruSite.
			jCheckBoxComViaSite.setSelected( communicateThruSite );
			showSiteLogin( communicateThruSite );
	  }
	  
		/*
		 * For device upgrade, sets each device's status from the protocol version
		 * and the security database files available in the archive
		 */
		private void verifyVersionsForSecurity(double protocolVersion)
		{
			// Nothing happens outside DeviceUpgrade.
			switch (mode)
			{
				case	DeviceUpgrade: 
			{
			
			// The if guards the whole try block, so the file list is fetched only while the cache
			// is empty.
			if (availableSecDBFiles.isEmpty())
				try
				{
					// Get list of SecDB files within the archive
					Command command = new Command( );
					// Sends the command with one string parameter, the archive name, and reads the
					// first response parameter as an array of strings, each added to the cache as
					// a file name.
					command.setId( "5638" );
					ParameterList parameterList = new ParameterList( );
					command.setParameters( parameterList );
					ArrayList< Parameter > paramArray = new ArrayList< Parameter >( 1 );
					parameterList.setParameter( paramArray );

					Parameter param = new Parameter( );
					paramArray.add( param );
					Data data = new Data( );
					data.setString( MetasysProperties.getArchiveName( ) );
					param.setData( data );
					// The wait cursor covers the blocking call; finally restores the default
					// cursor on every path.
					setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
					Command response = ItemMonitoringAndCommandingWS.sendCommand( "", command, true );

					Iterator< Parameter > it = null;
					if( response.getParameters( ) != null )
					{
						ParameterList paramList = response.getParameters( );
						if( paramList.getParameter( ) != null )
						{
							it = paramList.getParameter( ).iterator( );
						}
					}
					availableSecDBFiles.clear( );

					if( it != null )
					{
						Parameter txnParam = it.next( );
						if( txnParam != null )
						{
						
							Data txnData = txnParam.getData( );

							if( txnData != null )
							{
								ValueList list = txnData.getArray( );
								if( list != null )
								{
									DomainString[] filenames = list.getString( );
									for( int i = 0; i < filenames.length; i++ )
									{
										availableSecDBFiles.add( filenames[ i ].getString( ) );
									}
								}
							}
						}
					}
				}
				catch( Throwable e )
				{
					logger.error( "Device Upgrade GET_SECURITY_DATABASE_FILENAMES communication error:"
					        + e );
				}
				finally
				{
					setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
				}
			
			 // Devices grouped by their user and password pair; those under the ("", "") key have
			 // no credentials yet.
			 Map< Pair< String, String >, List< NavNode > > credentialDeviceMap = selectedItems
	            .getCredentialDeviceMap();
			 
			// foreach item, set the status and if set, protocol version
				 for (NavNode node : selectedItems.getNavNodes())
				 {
					 // Below protocol 8.0 every device is marked not required. From 8.0, devices
					 // with empty user and password in the credential map get an empty status,
					 // which puts them in the upper table; devices with credentials keep their status.
					 if (protocolVersion < 8.0)
					 {
						 selectedItems.setStatus( node,  NOT_REQUIRED_STRING);
					 }
					 else if (credentialDeviceMap.getOrDefault(  new Pair< String, String >( "", "" ), new ArrayList< NavNode >( ) ).contains( node ))
					 {
						 selectedItems.setStatus( node, "" );
					 }
				     // Runs after the version branch and overrides it. Example: with
				     // protocolVersion 0.0 from the one-argument setSelectedItems, a device whose
				     // reference is among the cached names ends NOT_REQUIRED_STRING and one that
				     // is not ends NO_SECURITY_DB_STRING.
				     if (!availableSecDBFiles.contains( node.getReference()))
				     {
				    	 selectedItems.setStatus( node, NO_SECURITY_DB_STRING );
				     }
				 }
			}
			}
		}
		
	  /**
	   * Under a secure connection the trimmed text is returned as typed; otherwise it goes through
	   * CryptoHome.encryptAndEncode. thruSite selects the site field; without it DeviceUpgrade
	   * uses the fixed agent id resource and other modes the device field.
	   */
	  public String getUserId( boolean thruSite )
	  {
	    String userId;
	    if( thruSite )
	    {
	      if( AuthenticateUserMcrCmd.isSecureConnection )
	      {
	        userId = new String( jTextFieldSiteUsername.getText( ).toString( ).trim( ) );
	      }
	      else
	      {
	        userId = CryptoHome.encryptAndEncode( new String(
	            jTextFieldSiteUsername.getText( ).toString( ).trim( ) ) );
	      }
	    }
	    else
	    {
	    	if (mode == LoginMode.DeviceUpgrade)
	    	{
	    		// user id is stored in a resource
		    	if( AuthenticateUserMcrCmd.isSecureConnection )
			      {
			        userId = LangStringResources.getString( "common.MetasysSysAgentID" );
			      }
			      else
			      {
			    	  userId = CryptoHome.encryptAndEncode( LangStringResources.getString( "common.MetasysSysAgentID" ) );
			      }
	    	}
	    	else
	    	{
	      if( AuthenticateUserMcrCmd.isSecureConnection )
	      {
	        userId = new String( jTextFieldDeviceUsername.getText( ).toString( ).trim( ) );
	      }
	      else
	      {
	        userId = CryptoHome.encryptAndEncode( new String(
	            jTextFieldDeviceUsername.getText( ).toString( ).trim( ) ) );
	      }
	    }
	    }
	    return userId;
	  }

	  /**
	   * Same choice as getUserId but without trimming; in DeviceUpgrade the password comes from
	   * the upgrade tab. Each call builds a new String from the field's characters.
	   */
	  public String getPassword( boolean thruSite )
	  {
	    String password;
	    if( thruSite )
	    {
	      if( AuthenticateUserMcrCmd.isSecureConnection )
	      {
	        password = new String( jPasswordFieldSitePassword.getPassword( ) );
	      }
	      else
	      {
	        password = CryptoHome.encryptAndEncode( new String(
	            jPasswordFieldSitePassword.getPassword( ) ) );
	      }
	    }
	    else
	    {
	    	
	    	if (mode == LoginMode.DeviceUpgrade)
	    	{
	    		if( AuthenticateUserMcrCmd.isSecureConnection )
			      {
			        password = new String( upgradeDevicePassword.getPassword( ) );
			      }
			      else
			      {
			        password = CryptoHome.encryptAndEncode( new String(
			        		upgradeDevicePassword.getPassword( ) ) );
			      }
	    	}
	    	else
	    	{
	      if( AuthenticateUserMcrCmd.isSecureConnection )
	      {
	        password = new String( jPasswordFieldDevicePassword.getPassword( ) );
	      }
	      else
	      {
	        password = CryptoHome.encryptAndEncode( new String(
	            jPasswordFieldDevicePassword.getPassword( ) ) );
	      }
	    }
	    }
	    return password;
	  }
	  
	  /**
	   * When neither the device table nor the split pane is showing (site login, SecurityCopy,
	   * PassThru) an empty map is returned, so no per-device credentials are reported in those
	   * layouts.
	   */
	  public Map< Pair< String, String >, List< NavNode >> getCredentialDeviceMap()
	  {
	    if( !jPanelDevicesTable.isVisible() && !deviceUpgradeSplitPane.isVisible() )
	    {
	      return new HashMap< Pair< String, String >, List< NavNode >>( );
	    }
	    return selectedItems.getCredentialDeviceMap();
	  }
	  
	  /**
	   * The security source uses the device-side credentials, which in SecurityCopy are the
	   * disabled device user field and the device password.
	   */
	  public String getSecuritySourceUserName()
	  {
	    return getUserId( false );
	  }

	  public String getSecuritySourcePassword()
	  {
	    return getPassword( false );
	  }
  
	  /**
	   * Builds a character list with SecureRandom: each index divisible by 3 adds two chars each
	   * raised by a random 0 to 199, and index 0 also adds offset plus length; other indexes add
	   * one such char unless index plus 3 is divisible by 5; every index then adds the char plus a
	   * running offset. The offset starts as the gap between the first two random chars, negated
	   * when the first is odd, and grows by 1 per char. Example: 6 chars give 4+2+1+3+2+2 = 14
	   * entries; empty input gives an empty list.
	   */
	  private ArrayList< Character > DoObfuscation( char[] charArray )
	  {
		int cnt = 0;
		boolean isFirst = true;
		int rint;
		int offset = 0;
		ArrayList< Character > aList = new ArrayList< Character >();
		char c1, c2;
	    SecureRandom randomGenerator;

		
		randomGenerator = new SecureRandom( );
        while (cnt < charArray.length ) {
			if ( cnt % 3 == 0 ) {
				// reserve one up as the length character
				rint = randomGenerator.nextInt(200);
				c1 = (char)(((int)charArray[cnt] + rint)%65536);
				aList.add( new Character (c1) );
				rint = randomGenerator.nextInt(200);
				c2 = (char)(((int)charArray[cnt] + rint)%65536);
				aList.add( new Character (c2) );
				
				if (isFirst == true) {
					isFirst = false;	
						 offset = Math.abs(c1 - c2);
						if (c1 % 2 != 0){
							offset *=-1;
						}
						
						c1 = (char) ((offset + charArray.length ) % 65536);
						aList.add( new Character (c1));
				}

			} else if ( ( cnt + 3 ) % 5 != 0) {
				rint = randomGenerator.nextInt(200);
				c1 = (char)(((int)charArray[cnt] + rint)%65536);
				aList.add( new Character (c1) );
			}
			c1 = (char)(((int)charArray[cnt] + offset)%65536);
			aList.add( new Character (c1) );
			cnt++;
			offset++;
        }
        
		return aList;
				
	  }
	  
	  /**
	   * Runs the transform above on the device password field; each call draws new random values,
	   * so results differ between calls.
	   */
	  public ArrayList< Character > getObfuscatedPassword()
	  {
		 return DoObfuscation(jPasswordFieldDevicePassword.getPassword( ));
	  }
	  
	  public boolean getCommunicateThruSite()
	  {
	    return communicateThruSite;
	  }
	  
	  /**
	   * Every field's colour and border is reset first, so only the checks below can mark a field
	   * invalid; while going through the site, the site test result alone decides.
	   */
	  @Override
	public boolean validateItem()
		{
			boolean valid = true;
			
			jPasswordFieldSitePassword.setBackground( defaultBackground );
			jTextFieldSiteUsername.setBackground( defaultBackground );
			jPasswordFieldSitePassword.setBorder( defaultBorder );
			jTextFieldSiteUsername.setBorder( defaultBorder );
			jPasswordFieldDevicePassword.setBackground( defaultBackground );
			jTextFieldDeviceUsername.setBackground( defaultBackground );
			jPasswordFieldDevicePassword.setBorder( defaultBorder );
			jTextFieldDeviceUsername.setBorder( defaultBorder );

			// These compare label text with LOGIN_OK_TEXT, so a label showing the partial text, a
			// single space or an error message counts as not passed.
			boolean siteLoginValid = jLabelCheckSiteLoginResult.getText( ).equals( LOGIN_OK_TEXT );
			boolean deviceLoginValid = jLabelCheckDeviceLoginResult.getText( ).equals( LOGIN_OK_TEXT );

			if( communicateThruSite )
				return siteLoginValid;

			if( jPasswordFieldSitePassword.isVisible( ) )
			{
				String labelMsg = "";
				if( jTextFieldSiteUsername.getText( ).isEmpty( ) )
				{
					valid = false;
					labelMsg = LangStringResources.getString( "loadWizard.ConnectAsError" );
					jTextFieldSiteUsername.setBackground( INVALID_COLOR );
					jTextFieldSiteUsername.setBorder( BorderFactory.createLineBorder( INVALID_COLOR ) );
				}

				// If both fields are empty, both are marked and the password message wins because
				// it is assigned last.
				if( jPasswordFieldSitePassword.getPassword( ).length == 0 )
				{
					valid = false;
					labelMsg = LangStringResources.getString( "loadWizard.PasswordError" );
					jPasswordFieldSitePassword.setBackground( INVALID_COLOR );
					jPasswordFieldSitePassword.setBorder( BorderFactory.createLineBorder( INVALID_COLOR ) );
				}

				// The label gets the error message, or is cleared when there is none and the
				// password field has focus; otherwise an earlier test result stays.
				if( !labelMsg.isEmpty( ) || ( labelMsg.isEmpty( ) && jPasswordFieldSitePassword.hasFocus( ) ) ) // valid label msg or blank msg but we have focus

					jLabelCheckSiteLoginResult.setText( labelMsg );
			}

			// Device fields are checked only when the block shows without the table, as in
			// PassThru and SecurityCopy; with the table, credentials are judged per device through
			// the model.
			if( jPanelDeviceLogin.isVisible( ) && !jPanelDevicesTable.isVisible( ) )
			{
				String labelMsg = "";
				if( jTextFieldDeviceUsername.getText( ).isEmpty( ) )
				{
					valid = false;
					labelMsg = LangStringResources.getString( "loadWizard.ConnectAsError" );
					jTextFieldDeviceUsername.setBackground( INVALID_COLOR );
					jTextFieldDeviceUsername.setBorder( BorderFactory.createLineBorder( INVALID_COLOR ) );
				}

				if( jPasswordFieldDevicePassword.getPassword( ).length == 0 )
				{
					valid = false;
					labelMsg = LangStringResources.getString( "loadWizard.PasswordError" );
					jPasswordFieldDevicePassword.setBackground( INVALID_COLOR );
					jPasswordFieldDevicePassword.setBorder( BorderFactory.createLineBorder( INVALID_COLOR ) );
				}

				if( !labelMsg.isEmpty( ) || ( labelMsg.isEmpty( ) && jPasswordFieldDevicePassword.hasFocus( ) ) ) // valid label msg or blank msg but we have focus
					jLabelCheckDeviceLoginResult.setText( labelMsg );
			}
			
			
			// In DeviceUpgrade the page is valid as soon as the upper table is empty, skipping
			// every later check; any row left there makes it invalid.
			if( deviceUpgradeSplitPane.isVisible() )
			{
				if (upgradeActionNeededTable.getRowCount() < 1) return true; // all is taken care of
				else
					// at least one device needs action
					valid = false;
			}

			// PassThru passes when its test label reads OK; otherwise the model must report every
			// device connected, and an empty table is never valid.
			boolean passThru = ( mode == LoginMode.PassThru && deviceLoginValid );

			boolean deviceLoginOK = selectedItems.allDevicesConnected( ) || passThru;
			boolean selectedItemsOK = selectedItems.getRowCount( ) > 0;

			return( valid && selectedItemsOK && deviceLoginOK );
		}
	  
	  /**
	   * Passes protocol version 0.0, which in DeviceUpgrade takes the below-8.0 path for every
	   * device.
	   */
	  public void setSelectedItems( Vector< NavNode > devices )
	  {
	  setSelectedItems(devices, 0.0);	  
	  }
	  
	  /**
	   * Loads the devices into the shared model, sets upgrade statuses, then fits the columns of
	   * the main and upper tables, treating column 2 separately; header resizing on the main table
	   * is turned back on afterwards, although addTableListeners had switched it off.
	   */
	  public void setSelectedItems( Vector< NavNode > devices, double protocolVersion )
	  {
	    selectedItems.setDevices(devices);
	    verifyVersionsForSecurity( protocolVersion );
	    TableUtils.autoResizeAllColumns( jPanelDevicesTable.getMainTable(), true );
	    TableUtils.autoResizeColumn( jPanelDevicesTable.getMainTable(), 2, true, false, 150 );
	    
	    TableUtils.autoResizeAllColumns( upgradeActionNeededTable.getMainTable(), true );
	    TableUtils.autoResizeColumn( upgradeActionNeededTable.getMainTable(), 2, true, false, 150 );
	    jPanelDevicesTable.getMainTable().getTableHeader().setResizingAllowed( true );
	  }
	  
	  /**
	   * The owner is told only when validity flips, so keystrokes that leave it unchanged do not
	   * reach it.
	   */
	  @Override
		public void updateValidation( )
		{
			boolean previousValid = isValid;
			isValid = validateItem( );
			if( isValid != previousValid )
				owner.updateValidation( );
		}


  /**
   * Tests only the first row checked for this test. The part of its reference before the first
   * colon names the site director; for example "siteA:dev1" gives "siteA:siteA". One connection is
   * built with the site credentials and both the archive and online site director devices.
   */
  void jButtonCheckSiteLogin_actionPerformed( ActionEvent e )
  {
	if( selectedItems.getCheckedDeviceNodesForThisTestLogin( ).size( ) < 1 ) return; // a device card is selected but not checked

    setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
    String username = getUserId( true );
    String password = getPassword( true );
    
	ArchiveDevice siteDirectorArchiveDevice = null;
	Device siteDirectorDevice = null;
	DeviceConnection deviceConnection = null;
	
	
    ArrayList< DeviceConnection > connectionSeries = new ArrayList< DeviceConnection >();
    
    boolean isLoadOrDownload = (mode == LoginMode.Download || mode == LoginMode.CodeDownload);
    
    NavNode siteDirectorNavNode = null;

    NavNode deviceNavNode = ( selectedItems.getCheckedDeviceNodesForThisTestLogin( ) ).get(0);
    
    String reference = ((DefaultNavNodeModel) deviceNavNode).getReference();
    
    
    // This string will get the site director part out of the device reference
    
    String[] stringSplitArray = reference.split(":",0);
    
    String siteDirectorReference = stringSplitArray[0] + ":" + stringSplitArray[0]; 

    
  
    
    try
	{
    	siteDirectorDevice = new Device( siteDirectorReference, null );
    	siteDirectorArchiveDevice = new ArchiveDevice ( siteDirectorDevice.getReference(), null );
	}
	catch( DataFormatException de )
	{
		logger.error( "security copy test login to site director -site director could not be created for reference : " + siteDirectorReference );
		return;
	}
    
    

   deviceConnection = new DeviceConnection( deviceNavNode, siteDirectorArchiveDevice, siteDirectorDevice, username, password, isLoadOrDownload );

   connectionSeries.add( deviceConnection );
   DeviceConnectionCmd deviceCmd = new DeviceConnectionCmd( connectionSeries );
    deviceCmd.executeCmd();
    boolean authenticated = false;
    List< DeviceConnection > deviceResult = deviceCmd.getResult();
    // An empty result list leaves authenticated false, so the label shows the failure text.
    if (deviceResult.size() > 0)
    {
    	 DeviceConnection dev = deviceResult.get( 0 );
    	 authenticated = dev.isConnected();
    }
   
    

    if( authenticated )
    {
      jLabelCheckSiteLoginResult.setForeground( defaultColor );
      jLabelCheckSiteLoginResult.setText( LOGIN_OK_TEXT );
    }
    else
    {
      jLabelCheckSiteLoginResult.setForeground( Color.red );
      jLabelCheckSiteLoginResult.setText( LOGIN_NOT_OK_TEXT );
    }

    setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
  }
  
  /**
   * Dispatches on mode and restores the cursor after every branch. DeviceUpgrade and SecurityCopy
   * authenticate through the archive web service and share processAuthenticationResults; PassThru
   * ignores the values read here and reads the fields itself.
   */
  void jButtonCheckDeviceLogin_actionPerformed( ActionEvent e )
  {
	  setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
    String username = getUserId( false );
    String password = getPassword( false );
    
    switch (mode)
    {
    case DeviceUpgrade:
    	//  upgrade path is different, need to check authentication against Archive.WS
    	Map< String, Boolean > authenticationResults = authenticateArchive( username, password );
      processAuthenticationResults(authenticationResults, null, username, password );
    	break;
    	
    case SecurityCopy:
    	  authenticationResults = authenticateSecurityDB( username, password );
          processAuthenticationResults(authenticationResults, null, username, password );
    	break;
    
    case PassThru:
        processAuthenticationPassThruResults();
        break;
        
    default:
    	processAuthenticationForRegularUploadsAndDownloads(username, password);
		break;
    }
    
    
    setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
    
  }
  
  
  /**
   * SecurityCopy reads only the first map entry, its single source device; other modes match keys
   * to row references and set credentials and status per row. The summary goes to both result
   * widgets: all positive gives OK, mixed gives partial, anything else, including an empty map
   * from a failed request, gives not OK.
   */
  private void processAuthenticationResults(Map< String, Boolean > authenticationResults, Map< String, Integer > httpsStatus, String userName, String password)
  {
	  Set keySet = authenticationResults.keySet();
	  Boolean foundPositive = false;
	  Boolean foundNegative = false;
	  
	  switch (mode)
	  {
	  
	  // code for managing security copy only
	  case SecurityCopy:
		  Iterator anIterator = keySet.iterator();
		  if (anIterator.hasNext())
		  {
			  String s = (String) anIterator.next();
			  if (authenticationResults.get( s ))
			  {
				  foundPositive = true;
			  } else
			  {
				  foundNegative = true;
			  }
		  }
		  break;
		  
	  default:
		  // code for managing regular uploads and downloads
		  
	// iterate all the NavNodes
	  for( NavNode node : selectedItems.getNavNodes( ) )
	  {
		  String refName = node.getReference( );
		  if( keySet.contains( refName ) )
		  {
			// have this result
			  if (authenticationResults.get( refName ))
			  {
				// have positive result for this item, set credentials for item
				  foundPositive = true;
				  selectedItems.setCredentials( node, userName, password );
				  // In DeviceUpgrade a success marks the row UPGRADE_SECDB_TEXT, which moves it
				  // out of the upper table; elsewhere it is LOGIN_OK_TEXT. Rows missing from the
				  // map keep their status and credentials.
				  selectedItems.setStatus( node, (mode == LoginMode.DeviceUpgrade)? UPGRADE_SECDB_TEXT : LOGIN_OK_TEXT );  
			  }
			  else
			  {
				  // have negative result for this item
				  foundNegative = true;
				  selectedItems.setStatus( node, LOGIN_NOT_OK_TEXT );
			  }
			  
			  // Both calls in this class pass null, so the https status is never set from here.
			  if (httpsStatus != null )
			  {
				  selectedItems.setHttpsStatus( node,  httpsStatus.get( refName ) );
			  }
			  
		  }
	  }
	  break;
	  }
	  
	 
	  
	  // set main status box
	  if (foundPositive && !foundNegative) // all results positive
	  {
		  jLabelCheckDeviceLoginResult.setForeground( defaultColor );
	      jLabelCheckDeviceLoginResult.setText( LOGIN_OK_TEXT );
	      upgradeDeviceLoginResult.setForeground( defaultColor );
	      upgradeDeviceLoginResult.setText( LOGIN_OK_TEXT );
	  }
	  else if (foundPositive && foundNegative) // mixed result
	  {
		  jLabelCheckDeviceLoginResult.setForeground( Color.red );
	      jLabelCheckDeviceLoginResult.setText( LOGIN_PARTIAL_OK_TEXT );
	      upgradeDeviceLoginResult.setForeground( Color.red );
	      upgradeDeviceLoginResult.setText( LOGIN_PARTIAL_OK_TEXT );
	  }
	  else  // all results negative, no positive results
	  {
		  jLabelCheckDeviceLoginResult.setForeground( Color.red );
	      jLabelCheckDeviceLoginResult.setText( LOGIN_NOT_OK_TEXT );
	      upgradeDeviceLoginResult.setForeground( Color.red );
	      upgradeDeviceLoginResult.setText( LOGIN_NOT_OK_TEXT );
	      
	  }
	  
  }
  
  
  private void processAuthenticationPassThruResults()
  {

	  // process result for pass thru
	  
	  String userName = jTextFieldDeviceUsername.getText( ).toString( ).trim( );
	  // Reads the fields directly, trimming only the user name, and encrypts both only when the
	  // connection is not secure.
	  String password = new String( jPasswordFieldDevicePassword.getPassword( ) );
	  
	  // get the device we need to use
	  NavNode selectedNavNode = null;
	  for (NavNode node : this.selectedItems.getCheckedDeviceNodesForThisTestLogin( )){ selectedNavNode = node; break;}
	  if( selectedNavNode == null )
	  {
		  return;
	  }
	  DefaultNavNodeModel model = (DefaultNavNodeModel) selectedNavNode;
	  String reference = model.getReference( );
	  try
	  {
		  // we need the siteserver hostname
		  Vector<NavNode> nodesVec = new Vector<NavNode>();
		  int selectedRow = -1;
		  nodesVec.add( model );
		  

		  // The site server host parsed from the row's reference is where the pass-through login
		  // is sent; an error status of 0 means success, and any exception, parsing included,
		  // shows the failure text.
		  final FullyQualifiedReference qualifiedRefence = FullyQualifiedReference.parse( reference );
		  String siteServerHost = qualifiedRefence.getSiteServerHostName( );
		  LoginPassThruCmd cmd2;
		  if ( AuthenticateUserMcrCmd.isSecureConnection )
		  {
			  cmd2 = new LoginPassThruCmd(nodesVec, userName , password, siteServerHost);
		  }
		  else {
			  cmd2 = new LoginPassThruCmd(nodesVec, CryptoHome.encryptAndEncode( userName ), CryptoHome.encryptAndEncode( password ), siteServerHost);
		  }
		  cmd2.sendCmd( );
		  if( cmd2.getErrorStatus( ) == 0 )
		  {
			  jLabelCheckDeviceLoginResult.setForeground( defaultColor );
				jLabelCheckDeviceLoginResult.setText( LOGIN_OK_TEXT );

		  }
		  else
		  {
			  jLabelCheckDeviceLoginResult.setForeground( Color.red );
			    jLabelCheckDeviceLoginResult.setText( LOGIN_NOT_OK_TEXT );
		  }
		

		  
	  }
	  catch( Exception e1 )
		{
	  	logger.error( e1.getMessage(), e1
	  			);
	  	jLabelCheckDeviceLoginResult.setForeground( Color.red );
	  	jLabelCheckDeviceLoginResult.setText( LOGIN_NOT_OK_TEXT );

		}
  }
  
  /**
   * Builds one connection per row checked for this test, skipping rows whose reference cannot form
   * an ArchiveDevice, and runs them together in one command; each result is then written back to
   * its row.
   */
  private void processAuthenticationForRegularUploadsAndDownloads(String userName, String password)
  {
	// count how many items are checked
	  if( selectedItems.getCheckedDeviceNodesForThisTestLogin( ).size( ) < 1 )
	    return; // a device card is selected but not checked

	  boolean isOk = true;
	  
	  boolean isLoadOrDownload = (mode == LoginMode.Download || mode == LoginMode.CodeDownload);
	  
	  ArchiveDevice device = null;
	  DeviceConnection deviceConnection = null;
	  ArrayList< DeviceConnection > connectionSeries = new ArrayList< DeviceConnection >();
	  
	  
	  for( NavNode deviceNavNode : selectedItems.getCheckedDeviceNodesForThisTestLogin( ) )
	  {
	    {
	    	String reference = ( (DefaultNavNodeModel)deviceNavNode ).getReference( );
	      
	      try
		{
	    	  device = new ArchiveDevice( reference, null );
	    	  if (overrideDeviceName != null && !overrideDeviceName.isEmpty())
	    	  {
	    		  device.setOnlineReference( overrideDeviceName );
	    	  }
	    	  if (overrideIpAddress != null && !overrideIpAddress.isEmpty())
	    	  {
	    		  device.setOnlineIpAddress( overrideIpAddress );
	    	  }
		}
		catch( DataFormatException de )
		{
			logger.error( "Could not create device endpoint for reference : " + reference + " with ex: " + de);
			continue;
		}
	      
	      deviceConnection = new DeviceConnection( deviceNavNode, device, null, userName, password, isLoadOrDownload );
		 
		   connectionSeries.add( deviceConnection );
	     

	    }
	  }
	  
	  DeviceConnectionCmd deviceCmd = new DeviceConnectionCmd( connectionSeries );
	  
	    deviceCmd.executeCmd();
	  
	  
	   
	    List< DeviceConnection > deviceResult = deviceCmd.getResult();
	    if (deviceResult.size() > 0)
	    {
	    // fill the table with auth results
	    	// set isOk to false if any results are negative
	    	for (DeviceConnection devConnection : deviceResult)
	    	{
	    		selectedItems.setDeviceConnection( devConnection );
	    		// The conditional wraps the whole conjunction, so this equals isOk && connected,
	    		// and one failed device keeps isOk false.
	    		isOk = isOk && devConnection.isConnected() ? true : false;
	    		
	    		
	    	}
	    } 
	    else
	    {
	    	// no results, nothing connected
	    	isOk = false;
	    }
	    
	  
	  // OK needs every result connected and every row checked. Example: with three rows, two
	  // checked and both connected, the label becomes a single space instead of OK, since one row
	  // is untested.
	  if( isOk && selectedItems.getCheckedDeviceNodes( ).size( ) == selectedItems.getRowCount( ) )
	  {
	    jLabelCheckDeviceLoginResult.setForeground( defaultColor );
	    jLabelCheckDeviceLoginResult.setText( LOGIN_OK_TEXT );
	  }
	  else
	  {
		  if (isOk)
		  {
			  // all tested devices connected, but not every device is checked
			  jLabelCheckDeviceLoginResult.setText( " " );
		  }
		  else
		  {
	      jLabelCheckDeviceLoginResult.setForeground( Color.red );
	      jLabelCheckDeviceLoginResult.setText( LOGIN_NOT_OK_TEXT );
		  }

	  }
	  
	  
	 
	  }
	  
  
  /**
   * Sends only sourceDeviceName; a CommandExecutionException is logged and gives an empty map,
   * which processAuthenticationResults reports as not OK.
   */
  private Map< String, Boolean > authenticateSecurityDB(String userName, String password) {
		try
		{
			String[] securityDeviceRef = new String[1];
			securityDeviceRef[ 0 ] = sourceDeviceName;
			return ArchiveWS.AutheticateDeviceArchive( securityDeviceRef, userName, password );
		}
		catch( CommandExecutionException e )
		{
			logger.error( "FAILED to authenticate against SecurityDB within archive",e );
			return new HashMap< String, Boolean >( );
		}
	}

	/**
	 * Sends every checked device reference; a failure gives an empty map and so a not OK result.
	 */
	private Map<String, Boolean> authenticateArchive(String userName, String password) {
		try
		{
	
			return ArchiveWS.AutheticateDeviceArchive( selectedItems.getCheckedDevices(), userName, password );
		}
		catch( CommandExecutionException e )
		{
			logger.error( "FAILED to authenticate device within archive",e );
			return new HashMap< String, Boolean >( );
		}

	}
  
  /**
   * Stores the choice and shows or hides the site credentials; in the listed modes the device
   * block and table are hidden while going through the site, and other modes keep their layout.
   */
  void jCheckBoxComViaSite_actionPerformed( ActionEvent e )
  {
    communicateThruSite = jCheckBoxComViaSite.isSelected();
    showSiteLogin(communicateThruSite);
   
    switch (mode) {
    case Upload:
    case Download:
    case Sync:
    case Patch:
    case TrunkUtilitiesPassthru:
    	 jPanelDeviceLogin.setVisible(!communicateThruSite);
	     jPanelDevicesTable.setVisible(!communicateThruSite);
    	break;
    default:
    	break;
    }
    updateValidation( );
  }
  
  /**
   * Touches only the site credential widgets; the instructions and checkbox are handled elsewhere.
   */
  private void showSiteLogin(boolean show) {
	    jLabelSiteUsername.setVisible(show);
	    jTextFieldSiteUsername.setVisible(show);
	    jLabelSitePassword.setVisible(show);
	    jPasswordFieldSitePassword.setVisible(show);
	    jButtonCheckSiteLogin.setVisible(show);
	    jLabelCheckSiteLoginResult.setVisible(show);
  }

  /**
   * Stores the source, then reruns updateMode for the current mode so the SecurityCopy texts
   * include the name and the device block follows needsAuth; fields are reset to that mode's
   * defaults as well.
   */
  public void setSourceItem( String deviceName, boolean needsAuth )
  {
    securitySourceRequiresAuthentication = needsAuth;
    sourceDeviceName = deviceName;
    updateMode( mode );
  }
  
  /**
   * True while the device login block or the upgrade split pane is showing.
   */
  public boolean requiresDeviceLogin()
  {
    return jPanelDeviceLogin.isVisible() || deviceUpgradeSplitPane.isVisible();
  }
  
  public void setCommunicationOptions(LoadWizardCommunicationsOptions commOpts )
  {
	  commOptions = commOpts;
  }
  
  /**
   * Null or empty leaves the online reference of regular test-login devices unchanged.
   */
  public void setOverrideDeviceName(String loadWiz)
  {
	  overrideDeviceName = loadWiz;
  }
  
  /**
   * Null or empty leaves the online IP address of regular test-login devices unchanged.
   */
  public void setOverrideIpAddress(String symConfig)
  {
	  overrideIpAddress = symConfig;
  }
}
