package lt.selmera.chart.style.enums;

/**
 * How a surface series paints its cells: as an image or as polygons.
 */
public enum SurfacePaintMode implements StyleObject {
	DRAW_IMAGE_MAP, DRAW_POLYGON_MAP;
}
