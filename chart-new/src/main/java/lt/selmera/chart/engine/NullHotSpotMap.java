/*
 * Answers every hot spot query as if nothing had been drawn: the shared instance drops all mapped
 * shapes, rectangles and points, and clears have nothing to remove.
 */
package lt.selmera.chart.engine;

import java.util.Collections;
import java.util.List;

import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

/**
 * A hot spot map that records nothing (for drawing where no pointer looks up entities).
 */
public class NullHotSpotMap extends HotSpotMap {
	private static final long serialVersionUID = 1L;

	/**
	 * One shared instance is enough because the class keeps no state.
	 */
	public static final NullHotSpotMap instance = new NullHotSpotMap();

	public void clear() {
	}

	public void clearEntity(ChartEntity e) {
	}

	public void mapEntity(ChartEntity e, Primitive primitive) {
	}

	public void mapEntity(ChartEntity e, Primitive primitive, int id) {
	}

	public void mapEntity(ChartEntity e, Rectangle2D rect) {
	}

	public void mapEntity(ChartEntity e, Point2D p) {
	}

	public Point2D getEntityPosition(ChartEntity entity) {
		// Position, entity and shape lookups give null, so callers must check the result before
		// use.
		return null;
	}

	public ChartEntity findEntityAt(Point2D point) {
		return null;
	}

	public List<ChartEntity> findAllEntitiesAt(Point2D point) {
		// An immutable empty list, so callers may iterate over it but not add to it.
		return Collections.emptyList();
	}

	public Object[] findEntitiesIntersecting(Rectangle2D rect) {
		// A new empty array on each call, never null.
		return new Object[0];
	}

	public Object[] findEntitiesInside(Rectangle2D r) {
		return new Object[0];
	}

	public Primitive getEntityShape(Point2D point) {
		return null;
	}

	public Primitive getEntityShape(ChartEntity e) {
		return null;
	}

	public ChartEntity getObjectById(int id) {
		return null;
	}
}
