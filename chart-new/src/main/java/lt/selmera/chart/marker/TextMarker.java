/*
 * Draws a text label at a data position on a chart. draw maps xPos and yPos through the axis
 * mappers and passes the result through the plane mapper and the projector from getProjector to
 * get screen coordinates. It then places the text box beside that point by the alignments, clips
 * to the projection area and fills the background if one is set. After painting the text, it
 * records the box in the chart-object map and restores the original clip.
 */
package lt.selmera.chart.marker;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.MarkerTextPaintTags;
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class TextMarker extends AbstractChartObject<MarkerTextPaintTags> {

    private static final long serialVersionUID = 328940003662622918L;

    /**
     * Turns the two mapped axis values into a plane point before projection.
     */
    protected final PlaneMapper mapper;

    /**
     * Mappers used by this marker for value mapping.
     */
    protected final AxisMapper xMapper, yMapper;

    protected AbstractTextPainter textPainter;

    /**
     * Data values for the position; a null one leaves that coordinate at 0 before plane mapping.
     */
    protected Object xPos, yPos;
    protected Alignment xAlignment, yAlignment;

    protected TextStyle<MarkerTextPaintTags> textStyle;

    /**
     * Created once and reused on later draws instead of allocating new objects each time.
     */
    private Rectangle2D tempRect;
    private Point2D tempPoint;
    private Rectangle2D mapRect;


    public TextMarker(String text, Axis xAxis, Axis yAxis) {
        // A null axis gives a null mapper.
        this(text, new PlaneMapper2D(),
                xAxis == null ? null : xAxis.getMapper(),
                yAxis == null ? null : yAxis.getMapper());
    }


    public TextMarker(String string, PlaneMapper mapper, AxisMapper coordinateMapper, AxisMapper valueMapper) {
        xAlignment = yAlignment = Alignment.CENTER;
        textStyle = style.getTextStyle();
        style.setTag("textMarker");
        this.mapper = mapper;
        this.xMapper = coordinateMapper;
        this.yMapper = valueMapper;
        this.textPainter = new TextPainter(string);
    }


    public void setText(String string) {
        // A fresh painter needs no setup, because draw sets both alignments on every call.
        this.textPainter = new TextPainter(string);
    }


    public void setPosition(Object x, Object y) {
        xPos = x;
        yPos = y;
    }


    public void setAlignment(Alignment xAlignment, Alignment yAlignment) {
        this.xAlignment = xAlignment;
        this.yAlignment = yAlignment;
    }


    public Alignment getHAlignment() {
        return xAlignment;
    }


    public Alignment getVAlignment() {
        return yAlignment;
    }


    public Projector getProjector(){
        // Works on a clone of the chart's projector; when a value mapper is set, the projection
        // area is narrowed vertically to that mapper's projection range.
        Projector projector = (Projector)getChart().projector().clone();
        if(yMapper != null){
            Rectangle2D area = projector.getProjectionAreaReference();
            // y is computed from the old height before the height is scaled. For example, area y 0
            // with height 100 and a range of 0.2 to 0.8 gives y 20 and height 60, so the area
            // spans 20 to 80.
            area.y = area.y + area.height
                    - area.height * yMapper.getProjectionRange().getMaximum().doubleValue();
            area.height *= yMapper.getProjectionRange().getMaximum().doubleValue()
                    - yMapper.getProjectionRange().getMinimum().doubleValue();
            projector.setProjectionArea(area);
        }
        return projector;
    }


    public void draw(AbstractGraphics g) {
        // In draft mode the marker is neither drawn nor mapped.
        if (getChart().isDraftMode()) return;
        ChartObjectsMap chartObjectsMap = getChart().container().getChartObjectsMap();

        Graphics2DFallback.strategy.setHints(g, paintStyle.getRenderingHints());
        Graphics2DFallback.strategy.setComposite(g, paintStyle.getComposite());

        g.setFont(textStyle.getFont());
        double posX = 0, posY = 0;
        if (xPos != null) {
            posX = xMapper.map(xPos);
        }
        if (yPos != null) {
            posY = yMapper.map(yPos);
        }

        Projector projector = getProjector();

        // The previous clip is saved here and restored at the end, so only this text is clipped to
        // the projection area.
        Rectangle2D clipRect = g.getClipBounds();
        if (tempRect == null) {
            tempRect = new Rectangle2D();
        }
        tempRect.setFrame(projector.getProjectionAreaReference());
        g.setClip(tempRect);

        if (tempPoint == null) {
            tempPoint = new Point2D();
        }
        // The same point object serves as both input and output of the projection.
        mapper.map(posX, posY, tempPoint);
        projector.project(tempPoint, tempPoint);

        posX = tempPoint.x;
        posY = tempPoint.y;
        Dimension size = textPainter.getMinimumSize(g);
        double width = size.getWidth();
        double height = size.getHeight();

        // LEFT puts the whole box left of the point and aligns the text to its right edge, CENTER
        // centres it, and any other value starts the box at the point; a 40-wide text at x 100
        // spans 60 to 100 with LEFT and 80 to 120 with CENTER.
        if (xAlignment == Alignment.LEFT) {
            posX -= width;
            textPainter.setHorizontalAlignment(Alignment.RIGHT);
        } else if (xAlignment == Alignment.CENTER) {
            posX -= width / 2;
            textPainter.setHorizontalAlignment(Alignment.CENTER);
        } else {
            textPainter.setHorizontalAlignment(Alignment.LEFT);
        }
        // TOP puts the box above the point at smaller y, CENTER centres it vertically, and any
        // other value places it below.
        if (yAlignment == Alignment.TOP) {
            posY -= height;
            textPainter.setVerticalAlignment(Alignment.BOTTOM);
        } else if (yAlignment == Alignment.CENTER) {
            posY -= height / 2;
            textPainter.setVerticalAlignment(Alignment.CENTER);
        } else {
            textPainter.setVerticalAlignment(Alignment.TOP);
        }

        if (mapRect == null) {
            mapRect = new Rectangle2D(posX, posY, width, height);
        }
        mapRect.setFrame(posX, posY, width, height);

        // The background fill is skipped when no background is set.
        if(paintStyle.getBackground() != null) {
            g.setColor(paintStyle.getBackground());
            g.fill(mapRect);
        }
        
        g.setColor(textStyle.getColor());
        textPainter.paint(g, mapRect);

        // The painted box is the area registered for this marker under the default tag.
        chartObjectsMap.mapChartObject(this, MarkerTextPaintTags.DEFAULT, mapRect);

        g.setClip(clipRect);
    }


    public TextStyle<MarkerTextPaintTags> getTextStyle() {
        return textStyle;
    }


    public int getSortPosition() {
        return 4;
    }


    @Override
    public AbstractStyle getStyle(StyleType styleType) {
        // Returns the text style for TEXT requests and sends all other types to the superclass.
        if (styleType == StyleType.TEXT) {
            return textStyle;
        } else {
            return super.getStyle(styleType);
        }
    }
}
