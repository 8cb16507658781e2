package lt.selmera.chart.chart3D;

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
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.chart3D.engine.AmbientSurfaceColor;
import lt.selmera.chart.chart3D.engine.Area3D;
import lt.selmera.chart.chart3D.engine.Area3DSet;
import lt.selmera.chart.chart3D.engine.Environment3D;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.chart3D.engine.Point3DArray;
import lt.selmera.chart.chart3D.engine.Polygon3D;
import lt.selmera.chart.chart3D.engine.Rectangle3D;
import lt.selmera.chart.chart3D.engine.Vector3D;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendBoxSymbol;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.util.CircularLabelLayouter;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.TextLabelBase;
import lt.selmera.util.IntArray;
import lt.selmera.util.ObjectArray;
import lt.selmera.util.SpecialSymbols;
import lt.selmera.util.TextPainter;

public class PieSeries3D extends AbstractChartSeries implements ChartDataModelListener, MouseListener, MouseMotionListener {

	/**
	 * LABEL_POSITION_OUTSIDE, Renders labels outside the pie, connected to
	 * their segments with lines.
	 */
	public static final int LABEL_POSITION_OUTSIDE = 0;

	/**
	 * LABEL_POSITION_INSIDE, Renders labels inside the pie, positioned about
	 * 2/3 of the way over from centre of the pie to the edge.
	 */
	public static final int LABEL_POSITION_INSIDE = 1;

	/**
	 * LABEL_HIDDEN, Used to hide labels entirely. Default
	 */
	public static final int LABEL_HIDDEN = 2;

	/**
	 * VALUE_LABELS, instead of showing the label string of the data model,
	 * the value of the chart segment will be used.
	 */
	public static final int VALUE_LABELS = 3;

	/**
	 * PERCENT_LABELS, use % value of chart segment. Default
	 */
	public static final int PERCENT_LABELS = 4;

	/**
	 * CUSTOM_LABELS, use the labels of the data model.
	 */
	public static final int CUSTOM_LABELS = 5;

	private int labelPosition = LABEL_HIDDEN;
	private int labelVisibility = PERCENT_LABELS;
	private CircularLabelLayouter labelLayouter = new CircularLabelLayouter();
	/** The number of digits to show after a decimal point. */
	protected int numberPrecision = 0;

	/** The initial radius of the pie relative to the chart's width/height. */
	protected double initPieRadius = 0.6;

	/** The radius of the pie relative to the chart's width/height. */
	protected double pieR = initPieRadius;

	/**
	 * The outer radius of the pie relative to the chart's width/height.
	 */
	protected double seriesR = initPieRadius;

	/**
	 * Max explode radius relative to the chart's width/height.
	 */
	protected double maxExplR = 0;

	/**
	 * Factor applied to the initial explode distance of the slices.
	 */
	private double sizeFactor = 0.0;

	/** A number that indicates how smooth a pie slice should be. */
	private double sliceSmoothness = 0.9;

	/**
	 * This holds one PieChartEntity per built slice, at the same index as the model value.
	 */
	private Vector entities = new Vector(1);
	private double totalValue = 0;
	private PieChartEntity draggedEntity;
	private boolean explodingEnabled = true;
	private boolean zoomingEnabled = true;
	private boolean enableListeners = true;
	private boolean zoomingDrag, explodingDrag;
	private Point dragStart = null;
	private Point lastDragPoint = null;
	private IndexedChartElementEntity selectedEntity = null;
	/**
	 * This is the pie center in the mappers' plane coordinates. Slice, explode and label positions
	 * are offsets from it.
	 */
	private double centerX = 0.5, centerY = 0.5;
	/**
	 * This is set at the start of each draw and is null before the first one.
	 */
	protected Projector3D projector;

	protected final ChartDataModel1D model;

	public final PlaneMapper topMapper;
	public final PlaneMapper bottomMapper;

	private Area3DSet topSet, sideSet, bottomSet;
	private Hashtable sideSlices = new Hashtable();

	private Image emptyImage = null;

	/**
	 * Per-chart bookkeeping for pie series, keyed by Chart in each hashtable.
	 */
	protected static class PieSeriesManager {
		private ObjectArray series;
		private Hashtable topSets = new Hashtable(), sideSets = new Hashtable(), bottomSets = new Hashtable();
		private Hashtable totals = new Hashtable(), counts = new Hashtable();

		public PieSeriesManager() {
			series = new ObjectArray();
		}

		void addSeries(PieSeries3D ser) {
			if (series.indexOf(ser) != -1) {
				return; // already added
			}
			if (ser instanceof PieSeries3D) {
				series.addElement(ser);
				// Adding a series resets its chart's counter to -1.
				counts.put(ser.chart(), new Integer(-1)); // resets counter
			}
		}

		void removeSeries(PieSeries3D ser) {
			counts.remove(ser.chart());
			series.removeElement(ser);
		}

		// How many series on this chart
		int countSeries(Chart chart) {
			int l = 0;
			for (int i = 0; i < series.size(); i++) {
				if (((PieSeries3D) series.elementAt(i)).chart().equals(chart)) {
					l++;
				}
			}
			return l;
		}

		// Index of the series among the series of the same chart
		int seriesIndex(PieSeries3D ser, Chart chart) {
			int l = -1;
			for (int i = 0; i < series.size(); i++) {
				if (((PieSeries3D) series.elementAt(i)).chart().equals(chart)) {
					l++;
				}
				if (((PieSeries3D) series.elementAt(i)).equals(ser)) {
					return l;
				}
			}
			return l;
		}

		// Number of segments of all series on this chart
		int segmentCount(Chart chart) {
			int l = 0;
			for (int i = 0; i < series.size(); i++) {
				if (((PieSeries3D) series.elementAt(i)).chart().equals(chart)) {
					l += ((PieSeries3D) series.elementAt(i)).entities.size();
				}
			}
			return l;
		}

		Area3DSet getTopSet(Chart chart) {
			return (Area3DSet) topSets.get(chart);
		}

		Area3DSet getSideSet(Chart chart) {
			return (Area3DSet) sideSets.get(chart);
		}

		Area3DSet getBottomSet(Chart chart) {
			return (Area3DSet) bottomSets.get(chart);
		}

		Area3DSet putTopSet(Chart chart, Area3DSet set) {
			return (Area3DSet) topSets.put(chart, set);
		}

		Area3DSet putSideSet(Chart chart, Area3DSet set) {
			return (Area3DSet) sideSets.put(chart, set);
		}

		Area3DSet putBottomSet(Chart chart, Area3DSet set) {
			return (Area3DSet) bottomSets.put(chart, set);
		}

		double getTotal(Chart chart) {
			// putTotal must have run for this chart first; otherwise the cast of the missing entry
			// throws a NullPointerException.
			return ((Double) totals.get(chart)).doubleValue();
		}

		void putTotal(Chart chart, double val) {
			totals.put(chart, new Double(val));
		}

		int getCount(Chart chart) {
			// The counter exists from addSeries until removeSeries for that chart; outside that
			// span this throws.
			return ((Integer) counts.get(chart)).intValue();
		}

		void putCount(Chart chart, int count) {
			counts.put(chart, new Integer(count));
		}

		void clearAll() {
			series.removeAllElements();
			topSets.clear();
			sideSets.clear();
			bottomSets.clear();
			totals.clear();
			counts.clear();
		}

		static ObjectArray getSeries(PieSeriesManager m) {
			return m.series;
		}

	}

	/**
	 * Presents a 2D model as slices: y values become slice values, and x values, via toString,
	 * become labels.
	 */
	private static class ModelAdapter_2Dto1D implements ChartDataModel1D, ChartDataModelAnnotations {

		private ChartDataModel2D model;

		ModelAdapter_2Dto1D(ChartDataModel2D model) {
			this.model = model;
		}

