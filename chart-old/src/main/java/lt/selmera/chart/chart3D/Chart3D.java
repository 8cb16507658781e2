/*
 * Holds a 3D projector and three axes, and paints the chart's objects with bar series handled
 * apart from the rest. paintChart first lets the base class paint everything, then builds the bar
 * layout through BarSeriesLayouter and caches it until an object is added or removed or the chart
 * is invalidated. It gives each laid-out entry an equal slice of the x range through left and
 * right PlaneMapper3DX instances. Legend entries come from each series, and pie entries are merged
 * by label.
 */
package lt.selmera.chart.chart3D;

import java.awt.Graphics;

import lt.selmera.chart.ChartObject;
import lt.selmera.chart.ChartSeries;
import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.Projector;
import lt.selmera.chart.legend.Legend;
import lt.selmera.util.ObjectArray;

/**
 * 3D chart.
 */
public class Chart3D extends MultiSeriesChartBase {
	protected Projector3D projector;
	protected Axis3D axisX;
	protected Axis3D axisY;
	protected Axis3D axisZ;
	
	// bar series in drawing order, cleared whenever the chart changes
	private Object[] layoutedBarSeries = null;

	public Chart3D() {
		// With no projector given, a SimpleProjector3D is used.
		this(new SimpleProjector3D());
	}
	
	public Chart3D(Projector3D projector) {
		style.setTag("chart3D");
		
		this.projector = projector;
	}
	
	public Projector projector() {
		return this.projector;
	}
	
	/**
	 * The Y and Z axes must both be set before bars can be laid out, because paintChart skips the
	 * layout while either is null.
	 */
	public void setAxis(Axis3D axisX, Axis3D axisY, Axis3D axisZ) {
		this.axisX = axisX;
		this.axisY = axisY;
		this.axisZ = axisZ;
	}

	protected void paintChart(Graphics g) {
		ChartObject[] objects = getObjects();
  if (objects == null) return;
  
  // Counts the bar series first so the ObjectArray below can be created at that size.
  int barSeriesCount = 0;
  for (int i = 0; i < objects.length; i++)
  	if (objects[i] instanceof BarSeries3D)
  		barSeriesCount++;
  
  float width = 0f, xFront = 0f;
  
  ObjectArray barSeries = new ObjectArray(barSeriesCount);
	for (int i = 0; i < objects.length; i++)
  	if (objects[i] instanceof BarSeries3D) {
			barSeries.addElement(objects[i]);
		}
	// The base class paints first, so the bars drawn afterwards end up on top of the other
	// objects.
	super.paintChart(g);

  	// The layout is computed only while the cache is empty, so later paints reuse it until
  	// addObject, removeObject or invalidate clears it.
  	if (this.layoutedBarSeries == null && axisY != null && axisZ != null)
  		this.layoutedBarSeries = BarSeriesLayouter.layoutStacks(barSeries, this);
  	if (this.layoutedBarSeries == null) return;
  	
  	float avgWidth = 1f;
  	
  	// The slice width comes from the number of laid-out entries, not from barSeriesCount: with 4
  	// entries avgWidth is 0.25 and entry 2 spans 0.5 to 0.75.
  	if (barSeriesCount > 0)
  		avgWidth = 1f / this.layoutedBarSeries.length;
  		
  	for (int i = 0; i < this.layoutedBarSeries.length; i++) {
  		
  		float left = i * avgWidth;
  		float right = left + avgWidth;
  		
  		((BarSeries3D)this.layoutedBarSeries[i]).setLeftPlaneMapper(new PlaneMapper3DX(left));
  		((BarSeries3D)this.layoutedBarSeries[i]).setRightPlaneMapper(new PlaneMapper3DX(right));
  		((BarSeries3D)this.layoutedBarSeries[i]).draw(g);		
  	}
	}

	/**
	 * Pie series can add several entries, and one is dropped when its non-null label equals an
	 * entry already collected. Entries with null labels and entries from other series are always
	 * added.
	 */
	public Legend.Entry[] createLegendEntries() {
	    ChartObject[] objects = getObjects();
	    int count = objects == null ? 0 : objects.length;
	    ObjectArray array = new ObjectArray(count);

	    for (int i = 0; i < count; i++) {
	      if (!(objects[i] instanceof ChartSeries))
	        continue;
	      
	        ChartSeries series = (ChartSeries)objects[i];

	      if (series instanceof PieSeries3D) {
	        Legend.Entry[] entries = ((PieSeries3D)series).createLegendEntries();
	        
	        if (entries == null) continue;
	        
	        for (int k = 0; k < entries.length; k++) {
	          boolean foundEntry = false;
	          
	          for (int l = 0; l < array.size(); l++)
	            if (entries[k].getLabel() != null && entries[k].getLabel().equals(
	              ((Legend.Entry)array.elementAt(l)).getLabel())) {
	              foundEntry = true;
	              break;
	            }
	          if (!foundEntry) array.addElement(entries[k]);
	        }
	      } else {
	        Legend.Entry entry = series.createLegendEntry();
	        if (entry != null) array.addElement(entry);
	      }
	    }
	    Legend.Entry[] entries = new Legend.Entry[array.size()];
	    array.toArray(entries);
	    return entries;
	    
	  }

	///////////////////////////////////////////////////////////////////////
	//                      Data model handling                          //
	///////////////////////////////////////////////////////////////////////

	public void addObject(ChartObject object) {
		// Clears the cached bar layout so the next paint builds it again with the new object set.
		layoutedBarSeries = null;
		super.addObject(object);
	}
	
	public void removeObject(ChartObject object) {
		layoutedBarSeries = null;
		super.removeObject(object);
	}
	
	public void invalidate() {
		layoutedBarSeries = null;
		super.invalidate();
	}
}
