package com.rennovio.metasys.ui.component.dllr.view.profiles;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.Struct;
import com.rennovio.domain.core.StructElement;
import com.rennovio.domain.core.StructElementProp;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.View;
import com.rennovio.domain.type.DataTypeFactory;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.DefaultDataType;
import com.rennovio.framework.ui.component.gov.DataTypeCellEditorComponentMap;
import com.rennovio.framework.ui.component.gov.PropertyText;
import com.rennovio.framework.ui.component.gov.SubGroupText;
import com.rennovio.framework.ui.component.table.LabelTextProperty;
import com.rennovio.framework.ui.component.type.DataTypeCellRendererComponentMap;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.ui.component.dllr.DLLRConstants;
import com.rennovio.metasys.ui.component.gov.DefaultDTCEComponentMap;
import com.rennovio.metasys.ui.component.gov.DefaultDTCRComponentMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

/**
 * The read-only table model for the Profiles table.
 */
public class ProfilesTableModel extends AbstractTableModel {
    /**
     * Logger for this class.
     */
    private final static Logger logger = Logger.getLogger(ProfilesTableModel.class);
    /**
     * Maps profile property ids to the DataType objects of the current profile, so the Data object
     * hierarchy does not have to be walked for every table row.
     */
    private final Map<Integer, DataType> currentProfileIdToDataTypeMap = new HashMap<Integer, DataType>();
    /**
     * The current profile retrieved from the DLLR view. This may be null if the view has not yet been set.
     */
    private Property currentProfileProperty;
    
    /**
     * The vector that holds the actual table data that we use.
     */
    private final Vector<Vector> dataVector = new Vector<Vector>();
    /**
     * The components DataType Cell Editor map. Maps a DataType class to a JComponent so a matching CellEditor can be
     * found for a cell containing a DataType class. 
     */
    private DataTypeCellEditorComponentMap dtceComponentMap;
    /**
     * The components DataType Cell Renderer map. Maps a DataType class to a JComponent so that the matching Renderer can be
     * associated with that component.
     */
    private DataTypeCellRendererComponentMap dtcrComponentMap;
    /**
     * Flag used to determine whether the table is in edit mode.
     */
    private boolean editMode = false;
    /**
     * This is a flag used to signify that a target is not selected for usage in the various maps
     * that contain DataType objects.
     */
    private final int NON_TARGET = -1;
    /**
     * Maps profile property ids to the DataType objects of the previous profile, so the Data object
     * hierarchy does not have to be walked for every table row.
     */
    private final Map<Integer, DataType> previousProfileIdToDataTypeMap = new HashMap<Integer, DataType>();
    /**
     * The previous profile retrieved from the DLLR view. This may be null if the view has not yet been set.
     */
    private Property previousProfileProperty;
    /**
     * The flag used to determine whether status icons should be shown.
     */
    private boolean showIcons = false;
    /**
     * The model's table headers.
     */
    private final String[] tableHeaders = {LangStringResources.getString("dllr.attribute"),
            LangStringResources.getString("dllr.value"), LangStringResources.getString("dllr.date"),
            LangStringResources.getString("dllr.value"), LangStringResources.getString("dllr.date") };
    /**
     * The number of targets found in the profile data, or NON_TARGET if none have been processed.
     */
    private int targetCount = NON_TARGET;
    /**
     * The view.
     */
    private View view;

    /**
     * The constructor which ensures that the table model is setup properly.
     * 
     * @param showIcons A flag used to determine whether state-specific icons are shown to the user.
     */
    public ProfilesTableModel(final boolean showIcons) {
        // setupListeners registers nothing. The table stays empty until setView is called.
        this.showIcons = showIcons;

        setupListeners();
    }

