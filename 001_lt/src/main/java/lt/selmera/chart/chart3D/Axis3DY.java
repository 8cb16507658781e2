/*
 * Draws the Y axis of a 3D chart: it projects points in the unit cube through the chart's
 * projector, then draws the axis line, one tick and label for each scale mark, and finally the
 * title. drawAxis works out the rotation angles and the flipped flag and stores them in fields.
 * The label painter, drawTitle and the title painter read those fields, so they only work after
 * drawAxis has set them in the same pass. On a Graphics2D context the two inner classes draw
 * rotated text from their constructors. On other contexts, labels use plain drawString and titles
 * use LadderTextPainter.
 */
package lt.selmera.chart.chart3D;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.Projector;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.LadderTextPainter;

/**
 * <code>Axis3DY</code> draws the Y axis of a 3D chart.
 **/
public class Axis3DY extends Axis3D {

	/**
	 * Constructor.
	 *
	 * @param am the axis mapper containing the axis rendered by this UI component
	 */
	public Axis3DY(final AxisMapper am) {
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
		// Draft mode turns off only the labels. The title is still drawn, but maxWidth stays 0, so
		// the title's offset then ignores the label widths.
		drawAxis(v, !chart().isDraftMode());
	}

	/**
	 * Draws an UI representation of this axis.
	 */
	public void drawAxis(final Graphics v, final boolean drawLabels) {
		// The static flag is read once, so every branch in this pass sees the same value even if
		// it changes meanwhile.
		final boolean clampFlag = SimpleProjector3D.clampReturnsEarly;

		Graphics2DFallback.strategy.setHints(v, style.getRenderingHints());

		final Projector pr = chart().projector();

		// The axis runs along normalized Y, from 0 to 1, at x=0 and z=0.
		final java.awt.Point p1 = pr.project(new Point3D(0, 0, 0));
		final java.awt.Point p2 = pr.project(new Point3D(0, 1, 0));

		final java.awt.Point in = new java.awt.Point();
		final java.awt.Point out = new java.awt.Point();
		final java.awt.Point label = new java.awt.Point();

		final AxisScale sc = mapper.getScale();

		Graphics2DFallback.strategy.setStroke(v, style.getStroke());

		v.setColor(style.getForeground());

		v.drawLine(p1.x, p1.y, p2.x, p2.y);

		// Only the axis line uses the style's stroke. Ticks and text are drawn after the strategy
		// has been given null.
		Graphics2DFallback.strategy.setStroke(v, null);

		v.setFont(getFont());

		final FontMetrics fm = v.getFontMetrics();

        // The angles and the flipped flag are reset on every call. A projector that is not a
        // SimpleProjector3D therefore leaves all text unrotated.
        titleAngle = labelAngle = 0;

        flipped = false;

		if (pr instanceof SimpleProjector3D) {
			double tAngle = 0;
			double lAngle = 0;
			Point p3;
			Point p4;

			if (getTitleType() == 1 || getLabelType() == 4) {
				p3 = pr.project(new Point3D(1, 0, 0));
				p4 = pr.project(new Point3D(1, 1, 0));

				// atan2 takes the x difference first, so the angle is measured from the screen
				// vertical. For example, if p4 projects straight above p3, then dx=0 and dy>0, the
				// angle is 0, and tAngle is π/2.
				final double angle = Math.atan2(p3.x - p4.x, p3.y - p4.y);

				// Angles outside [0, π) mean the axis points the other way on screen. The text is
				// then turned the opposite way and marked as flipped, which later changes the
				// offsets of the title and labels.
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
				// Title type 1 and label type 4 follow the axis direction. Anything else keeps its
				// current value.
				titleAngle = getTitleType() == 1 ? tAngle : titleAngle;
				labelAngle = getLabelType() == 4 ? tAngle : labelAngle;
			}
			if (getTitleType() == 0 || getLabelType() == 3) {
				p3 = pr.project(new Point3D(0, 0.5, 0));
				p4 = pr.project(new Point3D(2, 0.5, 0));

				// This angle follows the X direction instead. For example, if p3 is 10 px right of
				// p4 at the same height, atan2(10, 0) is π/2 and lAngle is 0.
				lAngle = (Math.PI / 2 - Math.atan2(p3.x - p4.x, p3.y - p4.y));

				titleAngle = getTitleType() == 0 ? lAngle : titleAngle;
				labelAngle = getLabelType() == 3 ? lAngle : labelAngle;
			}

		}
		int maxWidth = 0;
		int i = 0;
		// with clampReturnsEarly set, the bound check is skipped on the first pass
		boolean checkBound = !clampFlag;

		// With clampReturnsEarly false, this visits each mark index from 0 to getMarkCount()-1
		// once. It leaves at the bound check and draws nothing for the title.
		while (true) {
			String number;
			if (checkBound) {
				if (i < sc.getMarkCount()) {
					checkBound = false;
					continue;
				}
				number = title;
				if (!clampFlag) break;
			} else {
				number = sc.getLabelAt(i);
			}
			final int stringWidth = fm.stringWidth(number);
			double t = sc.mapMark(i);
			// The tick starts on the axis line at x=1. The label anchor is pushed further out in x
			// and slightly down in z.
			pr.project(new Point3D(1, t, 0), in);
			pr.project(new Point3D(1.03, t, -.02), label); // set 'label' below the axis
			// The first and last ticks are extended just past the ends of the axis. Their labels
			// shift half their width inward, so an end label of width 40 starts at the anchor
			// instead of 20 px before it. The label point was projected before t changed, so only
			// the tick end moves.
			if (t <= 0.0) {
				t = -0.01;
				label.x += stringWidth / 2;
			}
			if (t >= 1.0) {
				t = 1.01;
				label.x -= stringWidth / 2;
			}
			pr.project(new Point3D(1.01, t, -.01), out);
			v.drawLine(in.x, in.y, out.x, out.y);	// draw the tick through the axis
			if (drawLabels) {
				maxWidth = Math.max(maxWidth, stringWidth);

				if (Graphics2DFallback.strategy.isGraphics2D(v)) {
					// The constructor draws the rotated label itself. The object is not kept.
					final Gr2LabelPainer labelPainer = new Gr2LabelPainer(v, number, label ,stringWidth);

					if (clampFlag) {
						v.drawString(number, label.x - stringWidth / 2, label.y + fm.getHeight() * 2 / 3);
					}
				} else {
					v.drawString(number, label.x - stringWidth / 2, label.y + fm.getHeight() * 2 / 3);
				}
			}
			++i;
			checkBound = true;
		}
		// The title comes last because its offset depends on the widest label measured above.
		if (title != null) drawTitle(v, maxWidth);
	}

