/*
 * Turns a matrix data model into a grid of contour points with the model's axes swapped, so grid
 * cell [i][j] reads model cell (column j, row i). preprocesing checks the model, computes the min
 * and max of the raw KEY values, and picks the z mapper (a MathAxisMapper over that range when
 * none is given). It then fills the grid through prepareData, triangulates it and recomputes min
 * and max. prepareData places points on the unit square and fills null cells from their neighbours
 * in repeated passes.
 */
package lt.selmera.chart.chart2D.series;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.chart.models.MatrixDimensions;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.Point3D;

public class TransposedContourStategy<ChartProjector extends Projector> extends
		ContourStrategy<ChartProjector> {

	private static final long serialVersionUID = -5182483310753157242L;

	@Override
	public void preprocesing(MatrixDataModel model, AxisMapper mapper) {
		if (model == null) {
			throw new IllegalArgumentException(
					"MatixDataModel can't be null"); //$NON-NLS-1$
		}
		// The model's row count becomes this grid's column count and the reverse; points is
		// indexed [rows][columns].
		columns = model.getPointCount(MatrixDimensions.ROWS);
		rows = model.getPointCount(MatrixDimensions.COLUMNS);
		points = new Point3D[rows][columns];
		this.model = model;

		// At least two points per axis are needed because prepareData divides by rows - 1 and
		// columns - 1.
		if (rows < 2 || columns < 2) {
			throw new IllegalArgumentException(
					"MatixDataModel minimum size is 2x2 "); //$NON-NLS-1$
		}

		initMinMaxValues();
		if (mapper == null) {
			zMapper = new MathAxisMapper(getMin(), getMax());
		} else {
			zMapper = mapper;
		}

		prepareData();

		triangulate();

		initMinMaxValues();
	}

	private void prepareData() {
		// The grid spans 0..1 on both axes; with rows = 5, xstep is 0.25 and x takes 0, 0.25, 0.5,
		// 0.75, 1.
		double xstep = 1.0 / (rows - 1);
		double ystep = 1.0 / (columns - 1);
		List<int[]> null_cache = new ArrayList<int[]>();

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				// Arguments are column j then row i, which transposes the model.
				Object z = model.getValueAt(DataColumnType.KEY, j, i);
				if (z == null) {
					null_cache.add(new int[] { i, j });
				} else {
					z = ((Number) z).doubleValue();
				}
				// Null cells get NaN z so they can be filled later and told apart from real
				// values.
				points[i][j] = new Point3D(i * xstep, j * ystep, z == null
						? Double.NaN : zMapper.map(((Number) z).doubleValue()));
			}
		}
		// Each pass may fill cells whose neighbours were filled in an earlier pass; looping stops
		// once the list is empty or a pass fills nothing.
		boolean progress = true;
		while (progress && !null_cache.isEmpty()) {
			progress = false;
			for (int i = 0; i < null_cache.size(); i++) {
				int[] entry = null_cache.get(i);
				double z = getApproxValue(entry[0], entry[1]);
				if (!Double.isNaN(z)) {
					points[entry[0]][entry[1]].setZ(z);
					null_cache.remove(i);
					progress = true;
				}
			}
		}

		if (!null_cache.isEmpty()) {
			throw new IllegalArgumentException(
					"Data model is corrupted: to many null"); //$NON-NLS-1$
		}
	}

	private void initMinMaxValues() {
		// Min and max come from raw model values with nulls skipped; if every cell is null, max
		// stays -Double.MAX_VALUE and min stays Double.MAX_VALUE.
		max = -Double.MAX_VALUE;
		min = Double.MAX_VALUE;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				Object z = model.getValueAt(DataColumnType.KEY, j, i);
				if (z == null) {
					continue;
				}
				if (((Number) z).doubleValue() > max) {
					max = ((Number) z).doubleValue();
				}

				if (((Number) z).doubleValue() < min) {
					min = ((Number) z).doubleValue();
				}
			}
		}

		minMaxValues.clear();
		MinMaxValues zmm = new MinMaxValues();
		zmm.setMax(max);
		zmm.setMin(min);
		minMaxValues.put(DataColumnType.KEY, zmm);
	}
}
