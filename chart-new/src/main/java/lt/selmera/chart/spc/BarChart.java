/*
 * Draws a bar chart of SPC data, with optional lower and upper specification limits (LSL, USL)
 * shown as vertical marker lines. The setters store the limits, and updateChart rebuilds the
 * picture. The calculator fills barsModel and a list of areas, getBounds turns these and the
 * limits into axis ranges, and updateMappers applies those ranges. Then the grid, axes, series and
 * marker lines are created once and reused. They share the same mappers, so later range changes
 * reach them all. A failure in the calculation or a marker line does not stop the update: the
 * first error is kept and drawn as a text marker.
 */
package lt.selmera.chart.spc;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.LinkedList;

import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.VerticalMarkerLine;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.spc.math.ChartDataInfo;
import lt.selmera.chart.spc.math.LinePlotValuesCalculator;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;

public class BarChart extends SpcChart
{
	private static final long serialVersionUID = 1778868394537890387L;
	protected LinePlotValuesCalculator calc;
	protected BarSeries bar;

	protected MathAxisMapper xMapper;
	protected MathAxisMapper yMapperLeft;
	protected MathAxisMapper yMapperRight;

	protected ChartDataModel barsModel;

	protected VerticalMarkerLine uslMarkerLine, lslMarkerLine, meanMarkerLine;

	protected NumberFormat nf;
	/**
	 * Null means the limit is unset. It then neither widens the x range nor shows a marker line.
	 */
	protected Double lsl, usl;

	public BarChart(ChartDataModel cdm) throws DataFormatException
	{
		setChartData(cdm, null, null);
	}

	public BarChart(ChartDataModel cdm, Double lsl, Double usl) throws DataFormatException
	{
		setChartData(cdm, lsl, usl);
	}

	public void setChartData(ChartDataModel cdm, Double lsl, Double usl) throws DataFormatException
	{
		// NaN and infinite limits are turned into null, so they count as no limit rather than
		// breaking the bounds arithmetic.
		if (lsl != null && (Double.isNaN(lsl) || Double.isInfinite(lsl)))
			lsl = null;

		if (usl != null && (Double.isNaN(usl) || Double.isInfinite(usl)))
			usl = null;

		this.usl = usl;
		this.lsl = lsl;

		setDataModel(cdm);
	}

	public BarSeries getSeries()
	{
		return bar;
	}

	public VerticalMarkerLine getUslMarkerLine()
	{
		return uslMarkerLine;
	}

	public VerticalMarkerLine getLslMarkerLine()
	{
		return lslMarkerLine;
	}

	@Override
	protected void updateChart() throws DataFormatException
	{
		// nf must be set before updateMappers and the marker-line methods run, since they format
		// with it.
		nf = new DecimalFormat("#.####");

		if (barsModel == null)
			barsModel = new ChartDataModel();

		barsModel.removeAll();

		if (calc == null)
			calc = new LinePlotValuesCalculator();

		// Listeners stay suspended while the calculator fills the model. They are resumed only if
		// the model survived the calculation.
		barsModel.suspendListeners();

		Exception err = null;
		LinkedList<ChartDataInfo> areas = new LinkedList<ChartDataInfo>();

		// Defaults to 1 so the right-axis scaling in updateMappers still has a divisor when the
		// calculation throws.
		int valuesCount = 1;

		try
		{
			valuesCount = calc.getModels(barsModel, dataModel, areas);
		}
		catch (Exception e)
		{
			// Dropping the model makes updateSeries clear the bar series. The next updateChart
			// then builds a fresh model.
			barsModel = null;
			err = e;
		}

		// Mappers must be updated before the grid, axes and series, because those objects are
		// built on the mappers the first time.
		updateMappers(getBounds(areas), valuesCount);

		if (barsModel != null)
			barsModel.resumeListeners();

		updateGrid();
		updateAxes();
		updateSeries();

		try
		{
			// Each marker line has its own try, so one failing does not skip the other. Only the
			// first error overall is reported.
			updateLslMarkerLine();
		}
		catch (Exception e)
		{
			lslMarkerLine = null;
			if (err == null)
				err = e;
		}

		try
		{
			updateUslMarkerLine();
		}
		catch (Exception e)
		{
			uslMarkerLine = null;
			if (err == null)
				err = e;
		}

		setObjects(new ChartObject[] { grid, bottomAxis, leftAxis, rightAxis, bar, uslMarkerLine, lslMarkerLine });

		if (err != null)
		{
			TextMarker error = new TextMarker("Wrong data" + System.getProperty("line.separator") + err.getLocalizedMessage(), new PlaneMapper2D(), xMapper, yMapperLeft);
			// Places the message at the middle (0.5) of both the x and left-y mappers.
			error.setPosition(xMapper.mapBack(0.5), yMapperLeft.mapBack(0.5));
			addObject(error);
		}
	}

