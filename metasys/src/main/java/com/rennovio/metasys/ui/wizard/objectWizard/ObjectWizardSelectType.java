package com.rennovio.metasys.ui.wizard.objectWizard;

import com.rennovio.domain.getclassinfo.ObjectClass;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.ClassIdConstants;
import com.rennovio.metasys.ui.component.GetClassInfoDirectable;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.wizard.ChildListener;
import com.rennovio.metasys.ui.wizard.HeaderPanel;
import com.rennovio.metasys.ui.wizard.TextPanel;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.util.DeviceProductVersionUtil;
import com.rennovio.metasys.util.NodeUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * Wizard pane listing the object types of one category by display name. The chosen name is mapped
 * back to a class id through classIdToStringMap, so names within one list must be unique.
 */
public class ObjectWizardSelectType extends JPanel implements ChildListener, IDisposable {
    private static final Logger cat = Logger.getLogger(ObjectWizardSelectType.class);
    private BorderLayout borderLayout1 = new BorderLayout();
    private HeaderPanel header = null;
    private JScrollPane jScrollPane1 = new JScrollPane();
    private TextPanel infoPanel = null;
    private JList objtypeList = new JList();
    private JPanel centerPanel = new JPanel(new BorderLayout());
    private JPanel versionPanel = new JPanel();
    private JLabel versionLabel = new JLabel();
    private String[] versions = {"1.0"};
    private JComboBox versionList = new JComboBox();

    /**
     * record of all the returned object classes from getClassInfo
     */
    private Collection<ObjectClass> theObjectTypes = null;

    /**
     * Map for storing list of object types and their classIds
     */
    private HashMap<String, Integer> classIdToStringMap = new HashMap<String, Integer>(6);

    /**
     * Dialog that this object belongs to
     */
    private ChildListener owner;

    /**
     * Enumeration indicator for generic objects
     */
    public static final int TYPE_GENERIC_OBJECTS = 1;
    public static final int TYPE_INTEGRATIONS = 2;
    public static final int TYPE_POINTS = 3;
    public static final int TYPE_CONTROLLERS = 4;
    public static final int TYPE_SUPERVISORY_DEVICES = 5;
    public static final int TYPE_METASYS_SERVER = 6;
    public static final int TYPE_SITE = 7;


    /**
     * Valid type ids are 1 to 6. TYPE_SITE lies above TYPE_LASTTYPE, so populateTypesList rejects
     * it.
     */
    private static final int TYPE_FIRSTTYPE = TYPE_GENERIC_OBJECTS;

    private static final int TYPE_LASTTYPE = TYPE_METASYS_SERVER;

