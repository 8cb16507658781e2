/*
 * Acts as a ViewContainer panel that keeps the View given to its constructor. getView returns that
 * View and getComponent returns the panel itself. The sizing, painting, layout, tool tip, listener
 * and mouse methods have empty bodies or return null or false, so none of their arguments are
 * kept. The public style is the only other state built on construction.
 */
package lt.selmera.chart.swing;

import lt.selmera.chart.android.stubs.java.awt.Component;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Graphics;
import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.javax.swing.JPanel;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.events.GestureListener;
import lt.selmera.chart.events.MultitouchListener;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.ChartPaintTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class JChartPanel extends JPanel
		implements ViewContainer {
	
	private static final long serialVersionUID = -1761791376543204577L;
	private boolean revalidateRequested = true;
	/**
	 * The view set by the constructor and returned by getView; no other method in this class reads
	 * it.
	 */
	protected View chart;
	protected PaintMode paintMode = PaintMode.FILL_PAINT;

	/**
	 * Named from getClass at runtime, so an instance of a subclass gets a style named after the
	 * subclass, not after JChartPanel.
	 */
	public final Style style = new Style(this.getClass().getName());
	private boolean freezed;

	/**
	 * Stores the view reference as given, with no null check; getView hands back the same
	 * reference.
	 */
	public JChartPanel(View chart) {
		this.chart = chart;
	}

	/**
	 * Returns null, so callers get no paint style from this panel.
	 */
	public PaintStyle<ChartPaintTags> getPaintStyle() {
		return null;
	}

	/**
	 * This function does nothing.
	 * 
	 * @param map hot spot map, ignored
	 */
	public void setHotSpotMap(HotSpotMap map) {
	}

	/**
	 * Returns null whatever was passed to setHotSpotMap, because that setter stores nothing.
	 */
	public HotSpotMap getHotSpotMap()  {
		return null;
	}

	public void setChartObjectMapEnabled(boolean chartObjectMapEnabled) {
	}

	/**
	 * All three size setters ignore their argument, and the matching getters return null.
	 */
	public void setMinimumSize(Dimension minimumSize) {
	}

	public void setPreferredSize(Dimension preferredSize) {
	}

	public void setMaximumSize(Dimension maximumSize) {
	}

	public Dimension getMinimumSize() {
		return null;
	}

	public Dimension getPreferredSize() {
		return null;
	}

	public Dimension getMaximumSize() {
		return null;
	}

	public void enableToolTips() {
	}

	public void disableToolTips() {
	}

	public void repaint(final Rectangle2D rect) {
	}

	public void revalidate() {
	}

	/**
	 * The container and its component are the same object.
	 */
	public Component getComponent() {
		return this;
	}

	/**
	 * Returns null in both overloads, with or without a Graphics2D argument.
	 */
	public AbstractGraphics getUpdateGraphics() {
		return null;
	}

	public AbstractGraphics getUpdateGraphics(Graphics2D g) {
		return null;
	}
	
	/**
	 * Gets the tool tip entity
	 * @param event Mouse event
	 * @return always null here
	 */
	public ChartEntity getToolTipEntity(final MouseEvent event) {
		return null;
	}

	/**
	 * Returns null for every event, so no tool tip text is produced.
	 */
	public String getToolTipText(final MouseEvent event) {
		return null; 
	}

	/**
	 * Layout, painting and notify methods are synchronized on the panel but have empty bodies.
	 */
	public synchronized void doLayout() {
	}

	public synchronized void paintComponent(Graphics g) {
	}

	protected synchronized void paintComponent2(Graphics g) {
	}

	public synchronized void addNotify() {
	}

	public synchronized void removeNotify() {
	}

	/**
	 * setFreezed ignores its argument and isFreezed returns false in every case.
	 */
	public void setFreezed(boolean freezed) {
	}

	public boolean isFreezed() {
		return false;
	}

	/**
	 * setPaintMode ignores the mode given and getPaintMode returns null.
	 */
	public void setPaintMode(PaintMode mode) {
	}

	public PaintMode getPaintMode() {
		return null;
	}

	public View getView() {
		return this.chart;
	}

	/**
	 * Returns null; the editor-enabling method below has an empty body.
	 */
	public ChartObjectsMap getChartObjectsMap() {
		return null;
	}

	public void enableChartObjectPropertiesEditor() {
	}

	/**
	 * None of the four listener methods stores or removes anything, so adding or removing a
	 * listener has no effect.
	 */
	public void addGestureListener(final GestureListener listener) {
	}

	public void addMultitouchListener(final MultitouchListener listener) {
	}

	public void removeGestureListener(final GestureListener listener) {
	}

	public void removeMultitouchListener(final MultitouchListener listener) {
	}

	/**
	 * Both mouse handlers are overridden with empty bodies and do not call super, so the events
	 * are handled nowhere in this class.
	 */
	protected void processMouseEvent(final MouseEvent event) {
	}

	protected void processMouseMotionEvent(final MouseEvent event) {
	}

	/**
	 * Returns null for every point.
	 */
	public ChartObjectsMap.TaggedChartObject findTaggedObjectAt(final Point2D p) {
		return null;
	}	
	
}
