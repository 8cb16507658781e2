/*
 * Drives a table of field controllers. It loads existing controllers from the archive, offers NAE,
 * integration, template and device-type choices, adds rows copied from a selected row, and saves
 * each kind of change through web-service and transport calls. Loading runs on a background thread
 * that keeps at most ten readFieldControllers requests open. Each reply reaches updateData and
 * adds rows to the shared model under LOCK. Parameter (CAF) values are read and written through a
 * second transport in batches of ten controllers, paced by currentRequests and the static
 * cafSaveLock semaphore. Saving runs its steps in a fixed order on a worker thread, records every
 * failure in failedRequests, and ends with a success callback or a retry dialog.
 */
package com.rennovio.metasys.ui.component.rapidarchive;

import com.rennovio.components.Callback;
import com.rennovio.domain.core.AttrRef;
import com.rennovio.domain.core.BACoid;
import com.rennovio.domain.core.BooleanPointer;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.DomainString;
import com.rennovio.domain.core.Enum;
import com.rennovio.domain.core.EnumProp;
import com.rennovio.domain.core.IntegerPointer;
import com.rennovio.domain.core.ListofProp;
import com.rennovio.domain.core.LongPointer;
import com.rennovio.domain.core.ObjRef;
import com.rennovio.domain.core.Pair;
import com.rennovio.domain.core.StringProp;
import com.rennovio.domain.core.Struct;
import com.rennovio.domain.core.StructElement;
import com.rennovio.domain.core.StructElementProp;
import com.rennovio.domain.core.StructProp;
import com.rennovio.domain.core.UniqueProp;
import com.rennovio.domain.core.ValueList;
import com.rennovio.domain.createitem.CreateItemResult;
import com.rennovio.domain.getnavview.Node;
import com.rennovio.domain.getview.Group;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.SubGroup;
import com.rennovio.domain.getview.View;
import com.rennovio.domain.getview.ViewData;
import com.rennovio.domain.objects.Objects;
import com.rennovio.domain.rapidarchive.RapidArchiveMmsController;
import com.rennovio.domain.rapidarchive.RapidArchiveMmsIntegration;
import com.rennovio.domain.rapidarchive.RapidArchiveMmsReply;
import com.rennovio.domain.rapidarchive.RapidArchiveMmsRequest;
import com.rennovio.domain.rapidarchive.RapidArchiveMmsRequestEncoder;
import com.rennovio.domain.readpropertiesmultiple.Item;
import com.rennovio.domain.readpropertiesmultiple.Items;
import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.domain.reference.FullyQualifiedReferenceFormatException;
import com.rennovio.domain.trunkutilities.CafModel;
import com.rennovio.domain.trunkutilities.CafObject;
import com.rennovio.domain.trunkutilities.CafObjectsModel;
import com.rennovio.domain.trunkutilities.CafProperty;
import com.rennovio.domain.trunkutilities.ControllerObject;
import com.rennovio.domain.trunkutilities.TrunkUtilitiesMmsReply;
import com.rennovio.domain.trunkutilities.TrunkUtilitiesMmsRequest;
import com.rennovio.domain.type.AbstractDataType;
import com.rennovio.domain.type.DataTypeFactory;
import com.rennovio.domain.type.EnumDataType;
import com.rennovio.domain.type.ObjRefDataType;
import com.rennovio.domain.type.StringDataType;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.domain.writepropertymultiple.WritePropertyMultipleResponseData;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.framework.mve.MVEValidationCanceledException;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.Option;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.framework.util.ReadPropertyUtil;
import com.rennovio.framework.util.ZipAndEncode;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.ArchiveWS;
import com.rennovio.metasys.command.remote.ItemCreationWS;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWSImpl;
import com.rennovio.metasys.command.remote.WritePropertyMultipleException;
import com.rennovio.metasys.ui.component.GetDiscoveryStatusDirectable;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.equipmentdiscovery.EquipmentDiscoveryController;
import com.rennovio.metasys.ui.component.pointlisteditor.PointListRow;
import com.rennovio.metasys.ui.component.pointlisteditor.PropertiesBuilder;
import com.rennovio.metasys.ui.component.trunkutilities.CafApiReplyListener;
import com.rennovio.metasys.ui.component.trunkutilities.CafApiTransport;
import com.rennovio.metasys.ui.component.trunkutilities.ParameterDefinition;
import com.rennovio.metasys.ui.component.trunkutilities.ViewModeOption;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.util.NodeUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Registered as the listener on both transports. updateData(int, RapidArchiveMmsReply) receives
 * field-controller search replies, and updateData(CafModel) and saveReply receive the parameter
 * read and write replies for requests this class sent. insertNewFieldController needs
 * loadNaeIntegrationMap to have run first, because it takes NAEs and integrations from that map.
 */
