/*
 * Makes palette shades of one colour in HSB space, lowering saturation and raising brightness as
 * the index grows.
 */
package lt.selmera.chart.themes;

import lt.selmera.chart.android.stubs.java.awt.Color;

/**
 * Shades of one colour, from the full colour to a pale, desaturated one.
 */
public class ParametricDesaturationTheme extends ParametricTheme {
	private static final long serialVersionUID = 1L;

	private final float[] hsb;

	public ParametricDesaturationTheme(Color color, String name) {
		super(name);
		hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
	}

	@Override
	public Color getColor(int index, int size) {
		// f runs from 0 to 1. Index 2 of 5 gives 0.5, so saturation drops to 60% and brightness
		// moves a quarter of the way to 1. A size of 1 keeps the colour.
		float f = size <= 1 ? 0f : (float) index / (size - 1);
		float saturation = hsb[1] * (1f - 0.8f * f);
		float brightness = hsb[2] + (1f - hsb[2]) * 0.5f * f;
		return Color.getHSBColor(hsb[0], saturation, brightness);
	}
}
