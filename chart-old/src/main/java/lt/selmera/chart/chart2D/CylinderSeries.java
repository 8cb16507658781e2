/*
 * Draws a bar series as cylinders by reusing BarSeries and, before each draw, deriving a two-color
 * paint from the fill color: the "start" color is the fill itself and the "center" color is a
 * lighter shade of it. The other methods forward to their BarSeries equivalents.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.Chart;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.PlaneMapper;

public class CylinderSeries extends BarSeries {

    public CylinderSeries(ChartDataModel2D dataModel, PlaneMapper planeMapper, AxisMapper x_axisMapper, AxisMapper y_axisMapper) {
        super(dataModel, planeMapper, x_axisMapper, y_axisMapper);
    }

    public CylinderSeries(ChartDataModel2D data, Axis2D x_axis, Axis2D y_axis) {
        super(data, x_axis, y_axis);
    }

    public void setStackBaseSeries(BarSeries baseSeries) {
        super.setStackBaseSeries(baseSeries);
    }

    /**
     * A missing fill color falls back to black. Each channel of the center color is raised by 150
     * and capped at 255, so a fill of (0, 0, 200) gives a center of (150, 150, 255).
     */
    public void draw(Graphics g) {
        setPaintMode(2);
        Color fillColor = style.getColor("fill");
        if (fillColor == null) {
            fillColor = new Color(0, 0, 0);
        }
        style.setColor("start", "paint", fillColor);
        int r = fillColor.getRed() + 150> 255 ? 255 : fillColor.getRed()  + 150;
        int gr = fillColor.getGreen() + 150> 255 ? 255 : fillColor.getGreen()  + 150;
        int b = fillColor.getBlue() + 150> 255 ? 255 : fillColor.getBlue()  + 150;
        Color c = new Color(r, gr, b);
        style.setColor("center", "paint", c);
        super.draw(g);
    }

    /**
     * Same as calling <code>setBarColor</code>
     */
    public void setCylinderColor(int start, Color color) {
        super.setBarColor(start, color);
    }

    /**
     * Same as <code>setBarSpacing</code>
     */
    public static void setCylinderSpacing(Chart chart, float spacing) {
        BarSeries.setBarSpacing(chart, spacing);
    }
}
