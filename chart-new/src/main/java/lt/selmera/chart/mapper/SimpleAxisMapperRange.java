package lt.selmera.chart.mapper;

import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.NumberUtil;

/**
 * This is the default implementation of ChartRangeModel that is used by built-in
 * components in Monarch Charts. In order to be able to set proper values, the range must
 * contain values between 0..1.
 */
public class SimpleAxisMapperRange extends AbstractAxisMapperRange
{
	private static final long serialVersionUID = 7488479280452809799L;
	private double extent, minimum;
	private boolean isMoreZoomAvailable = true;
		
	public SimpleAxisMapperRange()
	{
		super();
		minimum = 0;
		extent = 1;
	}
	
    /**
     * Returns the minimum of the this RangeModel's range in the interval 0..1.
     * 
     * @return the model's minimum, a double greater or equal to 0 and less than
     *         or equal to 1
     */
	public Double getMinimum()
	{
        return minimum;
	}

	public Double getMaximum()
	{
		return minimum + extent;
	}
	
    /**
     * Sets the minimum. The value is clamped so that the range stays within
     * the interval 0..1.
     */
	public void setMinimum(double min)
	{
		// Clamp so that [min, min + extent] stays inside 0..1; with extent 0.3, a min of 0.8
		// becomes 0.7. The shift event fires even when the minimum is unchanged.
		if(min < 0)
			min = 0;
		if(min + extent > 1)
			min = 1 - extent;
		minimum = min;
		fireRangeShifted();
	}
	
    /**
     * Sets the extent. The maximum value of this RangeModel is equal to
     * minimum + extent.
     */
	public void setExtent(double ext)
	{
		if(ext < NumberUtil.getSmallestDoubleStep()) // keep the extent at least
												// one smallest double step
			ext = NumberUtil.getSmallestDoubleStep();
		// Trim after the lower bound so the maximum never passes 1. A change event fires only when
		// the extent actually differs.
		if(minimum + ext > 1)
			ext = 1 - minimum;
		boolean changed = !DoubleComparator.equals(extent, ext);
		extent = ext;
		if(changed)
			fireRangeChanged();
	}
	
    /**
     * Sets this RangeModel's properties to the given min and max. During
     * processing, a valid range is enforced.
     */
	public void setRange(double min, double max)
	{
		
		if(Double.isNaN(min) || Double.isInfinite(min) || Double.isNaN(max) ||
			Double.isInfinite(max))
			throw new IllegalArgumentException("Range values can't be infinite or NaN.");
		
		// The MAX_VALUE endpoints are rejected separately from NaN and infinity, with a different
		// exception type.
		if(max == Double.MAX_VALUE || min == -Double.MAX_VALUE)
			throw new IllegalStateException("Invalid range minimum or maximum. Range " +
				"must be between (-Double.MAX_VALUE..Double.MAX_VALUE)");
			
		if(min < 0)
			min = 0;
		if(min > 1)
			min = 1;
		if(max > 1)
			max = 1;
		if(max < min)
			max = min;
		double ext = max - min;
		// A zero-width range is widened by one smallest step. It grows downward when that stays
		// above 0, otherwise upward; min = max = 1 gives min = 1 - step.
		if(ext == 0){
			double delta = NumberUtil.getSmallestDoubleStep();
			if(max - delta > 0)
				min = max - delta;
			else
				max = min + delta;
			ext = max - min;
		}
		
		boolean extentChanged = !DoubleComparator.equals(extent, ext);
		// A shift event is reported only when the extent is unchanged. A new extent reports the
		// range change alone.
		boolean minChanged = !DoubleComparator.equals(minimum, min) && !extentChanged;
		
		// Ranges narrower than the smallest zoom step are not applied. The old range stays and
		// isMoreZoomAvailable becomes false.
		if(ext >= NumberUtil.getSmallestZoomStep()){
			minimum = min;
			extent = ext;
			if(minChanged)
				fireRangeShifted();
			if(extentChanged)
				fireRangeChanged();
			isMoreZoomAvailable = true;
		}else{
			isMoreZoomAvailable = false;
		}
	}
	
	public String toString()
	{
		return "AxisMapperRange[" + getMinimum() + ", " + getMaximum() + "]";
	}

	public boolean isMoreZoomAvailable()
	{
        return isMoreZoomAvailable;
    }	
}
