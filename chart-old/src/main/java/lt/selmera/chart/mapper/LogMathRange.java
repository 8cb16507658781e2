package lt.selmera.chart.mapper;

/**
 * Logarithmic range. Bounds are kept both as raw values and as logarithms in the current base, and
 * mapping and marks work on the logarithms.
 */
public class LogMathRange implements MathRange
{
	private double logMin;
	private double logMax;
	private double logFirstMark;

	private double rangeMin = 1;
	private double rangeMax = 100;

	private double step;
	private int stepCount;

	private int precisionPlaces = 2;
	private double precisionIncrement = 0.01;

	private double base = 10;

	public LogMathRange(double min, double max)
	{
		setRange(min, max);
	}

	public LogMathRange(double min, double max, double base)
	{
		// setBase runs adjustRange on the default 1..100 range. Calling it before setRange keeps
		// the given bounds from being rounded outward.
		setBase(base);
		setRange(min, max);
	}

	private double logOf(double val)
	{
		if(val <= 0) return Double.NaN;
		// Change of base: in base 10, 1000 gives 3.
		return Math.log(val) / Math.log(base);
	}

	/**
	 * Sets new range bounds for this mapper.
	 *
	 * @param min minimal value
	 * @param max maximal value
	 */
	public void setRange(double min, double max)
	{
		if(min >= max)
		{
			throw new IllegalArgumentException("Minimum must be lower than maximum.");
		}
		if(min <= 0)
		{
			throw new IllegalArgumentException("Negative or zero values cannot be logarithmicaly portrayted.");
		}
		rangeMin=min;
		rangeMax=max;
		logMin = logOf(min);
		logMax = logOf(max);
		// The first mark is at the smallest whole exponent not below logMin. For min 5 in base 10,
		// logMin is 0.699, so the first mark is 10.
		logFirstMark = ceilLogMin();
	}

	/**
	 * Copies the range from the other range into this one.
	 * @param other
	 */
	public void setRange(MathRange other)
	{
		setRange(other.getMinimum(), other.getMaximum());
	}

	/**
	 * Sets the minimum bound of this mapper. Keeps the size of the range,
	 * so effectively this just shifts the range up or down.
	 * 
	 * @param min minimal value of this mapper.
	 */
	public void setRangeMinimum(double min)
	{
		if(min <= 0)
		{
			throw new IllegalArgumentException("Negative or zero values cannot be logarithmicaly portrayted.");
		}
		// The width is kept in logs, and the raw bounds rangeMin/rangeMax follow from the
		// logarithmic bounds.
		double rangeSize = logMax - logMin;
		logMin = logOf(min);
		logMax = logMin + rangeSize;
		rangeMin = min;
		rangeMax = Math.pow(base, logMax);
		logFirstMark = ceilLogMin();
		computeSteps();
	}

	public double getMinimum()
	{
		// Derived from the logarithms, so after adjustRange this is the rounded bound, not
		// rangeMin.
		return Math.pow(base, logMin);
	}

	public double getMaximum()
	{
		return Math.pow(base, logMax);
	}

	/**
	 * Returns total ammount of steps within this range.
	 * @return total ammount of steps
	 */
	public final int getStepCount()
	{
		computeSteps();
		return stepCount;
	}

	/**
	 * Returns the size of steps used on this scale.
	 */
	public final double getStep()
	{
		// Recomputed here, as in getStepCount, since setRange does not call computeSteps.
		computeSteps();
		return step;
	}

	/**
	 * Returns width of this range.
	 */
	public final double getRange()
	{
		return getMaximum() - getMinimum();
	}

	public final double getFirstMark()
	{
		return Math.pow(base, logFirstMark);
	}

	/**
	 * Extends the existing range by one value if needed.
	 * This method examines if the passed value is outside of
	 * current range. If yes, the range is extended just enough
	 * to include the passed value. Non-positive values are ignored.
	 *
	 * @param value value to append
	 */
	public void updateRange(double value)
	{
		if(value > 0) setRange(Math.min(rangeMin, value), Math.max(rangeMax, value));
	}

	/**
	 * Maps a point on this range onto a one-dimentional interval [0..1]
	 * @param val value represent the point on the range, must be from range [min..max]
	 * @return position of the point on the range
	 */
	public double map(double val)
	{
		if(val <= 0)
		{
			throw new IllegalArgumentException("Negative or zero values cannot be logarithmicaly portrayted.");
		}
		else if(getRange() == 0)
			return Double.NaN;
		else
			 return (logOf(val) - logMin) / (logMax - logMin);
	}

