package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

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
import lt.selmera.chart.marker.DotMarker;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.util.Graphics2DFallback;

/**
 * A scatter plot series, where a marker is drawn on every data point having X and Y values.
 */
public class ScatterSeries extends AbstractChartSeries {
  /**
   * This holds, per point index, the rectangles last painted. It is used to repaint old positions
   * on change.
   */
  transient IndexedClipList clipList = new IndexedClipList();
  protected final ChartDataModel2D model;
  protected final PlaneMapper mapper;
  protected final AxisMapper xMapper;
  protected final AxisMapper yMapper;
  /** When set, series that draw many markers skip those that would cover an earlier one exactly. */
  protected boolean coveredMarkerSkippingEnabled = false;
  /**
   * Mapping this value gives the stacking origin on log and math axes.
   */
  public static final Double zeroDouble = new Double(0);

  protected ScatterSeries stackOnSeries;
  /** The series stacked on this one, if any. */
  protected ScatterSeries topSeries;
  protected boolean isSortedSeries = false;

  private ColorMapper colorMapper = null;
  private boolean stackedByValue = false;

  protected ChartDataModelListener refreshListener;

  /**
   * Initializes a new ScatterSeries component.
   *
   * @param model   The data model holding the chart contents.
   * @param mapper  The plane mapper defining the linkage of x and y value to projection plane coordinates.
   * @param xMapper The mapper for x values.
   * @param yMapper The mapper for y values.
   */
  public ScatterSeries(ChartDataModel2D model, PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
    super(model);
    style.setTag("connected2D");
    refreshListener = new ChartDataModelListenerImpl();
    this.model = model;
    this.mapper = mapper;
    this.xMapper = xMapper;
    this.yMapper = yMapper;
    // A default color is assigned only when the style has no foreground yet.
    if (style.getForeground() == null) {
      style.setForeground(getSeriesColor());
    }
    // Subclasses start without a marker unless one is set via showMarkers.
    if (getClass().equals(ScatterSeries.class)) {
      // automatically attach default marker (but not for sub-classes)
      style.setObject("marker", new DotMarker());
    }
  }

  public ScatterSeries(ChartDataModel2D dataModel, Axis2D xAxis, Axis2D yAxis) {
    this(dataModel, new lt.selmera.chart.chart2D.PlaneMapper2D(), xAxis.getMapper(), yAxis.getMapper());
  }

  /**
   * Retrieves the x axis mapping.
   *
   * @return the mapping from data model x values to projection area x coordinates
   */
  public AxisMapper getXMapper() {
    return xMapper;
  }

  /**
   * Retrieves the y axis mapping.
   *
   * @return the mapping from data model y values to projection area y coordinates
   */
  public AxisMapper getYMapper() {
    return yMapper;
  }

  public ColorMapper getColorMapper() {
    return colorMapper;
  }

  public void setColorMapper(final ColorMapper colorMapper) {
    this.colorMapper = colorMapper;
  }

  @Override
  public LegendSymbol createLegendSymbol() {
    final LegendSymbol symbol = new LegendMarkerSymbol(style);
    symbol.setReferencedEntity(this);
    return symbol;
  }

  /**
   * Configures the marker to be drawn.
   *
   * @param marker the marker drawn on every data point
   */
  public void showMarkers(Marker marker) {
    style.setObject("marker", marker);
  }

  /**
   * Configures the line color of this series
   *
   * @param color the default color for the series
   */
  public void setLineColor(Color color) {
    style.setForeground(color);
  }

  public void setSortedSeries(boolean isSortedSeries) {
    this.isSortedSeries = isSortedSeries;
  }

