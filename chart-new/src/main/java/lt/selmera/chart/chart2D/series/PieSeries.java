package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.PieLabelAlignment;
import lt.selmera.chart.style.enums.PieLabelFormat;
import lt.selmera.chart.style.enums.PieLegendFormat;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Pie series implements all strategies that are accessible from PieStrategy and
 * offer all style and property abilities to set
 * 
 */
public class PieSeries extends AbstractChartSeries<SeriesPaintTags, Projector> {

	private static final long serialVersionUID = 1156716131122828671L;
	private PlaneMapper mapper;
	protected TextStyle<AbstractPaintTags> textStyle;
	private PieStrategy<Projector2D> strategy = null;

	/**
	 * Class constructor specifying the data model, meta data and plane mapper
	 * classes
	 * 
	 * @param model
	 *            the data model to set
	 * @param metaModel
	 *            the meta data model to set
	 * @param mapper
	 *            the plane mapper to set
	 */
	public PieSeries(DataModel model, MetaDataModel metaModel,
			PlaneMapper mapper) {
		super(model, metaModel);
		// The strategy is stored in the style and then read back, so the strategy field and
		// getStrategy() start as the same instance.
		style.setTag("pie");
		style.setObject("strategy", new PieStrategy<Projector2D>());
		// New series default to labels inside the slices. Only HORIZONTAL and ROTATED alignments
		// are accepted until the layouter changes.
		style.setObject("labelLayouter", PieLabelsLayouters.LABELS_INSIDE
				.getLayouter());
		this.mapper = mapper;
		strategy = (PieStrategy<Projector2D>) style.getObject("strategy");
		this.textStyle = style.getTextStyle();
	}

	/**
	 * Class constructor specifying the data model and plane mapper classes
	 * 
	 * @param model
	 *            the data model to set
	 * @param mapper
	 *            the plane mapper to set
	 */
	public PieSeries(DataModel model, PlaneMapper mapper) {
		// There is no meta data model. The given mapper is used as is.
		this(model, null, mapper);
	}

	/**
	 * Class constructor specifying the data model and meta data model classes
	 * 
	 * @param model
	 *            the data model to set
	 * @param metaModel
	 *            the meta data model to set
	 */
	public PieSeries(DataModel model, MetaDataModel metaModel) {
		// This overload falls back to a new PlaneMapper2D.
		this(model, metaModel, new PlaneMapper2D());
	}

	/**
	 * Class constructor specifying the data model class
	 * 
	 * @param model
	 *            the data model to set
	 */
	public PieSeries(DataModel model) {
		this(model, null, new PlaneMapper2D());
	}

	@Override
	public void draw(AbstractGraphics g) {
		// The series must be attached to a chart, because getChart() is dereferenced without a
		// check.
		HotSpotMap hsMap = getChart().container().getHotSpotMap();
		strategy.draw(g, (Projector2D) getProjector(), mapper, hsMap, style,
				this);
	}

	@Override
	public Projector getProjector() {
		// The projection area is adjusted on the projector returned by clone(), not on
		// getChart().projector() itself.
		Projector2D projector = (Projector2D) getChart().projector().clone();
		Rectangle2D rect = projector.getProjectionAreaReference();
		// center a square projection area inside the original one
		if (rect.height < rect.width) {
			// Example: width 400 and height 300 give x += 50 and width 300, so a 300x300 square is
			// centred horizontally.
			rect.x += (rect.width - rect.height) / 2.0;
			rect.width = rect.height;
		} else {
			rect.y += (rect.height - rect.width) / 2.0;
			rect.height = rect.width;
		}
		// The modified rectangle is passed back explicitly rather than relying on it being shared
		// with the projector.
		projector.setProjectionArea(rect);
		return projector;
	}