	/**
	 * Maps back a point on a one-dimentional interval [0..1] onto a
	 * value on this range.
	 * @param val position of the point on this range, clamped to [0..1]
	 * @return value represent the point on the range,
	 */
	public double mapBack(double val)
	{
		if(getRange() == 0)
			return Double.NaN;
		else
		{
			val = Math.max(0, Math.min(val, 1));
			// With base 10 and logs 0..2, 0.5 maps back to 10.
			return Math.pow(base, val * (logMax - logMin) + logMin);
		}
	}

	public void adjustRange()
	{
		// Starts again from the raw bounds, so repeated calls do not compound earlier rounding.
		logMin = logOf(rangeMin);
		logMax = logOf(rangeMax);
		if(rangeMin == Double.MAX_VALUE || rangeMax == Double.MIN_VALUE)
			throw new IllegalStateException("Invalid range");
		computeSteps();
		// For a base above 1, logs grow with the value, so floor and ceil round the bounds
		// outward; below 1 the direction flips. Base 10, step 1, range 5..500: logs 0.699..2.699
		// become 0..3, which is 1..1000.
		if(base>1)
		{
			logMin = Math.floor(logMin / Math.abs(step)) * Math.abs(step);
		}
		else
		{
			logMin	= Math.ceil(logMin / Math.abs(step)) * Math.abs(step);
		}
		if(base>1)
		{
			logMax = Math.ceil(logMax / Math.abs(step)) * Math.abs(step);
		}
		else
		{
			logMax = Math.floor(logMax / Math.abs(step)) * Math.abs(step);
		}
		logFirstMark = ceilLogMin();
		computeSteps();
	}

	/**
	 * Checks if passed value is inside of this range. If the value
	 * is exactly the minimum or maximum, this method returns true.
	 *
	 * @param value value to look inside for the range
	 * @return <code>true</code> if within, <code>false</code> if it
	 * can't be inside of this range.
	 */
	public final boolean inRange(double value)
	{
		if(value <= 0)
		{
			throw new IllegalArgumentException("Negative or zero values cannot be logarithmicaly portrayted.");
		}
		return value >= Math.pow(base, logMin) && value <= Math.pow(base, logMax);
	}
	
	private double ceilLogMin()
	{
		return Math.ceil(logMin);
	}
	
	private void computeSteps()
	{
		double distend;
		if(base<1) 
		{
			distend = Math.ceil(logMax);
		}
		else
			distend = Math.floor(logMax);
		// Marks sit at whole exponents from logFirstMark to distend. Logs 1..2.699 give distend 2,
		// so two marks with step 1. For base 0.1 over 1..100, logs 0..-2 give -1, which flips to 3
		// marks with step -1.
		stepCount = (int)((distend - logFirstMark) + 1);
		if(base<1)
		{
			stepCount = (-stepCount) + 2;
		}
		// With a single mark, stepCount - 1 is 0, so the step is 1.
		step = stepCount > 1 ? (distend - logFirstMark) / ( stepCount - 1 ) : 1;		
	}

	/**
	 * @return Returns the base.
	 */
	public double getBase()
	{
		return base;
	}

	/**
	 * Sets new base for this mapper and adjusts its range automatically.
	 *
	 * @param base
	 *            The base to set.
	 */
	public void setBase(double base)
	{
		if(base <= 0)
		{
			throw new IllegalArgumentException("Logarithm base must be greater than 0");
		}
		this.base = base;
		adjustRange();
	}

	public String format(double value)
	{
		double rounded = Math.round(value / precisionIncrement) * precisionIncrement;
		String string = String.valueOf(rounded);
		// Scientific notation is returned whole, since cutting it to length would drop the
		// exponent.
		if(string.indexOf('E') > 0)
		{
			return string;
		}
		// Integer digits, plus the point, plus precisionPlaces, plus one for a minus sign. For
		// -3.14 with 2 places this gives 5 characters.
		int sigDigits = Math.max(precisionPlaces, 0) + 1 + new Integer(Math.abs((int)rounded)).toString().length();
		if(rounded < 0) sigDigits++;
		if (string.length() > sigDigits)
		{
			string = string.substring(0, sigDigits);
		}
		while (string.endsWith("0"))
		{
			string = string.substring(0, string.length() - 1);
		}
		if (string.endsWith("."))
		{
			string = string.substring(0, string.length() - 1);
		}
		return string;
	}
	
	public int getPrecisionPlaces()
	{
		return precisionPlaces;
	}

	public void setPrecisionPlaces(int precision)
	{
		precisionPlaces = precision;
		// The increment is 10 to the power of -precision: 2 gives 0.01, and -1 gives 10.
		precisionIncrement = 1.0d;
		for (int i = 0; i < precisionPlaces; i++)
		{
			precisionIncrement /= 10.0d;
		}
		// negative precision rounds to tens, hundreds, ...
		for (int i = 0; i < -precisionPlaces; i++)
		{
			precisionIncrement *= 10.0d;
		}
	}	
}
