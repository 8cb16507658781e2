package lt.selmera.chart.engine;

import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Maps normalized chart coordinates (0..1 on each axis) onto the projection area in pixels.
 */
public interface Projector extends Cloneable {

	void setProjectionArea(Rectangle2D area);

	/**
	 * A copy of the projection area, or null before it is set.
	 */
	Rectangle2D getProjectionArea();

	/**
	 * The projection area itself (not a copy).
	 */
	Rectangle2D getProjectionAreaReference();

	/**
	 * Projects a point into a new point.
	 */
	GeneralPoint project(GeneralPoint point);

	/**
	 * Projects a point into the given result point and returns it.
	 */
	GeneralPoint project(GeneralPoint point, GeneralPoint result);

	/**
	 * Projects a normalized rectangle into a polygon.
	 */
	Polygon2D project(Rectangle2D rect);

	/**
	 * Called before a drawing pass that uses the projector.
	 */
	void prepare();

	Object clone();
}
