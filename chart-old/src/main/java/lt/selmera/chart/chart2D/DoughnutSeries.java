package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import lt.selmera.chart.ChartDataModel1D;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.Projector;
import lt.selmera.chart.legend.IndexedEntityLegendSymbolFactory;
import lt.selmera.chart.util.CircularLabelLayouter;
import lt.selmera.chart.util.GradientPaintUtil;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.ImageTextPainter;
import lt.selmera.chart.util.LadderTextPainter;
import lt.selmera.util.SpecialSymbols;
import lt.selmera.util.TextPainter;

/**
 * The DoughnutSeries class visualizes data models in the form of a doughnut chart.
 * Segments are projected with a polar 2D (angle,radius) projector fitted to the
 * projection area of the displayed chart.
 * @see PieSeries
 */

public class DoughnutSeries extends PieSeries {

  private CircularLabelLayouter labelLayouter = new CircularLabelLayouter();

  //defines ratio of inner circle's radius to the radius of the outer circle (uses 50% by default)
  private double innerRatio = 0.5;
  private Vector segmentPolygons;
  private boolean layoutLabels = true;

  /**
   * Use this constructor to create a DoughnutSeries based on ChartDataModel data model, which
   * supplies data for this DoughnutSeries objects.
   * @param model data model supplying data for this DoughnutSeries object
   * @param from initial row in the data model
   * @param to final row in the data model
   * @param start initial angle in degrees
   * @param range range angle in degrees
   */
  public DoughnutSeries(ChartDataModel1D model, int from, int to, double start, double range) {
    super(model, from, to, start, range);
  }

  public void setProjectionAngle(int projectionAngle){
    super.setProjectionAngle(projectionAngle);
  }

  public int getProjectionAngle(){
    return super.getProjectionAngle();
  }

  public void setStartAngle(int startAngle){
    super.setStartAngle(startAngle);
  }

  public int getStartAngle(){
    return super.getStartAngle();
  }

  /**
   * Use this constructor to create a DoughnutSeries based on ChartDataModel data model, which
   * supplies data for this DoughnutSeries objects.
   * @param model data model supplying data for this DoughnutSeries object
   * @param oneRowNumber number representing the row in the data model to be used by the DoughnutSeries
   */
  public DoughnutSeries(ChartDataModel1D model, int oneRowNumber) {
    super(model, oneRowNumber);
  }

  /**
   * Use this constructor to create a DoughnutSeries based on ChartDataModel data model, which
   * supplies data for this DoughnutSeries objects.
   * @param model data model supplying data for this DoughnutSeries object
   */
  public DoughnutSeries(ChartDataModel1D model) {
    super(model);
  }

  /**
   * Use this constructor to create a DoughnutSeries based on ChartDataModel data model, which
   * supplies data for this DoughnutSeries objects.
   * @param model data model supplying data for this DoughnutSeries object
   * @param from initial row in the data model
   * @param to final row in the data model
   * @param start initial angle in degrees
   * @param range range angle in degrees
   */
  public DoughnutSeries(ChartDataModel2D model, int from, int to, double start, double range) {
    super(model,from,to,start,range);
  }

  /**
   * Use this constructor to create a DoughnutSeries based on ChartDataModel2D data model, which
   * supplies data for this DoughnutSeries objects.
   * @param model model for the series
   * @param from initial row in the data model
   * @param to final row in the data model
   * @param start initial angle in degrees
   */
  public DoughnutSeries(ChartDataModel2D model, int from, int to, double start) {
    super(model, from, to, start);
  }

  /**
   * Use this constructor to create a DoughnutSeries based on ChartDataModel1D data model, which
   * supplies data for this DoughnutSeries objects.
   * @param model model for the series
   * @param from initial row in the data model
   * @param to final row in the data model
   * @param start initial angle in degrees
   */
  public DoughnutSeries(ChartDataModel1D model, int from, int to, double start) {
    super(model, from, to, start);
  }