	/**
	 * Sets the paint mode for this series. A paint mode is a modified paint in
	 * which pie slices are painted by arranging the slices in two or more
	 * layers.
	 * 
	 * @param paintMode
	 *            the paint mode to set
	 */
	public final void setPaintMode(PaintMode paintMode) {
		style.setProperty("paintMode", paintMode);
		repaint();
	}

	/**
	 * Gets the paint mode of this series
	 * 
	 * @return the paint mode of this series
	 */
	public final PaintMode getPaintMode() {
		return (PaintMode) style.getProperty("paintMode");
	}

	/**
	 * Sets inner radius of the pie as percent of total pie radius.
	 * 
	 * @param innerRadius
	 *            inner radius for the pie
	 */
	public void setInnerRadius(Double innerRadius) {
		strategy.setInnerRadius(innerRadius);
		repaint();
	}

	/**
	 * Gets inner radius value as percent of total pie radius.
	 * 
	 * @return radius value
	 */
	public double getInnerRadius() {
		return strategy.getInnerRadius();
	}

	/**
	 * Sets pie radius value which can be changed in percent of total pie radius
	 * 
	 * @param radius
	 *            the radius value to set
	 */
	public void setRadius(double radius) {
		strategy.setRadius(radius);
		repaint();
	}

	/**
	 * Gets pie radius value which can be changed in percent of total pie radius
	 * 
	 * @return radius value
	 */
	public double getRadius() {
		return strategy.getRadius();
	}

	/**
	 * Sets the angle in degrees where the first slice within the series is
	 * started to paint.
	 * 
	 * @param startAngle
	 *            the angle in degrees to start the first slice
	 */
	public void setStartAngle(double startAngle) {
		strategy.setStartAngle(startAngle);
		repaint();
	}

	/**
	 * Gets the angle in degrees where the first slice within the series is
	 * started to paint
	 * 
	 * @return start angle in degrees
	 */
	public double getStartAngle() {
		return strategy.getStartAngle();
	}

	/**
	 * Sets the overall angle of the total pie.
	 * 
	 * @param overallAngle
	 *            angle in degrees. 360 degree is full pie
	 */
	public void setOverallAngle(double overallAngle) {
		strategy.setOverallAngle(overallAngle);
		repaint();
	}

	/**
	 * Gets the angle in degrees of the total pie.
	 * 
	 * @return the overall angle in degrees
	 */
	public double getOverallAngle() {
		return strategy.getOverallAngle();
	}

	/**
	 * Sets the center point of a pie inside the projection area of the paint.
	 * 
	 * @param centerPoint
	 *            the center point of the pie
	 */
	public void setCenterPoint(Point2D centerPoint) {
		strategy.setCenterPoint(centerPoint);
		repaint();
	}

	/**
	 * Gets the center point of a pie inside the projection area of the paint
	 * 
	 * @return the center point of the pie
	 */
	public Point2D getCenterPoint() {
		return strategy.getCenterPoint();
	}

	/**
	 * Sets the explode and the shrink property. Explode shifts the slice from
	 * the center of the pie where shrink trims down the size of the pie.
	 * 
	 * @param explodeAndShrink
	 *            whether explode and shrink is on
	 */
	public void setExplodeAndShrink(boolean explodeAndShrink) {
		strategy.setExplodeAndShrink(explodeAndShrink);
	}

	/**
	 * Gets PieStrategy (calculator engine) where this series take placements,
	 * sizes, angles of pie slices, radius, a pie center an explode, shrink and
	 * spacing properties etc., the rest properties are reserved for painting
	 * 
	 * @return the PieStrategy
	 */
	public PieStrategy<Projector> getStrategy() {
		// This reads the style object on every call, while the other delegating methods use the
		// strategy field. Both refer to the same strategy only while "strategy" in the style is
		// not replaced.
		return (PieStrategy<Projector>) style.getObject("strategy");
	}

	/**
	 * Gets the label layouter for this series
	 * 
	 * @return the label layouter
	 */
	public AbstractPieLabelsLayouter getLabelLayouter() {
		return (AbstractPieLabelsLayouter) style.getObject("labelLayouter");
	}

