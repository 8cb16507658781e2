package lt.selmera.chart;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A small figure drawn at a projected point: the point of a scatter series, a label, a tracer.
 */
public interface Marker {

    /** Tells the marker which entity it stands for (for the hot-spot map). */
    void setEntity(ChartEntity entity);

    void setLocation(Projector projector, NormalizedPoint location);

    void setTextAlignment(int horizontal, int vertical);

    void prepare(Graphics g);

    void draw(Graphics g);

    void reset();

    Rectangle getBounds();
}
