/*
 * Provides one Style's paint settings: colors, strokes, rendering hints, composites, paint mode
 * and shadow offset. Each can be set for the whole style or for a tag, and the tag's string form
 * is the key passed on. Transparency is stored as a SRC_OVER AlphaComposite, so 0..255 maps to
 * alpha 0..1 on set and back on get. Factory methods return gradient, background image and hatch
 * views bound to the same Style and a tag, using the default tag when none is given.
 */
package lt.selmera.chart.style;

import lt.selmera.chart.android.stubs.java.awt.AlphaComposite;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Composite;
import lt.selmera.chart.android.stubs.java.awt.RenderingHints;
import lt.selmera.chart.android.stubs.java.awt.Stroke;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.util.StyleUtils;

public class PaintStyle<Tag extends AbstractPaintTags> extends AbstractStyle<Tag> {

	private static final long serialVersionUID = 6469232022199667468L;
	protected Style style;

	public PaintStyle(Style style) {
		this.style = style;
	}

	/**
	 * Views already handed out, including the cached gradient view, keep the Style they were built
	 * with.
	 */
	public void setStyle(Style style) {
		this.style = style;
	}

	public void setForeground(Color c) {
		style.setForeground(c);
	}
	
	public void setForeground(int rgb) {
		setForeground(new Color(rgb));
	}

	public void setBackground(Color c) {
		style.setBackground(c);
	}
	
	public void setBackground(int rgb) {
		setBackground(new Color(rgb));
	}
	
	public Color getForeground() {
		return style.getForeground();
	}

	public Color getBackground() {
		return style.getBackground();
	}	
	
	public void setBackground(Tag tag, Color c) {
		style.setBackground(tag.getTag(), c);
	}
	
	public void setBackground(Tag tag, int rgb) {
		setBackground(tag, new Color(rgb));
	}
	
	public Color getBackground(Tag tag) {
		return style.getBackground(tag.getTag());
	}

	public void setForeground(Tag tag, Color c) {
		style.setForeground(tag.getTag(), c);
	}
	
	public void setForeground(Tag tag, int rgb) {
		setForeground(tag, new Color(rgb));
	}
	
	public Color getForeground(Tag tag) {
		return style.getForeground(tag.getTag());
	}

	public boolean isFocused(int i) {
		return StyleUtils.isFocused(i, style);
	}

	@Override
	public void dispose() {
		super.dispose();
		style = null;
	}
	
	public void setStroke(Stroke s) {
		style.setStroke(s);
	}

	public void setStroke(Tag tag, Stroke s) {
		style.setStroke(tag.getTag(), s);
	}
	
	public Stroke getStroke() {
		return (Stroke) style.getStroke();
	}

	public Stroke getStroke(Tag tag) {
		return (Stroke) style.getStroke(tag.getTag());
	}
	
	public RenderingHints getRenderingHints() {
		return (RenderingHints) style.getRenderingHints();
	}

	public void setRenderingHints(RenderingHints hints) {
		style.setRenderingHints(hints);
	}

	public RenderingHints getRenderingHints(Tag tag) {
		return (RenderingHints) style.getRenderingHints(tag.getTag());
	}

	public void setRenderingHints(Tag tag, RenderingHints hints) {
		style.setRenderingHints(tag.getTag(), hints);
	}

	public Composite getComposite() {
		return (Composite) style.getComposite();
	}

	public void setComposite(Composite composite) {
		style.setComposite(composite);
	}

	public Composite getComposite(Tag tag) {
		return (Composite) style.getComposite(tag.getTag());
	}

	public void setComposite(Tag tag, Composite composite) {
		style.setComposite(tag.getTag(), composite);
	}

	/**
	 * Sets the offset of shadows.
	 * 
	 * @param x
	 *            amount of x shift
	 * @param y
	 *            amount of y shift
	 */
	public void setShadowOffset(int x, int y) {
		style.setFlag("shadow", "xoffset", x);
		style.setFlag("shadow", "yoffset", y);
	}

	/**
	 * Gets the shadow offsets as int array.
	 * 
	 * @return int[0] = x, int[1] = y
	 */
	public int[] getShadowOffset() {
		// A new array is built on each call; both offsets are unboxed as Integer, so they must
		// have been stored first.
		int[] ret = new int[2];
		ret[0] = (Integer) style.getObject("shadow", "xoffset");
		ret[1] = (Integer) style.getObject("shadow", "yoffset");
		return ret;
	}
	
