/*
 * Draws one flat face of a 3D chart's unit cube as a grid and registers its screen shape for hit
 * testing: the XY face at z=1, the XZ face at y=0, or the YZ face at x=0. draw picks the face from
 * orientation. Each face method projects the quad corners through the chart's projector into a
 * GridPolygon3D and adds one line per axis mark of each mapper, plus outline edges when an outline
 * colour is set. It then paints the polygon, stores its 2D shape in the chart objects map and,
 * when clipSeries is set and the graphics is a Graphics3D, appends clip planes to it.
 */
package lt.selmera.chart.chart3D.engine;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart3D.engine.vecmath.Plane;
import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Graphics3D;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.GridPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.GridPolygon3D;
import lt.selmera.math.geom.Line3D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Polygon3D;

public class Grid3D extends AbstractChartObject<GridPaintTags> {
	private static final long serialVersionUID = -7036946016228141856L;

	/**
	 * Plane the grid is drawn in
	 * */
	public enum GridOrientation {
		XY, XZ, YZ;
	}

	/**
	 * Index 0 holds the horizontal mapper and index 1 the vertical one; either may be null, and
	 * then that set of grid lines is skipped.
	 */
	private AxisMapper[] mappers = null;
	private GridOrientation orientation;
	private Color lineColor = Color.BLACK;
	/**
	 * Corners of the unit square in the order (0,0), (1,0), (0,1), (1,1); each face method puts
	 * these two values into two of the three axes and fixes the third, so vertices 0, 1 and 2 are
	 * always three corners not on one line.
	 */
	private double quad[][] = new double[4][2];
	/**
	 * Off by default; when true, drawing into a Graphics3D also appends clip planes taken from the
	 * grid face.
	 */
	private boolean clipSeries = false;

	public Grid3D(AxisMapper horizontalMapper, AxisMapper verticalMapper,
			GridOrientation orientation) {
		style.setTag("chart3D." + "grid");
		mappers = new AxisMapper[2];
		mappers[0] = horizontalMapper;
		mappers[1] = verticalMapper;
		this.orientation = orientation;
		quad[0][0] = 0;
		quad[0][1] = 0;
		quad[1][0] = 1;
		quad[1][1] = 0;
		quad[2][0] = 0;
		quad[2][1] = 1;
		quad[3][0] = 1;
		quad[3][1] = 1;
	}

	/**
	 * Draws nothing unless the chart's projector is a Projector3D; orientation must be non-null,
	 * since a switch on a null enum throws NullPointerException.
	 */
	public void draw(AbstractGraphics g) {
		Projector projector = null;

		if (getChart().projector() instanceof Projector3D) {
			projector = getChart().projector();
		} else {
			return;
		}

		// This value is replaced inside each face method by the DEFAULT grid foreground before any
		// line uses it.
		lineColor = style.getForeground("grid.outline");
		switch (orientation) {
		case XY:
			drawXYGrid(g, projector);
			break;
		case XZ:
			drawXZGrid(g, projector);
			break;
		case YZ:
			drawYZGrid(g, projector);
			break;
		}
	}

