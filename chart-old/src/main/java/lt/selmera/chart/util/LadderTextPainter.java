/*
 * Draws multi-line text as a ladder of upright characters, each centred in a cell as wide as the
 * widest character and placed one by one along the direction given by the angle. findBounds
 * gathers the non-null lines and measures the widest character. It lays out each line as
 * per-character offsets with layoutLineStart when the cosine is positive, else with layoutLineEnd,
 * then grows the caller's rectangle to fit. paint measures only if needed, walks each line's
 * offsets cumulatively from the rectangle origin to draw it, and shifts the hot-spot corners that
 * mapEntity publishes. The layouts read fontMetrics, sinAngle, cosAngle, lines and charCount, so
 * findBounds must set these before calling them.
 */
package lt.selmera.chart.util;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;

/**
 * The class that implements the paint method with settable Angle property.
 */

public class LadderTextPainter extends ChartTextPainter
{
    /**
     * Taken from the Graphics passed to findBounds; paint and both layouts reuse it, so drawing
     * uses the metrics of the last measuring call.
     */
    private FontMetrics fontMetrics;
    /**
     * Degrees; constructors that take no angle leave it at 0, which lays lines out horizontally.
     */
    private int angle;
    private Polygon hotSpotPolygon = new Polygon();
    /**
     * Indices 0, 1 and 5 outline a line's first placed cell, and 2, 3 and 4 its last; each layout
     * call overwrites all six, so after findBounds they belong to the last line laid out.
     */
    private Point[] corners = new Point[6];
    /**
     * Updated only through Math.max and never reset, so it keeps the widest character seen by any
     * findBounds call on this instance.
     */
    private int maxCharWidth = 0;              
    /**
     * Cleared by setAngle and set by findBounds; paint remeasures only while it is false.
     */
    private boolean measured = false;
    /**
     * Sine and cosine of the full angle; the signs of cosAngle and sinAngle*cosAngle pick the
     * layout and the side.
     */
    private double sinAngle,cosAngle;
    /**
     * Rectangle origin at the last measuring or paint; paint moves the corners by the distance
     * from here to the new origin.
     */
    private int originX, originY;
    /**
     * Multiplies the per-character vertical step: NEG_SIDE makes each character sit higher on
     * screen than the one before, POS_SIDE lower.
     */
    private final static int NEG_SIDE = -1;
    private final static int POS_SIDE = 1;
    private final static int PADDING = 3;

    // auxiliary variables
    private int lineCount = 0, charCount;
    /**
     * Kept lines from the last findBounds, each holding the offsets that paint adds up.
     */
    private Strings[] lines;
    
    /**
     * Creates an instance with the specified text and angle.
     */
    public LadderTextPainter(String text, int angle)
    {
        super(text);
        setAngle(angle);
    }

    /**
     * Creates an instance with the specified angle.
     */
    public LadderTextPainter(int angle)
    {
        this.setAngle(angle);
        this.boundingBox = new Rectangle();
    }
    
    public LadderTextPainter(String text, int x, int y)
    {
        super(text, x, y);
    }
    
    public LadderTextPainter(String text)
    {
        super(text);
    }

    public LadderTextPainter(String[] text)
    {
        super(text);
    }

    /**
     * Creates an empty instance.
     */
    public LadderTextPainter()
    {
        this.boundingBox = new Rectangle();
    }
    
    /**
     * Sets the Angle by which text will be rotated. Input is measured in degrees.
     * 
     * @param angle The new rotation angle
     */
    public void setAngle(int angle)
    {
        this.angle = angle;
        // Forces the next paint through findBounds so the offsets follow the new angle.
        measured = false;
    }
    
