/*
 * Modeless Swing dialog that edits the application's aquifer setup: the grid location and size,
 * and the parameters for one of four aquifer types. When it is built, it reads the current manager
 * (_app._am), if there is one, to preselect the type and the anisotropy box and to fill the
 * fields. Changing a radio button or the check box re-runs setPropertyFields, which relabels,
 * enables and refills the parameter fields for _type. Pressing Enter in a field runs a quick
 * non-negative check. Ok reparses every field, builds the properties through
 * getNewAquiferProperties, and then either creates a new manager or updates the existing one
 * before hiding the frame and marking the app dirty. _type is the shared state that ties together
 * the radio buttons, the field layout, value loading and parsing.
 */
import com.zendedex.drawdown.agnAquiferManager;
import com.zendedex.drawdown.agnAquiferProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * The Aquifer Property Dialog Box<br>
 * This class derived from <code>JDialog</code> creates the Property Dialog Box
 * enabling the user to input Aquifer Parameters and Information.
 */
public class agnUIPropertyDlg extends JDialog {
  // Members ///////////////////////////////////////////////////////////////////
  private wide              _app;                 // Main application instance
  /**
   * Parent for every message box shown here; Ok and Cancel hide this frame.
   */
  private JFrame            _frame;               // Dialog Frame
  private JButton           _ok = null,           // Ok Button
                            _cancel = null;       // Cancel Button
  /**
   * Each label array is parallel to the field array of the same group, and the code addresses
   * fields purely by index.
   */
  private JLabel[]          _locLabels,           // Named fields for location
                            _paramLabels;         // Named fields for aquifer parameters
  /**
   * _locFields 0-3 (easting, northing, width, length) are parsed as long and 4-5 (rows, columns)
   * as int. _paramFields 0-7 hold T, S, S', K, b, b', Kh, Kv in that order; the unconfined type
   * reuses slots 1, 2 and 4 for Sa, Sy and D.
   */
  private JTextField[]      _locFields,           // Text fields for location
                            _paramFields;         // Text fields for aquifer parameters
  final String              _locationDesc = "Specify the location parameters";
  final String              _aqPropDesc = "Specify the aquifer parameters";
  /**
   * The array index equals the aquifer type code 0-3, so a button's index is assigned straight to
   * _type.
   */
  private JRadioButton[]    _radioButtons;        // Radio buttons
  private ButtonGroup       _radioGroup;          // Group of buttons
 
  /**
   * Created in createPropertiesDialogBox and placed in the parameter pane by createPane;
   * setPropertyFields enables it only for the unconfined type.
   */
  private JCheckBox         _cbAnisotropic;
  private JTabbedPane       _tabbedPane;
  /**
   * Current type 0-3. It is read by setPropertyFields, setPropertyValues and
   * getNewAquiferProperties, and written by the constructor and the radio handler.
   */
  private int               _type;               // AP type

  // Constructor ///////////////////////////////////////////////////////////////
  public agnUIPropertyDlg(JFrame frame, wide app) {
    // init as modeless dialog
    super(frame, "Properties", false);
    _frame = frame;
    _app = app;

    // An existing manager supplies the stored type, so the dialog reopens on the type that was
    // last saved.
    if (_app._am != null) {
      _type = _app._am.getAP().getType();
      // the anisotropic unconfined type shares the unconfined radio button
      if (_type == 4) _type = 3;
    } else {
      // Without a manager the dialog starts as confined, and the location and parameter fields
      // stay blank.
      _type = 0;
    }


    // create location dialog box
    JPanel locationPanel = createLocationDialogBox();

    //create properties dialog box
    JPanel propertiesPanel = createPropertiesDialogBox();

    //prepare the radio buttons
    JPanel radioPanel = createRadioPane();
    // select the default type
    _radioButtons[_type].setSelected(true);

    // check if anisotropic case (Kh differs from Kv)
    if (_app._am != null &&
        _app._am.getAP().get(agnAquiferProperties.K_KH) != _app._am.getAP().get(agnAquiferProperties.K_KV)) {
      // Both panels are already built at this point because selecting the radio button above fires
      // itemStateChanged, which needs _paramLabels and _cbAnisotropic; _tabbedPane is still null
      // then, which is why the handler checks it. A change of this box fires the handler too. The
      // box is ticked when the stored Kh and Kv differ; a saved isotropic setup stores 0.0 for
      // both, so it reopens unticked.
      _cbAnisotropic.setSelected(true);
    } else {
      _cbAnisotropic.setSelected(false);
    }

    // One empty 20-pixel border object is shared by all three panels; it only adds padding.
    Border b = BorderFactory.createEmptyBorder(20, 20, 20, 20);
    locationPanel.setBorder(b);
    propertiesPanel.setBorder(b);
    radioPanel.setBorder(b);

    // Tab 0 is the location pane and tab 1 the properties pane; the radio handler jumps to tab 1
    // whenever the type changes.
    _tabbedPane = new JTabbedPane();
    _tabbedPane.addTab("Grid Coordinates", null, locationPanel,
                           _locationDesc);
    _tabbedPane.addTab("Aquifer Properties", null, propertiesPanel,
                           _aqPropDesc);

    // create buttons
    PropertyDlgHandler pdh = new PropertyDlgHandler();
    // OK
    _ok = new JButton("Ok");
    // Ok and Cancel share one handler, which tells them apart by event source.
    _ok.addActionListener(pdh);
    // Cancel
    _cancel = new JButton("Cancel");
    _cancel.addActionListener(pdh);
    // put the Ok-Cancel buttons on a JPanel
    JPanel p = new JPanel();
    p.setLayout(new FlowLayout());
    p.add(_ok);
    p.add(_cancel);

    // add elements to the dialog    
    getContentPane().setLayout(new BorderLayout());
    // Type selector on top, tabs in the middle, buttons at the bottom.
    getContentPane().add(radioPanel, BorderLayout.NORTH);
    getContentPane().add(_tabbedPane, BorderLayout.CENTER);    
    getContentPane().add(p, BorderLayout.SOUTH);

    // set the fields values if needed
  setPropertyFields();

 
  // Sizing happens after setPropertyFields has swapped the short labels for their long texts, so
  // the layout fits the longest label.
  pack();
  }

