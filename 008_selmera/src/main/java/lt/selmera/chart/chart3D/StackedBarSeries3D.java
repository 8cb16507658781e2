package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart2D.PlaneMapper2D;
import lt.selmera.chart.chart2D.Projector2D;
import lt.selmera.chart.chart3D.engine.Bar3D;
import lt.selmera.chart.chart3D.engine.Environment3D;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.chart3D.engine.Vector3D;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.TextPainter;

/**
 * A descendant from the class BarSeries3D which shows a vertical stacked bar series.
 */
class StackedBarSeries3D extends BarSeries3D {

  /**
   * Array of all the series to which this stacked bar series will be grouped.
   */
  protected BarSeries3D[] segments;

  /**
   * Create a new StackedBarSeries3D instance.
   * @param xMapper Axis mapper for the x axis.
   * @param yMapper Axis mapper for the y axis.
   * @param segments Array of bar series which form the components of this stacked bar series.
   */
  public StackedBarSeries3D(AxisMapper xMapper, AxisMapper yMapper, BarSeries3D[] segments) {
    // The superclass needs a data model, so a stub reporting zero values is passed; all drawn data
    // comes from the segment series.
    super(new ModelStub(), new PlaneMapper2D(), xMapper, yMapper);
    this.segments = segments;
  }

  /**
   * Draw the data of this bar series in a 2D chart.
   * @param projector Projector for the 2D renderer.
   * @param g Graphics to draw to.
   */
  protected void draw2D(Projector2D projector, Graphics g) {
    BarSeries.StackedBarPosition stackedBarPos = new BarSeries.StackedBarPosition();
    Bar3D bar = new Bar3D(projector);

    HotSpotMap hsm = chart().container().getHotSpotMap();

    // Drops the hotspots each segment mapped on the previous paint, so only the bars drawn now
    // stay clickable.
    for (int i=0; i<segments.length; i++) {
      hsm.clearEntity(segments[i]);
    }

    // Records run to the longest segment model; shorter models are skipped per record below. With
    // no segments this is 0 and nothing is drawn.
    int maxValueCount = maxValueCount();
    double maxSpace = (1d/maxValueCount);
    double maxWidth = getBarWidth();
    double barSpace = maxWidth - maxWidth*relativeSpace;

    bar.depth = barDepth - barDepth*relativeDepth;
    bar.angleY = angleY;
    bar.angleX = angleX;

    // Offset of this series along the depth axis, rotated by both view angles; it is added only
    // after clipping, so the clip works on unshifted coordinates.
    Point3D basePoint = rotateAboutYAxis(0, 0, barSeriesDepth, angleY);
    basePoint = rotateAboutXAxis(basePoint.x, basePoint.y, basePoint.z, angleX);

    for (int i=1; i<=maxValueCount; i++) {
      // The order is recomputed per record because segment heights differ from record to record.
      int[] ord = computeSeriesOrder(i);

      for (int j=0; j<segments.length; j++) {
        ChartDataModel2D dataModel = (ChartDataModel2D)segments[ord[j]].getDataModel();

        /* Check if the model has enough items. */
        if (dataModel.getValueCount() < i) {
          continue;
        }

        double x = xMapper.map(dataModel.getXValueAt(i-1));
        // Style paths use the 1-based record number, while model lookups use i-1.
        String path = "" + i;

        bar.width = barSpace;
        bar.x = x - bar.width/2;

        if (bar.x + bar.width < 0 || bar.x > 1) {
          continue; // bar is outside of the viewing area
        }

        // Clips the bar to the 0..1 plot range. Example: x = -0.1 and width 0.3 become x = 0 and
        // width 0.2.
        if (bar.x < 0) {
          bar.width -= Math.abs(bar.x);
          bar.x = 0;
        }
        if (bar.x + bar.width > 1) {
          bar.width = 1 - bar.x;
        }

        // Fills the shared position object for this segment and record; its values are read right
        // away, before the next segment overwrites them.
        segments[ord[j]].determineBarPosition(i-1, stackedBarPos);

        /* consider the base and top value to determine the metrics of the bar. */
        if (stackedBarPos.getBarTop() > stackedBarPos.getBarBase()) {
          bar.y = stackedBarPos.getBarBase();
          bar.height = stackedBarPos.getBarTop() - bar.y;
          if (VERTICAL != 0) {
            bar.y = stackedBarPos.getBarTop();
            bar.height = stackedBarPos.getBarBase() - bar.y;
          }
        }
        else {
          bar.y = stackedBarPos.getBarTop();
          bar.height = stackedBarPos.getBarBase() - bar.y;
        }

        if (bar.y + bar.height < 0 || bar.y > 1) {
          continue; // bar is outside of the viewing area
        }

        // Same clip as for x, applied to the vertical extent.
        if (bar.y < 0) {
          bar.height -= Math.abs(bar.y);
          bar.y = 0;
        }
        if (bar.y + bar.height > 1) {
          bar.height = 1 - bar.y;
        }

        bar.x += basePoint.x;
        bar.y += basePoint.y;

        bar.alpha = segments[ord[j]].getTransparencyValue();
        if (segments[ord[j]].style.getFlag("" + i, "selection") == 1) {
          // Selected bars use the focus colors, falling back to dark gray when none is set.
          bar.outLineColor = (segments[ord[j]].style.getForeground("focus") == null? Color.darkGray : segments[ord[j]].style.getForeground("focus"));
          bar.fillColor = (segments[ord[j]].style.getBackground("focus") == null? Color.darkGray : segments[ord[j]].style.getBackground("focus"));
          Graphics2DFallback.strategy.setStroke(g, segments[ord[j]].style.getStroke("focus"));
          if (VERTICAL != 0) {
            bar.outLineColor = (segments[ord[j]].style.getColor(path, "outline"));
            bar.fillColor = (segments[ord[j]].style.getColor(path, "fill"));
            Graphics2DFallback.strategy.setStroke(g, style.getStroke());
          }
        }
        else {
          bar.outLineColor = (segments[ord[j]].style.getColor(path, "outline"));
          bar.fillColor = (segments[ord[j]].style.getColor(path, "fill"));
          Graphics2DFallback.strategy.setStroke(g, style.getStroke());
        }

        bar.draw(g);

        /* Draw a hotspot for the current bar. */
        if (! chart().isDraftMode()) {
          hsm.mapEntity(segments[ord[j]].getBarEntity(i), bar.getActivePolygon());
        }

        if (dataModel instanceof ChartDataModelAnnotations) {
          Rectangle chartArea = projector.getProjectionArea();
          Rectangle barArea = new Rectangle(chartArea);
          barArea.x += projector.project(planeMapper.map(basePoint.x, basePoint.y)).x;
          barArea.y += projector.project(planeMapper.map(basePoint.x, basePoint.y)).y;

          // The label is painted only inside this area, cut to the label bounds.
          Rectangle paintArea = chartArea.union(barArea);
          TextPainter painter = new TextPainter(null, 1, 1);

          String annotation = ((ChartDataModelAnnotations) dataModel).getLabelAt(i-1);
          if (annotation != null) {
            painter.setText(annotation);
            g.setColor(style.getForeground(path));
            g.setFont(style.getFont(path));
            // The label position flag is keyed by the 0-based index, unlike the 1-based color
            // path.
            Rectangle r = bar.getLabelBounds(painter.getMinimumSize(g), style.getFlag("label." + (i-1), "position"));
            if (! r.isEmpty()) {
              painter.paint(g, paintArea.intersection(r));
            }
          }
        }
      }
    }
  }

