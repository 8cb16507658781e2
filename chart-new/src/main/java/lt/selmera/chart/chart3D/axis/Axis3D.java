package lt.selmera.chart.chart3D.axis;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.style.enums.TextOrientation;
import lt.selmera.chart.style.enums.TitlePosition;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.math.geom.AxisLine3D;
import lt.selmera.math.geom.Line3D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Text3D;

/**
 * An axis of a 3D chart: a line along one edge of the chart box, where each axis spans 0..1 (X
 * along the front of the floor, Y up the back left edge, Z along the right of the floor), with a
 * tick and a label at each mark of its mapper's scale. It hands the 3D graphics one axis line
 * primitive, projected by the chart's projector, whose labels the label layouter places; the
 * engine draws an axis along the edge of a Grid3D face it lies on.
 */
public class Axis3D extends Axis {
	private static final long serialVersionUID = 1L;

	public static final int X_AXIS = 0;
	public static final int Y_AXIS = 1;
	public static final int Z_AXIS = 2;

	/** Tick length in pixels. */
	private static final double TICK = 4;

	private final int direction;
	private LabeLayouter3D layouter = new DefaultLabelLayouter3D();

	public Axis3D(AxisMapper mapper, int direction) {
		super(mapper);
		this.direction = direction;
	}

	public int getDirection() {
		return direction;
	}

	/**
	 * The point at fraction f (0..1) along this axis.
	 */
	private Point3D along(double f) {
		switch (direction) {
		case Y_AXIS:
			return new Point3D(0, f, 1);
		case Z_AXIS:
			return new Point3D(1, 0, f);
		default:
			return new Point3D(f, 0, 0);
		}
	}

	private Point3D project(Projector projector, Point3D p) {
		Point3D result = new Point3D();
		projector.project(p, result);
		return result;
	}

	@Override
	public void draw(AbstractGraphics g) {
		if (getChart() == null || !(getChart().projector() instanceof Projector3D))
			return;
		Projector projector = getChart().projector();
		Point3D start = project(projector, along(0)), end = project(projector, along(1));
		AxisLine3D line = new AxisLine3D(start, end);
		// on screen, the side of the line away from the middle of the chart box
		Point3D centre = project(projector, new Point3D(0.5, 0.5, 0.5));
		double dx = end.x - start.x, dy = end.y - start.y, length = Math.hypot(dx, dy);
		Point2D perp = length == 0 ? new Point2D(0, 1) : new Point2D(-dy / length, dx / length);
		if (perp.x * ((start.x + end.x) / 2 - centre.x) + perp.y * ((start.y + end.y) / 2 - centre.y) < 0)
			perp.set(-perp.x, -perp.y);
		Color color = getPaintStyle().getForeground();
		line.setColor(color);
		Color textColor = getPaintStyle().getForeground(AxisPaintTags.LABEL);
		AxisScale scale = getMapper().getScale();
		for (int i = 0; scale != null && i < scale.getMarkCount(); i++) {
			double f = scale.mapMark(i);
			if (f < 0 || f > 1)
				continue;
			Point3D at = project(projector, along(f));
			Line3D tick = new Line3D(at, new Point3D(at.x + perp.x * TICK, at.y + perp.y * TICK, at.z));
			tick.setColor(color);
			line.addTickLine(tick);
			String label = scale.getLabelAt(i, getChart().getLocale());
			if (label != null) {
				Text3D text = new Text3D(label, at);
				text.setFont(getFont(AxisTextPaintTags.LABEL));
				text.setColor(textColor != null ? textColor : color);
				line.addLabelText(text);
			}
		}
		if (getTitle() != null && getTitle().length() > 0) {
			Text3D title = new Text3D(getTitle(), project(projector, along(0.5)));
			title.setFont(getFont(AxisTextPaintTags.TITLE));
			title.setColor(textColor != null ? textColor : color);
			line.setTitle(title);
		}
		layouter.layout(line, TICK, perp, TextOrientation.HORIZONTAL, TextOrientation.HORIZONTAL, TitlePosition.BELOW,
				centre);
		g.setColor(color != null ? color : Color.black);
		g.draw(line);
	}
}
