package lt.selmera.chart.legend.symbols;

import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Legend histogram symbol, {@link Shape2D} with a applied
 * {@link lt.selmera.chart.style.Style}
 */
public class LegendBarSymbol extends LegendSymbol {
	//--------------------------------------------------------------------------
	private static final long serialVersionUID = 1541003983471939801L;
	
	//--------------------------------------------------------------------------
	
	private Shape2D shape;
	private Style style;
	
	//--------------------------------------------------------------------------
	
	/**
	 * Constructor
	 * @param shape legend shape
	 * @param style entry style
	 */
	public LegendBarSymbol(Shape2D shape, Style style) {
		// Neither value is checked for null, and draw dereferences shape.
		this.shape = shape;
		this.style = style;
	}
	
	/**
	 * Constructor
	 * @param leadingTag style leading tag name
	 * @param shape legend shape
	 * @param style entry style
	 */
	public LegendBarSymbol(String leadingTag, Shape2D shape, Style style) {
		this.shape = shape;
		this.style = style;
		if (leadingTag != null) {
			// With a leading tag, the sub-style replaces the given style. A null tag keeps the
			// style as passed. The style must be non-null whenever a tag is given.
			this.style = style.getSubStyle(leadingTag);
		}		
	}
	
	//--------------------------------------------------------------------------
	
	/**
	 * Set {@link Shape2D}
	 * @param shape legend symbol shape
	 */
	public void setShape(Shape2D shape) {
		this.shape = shape;
	}
	
	//--------------------------------------------------------------------------
	/** {@inheritDoc} */
	public int getPreferredHeight(AbstractGraphics context) {
		// The square is 3/4 of the font line height, and integer division truncates. For example,
		// height 17 gives 51 / 4 = 12.
		return context.getFontMetrics().getHeight() * 3 / 4;
	}	
	
	/** {@inheritDoc} */
	public int getPreferredWidth(AbstractGraphics context) {
		return context.getFontMetrics().getHeight() * 3 / 4;
	}

	/** {@inheritDoc} */
	public void draw(AbstractGraphics context, Style style, Rectangle2D area, PaintMode paintMode) {
		// The shape is changed in place on every draw. An instance shared elsewhere keeps the
		// bounds of the last legend area.
		shape.setBounds(area.x, area.y, area.width, area.height);
		// The style argument is ignored in favor of this symbol's own style. A new PlaneMapper2D
		// is created on every draw.
		shape.draw(-1, context, null, new PlaneMapper2D(), this.style, paintMode);
	}
	
}
