/*
 * Holds bit-flag constants for image observer status.
 */
package lt.selmera.chart.android.stubs.java.awt.image;

public interface ImageObserver {

    public static final int ERROR = 64;

    public static final int ABORT = 128;

    public static final int ALLBITS = 32;
}
