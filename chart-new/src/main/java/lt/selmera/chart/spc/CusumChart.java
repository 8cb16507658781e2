/*
 * Draws a cumulative-sum chart from a measurements model. CusumValuesCalculator fills one model
 * for the zero center line and one for the plotted line. updateChart rebuilds the mappers, axes,
 * grid, V-mask sigma, center line and measurements line in that order, then installs them as the
 * chart's objects. The models, mappers and series are reused between updates. A calculation
 * failure drops the affected series, and the first error's message is shown as a "Wrong data" text
 * in the middle of the plot. At most one VMaskPlugin is tracked, and it is initialised with the
 * same mappers, measurements line and sigma as the chart.
 */
package lt.selmera.chart.spc;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.ChartPlugin;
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
import lt.selmera.chart.plugins.VMaskPlugin;
import lt.selmera.chart.spc.math.CusumValuesCalculator;
import lt.selmera.chart.spc.math.ValuesCalculator;
import lt.selmera.chart.style.enums.Alignment;

public class CusumChart extends SpcChart {

	private static final long serialVersionUID = 2207307241929974040L;
	
	/**
	 * Reused across updates and cleared before refilling. It is set to null when the center
	 * calculation fails, and that null makes updateCenterLine drop the series.
	 */
	protected ChartDataModel centerLineData;
	protected LineSeries centerLine;
	private ChartDataModel measurementsData;
	private LineSeries measurementsLine = null;
	protected TextMarker centerTextMarker = null;
	/**
	 * Labels from the calculator for the x mapper. The first one anchors the "Zero" text on the
	 * center line.
	 */
	private Object[] labels;
	private AbstractMarker measurementsLineMarker = null;
	private LabelAxisMapper xMapper;
	private MathAxisMapper yMapper;
	private CusumValuesCalculator calc;
	private Double target = null;
	
	/**
	 * The single VMaskPlugin currently attached. addPlugin replaces it, and removePlugin clears it
	 * only when that same instance is removed.
	 */
	private VMaskPlugin vMaskPlugin;
	
	/**
	 * Creates CusumChart instance.
	 * @param measurements Chart data model with measurements values.
	 * @throws DataFormatException Thrown when chart data model contains incompatible data.
	 */
	public CusumChart(ChartDataModel measurements) throws DataFormatException {
		// The marker is assigned before setDataModel, so a measurements line built during that
		// call receives it.
		measurementsLineMarker = new SquareMarker();
		calc = new CusumValuesCalculator();
		setDataModel(measurements);
	}
	
	/**
	 * Sets target value.
	 * @param target Target value.
	 */
	public void setTarget(Double target) {
		this.target = target;
	}
	
	/**
	 * Get target value.
	 * @return Target value.
	 */
	public Double getTarget() {
		return target;
	}
	
	/**
	 * Adds plugin which will react to mouse and/or keyboard events on chart and change some chart properties.
	 * A newly added VMaskPlugin replaces the previous one.
	 * @param plugin Plugin to add to chart.
	 */
	@Override
	public void addPlugin(ChartPlugin plugin) {
		// The plugin is registered first. For a VMaskPlugin, the earlier one is removed through
		// super.removePlugin, which leaves the field untouched until it is reassigned.
		super.addPlugin(plugin);
		if (plugin instanceof VMaskPlugin) {
			if (vMaskPlugin != null) {
				super.removePlugin(vMaskPlugin);
			}
			vMaskPlugin = (VMaskPlugin) plugin;
			// The plugin shares the chart's current mappers and line, and takes its sigma from the
			// current data.
			vMaskPlugin.init(xMapper, yMapper, measurementsLine, calc.sigmaX(dataModel));
		}
	}
	
	/**
	 * Removes specified plugin.
	 * @param plugin Plugin to remove.
	 */
	@Override
	public void removePlugin(ChartPlugin plugin) {
		super.removePlugin(plugin);
		if (plugin instanceof VMaskPlugin) {
			// Removing some other VMaskPlugin instance leaves the tracked one in place.
			if (vMaskPlugin == plugin) {			
				vMaskPlugin = null;
			}
		}
	}
	
	/**
	 * Gets calculated center line.
	 * @return Calculated center line.
	 */
	public LineSeries getCenterLine(){
		return centerLine;
	}
	
