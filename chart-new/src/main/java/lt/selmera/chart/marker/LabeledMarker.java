/*
 * Draws a text label next to a point and delegates the point's own symbol to a nested marker,
 * optionally joining the two with a straight connection line. The caller sets the text through
 * setEntity, then calls setLocation for the screen point, prepare to size and place the label box,
 * and finally draw. The draw step layers the connection line, the nested marker, the label fill
 * and outline, and then the text. applyConstraints reuses the same prepare step to measure where a
 * label would land for each candidate constraint.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Puts text label over the nested marker. Constraints applied to this marker are used to position the text label,
 * while the nested marker is drawn at the linked point.
 * 
 */
public class LabeledMarker extends AbstractTextMarker {
    
    private static final long serialVersionUID = 7434295174726849810L;
    
    /**
     * Colour of the line from the label edge to the point; while null, drawConnectionLine draws
     * nothing.
     */
    private Color connectionColor;
    
    /**
     * Marker drawn at the linked point; it receives the same entity, location, prepare and reset
     * calls as this label.
     */
    protected Marker nestedMarker;
    
    /**
     * Screen rectangle of the label, recomputed by prepare from projectedLocation, the text's
     * minimum size and the offsets.
     */
    protected Rectangle2D labelBounds = new Rectangle2D();
    
    /**
     * Offsets of the label relative to the linked point, used by this class and by subclasses that compute the
     * label's location themselves.
     */
    protected int offsetX = 0, offsetY = -6;
    
    /**
     * Chooses between the two placement rules in prepare; only setLabelAlignment sets it, and
     * nothing in this class clears it.
     */
    protected boolean useLabelAlignWithOffset = false;
    
    /**
     * Read by prepare only while useLabelAlignWithOffset is true.
     */
    protected Alignment verticalLabelAlignment = Alignment.TOP, horizontalLabelAlignment = Alignment.CENTER;
    
    /**
     * Union of label and nested marker bounds; setLocation and reset clear it, but prepare does
     * not.
     */
    private Rectangle2D cachedFullBounds, tempRec; // Rectangle2D cached for performance
    
    private Line2D tempLine; // Line2D cached for performance
    
    /**
     * tempPoint2D is returned by getLinesIntersectionPoint and overwritten by each call, so
     * getIntersectionPoint copies the winning point into tempPoint3.
     */
    private Point2D tempPoint2, tempPoint3, tempPoint2D; // Point2D cached for performance;
    
    public LabeledMarker(MetaDataModel metaModel) {
        // Without a given marker, a NullMarker stands in at the point, and its zero-size bounds
        // are left out of getBounds.
        this(new NullMarker(), metaModel);
    }
    
    public LabeledMarker(Marker nestedMarker, MetaDataModel metaModel) {
        this.nestedMarker = nestedMarker;
        
        painter = new TextPainter(null, Alignment.CENTER, Alignment.CENTER);
        this.metaModel = metaModel;
    }
    
    @Override
    public void setTextAlignment(Alignment horizontalAlignment, Alignment verticalAlignment) {
        // Aligns the text inside labelBounds; where the box itself sits is controlled by
        // setLabelAlignment and setOffset.
        painter.setHorizontalAlignment(horizontalAlignment);
        painter.setVerticalAlignment(verticalAlignment);
    }
    
    @Override
    public void setEntity(ChartEntity entity) {
        // A null entity gives empty text, so the label measures as an empty string.
        setText(entity == null ? "" : entity.getShortDescription());
        
        chart = null;
        // The search starts at the entity itself and keeps the nearest Chart ancestor; chart stays
        // null when there is none, which disables the connection line.
        for (ChartEntity parent = entity; parent != null; parent = parent.getParentEntity()) {
            if (parent instanceof Chart) {
                chart = (Chart) parent;
                break;
            }
        }
        nestedMarker.setEntity(entity);
    }
    
    protected void setText(String text) {
        painter.setText(text);
    }
    
    @Override
    public void setLocation(Projector prj, GeneralPoint point) {
        super.setLocation(prj, point);
        nestedMarker.setLocation(prj, point);
        // The location change makes the cached union stale; prepare must run again before
        // getBounds to refresh labelBounds.
        cachedFullBounds = null;
    }
    
    @Override
    public void reset() {
        // Clears the text, the nested marker and the chart link, so setEntity is needed again
        // before the next draw.
        painter.setText(null);
        nestedMarker.reset();
        chart = null;
        cachedFullBounds = null;
    }
    
