package lt.selmera.chart.style.enums;

/**
 * How a background image fills its area.
 */
public enum ImagePaintMode implements StyleObject {
	STRETCH, TILE, TILE_STRETCH_X, TILE_STRETCH_Y, TILE_STRETCH_XY, SIMPLE_NORTH, SIMPLE_SOUTH, SIMPLE_EAST, SIMPLE_WEST;
}
