/*
 * Configures Abstract2ColorsThemes with the parent (255, 128, 0) and its limits; the background,
 * axes, grid, marker line and legend colors are the same as in BlueGreenTheme.
 */
package lt.selmera.chart.themes;

import java.util.ArrayList;

import lt.selmera.chart.android.stubs.java.awt.Color;

public class BlueOrangeTheme extends Abstract2ColorsThemes {
    private static final long serialVersionUID = -5653477291016362314L;

    /**
     * Red equals its right limit and blue its left, so getPalette adds only (200, 128, 0) and
     * (255, 128, 150) for them but both green limits. Ranges 55, 170 and 150 give range 375; for 8
     * colors the three free slots get one value each: red 227, green 135, blue 75.
     */
    public BlueOrangeTheme() {
        this.gridBg = new Color(153, 221, 255);
        this.gridFg = new Color(179, 255, 255);
        this.red = 255;
        this.green = 128;
        this.blue = 0;
        this.parentColor = new Color(this.red, this.green, this.blue);
        this.redLeftLimit = 200;
        this.redRightLimit = 255;
        this.redRange = this.redRightLimit - this.redLeftLimit;
        this.greenLeftLimit = 50;
        this.greenRightLimit = 220;
        this.greenRange = this.greenRightLimit - this.greenLeftLimit;
        this.blueLeftLimit = 0;
        this.blueRightLimit = 150;
        this.blueRange = this.blueRightLimit - this.blueLeftLimit;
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
        return new Color[]{Color.black, Color.black, Color.black, Color.black};
    }

    @Override
    public Color[] getGridColors() {
        return new Color[]{this.gridBg, this.gridFg};
    }

    @Override
    public Color[] getMarkerLineColors() {
        return new Color[]{Color.RED, this.gridBg, Color.BLACK};
    }

    /**
     * Returns null, unlike the marker line colors, so callers must check before indexing.
     */
    @Override
    public Color[] getMarkerColors() {
        return null;
    }

    @Override
    public Color[] getLegendColors() {
        return new Color[]{this.gridBg, Color.BLACK, Color.BLACK};
    }
}
