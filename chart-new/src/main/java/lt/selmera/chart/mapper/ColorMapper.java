/*
 * Picks a color for a data value from its position on an axis mapper, either by blending between
 * two colors in HSB space or by choosing from a palette. setMapper must be called first, since the
 * mapper starts null.
 */
package lt.selmera.chart.mapper;

import java.io.Serializable;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.models.DataColumnType;

public class ColorMapper implements Serializable {
	private static final long serialVersionUID = 3460500846194157972L;
	private AxisMapper mapper = null;
	private Color first = Color.red;
	private Color last = Color.green;
	private DataColumnType valueType;
	private Color[] palette = null;

	public ColorMapper(DataColumnType valueType) {
		this.valueType = valueType;
	}

	public void setMapper(AxisMapper mapper) {
		this.mapper = mapper;
	}

	public AxisMapper getMapper() {
		return this.mapper;
	}

	public void setColors(Color first, Color last) {
		this.first = first;
		this.last = last;
	}

	public Color getColor(Object value) {
		double minimum = mapper.getViewRange().getMinimum().doubleValue();
		double maximum = mapper.getViewRange().getMaximum().doubleValue();

		// The projection position is rescaled by the view range's width and offset by its minimum.
		final double v = mapper.map(value) * (maximum - minimum) + minimum;

		if (this.palette == null) {
			float[] f = Color.RGBtoHSB(first.getRed(), first.getGreen(),
					first.getBlue(), null);
			float[] l = Color.RGBtoHSB(last.getRed(), last.getGreen(),
					last.getBlue(), null);

			// Each HSB channel moves linearly from first to last, so v 0.5 gives the midpoint of
			// hue, saturation and brightness.
			return Color
					.getHSBColor((float) (f[0] + (l[0] - f[0]) * v),
							(float) (f[1] + (l[1] - f[1]) * v),
							(float) (f[2] + (l[2] - f[2]) * v));
		} else {
			// Rounds to the nearest slot, e.g. five colors and v 0.6 give round(2.4) = 2.
			int index = (int) Math.round(v * (this.palette.length - 1));
			return this.palette[index];
		}
	}

	public void setColorPalette(Color[] palette) {
		this.palette = palette;
	}

	public Color[] getColorPalette() {
		return this.palette;
	}

	public DataColumnType getValueType() {
		return this.valueType;
	}

}
