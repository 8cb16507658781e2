/*
 * Holds a tree of point list rows for a JIDE tree table and creates new folders, points and
 * extension rows under a parent. Each new row gets a reference that no sibling uses yet and a
 * property set assembled through PropertiesBuilder. Column count, names and classes all come from
 * PointListEditorColumns. Editing is blocked until setEditMode(true) is called; after that, blank
 * cells and certain class ids stay read-only. isValid checks every row's reference characters,
 * duplicate references and instance numbers across all rows, and the Validations rules, then
 * expands the ancestors of each failing row so it can be seen.
 */
package com.rennovio.metasys.ui.component.pointlisteditor;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.LongPointer;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.type.EnumDataType;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.RootExpandableRow;
import com.jidesoft.grid.TreeTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Tree table model of the point list editor.
 */
public class PointListEditorTreeTableModel extends TreeTableModel<PointListRow> {

    public static final int DEFAULT_MULTI_STATES_NUMBER_OF_STATES = 4;
    public static final int DEFAULT_TWO_STATES_NUMBER_OF_STATES = 2;
    public static final int DEFAULT_UNITS_ENUM_ID = 95;
    /**
     * Starts false, so isCellEditable returns false for every cell until setEditMode(true) is
     * called.
     */
    private boolean editMode;

    /**
     * Hands the initial rows to the JIDE superclass, which stores them as the model's rows.
     */
    public PointListEditorTreeTableModel(List<PointListRow> pointListRows) {
        super(pointListRows);
    }

    /**
     * Builds the property list for the alarm extension rows created by createExtension;
     * isMultiState is true for class id 172 and false for 156. Both variants share the reference,
     * user name, description and message text at the start and the two delay properties at the
     * end.
     */
    private Collection<Property> createAlarmExtensionProperties(final PointListRow parentRow,
            final boolean isMultiState) {
        PropertiesBuilder propertiesBuilder = new PropertiesBuilder();

        // The user name is the localized base name, " - " and the parent reference; if the base
        // resolved to "Alarm" and the parent were "AHU1", the result would be "Alarm - AHU1".
        String defaultUserName = LangStringResources.getString("AlarmWizard.DefaultBaseName") + " - "
                + parentRow.getReference();
        // Only the parent's direct children are checked, so the new reference is unique among
        // siblings only.
        String reference = determineChildReference(parentRow.getReference(),
                (List<PointListRow>) parentRow.getChildren(),
                LangStringResources.getString("AlarmWizard.DefaultBaseName"));
        propertiesBuilder.addReference(reference).addUserName(defaultUserName).addDescription().addAlarmMessageText();

        if (isMultiState) {
            // The parent's STATES cell must hold an EnumDataType, otherwise the cast throws
            // ClassCastException; its selected item becomes the normal state.
            propertiesBuilder.addNormalState(
                    ((EnumDataType) parentRow.getValueAt(PointListEditorColumns.STATES.getIndex())).getEnumItem());
            propertiesBuilder.addInputReference(172,
                    parentRow.getReference());
            propertiesBuilder.addGenericSetpointReference(2394);

        } else {
            // The single-state variant adds four generic setpoint references, the warning and
            // alarm limits and the differential instead of a normal state.
            propertiesBuilder.addGenericSetpointReference(109)
                    .addGenericSetpointReference(1417)
                    .addGenericSetpointReference(1418)
                    .addGenericSetpointReference(1419)
                    .addUnoccupiedState()
                    .addHighWarningOffset().addWarningReference().addLowWarningOffset().addHighAlarm().addLowAlarm()
                    .addDifferential();
            propertiesBuilder.addInputReference(156, parentRow.getReference());
        }
        // Appended after either branch, so both alarm variants end with the same two delay
        // properties.
        propertiesBuilder.addReferenceDelayTime().addReportDelay();

        return propertiesBuilder.getProperties();
    }

