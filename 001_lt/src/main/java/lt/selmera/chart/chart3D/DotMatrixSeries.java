/*
 * Draws every cell of a normalized height matrix as a filled, outlined dot at its projected 3D
 * position, shading the fill by the cell's height.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.NormalizedMatrix;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.util.Graphics2DFallback;

public class DotMatrixSeries extends AbstractChartObject
{
    protected NormalizedMatrix matrix;
    /**
     * Dot radius in pixels: each dot is drawn in a square of twice this size centred on the
     * projected point.
     */
    int dotSize = 4;

    public DotMatrixSeries(NormalizedMatrix matrix)
    {
        style.setTag("dotMatrix3D");
        this.matrix = matrix;
    }

    public void draw(Graphics g)
    {
        Graphics2DFallback.strategy.setHints(g, this.style.getRenderingHints());

        Point p;
        Point3D p3d = new Point3D();

        Color bar = style.getColor("fill");
        Color outl = style.getColor("outline");

        for (int ix = 0; ix < matrix.resolutionX; ix++) {
            for (int iy = 0; iy < matrix.resolutionY; iy++) {
                // Dots sit at cell centres: with resolutionX 4, x runs 0.125, 0.375, 0.625, 0.875.
                p3d.x = (ix + 0.5) / matrix.resolutionX;
                p3d.y = (iy + 0.5) / matrix.resolutionY;
                p3d.z = matrix.z[ix][iy];

                p = chart().projector().project(p3d);

                // The brightness factor grows linearly with height: z=0 gives about 0.333 and z=1
                // gives 1.0. The fill colour is scaled by it, so Color needs z between -0.5 and 1
                // to keep each component within 0..255.
                double val = p3d.z / 1.5 + 0.33333333333333337;
                g.setColor(new Color((int) (val * bar.getRed()), (int) (val * bar.getGreen()), (int) (val * bar.getBlue())));
                g.fillOval(p.x - dotSize, p.y - dotSize, 2 * dotSize, 2 * dotSize);
                g.setColor(outl);
                g.drawOval(p.x - dotSize, p.y - dotSize, 2 * dotSize, 2 * dotSize);
            }
        }
    }
}
