/*
 * Draws one chart bar as a shaded box and records the screen outline of what it drew. With a
 * Projector2D, drawFilledArea paints the front rectangle, then a right and a top face offset by
 * the depth vector. That vector is (0, 0, depth) rotated about the Y and then the X axis. With an
 * Environment3D and two plane mappers, draw3DFilledArea builds eight box corners between two
 * planes and draws the faces that pass a backface test. Both paths merge the drawn faces through
 * PolygonBuffer into activePolygon. getLabelBounds and drawOutLine reuse the same corner
 * coordinates.
 */
package lt.selmera.chart.chart3D.engine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.chart2D.PlaneMapper2D;
import lt.selmera.chart.chart2D.Point2D;
import lt.selmera.chart.chart2D.Projector2D;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.ColorUtil;

public class Bar3D {

	/**
	 * Values accepted by getLabelBounds for its labelPosition argument.
	 */
	public final static int LABEL_POSITION_TOP = 0;
	public final static int LABEL_POSITION_INSIDE = 1;
	public final static int LABEL_HIDDEN = 2;

	/**
	 * Bar origin in data coordinates; width runs along x and height along y from this corner.
	 */
	public double x;
	public double y;
	public double width;
	public double height;
	/**
	 * In drawFilledArea this is the length of the rotated offset vector. In draw3DFilledArea it is
	 * the fraction of the gap between the two planes that the bar fills.
	 */
	public double depth;
	/**
	 * Rotation angles in radians, passed to Math.cos and Math.sin when the depth offset is
	 * derived.
	 */
	public double angleX;
	public double angleY;
	public java.awt.Color fillColor = java.awt.Color.black;

	public java.awt.Color outLineColor = java.awt.Color.black;
	/**
	 * Alpha applied to fillColor and its shaded variants through Graphics2DFallback's strategy.
	 */
	public int alpha = 255;

	public Projector2D projector = null;

	/**
	 * Front plane mapper, used by drawOutLine and draw3DFilledArea; planeMapper2 maps the back
	 * plane.
	 */
	protected PlaneMapper planeMapper = new PlaneMapper2D();

	/**
	 * Scratch point overwritten for each offset vertex in drawFilledArea before it is projected.
	 */
	private Point2D p = new Point2D();

	public Environment3D env3D = null;
	public PlaneMapper planeMapper2 = null;

	/**
	 * Outline of the faces last drawn; stays null until a draw method has run.
	 */
	private Polygon activePolygon;

	/**
	 * Creates bar3D.
	 */
	public Bar3D() {
	}

	/**
	 * Creates bar3D with given projector.
	 */
	public Bar3D(Projector2D projector) {
		this.projector = projector;
	}

	/**
	 * Creates bar3D with given enviroment3D and plane mappers.
	 */
	public Bar3D(Environment3D env3D, PlaneMapper planeMapper,
			PlaneMapper planeMapper2) {
		this.env3D = env3D;
		this.planeMapper = planeMapper;
		this.planeMapper2 = planeMapper2;
	}

	/**
	 * Draws 3D bar chart.
	 */
	public void draw(Graphics g) {
		if (projector != null) {
			drawFilledArea(g);
			if (Point3D.sharedCounter != 0)
				return;
		}
		// The 3D path needs all three objects, so in practice it runs only for bars built with the
		// three-argument constructor.
		if ((env3D != null) && (planeMapper != null) && (planeMapper2 != null))
			draw3DFilledArea(g);
	}

