package lt.selmera.chart.util;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.GradientPaint;
import lt.selmera.chart.android.stubs.java.awt.Paint;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.GradientStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

/**
 * The class <code>GradientPaintUtil</code> used to paint gradients.
 * 
 */

public final class GradientPaintUtil {

	/**
	 * Constructs a new object.
	 */
	
	private GradientPaintUtil() {}

	/**
	 * Paints gradient into primitive.
	 * @param aSourceStyle - style containing gradient settings.
	 * @param aCommonPaintStyle - common style.
	 * @param aStyleMode - paint mode.
	 * @param aGr - graphics.
	 * @param aPrim - primitive to paint a gradient into.
	 */
	
	public static void paint(GradientStyle<?> aSourceStyle, Style aCommonPaintStyle, PaintMode aStyleMode, 
			AbstractGraphics aGr, Primitive aPrim) {
		Paint oldPaint = aGr.getPaint();

		Color c1 = aSourceStyle.getColors()[0];
		Color c2 = aSourceStyle.getColors()[1];

		if (c1 == null) {
			c1 = ParseUtil.getColor("random");
			// A random color replaces a missing one and is written back into the style. Later
			// paints then reuse it instead of picking a new color.
			aSourceStyle.setColors(c1, c2);
		}
		
		if (c2 == null) {
			c2 = ParseUtil.getColor("random");
			aSourceStyle.setColors(c1, c2);
		}
		float g1X, g1Y, g2X, g2Y, factor;
		g1X = aSourceStyle.getGradientStart()[0];
		g1Y = aSourceStyle.getGradientStart()[1];
		g2X = aSourceStyle.getGradientEnd()[0];
		g2Y = aSourceStyle.getGradientEnd()[1];
		factor = aSourceStyle.getGradientFactor();

		boolean cyclic = aSourceStyle.isCyclic();
		
		Rectangle2D r = aPrim.getBounds2D();
		final double rX = r.x;
		final double rY = r.y;
		final double rW = r.width;
		final double rH = r.height;
		
		// Start and end points are fractions of the primitive's bounds.
		double gx1 = rX + rW * g1X;
		double gy1 = rY + rH * g1Y;
		// factor moves the end point between the start (0) and the configured end (1). Example:
		// x=0, width=100, start 0, end 1, factor 0.5 gives gx2=50.
		double gx2 = (rX + rW * g2X) * factor + gx1 * (1 - factor);
		double gy2 = (rY + rH * g2Y) * factor + gy1 * (1 - factor);
		
		GradientPaint p = new GradientPaint((float)gx1, (float)gy1, c1, (float)gx2, (float)gy2, c2, cyclic);
		aGr.setPaint(p);
		aGr.fill(aPrim);
		// Restores the caller's paint so the gradient does not leak into later drawing.
		aGr.setPaint(oldPaint);
	}

}
