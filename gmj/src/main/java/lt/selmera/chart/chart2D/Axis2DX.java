/*
 * Draws a horizontal axis along the projected normalized y = 0 line, with a tick and a centered
 * label for every step-th label and an optional title at the right end; height reports the
 * vertical space this needs.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.Projector;

public class Axis2DX extends Axis2D {

    public void draw(Graphics g) {
	Projector p = chart().projector();

	Point nw = p.project(new NormalizedPoint2D(0, 0));
	Point se = p.project(new NormalizedPoint2D(1, 1));

	g.setColor(Color.black);
	g.drawLine(nw.x, nw.y, se.x, nw.y);

	g.setFont(font);
	FontMetrics m = g.getFontMetrics();
	int ht = m.stringWidth(" ");
	int y = nw.y;
	int off;

	String dummy = "";
	for (int n = 0; n < mapper.labelCount(); n++)
	    dummy = dummy + " " + mapper.label(n) + " ";
	// Step is how many labels share one slot: the width of all labels padded with spaces, divided
	// by the axis length, plus one; for example, 900 px of text on a 400 px axis gives step 3.
	int step = m.stringWidth(dummy)
		/ Math.max(1, Math.abs(se.x - nw.x)) + 1;

	int maxX = (label == null) ? 0 : se.x - m.stringWidth(label);

	// Starting at step/2 centers the sampled labels, and the loop stops once a label's right half
	// would reach the title.
	for (int n = step / 2; n < mapper.labelCount(); n += step) {
	    String key = mapper.label(n);
	    Point kp = p.project(new NormalizedPoint2D(mapper.mapLabel(n), 0));

	    if ((maxX != 0) && (kp.x + m.stringWidth(key) / 2 > maxX))
		break;

	    off = m.stringWidth(key) / 2;
	    g.drawString(key, kp.x - off, y + m.getHeight() + ht - 1); // offsetting slightly
							    // down, so that
							    // marks can never
							    // touch the
							    // background
							    // outline
	    g.drawLine(kp.x, y, kp.x, y + ht);

	}
	if (label != null)
	    g.drawString(label, se.x - m.stringWidth(label), y + m.getHeight()
		    + ht - 1);
    }

    /** Computes how much vertical space does the axis use in pixels */
    public int height(Graphics g) {
	FontMetrics m = g.getFontMetrics(font);
	return m.getHeight() + m.stringWidth(" ") + m.getDescent();
    }

    /**
     * Creates a new X axis, bound to given mapper
     */
    public Axis2DX(AxisMapper mapper) {
	super(mapper);
    }

}
