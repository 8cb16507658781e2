/*
 * Paints a 12-by-12 grip of six small raised dots arranged as a staircase toward the lower right
 * corner.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

class WindowCorner implements Icon {
    private static final Color whiteColor = new Color(0xFF, 0xFF, 0xFF);
    private static final Color shadowColor1 = new Color(0xB8, 0xB4, 0xA3);
    private static final Color shadowColor2 = new Color(0xB8, 0xB4, 0xA1);
    private static final Color shadowColor3 = new Color(0xB8, 0xB5, 0xA1);

    public int getIconHeight() {
        return 12;
    }

    public int getIconWidth() {
        return 12;
    }

    /**
     * Dots sit on a 4-pixel grid at (0,8), (4,4), (4,8), (8,0), (8,4) and (8,8), measured from the
     * Graphics origin; the x and y arguments are not added.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int s = 4;
        drawCornerDot(g, s * 0, s * 2);
        drawCornerDot(g, s * 1, s * 1);
        drawCornerDot(g, s * 1, s * 2);
        drawCornerDot(g, s * 2, s * 0);
        drawCornerDot(g, s * 2, s * 1);
        drawCornerDot(g, s * 2, s * 2);
    }

    /**
     * Fills a 2-by-2 white square at (x+1,y+1), then shades three pixels along its top-left, the
     * last one drawn over the square's top-left pixel; the caller's colour is restored afterwards.
     */
    private void drawCornerDot(Graphics g, int x, int y) {
        Color oldColor = g.getColor();
        g.setColor(whiteColor);
        g.fillRect(x + 1, y + 1, 2, 2);
        g.setColor(shadowColor1);
        g.drawLine(x, y, x, y + 1);
        g.setColor(shadowColor2);
        g.drawLine(x + 1, y, x + 1, y);
        g.setColor(shadowColor3);
        g.drawLine(x + 1, y + 1, x + 1, y + 1);
        g.setColor(oldColor);
    }
}
