/*
 * Serves drawing where chart objects are not looked up by point: the one shared instance ignores
 * every clear and map call, and every lookup finds nothing.
 */
package lt.selmera.chart.engine;

import java.util.Collections;
import java.util.List;

import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;

/**
 * A chart objects map that records nothing.
 */
public class NullChartObjectsMap implements ChartObjectsMap {

	private static final NullChartObjectsMap instance = new NullChartObjectsMap();

	public static NullChartObjectsMap getInstance() {
		return instance;
	}

	public void clear() {
	}

	public void clearChartObject(StyleEditorEntity chartObject, AbstractPaintTags paintTag) {
	}

	public void mapChartObject(StyleEditorEntity chartObject, AbstractPaintTags tag, Primitive shape) {
	}

	public void mapChartObject(StyleEditorEntity chartObject, AbstractPaintTags tag, Primitive shape, int id) {
	}

	public List<? extends TaggedChartObject> findAllObjectsAt(Point2D point) {
		// This is the shared immutable empty list, so callers can loop over it but not add to it.
		return Collections.emptyList();
	}

	public List<? extends TaggedChartObject> getAllObjects() {
		return Collections.emptyList();
	}

	public TaggedChartObject findChartObjectAt(Point2D point) {
		// Lookups by point or by id give null, so callers must check the result before use.
		return null;
	}

	public List<Primitive> getChartObjectShapes(StyleEditorEntity e, AbstractPaintTags pt) {
		return Collections.emptyList();
	}

	public TaggedChartObject getObjectById(int id) {
		return null;
	}

	public int generateNextId() {
		// Always 0, so ids handed out here never tell objects apart.
		return 0;
	}
}
