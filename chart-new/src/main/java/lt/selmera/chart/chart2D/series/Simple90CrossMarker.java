package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.marker.SimpleCachableMarker;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * The cap at the end of a whisker: the arm of a cross square to the whisker, markerSize wide,
 * centred on the point.
 */
public class Simple90CrossMarker extends SimpleCachableMarker {
	private static final long serialVersionUID = 1L;

	public Simple90CrossMarker() {
		markerSize = 5;
	}

	public Rectangle2D getBounds() {
		return new Rectangle2D(projectedLocation.x - markerSize / 2, projectedLocation.y, markerSize + 1, 1);
	}

	public void draw(AbstractGraphics graphics, SeriesPaintTags paintTags, Style style) {
		if (!isVisible())
			return;
		double d = Math.floor(markerSize / 2);
		Line2D line = new Line2D(projectedLocation.x - d, projectedLocation.y, projectedLocation.x + d,
				projectedLocation.y);
		mapChartObject(paintTags, line);
		ShapePainter.paintOutline(graphics, paintTags, line, style);
	}
}
