package lt.selmera.chart.chart3D;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.Projector;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.util.Graphics2DFallback;

/**
 * <code>Axis3DZ</code> draws the Z axis of a 3D chart.
 **/
public class Axis3DZ extends Axis3D {

	/**
	 * Constructor.
	 *
	 * @param am the axis mapper containing the axis rendered by this UI component
	 */
	public Axis3DZ(final AxisMapper am) {
		super(am);
	}

	/**
	 * Draws this axis.
	 *
	 * @param v the graphics context to be used for rendering
	 *
	 * @see #drawAxis
	 */
	@Override
	public void draw(final Graphics v) {
		drawAxis(v, !chart().isDraftMode());
	}

	/**
	 * Draws an UI representation of this axis.
	 */
	public void drawAxis(final Graphics v, final boolean drawLabels) {
		final boolean clampFlag = SimpleProjector3D.clampReturnsEarly;

		Graphics2DFallback.strategy.setHints(v, style.getRenderingHints());

		final Projector pr = chart().projector();

		final java.awt.Point p1 = pr.project(new Point3D(0, 0, 0));
		final java.awt.Point p2 = pr.project(new Point3D(0, 0, 1));

		final java.awt.Point in = new java.awt.Point();
		final java.awt.Point out = new java.awt.Point();
		final java.awt.Point label = new java.awt.Point();

		final AxisScale sc = mapper.getScale();

		Graphics2DFallback.strategy.setStroke(v, style.getStroke());

		v.setColor(style.getForeground());

		v.drawLine(p1.x, p1.y, p2.x, p2.y);

		Graphics2DFallback.strategy.setStroke(v, null);

		v.setFont(getFont());

		// Not final because it is swapped for the title font metrics when the last label is
		// replaced by the title.
		FontMetrics fm = v.getFontMetrics();

		final int spaceWidth = fm.stringWidth(" ");

		double tAngle = 0;
		double lAngle = 0;
        // Local here; set by the edge angle and again when the title angle is not positive.
        boolean flipped = false;

		if (pr instanceof SimpleProjector3D) {
			Point p3;
			Point p4;

			if (getTitleType() == 1 || getLabelType() == 4) {
				p3 = pr.project(new Point3D(1, 0, 0));
				p4 = pr.project(new Point3D(1, 0, 1));

				final double angle = Math.atan2(p3.x - p4.x, p3.y - p4.y);

				if (!(angle < Math.PI && angle >= 0)) {
					tAngle = -(Math.PI / 2 + angle);
                    flipped = true;
                } else {
					tAngle = Math.PI / 2 - angle;

					if (clampFlag) {
						tAngle = -(Math.PI / 2 + angle);
                        flipped = true;
                    }
				}
			}
			// The title angle applies only to title type 1. Otherwise, and for other projectors,
			// it stays 0.
			lAngle = getTitleType() == 1 ? tAngle : 0;
		}

		int maxWidth = 0;
		int i = 0;
		// with clampReturnsEarly set, the bound check is skipped on the first pass
		boolean checkBound = !clampFlag;

		while (true) {
			String number;
			if (checkBound) {
				if (i < sc.getMarkCount()) {
					checkBound = false;
					continue;
				}
				number = title;
				break;
			} else {
				number = sc.getLabelAt(i);
			}
			int stringWidth = fm.stringWidth(number);

			// For title type 0, the last mark shows the title instead of its label. The title is
			// measured in the title font, and the title font stays set for the rest of the method.
			if (getTitleType() == 0 && i + 1 == sc.getMarkCount() && title != null) {
				number = title;

				v.setFont(style.getFont("title"));

				fm = v.getFontMetrics();

				stringWidth = fm.stringWidth(number);
			}
			double t = sc.mapMark(i);
			pr.project(new Point3D(1, 0, t), in);
			pr.project(new Point3D(1.01, -.01, t), label); // set 'label' below the axis
			// Only the tick tip is clamped; the label uses the mark's own t.
			if (t <= 0.0) {
				t = -0.01;
			}
			if (t >= 1.0) {
				t = 1.01;
			}
			pr.project(new Point3D(1.01, -0.01, t), out);
			v.drawLine(in.x, in.y, out.x, out.y);	// draw the tick through the axis

			if (drawLabels) {
				// Right-aligned one space left of the label point, with the baseline a third of
				// the font height down.
				v.drawString(number, label.x - stringWidth - spaceWidth, label.y + fm.getHeight() / 3);
				maxWidth = Math.max(maxWidth, stringWidth);
			}
			++i;
			checkBound = true;
		}

		if (title != null && getTitleType() == 1) {
			v.setFont(style.getFont("title"));

			pr.project(new Point3D(1.05, -.02, 0.5), label); // set 'label' below the axis

			final int strWidth = v.getFontMetrics().stringWidth(title);

			// Drawn only on a Graphics2D; other contexts show no title of this type.
			if (v instanceof Graphics2D) {
				((Graphics2D) v).rotate(lAngle, label.x, label.y);

				if (lAngle <= 0) {
					flipped = true;
				}

				// For example, maxWidth 30 and spaceWidth 4 give off = 46. Flipped text goes that
				// far above the anchor and a further strWidth to the left.
				final int off = (maxWidth + spaceWidth * 4);

				v.drawString(title, label.x - strWidth / 2 - (flipped ? strWidth : 0), label.y + (flipped ? -off : off));

				((Graphics2D) v).rotate(-lAngle, label.x, label.y);
			}

		}
	}

}