	/**
	 * Builds the XY face in the plane z=1, where quad supplies x and y.
	 */
	private void drawXYGrid(AbstractGraphics g, Projector pr) {

		ChartObjectsMap chartMap = this.getChart().container()
				.getChartObjectsMap();
		GridPolygon3D grid = new GridPolygon3D();

		Point3D point = new Point3D();
		// The single point is reused: each corner is set at z=1, projected in place and copied
		// into the polygon by value.
		for (int i = 0; i < 4; i++) {
			point.set(quad[i][0], quad[i][1], 1);
			pr.project(point, point);
			grid.addPoint(point.x, point.y, point.z);
		}
		// The point (0,0,-1) is projected like any other point and the result is stored as the
		// face normal.
		point.set(0, 0, -1);
		pr.project(point, point);
		grid.setNormal(new Vector3d(point.x, point.y, point.z));

		lineColor = paintStyle.getForeground(GridPaintTags.DEFAULT);
		// Each horizontal mark gives a line at x equal to the mark value, from y=0 to y=1; a mark
		// mapped to 0.25 yields endpoints (0.25,0,1) and (0.25,1,1) before projection.
		if (mappers[0] != null) {
			AxisScale vals = mappers[0].getScale();
			Point3D p1 = new Point3D();
			Point3D p2 = new Point3D();
			int valuesCount = vals.getMarkCount();
			for (int i = 0; i < valuesCount; i++) {
				double value = vals.mapMark(i);
				p1.set(value, 0, 1);
				p2.set(value, 1, 1);
				pr.project(p1, p1);
				pr.project(p2, p2);
				Line3D gridLine = new Line3D(p1, p2);

				// The HORIZONTAL foreground wins when set; otherwise the DEFAULT foreground held
				// in lineColor is used.
				if (paintStyle.getForeground(GridPaintTags.HORIZONTAL) != null) {
					gridLine.setColor(paintStyle
							.getForeground(GridPaintTags.HORIZONTAL));
				} else
					gridLine.setColor(lineColor);
				grid.addLine3D(gridLine);

			}
		}
		// Each vertical mark gives a line at y equal to the mark value, from x=0 to x=1, coloured
		// by VERTICAL or else DEFAULT.
		if (mappers[1] != null) {
			AxisScale vals = mappers[1].getScale();
			Point3D p1 = new Point3D();
			Point3D p2 = new Point3D();
			int valuesCount = vals.getMarkCount();
			for (int i = 0; i < valuesCount; i++) {
				double value = vals.mapMark(i);
				p1.set(0, value, 1);
				p2.set(1, value, 1);
				pr.project(p1, p1);
				pr.project(p2, p2);
				Line3D gridLine = new Line3D(p1, p2);
				if (paintStyle.getForeground(GridPaintTags.VERTICAL) != null)
					gridLine.setColor(paintStyle
							.getForeground(GridPaintTags.VERTICAL));
				else
					gridLine.setColor(lineColor);
				grid.addLine3D(gridLine);
			}
		}

		Point3D p1 = new Point3D(0, 0, 1);
		pr.project(p1, p1);
		Point3D p2 = new Point3D(0, 1, 1);
		pr.project(p2, p2);
		Point3D p3 = new Point3D(1, 1, 1);
		pr.project(p3, p3);
		Point3D p4 = new Point3D(1, 0, 1);
		pr.project(p4, p4);

		Polygon3D brd = new Polygon3D();
		brd.addPoint(p1);
		brd.addPoint(p2);
		brd.addPoint(p3);
		brd.addPoint(p4);
		brd.close();
		Color c = paintStyle.getForeground(GridPaintTags.OUTLINE);

		// Outline edges are added only when an OUTLINE foreground is configured; the four lines
		// lie on x=0, x=1, y=0 and y=1.
		if (c != null) {
			Line3D bl12 = new Line3D(p1, p2);
			bl12.setColor(c);
			grid.addLine3D(bl12);

			Line3D bl34 = new Line3D(p4, p3);
			bl34.setColor(c);
			grid.addLine3D(bl34);

			Line3D bl14 = new Line3D(p1, p4);
			bl14.setColor(c);
			grid.addLine3D(bl14);

			Line3D bl23 = new Line3D(p2, p3);
			bl23.setColor(c);
			grid.addLine3D(bl23);
		}

		// The projected centre of the cube is passed to the grid polygon as the chart centre.
		Point3D center = new Point3D(0.5, 0.5, 0.5);
		pr.project(center, center);
		grid.setChartCenter(center);

		ShapePainter.paintFill(g, GridPaintTags.DEFAULT, PaintMode.FILL_PAINT,
				grid, style);

		// The 2D shape is offset by the chart position and registered under both DEFAULT and
		// OUTLINE, so either tag resolves to the same area.
		Polygon2D t = grid.transformTo2D(getChart().getX(), getChart().getY());
		chartMap.mapChartObject(this, GridPaintTags.DEFAULT, t);
		chartMap.mapChartObject(this, GridPaintTags.OUTLINE, t);

		// The first plane passes through projected corners 0, 1 and 2 of this face; the second is
		// built through corners 3, 1 and 2 of the opposite face at z=0.
		if (g instanceof Graphics3D && this.clipSeries) {
			Graphics3D g3d = (Graphics3D) g;
			g3d.getClipPlanes().add(new Plane(grid, 0, 1, 2));
			GridPolygon3D plane = new GridPolygon3D();
			for (int i = 0; i < 4; i++) {
				point.set(quad[i][0], quad[i][1], 0);
				pr.project(point, point);
				plane.addPoint(point.x, point.y, point.z);
			}
			g3d.getClipPlanes().add(new Plane(plane, 3, 1, 2));
		}

	}

