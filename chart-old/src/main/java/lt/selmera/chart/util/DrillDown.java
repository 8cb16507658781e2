package lt.selmera.chart.util;

import java.awt.AWTEventMulticaster;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
 *	Allows to select a chart element to drill down the chart
 *	by clicking the left mouse button. Clicking a selected element deselects all elements.
 *	With the Ctrl key held, a click adds the element to the selection or deselects it
 *	if it is already selected.
 *	The DrillDown plugin can be initialized with several series that can be used to
 *	drill down. In this case only the points and pie sectors included in this series are 
 *	selectable points.
 */
 
public class DrillDown extends AbstractChartPlugin implements MouseListener, MouseMotionListener {
	/** 
	 * 	Listener to registered for notifications about selection events in the chart 
	 */
	private ActionListener actionListener;
		
	/**
	 *	Vector containing all currently selected chart entities
	 */
	private ObjectArray selectedEntities = new ObjectArray();

	/**
	 *	Vector containing the series that can be used to drill down
	 */
	private ObjectArray drillSeries = new ObjectArray();
		
	/**
	 * With no drill series, any indexed chart element or chart object under the cursor can be
	 * selected.
	 */
	public DrillDown() {
	}

	/**
	 *	Create the DrillDown plugin with a selection of series 
	 *	that can be used to drill down to their points and sectors
	 */
	
	public DrillDown(AbstractChartSeries[] series) {
		// The array must not be null. Only membership is tested later, so order and duplicates do
		// not matter. An empty array behaves like the no-argument constructor.
		for (int i=0; i<series.length; ++i) {
			drillSeries.addElement(series[i]);
		}
	}


	/**
	 * selectEntity appends, so the last element is the most recently selected entity. Returns null
	 * when nothing is selected.
	 */
	public ChartEntity getLastSelectedEntity() {
		if (selectedEntities.size() == 0) {
			return null;
		}
		return (ChartEntity)selectedEntities.elementAt(selectedEntities.size() - 1);
	}

	/**
	 * 	Retreive an array of currently selected HotSpot areas on the chart
	 */
	public ChartEntity[] getSelectedEntities() {
		// Returns null, not an empty array, when nothing is selected. Otherwise it returns a fresh
		// array, so changing it does not change the selection.
		if (selectedEntities.size() == 0) {
			return null;
		}
		ChartEntity entities[] = new ChartEntity[selectedEntities.size()];
		for (int i=0; i < selectedEntities.size(); ++i) {
			entities[i] = (ChartEntity)selectedEntities.elementAt(i);
		}
		return entities;
	}

  /**
	 *	Add an ActionListener.
	 *	A <b>SELECT</b> will be generated when a data point on a chart is selected for drill down<br>
	 *	A <b>DESELECT ONE</b> or <b>DESELECT ALL</b> will be generated when previously selected data points on a chart are deselected
	 *
	 *	@param listener the ActionListener that generates an ActionEvent when the some data points on a chart are selected or deselected 
	 */
  public synchronized void addActionListener(ActionListener listener) {
    // A null listener is ignored rather than added to the multicaster chain.
    if (listener == null) {
      return;
    }
    actionListener = AWTEventMulticaster.add(actionListener, listener);
  }

  /**
		*	Remove an ActionListener
		*	
		*	@param listener ActionListener
		*/

  public synchronized void removeActionListener(ActionListener listener) {
    if (listener == null) {
      return;
    }
    actionListener = AWTEventMulticaster.remove(actionListener, listener);
  }

