package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Date;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartObject;
import lt.selmera.chart.IndexedDataModelChangeEvent;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.Style;
import lt.selmera.chart.legend.LegendLineSymbol;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.chart.util.GradientPaintUtil;
import lt.selmera.chart.util.Graphics2DFallback;

public class ConnectedSeries extends ScatterSeries {
  /**
   * Represents line that goes right from one point to next one. Y coordinate has changed from point to point.
   */
  public final static int DIRECT_LINE = 0;
  /**
   * Represents line that goes right and only then upward or downward.
   */
  public final static int STEPPED_LINE = 1;
  private int lineType = DIRECT_LINE;
  protected Object fillBaseline = new Double(0);
  protected boolean lineDirectedTop = false;
  protected boolean cachingEnabled = false;
  protected double[] firstX;
  protected double[] lastX;
  protected Polygon polygon[];
  protected Polygon bottomPolygon[];
  protected int pi;
  protected boolean dataSequential = false;

  public ConnectedSeries(ChartDataModel2D model,
                         Axis2D xAxis, Axis2D yAxis) {
    super(model, xAxis, yAxis);
    style.setTag("connected2D");
    initLegendSymbol();
    // Null styles start unset, so showNullPoints stays false until a null foreground or null fill
    // is set.
    style.setForeground("null", null);
    style.setColor("null", "fill", null);
    style.setStroke("null", null);
  }

  public ConnectedSeries(ChartDataModel2D model,
                         PlaneMapper mapper,
                         AxisMapper xAxisMapper, AxisMapper yAxisMapper) {
    super(model, mapper, xAxisMapper,
            yAxisMapper);
    style.setTag("connected2D");
    initLegendSymbol();
    style.setForeground("null", null);
    style.setColor("null", "fill", null);
    style.setStroke("null", null);
  }

  protected void initLegendSymbol() {
    symbol = new ConnectedSeriesLegendSymbol(style);
    symbol.setReferencedEntity(this);
  }

  /**
   * Determines from the first points whether series points are inserted left-to-right or
   * right-to-left. Called from initDrawing when caching is enabled.
   */
  protected void determineLineDirection() {
    // Only the first ten points are examined. A single decreasing step in mapped X sets
    // lineDirectedTop, and pairs with a null X are ignored.
    int i = 1;
    int valCount = model.getValueCount();
    lineDirectedTop = false;
    while (i < valCount && i < 10) {
      if (model.getXValueAt(i) != null && model.getXValueAt(i - 1) != null) {
        if (xMapper.map(model.getXValueAt(i)) < xMapper.map(model.getXValueAt(i - 1))) {
          lineDirectedTop = true;
          break;
        }
      }
      i++;
    }
  }

  /**
   * Sets the color with which data series is filled
   *
   * @param color Color with which data series is filled
   */
  public void setFillColor(Color color) {
    style.setColor("fill", color);
  }

	/**
	 * Sets the composite for the fill color
	 * @param c the composite for the fill color
	 */
  public void setFillComposite(Composite c) {
	style.setComposite(c);	
  }

  /**
   * Sets the stroke of the data series
   *
   * @param stroke Stroke that is to be set to series
   */
  public void setStroke(Stroke stroke) {
    style.setStroke(stroke);
  }

  /**
   * Sets data series line type
   *
   * @param type Type of the line that connects the points in series
   */
  public void setLineType(int type) {
    // Any other value is ignored and the current type is kept.
    if (type == DIRECT_LINE || type == STEPPED_LINE) {
      lineType = type;
    }
  }

  /**
   * Sets baseline which is filled area between axis and data series line
   *
   * @param baseline   Baseline which is filled area between axis and data series line
   */
  public void setFillBaseline(Object baseline) {
    fillBaseline = baseline;
  }

  /**
   * Returns data series line type
   *
   * @return Type of the line that connects the points in series
   */
  public int getLineType() {
    return lineType;
  }

  /**
   * Returns the baseline which is used to fill the area between axis and data series line
   *
   * @return baseline which is used to fill the area between axis and data series line
   */
  public Object getFillBaseline() {
    return fillBaseline;
  }