    @Override
    public void prepare(AbstractGraphics g) {
        FontMetrics fm = g.getFontMetrics(textStyle.getFont());
        Dimension minsize = painter.getMinimumSize(fm);
        
        // In alignment mode the offset is added directly. LEFT puts the box's right edge at the
        // point, RIGHT puts its left edge there, and any other value centres it.
        if (useLabelAlignWithOffset) {
            switch (horizontalLabelAlignment) {
            case LEFT:
                labelBounds.x = projectedLocation.x - minsize.width + offsetX;
                break;
            case RIGHT:
                labelBounds.x = projectedLocation.x + offsetX;
                break;
            default:
                labelBounds.x = projectedLocation.x - minsize.width / 2 + offsetX;
                break;
            }
        } else {
            // Default mode centres the box on the point, and a nonzero offset pushes it a further
            // half width past the point. For example, with width 40 and x 100, offsetX 5 gives 80
            // + 20 + 5 = 105, so the box starts 5 px right of the point, and offsetX −5 gives 80 −
            // 20 − 5 = 55, so it ends 5 px left.
            labelBounds.x = projectedLocation.x - minsize.width / 2;
            if (offsetX < 0) {
                labelBounds.x += (double) (-minsize.width / 2 + offsetX);
            }
            if (offsetX > 0) {
                labelBounds.x += (double) (minsize.width / 2 + offsetX);
            }
        }
        
        if (useLabelAlignWithOffset) {
            switch (verticalLabelAlignment) {
            case CENTER:
                labelBounds.y = projectedLocation.y - minsize.height / 2 + offsetY;
                break;
            case BOTTOM:
                labelBounds.y = projectedLocation.y + offsetY;
                break;
            default:
                labelBounds.y = projectedLocation.y - minsize.height + offsetY;
                break;
            }
        } else {
            // With the default offsetY −6 and height 12 at y 50, the top goes 50 − 6 = 44, then 44
            // − 6 − 6 = 32, so the box spans 32–44 and its bottom sits 6 px above the point.
            labelBounds.y = projectedLocation.y - minsize.height / 2;
            if (offsetY < 0) {
                labelBounds.y += (double) (-minsize.height / 2 + offsetY);
            }
            if (offsetY > 0) {
                labelBounds.y += (double) (minsize.height / 2 + offsetY);
            }
        }
        
        labelBounds.width = minsize.width;
        labelBounds.height = minsize.height;
        
        // The nested marker is prepared after the label so that both boxes are current when
        // getBounds builds the union.
        nestedMarker.prepare(g);
    }
    
    public Rectangle2D getBounds() {
        // The union is built once per location and reused by every draw until setLocation or reset
        // clears it.
        if (cachedFullBounds == null) {
            cachedFullBounds = new Rectangle2D(labelBounds);
            Rectangle2D mBounds = nestedMarker.getBounds();
            
            // Adding a zero-size box would stretch the union to that box's corner, such as the
            // fixed point of a NullMarker.
            if (mBounds.width != 0 || mBounds.height != 0) {
                cachedFullBounds.add(mBounds);
            }
        }
        return cachedFullBounds;
    }
    
    public Rectangle2D getLabelBounds() {
        return labelBounds;
    }
    
    public void draw(AbstractGraphics graphics, SeriesPaintTags paintTag, Style style) {
        if (!isVisible())
            return;
        
        Rectangle2D fullBounds = getBounds();
        
        // Nothing is painted or mapped unless the combined box touches the clip area.
        if (graphics.getClipBounds().intersects(fullBounds)) {
            // Later steps paint over earlier ones, so the line and the nested marker end up
            // beneath the label fill, its outline and the text.
            drawConnectionLine(graphics);
            
            drawNestedMarker(graphics, paintTag, style);
            
            if (style.getPaintStyle().getBackground() != null) {
                if (tempRec == null) {
                    tempRec = new Rectangle2D(labelBounds.x, labelBounds.y, labelBounds.width, labelBounds.height);
                } else {
                    tempRec.setFrame(labelBounds.x, labelBounds.y, labelBounds.width, labelBounds.height);
                }
                ShapePainter.paintFill(graphics, MarkerTextPaintTags.DEFAULT, PaintMode.FILL_PAINT, tempRec, style);
            }
            
            // The outline rectangle is one unit narrower and shorter than labelBounds, and the
            // same rectangle is registered for hit mapping.
            Rectangle2D textRect = new Rectangle2D(labelBounds.x, labelBounds.y, labelBounds.width - 1,
                    labelBounds.height - 1);
            
            // In focus state the label is outlined and mapped with the FOCUS tag; otherwise it
            // uses the default marker-text tag.
            if (paintTag == SeriesPaintTags.FOCUS) {
                ShapePainter.paintOutline(graphics, SeriesPaintTags.FOCUS, textRect, style);
                mapChartObject(SeriesPaintTags.FOCUS, textRect);
            } else {
                ShapePainter.paintOutline(graphics, MarkerTextPaintTags.DEFAULT, textRect, style);
                mapChartObject(MarkerTextPaintTags.DEFAULT, textRect);
            }
            
            drawMarkerText(graphics, style);
        }
    }
    
