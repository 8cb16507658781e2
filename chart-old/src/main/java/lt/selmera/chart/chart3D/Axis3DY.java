/*
 * Draws the Y axis of a 3D chart. The projector maps points of the unit cube to the screen, and
 * the axis runs from (0,0,0) to (0,1,0). Each scale mark gets a tick at x=1 and an optional label.
 * When the projector is a SimpleProjector3D, drawAxis first derives rotation angles for labels and
 * title from projected cube edges. It stores them, with the flipped flag, in fields that the inner
 * painters read through static accessors, so those fields are only meaningful after drawAxis has
 * set them. Graphics2D targets get rotated text; other Graphics objects fall back to plain strings
 * or LadderTextPainter.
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

public class Axis3DY extends Axis3D {

    /**
     * Rotation angle for Axis Title.
     */
    private double titleAngle = 0d;

    /**
     * Rotation angle for Axis Labels.
     */
    private double labelAngle = 0d;

    /**
     * Whether the negative rotation angle is used.
     */
    private boolean flipped = false;

    public Axis3DY(AxisMapper mapper) {
        super(mapper);
    }

    /**
     * In draft mode labels are skipped, but the axis line, the ticks and a non-null title are
     * still drawn.
     */
    public void draw(Graphics g) {
        drawAxis(g, !chart().isDraftMode());
    }

    /**
     * {@inheritDoc}
     */
    public void drawAxis(Graphics g, boolean doDrawLabels) {
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

        Projector p = chart().projector();
        Point p0 = p.project(new Point3D(0, 0, 0));
        Point p1 = p.project(new Point3D(0, 1, 0));

        Point l1 = new Point();
        Point l2 = new Point();
        Point slx = new Point();
        int longestLabel = 0;
        AxisScale scale = mapper.getScale();

        Graphics2DFallback.strategy.setStroke(g, style.getStroke());
        g.setColor(style.getForeground());
        g.drawLine(p0.x, p0.y, p1.x, p1.y);
        // The styled stroke applies only to the axis line; it is reset before the ticks are drawn.
        Graphics2DFallback.strategy.setStroke(g, null);

        // if drafting do not draw labels, lines only
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();

        // These are reset on every call. Without a SimpleProjector3D, or with title and label
        // types that need no rotation, they stay at zero and unflipped rather than keeping values
        // from an earlier draw.
        titleAngle = 0d;
        labelAngle = 0d;
        flipped = false;

        if ((p instanceof SimpleProjector3D)) {
            if ((getTitleType() == 1) || (getLabelType() == 4)) {
                Point q1 = p.project(new Point3D(1, 0, 0));
                Point q2 = p.project(new Point3D(1, 1, 0));
                // atan2 takes the x difference first, so yaw is the direction of the projected
                // edge from (1,1,0) to (1,0,0), measured from the screen's downward y axis. An
                // edge pointing straight down gives yaw 0 and angle π/2; one pointing right (dx>0,
                // dy=0) gives yaw π/2 and angle 0, i.e. horizontal text.
                double yaw = Math.atan2(q1.x - q2.x, q1.y - q2.y);
                double angle = 0;
                if (yaw < Math.PI && yaw >= 0) {
                    angle = (Math.PI / 2 - yaw);
                } else { //USE NEGATIVE ANGLE
                    // For yaw outside [0, π): yaw -π/4 gives -(π/2 - π/4) = -π/4, and yaw -π/2
                    // gives 0, both with flipped set.
                    angle = -(Math.PI / 2 + yaw);
                    flipped = true;
                }
                titleAngle = (getTitleType() == 1) ? angle : titleAngle;
                labelAngle = (getLabelType() == 4) ? angle : labelAngle;
            }

            if ((getTitleType() == 0) || (getLabelType() == 3)) {
                // Here the reference is the projected x direction at mid-height of the axis, from
                // (2,0.5,0) to (0,0.5,0). No flip handling is applied, so the angle can range from
                // -π/2 to just under 3π/2.
                Point q1 = p.project(new Point3D(0, .5, 0));
                Point q2 = p.project(new Point3D(2, .5, 0));
                double yaw = Math.atan2(q1.x - q2.x, q1.y - q2.y);
                //rotate by 90-yaw degrees
                double angle = Math.PI / 2 - yaw;

                titleAngle = (getTitleType() == 0) ? angle : titleAngle;
                labelAngle = (getLabelType() == 3) ? angle : labelAngle;
            }
        }

        String s = null;
        int n = scale.getMarkCount();
        for (int i = 0; i < n; i++) {
            s = scale.getLabelAt(i);

            int width = fm.stringWidth(s);
            // t is the mark's position along the unit axis. slx is projected before the end
            // correction below, so the label keeps the mark's true position.
            double t = scale.mapMark(i);
            p.project(new Point3D(1, t, 0), l1);
            p.project(new Point3D(1.03, t, -0.02), slx);
            // little correction for axis at 0 and 1
            if (t <= 0) {
                t = -0.01;
                slx.x = slx.x + (width / 2);
            }
            if (t >= 1) {
                t = 1.01;
                slx.x = slx.x - (width / 2);
            }

            p.project(new Point3D(1.01, t, -.01), l2);

            g.drawLine(l1.x, l1.y, l2.x, l2.y);

            if (doDrawLabels) {
                // longestLabel only grows when labels are drawn, so in draft mode the title is
                // placed as if every label had zero width.
                longestLabel = Math.max(longestLabel, width);

                if (Graphics2DFallback.strategy.isGraphics2D(g)) {
                    // The painter does all its work in its constructor: it rotates g by labelAngle
                    // about slx, draws, and rotates back.
                    new Gr2LabelPainer(g, s, slx, width);
                } else {
                    // Without Graphics2D the label is unrotated, centered on slx, with its
                    // baseline two thirds of a line height below.
                    g.drawString(s, slx.x - (width / 2), slx.y + ((fm.getHeight() * 2) / 3));
                }

            }
        }

        // draw axis title
        if (title != null) {
            // drawTitle reads titleAngle and flipped, so it must run after they are set above.
            drawTitle(g, longestLabel);
        }
    }


    /**
     * Draws Title of the Axis.
     *
     * @param g               Graphics
     * @param longestLabelLen length of longest label on current Axis.
     */
    private void drawTitle(Graphics g, int longestLabelLen) {
        Projector p = chart().projector();
        // fm is taken after the title font is set, so commaW, strWidth and the character widths
        // below are measured in the title font.
        g.setFont(style.getFont("title"));
        FontMetrics fm = g.getFontMetrics();

        // One space width is the unit for the gaps between labels and title.
        int commaW = fm.stringWidth(" ");

        // The title anchor is the middle of the axis (y=0.5), placed farther out than the labels
        // at x=1.03.
        Point pt = p.project(new Point3D(1.05, 0.5, -0.02));

        int strWidth = fm.stringWidth(title);

        if (Graphics2DFallback.strategy.isGraphics2D(g)) {
            // Gr2TitlePainter uses the title font just set on g and moves pt in place.
            new Gr2TitlePainter(g, pt, longestLabelLen);
        } else {

            if (getTitleType() == 0 ||
                    getTitleType() == 1) {

                // LadderTextPainter takes whole degrees, truncated toward zero: π/4 gives 45, and
                // -0.3 rad (about -17.2°) gives -17.
                int degrees = (int) (titleAngle * (180 / Math.PI));
                LadderTextPainter ltp = new LadderTextPainter(
                        title,
                        degrees
                );
                Rectangle txtBounds = ltp.findBounds(g, new Rectangle(pt));


                if (getTitleType() == 1) {
                    int maxlen = 0;
                    /*
                    the widest character of the title is needed to lift the title further
                    away from labels
                     */
                    {
                        char[] chars = title.toCharArray();
                        for (int i = 0; i < title.length(); i++) {
                            maxlen = Math.max(maxlen, fm.charWidth(chars[i]));
                        }
                    }
                    // Example: longest label 40 px, space 4 px and widest title character 9 px
                    // give lx = 20 + 8 + 9 = 37. That is the whole horizontal shift when not
                    // flipped, and lx·sin(titleAngle) when flipped.
                    int lx = longestLabelLen / 2 + commaW * 2 + maxlen;

                    int dx = (int) Math.floor(lx * ((!flipped) ? 1 : Math.sin(titleAngle)));
                    int dy = (int) Math.floor((fm.getHeight() + commaW * 2) * Math.cos(titleAngle));
                    pt.x = pt.x - ((txtBounds.width / 2) + dx);
                    pt.y = (int) (pt.y + ((txtBounds.height / 2) + dy - ((flipped) ? txtBounds.height * Math.sin(titleAngle) : 0)));
                } else {
                    int dx = (int) Math.floor((longestLabelLen / 2 + commaW * 2) * Math.cos(titleAngle));
                    int dy = (int) Math.floor((fm.getHeight() + commaW * 2) * -1 * Math.sin(titleAngle));
                    pt.x = pt.x - (txtBounds.width + dx);
                    pt.y = (pt.y + txtBounds.height + dy);
                    // Because of the truncation to whole degrees, any angle under one degree in
                    // size, such as 0.01 rad, counts as horizontal here.
                    if (((int) (titleAngle * (180 / Math.PI))) == 0) {//center if there's only one line
                        pt.y = pt.y - txtBounds.height;
                    }
                }
                ltp.paint(g, new Rectangle(pt));
                // The return skips the plain drawString below, which only title types other than 0
                // and 1 reach.
                return;
            }
            // Fixed offsets: centered on pt, then moved three space widths left and down.
            g.drawString(title, pt.x - (strWidth / 2) - commaW * 3, pt.y + ((fm.getHeight() * 2) / 3) + commaW * 3);
        }
    }

    /**
     * These static accessors expose the rotation state and the title to the inner painters; the
     * four title getters all return the same title field.
     */
    static boolean isFlipped(Axis3DY axis) {
        return axis.flipped;
    }

    static double getLabelAngle(Axis3DY axis) {
        return axis.labelAngle;
    }

    static String getTitleForWidth(Axis3DY axis) {
        return axis.title;
    }

    static double getTitleAngle(Axis3DY axis) {
        return axis.titleAngle;
    }

    static String getRotatedTitle(Axis3DY axis) {
        return axis.title;
    }

    static String getHorizontalTitle(Axis3DY axis) {
        return axis.title;
    }

    static String getSideTitle(Axis3DY axis) {
        return axis.title;
    }

    /**
     * Draws the title in its constructor on a Graphics2D and picks placement by title type: 1 is
     * rotated by titleAngle about its own anchor, 0 is rotated about pt, and any other type is
     * unrotated. Within each branch, offsets depend on the label type. pt is changed in place,
     * because icg and p1 are the same Point object.
     */
    private class Gr2TitlePainter {

        public Gr2TitlePainter(Graphics g, Point pt, int longestLabelLen) {
            FontMetrics fm = g.getFontMetrics();
            int commaW = fm.stringWidth(" ");

            int strWidth = fm.stringWidth(getTitleForWidth(Axis3DY.this));

            double elevationAngle = 0d;

            Point icg = pt;
            Projector p = Axis3DY.this.chart().projector();
            if (p instanceof SimpleProjector3D) {
                elevationAngle = ((SimpleProjector3D) p).getElevationAngle();
            }


            if (Axis3DY.this.getTitleType() == 1) {


                // The pivot is copied first because icg is the same object as pt and moves before
                // the inverse rotation, which must use the original pivot to cancel exactly.
                int pivotX = pt.x;
                int pivotY = pt.y;
                ((Graphics2D) g).rotate(getLabelAngle(Axis3DY.this), pivotX, pivotY);


                if (Axis3DY.this.getLabelType() == 4) {
                    // With line height 15 and space 4: unflipped moves the title up by 15 + 8 - 10
                    // = 13 px, flipped moves it down by 15 + 8 = 23 px.
                    icg.y = icg.y - (((isFlipped(Axis3DY.this)) ? -1 : 1) * (fm.getHeight() + (commaW * 2)) + ((isFlipped(Axis3DY.this)) ? 0 : -fm.getHeight() * 2 / 3));
                } else if (Axis3DY.this.getLabelType() == 3) {
                    icg.x = icg.x - (longestLabelLen + (commaW * 2) + ((isFlipped(Axis3DY.this)) ? (fm.getHeight() * 2 / 3) : 0));
                } else {  // no direct label attached to axis
                    icg.x = (int) (icg.x - ((longestLabelLen / 2) + commaW + ((fm.getHeight() * 2) / 3)) * ((isFlipped(Axis3DY.this)) ? 1 : -1) * Math.sin(getTitleAngle(Axis3DY.this)));
                    icg.y = (int) (icg.y + ((fm.getHeight() + commaW + ((fm.getHeight() * 2) / 3)) * Math.cos(getTitleAngle(Axis3DY.this))));
                }
                ((Graphics2D) g).rotate(-getLabelAngle(Axis3DY.this), pivotX, pivotY);
                ((Graphics2D) g).rotate(getTitleAngle(Axis3DY.this), icg.x, icg.y);

                // The title is centered on icg in a frame rotated by titleAngle about icg. The
                // next rotate undoes it so later drawing on g is unrotated.
                g.drawString(Axis3DY.getRotatedTitle(Axis3DY.this), icg.x - strWidth / 2, icg.y);

                ((Graphics2D) g).rotate(-getTitleAngle(Axis3DY.this), icg.x, icg.y);
            } else if (Axis3DY.this.getTitleType() == 0) {

                // Only icg.x changes in this branch, so pt.y, shared with icg, is still the pivot
                // y for the inverse rotation.
                int pivotX = pt.x;
                ((Graphics2D) g).rotate(getTitleAngle(Axis3DY.this), pivotX, pt.y);
                if (Axis3DY.this.getLabelType() == 3) {
                    icg.x = icg.x - (strWidth + longestLabelLen + commaW * 3);
                } else if (Axis3DY.this.getLabelType() == 4) {
                    icg.x = icg.x - (strWidth + fm.getHeight() + commaW * 3);
                } else { // no direct axis label
                    icg.x = (int) (icg.x - (strWidth + commaW * 3 + longestLabelLen / 2 * Math.cos(getTitleAngle(Axis3DY.this)) - fm.getHeight() * Math.sin(getTitleAngle(Axis3DY.this))));

                }
                // The baseline sits a third of a line below icg.
                g.drawString(getHorizontalTitle(Axis3DY.this), icg.x, icg.y + fm.getHeight() / 3);
                ((Graphics2D) g).rotate(-getTitleAngle(Axis3DY.this), pivotX, pt.y);


            } else {
                // Unrotated branch. p1 is the same Point as pt, and its offsets use labelAngle to
                // place the title beside the labels.
                Point p1 = pt;

                if (Axis3DY.this.getLabelType() == 3) {
                    p1.x = pt.x - (longestLabelLen + commaW * 3);

                    p1.x = (int) (p1.x - (strWidth + (strWidth / 2) * Math.sin(getLabelAngle(Axis3DY.this))));
                    p1.y = (int) (p1.y + (fm.getHeight() - (fm.getHeight() * 2 / 3) * Math.cos(getLabelAngle(Axis3DY.this))));
                } else if (Axis3DY.this.getLabelType() == 4) {
                    p1.x = (int) (p1.x - ((strWidth - (strWidth / 2) * Math.cos(getLabelAngle(Axis3DY.this))) + ((isFlipped(Axis3DY.this)) ? 1 : -1) * (fm.getHeight() + commaW * 3) * Math.sin(getLabelAngle(Axis3DY.this))));
                    p1.y = (int) (p1.y + ((fm.getHeight()) + ((fm.getHeight() * 2 / 3 + commaW * 3) * ((isFlipped(Axis3DY.this)) ? 1 : -1)) * Math.cos(getLabelAngle(Axis3DY.this))));

                } else {
                    //no attached labels to the axis
                    p1.x = p1.x - (strWidth / 2 + commaW * 3);
                    p1.y = p1.y + (fm.getHeight() + (fm.getHeight() * 2 / 3) + (commaW * 3));
                }
                g.drawString(getSideTitle(Axis3DY.this), p1.x, p1.y);
            }
        }
    }

    /**
     * Draws one label in its constructor, rotated by labelAngle about the anchor p. Label type 3
     * right-aligns the text on p with its baseline a third of a line below. Other types center the
     * text with the baseline two thirds below, except label type 4 when unflipped, where the
     * baseline sits on p.
     */
    private class Gr2LabelPainer {
        public Gr2LabelPainer(Graphics g, String s, Point p, int width) {
            FontMetrics fm = g.getFontMetrics();
            int lx = width;
            int ly = fm.getHeight() / 3;
            if (getLabelType() != 3) {
                lx = width / 2;
                ly = fm.getHeight() * 2 / 3;
                ly = (getLabelType() == 4) ? ((isFlipped(Axis3DY.this)) ? ly : 0) : ly;
            }
            ((Graphics2D) g).rotate(getLabelAngle(Axis3DY.this), p.x, p.y);
            g.drawString(s, p.x - lx, p.y + ly);
            ((Graphics2D) g).rotate(-getLabelAngle(Axis3DY.this), p.x, p.y);
        }
    }

}
