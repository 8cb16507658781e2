/*
 * Draws error bars for a bar series: for each data index it draws a bar from the y value minus the
 * negative error to the y value plus the positive error, or plus and minus the symmetric error,
 * with caps at both ends. Series that share a y axis mapper register with one shared manager kept
 * in a static registry. activate and deactivate add and remove a series, and the static layout
 * call runs every manager's layoutSeries. At each draw an ErrorRenderContext fixes the pixel sizes
 * from the manager's unit length. Its reused ErrorBarRenderContext places one index at a time and
 * builds the rectangle that drawing, hit clipping and getBoundsInRange all share. Per-chart
 * spacing values live in static tables and are clamped to the range 0 to 1.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.Chart;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.LinkComponentBase;

/**
 * Builds on BarSeries: determineBarPosition supplies each bar's top, and the error deltas are
 * added to that top.
 */
public class ErrorBarSeries extends BarSeries {
  /**
   * Typed view of the error model; the constructor sets it only when branchFlag is false.
   */
  protected ErrorBarDataModel model;

  // One manager per y axis mapper, shared by all error bar series on that axis.
  private static final Hashtable managerRegistry = new Hashtable();
  /**
   * The y axis mapper object itself serves as the registry key, so every series built on the same
   * mapper reaches the same manager for its whole life.
   */
  private final Object mapperKey;
  /**
   * Fraction of the manager's unit length used as the bar width; with a unit length of 1.0 the bar
   * is 0.3 mapped x units wide.
   */
  private float capWidth = 0.3F;
  /**
   * Moves the bar's left edge by unitLength * (capOffset - 0.5); 0.35 gives -0.15 units, which
   * together with capWidth 0.3 centres the bar on its x value.
   */
  private float capOffset = 0.35F;

  /**
   * Spacing values keyed by Chart; a chart with no entry gets the default from the getter.
   */
  protected static final Hashtable seriesSpacings = new Hashtable();
  protected static final Hashtable barSpacings = new Hashtable();

  public ErrorBarSeries(ErrorBarDataModel model, PlaneMapper planeMapper, AxisMapper xAxisMapper, AxisMapper yAxisMapper) {
    super(model, planeMapper, xAxisMapper, yAxisMapper);
    this.style.setTag(decodeString(""));
    // yMapper is read only after the super constructor has set it, so the key is the mapper that
    // this series really uses.
    this.mapperKey = this.yMapper;
    if (!LinkComponentBase.branchFlag) {
      // The first series on a mapper creates the manager, and later series on that mapper reuse
      // it.
      if (!managerRegistry.containsKey(this.mapperKey)) {
        managerRegistry.put(this.mapperKey, new ErrorBarSeriesManager());
      }

      this.model = model;
      this.style.setColor(decodeString(""), this.style.getColor(decodeString("")));
    }

  }

  /**
   * Each series built this way gets its own new PlaneMapper2D, while the axes provide the shared
   * mappers.
   */
  public ErrorBarSeries(ErrorBarDataModel model, Axis2D xAxis, Axis2D yAxis) {
    this(model, new PlaneMapper2D(), xAxis.getMapper(), yAxis.getMapper());
  }

  /**
   * Error bars add no legend symbol, so callers get null here and from the overloads below.
   */
  public LegendSymbol createLegendSymbol() {
    return null;
  }

  public LegendSymbol createLegendSymbol(int index) {
    return null;
  }

  public Legend.Entry[] createLegendEntries() {
    return null;
  }

  /**
   * Registers with the shared manager only once the series belongs to a chart, so layout and unit
   * length can see it.
   */
  protected void activate() {
    boolean altFlow = LinkComponentBase.branchFlag;
    super.activate();
    Object target = this.chart();
    if (!altFlow) {
      // Not yet attached to a chart: nothing is registered, and a later activation can register
      // it.
      if (target == null) {
        return;
      }

      target = managerRegistry.get(this.mapperKey);
    }

    if (!altFlow) {
      if (target == null) {
        return;
      }

      target = managerRegistry.get(this.mapperKey);
    }

    ((ErrorBarSeriesManager)target).register(this);
  }

