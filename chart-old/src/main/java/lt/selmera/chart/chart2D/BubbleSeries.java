package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.Serializable;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel;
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
import lt.selmera.util.ObjectArray;

/**
 * Represents an extension of the scatter series that include
 * bubbles that expresses the third variable.
 */
public class BubbleSeries extends ScatterSeries  {

	protected ChartDataModel3D model;
  private ColorMapper colorMapper2 = null;
	/**
	 * The range starts at 0..0, a zero span, so every bubble gets the largest radius until a range
	 * is set.
	 */
	private BubbleRange radiusRange = new BubbleRange();
  private boolean stepped = false;    
  private int scaleStepsQuantity = 0;
	final static public int FLAT_BUBBLE_STYLE=0;
	final static public int CIRCLE_BUBLE_STYLE=1;
	final static public int SIMPLE_BUBBLE_STYLE=2;
	final static public int GRADIENT_BUBBLE_STYLE=3;
	
	private int bubbleStyle = SIMPLE_BUBBLE_STYLE;

  private Color selectionMarkerColor = Color.red;
  private boolean selectionEnabled = false;
	
	/**
	 * Selection is static and shared by all bubble series. A bubble shows it only when this
	 * series' hashCode equals the stored hash and its index matches. -1 means nothing is selected.
	 */
	private static int selectedIndex = -1;
	private static int selectedEntityHash = -1;

	/**
	 * Constructs a Bubble series. The model given to the Bubble
	 * series must be an instance of ChartModel3D.
	 * Third dimension is values describing a bubble. 
	 * @param model
	 */
	public BubbleSeries(ChartDataModel3D model, PlaneMapper planeMapper, AxisMapper xMapper, AxisMapper yMapper) {
		// The base scatter series sees only x and y through the adapter, while z is read from the
		// 3D model kept in this.model.
		super(new ModelAdapter_3Dto2D(model), planeMapper, xMapper, yMapper);
    style.setTag("bubble2D");
		this.model = model;
		initLegendSymbol();
	}

	/**
	 * Constructs a Bubble series. The model given to the Bubble
	 * series must be an instance of ChartModel3D.
   * Third dimension is values describing a bubble. 
	 * @param model
	 */
	public BubbleSeries(ChartDataModel3D model, Axis2D xAxis, Axis2D yAxis) {
		super(new ModelAdapter_3Dto2D(model), xAxis, yAxis);
    style.setTag("bubble2D");
		this.model = model;
		initLegendSymbol();
	}
	
	/**
	 * Returns the chart model used by this series.
	 * @return the chart model
	 */
	public ChartDataModel getDataModel() {
		return model;
	}
	
  protected void activate() {
		super.activate();		
  }
  
  protected void deactivate() {
		super.deactivate();
  }
  
  public void setColorMapper(ColorMapper colorMapper) {
    this.colorMapper2 = colorMapper;    
  }
  
  protected void initLegendSymbol() {
		symbol = new LegendMarkerSymbol(style.getForeground(), new LegendSymbolMarker());
		symbol.setReferencedEntity(this);
	}  

  /** The bubble symbol set up above, rather than the scatter series' symbol of its style. */
  public LegendSymbol createLegendSymbol() {
    return symbol;
  }
  
  /**
   * Sets range to calculation of bubble radius.
   * @param min the minimum value to calculation of bubble radius.
   * @param max the maximum value to calculation of bubble radius.
   */
  public void setBubblesRadiusRange(double min, double max){
    // Bounds given in reverse order are swapped, so min never exceeds max.
    if (min <= max)
      radiusRange.setRange(min, max);
    else
      radiusRange.setRange(max, min);
  }

  /**
   * Returns radius lower bound range to calculation of bubble radius by z value.
   * @return radius minimum range
   */
  public double getBubblesRadiusRangeMin(){
    return radiusRange.getMin();
  }

  /**
   * Returns radius upper bound range to calculation of bubble radius by z value.
   * @return radius maximum range
   */
  public double getBubblesRadiusRangeMax(){
    return radiusRange.getMax();
  }

  /**
   * Sets bubble radius scale steps quantity - it allows draw bubble with proportioned radius.
   * @param count radius scale steps quantity
   */
  public void setScaleStepsQuantity(int count){
    this.scaleStepsQuantity = count;
    // Setting a step count also turns stepped radii on.
    this.stepped = true;
  }

