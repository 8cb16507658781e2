package com.sun.image.codec.jpeg;

/**
 * Stand-in for the JDK 1.2-6 JPEG encoder settings (the package is gone since JDK 7):
 * quality and pixel density, which JPEGImageEncoder hands to javax.imageio.
 */
public class JPEGEncodeParam {

    public static final int DENSITY_UNIT_ASPECT_RATIO = 0;
    public static final int DENSITY_UNIT_DOTS_INCH = 1;
    public static final int DENSITY_UNIT_DOTS_CM = 2;

    float quality = 0.75f;
    boolean forceBaseline = true;
    int densityUnit = DENSITY_UNIT_ASPECT_RATIO;
    int xDensity = 1;
    int yDensity = 1;

    JPEGEncodeParam() {
    }

    /** quality 0..1; baseline JPEG is all javax.imageio writes, so forceBaseline is kept only. */
    public void setQuality(float quality, boolean forceBaseline) {
        this.quality = Math.max(0f, Math.min(1f, quality));
        this.forceBaseline = forceBaseline;
    }

    public float getQuality() {
        return quality;
    }

    public void setDensityUnit(int unit) {
        densityUnit = unit;
    }

    public void setXDensity(int density) {
        xDensity = density;
    }

    public void setYDensity(int density) {
        yDensity = density;
    }
}
