package com.rennovio.metasys.ui.component.tree;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.ReadPropertiesDirectable;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.awt.Component;
import java.awt.Frame;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * This is an abstract class used to provide all the functionality surrounding
 * reading attributes for a set of nav nodes while showing a progress dialog.
 */
public abstract class GCNodePopulator
{

	private static final Logger logger = Logger.getLogger(GCNodePopulator.class);
	
	/** Interval between checks for read completion */
	private static final int SLEEP_INTERVAL = 500;
	/** The max time to wait for all reads */
	private static final int MAX_WAIT_DELAY = 60000;
	
	/** These are the reads outstanding for the entire collection of items, indexed by host app */
	private Map<String, ReadPropertiesDirectable> allReads = new HashMap<String,ReadPropertiesDirectable>();
	/** All read responses, indexed by host device */
	protected Map<String, ReadPropertiesDirectable> allReadResponses = new HashMap<String,ReadPropertiesDirectable>();
	/** True only when all reads have responses */
	private volatile boolean allReadsComplete = false;
	/** Parent frame for our dialog. */
	private Frame parent = null;
	
	/** Holds a list of all read attributes. Subclasses should add their required
	 * attribute identifiers to this list in their constructor. */
	protected Vector<Integer> attrList = new Vector<Integer>();
	
	/** Holds the various GCNodes as they are processed. */
	private Vector<GCNavNodeModel> retNodes = null;
	
	/**
	 * Parent parameter should be the frame that is parent to the dialog populating
	 * the GC nodes (i.e., it is typically either the metasys frame or the GC Chooser dialog).
	 * @param p The parent frame for our dialog prompts.
	 */
	public GCNodePopulator(Component p)
	{
		// JOptionPane returns its shared root frame when p has no frame ancestor, so parent is
		// never null here.
		this.parent = JOptionPane.getFrameForComponent(p);
		// Subclasses must add their attribute ids after super(), since the list is emptied here.
		attrList.clear();
	}
	
	/**
	 * Support wrapper that causes the dialog to be hidden.
	 */
	private class HideDlgThread implements Runnable
	{
		private JDialog theDialog = null;
		
		/**
		 * Initializes the class with the dialog to be updated.
		 * @param theDialog The dialog to be closed.
		 */
		public HideDlgThread(JDialog theDialog)
		{
			this.theDialog = theDialog;
		}
		
		public void run()
		{
		    theDialog.setVisible(false);
		}
	}
	
	/**
	 * Support wrapper that will update the progress bar. One time use.
	 */
	private class UpdateProgressThread implements Runnable
	{
		private GCNodePopulatorDlg theDialog = null;
		private int newValue = 0;
		
		/**
		 * Simple constructor that initializes our values
		 * from the input params.
		 * @param theDialog The dialog to be updated.
		 * @param newValue The progress to set
		 */
		public UpdateProgressThread(GCNodePopulatorDlg theDialog, int newValue)
		{
			this.theDialog = theDialog;
			this.newValue = newValue;
		}
		
		/**
		 * Sets the new progress value on the dialog.
		 */
		public void run()
		{
		    theDialog.setProgress(newValue);
		}
	}
	
	/**
	 * Private thread class that is responsible for issuing the reads and collecting
	 * the objects for the controlling code while the dialog is shown.
	 */
	private class PopulatorThread extends Thread
	{
		private NavNode[] allNodes = null;
		private GCNodePopulatorDlg theDlg = null;
		
		public PopulatorThread(NavNode[] allNodes, GCNodePopulatorDlg dlg)
		{
			super();
			this.allNodes = allNodes;
			this.theDlg = dlg;
			this.setName("GCNodePopulator");
			setDaemon(true);
		}
		
