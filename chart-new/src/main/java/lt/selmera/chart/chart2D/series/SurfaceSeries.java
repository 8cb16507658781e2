/*
 * Draws a matrix data model as a colored heat map on a 2D projection, turning each cell's z value
 * into a palette color through minValue and range. refreshDataMatrix scans the model to set that
 * scale, or pins it to 0..1 for a fixed palette, and can first fill NaN cells by averaging
 * neighbours. draw chooses between painting one rectangle per cell, which also registers hot
 * spots, and stretching an image with one pixel per visible cell. Legend entries split the scale
 * into equal value bands, and isLegendDirty makes draw recolor them after a palette change. Data
 * change events adjust the extremes incrementally and fall back to a full rescan.
 */
package lt.selmera.chart.chart2D.series;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;
import lt.selmera.chart.android.stubs.lt.monarch.chart.engine.JavaGraphics;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.legend.symbols.LegendBoxSymbol;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisMapperRange;
import lt.selmera.chart.mapper.NullAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelChangeEvent;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.chart.models.MatrixDataModelChangeEvent;
import lt.selmera.chart.models.MatrixDimensions;
import lt.selmera.chart.style.enums.ColorPalette;
import lt.selmera.chart.style.enums.SurfacePaintMode;
import lt.selmera.chart.style.tags.SurfacePaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.util.ColorUtil;

/**
 * Chart series that displays data with 3D data matrixes.
 */
public class SurfaceSeries extends AbstractChartSeries<SurfacePaintTags, Projector2D> {
    private static final long serialVersionUID = -977016254395030991L;
    /**
     * Image painting is the default; draw switches to polygons when this is DRAW_POLYGON_MAP or
     * when the image path cannot be used.
     */
    private SurfacePaintMode drawMode = SurfacePaintMode.DRAW_IMAGE_MAP;

    {
        // Instance initializers run before the constructor body, so the style tag is set before
        // any drawing.
        style.setTag("surface");
    }

    /**
     * draw uses image painting only when this is a PlaneMapper2D.
     */
    protected final PlaneMapper mapper;
    /**
     * Surface data model
     */
    protected MatrixDataModel model;
    /**
     * When true, refreshDataMatrix writes interpolated values for NaN cells back into the model
     * itself.
     */
    private boolean interpolationEnabled = false;

    /**
     * Current used color palette
     */
    protected Color[] palette;

    /**
     * Copies only the array; the Color elements are shared with the series.
     */
    public Color[] getPaletteCopy() {
        return palette.clone();
    }

    /**
     * Number of color steps in palette
     */
    private int entriesCount;
    //Z value span and lowest Z value
    private double range;
    private double minValue;
    /**
     * Only handleDataModelChangeEvent updates this; the color mapping reads only minValue and
     * range.
     */
    private double maxValue;

    /**
     * If true data is adjusted to colour palette, else palette is adjusted to
     * data.
     */
    private boolean fixedColorPalette = false;

    /**
     * Applied on top of the chart locale's number format; the constructor sets "##0.00".
     */
    private String labelFormatPattern = null;

    /**
     * Slot 0 holds the series name entry or null, and slots 1 and up hold one entry per value
     * band.
     */
    public LegendEntry[] entries = null;

    /**
     * Set when the palette is replaced, so the next draw recolors existing legend boxes.
     */
    private boolean isLegendDirty = false;

    /**
     * fixedColorPalette is assigned before refreshDataMatrix because the scan reads it;
     * interpolation is still off here, so the constructor never writes to the model.
     */
    public SurfaceSeries(MatrixDataModel model, PlaneMapper mapper, AxisMapper zMapper, boolean fixedColorPalette) {
        super(model);

        this.fixedColorPalette = fixedColorPalette;

        this.model = model;
        this.mapper = mapper;
        this.zMapper = zMapper;
        setColorPalette(ColorPalette.DEFAULT_SURFACE_PALETTE, 128);
        refreshDataMatrix();
        labelFormatPattern = "##0.00";
    }

    /**
     * The shorter constructors default the z mapper to a NullAxisMapper and the fixed palette flag
     * to false.
     */
    public SurfaceSeries(MatrixDataModel model, PlaneMapper mapper, boolean fixedColorPalette) {
        this(model, mapper, new NullAxisMapper(), fixedColorPalette);
    }

    public SurfaceSeries(MatrixDataModel model, PlaneMapper mapper, AxisMapper zMapper) {
        this(model, mapper, zMapper, false);
    }

