/*
 * Overrides AbstractColorThemes to hand out a fixed color set: a 24-color series palette, a white
 * background, and small arrays for axes, grid and legend. The constructor puts the palette length
 * into the inherited palette_size, and getPalette copies leading entries from the private array,
 * so both counts must match. The RGB (187,219,192) ties axes slot 0, grid slot 1 and legend slot
 * 2, and (225,248,218) ties grid and legend slot 0.
 */
package lt.selmera.chart.themes;

import java.awt.Color;

import lt.selmera.chart.AbstractColorThemes;

public class CamouflageInMeadowTheme extends AbstractColorThemes {
    /**
     * Instance array of 24 entries; an entry's index is its place in the returned palette.
     */
    private Color[] palette = {
            new Color(113, 163, 72),
            new Color(189, 138, 72),
            new Color(0, 171, 131),
            new Color(150, 110, 57),
            new Color(204, 189, 129),

            new Color(56, 126, 71),
            new Color(115, 0, 0),
            new Color(112, 82, 43),
            new Color(72, 163, 92),
            new Color(139, 201, 89),

            new Color(166, 153, 104),
            new Color(24, 63, 79),
            new Color(200, 207, 0),
            new Color(127, 127, 127),
            new Color(0, 133, 102),

            new Color(86, 125, 55),
            new Color(0, 95, 73),
            new Color(91, 119, 130),
            new Color(0, 168, 0),
            new Color(129, 102, 0),

            new Color(0, 207, 0),
            new Color(153, 0, 0),
            new Color(162, 168, 0),
            new Color(168, 132, 0)
    };

    /**
     * 24 equals the entry count above and must follow any edit to the array.
     */
    public CamouflageInMeadowTheme() {
        palette_size=24;
    }

    /**
     * Returns a fresh array of the first palette_size colors, with the parameter shadowing the
     * field. For 6 it returns entries 0 to 5, and for more than 24 it throws
     * ArrayIndexOutOfBoundsException. The Color objects themselves are shared, not copied.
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
     * Only slot 0 is themed; slots 1 to 3 hold Color.black.
     */
    @Override
    public Color[] getAxesColors() {
        Color[] colors = new Color[4];
        colors[0] = new Color(187, 219, 192);
        colors[3] = colors[1] = colors[2] = Color.black;
        return colors;
    }

    /**
     * Slot 1 reuses the axes slot-0 color.
     */
    @Override
    public Color[] getGridColors() {
        Color[] colors = new Color[2];
        colors[0] = new Color(225, 248, 218);
        colors[1] = new Color(187, 219, 192);
        return colors;
    }

    /**
     * Marker line colors are null here, as are marker colors below.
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
     * Slots 0 and 2 follow the grid array, and slot 1 is black.
     */
    @Override
    public Color[] getLegendColors() {
        Color[] colors = new Color[3];
        colors[0] = new Color(225, 248, 218);
        colors[1] = Color.BLACK;
        colors[2] = new Color(187, 219, 192);
        return colors;
    }
}
