/*
 * Builds a statistical process control chart from a data model. A calculator chosen by the chart
 * type turns the input into four series: the center line, the lower and upper control lines, and
 * the plotted measurements. Optional lower and upper specification limits are drawn as constant
 * lines. Each rebuild in updateChart runs in a fixed order: refill the series models, then fit the
 * y range and x categories, then create the axes, grid and line series once and reuse them, then
 * place value labels at the first x category. Setters change a limit, the sample count or a
 * display flag and then rebuild or restyle the existing objects.
 */
package lt.selmera.chart.spc;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.SquareMarker;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelColumn;
import lt.selmera.chart.plugins.ToolTipManager;
import lt.selmera.chart.spc.math.CValuesCalculator;
import lt.selmera.chart.spc.math.ControlValuesCalculator;
import lt.selmera.chart.spc.math.IndividualXValuesCalculator;
import lt.selmera.chart.spc.math.MovingRangeValuesCalculator;
import lt.selmera.chart.spc.math.NPValuesCalculator;
import lt.selmera.chart.spc.math.PValuesCalculator;
import lt.selmera.chart.spc.math.RangeValuesCalculator;
import lt.selmera.chart.spc.math.SigmaValuesCalculator;
import lt.selmera.chart.spc.math.UValuesCalculator;
import lt.selmera.chart.spc.math.ValuesCalculator;
import lt.selmera.chart.spc.math.XBarValuesCalculator;
import lt.selmera.chart.style.enums.Alignment;

/**
 * Many fields are declared further down, next to the methods that use them; all of them are shared
 * state between updateChart and the update helpers.
 */
public class ControlChart extends SpcChart {
	private static final long serialVersionUID = 8773585813357675998L;

	/**
	 * Models holding the specification limits as constant series; updateChart clears and refills
	 * them on every rebuild.
	 */
	protected ChartDataModel uslLineData;
    protected ChartDataModel lslLineData;
    /**
     * Built lazily by updateUslMarkerLine and updateLslMarkerLine, then kept and only shown or
     * hidden as the limit is set or cleared.
     */
    protected LineSeries uslLine = null;
    protected LineSeries lslLine = null;
    
	/**
	 * Class constructor
	 * @param dataModel chart data model
	 * @param chartType data type for calculation
	 * @throws DataFormatException
	 */
	public ControlChart(ChartDataModel dataModel, ControlChartType chartType) throws DataFormatException {
		// A count of -1 means no sample count; because it goes through setChartData, using this
		// constructor with the NP type throws DataFormatException.
		this(dataModel, chartType, -1, null, null);
	}

	/**
	 * Class constructor
	 * @param dataModel chart data model
	 * @param chartType data type for calculation
     * @param npSamplesCount	 
	 * @throws DataFormatException
	 */
	public ControlChart(ChartDataModel dataModel, ControlChartType chartType, int npSamplesCount) throws DataFormatException {
		this(dataModel, chartType, npSamplesCount, null, null);
	}

	
	/**
	 * Class constructor
	 * @param dataModel chart data model
	 * @param chartType data type for calculation
	 * @param lsl double
	 * @param usl double
	 * @throws DataFormatException
	 */
	public ControlChart(ChartDataModel dataModel, ControlChartType chartType, Double lsl, Double usl) throws DataFormatException {
		// chartType must be assigned before setChartData, because the NP sample-count check there
		// reads it.
		this.chartType = chartType;
		setChartData(dataModel, -1, lsl, usl);
	}

	/**
	 * Class constructor
	 * @param dataModel chart data model
	 * @param chartType data type for calculation
    * @param npSamplesCount     
	 * @param lsl double
	 * @param usl double
	 * @throws DataFormatException
	 */
	public ControlChart(ChartDataModel dataModel, ControlChartType chartType, int npSamplesCount, Double lsl, Double usl) throws DataFormatException {
		this.chartType = chartType;
		setChartData(dataModel, npSamplesCount, lsl, usl);
	}

