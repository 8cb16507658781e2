package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Vector;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.ChartDataModel1D;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.Projector;
import lt.selmera.chart.Style;
import lt.selmera.chart.legend.IndexedEntityLegendSymbolFactory;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.util.ChartTextPainter;
import lt.selmera.chart.util.CircularLabelLayouter;
import lt.selmera.chart.util.GradientPaintUtil;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.ImageTextPainter;
import lt.selmera.chart.util.LadderTextPainter;
import lt.selmera.chart.util.TextLabelBase;
import lt.selmera.util.SpecialSymbols;
import lt.selmera.util.TextPainter;

/**
 * Simple pie chart implementation
 * 
 * Doesn't support: <br>
 * - styling via model annotations <br>
 */
public class PieSeries extends AbstractChartSeries implements
		ChartDataModelListener, MouseListener, MouseMotionListener {

	/** Different label position methods */
	public final static int LABEL_POSITION_OUTSIDE = 0;

	public final static int LABEL_POSITION_INSIDE = 1;

	public final static int LABEL_HIDDEN = 2;

	/** Different label visibility methods */
	public final static int VALUE_LABELS = 3;

	public final static int PERCENT_LABELS = 4;

	public final static int CUSTOM_LABELS = 5;

	// label layouter
	protected CircularLabelLayouter layouter = new CircularLabelLayouter();

	protected int labelType = LABEL_HIDDEN;

	protected int labelVisibility = PERCENT_LABELS;

	protected int numbersPrecision = 0;

	protected double initPieRadius = 0.3;

	/**
	 * Recomputed by every draw.
	 */
	protected double pieR = initPieRadius;

	protected double seriesR = initPieRadius;

	/**
	 * Largest explosion radius found by the last draw.
	 */
	protected double maxExplR = 0.0;

	private double baseValue = 0.0;

	/**
	 * Degrees added to every part angle when painting; rotate drags keep it within -180..180.
	 */
	protected int pieRotationAngle = 0;

	private int startAngle = 0;

	private Integer projectionAngle = null;

	/**
	 * One entry per model value, up to 180; null marks a value that is not shown.
	 */
	protected Vector piePartsList = new Vector(1); // pie part entities

	// Total value of Pie
	protected double total = 0.0;

	protected PieChartEntity chartEnt; // selected entity

	// holds series color list
	private java.util.Vector segmentColors = new java.util.Vector();

	// Config vars

	private boolean explodingEnabled = false;

	private boolean zoomingEnabled = false;

	private boolean rotationEnabled = false;

	// Mouse actions vars

	protected boolean layout = true;

	protected boolean exploding = false;

	protected boolean zooming = false;

	protected boolean rotating = false;

	protected Point mouseClick = null;

	protected Point lastPt = null;

	protected IndexedChartElementEntity entity = null; // selected series entity

	protected int labelPaintingMode = 7;

	protected PolarProjector2D projector;

	final protected ChartDataModel1D model;

	protected Image emptyImage = null;

	private boolean labelWrappingEnabled;

	/**
	 * Creates a pie series for a one-dimensional data model.
	 */
	public PieSeries(ChartDataModel1D model, int labelType, int precision,
			double initPieRadius, double baseValue) {

		super(model);

		style.setTag("pie2D"); // NON-NLS

		labelWrappingEnabled = false;

		this.labelType = labelType;
		// model is assigned before rebuildEntities, which reads it.
		this.model = model;
		this.initPieRadius = initPieRadius;
		this.baseValue = baseValue;

		setNumberPrecision(precision);

		rebuildEntities();
		// Colors come after the parts because segmentColor reads the part count.
		updateSegmentColors();

		// legend symbols are keyed by the segment index
		setLegendSymbolFactory(new IndexedEntityLegendSymbolFactory() {
			public LegendSymbol createLegendSymbol(int index) {
				// The key is the segment index as a string, the same key setSegmentColor and draw
				// use for fill and outline styles.
				String key = index + ""; // NON-NLS
				return new PieSeriesLegendSymbol(key, PieSeries.this);
			}
		});
	}

	/**
	 * Function rebuilds pie part entities. The list of pie parts is resized to
	 * the number of model values (at most 180); new part entities are created
	 * where needed.
	 */

	protected void rebuildEntities() {

		
		int oldPIEPartsCnt = piePartsList.size(); // saves the number of old
													// pie parts
		int newPartStartAngle = startAngle; // New pie part start angle
		// Exact running start angle; newPartStartAngle is its rounded copy.
		double newPartStartAngleD = newPartStartAngle;
		double diff = 0.0;

		// recalculate total
		total = calculateTotalValue();

		int valCount = model.getValueCount();
		// At most 180 parts are made. calculateTotalValue stops at the same count, so both limits
		// must change together or percentages stop adding up to 100.
		if (valCount > 180)
			valCount = 180;

		// Shrinking drops trailing entities; growing appends null slots that the loop below fills.
		piePartsList.setSize(valCount);
		for (int index = 0, length = piePartsList.size(); index < length; index++) {
			Object modelValue = model.getValueAt(index);

			// A null value gets a zero-width part when null values are shown. Otherwise its slot
			// stays null, and no part, label or hot spot is made for it.
			if (!(modelValue == null && !getShowNullValues())) {

				final double value = modelValue != null ? ((Number) modelValue)
						.doubleValue()
						: 0;
				// Angles and percentages use the magnitude, while the entity keeps the signed
				// value, which value labels show.
				final double absoluteValue = Math.abs(value);

				// NOTE: section angle is rounded to an integer value;

				final double d = (absoluteValue / total) * getProjectionAngle();

				// Subtracting the rounding error carried over from earlier parts keeps the integer
				// part angles summing to the projection angle. Example: three equal values with a
				// projection angle of 100 each want 33.333 and round to 33, 34 and 33.
				double dd = (absoluteValue / total) * getProjectionAngle()
						- diff; // corrected part angle

				// When total is zero the divisions give NaN, and Math.round(NaN) is 0, so every
				// part angle is 0 and percent is NaN. draw paints the empty pie in that case
				// before reading them.
				final int partAngle = (int) Math.round(dd);
				// store error made in conversion
				diff = partAngle - dd;
				double percent = 100.0 * (absoluteValue / total);

				PieChartEntity entity = (PieChartEntity) piePartsList
						.elementAt(index);
				// Existing entities are reused so that a part keeps its explosion radius across
				// rebuilds. A slot that was null or newly added gets a new entity.
				if (entity == null) {
					entity = new PieChartEntity(0, 0, 0);
				}

				entity.setSectionAngles(partAngle, newPartStartAngle);
				entity.setValue(value);
				entity.setPercentage(percent);
				if (index >= oldPIEPartsCnt) {
					// pie part has just being created
					// set defoult val of explosion radius
					entity.setExplosionRadius(0.0);
				}
				piePartsList.setElementAt(entity, index);
				
				// Start angles follow the exact running sum, not the sum of the rounded parts. In
				// the example they are 0, 33 and 67, so each part starts where the previous one
				// ends (33, 67, 100).
				newPartStartAngleD += d;
				newPartStartAngle = (int) Math.round(newPartStartAngleD);

			} else {
				// add null to secify missing value
				piePartsList.setElementAt(null, index);
			}
		}
	}

	/**
	 * Values outside 0..360 fall back to 360. Every change rebuilds the parts, because their
	 * angles are shares of this value.
	 */
	public void setProjectionAngle(int x) {
		// defaults unproper val to 360
		if (x > 360 || x < 0) {
			projectionAngle = new Integer(360);
			rebuildEntities();
			return;
		}

		projectionAngle = new Integer(x);
		rebuildEntities();
	}

	/**
	 * 360 until setProjectionAngle is called.
	 */
	public int getProjectionAngle() {
		if (projectionAngle != null) {
			return projectionAngle.intValue();
		}

		// defoult val
		return new Double(360).intValue();
	}

	/**
	 * Values outside -360..360 reset the start to 0. The parts are rebuilt because every start
	 * angle is offset by it.
	 */
	public void setStartAngle(int t) {
		if (t > 360 || t < -360) {
			startAngle = 0;
		} else {
			startAngle = t;
		}

		rebuildEntities();
	}

	public int getStartAngle() {
		return startAngle;
	}

	/**
	 * Creates a pie series for a one-dimensional data model.
	 * 
	 * @param model
	 *            the associated pie chart data model
	 */
	public PieSeries(ChartDataModel1D model, int labelPositionInside) {
		this(model, labelPositionInside, 0, 0.3, 0.0);
	}

	public PieSeries(ChartDataModel1D model) {
		this(model, LABEL_POSITION_OUTSIDE, 0, 0.3, 0.0);
	}

	public PieSeries(ChartDataModel2D model, int labelPositionInside,
			int precision, double initPieRadius, double baseValue) {
		this(new ModelAdapter_2Dto1D(model), labelPositionInside, precision,
				initPieRadius, baseValue);
	}

	public PieSeries(ChartDataModel2D model, int labelPositionInside,
			int precision, double baseValue) {
		this(new ModelAdapter_2Dto1D(model), labelPositionInside, precision,
				0.3, baseValue);
	}

	public PieSeries(ChartDataModel1D model, int labelPositionInside,
			int precision, double baseValue) {
		this(model, labelPositionInside, precision, 0.3, baseValue);
	}

	public PieSeries(ChartDataModel1D model, int labelPositionInside,
			int precision) {
		this(model, labelPositionInside, precision, 0.3, 0.0);
	}

	public PieSeries(ChartDataModel2D model, int labelPositionInside,
			int precision) {
		this(new ModelAdapter_2Dto1D(model), labelPositionInside, precision,
				0.3, 0.0);
	}

	public PieSeries(ChartDataModel2D model) {
		this(new ModelAdapter_2Dto1D(model), LABEL_POSITION_OUTSIDE, 0, 0.0);
	}

	/**
	 * Returns the projector.
	 * 
	 */
	public lt.selmera.chart.Projector projector() {
		return projector;
	}

	public Legend.Entry[] createLegendEntries() {

		
		Legend.Entry[] entries = new Legend.Entry[model.getValueCount()];

		if (!(model instanceof ChartDataModelAnnotations)) {
			return entries;
		}

		ArrayList entriesArray = new ArrayList();

		for (int index = 0, length = entries.length; index < length; index++) {
			String label = ((ChartDataModelAnnotations) model)
					.getLabelAt(index);

			// Only non-null values get an entry, and the list is then copied into an array sized
			// to the entries made.
			if ((model.getValueAt(index) != null)
					&& (getSegmentEntity(index) != null)) {
				LegendSymbol symbol = symbolFactory.createLegendSymbol(index);
				symbol.setReferencedEntity(getSegmentEntity(index));

				entriesArray.add(new Legend.Entry(label, symbol));

			}

		}

		entries = new Legend.Entry[entriesArray.size()];

		for (int index = 0, length = entriesArray.size(); index < length; index++) {

			entries[index] = (Legend.Entry) entriesArray.get(index);
		}
		return entries;
	}

	/**
	 * Segment color.
	 * 
	 * @param i
	 *            Color table index (<=> slice index)
	 * @param c
	 *            New color
	 */
	public void setSegmentColor(int i, Color c) {
		style.setColor("" + i, "fill", c); // NON-NLS
	}

	/**
	 * All focused series segments are drawn from now using this color.
	 * 
	 * @param c
	 *            Color to be used for segment in focus
	 */
	public void setFocusColor(Color c) {
		style.setBackground("focus", c);
	}

	/**
	 * Used to set dash pattern to paint a border, surrounding a focused series
	 * segments.
	 * 
	 * @param stroke
	 *            new stroke
	 */
	public void setFocusStroke(Stroke stroke) {
		style.setStroke("focus", stroke);
	}

	/**
	 * Sets an image painted when no data is avilable.
	 * 
	 * @param fileName
	 *            file of an image, painted on empty pie. Set it to
	 *            <code>null</code> to remove the image.
	 */
	public void setEmptyImage(String fileName) {
		if (fileName == null) {
			emptyImage = null;
			return;
		}
		Frame w = new Frame(); // used as the image observer for the tracker
		emptyImage = w.getToolkit().getImage(fileName);
		MediaTracker t = new MediaTracker(w);
		t.addImage(emptyImage, 0);
		try {
			// Blocks until the image has loaded or failed. An interrupt skips the wait, and the
			// status check below decides.
			t.waitForID(0);
		} catch (InterruptedException e) {
			// Ignore
		}
		// Anything short of COMPLETE drops the image, so draw paints the default empty pie
		// instead.
		if (t.statusID(0, true) != MediaTracker.COMPLETE)
			emptyImage = null; // Failed to load an image
	}

	/**
	 * Enables pie slices to change their positions (Radius and Angle). new
	 * polar coordinates can be set manualy or cahnged by draging the slices
	 * using the mouse.
	 * 
	 * @see lt.selmera.chart.chart2D.PieSeries.PieChartEntity
	 */
	public void enableExploding(boolean enable) {
		explodingEnabled = enable;
	}

	/**
	 * Returns true if pie parts explosion is enabled.
	 * 
	 * @return true if explosion enabled ,otherwise false.
	 */
	public boolean isExplodingEnabled() {
		return explodingEnabled;
	}

	/**
	 * Set pie part explosion radius.
	 * 
	 * @param index
	 *            Color table index (<=> slice index)
	 * @param radius
	 *            Pie part explosion radius.
	 * 
	 * @see lt.selmera.chart.chart2D.PieSeries.PieChartEntity
	 */
	public void setExplodeRadius(int index, double radius) {
		// Throws for an index outside the part list; a null slot for a missing value is ignored.
		PieChartEntity entity = (PieChartEntity) piePartsList
				.elementAt(index); // get Pie part by index

		if (entity == null) {
			return;
		}

		// Clamped to 0..1 here; while exploding is enabled, draw further limits it to the series
		// radius minus 0.1.
		if (radius < 0) {
			radius = 0;
		}
		if (radius > 1) {
			radius = 1;
		}

		entity.setExplosionRadius(radius);
	}

	/**
	 * Returns a pie part entity based on its index.
	 * 
	 * @param index
	 *            Color table index (<=> slice index)
	 * @return Pie part entity.
	 * 
	 * @see lt.selmera.chart.chart2D.PieSeries.PieChartEntity
	 */
	public PieChartEntity getPieChartEntity(int index) {
		return (PieChartEntity) piePartsList.elementAt(index);
	}

	/**
	 * Enables size scaling of a pie.
	 */
	public void enableZooming(boolean enable) {
		zoomingEnabled = enable;
	}

	/**
	 * Returns true if pie scaling is enabled.
	 * 
	 * @return true if zooming is enabled ,otherwise false.
	 */
	public boolean isZoomingEnabled() {
		return zoomingEnabled;
	}

	/**
	 * Enables rotation of a whole pie around its center
	 */
	public void enableRotation(boolean enable) {
		rotationEnabled = enable;
	}

	/**
	 * Returns true if pie rotation is enabled,
	 * 
	 * @return true if pie rotation is enabled,otherwise false.
	 */
	public boolean isRotationEnabled() {
		return rotationEnabled;
	}

	/**
	 * sets drawing mode for pie sectors labels.
	 * 
	 * @param mode
	 *            - labels drawing mode
	 */
	public void setLabelPaintMode(int mode) {
		// 8 paints vertical labels with a LadderTextPainter and 9 with an ImageTextPainter. Any
		// other value, including the default 7, paints normal labels.
		labelPaintingMode = mode;
	}

	/**
	 * Sets position of labels.
	 * <ul>
	 * <li> LABEL_POSITION_OUTSIDE
	 * <li> LABEL_POSITION_INSIDE
	 * </ul>
	 */
	public void setLabelPosition(int pos) {
		// Any value other than LABEL_POSITION_OUTSIDE or LABEL_POSITION_INSIDE, such as
		// LABEL_HIDDEN, makes draw paint no labels.
		labelType = pos;
	}

	/**
	 * Sets numbers precision of numeric labels values
	 */
	public void setNumberPrecision(int pre) {
		if (pre < 0) {
			numbersPrecision = 0;
			return;
		}
		numbersPrecision = pre;
	}

	/**
	 * Returns current number precision of numeric labels values
	 */
	public int getPrecision() {
		return numbersPrecision;
	}

	/**
	 * Sets label's visibility
	 * <ul>
	 * <li>VALUE_LABELS
	 * <li>PERCENT_LABELS
	 * <li>CUSTOM_LABELS
	 * </ul>
	 */
	public void setLabelVisibility(int vis) {
		// Values other than VALUE_LABELS and PERCENT_LABELS take the label text from the model.
		labelVisibility = vis;
	}

	/**
	 * Sets label position, label visibility and number precision at once.
	 */
	public void setLabelModifiers(int pos, int vis, int pres) {
		// Unlike setNumberPrecision, pres is stored without clamping.
		labelType = pos;
		labelVisibility = vis;
		numbersPrecision = pres;
	}

	/**
	 * Returns segment with given index
	 * 
	 * @param i
	 *            Pie slice number
	 * @return chart entity
	 */
	public ChartEntity getSegmentEntity(int i) {
		return new IndexedChartElementEntity(this, model, i);
	}

	public ChartEntity getSegmentLabelEntity(int i) {
		return new IndexedPieChartLabelEntity(this, model, i);
	}

	public void deactivate() {
		model.removeListener(this);
		chart().container().removeMouseListener(this);
		chart().container().removeMouseMotionListener(this);

		super.deactivate();
	}

	public void activate() {
		super.activate();
		model.addListener(this);
		chart().container().addMouseListener(this);
		chart().container().addMouseMotionListener(this);

		// Each activation resets the zoomed radius to the initial one, so setInitRadius takes
		// effect here.
		seriesR = initPieRadius;
	}

	public void setInitRadius(double r) {
		initPieRadius = r;
	}

	public double getInitRadius() {
		return initPieRadius;
	}

	public void setRadius(double r) {
		seriesR = r;
	}

	public double getRadius() {
		return seriesR;
	}

	public void modelChanged(ChartDataModelChangeEvent ev) {
		rebuildEntities();
		// Colors are updated after the parts, for the same reason as in the constructor.
		updateSegmentColors();

		repaint();
	}

	protected void handleDataModelChangeEvent(ChartDataModelChangeEvent e) {
	}

	/**
	 * Operation calculates total of the absolute values of the first 180
	 * model values.
	 * 
	 * @return total of all series values
	 */

	protected double calculateTotalValue() {
		double total = 0.0;
		int valCount = model.getValueCount();
		int index = 0;

		while (index < valCount) {
			// Matches the 180 part limit in rebuildEntities.
			if (index == 180) {
				break;
			}
			Object o = model.getValueAt(index);
			if (o != null) {
				total += Math.abs(((Number) o).doubleValue());
			}
			index++;
		}

		return total;
	}

	public void draw(Graphics graphics) {

		
		HotSpotMap map = chart().container().getHotSpotMap();

		// This series' hot spots are dropped and remapped during this paint.
		map.clearEntity(this);

		int insets = 0; // unused pixels from each side of Pie to fit labels;
		if (labelType == LABEL_POSITION_OUTSIDE) {
			// Outside labels reserve two label line heights on every side.
			insets = graphics.getFontMetrics(style.getFont("label"))
					.getHeight() * 2;
		}

		Rectangle r = chart().projector().getProjectionArea();
		Rectangle plotRect = new Rectangle(r);
		plotRect.grow(-insets, -insets);

		// A new projector is made on every paint. createSectionPolygon, the label painters and the
		// mouse drag handler use the one made by the last draw.
		projector = new PolarProjector2D();
		projector.setProjectionArea(plotRect);
		projector.setRoundingEnabled(false);

		Point center = projector.project(new PolarPoint(0, 0.0));

		// The image replaces the pie only when there is no data.
		if (total == 0.0 && emptyImage != null) {
			// Paint empty image in this case
			graphics.drawImage(emptyImage, center.x - emptyImage.getWidth(null)
					/ 2, center.y - emptyImage.getHeight(null) / 2, null);
			return;
		}

		maxExplR = 0.0;
		pieR = 0.0;

		Point pieCenter = new Point();

		Graphics2DFallback.strategy.setStroke(graphics, super.style.getStroke());
		Graphics2DFallback.strategy.setComposite(graphics, super.style.getComposite());

		if (isExplodingEnabled()) {
			// find bigest part explosion radius to fit pie in rectangle

			for (int i = 0, max = piePartsList.size(); i < max; i++) {
				Object o = piePartsList.elementAt(i);
				if (o != null) {
					double dist = ((PieChartEntity) o).getExplosionRadius();

					// Explosion is capped at seriesR - 0.1, and the capped value is written back
					// into the part.
					if (dist > seriesR - 0.1) {
						dist = seriesR - 0.1; // limit maximum explosion radius
						((PieChartEntity) o).setExplosionRadius(dist);
					}
					if (maxExplR < dist) {
						maxExplR = dist;
					}
				}
			}
		}

		// The pie shrinks by the largest explosion so that exploded parts stay within seriesR.
		// Example: seriesR 0.3 and a part exploded to 0.25 give a cap of 0.2 and a pieR of 0.1.
		pieR = seriesR - maxExplR < 0 ? 0 : seriesR - maxExplR;

		Rectangle pieBounds = new Rectangle(center.x, center.y, 0, 0);

		// Bounding box of the unexploded pie, built from four points a quarter turn apart.
		for (int i = 0; i < 4; i++) {
			pieBounds.add(projector.project(new PolarPoint(Math.PI * i / 2.0,
					pieR)));
		}

		// draw empty pie if no data available
		if (total == 0.0) {
			graphics.setColor(style.getBackground("empty") == null ? Color.lightGray
					: style.getBackground("empty"));
			graphics.fillOval(pieBounds.x, pieBounds.y, pieBounds.width,
					pieBounds.height);

			graphics.setColor(style.getForeground("empty") == null ? Color.black
					: style.getForeground("empty"));
			graphics.drawOval(pieBounds.x, pieBounds.y, pieBounds.width,
					pieBounds.height);

			String str = style.getObject("empty", "title") == null ? "<no data>"
					: (String) style.getObject("empty", "title");

			if (str != null) {
				graphics.setFont(style.getFont("empty"));
				FontMetrics fontMetrics = graphics.getFontMetrics();
				int strWidth;
				// java.version is compared as a string; runtimes sorting before 1.4 measure
				// through SpecialSymbols.
				if (System.getProperty("java.version").compareTo("1.4") < 0) {
					strWidth = SpecialSymbols.getStringWidth(fontMetrics, str);
				} else {
					strWidth = fontMetrics.stringWidth(str);
				}
				graphics.drawString(str, pieBounds.x + pieBounds.width / 2
						- strWidth / 2, pieBounds.y + pieBounds.height / 2
						+ (fontMetrics.getAscent() - fontMetrics.getDescent())
						/ 2);
			}

			return;
		}

		// angle is the end of the previous part. Each arc runs from it to this part's end, so
		// neighbouring arcs join without gaps.
		int angle = pieRotationAngle;

		PieChartEntity ent0 = (PieChartEntity) piePartsList.elementAt(0);
		if (ent0 != null) {
			angle += ent0.getSectionStartAngle();
		}

		for (int i = 0, length = piePartsList.size(); i < length; i++) {

			PieChartEntity ent = (PieChartEntity) piePartsList.elementAt(i);

			if (ent == null) {
				continue;
			}

			double explR = isExplodingEnabled() ? ent.getExplosionRadius()
					: 0.0;

			final int partAngle = ent.getSectionAngle();

			final int segmentStartAngle = pieRotationAngle
					+ ent.getSectionStartAngle();
			final int segmentCenterAngle = pieRotationAngle
					+ ent.getSectionHalfAngle();
			final int segmentEndAngle = segmentStartAngle + partAngle;

			final Point segmCenter = projector.project(new PolarPoint(
					segmentCenterAngle, explR));
			final int xTail = segmCenter.x - center.x;
			final int yTail = segmCenter.y - center.y;

			pieBounds.setLocation(segmCenter.x - pieBounds.width / 2,
					segmCenter.y - pieBounds.height / 2);

			// width of outlines
			int outln = 0;
			// Outlines are one pixel smaller on runtimes whose version string sorts before 1.2.
			if (System.getProperty("java.version").compareTo("1.2") < 0) { // NON-NLS
				outln = 1;
			}

			// paint a pie part
			if(style.getFlag(""+i, "selection") == 1) { // NON-NLS
				graphics.setColor(style.getBackground("focus"));
			} else {
				graphics.setColor(style.getColor(i + "", "fill")); // NON-NLS
			}
			// Java arcs count counter-clockwise from three o'clock, while part angles run
			// clockwise from twelve o'clock. A start of 90 - end with an extent of end - angle
			// maps one onto the other. Example: angle 30 and end 120 give start -30 and extent 90,
			// which covers 30 to 120 degrees clockwise from twelve.
			graphics.fillArc(pieBounds.x, pieBounds.y, pieBounds.width,
					pieBounds.height, 90 - segmentEndAngle, segmentEndAngle
							- angle);

			// draw segmet outline
			final Color outlineColor = style.getColor(i + "", "outline"); // NON-NLS
			graphics.setColor(outlineColor);
			graphics.drawArc(pieBounds.x, pieBounds.y, pieBounds.width - outln,
					pieBounds.height - outln, 90 - segmentEndAngle,
					segmentEndAngle - angle);

			if(style.getFlag(""+i, "selection") == 1) { // NON-NLS
				graphics.setColor(style.getForeground("focus"));
				drawSelectionPolygon(ent, center, segmCenter, angle, pieBounds, outln, graphics);
			}
			
			// No hot spots are mapped in draft mode, which the mouse handlers set while dragging.
			if (chart().isDraftMode() == false) {
				map.mapEntity(getSegmentEntity(i), createSectionPolygon(
						segmentStartAngle, partAngle, explR));
			}

			// A single part covering the whole projection needs no edge lines.
			if (partAngle == getProjectionAngle()) {
				// Pie is one sector, detail lines inside is unnnecessary to
				// draw
				angle = segmentEndAngle;
				continue;
			}

			// a part smaller than one degree gets only its start edge
			if (partAngle < 1) {
				graphics.setColor(outlineColor);
				projector.project(new PolarPoint(segmentStartAngle, pieR),
						pieCenter);
				graphics.drawLine(segmCenter.x, segmCenter.y, pieCenter.x
						+ xTail, pieCenter.y + yTail);
				angle = segmentEndAngle;
				continue;
			}

			if (partAngle < 2) {
				// one pixel distance will not help
				angle = segmentEndAngle;
				continue;
			}

			/* draw details */
			graphics.setColor(outlineColor);
			projector.project(new PolarPoint(segmentStartAngle, pieR),
					pieCenter);
			graphics.drawLine(segmCenter.x, segmCenter.y, pieCenter.x + xTail,
					pieCenter.y + yTail);

			// Exploded parts are apart, so each needs its own end edge. Unexploded parts share it
			// with the next part's start edge.
			if (isExplodingEnabled()) {
				// exploded parts also get their end edge

				projector.project(new PolarPoint(segmentEndAngle, pieR),
						pieCenter);
				graphics.drawLine(segmCenter.x, segmCenter.y, pieCenter.x
						+ xTail, pieCenter.y + yTail);

			} else {
				// close the last part of a pie that is not a full circle

				if (i == piePartsList.size() - 1
						&& getProjectionAngle() != 360) {

					projector.project(new PolarPoint(Math.toRadians(segmentStartAngle
							+ partAngle), pieR), pieCenter);
					graphics.drawLine(segmCenter.x, segmCenter.y, pieCenter.x
							+ xTail, pieCenter.y + yTail);

				}
			}

			angle = segmentEndAngle;

		}

		// Composite and stroke are reset so labels are painted without them.
		Graphics2DFallback.strategy.setComposite(graphics, null);
		Graphics2DFallback.strategy.setStroke(graphics, null);

		// Paint Labels

		if (labelType == LABEL_POSITION_OUTSIDE) {
			drawOutsideLabels(graphics);
		}

		if (labelType == LABEL_POSITION_INSIDE) {
			drawInsideLabels(graphics);
		}

	}

	private Color segmentColor(int index) {
		Color[] baseColorsTable = (Color[]) style.getObject("fill");

		int maxColor = baseColorsTable.length;
		// The first palette entries, and any color not yet handed out, are used as they are. Only
		// a repeated color is blended.
		if ((index < maxColor)
				|| !segmentColors.contains(style.getColor(index + "", "fill"))) { // NON-NLS

			return style.getColor(index + "", "fill"); // NON-NLS
		}

		// create a blend between neighborhood colors for others
		Color clr = style.getColor(index + "", "fill"); // NON-NLS
		Color clr2 = style.getColor((index + 1) + "", "fill"); // NON-NLS
		// The blend works on the packed getRGB() integer as one number, stepping by floor(index /
		// palette size) out of ceil(parts / palette size). Example: 8 palette colors and 20 parts
		// give k = 3, so index 10 moves a third of the way from its color toward the next index's
		// color.
		double k = (double) piePartsList.size() / maxColor;
		k = Math.ceil(k);
		double f = index / maxColor;
		f = Math.floor(f);
		int rgb = new Double(clr.getRGB() + (clr2.getRGB() - clr.getRGB()) / k
				* f).intValue();

		// new Color(int) ignores the top byte, so the result is opaque.
		return new Color(rgb);
	}

	private void updateSegmentColors() {
		int size = model.getValueCount();

		// Colors are computed only for new indexes and stored back into the style, so existing
		// segment colors never change when values are added.
		if (size > segmentColors.size()) {
			int old = segmentColors.size();
			segmentColors.setSize(size);
			for (int i = old; i < size; i++) {

				segmentColors.set(i, segmentColor(i));
				style.setColor(i + "", "fill", (Color) segmentColors.get(i)); // NON-NLS

			}
			return;
		}

		// Fewer values only shorten the list; the style keeps its colors.
		segmentColors.setSize(size);

	}

	/**
	 * creates segment polygon for labels hotspots and other applications
	 * 
	 * @param startAngle
	 *            - start angle of slice
	 * @param partAngle
	 *            - angle of slice
	 * @param explR
	 *            - explosion radius
	 * @return polygon
	 */
	protected Polygon createSectionPolygon(int startAngle, int partAngle,
			double explR) {

		// Uses the projector and pieR left by the last draw. startAngle here is the parameter, not
		// the field.
		Projector projector = projector();

		PolarPoint pp = new PolarPoint(0, 0.0);

		// part centers at initial position (not exploded)

		Point centerMore = projector.project(new PolarPoint(startAngle
				+ partAngle / 2, explR));
		Point center = projector.project(pp);

		// distance vector to move explodet pie part out of its center
		final int xTail = centerMore.x - center.x;
		final int yTail = centerMore.y - center.y;

		Polygon poly = new Polygon(); // creates new polygon

		// The polygon starts at the shifted pie center and then follows the arc.
		poly.addPoint(center.x + xTail, center.y + yTail); // add first point

		double d = Math.PI / 180 * startAngle;
		// The arc is stepped in units of 2π / projection angle radians, which is one degree for a
		// full 360 pie. A 90 degree part therefore gets 91 arc points plus the center.
		double a = 2 * Math.PI / getProjectionAngle();
		double b = Math.PI / 180 * (startAngle + partAngle);

		pp.a = pieR;

		do {
			pp.b = d;
			projector.project(pp, center);

			poly.addPoint(center.x + xTail, center.y + yTail);

			// d is clamped to b below, so the loop always ends on the exact end angle. A
			// zero-width part yields only the center and one arc point.
			if (d == b) {
				break;
			}

			d += a;

			if (d > b) {
				d = b;
			}
		} while (true);

		return poly;

	}

	/**
	 * Paints labels for segments to the left or to the right of the segment.
	 * Labels are stacked when there are too much of them.
	 */
	protected void drawOutsideLabels(Graphics graphics) { // draw pie labels

		HotSpotMap map = chart().container().getHotSpotMap();

		if (!(model instanceof ChartDataModelAnnotations)) {
			return;
		}

		// Indexed by model value. Slots past the part list, skipped parts and hidden labels stay
		// null and are skipped when painting.
		Label[] labels = new Label[model.getValueCount()];
		layout = true;
		Point center = projector.project(new PolarPoint(0, 0.0));
		Point tipR90 = projector.project(new PolarPoint(Math.PI / 2, pieR));
		// Pie radius in pixels, measured horizontally.
		int pieR90 = Math.abs(tipR90.x - center.x);
		// Projection width in pixels. Dividing a pixel length by it gives radius units; for
		// example, 50 pixels over a 500 pixel width is 0.1.
		double pieRad = projector.getProjectionArea().width;

		for (int i = 0, length = piePartsList.size(); i < length; i++) {
			PieChartEntity segment = (PieChartEntity) piePartsList.elementAt(i);
			if (segment == null) { // Missing value, skip label
				continue;
			}

			final double explR = isExplodingEnabled() ? segment
					.getExplosionRadius() : 0.0;

			int segmentCenterAngle = pieRotationAngle
					+ segment.getSectionHalfAngle();

			double value = Double.NaN;
			String postfix = "";
			if (labelVisibility == VALUE_LABELS) {
				value = segment.getValue();
				postfix = "";
			} else if (labelVisibility == PERCENT_LABELS) {
				value = segment.getPercentage();
				postfix = "%"; // NON-NLS
			}

			String label;

			// NaN marks CUSTOM_LABELS or any other visibility value.
			if (Double.isNaN(value)) {
				// Take label from data model
				label = ((ChartDataModelAnnotations) model).getLabelAt(i);
			} else {
				if (numbersPrecision == 0) {
					int roundedVal;
					roundedVal = (int) Math.round(value);
					label = new Integer(roundedVal).toString() + postfix;
				} else {
					// The value is rounded to numbersPrecision decimals through a long, and
					// Double.toString drops trailing zeros: at precision 2, 12.5 prints as 12.5
					// and 12.3456 prints as 12.35.
					double pres = Math.pow(10, numbersPrecision);
					double roundedVal;
					roundedVal = (double) (Math.round(value * pres))
							/ pres;
					label = new Double(roundedVal).toString() + postfix;
				}
			}

			// A null model label leaves the part with no label and no label hot spot.
			if (label == null) {
				continue; // skip this label
			}

			// The pointer line runs from 0.03 inside the pie edge to 0.04 outside it, and both
			// ends move out with the part's explosion.
			final double start = pieR + 0.04 + explR;

			Point segmLabelStart = projector.project(new PolarPoint(
					segmentCenterAngle, pieR - 0.03 + explR));
			Point segmLabelEnd = projector.project(new PolarPoint(
					segmentCenterAngle, start));

			Point segmLabelAdjusted = null;

			Font labelFont = style.getFont("label." + i); // NON-NLS
			graphics.setFont(labelFont);
			FontMetrics fontRM = graphics.getFontMetrics();
			Color fontFRGColor = style.getForeground("label." + i); //NON-NLS

			TextPainter painter = new TextPainter();
			painter.setWordWrappingEnabled(labelWrappingEnabled);

			Rectangle labelbox = new Rectangle();

			// set available width for label painting to find its bounds later
			if (segmLabelEnd.x >= segmLabelStart.x) {
				// first part of the pie
				labelbox.width = chart().getWidth() + chart().getX()
						- segmLabelEnd.x;
			} else {
				// second part of the pie
				labelbox.width = segmLabelEnd.x;
			}

			// The vertical modes switch off the layouter for this draw; layout is set back to
			// true at the start of every call to this method.
			if (labelPaintingMode == 9 || labelPaintingMode == 8) {

				int angleModifier = segmentCenterAngle; // update operation
														// plane angle when
														// labels are painted
														// vertically
				layout = false;

				if (labelPaintingMode == 8) { // vertical labels painted by a LadderTextPainter
					painter = new LadderTextPainter(angleModifier - 90);
					Point pt = projector.project(new PolarPoint(
							segmentCenterAngle, start + 0.02));
					labelbox.x = pt.x;
					labelbox.y = pt.y;

					painter.setText(label);

					// The end point is passed as the elbow, so Label.paint draws a straight
					// pointer instead of an underline.
					segmLabelAdjusted = segmLabelEnd;

					labelbox.setSize(painter.findBounds(graphics, labelbox)
							.getSize());

				}

				if (labelPaintingMode == 9) { // vertical labels painted by an ImageTextPainter
					painter = new ImageTextPainter(
							angleModifier - 90, chart().container()
									.getComponent().getBackground());

					Point pt = projector.project(new PolarPoint(
							segmentCenterAngle, start + 0.02));
					labelbox.x = pt.x;
					labelbox.y = pt.y;

					painter.setText(label);

					// find bounds of vertical text
					labelbox.setSize(painter.findBounds(graphics, labelbox)
							.getSize());

					// adjust labels position according to alignment
					double xh = Math.sin(Math.PI / 180 * angleModifier);
					// xh > 0 means the right half and yh > 0 the upper half, with angles measured
					// clockwise from twelve o'clock.
					double yh = Math.cos(Math.PI / 180 * angleModifier);

					// In the upper half the box is lifted by its height, and on the left side it
					// is moved left by its width, so it grows away from the pie.
					if (yh > 0.0) {
						labelbox.y -= labelbox.height;
					}
					if (xh <= 0.0) {
						labelbox.x -= labelbox.width;
					}
					if (xh * yh > 0.0) {
						labelbox.y += Math.round((fontRM.getHeight() + 1) * xh);
					} else {
						labelbox.x += Math.round((fontRM.getHeight() + 1) * yh);
					}

					labelbox.x += 2 * (yh > 0.0 ? 1 : -1); // move labels
															   // further from
															   // pie edge
					labelbox.y += 2 * (xh > 0.0 ? 1 : -1); // move labels
															   // further from
															   // pie edge

					double adjustRadius = start
							+ ((double) labelbox.width / pieRad);

					// the pointer line reaches the far end of the label
					segmLabelAdjusted = projector.project(new PolarPoint(
							segmentCenterAngle, adjustRadius));
				}

			} else {
				// normal labels painting
				segmentCenterAngle %= 360;
				// Java's % keeps the sign, so -30 becomes 330 here.
				if (segmentCenterAngle < 0) {
					segmentCenterAngle += 360;
				}

				painter.setText(label);

				labelbox.setSize(painter.findBounds(graphics, labelbox)
						.getSize());

				// Right-half labels start at the end point and left-half labels end there. The box
				// bottom sits on the end point for the underline.
				labelbox.x = Math.sin(Math.PI / 180
						* segmentCenterAngle) > 0.0 ? segmLabelEnd.x
						: segmLabelEnd.x - labelbox.width;
				labelbox.y = segmLabelEnd.y - labelbox.height;

				// prevent from drawing to pie
				if (segmLabelEnd.y > center.y) { // check if label y is below y
												 // center
					int xOff = Math.abs(segmLabelEnd.x - center.x);

					// move label to pie bounds when it lower than pie if
					// possible
					if (pieR90 > xOff) {
						// This is the point on the pie circle below center at this x offset.
						// Example: a radius of 100 px and an offset of 60 px give 80 px below
						// center, and the label is pushed down to it.
						int newY = (int) Math.sqrt(pieR90 * pieR90 - xOff * xOff)
								+ center.y;
						if (labelbox.y < newY) {
							labelbox.y = newY;
						}
					}
				}

			}

			// Only labels whose position flag is 0 are laid out, painted and mapped here.
			if (style.getFlag("label." + i, "position") == 0) { // NON-NLS

				labels[i] = new Label(i, label, labelFont, fontFRGColor,
						labelbox, segmLabelStart, segmLabelEnd,
						segmLabelAdjusted, center, segmentCenterAngle, painter);
			}

		}

		// The layouter resolves overlaps through the Label methods below.
		if (layout) {
			layouter.layout(labels);
		}

		for (int i = 0; i < labels.length; i++) {
			if (labels[i] == null) {
				continue;
			}
			labels[i].paint(graphics);

			map = labels[i].mapEntity(map);
		}
	}

	protected void drawInsideLabels(Graphics graphics) {

		if (!(model instanceof ChartDataModelAnnotations)) {
			return;
		}

		HotSpotMap map = chart().container().getHotSpotMap();

		for (int i = 0, length = piePartsList.size(); i < length; i++) {
			PieChartEntity segment = (PieChartEntity) piePartsList.elementAt(i);
			if (segment == null) { // Missing value, skip label
				continue;
			}

			final double explR = isExplodingEnabled() ? segment
					.getExplosionRadius() : 0.0;

			final int segmentCenterAngle = pieRotationAngle
					+ segment.getSectionHalfAngle();

			double value = Double.NaN;
			String postfix = "";
			if (labelVisibility == VALUE_LABELS) {
				value = segment.getValue();
				postfix = "";
			} else if (labelVisibility == PERCENT_LABELS) {
				value = segment.getPercentage();
				postfix = "%";
			}

			String label;

			if (Double.isNaN(value)) {
				// Take label from data model
				label = ((ChartDataModelAnnotations) model).getLabelAt(i);
			} else {
				if (numbersPrecision == 0) {
					label = new Integer((int) Math.round(value)).toString()
							+ postfix;
				} else {
					label = new Double(
							(double) (Math.round(value
									* Math.pow(10, numbersPrecision)))
									/ Math.pow(10, numbersPrecision))
							.toString()
							+ postfix;
				}
			}

			if (label == null) {
				continue; // skip this label
			}

			// The label is centered halfway between the center and the edge of the moved part.
			Point xy = projector.project(new PolarPoint(segmentCenterAngle,
					explR + pieR / 2.0));

			Font labelFont = style.getFont("label." + i); // NON-NLS
			graphics.setFont(labelFont);
			FontMetrics fontRM = graphics.getFontMetrics();
			final Color color = style.getForeground("label." + i);  //NON-NLS

			// The box height is ascent - descent, so the text is centered on its glyph height
			// rather than the full line height.
			int y = fontRM.getAscent() - fontRM.getDescent();
			int x = fontRM.stringWidth(label);
			Rectangle bounds = new Rectangle(x, y);

			bounds.x = xy.x - bounds.width / 2;
			bounds.y = xy.y - bounds.height / 2;

			graphics.setColor(color);
			// drawString takes the baseline, which is placed at the bottom of the box.
			graphics.drawString(label, bounds.x, bounds.y + bounds.height);

			// Inside labels map the segment entity, not a label entity, so clicking them acts on
			// the part.
			map.mapEntity(getSegmentEntity(i), bounds);

		}
	}

	/**
	 * draws stroke arc around of exploded sector is focused
	 */
	protected void drawSelectionPolygon(PieChartEntity segment, Point center,
			Point segmCenter, int angle, Rectangle pieBounds, int outln,
			Graphics graphics) {

		
		final double pieRad = projector.getProjectionArea().width;
		// One pixel in radius units; the focus arc is drawn that far inside the edge, and its ends
		// are pulled in by one degree.
		final double unity = (double) 1 / pieRad;

		int edgePartOffset = 1;

		final double explR = isExplodingEnabled() ? segment
				.getExplosionRadius() : 0.0;

		final int partAngle = segment.getSectionAngle();

		final int segmentStartAngle = pieRotationAngle
				+ segment.getSectionStartAngle();
		final int segmentCenterAngle = pieRotationAngle
				+ segment.getSectionHalfAngle();
		final int segmentEndAngle = segmentStartAngle + partAngle;

		// if pie is one sector
		if (partAngle == getProjectionAngle()) {
			edgePartOffset = 0;
		}

		// do shift pieBounds
		pieBounds = new Rectangle(pieBounds.x + 1, pieBounds.y + 1,
				pieBounds.width - (2 * 1), pieBounds.height - (2 * 1));

		// No focus outline is drawn for a part filling the projection or narrower than two
		// degrees.
		if (partAngle == getProjectionAngle() || partAngle < 2) {
			return; // without exploded slice
		}

		Point point1 = new Point();
		Point point2 = new Point();
		Point point3 = new Point();

		// distance vector to move exploded pie part out of its center
		final int xTail = segmCenter.x - center.x;
		final int yTail = segmCenter.y - center.y;

		projector.project(new PolarPoint(segmentStartAngle, pieR), point1);
		projector.project(new PolarPoint(segmentEndAngle, pieR), point2);

		// move projected points to segment's initial position
		point1.setLocation(point1.x + xTail, point1.y + yTail);
		point2.setLocation(point2.x + xTail, point2.y + yTail);

		// Search limit: one step per pixel of the part's edge length.
		int segLen = (int) Math.sqrt((segmCenter.x - point1.x)
				* (segmCenter.x - point1.x) + (segmCenter.y - point1.y)
				* (segmCenter.y - point1.y));

		// move point3 outwards along the segment bisector until a line through
		// it, parallel to the outer chord, spans at least 3 pixels between the
		// segment edges
		for (int i = 0; i < segLen; i++) {

			// take next point
			point3 = projector.project(new PolarPoint(segmentCenterAngle, explR
					+ (i / pieRad)));

			double sideD = Math.sqrt((segmCenter.x - point2.x)
					* (segmCenter.x - point2.x) + (segmCenter.y - point2.y)
					* (segmCenter.y - point2.y));
			double sideC = Math.sqrt((point2.x - point1.x)
					* (point2.x - point1.x) + (point2.y - point1.y)
					* (point2.y - point1.y));
			double sideB = Math.sqrt((point1.x - segmCenter.x)
					* (point1.x - segmCenter.x) + (point1.y - segmCenter.y)
					* (point1.y - segmCenter.y));

			// line through point3 parallel to the outer chord
			double x = -(point1.y - point2.y) / sideC * -1.0;
			double y = (point1.x - point2.x) / sideC * -1.0;

			// end edge of the segment
			double yt = (point2.x - segmCenter.x) / sideD;
			double xt = -(point2.y - segmCenter.y) / sideD;

			// start edge of the segment
			double ytr = (segmCenter.x - point1.x) / sideB;
			double xtr = -(segmCenter.y - point1.y) / sideB;

			// Lines are in the form x*X + y*Y + c = 0, and the intersections below solve each pair
			// by Cramer's rule.
			double c1 = -(x * point3.x + y * point3.y);
			double c2 = -(xt * point2.x + yt * point2.y);
			double c3 = -(xtr * segmCenter.x + ytr * segmCenter.y);

			// intersection with the end edge
			int xC = (int) ((-yt * c1 + y * c2) / (x * yt - y * xt));
			int yC = (int) ((xt * c1 - x * c2) / (x * yt - y * xt));

			// intersection with the start edge
			int xC2 = (int) ((-ytr * c1 + y * c3) / (x * ytr - y * xtr));
			int yC2 = (int) ((xtr * c1 - x * c3) / (x * ytr - y * xtr));

			// check when to stop
			int dist = (int) Math.sqrt((xC2 - xC) * (xC2 - xC) + (yC2 - yC)
					* (yC2 - yC));
			// The search stops at the first point where the part is at least 3 pixels wide.
			// Otherwise point3 is the last point tried.
			if (dist >= 3) {
				break;
			}

		}

		// calculate arc bounds

		projector.project(new PolarPoint(segmentStartAngle
				+ edgePartOffset, pieR - (unity)), point1);
		projector.project(new PolarPoint(segmentEndAngle
				- edgePartOffset, pieR - (unity)), point2);

		point1.setLocation(point1.x + xTail, point1.y + yTail);
		point2.setLocation(point2.x + xTail, point2.y + yTail);

		// Replaces the color set by the caller.
		graphics.setColor(style.getColor("focus"));
		
		boolean uses2d = Graphics2DFallback.strategy.isGraphics2D(graphics);
		
		// The focus stroke applies only to Graphics2D and is reset after the lines.
		if (uses2d) {
			Graphics2DFallback.strategy.setStroke(graphics, super.style.getStroke("focus"));
		}
		// Bounds shrunk by one pixel on each side keep the focus arc inside the segment outline.
		graphics.drawArc(pieBounds.x + 0, pieBounds.y + 0, pieBounds.width
				- outln, pieBounds.height - outln, 90 - segmentEndAngle
				+ edgePartOffset, segmentEndAngle - angle - 2 * edgePartOffset);

		// draw additional lines to stick stroke to the segment
		
		graphics.drawLine(point3.x, point3.y, point1.x, point1.y);
		graphics.drawLine(point3.x, point3.y, point2.x, point2.y);
		
		Graphics2DFallback.strategy.setStroke(graphics, null);

	}

	// handling mouse actions related to some pie part entities

	// cancel actions on click
	public void mouseClicked(MouseEvent e) {
		// A click ends any drag mode not already handled by another listener.
		if (!e.isConsumed() && (zooming || exploding || rotating)) {
			zooming = false;
			exploding = false;
			rotating = false;

			mouseClick = null;
			lastPt = null;
			entity = null;
			chartEnt = null;
		}

		// Draft mode is always left and the click consumed, whether or not a drag was active.
		chart().setDraftMode(false);
		repaint();
		e.consume();
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Inspect entities on mouse pressing to catch wich segment is being draged
	 */
	public void mousePressed(MouseEvent e) {

		
		// Consumed presses and presses outside the chart component are ignored.
		if (e.isConsumed()
				|| !chart().container().getComponent().contains(
						e.getPoint())) {
			return;
		}

		boolean callPieEvent = true;
		mouseClick = e.getPoint();

		ChartEntity current = chart().container().getHotSpotMap()
				.findEntityAt(e.getPoint()); // find entity touched by mouse
										     // click e

		if (current instanceof Legend.LegendEntryEntity) {
			// A legend entry resolves to its segment but does not select it for dragging.
			current = current.getParentEntity();
			callPieEvent = false;
		}

		if (current instanceof IndexedChartElementEntity && current.getParentEntity() == this) {
			entity = (IndexedChartElementEntity) current;

			// A press on an index beyond the part list selects nothing.
			if (callPieEvent && piePartsList.size() > entity.getIndex()) {

				chartEnt = (PieChartEntity) piePartsList.elementAt(entity
						.getIndex());

			} else {

				entity = null;
			}

		} else {
			entity = null;
		}

		// Modifiers must match exactly, so an extra key or button disables the action. 17 is
		// SHIFT_MASK | BUTTON1_MASK, 18 is CTRL_MASK | BUTTON1_MASK and 5 is SHIFT_MASK |
		// BUTTON3_MASK. The style flags give one alternative combination each.
		int zoomModifiers = chart().getStyle().getFlag(".", "zoomModifiers");
		int explodeModifiers = chart().getStyle().getFlag(".", "explodeModifiers");
		int rotationModifiers = chart().getStyle().getFlag(".", "rotationModifiers");
				
		// default modifiers: shift + left button zooms, ctrl + left button
		// explodes, shift + right button rotates
		zooming = (e.getModifiers() == 17 || 
				e.getModifiers() == zoomModifiers)  && isZoomingEnabled();
		exploding = ((e.getModifiers() == 18 || 
				e.getModifiers() == explodeModifiers)) && isExplodingEnabled();
		rotating = ((e.getModifiers() == 5 || 
				e.getModifiers() == rotationModifiers)) && isRotationEnabled();

		if (zooming || exploding || rotating) {

			if (exploding) {
				// Exploding tracks movement from the press point.
				lastPt = mouseClick;
			}

			// change chart mode to draft
			chart().setDraftMode(true);

			repaint();
		} else {
			return;
		}
	}

	/**
	 * if in "drag" state (see mouse pressed) change its values and repaint the
	 * chart
	 */
	public void mouseReleased(MouseEvent e) {

		if (mouseClick == null) {
			return;
		}

		if (zooming) {
			zooming = false;
		}

		// Only an explode drag clears the selected part.
		if (exploding) {
			// forget the dragged segment
			lastPt = null;
			entity = null;
			chartEnt = null;
		}

		if (rotating) {
			rotating = false;
		}

		// leave draft mode
		chart().setDraftMode(false);

		// Clearing mouseClick ends the drag; mouseDragged ignores events until the next press.
		mouseClick = null;

		repaint();

		/* consume event */
		e.consume();

	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {

		// Drags outside the chart bounds are ignored without being consumed.
		if (mouseClick == null || !chart().getBounds().contains(e.getPoint())) {
			return;
		}

		// Drag distances are divided by the projection width to convert them to radius units.
		final double pieRadius = projector.getProjectionArea().width;

		if (zooming) {

			/* get event and its location Point */
			Point param = e.getPoint();

			/* calculate normalized coordinate offset */
			double normDist = (double) (param.x - mouseClick.x) / pieRadius;

			// The press point follows the mouse, so each event applies only the movement since the
			// previous event.
			mouseClick.x = param.x;
			mouseClick.y = param.y;

			// Only horizontal drag counts. Example: 50 px right on a 500 px wide area adds 0.1 to
			// the radius.
			double radius = seriesR + normDist;

			// This is checked against the unclamped radius. If the pie minus its largest explosion
			// would drop below 0.1, the radius stays as it was.
			double distance = radius - maxExplR;
			// if seriesRadius radius is < range than snap it back
			if (radius < .1) {
				radius = .1;
			}
			// if seriesRadius radius is > range than snap it back
			if (radius > 0.50) {
				radius = 0.50;
			}
			// keep the old radius if the pie would become too small
			if (distance < .1) {
				radius = seriesR;
			}

			seriesR = radius;
			// repaint chart
			repaint();
		}

		if (rotating) {

			/* Rotation Control */

			/* get event and its location Point */
			Point param = e.getPoint();

			/* calculate normalized coordinate offset */
			double normDist = (double) (param.x - mouseClick.x) / pieRadius;

			mouseClick.x = param.x;
			mouseClick.y = param.y;

			/* calculate and set new rotation */
			double percentage = (double) pieRotationAngle / 360.0;
			double percent = percentage + normDist / 1.0;
			// if percentage is < range than snap it back
			if (percent < -.50) {
				percent = -.50;
			}
			// if percentage is > range than snap it back
			if (percent > 0.50) {
				percent = 0.50;
			}
			// rotate
			pieRotationAngle = (int) (Math.round(percent * 360.0));

			// repaint chart
			repaint();

		}

		if (exploding) {
		
			// A press off any part leaves nothing to move, and the event is left unconsumed.
			if (entity == null) { // no entity selected. Exit
				return;
			}
	
			// The drag is projected onto the part's direction, so only movement along the bisector
			// changes the explosion. Both vectors are taken as start minus end, so dragging
			// outward increases the radius. Example: 50 px straight outward on a 500 px wide area
			// adds 0.1.
			Point center = projector.project(new PolarPoint(0, 0.0));
			Point vector = projector.project(new PolarPoint(pieRotationAngle
					+ chartEnt.getSectionHalfAngle(), 0.1));

			/* get event and its location Point */
			double f = Math.atan2(lastPt.x - e.getX(), lastPt.y - e.getY());

			// pie part vector angle
			double dirAngl = Math.atan2(center.x - vector.x, center.y - vector.y);

			// caclulate new position of pie segment part
			double radius = chartEnt.getExplosionRadius()
					+ Math.sqrt(Math.pow(lastPt.x - e.getX(), 2)
							+ Math.pow(lastPt.y - e.getY(), 2))
					* Math.cos(f - dirAngl) / pieRadius;

			// if radius is <0 than snap it back
			if (radius <= 0) {
				radius = 0;
			}
			// if radius is > range than snap it back
			if (radius >= seriesR - .1) {
				// Clamped to 0..seriesR - 0.1, the same cap that draw applies.
				radius = seriesR - .1;
			}

			// set explosion radius
			chartEnt.setExplosionRadius(radius);

			// update IndexedPieChartElementsPart entity list
			piePartsList.setElementAt(chartEnt, entity.getIndex());

			// keep last point to track movements
			lastPt = e.getPoint();

			repaint();

		}

		/* consume event */
		e.consume();

	}

	public void setLegendSymbolFactory(
			IndexedEntityLegendSymbolFactory symbolFactory) {
		this.symbolFactory = symbolFactory;
	}

	public void setShowNullValues(boolean showNullValues) {
		// Only a real change rebuilds, since null handling decides which parts exist.
		if (this.getShowNullValues() != showNullValues) {
			super.setShowNullValues(showNullValues);

			rebuildEntities();

			// repaint chart
			repaint();
		}
	}

	public void setLabelWrappingEnabled(boolean enabled) {
		labelWrappingEnabled = enabled;
	}

	public boolean isLabelWrappingEnabled() {
		return labelWrappingEnabled;
	}

	public int getLabelType() {
		return labelType;
	}

	public int getLabelVisibility() {
		return labelVisibility;
	}

	protected IndexedEntityLegendSymbolFactory symbolFactory;

	public class PieSeriesLegendSymbol extends LegendSymbol {

		private String key;

		private PieSeries series;

		public PieSeriesLegendSymbol(String key, PieSeries series) {
			this.key = key;
			this.series = series;
		}

		public int getPreferredHeight(Graphics g) {
			// A square of three quarters of the font height.
			return 3 * g.getFontMetrics().getHeight() / 4;
		}

		public int getPreferredWidth(Graphics g) {
			return 3 * g.getFontMetrics().getHeight() / 4;
		}

		public void draw(Graphics g, Style style, Rectangle box) {

			Graphics2DFallback.strategy.setComposite(g, series.style.getComposite());
			
			// paintMode 3 and non-Graphics2D targets use the plain style fill color. Mode 5 sets
			// the texture for key, and mode 2 paints a gradient over the box.
			if (series.paintMode != 3
					&& Graphics2DFallback.strategy.isGraphics2D(g)) {
				Graphics2D g2d = (Graphics2D) g;
				Paint oldPaint = g2d.getPaint();
				
				// texture fill
				if (series.paintMode == 5) {
					g2d.setPaint((TexturePaint) series.style.getPaint(key));
				}
				// gradient fill
				if (series.paintMode == 2) {
					new GradientPaintUtil().paint(series.style, series.paintMode, g2d, box);
				} else {
					g2d.fill(box);
					g2d.setPaint(oldPaint);
				}
				
			} else {
				/* draw normal fill */
				g.setColor(series.style.getColor(key, "fill")); // NON-NLS
				g.fillRect(box.x, box.y, box.width, box.height);				

			}
			
			// The outline is drawn without the series composite.
			Graphics2DFallback.strategy.setComposite(g, null);		

			/* draw outline */
			g.setColor(series.style.getColor(key, "outline")); // NON-NLS
			Graphics2DFallback.strategy.setStroke(g, series.style.getStroke(key));
			g.drawRect(box.x, box.y, box.width, box.height);

		}
	}

	/**
	 * Pie view of a 2D model: Y values become part values and X values the labels, unless the 2D
	 * model has its own annotations.
	 */
	private static class ModelAdapter_2Dto1D implements ChartDataModel1D,
			ChartDataModelAnnotations {

		private ChartDataModel2D model2D;

		ModelAdapter_2Dto1D(ChartDataModel2D model2D) {
			this.model2D = model2D;
		}

		public int getValueCount() {
			return model2D.getValueCount();
		}

		public Object getValueAt(int index) {
			return model2D.getYValueAt(index);
		}

		public void addListener(ChartDataModelListener listener) {
			model2D.addListener(listener);
		}

		public void removeListener(ChartDataModelListener listener) {
			model2D.removeListener(listener);
		}

		public String getDescriptionAt(int index) {
			
			if (model2D instanceof ChartDataModelAnnotations) {
				return ((ChartDataModelAnnotations) model2D)
						.getDescriptionAt(index);

			} else {
				// The description is the absolute share in whole percent, truncated: values 1 and
				// 2 give 33% and 66%. The sum covers all values, not only the first 180, and is
				// recomputed on every call.
				Object valueObj = model2D.getYValueAt(index);
				if (valueObj == null) {
					return null;
				} else {
					
					double total = 0;
					
					final int valCount = model2D.getValueCount();
					for (int i = 0; i < valCount; i++) {
						Object o = model2D.getYValueAt(i);
						if (o != null) {
							total += Math
									.abs(((Number) o).doubleValue());
						}
					}

					final double value = ((Number) valueObj).doubleValue();					
					
					// If all values are zero, 0 * 100 / 0 is NaN and the int cast gives 0%.
					return (int) (Math.abs(value) * 100.0 / total) + "%"; // NON-NLS
				}
			}

		}

		public String getLabelAt(int index) {
			if (model2D instanceof ChartDataModelAnnotations) {
				return ((ChartDataModelAnnotations) model2D).getLabelAt(index);
			}
			Object x = model2D.getXValueAt(index);
			return x == null ? null : x.toString();
		}

		public Object getXValue(int i) {
			return model2D.getXValueAt(i);
		}

	}

	/**
	 * The class holds the polar coordinates and values of a pie part:
	 * <li>part angle, starting angle and explosion radius
	 * <li>value and percentage
	 */
	public class PieChartEntity {

		/* Polar coordinates */

		/**
		 * Defines pie part angle
		 */
		private int sectionAngle;

		private int sectionStartAngle;

		private int sectionHalfAngle;

		/**
		 * Defines explosison radius of pie part from center of pie
		 */
		private double explosionRadius;

		private double value;

		private double percentage;

		public PieChartEntity(double explosionRadius, int partAngle,
				int sectionStartAngle, double val, double per) {
			
			this.explosionRadius = explosionRadius;
			this.sectionAngle = partAngle;
			this.sectionStartAngle = sectionStartAngle;
			this.value = val;
			this.percentage = per;

			// The half angle uses integer division: start 33 and part 34 give 50, and an odd part
			// angle rounds down.
			sectionHalfAngle = this.sectionStartAngle + this.sectionAngle / 2;

		}

		public PieChartEntity(double explosionRadius, int partAngle,
				int sectionStartAngle) {
			this(explosionRadius, partAngle, sectionStartAngle, 0.0, 0.0);
		}

		public void setExplosionRadius(double r) {
			explosionRadius = r;
		}

		public double getExplosionRadius() {
			return explosionRadius;
		}

		public void setSectionAngles(int partAngle, int segmentStartAngle) {

			this.sectionAngle = partAngle;
			this.sectionStartAngle = segmentStartAngle;

			// Kept in step with the angles on every update.
			sectionHalfAngle = this.sectionStartAngle + this.sectionAngle / 2;

		}

		/**
		 * Returns pie part part angle
		 */
		public int getSectionAngle() {
			return sectionAngle;
		}

		/**
		 * Returns pie part start angle
		 */
		public int getSectionStartAngle() {
			return sectionStartAngle;
		}

		/**
		 * Returns angle of line determining pie part center
		 */
		public int getSectionHalfAngle() {
			return sectionHalfAngle;
		}

		public void setValue(double val) {
			this.value = val;
		}

		public void setPercentage(double per) {
			this.percentage = per;
		}

		public double getValue() {
			return value;
		}

		public double getPercentage() {
			return percentage;
		}

	}

	/**
	 * Label for pie chart implementing
	 * CircularLabelLayouter.Label interface
	 */

	protected class Label extends TextLabelBase implements
			CircularLabelLayouter.Label {

		private Rectangle labelBounds;

		private Rectangle extendedBounds;

		private Color color;

		private Point startPoint; // Line start

		private Point endPoint; // Line end

		private Point elbowPoint; // Elbow (for elbow line) Used in special cases

		private Point adjustedPoint; // Adjusted elbow (for elbow line)

		private Point centerPoint;

		private double angle; // used for adjusting position of label

		private int index;

		private int stress; // original distance

		private int originalY;

		private int strain; // original distance from all of overbounds

		private int upperOffset;
		private int lowerOffset;

		private TextPainter painter;

		public Label(int index, String label, Font font, Color color,
				Rectangle labelBounds, Point startPoint, Point endPoint,
				Point elbowPoint, Point centerPoint, int alfa, TextPainter painter) {
			super(label, font);
			this.index = index;
			this.labelBounds = labelBounds;
			this.color = color;
			this.startPoint = startPoint;
			this.endPoint = endPoint;
			this.elbowPoint = elbowPoint;
			this.centerPoint = centerPoint;
			this.angle = Math.PI / 180 * alfa;
			this.painter = painter;

			// extended bounds also cover the end point of the pointer line
			extendedBounds = new Rectangle(labelBounds);
			// Overlap tests use the other label's extended bounds, so a label also keeps clear of
			// another label's pointer end.
			extendedBounds.add(endPoint);

			// set default stress

			this.stress = 0;
			this.originalY = this.labelBounds.y;

			this.strain = 0;
			this.upperOffset = 0;
			this.lowerOffset = 0;

			this.adjustedPoint = null;

		}

		public void paint(Graphics g) {

			g.setColor(color);

			// draw simetric line from the center of a pie part
			g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);

			// With no elbow point, an underline is drawn with an elbow to the end point. With one
			// (the vertical modes), a straight pointer is drawn to it.
			if (elbowPoint == null) {
				// paint elbow line based on label position
				Point labelCorner = new Point(
						(Math.sin(getAngle()) > 0.0) ? labelBounds.x
								: labelBounds.x + labelBounds.width,
						labelBounds.y + labelBounds.height); // keep also track
															 // on labels
															 // height
				Point ep = labelCorner;

				// If there was adjustedPoint created for elbow line, draw it
				// instead of default elbow
				if (adjustedPoint != null) {
					ep = adjustedPoint;
				}

				// draw line below label
				g.drawLine(labelBounds.x, labelBounds.y + labelBounds.height,
						labelBounds.x + labelBounds.width, labelBounds.y
								+ labelBounds.height);

				drawText(g, labelBounds, painter);

				// beutify label drawing
				g.drawLine(ep.x, ep.y, labelCorner.x, labelCorner.y);
				g.drawLine(endPoint.x, endPoint.y, ep.x, ep.y);

			} else {
				// paint straith line based on label position
				g.drawLine(endPoint.x, endPoint.y, elbowPoint.x, elbowPoint.y);
				
				drawText(g, labelBounds, painter);
			}

			
		}

		public double getAngle() {
			return angle;
		}

		public int getStress() {
			return stress;
		}

		public int getStrain() {
			return strain;
		}

		public boolean intersects(CircularLabelLayouter.Label label) {
			Label l = (Label) label;
			// The test is asymmetric: this label's own bounds against the other label's extended
			// bounds.
			return labelBounds.intersects(l.extendedBounds);
		}

		public void adjustPosition(CircularLabelLayouter.Label label) {
			// expects overlapping
			Label l = (Label) label;
			int ofs;
			// Top-half labels move up until their bottom touches the other label's extended top;
			// bottom-half labels move down to its extended bottom. The extended bounds grow by the
			// same offset so they still reach the end point.
			if (endPoint.y <= centerPoint.y) {
				// label is in top part of a pie
				ofs = labelBounds.y - l.extendedBounds.y + labelBounds.height;
				labelBounds.y -= ofs;
				extendedBounds.y -= ofs;
				extendedBounds.height += ofs;

			} else {
				// label is in bottom part of a pie
				ofs = (l.extendedBounds.y + l.extendedBounds.height)
						- labelBounds.y;
				labelBounds.y += ofs;
				extendedBounds.height += ofs;
			}
			// stress is the distance moved from the original y.
			stress = Math.abs(labelBounds.y - originalY);
		}

		public int xOffsetFromCenter() {
			return endPoint.x - centerPoint.x;
		}

		public void findStrain() {
			// strain is the overflow past the chart's top or, with a 2 px margin, its bottom. It
			// keeps its last value while the label fits.
			int topMax = chart().getBounds().y;

			if (labelBounds.y < topMax) {
				strain = Math.abs(labelBounds.y - topMax);
			}

			if (labelBounds.y + labelBounds.height + 2 > topMax
					+ chart().getBounds().height) {
				strain = Math.abs((labelBounds.y + labelBounds.height + 2)
						- (topMax + chart().getBounds().height));
			}
		}

		public int findOffsetFromLabel(CircularLabelLayouter.Label label) {
			Label l = (Label) label;
			// Vertical gap to the other label; negative when they overlap.
			lowerOffset = Math.abs(labelBounds.y - l.labelBounds.y)
					- labelBounds.height;
			return lowerOffset;
		}

		public int yOffset() {
			return labelBounds.y;
		}

		public int move(int ofs, CircularLabelLayouter.Label label) {

			Label lab = (Label) label;

			int change = 0;

			double sina = Math.sin(getAngle());

			// label side
			int x = (sina > 0.0) ? labelBounds.x : labelBounds.x
					+ labelBounds.width;

			double angle = getAngle();
			double cosa = Math.cos(angle);

			labelBounds.y += ofs;

			// find compensation for moved Label endPoint
			int d = endPoint.y - (labelBounds.y + labelBounds.height);

			// When moving y puts the end point on the wrong side of the label's bottom, x shifts
			// along the pointer direction. tan(π/2 - angle) turns the vertical distance into a
			// horizontal one.
			if (d * cosa < 0.0) {
				double angl = getAngle();
				// At angle 0 the tangent of π/2 is about 1.6e16 in double. Taking off one degree
				// keeps the shift bounded.
				if (sina == 0) {
					angl -= (Math.PI / 180);
				}
				labelBounds.x -= (int) ((double) d * Math.tan((Math.PI / 2 - angl)));
			}

			// An upper-half label more than one label width away sideways is placed beside the
			// other label, raised by its height minus 3, and given an elbow point. The rise is
			// returned.
			if (Math.abs(labelBounds.x - lab.labelBounds.x) > lab.labelBounds.width
					&& labelBounds.y + labelBounds.height <= centerPoint.y) {

				// Move Label endPoint into higher altitude

				labelBounds.x = lab.labelBounds.x + ((sina > 0.0) ? (labelBounds.width + 2)
						: (-(labelBounds.width + 2)));

				change = labelBounds.height - 3;
				labelBounds.y -= change;

				d = endPoint.y - (labelBounds.y + labelBounds.height);

				double adjustedAngle = getAngle();

				if (sina == 0) {
					adjustedAngle -= (Math.PI / 180);
				}

				int x1 = endPoint.x;
				if (d * cosa < 0.0) {
					x1 = x - (int) ((double) d * Math.tan((Math.PI / 2 - adjustedAngle)));

				}

				int y1 = labelBounds.y + labelBounds.height;

				adjustedPoint = new Point(x1, y1);

			}

			int xa = (sina > 0.0) ? labelBounds.x
					: (lab.labelBounds.x + lab.labelBounds.width);
			int ax = (sina > 0.0) ? lab.labelBounds.x
					: (labelBounds.x + labelBounds.width);

			// A lower-half label still overlapping sideways with the other label above that
			// label's end point is aligned to the other label's edge, or to its elbow point when
			// it has one.
			if (labelBounds.y + labelBounds.height > centerPoint.y
					&& labelBounds.y < lab.endPoint.y && xa < ax) {

				// push out label to edge of next label overlapping with
				// adjacent label

				Point adust = new Point(
						sina > 0.0 ? lab.labelBounds.x
								: lab.labelBounds.x + lab.labelBounds.width,
						labelBounds.y);

				if (lab.adjustedPoint != null) {
					adust = lab.adjustedPoint;
				}

				this.labelBounds.x = (sina > 0.0) ? adust.x : adust.x
						- labelBounds.width;

				double adjustAngle = getAngle();

				int x2;
				if (labelBounds.y + labelBounds.height < endPoint.y) {
					if (sina == 0.0) {
						adjustAngle -= (Math.PI / 180);
					}
					x2 = x - (int) ((double) d * Math.tan((Math.PI / 2 - adjustAngle)));
				} else {
					x2 = endPoint.x;
				}
				int y2 = labelBounds.y + labelBounds.height;

				adjustedPoint = new Point(x2, y2);
			}

			stress = Math.abs(labelBounds.y - originalY);
			return change;
		}

		public void setOffsetFromUpperLabel(int ofs) {
			upperOffset = ofs;
		}

		public void findOffsetFromUpperBound() {
			upperOffset = labelBounds.y - chart().getBounds().y;
		}

		public void findOffsetFromLowerBound() {
			lowerOffset = (chart().getBounds().y + chart().getBounds().height)
					- (labelBounds.y + labelBounds.height + 2);
		}

		public int getOffsetFromUpperLabel() {
			return upperOffset;
		}

		public int getOffsetFromLowerLabel() {
			return lowerOffset;
		}

		public HotSpotMap mapEntity(HotSpotMap map) {
			// A ChartTextPainter maps its own shape; other painters map their bounds.
			if(painter instanceof ChartTextPainter){
				return ((ChartTextPainter)painter).mapEntity(getSegmentLabelEntity(index), map);
			} else {
				map.mapEntity(getSegmentLabelEntity(index), painter.getBounds());
			}
			return map;
		}
	}

}
