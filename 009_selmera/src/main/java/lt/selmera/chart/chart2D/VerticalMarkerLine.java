/*
 * Draws a vertical marker line at one value on an x axis, limited to the horizontal slice of the
 * plot that the axis covers, with an optional label placed along it. The value is mapped to a 0..1
 * fraction by the axis mapper, then to plane points by the plane mapper, and then to pixels by a
 * copy of the chart projector whose area is narrowed to that slice. The label box is clamped to
 * the line's span and, for side alignments, to the plot edge.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.Rotated90TextPainter;
import lt.selmera.util.TextPainter;

public class VerticalMarkerLine extends MarkerLine {

	public VerticalMarkerLine(PlaneMapper mapper, AxisMapper axis) {
		super(mapper, axis);
	}

	public VerticalMarkerLine(Axis2DX axis) {
		this(new PlaneMapper2D(), axis.getMapper());
	}

	public void draw(Graphics g) {
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

		Graphics2DFallback.strategy.setStroke(g, style.getStroke());

		if (level == null)
			return;
		// Rendering hints and stroke are applied even when nothing is drawn; a null level, or a
		// mapped fraction outside 0..1 (off the visible axis), draws nothing.
		double v= axisMapper.map(level);
		if (v < 0 || v > 1)
			return;

		Projector projector= (Projector) chart().projector().clone();

		double min= axisMapper.getProjectionRange().getMinimum();
		double max= axisMapper.getProjectionRange().getMaximum();

		int x= projector.getProjectionArea().getBounds().x;

		int w= projector.getProjectionArea().getBounds().width;

		// Narrows the projection area to the axis's own projection range, e.g. x=10, w=400 and
		// range 0.5..1 give x=210, width 200.
		projector.setProjectionArea(new Rectangle((int) (x + w * min),
				projector.getProjectionArea().getBounds().y, (int) (w
						* (max - min)), projector.getProjectionArea()
						.getBounds().height));

		// p1 is the top end (plane y 1) and p2 the bottom end (plane y 0); the label clamping
		// below relies on p1.y lying above p2.y.
		Point p1= projector.project(mapper.map(v, 1));
		Point p2= projector.project(mapper.map(v, 0));
		g.setColor(style.getForeground());
		g.drawLine(p1.x, p1.y, p2.x, p2.y);

		if (label != null) {
			g.setFont(style.getFont());
			final Double vpos= (Double) style.getObject("label", "position");
			// The style's label position is a plane y fraction between the line's ends, and the
			// label box is centred there.
			Point p= projector.project(mapper.map(v, vpos.doubleValue()));

			TextPainter pt;
			if (style.getFlag("label", "orientation") == 1
					// we only use rotated painter if supported
					&& System.getProperty("java.version").compareTo("1.2") >= 0
					&& System.getProperty("java.version").compareTo("1.9") <= 0) {
				pt= new Rotated90TextPainter(label);
			} else {
				pt= new TextPainter(label);
			}

			pt.setVerticalMargin(0);
			pt.setHorizontalMargin(30);
			Dimension dim= pt.getMinimumSize(g);
			Rectangle b= new Rectangle(p.x - (dim.width/2), p.y
					- (dim.height/2), dim.width, dim.height);

			final int alignment= style.getFlag("label", "alignment");

			// keep the label between the line's end points
			if (b.y < p1.y)
				b.y= p1.y;
			if (b.y + b.height > p2.y)
				b.y= p2.y - b.height;

			// Alignment 2 moves the box left by half its width plus 2 pixels, reuses p as the
			// plot's left edge at the same height, and keeps the box from crossing that edge;
			// alignment 3 does the same on the right; any other value leaves the box centred on
			// the line.
			switch (alignment) {
			// left
			case 2:
				b.x-= dim.width/2 + 2;
				projector.project(mapper.map(0, vpos.doubleValue()), p);
				if (b.x < p.x) {
					b.x= p.x;
				}
				break;
			// right
			case 3:
				b.x+= dim.width/2 + 2;
				projector.project(mapper.map(1, vpos.doubleValue()), p);
				if (b.x + b.width > p.x) {
					b.x= p.x - b.width;
				}
				break;
			}

			Color c= style.getBackground("label");
			if (c != null) {
				// When a label background is set, it fills the box with the series alpha applied,
				// before the text is painted over it.
				g.setColor(Graphics2DFallback.strategy.setTransparency(c,
						alpha));
				g.fillRect(b.x, b.y, b.width, b.height);
			}

			g.setColor(style.getForeground("label"));
			pt.paint(g, b);

		}
	}
}
