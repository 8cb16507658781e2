/*
 * Base class for the SPC charts. It keeps the data model, grid and axes that subclasses fill in,
 * and turns every setDataModel call into a call to the updateChart hook, which does nothing here.
 * It also gives subclasses helpers for building a chart: min and max scans over scalar or
 * list-valued points, removal of trailing blank points, a way to empty a model while keeping it,
 * and a no-data display that replaces all chart objects.
 */
package lt.selmera.chart.spc;

import java.util.List;

import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.Statistics;

public abstract class SpcChart extends Chart2D {

	private static final long serialVersionUID = -2313976767424438667L;

	protected ChartDataModel dataModel = null;

	protected Grid grid = null;

	protected Axis2DX bottomAxis = null;
	protected Axis2DY leftAxis = null;
	protected Axis2DY rightAxis = null;

	public SpcChart() {
		// Empty implementation
	}

	/**
	 * This constructor calls updateChart before a subclass's own constructor body has run.
	 */
	public SpcChart(final ChartDataModel model) throws DataFormatException {
		setDataModel(model);
	}

	public Axis2DY getLeftAxis() {
		return leftAxis;
	}

	public Axis2DY getRightAxis() {
		return rightAxis;
	}

	public Axis2DX getBottomAxis() {
		return bottomAxis;
	}

	public Grid getGrid() {
		return grid;
	}

	/**
	 * The initial value works as a floor: with values 3 and 7 and an initial 5 the result is 7,
	 * and with 3 and 4 it stays 5. A model with no points returns initial, and a null model
	 * returns 1. Each point's value must be a Number, or the cast fails.
	 */
	protected double getMax(ChartDataModel model, double initial) {
		double max = initial;
		if (model == null) {
			return 1;
		}

		int pointCount = model.getPointCount();
		for (int i = 0; i < pointCount; i++) {
			double doubleValue = ((Number) model.getValueAt(DataColumnType.VALUE, i)).doubleValue();
			if (doubleValue > max) {
				max = doubleValue;
			}
		}
		return max;
	}

	/**
	 * Works like getMax with initial as a ceiling; a null model returns 0.
	 */
	protected double getMin(ChartDataModel model, double initial) {
		if (model == null) {
			return 0;
		}
		double min = initial;

		int pointCount = model.getPointCount();
		for (int i = 0; i < pointCount; i++) {
			double doubleValue = ((Number) model.getValueAt(DataColumnType.VALUE, i)).doubleValue();
			if (doubleValue < min) {
				min = doubleValue;
			}
		}
		return min;
	}

	/**
	 * Each point's value is a list, and the result is the smallest element across all the lists;
	 * an empty model returns Double.MAX_VALUE.
	 */
	protected double getMin(ChartDataModel model) throws DataFormatException {
		double result = Double.MAX_VALUE;
		int pointCount = model.getPointCount();
		for (int i = 0; i < pointCount; i++) {
			double value = Statistics.min((List<Object>) model.getValueAt(DataColumnType.VALUE, i));
			if (value < result) {
				result = value;
			}
		}

		return result;
	}

	protected double getMax(ChartDataModel model) throws DataFormatException {
		// The scan starts at -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive
		// double, not the most negative one.
		double result = -Double.MAX_VALUE;
		int pointCount = model.getPointCount();
		for (int i = 0; i < pointCount; i++) {
			double value = Statistics.max((List<Object>) model.getValueAt(DataColumnType.VALUE, i));
			if (value > result) {
				result = value;
			}
		}
		return result;
	}

	public ChartDataModel getDataModel() {
		return dataModel;
	}

	public void setDataModel(final ChartDataModel dataModel) throws DataFormatException {
		this.dataModel = dataModel;
		updateChart();
	}

	protected void updateChart() throws DataFormatException {
	}

	/**
	 * Removes blank points from the end only. Walking backwards keeps the indices still to be
	 * visited valid after each remove. The walk stops at the first point whose value is not a
	 * list, or whose list holds any entry that is neither null nor an empty string. A point with
	 * an empty list counts as blank and is removed.
	 */
	protected void trim(ChartDataModel model) {
		if (model == null) {
			return;
		}
		for (int i = model.getPointCount() - 1; i >= 0; i--) {
			Object key = model.getValueAt(DataColumnType.KEY, i);
			Object value = model.getValueAt(DataColumnType.VALUE, i);

			if (null == key && null == value) {
				model.remove(i);
			} else {
				if (!(value instanceof List)) {
					return;
				}
				int blankCount = 0;
				for (Object o : (List<?>) value) {
					if (null == o || "".equals(o)) {
						blankCount++;
					}
				}
				if (blankCount != ((List<?>) value).size()) {
					return;
				}
				model.remove(i);
			}
		}
	}

	public void setNoData(DataFormatException e) {
		setNoData(e.getMessage());
	}
	
	/**
	 * Discards every current chart object and shows the text as the title of an empty pie series
	 * whose background and foreground are cleared.
	 */
	public void setNoData(String text) {
		ChartDataModel model = new ChartDataModel();
		PieSeries series = new PieSeries(model);
		series.style.setObject("empty", "title", text);
		series.getTextStyle().setFont(SeriesPaintTags.NULL, new Font("dialog", 3, 12));
		series.getPaintStyle().setBackground(SeriesPaintTags.NULL, null);
		series.getPaintStyle().setForeground(SeriesPaintTags.NULL, null);
		setObjects(new ChartObject[] { series });
	}
	
	/**
	 * When a model exists, the same instance is returned emptied, so series already built on that
	 * model keep drawing from it.
	 */
	protected ChartDataModel resetDataModel(ChartDataModel model) {
		if (model == null) {
			return new ChartDataModel();
		} else {
			model.removeAll();
			return model;
		}
	}
	
}