	/**
	 * Draws filled rectangle, representing a bar, with 2D projection.
	 * 
	 * @param g
	 *            Graphics component.
	 */
	public void drawFilledArea(Graphics g) {
		int counter = Point3D.sharedCounter;

		// Mutates the bar's own fields, so a zero or negative height stays replaced after this
		// call.
		normalizeDimensions();
		Point3D e = rotateAboutYAxis(0, 0, depth, angleY);
		// Only x and y of the rotated vector are used, as the screen-plane shift of the back
		// edges. Example: angleY = π/2, angleX = 0 turns (0, 0, depth) into (depth, 0, 0),
		// shifting the back face right by depth.
		Point3D y = rotateAboutXAxis(e.x, e.y, e.z, angleX);
		// Corners in order: (x, y), (x + width, y), (x + width, y + height), (x, y + height).
		Point2D r = new Point2D(x, this.y);
		Point2D l = new Point2D(x + width, this.y);
		Point2D kag = new Point2D(x + width, this.y + height);
		Point2D kos = new Point2D(x, this.y + height);
		Graphics2DFallback.Strategy strategy = Graphics2DFallback.strategy;
		g.setColor(strategy.setTransparency(fillColor, alpha));
		Polygon polygon1 = new Polygon();
		polygon1.addPoint(projector.project(r).x, projector.project(r).y);
		polygon1.addPoint(projector.project(l).x, projector.project(l).y);
		polygon1.addPoint(projector.project(kag).x, projector.project(kag).y);
		polygon1.addPoint(projector.project(kos).x, projector.project(kos).y);
		g.fillPolygon(polygon1);
		// The buffer starts with the front face; each later face is merged on its shared vertices,
		// so the result is one silhouette polygon.
		PolygonBuffer polygon = new PolygonBuffer(polygon1);
		// The side face, spanning the x + width edge and its offset copy, is drawn at half
		// brightness.
		g.setColor(strategy.setTransparency(ColorUtil.changeBrightness(
				fillColor, 0.5), alpha));
		Polygon polygon2 = new Polygon();
		polygon2.addPoint(projector.project(l).x, projector.project(l).y);
		polygon2.addPoint(projector.project(kag).x, projector.project(kag).y);
		p.x = kag.x + y.x;
		p.y = kag.y + y.y;
		polygon2.addPoint(projector.project(p).x, projector.project(p).y);
		p.x = l.x + y.x;
		p.y = l.y + y.y;
		polygon2.addPoint(projector.project(p).x, projector.project(p).y);
		g.fillPolygon(polygon2);
		polygon.appendPolygon(polygon2);
		// The face spanning the y + height edge and its offset copy is drawn at 0.8 brightness,
		// lighter than the side face.
		g.setColor(strategy.setTransparency(ColorUtil.changeBrightness(
				fillColor, 0.8), alpha));
		Polygon polygon3 = new Polygon();
		polygon3.addPoint(projector.project(kag).x, projector.project(kag).y);
		p.x = kag.x + y.x;
		p.y = kag.y + y.y;
		polygon3.addPoint(projector.project(p).x, projector.project(p).y);
		p.x = kos.x + y.x;
		p.y = kos.y + y.y;
		polygon3.addPoint(projector.project(p).x, projector.project(p).y);
		polygon3.addPoint(projector.project(kos).x, projector.project(kos).y);
		g.fillPolygon(polygon3);
		polygon.appendPolygon(polygon3);
		activePolygon = polygon.getPolygon();

		if (AbstractChartObject.sharedFlag) {
			counter++;
			Point3D.sharedCounter = counter;
		}
	}

