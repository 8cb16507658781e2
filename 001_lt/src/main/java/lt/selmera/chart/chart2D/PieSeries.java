/*
 * Draws a pie chart from a one-dimensional data model, or from the Y values of a two-dimensional
 * model through an adapter, turning each of up to 180 values into a segment with whole-degree
 * start and sweep angles. The angles are computed in the constructor and recomputed in
 * modelChanged. draw projects them through a polar projector rebuilt from the chart's projector,
 * fills the arcs, records hot-spot polygons and then places outside labels (through a circular
 * layouter) or inside labels. Mouse listeners registered in activate let a drag zoom the radius,
 * rotate every segment by a whole-degree offset or pull one segment outwards: mousePressed picks
 * the mode and turns on draft mode, mouseDragged updates seriesR, rotationOffset or the segment's
 * explode radius, and mouseReleased or mouseClicked ends the drag. A static nested manager keeps
 * per-chart tables of segment indices, values, radii and states for pie series.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Vector;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.Chart;
import lt.selmera.chart.ChartDataModel1D;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.Projector;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendBoxSymbol;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.util.CircularLabelLayouter;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.ImageTextPainter;
import lt.selmera.chart.util.LadderTextPainter;
import lt.selmera.chart.util.TextLabelBase;
import lt.selmera.util.DoubleArray;
import lt.selmera.util.IntArray;
import lt.selmera.util.ObjectArray;
import lt.selmera.util.SpecialSymbols;
import lt.selmera.util.TextPainter;

/**
 * An implementation of <code>pie chart</code> representation.
 * Series includes a label scheme - labels which are connected with arrow lines with corresponding pie segments
 * and may be taken off the form by modifying their style properties; pie segments customizable colors; pie segments able to be isolated.
 * </p><p>
 * Model <code>lt.selmera.chart.ChartDataModel1D</code> or <code>lt.selmera.chart.ChartDataModel2D</code>
 * may be set for series in constructors. In case when 2 dimensional model is used values of the second dimension are considered.
 * </p>
 */
public class PieSeries extends AbstractChartSeries implements ChartDataModelListener, MouseListener, MouseMotionListener
{
	/**
	 * draw calls drawLabels for OUTSIDE and drawCenteredLabels for INSIDE; any other labelPosition
	 * draws no labels at all.
	 */
	public static final int LABEL_POSITION_OUTSIDE = 0;
	public static final int LABEL_POSITION_INSIDE = 1;

	/**
	 * These values share one numbering with the position constants. As a labelPosition,
	 * LABEL_HIDDEN matches neither branch in draw. As a labelVisibility, VALUE_LABELS and
	 * PERCENT_LABELS format numbers, and any other value, CUSTOM_LABELS included, takes the text
	 * from the model's getLabelAt.
	 */
	public static final int LABEL_HIDDEN = 2;
	public static final int VALUE_LABELS = 3;
	public static final int PERCENT_LABELS = 4;
	/**
	 * By default labels are taken from a model which must implement
	 * <code>ChartDataModelAnnotations</code> interface.
	 */
	public static final int CUSTOM_LABELS = 5;

	// radians per degree
	private static final double degrees = Math.PI / 180;

	/**
	 * Used only by drawLabels, and only while layoutLabels stays true.
	 */
	private CircularLabelLayouter labelLayouter = new CircularLabelLayouter();

	/**
	 * Every constructor overwrites this initial value with its labelPosition argument.
	 */
	private int labelPosition = LABEL_HIDDEN;
	private int labelVisibility = PERCENT_LABELS;
	/**
	 * Number of decimals shown in numeric labels; 0 rounds to a whole number.
	 */
	protected int numbersPrecision = 0;
	/**
	 * Radius in the polar projector's radius units. activate copies it into seriesR, and the main
	 * constructor uses it to seed each segment's explode radius.
	 */
	protected double initPieRadius= 0.3;
    // pie size for segments 
	protected double pieR = initPieRadius;
	/**
	 * Current radius of the whole series, changed by zoom drags and setRadius and reset by
	 * activate; pieR is derived from it in draw.
	 */
	protected double seriesR = initPieRadius; // pie size for whole series
	/**
	 * Largest explode radius among the segments, recomputed at the start of every draw (left at 0
	 * when exploding is off); the zoom drag uses it to keep the pie at least 0.1 wide.
	 */
	protected double maxExplR = 0f; 
	/**
	 * Read only by the main constructor: every segment starts with explode radius
	 * (initPieRadius-0.1)*radiusScale. With radius 0.3 and scale 0.5 that is 0.1, and with the
	 * default scale of 0 nothing starts exploded.
	 */
	private double radiusScale= 0f;
	/**
	 * Whole degrees added to every segment's start and middle angle when drawing, labelling and
	 * exploding; mouseDragged keeps it within -180..180.
	 */
	private int rotationOffset = 0 ;
	/**
	 * PieChartEntity objects whose positions match model indices; the size is capped at 180 in the
	 * constructor and modelChanged.
	 */
	private Vector entities;
	/**
	 * Sum of at most the first 180 values; a total of zero makes draw paint the empty state
	 * instead of segments.
	 */
	private double totalValue= 0.0;
	/**
	 * Segment entity picked by the last press on a segment; explode drags change its radius.
	 */
	private PieChartEntity draggedEntity;	
	private boolean explodingEnabled = false;
	private boolean zoomingEnabled = false;
	private boolean rotationEnabled = false;
	private boolean layoutLabels = true;
	/**
	 * Drag modes chosen in mousePressed from the event modifiers and the matching enable flag.
	 */
	private boolean explodeDragging;
    private boolean zoomDragging;
	private boolean rotateDragging;
    /**
     * Set by every unconsumed press inside the component and cleared by release or click; zoom and
     * rotate drags move it to each new drag position, so every drag step adds only the movement
     * since the previous one.
     */
    private Point pressPoint= null;
	/**
	 * Last mouse position of an explode drag; the next drag step measures its movement from here.
	 */
	private Point dragPoint= null;
	/**
	 * Segment hit directly by the press, kept only when the hit came from the pie itself and not
	 * from a legend entry.
	 */
	private IndexedChartElementEntity hitEntity= null;
	/**
	 * Replaced for every label in drawLabels and handed to that label, which paints through it and
	 * maps its hot area.
	 */
	private TextPainter labelPainter;
	// 8: ladder text painter, 9: text painted on an image background, other: plain text
	private int labelPaintMode = 7;
	/**
	 * Rebuilt on every draw; labels, selection drawing and mouse drags all use the projector from
	 * the last draw.
	 */
	protected PolarProjector2D projector;
	/**
	 * Holds the model passed to the main constructor; for 2D sources that is the adapter.
	 */
	protected final ChartDataModel1D model;

	/**
	 * Per-chart bookkeeping shared by pie series. Each table is keyed by Chart, and the per-series
	 * arrays are indexed by the series' position among the pie series of that chart as given by
	 * indexOfSeries.
	 */
	protected static class PieSeriesManager
	{
		/**
		 * Series of all charts in insertion order; per-chart numbers are derived from their order
		 * here.
		 */
		private ObjectArray seriesList;
		private Hashtable segmentIndices = new Hashtable();
		private Hashtable segmentValues = new Hashtable();
		private Hashtable radii= new Hashtable();
		/**
		 * One state per chart, not per series; addSeries resets it to -1.
		 */
		private Hashtable states = new Hashtable();

		public PieSeriesManager()
		{
			seriesList = new ObjectArray();
		}

		/**
		 * Duplicates are ignored. The series is appended before indexOfSeries runs, so it receives
		 * its own number; for example, a second series added to a chart gets number 1. It is
		 * seeded with value 0.0 and index 0, and the chart's state is reset to -1 even when other
		 * series of that chart already exist.
		 */
		void addSeries(PieSeries series)
		{
			if (seriesList.indexOf(series) != -1)
				return;
			if (series instanceof PieSeries)
			{
				seriesList.addElement(series);
				putSegmentValue(series.chart(),
								indexOfSeries(series, series.chart()), 0.0);
				putSegmentIndex(series.chart(),
								indexOfSeries(series, series.chart()), 0);
				states.put(series.chart(), new Integer(-1));
			}
		}

		/**
		 * The number is computed while the series is still listed, so removal must happen before
		 * removeElement. The chart's state is dropped even if other series of that chart remain.
		 */
		void removeSeries(PieSeries series)
		{
			removeSegmentValue(series.chart(), indexOfSeries(series,
					series.chart()));
			removeSegmentIndex(series.chart(), indexOfSeries(series,
					series.chart()));
			states.remove(series.chart());
			seriesList.removeElement(series);
		}

