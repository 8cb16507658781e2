/*
 * Draws a text balloon offset from a marker's projected point and joins it to the point with a
 * leader line. prepare must run before getBounds or draw: it measures the text with the Graphics
 * font and stores the box in bounds, which draw paints and getBounds copies.
 */
package lt.selmera.chart.marker;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import lt.selmera.chart.ChartEntity;

/**
 * A balloon with the short description of an entity, beside its location. The text alignment
 * (1 = left/top of the point, 2 = right/below it, 0 = centred) tells where it opens.
 */
public class BaloonLabelMarker extends SimpleMarkerBase {

    private static final int GAP = 6;

    private String text = "";
    private int horizontalAlignment = 2;
    private int verticalAlignment = 2;
    private final Rectangle bounds = new Rectangle();

    public BaloonLabelMarker() {
        fillColor = new Color(255, 255, 220);
        outlineColor = Color.black;
    }

    public void setEntity(ChartEntity entity) {
        text = entity == null ? "" : entity.getShortDescription();
        if (text == null) {
            text = "";
        }
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setTextAlignment(int horizontal, int vertical) {
        horizontalAlignment = horizontal;
        verticalAlignment = vertical;
    }

    public void prepare(Graphics g) {
        FontMetrics fm = g.getFontMetrics();
        // Four pixels of padding on each side horizontally and two vertically, matching the text
        // offsets in draw.
        int w = fm.stringWidth(text) + 8;
        int h = fm.getHeight() + 4;
        int x = projectedLocation.x;
        int y = projectedLocation.y;
        // Left alignment with x 100 and width 50 gives 44, so the box ends GAP pixels left of the
        // point.
        bounds.x = horizontalAlignment == 1 ? x - GAP - w
                : horizontalAlignment == 2 ? x + GAP : x - w / 2;
        bounds.y = verticalAlignment == 1 ? y - GAP - h
                : verticalAlignment == 2 ? y + GAP : y - h / 2;
        bounds.width = w;
        bounds.height = h;
    }

    public Rectangle getBounds() {
        // A copy, so callers cannot move the stored box.
        return new Rectangle(bounds);
    }

    public void draw(Graphics g) {
        if (text.length() == 0) {
            return;
        }
        Color old = g.getColor();
        g.setColor(fillColor);
        g.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 8, 8);
        g.setColor(outlineColor);
        // One less than the size, since drawRoundRect spans width + 1 pixels.
        g.drawRoundRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1, 8, 8);
        // The leader line meets the box's right or bottom edge for alignment 1, otherwise its left
        // or top edge, centred alignment included.
        g.drawLine(projectedLocation.x, projectedLocation.y,
                bounds.x + (horizontalAlignment == 1 ? bounds.width : 0),
                bounds.y + (verticalAlignment == 1 ? bounds.height : 0));
        FontMetrics fm = g.getFontMetrics();
        g.drawString(text, bounds.x + 4, bounds.y + 2 + fm.getAscent());
        g.setColor(old);
    }
}
