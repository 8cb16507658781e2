package lt.selmera.chart.chart3D.engine;

import java.awt.Color;

/**
 * A surface colour lit by the environment's light: a face turned to the light shows the base
 * colour, a face turned away keeps the ambient share of its brightness.
 */
public class ShadowedSurfaceColor extends SurfaceColor {

    protected final float ambient;

    public ShadowedSurfaceColor(Color baseColor, float ambient) {
        super(baseColor);
        this.ambient = ambient;
    }

    public Color getColor(Environment3D env, Vector3D normal) {
        double l = normal.length();
        double light = l == 0 || Double.isNaN(l) ? 1
                : Math.abs(Vector3D.dotProduct(normal, env.lightVector) / l);
        float brightness = (float) (hsbB * (ambient + (1 - ambient) * light));
        Color c = Color.getHSBColor(hsbH, hsbS, Math.min(1f, brightness));
        return transparency == 255 ? c
                : new Color(c.getRed(), c.getGreen(), c.getBlue(), transparency);
    }
}
