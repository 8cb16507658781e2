/*
 * Bundles a Style created with each instance and the paint and text styles taken from it, so both
 * views read and write that one Style; finalization disposes both views and drops all three
 * references.
 */
package lt.selmera.chart.style;

import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.style.tags.AbstractPaintTags;

/**
 * A simple container holding a Style together with its paint and text styles.
 */
public class Styles<E extends AbstractPaintTags> implements AbstractStyles<E>{

	private static final long serialVersionUID = -8097156803036288065L;
	
	private Style style;
	private TextStyle<E> textStyle;
	private PaintStyle<E> paintStyle;
	
	{
		// The paint and text styles come from this Style's lazy getters, so they are the same
		// instances the Style itself hands out.
		style = new Style(getClass().getName());
		paintStyle = style.getPaintStyle();
		textStyle = style.getTextStyle();
		
	}
	
	private void dispose() {
		paintStyle.dispose();
		paintStyle = null;
		textStyle.dispose();
		textStyle = null;
		style = null;
	}
	
	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	public PaintStyle<E> getPaintStyle() {
		return paintStyle;
	}

	public TextStyle<E> getTextStyle() {
		return textStyle;
	}

	public Style getStyle() {
		return style;
	}
	
	
	
}