    public SurfaceSeries(MatrixDataModel model, PlaneMapper mapper) {
        this(model, mapper, new NullAxisMapper(), false);
    }

    /**
     * Returns the live array, so editing its elements changes drawing without marking the legend
     * dirty.
     */
    public Color[] getColorPalette() {
        return palette;
    }

    public void setColorPalette(Color[] palette) {
        this.palette = palette;
        // Resets the legend band count to one band per color until createLegendEntries(int)
        // overrides it.
        entriesCount = this.palette.length;
        isLegendDirty = true;
    }

    /**
     * Palette that is used to perform visualization of this surface.
     *
     * @param palette   palette type.
     * @param numColors number of colors.
     */
    public void setColorPalette(ColorPalette palette, int numColors) {
        setColorPalette(palette.getPalette(numColors));
    }

    /**
     * Recolors boxes already built by createLegendEntries by spreading them evenly across the
     * palette. Example: with 128 colors and 5 entries (4 bands plus the title slot) the interval
     * is 127/3 = 42.33; entry 2 lands on 42.33 and is blended 33% of the way from palette[42] to
     * palette[43] in HSB, while entry 4 lands exactly on palette[127].
     */
    protected void updateLegendStyle() {
        // Returning here leaves the dirty flag set, so every draw retries until legend entries
        // exist.
        if (entries == null || palette.length == 0) {
            return;
        }
        //update legend symbol colors
        //color interval
        double interval = (1.0d);
        if (entries.length > 2) {
            interval = (double) (palette.length - 1) / (double) (entries.length - 2);
        }
        // Starts at 1 because slot 0 is the title entry, which has no box.
        for (int i = 1; i < entries.length; i++) {
            if (entries[i] != null && entries[i].getSymbol() != null) {
                LegendBoxSymbol box = (LegendBoxSymbol) entries[i].getSymbol();
                double value = (double) (i - 1) * interval;
                int valueFloor = (int) Math.floor(value);
                // Clamps the upper neighbour to the last index so the blend never reads past the
                // palette end.
                int valueCell = (valueFloor < palette.length - 1) ? valueFloor + 1 : valueFloor;
                Color interpolated = ColorUtil.interpolateHSB(palette[valueFloor], palette[valueCell], value - valueFloor);
                box.getStyle().setBackground(interpolated);
            }
        }
        isLegendDirty = false;
    }

    @Override
    public LegendEntry[] createLegendEntries() {
        // The pattern applied below sets the digits, while separators still follow the chart
        // locale.
        DecimalFormat nf = (DecimalFormat) NumberFormat.getNumberInstance(getChart().getLocale());
        if (labelFormatPattern != null) {
            nf.applyPattern(labelFormatPattern);
        }

        // Limits the number of bands to the number of colors.
        if (palette.length < entriesCount) {
            entriesCount = palette.length;
        }
        // One extra slot for the optional title entry at index 0.
        entries = new LegendEntry[entriesCount + 1];

        // Picks evenly spaced palette colors. Example: 128 colors and 4 bands give a step of
        // 127/3, so indexes round to 0, 42, 85 and 127.
        double paletteStep = 1;
        if (entriesCount > 1) {
            paletteStep = (double) (palette.length - 1) / (double) (entriesCount - 1);
        }

        // With no name, slot 0 stays null.
        if (getName() != null && getName().length() != 0) {
            entries[0] = new LegendEntry(getName(), null);
        }
        // This local shadows the field. When every value was equal, the field range is 0 and
        // minValue is used as the span instead, so a flat surface at 5 with 4 bands is labelled
        // 5–6.25, 6.25–7.5 and so on.
        double range = (this.range == 0)
                ? minValue
                : this.range;
        String from, to;
        Color background;
        for (int i = 0; i < entriesCount; i++) {
            background = palette[(int) Math.round(paletteStep * (double) i)];
            LegendBoxSymbol box = new LegendBoxSymbol(background);

            //format legend entries to hold only two figures behind comma
            //example: 21.66666
            from = nf.format(Math.round((minValue + (double) (2 * i) * range / (double) (2 * entriesCount)) * 100) / 100.0);
            to = nf.format(Math.round((minValue + (double) (2 * (i + 1)) * range / (double) (2 * entriesCount)) * 100) / 100.0);

            LegendEntry entry = new LegendEntry(from, to, box);
            // The entity carries the same palette index that chose the band color.
            entry.setReferencedEntity(new IndexedChartElementEntity(this, null, model, (int) Math.round(paletteStep * (double) i)));
            entries[i + 1] = entry;
        }

        return entries;
    }