  /**
   * Leaves the manager before the base class deactivates; when branchFlag is false a missing
   * manager is tolerated.
   */
  protected void deactivate() {
    ErrorBarSeriesManager manager = (ErrorBarSeriesManager)managerRegistry.get(this.mapperKey);
    if (!LinkComponentBase.branchFlag) {
      if (manager != null) {
        ((ErrorBarSeriesManager)managerRegistry.get(this.mapperKey)).unregister(this);
      }
    } else {
      manager.unregister(this);
    }

    super.deactivate();
  }

  /**
   * Walks a snapshot of every manager in the static registry and passes the same chart to each
   * one; managers are not filtered by chart here.
   */
  public static void layout(Chart chart) {
    ErrorBarSeriesManager[] managers = getManagers();
    int index = 0;
    // checkEnd alternates the loop between the bound test and the call, so each manager is handled
    // exactly once.
    boolean checkEnd = !LinkComponentBase.branchFlag;

    while (true) {
      if (checkEnd) {
        if (index >= managers.length) {
          return;
        }

        checkEnd = false;
        continue;
      }

      managers[index].layoutSeries(chart);
      ++index;
      checkEnd = true;
    }
  }

  /**
   * Clamps into [0, 1] before storing: 1.5 becomes 1.0, -0.2 becomes 0.0, and 0.4 is kept.
   */
  public static void setSeriesSpacing(Chart chart, float spacing) {
    boolean altFlow = LinkComponentBase.branchFlag;
    // The first comparison is against the upper limit; after any clamp it is recomputed against
    // zero for the lower limit.
    int comparison = spacing > 1.0F ? 1 : spacing == 1.0F ? 0 : -1;
    if (!altFlow) {
      if (comparison > 0) {
        spacing = 1.0F;
      }

      comparison = spacing < 0.0F ? -1 : spacing == 0.0F ? 0 : 1;
    }

    if (comparison < 0) {
      spacing = 0.0F;
    }

    seriesSpacings.put(chart, new Float(spacing));
  }

  /**
   * Same clamping into [0, 1] as setSeriesSpacing, stored in the bar table.
   */
  public static void setBarSpacing(Chart chart, float spacing) {
    boolean altFlow = LinkComponentBase.branchFlag;
    int comparison = spacing > 1.0F ? 1 : spacing == 1.0F ? 0 : -1;
    if (!altFlow) {
      if (comparison > 0) {
        spacing = 1.0F;
      }

      comparison = spacing < 0.0F ? -1 : spacing == 0.0F ? 0 : 1;
    }

    if (comparison < 0) {
      spacing = 0.0F;
    }

    barSpacings.put(chart, new Float(spacing));
  }

  /**
   * Returns 0.2 when setSeriesSpacing was never called for this chart.
   */
  public static float getSeriesSpacing(Chart chart) {
    Float spacing = (Float)seriesSpacings.get(chart);
    Float result = spacing;
    if (!LinkComponentBase.branchFlag) {
      if (spacing == null) {
        return 0.2F;
      }

      result = spacing;
    }

    return result;
  }

  /**
   * Returns 0.7 when setBarSpacing was never called for this chart.
   */
  public static float getBarSpacing(Chart chart) {
    Float spacing = (Float)barSpacings.get(chart);
    Float result = spacing;
    if (!LinkComponentBase.branchFlag) {
      if (spacing == null) {
        return 0.7F;
      }

      result = spacing;
    }

    return result;
  }