		public void run()
		{
			// Store the returned items
			retNodes  = new Vector<GCNavNodeModel>(allNodes.length);
			
			for(int i = 0; i < allNodes.length; i++)
			{
				NavNode theNode = allNodes[i];
				// Nodes without a reference are left out of the result entirely.
				if(theNode != null && theNode.getReference() != null)
				{
					String hostDeviceIdentifier = WizardUtil.getHostDeviceFullRef(theNode.getReference());
			        GCNavNodeModel theObject = null;
					// A node that is already a GCNavNodeModel is reused and updated in place; any
					// other node is copied into a new model.
					if(!(theNode instanceof GCNavNodeModel))
						theObject = new GCNavNodeModel(theNode);
					else
						theObject = (GCNavNodeModel)theNode;
					
					// Every attribute of every object on one host device goes into that device's
					// single read command.
					for(Integer theAttr : attrList)
						addToReadList(hostDeviceIdentifier, theObject.getReference(), theAttr);
					
					retNodes.add(theObject);
				}
			}
			// Progress reads 5 after grouping and 10 after issuing; updateProgress continues from
			// 10.
			SwingUtilities.invokeLater(new UpdateProgressThread(theDlg,5));
			
			issueAllReads(theDlg);
			SwingUtilities.invokeLater(new UpdateProgressThread(theDlg,10));
			
			// Wait until the reads are complete.
			int totalSleep = 0;
			while(!allReadsComplete)
			{
				// Get out when user cancels.
				if(theDlg.wasCancelled())
				{
					// A cancel while waiting returns before any node is updated; the read threads
					// are daemons and keep running.
					retNodes = null;
					SwingUtilities.invokeLater(new HideDlgThread(theDlg));
					return;
				}
				
				try{Thread.sleep(SLEEP_INTERVAL);}
				catch(Exception e){logger.error("Failed to sleep our wait thread.", e);}
				
				updateProgress(theDlg);
				
				totalSleep += SLEEP_INTERVAL;
				// With 500 ms polls, totalSleep equals 60000 after 120 sleeps, which is not
				// greater, so the loop breaks after the 121st sleep (about 60.5 s).
				if(totalSleep > MAX_WAIT_DELAY)
				{
					logger.error("Reads are taking too long. Aborting.");
					// After a timeout the nodes are still updated with whatever responses arrived;
					// nodes of silent devices stay unpopulated.
					break;
				}
			}
			
			// If we get here, we've got our values. We need to update the
			// GC Nodes we've been returning with the enum types, etc.
			updateGCNodesWithReadValues(retNodes);
			SwingUtilities.invokeLater(new UpdateProgressThread(theDlg,100));
			
			// Get out when user cancels.
			if(theDlg.wasCancelled())
			    retNodes = null;
			SwingUtilities.invokeLater(new HideDlgThread(theDlg));
			
			// The error box appears only when no node had a reference, never after a cancel,
			// because retNodes is null then.
			if(retNodes != null && retNodes.size() == 0)
			    WizardUtil.displayErrorBox(MetasysProperties.metasysFrameRootPane,LangStringResources.getString("gcloader.error.noitems"));
		}
	}
	
	/**
	 * This method attempts to populate the input NavNode list with additional information
	 * initially related to the enum and object type.
	 * @param allNodes The list of nodes we will populate information about.
	 * @return object An array of objects that could be fully populated.
	 */
	public GCNavNodeModel[] populateNodes(NavNode[] allNodes)
	{
		// A null input returns null without showing the dialog.
		if(allNodes == null) return null;
		
		// This is a multi-site work around (i.e. not a multi-site solution).
		if(MetasysProperties.serviceModeIsConfig())
		{
			// Empty means no site seen yet. Nodes with a null site id are skipped; the first
			// non-null id is the reference, and any different id aborts with an error.
			String theSiteID = "";
			// First, check to see if we are multi-site. (In config mode)
			for(int i = 0; i < allNodes.length; i++)
			{
				String thisNodeSiteID = WizardUtil.getHostSiteIdentifier(allNodes[i].getReference());
				if(theSiteID.length() == 0 && thisNodeSiteID != null)
					theSiteID = thisNodeSiteID;
				else if(thisNodeSiteID == null)
					continue;
				else if(!theSiteID.equals(thisNodeSiteID))
				{
					retNodes = null;
					WizardUtil.displayErrorBox(MetasysProperties.metasysFrameRootPane,LangStringResources.getString("gcloader.error.multisite"));
					return null;
				}
			}
		}
		
		final GCNodePopulatorDlg theDlg = new GCNodePopulatorDlg(parent);
		PopulatorThread thePopThread = new PopulatorThread(allNodes, theDlg);
		// The thread starts before the modal setVisible call, which blocks here until the thread
		// hides the dialog.
		thePopThread.start();
		theDlg.setVisible(true);
		
		// Return it.
		if(retNodes != null && retNodes.size() > 0)
		{
			GCNavNodeModel[] returnArray = new GCNavNodeModel[retNodes.size()];
			retNodes.toArray(returnArray);
			return returnArray;
		}
		return null;
	}
	
