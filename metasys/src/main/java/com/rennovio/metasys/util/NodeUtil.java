/*
 * Static helpers that classify hardware tree nodes by integer class id and decide how many
 * devices, integrations and field devices a destination may hold when items are added or moved in
 * the wizard. Class-id lists are built lazily into static collections on first use; the general
 * getters hand back copies, while the cached JCI getters return the shared collection itself.
 * Counting works on node lists from WizardUtil, which isNodeOnlineDeviceServer filters into arrays
 * whose unused tail slots stay null, so each array-based counter skips nulls. Limit checks chain
 * getIntegrationLimit or getFieldDeviceLimit into isLimitOfClassIdsReached and getCountOfClassIds,
 * and integration limit violations are reported in a message box. Remote reads and writes go
 * through the item monitoring web service, and isSupervisor keeps a one-entry cache of its last
 * answer.
 */
package com.rennovio.metasys.util;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.getnavview.Node;
import com.rennovio.domain.getview.Property;
import com.rennovio.domain.getview.View;
import com.rennovio.domain.readpropertiesmultiple.Item;
import com.rennovio.domain.readpropertiesmultiple.ReadProperties;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesInputs;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertiesProp;
import com.rennovio.domain.readpropertiesmultiple.ReadPropertyMultipleResult;
import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.domain.reference.FullyQualifiedReferenceFormatException;
import com.rennovio.domain.util.DomainObjectUtilities;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.mve.MVEValidationCanceledException;
import com.rennovio.framework.ui.component.NavFrame;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWSImpl;
import com.rennovio.metasys.ui.component.GetPotentialParentsDirectable;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.wizard.DestPage;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Holds only static members; the lazily built lists and the isSupervisor cache are shared by every
 * caller in the process.
 */
public class NodeUtil {

    private static final Logger logger = Logger.getLogger( NodeUtil.class );

    /**
     * Web-service client used only by getChildNodesByClassId to fetch a nav view; it is created
     * once when the class loads.
     */
    private static ItemMonitoringAndCommandingWSImpl webService = new ItemMonitoringAndCommandingWSImpl();

    // Hardware Device Limits
    public static final int NAE35_45_DEVICE_LIMIT = 3;
    public static final int NCE25_DEVICE_LIMIT = 1;
    public static final int CIE_DEVICE_LIMIT = 1;
    public static final int PC_NAE_NIE_DEVICE_LIMIT = 11;
    public static final int FIELDBUS_ETHERNET_INTEGRATION_LIMIT = 1;

    // NAE35 Field Device Limit
    public static final int NAE35_LON_FIELDDEVICE_LIMIT = 64; // for LON
    public static final int NAE35_N2_FIELDDEVICE_LIMIT = 50; // for N2
    public static final int NAE35_FIELDBUS_FIELDDEVICE_LIMIT = 50; // for FieldBus

    // NAE35 Integration Limit
    public static final int NAE35_BACNET_INTEGRATION_LIMIT = 1;
    public static final int NAE35_ETHERNET_INTEGRATION_LIMIT = 1;
    public static final int NAE35_TRUNK_INTEGRATION_LIMIT = 1;

    // NAE45 Intergation Limit
    public static final int NAE45_BACNET_INTEGRATION_LIMIT = 1;
    public static final int NAE45_ETHERNET_INTEGRATION_LIMIT = 1;
    public static final int NAE45_TRUNK_INTEGRATION_LIMIT = 1;

    // NCE25 Field Device Limit
    public static final int NCE25_FIELDBUS_FIELDDEVICE_LIMIT = 33; // for FieldBus
    public static final int NCE25_N2_FIELDDEVICE_LIMIT = 32; // for N2
    public static final int NCE25_LON_FIELDDEVICE_LIMIT = 32; // for LON

    // NCE25 Integration Limit
    public static final int NCE25_FIELDBUS_INTEGRATION_LIMIT = 1;
    public static final int NCE25_BACNET_INTEGRATION_LIMIT = 1;
    public static final int NCE25_ETHERNET_INTEGRATION_LIMIT = 1;
    public static final int NCE25_TRUNK_INTEGRATION_LIMIT = 2;


    /**
     * NO_LIMIT and NOT_AVAILABLE share the value -1; the limit lookups below return NOT_AVAILABLE
     * to mean no rule applies, and callers compare against it before using a limit.
     */
    public static final int NO_LIMIT = -1;
    public static final int NOT_AVAILABLE = -1;
    /**
     * Integration kind selectors accepted by getIntegrationClassIds and
     * getJciIntegrationClassIdsByType; any other value yields null from the first and an empty
     * list from the second.
     */
    public static final int TRUNK_INTEGRATION = 0;
    public static final int ETHERNET_INTEGRATION = 1;

    /**
     * One-entry cache for isSupervisor holding the last parsed reference and its answer.
     * prevReference is set before the remote read and reset to null when parsing or the read
     * fails, so a failed lookup is retried on the next call.
     */
    private static FullyQualifiedReference prevReference;
    private static boolean prevIsSupervisor;

    /**
     * Each list below is filled by its getter only while it is empty, so the first call builds it
     * and later calls reuse it.
     */
    private static Collection<Integer> deviceTypes = new ArrayList<Integer>(); //variable used as a cache
    private static Collection<Integer> supervisoryDeviceTypes = new ArrayList<Integer>(); //variable used as a cache
    private static Collection<Integer> serverDeviceTypes = new ArrayList<Integer>(); //variable used as a cache
    private static Collection<Integer> patchableDeviceTypes = new ArrayList<Integer>(); //variable used as a cache
    private static Collection<Integer> ethernetIntegrationClassIds = new ArrayList<Integer>(); //variable used as a cache
    private static Collection<Integer> trunkIntegrationClassIds = new ArrayList<Integer>(); //variable used as a cache
    private static Collection<Integer> fieldDeviceClassIds = new ArrayList<Integer>(); //variable used as a cache
    private static Collection<Integer> jciFieldDeviceClassIds = new ArrayList<Integer>(); //variable used as a cache
    private static Collection<Integer> jciIntegrationClassIds = new ArrayList<Integer>(); //variable used as a cache
    private static Collection<Integer> jciMSTPRouterFieldDeviceClassIds = new ArrayList<Integer>(); //variable used as a cache
    private static Collection<Integer> jciMSTPRouterIntegrationClassIds = new ArrayList<Integer>(); //variable used as a cache
    private static Collection<Integer> jciMSTPRouterClassIds = new ArrayList<Integer>(); //variable used as a cache
    private static Collection<Integer> jciDirectEthernetFieldDeviceClassIds = new ArrayList<Integer>(); //variable used as a cache
    private static Collection<Integer> jciDirectEthernetIntegrationClassIds = new ArrayList<Integer>(); //variable used as a cache
    private static Collection<Integer> jciDirectEthernetClassIds = new ArrayList<Integer>(); //variable used as a cache

    /** Extract the device reference from full reference and return
     **/
    public static String getDeviceReference(String ref) {
        int start = 0;
        // Keeps everything before the first '/', so "site:dev/obj" gives "site:dev"; a reference
        // without '/' comes back unchanged. ref must not be null.
        int index1 = ref.indexOf('/');
        if(index1 >=  start)
            return ref.substring(start,index1);
        else
            return ref;
    }

    public static Collection<Integer> getDeviceTypes()
    {
        // Filled in this fixed order on purpose: getSiteDirNode(Collection) treats the position of
        // each id as its priority, and the entry at index 0 wins outright.
        if (deviceTypes.isEmpty()) {
            deviceTypes.add(new Integer(219));
            deviceTypes.add(new Integer(282));
            deviceTypes.add(new Integer(283));
            deviceTypes.add(new Integer(769));
            deviceTypes.add(new Integer(425));
            deviceTypes.add(new Integer(753));
            deviceTypes.add(new Integer(752));
            deviceTypes.add(new Integer(610));
            deviceTypes.add(new Integer(611));
            deviceTypes.add(new Integer(185));
            deviceTypes.add(new Integer(358));
            deviceTypes.add(new Integer(192));
            deviceTypes.add(new Integer(613));
            deviceTypes.add(new Integer(193));
            deviceTypes.add(new Integer(651));
            deviceTypes.add(new Integer(751));
            deviceTypes.add(new Integer(244));
            deviceTypes.add(new Integer(289));
            deviceTypes.add(new Integer(284));
        }

        // A copy is returned, so a caller changing the result does not touch the cached list.
        return new ArrayList<Integer>(deviceTypes);
    }

    public static Collection<Integer> getCertificateDeviceTypes()
    {
        // Built fresh on each call; every id here also appears in getSupervisoryDeviceTypes.
        List<Integer> deviceTypes = new ArrayList<Integer>();
        deviceTypes.add(new Integer(185));
        deviceTypes.add(new Integer(358));
        deviceTypes.add(new Integer(192));
        deviceTypes.add(new Integer(613));
        deviceTypes.add(new Integer(651));
        deviceTypes.add(new Integer(751));
        return deviceTypes;
    }