  /**
		* Processes ActionEvents occurring in this component by dispatching them to any registered ActionListener objects.
		* This generates an ActionEvent when an item in the list changes state (selected or deselected).
		*/
  protected void fireActionPerformed(String msg) {
    // Listeners are called synchronously on the calling thread, which is the mouse event thread
    // for clicks. The command string is the message passed in.
    if (actionListener != null) {
      ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, msg);
      actionListener.actionPerformed(e);
    }
  }

	/**
	 * Registers on the chart container, not the chart. deactivate must remove the same two
	 * listeners.
	 */
	public void activate() {
		chart().container().addMouseListener(this);
		chart().container().addMouseMotionListener(this);
	}

	public void deactivate() {
		chart().container().removeMouseListener(this);
		chart().container().removeMouseMotionListener(this);
	}

	public void mouseClicked(MouseEvent e) {
	}
	
	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		// only the left button, alone (16) or with Ctrl (18), inside the chart is handled
		if ((!(e.getModifiers() == 18 || e.getModifiers() == 16)) || !(chart().getBounds().contains(e.getPoint()))) {
			return;
		}
		
		// check if the entity under the mouse cursor can be selected
		ChartEntity entity = chart().container().getHotSpotMap().findEntityAt(e.getPoint());
		// Only indexed elements and chart objects are selectable. When drill series are set, an
		// indexed element's parent must be one of them, and a chart object must be one itself.
		// Clicking anything else clears the whole selection.
		if (entity == null || (!(entity instanceof IndexedChartElementEntity) && !(entity instanceof AbstractChartObject)) 
			|| ((drillSeries.size() > 0) && ((entity instanceof IndexedChartElementEntity && !drillSeries.contains(entity.getParentEntity())) 
			|| (entity instanceof AbstractChartObject && !drillSeries.contains(entity))))) {
				if (selectedEntities.size() > 0) {
					deselectAll();
				}
				chart().repaint();
				return;
		}
		// A plain click on an already selected entity clears every selection, even when several
		// are selected. A plain click elsewhere replaces the selection, so listeners get DESELECT
		// ALL before SELECT.
		if (!(e.getModifiers() == 18)) { 
			if (selectedEntities.contains(entity)) {
				deselectAll();
				chart().repaint();
				return;
			}
			deselectAll();
			selectEntity(entity);
			chart().repaint();
			return;
		}
		// With Ctrl, the click toggles just this entity and leaves the others selected.
		if (selectedEntities.contains(entity)) {
			deselectEntity(entity);
		}
		else {
			selectEntity(entity);
		}
		chart().repaint();
	}

	public void mouseReleased(MouseEvent e) {
	}


	public void mouseMoved(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	/**
	 *	Deselect all the data points on the chart
	 */
	private void deselectAll() {
		// Indexed elements store their flag on the parent, keyed by the decimal index, for example
		// index 3 gives key "3". Chart objects carry the flag themselves.
		for (int i = 0; i < selectedEntities.size(); ++i) {
			
			if (selectedEntities.elementAt(i) instanceof IndexedChartElementEntity) {
				IndexedChartElementEntity hEntity = (IndexedChartElementEntity)selectedEntities.elementAt(i);
				ChartEntity parent = hEntity.getParentEntity();
				if (parent instanceof AbstractChartObject) {
					((AbstractChartObject)parent).style.setFlag(new StringBuffer().append("").append(hEntity.getIndex()).toString(), "selection", 0);
				}
				if (parent instanceof AbstractView) {
					((AbstractView)parent).style.setFlag(new StringBuffer().append("").append(hEntity.getIndex()).toString(), "selection", 0);
				}
				continue;
			}
			if (selectedEntities.elementAt(i) instanceof AbstractChartObject) {
				((AbstractChartObject)selectedEntities.elementAt(i)).style.setFlag("selection", 0);
			}
			
		}
		// The list is emptied only after every flag is reset. DESELECT ALL fires even if nothing
		// was selected.
		selectedEntities.removeAllElements();
		fireActionPerformed("DESELECT ALL");
	}

	/**
	 *	Deselect the given data point on the chart
	 *	
	 *	@param entity the element of the chart to be deselected
	 */
	private void deselectEntity(ChartEntity entity) {
		// Entities of any other type are ignored and fire no event.
		if (entity instanceof IndexedChartElementEntity) {
			IndexedChartElementEntity hEntity = (IndexedChartElementEntity)entity;
			ChartEntity parent = hEntity.getParentEntity();
			if (parent instanceof AbstractChartObject) {
				((AbstractChartObject)parent).style.setFlag(new StringBuffer().append("").append(hEntity.getIndex()).toString(), "selection", 0);
			}
			if (parent instanceof AbstractView) {
				((AbstractView)parent).style.setFlag(new StringBuffer().append("").append(hEntity.getIndex()).toString(), "selection", 0);
			}
			selectedEntities.removeElement(entity);
			fireActionPerformed("DESELECT ONE");
			return;
		}
		if (entity instanceof AbstractChartObject) {
			((AbstractChartObject)entity).style.setFlag("selection", 0);
			selectedEntities.removeElement(entity);
			fireActionPerformed("DESELECT ONE");
		}
		
	}

	/**
	 *	Select an entity - set the selection flag to 1
	 *	@param entity	the entity to select
	 */
	private void selectEntity(ChartEntity entity) {
		// Duplicates are not checked here. Callers test contains first, so an entity is never
		// listed twice.
		if (entity instanceof IndexedChartElementEntity) {
			IndexedChartElementEntity hEntity = (IndexedChartElementEntity)entity;
			ChartEntity parent = hEntity.getParentEntity();
			if (parent instanceof AbstractChartObject) {
				((AbstractChartObject)parent).style.setFlag(new StringBuffer().append("").append(hEntity.getIndex()).toString(), "selection", 1);
			}
			if (parent instanceof AbstractView) {
				((AbstractView)parent).style.setFlag(new StringBuffer().append("").append(hEntity.getIndex()).toString(), "selection", 1);
			}
			selectedEntities.addElement(entity);
			fireActionPerformed("SELECT");
			return;
		}
		if (entity instanceof AbstractChartObject) {
			((AbstractChartObject)entity).style.setFlag("selection", 1);
			selectedEntities.addElement(entity);
			fireActionPerformed("SELECT");
		}
		
	}
	
	/**
	 *	Paint the chart plugin.
	 * 	Paint is not used by this plugin.
	 *
 	 *	@param g Graphics
	 */
	public void paint(Graphics g) {
	}
	

}