  /**
   * Create the radio buttons group pane
   */ 
  private JPanel createRadioPane() {
   // create radio buttons
   _radioButtons = new JRadioButton[4];
   // The group keeps exactly one aquifer type selected at a time.
   _radioGroup = new ButtonGroup();
   // Each builder creates its own handler instance. The handler reads and writes only outer-class
   // fields, so these instances behave identically.
   PropertyDlgHandler pdh = new PropertyDlgHandler();
   // create radio buttons
   _radioButtons[0] = new JRadioButton("Confined", false);
   _radioButtons[1] = new JRadioButton("Semi-Confined (with storage)", false);
   _radioButtons[2] = new JRadioButton("Semi-Confined", false);
   _radioButtons[3] = new JRadioButton("Unconfined", false);

   _radioButtons[0].setToolTipText("Confined Aquifer (Theis equation)");
   _radioButtons[1].setToolTipText("Storage in the Leaky Confining Layer (Hantush-Jacob method)");
   _radioButtons[2].setToolTipText("No Storage in the Leaky Confining Layer (Hantush-Jacob method)");
   _radioButtons[3].setToolTipText("Unconfined Aquifer (Neuman's method)");

   // Listeners are attached here, before the constructor selects the default button, so that
   // initial selection already runs the handler.
   for (int i=0; i<_radioButtons.length; i++) {
      _radioButtons[i].setHorizontalAlignment(SwingConstants.LEFT);
      _radioButtons[i].addItemListener(pdh);
      _radioGroup.add(_radioButtons[i]);
   }

  // panel to hold radio buttons
  JPanel panel = new JPanel();
  // Zero rows with two columns fills row by row; the blank label pads the header row so the
  // buttons start on a fresh row.
  panel.setLayout(new GridLayout(0, 2, 0, 0));
   panel.add(new JLabel("Aquifer Type:"));
   panel.add(new JLabel(""));
  // Display order differs from index order: row two shows Confined and Semi-Confined (with
  // storage), and row three shows Unconfined and then Semi-Confined (index 2).
  panel.add(_radioButtons[0]);
  panel.add(_radioButtons[1]);
  panel.add(_radioButtons[3]);
  panel.add(_radioButtons[2]);

  return panel;
  }

  /**
   * Create the Location dialog box
   */ 
  private JPanel createLocationDialogBox() {
    // names
    _locLabels = new JLabel[6];
    // Built parallel to _locLabels so that createPane can pair them by index.
    _locFields = new JTextField[_locLabels.length];
    PropertyDlgHandler pdh = new PropertyDlgHandler();

    _locLabels[0] = new JLabel("Easting [L] ");
    _locLabels[1] = new JLabel("Northing [L] ");
    _locLabels[2] = new JLabel("Width [L] ");
    _locLabels[3] = new JLabel("Length [L] ");
    _locLabels[4] = new JLabel("Rows ");
    _locLabels[5] = new JLabel("Columns ");

    for (int x=0; x<_locLabels.length; x++) {
      _locLabels[x].setHorizontalAlignment(SwingConstants.RIGHT);
      // Pressing Enter fires actionPerformed, which runs checkLong or checkInt on this field.
      _locFields[x] = new JTextField(5);
      _locFields[x].addActionListener(pdh);
    }

    //---Set default values
    if (_app._am != null) {
      // Filled only from an existing manager; otherwise the fields are blank, and Ok then fails to
      // parse them and reports a blank or invalid field.
      _locFields[0].setText(String.valueOf(_app._am.getPointX()));
      _locFields[1].setText(String.valueOf(_app._am.getPointY()));
      _locFields[2].setText(String.valueOf(_app._am.getWidth()));
      _locFields[3].setText(String.valueOf(_app._am.getHeight()));
      _locFields[4].setText(String.valueOf(_app._am.getRows()));
      _locFields[5].setText(String.valueOf(_app._am.getCols()));
    }

    // createPane receives six labels here, so the anisotropy row it inserts at index 6 never
    // appears on this tab.
    return createPane(_locLabels, _locFields);
  }

  /**
   * Create the properties dialog box
   */ 
  private JPanel createPropertiesDialogBox() {
    // names
    _paramLabels = new JLabel[8];
    // Eight parallel fields, one per parameter slot described at the field declaration.
    _paramFields = new JTextField[_paramLabels.length];

    PropertyDlgHandler pdh = new PropertyDlgHandler();

    // Short placeholders only; setPropertyFields replaces every label text before the dialog is
    // shown.
    _paramLabels[0] = new JLabel("T ");
    _paramLabels[1] = new JLabel("S ");
    _paramLabels[2] = new JLabel("S' ");
    _paramLabels[3] = new JLabel("K ");
    _paramLabels[4] = new JLabel("b ");
    _paramLabels[5] = new JLabel("b' ");
    _paramLabels[6] = new JLabel("Kh ");
    _paramLabels[7] = new JLabel("Kv ");

    for (int x=0; x<_paramFields.length; x++) {
      _paramLabels[x].setHorizontalAlignment(SwingConstants.RIGHT);
      // Wider than the location fields (11 columns instead of 5), which leaves room for small
      // decimal values.
      _paramFields[x] = new JTextField(11);
      _paramFields[x].addActionListener(pdh);
    }

    // Must exist before createPane runs below, because createPane adds this box to the grid.
    _cbAnisotropic = new JCheckBox("Anisotropic Aquifer");
    _cbAnisotropic.addItemListener(pdh);

    // With eight labels, createPane inserts the check box row just before Kh.
    return createPane(_paramLabels, _paramFields);
  }

