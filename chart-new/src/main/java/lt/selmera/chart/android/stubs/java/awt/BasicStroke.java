/*
 * Holds an immutable stroke description in the shape of AWT's BasicStroke: width, end cap, line
 * join, miter limit, and an optional dash pattern with its phase. The shorter constructors chain
 * to the full one. Their defaults are width 1, square caps, miter joins, miter limit 10 and no
 * dashes. The dash array is cloned on the way in and on the way out, so callers cannot change a
 * stroke after it is built.
 */
package lt.selmera.chart.android.stubs.java.awt;

import java.util.Arrays;

/**
 * Line width, caps, joins and dash pattern; AndroidGraphicsUtils.applyAWTStroke reads it into a Paint.
 */
public class BasicStroke implements Stroke {
	public static final int JOIN_MITER = 0;
	public static final int JOIN_ROUND = 1;
	public static final int JOIN_BEVEL = 2;
	public static final int CAP_BUTT = 0;
	public static final int CAP_ROUND = 1;
	public static final int CAP_SQUARE = 2;

	private final float width;
	private final int cap;
	private final int join;
	private final float miterLimit;
	private final float[] dash;
	private final float dashPhase;

	public BasicStroke() {
		this(1f);
	}

	public BasicStroke(float width) {
		this(width, CAP_SQUARE, JOIN_MITER);
	}

	public BasicStroke(float width, int cap, int join) {
		this(width, cap, join, 10f, null, 0f);
	}

	public BasicStroke(float width, int cap, int join, float miterLimit) {
		this(width, cap, join, miterLimit, null, 0f);
	}

	public BasicStroke(float width, int cap, int join, float miterLimit, float[] dash, float dashPhase) {
		// Zero width is accepted; only negative widths throw.
		if (width < 0f)
			throw new IllegalArgumentException("negative width");
		this.width = width;
		this.cap = cap;
		this.join = join;
		// A limit below 1 is raised to 1, so 0.5f is stored as 1f; cap and join values are stored
		// without any check.
		this.miterLimit = miterLimit < 1f ? 1f : miterLimit;
		this.dash = dash == null ? null : dash.clone();
		this.dashPhase = dashPhase;
	}

	public float getLineWidth() {
		return width;
	}

	public int getEndCap() {
		return cap;
	}

	public int getLineJoin() {
		return join;
	}

	public float getMiterLimit() {
		return miterLimit;
	}

	public float[] getDashArray() {
		return dash == null ? null : dash.clone();
	}

	public float getDashPhase() {
		return dashPhase;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BasicStroke))
			return false;
		BasicStroke s = (BasicStroke) o;
		return s.width == width && s.cap == cap && s.join == join && s.miterLimit == miterLimit
				&& Arrays.equals(s.dash, dash) && s.dashPhase == dashPhase;
	}

	@Override
	public int hashCode() {
		// Leaves out the miter limit and dash phase. Strokes that are equal by equals still hash
		// alike, because those fields only narrow equality.
		return ((Float.floatToIntBits(width) * 31 + cap) * 31 + join) * 31 + Arrays.hashCode(dash);
	}
}