  // States: 0 reads the x value, 1 checks the values are present, 2 draws the bar, 3 stops.
  private void drawBars(Graphics graphics, ErrorBarSeries.ErrorRenderContext context) {
    boolean altFlow = LinkComponentBase.branchFlag;
    Projector projector = this.getProjector();
    projector.getProjectionArea();
    Point point = new Point();
    // A fresh list on each draw pairs every bar drawn with its index and pixel rectangle, so
    // rectangles from the previous draw do not remain.
    this.clipList = new IndexedClipList();
    int index = 0;
    boolean checkEnd = !altFlow;

    while (true) {
      skip: {
        Object value = null;
        int state;
        if (checkEnd) {
          // When the index reaches the value count, state 3 ends the method.
          if (index < this.model.getValueCount()) {
            checkEnd = false;
            continue;
          }

          state = 3;
        } else {
          value = this.model;
          if (!altFlow) {
            // Symmetric models need the x value, the y value and the symmetric error; if any is
            // null the index is skipped through the labelled block.
            if (((ErrorBarDataModel)value).isSymmetric()) {
              Object entry = this.model.getXValueAt(index);
              if (entry == null) {
                break skip;
              }

              entry = this.model.getYValueAt(index);
              if (entry == null) {
                break skip;
              }

              entry = this.model.getSymmetricErrorAt(index);
              if (entry == null) {
                break skip;
              }

              state = 2;
            } else {
              // Asymmetric models go through state 0, which reads x, and then state 1, which also
              // needs y, the positive error and the negative error to be non-null.
              state = 0;
            }
          } else {
            state = 1;
          }
        }

        while (true) {
          switch (state) {
            case 0:
              value = this.model.getXValueAt(index);
              state = 1;
              continue;
            case 1:
              if (!altFlow) {
                if (value == null) {
                  break;
                }

                value = this.model.getYValueAt(index);
                if (value == null) {
                  break;
                }

                value = this.model.getPositiveErrorAt(index);
                if (value == null) {
                  break;
                }

                value = this.model.getNegativeErrorAt(index);
              }

              if (value == null) {
                break;
              }

              state = 2;
              continue;
            case 2: {
              // Places the shared bar context at this index; the context returned is the same
              // object for every index.
              ErrorBarRenderContext barContext = context.selectIndex(index);
              double xPosition = ErrorBarRenderContext.getXPosition(barContext);
              // A bar that ends left of 0 is skipped; one that starts right of 1 moves to state 3
              // and returns, so no index after it is drawn.
              double barEnd = xPosition + context.barWidth;
              int comparison = barEnd < 0.0D ? -1 : barEnd == 0.0D ? 0 : 1;
              if (!altFlow) {
                if (comparison < 0) {
                  break;
                }

                comparison = xPosition > 1.0D ? 1 : xPosition == 1.0D ? 0 : -1;
              }

              if (comparison > 0) {
                state = 3;
                continue;
              }

              Rectangle rectangle = barContext.computeRectangle();
              // The decimal index is the style key, so stroke and colour can be set per point.
              String key = new StringBuffer().append("").append(index).toString();
              Graphics2DFallback.strategy.setStroke(graphics, this.style.getStroke(key));
              graphics.setColor(this.style.getColor(key, decodeString("")));
              // Projects the unshifted x value at y 0; in horizontal mode its screen x becomes the
              // stem position between the two caps.
              double mappedX = this.xMapper.map(this.model.getXValueAt(index));
              projector.project(this.planeMapper.map(mappedX, 0.0D), point);
              if (!altFlow) {
                // With horizontal set, the error runs along screen y, with horizontal caps at the
                // top and bottom edges; otherwise it runs along screen x, with vertical caps at
                // both ends and a stem through the middle row.
                if (!context.horizontal) {
                  graphics.drawLine(rectangle.x, rectangle.y, rectangle.x, rectangle.y + rectangle.height);
                  graphics.drawLine(rectangle.x + rectangle.width, rectangle.y, rectangle.x + rectangle.width, rectangle.y + rectangle.height);
                  // The middle row is (2y + h) / 2 in integer division, so y 10 and h 7 give 13.
                  graphics.drawLine(rectangle.x, (2 * rectangle.y + rectangle.height) / 2, rectangle.x + rectangle.width, (2 * rectangle.y + rectangle.height) / 2);
                } else {
                  graphics.drawLine(rectangle.x, rectangle.y, rectangle.x + rectangle.width, rectangle.y);
                  graphics.drawLine(rectangle.x, rectangle.y + rectangle.height, rectangle.x + rectangle.width, rectangle.y + rectangle.height);
                  graphics.drawLine(point.x, rectangle.y, point.x, rectangle.y + rectangle.height);
                }
              } else {
                graphics.drawLine(point.x, rectangle.y, point.x, rectangle.y + rectangle.height);
              }

              // Clears the point's stroke so that it does not carry over to later drawing with
              // this Graphics.
              Graphics2DFallback.strategy.setStroke(graphics, null);
              // drawLine also paints the pixels at x + width and y + height, so the stored
              // rectangle is widened by one to include the right and bottom lines.
              ++rectangle.width;
              ++rectangle.height;
              this.clipList.add(index, rectangle);
              break;
            }
            default:
              if (!altFlow) {
                return;
              }

              state = 0;
              continue;
          }

          break;
        }
      }

      ++index;
      checkEnd = true;
    }
  }