  /**
   * Create component pane
   */ 
  private JPanel createPane(JLabel[] labels, JTextField[] fields) {
 
    JPanel dialogPane = new JPanel();
    // Two columns of label and field with a 5-pixel horizontal gap; rows are added as needed.
    dialogPane.setLayout(new GridLayout(0, 2, 5, 0));
    
    // add labels & fields to the dialog
    for (int x=0; x<labels.length; x++) {
	    // the anisotropy check box goes before the Kh/Kv rows
	    if (x == 6) {
            // The check box and an empty label fill one whole grid row, so Kh and Kv stay aligned
            // in their columns beneath it.
            dialogPane.add(_cbAnisotropic);
            dialogPane.add(new JLabel());          
        }
      dialogPane.add(labels[x]);
      dialogPane.add(fields[x]);

    }

    // wrap labels and fields, aligned left
    JPanel wrapPane = new JPanel();
    // The vertical box plus left alignment keeps the grid hugging the left edge instead of
    // stretching.
    wrapPane.setLayout(new BoxLayout(wrapPane, BoxLayout.Y_AXIS));
    dialogPane.setAlignmentX(Component.LEFT_ALIGNMENT);
    wrapPane.add(dialogPane);

    // add to the general page
    JPanel p = new JPanel();
    // Placing the grid in NORTH keeps it at its preferred height at the top of the tab when the
    // dialog is enlarged.
    p.setLayout(new BorderLayout());
    // add fields-labels from the North
    p.add(wrapPane, BorderLayout.NORTH);

    return p;
  }
  
