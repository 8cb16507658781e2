/*
 * Draws a data model as a two-dimensional pie and lets the user resize it, rotate it and pull
 * segments out with the mouse. Segment geometry lives in PieChartEntity objects held in
 * segmentEntities. The constructor and modelChanged rebuild their whole-degree angles from the
 * model values. draw turns them into filled arcs, outlines, hot-spot polygons and labels through a
 * fresh PolarProjector2D. The mouse handlers read that projector, change seriesR, rotationAngle or
 * a segment's explode radius, and repaint, so draw must have run once before dragging has any
 * effect.
 */
package lt.selmera.chart.chart2D;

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
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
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
import lt.selmera.chart.Projector;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendBoxSymbol;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.util.ChartTextPainter;
import lt.selmera.chart.util.CircularLabelLayouter;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.ImageTextPainter;
import lt.selmera.chart.util.LadderTextPainter;
import lt.selmera.chart.util.TextLabelBase;
import lt.selmera.util.SpecialSymbols;
import lt.selmera.util.TextPainter;

/**
 * Listens to its own model so angles follow data changes, and to the chart container's mouse
 * events for zooming, rotating and exploding; activate and deactivate add and remove these
 * listeners in pairs.
 */
public class PieSeries
        extends AbstractChartSeries
        implements ChartDataModelListener,
        MouseListener, MouseMotionListener {

    /**
     * Values for labelPosition; draw paints outside or inside labels for the first two, and for
     * any other value it paints none.
     */
    public static final int LABEL_POSITION_OUTSIDE = 0;
    public static final int LABEL_POSITION_INSIDE = 1;
    public static final int LABEL_HIDDEN = 2;

    /**
     * Values for labelContent: the raw segment value, its percentage with a "%" suffix, or the
     * model's annotation label.
     */
    public static final int VALUE_LABELS = 3;
    public static final int PERCENT_LABELS = 4;
    public static final int CUSTOM_LABELS = 5;

    /**
     * Moves overlapping outside labels apart; drawOutsideLabels uses it only in the upright paint
     * modes.
     */
    private CircularLabelLayouter labelLayouter = new CircularLabelLayouter();
    private int labelPosition = LABEL_HIDDEN;
    private int labelContent = PERCENT_LABELS;
    protected int numbersPrecision = 0;

    /**
     * Starting outer radius of the pie in projection units, given to the constructor and restored
     * into seriesR by activate.
     */
    protected double initPieRadius = 0.3;
    /**
     * Radius actually drawn: seriesR less the largest explode radius, recomputed on every draw so
     * exploded segments stay inside seriesR.
     */
    protected double pieR = initPieRadius;
    /**
     * Current outer radius including explosion; zoom dragging keeps it between 0.1 and 0.5.
     */
    protected double seriesR = initPieRadius;
    /**
     * Largest explode radius found by the last draw; zoom dragging uses it to keep the inner pie
     * at least 0.1 wide.
     */
    protected double maxExplR = 0;
    /**
     * Multiplies (initPieRadius - 0.1) to give each segment's starting explode radius; with the
     * default 0.0 segments start unexploded.
     */
    private double pieRadiusScale = 0;

    /**
     * Rotation in degrees added to every segment angle; rotation dragging keeps it between -180
     * and 180.
     */
    private int rotationAngle = 0;

    /**
     * One PieChartEntity per drawn segment, in model order, never more than 180 entries.
     */
    private Vector segmentEntities = new Vector(1);
    /**
     * Sum of the first 180 model values; every sweep angle and percentage is a share of it, and
     * zero makes draw show the empty indicator.
     */
    private double totalValue = 0;

    /**
     * Segment whose explode radius an explode drag changes; set by mousePressed when a segment
     * itself, not a legend entry, was hit.
     */
    private PieChartEntity selectedEntity;

    /**
     * Interaction switches, all off by default; each is ANDed with its modifier test in
     * mousePressed.
     */
    private boolean explodingEnabled = false;
    private boolean zoomingEnabled = false;
    private boolean rotationEnabled = false;

    /**
     * Reset to true at the start of every outside-label pass; the rotated paint modes turn it off
     * for that pass.
     */
    private boolean labelLayoutEnabled = true;

    /**
     * At most one kind of drag is expected per press; mousePressed sets these from the modifier
     * keys and mouseDragged acts on each one that is set.
     */
    private boolean explodeDragging, zoomDragging, rotateDragging;
    /**
     * Press position, moved to the latest point on each zoom or rotate drag step so each step
     * applies only the new movement.
     */
    private Point pressPoint = null;
    private Point lastDragPoint = null;
    /**
     * Segment hit by the press; explode dragging does nothing while it is null.
     */
    private IndexedChartElementEntity pressedEntity = null;

    // 7 draws upright labels, 8 and 9 draw rotated labels
    private int labelPaintMode = 7;

    /**
     * Rebuilt on every draw for the pie's current bounds; labels and mouse handlers reuse the last
     * one built.
     */
    protected PolarProjector2D projector;
    protected final ChartDataModel1D model;

    /**
     * Image shown instead of the pie when all values sum to zero; null falls back to the drawn
     * empty circle.
     */
    private Image emptyImage = null;

    /**
     * Creates a pie chart outline
     *
     * @param labelPosition specifies the label position. The possible values are following:
     *                      <ul>
     *                      <li>LABEL_POSITION_OUTSIDE</li>
     *                      <li>LABEL_POSITION_INSIDE</li>
     *                      </ul>
     */
    public PieSeries(ChartDataModel1D d, int labelPosition,
                     int precision, double initPieRadius, double radiusScale) {
        super(d);
        style.setTag("pie2D");
        this.labelPosition = labelPosition;
        this.model = d;
        this.initPieRadius = initPieRadius;
        this.pieRadiusScale = radiusScale;
        setNumberPrecision(precision);

        // Models with more than 180 values are cut to their first 180 segments; sumValues uses the
        // same limit so percentages still add up to 100.
        int adjustedSize = d.getValueCount();
        if (adjustedSize > 180) {
            // at most 180 segments are drawn
            adjustedSize = 180;
        }
        segmentEntities.setSize(adjustedSize);
        totalValue = sumValues();
        int sliceOffset = 0;
        double currentOffset = 0.0;
        // Carries the rounding error of each whole-degree sweep into the next segment so the
        // rounded widths do not drift away from the exact shares.
        double errorE = 0.0;
        for (int i = 0; i < segmentEntities.size(); i++) {
            double value = ((Number) d.getValueAt(i)).doubleValue();
            // Exact share of the full circle in degrees; value/total times 2π converts to radians
            // and 180/π back to degrees, so the result is value/total × 360.
            double offset = (((double) (value)) / totalValue) * (2 * Math.PI) * (180 / Math.PI);
            // round sweep angle and compute resulting rounding error
            double tmpDouble = ((double) (value)) / totalValue * (2 * Math.PI) * (180 / Math.PI) - errorE;
            // Example with seven equal values (51.43° each): the first rounds to 51 (error -0.43),
            // the second sees 51.86 and rounds to 52 (error 0.14), the third sees 51.29 and rounds
            // to 51.
            int sweepAngle = (int) Math.round(tmpDouble);
            errorE = sweepAngle - tmpDouble;
            // the last segment takes the rest of the circle
            if (i == d.getValueCount() - 1) {
                // Only the segment at the model's last index is forced to close the circle, so
                // this applies only when the model holds 180 values or fewer.
                sweepAngle = 360 - sliceOffset;
            }
            double percentValue = (double) value / (double) totalValue * 100.0;
            // Starting explode radius is (initPieRadius - 0.1) × pieRadiusScale; for example 0.3
            // and 0.5 give 0.1, and the default scale 0.0 gives 0.
            segmentEntities.setElementAt(new PieChartEntity((initPieRadius - 0.1) * this.pieRadiusScale,
                    sweepAngle, sliceOffset, value, percentValue), i);
            currentOffset += offset;
            // Start angles come from the rounded running total of exact shares, so each start
            // stays within half a degree of its true position whatever the widths round to.
            sliceOffset = (int) Math.round(currentOffset);
        }
    }

    public PieSeries(ChartDataModel1D d, int labelPosition) {
        this(d, labelPosition, 0, 0.3, 0.0);
    }

    public PieSeries(ChartDataModel1D d) {
        this(d, LABEL_POSITION_OUTSIDE, 0, 0.3, 0.0);
    }

    /**
     * @param d             2d chart model
     * @param labelPosition annotations drawing mode
     * @param precision     values precision
     * @param radiusScale   internal scale parameter
     */
    public PieSeries(ChartDataModel2D d, int labelPosition, int precision, double initPieRadius, double radiusScale) {
        // A two-dimensional model is wrapped so its Y values become the segment values and its X
        // values the labels.
        this(new ModelAdapter_2Dto1D(d), labelPosition, precision, initPieRadius, radiusScale);
    }

    /**
     * @param d             2d chart model
     * @param labelPosition annotations drawing mode
     * @param precision     values precision
     * @param radiusScale   internal scale parameter
     */
    public PieSeries(ChartDataModel2D d, int labelPosition, int precision, double radiusScale) {
        this(new ModelAdapter_2Dto1D(d), labelPosition, precision, 0.3, radiusScale);
    }

    /**
     * @param d             1d chart model
     * @param labelPosition annotations drawing mode
     * @param precision     values precision
     * @param radiusScale   internal scale parameter
     */
    public PieSeries(ChartDataModel1D d, int labelPosition, int precision, double radiusScale) {
        this(d, labelPosition, precision, 0.3, radiusScale);
    }

    /**
     * @param d             1d chart model
     * @param labelPosition annotations drawing mode
     * @param precision     values precision
     */
    public PieSeries(ChartDataModel1D d, int labelPosition, int precision) {
        this(d, labelPosition, precision, 0.3, 0.0);
    }

    /**
     * @param d             2d chart model
     * @param labelPosition annotations drawing mode
     * @param precision     values precision
     */
    public PieSeries(ChartDataModel2D d, int labelPosition, int precision) {
        this(new ModelAdapter_2Dto1D(d), labelPosition, precision, 0.3, 0.0);
    }

    public PieSeries(ChartDataModel2D d) {
        // Uses precision 0, the default radius 0.3 and radius scale 0.0, so segments start
        // unexploded.
        this(new ModelAdapter_2Dto1D(d), LABEL_POSITION_OUTSIDE, 0, 0.0);
    }

    public Projector projector() {
        return projector;
    }

    public Legend.Entry[] createLegendEntries() {
        // The array has one slot per model value; without annotations every slot stays null,
        // because there is no label text to show.
        Legend.Entry[] entries = new Legend.Entry[model.getValueCount()];
        if (!(model instanceof lt.selmera.chart.ChartDataModelAnnotations)) return entries;
        for (int i = 0; i < entries.length; i++) {
            String label = ((ChartDataModelAnnotations) model).getLabelAt(i);
            // Each legend box takes the style of its segment index, so it shows the same fill as
            // the segment it refers to.
            LegendSymbol sym = new LegendBoxSymbol(style.getSubStyle("" + i));
            sym.setReferencedEntity(getSegmentEntity(i));
            entries[i] = new Legend.Entry(label, sym);
        }
        return entries;
    }

    /**
     * Sets the fill color of the segment with the given index.
     */
    public void setSegmentColor(int partIndex, Color col) {
        // Segment styles are keyed by the segment index as a string, the same key draw and
        // createLegendEntries read.
        style.setColor("" + partIndex, "fill", col);
    }

    public void setFocusColor(Color col) {
        style.setBackground("focus", col);
    }

    public void setFocusStroke(Stroke str) {
        style.setStroke("focus", str);
    }

    public void setEmptyImage(String fileName) {
        if (fileName == null) {
            emptyImage = null;
            return;
        }
        // A Frame serves as the component that the Toolkit and MediaTracker need, so the image can
        // be loaded before any chart window exists.
        Window companion = new Frame();
        emptyImage = companion.getToolkit().getImage(fileName);
        MediaTracker mt = new MediaTracker(companion);
        mt.addImage(emptyImage, 0);
        try {
            // Blocks until loading ends; an interruption is ignored and the status check below
            // decides.
            mt.waitForID(0);
        } catch (InterruptedException ex) {
        }
        // An image that failed to load, or did not finish, is dropped, so draw falls back to the
        // drawn empty indicator.
        if (mt.statusID(0, true) != MediaTracker.COMPLETE) {
            emptyImage = null;
        }
    }

    /**
     * Sets on/off pie segment exploding facility
     *
     * @param b true if exploding enabled
     */
    public void enableExploding(boolean b) {
        explodingEnabled = b;
    }

    public boolean isExplodingEnabled() {
        return explodingEnabled;
    }

    public void setExplodeRadius(int segmentIndex, double explRadius) {
        PieChartEntity pce = (PieChartEntity) segmentEntities.elementAt(segmentIndex);
        // Clamped to the range 0 to 1; an index outside segmentEntities throws from elementAt.
        if (explRadius < 0) explRadius = 0;
        if (explRadius > 1) explRadius = 1;
        pce.setExplodeRadius2(explRadius);
    }

    public void enableZooming(boolean b) {
        zoomingEnabled = b;
    }

    public boolean isZoomingEnabled() {
        return zoomingEnabled;
    }

    public void enableRotation(boolean b) {
        rotationEnabled = b;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    /**
     * Sets the paint mode for segment labels.
     * 8 and 9 draw rotated labels, any other value draws upright labels.
     *
     * @param paintMode Default is 7
     */
    public void setLabelPaintMode(int paintMode) {
        labelPaintMode = paintMode;
    }

    /**
     * Sets the label position
     *
     * @param position label position; the possible values are:
     *                 <ul><li>LABEL_POSITION_OUTSIDE</li>
     *                 <li>LABEL_POSITION_INSIDE</li></ul>
     */
    public void setLabelPosition(int position) {
        this.labelPosition = position;
    }

    /**
     * Sets the numbers precision used on labels that are numeric.
     * Zero value means no digits are shown after decimal point
     *
     * @param precision number precision
     */
    public void setNumberPrecision(int precision) {
        // A negative precision first resets numbersPrecision to zero.
        if (precision < 0) {
            numbersPrecision = 0;
            if (Axis2D.instanceCount == 0) return;
        }
        this.numbersPrecision = precision;

    }

    public int getPrecision() {
        return numbersPrecision;
    }

    public void setLabelVisibility(int mode) {
        labelContent = mode;
    }

    /**
     * Sets position, content and precision at once, taking precision as given, with none of the
     * clamping that setNumberPrecision applies.
     */
    public void setLabelModifiers(int position, int mode, int precision) {
        labelPosition = position;
        labelContent = mode;
        numbersPrecision = precision;
    }

    public ChartEntity getSegmentEntity(int segmentIndex) {
        // Returns a new entity on every call, identified by this series, the model and the index;
        // mousePressed later matches hits by parent and index.
        return new IndexedChartElementEntity(PieSeries.this, model, segmentIndex);
    }

    public void deactivate() {
        // Removes exactly the listeners that activate added, before the base class deactivates.
        model.removeListener(this);
        chart().container().removeMouseListener(this);
        chart().container().removeMouseMotionListener(this);
        super.deactivate();
    }

    public void activate() {
        super.activate();
        model.addListener(this);
        chart().container().addMouseListener(this);
        chart().container().addMouseMotionListener(this);
        // Reactivation discards any zoom and returns to the initial radius; explode radii and
        // rotation are kept.
        seriesR = initPieRadius;
    }

    public void setInitRadius(double radius) {
        initPieRadius = radius;
    }

    public double getInitRadius() {
        return initPieRadius;
    }

    public void setRadius(double radius) {
        seriesR = radius;
    }

    public double getRadius() {
        return seriesR;
    }

    /**
     * Handle model changed event.
     */
    public void modelChanged(ChartDataModelChangeEvent event) {
        // Existing entities are reused so their explode radii survive; only entities for indices
        // at or beyond the old size start unexploded.
        int oldSize = segmentEntities.size();
        int sliceOffset = 0;
        double currentOffset = 0.0;
        double errorE = 0.0;
        totalValue = sumValues();
        int adjustedSize = model.getValueCount();

        if (adjustedSize > 180) {
            // at most 180 segments are drawn
            adjustedSize = 180;
        }

        // Growing the Vector leaves nulls in the new slots, which the loop fills; shrinking drops
        // the trailing entities.
        segmentEntities.setSize(adjustedSize);
        for (int i = 0; i < segmentEntities.size(); i++) {
            PieChartEntity entity = (PieChartEntity) segmentEntities.elementAt(i);
            // A new slot gets a placeholder entity whose angles, value and percentage are
            // overwritten below.
            if (entity == null) {
                // segment added by the model change
                entity = new PieChartEntity(0.0, 0, 0);
            }
            double value = ((Number) model.getValueAt(i)).doubleValue();
            double offset = (((double) (value)) / totalValue) * (2 * Math.PI) * (180 / Math.PI);
            // round sweep angle and compute resulting rounding error
            double tmpDouble = ((double) (value)) / totalValue * (2 * Math.PI) * (180 / Math.PI) - errorE;
            int sweepAngle = (int) Math.round(tmpDouble);
            errorE = sweepAngle - tmpDouble;
            // the last segment takes the rest of the circle
            if (i == model.getValueCount() - 1) {
                sweepAngle = 360 - sliceOffset;
            }

            double percentValue = (double) value / (double) totalValue * 100.0;

            entity.setAngles(sweepAngle, sliceOffset);
            entity.setValue(value);
            entity.setPercentValue(percentValue);
            // New segments start unexploded, whatever explode radius a constructor would have
            // given them.
            if (i >= oldSize) {
                entity.setExplodeRadius2(0.0);
            }
            segmentEntities.setElementAt(entity, i);
            currentOffset += offset;
            sliceOffset = (int) Math.round(currentOffset);
        }
        // Angles are recomputed in full here, so the next paint shows the changed data at once.
        this.repaint();
    }

    // sum of the first 180 values at most
    private double sumValues() {
        double sum = 0.0;
        // Stops at 180 values to match the segment cap; a model with fewer values is summed in
        // full.
        for (int i = 0; i < model.getValueCount() && i != 180; i++) {
            sum += ((Number) model.getValueAt(i)).doubleValue();
        }
        return sum;
    }

    /**
     * Draw this series.
     */
    public void draw(Graphics g) {
        HotSpotMap hotSpots = chart().container().getHotSpotMap();

        int textHeight = 0;
        // Outside labels reserve two font lines on every side of the projection area; other
        // positions use the full area.
        if (labelPosition == LABEL_POSITION_OUTSIDE) {
            FontMetrics m = g.getFontMetrics(style.getFont("label"));
            textHeight = 2 * m.getHeight();
        }

        Rectangle fullBounds = chart().projector().getProjectionArea();

        // Make more area for labels
        Rectangle bounds = new Rectangle(fullBounds);
        bounds.grow(-textHeight, -textHeight);

        // A new projector per draw follows changes to the chart's projection area; rounding is
        // turned off so projected points keep fractional precision until converted.
        projector = new PolarProjector2D();
        projector.setProjectionArea(bounds);
        projector.setRoundingEnabled(false);

        // Projection of the pole; all explode offsets are measured from this point.
        Point origin = projector.project(new PolarPoint(0, 0.0));

        // All-zero data with an empty image draws only the image, centred on the pie origin.
        if (totalValue == 0.0 && emptyImage != null) {
            g.drawImage(emptyImage,
                    origin.x - emptyImage.getWidth(null) / 2,
                    origin.y - emptyImage.getHeight(null) / 2,
                    null);
            return;
        }

        maxExplR = 0;
        pieR = 0;
        Point center = new Point();

        Graphics2DFallback.strategy.setStroke(g, style.getStroke());
        Graphics2DFallback.strategy.setComposite(g, style.getComposite());

        // Find pie radius
        if (isExplodingEnabled()) {
            // The largest explode radius is taken from the pie radius, so the most exploded
            // segment still ends at seriesR.
            for (int i = 0; i < segmentEntities.size(); i++) {
                double maxER = ((PieChartEntity)
                        segmentEntities.elementAt(i)).getExplodeRadius();
                if (maxExplR < maxER) maxExplR = maxER;
            }
        }
        // Example: seriesR 0.3 with one segment exploded by 0.05 gives a pie radius of 0.25.
        pieR = seriesR - maxExplR;

        // draw pie
        Rectangle pieBounds = new Rectangle(origin.x, origin.y, 0, 0);

        // Projects the four points at a quarter turn apart; the rectangle that holds them is the
        // bounding box of the unexploded circle used by fillArc and drawArc.
        for (int i = 0; i < 4; i++) {
            Point p = projector.project(new PolarPoint(Math.PI * i / 2.0, pieR));
            pieBounds.add(p);
        }

        // All-zero data with no empty image draws a filled circle with its outline and a centred
        // title, using the "empty" style or light gray, black and "<no data>" when that style is
        // missing.
        if (totalValue == 0.0) {
            // paint empty indicator
            g.setColor(style.getBackground("empty") == null ?
                    Color.lightGray : style.getBackground("empty"));
            g.fillOval(pieBounds.x, pieBounds.y,
                    pieBounds.width, pieBounds.height);
            g.setColor(style.getForeground("empty") == null ?
                    Color.black : style.getForeground("empty"));
            g.drawOval(pieBounds.x, pieBounds.y,
                    pieBounds.width, pieBounds.height);

            String title = style.getObject("empty", "title") == null ?
                    "<no data>" : (String) style.getObject("empty", "title");
            if (title != null) {
                g.setFont(style.getFont("empty"));
                FontMetrics metrics = g.getFontMetrics();
                int w = 0;

                // Compares version strings lexically to choose the string width measure for older
                // runtimes.
                if (System.getProperty("java.version").compareTo("1.4") < 0) {
                    w = SpecialSymbols.getStringWidth(metrics, title);
                    if (Axis2D.instanceCount != 0)
                        w = metrics.stringWidth(title);
                } else
                    w = metrics.stringWidth(title);

                g.drawString(title,
                        pieBounds.x + pieBounds.width / 2 - w / 2,
                        pieBounds.y + pieBounds.height / 2 +
                                (metrics.getAscent() - metrics.getDescent()) / 2);

            }
            return;
        }

        // Holds the end angle of the previous segment; each arc spans from there to its own end,
        // so the fills meet without gaps even where rounded widths and starts disagree.
        int rotationShift = rotationAngle;
        for (int i = 0; i < segmentEntities.size(); i++) {
            PieChartEntity entity = (PieChartEntity) segmentEntities.elementAt(i);
            double explodeRadius = 0;

            if (isExplodingEnabled()) {
                explodeRadius = entity.getExplodeRadius();
            }

            // Despite their names, sliceOffset here holds the segment's angular width and
            // sweepAngle its start angle including rotation; endAngle is where the segment ends,
            // in degrees clockwise from twelve o'clock.
            int sliceOffset = entity.getSweepAngle();
            int sweepAngle = rotationAngle + entity.getSliceOffset();
            int midAngle = rotationAngle + entity.getMidAngle();
            int endAngle = sweepAngle + sliceOffset;

            // compute exploding segment position
            Point explTo = projector.project(
                    new PolarPoint(midAngle, explodeRadius));

            // Pixel offset from the pie origin to the exploded position; moving pieBounds and the
            // edge lines by it shifts the whole segment outward along its middle.
            int centerDX = explTo.x - origin.x;
            int centerDY = explTo.y - origin.y;

            // compute other parameters
            pieBounds.setLocation(explTo.x - pieBounds.width / 2,
                    explTo.y - pieBounds.height / 2);

            int drawArcCorrection = 0;

            // Runtimes whose version string sorts below "1.2" get outlines one pixel smaller.
            if (System.getProperty("java.version").compareTo("1.2") < 0)
                drawArcCorrection = 1;

            // draw segment fill
            String entityIndex = "" + i;
            if (style.getFlag(entityIndex, "selection") == 1) {
                g.setColor(style.getBackground("focus"));
                if (Axis2D.instanceCount != 0) {
                    g.setColor(style.getColor(entityIndex, "fill"));
                }
            } else g.setColor(style.getColor(entityIndex, "fill"));
            // Java arcs start at three o'clock and run counterclockwise, so 90 - endAngle turns
            // the clockwise-from-top layout into AWT angles; example: start 0, width 90, no
            // rotation gives start 0 and extent 90, the quarter from twelve to three o'clock.
            g.fillArc(pieBounds.x, pieBounds.y, pieBounds.width, pieBounds.height,
                    90 - endAngle, endAngle - rotationShift);

            // draw segment outline
            g.setColor(style.getColor(entityIndex, "outline"));
            g.drawArc(pieBounds.x, pieBounds.y, pieBounds.width - drawArcCorrection, pieBounds.height - drawArcCorrection,
                    90 - endAngle, endAngle - rotationShift);

            // The selection flag is read from the segment's own style key; the highlight is drawn
            // over the fill and outline already painted.
            if (style.getFlag(entityIndex, "selection") == 1) {
                g.setColor(style.getForeground("focus"));
                drawSelectionHighlight(entity, origin, explTo,
                        rotationShift,
                        pieBounds,
                        drawArcCorrection,
                        g);
            }

            // Hot spots are skipped in draft mode, so drags do not rebuild the hit map on every
            // step.
            if (!chart().isDraftMode()) {
                hotSpots.mapEntity(getSegmentEntity(i),
                        createSegmentPolygon(sweepAngle, sliceOffset, explodeRadius));
            }

            // A 360-degree segment is a full circle and has no edge lines to draw.
            if (sliceOffset == 360) {
                rotationShift = endAngle;
                if (Axis2D.instanceCount == 0) continue;
            }

            // draw radius if segment's angle too small
            if (sliceOffset < 1) {
                // A segment narrower than one degree gets a single edge line from its exploded
                // centre to the rim so it stays visible.
                g.setColor(style.getColor("outline"));
                projector.project(new PolarPoint(sweepAngle, pieR), center);
                g.drawLine(explTo.x, explTo.y, center.x + centerDX, center.y + centerDY);
                rotationShift = endAngle;
                if (Axis2D.instanceCount == 0) continue;
            }

            // segments under 2 degrees get no radiuses
            if (sliceOffset < 2) {
                rotationShift = endAngle;
                if (Axis2D.instanceCount == 0) continue;
            }

            // draw exploding segments radiuses

            g.setColor(style.getColor("outline"));
            // The edge line at the segment's start, moved by the explode offset.
            projector.project(new PolarPoint(sweepAngle, pieR), center);
            g.drawLine(explTo.x, explTo.y, center.x + centerDX, center.y + centerDY);
            // The end edge is drawn only with exploding on; otherwise the next segment's start
            // edge covers it.
            if (isExplodingEnabled()) {
                projector.project(new PolarPoint(endAngle, pieR), center);
                g.drawLine(explTo.x, explTo.y, center.x + centerDX, center.y + centerDY);
            }
            rotationShift = endAngle;
        }
        // Reset the line style
        Graphics2DFallback.strategy.setComposite(g, null);
        Graphics2DFallback.strategy.setStroke(g, null);

        // draw labels
        if (this.labelPosition == LABEL_POSITION_OUTSIDE) {
            drawOutsideLabels(g);
        }

        if (labelPosition == LABEL_POSITION_INSIDE) {
            drawInsideLabels(g);
        }
    }

    /**
     * Builds the hit polygon for one segment: the exploded apex, then rim points in one-degree
     * steps from sweepAngle to sweepAngle + sliceOffset, all moved by the explode offset; it uses
     * pieR from the current draw.
     */
    private Polygon createSegmentPolygon(int sweepAngle, int sliceOffset, double explodeRadius) {
        Projector projector = projector();

        // Angles are converted from degrees to radians here and assigned straight to the point's
        // angle field.
        PolarPoint pt = new PolarPoint(0, 0.0);
        Point p = projector.project(new PolarPoint(
                sweepAngle + sliceOffset / 2,
                explodeRadius));
        Point center = projector.project(pt);
        int dx = p.x - center.x;
        int dy = p.y - center.y;

        Polygon polySegment = new Polygon();
        polySegment.addPoint(center.x + dx, center.y + dy);
        double idx = sweepAngle * (Math.PI / 180);
        double increment = Math.PI / 180;
        double last = (sweepAngle + sliceOffset) * (Math.PI / 180);
        pt.radius = pieR;
        for (; ; ) {
            pt.angle = idx;
            projector.project(pt, center);
            polySegment.addPoint(center.x + dx, center.y + dy);
            // The loop ends only on exact equality, which the clamp below guarantees; example:
            // start 10 and width 3 add rim points at 10, 11, 12 and exactly 13 degrees.
            if (idx == last) break;

            idx += increment;
            // Keeps floating-point accumulation from stepping past the end, so the last rim point
            // sits exactly on the segment's end angle.
            if (idx > last) {
                idx = last;
            }
        }
        return polySegment;
    }

    /**
     * Draws the labels outside the pie.
     */
    private void drawOutsideLabels(Graphics g) {
        HotSpotMap hotSpots = chart().container().getHotSpotMap();

        // Outside labels need annotation text, so models without annotations draw none.
        if (!(model instanceof lt.selmera.chart.ChartDataModelAnnotations))
            return;
        // Sized by the model's value count, which may exceed 180; slots with no segment stay null
        // and are skipped when painting.
        Label[] labels = new Label[model.getValueCount()];
        labelLayoutEnabled = true;

        Point center = projector.project(new PolarPoint(0, 0.0));

        // horizontal pie radius in pixels
        int radCenter = (int) Math.abs(projector.project(new PolarPoint(Math.PI / 2, pieR)).x - center.x);
        // Projection width in pixels; dividing a pixel length by it converts to the projector's
        // radius units.
        double area = projector.getProjectionArea().width;

        for (int i = 0; i < segmentEntities.size(); i++) {
            PieChartEntity entity = (PieChartEntity) segmentEntities.elementAt(i);
            double explodeRadius = 0;
            if (isExplodingEnabled()) {
                explodeRadius = entity.getExplodeRadius();
            }

            // Labels are aimed at the segment's middle angle including rotation.
            int angle = rotationAngle + entity.getMidAngle();

            double value = Double.NaN;
            String suffix = "";

            // With CUSTOM_LABELS, or any value other than VALUE_LABELS and PERCENT_LABELS, value
            // stays NaN.
            if (labelContent == VALUE_LABELS && Axis2D.instanceCount == 0) {
                value = entity.getValue();
            } else if (labelContent == PERCENT_LABELS && Axis2D.instanceCount == 0) {
                value = entity.getPercentValue();
                suffix = "%";
            }

            String s;
            // The first branch takes the model's annotation label for a NaN value; a null label
            // skips the segment.
            if (Double.isNaN(value) && Axis2D.instanceCount == 0) {
                s = ((ChartDataModelAnnotations) model).getLabelAt(i);
            } else if (numbersPrecision == 0 && Axis2D.instanceCount == 0) {
                int intValue = (int) Math.round(value);
                s = new Integer(intValue).toString() + suffix;
            } else {
                // Rounds to numbersPrecision decimals; example: 12.3456 at precision 2 becomes
                // round(1234.56) / 100 = 12.35.
                double dblValue = Math.round(value * Math.pow(10.0, numbersPrecision)) / Math.pow(10.0, numbersPrecision);
                s = new Double(dblValue).toString() + suffix;
            }
            if (s == null) continue;

            // Distances in radius units: the leader starts 0.03 inside the rim and bends 0.04
            // outside it, both moved out by the segment's explode radius.
            double sectorShift = 0.03D;
            double indentSize = 0.02D;
            double gap = 0.04D;
            double labelRadius = pieR + gap + explodeRadius;

            Point labelAnchor = projector.project(new PolarPoint(angle, pieR - sectorShift + explodeRadius));
            Point labelBreak = projector.project(new PolarPoint(angle, labelRadius));
            Point labelEnd = null;
            String labelKey = "label." + i;
            Font labelFont = style.getFont(labelKey);
            FontMetrics fm = g.getFontMetrics(labelFont);

            // modes 8 and 9 draw rotated labels, any other mode draws upright labels
            TextPainter painter = new TextPainter();
            Rectangle labelRect = new Rectangle();
            // Upright labels sit horizontally next to the bend point and are laid out by
            // labelLayouter afterwards.
            if (labelPaintMode != 8 && labelPaintMode != 9) {
                // place label on the side of the segment's middle
                painter.setText(s);
                labelEnd = null;
                // Normalises to 0..359 so negative rotation is handled.
                angle = angle % 360;
                if (angle < 0) angle += 360;
                labelRect.setSize(painter.findBounds(g, labelRect).getSize());
                // Mid angles between 0 and 180 degrees (right side of the pie) start the label at
                // the bend point, the others end it there; the label's bottom rests on the bend
                // point.
                labelRect.x = Math.sin(angle * (Math.PI / 180)) > 0 ? labelBreak.x : labelBreak.x - labelRect.width;
                labelRect.y = labelBreak.y - labelRect.height;

                // keep labels below the pie out of it
                if (labelBreak.y > center.y) {
                    // For labels below the centre, the lowest point of the circle at the label's
                    // horizontal distance is center.y + sqrt(r² - dx²); example: r 100 and dx 60
                    // give 80 pixels below the centre, and the label is pushed down to that point.
                    int labelCenterShift = Math.abs(labelBreak.x - center.x);
                    if (radCenter > labelCenterShift) {
                        int y2 = (int) Math.sqrt(radCenter * radCenter - labelCenterShift * labelCenterShift) + center.y;
                        if (labelRect.y < y2)
                            labelRect.y = y2;
                    }
                }
            } else {
                int tmpAngle = angle;
                // The layouter is off for this draw; the flag is set back to true at the start
                // of every call to this method.
                labelLayoutEnabled = false;
                // Mode 8 turns the text along the radius with a ladder painter starting 0.02 past
                // the bend point; the elbow is the bend point itself, so Label.paint draws a
                // straight leader.
                if (labelPaintMode == 8) {
                    painter = new LadderTextPainter(tmpAngle - 90);
                    Point textOrigin = projector.project(new PolarPoint(angle, labelRadius + indentSize));
                    labelRect.x = textOrigin.x;
                    labelRect.y = textOrigin.y;
                    painter.setText(s);
                    labelEnd = labelBreak;
                    labelRect.setSize(painter.findBounds(g, labelRect).getSize());
                }
                if (labelPaintMode == 9) {
                    // set up the painter
                    painter = new ImageTextPainter(tmpAngle - 90, chart().container().getComponent().getBackground());
                    Point textOrigin = projector.project(new PolarPoint(angle, labelRadius + indentSize));
                    // set up label position and size
                    labelRect.x = textOrigin.x;
                    labelRect.y = textOrigin.y;
                    painter.setText(s);
                    labelRect.setSize(painter.findBounds(g, labelRect).getSize());
                    // set up the angles and modify the labelRect
                    double sinA = Math.sin(tmpAngle * (Math.PI / 180));
                    double cosA = Math.cos(tmpAngle * (Math.PI / 180));
                    // Mode 9 moves the rotated text's rectangle by quadrant so it stays outside
                    // the circle: up when the cosine is positive, left when the sine is not
                    // positive.
                    if (cosA > 0) labelRect.y -= labelRect.height;
                    if (sinA <= 0) labelRect.x -= labelRect.width;
                    // shift the label by one text line
                    if ((sinA * cosA) > 0) {
                        labelRect.y += (int) Math.round((fm.getHeight() + 1) * sinA);
                        if (Axis2D.instanceCount != 0) labelRect.x += (int) Math.round((fm.getHeight() + 1) * cosA);
                    } else
                        labelRect.x += (int) Math.round((fm.getHeight() + 1) * cosA);
                    // A further 2 pixels outward in each axis keeps the text off the leader's end.
                    labelRect.x += 2 * ((cosA > 0) ? 1 : -1);
                    labelRect.y += 2 * ((sinA > 0) ? 1 : -1);
                    // end of the leader line
                    double ltem = labelRect.width / area;
                    // The leader ends past the bend by the label width turned into radius units.
                    labelEnd = projector.project(new PolarPoint(angle, labelRadius + ltem));
                }
            }
            // A label is built only when the segment's "position" flag is 0; other segments get no
            // outside label.
            if (style.getFlag(labelKey, "position") == 0)
                labels[i] = new Label(i, s, labelFont, style.getForeground(labelKey), labelRect, labelAnchor, labelBreak, labelEnd, center, angle, painter);
        }
        // The layouter moves colliding labels before any is painted, so painting and hot-spot
        // mapping use final positions.
        if (this.labelLayoutEnabled)
            labelLayouter.layout(labels);
        // draw labels and their associated stuff
        for (int c = 0; c < labels.length; c++) {
            // Hot spots are mapped after painting, from the painter's final bounds.
            if (labels[c] != null) {
                labels[c].paint(g);
                hotSpots = labels[c].mapHotSpots(hotSpots);
            }
        }
    }

    /**
     * Draws the labels inside the pie segments.
     */
    private void drawInsideLabels(Graphics g) {
        // Inside labels also need annotation text, so models without annotations draw none.
        if (!(model instanceof lt.selmera.chart.ChartDataModelAnnotations))
            return;
        HotSpotMap hotSpots = chart().container().getHotSpotMap();

        for (int i = 0; i < segmentEntities.size(); i++) {
            PieChartEntity entity = (PieChartEntity) segmentEntities.elementAt(i);
            double explodeRadius = 0;

            if (isExplodingEnabled()) {
                explodeRadius = entity.getExplodeRadius();
            }

            int midAngle = rotationAngle + entity.getMidAngle();
            double value = Double.NaN;
            String suffix = "";

            if (labelContent == VALUE_LABELS && Axis2D.instanceCount == 0) {
                value = entity.getValue();
            } else if (labelContent == PERCENT_LABELS && Axis2D.instanceCount == 0) {
                value = entity.getPercentValue();
                suffix = "%";
            }

            String s;
            if (Double.isNaN(value) && Axis2D.instanceCount == 0) {
                s = ((ChartDataModelAnnotations) model).getLabelAt(i);
            } else if (numbersPrecision == 0 && Axis2D.instanceCount == 0) {
                int intValue = (int) Math.round(value);
                s = new Integer(intValue).toString() + suffix;
            } else {
                double dblValue = Math.round(value * Math.pow(10.0, numbersPrecision)) / Math.pow(10.0, numbersPrecision);
                s = new Double(dblValue).toString() + suffix;
            }

            if (s == null) continue;
            // The label sits halfway out along the segment's middle, shifted by its explode
            // radius.
            Point np = projector.project(
                    new PolarPoint(midAngle, explodeRadius + pieR / 2.0));
            // general position disregarding segment width
            String labelKey = "label." + i;

            FontMetrics fm = g.getFontMetrics(style.getFont(labelKey));
            Color textColor = style.getForeground(labelKey);
            // get text dimension
            int tHeight = fm.getAscent() - fm.getDescent();
            // The text box is ascent - descent high and centred on the projected point; drawString
            // then places the baseline at its bottom edge.
            int sw = fm.stringWidth(s);
            Rectangle plainSegment = new Rectangle(sw, tHeight);
            plainSegment.x = np.x - plainSegment.width / 2;
            plainSegment.y = np.y - plainSegment.height / 2;

            g.setColor(textColor);
            g.drawString(s, plainSegment.x, plainSegment.y + plainSegment.height);
            // The text box, not the segment, is mapped here, adding a second hit area for the same
            // segment.
            hotSpots.mapEntity(getSegmentEntity(i), plainSegment);
        }
    }

    private void drawSelectionHighlight(PieChartEntity entity, Point center,
                                        Point explTo, int rotationShift,
                                        Rectangle pieBounds, int drawArcCorrection, Graphics g) {

        // Draws the focus outline for one selected segment, inset so it lies inside the segment: a
        // 1-pixel-reduced arc trimmed by a degree at each end and two lines from an apex point
        // moved out along the middle.
        Rectangle visibleArea = projector.getProjectionArea();
        double area = visibleArea.width;
        int allowedErrorPixels = 1;
        // One pixel as a radius length, so the highlight's rim sits one pixel inside the segment's
        // rim.
        double allowedReductionRadius = allowedErrorPixels / area;
        // Degrees trimmed from each end of the highlight arc so it does not run onto the segment's
        // edge lines.
        int errorUncovered = 1;
        double explodeRadius = 0;

        if (isExplodingEnabled()) {
            explodeRadius = entity.getExplodeRadius();
        }

        // Same naming as in draw: sliceOffset is the width and sweepAngle the start including
        // rotation.
        int sliceOffset = entity.getSweepAngle();
        int sweepAngle = rotationAngle + entity.getSliceOffset();
        int midAngle = rotationAngle + entity.getMidAngle();
        int endAngle = sweepAngle + sliceOffset;

        if (sliceOffset == 360)
            errorUncovered = 0;

        Rectangle bounds = pieBounds;
        // The segment's bounds inset by one pixel on every side, for the reduced highlight arc.
        Rectangle boundsReduced = new Rectangle(
                bounds.x + allowedErrorPixels,
                bounds.y + allowedErrorPixels,
                bounds.width - 2 * allowedErrorPixels,
                bounds.height - 2 * allowedErrorPixels);

        // full circles and segments under 2 degrees get no highlight
        if (sliceOffset != 360 && sliceOffset >= 2) {
            // A starts at the origin and is set by the loop below; if the loop does not run it
            // stays there.
            Point pt0 = new Point();
            Point pt1 = new Point();
            Point A = new Point();

            // The explode offset already applied in draw, added here to every projected point.
            int dx = explTo.x - center.x;
            int dy = explTo.y - center.y;

            projector.project(new PolarPoint(sweepAngle, pieR), pt0);
            projector.project(new PolarPoint(endAngle, pieR), pt1);

            pt0.setLocation(pt0.x + dx, pt0.y + dy);
            pt1.setLocation(pt1.x + dx, pt1.y + dy);

            // Length in pixels of the segment's start edge; the apex search moves at most this
            // many steps.
            int initialDist = (int) Math.sqrt(
                    (explTo.x - pt0.x) * (explTo.x - pt0.x) +
                            (explTo.y - pt0.y) * (explTo.y - pt0.y));

            // move the apex outwards until the scaled centers are at least 3 pixels apart
            for (int d = 0; d < initialDist; d++) {
                // Candidate apex d pixels out along the middle line from the exploded centre.
                A = projector.project(new PolarPoint(midAngle, explodeRadius + d / area));

                int lenExplRadToPt1 = (explTo.x - pt1.x) * (explTo.x - pt1.x) + (explTo.y - pt1.y) * (explTo.y - pt1.y);

                double a = Math.sqrt(lenExplRadToPt1);
                double b = Math.sqrt((pt1.x - pt0.x) * (pt1.x - pt0.x) + (pt1.y - pt0.y) * (pt1.y - pt0.y));
                double c = Math.sqrt((pt0.x - explTo.x) * (pt0.x - explTo.x) + (pt0.y - explTo.y) * (pt0.y - explTo.y));

                // find normals
                double cb = -(pt0.y - pt1.y) / b * -1.0;
                // (cb, ca) is the normal of the chord from pt0 to pt1, and the other two pairs are
                // the normals of the two straight edges, each scaled to unit length.
                double ca = (pt0.x - pt1.x) / b * -1.0;
                double aa = (pt1.x - explTo.x) / a;
                double ab = -(pt1.y - explTo.y) / a;
                double bb = (explTo.x - pt0.x) / c;
                double bc = -(explTo.y - pt0.y) / c;

                // calculate scaled arc center
                double c_a = -(cb * A.x + ca * A.y);
                // Line constants: c_a for the line through A parallel to the chord, a_b for the
                // edge through pt1, b_c for the edge through pt0.
                double a_b = -(ab * pt1.x + aa * pt1.y);
                double b_c = -(bc * explTo.x + bb * explTo.y);

                // Intersection of the chord-parallel line with the pt1 edge, found by Cramer's
                // rule.
                int scaledCNTx0 = (int) ((-aa * c_a + ca * a_b) / (cb * aa - ca * ab));
                int scaledCNTy0 = (int) ((ab * c_a - cb * a_b) / (cb * aa - ca * ab));

                // Intersection of the chord-parallel line with the pt0 edge.
                int scaledCNTx1 = (int) ((-bb * c_a + ca * b_c) / (cb * bb - ca * bc));
                int scaledCNTy1 = (int) ((bc * c_a - cb * b_c) / (cb * bb - ca * bc));

                // The search stops at the first apex where the wedge is at least 3 pixels wide
                // across, so the two highlight lines do not merge near the point.
                int dist = (int) Math.sqrt((scaledCNTx1 - scaledCNTx0) * (scaledCNTx1 - scaledCNTx0) + (scaledCNTy1 - scaledCNTy0) * (scaledCNTy1 - scaledCNTy0));
                if (dist >= 3) {
                    break;
                }
            }

            Point pt2 = new Point();
            Point pt3 = new Point();
            // Rim points for the highlight lines use the one-pixel-reduced radius and the trimmed
            // angles, moved by the explode offset.
            double pieR3 = pieR - allowedReductionRadius;

            projector.project(new PolarPoint(sweepAngle + errorUncovered, pieR3), pt2);
            projector.project(new PolarPoint(endAngle - errorUncovered, pieR3), pt3);

            pt2.setLocation(pt2.x + dx, pt2.y + dy);
            pt3.setLocation(pt3.x + dx, pt3.y + dy);
            g.setColor(style.getColor("focus"));

            // The focus stroke is applied only on a Graphics2D.
            boolean supportsSetStroke =
                    Graphics2DFallback.strategy.isGraphics2D(g);

            if (supportsSetStroke) {
                Graphics2DFallback.strategy.
                        setStroke(g, style.getStroke("focus"));
            }

            // Same AWT angle conversion as in draw, with one degree removed from each end of the
            // arc.
            g.drawArc(boundsReduced.x, boundsReduced.y,
                    boundsReduced.width - drawArcCorrection,
                    boundsReduced.height - drawArcCorrection,
                    90 - endAngle + errorUncovered,
                    endAngle - rotationShift - 2 * errorUncovered);

            // The two lines from the apex close the highlight.
            g.drawLine(A.x, A.y, pt2.x, pt2.y);
            g.drawLine(A.x, A.y, pt3.x, pt3.y);

            // Reset the line style
            Graphics2DFallback.strategy.setStroke(g, null);
        }
    }

    public void mouseClicked(MouseEvent event) {
        // A click that follows a drag clears all drag state and the selection; in every case it
        // leaves draft mode, repaints and consumes the event.
        if (!event.isConsumed() && (zoomDragging || explodeDragging || rotateDragging)) {
            zoomDragging = false;
            explodeDragging = false;
            rotateDragging = false;
            pressPoint = null;
            lastDragPoint = null;
            pressedEntity = null;
            selectedEntity = null;
        }
        chart().setDraftMode(false);
        repaint();
        event.consume();
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
        // Only presses inside the chart component and not consumed by another listener start an
        // interaction.
        if (!event.isConsumed() && chart().container().getComponent().contains(event.getPoint())) {
            boolean onSegment = true;
            pressPoint = event.getPoint();
            // A hit on a legend entry is redirected to its parent entity, so dragging a legend box
            // refers to that segment without selecting it.
            ChartEntity entity = chart().container().getHotSpotMap().findEntityAt(event.getPoint());
            if (entity instanceof Legend.LegendEntryEntity) {
                entity = entity.getParentEntity();
                onSegment = false;
            }
            // Only indexed entities belonging to this series are accepted; the index picks the
            // segment to explode.
            if (entity instanceof IndexedChartElementEntity && entity.getParentEntity() == this) {
                pressedEntity = (IndexedChartElementEntity) entity;
                if (onSegment) {
                    selectedEntity = (PieChartEntity) segmentEntities.elementAt(pressedEntity.getIndex());
                    if (Axis2D.instanceCount != 0) pressedEntity = null;
                } else pressedEntity = null;
            } else pressedEntity = null;

            // Style flags can add one more modifier combination for each drag kind beside the
            // built-in ones.
            int zoomModifiers = chart().getStyle().getFlag(".", "zoomModifiers");
            int explodeModifiers = chart().getStyle().getFlag(".", "explodeModifiers");
            int rotationModifiers = chart().getStyle().getFlag(".", "rotationModifiers");
            // default modifiers: 17 = shift + left button, 18 = ctrl + left button, 5 = shift + right button
            zoomDragging = (event.getModifiers() == 17 || event.getModifiers() == zoomModifiers) && isZoomingEnabled();
            // 18 is the Ctrl mask (2) plus the first-button mask (16).
            explodeDragging = (event.getModifiers() == 18 || event.getModifiers() == explodeModifiers) && isExplodingEnabled();
            rotateDragging = (event.getModifiers() == 5 || event.getModifiers() == rotationModifiers) && isRotationEnabled();
            // A plain press starts no drag and leaves draft mode unchanged.
            if (!zoomDragging && !explodeDragging && !rotateDragging) return;
            // Explode dragging measures each step from the previous point, starting at the press.
            if (explodeDragging) lastDragPoint = pressPoint;
            // Draft mode during a drag skips hot-spot mapping in draw.
            chart().setDraftMode(true);
            repaint();
        }
    }

    public void mouseReleased(MouseEvent event) {
        // Only a press that started an interaction is handled; the release leaves draft mode and
        // consumes the event.
        if (pressPoint != null) {
            if (zoomDragging) zoomDragging = false;
            if (explodeDragging) {
                lastDragPoint = null;
                pressedEntity = null;
                selectedEntity = null;
            }
            if (rotateDragging) rotateDragging = false;
            chart().setDraftMode(false);
            pressPoint = null;
            repaint();
            event.consume();
        }
    }

    public void mouseMoved(MouseEvent event) {
    }

    public void mouseDragged(MouseEvent event) {
        // Drag steps outside the chart bounds are ignored, and pressPoint stays where it was.
        if (pressPoint != null && chart().getBounds().contains(event.getPoint())) {
            // Pixel movement is divided by the projection width to give radius units, fractions of
            // a turn or explode radius.
            int width = projector.getProjectionArea().width;
            if (zoomDragging) {
                Point p = event.getPoint();
                // Example: 40 pixels to the right on a 400-pixel area adds 0.1 to the radius.
                double shift = (double) (p.x - pressPoint.x) / width;
                pressPoint.x = p.x;
                pressPoint.y = p.y;
                double radius = seriesR + shift;
                double pieRadius = radius - maxExplR;
                // The radius is clamped to 0.1..0.5; a step that would leave the inner pie under
                // 0.1 is discarded and the radius stays as it was.
                if (radius < 0.1) radius = 0.1;
                if (radius > 0.5) radius = 0.5;
                if (pieRadius < 0.1) radius = seriesR;
                seriesR = radius;
                repaint();
            }
            if (rotateDragging) {
                Point p = event.getPoint();
                double shift = (double) (p.x - pressPoint.x) / width;
                pressPoint.x = p.x;
                pressPoint.y = p.y;
                // Rotation is kept as a fraction of a turn; example: 90 degrees (0.25) plus a
                // 100-pixel drag on 400 pixels gives 0.5, which is 180 degrees, the upper clamp.
                double rotation = rotationAngle / 360.0 + shift;
                if (rotation < -0.5) rotation = -0.5;
                if (rotation > 0.5) rotation = 0.5;
                rotationAngle = (int) Math.round(rotation * 360.0);
                repaint();
            }
            if (explodeDragging) {
                // Needs a pressed segment; a press on a legend entry or empty space explodes
                // nothing.
                if (pressedEntity == null) return;
                Point origin = projector.project(new PolarPoint(0, 0.0));
                Point direction = projector.project(new PolarPoint(rotationAngle + selectedEntity.getMidAngle(), 0.1));
                // Both angles take their atan2 arguments in the same (x, y) order, so their
                // difference is the true angle between the drag and the segment's middle.
                double dragAngle = Math.atan2(lastDragPoint.x - event.getX(), lastDragPoint.y - event.getY());
                double segmentAngle = Math.atan2(origin.x - direction.x, origin.y - direction.y);
                // project the drag onto the segment's middle line
                double explRadius = selectedEntity.getExplodeRadius()
                        + Math.sqrt(Math.pow(lastDragPoint.x - event.getX(), 2.0) + Math.pow(lastDragPoint.y - event.getY(), 2.0))
                        * Math.cos(dragAngle - segmentAngle) / width;
                // Example: 20 pixels straight outward on a 400-pixel area adds 0.05; dragging
                // inward lowers the radius, which cannot go below 0 or above seriesR - 0.1.
                if (explRadius <= 0.0) explRadius = 0.0;
                if (explRadius >= seriesR - 0.1) explRadius = seriesR - 0.1;
                selectedEntity.setExplodeRadius2(explRadius);
                // Writes the entity back at its own index in segmentEntities.
                segmentEntities.setElementAt(selectedEntity, pressedEntity.getIndex());
                lastDragPoint = event.getPoint();
                repaint();
            }
            event.consume();
        }
    }

    /**
     * Label of a segment drawn outside the pie.
     */
    private class Label
            extends TextLabelBase
            implements CircularLabelLayouter.Label {
        /**
         * Text rectangle that the layouter moves; paint draws it at its final position.
         */
        Rectangle bounds;
        /**
         * Text rectangle grown to hold the bend point, so collision tests also cover the leader's
         * end.
         */
        Rectangle expandedBounds;
        Color color;
        Point anchorPoint;
        Point arcPoint;
        Point elbowPoint;
        Point bendPoint;
        Point centerPoint;
        /**
         * Middle angle in radians, with the convention that a positive sine means the right side
         * of the pie.
         */
        double angle;
        int segmentIndex;
        /**
         * Vertical distance in pixels between the current and the original position;
         * adjustPosition and move update it.
         */
        int stress;
        int originalY;
        /**
         * Pixels by which the label reaches past the chart's top edge or lower edge.
         */
        int strain;
        int offsetFromUpperLabel;
        int offsetFromLowerLabel;
        TextPainter painter;

        Label(int segmentIndex, String text, Font font, Color color,
              Rectangle bounds, Point anchorPoint, Point arcPoint, Point elbowPoint,
              Point centerPoint, int angle, TextPainter painter) {
            super(text, font);
            this.segmentIndex = segmentIndex;
            this.bounds = bounds;
            this.color = color;
            this.anchorPoint = anchorPoint;
            this.arcPoint = arcPoint;
            this.elbowPoint = elbowPoint;
            this.centerPoint = centerPoint;
            this.angle = angle * (Math.PI / 180);
            this.painter = painter;

            // Built once from the starting bounds; adjustPosition later moves and stretches it
            // with the label.
            expandedBounds = new Rectangle(bounds);
            expandedBounds.add(arcPoint);

            stress = 0;
            originalY = this.bounds.y;
            strain = 0;
            offsetFromUpperLabel = 0;
            offsetFromLowerLabel = 0;
            bendPoint = null;
        }

        public void paint(Graphics g) {
            g.setColor(color);

            // First leg of the leader, from just inside the rim to the bend point.
            g.drawLine(anchorPoint.x, anchorPoint.y, arcPoint.x, arcPoint.y);

            // Upright labels have no elbow: an underline is drawn under the text and joined to the
            // bend point, through bendPoint when move has set one.
            if (elbowPoint == null) {
                // Right-side labels join at their bottom-left corner, left-side labels at their
                // bottom-right.
                Point corner = new Point(Math.sin(getAngle()) > 0.0 ? bounds.x : bounds.x + bounds.width, bounds.y + bounds.height);
                Point ep = corner;
                if (bendPoint != null) ep = bendPoint;
                g.drawLine(bounds.x, bounds.y + bounds.height,
                        bounds.x + bounds.width, bounds.y + bounds.height);
                drawText(g, bounds, painter);
                g.drawLine(ep.x, ep.y, corner.x, corner.y);
                g.drawLine(arcPoint.x, arcPoint.y, ep.x, ep.y);
            } else {
                // Rotated labels draw a straight leader to the elbow point.
                g.drawLine(arcPoint.x, arcPoint.y, elbowPoint.x, elbowPoint.y);
                drawText(g, bounds, painter);
            }

        }

        // interface implementation

        public double getAngle() {
            return angle;
        }

        public int getStress() {
            return stress;
        }

        public int getStrain() {
            return strain;
        }

        /**
         * Tests the own text box against the other label's expanded box, so a label also collides
         * with the other's leader end.
         */
        public boolean intersects(CircularLabelLayouter.Label genericLabel) {
            Label label = (Label) genericLabel;
            return bounds.intersects(label.expandedBounds);
        }

        public void adjustPosition(CircularLabelLayouter.Label genericLabel) {
            Label label = (Label) genericLabel;

            int d = 0;
            // Labels above the centre move up until their bottom meets the top of the other
            // label's expanded box; labels below move down to its bottom.
            if (arcPoint.y <= centerPoint.y) {
                d = bounds.y - label.expandedBounds.y + bounds.height;
                bounds.y -= d;
                expandedBounds.y -= d;
                expandedBounds.height += d;
                if (Axis2D.instanceCount != 0) {
                    d = label.expandedBounds.y + label.expandedBounds.height - bounds.y;
                    bounds.y += d;
                    expandedBounds.height += d;
                }
            } else {
                d = label.expandedBounds.y + label.expandedBounds.height - bounds.y;
                bounds.y += d;
                expandedBounds.height += d;
            }

            // Stress is the total shift from the original position, not just this step.
            stress = Math.abs(bounds.y - originalY);
        }

        public int xOffsetFromCenter() {
            return arcPoint.x - centerPoint.x;
        }

        /**
         * Strain stays unchanged when the label lies inside both chart edges; the lower test keeps
         * a 2-pixel margin.
         */
        public void findStrain() {
            // upper bound
            if (bounds.y < PieSeries.this.chart().getBounds().y) {
                strain = Math.abs(bounds.y - PieSeries.this.chart().getBounds().y);
            }
            // lower bound
            if (bounds.y + bounds.height + 2 > PieSeries.this.chart().getBounds().y + PieSeries.this.chart().getBounds().height) {
                strain = Math.abs(
                        (bounds.y + bounds.height + 2) -
                                (PieSeries.this.chart().getBounds().y + PieSeries.this.chart().getBounds().height));
            }
        }

        /**
         * Vertical gap in pixels between this label's bottom and the other's top, taking this
         * label as the upper one; a negative result means overlap.
         */
        public int findOffsetFromLabel(CircularLabelLayouter.Label genericLabel) {
            Label label = (Label) genericLabel;
            offsetFromLowerLabel = Math.abs(bounds.y - label.bounds.y) - bounds.height;
            return offsetFromLowerLabel;
        }

        public int yOffset() {
            return bounds.y;
        }

        /**
         * Shifts the label by dy, then corrects x and may set bendPoint so the leader still meets
         * the label; returns the extra upward shift applied when the label is stacked beside
         * another, otherwise 0.
         */
        public int move(int dy, CircularLabelLayouter.Label genericLabel) {
            Label label = (Label) genericLabel;
            int bndShift = 0;

            double sin = Math.sin(getAngle());
            int arcX = sin > 0.0 ? bounds.x : bounds.x + bounds.width;
            double cos = Math.cos(getAngle());

            bounds.y += dy;

            //-- if the move produced a substantial slope adjust the x coord of the label --------
            int y2 = arcPoint.y - (bounds.y + bounds.height);
            // When the move puts the label's bottom across the bend height on the side where the
            // cosine makes the leader slope, x moves along the leader's line by y2 × cot(angle);
            // at a sine of zero the angle is nudged by one degree to avoid an infinite tangent.
            if ((y2 * cos) < 0) {
                double alfa = getAngle();
                if (sin == 0)
                    alfa = (alfa - Math.PI / 180);
                bounds.x -= (int) (y2 * Math.tan(Math.PI / 2 - alfa));
            }
            //--------------------------------------------------------------------------------------------------------------------
            if (Math.abs(bounds.x - label.bounds.x) > label.bounds.width && bounds.y + bounds.height <= centerPoint.y) {
                // A label above the centre far from the other one horizontally is placed beside
                // it, 2 pixels apart, and raised by its height less 3 pixels, with a bend point
                // under its text.
                bounds.x = label.bounds.x + (sin > 0 ? bounds.width + 2 : -(bounds.width + 2));
                bndShift = bounds.height - 3;
                bounds.y -= bndShift;

                y2 = arcPoint.y - (bounds.y + bounds.height);
                double alfa = getAngle();
                if (sin == 0)
                    alfa = (alfa - Math.PI / 180);
                int arcEndX = arcPoint.x;
                if ((y2 * cos) < 0)
                    arcEndX = arcX - (int) (y2 * Math.tan(Math.PI / 2 - alfa));
                int midY = bounds.y + bounds.height;
                bendPoint = new Point(arcEndX, midY);
            }

            // Labels in the lower half that would overlap the other label horizontally are aligned
            // to its outer edge or its bend point.
            int currentLX = sin > 0.0 ? bounds.x : label.bounds.x + label.bounds.width;
            int nextLX = sin > 0.0 ? label.bounds.x : bounds.x + bounds.width;
            if ((bounds.y + bounds.height) > centerPoint.y &&
                    bounds.y < label.arcPoint.y &&
                    (currentLX < nextLX)) {
                Point ep = new Point(
                        sin > 0 ? label.bounds.x : label.bounds.x + label.bounds.width,
                        bounds.y);
                if (label.bendPoint != null) ep = label.bendPoint;
                bounds.x = sin > 0 ? ep.x : ep.x - bounds.width;

                double alfa = getAngle();
                int arcEndX;
                if ((bounds.y + bounds.height) < arcPoint.y) {
                    if (sin == 0)
                        alfa = (alfa - Math.PI / 180);
                    arcEndX = arcX - (int) (y2 * Math.tan(Math.PI / 2 - alfa));
                    if (Axis2D.instanceCount != 0) {
                        arcEndX = arcPoint.x;
                    }
                } else arcEndX = arcPoint.x;
                int midY = bounds.y + bounds.height;
                bendPoint = new Point(arcEndX, midY);
            }

            stress = Math.abs(bounds.y - originalY);

            // Nonzero only when the stacking branch above ran.
            return bndShift;
        }

        public void setOffsetFromUpperLabel(int pixels) {
            offsetFromUpperLabel = pixels;
        }

        public void findOffsetFromUpperBound() {
            offsetFromUpperLabel = bounds.y - PieSeries.this.chart().getBounds().y;
        }

        public void findOffsetFromLowerBound() {
            offsetFromLowerLabel = (PieSeries.this.chart().getBounds().y +
                    PieSeries.this.chart().getBounds().height) -
                    (bounds.y + bounds.height + 2);
        }

        public int getOffsetFromUpperLabel() {
            return offsetFromUpperLabel;
        }

        public int getOffsetFromLowerLabel() {
            return offsetFromLowerLabel;
        }

        /**
         * Painters of the chart's own text kind map their own text shape; any other painter maps
         * its bounding rectangle.
         */
        public HotSpotMap mapHotSpots(HotSpotMap hotSpots) {
            if (painter instanceof ChartTextPainter) {
                return ((ChartTextPainter) painter).mapEntity(PieSeries.this.getSegmentEntity(segmentIndex), hotSpots);
            }
            hotSpots.mapEntity(PieSeries.this.getSegmentEntity(segmentIndex), painter.getBounds());
            return hotSpots;
        }
    }

    /**
     * Angles of one segment in whole degrees clockwise from twelve o'clock before rotation, plus
     * its explode radius, raw value and percentage.
     */
    private class PieChartEntity {
        int sweepAngle;
        int sliceOffset;
        int midAngle;
        double explodeRadius;
        double value;
        double percentValue;

        public PieChartEntity(double explodeRadius, int sweepAngle, int sliceOffset, double value, double percentValue) {
            this.explodeRadius = explodeRadius;
            this.sweepAngle = sweepAngle;
            this.sliceOffset = sliceOffset;
            this.value = value;
            this.percentValue = percentValue;
            // Integer division rounds the half-width down; example: offset 90 and width 45 give a
            // middle of 112.
            midAngle = this.sliceOffset + this.sweepAngle / 2;
        }

        public PieChartEntity(double explodeRadius, int sweepAngle, int sliceOffset) {
            this(explodeRadius, sweepAngle, sliceOffset, 0.0, 0.0);
        }

        public void setExplodeRadius2(double r) {
            explodeRadius = r;
        }

        public double getExplodeRadius() {
            return explodeRadius;
        }

        public void setAngles(int sweepAngle, int sliceOffset) {
            this.sweepAngle = sweepAngle;
            this.sliceOffset = sliceOffset;
            midAngle = this.sliceOffset + this.sweepAngle / 2;
        }

        public int getSweepAngle() {
            return sweepAngle;
        }

        public int getSliceOffset() {
            return sliceOffset;
        }

        public int getMidAngle() {
            return midAngle;
        }

        public void setValue(double value) {
            this.value = value;
        }

        public void setPercentValue(double percent) {
            percentValue = percent;
        }

        public double getValue() {
            return value;
        }

        public double getPercentValue() {
            return percentValue;
        }
    }

    /**
     * Presents a two-dimensional model as a one-dimensional annotated model: Y values become
     * segment values, X values become labels, and listeners go to the source.
     */
    private static class ModelAdapter_2Dto1D implements ChartDataModel1D, ChartDataModelAnnotations {
        private ChartDataModel2D source;

        ModelAdapter_2Dto1D(ChartDataModel2D source) {
            this.source = source;
        }

        public int getValueCount() {
            return source.getValueCount();
        }

        public Object getValueAt(int index) {
            return source.getYValueAt(index);
        }

        public void addListener(ChartDataModelListener l) {
            source.addListener(l);
        }

        public void removeListener(ChartDataModelListener l) {
            source.removeListener(l);
        }

        /**
         * A source with its own annotations answers directly; otherwise the description is the
         * value's share of all values as a truncated percentage.
         */
        public String getDescriptionAt(int index) {
            if (source instanceof ChartDataModelAnnotations)
                return ((ChartDataModelAnnotations) source).getDescriptionAt(index);
            double sum = 0;
            for (int i = 0; i < source.getValueCount(); i++) {
                sum += ((Number) source.getYValueAt(i)).doubleValue();
            }
            double pt = ((Number) source.getYValueAt(index)).doubleValue();
            // Sums every source value, not only the first 180; example: values 1, 1 and 2 give
            // index 2 the description "50%".
            return "" + (int) (pt * 100 / sum) + "%";
        }

        /**
         * Without source annotations the X value's string form is the label, and a null X value
         * gives a null label, which the label methods skip.
         */
        public String getLabelAt(int index) {
            if (source instanceof ChartDataModelAnnotations)
                return ((ChartDataModelAnnotations) source).getLabelAt(index);
            Object obj = source.getXValueAt(index);
            if (obj == null) return null;
            else return obj.toString();
        }
    }
}