    /**
     * Builds the property list for class id 274, with its item reference pointing at the parent
     * row's reference.
     */
    public Collection<Property> createAnalogTotalizationExtensionProperties(final PointListRow parentRow) {
        PropertiesBuilder propertiesBuilder = new PropertiesBuilder();
        String defaultUserName = LangStringResources.getString("TotWizard.DefaultBaseName") + " - "
                + parentRow.getReference();
        String reference = determineChildReference(parentRow.getReference(),
                (List<PointListRow>) parentRow.getChildren(),
                LangStringResources.getString("TotWizard.DefaultBaseName"));
        propertiesBuilder.addReference(reference).addUserName(defaultUserName)
                .addDescription().addRollover().addTotalizationLimit()
                .addTimebase().addScaleFactor().addUnits()
                .addItemReference(85, parentRow.getReference());

        return propertiesBuilder.getProperties();
    }

    /**
     * Has the same layout as the analog variant but without scale factor and units, and adds a
     * totalization reference taken from the parent's STATES enum item.
     */
    public Collection<Property> createRuntimeTotalizationExtensionProperties(final PointListRow parentRow) {
        PropertiesBuilder propertiesBuilder = new PropertiesBuilder();
        String defaultUserName = LangStringResources.getString("TotWizard.DefaultBaseName") + " - "
                + parentRow.getReference();
        String reference = determineChildReference(parentRow.getReference(),
                (List<PointListRow>) parentRow.getChildren(),
                LangStringResources.getString("TotWizard.DefaultBaseName"));
        propertiesBuilder.addReference(reference).addUserName(defaultUserName)
                .addDescription().addRollover().addTotalizationLimit()
                .addTimebase().addItemReference(85, parentRow.getReference());
        // Like the multi-state alarm, this needs an EnumDataType in the parent's STATES column.
        propertiesBuilder.addTotalizationReference(
                ((EnumDataType) parentRow.getValueAt(PointListEditorColumns.STATES.getIndex())).getEnumItem());
        return propertiesBuilder.getProperties();
    }

    /**
     * Picks the property builder by class id, wraps the result in a new Object and row, and adds
     * it as the only new child of parentRow. Class ids other than the five handled return before
     * anything is built or added.
     */
    public void createExtension(final PointListRow parentRow,
            final int classId) {
        Collection<Property> allProperties;
        com.rennovio.domain.getview.Object obj = new com.rennovio.domain.getview.Object();
        obj.setClassId(classId);

        switch (classId) {
            case 155:
                allProperties = createTrendExtensionProperties(parentRow);
                break;
            case 156:
                allProperties = createAlarmExtensionProperties(parentRow, false);
                break;
            case 172:
                allProperties = createAlarmExtensionProperties(parentRow, true);
                break;
            case 274:
                allProperties = createAnalogTotalizationExtensionProperties(parentRow);
                break;
            case 275:
                allProperties = createRuntimeTotalizationExtensionProperties(parentRow);
                break;
            default:
                return;
        }

        // The object was just created with only a class id, so its ref is filled from the first
        // property whose id is 32527, read as a string. If no such property exists, the ref is
        // left unset.
        if (obj.getRef() == null || obj.getRef().isEmpty()) {
            String ref = null;
            for (Property property : allProperties) {
                if (property.getId().intValue() == 32527) {
                    ref = property.getData().getString().getString();
                    break;
                }
            }
            if (ref != null) {
                obj.setRef(ref);
            }
        }
        obj.setProperty(allProperties);
        PointListRow newChild = new PointListRow(obj);
        List<PointListRow> addedRows = new ArrayList<>();
        addedRows.add(newChild);
        // addRows with a parent inserts under that parent rather than at the top level.
        addRows(parentRow, addedRows);

        // Expanding the parent makes the new child visible at once.
        expandRow(parentRow, true);
    }

    /**
     * Creates a folder at the top level. The parent name is empty, so the reference is just the
     * base name plus a counter, checked against the root's children.
     */
    public void createFolder() {
        PointListRow folder = instantiateNewFolder("",
                (List<PointListRow>) ((RootExpandableRow) getRoot()).getChildren());
        addRow(folder);
    }

