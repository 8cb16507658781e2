package lt.selmera.chart.util;

import java.awt.AWTEventMulticaster;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.AbstractChartPlugin;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AbstractView;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.util.ObjectArray;

/**
 * This class allows user to select from one to all of current chart entities by
 * clicking on them. Using the control key user can control by one of
 * selection modes: single selection - selects one entity and other selected are
 * deselected; multiple selection - everytime user clicks on entity a new
 * selected one is added; invert selection - if selected entity is clicked
 * again, then it is deselected.
 * 
 */
public class DrillDown extends AbstractChartPlugin implements MouseListener, MouseMotionListener
{
	/**
	 * Chain built by AWTEventMulticaster; it is null while no listener is registered.
	 */
	private ActionListener actionListener;

	/**
	 * Kept in the order of selection, so the last element is the most recent pick.
	 */
	private ObjectArray selectedEntities = new ObjectArray();
	/**
	 * Empty means every series is drillable; otherwise only the series listed here are.
	 */
	private ObjectArray drillSeries = new ObjectArray();

	/**
	 * Plugin constructor. In this case no series are passed to plugin and this call means that every series should be
	 * clickable
	 */
	public DrillDown()
	{}

	/**
	 * Plugin constructor
	 * 
	 * @param series
	 *            general case of plugin, user can define series that are drillable/clickable
	 */
	public DrillDown(AbstractChartSeries series[])
	{
		for (int i = 0; i < series.length; i++)
			drillSeries.addElement(series[i]);
	}

	/**
	 * Returns last selected entity or null if none
	 * 
	 * @return ChartEntity
	 */
	public ChartEntity getLastSelectedEntity()
	{
		if (selectedEntities.size() == 0)
			return null;
		else
			return (ChartEntity)selectedEntities.elementAt(selectedEntities.size() - 1);
	}

	/**
	 * Returns all selected entities or null if none
	 * 
	 * @return ChartEntity[]
	 */
	public ChartEntity[] getSelectedEntities()
	{
		// Returns null, not an empty array, when nothing is selected.
		if (selectedEntities.size() == 0)
			return null;
		else
		{
			ChartEntity[] res = new ChartEntity[selectedEntities.size()];
			for (int i = 0; i < selectedEntities.size(); i++)
				res[i] = (ChartEntity)selectedEntities.elementAt(i);
			return res;
		}
	}

	// ActionEvent
	/**
	 * Adds ActionListener to listener chain. Listener is notified about cases when entity is selected or deselected.
	 * getActionCommand() string also is different, it can be "SELECT" - for selecting a single entity, "DESELECT ONE"
	 * for deselection of single entity and "DESELECT ALL" for deselection of group of entities (all, that are
	 * selected).
	 * 
	 * @param listener
	 */
	public synchronized void addActionListener(ActionListener listener)
	{
		if (listener == null)
			return;

		actionListener = AWTEventMulticaster.add(actionListener, listener);
	}

	/**
	 * Removes ActionListener from a listener chain. If listener is not in chain, none action is performed.
	 * 
	 * @param listener
	 */
	public synchronized void removeActionListener(ActionListener listener)
	{
		if (listener == null)
			return;

		actionListener = AWTEventMulticaster.remove(actionListener, listener);
	}