  /**
   * Draws Data series
   *
   * @param g2 Drawing Graphics
   */
  protected void drawLine(Graphics g2) {
    Projector projector = getProjector();
    if (model.getValueCount() == 0) {
      return;
    }
    Color fill = null;
    Stroke stroke;
    Point p1 = new Point();
    int nullShift = showNullPoints(this) ? 2 : 1;
    // The first pass draws valid data. The second runs only when a null style is set and draws the
    // substituted null points with the "null" stroke, foreground and fill.
    for (int u = 0; u < nullShift; u++) { // second iteration draws the null points
      boolean nullPoints = u > 0;
      // The arrays are reallocated on every pass, sized to the value count.
      initDrawing();
      NormalizedPoint np = mapper.map(0.0, 0.0);
      int polygons = buildPolygons(polygon, firstX, lastX, bottomPolygon, nullPoints);
      fill = nullPoints ? style.getColor("null", "fill") : style.getColor("fill");
      for (int i = 0; i < polygons; i++) {
        if (polygon[i].npoints == 0) {
          continue;
        }
        Polygon poly = null;
        // With caching, runs of points that land on the same pixel column (or row) are reduced
        // before drawing.
        if (cachingEnabled) {
          poly = cacheLines(polygon[i].xpoints, polygon[i].ypoints, polygon[i].npoints);
        } else {
          poly = polygon[i];
        }

        // paint modes 2 and 5 are gradient and hatch
        if (fill != null || paintMode == 2 || paintMode == 5) {
          Polygon fillPolygon = new Polygon(poly.xpoints, poly.ypoints, poly.npoints);
          if (getStackBaseSeries() == null) {
            double fillD = yMapper.map(fillBaseline);
            double valD = Math.max(Math.min(fillD, 1), 0);
            // Closes the area down to the baseline: from the last X down to the baseline, then
            // back to the first X.
            projectPoint(projector, np, p1, lastX[i], valD);
            fillPolygon.addPoint(p1.x, p1.y);
            projectPoint(projector, np, p1, firstX[i], valD);
            fillPolygon.addPoint(p1.x, p1.y);
          } else {
            // The bottom outline is added in reverse, so the fill polygon runs along this line and
            // back along the base series line without crossing itself.
            for (int ix = bottomPolygon[i].npoints - 1; ix >= 0; ix--) {
              fillPolygon.addPoint(bottomPolygon[i].xpoints[ix], bottomPolygon[i].ypoints[ix]);
            }
          }
	      // The fill composite applies only to the fill and is reset before the line is stroked.
	      Graphics2DFallback.strategy.setComposite(g2, style.getComposite());
	      
		  // check if paint mode is gradient or fill hatch
		  if ((paintMode == 2 || paintMode == 5) && Graphics2DFallback.strategy.isGraphics2D(g2)) {
		    if (g2 instanceof Graphics2D) {
		      Graphics2D g = (Graphics2D) g2;
    		  GradientPaintUtil gpUtil = new GradientPaintUtil();
    		  gpUtil.paint(style, paintMode, g, fillPolygon);
		    } else {
		    	System.out.println("Cannot paint gradient or hatch, since the graphics is not Graphics2D!");
		    }
		  } else if (fill != null) {
	        g2.setColor(fill);
            g2.fillPolygon(fillPolygon);
		  }
		  
	      Graphics2DFallback.strategy.setComposite(g2, null);
	      // redraw the markers of the stack base series when it comes right before this one
	      ScatterSeries stackBase = (ScatterSeries) getStackBaseSeries();
	      if (stackBase != null) {
            ChartObject[] objs = ((Chart2D) chart()).getObjects();
            int base = -1;
            int current = -1;
            for (int k = 0; k < objs.length; k++) {
              if (objs[k] instanceof ScatterSeries) {
                ScatterSeries stSer = (ScatterSeries) objs[k];
                if (stSer == this) {
                  current = k;
                }
                if (stSer == stackBase) {
                  base = k;
                }
              }
            }
            if (current - base == 1) {
              stackBase.drawMarkers(g2);
            }
          }
		}
        stroke = nullPoints ? (Stroke) style.getStroke("null") : (Stroke) style.getStroke();
        Graphics2DFallback.strategy.setStroke(g2, stroke);
        g2.setColor(nullPoints ? style.getForeground("null") : style.getForeground());
        g2.drawPolyline(poly.xpoints, poly.ypoints, poly.npoints);
        Graphics2DFallback.strategy.setStroke(g2, null);
      }
    }
  }

