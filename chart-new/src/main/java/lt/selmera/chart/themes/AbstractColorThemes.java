/*
 * Abstract colour theme: each subclass returns a palette of the requested size and fixed colour
 * arrays for the background, axes, grid, marker lines, markers and legend. getName builds a
 * display name from the runtime class name by removing every "Theme".
 */
package lt.selmera.chart.themes;

import java.io.Serializable;

import lt.selmera.chart.android.stubs.java.awt.Color;

public abstract class AbstractColorThemes implements Serializable {
    private static final long serialVersionUID = 9170532463570471255L;
    public int palette_size;
    static int themeCount = 0;

    /**
     * The palette is built by each subclass for the size the caller passes.
     */
    public abstract Color[] getPalette(int size);

    public abstract Color getBackgroundColor();

    public abstract Color[] getAxesColors();

    public abstract Color[] getGridColors();

    public abstract Color[] getMarkerLineColors();

    public abstract Color[] getMarkerColors();

    public abstract Color[] getLegendColors();

    /**
     * Works on the fully qualified name, so BlueGreenTheme gives
     * "lt.selmera.chart.themes.BlueGreen". The lowercase "themes" is left unchanged.
     */
    public String getName() {
        return this.getClass().getName().replace("Theme", "");
    }
}
