package lt.selmera.chart.spc;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import java.util.LinkedList;

import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.BarStrategies;
import lt.selmera.chart.chart2D.series.LinePlotStrategy;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.spc.math.ChartDataInfo;
import lt.selmera.chart.spc.math.LinePlotValuesCalculator;
import lt.selmera.chart.style.enums.Alignment;

/**
 * Chart draws lines depending on single value.
 * <p>
 * Have scale ratio which indicates how to draw line.<br>
 * This ratio must be from 0 to 1.
 * */
public class LinePlotChart extends SpcChart {

	private static final long serialVersionUID = -725960418024820721L;

	protected LinePlotValuesCalculator calc;
	protected double scaleRatio;
	protected BarSeries bar;
	protected MathAxisMapper xMapper, yMapper;
	protected ChartDataModel barsModel;
	
	/**
	 * Constructs {@link LinePlotChart} with specified values containing data
	 * model and scale ratio.
	 * 
	 * @param dataModel
	 *            containing values using which will be generated objects to
	 *            display on chart
	 * @param scaleRatio
	 * 			ratio from 0 to 1 which shows how it has to display values on graph
	 * @throws DataFormatException 
	 */
	public LinePlotChart(ChartDataModel dataModel, double scaleRatio) throws DataFormatException {
		setChartData(dataModel, scaleRatio);
	}
	 
	public void setChartData(ChartDataModel dataModel, double scaleRatio) throws DataFormatException {
		// setDataModel comes before setScaleRatio, because setScaleRatio reads the strategy of
		// bar. bar is created with LINEPLOT_STRATEGY in updateLinePlotSeries.
		this.scaleRatio = scaleRatio;
		setDataModel(dataModel);
		setScaleRatio(this.scaleRatio);
	}

	/**
	 * @return the series generating lines from data
	 */
	public BarSeries getLinePlotSeries() {
		return bar;
	}

	protected void updateChart() throws DataFormatException {
		if (barsModel == null) {
			barsModel = new ChartDataModel();
		}
		barsModel.removeAll();
		
		if (calc == null) {
			calc = new LinePlotValuesCalculator();
		}
		// Listeners stay suspended while the model is filled. They are resumed only after the
		// mappers carry the new range.
		barsModel.suspendListeners();
		LinkedList<ChartDataInfo> datas = new LinkedList<ChartDataInfo>();
		
		Exception error = null;
		try {
			calc.getModels(barsModel, dataModel, datas);
		} catch (Exception e) {
			error = e;
			// A failed calculation discards the model. updateLinePlotSeries then drops the series,
			// and the next update builds a new model.
			barsModel = null;
		}
		
		ChartBounds bnd = getBounds(datas);
		updateMappers(bnd);
		if (barsModel != null) {
			barsModel.resumeListeners();
		}
		updateAxes();
		
		updateLinePlotSeries();
		
		// Only the x axis and the series are drawn. yMapper scales the bars but has no visible
		// axis.
		setObjects(new ChartObject[] { bottomAxis, bar });
		
		if (error != null) {
			TextMarker errorMessage = new TextMarker("Wrong data" + System.getProperty("line.separator") + error.getLocalizedMessage(), new PlaneMapper2D(), xMapper, yMapper);
			errorMessage.setPosition(xMapper.mapBack(0.5), yMapper.mapBack(0.5));
			addObject(errorMessage);
		}
	}
	
	/**
	 * Retrieves bounds for view from data
	 * 
	 * @param chartParts
	 * 			all bars
	 * @return
	 * 		bounds
	 */
	protected ChartBounds getBounds(LinkedList<ChartDataInfo> chartParts) {
		double min = 0;
		double max = 0;
		// min and max start at the first area, so the range need not include 0.
		if (chartParts.size() > 0) {
			min = max = chartParts.get(0).getArea();
		}
		//Search all data for minimum and maximum 
		for (ChartDataInfo p : chartParts) {
			double area = p.getArea();
			min = Math.min(min, area);
			max = Math.max(max, area);
		}
		//If all values are the same widen the range
		if (min >= max) {
			// For example, areas all 3 give 3..3.1, xRange 0.1 and x bounds 2.99..3.11. An empty
			// list gives 0..0.1.
			max += 0.1;
		}
		double y0 = 0, y1 = getMax(barsModel, Double.NEGATIVE_INFINITY);
		y1 = y1 * 1.1;
		
		double xRange = max - min;
		
		// Add 0.1 offset to x axis
		double x0 = min - xRange * 0.1, x1 = max + xRange * 0.1;
		return new ChartBounds(x0, x1, y0, y1, xRange);
	}
	
	/**
	 * Updates state of mappers.<br>
	 * Sets ranges foe mappers.
	 * 
	 * @param bnd
	 * 			bounds
	 */
	protected void updateMappers(ChartBounds bnd) {
		if (xMapper == null) {
			xMapper = new MathAxisMapper(bnd.getMinx(), bnd.getMaxx());
		} else {
			xMapper.setRange(bnd.getMinx(), bnd.getMaxx());
		}
		
		if (yMapper == null) {
			yMapper = new MathAxisMapper(bnd.getMiny(), bnd.getMaxy());
		} else {
			yMapper.setRange(bnd.getMiny(), bnd.getMaxy());
		}
		
	}
	
	/**
	 * Configures axes.
	 */
	protected void updateAxes() {
		if (bottomAxis == null) {
			bottomAxis = new Axis2DX(xMapper);
			addXAxis(bottomAxis, Alignment.BOTTOM);
			// The two-way arrow marks the x axis as unbounded in both directions.
			bottomAxis.getArrowSettings().setDrawArrow(true);
			bottomAxis.getArrowSettings().setArrowTwoway(true);
			bottomAxis.getArrowSettings().setArrowDimensions(new Dimension(8, 4));
		}
	}
	
	/**
	 * If doesn't contains bars series generates it with appropriate line plot
	 * strategy and preset colors.
	 */
	protected void updateLinePlotSeries() {
		if (bar == null && barsModel != null) {
			bar = new BarSeries(barsModel, xMapper, yMapper);
			SpcDefaultColors.setBarColors(bar);
			bar.setStrategy(BarStrategies.LINEPLOT_STRATEGY);
			((LinePlotStrategy)bar.getStrategy()).setXScale(this.scaleRatio);
		}
		if (barsModel == null) {
			bar = null;
		}
	}
	
	/**
	 * @return scale ratio
	 * 			ratio from 0 to 1
	 */
	public Double getScaleRatio() {
		return scaleRatio;
	}

	/**
	 * Set scale ratio chart.
	 * 
	 * @param scaleRatio
	 * 			ratio from 0 to 1
	 * @throws DataFormatException 
	 */
	public void setScaleRatio(Double scaleRatio) throws DataFormatException {
		this.scaleRatio = scaleRatio;
		// NaN, infinite and above-1 ratios become 1. Values below 0 are kept as given.
		if (Double.isNaN(this.scaleRatio) || Double.isInfinite(this.scaleRatio) || scaleRatio > 1) {
			this.scaleRatio = 1.;
		}
		if (bar != null) {
			((LinePlotStrategy)bar.getStrategy()).setXScale(this.scaleRatio);
		}
		updateChart();
	}
}