	private void drawTitle(final Graphics v, final int maxWidth) {
		final boolean clampFlag = SimpleProjector3D.clampReturnsEarly;
		final Projector pr = chart().projector();
		// These metrics come from the title font, which is set first, so spaceWidth and strWidth
		// are title-font widths.
		v.setFont(style.getFont("title"));
		// If Graphics2D is used, the title painter calls getFontMetrics again and gets these same
		// title-font metrics.
		final FontMetrics fm = v.getFontMetrics();
		final int spaceWidth = fm.stringWidth(" ");

		// The anchor sits beside the middle of the axis. The title painter moves this same Point
		// while it draws.
		final java.awt.Point in = pr.project(new Point3D(1.05, 0.5, -.02));
		final int strWidth = fm.stringWidth(title);

		if (Graphics2DFallback.strategy.isGraphics2D(v)) {
			final Gr2TitlePainter titlePainter = new Gr2TitlePainter(v, in, maxWidth);
			
			// On a Graphics2D context, the painter has already drawn the title, so the ladder and
			// fallback paths below are skipped.
			if (!clampFlag) return;
        }

		if (getTitleType() == 1 || getTitleType() == 0) {
			// The angle is converted to whole degrees, truncated by the cast. For example, π/2
			// becomes 90.
			final LadderTextPainter ltp = new LadderTextPainter(title, (int)(titleAngle * (180 / Math.PI)));
			final Rectangle bounds = ltp.findBounds(v, new Rectangle(in));

			if (getTitleType() == 1) {
				int _height = 0;
				
				final char[] cs = title.toCharArray();
				int i = 0;
				boolean checkBound = !clampFlag;
				int w;

				// With clampReturnsEarly false, this finds the widest character of the title. It
				// then exits with w = maxWidth/2 + 2·spaceWidth + that width; for example, 20 + 8
				// + 9 = 37.
				while (true) {
					if (checkBound) {
						if (i < title.length()) {
							checkBound = false;
							continue;
						}
						w = maxWidth / 2 + spaceWidth * 2 + _height;
						if (!clampFlag) break;
					} else {
						w = Math.max(_height, fm.charWidth(cs[i]));
					}
					_height = w;
					++i;
					checkBound = true;
				}

				// Unflipped titles move left by the full w. Flipped titles move left by w scaled
				// by the sine of the angle.
				final int dx = (int)(Math.floor(w * (flipped ? Math.sin(titleAngle) : 1.0)));
				final int dy = (int)(Math.floor((fm.getHeight() + spaceWidth * 2) * Math.cos(titleAngle)));
				in.x -= bounds.width / 2 + dx;
				in.y += bounds.height / 2 + dy - (flipped ? bounds.height * Math.sin(titleAngle) : 0);
			} else {
				final int dx = (int) Math.floor((maxWidth / 2 + spaceWidth * 2) * Math.cos(titleAngle));
				final int dy = (int) Math.floor((fm.getHeight() + spaceWidth * 2) * -1 * Math.sin(titleAngle));
				in.x -= bounds.width + dx;
				in.y += bounds.height + dy;
				// A title at 0 degrees is moved back up by its own height, which cancels the
				// height added just above.
				if ((int) (titleAngle * (180 / Math.PI)) == 0) {
					in.y -= bounds.height;
				}
			}
			
			ltp.paint(v, new Rectangle(in));
			
			if (!clampFlag) return;
		}

		// This is reached on a non-Graphics2D context when the title type is neither 0 nor 1. The
		// title is then drawn unrotated, below and to the left of the anchor.
		v.drawString(title, in.x - strWidth / 2 - spaceWidth * 3, in.y + fm.getHeight() * 2 / 3 + spaceWidth * 3);

	}

