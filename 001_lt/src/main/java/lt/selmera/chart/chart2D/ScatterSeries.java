package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.AbstractChartSeries;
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
import lt.selmera.chart.legend.LegendMarkerSymbol;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.ObjectArray;

/**
 * Displays the points of a {@link ChartDataModel2D} in a 2D chart.
 * Points can be plotted as symbols using a {@link lt.selmera.chart.Marker}.
 */
public class ScatterSeries extends AbstractChartSeries {

  transient IndexedClipList clipList = new IndexedClipList();

  protected final ChartDataModel2D model;
  protected final PlaneMapper mapper;
  protected final AxisMapper xMapper;
  protected final AxisMapper yMapper;

  public static final Double zeroDouble = new Double(0.0);

  /** the series this series is stacked on */
  protected ScatterSeries stackOnSeries;
  
  /** hint that the x values of the series are sorted */
  protected boolean isSortedSeries = false;

  /** optional color mapper for colored symbols */
  private ColorMapper colorMapper = null;

  /**
   * The stack base's data feeds this series' stacked positions, so changes there must repaint this
   * series as well.
   */
  protected ChartDataModelListener refreshListener = new ChartDataModelListener() {
    public void modelChanged(ChartDataModelChangeEvent e) {
      handleStackOnDataModelChangeEvent(e);
    }
  };

  public ScatterSeries(ChartDataModel2D model,
                        PlaneMapper mapper,
                        AxisMapper xMapper,
                        AxisMapper yMapper) {
    super(model);
    style.setTag("connected2D");

    this.model = model;
    this.mapper = mapper;
    this.xMapper = xMapper;
    this.yMapper = yMapper;

    // A foreground already provided by the style is kept. Only a missing one gets the series
    // colour.
    if (style.getForeground() == null) {
      style.setForeground(getSeriesColor());
    }
  }

  public ScatterSeries(ChartDataModel2D model, Axis2D xAxis, Axis2D yAxis) {
    this(model, new PlaneMapper2D(), xAxis.getMapper(), yAxis.getMapper());
  }

  /**
   * Sets the ColorMapper that determines the marker color.
   *
   * @param colorMapper a color mapper 
   */
  public void setColorMapper(ColorMapper colorMapper) {
    this.colorMapper = colorMapper;
  }

  public LegendSymbol createLegendSymbol() {
    LegendMarkerSymbol ls = new LegendMarkerSymbol(style);
    ls.setReferencedEntity(this);
    return ls;
  }

  /**
   * Specifies which {@link lt.selmera.chart.Marker marker} is to be drawn for each data point.
   *
   * @param marker a Marker object
   */
  public void showMarkers(Marker marker) {
    style.setObject("marker", marker);
  }

  public void setLineColor(Color lineColor) {
    style.setForeground(lineColor);
  }

  /**
   * Sets a hint whether the data is sorted.
   * Sorted series should call this method with <em>sorted=true</em>.
   *
   * @param sorted whether the sequence of Points produces a monotonically increasing x value
   */
  public void setSortedSeries(boolean sorted) {
    isSortedSeries = sorted;
  }


  // -- event handling --

  protected void handleDataModelChangeEvent(ChartDataModelChangeEvent e) {
    if (e instanceof IndexedDataModelChangeEvent) {
      IndexedDataModelChangeEvent ie = (IndexedDataModelChangeEvent) e;
      switch (ie.getAction()) {
        case 1: // updated
          // recompute new bounds
          repaint(unionBounds(
              clipList.getBounds(ie.getFirstIndex(), ie.getLastIndex()),
              computeBounds(ie.getFirstIndex(), ie.getLastIndex())));
          // mark points for redrawing
          clipList.invalidate(ie.getFirstIndex(),ie.getLastIndex());
          return;
        case 2: // removed
          // compute deleted bounds
          Rectangle update = clipList.getBounds(ie.getFirstIndex(), ie.getLastIndex());
          repaint(update);
          // remove points
          clipList.remove(ie.getFirstIndex(), ie.getLastIndex());
          return;
        case 3: // inserted
          // Repaints both the area already recorded at these indices and the area the new points
          // will cover. unionBounds copes with either one being null.
          repaint(unionBounds(
              clipList.getBounds(ie.getFirstIndex(), ie.getLastIndex()),
              computeBounds(ie.getFirstIndex(), ie.getLastIndex())));
          return;
      }
    }

    // default to invalid all
    repaint();
  }

