/*
 * Hands out a fixed list of 24 colors in order, on a white background, with (187, 219, 192) and
 * (225, 248, 218) repeated in axes, grid and legend, and null marker arrays.
 */
package lt.selmera.chart.themes;

import lt.selmera.chart.android.stubs.java.awt.Color;

public class CamouflageInMeadowTheme extends AbstractColorThemes {
    private static final long serialVersionUID = -7661214560626437672L;
    private Color[] camouflage = new Color[]{new Color(113, 163, 72), new Color(189, 138, 72),
            new Color(0, 171, 131), new Color(150, 110, 57), new Color(204, 189, 129), new Color(56, 126, 71), new Color(115, 0, 0), new Color(112, 82, 43), new Color(72, 163, 92), new Color(139, 201, 89), new Color(166, 153, 104), new Color(24, 63, 79), new Color(200, 207, 0), new Color(127, 127, 127), new Color(0, 133, 102), new Color(86, 125, 55), new Color(0, 95, 73), new Color(91, 119, 130), new Color(0, 168, 0), new Color(129, 102, 0), new Color(0, 207, 0), new Color(153, 0, 0), new Color(162, 168, 0), new Color(168, 132, 0)};

    /**
     * Sets palette_size to 24, the number of entries in camouflage and the largest size getPalette
     * can copy.
     */
    public CamouflageInMeadowTheme() {
        this.palette_size = 24;
    }

    /**
     * Returns a new array holding the first paletteSize entries; sizes above 24 make
     * System.arraycopy throw IndexOutOfBoundsException, and the Color objects are shared with
     * camouflage.
     */
    @Override
    public Color[] getPalette(int paletteSize) {
        Color[] palette = new Color[paletteSize];
        System.arraycopy(this.camouflage, 0, palette, 0, paletteSize);
        return palette;
    }

    @Override
    public Color getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public Color[] getAxesColors() {
        return new Color[]{new Color(187, 219, 192), Color.black, Color.black, Color.black};
    }

    @Override
    public Color[] getGridColors() {
        return new Color[]{new Color(225, 248, 218), new Color(187, 219, 192)};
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
     * The first entry equals the first grid color and the last equals the second grid color and
     * the first axes color.
     */
    @Override
    public Color[] getLegendColors() {
        return new Color[]{new Color(225, 248, 218), Color.BLACK, new Color(187, 219, 192)};
    }
}
