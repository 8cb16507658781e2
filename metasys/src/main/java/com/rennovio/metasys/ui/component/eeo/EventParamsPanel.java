/*
 * Builds the Swing form for the event parameters of an EEO: an input reference object and
 * attribute, a delay, an event type picked by radio buttons, and a sub-panel for the parameters of
 * that type. Picking a radio button, either by a click or through setEventType, puts the matching
 * ParamPanel into eventParametersPanel and records the type in prevEventType. Choosing an input
 * reference rebuilds the attribute combo box, filters it to supported data types, and enables or
 * disables event types to suit the attribute's type. Validation is passed up to the parent
 * ChildListener, and retrieveNewValues copies the form's state into the EEOViewModel given to
 * setModel.
 */
package com.rennovio.metasys.ui.component.eeo;

import com.rennovio.domain.core.ListElement;
import com.rennovio.domain.getpropertylist.Property;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.domain.util.NMToken;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.BaseComponentFactorySingleton;
import com.rennovio.framework.ui.component.ObjectRefSelectionPane;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.ReadPropertiesDirectable;
import com.rennovio.metasys.ui.component.notification.NumericValidationDocument;
import com.rennovio.metasys.ui.wizard.ChildListener;
import com.rennovio.metasys.ui.wizard.JCIVertFlowPanel;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Serves as the ChildListener of its sub-panels and of the delay field's document, passing
 * validation requests up to its own parent. As a ModelListener, it writes its values into the
 * model when the model asks for them.
 */
public class EventParamsPanel extends JCIVertFlowPanel implements ChildListener, ModelListener {
  private static final Font TEXTFONT = new Font("SansSerif", Font.PLAIN, 12);
  private static final Insets TEXTINSETS = new Insets(10, 10, 10, 10);
  private static final int TEXTCOLUMNS = 40;
  /**
   * Used as both the minimum and the preferred size of the delay text field.
   */
  private Dimension floatValueDim = new Dimension(200, 20);

  private Font labelFont = new Font("Dialog", Font.BOLD, 14);
  
  private JPanel inputRefPanel = new JPanel();
  private BorderLayout inputRefLayout = new BorderLayout();
  private JLabel inputRefLabel = new JLabel();
  /**
   * Shown instead of the attribute combo box in view mode, so the attribute can be read but not
   * changed.
   */
  private JLabel inputRefAttrLabel = new JLabel();           // non-editable
  
  private JPanel inputRefValuePanel = new JPanel();
  private BorderLayout inputRefValuePanelLayout = new BorderLayout();
  private JLabel inputRefObjRef = new JLabel();
  /**
   * Edit mode only. This field is replaced by a new combo box each time an input reference is
   * chosen or set. The listener added in setupListeners therefore stays on the first, empty box,
   * and each replacement gets its own listener.
   */
  private JComboBox<Property> inputRefPropsList = new JComboBox<Property>();
  private JButton inputRefSelectButton = new JButton();
  
  private JPanel errorPanel = new JPanel();
  private JTextArea errorText = new JTextArea();
  
  private JPanel delayPanel = new JPanel();
  private BorderLayout delayLayout = new BorderLayout();
  private JLabel delayLabel = new JLabel();
  private JTextField delayValue = new JTextField();

  private JLabel eventTypeLabel = new JLabel();
  private JPanel eventTypePanel = new JPanel();
  private BorderLayout eventTypeLayout = new BorderLayout();
  /**
   * The two radio-button columns start empty. displayRadioButton fills them, one button per row.
   */
  private JCIVertFlowPanel eventTypeEast = new JCIVertFlowPanel(false);
  private JCIVertFlowPanel eventTypeWest = new JCIVertFlowPanel(false);
  /**
   * Buttons join this group only in displayRadioButton, so the one-selection rule applies only to
   * the buttons it has added.
   */
  private ButtonGroup eventTypeButtonGroup = new ButtonGroup();

  private JRadioButton coBitStringRadio = new JRadioButton();
  private JRadioButton coStateRadio = new JRadioButton();
  private JRadioButton coValueRadio = new JRadioButton();
  private JRadioButton outOfRangeRadio = new JRadioButton();
  private JRadioButton floatingLimitRadio = new JRadioButton();
  private JRadioButton commandFailureRadio = new JRadioButton();
  private JRadioButton signedoutofrangeRadio = new JRadioButton();
  private JRadioButton unsignedoutofrangeRadio = new JRadioButton();
  private JRadioButton unsignedrangeRadio = new JRadioButton();
  private JRadioButton doubleoutofrangeRadio = new JRadioButton();

  /**
   * Holds at most one child, the active ParamPanel, at CENTER. getParamsPanel reads it as
   * component 0.
   */
  private JPanel eventParametersPanel = new JPanel();
  private BorderLayout borderLayout1 = new BorderLayout();

  /**
   * The attribute id used in view mode, where there is no combo selection. retrieveNewValues and
   * the property cache read it.
   */
  private Integer inputRefAttrId = null;
  private EEOViewModel theModel = null;

  /**
   * Receives every updateValidation call. It must not be null, because updateValidation calls it
   * without a check.
   */
  private ChildListener myParent = null;
  /**
   * The constructor sets editMode and it never changes afterwards. It decides whether the
   * attribute is shown as a combo box or as a label, and which property source the sub-panels get.
   */
  private boolean editMode = false;
  /**
   * When true, allows editing even if the service mode is not config. Otherwise editing also needs
   * MetasysProperties.serviceModeIsConfig().
   */
  private boolean configuring = false;
  /**
   * The full reference of the object being edited. It is passed to some sub-panels and used to
   * find the host site for the object picker.
   */
  private String reference = null;
  //cache the last Event Type chosen so we can know when it hasn't changed,
  //to avoid resetting the radio buttons and recreating the panel.
  private EventType prevEventType = EventType.DEFAULT; // initially default value
  //Cache the Property obj of the InputReference. When in view mode
  //cannot get value from getting PropertyList from device, so we
  //instead read the value of the referenceobject:Property and create 
  //the needed polymorphic Property obj, which contains the needed type
  //and id info in order to populate the created Param Panel.
  private Property cachedInputRefProp = null;

