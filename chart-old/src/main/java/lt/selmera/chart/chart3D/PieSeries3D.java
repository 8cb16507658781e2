package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.ChartDataModel1D;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.chart2D.IndexedPieChartLabelEntity;
import lt.selmera.chart.chart3D.engine.AmbientSurfaceColor;
import lt.selmera.chart.chart3D.engine.Area3D;
import lt.selmera.chart.chart3D.engine.Area3DSet;
import lt.selmera.chart.chart3D.engine.Environment3D;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.chart3D.engine.Point3DArray;
import lt.selmera.chart.chart3D.engine.Polygon3D;
import lt.selmera.chart.chart3D.engine.Rectangle3D;
import lt.selmera.chart.chart3D.engine.Vector3D;
import lt.selmera.chart.legend.IndexedEntityLegendSymbolFactory;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendBoxSymbol;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.util.CircularLabelLayouter;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.TextLabelBase;
import lt.selmera.util.IntArray;
import lt.selmera.util.ObjectArray;
import lt.selmera.util.SpecialSymbols;
import lt.selmera.util.TextPainter;

/**
 * 3-dimensional pie chart series.
 */
public class PieSeries3D extends AbstractChartSeries implements ChartDataModelListener, MouseListener,
        MouseMotionListener {

    /**
     * Constant for label placed outside pie.
     */
    public static final int LABEL_POSITION_OUTSIDE = 0;
    /**
     * Constant for label placed inside pie.
     */
    public static final int LABEL_POSITION_INSIDE = 1;
    /**
     * Constant for hidden labels.
     */
    public static final int LABEL_HIDDEN = 2;
    /**
     * Constant for visibility of value.
     */
    public static final int VALUE_LABELS = 3;
    /**
     * Constant for visibility of percent.
     */
    public static final int PERCENT_LABELS = 4;
    /**
     * Constant for user set labels.
     */
    public static final int CUSTOM_LABELS = 5;

    /**
     * Current type of label.
     */
    protected int labelType = LABEL_HIDDEN;
    /**
     * Current visibility mode of labels.
     */
    protected int labelVisibility = PERCENT_LABELS;
    /**
     * Layouter of the outside labels.
     */
    private CircularLabelLayouter labelLayouter = new CircularLabelLayouter();
    /**
     * Current label number precision.
     */
    protected int numberPrecision = 0;
    /**
     * Pie series relative radius in respect to parent chart Plot Area
     * rectangle.
     */
    protected double initPieRadius = 0.6;
    // Pie radius reduced by the maximum explosion radius.
    protected double pieR = initPieRadius;

    /**
     * The radius used for drawing. It is set from initPieRadius in activate() and changed by zoom
     * dragging.
     */
    protected double seriesR = initPieRadius;
    // Pie part maximum explosion radius.
    protected double maxExplR = 0;

    /**
     * Angle for partial pie.
     */
    private Integer projectionAngle;

    /**
     * Factor for the initial explosion in layoutSlices; 0 starts every part unexploded.
     */
    private double pieScale = 0.0;
    /**
     * Scales the angular step in addPieSlice; a larger level gives a larger step.
     */
    private double sliceSmoothness = 0.9;
    /**
     * Entry i is the PieChartEntity for model value i, or null. There are never more than 180
     * entries.
     */
    protected Vector piePartsList = new Vector(1);
    // Total sum of all values.
    protected double total = 0;
    // Currently selected pie part.
    private PieChartEntity selectedPiePart;
    // Explosion flag:
    // True enables explosion of pie chart parts,
    // false - disables.
    private boolean explodingEnabled = true;
    // Zooming flag:
    // True enables zooming of pie chart,
    // false - disables.
    private boolean zoomingEnabled = true;

    // Dragging flag.
    private boolean dragEnabled = true;

    /**
     * The drag mode is chosen at mouse press from the modifiers.
     */
    private boolean explodeDragging;
    private boolean zoomDragging;
    // Mouse point where dragging started (updated while zooming).
    private Point dragStart = null;
    // Last mouse point while exploding.
    private Point lastDragPoint = null;
    // Entity to store current selected part of Pie Series.
    private IndexedChartElementEntity selectedSegmentEntity = null;
    // Pie center x coordinate.
    protected double ptcX = 0.5;
    // Pie center y coordinate.
    protected double ptcY = 0.5;

    // The chart series uses a 3D projector.
    // This is set in the draw method derived from the
    // chart that the series belongs to.
    protected Projector3D projector;

    /**
     * Colours computed per model index; they are also stored in the style.
     */
    private Vector sliceColors = new Vector();

    // This is the data model for the series.
    protected final ChartDataModel1D model;

    // These two plane mappers map all of x, y to the
    // one value z.
    public final PlaneMapper topMapper;
    public final PlaneMapper bottomMapper;
    // These are set up in each draw call.

    private Area3DSet topPolygons;
    /**
     * Rebuilt on every draw. Walls and bottom faces carry the slice index as tag, except each
     * slice's first wall.
     */
    private Area3DSet wallSurfaces;
    private Hashtable wallSlices = new Hashtable();
    private Area3DSet outlinePolygons;

    /**
     * createLegendEntries calls this factory for every non-null value.
     */
    private IndexedEntityLegendSymbolFactory legendSymbolFactory;
    private boolean labelWrapping = false;

    /*
     * If this image is not null it is drawn in the center of the
     * pie chart when the model is empty.
     */
    protected Image emptyImage = null;

    /**
     * Constructs a PieSeries3D with a 2D data model and the given mappers.
     */
    public PieSeries3D(ChartDataModel2D model2D, PlaneMapper topMapper, PlaneMapper bottomMapper) {
        this(new ModelAdapter_2Dto1D(model2D), topMapper, bottomMapper, 0.6, 0);
    }

    /**
     * Constructs a PieSeries3D with given data model.
     * @param model1D - chart data model, which holds pie chart surface data.
     * @param topMapper - mapper used to map x and y values onto z
     * for the top of the pie
     * @param bottomMapper - The mapper to use to map x and y values onto z
     * for the bottom of the pie
     * @param initPieRadius - initial radius of pie chart series relative
     * to chart Plot Area size.
     * @param pieScale - factor applied to the initial explosion radius of the slices.
     */
    public PieSeries3D(ChartDataModel1D model1D, PlaneMapper topMapper, PlaneMapper bottomMapper, double initPieRadius,
            double pieScale) {
        super(model1D);
        // The tag is set first so every later style lookup uses the pie3D styles.
        style.setTag("pie3D");
        this.model = model1D;
        this.topMapper = topMapper;
        this.bottomMapper = bottomMapper;

        // initPieRadius and pieScale must be set before layoutSlices, which uses them for the
        // initial explosion. Slices are laid out before colours because getSliceColor reads the
        // part count.
        this.initPieRadius = initPieRadius;
        this.pieScale = pieScale;

        // Calculate pie chart slice sizes. Creates all pie parts.
        layoutSlices();
        // Calculate pie chart coloring. Creates all pie series slice colors.
        updateSegmentColors();

        // The default legend symbol is a box styled by the sub-style named by the slice index.
        setLegendSymbolFactory(new IndexedEntityLegendSymbolFactory() {
            public LegendSymbol createLegendSymbol(int index) { return new LegendBoxSymbol(style.getSubStyle(index
                    + "")); }
        });
    }

    /**
     * Returns the pie part at the given index.
     */
    public PieChartEntity getPieChartEntity(int index) {
        // The result is null for a null model value.
        return (PieChartEntity)piePartsList.elementAt(index);
    }

    /**
     * Constructs a PieSeries3D with a 2D data model.
     */
    public PieSeries3D(ChartDataModel2D model2D) {
        this(model2D, new PlaneMapper3DZ(0.5), new PlaneMapper3DZ(0.4));
    }

    /**
     * Constructs a PieSeries3D with initial pie radius value set
     * to 0.6 relative to chart Plot Area size.
     * @param model1D - chart data model
     * @param topMapper - mapper used to map x and y values onto z
     * for the top of the pie
     * @param bottomMapper - mapper used to map x and y values onto z
     * for the bottom of the pie
     */
    public PieSeries3D(ChartDataModel1D model1D, PlaneMapper topMapper, PlaneMapper bottomMapper) {
        this(model1D, topMapper, bottomMapper, 0.6, 0);
    }

    /**
     * Constructs a PieSeries3D with initial pie radius value set
     * to 0.6 relative to chart Plot Area size.
     * @param pieScale - factor applied to the initial explosion radius of the slices.
     */
    public PieSeries3D(ChartDataModel1D model1D, PlaneMapper topMapper, PlaneMapper bottomMapper, double pieScale) {
        this(model1D, topMapper, bottomMapper, 0.6, pieScale);
    }

    /**
     * Constructs a PieSeries3D with 2D data model. Initial pie radius
     * sets to 0.6 relative to container size.
     * @param model2D - 2D chart data model.
     */
    public PieSeries3D(ChartDataModel2D model2D, PlaneMapper topMapper, PlaneMapper bottomMapper, double pieScale) {
        this(new ModelAdapter_2Dto1D(model2D), topMapper, bottomMapper, 0.6, pieScale);
    }

    /**
     * Constructs a PieSeries3D with given 2D model and pie radius.
     * @param model2D - 2D chart data model
     * @param initPieRadius - the initial radius for the pie chart series
     */
    public PieSeries3D(ChartDataModel2D model2D, PlaneMapper topMapper, PlaneMapper bottomMapper,
            double initPieRadius, double pieScale) {
        this(new ModelAdapter_2Dto1D(model2D), topMapper, bottomMapper, initPieRadius, pieScale);
    }

    /**
     * Returns current pie chart projector.
     * @return current pie chart projector.
     */
    public Projector projector() { return projector; }

    /**
     * Returns current pie mapper.
     * @return current pie mapper.
     */
    public PlaneMapper getTopMapper() { return topMapper; }
    /**
     * Enables or disables zooming in Pie Chart.
     * @param enab - zooming enabled flag. Set to <code>true</code> to enable
     * Pie Chart zooming, set <code>false</code> to disable.
     */
    public void enableZooming(boolean enab) { zoomingEnabled = enab; }

    /**
     * Enables or disables exploding in Pie Chart.
     * @param enab - exploding enabled flag. Set to <code>true</code> to enable
     * Pie Chart exploding, set <code>false</code> to disable.
     */
    public void enableExploding(boolean enab) { explodingEnabled = enab; }

    /**
     * The value is clamped to [0.2, 1] and stored only in initPieRadius. The drawn radius seriesR
     * takes it at the next activate(), and the next slice layout uses it for initial explosions.
     */
    public void setPieRadius(double newRadius) {
        if (newRadius < 0.2) newRadius = 0.2;
        if (newRadius > 1) newRadius = 1;
        initPieRadius = newRadius;
    }

    /**
     * This returns seriesR, the drawn radius, which can differ from the value given to
     * setPieRadius.
     */
    public double getPieRadius() { return seriesR; }

    /**
     * Sets certain exploding value (if it is in bounds) for specified pie chart part,
     * defined by it's index.
     * @param explosionR - explode radius in respect to pie series radius.
     * This value is limited to <code>[0; 1]</code>.
     */
    public void setExplodeRadius(int index, double explosionR) {
        // elementAt throws for an index outside the laid-out parts. A null part, from a null model
        // value, is ignored. buildSurfaces later limits the radius to seriesR − 0.1.
        PieChartEntity pE = (PieChartEntity)piePartsList.elementAt(index);
        if (pE != null) {
            if (explosionR < 0) explosionR = 0;
            if (explosionR > 1) explosionR = 1;
            pE.setExplosionRadius(explosionR);
        }
    }

    /**
     * Applies projection angle value to all series. Should be used to create
     * pie crescents. Angle is starting from <code>0</code> and ends with
     * <code>360</code>. Max angle value, reachable by this property, is
     * <code>360</code>.
     * @param angle - angle of partial projection.
     */
    public void setProjectionAngle(int angle) {
        // An angle outside [0, 360] falls back to a full pie. Either way the slices are laid out
        // again, which also resets explosion radii.
        if (angle > 360 || angle < 0) {
            projectionAngle = new Integer(360);
            layoutSlices();
            return;
        }
        projectionAngle = new Integer(angle);
        // View is not changing unless we layout slices.
        layoutSlices();
    }

    /**
     * Returns current projection angle for this pie series.
     * @return current projection angle for this pie series.
     */
    public int getProjectionAngle() {
        if (projectionAngle != null) {
            return projectionAngle.intValue();
        }
        // Without a set angle the pie is full.
        return (new Double(360)).intValue();
    }

    /**
     * Returns <code>Legend.Entry</code> array, which
     * can be used to automatically fill chart's <code>Legend</code>.
     * @return <code>Legend.Entry[]</code> - entry array, which can be added to chart's legend.<br />
     * If the data model has no annotations, an array of empty entries is returned.
     * @see Legend
     * @see Legend.Entry
     */
    public Legend.Entry[] createLegendEntries() {
        // Without annotations, every element of this array is null.
        Legend.Entry[] entries = new Legend.Entry[model.getValueCount()];

        if (!(model instanceof ChartDataModelAnnotations)) {
            // Return empty array.
            return entries;
        }

        ArrayList<Legend.Entry> created = new ArrayList<Legend.Entry>();

        for (int i = 0; i < model.getValueCount(); i++) {
            String description = ((ChartDataModelAnnotations)model).getLabelAt(i);
            // getSegmentEntity always returns a new object, so only null values drop out. The
            // result can then be shorter than the value count, and its positions differ from model
            // indices.
            if ((model.getValueAt(i) != null) && getSegmentEntity(i) != null) {
                LegendSymbol sym = legendSymbolFactory.createLegendSymbol(i);
                sym.setReferencedEntity(getSegmentEntity(i));
                created.add(new Legend.Entry(description, sym));
            }
        }

        entries = new Legend.Entry[created.size()];

        for (int i = 0; i < created.size(); i++) {
            entries[i] = created.get(i);
        }
        return entries;
    }

    /**
     * Sets color for specified index pie part.
     * @param index - index of slice, which color will be set.
     */
    public void setSegmentColor(int index, Color newColor) {
        style.setColor(index + "", "fill", newColor);
    }

    /**
     * Sets new color for all focused (selected) pie parts.
     * All other but selected pie parts remains using their own colors.
     * @param newColor - new focus color.
     */
    public void setFocusColor(Color newColor) { style.setBackground("focus", newColor); }

    /**
     * Returns is series is enabled to zoom.
     * @return <code>true</code> if series is enabled to zoom, otherwise -
     * <code>false</code>.
     */
    public boolean isZoomingEnabled() { return zoomingEnabled; }

    /**
     * Returns is series is enabled to explode.
     * @return <code>true</code> if series is enabled to explode, otherwise -
     * <code>false</code>.
     */
    public boolean isExplodingEnabled() { return explodingEnabled; }

    public void setLabelPosition(int type) { labelType = type; }

    public void setNumberPrecision(int pre) {
        // A negative precision becomes 0.
        if (pre < 0) {
            numberPrecision = 0;
            return;
        }
        numberPrecision = pre;
    }

    public int getPrecision() { return numberPrecision; }

    public void setLabelVisibility(int type) { labelVisibility = type; }

    /**
     * Sets modifiers for value labels: label position, label visibility
     * and number precision.
     * @param type - flag, that sets position of value labels on chart series.
     * Avaliable types of label:
     * LABEL_POSITION_INSIDE: labels are placed inside pie chart.
     * LABEL_POSITION_OUTSIDE: labels are placed outside pie chart.
     * LABEL_HIDDEN: labels are hidden.
     * @param visValue - flag, visibility of labels and values.<br>
     * Visibility types are:<br>
     * VALUE_LABELS: show value.<br>
     * PERCENT_LABELS: show percent value.<br>
     * CUSTOM_LABELS: show only label.
     * @param pre - number of fraction digits (0 = integer)
     */
    public void setLabelModifiers(int type, int visValue, int pre) {
        labelType = type;
        labelVisibility = visValue;
        // Unlike setNumberPrecision, pre is stored without clamping.
        numberPrecision = pre;
    }

    /**
     * Sets slice smoothness level in range<br>
     * [0; 1]<br>
     * <code>0</code> - smoothness lower (speed is faster),
     * <code>1</code> - smoothness best (speed is lower by number of steps)<br>
     * @param level - smoothness level.
     */
    public void setSliceSmoothnessLevel(double level) { sliceSmoothness = level; }

    public void setEmptyImage(String resourcePath) {
        if (resourcePath == null) {
            emptyImage = null;
            return;
        }
        // The Frame is never shown; it only supplies the component MediaTracker needs. Creating it
        // throws HeadlessException in a headless JVM.
        Frame nullFrame = new Frame();
        // resourcePath is treated as a file name by Toolkit.getImage(String).
        emptyImage = nullFrame.getToolkit().getImage(resourcePath);
        MediaTracker mt = new MediaTracker(nullFrame);
        mt.addImage(emptyImage, 0);

        try {
            // This blocks until the image has loaded or failed.
            mt.waitForID(0);
        } catch (InterruptedException e) {
            // Ignored; the status check below handles incomplete loading.
        }

        // Passing true starts loading if it has not started yet.
        int status = mt.statusID(0, true);

        // Don't display image if it's not fully loaded.
        if (status != MediaTracker.COMPLETE) {
            emptyImage = null;
        }
    }

    /**
     * Returns slice smoothness level.
     * @return the smoothness level.
     */
    public double getSliceSmoothnessLevel() { return sliceSmoothness; }

    /**
     * Returns segment (slice) entity.
     * @param segmentIndex - the index of the required segment.
     */
    public ChartEntity getSegmentEntity(int segmentIndex) { return new IndexedChartElementEntity(this, model,
            segmentIndex); }

    /**
     * Returns segment (slice) label entity.
     * @param segmentIndex - the index of segment, which label entity is
     * required.
     * @return the segment label chart entity.
     */
    public ChartEntity getSegmentLabelEntity(int segmentIndex) { return new IndexedPieChartLabelEntity(this, model,
            segmentIndex); }

    /**
     * Indicates changes in the chart data model.
     * @param event - the model change event.
     */
    public void modelChanged(ChartDataModelChangeEvent event) {
        // Calculate pie chart slice sizes. Creates all pie parts.
        layoutSlices();
        // Calculate pie chart coloring. Creates all pie series slice colors.
        updateSegmentColors();
        repaint();
    }

    /**
     * Hook for data model change events. Does nothing by default.
     * @param event - the model change event.
     */
    protected void handleDataModelChangeEvent(ChartDataModelChangeEvent event) {
        // empty
    }

    public void activate() {
        // Listeners go on the whole container. seriesR is reset to initPieRadius on every
        // activation, which discards any zoom.
        super.activate();
        chart().container().addMouseListener(this);
        chart().container().addMouseMotionListener(this);
        model.addListener(this);
        seriesR = initPieRadius;
    }

    public void deactivate() {
        chart().container().removeMouseListener(this);
        chart().container().removeMouseMotionListener(this);
        // Teardown mirrors activate, with super last.
        model.removeListener(this);
        super.deactivate();
    }

    /**
     * Builds the list of pie parts.<br>
     * Each part contains:<br>
     * 1) pie part explosion radius (one, which will change on dragging).<br>
     * 2) pie part section angle and start angle.<br>
     * 3) pie part value and percentage, which is calculated from pie part value and total sum.<br>
     * At most 180 slices are created.<br>
     * Slices smaller than half a degree get no angle; their angles are added to the
     * next larger slice, or to the last larger slice at the end of the pie.<br>
     * This method also initializes pie series 'total' variable, which is used to create pie percentages.<br>
     */
    private void layoutSlices() {
        // unitSize is the running start angle in radians. smallAnglesBag holds the angle of slices
        // too thin to draw until a wider slice absorbs it.
        double smallAnglesBag = 0, angle = 0, unitSize = 0;

        int pieSliceCount = model.getValueCount();

        // Limit the number of slices to 180.
        pieSliceCount = pieSliceCount > 180 ? 180 : pieSliceCount;

        // Only the first 180 model values get parts. setSize keeps the existing entries up to the
        // new size and pads with null. computeTotal still sums every value, so with more than 180
        // values the parts cover less than the projection angle.
        piePartsList.setSize(pieSliceCount);
        // Total is a sum of absolute values, so a negative value draws as a slice of its
        // magnitude. When every value is null or zero, total is 0 and the angles and percentages
        // below come out NaN; draw() then shows the empty pie instead of using them.
        total = computeTotal();
        // Last slice with angle bigger that 0.5 degree.
        int knownSegmentIndex = 0;

        for (int i = 0; i < piePartsList.size(); i++) {

            // A null value clears the entry at this index and adds nothing to the start angle.
            if (model.getValueAt(i) == null) {
                piePartsList.setElementAt(null, i);
                // At the last index the carried thin angles still go to the last wide slice.
                if (i == piePartsList.size() - 1 && piePartsList.elementAt(knownSegmentIndex) != null) {
                    PieChartEntity pE = (PieChartEntity)piePartsList.elementAt(knownSegmentIndex);
                    pE.setSectionAngles(pE.getSectionAngle() + smallAnglesBag, pE.getSectionStartAngle());
                }
                continue;
            }

            double v = ((Number)model.getValueAt(i)).doubleValue(),
            av = Math.abs(v);

            // Worked example: at the default 360 degrees, values 30 and 10 (total 40) give 1.5π
            // and 0.5π radians. A partial projection angle scales every slice, so the parts fill
            // only that arc.
            angle = (av / total) * Math.toRadians(getProjectionAngle());

            // Below half a degree a slice gets zero width. For example, value 1 of total 1000 at
            // 360 degrees is 0.36 degrees. Its start angle is still the running one, so it sits on
            // the boundary of the next slice.
            if (angle * (180 / Math.PI) < 0.5) {

                // Carrying small angle.
                smallAnglesBag += angle;
                // Leaving empty angle. Or final gap at the end of PIE.
                angle = 0;
            } else {
                // The first slice of at least half a degree absorbs all carried thin angles, which
                // keeps the sum of angles equal to the projection angle.
                angle += smallAnglesBag;
                smallAnglesBag = 0;
                // Found last not an small angle.
                knownSegmentIndex = i;
            }

            // Percentage of the absolute value, e.g. -10 with total 40 gives 25.
            double p = av / total * 100;

            // Each layout sets the explosion to (initPieRadius - 0.1) * pieScale, so explosions
            // set by dragging or setExplodeRadius are replaced whenever the slices are laid out
            // again. The defaults 0.6 and 0 give 0; pieScale 0.5 gives 0.25.
            piePartsList.setElementAt(new PieChartEntity((initPieRadius - 0.1) * pieScale, angle, unitSize, v, p), i);

            // Retrieving last slice in list to add small angles. Or final gap.
            if (i == piePartsList.size() - 1) {
                // At the last index, thin angles carried past the final wide slice go to the last
                // slice that reached half a degree, or to index 0 if none did.
                PieChartEntity pE = (PieChartEntity)piePartsList.elementAt(knownSegmentIndex);

                // Only the width grows; the start stays, so that slice covers the trailing gap and
                // its half angle moves with it.
                pE.setSectionAngles(pE.getSectionAngle() + smallAnglesBag, pE.getSectionStartAngle());
            }

            // Zero-width slices do not advance the start angle.
            unitSize += angle;
        }
    }

    /**
     * Creates PieSeries3D and assigns 1D chart data model to it.
     * Sets PlaneMappers to PlaneMapper3DZ and initial pie radius
     * to '0.6'.
     */
    public PieSeries3D(ChartDataModel1D model1D) {
        this(model1D, new PlaneMapper3DZ(0.5), new PlaneMapper3DZ(0.4));
    }

    /**
     * Null values are skipped and absolute values are summed over all model values, not only the
     * first 180.
     */
    private double computeTotal() {
        double tot = 0;
        for (int i = 0; i < model.getValueCount(); i++) {
            Object o = model.getValueAt(i);
            if (o != null) {
                tot += Math.abs(((Number)o).doubleValue());
            }
        }
        return tot;
    }

    /*
     * Renders the series in the graphics object according to the
     * current state of the model, area etc.
     *
     * @param g - graphics object to draw the series on
     */
    public void draw(Graphics g) {

        // Clear old HotSpotEntities map.
        chart().container().getHotSpotMap().clearEntity(this);
        // Get projector.
        projector = (Projector3D)chart().projector();

        // total changes only in layoutSlices, which runs in the constructor, on model change and
        // in setProjectionAngle.
        if (total==0) {
            // Draw the "empty" pie image.
            Point3D center = new Point3D(0,0,0);
            // The untransformed origin, once projected, gives the screen centre. (1,0,0) likewise
            // gives the screen length of one unit along x.
            projector.untransform(center);
            Point centerPoint = projector.project(center);

            if (emptyImage != null) {
                g.drawImage(emptyImage,
                        centerPoint.x - emptyImage.getWidth(null)/2,
                        centerPoint.y - emptyImage.getHeight(null)/2, null);
            } else {
                Point3D onXAxis = new Point3D(1,0,0);
                projector.untransform(onXAxis);
                Point onXAxisPoint = projector.project(onXAxis);
                // Example: unit x at 200 px from the centre with seriesR 0.6 gives radius 120 and,
                // after grow(1,1), a 242 × 242 oval.
                int radius = (int)((onXAxisPoint.x - centerPoint.x) * seriesR);

                Rectangle pieBounds = new Rectangle(centerPoint.x - radius,
                        centerPoint.y-radius, radius*2,
                        radius*2);
                pieBounds.grow(1,1);

                // Style "empty" background defaults to light grey and its foreground to black.
                g.setColor(style.getBackground("empty")==null?Color.lightGray:style.getBackground("empty"));
                g.fillOval(pieBounds.x, pieBounds.y, pieBounds.width, pieBounds.height);

                g.setColor(style.getForeground("empty")==null?Color.black:style.getForeground("empty"));
                g.drawOval(pieBounds.x, pieBounds.y, pieBounds.width, pieBounds.height);

                // The default text is "<no data>", so title is never null here.
                String title = style.getObject("empty", "title")==null?"<no data>" :
                    (String)style.getObject("empty", "title");
                if (title != null) {
                    g.setFont(style.getFont("empty"));
                    FontMetrics metrics = g.getFontMetrics();
                    int w = 0;
                    if (System.getProperty("java.version").compareTo("1.4")<0) {
                        w = SpecialSymbols.getStringWidth(metrics, title);
                    }
                    else {
                        w = metrics.stringWidth(title);
                    }
                    // The text is centred horizontally. Offsetting the baseline by half of ascent
                    // minus descent centres it vertically.
                    g.drawString(title,
                            pieBounds.x+pieBounds.width/2-w/2,
                            pieBounds.y+pieBounds.height/2+(metrics.getAscent()-metrics.getDescent())/2);
                }
            }
            return;
        }

        // Create objects for storing the surfaces for this chart.
        topPolygons = new Area3DSet();
        // Fresh sets are made on each draw. buildSurfaces fills them, then buildHotSpots and
        // drawPolygons read them, so that order must stay.
        wallSurfaces = new Area3DSet();
        wallSlices = new Hashtable();
        outlinePolygons = new Area3DSet();
        // Activate antialias and transparency if its available.
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

        // Draft mode turns antialiasing off after the style hints are applied.
        if (chart().isDraftMode()) Graphics2DFallback.strategy.setAntialiasing(g, false);
        // Create the surfaces for the slices.
        buildSurfaces(chart().isDraftMode());
        // Setup the image map on the respective container.
        buildHotSpots(chart().isDraftMode());

        // Draw the surfaces.
        drawPolygons(g, chart().isDraftMode());
    }

    /**
     * Returns fill color for specified index part of pie.<br>
     * If there are more pie parts than basic pie series colors, then the next pie series
     * colors will be made from two subsequential colors.
     */
    private Color getSliceColor(int index) {
        // The style's fill object must be a Color array; its length is the number of basic
        // colours.
        int basicColorsCount = ((Color[])style.getObject("fill")).length;

        // Blending happens only past the basic colours, and only when the index's colour is
        // already among the cached slice colours.
        if (index >= basicColorsCount && sliceColors.contains(style.getColor(index + "", "fill"))) {
            Color c = style.getColor(index + "", "fill");
            Color next = style.getColor((index + 1) + "", "fill");

            // Example: 6 basic colours and 20 parts give 4 steps. Index 13 has floor(13/6) = 2, so
            // the result is c plus half of (next − c).
            double segmentsPerArea = Math.ceil(piePartsList.size() / (double)basicColorsCount);

            // The arithmetic works on the packed int from getRGB, not per channel. new Color(int)
            // ignores the top byte and gives an opaque colour.
            int currentColor = (new Double(c.getRGB() + (next.getRGB() - c.getRGB()) / segmentsPerArea
                    * Math.floor(index / (double)basicColorsCount))).intValue();

            return new Color(currentColor);
        }
        return style.getColor(index + "", "fill");
    }

    /**
     * Updates all pie chart colors.<br>
     * Checks for last changes in pie chart data model and changes colors for new values.<br>
     */
    private void updateSegmentColors() {
        // Only indices beyond the cached count get a computed colour, which is also written into
        // the style so later fill lookups return it. A smaller model only trims the cache.
        int modelValCount = model.getValueCount();

        if (modelValCount > sliceColors.size()) {
            int fromIndex = sliceColors.size();
            // Set new size only if model is bigger.
            sliceColors.setSize(modelValCount);

            for (int i = fromIndex; i < modelValCount; i++) {
                sliceColors.set(i, getSliceColor(i));
                style.setColor(i + "", "fill", (Color)sliceColors.get(i));
            }
        } else {
            sliceColors.setSize(modelValCount);
        }
    }

    /**
     * Draws the pie surfaces and, if not in draft mode, the labels.
     */
    private void drawPolygons(Graphics g, boolean draft) {
        // Draw the transformed polygons.
        Environment3D environment = new Environment3D(projector);
        environment.setLightVector(new Vector3D(2,0,1));

        // Draw the outlines for these polygons.
        for (int i=0, n=outlinePolygons.size(); i<n; i++) {
            String k = i+"";
            // Bottom faces are drawn first, then walls back to front, then tops, so nearer
            // surfaces paint over farther ones. The style key is the position in the set, not the
            // slice tag.
            Graphics2DFallback.strategy.setStroke(g, style.getStroke(k));
            if (!draft) Graphics2DFallback.strategy.setComposite(g, style.getComposite(k));
            ((Polygon3D)outlinePolygons.polygonAt(i)).draw(g, environment);
            // Stroke and composite are reset so they do not carry into the next polygon.
            Graphics2DFallback.strategy.setStroke(g, null);
            Graphics2DFallback.strategy.setComposite(g, null);
        }

        Area3D[] ps = wallSurfaces.toZSortedArray();
        // Draw the walls sorted by depth.
        for (int i=0, n=ps.length; i<n; i++) {
            String k = wallSlices.get(ps[i])+"";
            Graphics2DFallback.strategy.setStroke(g, style.getStroke(k));
            if (!draft) Graphics2DFallback.strategy.setComposite(g, style.getComposite(k));
            ps[i].draw(g, environment);
            Graphics2DFallback.strategy.setStroke(g, null);
            Graphics2DFallback.strategy.setComposite(g, null);
        }

        for (int i=0, n=topPolygons.size(); i<n; i++) {
            String k = i+"";
            Graphics2DFallback.strategy.setStroke(g, style.getStroke(k));
            // Tops apply their composite even in draft mode.
            Graphics2DFallback.strategy.setComposite(g, style.getComposite(k));
            ((Polygon3D)topPolygons.polygonAt(i)).draw(g, environment);
            Graphics2DFallback.strategy.setStroke(g, null);
            Graphics2DFallback.strategy.setComposite(g, null);
        }

        // Labels are drawn only outside draft mode.
        if (draft) return;

        if(labelType == PieSeries3D.LABEL_POSITION_OUTSIDE) {
            drawOutsideLabels(g);
        }

        if(labelType == PieSeries3D.LABEL_POSITION_INSIDE){
            drawInsideLabels(g);
        }
    }

    /**
     * Builds image map when this series is calculated.
     */
    private void buildHotSpots(boolean draft) {

        // Get image map.
        HotSpotMap map = chart().container().getHotSpotMap();
        // Initialize the environment.
        Environment3D environment = new Environment3D(projector);
        environment.setLightVector(new Vector3D(2,0,1));
        Area3D[] ps = wallSurfaces.toZSortedArray();

        // Only build the hot spots if not in draft mode.
        if (!draft) {
            // The array is indexed by slice index through the polygon tag. Every non-null part
            // adds one tagged top polygon; entries for null parts stay null and get no hot spot.
            PolygonBuffer[] pbs = new PolygonBuffer[piePartsList.size()];
            for (int i=0, n=topPolygons.size(); i<n; i++) {
                Polygon3D pg = (Polygon3D)topPolygons.polygonAt(i);
                // Get the index.
                Integer n0 = (Integer)pg.tag;
                // Project the polygon.
                Polygon pji = pg.project(environment);
                pbs[n0.intValue()] = new PolygonBuffer(pji);
            }
            for (int i=0, n=ps.length; i<n; i++) {
                Integer n0 = (Integer)ps[i].tag;
                // The first quad of each slice is untagged and is skipped.
                if (n0 == null) continue;
                // Walls facing away do not extend the hot spot.
                if (ps[i].isBackface(environment)) continue;
                // Project the polygon.
                Polygon pji = ps[i].project(environment);
                // The visible wall outline is merged into the top outline, so a press on the side
                // of a slice also finds that slice.
                pbs[n0.intValue()].mergePolygon(pji);
            }
            for (int i=0; i<pbs.length; i++) {
                if (pbs[i] != null)
                    map.mapEntity(getSegmentEntity(i), pbs[i].toPolygon());
            }
        }
    }

    /**
     * Calculates surfaces that should be drawn.
     */
    private void buildSurfaces(boolean draft) {
        // Check that the series has data to draw.

        if (total == 0) return;

        // Find out the maximum exploding radius of all pie parts.
        // The pie radius is reduced by it.

        maxExplR = 0;
        if (isExplodingEnabled()) {
            for (int i = 0; i < piePartsList.size(); i++) {
                PieChartEntity pE = (PieChartEntity)piePartsList.elementAt(i);
                if (pE != null) {
                    double expl = pE.getExplosionRadius();

                    // The clamp is stored back in the part and always leaves at least 0.1 of
                    // radius. For example, seriesR 0.6 limits explosion to 0.5.
                    if (expl > seriesR - 0.1) {
                        expl = seriesR - 0.1;
                        pE.setExplosionRadius(expl);
                    }

                    if (maxExplR < expl) maxExplR = expl;
                }
            }
        }

        // The pie shrinks by the largest explosion so an exploded slice stays within seriesR. For
        // example, seriesR 0.6 and largest explosion 0.2 give pieR 0.4, with the exploded edge at
        // 0.6.
        pieR = seriesR - maxExplR < 0 ? 0 : seriesR - maxExplR;

        for (int i = 0, sz = piePartsList.size(); i < sz; i++) {
            boolean isSelected = false;
            PieChartEntity pE = (PieChartEntity)piePartsList.elementAt(i);

            if (pE != null) {
                double exs = 0;
                if (isExplodingEnabled()) {
                    exs = pE.getExplosionRadius();
                }

                double angle = pE.getSectionAngle();
                double unitSize = pE.getSectionStartAngle();
                double halfAngle = pE.getSectionHalfAngle();
                // The offset runs along the slice's middle angle. sin for x and cos for y match
                // the edge points in addPieSlice, so angle 0 points along +y.
                double explosionX = exs * Math.sin(halfAngle), explosionY = exs * Math.cos(halfAngle);

                String k = i+"";
                // Get the colour for this pie part.
                Color c = style.getColor(k, "fill");
                Color o = style.getColor(k, "outline");

                // Check if part is selected.
                if ((style.getFlag(k, "selection") == 1)) {
                    // A selection flag of 1 in sub-style k draws the top face in the focus colour.
                    isSelected = true;
                }

                // Draft mode passes detailed = false, so each slice gets only its first wall quad.
                addPieSlice(explosionX + ptcX, explosionY + ptcY, pieR, unitSize, angle, c, o, new Integer(i),
                        isSelected, !draft);
            }
        }
    }

    /**
     * Takes piece wise approximation of sector of pie.
     */
    private void addPieSlice(double cx, double cy, double r, double start, double angle, Color c, Color o, Object tag,
            boolean isSelected, boolean detailed) {
        AmbientSurfaceColor topColour;
        AmbientSurfaceColor bottomColour;

        // Create the surface colour objects.
        if (style.getFlag("renderFlat") == 1) {
            // renderFlat set to 1 gives both colours an ambient factor of 0. Otherwise the top
            // uses 0.4 and the outer wall 0.9.
            topColour = new AmbientSurfaceColor(c, 0);
            bottomColour = new AmbientSurfaceColor(c, 0);

        } else {
            topColour = new AmbientSurfaceColor(c, 0.4f);
            bottomColour = new AmbientSurfaceColor(c, 0.9f);
        }

        // Keep record of all the points in the slice.
        Point3DArray psta = new Point3DArray();
        Point3DArray pstb = new Point3DArray();

        // Centre points of the top and bottom surfaces.
        Point3D ptac = (Point3D)topMapper.map(cx, cy);
        Point3D ptbc = (Point3D)bottomMapper.map(cx, cy);
        // The centre points are transformed in place for use as polygon corners. viewedCentre
        // below projects freshly mapped points instead.
        projector.transform(ptac);
        projector.transform(ptbc);

        // This is the screen distance from the centre to the mapped point (cx - r, cy - r), scaled
        // by r. It only sets the angular step below.
        Point viewedCentre = projector.project(topMapper.map(cx, cy));
        Point viewedOnEdge = projector.project(topMapper.map(cx - r, cy - r));
        double vRadius = Math.sqrt(((viewedCentre.x - viewedOnEdge.x) * (viewedCentre.x - viewedOnEdge.x))
                + ((viewedCentre.y - viewedOnEdge.y) * (viewedCentre.y - viewedOnEdge.y))) * r;

        // Start of the wall rectangles that make up its surface.
        Point3D ptas = (Point3D)topMapper.map(cx, cy);
        // The walls start from the centre, so the first quad is the radial face along the start
        // angle.
        projector.transform(ptas);
        Point3D ptbs = (Point3D)bottomMapper.map(cx, cy);
        projector.transform(ptbs);

        // Start on the wall around the edge.
        double t = start;

        // Increase in t the makes the smoothest surface.
        double dt = (vRadius==0)?0 : ((sliceSmoothness * r) / seriesR) / Math.sqrt(vRadius);

        // Calculate the final angle of the end of the slice (i.e
        // where t is going.)
        double endt = start + angle;
        // Step dt worked example: sliceSmoothness 0.9, r equal to seriesR and vRadius 100 give 0.9
        // / 10 = 0.09 radians, about 70 steps around a full circle. The step grows in proportion
        // to the level and to r / seriesR. A zero vRadius makes the whole slice one step. pt1 and
        // pt2 keep the last edge points after the loop.
        Point3D pt1 = null, pt2 = null;
        // Each pass adds one edge point to the top and bottom outlines and, when detailed or
        // first, one wall quad from the previous pair of points. The loop ends only after a pass
        // with t exactly equal to endt, so the end angle is always sampled. A zero angle makes a
        // single pass.
        for (boolean completed = false, first = true; !completed; first = false) {

            double x = (r * Math.sin(t)) + cx;
            double y = (r * Math.cos(t)) + cy;

            pt1 = (Point3D)topMapper.map(x, y);
            projector.transform(pt1);
            // Add the point to the list of points on the surface.
            psta.addPoint(pt1);
            pt2 = (Point3D)bottomMapper.map(x, y);
            projector.transform(pt2);
            // Add the point to the list of points on the surface.
            pstb.addPoint(pt2);

            // In draft mode only the first wall is added.
            if (detailed || first) {

                // The first quad joins the centre column to the first edge point. It is the
                // start-side face, gets the top colour and the outline, and stays untagged so hot
                // spots skip it. Later quads form the curved outer wall and carry the slice index.
                Rectangle3D rect = new Rectangle3D(ptbs, pt2, pt1, ptas, (first)?topColour : bottomColour,
                        (first)?o : null);

                if (!first) {
                    // Not the first rectangle. Set the tag of the rectangle
                    rect.tag = tag;
                }
                wallSurfaces.addPolygon(rect);
                wallSlices.put(rect, tag);
            }
            // The next quad starts where this one ended.
            ptas = pt1;
            ptbs = pt2;

            // Move onto the next segment.
            if (t == endt) {
                completed = true;
            }
            if (!completed) {
                if (first) {
                    // With a zero step, jumping to endt is what lets the loop end.
                    if (dt == 0) {
                        t = endt;
                    } else {
                        // The first step is lengthened by the fractional part of t/dt. For
                        // example, t = 0.25 and dt = 0.1 give sp = 2.5 and t = 0.25 + 0.05 + 0.1 =
                        // 0.40.
                        double sp = t / dt;

                        t += (sp - Math.floor(sp)) * dt;
                        t += dt;
                    }
                } else {
                    t += dt;
                }
            }
            // The clamp makes the last sample land exactly on endt, which ends the loop on the
            // next test.
            if (t > endt) t = endt;
        }

        // Closing each outline through the centre makes the face a sector.
        psta.addPoint(ptac);
        pstb.addPoint(ptbc);
        Point3D u = ptac; // centre
        Point3D v = ptbc; // bottom centre
        // The end-side radial face, built from the last edge points, is added only for a non-empty
        // slice and only while exploding is enabled.
        if (angle > 0 && isExplodingEnabled()) {
            Rectangle3D rect2 = new Rectangle3D(v, pt2, pt1, u, topColour, o);
            wallSurfaces.addPolygon(rect2);
            wallSlices.put(rect2, tag);
        }
        // A zero-width slice repeats its single edge point so its face still has three points.
        if (angle == 0) {
            psta.addPoint(pt1);
            pstb.addPoint(pt2);
        }

        // Save the points of the slice on the bottom surface of the pie.
        Polygon3D poly = new Polygon3D(pstb.toArray(), topColour, o);

        // The tag is the slice index; buildHotSpots indexes its array by it.
        poly.tag = tag;
        outlinePolygons.addPolygon(poly); // create outline polygon
        // Only the top face takes the focus colour, because the bottom polygon was already built
        // with the slice colour. Black is used when the style has no focus background.
        if (isSelected) {
            Color clr = style.getBackground("focus");
            if (clr == null) clr = Color.black;
            topColour = new AmbientSurfaceColor(clr, 0.4f);
        }
        // Save the points of the slice on the top surface of the pie.
        poly = new Polygon3D(psta.toArray(), topColour, o);
        poly.tag = tag;
        topPolygons.addPolygon(poly);
    }

    /**
     * A polygon that can be drawn scaled to fit a rectangle.
     */
    private class ScaledPolygon {
        /**
         * After construction, g holds the polygon shifted to the origin and p holds the last
         * scaled copy.
         */
        private Polygon g, p;
        /* Fixed area */
        public Rectangle bounds;
        /**
         * Constructs new instance on the given polygon.
         */
        public ScaledPolygon(Polygon g) {
            this.g = g;
            bounds = new Rectangle(this.g.getBounds()); // Area size.
            // Shift polygon to (0,0) coordinate.
            int xLeft = bounds.x;
            int yTop = bounds.y;
            p = new Polygon();

            for (int i = 0; i < g.npoints; ++i) {
                p.addPoint(g.xpoints[i] - xLeft, g.ypoints[i] - yTop);
            }
            this.g = p;
        }

        private void scale(float sx, float sy) {
            p = new Polygon();
            for (int i = 0; i < g.npoints; ++i) {
                // Scaled coordinates are truncated toward zero.
                p.addPoint((int)(g.xpoints[i] * sx), (int)(g.ypoints[i] * sy));
            }
        }

        /**
         * Draws the polygon in the area, scaling it to fit the area.
         */
        public void drawScaled(Graphics g, int left, int top, int width, int height) {
            // A copy is used so the translation does not affect the caller's Graphics.
            g = g.create();
            g.translate(left, top);
            // The bounds must have non-zero width and height. Example: a 50×20 polygon drawn into
            // 100×40 scales by 2 on each axis.
            scale(width / (float)bounds.width, height / (float)bounds.height); // Scale down/up if needed.
            g.drawPolygon(p);
        }
    }

    /**
     * Geometry and value of one pie slice.
     */
    public class PieChartEntity {
        /*
         * Explosion radius. Dragging from inside to outside
         * never sets it below zero.
         */
        double explosionRadius;
        /*
         * Angle of slice, measured in radians.
         */
        double sectionAngle;
        /*
         * Start angle of slice, measured in radians.
         * Start angle of slice is end angle of adjacent (previous) slice or 0,
         * if this is first slice.
         */
        double sectionStartAngle;
        /*
         * The angle in the middle between start angle and end angle of slice.
         */
        double sectionHalfAngle;
        /*
         * The value of this slice in units of <code>ChartDataModel1D</code>.
         */
        double value;
        /*
         * The percentage of value of this slice - total value sum.
         */
        double percentage;

        /**
         * Creates pie part with it's own explosion radius, section angle, section start angle.
         */
        public PieChartEntity(double explRadius, double secAngle, double secStartAngle) {
            this(explRadius, secAngle, secStartAngle, 0, 0);
        }

        /**
         * Constructor for pie part of chart.
         */
        public PieChartEntity(double explosionRadius, double sectionAngle, double sectionStartAngle, double value,
                double percentage) {
            this.explosionRadius = explosionRadius;
            this.sectionAngle = sectionAngle;
            this.sectionStartAngle = sectionStartAngle; // in radians
            this.value = value;
            this.percentage = percentage;
            // Example: start 1.0 and angle 0.5 give a half angle of 1.25 radians.
            sectionHalfAngle = this.sectionStartAngle + this.sectionAngle / 2; // in radians
        }

        /**
         * Sets new explosion radius for pie part.
         */
        public void setExplosionRadius(double exR) { explosionRadius = exR; }

        /**
         * Returns explosion radius of pie part.
         */
        public double getExplosionRadius() { return explosionRadius; }

        /**
         * Sets new section angle and section start values.
         */
        public void setSectionAngles(double secAngle, double secStartAngles) {
            sectionAngle = secAngle;
            sectionStartAngle = secStartAngles;
            sectionHalfAngle = sectionStartAngle + sectionAngle / 2; // in radians
        }

        /**
         * Returns part section angle (in radians).
         */
        public double getSectionAngle() { return sectionAngle; }

        /**
         * Returns part section start angle (in radians).
         */
        public double getSectionStartAngle() { return sectionStartAngle; }

        /**
         * Returns part section half angle.
         */
        public double getSectionHalfAngle() { return sectionHalfAngle; }

        /**
         * Sets part value.
         * @param val - value.
         */
        public void setValue(double val) { value = val; }

        /**
         * Sets percentage length of part.
         */
        public void setPercentage(double p) { percentage = p; }

        /**
         * Returns current value of pie part.
         * @return value.
         */
        public double getValue() { return value; }

        /**
         * Return percentage of pie part.
         */
        public double getPercentage() { return percentage; }
    }

    /**
     * Class for polygon caching during image map construction.<br>
     * Purpose is to ease polygon merging by concatenating all sections of chart part together.
     *
     * @see PolygonBuffer#mergePolygon
     * @see PolygonBuffer#toPolygon
     */
    protected class PolygonBuffer {
        IntArray xs, ys;

        PolygonBuffer(Polygon p) {
            // Only the first npoints coordinates are used.
            xs = new IntArray(p.xpoints, p.npoints);
            ys = new IntArray(p.ypoints, p.npoints);
        }

        // Find a vertex.
        private int indexOfVertex(int x, int y) {
            for (int i = 0; i < xs.size(); i++) {
                if (xs.elementAt(i) == x && ys.elementAt(i) == y) { return i; }
            }
            return -1;
        }

        Polygon toPolygon() { return new Polygon(xs.toArray(), ys.toArray(), xs.size()); }

        // Merge two polygons together.
        void mergePolygon(Polygon p1) {

            // minPs and maxPs are the lowest and highest buffer positions of vertices shared with
            // p1; minP and maxP are their indices in p1. A vertex matches only on exactly equal
            // integer coordinates.
            int minPs = Integer.MAX_VALUE, maxPs = -1, minP = 0, maxP = 0, np1 = p1.npoints;

            for (int i = 0; i < np1; i++) {
                // Find the position of the
                // vertex in the buffer.
                int ps = indexOfVertex(p1.xpoints[i], p1.ypoints[i]);

                // Vertex not there then skip it.
                if (ps < 0) continue;

                if (minPs > ps) {
                    minPs = ps;
                    minP = i;
                }
                if (maxPs < ps) {
                    maxPs = ps;
                    maxP = i;
                }
            }

            // If one or more vertices exists then insert into this buffer.
            if (maxPs >= 0) {
                // Delete existing points on p1 between them.
                for (int i = minPs + 1; i < maxPs; i++) {
                    // Removing at minPs + 1 again and again deletes every buffer point strictly
                    // between the two shared vertices.
                    xs.removeElementAt(minPs + 1);
                    ys.removeElementAt(minPs + 1);
                }

                // Now copy over the points of p1 between the shared vertices.
                int i = (maxP + np1 - 1) % np1;
                // Walks p1 backwards from the vertex before maxP to the one after minP, inserting
                // each at minPs + 1, so they end up in p1's forward order. Example: buffer A,B,C,D
                // merged with p1 = B,X,Y,C gives A,B,X,Y,C,D. With one shared vertex, all other
                // vertices of p1 go in after it; with none, the buffer is unchanged.
                while (i != minP) {
                    xs.insertElementAt(p1.xpoints[i], minPs + 1);
                    ys.insertElementAt(p1.ypoints[i], minPs + 1);
                    i = (i + np1 - 1) % np1;
                }
            }
        }
    }
    /**
     * A pie label for layout calculations
     * Instances of this class are able to calculate their stress and strain to allow
     * for proper adjustment. Stress is the amount the label moved from its original
     * position. Strain is the amount the label is outside the bounds of the chart.
     */
    protected class Label extends TextLabelBase implements CircularLabelLayouter.Label {

        /*
         * The bounds of the label text.
         */
        Rectangle bounds;
        Rectangle expandedBounds;

        /*
         * The draw anchors for the label.
         */
        Point anchor;

        /*
         * The draw anchors for the label.
         */
        Point sliceEdge;

        /*
         * The angle of the slice respective to this label.
         */
        double angle;
        /*
         * The index of the slice respective to this label
         */
        int segmentIndex;
        /*
         * The amount that this label is stressed due to moving
         */
        int stress;
        /*
         * The amount that this label is strained due to being outside the chart.
         */
        int strain;
        /*
         * The offset from the label above
         */
        int upperOffset;
        /*
         * The offset from the label below
         */
        int lowerOffset;
        /*
         * The original y position used to gauge stress.
         */
        int originalY;
        /*
         * The painter used to draw the label.
         */
        TextPainter painter;
        /*
         * The bend point of the line from the anchor to the label.
         */
        Point bendPoint;

        /**
         *  Constructs instance for given text and font.
         *  @param anchor point for the label
         */
        Label(int segmentIndex, String text, Font font, Rectangle bounds, double angle, Point anchor,
                Point sliceEdge, TextPainter painter) {
            super(text, font);
            this.painter = painter;
            this.bounds = bounds;
            this.anchor = anchor;
            this.sliceEdge = sliceEdge;
            this.segmentIndex = segmentIndex;
            this.angle = angle;

            // expandedBounds is the label box grown to include the anchor; intersects and
            // adjustPosition use it.
            expandedBounds = new Rectangle(bounds);
            expandedBounds.add(anchor);

            stress = 0;
            strain = 0;
            upperOffset = 0;
            lowerOffset = 0;
            // Stress is measured as distance from this y.
            originalY = this.bounds.y;
            bendPoint = null;
        }

        /**
         * Draws the label.
         */
        public void paint(Graphics g) {
            g.setColor(Color.black);

            //Add a last point to form the level line.
            Point lastPoint = new Point((Math.sin(getAngle())) > 0?bounds.x : bounds.x + bounds.width,
                    bounds.y + bounds.height);

            // The leader runs from the anchor through the bend point, if any, to the label's
            // bottom corner nearest the pie. The underline then spans the label.
            Point linePoint = lastPoint;
            if(bendPoint != null){
                linePoint = bendPoint;
            }

            g.drawLine(anchor.x, anchor.y, linePoint.x, linePoint.y);
            g.drawLine(linePoint.x, linePoint.y, lastPoint.x, lastPoint.y);

            drawText(g, bounds, painter);

            //Draw line under label
            g.drawLine(bounds.x, bounds.y + bounds.height, bounds.x + bounds.width, bounds.y + bounds.height);
        }

        /**
         * Returns the angle of this label
         */
        public double getAngle() { return angle; }

        public int getStress() { return stress; }

        public int getStrain() { return strain; }

        /**
         * Returns whether two labels intersect
         *
         * @param otherLabel The other label to compare with.
         * @return A boolean
         */
        public boolean intersects(CircularLabelLayouter.Label otherLabel) {

            // This tests own bounds against the other's expanded bounds, which include its anchor,
            // so a.intersects(b) can differ from b.intersects(a).
            return bounds.intersects(((Label)otherLabel).expandedBounds);
        }

        /**
         * Adjust this label's position.
         * It does this in response to the other label.
         */
        public void adjustPosition(CircularLabelLayouter.Label otherLabel) {
            Label lowerLabel = (Label)otherLabel;

            int yAdjust;
            // An anchor at or above the slice edge pushes the label up until its bottom meets the
            // top of the other label's expanded bounds; the expanded bounds keep their bottom and
            // grow upward. Otherwise the label goes down to the other's expanded bottom. Example:
            // bounds.y 100, height 15, other expanded y 105 give yAdjust 10 and bounds.y 90.
            if(anchor.y <= sliceEdge.y) {
                // Move above the other label.
                yAdjust = (bounds.y - lowerLabel.expandedBounds.y + bounds.height);
                bounds.y -= yAdjust;
                expandedBounds.y -= yAdjust;
                expandedBounds.height += yAdjust;
            } else {
                // Move below the other label.
                yAdjust = (lowerLabel.expandedBounds.y + lowerLabel.expandedBounds.height - bounds.y);
                bounds.y += yAdjust;
                expandedBounds.height += yAdjust;
            }
            stress = Math.abs(bounds.y - originalY);
        }

        /**
         * Returns the offset in the x plane from the center of the circle.
         * @return the x offset from the circle center.
         */
        public int xOffsetFromCenter() { return anchor.x - sliceEdge.x; }

        /**
         * Finds the number of pixels that this label is outside the bounds of the
         * chart.
         */
        public void findStrain() {
            // Strain is only ever raised here and never reset. If both edges are out, the bottom
            // value wins. The 2 pixels leave room for the underline.
            if(bounds.y < chart().getBounds().y){
                strain = Math.abs(bounds.y - chart().getBounds().y);
            }

            if(bounds.y + bounds.height + 2 > chart().getBounds().y +
                    chart().getBounds().height){
                strain = Math.abs(bounds.y + bounds.height + 2 - (chart().getBounds().y + chart().getBounds().height));
            }
        }

        /**
         * Returns the number of pixels between the nearest sides of this label and the label passed in.
         *
         * @param otherLabel second label to compare.
         */
        public int findOffsetFromLabel(CircularLabelLayouter.Label otherLabel) {
            Label compareLabel = (Label)otherLabel;
            // The gap is the vertical distance minus own height, and negative on overlap. Example:
            // y 100 and 120 with height 15 give 5.
            lowerOffset = Math.abs(bounds.y - compareLabel.bounds.y) - bounds.height;
            return lowerOffset;

        }

        /**
         * Returns the y coordinate of this label.
         */
        public int yOffset() {
            return bounds.y;
        }

        /**
         * Moves this label by a given number of pixels and realigns it against
         * the other label.
         *
         * @param d the number of pixels to move
         * @param otherLabel label to reference.
         *
         */
        public int move(int d, CircularLabelLayouter.Label otherLabel) {
            Label compareLabel = (Label)otherLabel;

            int pixMoved = 0;

            // The sign of sin(angle) picks the side. When it is positive, the leader attaches at
            // the label's left edge.
            double sinAngle = Math.sin(getAngle());

            //get the line endpoint oriented coordinate
            int xCoord = (sinAngle) > 0?bounds.x : bounds.x + bounds.width;
            double xRatio = Math.cos(angle);

            bounds.y += d;

            int yy = ((bounds.y + bounds.height));

            //adjust the x to straighten the line if the y moved the chart in the oposite x direction
            int yDiff = anchor.y - yy;

            // This runs only when yDiff and cos(angle) differ in sign. x is then shifted by yDiff
            // · tan(π/2 − angle).
            if((yDiff * xRatio) < 0.0) {
                // sin 0 means angle 0 or π, where tan(π/2 − angle) is huge. Shifting by one degree
                // keeps the x shift finite.
                double ptmpAngle = getAngle();

                // Avoid a vertical slope by shifting one degree.
                ptmpAngle = (sinAngle == 0.0)?
                        ptmpAngle - (1.0*(Math.PI/180)):
                            ptmpAngle;

                int xdiff = (int)(yDiff * Math.tan((0.5 * Math.PI) - ptmpAngle));

                bounds.x -= xdiff;
            }

            //test for conflict along x plane
            if(Math.abs(bounds.x - compareLabel.bounds.x) >
            compareLabel.bounds.width && bounds.y + bounds.height <= sliceEdge.y){
                //First adjust the x to stop conflicts along x
                bounds.x = compareLabel.bounds.x +
                        ((sinAngle) > 0?+bounds.width + 2 : -(bounds.width + 2));
                //Now adjust up
                pixMoved = bounds.height - 3;

                // Once the label is placed beside the other one, it moves up by label height minus
                // 3, which is returned to the layouter. The bend point makes the leader go from
                // the anchor to the bend and then to the label.
                bounds.y -= pixMoved;

                yy = ((bounds.y + bounds.height));

                yDiff = anchor.y - yy;

                double ptmpAngle = getAngle();

                ptmpAngle = (sinAngle == 0.0)?
                        ptmpAngle - (1.0*(Math.PI/180)):  // - pi/180  ==  -1 deg
                            ptmpAngle;

                int tx = (yDiff * xRatio) < 0.0?
                        xCoord - (int)(yDiff * Math.tan((0.5 * Math.PI) - ptmpAngle)) :
                            anchor.x;

                int ty = bounds.y + bounds.height;

                bendPoint = new Point(tx, ty);
            }

            //test for conflict along x plane from other label
            int xcoord1 = (sinAngle) > 0? bounds.x : compareLabel.bounds.x + compareLabel.bounds.width;
            int xcoord2 = (sinAngle) > 0? compareLabel.bounds.x : bounds.x + bounds.width;

            // The label reaches below the slice edge and above the other label's anchor while
            // overlapping it horizontally. It is then aligned to the other label's edge, or to its
            // bend point if it has one.
            if(bounds.y + bounds.height > sliceEdge.y &&
                    bounds.y < compareLabel.anchor.y &&
                    xcoord1 < xcoord2) {

                Point tmpPoint = new Point((sinAngle) > 0? compareLabel.bounds.x : compareLabel.bounds.x +
                        compareLabel.bounds.width, bounds.y);

                if(compareLabel.bendPoint != null)
                    tmpPoint = compareLabel.bendPoint;

                int tx, ty;

                bounds.x = (sinAngle) > 0? tmpPoint.x : tmpPoint.x - bounds.width;

                double fla = angle;

                //To prevent diving below the anchor
                if(bounds.y + bounds.height < anchor.y ) {
                    fla = (sinAngle == 0.0)?
                            fla - (1.0*(Math.PI/180)):
                                fla;

                    tx = xCoord - (int)(yDiff * Math.tan((0.5 * Math.PI) - fla));
                }
                else
                    //straighten out the angle
                    tx = anchor.x;

                ty = bounds.y + bounds.height;

                //make the new bend point
                bendPoint = new Point(tx, ty);
            }

            //Calculate the new stress
            stress = Math.abs(bounds.y - originalY);

            return pixMoved;
        }

        /**
         * Sets the value of offseting from the label above
         */
        public void setOffsetFromUpperLabel(int offset) {
            upperOffset = offset;
        }

        /**
         * Computes the offset from the upper bound of the chart.
         */
        public void findOffsetFromUpperBound() {
            upperOffset = bounds.y - chart().getBounds().y;
        }

        public void findOffsetFromLowerBound() {
            lowerOffset =  chart().getBounds().y + chart().getBounds().height - (bounds.y + bounds.height + 2);
        }

        /**
         * Returns the value of offseting from the label above
         */
        public int getOffsetFromUpperLabel(){
            return upperOffset;
        }

        /**
         * Returns the value of offseting from the label below.
         */
        public int getOffsetFromLowerLabel(){
            return lowerOffset;
        }
    }

    public void mouseClicked(MouseEvent event) {
        // A click ends any drag state, always redraws in full detail and consumes the event.
        if (!event.isConsumed() && (zoomDragging || explodeDragging)) {
            zoomDragging = false;
            explodeDragging = false;
            dragStart = null;
            lastDragPoint = null;
            selectedSegmentEntity = null;
            selectedPiePart = null;
        }
        chart().setDraftMode(false);
        repaint();
        event.consume();
    }

    public void mouseEntered(MouseEvent event) { }

    public void mouseExited(MouseEvent event) { }

    public void mousePressed(MouseEvent event) {
        if (!chart().container().getComponent().contains(event.getPoint())) { return; }
        ChartEntity entity = chart().container().getHotSpotMap().findEntityAt(event.getPoint());

        // A legend entry refers to its segment entity.
        boolean selectedLabel = false;
        // A legend entry resolves to its segment entity, but a press there does not select a part
        // for exploding.
        if (entity instanceof Legend.LegendEntryEntity) {
            entity = entity.getParentEntity();
            selectedLabel = true;
        }

        if (entity instanceof IndexedChartElementEntity && entity.getParentEntity() == this) {
            selectedSegmentEntity = (IndexedChartElementEntity)entity;

            if (!selectedLabel) {
                selectedPiePart = (PieChartEntity)piePartsList.elementAt(selectedSegmentEntity.getIndex());
            } else {
                selectedSegmentEntity = null;
            }
        } else {
            selectedSegmentEntity = null;
        }
        int zoom = chart().getStyle().getFlag(".", "zoomModifiers");
        int explode = chart().getStyle().getFlag(".", "explodingModifiers");

        // 17 is SHIFT_MASK | BUTTON1_MASK and 18 is CTRL_MASK | BUTTON1_MASK. The style flags
        // zoomModifiers and explodingModifiers each add one alternative. All are compared for
        // exact equality.
        zoomDragging = event.getModifiers()==17 || event.getModifiers()==zoom;
        explodeDragging = event.getModifiers()==18 || event.getModifiers()==explode;
        // A disabled mode returns before dragStart is set, so mouseDragged and mouseReleased do
        // nothing.
        if (zoomDragging && (!isZoomingEnabled()) || explodeDragging && (!isExplodingEnabled())) {
            return;
        }

        if (zoomDragging || event.getModifiers()==zoom ||
                explodeDragging || event.getModifiers()==explode) {
            dragStart = event.getPoint();
            if (explodeDragging) {
                lastDragPoint = dragStart;
            }

            // While dragging, draft mode skips labels and hot spots and draws only the first wall
            // of each slice.
            chart().setDraftMode(true);
            repaint();//redraw chart. Draw only pie chart outline
            event.consume();
        }
    }

    public void mouseReleased(MouseEvent event) {
        if (dragStart == null) return;
        if (zoomDragging) {
            zoomDragging = false;
        }
        if (explodeDragging) {
            lastDragPoint = null;
            selectedSegmentEntity = null;
            selectedPiePart = null;
        }
        chart().setDraftMode(false);

        dragStart = null;
        repaint();//redraw chart
        event.consume();
    }

    public void mouseMoved(MouseEvent event) { }

    /**
     * Dragging may be performed in both modes:
     * 1. Explosion and focusing pieces of pie.
     * 2. Zooming all pie chart.
     */
    public void mouseDragged(MouseEvent event) {
        if (dragStart == null) return;

        // Drags outside the chart bounds are ignored, but dragStart is kept.
        if (!chart().getBounds().contains(event.getPoint())) { return; }

        Projector projector = projector();

        // Mouse drag should perform zooming of pie chart.
        if (zoomDragging) {
            Rectangle ptcBounds = chart().getBounds();
            Point dragEnd = event.getPoint();

            // Depends on chart width in pixels.
            double zoomFaktor = (double)(dragEnd.x - dragStart.x) / (double)ptcBounds.width;

            // dragStart follows the mouse, so each event applies only the increment: 50 px right
            // on a 500 px chart adds 0.1 to seriesR.
            dragStart.x = dragEnd.x;
            dragStart.y = dragEnd.y;

            double newR = seriesR + zoomFaktor;
            double space = newR - maxExplR;

            if (newR < 0.2) {
                newR = 0.2;
            }

            if (newR > 0.7) {
                newR = 0.7;
            }

            // The zoom stays within [0.2, 0.7]. A change that would leave less than 0.1 beyond the
            // largest explosion is dropped; space is computed before clamping.
            if (space < 0.1) {
                newR = seriesR;
            }
            seriesR = newR;
            repaint();
        }

        // Mouse drag should perform exploding of current slice.
        if (explodeDragging) {
            if (dragStart == null || selectedSegmentEntity == null) {
                return;
            }

            // Make exploding distance dependant on width of projection area.
            int dprHeight = projector.getProjectionArea().width;

            // Remember, that projected coordinates are used for drawing,
            // because drawing is done using pixels!
            Point center = projector.project(getTopMapper().map(ptcX, ptcY));
            // Point in the direction of the slice.
            double ptX = 0.1 * Math.sin(selectedPiePart.getSectionHalfAngle()) + ptcX;
            // A point 0.1 out along the slice's middle angle; its projection gives the slice
            // direction on screen.
            double ptY = 0.1 * Math.cos(selectedPiePart.getSectionHalfAngle()) + ptcY;

            Point mouseLocation = projector.project(getTopMapper().map(ptX, ptY));

            double lastQuadrantDegree = Math.atan2(lastDragPoint.x - event.getX(), lastDragPoint.y - event.getY());
            double currentQuadrantDegree = Math.atan2(center.x - mouseLocation.x, center.y - mouseLocation.y);
            // The drag length times the cosine between drag direction and slice direction, divided
            // by the projection width. Dragging 30 px straight outward on a 300 px wide area adds
            // 0.1; dragging inward subtracts.
            double tempo = selectedPiePart.getExplosionRadius() + Math.sqrt(
                    Math.pow(lastDragPoint.x - event.getX(), 2) + Math.pow(lastDragPoint.y - event.getY(), 2))
                            * Math.cos(lastQuadrantDegree - currentQuadrantDegree) / dprHeight;

            // Same limits as buildSurfaces: [0, seriesR − 0.1].
            if (tempo <= 0) tempo = 0;
            if (tempo >= seriesR - 0.1) {
                tempo = seriesR - 0.1;
            }

            // This entity does not draw on screen by itself, therefore
            // it will be changed here, but applied on draw.
            selectedPiePart.setExplosionRadius(tempo);
            // Save changes in list.
            piePartsList.setElementAt(selectedPiePart, selectedSegmentEntity.getIndex());

            lastDragPoint = event.getPoint();
            repaint();
        }
        event.consume();
    }

    /**
     * Sets new legend symbol factory, which creates the legend symbols
     * of this series.
     *
     * @param factory - new legend symbol factory.
     *
     * @see IndexedEntityLegendSymbolFactory
     * @see LegendSymbol
     */
    public void setLegendSymbolFactory(IndexedEntityLegendSymbolFactory factory) {
        this.legendSymbolFactory = factory;
    }

    /**
     * Enables or disables word wrapping of outside labels.
     * @param newValue - <code>true</code> if labels should be wrapped, otherwise
     * <code>false</code>.
     */
    public void setLabelWrappingEnabled(boolean newValue) {
        labelWrapping = newValue;
    }

    /**
     * Returns if label wrapping is enabled.
     * @return <code>true</code> if label wrapping is enabled.
     */
    public boolean isLabelWrappingEnabled() {
        return labelWrapping;
    }

    /**
     * Returns current label type.
     * @return current label type.
     */
    public int getLabelType() {
        return labelType;
    }

    /**
     * Returns current label visibility value.
     * @return current label visibility value.
     */
    public int getLabelVisibility() {
        return labelVisibility;
    }

    /**
     * For all labels outside pie chart, which are displayed
     * on left and right side of pie.
     */
    private void drawOutsideLabels(Graphics g) {
        // Build for each label an arrow for the chart.
        HotSpotMap map = chart().container().getHotSpotMap();
        if (!(model instanceof ChartDataModelAnnotations)) {
            return;
        }
        ObjectArray pieLabels = new ObjectArray();
        Point center = projector().project(topMapper.map(ptcX, ptcY));
        Point centerBottom = projector().project(bottomMapper.map(ptcX, ptcY));

        //Distribute and draw labels
        for (int i = 0; i < piePartsList.size(); i++) {

            PieChartEntity pE = (PieChartEntity)piePartsList.elementAt(i);

            if (pE != null) {
                double exs = 0;
                if (isExplodingEnabled()) {
                    exs = pE.getExplosionRadius();
                }

                // Get the position of the middle of the section.
                double midPos = pE.getSectionHalfAngle();

                double value = Double.NaN;
                // Create label text.
                String label = "";
                // Extract value only if value labels are selected.
                if (labelVisibility == VALUE_LABELS) {
                    value = pE.getValue();
                }

                // Extract percent value if percent is selected.
                if (labelVisibility == PERCENT_LABELS) {
                    value = pE.getPercentage();
                    label = "%";
                }

                // Use custom annotations if nothing of previous was used.
                if (Double.isNaN(value)) {
                    // Any visibility other than VALUE_LABELS or PERCENT_LABELS uses the model
                    // annotation.
                    label = ((ChartDataModelAnnotations)model).getLabelAt(i);
                } else {
                    if (numberPrecision == 0) {
                        label = (int)Math.round(value) + label;
                    } else {
                        // Example: precision 2 and value 12.3456 give 1234.56, which rounds to
                        // 1235, giving 12.35.
                        double t = Math.pow(10, numberPrecision), v = Math.round(value * t) / t;

                        label = v + label;
                    }
                }

                // A null annotation skips that slice's label.
                if (label == null) continue;

                Point anchor = null;
                Point sliceEdge = null;

                // Determine the top and bottom of the edge (depends on viewpoint)
                anchor = projector().project(bottomMapper.map(ptcX + ((pieR + exs) * Math.sin(midPos)), ptcY
                        + ((pieR + exs) * Math.cos(midPos))));
                sliceEdge = projector().project(topMapper.map(ptcX + ((pieR + exs) * Math.sin(midPos)), ptcY
                        + ((pieR + exs) * Math.cos(midPos))));
                // If the projected bottom edge point is above the projected bottom centre, the
                // leader starts at the top edge and the label goes above it. Otherwise it starts
                // at the bottom edge and the label goes below.
                Point pointToUse = anchor.y < centerBottom.y?sliceEdge : anchor;
                Point farPoint = anchor.y < centerBottom.y?center : centerBottom;

                anchor = pointToUse;
                sliceEdge = farPoint;

                String lKey = "label." + i;
                Font font = style.getFont(lKey);
                g.setFont(font);

                FontMetrics fm = g.getFontMetrics();
                int fontHeight = fm.getHeight(), width = fm.stringWidth(" " + label + " ");

                double ang = midPos;

                // The SimpleProjector3D rotation is removed so side detection follows the screen.
                // Negative results wrap by the projection angle.
                if (projector() instanceof SimpleProjector3D) {
                    ang = midPos - ((SimpleProjector3D)projector()).getRotationAngle();

                    if (ang < 0) ang = Math.toRadians(getProjectionAngle()) + ang;

                }

                // Correct measurement of rotation by projection angle to properly detect if
                // pie slice is on right or on left side of center.
                ang = ang - Math.toRadians(getProjectionAngle() / 2);

                // Example: projection 360 and midPos π/2 with no rotation give π/2 − π = −π/2,
                // which wraps to 3π/2. sin is then negative, so the label ends at the anchor on
                // its left.
                if (ang < 0) ang = Math.toRadians(getProjectionAngle()) + ang;

                Rectangle bounds = new Rectangle(Math.sin(ang) > 0?anchor.x : anchor.x - width,
                        sliceEdge == center?
                                anchor.y - 2 * fontHeight
                                : anchor.y + fontHeight,
                                width, fontHeight);

                TextPainter painter = new TextPainter();

                painter.setWordWrappingEnabled(labelWrapping);
                painter.setText(label);

                // Detect if bounds are out of chart.
                if (bounds.x < 0 && labelWrapping) {
                    // Select chart origin x coordinate to set bounds smaller.
                    bounds.x = chart().getX();
                }

                // The width is reset to the room between the anchor and the chart edge so
                // findBounds can wrap within it. findBounds then sets the final size.
                if (anchor.x >= sliceEdge.x) {
                    // Bounds reach the right side of the chart.
                    bounds.width = chart().getWidth() + chart().getX() - anchor.x;
                } else {
                    // Bounds reach the left side.
                    bounds.width = anchor.x;
                }

                bounds.setSize(painter.findBounds(g, bounds).getSize());
                // Create each label entry for later adjustment.
                pieLabels.addElement(
                        new Label(i, label, font, bounds, ang, anchor, sliceEdge, painter));
            }
        }

        //Adjust and draw labels
        Label[] sl = new Label[pieLabels.size()];
        pieLabels.toArray(sl);
        // The layouter moves all labels before any is painted.
        labelLayouter.layout(sl);

        // Draw the labels.
        for (int i = 0; i < sl.length; i++) {
            if (sl[i] != null) {
                sl[i].paint(g);
                map.mapEntity(getSegmentLabelEntity(sl[i].segmentIndex), sl[i].bounds);
            }
        }
    }

    /**
     * For all labels inside pie chart, which are displayed in the middle
     * of pie segment.
     */
    private void drawInsideLabels(Graphics g) {
        if (!(model instanceof ChartDataModelAnnotations)) {
            return;
        }
        HotSpotMap map = chart().container().getHotSpotMap();
        // Same value as pieR in buildSurfaces.
        double pieRadius = seriesR - maxExplR < 0 ? 0 : seriesR - maxExplR;

        for (int i = 0; i < piePartsList.size(); i++) {

            PieChartEntity pE = (PieChartEntity)piePartsList.elementAt(i);

            if (pE != null) {
                double exs = 0;
                if (isExplodingEnabled()) {
                    exs = pE.getExplosionRadius();
                }

                // Get the position of the middle of the section.
                double midPos = pE.getSectionHalfAngle();

                double value = Double.NaN;
                // Create label text.
                String label = "";
                // Extract value only if value labels are selected.
                if (labelVisibility == VALUE_LABELS) {
                    value = pE.getValue();
                }

                // Extract percent value if percent is selected.
                if (labelVisibility == PERCENT_LABELS) {
                    value = pE.getPercentage();
                    label = "%";
                }
                // Use custom annotations if nothing of previous was used.
                if (Double.isNaN(value)) {
                    label = ((ChartDataModelAnnotations)model).getLabelAt(i);
                } else {
                    if (numberPrecision == 0) {
                        label = (int)Math.round(value) + label;
                    } else {
                        double t = Math.pow(10, numberPrecision), v = Math.round(value * t) / t;
                        label = v + label;
                    }
                }

                if (label == null) continue; // No label to show

                // Inside labels sit at two thirds of the pie radius, shifted by the slice's
                // explosion.
                Point rotXY = projector.project(topMapper.map(ptcX + (2 * pieRadius / 3 + exs) * Math.sin(midPos),
                        ptcY + (2 * pieRadius / 3 + exs) * Math.cos(midPos)));
                String lKey = "label." + i;
                g.setFont(style.getFont(lKey));
                FontMetrics metrics = g.getFontMetrics();
                Color c = style.getForeground(lKey);
                // The height is ascent minus descent; the baseline is drawn at the bottom of the
                // bounds.
                int fontHeight = metrics.getAscent() - metrics.getDescent(), width = metrics.stringWidth(label);
                Rectangle bounds = new Rectangle(width, fontHeight);

                bounds.x = rotXY.x - bounds.width / 2;
                bounds.y = rotXY.y - bounds.height / 2;

                g.setColor(c);
                g.drawString(label, bounds.x, bounds.y + bounds.height);
                // Map label to draw.
                map.mapEntity(getSegmentLabelEntity(i), bounds);
            }
        }

    }

    /**
     * Adapts a 2D data model to a 1D model using its y values.
     */
    private static class ModelAdapter_2Dto1D implements ChartDataModel1D, ChartDataModelAnnotations {
        private ChartDataModel2D model2D;

        ModelAdapter_2Dto1D(ChartDataModel2D model2D) {
            this.model2D = model2D;
        }

        public int getValueCount() { return model2D.getValueCount(); }

        /**
         * Slice values are the y values; labels fall back to the x values.
         */
        public Object getValueAt(int index) { return model2D.getYValueAt(index); }

        public void addListener(ChartDataModelListener l) { model2D.addListener(l); }

        public void removeListener(ChartDataModelListener l) { model2D.removeListener(l); }

        /**
         * Returns a String object that contains additional information
         * about the data in a particular slice of the pie chart.
         * @param index - the index of slice,which will be described by return
         * value.
         */
        public String getDescriptionAt(int index) {
            // If we have actual descriptions in the model, use them instead.
            if (model2D instanceof ChartDataModelAnnotations) {
                return ((ChartDataModelAnnotations)model2D).getDescriptionAt(index);
            }

            // The total is recomputed on each call. The percentage is truncated: values 2 and 1
            // give 66% for the first. With all values zero, the int cast of NaN gives 0%.
            double t = 0;
            for (int i = 0; i < model2D.getValueCount(); i++) {
                Object v = model2D.getYValueAt(i);
                if (v != null) t += Math.abs(((Number)model2D.getYValueAt(i)).doubleValue());
            }
            Object obj = model2D.getYValueAt(index);
            if (obj != null) {
                double v = ((Number)model2D.getYValueAt(index)).doubleValue();
                return (int)(Math.abs(v) * 100.0 / t) + "%";
            } else return null;
        }

        /**
         * Returns a string label for use in the pie chart.
         */
        public String getLabelAt(int index) {
            // If we have actual labels in the model, use them instead.
            if (model2D instanceof ChartDataModelAnnotations) {
                return ((ChartDataModelAnnotations)model2D).getLabelAt(index);
            }
            // A null x value gives a null label, which skips that label when drawing.
            Object o = model2D.getXValueAt(index);
            return o == null?null : o.toString();
        }

    }
}
