package lt.selmera.chart;

import java.util.EventObject;

/** Tells that the values of a data model changed. */
public class ChartDataModelChangeEvent extends EventObject {

    public ChartDataModelChangeEvent(Object model) {
        super(model);
    }
}