  //Constructor
  public EventParamsPanel(ChildListener myParent, String reference, boolean editMode,
                          boolean configuring) {
    super(false);
    this.configuring = configuring;
    this.editMode = editMode;
    this.reference = reference;
    this.myParent = myParent;

    inputRefLabel.setFont(labelFont);
    inputRefLabel.setText(LangStringResources.getString("eeo.inputreference.label"));
    // The display name goes in inputRefObjRef's text and the full reference in its tooltip.
    // Several methods read the tooltip back as the stored input reference, so the two must be kept
    // in step.
    inputRefObjRef.setToolTipText("");
    inputRefObjRef.setText("");
    inputRefAttrLabel.setText(LangStringResources.getString("eeo.inputreference.empty"));

    inputRefSelectButton.setMargin(new Insets(2, 2, 2, 2));
    inputRefSelectButton.setText(LangStringResources.getString("ButtonTextField.dots"));

    inputRefValuePanelLayout.setHgap(20);
    inputRefValuePanel.setLayout(inputRefValuePanelLayout);
    inputRefValuePanel.add(inputRefObjRef, BorderLayout.WEST);
    // In edit mode the attribute is picked from the combo box; in view mode it is only shown as
    // label text.
    if (editMode)
      inputRefValuePanel.add(inputRefPropsList, BorderLayout.CENTER);
    else
      inputRefValuePanel.add(inputRefAttrLabel, BorderLayout.CENTER);

    inputRefPanel.setLayout(inputRefLayout);
    inputRefLayout.setHgap(20);
    inputRefPanel.add(inputRefLabel, BorderLayout.WEST);
    inputRefPanel.add(inputRefValuePanel, BorderLayout.CENTER);
    // The "..." object picker is available only in edit mode.
    if (editMode) 
      inputRefPanel.add(inputRefSelectButton, BorderLayout.EAST);

    NumericValidationDocument doc = new NumericValidationDocument(this, 4);
    delayValue.setDocument(doc);
    delayLayout.setHgap(20);
    delayLabel.setFont(labelFont);
    delayLabel.setText(LangStringResources.getString("eeo.delay.label"));
    // Starts at "0", so a new form passes the delay check in validateItem.
    delayValue.setText("0");
    delayValue.setMinimumSize(floatValueDim);
    delayValue.setPreferredSize(floatValueDim);
    delayPanel.setLayout(delayLayout);
    delayPanel.add(delayLabel, BorderLayout.WEST);
    delayPanel.add(delayValue, BorderLayout.EAST);

    // Each label is looked up with the same second argument as that button's EventType value. For
    // example, outOfRangeRadio uses 5, matching OUTOFRANGE(5), so labels stay aligned with the
    // enum even though the buttons are declared in a different order.
    coBitStringRadio.setText(WizardUtil.getEnumString(167, 0));
    coStateRadio.setText(WizardUtil.getEnumString(167, 1));
    coValueRadio.setText(WizardUtil.getEnumString(167, 2));
    outOfRangeRadio.setText(WizardUtil.getEnumString(167, 5));
    floatingLimitRadio.setText(WizardUtil.getEnumString(167, 4));
    commandFailureRadio.setText(WizardUtil.getEnumString(167, 3));
    signedoutofrangeRadio.setText(WizardUtil.getEnumString(167, 15));
    unsignedoutofrangeRadio.setText(WizardUtil.getEnumString(167, 16));
    unsignedrangeRadio.setText(WizardUtil.getEnumString(167, 11));
    doubleoutofrangeRadio.setText(WizardUtil.getEnumString(167, 14));

    eventTypePanel.setLayout(eventTypeLayout);
    eventTypePanel.setBorder(BorderFactory.createEtchedBorder());
    eventTypePanel.setToolTipText(LangStringResources.getString(
        "eeo.eventtype.tooltip"));
    eventTypeLabel.setText(LangStringResources.getString("eeo.eventtype.label"));
    eventTypeLabel.setFont(labelFont);
    eventTypePanel.add(eventTypeLabel, BorderLayout.NORTH);
    eventTypePanel.add(eventTypeEast, BorderLayout.EAST);
    eventTypePanel.add(eventTypeWest, BorderLayout.WEST);

    eventParametersPanel.setLayout(borderLayout1);
    eventParametersPanel.setBorder(BorderFactory.createEtchedBorder());

    errorText.setForeground(Color.red);
    errorText.setMargin(TEXTINSETS);
    errorText.setText("");
    errorText.setColumns(EventParamsPanel.TEXTCOLUMNS);
    errorText.setLineWrap(true);
    errorText.setWrapStyleWord(true);
    errorText.setFont(EventParamsPanel.TEXTFONT);
    errorText.setEditable(false);
    errorPanel.add(errorText);

    // Stacks the sections from top to bottom: input reference, delay, event type, parameters,
    // error text.
    this.addVertically(inputRefPanel);
    this.addVertically(delayPanel);
    this.addVertically(eventTypePanel);
    this.addVertically(eventParametersPanel);
    this.addVertically(errorPanel);

    setupListeners();

    // Runs last, so the enabled state is applied to components that are fully built and already
    // have listeners.
    manageEditMode();    
  } // End of constructor

