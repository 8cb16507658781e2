/*
 * Carries an array model's change as an inclusive point range; ChartDataModel passes the same
 * index twice for one point, or 0..count-1 from removeAll.
 */
package lt.selmera.chart.models;

/**
 * A change of the points first..last of an array model, with the values they had before.
 */
public class ArrayDataModelChangeEvent extends DataModelChangeEvent {
	private static final long serialVersionUID = 1L;

	private final int firstPoint;
	private final int lastPoint;
	private final Object[] oldValues;

	public ArrayDataModelChangeEvent(Object source, DataModelEvent type, int firstPoint, int lastPoint) {
		// Leaves getOldValues null, as ChartDataModel's add and removeAll events do.
		this(source, type, firstPoint, lastPoint, null);
	}

	public ArrayDataModelChangeEvent(Object source, DataModelEvent type, int firstPoint, int lastPoint,
			Object[] oldValues) {
		super(source, type);
		this.firstPoint = firstPoint;
		this.lastPoint = lastPoint;
		this.oldValues = oldValues;
	}

	public int getFirstPoint() {
		return firstPoint;
	}

	public int getLastPoint() {
		return lastPoint;
	}

	public Object[] getOldValues() {
		return oldValues;
	}
}
