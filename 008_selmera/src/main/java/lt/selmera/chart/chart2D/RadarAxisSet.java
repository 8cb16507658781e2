/*
 * Draws the frame of a radar chart: a background fill, grid rings, one radius per axis, optional
 * scale labels along axis 0, and a title beyond the tip of each axis. draw first measures the
 * titles. When the chart size has changed, it recomputes the mapper's shrink factor so that titles
 * fit inside the chart bounds. It then paints fill, grid, radii and labels in that order, so each
 * layer lies over the previous one. Titles are wrapped in inner Label objects and passed to a
 * CircularLabelLayouter, which shifts overlapping boxes before each label paints itself.
 */
package lt.selmera.chart.chart2D;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.Projector;
import lt.selmera.chart.util.CircularLabelLayouter;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.TextLabelBase;
import lt.selmera.util.GeometryUtils;
import lt.selmera.util.TextPainter;

/**
 * Every point comes from the RadarMapper given at construction, mapped to chart space and then
 * turned into pixels by the chart's projector.
 */
public class RadarAxisSet extends AbstractChartObject {
    /**
     * Grid shapes: POLYGON joins the axis points with straight edges, CIRCLE draws rings around
     * the center; any value other than CIRCLE is drawn as a polygon.
     */
    public static final int POLYGON = 0;
    public static final int CIRCLE  = 1;

    /**
     * One layouter is kept and reused on every draw.
     */
    private CircularLabelLayouter layouter = new CircularLabelLayouter();
    
    /**
     * Titles keyed by Integer axis index; read only when the mapper is not a RadarPolarMapper.
     */
    private Hashtable titles = new Hashtable();
    private final RadarMapper mapper;
    /**
     * Number of scale levels drawn as rings: 1 draws only the main scale's marks, and each extra
     * level uses the sub scale of the previous one.
     */
    private int gridDepth = 1;
    private int gridStyle = POLYGON;
    private boolean showAxisLabels = true;
    
    /**
     * Chart size for which mapper.corection was last computed; it starts at 0x0, so the first draw
     * on a chart of any other size computes it.
     */
    private Dimension size = new Dimension();
    public RadarAxisSet(RadarMapper mapper) {
        this.style.setTag(decryptString(""));
        this.mapper = mapper;
    }

    /**
     * A later call for the same index replaces the earlier title; indexes outside the axis range
     * are never read.
     */
    public void setTitle(int idx, String title) {
        titles.put(new Integer(idx), title);
    }

    /**
     * A depth of 0 or less draws no grid rings at all.
     */
    public void setGridDepth(int depth) {
        gridDepth = depth;
    }


    public void setGridStyle(int style) {
        gridStyle = style;
    }


    public void showAxisLabels(boolean show) {
        showAxisLabels = show;
    }
    