  /**
   * Actions 1, 2 and 3 each repaint only the affected index range. Any other action or event type
   * falls through to a full repaint.
   */
  protected void handleDataModelChangeEvent(ChartDataModelChangeEvent e) {
    if (e instanceof IndexedDataModelChangeEvent) {
      IndexedDataModelChangeEvent e1 = (IndexedDataModelChangeEvent) e;
      switch (e1.getAction()) {
        // The new points have no clip list entries yet, so their bounds come from the model.
        // insertRange then shifts the existing entries.
        case 1:
          repaint(getBoundsOfRange(e1.getFirstIndex(), e1.getLastIndex()));
          clipList.insertRange(e1.getFirstIndex(), e1.getLastIndex());
          return;
        // The old bounds must be read from the clip list before removeRange discards them. Bounds
        // computed from the model would no longer cover the removed points.
        case 2:
          repaint(clipList.getBounds(e1.getFirstIndex(), e1.getLastIndex()));
          clipList.removeRange(e1.getFirstIndex(), e1.getLastIndex());
          return;
        case 3:
          // The union of the stored old bounds and the freshly computed new bounds covers both the
          // old and the new position of each marker.
          repaint(unionRectangles(clipList.getBounds(e1.getFirstIndex(), e1.getLastIndex()), getBoundsOfRange(e1.getFirstIndex(), e1.getLastIndex())));
          return;
      }
    }
    // catch-all
    repaint();
  }

  /**
   * Returns null when no index in the range has both an X and a Y value. The range is clamped to
   * the model, so an empty model yields null.
   */
  Rectangle getBoundsOfRange(int firstIdx, int lastIdx) {
    Rectangle rect = null;
    Graphics g = chart().container().getUpdateGraphics();
    Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
    Projector projector = (Projector2D) getProjector();
    Marker marker = (Marker) style.getObject("marker");
    Point projectedPoint = new Point();
    NormalizedPoint projectionOrigin = mapper.map(0, 0);
    Object xVal;
    StackedMarkerPosition stackedMarkerPosition = new StackedMarkerPosition();
    firstIdx = Math.max(0, firstIdx);
    lastIdx = Math.min(model.getValueCount() - 1, lastIdx);
    for (int idx = firstIdx; idx <= lastIdx; idx++) {
      if ((xVal = model.getXValueAt(idx)) != null && model.getYValueAt(idx) != null) {
        double xValue = xMapper.map(model.getXValueAt(idx));
        computeStackedPosition(idx, stackedMarkerPosition);
        double yValue = stackedMarkerPosition.getCurrentValue();
        NormalizedPoint in = mapper.map(xValue, yValue, projectionOrigin);
        projector.project(in, projectedPoint);
        if (rect == null) {
          rect = new Rectangle(projectedPoint);
        }
        rect.add(projectedPoint);
        if (marker != null) {
          ChartEntity entity = getMarkerEntity(idx);
          marker.setLocation(projector, projectionOrigin);
          marker.setEntity(entity);
          marker.prepare(g);
          rect.add(marker.getBounds());
          marker.reset();
        }
      }
    }
    // The update graphics is obtained here and must be released here.
    g.dispose();
    return rect;
  }

  public void draw(Graphics g) {
    Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
    if (chart().isDraftMode()) {
      Graphics2DFallback.strategy.setAntialiasing(g, false);
    }
    chart().container().getHotSpotMap().clearEntity(this);
    clipList.clear();

    drawLine(g);
    // Markers are drawn after the line so that they appear on top of it.
    drawMarkers(g);
  }

  protected void drawLine(Graphics g) {

  }