  /**
   * Use this constructor to create a DoughnutSeries based on ChartDataModel1D data model, which
   * supplies data for this DoughnutSeries objects.
   * @param model model for the series
   * @param from initial row in the data model
   * @param to final row in the data model
   */
  public DoughnutSeries(ChartDataModel1D model, int from, int to) {
    super(model,from,to);
  }
  /**
   * Use this constructor to create a DoughnutSeries based on ChartDataModel2D data model, which
   * supplies data for this DoughnutSeries objects.
   * @param model model for the series
   * @param from initial row in the data model
   * @param to final row in the data model
   */
  public DoughnutSeries(ChartDataModel2D model, int from, int to) {
    super(model, from, to);
  }

  /**
   * Use this constructor to create a DoughnutSeries based on ChartDataModel2D data model, which
   * supplies data for this DoughnutSeries objects.
   * @param model model for the series
   */
  public DoughnutSeries(ChartDataModel2D model) {
    super(model);
  }

  /**
   * Returns projector for this DoughnutSeries.
   */
  public Projector projector() {
    return projector;
  }

  /**
   * Creates legend entries for the model values. Values that are null or have no
   * segment entity get no entry.
   * @see lt.selmera.chart.Plottable#createLegendEntries()
   */
  public lt.selmera.chart.legend.Legend.Entry[] createLegendEntries(){
    lt.selmera.chart.legend.Legend.Entry[] entries = new lt.selmera.chart.legend.Legend.Entry[model.getValueCount()];

    // Without annotations there are no labels, so the array sized to the value count is returned
    // with every slot null.
    if (!(model instanceof ChartDataModelAnnotations)) return entries;

    ArrayList entriesWithData = new ArrayList();
    String label;
    int shift = 0;
    for (int i = 0; i < model.getValueCount(); i++) {
      label = ((ChartDataModelAnnotations)model).getLabelAt(i);
      if (model.getValueAt(i)!=null && getSegmentEntity(i)!=null) {
        // A symbol index counts only the values that get an entry. With a null value at index 1,
        // values 0 and 2 get symbols 0 and 1.
        symbol = symbolFactory.createLegendSymbol(i-shift);//indexed legend symbols require index based on data with nonnulls only
        symbol.setReferencedEntity(getSegmentEntity(i));
        entriesWithData.add(new lt.selmera.chart.legend.Legend.Entry(label, symbol));
      }else{
        shift++;//in case value is null we shift itemNumbers
      }
    }
    entries = new lt.selmera.chart.legend.Legend.Entry[entriesWithData.size()];
    for (int i = 0; i < entriesWithData.size(); i++) {
      entries[i] = (lt.selmera.chart.legend.Legend.Entry)entriesWithData.get(i);
    }
    return entries;
  }

  /**
   * Sets custom color for segment with provided index.
   * @param segment - index of pie segment
   * @param color - color for segment
   */
  public void setSegmentColor(int segment, Color color){
    super.setSegmentColor(segment, color);
  }

  /**
   * Sets your custom color for a focused entity.
   * @param color - color to be set for a focused segment
   */
  public void setFocusColor(Color color){
    super.setFocusColor(color);
  }

  /**
   * Sets your custom border stroke for a focused entity.
   * @param stroke - your custom stroke to be set when series is focused
   */
  public void setFocusStroke(Stroke stroke){
    super.setFocusStroke(stroke);
  }

  /**
   * Use to turn on or off the series exploding.
   * @param b If true the series exploding is enabled
   */
  public void enableExploding(boolean b){
    super.enableExploding(b);
  }

  /**
   * Can be used to change the separation of a certain pie's component.
   * @param i The number of component (segment) which separation you want to change.
   * @param separation The new separation that you want to set the component.
   */
  public void setExplodeRadius(int i, double separation){
    super.setExplodeRadius(i, separation);
  }