  /**
   * Caches the points of the lines with the same coordinate, creating a polygon
   *
   * @param x x coordinates of the points
   * @param y y coordinates of the points
   * @param length Number of x and y coordinates
   * @return Polygon that contains the information about these points
   */
  protected Polygon cacheLines(int[] x, int[] y, int length) {
    // A run of consecutive points sharing x is reduced to its first point plus the run's maximum
    // and minimum y. Example: x 5,5,5,5,6 with y 10,20,3,12,7 gives (5,10), (5,20), (5,3), (6,7).
    int currX = 0, currY = 0, count = 0, max = Integer.MIN_VALUE, min = Integer.MAX_VALUE;
    Polygon p = new Polygon();
    if (!lineDirectedTop) {
      for (int i = 0; i < length; i++) {
        if (i == 0) {
          currX = x[i];
          currY = y[i];
        } else if (currX == x[i]) {
          max = Math.max(max, y[i]);
          min = Math.min(min, y[i]);
          count++;
          continue;
        } else {
          if (count > 0) {
            if (currY != max) {
              p.addPoint(currX, max);
            }
            if (y[i] != min) {
              p.addPoint(currX, min);
            }
            max = Integer.MIN_VALUE;
            min = Integer.MAX_VALUE;
            count = 0;
          }
          currX = x[i];
          currY = y[i];
        }
        p.addPoint(currX, currY);
      }
      if (count > 0) {
        if (currY != max) {
          p.addPoint(currX, max);
        }
        if (y[length - 1] != min) {
          p.addPoint(currX, min);
        }
        p.addPoint(x[length - 1], y[length - 1]);
      }
      return p;
    }
    // When lineDirectedTop is set, runs sharing y are collapsed instead, keeping their x extremes.
    max = Integer.MIN_VALUE;
    min = Integer.MAX_VALUE;
    for (int i = 0; i < length; i++) {
      if (i == 0) {
        currX = x[i];
        currY = y[i];
      } else if (currY == y[i]) {
        max = Math.max(max, x[i]);
        min = Math.min(min, x[i]);
        count++;
        continue;
      } else {
        if (count > 0) {
          if (currX != max) {
            p.addPoint(max, currY);
          }
          if (x[i] != min) {
            p.addPoint(min, currY);
          }
          max = Integer.MIN_VALUE;
          min = Integer.MAX_VALUE;
          count = 0;
        }
        currX = x[i];
        currY = y[i];
      }
      p.addPoint(currX, currY);
    }
    if (count > 0) {
      if (currX != max) {
        p.addPoint(max, currY);
      }
      if (x[length - 1] != min) {
        p.addPoint(min, currY);
      }
      p.addPoint(x[length - 1], y[length - 1]);
    }
    return p;
  }


  /**
   * Initializes the drawing of the Data series
   */
  protected void initDrawing() {
    int size = model.getValueCount();
    if (size == 0) {
      return;
    }
    polygon = new Polygon[size];
    firstX = new double[size];
    lastX = new double[size];
    if (getStackBaseSeries() != null) {
      bottomPolygon = new Polygon[size];
    } else {
      bottomPolygon = new Polygon[0];
    }
    if (cachingEnabled) {
      determineLineDirection();
    }
  }

  /**
   * Returns first index in visible range
   *
   * @return Index of first visible data element
   */
  private int getFirstIndex() {
    if (dataSequential) {
      Object value = xMapper.mapBack(0.0);
      if (value instanceof String) {
        return 0;
      }
      // Stepped back one index so the point just left of the view is included and its segment can
      // be clipped at the edge. String values fall back to the full range.
      return Math.max(0, findIndex(value) - 1);
    }
    return 0;
  }

  /**
   * Finds index of the model data element with the given X value, or the position where it would be inserted
   *
   * @param value Value by which index is searched
   * @return Index of the matching data element or the insertion position
   */