	/**
	 * Draws outline of rectangle.
	 * 
	 * @param g
	 *            Graphics component.
	 */
	public void drawOutLine(Graphics g) {
		// Uses projector and planeMapper without normalizing dimensions first. It traces the front
		// rectangle, then the right face, then the y + height face, so shared edges are drawn more
		// than once.
		Point2D sss = new Point2D(x, this.y);
		Point2D sd = new Point2D(x + width, this.y);
		Point2D asd = new Point2D(x + width, this.y + height);
		Point2D asdf = new Point2D(x, this.y + height);
		Point3D e = rotateAboutYAxis(0, 0, depth, angleY);
		Point3D y = rotateAboutXAxis(e.x, e.y, e.z, angleX);
		g.setColor(outLineColor);
		drawNormalizedLine(sss.x, sss.y, sd.x, sd.y, projector, planeMapper, g);
		drawNormalizedLine(sd.x, sd.y, asd.x, asd.y, projector, planeMapper, g);
		drawNormalizedLine(asd.x, asd.y, asdf.x, asdf.y, projector, planeMapper,
				g);
		drawNormalizedLine(asdf.x, asdf.y, sss.x, sss.y, projector, planeMapper,
				g);
		drawNormalizedLine(sd.x, sd.y, asd.x, asd.y, projector, planeMapper, g);
		drawNormalizedLine(asd.x, asd.y, asd.x + y.x, asd.y + y.y, projector,
				planeMapper, g);
		drawNormalizedLine(asd.x + y.x, asd.y + y.y, sd.x + y.x, sd.y + y.y,
				projector, planeMapper, g);
		drawNormalizedLine(sd.x + y.x, sd.y + y.y, sd.x, sd.y, projector,
				planeMapper, g);
		drawNormalizedLine(asd.x, asd.y, asd.x + y.x, asd.y + y.y, projector,
				planeMapper, g);
		drawNormalizedLine(asd.x + y.x, asd.y + y.y, asdf.x + y.x, asdf.y
				+ y.y, projector, planeMapper, g);
		drawNormalizedLine(asdf.x + y.x, asdf.y + y.y, asdf.x, asdf.y,
				projector, planeMapper, g);
		drawNormalizedLine(asdf.x, asdf.y, asd.x, asd.y, projector, planeMapper,
				g);
	}

	// Gives an empty bar one pixel of height and clamps negative sizes to zero.
	private void normalizeDimensions() {
		// Negative heights also take this one-pixel value, not zero. The value is the data-space y
		// difference between screen rows 0 and 1.
		if (height <= 0)
			height = projector.projectBack(new Point(0, 0)).y
					- projector.projectBack(new Point(0, 1)).y;
		if (width < 0)
			width = 0;
		if (depth < 0)
			depth = 0;
	}

	/**
	 * Standard rotation matrix about the Y axis; y passes through unchanged. Example: (0, 0, 1)
	 * rotated by π/2 gives (1, 0, 0).
	 */
	public static Point3D rotateAboutYAxis(double x, double y, double z,
			double y1) {
		return new Point3D(Math.cos(y1) * x + 0.0 * y + Math.sin(y1) * z, y,
				-Math.sin(y1) * x + 0.0 * y + Math.cos(y1) * z);
	}

	/**
	 * Rotation about the X axis; x passes through unchanged. Example: (0, 1, 0) rotated by π/2
	 * gives (0, 0, 1).
	 */
	public static Point3D rotateAboutXAxis(double x, double y, double z,
			double x1) {
		return new Point3D(x, 0.0 * x + Math.cos(x1) * y - Math.sin(x1) * z,
				0.0 * x + Math.sin(x1) * y + Math.cos(x1) * z);
	}

	/**
	 * Retrieves active polygon, which last drawn via <code>draw(Graphics)</code>
	 * method.
	 */
	public Polygon getActivePolygon() {
		return activePolygon;
	}