	/**
	 * Set the chart data to create control (SPC) chart
	 * @param dataModel chart data model
     * @param npSamplesCount     	 
	 * @param lsl double
	 * @param usl double
	 * @throws DataFormatException
	 */
	public void setChartData(ChartDataModel dataModel, int npSamplesCount, Double lsl, Double usl) throws DataFormatException {
		// NaN or infinite limits are turned into null, and null is what hides a specification line
		// and its label.
		this.usl = usl;
		this.lsl = lsl;
		this.npSamplesCount = npSamplesCount;
		if (this.lsl != null && (Double.isNaN(this.lsl.doubleValue()) || Double.isInfinite(this.lsl.doubleValue())))
			this.lsl = null;
		if (this.usl != null && (Double.isNaN(this.usl.doubleValue()) || Double.isInfinite(this.usl.doubleValue())))
			this.usl = null;

		// The limits and the count are already stored when this throws, but the data model and the
		// marker are not replaced.
		if (chartType == ControlChartType.NP) {
			if (this.npSamplesCount <= 0)
                throw new DataFormatException("Samples count cant not be negative or zero for np-chart");	    
        }

		// A new square marker replaces any marker stored earlier through
		// setMeasurementsLineMarker.
		measurementsLineMarker = new SquareMarker();
		setDataModel(dataModel);
	}

	/**
	 * Anchors a value label at the given x category and at the first VALUE of the line's model,
	 * aligns it by code, adds it to the chart and gives the line the same text as its name; a null
	 * marker does nothing.
	 */
	private void placeLabel(TextMarker marker, LineSeries lineSeries, String text, Object xValue, int align) {
		if (marker == null)
			return;
		else {
			// on the right side of the dataPoint
			marker.setPosition(xValue, ((ChartDataModel) lineSeries.getDataModel()).getValueAt(DataColumnType.VALUE, 0));
			// Every code aligns the label to the right; 0 (center) is vertically centred, 1 and 3
			// (LCL, LSL) use BOTTOM, and 2 and 4 (UCL, USL) use TOP; any other code keeps the
			// marker's current alignment.
			switch (align) {
			case 4:
				marker.setAlignment(Alignment.RIGHT, Alignment.TOP);
				break;
			case 3:
				marker.setAlignment(Alignment.RIGHT, Alignment.BOTTOM);
				break;
			case 2:
				marker.setAlignment(Alignment.RIGHT, Alignment.TOP);
				break;
			case 1:
				marker.setAlignment(Alignment.RIGHT, Alignment.BOTTOM);
				break;
			case 0:
				marker.setAlignment(Alignment.RIGHT, Alignment.CENTER);
				break;
            default:

			}

			marker.getTextStyle().setFont(new Font("tahoma", Font.BOLD, 10));
			addObject(marker);
			lineSeries.setName(text);
		}
	}

	/**
	 * Folds each model into a running minimum through getMin, starting from positive infinity;
	 * findHighestValue does the same with getMax from negative infinity.
	 */
	private double findLowestValue(ChartDataModel... dataModels) {
		double low = Double.POSITIVE_INFINITY;
		for (ChartDataModel dm : dataModels) {
			low = getMin(dm, low);
		}
		return low;
	}

	private double findHighestValue(ChartDataModel... dataModels) {
		double hi = Double.NEGATIVE_INFINITY;
		for (ChartDataModel dm : dataModels) {
			hi = getMax(dm, hi);
		}
		return hi;
	}

	public LineSeries getCenterLine() {
		return centerLine;
	}

	public LineSeries getMeasurementsLine() {
		return measurementsLine;
	}

	public LineSeries getLclLine() {
		return lclLine;
	}

	public LineSeries getUclLine() {
		return uclLine;
	}

	public LineSeries getUclExceedLine() {
		return uclExceedLine;
	}

	public LineSeries getLclExceedLine() {
		return lclExceedLine;
	}

