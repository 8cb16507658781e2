/*
 * Draws an arrow-shaped legend symbol: a rectangular shaft over the left two thirds of the bounds
 * and a triangular head over the right third. Each part is filled, then outlined, with the style
 * given at construction.
 */
package lt.selmera.chart.legend.symbols;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.VectorPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * 
 * vektoriaus simbolis legendoje
 * 
 */
public class Legend3DVectorSymbol extends LegendSymbol{

	private static final long serialVersionUID = -8008053700618315019L;
	/**
	 * Drawing reads this style, not the style argument passed to draw.
	 */
	private Style style;

	public Legend3DVectorSymbol( Style style ){
		this.style = style;
	}

	/**
	 * {@inheritDoc}
	 */
	public void draw( AbstractGraphics gc, Style ignore, Rectangle2D nf_bounds,
			PaintMode paintMode ){
		int counter = LegendBoxSymbol.sharedCounter;

		Polygon2D pole = new Polygon2D();
		// The shaft spans the middle third vertically; for bounds at x=0, y=0, width 15 and height
		// 12, its corners are (0,4), (10,4), (10,8) and (0,8).
		pole.addPoint( nf_bounds.x, nf_bounds.y + nf_bounds.height / 3 );
		pole.addPoint( nf_bounds.x + nf_bounds.width * 2 / 3, nf_bounds.y
				+ nf_bounds.height / 3 );
		pole.addPoint( nf_bounds.x + nf_bounds.width * 2 / 3, nf_bounds.y
				+ nf_bounds.height * 2 / 3 );
		pole.addPoint( nf_bounds.x, nf_bounds.y + nf_bounds.height * 2 / 3 );
		pole.close();
		Polygon2D cone = new Polygon2D();
		// The head's base sits at x = width*2/3 across the full height, with its tip at the right
		// edge, mid-height; the same bounds give (10,0), (15,6) and (10,12).
		cone.addPoint( nf_bounds.x + nf_bounds.width * 2 / 3, nf_bounds.y );
		cone.addPoint( nf_bounds.x + nf_bounds.width, nf_bounds.y
				+ nf_bounds.height / 2 );
		cone.addPoint( nf_bounds.x + nf_bounds.width * 2 / 3, nf_bounds.y
				+ nf_bounds.height );
		cone.close();

		// Shaft before head, so the head is painted over the shaft along their shared edge.
		ShapePainter.paintFill( gc, VectorPaintTags.POLE, paintMode, pole,
				this.style );
		ShapePainter.paintOutline( gc, VectorPaintTags.POLE, pole, this.style );
		ShapePainter.paintFill( gc, VectorPaintTags.CONE, paintMode, cone,
				this.style );
		ShapePainter.paintOutline( gc, VectorPaintTags.CONE, cone, this.style );
	}

	/* (non-Javadoc)
	 * @see lt.selmera.chart.engine.LegendSymbol#getPreferredHeight(lt.selmera.chart.engine.AbstractGraphics)
	 */
	public int getPreferredHeight( AbstractGraphics g2 ){
		// Three quarters of the font's line height; a height of 16 gives 12.
		return ( g2.getFontMetrics().getHeight() * 3 ) / 4;
	}

	/* (non-Javadoc)
	 * @see lt.selmera.chart.engine.LegendSymbol#getPreferredWidth(lt.selmera.chart.engine.AbstractGraphics)
	 */
	public int getPreferredWidth( AbstractGraphics gc ){
		// Fixed width of 15, whatever the font.
		return 15;
	}

}