		public int getValueCount() {
			return model.getValueCount();
		}

		public Object getValueAt(int index) {
			return model.getYValueAt(index);
		}

		public void addListener(ChartDataModelListener listener) {
			model.addListener(listener);
		}

		public void removeListener(ChartDataModelListener listener) {
			model.removeListener(listener);
		}

		public String getDescriptionAt(int index) {
			if (model instanceof ChartDataModelAnnotations) {
				return ((ChartDataModelAnnotations) model).getDescriptionAt(index);
			}
			double sum = 0;
			for (int i = 0; i < model.getValueCount(); i++) {
				sum += ((Number) model.getYValueAt(i)).doubleValue();
			}
			double d = ((Number) model.getYValueAt(index)).doubleValue();

			// The share is truncated to a whole percent. Example: 1 of 3 gives "33%".
			return (int) (d * 100 / sum) + "%";
		}

		public String getLabelAt(int index) {
			if (model instanceof ChartDataModelAnnotations) {
				return ((ChartDataModelAnnotations) model).getLabelAt(index);
			}
			Object x = model.getXValueAt(index);
			return x == null ? null : x.toString();
		}
	}

	public PieSeries3D(ChartDataModel2D model, PlaneMapper topMapper, PlaneMapper bottomMapper) {
		this(new ModelAdapter_2Dto1D(model), topMapper, bottomMapper, 0.6, 0);
	}

	public PieSeries3D(ChartDataModel1D model, PlaneMapper topMapper, PlaneMapper bottomMapper, double pieRadius, double sizeFactor) {
		super(model);
		style.setTag("pie3D");
		this.model = model;
		this.topMapper = topMapper;
		this.bottomMapper = bottomMapper;
		this.initPieRadius = pieRadius;
		this.sizeFactor = sizeFactor;
		double angle = 0;
		// following code is needed to group all small portions to one slice
		double sumMiniAngle = 0;
		// last entity index with angle greater than minimally accepted
		int lastRealIndex = 0;

		int valueCount = model.getValueCount();
		// At most 180 slices are built. sumValues still adds every model value, so beyond the cap
		// the built slices cover less than the full circle.
		if (valueCount > 180) {
			valueCount = 180;
		}
		entities.setSize(valueCount);

		totalValue = sumValues();

		// Slices under half a degree get span 0, and their angle is carried into the next slice of
		// at least half a degree, so the starts stay contiguous. Example: value 1 of a total of
		// 1000 is 0.36 degrees and is folded forward. The percent still reflects the slice's own
		// value.
		for (int i = 0; i < entities.size(); i++) {
			double value = ((Number) model.getValueAt(i)).doubleValue();
			double span = value / totalValue * 2 * Math.PI;

			double spanInDegrees = span * (180 / Math.PI);
			if (spanInDegrees < 1 / 2.0) {
				sumMiniAngle += span;
				span = 0;
			} else {
				span += sumMiniAngle;
				sumMiniAngle = 0;
				lastRealIndex = i;
			}
			double percent = (value / totalValue * 100);
			// The initial explode distance is (pieRadius - 0.1) * sizeFactor. Example: 0.6 and 0.5
			// give 0.25. With the default sizeFactor of 0, no slice starts exploded.
			entities.setElementAt(new PieChartEntity((pieRadius - 0.1) * this.sizeFactor, span, angle, value, percent), i);

			// Handle last element
			if (i == entities.size() - 1) {
				// Angle still carried after the last slice goes to the last slice of at least half
				// a degree. lastRealIndex starts at 0, so if every slice is tiny, slice 0 takes
				// the whole circle.
				PieChartEntity entity = (PieChartEntity) entities.elementAt(lastRealIndex);
				entity.setAngles(entity.getSpan() + sumMiniAngle, entity.getStart());
			}
			angle += span;
		}
	}

	public PieSeries3D(ChartDataModel1D model) {
		this(model, new PlaneMapper3DZ(0.5), new PlaneMapper3DZ(0.4), 0.6, 0);
	}

	public PieSeries3D(ChartDataModel2D model) {
		this(model, new PlaneMapper3DZ(0.5), new PlaneMapper3DZ(0.4));
	}

	public PieSeries3D(ChartDataModel1D model, PlaneMapper upper, PlaneMapper lower) {
		this(model, upper, lower, 0.6, 0);
	}

	public PieSeries3D(ChartDataModel1D model, PlaneMapper top, PlaneMapper bottom, double sizeFactor) {
		this(model, top, bottom, 0.6, sizeFactor);
	}

	public PieSeries3D(ChartDataModel2D model, PlaneMapper upper, PlaneMapper lower, double pieRadius, double sizeFactor) {
		this(new ModelAdapter_2Dto1D(model), upper, lower, pieRadius, sizeFactor);
	}

	public PieSeries3D(ChartDataModel2D model, PlaneMapper mapper, PlaneMapper bottom, double sizeFactor) {
		this(new ModelAdapter_2Dto1D(model), mapper, bottom, 0.6, sizeFactor);
	}

	public Projector projector() {
		return projector;
	}

	public PlaneMapper getTopMapper() {
		return topMapper;
	}

	/**
	 * Disables/enables pie zooming.
	 * 
	 * @param enable
	 *            true enables zooming, false disables.
	 */
	public void enableZooming(boolean enable) {
		zoomingEnabled = enable;
	}

	/**
	 * Disables/enables pie exploding.
	 * 
	 * @param enable
	 *            true enables exploding, false disables.
	 */
	public void enableExploding(boolean enable) {
		explodingEnabled = enable;
	}

	/**
	 * The radius is clamped to [0.2, 1.0]. Only initPieRadius changes; seriesR, which drawing
	 * uses, picks it up in activate.
	 */
	public void setPieRadius(double rad) {
		if (rad < 0.2) {
			rad = 0.2;
		}
		if (rad > 1.0) {
			rad = 1.0;
		}
		initPieRadius = rad;
	}

	/**
	 * This returns the current outer radius including zoom, not the value given to setPieRadius.
	 */
	public double getPieRadius() {
		return seriesR;
	}
	
	/**
	 * The distance is clamped to [0, seriesR - 0.1]. The index must lie within the built slices, at most 180.
	 */
	public void setExplodeRadius(int entity_idx, double rad) {
		PieChartEntity ent = (PieChartEntity) entities.elementAt(entity_idx);
		if (rad < 0.0) {
			rad = 0.0;
		}
		if (rad > seriesR - 0.1) {
			rad = seriesR - 0.1;
		}
		ent.setExplode(rad);
	}

	public Legend.Entry[] createLegendEntries() {
		// The array is sized by the full model count. For a model without annotations every entry
		// stays null.
		Legend.Entry[] entries = new Legend.Entry[model.getValueCount()];
		if (!(model instanceof ChartDataModelAnnotations)) {
			return entries;
		}
		for (int i = 0; i < entries.length; i++) {
			String text = ((ChartDataModelAnnotations) model).getLabelAt(i);
			LegendSymbol symbol = new LegendBoxSymbol(style.getSubStyle("" + i));
			symbol.setReferencedEntity(getSegmentEntity(i));
			entries[i] = new Legend.Entry(text, symbol);
		}
		return entries;
	}

	/**
	 * Style sub-names are the slice index as a string, matching "" + i in drawSlices.
	 */
	public void setSegmentColor(int index, Color color) {
		style.setColor("" + index, "fill", color);
	}

	public void setFocusColor(Color color) {
		style.setBackground("focus", color);
	}

	/**
	 * 
	 * Returns true if pie zooming is enabled.
	 * 
	 * 
	 * @return boolean
	 */
	public boolean isZoomingEnabled() {
		return zoomingEnabled;
	}

	/**
	 * Returns true if pie exploding is enabled.
	 * 
	 * @return boolean
	 */
	public boolean isExplodingEnabled() {
		return explodingEnabled;
	}

