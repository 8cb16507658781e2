package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.Shapes;

/**
 * Error bars: for each point a capped line from its lower bound (EXTENT) to its upper bound
 * (EXTRA) at the point's key.
 */
public class ErrorBarStrategy extends BarStrategy {
	private static final long serialVersionUID = 1L;

	@Override
	public Shape2D getDefaultShape() {
		return Shapes.ERROR_BAR_SHAPE.getShape();
	}

	@Override
	public double getBarBottom(int index, Object base) {
		Object low = model.getValueAt(DataColumnType.EXTENT, index);
		return orientation == Orientation.VERTICAL ? yMapper.map(low) : xMapper.map(low);
	}

	@Override
	public double getBarTop(int index) {
		Object high = model.getValueAt(DataColumnType.EXTRA, index);
		return orientation == Orientation.VERTICAL ? yMapper.map(high) : xMapper.map(high);
	}
}
