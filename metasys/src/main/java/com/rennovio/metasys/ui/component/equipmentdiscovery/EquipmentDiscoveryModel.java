package com.rennovio.metasys.ui.component.equipmentdiscovery;

import com.rennovio.domain.core.AttrRef;
import com.rennovio.domain.core.ClassItem;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.ListofProp;
import com.rennovio.domain.core.ObjRef;
import com.rennovio.domain.core.ObjRefProp;
import com.rennovio.domain.core.Pair;
import com.rennovio.domain.core.StringProp;
import com.rennovio.domain.core.StructElement;
import com.rennovio.domain.core.UniqueProp;
import com.rennovio.domain.core.ValueList;
import com.rennovio.domain.equipmentdiscovery.EquipmentDiscoveryMmsAttributeRef;
import com.rennovio.domain.equipmentdiscovery.EquipmentDiscoveryMmsController;
import com.rennovio.domain.equipmentdiscovery.EquipmentDiscoveryMmsReply;
import com.rennovio.domain.equipmentdiscovery.EquipmentDiscoveryMmsRequestEncoder;
import com.rennovio.domain.getnavview.Node;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.type.AbstractDataType;
import com.rennovio.domain.type.DataTypeFactory;
import com.rennovio.domain.type.ListOfDataType;
import com.rennovio.domain.type.ObjRefDataType;
import com.rennovio.domain.type.StringDataType;
import com.rennovio.domain.util.NMToken;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

public class EquipmentDiscoveryModel extends DefaultTableModel implements EquipmentDiscoveryReplyListener
{
    private static final Logger logger = Logger.getLogger(EquipmentDiscoveryModel.class);
    EquipmentDiscoveryTransport transport = EquipmentDiscoveryTransport.getInstance();
    /**
     * Columns 0 through 8 are fixed. Attribute k of columnProperties is in table column
     * BEGIN_ATTREF_COLUMNS + k, so columnIndex 2 means table column 11.
     */
    protected static final int SEARCH_LOCATION_COLUMN = 0;
    protected static final int EQUIPMENT_ID_COLUMN = 1;
    protected static final int EQUIPMENT_FQR_COLUMN = 2;
    protected static final int DEFINITION_OBJ_REF_COLUMN = 3;
    protected static final int ORIGINAL_SERVING_COLUMN = 4;
    protected static final int STATE_COLUMN = 5;
    protected static final int EQUIPMENT_NAME_COLUMN = 6;
    protected static final int DESCRIPTION_COLUMN = 7;
    protected static final int SERVING_COLUMN = 8;
    protected static final int BEGIN_ATTREF_COLUMNS = 9;
    /**
     * One shared placeholder instance. isCellEditable finds waiting cells by comparing against it
     * with equals.
     */
    protected static final DataType waitingObject;
    private List<EquipmentAttribute> columnProperties;
    private List<String> columnTooltips;
    /**
     * Maps a transport request ID to a pair of the attribute column index (-1 means all) and the
     * equipment IDs that the request covers.
     */
    private Map<Integer, Pair<Integer, List<Integer>>> searchRequests = new HashMap<>();
    /**
     * Post-incremented for each added row and never decremented, so IDs stay unique after rows are
     * removed. The first row gets 0.
     */
    private int nextEquipmentId = 0;
    /**
     * Gets lock object for saving.
     *
     * @return Semaphore
     */
    public Semaphore getSaveLock()
    {
        return saveLock;
    }

    private final Semaphore saveLock = new Semaphore(1);
    /**
     * Instances carry no state; this one is used only as a monitor for table updates.
     */
    static final Object LOCK = new TableLock();

    static
    {
        StructElement element = new StructElement();
        element.setString(LangStringResources.getString("equipmentDiscovery.table.cell.waiting"));
        waitingObject = DataTypeFactory.getDataType(element, null, null);
    }

    /**
     * The state of an equipment entry.
     */
    public enum State
    {
        /**
         * a new equipment entry that will need to be created.
         */
        NEW,
        /**
         * an existing equipment in the system.
         */
        EXISTING,
        /**
         * an equipment entry that has been marked for deletion.
         */
        DELETED,
        /**
         * an existing equipment entry whose definition has been modified.
         */
        MODIFIED
    }

    /**
     * Sets up the columns of the table.
     *
     * @param columnProperties  the property value data for each attribute column
     */
    public void setupTableColumns(List<EquipmentAttribute> columnProperties)
    {
        this.columnProperties = columnProperties;
        columnTooltips = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // One null tooltip for each of the nine fixed columns, so that a tooltip's index in the
        // list equals its table column index.
        columnTooltips.add(null);
        columnTooltips.add(null);
        columnTooltips.add(null);
        columnTooltips.add(null);
        columnTooltips.add(null);
        columnTooltips.add(null);
        columnTooltips.add(null);
        columnTooltips.add(null);
        columnTooltips.add(null);

        for (EquipmentAttribute value : this.columnProperties)
        {
            labels.add(value.label + " (" + value.shortName + ")");
            StringBuffer tooltip = new StringBuffer();
            tooltip.append("<html>");
            tooltip.append('(').append(value.shortName).append(')').append("<br>");
            // Indexes 4 through 7 of uniqueProps are read, so every attribute's uniqueProps must
            // hold at least eight entries.
            tooltip.append(DictionaryUtil.getEnumItem(514, value.uniqueProps.get(4).getId())).append(" : ").append(value.intanceNum).append("<br>");
            tooltip.append(DictionaryUtil.getEnumItem(514, value.uniqueProps.get(5).getId())).append(" : ").append(value.n2address).append("<br>");
            // The n2type label is looked up in the enum set that is named by the property's own
            // enum definition.
            tooltip.append(DictionaryUtil.getEnumItem(514, value.uniqueProps.get(6).getId())).append(" : ").append(
                           DictionaryUtil.getEnumItem(Integer.valueOf(value.uniqueProps.get(6).getUniqueProp().getEnumProp().getSet()).intValue(), value.n2type)).append("<br>");
            tooltip.append(DictionaryUtil.getEnumItem(514, value.uniqueProps.get(7).getId())).append(" : ").append(value.search);
            tooltip.append("</html>");
            columnTooltips.add(tooltip.toString());
        }

        // Stale attribute columns from an earlier setup are dropped while the nine fixed columns
        // are kept. For example, 12 columns lead to removeColumn(9, 11).
        int columnCount = this.getColumnCount();
        if (columnCount > EquipmentDiscoveryModel.BEGIN_ATTREF_COLUMNS)
        {
            this.removeColumn(EquipmentDiscoveryModel.BEGIN_ATTREF_COLUMNS, columnCount - 1);
        }

        Vector<Object> columnNames = new Vector<Object>();
        columnNames.add(LangStringResources.getString("equipmentDiscovery.table.header.searchLocation"));
        columnNames.add("ID");
        columnNames.add("FQR");
        columnNames.add("Definition ObjRef");
        columnNames.add("Original Serving");
        columnNames.add("State");
        columnNames.add(LangStringResources.getString("equipmentDiscovery.table.header.equipmentName"));
        columnNames.add(LangStringResources.getString("equipmentDiscovery.table.header.equipmentDescription"));
        columnNames.add(LangStringResources.getString("equipmentDiscovery.table.header.serving"));
        
        columnNames.addAll(labels);
        // setColumnCount pads existing rows to the new width, and addWaitingCells then fills the
        // padded attribute cells.
        this.setColumnCount(columnNames.size());
        this.setColumnIdentifiers(columnNames);

        // Existing rows get the placeholder in every attribute column, which keeps those cells
        // uneditable until a reply fills them.
        addWaitingCells();
    }