	/**
	 * The x range spans the area values and both set limits, padded by 10% of that span on each
	 * side. The y range runs from 0 to 110% of the largest bar. For example, areas 2..4 with USL 5
	 * give a span of 3 and x from 1.7 to 5.3.
	 */
	protected ChartBounds getBounds(LinkedList<ChartDataInfo> areas)
	{
		double SD, xmin, xmax, ymin, ymax;
		xmin = xmax = ymin = ymax = 0;

		if (areas.size() > 0)
		{
			double xs = areas.get(0).getArea();
			xmin = xmax = xs;
		}

		for (ChartDataInfo cdi : areas)
		{
			double v = cdi.getArea();
			xmin = Math.min(xmin, v);
			xmax = Math.max(xmax, v);

		}

		// With one area value, or none, min equals max. Adding 0.1 keeps the span above zero, so
		// an empty list gives 0..0.1.
		if (xmin >= xmax)
			xmax += 0.1;

		if (lsl != null)
		{
			xmin = Math.min(xmin, lsl);
			xmax = Math.max(xmax, lsl);
		}

		if (usl != null)
		{
			xmin = Math.min(xmin, usl);
			xmax = Math.max(xmax, usl);
		}

		// Max part of chart
		SD = Math.abs(xmax - xmin);

		ymax = getMax(barsModel, Double.NEGATIVE_INFINITY);
		ymax *= 1.1;

		ymin = 0;

		xmin = xmin - SD * 0.1;
		xmax = xmax + SD * 0.1;

		return new ChartBounds(xmin, xmax, ymin, ymax, SD);
	}

	public Double getLsl()
	{
		return lsl;
	}

	public void setLsl(Double lsl) throws DataFormatException
	{
		if (lsl != null && (Double.isNaN(lsl) || Double.isInfinite(lsl)))
			lsl = null;

		this.lsl = lsl;

		// Setting a limit rebuilds the whole chart at once.
		updateChart();
	}

	public Double getUsl()
	{
		return usl;
	}

	public void setUsl(Double usl) throws DataFormatException
	{
		if (usl != null && (Double.isNaN(usl) || Double.isInfinite(usl)))
			usl = null;

		this.usl = usl;

		updateChart();
	}

