/*
 * Supplies a square legend swatch, sized from the current font height and painted by ShapePainter
 * with the symbol's own style. Both constructors leave the inherited paintStyle field pointing at
 * that style's paint style.
 */
package lt.selmera.chart.legend.symbols;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Box style legend symbol
 */
public class LegendBoxSymbol extends LegendSymbol {
	//--------------------------------------------------------------------------
	private static final long serialVersionUID = -4675476079491439955L;
	static int sharedCounter = 0;
	
	//--------------------------------------------------------------------------
	
	protected Style style;
	
	protected PaintMode paintMode = PaintMode.FILL_PAINT;

	//--------------------------------------------------------------------------
	
	/** Get associated {@link Style} */
	public Style getStyle() {
		return style;
	}	
	
	/** Constructor */
	public LegendBoxSymbol(Style style) {
		this.style = style;
		this.paintStyle = style.getPaintStyle();
	}
	
	/** Constructor */
	public LegendBoxSymbol(Color background) {
		// The new style is named after the runtime class, so a LegendPieSymbol built this way gets
		// its own class name here.
		this.style = new Style(getClass().getName());
		this.paintStyle = style.getPaintStyle();
		paintStyle.setBackground(background);		
	}

	//--------------------------------------------------------------------------
	/** {@inheritDoc} */
	@Override
	public int getPreferredHeight(AbstractGraphics g2d) {
		// The swatch is three quarters of the font height, using integer division: a height of 16
		// gives 12 and a height of 15 gives 11.
		return g2d.getFontMetrics().getHeight() * 3 / 4;
	}
	
	/** {@inheritDoc} */
	@Override
	public int getPreferredWidth(AbstractGraphics g2d) {
		return g2d.getFontMetrics().getHeight() * 3 / 4;		
	}

	/** {@inheritDoc} */
	@Override
	public void draw(AbstractGraphics g2d, Style style, Rectangle2D bounds, PaintMode paintMode) {
		// The style argument is ignored in favor of this.style, while the paint mode comes from
		// the caller.
		ShapePainter.paint(g2d, SeriesPaintTags.DEFAULT, paintMode, bounds, this.style);
	}

}
