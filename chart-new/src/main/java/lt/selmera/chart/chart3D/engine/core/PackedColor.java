/*
 * Static helpers that read, build and combine colours packed as ARGB ints, with alpha in the top
 * byte and red, green and blue below it. Most builders set alpha to 0xFF, so results are opaque.
 * The clamped packers pass each channel through GeomMath.clampByte, and several other helpers
 * route through them. The bitwise helpers process all three channels in one int by masking low
 * bits so that shifts and carries stay inside each byte.
 */
package lt.selmera.chart.chart3D.engine.core;

import lt.selmera.chart.chart3D.engine.vecmath.GeomMath;

final class PackedColor {
	
	private PackedColor() { }
	
	
	private final static int ALPHA_MASK = 0xFF000000;
	private final static int RED_MASK = 0x00FF0000;
	private final static int GREEN_MASK = 0x0000FF00;
	private final static int BLUE_MASK = 0x000000FF;
	private final static int RGB_MASK = 0x00FFFFFF;
	/**
	 * Clears the low bit of red and green, leaving a free bit above blue and above green so
	 * per-channel carries or shifts do not spill into the next channel.
	 */
	private final static int HALF_MASK_RGB = 0x00FEFEFF;
	
    
	@Deprecated
	public static int getAlpha(int color) {
		
		// The unsigned shift keeps the result 0..255 even though the alpha byte holds the sign
		// bit.
		return (color & ALPHA_MASK) >>> 24;
	}

	
	public static int getRed(int color) {
		
		return (color & RED_MASK) >> 16;
	}
	

	public static int getGreen(int color) {
		
		return (color & GREEN_MASK) >> 8;
	}

	
	public static int getBlue(int color) {
		
		return color & BLUE_MASK;
	}
	
	
	/**
	* Use packRgbClamped() instead. 
	*/
	@Deprecated
	public static int packRgb(int red, int green, int blue) {
		
		// Channels are not clamped, so a value outside 0..255 overlaps a neighbouring channel.
		return 0xFF000000 | red << 16 | green << 8 | blue;
	}
	
	
	@Deprecated
	public static int toGray(int color) {
	
		// Weights red, green and blue as 3, 6 and 1 tenths; (100, 200, 50) gives (300 + 1200 + 50)
		// / 10 = 155.
		int gray = ((((color & 0x00FF0000) >> 16) * 3) + (((color & 0x0000FF00) >> 8) * 6) + (color & 0x000000FF)) / 10;
		
		return 0xFF000000 | (gray << 16) | (gray << 8) | gray;
	}

	
	@Deprecated
	public static int toAverageGray(int color) {
	
		return (((color & 0x00FF0000) >> 16) + ((color & 0x0000FF00) >> 8) + (color & 0x000000FF)) / 3;
	}
	
	
	public static int packRgbClamped(int red, int green, int blue) {
		
		return 0xFF000000 | GeomMath.clampByte(red) << 16 | GeomMath.clampByte(green) << 8 | GeomMath.clampByte(blue);
	}


	/**
	 * Packs channel values (clamped to 0..255) into an opaque colour.
	 */
	public static int getCropColor(int red, int green, int blue) {
		return packRgbClamped(red, green, blue);
	}

	/**
	 * Packs channel values given as doubles (0..255, rounded down).
	 */
	public static int pack(double red, double green, double blue) {
		return packRgbClamped((int) red, (int) green, (int) blue);
	}

	/**
	 * The colour halfway between two colours.
	 */
	public static int mix(int color1, int color2) {
		return packRgbClamped((getRed(color1) + getRed(color2)) >> 1, (getGreen(color1) + getGreen(color2)) >> 1,
				(getBlue(color1) + getBlue(color2)) >> 1);
	}

	/**
	 * The colour lit by light: each channel times the light's channel over 255.
	 */
	public static int multiply(int color, int light) {
		return packRgbClamped(getRed(color) * getRed(light) / 255, getGreen(color) * getGreen(light) / 255,
				getBlue(color) * getBlue(light) / 255);
	}

	/**
	 * Mixes the colour (red, green, blue) into pixel with the weight coverage (0..1); the pixel's alpha stays.
	 */
	public static int blend(int pixel, int red, int green, int blue, double coverage) {
		double keep = 1.0 - coverage;
		// Adding 0.5 before the cast rounds to nearest: red 0 over a pixel red of 255 at coverage
		// 0.5 gives 127.5 + 0.5, so 128.
		return (pixel & 0xFF000000) | packRgbClamped((int) (getRed(pixel) * keep + red * coverage + 0.5),
				(int) (getGreen(pixel) * keep + green * coverage + 0.5), (int) (getBlue(pixel) * keep + blue * coverage + 0.5)) & 0x00FFFFFF;
	}

