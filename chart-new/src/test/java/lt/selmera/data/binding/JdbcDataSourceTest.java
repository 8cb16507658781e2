/*
 * Checks that JdbcDataSource fills a chart model from an in-memory H2 table, both through explicit
 * column mappings and with none. It also checks that a series whose data source throws is tried
 * once and not again within its refresh interval. The two database tests create their tables under
 * different database names.
 */
package lt.selmera.data.binding;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;

/**
 * JdbcDataSource reads a table of an (in-memory H2) database into a chart model.
 */
public class JdbcDataSourceTest {

	@Test
	public void fillsTheModelFromATable() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its last connection
		// closes.
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:sales;DB_CLOSE_DELAY=-1")) {
			c.createStatement().execute("CREATE TABLE SALES(PERIOD VARCHAR(8), AMOUNT DOUBLE)");
			try (PreparedStatement insert = c.prepareStatement("INSERT INTO SALES VALUES (?, ?)")) {
				String[] months = { "Jan", "Feb", "Mar" };
				double[] amounts = { 42.5, 55, 61 };
				for (int i = 0; i < 3; i++) {
					insert.setString(1, months[i]);
					insert.setDouble(2, amounts[i]);
					insert.executeUpdate();
				}
			}
			// The binding names the table, and each mapping ties a column and its type to a model
			// role.
			DataBinding binding = new DataBinding("SALES");
			binding.addMapping("PERIOD", ColumnType.STRING, DataColumnType.KEY);
			binding.addMapping("AMOUNT", ColumnType.DOUBLE, DataColumnType.VALUE);
			ChartDataModel model = new ChartDataModel();
			new JdbcDataSource(c).updateDataModel(binding, model);
			assertEquals(3, model.getPointCount());
			// The test expects rows in insertion order, which puts Feb at index 1.
			assertEquals("Feb", model.getValueAt(DataColumnType.KEY, 1));
			assertEquals(61.0, ((Number) model.getValueAt(DataColumnType.VALUE, 2)).doubleValue(), 1e-9);
		}
	}

	@Test
	@SuppressWarnings("deprecation")
	public void aSeriesWhoseSourceFailsTriesAgainOnlyAfterItsRefreshInterval() throws Exception {
		AtomicInteger tries = new AtomicInteger();
		// Min and max are stubbed to null, and only the series' data handling is used.
		AbstractChartSeriesEx series = new AbstractChartSeriesEx() {
			public Object getMaxValue(DataColumnType columnType) {
				return null;
			}

			public Object getMinValue(DataColumnType columnType) {
				return null;
			}
		};
		series.setDataBinding(new DataBinding("SALES"));
		// The one-minute interval is far longer than the 300 ms wait, so a second call in that
		// time would be a retry before the interval ran out.
		series.setDataRefreshInterval(60000);
		// Each call is counted before it throws.
		series.setDataSource(new DataSource() {
			public void updateDataModel(DataBinding dataBinding, DataModel model) {
				tries.incrementAndGet();
				throw new IllegalStateException("database unreachable");
			}
		});
		Thread.sleep(300);
		// Clearing the source before the count is read stops any further loads.
		series.setDataSource(null);
		// Exactly one call is expected: the load that came from setting the source, with no retry.
		assertEquals(1, tries.get());
	}

	@Test
	public void aBindingWithoutMappingsReadsEveryColumn() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:visits;DB_CLOSE_DELAY=-1")) {
			c.createStatement().execute("CREATE TABLE VISITS(WEEKDAY VARCHAR(8), VISITORS DOUBLE)");
			c.createStatement().execute("INSERT INTO VISITS VALUES ('Mon', 7), ('Tue', 9)");
			ChartDataModel model = new ChartDataModel();
			// The binding names only the table, and the asserts expect the first column as KEY and
			// the second as VALUE.
			new JdbcDataSource(c).updateDataModel(new DataBinding("VISITS"), model);
			assertEquals(2, model.getPointCount());
			assertEquals("Tue", model.getValueAt(DataColumnType.KEY, 1));
			assertEquals(9.0, ((Number) model.getValueAt(DataColumnType.VALUE, 1)).doubleValue(), 1e-9);
		}
	}
}
