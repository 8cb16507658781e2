package lt.selmera.chart.mapper;

import lt.selmera.chart.AxisMapper;

/**
 * An axis mapper of keys (category labels), each in its own slot, in the order registered.
 */
public interface AbstractLabelAxisMapper extends AxisMapper {

    void registerKeys(Object[] keys);

    Object[] getRegisteredKeys();

    void unregisterAll();
}
