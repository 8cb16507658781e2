/*
 * Draws a series marker centred in the symbol's box, in the foreground colour of this symbol's own
 * style or, if that is null, of the style passed to draw. Without a marker it fills a 5x5 square
 * instead. The style constructor looks up "marker" on every draw. The colour constructor wraps the
 * colour in a new Style and keeps a fixed marker.
 */
package lt.selmera.chart.legend;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import lt.selmera.chart.Marker;
import lt.selmera.chart.Style;
import lt.selmera.chart.chart2D.Point2D;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.util.DirectProjector;

/**
 * The marker of a series (its style object "marker", or the given one) drawn in the middle
 * of the symbol's box.
 */
public class LegendMarkerSymbol extends LegendSymbol {

    protected final Style style;
    private final Marker marker;

    public LegendMarkerSymbol(Style style) {
        this.style = style;
        this.marker = null;
    }

    public LegendMarkerSymbol(Color color, Marker marker) {
        this.style = new Style();
        this.style.setForeground(color);
        this.marker = marker;
        // Mutates the given marker: only a SimpleMarkerBase with a non-null colour gets its fill
        // set. Other markers keep their own fill.
        if (marker instanceof SimpleMarkerBase && color != null) {
            ((SimpleMarkerBase) marker).setFillColor(color);
        }
    }

    /**
     * A fixed marker wins; otherwise a "marker" object of any other type counts as none.
     */
    protected Marker getMarker() {
        if (marker != null) {
            return marker;
        }
        Object m = style.getObject("marker");
        return m instanceof Marker ? (Marker) m : null;
    }

    public int getPreferredHeight(Graphics g) {
        return 10;
    }

    public int getPreferredWidth(Graphics g) {
        return 10;
    }

    public void draw(Graphics g, Style s, Rectangle r) {
        Marker m = getMarker();
        if (m == null) {
            Color c = style.getForeground();
            g.setColor(c != null ? c : s.getForeground());
            // For box (0,0,10,10) the square covers x and y 3..7, centred on 5.
            g.fillRect(r.x + r.width / 2 - 2, r.y + r.height / 2 - 2, 5, 5);
            return;
        }
        Color c = style.getForeground();
        g.setColor(c != null ? c : s.getForeground());
        // Uses height/2 without rounding, so for height 9 the centre is y 4.
        m.setLocation(DirectProjector.instance,
                new Point2D(r.x + r.width / 2, r.y + r.height / 2));
        m.prepare(g);
        m.draw(g);
        m.reset();
    }
}
