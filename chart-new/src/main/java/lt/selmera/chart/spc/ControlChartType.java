package lt.selmera.chart.spc;

/**
 * The kinds of control chart: X-bar, individuals, moving range, range, sigma, and the attribute
 * charts np, c, u and p.
 */
public enum ControlChartType {
	X, Individuals, MovingRange, Range, Sigma, NP, C, U, P;
}