    /**
     * Nested variant: the reference is prefixed with the parent reference and a dot, and the
     * parent is expanded to show the new folder.
     */
    public void createFolder(final PointListRow parentRow) {
        List<PointListRow> siblings = (List<PointListRow>) parentRow.getChildren();
        PointListRow newChild = instantiateNewFolder(parentRow.getReference(), siblings);
        List<PointListRow> addedRows = new ArrayList<>();
        addedRows.add(newChild);
        addRows(parentRow, addedRows);
        expandRow(parentRow, true);
    }

    /**
     * Creates a point at the top level; its reference starts empty.
     */
    public void createRow() {
        PointListRow point = instantiateNewPoint("",
                (List<PointListRow>) ((RootExpandableRow) getRoot()).getChildren());
        addRow(point);
    }

    /*
     * Creates a new point for either a folder or a point's extension
     * Parameter 1: parent row
     */
    public void createRow(final PointListRow parentRow) {
        // The new point's reference is the parent reference plus a trailing dot, which isCellValid
        // rejects until the user completes the name.
        List<PointListRow> siblings = (List<PointListRow>) parentRow.getChildren();
        PointListRow newChild = instantiateNewPoint(parentRow.getReference(), siblings);
        List<PointListRow> addedRows = new ArrayList<>();
        addedRows.add(newChild);
        addRows(parentRow, addedRows);
        expandRow(parentRow, true);
    }

    /**
     * Builds the trend extension properties for class id 155, with an input reference to the
     * parent row.
     */
    private Collection<Property> createTrendExtensionProperties(final PointListRow parent) {
        PropertiesBuilder propertiesBuilder = new PropertiesBuilder();
        String defaultUserName = LangStringResources.getString("TrendWizard.DefaultBaseName") + " - "
                + parent.getReference();
        String reference = determineChildReference(parent.getReference(),
                (List<PointListRow>) parent.getChildren(),
                LangStringResources.getString("TrendWizard.DefaultBaseName"));

        propertiesBuilder.addReference(reference).addUserName(defaultUserName)
                .addSampleInterval().addBufferSize().addSetpointReference()
                .addRepositoryEnabled().addClientCovIncrement().addDescription()
                .addInputReference(155, parent.getReference());

        return propertiesBuilder.getProperties();
    }

    /**
     * Determines a child reference that is not yet used by any of the siblings
     */
    private String determineChildReference(final String parentName, List<PointListRow> siblings, String base) {
        // parentName must not be null because isEmpty is called on it.
        String validParentName = null;
        // Determine the parent name
        if (parentName.isEmpty()) {
            validParentName = base;
        } else {
            validParentName = parentName + "." + base;
        }

        // now determine a valid child name
        int counter = 1;
        boolean traversing = true;
        // Each pass rescans all siblings for the current counter. Since there are finitely many
        // siblings, some counter is eventually free and the loop ends.
        while (traversing) {
            boolean found = false;
            for (PointListRow row : siblings) {
                String validName = validParentName + counter;
                if (row.getReference().equalsIgnoreCase(validName)) {
                    found = true;
                }
            }
            if (found) {
                counter += 1;
            } else {
                traversing = false;
            }
        }
        return validParentName + counter;
    }

    /**
     * Searches the given properties for a given id and return the data if the id is found
     */
    private Data findData(List<Property> properties, int id) {
        // Returns the data of the first property with a matching id, or null when none matches.
        for (Property element : properties) {
            if (element.getId().intValue() == id) {
                return element.getData();
            }
        }
        return null;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // The reference column reports PointListRow so it can be rendered as the tree column;
        // every other column is typed as DataType.
        if (columnIndex == PointListEditorColumns.REFERENCE.getIndex()) {
            return PointListRow.class;
        }
        return DataType.class;
    }

    @Override
    public int getColumnCount() {
        // One column per PointListEditorColumns constant, so adding a constant adds a column.
        return PointListEditorColumns.values().length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return PointListEditorColumns.getColumn(columnIndex).getTitle();
    }