		int countSeries(Chart chart)
		{
			int count = 0;
			for (int i = 0; i < seriesList.size(); i++)
			{
				if (((PieSeries) seriesList.elementAt(i)).chart().equals(chart))
					count++;
			}
			return count;
		}

		/**
		 * Counts, zero-based, the series of the same chart up to and including the given one. For
		 * the list [a1, b1, a2], where a1 and a2 belong to chart A, a2 gets 1 because b1 is
		 * skipped. A series not in the list gets one less than the chart's series count, which is
		 * -1 for a chart with no series.
		 */
		int indexOfSeries(PieSeries series, Chart chart)
		{
			int index = -1;
			for (int i = 0; i < seriesList.size(); i++)
			{
				if (((PieSeries) seriesList.elementAt(i)).chart().equals(chart))
					index++;
				if (((PieSeries) seriesList.elementAt(i)).equals(series))
					return index;
			}
			return index;
		}

		/**
		 * The first value for a chart creates the array by inserting at seriesNumber; later values
		 * update that position in place.
		 */
		void putSegmentIndex(Chart chart, int seriesNumber, int segmentIndex)
		{
			IntArray segments = (IntArray) segmentIndices.get(chart);
			if (segments != null)
			{
				segments = (IntArray) segmentIndices.get(chart);
				segments.updateElement(seriesNumber, segmentIndex);
				segmentIndices.put(chart, segments);
				return;
			}
			segments = new IntArray();
			segments.insertElementAt(segmentIndex, seriesNumber);
			segmentIndices.put(chart, segments);
		}

		void putSegmentValue(Chart chart, int seriesNumber, double value)
		{
			DoubleArray values = (DoubleArray) segmentValues.get(chart);
			if (values != null)
			{
				values = (DoubleArray) segmentValues.get(chart);
				values.updateElement(seriesNumber, value);
				segmentValues.put(chart, values);
				return;
			}
			values = new DoubleArray();
			values.insertElementAt(value, seriesNumber);
			segmentValues.put(chart, values);
		}

		private void removeSegmentIndex(Chart chart, int seriesNumber)
		{
			IntArray segments = (IntArray) segmentIndices.get(chart);
			if (segments == null) return;
			segments = (IntArray) segmentIndices.get(chart);
			segments.removeElement(seriesNumber);
			segmentIndices.put(chart, segments);
		}

		private void removeSegmentValue(Chart chart, int seriesNumber)
		{
			DoubleArray values = (DoubleArray) segmentValues.get(chart);
			if (values == null) return;
			values = (DoubleArray) segmentValues.get(chart);
			values.removeElement(seriesNumber);
			segmentValues.put(chart, values);
		}

		/**
		 * putSegmentIndex for the chart must have run first (addSeries does this); otherwise the
		 * table lookup yields null and the call throws NullPointerException.
		 */
		int getSegmentIndex(Chart chart, int seriesNumber)
		{
			IntArray segments = (IntArray) segmentIndices.get(chart);
			return segments.elementAt(seriesNumber);
		}

		double getSegmentValue(Chart chart, int seriesNumber)
		{
			DoubleArray values = (DoubleArray) segmentValues.get(chart);
			return values.elementAt(seriesNumber);
		}

		/**
		 * setRadius2 must have been called for the chart, because the stored Double is unboxed
		 * without a null check.
		 */
		double getRadius2(Chart chart)
		{
			return ((Double) radii.get(chart)).doubleValue();
		}

		void setRadius2(Chart chart, double r)
		{
			radii.put(chart, new Double(r));
		}

		/**
		 * Unboxed without a null check; the chart needs a state from addSeries or setState.
		 */
		int getState(Chart chart)
		{
			return ((Integer) states.get(chart)).intValue();
		}

		void setState(Chart chart, int state)
		{
			states.put(chart, new Integer(state));
		}

		void clear()
		{
			seriesList.removeAllElements();
			segmentIndices.clear();
			segmentValues.clear();
			radii.clear();
			states.clear();
		}
	}

