package lt.selmera.chart.chart2D.series;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartElementEntity;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.legend.symbols.LegendPieSymbol;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.BackgroundImageStyle;
import lt.selmera.chart.style.JavaStylesheetDefaults;
import lt.selmera.chart.style.Key;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.PieLabelFormat;
import lt.selmera.chart.style.enums.PieLegendFormat;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.PieSlice2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Pie strategy. Draws pie slices and their labels.
 * 
 * @param <P> projector type
 */
public class PieStrategy<P extends Projector> implements Serializable {
	/**
	 * Strategy objects are serialized with the owning series, so this id must stay fixed while the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = 4634865857126299788L;
	
	/**
	 * The model, metaModel, style and mapper are captured on the first drawPie call that finds
	 * model null and are then reused; the projector is replaced on every call.
	 */
	protected ArrayDataModel	model;
	protected MetaDataModel		metaModel;
	protected PlaneMapper		mapper;
	protected Style				style;
	protected GeneralPoint		tempPoint		= new Point2D(0, 0);
	protected Point2D			planePoint		= new Point2D(0, 0);
	protected Projector			projector;
	protected PaintMode			paintMode;
	/**
	 * Only the VALUE column is tracked. Its MinMaxValues instance is the same object as
	 * minMaxValue, so updates made while drawing show up in getMinMaxValues().
	 */
	protected Map<DataColumnType, MinMaxValues> minMaxValues	= new EnumMap<DataColumnType, MinMaxValues>(DataColumnType.class);

	// variables
	protected double			innerRadius		= 0.0;
	/**
	 * Radii and the centre are in unit plane coordinates. A radius of 0.5 around (0.5, 0.5) fills
	 * the plane, which is why calculateShrink measures overshoot against 0.5.
	 */
	protected double			overallRadius	= 0.5;
	private Point2D				centrePie		= new Point2D(0.5, 0.5);

	// shrink & explode
	protected double			shrinkRadius	= 0.0;
	/**
	 * When true, drawPie shrinks every slice so that the most exploded slice stays inside the
	 * plane.
	 */
	protected boolean			explodeAndShrink= true;
	/**
	 * Per-slice explode values are clamped into [minExplodeRadius, maxExplodeRadius] by
	 * validateExplodeData before shrink is computed.
	 */
	protected double			minExplodeRadius= 0.0;
	protected double			maxExplodeRadius= 0.4;
	
	/**
	 * This is the label space reserved by drawPie, as a fraction of the unshrunk projection
	 * height. It is passed to every slice label.
	 */
	protected double			labelMargin		= 0.0;
	
	// labels stuff
	protected PieLabelFormat labelFormat		= PieLabelFormat.CUSTOM_LABELS;
	protected PieLegendFormat legendFormat		= PieLegendFormat.CUSTOM_LABELS;
	protected Locale locale						= Locale.US;
	/**
	 * Filled by calculateValuesAndPercentages with one slot per data point. Slots for non-numeric
	 * values stay null.
	 */
	protected Double[] values					= null;
	protected Double[] percentages				= null;
	//
	private ArrayList<PieChartSlice> pieSegmentList		= new ArrayList<PieChartSlice>();
	private ArrayList<PieSliceLabelEntry> pieLabelList	= new ArrayList<PieSliceLabelEntry>();
	// variables
	protected double			overallAngle	= 360.0;	// total angle covered by the pie
	protected double			startAngle		= 0.0;		// angle where the first slice starts
	protected LegendEntry[]		entries			= null;
	private MinMaxValues		minMaxValue		= new MinMaxValues();
	
	// temp vars
	protected Point2D			p1				= new Point2D(0,0);
	protected Point2D			p2				= new Point2D(0,0);
	protected Point2D			np				= new Point2D(0,0);

	/**
	 * Format string for pie labels, where:
	 * 	%1$.2f - value
	 * 	%2$.0f - percentage
	 * 	%3$s - slice name
	 */	
	protected String			labelFormatPattern	= "%1$.2f, %2$.0f%%, %3$s";

	/**
	 * Format string for pie legend, where:
	 * 	%1$.2f - value
	 * 	%2$.0f - percentage
	 * 	%3$s - slice name
	 */	
	protected String			legendFormatPattern	= "%1$.2f, %2$.0f%%, %3$s";
	
	/**
	 * Precision for pie labels. 
	 * Default = 0;
	 */	
	protected int 	numbersLabelPrecision	= 0;

	/**
	 * Precision for pie legend. 
	 * Default = 0;
	 */	
	protected int 	numbersLegendPrecision	= 0;
	
	protected ArrayList<ChartElementEntity>	sliceElements = new ArrayList<ChartElementEntity>();
	
	/**
	 * Label space on each side of the pie equals the label font height times this factor. It is
	 * not validated: 0 reserves nothing, and a negative value enlarges the area.
	 */
	protected int labelAreaMultiplier = 4;

	/**
	 * Initialize private fields.
	 */
	protected void initMinMaxValues() {
		// Resetting happens only here, so the range gathered while drawing accumulates over
		// repeated draws of the same strategy.
		minMaxValue.resetMinMax();
		minMaxValues.put(DataColumnType.VALUE, minMaxValue);
	}

	/**
	 * Constructor for PieStrategy. Initialize class
	 */
	public PieStrategy() {
		initMinMaxValues();
	}

