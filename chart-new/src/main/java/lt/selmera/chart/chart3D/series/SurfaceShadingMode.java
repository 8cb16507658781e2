package lt.selmera.chart.chart3D.series;

/**
 * How a 3D surface is coloured: one colour per cell, or colours blended across cells.
 */
public enum SurfaceShadingMode {
	DISCRETE, SMOOTH;
}
