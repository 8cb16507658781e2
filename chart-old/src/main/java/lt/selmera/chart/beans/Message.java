/*
 * Holds one customizer header message: a type set at construction, compared against the four
 * constants, and text that can be changed; because equals is not overridden, list lookups match
 * only the same instance.
 */
package lt.selmera.chart.beans;

public class Message {
	public static final int PLAIN_MESSAGE = -1;
	public static final int ERROR_MESSAGE = 0;
	public static final int INFORMATION_MESSAGE = 1;
	public static final int WARNING_MESSAGE = 2;

	private int type;
	private String text;

	public Message (int type, String text) {
		this.type = type;
		this.text = text;
	}

	public void setText (String text) {
		this.text = text;
	}

	public String getText () {
		return text;
	}

	public int getType () {
		return type;
	}
}
