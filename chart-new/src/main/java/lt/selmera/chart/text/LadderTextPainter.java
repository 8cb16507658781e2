/*
 * Draws only the first text line as a ladder. Each character steps one widest-character width to
 * the right and moves by that step times tan|angle|, capped at the glyph height; the angle's sign
 * picks down (positive) or up (negative). findTextBounds does all layout: it aligns the ladder in
 * a box, resets the rotation point to the ladder's corner, fills per-character positions in
 * strings, and stores boundingBox and the textBounds outline. findBounds and getFullArea run it.
 * paint runs it through findBounds only while nothing is laid out, and mapEntity registers
 * textBounds as the hot-spot shape.
 */
package lt.selmera.chart.text;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.util.FontUtil;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class LadderTextPainter extends RotatedLabelPainter {

    private static final long serialVersionUID = -2056428405252339269L;
    private FontMetrics fm;
    private double angle;
    private Polygon2D textBounds = new Polygon2D();
    /**
     * Set by findTextBounds; paint lays out again only while it is false.
     */
    private boolean created;
    /**
     * Holds one entry per character of the first line with its drawing origin, and is reused while
     * the length stays the same.
     */
    private Strings[] strings;
    private Point2D rotationPoint;
    private float relativeLabelPosition;
    private Dimension fullSize;
    private FontUtil fontUtil;

    @Override
    public Area getFullArea(FontMetrics fontMetrics) {

        // An empty first line yields an empty area, since findTextBounds reads the line's first
        // character.
        if (text[0].length() < 1)
        {
            return new Area(new Polygon2D());
        }
        // The rectangle passed for alignment sits at the rotation point and has the ladder's own
        // size, so every alignment leaves the ladder there. The call still rewrites strings,
        // boundingBox, rotationPoint and created.
        Polygon2D poly = findTextBounds(fontMetrics, calculateBounds(getFullSize(fontMetrics), fontMetrics));
        return new Area(poly);
    }


    @Override
    public Rectangle2D getFullAreaBounds(FontMetrics fontMetrics, Rectangle2D bounds) {

        Rectangle2D rect = getFullArea(fontMetrics).getBounds2D();
        if (bounds == null)
        {
            return rect;
        }
        bounds.setFrame(rect);
        return bounds;
    }


    @Override
    protected Dimension getFullSize(FontMetrics fontMetrics) {

        if (fullSize == null)
        {
            int w = 0;
            // Height is a single glyph row, the ascent minus one, whatever the line count; width
            // is the widest line. The value is cached until setText clears it.
            int h = fontMetrics.getAscent() - 1;

            for (int i = 0; i < text.length; i++)
            {
                w = Math.max(w, fontMetrics.stringWidth(text[i]));

            }
            fullSize = new Dimension(w, h);
        }
        return new Dimension(fullSize);
    }


    @Override
    public Rectangle2D getPreferredBounds(FontMetrics fontMetrics) {

        if (rotationPoint == null)
        {
            return new Rectangle2D();
        }
        return calculateBounds(getFullSize(fontMetrics), fontMetrics);
    }


    private Rectangle2D calculateBounds(Dimension fullSize, FontMetrics fontMetrics) {

        if (fontUtil == null)
        {
            fontUtil = new FontUtil();
        }
        Rectangle2D textRect = null;

        // Uses the widest single character as the step. With widest 8 and height 10, π/4 steps 8
        // across and 8 down. At π/3, 8·tan is 13.9, above the cap, so the step becomes 10/tan ≈
        // 5.77 across and 10 down.
        double maxAngle = Math.abs(angle);

        String str = text[0];
        double width = 0;
        double height = fullSize.height;

        for (int i = 0; i < str.length(); i++)
        {
            width = Math.max(width, fontUtil.getCharWidth(str.charAt(i), fontMetrics));
        }
        double xChar = width;
        double yChar = xChar * StrictMath.tan(maxAngle);

        if (yChar > height)
        {
            xChar = height / StrictMath.tan(maxAngle);
            yChar = height;

        }

        // Counts one step per character plus one glyph, e.g. five characters at π/4 give 8·5 + 8 =
        // 48 wide and 8·5 + 10 = 50 high.
        int resultWidth = (int) (xChar * text[0].length() + width);
        int resultHeight = (int) (yChar * text[0].length() + height);

        if (rotationPoint == null)
        {
            rotationPoint = new Point2D(0, 0);
        }
        double rpX = rotationPoint.x;

        textRect = new Rectangle2D(rpX, rotationPoint.y, resultWidth, resultHeight);

        return textRect;
    }


    @Override
    public double getRotationAngle() {

        return angle;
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
    public void setRotationAngle(double angle) {

        // The angle is stored unclamped, as setAngle also does.
        this.angle = angle;
    }


    @Override
    public void setRotationPoint(Point2D point) {

        rotationPoint = new Point2D(point);
    }


    @Override
    public Point2D getRotationPoint() {

        return rotationPoint;
    }


    @Override
    public void setText(String strArray) {

        super.setText(strArray);
        fullSize = null;
    }


    public LadderTextPainter(String label, double angle) {
        super();

        setText(label);
        this.angle = angle;
    }


    public LadderTextPainter(double angle) {
        super();

        this.angle = angle;

        boundingBox = new Rectangle2D();
    }


    public LadderTextPainter(String label, Alignment hAlignment, Alignment vAlignment) {
        super();
        setText(label);
        this.hAlignment = hAlignment;
        this.vAlignment = vAlignment;
    }


    public LadderTextPainter(String label) {
        super();

        setText(label);

    }


    public LadderTextPainter() {
        super();

        boundingBox = new Rectangle2D();
    }


    public void setAngle(double angle) {

        this.angle = angle;
    }


    private Polygon2D findTextBounds(FontMetrics fontMetrics2, Rectangle2D bounds) {

        if (fontUtil == null)
        {
            fontUtil = new FontUtil();
        }

        Rectangle2D textRect = calculateBounds(getFullSize(fontMetrics2), fontMetrics2);

        // LEFT or BOTTOM pins the ladder to the left, then the bottom edge of bounds; RIGHT or TOP
        // pins it to the right, then the top; CENTER centres it.
        switch (hAlignment) {
        case LEFT:
        case BOTTOM:
            textRect.x = bounds.x;
            break;
        case RIGHT:
        case TOP:
            textRect.x = bounds.x - textRect.width + bounds.width;
            break;
        case CENTER:
            textRect.x = bounds.x - textRect.width / 2 + bounds.width / 2;
            break;
        default:
            break;
        }

        switch (vAlignment) {
        case LEFT:
        case BOTTOM:
            textRect.y = bounds.y + bounds.height - textRect.height;
            break;
        case RIGHT:
        case TOP:
            textRect.y = bounds.y;
            break;
        case CENTER:
            textRect.y = bounds.y - textRect.height / 2 + bounds.height / 2;
            break;
        default:
            break;
        }

        rotationPoint = new Point2D(textRect.x, textRect.y);

        Rectangle2D rect = textRect;
        double x = rect.x;
        double y = rect.y;
        double sign = Math.signum(angle);
        double maxAngle = Math.abs(angle);

        String str = text[0];
        int length = str.length();
        if (strings == null || strings.length != length)
        {
            strings = new Strings[length];
        }
        // The first character's baseline is one glyph row below the box top.
        double height = fontMetrics2.getAscent() - 1;
        double width = fontUtil.getCharWidth(str.charAt(0), fontMetrics2);
        double yChar = 0;
        double xChar = 0;
        y += height;

        String s = str.substring(0, 1);
        strings[0] = new Strings(s, (int) x, (int) y);

        for (int i = 1, len = str.length(); i < len; i++)
        {
            width = Math.max(width, fontUtil.getCharWidth(str.charAt(i), fontMetrics2));
        }
        // Adds a one-pixel gap between characters, which calculateBounds leaves out.
        width = width + 1;

        // The step is identical on every pass and coordinates are truncated at each step. With
        // height 10, widest char 7 (step 8), π/4 and "ABC" placed at (0,0), A lands at (0,10), B
        // at (8,18) and C at (16,26).
        for (int i = 1, len = str.length(); i < len; i++)
        {
            xChar = width;
            yChar = xChar * StrictMath.tan(maxAngle);

            if (yChar > height)
            {
                xChar = height / StrictMath.tan(maxAngle);
                yChar = height;

            }

            yChar *= sign;
            x += (int) xChar;
            y += (int) yChar;
            String strng;
            if (i != len - 1)
            {
                strng = str.substring(i, i + 1);
            }
            else
            {
                strng = str.substring(i);
            }
            strings[i] = new Strings(strng, (int) x, (int) y);
        }

        int descent = fontMetrics2.getDescent();
        // A negative angle makes the ladder rise, so every character moves down by the total rise.
        // At -π/4 in the example, C would end at y -6, dy is -16, and A, B and C land on baselines
        // 26, 18 and 10.
        if (angle < 0)
        {
            double dy = y - rect.y - height;
            for (int i = 0; i < strings.length; i++)
            {
                strings[i].y = strings[i].y - (int) dy;
            }
            // Both branches outline six points: along the first character's side, one ladder edge,
            // the last character's side and the other edge, padded by the font descent.
            // boundingBox is the axis-aligned box around the ladder.
            boundingBox = new Rectangle2D(rect.x, rect.y, Math.abs(rect.x - x - width), Math.abs(y
                    - height - (rect.y + height))
                    + descent);
            textBounds = new Polygon2D();
            textBounds.addPoint(rect.x - descent, rect.y - dy + height + descent);
            textBounds.addPoint(rect.x + width, rect.y - dy + height + descent);
            textBounds.addPoint(x + width, y - dy + descent);
            textBounds.addPoint(x + width, y - height - dy);
            textBounds.addPoint(x - descent, y - height - dy);
            textBounds.addPoint(rect.x - descent, rect.y - dy);
            textBounds.close();

        }
        else
        {
            // In the π/4 example this box is (0, 0, 24, 26 + descent).
            boundingBox = new Rectangle2D(rect.x, rect.y, x - rect.x + width, y - rect.y + descent);
            textBounds = new Polygon2D();
            textBounds.addPoint(rect.x - descent, rect.y);
            textBounds.addPoint(rect.x - descent, rect.y + height + descent);
            textBounds.addPoint(x - descent, y + descent);
            textBounds.addPoint(x + width, y + descent);
            textBounds.addPoint(x + width, y - height);
            textBounds.addPoint(rect.x + width, rect.y);
            textBounds.close();

        }

        created = true;

        return textBounds;
    }


    @Override
    public Rectangle2D findBounds(AbstractGraphics g, Rectangle2D bounds) {

        // An empty first line returns an empty rectangle and lays nothing out.
        if (text[0].length() < 1)
        {
            return new Rectangle2D();
        }
        fm = g.getFontMetrics();

        findTextBounds(fm, bounds);

        return boundingBox;

    }


    @Override
    public void paint(AbstractGraphics g, Rectangle2D bounds) {

        // Once created is set, paint reuses the last layout, and findBounds must be called again
        // to move the ladder. With an empty first line, strings stays null and nothing is drawn.
        if (!created)
        {
            boundingBox = findBounds(g, bounds);
        }

        for (int i = 0; strings != null && i < strings.length; i++)
        {
            g.drawString(strings[i].ch, strings[i].x, strings[i].y);
        }

        // After painting, the hot-spot shape becomes the corners of boundingBox in place of the
        // ladder outline.
        textBounds = new Polygon2D(boundingBox.get2DPoints());
    }


    public HotSpotMap mapEntity(ChartEntity entity, HotSpotMap hotspotMap) {

        // A NullHotSpotMap gets nothing mapped; either way the same map is returned.
        if (!(hotspotMap instanceof NullHotSpotMap))
        {
            hotspotMap.mapEntity(entity, textBounds);
        }
        return hotspotMap;
    }

    /**
     * Holds one ladder character with its drawing x and baseline y.
     */
    private class Strings
    {

        private  String ch;
        private  int x;
        private  int y;

        public Strings(String ch, int x, int y) {

            this.ch = ch;
            this.x = x;
            this.y = y;
        }

    }

}