    public Collection<com.rennovio.domain.getview.Object> getObjects() {
        // getRows(true) is cast through a raw List; this assumes every returned row is a
        // PointListRow.
        List<PointListRow> rows = (List<PointListRow>) (List) getRows(true);

        Collection<com.rennovio.domain.getview.Object> objects = new ArrayList<>();
        for (PointListRow row : rows) {
            PointListRow pointListRow = row;
            objects.add(pointListRow.getObject());
        }
        return objects;
    }

    /**
     * The user name is the part after the last dot of the generated reference, so "Bldg.Folder3"
     * gives "Folder3"; without a dot it is the whole reference. Folders are created with class id
     * 176.
     */
    public PointListRow instantiateNewFolder(String parent, List<PointListRow> siblings) {
        String folderName = determineChildReference(parent, siblings, LangStringResources.getString("FolderWizard.DefaultBaseName"));
        String lastName = null;
        if (folderName.contains(".")) {
            lastName = folderName.substring(folderName.lastIndexOf(".") + 1, folderName.length());
        } else {
            lastName = folderName;
        }

        com.rennovio.domain.getview.Object obj = new com.rennovio.domain.getview.Object();
        obj.setClassId(176);
        obj.setProperty(new PropertiesBuilder().addReference(folderName).addUserName(lastName).addDescription().getProperties());
        return new PointListRow(obj);
    }

    private PointListRow instantiateNewPoint(String parent, List<PointListRow> siblings) {
        com.rennovio.domain.getview.Object obj = new com.rennovio.domain.getview.Object();
        obj.setClassId(599);
        PropertiesBuilder pb = new PropertiesBuilder();
        // At the top level the reference is empty, which isCellValid also reports as invalid until
        // edited.
        final String reference = parent.isEmpty() ? "" : parent + ".";
        obj.setProperty(pb.addReference(reference).addUserName().addUnits().addInstanceNumber().addDescription().getProperties());
        return new PointListRow(obj);
    }

    public boolean isBlankDataType(DataType dataType) {
        // Compares by identity with the shared BLANK_DATA_TYPE instance, so only that exact object
        // counts as blank.
        return dataType == PointListRow.BLANK_DATA_TYPE;
    }

