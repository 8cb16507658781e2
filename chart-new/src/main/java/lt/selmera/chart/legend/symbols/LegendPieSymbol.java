/*
 * Draws the same box swatch as its parent, but the paint mode comes from the paint style of the
 * symbol's own style rather than from the caller. The style can be replaced after construction.
 */
package lt.selmera.chart.legend.symbols;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Legend pie symbol, painted with the paint mode of its style.
 */
public class LegendPieSymbol extends LegendBoxSymbol {
	//--------------------------------------------------------------------------
	private static final long serialVersionUID = 2728019797263644203L;
	
	//--------------------------------------------------------------------------
	
	/** Constructor */
	public LegendPieSymbol(Style style) {
		super(style);
	}
	
	/** Constructor */
	public LegendPieSymbol(Color background) {
		// The parent builds a fresh style named after this class and sets the background on its
		// paint style.
		super(background);
	}

	//--------------------------------------------------------------------------

	/** Set associated {@link Style} */
	public void setStyle(Style style) {
		// draw reads this field on every call, so the next draw uses the new style. The paintStyle
		// field keeps what the constructor assigned.
		this.style = style;
	}
	
	//--------------------------------------------------------------------------
	/** {@inheritDoc} */
	@Override
	public void draw(AbstractGraphics context, Style style, Rectangle2D area, PaintMode paint) {
		// Both the style and the paint arguments are ignored.
		ShapePainter.paint(context, SeriesPaintTags.DEFAULT, this.style.getPaintStyle().getPaintMode(), area, this.style);
	}

}
