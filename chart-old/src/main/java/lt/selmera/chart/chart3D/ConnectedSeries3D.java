/*
 * Draws a 3D point series as connected line segments with markers. Draft mode projects the points
 * straight to 2D and draws a polyline. Full mode transforms the points, builds one Rectangle3D
 * between each pair of neighbouring points and their copies flattened onto the projection plane,
 * z-sorts these, and for each one draws the fill, the segment line and both end markers. Markers
 * whose point index has the "selection" flag set are drawn with the style's focus colours and
 * stroke.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Stroke;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel3D;
import lt.selmera.chart.Marker;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.Projector;
import lt.selmera.chart.chart3D.engine.AmbientSurfaceColor;
import lt.selmera.chart.chart3D.engine.Area3D;
import lt.selmera.chart.chart3D.engine.Area3DSet;
import lt.selmera.chart.chart3D.engine.Environment3D;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.chart3D.engine.Rectangle3D;
import lt.selmera.chart.chart3D.engine.Vector3D;
import lt.selmera.chart.legend.LegendLineSymbol;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.util.Graphics2DFallback;

/**
 * Drawing a series of points connected by lines in 3D.<br>
 * 
 */
public class ConnectedSeries3D extends ScatterSeries3D {
  
  public ConnectedSeries3D(ChartDataModel3D model, AxisMapper xMapper,
                          AxisMapper yMapper, AxisMapper zMapper) {
    // The superclass projection line is turned off for this series.
    super(model, xMapper, yMapper, zMapper);
    style.setTag("connected3D");
    super.showProjectionLine(false);
  }

  public void setFillComposite(Composite fillComposite) {
    style.setComposite(fillComposite);
  }
  
  public void setStroke(Stroke stroke) {
    style.setStroke(stroke);
  }

  public void showProjection(ProjectionPlane plane, Color color) {
   super.showProjection(plane,color);
  }

  /**
   * The legend shows a line symbol built from this series' style.
   */
  public LegendSymbol createLegendSymbol() {
    LegendSymbol symbol = new LegendLineSymbol(style);
    symbol.setReferencedEntity(this);
    return symbol;
  }


  ///////////////////////////////////////////////////////////////////////
  //                      Rendering handling                           //
  ///////////////////////////////////////////////////////////////////////

  public void draw(Graphics g) {
    // Antialiasing is turned off in draft mode to speed up redraws while dragging.
    Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
    
    if (chart().isDraftMode())
      Graphics2DFallback.strategy.setAntialiasing(g, false);
    
   	// This series' hot spots are cleared before every draw.
   	chart().container().getHotSpotMap().clearEntity(this);

    if (chart().isDraftMode()) {
      drawDraft(g);
      drawMarkers(g);
      return;
    }

    // In full mode drawMarkers runs first, and drawFull then draws markers again over its
    // segments.
    drawMarkers(g);
      drawFull(g);
  }

  /**
   * Each model value is mapped through the axis mappers and projected to the screen, in model
   * order. The stroke is reset to null afterwards.
   */
  public void drawDraft(Graphics g) {
		Polygon pg = new Polygon();

    Projector projector = (Projector3D)chart().projector();
    
    Point3D p3D = new Point3D();
    Point p = new Point();
    
    for(int i=0; i<model.getValueCount(); i++) {
      p3D.x = xMapper.map(model.getXValueAt(i));
      p3D.y = yMapper.map(model.getYValueAt(i));
      p3D.z = zMapper.map(model.getZValueAt(i));

      projector.project(p3D, p);
      pg.addPoint(p.x, p.y);
    }

    Graphics2DFallback.strategy.setStroke(g, style.getStroke());
    g.setColor(style.getForeground());
    g.drawPolyline(pg.xpoints, pg.ypoints, pg.npoints);
    Graphics2DFallback.strategy.setStroke(g, null);
  }

