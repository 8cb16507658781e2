/*
 * Configures Abstract2ColorsThemes with the parent (129, 219, 0) and per-component limits, and
 * returns fixed colors for background, axes, grid, marker lines and legend, reusing gridBg in the
 * last three.
 */
package lt.selmera.chart.themes;

import java.util.ArrayList;

import lt.selmera.chart.android.stubs.java.awt.Color;

public class BlueGreenTheme extends Abstract2ColorsThemes {
    private static final long serialVersionUID = -4523549266411089687L;

    /**
     * Components are set before parentColor, which is built from them, and limits before the
     * ranges; ranges 130, 75 and 240 give range 445. Blue sits on its left limit, so getPalette
     * adds only (129, 219, 240) for blue; for 10 colors the four free slots get red 123 and 166
     * and blue 80 and 160.
     */
    public BlueGreenTheme() {
        this.gridBg = new Color(153, 221, 255);
        this.gridFg = new Color(179, 255, 255);
        this.red = 129;
        this.green = 219;
        this.blue = 0;
        this.parentColor = new Color(this.red, this.green, this.blue);
        this.redLeftLimit = 80;
        this.redRightLimit = 210;
        this.redRange = this.redRightLimit - this.redLeftLimit;
        this.greenLeftLimit = 180;
        this.greenRightLimit = 255;
        this.greenRange = this.greenRightLimit - this.greenLeftLimit;
        this.blueLeftLimit = 0;
        this.blueRightLimit = 240;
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
     * Returns null, so callers must check before indexing.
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