	/**
	 * Gets chart's measurements line.
	 * @return Chart's measurements line.
	 */
	public LineSeries getMeasurementsLine(){
		return measurementsLine;
	}
	
	/**
	 * Gets specified marker for measurements values line.
	 * @return Specified marker for measurements values line.
	 */
	public AbstractMarker getMeasurementsLineMarker() {
		return measurementsLineMarker;
	}

	/**
	 * Sets specified marker for measurements values line.
	 * @param pointMarker Marker to be set for measurements values line.
	 */
	public void setMeasurementsLineMarker(AbstractMarker pointMarker) {
		// The old marker is detached from an existing line before the field changes, so the line
		// never carries both markers.
		if (measurementsLine != null) {
			if (measurementsLineMarker != null) {
				measurementsLine.removeMarker(measurementsLineMarker);
			}
		}
		this.measurementsLineMarker = pointMarker;
		if (measurementsLine != null) {
			measurementsLine.addMarker(measurementsLineMarker, Alignment.CENTER);
		}
	}
	
	@Override
	protected void updateChart() throws DataFormatException {
		trim(dataModel);
		// Holds only the first failure. A later failure in the same update is not recorded, so the
		// error text names the earliest problem.
		Exception measurementsException = null;
		
		// center
		if (centerLineData == null) {
			centerLineData = new ChartDataModel();
		} else {
			// The existing model object is emptied rather than replaced, so a center series
			// already built on it sees the new points.
			centerLineData.removeAll();
		}
		try {
			calc.getCenter(dataModel,  centerLineData);
		} catch (Exception e) {
			measurementsException = e;
			centerLineData = null;
		}
		
		// measurements
		if (measurementsData == null) {
			measurementsData = new ChartDataModel();
			// Only created together with a new model. It adds a hint column that formats each
			// VALUE with up to eleven decimals, or returns null when the value is not numeric.
			measurementsData.addColumn(DataColumnType.HINT, new DataModelColumn() {
				private static final long serialVersionUID = 7831775231863600898L;
				private NumberFormat numberFormatter = new DecimalFormat("#.###########");
				
				@Override
				public Object getValue(int index, ArrayDataModel dataModel) {
					try{
						Double value = ValuesCalculator.getDouble(dataModel.getValueAt(DataColumnType.VALUE, index));
						return numberFormatter.format(value);
					}catch (DataFormatException e) {
						return null;
					}
				}				
			});
		} else {
			measurementsData.removeAll();
		}
		try {
			calc.getChartLine(dataModel, measurementsData, null);
		} catch (Exception e) {
			if (measurementsException == null) {
				measurementsException = e;
			}
			measurementsData = null;
		}
		
		// Mappers must be updated first, because the axes, grid and series are built on them.
		// Reused mappers are changed in place, so existing axes and series follow them.
		updateMappers();
		updateAxes();
		updateGrid();
		updateVMaskPlugin();
		updateCenterLine();
		updateMeasurementsLine();

		setObjects(new ChartObject[]{grid, centerLine, measurementsLine});

		setXAxis(bottomAxis);
		setYAxis(leftAxis);
		addPlugin(new ToolTipManager());
		
		if (centerLineData != null) {
			String centerLineName = "Zero";
			if (centerTextMarker == null) {
				centerTextMarker = new TextMarker(centerLineName, bottomAxis, leftAxis);
			} else {
				centerTextMarker.setText(centerLineName);
			}
			// Positions the text at the first x label and the center line's first value.
			setCenterLineName(centerTextMarker, centerLine, centerLineName, labels[0]);
		}
		
		if (measurementsException != null) {
			// The marker uses the same mappers. mapBack(0.5) on each axis puts it at the middle of
			// the plot area.
			TextMarker measurementsExceptionMarker = new TextMarker("Wrong data" + System.getProperty("line.separator") +
					measurementsException.getLocalizedMessage(), new PlaneMapper2D(), xMapper, yMapper);
			measurementsExceptionMarker.setPosition(xMapper.mapBack(0.5), yMapper.mapBack(0.5));
			addObject(measurementsExceptionMarker);
		}
	}
	
