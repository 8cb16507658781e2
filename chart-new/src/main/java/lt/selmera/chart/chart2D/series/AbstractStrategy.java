package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.models.ArrayDataModel;

/**
 * A series drawing strategy that keeps the data model it drew last.
 */
public interface AbstractStrategy {
	ArrayDataModel getModel();
}
