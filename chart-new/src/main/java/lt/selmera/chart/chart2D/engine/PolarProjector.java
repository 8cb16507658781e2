package lt.selmera.chart.chart2D.engine;

import java.io.Serializable;

import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.PolarPoint;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Class which provides coordinate projections from some math coordinate system
 * into some viewing form.
 */
public class PolarProjector implements Projector2D, Serializable { 

	private static final long serialVersionUID = 4770293820454441087L;

	/**
	 * Null until setProjectionArea is called; projecting before then throws a
	 * NullPointerException.
	 */
	private Rectangle2D area;
	private Rectangle2D viewableArea = null;
	private boolean rounding = true;
	
	public void setRoundingEnabled(boolean enabled) {
		rounding = enabled;
	}
		
	/**
	 * Sets the projection area, shrunk to a centered square.
	 * 
	 * @param area describes projector area in coordinate system which is being projected into
	 */
	public void setProjectionArea(Rectangle2D area) {	
		
		// For example, a 200 by 100 area gives a difference of 100, so the result starts 50
		// further right and is 100 wide. A null area throws a NullPointerException.
		double difference = area.width - area.height;

		if (difference < 0.0) {
			this.area = new Rectangle2D(area.x, area.y - difference / 2,
					area.width, area.height + difference);
		} else {
			this.area = new Rectangle2D(area.x + difference / 2, area.y,
					area.width - difference, area.height);
		}
	}
	
	@Override
	public Rectangle2D getProjectionAreaReference() {
		// Returns the live field, so changes made through it affect the projector.
		// getProjectionArea returns a copy.
		return this.area;
	}
	
	@Override
	public Rectangle2D getProjectionArea() {
		return this.area == null ? null : new Rectangle2D(this.area);
	}

	/**
     * projects 2D point into some coordinate system
     * 
     * @param point point to be projected
     * @return point to hold projected coord.
     */
	@Override
	public GeneralPoint project(GeneralPoint point) {
		return project(point, new Point2D());
	}

	/**
     * projects 2D point into some coordinate system
     * 
     * @param pure_point point to be projected
     * @param projected_point result point to hold projected coord.
     */
	@Override
    public GeneralPoint project(GeneralPoint pure_point, GeneralPoint projected_point) {
		
		// The input must be a PolarPoint; any other point type throws a ClassCastException.
		PolarPoint point = (PolarPoint) pure_point;
		
		double radius = point.getRadius();
		double angle = point.getAngle();

		// The result is in unit-square coordinates centred at (0.5, 0.5), so radius 0.5 reaches
		// the edge. Angle 0 points up, and π/2 points right.
		double x = 0.5 + StrictMath.sin(angle) * (radius);
        double y = 0.5 + StrictMath.cos(angle) * (radius);
		
		if (viewableArea != null) {
			// Rescales so that the viewable area's extent maps onto [0, 1].
			x = (x - viewableArea.x) / viewableArea.width;
			y = (y - viewableArea.y) / viewableArea.height;
		}
        double res_x = area.width * x + area.x;
        // y is flipped so larger values go upward on screen.
        double res_y = area.height - area.height * y + area.y;

        if (rounding) {
        	res_x = Math.round(res_x);
        	res_y = Math.round(res_y);	
        }
        
        projected_point.setX(res_x);
        projected_point.setY(res_y);

        return projected_point;
    }

    public void prepare() {}    
    
    /**
     * The clone shares the same area and viewableArea instances as this projector. It returns null
     * if cloning is refused.
     */
    public Object clone(){
        try {
            PolarProjector newProjector = (PolarProjector) super.clone();
            
            if (this.area != null) {
            	newProjector.area = this.area;
            }
            
            if (this.viewableArea != null) {
            	newProjector.viewableArea = this.viewableArea;
            }
            
            return newProjector;
        } catch (CloneNotSupportedException e) {}
        
        return null;
    }

    public Polygon2D project(Rectangle2D rect) {
    	Polygon2D poly = new Polygon2D();
    	
    	Point2D point = new PolarPoint();
    	point.set(rect.x, rect.y);
    	poly.addPoint((Point2D) project(point, point));
    	
    	point.set(rect.x, rect.y + rect.height);
    	poly.addPoint((Point2D) project(point, point));
    	
    	point.set(rect.x + rect.width, rect.y + rect.height);
    	poly.addPoint((Point2D) project(point, point));
    	
    	point.set(rect.x + rect.width, rect.y);
    	poly.addPoint((Point2D) project(point, point));
    	
    	poly.close();
    	
    	return poly;
    }
    
    public Point2D projectBack(Point2D point) {
   		return null; 
    }
    
    public Point2D projectBack(Point2D point, Point2D result) {
    	return null;
    }

	@Override
	public void setViewableArea(Rectangle2D area) {
		viewableArea = area;
	}

	@Override
	public Rectangle2D getViewableArea() {
		return viewableArea;
	}
}