  /**
   * Enable/Disable the properties fields for a specific type
   */ 
  private void setPropertyFields() {
	  
     // Labels and tooltips are reset on every call because the cases below rename slots 3 (K'), 1,
     // 2 and 4 (Sa, Sy, D). Without this reset, switching from unconfined back to confined would
     // keep "Elastic storativity".
     _paramLabels[0].setText("Transmissivity (T) [L^2/T] ");
     _paramLabels[1].setText("Storativity (S) ");
     _paramLabels[2].setText("Storativity (S') "); 
     _paramLabels[3].setText("Hydraulic conductivity (K) [L/T] ");
     _paramLabels[4].setText("Aquifer thickness (b) [L] ");
     _paramLabels[5].setText("Leaky layer thickness (b') [L] "); 
     _paramLabels[6].setText("Horizontal conductivity (Kh) [L/T] "); 
     _paramLabels[7].setText("Vertical conductivity (Kv) [L/T] ");

     _paramFields[0].setToolTipText("Aquifer transmissivity");
     _paramFields[1].setToolTipText("Aquifer storativity");
     _paramFields[2].setToolTipText("Storativity of the leaky layer");
     _paramFields[3].setToolTipText("Hydraulic conductivity of the aquifer");
      _paramFields[4].setToolTipText("Thickness of the aquifer layer");
     _paramFields[5].setToolTipText("Thickness of the leaky layer");
      _paramFields[6].setToolTipText("Hydraulic conductivity for horizontal flow");
     _paramFields[7].setToolTipText("Hydraulic conductivity for vertical flow");
     // Disabled by default and enabled only in the unconfined case; its ticked state is kept
     // across type changes.
     _cbAnisotropic.setEnabled(false);

     // The fields enabled in each case are the ones getNewAquiferProperties parses for that type.
     // For example, type 2 enables slots 0, 1, 3, 4 and 5 (T, S, K', b, b'), which case 2 there
     // reads into five values.
     switch (_type) {
	     case 0: // confined
		     _paramLabels[0].setEnabled(true);
		     _paramLabels[1].setEnabled(true);
		     _paramLabels[2].setEnabled(false);
		     _paramLabels[3].setEnabled(false);
		     _paramLabels[4].setEnabled(false);
		     _paramLabels[5].setEnabled(false);
		     _paramLabels[6].setEnabled(false);
		     _paramLabels[7].setEnabled(false);
		     _paramFields[0].setEnabled(true);
		     _paramFields[1].setEnabled(true);
		     _paramFields[2].setEnabled(false);
             _paramFields[2].setToolTipText("");
		     _paramFields[3].setEnabled(false);
		     _paramFields[3].setToolTipText("");		     
             _paramFields[4].setEnabled(false);
		     _paramFields[4].setToolTipText("");
		     _paramFields[5].setEnabled(false);
		     _paramFields[5].setToolTipText("");
		     _paramFields[6].setEnabled(false);
		     _paramFields[6].setToolTipText("");
		     _paramFields[7].setEnabled(false);
		     _paramFields[7].setToolTipText("");
		     break;
	     case 1: // semi-confined with storage
		     _paramLabels[0].setEnabled(true);
		     _paramLabels[1].setEnabled(true);
		     _paramLabels[2].setEnabled(true);
		     _paramLabels[3].setText("Hydraulic Conductivity (K') [L/T] ");  
		     _paramLabels[3].setEnabled(true);
		     _paramLabels[4].setEnabled(false);
		     _paramLabels[5].setEnabled(true);
		     _paramLabels[6].setEnabled(false);
		     _paramLabels[7].setEnabled(false);
		     _paramFields[0].setEnabled(true);
		     _paramFields[1].setEnabled(true);
		     _paramFields[2].setEnabled(true);
		     _paramFields[3].setToolTipText("Hydraulic conductivity of the leaky layer");
		     _paramFields[3].setEnabled(true);
		     _paramFields[4].setToolTipText("");
		     _paramFields[4].setEnabled(false);
             _paramFields[5].setEnabled(true);
		     _paramFields[6].setToolTipText("");
             _paramFields[6].setEnabled(false);
	         _paramFields[7].setToolTipText("");
		     _paramFields[7].setEnabled(false);
		     break;
	     case 2: // semi-confined without storage
		     _paramLabels[0].setEnabled(true);
		     _paramLabels[1].setEnabled(true);
		     _paramLabels[2].setEnabled(false);
		     _paramLabels[3].setText("Hydraulic Conductivity (K') [L/T] ");  
		     _paramLabels[3].setEnabled(true);
		     _paramLabels[4].setEnabled(true);
		     _paramLabels[5].setEnabled(true);
		     _paramLabels[6].setEnabled(false);
		     _paramLabels[7].setEnabled(false);
		     _paramFields[0].setEnabled(true);
		     _paramFields[1].setEnabled(true);
		     _paramFields[2].setToolTipText("");
             _paramFields[2].setEnabled(false);
		     _paramFields[3].setToolTipText("Hydraulic conductivity of the leaky layer");
		     _paramFields[3].setEnabled(true);
		     _paramFields[4].setEnabled(true);
		     _paramFields[5].setEnabled(true);
             _paramFields[6].setToolTipText("");		     
		     _paramFields[6].setEnabled(false);
		     _paramFields[7].setToolTipText("");
		     _paramFields[7].setEnabled(false);
		     break;
	     case 3: // unconfined
	     case 4:
		     _cbAnisotropic.setEnabled(true);
		     _paramLabels[0].setEnabled(false);
		     _paramLabels[1].setText("Elastic storativity (Sa) ");
		     _paramLabels[1].setEnabled(true);
		     _paramLabels[2].setText("Specific yield (Sy) ");
		     _paramLabels[2].setEnabled(true);
		     _paramLabels[3].setEnabled(true);
		     _paramLabels[4].setText("Saturated aquifer thickness (D) [L] ");
		     _paramLabels[4].setEnabled(true);
		     _paramLabels[5].setEnabled(false);
		     // Kh and Kv are enabled only while the box is ticked; ticking it re-runs this method
		     // through the handler.
		     if (_cbAnisotropic.isSelected()) {
			     _paramLabels[6].setEnabled(true);
			     _paramLabels[7].setEnabled(true);
		     } else {
			     _paramLabels[6].setEnabled(false);
			     _paramLabels[7].setEnabled(false);
		     }

		     _paramFields[0].setToolTipText("");
			 _paramFields[0].setEnabled(false);		     
		     _paramFields[1].setToolTipText("Elastic early-time storativity");
		     _paramFields[1].setEnabled(true);
			 _paramFields[2].setToolTipText("Specific yield of the aquifer");
		     _paramFields[2].setEnabled(true);
		     _paramFields[3].setEnabled(true);
		     _paramFields[4].setToolTipText("Original Saturated aquifer thickness");
		     _paramFields[4].setEnabled(true);
		     _paramFields[0].setToolTipText("");
		     _paramFields[5].setEnabled(false);
			 if (_cbAnisotropic.isSelected()) {
                 _paramFields[6].setEnabled(true);
                 _paramFields[7].setEnabled(true);
			 } else {
             _paramFields[6].setToolTipText("");
			 _paramFields[7].setToolTipText("");             
             _paramFields[6].setEnabled(false);
			 _paramFields[7].setEnabled(false);
			 }
		     break;
     }
     // Values are reloaded from the stored properties, so any text typed but not yet saved with Ok
     // is overwritten on a type or check box change.
     setPropertyValues();
  }

