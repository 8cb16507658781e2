/*
 * Plots the x values held in the data model's first point against the y values in its second
 * point, and adds a trend line and two text markers for the correlation coefficient and the trend
 * equation. updateChart works out padded axis ranges and updates the two mappers in place. It then
 * rebuilds each drawn object from one ScatterValuesCalculator. The grid, series and markers are
 * created once on those mappers and reused on later updates. Each step catches its own failure, so
 * a bad step drops only its own object, and the first error is shown on the chart as a text
 * marker.
 */
package lt.selmera.chart.spc;

import java.text.DecimalFormat;
import java.util.List;

import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.chart2D.series.LineStrategies;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.DiamondMarker;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.math.ScatterValuesCalculator;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.Statistics;

public class ScatterChart extends SpcChart {
	
	private static final long serialVersionUID = -3485555370583329376L;
	
	protected MathAxisMapper yMapper;
	protected MathAxisMapper xMapper;
	
	protected ChartDataModel trendLineDataModel;
	protected ChartDataModel scatterDataModel;
	
	protected AbstractMarker scatterMarker;

	protected LineSeries scatterSeries;
	protected LineSeries trendLineSeries;
	
	protected TextMarker trendEquationMarker;
	
	protected TextMarker correlationCoefficientMarker;
	
	/**
	 * super(model) calls setDataModel, which runs updateChart while this class's fields are still
	 * null, so each update method creates its object whenever it finds null.
	 */
	public ScatterChart(ChartDataModel model) throws DataFormatException {
		super(model);
	}

	@Override
	protected void updateChart() throws DataFormatException {
		ScatterValuesCalculator calculator = new ScatterValuesCalculator();
		
		Exception exception = null;
		
		double xMax, xMin, yMax, yMin;
		try {
			double minX = Statistics.min((List<Object>) dataModel.getValueAt(DataColumnType.VALUE, 0));
			double maxX = Statistics.max((List<Object>) dataModel.getValueAt(DataColumnType.VALUE, 0));
			
			double minY = Statistics.min((List<Object>) dataModel.getValueAt(DataColumnType.VALUE, 1));
			double maxY = Statistics.max((List<Object>) dataModel.getValueAt(DataColumnType.VALUE, 1));
			
			// The pad is 10% of the span and is taken before any widening below; for example, x
			// from 2 to 12 gives a pad of 1 and a range of 1..13.
			double xPad = (maxX - minX) * 0.1;
			// Equal ends are widened by 1% of their size, so 5..5 becomes 4.95..5.05 with no
			// further pad because xPad is 0, or to -10..10 when both ends are zero; without this
			// the range would have no width.
			if (DoubleComparator.equals(minX, maxX)) {
				if (minX != 0) {
					maxX += Math.abs(maxX) * 0.01;
					minX -= Math.abs(minX) * 0.01;
				} else {
					maxX += 10;
					minX -= 10;
				}
			}
			xMax = maxX + xPad;
			xMin = minX - xPad;
			
			// The y values get the same 10% padding and equal-end widening as x.
			double yPad = (maxY - minY) * 0.1;
			if (DoubleComparator.equals(minY, maxY)) {
				if (minY != 0) {
					maxY += Math.abs(maxY) * 0.01;
					minY -= Math.abs(minY) * 0.01;
				} else {
					maxY += 10;
					minY -= 10;
				}
			}
			yMax = maxY + yPad;
			yMin = minY - yPad;
			
		} catch (Exception e) {
			// Only the first failure is kept, and the later steps still run on the 0..1 fallback
			// ranges so the error marker has somewhere to go.
			exception = e;
			xMax = 1;
			xMin = 0;
			yMax = 1;
			yMin = 0;
		}
		
		// The mappers must be set before the grid, series and markers are built, because those
		// objects keep a reference to the mapper objects.
		updateMappers(xMin, yMin, xMax, yMax);
		updateGrid();
		
		try {
			updateTrendLine(calculator);
		} catch (Exception e) {
			if (exception == null) {
				exception = e;
			}
			// A failed step leaves its object null, and that null is passed on to setObjects
			// below.
			trendLineSeries = null;
		}
		
		try {
			updateScatter(calculator);
		} catch (Exception e) {
			if (exception == null) {
				exception = e;
			}
			scatterSeries = null;
		}
		
		try {
			updateCorrelationMarker(calculator, xMin, xMax, yMin, yMax);
		} catch (Exception e) {
			if (exception == null) {
				exception = e;
			}
			correlationCoefficientMarker = null;
		}
		
		try {
			updateEquationMarker(calculator, xMin, xMax, yMin, yMax);
		} catch (Exception e) {
			if (exception == null) {
				exception = e;
			}
			trendEquationMarker = null;
		}
		
		// The object list is rebuilt on every update, so objects created on earlier passes are
		// passed again with their refreshed data.
		setObjects(new ChartObject[]{
				grid, scatterSeries, trendLineSeries,
				correlationCoefficientMarker, trendEquationMarker
		});

		try {
			updateAxes(calculator);
		} catch (Exception e) {
			if(exception == null){
				exception=e;
			}
		}
		// The error text is placed by mapping 0.5 back through each mapper, and it is added after
		// setObjects so it joins the list set just above.
		if(exception!=null){
			TextMarker textMarker=new TextMarker("Wrong data"+System.getProperty("line.separator")+
					exception.getLocalizedMessage(), new PlaneMapper2D(), xMapper, yMapper);
			textMarker.setPosition(xMapper.mapBack(0.5), yMapper.mapBack(0.5));
			addObject(textMarker);
		}
	}