	/**
	 * Sets the label layouter from this series
	 * 
	 * @param enumLayouter
	 *            layouter enumeration to set
	 */
	public void setLabelLayouter(PieLabelsLayouters enumLayouter) {
		// The alignment lives on the layouter, so getLabelAlignment() reports the alignment of the
		// newly set layouter.
		style.setObject("labelLayouter", enumLayouter.getLayouter());
	}

	/**
	 * Gets the pie labels alignment for this series
	 * 
	 * @return the pie labels alignment
	 */
	public PieLabelAlignment getLabelAlignment() {
		return ((AbstractPieLabelsLayouter) (style
				.getObject("labelLayouter"))).getPieLabelAlignment();
	}

	/**
	 * Sets the pie labels alignment for this series
	 * 
	 * @param pieLabelAlignment
	 *            - the pie labels alignment to set
	 * @throws IllegalArgumentException
	 *             if the alignment does not fit the label layouter
	 */
	public void setLabelAlignment(PieLabelAlignment pieLabelAlignment) {
		AbstractPieLabelsLayouter layouter = (AbstractPieLabelsLayouter) style
				.getObject("labelLayouter");
		// Inside layouters accept only HORIZONTAL and ROTATED, and outside layouters accept only
		// CIRCULAR and LEFT_RIGHT. Other layouter types and a null alignment pass both checks.
		if (layouter instanceof PieLabelsInsideLayouter
				&& (pieLabelAlignment == PieLabelAlignment.CIRCULAR
						|| pieLabelAlignment == PieLabelAlignment.LEFT_RIGHT)) {
			throw new IllegalArgumentException(
					"Wrong alignment. HORIZONTAL or "
							+ "ROTATED alignment is only with inside layouter of labels");
		} else if (layouter instanceof PieLabelsOutsideLayouter
				&& (pieLabelAlignment == PieLabelAlignment.HORIZONTAL || pieLabelAlignment == PieLabelAlignment.ROTATED)) {
			throw new IllegalArgumentException(
					"Wrong alignment. CIRCULAR or "
							+ "LEFT_RIGHT alignment is only with  outside layouter of labels");
		}
		// instanceof is false for null, so a missing layouter reaches this point without an
		// exception and is skipped.
		if (layouter != null) {
			layouter.setPieLabelAlignment(pieLabelAlignment);
		}
	}

	private PlaneMapper getMapper() {
		return mapper;
	}

	@Override
	public Object getMaxValue(DataColumnType designator) {
		// The result is null when the strategy holds no min/max for this designator.
		MinMaxValues result = getStrategy().getMinMaxValues()
				.get(designator);
		return (result != null) ? result.getMax() : null;
	}

	@Override
	public Object getMinValue(DataColumnType designator) {
		MinMaxValues result = getStrategy().getMinMaxValues()
				.get(designator);
		return (result != null) ? result.getMin() : null;
	}

	@Override
	public LegendEntry[] createLegendEntries() {
		// A hidden legend yields null, not an empty array.
		if (!this.showLegend) {
			return null;
		}
		// The locale is pushed to the strategy before the entries are built from it.
		strategy.setLocale(getChart().getLocale());
		return strategy.createLegendEntries(model.castToArray(), metaModel,
				this.style);
	}

	/**
	 * Gets the pattern for the value label
	 * 
	 * @return pattern
	 */
	public String getLabelFormatPattern() {
		return strategy.getLabelFormatPattern();
	}

	/**
	 * Sets the pattern for the value label. The pattern is applied for label
	 * only when it is a number
	 * 
	 * @param labelPattern
	 *            the pattern for the value label
	 */
	public void setLabelFormatPattern(String labelPattern) {
		strategy.setLabelFormatPattern(labelPattern);
		repaint();
	}

