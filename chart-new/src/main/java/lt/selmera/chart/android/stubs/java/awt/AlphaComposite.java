/*
 * Gives the AWT AlphaComposite API on top of Android's PorterDuffXfermode. The constructor maps
 * each rule constant to a PorterDuff.Mode for the superclass and keeps the rule and alpha for the
 * getters, derive, equals and hashCode. Because the constructor is private, other code gets
 * instances through getInstance or the three shared constants. getInstance checks the alpha range
 * and returns the shared SrcOver for the opaque source-over case.
 */
package lt.selmera.chart.android.stubs.java.awt;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Alpha compositing rule with an extra alpha. It is its own android Xfermode, so the
 * graphics can hand it to Paint.setXfermode directly.
 */
public class AlphaComposite extends PorterDuffXfermode implements Composite {

	public static final int CLEAR = 1;
	public static final int SRC = 2;
	public static final int SRC_OVER = 3;
	public static final int DST_OVER = 4;
	public static final int SRC_IN = 5;
	public static final int DST_IN = 6;
	public static final int SRC_OUT = 7;
	public static final int DST_OUT = 8;
	public static final int DST = 9;
	public static final int SRC_ATOP = 10;
	public static final int DST_ATOP = 11;
	public static final int XOR = 12;

	public static final AlphaComposite SrcOver = new AlphaComposite(SRC_OVER, 1f);
	public static final AlphaComposite Src = new AlphaComposite(SRC, 1f);
	public static final AlphaComposite Clear = new AlphaComposite(CLEAR, 1f);

	private final int rule;
	private final float alpha;

	private AlphaComposite(int rule, float alpha) {
		super(toMode(rule));
		this.rule = rule;
		this.alpha = alpha;
	}

	/**
	 * SRC_OVER and any unknown rule fall to the default branch. For example, getInstance(99) still
	 * yields a source-over mode but keeps rule 99 for equals.
	 */
	private static PorterDuff.Mode toMode(int rule) {
		switch (rule) {
		case CLEAR: return PorterDuff.Mode.CLEAR;
		case SRC: return PorterDuff.Mode.SRC;
		case DST_OVER: return PorterDuff.Mode.DST_OVER;
		case SRC_IN: return PorterDuff.Mode.SRC_IN;
		case DST_IN: return PorterDuff.Mode.DST_IN;
		case SRC_OUT: return PorterDuff.Mode.SRC_OUT;
		case DST_OUT: return PorterDuff.Mode.DST_OUT;
		case DST: return PorterDuff.Mode.DST;
		case SRC_ATOP: return PorterDuff.Mode.SRC_ATOP;
		case DST_ATOP: return PorterDuff.Mode.DST_ATOP;
		case XOR: return PorterDuff.Mode.XOR;
		default: return PorterDuff.Mode.SRC_OVER;
		}
	}

	public static AlphaComposite getInstance(int rule) {
		return getInstance(rule, 1f);
	}

	public static AlphaComposite getInstance(int rule, float alpha) {
		if (alpha < 0f || alpha > 1f)
			throw new IllegalArgumentException("alpha value out of range");
		// Only an opaque SRC_OVER reuses the shared constant; SRC_OVER at 0.5f gets a new object.
		if (rule == SRC_OVER && alpha == 1f)
			return SrcOver;
		return new AlphaComposite(rule, alpha);
	}

	/**
	 * Goes through getInstance, so the new alpha is range-checked and the rule is kept.
	 */
	public AlphaComposite derive(float alpha) {
		return getInstance(rule, alpha);
	}

	public float getAlpha() {
		return alpha;
	}

	public int getRule() {
		return rule;
	}

	@Override
	public boolean equals(Object o) {
		// Compares by value rather than identity, so getInstance(SRC, 1f) equals the Src constant
		// even though it is a new object.
		return o instanceof AlphaComposite && ((AlphaComposite) o).rule == rule && ((AlphaComposite) o).alpha == alpha;
	}

	@Override
	public int hashCode() {
		return Float.floatToIntBits(alpha) * 31 + rule;
	}
}
