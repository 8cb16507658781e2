/*
 * Checks LogicalParser comparisons and the grouping of && and ||, Statistics over a model's VALUE
 * column, and DataModelValidator and DataModelUtil on key/value and matrix models. Each model is
 * built from an Object[][] whose first row is the KEY column and second row the VALUE column. A
 * single row of Object[] rows forms a matrix.
 */
package lt.selmera.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelUtil;
import lt.selmera.chart.models.DataModelValidator;
import lt.selmera.chart.models.SortDirection;

public class LogicalAndStatisticsTest {

	@Test
	public void logicalParserCombinesComparisons() throws Exception {
		LogicalParser inRange = new LogicalParser("x0 > 2 && x0 < 5");
		assertTrue(inRange.eval(3.0));
		assertFalse(inRange.eval(6.0));
	}

	@Test
	public void logicalParserGroupsAConjunctionBeforeALaterDisjunction() throws Exception {
		// At x0 = 7, binding && first gives false || true, which is true; binding || first would
		// give false && true, which is false.
		assertTrue(new LogicalParser("x0 < 2 && x0 > 5 || x0 == 7").eval(7.0));
	}

	@Test
	public void statisticsOfAModelColumn() {
		ChartDataModel m = new ChartDataModel(new Object[][] { { 1, 2, 3, 4 }, { 2.0, 4.0, 4.0, 10.0 } });
		// For values 2, 4, 4, 10 the mean is 20/4 = 5 and the median averages the middle 4 and 4.
		// The squared deviations sum to 9+1+1+25 = 36, and dividing by n-1 gives 36/3 = 12, hence
		// sqrt(12).
		assertEquals(5.0, Statistics.mean(m, DataColumnType.VALUE), 1e-9);
		assertEquals(4.0, Statistics.median(m, DataColumnType.VALUE), 1e-9);
		assertEquals(Math.sqrt(12.0), Statistics.stdev(m, DataColumnType.VALUE), 1e-9);
	}

	@Test
	public void statisticsPassOverNullsAndRepeatedValues() throws Exception {
		ChartDataModel repeated = new ChartDataModel(new Object[][] { { 1, 2, 3, 4 }, { 1.0, 1.0, 1.0, 5.0 } });
		// Sorted 1, 1, 1, 5 has a middle pair of 1 and 1. If the repeats were collapsed to 1, 5
		// first, the median would be 3.
		assertEquals(1.0, Statistics.median(repeated, DataColumnType.VALUE), 1e-9);
		ChartDataModel gap = new ChartDataModel(new Object[][] { { 1, 2, 3, 4 }, { 2.0, null, 4.0, 6.0 } });
		// The null is skipped rather than counted as zero: the mean is 12/3 = 4, not 12/4 = 3, and
		// the median of 2, 4, 6 is 4.
		assertEquals(4.0, Statistics.mean(gap, DataColumnType.VALUE), 1e-9);
		assertEquals(4.0, Statistics.median(gap, DataColumnType.VALUE), 1e-9);
		assertEquals(1.0, Statistics.min(Arrays.<Object> asList(1.0, null, 3.0)), 1e-9);
	}

	@Test
	public void sortingAModelOrdersItsPointsByKeyInTheChosenDirection() {
		ChartDataModel m = new ChartDataModel(new Object[][] { { 3.0, 1.0, 2.0 }, { "c", "a", "b" } });
		DataModelValidator v = new DataModelValidator(m);
		v.setSortEnabled(true);
		// With sorting enabled, validate reorders whole points by KEY, so each value moves with
		// its key: (3,c), (1,a), (2,b) becomes (1,a), (2,b), (3,c).
		v.validate(DataColumnType.KEY);
		assertEquals(Arrays.asList(1.0, 2.0, 3.0, "a", "b", "c"), Arrays.asList(m.getValueAt(DataColumnType.KEY, 0),
				m.getValueAt(DataColumnType.KEY, 1), m.getValueAt(DataColumnType.KEY, 2), m.getValueAt(DataColumnType.VALUE, 0),
				m.getValueAt(DataColumnType.VALUE, 1), m.getValueAt(DataColumnType.VALUE, 2)));
		assertTrue(v.isSorted(DataColumnType.KEY, SortDirection.ASCENDING));
		v.sort(DataColumnType.KEY, SortDirection.DESCENDING);
		assertEquals("c", m.getValueAt(DataColumnType.VALUE, 0));
		assertTrue(v.isSorted(DataColumnType.KEY, SortDirection.DESCENDING));
	}

	@Test
	public void validatingAMatrixModelPassesWithTypeValidationOn() {
		ChartDataModel m = new ChartDataModel(new Object[][] { { new Object[] { 1.0, 2.0 }, new Object[] { 3.0, 4.0 } } });
		// Passes as long as validate throws nothing for a model whose only column holds Object[]
		// rows.
		new DataModelValidator(m).validate(DataColumnType.KEY);
	}

	@Test
	public void smoothingKeepsAFlatMatrixFlatUpToItsCorners() {
		for (int kernel : new int[] { 3, 5 }) {
			Object[] z = new Object[3];
			for (int row = 0; row < 3; row++)
				z[row] = new Object[] { 4.0, 4.0, 4.0 };
			ChartDataModel m = new ChartDataModel(new Object[][] { z });
			// Every cell must still read 4.0 after smoothing, including the corners, where a 3x3
			// or 5x5 window overhangs the grid.
			if (kernel == 3)
				DataModelUtil.soften3x3(m);
			else
				DataModelUtil.soften5x5(m);
			for (int row = 0; row < 3; row++)
				for (int col = 0; col < 3; col++)
					assertEquals(kernel + "x" + kernel + " at " + row + "," + col, 4.0,
							(Double) m.getValueAt(DataColumnType.KEY, row, col), 1e-9);
		}
	}
}
