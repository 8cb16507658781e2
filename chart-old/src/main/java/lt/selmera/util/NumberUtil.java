package lt.selmera.util;

/**
 * Limits of double arithmetic that the axis code works to.
 */
public final class NumberUtil {

    private NumberUtil() {
    }

    /** Two marks closer than this count as one. */
    public static double getSmallestDoubleStep() {
        return 1e-10;
    }

    /** A zoomed range narrower than this is not zoomed into further. */
    public static double getSmallestZoomStep() {
        return 1e-8;
    }
}
