/*
 * Draws a cylinder-shaped chart bar in one of two modes, picked by which fields the constructor
 * sets. With a 2D projector it fakes depth: a depth vector rotated by the two angles gives the
 * offset between two ellipses, the far half of the side is filled as shaded strips, a cap ellipse
 * is painted over them, and the outline is traced from half-arcs of both ellipses. With an
 * Environment3D and two plane mappers it builds rings of Point3D, transforms them, draws
 * front-facing side quads and caps as Polygon3D, and traces the silhouette from the points where
 * side visibility changes. Each fill pass leaves its screen area in activePolygon for
 * getActivePolygon, and getLabelBounds places label boxes from the projected bar corners.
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
import lt.selmera.util.IntArray;

/**
 * Bar position, size, depth, angles, colours, alpha and activePolygon are inherited fields; this
 * class declares one field of its own plus a local mapper.
 */
public class Cylinder3D extends Abstract3DObject {
    /**
     * Number of slices around each ring; it sets the angular step and the size of the cap point
     * arrays in the 3D path, so that path needs at least one.
     */
    private int segments;

    /**
     * Leaves projector, env3D and both mappers unset, so draw paints nothing until they are
     * assigned.
     */
    public Cylinder3D() {
    }

    /**
     * 2D mode: because projector is set here, draw takes the projector path.
     */
    public Cylinder3D(Projector2D projector, int orientation, int segments) {
        this.projector = projector;
        this.orientation = orientation;
        this.segments = segments;
        // Orientation 0 uses a PlaneMapper2D; other orientations use the local
        // ReversingPlaneMapper, which swaps the two coordinates so the bar runs along the other
        // axis.
        if (orientation == 0) {
            this.planeMapper = new PlaneMapper2D();
            if (!LinkComponentBase.v) {
                return;
            }
        }
        this.planeMapper = new ReversingPlaneMapper();
    }

    /**
     * 3D mode: projector stays null, so draw goes to the Environment3D path, which needs both
     * mappers to return Point3D from map.
     */
    public Cylinder3D(Environment3D env3D, PlaneMapper planeMapper, PlaneMapper planeMapper2, int segments) {
        this.env3D = env3D;
        this.segments = segments;
        this.planeMapper = planeMapper;
        this.planeMapper2 = planeMapper2;
    }

    /**
     * A set projector takes priority; the 3D path runs only when env3D and both mappers are
     * present. Fill comes before outline so the lines sit on top of it.
     */
    public void draw(Graphics graphics) {
        if (this.projector != null) {
            drawFilledArea(graphics);
            drawOutline(graphics);
            if (!LinkComponentBase.v) {
                return;
            }
        }
        if (!(this.env3D == null || this.planeMapper == null || this.planeMapper2 == null)) {
            draw3DFilledArea(graphics);
            draw3DOutline(graphics);
        }
    }

