/*
 * Keeps two colors under "color1" and "color2" of one tag in a shared Style, as the base for
 * gradient and hatch views.
 */
package lt.selmera.chart.style;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.style.tags.AbstractPaintTags;

class MultiColorStyle<Tag extends AbstractPaintTags> extends AbstractStyle<Tag> {

	private static final long serialVersionUID = -1933251863227425388L;
	protected Style style;
	protected String tag;
	
	public MultiColorStyle(Style style, String tag) {
		this.style = style;
		this.tag = tag;
	}
		
	public void setColors(Color c1, Color c2) {
		style.setColor(tag, "color1", c1);
		style.setColor(tag, "color2", c2);
	}
	
	/**
	 * A fresh array is allocated on each call, so callers may keep or change it.
	 */
	public Color[] getColors() {
		Color[] c = new Color[2];
		
		c[0] = style.getColor(tag, "color1");
		c[1] = style.getColor(tag, "color2");
		return c;
	}
	
	/**
	 * After this, any setter or getter throws, because style is null.
	 */
	@Override
	public void dispose() {
		super.dispose();
		style = null;
		tag = null;
	}
}
