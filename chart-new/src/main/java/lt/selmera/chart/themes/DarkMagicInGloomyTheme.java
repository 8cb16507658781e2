/*
 * Hands out a fixed list of 20 colors in order, on a white background, with (150, 56, 255) and (0,
 * 0, 129) repeated in axes, grid and legend, and null marker arrays.
 */
package lt.selmera.chart.themes;

import lt.selmera.chart.android.stubs.java.awt.Color;

public class DarkMagicInGloomyTheme extends AbstractColorThemes {
    private static final long serialVersionUID = -1270736827672388734L;
    private Color[] magic = new Color[]{new Color(170, 0, 217), new Color(158, 30, 111),
            new Color(164, 151, 207), new Color(119, 0, 145), new Color(247, 0, 247), new Color(201, 26, 76), new Color(242, 75, 187), new Color(204, 145, 204), new Color(196, 37, 138), new Color(120, 23, 84), new Color(103, 95, 130), new Color(240, 31, 90), new Color(87, 0, 107), new Color(207, 119, 95), new Color(166, 118, 166), new Color(168, 97, 77), new Color(161, 18, 158), new Color(133, 123, 168), new Color(130, 75, 60), new Color(209, 0, 209)};

    /**
     * Sets palette_size to 20, the number of entries in magic and the largest size getPalette can
     * copy.
     */
    public DarkMagicInGloomyTheme() {
        this.palette_size = 20;
    }

    /**
     * Copies the first paletteSize entries into a new array, sharing the Color objects; a size
     * above 20 makes System.arraycopy throw IndexOutOfBoundsException.
     */
    @Override
    public Color[] getPalette(int paletteSize) {
        Color[] palette = new Color[paletteSize];
        System.arraycopy(this.magic, 0, palette, 0, paletteSize);
        return palette;
    }

    @Override
    public Color getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public Color[] getAxesColors() {
        return new Color[]{new Color(150, 56, 255), Color.black, Color.black, Color.black};
    }

    @Override
    public Color[] getGridColors() {
        return new Color[]{new Color(0, 0, 129), new Color(150, 56, 255)};
    }

    @Override
    public Color[] getMarkerLineColors() {
        return null;
    }

    @Override
    public Color[] getMarkerColors() {
        return null;
    }

    /**
     * The middle entry, (247, 0, 247), is the fifth color in magic, and the outer two repeat the
     * grid colors.
     */
    @Override
    public Color[] getLegendColors() {
        return new Color[]{new Color(0, 0, 129), new Color(247, 0, 247), new Color(150, 56, 255)};
    }
}
