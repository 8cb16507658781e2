/*
 * Keeps a Swing table of field controllers, one row per controller, in which the fixed columns
 * REFERENCE_COLUMN through STATE_COLUMN hold device attributes (mostly DataType cells), and
 * further columns, added at runtime by addParameterColumn, hold one parameter each, keyed by a
 * BACoid/property-id pair. Rows enter through addFieldController and are read through getValueAt,
 * which swaps hidden hardware, spaces and served-by cells for a shared no-data cell. Cells can be
 * changed only while edit mode is on. Edits go through stateChanged, which re-runs the validate
 * methods that set each cell's duplicate flag. At save time the get...Controllers, get...ToCreate
 * and getModifiedCafModel methods turn rows into request structures, and
 * createFieldControllersComplete, modifyFieldControllersComplete and saveComplete then commit row
 * state, while cancelEditing rolls it back.
 */
package com.rennovio.metasys.ui.component.rapidarchive;

import com.rennovio.domain.core.ArrayProp;
import com.rennovio.domain.core.BACoid;
import com.rennovio.domain.core.BooleanPointer;
import com.rennovio.domain.core.ClassItem;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.EnumProp;
import com.rennovio.domain.core.IntegerPointer;
import com.rennovio.domain.core.ListofProp;
import com.rennovio.domain.core.LongPointer;
import com.rennovio.domain.core.NumericProp;
import com.rennovio.domain.core.ObjRef;
import com.rennovio.domain.core.ObjRefProp;
import com.rennovio.domain.core.Pair;
import com.rennovio.domain.core.Range;
import com.rennovio.domain.core.StringProp;
import com.rennovio.domain.core.UniqueProp;
import com.rennovio.domain.core.ValueList;
import com.rennovio.domain.getnavview.Node;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.View;
import com.rennovio.domain.getviewlist.ViewDefn;
import com.rennovio.domain.readpropertiesmultiple.Item;
import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.domain.reference.FullyQualifiedReferenceFormatException;
import com.rennovio.domain.trunkutilities.CafModel;
import com.rennovio.domain.trunkutilities.CafObject;
import com.rennovio.domain.trunkutilities.CafObjectsModel;
import com.rennovio.domain.trunkutilities.CafProperty;
import com.rennovio.domain.type.AbstractDataType;
import com.rennovio.domain.type.BooleanDataType;
import com.rennovio.domain.type.DataTypeFactory;
import com.rennovio.domain.type.EnumDataType;
import com.rennovio.domain.type.ListOfDataType;
import com.rennovio.domain.type.ObjRefDataType;
import com.rennovio.domain.type.StringDataType;
import com.rennovio.domain.type.UByteDataType;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.domain.util.NMToken;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.DefaultDataType;
import com.rennovio.framework.type.Option;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.framework.util.ReadPropertyUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWSImpl;
import com.rennovio.metasys.command.remote.RoomScheduleParameter;
import com.rennovio.metasys.util.NodeUtil;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.ColumnIdentifierTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.MultiTableModel;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * The Field Controller Data Model that serves as the Table Model for the
 * Field Controllers Table in the Rapid Archive UI.
 */
