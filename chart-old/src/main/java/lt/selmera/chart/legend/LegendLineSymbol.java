/*
 * Draws a horizontal line across the whole box at its vertical middle, in the style's stroke and
 * foreground, then centres the style's marker on that line. Either part is skipped when the
 * foreground is null or "marker" is not a Marker. The preferred width follows the font, as the
 * width of "XxX".
 */
package lt.selmera.chart.legend;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import lt.selmera.chart.Marker;
import lt.selmera.chart.Style;
import lt.selmera.chart.chart2D.Point2D;
import lt.selmera.chart.util.DirectProjector;
import lt.selmera.chart.util.Graphics2DFallback;

/**
 * A line in the stroke and foreground of a series, with the series' marker (style object
 * "marker") in its middle when there is one.
 */
public class LegendLineSymbol extends LegendSymbol {

    protected final Style style;

    public LegendLineSymbol(Style style) {
        this.style = style;
    }

    public int getPreferredHeight(Graphics g) {
        return 10;
    }

    public int getPreferredWidth(Graphics g) {
        return g.getFontMetrics().stringWidth("XxX");
    }

    public void draw(Graphics g, Style s, Rectangle r) {
        Color foreground = style.getForeground();
        if (foreground != null) {
            // Rounds the middle down from an odd-one-out extra pixel: height 10 gives 5, height 9
            // also gives 5.
            int y = r.y + (r.height + 1) / 2;
            Graphics2DFallback.strategy.setStroke(g, style.getStroke());
            g.setColor(foreground);
            g.drawLine(r.x, y, r.x + r.width, y);
            // The series stroke is set only around the line, and is cleared with null before the
            // marker is drawn.
            Graphics2DFallback.strategy.setStroke(g, null);
        }
        Object marker = style.getObject("marker");
        if (marker instanceof Marker) {
            Marker m = (Marker) marker;
            // With a null foreground the marker takes whatever colour g already holds.
            if (foreground != null) {
                g.setColor(foreground);
            }
            // Same centre y as the line, so the marker sits on it.
            m.setLocation(DirectProjector.instance,
                    new Point2D(r.x + r.width / 2, r.y + (r.height + 1) / 2));
            m.prepare(g);
            m.draw(g);
            m.reset();
        }
    }
}
