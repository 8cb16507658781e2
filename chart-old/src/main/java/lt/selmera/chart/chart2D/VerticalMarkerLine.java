/*
 * Draws a vertical line at the X position that the axis mapper gives for the level value, running
 * from the top of the plane (1.0) to its bottom (0.0), and can paint a text label on it. Nothing
 * is drawn when level is null or maps outside 0..1. The label is centred at the height given by
 * the "label" "position" style object. It is then clamped to the line's vertical extent and
 * shifted left or right by the "alignment" flag, staying inside the plane.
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
import lt.selmera.util.Rotated90TextPainter;
import lt.selmera.util.TextPainter;

/** Marker line drawn vertically at a level of an X axis. */
public class VerticalMarkerLine extends MarkerLine {

    public VerticalMarkerLine(PlaneMapper mapper, AxisMapper axisMapper) {
        super(mapper, axisMapper);
    }

    public VerticalMarkerLine(Axis2DX axis) {
        this(new PlaneMapper2D(), axis.getMapper());
    }

    public void draw(Graphics g) {
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        Graphics2DFallback.strategy.setStroke(g, style.getStroke());

        if (level == null) return;
        // A mapped level between 0 and 1 lies on the visible axis; a value such as 1.2 returns
        // before anything is drawn.
        double dLineLevel = axisMapper.map(level);

        if (dLineLevel < 0.0D)
            return;
        if (dLineLevel > 1.0D)
            return;

        Projector projector = chart().projector();
        Point p0 = projector.project(mapper.map(dLineLevel, 1.0D)); // 1.0 - top
        Point p1 = projector.project(mapper.map(dLineLevel, 0.0D)); // 0.0 - bottom

        /* Draw line */
        g.setColor(style.getForeground());
        g.drawLine(p0.x, p0.y, p1.x, p1.y);

        /* Draw label */
        if (label != null) {
            g.setFont(style.getFont());
            /* position label */
            Double labelPosition = (Double)style.getObject("label", "position");
            // labelPosition is a fraction of the plane height; 0.5 centres the label on the line,
            // because the rectangle below is centred on this projected point.
            Point point = projector.project(mapper.map(dLineLevel, labelPosition.doubleValue()));
            TextPainter textPainter = null;

            // The rotated painter is used only for orientation flag 1 on Java 1.2 or later.
            if (style.getFlag("label", "orientation") == 1 &&
                System.getProperty("java.version").compareTo("1.2") >= 0) {
                textPainter = new Rotated90TextPainter(label);
            } else {
                textPainter = new TextPainter(label);
            }

            textPainter.setVerticalMargin(0);
            textPainter.setHorizontalMargin(30);

            Dimension d = textPainter.getMinimumSize(g);
            Rectangle r = new Rectangle(
                point.x - d.width/2, point.y - d.height/2,
                d.width, d.height);

            int labelAlignment = style.getFlag("label", "alignment");
            
            /* keep label within the vertical extent of the line */
            if (r.y < p0.y) {
                r.y = p0.y;
            }
            if (r.y + r.height > p1.y) {
                r.y = p1.y - r.height;
            }

            // Alignment 3 moves the label right by half its width plus 2 pixels, then stops it at
            // the plane's right edge (x 1.0). Alignment 2 moves it left and stops it at the left
            // edge (x 0.0). Any other value leaves it centred. point is reused here as the
            // projection output.
            switch (labelAlignment) {
                case 3:
                    r.x += d.width/2 + 2;
                    projector.project(mapper.map(1.0D, labelPosition.doubleValue()), point);
                    if (r.x + r.width > point.x) {
                        r.x = point.x - r.width;
                    }
                    break;

                case 2:
                    r.x -= d.width/2 + 2;
                    projector.project(mapper.map(0.0D, labelPosition.doubleValue()), point);
                    if (r.x < point.x) {
                        r.x = point.x;
                    }
                    break;
            }

            /* Draw background */
            Color background = style.getBackground("label");
            // Without a label background, the text is painted directly over the line.
            if (background != null) {
                g.setColor(background);
                g.fillRect(r.x, r.y, r.width, r.height);
            }
            
            g.setColor(style.getForeground("label"));

            textPainter.paint(g, r);
        }
    }
}
