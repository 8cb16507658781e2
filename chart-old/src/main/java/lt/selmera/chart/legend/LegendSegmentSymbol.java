/*
 * Draws a legend entry as a horizontal segment with optional markers at its ends. The constructors
 * keep colour, stroke and both markers in one Style, the markers under the keys startMarker and
 * endMarker. The draw method reads them back from that Style and not from its Style argument.
 */
package lt.selmera.chart.legend;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Stroke;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.Marker;
import lt.selmera.chart.Style;
import lt.selmera.chart.chart2D.Point2D;
import lt.selmera.chart.util.DirectProjector;
import lt.selmera.chart.util.Graphics2DFallback;

public class LegendSegmentSymbol extends LegendSymbol {
    protected final Style style;


    public LegendSegmentSymbol(Style style) {
        this.style = style;
    }

    /**
     * Delegates first so the Style exists before its stroke is set.
     */
    public LegendSegmentSymbol(Color foreGround, Stroke stroke, Marker startMarker, Marker endMarker) {
        this(foreGround, startMarker, endMarker);
        this.style.setStroke(stroke);
    }

    public LegendSegmentSymbol(Color foreGround, Marker startMarker, Marker endMarker) {
        this.style = new Style();
        this.style.setForeground(foreGround);
        this.style.setObject("startMarker", startMarker);
        this.style.setObject("endMarker", endMarker);
    }

    public int getPreferredHeight(Graphics g) {
        return 10;
    }

    public int getPreferredWidth(Graphics g) {
        // Width is that of the text XxX in the current font, so it grows with the font size.
        return g.getFontMetrics().stringWidth("XxX");
    }

    public void draw(Graphics g, Style s, Rectangle r) {
        int flag = LegendSymbol.stateFlag;

        // Insets the segment by 5 pixels on each side, which changes the caller's Rectangle in
        // place.
        r.x += 5;
        r.width -= 10;

        Graphics2DFallback.strategy.setStroke(g,style.getStroke());
        g.setColor(style.getForeground());
        // The segment sits at the vertical middle, rounded up: a height of 9 or 10 both give a y
        // offset of 5.
        g.drawLine(r.x, r.y + (r.height + 1) / 2, r.x + r.width, r.y + (r.height + 1) / 2);
        Graphics2DFallback.strategy.setStroke(g,null);

        Marker startMarker = (Marker) style.getObject("startMarker");
        if (startMarker != null) {
            // Each marker is placed at the segment end it belongs to, then prepared, drawn and
            // reset in that order.
            startMarker.setLocation(DirectProjector.instance, new Point2D(r.x, r.y + (r.height + 1) / 2));
            startMarker.prepare(g);
            startMarker.draw(g);
            startMarker.reset();
        }

        Marker endMarker = (Marker) style.getObject("endMarker");
        if (endMarker != null) {
            endMarker.setLocation(DirectProjector.instance, new Point2D(r.x + r.width, r.y + (r.height + 1) / 2));
            endMarker.prepare(g);
            endMarker.draw(g);
            endMarker.reset();
        }

        if (flag != 0) {
            AbstractChartObject.toggleFlag = !AbstractChartObject.toggleFlag;
        }
    }
}