  /**
   * Returns bubble radius scale steps quantity - it allows draw bubble with proportioned radius.
   * @return radius scale steps quantity
   */
  public int getScaleStepsQuantity(){
    return this.scaleStepsQuantity;
  }

  /**
   * Sets scale as steped, true allow different bubble radius. By default it is disabled.
   * @param stepped
   */
  public void setSteppedScale(boolean stepped){
      this.stepped = stepped;
    }

  public boolean isStepped(){
    return this.stepped;
  }

	public void setBubbleStyle(int bubbleStyle){
		this.bubbleStyle = bubbleStyle;
	}
	
	public int getBubbleStyle(){
		return this.bubbleStyle;
	}
	
  /**
   * Sets the color used as the fill color of all bubbles.
   * @param fillColor
   */
  public void setFillColor(Color fillColor) {
    style.setForeground(fillColor);
  }

  /**
   * Returns the fill color used to draw all bubbles.
   * @return the fill color
   */
  public Color getFillColor() {
    return style.getForeground();
  }

  public static void setSelectedEntity(int index, int parentEntityHash) {
    selectedIndex = index;
		selectedEntityHash = parentEntityHash;
  }
	
	public void setSelectionMarkerColor(Color color){
		this.selectionMarkerColor = color;
	}

	public Color getSelectionMarkerColor(){
		return selectionMarkerColor;
	}

	public void setSelectionEnabled(boolean enable){
		this.selectionEnabled = enable;
	}

	public boolean isSelecionEnabled(){
		return selectionEnabled;
	}	

  protected void drawMarkers(Graphics g) {
		Graphics2DFallback.strategy.setHints(g, this.style.getRenderingHints());
		Graphics2DFallback.strategy.setComposite(g, this.style.getComposite());
    
		HotSpotMap map = chart().container().getHotSpotMap();		
    Projector projector = chart().projector();
    Rectangle pArea = projector.getProjectionArea();
    Point projected = new Point();
    NormalizedPoint mapped = mapper.map(0, 0);
    // Clipping to the projection area cuts off bubbles that reach past its edges.
    g.setClip(pArea.x, pArea.y, pArea.width, pArea.height);		

    //Get the model data
    ObjectArray modelVector = new ObjectArray();
    for (int i = 0, valueCount = model.getValueCount(); i < valueCount; i++) {
      Object x = model.getXValueAt(i);
      Object y = model.getYValueAt(i);
      Object z = model.getZValueAt(i);
      // Rows with any null coordinate are skipped. Kept rows carry their model index, so selection
      // and hot spots still refer to model rows after sorting.
      if (x != null && y != null && z != null)
        modelVector.addElement(new ModelData(i, x, y, z));
    }
    Object elements[] = modelVector.toArray();
    // Largest z comes first, so smaller bubbles are painted over larger ones.
    sortModelData(elements);    

    for (int i = 0, length = elements.length; i < length; i++) {
      if(colorMapper2 != null){          
        // The color mapper gets y values when it uses the y mapper and x values otherwise, so z
        // never picks the color.
        if(colorMapper2.getMapper() == yMapper){ 
          g.setColor(colorMapper2.getColor(((ModelData)elements[i]).getYValue()));
        }else{          
          g.setColor(colorMapper2.getColor(((ModelData)elements[i]).getXValue()));          
        }
      }else{
        g.setColor(style.getForeground());
      }
      
      // A bubble is skipped when its extent, the center plus or minus its radius in normalized
      // units, lies wholly outside 0..1 on either axis. The z value must be a Number.
      if(xMapper.map(((ModelData)elements[i]).getXValue()) + normalizedRadius(getBubbleRadius(((Number)((ModelData)elements[i]).getZValue()).doubleValue(), projector),projector).x < 0) continue;
      if(yMapper.map(((ModelData)elements[i]).getYValue()) + normalizedRadius(getBubbleRadius(((Number)((ModelData)elements[i]).getZValue()).doubleValue(), projector),projector).y < 0) continue;
      
      if(xMapper.map(((ModelData)elements[i]).getXValue()) - normalizedRadius(getBubbleRadius(((Number)((ModelData)elements[i]).getZValue()).doubleValue(), projector),projector).x > 1) continue;
      if(yMapper.map(((ModelData)elements[i]).getYValue()) - normalizedRadius(getBubbleRadius(((Number)((ModelData)elements[i]).getZValue()).doubleValue(), projector),projector).y > 1) continue;
			
      // This leaves the bubble center in mapped, which is projected again below into location.
      projector.project(mapper.map(xMapper.map(((ModelData)elements[i]).getXValue()), yMapper.map(((ModelData)elements[i]).getYValue()), mapped), projected);
			
			ModelData modelData = (ModelData) elements[i];
			Point location = new Point();
			projector.project(mapped, location);			
			
			// drawBubble uses its radius argument as the oval's width, so the diameter is passed.
			drawBubble(g, location, getBubbleRadius(((Number)((ModelData)elements[i]).getZValue()).doubleValue(), projector)*2, (selectedIndex == ((ModelData) elements[i]).getIndex() && selectedEntityHash == this.hashCode() && isSelecionEnabled()));

      super.drawMarkers(g);
			
			//HotSpots
			Polygon poly = new Polygon();
			// The hot spot has 20 vertices at 18 degree steps, one pixel outside the bubble,
			// clamped into the projection area so it stays inside the plot.
			int poligonPoints = 20;
			int angle;
			for (int j = 0; j < poligonPoints; j++) {
				angle = 360 / poligonPoints * j;
				Point pointOnRadius = new Point(location.x + (int) (Math.sin(angle*Math.PI/180) * (getBubbleRadius(((Number)modelData.getZValue()).doubleValue(), projector) + 1)), 
																				location.y + (int) (Math.cos(angle*Math.PI/180) * (getBubbleRadius(((Number)modelData.getZValue()).doubleValue(), projector) + 1)));				
				if(pointOnRadius.x<pArea.x || pointOnRadius.x>(pArea.x+pArea.width)){
					pointOnRadius.x = pointOnRadius.x<pArea.x?pArea.x:(pArea.x+pArea.width);
				} 
				if(pointOnRadius.y<pArea.y || pointOnRadius.y>(pArea.y+pArea.height)){
					pointOnRadius.y = pointOnRadius.y<pArea.y?pArea.y:(pArea.y+pArea.height);
				}	 				
				poly.addPoint(pointOnRadius.x, pointOnRadius.y);
			}
			// No hot spots are registered in draft mode.
			if (!chart().isDraftMode()) {
        map.mapEntity(modelData, poly);
      }
    }
  }

