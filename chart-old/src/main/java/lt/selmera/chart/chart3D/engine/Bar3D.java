/*
 * Draws one chart bar as a pseudo-3D box on an AWT Graphics, in one of two modes set by the
 * constructor used. With a Projector2D, draw fills a front rectangle and two shaded faces offset
 * by a rotated depth vector, then strokes their outlines. With an Environment3D and two plane
 * mappers, it builds front and rear quadrilaterals and draws the faces chosen by a back-face test.
 * Both fill paths collect the drawn faces into activePolygon, and getLabelBounds places a label
 * relative to the projected bar corners. Several branches read and write the shared static
 * LinkComponentBase.stateFlag and stateCounter, so the order of calls changes which branch runs
 * next.
 */
package lt.selmera.chart.chart3D.engine;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.chart2D.PlaneMapper2D;
import lt.selmera.chart.chart2D.Point2D;
import lt.selmera.chart.chart2D.Projector2D;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.LinkComponentBase;
import lt.selmera.util.ColorUtil;

public class Bar3D extends Abstract3DObject {

    /**
     * Leaves projector, env3D and the mappers null, so draw does nothing until they are assigned.
     */
    public Bar3D() {
    }

    /**
     * Orientation 0 starts with PlaneMapper2D; any other orientation gets ReversingPlaneMapper,
     * which swaps x and y.
     */
    public Bar3D(Projector2D projector, int orientation) {
        this.projector = projector;
        this.orientation = orientation;
        if (orientation == 0) {
            planeMapper = new PlaneMapper2D();
            // When stateFlag is true, control falls through and the PlaneMapper2D is replaced by
            // the reversing mapper even for orientation 0.
            if (!LinkComponentBase.stateFlag)
                return;
        }
        planeMapper = new ReversingPlaneMapper();
    }

    /**
     * Projector stays null here, so draw skips the 2D path and uses only draw3DFilledArea, which
     * needs all three arguments non-null.
     */
    public Bar3D(Environment3D env3D, PlaneMapper planeMapper, PlaneMapper planeMapper2) {
        this.env3D = env3D;
        this.planeMapper = planeMapper;
        this.planeMapper2 = planeMapper2;
    }


    public void draw(Graphics g) {
        // drawFilledArea can toggle stateFlag, so the check below reads the value left by that
        // call, not the value on entry.
        if (projector != null) {
            drawFilledArea(g);
            drawOutLine(g);
            if (!LinkComponentBase.stateFlag)
                return;
        }
        if (env3D != null && planeMapper != null && planeMapper2 != null) {
            draw3DFilledArea(g);
        }

    }

