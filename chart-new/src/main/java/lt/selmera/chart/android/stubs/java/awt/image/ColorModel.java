/*
 * Exposes one shared instance through getRGBdefault.
 */
package lt.selmera.chart.android.stubs.java.awt.image;

public final class ColorModel {

    private static ColorModel RGBdefault = null;
    
    private ColorModel() {}
    
    /**
     * Creates the instance on first call, and later calls return the same object.
     */
    public static ColorModel getRGBdefault() {
        if (RGBdefault == null) {
            RGBdefault = new ColorModel();
        }
        return RGBdefault;
    }
    
    public int getRGB(int pixel) {
        // TODO implement it!
        return pixel;
    }
}