    public void drawFilledArea(Graphics g) {
        boolean v = LinkComponentBase.v;
        // Must run before the geometry below: a zero or negative height becomes one screen pixel's
        // worth of data units, so a flat bar still shows.
        normalizeDimensions();
        Point3D chartPts;
        Point3D chartPts2;
        // Only x and y of the rotated depth vector are used, as the screen offset between the two
        // ellipses. Example: depth 1, angleY 0 and angleX pi/6 radians give (0, -0.5), so yR1
        // below is -0.25.
        if (this.orientation == 0) {
            chartPts = rotateAboutYAxis(0.0d, 0.0d, this.depth, this.angleY);
            chartPts2 = rotateAboutXAxis(chartPts.x, chartPts.y, chartPts.z, this.angleX);
            if (v) {
                chartPts = rotateAboutXAxis(0.0d, 0.0d, -this.depth, this.angleY);
                chartPts2 = rotateAboutYAxis(chartPts.x, chartPts.y, chartPts.z, this.angleX);
            }
        } else {
            chartPts = rotateAboutXAxis(0.0d, 0.0d, -this.depth, this.angleY);
            chartPts2 = rotateAboutYAxis(chartPts.x, chartPts.y, chartPts.z, this.angleX);
        }
        Point2D pt1 = new Point2D(this.x, this.y);
        Point2D pt2 = new Point2D(this.x + this.width, this.y);
        Point2D pt3 = new Point2D(this.x + this.width, this.y + this.height);
        Point2D pt4 = new Point2D(this.x, this.y + this.height);
        Polygon poly = new Polygon();
        // The horizontal radius is half the bar width; the vertical radius is half the depth
        // offset and may be negative, which only reverses the sine direction.
        double xR1 = Math.abs(pt3.x - pt4.x) / 2.0d;
        double yR1 = chartPts2.y / 2.0d;
        Point2D trans1 = new Point2D();
        // Ellipse centres: pt42 on the y + height edge and pt22 on the y edge, both shifted by
        // half the depth offset. Example: x 2, width 4, y 0, height 10 and offset (0, -0.5) give
        // (4, 9.75) and (4, -0.25).
        Point2D pt42 = new Point2D(((chartPts2.x + pt3.x) + pt4.x) / 2.0d, ((chartPts2.y + pt3.y) + pt4.y) / 2.0d);
        Point2D pt22 = new Point2D((pt2.x + (pt1.x + chartPts2.x)) / 2.0d, (pt2.y + (pt1.y + chartPts2.y)) / 2.0d);
        // 12 segments give 30 degrees and 7 give about 51.43, so the last point lands at 360 and
        // the ring closes. Zero segments gives an infinite step.
        double step = 360.0d / this.segments;
        // Previous ring points used by each strip; they already hold real points when first read,
        // because strips start only after index segments / 2.
        Point prevPlotPt12 = new Point();
        Point prevPlotPt22 = new Point();
        PolygonBuffer buffer = null;
        int j2 = 0;
        // Runs segments + 1 times so the ring returns to its start angle; poly gathers every point
        // of the pt42 ellipse as the cap.
        while (j2 <= this.segments) {
            new Point();
            new Point();
            trans1.x = pt42.x + (Math.cos(Math.toRadians(j2 * step)) * xR1);
            trans1.y = pt42.y + (Math.sin(Math.toRadians(j2 * step)) * yR1);
            Point plotPt1 = this.projector.project(this.planeMapper.map(trans1.x, trans1.y));
            poly.addPoint(plotPt1.x, plotPt1.y);
            trans1.x = pt22.x + (Math.cos(Math.toRadians(j2 * step)) * xR1);
            trans1.y = pt22.y + (Math.sin(Math.toRadians(j2 * step)) * yR1);
            Point plotPt2 = this.projector.project(this.planeMapper.map(trans1.x, trans1.y));
            if (v) {
                return;
            }
            // Strips cover only the second half of the angles, with brightness |cos(angle / 2)|.
            // Example: with 12 segments, index 7 (210 degrees) gives about 0.26 and index 12 (360
            // degrees) gives 1.
            if (j2 > this.segments / 2) {
                g.setColor(Graphics2DFallback.strategy.setTransparency(ColorUtil.changeBrightness(this.fillColor,
                        Math.abs(Math.cos(Math.toRadians(j2 * step / 2.0d)))), this.alpha));
                // The four corners go previous-bottom, current-bottom, current-top, previous-top,
                // so the quad is a loop and does not cross itself.
                Polygon p = new Polygon();
                p.addPoint(prevPlotPt22.x, prevPlotPt22.y);
                p.addPoint(plotPt2.x, plotPt2.y);
                p.addPoint(plotPt1.x, plotPt1.y);
                p.addPoint(prevPlotPt12.x, prevPlotPt12.y);
                g.fillPolygon(p);
                // Strips are gathered into the buffer that becomes the hit area; the cap is not
                // added to it.
                if (buffer == null) {
                    buffer = new PolygonBuffer(p);
                } else {
                    buffer.appendPolygon(p);
                }
            }
            prevPlotPt12 = plotPt1;
            prevPlotPt22 = plotPt2;
            j2++;
            if (v) {
                break;
            }
        }
        // The cap is filled last, at 0.8 brightness, so it covers the inner edges of the strips.
        g.setColor(Graphics2DFallback.strategy.setTransparency(ColorUtil.changeBrightness(this.fillColor, 0.8d), this.alpha));
        g.fillPolygon(poly);
        // When no strip was made the buffer is still null and the cap polygon serves as the hit
        // area.
        this.activePolygon = buffer == null ? poly : buffer.getPolygon();
    }

