/*
 * Builds a Pareto chart from the chart's data model: a bar series of values on the left axis, a
 * cumulative line on the right axis and a horizontal critical-level line. Each updateChart call
 * fills two derived models through ParetoValuesCalculator, then updates the mappers, axes, grid,
 * series and marker line in that order. Mappers, axes, series and models are created on the first
 * update and reused later, so the series stay bound to the same models and mappers. A failure
 * during any step becomes a text flag on the plot, and the rest of the chart is still built.
 */
package lt.selmera.chart.spc;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart2D.Grid;
import lt.selmera.chart.chart2D.HorizontalMarkerLine;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.SquareMarker;
import lt.selmera.chart.marker.TextMarker;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.spc.math.ParetoValuesCalculator;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;

public class ParetoChart extends SpcChart {

	private static final long serialVersionUID = 2735784924537937497L;

	/**
	 * Created lazily on the first update and reused for every later one; it fills the label list
	 * and both derived models.
	 */
	protected ParetoValuesCalculator calc;

	/**
	 * Stored even while no line series exists, so updateCumulativeLineSeries can attach it when it
	 * creates the line.
	 */
	protected AbstractMarker lineMarker;

	protected BarSeries bar;

	protected LineSeries line;

	protected HorizontalMarkerLine hMarkerLine;

	/**
	 * Shared by the bars, line, grid, bottom axis and error flag; its keys are replaced with the
	 * current labels on each update.
	 */
	protected LabelAxisMapper xMapper;

	protected MathAxisMapper yMapper1;

	/**
	 * Spans 0 to 1.05 and drives the line series, the right axis and the critical marker line.
	 */
	protected MathAxisMapper yMapper2;

	/**
	 * Both derived models are emptied and refilled on each update rather than replaced, because
	 * the series keep references to them.
	 */
	protected ChartDataModel lineModel;

	protected ChartDataModel barsModel;

    /**
     * Class constructor which initializes a Pareto chart with given
     * data model.
     * 
     * @param dataModel
     *            data model.
     */
	public ParetoChart(ChartDataModel dataModel) throws DataFormatException {
		super(dataModel);
	}

    // Public methods ----------------------------------------------------------

	/**
	 * Returns the bars part of the chart.
	 * 
	 * @return bars part of the chart
	 */
	public BarSeries getParetoSeries() {
		return bar;
	}

    /**
     * Returns the line part of the chart.
     *
     * @return cumulative line part of the chart
     */
    public LineSeries getCumulativeLineSeries() {
        return line;
    }

    /**
     * Returns the {@link AbstractMarker} used for marking line points in
     * {@link ParetoChart#line} series.
     * 
     * @return {@link AbstractMarker}
     */
    public AbstractMarker getLineMarker() {
        return lineMarker;
    }

    /**
     * Returns the {@link HorizontalMarkerLine} used for marking critical level.
     *
     * @return {@link HorizontalMarkerLine}
     */
    public HorizontalMarkerLine getCriticalMarkerLine() {
        return hMarkerLine;
    }

    /**
     * Sets the {@link AbstractMarker} used for marking line points in
     * {@link ParetoChart#line} series.
     * 
     * @param lineMarker
     *            marker for the line points
     */
    public void setLineMarker(AbstractMarker lineMarker) {
        // The old marker is removed first so the line never carries both the old and the new
        // marker.
        if (line != null && this.lineMarker != null) {
            line.removeMarker(this.lineMarker);
        }

        this.lineMarker = lineMarker;

        if (line != null) {
            line.addMarker(this.lineMarker);
        }
    }

	// Protected methods --------------------------------------------------------

