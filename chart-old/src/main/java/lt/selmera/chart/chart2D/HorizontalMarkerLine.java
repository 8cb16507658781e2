/*
 * Draws a horizontal line across the plot at the value `level` maps to, then an optional label box
 * on it. The axis mapper turns the level into a 0..1 fraction, the plane mapper turns an (x
 * fraction, that fraction) pair into plane coordinates, and the chart's projector turns those into
 * screen points.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.TextPainter;

/**
 * A horizontal marker line at a level of the y axis.
 */
public class HorizontalMarkerLine extends MarkerLine {

    public HorizontalMarkerLine(PlaneMapper mapper, AxisMapper axis) {
        super(mapper, axis);
    }

    public HorizontalMarkerLine(Axis2DY axis) {
        this(new PlaneMapper2D(), axis.getMapper());
    }

    public void draw(Graphics g) {
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        Graphics2DFallback.strategy.setStroke(g, style.getStroke());
        if (level == null) {
            return;
        }
        double v = axisMapper.map(level);
        // A fraction outside 0..1 draws nothing, neither line nor label.
        if (v < 0 || v > 1) {
            return;
        }
        Projector projector = chart().projector();
        // The line runs from x fraction 0 to 1, the full width of the plane.
        Point p1 = projector.project(mapper.map(0, v));
        Point p2 = projector.project(mapper.map(1, v));
        g.setColor(style.getForeground());
        g.drawLine(p1.x, p1.y, p2.x, p2.y);
        Graphics2DFallback.strategy.setStroke(g, null);
        if (label == null) {
            return;
        }
        g.setFont(style.getFont());
        // The label's fraction along the line, 0.5 by default from the MarkerLine constructor.
        Double position = (Double) style.getObject("label", "position");
        Point p = projector.project(mapper.map(position.doubleValue(), v));
        TextPainter painter = new TextPainter(label);
        painter.setVerticalMargin(0);
        painter.setHorizontalMargin(30);
        Dimension dim = painter.getMinimumSize(g);
        // The box is centred on p, so a 60x20 label at (100,50) starts at (70,40).
        Rectangle b = new Rectangle(p.x - dim.width / 2, p.y - dim.height / 2, dim.width,
                dim.height);
        // Alignment 2 lifts the box by half its height plus 2 pixels, 3 lowers it by the same
        // amount, and any other value leaves it centred.
        switch (style.getFlag("label", "alignment")) {
            case 2:
                b.y -= dim.height / 2 + 2;
                break;
            case 3:
                b.y += dim.height / 2 + 2;
                break;
        }
        // Keeps the box between the line's ends. If the box is wider than the line, its left edge
        // stays at p1.x.
        b.x = Math.max(p1.x, Math.min(b.x, p2.x - b.width));
        Color c = style.getBackground("label");
        if (c != null) {
            g.setColor(Graphics2DFallback.strategy.setTransparency(c, alpha));
            g.fillRect(b.x, b.y, b.width, b.height);
        }
        g.setColor(style.getForeground("label"));
        painter.paint(g, b);
    }
}