	/**
	 * Gets the pattern for the legend
	 * 
	 * @return pattern
	 */
	public String getLegendFormatPattern() {
		return strategy.getLegendFormatPattern();
	}

	/**
	 * Sets the pattern for the partValue legend. The pattern is applied only
	 * for partValue legend
	 * 
	 * @param legendPattern
	 *            the pattern for the partValue legend
	 */
	public void setLegendFormatPattern(String legendPattern) {
		strategy.setLegendFormatPattern(legendPattern);
		repaint();
	}

	/**
	 * Gets the pie legend format. See {@link PieLegendFormat}.
	 * 
	 * @return the legend format
	 */
	public PieLegendFormat getLegendFormat() {
		return strategy.getLegendFormat();
	}

	/**
	 * Sets the pie legend format. See {@link PieLegendFormat}.
	 * 
	 * @param legendFormat
	 *            the {@link PieLegendFormat}
	 */
	public void setLegendFormat(PieLegendFormat legendFormat) {
		strategy.setLegendFormat(legendFormat);
		repaint();
	}

	/**
	 * Sets the pie slice value label format.
	 * 
	 * @param labelFormat
	 *            the {@link PieLabelFormat}
	 */
	public void setLabelFormat(PieLabelFormat labelFormat) {
		strategy.setLabelFormat(labelFormat);
		repaint();
	}

	/**
	 * Gets the pie value label format
	 * 
	 * @return the pie label format
	 */
	public PieLabelFormat getLabelFormat() {
		return strategy.getLabelFormat();
	}

	/**
	 * Gets the precision number of the painted value number of a slice on a
	 * chart canvas.
	 * 
	 * @return the precision number of the painted value or percent on a chart
	 *         canvas
	 */
	public int getNumbersLabelPrecision() {
		return strategy.getNumbersLabelPrecision();
	}

	/**
	 * Sets the precision number of the painted value number of a slice on a
	 * chart canvas.
	 * 
	 * @param numbersLabelPrecision
	 *            the precision number of the painted value or percent on a
	 *            chart canvas
	 */
	public void setNumbersLabelPrecision(int numbersLabelPrecision) {
		strategy.setNumbersLabelPrecision(numbersLabelPrecision);
		repaint();
	}

	/**
	 * Gets the precision number of the painted value number on a chart canvas.
	 * 
	 * @return the precision number of the painted value or percent on a chart
	 *         canvas
	 */
	public int getNumbersLegendPrecision() {
		return strategy.getNumbersLegendPrecision();
	}

	/**
	 * Sets the precision number of the painted value number on a chart canvas.
	 * 
	 * @param numbersLegendPrecision
	 *            the precision number of the painted value or percent on a
	 *            chart canvas
	 */
	public void setNumbersLegendPrecision(int numbersLegendPrecision) {
		strategy.setNumbersLegendPrecision(numbersLegendPrecision);
		repaint();
	}

	/**
	 * Gets the text style of the chart series
	 * 
	 * @return the text style
	 */
	public TextStyle<AbstractPaintTags> getTextStyle() {
		return this.textStyle;
	}

	@Override
	public AbstractStyle getStyle(StyleType type) {
		// TEXT returns the text style captured in the constructor. All other types go to the
		// superclass.
		if (type == StyleType.TEXT)
			return this.textStyle;
		return super.getStyle(type);
	}

	/**
	 * Sets the label area size multiplier in percent of label field size
	 * 
	 * @param labelAreaMultiplier
	 *            the label width and height size multiplier in percent of the
	 *            size of field where label place
	 */
	public void setLabelAreaMultiplier(int labelAreaMultiplier) {
		strategy.setLabelAreaMultiplier(labelAreaMultiplier);
		repaint();
	}

	/**
	 * Gets the label area size multiplier in percent of label field size
	 * 
	 * @return the label width and height size multiplier in percent of the size
	 *         of field where label place
	 */
	public int getLabelAreaMultiplier() {
		return strategy.getLabelAreaMultiplier();
	}
}
