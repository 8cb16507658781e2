package lt.selmera.chart.legend.symbols;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.marker.LabeledMarker;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.DirectProjector;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Legend marker symbol.
 * Marker symbol is a simple render-only marker, drawn in the center
 * of the symbol area. A {@link LabeledMarker} is replaced by its nested
 * {@link AbstractMarker}, or dropped if it has none.
 */
public class LegendMarkerSymbol extends LegendSymbol {
	//--------------------------------------------------------------------------
	private static final long serialVersionUID = -3263480303231419103L;

	//--------------------------------------------------------------------------

	/** Associated marker */
	protected AbstractMarker marker;

	//--------------------------------------------------------------------------

	/** Default constructor */
	public LegendMarkerSymbol() {
	}
	
	/**
	 * Constructor for symbol created from custom marker.
	 * @param marker a custom marker.
	 */
	public LegendMarkerSymbol(AbstractMarker marker) {
		this.marker = marker;
	}

	//--------------------------------------------------------------------------
	/** {@inheritDoc} */
	@Override
	public int getPreferredHeight(AbstractGraphics context) {
		// The size is a fixed 10 by 10, whatever the font.
		return 10;
	}

	/** {@inheritDoc} */
	@Override
	public int getPreferredWidth(AbstractGraphics context) {
		return 10;
	}

	/** {@inheritDoc} */
	@Override
	public void draw(AbstractGraphics context, Style style, Rectangle2D area, PaintMode paint) {
		// A LabeledMarker is unwrapped into the field itself, so later draws use the nested marker
		// or none. The label is never drawn in the legend.
		if (marker instanceof LabeledMarker) {
			LabeledMarker labeledMarker = (LabeledMarker) marker;
			if (labeledMarker.getNestedMarker() instanceof AbstractMarker) {
				marker = (AbstractMarker) labeledMarker.getNestedMarker();
			} else {
				marker = null;
			}
		}
		if (marker != null) {			
			// The marker is centered in the area. For example, area 10, 20, 30, 12 gives the point
			// (25, 26).
			marker.setLocation(DirectProjector.instance, 
					new Point2D(area.x + area.width / 2.0, area.y + area.height / 2.0));
			// The marker is prepared, drawn and then reset in that order, so it is left reset
			// after each legend draw.
			marker.prepare(context);
			marker.draw(context, SeriesPaintTags.DEFAULT);		
			marker.reset();
		}
	}
		
}
