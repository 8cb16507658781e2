/*
 * Shared base for 3D line strategies. It binds a strategy to one series' data model, meta model
 * and axis mappers, and it gives subclasses helpers to read the KEY, VALUE and EXTENT columns and
 * to turn data coordinates into projected points. draw must run before these helpers, because
 * projectPoint uses the plane mapper and the getters use the model, and both stay null until then.
 * The series binding is made only on the first draw, while projector, paint mode, base value and
 * null-value display are refreshed on every call. finalize calls dispose when the object is
 * collected.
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
 * Base class for all line series strategies.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractLine3DStrategy implements Serializable {

    private static final long serialVersionUID = 6063476554696866448L;

    protected AxisMapper xMapper;
    protected AxisMapper yMapper;
    protected AxisMapper zMapper;
    protected ArrayDataModel model;
    protected MetaDataModel metaModel;
    protected PlaneMapper3D mapper;
    protected Style style;
    protected double zoomMultiplier = 1;
    /**
     * Scratch points built once per strategy and never reassigned here. planePoint is a Point3D,
     * so it fits the plane argument of projectPoint.
     */
    protected GeneralPoint tempPoint = new Point3D();
    protected Point3D planePoint = new Point3D();
    protected Object baseValue;
    protected Projector projector;
    protected PaintMode paintMode;
    protected boolean isConnected;
    protected boolean showNullValues;
    protected boolean dirty = true;
    /**
     * Per-column range trackers, filled again with the same three private instances on every draw.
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
                     Style style, Object baseValue, Line3DSeries abstractSeries) {
        // The model doubles as the "already bound" flag. Later calls ignore the series, style and
        // mapper arguments, so the strategy keeps its first series, style and plane mapper.
        if (this.model == null) {//init
            this.model = abstractSeries.getDataModel().castToArray();
            this.metaModel = abstractSeries.getMetaDataModel();
            xMapper = abstractSeries.getXMapper();
            yMapper = abstractSeries.getYMapper();
            zMapper = abstractSeries.getZMapper();
            this.style = style;
            this.mapper = mapper;
        }

        this.projector = projector;
        this.paintMode = abstractSeries.getPaintMode();

        this.baseValue = baseValue;
        this.showNullValues = abstractSeries.getShowNullValues();

        // Runs after the per-call fields are set, so each draw starts with reset ranges.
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
        // Maps the data triple into geoTemp with the plane mapper, then projects that point into
        // plane. It uses the projector argument, not the projector field. The cast throws unless
        // the projector returns a Point3D.
        return (Point3D) projector.project(mapper.map(x, y, z, geoTemp), plane);
    }

    protected Object getX(int index) {
        // The columns are fixed: X reads KEY, Y reads VALUE and Z reads EXTENT, the same keys used
        // by minMaxValues.
        return model.getValueAt(DataColumnType.KEY, index);
    }

    protected Object getY(int index) {
        return model.getValueAt(DataColumnType.VALUE, index);
    }

    protected Object getZ(int index) {
        return model.getValueAt(DataColumnType.EXTENT, index);
    }

    protected Map<DataColumnType, MinMaxValues> getMinMaxValues(){
        return minMaxValues;
    }


    /**
     * Returns point on line (by y value). The base implementation returns null.
     * @param y value of Y axis.
     * @param z value of Z axis.
     * @return {@link Point3D}
     */
    public Point3D getLinePoint(double y, double z){
        return null;
    }
}