	/**
	 * Sets label position related to segments - inside or outside, or hides
	 * the labels. The default value is LABEL_HIDDEN.
	 * 
	 * @param position
	 *            - PieSeries3D.LABEL_POSITION_INSIDE,
	 *            PieSeries3D.LABEL_POSITION_OUTSIDE or PieSeries3D.LABEL_HIDDEN.
	 */
	public void setLabelPosition(int position) {
		labelPosition = position;
	}

	/**
	 * Sets number of digits to show after a decimal point when VALUE_LABELS or
	 * PERCENT_LABELS is used. Negative values are treated as 0.
	 * 
	 * @param numberPrecision
	 *            - the number of digits to show after a decimal point.
	 */
	public void setNumberPrecision(int numberPrecision) {
		if (numberPrecision < 0) {
			this.numberPrecision = 0;
			return;
		}
		this.numberPrecision = numberPrecision;
	}

	public int getPrecision() {
		return this.numberPrecision;
	}

	/**
	 * Decides the content of labels.
	 * 
	 * @param visibility
	 *            - VALUE_LABELS, PERCENT_LABELS (default) or CUSTOM_LABELS.
	 */
	public void setLabelVisibility(int visibility) {
		labelVisibility = visibility;
	}

	/**
	 * Sets label position, label visibility and number precision at once.
	 * 
	 * @param position
	 *            - LABEL_POSITION_INSIDE, LABEL_POSITION_OUTSIDE or LABEL_HIDDEN
	 * @param visibility
	 *            - CUSTOM_LABELS, VALUE_LABELS or PERCENT_LABELS
	 * @param precision
	 *            - the number of digits to show after a decimal point
	 */
	public void setLabelModifiers(int position, int visibility, int precision) {
		// Unlike setNumberPrecision, a negative precision is stored as given.
		labelPosition = position;
		labelVisibility = visibility;
		numberPrecision = precision;
	}

	/**
	 * Sets the factor for the angle step used when drawing the rim of a pie
	 * slice.
	 * 
	 * @param smoothness
	 *            - level of smoothness to draw
	 */
	public void setSliceSmoothnessLevel(double smoothness) {
		sliceSmoothness = smoothness;
	}

	/**
	 * Use an image instead of <no data> when a pie series has no data. The
	 * image will be positioned in center.
	 * 
	 * @param path
	 *            if null let default <no data> label show. Else try to show
	 *            this image.
	 */
	public void setEmptyImage(String path) {
		if (path == null) {
			emptyImage = null;
			return;
		}
		// The Frame serves only as the component for the toolkit and MediaTracker. The call blocks
		// until loading ends. An interrupt is ignored, and the image is kept only if it loaded
		// completely.
		Frame parent = new Frame();
		emptyImage = parent.getToolkit().getImage(path);
		MediaTracker mediatracker = new MediaTracker(parent);
		mediatracker.addImage(emptyImage, 0);
		try {
			mediatracker.waitForID(0);
		} catch (InterruptedException _ex) {
		}

		if (mediatracker.statusID(0, true) != MediaTracker.COMPLETE) {
			emptyImage = null; // no image found
		}
	}

	/**
	 * Returns smoothness level for drawing slices.
	 * 
	 * @return double
	 */
	public double getSliceSmoothnessLevel() {
		return sliceSmoothness;
	}

	/**
	 * Returns the IndexedChartElementEntity of a segment of this chart series.
	 * 
	 * @param entityIndex
	 *            Index of the segment.
	 */
	public ChartEntity getSegmentEntity(int entityIndex) {
		return new IndexedChartElementEntity(this, model, entityIndex);
	}

	public void modelChanged(ChartDataModelChangeEvent event) {
		int oldEntitiesNumber = entities.size();
		double angle = 0;
		double sumMiniAngle = 0;
		int lastRealIndex = 0;

		totalValue = sumValues();

		int valueCount = model.getValueCount();
		if (valueCount > 180) {
			valueCount = 180;
		}
		entities.setSize(valueCount);

		// This applies the same grouping as the constructor. Existing entities are reused, so
		// their explode distances survive a data change. Only slots beyond the previous count
		// start at explode 0.
		for (int i = 0; i < entities.size(); i++) {
			PieChartEntity entity = (PieChartEntity) entities.elementAt(i);
			// slots added by setSize are empty
			if (entity == null) {
				entity = new PieChartEntity(0, 0, 0);
			}

			double value = ((Number) model.getValueAt(i)).doubleValue();
			double span = (value / totalValue * 2 * Math.PI);

			double spanInDegrees = span * (180 / Math.PI);
			if (spanInDegrees < 1 / 2.0) {
				sumMiniAngle += span;
				span = 0;
			} else {
				span += sumMiniAngle;
				sumMiniAngle = 0;
				lastRealIndex = i;
			}
			double percent = (value / totalValue * 100);

			entity.setAngles(span, angle);
			entity.setValue(value);
			entity.setPercent(percent);
			if (i >= oldEntitiesNumber) {
				entity.setExplode(0);
			}
			entities.setElementAt(entity, i);

			// Handle last element
			if (i == entities.size() - 1) {
				PieChartEntity lastEntity = (PieChartEntity) entities.elementAt(lastRealIndex);
				lastEntity.setAngles(lastEntity.getSpan() + sumMiniAngle, lastEntity.getStart());
			}
			angle += span;
		}
		repaint();
	}

	public void activate() {
		super.activate();
		chart().container().addMouseListener(this);
		chart().container().addMouseMotionListener(this);
		model.addListener(this);
		// seriesR is reset here, so a value from setPieRadius shows only after the next
		// activation, and any zoom is lost on reactivation. Until then seriesR holds the field
		// default of 0.6, whatever radius the constructor received.
		seriesR = initPieRadius;
	}

	/**
	 * This undoes what activate registered, in reverse order.
	 */
	public void deactivate() {
		chart().container().removeMouseListener(this);
		chart().container().removeMouseMotionListener(this);
		model.removeListener(this);
		super.deactivate();
	}

	private double sumValues() {
		double sum = 0;
		for (int i = 0; i < model.getValueCount(); i++) {
			sum += ((Number) model.getValueAt(i)).doubleValue();
		}
		return sum;
	}

	public void draw(Graphics g) {
		projector = (Projector3D) chart().projector();

		// With a zero total no geometry or hot spots are built. Either the empty image is centered
		// on the projected center, or a filled circle with a title is drawn.
		if (totalValue == 0) {
			// draw indicators of zero series

			Point3D center = new Point3D(0, 0, 0);
			projector.untransform(center);

			Point centerPrj = projector.project(center);

			if (emptyImage != null) {
				g.drawImage(emptyImage, centerPrj.x - emptyImage.getWidth(null) / 2, centerPrj.y - emptyImage.getHeight(null) / 2, null);
				return;
			}

			Point3D point = new Point3D(1, 0, 0);
			projector.untransform(point);
			Point onePrj = projector.project(point);

			// This is screen pixels per unit of x, taken from projecting (1,0,0). The circle
			// radius is that times seriesR. Example: 200 pixels and seriesR 0.6 give 120.
			int oneR = onePrj.x - centerPrj.x;

			// hot spot and circle
			int r = (int) (oneR * seriesR);
			int radius = r;
			Rectangle indicatorBounds = new Rectangle(centerPrj.x - radius, centerPrj.y - radius, radius * 2, radius * 2);
			indicatorBounds.grow(1, 1);

			Color color = (style.getBackground("empty") == null) ? Color.lightGray : style.getBackground("empty");
			g.setColor(color);
			g.fillOval(indicatorBounds.x, indicatorBounds.y, indicatorBounds.width, indicatorBounds.height);

			color = (style.getForeground("empty") == null) ? Color.black : style.getForeground("empty");
			g.setColor(color);
			g.drawOval(indicatorBounds.x, indicatorBounds.y, indicatorBounds.width, indicatorBounds.height);

			// text
			String text = (style.getObject("empty", "title") == null) ? "<no data>" : (String) style.getObject("empty", "title");

			if (text != null) {
				Font font = style.getFont("empty");
				g.setFont(font);
				FontMetrics metrics = g.getFontMetrics();
				int textWidth = 0;
				// This is a string comparison, so versions such as "1.3.1" sort before "1.4" and
				// use the SpecialSymbols width.
				if (System.getProperty("java.version").compareTo("1.4") < 0) {
					textWidth = SpecialSymbols.getStringWidth(metrics, text);
				} else {
					textWidth = metrics.stringWidth(text);
				}
				int textAscent = metrics.getAscent();
				int textDescent = metrics.getDescent();

				g.drawString(text, indicatorBounds.x + indicatorBounds.width / 2 - textWidth / 2, indicatorBounds.y + indicatorBounds.height / 2
						+ (textAscent - textDescent) / 2);
			}

			return;
		}

		// Fresh sets are created each draw. drawSlices fills them, then mapHotSpots and
		// drawSurface read them, so these three calls must stay in this order.
		this.topSet = new Area3DSet();
		this.sideSet = new Area3DSet();
		this.bottomSet = new Area3DSet();
		this.sideSlices = new Hashtable();

		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

		boolean draft = chart().isDraftMode();

		if (chart().isDraftMode()) {
			Graphics2DFallback.strategy.setAntialiasing(g, false);
		}

		drawSlices(draft);

		mapHotSpots(draft);

		drawSurface(g, draft);
	}

