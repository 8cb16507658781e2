/*
 * A chart series for matrix data drawn as a 3D surface. The drawing strategy is held in the style
 * under the "strategy" key, and the series passes drawing, legend entries and min/max lookups to
 * it, so replacing the strategy changes all three. Each draw runs the strategy's surface drawing,
 * then its solid drawing, then its markers, in that order. The series also keeps the colour
 * palette, shading mode, wireframe and solid flags, label format and marker keys as plain
 * settings.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelDimensions;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.enums.ColorPalette;
import lt.selmera.chart.style.tags.SurfacePaintTags;
import lt.selmera.chart.util.MinMaxValues;

public class Surface3DSeries extends AbstractChartSeries<SurfacePaintTags, Projector3D> {

    private static final long serialVersionUID = -5850294100929327144L;
    private MatrixDataModel data;
    private PlaneMapper mapper;
    /**
     * Current colour array, filled with 20 colours from the default surface palette by the
     * constructor.
     */
    private Color[] colors;
    private ColorPalette palette = ColorPalette.DEFAULT_SURFACE_PALETTE;
    private String labelFormatPattern;
    /**
     * Result of the last createLegendEntries call made with the legend shown.
     */
    private LegendEntry[] entries;
    private SurfaceShadingMode shadingMode = SurfaceShadingMode.DISCRETE;
    private boolean wireFrame;
    private boolean solid;
    /**
     * Keys set by setMarkers and passed to the strategy's drawMarkers on each draw; they stay null
     * until setMarkers is called.
     */
    protected ArrayDataModel markerData;

    public Color[] getPaletteCopy() {
        // Clones the array, so replacing elements in the result leaves the series' palette
        // unchanged, although the Color objects themselves are shared.
        return colors.clone();
    }

    public LegendEntry[] getLegendEntries() {
        return this.entries;
    }

    /**
     * Only matrix models are accepted; an array-dimension model throws after the style has already
     * been tagged and given the default strategy.
     */
    public Surface3DSeries(MatrixDataModel data, MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper, PlaneMapper mapper) {
        super(data);
        style.setTag("surface3D");
        style.setObject("strategy", Surface3DStrategies.DEFAULT_SURFACE.getStrategy());
        if (data.getAddressDimensions().compareTo(DataModelDimensions.ARRAY) == 0) {
            throw new IllegalArgumentException("Your data model is not a matrix. This is used only for matrix data models.");
        }
        this.xMapper = xMapper;
        this.yMapper = yMapper;
        this.zMapper = zMapper;
        this.mapper = mapper;
        this.data = data;
        this.metaModel = metaModel;
        // By default labels use two decimal places, so 3.14159 formats as 3.14.
        colors = palette.getPalette(20);
        labelFormatPattern = "##0.00";
    }

    /**
     * The shorter constructors supply an empty MetaDataModel, a new PlaneMapper3D, or both.
     */
    public Surface3DSeries(MatrixDataModel model, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
        this(model, new MetaDataModel(), xMapper, yMapper, zMapper, new PlaneMapper3D());
    }

    public Surface3DSeries(MatrixDataModel model, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper, PlaneMapper mapper) {
        this(model, new MetaDataModel(), xMapper, yMapper, zMapper, mapper);
    }

    public Surface3DSeries(MatrixDataModel model, MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
        this(model, metaModel, xMapper, yMapper, zMapper, new PlaneMapper3D());
    }

    @Override
    public void draw(AbstractGraphics ag) {
        // The strategy is read from the style on every call, so a setStrategy between draws takes
        // effect at the next draw.
        Projector3D projector = getProjector();
        ((AbstractSurface3DStrategy) style.getObject("strategy")).draw(ag, data, projector, xMapper, yMapper, zMapper, mapper, getChart().container().getHotSpotMap(), style, this);
        ((AbstractSurface3DStrategy) style.getObject("strategy")).drawSolid(ag, projector, getChart().container().getHotSpotMap(), style, this);
        ((AbstractSurface3DStrategy) style.getObject("strategy")).drawMarkers(ag, projector, markerData, style, this);
    }

    @Override
    public LegendEntry[] createLegendEntries() {
        // With the legend off, returns null and leaves any earlier entries in place.
        if (!showLegend) {
            return null;
        }
        entries = ((AbstractSurface3DStrategy) style.getObject("strategy")).createLegendEntries(this, labelFormatPattern);
        return entries;
    }

    public LegendEntry[] createLegendEntries(String pattern) {
        // The pattern is stored, so later calls without an argument keep using it.
        labelFormatPattern = pattern;
        return createLegendEntries();
    }

    public void setColorPalette(Color[] colors) {
        // Replaces the colours without changing the palette, so a later count-only call samples
        // the previous palette again and discards these colours.
        this.colors = colors;
    }

    /**
     * Keeps the current palette and changes only how many colours are taken from it.
     */
    public void setColorPallete(int count) {
        setColorPalette(palette, count);
    }

    public void setColorPalette(ColorPalette palette, int count) {
        this.palette = palette;
        colors = this.palette.getPalette(count);
    }

    public Color[] getColorPalette() {
        // Returns the live array, unlike getPaletteCopy.
        return colors;
    }

    public void setShadingMode(SurfaceShadingMode mode) {
        shadingMode = mode;
    }

    public SurfaceShadingMode getShadingMode() {
        return shadingMode;
    }

    public void setWireFrame(boolean val) {
        wireFrame = val;
    }

    public boolean isWireFrame(){
        return wireFrame;
    }

    public void setSolid(boolean val) {
        solid = val;
    }

    public boolean isSolid(){
        return solid;
    }

    @Override
    public Object getMaxValue(DataColumnType type) {
        // Min and max come from the strategy's table by column type, and a type missing from that
        // table yields null.
        MinMaxValues min = ((AbstractSurface3DStrategy) style.getObject("strategy")).getMinMaxValues().get(type);
        if (min != null) {
            return min.getMax();
        } else {
            return null;
        }
    }

    @Override
    public Object getMinValue(DataColumnType type) {
        MinMaxValues min = ((AbstractSurface3DStrategy) style.getObject("strategy")).getMinMaxValues().get(type);
        if (min != null) {
            return min.getMin();
        } else {
            return null;
        }
    }

    public void setStrategy(Surface3DStrategies strategyClass) {
        style.setObject("strategy", strategyClass.getStrategy());
    }

    public AbstractSurface3DStrategy getStrategy() {
        return (AbstractSurface3DStrategy) style.getObject("strategy");
    }

    public void setMarkers(Marker marker, ArrayDataModel keys) {
        // The marker goes into the style under "marker", while the keys are passed to drawMarkers
        // on every draw.
        markerData = keys;
        style.setObject("marker", marker);
    }
}
