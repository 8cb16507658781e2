/*
 * Defines a chart color theme by overriding AbstractColorThemes: a 21-color series palette, a
 * white background, and fixed axes, grid and legend arrays. The constructor sets the inherited
 * palette_size to the array length, and getPalette copies that many leading entries on request.
 * White appears as background, grid slot 0 and legend slot 0, and (200,245,255) links axes slot 0,
 * grid slot 1 and legend slot 2.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

import lt.selmera.chart.AbstractColorThemes;

public class BrightPastelTheme extends AbstractColorThemes {
    /**
     * Per-instance table of 21 colors; the position of each entry is its palette index.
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
     * Must track the length of the table above; it is 21 here.
     */
    public BrightPastelTheme() {
        palette_size=21;
    }

    /**
     * The argument, not the field it hides, sets the length of the result. For 2 it returns
     * entries 0 and 1, for 0 an empty array, and for more than 21 it throws
     * ArrayIndexOutOfBoundsException.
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
     * Chained assignment: slots 3, 1 and 2 all receive Color.black.
     */
    @Override
    public Color[] getAxesColors() {
        Color[] colors = new Color[4];
        colors[0] = new Color(200, 245, 255);
        colors[3] = colors[1] = colors[2] = Color.black;
        return colors;
    }

    /**
     * Grid slot 1 repeats the axes slot-0 color.
     */
    @Override
    public Color[] getGridColors() {
        Color[] colors = new Color[2];
        colors[0] = Color.WHITE;
        colors[1] = new Color(200, 245, 255);
        return colors;
    }

    /**
     * Null is returned instead of an array.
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
     * Follows the grid order in slots 0 and 2, with black in slot 1.
     */
    @Override
    public Color[] getLegendColors() {
        Color[] colors = new Color[3];
        colors[0] = Color.WHITE;
        colors[1] = Color.BLACK;
        colors[2] = new Color(200, 245, 255);
        return colors;
    }
}
