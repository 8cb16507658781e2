/*
 * Lays out and paints multiline label text, optionally rotated about an anchor point and clipped
 * to a given rectangle. setText splits the text into lines, and getFullSize measures their
 * unrotated block. getPreferedBounds and getFullArea turn that size into the box or the rotated
 * quadrilateral around the anchor. paint picks plain centred drawing when no anchor is set;
 * otherwise drawRotated turns a Graphics2D context, trims or skips each line so it stays inside
 * the bounds, and turns the context back. cachedSize is shared by the measuring methods and is
 * cleared when the text changes or when getPreferedBounds measures with a given font.
 */
package lt.selmera.chart.util;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.util.TextPainter;

/**
 * Clas LabelTextPainter incapsulates painting and rotation of text
 * based on parent class TextPainter. Text can be rotated by arbitrary
 * angle with arbitrary rotation point, multiline text is also supported.
 *
 * @see TextPainter
 */
public class LabelTextPainter extends TextPainter {
    /**
     * Suffix that truncate appends when drawDots is set; built once per instance through
     * decodeString.
     */
    private final String ellipsis = decodeString("");
    /**
     * One entry per '\n'-separated line, with '\r' characters removed; an empty array for null
     * text, so every loop over it simply does nothing.
     */
    private String[] lines;
    /**
     * Angle in radians, as passed to Math.sin/cos and Graphics2D.rotate; its sign selects the left
     * or right layout branches, and zero means unrotated layout.
     */
    private double rotation = 0;
    /**
     * Unrotated text size from the last measurement, or null when it must be measured again; it is
     * kept whatever FontMetrics the next getFullSize call receives.
     */
    private Dimension cachedSize = null;
    /**
     * Anchor of the text; while null, paint uses plain centred drawing and getPreferedBounds and
     * getFullArea return null.
     */
    private Point rotationPoint = null;
    private boolean drawDots = true;
    /**
     * Used only by the unrotated branch of getPreferedBounds: 0 centres the text on the anchor x,
     * 1 starts it at the anchor and -1 ends it there.
     */
    private float relativePosition = 0;

    public LabelTextPainter(String text) {
        setText(text);
    }

