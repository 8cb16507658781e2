/*
 * Holds a list of 3D pieces, polygons and lines, that a subclass builds in initShape, and paints
 * them through a projector. On each draw, every stored piece is cloned, transformed about an
 * anchor point if a draw transformation is set, projected, and turned into a primitive tagged with
 * this shape's selection id. Line primitives are collected as outlines and all others as fills,
 * and ShapePainter paints the outlines before the fills. Because the work happens on clones, the
 * stored points keep their model coordinates across repeated draws.
 */
package lt.selmera.chart.chart3D.engine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line3D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Primitive3D;
import lt.selmera.math.geom.Rectangle3D;

public abstract class Shape3D<ChartProjector extends Projector> implements Serializable {

    private static final long serialVersionUID = -3676813595982280792L;

    /**
     * The overridden clear disposes each piece before dropping it, so both dispose and any other
     * clear call release the pieces' own data.
     */
    protected ArrayList<ProjectableShape<Projector3D>> shapeList = new ArrayList<ProjectableShape<Projector3D>>() {
        private static final long serialVersionUID = 1552446279586692223L;

        // disposes every contained shape before removing it
        public void clear() {
            for (int i = 0, count = size(); i < count; ++i)
                get(i).dispose();
            super.clear();
        }
    };
    /**
     * Replaced on each setBounds call.
     */
    protected Rectangle3D bounds;
    /**
     * When null, draw skips the transform step; the anchor values are handed to each piece's
     * transform as the point the transformation is applied about.
     */
    private Transformation3D transformation = null;
    private double anchorX, anchorY, anchorZ;

    /**
     * Copied onto every primitive that draw produces; -1 until setSelectionId is called.
     */
    private int selectionId = -1;

    /**
     * initShape runs after the new bounds are assigned, so a subclass can build its pieces from
     * them.
     */
    public void setBounds(double x, double y, double z, double width, double height, double depth) {
        bounds = new Rectangle3D(x, y, z, width, height, depth);
        initShape();
    }

    /**
     * Returns null when computeShapes is false; otherwise it returns only the Polygon3D fills, so
     * lines and any other primitive kind are painted but not returned. The projector is cast to
     * Projector3D, so any other projector type fails with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public List<Primitive> draw(int datasetIndex, AbstractGraphics graphics, ChartProjector projector, PlaneMapper mapper,
            AbstractPaintTags tags, Style style, PaintMode paintMode, boolean computeShapes) {
        ProjectableShape<Projector3D> shape;
        Primitive primitive;
        java.util.List<Line3D> lineList = null;
        java.util.List<Primitive> fillList = null;
        List<Primitive> result = null;
        if (computeShapes)
            result = new ArrayList<Primitive>();
        int selectionId = getSelectionId();
        for (int i = 0, count = shapeList.size(); i < count; ++i) {
            // Projection and transformation change points in place, so they work on a clone to
            // keep the stored coordinates unchanged.
            shape = shapeList.get(i).clone();
            // The transform runs before projection, so it acts on model coordinates rather than
            // screen coordinates.
            if (transformation != null)
                shape.transform(transformation, anchorX, anchorY, anchorZ);
            shape.project((Projector3D)projector);
            primitive = shape.getShape();
            ((Primitive3D)primitive).setSelectionId(selectionId);
            if (primitive instanceof Line3D) {
                if (lineList == null)
                    lineList = new ArrayList<Line3D>();
                lineList.add((Line3D)primitive);
            } else {
                if (fillList == null)
                    fillList = new ArrayList<Primitive>();
                fillList.add(primitive);
                if (computeShapes) {
                    if (primitive instanceof Polygon3D) {
                        result.add(primitive);
                    }
                }
            }
        }

        // Both lists are created only when a matching primitive appears, so either one can still
        // be null here.
        if (lineList != null && lineList.size() > 0) {
            ShapePainter.paintOutlines(graphics, tags, lineList, lineList.size(), style, datasetIndex);
        }

        if (fillList != null && fillList.size() > 0)
            ShapePainter.paintFills(graphics, tags, paintMode, fillList, fillList.size(), style, datasetIndex);
        return result;
    }

    public Rectangle3D getBounds() {
        return bounds;
    }

    /**
     * With a null projector the same source instance is returned rather than a new point.
     */
    protected Point3D projectPoint(Point3D source, Projector3D projector) {
        Point3D result;
        if (projector == null)
            result = source;
        else {
            result = new Point3D();
            projector.project(source, result);
        }
        return result;
    }

