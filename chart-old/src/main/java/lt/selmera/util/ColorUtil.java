package lt.selmera.util;

import java.awt.Color;

/**
 * Colour arithmetic on java.awt colours and packed ARGB pixels.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    /** The colour with its HSB brightness multiplied by factor (at most 1). */
    public static Color changeBrightness(Color color, double factor) {
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        hsb[2] = (float) Math.min(1.0, hsb[2] * factor);
        Color c = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
        return color.getAlpha() == 255 ? c
                : new Color(c.getRed(), c.getGreen(), c.getBlue(), color.getAlpha());
    }

    public static int alpha(int argb) {
        return (argb >>> 24) & 0xff;
    }

    public static int red(int argb) {
        return (argb >> 16) & 0xff;
    }

    public static int green(int argb) {
        return (argb >> 8) & 0xff;
    }

    public static int blue(int argb) {
        return argb & 0xff;
    }

    /** The grey level (0..255) of a pixel. */
    public static int gray(int argb) {
        return (red(argb) * 30 + green(argb) * 59 + blue(argb) * 11) / 100;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    /** An opaque pixel; the values are not checked. */
    public static int rgbv(int r, int g, int b) {
        return 0xff000000 | r << 16 | g << 8 | b;
    }

    /** An opaque pixel; each value is clamped to 0..255. */
    public static int rgb(int r, int g, int b) {
        return rgbv(clamp(r), clamp(g), clamp(b));
    }

    /** A pixel; each value is clamped to 0..255. */
    public static int argb(int a, int r, int g, int b) {
        return clamp(a) << 24 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }
}
