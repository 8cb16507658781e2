package lt.selmera.chart.models;

import java.util.EventObject;

/**
 * A change of a data model: points added, changed or deleted.
 */
public class DataModelChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/**
	 * What happened to the data.
	 */
	public enum DataModelEvent {
		ADDED, CHANGED, DELETED
	}

	private final DataModelEvent type;

	/**
	 * The model the change is reported for; a model that passes on another model's event sets
	 * itself here.
	 */
	public Object source;

	public DataModelChangeEvent(Object source, DataModelEvent type) {
		super(source);
		this.source = source;
		this.type = type;
	}

	@Override
	public Object getSource() {
		return source;
	}

	public DataModelEvent getType() {
		return type;
	}
}
