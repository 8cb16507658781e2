package lt.selmera.chart;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.chart2D.Axis2D;
import lt.selmera.chart.chart2D.PlaneMapper2D;
import lt.selmera.util.TextPainter;

/**
 * Paints a string text on a chart, at the position specified by mappers. Text is painted using style
 * specified in the context belonging to this marker (context "textMarker" by default).
 * @see AbstractChartObject#style
 */
public class TextMarker extends AbstractChartObject {
  /**
   * Used to specify {@link #xAlignment} and {@link #yAlignment}
   */
  public static final int CENTER = 1;
  /**
   * Used to specify {@link #yAlignment}
   */
  public static final int TOP = 2;
  /**
   * Used to specify {@link #xAlignment}
   */
  public static final int LEFT = 2;
  /**
   * Used to specify {@link #xAlignment}
   */
  public static final int RIGHT = 3;
  /**
   * Used to specify {@link #yAlignment}
   */
  public static final int BOTTOM = 3;
  /**
   * Plane mapper assigned during construction.
   */
  protected final PlaneMapper mapper;
  /**
   * X-axis mapper specified as an argument during construction.
   */
  protected final AxisMapper xMapper;
  /**
   * Y-axis mapper specified as an argument during construction.
   */
  protected final AxisMapper yMapper;
  /**
   * Painted text is generated from this object.
   */
  protected TextPainter textPainter;
  /**
   * Position of the text marker.
   * @see #LEFT
   * @see #RIGHT
   * @see #CENTER
   */
  protected int xAlignment = CENTER;
  /**
   * Position of the text marker.
   * @see #TOP
   * @see #BOTTOM
   * @see #CENTER
   */
  protected int yAlignment = CENTER;
  /**
   * Raw horizontal position of this marker. The value stored must be compatible with the xMapper
   * of this marker. If absent, the x coordinate 0.0 is used.
   */
  protected Object xPos;
  /**
   * Raw vertical position of this marker. The value stored must be compatible with the yMapper
   * of this marker. If absent, the y coordinate 0.0 is used.
   */
  protected Object yPos;

  /**
   * Position of the marker must be set by calling {@link #setPosition}, and alignment by
   * {@link #setAlignment}.
   * @param text to paint
   * @param xAxis to map raw horizontal position to the plane mapper of the chart
   * @param yAxis to map raw vertical position to the plane mapper of the chart
   */
  public TextMarker(String text, Axis2D xAxis, Axis2D yAxis) {
    // A null axis gives a null mapper. The matching position must then stay null, because draw
    // maps a position only when it is non-null.
    this(text,
         new PlaneMapper2D(),
         xAxis == null ? null : xAxis.getMapper(),
         yAxis == null ? null : yAxis.getMapper());
  }

  /**
   * Constructs and initializes arguments of new text marker.
   */
  public TextMarker(String text, PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
    style.setTag("textMarker");
    this.mapper = mapper;
    this.xMapper = xMapper;
    this.yMapper = yMapper;
    this.textPainter = new TextPainter(text);
  }
  /**
   * Replaces text of this painter
   */
  public void setText(String text) {
    this.textPainter = new TextPainter(text);
  }
  /**
   * Parameters are raw positions compatible with x and y axis mappers.
   */
  public void setPosition(Object xPos, Object yPos) {
    this.xPos = xPos;
    this.yPos = yPos;
  }
  /**
   * Sets a position of this object relative to position of reference point.
   * @param xAlignment is of {LEFT, RIGHT, CENTER} values
   * @param yAlignment is of {TOP, BOTTOM, CENTER} values
   */
  public void setAlignment(int xAlignment, int yAlignment) {
    this.xAlignment = xAlignment;
    this.yAlignment = yAlignment;
  }
  /**
   * @return horizontal alignment, one of the values: {LEFT, RIGHT, CENTER}.
   */
  public int getHAlignment() {
    return xAlignment;
  }
  /**
   * @return vertical alignment, one of the values: {TOP, BOTTOM, CENTER}.
   */
  public int getVAlignment() {
    return yAlignment;
  }
  /**
   * Returns a copy of the chart projector whose projection area is narrowed to the
   * projection range of the y axis mapper, if one is set.
   */
  public Projector getProjector() {
    // The chart's projector is cloned so that narrowing the area below does not affect other chart
    // objects.
    Projector projector = (Projector)chart().projector().clone();
    if (yMapper != null) {
      Rectangle r = projector.getProjectionArea();
      // Screen y grows downward, so the range maximum becomes the top edge. For area y=0,
      // height=400 and range 0.25..0.75: y=100, height=200.
      r.y = (int)(r.y + r.height - r.height * yMapper.getProjectionRange().getMaximum());
      r.height = (int)(r.height * (yMapper.getProjectionRange().getMaximum() - yMapper.getProjectionRange().getMinimum()));
      projector.setProjectionArea(r);
    }
    return projector;
  }

  public void draw(Graphics g) {
    // Text markers are skipped entirely in draft mode.
    if (chart().isDraftMode()) {
      return;
    }
    g.setFont(style.getFont());
    double x = 0.0, y = 0.0;
    if (xPos != null)
      x = xMapper.map(xPos);
    if (yPos != null)
      y = yMapper.map(yPos);
    Projector projector = getProjector();
    NormalizedPoint p = mapper.map(0.0, 0.0);
    Point pt = projector.project(mapper.map(x, y, p));
    int xx = pt.x, yy = pt.y;
    Dimension minSize = textPainter.getMinimumSize(g);
    int width = minSize.width, height = minSize.height;
    // LEFT puts the whole box left of the point, with text right-aligned in it. For a point at
    // x=100 and width 40: LEFT spans 60..100, CENTER 80..120, otherwise 100..140.
    if (xAlignment == LEFT) {
      xx -= width;
      textPainter.setHorizontalAlignment(RIGHT);
    }
    else
    if (xAlignment == CENTER) {
      xx -= width/2;
      textPainter.setHorizontalAlignment(CENTER);
    } else {
      textPainter.setHorizontalAlignment(LEFT);
    }
    // TOP places the box above the point, bottom-aligned. Any value other than TOP or CENTER
    // places it below.
    if (yAlignment == TOP) {
      yy -= height;
      textPainter.setVerticalAlignment(BOTTOM);
    }
    else
    if (yAlignment == CENTER) {
      yy -= height/2;
      textPainter.setVerticalAlignment(CENTER);
    } else {
      textPainter.setVerticalAlignment(TOP);
    }
    // The background is filled only when one is set, and before the text so the text stays on top.
    if (style.getBackground() != null) {
      g.setColor(style.getBackground());
      g.fillRect(xx, yy, width, height);
    }
    g.setColor(style.getForeground());
    textPainter.paint(g, new Rectangle(xx, yy, width, height));
  }
}