  // This will populate the Radiobutton Group based on the available event types for this intrinsic
  //therefore creating a dynamic vertical list of radio buttons.
  public void displayRadioButton(int intrinsicType){
    if(intrinsicType >= EventType.BIT.getValue()){
      eventTypeButtonGroup.add(coBitStringRadio);
      eventTypeWest.addVertically(coBitStringRadio);
    }
    if(intrinsicType >= EventType.COSTATE.getValue()){
      eventTypeButtonGroup.add(coStateRadio);
      eventTypeWest.addVertically(coStateRadio);
    }
    if(intrinsicType >= EventType.COVALUE.getValue()){
      eventTypeButtonGroup.add(coValueRadio);
      eventTypeWest.addVertically(coValueRadio);
     }
    if(intrinsicType >= EventType.COMMANDFAILURE.getValue()){
      eventTypeButtonGroup.add(commandFailureRadio);
      eventTypeEast.addVertically(commandFailureRadio);
    }
    if(intrinsicType >= EventType.FLOATINGlIMIT.getValue()){
      eventTypeButtonGroup.add(floatingLimitRadio);
      eventTypeEast.addVertically(floatingLimitRadio);
    }
    if(intrinsicType >= EventType.OUTOFRANGE.getValue()){
      eventTypeButtonGroup.add(outOfRangeRadio);
      eventTypeEast.addVertically(outOfRangeRadio);
    }
    if(intrinsicType >= EventType.DOUBLEOUTOFRANGE.getValue()){
      eventTypeButtonGroup.add(doubleoutofrangeRadio);
      eventTypeWest.addVertically(doubleoutofrangeRadio);
    }
    if(intrinsicType >= EventType.UNSIGNEDRANGE.getValue()){
      eventTypeButtonGroup.add(unsignedrangeRadio);
      eventTypeWest.addVertically(unsignedrangeRadio);
    }
    if(intrinsicType >= EventType.SIGNEDOUTOFRANGE.getValue()){
      eventTypeButtonGroup.add(signedoutofrangeRadio);
      eventTypeEast.addVertically(signedoutofrangeRadio);
    }
    if(intrinsicType >= EventType.UNSIGNEDOUTOFRANGE.getValue()){
      eventTypeButtonGroup.add(unsignedoutofrangeRadio);
      eventTypeEast.addVertically(unsignedoutofrangeRadio);
    }
  }
  /**
   * The delay field follows editMode alone. The other controls also need config mode. For example,
   * with editMode true, configuring false and a service mode other than config, the delay stays
   * editable while the radio buttons, combo box and select button are disabled.
   */
  private void manageEditMode() {
    boolean b = editMode; // false for view mode, true for edit mode
    delayValue.setEnabled(b);
    if (configuring || MetasysProperties.serviceModeIsConfig()) {
      b = editMode;
    }
    else {
      b = false; //outside of config mode can never edit any field regardless of editMode
    }
    inputRefPropsList.setEnabled(b);
    inputRefSelectButton.setEnabled(b);

    coBitStringRadio.setEnabled(b);
    commandFailureRadio.setEnabled(b);
    coStateRadio.setEnabled(b);
    coValueRadio.setEnabled(b);
    floatingLimitRadio.setEnabled(b);
    outOfRangeRadio.setEnabled(b);
    signedoutofrangeRadio.setEnabled(b);
    unsignedoutofrangeRadio.setEnabled(b);
    unsignedrangeRadio.setEnabled(b);
    doubleoutofrangeRadio.setEnabled(b);
  }