    protected void drawConnectionLine(AbstractGraphics g) {
        // The line runs from the label edge nearest the point to the point itself. It is skipped
        // when getIntersectionPoint finds no edge, for instance when the point is exactly the
        // label centre.
        if (chart != null && connectionColor != null) {
            Point2D pt = getIntersectionPoint(projectedLocation, labelBounds);
            
            if (pt != null) {
                Color oldcolor = g.getColor();
                g.setColor(connectionColor);
                if (tempLine == null) {
                    tempLine = new Line2D(pt.x, pt.y, projectedLocation.x, projectedLocation.y);
                } else {
                    tempLine.setLine(pt.x, pt.y, projectedLocation.x, projectedLocation.y);
                }
                g.draw(tempLine);
                // Restores the caller's colour so that later drawing is unaffected.
                g.setColor(oldcolor);
            }
        }
    }
    
    protected void drawNestedMarker(AbstractGraphics graphics, SeriesPaintTags paintTag, Style style) {
        // Shares this marker's object map so that the nested marker's hit areas go into the same
        // map.
        nestedMarker.setChartObjectsMap(map);
        nestedMarker.draw(graphics, paintTag);
    }
    
    protected void drawMarkerText(AbstractGraphics g, Style style) {
        // The colour comes from the style passed to draw, while the font comes from this marker's
        // own textStyle.
        Color fgColor = style.getTextStyle().getColor(MarkerTextPaintTags.LABEL);
        Font fnt = textStyle.getFont(MarkerTextPaintTags.LABEL);
        Font oldfont = g.getFont();
        
        g.setColor(fgColor);
        g.setFont(fnt);
        
        painter.paint(g, labelBounds);
        
        g.setFont(oldfont);
    }
    
    /**
     * Adjusts the position of the label relative to linked point.
     * 
     * @param dx - horizontal offset value
     * @param dy - vertical offset value
     */
    public void setOffset(int dx, int dy) {
        offsetX = dx;
        offsetY = dy;
    }
    
    /**
     * Casts the infinite line through pt and the rectangle centre against each edge in the order
     * left, top, right, bottom, and keeps the hit whose edge is closest to pt. For example, with
     * the box x 80, y 32, 40×12 and pt (100,50), the side edges are parallel and skipped. The top
     * edge hits at (100,32) at distance 18, and the bottom edge hits at (100,44) at distance 6, so
     * (100,44) is returned.
     */
    private Point2D getIntersectionPoint(Point2D pt, Rectangle2D rect) {
        if (tempPoint2 == null) {
            tempPoint2 = new Point2D(rect.x + rect.width / 2.0, rect.y + rect.height / 2.0);
        } else {
            tempPoint2.set(rect.x + rect.width / 2.0, rect.y + rect.height / 2.0);
        }
        Point2D pt2 = tempPoint2;
        if (tempPoint3 == null) {
            tempPoint3 = new Point2D();
        }
        Point2D result = null;
        double distance = Double.MAX_VALUE;
        
        Point2D p;
        double dist;
        
        p = getLinesIntersectionPoint(pt.x, pt.y, pt2.x, pt2.y, rect.x, rect.y, rect.x, rect.y + rect.height);
        if (p != null) {
            // The point is copied because the next getLinesIntersectionPoint call overwrites p.
            tempPoint3.set(p);
            result = tempPoint3;
            distance = Line2D.getPointDistanceToLine(rect.x, rect.y, rect.x, rect.y + rect.height, pt.x, pt.y);
        }
        
        p = getLinesIntersectionPoint(pt.x, pt.y, pt2.x, pt2.y, rect.x, rect.y, rect.x + rect.width, rect.y);
        if (p != null) {
            dist = Line2D.getPointDistanceToLine(rect.x, rect.y, rect.x + rect.width, rect.y, pt.x, pt.y);
            
            // An edge replaces the current best only when it is nearer beyond DoubleComparator's
            // tolerance, so on ties the earlier edge in the order wins.
            if (DoubleComparator.equals(Math.min(distance, dist), distance)) {
                // havent got shorter distance
            } else {
                tempPoint3.set(p);
                result = tempPoint3;
                distance = dist;
            }
        }
        
        p = getLinesIntersectionPoint(pt.x, pt.y, pt2.x, pt2.y, rect.x + rect.width, rect.y, rect.x + rect.width, rect.y
                + rect.height);
        if (p != null) {
            dist = Line2D.getPointDistanceToLine(rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + rect.height, pt.x, pt.y);
            
            if (DoubleComparator.equals(Math.min(distance, dist), distance)) {
                // havent got shorter distance
            } else {
                tempPoint3.set(p);
                result = tempPoint3;
                distance = dist;
            }
        }
        
        p = getLinesIntersectionPoint(pt.x, pt.y, pt2.x, pt2.y, rect.x, rect.y + rect.height, rect.x + rect.width, rect.y
                + rect.height);
        if (p != null) {
            dist = Line2D.getPointDistanceToLine(rect.x, rect.y + rect.height, rect.x + rect.width, rect.y
                    + rect.height, pt.x, pt.y);
            
            if (DoubleComparator.equals(Math.min(distance, dist), distance)) {
                // havent got shorter distance
            } else {
                tempPoint3.set(p);
                result = tempPoint3;
                distance = dist;
            }
        }
        
        return result;
    }
    
