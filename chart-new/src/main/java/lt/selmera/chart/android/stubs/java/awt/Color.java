/*
 * Packs an sRGB colour and its alpha into one int as 0xAARRGGBB, and every channel getter, equals
 * and hashCode read only that int. Constructors take 0..255 ints, 0..1 floats rounded to the
 * nearest step, a packed int, or components of a ColorSpace converted through its toRGB. Static
 * helpers convert between packed RGB and hue, saturation and brightness, and brighter and darker
 * scale channels by 0.7 into a new Color.
 */
package lt.selmera.chart.android.stubs.java.awt;

import lt.selmera.chart.android.stubs.java.awt.color.ColorSpace;

/**
 * An sRGB colour with alpha, packed as 0xAARRGGBB (the same int android.graphics takes),
 * optionally made from the components of another colour space (CMYK).
 */
public class Color implements Paint, java.io.Serializable {
	private static final long serialVersionUID = 1L;

	public static final Color white = new Color(255, 255, 255);
	public static final Color WHITE = white;
	public static final Color lightGray = new Color(192, 192, 192);
	public static final Color LIGHT_GRAY = lightGray;
	public static final Color gray = new Color(128, 128, 128);
	public static final Color GRAY = gray;
	public static final Color darkGray = new Color(64, 64, 64);
	public static final Color DARK_GRAY = darkGray;
	public static final Color black = new Color(0, 0, 0);
	public static final Color BLACK = black;
	public static final Color red = new Color(255, 0, 0);
	public static final Color RED = red;
	public static final Color pink = new Color(255, 175, 175);
	public static final Color PINK = pink;
	public static final Color orange = new Color(255, 200, 0);
	public static final Color ORANGE = orange;
	public static final Color yellow = new Color(255, 255, 0);
	public static final Color YELLOW = yellow;
	public static final Color green = new Color(0, 255, 0);
	public static final Color GREEN = green;
	public static final Color magenta = new Color(255, 0, 255);
	public static final Color MAGENTA = magenta;
	public static final Color cyan = new Color(0, 255, 255);
	public static final Color CYAN = cyan;
	public static final Color blue = new Color(0, 0, 255);
	public static final Color BLUE = blue;

	private final int value;
	/**
	 * Set only by the ColorSpace constructor, so both stay null for colours built from sRGB
	 * values.
	 */
	private float[] components;
	private ColorSpace colorSpace;

	public Color(int r, int g, int b) {
		this(r, g, b, 255);
	}

	public Color(int r, int g, int b, int a) {
		check(r, "Red");
		check(g, "Green");
		check(b, "Blue");
		check(a, "Alpha");
		// Example: (255, 128, 0, 255) packs to 0xFFFF8000.
		value = ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
	}

	public Color(int rgb) {
		// OR-ing 0xff000000 forces the alpha byte to 255 whatever the top byte of rgb holds, so
		// the colour is always opaque.
		value = 0xff000000 | rgb;
	}

	public Color(int rgba, boolean hasalpha) {
		// With hasalpha the top byte of rgba is the alpha; without it the colour is made opaque as
		// in Color(int).
		value = hasalpha ? rgba : 0xff000000 | rgba;
	}

	public Color(float r, float g, float b) {
		// Adding 0.5 before truncating rounds to the nearest step: 0.5f gives 128, 1.0f gives 255.
		// Values outside 0..1 land outside 0..255 and make check throw.
		this((int) (r * 255 + 0.5), (int) (g * 255 + 0.5), (int) (b * 255 + 0.5));
	}

	public Color(float r, float g, float b, float a) {
		this((int) (r * 255 + 0.5), (int) (g * 255 + 0.5), (int) (b * 255 + 0.5), (int) (a * 255 + 0.5));
	}

