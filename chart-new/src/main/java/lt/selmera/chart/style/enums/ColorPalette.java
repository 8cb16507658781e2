package lt.selmera.chart.style.enums;

import lt.selmera.chart.android.stubs.java.awt.Color;

/**
 * Each constant maps to one generator below. A palette is built new on every call, so no array is
 * shared between callers.
 */
public enum ColorPalette implements StyleObject {
    DEFAULT_SURFACE_PALETTE, DEFAULT_PALETTE, GREY_PALETTE, DEFAULT_CONTOUR_PALETTE,
    DEFAULT_DENSITY_PALETTE;

    /**
     * Returns the Color[] of palette
     *
     * @param size number of colors to be generated
     * @return array of colors
     */
    public Color[] getPalette(int size) {
        // All five constants have a case, so the fallback after the switch runs only for a
        // constant added without one.
        switch (this) {
            case DEFAULT_PALETTE:
                return createDefaultPalette(size);

            case DEFAULT_SURFACE_PALETTE:
                return createDefaultSurfacePalette(size);

            case GREY_PALETTE:
                return createGrayPalette(size);

            case DEFAULT_CONTOUR_PALETTE:
                return createContourPallete(size);

            case DEFAULT_DENSITY_PALETTE:
                return createDefaultDensityPalette(size);
        }

        return createDefaultPalette(size);
    }
// --------------- Create palettes ---------------

    private static Color[] createDefaultPalette(int size) {
        Color[] col = {
                Color.red,
                Color.green,
                Color.blue,
                Color.yellow,
                Color.cyan,
                Color.orange,
                Color.magenta,
                Color.pink,
        };
        int count = col.length;
        // Scale for the blended entries. For example, size 20 with 8 base colors gives ceil(2.5) =
        // 3.0.
        double lim = Math.ceil(((double) size / count));

        Color[] colorsProcessed = new Color[size];
        int colorsPos = 0;
        // colorsPos always equals i. Size 0 returns an empty array, and a negative size fails at
        // the allocation above.
        for (int i = 0; i < size; i++) {
            if (i < col.length) {
                colorsProcessed[i] = col[i];
            } else {
                // Entries past the eighth blend a base color toward the next one, wrapping from
                // pink back to red. The blend works on the whole packed int from getRGB, not
                // channel by channel. For size 20 at i = 9 the factor is 9 / 3.0 = 3.0.
                Color a = col[i % count];
                Color b = col[(i + 1) % count];
                int diff = b.getRGB() - a.getRGB();
                double step = diff * (i / lim);
                Double dd = Double.valueOf(a.getRGB() + step);
                colorsProcessed[colorsPos] = new Color(dd.intValue());
            }
            colorsPos++;
        }

        return colorsProcessed;
    }

    private static Color[] createDefaultSurfacePalette(int size) {
        Color[] paletteColors = {new Color(0, 0, 131), new Color(0, 0, 179), new Color(0, 0, 189), new Color(0, 19, 227),
                new Color(0, 67, 255), new Color(0, 115, 255), new Color(0, 163, 255), new Color(0, 211, 255), new Color(0, 255, 255),
                new Color(47, 255, 207), new Color(95, 255, 159), new Color(143, 255, 111), new Color(191, 255, 63), new Color(239, 255, 15),
                new Color(255, 223, 0), new Color(255, 175, 0), new Color(255, 127, 0), new Color(255, 75, 0), new Color(255, 31, 0),
                new Color(255, 0, 0)};//dark blue, scale to blue, cyan, yellow, orange, finishing with red at the top.

        Color[] colorsProcessed = new Color[size];
        int volume = paletteColors.length;
        int r, g, b;
        // With fewer slots than the 20 base colors, size 6 gives step 3 and picks indices 0, 3,
        // ..., 15. Sizes 11 to 19 give step 1 and copy only the first size colors. Size 0 throws
        // ArithmeticException on the division.
        if (size < volume) {
            int step = volume / size;
            if (step > 1) {
                for (int i = 0; i < size; i++) {
                    colorsProcessed[i] = paletteColors[i * step];
                }
            } else {
                System.arraycopy(paletteColors, 0, colorsProcessed, 0, size);
            }
        } else {
            // Otherwise the array fills from the top down. Each base color is written, then up to
            // ceil(distribution) midpoints between it and the base color below. Size 30 gives 10
            // extras and distribution 0.5, so one midpoint follows each of the ten highest base
            // colors.
            int toDistribute = size - volume;
            int currPos = size - 1;
            int paletteColorsPos = volume - 1;
            double distribution = (double) toDistribute / ((double) volume);
            while (currPos >= 0) {
                colorsProcessed[currPos] = paletteColors[paletteColorsPos];
                paletteColorsPos--;
                currPos--;
                if (toDistribute != 0) {
                    // insert intermediate colors between neighbouring palette colors
                    for (int i = 0; i < distribution && toDistribute > 0; i++) {
                        // All midpoints in one gap are the same color. Below the first base color,
                        // each channel is halved toward 0.
                        if (paletteColorsPos >= 0) {
                            r = nextInt(paletteColors[paletteColorsPos + 1].getRed(), paletteColors[paletteColorsPos].getRed());
                            b = nextInt(paletteColors[paletteColorsPos + 1].getBlue(), paletteColors[paletteColorsPos].getBlue());
                            g = nextInt(paletteColors[paletteColorsPos + 1].getGreen(), paletteColors[paletteColorsPos].getGreen());
                        } else {
                            r = nextInt(paletteColors[paletteColorsPos + 1].getRed(), 0);
                            b = nextInt(paletteColors[paletteColorsPos + 1].getBlue(), 0);
                            g = nextInt(paletteColors[paletteColorsPos + 1].getGreen(), 0);
                        }
                        colorsProcessed[currPos] = new Color(r, g, b);
                        currPos--;
                        toDistribute--;
                    }
                }
            }
        }

        return colorsProcessed;
    }

