/*
 * Provides chart colors through the AbstractColorThemes overrides: a white background, a 21-color
 * series palette, and fixed arrays for axes, grid and legend. The constructor writes the palette
 * length into the inherited palette_size, and getPalette copies from the private array, so that
 * number must not exceed the array length. The axes slot-0 color (200,245,255) returns as grid
 * slot 1 and legend slot 2.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

import lt.selmera.chart.AbstractColorThemes;

public class BrightPastelInLightTheme extends AbstractColorThemes {
    /**
     * Each instance holds its own copy, and an index here is the position it takes in a returned
     * palette.
     */
    private Color[] palette = {
            new Color(255, 232, 170),
            new Color(225, 248, 218),
            new Color(255, 219, 241),
            new Color(221, 238, 249),
            new Color(224, 173, 255),

            new Color(255, 251, 180),
            new Color(255, 230, 209),
            new Color(172, 255, 255),
            new Color(250, 243, 222),
            new Color(174, 255, 128),

            new Color(230, 166, 230),
            new Color(140, 250, 152),
            new Color(147, 214, 253),
            new Color(255, 214, 209),
            new Color(205, 163, 255),

            new Color(187, 219, 192),
            new Color(254, 251, 210),
            new Color(255, 215, 154),
            new Color(211, 234, 167),
            new Color(195, 208, 238),

            new Color(255, 241, 0)
    };

    /**
     * Keeps the inherited palette_size equal to the 21 entries above.
     */
    public BrightPastelInLightTheme() {
        palette_size=21;
    }

    /**
     * Copies the first palette_size entries into a new array, where the parameter shadows the
     * field. A request for 4 returns entries 0 to 3. A request above 21 throws
     * ArrayIndexOutOfBoundsException, and a negative one throws NegativeArraySizeException.
     */
    @Override
    public Color[] getPalette(int palette_size) {
        Color[] v_color = new Color[palette_size];
        for (int i=0; i<palette_size; i++)
               v_color[i] = this.palette[i];
        return v_color;
    }

    @Override
    public Color getBackgroundColor() {
        return Color.WHITE;
    }

    /**
     * Slots 1 to 3 all reference one black constant, and slot 0 alone differs.
     */
    @Override
    public Color[] getAxesColors() {
        Color[] colors = new Color[4];
        colors[0] = new Color(200, 245, 255);
        colors[3] = colors[1] = colors[2] = Color.black;
        return colors;
    }

    /**
     * Slot 0 is (251,255,235), which legend slot 0 repeats.
     */
    @Override
    public Color[] getGridColors() {
        Color[] colors = new Color[2];
        colors[0] = new Color(251, 255, 235);
        colors[1] = new Color(200, 245, 255);
        return colors;
    }

    /**
     * Returns null, so there are no marker colors for this theme.
     */
    @Override
    public Color[] getMarkerLineColors() {
        return null;
    }

    @Override
    public Color[] getMarkerColors() {
        return null;
    }

    /**
     * Three slots: grid slot 0, black, then the axes slot-0 color.
     */
    @Override
    public Color[] getLegendColors() {
        Color[] colors = new Color[3];
        colors[0] = new Color(251, 255, 235);
        colors[1] = Color.BLACK;
        colors[2] = new Color(200, 245, 255);
        return colors;
    }
}
