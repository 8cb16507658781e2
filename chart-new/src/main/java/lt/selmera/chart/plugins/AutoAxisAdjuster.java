/*
 * Fits chart axes to the data they show. The constructor keeps up to three axis mappers, but
 * clears an x or y mapper that is a label or date-list mapper, so that axis is skipped.
 * adjustChart runs adjustAll once for each call to activate. adjustAll clears the running bounds,
 * then for each axis scans the chart objects, widening the bounds with series extremes and marker
 * extents. It then sets the mapper's range from those bounds, or from user-fixed limits, padded by
 * that axis's margin. deactivate clears both flags; isEnabledForChart reads the active flag of a
 * chart's adjuster plugins.
 */
package lt.selmera.chart.plugins;

import java.util.Date;
import java.util.List;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.AbstractChartMarker;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.android.stubs.java.awt.BasicStroke;
import lt.selmera.chart.android.stubs.java.awt.Stroke;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.HorizontalMarkerLine;
import lt.selmera.chart.chart2D.HorizontalMarkerRange;
import lt.selmera.chart.chart2D.MarkerRange;
import lt.selmera.chart.chart2D.VerticalMarkerLine;
import lt.selmera.chart.chart2D.VerticalMarkerRange;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.ChartPlugin;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.DateAxisMapper;
import lt.selmera.chart.mapper.DateListAxisMapper;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.NullAxisMapper;
import lt.selmera.chart.mapper.RadarMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ParseUtil;
import lt.selmera.math.geom.Rectangle2D;

/**
 * AutoAxisAdjuster - chart plugin for automatic axis adjustment
 * 
 * Use this plugin to automatically adjust axis to your data
 * and set appropriate margin
 * 
 */
public class AutoAxisAdjuster extends AbstractChartPlugin<AbstractChart<?, ?>> {

	private static final long serialVersionUID = -8815581457421141889L;

	/**
	 * Mappers whose ranges this plugin rewrites; a null mapper means that axis is neither seeded
	 * by init nor adjusted.
	 */
	private AxisMapper xAxisMapper = null;
	private AxisMapper yAxisMapper = null;
	private AxisMapper zAxisMapper = null;

	/**
	 * Running data bounds for each axis, reset at the start of each adjustAll and widened by
	 * adjust and adjustToMarker.
	 */
	protected MinMaxValues xAxisValues = new MinMaxValues();
	protected MinMaxValues yAxisValues = new MinMaxValues();
	protected MinMaxValues zAxisValues = new MinMaxValues();

	/**
	 * Fraction of the mapped data span added below and above each axis; setMargin clamps it to
	 * 0..0.5.
	 */
	private double xMargin = 0.1;
	private double yMargin = 0.1;
	private double zMargin = 0.1;
	/**
	 * User-fixed upper limits; a non-null value replaces the data maximum in recalculateRange and
	 * is still padded by the margin.
	 */
	private Object maxXValue = null;
	private Object maxYValue = null;
	private Object maxZValue = null;

	/**
	 * User-fixed lower limits, used the same way as the upper limits above.
	 */
	private Object minXValue = null;
	private Object minYValue = null;
	private Object minZValue = null;

	/**
	 * Explicit objects to scan; when null, the chart's own objects are read again at every
	 * adjustment.
	 */
	private ChartObject[] objectList = null;

	/**
	 * Set by activate and consumed by adjustChart, so repeated adjustChart calls refit only once
	 * per activation.
	 */
	private boolean isReadjustNeded = true;
	private boolean isActive = false;

	public boolean isReadjustNeeded() {
		return isReadjustNeded;
	}

	/**
	 * Create new automatic axes adjuster using
	 * axes of 2D chart
	 * @param xAxisMapper - x axis mapper
	 * @param yAxisMapper - y axis mapper
	 */
	public AutoAxisAdjuster(AxisMapper xAxisMapper, AxisMapper yAxisMapper) {
		this(xAxisMapper, yAxisMapper, null);
	}

