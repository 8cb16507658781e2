/*
 * Draws one bubble for each data point. KEY and VALUE go through the axis mappers to plane
 * coordinates. EXTENT is scaled into a pixel radius between one thirty-second and one eighth of
 * the smaller side of the projection area. The extent range comes from the data at construction or
 * from setBubblesRadiusRange. As each bubble is drawn, its edges in plane units are recorded in
 * the key and value MinMaxValues, which getMaxValue and getMinValue report, and bubbles outside
 * 0..1 are skipped. A per-point style or the color mapper can override the paint for one bubble,
 * and the original background is restored afterward.
 */
package lt.selmera.chart.chart2D.series;

import java.io.Serializable;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.Shapes;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

public class BubbleSeries extends MarkerDecorableSeries<SeriesPaintTags, Projector2D> {

	private static final long serialVersionUID = -1689685888564785629L;

	/**
	 * Scratch points reused by projectPoint for every bubble.
	 */
	protected GeneralPoint tempPoint = new Point2D(0, 0);
	protected Point2D planePoint = new Point2D(0, 0);

	protected PlaneMapper mapper;

	protected ArrayDataModel model;
	/**
	 * Starts at 0..0, so the constructor loop can lower min only with negative extents; extents 3,
	 * 7 and 5 give the range 0..7.
	 */
	private BubbleRange bRadiusRange;

	private MinMaxValues minMaxKey;
	private MinMaxValues minMaxValue;

	public BubbleSeries(ArrayDataModel model, MetaDataModel metaModel, PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
		super(model, metaModel, xMapper, yMapper);

		style.setTag("bubble");
		style.setObject("primitive", Shapes.ELLIPSE_SHAPE.getShape());

		bRadiusRange = new BubbleRange();
		minMaxKey = new MinMaxValues();
		minMaxValue = new MinMaxValues();

		this.model = model;
		this.mapper = mapper;

		// Only an unset background is defaulted to the series color.
		if (this.paintStyle.getBackground() == null) {
			this.paintStyle.setBackground(getSeriesColor());
		}

		// Here every EXTENT must be a non-null Number, whereas drawShape skips points whose extent
		// is null.
		for (int i = 0; i < model.getPointCount(); i++) {
			double currentRadius = ((Number) model.getValueAt(DataColumnType.EXTENT, i)).doubleValue();

			if (currentRadius > bRadiusRange.max) {
				bRadiusRange.setMax(currentRadius);
			}
			if (currentRadius < bRadiusRange.min) {
				bRadiusRange.setMin(currentRadius);
			}
		}

		// The key and value bounds are cleared only here, so bounds recorded by later draws
		// accumulate.
		initMinMaxValues();
	}

	public BubbleSeries(ArrayDataModel model, PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
		this(model, null, mapper, xMapper, yMapper);
	}

	public BubbleSeries(ArrayDataModel model, AxisMapper xMapper, AxisMapper yMapper) {
		this(model, null, new PlaneMapper2D(), xMapper, yMapper);
	}

	private void initMinMaxValues() {
		minMaxKey.resetMinMax();
		minMaxValue.resetMinMax();

		minMaxValues.put(DataColumnType.KEY, minMaxKey);
		minMaxValues.put(DataColumnType.VALUE, minMaxValue);
	}

	public double getBubbleRadius(double value, Projector projector) {
		Rectangle2D area = projector.getProjectionAreaReference();

		// Example: a 640x480 area gives widths 15 and 60 px; with the range 0..10 an extent of 5
		// gives 15 + 45 * 0.5 = 37.5.
		double minBubbleWidth = Math.min(Math.abs(area.width), Math.abs(area.height)) / 32d;
		double maxBubbleWidth = Math.min(Math.abs(area.width), Math.abs(area.height)) / 8d;
		minBubbleWidth = Math.max(minBubbleWidth, 2d);
		maxBubbleWidth = Math.max(maxBubbleWidth, 4d);

		double radiusRange = bRadiusRange.range();
		// A zero-width range sends every bubble to the minimum width, and extents outside the
		// range give a ratio below 0 or above 1.
		double valueRelation = radiusRange == 0 ? 0 : (value - bRadiusRange.min()) / radiusRange;
		double bubbleRadius = minBubbleWidth + ((maxBubbleWidth - minBubbleWidth) * valueRelation);

		return bubbleRadius;
	}