public class RapidArchiveFieldControllerModel extends DefaultTableModel implements MultiTableModel, 
ColumnIdentifierTableModel {
	/** The logger. */
	private static final Logger logger = Logger.getLogger(RapidArchiveFieldControllerModel.class);

	/**
	 * Group 1 takes the leading upper-case letters and group 2 the digits that follow, so "ABC7"
	 * gives "ABC" and "7". Both groups may be empty, so find() matches at index 0 of any string; a
	 * string starting with anything else yields two empty groups.
	 */
	private static final Pattern pattern = Pattern.compile("([A-Z]*)(\\d*)");
	/**
	 * These are the property ids given to the DHCP, IP address, subnet mask and router cells in
	 * addFieldController. shouldSaveAllIP and getModifiedCafModel use membership in this list so
	 * that, when one of these parameters changes, all four are sent together.
	 */
	private static final List<Integer> IP_PROPERTIES = Arrays.asList(new Integer []{1138, 1135, 1136, 1137});

	/**
	 * Each character in this class separates two levels of a spaces-tree string, so "A/B.C" splits
	 * into A, B and C. getSpacesRequired, getSpaceRelationships and validateSpacesTree all split
	 * with this pattern.
	 */
	public static final String SPACE_DELIMITERS = "[@\\.\\?\\*#\\[\\]\"\\':\\\\/<>|,]";

	/**
	 * Maps a site reference to the cached result of the facility-UI check in naeSupportsMUI.
	 * Entries are only ever added, so each site is queried at most once for the life of this
	 * model.
	 */
	private Map<String, Boolean> siteSupportMUI = new HashMap<String, Boolean>();

	/**
	 * Waiting data object.
	 */
	protected static final DefaultDataType waitingDataObject;

	/**
	 * No data object.
	 */
	protected static final DefaultDataType noDataObject;
	/**
	 * Error fetching data object
	 */
	protected static final DefaultDataType errorDataObject;

	/**
	 * REFERENCE_COLUMN.
	 */
	protected static final int REFERENCE_COLUMN = 0;

	/**
	 * USERNAME_COLUMN.
	 */
	protected static final int USERNAME_COLUMN = 1;

	/**
	 * NAE_COLUMN.
	 */
	protected static final int NAE_COLUMN = 2;

	/**
	 * INTEGRATION_COLUMN.
	 */
	protected static final int INTEGRATION_COLUMN = 3;

	/**
	 * CLASS_ID_COLUMN.
	 */
	protected static final int CLASS_ID_COLUMN =4;
	/**
	 * DESCRIPTION_COLUMN.
	 */
	protected static final int DESCRIPTION_COLUMN = 5;
	/**
	 * CATEGORY_COLUMN.
	 */
	protected static final int CATEGORY_COLUMN = 6;

	/**
	 * OBJECT_IDENTIFIER_COLUMN.
	 */
	protected static final int OBJECT_IDENTIFIER_COLUMN = 7;

	/**
	 * MAC_ADDRESS_COLUMN.
	 */
	protected static final int MAC_ADDRESS_COLUMN = 8;	

	/**
	 * INSTANCE_NUMBER_COLUMN.
	 */
	protected static final int INSTANCE_NUMBER_COLUMN = 9;

	/**
	 * CONTROLLER_NUMBER_COLUMN.
	 */
	protected static final int CONTROLLER_NUMBER_COLUMN = 10;	

	/**
	 * DHCP_COLUMN.
	 */
	protected static final int DHCP_COLUMN = 11;	

	/**
	 * IP_ADDRESS_COLUMN.
	 */
	protected static final int IP_ADDRESS_COLUMN = 12;	

	/**
	 * IP_MASK_COLUMN.
	 */
	protected static final int IP_MASK_COLUMN = 13;	

	/**
	 * IP_ROUTER_COLUMN.
	 */
	protected static final int IP_ROUTER_COLUMN = 14;	

	/**
	 * NEURON_ID_COLUMN.
	 */
	protected static final int NEURON_ID_COLUMN = 15;	

	/**
	 * DSN_1_COLUMN.
	 */
	protected static final int DSN_1_COLUMN = 16;	

	/**
	 * DSN_2_COLUMN.
	 */
	protected static final int DSN_2_COLUMN = 17;	

	/**
	 * NET_N2_ADDRESS_COLUMN.
	 */
	protected static final int NET_N2_ADDRESS_COLUMN = 18;	

	/**
	 * CONTROLLER_TYPE_COLUMN.
	 */
	protected static final int CONTROLLER_TYPE_COLUMN = 19;	

	/**
	 * SPACES_TREE_COLUMN.
	 */
	protected static final int SPACES_TREE_COLUMN = 20;	

	/**
	 * SERVED_BY_COLUMN.
	 */
	protected static final int SERVED_BY_COLUMN = 21;	

	/**
	 * TEMPLATE_COLUMN.
	 */
	protected static final int TEMPLATE_COLUMN = 22;	

	/**
	 * DEVICE_COLUMN_COUNT.
	 */
	protected static final int DEVICE_COLUMN_COUNT = TEMPLATE_COLUMN + 1;	

	/**
	 * EQUIPMENT_COLUMN.
	 */
	protected static final int EQUIPMENT_COLUMN = DEVICE_COLUMN_COUNT;

	/**
	 * CLASS_VERSION_COLUMN.
	 */
	protected static final int CLASS_VERSION_COLUMN = EQUIPMENT_COLUMN + 1;

	/**
	 * STATE_COLUMN
	 */
	protected static final int STATE_COLUMN = CLASS_VERSION_COLUMN + 1;

	/**
	 * NUMBER_HEADER_COLUMNS.
	 */
	protected static final int NUMBER_HEADER_COLUMNS = 0;	

	/**
	 * NUMBER_FOOTER_COLUMNS.
	 */
	protected static final int NUMBER_FOOTER_COLUMNS = 0;	

	/**
	 * classId_Attribute_Map.
	 */
	private static Map<Integer, Set<Integer>> classId_Attribute_Map;
	static{
		// Maps a class id (the enum item of CLASS_ID_COLUMN) to the property ids of the hardware
		// cells that getValueAt shows for that class. A hardware cell whose property id is not in
		// its row's set, or whose row's class is not a key here, is shown as noDataObject.
		classId_Attribute_Map = new HashMap<Integer, Set<Integer>>();
		// For example, class 863 shows controller number (32589), instance number (6056) and the
		// four IP-group cells, while class 508 shows only the controller number cell, because
		// these ids match the ones addFieldController gives those columns.
		classId_Attribute_Map.put(197, new HashSet<Integer>(Arrays.asList(new Integer[]{32589, 2858})));
		classId_Attribute_Map.put(278, new HashSet<Integer>(Arrays.asList(new Integer[]{806, 1357})));
		classId_Attribute_Map.put(350, new HashSet<Integer>(Arrays.asList(new Integer[]{32593, 32618, 32619})));
		classId_Attribute_Map.put(508, new HashSet<Integer>(Arrays.asList(new Integer[]{32589})));
		classId_Attribute_Map.put(863, new HashSet<Integer>(Arrays.asList(new Integer[]{32589, 6056, 1138, 1135, 1136, 1137})));
	}

	/**
	 * The Enum State.
	 */
	public enum State {

		/** The new. */
		NEW, 

		/** The existing. */
		EXISTING
	};

	/**
	 * EDIT MODE Flag
	 */
	private boolean editMode =false;	

	/**
	 * TEMPLATE MODIFICATION enabled.
	 */
	private boolean allowTemplateModification = true;

	/**
	 * Delimiters of the parts of a fully qualified reference.
	 */
	protected static String FQR_DELIMITERS = "[\\./:]";

	/**
	 * These have the same values as the keys in each map returned by
	 * getControllerTemplatesThatNeedEquipmentDefinitions: 0 holds the template reference, 1 the
	 * category enum content and 2 the NAE site/device reference.
	 */
	public static final int REFERENCE_FIELD = 0;
	public static final int AUTHORIZATION_CATEGORY_FIELD = 1;
	public static final int SITE_DEVICE_FIELD = 2;

	/**
	 * Prefix of the name of a template that is already assigned to the controller.
	 */
	private static final String sameTemplateMarker = "* ";

	static {
		// Builds the three shared placeholder cells. None is configurable, so isCellEditable
		// refuses them. Other methods detect placeholders by equals or by identity against these
		// fields, so each must remain a single object. The no-data and error cells show the same
		// text and differ only in tooltip.
		noDataObject = new DefaultDataType(LangStringResources.getString("rapidArchive.fieldController.nodata"), LangStringResources.getString("rapidArchive.fieldController.noattributetooltip"));
		noDataObject.setConfigurable(false);
		noDataObject.setWritable(false);

		waitingDataObject = new DefaultDataType(LangStringResources.getString("rapidArchive.fieldController.waiting"), LangStringResources.getString("rapidArchive.fieldController.waitingtooltip")); 
		waitingDataObject.setConfigurable(false);
		waitingDataObject.setWritable(false);

		errorDataObject = new DefaultDataType(LangStringResources.getString("rapidArchive.fieldController.nodata"), LangStringResources.getString("rapidArchive.fieldController.noDatatooltip"));
		errorDataObject.setConfigurable(false);
		errorDataObject.setWritable(false);
	}		

	/**
	 * @param row
	 * @return true if the controller row is a new controller
	 */
	public boolean isControllerNew(int row){
		// Identity comparison works because the state column holds the enum constant itself, and
		// getValueAt passes this column through unchanged.
		return this.getValueAt(row, STATE_COLUMN) == State.NEW;
	}

	/**
	 * Instantiates a new field controller data model.
	 */
	public RapidArchiveFieldControllerModel(){		
		// Instance field initializers run right after super(), so the parameter-column maps
		// already exist, empty, when setupTableColumns runs. At this point the header therefore
		// lists only the fixed columns.
		super();	
		// Set up the columns.
		this.setupTableColumns();		
	}	

	/**
	 * Delegates with null import parameters, so no room-schedule parameter columns are added or
	 * recorded for the row.
	 */
	public void addFieldController(FullyQualifiedReference reference, 
			String name,
			ObjRef controllerSAO, 
			ObjRef integrationSAO, 
			Integer classId, 
			String description, 
			int category, 
			String objectId,
			IntegerPointer macAddress,
			LongPointer controllerNumber,
			Integer instanceNumber,
			Boolean dhcp,
			String ipAddress,
			String subnetMask,
			String router,
			String neuronId,
			String dsn1,
			String dsn2,
			IntegerPointer address,
			Integer controllerTypeId,
			String spacesTree,
			List<ObjRef> servedBy,
			ObjRef templateSAO,
			ObjRef equipmentSAO,
			String classVersion,
			State state,
			boolean updateDisplay){

		addFieldController(reference, name, controllerSAO, integrationSAO, classId, description, category,
				objectId, macAddress, controllerNumber, instanceNumber, dhcp, ipAddress, subnetMask,
				router, neuronId, dsn1, dsn2, address, controllerTypeId, spacesTree, servedBy, 
				templateSAO, equipmentSAO, classVersion, state, updateDisplay, null);
	}
	/**
	 * Adds the field controller to the model. 
	 * 
	 * @param reference. The FQR reference. 
	 * @param controllerSAO. The nae sao. 
	 * @param macAddress. The mac address. 
	 * @param controllerNumber. The controller number.  
	 */
	public void addFieldController(FullyQualifiedReference reference, 
			String name,
			ObjRef controllerSAO, 
			ObjRef integrationSAO, 
			Integer classId, 
			String description, 
			int category, 
			String objectId,
			IntegerPointer macAddress,
			LongPointer controllerNumber,
			Integer instanceNumber,
			Boolean dhcp,
			String ipAddress,
			String subnetMask,
			String router,
			String neuronId,
			String dsn1,
			String dsn2,
			IntegerPointer address,
			Integer controllerTypeId,
			String spacesTree,
			List<ObjRef> servedBy,
			ObjRef templateSAO,
			ObjRef equipmentSAO,
			String classVersion,
			State state,
			boolean updateDisplay,
			final Collection<RoomScheduleParameter> cafParameters){

		// Cells must be added in exactly the order of the column constants, from REFERENCE_COLUMN
		// (0) to STATE_COLUMN (25). Every index-based lookup in this class depends on that
		// alignment, and parameter cells are appended after index 25.
		final Vector<Object> row = new Vector<Object>(); 
		// A new row shows only the item reference and is editable, while an existing row shows the
		// full reference and is locked. Category 99 is not 32, so getStringDataType does not mark
		// this cell required.
		row.add(getStringDataType((state.equals(State.NEW)?reference.getItemReference():reference.toString()), 99, 400, 32527,(state.equals(State.NEW))?true:false));		
		// Category 32 is the only one getStringDataType marks as value-required, so the name is
		// mandatory, up to 400 characters.
		row.add(getStringDataType(name, 32, 400, 2390, true));
		// The NAE and integration cells can be edited only on new rows, and getObjRefDataType also
		// locks them when the reference is nil.
		row.add(getObjRefDataType(controllerSAO,(state.equals(State.NEW))?true:false));
		row.add(getObjRefDataType(integrationSAO,(state.equals(State.NEW))?true:false));
		// Class 1023 is stored as a nil enum, which getEnumDataType makes non-configurable. The
		// request builders and updateObjectIdentifier turn a nil class back into 1023, so that
		// value survives the round trip.
		row.add(getEnumDataType(controllerSAO, 
				50012, 
				508, 
				(classId.intValue()==1023)?null:classId, 
						45,
						(state.equals(State.NEW)?true:false)));	
		// The description has category 25, so it is optional, with a 40-character size facet.
		row.add(getStringDataType(description, 25, 40, 28, true));		
		// Category is an int and can never be null, so this enum is never nil and always stays
		// configurable.
		row.add(getEnumDataType(controllerSAO, 
				908, 
				33, 
				category, 45, true));		
		// The instance is the text after the first dot of objectId: "X.17" gives "17", while "17"
		// or null gives "0". getNewFieldControllers later leaves out an object identifier whose
		// content is "0".
		String instance = objectId;
		if(objectId!=null && !objectId.isEmpty() && objectId.indexOf('.')>=0){
			instance = objectId.substring(objectId.indexOf('.')+1);
		}else {
			instance = "0";
		}
		BACoid objectIdRef = new BACoid();
		objectIdRef.setId(classId);
		objectIdRef.setContent(instance);
		Data data = new Data();
		data.setBACoid(objectIdRef);	
		DataType objectIdObject = DataTypeFactory.getDataType(data);
		objectIdObject.setValueRequired(false);
		objectIdObject.setPropertyId(75);
		objectIdObject.setConfigurable(true);
		row.add(objectIdObject);				
		// The MAC address is range-limited to 4..127, and null becomes 0. getNextMacAddress starts
		// counting at the same lower bound of 4.
		row.add(getUnsignedByteDataType(macAddress, 2858, 4, 127, true, true));
		// A null controller number becomes 0, and getNewFieldControllers leaves out a 32589 value
		// of 0 when creating controllers.
		row.add(getUnsignedLongDataType(controllerNumber, 32589, true, true));
		// The instance number is limited to 0..999, and getShortDataType uses the low bound 0 when
		// the value is null.
		row.add(getShortDataType(instanceNumber, (short)0, (short)999, 6056, true));	
		// getBooleanDataType treats a null DHCP flag as true.
		row.add(getBooleanDataType(dhcp, 1138, true));
		// Each of the three IP strings is parsed into a four-octet unsigned-byte array, and an
		// unparseable string becomes 0.0.0.0.
		row.add(getIPAddressDataType(ipAddress, 1135,true));		
		row.add(getIPAddressDataType(subnetMask, 1136,true));
		row.add(getIPAddressDataType(router, 1137,true));
		// These three free-text hardware fields have category 0 (optional) and a 40-character size
		// facet.
		row.add(getStringDataType(neuronId, 0, 40, 32593, true));
		row.add(getStringDataType(dsn1, 0, 40, 32618, true));
		row.add(getStringDataType(dsn2, 0, 40, 32619, true));
		// A null address defaults to 1. No range is given, so the unsigned-byte cell carries no
		// limits.
		row.add(getUnsignedByteDataType(address == null ? new IntegerPointer(1) : address, 806, true, true));
		// A null controller type defaults to enum item 1 of set 40.
		row.add(getEnumDataType(controllerSAO, 
				1357, 
				40, 
				controllerTypeId == null ? 1 : controllerTypeId, 0, true));	
		// The spaces tree has no size facet, and it shares property 6049 with the served-by cell.
		// Both are left out of server property lists by the 6049 checks in the request builders.
		row.add(getStringDataType(spacesTree, 0, null, 6049, true));
		// Builds a list-of-ObjRef property definition that restricts entries to class item 805,
		// with category 86. A null or empty servedBy still gets an empty ValueList, so the cell
		// always has a list holder.
		Data listOfData = new Data();
		listOfData.setPropId(6049);
		ObjRefProp servedByRef = new ObjRefProp();
		ClassItem[] classItems = new ClassItem[] {new ClassItem()};
		classItems[0].setId(805);
		servedByRef.setClassItem(classItems);
		UniqueProp uniqueProp = new UniqueProp();
		uniqueProp.setObjrefProp(servedByRef);
		ListofProp listProp = new ListofProp();
		listProp.setUniqueProp(uniqueProp);
		listProp.setType(NMToken.OBJREF.toString());
		uniqueProp = new UniqueProp();
		uniqueProp.setListofProp(listProp);
		uniqueProp.setCategory(86);
		listOfData.setUniqueProp(uniqueProp);

		ValueList listItem = new ValueList();
		if(servedBy!=null && !servedBy.isEmpty()){
			ObjRef[] devices = new ObjRef[servedBy.size()]; 
			servedBy.toArray(devices);
			listItem.setObjref(devices);
		}
		listOfData.setListof(listItem);
		DataType servedByDataType = DataTypeFactory.getDataType(listOfData);
		servedByDataType.setPropertyId(6049);
		servedByDataType.setConfigurable(true);
		row.add(servedByDataType);
		// getObjRefDataType makes a nil template non-configurable. Setting configurable to true
		// here keeps the template cell editable even before a template is chosen, and an empty
		// template is allowed.
		DataType templateDataType = getObjRefDataType(templateSAO,true);
		templateDataType.setValueRequired(false);
		templateDataType.setConfigurable(true);
		row.add(templateDataType);
		// The last three cells are stored as raw values rather than DataType cells, so validation,
		// modification and revert loops skip them.
		row.add(equipmentSAO);
		row.add(classVersion);
		row.add(state);

		// Runs on the event dispatch thread because it reads parameter-column state, may add
		// columns, and calls addRow. All of these fire table events, which Swing listeners expect
		// on that thread.
		Runnable appendRow = new Runnable() {

			@Override
			public void run() {
				// Add a waiting cell for each precreated parameter
				for(Pair<BACoid, Integer> cafParameter:parameterColumn.keySet()){
					row.add(waitingDataObject);
				}

				// Add the Import Parameters for Room Automation ( if any)
				if(cafParameters != null && !cafParameters.isEmpty()){
					for(RoomScheduleParameter cafParameter:cafParameters){
						// The parameter type name is turned into a property id through dictionary
						// set 509, and the BACoid text is parsed by getBACoid. Together they form
						// the same pair key that addParameterColumn and applyImportParameters use.
						Integer property = DictionaryUtil.getId(509,cafParameter.getType());
						BACoid parameter = getBACoid(cafParameter.getBacoid());
						if(parameter != null){
							Pair<BACoid, Integer> cafParameterPair = new Pair<BACoid, Integer>(parameter, property);
							// A newly created column gets a waiting cell in existing rows only,
							// and this row has not been added yet. So when the new column index
							// equals this row's current length, the row is padded here. A column
							// that already existed was covered by the loop above.
							Integer parameterColumn = addParameterColumn(cafParameterPair, "", "");
							if(row.size() == parameterColumn){
								row.add(waitingDataObject);
							}
						}
					}
					// The key is the row count before addRow, which is the index the new row is
					// about to receive. applyImportParameters later looks up its parameters by
					// that row index.
					controllerImportParameters.put(getRowCount(), cafParameters);
				}
				addRow(row);
			}
		};
		// invokeAndWait blocks until the row is in the model, so the validation below sees it. If
		// the call fails or is interrupted, the error is only logged and the method continues.
		if (SwingUtilities.isEventDispatchThread()) {
			appendRow.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(appendRow);
			} catch (InvocationTargetException | InterruptedException e) {
				logger.error("Failed to add row to Rapid Archive Table", e);
			}
		}

		// Callers adding many rows can pass false and then fire and validate once. Otherwise each
		// add refreshes the whole table and re-runs all four duplicate checks over every row.
		if(updateDisplay){
			fireTableDataChanged();
			validateDuplicateReferencesPerIntegration();
			validateDuplicateMacAddressesPerIntegration();
			validateIpInstanceId();
			validateIpAddress();
		}
	} 

	/**
	 * The letters are looked up in dictionary set 508 to get the BACoid id, and the digits become
	 * its content, so "ABC7" gives the id of "ABC" with content "7". This returns null only when
	 * find() fails.
	 */
	private BACoid getBACoid(String cafAttribute) {
		BACoid parameter = null;
		Matcher matcher = pattern.matcher(cafAttribute);
		if(matcher.find()){			
			parameter = new BACoid();
			parameter.setId(DictionaryUtil.getId(508, matcher.group(1)));			
			parameter.setContent(matcher.group(2));
		}
		return parameter;
	}
	/**
	 * Gets the obj ref data type.
	 * 
	 * @param relationship the relationship
	 * @param configurable the configurable
	 * 
	 * @return the obj ref data type
	 */
	private DataType getObjRefDataType(ObjRef relationship,
			boolean configurable) {

		// Create the domain object.
		Data data = new Data();
		// Wraps the reference in domain data and lets DataTypeFactory pick the cell type. Callers
		// cast the result to ObjRefDataType.
		data.setObjref(relationship);

		DataType dataType = DataTypeFactory.getDataType(data);			

		// Property id 65532 marks reference cells. The request builders leave out 65532, so NAE,
		// integration and template cells are never sent as device properties, and
		// validateDuplicateMacAddressesPerIntegration skips a MAC cell carrying it.
		dataType.setPropertyId(65532);
		dataType.setValueRequired(true);
		// A nil reference cannot be edited even when the caller asks for a configurable cell.
		dataType.setConfigurable(configurable && !relationship.isNil());

		return dataType;
	} 

	/**
	 * Adds the "* " marker that tells an already-assigned template apart from a newly picked one.
	 * isNewTemplate, getPointsToCreate, getEquipmentObjectsToCreate and
	 * getControllersWithChangedTemplate all test for this marker.
	 */
	public String getUsernameForExistingTemplate(String username){
		return sameTemplateMarker + username;
	}

	public String getUsernameForNewTemplate(String username){
		// String.replace removes every occurrence of the marker, not only the prefix, so "* A* B"
		// becomes "AB".
		return username.replace(sameTemplateMarker, "");
	}

	/**
	 * Gets the String data type.
	 * 
	 * @param data the data
	 * @param category the category
	 * @param maxLength the max length
	 * @param propertyId the property identifier
	 * @param configurable the configurable
	 * 
	 * @return the name column data type
	 */
	private DataType getStringDataType(String data,
			int category, Integer maxLength, int propertyId, boolean configurable) {

		// Builds a string cell whose UniqueProp carries both the category and a size facet. The
		// value is required only when the category is 32.
		Data domainObject = new Data();
		domainObject.setString(data);
		UniqueProp cat = new UniqueProp();
		cat.setCategory(category);
		domainObject.setUniqueProp(cat);

		StringProp stringLengthFacet = new StringProp();
		stringLengthFacet.setSize(maxLength);
		// The UniqueProp was set just above, so the size facet is attached to the same object that
		// carries the category.
		if (domainObject.getUniqueProp() != null) {

			domainObject.getUniqueProp().setStringProp(stringLengthFacet);
		} else {

			UniqueProp uniqueProp = new UniqueProp();
			uniqueProp.setStringProp(stringLengthFacet);
			domainObject.setUniqueProp(uniqueProp);
		}

		DataType dataType = DataTypeFactory.getDataType(domainObject);
		dataType.setValueRequired(category == 32);
		dataType.setPropertyId(propertyId);
		dataType.setConfigurable(configurable);

		return dataType;
	}	

	private DataType getUnsignedByteDataType(IntegerPointer data,
			int propertyId, boolean configurable, boolean valueRequired) {

		return getUnsignedByteDataType(data, propertyId, null, null, configurable, valueRequired);
	}

	private DataType getUnsignedByteDataType(IntegerPointer data,
			int propertyId, Integer low, Integer high, boolean configurable, boolean valueRequired) {		

		Data domainObject = new Data();
		// A null pointer is stored as 0 rather than left unset.
		domainObject.setUnsignedByte(data!=null ? data : new IntegerPointer(0));

		// A range facet is added only when at least one limit is given. The limits are stored as
		// strings, so the MAC cell gets "4" and "127".
		if (low != null || high != null) {
			UniqueProp uniqueProp = new  UniqueProp();
			NumericProp numericProp = new NumericProp();
			Range range = new Range();
			if(low!=null){
				range.setLowLimit(low.toString());
			}
			if(high!=null){
				range.setHiLimit(high.toString());
			}

			numericProp.setRange(range);
			uniqueProp.setNumericProp(numericProp);
			domainObject.setUniqueProp(uniqueProp);		
		}

		// Create the DataType.			
		DataType dataType = DataTypeFactory.getDataType(domainObject);
		dataType.setValueRequired(valueRequired);
		dataType.setPropertyId(propertyId);
		dataType.setConfigurable(configurable);

		return dataType;
	}	

	private DataType getUnsignedLongDataType(LongPointer data,
			int propertyId, boolean configurable, boolean valueRequired) {		

		Data domainObject = new Data();
		// A null pointer is stored as 0L. getNewFieldControllers treats 0L for property 32589 as
		// unset and leaves it out.
		domainObject.setUnsignedLong(data!=null ? data : new LongPointer(0L));

		// Create the DataType.			
		DataType dataType = DataTypeFactory.getDataType(domainObject);
		dataType.setValueRequired(valueRequired);
		dataType.setPropertyId(propertyId);
		dataType.setConfigurable(configurable);

		return dataType;
	}	


	/**
	 * Gets the enum data type.
	 * 
	 * @param relationship the relationship
	 * @param propertyId the property identifier
	 * @param setId the set identifier
	 * @param value the value
	 * @param category the category
	 * @param configurable the configurable
	 * 
	 * @return the enum data type
	 */
	private DataType getEnumDataType(
			ObjRef relationship, int propertyId, int setId, Integer value, 
			int category, boolean configurable) {

		// Create the property definition.
		EnumProp enumProp = new EnumProp();
		// The set id is held as text on the property definition and as an int on the enum value,
		// and both must name the same set.
		enumProp.setSet(Integer.toString(setId));

		UniqueProp uniqueProp = new UniqueProp();
		uniqueProp.setCategory(category);
		uniqueProp.setEnumProp(enumProp);

		// Create the enum.
		com.rennovio.domain.core.Enum enumeration = new com.rennovio.domain.core.Enum();
		enumeration.setSet(setId);
		// A null value becomes a nil enum with null content. The configurable flag below then
		// locks the cell, and other methods map a nil class id back to 1023.
		if (value != null) {
			enumeration.setContent(String.valueOf(value));			
		} else {
			enumeration.setNil(true);
			enumeration.setContent(null);
		}

		// Create the domain object.
		Data domainObject = new Data();
		domainObject.setUniqueProp(uniqueProp);
		domainObject.setEnum(enumeration);

		// Create the Data Type.
		DataType dataType = DataTypeFactory.getDataType(domainObject);
		dataType.setConfigurable(configurable && !enumeration.isNil());
		// The parent reference is the related object's reference, or "" when that reference is
		// null. The relationship itself must be non-null.
		dataType.setParentReference(relationship.getObjRef() != null ? relationship.getObjRef() : ""); 
		dataType.setPropertyId(propertyId);

		return dataType;
	}

	private Object getIPAddressDataType(String value,
			int propertyId, boolean configurable) {
		ArrayProp arrayProp = new ArrayProp();
		arrayProp.setSize(4);	
		arrayProp.setType("unsignedByte");
		UniqueProp uniqueProp = new UniqueProp();
		uniqueProp.setCategory(12);
		uniqueProp.setArrayProp(arrayProp);

		String []ipAddress = value!=null? value.split("\\.") : null;
		IntegerPointer[] address = new IntegerPointer[] {new IntegerPointer(0),new IntegerPointer(0),new IntegerPointer(0),new IntegerPointer(0)};
		if(ipAddress!=null && ipAddress.length>=4){

			for(int octet = 0; octet< 4; octet++){
				try{
					address[octet] = new IntegerPointer(Integer.parseInt(ipAddress[octet]));
				} catch (NumberFormatException nfe){
					logger.error("Failed to parse IP Address: " + value, nfe);
				}
			}						
		}

		ValueList valueList = new ValueList();
		valueList.setUnsignedByte(address);			

		Data domainObject = new Data();
		domainObject.setUniqueProp(uniqueProp);
		domainObject.setArray(valueList);

		DataType dataType = DataTypeFactory.getDataType(domainObject);
		dataType.setConfigurable(configurable);
		dataType.setPropertyId(propertyId);
		return dataType;
	}


	private Object getBooleanDataType(Boolean configured, int propertyId, boolean configurable) {
		Data domainObject = new Data();
		// A null flag becomes true, so an unknown DHCP setting counts as enabled in
		// validateIpAddress.
		domainObject.setBooleanVal(new BooleanPointer(configured!=null?configured:true));

		DataType dataType = DataTypeFactory.getDataType(domainObject);
		dataType.setConfigurable(configurable);
		dataType.setPropertyId(propertyId);
		return dataType;
	}

	private Object getShortDataType(Integer configured, short low, short high, int propertyId, boolean configurable) {

		Data domainObject = new Data();
		// A null value falls back to the low bound. Integer.shortValue keeps only the low 16 bits,
		// so 70000 would be stored as 4464.
		domainObject.setShortVal(configured!=null?configured.shortValue():low);	

		NumericProp numericProp = new NumericProp();
		Range range = new Range();
		range.setLowLimit(""+low);
		range.setHiLimit(""+high);
		numericProp.setRange(range);		

		domainObject.setUniqueProp(new UniqueProp(numericProp));

		DataType dataType = DataTypeFactory.getDataType(domainObject);
		dataType.setConfigurable(configurable);
		dataType.setPropertyId(propertyId);
		return dataType;
	}


	/**
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public Class<?> getColumnClass(int column) {	

		// Renderers and editors are chosen by these classes. Every column not listed, including
		// all parameter columns and the other device columns, reports DataType.
		if (column == REFERENCE_COLUMN) {

			return FullyQualifiedReference.class;
		} else  if(column == INTEGRATION_COLUMN){
			return ObjRefDataType.class;			
		} else  if(column == NAE_COLUMN){
			return ObjRefDataType.class;			
		} else if(column == TEMPLATE_COLUMN){
			return ObjRefDataType.class;	
		} else if(column == EQUIPMENT_COLUMN){
			return ObjRef.class;
		} else if(column == CLASS_VERSION_COLUMN){
			return String.class;
		} else if(column == STATE_COLUMN){
			return State.class;
		}

		return DataType.class;
	}

	/**
	 * @param editMode the editMode to set
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * @return the editMode
	 */
	public boolean isEditMode() {
		return editMode;
	}	

	/* (non-Javadoc)
	 * @see javax.swing.table.DefaultTableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int row, int column) {	

		// Checks run in order: edit mode off locks everything; the three raw trailing columns are
		// always locked; identity columns lock once a row is no longer NEW; the template column
		// follows allowTemplateModification. Only after these does the cell's own configurable
		// flag decide, and non-DataType cells are editable.
		if(!isEditMode()){
			return false;
		} else if (column == EQUIPMENT_COLUMN || column == CLASS_VERSION_COLUMN || column == STATE_COLUMN){
			return false;
		} else if((column == REFERENCE_COLUMN || column == NAE_COLUMN || column == INTEGRATION_COLUMN || column == CLASS_ID_COLUMN) && getValueAt(row, STATE_COLUMN) != State.NEW){
			return false;
		} else if(column == TEMPLATE_COLUMN && !allowTemplateModification){
			return false;
		}
		Object data = this.getValueAt(row, column);


		if(data instanceof DataType){
			return ((DataType)data).isConfigurable();
		}					

		return true;		
	}


	/**
	 * @param rowIndex  the row whose value is to be queried 
	 * @param columnIndex the column whose value is to be queried 
	 * @return the Object at the specified cell 
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Spaces and served-by cells are shown only when the NAE's site supports the facility UI.
		// Otherwise the shared noDataObject is returned, so code that needs the stored cell must
		// call super.getValueAt.
		if(columnIndex == SPACES_TREE_COLUMN || columnIndex == SERVED_BY_COLUMN){
			// Reads the raw NAE cell. The first call for a site may query the server, and later
			// calls use the siteSupportMUI cache.
			if(naeSupportsMUI(((ObjRefDataType)super.getValueAt(rowIndex, NAE_COLUMN)).getDomainData().getObjref().getObjRef())){
				return super.getValueAt(rowIndex, columnIndex);
			} else {
				return noDataObject;
			}			
		} else if(isHardwareAttribute(columnIndex)){
			Object classIdObject = super.getValueAt(rowIndex, CLASS_ID_COLUMN);
			if(classIdObject instanceof EnumDataType){
				EnumDataType enumDataType = (EnumDataType)classIdObject;
				Object dataTypeObject = super.getValueAt(rowIndex, columnIndex);
				if(dataTypeObject instanceof DataType){
					DataType dataType = (DataType)dataTypeObject;
					// The set is keyed by the row's class enum item. For example, a class 508 row
					// returns its controller number cell (32589), but its MAC cell (2858) comes
					// back as noDataObject.
					Set<Integer> attributes = classId_Attribute_Map.get(enumDataType.getEnumItem());
					if(attributes!=null && attributes.contains(dataType.getPropertyId())){
						return dataType;
					}
				}
			}
			return noDataObject;
		} 
		return super.getValueAt(rowIndex, columnIndex);
	}

	/**
	 * Determines whether or not the specified NAE supports MUI for Equipment and Spaces.
	 * Results are cached in order to not query the site repeatedly
	 * @param naeRef - the FQR of the NAE
	 * @return true if the NAE supports MUI, false otherwise
	 */
	private boolean naeSupportsMUI(String naeRef) {
		// A reference that fails to parse gives false and is not cached, so it is parsed again on
		// every call.
		String siteRef;
		try {
			siteRef = FullyQualifiedReference.parse(naeRef).getSiteReference();

			if(siteSupportMUI.containsKey(siteRef)){
				return siteSupportMUI.get(siteRef);
			}

			boolean siteSupportsMUI = NodeUtil.siteSupportsFacilityUI(NodeUtil.getSiteNode(NodeUtil.getSiteNodes(), siteRef));
			siteSupportMUI.put(siteRef, siteSupportsMUI);

			return siteSupportsMUI;
		} catch (FullyQualifiedReferenceFormatException e) {
			logger.error("Unable to parse reference", e);
		}		
		return false;
	}

	/**
	 * Returns true only for columns MAC_ADDRESS_COLUMN (8) through CONTROLLER_TYPE_COLUMN (19).
	 * Columns 0–7 fall below the first test, spaces, served-by and template are excluded, and
	 * columns from DEVICE_COLUMN_COUNT on fail the second test.
	 */
	private boolean isHardwareAttribute(int columnIndex) {
		if(columnIndex < MAC_ADDRESS_COLUMN){
			return false;
		}
		if(columnIndex < DEVICE_COLUMN_COUNT){
			if(columnIndex != EQUIPMENT_COLUMN && columnIndex!=CLASS_VERSION_COLUMN
					&& columnIndex!=STATE_COLUMN && columnIndex!=TEMPLATE_COLUMN && columnIndex != SPACES_TREE_COLUMN && columnIndex != SERVED_BY_COLUMN) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Sets up the Table Model Columns.
	 */
	private void setupTableColumns() {

		// Headers must follow the column constants one for one. Most come from dictionary set 509
		// by the property id that addFieldController gives the column, and the spaces-tree header
		// comes from set 508.
		Vector<String> columns = new Vector<String>();
		columns.add(DictionaryUtil.getEnumItem(509, 32527));
		columns.add(DictionaryUtil.getEnumItem(509, 2390));
		columns.add(LangStringResources.getString("rapidArchive.fieldController.column.nae"));
		columns.add(LangStringResources.getString("rapidArchive.fieldController.column.integration"));
		columns.add(DictionaryUtil.getEnumItem(509, 50012));
		columns.add(DictionaryUtil.getEnumItem(509, 28));
		columns.add(DictionaryUtil.getEnumItem(509, 908));
		columns.add(DictionaryUtil.getEnumItem(509, 75));
		columns.add(DictionaryUtil.getEnumItem(509, 2858));
		columns.add(DictionaryUtil.getEnumItem(509, 32589));
		columns.add(DictionaryUtil.getEnumItem(509, 6056));
		columns.add(DictionaryUtil.getEnumItem(509, 1138));
		columns.add(DictionaryUtil.getEnumItem(509, 1135));
		columns.add(DictionaryUtil.getEnumItem(509, 1136));
		columns.add(DictionaryUtil.getEnumItem(509, 1137));
		columns.add(DictionaryUtil.getEnumItem(509, 32593));
		columns.add(DictionaryUtil.getEnumItem(509, 32618));
		columns.add(DictionaryUtil.getEnumItem(509, 32619));
		columns.add(DictionaryUtil.getEnumItem(509, 806));
		columns.add(DictionaryUtil.getEnumItem(509, 1357));
		columns.add(DictionaryUtil.getEnumItem(508, 806));
		columns.add(DictionaryUtil.getEnumItem(509, 6049));
		columns.add(LangStringResources.getString("rapidArchive.fieldController.column.template"));
		columns.add("Equipment_Obj_Ref");
		columns.add("CLASS_VERSION");
		columns.add("STATE");

		// Parameter columns have consecutive indices from STATE_COLUMN + 1, so sorting their keys
		// lines each name up with its column.
		List<Integer> columnIds = new ArrayList<Integer>(parameterColumnName.keySet());
		Collections.sort(columnIds);
		for (Integer columnId : columnIds) {
			columns.add(parameterColumnName.get(columnId));
		}

		// DefaultTableModel.setColumnIdentifiers resizes every row to the new column count,
		// padding with null, and fires a structure change. addParameterColumn fills the padded
		// cells right afterwards.
		setColumnIdentifiers(columns);		
	}


	/**
	 * @return set of FullyQualifiedReference Strings of all field controllers in table
	 */
	public Set<String> getControllerReferences() {
		// Rows whose reference does not parse are skipped, and the set merges duplicate reference
		// strings.
		Set<String> controllerReferences = new HashSet<String>();

		for(int index=0;index<this.getRowCount();index++){				
			FullyQualifiedReference controllerReference = getFQR(index);
			if(controllerReference!=null){
				controllerReferences.add(controllerReference.toString());
			}
		}	

		return controllerReferences;
	}

	/**
	 * Get the controller Fully Qualified Reference at the specified row.
	 * @param row - The Model row
	 * @return FullQualifiedReference.
	 */
	public FullyQualifiedReference getFQR(int row) {
		// Returns null after logging when the reference text does not parse. Callers that call
		// toString() on the result need a parseable reference.
		FullyQualifiedReference fqr = null;
		StringDataType reference = (StringDataType)getValueAt(row, REFERENCE_COLUMN);
		try {
			fqr= FullyQualifiedReference.parse(reference.getData());
		} catch (FullyQualifiedReferenceFormatException fqre) {
			logger.error("Failed to create referece for item: " + reference.getData(), fqre);
		}	
		return fqr;
	}

	public int getClassId(int row) {

		// Returns -1 when the cell is not an EnumDataType or reading it fails, because any
		// exception is caught.
		int classId = -1;

		try {			

			classId = ((EnumDataType)getValueAt(row, CLASS_ID_COLUMN)).getEnumItem();	

		} catch (Exception e) {
			logger.error("Failed to get classId for controller row number : " + row, e);
		} 
		return classId;
	}

	/**
	 * Set the controller Template at the specified row.
	 * @param row - The Model row
	 * @param templateSAO.
	 *         
	 */
	public void setTemplate(int row, ObjRef templateSAO) {
		// Changes the existing cell in place, replacing its reference and display default. It
		// neither marks the cell modified nor fires a table event.
		Object curTemplate = getValueAt(row, TEMPLATE_COLUMN);
		((ObjRefDataType)curTemplate).getDomainData().setObjref(templateSAO);
		((ObjRefDataType)curTemplate).setDefaultData(templateSAO.getItemName());
	}

	/**
	 * Gets the Map of modified Devices and its parameters that need to be updated on the server.
	 *
	 * Keys are NAE references
	 * Values are the modified field controllers under that NAE.
	 *
	 * @return the modified controllers
	 */
	public Map<String, Collection<com.rennovio.domain.getview.Object>> getModifiedFieldControllers() {

		// Groups modified EXISTING controllers by NAE reference. Only device columns 0–22 of rows
		// with a parseable reference are scanned, and only modified cells with domain data count.
		// Reference cells (65532) and spaces/served-by cells (6049) are always skipped. Rows with
		// no qualifying cell add nothing.
		Map<String, Collection<com.rennovio.domain.getview.Object>> devices = new HashMap<String, Collection<com.rennovio.domain.getview.Object>>();
		List<Property> parameters;
		View view; 

		// Loop through each table row.
		for(int row=0;row<this.getRowCount();row++){	

			State state = (State) getValueAt(row, STATE_COLUMN);

			if(state == State.EXISTING){

				// Get the reference for the row.
				FullyQualifiedReference deviceRef = this.getFQR(row);	

				if(deviceRef!=null){

					parameters = new ArrayList<Property>();

					// Loop through each column in the row.
					for(int parameter = REFERENCE_COLUMN; parameter < DEVICE_COLUMN_COUNT; parameter++){

						Object cell = getValueAt(row, parameter);

						// If the cell is an instance of DataType and the DataType has been modified, add the parameter. 
						if(cell instanceof AbstractDataType && ((AbstractDataType)cell).isModified() 
								&& ((AbstractDataType)cell).getDomainData() != null && ((AbstractDataType)cell).getPropertyId() !=65532
								&& ((AbstractDataType)cell).getPropertyId() !=6049){	

							// Get the domain data.
							Data data = new Data();

							Property parameterProperty = new Property();
							parameterProperty.setId((((AbstractDataType)cell).getPropertyId()));

							// The IP router address array is sent wrapped in a list.
							if(((AbstractDataType)cell).getPropertyId() == 1137){
								Data listData = ((AbstractDataType)cell).getDomainData();
								ValueList list = new ValueList();
								ValueList[] queryProps = {listData.getArray()};																												
								list.setArray(Arrays.asList(queryProps).toArray(new ValueList[]{}));
								data.setListof(list);
							} else {
								data = ((AbstractDataType)cell).getDomainData();
							}

							parameterProperty.setData(data);
							parameters.add(parameterProperty);
						}
					}

					if(!parameters.isEmpty()){
						// Create the new view with the parameters.									
						view = DomainObjectUtilities.createView(parameters);										


						// Create the new device.
						com.rennovio.domain.getview.Object newDevice = new com.rennovio.domain.getview.Object();
						// The class id is parsed from the enum content, and a nil class maps
						// back to 1023.
						EnumDataType classIdDataType = (EnumDataType)getValueAt(row, CLASS_ID_COLUMN);
						// A nil class enum gives 1023, matching how addFieldController stores
						// class 1023 as nil. Otherwise the enum content is parsed as the class id.
						newDevice.setClassId(classIdDataType.getDomainData().getEnum().isNil() ? Integer.valueOf(1023) : Integer.valueOf(classIdDataType.getDomainData().getEnum().getContent()));
						newDevice.setRef(deviceRef.toString());
						List<View> allViews = new ArrayList<View>();
						allViews.add(view);
						newDevice.setView(allViews);	    	

						// Add the new device to the devices under the same NAE.
						String naeReference = ((ObjRefDataType)getValueAt(row, NAE_COLUMN)).getDomainData().getObjref().getObjRef(); 
						// Rows under the same NAE reference share one list, so one request per NAE
						// can carry several controllers.
						if(devices.containsKey(naeReference)){
							Collection<com.rennovio.domain.getview.Object> newDevices = devices.get(naeReference);
							newDevices.add(newDevice);
						} else{
							List<com.rennovio.domain.getview.Object> newDevices = new ArrayList<com.rennovio.domain.getview.Object>();
							newDevices.add(newDevice);
							devices.put(naeReference, newDevices);
						}
					}
				}
			}	
		}

		return devices;
	}

	/**
	 * Gets the Map of controller templates to be updated on the server.
	 *
	 * Keys are row numbers
	 * Values are ObjRefs of controller templates that have changed
	 *
	 * @return the controllers with a changed template
	 */
	public Map<Integer, ObjRef> getControllersWithChangedTemplate(Map<String, ObjRef> serverTemplateInfo) {

		// Returns row index to selected template for three cases: no server template but a
		// non-empty selection; a server template whose reference differs from the selection; or a
		// selection without the "* " marker. For example, server T with selection "* T" and the
		// same reference is skipped, while a plain "T" is included.
		Map<Integer, ObjRef> controllersToUpdate = new HashMap<Integer, ObjRef>();

		// Loop through each table row.
		for(int row=0;row<this.getRowCount();row++)
		{
			String controllerRef = this.getFQR(row).toString();
			ObjRef newTemplateSAO = getSelectedTemplate(row);

			if(!serverTemplateInfo.containsKey(controllerRef))
			{
				if(newTemplateSAO.getObjRef() != null && !newTemplateSAO.getObjRef().isEmpty())
				{
					controllersToUpdate.put(row, newTemplateSAO);
				}
			}
			else if (!serverTemplateInfo.get(controllerRef).getObjRef().equals(newTemplateSAO.getObjRef()) ||
					!newTemplateSAO.getItemName().contains(sameTemplateMarker))
			{
				controllersToUpdate.put(row, newTemplateSAO);
			}
		}
		return controllersToUpdate;
	}

	/**
	 * Gets the Map of new Controller parameters to be created on the server.
	 *
	 * Keys are NAE references
	 * Values are lists of new field controllers.
	 *
	 * @return the new controllers
	 */
	public Map<String, Collection<com.rennovio.domain.getview.Object>> getNewFieldControllers() {

		// Groups NEW controllers by NAE reference, sending every device cell that has domain data
		// except reference, spaces/served-by and the defaults skipped below. A row whose
		// integration reference does not parse is logged and skipped.
		Map<String, Collection<com.rennovio.domain.getview.Object>> devices = new HashMap<String, Collection<com.rennovio.domain.getview.Object>>();
		List<Property> parameters;
		View view; 

		// Loop through each table row.
		for(int row=0;row<this.getRowCount();row++){	

			State state = (State) getValueAt(row, STATE_COLUMN);

			if(state == State.NEW){

				ObjRefDataType integrationModelDataType = ((ObjRefDataType) getValueAt(row, INTEGRATION_COLUMN));
				FullyQualifiedReference integrationRef = null;	
				try {
					integrationRef= FullyQualifiedReference.parse(((Data) integrationModelDataType.getDomainObject()).getObjref().getObjRef());
				} catch (FullyQualifiedReferenceFormatException fqre) {
					logger.error("Failed to create referece for item: " + integrationModelDataType.getObjRef().getReference(), fqre);					
					continue;
				}	
				StringDataType referenceModelDataType = ((StringDataType) this.getValueAt(row, REFERENCE_COLUMN));
				String[] referenceParts = referenceModelDataType.getData().split(FQR_DELIMITERS);
				FullyQualifiedReference deviceRef = integrationRef.createChild(referenceParts[referenceParts.length-1]);
				referenceModelDataType.setData(deviceRef.toString());
				parameters = new ArrayList<Property>();

				// Loop through each column in the row.
				for(int parameter = REFERENCE_COLUMN; parameter < DEVICE_COLUMN_COUNT; parameter++){

					Object cell = getValueAt(row, parameter);

					// If the cell is an instance of DataType with domain data, add the parameter. 
					if(cell instanceof AbstractDataType &&  ((AbstractDataType)cell).getDomainData() != null &&
							((AbstractDataType)cell).getPropertyId() !=65532
							&& ((AbstractDataType)cell).getPropertyId() !=6049){	

						// Get the domain data.
						Data data = new Data();
						int propertyId = ((AbstractDataType)cell).getPropertyId();

						Property parameterProperty = new Property();						
						parameterProperty.setId((((AbstractDataType)cell).getPropertyId()));

						// The IP router address array is sent wrapped in a list.
						if(propertyId == 1137){							
							Data listData = ((AbstractDataType)cell).getDomainData();
							ValueList list = new ValueList();
							ValueList[] queryProps = {listData.getArray()};																												
							list.setArray(Arrays.asList(queryProps).toArray(new ValueList[]{}));
							data.setListof(list);
						} else{
							data = ((AbstractDataType)cell).getDomainData();
							// Skip the Controller Number if it has its default value ( 0 ), the class id, and an unset object identifier.
							if((propertyId == 32589 && data.getCurrentValue().equals(new LongPointer(0L)))||(propertyId ==50012) || propertyId == 75 && data.getCurrentValue() instanceof BACoid && (((BACoid)data.getCurrentValue()).getContent().equals("0")||((BACoid)data.getCurrentValue()).isNil())){
								continue;
							}
						}

						parameterProperty.setData(data);
						parameters.add(parameterProperty);
					}
				}											

				if(!parameters.isEmpty()){
					// Create the new view with the parameters.									
					view = DomainObjectUtilities.createView(parameters);										

					// Create the new device.
					com.rennovio.domain.getview.Object newDevice = new com.rennovio.domain.getview.Object();
					EnumDataType classIdDataType = (EnumDataType)getValueAt(row, CLASS_ID_COLUMN);
					newDevice.setClassId(classIdDataType.getDomainData().getEnum().isNil() ? Integer.valueOf(1023) : Integer.valueOf(classIdDataType.getDomainData().getEnum().getContent()));
					newDevice.setRef(deviceRef.toString());
					List<View> allViews = new ArrayList<View>();
					allViews.add(view);
					newDevice.setView(allViews);	    	

					// Add the new device to the devices under the same NAE.
					String naeReference = ((ObjRefDataType)getValueAt(row, NAE_COLUMN)).getDomainData().getObjref().getObjRef(); 
					if(devices.containsKey(naeReference)){
						Collection<com.rennovio.domain.getview.Object> newDevices = devices.get(naeReference);
						newDevices.add(newDevice);
					} else{
						List<com.rennovio.domain.getview.Object> newDevices = new ArrayList<com.rennovio.domain.getview.Object>();
						newDevices.add(newDevice);
						devices.put(naeReference, newDevices);
					}
				}
			}	

		}
		return devices;
	}

	/**
	 * Gets the controllers whose newly selected template requires points to be created.
	 *
	 * @return map of template reference to a map of NAE reference to controller references
	 */
	public Map<String, Map<String, List<String>>> getPointsToCreate() {

		// Maps template reference to NAE reference to the controller references that need points.
		// Only rows with a non-empty selected template whose name lacks the "* " marker, meaning
		// newly picked, are included.
		Map<String, Map<String, List<String>>> templateMetasysPoints = new HashMap<String, Map<String, List<String>>>();
		List<String> allPoints;
		// Loop through each table row.
		for(int row=0;row<this.getRowCount();row++){	

			String template = getSelectedTemplate(row).getObjRef();
			String templateUsername = getSelectedTemplate(row).getItemName(); 

			if(template != null && !template.isEmpty() && !templateUsername.contains(sameTemplateMarker)){

				String fqr = getFQR(row).toString();
				String naeFqr = ((ObjRefDataType)getValueAt(row, NAE_COLUMN)).getDomainData().getObjref().getObjRef();
				if(templateMetasysPoints.containsKey(template)){
					Map<String, List<String>> naePoints = templateMetasysPoints.get(template);
					if(naePoints.containsKey(naeFqr)){
						naePoints.get(naeFqr).add(fqr);
					} else {
						allPoints = new ArrayList<String>();
						allPoints.add(fqr);
						naePoints.put(naeFqr, allPoints);
					}
				} else{
					Map<String, List<String>> naePoints = new HashMap<String, List<String>>();
					allPoints = new ArrayList<String>();
					allPoints.add(fqr);
					naePoints.put(naeFqr, allPoints);
					templateMetasysPoints.put(template, naePoints);
				}
			}	
		}		
		return templateMetasysPoints;
	}


	/**
	 * Returns the unique set of spaces needed to build represented by the fully qualified space references
	 * @return
	 */
	public Set<String> getSpacesRequired() {
		// Walks each tree from the NAE's site/device reference and adds every level in turn. The
		// LinkedHashSet therefore keeps parents before their children and drops spaces shared by
		// several rows: "Bldg/Floor1" adds root.Bldg and then root.Bldg.Floor1.
		Set<String> spacesRequired = new LinkedHashSet<String>();
		for (int row=0;row<this.getRowCount();row++) {
			Object spaceColumn = getValueAt(row, SPACES_TREE_COLUMN);
			if (spaceColumn instanceof StringDataType){
				try {
					String[] spacesTree = ((StringDataType)spaceColumn).getData().split(SPACE_DELIMITERS);
					// The NAE reference is parsed twice: first to get its site/device reference,
					// then to make that the root of the space path.
					FullyQualifiedReference rootRef = FullyQualifiedReference.parse(FullyQualifiedReference.parse(((ObjRefDataType)super.getValueAt(row, NAE_COLUMN)).getDomainData().getObjref().getObjRef()).getSiteDeviceReference());
					FullyQualifiedReference currentRef = rootRef;
					for(String space:spacesTree){
						currentRef = currentRef.createChild(space.trim());
						if(!currentRef.equals(rootRef)){
							spacesRequired.add(currentRef.toString());
						}
					}
				} catch (FullyQualifiedReferenceFormatException e) {
					logger.error("error parsing space reference", e);
				}
			}
		}
		return spacesRequired;
	}

	/**
	 * Returns the parent/child relationships for the spaces in a controller
	 * will return a mapping from the parent space to all the controller references that belong to it
	 * @return Map<String, Set<String>> - Parent Space:All controller references that belong to that space
	 */
	public Map<String, Set<String>> getSpaceRelationships() {
		// Maps the deepest space of each row's tree to the reference texts of the controllers
		// placed in it. Empty trees and trees that fail to parse are skipped.
		Map<String, Set<String>> spaceChildren = new HashMap<String, Set<String>>();

		for (int row=0;row<this.getRowCount();row++) {
			Object spaceColumn = getValueAt(row, SPACES_TREE_COLUMN);
			if (spaceColumn instanceof StringDataType){
				try {
					String spaceString = ((StringDataType)spaceColumn).getData();
					if(!spaceString.isEmpty()){
						String[] spacesTree = spaceString.split(SPACE_DELIMITERS);

						FullyQualifiedReference rootRef = FullyQualifiedReference.parse(FullyQualifiedReference.parse(((ObjRefDataType)super.getValueAt(row, NAE_COLUMN)).getDomainData().getObjref().getObjRef()).getSiteDeviceReference());
						FullyQualifiedReference currentRef = rootRef;
						for(String space:spacesTree){
							currentRef = currentRef.createChild(space.trim());
						}

						String controllerReference = ((StringDataType)getValueAt(row, REFERENCE_COLUMN)).getData();

						if(spaceChildren.containsKey(currentRef.toString())){
							spaceChildren.get(currentRef.toString()).add(controllerReference);
						} else{
							Set<String> controllers = new LinkedHashSet<String>();
							controllers.add(controllerReference);
							spaceChildren.put(currentRef.toString(), controllers);
						}
					} 
				} catch (FullyQualifiedReferenceFormatException e) {
					logger.error("error parsing space reference", e);
				}
			}
		}

		return spaceChildren;
	}


	/**
	 * Returns the served by relationships of the controllers
	 * will return a mapping from each controller reference to the references of the equipment serving it
	 * @return Map<String, Set<String>> - Controller reference:All references in its served by list
	 */
	public Map<String, Set<String>> getEquipmentRelationships() {
		// Maps each controller reference text to the references in its served-by list. Rows whose
		// list is missing or empty are skipped, and repeated controller references merge their
		// sets.
		Map<String, Set<String>> equipmentChildren = new HashMap<String, Set<String>>();

		for (int row=0;row<this.getRowCount();row++) {
			Object servedByColumn = getValueAt(row, SERVED_BY_COLUMN);
			if (servedByColumn instanceof ListOfDataType){
				if( (((ListOfDataType)servedByColumn).getDomainData() != null) && (((ListOfDataType)servedByColumn).getDomainData().getListof() != null ) && (((ListOfDataType)servedByColumn).getDomainData().getListof().getObjref() != null)&&
						((((ListOfDataType)servedByColumn).getDomainData().getListof().getObjref().length  >= 1))) {
					ObjRef[] servedByDevices = ((ListOfDataType)servedByColumn).getDomainData().getListof().getObjref();
					String controllerReference = ((StringDataType)getValueAt(row, REFERENCE_COLUMN)).getData();
					Set<String> controllers = new HashSet<>();
					for(ObjRef equipment: servedByDevices){
						controllers.add(equipment.getObjRef());
					}
					if(equipmentChildren.containsKey(controllerReference)){
						equipmentChildren.get(controllerReference).addAll(controllers);
					} else{
						Set<String> controllerReferences = new LinkedHashSet<String>();
						controllerReferences.addAll(controllers);
						equipmentChildren.put(controllerReference, controllerReferences);
					}
				}
			}
		}

		return equipmentChildren;
	}

	/**
	 * Get a list of equipment objects to create in the archive
	 * @return Map<String, List<NavNode>> - Template reference:List of equipment objects to create for controllers using that template
	 */
	public Map<String, List<NavNode>> getEquipmentObjectsToCreate() {
		// Groups new equipment nodes by template. A row qualifies when its site supports the
		// facility UI, its template is newly picked (no "* " marker), and it has no equipment
		// reference yet. Each node carries the controller reference, its name as both name and
		// label, and the class id.
		Map<String, List<NavNode>> equipmentToCreate = new HashMap<String, List<NavNode>>();

		for (int row=0;row<this.getRowCount();row++) {			
			if(naeSupportsMUI(((ObjRefDataType)getValueAt(row, NAE_COLUMN)).getObjRef().getReference())){
				String selectedTemplateUsername = ((ObjRefDataType)getValueAt(row, TEMPLATE_COLUMN)).getDefaultData();
				String template = ((ObjRefDataType)getValueAt(row, TEMPLATE_COLUMN)).getDomainData().getObjref().getObjRef();
				if(template != null && !template.isEmpty() && !selectedTemplateUsername.contains(sameTemplateMarker)){
					ObjRef equipmentRef = (ObjRef) getValueAt(row, EQUIPMENT_COLUMN);
					if(equipmentRef == null || equipmentRef.getObjRef() == null || equipmentRef.getObjRef().isEmpty()){
						StringDataType referenceModelDataType = ((StringDataType) this.getValueAt(row, REFERENCE_COLUMN));
						FullyQualifiedReference deviceRef;
						try {
							deviceRef = FullyQualifiedReference.parse(referenceModelDataType.getData());
						} catch (FullyQualifiedReferenceFormatException fqre) {
							logger.error("Failed to create referece for item: " + referenceModelDataType.getData(), fqre);
							continue;
						}

						String name = ((StringDataType)getValueAt(row, USERNAME_COLUMN)).getData();
						DefaultNavNodeModel equipmentObject = new DefaultNavNodeModel(deviceRef.toString(), name);
						equipmentObject.setLabel(name);
						equipmentObject.setClassId(((EnumDataType)getValueAt(row, CLASS_ID_COLUMN)).getEnumItem());

						if(equipmentToCreate.containsKey(template)){
							equipmentToCreate.get(template).add(equipmentObject);
						} else {
							List<NavNode> templateEquipmentObjects = new ArrayList<NavNode>();
							templateEquipmentObjects.add(equipmentObject);
							equipmentToCreate.put(template, templateEquipmentObjects);
						}
					}
				}
			}
		}
		return equipmentToCreate;
	}


	/**
	 * Creates a Map of values for each template whose controller reference is not set
	 * @return a List of Map of <Template Reference, Category, NAE Site/Device Reference> for templates that need equipment definitions/assignments for the controllers
	 */
	public List<Map<Integer, String>> getControllerTemplatesThatNeedEquipmentDefinitions(){
		// Collects distinct templates in use under supporting sites, keeping the first row's
		// category content and NAE site/device reference for each. It then reads property 6050 of
		// all templates in one request and returns a 0/1/2 map for each template where that value
		// is nil or empty.
		List<Map<Integer, String>> templatesToUpdate = new ArrayList<Map<Integer, String>>();
		Set<String> allTemplates = new HashSet<String>();
		Map<String, String> controllerUserNames = new HashMap<>();
		Map<String, String> controllerSiteDevice = new HashMap<>();
		String validTemplate = null;
		for (int row=0;row<this.getRowCount();row++) {
			String controllerReference = ((ObjRefDataType)getValueAt(row, NAE_COLUMN)).getObjRef().getReference();
			if(naeSupportsMUI(controllerReference)){
				String template = ((ObjRefDataType)getValueAt(row, TEMPLATE_COLUMN)).getDomainData().getObjref().getObjRef();
				String masterPoint = ((EnumDataType)getValueAt(row, CATEGORY_COLUMN)).getDomainData().getEnum().getContent();
				if(template != null && !template.isEmpty() && masterPoint != null && !masterPoint.isEmpty()){
					if(!allTemplates.contains(template)){
						controllerUserNames.put(template, masterPoint);
						FullyQualifiedReference sdRef = null;
						try {
							sdRef = FullyQualifiedReference.parse(controllerReference);
							controllerSiteDevice.put(template, sdRef.getSiteDeviceReference());
						} catch (FullyQualifiedReferenceFormatException e) {
							logger.error("Could not parse NAE Reference",e);
							controllerSiteDevice.put(template, "");
						}
						allTemplates.add(template);
						if(validTemplate == null){
							validTemplate = template;
						}
					}
				}
			}
		}
		// When no row supplies both a template and a category, the method returns an empty list
		// without any server request.
		if (validTemplate == null){
			return templatesToUpdate;
		} 
		List<Integer> attributesToCheck = new ArrayList<>();
		attributesToCheck.add(6050);


		if(allTemplates.size() > 0 ){
			List<Item> items = ReadPropertyUtil.createWithIdenticalAttributeLists(validTemplate, allTemplates, attributesToCheck, new ItemMonitoringAndCommandingWSImpl()).execute().getItems();
			for(Item i : items){
				com.rennovio.domain.getview.Object equipment = i.getObject();
				for(Property iii  : equipment.getProperty()){
					if(iii.getId() == 6050){
						if(iii.getData().getObjref().isNil() || iii.getData().getObjref().getObjRef().isEmpty()){
							Map<Integer, String> equipmentPackages = new HashMap<Integer, String>();
							equipmentPackages.put(0, equipment.getRef());
							// The lookups use the reference the server returns, so these entries
							// are filled only when it matches the template string stored above;
							// otherwise get returns null.
							equipmentPackages.put(1, controllerUserNames.get(equipment.getRef()));
							equipmentPackages.put(2, controllerSiteDevice.get(equipment.getRef()));
							templatesToUpdate.add(equipmentPackages);
						}
					}
				}
			}
		}
		return templatesToUpdate;
	}

	/**
	 * Builds one change set per row that has a parameter view reference. It holds hardware points
	 * and changed parameter cells, plus device address and instance read from the server. Rows
	 * with no reference or no changes add nothing, and the method returns null when no row
	 * contributes.
	 */
	public CafModel getModifiedCafModel(boolean exportOnlyFQR, boolean currentCafExpected) {
		List<CafObjectsModel> cafChangeSet = new ArrayList<>();		

		for(int row = 0; row < getRowCount(); row++){
			List<CafObject> modifiedParameters = new ArrayList<>();
			String cafModelReference = getCafForModelRow(row, exportOnlyFQR, currentCafExpected);

			StringDataType referenceModelDataType = ((StringDataType) this.getValueAt(row, REFERENCE_COLUMN));

			String referenceString = referenceModelDataType.getData();
			if(cafModelReference != null){
				// Every hardware point is sent for a NEW row, or when the view reference does not
				// start with the row reference, as when it comes from a template. Otherwise only
				// modified hardware cells are sent.
				boolean saveHardwarePoints = getValueAt(row, STATE_COLUMN) == State.NEW || !cafModelReference.startsWith(referenceString);
				boolean saveAllIP = shouldSaveAllIP(row);
				modifiedParameters.addAll(getModifiedHardwarePoints(row, saveHardwarePoints));

				for(int parameter = STATE_COLUMN + 1; parameter < getColumnCount(); parameter++){
					Object cell = getValueAt(row, parameter);
					// A parameter cell is sent when it is modified, or when it belongs to the IP
					// group and any IP-group cell in the row is modified. The right side of the
					// column's pair is its property id.
					if(cell instanceof DataType && ( ((DataType) cell).isModified() || (saveAllIP && IP_PROPERTIES.contains(getParameter(parameter).getRight()))) ){
						Pair<BACoid, Integer> parameterPair = getParameter(parameter);

						List<CafProperty> properties = new ArrayList<>();
						CafProperty cafProperty = new CafProperty();
						cafProperty.setPropertyId(parameterPair.getRight());
						if (cell instanceof EnumDataType) {
							EnumDataType dataType = (EnumDataType) cell;
							// Enum cells are sent as their item number, and every other cell as
							// its data text.
							cafProperty.setValue(dataType.getEnumItem() + "");							
						} else {
							cafProperty.setValue(((DataType) cell).getData());
						}
						properties.add(cafProperty);
						CafObject cafObject = new CafObject("", parameterPair.getLeft(), properties, "");
						modifiedParameters.add(cafObject);						
					}
				}

				if(!modifiedParameters.isEmpty()){
					// For a NEW row the reference is rebuilt under the integration the same way
					// getNewFieldControllers does it, but here it is not written back into the
					// cell.
					if(getValueAt(row, STATE_COLUMN) == State.NEW) {
						ObjRefDataType integrationModelDataType = ((ObjRefDataType) getValueAt(row, INTEGRATION_COLUMN));
						FullyQualifiedReference integrationRef = null;	
						try {
							integrationRef= FullyQualifiedReference.parse(((Data) integrationModelDataType.getDomainObject()).getObjref().getObjRef());
						} catch (FullyQualifiedReferenceFormatException fqre) {
							logger.error("Failed to create referece for item: " + referenceModelDataType.getData(), fqre);					
							continue;
						}	
						String[] referenceParts = referenceModelDataType.getData().split(FQR_DELIMITERS);
						FullyQualifiedReference deviceRef = integrationRef.createChild(referenceParts[referenceParts.length-1]);
						referenceString = deviceRef.toString();
					}

					// Makes three server reads per changed row. Class 197 takes the address from
					// 32589 and the instance from 2858, class 863 takes the instance from 32589,
					// and any other class, or a value of the wrong type, leaves 0.
					Object controllerNumberObj = ReadPropertyUtil.readAttributeValue(referenceString, 32589);
					Object instanceNumberObj = ReadPropertyUtil.readAttributeValue(referenceString, 2858);
					Object controllerClassObj = ReadPropertyUtil.readAttributeValue(referenceString, 75);
					int deviceAddress = 0;
					int deviceInstance = 0;

					if (controllerClassObj instanceof BACoid && ((BACoid) controllerClassObj).getId() == 197) {
						LongPointer deviceAddressPointer = controllerNumberObj instanceof LongPointer ? 
								(LongPointer) controllerNumberObj : null; 
								deviceAddress = deviceAddressPointer != null ? deviceAddressPointer.getValue().intValue() : 0;
								IntegerPointer instanceNumberPointer = instanceNumberObj instanceof IntegerPointer ? 
										(IntegerPointer) instanceNumberObj : null; 
										deviceInstance = instanceNumberPointer != null ? instanceNumberPointer.getValue() : 0;
					} else if (controllerClassObj instanceof BACoid && ((BACoid) controllerClassObj).getId() == 863) {
						LongPointer deviceAddressPointer = controllerNumberObj instanceof LongPointer ? 
								(LongPointer) controllerNumberObj : null;
								deviceInstance = deviceAddressPointer != null ? deviceAddressPointer.getValue().intValue() : 0; 
					}					
					CafObjectsModel modifiedController = new CafObjectsModel(cafModelReference, referenceString, 
							deviceInstance, deviceAddress, modifiedParameters);				
					cafChangeSet.add(modifiedController);
				}
			}
		}

		if(!cafChangeSet.isEmpty()){
			// All rows' changes go into one model named with the configured archive name.
			return new CafModel(MetasysProperties.getArchiveName(), cafChangeSet);
		}       	

		return null;
	}

	/**
	 * Turns hardware cells into parameter objects, one property each. A cell is included when save
	 * is true or it is modified, provided it is a DataType other than noDataObject, so cells
	 * hidden for the row's class are left out. The MAC address uses object (307,"1"), and every
	 * other point uses (8,"1").
	 */
	private List<CafObject> getModifiedHardwarePoints(int row, boolean save) {
		List<CafObject> modifiedHardwareParameters = new ArrayList<>();
		//macAddress
		Object hardwareObject = getValueAt(row,MAC_ADDRESS_COLUMN);
		if((save||(hardwareObject instanceof  DataType 
				&& ((DataType) hardwareObject).isModified())) && hardwareObject instanceof DataType && !noDataObject.equals(hardwareObject)){
			List<CafProperty> hardwareParameterProperties = new ArrayList<>();
			CafProperty hardwareParameterProperty = new CafProperty();
			hardwareParameterProperty.setPropertyId(2858);
			hardwareParameterProperty.setValue(((DataType) hardwareObject).getData());
			hardwareParameterProperties.add(hardwareParameterProperty);
			Pair<Integer, String> parameterObject = new Pair<>(307, "1");
			CafObject hardwareParameter = new CafObject("", new BACoid(parameterObject.getLeft(), parameterObject.getRight(), ""), hardwareParameterProperties , "");
			modifiedHardwareParameters.add(hardwareParameter);
		}

		//instanceNumber
		hardwareObject = getValueAt(row,INSTANCE_NUMBER_COLUMN);
		if((save||(hardwareObject instanceof  DataType 
				&& ((DataType) hardwareObject).isModified())) && hardwareObject instanceof DataType && !noDataObject.equals(hardwareObject)){
			List<CafProperty> hardwareParameterProperties = new ArrayList<>();
			CafProperty hardwareParameterProperty = new CafProperty();
			hardwareParameterProperty.setPropertyId(75);
			// The instance-number value is sent under property 75 with the text "8:" in front, so
			// instance 12 becomes "8:12".
			hardwareParameterProperty.setValue("8:"+((DataType) hardwareObject).getData());
			hardwareParameterProperties.add(hardwareParameterProperty);
			Pair<Integer, String> parameterObject = new Pair<>(8, "1");
			CafObject hardwareParameter = new CafObject("", new BACoid(parameterObject.getLeft(), parameterObject.getRight(), ""), hardwareParameterProperties , "");
			modifiedHardwareParameters.add(hardwareParameter);
		}

		//name
		hardwareObject = getValueAt(row,USERNAME_COLUMN);
		if((save||(hardwareObject instanceof  DataType 
				&& ((DataType) hardwareObject).isModified())) && hardwareObject instanceof DataType && !noDataObject.equals(hardwareObject)){
			List<CafProperty> hardwareParameterProperties = new ArrayList<>();
			CafProperty hardwareParameterProperty = new CafProperty();
			hardwareParameterProperty.setPropertyId(2390);
			hardwareParameterProperty.setValue(((DataType) hardwareObject).getData());
			hardwareParameterProperties.add(hardwareParameterProperty);
			Pair<Integer, String> parameterObject = new Pair<>(8, "1");
			CafObject hardwareParameter = new CafObject("", new BACoid(parameterObject.getLeft(), parameterObject.getRight(), ""), hardwareParameterProperties , "");
			modifiedHardwareParameters.add(hardwareParameter);
		}

		//controllerNumber
		hardwareObject = getValueAt(row,CONTROLLER_NUMBER_COLUMN);
		if((save||(hardwareObject instanceof  DataType 
				&& ((DataType) hardwareObject).isModified())) && hardwareObject instanceof DataType && !noDataObject.equals(hardwareObject)){
			List<CafProperty> hardwareParameterProperties = new ArrayList<>();
			CafProperty hardwareParameterProperty = new CafProperty();
			hardwareParameterProperty.setPropertyId(6056);
			hardwareParameterProperty.setValue(((DataType) hardwareObject).getData());
			hardwareParameterProperties.add(hardwareParameterProperty);
			Pair<Integer, String> parameterObject = new Pair<>(8, "1");
			CafObject hardwareParameter = new CafObject("", new BACoid(parameterObject.getLeft(), parameterObject.getRight(), ""), hardwareParameterProperties , "");
			modifiedHardwareParameters.add(hardwareParameter);
		}

		//DHCP
		hardwareObject = getValueAt(row,DHCP_COLUMN);
		if((save||(hardwareObject instanceof  DataType 
				&& ((DataType) hardwareObject).isModified())) && hardwareObject instanceof DataType && !noDataObject.equals(hardwareObject)){
			List<CafProperty> hardwareParameterProperties = new ArrayList<>();
			CafProperty hardwareParameterProperty = new CafProperty();
			hardwareParameterProperty.setPropertyId(1138);
			hardwareParameterProperty.setValue(((DataType) hardwareObject).getData());
			hardwareParameterProperties.add(hardwareParameterProperty);
			Pair<Integer, String> parameterObject = new Pair<>(8, "1");
			CafObject hardwareParameter = new CafObject("", new BACoid(parameterObject.getLeft(), parameterObject.getRight(), ""), hardwareParameterProperties , "");
			modifiedHardwareParameters.add(hardwareParameter);
		}

		//IP ADDRESS
		hardwareObject = getValueAt(row,IP_ADDRESS_COLUMN);
		if((save||(hardwareObject instanceof  DataType 
				&& ((DataType) hardwareObject).isModified())) && hardwareObject instanceof DataType && !noDataObject.equals(hardwareObject)){
			List<CafProperty> hardwareParameterProperties = new ArrayList<>();
			CafProperty hardwareParameterProperty = new CafProperty();
			hardwareParameterProperty.setPropertyId(1135);
			hardwareParameterProperty.setValue(((DataType) hardwareObject).getData());
			hardwareParameterProperties.add(hardwareParameterProperty);
			Pair<Integer, String> parameterObject = new Pair<>(8, "1");
			CafObject hardwareParameter = new CafObject("", new BACoid(parameterObject.getLeft(), parameterObject.getRight(), ""), hardwareParameterProperties , "");
			modifiedHardwareParameters.add(hardwareParameter);
		}

		//NETMASK
		hardwareObject = getValueAt(row,IP_MASK_COLUMN);
		if((save||(hardwareObject instanceof  DataType 
				&& ((DataType) hardwareObject).isModified())) && hardwareObject instanceof DataType && !noDataObject.equals(hardwareObject)){
			List<CafProperty> hardwareParameterProperties = new ArrayList<>();
			CafProperty hardwareParameterProperty = new CafProperty();
			hardwareParameterProperty.setPropertyId(1136);
			hardwareParameterProperty.setValue(((DataType) hardwareObject).getData());
			hardwareParameterProperties.add(hardwareParameterProperty);
			Pair<Integer, String> parameterObject = new Pair<>(8, "1");
			CafObject hardwareParameter = new CafObject("", new BACoid(parameterObject.getLeft(), parameterObject.getRight(), ""), hardwareParameterProperties , "");
			modifiedHardwareParameters.add(hardwareParameter);
		}
		//IP Router
		hardwareObject = getValueAt(row,IP_ROUTER_COLUMN);
		if((save||(hardwareObject instanceof  DataType 
				&& ((DataType) hardwareObject).isModified())) && hardwareObject instanceof DataType && !noDataObject.equals(hardwareObject)){
			List<CafProperty> hardwareParameterProperties = new ArrayList<>();
			CafProperty hardwareParameterProperty = new CafProperty();
			hardwareParameterProperty.setPropertyId(1137);
			hardwareParameterProperty.setValue(((DataType) hardwareObject).getData());
			hardwareParameterProperties.add(hardwareParameterProperty);
			Pair<Integer, String> parameterObject = new Pair<>(8, "1");
			CafObject hardwareParameter = new CafObject("", new BACoid(parameterObject.getLeft(), parameterObject.getRight(), ""), hardwareParameterProperties , "");
			modifiedHardwareParameters.add(hardwareParameter);
		}
		return modifiedHardwareParameters;
	}

	/**
	 * Returns true as soon as any parameter-column cell with an IP-group property id is modified
	 * in this row. Fixed device columns are not checked here.
	 */
	private boolean shouldSaveAllIP(int row) {
		for(int parameter = STATE_COLUMN + 1; parameter < getColumnCount(); parameter++){
			Object cell = getValueAt(row, parameter);
			if(cell instanceof DataType && ((DataType)cell).isModified() && IP_PROPERTIES.contains(getParameter(parameter).getRight())){
				return true;
			}
		}
		return false;
	}

	/**
	 * get the next incremented unique mac address for the requesting integration reference
	 * @param integrationReference - The integration FQR
	 * @return the next unique mac address
	 */
	public int getNextMacAddress(String integrationReference) {
		// Returns one more than the highest MAC among rows of the same integration, with a floor
		// of 4. MACs 4 and 9 give 10, and no rows give 4. Nil values and cells that are not
		// UByteDataType, such as hidden ones, are ignored.
		int nextMacAddress = 4;

		for (int row=0;row<this.getRowCount();row++) {
			String rowIntegrationReference = ((ObjRefDataType)getValueAt(row, INTEGRATION_COLUMN)).getObjRef().getReference();
			if(rowIntegrationReference != null && rowIntegrationReference.equals(integrationReference)){
				Object macAddress = getValueAt(row, MAC_ADDRESS_COLUMN);
				if(macAddress instanceof UByteDataType){
					IntegerPointer macPointer = ((UByteDataType)macAddress).getDomainData().getUnsignedByte();
					if(!macPointer.isNil() && macPointer.getValue().intValue() >= nextMacAddress){
						nextMacAddress = macPointer.getValue().intValue() + 1;
					}
				}
			}
		}

		return nextMacAddress;
	}

	/**
	 * With exportOnlyFQR the result is the controller reference, or "" if it does not parse. A new
	 * controller or a newly picked template uses the template's view unless currentCafExpected is
	 * set. Otherwise the controller's own view is used, falling back to the template's. Each
	 * lookup is a server call.
	 */
	public String getCafForModelRow(int row, boolean exportOnlyFQR, boolean currentCafExpected) {

		String cafModelReference = null;
		Boolean newController = this.isControllerNew(row);
		ObjRef selectedTemplate = getSelectedTemplate(row);
		if(exportOnlyFQR){
			FullyQualifiedReference controllerReference = getFQR(row);
			cafModelReference = controllerReference != null ? controllerReference.toString() : ""; 
		} else if( (newController || isNewTemplate(row)) && !currentCafExpected){
			cafModelReference = getCafReference(selectedTemplate.getObjRef());
		} else {
			cafModelReference = getCafReference(getFQR(row).toString());
			if((cafModelReference==null || cafModelReference.isEmpty()) && selectedTemplate.getObjRef()!=null && !selectedTemplate.getObjRef().isEmpty()){
				cafModelReference = getCafReference(selectedTemplate.getObjRef());
			}
		}
		return cafModelReference;
	}

	/**
	 * Returns the reference of the first view definition with id 55. The result is null for a null
	 * or empty reference, when no such view exists, or when the command fails.
	 */
	private String getCafReference(String reference) {
		String cafModelReference = null;
		if (reference != null && !reference.isEmpty()){
			try {
				Iterator<?> iterator = ItemMonitoringAndCommandingWS.getViewList(reference, true, false, false).getViewDefns().getViewDefn().iterator();
				while(iterator.hasNext()){
					Object viewDefn = iterator.next();		
					if(viewDefn instanceof ViewDefn && ((ViewDefn) viewDefn).getId()== 55){				
						cafModelReference = ((ViewDefn) viewDefn).getReference();
						break;	
					}
				}
			} catch (CommandExecutionException e) {
				logger.error("Error Loading Parameter Views", e);
			}
		}
		return cafModelReference;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.DefaultTableModel#setValueAt(java.lang.Object, int, int)
	 */
	@Override
	public void setValueAt(Object cellValue, int row, int column) {
		// Fires a full data-changed event on every set, so loops such as resetCafDataRow fire once
		// per cell.
		super.setValueAt(cellValue, row, column);
		fireTableDataChanged();
	}

	/**
	 * Start editing
	 */
	public void startEditing(){
		// Only turns on the flag that isCellEditable checks. No snapshot is taken, because
		// cancelEditing reverts to each cell's stored default.
		editMode=true;
	}

	/**
	 * stop editing
	 */
	public void stopEditing(){
		editMode=false;
	}

	/**
	 * Cancels all editing
	 */
	public void cancelEditing(){
		// Removes NEW rows from the bottom up so that removing one does not shift rows not yet
		// visited. Rows are removed from dataVector directly, with no per-row event, and the final
		// data-changed event refreshes the view.
		editMode=false;

		// Delete any new Controllers
		for(int row=(getRowCount()-1); row>=0; row--)
		{
			if(this.getValueAt(row, STATE_COLUMN)==  State.NEW)
			{
				dataVector.removeElementAt(row);
			}
		}

		// Walks the raw dataVector rather than getValueAt, so cells hidden for a row's class are
		// reverted too. Boolean cells need an Option built from the default text and its parsed
		// Boolean.
		for (Object object : dataVector) {
			if(object instanceof Iterable){
				for (Object cell : (Iterable<?>)object) {
					if(cell instanceof AbstractDataType){
						AbstractDataType dataType = ((AbstractDataType)cell);
						if(dataType.isModified() || !dataType.isValid()){
							if(dataType instanceof BooleanDataType){
								dataType.setData(new Option(dataType.getDefaultData(), Boolean.valueOf(dataType.getDefaultData())));
							} else {
								dataType.setData(dataType.getDefaultData());
							}
							dataType.setModified(false);
							dataType.setDuplicate(false);
						}
					}
				}
			}
		}

		fireTableDataChanged();
	}

	/**
	 * Returns true only if every cell exists and is valid
	 *
	 * @param cafAttributesOnly -- if true only the cafAttributes will be inspected
	 * @return true if no values exist that aren't valid, false otherwise
	 */
	public boolean isValid(boolean cafAttributesOnly) {
		// Reads through getValueAt, so for a hidden cell the shared placeholder is checked instead
		// of the stored cell. With cafAttributesOnly only parameter columns are checked, and the
		// first invalid cell ends the scan.
		int startColumn = 0;
		if(cafAttributesOnly){
			startColumn = STATE_COLUMN + 1;
		}

		// Loop through each table row.
		for (int row=0;row<this.getRowCount();row++) {
			for(int column = startColumn; column < this.getColumnCount(); column++){
				Object cell = getValueAt(row, column);
				if(cell instanceof DataType){
					DataType dataType = (DataType)cell;

					if(!dataType.isValid()){
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Ensures that the Spaces Tree has one root and there is no mismatch between path and short name
	 * Gets the root space and checks the entire spaces tree against it
	 * Fills in the tooltip and marks invalid Spaces tree values red
	 */
	public void validateSpacesTree(Integer row) {
		// Looks up the root space name on the server, then checks one row, or every row when row
		// is null. If the lookup fails or finds nothing, the first part of the first non-empty
		// tree seen becomes the root that later rows must match.
		String rootSpaceName = "";
		try {
			final String rootNodeNameSearch = "Spaces";
			final int rootNodeClassId = 806;
			final String rootNodeClassVersionId = "1.0";
			Node rootNode = ItemMonitoringAndCommandingWS.getNavView("", rootNodeNameSearch, 93, 3,false,rootNodeClassId, rootNodeClassVersionId);

			// Descend along the first children until a space is found
			while(rootNode != null && rootNode.getClassId() != rootNodeClassId && rootNode.getNode() != null && !rootNode.getNode().isEmpty()){
				rootNode = rootNode.getNode().iterator().next();
			}
			if(rootNode != null && rootNode.getClassId() == rootNodeClassId){
				try {
					rootSpaceName = FullyQualifiedReference.getFunctionalName(rootNode.getReference());	
				} catch (FullyQualifiedReferenceFormatException e) {
					logger.error("Unable to parse root space", e);
				}
			}
		} catch (CommandExecutionException e) {
			logger.error("Unable to load Spaces Tree", e);
		}

		int beginRow = row != null ? row : 0;
		int endRow = row != null ? row+1: getRowCount();
		for (int i=beginRow; i < endRow; i++) {
			Object spaceColumn = getValueAt(i, SPACES_TREE_COLUMN);
			if (spaceColumn instanceof StringDataType){
				StringDataType spaceDataType = (StringDataType)spaceColumn;
				String spacesTreeString = spaceDataType.getData();
				String[] spacesTree = spacesTreeString.split(SPACE_DELIMITERS);
				if(spacesTreeString.isEmpty()){
					spaceDataType.setDuplicate(false);
				} else{
					if(rootSpaceName == null || rootSpaceName.isEmpty()){
						rootSpaceName = spacesTree[0].trim();
					}
					if(spacesTree.length > 1){
						// The character right after the first part is the delimiter actually
						// typed: "A / B" splits into "A " and " B", and index 2 holds '/'.
						char delimiter = spacesTreeString.charAt(spacesTree[0].length());
						if(!Character.isLetterOrDigit(delimiter) && !Character.isWhitespace(delimiter)){ // only a real delimiter is used to rejoin the parts
							// Rebuilds the string from the non-empty trimmed parts joined by that
							// first delimiter. So "A/ B.C" becomes "A/B/C" and "A//B" becomes
							// "A/B", and the text is written back only when its length changed.
							String trimmed = trimLeadingAndTrailingSpaces(spacesTree, i, delimiter);
							if(!trimmed.isEmpty() && spacesTreeString.length() != trimmed.length()){
								((StringDataType)spaceColumn).setData(trimmed);
							}
						}
					}
					// The duplicate flag doubles as the invalid marker here. The message becomes
					// the tooltip, and null clears it. Validation uses the parts from before
					// trimming.
					String spaceErrorMessage = isValidSpaceSequence(spacesTree, rootSpaceName);
					spaceDataType.setDuplicate(spaceErrorMessage!=null && !spaceErrorMessage.isEmpty());
					spaceDataType.setToolTipText(spaceErrorMessage);
				}
			}
		}
	}

	/**
	 * Joins the non-empty parts, each trimmed, with the given delimiter between them. The row
	 * argument is not used in the result.
	 */
	private String trimLeadingAndTrailingSpaces(String[] spaceParts,int row, char delimiter) {
		StringBuilder builder = new StringBuilder();
		boolean first = true;

		for (String part: spaceParts) {
			if (!part.isEmpty()) {
				if (!first){
					builder.append(delimiter);
				}
				builder.append(part.trim());
				first = false;
			}
		}
		return builder.toString();
	}

	/**
	 * Check the spaces tree against the following:
	 * <ul>
	 * <li> cannot start with a delimiter
	 * <li> cannot start with something other than the root space name
	 * <li> maximum of 10 levels
	 * <li> maximum of SHORT_NAME_MAX_LENGTH characters for each component
	 * </ul>
	 * @param spaces
	 * @param rootSpaceName
	 * @return the error message to show if invalid, null otherwise
	 */
	private String isValidSpaceSequence(String[] spaces, String rootSpaceName){

		// spaces[0] should be the root node's archive name
		if (spaces.length == 0) 
			return LangStringResources.getString("rapidArchive.spaceValidation.cannotStartWithDelimiter");         
		else if (!rootSpaceName.equals(spaces[0].trim()))
			return MessageFormat.format(LangStringResources.getString("rapidArchive.spaceValidation.rootSpaceMismatch"), spaces[0]);
		else if (spaces.length > 10)
			return MessageFormat.format(LangStringResources.getString("rapidArchive.spaceValidation.tooManyLevels"), 10);
		else {
			// Reached only when the first part matches the root and there are at most 10 parts.
			// Parts are checked untrimmed, so surrounding spaces count toward
			// SHORT_NAME_MAX_LENGTH. Zero parts happens only for delimiter-only text such as "//",
			// because String.split drops trailing empty strings.
			for (String space:spaces) {
				if(space.length() > RapidArchiveController.SHORT_NAME_MAX_LENGTH){
					return MessageFormat.format(LangStringResources.getString("rapidArchive.spaceValidation.spaceCharsTruncation"), RapidArchiveController.SHORT_NAME_MAX_LENGTH);
				} 
			}
		}
		return null;
	}

	/**
	 * Determines duplicates based on the item name per NAE/Integration and sets the duplicate flag
	 *
	 */
	public void validateDuplicateReferencesPerIntegration() {

		// Groups rows by the lowercased NAE/integration display text and then by the lowercased
		// last part of the reference. Every cell in a group of two or more is flagged, and all
		// others are cleared. For example, "X.fc1" and "Y/FC1" under the same NAE and integration
		// are both flagged.
		Map<String, Map<String, List<DataType>>> uniqueItems = new HashMap<String, Map<String, List<DataType>>>();

		// Loop through each table row.
		for(int row=0; row<this.getRowCount();row++)
		{
			String nae = ((DataType)getValueAt(row, NAE_COLUMN)).getData();
			String integration = ((DataType)getValueAt(row, INTEGRATION_COLUMN)).getData();
			String naeIntegration = nae + "/" + integration;
			naeIntegration = naeIntegration.toLowerCase();

			DataType referenceDataType = (DataType)getValueAt(row, REFERENCE_COLUMN);
			String[] referenceParts = referenceDataType.getData().split(FQR_DELIMITERS);
			//Ensure the user can't create the same fqr twice
			String newName = referenceParts[referenceParts.length-1].toLowerCase();

			if(uniqueItems.containsKey(naeIntegration))
			{
				Map<String, List<DataType>> itemsWithSameName = uniqueItems.get(naeIntegration);
				if(itemsWithSameName.containsKey(newName))
				{
					itemsWithSameName.get(newName).add(referenceDataType);
				}
				else
				{
					List<DataType> allOfName = new ArrayList<DataType>();
					allOfName.add(referenceDataType);
					itemsWithSameName.put(newName, allOfName);
				}
			}
			else
			{
				Map<String, List<DataType>> itemsWithSameName = new HashMap<String, List<DataType>>();
				List<DataType> allOfName = new ArrayList<DataType>();
				allOfName.add(referenceDataType);
				itemsWithSameName.put(newName, allOfName);
				uniqueItems.put(naeIntegration, itemsWithSameName);

			}
		}

		//Look for duplicates
		for(String naeIntegrationItemRef : uniqueItems.keySet())
		{
			Map<String, List<DataType>> itemsUnderNaeIntegration = uniqueItems.get(naeIntegrationItemRef);
			for(String key : itemsUnderNaeIntegration.keySet())
			{
				List<DataType> itemsWithSameName = itemsUnderNaeIntegration.get(key);
				boolean addError = itemsWithSameName.size() > 1;
				for(DataType dataType : itemsWithSameName)
				{
					if(dataType instanceof AbstractDataType)
					{
						((AbstractDataType)dataType).setDuplicate(addError);
					}
				}
			} 
		}

	}

	/**
	 * Determines duplicates based on the instance number and sets the duplicate flag
	 *
	 */
	public void validateIpInstanceId() {

		// Instance numbers are compared across the whole table, not per integration. Values 0 and
		// 1 are always cleared and never grouped. Text that does not parse is skipped and keeps
		// its previous flag.
		Map<Long, List<DataType>> uniqueItems = new HashMap<Long, List<DataType>>();

		// Loop through each table row.
		for(int row=0; row<this.getRowCount();row++)
		{

			DataType instanceNumberDataType = (DataType)this.getValueAt(row, INSTANCE_NUMBER_COLUMN);
			if(!noDataObject.equals(instanceNumberDataType))
			{
				Long instanceNumber;
				try {
					instanceNumber= Long.parseLong(instanceNumberDataType.getData());
				} catch (NumberFormatException e) {
					continue;
				}

				if(instanceNumber != 0L && instanceNumber != 1L){
					if(uniqueItems.containsKey(instanceNumber))
					{
						uniqueItems.get(instanceNumber).add(instanceNumberDataType);
					}
					else
					{
						List<DataType> allOfName = new ArrayList<DataType>();
						allOfName.add(instanceNumberDataType);
						uniqueItems.put(instanceNumber, allOfName);
					}
				} else {
					((AbstractDataType)instanceNumberDataType).setDuplicate(false);
				}
			}

		}

		//Look for duplicates
		for(Long instanceNumber : uniqueItems.keySet())
		{
			List<DataType> itemsWithSameInstanceId = uniqueItems.get(instanceNumber);
			boolean duplicate = false;
			if(itemsWithSameInstanceId.size() == 1){
				((AbstractDataType)uniqueItems.get(instanceNumber).get(0)).setDuplicate(false);
			} else {
				duplicate = true;			
				for(DataType dataType : itemsWithSameInstanceId)
				{	
					((AbstractDataType)dataType).setDuplicate(duplicate);
				}
			}			 
		}

	}

	/**
	 * If duplicate IPAddresses exist sets the duplicate flag on those ip address data types
	 * considering the DHCP enabled flag
	 *
	 */
	public void validateIpAddress() {

		Map<String, List<DataType>> uniqueItems = new HashMap<String, List<DataType>>();

		// Loop through each table row.
		for(int row=0; row<this.getRowCount();row++)
		{

			DataType ipAddressDataType = (DataType)getValueAt(row, IP_ADDRESS_COLUMN);
			DataType dhcpDataType = (DataType)getValueAt(row, DHCP_COLUMN);			

			if(!noDataObject.equals(ipAddressDataType)){ 
				// Placeholder or empty DHCP cells are treated as static, so the address is still
				// compared. Boolean.parseBoolean accepts "true" in any case and gives false for
				// everything else.
				if(dhcpDataType != null && !errorDataObject.equals(dhcpDataType) && !noDataObject.equals(dhcpDataType) && !waitingDataObject.equals(dhcpDataType) && dhcpDataType.getData() != null && !dhcpDataType.getData().isEmpty()){
					Boolean dhcpEnabled = false;
					try{
						dhcpEnabled = Boolean.parseBoolean(dhcpDataType.getData());
					} catch (Exception e){
						logger.error("Failed to parse the dhcp flag", e);
					}
					if(dhcpEnabled){
						((AbstractDataType)ipAddressDataType).setDuplicate(false);
						continue;
					}
				}

				String ipAddress = ipAddressDataType.getData();
				if(uniqueItems.containsKey(ipAddress))
				{
					uniqueItems.get(ipAddress).add(ipAddressDataType);
				}
				else
				{
					List<DataType> allOfName = new ArrayList<DataType>();
					allOfName.add(ipAddressDataType);
					uniqueItems.put(ipAddress, allOfName);
				}
			}
		}

		//Look for duplicates
		for(String ipAddress : uniqueItems.keySet())
		{
			List<DataType> itemsWithSameIpAddress = uniqueItems.get(ipAddress);
			boolean duplicate = false;
			if(itemsWithSameIpAddress.size() == 1){

				((AbstractDataType)uniqueItems.get(ipAddress).get(0)).setDuplicate(false);		  
			} else {
				duplicate = true;			
				for(DataType dataType : itemsWithSameIpAddress)
				{	
					((AbstractDataType)dataType).setDuplicate(duplicate);
				}
			}			 
		}

	}


	/**
	 * Determines duplicates based on NAE/Integration/MAC_ADDRESS and sets the duplicate flag
	 *
	 */
	public void validateDuplicateMacAddressesPerIntegration() {

		// Groups by the NAE/integration display text, which is not lowercased, and then by MAC
		// value. Each cell in a group of two or more is flagged. Text that does not parse is
		// skipped and keeps its previous flag.
		Map<String, Map<Integer, List<DataType>>> uniqueItems = new HashMap<String, Map<Integer, List<DataType>>>();

		// Loop through each table row.
		for(int row=0; row<this.getRowCount();row++)
		{
			String nae = ((DataType)getValueAt(row, NAE_COLUMN)).getData();
			String integration = ((DataType)getValueAt(row, INTEGRATION_COLUMN)).getData();
			String naeIntegration = nae + "/" + integration;

			DataType macAddressDataType = (DataType)getValueAt(row, MAC_ADDRESS_COLUMN);
			if(macAddressDataType.getPropertyId() != 65532)
			{
				Integer macAddress;
				try {
					macAddress= Integer.parseInt(macAddressDataType.getData());
				} catch (NumberFormatException e) {
					continue;
				}

				if(uniqueItems.containsKey(naeIntegration))
				{
					Map<Integer, List<DataType>> itemsWithSameNaeIntegration = uniqueItems.get(naeIntegration);
					if(itemsWithSameNaeIntegration.containsKey(macAddress))
					{
						itemsWithSameNaeIntegration.get(macAddress).add(macAddressDataType);
					}
					else
					{
						List<DataType> allOfName = new ArrayList<DataType>();
						allOfName.add(macAddressDataType);
						itemsWithSameNaeIntegration.put(macAddress, allOfName);
					}
				}
				else
				{
					Map<Integer, List<DataType>> itemsWithSameNaeIntegration = new HashMap<Integer, List<DataType>>();
					List<DataType> allOfName = new ArrayList<DataType>();
					allOfName.add(macAddressDataType);
					itemsWithSameNaeIntegration.put(macAddress, allOfName);
					uniqueItems.put(naeIntegration, itemsWithSameNaeIntegration);
				}
			}
		}

		//Look for duplicates
		for(String naeIntegrationItemRef : uniqueItems.keySet())
		{
			Map<Integer, List<DataType>> itemsUnderNaeIntegration = uniqueItems.get(naeIntegrationItemRef);
			for(Integer key : itemsUnderNaeIntegration.keySet())
			{
				List<DataType> itemsWithSameName = itemsUnderNaeIntegration.get(key);
				boolean addError = itemsWithSameName.size() > 1;
				for(DataType dataType : itemsWithSameName)
				{
					if(dataType instanceof AbstractDataType)
					{
						((AbstractDataType)dataType).setDuplicate(addError);
					}
				}
			} 
		}

	}


	/**
	 * Gets the model row index by Item ref.
	 * @param itemRef - the parameter column itemRef
	 * @return the model index for the requested item ref
	 */
	public int getModelIndexByItemRef(String itemRef){

		// Matches the reference text without regard to case and returns the first matching row.
		// When nothing matches, the error is logged and an IllegalArgumentException is thrown
		// instead of returning a sentinel.
		for(int row=0; row < this.getRowCount();row++){
			DataType referenceDataType = (DataType)getValueAt(row, REFERENCE_COLUMN);
			if(referenceDataType instanceof StringDataType && ((StringDataType)referenceDataType).getData().equalsIgnoreCase(itemRef)){
				return row;
			}
		}
		String message = String.format("Reference: %s does not exist in the Rapid Archive Table.",  itemRef);
		logger.error(message);
		throw new IllegalArgumentException(message);
	}

	/**
	 * Call after the command to create equipment and points returns successfully from the field controller wizard
	 * @param naeFqr the NAE FQR that points need to be updated for
	 */
	public void createFieldControllersComplete(String naeFqr) {
		// Commits NEW rows whose NAE reference equals naeFqr, ignoring case. The bottom-up order
		// does not change the result, because saveRowComplete removes no rows.
		for(int row = getRowCount() - 1; row >= 0; row--){

			State state = (State) getValueAt(row, STATE_COLUMN);

			if(state == State.NEW){
				DataType integrationModelDataType = ((DataType) getValueAt(row, NAE_COLUMN));
				if(integrationModelDataType instanceof ObjRefDataType && 
						((Data)integrationModelDataType.getDomainObject()).getObjref().getObjRef().equalsIgnoreCase(naeFqr)){
					saveRowComplete(row);
				}
			}	
		}
	}

	/**
	 * Call after the command to modify points returns successfully from the field controller wizard
	 * @param naeFqr the NAE FQR that points need to be updated for
	 */
	public void modifyFieldControllersComplete(String naeFqr) {
		// Commits EXISTING rows under the given NAE once their changes are saved, so their edits
		// become the new defaults.
		for(int row = 0; row < getRowCount(); row++){

			State state = (State) getValueAt(row, STATE_COLUMN);

			if(state == State.EXISTING){
				DataType integrationModelDataType = ((DataType) getValueAt(row, NAE_COLUMN));
				if(integrationModelDataType instanceof ObjRefDataType && 
						((Data)integrationModelDataType.getDomainObject()).getObjref().getObjRef().equalsIgnoreCase(naeFqr)){
					saveRowComplete(row);
				}
			}	
		}
	}

	@SuppressWarnings("unchecked")
	private void saveRowComplete(int row) {
		// Writes the state straight into the row vector, bypassing setValueAt and its data-changed
		// event, then fires one row-updated event at the end.
		Vector<Object> rowVector = (Vector<Object>) dataVector.get(row);
		rowVector.setElementAt(State.EXISTING, STATE_COLUMN);
		for(int column=0;column<rowVector.size();column++){
			Object object = rowVector.get(column);
			if(object instanceof AbstractDataType){
				AbstractDataType dataType = ((AbstractDataType)object);
				if(dataType.isModified()){
					// Copying the current data into the default makes a later cancelEditing revert
					// to the saved value rather than the original one.
					dataType.setDefaultData(dataType.getData());
				}				
				dataType.setModified(false);	
				// Locks the identity columns to match what isCellEditable allows for rows that are
				// no longer NEW.
				if(column==REFERENCE_COLUMN || column==NAE_COLUMN || column==INTEGRATION_COLUMN || column==CLASS_ID_COLUMN){
					dataType.setConfigurable(false);
				}
			}
		}
		fireTableRowsUpdated(row, row);
	}

	/**
	 * Call after all the changes on the server have been completed from the field controller wizard
	 */
	public void saveComplete() {
		// Unlike stopEditing, this also refreshes the table so committed rows are redrawn.
		editMode = false;
		fireTableDataChanged();		
	}

	/**
	 * This method is called when the Model is updated from the Table
	 * @param e the event
	 * @param row the underlying Module row that is changed
	 * @param column the underlying Module Column that is changed
	 * @param navNodeModel the selected node
	 * @param classId the selected class id
	 */
	public void stateChanged(ChangeEvent e, int row, int column, NavNode navNodeModel, Integer classId) {
		// An NAE change re-points the integration at the chosen node, then resets class, object
		// identifier and template. An integration change resets those three, and a class change
		// resets the last two. updateClassId must run before updateObjectIdentifier, which reads
		// the class. A template change resets the row's parameter cells to waiting. All duplicate
		// checks then run again.
		if(column==NAE_COLUMN)
		{
			ObjRefDataType integrationObjRef = (ObjRefDataType)getValueAt(row, INTEGRATION_COLUMN);
			setObjRefInternal(integrationObjRef, navNodeModel);
			// The integration can be edited only when a node was chosen; a null node leaves it nil
			// and locked.
			integrationObjRef.setConfigurable(navNodeModel != null);
			updateClassId(row, navNodeModel, classId);
			updateObjectIdentifier(row);
			updateTemplate(row);
			fireTableDataChanged();
		}
		else if(column==INTEGRATION_COLUMN)
		{
			updateClassId(row, navNodeModel, classId);
			updateObjectIdentifier(row);
			updateTemplate(row);
			fireTableDataChanged();
		}
		else if(column==CLASS_ID_COLUMN)
		{		

			updateObjectIdentifier(row);
			updateTemplate(row);
			fireTableDataChanged();	

		}
		else if(column==TEMPLATE_COLUMN)
		{
			resetCafDataRow(row);
		}
		validateSpacesTree(row);
		validateDuplicateReferencesPerIntegration();	
		validateDuplicateMacAddressesPerIntegration();
		validateIpInstanceId();
		validateIpAddress();
	}

	/**
	 * @param row
	 */
	private void updateObjectIdentifier(int row) {
		// Keep the class of the object identifier in sync with the class id
		AbstractDataType classIdDataType = (AbstractDataType)getValueAt(row, CLASS_ID_COLUMN);
		// Updates the BACoid object inside the cell in place. A nil class sets id 1023, and
		// content that does not parse is logged and leaves the old id.
		BACoid objectId = ((AbstractDataType)getValueAt(row, OBJECT_IDENTIFIER_COLUMN)).getDomainData().getBACoid(); 
		if(classIdDataType.getDomainData().getEnum().isNil()){
			objectId.setId(1023);
		} else {
			try {
				objectId.setId(Integer.valueOf(classIdDataType.getDomainData().getEnum().getContent()));
			} catch (NumberFormatException e) {
				logger.error("Unable to parse classId", e);
			}
		}
	}

	/**
	 * @param row
	 */
	public boolean isNewTemplate(int row) {
		// Returns true when the selected template's name is non-empty and does not start with the
		// "* " marker. An empty name gives false.
		ObjRef selectedTemplate = getSelectedTemplate(row);
		if(selectedTemplate.getItemName() != null && !selectedTemplate.getItemName().isEmpty()){
			return !selectedTemplate.getItemName().startsWith(sameTemplateMarker);
		}
		return false;
	}

	public ObjRef getSelectedTemplate(int row) {
		// Returns the live ObjRef inside the template cell, so changing it, as updateTemplate
		// does, changes the cell.
		return ((ObjRefDataType)getValueAt(row, TEMPLATE_COLUMN)).getDomainData().getObjref();
	}

	/**
	 * @param row
	 */
	private void updateTemplate(int row) {
		// Clears the selection in place. Methods that test for a non-empty template reference then
		// skip this row.
		ObjRef selectedTemplate = getSelectedTemplate(row);
		selectedTemplate.setItemName("");
		selectedTemplate.setObjRef("");
		selectedTemplate.setNil(true);
	}

	/**
	 * Set the classId for it. Manually set the domain data.
	 * @param row the Model row
	 * @param navNodeModel the NavNodeModel for the selected NAE
	 * @param classId the class id
	 */
	private void updateClassId(int row, NavNode navNodeModel, Integer classId) {
		// Value-required is switched off while the class is set internally and switched back on
		// afterwards. The cell can be edited only when an NAE node is selected.
		EnumDataType classIdDataType = (EnumDataType)getValueAt(row, CLASS_ID_COLUMN);
		classIdDataType.setValueRequired(false);
		classIdDataType.setDataInternal(new Option("", classId));
		classIdDataType.setValueRequired(true);
		classIdDataType.setConfigurable((navNodeModel != null));
	}


	/**
	 * Calls setValueAt for every parameter cell of every row, so each cell fires its own
	 * data-changed event.
	 */
	public void resetCafData() {
		for(int row = 0; row < getRowCount(); row++){
			resetCafDataRow(row);
		}
	}

	/**
	 * @param row
	 */
	private void resetCafDataRow(int row) {
		// Every parameter column of the row gets the shared waiting cell, which cannot be edited
		// until it is replaced.
		for(int parameter = STATE_COLUMN + 1; parameter < getColumnCount(); parameter++){								
			setValueAt(waitingDataObject, row, parameter);
		}
	}

	/**
	 * Update any waiting data objects to error data objects
	 */
	public void updateErrors() {
		// Replaces each remaining waiting placeholder with the error placeholder. Since the test
		// uses equals, cells already filled with real values are left alone.
		for(int row = 0; row < getRowCount(); row++){
			for(int parameter = STATE_COLUMN + 1; parameter < getColumnCount(); parameter++){	
				if(getValueAt(row, parameter).equals(waitingDataObject)){
					setValueAt(errorDataObject, row, parameter);
				}							
			}
		}
	}

	/**
	 * Sets the object reference of the data type from the node and marks it modified.
	 */
	private void setObjRefInternal(ObjRefDataType objRefDataType, NavNode node) {
		// A null node stores a nil reference with an empty item name. A node with an empty
		// reference sets the displayed data to null but still stores that empty reference. Either
		// way the cell is marked modified.
		if(node==null)
		{
			objRefDataType.setDataInternal(null);
			ObjRef naeObjRef=new ObjRef();
			naeObjRef.setItemName("");
			naeObjRef.setNil(true);
			objRefDataType.getDomainData().setObjref(naeObjRef);
		}
		else
		{
			objRefDataType.setDataInternal(node.getReference().equalsIgnoreCase("") ? null: node.getReference());
			ObjRef naeObjRef=new ObjRef();
			naeObjRef.setItemName(node.getName());
			naeObjRef.setObjRef(node.getReference());
			naeObjRef.setNil(false);
			objRefDataType.getDomainData().setObjref(naeObjRef);
		}	
		objRefDataType.setModified(true);
		objRefDataType.isValid();
	}

	/**
	 * @see com.jidesoft.grid.MultiTableModel#getColumnType(int)
	 */
	@Override
	public int getColumnType(int columnIndex) {

		// Both counts are 0, so the header test never holds and the footer test reduces to index
		// >= getColumnCount(). Every valid column therefore returns 0.
		if (columnIndex < NUMBER_HEADER_COLUMNS) {
			return 1; // header column
		} else if (columnIndex >= getColumnCount()
				- NUMBER_FOOTER_COLUMNS) {
			return 2; // footer column
		} 

		return 0; // regular column
	}

	/**
	 * @see com.jidesoft.grid.MultiTableModel#getTableIndex(int)
	 */
	@Override
	public int getTableIndex(int columnIndex) {
		// All columns belong to the same table
		return 0;
	}

	/**
	 * @see com.jidesoft.grid.ColumnIdentifierTableModel#getColumnIdentifier(int)
	 */
	@Override
	public Object getColumnIdentifier(int column) {		
		// The identifier is the header text, so when addParameterColumn fills in an empty name,
		// that column's identifier changes too.
		return getColumnName(column);
	}			


	//Parameter Column Mapping and Descriptions

	private Map<Integer, String> parameterColumnName = new HashMap<Integer, String>();
	/**
	 * parameterColumn and columnParameter are inverse maps between a BACoid/property pair and its
	 * column index, and names and descriptions are keyed by the same index. Indices start at
	 * STATE_COLUMN + 1 and increase by one for each new pair.
	 */
	private Map<Integer, String> parameterColumnDescription = new HashMap<Integer, String>();
	private Map<Pair<BACoid, Integer>, Integer> parameterColumn = new HashMap<Pair<BACoid, Integer>, Integer>();
	private Map<Integer, Pair<BACoid, Integer>> columnParameter = new HashMap<Integer, Pair<BACoid, Integer>>();
	/**
	 * The key is the row index at the time the row was added, as recorded in addFieldController.
	 */
	private Map<Integer, Collection<RoomScheduleParameter>> controllerImportParameters = new HashMap<Integer, Collection<RoomScheduleParameter>>();

	/**
	 * For a known pair, fills in an empty name or description only, rebuilding headers if the name
	 * changed. A new pair takes the current column count as its index, so the first one gets 26,
	 * and every existing row gets a waiting cell through super.setValueAt, avoiding one table
	 * event per row. Null name or description becomes "".
	 */
	public int addParameterColumn(Pair<BACoid, Integer> parameter, String parameterName, String parameterDescription) {
		int parameterColumn = -1;

		parameterName = parameterName!=null?parameterName:"";
		parameterDescription = parameterDescription!=null?parameterDescription:"";

		if(this.parameterColumn.containsKey(parameter))
		{
			parameterColumn = this.parameterColumn.get(parameter);

			if(parameterColumnDescription.get(parameterColumn).isEmpty()){
				parameterColumnDescription.put(parameterColumn, parameterDescription);
			}

			if(parameterColumnName.get(parameterColumn).isEmpty()){
				parameterColumnName.put(parameterColumn, parameterName);	
				setupTableColumns();
			}
		}
		else
		{
			parameterColumn = this.getColumnCount();
			this.parameterColumn.put(parameter, parameterColumn);
			parameterColumnName.put(parameterColumn, parameterName);
			columnParameter.put(parameterColumn, parameter);
			parameterColumnDescription.put(parameterColumn, parameterDescription);
			setupTableColumns();
			for(int row=0;row<this.getRowCount();row++){
				super.setValueAt(waitingDataObject, row, parameterColumn);
			}
		}

		return parameterColumn;
	}

	public int getParameterColumn(Pair<BACoid, Integer> parameter)
	{
		// Returns -1 when the pair has no column.
		int column=-1;
		if(parameterColumn.containsKey(parameter))
		{
			column= parameterColumn.get(parameter);
		}
		return column;
	}

	public Pair<BACoid, Integer> getParameter(Integer column)
	{
		// Returns null for fixed device columns, which have no parameter pair.
		return columnParameter.get(column);
	}

	public String getDescription(Integer column)
	{
		return parameterColumnDescription.get(column);
	}

	public Set<Pair<BACoid, Integer>> getParameters()
	{
		// HashMap.keySet is a live view, so it reflects columns added later, and its iteration
		// order is unspecified.
		return parameterColumn.keySet();
	}

	/**
	 * @see com.jidesoft.grid.MultiTableModel#getCellClassAt(int, int)
	 */
	@Override
	public Class<?> getCellClassAt(int rowIndex, int columnIndex) {
		// Every cell reports its column's class, so all rows in a column are rendered and edited
		// the same way.
		return getColumnClass(columnIndex);
	}

	/**
	 * @see com.jidesoft.grid.MultiTableModel#getConverterContextAt(int, int)
	 */
	@Override
	public ConverterContext getConverterContextAt(int rowIndex, int columnIndex) {
		return null;
	}

	/**
	 * @see com.jidesoft.grid.MultiTableModel#getEditorContextAt(int, int)
	 */
	@Override
	public EditorContext getEditorContextAt(int rowIndex, int columnIndex) {
		return null;
	}

	/**
	 * @param allowTemplateModification the allowTemplateModification to set
	 */
	public void setAllowTemplateModification(boolean allowTemplateModification) {
		// When false, isCellEditable refuses the template column even in edit mode.
		this.allowTemplateModification = allowTemplateModification;
	}

		
	/**
	 * apply Import Parameters - from Class Room Schedule into a new row
	 */
	public void applyImportParameters(int row) {
		// Reads the parameters recorded for this row index when the row was added. Each is
		// resolved to its column through the same pair key, and only cells that are currently
		// editable DataTypes are written. Waiting placeholders and rows viewed outside edit mode
		// are therefore left alone.
		Collection<RoomScheduleParameter> importParameters = controllerImportParameters.get(row);
		if(importParameters != null && importParameters.size() > 0){
			for(RoomScheduleParameter import_parameter : importParameters){
				BACoid importBacoid = getBACoid(import_parameter.getBacoid());
				int importAttribute = DictionaryUtil.getId(509, import_parameter.getType());
				Pair<BACoid, Integer> cafParameterPair = new Pair<BACoid, Integer>(importBacoid, importAttribute);
				Integer importParameterColumn = parameterColumn.get(cafParameterPair);
				if(importParameterColumn != null){
					Object cell = getValueAt(row, importParameterColumn);
					if(cell instanceof DataType && isCellEditable(row, importParameterColumn)){
						DataType parameter = (DataType) cell;
						parameter.setData(import_parameter.getValue());
					}
				}
			}
		}
	}

	/**
	 * @return the list of allocated instance numbers
	 */
	public List<Integer> getAllocatedInstanceNumbers() {
		// Identity checks skip the placeholder cells, including those that getValueAt returns for
		// hidden columns. Text that does not parse is logged and skipped, and repeated numbers are
		// kept.
		List<Integer> allocatedInstances = new ArrayList<>();

		for(int row = 0; row < getRowCount();row++){
			Object instance = getValueAt(row, INSTANCE_NUMBER_COLUMN);
			if(instance instanceof DataType && instance!=noDataObject && instance!=waitingDataObject &&
					((DataType)instance).getData() != null && !((DataType)instance).getData().isEmpty()){
				try {
					allocatedInstances.add(Integer.parseInt(((DataType)instance).getData())); 
				} catch (NumberFormatException e){
					logger.error("Faled to parse Instance Number", e);
				}					
			}
		}
		return allocatedInstances;
	}

}