  private int findIndex(Object value) {
    // The binary search expects X values sorted ascending and of the same type as value. A null X
    // met during the search throws NullPointerException. Other value types, or an empty model,
    // give 0.
    if (model.getValueCount() > 0) {
      int start = 0;
      int end = model.getValueCount() - 1;
      int middle = 0;
      if (value instanceof Number) {
        while (start <= end) {
          middle = (int) Math.floor((end - start) / 2.0) + start;
          int compare = (((Number) value).doubleValue() > ((Number) model.getXValueAt(middle)).doubleValue()) ? 1 :
                  (((Number) value).doubleValue() == ((Number) model.getXValueAt(middle)).doubleValue()) ? 0 : -1;
          if (compare == 0) {
            return middle;
          } else if (((Number) value).doubleValue() < ((Number) model.getXValueAt(middle)).doubleValue()) {
            end = middle - 1;
          } else {
            start = middle + 1;
          }
        }
        return start;
      } else if (value instanceof Date) {
        while (start <= end) {
          middle = (int) Math.floor((end - start) / 2.0) + start;
          int compare = (((Date) value).getTime() < ((Date) model.getXValueAt(middle)).getTime()) ? -1 :
                  (((Date) value).getTime() == ((Date) model.getXValueAt(middle)).getTime()) ? 0 : 1;
          if (compare == 0) {
            return middle;
          } else if (((Date) value).getTime() < ((Date) model.getXValueAt(middle)).getTime()) {
            end = middle - 1;
          } else {
            start = middle + 1;
          }
        }
        return start;
      }
    }
    return 0;
  }

  /**
   * Returns range end index
   *
   * @return End index of range to be drawn
   */
  private int getEndIndex() {
    if (dataSequential) {
      Object value = xMapper.mapBack(1.0);
      if (value instanceof String) {
        return model.getValueCount();
      }
      // Likewise one index past the right edge. The end index is exclusive and capped at the value
      // count.
      return Math.min(model.getValueCount(), findIndex(value) + 1);
    }
    return model.getValueCount();
  }