  /**
   * Use this method with false input parameter if you do not want to allow user to zoom in/out this series.
   * @param ifEnabled use false if you do not want to allow zooming in/out
   */
  public void enableZooming(boolean ifEnabled){
    super.enableZooming(ifEnabled);
  }

  /**
   * You can disable ability of user to rotate series with this method by providing it false flag parameter.
   * @param ifEnable use false parameter to disable rotation
   */
  public void enableRotation (boolean ifEnable){
    super.enableRotation(ifEnable);
  }

  /**
   * Sets the painting mode of labels.
   * @param paintLabelMode - label painting mode
   */
  public void setLabelPaintMode(int paintLabelMode){
    super.setLabelPaintMode(paintLabelMode);
  }

  /**
   * Use this method to change positioning of pie's labels.
   * @param labelType - label positioning
   */
   public void setLabelPosition(int labelType){
     super.setLabelPosition(labelType);
   }

   /**
    * Returns series entity that corresponds to the provided segment.
    */
   public ChartEntity getSegmentEntity(int segment){
     return super.getSegmentEntity(segment);
   }

   public void deactivate(){
     super.deactivate();
   }

   public void activate(){
     super.activate();
   }

   public void setInitRadius(double r){
     super.setInitRadius(r);
   }

  public double getInitRadius(){
    return super.getInitRadius();
  }

  /**
   * This sets the radius without a repaint. It takes effect on the next draw.
   */
  public void setRadius(double seriesR){
    this.seriesR = seriesR;
  }

   public double getRadius(){
     return this.seriesR;
   }
  /**
   * Draws the DoughnutSeries object into a graphics.
   */
  public void draw(Graphics g) {
    // This series' hot spots are cleared before remapping so areas from the previous draw do not
    // remain.
    chart().container().getHotSpotMap().clearEntity(this);
    int piemargin = 0;

    //outside labels need room around the pie
    if(labelType == 0){
      // Outside labels get a margin of two font heights on every side of the projection area.
      piemargin = (g.getFontMetrics(style.getFont("label"))).getHeight()*2;
    }

    Rectangle projarea = chart().projector().getProjectionArea();
    Rectangle piearea = new Rectangle(projarea);
    piearea.grow(-piemargin,-piemargin);

    // The projector is replaced on every draw and fitted to the current projection area less the
    // label margin.
    this.projector = new PolarProjector2D();
    projector.setProjectionArea(piearea);
    projector.setRoundingEnabled(false);

    Point center = projector.project(new PolarPoint(0,0.0));
    // With a zero total and an empty image, only the image is drawn, centered on the pie center.
    if (total==0 && emptyImage!=null){
      g.drawImage(emptyImage,center.x-emptyImage.getWidth(null)/2,center.y-emptyImage.getHeight(null)/2,null);
      return;
    }

    this.maxExplR = 0;
    this.pieR = 0;
    Graphics2DFallback.strategy.setStroke(g, style.getStroke());//unconditional painter settings
    Graphics2DFallback.strategy.setComposite(g, style.getComposite());//unconditional painter settings

    if (isExplodingEnabled()){
      for (int i=0, size=piePartsList.size(); i<size; i++){
        PieChartEntity item = (PieChartEntity)piePartsList.elementAt(i);
        if (item==null)
          continue;
        double deltaR = item.getExplosionRadius();

        // An explosion is capped just below the series radius, and the capped value is written
        // back to the segment so later draws see it.
        if (deltaR>seriesR-0.1){//protect from radius excess
          deltaR = seriesR-0.1;
          item.setExplosionRadius(deltaR);
        }

        if (maxExplR<deltaR){
          maxExplR = deltaR;
        }
      }
    }

    // The ring radius shrinks by the largest explosion so every exploded segment stays within
    // seriesR. For example, seriesR 1.0 with explosions 0.2 and 0.05 gives pieR 0.8. The result
    // never goes below 0.
    pieR = seriesR-maxExplR<0?0:seriesR-maxExplR;

    Rectangle r = new Rectangle(center.x,center.y,0,0);
    // The bounding box runs through the pie's points at the four axis angles and serves as the
    // oval for the empty state.
    for (int i=0; i<4; i++){
      //bounds of the pie from its four axis points
      r.add(projector.project(new PolarPoint(i*Math.PI/2,pieR)));
    }
    if (total==0){
      g.setColor(style.getBackground("empty")==null?Color.lightGray:style.getBackground("empty"));
      g.fillOval(r.x,r.y,r.width,r.height);
      g.setColor(style.getForeground("empty")==null?Color.black:style.getForeground("empty"));
      g.drawOval(r.x,r.y,r.width,r.height);
      String title = style.getObject("empty","title")==null?"<no data>":(String)style.getObject("empty","title");
      if (title!=null){
        FontMetrics metrics;
        g.setFont(style.getFont("empty"));
        metrics = g.getFontMetrics();
        int width;
        // The version string is compared lexically. Versions below "1.4" measure the width through
        // SpecialSymbols.
        if (System.getProperty("java.version").compareTo("1.4")<0){
          width = SpecialSymbols.getStringWidth(metrics,title);
        }
        else
          width = metrics.stringWidth(title);
        // Centers the title both ways; half of ascent minus descent puts the text's middle on the
        // oval's center line.
        g.drawString(title,r.x+r.width/2-width/2, r.y+r.height/2+(metrics.getAscent()-metrics.getDescent())/2);
      }
      return;
    }

    // A new list on every draw, because createSegmentPolygon appends to it and old slices would
    // otherwise be painted again.
    this.segmentPolygons = new Vector();

    mapSegments(chart().isDraftMode(),g);
    paintSegments(g,chart().isDraftMode());
  }