    public boolean isCellBlank(int rowIndex, int columnIndex) {
        // Values that are not DataType, such as the PointListRow in the reference column, are
        // never blank.
        Object valueAt = getValueAt(rowIndex, columnIndex);
        DataType dataType = null;
        if (valueAt instanceof DataType) {
            dataType = (DataType) valueAt;
        }

        if ((dataType != null) && isBlankDataType(dataType)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Checks run in order: edit mode, then blank cells, then the per-column rules.
        if (!editMode) {
            return false;
        }

        if (isCellBlank(rowIndex, columnIndex)) {
            return false;
        }

        switch (PointListEditorColumns.getColumn(columnIndex)) {
            case REFERENCE:
                int classId = ((PointListRow) getRowAt(rowIndex)).getClassId();
                // References of rows with these extension class ids are fixed; all other rows may
                // rename.
                if (classId != 155
                        && classId != 156
                        && classId != 172
                        && classId != 276
                        && classId != 275
                        && classId != 274) {
                    return true;
                }

                return false;

            case CLASS_ID:
                // The class id cell is editable only when the row has no children and
                // isClassIdEditable accepts the current value. The option data must hold an
                // Integer.
                DataType valueAt = (DataType) getValueAt(rowIndex, columnIndex);
                if (valueAt != null) {
                    Integer value = (Integer) valueAt.getOptionData().getValue();

                    return (((PointListRow) getValueAt(rowIndex, PointListEditorColumns.REFERENCE.getIndex()))
                            .getChildrenCount() == 0) && isClassIdEditable(value);
                }
                return false;
            default:
                // Every other column is editable once the edit mode and blank checks pass.
                return true;
        }
    }

    /**
     * Blank cells pass. A reference must be non-empty, must not end with a dot and must be unique
     * case-insensitively across all rows. An instance number must parse as a long and be unique
     * within the same BACnet class. Every non-blank cell must also pass its DataType's own
     * isValid.
     */
    public boolean isCellValid(PointListRow row, int columnIndex) {
        DataType dataType = row.getDataTypeForColumn(columnIndex);

        if (isBlankDataType(dataType)) {
            return true;
        }

        switch (PointListEditorColumns.getColumn(columnIndex)) {
            case REFERENCE:
                if (dataType.getData().isEmpty() || isDuplicateReference(dataType.getData())
                        || dataType.getData().endsWith(".")) {
                    return false;
                }
                break;
            case INSTANCE_NUMBER:
                if (dataType.getData().isEmpty()) {
                    return false;
                }
                // Non-numeric text such as "12a" makes parseLong throw, which is treated as
                // invalid.
                try {
                    if (isDuplicateInstanceNumber(Long.parseLong(dataType.getData()),
                            row.getObject().getBacnetClassId())) {
                        return false;
                    }
                } catch (NumberFormatException e) {
                    return false;
                }
                break;
            default:
                break;
        }
        return dataType.isValid();
    }

    public List<ValidationError> performCellValidation(PointListRow row, int columnIndex) {
        // Maps the column to its attribute id. A row without that property yields an empty error
        // list rather than null.
        Property prop = row
                .getProperty(PointListEditorColumns.getColumn(columnIndex).getAttributeId());
        if (prop == null) {
            return new ArrayList<>();
        }

        return Validations.validate(row.getObject(), prop);
    }

    public List<ValidationError> performRowValidation(PointListRow row) {
        // Runs every Validations rule on the row's object; an empty list means no errors.
        return Validations.validateAll(row.getObject());
    }

    /*
     * Returns true if a class id can be editable
     * Parameter 1: Class ID
     * Return Value: Returns true if modifiable
     */
    public boolean isClassIdEditable(final int classId) {
        // Folders (176) and the listed extension ids keep their class id; any other id may be
        // changed.
        if (classId == 155
                || classId == 156
                || classId == 176
                || classId == 172
                || classId == 274) {
            return false;
        } else {
            return true;
        }
    }

    private boolean isDuplicateInstanceNumber(long instanceNumber, Integer bacnetClassId) {
        // The row being validated is itself among these rows, so one match is expected and only a
        // second match counts as a duplicate.
        List<PointListRow> collect = (List<PointListRow>) (List) getRows(true);
        int count = 0;
        for (PointListRow row : collect) {
            com.rennovio.domain.getview.Object obj = row.getObject();
            Data data = findData(new ArrayList<>(obj.getProperty()),
                    PointListEditorColumns.INSTANCE_NUMBER.getAttributeId());
            // Rows without an instance number property are skipped; the data's current value must
            // be a LongPointer.
            if (data == null) {
                continue;
            }
            LongPointer pointer = (LongPointer) data.getCurrentValue();
            if (pointer.getValue() != null) {
                if (pointer.getValue().longValue() == instanceNumber) {
                    // A null bacnetClassId matches rows of any class; otherwise only rows of the
                    // same BACnet class are counted.
                    if (bacnetClassId == null || bacnetClassId.equals(obj.getBacnetClassId())) {
                        count++;
                        if (count > 1) {
                            return true;
                        }
                    }
                }
            }

        }
        return false;
    }

    private boolean isDuplicateReference(String reference) {
        // Uses the same counting as the instance number check: the edited row matches itself once,
        // so a second case-insensitive match means a duplicate.
        List<PointListRow> collect = (List<PointListRow>) (List) getRows(true);
        int count = 0;
        for (PointListRow row : collect) {
            com.rennovio.domain.getview.Object obj = row.getObject();
            Data referenceData = findData(new ArrayList<>(obj.getProperty()),
                    PointListEditorColumns.REFERENCE.getAttributeId());
            // Null or empty references are never counted, so several blank references do not flag
            // each other.
            if (referenceData.getString().getString() != null
                    && !referenceData.getString().getString().isEmpty()) {
                if (referenceData.getString().getString().equalsIgnoreCase(reference)) {
                    count++;
                    if (count > 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Verifies the reference and returns true if it contains no invalid characters
     */
    public boolean isReferenceValid(final PointListRow row) {
        // A parent that is not a PointListRow (such as the root) contributes an empty prefix.
        final String parentReference = (row.getParent() == null || !(row.getParent() instanceof PointListRow))
                ? "" : ((PointListRow) row.getParent()).getReference();
        String checkReference = row.getReference();
        // Only the row's own segment is checked. For parent "AHU1" and reference "AHU1.Alarm1",
        // the text checked is "Alarm1"; a reference not starting with the parent reference is
        // checked whole.
        if (checkReference.startsWith(parentReference)) {
            checkReference = checkReference.substring(parentReference.length());
        }

        // Check to see if the reference starts with a period and remove it
        if (checkReference.startsWith(".")) {
            checkReference = checkReference.substring(1);
        }

        // Check for invalid characters that are not allowed in extension references
        if (PointListRow.getExtensionClassIds().contains(row.getClassId())) {
            int extensionDelimMax = 1;
            int extensionCount = 0;
            final String invalidChars = "@,?*#:'\"\\/[]<>|";

            for (char c : checkReference.toCharArray()) {
                if (invalidChars.contains(c + "")) {
                    return false;
                } else {
                    if (c == '.') {
                        extensionCount++;
                    }
                }
            }
            // Extension references may contain at most one period
            if (extensionCount > extensionDelimMax) {
                return false;
            }
        } else {
            // Check for invalid characters that are not allowed in references
            final String invalidChars = ".@,?*#:'\"\\/[]<>|"; // including . just for items

            for (char c : checkReference.toCharArray()) {
                if (invalidChars.contains(c + "")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks the reference characters first, then every non-blank column, and returns false at the
     * first failure.
     */
    private boolean isRowValid(PointListRow row, int r) {
        if (!isReferenceValid(row)) {
            return false;
        }

        for (int c = 0; c < PointListEditorColumns.values().length; c++) {
            Object cellValue = row.getValueAt(c);
            if ((cellValue instanceof DataType) && isBlankDataType((DataType) cellValue)) {
                continue;
            }

            if (!isCellValid(row, c)) {
                return false;
            }

            if (performRowValidation(row).size() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does not stop at the first invalid row, so the ancestors of every invalid row get expanded.
     * The result is true only if no row failed.
     */
    public boolean isValid() {
        boolean error = false;

        List<PointListRow> collect = (List<PointListRow>) (List) getRows(true);
        for (int r = 0; r < collect.size(); r++) {
            PointListRow row = collect.get(r);
            boolean isInvalid = !isRowValid(row, r);
            error = error || isInvalid;
            if (isInvalid) {
                expandToChild(row);
            }
        }
        return !error;
    }

    /**
     * Recurses to the topmost expandable ancestor before expanding, so ancestors open from the top
     * down. The row itself is not expanded. The recursion stops at a null parent or one that is
     * not an expandable ExpandableRow.
     */
    private void expandToChild(ExpandableRow row) {
        if (row.getParent() != null) {
            if ((row.getParent() instanceof ExpandableRow) && row.getParent().isExpandable()) {
                expandToChild((ExpandableRow) row.getParent());
                expandRow((ExpandableRow) row.getParent(), true);
            }
        }
    }

    public void removeRows(int[] rowIndexes) {
        // All indexes are resolved to rows before any removal, because removing a row shifts the
        // indexes of the rows after it.
        List<PointListRow> rowsToRemove = new ArrayList<>();
        for (int i : rowIndexes) {
            rowsToRemove.add((PointListRow) getRowAt(i));
        }

        for (PointListRow row : rowsToRemove) {
            removeRow(row);
        }
    }

    public void resetData(List<PointListRow> updatedData) {
        // re-initialize model
        setOriginalRows(updatedData);
    }

    public void setEditMode(boolean value) {
        // Turning edit mode off makes every cell read-only regardless of the column rules.
        editMode = value;
    }

    public boolean isPointExtension(final int classId) {
        // Returns true only for the six extension class ids; any other id returns false.
        switch (classId) {
            case 155:
            case 156:
            case 172:
            case 274:
            case 275:
            case 276:
                return true;
            default:
                return false;

        }
    }

}
