package lt.selmera.chart.chart3D.engine;

import java.awt.Color;

/**
 * A surface colour with an ambient share of light (0..1): with 1 the face keeps its base
 * colour whatever its direction, with 0 only the light falling on it shows.
 */
public class AmbientSurfaceColor extends ShadowedSurfaceColor {

    public AmbientSurfaceColor(Color baseColor, float ambient) {
        super(baseColor, ambient);
    }
}