	private void drawSurface(Graphics g, boolean draft) {
		// create default environment
		Environment3D env = new Environment3D(this.projector);
		env.setLightVector(new Vector3D(2, 0, 1));

		// draw bottom faces
		for (int i = 0; i < bottomSet.size(); i++) {
			String sub = "" + i;
			Graphics2DFallback.strategy.setStroke(g, style.getStroke(sub));
			if (!draft) {
				Graphics2DFallback.strategy.setComposite(g, style.getComposite(sub));
			}
			((Polygon3D) bottomSet.polygonAt(i)).draw(g, env);
			Graphics2DFallback.strategy.setStroke(g, null);
			Graphics2DFallback.strategy.setComposite(g, null);
		}

		// draw side faces
		Area3D[] side = sideSet.toZSortedArray();
		for (int i = 0; i < side.length; i++) {
			String sub = "" + sideSlices.get(side[i]);
			Graphics2DFallback.strategy.setStroke(g, style.getStroke(sub));
			if (!draft) {
				Graphics2DFallback.strategy.setComposite(g, style.getComposite(sub));
			}
			side[i].draw(g, env);
			Graphics2DFallback.strategy.setStroke(g, null);
			Graphics2DFallback.strategy.setComposite(g, null);
		}

		// draw top faces
		for (int i = 0; i < topSet.size(); i++) {
			String sub = "" + i;
			Graphics2DFallback.strategy.setStroke(g, style.getStroke(sub));
			// Unlike the other face loops, the composite is applied here in draft mode too.
			Graphics2DFallback.strategy.setComposite(g, style.getComposite(sub));
			((Polygon3D) topSet.polygonAt(i)).draw(g, env);
			Graphics2DFallback.strategy.setStroke(g, null);
			Graphics2DFallback.strategy.setComposite(g, null);
		}

		// draw labels
		if (!draft) {
			if (labelPosition == LABEL_POSITION_OUTSIDE) {
				drawOutsideLabels(g);
			}
			if (labelPosition == LABEL_POSITION_INSIDE) {
				drawInsideLabels(g);
			}
		}
	}

	private void mapHotSpots(boolean draft) {
		HotSpotMap hotSpotMap = chart().container().getHotSpotMap();

		// default environment
		Environment3D env = new Environment3D(this.projector);
		env.setLightVector(new Vector3D(2, 0, 1));

		// sort side set in z order
		Area3D[] side = this.sideSet.toZSortedArray();

		// map hot spots
		if (!draft) {
			// The array is indexed by slice, via the Integer tag each top polygon carries.
			PolygonBuffer[] buff = new PolygonBuffer[entities.size()];
			// * initialize buffer with top polygons
			for (int i = 0; i < topSet.size(); i++) {
				Polygon3D pl3D = (Polygon3D) topSet.polygonAt(i);
				int index = ((Integer) pl3D.tag).intValue();
				Polygon pl = pl3D.project(env);
				buff[index] = new PolygonBuffer(pl);
			}
			// * merge in side faces
			for (int i = 0; i < side.length; i++) {
				// Untagged faces, the radial edges, are skipped. A rim face holds the same Point3D
				// objects as its slice's top polygon, so their projected vertices match exactly
				// and can be merged. Only rim faces turned toward the viewer are merged, so a
				// slice's hot spot covers its top plus its visible rim.
				Integer I = (Integer) side[i].tag;
				if (I == null) {
					continue;
				}
				if (!side[i].isBackface(env)) {
					Polygon pl = side[i].project(env);
					buff[I.intValue()].mergePolygon(pl);
				}
			}
			// * map polygons to hot spot map
			for (int i = 0; i < buff.length; i++) {
				if (buff[i] == null) {
					continue;
				}
				hotSpotMap.mapEntity(getSegmentEntity(i), buff[i].toPolygon());
			}
		}
	}

	private void drawSlices(boolean draft) {
		// nothing to draw without data
		if (totalValue == 0) {
			return;
		}

		// get the maximum explode distance
		maxExplR = 0;
		if (isExplodingEnabled()) {
			for (int i = 0; i < entities.size(); i++) {
				PieChartEntity entity = (PieChartEntity) entities.elementAt(i);
				double explode = entity.getExplode();
				if (maxExplR < explode) {
					maxExplR = explode;
				}
			}
		}

		// compute the inner radius
		pieR = seriesR - maxExplR;

		// general outline of pie slices
		Color outline = style.getColor("outline");

		for (int i = 0; i < entities.size(); i++) {
			// get the series
			PieChartEntity entity = (PieChartEntity) entities.elementAt(i);

			// get the explode
			double explode = 0;
			if (isExplodingEnabled()) {
				explode = entity.getExplode();
			}

			// get the span
			double span = entity.getSpan();

			// get the start
			double start = entity.getStart();

			// get the middle
			double middle = entity.getMiddle();

			// create the x & y explode center
			double xx = centerX + explode * Math.sin(middle);
			double yy = centerY + explode * Math.cos(middle);

			// get the color
			Color fill = style.getColor("" + i, "fill");
			// create tag
			Integer I = new Integer(i);
			// is selected
			boolean isSelect = (style.getFlag("" + i, "selection") == 1);
			// draw the slice
			addSliceGeometry(xx, yy, pieR, start, span, fill, outline, I, isSelect, !draft);
		}
	}

