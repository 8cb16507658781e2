package lt.selmera.chart.mapper;

import lt.selmera.math.geom.PolarPoint;

/**
 * The RadarMapper class maps value locations to data points on Radar chart.
 * <p>
 * This class distributes the axes equally across Radar chart.
 * <p>
 * In Radar charts, each axis point corresponds to a single value. Each axis can have it's
 * own range value. Thus, all the axis can have different scales.
 */
public class RadarMapper extends AbstractRadarMapper
{
	private static final long serialVersionUID = 3367360288053654448L;

	public RadarMapper(AxisMapper axisMapper)
	{
		super(axisMapper);
	}

	public PolarPoint map(Double axisAngleValue, Object value)
	{	
		double radius = map(value);
		double angle = axisAngleValue + initAngle;
		return new PolarPoint(angle, radius);
	}	
	
	public Object mapBack(double d)
	{	
		// Inverse of map(): divides by the same 0.4 factor, so the two factors must stay equal for
		// values to round-trip.
		return axisMapper.mapBack(d / 0.4);
	}

	public double map(Object value)
	{	
		// The axis mapper result is scaled by 0.4 to give the radius; for example 1.0 maps to 0.4.
		return axisMapper.map(value) * 0.4;
	}	
	
	public PolarPoint mapAxis(Integer axisCategory, Object category)
	{
		double radius = axisMapper.map(category) * 0.4;
		// Axes are spaced evenly round the circle. With axisCount 4, axis 1 lands at PI/2 plus
		// initAngle.
		double angle = 2 * Math.PI * axisCategory / axisCount + initAngle;
		return new PolarPoint(angle, radius);
	}
	
	public PolarPoint mapAxis(Integer axisCategory, Double angle, PolarPoint axisPoint)
	{
		// The radius comes from the second argument times 0.4. The angle is then recomputed from
		// the axis index, and axisPoint is not read.
		double radius = angle * 0.4;
		angle = 2 * Math.PI * axisCategory / axisCount + initAngle;
		return new PolarPoint(angle, radius);
	}
	
	public void setRange(double min, double max)
	{
		if(axisMapper instanceof MathAxisMapper)
			((MathAxisMapper) axisMapper).setRange(min, max);
	}
	
	public Range<Double> getRange()
	{
		// Only a MathAxisMapper carries a range. For any other mapper this returns null and
		// setRange does nothing.
		if(axisMapper instanceof MathAxisMapper)
			return ((MathAxisMapper) axisMapper).getRange();
		else
			return null;
	}
}
