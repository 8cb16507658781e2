package lt.selmera.chart.util;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.image.BufferedImage;

/**
 * The class paints a formula to an image.
 * <p>
 * In this implementation no image is produced.
 * </p>
 * 
 */

public final class FormulaPainter {

	/**
	 * Constructs a new object.
	 */
	
	private FormulaPainter() {}
	
	/**
	 * Gets the image with a formula.
	 * @param aFormula - the formula.
	 * @param aFontSize - the font size.
	 * @param aForegroundColor - the foreground color.
	 * @param aStyle - the style.
	 * @return always <code>null</code>.
	 */
	
	public static BufferedImage getImage(String aFormula, double aFontSize, Color aForegroundColor, int aStyle) {
		// Callers must handle null, since no image is ever produced.
		return null;
	}
	
}