	/**
	 * Create new automatic axes adjuster using specified
	 * list of charted objects and 2D axes
	 * @param objectList - list of charted objects
	 * @param xAxisMapper - x axis mapper
	 * @param yAxisMapper - y axis mapper
	 */
	public AutoAxisAdjuster(ChartObject[] objectList, AxisMapper xAxisMapper, AxisMapper yAxisMapper) {
		this(objectList, xAxisMapper, yAxisMapper, null);
	}

	/**
	 * Create new automatic axes adjuster using
	 * axes of 3D chart
	 * @param xAxisMapper - x axis mapper
	 * @param yAxisMapper - y axis mapper
	 * @param zAxisMapper - z axis mapper
	 */
	public AutoAxisAdjuster(AxisMapper xAxisMapper, AxisMapper yAxisMapper,
			AxisMapper zAxisMapper) {
		this(null, xAxisMapper, yAxisMapper, zAxisMapper);
	}

	/**
	 * Create new automatic axes adjuster using specified
	 * list of charted objects and 3D axes
	 * @param objectList - list of charted objects
	 * @param xAxisMapper - x axis mapper
	 * @param yAxisMapper - y axis mapper
	 * @param zAxisMapper - z axis mapper
	 */
	public AutoAxisAdjuster(ChartObject[] objectList,
			AxisMapper xAxisMapper, AxisMapper yAxisMapper,
				AxisMapper zAxisMapper) {

		this.xAxisMapper = xAxisMapper;
		this.yAxisMapper = yAxisMapper;
		this.zAxisMapper = zAxisMapper;

		this.objectList = objectList;

		// Label and date-list x/y mappers are cleared here, so adjust, setMapper and init leave
		// those axes alone; the z mapper is kept as given.
		if(xAxisMapper instanceof LabelAxisMapper ||
			xAxisMapper instanceof DateListAxisMapper)
			this.xAxisMapper = null;

		if(yAxisMapper instanceof LabelAxisMapper ||
			yAxisMapper instanceof DateListAxisMapper)
			this.yAxisMapper = null;
	}

	/**
	 * Objects are fetched on each call, so objects added to the chart later are included; charts
	 * that are neither Chart2D nor Chart3D give an empty array and leave the bounds untouched.
	 */
	private ChartObject[] getChartObjects() {
		if (objectList == null) {
			ChartObject[] objects = new ChartObject[0];
			if(getChart() instanceof Chart2D)
				objects = ((Chart2D)getChart()).getObjects();
			else
			if(getChart() instanceof Chart3D)
				objects = ((Chart3D)getChart()).getObjects();

			return objects;
		}
		return objectList;
	}

	public void activate() {
		isReadjustNeded = true;
		isActive = true;
	}

	/**
	 * The flag is cleared before adjustAll runs, so a second call does nothing until activate is
	 * called again.
	 */
	public void adjustChart() {
		if (isReadjustNeded) {
			isReadjustNeded = false;
			adjustAll();
		}
	}

	/**
	 * Bounds are reset first so each pass fits the current data instead of keeping extremes from
	 * earlier passes.
	 */
	protected void adjustAll() {
		xAxisValues.resetMinMax();
		yAxisValues.resetMinMax();
		zAxisValues.resetMinMax();

		// Each axis reads its own column type: x uses KEY, y uses VALUE and z uses EXTENT.
		adjust(DataColumnType.KEY, xAxisMapper, minXValue, maxXValue, xAxisValues, xMargin);
		adjust(DataColumnType.VALUE, yAxisMapper, minYValue, maxYValue, yAxisValues, yMargin);
		adjust(DataColumnType.EXTENT, zAxisMapper, minZValue, maxZValue, zAxisValues, zMargin);
	}

