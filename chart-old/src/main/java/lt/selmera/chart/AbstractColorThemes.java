package lt.selmera.chart;

import java.awt.Color;

/**
 * A colour theme of a chart: the series palette and the colours of the background, axes,
 * grid, marker lines, markers and legend (null leaves those as they are).
 */
public abstract class AbstractColorThemes {

    /** The number of palette colours the theme holds. */
    protected int palette_size;

    public int getPaletteSize() {
        return palette_size;
    }

    /** size colours for as many series (or segments). */
    public abstract Color[] getPalette(int size);

    public abstract Color getBackgroundColor();

    /** Line, label, title and tick colours of the axes. */
    public abstract Color[] getAxesColors();

    /** Background and line colours of the grid. */
    public abstract Color[] getGridColors();

    public abstract Color[] getMarkerLineColors();

    public abstract Color[] getMarkerColors();

    /** Background, border and text colours of the legend. */
    public abstract Color[] getLegendColors();
}