    /**
     * Does nothing without an outline colour. It repeats the fill geometry and then draws two
     * shapes: the silhouette of the shaded side and the full cap ring.
     */
    public void drawOutline(Graphics g) {
        boolean v = LinkComponentBase.v;
        if (this.outLineColor != null) {
            Point3D chartPts;
            Point3D chartPts22;
            if (this.orientation == 0) {
                chartPts = rotateAboutYAxis(0.0d, 0.0d, this.depth, this.angleY);
                chartPts22 = rotateAboutXAxis(chartPts.x, chartPts.y, chartPts.z, this.angleX);
                if (v) {
                    chartPts = rotateAboutXAxis(0.0d, 0.0d, -this.depth, this.angleY);
                    chartPts22 = rotateAboutYAxis(chartPts.x, chartPts.y, chartPts.z, this.angleX);
                }
            } else {
                chartPts = rotateAboutXAxis(0.0d, 0.0d, -this.depth, this.angleY);
                chartPts22 = rotateAboutYAxis(chartPts.x, chartPts.y, chartPts.z, this.angleX);
            }
            Point2D pt1 = new Point2D(this.x, this.y);
            Point2D pt2 = new Point2D(this.x + this.width, this.y);
            Point2D pt3 = new Point2D(this.x + this.width, this.y + this.height);
            Point2D pt4 = new Point2D(this.x, this.y + this.height);
            double xR1 = Math.abs(pt3.x - pt4.x) / 2.0d;
            double yR1 = chartPts22.y / 2.0d;
            Point2D trans1 = new Point2D();
            Point2D pt42 = new Point2D(((chartPts22.x + pt3.x) + pt4.x) / 2.0d, ((chartPts22.y + pt3.y) + pt4.y) / 2.0d);
            Point2D pt22 = new Point2D((pt2.x + (pt1.x + chartPts22.x)) / 2.0d, (pt2.y + (pt1.y + chartPts22.y)) / 2.0d);
            double step = 360.0d / this.segments;
            Polygon poly = new Polygon();
            // Walks forward along the pt42 ellipse over indices segments / 2 + 1 through segments.
            int j2 = this.segments / 2 + 1;
            while (true) {
                // The loop ends with j2 one past the last index; setting it back to segments lets
                // the next loop begin on the last drawn angle.
                if (j2 > this.segments) {
                    j2 = this.segments;
                    break;
                }
                new Point();
                trans1.x = pt42.x + (Math.cos(Math.toRadians(j2 * step)) * xR1);
                trans1.y = pt42.y + (Math.sin(Math.toRadians(j2 * step)) * yR1);
                Point plotPt1 = this.projector.project(this.planeMapper.map(trans1.x, trans1.y));
                poly.addPoint(plotPt1.x, plotPt1.y);
                j2++;
                if (v) {
                    break;
                }
            }
            // Walks back along the pt22 ellipse from segments down to segments / 2 + 1, closing
            // the silhouette. Example: 12 segments give indices 7..12 and then 12..7, twelve
            // points.
            while (true) {
                if (j2 <= this.segments / 2) {
                    g.setColor(Graphics2DFallback.strategy.setTransparency(
                            ColorUtil.changeBrightness(this.outLineColor, 0.8d), this.alpha));
                    g.drawPolygon(poly);
                    break;
                }
                new Point();
                trans1.x = pt22.x + (Math.cos(Math.toRadians(j2 * step)) * xR1);
                trans1.y = pt22.y + (Math.sin(Math.toRadians(j2 * step)) * yR1);
                Point plotPt2 = this.projector.project(this.planeMapper.map(trans1.x, trans1.y));
                poly.addPoint(plotPt2.x, plotPt2.y);
                j2--;
                if (v) {
                    break;
                }
            }
            // A separate ring over all segments + 1 indices of the pt42 ellipse, matching the cap
            // filled by drawFilledArea.
            Polygon p = new Polygon();
            int j22 = 0;
            while (j22 <= this.segments) {
                new Point();
                trans1.x = pt42.x + (Math.cos(Math.toRadians(j22 * step)) * xR1);
                trans1.y = pt42.y + (Math.sin(Math.toRadians(j22 * step)) * yR1);
                Point plotPt3 = this.projector.project(this.planeMapper.map(trans1.x, trans1.y));
                p.addPoint(plotPt3.x, plotPt3.y);
                j22++;
                if (v) {
                    return;
                }
            }
            g.setColor(Graphics2DFallback.strategy.setTransparency(ColorUtil.changeBrightness(this.outLineColor, 0.8d),
                    this.alpha));
            g.drawPolygon(p);
        }
    }

