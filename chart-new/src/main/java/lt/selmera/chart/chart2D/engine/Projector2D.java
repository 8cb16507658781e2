package lt.selmera.chart.chart2D.engine;

import lt.selmera.chart.engine.Projector;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Adds back projection and an optional viewable area to Projector. Setting the viewable area to
 * null means projections use the projector's full source rectangle instead of a restricted region.
 */
public interface Projector2D extends Projector {
	
	/**
     * unprojects 2D point into some map coordinate system
     * 
     * @param point point which is to be unprojected
     * @return reference to new projected coordinates 
     */
    public Point2D projectBack(Point2D point);
    
    /**
     * unprojects 2D point into some map coordinate system
     * 
     * @param point point which is to be unprojected
     * @param new_point reference to new projected coordinates 
     * @return new_point reference to new projected coordinates 
     */
    public Point2D projectBack(Point2D point, Point2D new_point);
    
    /**
     * Restricts projection into viewable area.<br> 
     * If this property is set to null projections will be calculated from origin coordinates rectangle 
     * (e.g. origin) of projector.
     * 
     * @param area or null 
     */
    public void setViewableArea(Rectangle2D area);
    
    /**
     * Returns the area to which projections are restricted.
     * 
     * @return restricted area, or null if this property is not set.
     */
    public Rectangle2D getViewableArea();

}
