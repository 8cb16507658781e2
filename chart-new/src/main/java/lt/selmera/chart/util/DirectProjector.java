package lt.selmera.chart.util;

import java.io.Serializable;

import lt.selmera.chart.engine.Projector;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * The class provides direct projection (copy) of non projected points to
 * the projected.
 * <p>
 * The implementation of this class is thread safe.
 * 
 */

public class DirectProjector implements Projector, Serializable {

	/** specifies the serial id of this object */
	private static final long serialVersionUID = -2184424306768992015L;
	
	/** specifies the instance */
	public static final DirectProjector instance = new DirectProjector();
	
	/**
	 * Constructs a new object.
	 */
	private DirectProjector() {}


	/**
	 * @param projectionArea
	 * @see lt.selmera.chart.engine.Projector#setProjectionArea(lt.selmera.math.geom.Rectangle2D)
	 */
	public void setProjectionArea(Rectangle2D projectionArea) {
	}
	
	/**
	 * @return
	 * @see lt.selmera.chart.engine.Projector#getProjectionAreaReference()
	 */
	public Rectangle2D getProjectionAreaReference() {
		// Returns a new empty rectangle on every call, since setProjectionArea keeps nothing.
		return new Rectangle2D();
	}
	
	/**
	 * @return
	 * @see lt.selmera.chart.engine.Projector#getProjectionArea()
	 */
	public Rectangle2D getProjectionArea() {
		return new Rectangle2D();
	}
	
	/**
	 * @see lt.selmera.chart.engine.Projector#prepare()
	 */
	public void prepare() {
	}
	
	/**
	 * @param point
	 * @return
	 * @see lt.selmera.chart.engine.Projector#project(lt.selmera.math.geom.GeneralPoint)
	 */
	public GeneralPoint project(GeneralPoint point) {
		// Accepts only Point2D; any other GeneralPoint causes a ClassCastException. The result is
		// a new point with the same coordinates.
		return new Point2D((Point2D)point);
	}
	
	/**
	 * @param point
	 * @param tmp
	 * @return
	 * @see lt.selmera.chart.engine.Projector#project(lt.selmera.math.geom.GeneralPoint, lt.selmera.math.geom.GeneralPoint)
	 */
	public GeneralPoint project(GeneralPoint point, GeneralPoint tmp) {
		// Writes into tmp and returns it, with no allocation. Only x and y are copied.
		Point2D p = (Point2D)point;		
		tmp.setX(p.x);
		tmp.setY(p.y);
		return tmp;
	}
	
	/**
	 * @param r
	 * @return
	 * @see lt.selmera.chart.engine.Projector#project(lt.selmera.math.geom.Rectangle2D)
	 */
	public Polygon2D project(Rectangle2D r) {
		final Polygon2D p = new Polygon2D();
		Point2D top = new Point2D(r.x, r.y);
		Point2D bottom = new Point2D(r.x + r.width, r.y + r.height);
		// Corners go in the order (x,y), (x,y+h), (x+w,y+h), (x+w,y), and the polygon is then
		// closed.
		p.addPoint(top.x, top.y);
		p.addPoint(top.x, bottom.y);
		p.addPoint(bottom.x, bottom.y);
		p.addPoint(bottom.x, top.y);
		p.close();
		return p;	
	}
	
	/**
	 * @return
	 * @see Object#clone()
	 */
	public Object clone() {
		try {
			// Returns null if Object.clone refuses, instead of throwing. Callers can also just use
			// the shared instance.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

}
