package lt.selmera.chart.themes;

import lt.selmera.chart.android.stubs.java.awt.Color;

/**
 * Greys from dark to light, evenly spread over the palette.
 */
public class ParametricGrayscaleTheme extends ParametricTheme {
	private static final long serialVersionUID = 1L;

	public ParametricGrayscaleTheme() {
		super("Grayscale");
	}

	@Override
	public Color getColor(int index, int size) {
		int level = size <= 1 ? 96 : 48 + (200 - 48) * index / (size - 1);
		return new Color(level, level, level);
	}
}
