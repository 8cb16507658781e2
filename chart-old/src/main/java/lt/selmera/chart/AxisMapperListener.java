/*
 * Callback for objects that must react when an axis mapping changes.
 */
package lt.selmera.chart;

import java.util.EventListener;

public interface AxisMapperListener extends EventListener {

    /**
     * Passes the changed mapper, so one listener can watch several mappers.
     */
    void mappingChanged(AxisMapper mapper);
}
