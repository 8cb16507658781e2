package lt.selmera.chart.util;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.StringTokenizer;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.style.enums.PaintMode;

/**
 * Parsing and formatting helpers for colors, numbers and styles.<br/>
 * Special identificator "transparent" allows to
 * create an Color instance with transparency=0.<br/>
 * 
 */
public final class ParseUtil {

	private ParseUtil() {
		// empty constructor
	}

	/**
	 * Parses specified text to a Color.<br/>
	 * <br/>
	 * Supported formats:<br/>
	 * "transparent" - returns an Color instance with transparency=0.<br/>
	 * "random" - returns a randomly created Color instance.<br/>
	 * "#FF00FF" - returns an Color constructed of RGB integer value 0xFF00FF.<br/>
	 * "pink" - static field of the Color class.<br/>
	 * <br/>
	 * Defaults to a randomly created Color instance.
	 * 
	 * @param str Color value to be parsed.
	 * 
	 * @return parsed Color or a randomly created Color instance.
	 */
	public static Color getColor(String str) {
		// A null input is treated as "random". Lowercasing makes the later field lookup
		// case-insensitive, so "PINK" and "pink" resolve to the same Color field.
		String input = str == null ? "random" : str.toLowerCase();
		Color color = null;
		if (input.equals("random")) {
			// 1. check for a "random" label
			int r = (int) (255.0 * Math.random());
			int g = (int) (255.0 * Math.random());
			int b = (int) (255.0 * Math.random());
			color = new Color(r, g, b);
		} else if (input.equals("transparent")) {
			// 2. check for a "transparent" label
			color = new Color(0, 0, 0, 0);
		} else {
			try {
				// 3. check for a known color through reflection
				Field f = Color.class.getField(input);
				// Reads a static field, so no instance is needed. Any failure falls through to the
				// catch below, including a missing field or a field that is not a Color.
				color = (Color) f.get(null);
			} catch (Exception e) {
				// 4. otherwice check for # supplemented integer
				//    representation of a color
				if (input.length() > 0 && input.startsWith("#")
						&& input.length() == 7) {
					// This runs inside the catch block, so a non-hex value such as "#zzzzzz"
					// throws NumberFormatException to the caller. Example: "#ff00ff" parses to
					// 0xFF00FF, which is 16711935.
					int clr = Integer.parseInt(input.substring(1, 7), 16);
					color = new Color(clr);
				}
				// 5. finally create a random color instance
				else {
					// Any unrecognised text gives a different random color on each call.
					int r = (int) (255.0 * Math.random());
					int g = (int) (255.0 * Math.random());
					int b = (int) (255.0 * Math.random());
					color = new Color(r, g, b);
				}
			}
		}
		return color;
	}

	/**
	 * Parses double numeric values.
	 * 
	 * @param str Value to be parsed.
	 * 
	 * @return Parsed value or zero if parse failed.
	 */
	public static double parseDouble(String str) {
		double value;
		try {
			value = Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			value = 0.0;
		}
		return value;
	}

	/**
	 * Parses float numeric values.
	 * 
	 * @param str Value to be parsed.
	 * 
	 * @return Parsed value or zero if parse failed.
	 */
	public static float parseFloat(String str) {
		float value;
		try {
			value = Float.parseFloat(str);
		} catch (NumberFormatException nfe) {
			value = 0.0f;
		}
		return value;
	}

	/**
	 * Parses integer numeric values.
	 * 
	 * @param str Value to be parsed.
	 * 
	 * @return Parsed value or zero if parse failed.
	 */
	public static int parseInteger(String str) {
		return parseInteger(str, 0);
	}

	/**
	 * Parses integer numeric values.
	 * 
	 * @param str Value to be parsed.
	 * @param def Value to be retuned if parse fails.
	 * 
	 * @return Parsed value of a default value if parse failed.
	 */
	public static int parseInteger(String str, int def) {
		int value;
		try {
			value = Integer.parseInt(str);
		} catch (NumberFormatException nfe) {
			value = def;
		}
		return value;
	}

	/**
	 * Parses a boolean value.
	 */
	public static boolean parseBoolean(String str) {
		// Only "true", in any letter case, gives true. A null input throws NullPointerException.
		return (str.toLowerCase().equals("true") ? true : false);
	}

