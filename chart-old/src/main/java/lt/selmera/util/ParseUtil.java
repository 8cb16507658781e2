/*
 * Converts chart settings between strings and AWT colours, numbers, booleans, font styles,
 * intervals and fill-style names. Every method is static and stands alone, with no shared state.
 * The number parsers catch NumberFormatException and return a default. Unknown colour names become
 * a random colour, and unknown styles become plain.
 */
package lt.selmera.util;

import java.awt.Color;
import java.awt.Font;
import java.util.StringTokenizer;

public class ParseUtil {

	/**
	 * Lower-cases the name and treats null as "random". It then tries "random", then
	 * "transparent", then a public static field of Color with that exact name, then a
	 * seven-character "#rrggbb" hex code. Anything else gets a random colour.
	 */
	public static Color getColor(String name) {
		Color result = null;
		if (name == null)
			name = "random".toLowerCase();
		else
			name = name.toLowerCase();

		if (name.equals("random")) {
			// Math.random() is below 1, so each truncated component falls in 0 to 254.
			int r = (int) (Math.random() * 255);
			int g = (int) (Math.random() * 255);
			int b = (int) (Math.random() * 255);
			result = new Color(r, g, b);
		} else if (name.equals("transparent"))
			result = new Color(0, 0, 0, 0);
		else {
			try {
				// The name is already lower-cased, so only lower-case fields such as "red" can
				// match here. Any lookup failure drops into the catch.
				result = (Color) Class.forName("java.awt.Color").getField(name).get(null);
			} catch (Exception e) {
				// Example: "#ff8000" parses to 0xFF8000, which gives an opaque colour with red
				// 255, green 128 and blue 0.
				if (name != null && name.length() > 0 && name.startsWith("#") && name.length() == 7) {
					String hexR = name.substring(1, 7);
					Integer rgb = Integer.valueOf(hexR, 16);
					result = new Color(rgb.intValue());
				} else {
					int r = (int) (Math.random() * 255);
					int g = (int) (Math.random() * 255);
					int b = (int) (Math.random() * 255);
					result = new Color(r, g, b);
				}
			}
		}
		return result;
	}

	public static double parseDouble(String val) {
		double result = 0;
		try {
			result = Double.parseDouble(val);
		} catch (NumberFormatException ex) {
			result = 0;
		}
		return result;
	}

	public static float parseFloat(String val) {
		float result = 0;
		try {
			result = Float.parseFloat(val);
		} catch (NumberFormatException e) {
			result = 0;
		}
		return result;
	}

	public static int parseInteger(String val) {
		return parseInteger(val, 0);
	}

	/**
	 * Text that is not a plain integer, such as "12px", returns dDefault.
	 */
	public static int parseInteger(String val, int dDefault) {
		try {
			return Integer.parseInt(val);
		} catch (NumberFormatException e) {
			return dDefault;
		}
	}

	/**
	 * Only "true" in any letter case gives true. A null val throws NullPointerException from
	 * toLowerCase.
	 */
	public static boolean parseBoolean(String val) {
		boolean result = false;
		if (val.toLowerCase().equals("true"))
			result = true;
		return result;
	}

	/**
	 * Counts the tokens, including ':' delimiters, and relies on the colon being the middle token.
	 * Example: "1:5" gives c = 3, so the first loop takes "1", the colon is skipped, and the
	 * second loop takes "5". Input without a colon returns two empty strings.
	 */
	public static Object[] getInterval(String value) {
		StringTokenizer st = new StringTokenizer(value, ":", true);
		String element;
		Object[] arr = new Object[2];
		arr[0] = "";
		arr[1] = "";

		int c = st.countTokens();
		int i = 0;
		while (i < c / 2) {
			element = st.nextToken();
			arr[0] += element;
			i++;
		}

		element = st.nextToken(); // ':'

		i = c / 2;
		while (i < c - 1) {
			element = st.nextToken();
			arr[1] += element;
			i++;
		}
		return arr;
	}

	/**
	 * Matching ignores case. Null or unrecognised text gives Font.PLAIN.
	 */
	public static int getStyle(String value) {
		if (value != null) {
			if (value.toLowerCase().equals("plain"))
				return Font.PLAIN;
			else if (value.toLowerCase().equals("italic"))
				return Font.ITALIC;
			else if (value.toLowerCase().equals("bold"))
				return Font.BOLD;
			else if (value.toLowerCase().equals("bolditalic"))
				return Font.ITALIC | Font.BOLD;
		}
		return Font.PLAIN;
	}

	/**
	 * Does the reverse of getStyle(String). Any other style value maps to "plain".
	 */
	public static String getStyle(int style) {
		String styleStr = "";
		switch (style) {
			case Font.PLAIN : {
				styleStr = "plain";
				break;
			}
			case Font.ITALIC : {
				styleStr = "italic";
				break;
			}
			case Font.BOLD : {
				styleStr = "bold";
				break;
			}
			case (Font.ITALIC | Font.BOLD) : {
				styleStr = "bolditalic";
				break;
			}
			default : {
				styleStr = "plain";
			}
		}
		return styleStr;
	}

	/**
	 * Pads each component to two hex digits and drops alpha. Example: Color(255, 8, 0) gives
	 * "#ff0800".
	 */
	public static String getColor(Color color) {
		if (color != null) {
			String r = Integer.toHexString(color.getRed());
			String g = Integer.toHexString(color.getGreen());
			String b = Integer.toHexString(color.getBlue());

			if (r.length() == 1)
				r = "0" + r;
			if (g.length() == 1)
				g = "0" + g;
			if (b.length() == 1)
				b = "0" + b;
			return "#" + r + g + b;
		}
		return "white";
	}

	/**
	 * Code 2 gives "gradient" and code 5 gives "hatch". Code 3 and every other value give
	 * "simple".
	 */
	public static String getFillStyle(int style) {
		String result = "simple";
		switch (style) {
			case 3 : {
				result = "simple";
				break;
			}
			case 2 : {
				result = "gradient";
				break;
			}
			case 5 : {
				result = "hatch";
				break;
			}
		}
		return result;
	}
}
