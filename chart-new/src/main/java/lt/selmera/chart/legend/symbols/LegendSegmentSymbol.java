/*
 * Draws a short horizontal line across the legend area, with an optional marker at each end. The
 * foreground, stroke and markers are all read from one style. The markers are kept in that style
 * under the keys startMarker and endMarker, so a symbol built from an existing Style draws
 * whatever markers that style holds.
 */
package lt.selmera.chart.legend.symbols;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Stroke;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.DirectProjector;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Segment style legend symbol. Consists of a line segment and two markers.
 */
public class LegendSegmentSymbol extends LegendSymbol {
	//--------------------------------------------------------------------------	
	private static final long serialVersionUID = 1123945165152053213L;
	
	//--------------------------------------------------------------------------

	protected final Style style;
	
	//--------------------------------------------------------------------------
	
	/** Constructor */
	public LegendSegmentSymbol(Style style) {		
		// The given style is used as is and must already hold any foreground, stroke and marker
		// entries that draw reads.
		this.style = style;
	}
	
	/** Constructor  */
	public LegendSegmentSymbol(Color stroke, Stroke lineStroke, Marker startMarker, Marker endMarker) {
		this(stroke, startMarker, endMarker);
		// This runs after the delegated constructor, because the style does not exist before that
		// call creates it.
		style.setStroke(lineStroke);
	}
	
	/** Constructor  */
	public LegendSegmentSymbol(Color stroke, Marker startMarker, Marker endMarker) {
		// Each instance gets its own style, named after its runtime class.
		this.style = new Style(getClass().getName());

		style.setForeground(stroke);
		
		// Null markers may be stored, and draw then skips that end.
		style.setObject("startMarker", startMarker);
		style.setObject("endMarker", endMarker);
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
		// The width is the measured width of "XxX" in the current font.
		return context.getFontMetrics().stringWidth("XxX");
	}

	/** {@inheritDoc} */
	@Override
	public void draw(AbstractGraphics context, Style style, Rectangle2D area, PaintMode paint) {
		// The caller's rectangle is changed in place, inset by 5 on each side. For example, x=0
		// and width=30 becomes x=5 and width=20, so the ends sit at 5 and 25.
		area.x += 5;
		area.width -= 10;
		Graphics2DFallback.strategy.setStroke(context, this.style.getStroke());
		context.setColor(this.style.getForeground());
		
		// leading line
		context.draw(new Line2D(area.x, area.y + (area.height + 1) / 2.0d
			, area.x + area.width, area.y + (area.height + 1) / 2.0d));

		Graphics2DFallback.strategy.setStroke(context, null);
		
		// The value is cast from the style's stored object, so anything other than a Marker under
		// this key fails here.
		Marker startMarker = (Marker) this.style.getObject("startMarker");
		if (startMarker != null) {
			// The marker is located, prepared, drawn and reset in that order, centered on the left
			// end of the line.
			startMarker.setLocation(DirectProjector.instance, 
					new Point2D(area.x, area.y + (area.height + 1) / 2.0d));
			startMarker.prepare(context);
			startMarker.draw(context, SeriesPaintTags.DEFAULT);		
			startMarker.reset();
		}
		
		Marker endMarker = (Marker) this.style.getObject("endMarker");
		if (endMarker != null) {
			// The end marker goes on the right end of the inset line.
			endMarker.setLocation(DirectProjector.instance, 
					new Point2D(area.x + area.width, area.y + (area.height + 1) / 2.0d));
			endMarker.prepare(context);
			endMarker.draw(context, SeriesPaintTags.DEFAULT);	
			endMarker.reset();
		}
		
	}		
}