    /**
     * Creates the wizard pane that allows the user to select an object type for creating.
     *
     * @param numSteps     number of steps this takes in the Wizard Dialog.
     * @param owner           object that created dialog parent pane.
     */
    public ObjectWizardSelectType(int numSteps, ChildListener owner) {
        setBackground(UIManager.getColor("JCI.background"));
        setForeground(UIManager.getColor("JCI.foreground"));

        this.owner = owner;

        setLayout(borderLayout1);

        header = new HeaderPanel();
        header.setBackground(getBackground());
        header.setForeground(getForeground());
        header.setHeaderText(LangStringResources.getString("ObjectWizard.SelectType"));
        add(header, BorderLayout.NORTH);

        infoPanel = new TextPanel(this);
        infoPanel.setDescription(LangStringResources.getString("ObjectWizard.SelectTypeDesc"));
        add(infoPanel, BorderLayout.EAST);

        objtypeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        objtypeList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                objtypeList_valueChanged();
            }
        });

        // These replace the instances created by the field initializers. The combo starts with its
        // single entry "1.0" selected.
        centerPanel = new JPanel(new BorderLayout());
        versionPanel = new JPanel();
        versionLabel = new JLabel();
        versionLabel.setText(LangStringResources.getString("Wizard.Version"));
        versionList = new JComboBox(versions);
        versionList.setSelectedIndex(versions.length - 1);
        versionPanel.add(versionLabel);
        versionPanel.add(versionList);
        // Shown only for supervisory device and server types, by populateTypesList.
        versionPanel.setVisible(false);
        jScrollPane1.getViewport().add(objtypeList, null);
        centerPanel.add(versionPanel, BorderLayout.NORTH);
        centerPanel.add(jScrollPane1, BorderLayout.CENTER);
        add(centerPanel, BorderLayout.CENTER);
    }


    /**
     * Implemented from ChildListener Interface. Revalidates this pane and notifies the owner.
     */
    public void updateValidation() {
        if ( cat.isInfoEnabled() ) {
            cat.info(new StringBuffer(LangStringResources.getString("Wizard.updateValidation")).toString());
        }
        // The result is not used here. validateItem is called to refresh the error text before the
        // owner revalidates.
        validateItem();
        owner.updateValidation();
    }

    /**
     * Implemented from ChildListener Interface. A type must be selected.
     */
    public boolean validateItem() {
        if ( objtypeList.isSelectionEmpty() ) {
            // Empty type
            infoPanel.setErrorText(LangStringResources.getString("ObjectWizard.EmptyType"));
            return false;
        }

        // No Error
        infoPanel.setErrorText("");

        return true;
    }

    /**
     * lookup the categories of object and populate the JList
     */
    public void populateTypesList(int typeId) {

        // Anything outside 1 to 6, including TYPE_SITE, throws before the list is touched.
        if ( typeId < TYPE_FIRSTTYPE || typeId > TYPE_LASTTYPE ) {
            throw new RuntimeException(LangStringResources.getString("ObjectWizard.InvalidObjectType"));
        }

        // Only device and server types offer a version choice
        versionPanel.setVisible(false);

        switch ( typeId ) {
        case TYPE_GENERIC_OBJECTS:
            populateGenericObjects();
            break;
        case TYPE_INTEGRATIONS:
            populateIntegrationObjects();
            break;
        case TYPE_POINTS:
            populatePointObjects();
            break;
        case TYPE_CONTROLLERS:
            // In range but not supported, so it throws.
            throw new RuntimeException(LangStringResources.getString("ObjectWizard.UnsupportedObjectType"));
        case TYPE_SUPERVISORY_DEVICES:
            populateDeviceObjects();
            versionPanel.setVisible(true);
            break;

        case TYPE_METASYS_SERVER:
            populateMetasysServerObjects();
            versionPanel.setVisible(true);
            break;
        default:
            throw new RuntimeException(LangStringResources.getString("ObjectWizard.InvalidObjectType"));
        }

        // An empty list only shows an error box. Nothing is thrown, and validateItem keeps
        // reporting that no type is selected.
        if ( objtypeList.getModel().getSize() <= 0 ) {
            // No types to offer
            WizardUtil.displayErrorBox(this, LangStringResources.getString("ObjectWizard.NoValidTypes"));
        }

    }

    /**
     * Extract the Integration Objects
     */
    private void populateIntegrationObjects() {

        theObjectTypes = callGetClassInfo();

        // Loop through getClassInfo and add all objects with category of 2
        Vector vObjects = new Vector(5);

        int size = theObjectTypes.size();
        for ( int i = 0; i < size; i++ ) {
            ObjectClass obClass = (ObjectClass)(theObjectTypes.toArray()[i]);
            // A null entry in the returned classes is treated as a failed request.
            if ( obClass == null ) {
                throw new RuntimeException(LangStringResources.getString("Wizard.GetClassInfoFailed"));
            }

            Integer category = obClass.getCategory();

            if ( category != null ) {
                if ( category.intValue() == 2 ) {
                    // Extract data from this classInformation
                    if ( classIdToStringMap.get(obClass.getName()) == null ) {
                        classIdToStringMap.put(obClass.getName(), obClass.getId());
                        vObjects.add(obClass.getName());
                    } else {
                        // Duplicate name problem
                        throw new RuntimeException(LangStringResources.getString("Wizard.DuplicateClassName"));
                    }
                }
            }
        }

        // sort the results
        alphabatizeStrings(vObjects);

        // Show this new list
        objtypeList.setListData(vObjects);
    }


    /**
     * Extract the Device Objects
     */
    /*
     * If the pointDB returns null for an objectclass' "UserCreatable" field then it should be included in the populated
     * list. This allows devices to be created regardless of whether or not the field is set.
     */
    private void populateDeviceObjects() {
        theObjectTypes = callGetClassInfo();

        // Loop through getClassInfo and add all objects with category of 1
        List vObjects = new Vector(5);

        int size = theObjectTypes.size();
        for ( int i = 0; i < size; i++ ) {
            ObjectClass obClass = (ObjectClass)(theObjectTypes.toArray()[i]);
            if ( obClass == null ) {
                throw new RuntimeException(LangStringResources.getString("Wizard.GetClassInfoFailed"));
            }

            // A null Internal is treated as not internal, just as a null UserCreatable is treated
            // as creatable.
            if ( (obClass.getUserCreatable() == null || obClass.getUserCreatable()) &&
                 (obClass.getInternal() == null || !obClass.getInternal()) ) {
                Integer category = obClass.getCategory();

                if ( category != null ) {
                    if ( category.intValue() == 1 ) {
                        String className = obClass.getName();

                        // Extract data from this classInformation
                        if ( classIdToStringMap.get(className) == null ) {
                            classIdToStringMap.put(className, obClass.getId());
                            vObjects.add(className);
                        } else {
                            // Duplicate name problem
                            throw new RuntimeException(LangStringResources.getString("Wizard.DuplicateClassName"));
                        }
                    }
                }
            }
        }

        alphabatizeStrings(vObjects);

        objtypeList.setListData(vObjects.toArray());
    }

    /**
     * Extract the MetasysServer objects (classes in the ADS range).
     */
    private void populateMetasysServerObjects() {
        theObjectTypes = callGetClassInfo();

        // Loop through getClassInfo and add all objects in the ADS range
        Vector vObjects = new Vector(5);

        int size = theObjectTypes.size();
        for ( int i = 0; i < size; i++ ) {
            ObjectClass obClass = (ObjectClass)(theObjectTypes.toArray()[i]);
            if ( obClass == null ) {
                throw new RuntimeException(LangStringResources.getString("Wizard.GetClassInfoFailed"));
            }

            Integer classId = obClass.getId();

            if ( classId != null ) {
                // Classes are chosen by class id range only. Category is not checked.
                if ( NodeUtil.isADS(classId.intValue()) ) {
                    // Extract data from this classInformation
                    String name = obClass.getName();
                    if ( classIdToStringMap.get(name) == null ) {
                        classIdToStringMap.put(name, obClass.getId());
                        vObjects.add(name);
                    } else {
                        // Duplicate name problem
                        throw new RuntimeException(LangStringResources.getString("Wizard.DuplicateClassName"));
                    }
                }
            }
        }

        alphabatizeStrings(vObjects);

        objtypeList.setListData(vObjects);
    }


    private void populatePointObjects() {
        theObjectTypes = callGetClassInfo();

        // Loop through getClassInfo and add all objects with category of 4, skipping duplicate names
        Vector vObjects = new Vector(5);

        int size = theObjectTypes.size();
        for ( int i = 0; i < size; i++ ) {
            ObjectClass obClass = (ObjectClass)(theObjectTypes.toArray()[i]);
            if ( obClass == null ) {
                throw new RuntimeException(LangStringResources.getString("Wizard.GetClassInfoFailed"));
            }

            Integer category = obClass.getCategory();

            if ( category != null ) {
                if ( category.intValue() == 4 ) {

                    // The BACnet class id is preferred when present, both for the display name and
                    // for the value stored in the map.
                    Integer classId = obClass.getBacnetClassid();
                    if ( classId == null ) {
                        classId = obClass.getId();
                    }

                    // Extract data from this classInformation
                    String name = getEnumString(508, classId);
                    // put returns the previous value, so a repeated name is listed once but the
                    // map keeps the later class id. For example, if two classes produce the same
                    // name, the single entry maps to the second class's id.
                    if ( classIdToStringMap.put(name, classId) == null ) {
                        vObjects.add(name);
                    }
                }
            }
        }

        alphabatizeStrings(vObjects);

        objtypeList.setListData(vObjects);
    }

    /**
     * lookup the categories of object and populate the JList
     */
    private void populateGenericObjects() {
        theObjectTypes = callGetClassInfo();

        // Loop through getClassInfo and add all objects with category of 0
        List vObjects = new Vector(5);

        int size = theObjectTypes.size();
        for ( int i = 0; i < size; i++ ) {
            ObjectClass obClass = (ObjectClass)(theObjectTypes.toArray()[i]);
            if ( obClass == null ) {
                throw new RuntimeException(LangStringResources.getString("Wizard.GetClassInfoFailed"));
            }

            Boolean internal = obClass.getInternal();
            Boolean userCreatable = obClass.getUserCreatable();
            Integer extensionView = obClass.getExtensionView();
            Integer category = obClass.getCategory();

            // A null Internal, UserCreatable, ExtensionView or Category never excludes a class.
            // When present, they must be false, true, 0 and 0.
            if ( internal == null || (internal != null && !internal.booleanValue()) ) {
                if ( (userCreatable == null || (userCreatable != null && userCreatable.booleanValue())) &&
                     (extensionView == null || (extensionView != null && extensionView.intValue() == 0)) &&
                     (category == null || (category != null && category.intValue() == 0)) ) {
                    // A null id is excluded by both checks.
                    if ( allowedToCreate(obClass.getId()) && !hasCustomWizard(obClass.getId()) ) {
                        // Here the BACnet id only picks the display name. The map stores getId(),
                        // unlike populatePointObjects.
                        Integer classId = obClass.getBacnetClassid();
                        if ( classId == null ) {
                            classId = obClass.getId();
                        }

                        // Extract data from this classInformation
                        String name = getEnumString(508, classId);
                        // The duplicate check runs before the UI Lite filter, so a repeated name
                        // throws even when that class would be filtered out.
                        if ( classIdToStringMap.get(name) == null ) {
                            // In UI Lite service mode only class ids 161 and 263 are listed.
                            if ( !MetasysProperties.serviceModeIsUILite() ||
                                 obClass.getId().intValue() == 161 ||
                                 obClass.getId().intValue() == 263 ) {
                                classIdToStringMap.put(name, obClass.getId());
                                vObjects.add(name);
                            }
                        } else {
                            // Duplicate name problem
                            throw new RuntimeException(LangStringResources.getString("Wizard.DuplicateClassName"));
                        }
                    }
                }
            }
        }

        alphabatizeStrings(vObjects);

        objtypeList.setListData(vObjects.toArray());
    }

    /**
     * Null and restricted ids are never creatable. Hidden ids are creatable only when
     * MetasysProperties.displayHiddenClassIds is set.
     */
    private boolean allowedToCreate(Integer classId) {
        if ( classId == null ) {
            return false;
        }

        // Restricted classIds can not be created in the UI
        if ( ClassIdConstants.RESTRICTED_CLASSIDS.contains(classId) ) {
            return false;
        }

        // Hidden classIds can only be created when hidden classIds are displayed
        else if ( ClassIdConstants.HIDDEN_CLASSIDS.contains(classId) ) {
            if ( MetasysProperties.displayHiddenClassIds ) {
                return true;
            }
            return false;
        }

        // All other classIds have no custom restrictions
        return true;

    }

    /**
     * Prevent users from creating anything that has its own wizard!
     */
    private boolean hasCustomWizard(Integer classId) {
        if ( classId == null ) {
            return true;
        }
        switch ( classId.intValue() ) {
        case 0:
        case 1:
        case 3:
        case 4:
        case 13:
        case 14:
        case 176:
        case 278:
        case 336:
        case 344:
        case 345:
        case 699:
        case 717:
        case 805:
        case 806:
        case 807:
        case 844:
            return true;
        default:
            return false;
        }
    }

    /**
     * Pass in the enumset and will return the string for the item. This will return the enum as a string if it does not
     * exist in dictionary.
     *
     * @param setId  the DictionarySet to use.
     * @param itemId the item to search for.
     * @return String rep of itemId. If missing from dictionary, this will be the String representation of itemId.
     */
    private String getEnumString(int setId, int itemId) {
        String result = DictionaryUtil.getEnumItem(setId, itemId);

        if ( result == null ) {
            result = Integer.toString(itemId);

            String resultSet = Integer.toString(setId);
            cat.error("Missing dictionary entry: Set = " + resultSet + " : id = " + result);
        }
        return result;
    }


    /**
     * Requests the class definitions.
     *
     * @return The returned classes if all goes well. If an error was reported, it is shown and an empty collection is returned.
     */
    private Collection<ObjectClass> callGetClassInfo() {
        // A null error string throws. An empty one means success. Any other text is shown, and
        // an empty collection is returned without filling in names.
        GetClassInfoDirectable req =
            MetasysComponentFactory.instance().createGetClassInfoDirectable();

        // Lookup a list of object Instances based on filter selection.
        req.setReference(null);
        req.setClassId(null);
        req.setClassVersion(null);
        req.setFilter(new Integer(4));
        req.execute();

        String errMesg = req.getErrorString();

        if ( errMesg == null ) {
            throw new RuntimeException(LangStringResources.getString("Wizard.GetClassInfoFailed"));
        } else if ( !errMesg.equals("") ) {
            WizardUtil.displayErrorBox(this, errMesg);
            return new ArrayList<ObjectClass>();
        }

        // No ERROR occurred, populate the names for each classId we found.
        req.populateNamesFromDictionary();

        // Get the returned class definition objects
        return req.getReturnedClasses();
    }

    /**
     * Select the item in the object list that was passed in (since this could move as objects are added to the list
     * passing in an integer does not guarantee finding the correct selection).
     *
     * @param classId Which item to select
     * @param version     not used
     * @return true if successfully selected otherwise return false
     */
    public boolean setClassSelection(int classId, Double version) {
        // classId must be the id that produced the display name. For generic and point types, that
        // is the BACnet id when the class has one. The version argument is ignored.
        String enumString = getEnumString(508, classId);
        objtypeList.setSelectedValue(enumString, true);
        if ( objtypeList.getSelectedIndex() < 0 ) {
            return false;
        }
        return true;
    }

    /**
     * @return integer class id that was selected
     */
    public Integer getClassSelection() {
        // Null until a populate call has stored a class collection.
        if ( theObjectTypes == null ) {
            return null;
        }
        int pos = objtypeList.getSelectedIndex();
        if ( pos < 0 ) {
            return null;
        }

        String enumString = (String)objtypeList.getModel().getElementAt(pos);

        // Returns the stored map value. That is getId() for generic, integration, device and
        // server types, and the BACnet id (or plain id) for point types.
        return classIdToStringMap.get(enumString);
    }

    /**
     * @return version of the class that was selected
     */
    public String getClassVersionSelection() {
        String classVersion = null;

        // Versions apply only to device and server types, whose lists show the version panel.
        if ( versionPanel.isVisible() ) {
            classVersion = DeviceProductVersionUtil.getCurrentClassVersion(getClassSelection(),
                                                                           (String)versionList.getSelectedItem());
        }

        return classVersion;
    }


    /**
     * @return The display string that was associated with the selection
     */
    public String getDisplayStringSelection() {
        Object temp = objtypeList.getSelectedValue();
        if ( temp == null ) {
            return null;
        }

        if ( temp instanceof String ) {
            return (String)temp;
        } else {
            return null;
        }
    }

    /**
     * Will check if object has anything in list.
     *
     * @return true if the list is empty
     */
    public boolean isEmpty() {
        if ( objtypeList.getModel().getSize() <= 0 ) {
            return true;
        }
        return false;
    }


    public void objtypeList_valueChanged() {
        // Enable Finish button if reasonable
        updateValidation();
        if ( versionPanel.isVisible() ) {
            String oldVersion = (String)versionList.getSelectedItem();
            List<String> productVersions = DeviceProductVersionUtil.getSupportedProductVersions(getClassSelection());
            List<String> versionsForCombobox = new ArrayList<String>();
            // Only versions that parse as numbers and are at least 5.2 are offered. An unparseable
            // string is logged and skipped.
            for ( String version : productVersions ) {
                try {
                    if ( Float.valueOf(version) >= 5.2f ) {
                        versionsForCombobox.add(version);
                    }
                } catch ( Exception e ) {
                    cat.error("Exception Reading Product Version Strings", e);
                }
            }
            // This sorts by numeric value, so the last entry is the greatest version.
            Collections.sort(versionsForCombobox, new Comparator<String>() {
                public int compare(String a, String b) {
                    return Float.valueOf(a).compareTo(Float.valueOf(b));
                }
            });
            versions = versionsForCombobox.toArray(new String[0]);
            DefaultComboBoxModel dcbm = new DefaultComboBoxModel(versions);
            versionList.setModel(dcbm);
            // The previous version stays selected if it is still offered; otherwise the last entry
            // is chosen. With no versions this index is -1, which leaves nothing selected.
            int oldVersionIndex = dcbm.getIndexOf(oldVersion);
            if ( oldVersionIndex != -1 ) {
                versionList.setSelectedIndex(oldVersionIndex);
            } else {
                versionList.setSelectedIndex(versions.length - 1);
            }

        }
    }


    /**
     * Sorts Strings alphabetically
     */
    private void alphabatizeStrings(List<String> list) {
        // Natural String order, which is case-sensitive (uppercase sorts before lowercase).
        Collections.sort(list);
    }


    /**
     * After this the list, the map and the owner are null, so the pane must not be populated or
     * queried again.
     */
    public void cleanUp() {
        if ( header != null ) {
            header.cleanUp();
            header = null;
        }

        if ( infoPanel != null ) {
            infoPanel.cleanUp();
            infoPanel = null;
        }
        if ( jScrollPane1 != null ) {
            jScrollPane1.removeAll();
            jScrollPane1 = null;
        }

        if ( theObjectTypes != null ) {
            // Clears, in place, the collection returned by the class info request.
            theObjectTypes.clear();
            theObjectTypes = null;
        }

        if ( objtypeList != null ) {
            objtypeList.removeAll();
            objtypeList = null;
        }

        if ( classIdToStringMap != null ) {
            classIdToStringMap.clear();
            classIdToStringMap = null;
        }

        owner = null;

        this.removeAll();
    }

}
