/*
 * Renders a chart view straight into graphics handed in by the caller, acting as the view's
 * container without any component. Bounds set from outside are stored and passed to the chart, and
 * the next renderInto validates the chart once before drawing. Listener, repaint and revalidate
 * calls do nothing, and the hot-spot and object maps are the null implementations.
 */
package lt.selmera.chart.view;

import lt.selmera.chart.android.stubs.java.awt.Component;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseWheelListener;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.events.GestureListener;
import lt.selmera.chart.events.MultitouchListener;
import lt.selmera.math.geom.Rectangle2D;

public class DirectChartRenderer implements ViewContainer {
	private static final long serialVersionUID = -5516990412826169893L;
	protected Rectangle2D bounds;
	protected View chart;
	
	/**
	 * Reset by each bounds change, so the chart is validated again before the next render.
	 */
	private boolean validated;
	
	public DirectChartRenderer(View chart){
		this.bounds = new Rectangle2D();
		this.chart = chart;
		chart.setContainer(this);
	}

	/**
	 * Does nothing when the bounds are equal, so repeated calls with the same rectangle keep the
	 * chart's validation.
	 */
	public synchronized void setBounds(Rectangle2D bounds){
		if (!this.bounds.equals(bounds)){
			this.bounds = new Rectangle2D(bounds);
			this.chart.setBounds(this.bounds);
			validated = false;
		}
	}
	
	/**
	 * Synchronized with setBounds, so the bounds cannot change between validation and drawing.
	 */
	public synchronized void renderInto(AbstractGraphics g){
		if (!validated){
			this.chart.validate(g);
			validated = true;
		}
		Rectangle2D clip = g.getClipBounds();
		if (clip!=null){
			Area clipArea = new Area(clip);
			clipArea.intersect(new Area(bounds));
			// Before any counted layout, the caller's clip is narrowed to the renderer's bounds;
			// otherwise the clip is set to the bounds alone. Either way the previous clip, which
			// may be null, is restored afterwards.
			if (CompositeView.layoutCount==0){
				g.setClip(clipArea);
				this.chart.render(g);
				g.setClip(clip);
				return;
			}
		}
		Area clipArea = new Area(bounds);
		g.setClip(clipArea);
		this.chart.render(g);
		g.setClip(clip);
	}

	public Component getComponent() {
		return null;
	}

	public AbstractGraphics getUpdateGraphics() {
		return null;
	}

	public HotSpotMap getHotSpotMap() {
		return NullHotSpotMap.instance;
	}
    
	public ChartObjectsMap getChartObjectsMap(){
        return NullChartObjectsMap.getInstance();
    }    

	public void repaint(Rectangle2D area) {}

	public void revalidate() {}

	public void setChartObjectMapEnabled(boolean flag) {}

	public void addMouseListener(MouseListener listener) {}

	public void removeMouseListener(MouseListener listener) {}

	public void addMouseMotionListener(MouseMotionListener listener) {}

	public void removeMouseMotionListener(MouseMotionListener listener) {}

	public void addMouseWheelListener(MouseWheelListener listener) {}

	public void removeMouseWheelListener(MouseWheelListener listener) {}

	public void addGestureListener(GestureListener listener) {}

	public void addMultitouchListener(MultitouchListener listener) {}

	public void removeGestureListener(GestureListener listener) {}

	public void removeMultitouchListener(MultitouchListener listener) {}

	/**
	 * Detaches the chart from this container and drops the chart and bounds references.
	 */
	public void dispose() {
		chart.setContainer(null);
		chart = null;
		bounds = null;
	}

	public View getView(){
		return chart;
	}
	
}
