/*
 * Turns label templates into text for one data point. A number or date is formatted directly. A
 * string is scanned for $...$ placeholders, which become the point index, row or column, a column
 * value from the model, or the result of a formula over the point's values. These values are first
 * gathered into one reused Double buffer: format(Object, int) reads them from an array model, and
 * format(String, int, int) from a matrix model. The date and number formats are created on first
 * use with defaults and can be given new patterns.
 */
package lt.selmera.chart.marker;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import lt.selmera.chart.android.stubs.javax.swing.text.NumberFormatter;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.math.FormulaParser;
import lt.selmera.math.FormulaUtil;

public class LabelFormatter implements Serializable {
	private static final long serialVersionUID = -8027090867736479348L;

	private DataModel model;
	private SimpleDateFormat dateFormat;
	private NumberFormatter numberFormat;
	private Double[] tempDoubleArray;
	
	public LabelFormatter(DataModel model) {
		this.model = model;
	}
		
	public String format(Object value, int i) {
		return formatString(value, getArrayData(i), i, 0, 0);
	}
	/**
	 * Fills the buffer with point i's value in each column index k. The model must be an
	 * ArrayDataModel or the cast fails.
	 */
	private Double[] getArrayData(int i) {
		int size = model.getValuesInPoint();
		// The buffer is reused and reallocated only when the value count changes. Non-numeric
		// values leave a slot null.
		if (tempDoubleArray == null || tempDoubleArray.length != size) {
			tempDoubleArray = new Double[size];
		}
		for (int k = 0; k < size; k++) {
			Object value = ((ArrayDataModel)model).getValueAt(DataColumnType.getByIndex(k), i);
			if (value instanceof Number) {
				if (value instanceof Double) {
					tempDoubleArray[k] = (Double)value;
				} else {
					tempDoubleArray[k] = ((Number)value).doubleValue();
				}
			} else {
				tempDoubleArray[k] = null;
			}
		}
		return tempDoubleArray;
	}
	
	/**
	 * Works as getArrayData does, but reads a MatrixDataModel at the given series and point.
	 */
	private Double[] getMatrixData(int series, int pt) {
		int size = model.getValuesInPoint();
		if (tempDoubleArray == null || tempDoubleArray.length != size) {
			tempDoubleArray = new Double[size];
		}
		for (int k = 0; k < size; k++) {
			Object value = ((MatrixDataModel)model).getValueAt(DataColumnType.getByIndex(k), series, pt);
			if (value instanceof Number) {
				if (value instanceof Double) {
					tempDoubleArray[k] = (Double)value;
				} else {
					tempDoubleArray[k] = ((Number)value).doubleValue();
				}
			} else {
				tempDoubleArray[k] = null;
			}
		}
		return tempDoubleArray;
	}
	
	private String formatString(Object text, Double[] data, int index, int series, int pt) {
		if(text == null)
			return null;

		if((text instanceof Number) || (text instanceof Date))
			return formatValue(text);

		// The "$" delimiters come back as tokens, so placeholders can be told apart from plain
		// text.
		StringTokenizer st = new StringTokenizer((String)text, "$", true);
		String lastMod = "";
		StringBuffer sb = new StringBuffer();
		while(st.hasMoreTokens()) {
			String token = st.nextToken();
			// For index 3, "Total $index$ pts" splits into "Total ", "$", "index", "$" and " pts",
			// and becomes "Total 3 pts". Two "$" in a row write one literal "$".
			if(token.equals("$") && !lastMod.equals("$")) {
				lastMod = "$";
				continue;
			}
			
			if(token.equals("$") && lastMod.equals("$")) {
				sb.append(token);
				lastMod = "";
				continue;
			}
			
			if(!token.equals("$") && lastMod.equals("$")) {
				lastMod = "";
				if(token.equalsIgnoreCase("index")) {
					sb.append(index);
				}
				else if(token.equalsIgnoreCase("row")) {
					sb.append(series);
				}
				else if(token.equalsIgnoreCase("column")) {
					sb.append(pt);
				}
				else if(FormulaUtil.isVariable(token)) {
					int colIndex = Integer.parseInt(token.substring(1));
					// the value of the column is taken from the model itself
					Object mObj = model.castToArray().getValueAt(DataColumnType.getByIndex(colIndex), index);
					
					sb.append(formatValue(mObj));
				} else {
					try {
						FormulaParser p = new FormulaParser(token);
						p.setDataModel(model);
						Object mObj = p.eval(data);
						sb.append(formatValue(mObj));
					}catch(Exception e) {
						e.printStackTrace();
						throw new RuntimeException("Error while trying to calculate label expression.");
					}
				}
				
				// The next token is skipped unchecked as the closing "$". A template that ends
				// right after a placeholder throws.
				if(st.hasMoreTokens())
					st.nextToken();
				else
					throw new IllegalArgumentException("Couldn't find the closing symbol \"$\" in the expression");
				continue;
			}
			
			sb.append(token);
			lastMod = "";
		} //while
		return sb.toString();
	}
	
	private String formatValue(Object valObj) {
		 try {
			 if(valObj instanceof Date) {
				 return getDateFormat().format((Date)valObj);
			 }else if(valObj instanceof Number) {
				 return getNumberFormat().valueToString(valObj);
		 	 }
			 // Any other value uses toString. A null value fails here and is rethrown as the
			 // formatting error.
			 return valObj.toString();
		 } catch (Exception e) {
			 throw new RuntimeException("Error while formating date or number.");
		 }
	}
	
	public String format(String text, int series, int pt) {
		return formatString(text, getMatrixData(series, pt), 0, series, pt);
	}

	public void setDateFormat(String pattern) {
		if (pattern != null) {
			getDateFormat().applyPattern(pattern);
		}
	}
	
	/**
	 * Sets the pattern for formatting numbers.
	 * @param pattern a pattern of the number. Refer to DecimalFormat class for pattern specifications.
	 */
	public void setNumberFormat(String pattern) {
		if (pattern != null) {
			((DecimalFormat)getNumberFormat().getFormat()).applyPattern(pattern);
		}
	}
	
	private SimpleDateFormat getDateFormat() {
		if (dateFormat == null) {
			// The default uses 24-hour hours, so 15:30 reads "15.30".
			dateFormat = new SimpleDateFormat("yyyy.MM.dd HH.mm");
		}
		return dateFormat;	
	}
	
	private NumberFormatter getNumberFormat() {
		if (numberFormat == null) {
			// The default always writes two decimals but no forced integer digit, so 3.14159 gives
			// "3.14" and 0.5 gives ".50".
			numberFormat = new NumberFormatter(new DecimalFormat("#.00"));
		}
		return numberFormat;	
	}
}
