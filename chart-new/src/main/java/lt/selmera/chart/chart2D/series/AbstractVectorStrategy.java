/*
 * Holds the drawing state for vector series strategies. draw binds the data model, meta model,
 * axis mappers, style and plane mapper only on the first call, keyed on model being null. The
 * projector and base value are refreshed on every call, and the key and value min/max trackers are
 * emptied. projectPoint maps data values through the stored plane mapper and then through a
 * projector, and getMinMaxValues exposes the trackers that subclasses update while painting.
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
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;

public abstract class AbstractVectorStrategy<ChartProjector extends Projector> implements AbstractStrategy, Serializable {

    private static final long serialVersionUID = 2770374311613898692L;

    protected AxisMapper xMapper;
    protected AxisMapper yMapper;

    protected PlaneMapper mapper;

    protected ArrayDataModel model;
    protected MetaDataModel metaModel;

    protected Style style;

    protected double zoomMultiplier = 1D;

    protected Object baseValue;

    protected Map<DataColumnType, MinMaxValues> minMaxValues = new EnumMap<>(DataColumnType.class);

    protected boolean dirty = true;

    protected Projector projector;

    private MinMaxValues minMaxKey = new MinMaxValues();

    private MinMaxValues minMaxValue = new MinMaxValues();


    /**
     * Resets the same two tracker objects in place and puts them back under KEY and VALUE.
     * References taken earlier through getMinMaxValues therefore see the emptied state.
     */
    private void initMinMaxValues() {
        this.minMaxKey.resetMinMax();
        this.minMaxValue.resetMinMax();

        this.minMaxValues.put(DataColumnType.KEY, this.minMaxKey);
        this.minMaxValues.put(DataColumnType.VALUE, this.minMaxValue);
    }

    public void draw(AbstractGraphics g, ChartProjector projector, PlaneMapper mapper, HotSpotMap hotSpotMap, Style style, Object baseValue, VectorSeries vector) {
        // Binding happens only while model is null. After the first draw, a different series,
        // style or plane mapper passed in is ignored until model is cleared.
        if (this.model == null) {
            this.model = vector.getDataModel().castToArray();
            this.metaModel = vector.getMetaDataModel();
            this.xMapper = vector.getXMapper();
            this.yMapper = vector.getYMapper();

            this.style = style;
            this.mapper = mapper;
        }

        // Updated on every call, because a redraw may use a different projector or base value for
        // the same bound model.
        this.projector = projector;
        this.baseValue = baseValue;

        this.initMinMaxValues();
    }

    protected Map<DataColumnType, MinMaxValues> getMinMaxValues() {
        return this.minMaxValues;
    }

    public ArrayDataModel getModel() {
        return model;
    }

    /**
     * Two-step transform: mapper.map writes the plane coordinates of (x, y) into src, and
     * projector.project writes the projected point into dest, which is returned after a cast to
     * Point2D.
     */
    protected Point2D projectPoint(Projector projector, GeneralPoint src, Point2D dest, double x, double y) {
        return (Point2D) projector.project(this.mapper.map(x, y, src), dest);
    }

}
