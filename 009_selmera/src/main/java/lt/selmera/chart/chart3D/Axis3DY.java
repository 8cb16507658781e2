/*
 * Draws the Y axis of a 3D chart: the axis line from the projected origin to model point (0,1,0),
 * one tick and label per scale mark along the x=1 edge, and an optional title; it also estimates
 * the margin the axis needs. Each drawAxis call first resets the shared fields titleAngle,
 * labelAngle and reversed, then, under a SimpleProjector3D, derives them from the screen slope of
 * projected edges. drawTitle and the two inner painter classes read those fields, so they are only
 * valid after that step in the same call. With Graphics2D, text is rotated around its anchor,
 * drawn, and the rotation is undone; otherwise it is drawn flat or through LadderTextPainter.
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
import lt.selmera.chart.util.LinkComponentBase;

public class Axis3DY extends Axis3D
{
   /**
    * Rotation in radians; it stays 0 unless a SimpleProjector3D is in use and the title type is 1
    * or 0.
    */
   private double titleAngle = 0.0;
   private double labelAngle = 0.0;
   /**
    * Set when the projected Y edge runs against the clockwise range [0, π) or when UPSIDE_DOWN
    * holds; it flips the signs of several title and label offsets.
    */
   private boolean reversed = false;

   public Axis3DY(AxisMapper mapper)
   {
      super(mapper);
   }

   public void draw(Graphics g)
   {
      // Labels are drawn only when the chart is not in draft mode; ticks and the axis line are
      // always drawn.
      drawAxis(g, !chart().isDraftMode());
   }

   public void drawAxis(Graphics g, boolean lblen)
   {
      Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

      Projector projector = chart().projector();
      Point p1 = projector.project(new Point3D(0.0, 0.0, 0.0));
      Point p2 = projector.project(new Point3D(0.0, 1.0, 0.0));

      Point pc1 = new Point();
      Point pc2 = new Point();
      Point pt = new Point();

      
      AxisScale scale = mapper.getScale();

      Graphics2DFallback.strategy.setStroke(g, style.getStroke());
      // When no "axis" colour is set, the general foreground colour is used.
      g.setColor(style.getForeground("axis") == null ? style.getForeground() : style.getForeground("axis"));
      g.drawLine(p1.x, p1.y, p2.x, p2.y);
      // Resets the stroke so that ticks use the default stroke, not the axis stroke.
      Graphics2DFallback.strategy.setStroke(g, null);

      g.setFont(getFont());
      FontMetrics fm = g.getFontMetrics();
      // Tracks the widest label in pixels and is passed to drawTitle; it stays 0 when labels are
      // off.
      int tooBig = 0;
      titleAngle = 0.0; //default value
      labelAngle = 0.0; //default value
      reversed = false;

      //Check if this axis is orthogonal or parallel to others 
      if (projector instanceof SimpleProjector3D)
      {
         //Slope of X
         double alpha1 = 0.0;
         //slope of Z
         double alpha2 = 0.0;
         // Title type 1 and label type 4 follow the Y edge at x=1.
         if (getTitleType() == 1 || getLabelType() == 4)
         {
            Point p = projector.project(new Point3D(1.0, 0.0, 0.0));
            Point p_0 = projector.project(new Point3D(1.0, 1.0, 0.0));

            // atan2 takes (dx, dy), so the angle is measured from the screen vertical. A Y edge
            // drawn straight up gives dx=0 and dy>0, so slope is 0 and alpha is π/2.
            double slope = Math.atan2(p.x - p_0.x, p.y - p_0.y);
            double alpha;
            //Clockwise positive direction
            if (slope < Math.PI && slope >= 0)
            {
               alpha = Math.PI / 2 - slope;
               if (LinkComponentBase.UPSIDE_DOWN)
               {
                  alpha = -(Math.PI / 2 + slope);
                  reversed = true;
               }
            } else
            {
               alpha = -(Math.PI / 2 + slope);
               reversed = true;
            }
            titleAngle = getTitleType() == 1 ? alpha : titleAngle;
            labelAngle = getLabelType() == 4 ? alpha : labelAngle;
         }
         // Title type 0 and label type 3 follow the projected X direction.
         if (getTitleType() == 0 || getLabelType() == 3)
         {

            Point p = projector.project(new Point3D(0.0, .5, 0.0));
            Point p_0 = projector.project(new Point3D(2.0, .5, 0.0));

            // If X projects straight left, dx>0 and dy=0, so atan2 is π/2 and alpha is 0, which
            // leaves the text horizontal.
            double alpha = Math.PI / 2 - Math.atan2(p.x - p_0.x, p.y - p_0.y);
            titleAngle = getTitleType() == 0 ? alpha : titleAngle;
            labelAngle = getLabelType() == 3 ? alpha : labelAngle;
         }
      }


      for (int i = 0; i < scale.getMarkCount(); i++)
      {
         String label = scale.getLabelAt(i, chart().getLocale());
         int width = fm.stringWidth(label);
         double position = scale.mapMark(i);
         projector.project(new Point3D(1, position, 0), pc1);
         // The label anchor is pushed beyond the tick, 0.03 outward in x and 0.02 toward negative
         // z.
         projector.project(new Point3D(1.03, position, -0.02), pt);
         if (LinkComponentBase.UPSIDE_DOWN)
         {
            // This leaves the whole method, so in that mode no tick, label or title is drawn.
            return;
         }

         // End marks are clamped just outside [0,1] for the tick end, and their label moves half
         // its width inward. For example, a 40-pixel label moves 20 pixels.
         if (position <= 0)
         {
            position = -0.01;
            pt.x += width / 2;
         }
         if (position >= 1)
         {
            position = 1.01;
            pt.x -= width / 2;
         }
         projector.project(new Point3D(1.01, position, -0.01), pc2);
         g.setColor(style.getForeground("ticks") == null ? style.getForeground() : style.getForeground("ticks"));
         g.drawLine(pc1.x, pc1.y, pc2.x, pc2.y);
         if (lblen)
         {
            tooBig = Math.max(tooBig, width);
            g.setColor(style.getForeground("label") == null ? style.getForeground() : style.getForeground("label"));

            //Rotation support
            if (Graphics2DFallback.strategy.isGraphics2D(g))
            {
               // Constructing the painter does the drawing itself, and it restores the rotation
               // before it returns.
               new Gr2LabelPainer(g, label, pt, width);
               if (LinkComponentBase.UPSIDE_DOWN)
               {
                  g.drawString(label, pt.x - width / 2, pt.y + fm.getHeight() * 2 / 3);
               }
            } else
            {
               // Without rotation, the label is centred on pt with its baseline two-thirds of a
               // line height below it.
               g.drawString(label, pt.x - width / 2, pt.y + fm.getHeight() * 2 / 3);
            }
         }
         if (LinkComponentBase.UPSIDE_DOWN)
         {
            break;
         }
      }
      if (title != null)
      {
         drawTitle(g, tooBig);
      }
   }

   private void drawTitle(Graphics g, int maxLabelWidth)
   {
      Projector projector = chart().projector();
      // fm is taken after the title font is set, so space and titleWidth use the title font.
      g.setFont(style.getFont("title"));
      FontMetrics fm = g.getFontMetrics();
      int space = fm.stringWidth(" ");
      g.setColor(style.getColor("title") == null ? style.getForeground() : style.getColor("title"));

      // The title is anchored at mid-height, beyond the label anchors at x=1.05.
      Point pt = projector.project(new Point3D(1.05, 0.5, -0.02));
      int titleWidth = fm.stringWidth(title);

      // Fall back:
      // Apply transforms to position only if rotation supported
      if (Graphics2DFallback.strategy.isGraphics2D(g))
      {
         // The painter moves pt itself, and in UPSIDE_DOWN mode the code below starts from that
         // moved point.
         new Gr2TitlePainter(g, pt, maxLabelWidth);
         if (!LinkComponentBase.UPSIDE_DOWN)
         {
            return;
         }
      }


      // Fall back:
      // if two-dimensional rotation support

      if (getTitleType() == 1 || getTitleType() == 0)
      {
         // LadderTextPainter takes whole degrees, truncated; for example π/2 becomes 90.
         LadderTextPainter ladderTextPainter =
              new LadderTextPainter(title, (int) (titleAngle * (180 / Math.PI)));

         Rectangle r = ladderTextPainter.findBounds(g, new Rectangle(pt));

         if (getTitleType() == 1)
         {
            int maxCharacterWidth = 0;
            char[] chars = title.toCharArray();
            for (int i = 0; i < title.length(); i++)
            {
               maxCharacterWidth = Math.max(maxCharacterWidth, fm.charWidth(chars[i]));
               if (LinkComponentBase.UPSIDE_DOWN)
               {
                  break;
               }
            }

            // The offset is half the widest label plus two spaces plus the widest character. For
            // example, 40/2 + 2·4 + 9 = 37 pixels; when reversed, it is scaled by sin(titleAngle).
            double dFinalWidth = maxLabelWidth / 2 + space * 2 + maxCharacterWidth;
            int left = (int) Math.floor(dFinalWidth * (reversed ? Math.sin(titleAngle) : 1));
            int top = (int) Math.floor((fm.getHeight() + space * 2) * Math.cos(titleAngle));

            pt.x -= r.width / 2 + left;
            pt.y += r.height / 2 + top - (reversed ? r.height * Math.sin(titleAngle) : 0);

         } else
         {
            // For type 0, the horizontal offset scales by cos and the vertical offset by -sin of
            // the angle, so at angle 0 there is no vertical offset.
            int left = (int) Math.floor((maxLabelWidth / 2 + space * 2) * Math.cos(titleAngle));
            int top = (int) Math.floor((fm.getHeight() + space * 2) * -1 * Math.sin(titleAngle));
            pt.x -= r.width + left;
            pt.y += r.height + top;
            // A title that truncates to 0 degrees drops the extra height shift and stays level
            // with the anchor.
            if ((int) (titleAngle * (180 / Math.PI)) == 0)
            {
               pt.y -= r.height;
            }
         }
         ladderTextPainter.paint(g, new Rectangle(pt));
         if (!LinkComponentBase.UPSIDE_DOWN)
         {
            return;
         }
      }
      // This last fallback draws flat text, left of centre and three spaces down.
      g.drawString(title, pt.x - titleWidth / 2 - space * 3, pt.y + fm.getHeight() * 2 / 3 + space * 3);
   }

   /**
    * The label part is one line height for label type 4, the widest label for type 3, half the
    * widest label for type 5, and 0 otherwise. The title adds its line height for title type 1,
    * otherwise its width, or 0 when null. The title font is left set on g.
    */
   protected int getPreferedMargin(Graphics g)
   {
      int max = 0;

      g.setFont(getFont());
      FontMetrics fm = g.getFontMetrics();
      AxisScale scale = mapper.getScale();
      if (labelType == 4)
      {
         max = Math.max(max, fm.getHeight());
      } else
      {
         for (int i = 0; i < scale.getMarkCount(); i++)
         {
            int width = fm.stringWidth(scale.getLabelAt(i, chart().getLocale()));
            if (labelType == 3)
            {
               max = Math.max(max, width);
               if (LinkComponentBase.UPSIDE_DOWN)
               {
                  break;
               }
            }
            if (labelType == 5)
            {
               max = Math.max(max, width / 2);
            }
         }
      }
      g.setFont(style.getFont("title"));
      fm = g.getFontMetrics();
      if (titleType == 1)
      {
         return max + fm.getHeight();
      }
      return max + (title == null ? 0 : fm.stringWidth(title));
   }

   private class Gr2LabelPainer
   {
      // Construct rotated label
      public Gr2LabelPainer(Graphics g, String label, Point pt, int width)
      {
         // Rotate text
         FontMetrics fm = g.getFontMetrics();

         int shiftX = width;
         int shiftY = fm.getHeight() / 3;

         // Label type 3 ends at the anchor with its baseline one-third of a line height below it;
         // other types are centred with the baseline two-thirds below. Type 4 keeps that drop only
         // when reversed.
         if (getLabelType() != 3)
         {
            shiftX = width / 2;
            shiftY = fm.getHeight() * 2 / 3;


            if (getLabelType() == 4)
            {
               shiftY = reversed ? shiftY : 0;
            }
         }

         ((Graphics2D) g).rotate(labelAngle, pt.x, pt.y);
         g.drawString(label, pt.x - shiftX, pt.y + shiftY);
         ((Graphics2D) g).rotate(-labelAngle, pt.x, pt.y);

      }

   }

   private class Gr2TitlePainter
   {
      // Rotate title and position it with consideration of labels
      public Gr2TitlePainter(Graphics g, Point pt, int maxLabelWidth)
      {
         // Rotate text
         FontMetrics fm = g.getFontMetrics();

         int space = fm.stringWidth(" ");
         int titleWidth = fm.stringWidth(title);

         //Rotated both labels and title

         Point pt_ = pt;

         // Pre-position text
         if (getTitleType() == 1)
         {
            int pivotX = pt.x;
            int pivotY = pt.y;
            ((Graphics2D) g).rotate(labelAngle, pivotX, pivotY);
            if (getLabelType() == 4)
            {
               pt_.y -= (reversed ? -1 : 1) * (fm.getHeight() + space * 2) +
               (reversed ? 0 : -fm.getHeight() * 2 / 3);

            } else if (getLabelType() == 3)
            {
               pt_.x -= maxLabelWidth + space * 2 + (reversed ? fm.getHeight() * 2 / 3 : 0);

            } else
            {
               pt_.x -= (maxLabelWidth / 2 + space + fm.getHeight() * 2 / 3) * (reversed ? 1 : -1) * Math.sin(titleAngle);
               pt_.y += (fm.getHeight() + space + fm.getHeight() * 2 / 3) * Math.cos(titleAngle);
            }
            ((Graphics2D) g).rotate(-labelAngle, pivotX, pivotY);

            // Rotate title separately
            ((Graphics2D) g).rotate(titleAngle, pt_.x, pt_.y);
            // The title is centred horizontally on pt_ and rotated by titleAngle around it.
            g.drawString(title, pt_.x - titleWidth / 2, pt_.y);
            ((Graphics2D) g).rotate(-titleAngle, pt_.x, pt_.y);

            if (!LinkComponentBase.UPSIDE_DOWN)
            {
               return;
            }
         }
         if (getTitleType() == 0)
         {

            int pivotX = pt.x;
            ((Graphics2D) g).rotate(titleAngle, pivotX, pt.y);


            if (getLabelType() == 3)
            {
               // The title ends left of the labels: its own width, the widest label and three
               // spaces.
               pt_.x -= titleWidth + maxLabelWidth + space * 3;

            } else if (getLabelType() == 4)
            {
               pt_.x -= titleWidth + fm.getHeight() + space * 3;
            } else
            {
               pt_.x -= titleWidth + space * 3 + maxLabelWidth / 2 * Math.cos(titleAngle) - fm.getHeight() * Math.sin(titleAngle);
            }
            g.drawString(title, pt_.x, pt_.y + fm.getHeight() / 3);
            ((Graphics2D) g).rotate(-titleAngle, pivotX, pt.y);

            if (!LinkComponentBase.UPSIDE_DOWN)
            {
               return;
            }
         }
         // For other title types, the text is placed from the label layout and drawn without
         // rotation.
         pt_ = pt;
         if (getLabelType() == 3)
         {
            pt_.x -= maxLabelWidth + space * 3;


            // The shift uses labelAngle, not titleAngle.
            pt_.x -= titleWidth + titleWidth / 2 * Math.sin(labelAngle);
            pt_.y += fm.getHeight() - fm.getHeight() * 2 / 3 * Math.cos(labelAngle);
            if (!LinkComponentBase.UPSIDE_DOWN)
            {
               g.drawString(title, pt_.x, pt_.y);
               return;
            }
         }
         if (getLabelType() == 4)
         {
            pt_.x -= titleWidth - titleWidth / 2 * Math.cos(labelAngle) + (reversed ? 1 : -1) * (fm.getHeight() + space * 3) * Math.sin(labelAngle);
            // reversed flips which side of the labels the title lands on.
            pt_.y += fm.getHeight() + (fm.getHeight() * 2 / 3 + space * 3) * (reversed ? 1 : -1) * Math.cos(labelAngle);
            if (LinkComponentBase.UPSIDE_DOWN)
            {
               pt_.x -= titleWidth / 2 + space * 3;
               pt_.y += fm.getHeight() + fm.getHeight() * 2 / 3 + space * 3;
            }
         } else
         {
            pt_.x -= titleWidth / 2 + space * 3;
            pt_.y += fm.getHeight() + fm.getHeight() * 2 / 3 + space * 3;
         }

         g.drawString(title, pt_.x, pt_.y);
      }

   }
}
