/*
 * Holds the per-draw state that 3D bar strategies share and leaves the geometry of each bar to
 * subclasses. A caller first passes everything to draw, which copies the series data, its axis
 * mappers and the layout settings into protected fields and then resets the value ranges.
 * drawPrimitive and the bar-geometry methods then work on one data index i at a time against those
 * fields. Unlike the line and vector strategies, draw replaces every field it sets on each call,
 * so those fields follow the latest series and style passed in.
 */
package lt.selmera.chart.chart3D.series;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.chart2D.IndexedClipList;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.chart3D.engine.Shape3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Base class for all 3D bar series strategies.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractBar3DStrategy<ChartProjector extends Projector> implements Serializable {

    private static final long serialVersionUID = 1207743962536463303L;

    protected AxisMapper xMapper;
    protected AxisMapper yMapper;
    protected AxisMapper zMapper;
    protected PlaneMapper mapper;
    protected ArrayDataModel model;
    protected MetaDataModel metaModel;
    protected Style style;

    protected int seriesCount = 1;
    protected int seriesIndex = 0;
    protected float seriesSpacing = 0;
    protected float barSpacing = 0;
    protected double barWidth = 0.01;
    protected Orientation orientation = Orientation.VERTICAL;
    protected double zoomMultiplier = 1;
    @Deprecated
    protected IndexedClipList clipList;
    protected Shape3D shape;
    protected Object baseValue;
    protected ColorMapper colorMapper;
    /**
     * Range trackers keyed by data column. initMinMaxValues fills this map with the three private
     * instances below, so it holds the same objects for the strategy's whole life.
     */
    protected Map<DataColumnType, MinMaxValues> minMaxValues = new EnumMap<>(DataColumnType.class);

    protected boolean dirty = true;

    private MinMaxValues keyMinMax = new MinMaxValues();
    private MinMaxValues valueMinMax = new MinMaxValues();
    private MinMaxValues extentMinMax = new MinMaxValues();

    /**
     * Resets the three trackers and puts them back under their keys. Re-putting the same instances
     * keeps each entry pointing at a reset object, and it restores any entry that was removed from
     * the map.
     */
    private void initMinMaxValues() {
        keyMinMax.resetMinMax();
        valueMinMax.resetMinMax();
        extentMinMax.resetMinMax();
        minMaxValues.put(DataColumnType.KEY, keyMinMax);
        minMaxValues.put(DataColumnType.VALUE, valueMinMax);
        minMaxValues.put(DataColumnType.EXTENT, extentMinMax);
    }

    public void setShape(Shape3D<?> shape) {
        this.shape = shape;
    }

    public void draw(AbstractGraphics g, ChartProjector projector, PlaneMapper mapper, HotSpotMap hotSpotMap,
                     boolean antialias, Style style, int seriesCount, int seriesIndex, Object baseValue, float barSpacing,
                     float seriesSpacing, AbstractBarSeries<ChartProjector> abstractSeries, IndexedClipList clipList, ColorMapper colorMapper) {
        this.model = abstractSeries.getDataModel().castToArray();
        this.metaModel = abstractSeries.getMetaDataModel();
        xMapper = abstractSeries.getXMapper();
        yMapper = abstractSeries.getYMapper();
        zMapper = abstractSeries.getZMapper();

        this.style = style;

        this.seriesCount = seriesCount;
        this.seriesIndex = seriesIndex;
        this.seriesSpacing = seriesSpacing;
        this.barSpacing = barSpacing;
        this.clipList = clipList;

        // The cast throws ClassCastException if the style's orientation property holds a value of
        // another type.
        orientation = (Orientation) style.getProperty("orientation");
        this.mapper = mapper;
        this.baseValue = baseValue;
        this.colorMapper = colorMapper;

        // Runs after every other field is set, so any range collected afterwards starts from a
        // reset state on each draw call.
        initMinMaxValues();
    }

    /**
     * Draws the bar for data index i. The model, mappers and layout fields it can use stay null
     * until the first draw call, so draw has to come first.
     */
    public abstract void drawPrimitive(AbstractGraphics g, int i, ChartProjector projector, HotSpotMap hotSpotMap,
                                       boolean antialias, Object baseValue, AbstractBarSeries abstractSeries);

    public abstract void dispose();

    public abstract Shape2D getDefaultShape();

    /**
     * Bar extent along the value axis for index i: the bottom takes baseValue, while getBarTop
     * depends only on the index.
     */
    public abstract double getBarBottom(int i, Object baseValue);

    public abstract double getBarTop(int i);

    public abstract double getBarPosition(int i);

    protected abstract Rectangle2D getBarBoundaries(int i, Object baseValue);

    protected abstract double getBarWidth();

    /**
     * Returns the live map, not a copy, so holders of it see the trackers reset by the next draw.
     */
    protected Map<DataColumnType, MinMaxValues> getMinMaxValues(){
        return minMaxValues;
    }
}
