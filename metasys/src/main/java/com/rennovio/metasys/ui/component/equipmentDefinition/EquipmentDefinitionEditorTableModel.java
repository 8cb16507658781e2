package com.rennovio.metasys.ui.component.equipmentDefinition;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.IntegerPointer;
import com.rennovio.domain.core.ObjRef;
import com.rennovio.domain.core.Struct;
import com.rennovio.domain.core.StructElement;
import com.rennovio.domain.core.ValueList;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.View;
import com.rennovio.domain.type.EnumDataType;
import com.rennovio.domain.type.StringDataType;
import com.rennovio.domain.type.UShortDataType;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class EquipmentDefinitionEditorTableModel extends DefaultTableModel {
	public static final int DISPLAY_DATA_COLUMN = 0;
	public static final int LABEL_COLUMN = 1;
	public static final int SHORT_NAME_COLUMN = 2;
	public static final int CATEGORY_COLUMN = 3;
	public static final int SOURCE_ATTR_COLUMN = 4;
	public static final int INSTANCE_COLUMN = 5;
	public static final int NET_POINT_ADDR_COLUMN = 6;
	public static final int NET_POINT_TYPE_COLUMN = 7;
	public static final int SEARCH_CRITERIA_COLUMN = 8;
	public static final int FQR_COLUMN = 9;
	public static final int UNIQUE_ID_COLUMN = 10;

	public static final String NET_POINT_ADDRESS_NOT_USED_VALUE = "0";

	private boolean isEditing;
	private IPointDataDefinition defaultPointDefinition;
	private Vector<PointDefinition> intialDisplayData;
	private long uniqueRowId;
	private boolean displayDataToggle;

	public EquipmentDefinitionEditorTableModel() {
		super();
		addColumn(LangStringResources.getString("equipmentDefinitionEditor.table.column.displayData"));//column 0
		addColumn(LangStringResources.getString("equipmentDefinitionEditor.table.column.label"));//column 1
		addColumn(LangStringResources.getString("equipmentDefinitionEditor.table.column.shortName"));//column 2
		addColumn(LangStringResources.getString("equipmentDefinitionEditor.table.column.category"));//column 3
		addColumn(LangStringResources.getString("equipmentDefinitionEditor.table.column.sourceAttr"));//column 4
		addColumn(LangStringResources.getString("equipmentDefinitionEditor.table.column.instance"));//column 5
		addColumn(LangStringResources.getString("equipmentDefinitionEditor.table.column.netPointAddr"));//column 6
		addColumn(LangStringResources.getString("equipmentDefinitionEditor.table.column.netPointType"));//column 7
		addColumn(LangStringResources.getString("equipmentDefinitionEditor.table.column.searchCriteria"));//column 8
		//Don't show FQR column as it is hidden from user
		addColumn("");//column 9
		//Don't show uniqueId column as it is hidden from user
		addColumn("");//column 10

		uniqueRowId = 0l;
		intialDisplayData = new Vector<PointDefinition>();
	}

	public void setViewData(View view) {
		Property settingsTemplate = DomainObjectUtilities.getPropertyFromView(view, null, null, 4560);
		Property displayData = DomainObjectUtilities.getPropertyFromView(view, null, null, 4561);
		// This is set before the early return below, so addDefaultPoint still works when the
		// template has no points.
		this.defaultPointDefinition = new PointDataDefinition(settingsTemplate.getData().getUniqueProp(), displayData.getData().getUniqueProp());

		//Grab which points should be flagged as Display Data
		Vector<Integer> displayDataZeroIndices = getInitialZeroBasedDisplayDataIndices(displayData.getData());
		
		//Grab all existing points defs and populate the table
		Struct[] existingPoints = settingsTemplate.getData().getListof().getStruct();
		// With no existing points the table stays empty, and intialDisplayData keeps its earlier
		// value, which is an empty vector on a fresh model.
		if (existingPoints == null) {
			return;
		}

		// One instance is shared by every loaded row. setFqrs and clearFqrs replace the cell
		// rather than editing it, which keeps the rows independent.
		ObjRef defaultFqr = new ObjRef();
		defaultFqr.setItemName("");
		defaultFqr.setObjRef("");

		for (int i = 0; i < existingPoints.length; i++) {
			Collection<StructElement> pointElements = existingPoints[i].getStructElement();

			//get the table cell values
			Map<Integer, DataType> pointData = DomainObjectUtilities.decomposeStruct(settingsTemplate, this.defaultPointDefinition.getUniquePropStructElements(), pointElements, null,
					false
					);

			Vector<Object> oneRow = new Vector<Object>();
			//add flag of display data, point def is from zero based view position
			oneRow.add(displayDataZeroIndices.contains(i));
			// The order of these adds must match the column constants, LABEL_COLUMN through
			// SEARCH_CRITERIA_COLUMN. A key that is not in the map adds null, and the later casts
			// and writes then fail on that cell.
			oneRow.add(pointData.get(10));
			oneRow.add(pointData.get(470));
			oneRow.add(pointData.get(472));
			oneRow.add(pointData.get(225));
			oneRow.add(pointData.get(5));
			oneRow.add(pointData.get(117));
			oneRow.add(pointData.get(116));
			oneRow.add(pointData.get(471));

			//Don't display to user
			oneRow.add(defaultFqr);

			// Loaded rows take ids 0, 1, 2 and so on, with the id assigned before the increment.
			// addPoint increments first. The counter never goes down, so ids stay unique after
			// rows are removed.
			oneRow.add(uniqueRowId);

			addRow(oneRow);
			uniqueRowId = uniqueRowId + 1;
		}
		//preserve initial display data state to be able to determine if/what changed
		intialDisplayData = getInitialDisplayData(displayData.getData());
	}

	/**
	 * This Function is used to get the display data point definitions from the current view
	 * @param displayData Data of the display data property
	 * @return Display data point definitions from the current view
	 */
	private Vector<PointDefinition> getInitialDisplayData(Data displayData) {
		//Grab which points should be flagged as Display Data
		if (displayData == null || displayData.getListof() == null || displayData.getListof().getEnum() == null) {
			return new Vector<PointDefinition>();
		}

		Vector<PointDefinition> pointDefs = new Vector<PointDefinition>();
		com.rennovio.domain.core.Enum[] viewSelectedFlags = displayData.getListof().getEnum();

		for (com.rennovio.domain.core.Enum currentFlaggedDataIndex : viewSelectedFlags) {
			//Convert from the point attribute id to zero based table index
			pointDefs.add(getPointDefinitionFromRow(Integer.parseInt(currentFlaggedDataIndex.getContent())-7000));
		}
		return pointDefs;
	}

	/**
	 * This Function is used to get the indices of display data point definitions in the zero based view position
	 * @param displayData Data of the display data property
	 * @return indices of display data point definitions
	 */
	private Vector<Integer> getInitialZeroBasedDisplayDataIndices(Data displayData) {
		//Grab which points should be flagged as Display Data
		if (displayData == null || displayData.getListof() == null || displayData.getListof().getEnum() == null) {
			return new Vector<Integer>();
		}

		Vector<Integer> pointDefs = new Vector<Integer>();
		com.rennovio.domain.core.Enum[] viewSelectedFlags = displayData.getListof().getEnum();

		for (com.rennovio.domain.core.Enum currentFlaggedDataIndex : viewSelectedFlags) {
			//Convert from the point attribute id to zero based table index
			pointDefs.add(Integer.parseInt(currentFlaggedDataIndex.getContent())-7000);
		}
		return pointDefs;
	}

	/**
	 * @return the initial list of points that should be marked as display data
	 */
	public Vector<PointDefinition> GetInitialDisplayData() {
		return intialDisplayData;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		Class<?> ColumnClass;
		if (columnIndex == DISPLAY_DATA_COLUMN) {
			ColumnClass = Boolean.class;
		} 
		else if (columnIndex == FQR_COLUMN) {
			ColumnClass = ObjRef.class;
		}
		else if (columnIndex == UNIQUE_ID_COLUMN) {
			ColumnClass = Long.class;
		}
		else {
			// All point value columns hold DataType subclasses, so they share one column class.
			ColumnClass = DataType.class;
		}
		return ColumnClass;
	}

	/**
	 * Tell the table it can be edited when in editing mode
	 */
	public void setEditing(boolean isEditing) {
		this.isEditing= isEditing;
	}

	public boolean isEditing() {
		return isEditing;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Every cell, including the hidden FQR and id columns, is editable while in editing mode.
		return isEditing;
	}

	/**
	 * Add a new point with default values to the equipment definition
	 */
	public void addDefaultPoint() {
		ObjRef defaultFqr = new ObjRef();
		defaultFqr.setItemName("");
		defaultFqr.setObjRef("");
		this.addPoint(this.defaultPointDefinition.createNewDefault(), defaultFqr);
	}

	/**
	 * Add a new point to the equipment definition
	 * @param pointData the cell values of the point
	 * @param fqr the fully qualified reference of the point
	 */
	private void addPoint(Vector<DataType> pointData, ObjRef fqr) {
		//get the table cell values
		Vector<Object> tableRow = new Vector<Object>();
		//unselect display data by default always
		tableRow.add(false);
		// pointData must hold exactly the eight point values in column order, LABEL_COLUMN through
		// SEARCH_CRITERIA_COLUMN, or the FQR and id land in the wrong columns.
		tableRow.addAll(pointData);
		tableRow.add(fqr); //Add the fully qualified reference - don't show to user
		uniqueRowId = uniqueRowId + 1;
		tableRow.add(uniqueRowId);
		this.addRow(tableRow);
	}

	/**
	 * Remove the list of points from the equipment definition editor.
	 * @param pointIndices the list of points to remove based on the table view
	 */
	public void removePoints(int[] pointIndices) {
		if (pointIndices.length > 0) {
			// Rows are removed from the highest index down so each removal leaves the lower
			// indices still to be removed unchanged. This holds only if pointIndices is in
			// ascending order.
			for (int index = pointIndices.length - 1; index >= 0; index--) {
				this.removeRow(pointIndices[index]);
			}
		}
	}

	/**
	 * Create the unique prop that contains the settings template definition
	 * @return the unique prop for the settings template
	 */
	public Data getAllEntries() {
		Data unique = new Data();
		unique.setUniqueProp(defaultPointDefinition.getUniqueProp());

		ArrayList<Struct> allStructs = new ArrayList<Struct>(this.getRowCount());
		for (int rowIndex = 0; rowIndex < this.getRowCount(); rowIndex++) {
			// Only the eight point columns are written, in column order. The display data flag,
			// FQR and unique id are never saved in the settings template.
			Collection<StructElement> structElements = new Vector<StructElement>(this.getColumnCount() - 1);
			structElements.add(getStringElement(getValueAt(rowIndex, LABEL_COLUMN)));
			structElements.add(getStringElement(getValueAt(rowIndex, SHORT_NAME_COLUMN)));
			structElements.add(getEnumElement(getValueAt(rowIndex, CATEGORY_COLUMN)));
			structElements.add(getEnumElement(getValueAt(rowIndex, SOURCE_ATTR_COLUMN)));
			structElements.add(getStringElement(getValueAt(rowIndex, INSTANCE_COLUMN)));
			structElements.add(getUShortElement(getValueAt(rowIndex, NET_POINT_ADDR_COLUMN)));
			structElements.add(getEnumElement(getValueAt(rowIndex, NET_POINT_TYPE_COLUMN)));
			structElements.add(getStringElement(getValueAt(rowIndex, SEARCH_CRITERIA_COLUMN)));
			Struct aStruct = new Struct();
			aStruct.setStructElement(structElements);
			allStructs.add(aStruct);
		}

		ValueList vl = new ValueList();
		// Any cell of the wrong type throws IllegalArgumentException from the element helpers, so
		// no partial list is returned.
		vl.setStruct(allStructs.toArray(new Struct[this.getRowCount()]));
		unique.setListof(vl);

		return unique;
	}

	/**
	 * Create a new struct element containing a string
	 * @param data the data to add
	 * @return A struct element with passed data
	 */
	private StructElement getStringElement(Object data) {
		if (!(data instanceof StringDataType)) {
			throw new IllegalArgumentException("Expecting a string data type and received: " + data);
		}
		StructElement se = new StructElement();
		se.setString(((StringDataType)data).getData());
		return se;
	}

	/**
	 * Create a new struct element containing an enum
	 * @param data the data to add
	 * @return A struct element with passed data
	 */
	private StructElement getEnumElement(Object data) {
		if (!(data instanceof EnumDataType)) {
			throw new IllegalArgumentException("Expecting an enum data type and received: " + data);
		}
		StructElement se = new StructElement();
		com.rennovio.domain.core.Enum domainEnum = new com.rennovio.domain.core.Enum();
		// The enum content is copied into a new Enum rather than reusing the cell's domain object.
		domainEnum.setContent(((EnumDataType)data).getDomainData().getEnum().getContent());
		se.setEnum(domainEnum);
		return se;
	}

	/**
	 * Create a new struct element containing an UShort
	 * @param data the data to add
	 * @return A struct element with passed data
	 */
	private StructElement getUShortElement(Object data) {
		if (!(data instanceof UShortDataType)) {
			throw new IllegalArgumentException("Expecting a ushort data type and received: " + data);
		}
		StructElement se = new StructElement();
		// A blank address is saved as NET_POINT_ADDRESS_NOT_USED_VALUE (0). Text that is not a
		// number throws NumberFormatException.
		if (((UShortDataType)data).getData().trim().isEmpty()) {
			se.setUnsignedShort(new IntegerPointer(Integer.valueOf(Integer.parseInt(NET_POINT_ADDRESS_NOT_USED_VALUE))));
		} else {
			se.setUnsignedShort(new IntegerPointer(Integer.valueOf(Integer.parseInt(((UShortDataType)data).getData()))));
		}
		return se;
	}

	/**
	 * This will create a domain representation of the displayData property.
	 * It MUST have the correct unique property attached to it, leaving out data
	 * @return An empty def of the display data enum list
	 */
	public Data getEmptyDisplayData() {
		Data unique = new Data();
		unique.setUniqueProp(defaultPointDefinition.getDisplayDataUniqueProp());
		return unique;
	}

	/**
	 * Add multiple new points to the equipment definition
	 * @param pointsToAdd the collection of points to add
	 */
	public void addPoints(Vector<PointDefinition> pointsToAdd) {
		for (PointDefinition newPoint : pointsToAdd) {
			this.addPoint(this.defaultPointDefinition.createPointData(newPoint), newPoint.getFqr());
		}
	}

	/**
	 * Get a list of point definitions that are flagged as Display Data
	 * @return the list of display data points
	 */
	public Vector<PointDefinition> getDisplayDataPointDefinitions() {
		Vector<PointDefinition> displayData = new Vector<PointDefinition>();
		for (int rowIndex = 0; rowIndex < this.getRowCount(); rowIndex++) {
			// Unboxing requires every display data cell to hold a non-null Boolean.
			if ((Boolean)this.getValueAt(rowIndex, DISPLAY_DATA_COLUMN)) {
				displayData.add(getPointDefinitionFromRow(rowIndex));
			}
		}
		return displayData;
	}

	/**
	 * Gets point definition for row
	 * @param rowIndex The row to get point definition
	 * @return point definition from row passed
	 */
	private PointDefinition getPointDefinitionFromRow(int rowIndex) {
		String name = ((StringDataType)getValueAt(rowIndex, LABEL_COLUMN)).getData();
		String displayName = ((StringDataType)getValueAt(rowIndex, SHORT_NAME_COLUMN)).getData();
		int baseType = ((EnumDataType)getValueAt(rowIndex, CATEGORY_COLUMN)).getEnumItem();
		int location = ((EnumDataType)getValueAt(rowIndex, SOURCE_ATTR_COLUMN)).getEnumItem();
		String objectName = ((StringDataType)getValueAt(rowIndex, INSTANCE_COLUMN)).getData();
		// Like getUShortElement, this treats a blank address as 0.
		String netPointAddress = ((UShortDataType) getValueAt(rowIndex, NET_POINT_ADDR_COLUMN)).getData();
		int netPointNumber = Integer.parseInt(netPointAddress.trim().isEmpty() ? NET_POINT_ADDRESS_NOT_USED_VALUE : netPointAddress);
		int netPointType = ((EnumDataType)getValueAt(rowIndex, NET_POINT_TYPE_COLUMN)).getEnumItem();
		String searchCriteria = ((StringDataType) getValueAt(rowIndex, SEARCH_CRITERIA_COLUMN)).getData();
		ObjRef fqr = (ObjRef) getValueAt(rowIndex, FQR_COLUMN);
		long uniqueId = (Long) getValueAt(rowIndex, UNIQUE_ID_COLUMN);

		return new PointDefinition(name, displayName, baseType, location, objectName, netPointNumber, netPointType, searchCriteria, fqr, uniqueId);
	}

	/**
	 * Get the current attribute id based on the unique id the equipment definition was initialized with
	 * @param uniqueId the id of the point
	 * @return the current attribute id
	 * @throws Exception if unique id not found
	 */
	public int getCurrentAttributeByPointUniqueId(long uniqueId) throws Exception {
		for (int index = 0; index < this.getRowCount(); index++) {
			if (((Long)getValueAt(index, UNIQUE_ID_COLUMN)).longValue() == uniqueId) {
				// This is the inverse of the 7000 offset used at load time: row 3 gives attribute
				// 7003. Matching on the unique id finds a point's current attribute after rows
				// above it have been removed.
				return index + 7000;
			}
		}
		throw new Exception("Could not find uniqueId in current rows.");
	}

	/**
		Toggle the display data state for every point in the list.
		If all are selected, all are cleared; if none are selected, all are selected.
	 */
	public void toggleDisplayData() {
		refreshToggleState();
		for (int i=0;i<getRowCount();i++) {
			setValueAt(displayDataToggle, i, DISPLAY_DATA_COLUMN);
		}
	}


	private void refreshToggleState() {
		// The flip only decides the result when the selection is mixed, where clicks alternate
		// from the previous result. All selected always clears and none selected always selects.
		// On an empty table allDisplayDataSelected is true, so the flag ends up false.
		displayDataToggle = !displayDataToggle;

		if (allDisplayDataSelected()) {
			displayDataToggle = false;
		} else if (allDisplayDataEmpty()) {
			displayDataToggle = true;
		}
	}


	private boolean allDisplayDataEmpty() {
		for (int i=0;i<getRowCount();i++) {
			if ((Boolean)getValueAt(i, DISPLAY_DATA_COLUMN)) {
				return false;
			}
		}
		return true;
	}

	private boolean allDisplayDataSelected() {
		for (int i=0;i<getRowCount();i++) {
			if (!(Boolean)getValueAt(i, DISPLAY_DATA_COLUMN)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Clear all the instance entries in the table.
	 */
	public void clearInstanceColumn() {
		clearStringColumn(INSTANCE_COLUMN);
	}

	/**
	 * Clear all the search criteria entries in the table.
	 */
	public void clearSearchCriteriaColumn() {
		clearStringColumn(SEARCH_CRITERIA_COLUMN);
	}

	/**
	 * Clear the net point address column.
	 */
	public void clearNetPointAddressColumn() {
		for (int i = 0; i < getRowCount(); i++) {
			// The existing value object is changed in place and then set again so the table fires
			// an update for the cell.
			UShortDataType value = (UShortDataType)getValueAt(i, NET_POINT_ADDR_COLUMN);
			value.setData(NET_POINT_ADDRESS_NOT_USED_VALUE);
			setValueAt(value, i, NET_POINT_ADDR_COLUMN);
		}
	}

	/**
	 * Clear all the rows in the column, given the column index is a string column.
	 *
	 * @param columnIndex	Column index of the string column.
	 */
	private void clearStringColumn(int columnIndex) {
		for (int i = 0; i < getRowCount(); i++) {
			// The column must hold StringDataType values, otherwise the cast throws
			// ClassCastException. Setting the same object again fires the cell update.
			StringDataType value = (StringDataType)getValueAt(i, columnIndex);
			value.setData("");
			setValueAt(value, i, columnIndex);
		}
	}

	
	/**
	 * Return the list of fqrs in the equipment definition.
	 * @return	List of fqrs.
	 */
	public List<ObjRef> getFqrs() {
		List<ObjRef> fqrs = new Vector<ObjRef>();
		for (int i = 0; i < getRowCount(); i++) {
			fqrs.add((ObjRef)getValueAt(i, FQR_COLUMN));
		}
		return fqrs;
	}
	
	/**
	 * Set the fqrs in the table model.
	 * 
	 * @param fqrs	The new fqrs to set.
	 */
	public void setFqrs(List<ObjRef> fqrs) {
		// A list whose size differs from the row count is ignored without notice. Otherwise the
		// FQRs are assigned by position, entry i going to row i.
		if (fqrs.size() != getRowCount()) {
			return;
		}
		for (int i = 0; i < getRowCount(); i++) {
			setValueAt(fqrs.get(i), i, FQR_COLUMN);
		}
	}
	
	/**
	 * Clear the fqrs in the table model.
	 */
	public void clearFqrs() {
		for (int i = 0; i < getRowCount(); i++) {
			// A new ObjRef for each row, so rows never share an instance after this.
			ObjRef fqr = new ObjRef();
			fqr.setItemName("");
			fqr.setObjRef("");
			setValueAt(fqr, i, FQR_COLUMN);
		}
	}
}
