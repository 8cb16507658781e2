package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.Pie3DLabelAlignment;
import lt.selmera.chart.style.enums.PieLabelFormat;
import lt.selmera.chart.style.enums.PieLegendFormat;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.Point3D;

/**
 * \~english Pie chart series
 * <p/>
 * \~lithuanian Pyrago diagramos serija
 * 
 */
public class Pie3DSeries extends AbstractChartSeries<SeriesPaintTags, Projector> {
	private static final long serialVersionUID = 4584376662266700850L;
	private Pie3DStrategy<Projector> strategy = null;
	protected TextStyle<AbstractPaintTags> textStyle;
	private PlaneMapper3D mapper;

	public Pie3DSeries(ArrayDataModel dm, MetaDataModel metaDataModel, PlaneMapper3D mapper) {
		super(dm, metaDataModel);
		style.setTag("pie3d");
		// The strategy is put into the style and then read back, so the field and the style hold
		// the same object. The default label layouter is LABELS_INSIDE.
		style.setObject("strategy", new Pie3DStrategy());
		style.setObject("labelLayouter", Pie3DLabelsLayouters.LABELS_INSIDE.getLayouter());
		this.mapper = mapper;

		// A foreground is filled in only when none is set, so a foreground from the style is kept.
		if (getPaintStyle().getForeground() == null) {
			getPaintStyle().setForeground(getSeriesColor());
		}
		// The cast assumes the style entry is the Pie3DStrategy stored just above.
		this.strategy = (Pie3DStrategy) style.getObject("strategy");
		this.textStyle = style.getTextStyle();

	}

	public Pie3DSeries(ArrayDataModel dm, PlaneMapper3D mapper) {
		this(dm, null, mapper);
	}

	public Pie3DSeries(ArrayDataModel dm) {
		this(dm, null, new PlaneMapper3D());
	}

	public Pie3DSeries(ArrayDataModel dataModel, MetaDataModel metaDataModel) {
		this(dataModel, metaDataModel, new PlaneMapper3D());
	}

	public void draw(AbstractGraphics g) {
		// The hot spot map comes from the chart's container, so the series must belong to a chart
		// before it is drawn.
		HotSpotMap map = getChart().container().getHotSpotMap();
		strategy.draw(g, getProjector(), mapper, map, style, this);
	}

	public MarkerConstraints[] getMarkerConstraints() {
		// There are no marker constraints; callers get null, not an empty array.
		return null;
	}
	
	public void setStrategy(Pie3DStrategy<Projector> strategy) {
		// Both the style entry and the cached field are updated so that getStrategy and the style
		// agree.
		style.setObject("strategy", strategy);
		this.strategy = strategy;
	}

	/**
	 * \~english Get pie series strategy
	 * 
	 * @return \~english the strategy
	 */
	public Pie3DStrategy<Projector> getStrategy() {
		return strategy;
	}

	/**
	 * \~english Sets paint type which will be applied to pie
	 * \~lithuanian Nustato tapybos tipÄ…, kuris bus taikomas piese
	 * 
	 * @param pm
	 *            \~english paint mode enum
	 *            <p>
	 *            \~lithuanian tapybos rÅ«Å¡is enum
	 */
	public final void setPaintMode(PaintMode pm) {
		style.setProperty("paintMode", pm);
		repaint();
	}

	/**
	 * \~english Get paint type which will be applied to pie
	 * \~lithuanian Gauna tapybos tipÄ…, kuris bus taikomas piese
	 * 
	 * @return \~english paint mode enum
	 *         <p>
	 *         \~lithuanian tapybos rÅ«Å¡is enum
	 */
	public final PaintMode getPaintMode() {
		return (PaintMode) style.getProperty("paintMode");
	}

	/**
	 * \~english Set inner radius
	 * \~lithuanian Nustato vidinio radiuso dydÄ¯
	 * 
	 * @param radius
	 *            \~english inner radius
	 *            <p>
	 *            \~lithuanian vidinis radiusas
	 */
	public void setInnerRadius(Double radius) {
		strategy.setInnerRadius(radius);
		repaint();
	}