	/**
	 * Creates the mappers on the first call and afterwards only changes their range, so the grid,
	 * series and markers already built on them follow the new range. The minimum of four x steps
	 * is set only when the x mapper is created.
	 */
	protected void updateMappers(double xMin, double yMin, double xMax, double yMax) {
		if (yMapper == null) {
			yMapper = new MathAxisMapper(yMin, yMax);
		} else {
			yMapper.setRange(yMin, yMax);
		}
		if (xMapper == null) {
			xMapper = new MathAxisMapper(xMin, xMax);
			xMapper.setMinimumSteps(4);
		} else {
			xMapper.setRange(xMin, xMax);
		}
	}

	protected void updateAxes(ScatterValuesCalculator calculator) throws DataFormatException {
		if (bottomAxis == null) {
			bottomAxis = new Axis2DX(xMapper);
		} else {
			// An existing axis is removed from its side before it is set again, so repeated
			// updates do not add the same axis twice.
			removeXAxis(bottomAxis, Alignment.BOTTOM);
		}
		setXAxis(bottomAxis);
		if (leftAxis == null) {
			leftAxis = new Axis2DY(yMapper);
		} else {
			removeYAxis(leftAxis, Alignment.LEFT);
		}
		setYAxis(leftAxis);
		
		// Label 0 becomes the x axis title and label 1 the y axis title.
		String[] labels = calculator.getLabels(dataModel);
		bottomAxis.setTitle(labels[0]);
		leftAxis.setTitle(labels[1]);
	}

	protected void updateGrid() {
		// The grid is built once; later updates reuse it because it shares the mappers that
		// updateMappers adjusts in place.
		if (grid == null) {
			grid = new Grid(new PlaneMapper2D(), xMapper, yMapper);
			SpcDefaultColors.setGridColors(grid);
		}
	}

	protected void updateTrendLine(ScatterValuesCalculator calculator) throws DataFormatException {
		// Clears and reuses the same model, so a series built on it during an earlier pass shows
		// the new trend points.
		trendLineDataModel = resetDataModel(trendLineDataModel);
		calculator.getTrendLine(dataModel, trendLineDataModel);
		
		if (trendLineSeries == null) {
			trendLineSeries = new LineSeries(trendLineDataModel, new PlaneMapper2D(), xMapper, yMapper);
			trendLineSeries.setStrategy(LineStrategies.DIRECT_LINE_STRATEGY);
			SpcDefaultColors.setLineColors(trendLineSeries);
		}
	}

