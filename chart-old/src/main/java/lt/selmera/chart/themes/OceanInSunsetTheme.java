/*
 * Supplies a fixed chart color theme that shares its 20-color series palette with the other ocean
 * themes but uses its own yellow axis and pink grid colors. The constructor stores the palette
 * length in the inherited palette_size, getPalette copies a leading slice of the array, and the
 * other getters build new arrays on each call or return null for markers.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

import lt.selmera.chart.AbstractColorThemes;

public class OceanInSunsetTheme extends AbstractColorThemes {

	private Color[] paletteColors = new Color[] { new Color(0, 191, 255),
			new Color(200, 245, 255), new Color(0, 217, 217),
			new Color(0, 129, 242), new Color(162, 214, 255),
			new Color(0, 163, 217), new Color(0, 255, 255),
			new Color(153, 182, 255), new Color(163, 255, 166),
			new Color(0, 179, 179), new Color(0, 0, 217),
			new Color(0, 255, 186), new Color(130, 155, 217),
			new Color(216, 255, 166), new Color(173, 178, 217),
			new Color(0, 179, 131), new Color(204, 209, 255),
			new Color(0, 0, 179), new Color(0, 0, 255),
			new Color(107, 127, 179), };

	public OceanInSunsetTheme() {
		// Matches the 20 entries of paletteColors; getPalette cannot serve a larger size.
		palette_size = 20;
	}

	public Color[] getPalette(int size) {

		// A valid size is 0..20: negative sizes throw NegativeArraySizeException, and sizes over
		// 20 throw ArrayIndexOutOfBoundsException. Size 5 returns entries 0 through 4.
		Color[] colors = new Color[size];
		for (int i = 0; i < size; i++) {

			colors[i] = paletteColors[i];

		}
		return colors;
	}

	public Color getBackgroundColor() {
		return Color.white;
	}

	public Color[] getAxesColors() {
		return new Color[] { new Color(245, 200, 0), Color.black, Color.black, Color.black };
	}

	public Color[] getGridColors() {
		return new Color[] { new Color(230, 166, 230), new Color(255, 0, 249) };
	}

	public Color[] getMarkerLineColors() {
		return null;
	}

	public Color[] getMarkerColors() {
		return null;
	}

	public Color[] getLegendColors() {
		// The outer entries reuse the two grid colors, keeping legend and grid in step.
		return new Color[] { new Color(230, 166, 230), Color.BLACK, new Color(255, 0, 249)};
	}
}