    public void draw(Graphics gr) {
        
        // Hints are set before any drawing so that every primitive below uses them.
        Graphics2DFallback.strategy.setHints(gr, 
                style.getRenderingHints(decryptString("")));

        Projector projector = 
            chart().projector();
        // Value 0 on axis 0 is the common origin from which all radii start.
        Point center = 
            projector.project(mapper.mapAxis(0, 0D));
        int numOfAxes = mapper.getAxisCount();
        PolarPoint polar = new PolarPoint();
        Point pnt = new Point();
        // Vertex buffers reused for every filled or drawn polygon.
        int xaxis[] = new int[numOfAxes];
        int yaxis[] = new int[numOfAxes];
        // Stays null for an axis that has no title, and later steps skip such axes.
        Dimension[] sizes = new Dimension[numOfAxes]; 
        gr.setFont(style.getFont(decryptString("")));
        FontMetrics fontMetrics = gr.getFontMetrics();
        String str;
        
        // In polar mode the title is the axis angle in whole degrees: with 8 axes, axis 3 gets
        // (3/8)*360 = 135.
        for(int axisIdx = numOfAxes - 1; axisIdx >= 0; --axisIdx) {
            if (mapper instanceof RadarPolarMapper) {
                str = 
                    ""+
                        (int) (((double) axisIdx / (double) numOfAxes) * 360);
            }
            else {
                str = (String) titles.get(new Integer(axisIdx));
            }
            if (str != null) {
                sizes[axisIdx] = measureText(str, fontMetrics);
            }
        }

        // The fitting pass runs only when the chart size changes; the factor left on the mapper is
        // reused by later draws.
        if (!size.equals(chart().getSize())) {
            size = chart().getSize();
        
            /**
             * Now calculate adjustment so that tags would fit withing the bounds of 
             * the chart. 
             */
             
            double outside = 0D;
            int overlap = 0;
            
            // Reset to 1 first, so the tips projected below reflect the unshrunk layout.
            mapper.corection = 1D;
            for(int axisIdx = numOfAxes - 1; axisIdx >= 0; --axisIdx) {
                // an axis without a title has no size and needs no room
                if (sizes[axisIdx] == null) {
                    continue;
                }
                boolean fits;
                // Value 1.03 puts the title just past the end of the radius, which ends at value
                // 1.0.
                projector.project(mapper.mapAxis(axisIdx, 1.03, polar), pnt);
                // The title box is tested with its top-left corner at the tip.
                fits =      
                    GeometryUtils.contains(
                        chart().getBounds(),
                            new Rectangle(
                                pnt.x, 
                                pnt.y, 
                                sizes[axisIdx].width, 
                                sizes[axisIdx].height));
                                        
                if (!fits) {
    
                    Rectangle visible = 
                        chart().getBounds().
                            intersection(
                                new Rectangle(
                                    pnt.x, 
                                    pnt.y, 
                                    sizes[axisIdx].width, 
                                    sizes[axisIdx].height));
    
                    // The overhang is the width that falls outside the bounds; if part of the
                    // height is cut, the height deficit replaces it. Example: box 60x20 with 60x12
                    // visible gives hDelta 0 and vDelta 8, so hDelta becomes 8.
                    int hDelta = sizes[axisIdx].width - visible.width; 
                    int vDelta = sizes[axisIdx].height - visible.height;
                            
                    if (vDelta > 0) {
                        hDelta = sizes[axisIdx].height - visible.height;
                    }
    
                    // Keeps the largest overhang found over all titled axes.
                    overlap = Math.max(hDelta, overlap);
                    
                }
            }
            
            if (overlap > 0) {
                // Divides the overhang (plus the bounds' x origin) by the pixel distance from the
                // center to the last projected tip. Example: overlap 20, x 0 and distance 200 give
                // 0.1, so corection becomes 0.9.
                outside = 
                    (overlap + chart().getBounds().x ) /
                        Math.sqrt(
                            (pnt.x - center.x) * (pnt.x - center.x) +
                                (pnt.y - center.y) * (pnt.y - center.y));
            }
            
            // With no overhang, outside stays 0 and corection stays 1.
            mapper.corection = 1D - outside;        
            
        }
        
        /**
         * Fill the background area.
         */

        if (style.getBackground(decryptString("")) != null) {

            gr.setColor(style.getBackground(decryptString("")));
            Graphics2DFallback.strategy.setComposite(
                    gr,
                    style.getComposite(decryptString("")));

            // The circle's radius is the distance from the center to axis 0 at value 1, so every
            // axis is taken to have that length.
            if (gridStyle == CIRCLE) {
                Point radial = 
                projector.project(mapper.mapAxis(0, 1D));
                int radius = 
                    (int) 
                            Math.sqrt(
                            (center.y - radial.y) * (center.y - radial.y)
                                + (center.x - radial.x)
                                    * (center.x - radial.x));
                gr.fillOval(
                        center.x - radius,
                        center.y - radius,
                        2 * radius,
                        2 * radius);
            }
            else {
                // Polygon through the tip of every axis at value 1.
                for (int axisIdx = numOfAxes; --axisIdx >= 0;) {
                    projector.project(mapper.mapAxis(axisIdx, 1D, polar), pnt);
                    xaxis[axisIdx] = pnt.x;
                    yaxis[axisIdx] = pnt.y;
                }
                gr.fillPolygon(xaxis, yaxis, numOfAxes);
            }

            // The composite is cleared right after the fill, so it applies only to the background.
            Graphics2DFallback.strategy.setComposite(gr, null);

        }

        /**
         * Draw grid.
         */

        gr.setColor(style.getForeground(decryptString("")));        
        Graphics2DFallback.strategy.setStroke(gr, style.getStroke(decryptString("")));
        AxisScale scale = null;
        // Each level descends one sub scale; the loop stops early once a scale has no sub scale.
        for(int depthIdx = 0; depthIdx < gridDepth; ++depthIdx) {
            if (scale == null) {
                scale = mapper.getAxisMapper().getScale();
            }
            else {
                scale = scale.getSubScale();
            }
            if (scale == null) {
                break;
            }
            for 
                (int markIdx = 0; markIdx < scale.getMarkCount(); ++markIdx) {
                // The mark's mapped position serves as the radial value for its ring.
                double position = scale.mapMark(markIdx);

                if (gridStyle == CIRCLE) {
                    Point radial = 
                        projector.project(mapper.mapAxis(0, position));
                    int radius = 
                        (int) 
                                Math.sqrt(
                                (center.y - radial.y) * (center.y - radial.y)
                                    + (center.x - radial.x)
                                        * (center.x - radial.x));
                    gr.drawOval(
                            center.x - radius,
                            center.y - radius,
                            2 * radius,
                            2 * radius);
                }
                else {
                    for (int axisIdx = numOfAxes; --axisIdx >= 0;) {
                        projector.project(
                            mapper.mapAxis(axisIdx, position, polar),
                            pnt);
                        xaxis[axisIdx] = pnt.x;
                        yaxis[axisIdx] = pnt.y;
                    }
                    gr.drawPolygon(xaxis, yaxis, numOfAxes);
                }
            }
        }

        /**
         * Draw axes (radii).
         */

        Graphics2DFallback.strategy.setStroke(gr, style.getStroke(decryptString("")));
        gr.setColor(style.getForeground(decryptString("")));
        // One radius from the center to each axis tip at value 1.0.
        for(int axisIdx = numOfAxes; --axisIdx >= 0;) {
            projector.project(mapper.mapAxis(axisIdx, 1.0, polar), pnt);
            gr.drawLine(center.x, center.y, pnt.x, pnt.y);
        }

        // Height of the scale labels; stays 0 when they are not shown
        int scaleLabelHeight = 0;

        // Scale labels are placed along axis 0 only, one per mark of the main scale.
        if (showAxisLabels)
        {
            gr.setFont(style.getFont(decryptString("")));
            AxisScale axisScale = mapper.getAxisMapper().getScale();
            fontMetrics = gr.getFontMetrics();
            // Recorded so the title placement below can lift the title over the center by a
            // quarter of this height.
            scaleLabelHeight = fontMetrics.getHeight();
            for (int i = 0; i < axisScale.getMarkCount(); i++)
            {
                projector.project(mapper.mapAxis(0, axisScale.mapMark(i), polar), pnt);
                String str2 = axisScale.getLabelAt(i, chart().getLocale());
                int width = fontMetrics.stringWidth(str2);
                int height = fontMetrics.getAscent();
                gr.setColor(style.getBackground(decryptString("")));
                // A background-coloured box goes behind each label so grid lines don't run through
                // the text; the text starts a quarter line height to the right of the mark.
                gr.fillRect(pnt.x + fontMetrics.getHeight()/4, pnt.y + height/2 - fontMetrics.getAscent() + fontMetrics.getDescent() , width, height);
                gr.setColor(style.getForeground(decryptString("")));
                gr.drawString(str2, pnt.x + fontMetrics.getHeight()/4, pnt.y + height/2);
            }
        }

        // Parallel to the axes; entries stay null for axes without a title.
        Label[] labels = new Label[numOfAxes];
        Font f = style.getFont(decryptString(""));
        gr.setFont(f);
        fontMetrics = gr.getFontMetrics();
        gr.setColor(style.getForeground(decryptString("")));
        for (int axisIdx = numOfAxes; --axisIdx >= 0;)
        {
            if (mapper instanceof RadarPolarMapper) {
                str =
                    ""
                        + (int) (((double) axisIdx / (double) numOfAxes)
                            * 360);
            }
            else {
                str = (String) titles.get(new Integer(axisIdx));
            }
            if (str != null) {
                projector.project(mapper.mapAxis(axisIdx, 1.03, polar), pnt);
                int width = sizes[axisIdx].width;
                int height = sizes[axisIdx].height;
                // The box starts centered on the tip and is then pushed away from the center.
                Rectangle bounds = 
                    new Rectangle(
                        pnt.x - width/2, pnt.y - height/2, width, height);      

                int maxExtent = width + fontMetrics.stringWidth("");
                // Shifts horizontally by half the box width toward the tip's side; a tip level
                // with the center in x is not shifted.
                if (pnt.x > center.x) {
                    bounds.translate(maxExtent / 2, 0);
                }
                if (pnt.x < center.x) {
                    bounds.translate(-maxExtent / 2, 0);
                }
                // Shifts vertically only where the tip is steeper from the center than the box's
                // shape: width 40, height 20, dx 10, dy 50 gives 400 < 1000, so the box moves half
                // its height.
                if (Math.abs(pnt.x - center.x) * maxExtent
                    < Math.abs(pnt.y - center.y) * height) 
                {
                    if (pnt.y > center.y) {
                        bounds.translate(0, height / 2);
                    }
                    if (pnt.y < center.y) {
                        bounds.translate(0, -height / 2);
                    }
                }
                // A title straight above the center is lifted a further quarter of the scale-label
                // height; with scale labels hidden that height is 0 and nothing moves.
                if (pnt.x == center.x) {
                    if (pnt.y < center.y) {
                        bounds.translate(0, -scaleLabelHeight/4);
                    }
                }

                labels[axisIdx] = new Label(str, f, bounds, new Point(pnt), center);
            }
        }
        // The layouter may move boxes through adjustPosition before any label is painted.
        layouter.layout(labels);

        for (int i = 0; i < labels.length; i++)
        {
            Label label = labels[i];
            if (label != null) {
                labels[i].paint(gr);
            }
        }
    }

