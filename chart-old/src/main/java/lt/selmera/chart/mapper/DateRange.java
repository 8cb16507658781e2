package lt.selmera.chart.mapper;

import java.util.Date;

/** A range of dates minimum..maximum. */
public interface DateRange {

    Date getMinimum();

    Date getMaximum();
}
