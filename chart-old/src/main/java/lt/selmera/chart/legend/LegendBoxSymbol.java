package lt.selmera.chart.legend;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import lt.selmera.chart.Style;

/**
 * A filled box in the colour of a series (bars, pie slices, surfaces), outlined in the
 * series' foreground.
 */
public class LegendBoxSymbol extends LegendSymbol {

    protected final Style style;
    private final String colorAttribute;
    private final Color color;

    /** A box in the style's "fill" colour. */
    public LegendBoxSymbol(Style style) {
        this(style, "fill");
    }

    /** A box in the style's colour of the given attribute ("foreground", "background", "fill"...). */
    public LegendBoxSymbol(Style style, String colorAttribute) {
        this.style = style;
        this.colorAttribute = colorAttribute;
        this.color = null;
    }

    /** A box in one colour. */
    public LegendBoxSymbol(Color color) {
        this.style = null;
        this.colorAttribute = null;
        this.color = color;
    }

    protected Color getFillColor() {
        if (style == null) {
            return color;
        }
        Color c;
        if ("foreground".equals(colorAttribute)) {
            c = style.getForeground();
        } else if ("background".equals(colorAttribute)) {
            c = style.getBackground();
        } else {
            c = style.getColor(colorAttribute);
        }
        return c != null ? c : style.getBackground();
    }

    public int getPreferredHeight(Graphics g) {
        return 10;
    }

    public int getPreferredWidth(Graphics g) {
        return 10;
    }

    public void draw(Graphics g, Style s, Rectangle r) {
        Color fill = getFillColor();
        if (fill != null) {
            g.setColor(fill);
            g.fillRect(r.x, r.y, r.width, r.height);
        }
        Color outline = style != null ? style.getForeground() : null;
        g.setColor(outline != null ? outline : s.getForeground());
        g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
    }
}
