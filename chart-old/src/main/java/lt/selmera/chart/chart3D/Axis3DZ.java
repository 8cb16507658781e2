/*
 * Draws the Z axis of a 3D chart from projected (0,0,0) to (0,0,1), with a tick and a
 * right-aligned label for each scale mark at x=1, y=0. Title type 0 puts the title in place of the
 * last mark's label, so it only appears when labels are drawn. Title type 1 on a Graphics2D draws
 * the title rotated along the projected cube edge from (1,0,0) to (1,0,1). The angle and flipped
 * flag for it are computed locally in drawAxis and passed to the painter. Other title types, or
 * title type 1 on a plain Graphics, draw no title here.
 */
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

public class Axis3DZ extends Axis3D {

    public Axis3DZ(AxisMapper mapper) {
        super(mapper);
    }

    /**
     * {@inheritDoc}
     */
    public void draw(Graphics g) {
        // Draft mode skips labels, which with title type 0 also drops the title.
        drawAxis(g, !chart().isDraftMode());
    }

    /**
     * {@inheritDoc}
     */
    public void drawAxis(Graphics g, boolean doDrawLabels) {
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

        Projector p = chart().projector();
        Point p0 = p.project(new Point3D(0, 0, 0));
        Point p1 = p.project(new Point3D(0, 0, 1));

        Point l1 = new Point();
        Point l2 = new Point();
        Point sl = new Point();
        AxisScale scale = mapper.getScale();

        Graphics2DFallback.strategy.setStroke(g, style.getStroke());
        g.setColor(style.getForeground());
        g.drawLine(p0.x, p0.y, p1.x, p1.y);
        Graphics2DFallback.strategy.setStroke(g, null);

        // if drafting do not draw labels, lines only
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        // One space width is the unit for label and title gaps.
        int commaW = fm.stringWidth(" ");
        int longestLabel = 0;

        // Local to each call, so every draw starts from zero and unflipped. Only a
        // SimpleProjector3D with title type 1 or label type 4 changes them.
        double titleAngle = 0d;
        double labelAngle = 0d;
        boolean flipped = false;


        if ((p instanceof SimpleProjector3D)) {
            if ((getTitleType() == 1) || (getLabelType() == 4)) {
                Point q1 = p.project(new Point3D(1, 0, 0));
                Point q2 = p.project(new Point3D(1, 0, 1));

                //get angle between x and z axes
                double yaw = Math.atan2(q1.x - q2.x, q1.y - q2.y);


                double angle = 0;
                // yaw is measured from the screen's downward y axis. Yaw in [0, π) maps to π/2 -
                // yaw, e.g. π/3 gives π/6; any other yaw maps to -(π/2 + yaw) and sets flipped.
                if (yaw < Math.PI && yaw >= 0) {
                    angle = (Math.PI / 2 - yaw);
                } else {
                    angle = -(Math.PI / 2 + yaw);
                    flipped = true;
                }


                //set specific angle.
                titleAngle = (getTitleType() == 1) ? angle : titleAngle;
                labelAngle = (getLabelType() == 4) ? angle : labelAngle;
            }
        }

        String s = null;
        int n = scale.getMarkCount();
        for (int i = 0; i < n; i++) {
            s = scale.getLabelAt(i);
            int width = fm.stringWidth(s);

            // For title type 0, the last mark's label is replaced by the title in the title font.
            // width is measured again on the title in that font. The title font stays set after
            // the loop.
            if (getTitleType() == 0) {
                if ((i + 1 == scale.getMarkCount()) && (title != null)) {
                    s = title;
                    g.setFont(style.getFont("title"));
                    fm = g.getFontMetrics();
                    width = fm.stringWidth(s);
                }
            }

            double t = scale.mapMark(i);
            p.project(new Point3D(1, 0, t), l1);
            // The label anchor is projected before the end correction, so labels keep the mark's
            // true position. Only the tick's outer end is pushed past the axis ends.
            p.project(new Point3D(1.01, -0.01, t), sl);

            // little correction for axis at 0 and 1
            if (t <= 0) {
                t = -0.01;
            }
            if (t >= 1) {
                t = 1.01;
            }
            p.project(new Point3D(1.01, -0.01, t), l2);
            g.drawLine(l1.x, l1.y, l2.x, l2.y);

            if (doDrawLabels) {
                // Right-aligned: the text ends one space width left of sl, with its baseline a
                // third of a line below.
                g.drawString(s, sl.x - width - commaW, sl.y + fm.getHeight() / 3);
                longestLabel = Math.max(longestLabel, width);
            }
        }

        // draw rotated axis title
        if (title != null) {
            if ((getTitleType() == 1) && (Graphics2DFallback.strategy.isGraphics2D(g))) {
                // sl still holds the last mark's label anchor; the painter overwrites it with the
                // title anchor.
                new Gr2DRotatedStringPainter(g, p, sl, commaW, titleAngle, flipped, longestLabel);
            }
        }
    }

    static String getRotatedTitle(Axis3DZ axis) {
        return axis.title;
    }

    static String getPlainTitle(Axis3DZ axis) {
        return axis.title;
    }

    private class Gr2DRotatedStringPainter {
        /**
         * Works in its constructor. It sets the title font, projects the mid-axis point (z=0.5)
         * into pt, rotates g about pt by angle, draws, and rotates back.
         */
        Gr2DRotatedStringPainter(Graphics g, Projector p, Point pt, int commaW, double angle, boolean flipped, int longestLable) {
            g.setFont(style.getFont("title"));

            p.project(new Point3D(1.05, -0.02, 0.5), pt);

            FontMetrics fm = g.getFontMetrics();
            int strWidth = fm.stringWidth(getRotatedTitle(Axis3DZ.this));
            if (g instanceof Graphics2D) {
                ((Graphics2D) g).rotate(angle, pt.x, pt.y);
                // A zero or negative angle also counts as flipped here, even when drawAxis left
                // flipped false. For example, title type 1 without a SimpleProjector3D gives angle
                // 0 and flipped placement.
                if (angle <= 0) {
                    flipped = true;
                }

                // In the rotated frame the title is centered on pt, and when flipped it moves a
                // further full width left. It sits longestLable plus four space widths below pt,
                // or that far above pt when flipped.
                g.drawString(
                    getPlainTitle(Axis3DZ.this),
                    pt.x - strWidth / 2 - ((flipped) ? (strWidth) : 0),
                    pt.y + ((flipped) ? (-1) : 1) * (longestLable + (commaW * 4)));
                ((Graphics2D) g).rotate(-angle, pt.x, pt.y);
            }
        }
    }
}
