/*
 * Holds the drawing state that line-series strategies share. draw copies the series' mappers,
 * array data model, meta model, style, paint mode, caching flag and null-value setting into
 * fields, then resets the key and value min/max trackers. getX, getY and projectPoint read the
 * model and plane mapper stored by draw, so they work only after draw has run at least once.
 * Subclasses paint the line and can update the trackers returned by getMinMaxValues.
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
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;

public abstract class AbstractLineStrategy<ChartProjector extends Projector> implements AbstractStrategy, Serializable {

    private static final long serialVersionUID = -8716053991818563356L;

    protected AxisMapper xMapper;
    protected AxisMapper yMapper;

    protected ArrayDataModel model = null;

    protected MetaDataModel metaModel;

    protected PlaneMapper mapper;
    protected Style style;

    protected double zoomMultiplier = 1D;

    /**
     * Scratch point passed as src to projectPoint so that mapping into plane coordinates does not
     * allocate a new point for each data row.
     */
    protected GeneralPoint tempPoint = new Point2D(0D, 0D);

    protected Point2D planePoint = new Point2D(0D, 0D);

    protected Object baseValue;

    protected Projector projector;

    protected PaintMode paintMode;

    protected boolean isConnected = false;

    protected boolean showNullValues = false;

    protected boolean cachingEnabled = false;

    protected boolean dirty = true;

    /**
     * Filled by initMinMaxValues with the two private trackers below. The same tracker objects
     * stay in the map across draws, so a reference taken from getMinMaxValues is emptied again by
     * the next draw.
     */
    protected Map<DataColumnType, MinMaxValues> minMaxValues = new EnumMap<>(DataColumnType.class);

    private MinMaxValues minMaxKey = new MinMaxValues();

    private MinMaxValues minMaxValue = new MinMaxValues();


    /**
     * Empties both trackers in place and then registers them under KEY and VALUE. On the EnumMap,
     * put replaces any earlier entry for the same key, so the map never gains duplicates.
     */
    private void initMinMaxValues() {
        this.minMaxKey.resetMinMax();
        this.minMaxValue.resetMinMax();

        this.minMaxValues.put(DataColumnType.KEY, this.minMaxKey);
        this.minMaxValues.put(DataColumnType.VALUE, this.minMaxValue);
    }


    /**
     * Every call overwrites the cached series state, so a new data model, mapper or style on the
     * series takes effect on the next draw.
     */
    public void draw(AbstractGraphics g, ChartProjector projector, PlaneMapper mapper, HotSpotMap hotSpotMap, boolean axisHasChanged, Style style, Object baseValue, AbstractLineSeries<ChartProjector> line) {
        this.metaModel = line.getMetaDataModel();
        this.xMapper = line.getXMapper();
        this.yMapper = line.getYMapper();

        this.style = style;
        this.mapper = mapper;
        this.model = line.getDataModel().castToArray();
        this.cachingEnabled = line.isCachingEnabled();

        this.projector = projector;
        this.paintMode = line.getPaintMode();
        this.baseValue = baseValue;

        this.showNullValues = line.getShowNullValues();

        // Runs last, so the key and value extents start empty before subclass painting collects
        // new ones.
        this.initMinMaxValues();

    }

    public abstract void dispose();

    /**
     * Two steps: mapper.map turns data values (x, y) into plane coordinates written into src, then
     * projector.project writes the projected point into dest. The cast to Point2D relies on the
     * projector returning a two-dimensional point.
     */
    protected Point2D projectPoint(Projector projector, GeneralPoint src, Point2D dest, double x, double y) {
        return (Point2D) projector.project(mapper.map(x, y, src), dest);
    }

    /**
     * Reads the KEY column at row i. getY reads the VALUE column at the same row.
     */
    protected Object getX(int i) {
        return model.getValueAt(DataColumnType.KEY, i);
    }

    protected Object getY(int i) {
        return model.getValueAt(DataColumnType.VALUE, i);
    }

    protected Map<DataColumnType, MinMaxValues> getMinMaxValues() {
        return this.minMaxValues;
    }

    public ArrayDataModel getModel() {
        return model;
    }


    /**
     * Get the point on plane of line according to X key value given. Returns
     * <code>null</code> here; individual strategies may override it.
     *
     * @param X
     *            an X key value
     * @return a plane point of series line or <code>null</code>
     */
    public Point2D getLinePointByX(double X) {
        return null;
    }

    /**
     * Static helper that passes the polygon straight to ShapePainter.calculateSelection.
     */
    public static Polygon2D calculateSelection(Polygon2D polygon) {
        return ShapePainter.calculateSelection(polygon);
    }
}
