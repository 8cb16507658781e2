package lt.selmera.chart.spc;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.VerticalMarkerLine;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.LineStrategies;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelColumn;
import lt.selmera.chart.spc.math.BinCenter;
import lt.selmera.chart.spc.math.ChartDataInfo;
import lt.selmera.chart.spc.math.HistogramValuesCalculator;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;

/**
 * Chart allowing look at factual data distribution in accordance to normal
 * distribution.
 * <P>
 * Data is displayed in histogram, which divides all data to specific on same
 * width groups.
 * <P>
 * Horizontal axis indicates bin centers and vertical axis indicates elements
 * count in groups.
 * <P>
 * Have line marked normal distribution line.
 * </p>
 * Have X axis LSL USL and X mean markers and capability info.
 * 
 */
public class HistogramChart extends SpcChart {

	/**
	 * Every step of updateChart catches its own failure and keeps only the first error. A partial
	 * chart is still drawn, and the "Wrong data" marker is placed at the centre of the plot.
	 */
	private static final long serialVersionUID = -69211776647177018L;
	
	protected VerticalMarkerLine uslMarkerLine, lslMarkerLine, meanMarkerLine;
	
	//Data formatter
	protected NumberFormat nf;
	
	protected ChartDataModel barsDataModel, lineDataModel;

	protected TextMarker infoMarker;
	protected Double lsl, usl;

	protected MathAxisMapper xMapper;
	protected BarSeries histogramBarSeries;
	
	protected LineSeries line;
	protected MathAxisMapper yMapperLeft;
	protected MathAxisMapper yMapperRight;
	protected LabelAxisMapper xMapperLabel;
	
	protected HistogramValuesCalculator calc;
	
	protected int groupsCount = 8;

	/**
	 * Constructor of chart.
	 * 
	 * @param dataModel
	 *            model containing data using which will be generated values
	 * @param groupsCount
	 *            count of groups on gui
	 * @throws DataFormatException
	 */
	public HistogramChart(ChartDataModel dataModel, int groupsCount) throws DataFormatException {
		this(dataModel, groupsCount, null, null);
	}

	/**
	 * Constructor of chart.
	 * 
	 * @param dataModel
	 *            model containing data using which will be generated values
	 * @param groupsCount
	 *            count of groups on gui
	 * @param lsl
	 *            Lower Specification level
	 * @param usl
	 *            Upper Specification level
	 * @throws DataFormatException
	 */
	public HistogramChart(ChartDataModel dataModel, int groupsCount, Double lsl, Double usl) throws DataFormatException {
		setChartData(dataModel, groupsCount, lsl, usl);
	}
	
	public void setChartData(ChartDataModel dataModel, int groupsCount, Double lsl, Double usl) throws DataFormatException {
		if (groupsCount < 1) {
			throw new DataFormatException("Groups count can not be less than 1");
		}
		this.usl = usl;
		this.lsl = lsl;
		
		this.groupsCount = groupsCount;
		
		// NaN or infinite limits are stored as null. They then neither widen the x range nor show
		// a marker.
		if (this.lsl != null && (this.lsl.isNaN() || this.lsl.isInfinite())) {
			this.lsl = null;
		}
		if (this.usl != null && (this.usl.isNaN() || this.usl.isInfinite())) {
			this.usl = null;
		}
		setDataModel(dataModel);
	}
	