    /**
     * Kept and applied on every later draw until it is replaced; passing null turns it off.
     */
    public void setDrawTransformation(Transformation3D transformation, double anchorX, double anchorY,
            double anchorZ) {
        this.transformation = transformation;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.anchorZ = anchorZ;
    }

    protected abstract void initShape();

    public void dispose() {
        shapeList.clear();
    }

    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    public void setSelectionId(int selectionId) {
        this.selectionId = selectionId;
    }

    public int getSelectionId() {
        return selectionId;
    }

    protected interface ProjectableShape<ChartProjector extends Projector> {
        void project(ChartProjector projector);

        void transform(Transformation3D transform, double anchorX, double anchorY, double anchorZ);

        void dispose();

        Primitive getShape();

        ProjectableShape<Projector3D> clone();
    }

    /**
     * A point list whose project and transform methods overwrite the stored points, which is why
     * draw calls them only on a clone; clone copies every point into a new Point3D.
     */
    protected class Polygon implements ProjectableShape<Projector3D>, Cloneable {

        protected ArrayList<Point3D> list;

        public Polygon() {
            list = new ArrayList<Point3D>();
        }

        public Polygon(int size) {
            list = new ArrayList<Point3D>(size);
        }

        /**
         * The array's Point3D objects are stored as they are, so later changes to them reach this
         * polygon.
         */
        public Polygon(Point3D[] points) {
            list = new ArrayList<Point3D>(points.length);
            Collections.addAll(list, points);
        }

        public void addPoint(Point3D point) {
            list.add(point);
        }

        public void project(Projector3D projector) {
            Point3D point;
            for (int i = 0, size = list.size(); i < size; ++i) {
                point = list.get(i);
                projector.project(point, point);
            }
        }

        public void transform(Transformation3D transform, double anchorX, double anchorY, double anchorZ) {
            Point3D point;
            for (int i = 0, size = list.size(); i < size; ++i) {
                point = list.get(i);
                transform.transformInplace(point, anchorX, anchorY, anchorZ);
            }
        }

        public void dispose() {
            list.clear();
        }

        public Primitive getShape() {
            Polygon3D result = new Polygon3D();
            for (int i = 0, size = list.size(); i < size; ++i)
                result.addPoint(list.get(i));
            return result;
        }

        public ProjectableShape<Projector3D> clone() {
            Polygon result = new Polygon(list.size());
            Point3D point;
            for (int i = 0, size = list.size(); i < size; ++i) {
                point = list.get(i);
                result.addPoint(new Point3D(point));
            }
            return result;
        }
    }

    /**
     * Both constructors copy the coordinates into new points, so the caller's points are never
     * shared with the line.
     */
    protected class Line implements ProjectableShape<Projector3D>, Cloneable {

        protected Point3D pt1, pt2;

        public Line(double x1, double y1, double z1, double x2, double y2, double z2) {
            pt1 = new Point3D(x1, y1, z1);
            pt2 = new Point3D(x2, y2, z2);
        }

        public Line(Point3D point1, Point3D point2) {
            pt1 = new Point3D(point1.x, point1.y, point1.z);
            pt2 = new Point3D(point2.x, point2.y, point2.z);
        }

        public void project(Projector3D projector) {
            projector.project(pt1, pt1);
            projector.project(pt2, pt2);
        }

        public void transform(Transformation3D transform, double anchorX, double anchorY, double anchorZ) {
            transform.transformInplace(pt1, anchorX, anchorY, anchorZ);
            transform.transformInplace(pt2, anchorX, anchorY, anchorZ);
        }

        public void dispose() {
            pt1 = null;
            pt2 = null;
        }

        public Primitive getShape() {
            return new Line3D(pt1.x, pt1.y, pt1.z, pt2.x, pt2.y, pt2.z);
        }

        public ProjectableShape<Projector3D> clone() {
            return new Line(pt1.x, pt1.y, pt1.z, pt2.x, pt2.y, pt2.z);
        }
    }
}
