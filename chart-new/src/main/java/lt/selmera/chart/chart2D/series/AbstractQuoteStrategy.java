/*
 * Holds the drawing state for stock quote strategies. draw binds the data model, meta model, axis
 * mappers, style and plane mapper only on the first call. It refreshes the projector, paint mode
 * and base value on every call and empties the key and value min/max trackers. projectPoint then
 * maps data values through the stored plane mapper and the projector it is given.
 */
package lt.selmera.chart.chart2D.series;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;

public abstract class AbstractQuoteStrategy<ChartProjector extends Projector> implements Serializable {

    private static final long serialVersionUID = -3025455548487659766L;

    protected AxisMapper xMapper;
    protected AxisMapper yMapper;
    protected ArrayDataModel model = null;

    protected MetaDataModel metaModel;

    protected PlaneMapper mapper;
    protected Style style;

    protected double zoomMultiplier = 1D;

    protected GeneralPoint tempPoint = new Point2D(0D, 0D);

    protected Point2D planePoint = new Point2D(0D, 0D);

    protected Object baseValue;

    protected Projector projector;

    protected PaintMode paintMode;


    protected Map<DataColumnType, MinMaxValues> minMaxValues = new EnumMap<>(DataColumnType.class);

    private MinMaxValues minMaxKey = new MinMaxValues();

    private MinMaxValues minMaxValue = new MinMaxValues();


    /**
     * Resets the same two tracker objects and puts them back under KEY and VALUE, so the map keeps
     * exactly these two entries.
     */
    private void initMinMaxValues() {
        this.minMaxKey.resetMinMax();
        this.minMaxValue.resetMinMax();

        this.minMaxValues.put(DataColumnType.KEY, this.minMaxKey);
        this.minMaxValues.put(DataColumnType.VALUE, this.minMaxValue);
    }


    public void draw(AbstractGraphics g, ChartProjector projector, PlaneMapper mapper, HotSpotMap hotSpotMap, Style style, Object baseValue, StockSeries quote) {
        // The guard keys on model. Once it is set, later calls with a different series, style or
        // plane mapper keep the first ones, and only clearing model makes draw bind again.
        if (this.model == null) {
            this.model = quote.getDataModel().castToArray();
            this.metaModel = quote.getMetaDataModel();
            this.xMapper = quote.getXMapper();
            this.yMapper = quote.getYMapper();

            this.style = style;
            this.mapper = mapper;
        }

        // These three are copied on every draw, because the projector and paint mode can differ
        // between calls while the bound model stays the same.
        this.projector = projector;
        this.paintMode = quote.getPaintMode();
        this.baseValue = baseValue;

        this.initMinMaxValues();
    }

    /**
     * Maps (x, y) into plane coordinates through the stored plane mapper, using src as scratch,
     * then projects the result into dest. It needs draw to have set mapper first.
     */
    protected Point2D projectPoint(Projector projector, GeneralPoint src, Point2D dest, double x, double y) {
        return (Point2D) projector.project(mapper.map(x, y, src), dest);
    }

    protected Map<DataColumnType, MinMaxValues> getMinMaxValues() {
        return this.minMaxValues;
    }

}
