/*
 * Draws a vertical axis at the left or right edge of the projected plane, with a tick and a label
 * for every step-th label and an optional title; width reports the space needed by the widest
 * label or title plus one space.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.Projector;

public class Axis2DY extends Axis2D {

    /**
     * Set by Chart2D: true puts the axis at normalized x = 1 with labels to its right, false puts
     * it at x = 0 with labels to its left.
     */
    boolean alignRight;

    public void draw(Graphics g) {
	Projector p = chart().projector();

	Point nw = p.project(new NormalizedPoint2D(0, 0));
	Point se = p.project(new NormalizedPoint2D(1, 1));

	g.setColor(Color.black);
	if (alignRight)
	    g.drawLine(se.x, nw.y, se.x, se.y);
	else
	    g.drawLine(nw.x, nw.y, nw.x, se.y);

	g.setFont(font);
	FontMetrics m = g.getFontMetrics();
	int wd = m.stringWidth(" ");
	int off;

	int height = 0;
	for (int n = 0; n < mapper.labelCount(); n++)
	    height += m.getHeight();
	// Step spaces the labels so that their stacked font heights fit the axis length; for example,
	// 20 labels of 15 px on a 100 px axis give 300/100 + 1 = 4.
	int step = height / Math.max(1, Math.abs(nw.y - se.y)) + 1;

	// With a title, the loop stops step labels early, which leaves room for the title drawn at the
	// se end.
	int maxLabels = (label == null) ? 0 : step;

	for (int n = 0; n < mapper.labelCount() - maxLabels; n += step) {
	    String key = mapper.label(n);
	    Point kp = p.project(new NormalizedPoint2D(alignRight ? 1 : 0, mapper
		    .mapLabel(n)));

	    off = wd * 2;
	    if (alignRight) {
		g.drawString(key, kp.x + off, kp.y + m.getHeight() / 3);
		g.drawLine(kp.x, kp.y, kp.x + wd, kp.y);
	    } else {
		g.drawString(key, kp.x - off - m.stringWidth(key), kp.y
			+ m.getHeight() / 3);
		g.drawLine(kp.x, kp.y, kp.x - wd, kp.y);
	    }
	}
	if (label != null) {
	    int xpos = alignRight ? se.x + wd : nw.x - wd
		    - m.stringWidth(label);
	    g.drawString(label, xpos, se.y + m.getHeight() / 2);
	}

    }

    /**
     * Computes how much horizontal space does the axis use in pixels
     */
    public int width(Graphics g) {
	FontMetrics m = g.getFontMetrics(font);
	int wd = m.stringWidth(" ");

	int width = 0;
	for (int n = 0; n < mapper.labelCount(); n++)
	    width = Math.max(width, m.stringWidth(mapper.label(n)));
	if (label != null)
	    width = Math.max(width, m.stringWidth(label));

	return width + wd;
    }

    /**
     * Creates a new Y axis, bound to given mapper
     */
    public Axis2DY(AxisMapper mapper) {
	super(mapper);
    }

}