    /**
     * Finds the rotated text bounds.
     * 
     * @param graphics The Graphics object to use for measurements
     * @param bounds The bounding rectangle
     * 
     * @return The recalculated bounds
     */
    public Rectangle findBounds(final Graphics graphics, final Rectangle bounds)
    {
        fontMetrics = graphics.getFontMetrics();
        // Degrees to radians; the later asin folds any angle to 0..90, e.g. 120 gives 60 and -30
        // gives 30.
        sinAngle = Math.sin(angle*Math.PI*2/360);
        cosAngle = Math.cos(angle*Math.PI*2/360);
        double originPointX = bounds.x;
        double originPointY = bounds.y;
        // Remembered so paint can tell how far the rectangle moved after measuring.
        originX = bounds.x;
        originY = bounds.y;
        // reduce the angle to the range 0..90 degrees
        int angle = Math.abs((int)Math.round(Math.asin(sinAngle)*360/Math.PI/2));
        
        // collect data
        lines = new Strings[text.length];
        lineCount = 0;
        // Null entries are skipped, so lineCount counts only kept lines, and every kept character
        // can raise maxCharWidth.
        for(int i = 0; i < text.length; i++)
            if(text[i] != null) {
                charCount = text[i].length();
                char[] chars = new char[charCount];
                text[i].getChars(0, charCount, chars, 0);
                // Strings keeps this array as the line's characters.
                lines[lineCount] = new Strings(charCount, chars);
                for(int j = 0; j < Strings.getChars2(lines[lineCount]).length; j++)
                    maxCharWidth = Math.max(maxCharWidth,fontMetrics.charWidth(Strings.getChars2(lines[lineCount])[j]));
                lineCount++;
            }

        // drop the slots left empty by null lines
        Strings[] collected = new Strings[lineCount];
        // Trims the array to the kept lines so later loops need no null checks.
        System.arraycopy(lines,0,collected,0,lineCount);
        lines = collected;
        int maxLineLength = 0;
        for(int j = 0; j < lines.length; j++)
        {
            // Set per line because both layouts read the field as the line's length.
            charCount = Strings.getChars2(lines[j]).length;
            // Angle 30 gives layoutLineStart with POS_SIDE, -30 gives layoutLineStart with
            // NEG_SIDE, 150 gives layoutLineEnd with POS_SIDE and 210 gives layoutLineEnd with
            // NEG_SIDE.
            if(cosAngle > 0) {
                layoutLineStart(originPointX, originPointY, angle, j, (sinAngle*cosAngle>0)?POS_SIDE:NEG_SIDE);
            } else {
                layoutLineEnd(originPointX, originPointY, angle, j, (sinAngle*cosAngle>0)?NEG_SIDE:POS_SIDE);    
            }
            
            // Widths come from the layouts as length times step diagonal, e.g. 5 characters with
            // step (8, 0) give 40.
            maxLineLength = Math.max(maxLineLength,lines[j].getWidth());
        }
        
        // get actual bounds
        double minY = Double.MAX_VALUE;
        for(int j = 0; j < lines.length; j++)
        {
            double minX = 0;
            double left2;
            
            // The folded angle in radians, used to project the centring shift.
            double correctAngle = angle*(Math.PI/180);
            
            left2 = lines[j].getWidth();
            // Index of the offset paint adds first: 0 for start layouts, the last index for end
            // layouts.
            int first = (cosAngle > 0) ? 0 : Math.max(Strings.getLength(lines[j]) - 1, 0);
            
            // Centres shorter lines along the text direction: with maxLineLength 40, width 20 and
            // angle 30, u is 10, so x grows by about 8.66 and y moves by 5, down when
            // sinAngle*cosAngle is at least 0 and up otherwise.
            if(maxLineLength > left2) {
                int u = (int)(maxLineLength - left2)/2;
                if(sinAngle*cosAngle >= 0) {
                    
                    lines[j].setOffsetX(first,Strings.getOffsetX(lines[j])[first] + Math.abs(u*Math.cos(correctAngle)));
                    lines[j].setOffsetY(first,Strings.getOffsetY(lines[j])[first] + Math.abs(u*Math.sin(correctAngle)));
                } else { 
                    lines[j].setOffsetX(first,Strings.getOffsetX(lines[j])[first] + Math.abs(u*Math.cos(correctAngle)));
                    lines[j].setOffsetY(first,Strings.getOffsetY(lines[j])[first] - Math.abs(u*Math.sin(correctAngle)));
                }
            }
            
            // The line's extent is the size of its first offset plus its step times (length - 1),
            // read where each layout writes them. bounds, the caller's rectangle, only grows to fit
            // this.
            minX = Math.abs(Strings.getOffsetX(lines[j])[first]);
            double minY2 = Math.abs(Strings.getOffsetY(lines[j])[first]);
            minY = Math.min(minY,minY2);
            
            if(Strings.getLength(lines[j]) > 1) {
                // The step sits at index 1 in start layouts, where index 0 is the position, and at
                // index 0 in end layouts, where steps fill 0 to length-2.
                minX += Math.abs(Strings.getOffsetX(lines[j])[(cosAngle > 0) ? 1 : 0]*(Strings.getLength(lines[j])-1));
                minY2 += Math.abs(Strings.getOffsetY(lines[j])[(cosAngle > 0) ? 1 : 0]*(Strings.getLength(lines[j])-1));
            }
            
            bounds.width = (int)Math.max(bounds.width,minX);
            bounds.height = (int)Math.max(bounds.height,minY2);
        }

        // For opposite-signed sine and cosine, the smallest first-offset height is taken out of
        // the box and added to each line's index-0 y offset, moving that line down by the same
        // amount.
        if(minY != 0 && cosAngle*sinAngle < 0) {
            bounds.height -= minY;
            for(int j = 0; j < lines.length; j++)
                Strings.getOffsetY(lines[j])[0] += minY;
        }
        // Extents count only cell start points, so one cell width is added for the last cell.
        bounds.width += maxCharWidth;
        if(sinAngle*cosAngle < 0) {
            // Adds one line height when sine and cosine have opposite signs.
            bounds.height += fontMetrics.getAscent() - fontMetrics.getDescent();
        }
        
        // A copy, so later changes the caller makes to bounds do not reach boundingBox.
        boundingBox = new Rectangle(bounds);
        measured = true; 
        return boundingBox;
    }
    
