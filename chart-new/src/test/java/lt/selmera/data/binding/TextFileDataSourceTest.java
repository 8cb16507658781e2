/*
 * Reads semicolon-separated text files into a chart model through TextFileDataSource. The first
 * test takes column names from the header, starts at record 1 and reads only one record. The
 * second checks that a row with empty trailing fields still becomes a point, with a null value.
 */
package lt.selmera.data.binding;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;

public class TextFileDataSourceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fillsTheModelFromNamedColumnsWithinTheLimit() throws Exception {
		File csv = tmp.newFile("sales.csv");
		Files.write(csv.toPath(), "month;sales;region\nJan;42.5;N\nFeb;55;S\nMar;61;N\n".getBytes("UTF-8"));
		TextFileDataSource source = new TextFileDataSource(csv, ";");
		// The header row supplies the names the mappings refer to.
		source.setFirstRowAsLabels(true);
		source.setStartRecord(1);
		// Starting at record 1 with a limit of 1 keeps only the Feb record, as the asserts show.
		source.setLimit(1);
		DataBinding binding = new DataBinding();
		binding.addMapping("month", ColumnType.STRING, DataColumnType.KEY);
		binding.addMapping("sales", ColumnType.DOUBLE, DataColumnType.VALUE);
		ChartDataModel model = new ChartDataModel();
		source.updateDataModel(binding, model);
		assertEquals(1, model.getPointCount());
		assertEquals("Feb", model.getValueAt(DataColumnType.KEY, 0));
		// The cast shows that a DOUBLE mapping stores a Double.
		assertEquals(55.0, (Double) model.getValueAt(DataColumnType.VALUE, 0), 1e-9);
	}

	@Test
	public void aRowWithEmptyLastFieldsGivesNoValues() throws Exception {
		File csv = tmp.newFile("gaps.csv");
		// In "Feb;;" both the sales and the region fields are empty.
		Files.write(csv.toPath(), "month;sales;region\nJan;42.5;N\nFeb;;\n".getBytes("UTF-8"));
		DataBinding binding = new DataBinding();
		binding.addMapping("month", ColumnType.STRING, DataColumnType.KEY);
		binding.addMapping("sales", ColumnType.DOUBLE, DataColumnType.VALUE);
		ChartDataModel model = new ChartDataModel();
		new TextFileDataSource(csv, ";").updateDataModel(binding, model);
		assertEquals(2, model.getPointCount());
		assertEquals("Feb", model.getValueAt(DataColumnType.KEY, 1));
		// The row is kept with key Feb and a null value rather than being dropped.
		assertEquals(null, model.getValueAt(DataColumnType.VALUE, 1));
	}
}
