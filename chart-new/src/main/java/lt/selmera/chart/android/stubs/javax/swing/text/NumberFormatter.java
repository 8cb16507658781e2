/*
 * Turns a value into text through the DecimalFormat given at construction.
 */
package lt.selmera.chart.android.stubs.javax.swing.text;

import java.text.DecimalFormat;
import java.text.Format;

public class NumberFormatter {
	private Format format;
	
	public NumberFormatter(DecimalFormat currency_format) {
		setFormat(currency_format);
	}

	private void setFormat(Format currency_format) {
		this.format = currency_format;
	}

	public Format getFormat() {
		return format;
	}
	
	/**
	 * Null gives an empty string and a null format falls back to toString; otherwise, with pattern
	 * "0.00", 3.14159 becomes "3.14".
	 */
	public String valueToString(Object value_to_conver) {
        if (value_to_conver == null) {
            return "";
        }

        Format format = getFormat();
        if (format == null) {
            return value_to_conver.toString();
        }

        return format.format(value_to_conver);
    }
}
