package lt.selmera.chart.legend.symbols;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Legend line symbol.
 * Line symbol draws a line, or a six vertex polygon when the style
 * has a background, with optional marker and a marker draw style applied
 */
public class LegendLineSymbol extends LegendMarkerSymbol {
	//--------------------------------------------------------------------------
	private static final long serialVersionUID = -9043284357846356131L;
	
	//--------------------------------------------------------------------------

	private Style style;
	
	protected boolean connected = true;
	
	//--------------------------------------------------------------------------
	
	/** Constructor */
	public LegendLineSymbol(Style style) {
		this.style = style;
	}
	
	//--------------------------------------------------------------------------
	/** {@inheritDoc} */
	@Override
	public int getPreferredHeight(AbstractGraphics context) {
		return 10;
	}
	
	/** {@inheritDoc} */
	@Override
	public int getPreferredWidth(AbstractGraphics context) {
		// The width follows the current font, measured as the width of "xXx".
		return context.getFontMetrics().stringWidth("xXx");
	}

	/** {@inheritDoc} */
	@Override
	public void draw(AbstractGraphics context, Style style, Rectangle2D area, PaintMode paintMode) {
		// When not connected, only the marker is drawn.
		if (connected) {
			// Without a background only a line is drawn. With a background a filled polygon is
			// drawn.
			if (this.style.getBackground() == null) {
				// The line runs through the vertical center, inset half a pixel at each end. For
				// example, x 0, width 30, height 10 gives a line from (0.5, 5) to (29.5, 5).
				Line2D line = new Line2D(area.x + 0.5d, area.y + area.height / 2.0d
					, area.x + area.width - 0.5d, area.y + area.height / 2.0d);
				ShapePainter.paintOutline(context, SeriesPaintTags.DEFAULT, line, this.style);		
			} else {
				// The top edge zigzags across thirds of the width, then runs down the right side
				// and along the bottom. For example, area 0, 0, 30, 12 gives (0,4), (10,0),
				// (20,4), (30,0), (30,12), (0,12).
				double[] xCoord = new double[] {
						area.x, area.x + area.width / 3d, area.x + area.width * 2d / 3d, area.x + area.width, area.x + area.width, area.x
				};
				double[] yCoord = new double[] {
						area.y + area.height / 3d, area.y, area.y + area.height / 3d, area.y, area.y + area.height, area.y + area.height	
				};
				Polygon2D polygon = new Polygon2D(xCoord, yCoord, 6);
				polygon.close();
				
				// The fill always uses FILL_PAINT, whatever the paint mode argument. The outline
				// is painted afterwards so it stays on top of the fill.
				ShapePainter.paintFill(context, SeriesPaintTags.DEFAULT, PaintMode.FILL_PAINT, polygon, this.style);
				ShapePainter.paintOutline(context, SeriesPaintTags.DEFAULT, polygon, this.style);
			}
		}
		// The marker is reloaded from the style's "marker" object on every draw, replacing any
		// earlier marker. If there is none, no marker is drawn.
		marker = (AbstractMarker) this.style.getObject("marker");
		super.draw(context, this.style, area, paintMode);
	}
	
	//--------------------------------------------------------------------------
	
	/**
	 * Check whether consecutive markers are connected by line.
	 * @return {@code true} by default.
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Set whether consecutive markers are connected by line.
	 * @param connected {@code true} if markers connector line is visible.
	 */
	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	
}