	public AbstractMarker getMeasurementsLineMarker() {
		return measurementsLineMarker;
	}

	/**
	 * Detaches the previous marker from an existing measurements line before attaching the new
	 * one, so the line never carries both; with no line yet, the marker is only stored and
	 * updateMeasurementsLine attaches it later.
	 */
	public void setMeasurementsLineMarker(AbstractMarker measurementsLineMarker) {
		if(this.measurementsLine != null && this.measurementsLineMarker != null){
			measurementsLine.removeMarker(this.measurementsLineMarker);
		}
		this.measurementsLineMarker = measurementsLineMarker;
		if(measurementsLine != null)
			measurementsLine.addMarker(this.measurementsLineMarker, Alignment.CENTER);
	}

	@Override
	protected void updateChart() throws DataFormatException {
		trim(dataModel);
		nf = new DecimalFormat("#.####");
		// Only the first calculator failure is kept for the on-chart error message; later failures
		// just null their own model.
		Exception dataFormatException = null;
		// A new calculator is built on every rebuild, so a changed npSamplesCount reaches the NP
		// calculator.
		switch (chartType) {
		case X:
			calc = new XBarValuesCalculator();
			break;
		case Individuals:
			calc = new IndividualXValuesCalculator();
			break;
		case MovingRange:
			calc = new MovingRangeValuesCalculator();
			break;
		case Range:
			calc = new RangeValuesCalculator();
			break;
		case Sigma:
			calc = new SigmaValuesCalculator();
			break;
		case NP:
			calc = new NPValuesCalculator(npSamplesCount);
			break;
		case C:
			calc = new CValuesCalculator();
			break;
		case U:
			calc = new UValuesCalculator();
			break;
		case P:
			calc = new PValuesCalculator();
			break;
		default:
			calc = null;
			break;
		}

		// Models are cleared and refilled rather than replaced, so line series already bound to
		// them show the new values; on failure the model is set to null, which makes the matching
		// update method drop its line.
		if (centerLineData == null) {
			centerLineData = new ChartDataModel();
		}
		else { 
			centerLineData.removeAll();
		}
		try {
			calc.getCenter(dataModel, centerLineData);
		}
		catch (Exception e) {
			dataFormatException = e;
			centerLineData = null;
		}

		if (lclLineData == null) {
			lclLineData = new ChartDataModel();
		}
		else { 
			lclLineData.removeAll();
		}
		try {
			calc.getLCL(dataModel, lclLineData);
		}
		catch (Exception e) {
			if (dataFormatException == null) dataFormatException = e;
			lclLineData = null;
		}

		if (uclLineData == null) {
			uclLineData = new ChartDataModel();
		}
		else { 
			uclLineData.removeAll();
		}
		try {
			calc.getUCL(dataModel, uclLineData);
		}
		catch (Exception e) {
			if (dataFormatException == null) dataFormatException = e;
			uclLineData = null;
		}

		if (uslLineData == null) {
			uslLineData = new ChartDataModel();
		}
		else { 
			uslLineData.removeAll();
		}
		// Specification limits are filled outside any try block and receive the limit even when it
		// is null.
		calc.fillConstant(usl, dataModel, uslLineData);
		
		if (lslLineData == null) {
			lslLineData = new ChartDataModel();
		}
		else { 
			lslLineData.removeAll();
		}
		calc.fillConstant(lsl, dataModel, lslLineData);

		// The measurements model is built once with an extra HINT column computed per row: it
		// formats the row's VALUE with up to eleven decimals (2.5 gives "2.5") and yields null
		// when the value cannot be read as a double.
		if (measurementsData == null) {
			measurementsData = new ChartDataModel();
			measurementsData.addColumn(DataColumnType.HINT, new DataModelColumn() {
				private static final long serialVersionUID = 7831775231863600898L;

				private NumberFormat numberFormat = new DecimalFormat("#.###########");

				@Override
				public Object getValue(int row, ArrayDataModel model) {
					try {
						Double val = ValuesCalculator.getDouble(model.getValueAt(DataColumnType.VALUE, row));
						return numberFormat.format(val);
					}
					catch (DataFormatException e) {
						return null;
					}
				}
			});
		}
		else { 
			measurementsData.removeAll();
		}
		try {
			calc.getChartLine(dataModel, measurementsData);
		}
		catch (Exception e) {
			if (dataFormatException == null) dataFormatException = e;
			measurementsData = null;
		}

		// The order matters: mappers need the refilled models for the y range, axes and grid need
		// the mappers, and the line series need both.
		updateMappers();
		updateAxes();
		updateGrid();

		updateMeasurementsLine();
		updateCenterLine();
		updateLclLine();
		updateUclLine();
		updateUclExceedLine();
		updateLclExceedLine();
		updateLslMarkerLine();
		updateUslMarkerLine();

		// The object list is replaced here; value labels are added afterwards through placeLabel's
		// addObject call.
		setObjects(new ChartObject[] {grid, centerLine, measurementsLine, lclLine, uclLine, uslLine, lslLine, uclExceedLine, lclExceedLine});

		setXAxis(bottomAxis);
		setYAxis(leftAxis);

		// Four fixed decimals for the labels, so a center of 12.5 reads "CEN = 12.5000".
		DecimalFormat df = new DecimalFormat("0.0000");
		if (centerLineData != null) {
			// The label value is taken from the first row of the center-line model.
			String label = "CEN = " + df.format(((Number)centerLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
			if(centerTextMarker == null) 
				centerTextMarker = new TextMarker(label, bottomAxis, leftAxis);
			else {
				centerTextMarker.setText(label);	
			}
			
			// Every label is anchored at labels[0], the first x category returned by the
			// calculator.
			placeLabel(centerTextMarker, centerLine, label, labels[0], 0);
		}

		if (lclLineData != null) {
			String label = "LCL = " + df.format(((Number)lclLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
			if(lclTextMarker == null) 
				lclTextMarker = new TextMarker(label, bottomAxis, leftAxis);
			else
				lclTextMarker.setText(label);
			
			placeLabel(lclTextMarker, lclLine, label, labels[0], 1);
		}

		if (uclLine != null && uclLineData != null) {
			String label = "UCL = " + df.format(((Number)uclLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
			if(uclTextMarker == null) 
				uclTextMarker = new TextMarker(label, bottomAxis, leftAxis);
			else
				uclTextMarker.setText(label);		
			
			placeLabel(uclTextMarker, uclLine, label, labels[0], 2);
		}
		// With no lower limit the line is taken out of the object list; it stays built, and
		// updateLslMarkerLine has already hidden it.
		if (lslLine != null && lsl != null && lslLineData != null) {
			String label = "LSL = " + df.format(((Number)lslLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());

			if(lslTextMarker == null) 
				lslTextMarker = new TextMarker(label, bottomAxis, leftAxis);
			else
				lslTextMarker.setText(label);
			
			placeLabel(lslTextMarker, lslLine, label, labels[0], 3);
		}
		else {
			removeObject(lslLine);
		}

		if (uslLine != null && usl != null && uslLineData != null) {
			String label = "USL = " + df.format(((Number)uslLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());

			if(uslTextMarker == null)
				uslTextMarker = new TextMarker(label, bottomAxis, leftAxis);
			else
				uslTextMarker.setText(label);
			
			placeLabel(uslTextMarker, uslLine, label, labels[0], 4);
		}
		else {
			removeObject(uslLine);
		}

		// tooltip
		addPlugin(new ToolTipManager());

		// percent label
		if (chartType == ControlChartType.P && centerLineData != null && lclLineData != null && uclLineData != null) {
			setShowPercentAxis(isShowPercentAxis());
		}

		if (dataFormatException != null) {
			// The message joins "Wrong data" and the first failure's message with the platform
			// line separator, so they show on two lines.
			TextMarker errorMarker = new TextMarker("Wrong data" + System.getProperty("line.separator") + dataFormatException.getLocalizedMessage(), new PlaneMapper2D(), xMapper, yMapper);
			// mapBack(0.5) on both mappers gives the data position of the mapped coordinate 0.5 on
			// each axis, where the error text is placed.
			errorMarker.setPosition(xMapper.mapBack(0.5), yMapper.mapBack(0.5));
			addObject(errorMarker);
		}
	}

	/**
	 * Fits the y range to every computed series plus a margin and reloads the x categories from
	 * the calculator.
	 */
	protected void updateMappers() {
		double min = findLowestValue(centerLineData, measurementsData, lclLineData, uclLineData);
		double max = findHighestValue(centerLineData, measurementsData, lclLineData, uclLineData);

		// The margin is 10% of the span on each side: min 2 and max 12 give an offset of 1 and a
		// range from 1 to 13. Flat data (min = max = 5) gives an offset of 0, then widens by only
		// 0.01 to 4.99..5.01, because the offset was computed before the widening.
		double offset = (max - min) * 0.1;
		if (Math.abs(min - max) < 0.001) {
			max += 0.01;
			min -= 0.01;
		}

		max += offset;
		min -= offset;

		labels = calc.getLabels(dataModel);

		if (yMapper == null) {
			yMapper = new MathAxisMapper(min, max);
		}
		else {
			yMapper.setRange(min, max);
		}

		if (xMapper == null) {
			xMapper = new LabelAxisMapper(labels);
		}
		else {
			// All previously registered categories are removed, from a cloned copy of the key
			// array, before the new labels are registered, so the x axis holds only the current
			// ones.
			xMapper.unregisterKeys(xMapper.getRegisteredKeys().clone());
			xMapper.registerKeys(labels);
		}
	}

	/**
	 * Axes are created once and bound to the mappers; later rebuilds change the mappers in place,
	 * so the axes follow them.
	 */
	protected void updateAxes() {
		if (bottomAxis == null) {
			bottomAxis = new Axis2DX(xMapper);
			addXAxis(bottomAxis, Alignment.BOTTOM);
		}
		if (leftAxis == null) {
			leftAxis = new Axis2DY(yMapper);
			addYAxis(leftAxis, Alignment.LEFT);
		}
	}

	protected void updateGrid() {
		if (grid == null) {
			grid = new Grid(new PlaneMapper2D(), xMapper, yMapper);
			grid.setXGridDepth(58);
			SpcDefaultColors.setGridColors(grid);
		}
	}

	/**
	 * Built once and then reused, because it stays bound to the same refilled model; if a failed
	 * rebuild nulled the model, the line is dropped here and recreated with the new model on the
	 * next successful rebuild.
	 */
	protected void updateMeasurementsLine() {
		if (measurementsLine == null && measurementsData != null) {
			measurementsLine = new LineSeries(measurementsData, xMapper, yMapper);
			if (measurementsLineMarker != null)
				measurementsLine.addMarker(measurementsLineMarker, Alignment.CENTER);
			SpcDefaultColors.setDataColors(measurementsLine);
			// Marker colours are applied only when the line is created.
			SpcDefaultColors.setMakerColors(measurementsLineMarker);
		}
		else {
			if (measurementsData == null)
				measurementsLine = null;
		}
	}

	protected void updateCenterLine() {
		if (centerLine == null && centerLineData != null) {
			centerLine = new LineSeries(centerLineData, xMapper, yMapper);
			// Control lines share SPCLineStrategy through the style key "strategy"; the lower and
			// upper control lines and both specification lines are set up the same way.
			centerLine.getStyle().setObject("strategy", new SPCLineStrategy());
			SpcDefaultColors.setCenterColors(centerLine);
		}
		else {
			if (centerLineData == null)
				centerLine = null;
		}
	}

	protected void updateLclLine() {
		if (lclLine == null && lclLineData != null) {
			lclLine = new LineSeries(lclLineData, xMapper, yMapper);
			lclLine.getStyle().setObject("strategy", new SPCLineStrategy());
			SpcDefaultColors.setLCLColors(lclLine);
		}
		else {
			if (lclLineData == null)
				lclLine = null;
		}
	}

	protected void updateUclLine() {
		if (uclLine == null && uclLineData != null) {
			uclLine = new LineSeries(uclLineData, xMapper, yMapper);
			uclLine.getStyle().setObject("strategy", new SPCLineStrategy());
			SpcDefaultColors.setUCLColors(uclLine);
		}
		else {
			if (uclLineData == null)
				uclLine = null;
		}
	}

	/**
	 * Builds the red series that marks where measurements cross the upper control line, and drops
	 * it when either source line is gone.
	 */
	protected void updateUclExceedLine() {
		// When hidden, both exceed update methods return early and leave any existing exceed line
		// untouched.
		if (!showCLExceedLines)// not included
			return;
		if (uclExceedLine == null && uclLine != null && measurementsLine != null) {
			// The series has an empty model and a fixed 0..1 x mapper; what it draws comes from
			// SPCLinesExceedStrategy, which gets the measurements and the control line, with true
			// here for the upper line and false in the lower variant.
			uclExceedLine = new LineSeries(new ChartDataModel(), new MathAxisMapper(0.0, 1.0), yMapper);
			uclExceedLine.getStyle().setObject("strategy", new SPCLinesExceedStrategy(measurementsLine, uclLine, true));
			uclExceedLine.setShowNullValues(true);
			uclExceedLine.getPaintStyle().setForeground(Color.RED);
		}
		else {
			if (uclLine == null || measurementsLine == null)
				uclExceedLine = null;
		}
	}

	protected void updateLclExceedLine() {
		if (!showCLExceedLines)// not included
			return;
		if (lclExceedLine == null && lclLine != null && measurementsLine != null) {
			lclExceedLine = new LineSeries(new ChartDataModel(), new MathAxisMapper(0.0, 1.0), yMapper);
			lclExceedLine.getStyle().setObject("strategy", new SPCLinesExceedStrategy(measurementsLine, lclLine, false));
			lclExceedLine.setShowNullValues(true);
			lclExceedLine.getPaintStyle().setForeground(Color.RED);
		}
		else {
			if (lclLine == null || measurementsLine == null)
				lclExceedLine = null;
		}
	}
	
	/**
	 * Unlike the other lines, this one is created without checking its model, which updateChart
	 * always leaves non-null; visibility then tracks whether a lower limit is set.
	 */
	protected void updateLslMarkerLine() {
		if (lslLine == null) {
			lslLine = new LineSeries(lslLineData, xMapper, yMapper);
			lslLine.getStyle().setObject("strategy", new SPCLineStrategy());
			SpcDefaultColors.setLSLColors(lslLine);
		}
		if (lslLine != null)
			lslLine.setVisible(lsl != null);
	}
	
	protected void updateUslMarkerLine() {
		if (uslLine == null && uslLineData != null) {
			uslLine = new LineSeries(uslLineData, xMapper, yMapper);
			uslLine.getStyle().setObject("strategy", new SPCLineStrategy());
			SpcDefaultColors.setUSLColors(uslLine);
		}
		// The line is hidden rather than removed, so a later setUsl can show it again without
		// rebuilding it.
		if (uslLine != null)
			uslLine.setVisible(usl != null);
	}

	/**
	 * @return the lsl
	 */
	public Double getLsl() {
		return lsl;
	}

	/**
	 * @param lsl the lsl to set
	 * @throws DataFormatException 
	 */
	public void setLsl(Double lsl) throws DataFormatException {
		// Normalises NaN and infinite values to null in the same way as setChartData, then
		// rebuilds everything.
		this.lsl = lsl;
		if (this.lsl != null && (Double.isNaN(this.lsl.doubleValue()) || Double.isInfinite(this.lsl.doubleValue())))
			this.lsl = null;

		updateChart();
	}

	/**
	 * @return the usl
	 */
	public Double getUsl() {
		return usl;
	}

	/**
	 * @param usl the usl to set
	 * @throws DataFormatException 
	 */
	public void setUsl(Double usl) throws DataFormatException {
		this.usl = usl;
		if (this.usl != null && (Double.isNaN(this.usl.doubleValue()) || Double.isInfinite(this.usl.doubleValue())))
			this.usl = null;
		
		updateChart();
	}

	/**
	 * @return the npSamplesCount
	 */
	public int getNpSamplesCount() {
		return npSamplesCount;
	}

	/**
	 * @param npSamplesCount the npSamplesCount to set
	 * @throws DataFormatException 
	 */
	public void setNpSamplesCount(int npSamplesCount) throws DataFormatException {
		// The new count reaches the calculator because updateChart builds a fresh
		// NPValuesCalculator on each rebuild.
		this.npSamplesCount = npSamplesCount;
		
		updateChart();
	}

	public TextMarker getLclTextMarker() {
		return lclTextMarker;
	}

	public TextMarker getUclTextMarker() {
		return uclTextMarker;
	}

	public TextMarker getCenterTextMarker() {
		return centerTextMarker;
	}

	/**
	 * xMapper maps the calculator's category labels along x; yMapper is the numeric scale that
	 * updateMappers resizes.
	 */
	protected LabelAxisMapper xMapper;
	protected MathAxisMapper yMapper;
	protected NumberFormat nf;
	/**
	 * Defaults to the P type until a constructor assigns the chosen type.
	 */
	protected ControlChartType chartType = ControlChartType.P;
	protected ControlValuesCalculator calc = null;
	protected ChartDataModel uclLineData;
	protected ChartDataModel centerLineData;
	protected ChartDataModel lclLineData;

	/**
	 * Category labels for the x axis, reloaded from the calculator in updateMappers; the first one
	 * anchors every value label.
	 */
	protected Object[] labels;
	protected ChartDataModel measurementsData;

	protected LineSeries centerLine;
	protected TextMarker lclTextMarker = null;
	protected TextMarker uclTextMarker = null;
	protected TextMarker lslTextMarker = null;
	protected TextMarker uslTextMarker = null;
	protected TextMarker centerTextMarker = null;
	protected boolean showPercentAxis = false;
	public boolean isShowPercentAxis() {
		return showPercentAxis;
	}

	/**
	 * For P charts, switches the y-axis tick format and the label text between percent and plain
	 * decimals; for other types only the flag is stored. It needs leftAxis and the center, lower
	 * and upper control models to exist, as they do after a successful updateChart.
	 */
	public void setShowPercentAxis(boolean showPercentAxis) {
		this.showPercentAxis = showPercentAxis;
		if (chartType == ControlChartType.P) {
			MathAxisMapper mathAxisMapper = (MathAxisMapper) leftAxis.getMapper();
			DecimalFormat df = null;
			if (this.showPercentAxis) {
				// The trailing percent sign makes DecimalFormat multiply by 100, so 0.125 is shown
				// as "12.5 %".
				df = new DecimalFormat("##0.## %");
				mathAxisMapper.setNumberFormat(df);
			}
			else { 
				// Clearing the format gives the mapper back its own default, and the labels return
				// to four decimals.
				mathAxisMapper.setNumberFormat(null);
				df = new DecimalFormat("0.0000");
			}
			String centerLabel = "CEN = " + df.format(((Number)centerLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
			String lclLabel = "LCL = " + df.format(((Number)lclLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
			String uclLabel = "UCL = " + df.format(((Number)uclLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());

			// Each marker is removed before placeLabel adds it again, so the object list keeps
			// only one copy.
			removeObject(centerTextMarker);
			if(centerTextMarker == null) 
				centerTextMarker = new TextMarker(centerLabel, bottomAxis, leftAxis);
			else
				centerTextMarker.setText(centerLabel);

			placeLabel(centerTextMarker, centerLine, centerLabel, labels[0], 0);

			removeObject(lclTextMarker);
			if(lclTextMarker == null) 
				lclTextMarker = new TextMarker(lclLabel, bottomAxis, leftAxis);
			else
				lclTextMarker.setText(lclLabel);

			placeLabel(lclTextMarker, lclLine, lclLabel, labels[0], 1);

			removeObject(uclTextMarker);
			if(uclTextMarker == null) 
				uclTextMarker = new TextMarker(uclLabel, bottomAxis, leftAxis);
			else
				uclTextMarker.setText(uclLabel);

			placeLabel(uclTextMarker, uclLine, uclLabel, labels[0], 2);

			// Specification labels are refreshed only for limits that are set; a missing limit
			// takes its line out of the object list.
			if (lsl != null) {
				String lslLabel = "LSL = " + df.format(((Number)lslLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
				if(lslTextMarker == null) 
					lslTextMarker = new TextMarker(lslLabel, bottomAxis, leftAxis);
				else
					lslTextMarker.setText(lslLabel);

				placeLabel(lslTextMarker, lslLine, lslLabel, labels[0], 3);
			}
			else {
				removeObject(lslLine);
			}

			if (usl != null) {
				String uslLabel = "USL = " + df.format(((Number)uslLineData.getValueAt(DataColumnType.VALUE, 0)).doubleValue());
				if(uslTextMarker == null) 
					uslTextMarker = new TextMarker(uslLabel, bottomAxis, leftAxis);
				else
					uslTextMarker.setText(uslLabel);

				placeLabel(uslTextMarker, uslLine, uslLabel, labels[0], 4);
			}
			else {
				removeObject(uslLine);
			}
		}
	}

	protected LineSeries uclLine = null;
	protected LineSeries lclLine = null;
	protected LineSeries uclExceedLine = null;
	protected LineSeries lclExceedLine = null;

	protected AbstractMarker measurementsLineMarker = null;

	protected LineSeries measurementsLine = null;
	protected boolean showCLExceedLines = true;

	public boolean isShowCLExceedLines() {
		return showCLExceedLines;
	}

	/**
	 * When turning the lines on, the flag is set first so the update methods do not return early;
	 * missing lines are built and added, and existing ones are shown and re-added after removal so
	 * only one copy is listed. When turning them off, the lines are hidden and removed but kept
	 * for reuse.
	 */
	public void setShowCLExceedLines(boolean showCLExceedLines) {
		this.showCLExceedLines = showCLExceedLines;
		if (this.showCLExceedLines) {
			if (lclExceedLine == null) {
				updateLclExceedLine();
				addObject(lclExceedLine);
			}
			else {
				lclExceedLine.setVisible(true);
				removeObject(lclExceedLine);
				addObject(lclExceedLine);
			}

			if (uclExceedLine == null) {
				updateUclExceedLine();
				addObject(uclExceedLine);
			}
			else {
				uclExceedLine.setVisible(true);
				removeObject(uclExceedLine);
				addObject(uclExceedLine);
			}
		}
		else {
			if (uclExceedLine != null) {
				uclExceedLine.setVisible(false);
				removeObject(uclExceedLine);
			}
			if (lclExceedLine != null) {
				lclExceedLine.setVisible(false);
				removeObject(lclExceedLine);
			}
		}
	}

	/**
	 * Specification limits: null means no limit, and both setters and setChartData turn NaN and
	 * infinite values into null.
	 */
	protected Double lsl;
	protected Double usl;

	/**
	 * -1 means the sample count is unset; only the NP chart type requires a positive value.
	 */
	protected int npSamplesCount = -1;
}