    /**
     * Create legend entries for a given number of colors in a palette.
     *
     * @param entriesCount number of legend entries.
     */
    public LegendEntry[] createLegendEntries(int entriesCount) {
        // Stored, so later calls without arguments reuse this band count, still clamped to the
        // palette size.
        this.entriesCount = entriesCount;
        return createLegendEntries();
    }

    /**
     * Create legend entries for a given number of colors in a palette.
     *
     * @param entriesCount number of legend entries.
     * @param formatPattern label format pattern
     */
    public LegendEntry[] createLegendEntries(int entriesCount, String formatPattern) {
        // Stored, so later calls without arguments reuse this pattern.
        this.labelFormatPattern = formatPattern;
        return createLegendEntries(entriesCount);
    }

    public LegendEntry[] createLegendEntries(String formatPattern) {
        this.labelFormatPattern = formatPattern;
        return createLegendEntries();
    }

    /**
     * Drawing reads the view ranges of these mappers to choose which columns and rows are visible.
     */
    public void setAxis(AxisMapper xMapper, AxisMapper yMapper) {
        this.xMapper = xMapper;
        this.yMapper = yMapper;
    }

    public void setAxis(Axis x, Axis y) {
        setAxis(x.getMapper(), y.getMapper());
    }

    /**
     * Null and NaN cells are skipped. The scan happens before interpolation, so filled cells do
     * not widen the scale computed here.
     */
    private void refreshDataMatrix() {
        int columns = model.getPointCount(MatrixDimensions.COLUMNS);
        int rows = model.getPointCount(MatrixDimensions.ROWS);

        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;

        // An empty matrix falls back to a 0..1 scale.
        if (columns > 0 && rows > 0) {
            for (int columnInx = 0; columnInx < columns; columnInx++) {
                for (int rowInx = 0; rowInx < rows; rowInx++) {
                    if (getValueAt(columnInx, rowInx) != null
                            && !Double.isNaN(getValueAt(columnInx, rowInx).z)) {
                        min = Math.min(min, getZValueAt(columnInx, rowInx));
                        max = Math.max(max, getZValueAt(columnInx, rowInx));
                    }
                }
            }
            if (interpolationEnabled)
                interpolateMatrix();
            // A fixed palette pins the scale to 0..1 whatever the data; drawing clamps values
            // outside it to the palette ends.
            if (fixedColorPalette) {
                this.range = 1;
                minValue = 0;
            } else {
                this.range = max - min;
                minValue = min;
            }
        } else {
            this.range = 1;
            minValue = 0;
        }
    }

    /**
     * Fills NaN cells with neighbour averages over repeated passes. Writes go straight to the
     * model, so a cell filled earlier in a pass already counts as a neighbour for later cells.
     * Null cells are never filled and never used as neighbours.
     */
    private void interpolateMatrix() {
        int columns = model.getPointCount(MatrixDimensions.COLUMNS);
        int rows = model.getPointCount(MatrixDimensions.ROWS);
        // Parallel lists: entry i of each together names one cell, stored as boxed Integers.
        ArrayList requested_columns = new ArrayList();
        ArrayList requested_rows = new ArrayList();
        /**
         * Get all matrix points whose Z value is NaN.
         */
        for (int columnInx = 0; columnInx < columns; columnInx++) {
            for (int rowInx = 0; rowInx < rows; rowInx++) {
                if (getValueAt(columnInx, rowInx) != null
                        && Double.isNaN(getValueAt(columnInx, rowInx).z)) {
                    requested_columns.add(columnInx);
                    requested_rows.add(rowInx);
                }
            }
        }
        boolean changed = true;
        while (changed && !requested_columns.isEmpty()) {
            changed = false;
            for (int i = 0; i < requested_columns.size(); i++) {
                int columnInx = (int) requested_columns.get(i);
                int rowInx = (int) requested_rows.get(i);
                // The average covers only the eight neighbours, never the cell itself.
                Point3D matrixPoint = calculateMatrixPoint(columnInx, rowInx);
                // A cell with no valid neighbour yet stays NaN and waits for a later pass in which
                // a neighbour has been filled.
                if (Double.isNaN(getValueAt(columnInx, rowInx).z)) {
                    if (matrixPoint != null) {
                        // Model indexes run row then column, matching getZValueAt.
                        model.setValueAt(DataColumnType.KEY, rowInx, columnInx, matrixPoint.z);
                        changed = true;
                    }
                } else if (DoubleComparator.equals(getValueAt(columnInx, rowInx).z, matrixPoint.z)) {
                    // Removing entry i shifts the later entries down, so the loop breaks here and
                    // the outer while starts a new pass. The outer loop ends when every requested
                    // cell has stopped changing between passes, or when a pass fills no cell.
                    requested_columns.remove(i);
                    requested_rows.remove(i);
                    changed = true;
                    break;
                } else {
                    // The value changed, so the cell stays in the list and is checked again in the
                    // next pass.
                    model.setValueAt(DataColumnType.KEY, rowInx, columnInx, matrixPoint.z);
                    changed = true;
                }
            }
        }
    }

