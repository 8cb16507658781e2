/*
 * A ColorSpace built with type 5 and three components; each of its four conversions returns the
 * very array it is given, unchanged.
 */
package lt.selmera.chart.android.utils;

import lt.selmera.chart.android.stubs.java.awt.color.ColorSpace;

public class DefaultColorSpace extends ColorSpace {
	
	public DefaultColorSpace() {
		// color space type 5 with 3 components
		super(5, 3);
	}
	
	public float[] fromCIEXYZ(float[] colorvalue) {
		return colorvalue;
	}
	
	public float[] fromRGB(float[] rgbvalue) {
		return rgbvalue;
	}
	
	public float[] toCIEXYZ(float[] colorvalue) {
		return colorvalue;
	}
	
	public float[] toRGB(float[] colorvalue) {
		return colorvalue;
	}

}