  /**
   * Builds polygons for series
   *
   * @param p             Polygon array
   * @param f             values of X coordinate where each polygon begins
   * @param l             values of X coordinate where each polygon ends
   * @param bottomPolygons bottom polygons of stacked series
   * @param withNullValues If null values must be included
   * @return Number of polygons built for series
   */
  private int buildPolygons(Polygon[] p, double[] f, double[] l, Polygon[] bottomPolygons, boolean withNullValues) {
    Projector projector = getProjector();
    int valCount = model.getValueCount();
    int j;
    int k = 0;
    Point p1;
    double currVal = 0, currBottom = 0, currX;
    int pos = 0;
    boolean forwardDirection = true;
    boolean reversedValues = isXReversed();
    NormalizedPoint np = mapper.map(0.0, 0.0);
    p1 = new Point();
    p[k] = new Polygon();
    if (getStackBaseSeries() != null) {
      bottomPolygons[k] = new Polygon();
    }
    f[k] = 0;
    l[k] = 0;
    ScatterSeries.StackedMarkerPosition pos2 = new ScatterSeries.StackedMarkerPosition();
    // With reversed X the model is walked from the end, so mapped X grows along each polygon.
    for (int i = getFirstIndex(); i < getEndIndex(); i++) {
      if (reversedValues) {
        j = valCount - i - 1;
      } else {
        j = i;
      }
      Object valX = model.getXValueAt(j);
      Object valY = model.getYValueAt(j);
      // Missing coordinates are replaced by calculateNullValue. A point with both coordinates
      // missing, or one whose value cannot be computed, is skipped.
      if (withNullValues && (valX == null || valY == null)) {
        if (valX == null && valY == null) {
          continue;
        }
        if (valX == null) {
          valX = calculateNullValue(this, j);
        }
        if (valY == null) {
          valY = calculateNullValue(this, j);
        }
        if (valX == null || valY == null) {
          continue;
        }
        if (forwardDirection) {
          forwardDirection = false;
        }
      } else if (withNullValues && valX != null && valY != null) {
        int nextIndex = reversedValues ? j + 1 : j - 1;
        int prevIndex = reversedValues ? j - 1 : j + 1;
        if (forwardDirection && prevIndex >= getFirstIndex() && prevIndex < getEndIndex() &&
                (model.getXValueAt(prevIndex) == null || model.getYValueAt(prevIndex) == null)
                || !forwardDirection && nextIndex >= getFirstIndex() && nextIndex < getEndIndex() &&
                (model.getXValueAt(nextIndex) == null || model.getYValueAt(nextIndex) == null)) {
          if (forwardDirection) {
            pos = 0;
            k = startNewPolygon(p, f, l, bottomPolygons, k);
          }
          if (forwardDirection || prevIndex < getFirstIndex() ||
                  prevIndex >= getEndIndex() || (model.getXValueAt(prevIndex) != null && model.getYValueAt(prevIndex) != null)) {
            forwardDirection = !forwardDirection;
          }
        } else {
          pos = 0;
          k = startNewPolygon(p, f, l, bottomPolygons, k);
          continue;
        }
      }
      // Normal pass. With null values hidden, the gap is bridged by joining the neighbours. With
      // them shown, the polygon is broken so the second pass can draw the gap in the null style.
      if (!withNullValues && (valX == null || valY == null)) {
        if (!getShowNullValues()) {
          continue;
        } else {
          pos = 0;
          k = startNewPolygon(p, f, l, bottomPolygons, k);
          continue;
        }
      }
      currX = xMapper.map(valX);
      computeStackedPosition(j, pos2);
      double top = pos2.getPosition2();
      double bottom;
      double height = mapYValue(valY);
      // Entering the visible range with an empty polygon. If a previous point exists (pos != 0),
      // the polygon starts at the clipped edge point, so the segment coming from outside is drawn
      // up to the border.
      if ((currX >= 0 && currX <= 1)
              && p[k].npoints == 0) {
        f[k] = currX;
        if (pos != 0) {
          double newX, newY;
          newX = ((l[k] <= 0)) ? 0 : 1;
          // Stepped lines keep the previous y up to the edge.
          if (lineType == STEPPED_LINE) {
            newY = currVal;
          } else {
            // Linear interpolation at the clip edge between the previous point (l[k], currVal) and
            // this one. Example: previous at x -0.5, y 0.2 and current at x 0.5, y 0.6 give, at
            // edge 0, 0.4 / 1.0 * 0.5 + 0.2 = 0.4.
            newY = (top - currVal) / (currX - l[k]) *
                    (newX - l[k]) + currVal;
          }
          f[k] = newX;
          projectPoint(projector, np, p1, newX, newY);
          p[k].addPoint(p1.x, p1.y);
          // clipList keeps a screen rectangle per index so model changes can repaint only the
          // affected area.
          clipList.add(i - 1, new Rectangle(p1));
          if (getStackBaseSeries() != null) {
            if (lineType == STEPPED_LINE) {
              bottom = currBottom;
            } else {
              bottom = (top - height - currBottom) / (currX - l[k]) *
                      (newX - l[k]) + currBottom;
            }
            projectPoint(projector, np, p1, newX, bottom);
            bottomPolygons[k].addPoint(p1.x, p1.y);
            clipList.add(i - 1, new Rectangle(p1));
          }
        }
      } else if ((currX < 0 || currX > 1)
              && p[k].npoints > 0) {
        double newX, newY;
        newX = currX < 0 ? 0 : 1;
        if (lineType == STEPPED_LINE) {
          newY = currVal;
        } else {
          newY = (top - currVal) / (currX - l[k]) * (newX - l[k]) + currVal;
        }
        projectPoint(projector, np, p1, newX, newY);
        p[k].addPoint(p1.x, p1.y);
        clipList.add(i, new Rectangle(p1));
        if (getStackBaseSeries() != null) {
          if (lineType == STEPPED_LINE) {
            bottom = currBottom;
          } else {
            bottom = ((top - height) - currBottom) / (currX - l[k]) *
                    (newX - l[k]) + currBottom;
          }
          projectPoint(projector, np, p1, newX, bottom);
          bottomPolygons[k].addPoint(p1.x, p1.y);
          clipList.add(i - 1, new Rectangle(p1));
        }
        l[k] = newX;
        pos = 0;
        k = startNewPolygon(p, f, l, bottomPolygons, k);
        // A sorted series cannot come back into range after leaving it, so the remaining points
        // are skipped.
        if (isSortedSeries) {
          break;
        }
      } else if ((currX < 0 || currX > 1)
              && p[k].npoints == 0
              && (pos != 0 && l[k] < 0 && currX > 1 || l[k] > 1 && currX < 0)) {
        double newX, newY;
        newX = l[k] <= 0 ? 0 : 1;
        if (lineType == STEPPED_LINE) {
          newY = currVal;
        } else {
          newY = (top - currVal) / (currX - l[k]) * (newX - l[k]) + currVal;
        }
        f[k] = newX;
        projectPoint(projector, np, p1, newX, newY);
        p[k].addPoint(p1.x, p1.y);
        clipList.add(i - 1, new Rectangle(p1));
        if (getStackBaseSeries() != null) {
          if (lineType == STEPPED_LINE) {
            bottom = currBottom;
          } else {
            bottom = (top - height - currBottom) / (currX - l[k]) *
                    (newX - l[k]) + currBottom;
          }
          projectPoint(projector, np, p1, newX, bottom);
          bottomPolygons[k].addPoint(p1.x, p1.y);
          clipList.add(i - 1, new Rectangle(p1));
        }
        newX = currX < 0 ? 0 : 1;
        if (lineType == STEPPED_LINE) {
          newY = currVal;
        } else {
          newY = (top - currVal) / (currX - l[k]) * (newX - l[k]) + currVal;
        }
        projectPoint(projector, np, p1, newX, newY);
        p[k].addPoint(p1.x, p1.y);
        clipList.add(i, new Rectangle(p1));
        if (getStackBaseSeries() != null) {
          if (lineType == STEPPED_LINE) {
            bottom = currBottom;
          } else {
            bottom = (top - height - currBottom) / (currX - l[k]) *
                    (newX - l[k]) + currBottom;
          }
          projectPoint(projector, np, p1, newX, bottom);
          bottomPolygons[k].addPoint(p1.x, p1.y);
          clipList.add(i - 1, new Rectangle(p1));
        }
        l[k] = newX;
        pos = 0;
        k = startNewPolygon(p, f, l, bottomPolygons, k);
        if (isSortedSeries) {
          break;
        }

      }
      if (currX >= 0 && currX <= 1) {
        // Stepped line: add the corner at the previous y before moving to this point's y.
        if (lineType == STEPPED_LINE && p[k].npoints > 0) {
          projectPoint(projector, np, p1, currX, currVal);
          p[k].addPoint(p1.x, p1.y);
          if (getStackBaseSeries() != null) {
            projectPoint(projector, np, p1, currX, currBottom);
            bottomPolygons[k].addPoint(p1.x, p1.y);
          }
        }
        projectPoint(projector, np, p1, currX, top);
        p[k].addPoint(p1.x, p1.y);
        clipList.add(i, new Rectangle(p1));
        if (getStackBaseSeries() != null) {
          projectPoint(projector, np, p1, currX, top - height);
          bottomPolygons[k].addPoint(p1.x, p1.y);
          clipList.add(i, new Rectangle(p1));
        }
      }
      l[k] = currX;
      // The top and bottom of this point are kept for interpolation and stepped corners at the
      // next point.
      currVal = top;
      currBottom = top - height;
      pos++;
    }
    // k is the last used index, so k + 1 polygons exist. The last one may be empty; drawLine skips
    // empty polygons.
    return ++k;
  }