	/**
	 * A colour given in another colour space; its sRGB value comes from the space's toRGB.
	 */
	public Color(ColorSpace cspace, float[] components, float alpha) {
		float[] rgb = cspace.toRGB(components);
		// Unlike the int constructors, out-of-range values here are clamped, not rejected.
		int r = clamp(rgb[0]), g = clamp(rgb[1]), b = clamp(rgb[2]), a = clamp(alpha);
		value = (a << 24) | (r << 16) | (g << 8) | b;
		// Cloned so later writes to the caller's array do not change getComponents.
		this.components = components.clone();
		this.colorSpace = cspace;
	}

	private static int clamp(float f) {
		// Rounds, then clamps: 1.2f gives 306 and becomes 255; -0.3f truncates to -76 and becomes
		// 0.
		return Math.max(0, Math.min(255, (int) (f * 255 + 0.5)));
	}

	private static void check(int v, String name) {
		// Each channel must lie in 0..255 inclusive; the message names the first failing channel,
		// checked in red, green, blue, alpha order.
		if (v < 0 || v > 255)
			throw new IllegalArgumentException("Color parameter outside of expected range: " + name);
	}

	public int getRed() {
		return (value >> 16) & 0xFF;
	}

	public int getGreen() {
		return (value >> 8) & 0xFF;
	}

	public int getBlue() {
		return value & 0xFF;
	}

	public int getAlpha() {
		return (value >>> 24) & 0xFF;
	}

	public int getRGB() {
		return value;
	}

	/**
	 * The packed android colour int.
	 */
	public int getValue() {
		return value;
	}

	/**
	 * The colour space the colour was made in; null for plain sRGB colours.
	 */
	public ColorSpace getColorSpace() {
		return colorSpace;
	}

	/**
	 * The colour's components in its own colour space followed by alpha, all 0..1.
	 */
	public float[] getComponents(float[] compArray) {
		// Plain colours report three sRGB components; ColorSpace colours report their stored
		// components, so the length follows that space.
		float[] own = components != null ? components
				: new float[] { getRed() / 255f, getGreen() / 255f, getBlue() / 255f };
		// A supplied array needs at least components plus one entries, since alpha goes right
		// after the last component. Example: opaque red with null gives {1, 0, 0, 1}.
		float[] result = compArray != null ? compArray : new float[own.length + 1];
		System.arraycopy(own, 0, result, 0, own.length);
		result[own.length] = getAlpha() / 255f;
		return result;
	}

	public float[] getRGBComponents(float[] compArray) {
		float[] result = compArray != null ? compArray : new float[4];
		result[0] = getRed() / 255f;
		result[1] = getGreen() / 255f;
		result[2] = getBlue() / 255f;
		result[3] = getAlpha() / 255f;
		return result;
	}

	public Color brighter() {
		int r = getRed(), g = getGreen(), b = getBlue();
		// (int) (1 / 0.3) is 3, the smallest channel value that still grows when divided by 0.7
		// and truncated.
		int i = (int) (1.0 / (1.0 - 0.7));
		// Black would stay black under division, so it becomes (3, 3, 3) with the same alpha.
		if (r == 0 && g == 0 && b == 0)
			return new Color(i, i, i, getAlpha());
		// Channels of 1 or 2 are raised to 3 first, because dividing them by 0.7 and truncating
		// leaves them unchanged; zero channels stay zero.
		if (r > 0 && r < i) r = i;
		if (g > 0 && g < i) g = i;
		if (b > 0 && b < i) b = i;
		// Example: (100, 0, 200) becomes (142, 0, 255); 200 / 0.7 is 285, capped at 255.
		return new Color(Math.min((int) (r / 0.7), 255), Math.min((int) (g / 0.7), 255),
				Math.min((int) (b / 0.7), 255), getAlpha());
	}

	public Color darker() {
		// Each channel is scaled by 0.7 and truncated, so 100 becomes 70 and 1 becomes 0; alpha is
		// kept.
		return new Color(Math.max((int) (getRed() * 0.7), 0), Math.max((int) (getGreen() * 0.7), 0),
				Math.max((int) (getBlue() * 0.7), 0), getAlpha());
	}