    /**
     * Gets the box size of a possibly multi-line string: the width of the widest line and the line
     * height times the line count. Example: "ab\ncd\n" gives three lines, the last one empty.
     */
    private Dimension measureText(String str, FontMetrics fm) {

        if (str == null) {
            String[] texts = {};
            return new Dimension(0,0);
        }

        int rows = 1;
        for (int strIdx = 0; strIdx < str.length(); ++strIdx) {
            switch (str.charAt(strIdx)) {
                case '\n' :
                    rows++;
            }
        }

        String[] texts = new String[rows];
        for (int idx = 0; idx < rows; ++idx) {
            texts[idx] = new String();
        }

        rows = 0;
        for (int strIdx = 0; strIdx < str.length(); ++strIdx) {
            switch (str.charAt(strIdx)) {
                case '\n' :
                    rows++;
                // A '\n' falls through to this continue, so neither newline nor carriage-return
                // characters are added to a line.
                case '\r' :
                    continue;
                default :
                    texts[rows] = texts[rows] + str.charAt(strIdx);
            }
        }

        int width = 0;
        int height;
        for(int txtIdx = 0; txtIdx < texts.length; ++txtIdx){
            width = Math.max(width, fm.stringWidth(texts[txtIdx]));
        }
          
        height = fm.getHeight() * texts.length;
              
        return new Dimension(width, height);
    }
    
