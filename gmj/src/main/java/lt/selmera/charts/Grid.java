/*
 * Paints the plot area as a filled box with a border, then a vertical line at each x-axis label
 * and a horizontal line at each y-axis label.
 */
package lt.selmera.charts;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A light background with lines at the labels of both axes.
 */
public class Grid {
    protected XAxis xAxis;
    protected YAxis yAxis;
    protected Color gridColor = Color.gray;
    protected Color fillColor = new Color(240, 240, 240);

    public Grid(XAxis xAxis, YAxis yAxis) {
        this.xAxis = xAxis;
        this.yAxis = yAxis;
    }

    /**
     * The fill goes first so the border and lines land on top of it, and the graphics color is
     * left set to gridColor.
     */
    public void draw(Graphics g, Rectangle area) {
        g.setColor(fillColor);
        g.fillRect(area.x, area.y, area.width, area.height);
        g.setColor(gridColor);
        g.drawRect(area.x, area.y, area.width, area.height);
        // A zero label count draws no lines; each position comes from the axis's mapLabel for this
        // same area.
        for (int i = 0; i < xAxis.mapper.labelCount(); i++) {
            int x = xAxis.mapLabel(area, i);
            g.drawLine(x, area.y, x, area.y + area.height);
        }
        for (int i = 0; i < yAxis.mapper.labelCount(); i++) {
            int y = yAxis.mapLabel(area, i);
            g.drawLine(area.x, y, area.x + area.width, y);
        }
    }
}