	/**
	 * Pads the y range by 10% of its span. For example, min 2 and max 12 give extra 1 and the
	 * range 1..13. Because extra is computed before the equality check, equal values such as 5 and
	 * 5 only widen by 0.01, to 4.99..5.01.
	 */
	protected void updateMappers() throws DataFormatException {
		double min = getMin(centerLineData, measurementsData);
		double max = getMax(centerLineData, measurementsData);
		double extra = (max - min) * 0.1;
		if (Math.abs(min - max) < 0.001) {
			max += 0.01;
			min -= 0.01;
		}
		max += extra;
		min -= extra;
		
		labels = calc.getLabels(dataModel);
		
		if (yMapper == null) {
			yMapper = new MathAxisMapper(min, max);
		} else {
			yMapper.setRange(min, max);
		}
		if (xMapper == null) {
			xMapper = new LabelAxisMapper(labels);
		} else {
			// Every previously registered key is removed before the new labels are registered, so
			// labels from an earlier data set do not remain.
			xMapper.unregisterKeys(xMapper.getRegisteredKeys().clone());
			xMapper.registerKeys(labels);
		}
	}
	
	protected void updateAxes() {
		// Axes are created and added only once. Later updates reach them through the mapper
		// objects, which are changed in place.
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
		// The grid is built once on the same mapper objects, so it follows later range and label
		// changes without being recreated.
		if (grid == null) {
			grid = new Grid(new PlaneMapper2D(), xMapper, yMapper);
			grid.setXGridDepth(58);
			SpcDefaultColors.setGridColors(grid);
		}
		
	}
	
	protected void updateCenterLine() {
		// The series is created only when none exists. After a failed update both the field and
		// the model are null, so the next successful update builds a new series on the new model.
		if (centerLine == null && centerLineData != null) {
			centerLine = new LineSeries(centerLineData, xMapper, yMapper);
			centerLine.getStyle().setObject("strategy", new SPCLineStrategy());
			SpcDefaultColors.setCenterColors(centerLine);
		} else if (centerLineData == null) {
			centerLine = null;
		}
	}
	
	protected void updateMeasurementsLine() {
		// A new measurements line gets the current marker with centre alignment and the default
		// colours. A reused line keeps whatever marker it already has.
		if (measurementsLine == null && measurementsData != null) {
			measurementsLine = new LineSeries(measurementsData, xMapper, yMapper);
			if (measurementsLineMarker != null) {
				measurementsLine.addMarker(measurementsLineMarker, Alignment.CENTER);
				SpcDefaultColors.setMakerColors(measurementsLineMarker);
			}
			SpcDefaultColors.setDataColors(measurementsLine);
		} else if (measurementsData == null) {
			measurementsLine = null;
		}
	}
	
	private void updateVMaskPlugin() throws DataFormatException {
		if (vMaskPlugin != null) {
			// Keeps the V mask's sigma in step with the freshly loaded data.
			vMaskPlugin.setSigma(calc.sigmaX(dataModel));
		}
	}

	private void setCenterLineName(TextMarker centerMarker, LineSeries centerSeries, String centerName, Object firstXX){
		if (centerMarker == null) {
			return;
		}
		
		// The y position comes from row 0 of the center series' own model.
		centerMarker.setPosition(firstXX, ((ChartDataModel) centerSeries.getDataModel()).getValueAt(DataColumnType.VALUE, 0));
		centerMarker.setAlignment(Alignment.RIGHT, Alignment.CENTER);
		
		centerMarker.getTextStyle().setFont(new Font("tahoma", Font.BOLD, 10));
		addObject(centerMarker);
		centerSeries.setName(centerName);
	}
	
	/**
	 * Folds from positive infinity through the center model and then the measurements model, using
	 * the inherited two-argument getMin. getMax mirrors this from negative infinity.
	 */
	private double getMin(ChartDataModel centerLineData, ChartDataModel measurementsData) {
		return getMin(measurementsData, getMin(centerLineData, Double.POSITIVE_INFINITY)); 
	}
	
	private double getMax(ChartDataModel centerLineData, ChartDataModel measurementsData) {
		return getMax(measurementsData, getMax(centerLineData, Double.NEGATIVE_INFINITY)); 
	}
	
}
