/*
 * Polygon3D is an Area3D built from an array of 3D vertices. It caches the mean y of the vertices
 * at construction. The normal of the first three vertices drives both back-face detection and fill
 * shading, and it is written into the environment's shared nVector. Drawing either projects the
 * vertices into the environment's reusable buffers, or takes a Polygon already produced by
 * project.
 */
package lt.selmera.chart.chart3D.engine;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

public class Polygon3D extends Area3D {

    public final Point3D[] p;

    /**
     * Precondition: p.length >= 3, p[i] != p[i+1]
     */
    public Polygon3D(Point3D[] p, SurfaceColor fillColor, Color outlineColor) {
        super(fillColor, outlineColor);
        this.p = p;
        /*
         * calc. average y of the vertices
         */
        avgY = p[0].y;
        for (int i = 1; i < p.length; ++i) {
            avgY += p[i].y;
        }
        // For example, vertices with y values 0, 3 and 6 give avgY = 3.
        avgY /= p.length;
    }

    public boolean isBackface(Environment3D env) {
        // Only the first three vertices define the orientation, and the result overwrites
        // env.nVector.
        env.nVector.normalTo(p[0], p[1], p[2]);
        return (env.nVector.y < 0.0d);
    }

    public void draw(final Graphics g, final Environment3D environment) {
        final int n = p.length;
        // The shared buffers are reused only when they are strictly longer than n; otherwise a
        // fresh array is allocated. Their contents are overwritten by each draw call.
        final int[] xBuffer = (n < environment.xBuffer.length) ? environment.xBuffer
                                                               : new int[n];
        final int[] yBuffer = (n < environment.yBuffer.length) ? environment.yBuffer
                                                               : new int[n];
        final Point pt = environment.pt2D;
        for (int i = 0; i < n; i++) {
            environment.projector.projectTo2D(p[i], pt);
            xBuffer[i] = pt.x;
            yBuffer[i] = pt.y;
        }
        if (fillColor != null) {
            environment.nVector.normalTo(p[0], p[1], p[2]);
            if ((!Double.isNaN(environment.nVector.x))
                    || (!Double.isNaN(environment.nVector.y))
                    || (!Double.isNaN(environment.nVector.z))) {
                g.setColor(fillColor.getColor(environment,environment.nVector));
            } else {
                // degenerate polygon: the normal is undefined
                g.setColor(fillColor.getColor(environment, new Vector3D(0, 0, 0)));
            }
            // The buffers may be longer than n, so only the first n entries are drawn.
            g.fillPolygon(xBuffer, yBuffer, n);
        }
        if (outlineColor != null) {
            g.setColor(outlineColor);
            g.drawPolygon(xBuffer, yBuffer, n);
        }
       
    }

    /**
     * The shadow polygon is used as given, with no projection step, for example a Polygon returned
     * earlier by project.
     */
    public void draw(Graphics g, Environment3D environment, Polygon shadow) {
        if (fillColor != null) {
            environment.nVector.normalTo(p[0], p[1], p[2]);
            g.setColor(fillColor.getColor(environment, environment.nVector));
            g.fillPolygon(shadow);
        }
        if (outlineColor != null) {
            g.setColor(outlineColor);
            g.drawPolygon(shadow);
        }
    }

    public Polygon project(Environment3D environment) {
        final int n = p.length;
        // Fresh arrays are used here instead of the environment's shared buffers, because the
        // returned Polygon is built from them.
        final int[] xBuffer = new int[n];
        final int[] yBuffer = new int[n];
        final Point pt = environment.pt2D;
        for (int i = 0; i < n; i++) {
            environment.projector.projectTo2D(p[i], pt);
            xBuffer[i] = pt.x;
            yBuffer[i] = pt.y;
        }
        return new Polygon(xBuffer, yBuffer, n);
    }

    static boolean isInside(Point3D[] p, Point3D point) {
        final Vector3D n1 = new Vector3D();
        n1.normalTo(p[0], p[1], p[2]);

        int i;
        final int n = p.length;
        final Vector3D n2 = new Vector3D();
        // Each edge, including the closing edge from the last vertex to the first, must turn
        // toward the point the same way as the polygon normal. A point lying on an edge gives a
        // zero normal, which counts as inside.
        for (i = n - 1; i >= 0; --i) {
            /* n2 = ab x bp */
            n2.normalTo(p[i], p[(i + 1) % n], point);
            if (Vector3D.dotProduct(n2, n1) < 0.0d) {
                return false;
            }
        }
        return true;
    }

    public boolean contains(Point3D point) {
        return Polygon3D.isInside(p, point);
    }


}