    /**
     * Example: if pixel rows 0 and 1 project back to data y 50 and 48, a non-positive height
     * becomes 2. Negative width and depth are clamped to zero.
     */
    private void normalizeDimensions() {
        if (this.height <= 0.0d) {
            this.height = this.projector.projectBack(new Point(0, 0)).y - this.projector.projectBack(new Point(0, 1)).y;
        }
        if (this.width < 0.0d) {
            this.width = 0.0d;
        }
        if (this.depth < 0.0d) {
            this.depth = 0.0d;
        }
    }

    /**
     * Rotation about the Y axis by theta in radians; y passes through and the 0.0 * y terms add
     * nothing. Example: (0, 0, 1) at pi/2 gives (1, 0, about 0).
     */
    public static Point3D rotateAboutYAxis(double x, double y, double z, double theta) {
        return new Point3D((Math.cos(theta) * x) + (0.0d * y) + (Math.sin(theta) * z), y, (-Math.sin(theta) * x) + (0.0d * y) + (Math.cos(theta) * z));
    }

    /**
     * Rotation about the X axis by theta in radians; x passes through. Example: (0, 1, 0) at pi/2
     * gives (0, about 0, 1).
     */
    public static Point3D rotateAboutXAxis(double x, double y, double z, double theta) {
        return new Point3D(x, (0.0d * x) + (Math.cos(theta) * y) - (Math.sin(theta) * z), (0.0d * x) + (Math.sin(theta) * y) + (Math.cos(theta) * z));
    }

    /**
     * Holds the area stored by whichever fill pass ran last.
     */
    public Polygon getActivePolygon() {
        return this.activePolygon;
    }

    /**
     * Label box for text of size fm, in pixels, worked out from the projected (x, y) and (x +
     * width, y + height) corners. Type 2 gives a zero size, and a type not listed returns an empty
     * rectangle at the origin.
     */
    public Rectangle getLabelBounds(Dimension fm, int type) {
        boolean v = LinkComponentBase.v;
        Rectangle lBounds = new Rectangle();
        switch (type) {
            case 0:
                Point start = this.projector.project(this.planeMapper.map(this.x, this.y));
                Point end = this.projector.project(this.planeMapper.map(this.x + this.width, this.y + this.height));
                // Orientation 0 centres the label across the bar with its bottom at end.y.
                // Example: start.x 100, end.x 140 and text width 30 give width 30 and x 100 + 20 -
                // 15 = 105.
                if (this.orientation == 0) {
                    lBounds.width = Math.min(end.x - start.x, fm.width);
                    lBounds.height = fm.height;
                    lBounds.x = start.x + ((end.x - start.x) / 2) - (lBounds.width / 2);
                    lBounds.y = end.y - lBounds.height;
                    if (!v) {
                        break;
                    }
                }
                // Other orientations start the label at end.x, limit it to the bar's pixel height
                // and centre it vertically on the bar.
                lBounds.width = fm.width;
                lBounds.height = Math.min(start.y - end.y, fm.height);
                lBounds.x = end.x;
                lBounds.y = start.y - ((start.y - end.y) / 2) - (lBounds.height / 2);
                if (!v) {
                    break;
                }
            case 1:
                start = this.projector.project(this.planeMapper.map(this.x, this.y));
                end = this.projector.project(this.planeMapper.map(this.x + this.width, this.y + this.height));
                // Type 1 with orientation 0: the box is at least as tall as the bar and its bottom
                // sits on start.y, so it spans the bar.
                if (this.orientation == 0) {
                    lBounds.width = Math.min(end.x - start.x, fm.width);
                    lBounds.height = Math.max(start.y - end.y, fm.height);
                    lBounds.x = start.x + ((end.x - start.x) / 2) - (lBounds.width / 2);
                    lBounds.y = start.y - lBounds.height;
                    if (!v) {
                        break;
                    }
                }
                // Other orientations: at least as wide as the bar, starting at start.x and centred
                // vertically.
                lBounds.width = Math.max(end.x - start.x, fm.width);
                lBounds.height = Math.min(start.y - end.y, fm.height);
                lBounds.x = start.x;
                lBounds.y = start.y - ((start.y - end.y) / 2) - (lBounds.height / 2);
                break;
            case 2:
                lBounds.setSize(0, 0);
                break;
        }
        return lBounds;
    }