  /**
   * Computes the bounding rectangle of this series in the given interval.
   *
   * @param start the index of the first data point to take into account
   * @param end  the index of the last data point to take into account
   * @return a bounding rect in display coordinates
   */
  Rectangle computeBounds(int start, int end) {
    Graphics graphics = chart().container().getUpdateGraphics();

    Graphics2DFallback.strategy.setHints(graphics, style.getRenderingHints());

    Projector2D projector = (Projector2D) getProjector();
    Marker marker = (Marker) style.getObject("marker");
    Point p = new Point();

    NormalizedPoint basePoint = mapper.map(0.0, 0.0);

    // Clamps the range to existing indices. If no point in the range has both values, the result
    // is null.
    int first = Math.max(0,start);
    int last = Math.min(model.getValueCount()-1,end);
    Rectangle bounds = null;
    StackedMarkerPosition markerPos = new StackedMarkerPosition();
    for (int i = first; i <= last; i++) {
      Object x = model.getXValueAt(i);
      if (x != null && model.getYValueAt(i) != null) {
        //map values to normalized point
        double xValue = xMapper.map(model.getXValueAt(i));
        computeStackPosition(i, markerPos);
        double yValue = markerPos.getCurrentValue();
        // project to display coordinates
        projector.project(mapper.map(xValue, yValue, basePoint), p);
        if (bounds == null) {
          bounds = new Rectangle(p);
        }
        bounds.add(p);
        // Adds the marker's own extent, so symbols larger than one pixel are repainted in full.
        if (marker != null) {
          ChartEntity entity = getMarkerEntity(i);
          marker.setLocation(projector, basePoint);
          marker.setEntity(entity);
          marker.prepare(graphics);
          bounds.add(marker.getBounds());
          marker.reset();
        }
      }
    }
    // The update graphics is obtained only for measuring, so it is released here.
    graphics.dispose();
    return bounds;
  }

  public void draw(Graphics graphics) {
    Graphics2DFallback.strategy.setHints(graphics, style.getRenderingHints());
    if (chart().isDraftMode())
      Graphics2DFallback.strategy.setAntialiasing(graphics,false);
    // remove previous hotspot mapping
    chart().container().getHotSpotMap().clearEntity(this);
    // make sure we do not miss repaints during draw operations
    clipList.clear();

    drawLine(graphics);
    drawMarkers(graphics);
  }

  protected void drawLine(Graphics graphics) {
    // nop, can be overridden to paint a line along the points
  }

  protected void drawMarkers(Graphics graphics) {
    Marker marker = (Marker) style.getObject("marker");

    Graphics2DFallback.strategy.setHints(graphics, style.getRenderingHints());

    HotSpotMap hotSpot = chart().container().getHotSpotMap();
    Projector projector = this.getProjector();
    Rectangle renderArea = chart().projector().getProjectionArea();

    Point p = new Point();
    NormalizedPoint stackBase = mapper.map(0.0, 0.0);

    // -- draw markers --
    graphics.setColor(style.getForeground());

    int valueCount = model.getValueCount();
    boolean reverseValuesVariable = false;

    // An unsorted series whose last non-null x maps below its first is treated as reversed.
    if (!isSortedSeries) {
      // compare the first and the last non-null x value
      double first = 0.0;
      double last = 0.0;
      for (int i = 0; i < valueCount; i++) {
        if (model.getXValueAt(i) != null) {
          first = xMapper.map(model.getXValueAt(i));
          break;
        }
      }
      for (int i = valueCount - 1; i > -1; i--) {
        if (model.getXValueAt(i) != null) {
          last = xMapper.map(model.getXValueAt(i));
          break;
        }
      }
      if (last < first) {
        reverseValuesVariable = true;
      }
    }
    StackedMarkerPosition markerPos = new StackedMarkerPosition();

    for (int ii = 0; ii < valueCount; ii++) {
      int index = reverseValuesVariable ? valueCount - ii - 1 : ii;
      if ((model.getXValueAt(index) != null &&
          (model.getYValueAt(index) != null))) {

        // The colour mapper picks the colour from the raw y value, not the stacked one.
        if (colorMapper != null) {
          graphics.setColor(colorMapper.getColor(model.getYValueAt(index)));
        }

        double xValue, yValue;
        // mappped y value depending on stack position
        xValue = xMapper.map(model.getXValueAt(index));
        computeStackPosition(index, markerPos);
        yValue = markerPos.getCurrentValue();
        // if points are not inside we may shortcut
        if (yValue < 0.0 || yValue > 1.0) {
          continue;
        }

        if (xValue < 0.0) {
          continue;
        }

        if (xValue > 1.0) {
          if (isSortedSeries) {
            break;
          }
          continue;
        }
        // project to display coordinates
        projector.project(mapper.map(xValue, yValue, stackBase), p);

        // mark points as not dirty
        clipList.addBounds(index,new Rectangle(p));

        if (marker != null) {
          ChartEntity entity = getMarkerEntity(index);
          marker.setLocation(projector, stackBase);
          marker.setEntity(entity);

          if (marker instanceof SimpleMarkerBase) {
            // The marker's colours are saved and restored after drawing, so focus colours used for
            // a selected point do not carry over to the next one.
            Color markFill = ((SimpleMarkerBase) marker).getFillColor();
            Color markBoundary = ((SimpleMarkerBase) marker).getOutlineColor();
            if (style.getFlag(index + "", "selection") == 1) {
              ((SimpleMarkerBase) marker).setFillColor(style.getBackground("focus"));
              ((SimpleMarkerBase) marker).setOutlineColor(style.getForeground("focus"));
              Graphics2DFallback.strategy.setStroke(graphics, style.getStroke("focus"));
            }

            marker.prepare(graphics);
            marker.draw(graphics);

            ((SimpleMarkerBase) marker).setFillColor(markFill);
            ((SimpleMarkerBase) marker).setOutlineColor(markBoundary);
            // Clears any focus stroke, so only selected points are drawn with it.
            Graphics2DFallback.strategy.setStroke(graphics, null);
          } else {
            marker.prepare(graphics);
            marker.draw(graphics);
          }

          // Hotspots are skipped in draft mode. They stay empty because draw() cleared this
          // series' mapping first.
          if (!chart().isDraftMode()) {
            hotSpot.mapEntity(entity, renderArea.intersection(marker.getBounds()));
            // map portion of a point outside the chart area
            hotSpot.mapEntity(entity, projector.project(stackBase));
          }

          // mark as "clean" in clip list
          clipList.addBounds(index,marker.getBounds());
          marker.reset();
        }
      }
    }
  }