	private void adjust(DataColumnType type,
			AxisMapper mapper, Object minValue, Object maxValue,
			MinMaxValues values, double margin) {

        if (mapper == null)
        	return;

        // Only series and MarkerRange objects affect the bounds; any other chart object is
        // ignored.
        for (ChartObject object: getChartObjects()) {

            if (object instanceof AbstractChartSeries) {
            	AbstractChartSeries series = (AbstractChartSeries)object;

	            AxisMapper xMapper = series.getXMapper();
	            AxisMapper yMapper = series.getYMapper();
	            AxisMapper zMapper = series.getZMapper();

	            // A series counts when it uses this mapper on any of its three axes, or always
	            // when the mapper is a NullAxisMapper; the column read is fixed by the axis being
	            // fitted, not by which series axis matched.
	            if(mapper == xMapper ||
	            		mapper == yMapper ||
	            		mapper == zMapper ||
	            		mapper instanceof NullAxisMapper) {

	            	values.setMinMax(series.getMaxValue(type));
	            	values.setMinMax(series.getMinValue(type));
	            }
            }
            else
            if (object instanceof MarkerRange)
            	adjustToMarker(mapper, values, (AbstractChartMarker)object);
        }

        // This still runs when nothing matched; the bounds then stay null and recalculateRange
        // falls back to the mapper's view range.
        setMapper(mapper, values, minValue, maxValue, margin);
    }

	public void deactivate() {
		isReadjustNeded = false;
		isActive = false;
	}

	/**
     * Set initial axes values
     */
    public void init() {
        // Seeds the bounds with the data values that the mapper maps back from normalized
        // positions 0.0 and 1.0.
        if(xAxisMapper != null) {
        	xAxisValues.setMin(xAxisMapper.mapBack(0.0));
        	xAxisValues.setMax(xAxisMapper.mapBack(1.0));
        }

        if(yAxisMapper != null) {
        	yAxisValues.setMin(yAxisMapper.mapBack(0.0));
        	yAxisValues.setMax(yAxisMapper.mapBack(1.0));
        }

        if(zAxisMapper != null) {
        	zAxisValues.setMin(zAxisMapper.mapBack(0.0));
        	zAxisValues.setMax(zAxisMapper.mapBack(1.0));
        }
    }

    private void adjustToMarker(AxisMapper mapper, MinMaxValues values, AbstractChartMarker marker) {
        // Half the stroke width, so the whole thickness of a marker line falls inside the axis; it
        // stays 0 for non-BasicStroke strokes.
        float lw = 0f;
        
        Rectangle2D projectionAreaReference = ((AbstractChart)getChart()).projector().getProjectionAreaReference();

        Stroke stroke = marker.getPaintStyle().getStroke();
        if (stroke instanceof BasicStroke) {
            lw = ((BasicStroke)stroke).getLineWidth() * 0.5f;
        }

        if (marker instanceof VerticalMarkerLine) {
            VerticalMarkerLine ml = (VerticalMarkerLine)marker;
            if (ml.getAxisMapper() == mapper) {
                Object level = ml.getLevel();
                // The half-width in pixels is converted to mapped units by dividing by the
                // projection width. For example, a 4-pixel stroke on a 400-wide area gives 2/400 =
                // 0.005, so the bounds cover the level ±0.005 in mapped space.
                values.setMinMax(mapper.mapBack(mapper.map(level) + (lw / (float)projectionAreaReference.getWidth())));
                values.setMinMax(mapper.mapBack(mapper.map(level) - (lw / (float)projectionAreaReference.getWidth())));
            }
        }
        else
        if (marker instanceof VerticalMarkerRange) {
            VerticalMarkerRange mr = (VerticalMarkerRange)marker;
            if (mr.getAxisMapper() == mapper) {
            	Object max = mr.getMax();
            	Object min = mr.getMin();
                // For a range, the padding goes above the maximum and below the minimum only.
                values.setMinMax(mapper.mapBack(mapper.map(max) + (lw / (float)projectionAreaReference.getWidth())));
                values.setMinMax(mapper.mapBack(mapper.map(min) - (lw / (float)projectionAreaReference.getWidth())));
            }
        }
        else
        if (marker instanceof HorizontalMarkerLine) {
            HorizontalMarkerLine ml = (HorizontalMarkerLine)marker;
            if (ml.getAxisMapper() == mapper) {
                Object level = ml.getLevel();
                // Horizontal markers divide by the projection height instead of the width.
                values.setMinMax(mapper.mapBack(mapper.map(level) + (lw / (float)projectionAreaReference.getHeight())));
                values.setMinMax(mapper.mapBack(mapper.map(level) - (lw / (float)projectionAreaReference.getHeight())));
            }
        }
        else
        if (marker instanceof HorizontalMarkerRange) {
            HorizontalMarkerRange mr = (HorizontalMarkerRange)marker;
            if (mr.getAxisMapper() == mapper) {
            	Object max = mr.getMax();
            	Object min = mr.getMin();
                values.setMinMax(mapper.mapBack(mapper.map(max) + (lw / (float)projectionAreaReference.getHeight())));
                values.setMinMax(mapper.mapBack(mapper.map(min) - (lw / (float)projectionAreaReference.getHeight())));
            }
        }
    }