	/**
	 * Implement this method in subclasses to provide fancy features for subclasses.
	 * At this point, we will have all the read responses back. We need to 
	 * find the appropriate read response for each node (based on their reference)
	 * and add whatever attributes are needed.
	 * @param theNodes the nodes.
	 */
	protected abstract void updateGCNodesWithReadValues(Vector<GCNavNodeModel> theNodes);

	/**
	 * Adds the object to the list of objects we need to read. This is organized as read commands
	 * per host device 
	 * @param hostDevIdentifier The host device the read is grouped under
	 * @param theObjRef The object reference to read
	 * @param attr The attribute to read
	 */
	private void addToReadList(String hostDevIdentifier, String theObjRef,int attr)
	{
		ReadPropertiesDirectable theRead = allReads.get(hostDevIdentifier);
		if(theRead == null)
		{
			// No read for this host, create it.
			theRead = MetasysComponentFactory.instance().createReadPropertiesDirectable();
			// The first object for a device creates the read; later objects and attributes are
			// appended to it.
			theRead.setSingleObjectAttr(theObjRef, attr);
			allReads.put(hostDevIdentifier, theRead);
		}
		else
		{ theRead.addObjectAttr(theObjRef, attr); }
	}
	
	/**
	 * Issues all the reads.  This should be called only when allReads is completely
	 * loaded.
	 */
	private void issueAllReads(GCNodePopulatorDlg theDlg)
	{
		// With no reads the wait loop is skipped at once, since no response would ever set the
		// flag.
		if(allReads.size() == 0)
			allReadsComplete = true;
		
        Iterator iter = allReads.keySet().iterator();
        while(iter.hasNext())
        {
        	String theHostDevice = (String)iter.next();
            ReadPropertiesDirectable theReadCmd = allReads.get(theHostDevice);
            // One thread per host device, so the devices are read in parallel.
            ReadThread thread = new ReadThread(theHostDevice, theReadCmd,theDlg);
            thread.start();
        }
	}
	
	
	/**
	 * This is a support thread for reads.
	 */
	private class ReadThread extends Thread
	{
		private ReadPropertiesDirectable theReadCmd = null;
		private String hostDevice = null;
		private GCNodePopulatorDlg dlg = null;
		
		public ReadThread(String hostDevice, ReadPropertiesDirectable readCmd, GCNodePopulatorDlg dlg)
		{
			super();
			setName("Read GCNode Thread: " + hostDevice);
			setDaemon(true);
			this.theReadCmd = readCmd;
			this.hostDevice = hostDevice;
			this.dlg = dlg;
		}
		
		public void run()
		{
			theReadCmd.readTheAttributes();
			// The response is recorded even after an error, so the completion count still reaches
			// the total.
			handleReadResponse(hostDevice, theReadCmd, dlg);
		}
	}
	
	/**
	 * This is required to inform the waiting process that the read came back, even with
	 * an error.  All responses are stored in a hash for later use.
	 * @param hostDevice The host device reference
	 * @param theReadCmd The read
	 */
	private synchronized void handleReadResponse(String hostDevice, ReadPropertiesDirectable theReadCmd, GCNodePopulatorDlg dlg)
	{
		// Store our response - no matter what.
		allReadResponses.put(hostDevice, theReadCmd);
		if(theReadCmd.getErrorString() != null)
		{
			updateProgress(dlg);
		}
		else
		{
			updateProgress(dlg);
		}
		
		// Lastly, look for completeness.  This will stop the main thread
		// from waiting any longer.
		if(allReadResponses.size() == allReads.size())
			allReadsComplete = true;
	}

	/**
	 * This method updates the progress bar based on the share of read commands
	 * that have come back.  The value is capped at 99.
	 */
	private synchronized void updateProgress(GCNodePopulatorDlg dlg)
	{
		// Progress runs from 10% plus the share of responses, at most 99%.
		int total = allReads.size();
		int howFar = allReadResponses.size();
		// Avoids dividing by zero when nothing was queued.
		if(total == 0)
			return;
		
		// 3 of 4 responses gives 75 + 10 = 85; 4 of 4 gives 110, capped to 99. Only the thread
		// sets 100, after the nodes are updated.
		float percentComplete = (((float)howFar / (float)total) * 100.0f) + 10.0f;
		if(percentComplete > 99)
		{
			percentComplete = 99;
		}
		SwingUtilities.invokeLater(new UpdateProgressThread(dlg,(int)percentComplete));
	}
	
}