  /**
   * This converts a pixel radius to fractions of the projection size: 10 px on a 400 by 200 area
   * gives 0.025 and 0.05. A zero side gives an infinite value, since the division is in double.
   */
  private Point2D normalizedRadius(int radius, Projector projector){
    int w = Math.abs(projector.getProjectionArea().width);
    int h = Math.abs(projector.getProjectionArea().height);
    Point2D norm = new Point2D();
    norm.x = ((double)radius)/w;
    norm.y = ((double)radius)/h;
    return norm;
  }

	/**
	 * Draws one bubble marker.
	 * @param g
	 * @param center
	 * @param radius
	 * @param selected
	 */
	private void drawBubble(Graphics g, Point center, int radius, boolean selected) {
		
		//Selection
		if(selected){
			// The previous color is restored so the bubble itself keeps the series color.
			Color stored = g.getColor();
			g.setColor(selectionMarkerColor);
			// These are five outlines 5 to 9 pixels wider than the bubble, lying outside its edge.
			for(int i=5;i<10;i++){
				g.drawOval(center.x - (radius+i) / 2, center.y - (radius+i) / 2, radius+i, radius+i);
			}
			g.setColor(stored);
		}
		
		//Bubble main area			
		if((getBubbleStyle() == FLAT_BUBBLE_STYLE) || (getBubbleStyle() == CIRCLE_BUBLE_STYLE)){
			//Bubble main area			
			g.drawOval(center.x - radius / 2, center.y - radius / 2, radius, radius);
			//center point
			if(getBubbleStyle() == CIRCLE_BUBLE_STYLE) radius = 3;
			// Flat style fills the whole oval, while circle style fills only a 3 pixel center dot.
			g.fillOval(center.x - radius / 2, center.y - radius / 2, radius, radius);			
		}else{
			int r = g.getColor().getRed();								
			int gr = g.getColor().getGreen();						
			int b = g.getColor().getBlue();								
			// Each ring is one pixel smaller than the last and offset by i/2 to stay centered.
			// Colors run over ringsCount = radius*2, so 2i stays below it and only the rising half
			// of getRingColor is reached.
			radius--;
			for(int i=0; i<radius; i++){
				g.setColor(new Color(getRingColor(r, gr, b, i, radius*2, this.getBubbleStyle())));
				g.fillOval(center.x - radius / 2+i/2, center.y - radius / 2+i/2, radius-i, radius-i);
			}				
		}
	}

