package lt.selmera.chart.chart2D.series;

/**
 * Bars that float between two values instead of standing on the base line.
 */
public class FloatingBarStrategy extends BarStrategy {
	private static final long serialVersionUID = 1L;
}
