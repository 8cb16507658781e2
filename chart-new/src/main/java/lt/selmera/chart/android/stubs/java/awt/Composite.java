package lt.selmera.chart.android.stubs.java.awt;

/**
 * How drawn pixels are combined with the pixels already there.
 */
public interface Composite {
}