	/**
	 * \~english Get inner radius
	 * \~lithuanian Gauna vidinÄ¯ radiusÄ…
	 * 
	 * @return \~english the inner radius
	 *         <p>
	 *         \~lithuanian vidinis radiusas
	 */
	public double getInnerRadius() {
		return strategy.getInnerRadius();
	}

	/**
	 * \~english Set radius
	 * 
	 * @param radius
	 *            \~english radius
	 *            <p>
	 *            \~lithuanian radiusas
	 */
	public void setRadius(double radius) {
		strategy.setRadius(radius);
		repaint();
	}

	/**
	 * \~english Get radius
	 * \~lithuanian Gauna radius
	 * 
	 * @return \~english radius
	 *         <p>
	 *         \~lithuanian radius
	 */
	public double getRadius() {
		return strategy.getRadius();
	}

	/**
	 * \~english Set start angle
	 * \~lithuanian Nustato pradinÄ™ kampo reikÅ¡mÄ™
	 * 
	 * @param startAngle
	 *            \~english start angle
	 *            <p>
	 *            \~lithuanian pradinÄ— kampo reikÅ¡mÄ—
	 */
	public void setStartAngle(double startAngle) {
		strategy.setStartAngle(startAngle);
		repaint();
	}

	/**
	 * \~english Get start angle
	 * \~lithuanian Gauna pradinÄ™ kampo reikÅ¡mÄ™
	 * 
	 * @return \~english start angle
	 *         <p>
	 *         \~lithuanian pradinÄ— kampo reikÅ¡mÄ—
	 */
	public double getStartAngle() {
		return strategy.getStartAngle();
	}

	/**
	 * \~english Set overall angle
	 * \~lithuanian Nustato viso piramidÄ—s kampo reikÅ¡mĹ²
	 * 
	 * @param overallAngle
	 *            \~english overall angle
	 *            <p>
	 *            \~lithuanian visa kampo reikÅ¡mÄ—
	 */
	public void setOverallAngle(double overallAngle) {
		strategy.setOverallAngle(overallAngle);
		repaint();
	}

	/**
	 * \~english Get overall angle
	 * \~lithuanian Gauna viso piramidÄ—s bendrÄ…jÄ¯ kampÄ…
	 * 
	 * @return \~english overall angle
	 *         <p>
	 *         \~lithuanian visa kampo reikÅ¡mÄ—
	 */
	public double getOverallAngle() {
		return strategy.getOverallAngle();
	}

	/**
	 * \~english Set center point for pie series
	 * \~lithuanian Nustato taÅ¡kÄ…, kuris bus piramidÄ—s centras
	 * 
	 * @param p
	 *            \~english center point
	 *            <p>
	 *            \~lithuanian piramidÄ—s centras
	 */
	public void setCenterPoint(Point3D p) {
		strategy.setCenterPoint(p);
		repaint();
	}

	/**
	 * \~english Get center point for pie series
	 * \~lithuanian Grazina taÅ¡kÄ…, kuris bus piramidÄ—s centras
	 * 
	 * @return \~english center point
	 *         <p>
	 *         \~lithuanian piramidÄ—s centras
	 */
	public Point3D getCenterPoint() {
		return strategy.getCenterPoint();
	}

	/**
	 * \~english Set automatic explode and shrink
	 * \~lithuanian Nustato, ar automatiðkai isiéskiriamas ir mažinamas
	 * elementas
	 * 
	 * @param explodeAndShrink
	 *            \~english if true automatic explode and shrink for item
	 *            at index will do
	 *            <p>
	 *            \~lithuanian jei faktas tiesa, automatiðkai iðskiriamas
	 *            elementas, kai rodyklë yra ties elementu
	 */
	public void setExplodeAndShrink(boolean explodeAndShrink) {
		strategy.setExplodeAndShrink(explodeAndShrink);
	}