  /**
   * when initializing and mapping data, should show null values
   *
   * @param series - series for which detecting state
   * @return - true if should display, false - otherwise
   */
  protected boolean showNullPoints(ScatterSeries series) {
    return (series.style.getForeground("null") != null
            || series.style.getColor("null", "fill") != null)
            && getShowNullValues();
  }

  /**
   * projects point
   */
  protected void projectPoint(Projector projector, NormalizedPoint np, Point p1,
                              double currX, double currY) {
    projector.project(mapper.map(currX, currY, np), p1);
  }

  /**
   * starts new polygon if the current one is not empty
   *
   * @return index of the current polygon
   */
  private int startNewPolygon(Polygon[] p, double[] f,
                              double[] l, Polygon[] bottomPolygons, int k) {
    if (p[k].npoints != 0) {
      p[++k] = new Polygon();
      if (getStackBaseSeries() != null) {
        bottomPolygons[k] = new Polygon();
      }
      f[k] = 0;
      l[k] = 0;
    }
    return k;
  }

  /**
   * Maps value for Y axis as a height from zero, used for stacked values
   */
  private double mapYValue(Object val) {
    // For log and math mappers the height is measured from the mapped zero. Example: map(0) = 0.25
    // and map(val) = 0.75 give 0.5. For other mappers the mapped value itself is the height.
    if (!(yMapper instanceof LogAxisMapper) && !(yMapper instanceof MathAxisMapper) &&
            !(yMapper instanceof ScrollableMathAxisMapper)) {
      return 0 + yMapper.map(val);
    } else {
      double zero = yMapper.map(zeroDouble);
      return yMapper.map(val) - zero;
    }
  }

