/*
 * Adds hot spot mapping to TextPainter: mapEntity records the entity at the painter's bounding box
 * in the given map and returns that same map.
 */
package lt.selmera.chart.util;

import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.util.TextPainter;

public class ChartTextPainter extends TextPainter {
	public ChartTextPainter(String text, int xPos, int yPos) {
		super(text, xPos, yPos);
	}

	public ChartTextPainter(String text) {
		super(text);
	}

	public ChartTextPainter(String[] lines) {
		super(lines);
	}

	public ChartTextPainter() {
		super();
	}

	public HotSpotMap mapEntity(ChartEntity entity, HotSpotMap map) {
		map.mapEntity(entity, boundingBox);
		return map;
	}

}