    /**
     * Averages up to eight neighbours around column x, row y. Neighbours outside the matrix or
     * null or NaN in the model are skipped. Returns null when no neighbour contributes.
     */
    private Point3D calculateMatrixPoint(int x, int y) {
        // x and y are averaged as well, but interpolateMatrix uses only z. Example: corner cell
        // (0,0) with its three neighbours (1,0), (0,1) and (1,1) averages to x = y = 2/3.
        int points = 0;
        double xValue = 0;
        double yValue = 0;
        double zValue = 0;

        // Neighbour indexes are checked against these bounds so that edge and corner cells only
        // read inside the matrix.
        int xMax = model.getPointCount(MatrixDimensions.COLUMNS);
        int yMax = model.getPointCount(MatrixDimensions.ROWS);

        // second row left
        if (x - 1 < 0 || x - 1 >= xMax) {

        } else {
            Point3D v = getValueAt(x - 1, y);
            if (v != null && !Double.isNaN(v.z)) {
                xValue += v.x;
                yValue += v.y;
                zValue += v.z;
                points++;
            }
        }

        // first row top left
        if (x - 1 < 0 || x - 1 >= xMax || y + 1 < 0 || y + 1 >= yMax) {

        } else {
            Point3D v = getValueAt(x - 1, y + 1);
            if (v != null && !Double.isNaN(v.z)) {
                xValue += v.x;
                yValue += v.y;
                zValue += v.z;
                points++;
            }
        }

        // first row center

        if (y + 1 < 0 || y + 1 >= yMax) {

        } else {
            Point3D v = getValueAt(x, y + 1);
            if (v != null && !Double.isNaN(v.z)) {
                xValue += v.x;
                yValue += v.y;
                zValue += v.z;
                points++;
            }
        }

        // first row top right

        if (x + 1 < 0 || x + 1 >= xMax || y + 1 < 0 || y + 1 >= yMax) {

        } else {
            Point3D v = getValueAt(x + 1, y + 1);
            if (v != null && !Double.isNaN(v.z)) {
                xValue += v.x;
                yValue += v.y;
                zValue += v.z;
                points++;
            }
        }

        // second row right
        if (x + 1 < 0 || x + 1 >= xMax) {

        } else {
            Point3D v = getValueAt(x + 1, y);
            if (v != null && !Double.isNaN(v.z)) {
                xValue += v.x;
                yValue += v.y;
                zValue += v.z;
                points++;
            }
        }

        // third row right
        if (x + 1 < 0 || x + 1 >= xMax || y - 1 < 0 || y - 1 >= yMax) {

        } else {
            Point3D v = getValueAt(x + 1, y - 1);
            if (v != null && !Double.isNaN(v.z)) {
                xValue += v.x;
                yValue += v.y;
                zValue += v.z;
                points++;
            }
        }

        // third row center
        if (y - 1 < 0 || y - 1 >= yMax) {

        } else {
            Point3D v = getValueAt(x, y - 1);
            if (v != null && !Double.isNaN(v.z)) {
                xValue += v.x;
                yValue += v.y;
                zValue += v.z;
                points++;
            }
        }

        // third row left
        if (x - 1 < 0 || x - 1 >= xMax || y - 1 < 0 || y - 1 >= yMax) {

        } else {
            Point3D v = getValueAt(x - 1, y - 1);
            if (v != null && !Double.isNaN(v.z)) {
                xValue += v.x;
                yValue += v.y;
                zValue += v.z;
                points++;
            }
        }

        // Dividing by points, not 8, keeps edge cells on the same scale as interior cells.
        if (points > 0) {
            return new Point3D(xValue / points, yValue / points, zValue / points);
        } else {
            return null;
        }
    }

