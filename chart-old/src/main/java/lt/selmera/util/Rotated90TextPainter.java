/*
 * Paints text turned a quarter turn counter-clockwise by running the parent's layout in a rotated
 * coordinate system, with width and height swapped; without Graphics2D it paints unrotated.
 */
package lt.selmera.util;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Paints text turned 90 degrees counter-clockwise (read from bottom to top), as vertical axis
 * titles are.
 */
public class Rotated90TextPainter extends TextPainter {

    public Rotated90TextPainter(String text) {
        super(text);
    }

    public Dimension getMinimumSize(FontMetrics fm) {
        Dimension d = super.getMinimumSize(fm);
        return new Dimension(d.height, d.width);
    }

    public void paint(Graphics g, Rectangle rect) {
        if (!(g instanceof Graphics2D)) {
            super.paint(g, rect);
            return;
        }
        // A copy takes the transform and is disposed, so the caller's graphics is left unchanged.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            // Origin moves to rect's bottom-left, so after rotating the parent's x axis runs
            // upward and its box is rect.height wide.
            g2.translate(rect.x, rect.y + rect.height);
            g2.rotate(-Math.PI / 2);
            super.paint(g2, new Rectangle(0, 0, rect.height, rect.width));
        } finally {
            g2.dispose();
        }
    }
}
