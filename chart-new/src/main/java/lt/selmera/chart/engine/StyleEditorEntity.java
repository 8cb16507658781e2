package lt.selmera.chart.engine;

import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.math.geom.Rectangle2D;

/**
 * A chart object whose styles the properties editor can change.
 */
public interface StyleEditorEntity {

	/**
	 * The object this one is part of (or the object itself).
	 */
	Object getParent();

	AbstractStyle getStyle(StyleType type);

	Rectangle2D getChartObjectBounds();
}
