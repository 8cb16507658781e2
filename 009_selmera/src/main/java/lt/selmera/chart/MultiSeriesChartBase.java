/*
 * Keeps an ordered list of chart objects such as axes, series and markers, and lays out and draws
 * them in that order. An object is attached to this chart with setChart(this) only while the
 * container is not NullViewContainer.instance. activate, deactivate, reset and cleanup attach or
 * detach the whole list. paintChart first runs the static bar and error-bar layout passes, then
 * layout, then draws each object on its own Graphics copy. Before an axis is drawn, paintChart
 * looks up its mapped value coordinate by the axis's toString and hands it over.
 */
package lt.selmera.chart;

import java.awt.Graphics;
import java.util.Hashtable;

import lt.selmera.chart.chart2D.Axis2DX;
import lt.selmera.chart.chart2D.Axis2DY;
import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart2D.ErrorBarSeries;
import lt.selmera.chart.chart2D.ScrollableAxis2DX;
import lt.selmera.chart.chart2D.ScrollableAxis2DY;
import lt.selmera.chart.chart3D.BarSeries3D;
import lt.selmera.chart.legend.Legend;
import lt.selmera.util.ObjectArray;

/**
* Base class for multiple serie charts with objects on them 
* @see ChartObject
*/

public abstract class MultiSeriesChartBase extends AbstractChart {
	/**
	 * Null means there are no objects; reset and cleanup set it back to null, and the read-only
	 * loops treat null as an empty list.
	 */
	private ObjectArray chartObjects=null;
	/**
	 * Cleared only at the end of cleanup, so finalize runs cleanup only when it has not already
	 * completed.
	 */
	private boolean cleanupPending=true;
	// object string -> mapped value coordinate (Integer)
	protected Hashtable mappedValueCoord=new Hashtable();
	
	/**
	 * Only ChartSeries objects contribute entries, in list order; other objects and null entry
	 * arrays are skipped, and a null list gives a zero-length array.
	 */
	public Legend.Entry[] createLegendEntries() {
		int counter=(chartObjects==null ? 0 : chartObjects.size());
		ObjectArray entries=new ObjectArray(counter);
		for(int i=0;i<counter;i++) {
			if(chartObjects.elementAt(i) instanceof ChartSeries) {
				Legend.Entry[] entriesArr=
					((ChartSeries)chartObjects.elementAt(i)).createLegendEntries();
				if(entriesArr!=null)
					entries.addElements(entriesArr);
			}
		}
		
		Legend.Entry[] arr=new Legend.Entry[entries.size()];
		entries.toArray(arr);
		return arr;
	}


	/**
	 * Sets multiple objecs like axis, serie, Marker etc..
	 *
	 * @param objects  
	 */
	public void setObjects(ChartObject[] objects) {
		// The previous objects are detached before the list is replaced, so none of them keeps a
		// reference to this chart.
		reset();
		
		chartObjects=new ObjectArray(objects);
		// Without a real container the new objects stay detached until activate attaches them.
		if(container()!=NullViewContainer.instance) {
			for(int i=0;i<chartObjects.size();i++)
				((ChartObject)chartObjects.elementAt(i)).setChart(this);
		}
		invalidate();
	}

	/**
	 * Add new object. Objects are painted in order they were adeed
	 *
	 * @param o  
	 */
	public void addObject(ChartObject o) {
		// The list is created lazily on the first add.
		if(chartObjects==null)
			chartObjects=new ObjectArray();
		chartObjects.addElement(o);
		if(container()!=NullViewContainer.instance) {
			o.setChart(this);
		}
		invalidate();
	}

	/**
	 * Remove specified object
	 *
	 * @param o  
	 */
	public void removeObject(ChartObject o) {
		chartObjects.removeElement(o);
		o.setChart(null);
		invalidate();
	}

	/**
	 * Replace object 
	 *
	 * @param orig
	 * @param replacement  
	 */
	public void replaceObject(ChartObject orig, ChartObject replacement) {
		// The index is read before removal so the replacement lands in the slot the original held.
		int place=chartObjects.indexOf(orig);
		chartObjects.removeElement(orig);
		orig.setChart(null);
		chartObjects.insertElementAt(replacement,place);
		if(container()!=NullViewContainer.instance)
			replacement.setChart(this);
		invalidate();
	}

