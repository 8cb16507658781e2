/*
 * Provides the state and helpers common to 3D vector strategies and follows the same lifecycle as
 * the line base class. The first draw binds the strategy to the vector series' data model, meta
 * model and axis mappers, as well as the style and plane mapper. Every draw then updates
 * projector, paint mode, base value and null-value display and resets the KEY, VALUE and EXTENT
 * range trackers. Subclasses project data points through projectPoint, which needs that first draw
 * to have set the plane mapper.
 */
package lt.selmera.chart.chart3D.series;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point3D;

/**
 * Base class for all vector series strategies.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractVector3DStrategy<ChartProjector extends Projector> implements Serializable {

    private static final long serialVersionUID = 7051603589501705310L;

    protected AxisMapper xMapper;
    protected AxisMapper yMapper;
    protected AxisMapper zMapper;
    protected ArrayDataModel model;
    protected MetaDataModel metaModel;
    protected PlaneMapper3D mapper;
    protected Style style;
    protected double zoomMultiplier = 1;
    /**
     * Scratch points start at the origin and are never reassigned here.
     */
    protected GeneralPoint tempPoint = new Point3D(0, 0, 0);
    protected Point3D planePoint = new Point3D(0, 0, 0);
    protected Object baseValue;
    protected Projector projector;
    protected PaintMode paintMode;
    protected boolean isConnected;
    protected boolean showNullValues;
    protected boolean dirty = true;
    /**
     * Range trackers per data column. The three private instances are put back under the same keys
     * on each draw.
     */
    protected Map<DataColumnType, MinMaxValues> minMaxValues = new EnumMap<>(DataColumnType.class);

    private MinMaxValues keyMinMax = new MinMaxValues();
    private MinMaxValues valueMinMax = new MinMaxValues();
    private MinMaxValues extentMinMax = new MinMaxValues();

    private void initMinMaxValues() {
        keyMinMax.resetMinMax();
        valueMinMax.resetMinMax();
        extentMinMax.resetMinMax();
        minMaxValues.put(DataColumnType.KEY, keyMinMax);
        minMaxValues.put(DataColumnType.VALUE, valueMinMax);
        minMaxValues.put(DataColumnType.EXTENT, extentMinMax);
    }

    public void draw(AbstractGraphics g, Projector projector, PlaneMapper3D mapper, HotSpotMap hotSpotMap, boolean antialias,
                     Style style, Object baseValue, Vector3DSeries vectorSeries) {
        // Binding happens once. Because model stays non-null afterwards, later calls keep the
        // first series, style and mapper even if different ones are passed.
        if (this.model == null) {//init
            this.model = vectorSeries.getDataModel().castToArray();
            this.metaModel = vectorSeries.getMetaDataModel();
            xMapper = vectorSeries.getXMapper();
            yMapper = vectorSeries.getYMapper();
            zMapper = vectorSeries.getZMapper();
            this.style = style;
            this.mapper = mapper;
        }

        this.projector = projector;
        this.paintMode = vectorSeries.getPaintMode();
        this.baseValue = baseValue;
        this.showNullValues = vectorSeries.getShowNullValues();

        // Resets the ranges last, after the per-call fields, on every draw.
        initMinMaxValues();
    }

    public abstract void dispose();

    @Override
    protected void finalize()
            throws Throwable {
        // If dispose throws, super.finalize is skipped.
        dispose();
        super.finalize();
    }

    protected Point3D projectPoint(Projector projector, GeneralPoint geoTemp, Point3D plane, double x, double y, double z) {
        // Maps into geoTemp, then projects into plane. The cast throws unless the projector
        // returns a Point3D.
        return (Point3D) projector.project(mapper.map(x, y, z, geoTemp), plane);
    }

    protected Map<DataColumnType, MinMaxValues> getMinMaxValues(){
        // Live map, not a copy, so its trackers are reset by every draw.
        return minMaxValues;
    }
}
