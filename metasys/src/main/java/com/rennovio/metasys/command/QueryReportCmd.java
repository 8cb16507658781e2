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
import com.rennovio.metasys.ui.component.MultipleTargetComponentMap;
import com.rennovio.metasys.ui.component.event.AbstractReportEvent;
import com.rennovio.metasys.ui.component.report.ReportDetailView;
import com.rennovio.metasys.ui.component.report.ReportView;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.util.NodeUtil;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Base class for all report types.
 *                         
 */
public class QueryReportCmd extends AbstractMacroCommand 
{
	
	// the report type
	protected static final String REPORT_ALARM = "Alarm";
	protected static final String REPORT_DISABLED = "Disabled";
	protected static final String REPORT_OFFLINE = "Offline";
	protected static final String REPORT_OVERRIDE = "Override";
	protected static final String REPORT_SUPERVISORY_OVERRIDE = "Supervisory_Override";
	protected static final String REPORT_TROUBLE = "Trouble";
	protected static final String REPORT_OUT_OF_SERVICE = "Out_Of_Service";
	
	/**
	 * Set by subclasses before calling execute. It stays null when this class is executed
	 * directly.
	 */
	protected String reportType = null;
	
	/**
	 * log4j logger for this class.
	 */
	private static final Logger logger = 
			Logger.getLogger(QueryReportCmd.class);
	
	/**
	 * Holds the names of offline nodes found while collecting reportable nodes. This class never
	 * clears it, so it keeps names from every run of the same instance.
	 */
	private Vector offlineNodes = new Vector();

	/**
	 * Constructor
	 */
	QueryReportCmd() {
	}

	/**
	 * Processes the command and retrieves the current selections in the
	 * NavFrames currently selected view.
	 *
	 * It also retrieves all objects under the selection
	 * filterd so that only that support reporting are retrieved.
	 *
	 * These nodes are then passed into the report viewer.
	 *
	 * @throws CommandExecutionException
	 */
	public void execute() throws CommandExecutionException {
		ApacheSOAPDispatcher.LogToFile("Query Report Menu Cmd - Start", true);
		// All exceptions, including failed casts of the map entries and trigger event, are logged
		// and swallowed. The completion log entry below still runs.
		try	{
			MultipleTargetComponentMap map = 
				(MultipleTargetComponentMap)getTarget();
			DisplayFrame displayFrame = 
			(DisplayFrame)map.get(MultipleTargetComponentMap.DISPLAY_FRAME);
			DisplayPanel displayPanel = displayFrame.getCurrentLayout().
			getDefaultDisplayPanel();
			// Get all selections from the NavFrame
			NavNode[] selections = ((NavTreeView)((NavFrame)
			map.get(MultipleTargetComponentMap.NAVIGATION_FRAME)).
			getSelectedView()).getSelectedNodes();
			// With no default display panel, an error box is shown and the method returns before
			// the completion log entry.
			if (displayPanel == null) {
				WizardUtil.displayErrorBox(null, LangStringResources
			.getString("QueryReport.NoDisplayPanel"));
				return;
			}

			// filterSelections can return an empty array when nothing qualifies. That case falls
			// into the device prompt below.
			if (selections.length > 0)	{
				// Filter really isn't the best term.  This really gets the devices
				// from the selections.
				selections = filterSelections(selections);
			}

			// If no supported selections are selected then display a list of devices to select.
			if (selections.length == 0)
			{
				ApacheSOAPDispatcher.LogToFile("Pre-Serialize GetNavView", false);

				// Asks the user to pick a device, with servers included in the list.
				GetDeviceListMcrCmd getDeviceListMcrCmd = new GetDeviceListMcrCmd();
				getDeviceListMcrCmd.setIncludeServers(true);
				getDeviceListMcrCmd.setSource(getSource());

				// Set the target.  The getDeviceListMcrCmd will use this
				// for getting the JFC owner.
				getDeviceListMcrCmd.setTarget(displayFrame);

				getDeviceListMcrCmd.processCommand();

				ApacheSOAPDispatcher.LogToFile("Post-Execute GetNavView", false);

				NavNode selectedDeviceNode = getDeviceListMcrCmd.getSelectedDevice();

				// If there are no selected devices then the user cancelled the
				// selection dialog.
				if (selectedDeviceNode == null)
					return;

				// The chosen device becomes the only selection.
				selections = new NavNode[1];
				selections[0] = selectedDeviceNode;
			}

			Vector reportNodes = null;
			// By this point selections is never empty: it is either a non-empty filtered result or
			// the single chosen device.
			if (selections.length > 0) {
				reportNodes = getReportableNodes(selections);
			}

			// There are three outcomes: a report view, an error listing offline node names, or a
			// generic "not supported" error.
			if ((reportNodes != null) && (reportNodes.size() > 0)) {
				// Fetch the title from the trigger event, which
				// should have the report title
				AbstractReportEvent evt = 
				(AbstractReportEvent)getTriggerEvent();
				// The trigger event must be an AbstractReportEvent. The title and report type come
				// from the event, not from reportType.
				String title = LangStringResources.getString(evt.getTitleKey());
				// Create a new report view.
				ReportView rptView = new ReportView(evt.getType());
				
			// The offline names are passed along with the reportable nodes.
			rptView.passSelectedNodes(reportNodes, offlineNodes);
			rptView.setTitle(title);
			displayPanel.addViewer(title, rptView);

			Object object = null;
		} else if (offlineNodes.size() > 0) {
			// No nodes are reportable right now.  Display an error stating that
			// nodes are offline.
			ReportDetailView.showError("report.SelectedNodesAreOffline", 
					offlineNodes.toString());
		} else {
			// No nodes.. Display a generic report error stating that
			// no nodes selected support reports.
			ReportDetailView.showError("report.SelectedNodesDontSupportReport", "");
		}

	} catch (Exception e) 	{
		logger.error(e.getClass() + ":" + e.getMessage(), e);
	}

	ApacheSOAPDispatcher.LogToFile("Query Report Menu Cmd - Complete", false);

	}