  protected void drawMarkers(Graphics g) {
    // Stacking by value is switched on temporarily when any series in the base chain requests it.
    // The flag is put back after the drawing loop.
    boolean origStackByValue = stackedByValue;
    // stack by value while drawing if any series of the stack chain requests it
    for (ScatterSeries s = this; s != null; s = s.getStackBaseSeries()) {
      if (s.stackedByValue) {
        stackedByValue = true;
        break;
      }
    }

    Marker marker = (Marker) style.getObject("marker");
    if (marker == null) {
      stackedByValue = origStackByValue;
      return;
    }

    Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
    HotSpotMap hotSpotMap = chart().container().getHotSpotMap();
    Projector projector = getProjector();
    Rectangle projectionArea = chart().projector().getProjectionArea();
    Point projectedPoint = new Point();
    // In normalized units. For example, y = 1.005 is still drawn, but y = 1.02 is skipped.
    double antialiasingBoundaryError = 1e-2; // tolerance for markers lying on the axis boundaries
    NormalizedPoint projectionOrigin = mapper.map(0, 0);
    Object xVal;

    g.setColor(style.getForeground());
    final int dsize = model.getValueCount();
    StackedMarkerPosition stackedMarkerPosition = new StackedMarkerPosition();

    drawMarkersLoop:
    for (int idx = 0; idx < dsize; idx++) {
      if ((xVal = model.getXValueAt(idx)) != null && model.getYValueAt(idx) != null) {
        if (colorMapper != null) {
          g.setColor(colorMapper.getColor(model.getYValueAt(idx)));
        }
        double xValue = xMapper.map(model.getXValueAt(idx));
        computeStackedPosition(idx, stackedMarkerPosition);
        double yValue = stackedMarkerPosition.getCurrentValue();
        // Points below, above or left of the visible range are skipped. Points to the right are
        // handled separately, so that a sorted series can stop early.
        if (yValue < 0 - antialiasingBoundaryError || yValue > 1.0 + antialiasingBoundaryError
                || xValue < 0 - antialiasingBoundaryError) {
          continue;
        }
        if (!(xValue > 1.0 + antialiasingBoundaryError)) {
          NormalizedPoint in = mapper.map(xValue, yValue, projectionOrigin);
          projector.project(in, projectedPoint);
          // The first clip entry for an index is the bare projected point. The marker outline is
          // added after drawing.
          clipList.add(idx, new Rectangle(projectedPoint));
          // create an entity and move the marker on top of it
          ChartEntity markerEntity = getMarkerEntity(idx);
          marker.setLocation(projector, projectionOrigin);
          marker.setEntity(markerEntity);
          if (marker instanceof SimpleMarkerBase) {
            // handle focused objects (entity is selected)
            Color oldFillColor = ((SimpleMarkerBase) marker).getFillColor();
            Color oldOutlineColor = ((SimpleMarkerBase) marker).getOutlineColor();
            // Selection flags are keyed by the point index as a string.
            if (style.getFlag("" + idx, "selection") == 1) {
              ((SimpleMarkerBase) marker).setFillColor(style.getBackground("focus"));
              ((SimpleMarkerBase) marker).setOutlineColor(style.getForeground("focus"));
              Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
            }

            // draw marker and afterwards reset colors
            marker.prepare(g);
            marker.draw(g);
            ((SimpleMarkerBase) marker).setFillColor(oldFillColor);
            ((SimpleMarkerBase) marker).setOutlineColor(oldOutlineColor);
            // The stroke is cleared after every marker, so a focus stroke never carries over to
            // the next point.
            Graphics2DFallback.strategy.setStroke(g, null);
          } else {
            marker.prepare(g);
            marker.draw(g);
          }

          // map it in the hotspot map
          if (!chart().isDraftMode()) {
            hotSpotMap.mapEntity(markerEntity, projectionArea.intersection(marker.getBounds()));
            hotSpotMap.mapEntity(markerEntity, projector.project(projectionOrigin));
          }
          // store the outline of the marker in the clip list
          clipList.add(idx, marker.getBounds());
          // One marker instance is reused for every point. Its bounds must be read before reset.
          marker.reset();
        } else if (isSortedSeries) {
          // sorted data stays beyond the right edge from here on
          break drawMarkersLoop;
        }
      }
    }
    stackedByValue = origStackByValue;
  }

  /**
   * Calculates the union of two rectangles, while ignoring null rectangles.
   */
  static Rectangle unionRectangles(Rectangle a, Rectangle b) {
    if (a == null) {
      return b;
    }
    if (b == null) {
      return a;
    }
    return a.union(b);
  }

  public ChartEntity getMarkerEntity(int idx) {
    return new MarkerEntity(idx);
  }

  /**
   * For log and math mappers, this sums the raw Y values along the stack chain and maps only the
   * sum. Missing values count as zero. Other series are matched by index, or by equal X when
   * stacking by value. The result equals the mapped sum: with a mapped zero of 0.2 and a mapped
   * sum of 0.7, yPos is 0.5 and the current value is 0.2 + 0.5 = 0.7. For other mappers the
   * point's own mapped Y is used, without stacking. Y values must be Numbers.
   */
  void computeStackedPosition(int idx, StackedMarkerPosition result) {
    if (yMapper instanceof LogAxisMapper || yMapper instanceof MathAxisMapper || yMapper instanceof ScrollableMathAxisMapper) {
      // for these mappers the stack is measured from the mapped zero value
      double yOrigin = yMapper.map(zeroDouble);
      Object xVal = model.getXValueAt(idx);
      double yValue = 0;
      if (getStackBaseSeries() == null) {
        yValue = ((Number) model.getYValueAt(idx)).doubleValue();
      } else {
        for (ScatterSeries s = this; s != null; s = s.getStackBaseSeries()) {
          Number numVal;
          if (s == this) {
            numVal = (Number) model.getYValueAt(idx);
          } else {
            if (stackedByValue) {
              numVal = (Number) findYValueForX(s, xVal);
            } else {
              numVal = (Number) ((ChartDataModel2D) s.getDataModel()).getYValueAt(idx);
            }
          }
          if (numVal != null) {
            yValue += numVal.doubleValue();
          }
        }
      }

      double yPos = yMapper.map(new Double(yValue)) - yOrigin;
      result.reset();
      result.accumulate(yPos);
    } else {
      // for standard cases, just calculate the values
      result.reset();
      result.accumulate(yMapper.map(model.getYValueAt(idx)));
    }
  }