	private void addSliceGeometry(double x, double y, double radius, double startAngle, double spanAngle, Color color, Color outlineColor,
			Object tag, boolean isSelected, boolean shade) {
		AmbientSurfaceColor fillColor;
		AmbientSurfaceColor shadowColor;

		// set up fill color
		if (style.getFlag("renderFlat") == 1) {
			fillColor = new AmbientSurfaceColor(color, 0.0F);
			shadowColor = new AmbientSurfaceColor(color, 0.0F);
		} else {
			fillColor = new AmbientSurfaceColor(color, 0.4F);
			shadowColor = new AmbientSurfaceColor(color, 0.9F);
		}

		Point3DArray upColor = new Point3DArray();
		Point3DArray bpColor = new Point3DArray();

		// get center point
		Point3D upCenter = (Point3D) topMapper.map(x, y);
		Point3D bpCenter = (Point3D) bottomMapper.map(x, y);

		// transform center points
		projector.transform(upCenter);
		projector.transform(bpCenter);

		// compute the angle step from the projected radius
		Point loc = projector.project(topMapper.map(x, y));
		Point off = projector.project(topMapper.map(x - radius, y - radius));
		// This is the projected distance from the center to the offset corner, times radius. A
		// larger on-screen pie gives a larger pdst and so a finer step.
		double pdst = Math.sqrt((loc.x - off.x) * (loc.x - off.x) + (loc.y - off.y) * (loc.y - off.y)) * radius;

		// first point
		Point3D lastup = (Point3D) topMapper.map(x, y);
		projector.transform(lastup);
		Point3D lastbp = (Point3D) bottomMapper.map(x, y);
		projector.transform(lastbp);
		Point3D firstup = lastup;
		Point3D firstbp = lastbp;

		double angle = startAngle;
		// The angle step in radians is smoothness times radius/seriesR over sqrt(pdst). Example:
		// smoothness 0.9, radius equal to seriesR and pdst 100 give 0.09. With pdst 0, da is 0 and
		// only the two edge points are placed.
		double da = (pdst == 0) ? 0 : sliceSmoothness * radius / seriesR / Math.sqrt(pdst);

		boolean alignSide = true;
		double min = startAngle + spanAngle;

		// plot outer edge for out and in
		for (int i = 0; ; i++) {
			double xpos = radius * Math.sin(angle) + x;
			double ypos = radius * Math.cos(angle) + y;

			Point3D up = (Point3D) topMapper.map(xpos, ypos);
			projector.transform(up);
			upColor.addPoint(up);
			Point3D bp = (Point3D) bottomMapper.map(xpos, ypos);
			projector.transform(bp);
			bpColor.addPoint(bp);

			// Do side stuff
			if (shade || alignSide) {
				Rectangle3D face = new Rectangle3D(lastbp, bp, up, lastup, alignSide ? fillColor : shadowColor, alignSide ? outlineColor : null);
				if (!alignSide) {
					face.tag = tag;
				}
				sideSet.addPolygon(face);
				sideSlices.put(face, tag);
			}

			lastup = up;
			lastbp = bp;

			// Exact equality ends the loop. It holds because the clamp below sets angle to min,
			// and with da 0 the angle jumps straight to min. A zero-span slice stops after the
			// first pass.
			if (angle == min) {
				break;
			}

			if (alignSide) {
				if (da == 0) {
					angle = min;
				} else {
					// The first step after the start edge is da plus the fractional part of
					// angle/da times da, and later steps are plain da. Example: angle 1.05 and da
					// 0.1 give 1.05 + 0.05 + 0.1 = 1.2.
					angle += (angle / da - Math.floor(angle / da)) * da + da;
				}
			} else {
				// constant steps
				angle += da;
			}

			// Don't allow the angle to exceed the end angle
			if (angle > min) {
				angle = min;
			}
			alignSide = false;
		}

		// finish off
		upColor.addPoint(upCenter);
		bpColor.addPoint(bpCenter);

		Point3D firstup2 = upCenter;
		Point3D firstbp2 = bpCenter;

		// closing side face towards the center
		if ((spanAngle > 0) && (isExplodingEnabled())) {
			Rectangle3D face = new Rectangle3D(firstbp2, lastbp, lastup, firstup2, fillColor, outlineColor);
			sideSet.addPolygon(face);
			sideSlices.put(face, tag);
		}

		// A zero-span slice has a single rim point. It is repeated so the top and bottom polygons
		// still get three vertices.
		if (spanAngle == 0) {
			upColor.addPoint(lastup);
			bpColor.addPoint(lastbp);
		}

		// add faces to face set
		Polygon3D bPlane = new Polygon3D(bpColor.toArray(), fillColor, Color.darkGray);
		bPlane.tag = tag;
		bottomSet.addPolygon(bPlane);

		// selected/not selected
		if (isSelected) {
			Color selectColor = style.getBackground("focus");
			if (selectColor == null) {
				selectColor = Color.black;
			}
			fillColor = new AmbientSurfaceColor(selectColor, 0.4F);
		}

		// up plane
		Polygon3D uPlane = new Polygon3D(upColor.toArray(), fillColor, Color.darkGray);
		uPlane.tag = tag;
		topSet.addPolygon(uPlane);
	}

	private void drawOutsideLabels(Graphics g) {
		HotSpotMap hotSpotMap = chart().container().getHotSpotMap();

		// labels need an annotated model
		if (!(model instanceof ChartDataModelAnnotations)) {
			return;
		}

		ObjectArray tmpLabels = new ObjectArray();

		Point centerTop = projector().project(topMapper.map(centerX, centerY));
		Point centerBot = projector().project(bottomMapper.map(centerX, centerY));

		for (int i = 0; i < entities.size(); i++) {
			// get the series
			PieChartEntity entity = (PieChartEntity) entities.elementAt(i);

			// get the explode
			double explode = 0;
			if (isExplodingEnabled()) {
				explode = entity.getExplode();
			}

			// get the middle
			double middle = entity.getMiddle();

			double dat = Double.NaN;
			String percentSign = "";
			// Any labelVisibility other than VALUE_LABELS or PERCENT_LABELS leaves dat as NaN and
			// falls back to the model's label.
			if (labelVisibility == VALUE_LABELS) {
				dat = entity.getValue();
			} else if (labelVisibility == PERCENT_LABELS) {
				dat = entity.getPercent();
				percentSign = "%";
			}

			String str;
			// Use custom labels when value/percent rules are not valid.
			if (Double.isNaN(dat)) {
				str = ((ChartDataModelAnnotations) model).getLabelAt(i);
			} else {
				if (numberPrecision == 0) {
					int num = (int) Math.round(dat);
					Integer nInt = new Integer(num);
					str = nInt.toString() + percentSign;
				} else {
					// This rounds to numberPrecision digits. Example: 12.3456 at 2 gives 1235 /
					// 100 = 12.35. Double.toString drops trailing zeros, so 12.3 shows as "12.3",
					// not "12.30".
					double num = Math.round(dat * (Math.pow(10, numberPrecision)));
					double val = num / (Math.pow(10, numberPrecision));
					Double dd = new Double(val);
					str = dd.toString() + percentSign;
				}
			}

			// skip segments without a label
			if (str == null) {
				continue;
			}

			// create the outside explode center
			Point rim3 = projector().project(bottomMapper.map((pieR + explode) * Math.sin(middle) + centerX, (pieR + explode) * Math.cos(middle) + centerY));
			Point rim4 = projector().project(topMapper.map((pieR + explode) * Math.sin(middle) + centerX, (pieR + explode) * Math.cos(middle) + centerY));

			// define label: determines which point on the roof or floor of the
			// pie should be used as the label's anchor
			Point anchor = (rim3.y < centerBot.y) ? rim4 : rim3;
			Point center = (rim3.y < centerBot.y) ? centerTop : centerBot;

			// get the align
			String tag = "label." + i;
			Font labelFont = style.getFont(tag);
			FontMetrics fm = g.getFontMetrics(labelFont);
			int fontHeight = fm.getHeight();

			// get the textWidth by finding width of offset-padded label
			int textWidth = fm.stringWidth(" " + str + " ");

			double angle = middle;
			if (projector() instanceof SimpleProjector3D) {
				// The angle is made relative to the projector's rotation, turned by π and kept in
				// [0, 2π). A positive sine puts the label to the right of the anchor; otherwise it
				// goes to the left.
				angle = middle - ((SimpleProjector3D) projector()).getRotationAngle();
				if (angle < 0) {
					angle = 2 * Math.PI + angle;
				}
			}

			angle = angle - Math.PI;

			if (angle < 0) {
				angle = 2 * Math.PI + angle;
			}

			// create bounds depending on angle position
			Rectangle bounds = new Rectangle(
					((Math.sin(angle) > 0) ? anchor.x : anchor.x - textWidth), 
					(center == centerTop) ? 
							anchor.y - fontHeight * 2 
							: anchor.y + fontHeight, 
					textWidth,
					fontHeight);

			// create and add label
			tmpLabels.addElement(new Label(i, str, labelFont, bounds, angle, anchor, center));
		}

		// create new labels from tmpLabels
		Label[] labelBuff = new Label[tmpLabels.size()];
		tmpLabels.toArray(labelBuff);

		// The layouter may move labels and set their elbows. Null entries are skipped.
		labelLayouter.layout(labelBuff);
		for (int i = 0; i < labelBuff.length; i++) {
			if (labelBuff[i] == null) {
				continue;
			}
			labelBuff[i].paint(g);
			// resolve hot spot
			hotSpotMap.mapEntity(getSegmentEntity(labelBuff[i].index), labelBuff[i].bounds);
		}
	}