	private void setMapper(AxisMapper mapper, MinMaxValues values,
			Object minValue, Object maxValue, double margin) {
		if (mapper == null) {
			return;
		}

		// The range is applied only when lower < upper. When all data sit at one value, the span
		// is 0, the margin adds nothing and the mapper keeps its old range. Mapper types other
		// than the four listed are not changed.
		Object[] range = recalculateRange(mapper, values, minValue, maxValue, margin);
		if(ParseUtil.isSmaller(range[0], range[1])) {

			if (mapper instanceof MathAxisMapper)
				((MathAxisMapper)mapper).setRange(
						((Number) range[0]).doubleValue(),
						((Number)range[1]).doubleValue());
			else if (mapper instanceof DateAxisMapper)
				((DateAxisMapper)mapper).setDateRange((Date)range[0], (Date)range[1]);
			else if (mapper instanceof LogAxisMapper)
				((LogAxisMapper)mapper).setRange(((Number) range[0]).doubleValue(),
						((Number)range[1]).doubleValue());
			else if (mapper instanceof RadarMapper)
				((RadarMapper)mapper).setRange(((Number) range[0]).doubleValue(),
						((Number)range[1]).doubleValue());
    	}
    }

	private Object[] recalculateRange(AxisMapper mapper, MinMaxValues values,
			Object minValue, Object maxValue, double margin) {

		double min = 0.0;
		// When the data minimum is null (no data matched), the view range minimum is used; any
		// exception leaves the default 0.0.
		if (minValue == null) {
			try {
				minValue = values.getMin();
				min = (minValue != null ? mapper.map(minValue) : mapper.getViewRange().getMinimum().doubleValue());
			} catch (Exception e) {
				// keep the default lower bound
			}
		} else
			min = mapper.map(minValue);

		double max = 1.0;
		// The same fallback applies to the upper end, with a default of 1.0.
		if (maxValue == null) {
			try {
				maxValue = values.getMax();
				max = (maxValue != null ? mapper.map(maxValue) : mapper.getViewRange().getMaximum().doubleValue());
			} catch (Exception e) {
				// keep the default upper bound
			}
		} else
			max = mapper.map(maxValue);

		// Padding is applied in mapped space, so it scales correctly on log axes. For example,
		// mapped bounds 0.2 and 0.6 with a margin of 0.1 give diff 0.4, so the bounds become 0.16
		// and 0.64 before mapping back. A bound taken from the view range gets no padding because
		// its value stayed null.
		double diff = (max - min);
		if (minValue != null) min -= (diff * margin);
		if (maxValue != null) max += (diff * margin);

		return new Object[] {mapper.mapBack(min), mapper.mapBack(max)};
	}