    /**
     * Add a row to the equipment discovery table.
     *
     * @param searchLocation             The location in the system tree that is being searched for controllers.
     * @param operatorSpecifiedState               The state of the entry.
     * @param equipmentName              The name of the equipment.
     * @param equipmentDescription       The description of the equipment.
     * @param equipmentFQR               An optional FQR to use for this instance of equipment.
     * @param definitionObjRef           An optional definition to use for this instance of equipment.
     * @param serving                    An optional set of items that serve this instance of equipment.
     * @param attributeObjRefs           Optional set of attributes to populate the row with.  If no attribute references are included, placeholders are added for all attributes.
     * @return                           the id of new record in the model.
     */
    public Integer addEquipment(NavNode searchLocation, State operatorSpecifiedState, String equipmentName, String equipmentDescription, String equipmentFQR,
                                ObjRef definitionObjRef, ObjRef[] serving, java.util.List<ObjRef> attributeObjRefs)
    {
        // Values must be added in column order: the nine fixed columns, then one cell per
        // attribute column.
        Vector<Object> row = new Vector<>();

        Integer equipmentId = nextEquipmentId++;

        Data data = new Data();
        ObjRef objRef = new ObjRef();
        objRef.setItemName(searchLocation.getLabel());
        data.setObjref(objRef);
        // The factory result is cast to ObjRefDataType so that the nav node can be stored. It is
        // marked unmodified so it is not treated as a user edit.
        DataType dataType = DataTypeFactory.getDataType(data, null);
        ((ObjRefDataType) dataType).setObjRef(searchLocation);
        dataType.setModified(false);
        row.add(dataType);

        row.add(equipmentId);

        // Only an FQR containing "/equipment." is kept. Otherwise an empty string is stored, which
        // getEquipmentFQR reports as null.
        if ((equipmentFQR != null) && equipmentFQR.contains("/equipment."))
        {
            row.add(equipmentFQR);
        }
        else
        {
            row.add("");
        }
       
        row.add(definitionObjRef);
        // The original serving column gets a data type from its own call; getOriginalServingData
        // reads this column and getServingData reads column 8.
        row.add(createServingDataType(serving));
        row.add(operatorSpecifiedState);
        dataType = getStringDataType(equipmentName, 32, 400);
        row.add(dataType);
        
        // With no description, the cell holds the placeholder and stays uneditable until replaced.
        if (equipmentDescription != null)
        {
            dataType = getStringDataType(equipmentDescription, 25, 40);
            row.add(dataType);
        }
        else
        {
            row.add(waitingObject);
        }
        
        row.add(createServingDataType(serving));        

        if (attributeObjRefs == null)
        {
            for (int i = EquipmentDiscoveryModel.BEGIN_ATTREF_COLUMNS; i < getColumnCount(); i++)
            {
                row.add(waitingObject);
            }
        }
        else
        {
            // Attribute references are matched to columns by position. A shorter list leaves the
            // remaining columns as nil refs, and extra entries are ignored.
            for (int i = EquipmentDiscoveryModel.BEGIN_ATTREF_COLUMNS; i < getColumnCount(); i++)
            {
                objRef = new ObjRef();
                data = new Data();
                dataType = null;
                if ((i - EquipmentDiscoveryModel.BEGIN_ATTREF_COLUMNS) < attributeObjRefs.size())
                {
                    objRef.setObjRef(attributeObjRefs.get(i - EquipmentDiscoveryModel.BEGIN_ATTREF_COLUMNS).getObjRef());
                    objRef.setItemName(attributeObjRefs.get(i - EquipmentDiscoveryModel.BEGIN_ATTREF_COLUMNS).getItemName());
                    data.setObjref(objRef);
                    dataType = DataTypeFactory.getDataType(data, null);
                }
                else
                {
                    objRef.setNil(true);
                    data.setObjref(objRef);
                    dataType = DataTypeFactory.getDataType(data, null);
                }
                dataType.setConfigurable(true);
                dataType.setWritable(true);
                dataType.setValueRequired(false);
                // New cells start unmodified so that the initial values are not reported as edits.
                dataType.setModified(false);

                row.add(dataType);
            }
        }

        addRow(row.toArray());
        return equipmentId;
    }