	/**
	 * The right axis shows the left maximum divided by valuesCount, as a percent, so bar heights
	 * read as shares of all values. For example, a maximum of 22 with 100 values gives 0% to 22%.
	 * If building or ranging it throws, it falls back to 0..1.
	 */
	protected void updateMappers(ChartBounds bounds, int valuesCount)
	{
		if (xMapper == null)
		{
			xMapper = new MathAxisMapper(bounds.getMinx(), bounds.getMaxx());
		}
		else
		{
			xMapper.setRange(bounds.getMinx(), bounds.getMaxx());
		}

		if (yMapperLeft == null)
		{
			yMapperLeft = new MathAxisMapper(bounds.getMiny(), bounds.getMaxy());
		}
		else
		{
			yMapperLeft.setRange(bounds.getMiny(), bounds.getMaxy());
		}

		try
		{
			if (yMapperRight == null)
			{
				yMapperRight = new MathAxisMapper(0, bounds.getMaxy() / (double) (valuesCount));
				yMapperRight.setNumberFormat(new DecimalFormat("##0.##%"));
			}
			else
			{
				yMapperRight.setRange(0, bounds.getMaxy() / (double) (valuesCount));
			}
		}
		catch (Exception e)
		{
			if (yMapperRight != null)
			{
				yMapperRight.setRange(0, 1);
			}
			else
			{
				yMapperRight = new MathAxisMapper(0, 1);
				yMapperRight.setNumberFormat(new DecimalFormat("##0.##%"));
			}
		}

		// the bars model is null when the data could not be calculated
		String[] text = new String[barsModel != null ? barsModel.getPointCount() : 0];

		for (int i = 0; i < text.length; i++)
		{
			text[i] = nf.format(barsModel.getValueAt(DataColumnType.KEY, i));
		}
	}

	/**
	 * The line is created once on xMapper. Its label and level change only while a limit is set.
	 * With no limit it is just hidden and keeps its last level.
	 */
	protected void updateLslMarkerLine()
	{
		if (lslMarkerLine == null)
		{
			lslMarkerLine = new VerticalMarkerLine(new PlaneMapper2D(), xMapper);
			lslMarkerLine.setLabelPosition(1.0, Alignment.RIGHT, Orientation.VERTICAL);
			SpcDefaultColors.setLSLColors(lslMarkerLine);
		}

		if (lsl != null)
		{
			lslMarkerLine.setLabel("LSL = " + nf.format(lsl));
			lslMarkerLine.setLevel(lsl);
		}

		lslMarkerLine.setVisible(lsl != null);
	}

	protected void updateUslMarkerLine()
	{
		if (uslMarkerLine == null)
		{
			uslMarkerLine = new VerticalMarkerLine(new PlaneMapper2D(), xMapper);
			uslMarkerLine.setLabelPosition(1.0, Alignment.RIGHT, Orientation.VERTICAL);
			SpcDefaultColors.setUSLColors(uslMarkerLine);
		}

		if (usl != null)
		{
			uslMarkerLine.setLabel("USL = " + nf.format(usl));
			uslMarkerLine.setLevel(usl);
		}

		uslMarkerLine.setVisible(usl != null);
	}

	/**
	 * The grid is created once. Later updates reach it only through range changes on the shared
	 * mappers.
	 */
	protected void updateGrid()
	{
		if (grid == null)
		{
			grid = new Grid(new PlaneMapper2D(), xMapper, yMapperLeft);
			SpcDefaultColors.setGridColors(grid);
		}
	}

	protected void updateAxes()
	{
		if (leftAxis == null)
		{
			leftAxis = new Axis2DY(yMapperLeft);
			addYAxis(leftAxis, Alignment.LEFT);
		}

		if (rightAxis == null)
		{
			rightAxis = new Axis2DY(yMapperRight);
			addYAxis(rightAxis, Alignment.RIGHT);
		}

		if (bottomAxis == null)
		{
			bottomAxis = new Axis2DX(xMapper);
			addXAxis(bottomAxis, Alignment.BOTTOM);
			// Asks for at least 20 steps on the x axis and turns its labels by PI/2 radians.
			xMapper.setMinimumSteps(20);
			bottomAxis.getLabelSettings().setRotationAngle(Math.PI / 2);
		}
	}

	/**
	 * The series is bound to the barsModel present when it is created. A null model drops the
	 * series, so it is rebuilt on the next new model.
	 */
	protected void updateSeries()
	{
		if (bar == null && barsModel != null)
		{
			bar = new BarSeries(barsModel, xMapper, yMapperLeft);
			SpcDefaultColors.setBarColors(bar);
		}
		else if (barsModel == null)
		{
			bar = null;
		}
	}
}
