package lt.selmera.chart;

import java.io.Serializable;

/**
 * A point in the normalized [0..1] space of a chart, between the data
 * (mapped by a {@link PlaneMapper}) and the screen (projected by a
 * {@link Projector}). Each projector reads its own kind: chart2D.Point2D,
 * chart2D.PolarPoint or chart3D.engine.Point3D.
 */
public abstract class NormalizedPoint implements Serializable, Cloneable {

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