    public static Collection<Integer> getSupervisoryDeviceTypes()
    {
        // Every id here is also in getDeviceTypes; isSupervisoryDevice tests membership against a
        // copy of this list.
        if (supervisoryDeviceTypes.isEmpty()) {
            supervisoryDeviceTypes.add(new Integer(610));
            supervisoryDeviceTypes.add(new Integer(611));
            supervisoryDeviceTypes.add(new Integer(185));
            supervisoryDeviceTypes.add(new Integer(358));
            supervisoryDeviceTypes.add(new Integer(192));
            supervisoryDeviceTypes.add(new Integer(613));
            supervisoryDeviceTypes.add(new Integer(193));
            supervisoryDeviceTypes.add(new Integer(651));
            supervisoryDeviceTypes.add(new Integer(751));
        }
        return new ArrayList<Integer>(supervisoryDeviceTypes);
    }

    public static Collection<Integer> getServerDeviceTypes()
    {
        // The four ids here are also in getDeviceTypes; isServerDevice is the only reader shown.
        if (serverDeviceTypes.isEmpty()) {
            serverDeviceTypes.add(new Integer(769));
            serverDeviceTypes.add(new Integer(425));
            serverDeviceTypes.add(new Integer(753));
            serverDeviceTypes.add(new Integer(752));
        }
        return new ArrayList<Integer>(serverDeviceTypes);
    }

    public static boolean isServerDevice(int classId)
    {
        // Each call builds a fresh copy of the server list just to test membership of the boxed
        // id.
        if (getServerDeviceTypes().contains(new Integer(classId))) {
            return true;
        }
        return false;
    }

    public static Collection<Integer> getPatchableDeviceTypes()
    {
        if (patchableDeviceTypes.isEmpty()) {
            patchableDeviceTypes.add(new Integer(185));
            patchableDeviceTypes.add(new Integer(358));
        }
        return new ArrayList<Integer>(patchableDeviceTypes);
    }

    public static String getNodeType(int nodeType, int classId, boolean isExtObj)
    {
        // Checks run in a fixed order: the extension flag wins over everything, then class id 176
        // forces "folder" whatever nodeType is, and only then is the numeric node type mapped.
        // Types 1 and 3 both give "controller" and unknown values fall back to "object".
        if (isExtObj) {
            return "extension";
        }
        else if (classId == 176) {
            return "folder";
        }

        switch (nodeType)
        {
            case 0:
                return "object";
            case 1:
                return "controller";
            case 2:
                return "integration";
            case 3:
                return "controller";
            case 4:
                return "point";
            case 5:
                return "site";
            case 6:
                return "navList";
            case 7:
                return "server";
            default:
                return "object";
        }
    }

    public static Collection<Integer> getJciMSTPRouterClassIds() {
        // Union of the JCI trunk-side field device and integration ids (197 and 195). The cached
        // collection itself is returned, not a copy, so any change a caller makes persists for
        // later calls.
        if (jciMSTPRouterClassIds.isEmpty()) {
            jciMSTPRouterClassIds.addAll(getJciMSTPRouterFieldDeviceClassIds());
            jciMSTPRouterClassIds.addAll(getJciMSTPRouterIntegrationClassIds());
        }
        return jciMSTPRouterClassIds;
    }

    public static Collection<Integer> getJciDirectEthernetClassIds() {
        // Union of the JCI ethernet integration and field device ids (343 and 863); like the other
        // JCI getters it returns the shared collection itself.
        if (jciDirectEthernetClassIds.isEmpty()) {
            jciDirectEthernetClassIds.addAll(getJciDirectEthernetIntegrationClassIds());
            jciDirectEthernetClassIds.addAll(getJciDirectEthernetFieldDeviceClassIds());
        }
        return jciDirectEthernetClassIds;
    }


    public static Collection<Integer> getIntegrationClassIds(int integrationType) {
        // Both caches are filled on the first call whatever type is requested. Ethernet holds 346,
        // 210 and the JCI ethernet id 343; trunk holds 290, 349, the JCI trunk id 195 and 200.
        if (ethernetIntegrationClassIds.isEmpty()) {
            ethernetIntegrationClassIds.add(new Integer(346));
            ethernetIntegrationClassIds.add(new Integer(210));
            ethernetIntegrationClassIds.addAll(getJciIntegrationClassIdsByType(ETHERNET_INTEGRATION));
        }

        if (trunkIntegrationClassIds.isEmpty()) {
            trunkIntegrationClassIds.add(Integer.valueOf(290));
            trunkIntegrationClassIds.add(Integer.valueOf(349));
            trunkIntegrationClassIds.addAll(getJciIntegrationClassIdsByType(TRUNK_INTEGRATION));
            trunkIntegrationClassIds.add(Integer.valueOf(200));
        }

        // Copies are returned, so when isLimitOfClassIdsReached clears and refills the list it
        // gets, the caches stay intact; any type other than the two selectors gives null.
        if (integrationType == ETHERNET_INTEGRATION) {
            return new ArrayList<Integer>(ethernetIntegrationClassIds);
        }
        else if (integrationType == TRUNK_INTEGRATION){
            return new ArrayList<Integer>(trunkIntegrationClassIds);
        }
        else {
            return null;
        }
    }

    public static Collection<Integer> getJciIntegrationClassIds() {
        // Holds 343 and 195, the ethernet and trunk JCI integration ids, in that order.
        if (jciIntegrationClassIds.isEmpty()) {
            jciIntegrationClassIds.addAll(getJciIntegrationClassIdsByType(ETHERNET_INTEGRATION));
            jciIntegrationClassIds.addAll(getJciIntegrationClassIdsByType(TRUNK_INTEGRATION));
        }
        return jciIntegrationClassIds;
    }

    public static Collection<Integer> getJciDirectEthernetIntegrationClassIds() {
        if (jciDirectEthernetIntegrationClassIds.isEmpty()) {
            jciDirectEthernetIntegrationClassIds.addAll(getJciIntegrationClassIdsByType(ETHERNET_INTEGRATION));
        }
        return jciDirectEthernetIntegrationClassIds;
    }

    public static Collection<Integer> getJciMSTPRouterIntegrationClassIds() {
        if (jciMSTPRouterIntegrationClassIds.isEmpty()) {
            jciMSTPRouterIntegrationClassIds.addAll(getJciIntegrationClassIdsByType(TRUNK_INTEGRATION));
        }
        return jciMSTPRouterIntegrationClassIds;
    }

    public static Collection<Integer> getJciIntegrationClassIdsByType(int integrationType) {
        // Returns a new list on every call: 343 for ethernet, 195 for trunk, and an empty list for
        // any other value.
        Collection<Integer> integrationClassIds = new ArrayList<Integer>();
        if (integrationType == ETHERNET_INTEGRATION) {
            integrationClassIds.add(343);
        }
        else if (integrationType == TRUNK_INTEGRATION) {
            integrationClassIds.add(195);
        }

        return integrationClassIds;
    }

    public static boolean isIntegration(int classId)
    {
        // An id counts as an integration when it is in either the ethernet or the trunk list; each
        // test builds a fresh copy of that list.
        if (getIntegrationClassIds(ETHERNET_INTEGRATION).contains(new Integer(classId)) ||
                getIntegrationClassIds(TRUNK_INTEGRATION).contains(new Integer(classId)) ) {
            return true;
        }
        return false;
    }

    public static boolean isFolder(int classId) {
        // Same folder class id that getNodeType maps to "folder".
        if (classId == 176) {
            return true;
        }

        return false;
    }

    public static int getIntegrationType(int classId)
    {
        // Ethernet is tested first; an id in neither list gives NOT_AVAILABLE (-1), which
        // getIntegrationLimit compares with TRUNK_INTEGRATION (0) and so never mistakes for trunk.
        if (getIntegrationClassIds(ETHERNET_INTEGRATION).contains(new Integer(classId))) {
            return ETHERNET_INTEGRATION;
        }
        else if (getIntegrationClassIds(TRUNK_INTEGRATION).contains(new Integer(classId))) {
            return TRUNK_INTEGRATION;
        }
        else {
            return NOT_AVAILABLE;
        }
    }

    public static Collection<Integer> getFieldDeviceClassIds() {
        // The JCI ids 197 and 863 come first, followed by every field device id that
        // getFieldDeviceClassId maps an integration to, plus 427.
        if (fieldDeviceClassIds.isEmpty()) {
            fieldDeviceClassIds.addAll(getJciFieldDeviceClassIds());
            fieldDeviceClassIds.add(Integer.valueOf(347));
            fieldDeviceClassIds.add(Integer.valueOf(278));
            fieldDeviceClassIds.add(Integer.valueOf(350));
            fieldDeviceClassIds.add(Integer.valueOf(201));
            fieldDeviceClassIds.add(Integer.valueOf(211));
            fieldDeviceClassIds.add(Integer.valueOf(508));
            fieldDeviceClassIds.add(Integer.valueOf(427));
        }
        return new ArrayList<Integer>(fieldDeviceClassIds);
    }

    public static Collection<Integer> getJciFieldDeviceClassIds() {
        // Returns the shared cached collection, which getFieldDeviceClassIds copies into its own
        // cache.
        if (jciFieldDeviceClassIds.isEmpty()) {
            jciFieldDeviceClassIds.add(Integer.valueOf(197));
            jciFieldDeviceClassIds.add(Integer.valueOf(863));
        }
        return jciFieldDeviceClassIds;
    }