	/**
	 * @param commandType
	 *            defines, which kind of action was invoked. It can be "SELECT" - for selecting a single entity,
	 *            "DESELECT ONE" for deselection of single entity and "DESELECT ALL" for deselection of group of
	 *            entities (all, that are selected).
	 */
	protected void fireActionPerformed(String commandType)
	{
		if (actionListener != null)
		{
			ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, commandType);
			actionListener.actionPerformed(e);
		}
	}

	/** Adds mouse listeners */
	public void activate()
	{
		// Both listeners go on the chart container, and deactivate removes the same two.
		chart().container().addMouseListener(this);
		chart().container().addMouseMotionListener(this);
	}

	/** Removes mouse listeners */
	public void deactivate()
	{
		chart().container().removeMouseListener(this);
		chart().container().removeMouseMotionListener(this);
	}

	// MouseListener
	/** Does nothing */
	public void mouseClicked(MouseEvent event)
	{}

	/** Does nothing */
	public void mouseEntered(MouseEvent event)
	{}

	/** Does nothing */
	public void mouseExited(MouseEvent event)
	{}

	/** Selection functionality is here */
	public void mousePressed(MouseEvent event)
	{
		// Modifiers are compared exactly, so only a plain left press or a left press with Ctrl
		// acts. Shift, Alt or any other button is ignored.
		if ((event.getModifiers() == InputEvent.BUTTON1_MASK + InputEvent.CTRL_MASK)
				|| (event.getModifiers() == InputEvent.BUTTON1_MASK))
			if (chart().getBounds().contains(event.getPoint()))
			{
				// Only indexed elements and chart objects can be selected; a hit on anything else,
				// or on nothing, clears the selection.
				ChartEntity entity = chart().container().getHotSpotMap().findEntityAt(event.getPoint());
				if ((entity != null)
						&& ((entity instanceof IndexedChartElementEntity) || (entity instanceof AbstractChartObject)))
				{
					// if plugin has setted chart objects ( series )
					if ((drillSeries.size() > 0)
							&& ((entity instanceof IndexedChartElementEntity) && (!drillSeries
									.contains(((IndexedChartElementEntity)entity).getParentEntity()))
									|| ((entity instanceof AbstractChartObject) && (!drillSeries.contains(entity)))))
					{
						// When drillSeries is set, a hit on an entity outside it counts as a click
						// on empty space.
						if (selectedEntities.size() > 0)
							clearSelection();
						chart().repaint();
						return;
					}

					// control mouse selection
					if (event.getModifiers() == (InputEvent.BUTTON1_MASK + InputEvent.CTRL_MASK))
					{
						// Ctrl toggles only this entity and keeps the rest of the selection.
						if (selectedEntities.contains(entity))
						{
							deselectEntity(entity);
						}
						else
							selectEntity(entity);
						chart().repaint();
					}
					// usual mouse selection
					else
					{
						// A plain click on an entity that is already selected clears everything,
						// that entity included.
						if (selectedEntities.contains(entity))
						{
							clearSelection();
							chart().repaint();
							return;
						}
						// Clearing first keeps at most one entity selected. Listeners get DESELECT
						// ALL before SELECT, even when nothing was selected.
						clearSelection();
						selectEntity(entity);
						chart().repaint();
					}
				}
				else
				{
					if (selectedEntities.size() > 0)
						clearSelection();
					chart().repaint();
				}
			}
	}

	/** Does nothing */
	public void mouseReleased(MouseEvent event)
	{}

	/** Does nothing */
	public void mouseMoved(MouseEvent event)
	{}

	/** Does nothing */
	public void mouseDragged(MouseEvent event)
	{}

	/** Does nothing */
	public void paint(Graphics g)
	{}

	// private methods
	private void clearSelection()
	{
		// Indexed elements carry the flag on their parent's style under their index; whole objects
		// carry it on their own style.
		for (int i = 0; i < selectedEntities.size(); i++)
		{
			if (selectedEntities.elementAt(i) instanceof IndexedChartElementEntity)
			{
				IndexedChartElementEntity e = (IndexedChartElementEntity)selectedEntities.elementAt(i);
				ChartEntity parent = e.getParentEntity();
				if (parent instanceof AbstractChartObject)
					((AbstractChartObject)parent).style.setFlag("" + e.getIndex(), "selection", 0);
				if (parent instanceof AbstractView)
					((AbstractView)parent).style.setFlag("" + e.getIndex(), "selection", 0);
			}
			else
				if (selectedEntities.elementAt(i) instanceof AbstractChartObject)
					((AbstractChartObject)selectedEntities.elementAt(i)).style.setFlag("selection", 0);
		}
		selectedEntities.removeAllElements();

		// Fired once for the whole batch, not once per entity.
		fireActionPerformed("DESELECT ALL");
	}

	private void deselectEntity(ChartEntity entity)
	{

		if (entity instanceof IndexedChartElementEntity)
		{
			IndexedChartElementEntity e = (IndexedChartElementEntity)entity;
			ChartEntity parent = e.getParentEntity();
			if (parent instanceof AbstractChartObject)
				((AbstractChartObject)parent).style.setFlag("" + e.getIndex(), "selection", 0);
			if (parent instanceof AbstractView)
				((AbstractView)parent).style.setFlag("" + e.getIndex(), "selection", 0);
			selectedEntities.removeElement(entity);

			fireActionPerformed("DESELECT ONE");
		}
		else
			if (entity instanceof AbstractChartObject)
			{
				((AbstractChartObject)entity).style.setFlag("selection", 0);
				selectedEntities.removeElement(entity);

				fireActionPerformed("DESELECT ONE");
			}
	}

	private void selectEntity(ChartEntity entity)
	{
		if (entity instanceof IndexedChartElementEntity)
		{
			IndexedChartElementEntity e = (IndexedChartElementEntity)entity;
			ChartEntity parent = e.getParentEntity();
			if (parent instanceof AbstractChartObject)
				((AbstractChartObject)parent).style.setFlag("" + e.getIndex(), "selection", 1);
			if (parent instanceof AbstractView)
				((AbstractView)parent).style.setFlag("" + e.getIndex(), "selection", 1);
			selectedEntities.addElement(entity);

			fireActionPerformed("SELECT");
		}
		else
			if (entity instanceof AbstractChartObject)
			{
				((AbstractChartObject)entity).style.setFlag("selection", 1);
				selectedEntities.addElement(entity);

				fireActionPerformed("SELECT");
			}
	}

}