  private void mapSegments(boolean draft,Graphics g) {
    HotSpotMap hotSpots = chart().container().getHotSpotMap();

    double startAngle;
    double angularRange;
    double middleAngle;
    Polygon pieslice;
    double currentR;

    for (int i=0, size=piePartsList.size(); i<size; i++){
      PieChartEntity item = (PieChartEntity)piePartsList.elementAt(i);
      if (item==null)
        continue;

      currentR = 0;
      if (isExplodingEnabled()){
        currentR = item.getExplosionRadius();
      }

      angularRange = item.getSectionAngle();
      startAngle = pieRotationAngle + item.getSectionStartAngle();
      middleAngle = pieRotationAngle + item.getSectionHalfAngle();
      pieslice = createSegmentPolygon(
        currentR*Math.cos(Math.toRadians(middleAngle)),
        currentR*Math.sin(Math.toRadians(middleAngle)),
        startAngle,
        angularRange
      );
      // In draft mode the polygon is still built and painted, but no hot spot is mapped for it.
      if (chart().isDraftMode()) {
          continue;
      }
      hotSpots.mapEntity(getSegmentEntity(i), pieslice);
    }

  }

  /**
   * Builds a ring slice as one closed polygon: the outer arc from start to start+range, then the
   * inner arc back from start+range to start. Angles are in degrees. Each point is first offset by
   * (dX,dY), the explosion shift, and then turned back into polar form with atan2 and sqrt so the
   * projector can map it. With innerRatio 0 the inner arc shrinks to the single offset point,
   * which gives a full pie slice.
   */
  private Polygon createSegmentPolygon(double dX, double dY, double start, double range) {
    //polygon goes along the outer arc, then back along the inner arc, shifted by (dX,dY)
    double step = 0.1;

    Vector polygonPoints = new Vector();

    projector.project(new PolarPoint(Math.toRadians(start),pieR));
    double angle = start;
    // The angle moves in steps of 0.1 degree and is clamped to start+range. The clamp makes the
    // exact equality test end the loop even though repeated 0.1 additions never land exactly on
    // the end. A 30 degree slice gives 301 outer points.
    for(;;){
      double xs = dX+pieR*Math.cos(Math.toRadians(angle));
      double ys = dY+pieR*Math.sin(Math.toRadians(angle));

      polygonPoints.add(projector.project(new PolarPoint(Math.atan2(ys,xs),Math.sqrt(xs*xs+ys*ys))));

      if (angle==start+range)
        break;
      angle+=step;
      if (angle>start+range)
        angle = start+range;
    }
    angle = start+range;
    Point p;
    // This walks back along the inner arc. The same clamp to start makes the equality test end the
    // loop.
    for(;;){
      double xs = dX+innerRatio*pieR*Math.cos(Math.toRadians(angle));
      double ys = dY+innerRatio*pieR*Math.sin(Math.toRadians(angle));

      p = projector.project(new PolarPoint(Math.atan2(ys,xs),Math.sqrt(xs*xs+ys*ys)));
      polygonPoints.add(p);

      if (angle==start)
        break;
      angle-=step;
      if (angle<start)
        angle = start;
    }
    // With a zero range each arc adds a single point, so the last inner point is added again to
    // give the polygon three vertices.
    if (range==0)
      polygonPoints.add(p);

    int[] x = new int[polygonPoints.size()];
    int[] y = new int[polygonPoints.size()];
    for (int i=0; i<x.length; i++){
      x[i] = ((Point)polygonPoints.get(i)).x;
      y[i] = ((Point)polygonPoints.get(i)).y;
    }

    Polygon slice = new Polygon(x,y,polygonPoints.size());
    // Polygons are appended in the order of the non-null pie parts. paintSegments reads them back
    // by position.
    segmentPolygons.add(slice);
    return slice;
  }