	/**
	 * Presents the Y values of a 2D model as a 1D model. Labels and descriptions are forwarded
	 * when the source has annotations and computed otherwise, so any series built on it can always
	 * draw outside labels and legend labels.
	 */
	private static class ModelAdapter_2Dto1D implements
	ChartDataModel1D, ChartDataModelAnnotations
	{
	private ChartDataModel2D source = null;

	ModelAdapter_2Dto1D(ChartDataModel2D source)
	{ this.source = source; }

	public int getValueCount()
	{ return source.getValueCount(); }

	public Object getValueAt(int n)
	{ return source.getYValueAt(n); }

	public void addListener(ChartDataModelListener l)
	{ source.addListener(l); }

	public void removeListener(ChartDataModelListener l)
	{ source.removeListener(l); }

	/**
	 * Without source annotations the description is the value's share of the total of all values
	 * (not capped at 180), truncated toward zero and recomputed on each call; for the values 1, 1,
	 * 1, each gives 33.33, which becomes "33%".
	 */
	public String getDescriptionAt(int n)
	{
		if (source instanceof ChartDataModelAnnotations)
			return ((ChartDataModelAnnotations) source).getDescriptionAt(n);
		double totalV = 0.0;
		for (int i = 0; i < source.getValueCount(); i++)
		{
			totalV += ((Number) source.getYValueAt(i)).doubleValue();
		}
		double v = ((Number) source.getYValueAt(n)).doubleValue();
		return (int) (100.0 * v / totalV) + "%";
	}

	/**
	 * Falls back to the X value's text; a null X value gives a null label, which drawLabels skips.
	 */
	public String getLabelAt(int n)
	{
		if (source instanceof ChartDataModelAnnotations)
			return ((ChartDataModelAnnotations) source).getLabelAt(n);
		Object obj = source.getXValueAt(n);
		return obj == null ? null : obj.toString();
	}
	}

/**
 * Every other constructor delegates here. Each sweep is value/total*360 degrees, rounded after
 * subtracting the rounding error carried from the previous segment, and each start is the rounded
 * running sum of the exact sweeps. For values 1, 2 and 4 (total 7): segment 0 gets start 0 and
 * sweep 51 (exact 51.43); segment 1 gets carried 103.29, so sweep 103 and start 51; segment 2
 * starts at round(154.29)=154 and, being last, gets 360-154=206.
 */
public PieSeries(ChartDataModel1D model,
							  int labelPosition,
							  int precision,
							  double radius,
							  double radiusScale
							  )
{
	super(model);
	style.setTag("pie2D");
	this.labelPosition = labelPosition;
	this.model = model;
	this.initPieRadius = radius;
	this.radiusScale = radiusScale;
	setNumberPrecision(precision);
	// Only the first 180 values become segments. With more values the last segment's index never
	// equals getValueCount()-1, so the closing correction to 360 degrees does not apply.
	int num = model.getValueCount();
	if (num  > 180) num =180;
	entities = new Vector(1);
	entities.setSize(num);
	totalValue = sumValues();
	int start = 0;
	double exact = 0.0;
	double carry = 0.0;
	for (int i = 0; i < entities.size(); i++)
	{
		double value = ((Number) model.getValueAt(i)).doubleValue();
		double exactSweep = value / totalValue * (2 * Math.PI) * (180 / Math.PI);
		double carriedSweep = value / totalValue * (2 * Math.PI) * (180 / Math.PI) - carry;
		int sweep = (int) Math.round(carriedSweep);
		carry = sweep - carriedSweep;
		// The last segment takes the remainder so that the sweeps end exactly at 360 degrees.
		if (i == model.getValueCount() - 1) sweep = 360 - start;
		double percent = value / totalValue * 100.0;
		// Every segment starts with the same explode radius, worked out as explained at
		// radiusScale.
		entities.setElementAt(new PieChartEntity((initPieRadius-0.1)*this.radiusScale, 
			sweep, start, value, percent), i);
		exact += exactSweep;
		start = (int) Math.round(exact);
	}
	labelPainter = new TextPainter();
}

/**
 * Uses precision 0, radius 0.3 and no initial explosion.
 */
public PieSeries(ChartDataModel1D model, int labelPosition)
{
	this(model, labelPosition, 0, 0.3, 0f);
}

public PieSeries(ChartDataModel1D model)
{
	this(model, LABEL_POSITION_OUTSIDE);
}

/**
 * The 2D model is wrapped, so the model field and the listener registration both go through the
 * adapter.
 */
public PieSeries(ChartDataModel2D model,
							  int labelPosition,
							  int precision,
							  double radius,
							  double radiusScale)
{
	this(new ModelAdapter_2Dto1D(model),
		 labelPosition,
		 precision,
		 radius,
		 radiusScale);
}

public PieSeries(ChartDataModel2D model, int labelPosition, int precision, double radiusScale)
{
	this(new ModelAdapter_2Dto1D(model), labelPosition, precision, 0.3, radiusScale);
}


public PieSeries(ChartDataModel1D model, int labelPosition, int precision, double radiusScale) {
	this(model, labelPosition, precision, 0.3, radiusScale);
}

public PieSeries(ChartDataModel1D model, int labelPosition, int precision){
	this(model, labelPosition, precision, 0.3, 0);
}


public PieSeries(ChartDataModel2D model, int labelPosition, int precision){
	this(new ModelAdapter_2Dto1D(model), labelPosition, precision, 0.3, 0);
}

/**
 * Outside labels, precision 0, radius 0.3 and no initial explosion, through the four-argument 2D
 * constructor.
 */
public PieSeries(ChartDataModel2D model)
{
	this(new ModelAdapter_2Dto1D(model), LABEL_POSITION_OUTSIDE, 0, 0f);
}

public Projector projector()
{
	return projector;
}

/**
 * The array has one slot per model value, not capped at 180. Without annotations it is returned
 * full of nulls. Each symbol uses the sub-style named by the index, the same key draw uses for the
 * segment's fill colour.
 */
public Legend.Entry[] createLegendEntries()
{
	Legend.Entry[] entries =
		new Legend.Entry[model.getValueCount()];
	if (!(model instanceof ChartDataModelAnnotations))
	return entries;
	for (int i = 0; i < entries.length; i++)
	{
		String label = ((ChartDataModelAnnotations) model)
					   .getLabelAt(i);
		LegendSymbol symbol = new LegendBoxSymbol(style.getSubStyle("" + i));
		symbol.setReferencedEntity(getSegmentEntity(i));
		entries[i] = new Legend.Entry(label, symbol);
	}
	return entries;
}

/**
 * Specifies a color for pie series segment identified by index from 0
 * (the first segment must have number 0, the second must have number 1 and so on).
 * Color associates with segments positionally - according to indexes in a data model.
 *
 */
public void setSegmentColor(int seriesIndex, Color col)
{
	// The key "" + index is the same style key draw uses to pick each segment's fill.
	style.setColor("" + seriesIndex, "fill", col);
}

/**
 * To specify a color for selected segment. 
 */
public void setFocusColor(Color c)
{
	style.setBackground("focus", c);
}

/**
 * To specify stroke for selected segment. 
 */
public void setFocusStroke(Stroke s)
{
	style.setStroke("focus", s);
}

/**
 * Shown centred on the pie origin instead of the empty circle when the total is zero.
 */
private Image emptyImage= null;
/**
 * To specify path to image which will be displayed when data model is empty.
 * @param path set to <code>null</code> to turn off decoration
 */
public void setEmptyImage(String path){
	if(path == null){
		emptyImage = null;
		return;
	}
	// A temporary Frame supplies the toolkit and the MediaTracker's component, and waitForID
	// blocks the caller until loading ends. An interrupt is swallowed, and any outcome other than
	// COMPLETE leaves the image null so draw falls back to the grey circle.
	Frame temp = new Frame();
	emptyImage = temp.getToolkit().getImage(path);
	final MediaTracker tracker = new MediaTracker(temp);
	tracker.addImage(emptyImage, 0);
	try	{
		tracker.waitForID(0);
	} catch(InterruptedException exc){}

	if(tracker.statusID(0, true) != MediaTracker.COMPLETE){
		emptyImage = null;
	}
}

/**
 * By default exploding is disabled.
 */
public void enableExploding(boolean enabled)
{
	explodingEnabled = enabled;
}

public boolean isExplodingEnabled()
{
	return explodingEnabled;
}

/**
 * The index must be below the segment count. The value is clamped to 0..1, unlike explode drags,
 * which clamp to seriesR-0.1, and it takes effect only while exploding is enabled.
 */
public void setExplodeRadius(int segmentIndex, double r)
{
	PieChartEntity segment=(PieChartEntity)entities.elementAt(segmentIndex);
		if (r < 0f) r = 0f;
		if (r > 1f) r = 1f;
		segment.setExplodeRadius2(r);
}


/**
 * By default zooming is disabled.
 */
public void enableZooming(boolean enabled)
{
	zoomingEnabled = enabled;
}

public boolean isZoomingEnabled()
{
	return zoomingEnabled;
}

public void enableRotation(boolean enabled)
{
	rotationEnabled = enabled;
}

public boolean isRotationEnabled()
{
	return rotationEnabled;
}


/**
 * 8 and 9 select the ladder and image painters in drawLabels; any other value paints plain text.
 */
public void setLabelPaintMode(int mode)
{
	labelPaintMode = mode;
}

public void setLabelPosition(int labelPosition)
{
	this.labelPosition = labelPosition;
}

/**
 * To set precision of numbers that will be shown as labels of pie segments.
 */
public void setNumberPrecision(int magnitude)
{
	// Negative precision is stored as 0.
	if (magnitude < 0)
		{
			numbersPrecision = 0;
			return;
		}
	numbersPrecision = magnitude;
}

public int getPrecision()
{
	return numbersPrecision;
}

public void setLabelVisibility(int labelVisibility)
{
	this.labelVisibility = labelVisibility;
}

/**
 * Unlike setNumberPrecision, this stores the precision without clamping negative values.
 */
public void setLabelModifiers(int labelPosition, int labelVisibility, int numbersPrecision)
{
	this.labelPosition = labelPosition;
	this.labelVisibility = labelVisibility;
	this.numbersPrecision = numbersPrecision;
}

/**
 * Creates a fresh entity on each call; hot-spot mapping, legend symbols and mouse hit tests
 * identify segments by its index and parent series.
 */
public ChartEntity getSegmentEntity(int segmentIndex)
{
	return new IndexedChartElementEntity(this, model,
										 segmentIndex);
}

/**
 * Undoes activate; chart() must still return the chart so its container's listeners can be
 * removed.
 */
public void deactivate()
{
	model.removeListener(this);
	chart().container().removeMouseListener(this);
	chart().container().removeMouseMotionListener(this);
	super.deactivate();
}

public void activate()
{
	super.activate();
	model.addListener(this);
	chart().container().addMouseListener(this);
	chart().container().addMouseMotionListener(this);
	// Resetting to initPieRadius discards any zoom, so setInitRadius takes effect at the next
	// activation, while setRadius changes the current radius directly.
	this.seriesR = initPieRadius;
}

public void setInitRadius(double r)
{
	this.initPieRadius = r;
}

public double getInitRadius()
{
	return initPieRadius;
}

public void setRadius(double r)
{
	this.seriesR = r;
}

public double getRadius()
{
	return seriesR;
}

/**
 * Recomputes angles with the same carried-rounding scheme as the constructor but reuses existing
 * entities, so explode radii survive for indices that still exist. Indices beyond the old count
 * start unexploded, and shrinking the model drops the trailing entities.
 */
public void modelChanged(ChartDataModelChangeEvent e)
{
	int oldCount = entities.size();
	int start = 0;
	double exact = 0.0;
	double carry = 0.0;
	totalValue = sumValues();
	int num = model.getValueCount();
	if (num > 180) num = 180;
	// Growing the vector fills new positions with null; those are replaced just below.
	entities.setSize(num);
	for (int i = 0; i < entities.size(); i++)
	{
		PieChartEntity chE = (PieChartEntity) entities.elementAt(i);
		// segments added by the model change have no entity yet
		if (chE == null) chE = new PieChartEntity(0.0, 0, 0);
		double value = ((Number) model.getValueAt(i)).doubleValue();
		double exactSweep = value / totalValue * (2 * Math.PI) * (180 / Math.PI);
		double carriedSweep = value / totalValue * (2 * Math.PI) * (180 / Math.PI) - carry;
		int sweep = (int) Math.round(carriedSweep);
		carry = sweep - carriedSweep;
		if (i == model.getValueCount() - 1) sweep = 360 - start;
		double percent = value / totalValue * 100.0;
		chE.setAngles(sweep, start);
		chE.setValue(value);
		chE.setPercent(percent);
		// Only newly added indices are reset; existing ones keep their current explode radius.
		if (!(i < oldCount)) chE.setExplodeRadius2(0.0); 
		entities.setElementAt(chE, i);
		exact += exactSweep;
		start = (int) Math.round(exact);
	}
	repaint();
}

/**
 * Sums at most the first 180 values of the model.
 */
private double sumValues()
{
	double sum = 0.0;
	for (int i = 0; i < model.getValueCount(); i++)
	{
		if (i == 180) break;
		sum += ((Number) model.getValueAt(i)).doubleValue();
	}
	return sum;
}

/**
 * Paints the empty state or the segments, maps hot spots when not in draft mode, then draws labels
 * according to labelPosition.
 */
public void draw(Graphics g)
{
	HotSpotMap map = chart().container().getHotSpotMap();
	// Rebuilt from the chart's projector on each paint, so the pie follows the chart's current
	// projection area.
	projector = new PolarProjector2D(chart().projector());
	projector.setRoundingEnabled(false);
	Point origin = projector.project(new PolarPoint(0, 0.0));
	if(totalValue == 0 && emptyImage != null){
		g.drawImage(emptyImage,
			origin.x - emptyImage.getWidth(null)/2,
			origin.y - emptyImage.getHeight(null)/2,
			null);
		return;
	}
	// Recomputed from scratch because explode radii change between paints.
	maxExplR = 0.0;
	pieR = 0f;
	Point Q = new Point();
	Graphics2DFallback.strategy.setStroke(g, style.getStroke());Graphics2DFallback.strategy.setComposite(g, style.getComposite());
	if (isExplodingEnabled())
		for (int i = 0; i < entities.size(); i++)
		{
			double radius = ((PieChartEntity) entities.elementAt(i))
				 .getExplodeRadius(); 
			if (maxExplR < radius)
				maxExplR = radius;
		}
	// Shrinking the pie by the largest explosion keeps displaced segments inside seriesR; for
	// example, seriesR 0.3 with one segment exploded by 0.1 gives pieR 0.2.
	pieR = seriesR-maxExplR;
	// The box covers the origin and four points projected at radius pieR, padded by one pixel; it
	// becomes the oval box for every arc and is only moved, never resized, in the segment loop.
	Rectangle bounds = new Rectangle(origin.x,origin.y,0,0);
	Point polar;
	for (int i = 0; i < 4; i++)
	{
		polar = projector.project(new PolarPoint(Math.PI*i/2,pieR));
		bounds.add(polar);
	}
	bounds.grow(1,1);
	// Zero total: a filled and outlined circle in the "empty" style colours (light grey and black
	// by default), with the "empty" title or "<no data>" centred in it.
	if (totalValue == 0.0)
	{
		Color color = style.getBackground("empty") == null ? 
                    Color.lightGray : style.getBackground("empty");
		g.setColor(color);
		g.fillOval(bounds.x, bounds.y,bounds.width,bounds.height);
		color = style.getForeground("empty") == null ? 
             Color.black : style.getForeground("empty");
		g.setColor(color);
		g.drawOval(bounds.x, bounds.y,bounds.width,bounds.height);
		String empty = style.getObject("empty", "title") == null ? 
                     "<no data>" : (((String)style.getObject("empty", "title")));
		int labelWidth = 0;
		if(empty != null){			
			g.setFont(style.getFont("empty"));
			FontMetrics fm = g.getFontMetrics();
			// Java versions before 1.4 measure the text through SpecialSymbols; later ones use the
			// font metrics.
			if(System.getProperty("java.version").compareTo("1.4") < 0){
				labelWidth= SpecialSymbols.getStringWidth(fm, empty);				
			}
			else labelWidth = fm.stringWidth(empty);
			g.drawString(empty,
									 bounds.x+bounds.width/2-labelWidth/2,
									 bounds.y+bounds.height/2+(fm.getAscent()-fm.getDescent())/2);
		}
		return;
	}
	// end angle of the previously drawn segment
	int label_level= 0;
	// Starting at the rotation offset makes the first segment's arc begin at its rotated start.
	label_level= rotationOffset;
	for (int i = 0; i < entities.size(); i++)
	{
		PieChartEntity currEntity = (PieChartEntity) entities.elementAt(i);
		double explodeRadius = 0f;
		if (isExplodingEnabled()) explodeRadius = currEntity.getExplodeRadius();
		int sweep = currEntity.getSweep();
		int start = currEntity.getStart()+rotationOffset;
		int middle = currEntity.getMiddle()+rotationOffset;
		int end = start+sweep;
		// MO is the pie centre pushed out by the explode radius along the segment's middle angle;
		// the oval box and all border lines are shifted by that same offset.
		Point MO = projector.project(new PolarPoint(middle, explodeRadius));
		int dx = MO.x - origin.x;
		int dy = MO.y - origin.y;
		bounds.setLocation(MO.x-bounds.width/2,MO.y-bounds.height/2);
		int inc = 0;
		// the outline is drawn one pixel smaller on JVMs older than 1.2
		if (System.getProperty("java.version").compareTo("1.2") < 0) inc = 1;
		String ii=new StringBuffer().append("").append(i).toString();
		// Segments flagged with selection 1 are filled in the focus background and then outlined
		// by drawSelection.
		if (style.getFlag(ii, "selection")==1)
			{
		  	g.setColor(style.getBackground("focus"));
		}
		else g.setColor(style.getColor(ii, "fill"));

		// AWT counts arc degrees counter-clockwise from three o'clock, so starting at 90-end with
		// extent end-label_level covers the span from label_level to end measured clockwise from
		// twelve o'clock. Starting at the previous end leaves no gap if a start and the previous
		// end differ.
		g.fillArc(bounds.x, bounds.y, bounds.width, bounds.height, 90-end, end-label_level);
		g.setColor(style.getColor(ii, "outline"));
		g.drawArc(bounds.x, bounds.y, bounds.width-inc,
								 bounds.height-inc, 90-end, end-label_level);

		if (style.getFlag(ii, "selection")==1)
			{
		  	g.setColor(style.getForeground("focus"));
			drawSelection(currEntity, origin, MO, label_level, bounds, inc, g);
		}

		// Draft mode is on during drags, so hot-spot polygons are rebuilt only for normal paints.
		if (!chart().isDraftMode())
		{
			ChartEntity sectorEntity = getSegmentEntity(i);
			Polygon poly = createSectorPolygon(start, sweep,explodeRadius);
			map.mapEntity(sectorEntity, poly);
		}
		// draw segment borders
		if (sweep != 360)
		{
			// Sweep 0 draws one radial line at its start, sweep 1 draws none, and sweep 2 or more
			// draws the start line; the end line is added only when exploding is on, because
			// otherwise the next segment's start line already marks that edge.
			if (sweep < 1)
			{
				g.setColor(style.getColor("outline"));
				projector.project(new PolarPoint(start, pieR), Q);
				g.drawLine(MO.x, MO.y, Q.x+dx, Q.y+dy);
			}
			else if (sweep >= 2)
			{
				g.setColor(style.getColor("outline"));
				projector.project(new PolarPoint(start, pieR), Q);
				g.drawLine(MO.x, MO.y, Q.x+dx, Q.y+dy);
				if (isExplodingEnabled())
				{
					projector.project(new PolarPoint(end, pieR), Q);
					g.drawLine(MO.x, MO.y, Q.x+dx, Q.y+dy);
				}
			}
		}
		// Becomes the arc start for the next segment.
		label_level = end;
	}
	// Labels are drawn with the default composite and stroke, not the series style.
	Graphics2DFallback.strategy.setComposite(g, null);
	Graphics2DFallback.strategy.setStroke(g, null);

	if(labelPosition == LABEL_POSITION_OUTSIDE)
		drawLabels(g);

	if(labelPosition == LABEL_POSITION_INSIDE)
		drawCenteredLabels(g);
}

/**
 * Builds the hot area of a segment: the shifted centre, then points at radius pieR stepping about
 * one degree at a time from start to start+sweep, with the last step clamped to the exact end so
 * the loop ends on it. The centre is shifted by the same explode offset as in draw, so the hot
 * area matches the drawn segment.
 */
private Polygon createSectorPolygon(int startAngle, int sweep, double explodeRadius)
{
	Projector projector = projector();
	PolarPoint polar = new PolarPoint(0, 0.0);

	Point sectorMiddlePoint =  
	    projector.project(new PolarPoint(startAngle + sweep/2, explodeRadius));
	Point origin = projector.project(polar);
	int dx = sectorMiddlePoint.x - origin.x;
	int dy = sectorMiddlePoint.y - origin.y;
	Polygon sector = new Polygon();
	Point point = new Point();

	sector.addPoint(origin.x + dx, origin.y + dy);
	
	double fromAngle = startAngle * (Math.PI/180);
	double step = Math.PI/180;
	double toAngle = (startAngle + sweep) * (Math.PI/180);
	
	polar.a= pieR;
	double i = fromAngle;
	while (true)
	{
		polar.b = i;
		projector.project(polar, point);		
		sector.addPoint(point.x + dx,
						point.y + dy);			
		// The clamp just below guarantees i eventually equals toAngle exactly, which ends the
		// loop.
		if (i == toAngle) break;
		i += step;
		if (i > toAngle) i = toAngle;
	}
	return sector;
}

/**
 * Draws outside labels with leader lines. Positions are computed per segment, adjusted by the
 * circular layouter in plain mode, then painted and mapped as hot spots. Requires an annotated
 * model; the array keeps model indices, so unused slots stay null.
 */
private void drawLabels(Graphics g)
{
	HotSpotMap map = chart().container().getHotSpotMap();
	if (!(model instanceof ChartDataModelAnnotations)) return;
	Label[] labels = new Label[model.getValueCount()];
	layoutLabels = true;
	Point origin = projector.project(new PolarPoint(0, 0.0));

	// radius is the pixel x-distance from the origin to a point projected at pieR, and is used
	// below to keep labels below the centre out of the circle.
	Point hCorner = projector.project(new PolarPoint(Math.PI/2, pieR));
	int radius = Math.abs(hCorner.x - origin.x);
	double chartWidth = projector.getProjectionArea().width;
	for (int i = 0; i < entities.size(); i++)
	{
		PieChartEntity currSegment = (PieChartEntity) entities.elementAt(i);
		double explode = 0f;
		if (isExplodingEnabled()) explode = currSegment.getExplodeRadius();
		// The label anchor is the segment's middle angle plus the rotation.
		int start = rotationOffset+currSegment.getMiddle();
		double value; 
		String suffix;
		if (labelVisibility == VALUE_LABELS)
		{
			value = currSegment.getValue();
			suffix = "";
		}
		else
		if (labelVisibility == PERCENT_LABELS)
		{
			value = currSegment.getPercent();
			suffix = "%";
		}
		else
		{
			value = Double.NaN;
			suffix = "";
		}
		String label_text;
		if (Double.isNaN(value))
		{
			label_text = ((ChartDataModelAnnotations) model)
						 .getLabelAt(i);
		}
		else 
		{
			// Precision 0 rounds to an integer; otherwise the value is rounded at the given
			// decimals, so 33.3333 with precision 1 becomes round(333.333)/10 = 33.3, shown as
			// "33.3%".
			if (numbersPrecision==0) 
			{
				Integer intval= new Integer((int) Math.round(value));
				label_text = intval.toString() + suffix;
			}			
			else
			{
				double portion = Math.pow(10, numbersPrecision);
				double val = (Math.round(value * portion))/portion;
				Double numberVal = new Double(val);
				label_text = numberVal.toString() + suffix;
			}
		}
		// A null label from the model skips the segment entirely.
		if (label_text == null) continue;
		// Q lies just inside the rim and P just outside it, both pushed out by the explode radius;
		// the leader line runs from Q to P.
		double outerRadius = pieR+0.04+explode;
		Point Q = projector.project(new PolarPoint(start,
														pieR-0.03+explode));
		Point P = projector.project(new PolarPoint(start,
														outerRadius));
		Point ladderP = null;
		
		Rectangle bounds = new Rectangle();
		String segmentLabelStyle = "label."+i;
		Font labelFont = style.getFont(segmentLabelStyle);
		FontMetrics fm = g.getFontMetrics(labelFont);
		final int fontHeight = fm.getHeight();
		// Padding with spaces leaves a gap between the label text and its underline ends.
		final int stringWidth= fm.stringWidth(" "+label_text+" ");
        bounds.width=stringWidth;
        bounds.height=fontHeight;
		if((labelPaintMode == 8)
		   ||(labelPaintMode == 9)){
			// Modes 8 and 9 switch off the circular layouter for this draw; layoutLabels is set
			// back to true at the start of every call to this method.
			layoutLabels = false;
			if(labelPaintMode == 8) {
				// The ladder painter is turned by the anchor angle minus 90 degrees, and its box
				// starts just beyond P.
				labelPainter = new LadderTextPainter(start-90);
				Point lpos =  projector.project(new PolarPoint(start,outerRadius+0.02));
				bounds.x = lpos.x;
				bounds.y = lpos.y;
				labelPainter.setText(label_text);
				ladderP = P;
			}
			if(labelPaintMode == 9) {
				labelPainter = new ImageTextPainter(start-90, chart().container().getComponent().getBackground());
				Point lpos =  projector.project(new PolarPoint(start,outerRadius+0.02));
				bounds.x = lpos.x;
				bounds.y = lpos.y;				
				labelPainter.setText(label_text);

				// The bounds are measured first so the box can be moved off the anchor by its own
				// width or height.
				Rectangle labelBounds = labelPainter.findBounds(g, bounds);

				// The degrees constant converts the anchor's whole degrees to radians.
				double sin = Math.sin((start) * degrees);
				double cos = Math.cos((start) * degrees);
				// When the cosine is positive the box is lifted by its height, and when the sine
				// is not positive it is moved left by its width, so the box stays on the side of
				// the anchor away from the pie.
				if(cos > 0) bounds.y -= labelBounds.height; //elevate from y
				if(sin <= 0) bounds.x -= labelBounds.width; //elevate from x				

				// When sine and cosine share a sign the box is nudged vertically by the font
				// height plus one times the sine, otherwise horizontally by that height times the
				// cosine.
				if(sin * cos > 0){
					bounds.y = (int)(bounds.y+Math.round((fm.getHeight()+1)*sin));
				} else {
					bounds.x = (int)(bounds.x+Math.round((fm.getHeight()+1)*cos));
				}

				//shift label to make it leave circle
				bounds.x = bounds.x + 2*((cos>0)?1:-1);
				bounds.y = bounds.y + 2*((sin>0)?1:-1);
				
				// The leader ends beyond P by the label's width converted to radius units through
				// the projection area width.
				ladderP =  projector.project(new PolarPoint(start,outerRadius+stringWidth/chartWidth));
			}
		} else {
			// Plain mode: the angle is normalised to 0..359, labels on the right half (positive
			// sine) start at P, labels on the left end at P, and the text bottom sits on P's
			// height.
			labelPainter = new TextPainter();
			ladderP = null;
			start %= 360;
			if (start < 0) start += 360;
			bounds.x = ((Math.sin(start*degrees)>0.0) ? P.x : P.x-stringWidth);
			bounds.y = P.y - fontHeight;
			// A label below the centre whose P lies horizontally within the circle is pushed down
			// to the circle's lower edge; with radius 100 and dist 60 that edge is 80 pixels below
			// the centre.
			if (P.y > origin.y)
			{
				int dist = Math.abs(P.x - origin.x);
				if (radius > dist)
				{
					int lowest = (int) Math.sqrt(radius*radius-dist*dist)+
							origin.y;
					if (bounds.y < lowest)
						bounds.y = lowest;
				}
			}
		}

		// Only labels whose style position flag is 0 are created; other values leave the slot
		// null, so the label is neither painted nor mapped.
		if (style.getFlag(segmentLabelStyle, "position") == 0)
		{
			labels[i] = new Label(i, label_text, labelFont, style.getForeground(segmentLabelStyle), bounds, Q, P, ladderP, origin, start, labelPainter);
		}
	}

	if(layoutLabels)
		labelLayouter.layout(labels);

	// Each label paints itself and adds its hot area to the map.
	for (int i =0; i < labels.length; i++)
	{
		if (labels[i] != null)
		{
			labels[i].paint(g);
			map = labels[i].mapEntity(map);
		}
	}
}

/**
 * Draws each label centred halfway out along its segment using the same text rules as drawLabels,
 * and maps the text rectangle as the segment's hot spot. Returns at once when the model has no
 * annotations.
 */
private void drawCenteredLabels(Graphics g)
{
if (!(model instanceof ChartDataModelAnnotations)) return;
	HotSpotMap map = chart().container().getHotSpotMap();
	for (int i = 0; i < entities.size(); i++)
	{
		PieChartEntity currSegment = (PieChartEntity) entities.elementAt(i);
	double explode = 0f;
	double outerRadius;
	
	if (isExplodingEnabled()) explode = currSegment.getExplodeRadius();
	int start = currSegment.getMiddle()+rotationOffset;
	double value; 
   double portion	= 0.0;
	String suffix;
	if (labelVisibility == VALUE_LABELS)
	{
		value = currSegment.getValue();
		suffix = "";
	}
	else
	if (labelVisibility == PERCENT_LABELS)
	{
		value = currSegment.getPercent();
		suffix = "%";
	}
	else
	{
		value = Double.NaN;
		suffix = "";
	}
	String label_text;
	if (Double.isNaN(value))
	{
		label_text = ((ChartDataModelAnnotations) model)
					 .getLabelAt(i);
	}
	else 
	{
		if (numbersPrecision==0) 
		{
			Integer intval= new Integer((int) Math.round(value));
			label_text = intval.toString() + suffix;
		}			
		else
		{
			portion = Math.pow(10, numbersPrecision);
			double val = (Math.round(value * portion))/portion;
				Double numberVal = new Double(val);
				label_text = numberVal.toString() + suffix;
			}
		}

		if (label_text == null) continue;
		// Inside labels sit halfway out along the segment, shifted by its explode radius. With no
		// segment exploded, pieR equals seriesR, so a seriesR of 0.3 puts the text centre at 0.15.
		outerRadius = explode+pieR/2.0;
		// Q is the centre point of the label text.
		Point Q = projector.project(new PolarPoint(start, outerRadius));
		
		String segmentLabelStyle = "label."+i;
		Font labelFont = style.getFont(segmentLabelStyle);
		FontMetrics fm = g.getFontMetrics(labelFont);
		// The label style's foreground colour is used for the text.
		final Color bg = style.getForeground(segmentLabelStyle);
		Rectangle bounds = new Rectangle();
		int labelWidth = fm.stringWidth(label_text);
		bounds.width=labelWidth;
		// The height is ascent minus descent, so vertical centring is based on the glyph body; the
		// text baseline is drawn at the bottom of this box.
		bounds.height=fm.getAscent()-fm.getDescent();
		bounds.x = Q.x-bounds.width/2;
		bounds.y = Q.y-bounds.height/2;
		g.setColor(bg);
		g.drawString(label_text, bounds.x,
								 bounds.y+bounds.height);
		map.mapEntity(getSegmentEntity(i), bounds);
	}
}

/**
 * Draws the focus outline of a selected segment: an arc one pixel inside the segment's rim, from
 * bias (the previous end) to its end, and two lines from a tip point C near the centre to points
 * just inside the segment's two edges. Nothing is drawn for segments with a sweep of 360 or less
 * than 2 degrees.
 */
private void drawSelection(PieChartEntity currSegment, Point origin, Point MO, int bias, Rectangle bounds, int inc, Graphics g)
{
	// One pixel is converted to radius units through the projection area width.
	double chartWidth = projector.getProjectionArea().width;
	int radius = 1;
	double dex = radius/chartWidth;
		double explodeRadius = 0f;
		boolean inner = true;
		if (isExplodingEnabled()) explodeRadius = currSegment.getExplodeRadius();
		int sweep = currSegment.getSweep();
		int start = currSegment.getStart()+rotationOffset;
		int middle = currSegment.getMiddle()+rotationOffset;
		int end = start+sweep;
	if (sweep == 360) inner = false;
	Rectangle selbounds = new Rectangle(bounds.x+radius,
											bounds.y+radius,
										bounds.width-2*radius,
										bounds.height-2*radius);
	if (sweep != 360 && sweep >= 2)
	{
		// find points of lines which compose selection border
		Point A = new Point(),
          B = new Point(),
          C = new Point();
		// The shift by the explode offset keeps the outline on the displaced segment.
		int dxmo = MO.x - origin.x;
		int dymo = MO.y - origin.y;

		projector.project(new PolarPoint(start, pieR), A);
		projector.project(new PolarPoint(end, pieR), B);

		A.setLocation(A.x + dxmo,
									  A.y + dymo);
		B.setLocation(B.x + dxmo,
									  B.y + dymo);
		// sL, the pixel distance from MO to A, bounds how many one-pixel steps C may take.
		int sL = (int) Math.sqrt((MO.x - A.x) * (MO.x - A.x) +
										   (MO.y - A.y) * (MO.y - A.y));
		// move the tip C outwards along the middle ray until the selection triangle is wide enough
		for (int j = 0; j < sL; j++)
		{
			// C moves outward along the middle ray by j/chartWidth radius units. The loop stops as
			// soon as two corner points derived from C, A, B and MO lie at least 3 pixels apart,
			// or after sL steps.
			C = projector.project(new PolarPoint(middle,
												 explodeRadius+j/chartWidth));
			int distCB2 = (MO.x - B.x) * (MO.x - B.x) +
							  (MO.y - B.y) * (MO.y - B.y);
			double lenMB = Math.sqrt(distCB2);
			double lenAB = Math.sqrt((B.x - A.x) * (B.x - A.x) +
									 (B.y - A.y) * (B.y - A.y));
			double lenAM = Math.sqrt((A.x - MO.x) * (A.x - MO.x) +
									 (A.y - MO.y) * (A.y - MO.y));
			// border line coefficients
			double vABx = -(A.y - B.y) / lenAB * -1.0;
			double vABy = (A.x - B.x) / lenAB * -1.0;
			double vMBx = (B.x - MO.x) / lenMB;
			double vMBy = -(B.y - MO.y) / lenMB;
			double vAMx = (MO.x - A.x) / lenAM;
			double vAMy = -(MO.y - A.y) / lenAM;
			double K1 = -(vABx * C.x + vABy * C.y);
			double K2 = -(vMBy * B.x + vMBx * B.y);
			double K3 = -(vAMy * MO.x + vAMx * MO.y);
			// compute corners
			int x1 = (int) ((-vMBx * K1 + vABy * K2) /
									(vABx * vMBx - vABy * vMBy));
			int y1 = (int) ((vMBy * K1 - vABx * K2) /
									(vABx * vMBx - vABy * vMBy));
			int x2 = (int) ((-vAMx * K1 + vABy * K3) /
									(vABx * vAMx - vABy * vAMy));
			int y2 = (int) ((vAMy * K1 - vABx * K3) /
									(vABx * vAMx - vABy * vAMy));
			int dsqr =
				(int) Math.sqrt((x2 - x1) * (x2 - x1) +
										(y2 - y1) * (y2 - y1));
			if (dsqr >= 3) break;
		}

		// A and B are redrawn one degree inside the segment's edges and one pixel inside the rim,
		// so the outline stays within the segment.
		projector.project(new PolarPoint(start+(inner?1:0), pieR-dex), A);
		projector.project(new PolarPoint(end-(inner?1:0), pieR-dex), B);
		A.setLocation(A.x + dxmo,
									  A.y + dymo);
		B.setLocation(B.x + dxmo,
									  B.y + dymo);
		g.setColor(style.getColor("focus"));
		// The focus stroke is applied only on a Graphics2D and is reset to the default afterwards.
		if (Graphics2DFallback.strategy.isGraphics2D(g))Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
			g.drawArc(selbounds.x, selbounds.y, selbounds.width-inc,
									 selbounds.height-inc, 90-end+(inner?1:0), end-bias-2*(inner?1:0));
			g.drawLine(C.x, C.y, A.x, A.y);
			g.drawLine(C.x, C.y, B.x, B.y);
		Graphics2DFallback.strategy.setStroke(g, null);
	}
}

/**
 * An unconsumed click ends any drag mode and clears all drag state. Every click then leaves draft
 * mode, repaints and is consumed, so listeners later in the chain see it as consumed.
 */
public void mouseClicked(MouseEvent e)
{
	if (!e.isConsumed() && (zoomDragging || explodeDragging || rotateDragging))
	{
		zoomDragging = false;
		explodeDragging = false;
		rotateDragging = false;
		pressPoint = null;
		dragPoint = null;
		hitEntity = null;
		draggedEntity = null;
	}
	chart().setDraftMode(false);
	repaint();
	e.consume();
}

public void mouseEntered(MouseEvent e)
{
	;
}

public void mouseExited(MouseEvent e)
{
	;
}

/**
 * Resolves the segment under the cursor and chooses a drag mode; draft mode and a repaint follow
 * only when a mode is chosen.
 */
public void mousePressed(MouseEvent e)
{
	if (e.isConsumed()) return;
	if (!chart().container().getComponent().
									contains(e.getPoint())) return;
	boolean resolveByCircle = true;
	pressPoint = e.getPoint();
	ChartEntity entity = chart().container().getHotSpotMap().
		findEntityAt(e.getPoint());
	// A press on a legend entry resolves to its parent entity, but such hits never set hitEntity,
	// so a legend press cannot start exploding a segment.
	if (entity instanceof Legend.LegendEntryEntity)
	{
		entity = entity.getParentEntity();
		resolveByCircle = false;
	}
	if (entity instanceof IndexedChartElementEntity && entity.getParentEntity() == this)
	{
		hitEntity = (IndexedChartElementEntity) entity;
		if (resolveByCircle) 
		{
			draggedEntity = (PieChartEntity) entities.elementAt(
											hitEntity.getIndex());
		}
		else hitEntity = null;
	}
	else hitEntity = null;
	
	// The chart style flags give alternative modifier masks. Both checks test getModifiers for
	// exact equality, so holding any extra key disables a mode.
	int zoomMod = chart().getStyle().getFlag(".", "zoomModifiers");
	int explodeMod = chart().getStyle().getFlag(".", "explodeModifiers");
	int rotateMod = chart().getStyle().getFlag(".", "rotationModifiers");
		
	// 17: shift + button 1, 18: ctrl + button 1, 5: shift + button 3
	zoomDragging = ((e.getModifiers() == 17 ||
					 e.getModifiers() == zoomMod)
					&& isZoomingEnabled());
	explodeDragging = ((e.getModifiers() == 18 ||
						e.getModifiers() == explodeMod)
					&& isExplodingEnabled());
	rotateDragging = ((e.getModifiers() == 5 ||
						e.getModifiers() == rotateMod)
					&& isRotationEnabled());
					   
	// pressPoint stays set even when no mode is chosen, so the following release still leaves
	// draft mode and consumes the event.
	if (!(zoomDragging || explodeDragging || rotateDragging)) return;
	// An explode drag with no segment hit still sets the mode, but mouseDragged then ignores it
	// because hitEntity is null.
	if (explodeDragging) dragPoint = pressPoint;
	chart().setDraftMode(true);
	repaint();
}

/**
 * Only a press that set pressPoint is finished here. explodeDragging itself stays set until the
 * next press recomputes it, but with pressPoint null later drags are ignored.
 */
public void mouseReleased(MouseEvent e)
{
	if (pressPoint == null) return;
	if (zoomDragging) zoomDragging = false;
	if (explodeDragging)
	{
		dragPoint = null;
		hitEntity = null;
		draggedEntity = null;
	}
	if (rotateDragging) rotateDragging = false;
	chart().setDraftMode(false);
	pressPoint = null;
	repaint();
	e.consume();
}

public void mouseMoved(MouseEvent e)
{
	;
}

/**
 * Each active mode converts horizontal or radial mouse movement to radius units by dividing by the
 * projection area width; the projector from the last draw is used.
 */
public void mouseDragged(MouseEvent e)
{
	if (pressPoint == null) return;
	if (!( chart()).getBounds().contains(e.getPoint())) return;
	double chartWidth = projector.getProjectionArea().width;
	if (zoomDragging)
	{
		Point p = e.getPoint();
		double delta = (p.x - pressPoint.x) / chartWidth;
		pressPoint.x = p.x;
		pressPoint.y = p.y;

		// Example: a width of 400 and a 40-pixel drag to the right gives delta 0.1, so 0.3 becomes
		// 0.4. The result is clamped to 0.1..0.5, and if the unclamped radius minus the largest
		// explosion falls below 0.1 the old radius is kept.
		double radius = seriesR+delta;
		double chiscR= radius-maxExplR;
		if (radius<0.1) radius =0.1;
		if (radius>0.5) radius = 0.5;
		if (chiscR<0.1) radius = seriesR;
		seriesR = radius;
		repaint();
	}
	if (rotateDragging)
	{
		Point p = e.getPoint();
		double delta = (p.x - pressPoint.x) / chartWidth;
		pressPoint.x = p.x;
		pressPoint.y = p.y;

		// The offset is treated as a fraction of a full turn; with a width of 400, a 100-pixel
		// drag adds 0.25, so an offset of 90 becomes 180. The clamp keeps the offset within
		// -180..180 degrees.
		double angle_i= rotationOffset/360.0+delta;
		if (angle_i<-0.5) angle_i=-0.5;
		if (angle_i>0.5) angle_i=0.5;

		this.rotationOffset =(int)Math.round(angle_i*360);
		repaint();
	}
	if (explodeDragging)
	{
		if (hitEntity == null) return;
		Point origin = projector.project(new PolarPoint(0, 0.0));
		// P lies on the segment's rotated middle ray, so origin-P points inward along it.
		Point P = projector.project(new PolarPoint(rotationOffset+draggedEntity
											   .getMiddle(), 0.1));
		double delta;
		// Both angles come from atan2 with the same argument order, so phi1-phi2 is the angle
		// between the drag vector and the segment's ray. The cosine projects the drag length onto
		// that ray, making outward movement positive and inward movement negative.
		double phi1 = Math.atan2(dragPoint.x - e.getX(),
								 dragPoint.y - e.getY());
		double phi2 = Math.atan2(origin.x - P.x, origin.y - P.y);
		delta = Math.sqrt(
			Math.pow(dragPoint.x - e.getX(), 2) +
			Math.pow(dragPoint.y - e.getY(), 2)) * Math.cos(phi1-phi2) / chartWidth;

		double explode = draggedEntity.getExplodeRadius()+delta;
		if (explode <= 0) explode = 0f;
		// The explode radius is kept between 0 and seriesR-0.1.
		if (explode >= seriesR-0.1) explode = seriesR-0.1;
		draggedEntity.setExplodeRadius2(explode);

		// Writes the changed entity back at the hit index; dragPoint then advances so the next
		// step measures only the new movement.
		entities.setElementAt(draggedEntity, hitEntity.getIndex());
		dragPoint = e.getPoint();
		repaint();
	}
	e.consume();
}

/**
 * One outside label as seen by the circular layouter. labelBounds is the text box, which the
 * layouter moves; outerBounds also encloses the leader end and is what other labels test against.
 * stress is the vertical distance moved from the original position, strain is the overshoot past
 * the chart's top or bottom, and offset1 and offset2 hold the gaps above and below.
 */
private class Label extends TextLabelBase implements CircularLabelLayouter.Label
{
	Rectangle labelBounds;
	Rectangle outerBounds;
	Color color;
	Point innerPoint;
	Point outerPoint;
	Point ladderPoint;
	Point elbowPoint;
	Point centerPoint;
	double angle;
	int segmentIndex;
	int stress;
	int originalY;
	int strain;
	int offset1;
	int offset2;
	TextPainter painter;