  /**
   * Draw the data of this bar series in a 3D chart.
   * @param projector Projector for the 3D renderer.
   * @param g Graphics to draw to.
   */
  protected void draw3D(Projector3D projector, Graphics g) {
    HotSpotMap hsm = chart().container().getHotSpotMap();

    for (int i=0; i<segments.length; i++) {
      hsm.clearEntity(segments[i]);
    }

    BarSeries.StackedBarPosition stackedBarPos = new BarSeries.StackedBarPosition();
    Environment3D e = new Environment3D(projector);
    e.setLightVector(new Vector3D(-2.0, 0.0, 1.0));
    Graphics2DFallback.strategy.setComposite(g, style.getComposite());
    Graphics2DFallback.strategy.setStroke(g, style.getStroke());

    Bar3D bar = new Bar3D(e, rightMapper, leftMapper);
    int maxValueCount = maxValueCount();
    double maxSpace = (1d/maxValueCount);

    // This cast requires at least one segment; an empty array fails here.
    ChartDataModel2D dataModel = (ChartDataModel2D)segments[0].getDataModel();
    xMapper.getScale();

    double maxWidth = getBarWidth();
    double barSpace = maxWidth - maxWidth*relativeSpace;
    // The spacing factor is applied twice in 3D. Example: width 0.5 and relativeSpace 0.2 give
    // barSpace 0.4 and a bar width of 0.32.
    bar.width = barSpace - barSpace*relativeSpace;
    // Depth is a fraction of the full unit depth, reduced by relativeDepth.
    bar.depth = 1f - relativeDepth;

    for (int i=1; i<=maxValueCount; i++) {
      int[] ord = computeSeriesOrder(i);
  
      for (int j=0; j<segments.length; j++) {
        dataModel = (ChartDataModel2D)segments[ord[j]].getDataModel();
        int valueCount = dataModel.getValueCount();

        /* Check if the model has enough items. */
        if (valueCount < i) {
          continue;
        }

        double x = xMapper.map(dataModel.getXValueAt(i-1));
        String path = "" + i;

        // Unlike the 2D path, bars are not clipped to the plot range here.
        bar.x = x - bar.width/2;

        segments[ord[j]].determineBarPosition(i-1, stackedBarPos);

        /* consider the base and top value to determine the metrics of the bar. */
        if (stackedBarPos.getBarTop() > stackedBarPos.getBarBase()) {
          bar.y = stackedBarPos.getBarBase();
          bar.height = stackedBarPos.getBarTop() - bar.y;
          if (VERTICAL != 0) {
            bar.y = stackedBarPos.getBarTop();
            bar.height = stackedBarPos.getBarBase() - bar.y;
          }
        }
        else {
          bar.y = stackedBarPos.getBarTop();
          bar.height = stackedBarPos.getBarBase() - bar.y;
        }

        bar.alpha = segments[ord[j]].getTransparencyValue();
        if (segments[ord[j]].style.getFlag("" + i, "selection") == 1) {
          bar.outLineColor = (segments[ord[j]].style.getForeground("focus") == null? Color.darkGray : segments[ord[j]].style.getForeground("focus"));
          bar.fillColor = (segments[ord[j]].style.getBackground("focus") == null? Color.darkGray : segments[ord[j]].style.getBackground("focus"));
          Graphics2DFallback.strategy.setStroke(g, segments[ord[j]].style.getStroke("focus"));
          if (VERTICAL != 0) {
            bar.outLineColor = (segments[ord[j]].style.getColor(path, "outline"));
            bar.fillColor = (segments[ord[j]].style.getColor(path, "fill"));
            Graphics2DFallback.strategy.setStroke(g, style.getStroke());
          }
        }
        else {
          bar.outLineColor = (segments[ord[j]].style.getColor(path, "outline"));
          bar.fillColor = (segments[ord[j]].style.getColor(path, "fill"));
          Graphics2DFallback.strategy.setStroke(g, style.getStroke());
        }

        bar.draw(g);

        /* Draw a hotspot for the current bar. */
        if (! chart().isDraftMode()) {
          hsm.mapEntity(segments[ord[j]].getBarEntity(i), bar.getActivePolygon());
        }
      }
    }
  }

