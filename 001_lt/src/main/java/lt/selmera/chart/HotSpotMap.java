package lt.selmera.chart;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * The class provides access to mouse-over entities. Should be used when
 * precise (more precise than just area) location of mouse pointer has to be
 * known.
 */
public abstract class HotSpotMap {
	/**
	 * Associates specified <code>ChartEntity</code> with specified
	 * <code>Polygon</code> area. Usually used in hot-spot events
	 * processing.
	 * 
	 * @param entity entity to associate
	 * @param polygon polygon to associate
	 */
	public abstract void mapEntity(ChartEntity entity, Polygon polygon);

	/**
	 * Associates specified <code>ChartEntity</code> with specified
	 * <code>Rectangle</code> area. Usually used in hot-spot events
	 * processing.
	 * 
	 * @param entity entity to associate
	 * @param rectangle rectangle to associate
	 */
	public abstract void mapEntity(ChartEntity entity, Rectangle rectangle);

	/**
	 * Associates specified <code>ChartEntity</code> with specified
	 * <code>Point</code>. Usually used in hot-spot events processing.
	 * 
	 * @param entity entity to associate
	 * @param point point to associate
	 */
	public void mapEntity(ChartEntity entity, Point point) {
	}

	/**
	 * Clears specified entity references from the map.
	 * 
	 * @param entity entity to remove from the map
	 */
	public abstract void clearEntity(ChartEntity entity);

	/**
	 * Returns entity associated with specified point or <code>null</code>.
	 * 
	 * @param point point to check
	 * @return entity found or <code>null</code>
	 */
	public ChartEntity findEntityAt(Point point) {
		// Returns no entity by default; maps that record positions override this.
		return null;
	}

	/**
	 * Tries to get specified entity position.
	 * 
	 * @param entity entity to get position of
	 * @return entity position as <code>Point</code> object or <code>null</code>
	 *         if no point associated with specified entity
	 */
	public Point getEntityPosition(ChartEntity entity) {
		// Returns no position by default.
		return null;
	}

	/**
	 * Checks if hierarchy lineage of the second entity contains the first one.
	 * 
	 * @param first first entity
	 * @param second second entity
	 * @return true if there is a relation between entities.
	 */
	protected boolean contains(ChartEntity first, ChartEntity second) {
		// Check parental hierarchy:
		ChartEntity entity = second;
		// Walks from second up through its parents until a null parent. An entity counts as
		// containing itself. first must not be null, since equals is called on it.
		while (entity != null) {
			if (first.equals(entity)) {
				return true;
			}
			entity = entity.getParentEntity();
		}
		return false;
	}
}