    public void drawFilledArea(Graphics g) {
        // The flag is read once so the depth branch uses the value from before the toggle at the
        // end of this method.
        boolean state = LinkComponentBase.stateFlag;
        // Must run before the corners are built, because it can replace a non-positive height.
        normalizeDimensions();
        boolean reverse = orientation == 0;
        // depth offset vector of the bar, rotated by the view angles
        Point3D depthHeightNormalized, depthWidthNormalized;
        // Worked example: angleY = π/2 gives rotateAboutYAxis(0,0,d) = (d,0,0), and the X rotation
        // keeps x, so the depth faces shift by d along x with no y shift; with both angles 0 the
        // offset is (0,0) and the depth faces collapse to lines.
        if (reverse) {
            depthWidthNormalized = rotateAboutYAxis(0, 0, depth, angleY);
            depthHeightNormalized = rotateAboutXAxis(depthWidthNormalized.x, depthWidthNormalized.y, depthWidthNormalized.z, angleX);
            // With the flag set, the orientation 0 case uses the same negated-depth, X-then-Y
            // rotation as the other orientation.
            if (state) {
                depthWidthNormalized = rotateAboutXAxis(0, 0, -depth, angleY);
                depthHeightNormalized = rotateAboutYAxis(depthWidthNormalized.x, depthWidthNormalized.y, depthWidthNormalized.z, angleX);
            }
        } else {
            depthWidthNormalized = rotateAboutXAxis(0, 0, -depth, angleY);
            depthHeightNormalized = rotateAboutYAxis(depthWidthNormalized.x, depthWidthNormalized.y, depthWidthNormalized.z, angleX);
        }
        // Corners in chart units: b is a shifted by width in x, c is b shifted by height in y, and
        // d is a shifted by height in y.
        Point2D a = new Point2D(x, y);
        Point2D b = new Point2D(a.x + width, a.y);
        Point2D c = new Point2D(b.x, b.y + height);
        Point2D d = new Point2D(a.x, a.y + height);

        Graphics2DFallback.Strategy gs = Graphics2DFallback.strategy;
        g.setColor(gs.setTransparency(fillColor, alpha));

        // Each corner is mapped to the plane first and then projected to pixels.
        Polygon face1 = new Polygon();
        Point aP = projector.project(planeMapper.map(a.x, a.y));
        face1.addPoint(aP.x, aP.y);
        Point bP = projector.project(planeMapper.map(b.x, b.y));
        face1.addPoint(bP.x, bP.y);
        Point cP = projector.project(planeMapper.map(c.x, c.y));
        face1.addPoint(cP.x, cP.y);
        Point dP = projector.project(planeMapper.map(d.x, d.y));
        face1.addPoint(dP.x, dP.y);

        g.fillPolygon(face1);
        // Seeded with the front face; the two depth faces are appended so activePolygon covers all
        // three.
        PolygonBuffer pb = new PolygonBuffer(face1);


        // The b–c side face is shaded 0.5 for orientation 0 and 0.8 otherwise, and the c–d face
        // below gets the opposite factor, so the two depth faces always differ in brightness.
        g.setColor(gs.setTransparency(ColorUtil.changeBrightness(fillColor, ((reverse) ? 0.5 : 0.8)), alpha));
        Polygon face2 = new Polygon();
        bP = projector.project(planeMapper.map(b.x, b.y));
        face2.addPoint(bP.x, bP.y);
        cP = projector.project(planeMapper.map(c.x, c.y));
        face2.addPoint(cP.x, cP.y);

        Point cDepthP = projector.project(planeMapper.map(c.x + depthHeightNormalized.x, c.y + depthHeightNormalized.y));
        face2.addPoint(cDepthP.x, cDepthP.y);

        Point bDepthP = projector.project(planeMapper.map(b.x + depthHeightNormalized.x, b.y + depthHeightNormalized.y));
        face2.addPoint(bDepthP.x, bDepthP.y);

        g.fillPolygon(face2);
        pb.appendPolygon(face2);

        g.setColor(gs.setTransparency(ColorUtil.changeBrightness(fillColor, ((reverse) ? 0.8 : 0.5)), alpha));
        Polygon face3 = new Polygon();
        cP = projector.project(planeMapper.map(c.x, c.y));
        face3.addPoint(cP.x, cP.y);

        cDepthP = projector.project(planeMapper.map(c.x + depthHeightNormalized.x, c.y + depthHeightNormalized.y));
        face3.addPoint(cDepthP.x, cDepthP.y);

        Point dDepthP = projector.project(planeMapper.map(d.x + depthHeightNormalized.x, d.y + depthHeightNormalized.y));
        face3.addPoint(dDepthP.x, dDepthP.y);

        dP = projector.project(planeMapper.map(d.x, d.y));
        face3.addPoint(dP.x, dP.y);

        g.fillPolygon(face3);
        pb.appendPolygon(face3);

        // Stores the combined outline of the three filled faces for getActivePolygon.
        activePolygon = pb.getPolygon();

        // Toggles the shared flag relative to its value on entry, but only while stateCounter is
        // non-zero; draw and drawOutLine read the flag after this.
        if (LinkComponentBase.stateCounter != 0) {
            LinkComponentBase.stateFlag = !state;
        }
    }