	/**
	 * Builds the XZ face in the plane y=0, where quad supplies x and z.
	 */
	private void drawXZGrid(AbstractGraphics g, Projector pr) {
		ChartObjectsMap chartMap = this.getChart().container()
				.getChartObjectsMap();
		GridPolygon3D grid = new GridPolygon3D();

		Point3D point = new Point3D();
		for (int i = 0; i < 4; i++) {
			point.set(quad[i][0], 0, quad[i][1]);
			pr.project(point, point);
			grid.addPoint(point.x, point.y, point.z);
		}

		lineColor = paintStyle.getForeground(GridPaintTags.DEFAULT);
		// Horizontal marks give lines at x equal to the value running along z from 0 to 1;
		// vertical marks give lines at z equal to the value running along x.
		if (mappers[0] != null) {
			AxisScale vals = mappers[0].getScale();
			Point3D p1 = new Point3D();
			Point3D p2 = new Point3D();
			int valuesCount = vals.getMarkCount();
			for (int i = 0; i < valuesCount; i++) {
				double value = vals.mapMark(i);
				p1.set(value, 0, 0);
				p2.set(value, 0, 1);
				pr.project(p1, p1);
				pr.project(p2, p2);
				Line3D gridLine = new Line3D(p1, p2);

				if (paintStyle.getForeground(GridPaintTags.HORIZONTAL) != null)
					gridLine.setColor(paintStyle
							.getForeground(GridPaintTags.HORIZONTAL));
				else
					gridLine.setColor(lineColor);

				grid.addLine3D(gridLine);

			}
		}
		if (mappers[1] != null) {
			AxisScale vals = mappers[1].getScale();
			Point3D p1 = new Point3D();
			Point3D p2 = new Point3D();
			int valuesCount = vals.getMarkCount();
			for (int i = 0; i < valuesCount; i++) {
				double value = vals.mapMark(i);
				p1.set(0, 0, value);
				p2.set(1, 0, value);
				pr.project(p1, p1);
				pr.project(p2, p2);
				Line3D gridLine = new Line3D(p1, p2);
				if (paintStyle.getForeground(GridPaintTags.VERTICAL) != null)
					gridLine.setColor(paintStyle
							.getForeground(GridPaintTags.VERTICAL));
				else
					gridLine.setColor(lineColor);
				grid.addLine3D(gridLine);
			}
		}

		Point3D p1 = new Point3D(0, 0, 0);
		pr.project(p1, p1);
		Point3D p2 = new Point3D(1, 0, 0);
		pr.project(p2, p2);
		Point3D p3 = new Point3D(0, 0, 1);
		pr.project(p3, p3);
		Point3D p4 = new Point3D(1, 0, 1);
		pr.project(p4, p4);

		Polygon3D brd = new Polygon3D();
		brd.addPoint(p1);
		brd.addPoint(p2);
		brd.addPoint(p4);
		brd.addPoint(p3);
		brd.close();
		Color c = paintStyle.getForeground(GridPaintTags.OUTLINE);

		// The four outline edges lie on z=0, z=1, x=0 and x=1.
		if (c != null) {
			Line3D bl12 = new Line3D(p1, p2);
			bl12.setColor(c);
			grid.addLine3D(bl12);

			Line3D bl34 = new Line3D(p3, p4);
			bl34.setColor(c);
			grid.addLine3D(bl34);

			Line3D bl14 = new Line3D(p1, p3);
			bl14.setColor(c);
			grid.addLine3D(bl14);

			Line3D bl23 = new Line3D(p2, p4);
			bl23.setColor(c);
			grid.addLine3D(bl23);
		}

		Point3D center = new Point3D(0.5, 0.5, 0.5);
		pr.project(center, center);
		grid.setChartCenter(center);

		ShapePainter.paintFill(g, GridPaintTags.DEFAULT, PaintMode.FILL_PAINT,
				grid, style);

		Polygon2D t = grid.transformTo2D(getChart().getX(), getChart().getY());
		chartMap.mapChartObject(this, GridPaintTags.DEFAULT, t);
		chartMap.mapChartObject(this, GridPaintTags.OUTLINE, t);

		// For this face only one clip plane is added, through projected corners 0, 1 and 2.
		if (g instanceof Graphics3D && this.clipSeries) {
			Graphics3D g3d = (Graphics3D) g;
			g3d.getClipPlanes().add(new Plane(grid, 0, 1, 2));
		}

	}

