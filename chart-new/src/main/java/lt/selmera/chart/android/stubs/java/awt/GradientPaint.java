/*
 * Holds the start and end points, the two colours and the cyclic flag of a linear gradient as
 * final fields; it draws nothing itself, and readers take the values through the getters.
 */
package lt.selmera.chart.android.stubs.java.awt;

/**
 * Linear colour gradient between two points.
 */
public class GradientPaint implements Paint {
	private final float x1, y1, x2, y2;
	private final Color color1, color2;
	private final boolean cyclic;

	public GradientPaint(float x1, float y1, Color color1, float x2, float y2, Color color2) {
		// Without the flag the gradient is not cyclic.
		this(x1, y1, color1, x2, y2, color2, false);
	}

	public GradientPaint(float x1, float y1, Color color1, float x2, float y2, Color color2, boolean cyclic) {
		// Both colours are required; the points may be any floats, even equal ones.
		if (color1 == null || color2 == null)
			throw new NullPointerException("Colors cannot be null");
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.color1 = color1;
		this.color2 = color2;
		this.cyclic = cyclic;
	}

	public float getStartX() {
		return x1;
	}

	public float getStartY() {
		return y1;
	}

	public float getEndX() {
		return x2;
	}

	public float getEndY() {
		return y2;
	}

	public Color getColor1() {
		return color1;
	}

	public Color getColor2() {
		return color2;
	}

	public boolean isCyclic() {
		return cyclic;
	}
}