  /**
   * Returns the Y of the first index whose X equals xVal, or null if no index matches or there is
   * no model. Matching uses equals, so X values of different Number classes never match. The scan
   * is linear and runs once per point per base series.
   */
  private Object findYValueForX(ScatterSeries s, Object xVal) {
    ChartDataModel2D dataModel = (ChartDataModel2D) s.getDataModel();
    if (dataModel != null) {
      int dsize = dataModel.getValueCount();
      for (int idx = 0; idx < dsize; idx++) {
        if (dataModel.getXValueAt(idx) != null &&
                dataModel.getXValueAt(idx).equals(xVal)) {
          return dataModel.getYValueAt(idx);
        }
      }
    }
    return null;
  }

  /**
   * Connects this chart series with the series to draw "on top of". ScatterSeries will be drawn cumulatively on top of
   * each other if this type configuration chain is used
   *
   * @param stackOnSeries The ScatterSeries to base our stacking on. Stacking is only supported when the value axis
   *                      uses a LogAxisMapper, MathAxisMapper or ScrollableMathAxisMapper.
   */
  public void setStackBaseSeries(ScatterSeries stackOnSeries) {
    // Only these mappers support stacking, because computeStackedPosition stacks only for them.
    if (!(yMapper instanceof LogAxisMapper) && !(yMapper instanceof MathAxisMapper) && !(yMapper instanceof ScrollableMathAxisMapper)) {
      throw new RuntimeException("Stacking not supported");
    } else {
      // The refresh listener moves from the old base model to the new one, but only while the
      // series belongs to a chart. Passing null just detaches it.
      if (chart() != null && this.stackOnSeries != null) {
        this.stackOnSeries.model.removeListener(refreshListener);
      }
      if (this.stackOnSeries != null && this.stackOnSeries.topSeries == this) {
        this.stackOnSeries.topSeries = null;
      }
      this.stackOnSeries = stackOnSeries;
      if (stackOnSeries != null) {
        stackOnSeries.topSeries = this;
      }
      if (chart() != null && this.stackOnSeries != null) {
        this.stackOnSeries.model.addListener(refreshListener);
      }
    }
  }

  public ScatterSeries getStackBaseSeries() {
    return stackOnSeries;
  }

  public Projector getProjector() {
    // The chart projector is cloned so that narrowing the area does not change it for other
    // series.
    Projector projector = (Projector) chart().projector().clone();
    if (yMapper != null) {
      Rectangle range = projector.getProjectionArea();
      // The vertical area is narrowed to the Y mapper's projection range. For example, with y =
      // 100, height = 200 and a range of [0, 0.5], the result is y = 200 and height = 100, which
      // is the lower half.
      range.y = (int) (range.y + range.height - range.height * yMapper.getProjectionRange().getMaximum());
      range.height = (int) (range.height * (yMapper.getProjectionRange().getMaximum() - yMapper.getProjectionRange().getMinimum()));
      projector.setProjectionArea(range);
    }
    return projector;
  }

  protected void handleStackOnDataModelChangeEvent(ChartDataModelChangeEvent e) {
    handleDataModelChangeEvent(e);
  }


  public void cleanup() {
    clipList.clear();
    if (stackOnSeries != null)
      stackOnSeries.model.removeListener(refreshListener);
    stackOnSeries = null;
    colorMapper = null;
    super.cleanup();
  }

