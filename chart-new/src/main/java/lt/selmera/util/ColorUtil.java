package lt.selmera.util;

import java.util.ArrayList;

import lt.selmera.chart.android.stubs.java.awt.Color;

public final class ColorUtil {

	/**
	 * Paired by index with pureColorNames, so both arrays must stay the same length and order.
	 */
	public static Color[] pureColors = new Color[] {
			new Color(129, 0, 0), new Color(255, 0, 0),
			new Color(255, 192, 0), new Color(255, 255, 0),
			new Color(146, 208, 80), new Color(0, 173, 80),
			new Color(0, 176, 240), new Color(0, 112, 192),
			new Color(0, 32, 96), new Color(112, 48, 160) };
	
	public static String[] pureColorNames = new String[] {
		"Dark red",
		"Red",
		"Dark yellow",
		"Yellow",
		"Liht green",
		"Green",
		"Cyan",
		"Blue",
		"Dark blue",
		"Purple"};
		
	/**
	 * brightness multiplies the HSB brightness: 0.6 times 1.5 gives 0.9, and 0.8 times 1.5 is
	 * capped at 1. Only the upper bound is clamped.
	 */
	public static Color changeBrightness(Color color, double brightness) {
		float[] data = new float[3];
		
		Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), data);
		data[2] *= brightness;
		
		if (data[2] > 1) {
			data[2] = 1;
		}
		return Color.getHSBColor(data[0], data[1], data[2]);
	}

	/**
	 * Same as the Color overload but on a packed int. The alpha byte of the input is not read.
	 */
	public static int changeBrightness(int color, double brightness) {
		float[] data = new float[3];
		
		Color.RGBtoHSB(red(color), green(color), blue(color), data);
		data[2] *= brightness;
		
		if (data[2] > 1) {
			data[2] = 1;
		}
		return Color.HSBtoRGB(data[0], data[1], data[2]);
	}

	
	/**
	 * No clamping: a component outside 0..255 spills into its neighbour. For example, r = 256 sets
	 * the lowest alpha bit. Alpha is always 255.
	 */
	public static int rgbv(int r, int g, int b) {
		return 255 << 24 | r << 16 | g << 8 | b;
	}
	
	/**
	 * Clamps each component to 0..255 before packing, with alpha fixed at 255.
	 */
	public static int rgb(int r, int g, int b) {
		if (r < 0){
			r = 0;
		}
		if (r > 255) {
			r = 255;
		}
		if (g < 0) {
			g = 0;
		}
		if (g > 255) {
			g = 255;
		}
		if (b < 0) {
			b = 0;
		}
		if (b > 255) {
			b = 255;
		}
		return 255 << 24 | r << 16 | g << 8 | b;
	}

	/**
	 * Unclamped like rgbv. An a of 128 or more gives a negative int, which is the normal packed
	 * form.
	 */
	public static int argbv(int a, int r, int g, int b) {
		return a << 24 | r << 16 | g << 8 | b;
	}

	/**
	 * Clamps all four components to 0..255 before packing.
	 */
	public static int argb(int a, int r, int g, int b) {
		if (a < 0) {
			a = 0;
		}
		if (a > 255) {
			a = 255;
		}
		if (r < 0) {
			r = 0;
		}
		if (r > 255) {
			r = 255;
		}
		if (g < 0) {
			g = 0;
		}
		if (g > 255) {
			g = 255;
		}
		if (b < 0) {
			b = 0;
		}
		if (b > 255) {
			b = 255;
		}
		return a << 24 | r << 16 | g << 8 | b;
	}

	/**
	 * Unweighted mean of the three colour bytes, ignoring alpha. Integer division truncates, so
	 * (10 + 10 + 11) / 3 = 10.
	 */
	public static int gray(int argb) {
		return ((argb & 0xff) + ((argb >> 8) & 0xff) + ((argb >> 16) & 0xff)) / 3;
	}
	
	public static int alpha(int argb) {
		// The mask is needed because >> sign-extends when alpha is 128 or more.
		return (argb >> 24) & 0xff;
	}
	
	public static int red(int argb) {
		return (argb >> 16) & 0xff;
	}

	public static int green(int argb) {
		return (argb >> 8) & 0xff;
	}

	public static int blue(int argb) {
		return argb & 0xff;
	}
	
	private static double linearInterp(double i, double a, double b) {
		// Interpolement between a and b. i should be in [0,1]
		i = Math.min(Math.max(i, 0), 1.0);
		return a + ((b - a) * i);
	}
	
	/**
	 * The first n / 2 colours blend negative1 toward negative2, and the rest blend positive1
	 * toward positive2. n <= 0 gives an empty list.
	 */
	public static ArrayList<Color> generateDivergingColors(int n, Color negative1, Color negative2,
	        Color positive1, Color positive2)
	{
		// x : this is the variable from which the color depends and lies in the interval [0 - y]

		float[][] hsb= new float[4][3];

		// negative1: x=0
		// negative2: x=y/2
		Color.RGBtoHSB(negative1.getRed(), negative1.getGreen(), negative1.getBlue(), hsb[0]);
		Color.RGBtoHSB(negative2.getRed(), negative2.getGreen(), negative2.getBlue(), hsb[1]);

		// convert the intervals of the hues to [-0.5,0.5] 
		if (Math.abs(hsb[0][0] - hsb[1][0]) > 0.5) {
			// If the hues are more than half a turn apart, the smaller one is raised by 1 so the
			// blend takes the short way round. For example, 0.9 and 0.1 become 0.9 and 1.1, giving
			// a midpoint of 1.0 (the same hue as 0) instead of 0.5.
			if (hsb[0][0] > hsb[1][0]) hsb[1][0] += 1;
			else hsb[0][0] += 1;
		}

		// positive1: x=y/2 
		// positive2: x=y
		Color.RGBtoHSB(positive1.getRed(), positive1.getGreen(), positive1.getBlue(), hsb[2]);
		Color.RGBtoHSB(positive2.getRed(), positive2.getGreen(), positive2.getBlue(), hsb[3]);

		// convert the intervals of the hues to [-0.5,0.5] 
		if (Math.abs(hsb[2][0] - hsb[3][0]) > 0.5) {
			// Same short-way adjustment for the positive pair.
			if (hsb[2][0] > hsb[3][0]) hsb[3][0] += 1;
			else hsb[2][0] += 1;
		}
	    
	    ArrayList<Color> colors = new ArrayList<Color>();
	    
		// Interpolate negative
		int half = n / 2;
	    for (int i=0; i < half; i++) {
	        // amount stops one step short of 1, so negative2 itself is never produced.
	        double amount = (double)i / half;
	        
	        float h = (float) linearInterp(amount, hsb[0][0], hsb[1][0]);
	        float s = (float) linearInterp(amount, hsb[0][1], hsb[1][1]);
	        float b = (float) linearInterp(amount, hsb[0][2], hsb[1][2]);

	        Color c = Color.getHSBColor(h, s, b);
	        colors.add(c);
	    }

		// Interpolate positive
	    for (int i=half; i < n; i++) {
	    	// For odd n above 1 the last amount is exactly 1: n = 5 with half = 2 gives 0, 0.5, 1.
	    	// For even n, positive2 is never reached. n = 1 gives positive1 alone.
	    	double amount = half == 0 ? 0 : (double)(i-half) / half;

	    	float h = (float) linearInterp(amount, hsb[2][0], hsb[3][0]);
	    	float s = (float) linearInterp(amount, hsb[2][1], hsb[3][1]);
	    	float b = (float) linearInterp(amount, hsb[2][2], hsb[3][2]);

	    	Color c = Color.getHSBColor(h, s, b);
	    	colors.add(c);
	    }
	    
	    return colors;
	}

	/**
	 * Produces n colours running from color1 toward color2. n <= 0 gives an empty list.
	 */
	public static ArrayList<Color> generateConvergingColors(int n, Color color1, Color color2) {
		// x : this is the variable from which the color depends and lies in the interval [0 - y]

		float[][] hsb = new float[2][3];

		// color1: x=0
		// color2: x=y
		Color.RGBtoHSB(color1.getRed(), color1.getGreen(), color1.getBlue(), hsb[0]);
		Color.RGBtoHSB(color2.getRed(), color2.getGreen(), color2.getBlue(), hsb[1]);

		// convert the intervals of the hues to [-0.5,0.5] 
		if (Math.abs(hsb[0][0] - hsb[1][0]) > 0.5) {
			// Same short-way hue adjustment as in generateDivergingColors.
			if (hsb[0][0] > hsb[1][0]) hsb[1][0] += 1;
			else hsb[0][0] += 1;
		}

		ArrayList<Color> colors = new ArrayList<Color>();

		// Interpolate
		for (int i=0; i < n; i++) {
			// i / n never reaches 1, so color2 is left out: n = 4 gives amounts 0, 0.25, 0.5,
			// 0.75.
			double amount = (double)i / n;

			float h = (float) linearInterp(amount, hsb[0][0], hsb[1][0]);
			float s = (float) linearInterp(amount, hsb[0][1], hsb[1][1]);
			float b = (float) linearInterp(amount, hsb[0][2], hsb[1][2]);

			Color c = Color.getHSBColor(h, s, b);
			colors.add(c);
		}

		return colors;
	}

	/**
	 * amount is clamped to [0, 1]. 0 yields color1 and 1 yields color2, up to rounding.
	 */
	public static Color interpolateHSB(Color color1, Color color2, double amount) {
		float[][] hsb=new float[2][3];
		
		Color.RGBtoHSB(color1.getRed(), color1.getGreen(), color1.getBlue(), hsb[0]);
		Color.RGBtoHSB(color2.getRed(), color2.getGreen(), color2.getBlue(), hsb[1]);
		
		// convert the intervals of the hues to [-0.5,0.5] 
		if (Math.abs(hsb[0][0] - hsb[1][0]) > 0.5) {
			// Makes the hue blend take the short way round the circle.
			if (hsb[0][0] > hsb[1][0]) hsb[1][0] += 1;
			else hsb[0][0] += 1;
		}

		float h = (float) linearInterp(amount, hsb[0][0], hsb[1][0]);
		float s = (float) linearInterp(amount, hsb[0][1], hsb[1][1]);
		float b = (float) linearInterp(amount, hsb[0][2], hsb[1][2]);
		
		return Color.getHSBColor(h, s, b);
	}
	
	/**
	 * Each colour keeps its hue, while saturation moves toward 0.14 and brightness toward 1 by
	 * level / maxLevel. Level 0 leaves the colour unchanged. level == maxLevel gives saturation
	 * 0.14 and full brightness. A null input returns null.
	 */
	public static ArrayList<Color> generateGenericColorVariations(
			Color[] colors, int level, int maxLevel) {
		
		if (colors == null){
			return null;
		}
		ArrayList<Color> newPureColors = new ArrayList<Color>();
		
		// Reused for every colour; RGBtoHSB overwrites all three slots each time.
		float[] hsv = new float[3];
		int len = colors.length;

		for (int i = 0; i < len; i++){
			Color.RGBtoHSB(colors[i].getRed(), colors[i].getGreen(), colors[i].getBlue(), hsv);					
			newPureColors.add(Color.getHSBColor(hsv[0], (float) linearInterp((double) level/maxLevel, hsv[1], 0.14), (float) linearInterp((double) level/maxLevel, hsv[2], 1)));
		}
		return newPureColors;
	}
	
	/**
	 * Resamples the palette to n colours by blending neighbours in HSB. When n is not larger than
	 * the palette size, the same list instance is returned, not a copy.
	 */
	public static ArrayList<Color> extendPalette(ArrayList<Color> palette, int n) {
	    int len = palette.size();
	    if (n <= len) {
	        return palette;
	    }

	    ArrayList<Color> extendedPalette = new ArrayList<Color>(n);
	    // Example: going from 3 colours to 5 gives step 0.6, positions 0, 0.6, 1.2, 1.8, 2.4, and
	    // base indexes 0, 0, 1, 1, 2.
	    double step = (double) len / n;
	    float[] baseHsb = new float[3];
	    float[] endHsb = new float[3];

	    for (int i = 0; i < n; i++) {
	        double pos = i * step;
	        int baseIndex = (int) Math.floor(pos);
	        double ratio = pos - baseIndex;
	        // Clamped at the last colour, so positions beyond it blend that colour with itself.
	        int endIndex = Math.min(baseIndex + 1, len - 1);

	        // Get the colors to interpolate between
	        Color baseColor = palette.get(baseIndex);
	        Color endColor = palette.get(endIndex);

	        Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), baseHsb);
	        Color.RGBtoHSB(endColor.getRed(), endColor.getGreen(), endColor.getBlue(), endHsb);

	        // Adjust for Hue wraparound if necessary
	        if (Math.abs(baseHsb[0] - endHsb[0]) > 0.5) {
	            if (baseHsb[0] > endHsb[0]) {
	                endHsb[0] += 1;
	            } else {
	                baseHsb[0] += 1;
	            }
	        }

	        float h = (float) linearInterp(ratio, baseHsb[0], endHsb[0]);
	        float s = (float) linearInterp(ratio, baseHsb[1], endHsb[1]);
	        float b = (float) linearInterp(ratio, baseHsb[2], endHsb[2]);

	        extendedPalette.add(Color.getHSBColor(h, s, b));
	    }

	    return extendedPalette;
	}

	
	public static Color getDarkerColor(Color c){
		return getDarkerColor(c, 0.1f);
	}
	
	/**
	 * amount is subtracted from brightness, not scaled: 0.1 takes 0.5 to 0.4, and 0.05 to 0 after
	 * clamping.
	 */
	public static Color getDarkerColor(Color c, float amount){
		
		float hsv[] = new float[3];
		Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), hsv); 

		hsv[2] -= amount;
		if (hsv[2] < 0){
			hsv[2] = 0;
		}
				
		return Color.getHSBColor(hsv[0], hsv[1], hsv[2]);
	}
	
	/**
	 * Index 0 is the input unchanged; the other two share its saturation and brightness. Example:
	 * hue 90 degrees gives 210 and 330.
	 */
	public static Color[] getTriadicColors(Color color) {
		Color[] triad = new Color[3];

		// Convert the RGB color to HSB
		float[] hsb = new float[3];
		Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);

		// Calculate the triad hues by adding 120 degrees (mod 360) to the original hue
		float triadHue1 = (hsb[0] * 360 + 120) % 360;
		float triadHue2 = (hsb[0] * 360 - 120);
		if (triadHue2 < 0) triadHue2 = 360 + triadHue2; // Handle wraparound for negative values

		// Convert back to RGB and create new colors
		triad[0] = color;
		triad[1] = Color.getHSBColor(triadHue1 / 360f, hsb[1], hsb[2]);
		triad[2] = Color.getHSBColor(triadHue2 / 360f, hsb[1], hsb[2]);

		return triad;
	}
	
	/**
	 * Index 0 is the input. Example: hue 90 degrees gives 240 and 300.
	 */
	public static Color[] getSplitComplementsColors(Color color) {
		Color[] split = new Color[3];

		// Convert the RGB color to HSB
		float[] hsb = new float[3];
		Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);

		// Calculate the split complement hues by adding 150 degrees (mod 360) to the original hue
		float splitHue1 = (hsb[0] * 360 + 150) % 360;
		float splitHue2 = (hsb[0] * 360 - 150);
		if (splitHue2 < 0) splitHue2 = 360 + splitHue2; // Handle wraparound for negative values

		// Convert back to RGB and create new colors
		split[0] = color;
		split[1] = Color.getHSBColor(splitHue1 / 360f, hsb[1], hsb[2]);
		split[2] = Color.getHSBColor(splitHue2 / 360f, hsb[1], hsb[2]);

		return split;
	}
	
	/**
	 * Index 0 is the input. Example: hue 10 degrees gives 40 and 340.
	 */
	public static Color[] getAnalogousColors(Color color) {
		Color[] analogous = new Color[3];

		// Convert the RGB color to HSB
		float[] hsb = new float[3];
		Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);

		// Calculate the analogous hues by adding 30 degrees (mod 360) to the original hue
		float analogHue1 = (hsb[0] * 360 + 30) % 360;
		float analogHue2 = (hsb[0] * 360 - 30);
		if (analogHue2 < 0) analogHue2 = 360 + analogHue2; // Handle wraparound for negative values

		// Convert back to RGB and create new colors
		analogous[0] = color;
		analogous[1] = Color.getHSBColor(analogHue1 / 360f, hsb[1], hsb[2]);
		analogous[2] = Color.getHSBColor(analogHue2 / 360f, hsb[1], hsb[2]);

		return analogous;
	}
	
	/**
	 * Returns the complementary color of the given RGB color by adjusting its HSB hue value.
	 * The complementary color has a hue that is 180 degrees (0.5 in hue space) from the original.
	 */
	public static Color getComplementaryColorFromRGB(Color color) {
	    float[] hsb = new float[3];
	    Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);
	    
	    // Shift the hue by 180 degrees (0.5 in the HSB color space) to find the complementary hue
	    hsb[0] = (hsb[0] + 0.5f) % 1.0f;
	    
	    // Convert the adjusted HSB back to an RGB Color and return it
	    return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
	}

	/**
	 * Converts an RGB color to RYB (Red-Yellow-Blue) color space.
	 */
	private static float[] RGBtoRYB(Color color) {
	    // Works on 0..255 component values, so the RYB result is on the same 0..255 scale.
	    float red = color.getRed();
	    float green = color.getGreen();
	    float blue = color.getBlue();

	    // Remove the whiteness from the color
	    float min = Math.min(Math.min(red, green), blue);
	    red -= min;
	    green -= min;
	    blue -= min;

	    // Calculate the maximum of remaining red, green, and blue
	    float max = Math.max(Math.max(red, green), blue);

	    // Yellow is present when red and green are present
	    float yellow = Math.min(red, green);
	    red -= yellow;
	    green -= yellow;

	    // Halve blue and green when both are present
	    if (blue > 0 && green > 0) {
	        blue /= 2;
	        green /= 2;
	    }

	    // Adjust blue for remaining green
	    yellow += green;
	    blue += green;

	    // Normalize the results to the maximum value of red, yellow, and blue
	    float maxRyb = Math.max(Math.max(red, yellow), blue);
	    if (maxRyb > 0) {
	        // Rescales so the strongest RYB channel matches the strongest RGB channel after white
	        // removal. This is skipped for greys, where every channel is 0.
	        float n = max / maxRyb;
	        red *= n;
	        yellow *= n;
	        blue *= n;
	    }

	    // Add white back to red, yellow, and blue
	    red += min;
	    yellow += min;
	    blue += min;

	    return new float[]{red, yellow, blue};
	}

	/**
	 * Converts RYB (Red-Yellow-Blue) components back to an RGB color.
	 */
	private static Color RYBtoRGB(float red, float yellow, float blue) {
	    // Remove the whiteness from the color
	    float min = Math.min(Math.min(red, yellow), blue);
	    red -= min;
	    yellow -= min;
	    blue -= min;

	    // Calculate the maximum of remaining red, yellow, and blue
	    float max = Math.max(Math.max(red, yellow), blue);

	    // Green is present when yellow and blue are partially present
	    float green = Math.min(yellow, blue);
	    yellow -= green;
	    blue -= green;

	    // Double blue and green when both are present
	    if (blue > 0 && green > 0) {
	        blue *= 2.0;
	        green *= 2.0;
	    }

	    // Adjust red for remaining green
	    red += yellow;
	    green += yellow;

	    // Normalize the results to the maximum value of red, green, and blue
	    float maxRgb = Math.max(Math.max(red, green), blue);
	    if (maxRgb > 0) {
	        // Rescales so the strongest RGB channel matches the strongest RYB channel after white
	        // removal. This is skipped when all remaining channels are 0.
	        float n = max / maxRgb;
	        red *= n;
	        green *= n;
	        blue *= n;
	    }

	    // Add white back to red, green, and blue
	    red += min;
	    green += min;
	    blue += min;

	    // Divides back to 0..1 for the float Color constructor; negative results are raised to 0.
	    return new Color(Math.max((float)(red / 255.0), 0), Math.max((float)(green / 255.0), 0), Math.max((float)(blue / 255.0), 0));
	}

	/**
	 * Returns the complementary color for a given RGB color by converting it to the RYB model,
	 * calculating the complementary color in RYB, converting it back to RGB, and replacing the
	 * hue in HSB with the complementary hue while keeping the original saturation and brightness.
	 */
	public static Color getComplementaryColorFromRYB(Color color) {
	    // Step 1: Convert the RGB color to the RYB color model
	    float[] ryb = RGBtoRYB(color);

	    // Step 2: Calculate the complementary color in the RYB color model
	    float[] compRyb = new float[3];
	    // Inverting around 255 relies on RGBtoRYB keeping the 0..255 scale.
	    compRyb[0] = 255 - ryb[0];  // Invert red
	    compRyb[1] = 255 - ryb[1];  // Invert yellow
	    compRyb[2] = 255 - ryb[2];  // Invert blue

	    // Step 3: Convert the complementary color in RYB back to RGB
	    Color compRgb = RYBtoRGB(compRyb[0], compRyb[1], compRyb[2]);

	    // Step 4: Extract the hue from the complementary RGB color in HSB
	    float[] compHsb = new float[3];
	    // Only the hue of this round-trip colour is kept.
	    Color.RGBtoHSB(compRgb.getRed(), compRgb.getGreen(), compRgb.getBlue(), compHsb);

	    // Step 5: Get the original HSB values from the input color
	    float[] origHsb = new float[3];
	    Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), origHsb);

	    // Step 6: Create a new HSB color using the complementary hue, but keep the original saturation and brightness
	    Color newHsbColor = Color.getHSBColor(compHsb[0], origHsb[1], origHsb[2]);

	    // Step 7: Return the new RGB color derived from the modified HSB values
	    return newHsbColor;
	}

	/**
	 * Returns a list of complementary colors for a given list of colors by converting them to the RYB model,
	 * calculating the complementary colors, converting them back to RGB, and replacing the hue in HSB while
	 * keeping the original saturation and brightness.
	 */
	public static ArrayList<Color> getComplementaryColorsFromRYB(ArrayList<Color> colors) {
	    // One output per input, in the same order. An empty list gives an empty list.
	    ArrayList<Color> complementaryColors = new ArrayList<Color>();

	    // Loop through each color in the list and apply the same logic as getComplementaryColorFromRYB
	    for (Color color : colors) {
	        // Convert the color to the RYB model, then to RGB and extract complementary hue while keeping original saturation/brightness
	        Color complementaryColor = getComplementaryColorFromRYB(color);
	        complementaryColors.add(complementaryColor);
	    }

	    return complementaryColors;
	}

	/**
	 * Returns the complementary color calculated from the hue in the HSB color space.
	 * The original saturation and brightness of the input color are retained.
	 */
	public static Color getComplementaryColorFromHue(Color color) {
	    // Extract the hue, saturation, and brightness (HSB) values from the input color
	    float[] hsb = new float[3];
	    // Unlike getComplementaryColorFromRGB, the shifted hue is not reduced with % 1, so values
	    // from 1 up to 1.5 are passed to getHSBColor.
	    Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), hsb);

	    // Shift the hue by 180 degrees (0.5 in HSB color space) to calculate the complementary hue
	    float complementaryHue = hsb[0] + 0.5f;

	    // Create a new color with the complementary hue but keep the original saturation and brightness
	    Color complementaryColor = Color.getHSBColor(complementaryHue, hsb[1], hsb[2]);

	    return complementaryColor;
	}
	
	
}