  /**
   * Returns the union of the bar rectangles for indexes start..end, clamped to the model; with 10
   * values, -3..100 becomes 0..9. An empty range returns null.
   */
  private Rectangle getBoundsInRange(int start, int end) {
    boolean altFlow = LinkComponentBase.branchFlag;
    Graphics updateGraphics = this.chart().container().getUpdateGraphics();
    Graphics2DFallback.strategy.setHints(updateGraphics, this.style.getRenderingHints());
    ErrorBarSeries.ErrorRenderContext context = new ErrorBarSeries.ErrorRenderContext();
    Projector2D projector = (Projector2D)this.getProjector();
    int first = Math.max(0, start);
    int last = Math.min(this.model.getValueCount() - 1, end);
    Rectangle bounds = null;

    for (int index = first; index <= last; ++index) {
      // Uses the same skip and stop tests as drawBars, so the bounds match what a draw would
      // paint.
      ErrorBarRenderContext barContext = context.selectIndex(index);
      double xPosition = ErrorBarRenderContext.getXPosition(barContext);
      double barEnd = xPosition + context.barWidth;
      int comparison = barEnd < 0.0D ? -1 : barEnd == 0.0D ? 0 : 1;
      if (!altFlow) {
        if (comparison < 0) {
          continue;
        }

        comparison = xPosition > 1.0D ? 1 : xPosition == 1.0D ? 0 : -1;
      }

      if (comparison > 0) {
        break;
      }

      Rectangle barBounds = barContext.computeRectangle();
      // The same one-pixel growth as in drawBars keeps these bounds equal to the stored clip
      // rectangles.
      ++barBounds.width;
      ++barBounds.height;
      Rectangle target = bounds;
      if (!altFlow) {
        if (target == null) {
          // The first rectangle is copied, so the add below, which adds it to itself, changes
          // nothing.
          bounds = new Rectangle(barBounds);
        }

        target = bounds;
      }

      target.add(barBounds);
    }

    updateGraphics.dispose();
    return bounds;
  }

  public void draw(Graphics graphics) {
    boolean altFlow = LinkComponentBase.branchFlag;
    Graphics2DFallback.strategy.setHints(graphics, this.style.getRenderingHints());
    // Hot spots from the previous draw of this series are removed before the bars are drawn again.
    this.chart().container().getHotSpotMap().clearEntity(this);
    ErrorBarSeries.ErrorRenderContext context = new ErrorBarSeries.ErrorRenderContext();
    Rectangle projectionArea = this.getProjector().getProjectionArea();
    // The clip is inset by one pixel at the left and top, so nothing paints over the first row or
    // column of the projection area.
    graphics.clipRect(projectionArea.x + 1, projectionArea.y + 1, projectionArea.width - 1, projectionArea.height - 1);
    // level holds the orientation first and, in horizontal mode, the unit width in pixels after
    // that.
    int level = context.horizontal ? 1 : 0;
    if (!altFlow) {
      if (level == 0) {
        this.drawBars(graphics, context);
        return;
      }

      level = context.unitPixels;
    }

    // Narrow bars are drawn with a substitute outline color.
    if (level < 5) {
      // The current outline colour is saved so it can be put back once the narrow bars are drawn.
      Color color = this.style.getColor(decodeString(""));
      this.setOutlineColor(this.style.getColor(decodeString("")));
      this.drawBars(graphics, context);
      this.setOutlineColor(color);
      if (!altFlow) {
        return;
      }
    }

    this.drawBars(graphics, context);
  }

