/*
 * Horizontal axis drawn along the top edge of its area, with thinned tick labels and an optional
 * axis label at the right end. Values map to x pixels offset by the area's left edge.
 */
package lt.selmera.charts;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class XAxis extends Axis {

    public XAxis(AxisMapper mapper) {
        super(mapper);
    }

    @Override
    public void draw(Graphics graphics, Rectangle area) {
        graphics.setColor(Color.black);
        graphics.drawLine(area.x, area.y, area.x + area.width, area.y);
        graphics.setFont(font);
        FontMetrics fm = graphics.getFontMetrics();
        int space = fm.stringWidth(" ");
        int totalWidth = 0;
        String allLabels = "";
        // Every label, padded with a space on each side, is measured together to find the width
        // all of them would need.
        for (int i = 0; i < mapper.labelCount(); i++) allLabels += " " + mapper.label(i) + " ";
        totalWidth = fm.stringWidth(allLabels);
        // Draw only every n-th label so that the labels fit into the available width
        int draw = (int) Math.floor((double) totalWidth / area.width) + 1;
        // When an axis label is present, the last draw tick labels are skipped so the right end
        // stays free for it.
        int end = label == null ? 0 : draw;

        for (int i = draw / 2; i < mapper.labelCount() - end; i += draw) {
            String l = mapper.label(i);
            int x = mapLabel(area, i);
            graphics.drawString(l, x - fm.stringWidth(l) / 2, area.y + fm.getHeight() + space);
            graphics.drawLine(x, area.y, x, area.y + space);
        }
        if (label != null) {
            graphics.drawString(label, area.width + area.x - fm.stringWidth(label), area.y + fm.getHeight() + space);
        }
    }

    public int height(Graphics g) {
        FontMetrics fm = g.getFontMetrics(font);
        return fm.getHeight();
    }

    public int map(Rectangle area, Object value) {
        return mapper.map(area.width, value) + area.x;
    }

    public int mapLabel(Rectangle area, int label) {
        return mapper.mapLabel(area.width, label) + area.x;
    }


}