	public AbstractPie3DLabelsLayouter getLabelLayouter() {
		// The cast throws if the style holds another type under labelLayouter.
		return (AbstractPie3DLabelsLayouter) style.getObject("labelLayouter");
	}

	/**
	 * \~english Set specific pie label layouter
	 * \~lithuanian Nustato darbui specialų žymių maketą
	 * 
	 * @param pieLabelLayouter
	 *            \~english specific pie label layouter
	 *            <p>
	 *            \~lithuanian specialus žymių maketas
	 */
	public void setLabelLayouter(Pie3DLabelsLayouters pieLabelLayouter) {
		// The enum's layouter replaces the one in the style, and the alignment set on the old
		// layouter is not carried over. A null argument throws.
		style.setObject("labelLayouter", pieLabelLayouter.getLayouter());
	}

	
	public Pie3DLabelAlignment getLabelAlignment() {
		// Throws if no layouter is set.
		return ((AbstractPie3DLabelsLayouter)style.getObject("labelLayouter")).getPieLabelAlignment();
	}

	/**
	 * \~english Set specific pie label alignment (defined in style tags)
	 * \~lithuanian Nustato specialų žymos išrėžimą (apibrėžtą stilių žymose)
	 * 
	 * @param pieLabelAlignment
	 *            \~english specific label alignment
	 *            <p>
	 *            \~lithuanian specialus žymos išrėžimas
	 */
	public void setLabelAlignment(Pie3DLabelAlignment pieLabelAlignment) {
		// The inside layouter rejects CIRCULAR and LEFT_RIGHT. The outside layouter, including its
		// elbow and line subclasses, and the auto layouter reject HORIZONTAL. All other pairs
		// pass.
		if (style.getObject("labelLayouter") instanceof Pie3DLabelsInsideLayouter && ((pieLabelAlignment == Pie3DLabelAlignment.CIRCULAR) || (pieLabelAlignment == Pie3DLabelAlignment.LEFT_RIGHT))) {
			throw new IllegalArgumentException("Wrong alignment. HORIZONTAL or ROTATED alignment is only with inside layouter of labels");
		}
		if ((style.getObject("labelLayouter") instanceof Pie3DLabelsOutsideLayouter || style.getObject("labelLayouter") instanceof Pie3DLabelsAutoLayouter) && pieLabelAlignment == Pie3DLabelAlignment.HORIZONTAL) {
			throw new IllegalArgumentException("Wrong alignment. CIRCULAR or LEFT_RIGHT alignment is only with outside" + "or auto layouter of labels");
		}
		// With no layouter set, the alignment is dropped without an error.
		if (style.getObject("labelLayouter") != null) {
			((AbstractPie3DLabelsLayouter)style.getObject("labelLayouter")).setPieLabelAlignment(pieLabelAlignment);
		}
	}

	/* STRATEGY */
	public Object getMaxValue(DataColumnType axis) {
        // The strategy's min/max map is keyed by axis, and an axis with no entry gives null.
        MinMaxValues minMaxValues = (MinMaxValues) ((Pie3DStrategy) getStrategy()).getMinMaxValues().get(axis);
        return minMaxValues != null ? minMaxValues.getMax() : null;

	}

	public Object getMinValue(DataColumnType axis) {
        // Same lookup as getMaxValue, returning the minimum.
        MinMaxValues minMaxValues = (MinMaxValues) ((Pie3DStrategy) getStrategy()).getMinMaxValues().get(axis);
        return minMaxValues != null ? minMaxValues.getMin() : null;

	}

	public LegendEntry[] createLegendEntries() {
		// A hidden legend gives null, not an empty array.
		if (!showLegend)
			return null;
		// The locale is set first so the entry texts are formatted for the chart's locale.
		strategy.setLocale(getChart().getLocale());
		return strategy.createLegendEntries(model.castToArray(), metaModel, style);
	}

	/**
	 * \~english Gets pattern to format pie slice labels
	 * \~lithuanian Gauti šablonÄ… piramidÄ—s dalies žymoms formuoti
	 * 
	 * @return \~english pattern for format
	 *         <p>
	 *         \~lithuanian šablonas formato žymÄ—jimui
	 *         
	 * @see java.text.MessageFormat
	 */
	public String getLabelFormatPattern() {
		return strategy.getLabelFormatPattern();
	}

