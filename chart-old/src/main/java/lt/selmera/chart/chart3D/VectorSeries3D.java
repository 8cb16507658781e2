/*
 * Renders a data model of 3D vectors as arrows in a 3D chart. Each vector's endpoints pass through
 * the axis mappers and become a baseline strip; when the vector has nonzero length, it also gets a
 * cone head built from triangles on a ring around the shaft. drawArrows collects all the pieces in
 * one Area3DSet and fills the head triangles as they are built. It then walks the sorted set to
 * stroke the edges, filling again only when a projection plane is set. Head angle, length and side
 * count are clamped by setters and read on every draw, and an inner legend symbol draws a flat
 * arrow using the same angle.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Random;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.Style;
import lt.selmera.chart.Vector3DDataModel;
import lt.selmera.chart.chart2D.Point2D;
import lt.selmera.chart.chart3D.engine.AmbientSurfaceColor;
import lt.selmera.chart.chart3D.engine.Area3D;
import lt.selmera.chart.chart3D.engine.Area3DSet;
import lt.selmera.chart.chart3D.engine.Environment3D;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.chart3D.engine.Polygon3D;
import lt.selmera.chart.chart3D.engine.Rectangle3D;
import lt.selmera.chart.chart3D.engine.Vector3D;
import lt.selmera.chart.chart3D.engine.Vector3DObject;
import lt.selmera.chart.legend.LegendLineSymbol;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.LinkComponentBase;

public class VectorSeries3D extends AbstractChartSeries {
    protected final Vector3DDataModel model;
    /**
     * When non-null, each projected point is first flattened onto this plane, and the edge pass
     * also fills each shape using the style composite.
     */
    protected ProjectionPlane projectionPlane;
    /**
     * Half-angle of the cone head in degrees; the setter keeps it within 5 to 45.
     */
    private int arrowHeadAngle = 30;  // load default value
    /**
     * Slant length of the head in data-model units, because the ring is computed from raw vector
     * coordinates before mapping.
     */
    private int arrowHeadLength = 2;  // load default value
    private int arrowHeadSides = 20;  // load default value

    public VectorSeries3D(Vector3DDataModel model, AxisMapper xAxisMapper, AxisMapper yAxisMapper, AxisMapper zAxisMapper) {
        super(model);
        this.model = model;
        this.xMapper = xAxisMapper;
        this.yMapper = yAxisMapper;
        this.zMapper = zAxisMapper;
        // The symbol reads the series style and head angle when it paints, so later setter calls
        // also show in the legend.
        initLegendSymbol();
    }

    public VectorSeries3D(Vector3DDataModel model, Axis3DX XAxis, Axis3DY YAxis, Axis3DZ ZAxis) {
        // Only each axis's mapper is used; the axes themselves are not kept.
        this(model, XAxis.getMapper(), YAxis.getMapper(), ZAxis.getMapper());
    }

    public void draw(Graphics g) {
        // Hints are applied first so that the draft-mode call below can override antialiasing.
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        if ( chart().isDraftMode() )
            Graphics2DFallback.strategy.setAntialiasing(g, false);
        // Hot spots recorded for this series on an earlier paint are dropped before drawing.
        chart().container().getHotSpotMap().clearEntity(this);
        if ( chart().isDraftMode() ) {
            drawArrows(g);
            if (LinkComponentBase.u == 0)
                return;
        }

        drawArrows(g);
    }

    protected void initLegendSymbol() {
        this.symbol = new VectorSeries3DLegendSymbol(style);
        this.symbol.setReferencedEntity(this);
    }

    private void drawArrows(Graphics g) {
        // The chart projector must be a Projector3D; any other kind fails this cast.
        Projector3D p = (Projector3D) chart().projector();
        Environment3D environment3D = new Environment3D(p);

        // Fixed light direction that the environment uses to shade filled faces.
        environment3D.setLightVector(new Vector3D(-2.0D, 0.0D, 1.0D));
        // Stays null when the style has no foreground, and every shape is then built with a null
        // color.
        AmbientSurfaceColor ambientSurfaceColor = null;
        if (style.getForeground() != null) {
            ambientSurfaceColor = new AmbientSurfaceColor(style.getForeground(), 0.7F);
        }

        Area3DSet polygons = new Area3DSet();

        int cnt = model.getValueCount();

        for (int i = 0; i < cnt; i++) {
            Vector3DObject vo = model.getValueAt(i);
            if(vo != null) {
                // The vector's int components are boxed for the axis mappers, so A and B are in
                // mapped space.
                Point3D A = new Point3D(xMapper.map(new Integer(vo.x1)), yMapper.map(new Integer(vo.y1)), zMapper.map(new Integer(vo.z1)));   // vector start
                Point3D B = new Point3D(xMapper.map(new Integer(vo.x2)), yMapper.map(new Integer(vo.y2)), zMapper.map(new Integer(vo.z2)));   // vector end

                //Draw baseline

                Point3D A1 = projectPoint(p, A);
                Point3D B1 = projectPoint(p, B);
                // The baseline strip joins the mapped endpoints to their projected copies, and its
                // avgY is the mean projected y of the two ends.
                Rectangle3D baseline = new Rectangle3D(B, A, B1, A1, ambientSurfaceColor, null);
                baseline.avgY = (A1.y + B1.y)/2;
                polygons.addPolygon(baseline);

                //Draw arrow head
                double l = vo.length();
                // A zero-length vector keeps its baseline but gets no head, which also avoids
                // dividing by l below.
                if (l == 0) {
                    continue;
                }
                // With the defaults of 30° and 2, h = 2·cos30° ≈ 1.732, and the ring radius R
                // below is 2·sin30° = 1.
                double h = arrowHeadLength*Math.cos(Math.toRadians(arrowHeadAngle));  // distance from arrow base point to vector end point
                // k is the fraction of the vector that the head occupies; for l = 10, k ≈ 0.173.
                double k = h / l;
                // O interpolates from the end toward the start, so with the numbers above it sits
                // 1.732 units back from the end, in data coordinates.
                double o_x = vo.x2*(1.0D-k) + vo.x1*k;
                double o_y = vo.y2*(1.0D-k) + vo.y1*k;
                double o_z = vo.z2*(1.0D-k) + vo.z1*k;
                Point3D O = new Point3D(o_x, o_y, o_z);                                                                                       // arrow base point

                double a_x = (vo.x2 - vo.x1)/l;
                double a_y = (vo.y2 - vo.y1)/l;
                double a_z = (vo.z2 - vo.z1)/l;
                Point3D dir = new Point3D(a_x, a_y, a_z );                                                                                    // unit direction of baseline, normal of the ring plane

                // Plane through O with normal dir, satisfying dir·P + D = 0.
                double D  = -dir.x*O.x - dir.y*O.y - dir.z*O.z;                                                                               // define plane for ring

                // The fixed seed yields the same trial point on every call, so the head
                // orientation stays the same between repaints.
                Random random = new Random(100);
                double ex = random.nextInt(10);
                double ey = random.nextInt(10);
                double ez = random.nextInt(10);

                // One coordinate of the trial point is solved from the plane equation so the point
                // lies in the ring plane, using the first nonzero component of dir as divisor. For
                // example, dir = (0,0,1) keeps ex and ey and sets ez = O.z.
                if (dir.z != 0) {
                    ez = (-dir.x*ex -dir.y*ey - D)/dir.z;
                }
                else if (dir.y != 0) {
                    ey = (-dir.x*ex -dir.z*ez - D)/dir.y;
                }
                else if (dir.x != 0) {
                    ex = (-dir.z*ez -dir.y*ey - D)/dir.x;
                }

                // O2 points from O to the trial point and is scaled to unit length, so it lies in
                // the ring plane, perpendicular to dir.
                double l2 = Math.sqrt(Math.pow(ex-O.x, 2)+Math.pow(ey-O.y, 2)+Math.pow(ez-O.z, 2));
                Point3D O2 = new Point3D((ex-O.x)/l2, (ey-O.y)/l2, (ez-O.z)/l2);                                                              // unit vector in the plane of the head ring

                // Cross product dir × O2; as both are perpendicular unit vectors, O3 is also unit
                // length, and O2 and O3 together span a circle of radius R.
                Point3D O3 = new Point3D(dir.y*O2.z-O2.y*dir.z, dir.z*O2.x-O2.z*dir.x, dir.x*O2.y-O2.x*dir.y);                                 // second axis of the head ring

                // The default of 20 sides gives 18° steps; 7 sides would
                // give about 51.4°.
                double degree_step = 360.0D / arrowHeadSides;
                double R = arrowHeadLength*Math.sin(Math.toRadians(arrowHeadAngle));
                // Each side is a triangle from the tip B to ring points j and j+1. Step j+1 of
                // the last side lands back on the first point and
                // closes the cone.
                for( int j=0; j < arrowHeadSides; j++ ) {
                    //Draw polygons
                    Polygon3D polygon3D = new Polygon3D(new Point3D[] {
                            B,
                            circlePoint(p, O, O2, O3, degree_step, R, j),
                            circlePoint(p, O, O2, O3, degree_step, R, j+1)
                    }, ambientSurfaceColor, null);
                    polygons.addPolygon(polygon3D);
                    // Each triangle is filled as soon as it is built, before the sorted edge pass
                    // runs.
                    polygon3D.draw(g, environment3D);
                }
            }
        }

        // Baselines and head triangles are stroked in the order of this array.
        Area3D[] polygonsAr = polygons.toZSortedArray();

        //Draw edges
        Point p1 = new Point();
        Point p2 = new Point();
        // Style values are read once and applied to every shape in the loop.
        Object composite = style.getComposite();
        Object stroke = style.getStroke();
        Color color = style.getForeground();
        for (int i = 0; i < polygonsAr.length; i++) {
            Graphics2DFallback.strategy.setStroke(g, stroke);
            g.setColor(color);

            // Only the segment from p1 to p2 of a baseline strip is stroked, not its full outline.
            if (polygonsAr[i] instanceof Rectangle3D) {
                Rectangle3D x = (Rectangle3D) polygonsAr[i];
                if (projectionPlane != null) {
                    Graphics2DFallback.strategy.setComposite(g, composite);
                    x.draw(g, environment3D);
                    Graphics2DFallback.strategy.setComposite(g, null);
                }
                // p1 and p2 are reused buffers that projectTo2D fills with screen coordinates.
                p.projectTo2D(x.p1, p1);
                p.projectTo2D(x.p2, p2);
                g.drawLine(p1.x, p1.y, p2.x, p2.y);
            }
            else {
                Polygon3D x = (Polygon3D) polygonsAr[i];
                if (projectionPlane != null) {
                    Graphics2DFallback.strategy.setComposite(g, composite);
                    x.draw(g, environment3D);
                    Graphics2DFallback.strategy.setComposite(g, null);
                }

                // Every vertex of a head triangle is projected, and the closed outline is stroked.
                Point3D[] vec = x.p;
                int[] xp = new int[vec.length];
                int[] yp = new int[vec.length];

                for (int k = 0; k < vec.length; k++) {
                    p.projectTo2D(vec[k], p1);
                    xp[k] = p1.x;
                    yp[k] = p1.y;
                }
                g.drawPolygon(xp, yp, vec.length);
            }
            // The stroke is reset after each shape, so it is set again at the top of the loop.
            Graphics2DFallback.strategy.setStroke(g, null);
        }
    }

    /**
     * Places ring point i at angle i·degree as O + r·cos·O2 + r·sin·O3, computed in data units and
     * then passed through the axis mappers. With 20 sides, i = 5 lands at 90°, which is O + r·O3.
     * The value returned by projectPoint is not kept; the mapped point itself is returned after
     * being passed to it.
     */
    private Point3D circlePoint(Projector3D p, Point3D O, Point3D O2, Point3D O3, double degree, double r, int i) {
        Point3D coordinate = mapPoint(add(add(O, scale(O2, r * Math.cos(Math.toRadians(i * degree)))), scale(O3, r * Math.sin(Math.toRadians(i * degree)))));
        projectPoint(p, coordinate);
        return coordinate;
    }

    private Point3D scale(Point3D p, double k) {
        return new Point3D(p.x*k, p.y*k, p.z*k);
    }

    private Point3D add(Point3D p1, Point3D p2) {
        return new Point3D(p1.x+p2.x, p1.y+p2.y, p1.z+p2.z);
    }

    private Point3D mapPoint(Point3D p) {
        return new Point3D(xMapper.map(new Double(p.x)), yMapper.map(new Double(p.y)), zMapper.map(new Double(p.z)));
    }

    private Point3D projectPoint(Projector3D p, Point3D c) {
        // Copies c, flattens the copy onto projectionPlane when one is set, then passes both c and
        // the copy to p.transform and returns the copy.
        Point3D coordinate = new Point3D(c);
        if (projectionPlane != null) {
            projectionPlane.project(coordinate);
        }
        p.transform(c);
        p.transform(coordinate);
        return coordinate;
    }

    public void setArrowHeadAngle(int angle) {
        // Clamps to the range 5 to 45 degrees: 2 is stored as 5, 60 as 45, and 30 stays unchanged.
        if (angle < 5){
            angle = 5;
            if (LinkComponentBase.u == 0) {
                this.arrowHeadAngle = angle;
                return;
            }
        }
        if (angle > 45) {
            angle = 45;
        }
        this.arrowHeadAngle = angle;
    }

    public void setArrowHeadLength(int lenght) {
        // Not clamped; a length of 0 makes both h and R zero, so every ring point maps to the
        // vector end and the head collapses.
        this.arrowHeadLength = lenght;
    }

    public void setNumberOfArrowHeadSides(int number) {
        // Clamps to the range 3 to 360 sides; each side adds one filled triangle per vector, so
        // large values multiply the drawing work.
        if (number < 3) {
            number = 3;
            if (LinkComponentBase.u == 0) {
                this.arrowHeadSides = number;
                return;
            }
        }
        if (number > 360) {
            number = 360;
        }
        this.arrowHeadSides = number;
    }

    public void setLineColor(Color lineColor) {
        // The foreground also drives the shaded fill color built in drawArrows and the legend
        // color.
        this.style.setForeground(lineColor);
    }

    public void setStroke(Stroke stroke) {
        this.style.setStroke(stroke);
    }

    /**
     * Legend arrow: a horizontal line through the middle of the area, with a filled head at its
     * right end.
     */
    public class VectorSeries3DLegendSymbol extends LegendLineSymbol {
        public VectorSeries3DLegendSymbol(Style style) {
            super(style);
        }

        public void draw(Graphics g, Style style, Rectangle area) {
            // Reads the series' own style field rather than the style parameter, and draws nothing
            // when no foreground color is set.
            Color color = this.style.getForeground();
            if (color == null) {
                return;
            }
            Graphics2DFallback.strategy.setStroke(g, this.style.getStroke());
            g.setColor(color);

            g.drawLine(area.x, area.y + area.height / 2, area.x + area.width, area.y + area.height / 2);

            int x0 = area.x + area.width;
            int y0 = area.y + area.height / 2;

            // The head's base corners come from rotating the line direction by plus and minus the
            // series' head angle.
            Point2D point1 = arrowHeadPoint(area.x, area.y + area.height / 2, x0, y0, getArrowHeadAngle(VectorSeries3D.this));
            Point2D point2 = arrowHeadPoint(area.x, area.y + area.height / 2, x0, y0, -getArrowHeadAngle(VectorSeries3D.this));
            Polygon pg = arrowHeadPolygon(x0, y0, point1.x, point1.y, point2.x, point2.y);
            g.fillPolygon(pg);
            Graphics2DFallback.strategy.setComposite(g, null);
        }

        /**
         * Steps 10 pixels back from (x2,y2) along the direction from (x1,y1), rotated by angle.
         * For a rightward line at 30°, the point is about (x2 − 8.66, y2 − 5); at −30° it is (x2 −
         * 8.66, y2 + 5).
         */
        private Point2D arrowHeadPoint(int x1, int y1, int x2, int y2, int angle) {
            Point2D p1 = new Point2D();

            double l = Math.sqrt(Math.pow((x2-x1), 2) + Math.pow((y2-y1), 2));
            p1.x = (-10) * ( (Math.cos(Math.toRadians(angle)) * (x2-x1)/l) - (Math.sin(Math.toRadians(angle)) * (y2-y1)/l)  ) + x2;
            p1.y = (-10) * ( (Math.sin(Math.toRadians(angle)) * (x2-x1)/l) + (Math.cos(Math.toRadians(angle)) * (y2-y1)/l)  ) + y2;

            return p1;
        }

        /**
         * Four vertices: the two base corners, the tip, and a point between the corners' midpoint
         * and the tip. With k = 1 that point is the midpoint itself, so the shape fills as a plain
         * triangle.
         */
        private Polygon arrowHeadPolygon(int x0, int y0, double x1, double y1, double x2, double y2) {
            double x = (x1 + x2)/2;
            double y = (y1 + y2)/2;
            double k = 1;

            int[] xPoints = new int[4];
            xPoints[0] = (int)x1;
            xPoints[1] = x0;
            xPoints[2] = (int)x2;
            xPoints[3] = (int)(x*k + x0*(1-k));

            int[] yPoints = new int[4];
            yPoints[0] = (int)y1;
            yPoints[1] = y0;
            yPoints[2] = (int)y2;
            yPoints[3] = (int)(y*k + y0*(1-k));

            return new Polygon(xPoints, yPoints, 4);
        }
    }

    /**
     * Static accessor through which the inner symbol reads the outer series' private angle.
     */
    static int getArrowHeadAngle(VectorSeries3D vs) {
            return vs.arrowHeadAngle;
    }
}