  static Rectangle unionBounds(Rectangle b1, Rectangle b2) {
    if (b1 == null) {
      return b2;
    } else if (b2 == null) {
      return b1;
    } else {
      return b1.union(b2);
    }
  }

  public ChartEntity getMarkerEntity(int index) {
    return new MarkerEntity(index);
  }

  /**
   * Maps the value at position i.
   * If the y mapper supports stacking, the result is computed
   * as the stacked sum along the series.
   *
   * @param i      index in the series
   * @param result StackedMarkerPosition object that is to contain the result
   */
  void computeStackPosition(int i, StackedMarkerPosition result) {
    // Only these mapper types allow stacking, the same set that setStackBaseSeries accepts. Any
    // other y mapper places the point at its own mapped y value.
    if (yMapper instanceof LogAxisMapper
        || yMapper instanceof MathAxisMapper
        || (yMapper instanceof ScrollableMathAxisMapper)) {
      double zeroVal = yMapper.map(zeroDouble);
      // create list of stacking series
      ObjectArray helpList = new ObjectArray();
      ScatterSeries series = this;
      // Collects this series and every series below it. The chain must end in a series with no
      // base, or this loop never ends.
      while (true) {
        helpList.addElement(series);
        series = series.getStackOnSeries();
        if (series == null) {
          break;
        }
      }
      // compute sum from top
      double sum = 0.0;
      // Adds up the y values at this point's x across the whole stack. For example, 3 here and 2
      // in the base series give a sum of 5. A series with no point at that x adds nothing.
      for (int j = helpList.size() - 1; j >= 0; j--) {
        ScatterSeries stackedseries = (ScatterSeries) helpList.elementAt(j);
        Number num = (Number) findYValueForX(stackedseries, model.getXValueAt(i));
        if (num != null) {
          sum += num.doubleValue();
        }
      }
      result.reset();
      // The mapped sum is stored relative to the mapped zero. reset() then starts from that zero
      // again, so the marker ends up at map(5) and not at map(5) - map(0).
      result.addValue(yMapper.map(new Double(sum)) - zeroVal);
    } else {
      result.reset();
      result.addValue(yMapper.map(model.getYValueAt(i)));
    }
  }

  class StackedMarkerPosition {
    private double currentValue;
    private double positiveSum;
    private double negativeSum;

    double getCurrentValue() {
      return currentValue;
    }

    void reset() {
      // With stacking mappers, positions are measured from the mapped zero rather than from 0.0,
      // which keeps addValue consistent with the offset built in computeStackPosition.
      if (yMapper instanceof LogAxisMapper
          || yMapper instanceof MathAxisMapper
          || yMapper instanceof ScrollableMathAxisMapper) {
        double zeroValue = yMapper.map(zeroDouble);
        currentValue = zeroValue;
        positiveSum = zeroValue;
        negativeSum = zeroValue;
      } else {
        currentValue = 0.0;
        positiveSum = 0.0;
        negativeSum = 0.0;
      }
    }

