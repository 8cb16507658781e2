package lt.selmera.chart.chart2D.engine;

import java.io.Serializable;

import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Maps logical fractions 0..1 onto the pixel area, with y growing upward in logical space and
 * downward on screen.
 */
public class SimpleProjector2D implements Projector2D, Serializable {
	private static final long serialVersionUID = 2022241995212173958L;

	private Rectangle2D area;
        private Rectangle2D viewableArea= null;// if viewable area is set, area is translated in the range of viewable area

        private Point2D tempPoint;
        
	/**
	 * The area is copied, so later changes to the argument have no effect.
	 */
	public void setProjectionArea(Rectangle2D area) {
                if (this.area == null) {
                    this.area = new Rectangle2D(area);// create 2D projection area
                } else {
                    this.area.setFrame(area);// update 2D projection area
                }
	}
        
	public Rectangle2D getProjectionArea() {
		return area == null ? null : new Rectangle2D(area);// return area copy or null
	}

        /**
         * Returns the live area; changing it changes later projections.
         */
        public Rectangle2D getProjectionAreaReference() {
		return this.area;
	}
	
	public GeneralPoint project(GeneralPoint point) {
                return project(point, new Point2D());
	}
        
        public GeneralPoint project(GeneralPoint point, GeneralPoint mapped) {
            // Only Point2D is accepted; any other GeneralPoint throws ClassCastException. area
            // must already be set.
            Point2D point2d= (Point2D)point; // cast 2D point
            double xfrac = point2d.x;
            double yfrac = point2d.y;
            
            if(viewableArea != null) {
                // Rescales to the viewable window. Example: x=2, width=4 maps x=4 to 0.5. A zero
                // width or height gives infinite or NaN coordinates.
                xfrac= (xfrac-viewableArea.x)/viewableArea.width;
                yfrac= (yfrac-viewableArea.y)/viewableArea.height;
            }
        
            // Scaling by width-1 puts fraction 1 on the last pixel. Example: area x=10, y=20,
            // w=101, h=51. xfrac 0.5 gives 60; yfrac 0 gives 70 (bottom) and yfrac 1 gives 20
            // (top).
            double xmapped = (area.width-1)*xfrac + area.x;
            double ymapped = (area.height-1)*(1-yfrac)+area.y;

            mapped.setX(xmapped); mapped.setY(ymapped);
                
            return mapped;
	}

	/**
	 * Performs projection from projector displayable coordinates to logical.
	 * @param point mapped displayed coordinates
	 * @return logical point
	 */        
        public Point2D projectBack(Point2D point) {
                return projectBack(point, new Point2D());
        }

	/**
	 * Performs projection from projector displayable coordinates to logical.
	 * @param point mapped displayed coordinates
	 * @param mapped point receiving the result
	 * @return logical point
	 */
	public Point2D projectBack(Point2D point, Point2D mapped) {
		double xfrac = (point.x - area.x) / (area.width - 1);
		// y is inverted: the bottom pixel (area.y+height-1) maps to 0, the top edge to 1.
		double yfrac = (area.y + area.height - 1 - point.y) / (area.height - 1);

                if(viewableArea != null) {
                    xfrac= viewableArea.width*xfrac + viewableArea.x;
                    yfrac= viewableArea.height*yfrac + viewableArea.y;
                }

		mapped.x = xfrac; mapped.y = yfrac;

		return mapped;
	}
	
	/**
	 * Prepares projector for usage.
	 */
	public void prepare() {
	}

	/**
	 * Returns a clone of object.
	 * @return a clone of object
	 */
	@Override
	public Object clone() {
		try {
			SimpleProjector2D copy = (SimpleProjector2D) super.clone();
			// do deep copy
                        if(area != null) {
                            // super.clone is shallow, so area is copied to keep the two projectors
                            // independent.
                            copy.area = new Rectangle2D(area);
                        }
                        // if viewableArea is set
                        if (viewableArea != null) {
                                copy.setViewableArea(this.viewableArea);
                        }
                        return copy;
                } catch (CloneNotSupportedException e) {
                        return null;
                }
	}
        /**
         * Projects specified rectangle
         * @param rect Rectangle to be projected
         * @return polygon in pixel coordinates
         */
	public Polygon2D project(Rectangle2D rect) {
		// Uses the shared tempPoint, so concurrent calls on one projector interfere.
		Polygon2D poly = new Polygon2D();
                
                if(tempPoint == null) {
                    tempPoint = new Point2D(); // temporary reused Point2D
                }
                
                tempPoint.set(rect.x, rect.y);
		project(tempPoint, tempPoint); // map a point using the 2D projector
		double x1= tempPoint.x, y1= tempPoint.y;
                
                tempPoint.set(rect.x+rect.width, rect.y+rect.height);
                project(tempPoint, tempPoint);// map a point using the 2D projector
		double x2= tempPoint.x, y2= tempPoint.y;
                
		// The corners are added in order around the rectangle, then closed.
		poly.addPoint(x1,y1);
		poly.addPoint(x1,y2);
		poly.addPoint(x2,y2);
		poly.addPoint(x2,y1);
                
		poly.close();
		return poly;
	}
	
        /**
        * Set the viewable area for panning and zooming
        *
        * @param viewableArea viewable area
        */
        public void setViewableArea(Rectangle2D viewableArea) {
                // Stored by reference; later edits to the rectangle change projection.
                this.viewableArea= viewableArea;
        }

        /**
        * Returns viewable area for panning and zooming
        *
        * @return viewable area object
        */
        public Rectangle2D getViewableArea() {
                return this.viewableArea;
        }
}