    /**
     * Midpoint of two ints in either order, rounded down. For example, nextInt(255, 0) is 127.
     */
    public static int nextInt(int x, int y) {
        int a = Math.max(x, y);
        int b = Math.min(x, y);
        return b + (a - b) / 2;
    }

    public static Color[] createDefaultDensityPalette(int size) {
        Color[] val = new Color[size];
        float[] firstColor = {0.46875f, 0.9765625f, 0.0390625f};
        float[] lastColor = {0.17578125f, 0.9375f, 0.99609375f};
        float[] colo = new float[3];
        float coefficient;
        // Hue runs from firstColor's hue to lastColor's hue plus one, then wraps below 1.
        // Saturation runs from firstColor[1] to lastColor[1]. Size 1 makes the coefficient 0/0,
        // which is NaN in float.
        for (int i = 0; i < size; i++) {
            coefficient = (float) i / (size - 1);
            colo[0] = (1 + lastColor[0] - firstColor[0]) * coefficient + firstColor[0];
            colo[1] = (lastColor[1] - firstColor[1]) * coefficient + firstColor[1];
            colo[2] = (lastColor[2] - firstColor[2]) * coefficient + firstColor[2];
            if (colo[0] > 1) {
                colo[0] -= 1;
            }

            val[i] = Color.getHSBColor(colo[0], colo[1], colo[2]);
        }
        return val;
    }

    /**
     * Creates the default gray color palette.
     *
     * @param size the length of the resulting palette array
     * @return the Color[] representation of the gray palette
     */
    private static Color[] createGrayPalette(int size) {
        return createGrayPalette(size, 0.5f, 1.0f);
    }

    /**
     * Creates a gray color palette using the specified parameters.
     *
     * @param size the length of the resulting palette array
     * @param min  the minimum value used to create the grays
     * @param max  the maximum value used to create the grays
     * @return the Color[] representation of the gray palette
     */
    private static Color[] createGrayPalette(int size, float min, float max) {
        Color[] result = new Color[size];

        for (int t = 0; t < result.length; t++) {
            // The default range gives 127 at t = 0 and 255 at the last entry. Size 1 divides 0 by
            // 0, giving NaN, and (int) NaN is 0, so the single entry is black.
            int val = (int) (255f * (min + (t * (max - min) / (size - 1))));
            result[t] = new Color(val, val, val);
        }

        return result;
    }

    /**
     * Creates the default palette for contour plots
     *
     * @param size number of colors to be generated
     * @return array of colors
     */
    private static Color[] createContourPallete(int size) {
        Color[] result = new Color[size];
        for (int t = 0; t < result.length; t++) {
            // Dividing by size, not size - 1, keeps the last entry short of hue 0 and brightness
            // 1. Size 4 gives hues 0.8, 0.6, 0.4, 0.2 and brightness 0.5 to 0.875.
            result[t] = Color.getHSBColor(0.8f - 0.8f * (float) t / (float) size, 1, 0.5f + 0.5f * (float) t / (float) size);
        }
        return result;
    }
}