	protected void updateScatter(ScatterValuesCalculator calculator) throws DataFormatException {
		scatterDataModel = resetDataModel(scatterDataModel);
		calculator.getScatterPlot(dataModel, scatterDataModel);
		
		if (scatterSeries == null) {
			// The scatter series is built once with a size-5 diamond marker; a marker given to
			// setScatterMarker while no series existed is replaced here.
			scatterSeries = new LineSeries(scatterDataModel, new PlaneMapper2D(), xMapper, yMapper);
			scatterSeries.setStrategy(LineStrategies.SCATTER_STRATEGY);
			scatterMarker = new DiamondMarker();
			((DiamondMarker) scatterMarker).setMarkerSize(5);
			scatterSeries.addMarker(scatterMarker);
			SpcDefaultColors.setMakerColors(scatterMarker);
		}
		
		// Validation runs on every update, but only when the series has a validator.
		if (scatterSeries.getModelValidator() != null)
		{
			scatterSeries.getModelValidator().validate(scatterSeries.getKeyType());
		}
	}

	protected void updateCorrelationMarker(ScatterValuesCalculator calculator, double xMin, double xMax, double yMin, double yMax)
			throws DataFormatException {
		Double r = calculator.getR(dataModel);
		String label;
		// A missing or NaN coefficient still shows the label prefix, just without a number.
		if (r == null || Double.isNaN(r)) {
			label = "r(x,y) = ";
		} else {
			// The coefficient is shown with at most three fractional digits.
			label = "r(x,y) = " + (new DecimalFormat("#.###").format(r));
		}

		if (correlationCoefficientMarker == null) {
			correlationCoefficientMarker = new TextMarker(label, new PlaneMapper2D(), xMapper, yMapper);
			correlationCoefficientMarker.setAlignment(Alignment.RIGHT, Alignment.BOTTOM);
			SpcDefaultColors.setTextMarkerColors(correlationCoefficientMarker);
		} else {
			correlationCoefficientMarker.setText(label);
		}
		// The marker is anchored 1% of each span in from the left and down from the top; for
		// example, x 0..100 and y 0..50 gives (1, 49.5).
		correlationCoefficientMarker.setPosition(xMin + (xMax - xMin) * 0.01, yMax - (yMax - yMin) * 0.01);
	}

	protected void updateEquationMarker(ScatterValuesCalculator calculator, double xMin, double xMax, double yMin, double yMax)
			throws DataFormatException {
		String trendEquation = calculator.getTrendEquation(dataModel);
		// An empty equation still shows the "y = " prefix.
		if (trendEquation.length() == 0) {
			trendEquation = "y = ";
		}

		if (trendEquationMarker == null) {
			trendEquationMarker = new TextMarker(trendEquation, new PlaneMapper2D(), xMapper, yMapper);
			trendEquationMarker.setAlignment(Alignment.RIGHT, Alignment.BOTTOM);
			SpcDefaultColors.setTextMarkerColors(trendEquationMarker);
		} else {
			trendEquationMarker.setText(trendEquation);
		}
		// The marker sits 11% of the y span below the top, under the correlation marker; with y
		// 0..50 that puts it at 44.5 against 49.5.
		trendEquationMarker.setPosition(xMin + (xMax - xMin) * 0.01, yMax - (yMax - yMin) * 0.11);
	}

	public LineSeries getTrendLineSeries() {
		return trendLineSeries;
	}

	public TextMarker getTrendEquationMarker() {
		return trendEquationMarker;
	}

	public TextMarker getCorrelationCoefficientMarker() {
		return correlationCoefficientMarker;
	}

	public LineSeries getScatterSeries() {
		return scatterSeries;
	}
	
	public AbstractMarker getScatterMarker() {
		return scatterMarker;
	}
	
	public void setScatterMarker(AbstractMarker scatterMarker) {
		// The old marker is detached first so the series carries only the new one; when no series
		// exists yet, the marker is only stored.
		if (scatterSeries != null && this.scatterMarker != null) {
			scatterSeries.removeMarker(this.scatterMarker);
		}
		this.scatterMarker = scatterMarker;
		if (scatterSeries != null) {
			scatterSeries.addMarker(this.scatterMarker);
		}
	}

}
