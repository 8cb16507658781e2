package lt.selmera.chart.engine;

import java.io.Serializable;
import java.util.List;

import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Remembers which entity was drawn where, so a pointer position can be traced back to it.
 */
public abstract class HotSpotMap implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract void clear();

	/**
	 * Drops the hot spots of an entity and of the entities under it.
	 */
	public abstract void clearEntity(ChartEntity e);

	public abstract void mapEntity(ChartEntity e, Primitive primitive);

	public abstract void mapEntity(ChartEntity e, Primitive primitive, int id);

	public abstract void mapEntity(ChartEntity e, Rectangle2D rect);

	/**
	 * Records the centre point of an entity.
	 */
	public abstract void mapEntity(ChartEntity e, Point2D p);

	public abstract Point2D getEntityPosition(ChartEntity entity);

	public abstract ChartEntity findEntityAt(Point2D point);

	public abstract List<ChartEntity> findAllEntitiesAt(Point2D point);

	public abstract Object[] findEntitiesIntersecting(Rectangle2D rect);

	public abstract Object[] findEntitiesInside(Rectangle2D r);

	public abstract Primitive getEntityShape(Point2D point);

	public abstract Primitive getEntityShape(ChartEntity e);

	public abstract ChartEntity getObjectById(int id);

	/**
	 * True when entity is parent itself or stands under it in the parent chain.
	 */
	protected boolean contains(ChartEntity parent, ChartEntity entity) {
		for (ChartEntity e = entity; e != null; e = e.getParentEntity()) {
			if (e.equals(parent))
				return true;
			if (e.getParentEntity() == e)
				break;
		}
		return false;
	}
}