	Label(int segmentIndex,
		  String text,
		  Font font,
		  Color color,
		  Rectangle labelBounds,
		  Point innerPoint,
		  Point outerPoint,
		  Point ladderPoint,
		  Point centerPoint,
		  int angle, TextPainter painter)
	{
			super(text, font);
		this.segmentIndex = segmentIndex;
		this.labelBounds = labelBounds;
		this.color = color;
		this.innerPoint = innerPoint;
		this.outerPoint = outerPoint;
		this.ladderPoint = ladderPoint;
		this.centerPoint = centerPoint;
		// The anchor angle arrives in whole degrees and is stored in radians.
		this.angle = angle*degrees;
		this.painter = painter;

		outerBounds = new Rectangle(labelBounds);
		outerBounds.add(outerPoint);
		stress = 0;
		originalY = labelBounds.y;
		strain = 0;
		offset1 = 0;
		offset2 = 0;
		elbowPoint = null;
	}

	/**
	 * Always draws the leader from the inner to the outer point. Plain labels add an underline
	 * along the box bottom, a line from the outer point to the elbow (or straight to the box
	 * corner nearest the pie) and from there to that corner; ladder labels join the outer point to
	 * the ladder point instead.
	 */
	public void paint(Graphics g)
	{
		g.setColor(color);
		g.drawLine(innerPoint.x, innerPoint.y,
								 outerPoint.x, outerPoint.y);
		if(ladderPoint == null){
			Point labelCorner = new Point(Math.sin(getAngle()) > 0 ?
							labelBounds.x : labelBounds.x + labelBounds.width,
							labelBounds.y + labelBounds.height);
			Point strandEnd = labelCorner;
			if(elbowPoint != null)
				strandEnd  = elbowPoint;
			g.drawLine(labelBounds.x,
					labelBounds.y + labelBounds.height,
					labelBounds.x + labelBounds.width,
					labelBounds.y + labelBounds.height);
			drawText(g, labelBounds, painter);
			g.drawLine(strandEnd.x, strandEnd.y,
					   labelCorner.x, labelCorner.y);
			g.drawLine(outerPoint.x, outerPoint.y,
					   strandEnd.x, strandEnd.y);
		} else {
			g.drawLine(outerPoint.x, outerPoint.y,
					   ladderPoint.x, ladderPoint.y);
			drawText(g, labelBounds, painter);
		}
	}

