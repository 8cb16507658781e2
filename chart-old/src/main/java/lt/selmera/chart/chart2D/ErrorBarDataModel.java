package lt.selmera.chart.chart2D;

import lt.selmera.chart.ChartDataModel2D;

/**
 * (x, y) values with an error of each y: symmetric, or a positive and a negative one.
 */
public interface ErrorBarDataModel extends ChartDataModel2D {

    boolean isSymmetric();

    Object getSymmetricErrorAt(int index);

    Object getPositiveErrorAt(int index);

    Object getNegativeErrorAt(int index);
}