	@Override
	protected void updateChart() throws DataFormatException {
		trim(dataModel);
		
		calc = new HistogramValuesCalculator();
		nf = new DecimalFormat("#.####");
		
		Exception error = null;
		
		// Infinity marks a value that could not be computed. The curve and the mean marker test
		// for it and are left out.
		double mean = Double.POSITIVE_INFINITY, std = Double.POSITIVE_INFINITY;
		
		//Calculate mean
		try {
			mean = calc.getMean(dataModel);
		} catch (Exception e) {
			error = e;
		} 
		
		//Calculate standard deviation
		try {
			std = calc.getStdDev(dataModel);
		} catch (Exception e) {
			if (error == null) {
				error = e;
			}
		}
		
		//Bin centers filled by the calculator
		List<BinCenter> avgList = new ArrayList<BinCenter>();
		// The HINT column is attached only when the model is first created. Later updates only
		// clear the rows.
		if (barsDataModel == null) {
			barsDataModel = new ChartDataModel();
			//Tooltip for bars
			barsDataModel.addColumn(DataColumnType.HINT,new DataModelColumn() {

				private static final long serialVersionUID = 4061464657131242923L;
				
				DecimalFormat midpointFormat = new DecimalFormat("#.###");
				DecimalFormat rangeFormat = new DecimalFormat("#.##");
				
				@Override
				public Object getValue(int row, ArrayDataModel dataModel) {
					Object key = dataModel.getValueAt(DataColumnType.KEY, row);
					Object value = dataModel.getValueAt(DataColumnType.VALUE, row);
					BinCenter bin = (BinCenter) dataModel.getValueAt(DataColumnType.EXTRA3, row);
					
					String toolTip = "Midpoint : " + midpointFormat.format(key);
					toolTip += "\nCount: " + value;
					toolTip += "\nRange: [" + rangeFormat.format(bin.getFrom()) + "; " + rangeFormat.format(bin.getTo());
					// Only the last bin shows a closed range "]", so it includes its upper bound.
					// All other bins are half-open "[from; to)".
					if (row == dataModel.getPointCount() - 1) {
						toolTip += "]";
					} else {
						toolTip += ")";
					}
					
					return toolTip;
				}
			});
		} else {
			barsDataModel.removeAll();
		}
		
		ChartDataInfo chartDataInfo = null;
		try {
			chartDataInfo =	calc.getDataModel(this.dataModel, avgList, groupsCount, barsDataModel);
		} catch (Exception e) {
			if (error == null) {
				error = e;
			}
			// The zero-filled info keeps the later steps running after a failed binning. A bin
			// width of 0 is passed on to getBounds.
			chartDataInfo = new ChartDataInfo();
			chartDataInfo.setArea(0);
			chartDataInfo.setBinWidth(0);
			chartDataInfo.setDataCount(0);
		}
		
		ChartBounds bnd = null;
		try {
			bnd = getBounds(mean, std, avgList, chartDataInfo.getBinWidth());
		} catch (Exception e) {
			if (error == null) {
				error = e;
			}
			// These fallback bounds are used when avgList is empty or the bounds cannot be
			// computed, so the mappers still get a finite range.
			bnd = new ChartBounds(0,1,0,1,1);
			
		}
		// Mappers must exist before the axes, grid, series and markers, which are all built on
		// them. Reused mappers are only re-ranged, so objects built on them stay in step.
		updateMappers(bnd, avgList, chartDataInfo.getDataCount());
		
		updateAxes();
		updateGrid();
		
		try {
			updateLineSeries(bnd, mean, std, chartDataInfo.getArea());
		} catch (Exception e) {
			if (error == null) {
				error = e;
			}
			line = null;
		}
		
		try {
			updateHistogramSeries(avgList);
		} catch (Exception e) {
			if (error == null) {
				error = e;
			}
			histogramBarSeries = null;
		}
		
		try {
			updateLslMarkerLine();
		} catch (Exception e) {
			if (error == null) {
				error = e;
			}
			lslMarkerLine = null;
		}
		
		try {
			updateUslMarkerLine();
		} catch (Exception e) {
			if (error == null) {
				error = e;
			}
			uslMarkerLine = null;
		}
		
		try {
			updateMeanMarkerLine(mean);
		} catch (Exception e) {
			if (error == null) {
				error = e;
			}
			meanMarkerLine = null;
		}
		
		try {
			// This needs leftAxis, so it must run after updateAxes.
			updateInfoMarker(bnd.getMinx(), bnd.getMaxy(), bnd.getDiffx(), mean, std);
		} catch (Exception e) {
			if (error == null) {
				error = e;
			}
			infoMarker = null;
		}
		
		setObjects(new ChartObject[] { grid, bottomAxis, leftAxis,
				rightAxis, histogramBarSeries, line, uslMarkerLine,
				lslMarkerLine, meanMarkerLine, infoMarker });
		
		if (error != null) {
			TextMarker errorMessage = new TextMarker("Wrong data" + System.getProperty("line.separator") + error.getLocalizedMessage(), new PlaneMapper2D(), xMapper, yMapperLeft);
			errorMessage.setPosition(xMapper.mapBack(0.5), yMapperLeft.mapBack(0.5));
			addObject(errorMessage);
		}
	}
	
