/*
 * Draws a two-dimensional series of events and keeps track of where each one is drawn. Each event
 * has a start, an end and a value, taken from an EventChartDataModel and mapped to [0,1] by the
 * domain and range axis mappers. draw paints each visible event as a horizontal line with optional
 * start and end markers. It records each event's screen rectangle in clipList and registers a hot
 * spot for it. When the data model changes, handleDataModelChangeEvent repaints only the affected
 * area. It reads old rectangles from clipList and computes new ones with computeDirtyBounds, which
 * repeats draw's geometry without painting.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.IndexedDataModelChangeEvent;
import lt.selmera.chart.Marker;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.legend.LegendSegmentSymbol;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.marker.SimpleMarkerBase;
import lt.selmera.chart.util.Graphics2DFallback;

/**
 * A class that implements a series of events (line with two flags) in a two-
 * dimensional chart.
 * @see AbstractChartSeries
 *
 */
public class EventSeries extends AbstractChartSeries {
    /**
     * The drawing area of individual events.
     */
    transient IndexedClipList clipList=new IndexedClipList();
    /**
     * The series model.
     * @see EventChartDataModel
     */
    protected final EventChartDataModel model;
    /**
     * The mapper that converts chart value coordinates to normalized
     * rectangular coordinates.
     */
    protected final PlaneMapper mapper;
    /**
     * The mapper that converts values along the domain axis to relative
     * positions in the interval [0,1].
     */
    protected final AxisMapper xMapper;
    /**
     * The mapper that converts values along the range axis to relative
     * positions in the interval [0,1].
     */
    protected final AxisMapper yMapper;
    /**
     * Creates a series using the given axis mappers to project values to
     * the screen.
     */
    public EventSeries(EventChartDataModel model,PlaneMapper mapper,
                        AxisMapper xMapper,AxisMapper yMapper) {
        // The model is handed to the superclass before style is used, and style is then tagged so
        // stylesheet rules for event series apply.
        super(model);
        style.setTag("eventSeries");
        this.model=model;
        this.mapper=mapper;
        this.xMapper=xMapper;
        this.yMapper=yMapper;
        // A foreground set by the stylesheet takes precedence; the series color is only a default.
        if(style.getForeground()==null)
            style.setForeground(getSeriesColor());
    }
    /**
     * Creates a series using the given axes to project values to the screen.
     */
    public EventSeries(EventChartDataModel model,Axis2D x,Axis2D y) {
        // Both axes share one new PlaneMapper2D, while each axis supplies its own value mapper.
        this(model,new PlaneMapper2D(),x.getMapper(),y.getMapper());
    }
    /**
     * Creates a legend symbol for this series. The symbol will display the
     * line style described by the chart stylesheet.
     * @see LegendSegmentSymbol
     */
    public LegendSymbol createLegendSymbol() {
        // The symbol points back to this series so that legend interaction can refer to it.
        LegendSymbol symbol=new LegendSegmentSymbol(style);
        symbol.setReferencedEntity(this);
        return symbol;
    }
    /**
     * Enables the drawing of markers for each endpoint of the event.
     */
    public void showMarkers(Marker start,Marker end) {
        // Either marker may be null, and that endpoint is then drawn without a marker; draw and
        // computeDirtyBounds read these markers again from the style on every call.
        style.setObject("startMarker",start);
        style.setObject("endMarker",end);
    }
    /**
     * Sets the color for all series elements.
     */
    public void setColor(Color color) {
        style.setForeground(color);
    }
    /**
     * Repaints the areas affected by an indexed data model change (adding,
     * removing or changing a range of events). Any other change repaints
     * the whole series.
     */
    protected void handleDataModelChangeEvent(ChartDataModelChangeEvent event) {
        // Only indexed events carry an index range; anything else falls through to a full repaint.
        if(event instanceof IndexedDataModelChangeEvent) {
            IndexedDataModelChangeEvent ievent=(IndexedDataModelChangeEvent)event;
            switch(ievent.getAction()) {
                // For an insertion, the new events have no stored rectangles yet, so their area is
                // computed. clipList.insert then opens slots for them, which draw fills on the
                // next paint.
                case 1:
                    repaint(computeDirtyBounds(ievent.getFirstIndex(),ievent.getLastIndex()));
                    clipList.insert(ievent.getFirstIndex(),ievent.getLastIndex());
                    return;
                // For a removal, the stored rectangles must be read before clipList.remove drops
                // them, or the area of the removed events would never be repainted.
                case 2:
                    repaint(clipList.getBounds(ievent.getFirstIndex(),ievent.getLastIndex()));
                    clipList.remove(ievent.getFirstIndex(),ievent.getLastIndex());
                    return;
                // For a change, both the old area and the new area need repainting.
                // mergeRectangles copes with either one being null.
                case 3:
                    repaint(mergeRectangles(clipList.getBounds(ievent.getFirstIndex(),ievent.getLastIndex()),
                        computeDirtyBounds(ievent.getFirstIndex(),ievent.getLastIndex())));
                    return;
            }
        }
        // Unknown action codes reach this line as well.
        repaint();
    }
    /**
     * Computes the drawing area of the events within the given range of indices.
     */
    Rectangle computeDirtyBounds(int firstIndex,int lastIndex) {
        // The update graphics is only needed so markers can prepare and report their bounds. It is
        // disposed on the single exit path, when the loop finishes.
        Graphics g=chart().container().getUpdateGraphics();
        Graphics2DFallback.strategy.setHints(g,style.getRenderingHints());
        Object ev=null;
        Projector projector=(Projector2D)getProjector();
        Rectangle box=null;
        Marker start=(Marker)style.getObject("startMarker"),
            end=(Marker)style.getObject("endMarker");
        Rectangle mb=new Rectangle();
        boolean finished=false;
        // The range is clamped to [0, count-1]. An empty model gives lastIndex -1, so the loop
        // ends at once and null is returned.
        firstIndex=Math.max(0,firstIndex);
        lastIndex=Math.min(model.getValueCount()-1,lastIndex);
        Point s=new Point(),e=new Point(),p;
        // These two points are created once and passed back to mapper.map for each event, one for
        // the start and one for the end.
        NormalizedPoint t1=mapper.map(0,0),t2=mapper.map(0,0);
        final boolean checked = false;
        int i=firstIndex;
        for(;;) {
            ev=null;
            // Passing lastIndex only sets finished; the inner loop then disposes the graphics and
            // returns the accumulated box, or null if no event was visible.
            if(i>lastIndex) {
                finished=true;
            }
            else
                ev=model.getEventStart(i);
            for(;;) {
                if(finished) {
                    g.dispose();
                    ev=box;
                    if(!checked)
                        return box;
                    finished=false;
                    continue;
                }
                // Events with a null start, end or value are skipped, in the same way draw skips
                // them.
                if(ev!=null && model.getEventEnd(i)!=null && model.getEventValue(i)!=null) {
                    double x1=xMapper.map(model.getEventStart(i)),
                           x2=xMapper.map(model.getEventEnd(i)),
                           y=yMapper.map(model.getEventValue(i));
                    // Events that end left of the visible range, or lie above or below it,
                    // contribute nothing.
                    if(x2<0 || y<0 || y>1);
                    else if(x1>1) {
                        finished=true;
                        continue;
                    }
                    else {
                        // The segment is clipped to [0,1] on x before projection. For example,
                        // x1=-0.2 and x2=0.5 give a line drawn from the left edge to the middle.
                        p=mapper.map(Math.max(x1,0),y,t1);
                        projector.project(p,s);
                        p=mapper.map(Math.min(x2,1),y,t2);
                        projector.project(p,e);
                        ChartEntity entity=getEventEntity(i);
                        // The line area is three pixels tall, centred on the line. With s=(10,50)
                        // and e=(40,50) it becomes x=10, y=49, width=30, height=3.
                        mb.x=s.x; mb.y=s.y-1; mb.width=e.x-s.x; mb.height=3;
                        // A marker is only included when its endpoint is inside the visible range,
                        // matching the condition in draw. prepare and reset bracket getBounds.
                        if(start!=null && x1>=0) {
                            p=mapper.map(x1,y,t1);
                            start.setLocation(projector,p);
                            start.setEntity(entity);
                            start.prepare(g);
                            mb.add(start.getBounds());
                            start.reset();
                        }
                        if(end!=null && x2<=1) {
                            p=mapper.map(x2,y,t2);
                            end.setLocation(projector,p);
                            end.setEntity(entity);
                            end.prepare(g);
                            mb.add(end.getBounds());
                            end.reset();
                        }
                        // The first visible event seeds the box, and each later event widens it.
                        if(box==null) box=new Rectangle(mb);
                        box.add(mb);
                    }
                }
                break;
            }
            ++i;
        }
    }
    /**
     * Draws the events of the series.
     * @param g the graphics context
     */
    public void draw(Graphics g) {
        final boolean checked = false;
        Graphics2DFallback.strategy.setHints(g,style.getRenderingHints());
        // Hot spots from the previous paint and all stored rectangles are discarded, because each
        // event gets fresh ones below.
        HotSpotMap map=chart().container().getHotSpotMap();
        map.clearEntity(this);
        clipList.clear();
        Marker start=(Marker)style.getObject("startMarker"),
                end=(Marker)style.getObject("endMarker");
        Projector projector=getProjector();
        Rectangle projected=projector.getProjectionArea();
        Point s=new Point(),e=new Point(),p;
        NormalizedPoint t1=mapper.map(0,0),t2=mapper.map(0,0);
        g.setColor(style.getForeground());
        Object stroke=style.getStroke();
        Color color=style.getForeground();
        // finished starts true, so the head of the loop checks i against n before each event and
        // returns once all n events are handled.
        boolean finished=!checked;
        Rectangle mb=new Rectangle();
        int n=model.getValueCount();
        int i=0;
        for(;;) {
            if(finished) {
                if(i<n) {
                    finished=false;
                }
                else {
                    if(!checked) return;
                    ++i;
                    continue;
                }
            }
            if(model.getEventStart(i)!=null && model.getEventEnd(i)!=null && model.getEventValue(i)!=null) {
                double x1=xMapper.map(model.getEventStart(i)),
                       x2=xMapper.map(model.getEventEnd(i)),
                       y=yMapper.map(model.getEventValue(i));
                // The same visibility rules as in computeDirtyBounds apply here, so the areas
                // repainted on model changes match what this method paints.
                if(x2<0 || y<0 || y>1);
                else if(x1>1) {
                    // events beyond the visible range end the drawing
                    if(!checked) return;
                }
                else {
                    p=mapper.map(Math.max(x1,0),y,t1);
                    projector.project(p,s);
                    p=mapper.map(Math.min(x2,1),y,t2);
                    projector.project(p,e);
                    // Selection is a per-event style flag, keyed by the event index as a string. A
                    // value of 1 draws the line once with the focus stroke and color instead of
                    // the normal ones.
                    boolean selected=style.getFlag(""+i,"selection")==1;
                    if (selected) {
                        Graphics2DFallback.strategy.setStroke(g,style.getStroke("focus"));
                        g.setColor(style.getForeground("focus"));
                        g.drawLine(s.x,s.y,e.x,e.y);
                    }
                    if (!selected || checked) {
                        Graphics2DFallback.strategy.setStroke(g,stroke);
                        g.setColor(color);
                        g.drawLine(s.x,s.y,e.x,e.y);
                        // The stroke is cleared after the normal line so it does not carry over to
                        // the markers drawn next.
                        Graphics2DFallback.strategy.setStroke(g,null);
                    }
                    ChartEntity entity=getEventEntity(i);
                    mb.x=s.x; mb.y=s.y-1; mb.width=e.x-s.x; mb.height=3;
                    if(start!=null && x1>=0) {
                        p=mapper.map(x1,y,t1);
                        start.setLocation(projector,p);
                        start.setEntity(entity);
                        start.prepare(g);
                        // Only SimpleMarkerBase markers can show selection, by swapping their fill
                        // and outline to the focus colors for this one draw. The original colors
                        // are restored afterwards, because the same marker object is shared by
                        // every event.
                        if(start instanceof SimpleMarkerBase) {
                            Color fill=((SimpleMarkerBase)start).getFillColor();
                            Color outline=((SimpleMarkerBase)start).getOutlineColor();
                            if(style.getFlag(""+i,"selection")==1) {
                                ((SimpleMarkerBase)start).setFillColor(style.getBackground("focus"));
                                ((SimpleMarkerBase)start).setOutlineColor(style.getForeground("focus"));
                            }
                            start.draw(g);
                            ((SimpleMarkerBase)start).setFillColor(fill);
                            ((SimpleMarkerBase)start).setOutlineColor(outline);
                            if(checked) start.draw(g);
                        } else start.draw(g);
                        mb.add(start.getBounds());
                        start.reset();
                    }
                    // The end marker follows the same steps as the start marker, but is only drawn
                    // when the event ends inside the visible range.
                    if(end!=null && x2<=1) {
                        p=mapper.map(x2,y,t2);
                        end.setLocation(projector,p);
                        end.setEntity(entity);
                        end.prepare(g);
                        if(end instanceof SimpleMarkerBase) {
                            Color fill=((SimpleMarkerBase)end).getFillColor();
                            Color outline=((SimpleMarkerBase)end).getOutlineColor();
                            if(style.getFlag(""+i,"selection")==1) {
                                ((SimpleMarkerBase)end).setFillColor(style.getBackground("focus"));
                                ((SimpleMarkerBase)end).setOutlineColor(style.getForeground("focus"));
                            }
                            end.draw(g);
                            ((SimpleMarkerBase)end).setFillColor(fill);
                            ((SimpleMarkerBase)end).setOutlineColor(outline);
                            if(checked) end.draw(g);
                        } else end.draw(g);
                        mb.add(end.getBounds());
                        end.reset();
                    }
                    // The stored rectangle is what handleDataModelChangeEvent later repaints when
                    // this event is removed or changed.
                    clipList.setBounds(i,mb);
                    // In draft mode no hot spots are registered. Otherwise the hot spot is clipped
                    // to the projection area, so parts of a marker that stick out are not
                    // clickable.
                    if(!chart().isDraftMode())
                        map.mapEntity(entity,projected.intersection(mb));
                }
            }
            ++i;
            finished=true;
        }
    }
    /**
     * Builds a chart entity for the event with the given index.
     * @param index the index of the event in the data model
     */
    public ChartEntity getEventEntity(int index) {
        // A new entity is built on every call, so two calls for the same index return different
        // objects.
        return new IndexedChartElementEntity(this,model,index);
    }
    /**
     * Returns a lightweight copy of the chart projector used to project
     * items coordinates to the chart view.<br>
     * @return a copy of the current chart projector
     * @see Projector
     */
    public Projector getProjector() {
        // The chart projector is cloned, and the projection area is then narrowed on the clone
        // only.
        Projector projector=(Projector)chart().projector().clone();
        if(yMapper!=null) {
            Rectangle r=projector.getProjectionArea();
            // The area is narrowed vertically to the range axis's projection range, measured up
            // from the bottom. With y=0, height=200 and a range of [0.25,0.75], r.y becomes
            // 200-150=50 and height becomes 100.
            r.y=(int)(r.y+r.height-r.height*yMapper.getProjectionRange().getMaximum());
            r.height=(int)(r.height*(yMapper.getProjectionRange().getMaximum()-
                yMapper.getProjectionRange().getMinimum()));
            projector.setProjectionArea(r);
        }
        return projector;
    }
    /**
     * Creates a minimum rectangle that includes two others.
     */
    static Rectangle mergeRectangles(Rectangle a,Rectangle b) {
        // If both rectangles are null the result is null, and callers pass that result straight to
        // repaint.
        return a==null ? b : b==null ? a : a.union(b);
    }
}