    void addValue(double someValue) {
      if (someValue >= 0.0) {
        positiveSum += someValue;
        currentValue = positiveSum;
      } else {
        negativeSum -= -someValue;
        currentValue = negativeSum;
      }
    }
  }

  /**
   * Finds the y value associated to x in the given series.
   * If the x value is not found, null is returned.
   *
   * @param series the ScatterSeries to search in
   * @param x      the x coordinate to find the y value for
   */
  private Object findYValueForX(ScatterSeries series, Object x) {
    ChartDataModel2D mystack = (ChartDataModel2D) series.getDataModel();
    if (mystack != null) {
      // Returns the first entry whose x equals the given x. The match uses equals, so an Integer x
      // never matches a Double x of the same value.
      for (int im = 0; im < mystack.getValueCount(); im++) {
        if (mystack.getXValueAt(im) != null
            && mystack.getXValueAt(im).equals(x)) {
          return (mystack.getYValueAt(im));
        }
      }
    }
    return null;
  }

  /**
   * Allows stacking by specifying the stacking order of this series.
   * <p>The y axis must use a
   * {@link lt.selmera.chart.mapper.MathAxisMapper MathAxisMapper},
   * {@link lt.selmera.chart.mapper.ScrollableMathAxisMapper ScrollableMathAxisMapper} or
   * {@link lt.selmera.chart.mapper.LogAxisMapper LogAxisMapper}.
   *
   * @param series the next lower ScatterSeries
   */
  public void setStackBaseSeries(ScatterSeries series) {
    if (!((yMapper instanceof LogAxisMapper) || (yMapper instanceof MathAxisMapper)
        || (yMapper instanceof ScrollableMathAxisMapper))) {
      throw new RuntimeException("Stacking not supported");
    }
    // Moves the listener from the old base to the new one. Listeners are attached only once the
    // series belongs to a chart.
    if (chart() != null && this.stackOnSeries!=null)
      ((ScatterSeries) this.stackOnSeries).model.removeListener(refreshListener);
    this.stackOnSeries = series;
    if (chart() != null && this.stackOnSeries!=null)
      ((ScatterSeries) this.stackOnSeries).model.addListener(refreshListener);
  }

  ScatterSeries getStackOnSeries() {
    return stackOnSeries;
  }

  /**
   * Obtain an adjusted projector that takes into account the Y value mapping.
   * <p>The projection area of the chart's projector is adapted to the
   * projection range of the y mapper, if there is one.
   *
   * @return an adapted projector as a clone of the parent one
   */
  public Projector getProjector() {
    Projector p = (Projector) chart().projector().clone();

    if (yMapper != null) {
      Rectangle renderArea = p.getProjectionArea();

      // Fits the projection area to the mapper's projection range, with screen y growing downward.
      // For example, y=0, height=100 and range [0, 0.5] give y = 100 - 50 = 50 and height = 50,
      // which is the lower half. The compound assignment truncates the height to an int.
      renderArea.y = (int) (renderArea.y + renderArea.height
          - renderArea.height
          * yMapper.getProjectionRange().getMaximum());
      renderArea.height *= (yMapper.getProjectionRange().getMaximum()
          - yMapper.getProjectionRange().getMinimum());

      p.setProjectionArea(renderArea);
    }

    return p;
  }

  protected void handleStackOnDataModelChangeEvent(ChartDataModelChangeEvent e) {
    handleDataModelChangeEvent(e);
  }

  public class MarkerEntity extends IndexedChartElementEntity {

    public MarkerEntity(int i) {
      super(ScatterSeries.this, ScatterSeries.this.model, i);
    }

    /**
     * Returns the normalized position of this marker at the time of this method call.
     *
     * @return the normalized point, or null if the x or y value is missing
     */
    public NormalizedPoint getPosition() {
      if (ScatterSeries.this.model.getXValueAt(getIndex()) == null
          || ScatterSeries.this.model.getYValueAt(getIndex()) == null) {
        return null;
      } else {
        return ScatterSeries.this.mapper.map(
            ScatterSeries.this.xMapper.map(ScatterSeries.this.model.getXValueAt(getIndex())),
            ScatterSeries.this.yMapper.map(ScatterSeries.this.model.getYValueAt(getIndex()))
        );
      }
    }
  }

  public void cleanup() {
    clipList.clear();
    // Drops the stack base and colour mapper references along with the recorded bounds.
    if (stackOnSeries != null)
      stackOnSeries.model.removeListener(refreshListener);
    stackOnSeries = null;
    colorMapper = null;
    super.cleanup();
  }
}
