package lt.selmera.chart.chart2D.engine;

import java.io.Serializable;

/**
 * A 2D vector: an arrow from (x1, y1) to (x2, y2), in data values.
 */
public class Vector2DObject implements Serializable {

    public int x1;
    public int y1;
    public int x2;
    public int y2;

    public Vector2DObject(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public int getX1() {
        return x1;
    }

    public int getY1() {
        return y1;
    }

    public int getX2() {
        return x2;
    }

    public int getY2() {
        return y2;
    }
}
