package lt.selmera.chart.style.enums;

/**
 * How a shape is filled: a plain colour, a gradient, a hatch or an image.
 */
public enum PaintMode implements StyleObject {
	FILL_PAINT, GRADIENT_PAINT, HATCH_PAINT, IMAGE_PAINT;
}
