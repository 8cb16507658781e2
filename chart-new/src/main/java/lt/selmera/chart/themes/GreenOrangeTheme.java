/*
 * Sets up an orange-on-green two-colour theme. The constructor fills the inherited fields: a light
 * green grid pair, the parent colour (255, 140, 0), and per-channel limits with their widths. The
 * overrides return a white background, black axes, and arrays that reuse gridBg.
 */
package lt.selmera.chart.themes;

import java.util.ArrayList;

import lt.selmera.chart.android.stubs.java.awt.Color;

/**
 * Orange series over a green grid.
 */
public class GreenOrangeTheme extends Abstract2ColorsThemes {
	private static final long serialVersionUID = 1L;

	public GreenOrangeTheme() {
		this.gridBg = new Color(170, 230, 170);
		this.gridFg = new Color(210, 255, 210);
		this.red = 255;
		this.green = 140;
		this.blue = 0;
		this.parentColor = new Color(this.red, this.green, this.blue);
		this.redLeftLimit = 200;
		this.redRightLimit = 255;
		this.redRange = this.redRightLimit - this.redLeftLimit;
		this.greenLeftLimit = 60;
		this.greenRightLimit = 220;
		this.greenRange = this.greenRightLimit - this.greenLeftLimit;
		this.blueLeftLimit = 0;
		this.blueRightLimit = 150;
		this.blueRange = this.blueRightLimit - this.blueLeftLimit;
		// Total span is the sum of the channel widths: 55 + 160 + 150 = 365.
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