    @Override
    protected void handleDataModelChangeEvent(DataModelChangeEvent e) {
        // Any exception in this block, such as a failed cast or an old values array shorter than
        // the row span, triggers a full rescan.
        try {
            if (e instanceof MatrixDataModelChangeEvent) {
                MatrixDataModelChangeEvent me = (MatrixDataModelChangeEvent) e;
                Object[] vals = me.getOldValues();
                MatrixDataModel source = (MatrixDataModel) e.getSource();
                //adding values
                if (vals == null) {
                    // No old values means rows were added; each new value can only widen the
                    // extremes. range itself is recomputed only by refreshDataMatrix.
                    for (int rowInx = me.getFirstRow(); rowInx <= me.getLastRow(); rowInx++) {
                        Number val = (Number) source.getValueAt(DataColumnType.KEY, rowInx, me.getColumn());
                        if (val != null) {
                            if (val.doubleValue() >= maxValue) {
                                maxValue = val.doubleValue();
                            } else if (val.doubleValue() <= minValue) {
                                minValue = val.doubleValue();
                            }
                        }
                    }
                    super.handleDataModelChangeEvent(e);
                } else {
                    ///replacing/setting values
                    int i = 0;
                    // i walks the old values in step with the changed rows.
                    for (int rowInx = me.getFirstRow(); rowInx <= me.getLastRow(); rowInx++, i++) {
                        Number v = (Number) source.getValueAt(DataColumnType.KEY, rowInx, me.getColumn());
                        Number oldValue = (Number) me.getOldValues()[i];
                        // When a removed value was an extreme, the new extreme is unknown, so the
                        // whole matrix is rescanned; the rescan covers every row, so the loop
                        // stops.
                        if (v == null) {
                            if (oldValue != null) {
                                if (DoubleComparator.equals(oldValue.doubleValue(), maxValue)
                                        || DoubleComparator.equals(oldValue.doubleValue(), minValue)) {
                                    refreshDataMatrix();
                                    break;
                                }
                            }
                        } else if (v.doubleValue() >= maxValue) {
                            maxValue = v.doubleValue();
                        } else if (v.doubleValue() <= minValue) {
                            minValue = v.doubleValue();
                        } else if (oldValue != null) {
                            if (DoubleComparator.equals(oldValue.doubleValue(), maxValue)
                                    || DoubleComparator.equals(oldValue.doubleValue(), minValue)) {
                                refreshDataMatrix();
                                break;
                            }
                        }
                    }

                }
            }
        } catch (Exception err) {
            //on failure recompute the whole matrix
            refreshDataMatrix();
        }
        // The superclass is notified after the local extremes are updated.
        super.handleDataModelChangeEvent(e);
    }

    @Override
    public void draw(AbstractGraphics g) {
        // The clip is restored at the end so that clipping to the projector does not affect later
        // drawing.
        Rectangle2D oldClip = g.getClipBounds();
        this.updateClippingToProjector(g);
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

        // Legend colors are refreshed lazily here instead of in setColorPalette.
        if (isLegendDirty) {
            updateLegendStyle();
        }

        //surface drawing
        if (drawMode == SurfacePaintMode.DRAW_POLYGON_MAP) {
            // Polygons are used outright for DRAW_POLYGON_MAP; otherwise an image is used for a
            // PlaneMapper2D inside a component, polygons outside draft mode, and nothing is drawn
            // in draft mode.
            drawPolygonMap(g);
        } else if (mapper instanceof PlaneMapper2D && getChart().container().getComponent() != null) {
            drawImageMap(g);
        } else if (!getChart().isDraftMode()) {
            drawPolygonMap(g);
        }

        g.setClip(oldClip);
    }