  /**
   * Fill the properties fields with the current values for a specific type
   */ 
  private void setPropertyValues() {
     // With no manager, the fields keep whatever the user typed.
     if (_app._am == null) return;

     // Slots that the type does not use are cleared to empty text, matching the fields disabled
     // above.
     switch (_type) {
	     case 0:	     
		     _paramFields[0].setText(String.valueOf(_app._am.getAP().get(agnAquiferProperties.K_T)));
		     _paramFields[1].setText(String.valueOf(_app._am.getAP().get(agnAquiferProperties.K_SA)));
             _paramFields[2].setText("");  
             _paramFields[3].setText("");
             _paramFields[4].setText("");
		     _paramFields[5].setText("");
		     _paramFields[6].setText("");
		     _paramFields[7].setText("");
		     break;
	     case 1:
		     _paramFields[0].setText(String.valueOf(_app._am.getAP().get(agnAquiferProperties.K_T)));
		     _paramFields[1].setText(String.valueOf(_app._am.getAP().get(agnAquiferProperties.K_SA)));
		     _paramFields[2].setText(String.valueOf(_app._am.getAP().get(agnAquiferProperties.K_SPRIME)));
		     _paramFields[3].setText(String.valueOf(_app._am.getAP().get(agnAquiferProperties.K_KPRIME)));
		     _paramFields[4].setText("");
		     _paramFields[5].setText(String.valueOf(_app._am.getAP().get(agnAquiferProperties.K_BPRIME)));
		     _paramFields[6].setText("");
		     _paramFields[7].setText("");
		     break;
	     case 2:
		     _paramFields[0].setText(String.valueOf(_app._am.getAP().get(agnAquiferProperties.K_T)));
		     _paramFields[1].setText(String.valueOf(_app._am.getAP().get(agnAquiferProperties.K_SA)));
		     _paramFields[2].setText("");
		     _paramFields[3].setText(String.valueOf(_app._am.getAP().get(agnAquiferProperties.K_KPRIME)));
		     _paramFields[4].setText(String.valueOf(_app._am.getAP().get(agnAquiferProperties.K_B)));
		     _paramFields[5].setText(String.valueOf(_app._am.getAP().get(agnAquiferProperties.K_BPRIME)));
		     _paramFields[6].setText("");
		     _paramFields[7].setText("");
		     break;
	     case 3:
	     case 4:
		     _paramFields[0].setText("");
		     // Sy is shown from the K_SPRIME key, the same key that holds S' for type 1, because
		     // getNewAquiferProperties stores Sy there.
		     _paramFields[1].setText(String.valueOf(_app._am.getAP().get(agnAquiferProperties.K_SA)));
		     _paramFields[2].setText(String.valueOf(_app._am.getAP().get(agnAquiferProperties.K_SPRIME)));
		     _paramFields[3].setText(String.valueOf(_app._am.getAP().get(agnAquiferProperties.K_K)));
		     _paramFields[4].setText(String.valueOf(_app._am.getAP().get(agnAquiferProperties.K_D)));
		     _paramFields[5].setText("");
		     // Kh and Kv are shown only when the box is ticked; otherwise they are blanked to
		     // match their disabled state.
		     if (_cbAnisotropic.isSelected()) {
               _paramFields[6].setText(String.valueOf(_app._am.getAP().get(agnAquiferProperties.K_KH)));
			   _paramFields[7].setText(String.valueOf(_app._am.getAP().get(agnAquiferProperties.K_KV)));
		     } else {
			   _paramFields[6].setText("");
			   _paramFields[7].setText("");
			 }
		     break;
     }

  }