    public void paint(final Graphics graphics, final Rectangle bounds)
    {
        final double originPointX = bounds.x;
        final double originPointY = bounds.y;
        // Measures against this call's rectangle, which findBounds also grows.
        if(!measured) 
            boundingBox = findBounds(graphics, bounds);
        
        // If measured at (10, 20) and painted at (15, 20), the corners move 5 to the right.
        int offsetX = bounds.x - originX;
        int offsetY = bounds.y - originY;
        
        for(int i = 0; i < lines.length; i++)
        {
            int k = 0;
            // Every line starts from the rectangle origin; its first offset gives the line's
            // position and each later one a single step.
            double endPointX = bounds.x;
            double endPointY = bounds.y;
            if(cosAngle>0) {
                k = 0;
                while(k < Strings.getLength(lines[i])) {
                    endPointX += Strings.getOffsetX(lines[i])[k];
                    endPointY += Strings.getOffsetY(lines[i])[k];
                    // Centres the glyph in its cell: a cell of 10 and a glyph of 4 shift it right
                    // by 3.
                    graphics.drawChars(Strings.getChars2(lines[i]), k, 1, 
                            (int)Math.round(endPointX + (maxCharWidth - fontMetrics.charWidth(Strings.getChars2(lines[i])[k]))/2),
                            (int)Math.round(endPointY));
                    k++;
                }
            } else {
                // End layouts store the line position at the last index, so the walk runs
                // backwards; an empty line starts at -1 and draws nothing.
                k = Strings.getLength(lines[i]) - 1;
                
                while(true) {
                    if(k < 0) break;
                    
                    endPointX += Strings.getOffsetX(lines[i])[k];
                    endPointY += Strings.getOffsetY(lines[i])[k];
                    graphics.drawChars(Strings.getChars2(lines[i]), k, 1, 
                            (int)Math.round(endPointX + (maxCharWidth - fontMetrics.charWidth(Strings.getChars2(lines[i])[k]))/2),
                            (int)Math.round(endPointY));
                    
                    k--;
                }
            }

            // The six corners are moved by the offset since the last measuring or paint, and the
            // hot spot and bounding box are rebuilt from them.
            k = 0;
            while(true)
            {
                corners[k].x += offsetX;
                corners[k].y += offsetY;
                k++;
                if(k >=6) break;
            }            
            // Zeroed after the first line so the corners move only once however many lines there
            // are; with no lines neither the corners nor the origin change.
            offsetX = 0;
            offsetY = 0;
            originX = bounds.x;
            originY = bounds.y;
            hotSpotPolygon = buildPolygon(corners);
            boundingBox = hotSpotPolygon.getBounds();            
        }
    }
    
