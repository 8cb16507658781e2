package lt.selmera.chart.chart2D.series;

/**
 * Bars that mark events along the key axis.
 */
public class EventStrategy extends BarStrategy {
	private static final long serialVersionUID = 1L;
}
