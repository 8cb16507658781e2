package lt.selmera.chart.chart2D;

import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.Projector;

/**
 * Projects mapped Points (i.e. PolarPoints) to screen. Projection is made by a simple circle mapping (i.e.
 * projection area becomes a square with the smaller side, if width != height)
 * Projection area is described by setProjectionArea(). Projection itself is made with project(). Note, that there should
 * be provided mapped Points to project(). Coordinates of projected objects are measured in screen coordinates (y is top-down
 * as usual)
 */
public class PolarProjector implements Projector {
    private Rectangle area;
    private boolean rounding = true;

    public void setRoundingEnabled(boolean f) {
        rounding = f;
    }

    public void setProjectionArea(Rectangle r) {
        int side = r.width - r.height;
        if (side < 0)
            area = new Rectangle(r.x, r.y - side / 2, r.width, r.height + side);
        else
            area = new Rectangle(r.x + side / 2, r.y, r.width - side, r.height);
    }

    public Rectangle getProjectionArea() {
        return area;
    }

    public Point project(NormalizedPoint p) {
        PolarPoint p2 = (PolarPoint) p;
        double r = p2.a;
        double alpha = p2.b;
        double ly1 = 0.5 + Math.sin(alpha) * r;
        double ly2 = 0.5 + Math.cos(alpha) * r;
        double mx = area.width * ly1 + area.x;
        double my = area.height - ly2 * area.height + area.y;
        if (rounding) {
            mx = Math.round(mx);
            my = Math.round(my);
        }
        Point p3 = new Point((int) mx, (int) my);
        return p3;
    }

    public Point project(NormalizedPoint p, Point p3) {
        PolarPoint p2 = (PolarPoint) p;
        double r = p2.a;
        double alpha = p2.b;
        double ly1 = 0.5 + Math.sin(alpha) * r;
        double ly2 = 0.5 + Math.cos(alpha) * r;
        double mx = area.width * ly1 + area.x;
        double my = area.height - ly2 * area.height + area.y;
        if (rounding) {
            mx = Math.round(mx);
            my = Math.round(my);
        }
        p3.x = (int) mx;
        p3.y = (int) my;
        return p3;
    }

    public void prepare() {
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