    /**
     * Intersects the line through (x1,y1)–(x2,y2) with the segment (x3,y3)–(x4,y4). ua is the
     * parameter along the first line and is not limited, so that line is treated as endless.
     */
    private Point2D getLinesIntersectionPoint(double x1, double y1, double x2, double y2, double x3, double y3,
            double x4, double y4) {
        double x, y;
        double denom = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);
        // A zero denominator also occurs when the first two points coincide, which makes every
        // edge test fail.
        if (denom == 0D) {
            // Lines are parallel.
            return null;
        }
        double ua = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3)) / denom;
        x = x1 + ua * (x2 - x1);
        y = y1 + ua * (y2 - y1);
        // Rejects an intersection that lies outside the edge's span in x or y, meaning it misses
        // the edge segment.
        if (x3 <= x4 && (x < x3 || x > x4) || x4 <= x3 && (x < x4 || x > x3) || y3 <= y4 && (y < y3 || y > y4) || y4 <= y3
                && (y < y4 || y > y3)) {
            return null;
        }
        if (tempPoint2D == null) {
            tempPoint2D = new Point2D(x, y);
        } else {
            tempPoint2D.set(x, y);
        }
        return tempPoint2D;
    }
    
    public Marker getNestedMarker() {
        return nestedMarker;
    }
    
    @Override
    public void dispose() {
        super.dispose();
        // labelBounds and nestedMarker are null afterwards, so prepare, draw and getBounds cannot
        // run on a disposed marker.
        labelBounds = null;
        nestedMarker = null;
        connectionColor = null;
    }
    
    public void setConnectionColor(Color connectionColor) {
        this.connectionColor = connectionColor;
    }
    
    public Color getConnectionColor() {
        return connectionColor;
    }
    
    public Alignment getVerticalLabelAlignment() {
        return verticalLabelAlignment;
    }
    
    public Alignment getHorizontalLabelAlignment() {
        return horizontalLabelAlignment;
    }
    
    public void setLabelAlignment(Alignment horizontalAlignment, Alignment verticalAlignment) {
        this.horizontalLabelAlignment = horizontalAlignment;
        this.verticalLabelAlignment = verticalAlignment;
        
        // Switches prepare to alignment-plus-offset placement.
        useLabelAlignWithOffset = true;
    }
    
    @Override
    public void applyConstraints(MarkerConstraints[] constraintsList, AbstractGraphics g, Projector projector) {
        // For each constraint, the constraint positions this marker, prepare measures the label
        // with zero offset, a LabeledMarkerConstraints receives the resulting bounds, and reset
        // clears the state again. The offset is left at 0,0 when this method returns.
        for (MarkerConstraints constr : constraintsList) {
            constr.applyTo(this, projector);
            setOffset(0, 0);
            prepare(g);
            if (constr instanceof LabeledMarkerConstraints) {
                ((LabeledMarkerConstraints) constr).setLabelBounds(getLabelBounds());
            }
            reset();
        }
    }
}
