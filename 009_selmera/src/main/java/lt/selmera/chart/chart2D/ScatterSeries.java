/*
 * Draws a 2D data series as one marker per data point, with optional stacking on another
 * ScatterSeries and optional display of points that have only one missing coordinate. Drawing maps
 * each value through the x and y axis mappers and the plane mapper, then projects it into the
 * series' projection area. It records the projected points and marker bounds in the clip list and
 * registers marker entities in the chart's hot-spot map. Data-model change events later read that
 * clip list so that only the affected area is repainted. Stacked series are linked both ways, and
 * a stacked y position is the sum of values down the chain. getMarkerConstraints and the
 * constraint-taking drawMarkers split layout from painting, and draw skips its own marker pass
 * once a MarkerPainter is attached.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Hashtable;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.IndexedDataModelChangeEvent;
import lt.selmera.chart.Marker;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.StackableSeries;
import lt.selmera.chart.legend.LegendMarkerSymbol;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.chart.marker.BaloonLabelMarker;
import lt.selmera.chart.marker.DotMarker;
import lt.selmera.chart.marker.LabeledMarker;
import lt.selmera.chart.marker.LabeledMarkerConstraints;
import lt.selmera.chart.marker.MarkerConstraints;
import lt.selmera.chart.marker.MarkerDecorableSeries;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.MarkerPainter;
import lt.selmera.util.ObjectArray;

public class ScatterSeries extends MarkerDecorableSeries implements StackableSeries {
  /**
   * Holds, per data index, the projected point and marker bounds from the last draw. It is cleared
   * at the start of every draw and read by handleDataModelChangeEvent to find the old screen area
   * of changed points.
   */
  transient IndexedClipList clipList = new IndexedClipList();

  protected final ChartDataModel2D model;
  protected final PlaneMapper mapper;

  /**
   * Shared boxed zero, mapped through yMapper to find where zero lies on log or math axes.
   */
  public static final Double zeroDouble = new Double(0);

  /**
   * The series this one is stacked on, or null. Each link has a matching back-reference in
   * topSeries of the base series.
   */
  protected ScatterSeries stackOnSeries;
  /**
   * The single series stacked directly on this one, kept so that unstack can reconnect it to this
   * series' own base.
   */
  protected ScatterSeries topSeries;

  protected boolean isSortedSeries = false;
  protected boolean coveredMarkerSkippingEnabled = false;
  private ColorMapper colorMapper = null;
  private boolean stackedByValue = false;

  /**
   * Registered on the base series' model while stacked, so changes to the base data repaint this
   * series.
   */
  protected ChartDataModelListener refreshListener = new ScatterSeries.ChartDataModelListenerImpl();



  /**
   * Sets up the style before building the legend symbol. A DotMarker is installed only when the
   * runtime class is exactly ScatterSeries, so subclasses choose their own marker.
   */
  public ScatterSeries(ChartDataModel2D model, PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
    super(model);

    style.setTag("connected2D");
    this.model = model;
    this.mapper = mapper;
    this.xMapper = xMapper;
    this.yMapper = yMapper;

    // Keeps a foreground already present in the style and falls back to the series color
    // otherwise.
    if (style.getForeground() == null) {
      style.setForeground(getSeriesColor());
    }

    try {
      if (this.getClass().equals(Class.forName("lt.selmera.chart.chart2D.ScatterSeries"))) {
        style.setObject("marker", new DotMarker());
      }
    }
    catch (ClassNotFoundException cnfe) {
    }

    initLegendSymbol();
    
    // With no "null" marker, showNullPoints returns false, so points with a missing coordinate are
    // hidden until a null marker is set.
    style.setObject("null", "marker", null);

  }



  public ScatterSeries(ChartDataModel2D model, Axis2D xAxis, Axis2D yAxis) {
    this(model, new PlaneMapper2D(), xAxis.getMapper(), yAxis.getMapper());
  }


  public void setColorMapper(ColorMapper cMapper) {
    colorMapper = cMapper;
  }

  public ColorMapper getColorMapper() {
    return colorMapper;
  }

  protected void initLegendSymbol() {
    symbol = new LegendMarkerSymbol(style);
    symbol.setReferencedEntity(this);
  }

  public void showMarkers(Marker marker) {
    style.setObject("marker", marker);
  }

  public void setLineColor(Color color) {
    style.setForeground(color);
  }

  public void setSortedSeries(boolean value) {
    isSortedSeries = value;
  }

  public void setCoveredMarkerSkippingEnabled(boolean value) {
    coveredMarkerSkippingEnabled = value;
  }

  public boolean getCoveredMarkerSkippingEnabled() {
    return coveredMarkerSkippingEnabled;
  }

  /**
   * The cases take different sources for the dirty area. Action 1 repaints the new points'
   * computed bounds before adding them to the clip list. Action 2 repaints the bounds recorded at
   * the last draw and then drops them. Action 3 repaints the union of old recorded and new
   * computed bounds. Any other action, or a non-indexed event, repaints the whole series.
   */
  protected void handleDataModelChangeEvent(ChartDataModelChangeEvent evt) {
    if (evt instanceof IndexedDataModelChangeEvent) {
      IndexedDataModelChangeEvent ievt = (IndexedDataModelChangeEvent) evt;
      switch (ievt.getAction()) {
        case 1:
          repaint(boundsOfRange(ievt.getFirstIndex(), ievt.getLastIndex()));
          clipList.insert(ievt.getFirstIndex(), ievt.getLastIndex());
          break;
        case 2:
          repaint(clipList.getBounds(ievt.getFirstIndex(), ievt.getLastIndex()));
          clipList.remove(ievt.getFirstIndex(), ievt.getLastIndex());
          break;
        case 3:
          repaint(unionRectangles(clipList.getBounds(ievt.getFirstIndex(), ievt.getLastIndex()), boundsOfRange(ievt.getFirstIndex(), ievt.getLastIndex())));
          break;
        default:
          repaint();
      }
    }
    else {
      repaint();
    }
  }

  /**
   * Computes the screen area the points in an index range would cover, without stacking. The range
   * is clamped to valid indices, and each drawable point adds its projected location and its
   * marker bounds. The result is null when no point in the range is drawable.
   */
  Rectangle boundsOfRange(int firstIndex, int lastIndex) {
    Graphics g = chart().container().getUpdateGraphics();
    Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
    Projector2D pro = (Projector2D) getProjector();
    Point dp = new Point();
    Marker marker = (Marker) style.getObject("marker");
    ChartEntity markerEntity;
    NormalizedPoint np0 = mapper.map(0, 0);
    // Clamping lets callers pass ranges that run past either end. For example, 3..10 on a model of
    // 6 values becomes 3..5.
    int i0 = Math.max(0, firstIndex);
    int i1 = Math.min(model.getValueCount() - 1, lastIndex);
    double xValue;
    double yValue;
    Rectangle rect = null;

    boolean nullValue = showNullPoints(this);
    for(int i = i0; i <= i1; i++) {
      // With null display on and exactly one coordinate missing, a point counts only if
      // calculateNullValue can supply the missing one. Otherwise both coordinates must be present,
      // so a point with both missing never counts.
      if (nullValue && ((model.getXValueAt(i) != null && model.getYValueAt(i) == null) || (model.getXValueAt(i) == null && model.getYValueAt(i) != null)) ?
          calculateNullValue(this,i) != null : model.getXValueAt(i) != null && model.getYValueAt(i) != null) {
        xValue = (nullValue && model.getXValueAt(i) == null) ?
            xMapper.map(calculateNullValue(this,i)) : xMapper.map(model.getXValueAt(i));
        yValue = (nullValue && model.getYValueAt(i) == null) ?
            yMapper.map(calculateNullValue(this,i)) : yMapper.map(model.getYValueAt(i));
        // np0 is reused as the output of mapper.map to avoid allocating a point per value.
        pro.project(mapper.map(xValue, yValue, np0), dp);
        if(rect == null) {
          rect = new Rectangle(dp);
        }
        rect.add(dp);
        if(marker != null) {
          markerEntity = getMarkerEntity(i);
          marker.setLocation(pro, np0);
          marker.setEntity(markerEntity);
          marker.prepare(g);
          rect.add(marker.getBounds());
          // Clears the location and entity set above so the shared style marker is not left
          // pointing at this point.
          marker.reset();
        }
      }
    }
    // The update graphics is obtained here and so is released here.
    g.dispose();
    return rect;
  }

  /**
   * Clears this series' hot spots and clip entries first so nothing from the previous paint
   * survives, then clips to the series area when the chart uses a 2D projector.
   */
  public void draw(Graphics g) {
    Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
    if(chart().isDraftMode()) Graphics2DFallback.strategy.setAntialiasing(g, false);

    chart().container().getHotSpotMap().clearEntity(this);
    clipList.clear();
    Projector pro = getProjector();
    Projector chProjector = chart().projector();
    if (chProjector instanceof Projector2D) {
      Rectangle r = pro.getProjectionArea();
      g.clipRect(r.x, r.y, r.width, r.height);
    }

    drawLine(g);
    // Markers are drawn here only when no MarkerPainter is attached, so they are not painted
    // twice.
    if(markerPainter == null) drawMarkers(g);   // no markers when markerPainter is active
  }

  protected void drawLine(Graphics g) {
    // a plain scatter series draws no line
  }

  /**
   * Paints one marker per drawable point and records its hot spots and clip bounds. Points whose
   * stacked y lies outside the normalized range, or whose x lies left of it, are skipped with a
   * 0.01 tolerance. A point right of the range ends the loop for a sorted series and is skipped
   * otherwise.
   */
  protected void drawMarkers(Graphics g) {
    ScatterSeries stackSer = this;
    boolean saveStackedByValue = stackedByValue;
    boolean id = false;

    // stacked by value while drawing if any series down the stack is
    do {
      if (stackSer.stackedByValue) {
        stackedByValue = true;
        id = true;
      }
      else {
        stackSer = (ScatterSeries) stackSer.getStackBaseSeries();
        if (stackSer == null) id = true;
      }
    } while (!id);

    Marker marker = (Marker) style.getObject("marker");
    if (marker == null) {
      stackedByValue = saveStackedByValue;
      return;
    }

    Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
    HotSpotMap map = chart().container().getHotSpotMap();
    Projector pro = getProjector();
    Rectangle ca = chart().projector().getProjectionArea();
    Point dp = new Point();
    NormalizedPoint np0 = mapper.map(0, 0);
    ChartEntity markerEntity;
    int i1;

    // With a ColorMapper set, the color is replaced per point from its y value, or from the
    // computed y for a point whose y is missing.
    g.setColor(style.getForeground());

    {
      i1 = model.getValueCount();

      // Covered-marker skipping stores marker bounds as Hashtable keys. Rectangle compares by
      // position and size, so a marker whose bounds exactly equal an earlier one is not drawn
      // again. lock is only the stored value.
      Object lock = new Object();
      Hashtable markersBounds = null;
      if(coveredMarkerSkippingEnabled) {
        markersBounds = new Hashtable();
      }
      StackedMarkerPosition smp = new StackedMarkerPosition();

      double xValue;
      boolean nullValue = showNullPoints(this);
      for (int i = 0; i < i1; i++) {
        if (nullValue && ((model.getXValueAt(i) != null && model.getYValueAt(i) == null) || (model.getXValueAt(i) == null && model.getYValueAt(i) != null)) ?
            calculateNullValue(this,i) != null : model.getXValueAt(i) != null && model.getYValueAt(i) != null) {
          if (colorMapper != null) {
            if (nullValue && model.getYValueAt(i) == null) {
              g.setColor(colorMapper.getColor(calculateNullValue(this,i)));
            }
            else {
              g.setColor(colorMapper.getColor(model.getYValueAt(i)));
            }
          }

          xValue = (nullValue && model.getXValueAt(i) == null) ?
              xMapper.map(calculateNullValue(this,i)) : xMapper.map(model.getXValueAt(i));
          computeStackedPosition(i, smp);

          double pos2 = smp.getPosition2();

          if (pos2 < 0 - 0.01 || pos2 > 1 + 0.01) {
            continue;
          }

          // Once x is past the right edge, a sorted series stops scanning, since later points can
          // only lie further right. An unsorted series keeps looking.
          if (xValue < 0 - 0.01) {
            continue;
          }
          else if (xValue > 1 + 0.01) {
            if (isSortedSeries) {
              break;
            }
            else {
              continue;
            }
          }

          pro.project(mapper.map(xValue, pos2, np0), dp);
          clipList.add(i, new Rectangle(dp));

          markerEntity = getMarkerEntity(i);
          Marker curMarker;
          // Points with a missing coordinate use the separate null marker from the "null" style
          // tag.
          if((model.getXValueAt(i) == null || model.getYValueAt(i) == null) && nullValue) {
            curMarker = (Marker) style.getObject("null", "marker");
            if (curMarker == null) continue;
          } else {
            curMarker = (Marker) style.getObject("marker");
          }
          curMarker.setLocation(pro, np0);
          curMarker.setEntity(markerEntity);
          if(coveredMarkerSkippingEnabled) {
            Rectangle rr = curMarker.getBounds();
            if(markersBounds.containsKey(rr)) {
              continue;
            }
            markersBounds.put(rr, lock);
          }

          // A point flagged as selected is drawn with the "focus" colors and stroke, or the
          // "nullFocus" ones when these are set and null display is on. The marker's own colors
          // are put back afterwards, and the stroke is cleared, so later points are unaffected.
          if ((curMarker instanceof SimpleMarkerBase) && (style.getFlag("" + i, "selection") == 1)) {
            Color fill = ((SimpleMarkerBase) curMarker).getFillColor();
            Color outline = ((SimpleMarkerBase) curMarker).getOutlineColor();
            Color fillBG = (style.getBackground("nullFocus")!= null && (nullValue))? style.getBackground("nullFocus") : style.getBackground("focus");
            Color fillFG = (style.getForeground("nullFocus")!= null && (nullValue))? style.getForeground("nullFocus") : style.getForeground("focus");
            Object stroke = (style.getStroke("nullFocus")!= null && (nullValue))? style.getStroke("nullFocus") : style.getStroke("focus");

            ((SimpleMarkerBase) curMarker).setFillColor(fillBG);
            ((SimpleMarkerBase) curMarker).setOutlineColor(fillFG);

            Graphics2DFallback.strategy.setStroke(g, stroke);

            curMarker.prepare(g);
            curMarker.draw(g);

            ((SimpleMarkerBase) curMarker).setFillColor(fill);
            ((SimpleMarkerBase) curMarker).setOutlineColor(outline);

            Graphics2DFallback.strategy.setStroke(g, null);
          }
          else {
            curMarker.prepare(g);
            curMarker.draw(g);
          }
          // Hot spots are skipped in draft mode. The marker area is clipped to the chart area, and
          // the projected point is mapped as well so that a tiny or clipped marker can still be
          // hit.
          if (!chart().isDraftMode()) {
            map.mapEntity(markerEntity, ca.intersection(curMarker.getBounds()));
            map.mapEntity(markerEntity, pro.project(np0));
          }
          clipList.add(i, curMarker.getBounds());
          curMarker.reset();
        }
      }

      if(markersBounds != null) {
        markersBounds.clear();
      }

    }
    stackedByValue = saveStackedByValue;
  }

  /**
   * True only when a "null" marker is set and the series is configured to show null values.
   */
  protected boolean showNullPoints(ScatterSeries scatseries) {
    return (scatseries.style.getObject("null", "marker") == null || !scatseries.getShowNullValues()? false : true);
  }

  /**
   * Supplies the missing coordinate of a point from the nearest complete points before and after
   * it. The earlier neighbour falls back to the last index and the later one to index 0, when none
   * is found. A missing x needs complete neighbours on both sides. A missing y at the trailing end
   * takes the previous point's y, and at the leading end the next point's y. Every call scans
   * outward from the index.
   */
  protected Object calculateNullValue(ScatterSeries scatseries, int index) {
    ChartDataModel2D model = scatseries.model;
    int nearnull = -1;
    int latnull = 0;

    int i0 = model.getValueCount();
    int i1 = model.getValueCount()-1;

    // nearest complete point before the index, else the last point
    int np = index - 1;

    while(np >= 0) {
      if(model.getXValueAt(np) != null && model.getYValueAt(np) != null) {
        nearnull = np;
        break;
      }
      np--;
    }
    if(nearnull < 0) nearnull = i1;

    // nearest complete point after the index, else the first point
    int mp = index + 1;

    while(mp < i0) {
      if(model.getXValueAt(mp) != null && model.getYValueAt(mp) != null) {
        latnull = mp;
        break;
      }
      mp++;
    }

    Object x = model.getXValueAt(nearnull);
    Object y = model.getYValueAt(nearnull);
    Object a = model.getXValueAt(latnull);
    Object b = model.getYValueAt(latnull);

    double delta;

    // A point is bracketed when nearnull < index < latnull. Missing x values are filled only when
    // bracketed.
    if(model.getXValueAt(index) == null && (nearnull >= index || index >= latnull)) {
      return null;
    }
    else if(model.getYValueAt(index) == null && (nearnull >= index || index >= latnull)) {
      if(nearnull < index && index >= latnull) {
        return y;
      }
      else if(nearnull >= index && index < latnull) {
        return b;
      }
      else {
        return null;
      }
    }
    else if(nearnull < index && index < latnull) {
      if((b != null) && (y != null) && (a != null) && (x != null) && (model.getXValueAt(index) != null || model.getYValueAt(index) != null)) {
        if(model.getYValueAt(index) == null) {   // null Y value
          // Example: neighbours at mapped (0.1, 0.2) and (0.5, 0.6), with this point's x mapped to
          // 0.3. delta = (0.4 / 0.4) * (0.3 - 0.1) + 0.2 = 0.4, which lies between 0.2 and 0.6, so
          // yMapper.mapBack(0.4) is returned.
          delta = ((scatseries.yMapper.map(b) - scatseries.yMapper.map(y)) / (scatseries.xMapper.map(a) - scatseries.xMapper.map(x)))*
                      (scatseries.xMapper.map(model.getXValueAt(index)) - scatseries.xMapper.map(x)) + scatseries.yMapper.map(y);

          if((scatseries.yMapper.map(y) >= delta && delta >= scatseries.yMapper.map(b)) ||
             (scatseries.yMapper.map(y) <= delta && delta <= scatseries.yMapper.map(b))) {

            return scatseries.yMapper.mapBack(delta);
          }
          else {
            return null;
          }
        }
        else {
          // Mirror of the y case: x is interpolated from this point's y along the line through the
          // neighbours.
          delta = ((scatseries.xMapper.map(a) - scatseries.xMapper.map(x)) / (scatseries.yMapper.map(b) - scatseries.yMapper.map(y)))*
                      (scatseries.yMapper.map(model.getYValueAt(index)) - scatseries.yMapper.map(y)) + scatseries.xMapper.map(x);

          if((scatseries.xMapper.map(x) >= delta && delta >= scatseries.xMapper.map(a)) ||
             (scatseries.xMapper.map(x) <= delta && delta <= scatseries.xMapper.map(a))) {

            return scatseries.xMapper.mapBack(delta);
          }
          else {
            return null;
          }
        }
      }
      else {
        return null;
      }
    }
    else {
      return null;
    }
  }

  /**
   * Either argument may be null, and the other is returned unchanged.
   */
  static Rectangle unionRectangles(Rectangle r1, Rectangle r2) {
    return ((r1 == null) ? r2 : ((r2 == null) ? r1 : r1.union(r2)));
  }

  public ChartEntity getMarkerEntity(int i) {
    return new MarkerEntity(i);
  }

  /**
   * Accumulates a normalized y position. Positive amounts grow upward from start, negative ones
   * grow downward from end, and current holds the end of the last addition. reset must be called
   * before each point because the object is reused across the drawing loop.
   */
  class StackedMarkerPosition {
    private double start;
    private double end;
    private double current;

    void reset() {
      // On log or math axes the baseline is the mapped position of zero rather than 0.
      if (yMapper instanceof LogAxisMapper || yMapper instanceof MathAxisMapper || yMapper instanceof ScrollableMathAxisMapper) {
        start = end = current = yMapper.map(zeroDouble);
      }
      else {
        start = end = current = 0;
      }
    }

    void addValue(double val) {
      if (val < 0) {
        end -= -val;
        current = end;
      }
      else {
        start += val;
        current = start;
      }
    }

    double getPosition2() {
      return current;
    }
  }

  /**
   * Leaves the normalized y of point pos in smp. Only log, math and scrollable math y mappers
   * stack, which matches what setStackBaseSeries allows; any other mapper just maps the point's
   * own y.
   */
  void computeStackedPosition(int pos, StackedMarkerPosition smp) {
    boolean nullvalue = showNullPoints(this);

    if (yMapper instanceof LogAxisMapper || yMapper instanceof MathAxisMapper || yMapper instanceof ScrollableMathAxisMapper) {
      double effectiveZero = yMapper.map(zeroDouble);
      double effectiveDist = 0;
      // An unstacked series on these mappers still goes through the data-space sum, with only its
      // own value.
      if (getStackBaseSeries() == null) {
        Number yVal = nullvalue &&  model.getYValueAt(pos) == null ? (Number)calculateNullValue(this,pos) : (Number) model.getYValueAt(pos);
        effectiveDist = yVal.doubleValue();
      }
      else {
        // Walks down the stack adding data values. This series uses its own value at pos. In
        // by-value mode a lower series uses the y at the same x. Otherwise it uses the y at the
        // same index, or 0 when its model is shorter. A null value adds nothing.
        ScatterSeries cur = this;
        do {
          Number yVal;
          if (cur == this) {
            yVal = (Number) (nullvalue &&  model.getYValueAt(pos) == null ? calculateNullValue(this,pos) : model.getYValueAt(pos) );
          }
          else if(stackedByValue) {
            yVal = (Number) findYForX(cur, (nullvalue && model.getXValueAt(pos) == null ? calculateNullValue(this,pos) : model.getXValueAt(pos)));
          }
          else {
            ChartDataModel2D cm2D = (ChartDataModel2D) cur.getDataModel();
            if(pos > cm2D.getValueCount()-1) {
              yVal = new Double(0);

            } else {
              yVal = (Number) (showNullPoints(cur) && cm2D.getYValueAt(pos) == null ? calculateNullValue(cur,pos) : cm2D.getYValueAt(pos));
            }
          }
          if (yVal != null) {
            effectiveDist += yVal.doubleValue();
          }
          cur = (ScatterSeries) cur.getStackBaseSeries();
        } while (cur != null);
      }
      // After reset, start equals effectiveZero, so adding map(sum) - effectiveZero leaves current
      // at map(sum). Example: own y 3 and base y 2 give map(5).
      smp.reset();
      smp.addValue(yMapper.map(new Double(effectiveDist)) - effectiveZero);
    }
    else {
      smp.reset();
      smp.addValue((nullvalue && model.getYValueAt(pos) == null ?
                    yMapper.map(calculateNullValue(this,pos)) : yMapper.map(model.getYValueAt(pos))) );
    }
  }

  /**
   * Returns the y of the first point in the series whose x equals xVal, using a computed value
   * where null display fills a missing coordinate. Matching uses equals, so the x values must be
   * of the same boxed type. Returns null if nothing matches.
   */
  private Object findYForX(ScatterSeries series, Object xVal) {
    boolean nervald = false;

    ChartDataModel2D seriesModel = (ChartDataModel2D) series.getDataModel();
    if (seriesModel!=null) {

      nervald = showNullPoints(series);
      for (int i = 0; i < seriesModel.getValueCount(); i++) {
        if ((seriesModel.getXValueAt(i)!=null && seriesModel.getXValueAt(i).equals(xVal)) || (nervald &&
                seriesModel.getXValueAt(i)==null && calculateNullValue(series,i) !=null &&
                    calculateNullValue(series,i).equals(xVal))) {
                    return (nervald && seriesModel.getYValueAt(i) == null ? calculateNullValue(series,i) : seriesModel.getYValueAt(i));
        }
      }
    }
    return null;
  }

  /**
   * Stacks this series on top of the given series.
   * Only supported for logarithmic, math and scrollable math y mappers.
   **/
  public void setStackBaseSeries(ScatterSeries series) {
    // Passing null is always allowed and unstacks. Any other base requires one of the three
    // stacking-capable y mappers, otherwise a RuntimeException is thrown. The model listener is
    // moved only while the series belongs to a chart.
    if ((series == null) || (yMapper instanceof LogAxisMapper) || (yMapper instanceof MathAxisMapper) || (yMapper instanceof ScrollableMathAxisMapper)) {
      if ((chart() != null) && (stackOnSeries != null)) {
        ((ScatterSeries) stackOnSeries).model.removeListener(refreshListener);
      }
      // Clearing the old base's back-reference keeps each series with at most one series stacked
      // on it.
      if (stackOnSeries != null) {
        ((ScatterSeries) stackOnSeries).topSeries = null;
      }

      stackOnSeries = series;

      if (stackOnSeries != null) {
        ((ScatterSeries) stackOnSeries).topSeries = this;
      }
      if ((chart() != null) && (stackOnSeries != null)) {
        ((ScatterSeries) stackOnSeries).model.addListener(refreshListener);
      }
    } else {
      throw new RuntimeException("Stacking not supported");
    }
  }

  public StackableSeries getStackBaseSeries() {
    return stackOnSeries;
  }

  /**
   * Removes this series from the middle of a stack. Example: with A on B on C, unstacking B leaves
   * A stacked directly on C and B standalone.
   */
  public void unstack() {
    StackableSeries hold = stackOnSeries;
    setStackBaseSeries(null);
    if (topSeries != null) {
      topSeries.setStackBaseSeries((ScatterSeries) hold);
    }
  }

  /**
   * Narrows the chart's projection area to the fractions given by each axis mapper's projection
   * range. Example on y: an area with y 0 and height 200, and a range 0.5..1.0, gives y = 0 + 200
   * - 200 * 1.0 = 0 and height 200 * 0.5 = 100, the top half. The x axis uses the same formula
   * with width.
   */
  public Projector getProjector() {
    Projector clonePro = (Projector) chart().projector().clone();
    Rectangle ca = clonePro.getProjectionArea();

    if (yMapper != null) {
      ca.y = (int) (ca.y + ca.height - ca.height * yMapper.getProjectionRange().getMaximum());
      ca.height = (int) (ca.height * (yMapper.getProjectionRange().getMaximum() - yMapper.getProjectionRange().getMinimum()));
    }
    if (xMapper != null) {
      ca.x = (int) (ca.x + ca.width - ca.width * xMapper.getProjectionRange().getMaximum());
      ca.width = (int) (ca.width * (xMapper.getProjectionRange().getMaximum() - xMapper.getProjectionRange().getMinimum()));
    }

    clonePro.setProjectionArea(ca);
    return clonePro;
  }

  /**
   * Forwards base-series model events through an overridable hook.
   */
  class ChartDataModelListenerImpl implements ChartDataModelListener, Serializable {
    public void modelChanged(ChartDataModelChangeEvent evt) {
      handleStackOnDataModelChangeEvent(evt);
    }
  }

  /**
   * By default a change in the base series is handled like a change in this series' own model.
   */
  protected void handleStackOnDataModelChangeEvent(ChartDataModelChangeEvent evt) {
    handleDataModelChangeEvent(evt);
  }

  /**
   * unstack runs before super.cleanup so the neighbours in the stack are relinked while this
   * series is still valid.
   */
  public void cleanup() {
    clipList.clear();
    colorMapper = null;
    unstack();
    super.cleanup();
  }

  private void readObject(ObjectInputStream ois) throws IOException {
    try {
      ois.defaultReadObject();
      // The clip list is transient, so it is recreated after deserialization. A missing class is
      // rethrown as an IOException.
      clipList = new IndexedClipList();
    } catch(ClassNotFoundException classNotFound) {
      throw (IOException) new IOException(classNotFound.toString()).initCause(classNotFound);
    }
  }

  /**
   * Finds the hit entity nearest a screen point. Returns null when the point lies outside the
   * chart area. Each drawable point is projected with stacking but without the edge filtering used
   * for painting. The closest one's entity is looked up in the hot-spot map at its projected
   * location, so the result can be null where nothing was mapped, for example after a draft-mode
   * paint.
   */
  public ChartEntity getNearestChildEntity(Point screenPoint) {
    Projector pro = getProjector();
    Point dp = new Point();

    if (!chart().projector().getProjectionArea().contains(screenPoint)) {
      return null;
    }

    ChartEntity entity = null;
    NormalizedPoint np0 = mapper.map(0, 0);
    int i1 = model.getValueCount();
    StackedMarkerPosition smp = new StackedMarkerPosition();
    double minDistance = Double.MAX_VALUE;

    double xValue;
    boolean nullValue = showNullPoints(this);
    for (int i = 0; i < i1; i++) {
      if ((nullValue && ((model.getXValueAt(i) != null && model.getYValueAt(i) == null) || (model.getXValueAt(i) == null && model.getYValueAt(i) != null)) ?
          calculateNullValue(this,i) != null : model.getXValueAt(i) != null && model.getYValueAt(i) != null)) {
        xValue = (nullValue && model.getXValueAt(i) == null) ?
            xMapper.map(calculateNullValue(this,i)) : xMapper.map(model.getXValueAt(i));
        computeStackedPosition(i, smp);
        double pos2 = smp.getPosition2();
        pro.project(mapper.map(xValue, pos2, np0), dp);

        //calculating distance between marker and point
        double distance = Math.
                           sqrt(
                        ((dp.x - screenPoint.x) * (dp.x - screenPoint.x)) +
                        ((dp.y - screenPoint.y) * (dp.y - screenPoint.y))
                    );

        if (distance < minDistance) {
          minDistance = distance;
          entity = chart().container().getHotSpotMap().findEntityAt(dp);
        }
      }
    }
    return entity;
  }

  public boolean isStackedByValue() {
    return stackedByValue;
  }

  public void setStackedByValue(boolean stackType) {
    stackedByValue = stackType;
  }

  /**
   * Paints markers from a precomputed constraints array rather than recomputing positions. The
   * array is consumed in order through cx, one entry per point that passes the same null and range
   * filters as getMarkerConstraints. It therefore has to come from that method for the same data
   * and stacking. A null entry skips its point.
   */
  public void drawMarkers(Graphics g, MarkerConstraints[] constraints) {
    ScatterSeries stackSer = this;
    boolean saveStackedByValue = stackedByValue;
    boolean id = false;

    // stacked by value while drawing if any series down the stack is
    do {
      if (stackSer.stackedByValue) {
        stackedByValue = true;
        id = true;
      }
      else {
        stackSer = (ScatterSeries) stackSer.getStackBaseSeries();
        if (stackSer == null) id = true;
      }
    } while (!id);

    Marker marker = (Marker) style.getObject("marker");
    if (marker == null) {
      stackedByValue = saveStackedByValue;
      return;
    }

    Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
    HotSpotMap map = chart().container().getHotSpotMap();
    Projector pro = getProjector();
    Rectangle ca = chart().projector().getProjectionArea();
    Point dp = new Point();
    NormalizedPoint np0 = mapper.map(0, 0);
    ChartEntity markerEntity;
    int i1;
    int cx;

    g.setColor(style.getForeground());

    {
      cx = 0;
      i1 = model.getValueCount();

      Object lock = new Object();
      Hashtable markersBounds = null;
      if(coveredMarkerSkippingEnabled) {
        markersBounds = new Hashtable();
      }
      StackedMarkerPosition smp = new StackedMarkerPosition();

      MarkerConstraints cur;
      double xValue;
      boolean nullValue = showNullPoints(this);
      for (int i = 0; i < i1; i++) {
        if (nullValue && ((model.getXValueAt(i) != null && model.getYValueAt(i) == null) || (model.getXValueAt(i) == null && model.getYValueAt(i) != null)) ?
            calculateNullValue(this,i) != null : model.getXValueAt(i) != null && model.getYValueAt(i) != null) {
          if (colorMapper != null) {
            if (nullValue && model.getYValueAt(i) == null) {
              g.setColor(colorMapper.getColor(calculateNullValue(this,i)));
            }
            else {
              g.setColor(colorMapper.getColor(model.getYValueAt(i)));
            }
          }

          xValue = (nullValue && model.getXValueAt(i) == null) ?
              xMapper.map(calculateNullValue(this,i)) : xMapper.map(model.getXValueAt(i));
          computeStackedPosition(i, smp);

          double pos2 = smp.getPosition2();

          if (pos2 < 0 - 0.01 || pos2 > 1 + 0.01) {
            continue;
          }

          if (xValue < 0 - 0.01) {
            continue;
          }
          else if (xValue > 1 + 0.01) {
            if (isSortedSeries) {
              break;
            }
            else {
              continue;
            }
          }

          // cx advances before the null-marker check, so a skipped point still consumes its entry
          // and later entries stay aligned.
          cur = constraints[cx++];
          if (cur == null)
            continue;

          Marker curMarker;
          
          if((model.getXValueAt(i) == null || model.getYValueAt(i) == null) && nullValue) {
            curMarker = (Marker) style.getObject("null", "marker");
            if (curMarker == null) continue;
          } else {
            curMarker = (Marker) style.getObject("marker");
          }

          cur.applyTo(curMarker, pro);

          pro.project(cur.getLocation(), dp);
          clipList.add(i, new Rectangle(dp));

          if(coveredMarkerSkippingEnabled) {
            Rectangle rr = curMarker.getBounds();
            if(markersBounds.containsKey(rr)) {
              continue;
            }
            markersBounds.put(rr, lock);
          }

          if ((curMarker instanceof SimpleMarkerBase) && (style.getFlag("" + i, "selection") == 1)) {
            Color fill = ((SimpleMarkerBase) curMarker).getFillColor();
            Color outline = ((SimpleMarkerBase) curMarker).getOutlineColor();
            Color fillBG = (style.getBackground("nullFocus")!= null && (nullValue))? style.getBackground("nullFocus") : style.getBackground("focus");
            Color fillFG = (style.getForeground("nullFocus")!= null && (nullValue))? style.getForeground("nullFocus") : style.getForeground("focus");
            Object stroke = (style.getStroke("nullFocus")!= null && (nullValue))? style.getStroke("nullFocus") : style.getStroke("focus");

            ((SimpleMarkerBase) curMarker).setFillColor(fillBG);            
            ((SimpleMarkerBase) curMarker).setOutlineColor(fillFG);            

            Graphics2DFallback.strategy.setStroke(g, stroke);            

            curMarker.draw(g);

            ((SimpleMarkerBase) curMarker).setFillColor(fill);
            ((SimpleMarkerBase) curMarker).setOutlineColor(outline);

            Graphics2DFallback.strategy.setStroke(g, null);            
          }
          else {
            curMarker.draw(g);
          }

          // For labeled markers the label area is used for hot spots and clip bounds, since the
          // label is what extends on screen.
          Rectangle markerBounds;
          if (curMarker instanceof LabeledMarker) {
            markerBounds = ((LabeledMarker) curMarker).getLabelBounds();
          }
          else {
            markerBounds = curMarker.getBounds();
          }

          if (!chart().isDraftMode()) {
            map.mapEntity(cur.getEntity(), ca.intersection(markerBounds));
            map.mapEntity(cur.getEntity(), pro.project(cur.getLocation()));
          }
          clipList.add(i, markerBounds);

          curMarker.reset();
        }
      }

      if(markersBounds != null) {
        markersBounds.clear();
      }

    }

    stackedByValue = saveStackedByValue;
  }

  /**
   * Computes one MarkerConstraints per drawable point, in index order, using the same stacking and
   * edge filters as drawMarkers. Labeled and balloon markers get LabeledMarkerConstraints. Returns
   * null when no marker is set.
   */
  public MarkerConstraints[] getMarkerConstraints() {
    ScatterSeries stackSer = this;
    boolean saveStackedByValue = stackedByValue;
    boolean id = false;

    // stacked by value while computing if any series down the stack is
    do {
      if (stackSer.stackedByValue) {
        stackedByValue = true;
        id = true;
      }
      else {
        stackSer = (ScatterSeries) stackSer.getStackBaseSeries();
        if (stackSer == null) id = true;
      }
    } while (!id);

    Marker marker = (Marker) style.getObject("marker");
    if (marker == null) {
      stackedByValue = saveStackedByValue;
      return null;
    }

    ObjectArray constraintsVec = new ObjectArray();
    StackedMarkerPosition smp = new StackedMarkerPosition();
    MarkerConstraints constraints;
    int i0, i1;

    double xValue;
    boolean nullValue = showNullPoints(this);
    for (i0 = 0, i1 = model.getValueCount(); i0 < i1; i0++) {
      if (nullValue && ((model.getXValueAt(i0) != null && model.getYValueAt(i0) == null) || (model.getXValueAt(i0) == null && model.getYValueAt(i0) != null)) ?
          calculateNullValue(this,i0) != null : model.getXValueAt(i0) != null && model.getYValueAt(i0) != null) {
        xValue = (nullValue && model.getXValueAt(i0) == null) ?
            xMapper.map(calculateNullValue(this,i0)) : xMapper.map(model.getXValueAt(i0));
        computeStackedPosition(i0, smp);

        double pos2 = smp.getPosition2();

        if (pos2 < 0 - 0.01 || pos2 > 1 + 0.01) {
          continue;
        }

        if (xValue < 0 - 0.01) {
          continue;
        }
        else if (xValue > 1 + 0.01) {

          if (isSortedSeries) {
            break;
          }
          else {
            continue;
          }
        }

        if ((marker instanceof LabeledMarker) || (marker instanceof BaloonLabelMarker)) {
          constraints = new LabeledMarkerConstraints();

        }
        else {
          constraints = new MarkerConstraints();
        }
        // Each constraint gets its own normalized point from mapper.map, unlike the drawing loops,
        // which reuse np0.
        constraints.setLocation(mapper.map(xValue, pos2));
        constraints.setEntity(getMarkerEntity(i0));

        constraintsVec.addElement(constraints);
      }
    }

    stackedByValue = saveStackedByValue;

    MarkerConstraints[] constraintsArray = new MarkerConstraints[constraintsVec.size()];
    for (i0 = 0, i1 = constraintsVec.size(); i0 < i1; i0++) {
      constraintsArray[i0] = (MarkerConstraints) constraintsVec.elementAt(i0);
    }
    return constraintsArray;
  }

  /**
   * Once a painter is attached, draw no longer paints markers itself.
   */
  public void showMarker(Marker marker, MarkerPainter markerPainter) {
    showMarkers(marker);
    markerPainter.addMarkerDecorableSeries(this);
    this.markerPainter = markerPainter;
  }

  public StackableSeries getStackTopSeries() {
    return topSeries;
  }

  /**
   * An entity for one data index whose position is the unstacked normalized point, with a missing
   * coordinate filled by calculateNullValue when null display is on. It returns null when the
   * point cannot be placed.
   */
  public class MarkerEntity extends IndexedChartElementEntity {
    public MarkerEntity(int index) {
      super(ScatterSeries.this, ScatterSeries.this.model, index);
    }

    public NormalizedPoint getPosition() {
      if(showNullPoints(ScatterSeries.this) && (model.getXValueAt(getIndex()) != null && model.getYValueAt(getIndex()) == null) && calculateNullValue(ScatterSeries.this,getIndex())!= null) {
        return mapper.map(xMapper.map(model.getXValueAt(getIndex())), yMapper.map(calculateNullValue(ScatterSeries.this,getIndex())));
      } else if(showNullPoints(ScatterSeries.this) && (model.getXValueAt(getIndex()) == null && model.getYValueAt(getIndex()) != null) && calculateNullValue(ScatterSeries.this,getIndex())!= null) {
        return mapper.map(xMapper.map(calculateNullValue(ScatterSeries.this,getIndex())), yMapper.map(model.getYValueAt(getIndex())));
      } else if((model.getXValueAt(getIndex()) != null && model.getYValueAt(getIndex()) != null)) {
        return mapper.map(xMapper.map(model.getXValueAt(getIndex())), yMapper.map(model.getYValueAt(getIndex())));
      }
      return null;
    }
  }

}