  /**
   * Processes user inputs and builds the aquifer properties from them.
   * Every value has to be checked to test conformity with input requirements!
   * @return agnAquiferProperties object
   */
  private agnAquiferProperties getNewAquiferProperties() {
	// Remains null only if no case runs; each failing case returns null itself after showing a
	// message.
	agnAquiferProperties ap = null;

  switch (_type) {
  case 0:
   {
     int i=0;
     // vals holds only the enabled fields, in slot order: position 0 is T and position 1 is S.
     double vals[] = new double[2];
     try {
       // A blank field throws NumberFormatException too, so empty input lands in the same error
       // message.
       vals[0] = Double.parseDouble(_paramFields[0].getText());
       vals[1] = Double.parseDouble(_paramFields[1].getText());
     } catch (NumberFormatException e) {
       String msg = "Error: An invalid value has been detected.\n" +
                      "Correct the problem and select \"Ok\" again.";
       JOptionPane.showMessageDialog(_frame, msg, "OE",
                         JOptionPane.ERROR_MESSAGE);
       return null;
     }
     // checkDouble(int, double) checks by array position, so T gets the transmissivity rule and S
     // the storativity rule.
     for (i=0; i<vals.length; i++) {
       if (!checkDouble(i, vals[i])) {
           return null;
       }
     }
	 // With a manager, its own properties object is changed in place and then returned. Otherwise
	 // a fresh object is built, which the Ok handler then passes to a new manager.
	 if (_app._am == null) {
        ap = new agnAquiferProperties();
	 } else {
        ap = _app._am.getAP();
     }
      // The type is stored with the values so that a reopened dialog selects the same radio
      // button.
      ap.setType(_type);
	  ap.set(agnAquiferProperties.K_T, vals[0]);
      ap.set(agnAquiferProperties.K_SA, vals[1]);
   } 
   break;
  case 1:
   {
     int i=0;
     // Five values: T, S, S', K', b'. Positions 2-4 pass checkDouble unconditionally, so they only
     // need to parse.
     double vals[] = new double[5];
     try {
       vals[0] = Double.parseDouble(_paramFields[0].getText());
       vals[1] = Double.parseDouble(_paramFields[1].getText());
       vals[2] = Double.parseDouble(_paramFields[2].getText());
       vals[3] = Double.parseDouble(_paramFields[3].getText());
       // Slot 5 (b') goes to position 4, while slot 4 (b) is disabled for this type and is
       // skipped.
       vals[4] = Double.parseDouble(_paramFields[5].getText());
     } catch (NumberFormatException e) {
       String msg = "Error: An invalid value has been detected.\n" +
                      "Correct the problem and select \"Ok\" again.";
       JOptionPane.showMessageDialog(_frame, msg, "OE",
                         JOptionPane.ERROR_MESSAGE);
       return null;
     }
     for (i=0; i<vals.length; i++) {
       if (!checkDouble(i, vals[i])) {
           return null;
       }
     }
	 if (_app._am == null) {
        ap = new agnAquiferProperties();
	 } else {
        ap = _app._am.getAP();
     }
      ap.setType(_type);
	  ap.set(agnAquiferProperties.K_T, vals[0]);
      ap.set(agnAquiferProperties.K_SA, vals[1]);
      ap.set(agnAquiferProperties.K_SPRIME, vals[2]);
      ap.set(agnAquiferProperties.K_KPRIME, vals[3]);
      ap.set(agnAquiferProperties.K_BPRIME, vals[4]);
   } 
   break;
  case 2:
   {
     int i=0;
     double vals[] = new double[5];
     try {
       vals[0] = Double.parseDouble(_paramFields[0].getText());
       vals[1] = Double.parseDouble(_paramFields[1].getText());
       // Without storage, S' in slot 2 is skipped, so K' from slot 3 takes position 2 and b from
       // slot 4 takes position 3.
       vals[2] = Double.parseDouble(_paramFields[3].getText());
       vals[3] = Double.parseDouble(_paramFields[4].getText());
       vals[4] = Double.parseDouble(_paramFields[5].getText());
     } catch (NumberFormatException e) {
       String msg = "Error: An invalid value has been detected.\n" +
                      "Correct the problem and select \"Ok\" again.";
       JOptionPane.showMessageDialog(_frame, msg, "OE",
                         JOptionPane.ERROR_MESSAGE);
       return null;
     }
     for (i=0; i<vals.length; i++) {
       if (!checkDouble(i, vals[i])) {
           return null;
       }
     }
	 if (_app._am == null) {
        ap = new agnAquiferProperties();
	 } else {
        ap = _app._am.getAP();
     }
      ap.setType(_type);
      ap.set(agnAquiferProperties.K_T, vals[0]);
      ap.set(agnAquiferProperties.K_SA, vals[1]);
      ap.set(agnAquiferProperties.K_KPRIME, vals[2]);
      ap.set(agnAquiferProperties.K_B, vals[3]);
      ap.set(agnAquiferProperties.K_BPRIME, vals[4]);
   } 
   break;
  case 3:
  case 4:
   {
     int i=0;
     // Four values (Sa, Sy, K, D), or six when Kh and Kv are included, so the check loop covers
     // only values that were parsed.
     double vals[] = (_cbAnisotropic.isSelected()) ? new double[6] : new double[4];
     try {
       vals[0] = Double.parseDouble(_paramFields[1].getText());
       vals[1] = Double.parseDouble(_paramFields[2].getText());
       vals[2] = Double.parseDouble(_paramFields[3].getText());
       vals[3] = Double.parseDouble(_paramFields[4].getText());
       if (_cbAnisotropic.isSelected()) {
       vals[4] = Double.parseDouble(_paramFields[6].getText());
       vals[5] = Double.parseDouble(_paramFields[7].getText());
       }
     } catch (NumberFormatException e) {
       String msg = "Error: An invalid value has been detected.\n" +
                      "Correct the problem and select \"Ok\" again.";
       JOptionPane.showMessageDialog(_frame, msg, "OE",
                         JOptionPane.ERROR_MESSAGE);
       return null;
     }
     for (i=0; i<vals.length; i++) {
       // Sa at position 0 is a storativity, so it takes the storativity rule of position 1
       if (!checkDouble((i == 0) ? 1 : i, vals[i])) {
           return null;
       }
     }
 	 // Same reuse as the other cases: the manager's own object is changed when it exists.
 	 if (_app._am == null) {
        ap = new agnAquiferProperties();
	 } else {
        ap = _app._am.getAP();
     }
      // _type is 3 here, because the constructor maps a stored 4 to 3 and the radio handler sets
      // 3; anisotropy is recorded only through Kh and Kv.
      ap.setType(_type);
      ap.set(agnAquiferProperties.K_SA, vals[0]);
      ap.set(agnAquiferProperties.K_SPRIME, vals[1]);
      ap.set(agnAquiferProperties.K_K, vals[2]);
      ap.set(agnAquiferProperties.K_D, vals[3]);
      if (_cbAnisotropic.isSelected()) {
         ap.set(agnAquiferProperties.K_KH, vals[4]);
         ap.set(agnAquiferProperties.K_KV, vals[5]);
       } else {
          // Zeros make Kh equal Kv, which is exactly the test the constructor uses to leave the
          // box unticked on reopen.
          ap.set(agnAquiferProperties.K_KH, 0.0);
          ap.set(agnAquiferProperties.K_KV, 0.0);
         }
   } 
   break;
   }
 // A non-null result means every enabled field parsed and passed the position rules.
 return ap;
  }

  /**
   * Fails on non-integer text or on a negative value, after showing a message; zero passes.
   * Callers reset the field to "0" on failure.
   */
  private boolean checkInt(String txt) {
    int value = 0;
    try {
      value = Integer.parseInt(txt);
    } catch (NumberFormatException e) {
      JOptionPane.showMessageDialog(_frame,
        "Invalid entry (the value must an integer).",
        "OE", JOptionPane.ERROR_MESSAGE);
      return false;
    }

    // Only negatives are rejected, so "0" rows is accepted here and clamped later by the Ok
    // handler.
    if (value<0) {
      JOptionPane.showMessageDialog(_frame,
         "The value must be greater or equal to 0.\n" +
           "Setting to '0'",
         "OE", JOptionPane.ERROR_MESSAGE);
      return false;
    } else {
      return true;
    }
  }

  /**
   * Same as checkInt but parses a long; decimal text such as "12.5" fails to parse and is reported
   * as an invalid integer.
   */
  private boolean checkLong(String txt) {
    long value = (long)0;
    try {
      value = Long.parseLong(txt);
    } catch (NumberFormatException e) {
      JOptionPane.showMessageDialog(_frame,
        "Invalid entry (the value must an integer).",
        "OE", JOptionPane.ERROR_MESSAGE);
      return false;
    }

    if (value<0) {
      JOptionPane.showMessageDialog(_frame,
         "The value must be greater or equal to 0.\n" +
         "Setting to '0'",
         "OE", JOptionPane.ERROR_MESSAGE);
      return false;
    } else {
      return true;
    }
  }

