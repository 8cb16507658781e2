/*
 * Builds the grid of 3D points for a surface from a matrix model. asemblePoints first runs
 * calculateMinMax over every cell to widen the shared min and max. It then places each cell at an
 * X taken from its row, a Z taken from its column and a Y taken from its mapped value, laying NaN
 * and infinite cells on the zero plane. Each placed point also widens the KEY, VALUE and EXTENT
 * ranges with its x, y and z.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.chart.models.MatrixDimensions;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.Point3D;

/**
 * The default surface strategy. It renders a standard surface graph.
 */
public class DefaultSurface3DStrategy<ChartProjector extends Projector> extends
		AbstractSurface3DStrategy {

	private static final long serialVersionUID = 593564513345499839L;

	@Override
	protected void asemblePoints() {
		// The flag is copied once, so only its value at entry matters; if it is nonzero, both
		// loops stop at the first cell.
		int breakFlag = MarkerDecorableSeries3D.breakFlag;
		calculateMinMax(data, yMapper);
		MinMaxValues keyValues = minMaxValues.get(DataColumnType.KEY);
		MinMaxValues valValues = minMaxValues.get(DataColumnType.VALUE);
		MinMaxValues extValues = minMaxValues.get(DataColumnType.EXTENT);

		// One grid step in axis units is the span from mapBack(0.0) to mapBack(1.0) divided by the
		// gaps between rows; a span of 10 over 11 rows gives 1.0.
		double stepX = (((Double) xMapper.mapBack(1.0)).doubleValue() - ((Double) xMapper.mapBack(0.0))
				.doubleValue())
				/ (rows - 1);
		double stepZ = (((Double) zMapper.mapBack(1.0)).doubleValue() - ((Double) zMapper.mapBack(0.0))
				.doubleValue())
				/ (columns - 1);

		double tempXStep = xMapper.map(xMapper.getProjectionRange().getMinimum());
		double tempZStep = zMapper.map(zMapper.getProjectionRange().getMinimum());

		label0: for (int row = 0, maxRow = points.length; row < maxRow; row++) {
			double tempX = xMapper.map(row * stepX) - tempXStep;
			for (int column = 0; column < points[row].length; column++) {
				double value = getMatrixData(row, column);
				double tempZ = zMapper.map(column * stepZ) - tempZStep;
				boolean noValue = (Double.isNaN(value));
				if (breakFlag != 0)
					break label0;
				if ((noValue) || (Double.isInfinite(value))) {
					// missing values lie on the zero plane
					points[row][column] = new Point3D(tempX, 0.0D, tempZ);
					// Keeps the lower bound at or below the zero plane these points sit on.
					if (min > 0.0D)
						min = 0.0D;
				} else {
					points[row][column] = new Point3D(tempX, yMapper.map(Double.valueOf(value)), tempZ);
				}

				keyValues.setMinMax(points[row][column].x);
				valValues.setMinMax(points[row][column].y);
				extValues.setMinMax(points[row][column].z);
			}
		}
	}

	@Override
	protected void calculateMinMax(MatrixDataModel data, AxisMapper yMapper) {
		int breakFlag = MarkerDecorableSeries3D.breakFlag;
		this.data = data;
		int rowCount = data.getPointCount(MatrixDimensions.ROWS);
		int columnCount = data.getPointCount(MatrixDimensions.COLUMNS);

		label0: for (int row = 0, maxRow = rowCount; row < maxRow; row++)
			for (int column = 0; column < columnCount; column++) {
				double value = getMatrixData(row, column);
				boolean noValue = (Double.isNaN(value));
				if (breakFlag != 0)
					break label0;
				// Missing cells count as 0, and min and max are only widened here, never reset.
				double mappedValue = noValue || Double.isInfinite(value) ? 0.0D : yMapper.map(Double.valueOf(value));
				if (mappedValue < min)
					min = mappedValue;
				if (mappedValue > max)
					max = mappedValue;
			}
	}
}