public class RapidArchiveController implements RapidArchiveReplyListener,
        CafApiReplyListener {
    /**
     * Parent reference whose direct children loadTemplateMap reads as controller templates. The
     * text is passed to WizardUtil.getNodeList as it stands.
     */
    private static final String CONTROLLER_TEMPLATES_REFERENCE = "SCT:SCT/$site.ControllerTemplates";
    /**
     * Property id given to a parameter column when its CafObject carries no properties.
     * getParameterColumns and addCafColumns both use it, so the column keys they build match and
     * readCafData can find the column a pair belongs to.
     */
    private static final int DEFAULT_VALUE_ATTR = 3113;

    private static Logger logger = Logger
            .getLogger(RapidArchiveController.class);

    /**
     * Shared search transport. readFieldControllers returns an event key that comes back as AckKey
     * in updateData, where it is looked up in searchRequests to recover the NAE the request was
     * for.
     */
    private RapidArchiveTransport transport = RapidArchiveTransport
            .getInstance();
    /**
     * Shared parameter transport. Replies to readCafData arrive in updateData(CafModel) and
     * replies to writeCafData in saveReply, and both paths end in receiveRequest.
     */
    private CafApiTransport cafTransport = CafApiTransport
            .getInstance();

    /**
     * Table model that holds every row. The loader thread, the save worker and the caller all use
     * it. Row additions from insertNewFieldController and from search replies are serialized
     * through LOCK.
     */
    private RapidArchiveFieldControllerModel model = new RapidArchiveFieldControllerModel();

    /**
     * Maps each NAE reference to its integration nodes and is filled by loadNaeIntegrationMap.
     * Insertion order is kept, so the no-row case of insertNewFieldController picks the first NAE
     * in site and tree order. An NAE without integrations maps to an empty list, not to null.
     */
    private Map<ObjRef, List<Node>> naeIntegrationMap = new LinkedHashMap<ObjRef, List<Node>>();
    /**
     * Caches device-type options per integration reference. getDeviceTypesForIntegration fills an
     * entry once and returns it on every later call. No method here removes entries, so discovery
     * is not repeated for an integration that already has a cached result.
     */
    private Map<String, Option[]> integrationDeviceMap = new HashMap<String, Option[]>();
    /**
     * Maps the field controller type read from attribute 3060 to the templates of that type. Each
     * loadTemplateMap call rebuilds it from scratch, and getTemplates reads it by class id.
     */
    private Map<Integer, List<Node>> classTemplateMap = new LinkedHashMap<Integer, List<Node>>();
    /**
     * Maps a controller reference string, in the form FullyQualifiedReference.toString() produces,
     * to the template ObjRef recorded for it. Search replies add entries and
     * writeControllersWithChangedTemplate updates or removes them. save hands the map to the model
     * to find rows whose template changed.
     */
    private Map<String, ObjRef> deviceTemplateMap = new LinkedHashMap<String, ObjRef>();
    /**
     * Holds the outstanding search requests, mapping each event key to the NAE node it was sent
     * for. Its size limits the loader thread to ten open requests. Both the put in the loader and
     * the remove in updateData are synchronized on the map itself.
     */
    private Map<Integer, NavNode> searchRequests = new HashMap<Integer, NavNode>();

    /**
     * Load counters. searchedNAEs is fixed before the loader starts, completedNAEs and failedNAEs
     * grow with each reply, and the closing status message is chosen when completed equals
     * searched.
     */
    private int searchedNAEs;
    private int completedNAEs;
    private int failedNAEs = 0;
    /**
     * Save progress counters. updateProgress reports (sent + completed) * 50 / toSend, so one unit
     * that has been both sent and completed adds its full share to the percentage.
     */
    private int totalNumberCompleted;
    private int totalNumberSent;
    private int totalNumberToSend = 0;
    /**
     * Maps the reference or label of each failed action to its status. It is cleared at the start
     * of each save, and an empty map at the end is the only success condition. A second failure
     * under the same key replaces the earlier status.
     */
    private HashMap<String, Integer> failedRequests = new HashMap<String, Integer>();

    /**
     * Save and view options, set through updateViewOptions or updateRacOptions. They are read when
     * save, saveCafModel and readCafData run, not when they are set.
     */
    public boolean recreatePoints = true;
    public boolean createMuiObjects = true;
    public boolean readWriteOnlineCaf = false;
    public boolean writeOnlineAndArchiveCaf = false;
    /**
     * Fixed at construction. It is passed to the model whenever a row's parameter reference or the
     * modified parameter model is computed.
     */
    private boolean isParameterSheet;
    /**
     * Trunk connection handed to online parameter requests. readCafData and saveCafModel attach it
     * only when readWriteOnlineCaf is true.
     */
    private TrunkUtilityConnection connection;

    private static final Integer LABEL_ID = 10; // Property LABEL
    private static final Integer SHORT_NAME_ID = 470; // Property RAP ShortName
    private static final Integer RAP_POINT_TYPE_ID = 472; // Property RAP
                                                          // Point Type
    private static final Integer ATTRIBUTE_ID = 225; // PROP_ATTRIBUTE
    private static final Integer INSTANCE_ID = 5; // PROP_INSTANCE
    private static final Integer NET_POINT_ADDRESS_ID = 117; // PROP_POINT_ADDRESS
    private static final Integer NET_POINT_TYPE_ID = 116; // PROP_POINT_TYPE
    private static final Integer SEARCH_CRITERIA_ID = 471; // Property RAP
                                                           // Search Criteria
    public static final Integer SHORT_NAME_MAX_LENGTH = 32;
    /**
     * Size limit for the instance and search-criteria string elements. truncatePointName keeps the
     * last this many characters of a longer name.
     */
    private static final Integer POINT_NAME_MAX_LENGTH = 400;
    /**
     * Upper bound on the point structs in a generated equipment definition, also used as the list
     * limit. Usable points past this count are dropped.
     */
    private static final int EQUIP_DEF_MAX_ATTRS = 200;
    /**
     * Receives every status and progress message. It is called from the caller's thread, from the
     * loader and save worker threads, and from updateData.
     */
    private final Callback updateWizardStatusMsgCallback;
    /**
     * Guards row additions and the validation pass. insertNewFieldController and the success
     * branch of updateData both hold it, so a search reply cannot add rows while a copy reads row
     * values and picks free names.
     */
    final Object LOCK = new Object();

    /**
     * Number of parameter requests still waiting for a reply. readCafData adds one per request and
     * writeCafModel adds one per batch. receiveRequest removes one per reply and calls
     * model.updateErrors when the count reaches zero.
     */
    private int currentRequests = 0;
    /**
     * Static, so every instance shares the one permit. writeCafModel takes the permit, sends a
     * batch, then waits on a second acquire that succeeds only after saveReply releases. As a
     * result only one batch is being written at any time, even across instances.
     */
    private static final Semaphore cafSaveLock = new Semaphore(1);

    /**
     * @return the isParameterSheet
     */
    protected boolean isParameterSheet() {
        return isParameterSheet;
    }

    /**
     * The parameter-sheet flag cannot change after construction. The callback is called without
     * null checks throughout loading and saving.
     */
    public RapidArchiveController(boolean isParameterSheet,
            Callback updateWizardStatusMsgCallback) {
        this.updateWizardStatusMsgCallback = updateWizardStatusMsgCallback;
        this.isParameterSheet = isParameterSheet;
    }

    public RapidArchiveFieldControllerModel getModel() {
        return model;
    }

    /**
     * Sets the point and equipment creation options with online parameter
     * access turned off.
     */
    public void updateRacOptions(boolean recreatePoints,
            boolean createMuiObjects) {
        updateViewOptions(recreatePoints, createMuiObjects, false, false);
    }

    /**
     * The two online flags steer parameter traffic. readWriteOnlineCaf sends reads and writes over
     * the trunk connection. writeOnlineAndArchiveCaf matters only when readWriteOnlineCaf is also
     * true, and then saveCafModel writes each batch online and to the archive. The point and
     * equipment flags are read only by save.
     */
    public void updateViewOptions(boolean recreatePoints,
            boolean createMuiObjects, boolean readWriteOnlineCaf,
            boolean writeOnlineAndArchiveCaf) {
        this.recreatePoints = recreatePoints;
        this.createMuiObjects = createMuiObjects;
        this.readWriteOnlineCaf = readWriteOnlineCaf;
        this.writeOnlineAndArchiveCaf = writeOnlineAndArchiveCaf;
    }

    /**
     * Reads Field Controller data from remote server in a background thread and
     * populates the Field Controller Model.
     */
    public void populateExistingControllers(final ArrayList<NavNode> devices) {
        // All three counters restart so the status messages reflect only this load.
        searchedNAEs = 0;
        completedNAEs = 0;
        failedNAEs = 0;

        // With no site nodes, nothing is searched, no status message is sent and the model is left
        // as it was.
        final List siteNodes = NodeUtil.getSiteNodes();
        if (siteNodes != null && !siteNodes.isEmpty()) {
            // Determine how many archives/sites/NAEs exist
            if (devices.size() == 0) {
                for (Object siteNodeObject : siteNodes) {
                    DefaultNavNodeModel node = (DefaultNavNodeModel) siteNodeObject;

                    for (int i = 0; i < node.getChildCount(); i++) {
                        TreeNode child = node.getChildAt(i);
                        if (child instanceof NavNode) {
                            NavNode nav = (NavNode) child;
                            if (NodeUtil.isSupervisor(nav)) {
                                searchedNAEs++;
                            }
                        }
                    }
                }
            } else {
                for (NavNode nav : devices) {
                    if (NodeUtil.isSupervisor(nav)) {
                        searchedNAEs++;
                    }
                }
            }

            // Shown on the caller's thread before any request is sent. completedNAEs is still 0
            // here.
            updateWizardStatusMsgCallback
                    .execute(MessageFormat
                            .format(LangStringResources
                                    .getString("rapidArchive.fieldController.loading"),
                                    (completedNAEs),
                                    (searchedNAEs)));

            // Requests are sent from a separate thread because the loop below may sleep while ten
            // replies are outstanding. Replies are handled in updateData, not here.
            new Thread("Rapid Archive Data Loader") {
                @Override
                public void run() {
                    // An empty list is filled here with every NavNode child of every site,
                    // supervisors or not, which changes the list the caller passed in.
                    // Non-supervisors are skipped below.
                    if (devices.size() == 0) {
                        for (Object siteNodeObject : siteNodes) {
                            DefaultNavNodeModel node = (DefaultNavNodeModel) siteNodeObject;

                            for (int i = 0; i < node.getChildCount(); i++) {
                                TreeNode child = node.getChildAt(i);
                                if (child instanceof NavNode) {
                                    NavNode nav = (NavNode) child;
                                    devices.add(nav);
                                }
                            }
                        }
                    }

                    // Only nodes that NodeUtil.isSupervisor accepts get a request, the same test
                    // used to count searchedNAEs, so completedNAEs can reach searchedNAEs.
                    for (NavNode node : devices) {
                        if (NodeUtil.isSupervisor(node)) {
                            // keep at most 10 outstanding requests
                            while (searchRequests.size() >= 10) {
                                try {
                                    sleep(250);
                                } catch (InterruptedException e) {
                                    logger.error(e.getMessage(), e);
                                }
                            }

                            // If the node reference does not parse, the default-constructed
                            // reference is kept and a request is still sent with it.
                            FullyQualifiedReference fqr = new FullyQualifiedReference();
                            try {
                                fqr = FullyQualifiedReference.parse(node
                                        .getReference());
                            } catch (FullyQualifiedReferenceFormatException e) {
                                logger.error("Error creating payload: ", e);
                            }
                            // Each request carries the archive name and customer id read at this
                            // moment, together with the NAE reference.
                            RapidArchiveMmsRequestEncoder payload = createPayload(fqr);
                            // A reply that comes back before its key is stored waits in
                            // updateData for this lock.
                            synchronized (searchRequests) {
                                Integer eventKey = transport.readFieldControllers(
                                        payload, RapidArchiveController.this);

                                // The node stored here is what updateData uses as the NAE of every
                                // controller in the matching reply.
                                searchRequests.put(eventKey, node);
                            }
                        }
                    }
                }
            }.start();
        } else {
            // With no sites, searchedNAEs stays 0 and no loader thread starts.
            logger.error("Invalid NavTree - Aborting load of Field Controllers");
        }
    }

    /**
     * Reads the field controllers below the given reference from the hardware
     * navigation view and passes them to
     * {@link #populateExistingControllers(Collection)}.
     * 
     * @param fqr
     *            the reference whose hardware children are loaded
     */
    public void populateExistingControllers(String fqr) {
        Node node = null;
        try {

            // Reads the hardware view below fqr with the arguments passed as given. Only the
            // direct children of the returned node become devices.
            node = ItemMonitoringAndCommandingWS.getNavView(fqr, "Hardware",
                    53, 1, false, -1, "1.0");

        } catch (CommandExecutionException e) {
            logger.error("Error Loading field controllers", e);
            // A failed read ends the load with the error status and an empty argument, and the
            // model is not changed.
            updateWizardStatusMsgCallback.execute(MessageFormat.format(
                    LangStringResources
                            .getString("rapidArchive.fieldController.doneLoadingErrors"),
                    ""));
            return;
        }

        // Each child keeps its reference, name and class id. devices is declared as a Collection,
        // so the call resolves to the Collection overload, which reads properties on this thread
        // instead of starting the loader thread.
        if (node != null && node.getNode() != null && !node.getNode().isEmpty()) {
            Collection<DefaultNavNodeModel> devices = new ArrayList();
            for (Node tempNode : node.getNode()) {
                DefaultNavNodeModel device = new DefaultNavNodeModel(
                        tempNode.getReference(), tempNode.getItemName());
                device.setClassId(tempNode.getClassId());
                devices.add(device);
            }
            populateExistingControllers(devices);
        } else {
            logger.error("Error Loading field controllers, no data returned from GetNavView");
            updateWizardStatusMsgCallback.execute(MessageFormat.format(
                    LangStringResources
                            .getString("rapidArchive.fieldController.doneLoadingErrors"),
                    ""));
        }
    }

    /**
     * @param devices
     *            the field controllers to add to the model as existing
     *            controllers
     */
    public void populateExistingControllers(
            Collection<DefaultNavNodeModel> devices) {
        // A set, so a reference listed twice is read only once. A row is still added for each
        // device in the loop below.
        final Set<String> fqrs = new HashSet<String>();
        // Attributes read for every controller: 908 gives the type, 2858 the MAC address and 12193
        // the template reference. No other attributes are requested.
        final List<Integer> attributes = new ArrayList<Integer>(
                Arrays.asList(new Integer[] {
                        Integer.valueOf(908),
                        Integer.valueOf(12193), Integer.valueOf(2858) }));

        for (DefaultNavNodeModel device : devices) {
            fqrs.add(device.getReference());
        }

        // One batched read covers all references and is addressed to the first one in the set, so
        // devices must hold at least one entry. A null or empty result leaves every controller
        // with no attributes.
        final Items data = ReadPropertyUtil
                .createWithIdenticalAttributeLists(fqrs.iterator().next(),
                        fqrs, attributes,
                        new ItemMonitoringAndCommandingWSImpl()).execute();

        // Every device becomes a row even when no item matched it. Its attributes then fall back
        // to the defaults set below.
        for (DefaultNavNodeModel fieldController : devices) {

            Map<Integer, Object> attributeList = new HashMap<Integer, Object>();

            // Find the items in data that match the ref of the fieldController
            if (data != null && data.getItems() != null
                    && !data.getItems().isEmpty()) {
                for (Item item : data.getItems()) {
                    // References are matched ignoring case, and the break means only the first
                    // matching item is used.
                    if (item.getObject() != null
                            && fieldController.getReference().equalsIgnoreCase(
                                    item.getObject().getRef())) {
                        // Loop through the properties to find the useful
                        // ones
                        for (Property property : item.getObject()
                                .getProperty()) {
                            // Properties without data are left out, so the containsKey checks
                            // below treat them as absent.
                            if (property.getData() != null) {
                                attributeList.put(property.getId(),
                                        property.getData().getCurrentValue());
                            }
                        }
                        break;
                    }
                }
            }

            // A reference that does not parse skips only this controller. The others are still
            // added.
            FullyQualifiedReference fqr = null;
            try {
                fqr = FullyQualifiedReference.parse(fieldController
                        .getReference());
            } catch (FullyQualifiedReferenceFormatException e) {
                logger.error("Failed to parse FQR", e);
                continue;
            }
            String controllerName = fieldController.getName();
            ObjRef naeRef = new ObjRef();
            // The NAE is the device part of the reference, and the integration is its parent
            // reference.
            naeRef.setObjRef(fqr.getDeviceReference());
            ObjRef bdnRef = new ObjRef();
            bdnRef.setObjRef(fqr.getParent().toString());
            Integer classId = fieldController.getClassId();
            String description = null;
            // The type comes from the content of the 908 enum and is 12 when absent. An enum whose
            // content is "5" gives type 5.
            int type = (attributeList
                    .containsKey(908) ? Integer
                    .valueOf(
                            ((Enum) attributeList
                                    .get(908))
                            .getContent()).intValue()
                    : 12);
            String mapperFqr = null;
            // The MAC address is kept only when attribute 2858 came back as an IntegerPointer;
            // otherwise it is null.
            IntegerPointer macAddress = attributeList.get(2858) instanceof IntegerPointer ? (IntegerPointer) attributeList
                    .get(2858) : null;
            LongPointer instance = null;
            String neuronId = null;
            String dsn1 = null;
            String dsn2 = null;
            IntegerPointer interfaceFieldBus = null;
            Integer serialClassVersion = null;
            String arcnetAddress = null;
            List picconItems = null;
            // Starts as an empty ObjRef, so a row without attribute 12193 still carries a template
            // reference object.
            ObjRef serialReference = new ObjRef();

            if (attributeList
                    .containsKey(12193)
                    && attributeList
                            .get(12193) instanceof ObjRef) {
                serialReference = (ObjRef) attributeList
                        .get(12193);
            }

            String classVersion = null;
            // Rows are added as EXISTING with false as the last flag, while
            // insertNewFieldController adds NEW rows with true. Fields not read here are passed as
            // null.
            model.addFieldController(fqr, controllerName, naeRef, bdnRef,
                    classId, description, type, mapperFqr, macAddress,
                    instance, null, null, null, null, null, neuronId,
                    dsn1, dsn2, interfaceFieldBus,
                    serialClassVersion, arcnetAddress, picconItems,
                    serialReference, null, classVersion,
                    RapidArchiveFieldControllerModel.State.EXISTING, false);
        }
        // The table is refreshed once after all rows are added, then the done message is shown.
        // This path reports no error status even when items were missing from the read.
        model.fireTableDataChanged();
        updateWizardStatusMsgCallback.execute(LangStringResources
                .getString("rapidArchive.fieldController.doneLoading"));
    }

    private RapidArchiveMmsRequestEncoder createPayload(FullyQualifiedReference fqr) {
        // The archive name and customer id are read on every call, so later changes to the
        // properties apply to later requests.
        String archiveName = MetasysProperties.getArchiveName();
        // A null or empty customer id becomes 0, and "42" becomes 42.
        int customerId = (FrameworkProperties.customerId != null && !FrameworkProperties.customerId
                .isEmpty() ? Integer
                .valueOf(FrameworkProperties.customerId) : 0);

        return new RapidArchiveMmsRequestEncoder(new RapidArchiveMmsRequest(
                archiveName, customerId, fqr));
    }

    /**
     * Retrieves available NAEs and BDNs from Archives and populates the
     * naeIntegrationMapModel.
     */
    @SuppressWarnings("unchecked")
    public void loadNaeIntegrationMap() {
        // Cleared first so a reload replaces the previous choices instead of adding to them.
        naeIntegrationMap.clear();
        final List siteNodes = NodeUtil.getSiteNodes();
        if (siteNodes != null && !siteNodes.isEmpty()) {
            for (Object siteNodeObject : siteNodes) {
                DefaultNavNodeModel node = (DefaultNavNodeModel) siteNodeObject;
                // Nodes are read three levels below each site. Only those accepted by
                // isSupervisoryDevice become keys, and only their children accepted by
                // isIntegration are listed.
                for (Node nae : WizardUtil.getNodeList(node.getReference(),
                        3)) {
                    // Filter for NAEs
                    if (NodeUtil.isSupervisoryDevice(nae.getClassId())) {
                        // A new list for each NAE, so an NAE with no integration children is still
                        // a key with an empty list.
                        List<Node> integrations = new ArrayList();
                        for (Node bdn : nae.getNode()) {
                            // Filter for BDNs
                            if (NodeUtil.isIntegration(bdn.getClassId())) {
                                integrations.add(bdn);
                            }
                        }
                        // The key carries both the reference and the item name. getIntegrations
                        // finds a list only for an ObjRef that is equal to this key.
                        ObjRef ref = new ObjRef();
                        ref.setObjRef(nae.getReference());
                        ref.setItemName(nae.getItemName());

                        naeIntegrationMap.put(ref, integrations);
                    }
                }
            }
        } else {
            logger.error("Invalid NavTree - Aborting load of Field Controllers");
        }
    }

    /**
     * Provides a collection of available NAEs to choose from.
     */
    public Collection<ObjRef> getNaes() {
        // The key set is a live view of the map, so a later loadNaeIntegrationMap changes what a
        // caller already holding it sees.
        return naeIntegrationMap.keySet();
    }

    /**
     * Provides a collection of available BDN Integrations based on a particular
     * NAE selected.
     */
    public Collection<Node> getIntegrations(ObjRef nae) {
        // Returns null for an NAE that is not a key. insertNewFieldController iterates the result
        // directly, so the NAE it passes must come from this map.
        return naeIntegrationMap.get(nae);
    }

    /**
     * Groups the children of CONTROLLER_TEMPLATES_REFERENCE by field controller type so that
     * getTemplates can offer the templates matching a row's class id.
     */
    @SuppressWarnings("unchecked")
    public void loadTemplateMap() {
        classTemplateMap.clear();

        // Only the direct children of the template folder are read.
        Collection<Node> allTemplates = WizardUtil.getNodeList(
                CONTROLLER_TEMPLATES_REFERENCE,
                1);
        if (allTemplates != null && !allTemplates.isEmpty()) {

            // Only the field controller type is read
            final List<Integer> attributeIds = Arrays
                    .asList(new Integer[] { 3060 });
            // The first template reference becomes the target of the batched read below. All
            // references go into one set.
            String nodeRef = "";
            final Set<String> templateRefs = new HashSet<String>();
            for (Node template : allTemplates) {
                if (nodeRef.isEmpty()) {
                    nodeRef = template.getReference();
                }

                templateRefs.add(template.getReference());
            }

            // One read covers all templates. A null or empty result leaves the map empty.
            final Items data = ReadPropertyUtil
                    .createWithIdenticalAttributeLists(nodeRef, templateRefs,
                            attributeIds,
                            new ItemMonitoringAndCommandingWSImpl()).execute();

            if (data != null && data.getItems() != null
                    && data.getItems().size() > 0) {
                for (Node template : allTemplates) {
                    // The 1023 start value is never stored, because a template enters the map only
                    // after a 3060 property has set the type.
                    Integer fieldControllerType = Integer.valueOf(1023);

                    // Find data for the reference matching the template
                    for (Item item : data.getItems()) {

                        com.rennovio.domain.getview.Object object = item.getObject();
                        if (object != null
                                && object.getRef().equalsIgnoreCase(
                                        template.getReference())) {
                            // Templates without a type are not added
                            for (Property property : object.getProperty()) {
                                if (property != null
                                        && property.getId().intValue() == 3060) {
                                    // The value must be numeric text, and a value of "197" files
                                    // the template under key 197. Non-numeric text throws
                                    // NumberFormatException out of this method and leaves the map
                                    // partly filled.
                                    fieldControllerType = Integer
                                            .valueOf(property.getValueAsString());

                                    ObjRef ref = new ObjRef();
                                    ref.setObjRef(template.getReference());
                                    ref.setItemName(template.getItemName());

                                    // Templates of the same type share one list, in the order they
                                    // were read.
                                    if (classTemplateMap.containsKey(fieldControllerType)) {
                                        List<Node> currentTemplates = classTemplateMap
                                                .get(fieldControllerType);

                                        currentTemplates.add(template);
                                    } else {
                                        List<Node> newTemplates = new ArrayList();
                                        newTemplates.add(template);
                                        classTemplateMap.put(fieldControllerType, newTemplates);
                                    }
                                    // Only the first 3060 property is used, and the outer break
                                    // stops at the first matching item.
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Retrieves list of available templates based on a particular Class ID.
     */
    public Collection<Node> getTemplates(Integer classId) {
        // Returns the stored list itself, so a caller that changes it changes the map. An unknown
        // class id gets a new empty list.
        if (classTemplateMap != null && classTemplateMap.containsKey(classId)) {
            List<Node> templates = classTemplateMap.get(classId);
            if (templates != null) {
                return templates;
            }
        }

        return new ArrayList<Node>();
    }

    /**
     * Retrieves available device types based on the specific BDN integration
     * selected.
     */
    public Option[] getDeviceTypesForIntegration(String bdn) {
        // A null or empty integration reference gets an empty array without running discovery.
        if (bdn != null && !bdn.isEmpty()) {
            // Discovery runs only the first time an integration is asked for. Later calls return
            // the cached options.
            if (!integrationDeviceMap.containsKey(bdn)) {
                GetDiscoveryStatusDirectable cmd = MetasysComponentFactory
                        .instance()
                        .createGetDiscoveryStatusDirectable();
                cmd.setReference(bdn);
                cmd.setSubReference(null);
                // The discovery option and the two engineering parameters are passed as given.
                cmd.setDiscoveryOption(4);
                cmd.setEngParam1(new Long(0));
                cmd.setEngParam2(new Long(0));
                cmd.execute();
                LongPointer[] discoveredDeviceClasses = cmd
                        .getDeviceClassIds();
                // An empty result is returned without being cached, so discovery runs again on the
                // next call for this integration.
                if (discoveredDeviceClasses == null
                        || discoveredDeviceClasses.length < 1) {
                    // fail when not found
                    return new Option[0];
                }

                // One option per discovered class id, in discovery order. insertNewFieldController
                // takes the first option's value as the class id of a new row.
                Option[] devices = new Option[discoveredDeviceClasses.length];
                for (int i = 0; i < discoveredDeviceClasses.length; i++) {
                    int deviceClassID = discoveredDeviceClasses[i].getValue()
                            .intValue();

                    // The label is the class id's entry in enumeration set 508, and the value is
                    // the class id as an Integer.
                    devices[i] = new Option(DictionaryUtil.getEnumItem(
                            508,
                            deviceClassID), deviceClassID);
                }

                integrationDeviceMap.put(bdn, devices);
            }

            return integrationDeviceMap.get(bdn);
        }

        return new Option[0];
    }

    /**
     * Returns the first name after the given one that keeps its prefix and digit width and is not
     * in existingNames. AHU07 gives AHU08, AHU09 gives AHU10, and AHU99 grows to AHU100.
     */
    private String generateName(String name, Set<String> existingNames) {
        // Trailing digits are stripped to form the base, so FD-4 gives base FD- and end 4.
        String base = name.replaceAll("\\d*$", "");
        String end = name.replace(base, "");

        // A name without trailing digits gets a space and counts from 0, so Room becomes Room 1,
        // or Room 2 if Room 1 is taken.
        if (end.isEmpty()) {
            base += " ";
            end = "0";
        }

        // The number of digits sets the zero padding, so 007 becomes 008.
        int length = end.length();
        int nextStartPoint = 0;
        // A digit run too long for an int throws here, and counting then starts again from 0, so
        // X12345678901 becomes X00000000001.
        try {
            nextStartPoint = Integer.valueOf(end);
        } catch (NumberFormatException nfe) {
            logger.debug(nfe.getMessage(), nfe);
        }

        String temp = name;

        // Returns at the first free candidate. existingNames is finite, so the loop always ends.
        while (true) {
            String append = Integer.toString(++nextStartPoint);
            while (append.length() < length) {
                append = "0" + append;
            }

            temp = base + append;

            if (!existingNames.contains(temp)) {
                return temp;
            }
        }
    }

    /**
     * Returns a list of child nodes from the given node
     * 
     * If child nodes are not instance of List, then a List is created and
     * children added to it, otherwise the list is returned.
     */
    @SuppressWarnings("unchecked")
    private List<Node> getChildrenAsList(Node node) {
        List<Node> nodes;

        // A null node gets a fresh list that is attached to nothing, so insertNewFieldController
        // then counts only the names found in the model.
        if (node == null) {
            return new ArrayList<Node>();
        } else if (node.getNode() instanceof List) {
            nodes = node.getNode();
        } else {
            // A collection that is not a List is copied into a list that replaces it on the node,
            // so later changes made through the returned list show on the node.
            if (node.getNode() != null) {
                nodes = new ArrayList<Node>(node.getNode());
            } else {
                nodes = new ArrayList<Node>();
            }
            node.setNode(nodes);
        }

        return nodes;
    }

    /**
     * Inserts a new field controller into the model. With a row given, the new
     * controller copies that row with the next free name, reference, MAC
     * address and instance. Without a row, it uses the first NAE that has an
     * integration.
     * 
     * @param currentRow
     *            the row number to be copied, or a negative value for none.
     */
    @SuppressWarnings("unchecked")
    public void insertNewFieldController(int currentRow) {
        // Holds LOCK for the whole insert so that a search reply in updateData cannot add rows
        // while row values are read and free names are computed.
        synchronized (LOCK) {

            // Defaults used when no row is given: reference and name FD-4, type 5, MAC address 4,
            // class id 197 and class version -1.
            FullyQualifiedReference fqr = new FullyQualifiedReference("", "",
                    "FD-4");
            String name = "FD-4";
            ObjRef nae = null;
            ObjRef bdn = new ObjRef();
            ObjRef serial = new ObjRef();
            String description = "";
            int type = 5;
            IntegerPointer macAddress = new IntegerPointer(Integer.valueOf(4));
            String mapperFqr = "";
            int classId = 197;
            Integer serialClass = null;
            LongPointer instance = null;
            String neuronId = null;
            String ipAddr = null;
            String ipMask = null;
            String ipRouter = null;
            IntegerPointer fieldBusAddress = null;
            String arcnetAddress = null;
            List picconItems = null;
            Integer controllerNumber = null;
            Boolean dhcpEnabled = null;
            String classVersion = "-1";

            // Copy branch. Column 0 holds the reference, 1 the name, 2 the NAE, 3 the integration,
            // 4 the class id, 5 the description and 6 the type. Columns 10 to 14 and 19 are read
            // further down.
            if (currentRow >= 0) {
                // NAE column
                nae = ((ObjRefDataType) model.getValueAt(currentRow,
                        2))
                        .getDomainData().getObjref();

                // BDN column
                ObjRefDataType bdnData = (ObjRefDataType) model.getValueAt(
                        currentRow,
                        3);
                ObjRef ref = bdnData.getDomainData().getObjref();
                // A nil integration cell leaves bdn as an empty ObjRef.
                if (!ref.isNil()) {
                    bdn.setObjRef(ref.getObjRef());
                    bdn.setItemName(ref.getItemName());
                }

                // The template is copied only when it is set and named, and its display name comes
                // from the model's naming for a new template.
                ObjRef serialRef = model.getSelectedTemplate(currentRow);
                if (!serialRef.isNil() && serialRef.getItemName() != null) {
                    serial.setObjRef(serialRef.getObjRef());
                    serial.setItemName(model
                            .getUsernameForNewTemplate(serialRef.getItemName()));
                }

                // The integration node is found by exact reference equality among the NAE's
                // integrations. With no match, currentBdn stays null and the children list below
                // is empty.
                Node currentBdn = null;
                for (Node node : this.getIntegrations(nae)) {
                    if (node.getReference().equals(bdn.getObjRef())) {
                        currentBdn = node;
                        break;
                    }
                }

                // Names and reference endings from both the saved children and the unsaved model
                // rows decide together which names are free.
                List<Node> children = getChildrenAsList(currentBdn);
                String[] tempSplit;

                Set<String> childrenNames = new HashSet<String>(children.size());
                for (int i = 0; i < children.size(); i++) {
                    childrenNames.add(children.get(i).getItemName());
                }

                // Only the last segment of each reference, split by the model's FQR_DELIMITERS, is
                // kept, because generateName below works on that segment alone.
                Set<String> childrenFQRs = new HashSet<String>(children.size());
                for (int i = 0; i < children.size(); i++) {
                    tempSplit = children.get(i).getReference()
                            .split(RapidArchiveFieldControllerModel.FQR_DELIMITERS);
                    childrenFQRs.add(tempSplit[tempSplit.length - 1]);
                }

                // Include names and references of rows on the same integration
                // that are not yet saved
                for (int i = 0; i < model.getRowCount(); i++) {
                    // A row counts when its integration cell equals this row's integration. The
                    // source row itself is included, so its own name is never reused.
                    if (((ObjRefDataType) model.getValueAt(i,
                            3))
                            .getDomainData().getObjref()
                            .equals(bdnData.getDomainData().getObjref())) {
                        childrenNames
                                .add(((DataType) model.getValueAt(
                                        i,
                                        1))
                                        .getData());

                        tempSplit = ((StringDataType) model
                                .getValueAt(
                                        i,
                                        0))
                                .getData()
                                .split(RapidArchiveFieldControllerModel.FQR_DELIMITERS);
                        childrenFQRs.add(tempSplit[tempSplit.length - 1]);
                    }
                }

                // Name column
                DataType data = (DataType) model.getValueAt(currentRow,
                        1);

                // Copying FD-4 when FD-5 is already used on the integration gives FD-6.
                name = generateName(data.getData(), childrenNames);

                // FQR column
                String fqrString = ((StringDataType) model.getValueAt(
                        currentRow, 0))
                        .getData();

                // Only the last segment of the source reference is incremented. The new reference
                // has empty leading parts.
                tempSplit = fqrString
                        .split(RapidArchiveFieldControllerModel.FQR_DELIMITERS);
                fqrString = tempSplit[tempSplit.length - 1];
                fqrString = generateName(fqrString, childrenFQRs);
                fqr = new FullyQualifiedReference("", "", fqrString);

                // Description column
                DataType descData = (DataType) model.getValueAt(currentRow,
                        5);

                // The description follows the new name only when it equaled the source name.
                // Copying AHU-1 described as AHU-1 gives AHU-2 described as AHU-2; any other
                // description is copied unchanged.
                if (data.getData().equals(descData.getData())) {
                    description = name;
                } else {
                    description = descData.getData();
                }

                // Type column
                type = Integer.valueOf(((AbstractDataType) model.getValueAt(
                        currentRow,
                        6))
                        .getDomainData().getEnum().getContent());
                // The model chooses the next MAC address for this integration, stored in a new
                // IntegerPointer for this row.
                macAddress.setValue(model.getNextMacAddress(bdn.getObjRef()));
                // Class id column
                String classData = (((AbstractDataType) model
                        .getValueAt(
                                currentRow,
                                4))
                        .getDomainData().getEnum().getContent());
                // A class cell whose enum content is null gives 1023.
                classId = classData != null ? Integer.valueOf(classData)
                        .intValue() : 1023;

                Object future = model.getValueAt(currentRow,
                        19);

                // The serial class is copied only when column 19 holds an EnumDataType.
                if (future != null && future instanceof EnumDataType) {
                    serialClass = ((EnumDataType) future).getEnumItem();
                }

                // Asks the archive for row count plus one free instance ids. An id attribute that
                // does not parse is skipped, and a failed call leaves the list empty.
                List<Integer> validInstances = new ArrayList<Integer>();
                try {
                    NodeList instanceList = ArchiveWS.GetAvailableInstanceIds(model
                            .getRowCount() + 1)
                            .getElementsByTagName("instance");
                    for (int i = 0; i < instanceList.getLength(); i++) {
                        org.w3c.dom.Node instanceTag = instanceList.item(i);
                        if (instanceTag.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                            try {
                                validInstances
                                        .add(Integer
                                                .valueOf(((Element) instanceTag)
                                                        .getAttribute("id")));
                            } catch (NumberFormatException e) {
                                logger.error("Failed to parse instance Id", e);
                            }
                        }
                    }
                } catch (CommandExecutionException e) {
                    logger.error("Failed to read available instance IDs", e);
                }

                // Takes the first offered id that no row already uses. With ids 3, 4 and 5 offered
                // and 3 in use, instance 4 is chosen. With none free, the instance stays 0.
                List<Integer> allocatedInstanceNumbers = model
                        .getAllocatedInstanceNumbers();

                instance = new LongPointer(Long.valueOf(0));
                for (Integer i : validInstances) {
                    if (!allocatedInstanceNumbers.contains(i)) {
                        instance = new LongPointer(Long.valueOf(i));
                        break;
                    }
                }

                // Controller number column
                DataType controlNumData = (DataType) model.getValueAt(
                        currentRow,
                        10);

                // The no-data placeholder is compared by identity. A controller number of 7 is
                // copied as 8, and unparsable text leaves it null.
                if (controlNumData != null
                        && controlNumData != RapidArchiveFieldControllerModel.noDataObject
                        && controlNumData.getData() != null
                        && !controlNumData.getData().isEmpty()) {
                    try {
                        controllerNumber = Integer.parseInt(controlNumData
                                .getData());
                        controllerNumber = Integer.valueOf(controllerNumber);
                        controllerNumber++;
                    } catch (NumberFormatException e) {
                        logger.error("Unable to parse controller number", e);
                    }
                }

                // DHCP enabled column
                DataType dhcpData = (DataType) model
                        .getValueAt(
                                currentRow,
                                11);

                // Boolean.parseBoolean gives true only for true in any letter case; every other
                // text gives false.
                if (dhcpData != null && dhcpData.getData() != null
                        && !dhcpData.getData().isEmpty()) {
                    dhcpEnabled = Boolean.parseBoolean(dhcpData.getData());
                }

                // Without DHCP, the IP address is copied with its fourth element raised by one,
                // and mask and router are copied unchanged.
                if (dhcpEnabled == null || !dhcpEnabled) {
                    // IP address column
                    DataType ipData = (DataType) model.getValueAt(currentRow,
                            12);
                    if (ipData != null && ipData.getData() != null
                            && !ipData.getData().isEmpty()) {
                        // The increment needs a structured array of at least four elements.
                        // Anything else is copied as text.
                        Object ipObject = ipData.getDomainObject();
                        if (ipObject instanceof Data
                                && ((Data) ipObject).getArray() != null
                                && ((Data) ipObject).getArray().getCurValue() != null
                                && ((Data) ipObject).getArray().getCurValue().length >= 4) {
                            try {
                                Data clone = (Data) ((Data) ipObject).clone();
                                Object lastObj = clone.getArray()
                                        .getCurValue()[3];
                                if (lastObj instanceof IntegerPointer) {
                                    ((IntegerPointer) lastObj)
                                            .setValue(Integer
                                                    .valueOf(((IntegerPointer) lastObj)
                                                            .getValue()
                                                            .intValue() + 1));
                                }
                                ipAddr = DataTypeFactory.getDataType(clone)
                                        .toString();
                            } catch (CloneNotSupportedException e) {
                                logger.error("Failed to clone ip address", e);
                            }
                        } else {
                            // Any other data form is copied verbatim.
                            ipAddr = ipData.getData();
                        }
                    }

                    // IP mask column
                    DataType ipMaskData = (DataType) model
                            .getValueAt(
                                    currentRow,
                                    13);

                    if (ipMaskData != null && ipMaskData.getData() != null
                            && !ipMaskData.getData().isEmpty()) {
                        ipMask = ipMaskData.getData();
                    }

                    // IP router column
                    DataType ipRouterData = (DataType) model
                            .getValueAt(
                                    currentRow,
                                    14);

                    if (ipRouterData != null && ipRouterData.getData() != null
                            && !ipRouterData.getData().isEmpty()) {
                        ipRouter = ipRouterData.getData();
                    }
                } else {
                    // With DHCP enabled, address, mask and router are all set to 0.0.0.0.
                    dhcpEnabled = true;
                    ipAddr = "0.0.0.0";
                    ipMask = "0.0.0.0";
                    ipRouter = "0.0.0.0";
                }
            } else {
                // No-row branch: the first NAE in map order that has an integration is used, with
                // that integration's first discovered device type as the class id when that
                // option's value is an Integer.
                boolean bdnSet = false;
                if (getNaes().size() >= 1) {
                    for (ObjRef nextnae : getNaes()) {
                        if (!getIntegrations(nextnae).isEmpty()) {
                            for (Node integ : getIntegrations(nextnae)) {
                                bdnSet = true;

                                nae = nextnae;
                                bdn = new ObjRef();
                                bdn.setItemName(integ.getItemName());
                                bdn.setObjRef(integ.getReference());

                                // May run discovery, and the result is cached for the integration.
                                Option[] options = getDeviceTypesForIntegration(integ
                                        .getReference());
                                if (options.length >= 1) {
                                    Object obj = options[0].getValue();
                                    if (obj instanceof Integer) {
                                        classId = ((Integer) obj).intValue();
                                    }
                                }

                                // only get the first one
                                break;
                            }
                        }
                        if (bdnSet) {
                            break;
                        }
                    }
                }
            }

            // Only add a field controller with a valid NAE
            if (nae != null) {
                // Without a row, nae stays null when no NAE has an integration, and nothing is
                // added. New rows carry State.NEW and true as the last flag.
                model.addFieldController(fqr, name, nae, bdn, classId,
                        description, type, mapperFqr, macAddress, instance,
                        controllerNumber, dhcpEnabled, ipAddr, ipMask, ipRouter,
                        neuronId, null, null, fieldBusAddress, serialClass,
                        arcnetAddress, picconItems, serial, new ObjRef(),
                        classVersion, RapidArchiveFieldControllerModel.State.NEW, true);
            }
        }
    }

    /**
     * Handles one search reply. It frees the request slot and advances the load status. On success
     * it adds every controller of every integration as an EXISTING row tied to the NAE the request
     * was sent for.
     */
    @Override
    public void updateData(final int AckKey, final RapidArchiveMmsReply reply) {
        final NavNode node;
        // Removed under the same lock as the put in the loader, so a reply that arrives first
        // waits until its key is stored. The removal also opens a slot under the loader's limit of
        // ten.
        synchronized (searchRequests) {
            node = searchRequests.remove(AckKey);
        }
        // Counted for failed and successful replies alike, so the closing message still appears
        // when some NAEs fail.
        completedNAEs++;

        updateWizardStatusMsgCallback.execute(MessageFormat.format(
                LangStringResources
                        .getString("rapidArchive.fieldController.loading"),
                (completedNAEs), (searchedNAEs)));

        // A non-zero error code counts as a failure. It is only logged, and no rows are added for
        // that NAE.
        if (reply.getError() != null && reply.getError().getCode() != 0) {
            failedNAEs++;
            int mmsStatusCode = reply.getError().getCode();
            String mmsStatusString = DictionaryUtil
                    .getErrorName(mmsStatusCode);

            // The logged status reads as the dictionary name followed by the code, for example
            // Name (5).
            mmsStatusString += " (" + mmsStatusCode + ")";

            String message = MessageFormat.format(LangStringResources
                    .getString("rapidArchive.fieldController.failedMMS"),
                    mmsStatusString, reply.getError().getContent());

            logger.error(message);
        } else {
            // Rows are added and validated under LOCK, the same lock insertNewFieldController
            // holds.
            synchronized (LOCK) {
                for (RapidArchiveMmsIntegration mmsBdn : reply
                        .getIntegrations()) {

                    // The integration is wrapped only to carry its reference and user name into
                    // the ObjRef built below.
                    DefaultNavNodeModel bdn = new DefaultNavNodeModel(
                            mmsBdn.getReference(), mmsBdn.getUserName());
                    bdn.setClassId(Long.valueOf(mmsBdn.getClassId()).intValue());
                    bdn.setClassVersion(mmsBdn.getClassVersion());

                    for (RapidArchiveMmsController mmsController : mmsBdn
                            .getControllers()) {

                        // A controller whose reference does not parse is skipped. Other
                        // controllers from the same integration are still added.
                        FullyQualifiedReference fqr = new FullyQualifiedReference();
                        try {
                            fqr = FullyQualifiedReference.parse(mmsController
                                    .getReference());
                        } catch (FullyQualifiedReferenceFormatException e) {
                            logger.error("Failed to parse Reference: "
                                    + mmsBdn.getReference(), e);
                            continue;
                        }
                        String displayName = mmsController.getUserName();
                        ObjRef nae = new ObjRef();
                        // The NAE is the node stored with the request key, not a value taken from
                        // the reply.
                        nae.setObjRef(node.getReference());
                        nae.setItemName(node.getName());
                        ObjRef bdnObjRef = new ObjRef();
                        bdnObjRef.setObjRef(bdn.getReference());
                        bdnObjRef.setItemName(bdn.getName());
                        Integer classId = Long.valueOf(
                                mmsController.getClassId()).intValue();
                        String description = mmsController.getDescription();
                        int type = Long.valueOf(mmsController.getCategory())
                                .intValue();
                        String mapperFqr = mmsController
                                .getMapperInstanceNumber();
                        // The MAC address defaults to 0 and stays 0 when the text is missing,
                        // empty or not numeric.
                        IntegerPointer macAddress = new IntegerPointer(
                                Integer.valueOf(0));

                        try {
                            if (mmsController.getMacAddress() != null
                                    && !mmsController.getMacAddress().isEmpty()) {
                                macAddress.setValue(Integer
                                        .parseInt(mmsController.getMacAddress()));
                            }
                        } catch (NumberFormatException e) {
                            logger.error("Error parsing macAddress", e);
                        }

                        // The instance defaults to 1 and stays 1 when the text is missing or not
                        // numeric.
                        LongPointer instance = new LongPointer(
                                Long.valueOf(1));
                        try {
                            if (mmsController.getInstanceAddress() != null) {
                                instance.setValue(Long.parseLong(mmsController
                                        .getInstanceAddress()));
                            }
                        } catch (NumberFormatException e) {
                            logger.error("Error parsing instanceAddress", e);
                        }

                        // The field-bus address defaults to 0 in the same way.
                        IntegerPointer fieldBusAddress = new IntegerPointer(
                                Integer.valueOf(0));

                        try {
                            if (mmsController.getN2Address() != null) {
                                fieldBusAddress.setValue(Integer
                                        .parseInt(mmsController.getN2Address()));
                            }
                        } catch (NumberFormatException e) {
                            logger.error("Error parsing n2Address", e);
                        }

                        String arcnetAddress = null;
                        List picconItems = null;
                        ObjRef serialRef = new ObjRef();

                        // A template is recorded only when both its reference and its user name
                        // are present. The key is fqr.toString(), the form getExistingTemplate and
                        // writeControllersWithChangedTemplate look up.
                        try {
                            if (mmsController.getTemplateRef() != null
                                    && mmsController.getTemplateUsername() != null) {
                                serialRef.setObjRef(mmsController
                                        .getTemplateRef());
                                serialRef.setItemName(model
                                        .getUsernameForExistingTemplate(mmsController
                                                .getTemplateUsername()));
                                deviceTemplateMap.put(fqr.toString(), serialRef);
                            }
                        } catch (NumberFormatException e) {
                            logger.error(
                                    "Error parsing mmsController template information",
                                    e);
                        }

                        // The serial class is the text after the first dot of the controller type,
                        // so 5.3 gives 3. A type without a dot keeps 1.
                        Integer serialClass = Integer.valueOf(1);
                        String controllerType = mmsController.getControllerType();
                        if (controllerType != null && !controllerType.isEmpty() && controllerType.indexOf('.') >= 0) {
                            serialClass = Integer.valueOf(controllerType.substring(controllerType.indexOf('.') + 1));
                        }

                        String classVersion = mmsController.getClassVersion();

                        model.addFieldController(fqr, displayName,
                                nae, bdnObjRef, classId, description, type,
                                mapperFqr, macAddress, instance,
                                mmsController.getControllerNumber(),
                                mmsController.getDhcpEnabled(),
                                mmsController.getIpAddress(),
                                mmsController.getIpMask(),
                                mmsController.getIpRouter(),
                                mmsController.getNeuronId(),
                                mmsController.getDsn1(),
                                mmsController.getDsn2(), fieldBusAddress,
                                serialClass, arcnetAddress, picconItems,
                                serialRef, new ObjRef(), classVersion,
                                RapidArchiveFieldControllerModel.State.EXISTING, false);
                    }
                }

                // Run all validations after fetching each device
                model.validateSpacesTree(null);
                // Validation runs after each reply, not once at the end, so the duplicate checks
                // compare against every row added so far.
                model.validateDuplicateReferencesPerIntegration();
                model.validateDuplicateMacAddressesPerIntegration();
                model.validateIpInstanceId();
                model.validateIpAddress();
                model.fireTableDataChanged();
            }
        }

        // The closing message appears only when every counted NAE has replied. With failures, it
        // reports the failed count instead of the done text.
        if (completedNAEs == searchedNAEs) {
            if (failedNAEs != 0) {
                updateWizardStatusMsgCallback
                        .execute(MessageFormat
                                .format(LangStringResources
                                        .getString("rapidArchive.fieldController.doneLoadingErrors"),
                                        failedNAEs));
            } else {
                updateWizardStatusMsgCallback.execute(LangStringResources
                        .getString("rapidArchive.fieldController.doneLoading"));
            }
        }
    }

    /**
     * Handles a parameter read reply. Values are grouped by controller reference, then copied into
     * each row's parameter cells that still hold a placeholder. receiveRequest runs last for every
     * reply.
     */
    @Override
    public void updateData(CafModel cafModel) {
        // An empty reply changes no cells but still reaches receiveRequest at the end, so the
        // outstanding count drops.
        if (cafModel == null || cafModel.getCafObjectsModel() == null
                || cafModel.getCafObjectsModel().isEmpty()) {
            logger.error("No Data returned from readCafData");
        } else {

            // Maps each controller reference to a map keyed by object id and property id.
            Map<String, Map<Pair<BACoid, Integer>, CafProperty>> mappedProperties = new HashMap<String, Map<Pair<BACoid, Integer>, CafProperty>>();

            for (CafObjectsModel cafObjectModel : cafModel.getCafObjectsModel()) {
                Map<Pair<BACoid, Integer>, CafProperty> properties = new HashMap<Pair<BACoid, Integer>, CafProperty>();
                for (CafObject cafObject : cafObjectModel.getCafObjects()) {

                    for (CafProperty cafProperty : cafObject
                            .getCafProperties()) {
                        // A later object with the same id and property replaces an earlier entry
                        // in the same controller's map.
                        properties.put(new Pair<BACoid, Integer>(cafObject
                                .getBacoid(), cafProperty.getPropertyId()),
                                cafProperty);
                    }
                }

                // The same property map is stored under both the controller and the resource
                // reference, so a row whose parameter reference is either one finds it.
                if (cafObjectModel.getCafControllerFQR() != null
                        && !cafObjectModel.getCafControllerFQR().isEmpty()) {
                    mappedProperties.put(cafObjectModel.getCafControllerFQR(),
                            properties);
                }
                if (cafObjectModel.getCafResourceFQR() != null
                        && !cafObjectModel.getCafResourceFQR().isEmpty()) {
                    mappedProperties.put(cafObjectModel.getCafResourceFQR(),
                            properties);
                }
            }

            for (int row = 0; row < model.getRowCount(); row++) {

                // The row's parameter reference depends on the online flag and on
                // isParameterSheet. Rows without data are logged and skipped, and
                // applyImportParameters is not called for them.
                Map<Pair<BACoid, Integer>, CafProperty> rowProperties = mappedProperties
                        .get(model.getCafForModelRow(row, readWriteOnlineCaf,
                                isParameterSheet));
                if (rowProperties == null || rowProperties.isEmpty()) {
                    logger.info("No Data for Row:" + row);
                    continue;
                }

                for (Pair<BACoid, Integer> parameterColumn : model
                        .getParameters()) {
                    int column = model.getParameterColumn(parameterColumn);

                    // Only cells without a loaded value are updated
                    DataType cell = (DataType) model.getValueAt(row, column);
                    // The three placeholders are compared by identity, so a value already loaded
                    // or typed in is never replaced by a reply.
                    if (cell == RapidArchiveFieldControllerModel.noDataObject
                            || cell == RapidArchiveFieldControllerModel.waitingDataObject
                            || cell == RapidArchiveFieldControllerModel.errorDataObject) {

                        CafProperty property = rowProperties
                                .get(parameterColumn);
                        if (property != null) {
                            // validData decides further down whether the cell stays editable.
                            boolean validData = true;

                            Data dataObject = new Data();

                            try {
                                // Types are matched in lower case. A null type throws here and is
                                // handled by the catch below like any other parse failure.
                                switch (property.getType().toLowerCase()) {

                                // A missing string value is kept as a nil string, not as empty
                                // text.
                                case "string":
                                    dataObject.setString(property.getValue());
                                    if (property.getValue() == null) {
                                        dataObject.getString()
                                                .setNil(true);
                                    }
                                    break;
                                case "float":
                                    dataObject.setFloatVal(Float
                                            .parseFloat(property.getValue()));
                                    break;
                                case "double":
                                    dataObject.setDoubleVal(Double
                                            .parseDouble(property.getValue()));
                                    break;
                                case "unsignedshort":
                                    dataObject.setUnsignedShort(Integer
                                            .parseInt(property.getValue()));
                                    break;
                                case "unsignedlong":
                                    dataObject.setUnsignedLong(Long
                                            .parseLong(property.getValue()));
                                    break;
                                case "boolean":
                                    dataObject.setBooleanVal(new BooleanPointer(
                                            Boolean.valueOf(property.getValue())));
                                    break;
                                // Enum text has the form set:value. Everything in the value part
                                // except digits and dots is dropped, so 12:4abc gives set 12 and
                                // value 4. A parse failure leaves both at 0.
                                case "enum":
                                    int set = 0;
                                    int enumValue = 0;
                                    try {
                                        String[] strings = property.getValue()
                                                .split(":");
                                        set = Integer.parseInt(strings[0]);
                                        enumValue = Integer
                                                .parseInt(strings[1].replaceAll(
                                                        "[^\\d.]", ""));
                                    } catch (Exception e) {
                                        logger.error("Unable to parse enum from '"
                                                + property.getValue() + "'", e);
                                    }

                                    // The Enum constructor takes the value first and the set
                                    // second.
                                    dataObject.setEnum(new Enum(enumValue, set));

                                    break;
                                case "array":
                                case "listof":
                                    String[] strings = null;
                                    IntegerPointer[] integerPointers = null;
                                    switch (property.getPropertyId()) {
                                    case 1135:
                                    case 1136:
                                    case 1137:
                                        ValueList valueList = new ValueList();
                                        strings = property.getValue()
                                                .split("\\.");
                                        integerPointers = new IntegerPointer[strings.length];

                                        for (int i = 0; i < strings.length; i++) {
                                            integerPointers[i] = new IntegerPointer(
                                                    Integer.valueOf(Integer
                                                            .parseInt(strings[i])));
                                        }
                                        valueList.setUnsignedByte(integerPointers);
                                        dataObject.setArray(valueList);
                                        break;
                                    default:
                                        logger.error("Unsupported Array Property ID :"
                                                + property.getType());
                                        dataObject.setString(property.getValue());
                                        break;

                                    }
                                    break;

                                // Bits and unknown types show the no-data text and are marked
                                // invalid, which makes the cell read-only further down.
                                case "bits":
                                default:
                                    logger.error("Unsupported Property Type :"
                                            + property.getType());
                                    dataObject.setString(LangStringResources
                                            .getString("rapidArchive.fieldController.nodata"));
                                    validData = false;
                                }
                            } catch (Exception e) {
                                logger.error(
                                        MessageFormat
                                                .format("Unable to parse {0} from Type:{1} with value:{2}",
                                                        DictionaryUtil.getPropertyName(property.getPropertyId()),
                                                        property.getType(),
                                                        property.getValue()), e);
                                dataObject
                                        .setString(LangStringResources
                                                .getString("rapidArchive.fieldController.nodata"));
                                validData = false;
                            }

                            // Validation text other than empty or -- is wrapped in a viewData
                            // document so the business-object parser can read its UniqueProp. Only
                            // the first view, group, subgroup and property are looked at.
                            if (property.getValidation() != null
                                    && !property.getValidation().isEmpty()
                                    && !property.getValidation()
                                            .equalsIgnoreCase("--")) {

                                StringBuffer setString = new StringBuffer();
                                setString
                                        .append("<viewData><object><view><group><subgroup><property><data>");
                                setString.append(property.getValidation());
                                setString
                                        .append("</data></property></subgroup></group></view></object></viewData>");

                                ViewData viewData = (ViewData) BusinessObjectFactory
                                        .createBusinessObject(ViewData.class,
                                                new StringReader(setString
                                                        .toString()), true);

                                if (viewData != null
                                        && viewData.getObject() != null
                                        && viewData.getObject().getView() != null
                                        && !viewData.getObject().getView()
                                                .isEmpty()) {

                                    View vw = viewData.getObject().getView()
                                            .iterator().next();

                                    if (vw.getGroup() != null
                                            && !vw.getGroup().isEmpty()) {
                                        Group group = vw.getGroup().iterator()
                                                .next();

                                        if (group.getSubGroup() != null
                                                && !group.getSubGroup()
                                                        .isEmpty()) {
                                            SubGroup subgroup = group
                                                    .getSubGroup().iterator()
                                                    .next();

                                            if (subgroup.getProperty() != null
                                                    && !subgroup.getProperty()
                                                            .isEmpty()) {
                                                Property temp = subgroup
                                                        .getProperty()
                                                        .iterator().next();

                                                if (temp.getData() != null
                                                        && temp.getData()
                                                                .getUniqueProp() != null) {
                                                    dataObject.setUniqueProp(temp
                                                            .getData()
                                                            .getUniqueProp());
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Without validation text, properties 1135 to 1137 get a
                                // UniqueProp of category 12, and other properties get none.
                                switch (property.getPropertyId()) {
                                case 1135:
                                case 1136:
                                case 1137:
                                    UniqueProp uniqueProp = new UniqueProp();
                                    uniqueProp.setCategory(12);
                                    dataObject.setUniqueProp(uniqueProp);
                                    break;
                                default:
                                    break;
                                }
                            }

                            // The cell is built from the assembled data and starts unmodified.
                            DataType value = DataTypeFactory
                                    .getDataType(dataObject);
                            value.setModified(false);

                            // Each value records the formatted reference from column 0 of its row
                            // as its parent reference.
                            Object cellObject = model.getValueAt(row, 0);
                            if (cellObject != null
                                    && cellObject instanceof StringDataType) {
                                String formatedFQR = ((StringDataType) cellObject)
                                            .getFormatedData();
                                value.setParentReference(formatedFQR);
                            }

                            // A status other than OK becomes the cell's tooltip, in translated
                            // form.
                            if (value instanceof AbstractDataType
                                    && CafProperty.PARAMETER_SHEET_OPERATION_STATUS
                                            .get_STATUS(property.getStatus()) != CafProperty.PARAMETER_SHEET_OPERATION_STATUS.OK) {
                                ((AbstractDataType) value)
                                        .setToolTipText(CafProperty.PARAMETER_SHEET_OPERATION_STATUS
                                                .get_STATUS(property.getStatus())
                                                .getTranslation());
                            }

                            // Valid values take only the flags the reply supplied. Invalid ones
                            // are made not configurable, not writable and not required.
                            if (validData) {
                                if (property.getConfigurable() != null) {
                                    value.setConfigurable(property
                                            .getConfigurable());
                                }
                                if (property.getWritable() != null) {
                                    value.setWritable(property.getWritable());
                                }
                                if (property.getRequired() != null) {
                                    value.setValueRequired(property
                                            .getRequired());
                                }
                            } else {
                                value.setConfigurable(false);
                                value.setWritable(false);
                                value.setValueRequired(false);
                            }

                            model.setValueAt(value, row, column);
                        }
                    }
                }

                // Runs once for each row that had data, after all its cells are filled.
                model.applyImportParameters(row);
            }
        }

        receiveRequest();
    }

    /**
     * Returns the template recorded for the row's reference, or null when none was recorded.
     */
    public ObjRef getExistingTemplate(int row) {
        String fqr = model.getFQR(row).toString();

        if (deviceTemplateMap.containsKey(fqr)) {
            return deviceTemplateMap.get(fqr);
        }

        return null;
    }

    /**
     * Returns true only when the user picks OK. Cancel, or closing the dialog, returns false.
     */
    protected boolean performHardDelete() {
        return JOptionPane.showConfirmDialog(
                JOptionPane.getRootFrame(),
                LangStringResources.getString("rapidArchive.fieldController.delete.message"),
                LangStringResources.getString("rapidArchive.fieldController.delete.title"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
    }

    /**
     * @param saveCallback
     *            The callback to register persistence event.
     */
    public void saveCafModel(final Callback saveCallback) {
        // Failures from an earlier save are cleared first, so the result reflects only this call.
        failedRequests.clear();
        // Validate the data
        if (!model.isValid(true)) {
            JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
                    LangStringResources.getString("rapidArchive.fieldController.invalidFields"),
                    LangStringResources.getString("rapidArchive.fieldController.invalidFields.title"),
                    JOptionPane.ERROR_MESSAGE);

            saveCallback.execute(false);
            return;
        }

        // Each controller's parameters count once per target. Twelve modified controllers written
        // both online and to the archive give totalNumberToSend 24.
        totalNumberToSend = 0;
        totalNumberCompleted = 0;
        totalNumberSent = 0;
        final CafModel modifiedCafModel = model
                .getModifiedCafModel(readWriteOnlineCaf, isParameterSheet);

        if (modifiedCafModel != null
                && modifiedCafModel.getCafObjectsModel() != null
                && !modifiedCafModel.getCafObjectsModel().isEmpty()) {
            if (readWriteOnlineCaf) {
                totalNumberToSend += modifiedCafModel.getCafObjectsModel()
                        .size();
            }
            // The archive is a target unless only online writing is selected.
            if (!readWriteOnlineCaf || writeOnlineAndArchiveCaf) {
                totalNumberToSend += modifiedCafModel.getCafObjectsModel()
                        .size();
            }
        } else {
            // Nothing modified counts as success, and no thread is started.
            saveCallback.execute(true);
            return;
        }

        // The writes run on a worker because writeCafModel can block for up to 35 seconds per
        // batch while it waits for saveReply.
        new Thread(new Runnable() {
            public void run() {

                if (readWriteOnlineCaf) {
                    // The online copy has an empty archive name and carries the connection. Its
                    // list is a copy, so the two writes do not share one list.
                    CafModel onlineCafModel = new CafModel("",
                            new ArrayList<CafObjectsModel>(
                                    modifiedCafModel.getCafObjectsModel()));
                    onlineCafModel.setConnection(connection);
                    writeCafModel(onlineCafModel);
                }

                if (!readWriteOnlineCaf || writeOnlineAndArchiveCaf) {
                    writeCafModel(modifiedCafModel);
                }

                model.fireTableDataChanged();

                // Success requires that neither write recorded a failure. The callback then
                // receives true; otherwise false.
                if (failedRequests.isEmpty()) {
                    model.saveComplete();
                    saveCallback.execute(true);
                } else {
                    saveCallback.execute(false);
                }

            }
        }).start();
    }

    /**
     * @param saveCallback
     *            The callback to register persistence event.
     */
    @SuppressWarnings("unchecked")
    public void save(final Callback saveCallback) {
        // Failures from an earlier attempt are cleared, so a retry reports only its own failures.
        failedRequests.clear();
        // Validate the data
        if (!model.isValid(false)) {
            JOptionPane.showMessageDialog(JOptionPane.getRootFrame(),
                    LangStringResources.getString("rapidArchive.fieldController.invalidFields"),
                    LangStringResources.getString("rapidArchive.fieldController.invalidFields.title"),
                    JOptionPane.ERROR_MESSAGE);

            saveCallback.execute(false);
            return;
        }

        // All work is gathered from the model on the caller's thread before the worker starts, so
        // edits made while saving are not part of this save.
        final Map<String, Collection<com.rennovio.domain.getview.Object>> newFieldControllers = this.model
                .getNewFieldControllers();
        final List<Map<Integer, String>> definitionsToCreate = model
                .getControllerTemplatesThatNeedEquipmentDefinitions();
        final Map<String, Collection<com.rennovio.domain.getview.Object>> modifiedFieldControllers = this.model
                .getModifiedFieldControllers();
        final Map<Integer, ObjRef> controllersWithChangedTemplate = this.model
                .getControllersWithChangedTemplate(deviceTemplateMap);
        // save always writes parameter changes, whatever the point and equipment options are.
        final CafModel modifiedCafModel = model.getModifiedCafModel(
                readWriteOnlineCaf, isParameterSheet);

        Map<String, Map<String, List<String>>> pointsToCreate = new HashMap<String, Map<String, List<String>>>();
        // Points are recreated only when recreatePoints is set. Otherwise an empty map skips both
        // deletion and creation.
        if (recreatePoints) {
            pointsToCreate = this.model.getPointsToCreate();
        }

        Map<String, List<NavNode>> equipToCreate = new HashMap<String, List<NavNode>>();
        Set<String> spacesRequired = new LinkedHashSet<String>();
        Map<String, Set<String>> spaceMapping = new HashMap<String, Set<String>>();
        Map<String, Set<String>> equipRela = new HashMap<String, Set<String>>();

        // Equipment, spaces and relationships come from the model only when createMuiObjects is
        // set.
        if (createMuiObjects) {
            equipToCreate = model.getEquipmentObjectsToCreate();
            spacesRequired = model.getSpacesRequired();
            spaceMapping = model.getSpaceRelationships();
            equipRela = model.getEquipmentRelationships();
        }

        final Map<String, Map<String, List<String>>> finalPointsToCreate = pointsToCreate;
        final Map<String, List<NavNode>> finalEquipToCreate = equipToCreate;
        final Set<String> finalSpacesRequired = spacesRequired;
        final Map<String, Set<String>> finalSpaceMapping = spaceMapping;
        final Map<String, Set<String>> finalEquipRela = equipRela;
        final Set<String> spacesToCreate = new LinkedHashSet<String>();
        // Spaces the model needs but the spaces tree lacks are marked for creation. If the tree
        // cannot be read, none are created.
        if (finalSpacesRequired != null
                && !finalSpacesRequired.isEmpty()) {
            Node spacesTree;
            try {
                spacesTree = ItemMonitoringAndCommandingWS.getNavView("",
                        "Spaces", 93, 99, false, -1, "1.0");

                for (String spaceRef : finalSpacesRequired) {
                    // A space counts as missing when WizardUtil.findNode returns null for its
                    // reference.
                    Node node = WizardUtil.findNode(spacesTree, spaceRef);
                    if (node == null) {
                        spacesToCreate.add(spaceRef);
                    }
                }
            } catch (CommandExecutionException e) {
                logger.error("Could not load spaces tree", e);
            }
        }
        // Counters are set after the space lookup. Units are one per controller object, two per
        // point for delete and create, one per parameter controller and one per space, so three
        // new controllers and two points give 7.
        totalNumberToSend = 0;
        totalNumberCompleted = 0;
        totalNumberSent = 0;

        // Each create/write counts as one action
        if (modifiedFieldControllers != null) {
            for (String key : modifiedFieldControllers.keySet()) {
                totalNumberToSend += (modifiedFieldControllers.get(key) == null ? 0
                        : modifiedFieldControllers.get(key).size());
            }
        }
        if (newFieldControllers != null) {
            for (String key : newFieldControllers.keySet()) {
                totalNumberToSend += (newFieldControllers.get(key) == null ? 0
                        : newFieldControllers.get(key).size());
            }
        }
        if (finalPointsToCreate != null) {
            for (Iterator<Map<String, List<String>>> it = finalPointsToCreate
                    .values().iterator(); it.hasNext();) {
                Map<String, List<String>> fqrInPointCreation = it.next();
                for (List<String> pointsPerEquip : fqrInPointCreation.values()) {
                    totalNumberToSend += pointsPerEquip.size() * 2; // delete
                                                                    // and
                                                                    // create
                }
            }
        }
        // Parameter Sheet(CAF)
        if (modifiedCafModel != null
                && modifiedCafModel.getCafObjectsModel() != null
                && !modifiedCafModel.getCafObjectsModel().isEmpty()) {
            totalNumberToSend += modifiedCafModel.getCafObjectsModel().size();
        }

        // Spaces Creation
        totalNumberToSend += spacesToCreate.size();

        // Steps run in this order on one worker thread, and a failed step is recorded while the
        // next still runs. Spaces are created before relationships are written to them, and
        // equipment is created first because both relationship updates need the references it
        // returns.
        new Thread(new Runnable() {
            public void run() {

                if (newFieldControllers != null
                        && newFieldControllers.size() > 0) {
                    createNewFieldControllers(newFieldControllers);
                }

                // Template changes are written here but are not counted in progress.
                if (controllersWithChangedTemplate.size() > 0) {
                    writeControllersWithChangedTemplate(controllersWithChangedTemplate);
                }

                if (modifiedFieldControllers != null
                        && modifiedFieldControllers.size() > 0) {
                    writeModifiedFieldControllers(modifiedFieldControllers);
                }

                // Old points are deleted before the new ones are created.
                if (finalPointsToCreate != null
                        && finalPointsToCreate.size() > 0) {

                    // Delete old points
                    deleteExistingPoints(finalPointsToCreate);

                    // Create points
                    createNewPoints(finalPointsToCreate, finalSpaceMapping);
                }

                // Equipment definitions are built before equipment objects are created.
                if (definitionsToCreate != null
                        && definitionsToCreate.size() > 0) {
                    createEquipmentsDefinitionFromControllerTemplates(definitionsToCreate);
                }

                // Gathers each equipment key and its created reference from all results. A key
                // returned twice keeps the later value.
                Map<String, String> newEquips = new HashMap<String, String>();
                if (finalEquipToCreate != null && !finalEquipToCreate.isEmpty()) {
                    for (String key : finalEquipToCreate.keySet()) {
                        List<NavNode> equips = finalEquipToCreate.get(key);
                        newEquips.putAll(createAndUpadateEquipementObjects(key,
                                equips));
                    }
                }

                if (!spacesToCreate.isEmpty()) {
                    createRequiredSpaces(spacesToCreate);
                }

                // Relationships are written only when equipment was created, because only new
                // equipment references are linked.
                if (!newEquips.isEmpty() && !finalSpaceMapping.isEmpty()) {
                    updateSpaceRelationships(finalSpaceMapping, newEquips);
                }

                if (!newEquips.isEmpty() && !finalEquipRela.isEmpty()) {
                    updateEquipmentRelationships(finalEquipRela, newEquips);
                }

                // Parameter changes go last, in batches that each wait for their reply.
                if (modifiedCafModel != null) {
                    writeCafModel(modifiedCafModel);
                }

                try {
                    // The table refresh, the callback and any dialog run on the Swing event
                    // thread, and the worker waits until they finish.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {

                            model.fireTableDataChanged();

                            if (failedRequests.size() == 0) {
                                model.saveComplete();
                                saveCallback.execute(true);
                            } else {
                                saveCallback.execute(false);
                                // The message gives the number of failures against
                                // totalNumberSent.
                                String itemMsg = MessageFormat.format(
                                        LangStringResources.getString("spacestreeeditor.saveFailed"),
                                        failedRequests.size(), totalNumberSent);
                                List<String> items = buildErrorMessageList(failedRequests);
                                JPanel errorPanel = createErrorPanel(itemMsg,
                                        items);
                                // Choosing yes runs save again from the start, gathering the work
                                // anew from the model.
                                retryFailedSave(errorPanel, saveCallback);
                            }
                        }
                    });
                } catch (InvocationTargetException | InterruptedException e) {
                    logger.error("Failed to notify save complete", e);
                }
            }
        }).start();
    }

    /**
     * Creates all missing spaces with one createItem call addressed to the first space reference.
     * A failure is recorded against that reference or against the failed object the service
     * reports.
     */
    protected void createRequiredSpaces(Set<String> spacesToCreate) {
        // Counted from the set, including any space whose reference later fails to parse.
        int numberToSend = spacesToCreate.size();
        Collection<com.rennovio.domain.getview.Object> newSpaces = new ArrayList<com.rennovio.domain.getview.Object>();
        for (String space : spacesToCreate) {
            // Each space is a class 806 object. Its property 2390 holds the last dot segment of
            // the item reference and property 32527 the full reference, so Building.Floor1 gives
            // the name Floor1.
            com.rennovio.domain.getview.Object spaceObject = new com.rennovio.domain.getview.Object();
            spaceObject
                    .setClassId(806);
            spaceObject.setRef(space);

            FullyQualifiedReference fqr;
            try {
                fqr = FullyQualifiedReference.parse(space);

                List<Property> properties = new ArrayList<Property>();
                Data nameData = new Data();
                nameData.setString(fqr.getItemReference().substring(
                        fqr.getItemReference().lastIndexOf('.') + 1)
                        .toString());
                Property nameProperty = new Property(nameData,
                        Integer.valueOf(2390));
                properties.add(nameProperty);
                Data referenceData = new Data();
                referenceData.setString(fqr.toString());
                Property referenceProperty = new Property(referenceData,
                        Integer.valueOf(32527));
                properties.add(referenceProperty);

                List<View> views = new ArrayList<View>();
                views.add(DomainObjectUtilities.createView(properties));

                spaceObject.setView(views);
                newSpaces.add(spaceObject);
            } catch (FullyQualifiedReferenceFormatException e) {
                // A reference that does not parse is logged and left out of the call.
                logger.error("", e);
            }
        }

        totalNumberSent += numberToSend;

        CreateItemResult result = null;
        try {
            // Exceptions leave result null, which is recorded as status 441 against the first
            // space.
            result = ItemCreationWS.createItem(spacesToCreate.iterator()
                    .next(), newSpaces);
        } catch (CommandExecutionException | MVEValidationCanceledException e) {
        }

        if (result == null) {
            addToFailedRequests(spacesToCreate.iterator().next(),
                    441);
        } else if (result.getStatusCode() != 0) {
            addToFailedRequests(result.getFailedObject(),
                    result.getStatusCode());
        }

        // Every space is counted as completed whatever the outcome.
        totalNumberCompleted += numberToSend;
        updateProgress();
    }

    /**
     * For each controller template, builds a new equipment definition from the point file of each
     * listed definition, creates it under the template's definitions folder, and writes a 6050
     * reference to it on the source object.
     */
    @SuppressWarnings("unchecked")
    protected void createEquipmentsDefinitionFromControllerTemplates(
            List<Map<Integer, String>> definitionRows) {

        // Everything runs inside one try. An unexpected exception records a single failure under
        // the localized default base name with status 32793 and stops the method.
        try {
            Map<String, String> definitionNammeMap = new HashMap<String, String>();
            Map<String, Set<String>> templateDefinitions = new HashMap<String, Set<String>>();

            // Row keys: 0 = definition reference, 1 = definition name,
            // 2 = controller template
            for (Map<Integer, String> definitionRow : definitionRows) {
                // Groups definition references by template, and maps each definition reference to
                // its key-1 value, which later becomes the content of the equipment type enum.
                String template = definitionRow
                        .get(2);
                String defRef = definitionRow
                        .get(0);
                if (templateDefinitions.containsKey(template)) {
                    templateDefinitions.get(template).add(defRef);
                } else {
                    Set<String> templateRefs = new HashSet<String>();
                    templateRefs.add(defRef);
                    templateDefinitions.put(template, templateRefs);
                }

                definitionNammeMap.put(
                        definitionRow
                                .get(0),
                        definitionRow
                                .get(1));
            }

            // Each template's definitions are handled in turn.
            for (String controllerFQR : templateDefinitions.keySet()) {
                Set<String> equipmentDefintions = templateDefinitions
                        .get(controllerFQR);
                FullyQualifiedReference ref = null;
                try {
                    ref = FullyQualifiedReference.parse(controllerFQR);
                } catch (FullyQualifiedReferenceFormatException e) {
                    logger.error(e.getMessage(), e);
                    // A template whose reference does not parse is recorded with status 520 and
                    // skipped.
                    this.addToFailedRequests(controllerFQR, 520);
                    continue;
                }

                Node spaceNodes = null;

                try {
                    // Lists what already exists under the template's definitions folder. A failure
                    // records 520 and ends the whole method, so later templates are not handled.
                    spaceNodes = ItemMonitoringAndCommandingWS.getNavView(
                            ref.toString() + "/definitions", "Hardware",
                            52, -1,
                            false, -1, "");
                } catch (CommandExecutionException e) {
                    logger.error(e.getMessage(), e);
                    addToFailedRequests(ref.toString(), 520);
                    return;
                }

                // Last name fragments of the existing class 807 children, used below to keep new
                // names distinct.
                List<String> existingEquipmentDefinitionNames = new ArrayList<String>();

                if (spaceNodes.getNode() != null) {
                    for (Node obj : spaceNodes.getNode()) {

                        if (obj.getClassId() == 807) {

                            try {
                                FullyQualifiedReference temp = FullyQualifiedReference
                                        .parse(obj.getReference());
                                existingEquipmentDefinitionNames.add(temp
                                        .getLastItemFragment());
                            } catch (FullyQualifiedReferenceFormatException e) {
                                logger.error(e.getMessage(), e);
                            }
                        }
                    }
                }

                // The batched read below is addressed to the first row's definition reference,
                // whichever template is being handled.
                String templateFQR = definitionRows
                        .get(0)
                        .get(0);
                // Only 2390 and 902 are used in the loop below.
                List<Integer> attributes = Arrays
                        .asList(new Integer[] {
                                2390,
                                902,
                                908 });
                // One read covers all of this template's definition references.
                Items interrogatedTemplate = ReadPropertyUtil
                        .createWithIdenticalAttributeLists(templateFQR,
                                equipmentDefintions, attributes,
                                new ItemMonitoringAndCommandingWSImpl())
                        .execute();
                for (Item interrogatedData : interrogatedTemplate.getItems()) {

                    com.rennovio.domain.getview.Object object = interrogatedData
                            .getObject();
                    Collection<Property> properties = object.getProperty();

                    List<com.rennovio.domain.getview.Object> points = null;

                    String equipDefinitionName = null;
                    String equipmentDefinitionRef = null;

                    Enum equipType = new Enum(
                            definitionNammeMap.get(object.getRef()),
                            0xFFFFFFFFL);

                    // A definition is loaded only when 2390 gives a name and 902 holds a struct.
                    for (Property property : properties) {

                        if (property.getId().intValue() == 2390) {
                            equipDefinitionName = property.getData().getString()
                                    .getString();
                            continue;
                        }

                        if (property.getId().intValue() == 902
                                && property.getData().getStruct() != null) {
                            equipmentDefinitionRef = object.getRef();
                        }
                    }

                    Objects objects = null;
                    if (equipDefinitionName != null
                            && equipmentDefinitionRef != null) {
                        try {
                            // The 902 file must come back wrapped in the base64 zip tag; it is
                            // then unzipped and parsed as Objects. Any other form leaves objects
                            // null, so the definition is skipped without a failure entry.
                            Element xml = ItemMonitoringAndCommandingWS
                                    .readFileXml(equipmentDefinitionRef,
                                            902);
                            if (xml != null) {
                                final String element = xml.getNodeName();
                                if (element != null
                                        && element
                                                .equals(ZipAndEncode.BASE64_ZIP_TAG)) {
                                    String xmlString = ZipAndEncode
                                            .decodeAndUnzipTheString(xml
                                                    .getTextContent());
                                    if (xmlString != null
                                            && !xmlString.isEmpty()) {
                                        objects = (Objects) BusinessObjectFactory
                                                .createBusinessObject(
                                                        Objects.class,
                                                        new StringReader(
                                                                xmlString), true);
                                    }
                                }
                            }
                        } catch (CommandExecutionException e) {
                            // A read failure records 520 and ends the whole method.
                            logger.error(e.getMessage(), e);
                            addToFailedRequests(equipmentDefinitionRef,
                                    520);
                            return;
                        }
                    }

                    if (objects != null) {
                        Collection<com.rennovio.domain.getview.Object> tempPoints = objects
                                .getObject();
                        points = new ArrayList<com.rennovio.domain.getview.Object>();

                        for (com.rennovio.domain.getview.Object currentPoint : tempPoints) {

                            // Only points whose class ids PointListRow supports are kept.
                            if (PointListRow.getSupportedClassIds().contains(
                                    currentPoint.getClassId())) {
                                points.add(currentPoint);
                            }
                        }

                        /* BEGIN EQUIPMENT DEFINITION OBJECT CREATION */
                        com.rennovio.domain.getview.Object equipmentDefinition = new com.rennovio.domain.getview.Object();

                        // Builds one definition object with a single view, group 1 and subgroup 2,
                        // carrying properties 4560, 4561, 2390, 32527 and 908.
                        View equipmentDefintionView = new View();
                        Group equipmentDefinitionGroup = new Group();
                        SubGroup equipmentDefinitionSubGroup = new SubGroup();

                        List<Property> equipmentDefinitionSubGroupProperties = new ArrayList<Property>();

                        // Create the points list list of struct property
                        Data pointsListListOfStructData = new Data();
                        List<Struct> pointsStructs = new ArrayList<Struct>();

                        equipmentDefinitionGroup.setId(1);
                        equipmentDefinitionSubGroup.setId(2);

                        // List of points for the equipment def.
                        Property pointsListProperty = new Property();
                        ValueList valuesList = new ValueList();

                        // 4560 is a list of structs limited to EQUIP_DEF_MAX_ATTRS, and structProp
                        // below describes the layout of each element.
                        pointsListProperty
                                .setId(4560);

                        // Create unique prop list of struct
                        UniqueProp pointsListUniquePropListOfStruct = new UniqueProp();
                        pointsListUniquePropListOfStruct
                                .setCategory(85);

                        ListofProp listofProp = new ListofProp();
                        listofProp.setLimit(EQUIP_DEF_MAX_ATTRS);
                        listofProp.setType("struct");

                        UniqueProp uniquePropStruct = new UniqueProp();
                        uniquePropStruct
                                .setCategory(0);

                        listofProp.setUniqueProp(uniquePropStruct);

                        pointsListUniquePropListOfStruct
                                .setListofProp(listofProp);

                        // Eight element descriptions in fixed order: label, short name, point
                        // type, attribute, instance, NET point address, NET point type and search
                        // criteria. Each struct built for a point must fill its elements in this
                        // same order.
                        StructProp structProp = new StructProp();
                        // For point data struct props
                        StructElementProp labelStructProp = new StructElementProp();
                        labelStructProp.setId(LABEL_ID);
                        labelStructProp.setType("string");
                        UniqueProp labelUniqueProp = new UniqueProp();
                        StringProp labelProp = new StringProp();
                        labelProp.setSize(128);
                        labelUniqueProp.setStringProp(labelProp);
                        labelStructProp.setUniqueProp(labelUniqueProp);

                        StructElementProp shortNameStructProp = new StructElementProp();
                        shortNameStructProp.setId(SHORT_NAME_ID);
                        shortNameStructProp.setType("string");
                        UniqueProp shortNameUniqueProp = new UniqueProp();
                        StringProp shortNameProp = new StringProp();
                        shortNameProp.setSize(SHORT_NAME_MAX_LENGTH);
                        shortNameUniqueProp.setStringProp(shortNameProp);
                        shortNameStructProp
                                .setUniqueProp(shortNameUniqueProp);

                        StructElementProp rapPointTypeStructProp = new StructElementProp();
                        rapPointTypeStructProp.setId(RAP_POINT_TYPE_ID);
                        rapPointTypeStructProp.setType("enum");
                        UniqueProp rapPointTypeUniqueProp = new UniqueProp();
                        EnumProp rapPointTypeEnumProp = new EnumProp();
                        // Enumeration sets 1769, 509 and 23 and size 65535 are passed as given.
                        rapPointTypeEnumProp.setSet(Integer.valueOf(1769)
                                .toString());
                        rapPointTypeUniqueProp
                                .setEnumProp(rapPointTypeEnumProp);
                        rapPointTypeStructProp
                                .setUniqueProp(rapPointTypeUniqueProp);

                        StructElementProp attributeStructProp = new StructElementProp();
                        attributeStructProp.setId(ATTRIBUTE_ID);
                        attributeStructProp.setType("enum");
                        UniqueProp attributeUniqueProp = new UniqueProp();
                        EnumProp attributeEnumProp = new EnumProp();
                        attributeEnumProp.setSet(Integer.valueOf(509)
                                .toString());
                        attributeEnumProp.setSize("65535");
                        attributeUniqueProp.setEnumProp(attributeEnumProp);
                        attributeStructProp.setUniqueProp(attributeUniqueProp);

                        StructElementProp instanceStructProp = new StructElementProp();
                        instanceStructProp.setId(INSTANCE_ID);
                        instanceStructProp.setType("string");
                        UniqueProp instanceUniqueProp = new UniqueProp();
                        StringProp instanceStringProp = new StringProp();
                        instanceStringProp.setSize(POINT_NAME_MAX_LENGTH);
                        instanceUniqueProp
                                .setStringProp(instanceStringProp);
                        instanceStructProp
                                .setUniqueProp(instanceUniqueProp);

                        StructElementProp netPointAddressStructProp = new StructElementProp();
                        netPointAddressStructProp
                                .setId(NET_POINT_ADDRESS_ID);
                        netPointAddressStructProp.setType("unsignedShort");

                        StructElementProp netPointTypeStructProp = new StructElementProp();
                        netPointTypeStructProp.setId(NET_POINT_TYPE_ID);
                        netPointTypeStructProp.setType("enum");
                        UniqueProp netUniqueProp = new UniqueProp();
                        EnumProp netEnumProp = new EnumProp();
                        netEnumProp.setSet(Integer.valueOf(23).toString());
                        netUniqueProp.setEnumProp(netEnumProp);
                        netPointTypeStructProp.setUniqueProp(netUniqueProp);

                        StructElementProp searchStructProp = new StructElementProp();
                        searchStructProp.setId(SEARCH_CRITERIA_ID);
                        searchStructProp.setType("string");
                        UniqueProp searchUniqueProp = new UniqueProp();
                        StringProp searchStringProp = new StringProp();
                        searchStringProp.setSize(POINT_NAME_MAX_LENGTH);
                        searchUniqueProp
                                .setStringProp(searchStringProp);
                        searchStructProp
                                .setUniqueProp(searchUniqueProp);

                        structProp.setStructElementProp(Arrays.asList(
                                labelStructProp, shortNameStructProp,
                                rapPointTypeStructProp, attributeStructProp,
                                instanceStructProp,
                                netPointAddressStructProp,
                                netPointTypeStructProp, searchStructProp));

                        uniquePropStruct.setStructProp(structProp);

                        for (com.rennovio.domain.getview.Object point : points) {

                            // Stops at the limit, so usable points beyond the 200th are dropped.
                            if (pointsStructs.size() >= EQUIP_DEF_MAX_ATTRS) {
                                break;
                            }

                            String shortName = null;
                            String pointName = null;
                            Long address = null;

                            // Property 28 gives the short name, 2390 the point name and 32589 the
                            // address. Other properties are ignored.
                            for (Property attr : point.getProperty()) {

                                switch (attr.getId().intValue()) {

                                case 28:
                                    // keep only the part of the object name
                                    // after the last "."
                                    Data objectNameData = attr.getData();
                                    if (objectNameData != null) {
                                        DomainString objectNameDataString = objectNameData
                                                .getString();
                                        if (objectNameDataString != null) {
                                            String displayName = objectNameDataString
                                                    .getString();
                                            int lastIndexDot = displayName
                                                    .lastIndexOf(".");
                                            if (lastIndexDot >= 0) {
                                                displayName = displayName
                                                        .substring(lastIndexDot + 1);
                                            }
                                            shortName = displayName;
                                        }
                                    }
                                    break;
                                case 2390:
                                    Data displayNameData = attr.getData();
                                    if (displayNameData != null) {
                                        DomainString displayNameDataString = displayNameData
                                                .getString();
                                        if (displayNameDataString != null) {
                                            pointName = displayNameDataString
                                                    .getString();
                                        }
                                    }
                                    break;
                                case 32589:
                                    Data childInstanceData = attr.getData();
                                    if (childInstanceData != null) {
                                        LongPointer childInstance = childInstanceData
                                                .getUnsignedLong();
                                        if (childInstance != null) {
                                            address = childInstance.getValue();
                                        }
                                    }
                                    break;
                                default:
                                    break;
                                }
                            }

                            // A point without a name or an address gets no struct.
                            if (pointName != null && address != null) {

                                /* BEGIN CREATION OF NEW STRUCT */

                                Struct newStruct = new Struct();

                                List<StructElement> structElements = new ArrayList<StructElement>();

                                // Label
                                StructElement shortNameElement = new StructElement();
                                // The label is the short name, or the point name when the short
                                // name is missing or empty. An object name of AHU1.ZN-T gives
                                // ZN-T.
                                shortNameElement
                                        .setString(new DomainString(
                                                (shortName == null || shortName
                                                        .isEmpty() ? pointName
                                                        : shortName)));
                                structElements.add(shortNameElement);
                                // Short name
                                StructElement pointNameElement = new StructElement();
                                // The point name is cut to SHORT_NAME_MAX_LENGTH characters from
                                // the start, so a 40-character name keeps its first 32.
                                pointNameElement
                                        .setString(new DomainString(
                                                (pointName.length() <= SHORT_NAME_MAX_LENGTH) ? pointName
                                                        : pointName
                                                                .substring(
                                                                        0,
                                                                        SHORT_NAME_MAX_LENGTH)));
                                structElements.add(pointNameElement);
                                // Point type
                                StructElement pointTypeElement = new StructElement();
                                // Point type 0, attribute 85, NET point address 0 and NET point
                                // type 1 are the same for every point.
                                pointTypeElement
                                        .setEnum(new Enum(0,
                                                0xFFFFFFFFL));
                                structElements.add(pointTypeElement);
                                // Attribute
                                StructElement attrBELEnum = new StructElement();
                                attrBELEnum
                                        .setEnum(new Enum(
                                                85,
                                                0xFFFFFFFFL));
                                structElements.add(attrBELEnum);
                                // Instance
                                StructElement instanceStruct = new StructElement();
                                // The address is stored as its decimal text, so 12 becomes "12".
                                instanceStruct
                                        .setString(new DomainString(address
                                                .toString()));
                                structElements.add(instanceStruct);
                                // NET point address
                                StructElement netPointAddress = new StructElement();
                                netPointAddress
                                        .setUnsignedShort(new IntegerPointer(
                                                Integer.valueOf(0)));
                                structElements.add(netPointAddress);
                                // NET point type
                                StructElement netPointType = new StructElement();
                                netPointType
                                        .setEnum(new Enum(1,
                                                0xFFFFFFFFL));
                                structElements.add(netPointType);
                                // SearchCriteria
                                StructElement searchCriteria = new StructElement();
                                // The point name wrapped in asterisks, so Zone Temp gives *Zone
                                // Temp*.
                                searchCriteria
                                        .setString(new DomainString("*"
                                                + pointName + "*"));
                                structElements.add(searchCriteria);
                                newStruct.setStructElement(structElements);

                                pointsStructs.add(newStruct);
                            }
                        }// end of for interrogated data points obj

                        // The structs become the list value of property 4560.
                        valuesList.setStruct(pointsStructs
                                .toArray(new Struct[0]));

                        pointsListListOfStructData.setListof(valuesList);

                        pointsListListOfStructData
                                .setUniqueProp(pointsListUniquePropListOfStruct);
                        pointsListProperty
                                .setData(pointsListListOfStructData);
                        pointsListProperty
                                .setId(4560);
                        pointsListProperty.setStatus(0);

                        /* END CREATION OF NEW STRUCT PROPERTY */

                        /* Begin creation of Point Type List of Enum */
                        Property pointTypeProperty = new Property();

                        // 4561 is a list of enums from set 509, with one entry per struct.
                        pointTypeProperty
                                .setId(4561);
                        pointTypeProperty.setStatus(0);

                        Data pointTypeData = new Data();

                        // UniqueProp describing a list of enum
                        UniqueProp uniquePropertyListofEnum = new UniqueProp();
                        ListofProp listofPropertyListOfElement = new ListofProp();
                        listofPropertyListOfElement.setType("enum");

                        // Enum set of the list elements
                        UniqueProp nestedUniqueProp = new UniqueProp();
                        EnumProp nestedEnumProperty = new EnumProp();
                        nestedEnumProperty.setSet(Integer.valueOf(
                                509)
                                .toString());
                        nestedEnumProperty.setSize("65535");

                        nestedUniqueProp.setEnumProp(nestedEnumProperty);
                        listofPropertyListOfElement
                                .setUniqueProp(nestedUniqueProp);
                        uniquePropertyListofEnum
                                .setListofProp(listofPropertyListOfElement);

                        // One enum element per point
                        ValueList pointListofValueList = new ValueList();
                        // One enum per point, numbered from 7000: three points give 7000, 7001 and
                        // 7002. The array is sized from the struct list above, so both have the
                        // same length.
                        int pointListofPropEnumElementNumber = pointsStructs.size();

                        Enum pointListofEnums[] = new Enum[pointListofPropEnumElementNumber];

                        // Values start at 7000, at most EQUIP_DEF_MAX_ATTRS are
                        // filled
                        int itemCount = 0;
                        for (int i = 0; i < pointListofEnums.length
                                && i < EQUIP_DEF_MAX_ATTRS; i++) {
                            int pointTypeValue = 7000 + itemCount;
                            pointListofEnums[i] = new Enum(pointTypeValue,
                                    0xFFFFFFFFL);
                            itemCount++;
                        }
                        pointListofValueList.setEnum(pointListofEnums);

                        pointTypeData
                                .setUniqueProp(uniquePropertyListofEnum);
                        pointTypeData.setListof(pointListofValueList);
                        pointTypeProperty.setData(pointTypeData);
                        /* End of Point Type List of Enum */

                        /*
                         * Begin creation of the Template Name for the
                         * Equipment Definition
                         */
                        equipmentDefinitionSubGroupProperties
                                .add(pointsListProperty);
                        equipmentDefinitionSubGroupProperties
                                .add(pointTypeProperty);
                        // The name and reference data are created empty here and filled once the
                        // definition reference parses.
                        Property controllerTemplateNameAttrribute = new Property();
                        Data controllerTemplateNameData = new Data();
                        controllerTemplateNameAttrribute
                                .setData(controllerTemplateNameData);
                        controllerTemplateNameAttrribute
                                .setId(2390);
                        controllerTemplateNameAttrribute.setW(true);
                        controllerTemplateNameAttrribute.setC(true);
                        equipmentDefinitionSubGroupProperties
                                .add(controllerTemplateNameAttrribute);

                        /*
                         * Begin creation of the Equipment Definition
                         * Hierarchy (Reference) Attribute
                         */
                        Property equipmentDefinitionFQRProperty = new Property();
                        Data equipmentDefinitionFQRData = new Data();
                        equipmentDefinitionFQRProperty
                                .setData(equipmentDefinitionFQRData);
                        equipmentDefinitionFQRProperty
                                .setId(32527);
                        equipmentDefinitionSubGroupProperties
                                .add(equipmentDefinitionFQRProperty);

                        /* Begin creation of the Equipment Type Property */
                        Property equipmentTypeProperty = new Property();
                        equipmentTypeProperty.setC(true);
                        equipmentTypeProperty.setW(true);
                        equipmentTypeProperty
                                .setId(908);
                        Data equipmentTypeData = new Data();
                        // The type enum takes its content from the row's key-1 value and uses set
                        // 33.
                        equipmentTypeData.setEnum(new Enum(equipType
                                .getContent(), 33L));
                        equipmentTypeProperty.setData(equipmentTypeData);
                        equipmentDefinitionSubGroupProperties
                                .add(equipmentTypeProperty);

                        /*
                         * Finally, put all the sub group properties into the
                         * Equipment Definition Object
                         */
                        equipmentDefinitionSubGroup
                                .setProperty(equipmentDefinitionSubGroupProperties);

                        equipmentDefinitionGroup
                                .setSubGroup(Arrays
                                        .asList(new SubGroup[] { equipmentDefinitionSubGroup }));

                        equipmentDefintionView.setGroup(Arrays
                                .asList(new Group[] { equipmentDefinitionGroup }));
                        equipmentDefinition.setView(Arrays
                                .asList(new View[] { equipmentDefintionView }));

                        // A definition reference that does not parse skips only this definition.
                        FullyQualifiedReference definitionFqr = null;
                        try {
                            definitionFqr = FullyQualifiedReference
                                    .parse(equipmentDefinitionRef);
                        } catch (FullyQualifiedReferenceFormatException e1) {
                            logger.error(e1.getMessage(), e1);
                            continue;
                        }

                        if (definitionFqr != null) {

                            // Figure out a name
                            String name = definitionFqr
                                    .getLastItemFragment();
                            // Picks a free name: with VAV taken the name is VAV 1, and with VAV
                            // and VAV 1 taken it is VAV 2.
                            String temp = name;
                            int startPoint = 1;
                            while (existingEquipmentDefinitionNames
                                    .contains(temp)) {
                                temp = name + " " + startPoint++;
                            }

                            name = temp;

                            controllerTemplateNameData.setString(new DomainString(
                                    equipDefinitionName));

                            // The new definition's reference is the child definitions.<name> of
                            // the template reference. It is used both as the 32527 value and as
                            // the object's ref.
                            equipmentDefinitionFQRData
                                    .setString(new DomainString(
                                            ref.createChild(
                                                    "definitions." + name).toString()));

                            // The new definition is created below the
                            // template's definitions folder
                            equipmentDefinition.setRef(ref.createChild(
                                    "definitions." + name).toString());
                            equipmentDefinition
                                    .setClassId(807);

                            try {
                                // Created under the template's definitions folder. The name is
                                // then marked as taken so later definitions for this template
                                // avoid it.
                                ItemCreationWS.createItem(
                                        ref.toString() + "/definitions",
                                        equipmentDefinition);
                                existingEquipmentDefinitionNames.add(name);
                                // Next, property 6050 of the source definition object is written
                                // with a reference to the new definition, in view 27 with class
                                // 2008.
                                Objects templateToWrite = new Objects();
                                com.rennovio.domain.getview.Object templateObject = new com.rennovio.domain.getview.Object();
                                View templateView = new View();
                                Group templateGroup = new Group();
                                SubGroup templateSubGroup = new SubGroup();
                                Property templateProperty = new Property();
                                Data templateData = new Data();
                                ObjRef templateObjRef = new ObjRef();
                                templateObjRef.setItemName(name);

                                templateObjRef
                                        .setObjRef(ref.createChild(
                                                "definitions." + name).toString());

                                templateData.setObjref(templateObjRef);
                                templateProperty.setC(true);
                                templateProperty
                                        .setId(6050);
                                templateProperty.setW(true);
                                templateProperty.setData(templateData);
                                templateSubGroup.setId(2);
                                templateSubGroup
                                        .setProperty(Arrays
                                                .asList(new Property[] { templateProperty }));
                                templateGroup.setId(1);
                                templateGroup
                                        .setSubGroup(Arrays
                                                .asList(new SubGroup[] { templateSubGroup }));
                                templateView.setId(27);
                                templateView.setGroup(Arrays
                                        .asList(new Group[] { templateGroup }));
                                templateObject.setView(Arrays
                                        .asList(new View[] { templateView }));
                                templateObject.setClassVersion(1f);

                                templateObject
                                        .setClassId(2008);
                                templateObject
                                        .setRef(interrogatedData.getObject()
                                                .getRef());

                                templateToWrite.setObject(Arrays
                                        .asList(new com.rennovio.domain.getview.Object[] { templateObject }));
                                try {
                                    ItemMonitoringAndCommandingWS
                                            .writePropertyMultiple(
                                                    templateToWrite,
                                                    interrogatedData
                                                            .getObject()
                                                            .getRef(),
                                                    2008,
                                                    Float.valueOf(1), null);
                                } catch (RemoteException e) {
                                    // A failed 6050 write records 520 for the source object. The
                                    // created definition is kept.
                                    logger.error(e.getMessage(), e);
                                    this.addToFailedRequests(
                                            interrogatedData.getObject()
                                                    .getRef(),
                                            520);
                                }
                            } catch (MVEValidationCanceledException e) {
                                // A rejected or failed creation records 520 for the source object,
                                // and the loop moves to the next definition.
                                this.addToFailedRequests(
                                        interrogatedData.getObject().getRef(),
                                        520);
                                logger.error(e.getMessage(), e);
                            } catch (CommandExecutionException e) {
                                this.addToFailedRequests(
                                        interrogatedData.getObject().getRef(),
                                        520);
                                logger.error(e.getMessage(), e);
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            addToFailedRequests(LangStringResources.getString("EquipmentDefWizard.DefaultBaseName"), 32793);
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Merges existing 6049 relationships into each new equipment object. Keys of spaceMapping are
     * looked up in newEquips to find the created references. The sets in spaceMapping are changed
     * in place. All objects go in one writePropertyMultiple call aimed at the first object's
     * reference. If no equipment reference is found, nothing is read or written.
     */
    @SuppressWarnings("unchecked")
    protected void updateEquipmentRelationships(
            Map<String, Set<String>> spaceMapping, Map<String, String> newEquips) {
        // Only keys that have a created equipment reference take part.
        Set<String> equipsToUpdate = new HashSet<String>();

        // need to read the relationships from the equipment, not the space
        // model
        for (String key : spaceMapping.keySet()) {
            String useRef = newEquips.get(key);
            if (useRef != null && !useRef.isEmpty()) {
                equipsToUpdate.add(useRef);
            }
        }

        if (equipsToUpdate.isEmpty()) {
            return;
        }

        List<Integer> attributeList = Arrays
                .asList(new Integer[] { 6049 });

        // Reads attribute 6049 of every created equipment object in one request.
        Items data = ReadPropertyUtil.createWithIdenticalAttributeLists(
                equipsToUpdate.iterator().next(), equipsToUpdate,
                attributeList, new ItemMonitoringAndCommandingWSImpl())
                .execute();

        Objects objectsToWrite = new Objects();
        for (Item newData : data.getItems()) {
            com.rennovio.domain.getview.Object object = newData.getObject();
            // Every object read is written back, changed or not.
            objectsToWrite.addObject(object);

            for (Property property : object.getProperty()) {
                if (property.getId().intValue() != 6049
                        || property.getError() != null) {
                    continue;
                }

                // Found by scanning newEquips for the key whose created reference equals this
                // object's reference.
                String key = null;
                // Get the key corresponding to this reference
                for (String keyRef : newEquips.keySet()) {
                    if (newEquips.get(keyRef).equals(object.getRef())) {
                        key = keyRef;
                        break;
                    }
                }

                if (key != null && !key.isEmpty()) {
                    // The set from the map is extended in place, so a current list [A] and a
                    // mapped set {B} give {A, B}.
                    Set<String> newRelationships = spaceMapping.get(key);
                    Data currentData = property.getData();
                    ValueList currentList = currentData.getListof();
                    if (!currentList.isNil()) {
                        for (ObjRef currentRef : Arrays.asList(currentList
                                .getObjref())) {
                            newRelationships.add(currentRef.getObjRef());
                        }
                    }

                    ObjRef[] objReferences = new ObjRef[newRelationships.size()];
                    int count = 0;
                    for (String fqrRef : newRelationships) {
                        ObjRef tempRef = new ObjRef();
                        tempRef.setObjRef(fqrRef);
                        objReferences[count++] = tempRef;
                    }

                    // The merged references replace the list on the property read, so the write
                    // sends the full list.
                    currentList.setObjref(objReferences);
                }
            }
        }

        // Send off the updates
        try {
            ItemMonitoringAndCommandingWS.writePropertyMultiple(objectsToWrite,
                    objectsToWrite.getObject().iterator().next().getRef(), -1,
                    Float.valueOf(1), null);
        } catch (RemoteException e) {
            logger.error("Failed to save space relationships", e);
            this.addToFailedRequests(objectsToWrite.getObject().iterator()
                    .next().getRef(), 520);
        }
    }

    /**
     * Adds links to created equipment to the 6049 list of each space in spaceMapping. Values in
     * spaceMapping are keys into newEquips, and keys without a created reference are dropped. save
     * calls this only with a non-empty spaceMapping, which the read below needs.
     */
    protected void updateSpaceRelationships(
            Map<String, Set<String>> spaceMapping, Map<String, String> newEquips) {
        List<Integer> attributeList = Arrays
                .asList(new Integer[] { 6049 });

        Items data = ReadPropertyUtil.createWithIdenticalAttributeLists(
                spaceMapping.keySet().iterator().next(), spaceMapping.keySet(),
                attributeList, new ItemMonitoringAndCommandingWSImpl())
                .execute();

        Objects objectsToWrite = new Objects();

        for (Item newData : data.getItems()) {
            com.rennovio.domain.getview.Object object = newData.getObject();
            objectsToWrite.addObject(object);

            for (Property property : object.getProperty()) {
                if (property.getId().intValue() != 6049
                        || property.getError() != null) {
                    continue;
                }

                // Maps the keys the space lists to created references. A space S1 listing k1 and
                // k2, with only k1 created, gains just k1's reference.
                Set<String> newRelationships = spaceMapping.get(object.getRef());
                Set<String> objRefs = new HashSet<String>();

                for (String fqr : newRelationships) {
                    String equipFQR = newEquips.get(fqr);
                    if (equipFQR != null && !equipFQR.isEmpty()) {
                        objRefs.add(equipFQR);
                    }
                }

                Data currentData = property.getData();
                ValueList currentValues = currentData.getListof();
                // Existing links are merged in, and the set removes duplicates.
                if (!currentValues.isNil()) {
                    for (ObjRef currentRef : Arrays.asList(currentValues
                            .getObjref())) {
                        objRefs.add(currentRef.getObjRef());
                    }
                }

                ObjRef[] objReferences = new ObjRef[objRefs.size()];
                int count = 0;
                for (String fqrRef : objRefs) {
                    ObjRef tempRef = new ObjRef();
                    tempRef.setObjRef(fqrRef);
                    objReferences[count++] = tempRef;
                }

                currentValues.setObjref(objReferences);
            }
        }

        // Send off the updates
        try {
            // One write covers all spaces and is addressed to the first. A failure records 520
            // against that reference.
            ItemMonitoringAndCommandingWS.writePropertyMultiple(objectsToWrite,
                    objectsToWrite.getObject().iterator().next().getRef(), -1,
                    Float.valueOf(1), null);
        } catch (RemoteException e) {
            logger.error("Failed to save space relationships", e);
            this.addToFailedRequests(objectsToWrite.getObject().iterator()
                    .next().getRef(), 520);
        }
    }

    /**
     * Deletes each reference in turn, with its own progress. The counters are reset here, so these
     * totals are separate from save's.
     */
    protected void deleteDeletedFieldControllers(Collection<String> fqrs) {
        totalNumberSent = 0;
        totalNumberCompleted = 0;
        totalNumberToSend = fqrs.size();

        for (String fqr : fqrs) {
            // Counted as sent before the call, and the finally counts it as completed even when
            // deletion fails. With four references and two done, progress is (2 + 2) * 50 / 4 = 50
            // percent.
            totalNumberSent++;
            updateProgress();
            try {
                ItemCreationWS.deleteItem(fqr, null);
            } catch (RemoteException e) {
                // A failed deletion records status 520, and the loop continues.
                addToFailedRequests(fqr,
                        520);
            } finally {
                totalNumberCompleted++;
                updateProgress();
            }
        }
    }

    /**
     * Writes the model in batches of up to ten controllers, one batch at a time.
     */
    protected void writeCafModel(final CafModel cafModel) {
        for (CafModel splitModel : createCafModelsForBatching(cafModel)) {
            boolean notTimedOut = false;
            try {
                // Takes the single permit before sending. saveReply returns it, which lets
                // tryAcquire below succeed.
                cafSaveLock.acquire();
                // One outstanding request per batch, removed again when saveReply reaches
                // receiveRequest.
                currentRequests++;
                cafTransport.writeCafData(Arrays.asList(splitModel), this);
                totalNumberSent += splitModel.getCafObjectsModel()
                        .size();
                updateProgress();

                // wait for response
                notTimedOut = cafSaveLock.tryAcquire(35, TimeUnit.SECONDS);
                // No reply within 35 seconds records status 400 for each controller in the batch.
                // The permit is not released here in that case, so the next batch's acquire waits
                // until a late saveReply releases it.
                if (!notTimedOut) {
                    addToFailedRequests(splitModel,
                            400);
                }
            } catch (InterruptedException e) {
                // An interrupt records status 441 for the controllers in the batch.
                addToFailedRequests(splitModel,
                        441);
                logger.error("Exception while writing caf parameter data", e);
            } finally {
                // Only a permit taken by tryAcquire is returned here.
                if (notTimedOut) {
                    cafSaveLock.release();
                }

                // Progress advances by the batch size whatever the outcome.
                totalNumberCompleted += splitModel.getCafObjectsModel().size();
                updateProgress();
            }
        }
    }

    /**
     * Splits the model into models of at most 10 controllers each.
     */
    private List<CafModel> createCafModelsForBatching(CafModel cafModel) {
        // Twenty-three controllers give batches of 10, 10 and 3. Each batch keeps the archive name
        // and connection of the source model.
        List<CafModel> splitModels = new ArrayList<CafModel>();

        List<CafObjectsModel> currentModels = new ArrayList<CafObjectsModel>();
        for (CafObjectsModel cafObjectsModel : cafModel.getCafObjectsModel()) {
            currentModels.add(cafObjectsModel);

            if (currentModels.size() >= 10) {
                CafModel tempModel = new CafModel(cafModel.getArchive(),
                        new ArrayList<CafObjectsModel>(currentModels));
                tempModel.setConnection(cafModel.getConnection());
                splitModels.add(tempModel);
                currentModels.clear();
            }
        }

        if (!currentModels.isEmpty()) {
            CafModel tempModel = new CafModel(cafModel.getArchive(),
                    new ArrayList<CafObjectsModel>(currentModels));
            tempModel.setConnection(cafModel.getConnection());
            splitModels.add(tempModel);
            currentModels.clear();
        }

        return splitModels;
    }

    /**
     * Each index applies to the model as it stands after the earlier removals in the list.
     */
    protected void removeRows(ArrayList<Integer> rows) {
        for (Integer index : rows) {
            int row = index.intValue();
            model.removeRow(row);
        }

        // The table is refreshed before the remaining rows are revalidated.
        model.fireTableDataChanged();

        // Revalidate the remaining rows
        model.validateDuplicateReferencesPerIntegration();
        model.validateDuplicateMacAddressesPerIntegration();
        model.validateIpInstanceId();
        model.validateIpAddress();
    }

    /**
     * Each key gets one createItem call with all of its objects. A failure is recorded against the
     * key or the failed object, and success tells the model the key is done.
     */
    protected void createNewFieldControllers(
            Map<String, Collection<com.rennovio.domain.getview.Object>> newDevices) {
        for (String key : newDevices.keySet()) {
            CreateItemResult result = null;
            int numberToSend = newDevices.get(key).size();
            Collection<com.rennovio.domain.getview.Object> objs = newDevices
                    .get(key);

            totalNumberSent += numberToSend;
            // Exceptions leave result null, which is recorded as status 441 for the key.
            try {
                result = ItemCreationWS.createItem(key, objs);
            } catch (CommandExecutionException | MVEValidationCanceledException e) {
            }

            if (result == null) {
                addToFailedRequests(key,
                        441);
            } else if (result.getStatusCode() != 0) {
                addToFailedRequests(result.getFailedObject(),
                        result.getStatusCode());
            } else {
                model.createFieldControllersComplete(key);
            }

            totalNumberCompleted += numberToSend;
            updateProgress();
        }
    }

    /**
     * Writes attribute 12193 for each row whose template changed and keeps deviceTemplateMap and
     * the model in step. Progress counters are not touched.
     */
    protected void writeControllersWithChangedTemplate(
            Map<Integer, ObjRef> newTemplate) {
        for (Integer index : newTemplate.keySet()) {
            int row = index.intValue();
            String fqr = model.getFQR(row).toString();
            int classId = model.getClassId(row);

            // When the recorded template already equals the new one, ignoring case, only the model
            // is updated and nothing is written.
            if (deviceTemplateMap.containsKey(fqr)) {
                ObjRef objRef = deviceTemplateMap.get(fqr);

                if (newTemplate.get(row).getObjRef() != null
                        && newTemplate.get(row).getObjRef()
                                .equalsIgnoreCase(objRef.getObjRef())) {
                    model.setTemplate(row, objRef);
                    continue;
                }
            }

            try {
                Data dataObject = new Data();
                ObjRef serialRef = new ObjRef();
                serialRef.setObjRef(newTemplate.get(row).getObjRef());
                dataObject.setObjref(serialRef);

                // An empty reference is written as well, which clears the template.
                WritePropertyMultipleResponseData result = ItemMonitoringAndCommandingWS
                        .writePropertyMultiple(fqr,
                                12193L,
                                dataObject, classId, -1);

                if (result == null) {
                    addToFailedRequests(fqr,
                            441);
                } else if (result.getStatusCode() != 0) {
                    addToFailedRequests(result.getFailedObject(),
                            result.getStatusCode());
                } else {
                    // After a cleared template, the map entry is dropped and the row gets an empty
                    // ObjRef.
                    if (serialRef.getObjRef() == null
                            || serialRef.getObjRef().isEmpty()) {
                        deviceTemplateMap.remove(fqr);
                        model.setTemplate(row, new ObjRef());
                        continue;
                    }

                    // Otherwise the reference is stored with the model's display name for an
                    // existing template.
                    serialRef.setItemName(model
                            .getUsernameForExistingTemplate(newTemplate.get(row)
                                    .getItemName()));
                    deviceTemplateMap.put(fqr, serialRef);

                    model.setTemplate(row, serialRef);
                }
            } catch (RemoteException | MVEValidationCanceledException e) {
                String tempFQR = fqr;
                Integer error = Integer
                        .valueOf(441);

                // A WritePropertyMultipleException that names a failed object supplies that object
                // and its status. Anything else records 441 for the row's reference.
                if (e instanceof WritePropertyMultipleException) {
                    WritePropertyMultipleException ex = (WritePropertyMultipleException) e;
                    if (ex.getFailedObject() != null
                            && !ex.getFailedObject().isEmpty()) {
                        tempFQR = ex.getFailedObject();
                        error = ex.getStatusCode();
                    }
                }

                addToFailedRequests(tempFQR, error);
            }
        }
    }

    /**
     * One write per key carries all of its objects, and success tells the model the key is done.
     */
    protected void writeModifiedFieldControllers(
            Map<String, Collection<com.rennovio.domain.getview.Object>> newDevices) {
        for (String key : newDevices.keySet()) {
            int numberToSend = newDevices.get(key).size();

            Objects objs = new Objects();
            objs.setObject(newDevices.get(key));
            totalNumberSent += numberToSend;
            updateProgress();

            try {
                WritePropertyMultipleResponseData result = ItemMonitoringAndCommandingWS
                        .writePropertyMultiple(objs, key, -1, 1f, null);

                if (result == null) {
                    addToFailedRequests(key,
                            441);
                } else if (result.getStatusCode() != 0) {
                    addToFailedRequests(result.getFailedObject(),
                            result.getStatusCode());
                } else {
                    model.modifyFieldControllersComplete(key);
                }
            } catch (RemoteException e) {

                String tempFQR = key;
                Integer error = Integer
                        .valueOf(441);

                if (e instanceof WritePropertyMultipleException) {
                    WritePropertyMultipleException ex = (WritePropertyMultipleException) e;
                    if (ex.getFailedObject() != null
                            && !ex.getFailedObject().isEmpty()) {
                        tempFQR = ex.getFailedObject();
                        error = ex.getStatusCode();
                    }
                }

                addToFailedRequests(tempFQR, error);
            } finally {
                totalNumberCompleted += numberToSend;
                updateProgress();
            }
        }
    }

    /**
     * Counts each listed point once as sent and once as completed, and deletes every node
     * WizardUtil.getNodeList returns for it one level down.
     */
    protected void deleteExistingPoints(
            Map<String, Map<String, List<String>>> pointsToCreate) {
        for (String fqr : pointsToCreate.keySet()) {
            Map<String, List<String>> attributeList = pointsToCreate.get(fqr);

            for (String attribute : attributeList.keySet()) {
                for (String point : attributeList.get(attribute)) {
                    totalNumberSent++;
                    updateProgress();

                    // A point with no nodes listed still counts as done.
                    Collection<Node> nodeList = WizardUtil.getNodeList(point,
                            1);
                    if (nodeList != null && nodeList.size() > 0) {
                        for (Node node : nodeList) {
                            try {
                                ItemCreationWS
                                        .deleteItem(node.getReference(), null);
                            } catch (RemoteException e) {
                                // A failed deletion records 441, and the remaining nodes are still
                                // tried.
                                addToFailedRequests(node.getReference(),
                                        441);
                            }
                        }
                    }

                    totalNumberCompleted++;
                    updateProgress();
                }
            }
        }
    }

    /**
     * For each outer reference, reads the point objects stored in its 902 file, clones them for
     * every target reference, renames and rebases them, and creates them with one call per inner
     * key. equipRela maps space references to the references listed in them and supplies the space
     * prefix.
     */
    protected void createNewPoints(
            Map<String, Map<String, List<String>>> pointsToCreate,
            Map<String, Set<String>> equipRela) {
        for (String fqr : pointsToCreate.keySet()) {
            Objects points = null;

            try {
                // The file must be wrapped in the base64 zip tag. Any other form leaves points
                // null, and this reference is logged and skipped.
                Element xml = ItemMonitoringAndCommandingWS.readFileXml(fqr,
                        902);
                if (xml != null) {
                    final String element = xml.getNodeName();
                    if (element != null
                            && element.equals(ZipAndEncode.BASE64_ZIP_TAG)) {
                        String xmlString = ZipAndEncode
                                .decodeAndUnzipTheString(xml.getTextContent());
                        if (xmlString != null && !xmlString.isEmpty()) {
                            points = (Objects) BusinessObjectFactory
                                    .createBusinessObject(Objects.class,
                                            new StringReader(xmlString), true);
                        }
                    }
                }
            } catch (CommandExecutionException e) {
                logger.error(e.getMessage(), e);
                continue;
            }

            if (points == null || points.getObject() == null
                    || points.getObject().size() < 1) {
                logger.error("Cannot create points for " + fqr);
                continue;
            }

            // Clean up any empty properties
            for (com.rennovio.domain.getview.Object point : points.getObject()) {
                List<Property> removeProps = new ArrayList<Property>();
                for (Property property : point.getProperty()) {
                    if (property.getData().isNilOrEmpty()) {
                        removeProps.add(property);
                    }
                }
                // Properties with nil or empty data are removed from the template points before
                // any cloning.
                point.getProperty().removeAll(removeProps);
            }

            // Get equipment properties
            int spaceDepth = 10;
            // Space depth comes from attribute 3826 and is 10 unless an IntegerPointer is
            // returned. A depth of 0 turns the space prefix off.
            Object depth = ReadPropertyUtil.readAttributeValue(fqr,
                    3826);
            if (depth instanceof IntegerPointer) {
                spaceDepth = ((IntegerPointer) depth).getValue().intValue();
            }

            // Attribute 3827 decides whether the equipment name goes in front of each point name.
            // It defaults to true.
            boolean addOriginDisplayName = true;
            Object addOriginValue = ReadPropertyUtil
                    .readAttributeValue(
                            fqr,
                            3827);
            if (addOriginValue instanceof BooleanPointer) {
                addOriginDisplayName = ((BooleanPointer) addOriginValue)
                        .getValue().booleanValue();
            }

            Map<String, List<String>> allPoints = pointsToCreate.get(fqr);
            for (String pointName : allPoints.keySet()) {

                Collection<com.rennovio.domain.getview.Object> newSet = new ArrayList<com.rennovio.domain.getview.Object>();
                List<String> templatePoints = allPoints.get(pointName);

                // Each target reference gets its own clone of every template point.
                for (String pointFqr : templatePoints) {

                    FullyQualifiedReference fqrRef = null;
                    try {
                        fqrRef = FullyQualifiedReference.parse(pointFqr);
                    } catch (FullyQualifiedReferenceFormatException e) {
                        logger.error(e.getMessage(), e);
                        continue;
                    }

                    String spaceName = getSpaceForPointName(equipRela,
                            pointFqr, spaceDepth);

                    // The target's 2390 name is the equipment name. A result that is not a string
                    // leaves it empty.
                    Object obj = ReadPropertyUtil.readAttributeValue(pointFqr,
                            2390);
                    String equipName = "";
                    if (obj instanceof DomainString) {
                        equipName = ((DomainString) obj).getString();
                    }

                    // Object order counts down from the number of template points, so three points
                    // get 3, 2 and 1 for every target.
                    int objectBuffer = points.getObject().size();

                    for (com.rennovio.domain.getview.Object point : points
                            .getObject()) {
                        // The point and each of its properties are cloned per target, and the
                        // cloned properties are added to the collection PropertiesBuilder holds
                        // with the order value.
                        com.rennovio.domain.getview.Object clonedPoint = (com.rennovio.domain.getview.Object) point
                                .clone();

                        PropertiesBuilder propertiesBuilder = new PropertiesBuilder();
                        propertiesBuilder.addObjectOrder(objectBuffer--);

                        Collection<Property> properties = propertiesBuilder
                                .getProperties();
                        for (Property property : clonedPoint.getProperty()) {
                            properties.add((Property) property.clone());
                        }

                        clonedPoint.setProperty(properties);

                        for (Property prop : clonedPoint.getProperty()) {

                            // The name becomes space prefix, then the equipment name and a dot
                            // when enabled, then the template name. Building.Floor1. plus AHU1.
                            // plus SAT gives Building.Floor1.AHU1.SAT, which truncatePointName
                            // then limits.
                            if (prop.getId().intValue() == 2390) {
                                StringBuilder sb = new StringBuilder();
                                if (!spaceName.isEmpty()) {
                                    sb.append(spaceName);
                                }

                                if (addOriginDisplayName) {
                                    sb.append(String.format("%s.", equipName));
                                }

                                Data data = prop.getData();
                                sb.append(data.getString().getString());
                                data.setString(truncatePointName(sb.toString()));
                            }

                            // The 32527 value is rebased as a child of the target reference and
                            // also becomes the clone's ref.
                            if (prop.getId().intValue() == 32527) {
                                Data data = prop.getData();
                                String newRef = fqrRef.createChild(
                                        data.getString().getString())
                                        .toString();
                                data.setString(newRef);

                                clonedPoint.setRef(newRef);
                            } else if (prop.getData().getObjref() != null
                                    && prop.getData().getObjref().getObjRef() != null) {
                                // Object references in other properties are rebased under the
                                // target in the same way.
                                Data data = prop.getData();
                                String newRef = fqrRef.createChild(
                                        data.getObjref().getObjRef())
                                        .toString();

                                data.getObjref().setObjRef(newRef);
                            } else if (prop.getData().getAttrref() != null
                                    && prop.getData().getAttrref().getContent() != null) {

                                // Attribute references are rebased too and keep their attribute
                                // id.
                                Data data = prop.getData();
                                String newRef = fqrRef.createChild(
                                        data.getAttrref().getContent())
                                        .toString();
                                AttrRef attr = new AttrRef();
                                attr.setContent(newRef);
                                attr.setId(data.getAttrref().getId());
                                data.setAttrref(attr);
                            }
                        }

                        newSet.add(clonedPoint);
                    }
                }
                // Progress counts targets, not cloned objects.
                int numberToSend = templatePoints.size();
                totalNumberSent += numberToSend;
                updateProgress();

                CreateItemResult result = null;
                try {
                    // One createItem call covers all clones for this key. The null MVEData is cast
                    // to select that overload, and an exception leaves result null, recorded as
                    // 441.
                    result = ItemCreationWS.createItem(pointName, newSet, (MVEData) null);
                } catch (CommandExecutionException e) {
                }

                if (result == null) {
                    addToFailedRequests(pointName,
                            441);
                } else if (result.getStatusCode() != 0) {
                    addToFailedRequests(result.getFailedObject(),
                            result.getStatusCode());
                }

                totalNumberCompleted += numberToSend;
                updateProgress();
            }
        }
    }

    /**
     * Returns the space prefix for a point, or "" when depth is 0 or no space lists the point. A
     * set matches when it contains pointFqr, and the first match in map order wins.
     */
    private String getSpaceForPointName(Map<String, Set<String>> equipRela,
            String pointFqr, int depth) {
        if (depth == 0) {
            return "";
        }

        for (Map.Entry<String, Set<String>> entry : equipRela.entrySet()) {
            if (entry.getValue().contains(pointFqr)) {
                return getSpaceByLevel(entry.getKey().toString(), depth);
            }
        }

        return "";
    }

    /**
     * Returns the last depth dot-separated segments of a space reference, each followed by a dot,
     * after dropping everything up to the first slash. With Site:Site/Building.Floor1.Room2, depth
     * 2 gives Floor1.Room2. and depth 10 gives Building.Floor1.Room2. A negative depth gives an
     * empty string.
     */
    private String getSpaceByLevel(String spaceName, int depth) {
        StringBuilder sb = new StringBuilder();
        String[] name = spaceName.split("\\.");
        int numberOfIteration = depth;
        // Without a slash, indexOf returns -1, so the first segment is kept whole.
        name[0] = name[0].substring(name[0].indexOf("/") + 1,
                name[0].length());

        if (name.length < depth) {
            numberOfIteration = name.length;
        }

        for (int i = 1; i <= numberOfIteration; i++) {
            sb.insert(0, String.format("%s.", name[name.length - i]));
        }

        return sb.toString();
    }

    /**
     * Keeps the last POINT_NAME_MAX_LENGTH characters and trims them, so the leading space prefix
     * is what gets cut. A 410-character name loses its first 10 characters.
     */
    private String truncatePointName(String pointName) {
        if (pointName.length() <= POINT_NAME_MAX_LENGTH) {
            return pointName;
        }

        return pointName.substring(
                (pointName.length() - POINT_NAME_MAX_LENGTH.intValue()),
                pointName.length()).trim();
    }

    /**
     * Creates equipment objects for the given points from the equipment
     * definition of the controller template.
     */
    protected Map<String, String> createAndUpadateEquipementObjects(
            String attributeRef, List<NavNode> points) {
        // Reads property 6050 of attributeRef to find an equipment definition, then lets an
        // EquipmentDiscoveryController create equipment for the given points from it. Returns what
        // saveEquipment returns, or an empty map when the definition cannot be read, the lock
        // times out or the wait is interrupted.
        String newControllerRefName = "";
        String newControllerRef = "";

        Map<String, String> result = new HashMap<String, String>();
        final List<Integer> attributeList = Arrays
                .asList(new Integer[] { Integer.valueOf(6050) });

        try {
            Items data = ReadPropertyUtil.createWithIdenticalAttributeLists(
                    attributeRef, new HashSet<String>(Arrays.asList(attributeRef)),
                    attributeList, new ItemMonitoringAndCommandingWSImpl())
                    .execute();
            // A missing item, property, data or reference here surfaces as a NullPointerException,
            // which the catch below handles.
            Item item = data.getItems().iterator().next();
            ObjRef property1 = item.getObject().getProperty().iterator()
                    .next().getData().getObjref();
            newControllerRef = property1.getObjRef();
            newControllerRefName = property1.getItemName();
        } catch (NullPointerException npe) {
            logger.error("Unable to read Equipment Defintion from Controller Template: "
                    + attributeRef, npe);
            return new HashMap<String, String>();
        }

        // A definition without an item name creates nothing, and the empty map is returned.
        if (newControllerRefName != null && !newControllerRefName.isEmpty()) {
            DefaultNavNodeModel node = new DefaultNavNodeModel(
                    newControllerRef, newControllerRefName);
            node.setClassId(807);
            // The discovery controller gets the definition as a class 807 node and one row per
            // point, then its serving state is cleared.
            EquipmentDiscoveryController ctrl = new EquipmentDiscoveryController();
            ctrl.updateEquipmentDefinitionReference(node);

            NavNode[] nodes = new NavNode[points.size()];
            points.toArray(nodes);

            ctrl.addRow(nodes);
            ctrl.clearServing();

            boolean notTimedOut = false;
            try {
                // Waits up to 60 seconds for the discovery model's save lock before saving. On
                // timeout the result stays empty.
                notTimedOut = ctrl.getModel().getSaveLock()
                        .tryAcquire(60, TimeUnit.SECONDS);
                if (notTimedOut) {
                    // saveEquipment runs with false while the lock is held.
                    result = ctrl.saveEquipment(false);
                } else {
                    logger.error("Unable to acquire saveLock");
                }
            } catch (InterruptedException e) {
                logger.error(
                        "Acquire saveLock interrupted",
                        e);
                return result;
            } finally {
                // The lock is released only when it was acquired.
                if (notTimedOut) {
                    ctrl.getModel().getSaveLock().release();
                }
            }
        }

        return result;
    }

    /**
     * Records each controller of a parameter batch under the same status.
     */
    private void addToFailedRequests(CafModel cafModel, int errorStatus) {
        for (CafObjectsModel model : cafModel.getCafObjectsModel()) {
            addToFailedRequests(model.getCafControllerFQR(), errorStatus);
        }
    }

    /**
     * Logs and stores a failure. The put is synchronized on this instance, and a later status for
     * the same key replaces the earlier one.
     */
    protected void addToFailedRequests(String fqr, int error) {
        logger.error("addToFailedRequests: FQR = " + fqr + ", status = "
                + error);
        synchronized (this) {
            failedRequests.put(fqr, error);
        }
    }

    /**
     * The message sits at the top, the failure list in a 400 by 150 scroll pane in the middle and
     * the retry question at the bottom. Text areas serve as non-editable, transparent labels.
     */
    private JPanel createErrorPanel(String topLabel, List<String> failedItems) {
        JPanel errorPanel = new JPanel(new BorderLayout());

        JTextArea errorLabel = new JTextArea();
        EmptyBorder emptyBorder = new EmptyBorder(4, 4, 4, 4);
        errorLabel.setText(topLabel);
        errorLabel.setBorder(emptyBorder);
        errorLabel.setOpaque(false);
        errorLabel.setEditable(false);
        errorPanel.add(errorLabel, BorderLayout.NORTH);

        JList errorList = new JList(failedItems.toArray());
        JScrollPane scrollPane = new JScrollPane(errorList);
        scrollPane.setPreferredSize(new Dimension(400, 150));
        scrollPane.setBorder(new CompoundBorder(emptyBorder, scrollPane
                .getBorder()));
        scrollPane.setOpaque(false);
        errorPanel.add(scrollPane, BorderLayout.CENTER);

        JTextArea retryLabel = new JTextArea();
        retryLabel
                .setText(LangStringResources
                        .getString("rapidArchive.fieldController.saveFailed.retry"));
        retryLabel.setBorder(emptyBorder);
        retryLabel.setOpaque(false);
        retryLabel.setEditable(false);
        errorPanel.add(retryLabel, BorderLayout.SOUTH);

        return errorPanel;
    }

    /*
     * Builds a sorted list of "fqr (status)" entries.
     */
    private List<String> buildErrorMessageList(HashMap<String, Integer> failed) {
        List<String> messages = new ArrayList<String>();

        for (String fqr : failed.keySet()) {
            StringBuilder buffer = new StringBuilder();

            buffer.append(fqr);

            Integer status = failed.get(fqr);
            // A null status leaves just the reference. Otherwise the status is shown by its name
            // in enumeration set 516.
            if (status != null) {
                buffer.append(" (");
                buffer.append(DictionaryUtil.getEnumItem(
                        516,
                        status.intValue()));
                buffer.append(")");
            }

            messages.add(buffer.toString());
        }

        // Sorted alphabetically by the full entry text.
        Collections.sort(messages);
        return messages;
    }

    /**
     * Shows the failure panel with yes and no buttons. Yes calls save with the same callback,
     * which has already received false.
     */
    private void retryFailedSave(final Object message, final Callback saveCallback) {
        int response = JOptionPane.showConfirmDialog(
                JOptionPane.getRootFrame(),
                message,
                LangStringResources
                        .getString("rapidArchive.fieldController.title"),
                JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);

        if (response == JOptionPane.YES_OPTION) {
            save(saveCallback);
        }
    }

    /**
     * Needs totalNumberToSend above zero. With 4 to send, 4 sent and 2 completed, it reports (4 +
     * 2) * 50 / 4 = 75 percent, and the integer division rounds down.
     */
    protected void updateProgress() {
        int percent = ((totalNumberSent + totalNumberCompleted) * 50)
                / totalNumberToSend;

        updateWizardStatusMsgCallback
                .execute(MessageFormat
                        .format(LangStringResources
                                .getString("progress.savingPercent"),
                                percent));
    }

    /**
     * DEFINITION gives no columns, PARAMETER gives the default definition, and any other option
     * gives its loaded view. Each object yields a pair of its id and its first property id, or
     * DEFAULT_VALUE_ATTR when it has no properties.
     */
    public static List<Pair<BACoid, Integer>> getParameterColumns(
            ViewModeOption option) {
        List<Pair<BACoid, Integer>> parameterColumns = new ArrayList<Pair<BACoid, Integer>>();

        if (option != ViewModeOption.DEFINITION) {
            ParameterDefinition parameters = ParameterDefinition.Default;

            if (option != ViewModeOption.PARAMETER) {
                parameters = ParameterDefinition.loadView(option);
            }

            for (CafObject caf : parameters.getCafObjects()) {
                int propertyId = DEFAULT_VALUE_ATTR;
                if (caf.getCafProperties() != null
                        && !caf.getCafProperties().isEmpty()) {
                    propertyId = caf.getCafProperties().get(0).getPropertyId();
                }

                parameterColumns.add(new Pair<BACoid, Integer>(caf.getBacoid(),
                        propertyId));
            }
        }

        return parameterColumns;
    }

    /**
     * Requests every parameter column the model currently holds.
     */
    public void readCafData() {
        readCafData(model.getParameters());
    }

    /**
     * Duplicate pairs from the view collapse into one in the set.
     */
    public void readCafData(ViewModeOption option) {
        readCafData(new HashSet<Pair<BACoid, Integer>>(
                getParameterColumns(option)));
    }

    /**
     * Builds read requests for every row whose parameter cells are waiting or in error, and sends
     * them all in one readCafData call. Rows without a parameter reference get the no-data
     * placeholder instead.
     */
    public void readCafData(Set<Pair<BACoid, Integer>> parameters) {
        Set<CafObject> objects = new HashSet<CafObject>();
        Set<ControllerObject> controllers = new HashSet<ControllerObject>();

        // Requests are collected first and sent together at the end.
        List<TrunkUtilitiesMmsRequest> ongoingRequests = new ArrayList<TrunkUtilitiesMmsRequest>();
        for (int i = 0; i < model.getRowCount(); i++) {
            boolean needsController = false;

            // The parameter reference for the row, chosen by the online flag and isParameterSheet.
            String controller = model.getCafForModelRow(i,
                    readWriteOnlineCaf, isParameterSheet);
            ControllerObject controllerObject = new ControllerObject();
            controllerObject.reference = controller;

            // Online reads also need addressing values. For class 197 the 32589 value goes to
            // MSTPInstanceNumber and the 2858 value to InstanceNumber; for class 863 the 32589
            // value goes to InstanceNumber. A value of another type gives 0.
            if (readWriteOnlineCaf) {
                Object macAddressObj = ReadPropertyUtil
                        .readAttributeValue(
                                controller,
                                32589);
                Object instanceNumberObj = ReadPropertyUtil
                        .readAttributeValue(
                                controller,
                                2858);
                Object classIdObject = ReadPropertyUtil
                        .readAttributeValue(controller,
                                75);

                if (classIdObject instanceof BACoid
                        && ((BACoid) classIdObject).getId().intValue() == 197) {
                    controllerObject.MSTPInstanceNumber = macAddressObj instanceof LongPointer ? (int) ((LongPointer) macAddressObj)
                            .getValue().longValue() : 0;
                    controllerObject.InstanceNumber = instanceNumberObj instanceof IntegerPointer ? ((IntegerPointer) instanceNumberObj)
                            .getValue().intValue() : 0;
                } else if (classIdObject instanceof BACoid
                        && ((BACoid) classIdObject).getId().intValue() == 863) {
                    controllerObject.InstanceNumber = macAddressObj instanceof LongPointer ? (int) ((LongPointer) macAddressObj)
                            .getValue().longValue() : 0;
                }
            }

            // Every column from index 26 to the end is set to the no-data placeholder, and the row
            // is skipped.
            if (controller == null || controller.isEmpty()) {
                for (int k = 26; k < model.getColumnCount(); k++) {
                    model.setValueAt(
                            RapidArchiveFieldControllerModel.noDataObject, i, k);
                }
                // Do not execute the controls below
                continue;
            }

            for (Pair<BACoid, Integer> parameter : parameters) {
                int column = model.getParameterColumn(parameter);

                boolean getParameter = false;
                Object cell = model.getValueAt(i, column);

                // Only waiting and error cells are requested. Error cells are reset to waiting
                // first so they show as pending.
                if (cell == RapidArchiveFieldControllerModel.waitingDataObject) {
                    getParameter = true;
                }

                if (cell == RapidArchiveFieldControllerModel.errorDataObject) {
                    model.setValueAt(
                            RapidArchiveFieldControllerModel.waitingDataObject, i, column);
                    getParameter = true;
                }

                // Each row's controller joins the batch once, on its first requested parameter.
                if (getParameter && !needsController) {
                    needsController = true;
                    controllers.add(controllerObject);
                }

                if (getParameter) {
                    // A request entry that names only the property id, with every other field
                    // blank or null.
                    CafProperty property = new CafProperty(parameter.getRight(),
                            "", "", "", "", null, null, null, null, null);
                    CafObject caf = new CafObject("", parameter.getLeft(),
                            Arrays.asList(property), "");
                    objects.add(caf);
                }
            }
            // Send requests in batches of 10 controllers
            if (controllers.size() >= 10) {
                // objects is shared by every row in the batch, so each controller is asked for
                // every parameter that any row in the batch needed. Online requests carry an empty
                // archive name and the connection; archive requests carry the archive name and no
                // connection.
                TrunkUtilitiesMmsRequest request = new TrunkUtilitiesMmsRequest(
                        readWriteOnlineCaf ? "" : MetasysProperties.getArchiveName(),
                        readWriteOnlineCaf ? connection : null, new ArrayList<CafObject>(objects),
                        new ArrayList<ControllerObject>(controllers));
                ongoingRequests.add(request);
                controllers.clear();
                objects.clear();
            }
        }
        //Send the remaining controller list.
        if (!objects.isEmpty() && !controllers.isEmpty()) {
            // Sent only when the final partial batch has both objects and controllers.
            TrunkUtilitiesMmsRequest request = new TrunkUtilitiesMmsRequest(
                    readWriteOnlineCaf ? "" : MetasysProperties.getArchiveName(),
                    readWriteOnlineCaf ? connection : null, new ArrayList<CafObject>(objects),
                    new ArrayList<ControllerObject>(controllers));
            ongoingRequests.add(request);
        }
        // The count is raised before sending, so each reply finds its request already counted.
        currentRequests += ongoingRequests.size();
        cafTransport.readCafData(ongoingRequests, this);
    }

    /**
     * Adds one model column per parameter of the chosen view. Unlike getParameterColumns,
     * DEFINITION gets no special case here.
     */
    public void addCafColumns(ViewModeOption option) {
        ParameterDefinition parameters = ParameterDefinition.Default;

        if (option != ViewModeOption.PARAMETER) {
            parameters = ParameterDefinition.loadView(option);
        }

        for (CafObject caf : parameters.getCafObjects()) {
            // The title is the object name followed by the first property's name, so an object
            // Zone with property Setpoint gives Zone (Setpoint).
            String columnName = String.format("%s (%s)", caf.getObjectName(),
                    caf.getCafProperties().get(0).getPropertyName());

            int propertyId = DEFAULT_VALUE_ATTR;
            if (caf.getCafProperties() != null
                    && !caf.getCafProperties().isEmpty()) {
                propertyId = caf.getCafProperties().get(0).getPropertyId();
            }

            // The key pair is built the same way as in getParameterColumns, so both methods
            // produce matching keys for the same view.
            model.addParameterColumn(new Pair<BACoid, Integer>(caf.getBacoid(),
                    propertyId), columnName, caf.getDescription());
        }
    }

    @Override
    public void saveReply(TrunkUtilitiesMmsReply reply) {
        // Released first, so writeCafModel's wait ends as soon as the reply arrives, before any
        // errors are recorded.
        cafSaveLock.release();
        // A reply without a controller reference records status 33822 under the localized
        // parameter label.
        if(reply.getCafFqr() == null || reply.getCafFqr().isEmpty()) {
            addToFailedRequests(LangStringResources.getString("rapidArchive.fieldController.combobox.parameter"), 33822);
        }

        if (reply.getCafWriteErrors() != null
                && !reply.getCafWriteErrors().isEmpty()) {
            for (CafProperty errors : reply.getCafWriteErrors()) {
                logger.error(MessageFormat.format(
                        "Failed to save Parameter {0} with value {1}",
                        errors.getPropertyId(), errors.getValue()));
                
                // Each write error is a separate entry, keyed as reference (property name:value)
                // with status 402, so several errors on one controller stay apart.
                addToFailedRequests(
                        MessageFormat.format("{0} ({1}:{2})",
                                reply.getCafFqr(), DictionaryUtil
                                        .getPropertyName(errors
                                                .getPropertyId()),
                                errors.getValue()),
                        402);
            }
        }

        // Counts the batch as answered.
        receiveRequest();
    }

    /**
     * Calls model.updateErrors once the count reaches zero, and holds the count at zero rather
     * than letting it go negative.
     */
    private void receiveRequest() {
        currentRequests--;
        if (currentRequests <= 0) {
            currentRequests = 0;

            model.updateErrors();
        }
    }

    /**
     * A negative count is reset to zero before the test.
     */
    public boolean hasOngoingRequests() {
        if (currentRequests < 0) {
            currentRequests = 0;
        }

        return currentRequests != 0;
    }

    /**
     * Sets the trunk connection used when parameters are read and written
     * online.
     */
    public void setConnection(TrunkUtilityConnection connection) {
        this.connection = connection;
    }

}