  /**
   * Sends each radio button's action to its own handler. The combo box listener added here covers
   * only the initial box; each later replacement gets a listener when it is built.
   */
  private void setupListeners() {
    coBitStringRadio.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        coBitStringRadioPressed(e);
      }
    });
    coStateRadio.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        coStateRadioPressed(e);
      }
    });
    coValueRadio.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        coValueRadioPressed(e);
      }
    });
    floatingLimitRadio.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        floatingLimitRadioPressed(e);
      }
    });
    commandFailureRadio.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        commandFailureRadioPressed(e);
      }
    });
    inputRefPropsList.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        inputRefPropsListChanged();
      }
    });
    inputRefSelectButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        inputRefSelectButtonPressed(e);
      }
    });
    outOfRangeRadio.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        outOfRangeRadioPressed(e);
      }
    });
    signedoutofrangeRadio.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        signedoutofrangeRadioPressed(e);
      }
    });
    unsignedoutofrangeRadio.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        unsignedoutofrangeRadioPressed(e);
      }
    });
    unsignedrangeRadio.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        unsignedrangeRadioPressed(e);
      }
    });
    doubleoutofrangeRadio.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doubleoutofrangeRadioRadioPressed(e);
      }
    });
  } // End setupListeners

  /**
   * Registers this panel with the model so the model can call retrieveNewValues. Each call
   * registers again on the model passed in.
   */
  public void setModel(EEOViewModel theModel) {
    this.theModel = theModel;
    theModel.addModelChangeListener(this);
  }
  
  public EEOViewModel getModel(){
    return theModel;
  }

  /**
   * Returns at once when command failure is already the current type, so a repeated click does not
   * discard values typed into the sub-panel. Otherwise it drops the old sub-panel, builds a new
   * one, passes it the stored full reference from the tooltip and the selected attribute property,
   * and lays the panel out again. The event argument is unused, which lets setEventType and
   * manageEventTypeValidity pass null.
   */
  void commandFailureRadioPressed(ActionEvent e) {
    if (prevEventType == EventType.COMMANDFAILURE)
      return;

    eventParametersPanel.removeAll();
    
    commandFailurePanel newPanel = new commandFailurePanel(this, reference, editMode);
    eventParametersPanel.add(newPanel, BorderLayout.CENTER);
    newPanel.setInputRefFullRef(inputRefObjRef.getToolTipText());
    // In view mode the combo box is hidden and setInputRefFullRef does not fill it, so this is
    // normally null there. setParams passes the cached property instead.
    newPanel.setInputRefProp((Property)inputRefPropsList.getSelectedItem());
    revalidate();
    repaint();

    // prevEventType is updated before updateValidation, so the parent validates with the new
    // sub-panel already in place.
    prevEventType = EventType.COMMANDFAILURE;
    updateValidation();
  }

  void floatingLimitRadioPressed(ActionEvent e) {
    if (prevEventType == EventType.FLOATINGlIMIT)
      return;

    eventParametersPanel.removeAll();
    
    floatingLimitPanel newPanel = new floatingLimitPanel(this, reference, editMode);
    eventParametersPanel.add(newPanel, BorderLayout.CENTER);
    newPanel.setInputRefFullRef(inputRefObjRef.getToolTipText());
    newPanel.setInputRefProp((Property)inputRefPropsList.getSelectedItem());
    revalidate();
    repaint();

    prevEventType = EventType.FLOATINGlIMIT;
    updateValidation();
  }

  /**
   * Unlike the command failure, floating limit, change-of-state and change-of-value handlers, this
   * handler and the other range handlers below give the sub-panel no input reference or attribute
   * information.
   */
  void outOfRangeRadioPressed(ActionEvent e) {
    if (prevEventType == EventType.OUTOFRANGE)
      return;

    eventParametersPanel.removeAll();
    eventParametersPanel.add(new outOfRangePanel(this, editMode), BorderLayout.CENTER);
    revalidate();
    repaint();

    prevEventType = EventType.OUTOFRANGE;
    updateValidation();
  }

  void signedoutofrangeRadioPressed(ActionEvent e) {
    if (prevEventType == EventType.SIGNEDOUTOFRANGE)
      return;

    eventParametersPanel.removeAll();
    eventParametersPanel.add(new signedoutOfRangePanel(this, editMode), BorderLayout.CENTER);
    revalidate();
    repaint();

    prevEventType = EventType.SIGNEDOUTOFRANGE;
    updateValidation();
  }

  void unsignedrangeRadioPressed(ActionEvent e) {
    if (prevEventType == EventType.UNSIGNEDRANGE)
      return;

    eventParametersPanel.removeAll();
    eventParametersPanel.add(new unsignedRangePanel(this, editMode), BorderLayout.CENTER);
    revalidate();
    repaint();

    prevEventType = EventType.UNSIGNEDRANGE;
    updateValidation();
  }

  void unsignedoutofrangeRadioPressed(ActionEvent e) {
    if (prevEventType == EventType.UNSIGNEDOUTOFRANGE)
      return;

    eventParametersPanel.removeAll();
    eventParametersPanel.add(new unsignedoutOfRangePanel(this, editMode), BorderLayout.CENTER);
    revalidate();
    repaint();

    prevEventType = EventType.UNSIGNEDOUTOFRANGE;
    updateValidation();
  }

  void doubleoutofrangeRadioRadioPressed(ActionEvent e) {
    if (prevEventType == EventType.DOUBLEOUTOFRANGE)
      return;

    eventParametersPanel.removeAll();
    eventParametersPanel.add(new doubleOutOfRangePanel(this, editMode), BorderLayout.CENTER);
    revalidate();
    repaint();

    prevEventType = EventType.DOUBLEOUTOFRANGE;
    updateValidation();
  }

  void coBitStringRadioPressed(ActionEvent e) {
    if (prevEventType == EventType.BIT)
      return;

    eventParametersPanel.removeAll();
    eventParametersPanel.add(new coBitstringPanel(this, editMode), BorderLayout.CENTER);
    revalidate();
    repaint();

    prevEventType = EventType.BIT;
    updateValidation();
  }

  void coStateRadioPressed(ActionEvent e) {
    if (prevEventType == EventType.COSTATE)
      return;

    eventParametersPanel.removeAll();
    // coStatePanel takes the reference after editMode and is given its input reference before it
    // is added. The effect is the same as the command failure handler's order.
    coStatePanel newPanel = new coStatePanel(this, editMode, reference);
    newPanel.setInputRefFullRef(inputRefObjRef.getToolTipText());
    newPanel.setInputRefProp((Property)inputRefPropsList.getSelectedItem());
    eventParametersPanel.add(newPanel, BorderLayout.CENTER);
    revalidate();
    repaint();

    prevEventType = EventType.COSTATE;
    updateValidation();
  }

  void coValueRadioPressed(ActionEvent e) {
    if (prevEventType == EventType.COVALUE)
      return;

    eventParametersPanel.removeAll();
    // The change-of-value sub-panel receives only the selected attribute property, not the full
    // reference.
    coValuePanel newPanel = new coValuePanel(this, editMode);
    newPanel.setInputRefProp((Property)inputRefPropsList.getSelectedItem());
    eventParametersPanel.add(newPanel, BorderLayout.CENTER);
    revalidate();
    repaint();

    prevEventType = EventType.COVALUE;
    updateValidation();
  }

  /**
   * First changes which event types are allowed for the new attribute's type; this may move the
   * selection to change of value and rebuild the sub-panel. Then it gives the selected property to
   * whichever sub-panel is now present. An empty combo box gives a null selection, which skips the
   * type check but is still passed to the sub-panel.
   */
  void inputRefPropsListChanged() {
    Property selectedItem = (Property)inputRefPropsList.getSelectedItem();
    if (selectedItem != null)
      manageEventTypeValidity(selectedItem.getType());
    // The sub-panel is fetched only after manageEventTypeValidity, because that call can replace
    // it.
    JPanel comp = getParamsPanel();
    if (comp != null) {
      ParamPanel paramsPanel = (ParamPanel)comp;
      paramsPanel.setInputRefProp(selectedItem);
    }
    updateValidation();
  }

  /**
   * Opens the object picker for the host site of this object's reference, or with an empty site id
   * outside config service mode. A cancelled dialog (null node) changes nothing. After a pick, the
   * name becomes the label text and the full reference its tooltip, and a new filtered attribute
   * combo box replaces the old one. The current sub-panel then receives the new reference, and the
   * selection-change logic runs.
   */
  void inputRefSelectButtonPressed(ActionEvent event) {
    String hostSite = WizardUtil.getHostSiteIdentifier(reference);
    String siteId = WizardUtil.buildSiteFullRef(hostSite);
    if (!MetasysProperties.serviceModeIsConfig()) siteId = "";
    ObjectRefSelectionPane pane = BaseComponentFactorySingleton.instance().createObjectRefSelectionPane(siteId);
    pane.showClearButtonOnDialog(false); // remove the clear button.
    NavNode node = pane.showObjectSelectionDialog();
    if (node == null) {
      return; 
    }
    inputRefObjRef.setText(node.getName());
    inputRefObjRef.setToolTipText(node.getReference());
    JComboBox propsList = WizardUtil.populateAttrList(node.getReference(),new Integer(-1),null, null,"0");
    filterProps(propsList);
    propsList.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        inputRefPropsListChanged();
      }
    });
    // Applies the same rule as manageEditMode: the new combo box is editable only in config mode
    // and only in edit mode.
    if (configuring || MetasysProperties.serviceModeIsConfig())
      propsList.setEnabled(editMode);
    else propsList.setEnabled(false); //outside of config mode can never edit any field regardless of editMode
    // The old box is removed before the field is reassigned; its listener goes with it.
    inputRefValuePanel.remove(inputRefPropsList);
    inputRefPropsList = propsList;
    inputRefValuePanel.add(inputRefPropsList, BorderLayout.CENTER);
    JPanel comp = getParamsPanel();
    if (comp != null) {
      ParamPanel paramsPanel = (ParamPanel)comp;
      paramsPanel.setInputRefFullRef(node.getReference());
    }
    // Called directly because the listener was added after filterProps made its selection, so no
    // event reported the first choice.
    inputRefPropsListChanged();
    updateValidation();
  }

  // Returns null if not an instance of the right components.
  private JPanel getParamsPanel() {
    if (eventParametersPanel.getComponentCount() == 0) {
      return null;
    }
    Component comp = eventParametersPanel.getComponent(0);
    if (comp instanceof JPanel && comp instanceof ChildListener && comp instanceof ParamPanel) {
      return (JPanel)comp;
    }
    return null;
  }

  //ChildListener Implementation
  public void updateValidation() {
    // myParent must be non-null, since every validation request ends up here.
    myParent.updateValidation(); // pass up.
  }

  /**
   * Returns null when the delay text is invalid; see getIntegerFromString.
   */
  private Integer getDelayValue() {
    return getIntegerFromString(delayValue.getText());
  }


  // my internal utility method to get integers, returns null if can't do it.
  private Integer getIntegerFromString(String theText) {
    int delay = 0; // start with zero
    try {
      delay = Integer.parseInt(theText);
      if (delay < 0 || delay > 65535)
        return null;
    }
    catch (Exception e) {
      return null;
    }
    return new Integer(delay);
  }


  /**
   * The sub-panel's result is kept in retValue, but the checks on this form's own fields come
   * first in reporting. Each failing field check sets its message and returns false at once. If
   * only the sub-panel fails, the result is false and this method leaves the message empty. For
   * example, an empty input reference reports "eeo.inputref.error" whatever state the sub-panel is
   * in.
   */
  public boolean validateItem() {
    boolean retValue = true;
    JPanel comp = getParamsPanel();
    // Based on the selected radio button, an instance of the proper panel is
    // set to be editor.  Use validateItem method of each.
    if (comp == null) {
      retValue = false;
    }
    else {
      ChildListener paramPanel = (ChildListener) comp;
      if (!paramPanel.validateItem()) {
        retValue = false;
      }
    }
    // check that fields are supplied
    if (inputRefObjRef.getText() == null
        || inputRefObjRef.getText().equals("")) {
      // not selected or set
      setErrorText("eeo.inputref.error");
      return false;
    }
    if (editMode) {
      if (inputRefPropsList.getSelectedIndex() < 0) {
        setErrorText("eeo.inputref.attr.error");
        return false;
      }
    }

    // Delay text such as "-5" or "abc" makes getDelayValue return null, so the general delay-time
    // error is reported.
    Integer delay = getDelayValue();
    if (delay == null) {
      setErrorText("eeo.delaytime.error");
      return false;
    }
    else {
      int delayInt = delay.intValue();
      if (delayInt < 0) {
        setErrorText("eeo.delaytime.range1.error");
        return false;
      }
      else
      if (delayInt > 65535) {
        setErrorText("eeo.delaytime.range2.error");
        return false;
      }
    }
    // DEFAULT (-1) means no radio button is selected.
    if (getSelectedEventType().getValue() < 0) {
      setErrorText("eeo.eventtype.error");
      return false;
    }
    setErrorText("");
    return retValue;
  }

  // arguments may be null
  public void setParams(Collection<ListElement> params, 
                        Integer delay, 
                        boolean loadingThroughExistingServer) {
    if (params == null)
      return;

    EventType eventTypeEnum = getSelectedEventType();
    if (eventTypeEnum.getValue() < EventType.BIT.getValue()) return; // leave right now
    else
    if (eventTypeEnum.getValue() > EventType.OUTOFRANGE.getValue() && 
    		eventTypeEnum != EventType.SIGNEDOUTOFRANGE && eventTypeEnum != EventType.UNSIGNEDOUTOFRANGE
    		&& eventTypeEnum != EventType.UNSIGNEDRANGE && eventTypeEnum != EventType.DOUBLEOUTOFRANGE) {
      // don't know what we should do in this case. 
      return;
    }
    // remove existing from panel.
    eventParametersPanel.removeAll();
    // CHECK FOR EACH TYPE AND CREATE PANEL WITH SPECIFIC PARAMS.
    ParamPanel panel = null;
    // Each case builds the same sub-panel class, with the same arguments, as the matching radio
    // handler.
    switch (eventTypeEnum) {
      // create the right panel here.
      case BIT:
        panel = new coBitstringPanel(this, editMode);
        break;
      case COSTATE:
        panel = new coStatePanel(this, editMode, reference); // Editor requires full reference
        break;
      case COVALUE:
        panel = new coValuePanel(this, editMode);
        break;
      case COMMANDFAILURE:
        panel = new commandFailurePanel(this, reference, editMode);
        break;
      case FLOATINGlIMIT:
        panel = new floatingLimitPanel(this, reference, editMode);
        break;
     case OUTOFRANGE:
        panel = new outOfRangePanel(this, editMode);
      break;  
     case DOUBLEOUTOFRANGE:
         panel = new doubleOutOfRangePanel(this, editMode);
       break;
     case SIGNEDOUTOFRANGE:
         panel = new signedoutOfRangePanel(this, editMode);
       break;
     case UNSIGNEDOUTOFRANGE:
         panel = new unsignedoutOfRangePanel(this, editMode);
       break;
     case UNSIGNEDRANGE:
         panel = new unsignedRangePanel(this, editMode);
      break;
    default :
    return;
     
    } // End of Switch
    // A null delay resets the field to "0" rather than keeping the old text.
    if (delay == null) {
      delayValue.setText("0");
    }
    else {
      delayValue.setText(delay.toString());
    }
    // The sub-panel receives the input reference and attribute property before setParametersValue
    // loads the values.
    panel.setInputRefFullRef(inputRefObjRef.getToolTipText());

    // The property source depends on the mode. Edit mode uses the current combo selection. View
    // mode, when loading an existing EEO, uses the cached property, read on demand. In any other
    // view-mode case no property is given.
    if (editMode)
      panel.setInputRefProp((Property)inputRefPropsList.getSelectedItem());
    else if (loadingThroughExistingServer) {
      // Only populate later if loading through existing server (an already created EEO)
      // versus using metasys servers main model. This is because when the user enters 
      // an inputreference obj, its attribute is not yet known and thus when data is 
      // sent to server it will be null.
      // The model holds strings at that time but btw the views are updated
      // as the process moves from one tab to another tab.
      panel.setInputRefProp(getCachedInputRefProp());
    }
    panel.setParametersValue(params);
    // The cast assumes each ParamPanel built in the switch is also a JPanel, which getParamsPanel
    // requires too.
    eventParametersPanel.add((JPanel)panel, BorderLayout.CENTER);
    revalidate();
    repaint();
    
  } // END of SetParams method
