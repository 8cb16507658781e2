/*
 * Opens a Dormant Report view in the default display panel for the navigation tree selections. The
 * target is a MultipleTargetComponentMap that supplies both the display frame and the navigation
 * frame. Selections are narrowed to one site, or else to devices and servers; when none remain, a
 * device list command supplies a single device. A site is expanded into its device and server
 * children before the report view is created. Start and completion markers are written through the
 * SOAP dispatcher's file log.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractMacroCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.remote.ApacheSOAPDispatcher;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.DisplayFrame;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.NavFrame;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.MultipleTargetComponentMap;
import com.rennovio.metasys.ui.component.report.DormantReportView;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Opens a Dormant Report view for the selected devices and servers.
 */
public class DormantReportCmd extends AbstractMacroCommand {
    protected static final String REPORT_DORMANT_USER_ACCOUNT = "Dormant_User_Account";

    protected String reportType;

    private static final Logger logger = Logger.getLogger(DormantReportCmd.class);

    private Vector<String> offlineNodes = new Vector<String>();

    /**
     * Constructor
     */
    DormantReportCmd() {
    }

    /**
     * @see com.rennovio.framework.command.Executable#execute()
     */
    public void execute() throws CommandExecutionException {

        ApacheSOAPDispatcher.LogToFile("Dormant Report Menu Cmd - Start", true);

        MultipleTargetComponentMap targetComp = null;
        try {

            targetComp = (MultipleTargetComponentMap) getTarget();            
            DisplayFrame displayFrame = (DisplayFrame) targetComp.get(MultipleTargetComponentMap.DISPLAY_FRAME);
            DisplayPanel tabComponent = displayFrame.getCurrentLayout().getDefaultDisplayPanel();

            NavFrame navFrame = (NavFrame) targetComp.get(MultipleTargetComponentMap.NAVIGATION_FRAME);
            NavTreeView treeView = (NavTreeView) navFrame.getSelectedView();
            NavNode[] selections = treeView.getSelectedNodes();

            String viewType = LangStringResources.getString("report.dormant");

            // isReadyForRequest is a static flag on DormantReportView; while it is false the
            // command shows the request-in-progress error and returns before touching the
            // selections.
            if (!DormantReportView.isReadyForRequest) {
                WizardUtil.displayErrorBox(null,
                        LangStringResources.getString("dormantreport.message.requestinprogress"));
                return;
            }

            if (tabComponent == null) {
                WizardUtil.displayErrorBox(null, LangStringResources.getString("QueryReport.NoDisplayPanel"));
                return;
            }

            // Filtering runs only when something is selected. For example, [site, device] becomes
            // [site] and [other, device] becomes [device], while [other] alone becomes empty and
            // falls through to the device list below.
            if (selections.length > 0) {
                selections = filterSelections(selections);
            }

            if (selections.length == 0) {
                ApacheSOAPDispatcher.LogToFile("Pre-Serialize GetNavView", false);

                // The device list command includes servers and runs with this command's source and
                // the display frame; when it reports no selected device, the command returns
                // without opening a report.
                GetDeviceListMcrCmd deviceListCmd = new GetDeviceListMcrCmd();
                deviceListCmd.setIncludeServers(true);
                deviceListCmd.setSource(getSource());
                deviceListCmd.setTarget(displayFrame);
                deviceListCmd.processCommand();

                ApacheSOAPDispatcher.LogToFile("Post-Execute GetNavView", false);

                NavNode selectedNode = deviceListCmd.getSelectedDevice();
                if (selectedNode == null) {
                    return;
                }

                selections = new NavNode[] { selectedNode };
            }

            List sourceList = null;

            // selections cannot be empty here, because the empty case either returned or was
            // replaced by a single node.
            if (selections.length > 0) {
                sourceList = getReportableNodes(selections);
            }

            // An empty list, such as a site with no device or server children, adds no tab.
            if ((sourceList != null) && sourceList.size() > 0) {
                Object newInfo = null;
                tabComponent.addViewer(viewType, (DormantReportView) MetasysComponentFactory.instance()
                        .createDormantReportView(sourceList));
                // revalidate and repaint make the panel lay out and draw the newly added tab.
                tabComponent.revalidate();
                tabComponent.repaint();
            }

        } catch (Exception e) {
            // Any failure is logged with its stack trace, and completion is still logged below.
            logger.error(e.getClass() + ":" + e.getMessage(), e);
        }

        ApacheSOAPDispatcher.LogToFile("Dormant Report Menu Cmd - Complete", false);
    }

    /**
     * Returns a selected site alone, or else only the selected devices and servers.
     * 
     * @param selections Node collection.
     */
    private NavNode[] filterSelections(NavNode[] selections) {
        // filteredList is sized for the case where every node is kept; size counts the filled
        // slots, and the second loop copies just those.
        NavNode[] filteredList = new NavNode[selections.length];
        int size = 0;

        for (int i = 0; i < selections.length; i++) {
            // The first site found is returned alone, dropping any devices seen before it.
            if (selections[i].getType().equals("site")) {
                return new NavNode[] { selections[i] };
            }
            if ("device".equals(selections[i].getType()) || "server".equals(selections[i].getType())) {
                filteredList[size++] = selections[i];
            }
        }
        NavNode[] selectedNodes = new NavNode[size];

        for (int i = 0; i < size; i++) {
            selectedNodes[i] = filteredList[i];
        }

        return selectedNodes;
    }

    /**
     * Create a collection or node from the selections given. If a site is
     * selection create all the device nodes off the site node.
     * 
     * @param selections Node collection.
     */
    private Vector<NavNode> getReportableNodes(NavNode[] selections) {

        // Parse all of the selected nodes and create a list of NavNodes
        // that will be included in the Report Request.
        //
        Vector<NavNode> sources = new Vector<NavNode>();
        NavNode node;
        for (int i = 0; i < selections.length; i++) {
            node = selections[i];
            if (node != null) {
                // A site replaces all other selections; null entries are skipped.
                if ("site".equals(node.getType())) {
                    return getAllDevicesForSite(node);
                } else {
                    sources.add(node);
                }
            }
        }
        return sources;
    }

    /**
     * Create a Vector of the device and server children of a site.
     * 
     * @param siteNavNode
     */
    private Vector<NavNode> getAllDevicesForSite(NavNode siteNavNode) {

        Vector<NavNode> connectedDevices = new Vector<NavNode>();

        // Only the site's direct children are checked; deeper descendants are not searched.
        for (int i = 0; i < siteNavNode.getChildCount(); i++) {

            NavNode clildnode = (NavNode) siteNavNode.getChildAt(i);
            if ("device".equals(clildnode.getType()) || "server".equals(clildnode.getType())) {
                connectedDevices.add(clildnode);
            }
        }
        return connectedDevices;
    }
}
