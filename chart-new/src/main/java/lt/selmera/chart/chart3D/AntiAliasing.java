package lt.selmera.chart.chart3D;

/**
 * Supersampling of the 3D renderer: the scene is drawn getScale() times larger and shrunk.
 */
public enum AntiAliasing {
	None(1), Low(2), High(3);

	private final int scale;

	private AntiAliasing(int scale) {
		this.scale = scale;
	}

	public int getScale() {
		return scale;
	}
}