  private void paintSegments(Graphics g,boolean draft) {
    String styleInstance;
    Vector featured = new Vector();
    int size = segmentPolygons.size();

    for (int i=0; i < size; i++){
      // The style instance for a segment is its index written as a decimal string.
      styleInstance = ""+i;
      // Segments with selection flag 1 are held back and painted in the second loop, after all the
      // others.
      int featuredLevel = style.getFlag(styleInstance,"selection");
      if (featuredLevel==1){
        featured.add(new Integer(i));
        continue;
      }

      Graphics2DFallback.strategy.setStroke(g, style.getStroke(styleInstance));
      Graphics2DFallback.strategy.setComposite(g, style.getComposite(styleInstance));
      Polygon polygon = (Polygon)segmentPolygons.get(i);
      // Paint mode 3, or a Graphics without 2D support, falls back to a plain fill color.
      if (paintMode!=3 && Graphics2DFallback.strategy.isGraphics2D(g)){
        Graphics2D tg = (Graphics2D)g;
        Paint paint = tg.getPaint();
        if (paintMode==5){
          tg.setPaint((TexturePaint)style.getPaint(styleInstance));
        }
        if (paintMode==2){
          new GradientPaintUtil().paint(style,paintMode,tg,polygon);
        }else{
          tg.fillPolygon(polygon);
          // Restores the paint that was set before a texture paint was applied, so the next
          // segment does not inherit it.
          tg.setPaint(paint);
        }
      }else{
        g.setColor(style.getColor(styleInstance,"fill"));
        g.fillPolygon(polygon);
      }

      g.setColor(style.getColor(styleInstance,"outline"));
      g.drawPolygon(polygon);
      // Stroke and composite are cleared after each segment so one segment's style does not carry
      // over to the next.
      Graphics2DFallback.strategy.setStroke(g, null);
      Graphics2DFallback.strategy.setComposite(g, null);
    }

    //this action is separated in 2 loops as otherwise focused segments will be
    //shaded by just painted usual ones.
    for (int i=0; i<featured.size(); i++){
      int num = ((Integer)featured.get(i)).intValue();
      styleInstance = ""+num;
      Graphics2DFallback.strategy.setStroke(g, style.getStroke(styleInstance));
      Graphics2DFallback.strategy.setComposite(g, style.getComposite(styleInstance));
      Polygon polygon = (Polygon)segmentPolygons.get(num);
      g.setColor(style.getBackground("focus"));

      g.fillPolygon(polygon);
      Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
      g.setColor(style.getForeground("focus"));

      g.drawPolygon(polygon);
      Graphics2DFallback.strategy.setStroke(g, null);
      Graphics2DFallback.strategy.setComposite(g, null);
    }

    // Labels are not drawn in draft mode.
    if (draft)
      return;
    //labels are painted after all segments
    if (labelType==0){
      drawOutsideLabels(g);
    }
    if (labelType==1){
      drawInsideLabels(g);
    }
  }

