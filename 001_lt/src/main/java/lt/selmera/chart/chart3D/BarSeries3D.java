/*
 * Draws a bar series in one of two ways, chosen on each call to draw by the chart's projector
 * type: as flat bars with a depth face through a Projector2D, or as lit 3D boxes through a
 * Projector3D. Both paths walk the model items in order and map each x value to a bar centered on
 * it. Each bar gets its base and top from determineBarPosition, is clipped to the unit range [0,1]
 * on both axes, takes its colors from the style, is drawn with a Bar3D and has its outline
 * registered in the hot-spot map. The depth, spacing, angle, alpha and plane-mapper fields are
 * read on every draw, so setters take effect on the next repaint. A base series set with
 * setStackBaseSeries forwards its model changes to this series through a listener.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.chart2D.Axis2D;
import lt.selmera.chart.chart2D.BarSeries;
import lt.selmera.chart.chart2D.Projector2D;
import lt.selmera.chart.chart3D.engine.Bar3D;
import lt.selmera.chart.chart3D.engine.Environment3D;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.chart3D.engine.Vector3D;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.ObjectArray;
import lt.selmera.util.TextPainter;

public class BarSeries3D
  extends BarSeries
{
  /**
   * Base and top of a bar within a stack that grows upwards for positive
   * and downwards for negative values.
   */
  class StackedBarPosition {
    /**
     * The origin is the mapped zero, computed once when the object is created, so reset always
     * returns to that position and a later yMapper change is not seen by an existing instance.
     */
    private final double origin = yMapper.map(BarSeries.zeroDouble);
    /**
     * negativeTop and positiveTop hold the running ends of the downward and upward stacks, while
     * barBase and barTop describe only the most recently stacked value.
     */
    private double negativeTop;
    private double positiveTop;
    private double barBase;
    private double barTop;

    double getBarTop() {
      return barTop;
    }

    double getBarBase() {
      return barBase;
    }

    /**
     * Must run before stacking a new item's values, since stack builds on whatever tops are left
     * from earlier calls.
     */
    void reset() {
      double start = origin;
      barBase = start;
      barTop = start;
      positiveTop = start;
      negativeTop = start;
    }

    /**
     * Example: after reset with origin 0.5, stack(0.2) gives base 0.5 and top 0.7, then
     * stack(-0.1) gives base 0.5 and top 0.4 and leaves positiveTop at 0.7. Zero counts as
     * positive and yields an empty bar at the current positive top. Values are added directly to
     * mapped positions without passing through yMapper.
     */
    void stack(double value) {
      if (value >= 0) {
        barBase = positiveTop;
        positiveTop += value;
        barTop = positiveTop;
      } else {
        barBase = negativeTop;
        // Subtracting the negated value moves negativeTop down by the value's magnitude.
        negativeTop -= -value;
        barTop = negativeTop;
      }
    }
  }

  /**
   * Fraction of the depth removed: draw2D uses barDepth times (1 - relativeDepth), while draw3D
   * uses 1 - relativeDepth, so the default 0.25 gives a 3D depth of 0.75.
   */
  protected float relativeDepth = 0.25f;
  /**
   * Fraction of the bar width left as gap: with a getBarWidth() of 0.1 and the default 0.25, the
   * drawn bar is 0.075 wide.
   */
  protected float relativeSpace = 0.25f; // horizontal (x) dimension 
  /**
   * Only draw2D reads this; it is rotated by both angles, and the resulting x and y are added to
   * every bar after clipping.
   */
  protected float barSeriesDepth = 0f; // depth offset
  protected float barDepth = 0f; // depth of a single bar
  /**
   * Both angles go to Math.sin and Math.cos and are therefore radians; in draw2D angleY is applied
   * first, then angleX.
   */
  protected float angleX = 0f;
  protected float angleY = 0f;
  protected int alpha = 170; //transperancy
  private final Point scratchPoint = new Point();
  
  /**
   * Handed to the Bar3D in draw3D; both stay null unless set.
   */
  protected PlaneMapper leftMapper;
  protected PlaneMapper rightMapper;
  
  protected float reflection=0.3f;

  /**
   * Registered on the base series' data model only while this series is attached to a chart, as
   * managed by setStackBaseSeries.
   */
  private ChartDataModelListener stackListener = new
      ChartDataModelListener(){
    public void modelChanged(ChartDataModelChangeEvent e) {
      handleStackOnDataModelChangeEvent(e);
    }
  };

  /**
   * Propagates stack based model changes
   *
   * @param e model change event reported
   */
  protected void handleStackOnDataModelChangeEvent(
      ChartDataModelChangeEvent e) {
    // Treats a change in the base series' model the same as a change in this series' own model.
    handleDataModelChangeEvent(e);
  }

  public BarSeries3D(ChartDataModel2D model, Axis2D xAxis, Axis2D yAxis) {
    super(model, xAxis, yAxis);
  }
  public BarSeries3D(ChartDataModel2D model, PlaneMapper planeMapper, AxisMapper xMapper, AxisMapper yMapper) {
    super( model,  planeMapper, xMapper,  yMapper);
  }
  
  /**
   * Passes a null plane mapper to the superclass.
   */
  public BarSeries3D(ChartDataModel2D model, AxisMapper xMapper, AxisMapper yMapper) {
    super(model,null,xMapper,yMapper);
  }
  
  /**
   * Rotation about the y axis keeps y and mixes x with z. Example: (0, 0, d) at angle a becomes (d
   * sin a, 0, d cos a).
   */
  public static Point3D rotateAboutYAxis(double x, double y, double z, double angleY) {
    Point3D	res;
    res = new Point3D(Math.cos(angleY)*x + 0*y + Math.sin(angleY)*z,
                      y,
                      -Math.sin(angleY)*x + 0*y + Math.cos(angleY)*z);
    return res;
  }
  /**
   * Rotation about the x axis keeps x; applied to (d sin a, 0, d cos a) at angle b, it gives (d
   * sin a, -d cos a sin b, d cos a cos b), whose x and y become draw2D's shift.
   */
  public static Point3D rotateAboutXAxis(double x, double y, double z, double angleX) {
    Point3D	res;
    res = new Point3D( x,
                       0*x + Math.cos(angleX)*y - Math.sin(angleX)*z,
                       0*x + Math.sin(angleX)*y + Math.cos(angleX)*z);
    return res;
  }
  
  public void setRelativeBarDepth( float relativeDepth) {
    this.relativeDepth = relativeDepth;
  }
  public float getRelativeBarDepth(){
    return relativeDepth;
  }
  
  public void setRelativeSpacing( float relativeSpace) {
    this.relativeSpace = relativeSpace;
  }
  public float getRelativeSpacing() {
    return relativeSpace;
  }
  
  public void setBarSeriesDepth( float barSeriesDepth) {
      this.barSeriesDepth = barSeriesDepth;
  }
  
  public void setSingleBarDepth(float barDepth) {
    this.barDepth = barDepth;
  }
  
  public void setRotationAngle(float angleX) {
    this.angleX = angleX;
  }
  public void setElevationAngle( float angleY){
    this.angleY = angleY;
  }
  
  public void setTransparencyValue(int alpha) {
    this.alpha = alpha;
  }
  
  public void setLeftPlaneMapper(PlaneMapper pm) {
    leftMapper = pm;
  }
  
  public void setRightPlaneMapper(PlaneMapper pm) {
    rightMapper = pm;
  }
  
  public void draw(Graphics g) {
    // Old hot spots of this series are cleared first, so items skipped or moved in this pass leave
    // no stale regions.
    chart().container().getHotSpotMap().clearEntity(this);
    Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
    // Antialiasing is switched off after the style hints are applied, so in draft mode it
    // overrides any antialias hint they set.
    if(chart().isDraftMode()){
      Graphics2DFallback.strategy.setAntialiasing( g, false);
    }
    
    // For any other projector type nothing is drawn, although the hot spots have already been
    // cleared.
    if( chart().projector() instanceof Projector2D ){
      draw2D( (Projector2D)chart().projector(),g);
    }else if( chart().projector() instanceof Projector3D) {
      draw3D( (Projector3D)chart().projector(),g);
    }
  }
    
  
  protected void draw2D(Projector2D projector, Graphics g) {
    double 	width, barOrigin;
    BarSeries.StackedBarPosition	b;
    double 	stackWidth;
    HotSpotMap	hotspotmap = chart().container().getHotSpotMap();
    b = new BarSeries.StackedBarPosition();
    Bar3D bar = new Bar3D(projector);
    
    width = 1d / model.getValueCount();
    // The bar width used from here on comes from getBarWidth().
    width = getBarWidth();
    // Example: width 0.1 with relativeSpace 0.25 gives stackWidth 0.075.
    stackWidth = width - width * relativeSpace;
    // Example: barDepth 0.2 with relativeDepth 0.25 gives a depth of 0.15.
    bar.depth = barDepth - barDepth * relativeDepth;
    bar.alpha = alpha;
    bar.angleY = angleY;
    bar.angleX = angleX;
    
    // barSeriesDepth is placed on the z axis and rotated; only the x and y of the result are used.
    Point3D pt = rotateAboutYAxis( 0, 0, barSeriesDepth, angleY);
    Point3D offset = rotateAboutXAxis( pt.x, pt.y, pt.z, angleX);
    
    String id;
    for( int item = 0; item < model.getValueCount(); item++){
      // && binds tighter than ||, so an item is skipped when x is null, or when y is null and null
      // values are hidden.
      if (model.getXValueAt(item) == null || model.getYValueAt(item) == null && !getShowNullValues())
        continue;
      // A null value that is shown is still drawn only if the style defines nullSeriesColor.
      if (model.getYValueAt(item) == null && getShowNullValues()) {
        if (style.getColor("nullSeriesColor") == null)
          continue;
      }
      
      barOrigin = xMapper.map(model.getXValueAt(item));
      id = item+"";
      
      bar.width = stackWidth;
      // Example: an origin of 0.02 with width 0.075 gives x = -0.0175, which the clip below turns
      // into width 0.0575 at x = 0.
      bar.x = barOrigin - bar.width/2;
      // A bar wholly left of 0 is skipped. A bar starting right of 1 is skipped unless
      // clampReturnsEarly is set; in that case the clip below leaves a width of 1 - x, which is
      // negative (x 1.2 gives -0.2).
      if(bar.x + bar.width < 0 || (bar.x > 1 && !SimpleProjector3D.clampReturnsEarly))
        continue;
      if (bar.x < 0) {
        bar.width -= Math.abs(bar.x);
        bar.x = 0;
      }
      if (bar.x + bar.width > 1)
        bar.width = 1 - bar.x;
      
      // determineBarPosition fills the shared b for this item; the same object is reused across
      // items.
      determineBarPosition( item, b);
      // Normally y is the lower end and height is positive. With clampReturnsEarly set, y is
      // always the top and height is base minus top, which is negative for bars above their base:
      // base 0.3 and top 0.6 give y 0.6 and height -0.3.
      if(b.getBarTop() > b.getBarBase()) {
        bar.y = b.getBarBase();
        bar.height = b.getBarTop() - bar.y;
        if(SimpleProjector3D.clampReturnsEarly) {
          bar.y = b.getBarTop();
          bar.height = b.getBarBase() - bar.y;
        }
      } else {
        bar.y = b.getBarTop();
        bar.height = b.getBarBase() - bar.y;
      }
      // The same visibility test and clip as on x is applied to y; with a negative height, y +
      // height is the base (0.6 - 0.3 = 0.3).
      if(bar.y + bar.height < 0 || (bar.y > 1 && !SimpleProjector3D.clampReturnsEarly) )
        continue;
      if (bar.y < 0) {
        bar.height -= Math.abs(bar.y);
        bar.y = 0;
      }
      if (bar.y + bar.height > 1)
        bar.height = 1 - bar.y;
      
      // shift the bar by the rotated depth offset
      bar.x += offset.x;
      // The shift comes after clipping, so a shifted bar can extend past [0,1] by the offset.
      bar.y += offset.y;
      
      // bar is on view, determine the color based on selection, null or regular
      if( style.getFlag( id, "selection") == 1){
        // use focus color and stroke
        bar.outLineColor = style.getForeground( "focus")==null?Color.darkGray:style.getForeground("focus");
        bar.fillColor = style.getBackground("focus")==null?Color.darkGray:style.getBackground( "focus");
        Graphics2DFallback.strategy.setStroke( g, style.getStroke( "focus"));
      }else if( model.getYValueAt( item)==null){
        bar.outLineColor = style.getColor( "nullSeriesColor");
        bar.fillColor = style.getColor( "nullSeriesColor");
        Graphics2DFallback.strategy.setStroke( g, style.getStroke());
      }else{
        // use normal color and stroke
        bar.outLineColor = style.getColor( id, "outline");
        bar.fillColor = style.getColor( id, "fill");
        Graphics2DFallback.strategy.setStroke( g, style.getStroke());
      }
              
      bar.draw(g);          
      // Hot spots are keyed to the bar's active polygon; since they were cleared at the start of
      // draw, drawing in draft mode leaves this series with none.
      if(!chart().isDraftMode()){
        hotspotmap.mapEntity( getSegmentEntity(item), bar.getActivePolygon());
      }
      
      // render annotations if has any
      if( model instanceof ChartDataModelAnnotations){
        
        // the annotations are bounded by the projection area united with
        // its copy shifted by the depth offset
        Rectangle src = projector.getProjectionArea();
        Rectangle scrProjArea = new Rectangle( src);
        // The shift is the screen point of the offset mapped through planeMapper and projected,
        // added to the copy's corner.
        scrProjArea.x += projector.project(planeMapper.map(offset.x, offset.y)).x;
        scrProjArea.y += projector.project(planeMapper.map(offset.x, offset.y)).y;
        scrProjArea = src.union(scrProjArea);
        
        TextPainter txtPainter = new TextPainter( null, 1, 1);
        String label = ((ChartDataModelAnnotations)model).getLabelAt(item);
        if( label!=null) {
          txtPainter.setText(label);
          g.setColor(style.getForeground(id));
          g.setFont(style.getFont(id));
          // The placement comes from the "label.<item>" position flag, and the text is painted
          // only in the part of its bounds that lies inside the united area.
          Rectangle labelBounds = bar.getLabelBounds(
            txtPainter.getMinimumSize(g), 
            style.getFlag( "label."+item, "position"));
          if(!labelBounds.isEmpty()){
            txtPainter.paint(g, scrProjArea.intersection(labelBounds) );
          }
        }
      }
    }
  }
  
  protected void draw3D(Projector3D projector, Graphics g)
  {
    double 	width, barOrigin;
    BarSeries.StackedBarPosition	b;
    double 	stackWidth;
    HotSpotMap	hotspotmap = chart().container().getHotSpotMap();
    b = new BarSeries.StackedBarPosition();
    // Shading uses a fixed light vector of (-2, 0, 1).
    Environment3D env = new Environment3D(projector);
    env.setLightVector(new Vector3D(-2,0,1));
    
    // The composite and stroke are set once for the whole pass, but the per-item branches below
    // still replace the stroke.
    Graphics2DFallback.strategy.setComposite( g, style.getComposite());
    Graphics2DFallback.strategy.setStroke( g, style.getStroke());
    // The bar is built with rightMapper and leftMapper, which are null unless set.
    Bar3D bar = new Bar3D(env, rightMapper, leftMapper);
    width = 1d / model.getValueCount();
    // The depth here ignores barDepth; the default relativeDepth of 0.25 gives 0.75.
    bar.depth = 1f - relativeDepth;
    width = getBarWidth();
    stackWidth = width - width * relativeSpace;
    bar.alpha = alpha;
    
    String id;
    for( int item = 0; item < model.getValueCount(); item++){
      if (model.getXValueAt(item) == null || model.getYValueAt(item) == null && !getShowNullValues())
        continue;
      if (model.getYValueAt(item) == null && getShowNullValues()) {
        if (style.getColor("nullSeriesColor") == null)
          continue;
      }
      
      barOrigin = xMapper.map(model.getXValueAt(item));
      id = item+"";
      bar.width = stackWidth;
      bar.x = barOrigin - stackWidth / 2;
      if(bar.x + bar.width < 0 || (bar.x > 1 && !SimpleProjector3D.clampReturnsEarly))
        continue;
      if (bar.x < 0) {
        bar.width -= Math.abs(bar.x);
        bar.x = 0;
      }
      if (bar.x + bar.width > 1)
        bar.width = 1 - bar.x;
      // Orientation and clipping follow the same rules as in draw2D.
      determineBarPosition( item, b);
      if(b.getBarTop() > b.getBarBase()) {
        bar.y = b.getBarBase();
        bar.height = b.getBarTop() - bar.y;
        if(SimpleProjector3D.clampReturnsEarly) {
          bar.y = b.getBarTop();
          bar.height = b.getBarBase() - bar.y;
        }
      } else {
        bar.y = b.getBarTop();
        bar.height = b.getBarBase() - bar.y;
      }
      if(bar.y + bar.height < 0 || (bar.y > 1 && !SimpleProjector3D.clampReturnsEarly) )
        continue;
      if (bar.y < 0) {
        bar.height -= Math.abs(bar.y);
        bar.y = 0;
      }
      if (bar.y + bar.height > 1)
        bar.height = 1 - bar.y;
              
      // bar is on view, determine the color based on selection, null or regular
      if( style.getFlag( id, "selection") == 1){
        // use focus color and stroke
        bar.outLineColor = style.getForeground( "focus")==null?Color.darkGray:style.getForeground("focus");
        bar.fillColor = style.getBackground("focus")==null?Color.darkGray:style.getBackground( "focus");
        Graphics2DFallback.strategy.setStroke( g, style.getStroke( "focus"));
      }else if( model.getYValueAt( item)==null){
        bar.outLineColor = style.getColor( "nullSeriesColor");
        bar.fillColor = style.getColor( "nullSeriesColor");
        Graphics2DFallback.strategy.setStroke( g, style.getStroke());
      }else{
        // use normal color and stroke
        bar.outLineColor = style.getColor( id, "outline");
        bar.fillColor = style.getColor( id, "fill");
        Graphics2DFallback.strategy.setStroke( g, style.getStroke());
      }

      
         
      bar.draw(g);
      if(!chart().isDraftMode())
        hotspotmap.mapEntity( getSegmentEntity(item), bar.getActivePolygon());
    }
  }
    
  /**
   * Specifies the series this series is stacked on.
   *
   * @param series series to stack on, if null, no stacking on own occurs
   */
  public void setStackBaseSeries( BarSeries series)
  {
    // Clearing the base detaches the listener from the old base's model only when this series is
    // on a chart.
    if( series ==null) {
      if (chart() != null && stackOnSeries != null)
        stackOnSeries.getDataModel().removeListener(stackListener);
      stackOnSeries = null;
      return;
    }
    // A base that is not a BarSeries3D is ignored, and the current base stays in place.
    if( !(series instanceof BarSeries3D))
      return;
    
    // The listener moves from the old base's model to the new one only while attached to a chart;
    // a base set before the chart exists gets no listener here.
    if (chart() != null && stackOnSeries != null)
      stackOnSeries.getDataModel().removeListener(stackListener);
    stackOnSeries = (BarSeries3D)series;
    if (chart() != null && stackOnSeries != null)
      stackOnSeries.getDataModel().addListener(stackListener);
  }
  
  public int getTransparencyValue() {
    return alpha;
  }
  
  /**
   * Returns a new entity on each call, carrying this series, its model and the item index; draw
   * maps it to the bar's polygon in the hot-spot map.
   */
  public ChartEntity getSegmentEntity( int item){
    return new IndexedChartElementEntity( this, model, item);
  }
  
  /**
   * Holds a list of bar series.
   */
  protected static class BarSeriesManager
  {
    protected ObjectArray barSeries;
  }
}
