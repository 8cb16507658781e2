/*
 * Draws a NormalizedMatrix as a grid of filled circles with outlines. Each cell is placed at its
 * centre in the unit square, its height is the matrix value, and its fill colour gets brighter
 * with that height.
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
   * Radius in pixels, so each dot is 8 pixels across.
   */
  int markerRadius = 4;
 
  public DotMatrixSeries(NormalizedMatrix matrix) {
    super();
    style.setTag("dotMatrix3D");
    this.matrix = matrix;
  }


  public void draw(Graphics g) {
    Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());      
    Point3D p3D = new Point3D();
    Point p;
    Color functionColor = style.getColor("fill");
    Color edgeColor = style.getColor("outline");
  
    for(int i=0; i<matrix.resolutionX; i++) {
      for(int j=0; j<matrix.resolutionY; j++) {
        // Cell centres: with resolutionX 4, i = 0 gives 0.125 and i = 3 gives 0.875.
        p3D.x = (i+0.5) / matrix.resolutionX;        
        p3D.y = (j+0.5) / matrix.resolutionY;
        p3D.z = matrix.z[i][j];

      p = chart().projector().project(p3D);
      // brightness grows with the height of the point
      double k = (p3D.z / 1.5) + 0.33333333333333337;
      g.setColor(new Color((int)(k * functionColor.getRed()), (int)(k * functionColor.getGreen()), (int)(k * functionColor.getBlue())));
      g.fillOval(p.x - markerRadius, p.y - markerRadius, markerRadius * 2, markerRadius * 2);
      g.setColor(edgeColor);
      g.drawOval(p.x - markerRadius, p.y - markerRadius, markerRadius * 2, markerRadius * 2);
      }
    }
  }
}