    /**
     * Uses the projector and mapper passed in, not this object's fields.
     */
    public void drawNormalizedLine(double x1, double y1, double x2, double y2, Projector projector, PlaneMapper planeMapper, Graphics g) {
        Point pt1 = projector.project(planeMapper.map(x1, y1));
        Point pt2 = projector.project(planeMapper.map(x2, y2));
        g.drawLine(pt1.x, pt1.y, pt2.x, pt2.y);
    }

    /**
     * Each ring point is put into the mapper's space and transformed by env3D's projector; side
     * quads are drawn first, then the two caps, and their projections are buffered as the hit
     * area.
     */
    public void draw3DFilledArea(Graphics g) {
        boolean v = LinkComponentBase.v;
        // Reset first; it is replaced by the buffered polygon at the end.
        this.activePolygon = new Polygon();
        Graphics2DFallback.Strategy strategy = Graphics2DFallback.strategy;
        SurfaceColor surface = new SurfaceColor(this.fillColor, this.alpha);
        // Both mappers must return Point3D; their x values at the origin feed the radius.
        Point3D chartPosition = (Point3D) this.planeMapper.map(0.0d, 0.0d);
        Point3D position2 = (Point3D) this.planeMapper2.map(0.0d, 0.0d);
        // The radius shrinks by half the gap between the two mapper origins, scaled by (1 -
        // depth). Example: width 10, origin x values 0 and 4 and depth 0.5 give 10 - 4 * 0.5 / 2 =
        // 9.
        double cylWidth = (width - Math.abs((chartPosition.x - position2.x) * (1.0d - depth) / 2.0d));
        // Top and bottom share one circle centre; the rings differ only in the level, y + height
        // or y, passed to the mapper.
        Point2D pt1 = new Point2D(x + width / 2.0, chartPosition.x + width);
        Point2D pt12 = new Point2D(x + width / 2.0, chartPosition.x + width);
        double step1 = 360.0d / segments;
        Point3D p1 = new Point3D();
        Point3D p12 = new Point3D();
        Point3D[] pts1 = new Point3D[segments];
        Point3D[] pts2 = new Point3D[segments];
        // Cap rings: pts1 at the top level and pts2 at the bottom, segments points each with no
        // repeated closing point. The circle's y is the mapper's first input, and the circle's x
        // overwrites the mapped x before the transform.
        for (int j2 = 0; j2 < this.segments; j2++) {
            p1.x = pt1.x + (Math.cos(Math.toRadians(j2 * step1)) * cylWidth);
            p1.y = pt1.y + (Math.sin(Math.toRadians(j2 * step1)) * cylWidth);
            Point3D p2 = (Point3D) this.planeMapper.map(p1.y, y + height);
            p2.x = p1.x;
            this.env3D.projector.transform(p2);
            pts1[j2] = p2;
            p12.x = pt12.x + (Math.cos(Math.toRadians(j2 * step1)) * cylWidth);
            p12.y = pt12.y + (Math.sin(Math.toRadians(j2 * step1)) * cylWidth);
            Point3D p22 = (Point3D) this.planeMapper.map(p12.y, y);
            p22.x = p12.x;
            this.env3D.projector.transform(p22);
            pts2[j2] = p22;
            if (v) {
                break;
            }
        }
        PolygonBuffer buffer = null;
        new Point3D();
        Point3D prevTop = new Point3D();
        Point3D prevBottom = new Point3D();
        int j2 = 0;
        // Quads are made for indices 1..segments; index 0 only seeds prevTop and prevBottom.
        // Corners run bottom-previous, top-previous, top, bottom as a loop.
        while (j2 <= this.segments) {
            Point3D top = new Point3D();
            Point3D bottom = new Point3D();
            top.x = pt1.x + (Math.cos(Math.toRadians(j2 * step1)) * cylWidth);
            top.y = pt1.y + (Math.sin(Math.toRadians(j2 * step1)) * cylWidth);
            bottom.x = pt12.x + (Math.cos(Math.toRadians(j2 * step1)) * cylWidth);
            bottom.y = pt12.y + (Math.sin(Math.toRadians(j2 * step1)) * cylWidth);
            if (j2 > 0) {
                g.setColor(strategy.setTransparency(ColorUtil.changeBrightness(this.fillColor,
                        Math.abs(Math.cos(Math.toRadians(j2 * step1 / 2.0d)))), this.alpha));
                Point3D[] pts = new Point3D[4];
                Point3D pt32 = (Point3D) this.planeMapper.map(prevBottom.y, y);
                pt32.x = prevBottom.x;
                this.env3D.projector.transform(pt32);
                pts[0] = pt32;
                Point3D pt52 = (Point3D) this.planeMapper.map(prevTop.y, y + height);
                pt52.x = prevTop.x;
                this.env3D.projector.transform(pt52);
                pts[1] = pt52;
                Point3D pt62 = (Point3D) this.planeMapper.map(top.y, y + height);
                pt62.x = top.x;
                this.env3D.projector.transform(pt62);
                pts[2] = pt62;
                Point3D pt72 = (Point3D) this.planeMapper.map(bottom.y, y);
                pt72.x = bottom.x;
                this.env3D.projector.transform(pt72);
                pts[3] = pt72;
                Polygon3D p = new Polygon3D(pts, surface, null);
                g.setColor(strategy.setTransparency(ColorUtil.changeBrightness(this.fillColor,
                        Math.abs(Math.cos(Math.toRadians(j2 * step1 / 2.0d)))), this.alpha));
                // Back-facing quads are not painted but still join the buffer, so the hit area
                // covers the whole side.
                if (!p.isBackface(this.env3D)) {
                    p.draw(g, this.env3D);
                }
                if (buffer == null) {
                    buffer = new PolygonBuffer(p.project(this.env3D));
                    if (v) {
                        buffer.appendPolygon(p.project(this.env3D));
                    }
                } else {
                    buffer.appendPolygon(p.project(this.env3D));
                }
            }
            prevTop = top;
            prevBottom = bottom;
            j2++;
            if (v) {
                break;
            }
        }
        // Bottom cap at half brightness, painted after the sides when it faces the viewer.
        Polygon3D p2_bf = new Polygon3D(pts2, surface, null);
        g.setColor(strategy.setTransparency(ColorUtil.changeBrightness(this.fillColor, 0.5d), this.alpha));
        if (!p2_bf.isBackface(this.env3D)) {
            p2_bf.draw(g, this.env3D);
        }
        // The buffer is null here only if the side loop added no quad.
        if (buffer == null) {
            buffer = new PolygonBuffer(p2_bf.project(this.env3D));
            if (v) {
                buffer.appendPolygon(p2_bf.project(this.env3D));
            }
        } else {
            buffer.appendPolygon(p2_bf.project(this.env3D));
        }
        Polygon3D p1_bf = new Polygon3D(pts1, surface, null);
        g.setColor(strategy.setTransparency(ColorUtil.changeBrightness(this.fillColor, 0.5d), this.alpha));
        if (p1_bf.isBackface(this.env3D)) {
            p1_bf.draw(g, this.env3D);
        }
        // The top cap's projection joins the hit area whatever its facing.
        buffer.appendPolygon(p1_bf.project(this.env3D));
        this.activePolygon = buffer.getPolygon();
    }