	private void drawInsideLabels(Graphics g) {
		// labels need an annotated model
		if (!(model instanceof ChartDataModelAnnotations)) {
			return;
		}

		HotSpotMap hotSpotMap = chart().container().getHotSpotMap();

		// loop through each slice
		double pr = seriesR - maxExplR;

		for (int i = 0; i < entities.size(); i++) {
			// get the series
			PieChartEntity entity = (PieChartEntity) entities.elementAt(i);

			// get the explode
			double explode = 0;
			if (isExplodingEnabled()) {
				explode = entity.getExplode();
			}

			// get the middle
			double middle = entity.getMiddle();

			double dat = Double.NaN;
			String percentSign = "";
			if (labelVisibility == VALUE_LABELS) {
				dat = entity.getValue();
			} else if (labelVisibility == PERCENT_LABELS) {
				dat = entity.getPercent();
				percentSign = "%";
			}

			String str;
			// Use custom labels when value/percent rules are not valid.
			if (Double.isNaN(dat)) {
				str = ((ChartDataModelAnnotations) model).getLabelAt(i);
			} else {
				if (numberPrecision == 0) {
					int num = (int) Math.round(dat);
					Integer nInt = new Integer(num);
					str = nInt.toString() + percentSign;
				} else {
					double num = Math.round(dat * (Math.pow(10, numberPrecision)));
					double val = num / (Math.pow(10, numberPrecision));
					Double dd = new Double(val);
					str = dd.toString() + percentSign;
				}
			}

			// skip segments without a label
			if (str == null) {
				continue;
			}

			// create the inside explode center
			Point anchor = projector.project(topMapper.map((2.0 * pr / 3.0 + explode) * Math.sin(middle) + centerX,
					(2.0 * pr / 3.0 + explode) * Math.cos(middle) + centerY));

			// get the align
			String tag = "label." + i;
			FontMetrics fm = g.getFontMetrics(style.getFont(tag));
			Color labelColor = style.getForeground(tag);

			// get the textHeight
			int textHeight = fm.getAscent() - fm.getDescent();

			// get the textWidth
			int textWidth = fm.stringWidth(str);

			// create bounds depending on angle position
			Rectangle bounds = new Rectangle(textWidth, textHeight);
			bounds.x = anchor.x - bounds.width / 2;
			bounds.y = anchor.y - bounds.height / 2;
			g.setColor(labelColor);
			g.drawString(str, bounds.x, bounds.y + bounds.height);

			// resolve hot spot
			hotSpotMap.mapEntity(getSegmentEntity(i), bounds);
		}
	}

