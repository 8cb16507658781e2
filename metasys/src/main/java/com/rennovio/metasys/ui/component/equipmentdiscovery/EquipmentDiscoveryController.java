/*
 * Keeps the table rows in one EquipmentDiscoveryModel, and the chosen definition with its
 * attribute list, as shared state. Choosing a definition reads its attributes, rebuilds the
 * columns and rediscovers any rows already present. Adding rows, rediscovering rows or a single
 * column, and saving all work through that same model. Discovery requests are built here and
 * passed to the model along with the ids of the rows they fill. Spaces of the Spaces view are
 * cached in two queues on first use and dropped when the tree changes or the table is cleared.
 * validate reports whether the rows are ready, and saveEquipment creates, writes or deletes them
 * on the server, after which deleted rows leave the table.
 */
package com.rennovio.metasys.ui.component.equipmentdiscovery;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.apache.log4j.Logger;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.ObjRef;
import com.rennovio.domain.core.Struct;
import com.rennovio.domain.core.StructElement;
import com.rennovio.domain.core.StructElementProp;
import com.rennovio.domain.core.ValueList;
import com.rennovio.domain.createitem.CreateItemResult;
import com.rennovio.domain.equipmentdiscovery.EquipmentDiscoveryMmsRequest;
import com.rennovio.domain.equipmentdiscovery.EquipmentDiscoveryMmsRequestEncoder;
import com.rennovio.domain.getnavview.Node;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.readpropertiesmultiple.Item;
import com.rennovio.domain.readpropertiesmultiple.Items;
import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.domain.reference.FullyQualifiedReferenceFormatException;
import com.rennovio.domain.type.ObjRefDataType;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.ui.component.osservices.HttpMessageChannel;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.util.ReadPropertyUtil;
import com.rennovio.framework.util.similarity.FuzzySearch;
import com.rennovio.framework.util.similarity.Match;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.ItemCreationWS;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.event.RefreshTreeEvent;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.util.NodeUtil;

/**
 * Drives the equipment discovery table: reads the chosen equipment definition's attributes (its
 * property 4560, one struct per attribute) into the table's columns, asks the server (equipment
 * discovery message) which controllers below each added item match the definition and which of
 * their points fill each attribute, matches the equipment to spaces of the site by name, checks the
 * rows and saves them: new equipment is created below the site's equipment folder, changed
 * equipment written, removed equipment deleted.
 */
public class EquipmentDiscoveryController implements IEquipmentDiscoveryController
{
    private static final Logger logger = Logger.getLogger(EquipmentDiscoveryController.class);

    /** Class of an equipment definition. */
    static final int EQUIPMENT_DEFINITION_CLASS = 807;
    /** Class of an equipment instance. */
    static final int EQUIPMENT_CLASS = 808;
    /** Class of a space. */
    static final int SPACE_CLASS = 806;
    /** The definition's attributes (list of structs). */
    static final int ATTRIBUTES_PROPERTY = 4560;
    /** An equipment's definition reference (the definition that serves it). */
    static final int DEFINITION_PROPERTY = 4563;
    /** Attribute ids of a definition start here (the attribute in row k is 7000 + k). */
    static final int FIRST_ATTRIBUTE_ID = 7000;
    /**
     * Read from each field device added as a row; its text becomes the row's name, falling back to
     * the tree node's name when missing or empty.
     */
    static final int NAME_PROPERTY = 2390;
    /**
     * Read alongside the name; a missing text becomes an empty description.
     */
    static final int DESCRIPTION_PROPERTY = 28;

    /**
     * Holds every row and cell; all methods here read and write the table through this one model,
     * so a model passed to setModel takes over from then on.
     */
    EquipmentDiscoveryModel model = new EquipmentDiscoveryModel();
    /** The spaces of the equipment's site, candidates of the name match. */
    Queue<SpaceCandidate> spacesTreeQueue = new LinkedList<SpaceCandidate>();
    /** The spaces below each supervisory device (by its reference). */
    Map<FullyQualifiedReference, Queue<SpaceCandidate>> naeSpacesTreeQueue = new HashMap<FullyQualifiedReference, Queue<SpaceCandidate>>();

