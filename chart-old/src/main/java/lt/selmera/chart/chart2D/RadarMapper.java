package lt.selmera.chart.chart2D;

import java.util.Enumeration;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel1D;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.util.ObjectArray;

/**
 * Used by the RadarChart and RadarAxisSet to map data locations into the radar chart
 * polar coordinate system.
 */
public class RadarMapper implements ChartDataModelListener
{
	/**
	 * A full-scale value of 1 reaches 0.4 of the square from its center, i.e. from 0.1 to 0.9 of
	 * its width.
	 */
	protected final double radius = 0.4;
	protected final AxisMapper axisMapper;
	protected ObjectArray models = new ObjectArray();
	protected int axisCount;
	protected double initAngle = 0;

	/**
	 * public double corection are used to align radar axis inside graph area so that all axis would be inside borders
	 * even if angle is increasing.
	 */
	public double corection = 1;

	/**
	 * Construct a radar mapper with the specified axis mapper.
	 */

	public RadarMapper(AxisMapper axisMapper)
	{
		this.axisMapper = axisMapper;
	}

	/**
	 * Get the axis mapper of this radar mapper.
	 */

	public AxisMapper getAxisMapper()
	{
		return axisMapper;
	}

	/**
	 * Get the current axis count of the radar chart.
	 */

	public int getAxisCount()
	{
		return axisCount;
	}

	/**
	 * Map a polar point.
	 */
	public PolarPoint map(int axis, Object value)
	{
		return mapAxis(axis, axisMapper.map(value));
	}

	public PolarPoint map(int axis, Object value, PolarPoint recycledPolarPoint)
	{
		return mapAxis(axis, axisMapper.map(value), recycledPolarPoint);
	}

	public PolarPoint mapAxis(int axis, double value)
	{
		// Axes are spread evenly from initAngle, e.g. with 4 axes axis 1 sits at PI/2, right of
		// center. With no models axisCount is 0 and the angle is not a finite number.
		return new PolarPoint(2 * Math.PI * axis / axisCount + initAngle, value * radius * corection);
	}

	public PolarPoint mapAxis(int axis, double value, PolarPoint recycledPolarPoint)
	{
		// a is the radius and b the angle, as PolarProjector2D reads them. Reusing the point
		// avoids an allocation per mapped value.
		recycledPolarPoint.a = value * radius * corection;
		recycledPolarPoint.b = 2 * Math.PI * axis / axisCount + initAngle;
		return recycledPolarPoint;
	}

	public void setInitAxisPosition(double initAngleInRadians)
	{
		initAngle = initAngleInRadians;
	}

	public double getInitAxisPosition()
	{
		return initAngle;
	}

	/**
	 * Tell the mapper that the specified model is in use.
	 */

	public void registerModel(ChartDataModel1D model)
	{
		// Duplicates are ignored so the mapper listens to each model only once.
		if(models.contains(model))
			return;
		model.addListener(this);
		this.models.addElement(model);
		updateAxisCount();
	}

	/**
	 * Tell the mapper that the specifed model is no longer in use.
	 */

	public void unregisterModel(ChartDataModel1D model)
	{
		if(!models.contains(model))
			return;
		this.models.removeElement(model);
		model.removeListener(this);
		updateAxisCount();
	}

	public void modelChanged(ChartDataModelChangeEvent event)
	{
		// Any model change may alter its value count.
		updateAxisCount();
	}

	private void updateAxisCount()
	{
		// The axis count is the largest value count over all registered models; it is 0 when none
		// are registered.
		axisCount = 0;
		for(Enumeration e = models.elements(); e.hasMoreElements();)
		{
			ChartDataModel1D model = (ChartDataModel1D) e.nextElement();
			axisCount = Math.max(axisCount, model.getValueCount());
		}
	}
}
