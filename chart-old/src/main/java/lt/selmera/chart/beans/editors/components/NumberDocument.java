/*
 * Filters text inserted into a Swing document so that only digits get in, plus the default
 * locale's minus sign and its decimal, grouping or monetary separators where the two constructor
 * flags allow them; any other character rejects the whole insertion with a beep.
 */
package lt.selmera.chart.beans.editors.components;

import java.awt.Toolkit;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import lt.selmera.chart.AbstractChartObject;

public class NumberDocument extends PlainDocument {

	private Toolkit toolkit;
	private NumberFormat numberFormat;
	private DecimalFormatSymbols formatSymbols;
	private boolean allowDecimal = true;
	private boolean allowMinus = true;
	public static int instanceCount = 0;

	public NumberDocument(boolean allowDecimal, boolean allowMinus){
		super();
		toolkit = Toolkit.getDefaultToolkit();
		numberFormat = NumberFormat.getNumberInstance();
		formatSymbols = new DecimalFormatSymbols();
		this.allowDecimal = allowDecimal;
		this.allowMinus = allowMinus;
		// The static count rises only while AbstractChartObject.sharedFlag is set.
		if (AbstractChartObject.sharedFlag)
			instanceCount++;
	}
	
	// Inserts the text only if every character is a digit or an allowed sign/separator; otherwise beeps.
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException{
		char[] source = str.toCharArray();
		char[] result = new char[source.length];
		int j=0;
		for (int i=0; i<result.length; i++) {
			if (!Character.isDigit(source[i])){
				if (source[i] == formatSymbols.getMinusSign() && allowMinus ) {
					result[j++] = source[i];
				} else if (source[i] == formatSymbols.getDecimalSeparator() && allowDecimal) {
					result[j++] = source[i];
				} else if (source[i] == formatSymbols.getGroupingSeparator() && allowDecimal) {
					result[j++] = source[i];
				} else if (source[i] == formatSymbols.getMonetaryDecimalSeparator() && allowDecimal) {
					result[j++] = source[i];
				} else {
					// Returning here drops the whole string, so pasting 12a3 inserts nothing, not
					// 123.
					toolkit.beep();
					return;
				}
			} else {
				result[j++] = source[i];
			}
		}
		// Reaching here means every character was copied, so j equals the input length.
		super.insertString(offset, new String(result, 0, j), attr);
	}
	
	
}
