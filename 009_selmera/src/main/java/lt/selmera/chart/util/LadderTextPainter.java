/*
 * Lays out one or more text rows as slanted ladders of single characters at a set angle, draws
 * them, and keeps a six-point hot-spot outline. findBounds must run first. It reads the font
 * metrics, turns each non-null text entry into a row of chars, and calls one of two layout
 * routines per row. Each routine stores a start offset and one step that repeats between
 * characters. paint sums those offsets from the given origin and draws each char centered in a
 * cell as wide as the widest char; it reruns findBounds after setAngle clears the layout flag.
 * mapEntity hands the latest outline to a hot-spot map.
 */
package lt.selmera.chart.util;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;

public class LadderTextPainter extends ChartTextPainter {
    /**
     * Vertical step directions passed to the layouts: +1 moves each next character down the screen
     * and -1 moves it up. The sign also picks which corner edge has the ascent subtracted.
     */
    private static final int SIGN_POSITIVE = 1;                
    private static final int SIGN_NEGATIVE = -1;               
    private static final int LABEL_INSET = 3;                 
    /**
     * Captured by findBounds and reused by both layouts and by paint, so paint measures chars with
     * the metrics of the last layout.
     */
    private FontMetrics fm;                     
    /**
     * Angle in degrees; setAngle is its only writer and also clears layoutDone.
     */
    private int angle;                   
    private Polygon outline = new Polygon();            
    /**
     * Rewritten by each layout call, so after findBounds they describe the last row; indexes 0, 1
     * and 5 sit at the row start and 2, 3 and 4 at its far end.
     */
    private Point[] corners = new Point[6];            
    /**
     * Length of the row being laid out; findBounds sets it just before each layout call, and the
     * step loops read it.
     */
    private int charCount;                 
    /**
     * Width of every character cell, raised by Math.max over each char that findBounds measures.
     */
    private int maxCharWidth = 0;            
    /**
     * True once findBounds has run; paint lays out again only while this is false.
     */
    private boolean layoutDone = false;           
    private double sinAngle;
    private double cosAngle;
    /**
     * Bounds origin at the last layout or paint; paint subtracts it from the new origin to move
     * the outline corners.
     */
    private int origx;
    private int origy;
    
    public LadderTextPainter(String s) {
        super(s);
    }
    
    public LadderTextPainter(String[] s) {
        super(s);
    }
    
    public LadderTextPainter(String s, int i, int j) {
        super(s, i, j);
    }
    
    public LadderTextPainter(String s, int i) {
        super(s);
        setAngle(i);
    }
    
    /**
     * Creates an empty bounding box so one exists before findBounds runs.
     */
    public LadderTextPainter() {
        boundingBox = new Rectangle();
    }
    
    public LadderTextPainter(int i) {
        setAngle(i);
        boundingBox = new Rectangle();
    }
    
    /**
     * One row: its characters plus one x and one y offset per character. A layout writes the start
     * offset at the row's anchor index and the same step at every other index, and paint sums them
     * in drawing order.
     */
    private class Strings {
            
        private char[] chars;                          
        private double[] xOffsets;                         
        private double[] yOffsets;                         
        private int length = 0;                        
        private int width = 0;                         
        public Strings(int length, char[] chars) {
            this.chars = new char[length];
            // At least one slot, so an empty row still has index 0 for the start offset the
            // layouts write.
            xOffsets = new double[Math.max(length, 1)];
            yOffsets = new double[Math.max(length, 1)];
            this.length = length;
            // The row shares the array passed in.
            this.chars = chars;
        }
        public void setXOffset(int index, double offset) {
            xOffsets[index] = offset;
        }
        public void setYOffset(int index, double offset) {
            yOffsets[index] = offset;
        }
        /**
         * Slanted row length in pixels, set by layoutRowAbove; findBounds compares it across rows
         * for centering.
         */
        public void setWidth(int width) {
            this.width = width;
        }
        public int getWidth() {
            return width;
        }

    }
    /**
     * Clearing layoutDone makes the next paint call findBounds again, so the new angle takes
     * effect there.
     */
    public void setAngle(int angle) {
        this.angle = angle;
        layoutDone = false;
    }
    
    private Strings[] rows;
    private int rowCount = 0;
    
