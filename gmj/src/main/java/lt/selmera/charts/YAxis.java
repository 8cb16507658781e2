/*
 * Vertical axis drawn on the left edge of its area, or on the right edge when alignRight is set,
 * with thinned tick labels and an optional axis label at the top. Mapped values are flipped so
 * that larger values sit higher.
 */
package lt.selmera.charts;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class YAxis extends Axis {

    public YAxis(AxisMapper mapper) {
        super(mapper);
    }

    boolean alignRight;

    @Override
    public void draw(Graphics g, Rectangle area) {
        g.setColor(Color.black);
        if (alignRight)
            g.drawLine(area.x + area.width, area.y, area.x + area.width, area.y + area.height);
        else g.drawLine(area.x, area.y, area.x, area.y + area.height);
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        int space = fm.stringWidth(" ");

        int totalHeight = 0;
        // Each label needs one font height, so the total is labelCount times that height.
        for (int i = 0; i < mapper.labelCount(); i++) totalHeight += fm.getHeight();
        // Draw only every n-th label so that the labels fit into the available height
        int draw = (int) Math.floor((double) totalHeight / area.height) + 1;
        int end = label == null ? 0 : draw;
        for (int i = 0; i < mapper.labelCount() - end; i += draw) {
            String l = mapper.label(i);
            int x;
            x = alignRight ? area.x + area.width - fm.stringWidth(l) - space * 2 : area.x + space * 2;
            int y = mapLabel(area, i);
            // Moving the baseline down a third of the font height places the text level with its
            // tick.
            g.drawString(l, x, y + fm.getHeight() / 3);
            if (alignRight)
                g.drawLine(area.x + area.width, y, area.x + area.width - space, y);
            else g.drawLine(area.x, y, area.x + space, y);
        }
        if (label != null) {
            int x = alignRight ? area.x + area.width - fm.stringWidth(label) - space : area.x + space;
            g.drawString(label, x, area.y + fm.getHeight() / 2);
        }
    }

    public int map(Rectangle area, Object value) {
        int map = mapper.map(area.height, value);
        // Example: area.y 10, height 100 and a mapped value of 30 give 100 - 30 + 10 = 80.
        return area.height - map + area.y;
    }

    public int mapLabel(Rectangle area, int label) {
        int mapLabel = mapper.mapLabel(area.height, label);
        return area.height - mapLabel + area.y;
    }

    /**
     * The widest tick label or axis label plus one space.
     */
    public int width(Graphics g) {
        FontMetrics fm = g.getFontMetrics(font);
        int space = fm.stringWidth(" ");
        int width = 0;
        for (int i = 0; i < mapper.labelCount(); i++) width = Math.max(width, fm.stringWidth(mapper.label(i)));
        if (label != null) width = Math.max(width, fm.stringWidth(label));
        width += space;
        return width;
    }
}
