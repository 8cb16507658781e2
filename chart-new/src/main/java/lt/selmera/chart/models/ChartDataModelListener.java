package lt.selmera.chart.models;

import java.util.EventListener;

/**
 * Told when a data model's data change.
 */
public interface ChartDataModelListener extends EventListener {
	void modelChanged(DataModelChangeEvent event);
}
