/*
 * Abstract map from chart entities to screen regions: mapEntity fills it, and lookups query it by
 * position. Point mapping, findEntityAt and getEntityPosition do nothing or return null unless a
 * subclass overrides them.
 */
package lt.selmera.chart;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.Serializable;

public abstract class HotSpotMap implements Serializable {
	// mapping

	public abstract void mapEntity(ChartEntity entity, Polygon dataEntity);

	public abstract void mapEntity(ChartEntity entity, Rectangle boundsRect);

	public void mapEntity(ChartEntity entity, Point point) {
		// does nothing by default
	}

	/**
	 * Returns true when dataEntity equals the candidate or any of its parents, walking up until a
	 * null parent is reached; dataEntity must be non-null.
	 */
	protected boolean contains(ChartEntity dataEntity, ChartEntity candidate) {
		ChartEntity currentCandidate = candidate;
		while (true) {
			if (currentCandidate != null) {
				if (dataEntity.equals(currentCandidate)) return true;
				currentCandidate = currentCandidate.getParentEntity();
			} else {
				return false;
			}
		}
	}

	// detection

	public abstract void clearEntity(ChartEntity entity);

	public ChartEntity findEntityAt(Point point) {
		// not supported by default
		return null;
	}

	public Point getEntityPosition(ChartEntity entity) {
		// not supported by default
		return null;
	}
}
