package lt.selmera.chart.chart2D.series;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.chart2D.IndexedClipList;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.plugins.AutoAxisAdjuster;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.Rectangle2D;

/*
 * Strategy Pattern implementation for bar series. Child strategies define
 * the different shapes of the bars.
 */
public abstract class AbstractBarStrategy implements AbstractStrategy, Serializable {

    private static final long serialVersionUID = 7180742382558396543L;

    protected AxisMapper xMapper;
    protected AxisMapper yMapper;

    protected PlaneMapper mapper;

    protected ArrayDataModel model;
    protected MetaDataModel metaModel;
    protected Style style;

    protected int seriesCount = 1;
    protected int seriesIndex = 0;

    protected float seriesSpacing = 0f;
    protected float barSpacing = 0f;

    protected double barWidth = 0.01;

    protected Orientation orientation = Orientation.VERTICAL;

    protected double zoomMultiplier = 1D;

    @Deprecated
    protected IndexedClipList clipList = null;

    protected Shape2D shape;

    protected Object baseValue;

    protected ColorMapper colorMapper;

    /**
     * Holds KEY and VALUE ranges. Each draw puts new MinMaxValues objects in, so an instance taken
     * from the map before a draw is not updated by later draws.
     */
    protected Map<DataColumnType, MinMaxValues> minMaxValues = new EnumMap<>(DataColumnType.class);

    protected boolean dirty = true;

    protected boolean avoidLayoutingInvisible;


    private void initMinMaxValues() {
        this.minMaxValues.put(DataColumnType.KEY, new MinMaxValues());
        this.minMaxValues.put(DataColumnType.VALUE, new MinMaxValues());
    }

    /**
     * Stores the caller's state for drawPrimitive and the bar geometry methods in child
     * strategies. Every field is overwritten on each call, so the strategy keeps the state of the
     * last series drawn. The graphics, projector, hot spot map and axisHasChanged arguments are
     * not stored here.
     */
    public void draw(AbstractGraphics g, Projector projector, PlaneMapper mapper, HotSpotMap hotSpotMap,
                     boolean axisHasChanged, Style style, int seriesCount, int seriesIndex,
                     Object baseValue, float barSpacing, float seriesSpacing,
                     AbstractBarSeries series, IndexedClipList clipList, ColorMapper colorMapper) {
        this.metaModel = series.getMetaDataModel();
        this.xMapper = series.getXMapper();
        this.yMapper = series.getYMapper();

        this.style = style;
        this.mapper = mapper;
        this.model = series.getDataModel().castToArray();

        this.seriesCount = seriesCount;
        this.seriesIndex = seriesIndex;
        this.seriesSpacing = seriesSpacing;
        this.barSpacing = barSpacing;
        this.clipList = clipList;

        // The "orientation" property must hold an Orientation, or the cast throws. A null property
        // passes the cast and replaces the VERTICAL default.
        this.orientation = ((Orientation) style.getProperty("orientation"));
        // The "primitive" object must be a Shape2D, or the cast throws.
        this.shape = (Shape2D) style.getObject("primitive");
        this.baseValue = baseValue;

        this.colorMapper = colorMapper;

        // Ranges start empty on every draw, so they only cover the current pass.
        this.initMinMaxValues();

        // Set to the inverse of the auto axis adjuster being enabled for the series' chart.
        this.avoidLayoutingInvisible = !(AutoAxisAdjuster.isEnabledForChart(series.getChart()));
    }

    /**
     * Draw the bar using different primitives according to given bar number and
     * the value of the column. This method is implemented by child strategies.
     *
     * @param g
     *            a graphics to draw with
     * @param barNum
     *            a number of bar to draw
     * @param projector
     *            a projector to use
     * @param hotSpotMap
     *            a hot spot map to map chart objects
     * @param base
     *            a base flag
     * @param value
     *            a value to draw
     * @param caller
     *            a series making call for painting
     */
    public abstract void drawPrimitive(AbstractGraphics g, int barNum, Projector projector, HotSpotMap hotSpotMap, boolean base, Object value, AbstractBarSeries caller);

    /**
     * Get the shape used by child strategy.
     *
     * @return a shape use by child strategy
     */
    public abstract Shape2D getDefaultShape();

    /**
     * Get the bottom position of the bar.
     *
     * @param barNum
     *            a number of bar to draw
     * @return a bottom position
     */
    public abstract double getBarBottom(int barNum, Object value);

    /**
     * Get the top position of the bar.
     *
     * @param barNum
     *            a number of bar to draw
     * @return a top position
     */
    public abstract double getBarTop(int barNum);

    /**
     * Get the x position of the bar.
     *
     * @param barNum
     *            a number of bar to draw
     * @return a x position
     */
    public abstract double getBarPosition(int barNum);

    /**
     * Get the boundaries of the bar.
     *
     * @param barNum
     *            a number of bar to draw
     * @param value
     *            a value to draw (when not classic rectangle bar)
     * @return a rectangle object
     */
    protected abstract Rectangle2D getBarBoundaries(int barNum, Object value);

    /**
     * Get the width of the bar.
     *
     * @return a width of the bar
     */
    protected abstract double getBarWidth();

    /**
     * Returns the field itself, not a copy.
     */
    protected Map<DataColumnType, MinMaxValues> getMinMaxValues() {
        return this.minMaxValues;
    }

    public ArrayDataModel getModel() {
        return model;
    }

}