  /**
   * Sets the ratio of inner radius to outer radius of the DoughnutSeries (min is 0, max is 1;
   * by default inner radius is set to 0.5 of outer radius). Values outside this range are clamped.
   */
  public void setInnerRadius(double innerRatio){
    // Ratios are clamped to [0,1]. 0 draws a full pie and 1 draws a ring of zero width.
    if (innerRatio<0)
      innerRatio = 0;
    if (innerRatio > 1)
      innerRatio = 1;
    this.innerRatio = innerRatio;
    // Repaints so the new ratio shows right away.
    repaint();
  }

  /**
   * Returns currently set ratio of inner radius to outer radius.
   */
  public double getInnerRadius(){
    return innerRatio;
  }

  protected void drawOutsideLabels(Graphics g){
    HotSpotMap hotSpots = chart().container().getHotSpotMap();//for labels
    if (!(model instanceof ChartDataModelAnnotations)) return;
    Label[] labels = new Label[model.getValueCount()];
    layoutLabels = true;
    Point center = projector.project(new PolarPoint(0,0.0));
    //labels check of center y crossing is based on relation between pie radius and x axis halfwidth
    int xaxishalfwidth = Math.abs(projector.project(new PolarPoint(Math.PI/2,pieR)).x - center.x);
    double projectionWidth = projector.getProjectionArea().width;

    for(int i = 0, size = piePartsList.size(); i<size; i++){
      PieChartEntity item = (PieChartEntity)piePartsList.elementAt(i);
      if (item==null)
        continue;
      double distance = 0;
      if (isExplodingEnabled()){
        distance = item.getExplosionRadius();
      }

      int angle = pieRotationAngle + item.getSectionHalfAngle();
        //angle of line leading from center to the middle of the segment

        double value = Double.NaN;
        String suffix = "";

        // Visibility 3 shows the value and 4 shows the percentage with a "%" suffix. Any other
        // mode leaves value NaN, so the model's label text is used.
        if (labelVisibility == 3){
          value = item.getValue();
        }else if (labelVisibility == 4){
          value = item.getPercentage();
          suffix = "%";
        }

        String label;

        if (Double.isNaN(value)){
          label = ((ChartDataModelAnnotations)model).getLabelAt(i);
        }else{
          if (numbersPrecision==0){
            int longiVal = (int)Math.round(value);
            label = new Integer(longiVal).toString()+suffix;
          }else{
            // Rounds to numbersPrecision decimals. For example, 12.3456 with precision 2 gives
            // 1234.56, which rounds to 1235 and then becomes 12.35.
            double scaled = Math.round(value*Math.pow(10,numbersPrecision));
            double reversetrace = scaled/Math.pow(10,numbersPrecision);
            label = new Double(reversetrace).toString()+suffix;
          }
        }

        if (label==null)//to be on safe side, if label isn't initialised, we will skip it
          continue;

        //the connector starts slightly inside the segment's outline, the label is placed outside of it
        double labelR = pieR+0.04+distance;
        // The connector starts 0.03 inside the outer edge. On a ring thinner than 0.06 it starts
        // halfway across the ring instead, so it never begins in the hole. For example, pieR 0.1
        // with innerRatio 0.5 gives a ring of 0.05 and an inset of 0.025.
        double connectorInset = 0.03;
        if (pieR-pieR*innerRatio < 0.06){
          connectorInset = (pieR-pieR*innerRatio)/2;
        }

        Point nearPoint =
            projector.project(new PolarPoint(angle,pieR-connectorInset+distance));
        Point endLabel = projector.project(new PolarPoint(angle,labelR));

        //when an inclined line between label and pie is drawn, it's far end is meant to be far point
        Point farPoint = null;

        //retrieve style info and make label with required font and color
        Font labelFont = style.getFont("label."+i);
        g.setFont(labelFont);
        FontMetrics fontMetrics = g.getFontMetrics();

        TextPainter labelPainter = new TextPainter();

        Rectangle labelBounds = new Rectangle();

        //inclined labels are drawn with ladder or image painters
        if (labelPaintingMode == 8
            || labelPaintingMode == 9 ){
          int labelAngle = angle;
          // The flag is set back to true at the start of each outside label pass, so the circular
          // layouter stays off only while an inclined mode is used.
          layoutLabels = false; //disable circlular layouter when drawing inclines

          if (labelPaintingMode == 8){
            labelPainter = new LadderTextPainter(labelAngle-90);
            Point endLadderLabel = projector.project(new PolarPoint(angle,labelR+0.02));
            labelBounds.x = endLadderLabel.x;
            labelBounds.y = endLadderLabel.y;
            labelPainter.setText(label);
            farPoint = endLabel;
            labelBounds.setSize(labelPainter.findBounds(g, labelBounds).getSize());
          }

          if (labelPaintingMode == 9){
            labelPainter = new ImageTextPainter(
              labelAngle-90,
              chart().container().getComponent().getBackground()
            );
            Point endImageLabel = projector.project(new PolarPoint(angle,labelR+0.02));
            labelBounds.x = endImageLabel.x;
            labelBounds.y = endImageLabel.y;
            labelPainter.setText(label);
            labelBounds.setSize(labelPainter.findBounds(g, labelBounds).getSize());
            // The image label is anchored by quadrant. When cos>0 it moves up by its height, and
            // when sin is not positive it moves left by its width. Then it moves one line height
            // along one axis and 2 pixels outward, so the text clears the connector.
            double angleSin = Math.sin(labelAngle*(Math.PI/180));
            double angleCos = Math.cos(labelAngle*(Math.PI/180));
            if (angleCos > 0){
              labelBounds.y -= labelBounds.height;
            }
            if (!(angleSin>0)){
              labelBounds.x -= labelBounds.width;
            }
            if (angleSin*angleCos>0){
              labelBounds.y += Math.round(angleSin*(fontMetrics.getHeight()+1));
            }else{
              labelBounds.x += Math.round(angleCos*(fontMetrics.getHeight()+1));
            }
            labelBounds.x += 2*(angleCos > 0?1:-1);
            labelBounds.y += 2*(angleSin > 0?1:-1);
            // The far end of the connector lies beyond the label by the label width, taken as a
            // fraction of the projection width.
            double farPointR = labelR+((double)(labelBounds.width))/projectionWidth;
            farPoint = projector.project(new PolarPoint(angle,farPointR));
          }
        }else{
          labelPainter.setText(label);
          // The angle is normalized into [0, 360) so the sign of its sine can pick
          // the side. With a positive sine the label extends right from endLabel; otherwise it
          // extends left.
          angle = angle%360;
          if (angle<0){
            angle+=360;
          }

          labelBounds.setSize(labelPainter.findBounds(g, labelBounds).getSize());

          labelBounds.x = (Math.sin(angle*(Math.PI/180))>0)?endLabel.x:endLabel.x - labelBounds.width;

          labelBounds.y = endLabel.y-labelBounds.height;

          if ( endLabel.y > center.y){
            int y = Math.abs(endLabel.x-center.x);
            if ( xaxishalfwidth > y){
              //keep the label below the pie's outline at this x
              int crossCenterY = (int)Math.sqrt(xaxishalfwidth*xaxishalfwidth-y*y)+center.y;
              if (labelBounds.y<crossCenterY){
                labelBounds.y = crossCenterY;
              }
            }
          }
        }

        //check whether labels should be displayed
        int position = style.getFlag(  "label."+i, "position");
        // A label with a nonzero position flag is skipped after its bounds are computed, so its
        // slot in labels stays null.
        if (position != 0){
          continue;
        }

        //collect labels first, paint them later
        labels[i] = new Label (i, label, labelFont, style.getForeground("label."+i), labelBounds, nearPoint, endLabel, farPoint, center, angle, labelPainter);
    }

    //by default labels are arranged to circular path.
    if (layoutLabels){
      labelLayouter.layout(labels);
    }

    //paint labels and map entities
    for(int i = 0; i < labels.length; i++){
        if (labels[i]==null){
          continue;
        }

        labels[i].paint(g);
        hotSpots = labels[i].mapEntity(hotSpots);
    }
  }