    /**
     * Does nothing without an outline colour. It collects side visibility around the ring, joins
     * the visible runs of the top and bottom rings into one silhouette, and then outlines the
     * caps.
     */
    public void draw3DOutline(Graphics g) {
        boolean v = LinkComponentBase.v;
        if (this.outLineColor != null) {
            // Same radius and centre as draw3DFilledArea, so the outline lies on the fill.
            Point3D chartPosition = (Point3D) this.planeMapper.map(0.0d, 0.0d);
            Point3D position2 = (Point3D) this.planeMapper2.map(0.0d, 0.0d);
            double cylWidth = (width - Math.abs((chartPosition.x - position2.x) * (1.0d - depth) / 2.0d));
            Point2D pt1 = new Point2D(x + width / 2.0, chartPosition.x + width);
            Point2D pt12 = new Point2D(x + width / 2.0, chartPosition.x + width);
            double step1 = 360.0d / segments;
            new Point3D();
            Point3D prevTop = new Point3D();
            Point3D prevBottom = new Point3D();
            Point3D[] pts1 = new Point3D[segments];
            Point3D[] pts2 = new Point3D[segments];
            // segmentsTracker collects the side indices where visibility flips. The loops below
            // read entries 0 and 1, so a lone flip is paired with segments further down.
            boolean lastInside = false;
            IntArray segmentsTracker = new IntArray();
            // Goes over indices 0..segments, filling pts1 and pts2 from each quad's current top
            // and bottom point: slot i - 1 holds ring point i, so the last slot holds the
            // 360-degree point.
            int i = 0;
            while (true) {
                if (i <= this.segments) {
                    Point3D p1 = new Point3D();
                    Point3D p12 = new Point3D();
                    p1.x = pt1.x + (Math.cos(Math.toRadians(i * step1)) * cylWidth);
                    p1.y = pt1.y + (Math.sin(Math.toRadians(i * step1)) * cylWidth);
                    p12.x = pt12.x + (Math.cos(Math.toRadians(i * step1)) * cylWidth);
                    p12.y = pt12.y + (Math.sin(Math.toRadians(i * step1)) * cylWidth);
                    if (v) {
                        break;
                    }
                    if (i > 0) {
                        Point3D[] pts = new Point3D[4];
                        Point3D prevBottomPt = (Point3D) this.planeMapper.map(prevBottom.y, y);
                        prevBottomPt.x = prevBottom.x;
                        this.env3D.projector.transform(prevBottomPt);
                        pts[0] = prevBottomPt;
                        Point3D prevTopPt = (Point3D) this.planeMapper.map(prevTop.y, y + height);
                        prevTopPt.x = prevTop.x;
                        this.env3D.projector.transform(prevTopPt);
                        pts[1] = prevTopPt;
                        Point3D topPt = (Point3D) this.planeMapper.map(p1.y, y + height);
                        topPt.x = p1.x;
                        this.env3D.projector.transform(topPt);
                        pts[2] = topPt;
                        Point3D bottomPt = (Point3D) this.planeMapper.map(p12.y, y);
                        bottomPt.x = p12.x;
                        this.env3D.projector.transform(bottomPt);
                        pts[3] = bottomPt;
                        pts1[i - 1] = pts[2];
                        pts2[i - 1] = pts[3];
                        Polygon3D p = new Polygon3D(pts, null, this.outLineColor);
                        // record the segment indices where visibility of the side changes
                        if (!p.isBackface(this.env3D)) {
                            if (!lastInside) {
                                lastInside = true;
                                segmentsTracker.addElement(i - 1);
                            }
                        } else if (lastInside) {
                            lastInside = false;
                            segmentsTracker.addElement(i - 1);
                        }
                    }
                    prevTop = p1;
                    prevBottom = p12;
                    i++;
                    if (!v) {
                        continue;
                    }
                }
                // After the loop, i is reused to hold the number of recorded flips.
                i = segmentsTracker.size();
                break;
            }
            // A count of 1 or 3 means the last visible run reaches the end of the ring, and adding
            // segments closes it. Example: 12 segments with sides 0..2 and 9..11 visible flip at
            // 0, 3 and 9, giving [0, 3, 9, 12].
            if (i == 1 || i == 3) {
                segmentsTracker.addElement(this.segments);
            }
            // Room for the runs of points; the outline is trimmed to k2 afterwards.
            Point3D[] org_pts = new Point3D[(this.segments * 4)];
            int k2 = 0;
            // Reading entries 0 and 1 needs at least one recorded flip. Example: sides 3..8
            // visible give [3, 9], so top points 9 down to 3 and then bottom points 3 up to 9,
            // fourteen points.
            i = segmentsTracker.elementAt(1);
            while (i >= segmentsTracker.elementAt(0)) {
                Point3D p1 = new Point3D();
                p1.x = pt1.x + (Math.cos(Math.toRadians(i * step1)) * cylWidth);
                p1.y = pt1.y + (Math.sin(Math.toRadians(i * step1)) * cylWidth);
                Point3D pt_ = (Point3D) this.planeMapper.map(p1.y, y + height);
                pt_.x = p1.x;
                this.env3D.projector.transform(pt_);
                org_pts[k2] = pt_;
                k2++;
                i--;
                if (v) {
                    break;
                }
            }
            // With a second run, its top arc goes downward and its bottom arc upward, before the
            // first run's bottom arc closes the loop.
            if (segmentsTracker.size() > 2) {
                i = segmentsTracker.elementAt(3);
                while (i >= segmentsTracker.elementAt(2)) {
                    Point3D p1 = new Point3D();
                    p1.x = pt1.x + (Math.cos(Math.toRadians(i * step1)) * cylWidth);
                    p1.y = pt1.y + (Math.sin(Math.toRadians(i * step1)) * cylWidth);
                    Point3D pt_ = (Point3D) this.planeMapper.map(p1.y, y + height);
                    pt_.x = p1.x;
                    this.env3D.projector.transform(pt_);
                    org_pts[k2] = pt_;
                    k2++;
                    i--;
                    if (v) {
                        break;
                    }
                }
                i = segmentsTracker.elementAt(2);
                while (i <= segmentsTracker.elementAt(3)) {
                    Point3D p12 = new Point3D();
                    p12.x = pt12.x + (Math.cos(Math.toRadians(i * step1)) * cylWidth);
                    p12.y = pt12.y + (Math.sin(Math.toRadians(i * step1)) * cylWidth);
                    Point3D pt_ = (Point3D) this.planeMapper.map(p12.y, y);
                    pt_.x = p12.x;
                    this.env3D.projector.transform(pt_);
                    org_pts[k2] = pt_;
                    k2++;
                    i++;
                    if (v) {
                        break;
                    }
                }
            }
            // Bottom arc of the first run, walked upward so the outline ends next to its starting
            // point.
            i = segmentsTracker.elementAt(0);
            while (i <= segmentsTracker.elementAt(1)) {
                Point3D p12 = new Point3D();
                p12.x = pt12.x + (Math.cos(Math.toRadians(i * step1)) * cylWidth);
                p12.y = pt12.y + (Math.sin(Math.toRadians(i * step1)) * cylWidth);
                Point3D pt_ = (Point3D) this.planeMapper.map(p12.y, y);
                pt_.x = p12.x;
                this.env3D.projector.transform(pt_);
                org_pts[k2] = pt_;
                k2++;
                i++;
                if (v) {
                    break;
                }
            }
            // Keeps only the k2 points collected.
            Point3D[] outline = new Point3D[k2];
            System.arraycopy(org_pts, 0, outline, 0, k2);
            drawOutlinePolygon(g, this.env3D, outline);
            // The bottom cap ring is outlined when it faces the viewer.
            Polygon3D p1_bf = new Polygon3D(pts2, null, this.outLineColor);
            if (!p1_bf.isBackface(this.env3D)) {
                drawOutlinePolygon(g, this.env3D, pts2);
            }
            Polygon3D p2_bf = new Polygon3D(pts1, null, this.outLineColor);
            if (p2_bf.isBackface(this.env3D)) {
                drawOutlinePolygon(g, this.env3D, pts1);
            }
        }
    }

