/*
 * Describes the host that a View lives in: it supplies graphics for updates, the underlying
 * component, and repaint and revalidate requests. It also gives the HotSpotMap and the
 * ChartObjectsMap used for hit testing. Mouse, mouse motion, mouse wheel, gesture and multitouch
 * listeners each have a matching add and remove method.
 */
package lt.selmera.chart.engine;

import java.io.Serializable;

import lt.selmera.chart.android.stubs.java.awt.Component;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseWheelListener;
import lt.selmera.chart.events.GestureListener;
import lt.selmera.chart.events.MultitouchListener;
import lt.selmera.math.geom.Rectangle2D;

public interface ViewContainer extends Serializable {

	public AbstractGraphics getUpdateGraphics();

	public Component getComponent();

	public void repaint(Rectangle2D bb);

	public void revalidate();

	/**
	 * SimpleHotSpotMap fills this map with ChartEntity areas, while SimpleChartObjectsMap fills
	 * the next one with StyleEditorEntity and paint tag pairs.
	 */
	public HotSpotMap getHotSpotMap();

	public ChartObjectsMap getChartObjectsMap();

	public void addMouseListener(MouseListener l);

	public void addMouseWheelListener(MouseWheelListener l);
	
	public void addGestureListener(GestureListener l);
	
	public void addMultitouchListener(MultitouchListener l);

	public void removeMouseListener(MouseListener l);

	public void addMouseMotionListener(MouseMotionListener l);

	public void removeMouseMotionListener(MouseMotionListener l);

	public void removeMouseWheelListener(MouseWheelListener l);
	
	public void removeGestureListener(GestureListener l);
	
	public void removeMultitouchListener(MultitouchListener l);

	public View getView();
	
	public void setChartObjectMapEnabled(boolean flag);
}
