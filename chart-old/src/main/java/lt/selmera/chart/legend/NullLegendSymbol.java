package lt.selmera.chart.legend;

import java.awt.Graphics;
import java.awt.Rectangle;

import lt.selmera.chart.Style;

/** A legend symbol that takes no room and draws nothing. */
public class NullLegendSymbol extends LegendSymbol {

    public int getPreferredHeight(Graphics g) {
        return 0;
    }

    public int getPreferredWidth(Graphics g) {
        return 0;
    }

    public void draw(Graphics g, Style s, Rectangle r) {
    }
}