	/**
	 * Draw pie chart with no data: either the configured background image or
	 * an empty pie with a "no data" title.
	 * 
	 * @param graphics
	 *            Abstract graphics
	 */
	protected void drawNoData(AbstractGraphics graphics, 
							  PieSeries  series, 
							  ChartObjectsMap chartObjectEntityEntity) {
		Point2D centre = new Point2D();
		
		// The image path maps the centre through the mapper and then the projector. The empty-pie
		// path below uses the projector only.
		mapper.map(centrePie.x, centrePie.y, centre);
		projector.project(centre, centre);

		BackgroundImageStyle backgroundImageStyle = series.getPaintStyle().getBackgroundImageStyle(SeriesPaintTags.NULL);
		if(backgroundImageStyle != null && backgroundImageStyle.getBackgroundImage() != null) {
			Image image = backgroundImageStyle.getBackgroundImage();
			// The image is drawn at its natural pixel size, centred on the pie centre.
			double w = image.getWidth(null);
			double h = image.getHeight(null);
			Rectangle2D rect = new Rectangle2D(centre.getX() - w/2.0, centre.getY() - h/2.0, w, h);
			ShapePainter.paintFill(graphics, SeriesPaintTags.NULL, PaintMode.IMAGE_PAINT, rect, style);
			chartObjectEntityEntity.mapChartObject(series, SeriesPaintTags.NULL, rect);
		} else {
			Point2D centreOnPlane = new Point2D();
			projector.project(centrePie, centreOnPlane);
			//
			double shrink = (model == null) ? 0.0 : calculateShrink();
			// Applies the same shrink ratio to the inner radius as drawPie does, so the empty ring
			// matches the proportions of a drawn pie.
			double scale = (overallRadius - shrink) / overallRadius;
			//
			Point2D point1 = new Point2D(centrePie.x + (overallRadius - shrink), centrePie.y + (overallRadius - shrink));
			projector.project(point1, point1);
			//
			Point2D point2 = new Point2D(centrePie.x + innerRadius * scale, centrePie.y + innerRadius * scale);
			projector.project(point2, point2);
			//
			double val1 = (point1.x - centreOnPlane.x);
			double val2 = (point2.x - centreOnPlane.x);
			PieSlice2D bounds = new PieSlice2D(centreOnPlane.x, centreOnPlane.y, val1, val2,
	    			startAngle, overallAngle);
			bounds.close();
			//
			PaintMode paintMode = (this.paintMode == null ? PaintMode.FILL_PAINT : this.paintMode);
			ShapePainter.paintFill(graphics, SeriesPaintTags.NULL, paintMode, bounds, style);
			ShapePainter.paintOutline(graphics, SeriesPaintTags.NULL, bounds, style, 0);
			chartObjectEntityEntity.mapChartObject(series, SeriesPaintTags.NULL, bounds);
			//
			String msg = (style.getObject("empty", "title") == null) ? ("<no data>") : (String)(style.getObject("empty", "title")); 
			if (msg != null) {
				// The graphics colour and font are restored after painting so later drawing is not
				// affected.
				Color origin = graphics.getColor();
				Font originFont = graphics.getFont();
				Color c = series.getTextStyle().getColor(SeriesPaintTags.NULL);
				graphics.setColor(c == null ? Color.lightGray : c);
				graphics.setFont(series.getTextStyle().getFont(SeriesPaintTags.NULL));
				FontMetrics metrics = graphics.getFontMetrics();
				TextPainter textPainter = new TextPainter(msg);
				Dimension size = textPainter.getMinimumSize(metrics);
				textPainter.paint(graphics, new Rectangle2D(centreOnPlane.x - size.getWidth() / 2.0,
						centreOnPlane.y - size.height / 2.0));
				graphics.setFont(originFont);
				graphics.setColor(origin);
			}
		}
	}