    private void drawPolygonMap(AbstractGraphics g) {
        int columns = model.getPointCount(MatrixDimensions.COLUMNS);
        int rows = model.getPointCount(MatrixDimensions.ROWS);

        // View ranges are fractions of the axis, so multiplying by the cell count gives indexes;
        // floor and ceil include partly visible cells. Example: 100 columns viewed over 0.125..0.5
        // give columns 12 to 50.
        int minColumnIndex = (int) Math.floor(columns * xMapper.getViewRange().getMinimum().doubleValue());
        int maxColumnIndex = (int) Math.ceil(columns * xMapper.getViewRange().getMaximum().doubleValue());
        int minRowIndex = (int) Math.floor(rows * yMapper.getViewRange().getMinimum().doubleValue());
        int maxRowIndex = (int) Math.ceil(rows * yMapper.getViewRange().getMaximum().doubleValue());

        int maxPaletteIndex = palette.length - 1;
        Rectangle2D contentRect = getProjector().getProjectionAreaReference();

        double xn_range = maxColumnIndex - minColumnIndex;
        double yn_range = maxRowIndex - minRowIndex;
        double w = contentRect.width;
        double h = contentRect.height;
        // Pixel size of one cell; 380 pixels over 38 columns gives 10.
        double xpi_step = w / xn_range;
        double ypi_step = h / yn_range;

        // Affine map from cell index to pixels: x = contentRect.x + (i − minColumnIndex)·w/n, and
        // y grows downward as row index grows upward, so row minRowIndex sits on the bottom edge.
        double tx = ((double) (-minColumnIndex) / xn_range * w + contentRect.x);
        double ty = ((double) (minRowIndex) * h / yn_range + h + contentRect.y);
        double ax = w / xn_range;
        double ay = -h / yn_range;

        try {
            double chartWidth = getChart().getWidth(), chartHeight = getChart().getHeight();
            // image type 2: ARGB
            BufferedImage bi = new BufferedImage((int) chartWidth, (int) chartHeight, 2);
            JavaGraphics g2 = new JavaGraphics(bi.createGraphics());

            int paletteIndex;
            for (int j = minRowIndex; j < maxRowIndex; j++) {
                for (int i = minColumnIndex; i < maxColumnIndex; i++) {
                    Color color = null;
                    // Null or NaN cells use the NULL background style, or are skipped and left
                    // transparent when that style has no color.
                    if (getZValueAt(i, j) == null || Double.isNaN(getZValueAt(i, j))) {
                        color = paintStyle.getBackground(SurfacePaintTags.NULL);
                        if (color == null) {
                            continue;
                        }
                    } else {
                        // Example: minValue 10, range 20 and 128 colors give z 20 → 0.5·127 =
                        // 63.5, truncated to 63; z 35 gives 222, clamped to 127.
                        paletteIndex = Math.max(0, Math.min(maxPaletteIndex, (int) (((getZValueAt(i, j) - minValue) / range) * maxPaletteIndex)));
                        color = palette[paletteIndex];
                    }
                    g2.setColor(color);
                    Rectangle2D cellRect = new Rectangle2D(ax * i + tx, ay * (j + 1) + ty, xpi_step, ypi_step);
                    g2.fill(cellRect);
                    if (getZValueAt(i, j) != null && !Double.isNaN(getZValueAt(i, j))) {
                        // Computed like the palette index but without clamping.
                        int cellIndex = (int) (((getZValueAt(i, j) - minValue) / range) * maxPaletteIndex);
                        getChart().container().getHotSpotMap().mapEntity(new IndexedChartElementEntity(this, null, model, cellIndex), cellRect);
                    }
                }
            }
            g2.dispose();
            g.drawImage(bi, 0.0, 0.0, null);
        } catch (Exception e) {
            // A failure prints its trace and no image is drawn for this paint; hot spots mapped
            // before the failure stay registered.
            e.printStackTrace();
        }
    }

