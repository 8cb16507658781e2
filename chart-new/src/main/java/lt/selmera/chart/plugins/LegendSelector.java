/*
 * Keeps at most one legend entry selected. A mouse press on a legend entry focuses the chart
 * element that entry belongs to and marks the entry as the legend's current selection; a press on
 * the same entry again clears it. mousePressed finds the entity under the pointer through the
 * container's hot-spot map, undoes any existing selection through deselect, then selects a newly
 * hit entry and fires SELECT; deselect fires DESELECT. The chart is repainted after each press.
 */
package lt.selmera.chart.plugins;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.android.stubs.java.awt.AWTEventMulticaster;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.ActionEvent;
import lt.selmera.chart.android.stubs.java.awt.event.ActionListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractLegend;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.geom.Point2D;

/**
 * Legend entry selection plugin. Pressing a legend entry focuses the element it belongs to;
 * pressing the selected entry again deselects it.<br>
 * Listen to certain actions by adding {@link ActionListener} and querying {@link ActionEvent}
 * 
 */
public class LegendSelector extends AbstractChartPlugin<AbstractChart<?, ?>> implements
		MouseListener {

	private static final long serialVersionUID = 5606777636026503340L;

	private ActionListener actionListener;
	/**
	 * The one selected entry, or null; while it is set, its parent entity is focused and the
	 * legend's current selection is its entry.
	 */
	private AbstractLegend.LegendEntryEntity selectedEntity;
	
	/**
	 * Legend whose current selection mirrors selectedEntity; only the first constructor sets it.
	 */
	AbstractLegend legend;

	/**
	 * Creates a legend plugin
	 */
	public LegendSelector(AbstractLegend legend) {
		this.legend = legend;
	}
	
	/**
	 * Creates a legend plugin
	 * 
	 * @deprecated not in use anymore
	 */
	@Deprecated
	public LegendSelector(AbstractChartSeries<?, ?>[] selectible) {
	}

	public ChartEntity getSelectedEntity() {
		return selectedEntity;
	}

	public synchronized void addActionListener(ActionListener l) {
		if (l == null) {
			return;
		}
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public synchronized void removeActionListener(ActionListener l) {
		if (l == null) {
			return;
		}
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	/**
	 * Sends a AWT action to all listeners. If no listeners exists nothing happens.
	 */
	protected void fireActionPerformed(String actionCommand) {
		if (actionListener != null) {
			ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand);
			actionListener.actionPerformed(e);
		}
	}
	
	@Override
	public void activate() {
		this.getChart().getContainer().addMouseListener(this);
	}
	@Override
	public void deactivate() {
		this.getChart().getContainer().removeMouseListener(this);
	}


	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		HotSpotMap hotSpotMap = this.getChart().getContainer().getHotSpotMap();
		Point p = e.getPoint();
		ChartEntity e1 = hotSpotMap.findEntityAt(new Point2D(p.x, p.y));
		
		// Any previous selection is cleared before a new one is applied, so two entries are never
		// focused together.
		if(selectedEntity != null){
			// A press on the selected entry works as a toggle: it clears the selection and returns
			// without selecting again.
			if(selectedEntity.equals(e1)){
				deselect();
				if (getChart() != null) {
					getChart().repaint();
				}
				return;
			} else {
				deselect();
			}
		}
		
		// A press that hits no legend entry leaves nothing selected, since the old selection was
		// already cleared above.
		if (e1 instanceof AbstractLegend.LegendEntryEntity) {
			legend.setCurrentSelection(((AbstractLegend.LegendEntryEntity)e1).getLegendEntry());
			StyleUtils.setFocused(((AbstractLegend.LegendEntryEntity)e1).getParentEntity(), true);
			selectedEntity = (AbstractLegend.LegendEntryEntity) e1;
			fireActionPerformed("SELECT");
		}
		if (getChart() != null) {
			getChart().repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void paint(AbstractGraphics g) {
		
	}
	/**
	 * Callers must check that selectedEntity is not null first; the legend is reset and DESELECT
	 * fired after the focus is removed.
	 */
	private void deselect() {
		StyleUtils.setFocused(selectedEntity.getParentEntity(), false);
		selectedEntity = null;
		legend.setCurrentSelection(null);
		fireActionPerformed("DESELECT");
	}
}