	/**
	 * Adds nodes to line series and specifies distribution line view on
	 * histogram.
	 * 
	 * @param bnd
	 * 
	 * @param mean
	 *            mean
	 * 
	 * @param std
	 *            standard deviation
	 *            
	 * @param area
	 *            area under line
	 */
	protected void updateLineSeries(ChartBounds bnd, double mean, double std, double area) {
		if (Double.isInfinite(mean) || Double.isInfinite(std)) {
			line = null;
			return;
		}
		
		if (lineDataModel == null) {
			lineDataModel = new ChartDataModel();
			lineDataModel.addColumn(DataColumnType.HINT,new DataModelColumn() {
				
				private static final long serialVersionUID = -3637446225734951585L;
				private DecimalFormat averageFormat = new DecimalFormat("#.####");
				
				@Override
				public Object getValue(int row, ArrayDataModel dataModel) {
					Object key = dataModel.getValueAt(DataColumnType.KEY, row);
					Object value = dataModel.getValueAt(DataColumnType.VALUE, row);
					
					String toolTip = "Average : " + averageFormat.format(key);
					toolTip += "\nCount: " + value;
					
					return toolTip;
				}
			});
		} else {
			lineDataModel.removeAll();
		}
		
		// The curve is sampled over the mapper's range in steps of one hundredth of e().
		calc.getNormalDistributionModel(bnd.getMinx(), bnd.getMaxx(), bnd.getDiffx()/100,
				mean, std, area, lineDataModel);
		if (line == null) {
			line = new LineSeries(lineDataModel, xMapper, yMapperLeft);
			line.setStrategy(LineStrategies.SPLINE_STRATEGY);
			SpcDefaultColors.setLineColors(line);
		}
		if (line != null && line.getModelValidator() != null) {
			line.getModelValidator().validate(line.getKeyType());
		}
	}
	
	/**
	 * Creates grid view and colors.
	 */
	protected void updateGrid() {
		if (grid == null) {
			grid = new Grid(new PlaneMapper2D(), xMapper, yMapperLeft);
			SpcDefaultColors.setGridColors(grid);
		}
	}
	
	/**
	 * Creates axes for chart.
	 */
	protected void updateAxes() {
		if (leftAxis == null) {
			leftAxis = new Axis2DY(yMapperLeft);
			addYAxis(leftAxis, Alignment.LEFT);
		}
		if (rightAxis == null) {
			rightAxis = new Axis2DY(yMapperRight);
			addYAxis(rightAxis, Alignment.RIGHT);
		}
		if (bottomAxis == null) {
			bottomAxis = new Axis2DX(xMapperLabel);
			addXAxis(bottomAxis, Alignment.BOTTOM);
		}
	}
	
