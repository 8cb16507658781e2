package lt.selmera.chart.chart2D;

import lt.selmera.chart.ChartDataModel;

/** Events, each with a start, an end (on the x axis) and a value (on the y axis). */
public interface EventChartDataModel extends ChartDataModel {

    int getValueCount();

    Object getEventStart(int index);

    Object getEventEnd(int index);

    Object getEventValue(int index);
}
