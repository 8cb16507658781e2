package lt.selmera.image;

/**
 * A field of 2D displacement vectors over a width x height grid, stored row by row.
 */
public class VectorMap {
	private final int width;
	private final int height;
	private final float[] xs;
	private final float[] ys;

	public VectorMap(int width, int height) {
		this.width = width;
		this.height = height;
		this.xs = new float[width * height];
		this.ys = new float[width * height];
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	/**
	 * Index of the vector at column x, row y.
	 */
	public int getI(int x, int y) {
		return y * width + x;
	}

	public float getX(int i) {
		return xs[i];
	}

	public float getY(int i) {
		return ys[i];
	}

	public void set(int i, float x, float y) {
		xs[i] = x;
		ys[i] = y;
	}
}