	/**
	 * Sets the transparency value of the object.
	 * 
	 * @param value
	 *            values <b>0..255</b>.
	 */
	public final void setTransparencyValue(Tag tag, int value) {
		// Out-of-range values are clamped before the float division: 300 becomes 255 (alpha 1.0),
		// -5 becomes 0, and 128 gives about 0.502.
		if (value < 0)
			value = 0;
		else if (value > 255)
			value = 255;
		style.setComposite(tag.getTag(), AlphaComposite.getInstance(AlphaComposite.SRC_OVER, value / 255f));
	}

	/**
	 * Gets the shapes transparency. This is used as opacity to draw the shapes.
	 */
	public final int getTransparencyValue(Tag tag) {
		Composite composite = (Composite) style.getComposite(tag.getTag());
		if (composite instanceof AlphaComposite) {
			// The cast truncates, so alpha 0.5 reads back as 127. A missing composite, or one of
			// another type, reads as 255 (opaque).
			return (int) (((AlphaComposite) composite).getAlpha() * 255);
		}
		return 255;
	}
	
	
	/**
	 * Sets the transparency value to this object.
	 * 
	 * @param value
	 *            values <b>0..255</b>.
	 */
	public final void setTransparencyValue(int value) {
		// Same clamping and mapping as the tagged variant, applied to the style-wide composite.
		if (value < 0)
			value = 0;
		else if (value > 255)
			value = 255;
		style.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, value / 255f));
	}

	/**
	 * Gets the transparency value for this object.
	 */
	public final int getTransparencyValue() {
		// Same truncation and opaque default as the tagged getter.
		Composite composite = (Composite) style.getComposite();
		if (composite instanceof AlphaComposite) {
			return (int) (((AlphaComposite) composite).getAlpha() * 255);
		}
		return 255;
	}
	
	/**
	 * A single-entry cache holding the gradient view for the last tag requested.
	 */
	private GradientStyle<Tag> cachedGradientStyle;
	private Tag lastGradientTag;
	
	public GradientStyle<Tag> getGradientStyle(Tag tag) {
		// Tags are compared by identity, so a different Tag object with the same string builds a
		// new view. A null tag on the first call matches the initial null and returns null.
		if (tag == lastGradientTag) {
			return cachedGradientStyle;
		}
		cachedGradientStyle = new GradientStyle<Tag>(style, tag.getTag());
		lastGradientTag = tag;
		return cachedGradientStyle;
	}

	/**
	 * The untagged variant is not cached; each call builds a new view on the default tag.
	 */
	public GradientStyle<Tag> getGradientStyle() {
		return new GradientStyle<Tag>(style, DefaultPaintTags.DEFAULT.getTag());
	}
	
	public BackgroundImageStyle<Tag> getBackgroundImageStyle(Tag tag) {
		return new BackgroundImageStyle<Tag>(style, tag.getTag());
	}
	
	public BackgroundImageStyle<Tag> getBackgroundImageStyle() {
		return new BackgroundImageStyle<Tag>(style, DefaultPaintTags.DEFAULT.getTag());
	}
	
	public HatchStyle<Tag> getHatchStyle(Tag tag) {
		return new HatchStyle<Tag>(style, tag.getTag());
	}
	
	public HatchStyle<Tag> getHatchStyle() {
		return new HatchStyle<Tag>(style, DefaultPaintTags.DEFAULT.getTag());
	}
	
	public Style getStyleSheet() {
		return style;
	}
	
	public PaintMode getPaintMode() {
		// The style-wide paint mode is stored apart from the per-tag paint modes below.
		return (PaintMode) style.getProperty("paintMode");
	}
	
	public void setPaintMode(PaintMode mode) {
		style.setProperty("paintMode", mode);
	}
	
	public PaintMode getPaintMode(Tag tag) {
		return (PaintMode) style.getProperty(tag.getTag(), "paintMode");
	}
	
	public void setPaintMode(Tag tag, PaintMode mode) {
		style.setProperty(tag.getTag(), "paintMode", mode);
	}

}