  /**
   * Copies the registry's managers into an array sized by the registry, in Hashtable enumeration
   * order.
   */
  private static ErrorBarSeriesManager[] getManagers() {
    boolean altFlow = LinkComponentBase.branchFlag;
    ErrorBarSeriesManager[] managers = new ErrorBarSeriesManager[managerRegistry.size()];
    Enumeration elements = managerRegistry.elements();
    int count = 0;
    boolean checkNext = !altFlow;

    nextElement:
    while (true) {
      Object element;
      if (checkNext) {
        if (elements.hasMoreElements()) {
          checkNext = false;
          continue;
        }

        element = managers;
        if (!altFlow) {
          return managers;
        }
      } else {
        element = elements.nextElement();
      }

      while (element instanceof ErrorBarSeriesManager) {
        managers[count] = (ErrorBarSeriesManager)element;
        if (!altFlow) {
          ++count;
          checkNext = true;
          continue nextElement;
        }
      }

      checkNext = true;
    }
  }

  /**
   * Maps y and y + error through the y mapper and returns the difference in mapped units; with a
   * mapper taking 0..20 to 0..1, y 10 and error 2 give 0.6 - 0.5 = 0.1.
   */
  private double getPositiveErrorDelta(int index) {
    boolean altFlow = LinkComponentBase.branchFlag;
    ErrorBarDataModel dataModel = this.model;
    Object error;
    if (!altFlow) {
      if (dataModel.isSymmetric()) {
        error = this.model.getSymmetricErrorAt(index);
      } else {
        dataModel = this.model;
        error = dataModel.getPositiveErrorAt(index);
      }
    } else {
      error = dataModel.getPositiveErrorAt(index);
    }

    Object yValue = this.model.getYValueAt(index);
    double base = this.yMapper.map(yValue);
    double shifted = base;
    // Numbers are added as doubles and Dates by adding millisecond values; any other pair of types
    // leaves shifted equal to base, so the delta is 0.
    boolean matches = error instanceof Number;
    if (!altFlow) {
      if (matches && yValue instanceof Number) {
        shifted = this.yMapper.map(new Double(((Number)yValue).doubleValue() + ((Number)error).doubleValue()));
        return shifted - base;
      }

      matches = error instanceof Date && yValue instanceof Date;
    }

    if (matches) {
      shifted = this.yMapper.map(new Date(((Date)yValue).getTime() + ((Date)error).getTime()));
    }

    return shifted - base;
  }

  /**
   * Mirrors getPositiveErrorDelta with y - error and returns base - shifted; under the same
   * mapper, y 10 and error 2 give 0.5 - 0.4 = 0.1.
   */
  private double getNegativeErrorDelta(int index) {
    boolean altFlow = LinkComponentBase.branchFlag;
    ErrorBarDataModel dataModel = this.model;
    Object error;
    if (!altFlow) {
      if (dataModel.isSymmetric()) {
        error = this.model.getSymmetricErrorAt(index);
      } else {
        dataModel = this.model;
        error = dataModel.getNegativeErrorAt(index);
      }
    } else {
      error = dataModel.getNegativeErrorAt(index);
    }

    Object yValue = this.model.getYValueAt(index);
    double base = this.yMapper.map(yValue);
    double shifted = base;
    boolean matches = error instanceof Number;
    if (!altFlow) {
      if (matches) {
        matches = yValue instanceof Number;
        if (matches) {
          shifted = this.yMapper.map(new Double(((Number)yValue).doubleValue() - ((Number)error).doubleValue()));
          return base - shifted;
        }

        matches = error instanceof Date;
      } else {
        matches = error instanceof Date;
      }
    }

    if (!altFlow) {
      if (!matches) {
        return base - shifted;
      }

      matches = yValue instanceof Date;
    }

    if (matches) {
      shifted = this.yMapper.map(new Date(((Date)yValue).getTime() - ((Date)error).getTime()));
    }

    return base - shifted;
  }