	/**
	 * Creates mappers which has necessary range to display chart properly
	 * 
	 * @param bnd
	 * 			bounds
	 * @param avgList
	 *            - list of BinCenters which has fields - center, from, to
	 * @param dataCount
	 * 
	 */
	protected void updateMappers(ChartBounds bnd, List<BinCenter> avgList, int dataCount) {
		if (xMapper == null) {
			xMapper = new MathAxisMapper(bnd.getMinx(), bnd.getMaxx());
		} else {
			xMapper.setRange(bnd.getMinx(), bnd.getMaxx());
		}
		
		if (yMapperLeft == null) {
			yMapperLeft = new MathAxisMapper(bnd.getMiny(), bnd.getMaxy());
		} else {
			yMapperLeft.setRange(bnd.getMiny(), bnd.getMaxy());
		}
		
		try {
			if (yMapperRight == null) {
				// The right axis shows the same bars as a fraction of dataCount, in percent. If
				// the range cannot be set, it falls back to 0..1.
				yMapperRight = new MathAxisMapper(0.0, bnd.getMaxy() / dataCount);
				yMapperRight.setNumberFormat(new DecimalFormat("##0.##%"));
			} else {
				yMapperRight.setRange(0.0, bnd.getMaxy() / dataCount);
			}
		} catch (Exception e) {
			if (yMapperRight != null) {
				yMapperRight.setRange(0, 1);
			} else {
				yMapperRight = new MathAxisMapper(0, 1);
				yMapperRight.setNumberFormat(new DecimalFormat("##0.##%"));
			}
		}
		//Set lower label for each group
		String[] axisKeys = new String[avgList.size()];
		for (int i = 0; i < axisKeys.length; i++) {
			axisKeys[i] = nf.format(avgList.get(i).getCenter());
		}//Reassign keys every time to keep the same order of them.
		if (xMapperLabel == null) {
			xMapperLabel = new LabelAxisMapper(axisKeys);
			return;
		}
		// A copy of the registered keys is unregistered before the new ones are registered. The
		// axis labels then follow avgList order, including the padding bins added by getBounds.
		xMapperLabel.unregisterKeys(xMapperLabel
				.getRegisteredKeys().clone());
		xMapperLabel.registerKeys(axisKeys);
		
	}
	
	/**
	 * Updates lower specification limit marker status.
	 *
	 */
	protected void updateLslMarkerLine() {
		
		if (lslMarkerLine == null) {
			lslMarkerLine = new VerticalMarkerLine(
					new PlaneMapper2D(), xMapper);
			// Markers are created once and only hidden when their limit is null. The level from an
			// earlier limit stays set but is not drawn.
			lslMarkerLine.setLabelPosition(1, Alignment.RIGHT, Orientation.VERTICAL);
			SpcDefaultColors.setLSLColors(lslMarkerLine);
		}
		if (lsl != null) {
			lslMarkerLine.setLabel("LSL = " + nf.format(lsl));
			lslMarkerLine.setLevel(lsl.doubleValue());
		}
		lslMarkerLine.setVisible(lsl != null);
	}
	
	/**
	 * Updates upper specification limit marker status.
	 * 
	 */
	protected void updateUslMarkerLine() {
		
		if (uslMarkerLine == null) {
			uslMarkerLine = new VerticalMarkerLine(new PlaneMapper2D(), xMapper);
			uslMarkerLine
					.setLabelPosition(1, Alignment.RIGHT, Orientation.VERTICAL);
			SpcDefaultColors.setUSLColors(uslMarkerLine);
		}
		if (usl != null) {
			uslMarkerLine.setLabel("USL = " + nf.format(usl));
			uslMarkerLine.setLevel(usl.doubleValue());
		}
		uslMarkerLine.setVisible(usl != null);
	}
	
	/**
	 * Updates mean marker status.
	 * 
	 * @param mean
	 * 
	 */
	protected void updateMeanMarkerLine(double mean) {
		
		if (meanMarkerLine == null && !Double.isInfinite(mean)) {
			meanMarkerLine = new VerticalMarkerLine(new PlaneMapper2D(), xMapper);
			meanMarkerLine.setLabelPosition(1, Alignment.RIGHT, Orientation.VERTICAL);
			SpcDefaultColors.setCenterColors(meanMarkerLine);
		}
		if (Double.isInfinite(mean)) {
			// An infinite mean drops the mean marker entirely instead of hiding it. It is rebuilt
			// on the next update with a finite mean.
			meanMarkerLine = null;
		}
		if (meanMarkerLine != null) {
			meanMarkerLine.setLabel("mean = " + nf.format(mean));
			meanMarkerLine.setLevel(mean);
		}
	}
	
