/*
 * Configures a two-color theme by filling inherited fields in the constructor: grid background and
 * foreground, a base color of (22, 196, 246), per-channel lower and upper limits with their spans,
 * and three empty center lists. The getters hand out new arrays built from the grid colors, black
 * and red, with null for marker colors.
 */
package lt.selmera.chart.themes;

import java.awt.Color;
import java.util.ArrayList;

import lt.selmera.chart.Abstract2ColorsThemes;

public class OrangeBlueTheme extends Abstract2ColorsThemes {
	
	public OrangeBlueTheme() {
		gridBg = new Color(255, 204, 153);
		gridFg = new Color(255, 128, 0);
		red = 22;
		green = 196;
		blue = 246;
		// The base color is built from the red, green and blue values just assigned, so those
		// assignments must come first.
		parentColor = new Color(red, green, blue);
		
		redLeftLimit = 22;
		redRightLimit = 243;
		// Each span is computed only after both of its limits are set; the spans are 221 for red,
		// 130 for green and 96 for blue, so range becomes 447.
		redRange = redRightLimit - redLeftLimit;
		greenLeftLimit = 100;
		greenRightLimit = 230;
		greenRange = greenRightLimit - greenLeftLimit;
		blueLeftLimit = 150;
		blueRightLimit = 246;
		blueRange = blueRightLimit - blueLeftLimit;
		range = redRange + greenRange + blueRange;
		
		redCenters = new ArrayList();
		greenCenters = new ArrayList();
		blueCenters = new ArrayList();
	}

	public Color getBackgroundColor() {
		return Color.white;
	}

	public Color[] getAxesColors() {
		return new Color[] { Color.black, Color.black, Color.black, Color.black };
	}

	public Color[] getGridColors() {
		return new Color[] { gridBg, gridFg };
	}

	public Color[] getMarkerLineColors() {
		// The middle entry reuses gridBg, so changing the grid background changes this array too.
		return new Color[] { Color.RED , gridBg, Color.BLACK };
	}

	public Color[] getMarkerColors() {
		return null;
	}

	public Color[] getLegendColors() {
		// The first entry is the same grid background used by getGridColors.
		return new Color[] { gridBg, Color.BLACK, Color.BLACK};
	}
	
}
