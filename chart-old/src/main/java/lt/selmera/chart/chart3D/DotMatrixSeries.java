/*
 * Draws a NormalizedMatrix as a grid of filled, outlined dots, one per cell, placed at the cell
 * centre in normalized x and y with the cell value as z. Higher z gives a brighter dot.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.NormalizedMatrix;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.util.Graphics2DFallback;

public class DotMatrixSeries extends AbstractChartObject {

    protected NormalizedMatrix matrix;
    /**
     * Dot radius in pixels; each oval is twice this across, 8 pixels by default.
     */
    int dotSize = 4;

    public DotMatrixSeries(NormalizedMatrix matrix) {
        style.setTag("dotMatrix3D");
        this.matrix = matrix;
    }

    public void draw(Graphics g) {
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        Point3D pt = new Point3D();
        Color c = style.getColor("fill");
        Color o = style.getColor("outline");
        for (int x = 0; x < matrix.resolutionX; x++) {
            for (int y = 0; y < matrix.resolutionY; y++) {
                // Adding 0.5 centres the dot in its cell; with resolutionX 4 the columns sit at
                // 0.125, 0.375, 0.625 and 0.875.
                pt.x = (x + 0.5) / matrix.resolutionX;
                pt.y = (y + 0.5) / matrix.resolutionY;
                pt.z = matrix.z[x][y];
                Point p = chart().projector().project(pt);
                // The factor is one third plus z/1.5, so z 0 gives about 0.33 of the fill colour
                // and z 1 gives 1.0. Any z from 0 to 1 keeps each component within 0 to 255.
                double dRatio = 0.33333333333333337d + (pt.z / 1.5d);
                g.setColor(new Color((int) (dRatio * (double) c.getRed()), (int) (dRatio * (double) c.getGreen()), (int) (dRatio * (double) c.getBlue())));
                g.fillOval(p.x - dotSize, p.y - dotSize, dotSize * 2, dotSize * 2);
                g.setColor(o);
                g.drawOval(p.x - dotSize, p.y - dotSize, dotSize * 2, dotSize * 2);
            }
        }
    }
}
