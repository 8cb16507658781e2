package lt.selmera.chart.mapper;

import java.util.EventListener;

/**
 * Told when an axis mapper maps values differently.
 */
public interface AxisMapperListener extends EventListener {
	void mappingChanged(AxisMapper mapper);
}