    /**
     * Lays out one line from its first character: offset 0 holds the line's position, offsets 1 to
     * charCount-1 all hold the same step, and the line's width and all six corners are set.
     */
    private void layoutLineStart(final double originX, final double originY, final int angle, final int lineIndex,
            final int sign)
    {
            // get base line angle
            final int baseAngle = (int)(Math.atan2(maxCharWidth,fontMetrics.getAscent() - fontMetrics.getDescent())*360/Math.PI/2);
            // baseAngle is the tilt from vertical of a cell's diagonal, e.g. 45 for a cell 8 wide
            // and 8 high; de_angle measures the text direction from vertical in the same way.
            final int de_angle = 90 - angle;
            
            // generate offset for this line 
            double offsetX, offsetY;
            // Lines sit a full cell apart while de_angle is at most baseAngle, and the gap shrinks
            // with a cosine to zero at de_angle 90, so at angle 0 all lines share one x. When sine
            // and cosine share a sign the line order is reversed.
            if( cosAngle*sinAngle > 0 ) {
                if(de_angle > baseAngle) {
                    offsetX = (maxCharWidth*(lines.length-1-lineIndex))*Math.abs(Math.cos(Math.PI/2*(de_angle-baseAngle)/(90-baseAngle)));
                } else {
                    offsetX = maxCharWidth*(lines.length-1-lineIndex);
                }
            } else {
                if(de_angle > baseAngle) {
                    offsetX = (maxCharWidth*lineIndex)*Math.abs(Math.cos(Math.PI/2*(de_angle-baseAngle)/(90-baseAngle)));
                } else {
                    offsetX = maxCharWidth*lineIndex;
                }
            }
            // Lines step down one text height each; in the other case the last line sits at the
            // origin and earlier lines above it.
            if( sinAngle*cosAngle >= 0 )
                offsetY = (fontMetrics.getAscent() - fontMetrics.getDescent())*(lineIndex+1);
            else  
                offsetY = (fontMetrics.getAscent() - fontMetrics.getDescent())*(lineIndex - lines.length + 1); 
  
            double endPointX = originX + offsetX;
            double endPointY = originY + offsetY;
            
            // create bounding rect
            this.corners[0] = new Point((int)Math.round(endPointX),(int)Math.round(endPointY)-(sign==NEG_SIDE?0:fontMetrics.getAscent()));
            // On POS_SIDE corners 0 and 5 are lifted by the ascent and corner 1 is not; NEG_SIDE
            // swaps this.
            this.corners[1] = new Point((int)Math.round(endPointX),(int)Math.round(endPointY)-(sign==NEG_SIDE?fontMetrics.getAscent():0));
            this.corners[5] = new Point((int)Math.round(endPointX)+maxCharWidth,(int)Math.round(endPointY)-(sign==NEG_SIDE?0:fontMetrics.getAscent()));
    
            // flush first offset elements
            lines[lineIndex].setOffsetX(0,offsetX);
            lines[lineIndex].setOffsetY(0,offsetY);
            
            // get per-char offsets
            double deltaX, deltaY;
            // Steep text keeps a full-height step and scales its width by the tangent ratio;
            // flatter text keeps a full-width step and scales its height. Angle 0 gives step
            // (maxCharWidth, 0); angle 90 gives (0, height).
            if(de_angle <= baseAngle) {
                double tangentActual = Math.tan(de_angle*Math.PI*2/360);
                double tangentBase = Math.tan(baseAngle*Math.PI*2/360);
                deltaX = maxCharWidth * (tangentActual/tangentBase);
                deltaY = sign * (fontMetrics.getAscent() - fontMetrics.getDescent());
            } else {
                int angle2 = 90 - de_angle;
                int baseAngle2 = 90 - baseAngle;
                
                double tangentActual = Math.tan(angle2*Math.PI*2/360);
                double tangentBase = Math.tan(baseAngle2*Math.PI*2/360);
                deltaX = maxCharWidth;
                deltaY = sign * (fontMetrics.getAscent() - fontMetrics.getDescent()) * (tangentActual/tangentBase);
            }

            // Starts at 1 because index 0 holds the position; endPoint finishes at the last cell
            // for corners 2 to 4.
            for(int char_j = 1; char_j < charCount; char_j++)
            {
                endPointX += deltaX;
                endPointY += deltaY;

                lines[lineIndex].setOffsetX(char_j,deltaX);
                lines[lineIndex].setOffsetY(char_j,deltaY);
            }
            
            // store the line length
            lines[lineIndex].setWidth((int)Math.sqrt((deltaY*Strings.getLength(lines[lineIndex]))*(deltaY*Strings.getLength(lines[lineIndex])) +
                             (deltaX*Strings.getLength(lines[lineIndex]))*(deltaX*Strings.getLength(lines[lineIndex]))));
            
            // Corners 2, 3 and 4 outline the last cell, mirroring the lift rule of corners 1, 5
            // and 0.
            this.corners[2] = new Point((int)Math.round(endPointX),(int)Math.round(endPointY)-(sign==NEG_SIDE?fontMetrics.getAscent():0));
            this.corners[3] = new Point((int)Math.round(endPointX)+maxCharWidth,(int)Math.round(endPointY)-(sign==NEG_SIDE?fontMetrics.getAscent():0));
            this.corners[4] = new Point((int)Math.round(endPointX)+maxCharWidth,(int)Math.round(endPointY)-(sign==NEG_SIDE?0:fontMetrics.getAscent()));
            
            // build hot spot polygon
            hotSpotPolygon = buildPolygon(corners);
            // Replaced later by findBounds, which returns its own box.
            boundingBox = hotSpotPolygon.getBounds();
    }
    
