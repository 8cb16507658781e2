/*
 * Supplies fixed chart colors through the AbstractColorThemes overrides: 20 series colors, a white
 * background, and arrays for axes, grid and legend. The constructor records the palette length in
 * the inherited palette_size, and getPalette copies a leading run of the private array. The legend
 * reuses the grid RGBs in slots 0 and 2, and grid slot 1, (152,224,255), differs from axes slot 0,
 * (147,214,253).
 */
package lt.selmera.chart.themes;

import java.awt.Color;

import lt.selmera.chart.AbstractColorThemes;

public class DarkMagicInWindTheme extends AbstractColorThemes {
    /**
     * Instance array of 20 colors in palette-index order.
     */
    private Color[] palette = {
            new Color(170, 0, 217),
            new Color(158, 30, 111),
            new Color(164, 151, 207),
            new Color(119, 0, 145),
            new Color(247, 0, 247),

            new Color(201, 26, 76),
            new Color(242, 75, 187),
            new Color(204, 145, 204),
            new Color(196, 37, 138),
            new Color(120, 23, 84),

            new Color(103, 95, 130),
            new Color(240, 31, 90),
            new Color(87, 0, 107),
            new Color(207, 119, 95),
            new Color(166, 118, 166),

            new Color(168, 97, 77),
            new Color(161, 18, 158),
            new Color(133, 123, 168),
            new Color(130, 75, 60),
            new Color(209, 0, 209)
    };

    /**
     * 20 matches the array above and must change with it.
     */
    public DarkMagicInWindTheme() {
        palette_size=20;
    }

    /**
     * The parameter hides the inherited field and gives the result length. 2 returns entries 0 and
     * 1, and 21 or more throws ArrayIndexOutOfBoundsException.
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
     * Slot 0 is (147,214,253), and slots 1 to 3 share the black constant.
     */
    @Override
    public Color[] getAxesColors() {
        Color[] colors = new Color[4];
        colors[0] = new Color(147, 214, 253);
        colors[3] = colors[1] = colors[2] = Color.black;
        return colors;
    }

    /**
     * Slot 0 is (212,229,230) and slot 1 is (152,224,255), which legend slots 0 and 2 repeat.
     */
    @Override
    public Color[] getGridColors() {
        Color[] colors = new Color[2];
        colors[0] = new Color(212, 229, 230);
        colors[1] = new Color(152, 224, 255);
        return colors;
    }

    /**
     * Returns null, and the marker getter below does the same.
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
     * Black sits between the two grid colors.
     */
    @Override
    public Color[] getLegendColors() {
        Color[] colors = new Color[3];
        colors[0] = new Color(212, 229, 230);
        colors[1] = Color.BLACK;
        colors[2] = new Color(152, 224, 255);
        return colors;
    }
}
