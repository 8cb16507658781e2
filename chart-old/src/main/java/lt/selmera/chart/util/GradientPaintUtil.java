package lt.selmera.chart.util;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;

import lt.selmera.chart.Stylesheet;

/**
 * Fills a shape in the paint mode of a chart object: mode 2 with a gradient from the style's
 * "start" colour (top) to its "center" colour (bottom) (attribute "paint", fallback: the fill
 * colour and the background), mode 5 with the style's paint (hatch or texture); other modes with
 * the fill colour.
 */
public class GradientPaintUtil {

    /** Fills the whole area (a view's background) in the paint mode. */
    public void paintAllArea(Stylesheet style, int paintMode, Graphics2D g, Rectangle area) {
        paint(style, paintMode, g, area);
    }

    public void paint(Stylesheet style, int paintMode, Graphics2D g, Shape shape) {
        Paint old = g.getPaint();
        Rectangle b = shape.getBounds();
        Color fill = style.getColor(".", "fill");
        if (fill == null) {
            fill = style.getBackground(".");
        }
        Paint paint = null;
        if (paintMode == 2) {
            Color start = style.getColor("start", "paint");
            Color end = style.getColor("center", "paint");
            if (start == null) {
                start = fill != null ? fill : Color.white;
            }
            if (end == null) {
                end = start.darker();
            }
            paint = new GradientPaint(b.x, b.y, start, b.x, b.y + b.height, end);
        } else if (paintMode == 5) {
            Object p = style.getPaint(".");
            if (p instanceof Paint) {
                paint = (Paint) p;
            }
        }
        if (paint == null) {
            paint = fill;
        }
        if (paint != null) {
            g.setPaint(paint);
            g.fill(shape);
        }
        g.setPaint(old);
    }
}