  /**
   * Static accessors that give the inner context classes the private fields and delta methods of a
   * given series.
   */
  static Object getMapperKey(ErrorBarSeries series) {
    return series.mapperKey;
  }

  static Hashtable getManagerRegistry() {
    return managerRegistry;
  }

  static float getCapWidth(ErrorBarSeries series) {
    return series.capWidth;
  }

  static float getCapOffset(ErrorBarSeries series) {
    return series.capOffset;
  }

  static double getPositiveDelta(ErrorBarSeries series, int index) {
    return series.getPositiveErrorDelta(index);
  }

  static double getNegativeDelta(ErrorBarSeries series, int index) {
    return series.getNegativeErrorDelta(index);
  }

  // XOR-decodes an obfuscated string literal.
  private static String decodeString(String value) {
    char[] chars = value.toCharArray();
    int length = chars.length;
    int index = 0;
    boolean checkEnd = length > 1;

    while (true) {
      if (checkEnd) {
        if (index >= length) {
          return new String(chars);
        }

        checkEnd = false;
        continue;
      }

      char[] target = chars;
      int position = index;

      while (true) {
        char current = target[position];
        int key;
        // The XOR key for each character depends on its position modulo 5, so the key sequence
        // repeats every five characters.
        switch (index % 5) {
          case 0:
            key = 51;
            break;
          case 1:
            key = 110;
            break;
          case 2:
            key = 87;
            break;
          case 3:
            key = 87;
            break;
          default:
            key = 17;
        }

        target[position] = (char)(current ^ key);
        ++index;
        // Here the length is non-zero, so each pass of the inner loop handles exactly one
        // character and returns to the bound test.
        if (length != 0) {
          checkEnd = true;
          break;
        }

        target = chars;
        position = length;
      }
    }
  }

  /**
   * Tracks the error bar series on one y mapper in the vector inherited from BarSeriesManager.
   */
  protected static class ErrorBarSeriesManager extends BarSeries.BarSeriesManager {
    /**
     * Any BarSeries that is not an ErrorBarSeries is ignored, so only error bars take part in this
     * manager's layout.
     */
    void register(BarSeries series) {
      if (series instanceof ErrorBarSeries) {
        this.barSeries.addElement(series);
      }
    }

    void unregister(BarSeries series) {
      // Removal happens only when the series' class description ends with a fixed suffix;
      // otherwise the call does nothing.
      if (series.getClass().toString().endsWith(decodeString(""))) {
        this.barSeries.removeElement(series);
      }
    }

    // XOR-decodes an obfuscated string literal.
    private static String decodeString(String value) {
      char[] chars = value.toCharArray();
      int length = chars.length;
      int index = 0;
      boolean checkEnd = length > 1;

      while (true) {
        if (checkEnd) {
          if (index >= length) {
            return new String(chars);
          }

          checkEnd = false;
          continue;
        }

        char[] target = chars;
        int position = index;

        while (true) {
          char current = target[position];
          int key;
          switch (index % 5) {
            case 0:
              key = 26;
              break;
            case 1:
              key = 110;
              break;
            case 2:
              key = 64;
              break;
            case 3:
              key = 102;
              break;
            default:
              key = 3;
          }

          target[position] = (char)(current ^ key);
          ++index;
          if (length != 0) {
            checkEnd = true;
            break;
          }

          target = chars;
          position = length;
        }
      }
    }
  }

  /**
   * Pixel geometry computed once per draw or bounds pass from the projector, the style flag and
   * the manager's unit length.
   */
  class ErrorRenderContext {
    private ErrorBarRenderContext barContext = new ErrorBarRenderContext(this);

