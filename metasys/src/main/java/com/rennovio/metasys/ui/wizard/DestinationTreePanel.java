package com.rennovio.metasys.ui.wizard;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeSelectionEvent;

import org.apache.log4j.Logger;

/**
 * DestinationTreePanel is the selectable tree used in the DestPage.
 * It is based on the abstract tree item and contains a destinationListener list.
 * Interested classes should register themselves as destinationListeners and
 * implement destinationChanged(), in order to respond to selection changes.
 */
public class DestinationTreePanel extends AbstractTreeItem
{
	private static final Logger LOGGER = Logger.getLogger(DestinationTreePanel.class);

	/** registered destination listeners */
	private EventListenerList destListenerList = new EventListenerList();

	/**
	 * Null until setChildClass is called. While it is null, populateTreeWithChildTypeFilter logs
	 * an error and loads nothing.
	 */
	private Integer classId = null;
	/**
	 * Starts as "" rather than null. DestPage compares versions with null checks, so this affects
	 * the first filter call.
	 */
	private String classVersion = "";
	
	/**
	 * Constructor DestinationTreePanel.
	 * @param parent
	 */
	public DestinationTreePanel(ChildListener parent)
	{
		super(parent);
		getTheTree().setUpdateType(2);
	}

	public void populateTree()
	{
		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info(new StringBuffer("populateTree").toString());
		}

		getTheTree().HandleTreeWillExpand(null);
	}

	public void populateTreeWithChildTypeFilter()
	{
		if (LOGGER.isInfoEnabled())
			LOGGER.info(new StringBuffer("populateTree").toString());
		if (classId == null)
		{					
			LOGGER.error("Calling populate Tree with NULL class id");
			return;
		}
		getTheTree().populateTreeUsingGetPotentialParents(null, classId, classVersion);
	}
	
	/**
	 * Asks the tree whether its current selection is a valid destination.
	 */
	public boolean validateTreeSelection()
	{
		return getTheTree().validateTreeSelection();
	}
	
	public void setChildClass(Integer classId, String classVersion)
	{
		this.classId = classId;
		this.classVersion = classVersion;
	}
	
	public Integer getChildClassId()
	{
		return classId;
	}
	
	public String getChildClassVersion()
	{
		return classVersion;
	}

	/**
	 * Method theTreeValueChanged. Fires any destinationListener events.
	 * @param tse
	 */
	protected void theTreeValueChanged(TreeSelectionEvent tse)
	{
		super.theTreeValueChanged(tse);
		
		Object[] listeners = destListenerList.getListenerList();
		
		// EventListenerList stores class and listener pairs. Stepping by 2 from the end notifies
		// the most recently added listener first, after the base class has handled the event.
		for (int i = listeners.length - 2; i >= 0; i-=2)
		{
			if (listeners[i] == DestinationListener.class)
				((DestinationListener) listeners[i + 1]).destinationChanged(tse);
		}
	}

	public void addDestinationListener(DestinationListener dl)
	{
		destListenerList.add(DestinationListener.class, dl);
	}
	
	public void removeDestinationListener(DestinationListener dl)
	{
		destListenerList.remove(DestinationListener.class, dl);
	}
	
	public void cleanUp()
	{
		if (destListenerList != null)
		{
			Object[] listenerArray = destListenerList.getListenerList();
			// The class entries in the pair array fail the instanceof test, so only listeners are
			// removed. Once the list is nulled, adding or removing listeners throws
			// NullPointerException.
			for (int i = 0; i < listenerArray.length; i++)
			{
				if (listenerArray[i] instanceof DestinationListener)
				{
					destListenerList.remove(DestinationListener.class, (DestinationListener)listenerArray[i]);
				}
			}
			destListenerList = null;
		}
		super.cleanUp();
	}
}