	/**
	 * Turns a pixel radius into fractions of the plane's width and height, so 37.5 px on a
	 * 640-px-wide area is about 0.059 in x.
	 */
	private Point2D normalizeBubbleRadius(double radius, Projector projector) {
		Rectangle2D area = projector.getProjectionAreaReference();

		double planeWidth = Math.abs(area.width);
		double planeHeight = Math.abs(area.height);

		Point2D normalizedRadius = new Point2D();
		normalizedRadius.x = radius / planeWidth;
		normalizedRadius.y = radius / planeHeight;

		return normalizedRadius;
	}

	public BubbleSeries(ArrayDataModel model, MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper) {
		this(model, metaModel, new PlaneMapper2D(), xMapper, yMapper);
	}

	private void drawShape(AbstractGraphics graphics, Projector2D projector, HotSpotMap hotSpotMap, PaintMode paintMode, int index) {
		Object keyObj = model.getValueAt(DataColumnType.KEY, index);
		Object valueObj = model.getValueAt(DataColumnType.VALUE, index);
		Object extentObj = model.getValueAt(DataColumnType.EXTENT, index);

		// Points missing any of the three columns are left out entirely, with no bounds, no shape
		// and no hot spot.
		if (keyObj == null || valueObj == null || extentObj == null) {
			return;
		}

		double key = xMapper.map(keyObj);
		double value = yMapper.map(valueObj);
		double extent = ((Number) extentObj).doubleValue();

		double bubbleRadius = getBubbleRadius(extent, projector);
		// Because the minimum width is at least 2, a radius below 1 comes only from an extent
		// below the range minimum: with the range 10..20 on a 640x480 area, an extent of 0 gives
		// 15 - 45 = -30 and the point is skipped.
		if (bubbleRadius < 1) {
			return;
		}

		Point2D normalizedRadius = normalizeBubbleRadius(bubbleRadius, projector);

		// Bounds are recorded before the culling below, so a bubble that is off screen still
		// widens the reported key and value range.
		minMaxValues.get(DataColumnType.KEY).setMinMax(key - normalizedRadius.x);
		minMaxValues.get(DataColumnType.KEY).setMinMax(key + normalizedRadius.x);
		minMaxValues.get(DataColumnType.VALUE).setMinMax(value - normalizedRadius.y);
		minMaxValues.get(DataColumnType.VALUE).setMinMax(value + normalizedRadius.y);

		// Skip out of bounds values by y axis.
		if (value + normalizedRadius.y < 0 || value - normalizedRadius.y > 1) {
			return;
		}

		// Skip out of bounds values by x axis.
		if (key + normalizedRadius.x < 0 || key - normalizedRadius.x > 1) {
			return;
		}

		// Plane coordinates go through the plane mapper and then the projector into the reused
		// planePoint.
		Point2D p = projectPoint(projector, tempPoint, planePoint, key, value);

		// One shape object from the style serves every point, and its bounds are overwritten each
		// time.
		Shape2D shape = (Shape2D) this.style.getObject("primitive");
		shape.setBounds(p.x - bubbleRadius, p.y - bubbleRadius, bubbleRadius * 2d, bubbleRadius * 2d);

		AbstractStyles styles = (AbstractStyles) SeriesHelper.getMetaData(this.metaModel, this.model, DataColumnType.STYLE, index);
		Style currentStyle;
		// The background is saved because the color mapper writes into the shared paint style for
		// this one bubble.
		Color tempBackground = paintStyle.getBackground();
		// A per-point style replaces both the style and the paint mode, and the color mapper is
		// consulted only when no such style exists.
		if (styles != null) {
			currentStyle = styles.getStyle();
			paintMode = currentStyle.getPaintStyle().getPaintMode();
		} else {
			currentStyle = style;
			if (colorMapper != null) {
				switch (colorMapper.getValueType()) {
				case EXTENT:
					this.paintStyle.setBackground(colorMapper.getColor(extentObj));
					break;
				case KEY:
					this.paintStyle.setBackground(colorMapper.getColor(keyObj));
					break;
				case VALUE:
					this.paintStyle.setBackground(colorMapper.getColor(valueObj));
					break;
				// Any other value type colors the bubble by its extent, the same as EXTENT.
				default:
					paintStyle.setBackground(colorMapper.getColor(extentObj));
					break;
				}
			}
		}

		ChartObjectsMap chartObjects = getChart().container().getChartObjectsMap();

		Primitive prim = shape.getShape();

		chartObjects.mapChartObject(this, SeriesPaintTags.DEFAULT, prim);
		// A focused point is mapped a second time under the FOCUS tag.
		if (paintStyle.isFocused(index)) {
			chartObjects.mapChartObject(this, SeriesPaintTags.FOCUS, prim);
		}

		// Bubbles under 2 px are only filled, while larger ones are painted with the full style.
		if (bubbleRadius < 2) {
			ShapePainter.paintFill(graphics, SeriesPaintTags.DEFAULT, paintMode, prim, currentStyle, index);
		} else {
			ShapePainter.paint(graphics, SeriesPaintTags.DEFAULT, paintMode, prim, currentStyle, index);
		}

		this.paintStyle.setBackground(tempBackground);

		// Entities are created only for a real hot spot map.
		if (!(hotSpotMap instanceof NullHotSpotMap)) {
			hotSpotMap.mapEntity(new IndexedChartElementEntity(this, this.metaModel, model, index), prim);
		}
	}

