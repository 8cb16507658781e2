package lt.selmera.chart.chart2D.series;

/**
 * Bars with an error range: the bar goes to VALUE and a whisker spans EXTENT..EXTRA.
 */
public class ErrorBarStrategy extends BarStrategy {
	private static final long serialVersionUID = 1L;
}
