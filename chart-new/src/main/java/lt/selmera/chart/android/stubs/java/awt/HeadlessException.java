package lt.selmera.chart.android.stubs.java.awt;

/**
 * Thrown where a display is needed and there is none.
 */
public class HeadlessException extends UnsupportedOperationException {
	private static final long serialVersionUID = 1L;

	public HeadlessException() {
	}

	public HeadlessException(String msg) {
		super(msg);
	}
}
