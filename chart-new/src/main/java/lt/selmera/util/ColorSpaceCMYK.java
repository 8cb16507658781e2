/*
 * Converts colors between a four-component CMYK space and RGB, and reaches CIEXYZ by way of the
 * RGB space returned by getInstance(5). toRGB returns seven values, the RGB triple followed by the
 * source CMYK, and fromRGB takes the CMYK straight from such an array, so an RGB-to-CMYK round
 * trip gives back the exact original values. Both directions share one static cache that maps CMYK
 * arrays to RGB arrays, and they look it up before computing anything.
 */
package lt.selmera.util;

import java.util.HashMap;
import java.util.Iterator;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.color.ColorSpace;

public class ColorSpaceCMYK extends ColorSpace {
	private static final long serialVersionUID = 5859284214704395263L;
	/**
	 * Keys are CMYK arrays and values are RGB arrays. Arrays hash by identity, so lookups scan
	 * every entry and compare contents instead of calling get with a new array.
	 */
	private static HashMap<float[], float[]> colors = new HashMap<float[], float[]>();
	private static float tolerance = 1.0e-9f;

	public ColorSpaceCMYK() {
		// color space type 9 with 4 components
		super(9, 4);
	}

	public Color createColor(float c, float m, float y, float k, float a) {
		return new Color(this, new float[] { c, m, y, k }, a);
	}

	public Color createColor(float c, float m, float y, float k) {
		return createColor(c, m, y, k, 1);
	}

	@Override
	public float[] fromCIEXYZ(float[] values) {
		values = ColorSpace.getInstance(5).fromCIEXYZ(values);

		return fromRGB(values);
	}

	@Override
	public float[] fromRGB(float[] rgb) {

		// A seven-element array comes from toRGB and carries the source CMYK in slots 3 to 6, so
		// those values are returned unchanged.
		if (rgb.length == 7) {
			float[] data = new float[4];
			data[0] = rgb[3];
			data[1] = rgb[4];
			data[2] = rgb[5];
			data[3] = rgb[6];
			return data;
		}

		// Returns the cached CMYK whose stored RGB matches the first three inputs.
		float[] color = getCmykColor(rgb);
		if (color != null) {
			return color;
		}

		float[] data = new float[4];
		data[0] = 0.0f;
		data[1] = 0.0f;
		data[2] = 0.0f;
		data[3] = 0.0f;

		if (rgb.length >= 3) {
			// BLACK
			float k = Math.min(Math.min(1.0f - rgb[0], 1.0f - rgb[1]), 1.0f - rgb[2]);
			// For rgb (1, 0.5, 0): k = min(0, 0.5, 1) = 0 and den = 1, which gives CMYK (0, 0.5,
			// 1, 0).
			float den = 1.0f - k;
			// Pure black gives k = 1, and dividing by zero is avoided by emitting (0, 0, 0, 1).
			if (den == 0.0f) {// no color case
				data[0] = 0.0f;
				data[1] = 0.0f;
				data[2] = 0.0f;
				data[3] = 1.0f;
			} else {
				data[0] = (1.0f - rgb[0] - k) / den;
				data[1] = (1.0f - rgb[1] - k) / den;
				data[2] = (1.0f - rgb[2] - k) / den;
				data[3] = k;
			}
		}

		data = normalize(data, 4);
		addColor(data, rgb);
		return data;
	}

	@Override
	public float[] toCIEXYZ(float cmyk[]) {
		float rgb[] = toRGB(cmyk);

		return ColorSpace.getInstance(5).toCIEXYZ(rgb);
	}

	@Override
	public float[] toRGB(float[] values) {
		float color[] = getRgbColor(values);
		if (color != null) {
			return color;
		}

		// Slots 0 to 2 hold RGB and slots 3 to 6 keep the input CMYK for fromRGB. For (0, 0.5, 1,
		// 0) the RGB is (1, 0.5, 0).
		float data[] = new float[7];
		data[0] = 0.0f;
		data[1] = 0.0f;
		data[2] = 0.0f;
		data[3] = 0.0f;
		data[4] = 0.0f;
		data[5] = 0.0f;
		data[6] = 0.0f;
		if (values.length >= 4) {
			float k = 1 - values[3];
			data[0] = k * (1.0f - values[0]);
			data[1] = k * (1.0f - values[1]);
			data[2] = k * (1.0f - values[2]);
			data[3] = values[0];
			data[4] = values[1];
			data[5] = values[2];
			data[6] = values[3];
		}
		// Only the RGB slots are clamped to [0, 1]; the copied CMYK is left as given.
		data = normalize(data, 3);
		addColor(values, data);
		return data;
	}

	private float[] normalize(float[] input, int size) {
		for (int i = 0; i < size; i++) {
			if (input[i] > 1.0f) {
				input[i] = 1;
			} else if (input[i] < 0.0f) {
				input[i] = 0.0f;
			}
		}
		return input;
	}

	private static float[] getCmykColor(float[] key) {
		synchronized (colors) {
			Iterator<float[]> it = colors.keySet().iterator();
			while (it.hasNext()) {
				float[] cc = it.next();
				// Compares the key with the first three entries of each stored RGB value.
				if (equals(key, colors.get(cc), 3)) {
					return cc;
				}
			}
		}
		return null;
	}

	private static float[] getRgbColor(float[] key) {
		synchronized (colors) {
			Iterator<float[]> it = colors.keySet().iterator();
			while (it.hasNext()) {
				float[] cc = it.next();
				float[] value = colors.get(cc);
				if (equals(key, cc, 4)) {
					return value;
				}
			}
		}
		return null;
	}

	private static void addColor(float[] key, float[] value) {
		synchronized (colors) {
			colors.put(key, value);
		}
	}

	/**
	 * Returns false if either array is shorter than count, and otherwise requires each pair to
	 * differ by at most the tolerance.
	 */
	private static boolean equals(float[] fa, float[] fb, int count) {
		if ((fa.length < count) || (fb.length < count)) {
			return false;
		}

		for (int i = 0; i < count; i++) {
			if (Math.abs(fa[i] - fb[i]) > tolerance) {
				return false;
			}
		}
		return true;
	}

}