	/**
	 * \~english Set pattern to format pie slice labels
	 * \~lithuanian Nustatyti šablonÄ… piramidÄ—s dalies žymoms formuoti
	 * 
	 * @param pattern
	 *            \~english pattern for format
	 *            <p>
	 *            \~lithuanian šablonas formato žymÄ—jimui
	 * @see java.text.MessageFormat
	 */
	public void setLabelFormatPattern(String pattern) {
		strategy.setLabelFormatPattern(pattern);
		repaint();
	}

	/**
	 * \~english Gets pattern to format legend entry texts
	 * \~lithuanian Gauti šablonÄ… legendos elementų tekstams formuoti
	 * 
	 * @return \~english pattern for format
	 *         <p>
	 *         \~lithuanian šablonas formato žymÄ—jimui
	 * @see java.text.MessageFormat
	 */
	public String getLegendFormatPattern() {
		return strategy.getLegendFormatPattern();
	}

	/**
	 * \~english Set pattern to format legend entry texts
	 * \~lithuanian Nustatyti šablonÄ… piramidÄ—s legendos žymoms formuoti
	 * 
	 * @param pattern
	 *            \~english pattern for format
	 *            <p>
	 *            \~lithuanian šablonas formato žymÄ—jimui
	 * @see java.text.MessageFormat
	 */
	public void setLegendFormatPattern(String pattern) {
		strategy.setLegendFormatPattern(pattern);
		repaint();
	}

	public PieLegendFormat getLegendFormat() {
		return strategy.getLegendFormat();
	}

	public void setLegendFormat(PieLegendFormat format) {
		strategy.setLegendFormat(format);
		repaint();
	}

	public void setLabelFormat(PieLabelFormat labelFormat) {
		strategy.setLabelFormat(labelFormat);
		repaint();
	}

	public PieLabelFormat getLabelFormat() {
		return strategy.getLabelFormat();
	}

	public int getNumbersLabelPrecision() {
		return strategy.getNumbersLabelPrecision();
	}

	public void setNumbersLabelPrecision(int numbersLabelPrecision) {
		strategy.setNumbersLabelPrecision(numbersLabelPrecision);
		repaint();
	}

	public int getNumbersLegendPrecision() {
		return strategy.getNumbersLegendPrecision();
	}

	public void setNumbersLegendPrecision(int numbersLegendPrecision) {
		strategy.setNumbersLegendPrecision(numbersLegendPrecision);
		repaint();
	}

	/**
	 * \~english Get series text style
	 * \~lithuanian Gauti serijos teksto stiliÅ³
	 * 
	 * @return \~english text style
	 *         <p>
	 *         \~lithuanian teksto stilius
	 */
	public TextStyle<AbstractPaintTags> getTextStyle() {
		return textStyle;
	}

	public double getPieHeight() {
		return strategy.getPieHeight();
	}

	public void setPieHeight(double pieHeight) {
		strategy.setPieHeight(pieHeight);
	}

	/**
	 * \~english Set the label area multiplier according to the height and width
	 * of the series
	 * \~lithuanian Nustato žymų srities daugiklÄ¯ pagal serijos aukštÄŻ ir plotÄŻ
	 * 
	 * @param labelAreaMultiplier
	 *            \~english label area multiplier
	 */
	public void setLabelAreaMultiplier(int labelAreaMultiplier) {
		strategy.setLabelAreaMultiplier(labelAreaMultiplier);
		repaint();
	}

	/**
	 * \~english Get the label area multiplier according to the height and width
	 * of the series
	 * \~lithuanian Gauna žymų srities daugiklÄ¯ pagal serijos aukštÄŻ ir plotÄŻ
	 * 
	 * @return \~english label area multiplier
	 */
	public int getLabelAreaMultiplier() {
		return strategy.getLabelAreaMultiplier();
	}

}