    /**
     * This creates the table rows of the Profiles table.
     */
    private void createTableRows() {
        // Appends rows in a fixed order: start time, end time, four non-target data rows, and the
        // targets header. Then each defined target adds a description row plus four data rows.
        // Rows are only appended, so the caller must clear dataVector first. With targetCount at
        // NON_TARGET (-1) the loop adds no target rows.
        handleTimeRow(DLLRConstants.START_TIME_ID);
        handleTimeRow(DLLRConstants.END_TIME_ID);
        handleDataRow(DLLRConstants.ENERGY_ID, null, NON_TARGET);
        handleDataRow(DLLRConstants.ELENAM_PEAK_INT_DEMAND_ID, DLLRConstants.ELENAM_PEAK_INT_DEMAND_TIME_ID, NON_TARGET);
        handleDataRow(DLLRConstants.PEAK_ID, DLLRConstants.PEAK_TIME_ID, NON_TARGET);
        handleDataRow(DLLRConstants.PROJECTED_PEAK_ID, DLLRConstants.PROJECTED_PEAK_TIME_ID, NON_TARGET);
        handleTargetsHeaderRow();
        
        // add the rows of every defined target
        for (int targetIndex = 0; targetIndex < targetCount; targetIndex++) {
            // Indices defined in neither profile are skipped, so consecutive target blocks may
            // belong to non-consecutive indices.
            if (isATargetDefined(targetIndex)) {
                handleTargetRow(targetIndex);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        Class<?> returnedClass;

        // Column 0 holds the row label and columns 1 to 4 hold DataType cells, matching the five
        // cells every row is built with. JTable picks default renderers and editors by these
        // classes.
        switch (columnIndex) {
        case 0: // name column
            returnedClass = LabelTextProperty.class;
            break;
        case 1: // current value column
            returnedClass = DataType.class;
            break;
        case 2: // current date column
            returnedClass = DataType.class;
            break;
        case 3: // previous value column
            returnedClass = DataType.class;
            break;
        case 4: // previous date column
            returnedClass = DataType.class;
            break;
        default:
            returnedClass = Object.class;
            break;
        }

        return returnedClass;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        return this.tableHeaders.length;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(final int columnIndex) {
        // Only indices 0 to 4 are valid; others throw ArrayIndexOutOfBoundsException. The value
        // and date headers appear twice, first for the current profile and then for the previous
        // one.
        return this.tableHeaders[columnIndex];
    }

    /**
     * Get the associated DataTypeCellEditorComponentMap. If one is not available, then
     * instantiate the default one. This guarantees that you can pull a map from the model
     * when setting up the table load edit panel.
     * 
     * @return A DataTypeCellEditorComponentMap.
     */
    public DataTypeCellEditorComponentMap getDataTypeCellEditorComponentMap() {
        if (null == this.dtceComponentMap) {
            setDataTypeCellEditorComponentMap(new DefaultDTCEComponentMap());
        }

        return this.dtceComponentMap;
    }

    /**
     * Get the associated DataTypeCellRendererComponentMap. If one is not available, then
     * instantiate the default one. This guarantees that you can pull a map from the model
     * when setting up the table renderers.
     * 
     * @return A DataTypeCellRendererComponentMap.
     */
    public DataTypeCellRendererComponentMap getDataTypeCellRendererComponentMap() {
        if (null == this.dtcrComponentMap) {
            setDataTypeCellRendererComponentMap(new DefaultDTCRComponentMap());
        }

        return this.dtcrComponentMap;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
        return this.dataVector.size();
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(final int row, final int column) {
        // Every row vector holds exactly five cells, so any column from 0 to 4 resolves.
        Vector vec = (Vector) this.dataVector.elementAt(row);

        return vec.elementAt(column);
    }

    /**
     * This adds a table row for the given property id, taken from the current and previous profiles.
     * 
     * @param id The JceObject ID to search for the property with.
     * @param timeStampId The time stamp id associated with the id value if any, null otherwise.
     * @param targetIndex The targetIndex if the id belongs to a target, NON_TARGET otherwise.
     */
    private void handleDataRow(final Integer id, final Integer timeStampId, final int targetIndex) {
        final boolean isCurrentProfileATarget = isCurrentProfileDefined(targetIndex);
        final boolean isPreviousProfileATarget = isPreviousProfileDefined(targetIndex);
        // Assume we have 5 columns: Attributes, Current Value, Current Date, Previous Value, Previous Date
        Vector rowVector = new Vector(5);
        String name = DictionaryUtil.getStructPropName(id);

        if (name == null) {
            name = "";
        }

        if (targetIndex == NON_TARGET) {
            rowVector.add(new SubGroupText(name));
        } else {
            rowVector.add(new PropertyText(name));
        }

        // the appropriate value for the targetIndex and id
        DataType value = null; 
        // the appropriate time stamp for the targetIndex and timeStampId
        Integer updatedTimeStampId = new Integer(NON_TARGET);
        // the appropriate id for the targetIndex and id
        Integer updatedId = null;

        // A target's key is the id followed by the target index as decimal digits: id 37 and
        // target 2 give key 372. A result beyond the int range throws NumberFormatException.
        // Without a time stamp id, updatedTimeStampId stays at NON_TARGET (-1).
        if (targetIndex != NON_TARGET) {
            // target ids are the property id with the target index appended
            updatedId = new Integer(id + "" + targetIndex);

            if (timeStampId != null) {
                updatedTimeStampId = new Integer(timeStampId + "" + targetIndex);
            }
        } else {
            updatedId = id;

            if (timeStampId != null) {
                updatedTimeStampId = timeStampId;
            }
        }

        // A target cell is filled only when that profile's buffer-ready flag for the target is
        // true. Non-target rows ignore the flag. A target defined in only one profile therefore
        // shows blank cells on the other side.
        if (this.currentProfileIdToDataTypeMap.containsKey(updatedId)
                && ((isCurrentProfileATarget) || (targetIndex == NON_TARGET))) {
            value = this.currentProfileIdToDataTypeMap.get(updatedId);
            rowVector.add(value);
        } else {
            // Missing values become DefaultDataType("") rather than null, so columns 1 to 4 always
            // hold a DataType.
            rowVector.add(new DefaultDataType(""));
        }

        if (this.currentProfileIdToDataTypeMap.containsKey(updatedTimeStampId)
                && ((isCurrentProfileATarget) || (targetIndex == NON_TARGET))) {
            value = this.currentProfileIdToDataTypeMap.get(updatedTimeStampId);
            rowVector.add(value);
        } else {
            value = new DefaultDataType("");
            rowVector.add(value);
        }

        if (this.previousProfileIdToDataTypeMap.containsKey(updatedId)
                && ((isPreviousProfileATarget) || (targetIndex == NON_TARGET))) {
            value = this.previousProfileIdToDataTypeMap.get(updatedId);
            rowVector.add(value);
        } else {
            value = new DefaultDataType("");
            rowVector.add(value);
        }

        if (this.previousProfileIdToDataTypeMap.containsKey(updatedTimeStampId)
                && ((isPreviousProfileATarget) || (targetIndex == NON_TARGET))) {
            value = this.previousProfileIdToDataTypeMap.get(updatedTimeStampId);
            rowVector.add(value);
        } else {
            value = new DefaultDataType("");
            rowVector.add(value);
        }

        this.dataVector.add(rowVector);
    }

    /**
     * This processes the target description row, labelled with the enumerated target description text.
     * 
     * @param targetIndex The index of the target.
     */
    private void handleTargetDescriptionRow(final int targetIndex) {
        Vector rowVector = new Vector(5);
        StringBuilder name = new StringBuilder("   ");
        // The enum item at the target index labels the row after a three-space indent. A null
        // result or the " (text not found)" marker gives a blank label.
        String targetEnumText = DictionaryUtil.getEnumItem(DLLRConstants.TARGET_DESCRIPTION_ENUM_SET.intValue(), targetIndex);

        if (targetEnumText == null || targetEnumText.equals(" (text not found)")) {
            targetEnumText = "";
        }

        name.append(targetEnumText);
        rowVector.add(new SubGroupText(name.toString()));

        // fill in the blanks
        rowVector.add(new DefaultDataType(""));
        // Blank cells keep the row at five entries, as getValueAt and getColumnClass expect.
        rowVector.add(new DefaultDataType(""));
        rowVector.add(new DefaultDataType(""));
        rowVector.add(new DefaultDataType(""));
        this.dataVector.add(rowVector);
    }

    /**
     * This processes a row of targets from the respective current and previous profiles.
     * 
     * @param targetIndex The index of the target.
     */
    private void handleTargetRow(final int targetIndex) {
        handleTargetDescriptionRow(targetIndex);
        handleDataRow(DLLRConstants.ENERGY_ID, null, targetIndex);
        handleDataRow(DLLRConstants.ELENAM_PEAK_INT_DEMAND_ID, DLLRConstants.ELENAM_PEAK_INT_DEMAND_TIME_ID, targetIndex);
        handleDataRow(DLLRConstants.PEAK_ID, DLLRConstants.PEAK_TIME_ID, targetIndex);
        handleDataRow(DLLRConstants.PROJECTED_PEAK_ID, DLLRConstants.PROJECTED_PEAK_TIME_ID, targetIndex);
    }

    /**
     * This is meant to handle the header or title row for "Targets".
     */
    private void handleTargetsHeaderRow() {
        Vector rowVector = new Vector(5);
        String name = DictionaryUtil.getStructPropName(DLLRConstants.TARGETS_ID);

        if (name == null) {
            name = "";
        }

        rowVector.add(new SubGroupText(name));

        // fill in the blanks
        rowVector.add(new DefaultDataType(""));
        rowVector.add(new DefaultDataType(""));
        rowVector.add(new DefaultDataType(""));
        rowVector.add(new DefaultDataType(""));
        this.dataVector.add(rowVector);
    }

    /**
     * This processes a row of data that is to contains timed information. In other
     * words, this handles rows like Start Time or End Time.
     * 
     * @param timeStampId
     *                The JceObject ID to search for the property with.
     */
    private void handleTimeRow(final Integer timeStampId) {
        // Assume we have 5 columns: Attributes, Current Value, Current Data, Previous Value, Previous Date
        Vector rowVector = new Vector(5);
        // A time row puts its time stamp in the date columns (2 and 4) and leaves both value
        // columns blank. It is not tied to any target.
        String name = DictionaryUtil.getStructPropName(timeStampId);

        if (name == null) {
            name = "";
        }

        rowVector.add(new SubGroupText(name));
        rowVector.add(new DefaultDataType(""));

        if (this.currentProfileIdToDataTypeMap.containsKey(timeStampId)) {
            rowVector.add(this.currentProfileIdToDataTypeMap.get(timeStampId));
        } else {
            rowVector.add(new DefaultDataType(""));
        }

        rowVector.add(new DefaultDataType(""));

        if (this.previousProfileIdToDataTypeMap.containsKey(timeStampId)) {
            rowVector.add(this.previousProfileIdToDataTypeMap.get(timeStampId));
        } else {
            rowVector.add(new DefaultDataType(""));
        }

        this.dataVector.add(rowVector);
    }

    /**
     * Whether this model has any editable fields.
     * 
     * @return This will always return false.
     */
    public boolean hasEditableFields() {
        return false;
    }

    /**
     * Determines whether the specified target index contains a defined previous profile target or a defined current profile target.
     * 
     * @param targetIndex The index of the target to be checked.
     * @return True if the target is defined in either profile. False otherwise.
     */
    private boolean isATargetDefined(final int targetIndex) {
        return isCurrentProfileDefined(targetIndex) || isPreviousProfileDefined(targetIndex);
    }

    /**
     * The table is read-only, so no cell is editable.
     * 
     * @return Always false.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Given a targetIndex, we check whether the buffer ready signifier of the current profile has been set to true,
     * meaning that we have a valid set of values for that target.
     * 
     * @param targetIndex The targetIndex we desire to check to see whether or not it is populated.
     */
    private boolean isCurrentProfileDefined(final int targetIndex) {
        boolean isCurrentProfileTarget = false;
        DataType value = null;

        // NON_TARGET always yields false. That is why handleDataRow tests targetIndex ==
        // NON_TARGET separately.
        if (targetIndex == NON_TARGET) {
            return isCurrentProfileTarget;
        }

        // The key is BUFFER_READY followed by the target index as digits: 8 and 3 would give 83.
        Integer targetSignifierIndex = new Integer(DLLRConstants.BUFFER_READY + "" + targetIndex);
        if (this.currentProfileIdToDataTypeMap.containsKey(targetSignifierIndex)) {
            value = this.currentProfileIdToDataTypeMap.get(targetSignifierIndex);
            // The current profile reads the flag from the underlying Data object, whereas the
            // previous profile parses the formatted text.
            isCurrentProfileTarget = getBooleanFromDataType(value);
        }

        return isCurrentProfileTarget;
    }

    /**
     * Does exactly as the name implies. Get a boolean from a DataType.
     * 
     * @param dataType The DataType to retrieve the boolean value from.
     * @return The boolean stored at the dataType.
     */
    private boolean getBooleanFromDataType(final DataType dataType) {
        try {
            // Any failure is logged and read as false. This covers a null domain object, one that
            // is not a Data, and a missing boolean value.
            return ((Data) dataType.getDomainObject()).getBooleanVal().getValue();
        } catch (NullPointerException e) {
            logger.error("Expected a BooleanPointer contained by a DataType object.", e);
        } catch (Exception e) {
            logger.error(e);
        }

        // not found or some other error
        return false;
    }

    /**
     * This is a predicate that determines whether this model is in edit mode or not.
     * 
     * @return True if the model is in edit mode. False otherwise.
     */
    public boolean isEditMode() {
        return this.editMode;
    }

    /**
     * Given a targetIndex, we check whether the buffer ready signifier of the previous profile has been set to true,
     * meaning that we have a valid set of values for that target.
     * 
     * @param targetIndex The targetIndex we desire to check to see whether or not it is populated.
     */
    private boolean isPreviousProfileDefined(final int targetIndex) {
        boolean isPreviousProfileTarget = false;
        DataType value = null;

        if (targetIndex == NON_TARGET) {
            return isPreviousProfileTarget;
        }

        Integer targetSignifierIndex = new Integer(DLLRConstants.BUFFER_READY + "" + targetIndex);
        if (this.previousProfileIdToDataTypeMap.containsKey(targetSignifierIndex)) {
            value = this.previousProfileIdToDataTypeMap.get(targetSignifierIndex);

            if (value != null) {
                // Boolean(String) is true only for "true" in any letter case. Null or any other
                // text reads as false.
                isPreviousProfileTarget = new Boolean(value.getFormatedData()).booleanValue();
            }
        }

        return isPreviousProfileTarget;
    }

    /**
     * This predicate determines whether the targets data element carries the expected array of structures.
     * 
     * @param dataElement The data element to check for validity.
     * @return True if valid, false otherwise.
     */
    private boolean isTargetDataElemValid(final StructElement dataElement) {
        boolean isValid = false;

        if ((dataElement != null) && (dataElement.getArray() != null) && (dataElement.getArray().getStruct() != null)) {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Determines whether the specified StructElementProp contains all the substructures and properties of the targets property.
     * 
     * @param targetsPropertyElement The targets property element to check.
     * @return False if it doesn't have the proper substructure, true otherwise.
     */
    private boolean isTargetPropElemValid(final StructElementProp targetsPropertyElement) {
        boolean isValid = false;

        if ((targetsPropertyElement != null) && (targetsPropertyElement.getUniqueProp() != null)
                && (targetsPropertyElement.getUniqueProp().getArrayProp() != null)
                && (targetsPropertyElement.getUniqueProp().getArrayProp().getUniqueProp() != null)
                && (targetsPropertyElement.getUniqueProp().getArrayProp().getUniqueProp().getStructProp() != null)
                && (targetsPropertyElement.getUniqueProp().getArrayProp().getUniqueProp().getStructProp()
                        .getStructElementProp() != null)) {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Prepares the model for deletion.
     * 
     * @return Always true.
     */
    public boolean prepareForDelete() {
        return true;
    }

    /**
     * Take the current or previous Profile in the form of the domain object Data and process it
     * into the mapping of DataType objects to Integer ID keys.
     * 
     * @param currentOrPreviousProfile The current or the previous Profile inside of a Data.
     * @param mappingToUse The mapping to use, either the current or the previous profile map.
     */
    private void processStructsIntoDataTypeMapping(final Data currentOrPreviousProfile,
            final Map<Integer, DataType> mappingToUse) {
        // A null profile leaves the map as it is, so that side of the table shows blanks.
        if (currentOrPreviousProfile == null) {
            return;
        }

        // Missing parts are logged and the map is left unchanged.
        if ((currentOrPreviousProfile.getStruct() == null) || (currentOrPreviousProfile.getUniqueProp() == null)) {
            logger.warn("Profiles data is malformed: " + currentOrPreviousProfile);
            return;
        }

        /*
         * The struct elements of the data and the struct element props of its unique prop are walked in
         * parallel; each pair is turned into a DataType keyed by the prop id.
         */
        Hashtable thetaEncodeSeed = new Hashtable();
        StructElement dataElement = null;
        DataType dataType = null;

        // draw a direct one-to-one path through the data structure
        Collection<StructElement> elements = currentOrPreviousProfile.getStruct().getStructElement();
        Collection<StructElementProp> propElements = currentOrPreviousProfile.getUniqueProp().getStructProp()
                .getStructElementProp();

        // Data elements and props are paired by position, so their counts must match. On a
        // mismatch the whole profile is dropped without a log entry.
        if (elements.size() != propElements.size()) {
            return;
        }

        Iterator<StructElement> structIter = elements.iterator();

        // traverse the property side of things until the StructProp has been processed
        for (StructElementProp sepElement : propElements) {
            dataElement = structIter.next();

            // handle the targets case specially since the targets are nested deeper than the rest of the attributes
            if (DLLRConstants.TARGETS_ID.compareTo(sepElement.getId()) == 0) {
                try {
                    // processTargets validates before writing anything. A malformed targets
                    // element therefore adds no target entries, while the profile's other
                    // attributes are still mapped.
                    processTargets(dataElement, sepElement, mappingToUse);
                } catch (IllegalArgumentException iae) {
                    logger.warn("Profiles data is malformed: " + currentOrPreviousProfile);
                }
            } else {
                // handle all of the rest that aren't targets
                dataType = DataTypeFactory.getDataType(dataElement, sepElement.getUniqueProp(), thetaEncodeSeed);
                // A duplicate prop id overwrites the earlier entry.
                mappingToUse.put(sepElement.getId(), dataType);
            }
        }
    }

    /**
     * Processes the array of target structures into the given map. Each entry is keyed by the property id with the
     * target index appended. The targetCount field is raised to the number of targets if required.
     * 
     * @param targetsData
     *            The targets data element.
     * @param targetsProperty
     *            The targets property.
     * @param dataObjectPropMap
     *            The mapping to use when processing the data.
     * @throws IllegalArgumentException
     *            If the targets data or property substructure is malformed.
     */
    @SuppressWarnings("unchecked")
    private void processTargets(final StructElement targetsData, final StructElementProp targetsProperty,
            final Map<Integer, DataType> dataObjectPropMap) throws IllegalArgumentException {
        // Validation runs before any map write, so a malformed element leaves the map untouched.
        if (!isTargetDataElemValid(targetsData) || !isTargetPropElemValid(targetsProperty)) {
            throw new IllegalArgumentException();
        }

        Collection elements = null;
        Collection props = null;
        DataType dataType = null;
        Struct[] targetsArrayOfStructures = null;

        // iterator over the struct elements of the current target structure
        Iterator structIter = null;
        Collection<StructElementProp> unionedProps = targetsProperty.getUniqueProp().getArrayProp().getUniqueProp()
                .getStructProp().getStructElementProp();
        // we have a bit of array-struct indirection to use here
        targetsArrayOfStructures = targetsData.getArray().getStruct();

        // set the number of targets from the array if appropriate
        if ((targetsArrayOfStructures != null) && (targetsArrayOfStructures.length > this.targetCount)) {
            this.targetCount = targetsArrayOfStructures.length;
        }
        
        int targetIndex = 0;
        // we loop based off of the length of the structure array (the fields in the data object)
        for (Struct currentStruct : targetsArrayOfStructures) {
            elements = currentStruct.getStructElement();
            structIter = elements.iterator();
            props = unionedProps;

            // Every target struct is read against the same prop list. Each struct needs at least
            // as many elements as there are props. Otherwise structIter.next() throws
            // NoSuchElementException, which processStructsIntoDataTypeMapping does not catch.
            for (StructElementProp currentStructElementProp : (Collection<StructElementProp>) props) {
                dataType = DataTypeFactory.getDataType((StructElement) structIter.next(), currentStructElementProp
                        .getUniqueProp(), null);
                // Prop 40 gives key 401 for target 1 and key 4011 for target 11.
                dataObjectPropMap.put(new Integer(currentStructElementProp.getId() + "" + targetIndex), dataType);
            }

            targetIndex++;
        }
    }

    /**
     * Reset the target count. This is done whenever a new View is set into the model.
     */
    
    public void resetTargetCount() {
        // Must run before a new view's profiles are processed, because processTargets can only
        // raise the count.
        this.targetCount = NON_TARGET;
    }

    /**
     * Set the DataTypeCellEditorComponentMap for this model.
     * 
     * @param componentMap A DataTypeCellEditorComponentMap for this model.
     */
    public void setDataTypeCellEditorComponentMap(final DataTypeCellEditorComponentMap componentMap) {
        this.dtceComponentMap = componentMap;
    }

    /**
     * Set the DataTypeCellRendererComponentMap for this model.
     * 
     * @param componentMap A DataTypeCellRendererComponentMap for this model.
     */
    public void setDataTypeCellRendererComponentMap(final DataTypeCellRendererComponentMap componentMap) {
        this.dtcrComponentMap = componentMap;
    }

    /**
     * Edit mode is not supported; the model always stays out of edit mode.
     * 
     * @param editMode The requested edit mode, which is ignored.
     */
    public void setEditMode(final boolean editMode) {
        // The argument is ignored, so edit mode always stays off.
        this.editMode = false;
    }

    /**
     * Setup the data property listeners.
     */
    private void setupListeners() {
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    @Override
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
        // AbstractTableModel.setValueAt does nothing, so values written through the table are
        // dropped.
        super.setValueAt(aValue, rowIndex, columnIndex);
    }

    /**
     * Set (or update) the View associated with this table model.
     * 
     * @param aView
     *            The new View.
     */
    public void setView(final View aView) {
        // Order matters: the maps and rows are cleared, the target count is reset, both profiles
        // are mapped, and only then are rows built and listeners told. With a null view the rows
        // are still built from empty maps. That gives labels with blank cells and no target rows.
        this.view = aView;
        this.currentProfileIdToDataTypeMap.clear();
        this.previousProfileIdToDataTypeMap.clear();
        this.dataVector.clear();

        if (this.view != null) {
            resetTargetCount();
            Property currentProfileProperty = DomainObjectUtilities.getPropertyFromView(this.view, null, null,
                    DLLRConstants.CURRENT_PROFILE_ATTR);
            updateCurrentProfileData(currentProfileProperty);
            Property previousProfileProperty = DomainObjectUtilities.getPropertyFromView(this.view, null, null,
                    DLLRConstants.PREVIOUS_PROFILE_ATTR);
            updatePreviousProfileData(previousProfileProperty);
        }

        createTableRows();
        // the event is processed by all listeners and is identified through the use of an instance of the model
        fireTableChanged(new TableModelEvent(this));
    }

    /**
     * Shows the icons.
     * 
     * @return true if icons are shown, false otherwise.
     */
    public boolean showIcons() {
        return this.showIcons;
    }

    /**
     * Update the current profile data by storing the property and processing its Data
     * into the current profile mapping.
     * 
     * @param updatedProperty The property that contains the updated data that we want to
     *            process into the current profile table.
     */
    public void updateCurrentProfileData(final Property updatedProperty) {
        this.currentProfileProperty = updatedProperty;
        // updatedProperty must be non-null, since getData() is called on it directly. Entries are
        // added to the existing map without clearing it, so repeated calls merge into what is
        // already there.
        processStructsIntoDataTypeMapping(currentProfileProperty.getData(), this.currentProfileIdToDataTypeMap);
    }

    /**
     * Update the previous profile data by storing the property and processing its Data
     * into the previous profile mapping.
     * 
     * @param updatedProperty The property referencing the Data that we want to process into the previous profile table.
     */
    public void updatePreviousProfileData(final Property updatedProperty) {
        this.previousProfileProperty = updatedProperty;
        // updatedProperty must be non-null. Entries merge into the existing previous-profile map;
        // setView is what clears it.
        processStructsIntoDataTypeMapping(this.previousProfileProperty.getData(), this.previousProfileIdToDataTypeMap);
    }
}
