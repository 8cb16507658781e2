/*
 * Draws a 3D data series as a line through its points, either as a quick flat polyline or as a
 * full rendering that depth-sorts the segments and can fill a band from the line down to a
 * projection plane. draw picks the mode from the chart's draft flag. drawDraft projects points
 * straight to 2D. drawFull turns each pair of consecutive complete points into a Rectangle3D,
 * sorts them by z through an Area3DSet, then draws band, line and markers for each rectangle.
 * indexOfPoint maps a transformed point back to its model index, so per-point selection flags in
 * the style can switch a marker to focus colours.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Stroke;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel3D;
import lt.selmera.chart.Marker;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.chart3D.engine.AmbientSurfaceColor;
import lt.selmera.chart.chart3D.engine.Area3D;
import lt.selmera.chart.chart3D.engine.Area3DSet;
import lt.selmera.chart.chart3D.engine.Environment3D;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.chart3D.engine.Rectangle3D;
import lt.selmera.chart.chart3D.engine.Vector3D;
import lt.selmera.chart.legend.LegendLineSymbol;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.util.Graphics2DFallback;

public class ConnectedSeries3D extends ScatterSeries3D {

    /**
     * Turns off the inherited projection line and replaces the legend symbol with a line symbol,
     * so the legend shows a stroke rather than a scatter marker.
     */
    public ConnectedSeries3D(ChartDataModel3D model, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
        super(model, xMapper, yMapper, zMapper);
        style.setTag("connected3D");
        super.showProjectionLine(false);
        initLegendSymbol();
    }

    /**
     * drawFull applies this composite only while painting the projection band, so it has no effect
     * unless a projection plane is set.
     */
    public void setFillComposite(Composite composite) {
        style.setComposite(composite);
    }

    public void setStroke(Stroke stroke) {
        style.setStroke(stroke);
    }

    public void showProjection(ProjectionPlane plane, Color color) {
        super.showProjection(plane, color);
    }

    protected void initLegendSymbol() {
        symbol = new LegendLineSymbol(style);
        symbol.setReferencedEntity(this);
    }

    /**
     * Hit areas for this series are cleared before each paint. In draft mode the markers are drawn
     * over the polyline; in full mode drawFull runs after drawMarkers.
     */
    public void draw(Graphics g) {
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        if (chart().isDraftMode()) {
            Graphics2DFallback.strategy.setAntialiasing(g, false);
        }
        chart().container().getHotSpotMap().clearEntity(this);
        if (chart().isDraftMode()) {
            drawDraft(g);
            drawMarkers(g);
        } else {
            drawMarkers(g);
            drawFull(g);
        }
    }

    public void drawDraft(Graphics g) {
        Projector3D projector = (Projector3D) chart().projector();

        Point3D tmpPoint3D = new Point3D();
        Point tmpPoint2D = new Point();

        Polygon p = new Polygon();
        // Points with any null coordinate are skipped rather than breaking the line, so for
        // indices 0, 1 (null y) and 2 the polyline joins point 0 directly to point 2.
        for (int i = 0, n = model.getValueCount(); i < n; i++) {
            if (model.getXValueAt(i) != null && model.getYValueAt(i) != null && model.getZValueAt(i) != null) {
                tmpPoint3D.x = xMapper.map(model.getXValueAt(i));
                tmpPoint3D.y = yMapper.map(model.getYValueAt(i));
                tmpPoint3D.z = zMapper.map(model.getZValueAt(i));
                projector.project(tmpPoint3D, tmpPoint2D);
                p.addPoint(tmpPoint2D.x, tmpPoint2D.y);
            }
        }
        Graphics2DFallback.strategy.setStroke(g, style.getStroke());
        g.setColor(style.getForeground());
        g.drawPolyline(p.xpoints, p.ypoints, p.npoints);
        // Resetting the stroke to null keeps the series stroke from carrying over into later
        // drawing on the same Graphics.
        Graphics2DFallback.strategy.setStroke(g, null);
    }

    public void drawFull(Graphics g) {
        Projector3D projector = (Projector3D) chart().projector();
        Environment3D env = new Environment3D(projector);
        env.setLightVector(new Vector3D(-2, 0, 1));

        AmbientSurfaceColor ambFill = null;
        // Without a "fill" colour ambFill stays null, and the rectangles get no surface colour.
        if (style.getColor("fill") != null) {
            ambFill = new AmbientSurfaceColor(style.getColor("fill"), 0.7f);
        }
        Point3D p0 = null;
        Point3D p1 = null;
        Point3D rp0 = null;
        Point3D rp1 = null;
        Rectangle3D r;
        Area3DSet set = new Area3DSet();
        for (int i = 0, n = model.getValueCount(); i < n; i++) {
            if (model.getXValueAt(i) != null && model.getYValueAt(i) != null && model.getZValueAt(i) != null) {
                p1 = new Point3D(xMapper.map(model.getXValueAt(i)),
                        yMapper.map(model.getYValueAt(i)),
                        zMapper.map(model.getZValueAt(i)));
                // rp1 starts as a copy of the data point and is flattened onto the projection
                // plane when one is set; without a plane it transforms to the same coordinates as
                // p1, so the rectangle's corners coincide pairwise.
                rp1 = new Point3D(p1);
                if (projectionPlane != null) {
                    projectionPlane.project(rp1);
                }
                // Both points are transformed in place before they are stored, so everything after
                // this loop works in transformed coordinates.
                projector.transform(p1);
                projector.transform(rp1);
                // The first complete point only seeds p0 and rp0. With n complete points this
                // gives n-1 rectangles, and with fewer than two points nothing is drawn here.
                if (p0 != null && rp0 != null) {
                    r = new Rectangle3D(p0, p1, rp1, rp0, ambFill, null);
                    r.avgY = (rp1.y + rp0.y) / 2;
                    set.addPolygon(r);
                }
                p0 = p1;
                rp0 = rp1;
            }
        }
        // Drawing in z-sorted order is what layers overlapping rectangles by depth.
        Area3D[] r3d = set.toZSortedArray();
        // Markers position themselves through this projector. Its transform and untransform do
        // nothing, and project calls projectTo2D directly, because the rectangle corners are
        // already transformed and a second transform would misplace the markers.
        ProxyProjector3D p = new ProxyProjector3D(projector) {
                    public Point project(NormalizedPoint p3D, Point p2D) {
                        return projectTo2D((Point3D) p3D, p2D);
                    }

                    public Point project(NormalizedPoint p3D) {
                        return projectTo2D((Point3D) p3D);
                    }

                    public void transform(Point3D p3D) {

                    }

                    public void untransform(Point3D p3D) {

                    }
                };
        Point point1 = new Point(), point2 = new Point();
        Object c = style.getComposite();
        Object stroke = style.getStroke();
        Color outline = style.getForeground();
        Marker marker = (Marker) style.getObject("marker");
        // Each rectangle is drawn whole (band, line segment, end markers) before the next one, so
        // a later rectangle's band can cover an earlier one's line and markers.
        for (int i = 0; i < r3d.length; i++) {
            Rectangle3D rectangle = (Rectangle3D) r3d[i];
            // draw projection
            if (projectionPlane != null) {
                Graphics2DFallback.strategy.setComposite(g, c);
                rectangle.draw(g, env);
                Graphics2DFallback.strategy.setComposite(g, null);
            }
            // draw basic line only!
            Graphics2DFallback.strategy.setStroke(g, stroke);
            // The segment runs between the rectangle's p1 and p2 corners, drawn with the series
            // stroke and the foreground colour.
            projector.projectTo2D(rectangle.p1, point1);
            projector.projectTo2D(rectangle.p2, point2);
            g.setColor(outline);
            g.drawLine(point1.x, point1.y, point2.x, point2.y);
            Graphics2DFallback.strategy.setStroke(g, null);
            // draw marker
            if (marker != null) {
                marker.setLocation(p, rectangle.p1);
                marker.prepare(g);
                // For a SimpleMarkerBase the fill and outline colours are saved, replaced by the
                // style's "focus" colours and stroke when the point's "selection" flag is 1, and
                // restored after drawing. This keeps the shared marker object from carrying focus
                // colours to the next point.
                if (marker instanceof SimpleMarkerBase) {
                    Color fill = ((SimpleMarkerBase) marker).getFillColor();
                    Color outline2 = ((SimpleMarkerBase) marker).getOutlineColor();
                    // The selection flag is keyed by the decimal string of the model index that
                    // indexOfPoint finds, for example "3" for the fourth value.
                    if (style.getFlag(indexOfPoint(rectangle.p1, projector) + "", "selection") == 1) {
                        ((SimpleMarkerBase) marker).setFillColor(style.getBackground("focus"));
                        ((SimpleMarkerBase) marker).setOutlineColor(style.getForeground("focus"));
                        Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
                    }
                    marker.prepare(g);
                    marker.draw(g);
                    ((SimpleMarkerBase) marker).setFillColor(fill);
                    ((SimpleMarkerBase) marker).setOutlineColor(outline2);
                    Graphics2DFallback.strategy.setStroke(g, null);
                } else {
                    marker.prepare(g);
                    marker.reset();
                    marker.draw(g);
                }
                // The second end of the segment goes through the same save, swap and restore
                // steps.
                marker.setLocation(p, rectangle.p2);
                if (marker instanceof SimpleMarkerBase) {
                    Color fill = ((SimpleMarkerBase) marker).getFillColor();
                    Color outline2 = ((SimpleMarkerBase) marker).getOutlineColor();
                    if (style.getFlag(indexOfPoint(rectangle.p2, projector) + "", "selection") == 1) {
                        ((SimpleMarkerBase) marker).setFillColor(style.getBackground("focus"));
                        ((SimpleMarkerBase) marker).setOutlineColor(style.getForeground("focus"));
                        Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
                    }
                    marker.prepare(g);
                    marker.draw(g);
                    ((SimpleMarkerBase) marker).setFillColor(fill);
                    ((SimpleMarkerBase) marker).setOutlineColor(outline2);
                    Graphics2DFallback.strategy.setStroke(g, null);
                } else {
                    marker.prepare(g);
                    marker.draw(g);
                }
                // reset runs once per rectangle, after both ends have been drawn.
                marker.reset();
            }
        }

    }

    /**
     * Rebuilds and transforms every complete model point and returns the index of the first one
     * whose x, y and z exactly equal p. The count includes rows with null values, so the index
     * matches the model position. If nothing matches, the result is 0, the same as a match at
     * index 0. Each call walks the whole model, and drawFull calls it for each marker end.
     */
    private int indexOfPoint(Point3D p, Projector3D projector) {
        int result = 0;
        for (int i = 0; i < model.getValueCount(); i++) {
            if (model.getXValueAt(i) != null && model.getYValueAt(i) != null && model.getZValueAt(i) != null) {
                Point3D p2 = new Point3D(xMapper.map(model.getXValueAt(i)),
                        yMapper.map(model.getYValueAt(i)),
                        zMapper.map(model.getZValueAt(i)));
                projector.transform(p2);
                if (p2.x == p.x && p2.y == p.y && p2.z == p.z) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }
}