	public double getAngle()
	{
		return angle;
	}

	public int getStress()
	{
		return stress;
	}

	public int getStrain()
	{
		return strain;
	}

	/**
	 * Tests this label's text box against the other label's box including its leader end.
	 */
	public boolean intersects(CircularLabelLayouter.Label l)
	{
		return labelBounds.intersects(((Label) l).outerBounds);
	}

	/**
	 * Labels whose outer point is at or above the centre move up until their bottom meets the
	 * other label's outer top; the others move down to its outer bottom. For example, y 100 and
	 * height 12 against an outer top of 105 give yDelta 7 and a new y of 93.
	 */
	public void adjustPosition(CircularLabelLayouter.Label l)
	{
		int yDelta;
		Label label = (Label) l;
		if (outerPoint.y <= centerPoint.y)
		{
			yDelta = labelBounds.y - label.outerBounds.y + labelBounds.height;
			labelBounds.y -= yDelta;
			outerBounds.y -= yDelta;
			outerBounds.height += yDelta;
		}
		else
		{
			yDelta = label.outerBounds.y + label.outerBounds.height - labelBounds.y;
			labelBounds.y += yDelta;
			outerBounds.height += yDelta;
		}
		stress = Math.abs(labelBounds.y - originalY);
	}

	public int xOffsetFromCenter()
	{
		return outerPoint.x - centerPoint.x;
	}