	@Override
	public void draw(AbstractGraphics graphics) {
		// The superclass draw runs first, and then the bubbles are drawn in index order.
		super.draw(graphics);

		HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();
		Projector2D projector = this.getProjector();
		PaintMode paintMode = this.getPaintMode();

		for (int i = 0; i < model.getPointCount(); i++) {
			drawShape(graphics, projector, hotSpotMap, paintMode, i);
		}
	}

	protected Point2D projectPoint(Projector projector, GeneralPoint is, Point2D p, double key, double value) {
		GeneralPoint ip = mapper.map(key, value, is);
		return (Point2D) projector.project(ip, p);
	}

	/**
	 * The bounds are put in order, replacing the range computed from the data in the constructor.
	 */
	public void setBubblesRadiusRange(double minRadius, double maxRadius) {
		if (minRadius <= maxRadius) {
			bRadiusRange.setRange(minRadius, maxRadius);
		} else {
			bRadiusRange.setRange(maxRadius, minRadius);
		}
	}

	/**
	 * Replaces the shape that every later bubble is drawn with.
	 */
	public void setPrimitive(Shapes primitiveType) {
		style.setObject("primitive", primitiveType.getShape());
	}

	@Override
	public Object getMaxValue(DataColumnType key) {
		// When no max has been recorded yet, such as before the first draw, the superclass value
		// is used; otherwise singleMinMax is the same entry, so the recorded max goes to
		// mapMinMaxValue as is.
		MinMaxValues singleMinMax = minMaxValues.get(key);
		
		if (minMaxValues.get(key) == null || minMaxValues.get(key).getMax() == null) {
			return super.getMaxValue(key);
		}

		Object max = minMaxValues.get(key).getMax();
		if (max != null) {
			double value = ((Number) max).doubleValue();
			if ( singleMinMax != null && singleMinMax.getMax() != null ) {
				value = Math.max(value, ((Number)singleMinMax.getMax()).doubleValue());
			}
			return mapMinMaxValue(key, value);
		} else {
			return mapMinMaxValue(key, max);
		}
	}

	@Override
	public Object getMinValue(DataColumnType key) {
		// Mirrors getMaxValue: it falls back to the superclass until a min is recorded, then
		// passes the recorded min to mapMinMaxValue.
		MinMaxValues singleMinMax = minMaxValues.get(key);
		
		if (minMaxValues.get(key) == null || minMaxValues.get(key).getMin() == null) {
			return super.getMinValue(key);
		}
		Object min = minMaxValues.get(key).getMin();
		if (min != null) {
			double value = ((Number) min).doubleValue();
			if ( singleMinMax != null && singleMinMax.getMin() != null ) {
				value = Math.min(value, ((Number)singleMinMax.getMin()).doubleValue());
			}
			return mapMinMaxValue(key, value);
		} else {
			return mapMinMaxValue(key, min);
		}
	}

	/**
	 * Holds the extent range used to scale radii; only the two-argument constructor orders its
	 * bounds, and setMin and setMax store values unchecked.
	 */
	private static class BubbleRange implements Serializable {

		private static final long serialVersionUID = 7774836672833019819L;
		private double min, max;

		public BubbleRange() {
			min = 0;
			max = 0;
		}

		public BubbleRange(double minRadius, double maxRadius) {
			if (minRadius <= maxRadius) {
				setRange(minRadius, maxRadius);
			} else {
				setRange(maxRadius, minRadius);
			}
		}

		public void setRange(double minRadius, double maxRadius) {
			min = minRadius;
			max = maxRadius;
		}

		public void setMin(double minRadius) {
			min = minRadius;
		}

		public double min() {
			return min;
		}

		public void setMax(double maxRadius) {
			max = maxRadius;
		}

		public double max() {
			return max;
		}

		public double range() {
			return max - min;
		}
	}
}
