package lt.selmera.chart.marker;

import java.awt.Rectangle;

/**
 * A marker that draws nothing and covers only its location.
 */
public class NullMarker extends SimpleMarkerBase {

    public Rectangle getBounds() {
        return new Rectangle(projectedLocation.x, projectedLocation.y, 0, 0);
    }
}
