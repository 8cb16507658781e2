package lt.selmera.chart.android.stubs.java.awt.color;

import lt.selmera.chart.android.utils.DefaultColorSpace;

/**
 * A colour space: its type and component count, and conversions to and from sRGB and CIEXYZ.
 */
public abstract class ColorSpace implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	public static final int TYPE_RGB = 5;
	public static final int TYPE_CMYK = 9;
	public static final int CS_sRGB = 1000;

	private final int type;
	private final int numComponents;

	protected ColorSpace(int type, int numComponents) {
		this.type = type;
		this.numComponents = numComponents;
	}

	/**
	 * The plain RGB space (conversions pass values through) for any type asked.
	 */
	public static ColorSpace getInstance(int colorspace) {
		return new DefaultColorSpace();
	}

	public int getType() {
		return type;
	}

	public int getNumComponents() {
		return numComponents;
	}

	public abstract float[] toRGB(float[] colorvalue);

	public abstract float[] fromRGB(float[] rgbvalue);

	public abstract float[] toCIEXYZ(float[] colorvalue);

	public abstract float[] fromCIEXYZ(float[] colorvalue);
}
