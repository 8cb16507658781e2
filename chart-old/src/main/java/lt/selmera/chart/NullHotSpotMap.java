/*
 * A stateless hot-spot map that records and clears nothing, shared through one instance.
 */
package lt.selmera.chart;

import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * A hot-spot map that remembers nothing.
 */
public final class NullHotSpotMap extends HotSpotMap {

    public static final NullHotSpotMap instance = new NullHotSpotMap();

    private NullHotSpotMap() {
    }

    public void mapEntity(ChartEntity entity, Polygon area) {
    }

    public void mapEntity(ChartEntity entity, Rectangle bounds) {
    }

    public void clearEntity(ChartEntity entity) {
    }

    /**
     * If read through Java serialization, this returns the shared instance instead of the fresh
     * copy.
     */
    private Object readResolve() {
        return instance;
    }
}