	/**
	 * Builds the YZ face in the plane x=0, where the first quad value goes to z and the second to
	 * y.
	 */
	private void drawYZGrid(AbstractGraphics g, Projector pr) {
		ChartObjectsMap chartMap = this.getChart().container()
				.getChartObjectsMap();
		GridPolygon3D grid = new GridPolygon3D();

		Point3D point = new Point3D();
		for (int i = 0; i < 4; i++) {
			point.set(0, quad[i][1], quad[i][0]);
			pr.project(point, point);
			grid.addPoint(point.x, point.y, point.z);
		}

		lineColor = paintStyle.getForeground(GridPaintTags.DEFAULT);
		// Horizontal marks give lines at y equal to the value running along z; vertical marks give
		// lines at z equal to the value running along y.
		if (mappers[0] != null) {
			AxisScale vals = mappers[0].getScale();
			Point3D p1 = new Point3D();
			Point3D p2 = new Point3D();
			int valuesCount = vals.getMarkCount();
			for (int i = 0; i < valuesCount; i++) {
				double value = vals.mapMark(i);
				p1.set(0, value, 0);
				p2.set(0, value, 1);
				pr.project(p1, p1);
				pr.project(p2, p2);
				Line3D gridLine = new Line3D(p1, p2);

				if (paintStyle.getForeground(GridPaintTags.HORIZONTAL) != null)
					gridLine.setColor(paintStyle
							.getForeground(GridPaintTags.HORIZONTAL));
				else
					gridLine.setColor(lineColor);

				grid.addLine3D(gridLine);

			}
		}
		if (mappers[1] != null) {
			AxisScale vals = mappers[1].getScale();
			Point3D p1 = new Point3D();
			Point3D p2 = new Point3D();
			int valuesCount = vals.getMarkCount();
			for (int i = 0; i < valuesCount; i++) {
				double value = vals.mapMark(i);
				p1.set(0, 0, value);
				p2.set(0, 1, value);
				pr.project(p1, p1);
				pr.project(p2, p2);
				Line3D gridLine = new Line3D(p1, p2);
				if (paintStyle.getForeground(GridPaintTags.VERTICAL) != null)
					gridLine.setColor(paintStyle
							.getForeground(GridPaintTags.VERTICAL));
				else
					gridLine.setColor(lineColor);
				grid.addLine3D(gridLine);
			}
		}

		Point3D p1 = new Point3D(0, 0, 0);
		pr.project(p1, p1);
		Point3D p2 = new Point3D(0, 0, 1);
		pr.project(p2, p2);
		Point3D p3 = new Point3D(0, 1, 0);
		pr.project(p3, p3);
		Point3D p4 = new Point3D(0, 1, 1);
		pr.project(p4, p4);

		Polygon3D brd = new Polygon3D();
		brd.addPoint(p1);
		brd.addPoint(p2);
		brd.addPoint(p4);
		brd.addPoint(p3);
		brd.close();
		Color c = this.paintStyle.getForeground(GridPaintTags.OUTLINE);

		// The four outline edges lie on y=0, y=1, z=0 and z=1.
		if (c != null) {
			Line3D bl12 = new Line3D(p1, p2);
			bl12.setColor(c);
			grid.addLine3D(bl12);

			Line3D bl34 = new Line3D(p3, p4);
			bl34.setColor(c);
			grid.addLine3D(bl34);

			Line3D bl14 = new Line3D(p1, p3);
			bl14.setColor(c);
			grid.addLine3D(bl14);

			Line3D bl23 = new Line3D(p2, p4);
			bl23.setColor(c);
			grid.addLine3D(bl23);
		}

		Point3D center = new Point3D(0.5, 0.5, 0.5);
		pr.project(center, center);
		grid.setChartCenter(center);

		ShapePainter.paintFill(g, GridPaintTags.DEFAULT, PaintMode.FILL_PAINT,
				grid, style);

		Polygon2D t = grid.transformTo2D(getChart().getX(), getChart().getY());
		chartMap.mapChartObject(this, GridPaintTags.DEFAULT, t);
		chartMap.mapChartObject(this, GridPaintTags.OUTLINE, t);

		// The second clip plane comes from the opposite face at x=1, through its corners 3, 1 and
		// 2.
		if (g instanceof Graphics3D && this.clipSeries) {
			Graphics3D g3d = (Graphics3D) g;
			g3d.getClipPlanes().add(new Plane(grid, 0, 1, 2));
			GridPolygon3D plane = new GridPolygon3D();
			for (int i = 0; i < 4; i++) {
				point.set(1, quad[i][1], quad[i][0]);
				pr.project(point, point);
				plane.addPoint(point.x, point.y, point.z);
			}
			g3d.getClipPlanes().add(new Plane(plane, 3, 1, 2));
		}

	}

	public boolean isClipSeries() {
		return clipSeries;
	}

	/**
	 * Read during each draw, so a change applies from the next draw.
	 */
	public void setClipSeries(boolean clipSeries) {
		this.clipSeries = clipSeries;
	}
}
