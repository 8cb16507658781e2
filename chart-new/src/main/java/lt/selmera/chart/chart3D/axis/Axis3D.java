package lt.selmera.chart.chart3D.axis;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.math.geom.AxisLine3D;
import lt.selmera.math.geom.Line3D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Text3D;

/**
 * An axis of a 3D chart: a line along one edge of the chart box (X and Z span -0.5..0.5, Y
 * spans 0..1) with a tick and a label at each mark of its mapper's scale. It hands the 3D
 * graphics one axis line primitive, projected by the chart's projector.
 */
public class Axis3D extends Axis {
	private static final long serialVersionUID = 1L;

	public static final int X_AXIS = 0;
	public static final int Y_AXIS = 1;
	public static final int Z_AXIS = 2;

	private static final double TICK = 0.03;

	private final int direction;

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
			return new Point3D(-0.5, f, 0.5);
		case Z_AXIS:
			return new Point3D(0.5, 0, f - 0.5);
		default:
			return new Point3D(f - 0.5, 0, 0.5);
		}
	}

	/**
	 * Where ticks point, away from the chart box.
	 */
	private Point3D outward(Point3D p) {
		switch (direction) {
		case Y_AXIS:
			return new Point3D(p.x - TICK, p.y, p.z + TICK);
		case Z_AXIS:
			return new Point3D(p.x + TICK, p.y, p.z);
		default:
			return new Point3D(p.x, p.y, p.z + TICK);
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
		AxisLine3D line = new AxisLine3D(project(projector, along(0)), project(projector, along(1)));
		Color color = getPaintStyle().getForeground();
		line.setColor(color);
		Color textColor = getPaintStyle().getForeground(AxisPaintTags.LABEL);
		AxisScale scale = getMapper().getScale();
		for (int i = 0; scale != null && i < scale.getMarkCount(); i++) {
			double f = scale.mapMark(i);
			if (f < 0 || f > 1)
				continue;
			Point3D at = along(f);
			Line3D tick = new Line3D(project(projector, at), project(projector, outward(at)));
			tick.setColor(color);
			line.addTickLine(tick);
			String label = scale.getLabelAt(i, getChart().getLocale());
			if (label != null) {
				Text3D text = new Text3D(label, project(projector, outward(outward(at))));
				text.setFont(getFont(AxisTextPaintTags.LABEL));
				text.setColor(textColor != null ? textColor : color);
				line.addLabelText(text);
			}
		}
		g.setColor(color != null ? color : Color.black);
		g.draw(line);
	}
}