    /**
     * XORs each character with one of five repeating values chosen by its position modulo 5.
     * Applying it twice returns the input, and the output always has the same length.
     */
    private static String decryptString(String src) {
    	char[] psRepeatRadius = src.toCharArray();
    		int alRepeatMark;
		for(int alRepeatTotalCount = psRepeatRadius.length, alRepeatIndex = 0;
			alRepeatIndex < alRepeatTotalCount;
			alRepeatIndex++) {
			char alRepeatValue = psRepeatRadius[alRepeatIndex];
			switch(alRepeatIndex % 5) {
				case 0: alRepeatMark = 110; break;
				case 1: alRepeatMark = 47; break;
				case 2: alRepeatMark = 107; break;
				case 3: alRepeatMark = 118; break;
				default: alRepeatMark = 40; break;
			}
			psRepeatRadius[alRepeatIndex] = (char)(alRepeatValue ^ alRepeatMark);
		}
		
		return new String(psRepeatRadius);
}

    /**
     * A title box given to the layouter; bounds is changed in place by adjustPosition, and paint
     * draws at wherever it ends up.
     */
    private class Label extends TextLabelBase implements CircularLabelLayouter.Label {
        Rectangle bounds;
        Point labelPoint;
        Point centerPoint;
        int stress;
        int strain;
        int offsetFromUpperLabel;
        int offsetFromLowerLabel;
        
