/*
 * Abstract base for axes drawn on a two-dimensional chart: it paints the axis arrows, axis labels
 * and an XOR zoom rectangle, and builds a projector confined to the part of the chart this axis's
 * mapper covers. Subclasses supply preparation, the axis line, ticks, titles, label layout, the
 * active mouse area and the set of axes a zoom affects, and draw calls these in a fixed order. Two
 * inner listeners turn mouse gestures into range changes: a press records a normalized start
 * position in dragFrom and dragTo, dragging either repaints the zoom rectangle or pans the range,
 * and a release applies the zoom. A third inner listener reacts to range events with draft mode,
 * repaints and the isMoreZoomAvailable flag. Listeners are attached only while the axis is
 * scrollable, through setScrollable or activate.
 */
package lt.selmera.chart.chart2D.axis;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Insets;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseAdapter;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionAdapter;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.chart2D.axis.layouters.LinearLabelLayouter;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisMapperRange;
import lt.selmera.chart.mapper.AxisMapperRangeListener;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.NormalizedMathRange;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.enums.TickLayout;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.chart.text.AxisLabel;
import lt.selmera.chart.text.RotatedLabelPainter;
import lt.selmera.chart.util.NumberUtil;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.PolarPoint;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Base class of two-dimensional axes.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class Axis2D
    extends Axis  {

  private static final long serialVersionUID = 7292666845239191113L;

  /* Axis orientation. Set only on construction */
  protected final Orientation axisOrientation;

  /* Metadata model of axis values */
  protected MetaDataModel metaModel = new MetaDataModel();

  /* Data model */
  protected DataModel dataModel;

  /* Bounds of this axis */
  private Rectangle2D bounds;

  /* Coordinate of another axis, projected to this one */
  protected double mappedValueCoord = 0;

  /* Value of another axis, this axis mapped to */
  protected transient Object mappedValue;

  /* Cached 2D points */
  protected PolarPoint pt2D1 = new PolarPoint(0.0, 0.0),
                       pt2D2 = new PolarPoint(0.0, 0.0);

  /* Cartesian arrows */
  protected Polygon2D arrowPolygon, arrowPolygon2;

  /* An axis to map this one to */
  protected Axis mappedAxis;

  /* Current finest visible scale of this axis */
  protected AxisScale finestVisibleScale;

  /* Alignment of this axis: left, right, top, buttom, center */
  protected Alignment axisAlign;

  /* Is zooming enabled */
  protected boolean isZoomingEnabled = true;

  /* Whether the range can be zoomed in further */
  protected boolean isMoreZoomAvailable = true;

  /* Current click location */
  protected Point mouseClick;

  /* Zooming state and zoom area begin and end position */
  protected boolean isZooming;
  // Drag start and current drag position, as fractions of the axis length measured from its
  // projected zero point; both are set to the click position on press and dragTo follows the
  // pointer.
  protected double dragFrom, dragTo;

  /* Scrolling (panning) enabled */
  protected boolean isScrollable;

  /* Visibility state */
  protected boolean isVisible = true;

  /* Internal range listener */
  protected final RangeListener rangeListener = new RangeListener();

  /* Current range mapped to this axis */
  protected AxisMapperRange range;

  /* Mouse listeners to support interaction with axis */
  protected MouseListener mouseListener;

  /* Mouse motion listeners to support interaction with axis */
  protected MouseMotionListener mouseMotionListener;

  /* Cached tick settings */
  protected final TickSettings tickSettings = new TickSettings(style);

  /* Cached arrow settings */
  protected final ArrowSettings arrowSettings = new ArrowSettings(style);

  /* Cached label settings */
  protected final LabelSettings labelSettings = new LabelSettings(style);

  /**
   * Constructor for Axis. Stores 'mapper' and axis orientation
   *
   * @param mapper axis mapper, which is used to map mathematical values to axis
   * @param axisOrientation orientation of this axis
   */
  public Axis2D(AxisMapper mapper, Orientation axisOrientation) {
    // The settings fields below are initialised after this super call returns, so they are built
    // from the style the Axis constructor has left in place.
    super(mapper);
    this.axisOrientation = axisOrientation;
  }

  /**
   * Constructor for Axis. Stores 'mapper', axis orientation and models
   *
   * @param mapper axis mapper, which is used to map mathematical values to axis
   * @param axisOrientation orientation of this axis
   * @param metaModel specifies which attributes applies to each axis value
   * @param dataModel specifies which data values applies to each axis value
   */
  protected Axis2D(AxisMapper mapper, Orientation axisOrientation, MetaDataModel metaModel, DataModel dataModel) {
    super(mapper);

    // A null argument keeps the empty metadata model created by the field initialiser, so label
    // styling never sees a null metaModel.
    if (metaModel != null) {
      this.metaModel = metaModel;
    }

    // May be null; it is passed unchanged to SeriesHelper when per-label styles are looked up.
    this.dataModel = dataModel;
    this.axisOrientation = axisOrientation;
  }

  /**
   * Returns the current finest visible scale
   * @return current finest scale
   */
  public AxisScale getFinestScale() {
    return finestVisibleScale;
  }

  /**
   * Sets position of the axis on the screen
   * @param bounds axis bounds
   */
  public void setBounds(Rectangle2D bounds) {
    // Stores the caller's rectangle itself; draw uses it for the clip test and the vertical arrows
    // use its width, so it must be set before drawing.
    this.bounds = bounds;
  }

  /**
   * Returns current axis bounds
   * @return rectangular bounds of this axis
   */
  public Rectangle2D getBounds() {
    // Returns a new rectangle built from the stored bounds, or null before setBounds has been
    // called.
    return bounds == null ? null : new Rectangle2D(bounds);
  }

  /**
   * Calculates desired insets for this axis in current layout
   *
   * @return instance of insets with specified paddings
   */
  public Insets getPreferredInsets() {
    // No padding by default; subclasses that need room for ticks or labels override this.
    return new Insets(0, 0, 0, 0);
  }

  /**
   * Return cached visible labels for this axis
   *
   * @return cached array of visible labels
   */
  public abstract AbstractAxisLabel[] getVisibleLabels();


  // Builds a triangular arrow head at the projected far end of the axis, stores it in arrowPolygon
  // for hit mapping, and paints two outline edges from the tip plus a filled triangle, all with
  // the ARROW paint tag.
  protected void drawArrow(AbstractGraphics g) {
    Point2D one;
    Polygon2D arrow = new Polygon2D();
    Dimension arrowSize = arrowSettings.getArrowDimensions();
    Projector projector = getProjector();

    switch (axisOrientation) {
    case HORIZONTAL:
      // Normalized point (1, 1) is projected in place with the axis projector to find the far end
      // in pixels.
      one = new Point2D(1.0, 1.0);
      projector.project(one, one);
      // Tip sits at the far end on the crossing coordinate; with arrowSize 4x3, one.x 500 and
      // mappedValueCoord 300 the points are A(500,300), B(496,297) and C(496,303).
      Point2D Apoint = new Point2D(one.x, mappedValueCoord),
              Bpoint = new Point2D(one.x - arrowSize.width, mappedValueCoord - arrowSize.height),
              Cpoint = new Point2D(one.x - arrowSize.width, mappedValueCoord + arrowSize.height);

      arrow.addPoint(Apoint);
      arrow.addPoint(Bpoint);
      arrow.addPoint(Cpoint);
      arrow.close();

      arrowPolygon = arrow;

      ShapePainter.paintOutline(g, AxisPaintTags.ARROW, new Line2D(Apoint, Bpoint), style);
      ShapePainter.paintOutline(g, AxisPaintTags.ARROW, new Line2D(Apoint, Cpoint), style);
      ShapePainter.paintFill(g, AxisPaintTags.ARROW, PaintMode.FILL_PAINT, arrow, style);
      break;

    default:
      one = new Point2D(1.0, 1.0);
      projector.project(one, one);

      // A right-aligned vertical axis puts the tip on mappedValueCoord; any other alignment shifts
      // it by bounds.width - 1, so bounds must already be set here.
      if (axisAlign == Alignment.RIGHT) {
        Apoint = new Point2D(mappedValueCoord, one.y);
        // For vertical axes the width and height of arrowSize swap roles: height spreads the base
        // sideways and width sets its distance along y.
        Bpoint = new Point2D(mappedValueCoord - arrowSize.height, one.y + arrowSize.width);
        Cpoint = new Point2D(mappedValueCoord + arrowSize.height, one.y + arrowSize.width);
      }
      else {
        Apoint = new Point2D(mappedValueCoord + bounds.width - 1, one.y);
        Bpoint = new Point2D(mappedValueCoord + bounds.width - 1 - arrowSize.height, one.y + arrowSize.width);
        Cpoint = new Point2D(mappedValueCoord + bounds.width - 1 + arrowSize.height, one.y + arrowSize.width);
      }

      arrow.addPoint(Apoint);
      arrow.addPoint(Bpoint);
      arrow.addPoint(Cpoint);
      arrow.close();

      arrowPolygon = arrow;

      ShapePainter.paintOutline(g, AxisPaintTags.ARROW, new Line2D(Apoint, Bpoint), style);
      ShapePainter.paintOutline(g, AxisPaintTags.ARROW, new Line2D(Apoint, Cpoint), style);
      ShapePainter.paintFill(g, AxisPaintTags.ARROW, PaintMode.FILL_PAINT, arrow, style);
      break;
    }
  }

  // Mirrors drawArrow for the point projected from normalized (0, 1), with the base placed on the
  // opposite side of the tip, and stores the result in arrowPolygon2.
  protected void drawSecondArrow(AbstractGraphics g) {
    Point2D zero;
    Polygon2D arrow = new Polygon2D();
    Dimension arrowSize = arrowSettings.getArrowDimensions();
    Projector projector = getProjector();

    switch (axisOrientation) {
    case HORIZONTAL:
      zero = new Point2D(0.0, 1.0);
      projector.project(zero, zero);
      // With arrowSize 4x3, zero.x 100 and mappedValueCoord 300 the points are A(100,300),
      // B(104,297) and C(104,303).
      Point2D Apoint = new Point2D(zero.x, mappedValueCoord),
              Bpoint = new Point2D(zero.x + arrowSize.width, mappedValueCoord - arrowSize.height),
              Cpoint = new Point2D(zero.x + arrowSize.width, mappedValueCoord + arrowSize.height);

      arrow.addPoint(Apoint);
      arrow.addPoint(Bpoint);
      arrow.addPoint(Cpoint);
      arrow.close();

      arrowPolygon2 = arrow;

      ShapePainter.paintOutline(g, AxisPaintTags.ARROW, new Line2D(Apoint, Bpoint), style);
      ShapePainter.paintOutline(g, AxisPaintTags.ARROW, new Line2D(Apoint, Cpoint), style);
      ShapePainter.paintFill(g, AxisPaintTags.ARROW, PaintMode.FILL_PAINT, arrow, style);
      break;

    default:
      zero = new Point2D(0.0, 1.0);
      projector.project(zero, zero);

      if (axisAlign == Alignment.RIGHT) {
        Apoint = new Point2D(mappedValueCoord, zero.y);
        // The base here is offset by minus arrowSize.width in y, the opposite of drawArrow, so the
        // two heads point in opposite directions.
        Bpoint = new Point2D(mappedValueCoord - arrowSize.height, zero.y - arrowSize.width);
        Cpoint = new Point2D(mappedValueCoord + arrowSize.height, zero.y - arrowSize.width);
      }
      else {
        Apoint = new Point2D(mappedValueCoord + bounds.width - 1, zero.y);
        Bpoint = new Point2D(mappedValueCoord + bounds.width - 1 - arrowSize.height, zero.y - arrowSize.width);
        Cpoint = new Point2D(mappedValueCoord + bounds.width - 1 + arrowSize.height, zero.y - arrowSize.width);
      }

      arrow.addPoint(Apoint);
      arrow.addPoint(Bpoint);
      arrow.addPoint(Cpoint);
      arrow.close();

      arrowPolygon2 = arrow;

      ShapePainter.paintOutline(g, AxisPaintTags.ARROW, new Line2D(Apoint, Bpoint), style);
      ShapePainter.paintOutline(g, AxisPaintTags.ARROW, new Line2D(Apoint, Cpoint), style);
      ShapePainter.paintFill(g, AxisPaintTags.ARROW, PaintMode.FILL_PAINT, arrow, style);
      break;
    }
  }

  // Clones the chart projector and, when a mapper is present, narrows the clone's projection area
  // along this axis to the mapper's projection range, given as fractions of the full area.
  public Projector2D getProjector() {
    Projector2D projector = (Projector2D) getChart().projector().clone();

    if (mapper != null) {
      switch (axisOrientation) {
      case HORIZONTAL:
        Rectangle2D reference = projector.getProjectionAreaReference();
        // Example: x 100, width 400 and a projection range of 0.25 to 0.75 give x = round(500 -
        // 300) = 200 and width = round(400 * 0.5) = 200.
        reference.x = Math.round(
            (reference.x + reference.width) - reference.width * mapper.getProjectionRange().getMaximum().doubleValue()
        );

        reference.width = Math.round(
            reference.width * (mapper.getProjectionRange().getMaximum().doubleValue() -
                               mapper.getProjectionRange().getMinimum().doubleValue())
        );

        projector.setProjectionArea(reference);
        break;

      case VERTICAL:          // Vertical is default orientation
      default:
        reference = projector.getProjectionAreaReference();
        // The same rule measured from the bottom edge: y 50, height 300 and a range of 0 to 0.5
        // give y = round(350 - 150) = 200 and height 150.
        reference.y = Math.round(
            (reference.y + reference.height) - reference.height * mapper.getProjectionRange().getMaximum().doubleValue()
        );

        reference.height = Math.round(
            reference.height * (mapper.getProjectionRange().getMaximum().doubleValue() -
                                mapper.getProjectionRange().getMinimum().doubleValue())
        );

        projector.setProjectionArea(reference);
        break;
      }
    }

    return projector;
  }

  /**
   * Sets the coordinate (in pixels) of other axis projected to this one. Value cached on each axis preparation.
   *
   * @param mappedValueCoord coordinate of other axis, projected to this one
   */
  public void setMappedValueCoord(double mappedValueCoord) {
    this.mappedValueCoord = mappedValueCoord;
  }

  /**
   * Returns the coordinate (in pixels) of other axis projected to this one
   *
   * @return coordinate of other axis, projected to this one
   */
  public double getMappedValueCoord() {
    return mappedValueCoord;
  }

  public abstract void prepare(AbstractGraphics g);

  // Paints the whole axis in a fixed order: axis line, arrows, ticks and labels, titles, label
  // shapes, then the zoom rectangle last so it lies over everything else.
  public void draw(AbstractGraphics g) {
    if (!isVisible) {
      return;
    }

    // Skips all work when the axis lies fully outside the area being repainted.
    if (!g.getClipBounds().intersects(bounds)) {
      return;
    }

    // Create layouter
    LinearLabelLayouter layouter = (LinearLabelLayouter) labelSettings.getLabelLayouter().clone();
    // The layouter is a per-draw clone, so switching off sparse mode while a zoom is dragged does
    // not change the shared label settings.
    layouter.setSparseMode(!isZooming);

    drawAxis(g);

    if (arrowSettings.isDrawArrow()) {
      ChartObjectsMap map = getChart().container().getChartObjectsMap();

      drawArrow(g);
      // Registers the arrow polygon in the chart objects map under the ARROW tag, which is why
      // drawArrow must run first.
      map.mapChartObject(this, AxisPaintTags.ARROW, arrowPolygon);

      if (arrowSettings.isArrowTwoway()) {
        drawSecondArrow(g);
        map.mapChartObject(this, AxisPaintTags.ARROW, arrowPolygon2);
      }
    }

    // Runs before titles and labels; subclasses fill the label cache here.
    drawTicksLabels(g, layouter);

    // Titles come from the superclass list and each must be an AxisTitle, as the cast requires.
    List titles = getTitles();
    int size = titles.size();

    for (int i = 0; i < size; i++) {
      drawTitle(g, layouter, (AxisTitle) titles.get(i));
    }

    drawLabels(g, layouter);

    // isZooming is set by the mouse listener on a press with the zoom modifiers and cleared on
    // release or click.
    if (isZooming) {
      drawZoomRectangle(g, dragFrom, dragTo);
    }

    // Clears the title area the layouter gathered, before the clone is discarded.
    layouter.setTitleArea(null);
  }

  public Alignment getAxisAlignment() {
    return axisAlign;
  }

  // Fills a band across the whole projection area between two normalized positions in XOR mode, so
  // the same fill drawn again restores the pixels beneath it.
  protected void drawZoomRectangle(AbstractGraphics g, double p1, double p2) {
    Projector projector = getChart().projector();

    // Uses the unclipped chart projector, not getProjector, so the band spans the full plot area.
    Rectangle2D projAreaReference = getChart().projector().getProjectionAreaReference();
    Rectangle2D zoomBounds = null;
    Point2D pt = new Point2D();
    Color c;

    // XOR colour is taken from the ZOOM_WHITE_INVERT background, then its foreground, then black.
    if (paintStyle.getBackground(AxisPaintTags.ZOOM_WHITE_INVERT) != null) {
      c = paintStyle.getBackground(AxisPaintTags.ZOOM_WHITE_INVERT);
    }
    else if (paintStyle.getForeground(AxisPaintTags.ZOOM_WHITE_INVERT) != null) {
      c = paintStyle.getForeground(AxisPaintTags.ZOOM_WHITE_INVERT);
    }
    else {
      c = Color.black;
    }

    g.setXORMode(c);
    g.setColor(Color.white);

    switch (axisOrientation) {
    case HORIZONTAL:
      // Each position is snapped to the nearest mark of the finest scale before projecting, so the
      // band edges line up with tick marks.
      pt.set(digitizePosition(p1), 0);
      projector.project(pt, pt);
      double posiPt1 = pt.x;

      pt.set(digitizePosition(p2), 0);
      projector.project(pt, pt);
      double posiPt2 = pt.x;

      // The band starts one pixel inside the projection area on the other axis and covers its
      // height less one.
      zoomBounds = new Rectangle2D(Math.min(posiPt1, posiPt2),
                                   projAreaReference.y + 1,
                                   Math.abs(posiPt1 - posiPt2),
                                   projAreaReference.height - 1);

      g.fill(zoomBounds);
      break;

    case VERTICAL:
      pt.set(0, digitizePosition(p1));
      projector.project(pt, pt);
      double posiPt1Y = pt.y;

      pt.set(0, digitizePosition(p2));
      projector.project(pt, pt);
      double posiPt2Y = pt.y;

      zoomBounds = new Rectangle2D(projAreaReference.x + 1,
                                   Math.min(posiPt1Y, posiPt2Y),
                                   projAreaReference.width - 1,
                                   Math.abs(posiPt1Y - posiPt2Y));

      g.fill(zoomBounds);
      break;
    }

    // Restores normal painting so later drawing is not XORed.
    g.setPaintMode();
  }

  // Snaps a normalized position in the range 0 to 1 to the nearest mark of the current finest
  // visible scale; anything outside that range, NaN or infinite, throws IllegalArgumentException.
  protected double digitizePosition(double position) {
    if (Double.isNaN(position) || Double.isInfinite(position) || position < 0 || position > 1) {
      throw new IllegalArgumentException("Position must be a finite number from 0 to 1.");
    }

    AxisScale scale = getFinestScale();

    if (scale != null) {
      return scale.mapMark(scale.findNearestMark(position));
    }

    // With no finest scale set yet, the position is returned unchanged.
    return position;
  }

  /**
   * Returns true if this axis is scrollable
   *
   * @return true if this axis is scrollable
   */
  public boolean isScrollable() {
    return isScrollable;
  }

  /**
   * Set whether enable scrolling for this axis
   *
   * @param isScrollable true if this axis should be scrollable
   */
  public void setScrollable(boolean isScrollable) {
    this.isScrollable = isScrollable;

    // Without a chart or container only the flag is stored; activate attaches the listeners later
    // if the flag is still true.
    if (getChart() == null || getChart().container() == null) {
      return;
    }

    // Attaching needs range to be non-null; the listeners are added and removed together so they
    // stay paired.
    if (isScrollable) {
      range.addListener(rangeListener);
      getChart().container().addMouseMotionListener(mouseMotionListener);
      getChart().container().addMouseListener(mouseListener);
    }
    else {
      getChart().container().removeMouseListener(mouseListener);
      getChart().container().removeMouseMotionListener(mouseMotionListener);
      range.removeListener(rangeListener);
    }
  }

  /**
   * Set visibility for this axis
   *
   * @param isVisible true if this axis is visible
   */
  public void setVisible(boolean isVisible) {
    this.isVisible = isVisible;
  }

  /**
   * Returns true if it is turned on
   *
   * @return true if it is turned on
   */
  public boolean isVisible() {
    return isVisible;
  }

  /**
   * Enable zooming for this axis
   *
   * @param isZoomingEnabled true if zooming is allowed
   */
  public void setZoomingEnabled(boolean isZoomingEnabled) {
    this.isZoomingEnabled = isZoomingEnabled;
  }

  /**
   * Returns whether zooming is allowed
   *
   * @return true if zooming is allowed
   */
  public boolean isZoomingEnabled() {
    return isZoomingEnabled;
  }

  protected abstract Rectangle2D getActiveArea();


  // After the superclass activation, attaches the range and mouse listeners when the axis is
  // scrollable, matching the handling in setScrollable.
  protected void activate() {
    super.activate();

    if (isScrollable) {
      range.addListener(rangeListener);
      getChart().container().addMouseMotionListener(mouseMotionListener);
      getChart().container().addMouseListener(mouseListener);
    }
  }

  // Detaches in the reverse order of activate, before the superclass deactivation runs.
  protected void deactivate() {
    if (isScrollable) {
      getChart().container().removeMouseListener(mouseListener);
      getChart().container().removeMouseMotionListener(mouseMotionListener);
      range.removeListener(rangeListener);
    }

    super.deactivate();
  }

  protected abstract void drawTitle(AbstractGraphics g, LinearLabelLayouter layouter, AxisTitle axisTitle);

  protected abstract void drawLabels(AbstractGraphics g, LinearLabelLayouter layouter);

  // Paints each cached label: a background shape, hit-map entries under both the paint tag and the
  // text tag, then the text; null or empty arrays do nothing.
  protected void drawLabels(AbstractGraphics g, AbstractAxisLabel[] labels) {
    if (labels == null) return;
    if (labels.length == 0) return;

    ChartObjectsMap map = getChart().container().getChartObjectsMap();

    for (AbstractAxisLabel label : labels) {
      String labelString;
      Area labelArea;
      Styles styles;
      Style style;

      // Null labels and labels with empty text are skipped without painting or mapping.
      if (label == null) continue;
      if (label.getText().length() == 0) continue;

      labelString = label.getText();
      style = this.style;
      // Per-label style is looked up in the metadata and data models by label text and index,
      // falling back to the axis style when none is found.
      styles = (Styles) SeriesHelper.getMetaData(metaModel, dataModel, DataColumnType.STYLE, labelString, label.getIndex());

      if (styles != null) {
        style = styles.getStyle();
      }

      TextStyle textStyle = style.getTextStyle();

      if (label.isKeyLabel()) {
        Color color = textStyle.getColor(AxisTextPaintTags.KEY_LABEL);

        // A missing colour for the label's kind skips the label completely, so it is neither
        // painted nor mapped.
        if (color == null) {
          continue;
        }

        g.setColor(color);
      }
      else {
        Color color = textStyle.getColor(AxisTextPaintTags.LABEL);

        if (color == null) {
          continue;
        }

        g.setColor(color);
      }

      labelArea = label.getLabelArea();

      if (label.isKeyLabel()) {
        // Key labels and ordinary labels use separate tags, so each can be styled and hit-tested
        // on its own.
        ShapePainter.paint(g, AxisPaintTags.KEY_LABEL, getPaintStyle().getPaintMode(AxisPaintTags.KEY_LABEL), labelArea, style);
        map.mapChartObject(this, AxisPaintTags.KEY_LABEL, labelArea);
        map.mapChartObject(this, AxisTextPaintTags.KEY_LABEL, labelArea);

      }
      else {
        ShapePainter.paint(g, AxisPaintTags.LABEL, getPaintStyle().getPaintMode(AxisPaintTags.LABEL), labelArea, style);
        map.mapChartObject(this, AxisPaintTags.LABEL, labelArea);
        map.mapChartObject(this, AxisTextPaintTags.LABEL, labelArea);
      }

      // Text is painted last so it lies over the label's background shape.
      label.paint(g);
    }
  }

  protected abstract Axis2D[] getZoomableAxes();

  public Object getMappedValue() {
    return mappedValue;
  }

  public Axis getMappedAxis() {
    return mappedAxis;
  }

  public void setAxisPosition(Axis axis, Object value) {
    mappedAxis = axis;
    mappedValue = value;
  }

  public TickSettings getTickSettings() {
    return tickSettings;
  }

  public ArrowSettings getArrowSettings() {
    return arrowSettings;
  }

  public LabelSettings getLabelSettings() {
    return labelSettings;
  }

  public MetaDataModel getMetaDataModel() {
    return metaModel;
  }

  public Polygon2D getArrowPolygon() {
    return arrowPolygon;
  }

  /**
   * Draws an axis
   *
   * @param g canvas to draw on
   */
  protected abstract void drawAxis(AbstractGraphics g);

  // Total space a tick takes out from the axis line; for example length 5 and offset 2 give 7.
  protected int getTickLength() {
    return tickSettings.getTickLength() + tickSettings.getTickOffset();
  }

  // Scratch rectangle reused by createAxisLabel; its contents hold only until the next call.
  private Rectangle2D tempRect;

  // Measures the rotated text, places its rotation point next to the ticks on the side given by
  // alignment and tick layout, and wraps the painter and its preferred bounds in a new AxisLabel.
  protected AxisLabel createAxisLabel(String labelString, Rectangle2D area, Font font, double labelPosition,
                                      double maxLabelExtent, double tickLength, double tickOffset, double labelRotation,
                                      FontMetrics fontMetrics, int i, int j, boolean keyLabel, Orientation textOrientation) {
    double offsetX = 0, offsetY = 0;
    AxisLabel label;
    RotatedLabelPainter labelPainter = labelSettings.getTextPaintMode().getPainter();

    // Configure label labelPainter
    labelPainter.setText(labelString);
    labelPainter.setRotationAngle(labelRotation);

    if (tempRect == null) {
      tempRect = new Rectangle2D();
    }

    Rectangle2D stringArea = tempRect;
    // The painter writes the full bounds of the rotated text into the scratch rectangle.
    labelPainter.getFullAreaBounds(fontMetrics, stringArea);
    Point2D rotPoint = labelPainter.getRotationPoint();

    if (rotPoint == null) {
      rotPoint = new Point2D();
    }

    // Vertical text is placed beside the axis: for a LEFT alignment it is set against the area's
    // right edge, otherwise at its left edge.
    if (textOrientation == Orientation.VERTICAL) {
      if (axisAlign == Alignment.LEFT) {
        if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
          // Example: area x 0 and width 60, tick length 5, offset 2 and text width 30 give offsetX
          // = 60 - 5 - 2 - 30 = 23.
          offsetX = area.x + area.width - tickLength - tickOffset - stringArea.width;
        }
        else {
          offsetX = area.x + area.width - tickOffset - stringArea.width;
        }
      }
      else {
        if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
          offsetX = area.x + tickLength + tickOffset;
        }
        else {
          offsetX = area.x + tickOffset;
        }
      }

      // maxLabelExtent moves the anchor along the axis: with text height 10, an extent of 0 places
      // it at labelPosition - 5, which centres the text, and an extent of 1 places it at
      // labelPosition.
      rotPoint.set(offsetX, labelPosition - stringArea.height * 0.5 + stringArea.height * 0.5 * maxLabelExtent);
    }
    else {
      // Horizontal text for a BOTTOM alignment starts below the area's top edge; otherwise it is
      // set above the bottom edge with one more pixel of clearance.
      if (axisAlign == Alignment.BOTTOM) {
        if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
          offsetY = area.y + tickLength + tickOffset;
        }
        else {
          offsetY = area.y + tickOffset;
        }
      }
      else {
        if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
          offsetY = area.y + area.height - tickLength - tickOffset - stringArea.height - 1;
        }
        else {
          offsetY = area.y + area.height - tickOffset - stringArea.height - 1;
        }
      }

      // The same centring rule as the vertical case, using text width: width 40 with extent 0
      // gives labelPosition - 20.
      rotPoint.set(labelPosition - stringArea.width * 0.5 + stringArea.width * 0.5 * maxLabelExtent, offsetY);
    }

    // The rotation point and relative position must be set before getPreferredBounds, because that
    // call measures from them.
    labelPainter.setRotationPoint(rotPoint);
    labelPainter.setRelativePosition(getLabelSettings().getRelativeLabelPosition());

    Rectangle2D preciseBounds = labelPainter.getPreferredBounds(fontMetrics);
    label = new AxisLabel(i, preciseBounds, font, labelString, labelPainter, fontMetrics,
                          textOrientation, j, keyLabel);

    return label;
  }

  /**
   * Draw ticks and labels. Also populate labels cache
   */
  protected abstract void drawTicksLabels(AbstractGraphics g, LinearLabelLayouter layouter);

  /**
   * Returns the axis alignment.
   *
   * @return the axis alignment
   */
  public Alignment getAxisAlign() {
    return axisAlign;
  }

  /**
   * Sets the axis align.
   *
   * @param axisAlign the new axis align
   */
  public void setAxisAlign(Alignment axisAlign) {
    this.axisAlign = axisAlign;
  }

  // Exposes the three cached settings objects for the TICK, ARROW and LABEL style types and defers
  // every other type to the superclass.
  public AbstractStyle<?> getStyle(StyleType type) {
    if (type == StyleType.TICK) {
      return tickSettings;
    }
    else if (type == StyleType.ARROW) {
      return arrowSettings;
    }
    else if (type == StyleType.LABEL) {
      return labelSettings;
    }

    return super.getStyle(type);
  }

  // Turns a press with modifier keys into the start of a zoom or pan, applies or resets the zoom,
  // and switches the zoomable axes into and out of adjusting mode.
  class MouseListenerImpl
      extends MouseAdapter
      implements Serializable {

    private static final long serialVersionUID = 4757036764602970015L;

    /* Mouse state. Set to true if user pressed Zoom mask keys */
    private boolean pressedZoomMask;

    /* Point of axis, where mouse should be pressed to begin drag operation */
    private Point2D topPoint;

    /* Orientation of axis that should pick drag operation */
    private Orientation axisOrientation;

    /**
     * topPoint is the normalized point whose projection marks the far end of the axis for position
     * calculations.
     */
    public MouseListenerImpl(Point2D topPoint, Orientation axisOrientation) {
      this.topPoint = topPoint;
      this.axisOrientation = axisOrientation;
    }

    /**
     * Starts a gesture only for unconsumed presses inside the active area, and only when the held
     * modifiers select a zoom or pan that is allowed.
     */
    public void mousePressed(MouseEvent e) {
      Point pt = e.getPoint();
      Rectangle2D activeArea = getActiveArea();

      // Ignore if not in axis area
      if (!e.isConsumed() && activeArea.contains(new Point2D(pt.x, pt.y))) {
        int xyZoom;
        switch (axisOrientation) {
        // Modifier masks come from chart style flags: one per orientation for zooming and a shared
        // one for scrolling.
        case HORIZONTAL: xyZoom = getChart().getStyle().getFlag(".", "xZoomInModifiers"); break;
        default: xyZoom = getChart().getStyle().getFlag(".", "yZoomInModifiers"); break;
        }

        int scrolling = getChart().getStyle().getFlag(".", "scrollModifiers");
        // All bits of the zoom mask must be held; with a mask of SHIFT plus CTRL, SHIFT alone does
        // not start a zoom.
        isZooming = (e.getModifiersEx() & xyZoom) == xyZoom;
        // Stored before the early returns below, so mouseClicked can tell whether the press used
        // the zoom mask.
        pressedZoomMask = isZooming;

        if (isZooming && !isZoomingEnabled) {
          return;
        }

        // Without the zoom mask, panning needs all scroll modifier bits and a scrollable axis.
        if (!isZooming && ((e.getModifiersEx() & scrolling) != scrolling || !isScrollable)) {
          return;
        }

        if (isZooming && e.isConsumed()) {
          return;
        }

        Projector projector = getChart().projector();
        Rectangle2D projection = projector.getProjectionAreaReference();
        // Pixel positions of normalized 0 and of topPoint give the span the click is measured
        // against.
        Point2D pt1 = new Point2D(0, 0);
        projector.project(pt1, pt1);
        Point2D pt2 = new Point2D();
        projector.project(topPoint, pt2);
        mouseClick = e.getPoint();

        // Probe point pinned to the projection edge on the other coordinate, so the containment
        // test checks only the position along this axis.
        Point2D mouseClick = new Point2D();
        switch (axisOrientation) {
        default:
          mouseClick.x = projection.x;
          mouseClick.y = Axis2D.this.mouseClick.y;
          break;

        case HORIZONTAL:
          mouseClick.x = Axis2D.this.mouseClick.x;
          mouseClick.y = projection.y;
          break;
        }
        
        if (projection.contains(mouseClick)) {
          switch (axisOrientation) {
          // Example: pt1.x 100, pt2.x 500 and a click at x 200 give dragFrom = dragTo = 0.25.
          case HORIZONTAL: dragTo = dragFrom = (Axis2D.this.mouseClick.x - pt1.x) / (pt2.x - pt1.x); break;
          default: dragTo = dragFrom = (Axis2D.this.mouseClick.y - pt1.y) / (pt2.y - pt1.y); break;
          }
          
          // A pan puts every zoomable axis into adjusting mode, which turns on draft drawing; a
          // zoom starts with it off.
          setAxisAdjusting(!isZooming);
        }
      }
    }

    /**
     * A click inside the active area ends any zoom; if the press used the zoom mask and zooming is
     * enabled, it widens the range to undo a zoom.
     */
    public void mouseClicked(MouseEvent e) {
      Point pt = e.getPoint();
      Rectangle2D activeArea = getActiveArea();

      // Ignore if not in axis area
      if (!e.isConsumed() && activeArea.contains(new Point2D(pt.x, pt.y))) {
        isZooming = false;

        // Zooming reseting will occur if..
        if (!e.isConsumed() && pressedZoomMask && isZoomingEnabled) {
          // Widens by one range width on each side: a range of 0.2 to 0.4 becomes 0.0 to 0.6.
          double axisRange = range.getMaximum().doubleValue() - range.getMinimum().doubleValue();
          double rangeStart = range.getMinimum().doubleValue() - axisRange;
          double rangeEnd = range.getMaximum().doubleValue() + axisRange;

          Axis2D[] axesToReset = getZoomableAxes();

          for (Axis2D axis : axesToReset) {
            // Only zoomable axes whose mapper equals this axis's mapper receive the widened range.
            if (getMapper().equals(axis.getMapper())) {
              axis.range.setRange(rangeStart, rangeEnd);
            }
          }

          // If reset is happened, then zoom can be applied
          isMoreZoomAvailable = true;
        }
      }
    }

    /**
     * Finishes the gesture started in mousePressed; a release with no recorded press does nothing.
     */
    public void mouseReleased(MouseEvent e) {
      if (mouseClick == null) {
        return;
      }

      // Applies a zoom only while zooming and further zoom is possible; otherwise the pan ends and
      // adjusting mode is switched off.
      if (isZooming && isMoreZoomAvailable) {
        double a = digitizePosition(dragFrom),
               b = digitizePosition(dragTo);

        if (!Double.isNaN(a) && !Double.isNaN(b)) {
          dragFrom = a;
          dragTo = b;

          double axisRange = range.getMaximum().doubleValue() - range.getMinimum().doubleValue();
          // New bounds are fractions of the current range, clamped to 0 and 1: a range of 0.2 to
          // 0.6 with a drag from 0.25 to 0.75 gives 0.3 to 0.5.
          double rangeStart = Math.max(0, range.getMinimum().doubleValue() + axisRange * Math.min(dragFrom, dragTo));
          double rangeEnd = Math.min(1, range.getMinimum().doubleValue() + axisRange * Math.max(dragFrom, dragTo));

          Axis2D[] affectedAxes = getZoomableAxes();

          for (Axis2D axis : affectedAxes) {
            AxisMapper mapper = axis.getMapper();

            // For math mappers the zoom is refused once the visible range's precision places reach
            // the maximum fraction digits the chart locale's number format shows.
            if (mapper instanceof MathAxisMapper) {
              NormalizedMathRange visibleRange = (NormalizedMathRange) ((MathAxisMapper) mapper).getVisibleRange();
              int maximumFractionDigits = NumberFormat.getInstance(getChart().getLocale()).getMaximumFractionDigits();

              if (maximumFractionDigits <= visibleRange.getPrecisionPlaces()) {
                isMoreZoomAvailable = false;
              }
              else {
                axis.range.setRange(rangeStart, rangeEnd);
                // The flag takes the range's own answer after each zoom step.
                isMoreZoomAvailable = axis.range.isMoreZoomAvailable();
              }
            }
            else {
              // Other mappers always receive the new range.
              axis.range.setRange(rangeStart, rangeEnd);
            }
          }
        }

        // Marks the release as handled after a zoom is applied.
        e.consume();
      }
      else {
        setAxisAdjusting(false);
      }

      // Both reset on every recorded release, so a new gesture needs a new press.
      isZooming = false;
      mouseClick = null;
    }

    /**
     * Sets or clears adjusting mode on every axis getZoomableAxes returns, not only this one.
     */
    private void setAxisAdjusting(boolean isAdjusting) {
      // Set axis in adjusting state
      Axis2D[] axesToReset = getZoomableAxes();

      for (Axis2D axis : axesToReset) {
        axis.range.setIsAdjusting(isAdjusting);
      }
    }
  }

  // Tracks the pointer while a button is held after a recorded press, either repainting the zoom
  // band or panning the range.
  class MouseMotionListenerImpl
      extends MouseMotionAdapter
      implements Serializable {

    private static final long serialVersionUID = 4665654328435222062L;

    /* Point of axis, where mouse should be pressed to begin drag operation */
    private Point2D onePoint;

    /* Orientation of this axis */
    private Orientation axisOrientation;

    /**
     * onePoint is the normalized point whose projection marks the far end of the axis.
     */
    public MouseMotionListenerImpl(Point2D onePoint, Orientation axisOrientation) {
      this.onePoint = onePoint;
      this.axisOrientation = axisOrientation;
    }

    public void mouseDragged(MouseEvent e) {
      Point pt = e.getPoint();
      Rectangle2D activeArea = getActiveArea();

      // Drags without an accepted press, or outside the active area, are ignored.
      if (mouseClick == null) {
        return;
      }

      if (!activeArea.contains(new Point2D(pt.x, pt.y))) {
        return;
      }

      // Unlike mousePressed, which uses the chart projector, positions here are measured with this
      // axis's narrowed projector.
      Projector projector = getProjector();
      Rectangle2D projectionRef = projector.getProjectionAreaReference();

      Point2D valueA = new Point2D();
      valueA.set(0, 0);
      projector.project(valueA, valueA);

      double minCoordX = valueA.x;
      double minCoordY = valueA.y;

      Point2D valueB = new Point2D();
      valueB.set(onePoint);
      projector.project(valueB, valueB);

      double maxCoordX = valueB.x;
      double maxCoordY = valueB.y;

      double trackData;

      if (axisOrientation == Orientation.HORIZONTAL) {
        // Normalized pointer position: minCoordX 100, maxCoordX 500 and pointer x 300 give 0.5.
        trackData = (pt.x - minCoordX) / (maxCoordX - minCoordX);
      }
      else {
        trackData = (pt.y - minCoordY) / (maxCoordY - minCoordY);
      }

      // Only track while the mouse stays within the projection area
      Point2D trackPoint2 = new Point2D();

      switch (axisOrientation) {
      case HORIZONTAL:
        trackPoint2.x = pt.x;
        trackPoint2.y = projectionRef.y;
        break;

      default:
        trackPoint2.x = projectionRef.x;
        trackPoint2.y = pt.y;
        break;
      }

      // The pointer is tracked only while its position along this axis lies within the projection
      // area.
      if (projectionRef.contains(trackPoint2)) {
        if (isZooming && isMoreZoomAvailable) {
          // While zooming, only a repaint is needed; draw shows the band between dragFrom and
          // dragTo.
          getChart().repaint();
        }
        else {
          // Axis will be shifted and repainted later, not here
          double transformDelta = dragTo - trackData;
          // Pan step: range width 0.4, dragTo 0.5 and trackData 0.45 give a delta of 0.05 and move
          // the minimum up by 0.02.
          double axisRange = range.getMaximum().doubleValue() - range.getMinimum().doubleValue();
          range.setMinimum(range.getMinimum().doubleValue() + axisRange * transformDelta);
        }

        // dragTo takes the latest position, so each pan step uses only the movement since the
        // previous event.
        dragTo = trackData;
      }
    }
  }

  // Registered with range only while the axis is scrollable and active, and reacts to adjusting,
  // shift and change events from it.
  class RangeListener
      implements AxisMapperRangeListener, Serializable {

    private static final long serialVersionUID = 4719602252807488651L;

    public void rangeAdjusting(AxisMapperRange selection) {
      // Draft mode is used while the range is being adjusted
      getChart().setDraftMode(selection.isAdjusting());
    }

    public void rangeShifted(AxisMapperRange selection) {
      // Shifts outside adjusting mode cause no repaint here.
      if (selection.isAdjusting()) {
        getChart().repaint();
      }
    }

    /**
     * Recomputes whether another zoom step is possible from this axis's own range, not from the
     * range the event passes in.
     */
    public void rangeChanged(AxisMapperRange range) {
      // Further zooming is possible while the range is wider than the smallest zoom step
      isMoreZoomAvailable = (Axis2D.this.range.getMaximum().doubleValue() - Axis2D.this.range.getMinimum().doubleValue() > NumberUtil.getSmallestZoomStep());
    }
  }
}