    /**
     * Creates a list of objrefs data type that can have values added dynamically to it.
     *
     * @param serves          optional list of object references.
     *
     * @return  data type to fill serving list cell of the table.
     */
    protected static DataType createServingDataType(ObjRef[] serves)
    {
        Data servingData = new Data();
        UniqueProp uniqueProp = new UniqueProp();
        ListofProp listofProp = new ListofProp();
        uniqueProp = new UniqueProp();
        ObjRefProp objRefProp = new ObjRefProp();
        ClassItem[] classItems = {new ClassItem(), new ClassItem()};
        classItems[0].setId(806);
        classItems[1].setId(805);
        objRefProp.setClassItem(classItems);
        uniqueProp.setObjrefProp(objRefProp);
        listofProp.setUniqueProp(uniqueProp);
        listofProp.setType(NMToken.OBJREF.toString());
        // The inner UniqueProp describes a list element, and this outer one wraps the list
        // property itself.
        uniqueProp = new UniqueProp();
        uniqueProp.setListofProp(listofProp);
        servingData.setUniqueProp(uniqueProp);
        ValueList listOfServingRefs = new ValueList();

        // A null or empty array gives a nil list rather than an empty one.
        if ((serves == null) || (serves.length == 0))
        {
            listOfServingRefs.setNil(1);
        }
        else
        {
            listOfServingRefs.setObjref(serves);
        }

        servingData.setListof(listOfServingRefs);

        DataType dataType = DataTypeFactory.getDataType(servingData);
        dataType.setConfigurable(true);
        dataType.setWritable(true);

        return dataType;
    }

    /**
     * Puts a waiting entry cell in each attribute column of every row of the table.
     */
    private void addWaitingCells()
    {
        for (int i = 0; i < getRowCount(); i++)
        {
            for (int j = EquipmentDiscoveryModel.BEGIN_ATTREF_COLUMNS; j < getColumnCount(); j++)
            {
                ((Vector<Object>) dataVector.get(i)).setElementAt(waitingObject, j);
            }
        }
        fireTableDataChanged();
    }

    /**
     * Creates a required string datatype with the value set to what is passed in, and the
     * category and string size set from the given optional values.
     *
     * @param string string value to set in the data.
     * @param fixLimit the limit restriction (FixLimit) to set on the data.
     * @param dataSize the data string size limit set element in the unique property section.
     *
     * @return a data type of string with the string value, category and size limit set.
     */
    private DataType getStringDataType(String string, Integer fixLimit, Integer dataSize)
    {
        Data data = new Data();
        data.setString(string);

        // When both limits are given they share one UniqueProp: fixLimit becomes its category and
        // dataSize its string size.
        if (fixLimit != null)
        {
            UniqueProp up = new UniqueProp();
            up.setCategory(fixLimit);
            data.setUniqueProp(up);
        }
        if(dataSize != null)
        {
            StringProp strProp = new StringProp();
            strProp.setSize(dataSize);
            if(data.getUniqueProp() != null)
            {
                data.getUniqueProp().setStringProp(strProp);
            }
            else
            {
                UniqueProp prop = new UniqueProp();
                prop.setStringProp(strProp);
                data.setUniqueProp(prop);
            }

        }
        DataType strDataType = DataTypeFactory.getDataType(data);
        // Every string cell built here is marked as requiring a value.
        strDataType.setValueRequired(true);
        return strDataType;
    }

    /**
     * Initiates a transaction on the MMS Bus to get a list of the controllers in the system who can be mapped to objects.
     * The equipment and attribute information is provided in the request.
     *
     * @param request        The MMS request.
     * @param equipmentIds   The equipment that will be discovered/created.
     * @param columnIndex   The index of the column that will be updated when the response comes back.  Indexes start
     *                       at 0 for the first attribute column.  If the value is -1, then all attribute columns are
     *                       updated.
     */
    public void discoverEquipment(EquipmentDiscoveryMmsRequestEncoder request, List<Integer> equipmentIds, Integer columnIndex)
    {
        synchronized (searchRequests)
        {
            Integer requestId = transport.discoverEquipment(request, this);
            // tryAcquire never blocks, and it simply fails when an earlier request already holds the
            // single permit, so one permit covers any number of outstanding requests. It is released
            // only when searchRequests becomes empty after a reply.
            getSaveLock().tryAcquire();

            // columnIndex counts from the first attribute column, and -1 means all attribute columns.
            searchRequests.put(requestId, new Pair<>(columnIndex, equipmentIds));
        }
    }

    /**
     * Removes the columns from fromColumn to toColumn from the table
     *
     * @param fromColumn is the first column to be deleted.
     * @param toColumn is the last column to be deleted.
     */
    public void removeColumn(int fromColumn, int toColumn)
    {
        Vector<Object> rows;
        Vector<Object> columns;
        int totalColumnCount = getColumnCount();
        // The range is inclusive, so fromColumn 9 and toColumn 11 remove three columns.
        int columnCount = toColumn - fromColumn + 1;
        rows = new Vector<>(totalColumnCount - columnCount);
        columns = new Vector<>(totalColumnCount - columnCount);

        Vector<Object> oldRow;
        for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++)
        {
            oldRow = (Vector<Object>) dataVector.get(rowIndex);

            // Removal goes from the highest index down, so the indexes still to be removed do not
            // shift.
            for (int column = toColumn; column >= fromColumn; column--)
            {
                oldRow.remove(column);
            }

            rows.add(oldRow);
        }

