package lt.selmera.chart.android.stubs.java.awt;

/**
 * Thrown when a font file cannot be read.
 */
public class FontFormatException extends Exception {
	private static final long serialVersionUID = 1L;

	public FontFormatException(String reason) {
		super(reason);
	}
}
