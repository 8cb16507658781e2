/*
 * Fills a chart model from XML and from a list of Java objects through one binding that maps month
 * to KEY and amount to VALUE. The XML test mixes a row given by attributes with one given by child
 * elements. The object test reads each row through Sale's public getters.
 */
package lt.selmera.data.binding;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;

public class XmlAndObjectDataSourceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Public, static and with public getters so the object data source can read month and amount
	 * from each instance.
	 */
	public static class Sale {
		private final String month;
		private final double amount;

		Sale(String month, double amount) {
			this.month = month;
			this.amount = amount;
		}

		public String getMonth() {
			return month;
		}

		public double getAmount() {
			return amount;
		}
	}

	/**
	 * The table argument is the name given to the binding; the object test passes null.
	 */
	static DataBinding binding(String table) {
		DataBinding binding = new DataBinding(table);
		binding.addMapping("month", ColumnType.STRING, DataColumnType.KEY);
		binding.addMapping("amount", ColumnType.DOUBLE, DataColumnType.VALUE);
		return binding;
	}

	@Test
	public void xmlRowsFromAttributesAndChildElements() throws Exception {
		File xml = tmp.newFile("sales.xml");
		// The Jan row carries its values as attributes and the Feb row as child elements, and both
		// must become points.
		Files.write(xml.toPath(), ("<sales><sale month='Jan' amount='42.5'/>"
				+ "<sale><month>Feb</month><amount>55</amount></sale></sales>").getBytes("UTF-8"));
		ChartDataModel model = new ChartDataModel();
		new XMLDataSource(xml).updateDataModel(binding("sales"), model);
		assertEquals(2, model.getPointCount());
		assertEquals("Feb", model.getValueAt(DataColumnType.KEY, 1));
		assertEquals(42.5, ((Number) model.getValueAt(DataColumnType.VALUE, 0)).doubleValue(), 1e-9);
	}

	@Test
	public void objectRowsThroughTheirGetters() {
		ChartDataModel model = new ChartDataModel();
		// The list is read in order, so Jan is point 0 and Feb point 1.
		new ObjectDataSource(Arrays.asList(new Sale("Jan", 1.5), new Sale("Feb", 2.5))).updateDataModel(binding(null),
				model);
		assertEquals(2, model.getPointCount());
		assertEquals("Jan", model.getValueAt(DataColumnType.KEY, 0));
		assertEquals(2.5, ((Number) model.getValueAt(DataColumnType.VALUE, 1)).doubleValue(), 1e-9);
	}
}