	/**
	 * Draws the title on a Graphics2D context from its constructor. It uses the angles and flipped
	 * flag that drawAxis stored.
	 */
	private class Gr2TitlePainter
	{
		public Gr2TitlePainter(final Graphics v, final java.awt.Point in, final int maxWidth) {
			final boolean clampFlag = SimpleProjector3D.clampReturnsEarly;
			final FontMetrics fm = v.getFontMetrics();

			final int spaceWidth = fm.stringWidth(" ");
			final int strWidth = fm.stringWidth(title);
			final Projector pr = chart().projector();

			double eFactor = 0;

			if (pr instanceof SimpleProjector3D) {
				eFactor = ((SimpleProjector3D)pr).getElevationAngle();
			}

			if (getTitleType() == 1) {
				final int pivotX = in.x;
				final int pivotY = in.y;
				((Graphics2D) v).rotate(labelAngle, pivotX, pivotY);

				// With clampReturnsEarly false, the first matching label type applies its offset
				// and skips the rest. The general offset applies only when the label type is
				// neither 4 nor 3.
				adjust: {
					if (getLabelType() == 4) {
						in.y -= (flipped ? -1 : 1) * (fm.getHeight() + spaceWidth * 2) + (flipped ? 0 : -fm.getHeight() * 2 / 3);

						if (!clampFlag) break adjust;
					}

					if (getLabelType() == 3) {
						in.x -= (maxWidth + spaceWidth * 2 + (flipped ? fm.getHeight() * 2 / 3 : 0));

						if (!clampFlag) break adjust;
					}

					in.x -= (maxWidth / 2 + spaceWidth + fm.getHeight() * 2 / 3) * (flipped ? 1 : -1) * Math.sin(titleAngle);
					in.y += (fm.getHeight() + spaceWidth + fm.getHeight() * 2 / 3) * Math.cos(titleAngle);
				}

				((Graphics2D) v).rotate(-labelAngle, pivotX, pivotY);
				((Graphics2D) v).rotate(titleAngle, in.x, in.y);

				// The text is rotated about the moved anchor and centred on it horizontally.
				v.drawString(title, in.x - strWidth / 2, in.y);
				((Graphics2D) v).rotate(-titleAngle, in.x, in.y);

				if (!clampFlag) return;
			}

			if (getTitleType() == 0) {

				// This branch never changes in.y, so the rotation is undone about the same pivot.
				final int pivotX = in.x;
				((Graphics2D) v).rotate(titleAngle, pivotX, in.y);

				adjust: {
					if (getLabelType() == 3) {
						in.x -= (strWidth + maxWidth + spaceWidth * 3);

						if (!clampFlag) break adjust;
					}
					if (getLabelType() == 4) {
						in.x -= (strWidth + fm.getHeight() + spaceWidth * 3);

						if (!clampFlag) break adjust;
					}
					in.x -= strWidth + spaceWidth * 3 + maxWidth / 2 * Math.cos(titleAngle) - fm.getHeight() * Math.sin(titleAngle);
				}

				v.drawString(title, in.x, in.y + fm.getHeight() / 3);

				((Graphics2D) v).rotate(-titleAngle, pivotX, in.y);

				if (!clampFlag) return;
			}

			// out is the same Point as in.
			final java.awt.Point out = in;

			// Title types other than 0 and 1 end up here and are drawn unrotated, at an offset
			// chosen by label type.
			if (getLabelType() == 3) {
				out.x -= maxWidth + spaceWidth * 3;

				out.x -= strWidth + strWidth / 2 * Math.sin(labelAngle);
				out.y += fm.getHeight() - fm.getHeight() * 2 / 3 * Math.cos(labelAngle);

				if (!clampFlag) {
					v.drawString(title, out.x, out.y);
					return;
				}

			}

			if (getLabelType() == 4) {
				out.x -= strWidth - strWidth / 2 * Math.cos(labelAngle) + ((flipped ? 1 : -1) * (fm.getHeight() + spaceWidth * 3) * Math.sin(labelAngle));
				out.y += fm.getHeight() + (fm.getHeight() * 2 / 3 + spaceWidth * 3) * (flipped ? 1 : -1) * Math.cos(labelAngle);

				if (clampFlag) {
					out.x -= strWidth / 2 + spaceWidth * 3;
					out.y += fm.getHeight() + fm.getHeight() * 2 / 3 + spaceWidth * 3;
				}

			} else {
				out.x -= strWidth / 2 + spaceWidth * 3;
				out.y += fm.getHeight() + fm.getHeight() * 2 / 3 + spaceWidth * 3;
			}

			v.drawString(title, out.x, out.y);
		}
	}

	private class Gr2LabelPainer
	{
		/**
		 * Label type 3 is right-aligned at the anchor, with its baseline a third of the font
		 * height below it. Other label types are centred horizontally, with the baseline
		 * two-thirds of the height below. Label type 4 puts the baseline on the anchor unless
		 * flipped.
		 */
		public Gr2LabelPainer(final Graphics v, final String number, final java.awt.Point in, final int strWidth) {
			final FontMetrics fm = v.getFontMetrics();
			int dx = strWidth;
			int dy = fm.getHeight() / 3;

			if (getLabelType() != 3) {
				dx = strWidth / 2;
				dy = fm.getHeight() * 2 / 3;

				if (getLabelType() == 4) {
					dy = flipped ? dy : 0;
				}
			}
			((Graphics2D) v).rotate(labelAngle, in.x, in.y);
			v.drawString(number, in.x - dx, in.y + dy);
			((Graphics2D) v).rotate(-labelAngle, in.x, in.y);
		}
	}

	/**
	 * These are set by each drawAxis call and read later in the same pass by drawTitle and the
	 * inner painters.
	 */
	private double titleAngle = 0;
	private double labelAngle = 0;
    private boolean flipped = false;

}