	/**
	 * Retrieves bounds of label, which is bounded inside bar3D (if
	 * labelPosition = LABEL_POSITION_INSIDE), on top of bar3D (if labelPosition =
	 * LABEL_POSITION_TOP) or 0 size (if labelPosition = LABEL_HIDDEN).
	 * 
	 * @param chartSize
	 *            size of the chart.
	 * @param labelPosition
	 *            label position. can be: LABEL_POSITION_INSIDE,
	 *            LABEL_POSITION_TOP or LABEL_HIDDEN.
	 * @return bounds of label.
	 */
	public Rectangle getLabelBounds(Dimension chartSize, int labelPosition) {
		int counter = Point3D.sharedCounter;

		// Uses a fresh PlaneMapper2D rather than the planeMapper field, and requires projector to
		// be set. Height is positive when the projector places y + height above y on screen.
		Rectangle rectangle = new Rectangle();
		PlaneMapper2D planeMapper2D = new PlaneMapper2D();

		// a non-zero shared counter lets each case fall through to the next one
		switch (labelPosition) {
		case LABEL_HIDDEN:
			rectangle.setSize(0, 0);
			if (counter == 0)
				break;
		case LABEL_POSITION_TOP:
			// The top label has the bar's screen size and is centred on it, with its bottom edge
			// at the bar top. Example: a bar spanning screen x 100–140 and y 300 (base) to 200
			// (top) gives 40×100 at (100, 100).
			rectangle.width = projector.project(planeMapper2D.map(x + width, y)).x
					- projector.project(planeMapper2D.map(x, y)).x;
			rectangle.width = Math.min(rectangle.width, chartSize.width);
			rectangle.height = projector.project(planeMapper2D.map(x, y)).y
					- projector.project(planeMapper2D.map(x, y + height)).y;
			rectangle.height = Math.min(rectangle.height, chartSize.height);
			rectangle.x = projector.project(
					planeMapper2D.map(x + width / 2, y + height)).x
					- rectangle.width / 2;
			rectangle.y = projector.project(
					planeMapper2D.map(x + width / 2, y + height)).y
					- rectangle.height;
			if (counter == 0)
				break;
		case LABEL_POSITION_INSIDE:
			// The inside label has the same size but its bottom edge sits at the bar base, so it
			// covers the bar; its height is not clamped to the chart.
			rectangle.width = projector.project(planeMapper2D.map(x + width, y)).x
					- projector.project(planeMapper2D.map(x, y)).x;
			rectangle.width = Math.min(rectangle.width, chartSize.width);
			rectangle.height = projector.project(planeMapper2D.map(x, y)).y
					- projector.project(planeMapper2D.map(x, y + height)).y;
			rectangle.x = projector.project(
					planeMapper2D.map(x + width / 2, y)).x
					- rectangle.width / 2;
			rectangle.y = projector.project(
					planeMapper2D.map(x + width / 2, y)).y
					- rectangle.height;
			break;
		}
		return rectangle;
	}

	/**
	 * Each endpoint goes through pm.map and then pr.project, once for its x and once for its y.
	 */
	public void drawNormalizedLine(double x1, double y1, double x2, double y2,
			Projector pr, PlaneMapper pm, Graphics g) {
		g.drawLine(pr.project(pm.map(x1, y1)).x, pr.project(pm.map(x1, y1)).y,
				pr.project(pm.map(x2, y2)).x, pr.project(pm.map(x2, y2)).y);
	}

