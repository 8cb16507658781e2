package lt.selmera.chart.legend;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import lt.selmera.chart.Style;

/**
 * The symbol of a stock series: a candle (box between open and close with its high-low line),
 * or for the quote kinds a high-low bar with the ticks the kind shows.
 */
public class LegendStockSymbol extends LegendSymbol {

    /** The quote kinds of the stock series: high-low, and high-low-close. */
    private static final int QUOTE_HL = 0;
    private static final int QUOTE_HLC = 1;

    protected final Style style;
    private final int kind;

    public LegendStockSymbol(Style style) {
        this(style, -1);
    }

    public LegendStockSymbol(Style style, int kind) {
        this.style = style;
        this.kind = kind;
    }

    public int getPreferredHeight(Graphics g) {
        return 12;
    }

    public int getPreferredWidth(Graphics g) {
        return 10;
    }

    public void draw(Graphics g, Style s, Rectangle r) {
        Color fg = style.getForeground() != null ? style.getForeground() : s.getForeground();
        int cx = r.x + r.width / 2;
        g.setColor(fg);
        g.drawLine(cx, r.y, cx, r.y + r.height - 1);
        if (kind < 0) {
            Color fill = style.getColor("fill");
            int w = Math.max(2, r.width / 2);
            if (fill != null) {
                g.setColor(fill);
                g.fillRect(cx - w / 2, r.y + r.height / 4, w, r.height / 2);
                g.setColor(fg);
            }
            g.drawRect(cx - w / 2, r.y + r.height / 4, w, r.height / 2);
        } else {
            if (kind != QUOTE_HL) {
                g.drawLine(cx, r.y + r.height * 2 / 3, cx + r.width / 2, r.y + r.height * 2 / 3);
            }
            if (kind != QUOTE_HL && kind != QUOTE_HLC) {
                g.drawLine(r.x, r.y + r.height / 3, cx, r.y + r.height / 3);
            }
        }
    }
}