  /**
   * Non-negative check used on Enter; unlike checkDouble(int, double), it lets 0.0 pass and
   * applies no upper limits.
   */
  private boolean checkDouble(String txt) {
    double value = 0.0;
    try {
      value = Double.parseDouble(txt);
    } catch (NumberFormatException e) {
      JOptionPane.showMessageDialog(_frame,
                 "Invalid entry (the value must an number).",
                 "OE", JOptionPane.ERROR_MESSAGE);
      return false;
    }

    if (value<0.0) {
      JOptionPane.showMessageDialog(_frame,
        "The value must be greater or equal to 0.\n" +
        "Setting to '0.0'",
                 "OE", JOptionPane.ERROR_MESSAGE);
      return false;
    } else {
      return true;
    }
  }


  /**
   * Validates by position in the parsed array, not by field. Only positions 0 and 1 are checked;
   * any later position always passes. Position 0 must be above 0.0 and warns above 2000. Position
   * 1 must lie strictly between 0.0 and 1.0 and warns above 0.3, e.g. 0.5 is accepted after a
   * warning and 1.0 is rejected. For the unconfined type, position 0 holds Sa and position 1 holds
   * Sy, so that caller checks Sa with the position 1 rule.
   */
  private boolean checkDouble(int i, double d) {
    // msg[0] is the error for non-positive values at either position, msg[1] and msg[2] are
    // warnings that still return true, and msg[3] is the error for a storativity of 1.0 or more.
    String msg[] = {
      "The value must be greater or equal to 0.0\n" +
      "Setting to '0.0'.",
      "A Transmissivity value greater than 2000 is unlikely,\n" +
      "but permitted.",
      "A Storativity value greater than 0.3 is unlikely,\n" +
      "but permitted.",
      "A Storativity value less than 1.0 is required."
    };
    // Only positions 0 and 1 are tested; any other index falls straight through to true.
    if (i==0) {
      if (d<=0.0) {
        JOptionPane.showMessageDialog(_frame, msg[0],
               "OE", JOptionPane.ERROR_MESSAGE);
            return false;
          }
        // A warning only; the value is still accepted.
        if (d>2000) {
         JOptionPane.showMessageDialog(_frame, msg[1],
               "OE", JOptionPane.WARNING_MESSAGE);
      }
    } else if (i==1) {
      if (d<=0.0) {
        JOptionPane.showMessageDialog(_frame, msg[0],
               "OE", JOptionPane.ERROR_MESSAGE);
            return false;
          }
        if (d>=1.0) {
         JOptionPane.showMessageDialog(_frame, msg[3],
               "OE", JOptionPane.ERROR_MESSAGE);
         return false;
        }
        // Reached only after the 1.0 rejection, so only values above 0.3 and below 1.0 produce
        // this warning.
        if (d>0.3) {
         JOptionPane.showMessageDialog(_frame, msg[2],
               "OE", JOptionPane.WARNING_MESSAGE);
       }
    }

    return true;
  }

  /**
   * Radio buttons/Check box and Ok-Cancel buttons handler
   */ 
  private class PropertyDlgHandler implements ActionListener, ItemListener {
     final String expInt = "Invalid entry (the value must an integer).";
     final String expDouble = "Invalid entry (the value must an number).";

