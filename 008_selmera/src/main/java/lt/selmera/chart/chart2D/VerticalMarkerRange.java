/*
 * Draws a marker range as a band over an x interval, using values 0 and 1 on the second coordinate
 * through mapper and the chart projector. bounds turns the start and end values into a screen
 * rectangle. drawRange fills that rectangle according to the paint mode and strokes its left and
 * right edges. getLabelBounds centres the label box on the interval and clamps it between the
 * given edge points. Gradient and texture fills go through the inner Gr2D, whose constructor does
 * all the painting.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TexturePaint;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.TextPainter;

/**
 * Vertical <code>MarkerRange</code>.
 * @see MarkerRange
 */
public class VerticalMarkerRange extends MarkerRange {

	/**
	 * Instantiates vertical <code>MarkerRange</code>.
	 * @param projector the <code>PlaneMapper</code> of the range.
	 * @param xAxisMapper the <code>AxisMapper</code> to be used for coordinate positioning.
	 */
	public VerticalMarkerRange(PlaneMapper projector, AxisMapper xAxisMapper) {
		super(projector, xAxisMapper);
	}

	/**
	 * Instantiates vertical MarkerRange with mapper from given x <code>Axis</code>.
	 * @param x the x <code>Axis</code> to be used for getting <code>AxisMapper</code> 
	 */
	public VerticalMarkerRange(Axis2DX x){
		// Pairs a new PlaneMapper2D with the given axis's own mapper, so the range is positioned
		// on that axis's scale.
		this(new PlaneMapper2D(), x.getMapper());
	}

	/**
	 * @see lt.selmera.chart.chart2D.MarkerRange#getLabelBounds(java.awt.Graphics, double, double, java.awt.Point, java.awt.Point, lt.selmera.util.TextPainter)
	 */
	@Override
	protected Rectangle getLabelBounds(Graphics g, final double start, final double end, 
			Point lowPoint, Point highPoint, TextPainter lp) {
		Projector proj = chart().projector();
		g.setFont(style.getFont());
		final Rectangle r;
		// The label position must be stored as a Double; it is the second coordinate at which the
		// label centre is projected.
		final double pos = ((Double) style.getObject("label", "position")).doubleValue();
		final int alignment = style.getFlag("label", "alignment");
		// The label centre is the midpoint of the interval, e.g. start 2 and end 6 give 4.
		Point p = proj.project(mapper.map((start + end) / 2, pos));
		/* Label margins are set */
		lp = new TextPainter(label);
		lp.setVerticalMargin(0);
		lp.setHorizontalMargin(40);
		Dimension labelSize = lp.getMinimumSize(g);
		// Centres the box on p: p at (100, 50) and a 60 by 20 label give x 70, y 40.
		r = new Rectangle(p.x - (labelSize.width / 2), p.y - labelSize.height / 2, labelSize.width, labelSize.height);
		
		/* Positions label bounds */
		if (r.x < lowPoint.x) {
			r.x = lowPoint.x;
		}
		if (r.x + r.width > highPoint.x) {
			r.width = highPoint.x - r.x;
		}
		
		// position label according to alignment
		switch (alignment) {
		case 2:
			r.y -= (labelSize.height / 2 + 2);
			if (Axis2D.instanceCount != 0) {
				r.y += (labelSize.height / 2 + 2);
			}
			break;
		case 3:
			r.y += labelSize.height / 2 + 2;
			break;
		default:
			break;
		}
		// Leaves one pixel free inside both clamped edges.
		r.width-=2;
		r.x++;
		return r;
	}

	/**
	 * @see lt.selmera.chart.chart2D.MarkerRange#bounds(double, double)
	 */
	protected Rectangle bounds(final double start, final double end){
		Projector proj = chart().projector();
		final Point a, b, c, d;
		a = proj.project(mapper.map(start, 0));
		b = proj.project(mapper.map(start, 1));
		c = proj.project(mapper.map(end, 0));
		d = proj.project(mapper.map(end, 1));
		// With a at (10, 200), b at (10, 20) and c at (50, 200) this gives x 10, y 20, width 40,
		// height 180; if end projects left of start the width is negative.
		return new Rectangle(a.x, b.y, c.x-a.x, a.y-b.y);
	}
	
	/**
	 * @see lt.selmera.chart.chart2D.MarkerRange#drawRange(java.awt.Graphics, java.awt.Rectangle)
	 */
	protected void drawRange(Graphics g, Rectangle r) {
		final int count = Axis2D.instanceCount;
		// Draw & fill range rect
		final Color oldColor = g.getColor();
		// Mode 4 without an image, and modes 2 or 5 on a plain Graphics, fall through to the flat
		// fill color.
		final int mode = getPaintMode();
		if (mode == 4 && fillImage != null) {
			drawImage(g, r);
			if (count != 0) {
				g.setColor(getFillColor());
				g.fillRect(r.x, r.y, r.width, r.height);
			}
		}
		else if ((mode == 2 || mode == 5) && Graphics2DFallback.strategy.isGraphics2D(g)) {
			new Gr2D(g, r);
			if (count != 0) {
				g.setColor(getFillColor());
				g.fillRect(r.x, r.y, r.width, r.height);
			}
		}
		else {
			g.setColor(getFillColor());
			g.fillRect(r.x, r.y, r.width, r.height);
		}
		g.setColor(getLineColor());
		// Only the two vertical edges are stroked; top and bottom stay open.
		g.drawLine(r.x, r.y + r.height, r.x, r.y);
		g.drawLine(r.x + r.width, r.y + r.height, r.x + r.width, r.y);
		g.setColor(oldColor);
	}
	
	// fills range with Graphics2D
	private class Gr2D {
		
		/**
		 * All painting happens here; drawRange does not keep the created object.
		 */
		public Gr2D(Graphics g, Rectangle r) {
			final Graphics2D g2D = (Graphics2D) g;
			final Paint oldPaint = g2D.getPaint();
			Paint paint;
			if (paintMode == 5) {
				// The style paint must be a TexturePaint or the cast throws.
				paint = (TexturePaint) style.getPaint();
				if (Axis2D.instanceCount == 0) {
					g2D.setPaint(paint);
					g2D.fill(r);
					g2D.setPaint(oldPaint);
					return;
				}
			}
			// The gradient runs from the left edge to the horizontal middle and, being cyclic,
			// turns back: for x 0 and width 100 it is start color at 0, center color at 50 and
			// start color again at 100.
			float startX, startY, endX, endY;
			boolean cyclic = true;
			startX = r.x;
			startY = r.y;
			endX = r.x + r.width / 2;
			endY = r.y;
			Color startColor, endColor, centerColor;
			startColor = style.getColor("start", "paint");
			centerColor = style.getColor("center", "paint");
			endColor = style.getColor("end", "paint");
			
			// A missing start color falls back to the fill color, and a missing end color to
			// black.
			if (startColor == null) {
				startColor = style.getColor("fill");
			}
			
			if (endColor == null) {
				endColor = Color.black;
			}

			// without a center color the gradient runs over the whole width
			if (centerColor == null) {
				// The end color is used only here; when a center color is set it is ignored.
				centerColor = endColor;
				cyclic = false;
				endX = r.x + r.width;
			}

			paint = new GradientPaint(startX, startY, startColor, endX, endY, centerColor, cyclic);
			g2D.setPaint(paint);
			g2D.fill(r);
			g2D.setPaint(oldPaint);
		}
	}
}