    /**
     * Accepts null, any Number or a Date; a Double that is NaN or infinite is rejected.
     */
    private void validateValue(Object value) {
		if (value instanceof Double) {
			if(Double.isNaN(((Double)value).doubleValue()) || Double.isInfinite(((Double)value).doubleValue()))
				throw new IllegalArgumentException("Argument must be a Number");
		}
		else if(!(value instanceof Number || value instanceof Date || value == null))
			throw new IllegalArgumentException("Argument must be a Number or Date");
	}

	/**
	 * Add additional margin for the axis of the given column type. Valid range is between 0 and .5 (zero means that
	 * no margin for data is available and if the margin is set to 0.5 the size of the marrgin would
	 * be as large as the data itself, which means the margin would take a half of chart area).
	 * Margins are values between low-end edge or high-end edge (depending on a margin position)
	 * of chart (or chart 3D) area and axis point denoting position of its collarated data.
	 *
	 * Values below 0 are set to 0, values above .5 are set to .5.
	 *
	 * @param type column type of the axis
	 * @param xMargin axis marrgin
	 */
	public void setMargin(DataColumnType type, double xMargin) {
		validateValue(xMargin);
		validateValue(xMargin);

		// Out-of-range margins are clamped rather than rejected, so -1 becomes 0 and 0.8 becomes
		// 0.5.
		if(xMargin < 0.0)
			xMargin = 0.0;
		else if(xMargin > 0.5)
			xMargin = 0.5;

		switch (type) {
		case KEY:
			this.xMargin = xMargin;
			break;
		case VALUE:
			this.yMargin = xMargin;
			break;
		case EXTENT:
			this.zMargin = xMargin;
			break;
		}
	}

	/**
	 * Returns the margin boxed as a Double, or null for a column type not listed.
	 */
	public Object getMargin(DataColumnType type) {
		switch (type) {
		case KEY:
			return xMargin;
		case VALUE:
			return yMargin;
		case EXTENT:
			return zMargin;
		}
		return null;
	}

	/**
	 * Passing null clears the fixed limit, so the data maximum is used again the next time
	 * adjustAll runs.
	 */
	public void setMaxValue(DataColumnType columnType, Object maxValue) {
		validateValue(maxValue);
		switch (columnType) {
		case KEY:
			maxXValue = maxValue;
			break;
		case VALUE:
			maxYValue = maxValue;
			break;
		case EXTENT:
			maxZValue = maxValue;
			break;
		}
	}

	public Object getMaxValue(DataColumnType columnType) {
		switch (columnType) {
		case KEY:
			return maxXValue;
		case VALUE:
			return maxYValue;
		case EXTENT:
			return maxZValue;
		}
		return null;
	}

	/**
	 * Passing null clears the fixed lower limit, so the data minimum is used again on the next
	 * adjustAll.
	 */
	public void setMinValue(DataColumnType columnType, Object minValue) {
		validateValue(minValue);
		switch (columnType) {
		case KEY:
			minXValue = minValue;
			break;
		case VALUE:
			minYValue = minValue;
			break;
		case EXTENT:
			minZValue = minValue;
			break;
		}
	}

	public Object getMinValue(DataColumnType columnType) {
		switch (columnType) {
		case KEY:
			return minXValue;
		case VALUE:
			return minYValue;
		case EXTENT:
			return minZValue;
		}
		return null;
	}

	/**
	 * True only when the chart is an AbstractChart whose plugin list holds an AutoAxisAdjuster
	 * that has been activated and not deactivated since.
	 */
	public static boolean isEnabledForChart(Chart<?> chart){
		if (chart instanceof AbstractChart) {
			List plugins = ((AbstractChart)chart).getPlugins();
			int size = plugins.size();
			for(int i=0;i<size;i++){
				ChartPlugin chartPlugin = (ChartPlugin)plugins.get(i);
				if((chartPlugin instanceof AutoAxisAdjuster) && ((AutoAxisAdjuster)chartPlugin).isActive)
					return true;
			}
		}
		return false;
	}
}