        /**
         * Enter in a field triggers that field's quick check, and a failing field is reset to "0"
         * or "0.0". Ok runs the full parse and save, and Cancel just hides the frame.
         */
        public void actionPerformed(ActionEvent e) {
      // Location fields
      if (e.getSource() == _locFields[0]) {
	    if (!checkLong(_locFields[0].getText())) {
              _locFields[0].setText("0");
            }
          } else if (e.getSource() == _locFields[1]) {
	    if (!checkLong(_locFields[1].getText())) {
              _locFields[1].setText("0");
            }
          } else if (e.getSource() == _locFields[2]) {
	    if (!checkLong(_locFields[2].getText())) {
              _locFields[2].setText("0");
            }
          } else if (e.getSource() == _locFields[3]) {
	    if (!checkLong(_locFields[3].getText())) {
              _locFields[3].setText("0");
            }
          } else if (e.getSource() == _locFields[4]) { // Rows
	    // Rows and columns must be integers, so they use checkInt, while the four coordinate
	    // fields use checkLong.
	    if (!checkInt(_locFields[4].getText())) {
              _locFields[4].setText("0");
            }
          } else if (e.getSource() == _locFields[5]) {  // Cols
	    if (!checkInt(_locFields[5].getText())) {
              _locFields[5].setText("0");
            }
          } else if (e.getSource() == _paramFields[0]) {
	    // The Enter check only rejects negatives or bad text; the range rules for T and S are
	    // applied later when Ok runs getNewAquiferProperties.
	    if (!checkDouble(_paramFields[0].getText())) {
              _paramFields[0].setText("0.0");
            }
          } else if (e.getSource() == _paramFields[1]) {
	    if (!checkDouble(_paramFields[1].getText())) {
              _paramFields[1].setText("0.0");
            }
          } else if (e.getSource() == _paramFields[2]) {
	    if (!checkDouble(_paramFields[2].getText())) {
              _paramFields[2].setText("0.0");
            }
          } else if (e.getSource() == _paramFields[3]) {
	    if (!checkDouble(_paramFields[3].getText())) {
              _paramFields[3].setText("0.0");
            }
          } else if (e.getSource() == _paramFields[4]) {
	    if (!checkDouble(_paramFields[4].getText())) {
              _paramFields[4].setText("0.0");
            }
          } else if (e.getSource() == _paramFields[5]) {
	    if (!checkDouble(_paramFields[5].getText())) {
              _paramFields[5].setText("0.0");
            }
          } else if (e.getSource() == _paramFields[6]) {
	    if (!checkDouble(_paramFields[6].getText())) {
              _paramFields[6].setText("0.0");
            }
          } else if (e.getSource() == _paramFields[7]) {
	    if (!checkDouble(_paramFields[7].getText())) {
              _paramFields[7].setText("0.0");
            }
          } else if (e.getSource() == _ok) {	
		// i is declared outside the try so the catch block can name the label of the field that
		// failed to parse.
		int i=0;
            long xyzw[] = new long[4];
            try {
              // Each field is parsed first and then checked for sign. Unparsable text jumps to the
              // catch; a value like "-5" parses, then checkLong shows its message, the field is
              // reset to "0" and Ok stops without saving.
              for (i=0; i<4; i++) {
                  xyzw[i] = Long.parseLong(_locFields[i].getText());
                  if (!checkLong(_locFields[i].getText())) {
                    _locFields[i].setText("0");
                    return;
                  }
              }
            } catch (NumberFormatException ne) {
              String msg = "Error processing \"" +
                            _locLabels[i].getText() + "\".\n" +
                            "This could be an invalid value or a blank field,\n" +
                            "correct the problem and select \"Ok\" again.";
              JOptionPane.showMessageDialog(_frame, msg, "OE",
                             JOptionPane.ERROR_MESSAGE);
              return;
            }
            int rowscols[] = new int[2];
            try {
              int j = 0;
              // i continues over location slots 4 and 5, while j indexes rowscols 0 and 1.
              for (i=4, j=0; i<_locFields.length; i++, j++) {
                int d = Integer.parseInt(_locFields[i].getText());
                // Values below 1 are stored as 1. For example, "0" rows becomes 1 row, with the
                // field text left unchanged. A value like "-2" is clamped here too, but checkInt
                // then rejects it and Ok stops.
                if (d<1) {
                  rowscols[j] = 1;
                } else {
                  rowscols[j] = d;
                }
                if (!checkInt(_locFields[i].getText())) {
                  _locFields[i].setText("0");
                  return;
                }
              }
            } catch (NumberFormatException ne) {
              String msg = "Error processing \"" +
                            _locLabels[i].getText() + "\".\n" +
                            "This could be an invalid value or a blank field,\n" +
                            "correct the problem and select \"Ok\" again.";
              JOptionPane.showMessageDialog(_frame, msg, "OE",
                             JOptionPane.ERROR_MESSAGE);
              return;
            }

			// Parameters are parsed only after all six location fields pass. A null result means a
			// message has already been shown, and the dialog stays open for correction.
			agnAquiferProperties props = getNewAquiferProperties();
            if (props == null) return;

            // The first Ok creates the manager with the parsed grid; later Ok presses update the
            // existing manager's properties, extent, rows and columns.
            if (_app._am == null) {
              _app._am = new agnAquiferManager(props,
                                       xyzw[0],    // x-coordinate
                                       xyzw[1],    // y-coordinate
                                       xyzw[2],    // width
                                       xyzw[3],    // height
                                       rowscols[0],  // rows
                                       rowscols[1]); // cols
            } else {
                _app._am.setAM(props);
                _app._am.setAM(xyzw[0],    // x-coordinate
                                       xyzw[1],    // y-coordinate
                                       xyzw[2],    // width
                                       xyzw[3]);    // height
                _app._am.setRows(rowscols[0]);  // rows
                _app._am.setCols(rowscols[1]); // cols
            }

			// In debug mode the saved properties are printed to standard error.
			if (_app.isDebugMode()) {
                 System.err.println(props.toString());
			}
        	// Hides _frame, the parent given to the constructor, and then re-enables menu entries
        	// 4 and, only when isApplication is true, 2.
        	_frame.setVisible(false);
            _app._menu.setMenu(4, true);
            if (_app.isApplication()) {
                _app._menu.setMenu(2, true);
            }
            _app.repaint();
            // Marks the application as changed after the repaint shows the new setup.
            _app.setDirty(true);
		} else if (e.getSource() == _cancel) {
        	// Cancel saves nothing; values left on the properties object by an earlier Ok stay as
        	// they were.
        	_frame.setVisible(false);
		}
	}


	/**
	 * Each radio button sets _type to its index, rebuilds the parameter fields and switches to the
	 * properties tab. The check box only rebuilds the fields.
	 */
	public void itemStateChanged(ItemEvent e) {
 
	  if (e.getSource() == _radioButtons[0])	{
	     // confined AP
         _type = 0; 
		 setPropertyFields();
		 // _tabbedPane is null while the constructor selects the default button, so the tab switch
		 // is skipped during construction.
		 if (_tabbedPane != null) {
		    _tabbedPane.setSelectedIndex(1);
         }
	  } else if (e.getSource() == _radioButtons[1])	{
		 // semi-confined with storage AP
         _type = 1; 
		 setPropertyFields();
		 if (_tabbedPane != null) {
		    _tabbedPane.setSelectedIndex(1);
         }
	  } else if (e.getSource() == _radioButtons[2])	{
		 // semi-confined without storage AP
         _type = 2; 
		 setPropertyFields();
 		 if (_tabbedPane != null) {
		    _tabbedPane.setSelectedIndex(1);
         }
	  } else if (e.getSource() == _radioButtons[3])	{
		 // unconfined AP
         _type = 3; 
		 setPropertyFields();
 		 if (_tabbedPane != null) {
		    _tabbedPane.setSelectedIndex(1);
         }
	  } else if (e.getSource() == _cbAnisotropic)	{
		 // Toggling anisotropy re-enables or disables Kh and Kv and reloads the stored values,
		 // keeping the current tab.
		 setPropertyFields();
      }
	}
  }
}