    /**
     * Null whenever no valid definition is chosen, in which case adding rows, discovery and
     * validate all stop early.
     */
    private NavNode equipmentDefinition;
    /**
     * One entry per attribute column; entry i carries attribute id 7000 + i, and discover sends
     * these ids to select which columns a reply fills.
     */
    private List<EquipmentAttribute> attributes = new ArrayList<EquipmentAttribute>();

    public EquipmentDiscoveryController()
    {
        HttpMessageChannel.installIfAbsent();
        // Columns are built at once from the still-empty attribute list; they are rebuilt each
        // time the definition changes.
        setupColumnNames();
    }

    public EquipmentDiscoveryModel getModel()
    {
        return model;
    }

    public void setModel(EquipmentDiscoveryModel model)
    {
        this.model = model;
    }

    /** @return the definition's attributes, in column order */
    List<EquipmentAttribute> getAttributes()
    {
        return attributes;
    }

    // ------------------------------------------------------------------ definition

    public void updateEquipmentDefinitionReference(NavNode node)
    {
        // Only a node with a non-empty reference and class 807 counts as a definition; anything
        // else, null included, clears the definition and its attributes.
        if (node == null || node.getReference() == null || node.getReference().isEmpty()
                || node.getClassId() != EQUIPMENT_DEFINITION_CLASS)
        {
            equipmentDefinition = null;
            attributes = new ArrayList<EquipmentAttribute>();
        }
        else
        {
            equipmentDefinition = node;
            attributes = readAttributes(node.getReference());
        }
        // Columns are rebuilt in both branches, so they always match the current attribute list.
        setupColumnNames();
        // Rows added under the previous definition are searched again against the new one; the
        // int[] overload asks for every attribute column (-1).
        if (equipmentDefinition != null && model.getRowCount() > 0)
        {
            rediscoverEquipment(allRows());
        }
    }

    /** Reads a definition's attributes: each struct of property 4560 becomes one attribute. */
    static List<EquipmentAttribute> readAttributes(String definitionReference)
    {
        List<EquipmentAttribute> result = new ArrayList<EquipmentAttribute>();
        // A single read of property 4560; a missing property, data or list yields an empty
        // attribute list and an error log rather than an exception.
        Property p = readProperty(definitionReference, ATTRIBUTES_PROPERTY);
        if (p == null || p.getData() == null || p.getData().getListof() == null)
        {
            logger.error("The equipment definition " + definitionReference + " has no attributes");
            return result;
        }
        // The element descriptors come from the type description carried with the list; a break
        // anywhere in this getter chain throws NullPointerException, caught below to return the
        // empty list.
        List<StructElementProp> props = null;
        try
        {
            props = p.getData().getUniqueProp().getListofProp().getUniqueProp().getStructProp().getStructElementProp();
        }
        catch (NullPointerException e)
        {
            logger.error("The equipment definition " + definitionReference + " does not describe its attributes");
            return result;
        }
        Struct[] structs = p.getData().getListof().getStruct();
        // Struct i becomes attribute 7000 + i, so ids follow the struct order: the third struct
        // gets 7002.
        for (int i = 0; structs != null && i < structs.length; i++)
        {
            Map<Integer, String> values = new HashMap<Integer, String>();
            List<StructElement> elements = structs[i].getStructElement();
            // Element k is keyed by the id of descriptor k; pairing stops at the shorter of the
            // two lists, so surplus elements are dropped.
            for (int k = 0; elements != null && k < elements.size() && k < props.size(); k++)
            {
                values.put(props.get(k).getId(), text(elements.get(k)));
            }
            // Values are picked by element id; an id absent from the struct gives null for text
            // fields and 0 for numeric ones through toInt.
            result.add(new EquipmentAttribute(FIRST_ATTRIBUTE_ID + i, values.get(10), values.get(470), toInt(values.get(472)),
                    toInt(values.get(225)), values.get(5), toInt(values.get(117)), toInt(values.get(116)), values.get(471), props));
        }
        return result;
    }

    private static String text(Data d)
    {
        // A null Data or a null current value both give an empty string, never null.
        Object v = d == null ? null : d.getCurrentValue();
        return v == null ? "" : v.toString();
    }