    /**
     * Projects each point through env3D's projector into env3D's shared pt2D and coordinate
     * arrays. The arrays are reused only when longer than numPoints, otherwise fresh ones are
     * made; drawPolygon reads just the first numPoints entries, so older values past them are
     * ignored.
     */
    private void drawOutlinePolygon(Graphics g, Environment3D env3D, Point3D[] pts) {
        boolean v = LinkComponentBase.v;
        int numPoints = pts.length;
        int[] x = numPoints < env3D.xBuffer.length ? env3D.xBuffer : new int[numPoints];
        int[] y = numPoints < env3D.yBuffer.length ? env3D.yBuffer : new int[numPoints];
        Point pt2D = env3D.pt2D;
        int k2 = 0;
        while (k2 < numPoints) {
            env3D.projector.projectTo2D(pts[k2], pt2D);
            x[k2] = pt2D.x;
            y[k2] = pt2D.y;
            k2++;
            if (v) {
                return;
            }
        }
        // Outline colour at half brightness.
        g.setColor(Graphics2DFallback.strategy.setTransparency(ColorUtil.changeBrightness(this.outLineColor, 0.5d),
                this.alpha));
        g.drawPolygon(x, y, numPoints);
    }

    /**
     * Swaps the two coordinates, so for non-zero orientations the bar's x range is plotted along
     * the other axis.
     */
    private class ReversingPlaneMapper implements PlaneMapper {
        public NormalizedPoint map(double x, double y) {
            return new Point2D(y, x);
        }

        /**
         * Writes into the given point instead of allocating one; that point must be a Point2D for
         * the cast.
         */
        public NormalizedPoint map(double x, double y, NormalizedPoint point) {
            Point2D pt2D = (Point2D) point;
            pt2D.x = y;
            pt2D.y = x;
            return pt2D;
        }
    }
}