    public static Collection<Integer> getJciMSTPRouterFieldDeviceClassIds() {
        if (jciMSTPRouterFieldDeviceClassIds.isEmpty()) {
            jciMSTPRouterFieldDeviceClassIds.add(Integer.valueOf(197));
        }
        return jciMSTPRouterFieldDeviceClassIds;
    }

    public static Collection<Integer> getJciDirectEthernetFieldDeviceClassIds() {
        if (jciDirectEthernetFieldDeviceClassIds.isEmpty()) {
            jciDirectEthernetFieldDeviceClassIds.add(Integer.valueOf(863));
        }
        return jciDirectEthernetFieldDeviceClassIds;
    }

    public static boolean isFieldDevice(int classId)
    {
        // isLimitOfClassIdsReached relies on this to decide whether devices of class 508 are added
        // to its count.
        if (getFieldDeviceClassIds().contains(new Integer(classId))) {
            return true;
        }
        return false;
    }

    /**
     * Return number of nodes of type device and/or server.
     * @param dest the device or site which its device or server count is requested
     * @return the count of nodes of type device or server under the given site dest node
     */
    public static int getDeviceAndServerCount(String dest) {
        return getDeviceAndServerCount(getDeviceServerNodeList(dest));
    }

    /**
     * Return number of nodes of type device and/or server.
     * @param nodes is an array of the immediate children of device or site which its device or server count is requested
     * @return the count of nodes of type device or server under the given site dest node
     */
    public static int getDeviceAndServerCount(NavNode[] nodes) {
        // Arrays from getDeviceServerNodeList may end in null slots after filtering, so only
        // non-null entries count: five children with three online give an array of length five and
        // a count of three. A null array counts as zero.
        int count = 0;
        if (nodes == null) {
            return count;
        }
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] != null) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * @param nodes the device/server nodes list
     * @param dest the device or site which its device or server count is requested
     * @return the device +server count
     */
    public static int getDeviceAndServerCount(NavNode[] nodes, String dest) {
        int count = 0;
        // Counts only nodes whose host-site id equals that of dest; nodes must not be null here,
        // as there is no null guard like in the one-argument form.
        String destSite = WizardUtil.getHostSiteIdentifier(dest);
        String hostSite = null;
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] != null) {
                hostSite = WizardUtil.getHostSiteIdentifier(nodes[i].getReference());
                if (hostSite != null && hostSite.equals(destSite)) {
                    count += 1;
                }
            }
        }
        return count;
    }

    /**
     * Return number of nodes of type deviceType
     * @param deviceType the device type to be counted
     * @param dest the device or site for which device count is requested
     * @return the count of nodes of type deviceType under the given site dest node
     */
    public static int getDeviceCountOfClassId(int deviceType, String dest) {
        return getDeviceCountOfClassId(deviceType, getDeviceServerNodeList(dest));
    }

    /**
     * Return number of nodes of type deviceType.
     * @param deviceType the device type to be counted
     * @param nodes is the immediate children of device or site which its device or server count is requested
     * @return the count of nodes of type deviceType under the given site dest node
     */
    public static int getDeviceCountOfClassId(int deviceType, NavNode[] nodes) {
        // Exact class-id match on non-null entries; a null array counts as zero, which lets
        // callers pass the result of a failed list lookup directly.
        int count = 0;
        if (nodes == null) {
            return count;
        }
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] != null && nodes[i].getClassId().intValue() == deviceType) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * @param deviceType the device type that its count is requested
     * @param nodes the device/server nodes list
     * @param dest the device or site
     * @return the count of specified type of device
     */
    public static int getDeviceCountOfClassId(int deviceType, NavNode[] nodes, String dest) {
        int count = 0;
        // Applies both filters at once: a node counts only when its class id matches and its
        // host-site id equals dest's. nodes must not be null.
        String destSite = WizardUtil.getHostSiteIdentifier(dest);
        String hostSite = null;
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] != null) {
                hostSite = WizardUtil.getHostSiteIdentifier(nodes[i].getReference());
                if (nodes[i].getClassId().intValue() == deviceType &&
                        hostSite != null && hostSite.equals(destSite)) {
                    count += 1;
                }
            }
        }
        return count;
    }

    /**
     * @param deviceNames the device/server names list
     * @param nodes the nodes to search
     * @return list of devices with its names specified
     */
    public static Collection<Node> getHostNodes(Collection<String> deviceNames, Collection<Node> nodes) {
        Collection<Node> hostNodes = new ArrayList<Node>();

        // Each node is added at most once because the inner loop stops at the first name equal to
        // its host name; the result keeps the order of nodes. The host name from WizardUtil must
        // be non-null for the comparison.
        for (Node node : nodes) {
            if (node != null) {
                for (String name : deviceNames) {
                    String deviceName = WizardUtil.getHostNameOfDevice(node.getReference());
                    if (deviceName.equals(name)) {
                        hostNodes.add(node);
                        break;
                    }
                }
            }
        }
        return hostNodes;
    }

    /**
     * @param hardwareTree the hardware tree to look up for site node
     * @param siteReference the site interested in
     * @return the site
     */
    public static NavNode getSiteNode(Collection<DefaultNavNodeModel> hardwareTree, String siteReference) {
        // Exact match on the reference; the first matching node is returned and null when none
        // matches.
        for (DefaultNavNodeModel node: hardwareTree) {
            if (node.getReference().equals(siteReference)) {
                    return node;
                }
            }
        return null;
    }

    /**
     * @param siteRef the site Reference which its SiteDir node is requested
     */
    public static NavNode getSiteDirNode(String siteRef)
    {
        // The SiteDir reference is built from the site reference and its host-site id, then
        // matched exactly against the site's online device/server children; null when the list is
        // unavailable or nothing matches.
        NavNode[] siteChildren = NodeUtil.getDeviceServerNodeList(siteRef);
        String siteDirRef =
            WizardUtil.buildDeviceFullRef(siteRef, WizardUtil.getHostSiteIdentifier(siteRef));
        if (siteChildren == null) {
            return null;
        }
        for (int i = 0; i < siteChildren.length; i++) {
            if (siteChildren[i] != null && siteChildren[i].getReference().equals(siteDirRef)) {
            return siteChildren[i];
            }
        }
        return null;
    }

    /**
     * This method retrieves the SiteDir's type if exists from the target site
     * @param targetSiteNodeChildren nodes[] as the immediate children of the target site SiteDir
     *
     * @return Node from the requested type if exists
     */
    public static Node getSiteDirNode(Collection<Node> targetSiteNodeChildren){
        Node siteDirNode = null;
        // 10000 acts as a sentinel above any index in the device type list, so the first listed
        // child always replaces it.
        int highPriority = 10000; // no device type matched yet
        // The cast holds because getDeviceTypes returns an ArrayList copy.
        ArrayList<Integer> deviceTypes = (ArrayList<Integer>) NodeUtil.getDeviceTypes();

        for (Node node : targetSiteNodeChildren) {
            if (node == null) continue;
            // A child whose id sits at index 0 ends the search at once; otherwise the child whose
            // id has the lowest index so far is kept. Children 185 (index 9) and 610 (index 7)
            // give the 610 child, and ties keep the earlier child because the test is strict.
            if (node.getClassId() == deviceTypes.get(0).intValue()){
                siteDirNode = node;
                break;
            }
            else if (deviceTypes.indexOf(Integer.valueOf(node.getClassId())) >= 0
                    && deviceTypes.indexOf(Integer.valueOf(node.getClassId())) < highPriority){
                highPriority = deviceTypes.indexOf(Integer.valueOf(node.getClassId()));
                siteDirNode = node;
            }
        }

        return siteDirNode;
    }

    public static NavNode[] getDeviceServerNodeList(String dest) {
        // Returns null when WizardUtil has no list for dest. Otherwise the array is sized for
        // every child, online device/server nodes are packed at the front as fresh
        // DefaultNavNodeModel objects, and the remaining slots stay null.
        Collection<Node> nlts = WizardUtil.getNodeList(dest);
        NavNode[] nodeList = null;
        if (nlts==null)
        {
            return nodeList;
        }

        nodeList =new NavNode[nlts.size()];
        NavNode node = null;

        Object[] aa = nlts.toArray();
        // filter out uncommissioned devices.
        int j = 0; //nodes we have added to the nodeList
        for (int i = 0; i < nlts.size(); i ++) {
            Node n = (Node) aa[i];
            if (n!=null && isNodeOnlineDeviceServer(n.getType(),n.getStatus())) {
                // Each copy carries only the reference, class version and class id of the source
                // node.
                node = new DefaultNavNodeModel(n.getReference());
                ((DefaultNavNodeModel)node).setClassVersion(new String(n.getClassVersion()));
                ((DefaultNavNodeModel)node).setClassId(new Integer(n.getClassId()));
                nodeList[j] = node;
                j = j+1;
            }
        }

        return nodeList;
    }

    public static NavNode[] getDeviceServerNodeList(NavNode root, String dest) {
        NavNode[] nodeList = null;
        NavNode childNode = null;

        // Accepts only a root of class id 2000, which the log message calls an archive; anything
        // else is logged and yields null.
        if (root.getClassId().intValue() != 2000)
        {
            logger.error("Passed-in root node was not an archive");
            return nodeList;
        }

        if (root.getChildCount()>0)
        {
            for (int i = 0; i < root.getChildCount(); i++)
            {
                NavNode child = (NavNode)root.getChildAt(i);

                // Only the first direct child whose reference equals dest is used; its online
                // device/server children are returned as the tree's own nodes, not copies, packed
                // at the front with null tail slots. The result stays null when no child matches.
                if (child.getReference().equals(dest))
                {
                    nodeList = new NavNode[child.getChildCount()];

                    int foundOnlineDevices = 0;
                    for (int j = 0; j < child.getChildCount(); j++)
                    {
                        childNode = (NavNode)child.getChildAt(j);

                        if (isNodeOnlineDeviceServer(childNode.getType(),childNode.getStatus())) {
                            nodeList[foundOnlineDevices++] = childNode;
                        }
                    }

                    break;
                }
            }
        }

        return nodeList;
    }

    /**
     * Returns whether there are only nodes for a given dests which belong to the given classIds AND no additional nodes that are not in classIds
     * To check the safely of hardware disconnect given the device move candidate is in the smartclient AND not backup
     * @param classIds is a collection of classIds, nodes of which for the dest are intended to be moved, backuprestored,.... There must be at least one id.
     * @param additionalDeviceCount: the number of plus nodes, candidates that are not in classIds,  for the moving.
     * @param dest, the devices that candidates could move from.
     * @return true if all nodes for the dest are the same as the given class and number of nodes of that Type in the dest, false otherwise
     */
    public static boolean existOnlyDevOfClassIdsInSite(Collection<Integer> classIds, String dest, int additionalDeviceCount) {
        // An empty id list answers false before any lookup is made.
        if (classIds.size() == 0) return false;
        int deviceOfTypeCount = 0;
        int deviceCount = 0;
        NavNode[] siteChildren= null;

        // One node-list lookup is shared by the total count and all the per-class counts below.
        siteChildren = getDeviceServerNodeList(dest);
        deviceCount = getDeviceAndServerCount(siteChildren);

        Iterator<Integer> it = classIds.iterator();
        Integer deviceTypeId = null;
        // Counts are summed per id, so a duplicate id in classIds counts its devices twice.
        while (it.hasNext()){
            deviceTypeId = it.next();
            deviceOfTypeCount += getDeviceCountOfClassId(deviceTypeId.intValue(), siteChildren);
        }

        // True when the typed devices plus the extra candidates account for every device and
        // server: ids {610, 611} with two 610, one 611 and one 185 in dest give 3 of 4, so true
        // with additionalDeviceCount 1 and false with 0.
        if ( (deviceOfTypeCount + additionalDeviceCount) == deviceCount ) {
            return true;
        }

        return false;
    }

    public static boolean reachedDeviceLimit(Collection<Integer> classIds, String dest, int deviceLimit) {
        // An empty id list answers false; otherwise each id triggers its own node-list lookup for
        // dest through the String overload.
        if (classIds.size() == 0) return false;

        int typesCount = 0;
        Iterator<Integer> it = classIds.iterator();
        Integer deviceTypeId = null;
        while (it.hasNext()){
            deviceTypeId = it.next();
            typesCount += getDeviceCountOfClassId(deviceTypeId.intValue(), dest);
        }

        // Only an exact match with deviceLimit counts as reached; a total above the limit gives
        // false.
        if (typesCount == deviceLimit) return true;

        return false;
    }

    public static void makeSiteMaster(String siteMasterName, String deviceFullReference) {
        // Writes siteMasterName as a string into item 32527 of the device at deviceFullReference,
        // passing 286 and no validation callback to the multi-property write.
        int itemid = 32527;
        Data siteMasterProperty = new Data();
        siteMasterProperty.setString(siteMasterName);

        View requestView = ItemMonitoringAndCommandingWS.constructModifiedData(itemid, siteMasterProperty);

        try {
            ItemMonitoringAndCommandingWS.writePropertyMultiple(requestView,
                    deviceFullReference, 286,
                    null /*MVE callback*/);
        }
        catch (RemoteException ex) {
            // A failed remote call is only logged and a cancelled validation is ignored, so the
            // caller gets no sign of either outcome.
            logger.error("Remote call Failed", ex);
        }
        catch (MVEValidationCanceledException ex1) {
        }

    }

    public static boolean exceededDevLimit(NavFrame navFrame, String dest, NavNode[] nodesMoved, Collection<Integer> devTypes, int devLimit) {
        // Outside config mode the call is logged and answers false without counting anything.
        if (!MetasysProperties.serviceModeIsConfig()){
            logger.error("exceededDevLimit should be called only in Config mode.");
            return false;
        }

        int devOfTypeCount1 = 0, devOfTypeCount2 = 0;
        int devAndServerCount1 = 0, devAndServerCount2 = 0;
        NavNode[] destChildren= null;
        // Destination counts come from the in-memory hardware tree of navFrame through the
        // archive-root overload; if that root is not of class 2000, destChildren is null and both
        // destination counts are zero.
        NavNode root = (NavNode)WizardUtil.getHardwareTree(navFrame).getModel().getRoot();

        // check number of devices of this type in destination
        destChildren = getDeviceServerNodeList(root, dest);
        devAndServerCount1 = getDeviceAndServerCount(destChildren);
        Iterator<Integer> it = devTypes.iterator();
        Integer deviceTypeId = null;
        while (it.hasNext()){
            deviceTypeId = it.next();
            devOfTypeCount1 += getDeviceCountOfClassId(deviceTypeId.intValue(), destChildren);
        }

        devOfTypeCount2 = 0;
        // Moved nodes count only when they share dest's host site, so only moves from dest's own
        // site are subtracted below. nodesMoved must not be null.
        devAndServerCount2 = getDeviceAndServerCount(nodesMoved, dest);
        it = devTypes.iterator();
        deviceTypeId = null;
        while (it.hasNext()){
            deviceTypeId = it.next();
            devOfTypeCount2 += getDeviceCountOfClassId(deviceTypeId.intValue(), nodesMoved, dest);
        }

        // Exceeded when the remaining nodes of the given types are above devLimit and are all that
        // remains: 13 such nodes out of 13, with one moved from the same site, leave 12 > 11 and
        // 12 == 12, so true for devLimit 11.
        if ((devOfTypeCount1 - devOfTypeCount2) > devLimit &&
                (devOfTypeCount1 - devOfTypeCount2) == (devAndServerCount1 - devAndServerCount2)){
                    return true;
        }

        return false;
    }

    // This method determines whether the device tobeChecked needs to be a siteDir
    public static boolean shouldBecomeSiteDir(int toBeCheckedClassId, int parentClassId) {
        // Class id 0 or 286 always becomes a SiteDir, and a child of the same class as its parent
        // never does. Otherwise the parent's case lists the child classes that may stay; any other
        // child gives true, and a parent not listed gives false. Parent 425 with child 610 gives
        // true, with child 769 false.
        boolean becomeSiteDir = false;

        if (toBeCheckedClassId == 0 || toBeCheckedClassId == 286 ) {
            return true;
        }

        if (toBeCheckedClassId == parentClassId) {
            return false;
        }

        switch (parentClassId) {
            case 185:
            case 358:
                // Parents 185, 358 and 192 share the same allowed set of eight child classes.
                if (toBeCheckedClassId != 769 && toBeCheckedClassId != 425 &&
                        toBeCheckedClassId != 753 && toBeCheckedClassId != 752 &&
                        toBeCheckedClassId != 610 && toBeCheckedClassId != 611 &&
                        toBeCheckedClassId != 185 && toBeCheckedClassId != 358) {
                    becomeSiteDir = true;
                 }
                break;
            case 192:
                if (toBeCheckedClassId != 769 && toBeCheckedClassId != 425 &&
                        toBeCheckedClassId != 753 && toBeCheckedClassId != 752 &&
                        toBeCheckedClassId != 610 && toBeCheckedClassId != 611 &&
                        toBeCheckedClassId != 185 && toBeCheckedClassId != 358) {
                    becomeSiteDir = true;
                 }
                break;
            case 283:
                if (toBeCheckedClassId != 283) {
                    becomeSiteDir = true;
                 }
                break;
            case 425:
                if (toBeCheckedClassId != 769 && toBeCheckedClassId != 425) {
                    becomeSiteDir = true;
                 }
                break;
            case 610:
            case 611:
                if (toBeCheckedClassId != 769 && toBeCheckedClassId != 425 &&
                        toBeCheckedClassId != 753 && toBeCheckedClassId != 752 &&
                        toBeCheckedClassId != 610 && toBeCheckedClassId != 611) {
                    becomeSiteDir = true;
                 }
                break;
            case 613:
                if (toBeCheckedClassId != 769 && toBeCheckedClassId != 425 &&
                        toBeCheckedClassId != 753 && toBeCheckedClassId != 752 &&
                        toBeCheckedClassId != 610 && toBeCheckedClassId != 611 &&
                        toBeCheckedClassId != 185 && toBeCheckedClassId != 358 &&
                        toBeCheckedClassId != 192) {
                    becomeSiteDir = true;
                 }
                break;
            case 651:
                if (toBeCheckedClassId != 769 && toBeCheckedClassId != 425 &&
                        toBeCheckedClassId != 753 && toBeCheckedClassId != 752 &&
                        toBeCheckedClassId != 610 && toBeCheckedClassId != 611 &&
                        toBeCheckedClassId != 185 && toBeCheckedClassId != 358 &&
                        toBeCheckedClassId != 192 && toBeCheckedClassId != 613) {
                    becomeSiteDir = true;
                 }
                break;
            case 751:
                // Parent 751 allows 611 and 358 but not 610 or 185, unlike the other supervisory
                // parents.
                if (toBeCheckedClassId != 769 && toBeCheckedClassId != 425 &&
                        toBeCheckedClassId != 753 && toBeCheckedClassId != 752 &&
                        toBeCheckedClassId != 611 && toBeCheckedClassId != 358 &&
                        toBeCheckedClassId != 751) {
                    becomeSiteDir = true;
                 }
                break;
            case 752:
            case 753:
                if (toBeCheckedClassId != 769 && toBeCheckedClassId != 425 &&
                        toBeCheckedClassId != 753 && toBeCheckedClassId != 752) {
                    becomeSiteDir = true;
                 }
                break;
            case 769:
                if (toBeCheckedClassId != 769) {
                    becomeSiteDir = true;
                }
                break;
            default:
                break;
        }

        return becomeSiteDir;
    }

    public static boolean isLimitOfIntegrationReached(DefaultNavNodeModel targetSiteNode, String targetSiteReference, int integrationLimit, int integrationType, int integrationClassId ) {

        boolean disallowByDevLimit = false;

        // integrationType must be ETHERNET_INTEGRATION or TRUNK_INTEGRATION, as any other value
        // gives a null id list. The list is a copy, which matters because isLimitOfClassIdsReached
        // may clear it.
        Collection<Integer> integrationTypes = getIntegrationClassIds(integrationType);
        disallowByDevLimit = isLimitOfClassIdsReached(targetSiteNode, targetSiteReference, integrationClassId, integrationTypes, integrationLimit);

        // The limit message is shown here before true is returned, so callers do not show it
        // again.
        if (disallowByDevLimit) {
            displayDestLimitationInfoMsg(integrationClassId);
        }

        return disallowByDevLimit;
    }

    public static Collection<Integer> getChildClassIds(int deviceClassId) {
        // Fixed table of the class ids counted together with deviceClassId when isDevLimitReached
        // checks a site; an unlisted id gives an empty list, which existOnlyDevOfClassIdsInSite
        // answers with false.
        Collection<Integer> childClassIds = new ArrayList<Integer>();

        switch(deviceClassId){
        case 185:
        case 358:
            childClassIds.add(185);
            childClassIds.add(358);
            childClassIds.add(192);
            childClassIds.add(613);
            childClassIds.add(651);
            break;
        case 192:
            childClassIds.add(192);
            childClassIds.add(613);
            childClassIds.add(651);
            break;
        case 244:
            childClassIds.add(244);
            break;
        case 282:
            childClassIds.add(219);
            break;
        case 283:
            childClassIds.add(282);
            childClassIds.add(219);
            break;
        case 284:
            childClassIds.add(284);
            break;
        case 289:
            childClassIds.add(289);
            break;
        case 425:
            childClassIds.add(425);
            childClassIds.add(610);
            childClassIds.add(611);
            childClassIds.add(185);
            childClassIds.add(358);
            childClassIds.add(192);
            childClassIds.add(613);
            childClassIds.add(651);
            break;
        case 610:
        case 611:
            childClassIds.add(610);
            childClassIds.add(611);
            childClassIds.add(185);
            childClassIds.add(358);
            childClassIds.add(192);
            childClassIds.add(613);
            childClassIds.add(651);
            break;
        case 613:
            childClassIds.add(613);
            childClassIds.add(651);
            break;
        case 651:
            childClassIds.add(651);
            break;
        case 751:
            childClassIds.add(751);
            break;
        case 752:
            childClassIds.add(611);
            childClassIds.add(358);
            childClassIds.add(192);
            childClassIds.add(613);
            childClassIds.add(651);
            break;
        case 753:
            childClassIds.add(611);
            childClassIds.add(358);
            childClassIds.add(751);
            break;
        case 769:
            childClassIds.add(769);
            childClassIds.add(425);
            childClassIds.add(610);
            childClassIds.add(611);
            childClassIds.add(185);
            childClassIds.add(358);
            childClassIds.add(192);
            childClassIds.add(613);
            childClassIds.add(651);
            break;
        default:
            break;
        }
        return childClassIds;
    }

    public static Collection<Integer> getMasterClassIds(int deviceClassId) {
        // Fixed table built fresh on each call; 358 and 611 get 752 and 753 added through the
        // inner checks where 185 and 610 do not, and an unlisted id gives an empty list.
        Collection<Integer> masterClassIds = new ArrayList<Integer>();

        switch(deviceClassId){
            case 185:
            case 358:
                masterClassIds.add(425);
                masterClassIds.add(769);
                if (deviceClassId == 358) {
                    masterClassIds.add(752);
                    masterClassIds.add(753);
                }

                masterClassIds.add(610);
                masterClassIds.add(611);
                masterClassIds.add(185);
                masterClassIds.add(358);
                break;
            case 192:
                masterClassIds.add(425);
                masterClassIds.add(769);
                masterClassIds.add(752);
                masterClassIds.add(610);
                masterClassIds.add(611);
                masterClassIds.add(185);
                masterClassIds.add(358);
                masterClassIds.add(192);
                break;
            case 219:
                masterClassIds.add(283);
                masterClassIds.add(282);
                break;
            case 244:
                masterClassIds.add(425);
                masterClassIds.add(769);
                masterClassIds.add(610);
                masterClassIds.add(611);
                masterClassIds.add(185);
                masterClassIds.add(358);
                masterClassIds.add(192);
                masterClassIds.add(613);
                masterClassIds.add(651);
                break;
            case 282:
                masterClassIds.add(283);
                break;
            case 283:
                masterClassIds.add(283);
                break;
            case 284:
                masterClassIds.add(284);
                break;
            case 289:
                masterClassIds.add(289);
                break;
            case 425:
                masterClassIds.add(425);
                masterClassIds.add(769);
                break;
            case 610:
            case 611:
                masterClassIds.add(425);
                masterClassIds.add(769);
                if (deviceClassId == 611) {
                    masterClassIds.add(752);
                    masterClassIds.add(753);
                }

                masterClassIds.add(610);
                masterClassIds.add(611);
                break;
            case 613:
                masterClassIds.add(425);
                masterClassIds.add(769);
                masterClassIds.add(752);
                masterClassIds.add(610);
                masterClassIds.add(611);
                masterClassIds.add(185);
                masterClassIds.add(358);
                masterClassIds.add(192);
                masterClassIds.add(613);
                break;
            case 651:
                masterClassIds.add(425);
                masterClassIds.add(769);
                masterClassIds.add(752);
                masterClassIds.add(610);
                masterClassIds.add(611);
                masterClassIds.add(185);
                masterClassIds.add(358);
                masterClassIds.add(192);
                masterClassIds.add(613);
                masterClassIds.add(651);
                break;
            case 751:
                masterClassIds.add(753);
                masterClassIds.add(751);
                break;
            case 769:
                masterClassIds.add(769);
                break;
            default:
                break;
        }

        return masterClassIds;
    }

    public static int getDeviceLimit(int childDeviceClassId) {
        // Per-class device limit; classes without one get NOT_AVAILABLE, which makes
        // isDevLimitReached skip the check entirely.
        int deviceLimit = NOT_AVAILABLE;
        switch(childDeviceClassId){
        case 192:
            deviceLimit = 3;
            break;
        case 284:
        case 289:
            deviceLimit = 1;
            break;
        case 610:
        case 611:
            deviceLimit = 11;
            break;
        case 613:
            deviceLimit = 3;
            break;
        case 651:
            deviceLimit = 1;
            break;
        case 751:
            deviceLimit = 1;
            break;
        case 752:
            deviceLimit = 5;
            break;
        case 753:
            deviceLimit = 4;
            break;
        default:
            break;
        }
        return deviceLimit;
    }

    public static boolean isDevLimitReached(int siteChildRefClassId, int siteChildTarClassId, String siteRef) {
        int deviceLimit = NOT_AVAILABLE;
        // The class whose limit applies is the target when the reference class should become a
        // SiteDir under it, else the reference class itself. Reference 651 under target 192 gives
        // true from shouldBecomeSiteDir, so type 192 with limit 3 and child ids {192, 613, 651}.
        int deviceType = 0;

            // check if it needs to be site dir
        if (shouldBecomeSiteDir(siteChildRefClassId, siteChildTarClassId))
        {
            deviceType = siteChildTarClassId;
        }
        else
        {
            deviceType = siteChildRefClassId;
        }

        deviceLimit = getDeviceLimit(deviceType);

        if (deviceLimit != NOT_AVAILABLE) {
            Collection<Integer> childDevClassIds = getChildClassIds(deviceType);

            // Reached only when the site holds nothing but those classes and their count equals
            // the limit exactly; three such devices and nothing else in siteRef give true.
            if (existOnlyDevOfClassIdsInSite(childDevClassIds, siteRef, 0)) {
                if (reachedDeviceLimit(childDevClassIds, siteRef, deviceLimit)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isNodeOnlineDeviceServer(String nodeType, Integer nodeStatus) {
        // Only the types "device" and "server" pass; nodeType must not be null.
        if (!(nodeType.equals("device") || nodeType.equals("server"))) {
            return false;
        }

        // In online and UI-lite modes a node with CHANGED_STATUS is left out; in other modes the
        // status is not checked and nodeStatus is never read.
        if ((MetasysProperties.serviceModeIsOnline() || MetasysProperties.serviceModeIsUILite()) &&
                nodeStatus.equals(NavNode.CHANGED_STATUS))
        {
            return false;
        }

        return true;
    }

    public static int getFieldDeviceLimit(NavNode siteChildNode, int integrationClassId) {
        int limit = NOT_AVAILABLE;
        // Only a 651 site child with integration 195 can get a limit here: 1 when a 290 or 349
        // node sits under it, else NOT_AVAILABLE, which lets isFieldDeviceLimitReachedForDest fall
        // back to the class-based overload.
        int deviceType = siteChildNode.getClassId();

        switch (deviceType)
        {
            case 651:
                if (integrationClassId == 195) {
                    // The node list for the site child must not be null, as it is iterated without
                    // a check.
                    Collection<Node>  devNodes = WizardUtil.getNodeList(siteChildNode.getReference());
                    for (Node devNode : devNodes)
                    {
                            if(devNode.getClassId() == 290 ||
                                    devNode.getClassId() == 349)
                            {
                                limit = 1;
                                break;
                            }
                    }
                }
                break;
            default:
                break;
        }

        return limit;
    }

    public static int getFieldDeviceLimit(int siteChildClassId, int integrationClassId) {
        int limit = NOT_AVAILABLE;

        // Looks up the constant for the pair: 651 with 290 gives 32, 613 with 349 gives 64, and
        // any other pair gives NOT_AVAILABLE.
        switch (siteChildClassId)
        {
        case 613:
            if (integrationClassId == 290) {
                limit = NAE35_N2_FIELDDEVICE_LIMIT;
            }
            else if (integrationClassId == 195) {
                limit = NAE35_FIELDBUS_FIELDDEVICE_LIMIT;
            }
            else if (integrationClassId == 349) {
                limit = NAE35_LON_FIELDDEVICE_LIMIT;
            }
            break;
        case 651:
            if(integrationClassId == 290) {
                limit = NCE25_N2_FIELDDEVICE_LIMIT;
            }
            else if (integrationClassId == 195) {
                limit = NCE25_FIELDBUS_FIELDDEVICE_LIMIT;
            }
            else if (integrationClassId == 349) {
                limit = NCE25_LON_FIELDDEVICE_LIMIT;
            }
            break;
        default:
            break;
        }

        return limit;
    }

    public static int getFieldDeviceClassId(int integrationClassId) {
       int fieldDeviceClassId = NOT_AVAILABLE;
       // Maps an integration to its field device class, so 290 gives 278; every result is in
       // getFieldDeviceClassIds, and other ids give NOT_AVAILABLE.
       switch(integrationClassId){
       case 195:
           fieldDeviceClassId = 197;
           break;
       case 200:
           fieldDeviceClassId = 201;
           break;
       case 210:
           fieldDeviceClassId = 211;
           break;
       case 290:
           fieldDeviceClassId = 278;
           break;
       case 343:
           fieldDeviceClassId = 508;
           break;
       case 346:
           fieldDeviceClassId = 347;
           break;
       case 349:
           fieldDeviceClassId = 350;
           break;
       default:
           break;
       }

       return fieldDeviceClassId;
   }

    /*
     * This method computes the integration limit of the integration 'integrationClassId' under the device 'nodeMoved'
     */
    public static int getIntegrationLimit(NavNode nodeMoved, int integrationClassId) {
        int limit = NOT_AVAILABLE;
        // The limit depends on the class of nodeMoved: 192, 195 and 613 allow one 343 integration,
        // 651 allows one 195 or one 343, and other pairs give NOT_AVAILABLE.
        int targetSiteNodeType = nodeMoved.getClassId();

        switch (targetSiteNodeType)
        {
            case 192:
                if (integrationClassId == 343)
                    limit = 1;
                break;
            case 195:
                if(integrationClassId == 343)
                    limit = 1;
                break;
            case 613:
                if(integrationClassId == 343)
                    limit = 1;
                break;
            case 651:
                if (integrationClassId == 195) {
                    limit = 1;
                }
                else if (integrationClassId == 343) {
                    limit = 1;
                }
                else if(getIntegrationType(integrationClassId) == TRUNK_INTEGRATION) {
                    // For any other trunk integration under 651, only the first 195 node under
                    // nodeMoved is examined; the limit becomes 1 when its 197 devices plus 508
                    // devices already number 2 or more under the top potential parent, else it
                    // stays NOT_AVAILABLE.
                    Iterator<Node> hostSiteNodes = WizardUtil.getNodeList(nodeMoved.getReference()).iterator();
                    Node node;
                    while (hostSiteNodes.hasNext())
                    {
                        node = hostSiteNodes.next();
                        if (node.getClassId() == 195)
                        {
                            if(isFieldDeviceLimitReached(getTopPotentialParentNode(197, nodeMoved.getReference()), node.getReference(), 197, 2))
                                limit = 1;
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }

        return limit;
    }

    public static boolean integrationLimitViolated(NavNode nodeMoved, int newParentFamilyId, DestPage wizardPage) {
        // No limit means false. Without a wizard page the host node is left null, so the top
        // potential parent is looked up remotely; with a page, the page's non-folder parent of
        // nodeMoved is used, and nodeMoved must then be a DefaultNavNodeModel.
        boolean limitViolated = false;
        int integrationType = NodeUtil.getIntegrationType(newParentFamilyId);
        int integrationLimit = getIntegrationLimit(nodeMoved, newParentFamilyId);

        if (integrationLimit != NOT_AVAILABLE) {
            if (wizardPage == null) {
                limitViolated = NodeUtil.isLimitOfIntegrationReached(null, nodeMoved.getReference(), integrationLimit, integrationType, newParentFamilyId);
            }
            else {
                limitViolated = NodeUtil.isLimitOfIntegrationReached(wizardPage.getNonFolderParentOfItem((DefaultNavNodeModel) nodeMoved), nodeMoved.getReference(), integrationLimit, integrationType, newParentFamilyId);
            }
        }

        return limitViolated;
    }

    public static void displayDestLimitationInfoMsg(int categoryId) {
        // The category name comes from DictionaryUtil with key 508 and categoryId; it fills both
        // message patterns, which are joined by a newline and shown in a box owned by the main
        // frame.
        Object[] messageArguments = { DictionaryUtil.getValue(508, new Integer(categoryId))};
        String message = (MessageFormat.format(LangStringResources.getString("cantAddToDestination"), messageArguments)).concat("\n").concat(MessageFormat.format(LangStringResources.getString("limitViolationForDestination"), messageArguments));
        WizardUtil.displayMessageBox(JOptionPane.getFrameForComponent(MetasysProperties.metasysFrameRootPane), message);
    }

    public static boolean isFieldDeviceLimitReachedForDest(DestPage wizardPage) {

        // Treats the current tree selection as the integration receiving one new field device.
        return isFieldDeviceLimitReachedForDest(wizardPage.getTreeSelection(), wizardPage, 1);
    }

    public static boolean isFieldDeviceLimitReachedForDest(DefaultNavNodeModel ref) {

        // Same check for one device without a wizard page, so parents are found by walking the
        // tree.
        return isFieldDeviceLimitReachedForDest(ref, null, 1);
    }

    public static boolean isFieldDeviceLimitReachedForDest(DefaultNavNodeModel ref, DestPage wizardPage, int fieldDeviceCount) {
        // ref is the integration receiving the field devices; with no non-folder parent the answer
        // is true, refusing the add.
        DefaultNavNodeModel targetSite = NodeUtil.getNonFolderParentOfItem(ref, wizardPage);
        DefaultNavNodeModel integration = ref;
        if (targetSite == null) {
            return true;
        }
        int integrationClassId = integration.getClassId();
        int siteChildClassId = targetSite.getClassId();
        int fieldDeviceLimit = NodeUtil.NOT_AVAILABLE;
        boolean continueTrying = true;

        // walk up through nested integrations until a limit is found
        while (continueTrying) {
            // The node-based limit is tried before the class-based one. When neither applies and
            // the parent is itself an integration, the search moves up one level with that parent
            // as the integration; it stops at the first limit found or the first non-integration
            // parent.
            fieldDeviceLimit = NodeUtil.getFieldDeviceLimit(targetSite, integrationClassId);
            if (fieldDeviceLimit == NodeUtil.NOT_AVAILABLE) {
                fieldDeviceLimit = NodeUtil.getFieldDeviceLimit(siteChildClassId, integrationClassId);
            }
            if (fieldDeviceLimit != NodeUtil.NOT_AVAILABLE) {
                break;
            }
            if (NodeUtil.isIntegration(siteChildClassId)) {
                    integration = targetSite;
                    targetSite = NodeUtil.getNonFolderParentOfItem(targetSite, wizardPage);
                    if (targetSite == null) {
                        return true;
                    }
                    integrationClassId = integration.getClassId();
                    siteChildClassId = targetSite.getClassId();
            }
            else {
                continueTrying = false;
            }
        }

        boolean disallowByDevLimit = false;
        if (fieldDeviceLimit != NodeUtil.NOT_AVAILABLE) {
            // fieldDeviceCount is turned into the count existing devices may not reach: limit -
            // count + 1, or NOT_AVAILABLE (-1) when the request alone exceeds the limit, which any
            // total meets. Limit 32 with 5 new devices gives 28, so 27 existing pass and 28 are
            // refused.
            if (fieldDeviceCount>fieldDeviceLimit) {
                fieldDeviceCount=NodeUtil.NOT_AVAILABLE;
            }
            else {
                fieldDeviceCount=fieldDeviceLimit - fieldDeviceCount+1;
            }

            if (wizardPage != null) {
                // With a page, the host is the non-folder parent of the selection's non-folder
                // parent when one exists, else the selection's non-folder parent itself.
                DefaultNavNodeModel destSelection = wizardPage.getNonFolderParentOfItem(wizardPage.getTreeSelection());
                DefaultNavNodeModel parent = wizardPage.getNonFolderParentOfItem(destSelection);
                if(parent != null) {
                    destSelection = parent;
                }
                // The field device class is derived from the integration the loop settled on, not
                // necessarily from ref.
                disallowByDevLimit = isFieldDeviceLimitReached(destSelection, integration.getReference(), NodeUtil.getFieldDeviceClassId(integration.getClassId()), fieldDeviceCount);
            }
            else {
                disallowByDevLimit = isFieldDeviceLimitReached(null, integration.getReference(), NodeUtil.getFieldDeviceClassId(integration.getClassId()), fieldDeviceCount);
            }
        }

        return disallowByDevLimit;
    }

     public static boolean isFieldDeviceLimitReached(DefaultNavNodeModel targetSiteNode, String integrationReference, int fieldDevClassId, int fieldDeviceMaxNum) {
        boolean disallowByDevLimit = false;

        // A fresh mutable list is needed because isLimitOfClassIdsReached may clear it and put 508
        // in.
        Collection<Integer> childDevClassIds = new ArrayList<Integer>();
        childDevClassIds.add(Integer.valueOf(fieldDevClassId));
        disallowByDevLimit = isLimitOfClassIdsReached(targetSiteNode, integrationReference, fieldDevClassId, childDevClassIds, fieldDeviceMaxNum);

        return disallowByDevLimit;
    }

     public static DefaultNavNodeModel getNonFolderParentOfItem(DefaultNavNodeModel origItem, DestPage wizardPage) {
         if (origItem == null){
             return null;
         }

         if (wizardPage !=null) {
             // A wizard page decides the parent itself; otherwise the tree is climbed past
             // "folder" nodes, giving null at the root. Every ancestor must be a
             // DefaultNavNodeModel for the casts.
             return wizardPage.getNonFolderParentOfItem(origItem);
         }

         DefaultNavNodeModel parent = (DefaultNavNodeModel)origItem.getParent();
         while( parent!=null && parent.getType().equals("folder")){
             parent = (DefaultNavNodeModel)parent.getParent();
         }
         return parent;
     }


    public static boolean isLimitOfClassIdsReached(DefaultNavNodeModel hostNode,
            String nodeToValidateReference, int classIdValidated,
            Collection<Integer> devicesClassIds, int limitNumber) {

        boolean disallowByDevLimit = false;
        int existingDevCount = 0;
        int existingFieldDevCount = 0;
        int total = 0;

        // With no host node, the top potential parent for classIdValidated is fetched remotely and
        // searched; when that lookup fails, getCountOfClassIds receives null and counts zero.
        if (hostNode == null){
            existingDevCount = getCountOfClassIds(nodeToValidateReference, getTopPotentialParentNode(classIdValidated, nodeToValidateReference), devicesClassIds);
        } else {
            existingDevCount = getCountOfClassIds(nodeToValidateReference, hostNode, devicesClassIds);
        }

        // Field devices other than 508 also count the 508 devices under the same host:
        // devicesClassIds is emptied and refilled with 508, so the caller's collection changes. 30
        // devices of class 197 plus 2 of 508 give 32, which meets a limit of 32.
        if (NodeUtil.isFieldDevice(classIdValidated) && classIdValidated != 508) {
            devicesClassIds.clear();
            devicesClassIds.add(508);
            if (hostNode == null){
                existingFieldDevCount = getCountOfClassIds(nodeToValidateReference, getTopPotentialParentNode(508, nodeToValidateReference), devicesClassIds);
            } else {
                existingFieldDevCount = getCountOfClassIds(nodeToValidateReference, hostNode, devicesClassIds);
            }
        }

        total = existingDevCount + existingFieldDevCount;
        // Reached at total >= limitNumber, so a limit of NOT_AVAILABLE (-1) is always reached.
        if ( total >= limitNumber) {

                    disallowByDevLimit = true;
        }

        return disallowByDevLimit;
    }

    public static int getCountOfClassIds(String nodeToValidateReference, DefaultNavNodeModel hostNode, Collection<Integer> devicesClassIds) {
        int existingDevCount = 0;

        Collection<Integer> foundChildrenClassIdsOfSameName = null;

        // A null host counts zero. The search covers every descendant of hostNode through
        // getChildClassIdsOfParentNodes, then the host's own children when its reference matches.
        if (hostNode==null) {
            return 0;
        }

        // get children classIds of same parent name and put it in foundChildrenClassIdsOfSameName
        foundChildrenClassIdsOfSameName = getChildClassIdsOfParentNodes(hostNode.children(), nodeToValidateReference);

        // get children classIds for self and put it in foundChildrenClassIdsOfSameName
        if (hostNode.getReference().contains(nodeToValidateReference)) {
            if (foundChildrenClassIdsOfSameName == null) {
                foundChildrenClassIdsOfSameName = getChildClassIds(hostNode.getReference());
            }
            else {
                foundChildrenClassIdsOfSameName.addAll(getChildClassIds(hostNode.getReference()));
            }
        }

        // Each found child id that is in devicesClassIds adds one, so child nodes are counted, not
        // distinct ids. Matching is by substring, so any reference containing
        // nodeToValidateReference is included.
        if (foundChildrenClassIdsOfSameName != null){
            for (Object foundChildClassId : foundChildrenClassIdsOfSameName) {
                if (devicesClassIds.contains(foundChildClassId)) {
                    existingDevCount++;
                }
            }
        }

        return existingDevCount;
    }

    public static DefaultNavNodeModel getTopPotentialParentNode(int classIdOfRefNode, String nodeToValidateReference) {
        // Runs the potential-parents command for the reference and class id with no class version
        // and returns its top node.
        GetPotentialParentsDirectable getPotentialParentsCommand =
                                        MetasysComponentFactory.instance().createGetPotentialParentsDirectable();
                                getPotentialParentsCommand.setReference(nodeToValidateReference);
                                getPotentialParentsCommand.setClassId(new Integer(classIdOfRefNode));
                                getPotentialParentsCommand.setClassVersion(null);

                                //get the parent nodes available for matching the node to be validated
                                getPotentialParentsCommand.execute();

                                String errorMsg = getPotentialParentsCommand.getErrorString();

                                // Success needs an error string that is present and empty; null or
                                // any text is logged as a failure and yields null.
                                if(errorMsg == null) {
                                    logger.error(LangStringResources.getString("Wizard.GetPotentialParentsFailed"));
                                    return null;
                                }
                                else if(!errorMsg.isEmpty()) {
                                    logger.error(LangStringResources.getString("Wizard.GetPotentialParentsFailed")+ " " + errorMsg);
                                    return null;
                                }

                        return getPotentialParentsCommand.getReturnedTopNode();
    }

    public static Collection<Integer> getChildClassIdsOfParentNodes(Enumeration<?> nodes, String nameOfChildNode) {
        // Walks the subtree depth-first; each node whose reference contains nameOfChildNode adds
        // the class ids of its children from WizardUtil, and its own subtree is searched as well.
        // Returns null only for a null enumeration; every element must be a DefaultNavNodeModel.
        if (nodes == null) return null;

        DefaultNavNodeModel node = null;
        Collection<Integer> children = new ArrayList<Integer>();
        while (nodes.hasMoreElements()) {
            node = (DefaultNavNodeModel) nodes.nextElement();

            if (node != null) {
                if (node.getReference().contains(nameOfChildNode)) {
                    children.addAll(getChildClassIds(node.getReference()));
                }

                if (node.children().hasMoreElements()) {
                    children.addAll(getChildClassIdsOfParentNodes(node.children(),nameOfChildNode));
                }
            }
        }

        return children;
    }

    /**
     * Returns a list of parent children where children are filtered by the classId's passed in.
     * This method currently will just check the very first layer of children (direct children), and return any matched
     * by classId.
     *
     * @param parentNavNode The parent that we wish to filter by children by.
     * @param childIds A collection of interger values that will be used to filter these direct children.
     * @return the direct children whose classId is in childIds
     */
    public static List<NavNode> getChildNodesByClassId( DefaultNavNodeModel parentNavNode, Collection<Integer> childIds )
    {
        // A failed nav view fetch is logged and leads to an empty list rather than an exception.
        List<NavNode> childNodeList = new ArrayList<NavNode>();
        Node navViewNode = null;

        try
        {
            navViewNode = webService.getNavView( parentNavNode.getReference(),
                "Hardware", 52, 1, false, -1, parentNavNode.getClassVersion() );
        }
        catch( CommandExecutionException e )
        {
            logger.error("Failed to retrieve Field Bus Child Nodes",e);
        }

        if( navViewNode != null )
        {
            DefaultNavNodeModel root = DomainObjectUtilities.createDefaultNavNodeModel( navViewNode );
            if( root != null )
            {
                Enumeration<? extends NavNode> totalNodes = root.children();
                while( totalNodes.hasMoreElements() )
                {
                    DefaultNavNodeModel child = (DefaultNavNodeModel)totalNodes.nextElement();
                    // Default to false.
                    boolean isValidNode = false;
                    // Only direct children of the returned root are tested; a child is kept when
                    // its class id equals any id in childIds, and child order is preserved.
                    for( int id : childIds )
                    {
                        // Check to see if this is the correct class id, if so set boolean true.
                        if( child.getClassId() == id )
                        {
                            isValidNode = true;
                            break;
                        }
                    }

                    if( isValidNode )
                    {
                        childNodeList.add( child );
                    }
                }
            }
        }

        return childNodeList;
    }


    /*
     * Returns the classIds of the children nodes of the parent which has the name of the string provided
     */
     public static Collection<Integer> getChildClassIds(String parentNodeName) {
          Collection<Integer> childClassIds =  new ArrayList<Integer>();
          Collection<Node> childNodes = WizardUtil.getNodeList(parentNodeName);

          // Both a missing list and an empty list give an empty collection; otherwise one class id
          // per child is added in list order, duplicates included.
          if (childNodes == null)
          {
              childClassIds.clear();
              return childClassIds;
          }

          if (childNodes.size() > 0)
          {
              Node childNode = null;
              for (Iterator<Node> it = childNodes.iterator(); it.hasNext();)
              {
                  childNode = it.next();
                  childClassIds.add(childNode.getClassId());
              }
          }
          else
          {
              childClassIds.clear();
          }

          return childClassIds;
      }

    public static List<DefaultNavNodeModel> getSiteNodes () {
        // Takes the direct children of the root of the Hardware tree model and drops the one whose
        // reference equals "SCT:SCT/$site", ignoring case.
        DefaultNavNodeModel model = (DefaultNavNodeModel) MetasysComponentDirector.getNavFrame()
                .getTreeModel(52, "Hardware", "").getRoot();

        List<DefaultNavNodeModel> subTree = new ArrayList<>();
        for (int i = 0; i < model.getChildCount(); i++) {
            DefaultNavNodeModel child = (DefaultNavNodeModel) model.getChildAt(i);
            if(!child.getReference().equalsIgnoreCase("SCT:SCT/$site")) {
                subTree.add(child);
            }
        }

        return subTree;
    }

    public static boolean siteSupportsFacilityUI(NavNode siteNode){
        boolean returnValue = false;

        if(siteNode != null){
            // Only a node of class 286 can qualify; the answer turns true as soon as one child of
            // class 425, 753 or 752 reports a product version of 7.0 or more, so "7.1" passes and
            // "6.5" does not.
            if(siteNode.getClassId() != null && siteNode.getClassId().equals(286)){
               Double minimumVersion = 7.0;
               Enumeration<NavNode> children;

               // An empty child list is only logged; the loop below then finds nothing and the
               // answer stays false.
               if(siteNode.children() == null || !siteNode.children().hasMoreElements()){
                   logger.error("NO CHILDREN. NEED TO REPOPULATE");
               }

               children = siteNode.children();

               while(children.hasMoreElements()) {
                  NavNode child = children.nextElement();

                  Integer classId = child.getClassId();
                  if(classId.intValue() == 425 || classId.intValue() == 753 || classId.intValue() == 752) {
                          String productVersion = DeviceProductVersionUtil.getCurrentProductVersion(classId, child.getClassVersion());
                          try {
                             if((Double.valueOf(Double.parseDouble(productVersion)) >= minimumVersion)) {
                                 returnValue = true;
                                 break;
                             }

                          } catch (NumberFormatException ex){
                              // An unparsable version is logged and the search moves on to the
                              // next child.
                              logger.error("Unable to determine ads version", ex);
                          }
                  }
                }
            }
        }
        return returnValue;
    }

    public static boolean isADS (NavNode siteNode) {
       // The node's class id must not be null, as it is unboxed for the int overload.
       return isADS(siteNode.getClassId().intValue());
    }

    public static boolean isADS (int classId) {
        return classId == 425 || classId == 769 || classId == 283
                        || classId == 753 || classId == 752;
    }

    /*
     * Returns true if the passed in Integer is a supervisory device
     */
    public static boolean isSupervisoryDevice(Integer classId) {
        // A null classId gives false, since ArrayList.contains matches null only against null
        // elements.
        return getSupervisoryDeviceTypes().contains(classId);
    }

    public static boolean isSupervisor(NavNode navNode) {
        // A node of type "device" is taken as a supervisor without a remote call; any other node
        // is decided from its reference.
        boolean isSupervisor = "device".equals(navNode.getType());

        if(isSupervisor == false) {
            isSupervisor = isSupervisor(navNode.getReference());
        }

        return isSupervisor;
    }

    public static boolean isSupervisor(String deviceRef) {
        // A hit needs deviceRef to equal the device reference of the last parsed value exactly;
        // the cached answer is then returned without a remote read.
        if(prevReference != null && prevReference.getDeviceReference().equals(deviceRef)) {
            return prevIsSupervisor;
        }

        try {
            prevReference = FullyQualifiedReference.parse(deviceRef);
        } catch (FullyQualifiedReferenceFormatException ex) {
            logger.error("Unable to parse reference value", ex);
            prevReference = null;
            return false;
        }

        String supervisorVersion = null;
        ReadProperties readProps = new ReadProperties();

        ArrayList<ReadPropertiesProp> al = new ArrayList<>(1);

        ArrayList<ReadPropertiesInputs> aRead = new ArrayList<>(1);
        ReadPropertiesInputs readInputs = new ReadPropertiesInputs();
        ReadPropertiesProp prop = new ReadPropertiesProp();

        // Builds a request for the single property 44 of one object, the device reference taken
        // from the parsed value.
        prop.setId(44);
        al.add(prop);

        readInputs.setName(prevReference.getDeviceReference());

        readInputs.setReadProps(al);
        aRead.add(readInputs);
        readProps.setObjects(aRead);

        ReadPropertyMultipleResult rpmr = null;

        try {
            rpmr = ItemMonitoringAndCommandingWS.readPropertyMultiple(prevReference.getDeviceReference(), readProps);
        } catch (CommandExecutionException ex) {
            logger.error("Unable to get the firmware version", ex);
            prevReference = null;
            return false;
        }

        // Only the first returned item is examined; a version shorter than three characters is
        // treated as absent, so the device is then not a supervisor.
        Item item = rpmr.getItems().getItems().iterator().next();
        if(item.getObject() != null) {
            for(Property p : item.getObject().getProperty()) {
                if(p.getId() == 44) {
                   supervisorVersion = p.getData().getString().getString();
                   if(supervisorVersion == null || supervisorVersion.isEmpty() || supervisorVersion.length() < 3) {
                       supervisorVersion = null;
                   }
                }
            }
        }

        //It is a supervisor if the supervisor version property exists.
        if(supervisorVersion != null) {
            // The answer is stored with prevReference, so a repeat call for the same device
            // reference reuses it.
            prevIsSupervisor = true;
        } else {
            prevIsSupervisor = false;
        }

        return prevIsSupervisor;
    }

    public static Queue<Node> createQueue(Node node) {
        // Breadth-first flattening: the loop rereads the size on each pass, so children appended
        // during the walk are visited too. A root with children A and B, where A has child C,
        // gives root, A, B, C; a null node gives an empty queue.
        LinkedList<Node> queue = new LinkedList<Node>();

        if(node != null) {
            queue.add(node);

            for(int i = 0; i < queue.size(); ++i) {
                Node current = queue.get(i);
                if(current.getNode() != null && !current.getNode().isEmpty()) {
                    queue.addAll(current.getNode());
                }
            }
        }

        return queue;
    }

    public static List<NavNode> extractSupervisoryNodes(List<NavNode> nodes) {
        // Reduces nodes to one new DefaultNavNodeModel per distinct device reference, carrying
        // only that reference; unparsable references are logged and skipped. Output order follows
        // HashMap iteration, not input order, and every input must be a DefaultNavNodeModel.
        List<NavNode> ret = new ArrayList<>();

        HashMap<String, NavNode> devices = new HashMap<>();

        for(NavNode node: nodes) {
            String ref = ((DefaultNavNodeModel)node).getReference();
            FullyQualifiedReference fRef = null;

            try {
                fRef = FullyQualifiedReference.parse(ref);
            } catch (FullyQualifiedReferenceFormatException ex) {
                logger.error("Invalid FQR requested for input string: [" + ref + "]");
                continue;
            }

            String deviceRef = fRef.getDeviceReference();

            if(devices.containsKey(deviceRef)) {
                continue;
            }

            NavNode newNode = new DefaultNavNodeModel(deviceRef);
            devices.put(deviceRef, newNode);
        }

        for(NavNode node: devices.values()) {
            ret.add(node);
        }

        return ret;
    }
}