	public static Color decode(String nm) throws NumberFormatException {
		// Integer.decode accepts decimal, 0x, # and leading-zero octal; only the low 24 bits are
		// used and the result is opaque, so #FF8000 gives (255, 128, 0).
		int i = Integer.decode(nm).intValue();
		return new Color((i >> 16) & 0xFF, (i >> 8) & 0xFF, i & 0xFF);
	}

	public static int HSBtoRGB(float hue, float saturation, float brightness) {
		int r = 0, g = 0, b = 0;
		if (saturation == 0) {
			r = g = b = (int) (brightness * 255.0f + 0.5f);
		} else {
			// Only the fractional part of hue counts, so 1.25 acts like 0.25; times 6 it picks one
			// of six sectors, and f is the position inside that sector.
			float h = (hue - (float) Math.floor(hue)) * 6.0f;
			float f = h - (float) Math.floor(h);
			float p = brightness * (1.0f - saturation);
			float q = brightness * (1.0f - saturation * f);
			float t = brightness * (1.0f - (saturation * (1.0f - f)));
			// Example: hue 0.25, saturation 1, brightness 1 gives h 1.5, f 0.5, p 0, q 0.5, so
			// sector 1 yields (128, 255, 0).
			switch ((int) h) {
			case 0: r = (int) (brightness * 255 + .5f); g = (int) (t * 255 + .5f); b = (int) (p * 255 + .5f); break;
			case 1: r = (int) (q * 255 + .5f); g = (int) (brightness * 255 + .5f); b = (int) (p * 255 + .5f); break;
			case 2: r = (int) (p * 255 + .5f); g = (int) (brightness * 255 + .5f); b = (int) (t * 255 + .5f); break;
			case 3: r = (int) (p * 255 + .5f); g = (int) (q * 255 + .5f); b = (int) (brightness * 255 + .5f); break;
			case 4: r = (int) (t * 255 + .5f); g = (int) (p * 255 + .5f); b = (int) (brightness * 255 + .5f); break;
			case 5: r = (int) (brightness * 255 + .5f); g = (int) (p * 255 + .5f); b = (int) (q * 255 + .5f); break;
			default: break;
			}
		}
		return 0xff000000 | (r << 16) | (g << 8) | b;
	}

	public static float[] RGBtoHSB(int r, int g, int b, float[] hsbvals) {
		float hue, saturation, brightness;
		if (hsbvals == null)
			hsbvals = new float[3];
		int cmax = Math.max(r, Math.max(g, b));
		int cmin = Math.min(r, Math.min(g, b));
		brightness = cmax / 255.0f;
		// Black (cmax 0) is tested first to avoid a 0 / 0 division; saturation 0 then leaves hue
		// at 0.
		saturation = cmax != 0 ? (float) (cmax - cmin) / cmax : 0;
		if (saturation == 0) {
			hue = 0;
		} else {
			float redc = (float) (cmax - r) / (cmax - cmin);
			float greenc = (float) (cmax - g) / (cmax - cmin);
			float bluec = (float) (cmax - b) / (cmax - cmin);
			// Hue is measured from the largest channel. Example: (255, 128, 0) gives greenc
			// 127/255 and bluec 1, so hue is about 0.502 before the division by 6 and about 0.084
			// after.
			if (r == cmax)
				hue = bluec - greenc;
			else if (g == cmax)
				hue = 2.0f + redc - bluec;
			else
				hue = 4.0f + greenc - redc;
			hue = hue / 6.0f;
			// A red maximum with more blue than green gives a negative value, wrapped into 0..1 by
			// adding 1.
			if (hue < 0)
				hue = hue + 1.0f;
		}
		hsbvals[0] = hue;
		hsbvals[1] = saturation;
		hsbvals[2] = brightness;
		return hsbvals;
	}

	public static Color getHSBColor(float h, float s, float b) {
		return new Color(HSBtoRGB(h, s, b));
	}

	@Override
	public boolean equals(Object o) {
		// Only the packed value is compared, so a ColorSpace colour equals any colour with the
		// same sRGB and alpha, whatever its components.
		return o instanceof Color && ((Color) o).value == value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[r=" + getRed() + ",g=" + getGreen() + ",b=" + getBlue() + "]";
	}
}
