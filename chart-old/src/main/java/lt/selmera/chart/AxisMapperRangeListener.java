package lt.selmera.chart;

import java.util.EventListener;

public interface AxisMapperRangeListener extends EventListener {

    /** The range is being dragged (isAdjusting() is true). */
    void rangeAdjusting(AxisMapperRange range);

    /** The range moved, keeping its extent. */
    void rangeShifted(AxisMapperRange range);

    /** The range changed its extent. */
    void rangeChanged(AxisMapperRange range);
}