	/**
	 * strain changes only when the box crosses the chart's top, or its bottom with a 2-pixel
	 * margin; the bottom test runs second, so it wins when both apply, and an in-bounds label
	 * keeps its previous strain.
	 */
	public void findStrain()
	{
		if (labelBounds.y < PieSeries.this. chart().getBounds().y)
			strain = Math.abs(labelBounds.y -
				PieSeries.this. chart().getBounds().y);
		if (labelBounds.y + labelBounds.height + 2 >
			PieSeries.this.chart().getBounds().y +
			PieSeries.this.chart().getBounds().height)
			strain = Math.abs(labelBounds.y + labelBounds.height + 2 -
				(PieSeries.this.chart().getBounds().y +
				 PieSeries.this.chart().getBounds().height));
	}

	/**
	 * Vertical gap between the tops minus this label's height; a negative result means the boxes
	 * overlap.
	 */
	public int findOffsetFromLabel(CircularLabelLayouter.Label l)
	{
		Label label = (Label) l;
		offset2 = Math.abs(labelBounds.y - label.labelBounds.y) -
				  labelBounds.height;
		return offset2;
	}

	public int yOffset()
	{
		return labelBounds.y;
	}

	/**
	 * Shifts the box vertically by delta. When the box bottom ends up on the far side of the outer
	 * point relative to the angle's cosine, the box slides sideways along the leader's slope
	 * (yDelta times the cotangent of the angle). The sine==0 case reduces the angle by one degree
	 * so the tangent stays finite. Upper labels far from the other label are placed beside it and
	 * raised by height-3 with an elbow recorded; lower labels that overlap it horizontally align
	 * with its elbow or edge. Returns the extra upward correction, or 0.
	 */
	public int move(int delta, CircularLabelLayouter.Label l)
	{
		Label label = (Label) l;
		int yCorrection = 0;
		double sine = Math.sin(getAngle());
		int xBase = sine > 0 ? labelBounds.x :
						labelBounds.x + labelBounds.width;
		double cosine = Math.cos(getAngle());
		labelBounds.y += delta;
		int yDelta = outerPoint.y - (labelBounds.y+labelBounds.height);
		if (yDelta * cosine < 0)
		{
			double phi = getAngle();
			if(sine == 0) phi -= degrees;
			labelBounds.x -= (int) (yDelta * Math.tan(Math.PI/2 - phi));
		}

		if (Math.abs(labelBounds.x - label.labelBounds.x) > label.labelBounds.width &&
		labelBounds.y + labelBounds.height <= centerPoint.y)
		{
			labelBounds.x = label.labelBounds.x +
				(sine > 0 ? labelBounds.width + 2 : -(labelBounds.width + 2));
			yCorrection = labelBounds.height - 3;
			labelBounds.y -= yCorrection;
			yDelta = outerPoint.y - (labelBounds.y+labelBounds.height);
			double phi = getAngle();
			if (sine == 0) phi -= degrees;
			int xKnee = outerPoint.x;
			if (yDelta * cosine < 0)
			{
				xKnee = xBase - (int) (yDelta * Math.tan(Math.PI/2 - phi));
			}
			int yKnee = labelBounds.y + labelBounds.height;
			elbowPoint = new Point(xKnee, yKnee);
		}

		int leftBound = (sine > 0 ? labelBounds.x :
							   label.labelBounds.x + label.labelBounds.width);
		int rightBound = (sine > 0 ? label.labelBounds.x :
								 labelBounds.x + labelBounds.width);
		if (labelBounds.y + labelBounds.height > centerPoint.y &&
			labelBounds.y < label.outerPoint.y && leftBound < rightBound)
		{
			Point localElbow = new Point(sine > 0 ?
								label.labelBounds.x :
								label.labelBounds.x + label.labelBounds.width,
								labelBounds.y);
			if ( (label.elbowPoint != null))
				localElbow = label.elbowPoint;
			labelBounds.x = (sine > 0 ? localElbow.x :
										localElbow.x - labelBounds.width);
			double phi = getAngle();
			int xKnee;
			if (labelBounds.y + labelBounds.height < outerPoint.y)
			{
				if (sine == 0) phi -= degrees;
				xKnee = xBase - (int) (yDelta * Math.tan(Math.PI/2 - phi));
			}
			else xKnee = outerPoint.x;

			int yKnee = labelBounds.y + labelBounds.height;
			elbowPoint = new Point(xKnee, yKnee);
		}
		// Stress is recomputed against the position from the constructor after every move.
		stress = Math.abs(labelBounds.y - originalY);
		return yCorrection;
	}