    /**
     * Mirror of layoutLineStart for a cosine of zero or less: the position goes in the last index,
     * or index 0 for an empty line, steps with negative x fill the indices below it, and corners 0
     * to 2 carry the cell width that layoutLineStart gives to 3 to 5.
     */
    private void layoutLineEnd(final double originX, final double originY, final int angle, final int lineIndex,
            final int sign)
    {
        // calculate final char offset
        double offsetX = -(maxCharWidth*Math.cos(angle*(Math.PI/180)) + maxCharWidth/2*Math.sin(angle*(Math.PI/180)));
        // The start of the line is at most about one cell left of the origin; at angle 180 the
        // folded angle is 0, so x is -maxCharWidth.
        double offsetY;
        // Integer halving of the ascent happens before the cosine is applied.
        if(sign==NEG_SIDE)
            offsetY = (fontMetrics.getAscent())/2*Math.cos(angle*(Math.PI/180));
        else
            offsetY = (fontMetrics.getAscent() - fontMetrics.getDescent() - fontMetrics.getLeading())*Math.sin(angle*(Math.PI/180)) + 
            (fontMetrics.getAscent() - fontMetrics.getLeading())/2*Math.cos(angle*(Math.PI/180));
        
        double endPointX = originX + offsetX;
        double endPointY = originY + offsetY;
        
        // create bounding rect
        this.corners[0] = new Point((int)Math.round(endPointX)+maxCharWidth,(int)Math.round(endPointY)-(sign==NEG_SIDE?0:fontMetrics.getAscent()));
        this.corners[1] = new Point((int)Math.round(endPointX)+maxCharWidth,(int)Math.round(endPointY)-(sign==NEG_SIDE?fontMetrics.getAscent():0));
        this.corners[5] = new Point((int)Math.round(endPointX),(int)Math.round(endPointY)-(sign==NEG_SIDE?0:fontMetrics.getAscent()));

        // generate final offset elements
        lines[lineIndex].setOffsetX(Math.max(charCount - 1, 0),offsetX);
        // Math.max keeps an empty line's position at index 0.
        lines[lineIndex].setOffsetY(Math.max(charCount - 1, 0),offsetY);
        
        // get base line angle
        final int baseAngle = (int)(Math.atan2(maxCharWidth,fontMetrics.getAscent() - fontMetrics.getDescent())*360/Math.PI/2);
        final int de_angle = 90 - angle;
        
        // get per-char offsets
        double deltaX, deltaY;
        // Same step rule as layoutLineStart, with x negated so each character lands left of the
        // one after it.
        if(de_angle <= baseAngle) {
            double tangentActual = Math.tan(de_angle*Math.PI*2/360);
            double tangentBase = Math.tan(baseAngle*Math.PI*2/360);
            deltaX = - (maxCharWidth * (tangentActual/tangentBase));
            deltaY = sign * (fontMetrics.getAscent() - fontMetrics.getDescent());
        } else {
            int angle2 = 90 - de_angle;
            int baseAngle2 = 90 - baseAngle;
            
            double tangentActual = Math.tan(angle2*Math.PI*2/360);
            double tangentBase = Math.tan(baseAngle2*Math.PI*2/360);
            deltaX = -maxCharWidth;
            deltaY = sign * (fontMetrics.getAscent() - fontMetrics.getDescent()) * (tangentActual/tangentBase);
        }
        
        // Fills from the second-to-last index down; endPoint finishes at the first character's
        // cell.
        for(int char_j = charCount - 2; char_j >= 0; char_j--)
        {
            endPointX += deltaX;
            endPointY += deltaY;
            
            lines[lineIndex].setOffsetX(char_j,deltaX);
            lines[lineIndex].setOffsetY(char_j,deltaY);
        }
        
        // create bounding rect
        this.corners[2] = new Point((int)Math.round(endPointX)+maxCharWidth,(int)Math.round(endPointY)-(sign==NEG_SIDE?fontMetrics.getAscent():0));
        this.corners[3] = new Point((int)Math.round(endPointX),(int)Math.round(endPointY)-(sign==NEG_SIDE?fontMetrics.getAscent():0));
        this.corners[4] = new Point((int)Math.round(endPointX),(int)Math.round(endPointY)-(sign==NEG_SIDE?0:fontMetrics.getAscent()));
    
        // build hot spot polygon
        hotSpotPolygon = buildPolygon(corners);
        boundingBox = hotSpotPolygon.getBounds();
    }    