  protected int getBubbleRadius(double zValue, Projector projector){
    // Radii run from one 32nd to one 8th of the shorter projection side, at least 2 and 4 pixels.
    // A 400 by 300 area gives 9 to 37.
    int from = Math.min(Math.abs(projector.getProjectionArea().width), Math.abs(projector.getProjectionArea().height)) / 32;
    int to = Math.min(Math.abs(projector.getProjectionArea().width), Math.abs(projector.getProjectionArea().height)) / 8;

    from = Math.max(from, 2);
    to = Math.max(to, 4);

    // Stepped radii ignore from and the range minimum: to*(floor(z*steps/span)+1)/steps. With 4
    // steps, span 100 and z 30 that is 37*2/4, truncated to 18.
    if (!isStepped()) { //return calculated value
      if (radiusRange.getSpan() == 0){
        return to;
      }else{
        // Linear over the range: with 0..100, z 50 gives 9 + (int)(0.5*28) = 23. A z outside the
        // range gives a radius outside from..to.
        return from+(int)((zValue - radiusRange.getMin()) / radiusRange.getSpan()*(to - from));      
      }
    }
    //return step value
    if (radiusRange.getSpan() == 0 || scaleStepsQuantity == 0){
      return to;
    }
    return (int)(to*((double)((int)Math.floor(zValue*scaleStepsQuantity/radiusRange.getSpan())+1)/scaleStepsQuantity));
  }
	
	/**
	 * Calculation of RGB values dependent of bubble ring number and style.
	 * @param r current red base component value  of RGB style color
	 * @param gr current green base component value of RGB style color
	 * @param b current blue base component value of RGB style color
	 * @param i number of bubble ring
	 * @param ringsCount numbers of bubble rings
	 * @param ringStyle style of bubble rings
	 * @return calculated rgb value dependent of context
	 */
	protected int getRingColor(int r, int gr, int b, int i, int ringsCount, int ringStyle){
		int rr, rgr, rb, mr, mgr, mb, pr;
		// pr = 2i moves the color from the base toward base+m until pr reaches ringsCount, then
		// back. For plain styles m reaches white: r 100, ringsCount 40, i 10 gives 100 + 155*20/40
		// = 177. Gradient style adds up to three times the base and divides by 4, so its rings run
		// from a quarter of the base up to the full color.
		pr = i << 1;
		
		if(ringStyle == GRADIENT_BUBBLE_STYLE){
			mr = 3*r;
			mgr = 3*gr;
			mb = 3*b;
		}else{
			mr = 255-r;
			mgr = 255-gr;
			mb = 255-b;
		}

		if(pr <= ringsCount){
			rr = r+(mr*pr)/ringsCount;
			rgr = gr + (mgr * pr)/ringsCount;
			rb = b + (mb * pr)/ringsCount;
		}else{
			rr = r + (mr << 1) - (mr*pr)/ringsCount;
			rgr = gr + (mgr << 1) - (mgr*pr)/ringsCount;
			rb = b + (mb << 1) - (mb*pr)/ringsCount;
		}

		if(ringStyle == GRADIENT_BUBBLE_STYLE){
			return 0xff000000 | ((rr/4) & 0xff) << 16 | ((rgr/4) & 0xff) << 8 | ((rb/4) & 0xff);
		}
		// Each component is masked to one byte, and alpha is always opaque.
		return 0xff000000 | (rr & 0xff) << 16 | (rgr & 0xff) << 8 | (rb & 0xff);
	}
	