    /**
     * Changes the passed rectangle's width and height in place: they are raised to cover each
     * row's far end and then adjusted by a cell width or line height. The result is copied into
     * boundingBox and returned.
     */
    public Rectangle findBounds(final Graphics g, Rectangle bounds) {
        fm = g.getFontMetrics();
        // The angle is in degrees. The sine and cosine keep the unfolded angle so their signs
        // still pick the layout branch and step direction after the angle is folded into a local
        // below; the field keeps the set angle. For example, 120 gives asin 60, and -30 gives 30.
        sinAngle = Math.sin(angle * Math.PI * 2 / 360);
        cosAngle = Math.cos(angle * Math.PI * 2 / 360);
        double sx = bounds.x;
        double sy = bounds.y;
        origx = bounds.x;
        origy = bounds.y;
        // fold the angle into the 0..90 degree range
        int angle = Math.abs((int)Math.round(Math.asin(sinAngle) * 360 / Math.PI / 2));
        // Sized for every entry; null entries are skipped and the array is trimmed to rowCount
        // afterwards.
        rows = new Strings[text.length];
        rowCount = 0;
        for (int i = 0; i < text.length; i++) {
            if (text[i] != null) {
                charCount = text[i].length();
                char[] chars = new char[charCount];
                (text[i]).getChars(0, charCount, chars, 0);
                rows[rowCount] = new Strings(charCount, chars);
                for (int j = 0; j < rows[rowCount].chars.length; j++) {
                    // Every char is drawn in a cell this wide, so the widest char over all rows
                    // sets both the step and the centering.
                    maxCharWidth = Math.max(maxCharWidth, fm.
                                            charWidth(rows[rowCount].chars[j]));
                }
                rowCount++;
            }
        }
        Strings[] packed = new Strings[rowCount];
        System.arraycopy(rows, 0, packed, 0, rowCount);
        rows = packed;
        int maxw = 0;
        for (int i = 0; i < rows.length; i++) {
            // The layouts read charCount rather than the row, so it must be set here before each
            // call.
            charCount = rows[i].chars.length;
            // For example, 45 degrees goes above with sign +1, -45 goes above with sign -1, and
            // 135 goes below with sign +1. 0 goes above with sign -1, because a zero product fails
            // the > 0 test.
            if (cosAngle > 0) {
                layoutRowAbove(sx, sy, angle, i,
                               (sinAngle * cosAngle > 0) ? SIGN_POSITIVE : SIGN_NEGATIVE);
            } else {
                layoutRowBelow(sx, sy, angle, i,
                               (sinAngle * cosAngle > 0) ? SIGN_NEGATIVE : SIGN_POSITIVE);
            }
            // Widest row, the reference that the next loop centers other rows against. Rows from
            // layoutRowBelow never set a width, so they count as 0.
            maxw = Math.max(maxw, rows[i].getWidth());
        }
        double maxXOffset = 0;
        double ymax = Double.MAX_VALUE;
        for (int i = 0; i < rows.length; i++) {
            // Folded angle in radians, the direction along which the centering shift moves the row
            // start.
            double offset = angle * (Math.PI / 180.0);
            int indentTopRows = maxw;
            double rowWidth = rows[i].getWidth();
            // The row start is index 0, or the last index for rows laid out from the end.
            int first = (cosAngle > 0) ? 0 : Math.max(rows[i].length - 1, 0);
            // center narrower rows within the widest one
            if (indentTopRows > rowWidth) {
                // Example: a widest row of 60 and this row of 40 give shiftx 10. At 30 degrees the
                // start moves about 8.7 right and 5 down, or 5 up when the sine and cosine signs
                // differ.
                int shiftx = (maxw - rows[i].getWidth()) / 2;
                if (sinAngle * cosAngle >= 0) {
                    rows[i].setXOffset(first, rows[i].xOffsets[first] + 
                                       Math.abs(shiftx * Math.cos(offset)));
                    rows[i].setYOffset(first, rows[i].yOffsets[first] + 
                                       Math.abs(shiftx * Math.sin(offset)));
                } else {
                    rows[i].setXOffset(first, rows[i].xOffsets[first] + 
                                       Math.abs(shiftx * Math.cos(offset)));
                    rows[i].setYOffset(first, rows[i].yOffsets[first] - 
                                       Math.abs(shiftx * Math.sin(offset)));
                }
            }
            // Reads the row start and the step repeated by every later character, at the indexes
            // each layout writes them. The far end is therefore start + (length - 1) steps.
            double lastXOffset = Math.abs(rows[i].xOffsets[first]);
            double lastYOffset = Math.abs(rows[i].yOffsets[first]);
            // ymax ends as the smallest start depth over all rows.
            ymax = Math.min(ymax, lastYOffset);
            if (rows[i].length > 1) {
                lastXOffset += Math.abs(rows[i].xOffsets[(cosAngle > 0) ? 1 : 0] *
                                        (rows[i].length - 1));
                lastYOffset += Math.abs(rows[i].yOffsets[(cosAngle > 0) ? 1 : 0] *
                                        (rows[i].length - 1));
            }
            // Offsets are relative to the origin, so the far end's absolute offset is the size
            // needed; Math.max keeps any larger size already set.
            bounds.width = (int)Math.max(bounds.width, lastXOffset);
            bounds.height = (int)Math.max(bounds.height, lastYOffset);
        }
        // When the sine and cosine signs differ and ymax is nonzero, the height shrinks by ymax
        // and ymax is added to each row's offset at index 0.
        if (ymax != 0) {
            if (cosAngle * sinAngle < 0) {
                bounds.height -= ymax;
                for (int i = 0; i < rows.length; i++) {
                    rows[i].yOffsets[0] += ymax;
                }
            }
        }
        // Far-end offsets mark the left edge of the last cell, so one cell width is added to cover
        // it.
        bounds.width += maxCharWidth;   
        if (sinAngle * cosAngle < 0) {

            // Text with differing signs gets one more line height (ascent minus descent).
            bounds.height += fm.getAscent() - fm.getDescent();
        }
        boundingBox = new Rectangle(bounds);
        layoutDone = true;

        return boundingBox;
    }
    
