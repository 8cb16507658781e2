/*
 * Renders the X axis of a 3D chart: the axis line from projected point (0,0,0) to (1,0,0), a tick
 * and a label at each scale mark along the y=1 edge, and an optional title near the middle of that
 * edge. drawAxis first stores rotation angles and the flipped flag in fields. It then draws ticks
 * and labels and finally calls drawTitle, which with Graphics2D hands off to an inner title
 * painter. Both inner painters read those fields, so they are valid only after drawAxis has set
 * them in the same pass. getPreferedMargin measures the room that labels and title need, using the
 * same fonts.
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

public class Axis3DX extends Axis3D
{
	private double titleAngle = 0.0D;
	private double labelAngle = 0.0D;
	/**
	 * Set when the atan2 angle in drawAxis is negative or π; the painters use it to place text on
	 * the other side of its anchor.
	 */
	private boolean flipped = false;

	public Axis3DX(AxisMapper mapper)
	{
		super(mapper);
	}

	public void draw(Graphics g)
	{
		// Labels are drawn only outside draft mode; the axis line, the ticks and the title are
		// drawn in both modes.
		drawAxis(g, !chart().isDraftMode());
	}

	private void drawAxis(Graphics g, boolean ignoreMode)
	{
		Graphics2DFallback.strategy.setHints(g, this.style.getRenderingHints());
		Projector projector = chart().projector();
		Point origin = projector.project(new Point3D(0.0D, 0.0D, 0.0D));
		Point vector = projector.project(new Point3D(1.0D, 0.0D, 0.0D));
		Point mark = new Point();
		Point upper = new Point();
		Point labelPos = new Point();
		AxisScale scale = this.mapper.getScale();
		Graphics2DFallback.strategy.setStroke(g, this.style.getStroke());
		g.setColor(this.style.getForeground("axis") == null ? this.style.getForeground() : this.style
				.getForeground("axis"));
		g.drawLine(origin.x, origin.y, vector.x, vector.y);
		Graphics2DFallback.strategy.setStroke(g, null);
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();

		// Reset on every draw so values from an earlier projection do not carry over; with a
		// projector other than SimpleProjector3D all text stays unrotated.
		this.flipped = false;
		this.titleAngle = 0.0D;
		this.labelAngle = 0.0D;
		// Align rotated titles and labels with the projected axis direction
		if ((projector instanceof SimpleProjector3D))
		{
			if ((getTitleType() == 1) || (getLabelType() == 4))
			{
				Point title1 = projector.project(new Point3D(0.0D, 1.0D, 0.0D));
				Point title2 = projector.project(new Point3D(1.0D, 1.0D, 0.0D));
				// atan2 takes the x difference first, so the angle is measured from the screen
				// vertical. Example: if (1,1,0) projects a distance L straight right of (0,1,0),
				// atan2(-L, 0) = -π/2, and the else branch gives rot 0 with flipped true; straight
				// left gives π/2 - π/2 = 0 with flipped false.
				double rot = Math.atan2(title1.x - title2.x, title1.y - title2.y);
				if ((rot < 3.141592653589793D) && (rot >= 0.0D))
				{
					rot = 1.5707963267948966D - rot;
				}
				else
				{
					rot = -(1.5707963267948966D + rot);
					this.flipped = true;
				}
				this.titleAngle = (getTitleType() == 1 ? rot : this.titleAngle);
				this.labelAngle = (getLabelType() == 4 ? rot : this.labelAngle);
			}
			if ((getTitleType() == 0) || (getLabelType() == 3))
			{
				Point label1 = projector.project(new Point3D(0.5D, 0.0D, 0.0D));
				Point label2 = projector.project(new Point3D(0.5D, 2.0D, 0.0D));
				// Uses the projected y direction at the middle of the axis. Example: if (0.5,2,0)
				// projects straight above (0.5,0,0), atan2(0, positive) = 0 and rot = -π/2, so the
				// text reads upward.
				double rot = -1.5707963267948966D - Math.atan2(label1.x - label2.x, label1.y - label2.y);
				this.titleAngle = (getTitleType() == 0 ? rot : this.titleAngle);
				this.labelAngle = (getLabelType() == 3 ? rot : this.labelAngle);
			}
		}

		int markWidth = 0;
		// markWidth ends as the widest label width and offsets the title; in draft mode it stays
		// 0.
		for (int i = 0; i < scale.getMarkCount(); i++)
		{
			String text = scale.getLabelAt(i, chart().getLocale());
			int width = fm.stringWidth(text);
			double markPos = scale.mapMark(i);
			projector.project(new Point3D(markPos, 1.0D, 0.0D), mark);
			// labelPos is projected before markPos is clamped, so edge labels are moved only by
			// the half-width shift below.
			projector.project(new Point3D(markPos, 1.03D, -0.02D), labelPos);
			// At either end the tick's outer point moves just past the range so end ticks lean
			// outward, and the label moves half its width away from the centre so it does not hang
			// over the axis end.
			if (markPos <= 0.0D)
			{
				markPos = -0.01D;
				labelPos.x -= width / 2;
			}
			if (markPos >= 1.0D)
			{
				markPos = 1.01D;
				labelPos.x += width / 2;
			}
			projector.project(new Point3D(markPos, 1.01D, -0.01D), upper);

			g.setColor(this.style.getForeground("ticks") == null ? this.style.getForeground() : this.style
					.getForeground("ticks"));
			g.drawLine(mark.x, mark.y, upper.x, upper.y);

			if (ignoreMode)
			{
				markWidth = Math.max(markWidth, width);
				g.setColor(this.style.getForeground("label") == null ? this.style.getForeground() : this.style
						.getForeground("label"));

				if (Graphics2DFallback.strategy.isGraphics2D(g))
				{
					new Gr2LabelPainer(g, text, labelPos, width);
				}
				else {
					// The label is centred on its point with the baseline 2/3 of a line height
					// below it.
					g.drawString(text, labelPos.x - width / 2, labelPos.y + fm.getHeight() * 2 / 3);
				}
			}
		}
		// In draft mode markWidth is still 0 here, so the title sits closer to the axis.
		if (this.title != null) {
			drawTitle(g, markWidth);
		}
	}

	private void drawTitle(Graphics g, int markWidth)
	{
		Projector projector = chart().projector();
		g.setFont(this.style.getFont("title"));
		FontMetrics fm = g.getFontMetrics();
		// These metrics belong to the title font, because they are read after it is applied.
		int spaceWidth = fm.stringWidth(" ");
		g.setColor(this.style.getColor("title") == null ? this.style.getForeground() : this.style
				.getColor("title"));
		// Anchor just beyond the labels at the middle of the axis.
		Point labelPos = projector.project(new Point3D(0.5D, 1.05D, -0.02D));

		int width = fm.stringWidth(this.title);
		if (Graphics2DFallback.strategy.isGraphics2D(g))
		{
			new Gr2TitlePainter(g, labelPos, markWidth);
			return;
		}
		// Titles of other types are drawn unrotated: left of the anchor by half the width plus
		// three spaces, and below it by 2/3 of a line plus three spaces.
		if ((getTitleType() != 1) && (getTitleType() != 0)) {
			g.drawString(this.title, labelPos.x - width / 2 - spaceWidth * 3, labelPos.y + fm.getHeight() * 2 / 3 + spaceWidth * 3);
		}
		else {
			// 57.29577951308232 is 180/π; the angle is truncated to whole degrees.
			LadderTextPainter lap = new LadderTextPainter(this.title, (int)(this.titleAngle * 57.29577951308232D));
			Rectangle bounds = lap.findBounds(g, new Rectangle(labelPos));
			int offsetX = 0;
			int offsetY = 0;
			if (getTitleType() == 1)
			{
				int maxWidth = 0;
				for (int i = 0; i < this.title.length(); i++) {
					maxWidth = Math.max(maxWidth, fm.charWidth(this.title.toCharArray()[i]));
				}
				// sin scaling applies only when flipped; unflipped, the full offset is used.
				offsetX = (int)Math.floor((markWidth / 2 + spaceWidth * 2 + maxWidth) * (this.flipped ? Math.sin(this.titleAngle) : 1.0D));

				offsetY = (int)Math.floor((fm.getHeight() + spaceWidth * 2) * Math.cos(this.titleAngle));
				labelPos.x -= bounds.width / 2 + offsetX;
				labelPos.y = (int)(labelPos.y + (bounds.height / 2 + offsetY - (this.flipped ? bounds.height * Math.sin(this.titleAngle) : 0.0D)));
			}
			else {
				offsetX = (int)Math.floor((markWidth / 2 + spaceWidth * 2) * Math.cos(this.titleAngle));

				offsetY = (int)Math.floor((fm.getHeight() + spaceWidth * 2) * -1 * Math.sin(this.titleAngle));
				labelPos.x -= bounds.width + offsetX;
				labelPos.y += bounds.height + offsetY;
				// When the truncated angle is 0 degrees, the downward move by the bounds height is
				// undone.
				if ((int)(this.titleAngle * 57.29577951308232D) == 0) {
					labelPos.y -= bounds.height;
				}
			}
			lap.paint(g, new Rectangle(labelPos));
		}
	}

	protected int getPreferedMargin(Graphics g)
	{
		int markWidth = 0;
		g.setFont(getFont());
		FontMetrics f = g.getFontMetrics();
		AxisScale scale = this.mapper.getScale();
		// Label types 4, 3 and 5 add one line height, the widest label, or half the widest label;
		// other types add nothing.
		if (this.labelType == 4) {
			markWidth = Math.max(markWidth, f.getHeight());
		}
		else for (int i = 0; i < scale.getMarkCount(); i++)
		{
			String text = scale.getLabelAt(i, chart().getLocale());
			int width = f.stringWidth(text);
			if (this.labelType == 3) {
				markWidth = Math.max(markWidth, width); } else {
				if (this.labelType != 5) continue;
				markWidth = Math.max(markWidth, width / 2);
			}
		}
		g.setFont(this.style.getFont("title"));
		f = g.getFontMetrics();
		// The title adds one line height for type 1, even with no title; otherwise it adds its
		// width. Example: label type 3, widest label 40, title 60 wide gives 100. The graphics is
		// left with the title font.
		return (this.titleType == 1 ? f.getHeight() : (this.title == null ? 0 : f.stringWidth(this.title))) + markWidth;
	}

	/**
	 * Draws in its constructor. It rotates about labelPos and then by the negative angle about the
	 * same point, so the transform ends as it began.
	 */
	private class Gr2LabelPainer
	{
		public Gr2LabelPainer(Graphics g, String text, Point labelPos, int labelWidth)
		{
			FontMetrics fm = g.getFontMetrics();
			int additionX = 0;
			int additionY = fm.getHeight() / 3;
			// Type 3 text starts at the anchor; other types are centred on it, and flipped type 4
			// puts the baseline on the anchor.
			if (Axis3DX.this.getLabelType() != 3)
			{
				additionX = labelWidth / 2;
				additionY = fm.getHeight() * 2 / 3;
				if (Axis3DX.this.getLabelType() == 4) {
					additionY = Axis3DX.this.flipped ? 0 : additionY;

				}

			}

			((Graphics2D)g).rotate(Axis3DX.this.labelAngle, labelPos.x, labelPos.y);
			g.drawString(text, labelPos.x - additionX, labelPos.y + additionY);
			((Graphics2D)g).rotate(-Axis3DX.this.labelAngle, labelPos.x, labelPos.y);
		}
	}

	private class Gr2TitlePainter
	{
		public Gr2TitlePainter(Graphics g, Point labelPos, int markWidth)
		{
			FontMetrics fm = g.getFontMetrics();
			int spaceWidth = fm.stringWidth(" ");
			int width = fm.stringWidth(Axis3DX.this.title);
			Projector projector = Axis3DX.this.chart().projector();
			double elevationAngle = 0.0D;
			// The elevation angle stays 0 for other projectors and is read only in the label type
			// 3 branch.
			if ((projector instanceof SimpleProjector3D)) {
				elevationAngle = ((SimpleProjector3D)projector).getElevationAngle();
			}
			if (Axis3DX.this.getTitleType() == 1)
			{
				// titlePos is a copy of labelPos, so moving it leaves the pivot of the following
				// rotate calls in place.
				Point titlePos = new Point(labelPos);

				((Graphics2D)g).rotate(Axis3DX.this.labelAngle, labelPos.x, labelPos.y);

				if (Axis3DX.this.getLabelType() == 4)
				{
					// Example with line height 15 and space 4: flipped moves up by 19 - 10 = 9,
					// unflipped moves down by 19.
					titlePos.y -= (Axis3DX.this.flipped ? 1 : -1) * (fm.getHeight() + spaceWidth) - (Axis3DX.this.flipped ? fm.getHeight() * 2 / 3 : 0);
				}
				else if (Axis3DX.this.getLabelType() == 3)
				{
					titlePos.x += markWidth + spaceWidth * 2 + (Axis3DX.this.flipped ? 0 : fm.getHeight() * 2 / 3);
					titlePos.y = (int)(titlePos.y + (Axis3DX.this.flipped ? 0.0D : Math.cos(Axis3DX.this.labelAngle) / 2.0D * Math.cos(elevationAngle) * (fm.getHeight() * 2 / 3)));
				}
				else
				{
					titlePos.x = (int)(titlePos.x + (markWidth / 2 + spaceWidth + fm.getHeight() * 2 / 3) * (Axis3DX.this.flipped ? 1 : -1) * Math.sin(Axis3DX.this.titleAngle));
					titlePos.y = (int)(titlePos.y + (fm.getHeight() + spaceWidth + fm.getHeight() * 2 / 3) * Math.cos(Axis3DX.this.titleAngle));
				}
				((Graphics2D)g).rotate(-Axis3DX.this.labelAngle, labelPos.x, labelPos.y);
				((Graphics2D)g).rotate(Axis3DX.this.titleAngle, titlePos.x, titlePos.y);
				// Rotated about its own position and centred there.
				g.drawString(Axis3DX.this.title, titlePos.x - width / 2, titlePos.y);
				((Graphics2D)g).rotate(-Axis3DX.this.titleAngle, titlePos.x, titlePos.y);
				return;
			}
			if (Axis3DX.this.getTitleType() == 0)
			{
				Point titlePos = new Point(labelPos);

				((Graphics2D)g).rotate(Axis3DX.this.titleAngle, labelPos.x, labelPos.y);

				if (Axis3DX.this.getLabelType() == 3) {
					// Drawing happens while rotated, so these shifts run along the rotated
					// baseline, past the title width, the labels and three spaces.
					titlePos.x -= width + markWidth + spaceWidth * 3;

				}
				else if (Axis3DX.this.getLabelType() == 4) {
					// Type 4 labels extend one line height from the axis, so that replaces
					// markWidth.
					titlePos.x -= width + fm.getHeight() + spaceWidth * 3;

				}
				else
				{
					titlePos.x = (int)(titlePos.x - (width + spaceWidth * 3 + markWidth / 2 * Math.cos(Axis3DX.this.titleAngle) - fm.getHeight() * Math.sin(Axis3DX.this.titleAngle)));
				}

				// Adding a third of a line lowers the baseline so the text sits roughly centred on
				// the anchor line.
				g.drawString(Axis3DX.this.title, titlePos.x, titlePos.y + fm.getHeight() / 3);
				((Graphics2D)g).rotate(-Axis3DX.this.titleAngle, labelPos.x, labelPos.y);
				return;
			}
			// titlePos is the same object as labelPos, not a copy.
			Point titlePos = labelPos;
			if (Axis3DX.this.getLabelType() == 3)
			{
				((Graphics2D)g).rotate(Axis3DX.this.labelAngle, labelPos.x, labelPos.y);
				((Graphics2D)g).rotate(-Axis3DX.this.labelAngle, labelPos.x, labelPos.y);
				titlePos.x -= markWidth + spaceWidth * 3;
				// Shifts left by the full title width, plus half the width times the sine of the
				// label angle.
				titlePos.x = (int)(titlePos.x - (width + width / 2 * Math.sin(Axis3DX.this.labelAngle)));
				titlePos.y = (int)(titlePos.y + (fm.getHeight() - fm.getHeight() * 2 / 3 * Math.cos(Axis3DX.this.labelAngle)));

				g.drawString(Axis3DX.this.title, titlePos.x, titlePos.y);
			}
			else if (Axis3DX.this.getLabelType() == 4)
			{
				titlePos.x = (int)(titlePos.x - (width - width / 2 * Math.cos(Axis3DX.this.labelAngle) + (Axis3DX.this.flipped ? 1 : -1) * (fm.getHeight() + spaceWidth * 3) * Math.sin(Axis3DX.this.labelAngle)));

				titlePos.y = (int)(titlePos.y + (fm.getHeight() + (fm.getHeight() * 2 / 3 + spaceWidth * 3) * (Axis3DX.this.flipped ? 1 : -1) * Math.cos(Axis3DX.this.labelAngle)));

				g.drawString(Axis3DX.this.title, titlePos.x, titlePos.y);
			}
			else
			{
				// Unrotated, left of the anchor by half the width plus three spaces, and below by
				// 5/3 of a line plus three spaces.
				titlePos.x -= width / 2 + spaceWidth * 3;
				titlePos.y += fm.getHeight() + fm.getHeight() * 2 / 3 + spaceWidth * 3;
				g.drawString(Axis3DX.this.title, titlePos.x, titlePos.y);
			}
		}
	}
}
