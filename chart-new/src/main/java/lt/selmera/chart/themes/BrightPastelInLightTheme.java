/*
 * Hands out a fixed list of 21 colors in order, with a white background, grid and legend colors
 * that start with (251, 255, 235), and null marker arrays.
 */
package lt.selmera.chart.themes;

import lt.selmera.chart.android.stubs.java.awt.Color;

public class BrightPastelInLightTheme extends AbstractColorThemes {
    private static final long serialVersionUID = 8556155127006682695L;
    /**
     * getPalette copies from the start of this array, so its order is the order in which colors
     * are handed out.
     */
    private Color[] pastel = new Color[]{new Color(255, 232, 170), new Color(225, 248, 218), new Color(255, 219, 241), new Color(221, 238, 249), new Color(224, 173, 255), new Color(255, 251, 180), new Color(255, 230, 209), new Color(172, 255, 255), new Color(250, 243, 222), new Color(174, 255, 128), new Color(230, 166, 230), new Color(140, 250, 152), new Color(147, 214, 253), new Color(255, 214, 209), new Color(205, 163, 255), new Color(187, 219, 192), new Color(254, 251, 210), new Color(255, 215, 154), new Color(211, 234, 167), new Color(195, 208, 238), new Color(255, 241, 0)};

    public BrightPastelInLightTheme() {
        this.palette_size = 21;
    }

    /**
     * Returns a new array of the first paletteSize entries; a size above 21 makes System.arraycopy
     * throw IndexOutOfBoundsException, and a negative one throws NegativeArraySizeException when
     * the array is created.
     */
    @Override
    public Color[] getPalette(int paletteSize) {
        Color[] palette = new Color[paletteSize];
        System.arraycopy(this.pastel, 0, palette, 0, paletteSize);
        return palette;
    }

    @Override
    public Color getBackgroundColor() {
        return Color.WHITE;
    }

    /**
     * Only the first entry is tinted; it matches the second grid color and the last legend color.
     */
    @Override
    public Color[] getAxesColors() {
        return new Color[]{new Color(200, 245, 255), Color.black, Color.black, Color.black};
    }

    @Override
    public Color[] getGridColors() {
        return new Color[]{new Color(251, 255, 235), new Color(200, 245, 255)};
    }

    @Override
    public Color[] getMarkerLineColors() {
        return null;
    }

    @Override
    public Color[] getMarkerColors() {
        return null;
    }

    @Override
    public Color[] getLegendColors() {
        return new Color[]{new Color(251, 255, 235), Color.BLACK, new Color(200, 245, 255)};
    }
}