    /* (non-Javadoc)
     * @see lt.selmera.chart.spc.SpcChart#updateChart()
     */
	@Override
	protected void updateChart() throws DataFormatException {
		List<String> labels = new ArrayList<String>();
		if (lineModel == null) {
			lineModel = new ChartDataModel();
		}

		if (barsModel == null) {
			barsModel = new ChartDataModel();
		}

		lineModel.removeAll();
		barsModel.removeAll();

		if (calc == null) {
			calc = new ParetoValuesCalculator();
		}

		// disable event dispatching while setting values
		barsModel.suspendListeners();
		// The models are refilled with listeners suspended, and listeners resume only after the
		// mappers hold the new labels and range.
		lineModel.suspendListeners();

		Exception exc = null;

		int max = 1;

		try {
			max = calc.getModels(labels, lineModel, barsModel, dataModel);

			// A zero maximum is raised to 1 so the left range becomes 0 to 1.05 instead of the
			// empty 0 to 0.
			if (max == 0) {
				max = 1;
			}
		} catch (Exception e) {
			// The partly filled models are cleared and kept, so the series stay bound to them. The
			// first exception is kept and shown as text once the rest of the chart is built.
			barsModel.removeAll();
			lineModel.removeAll();

			exc = e;

		}

        updateMappers(labels, max);

		if (barsModel != null) {
			barsModel.resumeListeners();
		}

		if (lineModel != null) {
			lineModel.resumeListeners();
		}

		updateAxes();
        updateGrid();

        // Each builder is guarded separately: a failing part is set to null and left off the
        // chart, while the later parts are still built.
        try {
            updateParetoSeries();
        } catch (Exception e) {
            // Only the first exception is reported, so a failure in the calculator hides any later
            // series error.
            if (exc == null) {
                exc = e;
            }

            bar = null;
        }

        try {
            updateCumulativeLineSeries();
        } catch (Exception e) {
            if (exc == null) {
                exc = e;
            }

            line = null;
        }

        try {
            updateCriticalMarkerLine();
        } catch (Exception e) {
            if (exc == null) {
                exc = e;
            }

            hMarkerLine = null;
        }

		setObjects(new ChartObject[] { grid, bottomAxis, leftAxis, rightAxis, bar, line, hMarkerLine });

		if (exc != null) {

            TextMarker flag = new TextMarker("Wrong data"
                    + System.getProperty("line.separator")
                    + exc.getLocalizedMessage(), new PlaneMapper2D(), xMapper, yMapper1);

            // The flag is placed at the data values the mappers give back for 0.5 on each axis.
            double x = ((Number) xMapper.mapBack(0.5)).doubleValue();
            double y = ((Number) yMapper1.mapBack(0.5)).doubleValue();

            flag.setPosition(x, y);

            addObject(flag);
        }
	}

    protected void updateMappers(List<String> labels, int max) {
        int boo = DataFormatException.branchFlag;

        if (yMapper1 == null) {
			// A 5% headroom sits above the tallest bar, e.g. max 40 gives a range of 0 to 42.
			yMapper1 = new MathAxisMapper(0, max * 1.05);

			if (boo != 0) {
				yMapper1.setRange(0, max * 1.05);
			}
		} else {
			yMapper1.setRange(0, max * 1.05);
		}

		if (yMapper2 == null) {
			yMapper2 = new MathAxisMapper(0, 1.05);
		}

		if (xMapper == null) {
			xMapper = new LabelAxisMapper(labels.toArray());

			// When branchFlag is zero, a freshly created mapper already holds the labels, so the
			// method returns before re-registering them.
			if (boo == 0) {
				return;
			}
		}
		// A copy of the registered keys is unregistered, and then the current labels are
		// registered, so labels from an earlier update do not remain.
		xMapper.unregisterKeys(xMapper.getRegisteredKeys().clone());
		xMapper.registerKeys(labels.toArray());
	}

    /**
     * The axes are created once and bound to the mappers, so later range and key changes on the
     * mappers reach them without re-creation.
     */
    protected void updateAxes() {
        if (bottomAxis == null) {
            bottomAxis = new Axis2DX(xMapper);
            addXAxis(bottomAxis, Alignment.BOTTOM);
        }
        if (leftAxis == null) {
            leftAxis = new Axis2DY(yMapper1);
            addYAxis(leftAxis, Alignment.LEFT);
        }
        if (rightAxis == null) {
            rightAxis = new Axis2DY(yMapper2);
            addYAxis(rightAxis, Alignment.RIGHT);
        }
    }

	protected void updateParetoSeries() {
		if (bar == null) {
		    // The bars use the left mapper, whose range follows the calculated maximum.
		    bar = new BarSeries(barsModel, xMapper, yMapper1);
			bar.setOrientation(Orientation.VERTICAL);
			SpcDefaultColors.setBarColors(bar);
		}
	}

    protected void updateCumulativeLineSeries() {
        if (line == null) {
            line = new LineSeries(lineModel, xMapper, yMapper2);

            if (lineMarker == null) {
                // The default marker is a 4.0-sized square, used only when no marker was set
                // before the line exists.
                lineMarker = new SquareMarker();
                ((SquareMarker) lineMarker).setMarkerSize(4.0);
            }
            line.addMarker(lineMarker);

            SpcDefaultColors.setLineColors(line);
        }
    }

    protected void updateCriticalMarkerLine() {
        // A level already set on an existing marker line is kept across updates; a new line starts
        // at 0.8 on the right axis.
        Object level = null;

        if (hMarkerLine != null) {
            level = hMarkerLine.getLevel();
        } else {
            level = 0.8;
        }

        if (hMarkerLine == null) {
            hMarkerLine = new HorizontalMarkerLine(rightAxis);
            hMarkerLine.setLevel(level);
            SpcDefaultColors.setCriticalLineColors(hMarkerLine);
        }

        if (hMarkerLine != null) {
            hMarkerLine.setLevel(level);
        }
    }

    protected void updateGrid() {
        if (grid == null) {
            // The grid follows the bars' scale, since it uses the label mapper and the left value
            // mapper.
            grid = new Grid(new PlaneMapper2D(), xMapper, yMapper1);
            SpcDefaultColors.setGridColors(grid);
        }
    }

}