	/**
	 * This method draws the pie chart.
	 * 
	 * @param graphics
	 *            Abstract graphics;
	 */
	protected void drawPie(AbstractGraphics graphics, 
						   P projector, 
						   PlaneMapper mapper, 
						   HotSpotMap hotSpotMap,
                           Style style, 
                           PieSeries series) {
		ChartObjectsMap chartObjectsMap = series.getChart().container().getChartObjectsMap();

		if(model == null) {
			model = series.getDataModel().castToArray();
			metaModel = series.getMetaDataModel();
			this.style = style;
			this.mapper = mapper;
		}
		this.projector = projector;
		// With no data, or with zero points, only the placeholder is drawn. The label list is
		// cleared; the slice list and projection area are left as they were.
		if (model == null || model.getPointCount() == 0) {
			pieLabelList.clear();
			drawNoData(graphics, series, chartObjectsMap);
			return;
		}
		MinMaxValues minMaxValue = minMaxValues.get(DataColumnType.VALUE);
		paintMode = series.getPaintMode();
		
		int labelHeight = 0;		
		Object obj = style.getObject("labelLayouter");
		// Space is reserved only for layouters that place labels outside the pie. With no layouter
		// at all, labelHeight stays 0.
		if(!(obj instanceof PieLabelsInsideLayouter) && obj != null) {
			labelHeight = graphics.getFontMetrics(style.getFont("label")).getHeight();
			// Example: a 12 px label font with multiplier 4 gives 48 px on each side. For a 400 px
			// high reference area, labelMargin becomes 48/400 = 0.12.
			labelHeight *= labelAreaMultiplier;
		}
		
		// reserve space around the pie for labels
		Rectangle2D rr = projector.getProjectionAreaReference();
		// Works on a copy, so growing it leaves the reference area unchanged. Each draw therefore
		// shrinks from the same reference rather than compounding.
		Rectangle2D pr = new Rectangle2D(rr.x, rr.y, rr.width, rr.height); 
		pr.grow(-labelHeight, -labelHeight);

		labelMargin = labelHeight / rr.height;
		projector.setProjectionArea(pr);

		int valueCount = model.getPointCount();
		double startAngle = this.startAngle;
		//
		fixStyles();
		//
		// Basic fixes
		validateExplodeData();
		// Create n pie points array
		if (pieSegmentList.size() != valueCount) {
			pieSegmentList.clear();
			for (int i = 0; i < valueCount; i++) {
				PieChartSlice piechartShield = new PieChartSlice();
				pieSegmentList.add(piechartShield);
			}
		}
		updateLegendStyle();
		// calculate shrink
		if (explodeAndShrink) {
			shrinkRadius = calculateShrink();
		}

		pieLabelList.clear();
		for (int i = 0; i < valueCount; i++) {
			Object obj1 = model.getValueAt(DataColumnType.VALUE, i);
			// Null or non-numeric values get no slice drawing, no label and no angle. The next
			// numeric slice starts where the previous one ended.
			if(obj1 == null || !(obj1 instanceof Number)) {
				continue;
			}
			Object metaStyle = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, i);
			Object metaExplode = SeriesHelper.getMetaData(metaModel, model, DataColumnType.PIE_EXPLODE, i);
			
			Style pieStyle = style;
			if (metaStyle != null) {
				pieStyle = ((AbstractStyles)metaStyle).getStyle();
				// A per-slice style replaces the series style, but it takes on the focus state of
				// the same index from the series style.
				StyleUtils.setFocused(i, pieStyle, StyleUtils.isFocused(i, this.style));
			}
			PaintStyle paintStyle = pieStyle.getPaintStyle();
			TextStyle textStyle = pieStyle.getTextStyle();
			PaintMode paintMode = paintStyle.getPaintMode();
			//
			PieChartSlice slice = pieSegmentList.get(i);
			// update values
			slice.setSliceRadius(overallRadius - shrinkRadius);
			// Example: radius 0.5 with shrink 0.2 gives a scale of 0.6, so an inner radius of 0.2
			// becomes 0.12 and the hole keeps its proportion.
			double scale = (overallRadius - shrinkRadius) / overallRadius;
			slice.setInnerRadius(innerRadius * scale);
			slice.setStartAngle(startAngle);
			slice.setOverallAngle(overallAngle);
			slice.setValue( ((Number) obj1).doubleValue());
			// Accumulates into the shared VALUE range without resetting it first.
			minMaxValue.setMinMax(slice.getValue());
			// The total counts numeric values only, matching the slices that are drawn. It is
			// recalculated for each slice.
			slice.setEntireValue(sumAllValues());
			slice.setCenterPoint(centrePie);
			// explode val
			if (metaExplode != null) {
				slice.setExplodeRadius((Double)metaExplode);
			}
			//
			slice.setOutlineClose(calculateSliceOutside(i));
			slice.draw(graphics, i, pieStyle, projector, paintMode);
			//
			PieSliceLabelEntry label = slice.getSliceLabelEntry(getLabelText(slice.getValue(), slice.getPercentage(), (String) model
					.getValueAt(DataColumnType.KEY, i)), slice.getSliceRadius(), slice.getExplodeRadius(), slice.getInnerRadius(),
					slice.getStartAngle(), slice.getOuterAngle(), centrePie, graphics.getFontMetrics(textStyle.getFont(SeriesPaintTags.LABEL)), labelMargin, 
					(Image)model.getValueAt(DataColumnType.LABEL_IMAGE, i));
			label.setIndex(i);
			pieLabelList.add(label);
			//
			startAngle = slice.getEndAngle();
			IndexedChartElementEntity element = new IndexedChartElementEntity(series, metaModel, model, i);

			//
			if (!(hotSpotMap instanceof NullHotSpotMap)) { 
				hotSpotMap.mapEntity(element, slice.getSlice());
			}
			
			ChartElementEntity mapDescription = slice.getSliceEntity(series, new Rectangle2D(slice.getSlice().getBounds2D()), paintStyle);
			
			chartObjectsMap.mapChartObject(mapDescription, SeriesPaintTags.DEFAULT, slice.getSlice());
						
			// Entries are null only for non-numeric values, which were skipped above. This relies
			// on the legend entries having been built from a model with at least as many points.
			if (entries != null) {
				entries[i].setReferencedEntity(element);
			}
		}
	}

	protected void drawLabels(AbstractGraphics graphics, P projector, HotSpotMap hotSpotMap, Style style, PieSeries series) {
		// Labels are drawn only when a layouter is configured. They come from pieLabelList, so
		// drawPie must have run first in the same draw.
		if(style.getObject("labelLayouter") == null)
			return;
		
		ChartObjectsMap chartObjectsMap = series.getChart().container().getChartObjectsMap();
		boolean mapModel = !(chartObjectsMap instanceof NullChartObjectsMap);
		// labels 
		((AbstractPieLabelsLayouter)style.getObject("labelLayouter")).layout(pieLabelList, projector);
		for(int j = 0; j < pieLabelList.size(); j++) {
			PieSliceLabelEntry label = pieLabelList.get(j);
			int i = label.getIndex();
			Color borderColor = null;
			//
			Object metaStyle = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, i);
			//
			Style pieStyle = (metaStyle != null ? ((AbstractStyles)metaStyle).getStyle() : style);
			if(metaStyle != null) {
				// The label text colour comes from the per-slice style's LABEL colour, falling
				// back to its general text colour. Without a per-slice style it stays null.
				borderColor = ((AbstractStyles)metaStyle).getTextStyle().getColor(SeriesPaintTags.LABEL);
				if(borderColor == null) {
					borderColor = ((AbstractStyles)metaStyle).getTextStyle().getColor();
				}
			}
			//
			PaintStyle paintStyle = pieStyle.getPaintStyle();
			TextStyle textStyle = pieStyle.getTextStyle();
			//
			Rectangle2D bounds = label.getPreferredBounds(graphics.getFontMetrics(textStyle.getFont(SeriesPaintTags.LABEL)));
			//
			Area area = label.getFullArea();
			//
			if(paintStyle.getBackground(SeriesPaintTags.LABEL) != null) {
				ShapePainter.paintFill(graphics, SeriesPaintTags.LABEL, PaintMode.FILL_PAINT, area, pieStyle);
			}
			//
			if(paintStyle.getForeground(SeriesPaintTags.LABEL) != null) {
				ShapePainter.paintOutline(graphics, SeriesPaintTags.LABEL, area, pieStyle);
			}
			//
			if(mapModel) {
				chartObjectsMap.mapChartObject(label.getSliceLabelEntity(series, area.getBounds2D(), paintStyle, textStyle), 
											   SeriesPaintTags.LABEL, area);
			}
			graphics.setColor(borderColor);
			graphics.setFont(textStyle.getFont(SeriesPaintTags.LABEL));
			label.paint(graphics, bounds);
			//
			Line2D[] lines = label.getLines();
			if(lines != null) {
				// One entity is shared by all connector segments of a label, so they map as a
				// single chart object.
				ChartElementEntity e = (mapModel)? (label.getSliceLabelConnectorEntity(series, Line2D.getBounds(lines), paintStyle)) : (null);
				for(Line2D line : lines) {
					ShapePainter.paintOutline(graphics, SeriesPaintTags.CONNECTOR, line, pieStyle);
					if(mapModel) {
						chartObjectsMap.mapChartObject(e, SeriesPaintTags.CONNECTOR, line);
					}
				}
			}
		}
	}
	
	/** 
	 * Draw pie chart.
	 */
	public void draw(AbstractGraphics graphics, P projector, PlaneMapper mapper, HotSpotMap hotSpotMap,
	                 Style style, PieSeries series) {
		// The order is required: drawPie shrinks the projection area and fills pieLabelList, and
		// drawLabels lays out and paints that list.
		drawPie(graphics, projector, mapper, hotSpotMap, style, series);
		drawLabels(graphics, projector, hotSpotMap, style, series);
	}

	/**
	 * Calculate entire value to figure percentage. Summary all element data.
	 * 
	 * @return all pie chart values summary
	 */
	protected double sumAllValues() {
		double value = 0.0;
		Number number = null;
		// Null and non-numeric values are skipped. Negative values are added as they are, so a
		// total of 0 is possible.
		for (int i = 0; i < model.getPointCount(); i++) {
			Object obj = model.getValueAt(DataColumnType.VALUE, i);
			if(obj != null && obj instanceof Number) {
				number = (Number)obj;
				value += number.doubleValue();
			}
		}
		return value;
	}

	/**
	 * Calculate if slice outlie should be closed.
	 * 
	 * @param index Slice index.
	 * @return Slice outlie close indicator.
	 */
	private boolean calculateSliceOutside(int index) {
		// show outlie to current element
		Object obj1 = SeriesHelper.getMetaData(metaModel, model, DataColumnType.PIE_EXPLODE, index);
		//
		if (obj1 != null &&  ((Double)obj1) != 0.0) {
			return true;
		}		
		// show outlie to begin
		if (index == model.getPointCount() - 1) {
			return true;
		}
		// show outlie to front element
		obj1 = SeriesHelper.getMetaData(metaModel, model, DataColumnType.PIE_EXPLODE, (index + 1));
		if (obj1 != null && ((Double)obj1) != 0.0) {
			return true;
		}
		return false;
	}

	/**
	 * Check if explode values are correct and objectively and fix data if needed.
	 * 
	 */
	protected void validateExplodeData() {
		double explodeVal;
		for (int i = 0; i < model.getPointCount(); i++) {
			Object obj1 = SeriesHelper.getMetaData(metaModel, model, DataColumnType.PIE_EXPLODE, i);
			//
			if (obj1 == null) {
				continue;
			}
			explodeVal = (Double)obj1;
			// Out-of-range values are written back into the meta model, which changes the caller's
			// data and is not only a local correction.
			if (explodeVal < minExplodeRadius) {
				SeriesHelper.setMetaData(metaModel, model, DataColumnType.PIE_EXPLODE, i, minExplodeRadius);
			} else if (explodeVal > maxExplodeRadius) {
				SeriesHelper.setMetaData(metaModel, model, DataColumnType.PIE_EXPLODE, i, maxExplodeRadius);
			}
		}
	}

	/**
	 * Calculates the "shrinkage" of chart, when some slice is "exploding". The
	 * changes is applied to ALL slices.
	 * 
	 * @return largest amount by which an exploded slice exceeds the pie bounds
	 */
	protected double calculateShrink() {
		double shrink = 0.0;
		//
		boolean getVal = true;
		for (int i = 0; i < model.getPointCount(); i++) {
			Object obj1 = SeriesHelper.getMetaData(metaModel, model, DataColumnType.PIE_EXPLODE, i);
			if (obj1 == null) {
				continue;
			}
			Double explodeElement = (Double)obj1;
			// Example: radius 0.5 with explode 0.2 reaches 0.7, so the shrink is 0.2. The first
			// overshoot seeds the result, any larger one replaces it, and the result is 0 when
			// nothing exceeds 0.5.
			if ((overallRadius + explodeElement) > 0.5) {
				if (getVal) {
					shrink = (overallRadius + explodeElement - 0.5);
					getVal = false;
				}
			}
			if (((overallRadius + explodeElement) > 0.5) && ((overallRadius + explodeElement - 0.5) > shrink)) {
				shrink = (overallRadius + explodeElement - 0.5);
			}
		}
		return shrink;
	}

	/**
	 * Transform "world" coordinates to "screen" coordinates.
	 * 
	 * @param p
	 *            place where save x,y coordinates
	 * @param x
	 *            x coordinate on the plane
	 * @param y
	 *            y coordinate on the plane
	 */
	protected Point2D projectPoint(Projector projector, GeneralPoint p, Point2D np, double x, double y) {
		p = mapper.map(x, y, p);
		return (Point2D)projector.project(p, np);
	}

	/**
	 * @return Min Max values
	 */
	public Map<DataColumnType, MinMaxValues> getMinMaxValues() {
		return minMaxValues;
	}

	/**
	 * Set pie inner radius. Value returns from 0 to 0.5.
	 * 
	 * @param innerRadius
	 *            inner pie radius
	 */
	public void setInnerRadius(double innerRadius) {
		// Accepts [0, 0.5]; anything else throws. Within that range, a value above the current
		// overall radius is stored as the overall radius.
		if (Double.isNaN(innerRadius) || Double.isInfinite(innerRadius)) {
			throw new IllegalArgumentException("The value can't be NaN or Infinite.");
		} else if ((innerRadius < 0.0) || (innerRadius > 0.5)) {
			throw new IllegalArgumentException("The value must be in range [0, 0.5].");
		} else if (innerRadius < 0) {
			this.innerRadius = 0.0;
		} else if (innerRadius > 0.5) {
			this.innerRadius = 0.5;
		} else if (innerRadius > overallRadius) {
			this.innerRadius = overallRadius;
		} else {
			this.innerRadius = innerRadius;
		}
	}

	/**
	 * Get pie inner radius.
	 * 
	 * @return inner radius
	 */
	public double getInnerRadius() {
		return innerRadius;
	}

	/**
	 * Set pie radius. Value returns from 0 to 0.5.
	 * 
	 * @param radius
	 *            pie radius
	 */
	public void setRadius(double radius) {
		if (Double.isNaN(radius) || Double.isInfinite(radius)) {
			throw new IllegalArgumentException("The value can't be NaN or Infinite.");
		} else if ((radius < 0.0) || (radius > 0.5)) {
			// innerRadius is not adjusted here, so a previously set inner radius larger than the
			// new radius is kept.
			throw new IllegalArgumentException("The value must be in range [0, 0.5].");
		} else {
			this.overallRadius = radius;
		}
	}

	/**
	 * Get pie radius
	 * 
	 * @return radius
	 */
	public double getRadius() {
		return overallRadius;
	}

	/**
	 * Set the start angle.Value should be from 0 to 360
	 * 
	 * @param startAngle
	 *            start angle
	 */
	public void setStartAngle(double startAngle) {
		if (Double.isNaN(startAngle) || Double.isInfinite(startAngle)) {
			throw new IllegalArgumentException("The angle can't be NaN or Infinite.");
		} else if ((startAngle < 0.0) || (startAngle > 360.0)) {
			throw new IllegalArgumentException("The angle must be in range [0, 360.0]");
		} else if (startAngle > 360) {
			this.startAngle = 360.0;
		} else if (startAngle < 0) {
			this.startAngle = 360.0;
		} else {
			this.startAngle = startAngle;
		}
	}

	/**
	 * Get configured start angle
	 * 
	 * @return start angle
	 */
	public double getStartAngle() {
		return startAngle;
	}

	/**
	 * Set over all angle. Value can be from 0 to 360
	 * 
	 * @param overallAngle
	 *            over all angle
	 */
	public void setOverallAngle(double overallAngle) {
		if (Double.isNaN(overallAngle) || Double.isInfinite(overallAngle)) {
			throw new IllegalArgumentException("The angle can't be NaN or Infinite.");
		} else if ((overallAngle < 0.0) || (overallAngle > 360.0)) {
			throw new IllegalArgumentException("The angle must be in range [0, 360.0]");
		} else if (overallAngle > 360) {
			this.overallAngle = 360;
		} else if (overallAngle < 0) {
			this.overallAngle = 360.0;
		} else {
			this.overallAngle = overallAngle;
		}
	}

	/**
	 * Get the over all pie angle.
	 * 
	 * @return over all angle
	 */
	public double getOverallAngle() {
		return overallAngle;
	}

	/**
	 * Set central pie point
	 * 
	 * @param point
	 *            center point
	 */
	public void setCenterPoint(GeneralPoint point) {
		if (point == null) {
			throw new IllegalArgumentException("The center point can't be null");
		} 
		// Any GeneralPoint other than a Point2D fails this cast. The point is stored without
		// copying and is handed to every slice, so changing it later moves the pie.
		this.centrePie = (Point2D) point;
	}

	/**
	 * Get central pie point
	 * 
	 * @return center point
	 */
	public Point2D getCenterPoint() {
		return centrePie;
	}
	
	/**
	 * Get point that is located at slice half with specified radius.
	 * 
	 * 
	 * @param index Slice index
	 * @param radiusCoeficient Coeficient that slice half point multiplies. Usually in range [0;1].
	 * @return Slice half point
	 */
	public Point2D getSliceHalfPoint(int index, double radiusCoeficient) {
		if (Double.isNaN(radiusCoeficient) || Double.isInfinite(radiusCoeficient)) {
            throw new IllegalArgumentException("The radius can't be NaN or Infinite.");
		}
		// The index must be below the slice count from the last drawPie call; otherwise
		// ArrayList.get throws.
		if (pieSegmentList.get(index) != null) {
				return pieSegmentList.get(index).calculateHalfSlicePoint(radiusCoeficient);
		}
		return null;
	}

	/**
	 * Set shrink and explode mode
	 * 
	 * @param explodeAndShrink
	 *            explode and shrink on/off
	 */
	public void setExplodeAndShrink(boolean explodeAndShrink) {
		this.explodeAndShrink = explodeAndShrink;
		if (!explodeAndShrink) {
			// Switching the mode off clears the shrink immediately. Switching it on takes effect
			// at the next drawPie.
			shrinkRadius = 0.0;
		}
	}

	/**
	 * Create legend entries for pie chart
	 * 
	 * @param model
	 *            data model
	 * @return array with legend entries
	 */
	public LegendEntry[] createLegendEntries(ArrayDataModel model, MetaDataModel metaModel, Style style) {
		if (model == null) {
			return null;
		}
		calculateValuesAndPercentages(model.castToArray());
		// The array is kept in the entries field so drawPie can attach each slice's entity to its
		// legend entry.
		entries = new LegendEntry[values.length];
		LegendEntry entry;
		for (int i = 0; i < model.castToArray().getPointCount(); i++) {
			if (values[i] != null && percentages[i] != null) {
				Style tempStyle = SeriesHelper.getChartObjectStyle(metaModel, model, style, i);
				LegendPieSymbol symbol = new LegendPieSymbol(tempStyle);
				entry = new LegendEntry(getLegendText((double)values[i], (double)percentages[i], (String) model.getValueAt(DataColumnType.KEY, i)), symbol);
				// Percentages divide by the sum of numeric values. A sum of 0 gives NaN for zero
				// values and infinity for the others.
				entries[i] = entry;
			} else {
				entries[i] = null;
			}
		}
		return entries;
	}

	protected void updateLegendStyle() {
		LegendPieSymbol symbol = new LegendPieSymbol(style);
		if(entries == null) 
			return;
		for(int i = 0; i < entries.length; i++) {
			//
			if(entries[i] == null) {
				continue;
			}
			//
			if(entries[i].getSymbol() instanceof LegendPieSymbol) {
				// Existing legend symbols are restyled in place, so a changed per-slice style
				// reaches the legend without rebuilding the entries.
				symbol = (LegendPieSymbol) entries[i].getSymbol();				
			}
			symbol.setStyle(SeriesHelper.getChartObjectStyle(metaModel, model, style, i));
		}
	}

	/**
	 * Set the way to Labels to Pie slices
	 * 
	 * @param labelFormat
	 *            format of label;
	 */
	public void setLabelFormat(PieLabelFormat labelFormat) {
		if (labelFormat == null) {
			throw new IllegalArgumentException("The label format can't be null");
		}
		this.labelFormat = labelFormat;
	}

	public PieLabelFormat getLabelFormat() {
		return labelFormat;
	}

	public String getLabelFormatPattern() {
		return labelFormatPattern;
	}

	/**
	 * Sets the pattern that will be used to generate labels in case, when
	 * PieLabelFormat.CUSTOM_LABELS is selected.
	 * @param labelFormatPattern The pattern to use when generating labels
	 */
	public void setLabelFormatPattern(String labelFormatPattern) {
		if (labelFormatPattern == null || labelFormatPattern.length() < 1) {
			throw new IllegalArgumentException("Wrong label format pattern");
		}
		this.labelFormatPattern = labelFormatPattern;
	}

	public String getLegendFormatPattern() {
		return legendFormatPattern;
	}

	/**
	 * Sets the pattern that will be used to generate legend texts in case, when
	 * PieLegendFormat.CUSTOM_LABELS is selected.
	 * @param legendFormatPattern The pattern to use when generating legend texts
	 */
	public void setLegendFormatPattern(String legendFormatPattern) {
		if (legendFormatPattern == null || legendFormatPattern.length() < 1) {
			throw new IllegalArgumentException("Wrong legend format pattern");
		}
		this.legendFormatPattern = legendFormatPattern;
	}

	public PieLegendFormat getLegendFormat() {
		return legendFormat;
	}

	/**
	 * Set the pie legend style
	 * 
	 * @param legendFormat
	 *            Pie legend style.
	 */
	public void setLegendFormat(PieLegendFormat legendFormat) {
		if (legendFormat == null) {
			throw new IllegalArgumentException("The legend format can't be null");
		}
		this.legendFormat = legendFormat;
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * Set the pie chart locale. It's important for right number representation.
	 * 
	 * @param locale
	 *            Pie chart locale
	 */
	public void setLocale(Locale locale) {
		if (locale == null) {
			throw new IllegalArgumentException("The locale can't be null");
		}
		this.locale = locale;
	}

	/**
	 * Get label for pie slice
	 * 
	 * @param value
	 *            slice value
	 * @param percentage
	 *            slice percentage
	 * @param sliceName
	 *            slice name
	 * @return slice label
	 */
	protected String getLabelText(double value, double percentage, String sliceName) {
		String legendText = null;
		if (labelFormat == PieLabelFormat.VALUE_LABELS) {
			legendText = convertToString(value, numbersLabelPrecision, locale);
		} else if (labelFormat == PieLabelFormat.PERCENT_LABELS) {
			legendText = convertToString(percentage, numbersLabelPrecision, locale) + '%';
		} else if (labelFormat == PieLabelFormat.SLICE_NAME_LABELS) {
			legendText = sliceName;
		} else if (labelFormat == PieLabelFormat.CUSTOM_LABELS) {
			// Custom patterns are formatted with the JVM default locale; the locale field applies
			// only to the value and percent forms. With the default pattern, value 12.5, 25% and
			// name A give "12.50, 25%, A".
			legendText = String.format(labelFormatPattern, value, percentage, sliceName);
		}
		return legendText;
	}

	/**
	 * Get legend text for pie symbol.
	 * 
	 * @param value
	 *            slice value
	 * @param percentage
	 *            slice percentage
	 * @param sliceName
	 *            slice name
	 * @return slice legend text
	 */
	protected String getLegendText(double value, double percentage, String sliceName) {
		String legendText = null;
		if (legendFormat == PieLegendFormat.VALUE_LABELS) {
			legendText = convertToString(value, numbersLegendPrecision, locale);
		} else if (legendFormat == PieLegendFormat.PERCENT_LABELS) {
			legendText = convertToString(percentage, numbersLegendPrecision, locale) + '%';
		} else if (legendFormat == PieLegendFormat.SLICE_NAME_LABELS) {
			legendText = sliceName;
		} else if (legendFormat == PieLegendFormat.CUSTOM_LABELS) {
			legendText = String.format(legendFormatPattern, value, percentage, sliceName);
		}
		return legendText;
	}

	/**
	 * Convert real numbers to string.
	 * 
	 * @param number
	 * 		Number
	 * @param precision
	 * 		Number precision
	 * @param locale
	 * 		Current locale
	 * @return string with formated number.
	 */
	protected String convertToString(Double number, int precision, Locale locale) {
		NumberFormat numformat = NumberFormat.getNumberInstance(locale);
		DecimalFormat dformat = (DecimalFormat) numformat;
		// Setting both min and max fixes the digit count. Example: precision 2 in Locale.GERMANY
		// formats 1234.5 as "1.234,50". DecimalFormat rounds half-even by default, so with
		// precision 0, 12.5 gives "12" and 13.5 gives "14".
		dformat.setMinimumFractionDigits(precision);
		dformat.setMaximumFractionDigits(precision);
		return dformat.format(number);
	}

	/**
	 * Calculates all value and percentages of all slices.
	 */
	public void calculateValuesAndPercentages(ArrayDataModel model) {
		double sum = 0;
		double value = 0;
		Number number = null;
		for (int i = 0; i < model.getPointCount(); i++) {
			Object obj = model.getValueAt(DataColumnType.VALUE, i);
			if(obj != null && obj instanceof Number) {
				number = (Number)obj;			
				sum += number.doubleValue();
			}
		}
		// Both arrays are reallocated on every call, so their length always matches the current
		// point count.
		values = new Double[model.getPointCount()];
		percentages = new Double[model.getPointCount()];
		for (int i = 0; i < model.getPointCount(); i++) {
			Object obj = model.getValueAt(DataColumnType.VALUE, i);
			if(obj != null && obj instanceof Number) {
				number = (Number)obj;			
				value = number.doubleValue();
				values[i] = value;
				percentages[i] = value * 100 / sum;
			}
		}
	}

	public int getNumbersLabelPrecision() {
		return numbersLabelPrecision;
	}

	/**
	 * Set pie label number precision.
	 * 
	 * @param numbersLabelPrecision
	 *            label precision
	 */
	public void setNumbersLabelPrecision(int numbersLabelPrecision) {
		if (numbersLabelPrecision < 0) {
			throw new IllegalArgumentException("The precision can't be negative");
		}
		this.numbersLabelPrecision = numbersLabelPrecision;
	}

	public int getNumbersLegendPrecision() {
		return numbersLegendPrecision;
	}

	/**
	 * Set legend pie text precision
	 * 
	 * @param numbersLegendPrecision
	 *            pie legend precision
	 */
	public void setNumbersLegendPrecision(int numbersLegendPrecision) {
		if (numbersLegendPrecision < 0) {
			throw new IllegalArgumentException("The precision can't be negative");
		}
		this.numbersLegendPrecision = numbersLegendPrecision;
	}
	
	protected void fixStyles() {
		Key labelBgKey = new Key("label", "background");
		Key labelFgKey = new Key("label", "foreground");
		Key labelLabelBgKey = new Key("labels.label", "background");
		Key labelLabelFgKey = new Key("labels.label", "foreground");
		Key labelsBgKey = new Key("labels", "background");
		Key labelsFgKey = new Key("labels", "foreground");
		Key connectorBgKey = new Key("connector", "background");
		Key connectorFgKey = new Key("connector", "foreground");
		//
		Object o = JavaStylesheetDefaults.getUseDefaultValues(style).get(labelBgKey); 
		if(o == null) {
			JavaStylesheetDefaults.getUseDefaultValues(style).put(labelBgKey, "<NULL>"); 
		}
		o = JavaStylesheetDefaults.getUseDefaultValues(style).get(labelFgKey);
		if(o == null) {
			JavaStylesheetDefaults.getUseDefaultValues(style).put(labelFgKey, "<NULL>"); 
		}
		o = JavaStylesheetDefaults.getUseDefaultValues(style).get(labelLabelBgKey); 
		if(o == null) {
			JavaStylesheetDefaults.getUseDefaultValues(style).put(labelLabelBgKey, "<NULL>"); 
		}
		o = JavaStylesheetDefaults.getUseDefaultValues(style).get(labelLabelFgKey);
		if(o == null) {
			JavaStylesheetDefaults.getUseDefaultValues(style).put(labelLabelFgKey, "<NULL>"); 
		}
		o = JavaStylesheetDefaults.getUseDefaultValues(style).get(labelsBgKey); 
		if(o == null) {
			JavaStylesheetDefaults.getUseDefaultValues(style).put(labelsBgKey, "<NULL>"); 
		}
		o = JavaStylesheetDefaults.getUseDefaultValues(style).get(labelsFgKey);
		if(o == null) {
			JavaStylesheetDefaults.getUseDefaultValues(style).put(labelsFgKey, Color.BLACK); 
		}
		o = JavaStylesheetDefaults.getUseDefaultValues(style).get(connectorBgKey); 
		if(o == null) {
			JavaStylesheetDefaults.getUseDefaultValues(style).put(connectorBgKey, "<NULL>"); 
		}
		o = JavaStylesheetDefaults.getUseDefaultValues(style).get(connectorFgKey);
		if(o == null) {
			JavaStylesheetDefaults.getUseDefaultValues(style).put(connectorFgKey, Color.BLACK); 
		}
		// Per-slice styles get the same defaults, because drawLabels paints with those styles in
		// place of the series style.
		for(int i = 0; i < model.castToArray().getPointCount(); i++) {
			Object obj = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, i);
			//
			if(obj != null) {
				Style style = ((AbstractStyles)obj).getStyle();
				o = JavaStylesheetDefaults.getUseDefaultValues(style).get(labelBgKey); 
				if(o == null) {
					JavaStylesheetDefaults.getUseDefaultValues(style).put(labelBgKey, "<NULL>"); 
				}
				o = JavaStylesheetDefaults.getUseDefaultValues(style).get(labelFgKey);
				if(o == null) {
					JavaStylesheetDefaults.getUseDefaultValues(style).put(labelFgKey, "<NULL>"); 
				}
				o = JavaStylesheetDefaults.getUseDefaultValues(style).get(labelLabelBgKey); 
				if(o == null) {
					JavaStylesheetDefaults.getUseDefaultValues(style).put(labelLabelBgKey, "<NULL>"); 
				}
				o = JavaStylesheetDefaults.getUseDefaultValues(style).get(labelLabelFgKey);
				if(o == null) {
					JavaStylesheetDefaults.getUseDefaultValues(style).put(labelLabelFgKey, "<NULL>"); 
				}
				o = JavaStylesheetDefaults.getUseDefaultValues(style).get(labelsBgKey); 
				if(o == null) {
					JavaStylesheetDefaults.getUseDefaultValues(style).put(labelsBgKey, "<NULL>"); 
				}
				o = JavaStylesheetDefaults.getUseDefaultValues(style).get(labelsFgKey);
				if(o == null) {
					JavaStylesheetDefaults.getUseDefaultValues(style).put(labelsFgKey, Color.BLACK); 
				}
				o = JavaStylesheetDefaults.getUseDefaultValues(style).get(connectorBgKey); 
				if(o == null) {
					JavaStylesheetDefaults.getUseDefaultValues(style).put(connectorBgKey, "<NULL>"); 
				}
				o = JavaStylesheetDefaults.getUseDefaultValues(style).get(connectorFgKey);
				if(o == null) {
					JavaStylesheetDefaults.getUseDefaultValues(style).put(connectorFgKey, Color.BLACK); 
				}
			}
		}
	}

	/**
	 * Set multiplier for out of pie space where slices label and connectors draws.
	 * 
	 * @param multiplier Used multiplier.
	 */
	public void setLabelAreaMultiplier(int multiplier) {
		this.labelAreaMultiplier = multiplier;
	}

	/**
	 * Get multiplier for out of pie space where slices label and connectors draws.
	 * @return Used multiplier.
	 */
	public int getLabelAreaMultiplier() {
		return labelAreaMultiplier;
	}

}