        Label (String textIn, Font fontIn, Rectangle boundsIn, Point labelPointIn, Point centerPointIn)
        {
            super (textIn, fontIn);
            bounds = boundsIn;
            labelPoint = labelPointIn;
            centerPoint = centerPointIn;
            stress = 0;
            strain = 0;
            offsetFromUpperLabel = 0;
            offsetFromLowerLabel = 0;
        }
        
        public void paint (Graphics gr)
        {
            // The vertical alignment value depends on the angle: 2 within 45 degrees of straight
            // below the center, 1 on the left and right sides, 3 above.
            int ALIGNMENT = 3;
            int angle = (int) getAngle();

            if ((angle > -45) && (angle < 45)) ALIGNMENT = 2;
            if ((angle > -135) && (angle <= -45)) ALIGNMENT = 1;
            if ((angle >= 45) && (angle < 135)) ALIGNMENT = 1;
            TextPainter painter = new TextPainter ();
            painter.setHorizontalAlignment (1);
            painter.setVerticalAlignment (ALIGNMENT);
            drawText (gr, bounds, painter);
        }

        public double getAngle ()
        {
            // atan2 takes x first, so the angle is measured from the downward screen direction. It
            // is converted to degrees and truncated: below is 0, right is 90, left is -90, above
            // is about 180.
            double angle = Math.atan2(labelPoint.x - centerPoint.x, labelPoint.y - centerPoint.y);
            return (int)( angle * 360 / Math.PI / 2.0);
        }

        public int getStress ()
        {
            return stress;
        }

        public int getStrain ()
        {
            return strain;
        }

        public boolean intersects (CircularLabelLayouter.Label otherLabelIn)
        {
            Label otherLabel = (Label) otherLabelIn;
            return bounds.intersects (otherLabel.bounds);
        }

        public void adjustPosition (CircularLabelLayouter.Label otherLabelIn)
        {
            Label otherLabel = (Label) otherLabelIn;
            //if above the center - move up
            //otherwise - move down below the other label
            int yOffset;
            // Above the center, the box moves up so that its bottom meets the other box's top (y
            // becomes other.y - height). Otherwise its top moves to the other box's bottom.
            if (labelPoint.y < centerPoint.y) {
                yOffset = bounds.y - otherLabel.bounds.y + bounds.height;
                bounds.y -= yOffset;
            }
            else {
                yOffset = otherLabel.bounds.y + otherLabel.bounds.height - bounds.y;
                bounds.y += yOffset;
            }
        }

        public int xOffsetFromCenter ()
        {
            // The sign tells which side of the center the tip lies on.
            return labelPoint.x - centerPoint.x;
        }

        public void findStrain ()
        {
        }

        public int findOffsetFromLabel (CircularLabelLayouter.Label otherLabelIn)
        {
            Label otherLabel = (Label) otherLabelIn;
                // Vertical gap between the boxes: the distance between their tops minus this box's
                // height. It is negative when they overlap, and it is stored as the lower offset.
                offsetFromLowerLabel = Math.abs(bounds.y - otherLabel.bounds.y) - bounds.height;
            return offsetFromLowerLabel;
        }

        public int yOffset ()
        {
            return bounds.y;
        }

        public int move (int offsetIn, CircularLabelLayouter.Label otherLabelIn)
        {
            return 0;
        }

        public void setOffsetFromUpperLabel (int offsetIn)
        {
            offsetFromUpperLabel = offsetIn;
        }

        public void findOffsetFromUpperBound ()
        {
        }

        public void findOffsetFromLowerBound ()
        {
        }

        public int getOffsetFromUpperLabel ()
        {
            return offsetFromUpperLabel;
        }

        public int getOffsetFromLowerLabel ()
        {
            return offsetFromLowerLabel;
        }
               
    }
}
