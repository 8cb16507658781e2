package lt.selmera.chart.chart2D;

import lt.selmera.chart.ChartDataModel;

/** Open, close, minimum and maximum values at points of time. */
public interface StockDataModel extends ChartDataModel {

    int getValueCount();

    Object getValueTime(int index);

    double getOpenValue(int index);

    double getCloseValue(int index);

    double getMinimumValue(int index);

    double getMaximumValue(int index);
}