	/**
	 * Fliters the selections so that only the devices and first site node
	 * type of selection is passing into this command.
	 * @param selections The current selection.
	 * @return An array of only device nodes.
	 */
	private NavNode[] filterSelections(NavNode[] selections) {
		// Sized for the worst case that every selection qualifies, then trimmed below.
		NavNode[] array = new NavNode[selections.length];
		int count = 0;
		// Get only the objects which support a report from the initial
		// selections
		for (int i = 0; i < selections.length; i++) {
			// A device or server qualifies only if NodeUtil reports it as a supervisor.
			if (("device".equals(selections[i].getType()) ||
					"server".equals(selections[i].getType())) && 
					NodeUtil.isSupervisor(selections[i])) {
				array[count] = selections[i];
				count++;
			}

			// If this is a site object then get all of the devices in it.
			if (selections[i].getType().equals("site")) {
				// A site short-circuits the filter. It is returned alone, and devices collected
				// before it and selections after it are dropped. For example, [device A, site S,
				// device B] becomes [S].
				NavNode[] siteArray = new NavNode[1];
				siteArray[0] = selections[i];
				return siteArray;
			}
		}

		// Trims to the qualifying count. For example, 5 selections with 2 qualifying give an array
		// of length 2.
		NavNode[] s = new NavNode[count];
		for (int i = 0; i < count; i++) {
			s[i] = array[i];
		}
		return s;
	}

	/**
	 * Gets the reportable nodes from the target.  If this is site nodes then
	 * it will add all of its children nodes that are devices and would support
	 * reports.
	 * @param selections The current selections.
	 * @return A vector of NavNodes.
	 */
	private Vector getReportableNodes(NavNode[] selections) {
		// Create the set of reportable nodes from the selections
		Vector reportableNodes = new Vector();

		for (int i = 0; (i < selections.length); i++) {
			NavNode node = selections[i];
			if (node != null)
			{
				// If the object is a site then the children devices may
				// not be highlighted if they support a report but they should
				// be added to the selected list.
				if ("site".equals(node.getType()))
				{
					// build array list
					reportableNodes = getAllDevicesForSite(node);
					// A site replaces everything collected so far and stops the loop.
					break;
				}
				// And this node to the list of selected nodes only if it supports
				// a report.
				else if (NodeUtil.isSupervisor(node)) {
					// Remeber all offline nodes for error report.
					if (node.isOffline()) {
						// Offline nodes are recorded by name only and are excluded from the
						// report.
						offlineNodes.add(node.getName());
					} else {
						reportableNodes.add(node);    
					}
				}
			}
		}

		return reportableNodes;
	}

	/**
	 * If the object selected is a site then all of the children devices need
	 * to be added to the target array to get the report.
	 * @param currentSite The current site that was selected.
	 * @return A vector which contains device nodes only.
	 */
	private Vector getAllDevicesForSite(NavNode currentSite)
	{
		Vector devices = new Vector();

		// Only direct children are examined. Devices nested deeper under the site are not
		// included.
		int count = currentSite.getChildCount();
		for (int i = 0; i < count; i++)
		{
			// Assumes every child of a site is a NavNode. Any other child type throws
			// ClassCastException.
			NavNode currentDevice = (NavNode) currentSite.getChildAt(i);
			if ("device".equals(currentDevice.getType()) ||
					"server".equals(currentDevice.getType()))
			{
				// device types can support a report.
				if (NodeUtil.isSupervisor(currentDevice))
				{
					if (currentDevice.isOffline()) {
						offlineNodes.add(currentDevice.getName());
					} else {
						devices.add(currentDevice);
					}
				}
			}
		}

		return devices;
	}    
}