  protected void drawInsideLabels(Graphics g){
    if (!(model instanceof ChartDataModelAnnotations)) return;
    HotSpotMap hotSpots = chart().container().getHotSpotMap();//for labels
    for(int i = 0, size = piePartsList.size(); i<size; i++){
      PieChartEntity item = (PieChartEntity)piePartsList.elementAt(i);
      if (item==null)
        continue;
      double distance = 0;
      if (isExplodingEnabled()){
        distance = item.getExplosionRadius();
      }

      int angle = pieRotationAngle + item.getSectionHalfAngle();
      String label;
      double value = Double.NaN;
      String suffix = "";

      if (labelVisibility == 3){
        value = item.getValue();
      }else if (labelVisibility == 4){
        value = item.getPercentage();
        suffix = "%";
      }
      if (Double.isNaN(value)){
        label = ((ChartDataModelAnnotations)model).getLabelAt(i);
      }else{
        if (numbersPrecision==0){
          int longiVal = (int)Math.round(value);
          label = new Integer(longiVal).toString()+suffix;
        }else{
          double scaled = Math.round(value*Math.pow(10,numbersPrecision));
          double reversetrace = scaled/Math.pow(10,numbersPrecision);
          label = new Double(reversetrace).toString()+suffix;
        }
      }

      if (label==null)//to be on safe side, if label isn't initialised, we will skip it
        continue;

      //radius at one third of the ring's width from its outer edge
      double segmentMiddleRadius =  distance+pieR*(2+innerRatio)/3;

      Point endLabel = projector.project(
          new PolarPoint(angle,segmentMiddleRadius)
      );
      String styleName = "label."+i;
      g.setFont(style.getFont(styleName));
      FontMetrics metrics = g.getFontMetrics();
      g.setColor(style.getForeground(styleName));
      // Ascent minus descent is used as the text height so the label centers on the point. The
      // baseline is then drawn at the bottom of the bounds.
      int labelHeight = metrics.getAscent()-metrics.getDescent();
      int labelWidth = metrics.stringWidth(label);
      Rectangle labelBounds = new Rectangle(labelWidth,labelHeight);
      labelBounds.x = endLabel.x-labelBounds.width/2;
      labelBounds.y = endLabel.y-labelBounds.height/2;

      g.drawString(label, labelBounds.x, labelBounds.y+labelBounds.height);
      // The label area maps to the same segment entity as the slice, so clicking the label acts
      // like clicking the segment.
      hotSpots.mapEntity(getSegmentEntity(i), labelBounds);
    }
  }

  public void mousePressed(MouseEvent e){
    super.mousePressed(e);
  }

  public void setLegendSymbolFactory(IndexedEntityLegendSymbolFactory factory){
    super.setLegendSymbolFactory(factory);
  }
}