    private static int toInt(String s)
    {
        try
        {
            // Null and empty give 0; otherwise the trimmed text is parsed, so " 12 " gives 12,
            // while "  " trims to empty, fails to parse and also gives 0.
            return s == null || s.isEmpty() ? 0 : Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /** @return one property of an item as the server reads it, or null */
    static Property readProperty(String reference, int propertyId)
    {
        // The same reference is passed as the first argument and as the only item; the first
        // property in any returned item whose id matches is returned, otherwise null.
        Items items = ReadPropertyUtil.createWithIdenticalAttributeLists(reference, Arrays.asList(reference),
                Arrays.asList(Integer.valueOf(propertyId)), null).execute();
        if (items == null || items.getItems() == null)
        {
            return null;
        }
        for (Item item : items.getItems())
        {
            if (item.getObject() != null && item.getObject().getProperty() != null)
            {
                for (Property p : item.getObject().getProperty())
                {
                    if (p.getId() != null && p.getId().intValue() == propertyId)
                    {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    /** @return the texts of some properties of an item (a property it lacks is left out) */
    public Map<Integer, String> readPropertyStrings(String reference, List<Integer> propertyIds)
    {
        // Properties without an id or data are skipped, so callers get null from get for them; a
        // repeated id keeps the last text read.
        Map<Integer, String> result = new HashMap<Integer, String>();
        Items items = ReadPropertyUtil.createWithIdenticalAttributeLists(reference, Arrays.asList(reference), propertyIds, null)
                .execute();
        if (items != null && items.getItems() != null)
        {
            for (Item item : items.getItems())
            {
                if (item.getObject() != null && item.getObject().getProperty() != null)
                {
                    for (Property p : item.getObject().getProperty())
                    {
                        if (p.getId() != null && p.getData() != null)
                        {
                            result.put(p.getId(), text(p.getData()));
                        }
                    }
                }
            }
        }
        return result;
    }

    public void setupColumnNames()
    {
        model.setupTableColumns(attributes);
    }

    /** @return the device the equipment is found at (of the first row, else of the definition, else the logged-in root) */
    public String getCurrentEquipSiteReference()
    {
        // The first row whose search-location cell holds an ObjRef with a parseable device wins;
        // rows without one are passed over.
        for (int row = 0; row < model.getRowCount(); row++)
        {
            Object o = model.getValueAt(row, EquipmentDiscoveryModel.SEARCH_LOCATION_COLUMN);
            if (o instanceof ObjRefDataType && ((ObjRefDataType) o).getObjRef() != null)
            {
                String device = deviceOf(((ObjRefDataType) o).getObjRef().getReference());
                if (device != null)
                {
                    return device;
                }
            }
        }
        String device = getCurrentDefnSiteReference();
        if (device != null)
        {
            return device;
        }
        // With no row device, no definition device and no root reference the result is an empty
        // string, not null.
        String root = FrameworkProperties.getRootDeviceReference();
        return root == null ? "" : root;
    }

    /** @return the device the chosen definition is kept at, or null */
    public String getCurrentDefnSiteReference()
    {
        return equipmentDefinition == null ? null : deviceOf(equipmentDefinition.getReference());
    }

    private static String deviceOf(String reference)
    {
        // Null, empty and unparseable references all give null, letting callers fall through to
        // their next choice.
        if (reference == null || reference.isEmpty())
        {
            return null;
        }
        try
        {
            return FullyQualifiedReference.parse(reference).getDeviceReference();
        }
        catch (FullyQualifiedReferenceFormatException e)
        {
            return null;
        }
    }

    // ------------------------------------------------------------------ rows

    public boolean addRow(NavNode[] treeNodes)
    {
        if (treeNodes == null || treeNodes.length == 0)
        {
            return false;
        }
        // Without a definition nothing can be matched, so the user is told and no row is added.
        if (equipmentDefinition == null)
        {
            WizardUtil.displayErrorBox(MetasysProperties.metasysFrameRootPane,
                    LangStringResources.getString("equipmentDiscovery.createDialog.message.noDefinition"));
            return false;
        }
        List<Integer> ids = new ArrayList<Integer>();
        List<NavNode> locations = new ArrayList<NavNode>();
        for (NavNode node : treeNodes)
        {
            // Every selected node is searched, field devices included, so each new field-device
            // row also gets its attribute cells from the reply.
            locations.add(node);
            if (!NodeUtil.getFieldDeviceClassIds().contains(Integer.valueOf(node.getClassId())))
            {
                // a device, integration or folder is searched: the controllers found below it become the rows
                continue;
            }
            Map<Integer, String> texts = readPropertyStrings(node.getReference(), Arrays.asList(NAME_PROPERTY, DESCRIPTION_PROPERTY));
            String name = texts.get(NAME_PROPERTY) != null && !texts.get(NAME_PROPERTY).isEmpty() ? texts.get(NAME_PROPERTY) : node.getName();
            String description = texts.get(DESCRIPTION_PROPERTY) == null ? "" : texts.get(DESCRIPTION_PROPERTY);
            // Each field-device row starts as NEW with the current definition; its row id is
            // collected to go with the discovery request.
            ids.add(model.addEquipment(node, EquipmentDiscoveryModel.State.NEW, name, description, null, definitionObjRef(), null, null));
        }
        // One request covers all nodes at once, and -1 asks for every attribute column; true is
        // returned even when no row was added here.
        discover(locations, ids, -1);
        return true;
    }

    public boolean addRow(NavNode treeNode, EquipmentDiscoveryModel.State discoveredState, String message, String setOfModObjRef,
            String instanceType, ObjRef fieldEquipObjRef, ObjRef[] servingRefs, List<ObjRef> assignedSpaceObjRefs)
    {
        if (treeNode == null)
        {
            return false;
        }
        // Hands the values straight to the model; only a null node is refused.
        model.addEquipment(treeNode, discoveredState, message, setOfModObjRef, instanceType, fieldEquipObjRef, servingRefs,
                assignedSpaceObjRefs);
        return true;
    }

    private ObjRef definitionObjRef()
    {
        if (equipmentDefinition == null)
        {
            return null;
        }
        // A new ObjRef on each call, carrying the definition's reference and name.
        ObjRef r = new ObjRef();
        r.setObjRef(equipmentDefinition.getReference());
        r.setItemName(equipmentDefinition.getName());
        return r;
    }

    /** Sends one discovery request for the search locations; the reply fills the rows' columns. */
    private void discover(List<NavNode> locations, List<Integer> ids, int columnIndex)
    {
        // Nothing is sent without a definition or with no location.
        if (equipmentDefinition == null || locations.isEmpty())
        {
            return;
        }
        List<FullyQualifiedReference> searchLocations = new ArrayList<FullyQualifiedReference>();
        // Locations are de-duplicated by reference text; nodes with a null or unparseable
        // reference are skipped (the latter with a log) while the rest are still sent.
        Set<String> seen = new HashSet<String>();
        for (NavNode n : locations)
        {
            if (n.getReference() == null || !seen.add(n.getReference()))
            {
                continue;
            }
            try
            {
                searchLocations.add(FullyQualifiedReference.parse(n.getReference()));
            }
            catch (FullyQualifiedReferenceFormatException e)
            {
                logger.error("Not a reference: " + n.getReference());
            }
        }
        List<Integer> attributeIds = new ArrayList<Integer>();
        // Index -1 selects all attribute ids; any other value selects only that attribute, e.g. 2
        // gives [7002], and a value past the list gives an empty selection.
        for (int i = 0; i < attributes.size(); i++)
        {
            if (columnIndex == -1 || columnIndex == i)
            {
                attributeIds.add(attributes.get(i).attributeId);
            }
        }
        // The request names the archive, the definition and the search locations; the model gets
        // it encoded, together with the row ids and the column index.
        EquipmentDiscoveryMmsRequest request = new EquipmentDiscoveryMmsRequest(MetasysProperties.getArchiveName(),
                equipmentDefinition.getReference(), searchLocations, attributeIds);
        model.discoverEquipment(new EquipmentDiscoveryMmsRequestEncoder(request), ids, Integer.valueOf(columnIndex));
    }

    public boolean removeRow(int[] rows)
    {
        if (rows == null || rows.length == 0)
        {
            return false;
        }
        // Works on a sorted copy, leaving the caller's array untouched.
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        // Walking from the highest row down keeps the indexes still to visit valid after a
        // removal: for {1, 3}, row 3 goes first, then row 1.
        for (int i = sorted.length - 1; i >= 0; i--)
        {
            int row = sorted[i];
            if (row < 0 || row >= model.getRowCount())
            {
                continue;
            }
            Object state = model.getValueAt(row, EquipmentDiscoveryModel.STATE_COLUMN);
            // A NEW row exists only in the table, so it is simply dropped.
            if (state == EquipmentDiscoveryModel.State.NEW)
            {
                model.removeRow(row);
            }
            else
            {
                // existing equipment is deleted on save
                model.setValueAt(EquipmentDiscoveryModel.State.DELETED, row, EquipmentDiscoveryModel.STATE_COLUMN);
            }
        }
        return true;
    }

    public void prepareForDelete()
    {
        // Empties the table and both space caches, so the next space match reloads the spaces.
        model.setRowCount(0);
        spacesTreeQueue.clear();
        naeSpacesTreeQueue.clear();
    }

    public void addRelationship(int row, NavNode[] nodes)
    {
        model.addRelationship(row, nodes, true);
    }

    public void updateColumn(int index, String reference)
    {
        for (int row = 0; row < model.getRowCount(); row++)
        {
            // Cells still waiting for a discovery reply are left alone.
            if (model.getValueAt(row, index) == EquipmentDiscoveryModel.waitingObject)
            {
                continue;
            }
            Data data = new Data();
            ObjRef ref = new ObjRef();
            // A null or empty reference clears the cell with a nil ObjRef instead of a blank
            // reference.
            if (reference == null || reference.isEmpty())
            {
                ref.setNil(true);
            }
            else
            {
                ref.setObjRef(reference);
            }
            data.setObjref(ref);
            // A new DataType per row, so no two rows share one value; it is flagged configurable,
            // writable, optional and modified.
            DataType dt = com.rennovio.domain.type.DataTypeFactory.getDataType(data, null);
            dt.setConfigurable(true);
            dt.setWritable(true);
            dt.setValueRequired(false);
            dt.setModified(true);
            model.setValueAt(dt, row, index);
        }
    }

    public void clearServing()
    {
        for (int row = 0; row < model.getRowCount(); row++)
        {
            // Every row's serving cell is replaced by a fresh empty serving value.
            model.setValueAt(EquipmentDiscoveryModel.createServingDataType(null), row, EquipmentDiscoveryModel.SERVING_COLUMN);
        }
    }

    public void rediscoverEquipment(int column)
    {
        // column is an index into the attribute list and is passed unchanged to discover.
        discoverRows(allRows(), column);
    }

    public void rediscoverEquipment(int[] rows)
    {
        discoverRows(rows, -1);
    }

    private void discoverRows(int[] rows, int columnIndex)
    {
        List<NavNode> locations = new ArrayList<NavNode>();
        List<Integer> ids = new ArrayList<Integer>();
        for (int row : rows)
        {
            // Out-of-range rows and rows without an ObjRef search location are left out of the
            // request.
            if (row < 0 || row >= model.getRowCount())
            {
                continue;
            }
            Object location = model.getValueAt(row, EquipmentDiscoveryModel.SEARCH_LOCATION_COLUMN);
            if (location instanceof ObjRefDataType && ((ObjRefDataType) location).getObjRef() != null)
            {
                locations.add(((ObjRefDataType) location).getObjRef());
                // The row id is read as an Integer; ids and locations stay in step, one pair per
                // kept row.
                ids.add((Integer) model.getValueAt(row, EquipmentDiscoveryModel.EQUIPMENT_ID_COLUMN));
            }
        }
        discover(locations, ids, columnIndex);
    }

    private int[] allRows()
    {
        // Holds 0 to rowCount - 1; empty when the table has no rows.
        int[] rows = new int[model.getRowCount()];
        for (int i = 0; i < rows.length; i++)
        {
            rows[i] = i;
        }
        return rows;
    }

    // ------------------------------------------------------------------ spaces

    /** A space of the site, matched by its name. */
    static final class SpaceCandidate
    {
        /**
         * Reference of the space in the tree, used for the serving relationship.
         */
        final String reference;
        final String name;

        SpaceCandidate(String reference, String name)
        {
            this.reference = reference;
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /** Reads the spaces (class 806 items) of the Spaces navigation view, all of them and by the device each is kept at. */
    void loadSpaces()
    {
        // Both caches are cleared first; a failed read leaves them empty, so rediscoverSpaces
        // tries to load again on its next call.
        spacesTreeQueue.clear();
        naeSpacesTreeQueue.clear();
        try
        {
            collectSpaces(ItemMonitoringAndCommandingWS.getNavView("", "Spaces", 93, 99, false, -1, "1.0"));
        }
        catch (CommandExecutionException e)
        {
            logger.error("Unable to read the spaces tree", e);
        }
    }

    private void collectSpaces(Node node)
    {
        if (node == null || node.getNode() == null)
        {
            return;
        }
        for (Node child : node.getNode())
        {
            if (child.getClassId() == SPACE_CLASS)
            {
                SpaceCandidate space = new SpaceCandidate(child.getReference(), child.getItemName());
                spacesTreeQueue.add(space);
                try
                {
                    // The device reference is parsed a second time so the map key is a
                    // FullyQualifiedReference, matching the map's key type.
                    FullyQualifiedReference device = FullyQualifiedReference.parse(
                            FullyQualifiedReference.parse(child.getReference()).getDeviceReference());
                    // Spaces are grouped by device, creating each device's queue the first time
                    // one of its spaces appears.
                    Queue<SpaceCandidate> q = naeSpacesTreeQueue.get(device);
                    if (q == null)
                    {
                        q = new LinkedList<SpaceCandidate>();
                        naeSpacesTreeQueue.put(device, q);
                    }
                    q.add(space);
                }
                catch (FullyQualifiedReferenceFormatException e)
                {
                    // a space without a device reference counts for the site only
                }
            }
            // Every child is descended into, space or not, so spaces nested under folders or other
            // spaces are collected too.
            collectSpaces(child);
        }
    }

    /** Serves each row's equipment with the space whose name is most like the equipment's name or description. */
    public void rediscoverSpaces(int[] rows)
    {
        // Spaces are loaded lazily, on the first call or after the caches were cleared.
        if (spacesTreeQueue.isEmpty())
        {
            loadSpaces();
        }
        // Null means every row.
        int[] targets = rows == null ? allRows() : rows;
        for (int row : targets)
        {
            if (row < 0 || row >= model.getRowCount())
            {
                continue;
            }
            Integer id = (Integer) model.getValueAt(row, EquipmentDiscoveryModel.EQUIPMENT_ID_COLUMN);
            // Each row is matched against a copy of the cached queue, using both the equipment's
            // name and its description as search texts.
            Match m = FuzzySearch.searchForMatch(new LinkedList<SpaceCandidate>(spacesTreeQueue),
                    new String[] {model.getEquipmentName(id), model.getEquipmentDescription(id)});
            // The serving cell is reset first, so a row with no match ends up serving no space
            // rather than keeping its old one.
            model.setValueAt(EquipmentDiscoveryModel.createServingDataType(null), row, EquipmentDiscoveryModel.SERVING_COLUMN);
            if (m != null)
            {
                SpaceCandidate space = (SpaceCandidate) m.candidate;
                // The best match is added as a relationship through a node built from the space's
                // reference and name.
                model.addRelationship(row, new NavNode[] {new DefaultNavNodeModel(space.reference, space.name)}, true);
            }
        }
    }

    public void receiveTreeChangeNotification(RefreshTreeEvent.TREE_TYPE treeType)
    {
        // Any tree change drops both caches, whatever the tree type; the next space match reloads
        // them.
        spacesTreeQueue.clear();
        naeSpacesTreeQueue.clear();
    }

    // ------------------------------------------------------------------ check and save

    /**
     * @return true when the rows can be saved: a definition is chosen, every row has its
     *         discovery answered (no cell waits), a valid name that no other row has, and valid cells
     */
    public boolean validate()
    {
        // No definition or no rows means nothing can be saved.
        if (equipmentDefinition == null || model.getRowCount() == 0)
        {
            return false;
        }
        Set<String> names = new HashSet<String>();
        for (int row = 0; row < model.getRowCount(); row++)
        {
            // Rows marked for deletion are not checked.
            if (model.getValueAt(row, EquipmentDiscoveryModel.STATE_COLUMN) == EquipmentDiscoveryModel.State.DELETED)
            {
                continue;
            }
            // Only the name column and the columns after it are checked.
            for (int col = EquipmentDiscoveryModel.EQUIPMENT_NAME_COLUMN; col < model.getColumnCount(); col++)
            {
                Object cell = model.getValueAt(row, col);
                // A cell still waiting for its reply fails the check, except in the description
                // column.
                if (cell == EquipmentDiscoveryModel.waitingObject && col != EquipmentDiscoveryModel.DESCRIPTION_COLUMN)
                {
                    return false;
                }
                // Any other DataType cell that reports itself invalid fails the check.
                if (cell instanceof DataType && cell != EquipmentDiscoveryModel.waitingObject && !((DataType) cell).isValid())
                {
                    return false;
                }
            }
            Integer id = (Integer) model.getValueAt(row, EquipmentDiscoveryModel.EQUIPMENT_ID_COLUMN);
            String name = model.getEquipmentName(id).trim();
            // Names are compared trimmed and lower-cased, so "AHU-1" and " ahu-1 " count as the
            // same; an empty name fails too.
            if (name.isEmpty() || !names.add(name.toLowerCase()))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Saves the rows: new equipment is created below the site's equipment folder (name,
     * description, definition, serving spaces and attribute points), changed equipment gets its
     * changed values written and removed equipment is deleted. Saved rows become existing ones.
     *
     * @param showResult tell the user how the save went
     * @return the created equipment by the reference of the item it was discovered at
     */
    public Map<String, String> saveEquipment(boolean showResult)
    {
        // Keeps insertion order, so the result lists created equipment in row order.
        Map<String, String> created = new LinkedHashMap<String, String>();
        List<String> failures = new ArrayList<String>();
        // Deleted rows are only collected here and removed after the loop, so row indexes inside
        // the loop stay valid.
        List<Integer> deletedRows = new ArrayList<Integer>();
        for (int row = 0; row < model.getRowCount(); row++)
        {
            Integer id = (Integer) model.getValueAt(row, EquipmentDiscoveryModel.EQUIPMENT_ID_COLUMN);
            EquipmentDiscoveryModel.State state = model.getState(id);
            String name = model.getEquipmentName(id);
            // Each row's failure is caught and recorded, so one bad row does not stop the others.
            try
            {
                if (state == EquipmentDiscoveryModel.State.NEW)
                {
                    String ref = createEquipment(id, row);
                    if (ref != null)
                    {
                        Object location = model.getValueAt(row, EquipmentDiscoveryModel.SEARCH_LOCATION_COLUMN);
                        if (location instanceof ObjRefDataType && ((ObjRefDataType) location).getObjRef() != null)
                        {
                            // Keyed by the search location's reference; two rows from the same
                            // location keep only the later one.
                            created.put(((ObjRefDataType) location).getObjRef().getReference(), ref);
                        }
                        // The new reference and the EXISTING state turn the row into saved
                        // equipment, and its modified flags are cleared.
                        model.setValueAt(ref, row, EquipmentDiscoveryModel.EQUIPMENT_FQR_COLUMN);
                        model.setValueAt(EquipmentDiscoveryModel.State.EXISTING, row, EquipmentDiscoveryModel.STATE_COLUMN);
                        markSaved(row);
                    }
                }
                else if (state == EquipmentDiscoveryModel.State.DELETED)
                {
                    String ref = model.getEquipmentFQR(id);
                    // Without a known reference nothing is deleted on the server, but the row
                    // still leaves the table.
                    if (ref != null)
                    {
                        ItemCreationWS.deleteItem(ref, null);
                    }
                    deletedRows.add(Integer.valueOf(row));
                }
                else
                {
                    // Only values flagged as changed are gathered, plus the serving spaces when
                    // that cell was edited; all are written in one call, and nothing is written
                    // when there are no changes or no reference.
                    List<Property> changes = new ArrayList<Property>();
                    changes.addAll(model.getEquipmentNameData(id, true));
                    changes.addAll(model.getEquipmentDescriptionData(id, true));
                    changes.addAll(model.getModifiedAttributeData(id, true));
                    if (isServingModified(row))
                    {
                        changes.addAll(model.getServingData(id));
                    }
                    String ref = model.getEquipmentFQR(id);
                    if (!changes.isEmpty() && ref != null)
                    {
                        ItemMonitoringAndCommandingWS.writePropertyMultiple(DomainObjectUtilities.createView(changes), ref,
                                EQUIPMENT_CLASS, null);
                        markSaved(row);
                    }
                }
            }
            catch (Exception e)
            {
                logger.error("Unable to save the equipment " + name, e);
                failures.add(name + ": " + e.getMessage());
            }
        }
        // Removed from the highest index down, e.g. [2, 5] removes 5 then 2, so lower indexes are
        // not shifted.
        for (int i = deletedRows.size() - 1; i >= 0; i--)
        {
            model.removeRow(deletedRows.get(i).intValue());
        }
        // One refresh after all writes and removals.
        model.fireTableDataChanged();
        // The folder is reloaded only when equipment was created.
        if (!created.isEmpty())
        {
            // the navigation tree shows the new equipment in its folder
            WizardUtil.reloadChildNodes(MetasysComponentDirector.getNavFrame(), equipmentFolder());
        }
        if (showResult)
        {
            if (failures.isEmpty())
            {
                // The success message gets the number of created items.
                WizardUtil.displayMessageBox(MetasysProperties.metasysFrameRootPane,
                        MessageFormat.format(LangStringResources.getString("equipmentDiscovery.saveDialog.message.success"), created.size()));
            }
            else
            {
                // Failures are listed one per line, each as name and exception message.
                StringBuilder b = new StringBuilder();
                for (String f : failures)
                {
                    b.append(f).append('\n');
                }
                WizardUtil.displayErrorBox(MetasysProperties.metasysFrameRootPane, b.toString());
            }
        }
        return created;
    }

    private boolean isServingModified(int row)
    {
        Object serving = model.getValueAt(row, EquipmentDiscoveryModel.SERVING_COLUMN);
        // Only a DataType cell flagged modified counts; any other cell means unchanged.
        return serving instanceof DataType && ((DataType) serving).isModified();
    }

    private void markSaved(int row)
    {
        // Clearing the flags from the name column onward keeps the next save from writing the same
        // values again.
        for (int col = EquipmentDiscoveryModel.EQUIPMENT_NAME_COLUMN; col < model.getColumnCount(); col++)
        {
            Object cell = model.getValueAt(row, col);
            if (cell instanceof DataType && cell != EquipmentDiscoveryModel.waitingObject)
            {
                ((DataType) cell).setModified(false);
            }
        }
    }

    /** Creates one new equipment; @return its reference, or null (the reason is thrown) */
    private String createEquipment(Integer id, int row) throws Exception
    {
        String name = model.getEquipmentName(id);
        String parent = equipmentFolder();
        // The new item's reference joins folder and name with a dot, e.g. folder F and name AHU1
        // give F.AHU1.
        String ref = parent + "." + name;
        com.rennovio.domain.getview.Object equipment = new com.rennovio.domain.getview.Object();
        equipment.setClassId(EQUIPMENT_CLASS);
        equipment.setRef(ref);
        List<Property> properties = new ArrayList<Property>();
        properties.addAll(model.getEquipmentNameData(id, false));
        properties.addAll(model.getEquipmentDescriptionData(id, false));
        // The row's own definition comes first; the currently chosen definition is the fallback.
        ObjRef definition = model.getDefinitionObjRef(id);
        if (definition == null)
        {
            definition = definitionObjRef();
        }
        if (definition != null)
        {
            Data d = new Data();
            d.setObjref(definition);
            properties.add(new Property(d, Integer.valueOf(DEFINITION_PROPERTY)));
        }
        // Serving spaces and attribute values go in with the create call, not as a later write.
        properties.addAll(model.getServingData(id));
        properties.addAll(model.getModifiedAttributeData(id, false));
        equipment.setProperty(properties);
        CreateItemResult result = ItemCreationWS.createItem(parent, equipment);
        // A non-zero status raises the server's error text; a null result or status counts as
        // success and the built reference is returned.
        if (result != null && result.getStatusCode() != null && result.getStatusCode().intValue() != 0)
        {
            throw new CommandExecutionException(result.getErrorString());
        }
        return ref;
    }

    /** @return the folder new equipment goes to: the device's child named "equipment" (any case) */
    private String equipmentFolder()
    {
        // The folder is looked for under the device the rows were found at.
        String device = getCurrentEquipSiteReference();
        for (Node child : WizardUtil.getNodeList(device))
        {
            // The first child named equipment, in any case, is used.
            if ("equipment".equalsIgnoreCase(child.getItemName()))
            {
                return child.getReference();
            }
        }
        // With no such child, a path-style reference below the device is built instead.
        return device + "/equipment";
    }
}