    /**
     * Recomputes the same depth vector as drawFilledArea but reads stateFlag now, after
     * drawFilledArea may have toggled it.
     */
    public void drawOutLine(Graphics g) {
        if (outLineColor == null)
            return;

        Point2D a = new Point2D(x, y);
        Point2D b = new Point2D(a.x + width, a.y);
        Point2D c = new Point2D(b.x, b.y + height);
        Point2D d = new Point2D(a.x, a.y + height);

        Point3D depthHeightNormalized, depthWidthNormalized;
        if (orientation == 0) {
            depthWidthNormalized = rotateAboutYAxis(0, 0, depth, angleY);
            depthHeightNormalized = rotateAboutXAxis(depthWidthNormalized.x, depthWidthNormalized.y, depthWidthNormalized.z, angleX);
            if (LinkComponentBase.stateFlag) {
                depthWidthNormalized = rotateAboutXAxis(0, 0, -depth, angleY);
                depthHeightNormalized = rotateAboutYAxis(depthWidthNormalized.x, depthWidthNormalized.y, depthWidthNormalized.z, angleX);
            }
        } else {
            depthWidthNormalized = rotateAboutXAxis(0, 0, -depth, angleY);
            depthHeightNormalized = rotateAboutYAxis(depthWidthNormalized.x, depthWidthNormalized.y, depthWidthNormalized.z, angleX);
        }
        g.setColor(outLineColor);
        // Front rectangle a-b-c-d.
        drawNormalizedLine(a.x, a.y, b.x, b.y, projector, planeMapper, g);
        drawNormalizedLine(b.x, b.y, c.x, c.y, projector, planeMapper, g);
        drawNormalizedLine(c.x, c.y, d.x, d.y, projector, planeMapper, g);
        drawNormalizedLine(d.x, d.y, a.x, a.y, projector, planeMapper, g);

        // Outline of the b–c depth face; the b–c edge is drawn again here and c to c-plus-depth is
        // drawn again in the next group.
        drawNormalizedLine(b.x, b.y, c.x, c.y, projector, planeMapper, g);
        drawNormalizedLine(c.x, c.y, c.x + depthHeightNormalized.x, c.y + depthHeightNormalized.y, projector, planeMapper, g);
        drawNormalizedLine(c.x + depthHeightNormalized.x, c.y + depthHeightNormalized.y, b.x + depthHeightNormalized.x, b.y + depthHeightNormalized.y, projector, planeMapper, g);
        drawNormalizedLine(b.x + depthHeightNormalized.x, b.y + depthHeightNormalized.y, b.x, b.y, projector, planeMapper, g);

        // Outline of the c–d depth face.
        drawNormalizedLine(c.x, c.y, c.x + depthHeightNormalized.x, c.y + depthHeightNormalized.y, projector, planeMapper, g);
        drawNormalizedLine(c.x + depthHeightNormalized.x, c.y + depthHeightNormalized.y, d.x + depthHeightNormalized.x, d.y + depthHeightNormalized.y, projector, planeMapper, g);
        drawNormalizedLine(d.x + depthHeightNormalized.x, d.y + depthHeightNormalized.y, d.x, d.y, projector, planeMapper, g);
        drawNormalizedLine(d.x, d.y, c.x, c.y, projector, planeMapper, g);

    }

    /**
     * A non-positive height is replaced by the chart-unit height of one pixel: the y difference
     * between projecting back pixels (0,0) and (0,1). A zero-valued bar still shows a thin sliver;
     * negative width or depth is clamped to 0.
     */
    private void normalizeDimensions() {
        if (height <= 0)
            height = projector.projectBack(new Point(0, 0)).y - projector.projectBack(new Point(0, 1)).y;
        if (width < 0) width = 0;
        if (depth < 0) depth = 0;
    }

    /**
     * Rotation about the Y axis: y passes through unchanged and x, z are mixed by cos and sin of
     * the angle in radians.
     */
    public static Point3D rotateAboutYAxis(double x, double y, double z, double angle) {
        return new Point3D(Math.cos(angle) * x + 0 * y + Math.sin(angle) * z,
                y,
                -Math.sin(angle) * x + 0 * y + Math.cos(angle) * z);
    }

    /**
     * Rotation about the X axis: x passes through unchanged and y, z are mixed.
     */
    public static Point3D rotateAboutXAxis(double x, double y, double z, double angle) {
        return new Point3D(x,
                0 * x + Math.cos(angle) * y - Math.sin(angle) * z,
                0 * x + Math.sin(angle) * y + Math.cos(angle) * z);
    }

    /**
     * Null until one of the fill methods has run.
     */
    public Polygon getActivePolygon() {
        return activePolygon;
    }

    /**
     * Label locations 0, 1 and 2 are handled; any other value returns an empty Rectangle at the
     * origin. When stateFlag is true, cases fall through and later assignments overwrite earlier
     * ones.
     */
    public Rectangle getLabelBounds(Dimension labelSize, int labelLocation) {
        boolean state = LinkComponentBase.stateFlag;
        Rectangle r = new Rectangle();
        Point projA, projB;
        switch (labelLocation) {
            case 2:
                r.setSize(0, 0);
                // With the flag false, location 2 yields a zero-size rectangle.
                if (!state)
                    break;
                // falls through
            case 0:
                projA = projector.project(planeMapper.map(x, y));
                projB = projector.project(planeMapper.map(x + width, y + height));
                // Example with projA=(10,100), projB=(30,40) and a 50x12 label: width = min(20,50)
                // = 20, x = 10+10-10 = 10, y = 40-12 = 28, so the label is centred on the bar and
                // ends at projB.y.
                if (orientation == 0) {
                    r.width = Math.min(projB.x - projA.x, labelSize.width);
                    r.height = labelSize.height;
                    r.x = projA.x + (projB.x - projA.x) / 2 - r.width / 2;
                    r.y = projB.y - r.height;
                    if (!state)
                        break;
                }
                // For other orientations the label starts at projB.x and is centred vertically on
                // the bar, with its height capped at the bar's projected height.
                r.width = labelSize.width;
                r.height = Math.min(projA.y - projB.y, labelSize.height);
                r.x = projB.x;
                r.y = projA.y - (projA.y - projB.y) / 2 - r.height / 2;
                if (!state)
                    break;
                // falls through
            case 1:
                projA = projector.project(planeMapper.map(x, y));
                projB = projector.project(planeMapper.map(x + width, y + height));
                // Location 1 spans from projA.y toward projB.y, at least as tall as the bar, and
                // is centred horizontally.
                if (orientation == 0) {
                    r.width = Math.min(projB.x - projA.x, labelSize.width);
                    r.height = Math.max((projA.y - projB.y), labelSize.height);
                    r.x = projA.x + (projB.x - projA.x) / 2 - r.width / 2;
                    r.y = projA.y - r.height;
                    if (!state)
                        break;
                }
                // For other orientations the label starts at projA.x and is at least as wide as
                // the bar.
                r.width = Math.max(projB.x - projA.x, labelSize.width);
                r.height = Math.min(projA.y - projB.y, labelSize.height);
                r.x = projA.x;
                r.y = projA.y - (projA.y - projB.y) / 2 - r.height / 2;
                break;
            default:
                break;
        }
        return r;
    }

