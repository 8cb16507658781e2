/*
 * Sets up a green-on-orange two-colour theme. The constructor fills the inherited fields: a light
 * orange grid pair, the parent colour (0, 170, 60), and per-channel limits with their widths. The
 * overrides return a white background, black axes, and arrays that reuse gridBg.
 */
package lt.selmera.chart.themes;

import java.util.ArrayList;

import lt.selmera.chart.android.stubs.java.awt.Color;

/**
 * Green series over an orange grid.
 */
public class OrangeGreenTheme extends Abstract2ColorsThemes {
	private static final long serialVersionUID = 1L;

	public OrangeGreenTheme() {
		this.gridBg = new Color(255, 204, 153);
		this.gridFg = new Color(255, 230, 204);
		this.red = 0;
		this.green = 170;
		this.blue = 60;
		this.parentColor = new Color(this.red, this.green, this.blue);
		this.redLeftLimit = 0;
		this.redRightLimit = 150;
		this.redRange = this.redRightLimit - this.redLeftLimit;
		this.greenLeftLimit = 120;
		this.greenRightLimit = 255;
		this.greenRange = this.greenRightLimit - this.greenLeftLimit;
		this.blueLeftLimit = 0;
		this.blueRightLimit = 160;
		this.blueRange = this.blueRightLimit - this.blueLeftLimit;
		// Total span is the sum of the channel widths: 150 + 135 + 160 = 445.
		this.range = this.redRange + this.greenRange + this.blueRange;
		this.redCenters = new ArrayList();
		this.greenCenters = new ArrayList();
		this.blueCenters = new ArrayList();
	}

	@Override
	public Color getBackgroundColor() {
		return Color.white;
	}

	@Override
	public Color[] getAxesColors() {
		// A new array is built on each call, so changing it leaves the theme untouched.
		return new Color[] { Color.black, Color.black, Color.black, Color.black };
	}

	@Override
	public Color[] getGridColors() {
		return new Color[] { this.gridBg, this.gridFg };
	}

	@Override
	public Color[] getMarkerLineColors() {
		return new Color[] { Color.RED, this.gridBg, Color.BLACK };
	}

	@Override
	public Color[] getMarkerColors() {
		// Returns null rather than an empty array, so callers get no marker colours from this
		// theme.
		return null;
	}

	@Override
	public Color[] getLegendColors() {
		return new Color[] { this.gridBg, Color.BLACK, Color.BLACK };
	}
}
