/*
 * Holds a base color with its HSB components, its RGB components scaled to 0 to 1 and an alpha
 * value, and turns a surface normal into a shaded version of the base color. Both constructors
 * fill the same fields, and getColor reads only baseColor and transparency.
 */
package lt.selmera.chart.chart3D.engine;

import java.awt.Color;

import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.ColorUtil;

public class SurfaceColor {

  protected Color baseColor;

  // HSB components of the base color
  protected float hsbH;
  protected float hsbS;
  protected float hsbB;

  /**
   * RGB scaled to 0..1: 255 gives 1.0 and 128 gives about 0.502.
   */
  protected float rgbR;
  protected float rgbG;
  protected float rgbB;

  /**
   * Alpha passed to setTransparency; the one-argument constructor keeps 255.
   */
  protected int transparency = 255;

  public SurfaceColor(Color baseColor) {
    this.baseColor = baseColor;

    float[] buffer = new float[3];
    Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), buffer);

    hsbH = buffer[0];
    hsbS = buffer[1];
    hsbB = buffer[2];

    rgbR = (float)baseColor.getRed() / 255;
    rgbG = (float)baseColor.getGreen() / 255;
    rgbB = (float)baseColor.getBlue() / 255;
  }

  public SurfaceColor(Color baseColor, int transparency) {
    this.baseColor = baseColor;
    this.transparency = transparency;

    float[] buffer = new float[3];
    Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), buffer);

    hsbH = buffer[0];
    hsbS = buffer[1];
    hsbB = buffer[2];

    rgbR = (float)baseColor.getRed() / 255;
    rgbG = (float)baseColor.getGreen() / 255;
    rgbB = (float)baseColor.getBlue() / 255;
  }

  /**
   * The angle is between the normal and the x axis, from acos(x / length), and the brightness
   * factor is |sin(angle)| / 2 + 0.5: normal (1, 0, 0) gives 0.5 and (0, 1, 0) gives 1.0. A
   * zero-length normal makes the factor NaN.
   */
  public Color getColor(Environment3D env, Vector3D normal) {

    double r = normal.length();

    Graphics2DFallback.Strategy s = Graphics2DFallback.strategy;


    double rads = Math.acos(normal.x/r);
    double degs = Math.toDegrees(rads);

    return s.setTransparency(ColorUtil.changeBrightness(baseColor, Math.abs(Math.sin(Math.toRadians(degs))) / 2 + 0.5), this.transparency);
  }

}
