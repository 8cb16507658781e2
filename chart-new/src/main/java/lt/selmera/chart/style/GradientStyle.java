/*
 * Stores a two-color gradient's settings (start point, end point, factor and cyclic flag) as
 * objects in the shared Style under this instance's tag, reusing the two colors kept by
 * MultiColorStyle. The getters cast and unbox what the Style holds, so each expects its setter to
 * have stored a value first. Equality compares every setting, with a tolerance check for floats,
 * while the hash uses only the two colors, so equal gradients still hash alike.
 */
package lt.selmera.chart.style;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.util.DoubleComparator;

public class GradientStyle<Tag extends AbstractPaintTags> extends MultiColorStyle<Tag> {

	private static final long serialVersionUID = 1046809784893894822L;

	public GradientStyle(Style map, String tag) {
		super(map, tag);
	}

	public void setGradientStart(float x, float y) {
		style.setObject(tag, "starthalign", x);
		style.setObject(tag, "startvalign", y);
	}

	private float[] tempGradientStart;

	/**
	 * One array is reused per instance, so each call overwrites the values returned by the
	 * previous call; copy it if two results must be kept.
	 */
	public float[] getGradientStart() {
		if (tempGradientStart == null) {
			tempGradientStart = new float[2];
		}
		tempGradientStart[0] = (Float) style.getObject(tag, "starthalign");
		tempGradientStart[1] = (Float) style.getObject(tag, "startvalign");
		return tempGradientStart;
	}

	public void setGradientEnd(float x, float y) {
		style.setObject(tag, "endhalign", x);
		style.setObject(tag, "endvalign", y);
	}

	private float[] tempGradientEnd;

	/**
	 * Same reuse as getGradientStart: the returned array changes on the next call.
	 */
	public float[] getGradientEnd() {
		if (tempGradientEnd == null) {
			tempGradientEnd = new float[2];
		}
		tempGradientEnd[0] = (Float) style.getObject(tag, "endhalign");
		tempGradientEnd[1] = (Float) style.getObject(tag, "endvalign");
		return tempGradientEnd;
	}

	public void setGradientFactor(float factor) {
		style.setObject(tag, "factor", factor);
	}

	/**
	 * 
	 * @return gradient factor
	 */
	public float getGradientFactor() {
		return (Float) style.getObject(tag, "factor");
	}

	public void setCyclic(boolean cyclic) {
		style.setObject(tag, "cyclic", cyclic);
	}

	public boolean isCyclic() {
		return (Boolean) style.getObject(tag, "cyclic");
	}

	/**
	 * Returns false at the first difference, checking colors, start, end, factor and cyclic flag
	 * in that order; two null colors in the same slot count as equal.
	 */
	public boolean equals(GradientStyle<? extends AbstractPaintTags> gradient) {
		if (gradient == null) {
			return false;
		}

		Color[] c1 = this.getColors();
		Color[] c2 = gradient.getColors();

		if (!equals(c1[0], c2[0]) || !equals(c1[1], c2[1])) {
			return false;
		}

		float[] s1 = this.getGradientStart();
		float[] s2 = gradient.getGradientStart();

		if (!DoubleComparator.equals(s1[0], s2[0]) || !DoubleComparator.equals(s1[1], s2[1])) {
			return false;
		}

		s1 = this.getGradientEnd();
		s2 = gradient.getGradientEnd();

		if (!DoubleComparator.equals(s1[0], s2[0]) || !DoubleComparator.equals(s1[1], s2[1])) {
			return false;
		}

		if (!DoubleComparator.equals(this.getGradientFactor(), gradient.getGradientFactor())) {
			return false;
		}

		if (this.isCyclic() != gradient.isCyclic()) {
			return false;
		}

		return true;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// The raw cast lets gradients of any tag type be compared by the typed overload.
		if (obj instanceof GradientStyle) {
			return equals((GradientStyle) obj);
		}
		return false;
	}

	/**
	 * Example: color hashes 1 and 2 give 1 + 37*2 = 75 in a long; the high half is 0, so the
	 * result is 75. A null color adds 0.
	 */
	@Override
	public int hashCode() {
		int multiplier = 37;
		Color[] c1 = this.getColors();

		long hash = (long) (c1[0] == null ? 0 : c1[0].hashCode())
				+ multiplier * (c1[1] == null ? 0 : c1[1].hashCode());

		return (int) hash ^ (int) (hash >> 32);
	}

	private boolean equals(Color c1, Color c2) {
		if (c1 == null && c2 == null) {
			return true;
		}

		if (c1 == null || c2 == null) {
			return false;
		}
		return c1.equals(c2);
	}
}