    /**
     * Maps this chart object
     */
    public HotSpotMap mapEntity(ChartEntity parentChartEntity, HotSpotMap hotspots)
    {
        // Registers whatever polygon the last layout or paint built; before any layout it is the
        // empty initial polygon.
        hotspots.mapEntity(parentChartEntity, this.hotSpotPolygon);
        return hotspots;
    } 
    
    private Polygon buildPolygon(Point[] points)
    {
        Polygon polygon = new Polygon();
        int i = 0;
        // Adds corners 0 to 5 in order, skipping nulls, which occur before any layout has run.
        while(!(i >= 6)) {
            if(points[i] != null)
                polygon.addPoint(points[i].x, points[i].y);
            i++;
        }
        return polygon;
    }
 
    /**
     * Holds one line: its characters, one offset per character (one for an empty line), and its diagonal width.
     */
    private class Strings {
        /**
         * length is the character count given at construction; width is set by the layouts.
         */
        private int length = 0, width = 0;
        private char[] chars = null;
        private double[] offsetX = null, offsetY = null;
    
        public Strings(int L, char[] s) {
            this.chars = new char[L];
            // At least one slot, so an empty line still has index 0 for its position.
            this.offsetX = new double[Math.max(L, 1)];
            this.offsetY = new double[Math.max(L, 1)];
            this.length = L;
            // The array passed in replaces the one allocated above, so the line shares the
            // caller's characters.
            this.chars = s;
        }
        
        public void setOffsetX(int index, double offsetX) {
            this.offsetX[index] = offsetX;
        }
        
        public void setOffsetY(int index, double offsetY) {
            this.offsetY[index] = offsetY;
        }
 
        public void setWidth(int width) {
            this.width = width;
        }
 
        public int getWidth() {
            return width;
        }
        
        /**
         * Static accessors that hand out the internal arrays, so the caller's writes change the
         * line directly.
         */
        public static char[] getChars2(Strings o) { return o.chars; }
        public static double[] getOffsetX(Strings o) { return o.offsetX; }
        public static double[] getOffsetY(Strings o) { return o.offsetY; }
        public static int getLength(Strings o) { return o.length; }
    }
}