  public void drawFull(Graphics g) { 
    Projector3D projector = (Projector3D)chart().projector();
    
    // The lighting environment is only used when a projection plane makes drawFull paint the
    // filled areas.
    Environment3D env = new Environment3D(projector);
    env.setLightVector(new Vector3D(-2, 0, 1));
    
    AmbientSurfaceColor color = null;
    // With no "fill" colour in the style, the rectangles get a null colour.
    if (style.getColor("fill") != null)
      color = new AmbientSurfaceColor(style.getColor("fill"), 0.7f);

    Point3D p1 = null, p1Projected = null;    
    Area3DSet set = new Area3DSet();
    
    for (int i = 0; i < model.getValueCount(); i++) {
      Point3D p2 = new Point3D(
        xMapper.map(model.getXValueAt(i)),
        yMapper.map(model.getYValueAt(i)),
        zMapper.map(model.getZValueAt(i)));
      // The copy is what gets flattened, so p2 keeps its height. Without a projection plane, the
      // copy equals p2.
      Point3D p2Projected = new Point3D(p2);

      if(projectionPlane!=null) {
      	projectionPlane.project(p2Projected);
      }
      // Both points are transformed into projector space here, so the later 2D steps must not
      // transform them again.
      projector.transform(p2);
      projector.transform(p2Projected);

      // n points give n - 1 rectangles: 3 points give 2.
      if (i != 0) {
        Area3D polygon = new Rectangle3D(p1, p2, p2Projected, p1Projected, color, null);
          
        ((Rectangle3D)polygon).avgY = (p2Projected.y+p1Projected.y)/2.;
        set.addPolygon(polygon);
      }
      p1 = p2;
      p1Projected = p2Projected;
    }

    // The rectangles are painted in the order of this z-sorted array, which sets how overlapping
    // segments cover each other.
    Area3D[] objects = set.toZSortedArray();

    // projects points that are already transformed
    ProxyProjector3D projector2D = new ProxyProjector3D(projector) {

		public Point project(NormalizedPoint p, Point targetPoint) {
			return projectTo2D((Point3D)p, targetPoint);
		}

		public Point project(NormalizedPoint p) {
			return projectTo2D((Point3D)p);
		}

		public void transform(Point3D p) {
		}

		public void untransform(Point3D p) {
		}

     };
    
    Point pp1 = new Point();
    Point pp2 = new Point();
    
    // The style's composite, stroke and colour are read once and applied again for each segment,
    // because focus highlighting changes the stroke.
    Object oldComposite = style.getComposite();
    Object oldStroke = style.getStroke();
    Color oldColor = style.getForeground();
    
    Marker marker = (Marker)style.getObject("marker");
    
    for (int i = 0; i < objects.length; i++) {
      Rectangle3D rp = (Rectangle3D)objects[i];

      // The filled area down to the projection plane is drawn only when a plane is set, with the
      // style composite, which is reset afterwards.
      if(projectionPlane != null) {
	      Graphics2DFallback.strategy.setComposite(g, oldComposite);
	      rp.draw(g, env);
	      Graphics2DFallback.strategy.setComposite(g, null);
      }
    
      Graphics2DFallback.strategy.setStroke(g, oldStroke);
      projector.projectTo2D(rp.p1, pp1);
      projector.projectTo2D(rp.p2, pp2);
      g.setColor(oldColor);
      g.drawLine(pp1.x, pp1.y, pp2.x, pp2.y);
      Graphics2DFallback.strategy.setStroke(g, null);

      // A point shared by two segments gets its marker drawn once for each segment.
      if (marker != null) {
        marker.setLocation(projector2D, rp.p1);
        marker.prepare(g);
				if(marker instanceof SimpleMarkerBase) {                
					Color c1 = ((SimpleMarkerBase)marker).getFillColor();
					Color c2 = ((SimpleMarkerBase)marker).getOutlineColor();
			        // The selection flag is looked up under the point's model index written as a
			        // string.
			        if (style.getFlag (indexOfPoint(rp.p1,projector) + "", "selection") == 1) {
      	        ((SimpleMarkerBase)marker).setFillColor(style.getBackground("focus"));
      	        ((SimpleMarkerBase)marker).setOutlineColor(style.getForeground("focus"));
	      	    Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
		        }
	   	    	marker.prepare(g);
 	           	marker.draw(g);
  	           	((SimpleMarkerBase)marker).setFillColor(c1);
  	           	((SimpleMarkerBase)marker).setOutlineColor(c2);  
  	           	Graphics2DFallback.strategy.setStroke(g, null);
	   	    }else  {
		        marker.prepare(g);
		        marker.reset();
		        marker.draw(g);
	        }

        marker.setLocation(projector2D, rp.p2);
			if(marker instanceof SimpleMarkerBase) {                
					Color c1 = ((SimpleMarkerBase)marker).getFillColor();
					Color c2 = ((SimpleMarkerBase)marker).getOutlineColor();
			        if (style.getFlag (indexOfPoint(rp.p2,projector) + "", "selection") == 1) {
      	        ((SimpleMarkerBase)marker).setFillColor(style.getBackground("focus"));
		        ((SimpleMarkerBase)marker).setOutlineColor(style.getForeground("focus"));
		       Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
			  }
			marker.prepare(g);	            
 	        marker.draw(g);
  	           	((SimpleMarkerBase)marker).setFillColor(c1);
  	           	((SimpleMarkerBase)marker).setOutlineColor(c2);  
		     Graphics2DFallback.strategy.setStroke(g, null);
			}else {
		        marker.prepare(g);
				marker.draw(g);
			}        

        marker.reset();
      }
    }
  }
  
  /**
   * Finds a model index by mapping and transforming every value again and comparing exactly with
   * p. This works because the same steps give the same doubles. It returns the first match, or 0
   * when nothing matches.
   */
  private int indexOfPoint(Point3D p, Projector3D projector) {
	  Point3D p3D;
	  for(int i=0; i<model.getValueCount(); i++) {
		  p3D = new Point3D(
		  		xMapper.map(model.getXValueAt(i)),
		  		yMapper.map(model.getYValueAt(i)),
		  		zMapper.map(model.getZValueAt(i)));
	      projector.transform(p3D);  
		  if(p3D.x == p.x && p3D.y == p.y && p3D.z == p.z) return i;
	  }
	  return 0;
  }
}
