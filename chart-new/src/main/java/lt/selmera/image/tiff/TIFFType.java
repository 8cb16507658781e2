package lt.selmera.image.tiff;

/**
 * Colour model of a TIFF file: RGB or CMYK.
 */
public enum TIFFType {
	RGB, CMYK;

	public static boolean toggleState = false;
}
