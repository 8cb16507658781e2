package lt.selmera.chart.android.stubs.java.awt;

import java.util.EventObject;

/**
 * Base class for the AWT-style events.
 */
public class AWTEvent extends EventObject {

	private static final long serialVersionUID = -9192318566866212847L;

	/**
	 * Event type code that Component.dispatchEvent routes on, for example 500 to 506 for mouse
	 * events and 101 for resize.
	 */
	protected int id;
	protected boolean consumed = false;

	public int getID() {
		return id;
	}

	/**
	 * Constructs an <code>AWTEvent</code> object.
	 *
	 * @param source the object the event originated from
	 * @param id the event type identifier
	 */
	public AWTEvent(Object source, int id) {
		super(source);
		this.id = id;
	}
}
