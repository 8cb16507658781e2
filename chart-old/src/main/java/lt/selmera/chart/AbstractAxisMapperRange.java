package lt.selmera.chart;

import java.io.Serializable;

import lt.selmera.util.DefaultListenerList;

/**
 * Base abstract class containing implementations of change event firing methods and isAdjusting property. Changes intercepting
 * (setRange method) should manually check isAdjusting property and fire appropriate events if it's necessary.
 */
public abstract class AbstractAxisMapperRange implements AxisMapperRange, Serializable {

	/**
	 * The fire methods cast getListeners() to AxisMapperRangeListener[], so the list is created
	 * with that element type.
	 */
	private final DefaultListenerList listeners = new DefaultListenerList(new AxisMapperRangeListener[0]);
	private boolean adjusting;

	/* (non-Javadoc)
	 * @see lt.selmera.chart.AxisMapperRange#addListener(lt.selmera.chart.AxisMapperRangeListener)
	 */
	public void addListener(AxisMapperRangeListener l) {
		// A null listener is silently ignored, both here and in removeListener.
		if (l != null) {
			listeners.addListener(l);
		}
	}

	/* (non-Javadoc)
	 * @see lt.selmera.chart.AxisMapperRange#removeListener(lt.selmera.chart.AxisMapperRangeListener)
	 */
	public void removeListener(AxisMapperRangeListener l) {
		if (l != null) {
			listeners.removeListener(l);
		}
	}

	/* (non-Javadoc)
	 * @see lt.selmera.chart.AxisMapperRange#getMinimum()
	 */
	public abstract double getMinimum();

	/* (non-Javadoc)
	 * @see lt.selmera.chart.AxisMapperRange#getMaximum()
	 */
	public abstract double getMaximum();

	/* (non-Javadoc)
	 * @see lt.selmera.chart.AxisMapperRange#setMinimum(double)
	 */
	public abstract void setMinimum(double minimum);

	/* (non-Javadoc)
	 * @see lt.selmera.chart.AxisMapperRange#setRange(double, double)
	 */
	public abstract void setRange(double start, double end);

	/* (non-Javadoc)
	 * @see lt.selmera.chart.AxisMapperRange#setExtent(double)
	 */
	public abstract void setExtent(double value);

	/* (non-Javadoc)
	 * @see lt.selmera.chart.AxisMapperRange#isAdjusting()
	 */
	public boolean isAdjusting() {
		return adjusting;
	}

	/* (non-Javadoc)
	 * @see lt.selmera.chart.AxisMapperRange#setIsAdjusting(boolean)
	 */
	public void setIsAdjusting(boolean value) {
		// The flag is stored before notifying, so listeners read the new value from isAdjusting.
		// rangeAdjusting fires on every call, even when the value is unchanged.
		adjusting = value;
		fireRangeAdjusting();
	}

	protected void fireRangeAdjusting() {
		AxisMapperRangeListener[] lst = (AxisMapperRangeListener[]) listeners.getListeners();
		for (int i = 0; i < lst.length; i++) {
			lst[i].rangeAdjusting(this);
		}
	}

	/**
	 * Subclasses fire this and rangeChanged from their setters. Checking isAdjusting before firing
	 * is left to them.
	 */
	protected void fireRangeShifted() {
		AxisMapperRangeListener[] lst = (AxisMapperRangeListener[]) listeners.getListeners();
		for (int i = 0; i < lst.length; i++) {
			lst[i].rangeShifted(this);
		}
	}

	protected void fireRangeChanged() {
		AxisMapperRangeListener[] lst = (AxisMapperRangeListener[]) listeners.getListeners();
		for (int i = 0; i < lst.length; i++) {
			lst[i].rangeChanged(this);
		}
	}
}
