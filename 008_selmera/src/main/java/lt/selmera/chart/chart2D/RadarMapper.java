package lt.selmera.chart.chart2D;

import java.util.Enumeration;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel1D;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.util.ObjectArray;

/**
 * A RadarMapper.
 *
 *
 */
public class RadarMapper implements ChartDataModelListener {
	/** Radar radius. */
	protected final double radius = .4;

	/** Static linear Y-Axis mapper. */
	protected final AxisMapper axisMapper;

	/** Array of registered models. */
	protected ObjectArray models = new ObjectArray();

	/** Axis count. */
	protected int axisCount;

	/** Initial axis position. */
	protected double initAngle = 0.0;
	
	public double corection=1;

	/** Creates new mapper with given static Y-Axis mapper. */
	public RadarMapper(AxisMapper axisMapper) {
		this.axisMapper = axisMapper;
	}

	/** Returns attached Axis mapper. */
	public AxisMapper getAxisMapper() {
		return axisMapper;
	}

	/** Returns number of axis. */
	public int getAxisCount() {
		return axisCount;
	}

	/**
	 * Maps given point.
	 *
	 * @param i
	 *            int axis index
	 * @param value
	 *            value to be mapped
	 */
	public PolarPoint map(int i, Object value) {
		return mapAxis(i, axisMapper.map(value));
	}

	/**
	 * Maps given point.
	 *
	 * @param i
	 *            int axis index
	 * @param value
	 *            value to be mapped
	 * @param e
	 *            PolarPoint element to reuse
	 */
	public PolarPoint map(int i, Object value, PolarPoint e) {
		return mapAxis(i, axisMapper.map(value), e);
	}

	/**
	 * Maps given point.
	 *
	 * @param i
	 *            int axis index
	 * @param x
	 *            double coordinate to be mapped
	 */
	public PolarPoint mapAxis(int i, double x) {
		// Axis i sits at angle 2*PI*i/axisCount plus initAngle. With 4 axes, axis 1 sits at PI/2
		// plus initAngle. The radius is x scaled by 0.4 and corection. With axisCount 0 the angle
		// is NaN or infinite.
		return new PolarPoint(Math.PI * 2 * i / axisCount + initAngle, x
				* radius * corection);
	}

	/**
	 * Maps given point.
	 *
	 * @param i
	 *            int axis index
	 * @param value
	 *            double coordinate to be mapped
	 * @param e
	 *            PolarPoint element to reuse
	 */
	public PolarPoint mapAxis(int i, double value, PolarPoint e) {
		// Uses the same angle and radius formulas as mapAxis(int, double), written into the reused
		// element.
		e.a = value * radius * corection;
		e.b = Math.PI * 2 * i / axisCount + initAngle;
		return e;
	}

	/** Sets initial axis position. */
	public void setInitAxisPosition(double a) {
		initAngle = a;

	}

	/** Returns initial axis position. */
	public double getInitAxisPosition() {
		return initAngle;
	}

	/** Regsiter model to axis mapper. */
	public void registerModel(ChartDataModel1D model) {
		// The contains check keeps a model from being listened to or counted twice.
		if (!models.contains(model)) {
			model.addListener(this);
			models.addElement(model);
			updateAxisCount();
		}
	}

	/** Unregister model from axis mapper. */
	public void unregisterModel(ChartDataModel1D model) {
		if (models.contains(model)) {
			models.removeElement(model);
			model.removeListener(this);
			updateAxisCount();
		}
	}

	/**
	 * Any data change may alter a model's value count, so the axis count is recomputed.
	 */
	public void modelChanged(ChartDataModelChangeEvent e) {
		updateAxisCount();
	}

	// ----------------------------------------------------------------------------
	// Private methods
	// ----------------------------------------------------------------------------

	/** Upadates axis count. */
	private void updateAxisCount() {
		// The axis count is the largest value count among the registered models. For example,
		// models with 5 and 7 values give 7 axes.
		axisCount = 0;
		Enumeration e = models.elements();
		while (e.hasMoreElements()) {
			ChartDataModel1D m = (ChartDataModel1D) e.nextElement();

			axisCount = Math.max(axisCount, m.getValueCount());
		}

	}
}