	/**
	 * Updates text marker which gives short information of capability analysis
	 * for chart
	 * 
	 * @param xMin
	 *            x axis minimum
	 * @param chartHeight
	 *            height of chart
	 * @param chartWidth
	 *            width of chart
	 * @param mean
	 * @param std
	 * @throws DataFormatException 
	 */
	protected void updateInfoMarker(double xMin, double chartHeight,
			double chartWidth, double mean, double std) throws DataFormatException {
		
		if (infoMarker == null) {
			infoMarker = new TextMarker("", new PlaneMapper2D(), xMapper,
					leftAxis.getMapper());
			infoMarker.setAlignment(Alignment.RIGHT, Alignment.BOTTOM);
			SpcDefaultColors.setTextMarkerColors(infoMarker);
		}
		
		String text = getInfoMarkerText(mean, std);
		
		infoMarker.setText(text);
		//Position of marker near the upper left part of chart.
		double x = xMin + chartWidth * 0.05;
		double y = chartHeight * 0.85;
		infoMarker.setPosition(x, y);
	}
	
	/**
	 * Returns string which is displayed in info marker.
	 * 
	 * @param mean
	 *            of data
	 * @param std
	 *            standard deviation
	 * @return 
	 * 			info
	 * @throws DataFormatException 
	 * 			when something is wrong
	 */
	protected String getInfoMarkerText(double mean, double std) throws DataFormatException {
		String text = "";
		text += "Mean = " + nf.format(mean) + "\n";
		text += "StdDev = " + nf.format(std) + "";
		
		return text;
	}
	
	/**
	 * Creates {@link BarSeries} which displays data in histogram.
	 * 
	 * @param avgList
	 *            - list of bins
	 */
	protected void updateHistogramSeries(List<BinCenter> avgList) {
		if (histogramBarSeries == null) {
			histogramBarSeries = new BarSeries(
					barsDataModel, xMapper, yMapperLeft);
			SpcDefaultColors.setBarColors(histogramBarSeries);
		}
		// avgList already holds the padding bins here. The bar width is a fraction of the x range.
		// For example, centres 1 apart over a range of 10.3 give about 0.097. With fewer than two
		// centres no width column is added.
		if (avgList.size() >= 2) {
			//Second bin center minus first bin center
			double range = xMapper.getRange().getMaximum() - xMapper.getRange().getMinimum();
			double binWidth = avgList.get(1).getCenter() - avgList.get(0).getCenter();
			Double rel = binWidth / range;
			barsDataModel.addColumn(DataColumnType.BAR_WIDTH, new DataModelColumn(rel));
		}
		if (histogramBarSeries != null && histogramBarSeries.getModelValidator() != null) {
			histogramBarSeries.getModelValidator().validate(histogramBarSeries.getKeyType());
		}
	}
	 