  /**
   * Returns whether X value is reversed
   *
   * @return Whether X value is reversed
   */
  private boolean isXReversed() {
    // Compares the first and last non-null X. If every X is null, both stay 0 and false is
    // returned.
    int valCount = model.getValueCount();
    if (valCount == 0) {
      return false;
    }
    int pos = 0;
    Object value = null;
    double posInitial = 0;
    double posFinal = 0;
    while (pos < valCount) {
      value = model.getXValueAt(pos);
      if (value != null) {
        posInitial = xMapper.map(model.getXValueAt(pos));
        break;
      }
      pos++;
    }
    pos = valCount - 1;
    while (pos > -1) {
      value = model.getXValueAt(pos);
      if (value != null) {
        posFinal = xMapper.map(model.getXValueAt(pos));
        break;
      }
      pos--;
    }
    if (posFinal < posInitial) {
      return true;
    }
    return false;
  }

  /**
   * Handles Data model changes
   *
   * @param ev Change event that is recieved
   */
  protected void handleDataModelChangeEvent(ChartDataModelChangeEvent ev) {
    if (ev instanceof IndexedDataModelChangeEvent) {
      initDrawing();
      IndexedDataModelChangeEvent idv = (IndexedDataModelChangeEvent) ev;
      switch (idv.getAction()) {
        case 1:
          // Widened by one index on each side because the segments joining the neighbours change
          // too.
          repaint(boundsOfRange(idv.getFirstIndex() - 1, idv.getLastIndex() + 1));
          clipList.insertRange(idv.getFirstIndex(), idv.getLastIndex());
          return;
        case 2:
          // The old bounds are read from clipList before removeRange drops them.
          repaint(clipList.getBounds(idv.getFirstIndex() - 1, idv.getLastIndex() + 1));
          clipList.removeRange(idv.getFirstIndex(), idv.getLastIndex());
          return;
        case 3:
          repaint(unionRectangles(clipList.getBounds(idv.getFirstIndex() - 1, idv.getLastIndex() + 1),
                  boundsOfRange(idv.getFirstIndex() - 1, idv.getLastIndex() + 1)));
          return;
      }
    }
    repaint();
  }

  protected void activate() {
    super.activate();
    // Listens to the base series model so this series is redrawn when the values it stacks on
    // change. The listener is removed in deactivate before the superclass teardown.
    if (stackOnSeries != null) {
      ((ScatterSeries) stackOnSeries).model.addListener(refreshListener);
    }
  }

  protected void deactivate() {
    if (stackOnSeries != null) {
      ((ScatterSeries) stackOnSeries).model.removeListener(refreshListener);
    }
    super.deactivate();
  }

  public boolean isCachingEnabled() {
    return cachingEnabled;
  }

  public void setCachingEnabled(boolean cachingEnabled) {
    this.cachingEnabled = cachingEnabled;
  }

  public boolean isDataSequential() {
    return dataSequential;
  }

  public void setDataSequential(boolean dataSequential) {
    this.dataSequential = dataSequential;
  }

  // Inner classes
  public class ConnectedSeriesLegendSymbol extends LegendLineSymbol {

    public ConnectedSeriesLegendSymbol(Style seriesStyle) {
      super(seriesStyle);
    }

    public void draw(Graphics g, Style style, Rectangle allocation) {
      Color fill = this.style.getColor("fill");
      // Same fill rule as the series. The rectangle is one pixel larger than the allocation in
      // each direction.
      if (fill != null || paintMode == 2 || paintMode == 5) {
        Graphics2DFallback.strategy.setComposite(g, this.style.getComposite());
        Rectangle rect = new Rectangle(allocation.x, allocation.y,
                allocation.width + 1, allocation.height + 1);
        // check if paint mode is gradient or fill hatch
        if ((paintMode == 2 || paintMode == 5) && Graphics2DFallback.strategy.isGraphics2D(g)) {
		  if (g instanceof Graphics2D) {
		    Graphics2D g2 = (Graphics2D) g;
    		GradientPaintUtil gpUtil = new GradientPaintUtil();
   		    gpUtil.paint(this.style, paintMode, g2, rect);         	  
		  } else {
	    	System.out.println("Cannot paint gradient or hatch, since the graphics is not Graphics2D!");
		  }
		} else if (fill != null) {
	      g.setColor(fill);
          g.fillRect(rect.x, rect.y, rect.width, rect.height);
		}
        Graphics2DFallback.strategy.setComposite(g, null);
      }
      super.draw(g, style, allocation);
    }
  }
}