	public void draw3DFilledArea(Graphics g) {
		int counter = Point3D.sharedCounter;

		activePolygon = new Polygon();
		PolygonBuffer polygon = null;
		Graphics2DFallback.Strategy strategy = Graphics2DFallback.strategy;
		SurfaceColor surfaceColor = new SurfaceColor(strategy.setTransparency(fillColor, alpha));
		Color color = outLineColor;
		// p11 − p12 is the vector from the back plane to the front plane at the origin. Scaling it
		// by (1 − depth) / 2 pulls both faces inward. Example: depth 0.6 with a gap of (0, 0, 10)
		// gives dz = 2, leaving a thickness of 6.
		Point3D p11 = (Point3D) planeMapper.map(0, 0);
		Point3D p12 = (Point3D) planeMapper2.map(0, 0);
		double dx = (p11.x - p12.x) * (1 - depth) / 2;
		double dy = (p11.y - p12.y) * (1 - depth) / 2;
		double dz = (p11.z - p12.z) * (1 - depth) / 2;
		Point3D p1 = (Point3D) planeMapper.map(x, y);
		p1.x = p1.x - dx;
		p1.y = p1.y - dy;
		p1.z = p1.z - dz;
		// Corners are transformed in place into environment space before any backface test or
		// projection.
		env3D.projector.transform(p1);
		Point3D p2 = (Point3D) planeMapper.map(x + width, y);
		p2.x = p2.x - dx;
		p2.y = p2.y - dy;
		p2.z = p2.z - dz;
		env3D.projector.transform(p2);
		Point3D p3 = (Point3D) planeMapper.map(x + width, y + height);
		p3.x = p3.x - dx;
		p3.y = p3.y - dy;
		p3.z = p3.z - dz;
		env3D.projector.transform(p3);
		Point3D p4 = (Point3D) planeMapper.map(x, y + height);
		p4.x = p4.x - dx;
		p4.y = p4.y - dy;
		p4.z = p4.z - dz;
		env3D.projector.transform(p4);
		Point3D p5 = (Point3D) planeMapper2.map(x, y);
		p5.x = p5.x + dx;
		p5.y = p5.y + dy;
		p5.z = p5.z + dz;
		env3D.projector.transform(p5);
		Point3D p6 = (Point3D) planeMapper2.map(x + width, y);
		p6.x = p6.x + dx;
		p6.y = p6.y + dy;
		p6.z = p6.z + dz;
		env3D.projector.transform(p6);
		Point3D p7 = (Point3D) planeMapper2.map(x + width, y + height);
		p7.x = p7.x + dx;
		p7.y = p7.y + dy;
		p7.z = p7.z + dz;
		env3D.projector.transform(p7);
		Point3D p8 = (Point3D) planeMapper2.map(x, y + height);
		p8.x = p8.x + dx;
		p8.y = p8.y + dy;
		p8.z = p8.z + dz;
		env3D.projector.transform(p8);
		// Faces are drawn left, back, right, front, then y + height; there is no face at y. The
		// left and front faces list their corners in the opposite winding to their counterparts,
		// so their isBackface test is inverted.
		Area3D area = new Rectangle3D(p1, p4, p8, p5, surfaceColor, color);
		if (area.isBackface(env3D)) {
			area.draw(g, env3D);
			polygon = new PolygonBuffer(area.project(env3D));
		}
		area = new Rectangle3D(p5, p6, p7, p8, surfaceColor, color);
		if (!area.isBackface(env3D)) {
			area.draw(g, env3D);
			if (polygon == null) {
				polygon = new PolygonBuffer(area.project(env3D));
				if (counter != 0) {
					AbstractChartObject.sharedFlag = !AbstractChartObject.sharedFlag;
					polygon.appendPolygon(area.project(env3D));
				}
			} else
				polygon.appendPolygon(area.project(env3D));
		}
		area = new Rectangle3D(p2, p3, p7, p6, surfaceColor, color);
		if (!area.isBackface(env3D)) {
			area.draw(g, env3D);
			if (polygon == null) {
				polygon = new PolygonBuffer(area.project(env3D));
				if (counter != 0)
					polygon.appendPolygon(area.project(env3D));
			} else
				polygon.appendPolygon(area.project(env3D));
		}
		area = new Rectangle3D(p1, p2, p3, p4, surfaceColor, color);
		if (area.isBackface(env3D)) {
			area.draw(g, env3D);
			if (polygon == null) {
				polygon = new PolygonBuffer(area.project(env3D));
				if (counter != 0)
					polygon.appendPolygon(area.project(env3D));
			} else
				polygon.appendPolygon(area.project(env3D));
		}
		area = new Rectangle3D(p3, p4, p8, p7, surfaceColor, color);
		if (!area.isBackface(env3D)) {
			area.draw(g, env3D);
			if (polygon == null) {
				polygon = new PolygonBuffer(area.project(env3D));
				if (counter != 0)
					polygon.appendPolygon(area.project(env3D));
			} else
				polygon.appendPolygon(area.project(env3D));
		}
		// The merged outline covers only the faces that were drawn in this call.
		activePolygon = polygon.getPolygon();
	}

}