	/**
	 * Returns min and max for all axes and range of x axis.
	 * 
	 * @param mean
	 * @param std
	 * @param avgList
	 * @param group
	 * @return
	 * 		comprise 2 pairs of min and max first pair - x axis min and max
	 *         pair - minimum and maximum of left Y axis
	 */
	protected ChartBounds getBounds(double mean, double std, List<BinCenter> avgList, double group) {
		
		// The spacing of the first two centres takes precedence over the bin width passed in. The
		// passed width is used only for a single bin.
		double group1 = group;
		if (avgList.size() > 1) {
			group1 = avgList.get(1).getCenter() - avgList.get(0).getCenter();
		}
		
		// Find minimum and maximum for chart
		double min = mean - 4 * std, max = mean + 4 * std;
		if (Double.isInfinite(mean) || Double.isInfinite(std)) {
			min = avgList.get(0).getCenter();
			max = avgList.get(avgList.size() - 1).getCenter();
		}
		if (lsl != null) {
			if (lsl < min) {
				min = lsl;
			}
			if (lsl > max) {
				max = lsl;
			}
		}
		if (usl != null) {
			if (usl > max) {
				max = usl;
			}
			if (usl < min) {
				min = usl;
			}
		}
		double xRange = max - min;
		
		// Add 0.1 offset to x axis
		double x0 = min - xRange * 0.1, x1 = max + xRange * 0.1;
		
		// Empty bins are added to the caller's list, one bin width apart, until they pass the
		// padded edge. The edge is then moved out by half a bin. For example, centres 9, 10, 11
		// and x0 5.2 give added centres 8, 7, 6, 5 and x0 4.5. An empty avgList throws here.
		double p = avgList.get(0).getCenter();
		// Add fake bars to bars series to keep scale
		while (p > x0) {
			p -= group1;
			BinCenter c = new BinCenter();
			c.setCenter(p);
			avgList.add(0, c);
		}
		x0 = p - group1 / 2;
		p = avgList.get(avgList.size() - 1).getCenter();
		while (p < x1) {
			p += group1;
			BinCenter c = new BinCenter();
			c.setCenter(p);
			avgList.add(c);
		}
		x1 = p + group1 / 2;
		double y0 = 0, y1 = getMax(barsDataModel, Double.NEGATIVE_INFINITY);
		// The 10% headroom above the tallest bar leaves room for the info marker.
		y1 = y1 * 1.1;
		return new ChartBounds(x0, x1, y0, y1, xRange);
	}

	/**
	 * Returns line series instance.
	 * 
	 * @return line series
	 */
	public LineSeries getDistributionCurveSeries() {
		return line;
	}

	/**
	 * Returns lower level.
	 * 
	 * @return lsl
	 */
	public Double getLsl() {
		return lsl;
	}

	/**
	 * Sets new specification lower level.
	 * 
	 * @param lsl
	 * @throws DataFormatException 
	 */
	public void setLsl(Double lsl) throws DataFormatException {
		this.lsl = lsl;
		// Any change of limit rebuilds the whole chart, because the limits affect the x range.
		if (this.lsl != null && (this.lsl.isNaN() || this.lsl.isInfinite())) {
			this.lsl = null;
		}
		updateChart();
	}

	/**
	 * Returns specification upper level.
	 * 
	 * @return usl
	 */
	public Double getUsl() {
		return usl;
	}

	/**
	 * Set new upper specification level.
	 * 
	 * @param usl
	 * @throws DataFormatException 
	 */
	public void setUsl(Double usl) throws DataFormatException {
		this.usl = usl;
		if (this.usl != null && (this.usl.isNaN() || this.usl.isInfinite())) {
			this.usl = null;
		}
		updateChart();
	}

	/**
	 * Returns groups count.
	 * 
	 * @return groups
	 */
	public int getGroupsCount() {
		return groupsCount;
	}

	/**
	 * Set groups count.
	 * 
	 * @param groupCount
	 * @throws DataFormatException
	 */
	public void setGroupsCount(int groupCount) throws DataFormatException {
		// The count is validated before it is stored, so a rejected value leaves the chart
		// unchanged.
		if (groupCount < 1) {
			throw new DataFormatException("Groups count can not be less than 1");
		}
		this.groupsCount = groupCount;
		updateChart();
	}

	/**
	 * Returns histogram bars series which is displayed on chart.
	 * 
	 * @return bars series
	 */
	public BarSeries getHistogramBarSeries() {
		return histogramBarSeries;
	}

	/**
	 * Returns upper specification level line.
	 * 
	 * @return
	 */
	public VerticalMarkerLine getUslMarkerLine() {
		return uslMarkerLine;
	}

	/**
	 * Returns lower specification level line.
	 * 
	 * @return
	 */
	public VerticalMarkerLine getLslMarkerLine() {
		return lslMarkerLine;
	}

	/**
	 * Returns text nMarker giving information of mean and standard deviation.
	 * 
	 * @return
	 */
	public TextMarker getInfoMarker() {
		return infoMarker;
	}

	/**
	 * Returns mean marker line.
	 * 
	 * @return
	 */
	public VerticalMarkerLine getMeanMarkerLine() {
		return meanMarkerLine;
	}
}
