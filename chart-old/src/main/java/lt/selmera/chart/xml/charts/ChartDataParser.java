package lt.selmera.chart.xml.charts;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import lt.selmera.chart.xml.objects.Axis;
import lt.selmera.chart.xml.objects.Chart;
import lt.selmera.chart.xml.objects.Data;
import lt.selmera.chart.xml.objects.Series;
import lt.selmera.util.ParseUtil;

/**
 * Turns the data points of a series definition into the value arrays of the chart data
 * models, converted for the type of the axis they are mapped on: dates for date axes,
 * numbers for numeric axes and the plain strings for label axes.
 */
public class ChartDataParser {

	/**
	 * @return the category names of the chart data, empty when it has none
	 */
	public static Object[] getCategories(Chart chart) {
		Vector categories = chart.getChartdata().getCategories();
		return categories == null ? new Object[0] : categories.toArray();
	}

	public static Object[] getXData(Series series, DateFormat format, int axisType)
			throws ParseException {
		Object[] values = new Object[series.getDataCount()];
		for (int i = 0; i < values.length; i++)
			values[i] = convert(series.getData(i).getX(), format, axisType);
		return values;
	}

	/**
	 * A point without a y value takes its value attribute.
	 */
	public static Object[] getYData(Series series, DateFormat format, int axisType)
			throws ParseException {
		Object[] values = new Object[series.getDataCount()];
		for (int i = 0; i < values.length; i++) {
			Data data = series.getData(i);
			values[i] = convert(data.getY() != null ? data.getY() : data.getValue(), format,
					axisType);
		}
		return values;
	}

	public static Object[] getZData(Series series, DateFormat format, int axisType)
			throws ParseException {
		Object[] values = new Object[series.getDataCount()];
		for (int i = 0; i < values.length; i++)
			values[i] = convert(series.getData(i).getZ(), format, axisType);
		return values;
	}

	/**
	 * @return the value attribute of each point as a number; a point without one takes its y
	 */
	public static Object[] getValueData(Series series, DateFormat format) throws ParseException {
		Object[] values = new Object[series.getDataCount()];
		for (int i = 0; i < values.length; i++) {
			Data data = series.getData(i);
			values[i] = convert(data.getValue() != null ? data.getValue() : data.getY(), format,
					Axis.AXIS_TYPE_MATH);
		}
		return values;
	}

	/**
	 * Reads the z values of a surface. With a file on the first point, the file holds one row
	 * of numbers a line (separated by blanks, commas or semicolons); otherwise each point
	 * gives its column (x), row (y) and value (z).
	 */
	public static double[][] getSurface3DMatrix(Series series) throws IOException {
		Data first = series.getData(0);
		if (first != null && first.getFile() != null) {
			ArrayList rows = new ArrayList();
			String file = first.getFile();
			Reader in = file.indexOf("://") > 0 ? new InputStreamReader(new URL(file).openStream())
					: new FileReader(file);
			BufferedReader reader = new BufferedReader(in);
			try {
				for (String line; (line = reader.readLine()) != null;) {
					StringTokenizer tokens = new StringTokenizer(line, " \t,;");
					if (!tokens.hasMoreTokens())
						continue;
					double[] row = new double[tokens.countTokens()];
					for (int i = 0; i < row.length; i++)
						row[i] = ParseUtil.parseDouble(tokens.nextToken());
					rows.add(row);
				}
			} finally {
				reader.close();
			}
			return (double[][]) rows.toArray(new double[rows.size()][]);
		}
		int columns = 0, rows = 0;
		for (int i = 0; i < series.getDataCount(); i++) {
			columns = Math.max(columns, index(series.getData(i).getX()) + 1);
			rows = Math.max(rows, index(series.getData(i).getY()) + 1);
		}
		double[][] matrix = new double[rows][columns];
		for (int i = 0; i < series.getDataCount(); i++) {
			Data data = series.getData(i);
			matrix[index(data.getY())][index(data.getX())] = ParseUtil.parseDouble(String
					.valueOf(data.getZ()));
		}
		return matrix;
	}

	private static int index(Object value) {
		return value == null ? 0 : ParseUtil.parseInteger(value.toString());
	}

	private static Object convert(Object value, DateFormat format, int axisType)
			throws ParseException {
		if (value == null)
			return null;
		switch (axisType) {
		case Axis.AXIS_TYPE_DATE:
		case Axis.AXIS_TYPE_DATELIST:
			return value instanceof String ? format.parse((String) value) : value;
		case Axis.AXIS_TYPE_MATH:
		case Axis.AXIS_TYPE_LOG:
			return value instanceof Number ? value : new Double(ParseUtil.parseDouble(value
					.toString()));
		default:
			return value.toString();
		}
	}
}
