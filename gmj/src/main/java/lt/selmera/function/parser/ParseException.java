package lt.selmera.function.parser;

/**
 * Thrown when a function body cannot be parsed; the message gives the place.
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