	public void setOffsetFromUpperLabel(int offset)
	{
		offset1 = offset;
	}

	public void findOffsetFromUpperBound()
	{
		offset1 = labelBounds.y - PieSeries.this.chart().getBounds().y;
	}

	/**
	 * Space left below the box down to the chart's bottom, keeping the same 2-pixel margin as
	 * findStrain.
	 */
	public void findOffsetFromLowerBound()
	{
		offset2 = (PieSeries.this.chart().getBounds().y +
				PieSeries.this.chart().getBounds().height) -
				(labelBounds.y + labelBounds.height + 2);
	}

	public int getOffsetFromUpperLabel()
	{
		return offset1;
	}

	public int getOffsetFromLowerLabel()
	{
		return offset2;
	}

	/**
	 * The painter maps the hot area, so it matches the shape the painter drew.
	 */
	public HotSpotMap mapEntity(HotSpotMap map)
	{
		return painter.mapEntity(PieSeries.this.getSegmentEntity(segmentIndex), map);
	}
}

/**
 * Per-segment geometry and values. Angles are whole degrees before the rotation offset, and the
 * middle angle uses integer division, so start 51 with sweep 103 gives middle 102. The explode
 * radius is in the same radius units as seriesR.
 */
private class PieChartEntity
{
	int sweep;
	int startAngle;
	int middleAngle;
	double explodeRadius;
	double value;
	double percent;