  private int compareByZ(ModelData model1, ModelData model2){
    double l = ((Number)model1.getZValue()).doubleValue();
    double r = ((Number)model2.getZValue()).doubleValue();
    if (l == r)  {
      return 0;
    }
    else if (l < r) {
      // A larger z compares as smaller, so sorting gives descending z.
      return 1;
    }
    else {
      return -1;
    }
  }

  private void sortModelData(Object[] data){
    ArrayUtils.sort(data, new ArrayUtils.Comparator() {
      public int compare(Object a, Object b) {
        if (a == b) {
          return 0;
        }
        else if (a == null) {
          return 1;
        }
        else if (b == null) {
          return -1;
        }
        return compareByZ((ModelData) a, (ModelData) b);
      }
    });
  }

	private class LegendSymbolMarker extends SimpleMarkerBase {  

    private int size = 12;

    public LegendSymbolMarker() {}

    public void draw(Graphics g) {
      int x = projectedLocation.x;
      int y = projectedLocation.y;

      g.setColor(BubbleSeries.this.style.getForeground());
      // Size follows the font height on each draw, so getBounds uses 12 until the first draw.
      size = g.getFontMetrics().getHeight()/2;
      drawBubble(g, new Point(x, y), size, false);
    }

		public Rectangle getBounds() {
			return new Rectangle(projectedLocation.x-size/2, projectedLocation.y-size/2, size, size);
		}
  }
  
  /**
   * One entity is registered per drawn bubble, and BubbleSelector reads its index and parent
   * entity on a press.
   */
  private class ModelData extends IndexedChartElementEntity {
    
    private Object xValue;
    private Object yValue;
    private Object zValue; 
      
    public ModelData(int index, Object xValue, Object yValue, Object zValue) {
      super(BubbleSeries.this, BubbleSeries.this.model,  index);
      this.xValue = xValue;
      this.yValue = yValue;
      this.zValue = zValue;
    }
    
    public Object getXValue(){
      return xValue;
    }
    
    public Object getYValue(){
      return yValue;
    }
    
    public Object getZValue(){
      return zValue;
    }
  }

  private class BubbleRange implements Serializable{
    private double min = 0;
    private double max = 0;

    public BubbleRange(){
    }

    public BubbleRange(double min, double max) {
      if (min <= max)
        setRange(min, max);
      else
        setRange(max, min);
    }

    public void setRange(double min, double max){
      this.min = min;
      this.max = max;
    }

    public void setMin(double min) {
      this.min = min;
    }

    public double getMin() {
      return this.min;
    }

    public void setMax(double max) {
      this.max = max;
    }

    public double getMax() {
      return this.max;
    }

    public double getSpan() {
      return max - min;
    }
  }

  /**
   * This exposes only x and y of the 3D model. Without annotations, labels fall back to "x, y",
   * with "null" for a missing value.
   */
  private static class ModelAdapter_3Dto2D implements ChartDataModel2D, ChartDataModelAnnotations, Serializable {

    private ChartDataModel3D model;

    ModelAdapter_3Dto2D(ChartDataModel3D model) {
      this.model = model;
    }

    public int getValueCount() {
      return model.getValueCount();
    }

    public Object getXValueAt(int i) {
      return model.getXValueAt(i);
    }

    public Object getYValueAt(int i) {
      return model.getYValueAt(i);
    }

    public void addListener(ChartDataModelListener listener) {
      model.addListener(listener);
    }

    public void removeListener(ChartDataModelListener listener) {
      model.removeListener(listener);
    }

    public String getDescriptionAt(int i) {
      if (model instanceof ChartDataModelAnnotations) {
        return ((ChartDataModelAnnotations) model).getDescriptionAt(i);
      }
      else {
        return " Total Elements: "+getValueCount()+"\n"+
                  "  Element Index: "+i;
      }
    }

    public String getLabelAt(int i) {
      if (model instanceof ChartDataModelAnnotations) {
        return ((ChartDataModelAnnotations) model).getLabelAt(i);
      }
      else {
        Object xValue = model.getXValueAt(i);
        Object yValue = model.getYValueAt(i);
        String xText = (xValue == null) ? null : xValue.toString();
        String yText = (yValue == null) ? null : yValue.toString();

        return xText+", "+yText;
      }
    }
  }
	
}
