/*
 * Defines a black-and-white theme: white background, black axes and legend text, a light gray
 * grid, and red markers. Each getter builds a new array on every call.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

import lt.selmera.chart.AbstractColorThemes;

public class PrinterFriendlyTheme extends AbstractColorThemes {

	Color primaryColor = Color.BLACK;
	Color secondaryColor = Color.BLACK;

	public PrinterFriendlyTheme() {
		palette_size = 13;
	}

	/**
	 * Ignores size and the palette_size set above; the result always holds exactly two entries,
	 * white then black.
	 */
	public Color[] getPalette(int size) {
		return new Color[] { Color.white, Color.black };
	}

	public Color getBackgroundColor() {
		return Color.white;
	}

	public Color[] getAxesColors() {
		return new Color[] { Color.black, Color.black, Color.black, Color.black };
	}

	public Color[] getGridColors() {
		// brighter() returns a new, lighter Color and leaves the shared GRAY constant unchanged.
		return new Color[] { Color.WHITE, Color.GRAY.brighter() };
	}

	public Color[] getMarkerLineColors() {
		return new Color[] { Color.RED, Color.WHITE , Color.BLACK};
	}

	public Color[] getMarkerColors() {
		return new Color[] { Color.RED, Color.RED };
	}
	
	public Color[] getLegendColors() {
		return new Color[] { Color.WHITE, Color.BLACK, Color.BLACK};
	}

}
