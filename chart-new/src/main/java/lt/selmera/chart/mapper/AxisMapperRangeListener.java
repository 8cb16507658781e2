package lt.selmera.chart.mapper;

import java.util.EventListener;

/**
 * Told when an axis range is being adjusted, shifted or changed.
 */
public interface AxisMapperRangeListener extends EventListener {
	void rangeAdjusting(AxisMapperRange range);

	void rangeShifted(AxisMapperRange range);

	void rangeChanged(AxisMapperRange range);
}
