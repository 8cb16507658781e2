/*
 * Draws a 2D bubble chart from a 3D data model, where x and y place each point and z sets the
 * bubble size. The constructors wrap the 3D model in an adapter so the ScatterSeries base sees
 * only x and y, while drawMarkers reads all three values from the 3D model directly. Each drawing
 * pass builds one ModelData entity per point and sorts them by descending z. It then sizes each
 * bubble with getBubbleRadius, paints it with drawBubble and registers a polygon hot spot for it.
 * The selection index and owner hash are static, so one selection is shared by every BubbleSeries
 * and matched against the series' hashCode.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModel3D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.legend.LegendMarkerSymbol;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.ArrayUtils;

public class BubbleSeries extends ScatterSeries {

  public static final int FLAT_BUBBLE_STYLE = 0;
  public static final int CIRCLE_BUBLE_STYLE = 1;
  public static final int SIMPLE_BUBBLE_STYLE = 2;
  public static final int GRADIENT_BUBBLE_STYLE = 3;

  private int bubbleStyle;
  private int scaleStepsQuantity;
  /**
   * Starts null, but both constructors set it to the style's foreground; a null value later falls
   * back to gray.
   */
  private Color fillColor;
  private Color selectionMarkerColor;
  private boolean selectionEnabled;
  private boolean stepped;
  protected ChartDataModel3D model;
  private ColorMapper colorMapper2 = null;
  private BubbleRange bubbleRange;

  /**
   * Static fields: setSelectedEntity on any instance changes the selection that all series check
   * while drawing.
   */
  private static int selectedIndex = -1;
  private static int selectedOwnerHash = -1;
  private LegendSymbolMarker legendMarker;

  public BubbleSeries(ChartDataModel3D model, PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
    super( new ModelAdapter_3Dto2D(model), mapper, xMapper, yMapper);
    bubbleRange = new BubbleRange();
    stepped = false;
    scaleStepsQuantity = 0;
    bubbleStyle = SIMPLE_BUBBLE_STYLE;
    fillColor = null;
    selectionMarkerColor = Color.red;
    selectionEnabled = false;
    legendMarker = new LegendSymbolMarker();
    style.setTag("bubble2D");
    this.model = model;
    // Overrides the null assigned above, so a new series fills with the style foreground.
    fillColor = style.getForeground();
  }

  public BubbleSeries(ChartDataModel3D model, Axis2D xAxis, Axis2D yAxis) {
    super(new ModelAdapter_3Dto2D(model), xAxis, yAxis);
    bubbleRange = new BubbleRange();
    stepped = false;
    scaleStepsQuantity = 0;
    bubbleStyle = SIMPLE_BUBBLE_STYLE;
    fillColor = null;
    selectionMarkerColor = Color.red;
    selectionEnabled = false;
    legendMarker = new LegendSymbolMarker();
    style.setTag("bubble2D");
    this.model = model;
    fillColor = style.getForeground();
  }

  protected void activate() {
    super.activate();
  }

  protected void deactivate() {
    super.deactivate();
  }

  public void setColorMapper(ColorMapper colorMapper) {
    colorMapper2 = colorMapper;
  }

  public LegendSymbol createLegendSymbol() {
    LegendSymbol symbol =
        new LegendMarkerSymbol( (fillColor != null) ? fillColor : Color.gray,
                               legendMarker);
    symbol.setReferencedEntity(this);
    return symbol;
  }

  /**
   * Reversed bounds are swapped, so the stored range always has lower <= upper.
   */
  public void setBubblesRadiusRange(double minRadius, double maxRadius) {
    if (minRadius <= maxRadius) {
      bubbleRange.setRange(minRadius, maxRadius);
    } else {
      bubbleRange.setRange(maxRadius, minRadius);
    }
  }

  /**
   * Setting a step count also switches on stepped scaling; setSteppedScale(false) can switch it
   * off again and keep the count.
   */
  public void setScaleStepsQuantity(int quantity) {
    scaleStepsQuantity = quantity;
    stepped = true;
  }

  public void setSteppedScale(boolean enable) {
    stepped = enable;
  }

  public boolean isStepped() {
    return stepped;
  }

  public void setBubbleStyle(int style) {
    bubbleStyle = style;
  }

  public int getBubbleStyle() {
    return bubbleStyle;
  }

  public void setFillColor(Color color) {
    fillColor = color;
  }

  public Color getFillColor() {
    return fillColor;
  }

  /**
   * The bubble is drawn as selected only when index and owner hash both match and selection is
   * enabled on that series.
   */
  public static void setSelectedEntity(int index, int ownerHashCode) {
    selectedIndex = index;
    selectedOwnerHash = ownerHashCode;
  }

  public void setSelectionMarkerColor(Color color) {
    selectionMarkerColor = color;
  }

  public Color getSelectionMarkerColor() {
    return selectionMarkerColor;
  }

  public void setSelectionEnabled(boolean enable) {
    selectionEnabled = enable;
  }

  public boolean isSelecionEnabled() {
    return selectionEnabled;
  }

  protected void drawMarkers(Graphics g) {

    Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
    Graphics2DFallback.strategy.setComposite(g, style.getComposite());

    HotSpotMap hotSpotMap = chart().container().getHotSpotMap();
    Projector projector = chart().projector();
    Rectangle r = projector.getProjectionArea();
    Point projectedLocation = new Point();
    // The mapper's normalized point for (0, 0) is reused as the output object of the mapping call
    // below.
    NormalizedPoint center = mapper.map(0.0, 0.0);
    // Clips to the projection area so bubbles near the edge are cut off rather than drawn over the
    // axes.
    g.setClip(r.x, r.y, r.width, r.height);

    int nPoint = model.getValueCount();
    Object[] modelData = new Object[nPoint];
    for (int i = 0, ie = nPoint; i < ie; i++) {
      modelData[i] = new ModelData(i, model.getXValueAt(i), model.getYValueAt(i), model.getZValueAt(i) );
    }
    // largest bubbles first so smaller ones are drawn on top
    sortModelData(modelData);

    for (int i = 0, ie = nPoint; i < ie; i++)
    {
      // Points with a missing x, y or z are not drawn and get no hot spot.
      if(((ModelData)modelData[i]).getXValue() == null ||   ((ModelData)modelData[i]).getYValue() == null ||
         ((ModelData)modelData[i]).getZValue() == null)
        continue;
      // When the color mapper is bound to the y axis mapper the bubble is colored by its y value;
      // otherwise it is colored by x.
      if (colorMapper2 != null) {
        if (colorMapper2.getMapper() == yMapper) {
          g.setColor(colorMapper2.getColor(((ModelData) modelData[i]).getYValue()));
        } else {
          g.setColor(colorMapper2.getColor(((ModelData) modelData[i]).getXValue()));
        }
      } else {
        g.setColor( (fillColor != null) ? fillColor : Color.gray);
      }

      double dataX = xMapper.map(((ModelData) modelData[i]).getXValue());
      double dataY = yMapper.map(((ModelData) modelData[i]).getYValue());

      // Points whose mapped x or y falls outside 0..1 lie outside the axis range and are skipped,
      // with no hot spot.
      if (dataY < 0 || dataY > 1) {
        continue;
      }
      else if (dataX < 0 || dataX > 1) {
        continue;
      }
      projector.project(mapper.map(dataX, dataY, center), projectedLocation);
      ModelData me = (ModelData)modelData[i];
      Polygon shape = new Polygon();

      Point centerPoint = new Point();
      projector.project(center, centerPoint);
      int radius = getBubbleRadius( ((Number)((ModelData) modelData[i]).getZValue()).doubleValue(), projector);
      drawBubble(g,centerPoint, 2 * radius, selectedIndex == ((ModelData)modelData[i]).getIndex() &&
                 selectedOwnerHash == hashCode() && isSelecionEnabled());
      // hot spot outline approximated by a polygon clamped to the projection area
      int pointQuantity = 20;
      for (int j = 0; j < pointQuantity; j++ ) {
        // The constant converts degrees to radians; with 20 points the outline vertices are 18
        // degrees apart.
        double angle = 360.0 / pointQuantity * j * 0.017453292519943295;
        Point p = new Point(centerPoint.x + (int)( (radius + 1)  * Math.sin(angle)),
                            centerPoint.y + (int)( (radius + 1)  * Math.cos(angle)));
         // Each vertex is clamped to the projection rectangle so the clickable area of an edge
         // bubble does not reach past the plot.
         if (p.x < r.x || p.x > r.x + r.width)
            p.x = (p.x < r.x) ? r.x : r.x + r.width;
         if (p.y < r.y || p.y > r.y + r.height)
            p.y = (p.y < r.y) ? r.y : r.y + r.height;
          shape.addPoint(p.x, p.y);
      }
      // Hot spots are registered only outside draft mode.
      if (!chart().isDraftMode()) {
        hotSpotMap.mapEntity(me, shape);
      }
    }
  }

  /**
   * Takes a diameter s, not a radius, and centers every oval on p by offsetting by half the size.
   */
  private void drawBubble(Graphics g, Point p, int s, boolean selected) {
    if (selected) {
      Color col = g.getColor();
      g.setColor(selectionMarkerColor);
      // Selection draws five outlines with diameters s+5 through s+9, giving a thick ring just
      // outside the bubble.
      for (int i = 5; i < 10 ; i++) {
        g.drawOval(p.x - (s + i) / 2, p.y - (s +i) / 2, s + i, s + i);
      }
      g.setColor(col);
    }
    if ( getBubbleStyle() == FLAT_BUBBLE_STYLE ||  getBubbleStyle() == CIRCLE_BUBLE_STYLE) {
      g.drawOval(p.x - s /2, p.y - s / 2, s, s);
      if (getBubbleStyle() == CIRCLE_BUBLE_STYLE) {
        // The circle style keeps the full-size outline but fills only a 3-pixel dot at the center.
        s = 3;
      }
      g.fillOval(p.x - s /2, p.y - s / 2, s, s);
    } else {
      int red = g.getColor().getRed();
      int green = g.getColor().getGreen();
      int blue = g.getColor().getBlue();
      int color;
      // The remaining styles paint s-1 filled ovals, each one pixel smaller and shifted half a
      // pixel, so the colours form concentric rings toward the center.
      for (int i = 0, ie = s - 1; i < ie; i++) {
        color = getRingColor(red, green, blue, i, 2*(s-1), getBubbleStyle() );
        g.setColor(new Color(color));
        g.fillOval(p.x - (s - 1)/2 + i/2, p.y - (s - 1) /  2 + i / 2, s - 1 - i, s - 1 - i);
      }
    }
  }

  /**
   * Radius limits come from the smaller side of the projection area: 1/32 of it, at least 2, for
   * the minimum and 1/8 of it, at least 4, for the maximum. For a 400x320 area, minR=10 and
   * maxR=40.
   */
  protected int getBubbleRadius(double zValue, Projector projector) {
    int minR = Math.min(Math.abs(projector.getProjectionArea().width),
                        Math.abs(projector.getProjectionArea().height)) / 32;
    int maxR = Math.min(Math.abs(projector.getProjectionArea().width),
                        Math.abs(projector.getProjectionArea().height)) / 8;
    minR = Math.max(minR, 2);
    maxR = Math.max(maxR, 4);
    // Linear case: with range 0..100 and z=50, (50-0)/100*30 = 15, plus minR gives 25. An empty
    // range returns maxR for every point.
    if (!isStepped() ) {
      if (bubbleRange.getSpan() == 0) {
        return maxR;
      }
      return (int) ( (zValue - bubbleRange.getLowerBound()) /
                    bubbleRange.getSpan() * (maxR - minR)) + minR;
    } else {
      if (bubbleRange.getSpan() == 0 || scaleStepsQuantity == 0) {
        return maxR;
      }
      // Stepped case ignores the lower bound and minR: with 4 steps, span 100 and z=50,
      // floor(200/100)+1 = 3, and 3/4*40 gives radius 30.
      return (int) (maxR * ((double) ((int) Math.floor( (zValue * scaleStepsQuantity) /
                                       bubbleRange.getSpan()) + 1) /
                    scaleStepsQuantity));
    }
  }

  /**
   * Returns an opaque ARGB int for one ring. The non-gradient style moves each channel toward 255
   * by the ring's share of scaleQuantity. With red=100, step 10 and scaleQuantity 40, red becomes
   * 100+155*20/40 = 177.
   */
  protected int getRingColor(int red, int green, int blue, int step,
                             int scaleQuantity, int style) {
    int color;
    int rStep, gStep, bStep;
    // The gradient style uses three times the channel as its step and divides the result by 4.
    // With red=100, step 10 and scaleQuantity 40, (100+300*20/40)/4 = 62.
    if (style == GRADIENT_BUBBLE_STYLE) {
      rStep = red * 3;
      gStep = green * 3;
      bStep = blue * 3;
    } else {
      rStep = 255 - red;
      gStep = 255 - green;
      bStep = 255 - blue;
    }
    if (step << 1 <= scaleQuantity ) {
      rStep = (red + rStep * (step << 1) / scaleQuantity);
      gStep = (green + gStep * (step << 1) / scaleQuantity);
      bStep = (blue + bStep * (step << 1) / scaleQuantity);
    } else {
      // Past the midpoint the ramp runs back down symmetrically toward the base colour.
      rStep = red + 2 * rStep - rStep * (step << 1) / scaleQuantity;
      gStep = green + 2 * gStep - gStep * (step << 1) / scaleQuantity;
      bStep = blue + 2 * bStep - bStep * (step << 1) / scaleQuantity;
    }
    if (style == GRADIENT_BUBBLE_STYLE) {
      rStep = rStep / 4;
      gStep = gStep / 4;
      bStep = bStep / 4;
    }
    // Masking keeps each channel in 0..255 before packing it with a full alpha byte.
    rStep = rStep & 255;
    gStep = gStep & 255;
    bStep = bStep & 255;
    color = (255 << 24) | (rStep << 16) | (gStep << 8) | bStep;
    return color;
  }

  /**
   * Entities with a null z sort after all others. Otherwise larger z comes first, compared after
   * scaling by 10000 and truncating to int, so z values less than 0.0001 apart compare equal.
   */
  private int compareModelData(ModelData o1, ModelData o2) {
    if (o1.getZValue() == null || o2.getZValue() == null) {
      return (o1.getZValue() == null ? 1 : 0) - (o2.getZValue() == null ? 1 : 0);
    }
    return (int)( ((Number)o2.getZValue()).doubleValue() * 10000 -
       ((Number)o1.getZValue()).doubleValue() * 10000);
  }

  private void sortModelData(Object[] modelData) {
    ArrayUtils.sort(modelData, new ArrayUtils.Comparator() {
      public int compare(Object o1, Object o2) {
        if (o1 == o2) {
          return 0;
        }
        // Null array entries are ordered last, after every entity.
        if (o1 == null) {
          return 1;
        }
        if (o2 == null) {
          return -1;
        }
        return compareModelData( (ModelData) o1, (ModelData) o2);
      }
    });
  }

  /**
   * Legend marker drawn as a fixed 12-pixel bubble in the series' current style, centered on the
   * marker's projectedLocation.
   */
  private class LegendSymbolMarker extends SimpleMarkerBase {

    private int size;
    public LegendSymbolMarker() {
      size = 12;
    }

    public void draw(Graphics g) {
       int x = projectedLocation.x;
       int y = projectedLocation.y;
       BubbleSeries.this.drawBubble(g, new Point(x, y), size, false);
    }

    public Rectangle getBounds() {
      return new Rectangle(projectedLocation.x - size / 2,
                           projectedLocation.y - size / 2,
                           size,
                           size);
    }

  }

  /**
   * Hot-spot entity for one point, carrying its model index and the raw x, y and z values captured
   * when the pass began.
   */
  private class ModelData extends IndexedChartElementEntity {
    Object xValue;
    Object yValue;
    Object zValue;
    public ModelData(int index, Object xValue, Object yValue, Object zValue) {
      super(BubbleSeries.this, BubbleSeries.this.model, index);
      this.xValue = xValue;
      this.yValue = yValue;
      this.zValue = zValue;
    }
    public Object getXValue() {
      return xValue;
    }
    public Object getYValue() {
      return yValue;
    }
    public Object getZValue() {
      return zValue;
    }
  }

  /**
   * Value range that z is normalized against; its default 0..0 has zero span, so every bubble gets
   * the maximum radius until a range is set.
   */
  private class BubbleRange {
    double lowerBound;
    double upperBound;

    public BubbleRange() {
      this.lowerBound = 0;
      this.upperBound = 0;
    }

    /**
     * Reversed bounds are swapped, as in setBubblesRadiusRange.
     */
    public BubbleRange(double lowerBound, double upperBound) {
      if (lowerBound <= upperBound) {
        setRange(lowerBound, upperBound);
      } else {
        setRange(upperBound, lowerBound);
      }
    }

    public void setRange(double lowerBound, double upperBound) {
      this.lowerBound = lowerBound;
      this.upperBound = upperBound;
    }

    public void setLowerBound(double lowerBound) {
      this.lowerBound = lowerBound;
    }

    public double getLowerBound() {
      return lowerBound;
    }

    public void setUpperBound(double upperBound) {
      this.upperBound = upperBound;
    }

    public double getUpperBound() {
      return upperBound;
    }

    public double getSpan() {
      return upperBound - lowerBound;
    }
  }

   /**
    * Exposes only the x and y of the 3D model to the 2D base class; listener calls go to the
    * wrapped model.
    */
   private static class ModelAdapter_3Dto2D implements ChartDataModel2D,
     ChartDataModelAnnotations {

     private ChartDataModel3D model;

     ModelAdapter_3Dto2D(ChartDataModel3D model) {
       this.model = model;
     }

     public int getValueCount() {
       return model.getValueCount();
     }

     public Object getXValueAt(int index) {
       return model.getXValueAt(index);
     }

     public Object getYValueAt(int index) {
       return  model.getYValueAt(index);
     }

     public void addListener(ChartDataModelListener l) {
       model.addListener(l);
     }

     public void removeListener(ChartDataModelListener l) {
       model.removeListener(l);
     }

     public String getDescriptionAt(int index) {
       if (model instanceof ChartDataModelAnnotations) {
         return ( (ChartDataModelAnnotations)model).getDescriptionAt(index);
       }
       // Without annotations on the wrapped model, the description lists the total element count
       // and the element's index.
       return " Total Elements: " +  model.getValueCount() + "\n" +
         "  Element Index: " +  index;
        }

        public String getLabelAt(int index) {
          if (model instanceof ChartDataModelAnnotations) {
            return ( (ChartDataModelAnnotations) model).getLabelAt(index);
          }

          Object xValue = model.getXValueAt(index);
          Object yValue = model.getYValueAt(index);

          String s1 = (xValue == null) ? null : xValue.toString();
          String s2 = (yValue == null) ? null : yValue.toString();

          // A missing x or y appears as the text "null" in the label, because string concatenation
          // prints a null String that way.
          return s1 + ", " + s2;
        }
   }
}