/**
 * method used by the event routines to translate the Radio Button selection
 * into an enum for use with the new panel by the visibility methods.
 * @return the selected event type, or DEFAULT if none is selected
 */
  public EventType getSelectedEventType() {
    EventType eventTypeEnum = EventType.DEFAULT;
    if (coBitStringRadio.isSelected()) {
      eventTypeEnum = EventType.BIT;
    }
    else if (coStateRadio.isSelected()) {
      eventTypeEnum = EventType.COSTATE;
    }
    else if (coValueRadio.isSelected()) {
      eventTypeEnum = EventType.COVALUE;
    }
    else if (commandFailureRadio.isSelected()) {
      eventTypeEnum = EventType.COMMANDFAILURE;
    }
    else if (floatingLimitRadio.isSelected()) {
      eventTypeEnum = EventType.FLOATINGlIMIT;
    }
    else
    if (outOfRangeRadio.isSelected()) {
      eventTypeEnum = EventType.OUTOFRANGE;
    }
    else
    if (doubleoutofrangeRadio.isSelected()) {
      eventTypeEnum = EventType.DOUBLEOUTOFRANGE;
    }
    else
    if (signedoutofrangeRadio.isSelected()) {
      eventTypeEnum = EventType.SIGNEDOUTOFRANGE;
    }
    else
    if (unsignedoutofrangeRadio.isSelected()) {
      eventTypeEnum = EventType.UNSIGNEDOUTOFRANGE;
    }
    else
    if (unsignedrangeRadio.isSelected()) {
      eventTypeEnum = EventType.UNSIGNEDRANGE;
    }
    return eventTypeEnum;
  }