    /**
     * Offsets are relative, so the given origin may differ from the one used for layout. Each row
     * starts at bounds.x and bounds.y and adds its offsets in order, so a char sits at the start
     * plus all steps before it.
     */
    public void paint(final Graphics g, Rectangle bounds) {

        double sx = bounds.x;          
        double sy = bounds.y;          
        // Only the first call, or the first after setAngle, lays out; later calls reuse the stored
        // rows and offsets.
        if (!layoutDone) {
            boundingBox = findBounds(g, bounds);
        }
        int diffx = bounds.x - origx;
        int diffy = bounds.y - origy;
        for (int i = 0; i < rows.length; i++) {
            double rx = bounds.x;          
            double ry = bounds.y;          
            if (cosAngle > 0) {
                for (int j = 0; j < rows[i].length; j++) {
                    rx += rows[i].xOffsets[j];
                    ry += rows[i].yOffsets[j];
                    // Example: in a 10-pixel cell, a 4-pixel char is drawn 3 pixels right of the
                    // cell edge; y is the baseline.
                    g.drawChars(rows[i].chars, j, 1, 
                                (int)Math.round(rx +
                                                (maxCharWidth -
                                                 fm.charWidth(rows[i].chars[j])) / 2), 
                                (int)Math.round(ry));
                }
            } else {
                // Rows from layoutRowBelow are anchored at their last char, so drawing walks
                // backwards and each step moves left to the previous char.
                for (int j = rows[i].length - 1; j >= 0; j--) {
                    rx += rows[i].xOffsets[j];
                    ry += rows[i].yOffsets[j];
                    g.drawChars(rows[i].chars, j, 1, 
                                (int)Math.round(rx +
                                                (maxCharWidth -
                                                 fm.charWidth(rows[i].chars[j])) / 2), 
                                (int)Math.round(ry));
                }
            }
            // The corners describe the last laid-out row. Shifting them once by the move since the
            // last layout or paint keeps the hot-spot outline with the painted text.
            for (int j = 0; j < corners.length; j++) {
                corners[j].x += diffx;
                corners[j].y += diffy;
            }
            diffx = 0;
            diffy = 0;
            origx = bounds.x;
            origy = bounds.y;
            outline = buildPolygon(corners);
            boundingBox = outline.getBounds();
        }
    }
    