  /**
   * De-serializes an instance of this class.
   *
   * @param in The stream to read from.
   * @throws IOException If a problem was encountered.
   */
  private void readObject(ObjectInputStream in)
          throws IOException {
    try {
      in.defaultReadObject();
      // The clip list is transient and must be recreated after deserialization.
      clipList = new IndexedClipList();
    } catch (ClassNotFoundException e) {
      throw (IOException) new IOException(e.toString()).initCause(e);
    }
  }

  public ChartEntity getNearestChildEntity(Point p) {
    Projector projector = getProjector();
    // Points outside the chart projection area never yield an entity.
    if (!chart().projector().getProjectionArea().contains(p)) {
      return null;
    }
    ChartEntity nearestEntity = null;
    Point projectedPoint = new Point();
    double nearestDistance = Double.MAX_VALUE;
    NormalizedPoint projectionOrigin = mapper.map(0, 0);
    final int dsize = model.getValueCount();
    StackedMarkerPosition stackedMarkerPosition = new StackedMarkerPosition();

    for (int idx = 0; idx < dsize; idx++) {
      Object xVal = model.getXValueAt(idx);
      if (xVal != null && model.getYValueAt(idx) != null) {
        double xValue = xMapper.map(model.getXValueAt(idx));
        computeStackedPosition(idx, stackedMarkerPosition);
        double yValue = stackedMarkerPosition.getCurrentValue();
        NormalizedPoint in = mapper.map(xValue, yValue, projectionOrigin);
        projector.project(in, projectedPoint);
        double distance = Math.sqrt((projectedPoint.x - p.x) * (projectedPoint.x - p.x) + (projectedPoint.y - p.y) * (projectedPoint.y - p.y));
        // On equal distance the earlier index wins. The entity is looked up in the hotspot map at
        // the nearest point, so the result can be null where nothing was mapped there.
        if (distance < nearestDistance) {
          nearestDistance = distance;
          nearestEntity = chart().container().getHotSpotMap().findEntityAt(projectedPoint);
        }
      }
    }
    return nearestEntity;
  }

  public boolean isStackedByValue() {
    return stackedByValue;
  }

  public void setStackedByValue(boolean stackedByValue) {
    this.stackedByValue = stackedByValue;
  }

  class ChartDataModelListenerImpl implements ChartDataModelListener, Serializable {

    public void modelChanged(ChartDataModelChangeEvent e) {
      handleStackOnDataModelChangeEvent(e);
    }
  }


  class StackedMarkerPosition {
    private double positiveSum;
    private double negativeSum;
    private double currentValue;

    double getCurrentValue() {
      return currentValue;
    }

    void reset() {
      if (yMapper instanceof LogAxisMapper || yMapper instanceof MathAxisMapper || yMapper instanceof ScrollableMathAxisMapper) {
        double yOrigin = yMapper.map(zeroDouble);
        positiveSum = yOrigin;
        negativeSum = yOrigin;
        currentValue = yOrigin;
      } else {
        positiveSum = 0;
        negativeSum = 0;
        currentValue = 0;
      }
    }

    void accumulate(double value) {
      if (value >= 0) {
        positiveSum += value;
        currentValue = positiveSum;
      } else {
        // This is the same as adding value; negativeSum moves below the origin.
        negativeSum -= -value;
        currentValue = negativeSum;
      }
    }
  }

  /**
   * An entity denoting a specific marker of this series.
   */
  public class MarkerEntity
          extends IndexedChartElementEntity {

    /**
     * Initializes the marker entity.
     *
     * @param index The marker index.
     */
    public MarkerEntity(int index) {
      super(ScatterSeries.this, ScatterSeries.this.model, index);
    }

    /**
     * Retrieves the position of this marker in absolute units.
     *
     * @return the position of this marker in absolute units.
     */
    public NormalizedPoint getPosition() {
      Object xVal = ScatterSeries.this.model.getXValueAt(getIndex());
      // Returns null when either value is missing. Stacking is not applied here.
      return (xVal != null && ScatterSeries.this.model.getYValueAt(getIndex()) != null) ?
              mapper.map(xMapper.map(ScatterSeries.this.model.getXValueAt(getIndex())),
                      yMapper.map(ScatterSeries.this.model.getYValueAt(getIndex())))
              : null;
    }
  }

}