	/**
	 * Splits an interval to both bounds as objects.
	 * 
	 * @param str String to be converted.
	 * @return Array of objects, corresponding scaling.getBounds() interval.
	 */
	public static Object[] getInterval(String str) {
		// Delimiters are returned as tokens. For "1:5" the tokens are "1", ":" and "5", so count
		// is 3: the first half gives "1", the colon is skipped, and the rest gives "5". Input
		// without ":" yields two empty strings. An empty string throws NoSuchElementException at
		// the skip.
		StringTokenizer tokenizer = new StringTokenizer(str, ":", true);
		Object[] interval = new Object[] { "", "" };
		int count = tokenizer.countTokens();

		for (int i = 0; i < count / 2; i++) {
			String temp = tokenizer.nextToken();
			interval[0] = interval[0] + temp;
		}
		tokenizer.nextToken();
		for (int i = count / 2; i < count - 1; i++) {
			String temp = tokenizer.nextToken();
			interval[1] = interval[1] + temp;
		}

		return interval;
	}

	/**
	 * Converts String to a font style value.
	 * 
	 * @param style Style description.
	 * @return Corresponding style value.
	 */
	public static int getStyle(String style) {
		// Unknown or null descriptions map to 0, the same as "plain". Bold is 1 and italic is 2,
		// so 3 is both.
		if (style != null) {
			// plain style
			if (style.toLowerCase().equals("plain"))
				return 0;

			// italic style
			if (style.toLowerCase().equals("italic"))
				return 2;

			// bold style
			if (style.toLowerCase().equals("bold"))
				return 1;

			// bold italic style
			if (style.toLowerCase().equals("bolditalic"))
				return 3;
		}
		return 0;
	}

	/**
	 * Converts a font style value to String.
	 * 
	 * @param style Style value.
	 * @return Corresponding style description.
	 */
	public static String getStyle(int style) {
		// Unknown values fall back to "plain", so this is the inverse of getStyle(String) only for
		// 0 to 3.
		switch (style) {
		case 1:
			return "bold";
		case 2:
			return "italic";
		case 3:
			return "bolditalic";
		case 0:
			return "plain";
		default:
			return "plain";
		}
	}

	/**
	 * Converts Color to String.
	 * 
	 * @param color Color.
	 * @return Corresponding color description.
	 */
	public static String getColor(Color color) {
		if (color != null) {
			String r = Integer.toHexString(color.getRed());
			String g = Integer.toHexString(color.getGreen());
			String b = Integer.toHexString(color.getBlue());
			// Pads each channel to two hex digits. Example: red 10 gives "a", which becomes "0a".
			// Alpha is not written.
			if (r.length() == 1)
				r = '0' + r;
			if (g.length() == 1)
				g = '0' + g;
			if (b.length() == 1)
				b = '0' + b;
			return "#" + r + g + b;
		} else {
			return "white";
		}
	}

	/**
	 * Converts PaintMode value to String.
	 * 
	 * @param mode Paint Mode.
	 * @return Corresponding paint mode description.
	 */
	public static String getFillStyle(PaintMode mode) {

		// A null mode throws NullPointerException, as a switch on an enum always does.
		switch (mode) {
		case FILL_PAINT:
			return "simple";
		case GRADIENT_PAINT:
			return "gradient";
		case HATCH_PAINT:
			return "hatch";
		default:
			return "simple";
		}
	}

	/**
	 * Sort method: comparator.
	 * 
	 * @return true when first is smaller than second.
	 */
	public static boolean isSmaller(Object a, Object b) {
		boolean isSmaller = false;
		try {
			if (a instanceof Date && b instanceof Date)
				isSmaller = ((Date) a).getTime() < ((Date) b).getTime();
			else if (a instanceof Number && b instanceof Number) {
				double val1 = ((Number) a).doubleValue();
				double val2 = ((Number) b).doubleValue();
				// Numbers that DoubleComparator considers equal are not treated as smaller, even
				// if val1 < val2.
				isSmaller = val1 < val2
						? !DoubleComparator.equals(val1, val2)
						: false;
			} else if (a == null || b == null) {
				isSmaller = false;
			} else if (a.getClass().getName().compareTo(b.getClass().getName()) == 0) {
				isSmaller = false;
			} else {
				isSmaller = true;
			}
		} catch (Exception ex) {
			isSmaller = false;
		}
		return isSmaller;
	}

}
