package lt.selmera.chart.themes;

import lt.selmera.chart.android.stubs.java.awt.Color;

/**
 * Color theme with a vivid series palette and black and white axes, grid
 * and legend colors.
 */

public class VividTheme extends AbstractColorThemes {

	/** specifies the serial id of this object */
	private static final long serialVersionUID = -455427785905996210L;

	/** specifies the color palette */
	private Color[] vivid = new Color[] {			
			// vivid 
			new Color(0xff, 0x00, 0xff),	// neon pink
			new Color(0x00, 0xff, 0x00),	// neon green
			new Color(0xff, 0xff, 0x00),	// neon yellow
			new Color(0x00, 0xff, 0xf9),	// neon cyan
			new Color(0xff, 0x7b, 0x00),	// neon orange
			new Color(0x9c, 0x00, 0xff),	// neon purple
			// bright, but not so vivid
			new Color(0xcd, 0xff, 0x00),	// yellow-green 
			new Color(0x16, 0xc4, 0xf6),	// cyan 
			new Color(0xff, 0xd0, 0x00),	// lemon 
			new Color(0x00, 0xa8, 0x00),	// dark green 
			new Color(0xff, 0x55, 0x00),	// orange 
			new Color(0x99, 0x00, 0xa2),	// darker purple 
			// dark bright
			new Color(0x00, 0xd0, 0xc8),	// darkish cyan 
			new Color(0xec, 0x10, 0xaa),	// darkish pink
			new Color(0x00, 0x00, 0xff),	// full blue
			new Color(0x00, 0xcf, 0x00),	// dark green
			new Color(0x99, 0x00, 0x00),	// dark red
			new Color(0xc6, 0xe4, 0x2c),	// bright yellow-green
			// more
			new Color(0x80, 0x80, 0xff),  // pale bluish purple 
			new Color(0xff, 0x66, 0xff),  // pale magenta 
			new Color(0x00, 0xff, 0x9a),  // greenish cyan
			new Color(0xe3, 0x66, 0x00),	// dark orange		
			new Color(0xff, 0xea, 0x24),	// darker yellow
			};
	
	/**
	 * Constructs a new object.
	 */
	public VividTheme() {
		super();
		
		// Must stay equal to the number of entries in vivid (23), since getPalette copies that
		// many at most and callers can rely on palette_size as the upper limit for counts.
		this.palette_size = 23;
	}

	/**
	 * Returns the first <code>counts</code> colors of the palette.
	 */
	public Color[] getPalette(int counts) {			
		// A new array on every call, so a caller may reorder or overwrite it without touching the
		// palette; the Color objects themselves are shared.
		Color[] c = new Color[counts];
		// counts must lie in 0..23: a larger value makes arraycopy throw
		// IndexOutOfBoundsException, a negative one fails already when the array is created.
		System.arraycopy(vivid, 0, c, 0, counts);
		return c;
	}

	/**
	 * Returns the background color.
	 */
	public Color getBackgroundColor() {
		return Color.WHITE;
	}

	/**
	 * Returns the axes colors.
	 */
	public Color[] getAxesColors() {
		// All four axes entries are black in this theme.
		final Color[] colors = new Color[] { Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK };
		return colors;
	}

	/**
	 * Returns the grid colors.
	 */
	public Color[] getGridColors() {
		// Plain white and black; no tinted grid colors here.
		final Color[] gridColors = new Color[] { Color.WHITE, Color.BLACK };
		return gridColors;
	}

	/**
	 * Returns no marker line colors.
	 */
	public Color[] getMarkerLineColors() {
		// null rather than an empty array, so callers must check before indexing.
		return null;
	}

	/**
	 * Returns no marker colors.
	 */
	public Color[] getMarkerColors() {
		return null;
	}

	/**
	 * Returns the legend colors.
	 */
	public Color[] getLegendColors() {
		// Built anew on each call, so callers may modify the returned array.
		final Color[] legendColors = new Color[] { Color.WHITE, Color.BLACK, Color.BLACK };
		return legendColors;
	}
	
}
