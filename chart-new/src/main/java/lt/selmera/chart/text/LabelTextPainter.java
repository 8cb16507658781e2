/*
 * Lays out and draws a multi-line label turned by an angle clamped to ±π/2 about a rotation point.
 * setRotationAngle caches the sine and cosine that getPreferredBounds, getFullArea,
 * getFullAreaBounds and paintRotated read. getFullSize measures the lines once and keeps the
 * result until setText or findBounds clears it. findBounds sizes the rotated box, aligns it inside
 * the given bounds and moves the rotation point to its corner, so it must run before paint for
 * that placement to take effect. paint rotates only when a rotation point exists and the angle is
 * nonzero; otherwise it centres the lines in the rectangle.
 */
package lt.selmera.chart.text;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class LabelTextPainter extends RotatedLabelPainter {

    private static final long serialVersionUID = -4860011639942898917L;
    private double rotAngle = 0;
    private Dimension fullSize;
    private Point2D rotationPoint;
    private float relativeLabelPosition = 0;
    private double cos = 1, sin = 0;
    private Polygon2D tempPolygon;

    public LabelTextPainter(String text) {

        setText(text);

    }


    public LabelTextPainter() {

        setText("");

    }


    @Override
    public void setText(String strArray) {

        super.setText(strArray);
        fullSize = null;
    }


    @Override
    public void setRotationAngle(double angle) {

        // Clamps to a quarter turn either way, e.g. 2.0 becomes π/2 ≈ 1.5708, then refreshes the
        // cached sine and cosine so every geometry method sees the same angle.
        rotAngle = Math.max(Math.min(angle, Math.PI / 2), -Math.PI / 2);
        initSinCos();

    }


    private void initSinCos() {

        sin = StrictMath.sin(rotAngle);
        cos = StrictMath.cos(rotAngle);

    }


    @Override
    public void setRotationPoint(Point2D point) {

        // The first call creates the field's point; later calls overwrite that instance in place.
        // The instance is also what getRotationPoint hands out.
        if (rotationPoint == null)
        {
            rotationPoint = new Point2D(point);
        }
        else
        {
            rotationPoint.set(point);
        }
    }


    @Override
    public void setRelativePosition(float position) {

        this.relativeLabelPosition = position;

    }


    @Override
    public float getRelativePosition() {

        return relativeLabelPosition;
    }


    @Override
    public Point2D getRotationPoint() {

        return rotationPoint;
    }


    @Override
    public double getRotationAngle() {

        return rotAngle;
    }


    @Override
    protected Dimension getFullSize(FontMetrics fontMetrics) {

        // Width is the widest line and height one line height per line, e.g. three lines at height
        // 14 give 42. A new Dimension is returned each time, so callers may change it without
        // touching the cache.
        if (fullSize == null)
        {
            int w = 0;
            int h = fontMetrics.getHeight() * text.length;
            for (String value : text)
            {
                w = Math.max(w, fontMetrics.stringWidth(value));
            }
            fullSize = new Dimension(w, h);
        }
        return new Dimension(fullSize);
    }


    @Override
    public Rectangle2D findBounds(AbstractGraphics g, Rectangle2D bounds) {

        // Seeds the pivot from the bounds origin, because getPreferredBounds returns null without
        // one.
        if (rotationPoint == null)
        {
            rotationPoint = new Point2D(bounds.x, bounds.y);
        }
        // Forces a fresh measurement with this graphics' current font.
        fullSize = null;
        Rectangle2D pb = getPreferredBounds(g.getFontMetrics(g.getFont()));
        // LEFT or BOTTOM pins the box to the left edge and RIGHT or TOP to the right edge. CENTER
        // with bounds x 10, width 100 and box width 31 gives 10 - 16 + 50 - 1 = 43.
        switch (hAlignment) {
        case LEFT:
        case BOTTOM:
            pb.x = bounds.x;
            break;
        case RIGHT:
        case TOP:
            pb.x = bounds.x - pb.width + bounds.width;
            break;
        case CENTER:
            pb.x = bounds.x - Math.ceil(pb.width / 2) + Math.floor(bounds.width / 2) - 1;
            break;
        default:
            break;
        }
        // LEFT or BOTTOM puts the box on the bottom edge, RIGHT or TOP on the top edge and CENTER
        // midway. Any other value keeps the y from getPreferredBounds.
        switch (vAlignment) {
        case LEFT:
        case BOTTOM:
            pb.y = bounds.y + bounds.height - pb.height;
            break;
        case RIGHT:
        case TOP:
            pb.y = bounds.y;
            break;
        case CENTER:
            pb.y = bounds.y - pb.height / 2 + bounds.height / 2;
            break;
        default:
            break;
        }

        // The aligned top-left corner becomes the pivot that getPreferredBounds and paintRotated
        // use from now on.
        rotationPoint = new Point2D(pb.x, pb.y);

        return pb;
    }


    @Override
    public Rectangle2D getPreferredBounds(FontMetrics fontMetrics) {

        if (rotationPoint == null)
        {
            return null;
        }
        Dimension fullSize = getFullSize(fontMetrics);

        // This is the axis-aligned box around the rotated text: W·|cos| + H·|sin| wide and W·|sin|
        // + H·|cos| high, each term rounded up. For W 40, H 12 and π/6 that is 35 + 6 = 41 by 20 +
        // 11 = 31.
        int w1 = (int) Math.ceil(fullSize.width * Math.abs(cos)),
                h1 = (int) Math.ceil(fullSize.height * Math.abs(sin)),
                w2 = (int) Math.ceil(fullSize.width * Math.abs(sin)),
                h2 = (int) Math.ceil(fullSize.height * Math.abs(cos));

        int width = w1 + h1, height = w2 + h2;
        // The box's top edge is at the pivot. It extends h1 left of the pivot for positive angles
        // (6 in the example above) and w1 for negative ones.
        double x = rotAngle >= 0 ? rotationPoint.x - h1 : rotationPoint.x - w1;

        return new Rectangle2D(x, rotationPoint.y, width, height);

    }


    @Override
    public Area getFullArea(FontMetrics fontMetrics) {

        double angle = getRotationAngle();
        int w1, w2, h1, h2;
        double x1, y1, x2, y2, x3, y3, x4, y4;

        if (rotationPoint == null)
        {
            rotationPoint = new Point2D(0, 0);
        }
        if (tempPolygon == null)
        {
            tempPolygon = new Polygon2D();
        }
        else
        {
            tempPolygon.clear();
        }

        Polygon2D poly = tempPolygon;
        Point2D rp = getRotationPoint();

        // The text rectangle is grown by one pixel on every side before being rotated.
        double x = rp.x - 1.0, y = rp.y - 1.0;
        Dimension d = getFullSize(fontMetrics);
        double w = d.width + 2;
        double h = d.height + 2;

        // These are truncated projections of the padded sides; here w1 and h1 use the cosine and
        // w2 and h2 the sine.
        w1 = (int) Math.abs(cos * w);
        w2 = (int) Math.abs(sin * w);
        h1 = (int) Math.abs(cos * h);
        h2 = (int) Math.abs(sin * h);

        // The corner order depends on the direction of turn. At angle 0, w2 and h2 are 0, so the
        // else branch yields (x, y+h), (x+w, y+h), (x+w, y), (x, y), which is the padded unrotated
        // rectangle.
        if (angle < 0)
        {
            x1 = x + w1;
            y1 = y;

            x2 = x;
            y2 = y + w2;

            x3 = x + h2;
            y3 = y + h1 + w2;

            x4 = x + h2 + w1;
            y4 = y + h1;
        }
        else
        {
            x1 = x;
            y1 = y + h1;

            x2 = x + w1;
            y2 = y + h1 + w2;

            x3 = x + h2 + w1;
            y3 = y + w2;

            x4 = x + h2;
            y4 = y;
        }

        poly.addPoint(x1, y1);
        poly.addPoint(x2, y2);
        poly.addPoint(x3, y3);
        poly.addPoint(x4, y4);
        poly.close();

        return new Area(poly);
    }


    @Override
    public Rectangle2D getFullAreaBounds(FontMetrics fontMetrics, Rectangle2D bounds) {

        double angle = getRotationAngle();
        int w1, w2, h1, h2;
        double x1, y1, x2, y2, x3, y3, x4, y4;

        if (rotationPoint == null)
        {
            rotationPoint = new Point2D(0, 0);
        }

        Point2D rp = getRotationPoint();

        double x = rp.x - 1.0, y = rp.y - 1.0;
        Dimension d = getFullSize(fontMetrics);
        double w = d.width + 2;
        double h = d.height + 2;

        w1 = (int) Math.abs(cos * w);
        w2 = (int) Math.abs(sin * w);
        h1 = (int) Math.abs(cos * h);
        h2 = (int) Math.abs(sin * h);

        if (angle < 0)
        {
            x1 = x + w1;
            y1 = y;

            x2 = x;
            y2 = y + w2;

            x3 = x + h2;
            y3 = y + h1 + w2;

            x4 = x + h2 + w1;
            y4 = y + h1;
        }
        else
        {
            x1 = x;
            y1 = y + h1;

            x2 = x + w1;
            y2 = y + h1 + w2;

            x3 = x + h2 + w1;
            y3 = y + w2;

            x4 = x + h2;
            y4 = y;
        }
        // xmax and ymax receive the smallest corner coordinates and xmin and ymin the largest, so
        // the frame starts at the top-left corner and has non-negative size.
        double xmax = Math.min(Math.min(Math.min(x1, x2), x3), x4);
        double ymax = Math.min(Math.min(Math.min(y1, y2), y3), y4);
        double xmin = Math.max(Math.max(Math.max(x1, x2), x3), x4);
        double ymin = Math.max(Math.max(Math.max(y1, y2), y3), y4);

        if (bounds == null)
        {
            bounds = new Rectangle2D();
        }
        bounds.setFrame(xmax, ymax, xmin - xmax, ymin - ymax);

        return bounds;
    }


    @Override
    public void paint(AbstractGraphics g, Rectangle2D rect) {

        // A zero angle or a missing pivot falls back to straight, centred drawing.
        if (rotationPoint != null && rotAngle != 0)
        {
            paintRotated(g, rect);
        }
        else
        {
            paintPlain(g, rect);
        }
    }


    private void paintRotated(AbstractGraphics g, Rectangle2D rect) {

        // Nothing is drawn when the pivot lies outside the target rectangle.
        if (!rect.contains(rotationPoint))
        {
            return;
        }
        FontMetrics fontMetrics = g.getFontMetrics();
        Rectangle2D pb = getPreferredBounds(fontMetrics);
        Dimension fullSize = getFullSize(fontMetrics);

        double x, y;
        int dy = 1, strY;

        if (rotAngle == 0)
        {
            strY = dy;

            x = pb.x;
            y = pb.y;
        }
        else
        {
            // For a positive angle the pivot sits right of the rotation point by about
            // height·|sin|, e.g. height 12 at π/6 gives strY 7 and x = rp.x + 6. For a negative
            // angle it sits below by about width·|sin|, e.g. width 40 at -π/6 gives y = rp.y + 20.
            if (rotAngle > 0)
            {
                strY = (int) (fullSize.height * Math.abs(sin) + dy);
                int w = (int) (fullSize.width * Math.abs(cos) + dy);

                x = rotationPoint.x + (strY - 1);
                y = rotationPoint.y;
            }
            else
            {
                strY = (int) (fullSize.width * Math.abs(cos) + dy);
                int w = (int) (fullSize.width * Math.abs(sin) + dy);

                x = rotationPoint.x;
                y = rotationPoint.y + w - 1;
            }
            g.rotate(rotAngle, x, y);
        }
        for (int i = 0, len = text.length; i < len; i++)
        {
            String str = text[i];
            if (str != null)
            {
                g.drawString(str, (int) x, (int) (y + fontMetrics.getAscent() + fontMetrics.getLeading()
                        + i * fontMetrics.getHeight()));
            }
        }
        // Turns back about the same pivot so later drawing on g is not rotated.
        g.rotate(-rotAngle, x, y);

    }


    private void paintPlain(AbstractGraphics g, Rectangle2D rect) {

        double x = rect.x, y = rect.y, y1 = rect.y + rect.height - 1;
        int height;

        FontMetrics fontMetrics = g.getFontMetrics();
        height = fontMetrics.getHeight();
        int length = text.length;

        for (int j = 0; j < length; j++)
        {
            String string = text[j];
            if (string != null)
            {
                // Stops at the first line whose bottom row passes the rect's last row. With rect
                // height 30 and line height 12, rows ending at 11 and 23 fit and the third, ending
                // at 35, stops the loop.
                if ((y + (j + 1) * height - 1) > y1)
                {
                    return;
                }
                int textWidth = fontMetrics.stringWidth(string);
                // Zero-width lines are skipped but keep their row, because j still advances.
                if (textWidth == 0)
                {
                    continue;
                }
                g.drawString(string, x + (rect.width - textWidth) / 2,
                        y + fontMetrics.getAscent() + fontMetrics.getLeading() + (j) * height);
            }
        }

    }

}
