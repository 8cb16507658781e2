package lt.selmera.chart;

/**
 * A series that can stand on top of another one: its values start where the base series ends.
 */
public interface StackableSeries extends ChartSeries {

    StackableSeries getStackBaseSeries();

    StackableSeries getStackTopSeries();
}