    public final Point lowPoint = new Point();
    public final Point highPoint = new Point();
    public final NormalizedPoint origin;
    public Projector projector;
    public Rectangle projectionArea;
    public boolean horizontal;
    public double barWidth;
    public double unitLength;
    public int barPixelWidth;
    public int unitPixels;

    public ErrorRenderContext() {
      boolean altFlow = LinkComponentBase.branchFlag;
      this.projector = ErrorBarSeries.this.getProjector();
      this.projectionArea = this.projector.getProjectionArea();
      int flag = ErrorBarSeries.this.style.getFlag(decodeString(""));
      if (!altFlow) {
        // The style flag is inverted before the bit test: flag 0 turns on horizontal, and any
        // other value turns it off.
        flag = flag == 0 ? 1 : 0;
      }

      this.horizontal = (flag & 1) != 0;
      // The manager for this series' y mapper must be in the registry, because the unit length
      // comes from it.
      this.unitLength = ((ErrorBarSeriesManager)ErrorBarSeries.getManagerRegistry().get(ErrorBarSeries.getMapperKey(ErrorBarSeries.this))).computeUnitLength(ErrorBarSeries.this.chart());
      // In mapped x units; a unit length of 0.05 with capWidth 0.3 gives 0.015.
      this.barWidth = this.unitLength * ErrorBarSeries.getCapWidth(ErrorBarSeries.this);
      this.origin = ErrorBarSeries.this.planeMapper.map(0.0D, 0.0D);
      this.projector.project(ErrorBarSeries.this.planeMapper.map(this.barWidth, 0.0D, this.origin), this.highPoint);
      this.projector.project(ErrorBarSeries.this.planeMapper.map(0.0D, 0.0D, this.origin), this.lowPoint);
      int direction = this.horizontal ? 1 : 0;
      int pixels;
      if (!altFlow) {
        if (direction != 0) {
          // Pixel width is the projected distance from 0 to barWidth: along x in horizontal mode,
          // or lowPoint.y - highPoint.y otherwise because screen y grows downward. For example, x
          // 100 and 112 give 12.
          pixels = this.highPoint.x - this.lowPoint.x;
        } else {
          direction = this.lowPoint.y;
          pixels = direction - this.highPoint.y;
        }
      } else {
        pixels = direction - this.highPoint.y;
      }

      this.barPixelWidth = pixels;
      // highPoint is reused to project one whole unit; computeRectangle later overwrites both
      // points, so after construction they serve only as scratch.
      this.projector.project(ErrorBarSeries.this.planeMapper.map(this.unitLength, 0.0D, this.origin), this.highPoint);
      int unitDirection = this.horizontal ? 1 : 0;
      int unitPixelCount;
      if (!altFlow) {
        if (unitDirection != 0) {
          unitPixelCount = this.highPoint.x - this.lowPoint.x;
        } else {
          unitDirection = this.lowPoint.y;
          unitPixelCount = unitDirection - this.highPoint.y;
        }
      } else {
        unitPixelCount = unitDirection - this.highPoint.y;
      }

      // draw reads this value and uses the substitute outline colour when it is below 5 pixels.
      this.unitPixels = unitPixelCount;
    }

    /**
     * Every call returns the same ErrorBarRenderContext, so a result is valid only until the next
     * call.
     */
    public ErrorBarSeries.ErrorBarRenderContext selectIndex(int index) {
      this.barContext.selectIndex(index);
      return this.barContext;
    }

    // XOR-decodes an obfuscated string literal.
    private static String decodeString(String value) {
      char[] chars = value.toCharArray();
      int length = chars.length;
      int index = 0;
      boolean checkEnd = length > 1;

      while (true) {
        if (checkEnd) {
          if (index >= length) {
            return new String(chars);
          }

          checkEnd = false;
          continue;
        }

        char[] target = chars;
        int position = index;

        while (true) {
          char current = target[position];
          int key;
          switch (index % 5) {
            case 0:
              key = 67;
              break;
            case 1:
              key = 75;
              break;
            case 2:
              key = 84;
              break;
            case 3:
              key = 101;
              break;
            default:
              key = 88;
          }

          target[position] = (char)(current ^ key);
          ++index;
          if (length != 0) {
            checkEnd = true;
            break;
          }

          target = chars;
          position = length;
        }
      }
    }
  }