    public void setText(String text) {
        if (text == null) {
            lines = new String[0];
            return;
        }
        //build number of lines
        int lineCount = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lineCount++;
            }
        }
        lines = new String[lineCount];

        //init elements with empty strings
        for (int i = 0; i < lineCount; i++) {
            lines[i] = new String();
        }

        lineCount = 0;
        for (int i = 0; i < text.length(); i++) {
            // '\n' falls through into the '\r' case, so it moves to the next line and is not
            // stored itself; a lone '\r' is dropped, so "a\r\nb" gives "a" and "b".
            switch (text.charAt(i)) {
                case '\n':
                    lineCount++;
                case '\r':
                    continue;
                default:
                    lines[lineCount] = new StringBuffer().append(lines[lineCount])
                            .append(text.charAt(i)).toString();
            }
        }
        // The stored size belongs to the old text and must be measured again.
        cachedSize = null;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public void setRotationPoint(Point point) {
        // Copied, so later changes to the caller's Point do not move the anchor; getRotationPoint
        // hands out this internal copy.
        rotationPoint = new Point(point);
    }

    public void setRelativePosition(float relative) {
        relativePosition = relative;
    }

    public Point getRotationPoint() {
        return rotationPoint;
    }

    public double getRotation() {
        return rotation;
    }

    /**
     * Width is the widest line and height is the font line height times the line count, e.g. 3
     * lines at 15 px give 45; a copy is returned so callers cannot alter the cached value.
     */
    public Dimension getFullSize(FontMetrics fm) {
        Dimension result = null;
        if (cachedSize == null) {
            int maxWidth = 0;
            int height = fm.getHeight() * lines.length;
            for (int i = 0; i < lines.length; i++) {
                maxWidth = Math.max(maxWidth, fm.stringWidth(lines[i]));
            }
            cachedSize = new Dimension(maxWidth, height);
        }
        result = new Dimension(cachedSize);
        return result;
    }

    /**
     * Returns the axis-aligned box the text covers around the anchor. Rotated on Graphics2D, it is
     * the box of the turned rectangle, about w|cos|+h|sin| wide and w|sin|+h|cos| high; e.g.
     * w=100, h=20 at a quarter turn gives 21 by 101, with its left edge 20 px left of the anchor.
     */
    public Rectangle getPreferedBounds(Graphics g, Font f) {
        if (rotationPoint == null) {
            return null;
        }
        FontMetrics fm = g.getFontMetrics(f);
        // Measured again, as f may differ from the font of the last measurement.
        cachedSize = null;
        Dimension textAreaSize = getFullSize(fm);
        int xMin;
        int yMin;
        if (rotation != 0 && Graphics2DFallback.strategy.isGraphics2D(g)) {
            int width = (int) ((double) textAreaSize.width * Math.abs(Math.cos(rotation)) + 1);
            int height = (int) ((double) textAreaSize.height * Math.abs(Math.sin(rotation)) + 1);

            int width2 = (int) ((double) textAreaSize.width * Math.abs(Math.sin(rotation)) + 1);
            int height2 = (int) ((double) textAreaSize.height * Math.abs(Math.cos(rotation)) + 1);

            int width3 = width + height - 1;
            int height3 = width2 + height2 - 1;
            if (rotation > 0) {
                xMin = rotationPoint.x - (height - 1);
                yMin = rotationPoint.y;
            } else {
                xMin = rotationPoint.x - (width - 1);
                yMin = rotationPoint.y;
            }
            return new Rectangle(xMin, yMin, width3, height3);
        } else {
            // x = anchor + w(r-1)/2, floored; e.g. anchor 50, w 100, r 0 gives 0, so the text is
            // centred on 50.
            double textXPosition = (double) rotationPoint.x + ((double) textAreaSize.width * ((double) relativePosition - (double) 1)) / (double) 2;
            textXPosition = Math.floor(textXPosition);
            // shift the rotation point when the text would start below Integer.MIN_VALUE
            long overflow = Integer.MIN_VALUE - (long) textXPosition;
            if (overflow > 0) {
                // This shifts the stored anchor itself, so the shift also applies to later calls
                // and to painting.
                rotationPoint.x = (int) (rotationPoint.x + overflow);
            }
            xMin = (int) textXPosition;
            // The left edge is never more than w-1 left of the anchor, so the right edge reaches
            // at least the anchor; e.g. r=-3 would give anchor-2w and is pulled back to
            // anchor-(w-1).
            if (xMin + textAreaSize.width - 1 < rotationPoint.x) {
                xMin = rotationPoint.x - (textAreaSize.width - 1);
            }

            return new Rectangle(xMin, rotationPoint.y,
                    textAreaSize.width, textAreaSize.height);
        }
    }

    /**
     * Builds the four corners of the rotated text block as a Polygon, or null when there is no
     * anchor or no rotation. The offsets use absolute sin/cos, so the sign of the angle picks the
     * branch, and each offset is cast to int, truncating toward zero.
     */
    public Polygon getFullArea(FontMetrics fm) {
        Polygon result = null;
        double theta = getRotation();
        if ((rotationPoint == null) || (theta == 0)) {
            return null;
        }
        result = new Polygon();
        Point rotationPnt = getRotationPoint();
        int xOrigin = rotationPnt.x;
        int yOrigin = rotationPnt.y;
        int fullWidth = getFullSize(fm).width;
        int fullHeight = getFullSize(fm).height;
        // Starts at the anchor, goes along the top edge to the lower left, then adds the height
        // vector (|sin|h, |cos|h) for the two lower corners.
        if (theta < 0) {
            //Text rotated to the left
            result.addPoint(rotationPnt.x, rotationPnt.y);
            result.addPoint(xOrigin - (int) Math.abs(Math.cos(theta) * fullWidth),
                    yOrigin + (int) Math.abs(Math.sin(theta) * fullWidth));
            int xTemp = xOrigin + (int) Math.abs(Math.sin(theta) * fullHeight);
            int yTemp = yOrigin + (int) Math.abs(Math.cos(theta) * fullHeight);
            result.addPoint(xTemp - (int) Math.abs(Math.cos(theta) * fullWidth),
                    yTemp + (int) Math.abs(Math.sin(theta) * fullWidth));
            result.addPoint(xTemp, yTemp);
            return result;
        }
        //Text rotated to the right
        int xTemp = xOrigin - (int) Math.abs(Math.sin(theta) * fullHeight);
        yOrigin += (int) Math.abs(Math.cos(theta) * fullHeight);
        result.addPoint(xTemp, yOrigin);
        result.addPoint(xTemp + (int) Math.abs(Math.cos(theta) * fullWidth),
                yOrigin + (int) Math.abs(Math.sin(theta) * fullWidth));
        xTemp = xTemp + (int) Math.abs(Math.sin(theta) * fullHeight);
        int yTemp = yOrigin - (int) Math.abs(Math.cos(theta) * fullHeight);
        result.addPoint(xTemp + (int) Math.abs(Math.cos(theta) * fullWidth),
                yTemp + (int) Math.abs(Math.sin(theta) * fullWidth));
        result.addPoint(xTemp, yTemp);
        return result;
    }

    /**
     * Joins the lines with '\n' and no trailing newline; '\r' dropped by setText does not come
     * back, and null text gives "".
     */
    public String getText() {
        String result = "";
        for (int i = 0; i < lines.length; i++) {
            result = new StringBuffer().append(result).append(lines[i]).toString();
            if (i < lines.length - 1) {
                result = new StringBuffer().append(result).append("\n").toString();
            }
        }
        return result;
    }

    public void paint(Graphics g, Rectangle bounds) {
        if (rotationPoint == null) {
            drawText(g, bounds);
            return;
        }
        drawRotated(g, bounds);
    }

    /**
     * Centres each line horizontally in bounds, from the top, and stops at the first line whose
     * bottom would pass the bottom edge; e.g. height 40 with 15 px lines draws 2 lines, since the
     * third would end at y+44.
     */
    private void drawText(Graphics g, Rectangle bounds) {
        int x = bounds.x;
        int y = bounds.y;
        int maxHeight = bounds.y + bounds.height - 1;
        FontMetrics fm = g.getFontMetrics();
        int height = fm.getHeight();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] == null) {
                continue;
            }
            if (y + (i + 1) * height - 1 > maxHeight) {
                break;
            }
            String text = lines[i];
            int stringWidth = fm.stringWidth(text);
            if (stringWidth > bounds.width) {
                text = truncate(text, fm, bounds.width);
                stringWidth = fm.stringWidth(text);
            }
            // Empty lines, and lines truncated to "", are not drawn.
            if (stringWidth != 0) {
                int delta = (bounds.width - stringWidth) / 2;
                // Baseline is the top plus ascent and leading, plus i line heights.
                g.drawString(text, x + delta, y + fm.getAscent() + fm.getLeading() + i * height);
            }
        }
    }

    /**
     * Draws nothing unless the anchor lies inside bounds. width and height are the screen extents
     * of the text's top edge, w|cos|+1 and w|sin|+1; for a negative angle the origin moves left
     * and down by them, so the top edge rises to end at the anchor.
     */
    private void drawRotated(Graphics g, Rectangle bounds) {
        if (!bounds.contains(rotationPoint)) {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        Rectangle prefered = getPreferedBounds(g, g.getFont());
        boolean isG2 = Graphics2DFallback.strategy.isGraphics2D(g);
        Dimension fullSize = getFullSize(fm);
        int width = rotation == 0 || !isG2 ? fullSize.width : (int) ((double) fullSize.width * Math.abs(Math.cos(rotation)) + 1);
        int height = rotation == 0 || !isG2 ? 0 : (int) ((double) fullSize.width * Math.abs(Math.sin(rotation)) + 1);
        int xMin = prefered.x;
        int yMin = prefered.y;
        if (rotation != 0 && isG2) {
            if (rotation > 0) {
                xMin = rotationPoint.x;
                yMin = rotationPoint.y;
            } else {
                xMin = rotationPoint.x - (width - 1);
                yMin = rotationPoint.y + (height - 1);
            }
            // After this rotation about (xMin, yMin), drawString coordinates are in the text's own
            // frame, so lines are placed at xMin plus an offset along the line.
            Graphics2DTasks.rotate2(g, rotation, xMin, yMin);
        }
        int x = bounds.x;
        int x2 = bounds.x + bounds.width - 1;
        int y2 = bounds.y + bounds.height - 1;
        // Flags mark which sides of the preferred box stick out of bounds; only those sides
        // produce trimming below.
        boolean isLeftChecked = x > prefered.x;
        boolean isRightChecked = x2 < prefered.x + prefered.width - 1;
        boolean isBottomChecked = y2 < prefered.y + prefered.height - 1;

        for (int i = 0; i < lines.length; i++) {
            if (lines[i] == null) {
                continue;
            }

            int lineWidthRotated = 0;
            int lineWidthRotatedRight = 0;
            int lineHeightRotated = 0;
            int lineHeightRotatedRight = 0;
            int requiredLeftDistance = 0;

            // Offsets from the top of the block to the top and bottom of line i in the text frame.
            int lineLeft = i * fm.getHeight();
            int lineRight = (i + 1) * fm.getHeight();

            if (isG2 && rotation != 0) {
                if (rotation > 0) {
                    // Screen-x overhang is divided by |cos| to turn it into a length along the
                    // line that must be left empty at its start; with cos 0 that cannot be done,
                    // so the line is skipped when x exceeds lineRight.
                    if (isLeftChecked) {
                        int correction = x - (xMin - (int) (Math.abs(Math.sin(rotation)) * (double) lineRight));
                        correction = Math.max(correction, 0);
                        int topCorrection = 0;
                        if (Math.cos(rotation) != 0) {
                            topCorrection = (int) ((double) correction / Math.abs(Math.cos(rotation)));
                        } else if (x > lineRight) {
                            continue;
                        }
                        lineWidthRotated = topCorrection;
                    }
                    if (isRightChecked) {
                        int correction = xMin + (width - 1) - (int) (Math.abs(Math.sin(rotation)) * (double) lineLeft) - x2;
                        correction = Math.max(correction, 0);
                        int topCorrection = 0;
                        if (Math.cos(rotation) != 0) {
                            topCorrection = (int) ((double) correction / Math.abs(Math.cos(rotation)));
                        }
                        lineWidthRotatedRight = topCorrection;
                    }
                    // Dividing the vertical overhang by |sin| gives the length cut from the line's
                    // end, e.g. 10 px at sin 0.5 trims 20 px.
                    if (isBottomChecked) {
                        int correction = yMin + (height - 1) + (int) (Math.abs(Math.cos(rotation)) * (double) lineRight) - y2;
                        correction = Math.max(correction, 0);
                        int rightCorrection = (int) ((double) correction / Math.abs(Math.sin(rotation)));
                        lineHeightRotatedRight = rightCorrection;
                    }
                    requiredLeftDistance = Math.max(lineWidthRotated, lineHeightRotated);
                } else {
                    if (isLeftChecked) {
                        int correction = x - (xMin + (int) (Math.abs(Math.sin(rotation)) * (double) lineLeft));
                        correction = Math.max(correction, 0);
                        int topCorrection = 0;
                        if (Math.cos(rotation) != 0) {
                            topCorrection = (int) ((double) correction / Math.abs(Math.cos(rotation)));
                        }
                        lineWidthRotated = topCorrection;
                    }
                    if (isRightChecked) {
                        int correction = xMin + (width - 1) + (int) (Math.abs(Math.sin(rotation)) * (double) lineRight) - x2;
                        correction = Math.max(correction, 0);
                        int topCorrection = 0;
                        if (Math.cos(rotation) != 0) {
                            topCorrection = (int) ((double) correction / Math.abs(Math.cos(rotation)));
                        } else if (x2 < lineRight) {
                            continue;
                        }
                        lineWidthRotatedRight = topCorrection;
                    }
                    if (isBottomChecked) {
                        int correction = yMin + (int) (Math.abs(Math.cos(rotation)) * (double) lineRight) - y2;
                        correction = Math.max(correction, 0);
                        int leftCorrection = (int) ((double) correction / Math.abs(Math.sin(rotation)));
                        lineHeightRotated = leftCorrection;
                    }
                    requiredLeftDistance = Math.max(lineWidthRotated, lineHeightRotated);
                }
            } else {
                // Without rotation the overhangs are used as pixel trims directly, and a line is
                // skipped when y2 is less than lineRight.
                if (isLeftChecked) {
                    lineWidthRotated = x - prefered.x;
                }
                if (isRightChecked) {
                    lineWidthRotatedRight = (prefered.x + prefered.width - 1) - x2;
                }
                if (isBottomChecked) {
                    if (y2 < lineRight) {
                        continue;
                    }
                }
                requiredLeftDistance = Math.max(lineWidthRotated, lineHeightRotated);
            }
            // Skips the line when the left and right trims together exceed the block width.
            if (requiredLeftDistance + Math.max(lineWidthRotatedRight, lineHeightRotatedRight) > fullSize.width) {
                continue;
            }
            String text = lines[i];
            int stringWidth = fm.stringWidth(text);
            // Space left for text, e.g. width 100 with trims 10 and 30 leaves 60.
            int linePlaceWidth = fullSize.width - requiredLeftDistance - Math.max(lineWidthRotatedRight, lineHeightRotatedRight);
            if (stringWidth > linePlaceWidth) {
                text = truncate(text, fm, linePlaceWidth);
                stringWidth = fm.stringWidth(text);
            }
            if (stringWidth == 0) {
                continue;
            }
            // Centres in the full width, moves right past the left trim, then back so text and
            // right trim fit; e.g. width 100, text 60, trims 10 and 30: 20, then 20, minus 10
            // gives 10.
            int delta = (fullSize.width - stringWidth) / 2;
            int realDelta = Math.max(delta, requiredLeftDistance);
            realDelta -= Math.max(0, realDelta + stringWidth + Math.max(lineWidthRotatedRight, lineHeightRotatedRight) - fullSize.width);
            g.drawString(text, xMin + realDelta, yMin + fm.getAscent() + fm.getLeading() + i * fm.getHeight());
        }
        // Turning by the negative angle undoes the earlier rotation; with zero rotation it turns
        // by zero.
        if (isG2) {
            Graphics2DTasks.rotate2(g, -rotation, xMin, yMin);
        }
    }

    /**
     * Returns s unchanged when empty or when it fits. Otherwise it reserves the ellipsis width
     * when drawDots is set, returns "" if even that does not fit, and adds characters while the
     * total stays strictly below width; e.g. width 50, ellipsis 10, 8 px characters keeps 4, since
     * 5 would reach 50.
     */
    private String truncate(String s, FontMetrics fm, int width) {
        String result = s;
        if (result.length() == 0) {
            return s;
        }
        int truncatedWidth = fm.stringWidth(s);
        if (truncatedWidth <= width) {
            return s;
        }
        truncatedWidth = 0;
        if (drawDots) {
            truncatedWidth = fm.stringWidth(ellipsis);
            if (truncatedWidth > width) {
                return "";
            }
        }
        result = "";
        boolean b = true;
        int i = 0;
        // Clearing b ends the loop at the first character that does not fit, so narrower later
        // characters are not added.
        for (; i < s.length() && b; i++) {
            String str = s.substring(i, i + 1);
            int curWidth = fm.stringWidth(result.concat(str)) + truncatedWidth;
            if (curWidth < width) {
                result = result.concat(str);
            } else {
                b = false;
            }
        }
        if (drawDots) {
            result = result.concat(ellipsis);
        }
        return result;
    }

    public void setDrawDots(boolean state) {
        drawDots = state;
    }

    public boolean getDrawDots() {
        return drawDots;
    }

    /**
     * XORs each char with one of five fixed values picked by its index mod 5; toCharArray gives a
     * copy, so the input is unchanged, and applying it twice gives back the input.
     */
    private static String decodeString(String input) {
        char[] chars = input.toCharArray();
        for (int i = 0, l = chars.length; i < l; i++) {
            int b;
            switch (i % 5) {
                case 0:
                    b = 0x71;
                    break;
                case 1:
                    b = 0x3c;
                    break;
                case 2:
                    b = 0x75;
                    break;
                case 3:
                    b = 0x3a;
                    break;
                default:
                    b = 0x2b;
            }
            chars[i] ^= b;
        }
        return new String(chars);
    }

    /**
     * Casts to Graphics2D; drawRotated calls it only after the fallback strategy reports a
     * Graphics2D context.
     */
    private static class Graphics2DTasks {

        static void rotate2(Graphics g, double theta, double x, double y) {
            Graphics2D g2 = (Graphics2D) g;
            g2.rotate(theta, x, y);
        }
    }
}
