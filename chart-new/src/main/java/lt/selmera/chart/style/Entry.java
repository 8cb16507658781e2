package lt.selmera.chart.style;

import java.io.Serializable;

/**
 * A stylesheet value that is not serializable itself, written as its key and the parameters
 * that rebuild it (getValue).
 */
public abstract class Entry implements Serializable {
	private static final long serialVersionUID = 1L;

	protected Key key;

	public Entry(Key key) {
		this.key = key;
	}

	public Key getKey() {
		return key;
	}

	/**
	 * The rebuilt value; entries that keep their value another way return null.
	 */
	public Object getValue() {
		return null;
	}
}
