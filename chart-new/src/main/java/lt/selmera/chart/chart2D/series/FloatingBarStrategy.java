package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.enums.Orientation;

/**
 * Bars that float instead of standing on the base line: each bar starts at its EXTENT value and
 * is VALUE long (both offset by the base value, and stacked on the bar below in a stacked model).
 */
public class FloatingBarStrategy extends BarStrategy {
	private static final long serialVersionUID = 1L;

	@Override
	public double getBarBottom(int index, Object base) {
		Object start = model.getValueAt(DataColumnType.EXTENT, index);
		if (orientation == Orientation.VERTICAL)
			return getBottomBarTop(index, DataColumnType.VALUE, yMapper, base) + yMapper.map(start) + yMapper.map(base)
					- 2.0 * getZeroValue(yMapper);
		return getBottomBarTop(index, DataColumnType.KEY, xMapper, base) + xMapper.map(start) + xMapper.map(base)
				- 2.0 * getZeroValue(xMapper);
	}

	@Override
	public double getBarTop(int index) {
		Object start = model.getValueAt(DataColumnType.EXTENT, index);
		if (orientation == Orientation.VERTICAL)
			return yMapper.map(model.getValueAt(DataColumnType.VALUE, index)) + yMapper.map(start)
					+ yMapper.map(baseValue) - 2.0 * getZeroValue(yMapper);
		return xMapper.map(model.getValueAt(DataColumnType.KEY, index)) + xMapper.map(start) + xMapper.map(baseValue)
				- 2.0 * getZeroValue(xMapper);
	}
}
