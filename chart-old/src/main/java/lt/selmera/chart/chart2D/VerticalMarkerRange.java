/*
 * Shades a vertical band between two x-axis values over the plot's full height and works out where
 * its label goes. bounds turns the value pair into a pixel rectangle through the plane mapper and
 * the chart projector. drawRange fills that rectangle according to the paint mode and outlines its
 * left and right edges. getLabelBounds centres the label box at the band's midpoint and fits it
 * inside the band.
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

public class VerticalMarkerRange extends MarkerRange {

	public VerticalMarkerRange(PlaneMapper mapper, AxisMapper axis) {
		super(mapper, axis);
	}

	public VerticalMarkerRange(Axis2DX axis) {
		this(new PlaneMapper2D(), axis.getMapper());
	}

	protected Rectangle getLabelBounds(Graphics g, double fromValue,
			double toValue, Point from, Point to, TextPainter label) {
		Projector projector= chart().projector();
		g.setFont(style.getFont());
		final Double vpos= (Double) style.getObject("label", "position");
		// The label is centred at the mean of the two values, at the style's label position taken
		// as a plane y fraction.
		Point p= projector.project(mapper
				.map((toValue + fromValue) / 2, vpos.doubleValue()));
		TextPainter pt= new TextPainter(this.label);
		pt.setVerticalMargin(0);
		pt.setHorizontalMargin(40);
		Dimension dim= pt.getMinimumSize(g);
		Rectangle b= new Rectangle(p.x - (dim.width/2), p.y
				- (dim.height/2), dim.width, dim.height);

		final int alignment= style.getFlag("label", "alignment");

		// The box is pushed right to the band's left edge and then cut at its right edge.
		// Alignment 2 lifts it and 3 lowers it by half its height plus 2 pixels, and the last step
		// moves it one pixel in from each side.
		if (b.x < from.x) {
			b.x= from.x;
		}
		if (b.x + b.width > to.x) {
			b.width= to.x - b.x;
		}
		switch (alignment) {
		case 2:
			b.y-= dim.height/2 + 2;
			break;
		case 3:
			b.y+= dim.height/2 + 2;
			break;
		}
		b.width-= 2;
		b.x++;

		return b;

	}

	protected Rectangle bounds(double fromValue, double toValue) {
		Projector projector= chart().projector();
		// The bottom of the start value, the top of the start value and the bottom of the end
		// value give left, top, width and height; fromValue must project left of toValue for the
		// width to be positive.
		Point from= projector.project(mapper.map(fromValue, 0));
		Point to1= projector.project(mapper.map(fromValue, 1));
		Point to2= projector.project(mapper.map(toValue, 0));

		return new Rectangle(from.x, to1.y, (to2.x - from.x), from.y - to1.y);
	}

	protected void drawRange(Graphics g, Rectangle rect) {
		Color c= g.getColor();
		// Mode 4 with an image draws the image, and modes 2 and 5 need a Graphics2D for a gradient
		// or texture; anything else falls back to a solid fill. The caller's color is restored
		// after the edge lines are drawn.
		int m= getPaintMode();
		if (m == 4 && fillImage != null) {
			drawImage(g, rect);
		} else if ((m == 2 || m == 5)
				&& Graphics2DFallback.strategy.isGraphics2D(g)) {
			new Gr2D(g, rect); // here we use the separate class because of the
			// dependency on Java 2-only features
		} else {
			g.setColor(getFillColor());
			g.fillRect(rect.x, rect.y, rect.width, rect.height);
		}

		g.setColor(getLineColor());
		g.drawLine(rect.x, rect.y + rect.height, rect.x, rect.y);
		g.drawLine(rect.x + rect.width, rect.y + rect.height, rect.x
				+ rect.width, rect.y);

		g.setColor(c);
	}

	private class Gr2D {
		public Gr2D(Graphics g, Rectangle rect) {
			Graphics2D g2d= (Graphics2D) g;
			Paint old= g2d.getPaint();
			Paint p= null;
			// Mode 5 uses the style paint as a texture. Otherwise a horizontal gradient starts at
			// the left edge in the start color (the fill color by default), reaches the center
			// color at mid-width and, being cyclic, returns to start at the right edge, so the end
			// color is used only when no center color is set.
			if (paintMode == 5) {
				p= (TexturePaint) style.getPaint();
			} else {
				boolean cyclic= true;
				float centerX= rect.x + rect.width / 2;
				Color start= style.getColor("start", "paint");
				Color center= style.getColor("center", "paint");
				Color end= style.getColor("end", "paint");
				if (start == null) {
					start= style.getColor("fill");
				}
				if (end == null) {
					end= Color.black;
				}
				// without a center color the gradient runs from start to end over the whole width
				if (center == null) {
					center= end;
					cyclic= false;
					centerX= rect.x + rect.width;
				}
				p= new GradientPaint(rect.x, rect.y, start, centerX, rect.y,
						center, cyclic);
			}
			g2d.setPaint(p);
			g2d.fill(rect);
			// The previous paint is restored so later drawing is unaffected.
			g2d.setPaint(old);
		}
	}
}