        for (int column = 0; column < columnIdentifiers.size(); column++)
        {
            if ((column < fromColumn) || (column > toColumn))
            {
                columns.add(columnIdentifiers.get(column));
            }
        }
        // Rebuilds the model from the trimmed rows and headers, which fires a structure change.
        setDataVector((Vector) rows, columns);
    }

    /**
     * Retrieves the initial data model with attribute assignments proposed by the mapping algorithm and
     * updates the equipment discovery model.
     *
     * @param requestId      id of the discovery request being answered.
     * @param reply          MMS reply.
     */
    @Override
    public void updateData(int requestId, EquipmentDiscoveryMmsReply reply)
    {
        if ((reply.getError() != null) && (reply.getError().getCode() != 0))
        {
            int errCode = reply.getError().getCode();
            String errName = DictionaryUtil.getErrorName(errCode) + " (" + errCode + ")";
            String message = MessageFormat.format(LangStringResources.getString("equipmentDiscovery.createDialog.message.failedMMS"), errName,
                                                  reply.getError().getContent());
            logger.debug(message);
            WizardUtil.displayErrorBox(MetasysProperties.metasysFrameRootPane, message);

        }
        else
        {
            Pair<Integer, List<Integer>> searchRequest;
            synchronized (searchRequests)
            {
                searchRequest = searchRequests.get(requestId);
            }
            // LOCK is static, so replies for every instance of this model are handled one at a
            // time.
            synchronized (EquipmentDiscoveryModel.LOCK)
            {
                List<EquipmentDiscoveryMmsController> controllers = new ArrayList<>();
                controllers.addAll(reply.getControllers());
                // Counts the controllers seen so far for each FQR, so that the nth controller with
                // a given FQR is matched to the nth row with that search location. For example,
                // two controllers with FQR "A" get numOfFQR 1 and then 2.
                Map<String, Integer> numsOfFQR = new HashMap<>();
                List<Integer> newEquipmentIds = new ArrayList<>();
                // find corresponding equipment row in model
                for (EquipmentDiscoveryMmsController controller : controllers)
                {
                    Integer numOfFQR = 1;
                    if (numsOfFQR.containsKey(controller.getControllerFQR()))
                    {
                        numOfFQR = numsOfFQR.get(controller.getControllerFQR());
                        numOfFQR++;
                        numsOfFQR.put(controller.getControllerFQR(), numOfFQR);
                    }
                    else
                    {
                        numsOfFQR.put(controller.getControllerFQR(), numOfFQR); //first instance of this equipment by FQR
                    }
                    String equipmentFqr = controller.getControllerFQR();
                    List<EquipmentDiscoveryMmsAttributeRef> attributeRefs = new ArrayList<>();
                    attributeRefs.addAll(controller.getAttributes());
                    // requestId must already be in searchRequests; its pair supplies the target
                    // equipment IDs and the column index.
                    if (!updateEquipment(searchRequest.getRight(), equipmentFqr, numOfFQR, searchRequest.getLeft(), attributeRefs))
                    {
                        // add this as a new equipment
                        String equipmentName = controller.getControllerUserName();
                        // A controller with no matching row becomes a NEW row whose search
                        // location node references the controller FQR. Its attribute cells are
                        // then filled by the updateEquipment call below, which is limited to that
                        // row's ID.
                        DefaultNavNodeModel equipNavNode = new DefaultNavNodeModel();
                        equipNavNode.setReference(equipmentFqr);
                        equipNavNode.setName(equipmentName);
                        Integer equipmentId = addEquipment(equipNavNode, EquipmentDiscoveryModel.State.NEW, equipmentName, controller.getControllerDescription(), null, null, null, null);
                        List<Integer> id = new ArrayList<>();
                        id.add(equipmentId);
                        newEquipmentIds.add(equipmentId);
                        updateEquipment(id, equipmentFqr, 1, searchRequest.getLeft(), attributeRefs);
                    }
                }
                try
                {
                    // invokeAndWait blocks this thread while LOCK is held, and SwingUtilities
                    // throws an Error if it is called on the event dispatch thread, so updateData
                    // must be called from another thread.
                    SwingUtilities.invokeAndWait(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            fireTableDataChanged();
                        }
                    });
                }
                catch (InvocationTargetException | InterruptedException e)
                {
                    logger.error("fireTableDataChanged encountered exception", e);
                }

                // This condition is true whenever the reply had controllers or new rows were
                // added. The inner branch picks which count decides the span of the inserted rows.
                if (((newEquipmentIds.size() == 0) && (reply.getControllers().size() > 0)) || (newEquipmentIds.size() > 0))
                {
                    int lastRow = getRowCount() - 1;
                    final int firstRow;
                    int firstNewRow = -1;
                    // With no new rows, the span is taken as the last rows, one per controller in
                    // the reply. For example, 10 rows and 3 controllers give rows 7 through 9.
                    if ((newEquipmentIds.size() == 0) && (reply.getControllers().size() > 0))
                    {
                        firstNewRow = lastRow - reply.getControllers().size() + 1;
                    }
                    else
                    {
                        // New rows are always appended by addRow, so they are the last
                        // newEquipmentIds.size() rows. For example, 10 rows with 2 new give rows 8
                        // through 9.
                        firstNewRow = lastRow - newEquipmentIds.size() + 1;
                    }
                    // Copied into a final local so the anonymous Runnable can capture it.
                    firstRow = firstNewRow;

                    try
                    {
                        SwingUtilities.invokeAndWait(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                fireTableRowsInserted(firstRow, lastRow);
                            }
                        });
                    }
                    catch (InvocationTargetException | InterruptedException e)
                    {
                        logger.error("fireTableRowsInserted encountered exception", e);
                    }
                }
            }

        }

        // The request is dropped after every reply. The save lock is released only once no
        // requests remain.
        synchronized (searchRequests)
        {
            searchRequests.remove(requestId);
            if (searchRequests.isEmpty())
            {
                getSaveLock().release();
            }
        }
    }

    /**
     * Updates the given column with the provided data about the given equipment.
     *
     * @param equipmentIds             The equipment to update.
     * @param equipmentFQR             The FQR of the equipment that must be checked to ensure this is the right instance of equipment.
     * @param numOfFQR                 The position of the equipment instance with that FQR.
     * @param columnIndex              The column to update.  The first attribute column's index is 0.
     * @param mappings                 The data to be added.
     * @return                         true if the equipment with the given FQR is found in the model.
     */
    protected boolean updateEquipment(List<Integer> equipmentIds, String equipmentFQR, Integer numOfFQR, Integer columnIndex, List<EquipmentDiscoveryMmsAttributeRef> mappings)
    {
        // Only rows whose ID is in equipmentIds and whose search location reference equals
        // equipmentFQR, ignoring case, are counted. Only the numOfFQR-th such row is updated, so a
        // false return means there are fewer than numOfFQR matching rows.
        boolean isFoundInModel = false;
        Integer fqrCounter = 0;
        for (int row = 0; row < getRowCount(); row++)
        {
            Object rowObj = dataVector.get(row);
            if ((rowObj instanceof Vector) && equipmentIds.contains(((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.EQUIPMENT_ID_COLUMN)))
            {// row is data
                Object searchLocation = getValueAt(row, EquipmentDiscoveryModel.SEARCH_LOCATION_COLUMN);
                if (searchLocation instanceof ObjRefDataType)
                {
                    // check if the FQRs are identical
                    if (((ObjRefDataType) searchLocation).getObjRef().getReference().equalsIgnoreCase(equipmentFQR))
                    {//since location is the same, start counting instances
                        fqrCounter++;
                        if (fqrCounter.equals(numOfFQR))
                        {
                            isFoundInModel = true;
                            updateColumns(row, columnIndex, mappings);
                        }
                    }
                }
            }
        }
        return isFoundInModel;
    }

    /**
     * Takes a row from the table and an index for a column that may need editing, and adds the data from mappings
     * into that column if the mapped attribute ref ID is also present in that column.
     *
     * @param row      The row about the equipment being updated.
     * @param columnIndex  The column that must be updated.  The first attribute column's index is 0.
     * @param attributeRefs    The data to be added.
     */
    private void updateColumns(int row, Integer columnIndex, List<EquipmentDiscoveryMmsAttributeRef> attributeRefs)
    {
        // for each column from first attref to last,
        // if the attrIds match find the mapping in the mapping list, if present, and add it to the column under the row.
        EquipmentDiscoveryMmsAttributeRef objectRef = null;

        Vector<Object> rowVector = (Vector<Object>) dataVector.elementAt(row);
        for (int i = EquipmentDiscoveryModel.BEGIN_ATTREF_COLUMNS; i < getColumnCount(); i++)
        {
            if ((columnIndex == -1) || (i == (columnIndex + EquipmentDiscoveryModel.BEGIN_ATTREF_COLUMNS)))
            {
                // columnProperties must be in the same order as the attribute columns.
                int discoveryAttrId = columnProperties.get(i - EquipmentDiscoveryModel.BEGIN_ATTREF_COLUMNS).attributeId;
                Data data = new Data();
                ObjRef ref = new ObjRef();
                // With no mapping for this attribute the cell gets an empty ObjRef. An attribute
                // error gives a nil ref named "ERROR".
                objectRef = getAttribute(discoveryAttrId, attributeRefs);
                if (objectRef != null)
                {
                    if ((objectRef.getAttributeError() != null) && (objectRef.getAttributeError().getCode() != 0))
                    {
                        ref.setNil(true);
                        ref.setItemName("ERROR");
                    }
                    else
                    {
                        ref.setItemName(objectRef.getUserName());
                        ref.setObjRef(objectRef.getMappedPointFQR());
                    }
                }
                data.setObjref(ref);
                DataType dataType = DataTypeFactory.getDataType(data, null);
                dataType.setConfigurable(true);
                dataType.setWritable(true);
                dataType.setValueRequired(false);

                // The cell is replaced only when its domain data differs, so an unchanged cell
                // keeps its existing object and modified flag. This needs every attribute cell,
                // including the waiting placeholder, to be an AbstractDataType.
                if (!data.equals(((AbstractDataType) rowVector.get(i)).getDomainData()))
                {
                    // On an EXISTING row a changed value is marked modified, so
                    // getModifiedAttributeData sends it. NEW rows are sent in full whatever the
                    // flag says, so their cells stay unmodified.
                    if (State.EXISTING.equals(rowVector.get(EquipmentDiscoveryModel.STATE_COLUMN)))
                    {
                        dataType.setModified(true);
                    }
                    else
                    {
                        dataType.setModified(false);
                    }
                    rowVector.setElementAt(dataType, i);
                }
            }
        }
    }

    /**
     * Get the attribute reference out of a list that matches the given discovery attribute ID.
     *
     * @param attrId                 The discovery attribute ID to match in the list.
     * @param attributeReferences    The list to iterate through to extract the matching attribute ref object.
     * @return                            The matching attribute ref object, or null if none is in the list.
     */
    private EquipmentDiscoveryMmsAttributeRef getAttribute(int attrId, List<EquipmentDiscoveryMmsAttributeRef> attributeReferences)
    {
        // The first reference with a matching attribute ID wins; null is returned when none
        // matches.
        EquipmentDiscoveryMmsAttributeRef attr = null;
        for (EquipmentDiscoveryMmsAttributeRef attribute : attributeReferences)
        {
            if (attribute.getAttributeId() == attrId)
            {
                attr = attribute;
                break;
            }
        }

        return attr;
    }

    /**
     * Gets the class of the given column.
     *
     * @param columnIndex
     *
     * @return the class of the given column.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        if (columnIndex == EquipmentDiscoveryModel.EQUIPMENT_ID_COLUMN)
        {
            return Integer.class;
        }
        else if (columnIndex == EquipmentDiscoveryModel.STATE_COLUMN)
        {
            // The state column holds State values, so it is reported as Enum.
            return Enum.class;
        }
        else if (columnIndex == EquipmentDiscoveryModel.EQUIPMENT_FQR_COLUMN)
        {
            return String.class;
        }
        else if (columnIndex == EquipmentDiscoveryModel.DEFINITION_OBJ_REF_COLUMN)
        {
            return ObjRef.class;
        }
        else
        {
            return DataType.class;
        }
    }

    /**
     * Determines if the given cell is editable.  The fixed information columns and cells that are
     * still waiting for data are not editable.
     *
     * @param row        The cell row.
     * @param column     The cell column.
     *
     * @return if the given cell is editable.
     */
    @Override
    public boolean isCellEditable(int row, int column)
    {
        if ((column == EquipmentDiscoveryModel.SEARCH_LOCATION_COLUMN) || (column == EquipmentDiscoveryModel.STATE_COLUMN) || (column == EquipmentDiscoveryModel.EQUIPMENT_ID_COLUMN) ||
            (column == EquipmentDiscoveryModel.ORIGINAL_SERVING_COLUMN) || (column == EquipmentDiscoveryModel.DEFINITION_OBJ_REF_COLUMN) || (column == EquipmentDiscoveryModel.EQUIPMENT_FQR_COLUMN))
        {
            return false;
        }
        else if (getValueAt(row, column).equals(waitingObject))
        {
            // disallow editing of cells while waiting for the MMS reply
            return false;
        }
        return true;
    }

    /**
     * Removes a row from the model.
     *
     * @param row the row to be removed
     */
    @Override
    public void removeRow(int row)
    {
        super.removeRow(row);
    }

    /**
     * Gets the equipment object references, paired with the table equipment IDs.
     *
     * @return the list of equipment object references.
     */
    public List<Pair<Integer, NavNode>> getEquipment()
    {
        List<Pair<Integer, NavNode>> equipmentObjRef = new ArrayList<>(getRowCount());
        for (int i = 0; i < getRowCount(); i++)
        {
            Object rowObj = dataVector.get(i);
            if (rowObj instanceof Vector)
            {// row is data
                Integer equipmentId = (Integer) ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.EQUIPMENT_ID_COLUMN);
                ObjRefDataType definition = (ObjRefDataType) ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.SEARCH_LOCATION_COLUMN);
                equipmentObjRef.add(new Pair<>(equipmentId, definition.getObjRef()));
            }
        }
        return equipmentObjRef;
    }

    /**
     * For newly created equipment, the property list contains both non-nil and nil objects.  This is so that the point ref attribute references that the user
     * cleared or modified will receive a 'clear' value for those attribute references in the Create List Methods.
     * For existing equipment, only actual modifications are included in the update property data.
     *
     * @param rowEquipmentId  the equipment id (column 1) of the row.
     *
     * @param includeEmpty    set to true to automatically include empty or nil property elements in the returned list.  For create list methods only.
     *
     * @return a list of properties of modified attribute data.
     */
    public List<Property> getModifiedAttributeData(Integer rowEquipmentId, boolean includeEmpty)
    {
        List<Property> modifiedAttributes = new ArrayList<>();
        Property modifiedAttribute = null;

        for (int i = 0; i < getRowCount(); i++)
        {
            Object rowObj = dataVector.get(i);
            if (rowObj instanceof Vector)
            {// row is data
                Integer equipmentId = (Integer) ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.EQUIPMENT_ID_COLUMN);
                if (equipmentId.equals(rowEquipmentId))
                {
                    Object equipmentState = ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.STATE_COLUMN);
                    for (int c = EquipmentDiscoveryModel.BEGIN_ATTREF_COLUMNS; c < ((Vector<Object>) rowObj).size(); c++)
                    {
                        Object colObj = ((Vector<Object>) rowObj).get(c);
                        if ((colObj instanceof ObjRefDataType))
                        {
                            ObjRefDataType colObjRef = (ObjRefDataType) colObj;
                            if ((colObjRef.getDomainData() != null) && (colObjRef.getDomainData().getObjref() != null))
                            {
                                // Without includeEmpty, nil references are skipped for every row
                                // state.
                                if (!includeEmpty && colObjRef.getDomainData().getObjref().isNil())
                                {
                                    continue;//skip to next column
                                }
                                // only save/include modified cells that have a value if equipment is existing;  all cells with values if equipment is new
                                if ((equipmentState instanceof State) && ((State) equipmentState == State.NEW) || colObjRef.isModified())
                                {

                                    EquipmentAttribute colAttrInfo = columnProperties.get(c - EquipmentDiscoveryModel.BEGIN_ATTREF_COLUMNS);

                                    ObjRef objRef = colObjRef.getDomainData().getObjref();

                                    // Modified cells are always sent, including cleared ones.
                                    // Unmodified cells on NEW rows are sent only when both the ref
                                    // and the item name are non-empty.
                                    if (colObjRef.isModified() || (objRef.getObjRef() != null && !objRef.getObjRef().isEmpty() && objRef.getItemName() != null && !objRef.getItemName().isEmpty()))
                                    {
                                        AttrRef attr = new AttrRef();
                                        // The AttrRef carries sourceAttributeId, while the
                                        // Property ID is the column's attributeId.
                                        attr.setId(colAttrInfo.sourceAttributeId);
                                        attr.setItemName(objRef.getItemName());
                                        attr.setContent(objRef.getObjRef());
                                        attr.setNil(objRef.isNil());

                                        Integer attrId = colAttrInfo.attributeId;
                                        modifiedAttribute = new Property();
                                        modifiedAttribute.setId(attrId);
                                        Data data = new Data();
                                        data.setAttrref(attr);
                                        modifiedAttribute.setData(data);
                                        modifiedAttributes.add(modifiedAttribute);
                                    }
                                }// end modified column case
                            }// end data/domainData, objref not null test
                        } /*end column objref cast test*/
                    } //end column to column (attribute reference) loop
                    // Only the first row with the ID is read.
                    break; //done with row
                } //equipmentId match
            }//Vector row test
        }//row loop
        return modifiedAttributes;
    }

    /**
     * For equipment, gets the original serves list.
     *
     * @param rowEquipmentId
     *
     * @return the original serving list data for the equipment
     */
    public List<Property> getOriginalServingData(Integer rowEquipmentId)
    {
        List<Property> equipmentServing = new ArrayList<>();
        for (int i = 0; i < getRowCount(); i++)
        {
            Object rowObj = dataVector.get(i);
            if (rowObj instanceof Vector)
            {// row is data

                Integer equipmentId = (Integer) ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.EQUIPMENT_ID_COLUMN);
                if (equipmentId.equals(rowEquipmentId))
                {
                    Object equipmentServingObj = ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.ORIGINAL_SERVING_COLUMN);
                    if ((equipmentServingObj instanceof ListOfDataType) && (((ListOfDataType) equipmentServingObj).getDomainData() != null))
                    {
                        Data addServingData = ((ListOfDataType) equipmentServingObj).getDomainData();

                        Property servingProp = new Property();
                        servingProp.setId(6049);
                        servingProp.setData(addServingData);
                        equipmentServing.add(servingProp);
                    }
                    break;
                }
            }
        }

        return equipmentServing;
    }

    /**
     * For equipment, gets the edited serves list.
     *
     * @param rowEquipmentId
     *
     * @return the edited serving list data for the equipment
     */
    public List<Property> getServingData(Integer rowEquipmentId)
    {
        List<Property> equipmentServing = new ArrayList<>();
        for (int i = 0; i < getRowCount(); i++)
        {
            Object rowObj = dataVector.get(i);
            if (rowObj instanceof Vector)
            {// row is data

                Integer equipmentId = (Integer) ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.EQUIPMENT_ID_COLUMN);
                if (equipmentId.equals(rowEquipmentId))
                {
                    Object equipmentServingObj = ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.SERVING_COLUMN);
                    if ((equipmentServingObj instanceof ListOfDataType) && (((ListOfDataType) equipmentServingObj).getDomainData() != null))
                    {
                        Data addServingData = ((ListOfDataType) equipmentServingObj).getDomainData();

                        Property servingProp = new Property();
                        servingProp.setId(6049);
                        servingProp.setData(addServingData);
                        equipmentServing.add(servingProp);
                    }
                    break;
                }
            }
        }

        return equipmentServing;
    }

    /**
     * Gets the edited equipment name data property for the selected equipment.
     *
     * @param rowEquipmentId
     * @param modifiedOnly
     *
     * @return the edited equipment name data property for the selected equipment (rowEquipmentId); with modifiedOnly set,
     * only if the equipment is new or the name was modified.
     */
    public List<Property> getEquipmentNameData(Integer rowEquipmentId, boolean modifiedOnly)
    {
        List<Property> equipmentName = new ArrayList<>();
        for (int rowIdx = 0; rowIdx < getRowCount(); rowIdx++)
        {
            Object rowObj = dataVector.get(rowIdx);
            if (rowObj instanceof Vector)
            {// row is data

                Integer equipmentId = (Integer) ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.EQUIPMENT_ID_COLUMN);
                if (equipmentId.equals(rowEquipmentId))
                {
                    Object equipmentNameObj = ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.EQUIPMENT_NAME_COLUMN);
                    if ((equipmentNameObj instanceof StringDataType) && (((StringDataType) equipmentNameObj).getDomainData() != null))
                    {
                        Object stateObj = ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.STATE_COLUMN);
                        // With modifiedOnly false, the name is returned whenever the cell has
                        // domain data.
                        if (!modifiedOnly || ((stateObj instanceof State) && ((State) stateObj == State.NEW)) || ((DataType) equipmentNameObj).isModified())
                        {
                            // only save/include modified cells that have a value for an existing equipment
                            Data nameData = ((StringDataType) equipmentNameObj).getDomainData();

                            Property equipmentNameProperty = new Property();
                            equipmentNameProperty.setId(2390);
                            equipmentNameProperty.setData(nameData);
                            equipmentName.add(equipmentNameProperty);
                        }
                    }
                    break;
                }
            }
        }

        return equipmentName;

    }

    /**
     * Gets the state of the selected row (equipment).
     *
     * @param rowEquipmentId
     *
     * @return the row state, or NEW if the row is not found.
     */
    public State getState(Integer rowEquipmentId)
    {
        // NEW is returned when no row has the ID or its state cell is not a State.
        State rowState = State.NEW;
        for (int rowIdx = 0; rowIdx < getRowCount(); rowIdx++)
        {
            Object rowObj = dataVector.get(rowIdx);
            if (rowObj instanceof Vector)
            {// row is data

                Integer equipmentId = (Integer) ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.EQUIPMENT_ID_COLUMN);
                if (equipmentId.equals(rowEquipmentId))
                {
                    Object stateObj = ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.STATE_COLUMN);
                    if (stateObj instanceof State)
                    {
                        rowState = (State) stateObj;
                    }
                    break;
                }
            }
        }
        return rowState;
    }

    /**
     * Gets the FQR string for the selected row (equipment).
     *
     * @param rowEquipmentId
     *
     * @return the row FQR, or null if there is none.
     */
    public String getEquipmentFQR(Integer rowEquipmentId)
    {
        String rowFQR = null;
        for (int rowIdx = 0; rowIdx < getRowCount(); rowIdx++)
        {
            Object rowObj = dataVector.get(rowIdx);
            if (rowObj instanceof Vector)
            {// row is data

                Integer equipmentId = (Integer) ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.EQUIPMENT_ID_COLUMN);
                if (equipmentId.equals(rowEquipmentId))
                {
                    Object fqrObj = ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.EQUIPMENT_FQR_COLUMN);
                    // An empty FQR is reported as null.
                    if ((fqrObj instanceof String) && !((String) fqrObj).isEmpty())
                    {
                        rowFQR = (String) fqrObj;
                    }
                    break;
                }
            }
        }
        return rowFQR;
    }

    /**
     * Gets the objRef for the definition for the selected row (equipment).
     *
     * @param rowEquipmentId
     *
     * @return the row objRef
     */
    public ObjRef getDefinitionObjRef(Integer rowEquipmentId)
    {
        ObjRef rowdefinitionObjRef = null;
        for (int rowIdx = 0; rowIdx < getRowCount(); rowIdx++)
        {
            Object rowObj = dataVector.get(rowIdx);
            if (rowObj instanceof Vector)
            {// row is data

                Integer equipmentId = (Integer) ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.EQUIPMENT_ID_COLUMN);
                if (equipmentId.equals(rowEquipmentId))
                {
                    Object fqrObj = ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.DEFINITION_OBJ_REF_COLUMN);
                    if (fqrObj instanceof ObjRef)
                    {
                        rowdefinitionObjRef = (ObjRef) fqrObj;
                    }
                    break;
                }
            }
        }
        return rowdefinitionObjRef;
    }

    /**
     * For an existing equipment entry, gets the name for the row of the table with that equipment.
     *
     * @param rowEquipmentId    The id of the equipment of the row.
     *
     * @return the equipment name.
     */
    public String getEquipmentName(Integer rowEquipmentId)
    {
        // Returns "" when the ID is missing or the cell is not a StringDataType.
        String name = "";
        for (int i = 0; i < getRowCount(); i++)
        {
            Object rowObj = dataVector.get(i);
            if (rowObj instanceof Vector)
            {// row is data

                Integer rowEquipId = (Integer) ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.EQUIPMENT_ID_COLUMN);
                if (rowEquipId.equals(rowEquipmentId))
                {
                    Object obj = ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.EQUIPMENT_NAME_COLUMN);
                    if ((obj instanceof StringDataType) && (((StringDataType) obj).getDomainData() != null))
                    {
                        name = ((StringDataType) obj).getDomainData().getString().getString();
                    }
                    break;
                }
            }
        }
        return name;
    }

    /**
     * For an existing equipment entry, gets the description for the row of the table with that equipment.
     *
     * @param rowEquipmentId    The id of the equipment of the row.
     *
     * @return the equipment description.
     */
    public String getEquipmentDescription(Integer rowEquipmentId)
    {
        String description = "";
        for (int i = 0; i < getRowCount(); i++)
        {
            Object rowObj = dataVector.get(i);
            if (rowObj instanceof Vector)
            {// row is data

                Integer rowEquipId = (Integer) ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.EQUIPMENT_ID_COLUMN);
                if (rowEquipId.equals(rowEquipmentId))
                {
                    Object obj = ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.DESCRIPTION_COLUMN);
                    if ((obj instanceof StringDataType) && (((StringDataType) obj).getDomainData() != null))
                    {
                        description = ((StringDataType) obj).getDomainData().getString().getString();
                    }
                    break;
                }
            }
        }
        return description;
    }

    /**
     * For equipment matching the given id, gets the edited equipment description data property.
     *
     * @param rowEquipmentId
     * @param modifiedOnly
     *
     * @return the edited equipment description data property for the selected equipment (rowEquipmentId).
     */
    public List<Property> getEquipmentDescriptionData(Integer rowEquipmentId, boolean modifiedOnly)
    {
        List<Property> equipmentDescription = new ArrayList<>();
        for (int rowIdx = 0; rowIdx < getRowCount(); rowIdx++)
        {
            Object rowObj = dataVector.get(rowIdx);
            if (rowObj instanceof Vector)
            {// row is data

                Integer equipmentId = (Integer) ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.EQUIPMENT_ID_COLUMN);
                if (equipmentId.equals(rowEquipmentId))
                {
                    Object equipmentDescriptionObj = ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.DESCRIPTION_COLUMN);
                    if ((equipmentDescriptionObj instanceof StringDataType) && (((StringDataType) equipmentDescriptionObj).getDomainData() != null))
                    {
                        Object stateObj = ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.STATE_COLUMN);
                        if (!modifiedOnly || ((stateObj instanceof State) && ((State) stateObj == State.NEW)) || ((DataType) equipmentDescriptionObj).isModified())
                        {
                            // only save/include modified cells that have a value for an existing equipment
                            Data nameData = ((StringDataType) equipmentDescriptionObj).getDomainData();

                            Property equipmentDescriptionProperty = new Property();
                            equipmentDescriptionProperty.setId(28);
                            equipmentDescriptionProperty.setData(nameData);
                            equipmentDescription.add(equipmentDescriptionProperty);
                        }
                    }
                    break;
                }
            }
        }
        return equipmentDescription;
    }

    /**
     * Adds the given relationship to the 'Serving' table column, for the given row of the table.
     *
     * @param rowIndexToUpdate    The index of the row of the table to update.
     * @param navNodes            The navigation node information to add to the relationships.
     * @param isNewRelationships
     */
    public void addRelationship(int rowIndexToUpdate, NavNode[] navNodes, boolean isNewRelationships)
    {
        Object obj = getValueAt(rowIndexToUpdate, EquipmentDiscoveryModel.SERVING_COLUMN);
        if (obj instanceof ListOfDataType)
        {
            ListOfDataType ldt = (ListOfDataType) obj;
            for (NavNode navNode : navNodes)
            {
                // addElement is expected to append at the end, so the last array entry is the
                // element that was just added.
                ldt.addElement();
                // set the object ref of the new element
                ObjRef lastAddedServingElement[] = ldt.getDomainData().getListof().getObjref();
                lastAddedServingElement[lastAddedServingElement.length - 1].setObjRef(navNode.getReference());
                lastAddedServingElement[lastAddedServingElement.length - 1].setItemName(navNode.getName());
            }
            // The flag is set for the whole list, replacing any earlier value.
            ldt.setModified(isNewRelationships);
            this.fireTableRowsUpdated(rowIndexToUpdate, rowIndexToUpdate);
        }
    }

    /**
     * Adds the given relationship to the 'Serving' table column, for the equipment with the given ID.
     *
     * @param id            The id of the equipment.
     * @param selectedNode  The navigation node information to add to the relationships.
     * @param isValueSelected
     */
    public void addRelationship(Integer id, Node selectedNode, boolean isValueSelected)
    {
        int rowIndexToUpdate = getRow(id);
        // An unknown ID leaves the table unchanged.
        if (rowIndexToUpdate >= 0)
        {
            DefaultNavNodeModel nodeItem = new DefaultNavNodeModel(selectedNode.getReference(), selectedNode.getItemName());
            addRelationship(rowIndexToUpdate, new NavNode[]
                            {
                                nodeItem
            }, isValueSelected);
        }
    }

    /**
     * Gets the row number for the given object ID.
     *
     * @param id     The object ID.
     *
     * @return the id's row number.
     */
    private int getRow(Integer id)
    {
        // Returns -1 when no row has the ID.
        int row = -1;
        for (int i = 0; i < getRowCount(); i++)
        {
            Object rowObj = dataVector.get(i);
            if (rowObj instanceof Vector)
            {// row is data

                Integer rowId = (Integer) ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.EQUIPMENT_ID_COLUMN);
                if (id.equals(rowId))
                {
                    row = i;
                    break;
                }
            }
        }
        return row;
    }

    /**
     * Gets the column tool tips.
     *
     * @return the column tool tips.
     */
    public List<String> getTableColumnToolTips()
    {
        return columnTooltips;
    }    
    
    /**
     * For checking if all rows have have relationships created.
     * 
     * @return true is there are no rows that don't have relationships created
     */
    public boolean allServingsFilled()
    {
        boolean allFilled = true;
        // Stops at the first row whose serving cell is empty. Every row must hold a ListOfDataType
        // in the serving column for the cast to succeed.
        for (int rowIdx = 0; (rowIdx < getRowCount()) && allFilled; rowIdx++)
        {
            Object rowObj = dataVector.get(rowIdx);
            if (rowObj instanceof Vector)
            {// row is data

                ListOfDataType servingData = (ListOfDataType) ((Vector<Object>) rowObj).get(EquipmentDiscoveryModel.SERVING_COLUMN);
                allFilled &= (servingData.getData().length() > 0);
            }
        }
        return allFilled;
    }

    /**
     * Lock used for locking updates to the table.
     */
    static class TableLock
    {
    }

}