  /**
   * Determine the number of values for the data model of this series.
   * @return Maximum number of values for the data models of this bar series.
   */
  private int maxValueCount() {
    int highestValueCount = 0;

    for (int i=0; i<segments.length; i++) {
      highestValueCount = Math.max(highestValueCount, ((ChartDataModel2D)segments[i].getDataModel()).getValueCount());
    }

    return highestValueCount;
  }

  /**
   * Determine the relative width of the bar elements in this series. The value is the smallest bar width
   * of the series in the series array of this bar series, but never more than 1.0.
   * @return Double value of at most 1.0.
   */
  public double getBarWidth() {
    // Starting at 1 caps the result at 1.0, and with no segments 1.0 is returned.
    double relativeBarWidth = 1;

    for (int i=0; i<segments.length; i++) {
      relativeBarWidth = Math.min(segments[i].getBarWidth(), relativeBarWidth);
    }

    return relativeBarWidth;
  }

  /**
   * Determine the order of drawing of the stacked segments based on their bar heights.
   * @param record Record for which to determine the order of the series.
   * @return An array of integers which was sorted based on the values of the series.
   */
  private int[] computeSeriesOrder(int record) {
    // Selection sort of the segments by the higher of base and top for this record, so lower
    // segments are drawn first and taller ones paint over them. Example: tops {0.6, 0.2, 0.9} give
    // order {1, 0, 2}. On equal tops the lower segment index comes first.
    BarSeries.StackedBarPosition stackedBarPos = new BarSeries.StackedBarPosition();
    double[] tops = new double[segments.length];

    for (int i=0; i<segments.length; i++) {
      segments[i].determineBarPosition(record-1, stackedBarPos);
      tops[i] = Math.max(stackedBarPos.getBarBase(), stackedBarPos.getBarTop());
    }

    int[] order = new int[segments.length];
    int smallestLevelIndex;
    double smallestValue;

    for (int i=0; i<segments.length; i++) {
      smallestLevelIndex = 0;
      smallestValue = Integer.MAX_VALUE;

      for (int j=0; j<segments.length; j++) {
        if (tops[j] < smallestValue) {
          smallestLevelIndex = j;
          smallestValue = tops[j];
        }
      }

      order[i] = smallestLevelIndex;
      // Marks the picked segment as used so later passes skip it.
      tops[smallestLevelIndex] = Integer.MAX_VALUE;
    }

    return order;
  }

  /**
   * This is a stub for the data model that the BarSeries3D class requires when invoking the constructor.
   */
  private static class ModelStub implements ChartDataModel2D {
    public void addListener(ChartDataModelListener l) {
    }

    public void removeListener(ChartDataModelListener l) {
    }

    public int getValueCount() {
      return 0;
    }

    public Object getXValueAt(int i) {
      return null;
    }

    public Object getYValueAt(int i) {
      return null;
    }
  }
}
