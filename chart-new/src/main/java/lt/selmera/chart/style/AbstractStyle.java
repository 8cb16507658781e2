package lt.selmera.chart.style;

import java.io.Serializable;

import lt.selmera.chart.style.tags.AbstractPaintTags;

/**
 * Base of the typed style facades (paint, text, gradient, hatch, image) over a Style.
 */
public abstract class AbstractStyle<Tag extends AbstractPaintTags> implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Lets go of the style the facade works on.
	 */
	public void dispose() {
	}
}