	public PieChartEntity(double explode,
						  int sweep,
						  int startAngle,
						  double value,
						  double percent)
	{
		this.explodeRadius = explode;
		this.sweep = sweep;
		this.startAngle = startAngle;
		this.value = value;
		this.percent = percent;
		middleAngle = this.startAngle + this.sweep / 2;
	}

	public PieChartEntity(double explode, int sweep, int start)
	{
		this(explode, sweep, start, 0.0, 0.0);
	}

	public void setExplodeRadius2(double d)
	{
		explodeRadius = d;
	}

	public double getExplodeRadius()
	{
		return explodeRadius;
	}

	/**
	 * The middle angle is recomputed with the new angles.
	 */
	public void setAngles(int sweep, int start)
	{
		this.sweep = sweep;
		this.startAngle = start;
		middleAngle = this.startAngle + this.sweep / 2;
	}

	public int getSweep()
	{
		return sweep;
	}

	public int getStart()
	{
		return startAngle;
	}

	public int getMiddle()
	{
		return middleAngle;
	}

	public void setValue(double value)
	{
		this.value = value;
	}

	public void setPercent(double percent)
	{
		this.percent = percent;
	}

	public double getValue()
	{
		return value;
	}

	public double getPercent()
	{
		return percent;
	}
}
}