    /**
     * Maps and projects both endpoints, then draws a one-pixel AWT line between them.
     */
    public void drawNormalizedLine(double x1, double y1, double x2, double y2, Projector proj, PlaneMapper pm, Graphics g) {
        Point p1 = proj.project(pm.map(x1, y1));
        Point p2 = proj.project(pm.map(x2, y2));
        g.drawLine(p1.x, p1.y, p2.x, p2.y);
    }

    public void draw3DFilledArea(Graphics g) {
        boolean state = LinkComponentBase.stateFlag;
        // Reset first, so it stays an empty polygon if no face passes its visibility test.
        activePolygon = new Polygon();
        PolygonBuffer polygonBuffer = null;
        Area3D rect;
        Point3D topLeft, topRight, bottomRight, bottomLeft;
        Point3D rearTopLeft, rearTopRight, rearBottomRight, rearBottomLeft;
        SurfaceColor sc = new SurfaceColor(fillColor, alpha);

        // Both mappers must return Point3D. Mapping (0,0) gives the front and rear plane origins,
        // and the half-gap scaled by (1 - depth) moves each plane inward. Example: front z 0, rear
        // z 10, depth 0.4 gives mCentreZ = -3, so front z becomes 3, rear z becomes 7, and the bar
        // fills the middle 0.4 of the gap.
        Point3D aP = (Point3D) planeMapper.map(0, 0);
        Point3D bP = (Point3D) planeMapper2.map(0, 0);
        double mCentreX = (aP.x - bP.x) * (1 - depth) / 2;
        double mCentreY = (aP.y - bP.y) * (1 - depth) / 2;
        double mCentreZ = (aP.z - bP.z) * (1 - depth) / 2;

        // front
        topLeft = (Point3D) planeMapper.map(x, y);
        topLeft.x -= mCentreX;
        topLeft.y -= mCentreY;
        topLeft.z -= mCentreZ;
        // The shift is applied in mapped space before the environment's projector transforms the
        // point.
        env3D.projector.transform(topLeft);

        topRight = (Point3D) planeMapper.map(x + width, y);
        topRight.x -= mCentreX;
        topRight.y -= mCentreY;
        topRight.z -= mCentreZ;
        env3D.projector.transform(topRight);

        bottomRight = (Point3D) planeMapper.map(x + width, y + height);
        bottomRight.x -= mCentreX;
        bottomRight.y -= mCentreY;
        bottomRight.z -= mCentreZ;
        env3D.projector.transform(bottomRight);

        bottomLeft = (Point3D) planeMapper.map(x, y + height);
        bottomLeft.x -= mCentreX;
        bottomLeft.y -= mCentreY;
        bottomLeft.z -= mCentreZ;
        env3D.projector.transform(bottomLeft);

        // rear
        rearTopLeft = (Point3D) planeMapper2.map(x, y);
        rearTopLeft.x += mCentreX;
        rearTopLeft.y += mCentreY;
        rearTopLeft.z += mCentreZ;
        env3D.projector.transform(rearTopLeft);

        rearTopRight = (Point3D) planeMapper2.map(x + width, y);
        rearTopRight.x += mCentreX;
        rearTopRight.y += mCentreY;
        rearTopRight.z += mCentreZ;
        env3D.projector.transform(rearTopRight);

        rearBottomRight = (Point3D) planeMapper2.map(x + width, y + height);
        rearBottomRight.x += mCentreX;
        rearBottomRight.y += mCentreY;
        rearBottomRight.z += mCentreZ;
        env3D.projector.transform(rearBottomRight);

        rearBottomLeft = (Point3D) planeMapper2.map(x, y + height);
        rearBottomLeft.x += mCentreX;
        rearBottomLeft.y += mCentreY;
        rearBottomLeft.z += mCentreZ;
        env3D.projector.transform(rearBottomLeft);

        // top
        rect = new Rectangle3D(topLeft, topRight, rearTopRight, rearTopLeft, sc, outLineColor);
        if (rect.isBackface(env3D)) {
            rect.draw(g, env3D);
            // The first drawn face seeds the buffer and later faces are appended to it.
            if (polygonBuffer == null) {
                polygonBuffer = new PolygonBuffer(rect.project(env3D));
            } else
                polygonBuffer.appendPolygon(rect.project(env3D));
        }

        // left
        rect = new Rectangle3D(rearTopLeft, rearBottomLeft, bottomLeft, topLeft, sc, outLineColor);
        if (rect.isBackface(env3D)) {
            rect.draw(g, env3D);
            if (polygonBuffer == null) {
                polygonBuffer = new PolygonBuffer(rect.project(env3D));
                // With the flag set, the left face is appended a second time and stateCounter is
                // incremented, which lets drawFilledArea toggle the flag later.
                if (state) {
                    LinkComponentBase.stateCounter++;
                    polygonBuffer.appendPolygon(rect.project(env3D));
                }
            } else
                polygonBuffer.appendPolygon(rect.project(env3D));
        }

        // front
        rect = new Rectangle3D(topLeft, topRight, bottomRight, bottomLeft, sc, outLineColor);
        // The front face is the only one drawn when isBackface is false.
        if (!rect.isBackface(env3D)) {
            rect.draw(g, env3D);
            if (polygonBuffer == null) {
                polygonBuffer = new PolygonBuffer(rect.project(env3D));
                // With the flag set, the same face is appended twice to the buffer.
                if (state) {
                    polygonBuffer.appendPolygon(rect.project(env3D));
                }
            } else
                polygonBuffer.appendPolygon(rect.project(env3D));
        }

        // rear
        rect = new Rectangle3D(rearTopLeft, rearTopRight, rearBottomRight, rearBottomLeft, sc, outLineColor);
        // Rear face, built from the four corners shifted toward the front plane.
        if (rect.isBackface(env3D)) {
            rect.draw(g, env3D);
            if (polygonBuffer == null) {
                polygonBuffer = new PolygonBuffer(rect.project(env3D));
                if (state) {
                    polygonBuffer.appendPolygon(rect.project(env3D));
                }
            } else
                polygonBuffer.appendPolygon(rect.project(env3D));
        }

        // right
        rect = new Rectangle3D(topRight, bottomRight, rearBottomRight, rearTopRight, sc, outLineColor);
        // Right face, joining the front and rear right edges.
        if (rect.isBackface(env3D)) {
            rect.draw(g, env3D);
            if (polygonBuffer == null) {
                polygonBuffer = new PolygonBuffer(rect.project(env3D));
                if (state) {
                    polygonBuffer.appendPolygon(rect.project(env3D));
                }
            } else
                polygonBuffer.appendPolygon(rect.project(env3D));
        }

        // bottom
        rect = new Rectangle3D(bottomRight, bottomLeft, rearBottomLeft, rearBottomRight, sc, outLineColor);
        // Bottom face, joining the front and rear bottom edges.
        if (rect.isBackface(env3D)) {
            rect.draw(g, env3D);
            if (polygonBuffer == null) {
                polygonBuffer = new PolygonBuffer(rect.project(env3D));
                if (state) {
                    polygonBuffer.appendPolygon(rect.project(env3D));
                }
            } else
                polygonBuffer.appendPolygon(rect.project(env3D));
        }
        // Keeps the empty polygon from the reset when no face was drawn.
        if (polygonBuffer != null)
            activePolygon = polygonBuffer.getPolygon();
    }

    /**
     * Swaps the two coordinates so a bar built along x is laid out along y.
     */
    private class ReversingPlaneMapper implements PlaneMapper {
        public NormalizedPoint map(double x, double y) {
            return new Point2D(y, x);
        }

        /**
         * Writes into the supplied point, which must be a Point2D or the cast fails, and returns
         * that same instance.
         */
        public NormalizedPoint map(double x, double y, NormalizedPoint point) {
            Point2D p = (Point2D) point;
            p.x = y;
            p.y = x;
            return point;
        }
    }
}
