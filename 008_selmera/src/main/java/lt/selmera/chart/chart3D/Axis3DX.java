/*
 * Draws the X axis of a 3D chart: the axis line from projected (0,0,0) to (1,0,0), then a tick and
 * an optional label for each scale mark, then an optional title. Every position comes from
 * chart().projector(), which maps unit-cube coordinates to screen points. drawTicks stores
 * titleAngle, labelAngle and flipped in fields, and drawTitle and the two inner painter classes
 * read them, so drawTicks must run first in each draw. With Graphics2D the inner painters draw
 * rotated text. Without it, labels use plain drawString and the title uses a LadderTextPainter or
 * plain drawString.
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

public class Axis3DX extends Axis3D {
  /**
   * Angles are in radians and are recomputed on each draw. They stay zero unless the projector is
   * a SimpleProjector3D and the title or label type asks for alignment.
   */
  private double titleAngle = 0;
  private double labelAngle = 0;
  /**
   * Set when the text angle was taken as -(PI/2 + a). The painters read it to choose the sign of
   * their offsets.
   */
  private boolean flipped = false;

  public Axis3DX(AxisMapper mapper) {
    super(mapper);
  }

  @Override
  public void draw(Graphics g) {
    // Draft mode skips only the labels; the axis line, ticks and title are still drawn.
    drawTicks(g, !chart().isDraftMode());
  }

  private void drawTicks(Graphics g, boolean drawLabels) {
    Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
    Projector projector = chart().projector();
    Point p0 = projector.project(new Point3D(0, 0, 0));
    Point p1 = projector.project(new Point3D(1, 0, 0));
    Point p = new Point();
    Point p2 = new Point();
    Point tl = new Point();
    AxisScale scale = mapper.getScale();
    Graphics2DFallback.strategy.setStroke(g, style.getStroke());
    g.setColor(style.getForeground());
    g.drawLine(p0.x, p0.y, p1.x, p1.y);
    Graphics2DFallback.strategy.setStroke(g, null);
    g.setFont(getFont());
    FontMetrics fm = g.getFontMetrics();
    // Reset on every pass so angles from an earlier projector or type setting are not reused.
    titleAngle = 0;
    labelAngle = 0;
    flipped = false;
    if (projector instanceof SimpleProjector3D) {
      double angle = 0;
      if (getTitleType() == 1 || getLabelType() == 4) {
        // Align text with the projected X axis direction
        Point point_ = projector.project(new Point3D(0, 1, 0));
        Point point_1 = projector.project(new Point3D(1, 1, 0));
        // Example: if the axis runs right on screen by d pixels, atan2(-d, 0) = -PI/2 < 0, so
        // angle = 0 and flipped is true. If it runs left, atan2(d, 0) = PI/2, so angle = 0 with
        // flipped false. Because atan2 returns values in (-PI, PI], the >= PI test only catches
        // exactly PI.
        double angle_ = Math.atan2(point_.x - point_1.x, point_.y - point_1.y);
        if (angle_ >= Math.PI || angle_ < 0) {
          angle = -(Math.PI / 2 + angle_);
          flipped = true;
        } else {
          angle = Math.PI / 2 - angle_;
          if (BarSeries3D.controlFlag != 0) {
            angle = -(Math.PI / 2 + angle_);
            flipped = true;
          }
        }
        titleAngle = getTitleType() == 1 ? angle : titleAngle;
        labelAngle = getLabelType() == 4 ? angle : labelAngle;
      }
      if (getTitleType() == 0 || getLabelType() == 3) {
        // Align text with the projected depth direction
        Point point_ = projector.project(new Point3D(0.5, 0, 0));
        Point point_1 = projector.project(new Point3D(0.5, 2, 0));
        // Example: if depth points straight up on screen, atan2(0, d) = 0 and angle = -PI/2, a
        // quarter turn counter-clockwise in Graphics2D's y-down space.
        angle = -(Math.PI / 2 + Math.atan2(point_.x - point_1.x, point_.y - point_1.y));
        titleAngle = getTitleType() == 0 ? angle : titleAngle;
        labelAngle = getLabelType() == 3 ? angle : labelAngle;
      }
    }
    int maxWidth = 0;
    for (int i = 0; i < scale.getMarkCount(); i++) {
      String label = scale.getLabelAt(i);
      int stringWidth = fm.stringWidth(label);
      double mark = scale.mapMark(i);
      // p is the tick start at depth 1 on the floor. p2 is the label anchor, placed slightly
      // further out and lower.
      projector.project(new Point3D(mark, 1, 0), p);
      projector.project(new Point3D(mark, 1.03, -0.02), p2);
      // Push the end labels and ticks outward
      if (mark <= 0) {
        mark = -0.01;
        p2.x -= stringWidth / 2;
      }
      if (mark >= 1) {
        mark = 1.01;
        p2.x += stringWidth / 2;
      }
      projector.project(new Point3D(mark, 1.01, -0.01), tl);
      g.drawLine(p.x, p.y, tl.x, tl.y);
      if (drawLabels) {
        // maxWidth grows only while labels are drawn, so in draft mode the title offsets use 0.
        maxWidth = Math.max(maxWidth, stringWidth);
        if (Graphics2DFallback.strategy.isGraphics2D(g)) {
          // The constructor does the drawing; the object itself is discarded.
          new Gr2LabelPainer(g, label, p2, stringWidth);
          if (BarSeries3D.controlFlag != 0) {
            g.drawString(label, p2.x - stringWidth / 2, p2.y + fm.getHeight() * 2 / 3);
          }
        } else {
          // Centred on the anchor, with the baseline two thirds of a line height below it.
          g.drawString(label, p2.x - stringWidth / 2, p2.y + fm.getHeight() * 2 / 3);
        }
      }
    }
    if (title != null) {
      drawTitle(g, maxWidth);
    }
  }

  private void drawTitle(Graphics g, int maxWidth) {
    Projector projector = chart().projector();
    // The metrics are read after the title font is set, so delta and width are measured with the
    // title font.
    g.setFont(style.getFont("title"));
    FontMetrics fm = g.getFontMetrics();
    // The width of one space in the title font serves as the padding unit for every offset below.
    int delta = fm.stringWidth(" ");
    Point title_loc = projector.project(new Point3D(0.5, 1.05, -0.02));
    int width = fm.stringWidth(title);
    if (Graphics2DFallback.strategy.isGraphics2D(g)) {
      // Gr2TitlePainter moves title_loc in place, because its titleLoc is the same object. When
      // execution continues past this point, the later paths start from the already shifted point.
      new Gr2TitlePainter(g, title_loc, maxWidth);
      if (BarSeries3D.controlFlag == 0)
        return;
    }
    if (getTitleType() == 1 || getTitleType() == 0) {
      // The angle is passed in whole degrees, truncated toward zero: -0.5 rad is -28.6 degrees and
      // becomes -28.
      LadderTextPainter titleText = new LadderTextPainter(title, (int) (titleAngle * (180 / Math.PI)));
      Rectangle bounds = titleText.findBounds(g, new Rectangle(title_loc));
      if (getTitleType() == 1) {
        int titleWidth = 0;
        char titleChars[] = title.toCharArray();
        for (int i = 0; i < title.length(); i++)
          titleWidth = Math.max(titleWidth, fm.charWidth(titleChars[i]));
        // Widest single character plus half the widest label plus two spaces. Example: 8 + 40/2 +
        // 2*4 = 36.
        titleWidth += maxWidth / 2 + delta * 2;
        if (BarSeries3D.controlFlag == 0) {
          // The full titleWidth is used unless flipped; when flipped it is scaled by
          // sin(titleAngle).
          int dX0 = (int) Math.floor(titleWidth * (!flipped ? 1 : Math.sin(titleAngle)));
          int dY0 = (int) Math.floor((fm.getHeight() + delta * 2) * ((double) Math.cos(titleAngle)));
          title_loc.x -= (bounds.width / 2 + dX0);
          title_loc.y += (bounds.height / 2 + dY0 - (flipped ? bounds.height * Math.sin(titleAngle) : 0));
        }
      } else {
        int dX = (int) Math.floor((maxWidth / 2 + delta * 2) * Math.cos(titleAngle));
        int dY = (int) Math.floor((fm.getHeight() + delta * 2) * -1 * Math.sin(titleAngle));
        title_loc.x -= (bounds.width + dX);
        title_loc.y += (bounds.height + dY);
        // At a truncated angle of 0 degrees the bounds height is taken back off, so the text is
        // not pushed down by its own height.
        if ((int) (titleAngle * (180 / Math.PI)) == 0) {
          title_loc.y -= bounds.height;
        }
      }
      titleText.paint(g, new Rectangle(title_loc));
      if (BarSeries3D.controlFlag == 0)
        return;
    }
    // Plain unrotated title, centred on the anchor and shifted three spaces left and down.
    g.drawString(title, title_loc.x - width / 2 - delta * 3, title_loc.y + fm.getHeight() * 2 / 3 + delta * 3);
  }

  /**
   * Draws one tick label rotated by labelAngle around its anchor, then applies the opposite
   * rotation so later drawing uses the earlier transform.
   */
  private class Gr2LabelPainer {
    public Gr2LabelPainer(Graphics g, String label, Point tl, int stringWidth) {
      FontMetrics fm = g.getFontMetrics();
      int dx = 0;
      // Label type 3 starts the text at the anchor with the baseline a third of a line down. Other
      // types centre the text, and type 4 when flipped puts the baseline on the anchor.
      int dy = fm.getHeight() / 3;
      if (getLabelType() != 3) {
        dx = stringWidth / 2;
        dy = fm.getHeight() * 2 / 3;
        if (getLabelType() == 4) {
          dy = flipped ? 0 : dy;
        }
      }
      ((Graphics2D) g).rotate(labelAngle, tl.x, tl.y);
      g.drawString(label, tl.x - dx, tl.y + dy);
      ((Graphics2D) g).rotate(-labelAngle, tl.x, tl.y);
    }
  }

  /**
   * Draws the title with Graphics2D rotation, choosing placement first by title type and then by
   * label type.
   */
  private class Gr2TitlePainter {
    public Gr2TitlePainter(Graphics g, Point title_loc, int maxWidth) {
      FontMetrics fm = g.getFontMetrics();
      int delta = fm.stringWidth(" ");
      int width = fm.stringWidth(title);
      Projector projector = chart().projector();
      double elevation = 0;
      if (projector instanceof SimpleProjector3D) {
        // Only the label type 3 branch reads the elevation. For other projectors it stays 0, so
        // cos(elevation) is 1.
        elevation = ((SimpleProjector3D) projector).getElevationAngle();
      }
      if (getTitleType() == 1) {
        Point titleLoc = title_loc;
        int pivotX = title_loc.x;
        int pivotY = title_loc.y;
        ((Graphics2D) g).rotate(labelAngle, pivotX, pivotY);
        if (getLabelType() == 4) {
          titleLoc.y -= (flipped ? 1 : -1) * (fm.getHeight() + delta) - (flipped ? fm.getHeight() * 2 / 3 : 0);
        } else if (getLabelType() == 3) {
          titleLoc.x += maxWidth + delta * 2 + (flipped ? 0 : fm.getHeight() * 2 / 3);
          titleLoc.y += (flipped ? 0 : Math.cos(labelAngle) / 2 * Math.cos(elevation)) * (fm.getHeight() * 2 / 3);
        } else {
          titleLoc.x += (maxWidth / 2 + delta + fm.getHeight() * 2 / 3) * (flipped ? 1 : -1) * Math.sin(titleAngle);
          titleLoc.y += (fm.getHeight() + delta + fm.getHeight() * 2 / 3) * Math.cos(titleAngle);
        }
        ((Graphics2D) g).rotate(-labelAngle, pivotX, pivotY);
        ((Graphics2D) g).rotate(titleAngle, titleLoc.x, titleLoc.y);
        // The text is rotated about its own shifted anchor and centred on it with width / 2.
        g.drawString(title, titleLoc.x - width / 2, titleLoc.y);
        ((Graphics2D) g).rotate(-titleAngle, titleLoc.x, titleLoc.y);
        if (BarSeries3D.controlFlag == 0)
          return;
      }
      if (getTitleType() == 0) {
        Point titleLoc = title_loc;
        int pivotX = title_loc.x;
        ((Graphics2D) g).rotate(titleAngle, pivotX, title_loc.y);
        if (getLabelType() == 3) {
          // Moves the anchor left by the title width plus the widest label and three spaces, so
          // the title ends before the labels.
          titleLoc.x -= (width + maxWidth + delta * 3);
        } else if (getLabelType() == 4) {
          titleLoc.x -= (width + fm.getHeight() + delta * 3);
        } else {
          titleLoc.x -= ((width + delta * 3 + maxWidth / 2 * Math.cos(titleAngle)) - fm.getHeight()
            * Math.sin(titleAngle));
        }
        g.drawString(title, titleLoc.x, titleLoc.y + fm.getHeight() / 3);
        ((Graphics2D) g).rotate(-titleAngle, pivotX, title_loc.y);
        if (BarSeries3D.controlFlag == 0)
          return;
      }
      // Reached for title types other than 0 and 1, or when BarSeries3D.controlFlag is nonzero.
      Point titleLoc = title_loc;
      if (getLabelType() == 3) {
        titleLoc.x -= (maxWidth + delta * 3);
        titleLoc.x -= (width + width / 2 * Math.sin(labelAngle));
        // For label type 3, the vertical shift shrinks as cos(labelAngle) grows. At angle 0 it is
        // one line height minus two thirds of one.
        titleLoc.y += (fm.getHeight() - fm.getHeight() * 2 / 3 * Math.cos(labelAngle));
        if (BarSeries3D.controlFlag == 0) {
          g.drawString(title, titleLoc.x, titleLoc.y);
          return;
        }
      }
      if (getLabelType() == 4) {
        titleLoc.x -= (width - width / 2 * Math.cos(labelAngle)
          + (flipped ? 1 : -1) * (fm.getHeight() + delta * 3) * Math.sin(labelAngle));
        titleLoc.y += (fm.getHeight() + (fm.getHeight() * 2 / 3 + delta * 3) * (flipped ? 1 : -1)
          * Math.cos(labelAngle));
        if (BarSeries3D.controlFlag != 0) {
          titleLoc.x -= (width / 2 + delta * 3);
          titleLoc.y += (fm.getHeight() + fm.getHeight() * 2 / 3 + delta * 3);
        }
      } else {
        // Offset left by half the width plus three spaces and down by one and two thirds lines
        // plus three spaces.
        titleLoc.x -= (width / 2 + delta * 3);
        titleLoc.y += (fm.getHeight() + fm.getHeight() * 2 / 3 + delta * 3);
      }
      g.drawString(title, titleLoc.x, titleLoc.y);
    }
  }
}
