package lt.selmera.chart.engine;

import java.util.List;

import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;

/**
 * Remembers which styled chart object (and which tagged part of it) was drawn where, for the
 * properties editor.
 */
public interface ChartObjectsMap {

	/**
	 * A chart object together with the tag of the part that was hit.
	 */
	interface TaggedChartObject {
		StyleEditorEntity getChartObject();

		AbstractPaintTags getPaintTag();

		String getDescription();
	}

	void clear();

	void clearChartObject(StyleEditorEntity chartObject, AbstractPaintTags paintTag);

	void mapChartObject(StyleEditorEntity chartObject, AbstractPaintTags tag, Primitive shape);

	void mapChartObject(StyleEditorEntity chartObject, AbstractPaintTags tag, Primitive shape, int id);

	List<? extends TaggedChartObject> findAllObjectsAt(Point2D point);

	List<? extends TaggedChartObject> getAllObjects();

	TaggedChartObject findChartObjectAt(Point2D point);

	List<Primitive> getChartObjectShapes(StyleEditorEntity e, AbstractPaintTags pt);

	TaggedChartObject getObjectById(int id);

	int generateNextId();
}