    /**
     * Lays out a row from its first char: the start offset from the origin, then one step reused
     * between characters, with outline corners recorded at both ends. Around maxAngle the step
     * switches between a full line vertically and a full cell horizontally.
     */
    private void layoutRowAbove(double sx, double sy, int angle, int row,
                                int sign) {
        double rx = 0;
        double ry = 0;

        // The cell diagonal's angle from the vertical in degrees; e.g. a 10-pixel cell with a
        // 10-pixel line height gives 45.
        int maxAngle = 
            (int)(Math.atan2(maxCharWidth, fm.getAscent() - fm.getDescent()) *
                  360 / Math.PI / 2);
        int secondAngle = 90 - angle;
        // Rows are indented one cell each, row 0 farthest right when the signs agree and farthest
        // left otherwise. Past maxAngle a cosine factor fades the indent, reaching zero at 0
        // degrees, where secondAngle is 90.
        if (cosAngle * sinAngle > 0) {
            if (secondAngle <= maxAngle) {
                rx = maxCharWidth * (rows.length - 1 - row);
            } else {
                rx = Math.abs(maxCharWidth * (rows.length - 1 - row) *
                            Math.cos(Math.PI / 2 * (secondAngle - maxAngle) /
                                     (90 - maxAngle)));
            }
        } else {
            if (secondAngle <= maxAngle) {
                rx = maxCharWidth * row;
            } else {
                rx = Math.abs(maxCharWidth * row *
                            Math.cos(Math.PI / 2 * (secondAngle - maxAngle) /
                                     (90 - maxAngle)));
            }
        }

        // Rows stack one line height apart, from one line below the origin downward. Otherwise
        // they stack upward so the last row sits at the origin: with 3 rows, -2, -1 and 0 lines.
        if (sinAngle * cosAngle >= 0) {
            ry = (fm.getAscent() - fm.getDescent()) * (row + 1);
        } else {
            ry = (fm.getAscent() - fm.getDescent()) * (-rows.length + row + 1);
        }
        double x = sx + rx;
        double y = sy + ry;
        // The ascent is subtracted on the top edge: from the second point for sign -1, or from the
        // first and sixth otherwise.
        corners[0] =
                new Point((int)Math.round(x), 
                          (int)Math.round(y) -
                              ((sign == -1) ? 0 : fm.getAscent())); 
        corners[1] =
                new Point((int)Math.round(x), 
                          (int)Math.round(y) -
                              ((sign == -1) ? fm.getAscent() : 0)); 
        corners[5] =
                new Point((int)Math.round(x) + maxCharWidth, 
                          (int)Math.round(y) -
                              ((sign == -1) ? 0 : fm.getAscent())); 
        rows[row].setXOffset(0, rx);
        rows[row].setYOffset(0, ry);
        double dx;
        double dy;
        // With a 45-degree maxAngle and 10-pixel cell and line: 90 degrees steps (0, 10*sign), a
        // column; 30 degrees steps (10, about 5.8*sign); 0 degrees steps (10, 0), a flat line.
        if (secondAngle <= maxAngle) {
            dy = sign * (fm.getAscent() - fm.getDescent());
            dx = maxCharWidth * (Math.tan(secondAngle * Math.PI * 2 / 360) /
                Math.tan(maxAngle * Math.PI * 2 / 360));
        } else {
            dy = sign * (fm.getAscent() - fm.getDescent()) *
                 (Math.tan((90 - secondAngle) * Math.PI * 2 / 360) /
                 Math.tan((90 - maxAngle) * Math.PI * 2 / 360));
            dx = maxCharWidth;
        }
        // x and y advance charCount - 1 times to reach the last char for the far-end corners.
        for (int i = 1; i < charCount; i++) {
            rows[row].setXOffset(i, dx);
            rows[row].setYOffset(i, dy);
            x += dx;
            y += dy;
        }
        // Uses the full length, not length minus one, so the width runs one step past the last
        // char's start.
        double rowHeight = dy * rows[row].length;
        double rowExtent = dx * rows[row].length;
        rows[row].setWidth((int)Math.sqrt(rowHeight * rowHeight + rowExtent * rowExtent));
        corners[2] =
                new Point((int)Math.round(x), 
                          (int)Math.round(y) -
                              ((sign == -1) ? fm.getAscent() : 0)); 
        corners[3] =
                new Point((int)Math.round(x) + maxCharWidth, 
                          (int)Math.round(y) -
                              ((sign == -1) ? fm.getAscent() : 0)); 
        corners[4] =
                new Point((int)Math.round(x) + maxCharWidth, 
                          (int)Math.round(y) -
                              ((sign == -1) ? 0 : fm.getAscent())); 
        // Refreshed per row, so after findBounds the outline is the last row's.
        outline = buildPolygon(corners);
        boundingBox = outline.getBounds();
    }
    
