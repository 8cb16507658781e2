package lt.selmera.chart;

import java.io.Serializable;

import lt.selmera.util.DefaultListenerList;

/**
 * Pure abstract implementation for {@link AxisMapper} implementation. It consistently handles projection bounds mapping.
 */
public abstract class AbstractAxisMapper implements AxisMapper, Serializable {

	/**
	 * fireMappingChanged casts getListeners() to AxisMapperListener[], so the list is created with
	 * that element type.
	 */
	private final DefaultListenerList listeners = new DefaultListenerList(new AxisMapperListener[0]);
	private SimpleAxisMapperRange projectionRange;

	/**
	 * Default constructor.
	 */
	public AbstractAxisMapper() {
		projectionRange = new SimpleAxisMapperRange();
	}

	/**
	 * A null listener is silently ignored, both here and in removeListener.
	 */
	public void addListener(AxisMapperListener l) {
		if (l != null) {
			listeners.addListener(l);
		}
	}

	public void removeListener(AxisMapperListener l) {
		if (l != null) {
			listeners.removeListener(l);
		}
	}

	protected void fireMappingChanged() {
		AxisMapperListener[] lst = (AxisMapperListener[]) listeners.getListeners();
		for (int i = 0; i < lst.length; i++) {
			lst[i].mappingChanged(this);
		}
	}

	/**
	 * Returns null unless a subclass provides reverse mapping.
	 */
	public Object mapBack(double value) {
		return null;
	}

	/**
	 * sets projection bound to <code>projectionRange</code> object.
	 * @param l - left bound
	 * @param r - right bound
	 */
	public void setProjectionRange(double l, double r) {
		// Only the stored range changes. This mapper fires no mappingChanged here itself.
		projectionRange.setRange(l, r);
	}

	/**
	 * returns AxisMapperRange object that contains left and right bounds of the projection.
	 * @return AxisMapperRange object.
	 */
	public AxisMapperRange getProjectionRange() {
		return projectionRange;
	}

	public abstract String formatKey(Object key);

	public abstract double map(Object key);

	public abstract AxisScale getScale();
}