    @Deprecated
	public static int addColors(int col1, int col2)	{
	
    	// Saturating per-channel add: each carry lands in a cleared bit, b keeps only those bits,
    	// and b - (b >> 8) turns each into 0xFF over the channel below, which is ORed in.
    	int a = (col1 & 0x00FEFEFF) + (col2 & 0x00FEFEFF);
	    int b = a & 0x01010100;
	    
	    return 0xFF000000 | ((b - (b >> 8)) | a);
    }
    
    
    @Deprecated
	public static int subtractColors(int col1, int col2) {
		
		// Adds the complement of col2, so a missing carry marks a channel that would go below
		// zero, and that channel is masked to zero.
		int a = (col1 & 0x00FEFEFF) + (~col2 & 0x00FEFEFF);
		int b = ~a & 0x01010100;
		
		return 0xFF000000 | ~(b - (b >> 8)) & a;
	}

	
    public static int averageColors(int col1, int col2)	{
    
	    // Halves each channel before adding, so no sum passes 0xFE; blue 0xFF and 0x01 gives 0x7F
	    // + 0x00 = 0x7F.
	    return 0xFF000000 | ((col1 & 0x00FEFEFF) >> 1) + ((col2 & 0x00FEFEFF) >> 1);
    }

   
    @Deprecated
    public static int modulateByAlpha(int color, int alpha) {
	    
    	if (alpha == 0) return 0;
    	if (alpha == 255) return color;
    	// Alpha 0 returns 0, which also clears the alpha byte; otherwise each channel becomes
    	// channel * alpha >> 8, so 200 at alpha 100 gives 78.
    	if (alpha == 127) return (color & 0x00FEFEFE) >> 1;

	    return 0xFF000000 |
	      ((((color >> 16) & 0xFF) * alpha >> 8) << 16) |
	      ((((color >> 8) & 0xFF) * alpha >> 8) << 8) |
	       (( (color & 0xFF) * alpha >> 8));
    }
    
    
    public static int multiplyColors(int color1, int color2) {
    	
    	// When either colour has no RGB bits set, the result is opaque black; otherwise each
    	// product is divided by 256, so 255 * 255 gives 254.
    	if ((color1 & RGB_MASK) != 0 && (color2 & RGB_MASK) != 0) 
    		return ALPHA_MASK |
       	     (((((color1 >> 16)& 0xFF) * ((color2 >> 16) & 0xFF)) >> 8) << 16) |
       	     (((((color1 >> 8)& 0xFF) * ((color2 >> 8) & 0xFF)) >> 8) << 8) |
       	     ((((color1 & 0xFF) * (color2 & 0xFF)) >> 8));
    	return -16777216; 
    }

    
    @Deprecated
    public static int interpolateColors(int color1, int color2, int factor) { //factor - 0 to 255
    	
    	// Factor 0 yields color2 and higher factors move toward color1; red 200 against 100 at
    	// factor 128 gives (128 * 100 >> 8) + 100 = 150.
    	if (factor == 127) return averageColors(color1, color2);
    	
	    return 0xFF000000 |
	             ((((factor * (((color1 >> 16) & 0xFF) - ((color2 >> 16) & 0xFF))) >> 8) + ((color2 >> 16) & 0xFF)) << 16) |
	             ((((factor * (((color1 >> 8) & 0xFF) - ((color2 >> 8) & 0xFF))) >> 8) + ((color2 >> 8) & 0xFF)) << 8) |
	             (     ((factor * ((color1 & 0xFF) - (color2 & 0xFF))) >> 8) + (color2 & 0xFF));
    }
    
    
    @Deprecated
    public static int lerpColor(int color1, int color2, double distance) { // distance 0.0 to 1.0
    
    	// Distance 1.0 gives color1 and 0.0 gives color2, with 0.5 added to round each channel.
    	return 0xFF000000 |
      ((int)(distance * ((color1 >> 16 & 0xFF) - (color2 >> 16 & 0xFF)) + (color2 >> 16 & 0xFF) + 0.5) << 16) |
      ((int)(distance * ((color1 >> 8 & 0xFF) - (color2 >> 8 & 0xFF)) + (color2 >> 8 & 0xFF) + 0.5) << 8) |
      ((int)(distance * ((color1 & 0xFF) - (color2 & 0xFF)) + (color2 & 0xFF) + 0.5));
    }

    
    public static int interpolateByFactor(int color, int red, int green, int blue, int factor) { //factor - 0 to 255
    	
	    // Like interpolateColors with the second colour given as channels; these are not clamped
	    // and must lie in 0..255.
	    return PackedColor.ALPHA_MASK |
	             ((((factor * (((color >> 16) & 0xFF) - (red))) >> 8) + (red)) << 16) |
	             ((((factor * (((color >> 8) & 0xFF) - (green))) >> 8) + (green)) << 8) |
	             (((factor * ((color & 0xFF) - (blue))) >> 8) + (blue));
    }
    

    public static int interpolateByFraction(int color1, int red, int green, int blue, double fraction) { // distance 0.0 to 1.0
    	
	    // The fraction is scaled to a 0..255 factor and truncated, so 0.5 becomes 127.
	    int factor = (int)(255.0 * fraction); 
    	
    	return PackedColor.ALPHA_MASK |
	             ((((factor * (((color1 >> 16) & 0xFF) - red)) >> 8) + red) << 16) |
	             ((((factor * (((color1 >> 8) & 0xFF) - green)) >> 8) + green) << 8) |
	             (((factor * ((color1 & 0xFF) - blue)) >> 8) + blue);
    }
    

	public static int mixWithRgbFractions(int color, double red, double green, double blue,	int factor) {

    	// Fractions 0..1 become bytes, and values outside that range are clamped before
    	// interpolating.
    	return interpolateByFactor(color, GeomMath.clampByte(((int)(255.0 * red))), GeomMath.clampByte((int)(255.0 * green)),
    			GeomMath.clampByte((int)(255.0 * blue)), factor);
	}

    
	public static int packRgbFractions(double red, double green, double blue) {

		return PackedColor.ALPHA_MASK | GeomMath.clampByte((int)(255.0 * red)) << 16 | GeomMath.clampByte(((int)(255.0 * green))) << 8 | GeomMath.clampByte(((int)(255.0* blue)));
	}
}
