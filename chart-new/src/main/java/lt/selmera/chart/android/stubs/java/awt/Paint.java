package lt.selmera.chart.android.stubs.java.awt;

/**
 * Anything that fills a shape: Color, GradientPaint, TexturePaint.
 */
public interface Paint {
}
