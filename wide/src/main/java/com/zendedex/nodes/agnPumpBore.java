package com.zendedex.nodes;

/**
 *A pumping well: rate Q [L3/T] (positive for extraction), pumping duration
 *[T], start time (delay) [T] and well radius [L].
 */
public class agnPumpBore extends agnBore {
	private static final long serialVersionUID = 1L;

	private double _q, _time, _delay, _radius;

	public agnPumpBore(double x, double y, String name,
		double q, double time, double delay, double radius) {
		super(x, y, name);
		_q = q;
		_time = time;
		_delay = delay;
		_radius = radius;
	}

	public double getQ() {
		return _q;
	}

	public void setQ(double q) {
		_q = q;
	}

	public double getTime() {
		return _time;
	}

	public void setTime(double time) {
		_time = time;
	}

	public double getDelay() {
		return _delay;
	}

	public void setDelay(double delay) {
		_delay = delay;
	}

	public double getRadius() {
		return _radius;
	}

	public void setRadius(double radius) {
		_radius = radius;
	}

	/**
	 *@return the well as <code>[[name [x, y, z]] Q, time, delay]</code>.
	 */
	public String toString() {
		return "[" + super.toString() + " " + _q + ", " + _time + ", " + _delay + "]";
	}
}
