/*
 * Lets the user select chart elements with the mouse and reports each change to action listeners
 * as SELECT, DESELECT ONE or DESELECT ALL commands. mousePressed filters presses by modifier bits
 * and chart bounds. handleSelect then looks up the entity under the pointer in the container's
 * hot-spot map and clears, replaces or toggles the selection held in selectedEntities. Focus is
 * switched through StyleUtils.setFocused, and a single select or deselect changes the list only
 * when that call returns true. With label reporting on, a press that hits no selectable element
 * can instead record the axis label under the pointer and fire SELECT.
 */
package lt.selmera.chart.plugins;

import java.util.ArrayList;
import java.util.Arrays;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.AWTEventMulticaster;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.ActionEvent;
import lt.selmera.chart.android.stubs.java.awt.event.ActionListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.events.GestureEvent;
import lt.selmera.chart.events.GestureListener;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.chart.text.AxisLabel;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.geom.Point2D;

/**
 * Element selection plugin. Selects and deselects chart elements by pressing the first mouse
 * button; holding Ctrl adds or removes single elements to or from the selection.<br>
 * Listen to certain actions by adding {@link ActionListener} and querying {@link ActionEvent}
 * 
 */
public class DrillDown extends AbstractChartPlugin<AbstractChart<?, ?>> implements MouseListener,
		MouseMotionListener, GestureListener {

	private static final long serialVersionUID = 589170636106397320L;

	private ActionListener actionListener;
	/**
	 * Kept in selection order; the last element is what getLastSelectedEntity returns.
	 */
	private ArrayList<ChartEntity> selectedEntities = new ArrayList<ChartEntity>();

	/**
	 * An empty list means every series is selectable; otherwise only elements of these series, or
	 * these series objects themselves, pass the filter in handleSelect.
	 */
	private ArrayList<AbstractChartSeries<?, ?>> selectibleSeries = new ArrayList<AbstractChartSeries<?, ?>>();
	private AxisLabel lastSelectedLabel;
	private boolean isReportingLabels;

	/**
	 * Creates drill down plugin. Values of all series will be selectable.
	 */
	public DrillDown() {
	}

	/**
	 * Creates plugin, and sets which series to select
	 * 
	 * @param selectible series whose values can be selected
	 */
	public DrillDown(AbstractChartSeries<?, ?>[] selectible) {
		selectibleSeries.addAll(Arrays.asList(selectible));
	}

	/**
	 * Returns null, not an exception, when nothing is selected.
	 */
	public ChartEntity getLastSelectedEntity() {
		if (selectedEntities.isEmpty()) {
			return null;
		} else {
			return selectedEntities.get(selectedEntities.size() - 1);
		}
	}

	/**
	 * Returns null rather than an empty array when nothing is selected, so callers must check;
	 * otherwise it returns a new array in selection order.
	 */
	public ChartEntity[] getSelectedEntities() {
		if (selectedEntities.isEmpty()) {
			return null;
		} else {
			ChartEntity[] entities = new ChartEntity[selectedEntities.size()];
			for (int i = 0; i < selectedEntities.size(); i++) {
				entities[i] = selectedEntities.get(i);
			}
			return entities;
		}
	}

	public synchronized void addActionListener(ActionListener l) {
		if (l == null) {
			return;
		}
		// The multicaster chains each added listener into the one field that fireActionPerformed
		// calls.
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
			// Listeners run synchronously, before the selection code that fired the event
			// continues.
			actionListener.actionPerformed(e);
		}
	}
	
	@Override
	public void activate() {
		this.getChart().getContainer().addMouseListener(this);
		this.getChart().getContainer().addMouseMotionListener(this);
		this.getChart().getContainer().addGestureListener(this);
		// The objects map must be enabled because handleSelect reads it to find axis labels when
		// label reporting is on.
		this.getChart().getContainer().setChartObjectMapEnabled(true);
	}
	@Override
	public void deactivate() {
		this.getChart().getContainer().removeMouseListener(this);
		this.getChart().getContainer().removeMouseMotionListener(this);
		this.getChart().getContainer().removeGestureListener(this);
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

	private void handleSelect(MouseEvent e) {
		Point p = e.getPoint();
		Point2D p2d = new Point2D(p.x, p.y);
		// Only the hot-spot map decides what was hit; anything other than an indexed element or a
		// chart object, or one outside selectibleSeries when that list is set, counts as a miss.
		ChartEntity e1 = this.getChart().getContainer().getHotSpotMap().findEntityAt(p2d);
		if (e1 == null
				|| !(e1 instanceof IndexedChartElementEntity || e1 instanceof AbstractChartObject)
				|| (!selectibleSeries.isEmpty())
				&& ((e1 instanceof IndexedChartElementEntity && !selectibleSeries.contains(e1.getParentEntity())) || (e1 instanceof AbstractChartObject && !selectibleSeries
						.contains(e1)))) {
			// no selectible element was clicked on. deselecting all
			if (!selectedEntities.isEmpty()) {
				deselectAll();
			}
			// The label lookup runs only on a miss: it takes the parent of the chart object under
			// the pointer and, if that parent is an axis, the first visible label whose area
			// contains the point.
			if (isReportingLabels) {
				ChartObjectsMap objectsMap = this.getChart().getContainer().getChartObjectsMap();
				// Cleared first, so a miss that hits no label leaves it null.
				lastSelectedLabel = null;
				Object parentObject = objectsMap.findChartObjectAt(p2d).getChartObject()
						.getParent();
				if (parentObject instanceof Axis2D) {
					Axis2D axis = (Axis2D) parentObject;
					for (@SuppressWarnings("rawtypes")
					AbstractAxisLabel label : axis.getVisibleLabels()) {
						if (label.getLabelArea().contains(p2d)) {
							lastSelectedLabel = (AxisLabel) label;
							fireActionPerformed("SELECT");
							break;
						}
					}
				}
			}
		} else {// some selectible element was clicked.
			// first mouse button together with Ctrl
			final int flag = 1152;

			// Without Ctrl, pressing a selected element clears the whole selection, and pressing
			// an unselected one replaces the selection with it alone; for example with A and B
			// selected, a plain press on C leaves only C, and a plain press on B leaves nothing.
			if ((e.getModifiersEx() & flag) != flag) {// Ctrl was not held
				if (selectedEntities.contains(e1)) {
					deselectAll();
				} else {
					// deselectAll fires DESELECT ALL even when the list was already empty, so a
					// first plain press sends that event before SELECT.
					deselectAll();
					selectOne(e1);
				}
			} else {// Ctrl was held: toggle the single element
				// With Ctrl, the element is added or removed on its own and the rest of the
				// selection stays.
				if (selectedEntities.contains(e1)) {// element is already selected
					deselectOne(e1);
				} else {// element is not selected
					selectOne(e1);
				}
			}
		}
		// Repaints after every handled press so focus changes become visible.
		if (getChart() != null) {
			getChart().repaint();
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The press is handled if all bits of either mask are held and the point lies within the
		// chart bounds.
		int masks = 1152;
		int maskB1 = 1024;

		Point p = e.getPoint();
		if (((e.getModifiersEx() & masks) == masks || (e.getModifiersEx() & maskB1) == maskB1)
				&& this.getChart().getBounds().contains(new Point2D(p.x, p.y))) {
			handleSelect(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void paint(AbstractGraphics g) {
	}

	/**
	 * Unfocuses each entity whatever setFocused returns, then empties the list and fires one
	 * event.
	 */
	private void deselectAll() {
		int size = selectedEntities.size();
		for (int i = 0; i < size; i++) {
			StyleUtils.setFocused(selectedEntities.get(i), false);
		}
		selectedEntities.clear();
		fireActionPerformed("DESELECT ALL");
	}

	private void deselectOne(ChartEntity e) {
		// When setFocused reports no change, the entity stays in the list and no event is fired;
		// selectOne follows the same rule.
		if (!StyleUtils.setFocused(e, false)) {
			return;
		}
		selectedEntities.remove(e);
		fireActionPerformed("DESELECT ONE");
	}

	private void selectOne(ChartEntity e) {
		if (!StyleUtils.setFocused(e, true)) {
			return;
		}
		selectedEntities.add(e);
		fireActionPerformed("SELECT");
	}

	public boolean getIsReportingLabels() {
		return isReportingLabels;
	}

	/**
	 * Turns on the axis-label lookup in handleSelect for presses that miss every selectable
	 * element.
	 */
	public void setIsReportLabels(boolean reportLabels) {
		isReportingLabels = reportLabels;
	}

	public AxisLabel getLastSelectedLabel() {
		return lastSelectedLabel;
	}

	@Override
	public void gesture(GestureEvent e) {
	}
}