    /**
     * Mirrors layoutRowAbove for leftward angles. The start offset goes on the last char, and
     * steps with negative dx fill the earlier indexes, so paint draws from the end of the row back
     * to its start. The start depends only on the folded angle, font and sign, and no row width is
     * set.
     */
    private void layoutRowBelow(double sx, double sy, int angle, int row,
                                int sign) {
        double rx = 0;
        double ry = 0;
        // Example: at 0 degrees the start is one cell left of the origin (rx = -cell); at 90 it is
        // half a cell left.
        rx = -(maxCharWidth * Math.cos(angle * (Math.PI / 180)) +
               (maxCharWidth / 2) * Math.sin(angle * (Math.PI / 180)));
        if (sign == -1) {
            ry = (fm.getAscent() / 2) * Math.cos(angle * (Math.PI / 180));
        } else {
            ry = (fm.getAscent() - fm.getDescent() - fm.getLeading()) *
                Math.sin(angle * (Math.PI / 180)) +
                ((fm.getAscent() - fm.getLeading()) / 2) *
                Math.cos(angle * (Math.PI / 180));
        }
        double x = sx + rx;
        double y = sy + ry;
        corners[0] =
                new Point((int)Math.round(x) + maxCharWidth, 
                          (int)Math.round(y) -
                              ((sign == -1) ? 0 : fm.getAscent())); 
        corners[1] =
                new Point((int)Math.round(x) + maxCharWidth, 
                          (int)Math.round(y) -
                              ((sign == -1) ? fm.getAscent() : 0)); 
        corners[5] =
                new Point((int)Math.round(x), 
                          (int)Math.round(y) -
                              ((sign == -1) ? 0 : fm.getAscent())); 
        // Math.max keeps index 0 for an empty row, which still has one offset slot.
        rows[row].setXOffset(Math.max(charCount - 1, 0), rx);
        rows[row].setYOffset(Math.max(charCount - 1, 0), ry);
        int maxAngle = 
            (int)(Math.atan2(maxCharWidth, fm.getAscent() - fm.getDescent()) *
                  360 / Math.PI / 2);
        int secondAngle = 90 - angle;
        double dx;
        double dy;
        if (secondAngle <= maxAngle) {
            dy = sign * (fm.getAscent() - fm.getDescent());
            dx = -(maxCharWidth * (Math.tan(secondAngle * Math.PI * 2 / 360) /
                Math.tan(maxAngle * Math.PI * 2 / 360)));
        } else {
            dy = sign * (fm.getAscent() - fm.getDescent()) *
                 (Math.tan((90 - secondAngle) * Math.PI * 2 / 360) /
                 Math.tan((90 - maxAngle) * Math.PI * 2 / 360));
            dx = -maxCharWidth;
        }
        // Fills indexes charCount-2 down to 0, in the order paint walks them, and moves x and y to
        // the first char for the far-end corners.
        for (int i = charCount - 2; i >= 0; i--) {
            x += dx;
            y += dy;
            rows[row].setXOffset(i, dx);
            rows[row].setYOffset(i, dy);
        }
        corners[2] =
                new Point((int)Math.round(x) + maxCharWidth, 
                          (int)Math.round(y) -
                              ((sign == -1) ? fm.getAscent() : 0)); 
        corners[3] =
                new Point((int)Math.round(x), 
                          (int)Math.round(y) -
                              ((sign == -1) ? fm.getAscent() : 0)); 
        corners[4] =
                new Point((int)Math.round(x), 
                          (int)Math.round(y) -
                              ((sign == -1) ? 0 : fm.getAscent())); 
        outline = buildPolygon(corners);
        boundingBox = outline.getBounds();
    }
    
    /**
     * Registers the outline from the latest layout or paint for the entity and returns the same
     * map.
     */
    public HotSpotMap mapEntity(final ChartEntity e, final HotSpotMap map) {
        map.mapEntity(e, outline);
        return map;
    }
    
    /**
     * Adds the corners in index order 0 to 5, tracing start, far end and back to form a six-sided
     * shape around the slanted row. Null corners, as before any layout, are skipped.
     */
    private Polygon buildPolygon(final Point[] p) {
        Polygon poly = new Polygon();
        for (int i = 0; i < 6; i++) {
            if (p[i] != null) {
                poly.addPoint(p[i].x, p[i].y);
            }
        }
        return poly;
    }
}