  /**
   * Per-index state reused for every bar in one pass: the x position set by selectIndex and the
   * last rectangle computed.
   */
  class ErrorBarRenderContext {
    private final ErrorBarSeries.ErrorRenderContext renderContext;
    private final BarSeries.StackedBarPosition barPosition = ErrorBarSeries.this.new StackedBarPosition();
    private boolean flipped;
    private int index;
    private double xPosition;
    private Rectangle bounds;

    ErrorBarRenderContext(ErrorBarSeries.ErrorRenderContext renderContext) {
      this.renderContext = renderContext;
    }

    void selectIndex(int index) {
      this.index = index;
      // Mapped x 0.4 with unit 0.05 gives 0.4 + 0.05 * (0.35 - 0.5) = 0.3925; a bar width of 0.015
      // then ends at 0.4075, centred on 0.4.
      this.xPosition = ErrorBarSeries.this.xMapper.map(ErrorBarSeries.this.model.getXValueAt(index)) + this.renderContext.unitLength * ((double)ErrorBarSeries.getCapOffset(ErrorBarSeries.this) - 0.5D);
    }

    public double getBarTop() {
      // The bar position is recomputed from the series on each call rather than cached.
      ErrorBarSeries.this.determineBarPosition(this.index, this.barPosition);
      return this.barPosition.getBarTop();
    }

    public double getBarBase() {
      ErrorBarSeries.this.determineBarPosition(this.index, this.barPosition);
      return this.barPosition.getBarBase();
    }

    /**
     * Projects barTop + positive delta into high and barTop - negative delta into low, overwriting
     * the shared points, and spans the error between them with barPixelWidth as the other side.
     */
    public Rectangle computeRectangle() {
      boolean altFlow = LinkComponentBase.branchFlag;
      ErrorBarSeries.this.determineBarPosition(this.index, this.barPosition);
      int pixelWidth = this.renderContext.barPixelWidth;
      Point low = this.renderContext.lowPoint;
      Point high = this.renderContext.highPoint;
      this.renderContext.projector.project(ErrorBarSeries.this.planeMapper.map(this.xPosition, this.barPosition.getBarTop() + ErrorBarSeries.getPositiveDelta(ErrorBarSeries.this, this.index), this.renderContext.origin), high);
      this.renderContext.projector.project(ErrorBarSeries.this.planeMapper.map(this.xPosition, this.barPosition.getBarTop() - ErrorBarSeries.getNegativeDelta(ErrorBarSeries.this, this.index), this.renderContext.origin), low);
      Rectangle rectangle = this.renderContext.horizontal
          ? new Rectangle(high.x, high.y, pixelWidth, low.y - high.y)
          : new Rectangle(low.x, low.y - pixelWidth, high.x - low.x, pixelWidth);

      // Normalize negative extents so the rectangle has a positive size.
      this.flipped = false;
      int extent = rectangle.height;
      if (!altFlow) {
        if (extent < 0) {
          rectangle.height = -rectangle.height;
          // Turns a negative height into a positive one by moving y up: y 50 and h -20 become y 30
          // and h 20, and flipped records this.
          rectangle.y -= rectangle.height;
          this.flipped = true;
        }

        extent = rectangle.width;
      }

      if (extent < 0) {
        // The same normalisation along x, so width is never negative once this returns.
        rectangle.width = -rectangle.width;
        rectangle.x -= rectangle.width;
        this.flipped = true;
      }

      // Keeps the last rectangle for this index, the same object that is returned.
      this.bounds = rectangle;
      return rectangle;
    }

    static double getXPosition(ErrorBarSeries.ErrorBarRenderContext context) {
      return context.xPosition;
    }
  }
}