	/**
	 * Shift objects in order they are painted
	 *
	 * @param before  
	 * @param after  
	 */
	public void shiftObjects(ChartObject before, ChartObject after) {
		// Both positions are read before either object is removed, and the two objects swap
		// places. For [A,B,C] with before=A (p1=0) and after=C (p2=2), removal leaves [B], C goes
		// in at 0 giving [C,B], and A goes in at 2 giving [C,B,A]. The lower index is always
		// filled first so that the second insert lands at the right place.
		int p1=chartObjects.indexOf(before),p2=chartObjects.indexOf(after);
		// reorder in right direction
		chartObjects.removeElement(before);
		chartObjects.removeElement(after);
		if(p1<p2) {
			chartObjects.insertElementAt(after,p1);
			chartObjects.insertElementAt(before,p2);
		} else {
			chartObjects.insertElementAt(before,p2);
			chartObjects.insertElementAt(after,p1);	
		}
		invalidate();
	}

	/**
	 * @return  object array on this plot
	 */
	public ChartObject[] getObjects() {
		// Returns a fresh array each call, so changing it does not alter the chart's list.
		ChartObject[] objects=new ChartObject[chartObjects==null ? 0 : chartObjects.size()];
		for(int i=0;i<objects.length;i++)
			objects[i]=(ChartObject)chartObjects.elementAt(i);
		
		return objects;
	}

	/**
	 * Remove and cleanup all objects currently on plot
	 */
	public void reset() {
		if(chartObjects!=null) {
			for(int i=0;i<chartObjects.size();i++) {
				((ChartObject)chartObjects.elementAt(i)).setChart(null);
			}
		}
		chartObjects=null;
	}

	/**
	 * The objects are detached but the list is kept, so activate can reattach the same objects.
	 */
	public void deactivate() {
		super.deactivate();
		if(chartObjects!=null) {
			for(int i=0;i<chartObjects.size();i++) {
				((ChartObject)chartObjects.elementAt(i)).setChart(null);
			}
		}
	}

	public void activate() {
		super.activate();
		if(chartObjects!=null) {
			for(int i=0;i<chartObjects.size();i++) {
				((ChartObject)chartObjects.elementAt(i)).setChart(this);
			}
		}
	}

	protected void layout(Graphics g) {
		// The chart's own layout runs before the objects are laid out.
		super.layout(g);
		layoutObjects(g);
	}
	
	/**
	 * Pre-layout all objects 
	 * 
	 * @param g
	 */
	protected void layoutObjects(Graphics g) {
		for(int i=0;chartObjects!=null && i<chartObjects.size();i++) {
			// Each object gets its own Graphics copy, disposed afterwards, so clip or colour
			// changes made by one object do not reach the next.
			Graphics g1=g.create();
			((ChartObject)chartObjects.elementAt(i)).layout(g1);
			g1.dispose();
		}
	}
	
	/**
	 * Paint this chart
	 *
	 * @param g  
	 */
	protected void paintChart(Graphics g) {
		// layout bars
		BarSeries.layout(this);
		// The bar and error-bar passes run before the general layout and before any object draws.
		ErrorBarSeries.layout(this);
		
		// layout chart elements
		layout(g);
		
		// Layout has already run by this point even when there are no objects.
		if(chartObjects==null)
			return;
		
		for(int i=0;i<chartObjects.size();i++) {
			Object obj=chartObjects.elementAt(i);
			// BarSeries3D objects are skipped in this drawing loop.
			if(obj instanceof BarSeries3D)
				continue;
			Graphics ga=g.create();
			
			// pass mapped value coordinates to axes
			if(mappedValueCoord.get(obj.toString())!=null){
				if(obj instanceof Axis2DX)
					((Axis2DX)obj).setMappedValueCoord((Integer)mappedValueCoord.get(obj.toString()));
				else if(obj instanceof ScrollableAxis2DX)
					((ScrollableAxis2DX)obj).setMappedValueCoord((Integer)mappedValueCoord.get(obj.toString()));
				// The X and Y checks are separate if statements, so one object can receive both an
				// X and a Y mapping.
				if(obj instanceof Axis2DY)
					((Axis2DY)obj).setMappedValueCoord((Integer)mappedValueCoord.get(obj.toString()));
				else if(obj instanceof ScrollableAxis2DY)
					((ScrollableAxis2DY)obj).setMappedValueCoord((Integer)mappedValueCoord.get(obj.toString()));
			}
			
			((ChartObject)obj).draw(ga);
			ga.dispose();
		}
	}

	public void cleanup() {
		deactivate();
		// The order matters here: objects are detached first, then this chart's hot spots are
		// cleared, each object is cleaned up, and the list is dropped before the superclass
		// cleanup runs.
		container().getHotSpotMap().clearEntity(this);
		
		if(chartObjects!=null) {
			for(int i=0;i<chartObjects.size();i++) {
				((ChartObject)chartObjects.elementAt(i)).cleanup();
			}
		}
		chartObjects=null;
		super.cleanup();
		cleanupPending=false;
	}
	
	protected void finalize() throws Throwable {
		// If cleanup was already called explicitly, nothing is done here.
		if(cleanupPending)
			cleanup();
	}
}