    /**
     * Uses one pixel per visible cell and stretches the image over the projection area; indexes
     * are truncated rather than floored and ceiled.
     */
    private void drawImageMap(AbstractGraphics g) {
        int columns = model.getPointCount(MatrixDimensions.COLUMNS);
        int rows = model.getPointCount(MatrixDimensions.ROWS);

        int minColumnIndex = 0;
        int maxColumnIndex = 0;
        int minRowIndex = 0;
        int maxRowIndex = 0;

        AxisMapperRange xRange = xMapper.getViewRange();
        minColumnIndex = (int) (xRange.getMinimum().doubleValue() * columns);
        maxColumnIndex = (int) (xRange.getMaximum().doubleValue() * columns);
        //keep at least one column visible
        if (minColumnIndex >= maxColumnIndex) {
            maxColumnIndex = minColumnIndex + 1;
            // Also widens the axis view range so the axes match the single column shown. Example:
            // 10 columns viewed over 0.32..0.35 both give index 3, so the range becomes
            // 0.32..0.42. This changes mapper state during drawing.
            double newMax = (xRange.getMinimum().doubleValue() + 1d / (double) columns);
            xRange.setRange(xRange.getMinimum().doubleValue(), newMax);
        }
        AxisMapperRange yRange = yMapper.getViewRange();
        minRowIndex = (int) (yRange.getMinimum().doubleValue() * rows);
        maxRowIndex = (int) (yRange.getMaximum().doubleValue() * rows);
        if (minRowIndex >= maxRowIndex) {
            maxRowIndex = minRowIndex + 1;
            double newMax = (yRange.getMinimum().doubleValue() + 1d / (double) rows);
            yRange.setRange(yRange.getMinimum().doubleValue(), newMax);
        }

        // One ARGB int per visible cell, filled row by row.
        int[] colorPalette = new int[(maxColumnIndex - minColumnIndex) * (maxRowIndex - minRowIndex)];

        int k = 0;
        Double value;
        Color color;
        int maxPaletteIndex = palette.length - 1;
        // Rows go from top to bottom because image y grows downward while row index grows upward.
        for (int j = maxRowIndex - 1; j >= minRowIndex; j--) {
            for (int i = minColumnIndex; i < maxColumnIndex; i++) {
                value = getZValueAt(i, j);

                if (value == null || Double.isNaN(value)) {
                    color = paintStyle.getBackground(SurfacePaintTags.NULL);
                    if (color == null) {
                        // Unlike polygon painting, missing cells are never left transparent here.
                        color = Color.white;
                    }
                    colorPalette[k++] = color.getRGB();
                } else {
                    colorPalette[k++] = palette[Math.max(0, Math.min(maxPaletteIndex, (int) (((value - minValue) / range) * maxPaletteIndex)))].getRGB();
                }
            }
        }
        int cw = (maxColumnIndex - minColumnIndex);
        int ch = (maxRowIndex - minRowIndex);

        BufferedImage bi;
        // image type 2: ARGB
        bi = new BufferedImage(cw, ch, 2);
        // A scan size of cw matches the row-by-row fill above.
        bi.setRGB(0, 0, cw, ch, colorPalette, 0, cw);

        Rectangle2D contentRect = getProjector().getProjectionAreaReference();
        // The image is stretched over the projection area, inset by one pixel at the left and top.
        g.drawImage(bi, contentRect.x + 1.0, contentRect.y + 1.0, contentRect.width - 1.0, contentRect.height - 1.0, null);
        bi.flush();
    }

    /**
     * Set surface paint mode {@link SurfacePaintMode}
     *
     * @param mode surface paint mode
     */
    public void setSurfacePaintMode(SurfacePaintMode mode) {
        // Takes effect at the next draw; this setter does not repaint.
        this.drawMode = mode;
    }

    public SurfacePaintMode getSurfacePaintMode() {
        return drawMode;
    }

    public boolean isFixedColorPalette() {
        return fixedColorPalette;
    }

    /**
     * Enables or disables interpolation of matrix points whose Z value is NaN.
     *
     * @param enabled true to enable interpolation
     */
    public void setInterpolationEnabled(boolean enabled) {
        // Turning interpolation off does not restore cells it filled earlier, because those values
        // were written into the model.
        interpolationEnabled = enabled;
        refreshDataMatrix();
        repaint();
    }

    public boolean isInterpolationEnabled() {
        return interpolationEnabled;
    }

    /**
     * x is the column and y the row, swapped in the model call; a non-Number value throws
     * ClassCastException.
     */
    private Double getZValueAt(int x, int y) {
        Object z = model.getValueAt(DataColumnType.KEY, y, x);
        if (z == null) {
            return null;
        } else {
            return ((Number) z).doubleValue();
        }
    }

    /**
     * The point's x and y are cell indexes, not axis coordinates.
     */
    private Point3D getValueAt(int x, int y) {
        Object z = model.getValueAt(DataColumnType.KEY, y, x);
        if (z == null) {
            return null;
        } else {
            return new Point3D(x, y, ((Number) z).doubleValue());
        }
    }

    /**
     * Both extremes report null here; the color scale keeps its own minValue and range instead.
     */
    @Override
    public Object getMinValue(DataColumnType type) {
        return null;
    }

    @Override
    public Object getMaxValue(DataColumnType type) {
        return null;
    }
}