	public void mouseClicked(MouseEvent e) {
		if (!e.isConsumed()) {
			// A click ends any drag state and leaves draft mode, so the next repaint draws labels
			// and hot spots again.
			if (zoomingDrag || explodingDrag) {
				zoomingDrag = false;
				explodingDrag = false;
				dragStart = null;
				lastDragPoint = null;
				selectedEntity = null;
				draggedEntity = null;
			}
		}
		chart().setDraftMode(false);
		repaint();

		e.consume();
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {

		if (!chart().container().getComponent().contains(e.getPoint())) {
			return;
		}

		boolean explodingPossible = true;

		ChartEntity en = chart().container().getHotSpotMap().findEntityAt(e.getPoint());

		// A press on a legend entry resolves to its segment but never starts an explode drag, so
		// that selection is dropped.
		if (en instanceof Legend.LegendEntryEntity) {
			en = en.getParentEntity();
			explodingPossible = false;
		}

		if (en instanceof IndexedChartElementEntity && en.getParentEntity() == this) {
			selectedEntity = (IndexedChartElementEntity) en;
			if (explodingPossible) {
				draggedEntity = (PieChartEntity) entities.elementAt(selectedEntity.getIndex());
			} else {
				selectedEntity = null;
			}
		} else {
			selectedEntity = null;
		}

		int zoomModifier = chart().getStyle().getFlag(".", "zoomModifiers");
		int explodeModifier = chart().getStyle().getFlag(".", "explodingModifiers");

		// 17: button 1 with shift, 18: button 1 with ctrl
		zoomingDrag = ((e.getModifiers() == 17) || (e.getModifiers() == zoomModifier));
		explodingDrag = ((e.getModifiers() == 18) || e.getModifiers() == explodeModifier);

		// This returns when a requested drag is disabled.
		if ((zoomingDrag && !isZoomingEnabled()) || (explodingDrag && !isExplodingEnabled())) {
			return;
		}

		// No drag starts without a matching modifier. The style flags zoomModifiers and
		// explodingModifiers add to the built-in values 17 and 18.
		if (((!zoomingDrag && (e.getModifiers() != zoomModifier)) && (!explodingDrag && (e.getModifiers() != explodeModifier)))) {
			return;
		}

		dragStart = e.getPoint();
		if (explodingDrag) {
			lastDragPoint = dragStart;
		}
		// Draft mode skips labels, rim faces and hot spots while dragging. Release or click turns
		// it off.
		chart().setDraftMode(true);
		repaint();

		e.consume();
	}

	public void mouseReleased(MouseEvent e) {
		if (dragStart == null) {
			return;
		}

		if (zoomingDrag) {
			zoomingDrag = false;
		}

		// Only the active kind of drag state is cleared. seriesR and explode distances keep their
		// dragged values.
		if (explodingDrag) {
			lastDragPoint = null;
			selectedEntity = null;
			draggedEntity = null;
		}

		chart().setDraftMode(false);
		dragStart = null;
		repaint();

		e.consume();
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseDragged(java.awt.event.MouseEvent e) {
		if (dragStart == null) {
			return;
		}

		// Events outside the chart bounds are ignored, and dragStart and lastDragPoint are left as
		// they were.
		if (!chart().getBounds().contains(e.getPoint())) {
			return;
		}

		Projector projector = projector();

		if (zoomingDrag) {
			Rectangle rect = chart().getBounds();
			Point p = e.getPoint();

			// Horizontal movement is taken as a fraction of chart width. dragStart moves with each
			// event, so each step applies only the new delta. Example: 50 pixels on a 500-pixel
			// chart add 0.1 to seriesR.
			double diffX = (double) (p.x - dragStart.x) / rect.width;

			dragStart.x = p.x;
			dragStart.y = p.y;
			double newR = seriesR + diffX;
			double newPieR = newR - maxExplR;

			// seriesR stays in [0.2, 0.7]. A change that would leave less than 0.1 of inner radius
			// after the largest explode is dropped. newPieR is computed before clamping.
			if (newR < 0.2) {
				newR = 0.2;
			}

			if (newR > 0.7) {
				newR = 0.7;
			}

			if (newPieR < 0.1) {
				newR = seriesR;
			}

			seriesR = newR;

			repaint();
		}

		if (explodingDrag) {
			if ((dragStart == null) || (selectedEntity == null)) {
				return;
			}

			int width = projector.getProjectionArea().width;

			Point tops = projector.project(getTopMapper().map(centerX, centerY));

			double tmpx = centerX + (0.1 * Math.sin(draggedEntity.getMiddle()));
			double tmpy = centerY + (0.1 * Math.cos(draggedEntity.getMiddle()));

			Point topd = projector.project(getTopMapper().map(tmpx, tmpy));
			// Both vectors point backwards: previous minus current mouse point, and center minus a
			// point along the slice's middle. The cosine of their difference is therefore positive
			// for an outward drag and negative for an inward one.
			double oldAngle = Math.atan2((lastDragPoint.x - e.getX()), (lastDragPoint.y - e.getY()));
			double newAngle = Math.atan2((tops.x - topd.x), (tops.y - topd.y));
			double displacement = Math.sqrt(((double) (lastDragPoint.x - e.getX()) * (lastDragPoint.x - e.getX()) + ((lastDragPoint.y - e.getY()) * (lastDragPoint.y - e.getY()))));

			// Only movement along the slice direction counts, scaled by the projection width.
			// Example: 40 pixels straight outward on a 400-pixel width add 0.1. The result is kept
			// in [0, seriesR - 0.1].
			double explodeDist = draggedEntity.getExplode() + (displacement * Math.cos(oldAngle - newAngle) / width);
			if (explodeDist <= 0) {
				explodeDist = 0;
			}

			if (explodeDist >= (seriesR - 0.1)) {
				explodeDist = seriesR - 0.1;
			}

			draggedEntity.setExplode(explodeDist);
			entities.setElementAt(draggedEntity, selectedEntity.getIndex());

			lastDragPoint = e.getPoint();
			repaint();
		}
		e.consume();
	}

	/**
	 * Per-slice geometry in radians plus its value and percent. middle is recomputed only in the
	 * constructor and setAngles, so span and start must change through setAngles.
	 */
	private class PieChartEntity {

		double explode; // explode value of the pie
		double span; // span value of the pie
		double start; // start value of the pie
		double middle;// middle value of the pie
		double value; // value of the current pie segment
		double percent;// percent value that this pie takes up in pie series

		public PieChartEntity(double explode, double span, double start, double value, double percent) {

			this.explode = explode;
			this.span = span;
			this.start = start;
			this.value = value;
			this.percent = percent;
			this.middle = this.start + this.span / 2;
		}

		public PieChartEntity(double explode, double span, double start) {
			this(explode, span, start, 0, 0);
		}

		public void setExplode(double explode) {
			this.explode = explode;
		}

		public double getExplode() {
			return explode;
		}

		public void setAngles(double span, double start) {
			this.span = span;
			this.start = start;
			this.middle = this.start + this.span / 2;
		}

		public double getSpan() {
			return span;
		}

		public void setValue(double value) {
			this.value = value;
		}

		public double getStart() {
			return start;
		}

		public void setPercent(double percent) {
			this.percent = percent;
		}

		public double getMiddle() {
			return middle;
		}

		public double getValue() {
			return this.value;
		}

		public double getPercent() {
			return this.percent;
		}
	}

	/**
	 * An outside label placed by CircularLabelLayouter. collisionBox is bounds grown to include
	 * the anchor, so other labels also keep clear of the anchor.
	 */
	private class Label extends TextLabelBase implements CircularLabelLayouter.Label {

		// bounds and tick points
		Rectangle bounds, collisionBox;
		Point anchor; // label's point of labelation
		Point target; // projected center of the pie (top or bottom face)

		double angle; // the angle that goes through pie center and anchor
		int index;

		int stress; // vertical y offset applied to label during layout
		int strain; // vertical y offset to bounds of container
		int offsetFromUpper; // vertical distance from upper label
		int offsetFromLower; // vertical distance from lower label
		int originalY;

		Point elbow; // corner of the leader line

		Label(int index, String str, Font font, Rectangle bounds, double angle, Point anchor, Point target) {
			super(str, font);
			this.bounds = bounds;
			// define anchor and target
			this.anchor = anchor;
			this.target = target;
			// index of chart entity label belongs to
			this.index = index;
			// store angle of label orientation
			this.angle = angle;
			// create collision box
			collisionBox = new Rectangle(bounds);
			collisionBox.add(anchor);

			// initialize displacement
			stress = 0;
			strain = 0;

			offsetFromUpper = 0;
			offsetFromLower = 0;

			// for calculating total stress
			originalY = this.bounds.y;

			// no leader line corner yet
			elbow = null;
		}

		public void paint(Graphics g) {
			g.setColor(Color.black);

			// angle sign is based solely on x-axis, so we'll
			// find the side of the label that is further from the pie
			// and draw line to and under that corner.
			Point label = new Point(((Math.sin(getAngle()) > 0) ? bounds.x : bounds.x + bounds.width), bounds.y + bounds.height);

			// corners provided by layout algorithm; use them when possible
			Point bend = label;
			if (elbow != null) {
				bend = elbow;
			}

			g.drawLine(anchor.x, anchor.y, bend.x, bend.y);
			// next draw line to the corner of the label
			g.drawLine(bend.x, bend.y, label.x, label.y);

			drawText(g, bounds, new TextPainter());
			// draw a line under label bounds
			g.drawLine(bounds.x, bounds.y + bounds.height, bounds.x + bounds.width, bounds.y + bounds.height);
		}

		public double getAngle() {
			// angle that goes through pie entity's center and pie edge
			return angle;
		}

		public int getStress() {
			// added or subtracted displacement from original label position
			return stress;
		}

		public int getStrain() {
			// displacement beyond the bounds of the chart
			return strain;
		}

		public boolean intersects(CircularLabelLayouter.Label label) {
			return bounds.intersects(((Label) label).collisionBox);
		}

		public void adjustPosition(CircularLabelLayouter.Label label) {
			Label other = (Label) label;

			// With the anchor at or above the target, the label moves up until its bottom meets
			// the other collision box's top, and collisionBox grows downward by the same amount to
			// keep the anchor inside. Otherwise the label moves down to the other box's bottom,
			// and collisionBox keeps its top and only grows.
			if (anchor.y <= target.y) {
				// position label above other
				int change = bounds.y - other.collisionBox.y + bounds.height;
				bounds.y -= change;
				collisionBox.y -= change;

				// change height to let anchor into collision box
				collisionBox.height += change;
			} else {
				// position label below other
				int shift = other.collisionBox.y + other.collisionBox.height - bounds.y;
				bounds.y += shift;
				collisionBox.height += shift;
			}

			// calculate stress
			stress = Math.abs(bounds.y - originalY);

		}

		public int xOffsetFromCenter() {
			return anchor.x - target.x;
		}

		public void findStrain() {

			if (bounds.y < chart().getBounds().y) {
				strain = Math.abs(bounds.y - chart().getBounds().y);
			}

			// Two pixels of margin are kept at the bottom. strain keeps its previous value when
			// the label fits.
			if (bounds.y + bounds.height + 2 > chart().getBounds().y + chart().getBounds().height) {
				strain = Math.abs(bounds.y + bounds.height + 2 - (chart().getBounds().y + chart().getBounds().height));
			}
		}

		public int findOffsetFromLabel(CircularLabelLayouter.Label label) {
			// find y offset from underlying label

			Label other = (Label) label;

			// perform calculation
			offsetFromLower = Math.abs(bounds.y - other.bounds.y) - bounds.height;

			return offsetFromLower;
		}

		public int yOffset() {
			return bounds.y;
		}

		public int move(int n, CircularLabelLayouter.Label label) {
			int shift = 0;
			Label other = (Label) label;

			// get sign of angle to know which side the anchor is on
			double f = Math.sin(getAngle());

			// get X of the label side closer to the pie
			int anchorX = (f > 0) ?
					// left side of bounds for positive sine
					bounds.x : 
					// right side of bounds otherwise
					bounds.x + bounds.width;       
			
			// get Y position of anchor
			int anchorY = anchor.y;

			// get cos of angle so we can calculate rise of label's "nose"
			double c = Math.cos(angle);

			// move label up or down depending on layout algorithm
			bounds.y += n;

			// calculate how far off is nose of label from anchor
			int rise = anchorY - (bounds.y + bounds.height);

			// add offset to X to correct position

			if (rise * c < 0) {
				double angleVar = getAngle();
				// A sine of 0 means the angle is 0 or π, where tan(π/2 - angle) is huge. One
				// degree less keeps the shift finite.
				if (f == 0) {
					// f is zero so angleVar won't come out right unless we tweak
					angleVar -= 1 * (Math.PI / 180);
				}
				bounds.x -= (int) (rise * Math.tan((Math.PI / 2) - angleVar));
			}

			// add a tangent line if label is too far out left or right
			if (Math.abs(bounds.x - other.bounds.x) > other.bounds.width && bounds.y + bounds.height <= target.y) {
				// place the label beside the other one, 2 pixels apart
				bounds.x = other.bounds.x + ((f > 0) ? bounds.width + 2 : -(bounds.width + 2));
				// lift the label by its height less 3 pixels
				shift = bounds.height - 3;
				bounds.y -= shift;
				// get distance from bottom of label to anchor
				rise = anchorY - (bounds.y + bounds.height);
				// recalculate X
				double angleVar = getAngle();
				if (f == 0) {
					// f is zero so angleVar won't come out right unless we tweak
					angleVar -= 1 * (Math.PI / 180);
				}
				// only worry about nose position when y offset is negative
				int x1 = anchor.x;
				if (rise * c < 0) {
					// calculate new nose position
					x1 = anchorX - (int) (rise * Math.tan((Math.PI / 2) - angleVar));
				}
				// get bottom cliff of label
				int y1 = bounds.y + bounds.height;
				// assign elbow
				elbow = new Point(x1, y1);
			}

			// create an elbow when the label leaves its slot
			int cWall = (f > 0) ? bounds.x : other.bounds.x + other.bounds.width;
			int oWall = (f > 0) ? other.bounds.x : bounds.x + bounds.width;

			// A label below the target, above the other's anchor and overlapping it sideways snaps
			// beside the other label, or beside its elbow, and gets an elbow of its own.
			if ((bounds.y + bounds.height) > target.y && bounds.y < other.anchor.y && cWall < oWall) {

				// declare next point
				Point successor = (f > 0) ? new Point(other.bounds.x, bounds.y) : new Point(other.bounds.x + other.bounds.width, bounds.y);

				// see if other label has an elbow
				if (other.elbow != null) {
					successor = other.elbow;
				}

				// move next to the other label
				bounds.x = (f > 0) ? successor.x : successor.x - bounds.width;
				// recalculate angleVar
				double angleVar = this.angle;
				// only worry about nose position when y offset is negative
				int x1;
				if (bounds.y + bounds.height < anchor.y) {
					if (f == 0) {
						// f is zero so angleVar won't come out right unless we tweak
						angleVar -= 1 * (Math.PI / 180);
					}
					// calculate new nose position
					x1 = anchorX - (int) (rise * Math.tan((Math.PI / 2) - angleVar));
				} else {
					x1 = anchor.x;
				}
				// get bottom cliff of label
				int y1 = bounds.y + bounds.height;
				// assign elbow
				elbow = new Point(x1, y1);
			}

			// calculate stress
			stress = Math.abs(bounds.y - originalY);

			// return y shift
			return shift;
		}

		public void setOffsetFromUpperLabel(int offset) {
			// y offset from upper label
			offsetFromUpper = offset;
		}

		public void findOffsetFromUpperBound() {
			// find y offset from upper bounds
			offsetFromUpper = bounds.y - chart().getBounds().y;
		}

		public void findOffsetFromLowerBound() {
			offsetFromLower = ((chart().getBounds().y + chart().getBounds().height) - (bounds.y + bounds.height + 2));
		}

		public int getOffsetFromUpperLabel() {
			return offsetFromUpper;
		}

		public int getOffsetFromLowerLabel() {
			return offsetFromLower;
		}
	}

	/**
	 * Holds a polygon moved so its bounds start at the origin. drawScaled stretches it to the
	 * given size at (x, y).
	 */
	private class ScaledPolygon {

		private Polygon source;
		private Polygon scaled;
		public Rectangle bounds;

		public ScaledPolygon(Polygon poly) {
			this.source = poly;
			this.bounds = new Rectangle(source.getBounds());

			int x = bounds.x;
			int y = bounds.y;

			this.scaled = new Polygon();
			for (int i = 0; i < source.npoints; i++) {
				scaled.addPoint(source.xpoints[i] - x, source.ypoints[i] - y);
			}
			source = scaled;
		}

		private void scaleTo(float scaleX, float scaleY) {
			scaled = new Polygon();

			for (int i = 0; i < source.npoints; i++) {
				scaled.addPoint((int) (source.xpoints[i] * scaleX), (int) (source.ypoints[i] * scaleY));
			}
		}

		public void drawScaled(Graphics g, int x, int y, int width, int height) {
			Graphics graphics = g.create();
			graphics.translate(x, y);
			this.scaleTo((float) width / bounds.width, (float) height / bounds.height);
			graphics.drawPolygon(scaled);
		}
	}

	/**
	 * This is a growable outline for hot spots. Polygons are merged into it only where they share
	 * exact integer vertices.
	 */
	private class PolygonBuffer {

		IntArray xs;
		IntArray ys;

		PolygonBuffer(Polygon pp) {
			xs = new IntArray(pp.xpoints, pp.npoints);
			ys = new IntArray(pp.ypoints, pp.npoints);
		}

		private int indexOfVertex(int x, int y) {
			int i;

			for (i = 0; i < xs.size(); i++) {
				int tx = xs.elementAt(i);
				if (tx == x) {
					if (ys.elementAt(i) == y) {
						return i;
					}
				}
			}
			return -1;
		}

		Polygon toPolygon() {
			return new Polygon(xs.toArray(), ys.toArray(), xs.size());
		}

		void mergePolygon(Polygon pp) {
			int firstMergePoint = Integer.MAX_VALUE, lastMergePoint = -1;
			int firstMergeIndex = 0;
			int lastMergeIndex = 0;
			int i;

			// This finds the lowest and highest buffer positions of vertices shared exactly with
			// pp, and where each occurs in pp.
			for (i = 0; i < pp.npoints; i++) {
				int ind = indexOfVertex(pp.xpoints[i], pp.ypoints[i]);
				// skip vertices not in the buffer
				if (ind < 0) {
					continue;
				}
				// first
				if (firstMergePoint > ind) {
					firstMergePoint = ind;
					firstMergeIndex = i;
				}
				// last
				if (lastMergePoint < ind) {
					lastMergePoint = ind;
					lastMergeIndex = i;
				}
			}

			// With no shared vertex the buffer stays unchanged.
			if (lastMergePoint < 0) {
				return;
			}

			// Remove elements between first and last
			for (i = firstMergePoint + 1; i < lastMergePoint; i++) {
				xs.removeElementAt(firstMergePoint + 1);
				ys.removeElementAt(firstMergePoint + 1);
			}

			// pp's vertices are inserted from just before lastMergeIndex back toward
			// firstMergeIndex, always at the same position. This leaves them in forward order,
			// wrapping past the end of pp. With a single shared vertex, every other vertex of pp
			// is inserted after it.
			i = (lastMergeIndex + pp.npoints - 1) % pp.npoints;

			// Insert from last down to first
			while (i != firstMergeIndex) {
				xs.insertElementAt(pp.xpoints[i], firstMergePoint + 1);
				ys.insertElementAt(pp.ypoints[i], firstMergePoint + 1);
				i = (i + pp.npoints - 1) % pp.npoints;
			}
		}
	}
}