/**
 * This method is used to set the Radio Buttons by the Model VALUE enums.
 * @param etype the event type value
 */
  public void setEventType(int etype) {
    switch (etype){
    case 0:
      coBitStringRadio.setSelected(true);
      coBitStringRadioPressed(null);
      break;
    case 1:
      coStateRadio.setSelected(true);
      coStateRadioPressed(null);
      break;
    case 2:
      coValueRadio.setSelected(true);
      coValueRadioPressed(null);
      break;
    case 3:
      commandFailureRadio.setSelected(true);
      commandFailureRadioPressed(null);
      break;
    case 4:
      floatingLimitRadio.setSelected(true);
      floatingLimitRadioPressed(null);
      break;
    case 5:
      outOfRangeRadio.setSelected(true);
      outOfRangeRadioPressed(null);
      break;
    case 11:
        unsignedrangeRadio.setSelected(true);
        unsignedrangeRadioPressed(null);
        break;
    case 14:
        doubleoutofrangeRadio.setSelected(true);
        doubleoutofrangeRadioRadioPressed(null);
        break;
    case 15:
        signedoutofrangeRadio.setSelected(true);
        signedoutofrangeRadioPressed(null);
        break;
    case 16:
        unsignedoutofrangeRadio.setSelected(true);
        unsignedoutofrangeRadioPressed(null);
        break;
    }
  }//END setEventType

  /**
   * A null reference is treated as empty, and then only the label text and tooltip are set. In
   * edit mode a new filtered combo box is built with id passed to populateAttrList, and the event
   * types are limited to its selection. In view mode the label, the stored id and the cache are
   * updated. The tooltip is set first because setCachedInputRefProp reads it.
   */
  public void setInputRefFullRef(String fullRef, String displayString, Integer id, boolean loadingThoughExistingServer) {
    String ref = fullRef;
    if (ref == null) {
      ref = "";
    }
    inputRefObjRef.setText(displayString);
    inputRefObjRef.setToolTipText(ref);
    if (ref.equals("")) {
      return; // don't populate list.
    }
    if (editMode) {
      JComboBox propsList = WizardUtil.populateAttrList(ref,new Integer(-1),null,id,"0");
      filterProps(propsList);
      propsList.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          inputRefPropsListChanged();
        }
      });
      if (configuring || MetasysProperties.serviceModeIsConfig()) 
        propsList.setEnabled(editMode);
      else propsList.setEnabled(false); //outside of config mode can never edit any field regardless of editMode
      inputRefValuePanel.remove(inputRefPropsList);
      inputRefPropsList = propsList;
      inputRefValuePanel.add(inputRefPropsList, BorderLayout.CENTER);
      // Unlike the object picker path, this does not update the sub-panel or call
      // updateValidation.
      if (propsList.getSelectedItem() != null)
        manageEventTypeValidity(((Property) propsList.getSelectedItem()).getType());
    }
    else {
      // set the inputref attr
      String s = WizardUtil.getEnumString(509, id);
      inputRefAttrLabel.setText(s);
      inputRefAttrId = id;
      setCachedInputRefProp(id, loadingThoughExistingServer); // yes better be same as selected one.
    }
  }

  /**
   * In view mode this does the same as the view branch of setInputRefFullRef. In edit mode it
   * selects the first combo item whose id matches and limits the event types to fit. If nothing
   * matches, nothing changes. id must be non-null in edit mode, since it is unboxed in the
   * comparison.
   */
  public void setInputRefAttr(Integer id, boolean loadingThoughExistingServer) {
    if (!editMode) {
      String theAttr = WizardUtil.getEnumString(509, id);
      inputRefAttrLabel.setText(theAttr);
      inputRefAttrId = id;
      setCachedInputRefProp(id, loadingThoughExistingServer);
    }
    else {
      int sz = inputRefPropsList.getItemCount();
      for (int i = 0; i < sz; i++) {
        Property o = inputRefPropsList.getItemAt(i);
        if (o.getId().intValue() == id.intValue()) {
          inputRefPropsList.setSelectedIndex(i);
          manageEventTypeValidity(((Property) inputRefPropsList.getSelectedItem()).getType());
          return;
        }
      }
    }
  }

  //ModelListener implementation
  public void retrieveNewValues() {
    EventType eventTypeEnum = getSelectedEventType();
    theModel.setCurrentEventType(eventTypeEnum.getValue());
    Integer delay = getDelayValue();
    Collection<?> col = ((ParamPanel)getParamsPanel()).getParametersValue();
    theModel.setCurrentParams((ArrayList<?>)col,eventTypeEnum.getValue(), delay);
    // set value of inputreference into model.
    String o = inputRefObjRef.getToolTipText();
    String s = inputRefObjRef.getText();
    Integer id = null;
    if (editMode) {
      Property prop = (Property) (inputRefPropsList.getSelectedItem());
      id = prop.getId();
    }
    else {
      id = inputRefAttrId;
    }
    theModel.setCurrentInputRef(o,s,id);
  }

  public void receivedNewValues() {
  }

  /**
   * Treats null and "" alike and clears the message. Any other value is looked up as a resource
   * key. The background is reset to this panel's background only when clearing.
   */
  public void setErrorText(String errorId) {
    if (errorId == null) errorId = "";
    if (errorId.equals("")) {
      errorText.setBackground(getBackground());
      errorText.setText("");
    }
    else {
      errorText.setText(LangStringResources.getString(errorId));
    }
  }

  // to mark disabled / enabled event types, depends on
  // type of input reference attribute.
  private void manageEventTypeValidity(String attrType) {
    if (!editMode) return; // all values disabled
    if (!configuring && !MetasysProperties.serviceModeIsConfig()) return; // else
    EventType selectedEventType = getSelectedEventType();
    if (attrType.equals(NMToken.FLOAT.toString()) ||
        attrType.equals(NMToken.DOUBLE.toString())) {
      coBitStringRadio.setEnabled(false);
      commandFailureRadio.setEnabled(false);
      coStateRadio.setEnabled(false);
      if (selectedEventType == EventType.BIT ||
          selectedEventType == EventType.COSTATE ||
          selectedEventType == EventType.COMMANDFAILURE) {
        coValueRadio.setSelected(true);
        coValueRadioPressed(null);
      }
      coValueRadio.setEnabled(true);
      floatingLimitRadio.setEnabled(true);
      outOfRangeRadio.setEnabled(true);
      signedoutofrangeRadio.setEnabled(true);
      unsignedoutofrangeRadio.setEnabled(true);
      unsignedrangeRadio.setEnabled(true);
      doubleoutofrangeRadio.setEnabled(true);

    }
    // Integer types other than UNSIGNEDSHORT also block bit string and change of state, but they
    // keep command failure allowed.
    if (attrType.equals(NMToken.UNSIGNEDLONG.toString()) ||
        attrType.equals(NMToken.LONG.toString()) ||
        attrType.equals(NMToken.UNSIGNEDBYTE.toString()) ||
        attrType.equals(NMToken.SHORT.toString())) {
      coBitStringRadio.setEnabled(false);
      coStateRadio.setEnabled(false);
      if (selectedEventType == EventType.BIT ||
          selectedEventType == EventType.COSTATE) {
        coValueRadio.setSelected(true);
        coValueRadioPressed(null);
      }
      coValueRadio.setEnabled(true);
      commandFailureRadio.setEnabled(true);
      floatingLimitRadio.setEnabled(true);
      outOfRangeRadio.setEnabled(true);
      signedoutofrangeRadio.setEnabled(true);
      unsignedoutofrangeRadio.setEnabled(true);
      unsignedrangeRadio.setEnabled(true);
      doubleoutofrangeRadio.setEnabled(true);
    }
    // UNSIGNEDSHORT also allows change of state; only bit string is blocked.
    if (attrType.equals(NMToken.UNSIGNEDSHORT.toString())) {
      coBitStringRadio.setEnabled(false);
      if (selectedEventType == EventType.BIT) {
        coValueRadio.setSelected(true);
        coValueRadioPressed(null);
      }
      coValueRadio.setEnabled(true);
      coStateRadio.setEnabled(true);
      commandFailureRadio.setEnabled(true);
      floatingLimitRadio.setEnabled(true);
      outOfRangeRadio.setEnabled(true);
      signedoutofrangeRadio.setEnabled(true);
      unsignedoutofrangeRadio.setEnabled(true);
      unsignedrangeRadio.setEnabled(true);
      doubleoutofrangeRadio.setEnabled(true);

    }
    if (attrType.equals(NMToken.BOOLEAN.toString()) ||
        attrType.equals(NMToken.ENUM.toString())) {
      coBitStringRadio.setEnabled(false);
      floatingLimitRadio.setEnabled(false);
      if (selectedEventType == EventType.BIT ||
          selectedEventType == EventType.FLOATINGlIMIT) {
        coValueRadio.setSelected(true);
        coValueRadioPressed(null);
      }
      coValueRadio.setEnabled(true);
      commandFailureRadio.setEnabled(true);
      coStateRadio.setEnabled(true);
      outOfRangeRadio.setEnabled(true);
      signedoutofrangeRadio.setEnabled(true);
      unsignedoutofrangeRadio.setEnabled(true);
      unsignedrangeRadio.setEnabled(true);
      doubleoutofrangeRadio.setEnabled(true);  
    }
    // BITS is the only family that turns bit string on. It blocks change of state, command
    // failure, floating limit and out of range, and several current selections move to change of
    // value.
    if (attrType.equals(NMToken.BITS.toString())) {
      coStateRadio.setEnabled(false);
      commandFailureRadio.setEnabled(false);
      floatingLimitRadio.setEnabled(false);
      outOfRangeRadio.setEnabled(false);
      signedoutofrangeRadio.setEnabled(true);
      unsignedoutofrangeRadio.setEnabled(true);
      unsignedrangeRadio.setEnabled(true);
      doubleoutofrangeRadio.setEnabled(true);
      if (selectedEventType == EventType.COSTATE ||
          selectedEventType == EventType.COMMANDFAILURE ||
          selectedEventType == EventType.FLOATINGlIMIT ||
          selectedEventType == EventType.OUTOFRANGE ||
          selectedEventType == EventType.DOUBLEOUTOFRANGE) {
        coValueRadio.setSelected(true);
        coValueRadioPressed(null);
      }
      coValueRadio.setEnabled(true);
      coBitStringRadio.setEnabled(true);
    }
  }


  // removes from the list if a type we don't want to show.
  private void filterProps(JComboBox<Property> propsList) {
    for (int i = propsList.getItemCount() - 1; i >= 0; i--) {
      Property o = propsList.getItemAt(i);
      if (!isValidType(o)) {
        propsList.removeItemAt(i);
      }
    }
    if (propsList.getItemCount() <= 0) {
      return;
    }
    if (propsList.getSelectedItem() == null) {
      propsList.setSelectedIndex(0);
    }
  }

  /**
   * Accepts the nine numeric, boolean and enum types by name. BITS is accepted only for property
   * id 111, and every other type is rejected. getType() must not return null.
   */
  private boolean isValidType(Property property) { // return true if ok
    String type = property.getType();
    if (type.equals(NMToken.FLOAT.toString()) ||
        type.equals(NMToken.DOUBLE.toString()) ||
        type.equals(NMToken.UNSIGNEDLONG.toString()) ||
        type.equals(NMToken.LONG.toString()) ||
        type.equals(NMToken.UNSIGNEDBYTE.toString()) ||
        type.equals(NMToken.SHORT.toString()) ||
        type.equals(NMToken.UNSIGNEDSHORT.toString()) ||
        type.equals(NMToken.BOOLEAN.toString()) ||
        type.equals(NMToken.ENUM.toString())) {
      return true;
    }
    else
    if (type.equals(NMToken.BITS.toString()) && property.getId().intValue() == 111) {
      return true;
    }
    return false;
  }
  
  // Get the inputreference property either via the selected value from JList
  // when in editmode. An obj which contains the Property Id and Type for the chosen property
  private Property getCachedInputRefProp() {
    if (editMode) {
      return (Property)inputRefPropsList.getSelectedItem();
    }
    else if (cachedInputRefProp == null) {
      // this can happen on views created from existing servers.
      setCachedInputRefProp(inputRefAttrId, true);
    }
    return cachedInputRefProp;
  }

  /**
   * Clears the cache first, so a skipped or failed read never leaves the property of an earlier
   * reference. A read happens only when loading through an existing server, with a non-null id and
   * a non-empty tooltip reference. It then builds a Property whose type comes from the runtime
   * type of the returned data. This gives view mode the id and type that the combo box supplies in
   * edit mode.
   */
  private void setCachedInputRefProp(Integer id, boolean loadingThoughExistingServer) {
    cachedInputRefProp = null;
    String fullRef = inputRefObjRef.getToolTipText();
    if (!loadingThoughExistingServer || id == null || fullRef == null || fullRef.length() <= 0) {
      return; // leave null
    }
    ReadPropertiesDirectable readable = MetasysComponentFactory.instance().createReadPropertiesDirectable();
    readable.setSingleObjectAttr(fullRef, id);
    readable.readTheAttributes();
    com.rennovio.domain.getview.Property prop = readable.getReturnedProperty(0, id);
    if (prop == null || (prop != null && prop.getData() == null)) {
      cachedInputRefProp = null;
      return;
    }
    // Replaces the enum-string label with the label returned by the read, when one is present.
    if (prop.getLabel() != null) {
      inputRefAttrLabel.setText(prop.getLabel());
    }
    Object o = prop.getData();
    String type = DomainObjectUtilities.getType(o).toString();
    cachedInputRefProp = new Property();
    cachedInputRefProp.setId(id);
    cachedInputRefProp.setType(type);
  }

// ENUMS
  public enum EventType{
    BIT(0), 
    COSTATE(1),
    COVALUE(2), 
    COMMANDFAILURE(3), 
    FLOATINGlIMIT(4), 
    OUTOFRANGE(5), 
    UNSIGNEDRANGE(11),
    DOUBLEOUTOFRANGE(14),
    SIGNEDOUTOFRANGE(15),
    UNSIGNEDOUTOFRANGE(16),
    DEFAULT(-1);
    
    private int intVal;
    EventType(int intVal){
      this.intVal = intVal;
    }
    public int getValue(){
      return intVal;
    }   
  }
}
