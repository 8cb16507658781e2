package lt.selmera.chart.style;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.style.tags.AbstractPaintTags;

/**
 * Holds the color palette for non-focused shapes in the shared Style.
 */
public class PaletteStyle<Tag extends AbstractPaintTags> extends AbstractStyle<Tag> {

	private static final long serialVersionUID = -9128552056497468873L;

	private Style style;

	public PaletteStyle(Style style) {
		this.style = style;

	}

	/**
	 * Returns an array of stored colors. These colors are used to draw non focused shapes.
	 * 
	 * @return an array of colors, which are used for regular drawing.
	 */
	public Color[] getPalette() {
		// Stored under the attribute name alone, with no tag, unlike the tagged accessors
		// elsewhere.
		return (Color[]) style.getObject("palette");
	}

	/**
	 * Sets the current palette of colors. These colors will be used for non focused shapes.
	 * 
	 * @param palette
	 *            - palette of colors to use.
	 */
	public void setPalette(Color[] palette) {
		style.setObject("palette", palette);
	}

	@Override
	public void dispose() {
		super.dispose();

		// After dispose, getPalette and setPalette throw NullPointerException.
		style = null;
	}

}
