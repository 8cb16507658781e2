/*
 * Draws a two-dimensional data model as bars. Under a 2D projector each bar is an axis-aligned
 * rectangle; under any other projector it is a projected polygon. A series can stack on another
 * series, and determineBarPosition walks that chain from the lowest base upward, keeping positive
 * and negative sums apart. Series with the same group key (the y axis mapper here) share one
 * BarSeriesManager from a static table. The static layout method has each manager split every
 * category slot into offset and fill ratios, which RenderContext and BarRenderContext turn into
 * pixels. After a rectangle draw, a clip list of per-index bounds lets model change events repaint
 * only the affected bars.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.Chart;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.IndexedDataModelChangeEvent;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.StylesheetConstants;
import lt.selmera.chart.chart3D.BarSeries3D;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendBoxSymbol;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.ScrollableLabelAxisMapper;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.ObjectArray;
import lt.selmera.util.TextPainter;

/**
 * The StylesheetConstants interface is implemented so its constants can be used unqualified.
 */
public class BarSeries extends AbstractChartSeries implements
    StylesheetConstants {

    /**
     * The data value the bars grow from. It must not be null, because determineBarPosition unboxes
     * it. draw replaces it with the stack base's value, so every layer of a stack shares one
     * baseline.
     */
    private Double zeroBaseValue = new Double(0);
    /**
     * These three values are read from the "position" flag of style key "label.<index>" by
     * placeLabel. Any other value leaves the label on the bar's own bounds.
     */
    public static final int LABEL_POSITION_TOP = 0;
    public static final int LABEL_POSITION_INSIDE = 1;
    public static final int LABEL_HIDDEN = 2;
    
    /**
     * Per-index screen bounds of bars and labels, rebuilt by every drawBarRectangles call. While
     * it is null, a data change repaints the whole series.
     */
    transient IndexedClipList clipList;

    /**
     * The mapper given at construction. planeMapper is either this mapper or a
     * ReversingPlaneMapper wrapped around it, depending on orientation.
     */
    private final PlaneMapper basePlaneMapper;
    protected final ChartDataModel2D model;
    protected final AxisMapper xMapper;
    protected final AxisMapper yMapper;
    protected PlaneMapper planeMapper;
    /**
     * The series these bars sit on, or null. Chains may be several series deep.
     */
    protected BarSeries stackOnSeries;
    /**
     * The fraction of a unit slot that a bar fills. layoutBars overwrites it for every managed
     * series, so the default only matters before layout runs.
     */
    private float fillRatio = 0.7F;
    /**
     * The fraction of a unit slot by which the bar's left edge is shifted. It is combined with the
     * mapped x value in BarRenderContext.setIndex.
     */
    private float offsetRatio = 0.15F;
    /**
     * Static and shared by every instance in every chart, keyed by getGroupKey. Each
     * BarSeriesManager may therefore hold series from several charts.
     */
    private static final Hashtable managersByGroup = new Hashtable();
    /**
     * When true, stacked layers are matched by x value instead of by index. draw turns this on
     * temporarily if any series in the chain sets it.
     */
    private boolean stackedByValue = false;

	
    /**
     * Cleared by cleanup, so that finalize does not run cleanup a second time.
     */
    private boolean needsCleanup = true;
    
    /**
     * Tiled into bars only in paint mode 4. When it is null, that mode falls through to the other
     * fill branches.
     */
    private Image fillImage;
    
    /**
     * Construct bars, with the model given, height of the bar
     * specifies exactly the y of corresponding data vector element.
     *
     * @param model          the model to draw bars for.
     * @param xMapper        the x axis mapper.
     * @param yMapper        the y axis mapper.
     * @param basePlaneMapper plane mapper (e.g. x,y ,x,y or y,x ,x,y).
     */
    public BarSeries(ChartDataModel2D model, PlaneMapper basePlaneMapper, AxisMapper xMapper, AxisMapper yMapper) {
        super(model);
        this.style.setTag("bar2D");
        // modelListener is declared without an initializer, so this assignment is not overwritten
        // by field initialization.
        modelListener = new ChartDataModelListenerImpl();
        this.model = model;
        this.basePlaneMapper = basePlaneMapper;
        this.xMapper = xMapper;
        this.yMapper = yMapper;
        // Needs basePlaneMapper, which is assigned on the line above, and the orientation flag in
        // the style.
        updatePlaneMapper();

        // A fill color already set in the stylesheet takes priority over the series color.
        if (style.getColor("fill") == null) {
            style.setColor("fill", this.getSeriesColor());
        }
    }

	/**
	 * Listening to the stack base's model lets changes to lower layers repaint this series, whose
	 * bars sit on top of them.
	 */
	protected void activate() {
        super.activate();
        if(stackOnSeries != null)
            ((BarSeries) stackOnSeries).model.addListener(modelListener);
        // ErrorBarSeries and BarSeries3D instances never join a manager, so they take no part in
        // slot layout.
        Object groupKey = getGroupKey();
        if (groupKey != null && this instanceof BarSeries && !(this instanceof ErrorBarSeries) && !(this instanceof BarSeries3D)) {
            // The manager is created the first time a series of that group activates.
            if (!managersByGroup.containsKey(groupKey))
                managersByGroup.put(groupKey, new BarSeriesManager());
            BarSeriesManager manager = (BarSeriesManager) managersByGroup.get(groupKey);
            manager.addSeries(this);
        }
    }

	/**
	 * This undoes activate in reverse. The manager is dropped once empty, so getAllManagers no
	 * longer lays out that group.
	 */
	protected void deactivate() {
        if(stackOnSeries != null)
            ((BarSeries) stackOnSeries).model.removeListener(modelListener);
        Object groupKey = getGroupKey();
        if (groupKey != null && this instanceof BarSeries && !(this instanceof ErrorBarSeries) && !(this instanceof BarSeries3D) && managersByGroup.get(groupKey) != null) {
            BarSeriesManager manager = (BarSeriesManager) managersByGroup.get(groupKey);
            manager.removeSeries(this);
            if (manager.seriesCount() == 0)
                managersByGroup.remove(groupKey);
        }
        super.deactivate();
    }

	/**
	 * The listener is moved only while the series is attached to a chart. Otherwise activate adds
	 * it later and deactivate removes it.
	 */
	public void setStackBaseSeries(BarSeries series) {
        if(chart()!=null && stackOnSeries!=null)
            ((BarSeries) stackOnSeries).model.removeListener(modelListener);
        stackOnSeries = series;
        if(chart()!=null && stackOnSeries != null)
            ((BarSeries) stackOnSeries).model.addListener(modelListener);
    }

	public BarSeries getStackBaseSeries() {
        return stackOnSeries;
    }

    /**
     * If an IOException occurs, the previous image is kept. A null name or a failed load sets the
     * image to null.
     */
    public void setFillImage(String name) {
    	try {
    		this.fillImage = loadFillImage(name);	
    	}catch (IOException e) {
    		
    	}
    }
    
    /**
     * Loads the image synchronously. A throwaway Frame serves as the component a MediaTracker
     * needs.
     */
    private Image loadFillImage(String name) throws IOException{
    	if(name == null)
    		return null;
    	
    	Frame frame = new Frame();
    	
    	Image image = frame.getToolkit().getImage(name);
    	
    	MediaTracker mt = new MediaTracker (frame);
    	mt.addImage(image, 0);
    	try
    	  {
    	    // An interrupt is ignored here; the status check below decides the result.
    	    mt.waitForID (0);
    	  }
    	catch (InterruptedException ex)
    	  {    	  
    	  }
    	
    	// Passing true starts loading if it has not begun yet. Any status other than COMPLETE,
    	// such as an error or an interrupted wait, returns null.
    	if(mt.statusID(0, true) != MediaTracker.COMPLETE)
    		return null;
    	else
    		return image;
    }
    
    /**
     * Uses a default PlaneMapper2D and takes both mappers from the axes.
     */
    public BarSeries(ChartDataModel2D model, Axis2D xAxis, Axis2D yAxis) {
        this(model, new PlaneMapper2D(), xAxis.getMapper(), yAxis.getMapper());
    }

	public AxisMapper getXMapper() {
        return xMapper;
    }

	public AxisMapper getYMapper() {
        return yMapper;
    }

	/**
	 * The key of the shared manager. Subclasses may return a different key to be grouped
	 * differently.
	 */
	protected Object getGroupKey() {
        return yMapper;
    }

	/**
	 * Dropping the clip list makes the next data change repaint in full. The plane mapper is
	 * re-derived because the orientation flag may have changed in the style.
	 */
	public void invalidate() {
        this.clipList = null;
        super.invalidate();
        updatePlaneMapper();
    }

	/**
	 * Flag 0 keeps the base mapper; any other value swaps the x and y roles.
	 */
	public void setOrientation(int orientation) {
        style.setFlag("orientation", orientation);
        updatePlaneMapper();
    }

	public int getOrientation() {
        return style.getFlag("orientation");
    }

	/**
	 * Works on a clone of the chart projector and narrows its vertical extent to the y mapper's
	 * projection range, measured upward from the bottom as fractions.
	 */
	public Projector getProjector() {
        Projector proj = (Projector) chart().projector().clone();
        if (yMapper != null) {
            Rectangle r = proj.getProjectionArea();
            // For example, an area with y=100 and height=400 and a range of 0.5 to 1 gives r.y =
            // 100 + 400 - 400*1 = 100.
            r.y = (int) (r.y + r.height - r.height * yMapper.getProjectionRange().getMaximum());
            // With that same range the height becomes 400*0.5 = 200, so the bars use the upper
            // half of the area.
            r.height = (int) (r.height * (yMapper.getProjectionRange().getMaximum() - yMapper.getProjectionRange().getMinimum()));
            proj.setProjectionArea(r);
        }
        return proj;
    }

	private void updatePlaneMapper() {
        if (style.getFlag("orientation") == 0)
            planeMapper = basePlaneMapper;
        else
            planeMapper = new ReversingPlaneMapper();
    }

    /**
     * Swaps the two coordinates before delegating, so the category axis runs vertically and values
     * run horizontally.
     */
    class ReversingPlaneMapper implements PlaneMapper {

	public NormalizedPoint map(double x, double y) {
            return BarSeries.this.basePlaneMapper.map(y, x);
        }

	public NormalizedPoint map(double x, double y, NormalizedPoint point) {
            return BarSeries.this.basePlaneMapper.map(y, x, point);
        }
    }

    /**
     * Without a fill color the series shows no legend symbol.
     */
    public LegendSymbol createLegendSymbol() {
        if (this.style.getColor("fill") == null)
            return null;
        LegendSymbol symbol = new LegendBoxSymbol(style);
        symbol.setReferencedEntity(this);
        return symbol;
    }

    /**
     * Uses the sub-style "<index>" that setBarColor writes to, so the symbol matches the bar's own
     * color.
     */
    public LegendSymbol createLegendSymbol(int index) {
        LegendSymbol symbol = new LegendBoxSymbol(style.getSubStyle("" + index));
        symbol.setReferencedEntity(getBarEntity(index));
        return symbol;
    }

    /**
     * One entry per data value, labelled with the x value as formatted by the x mapper.
     */
    public Legend.Entry[] createLegendEntries() {
        Legend.Entry[] res = new Legend.Entry[model.getValueCount()];
        for (int i = 0; i < model.getValueCount(); i++)
            res[i] = new Legend.Entry(xMapper.formatKey(model.getXValueAt(i)), createLegendSymbol(i));
        return res;
    }

    /**
     * Looks up the manager by yMapper, so a manager for that mapper must already exist, which
     * activate provides. layoutBars reads relativeOffset only when the chart has a single stack.
     */
    public void setRelativePosition(float f) {
        ((BarSeriesManager) managersByGroup.get(yMapper)).relativeOffset = f;
    }

    /**
     * Sets the outline color
     *
     * @param c the outline color or null to use the default color.
     */
    public void setOutlineColor(Color c) {
        style.setColor("outline", c);
    }

    /**
     * Sets the fill color
     *
     * @param c the fill color or null to use the default color.
     */
    public void setFillColor(Color c) {
        style.setColor("fill", c);
    }

    /**
     * Sets the color for Bar Chart item
     *
     * @param index the bar index.
     * @param c     the color for Bar item or null to use the default color.
     */
    public void setBarColor(int index, Color c) {
        // Stored under the sub-style "<index>", which drawBarRectangles and drawBarShapes read per
        // bar.
        style.setColor("" + index, "fill", c);
    }

    /**
     * Returns chart entity for bar chart item under supplied index (position
     * in the data model)
     *
     * @param index bar chart data index.
     * @return chart entity (IndexedChartElementEntity) for group bar chart
     *         item.
     */
    public ChartEntity getBarEntity(int index) {
        // A new entity is built on each call. It identifies the bar by series, model and index.
        return new IndexedChartElementEntity(this, model, index);
    }

    /**
     * Ignored while drawing a stacked series, because draw copies the base series' value over it.
     */
    public void setZeroBaseValue(Double value){
        zeroBaseValue = value;
    }

    public Double getZeroBaseValue(){
        return zeroBaseValue;
    }
    

	/**
	 * Partial repaints need a clip list from an earlier rectangle draw and an indexed event.
	 * Otherwise the whole series is repainted.
	 */
	protected void handleDataModelChangeEvent(ChartDataModelChangeEvent event) {
        if (clipList != null && event instanceof IndexedDataModelChangeEvent) {
            IndexedDataModelChangeEvent e = (IndexedDataModelChangeEvent) event;

            switch (e.getAction()) {
                // For action 1, new bounds are computed from the model for the event's range, and
                // the clip list is then shifted with insert.
                case 1: {
                    repaint(computeDirtyBounds(e.getFirstIndex(), e.getLastIndex()));
                    clipList.insert(e.getFirstIndex(), e.getLastIndex());
                    return;
                }

                // For action 2, bounds are read from the clip list before remove, since removing
                // drops the entries that hold them.
                case 2: {

                    Rectangle dirty = clipList.getBounds(e.getFirstIndex(), e.getLastIndex());
                    repaint(dirty);
                    clipList.remove(e.getFirstIndex(), e.getLastIndex());
                    return;
                }

                // For action 3, the old recorded bounds are unioned with freshly computed ones, so
                // both the old and new extents are repainted.
                case 3: {
                    Rectangle d2 = clipList.getBounds(e.getFirstIndex(), e.getLastIndex());
                    Rectangle dirty = computeDirtyBounds(e.getFirstIndex(), e.getLastIndex());
                    repaint(unionBounds(d2, dirty));
                    return;
                }
            }
        }
        // Reached for any other action, for events without indices, or when no clip list exists.
        repaint();
    }

	/**
	 * Joins neighbouring bars into shared outline polygons. p collects top edges left to right and
	 * top collects base edges. A run is closed and filled when the next bar is more than about two
	 * slot thicknesses away.
	 */
	private void drawBarPolygons(Graphics g, RenderContext rctx) {
		
		
        Polygon p = new Polygon();
        final NormalizedPoint origin = rctx.origin;

        Polygon top = new Polygon();
        Point nbpt = rctx.basePoint;

        Projector proj = getProjector();
        // The pixel position of the zero base; it is used as the baseline when a run is closed.
        Point bp = proj.project(planeMapper.map(0, yMapper.map(zeroBaseValue), origin));
        Point ptts = new Point(bp);
        Point pttl = new Point(bp);
        Point ptbs = new Point(bp);
        Point ptbl = new Point(bp);
        Point ptt = new Point(bp);

        for (int i = 0; i < model.getValueCount(); i++) {

            // A bar is skipped if either value is null, unless null values are shown.
            if (!getShowNullValues() && (model.getXValueAt(i) == null || model.getYValueAt(i) == null)) //if either value is null the bar is skipped
                continue;

            BarRenderContext bctx = rctx.forIndex(i);
            double x = BarRenderContext.getXPosition(bctx);

            // Normalized x positions lie between 0 and 1. Bars lying wholly left of 0 are skipped,
            // and the loop ends at the first bar past 1.
            if (x + rctx.barWidth < 0)
                continue;
            proj.project(planeMapper.map(x, bctx.getTop(), origin), nbpt);
            proj.project(planeMapper.map(x, bctx.getBase(), origin), ptt);

            // pttl and ptbl hold the next bar's projected top and base and are used for the gap
            // test below.
            if (i < model.getValueCount() - 1) {
                BarRenderContext bctx1 = rctx.forIndex(i + 1);
                double xnext = BarRenderContext.getXPosition(bctx1);
                proj.project(planeMapper.map(xnext, rctx.forIndex(i + 1).getTop(), origin), pttl);
                proj.project(planeMapper.map(xnext, rctx.forIndex(i + 1).getBase(), origin), ptbl);
            }

            // The run ends here: both edge lists drop to the baseline, and p is filled before
            // fresh polygons are started.
            if (pttl.x - nbpt.x > (2 * rctx.unitThickness) - 1) {
                if (p.npoints != 0) {
                    p.addPoint(nbpt.x, ptts.y);
                    p.addPoint(nbpt.x, bp.y);
                    top.addPoint(nbpt.x, ptbs.y);
                    top.addPoint(nbpt.x, bp.y);
                } else {
                    p.addPoint(nbpt.x, ptts.y);
                    p.addPoint(nbpt.x, nbpt.y);
                    top.addPoint(nbpt.x, ptbs.y);
                    top.addPoint(nbpt.x, ptt.y);
                }

                nbpt.y = bp.y;
                ptt.y = bp.y;
                fillAndOutline(g, p);

                p = new Polygon();
                top = new Polygon();
            } else {
                p.addPoint(nbpt.x, ptts.y);
                p.addPoint(nbpt.x, nbpt.y);
                top.addPoint(nbpt.x, ptbs.y);
                top.addPoint(nbpt.x, ptt.y);
            }

            // The current top and base points become the step heights that the next bar's edges
            // start from.
            ptts.x = nbpt.x;
            ptts.y = nbpt.y;
            ptbs.x = ptt.x;
            ptbs.y = ptt.y;

            if (x > 1)
                break;
        }
        // Closes the last run one bar thickness to the right, then appends the base edge in
        // reverse so the outline returns to its start.
        p.addPoint(nbpt.x + rctx.barThickness, ptts.y);
        p.addPoint(nbpt.x + rctx.barThickness, bp.y);
        top.addPoint(nbpt.x + rctx.barThickness, ptbs.y);
        top.addPoint(nbpt.x + rctx.barThickness, bp.y);
        for (int i = top.npoints - 1; i >= 0; i--)
            p.addPoint(top.xpoints[i], top.ypoints[i]);

        fillAndOutline(g, p);
    }

    /**
     * The composite applies to the fill only and is reset before the outline is stroked. The
     * outline is an open polyline over the polygon's points.
     */
    private void fillAndOutline(Graphics g, Polygon p) {
        Graphics2DFallback.strategy.setComposite(g, style.getComposite());
        g.setColor(style.getColor("fill"));
        g.fillPolygon(p);
        Graphics2DFallback.strategy.setComposite(g, null);
        Graphics2DFallback.strategy.setStroke(g, style.getStroke());
        g.setColor(style.getColor("outline"));
        g.drawPolyline(p.xpoints, p.ypoints, p.npoints);
        Graphics2DFallback.strategy.setStroke(g, null);
        // Draft mode skips hot spot mapping. Here the whole series is the entity, not a single
        // bar.
        if(!chart().isDraftMode())
            chart().container().getHotSpotMap().mapEntity(this, p);
    }

	/**
	 * Used when the chart projector is not a Projector2D. Each bar is projected corner by corner,
	 * so any projector shape is followed.
	 */
	private void drawBarShapes(Graphics g, RenderContext rctx) {
        HotSpotMap hsm = chart().container().getHotSpotMap();
        for (int i = 0; i < model.getValueCount(); i++) {
            // Unlike the rectangle path, null values are always skipped here.
            if(model.getXValueAt(i) == null || model.getYValueAt(i) == null)
                continue;
            BarRenderContext bctx = rctx.forIndex(i);
            double x = BarRenderContext.getXPosition(bctx);
            if (x + rctx.barWidth < 0)
                continue;
            if (x > 1)
                continue;
            // Reuses the shared render context, so the polygon must be taken before forIndex is
            // called again.
            Polygon p = bctx.getPolygon();
            String key = ""+i;
            Graphics2DFallback.strategy.setComposite(g, style.getComposite(key));
            g.setColor(style.getColor(key, "fill"));
            g.fillPolygon(p);
            Graphics2DFallback.strategy.setComposite(g, null);
            Graphics2DFallback.strategy.setStroke(g, style.getStroke(key));
            g.setColor(style.getColor(key, "outline"));
            g.drawPolygon(p);
            Graphics2DFallback.strategy.setStroke(g, null);
            if(!chart().isDraftMode())
                hsm.mapEntity(getBarEntity(i), p);
        }
    }

	/**
	 * The main 2D drawing path. It paints each visible bar, records its bounds in a new clip list,
	 * maps hot spots and paints annotation labels.
	 */
	private void drawBarRectangles(Graphics g, RenderContext rctx) {
        HotSpotMap hsm = chart().container().getHotSpotMap();
        Rectangle projectionArea = getProjector().getProjectionArea();

        // Used to recognise zero values; Double.equals also compares the type, so only a Double
        // zero counts.
        Double zero = new Double(0);
        TextPainter labelPainter = new TextPainter(null, 1, 1);
        labelPainter.setMargin(30);
        clipList = new IndexedClipList();
        for (int i = 0; i < model.getValueCount(); i++) {
            BarRenderContext bctx = rctx.forIndex(i);
            double x = BarRenderContext.getXPosition(bctx);
            if (x + rctx.barWidth < 0)
                continue;
            if (x > 1)
                continue;

            Rectangle r = bctx.computeRectangle();
            
            // When null values are shown and a null color is set, a null or zero value draws a
            // single line at the bar's base instead of a bar.
            if (getShowNullValues() && style.getColor("nullSeriesColor") != null && (model.getYValueAt(i) == null || model.getYValueAt(i).equals(zero))) {
                Color nullSampleColor = style.getColor("nullSeriesColor");
                g.setColor(nullSampleColor);

                // The line is nudged one pixel when the normalized base is exactly 0, then kept
                // inside the projection area. For example, with r.x=50 and area x=60, offset =
                // 50-60-1 = -11, so the line is drawn at x=61.
                int offset = (bctx.getBase() == 0) ? 1 : 0;
                // Orientation 1 puts the values on the horizontal axis, so the marker is a
                // vertical line; otherwise it is horizontal.
                if (getOrientation() == 1) {
                    if (projectionArea.x >= r.x) {
                        offset = r.x - projectionArea.x - 1;
                    } else if (projectionArea.x + projectionArea.width <= r.x) {
                        offset = r.x - projectionArea.x - projectionArea.width + 1;
                    }
                    g.drawLine(r.x - offset, r.y, r.x - offset, r.y + r.height);
                } else {
                    if (projectionArea.y >= r.y) {
                        offset = r.y - projectionArea.y - 1;
                    } else if (projectionArea.y + projectionArea.height <= r.y) {
                        offset = r.y - projectionArea.y - projectionArea.height + 1;
                    }
                    g.drawLine(r.x, r.y - offset, r.x + r.width, r.y - offset);
                }
                // Markers get no clip list entry, hot spot or label.
                continue;
            }

            // Unless null values are shown, bars with a missing or zero value are not drawn
            if (!getShowNullValues() && (model.getXValueAt(i) == null || model.getYValueAt(i) == null || model.getYValueAt(i).equals(zero)))
                continue;

            String styleKey = "" + i;
            Graphics2DFallback.strategy.setComposite(g, style.getComposite(styleKey));
            g.setColor(style.getColor(styleKey, "fill"));

            // A selected bar is filled with the focus background instead of its own fill.
            if (style.getFlag(styleKey, "selection") == 1) {
                g.setColor(style.getBackground("focus"));
                g.fillRect(r.x, r.y, r.width, r.height);
            } else if (paintMode == 4 && fillImage != null){
            	int imHeight = fillImage.getHeight(null);
            	int imWidth = fillImage.getWidth(null);
            	// The minimum of 1 keeps the tile count finite when scaling rounds down to zero.
            	int newHeight = Math.max(1, (r.width*imHeight)/imWidth);
            	// Not null here, because draw has already called clipRect on this graphics.
            	Rectangle clip = g.getClipBounds();
            	Rectangle newClip = new Rectangle(r);
            	
            	// The bar is intersected by hand with the current clip, so the overflowing top
            	// tile cannot paint outside either one.
            	if(newClip.x < clip.x){
            		newClip.width = newClip.x+newClip.width- clip.x;
            		newClip.x = clip.x;
            	}
            		
            	if(newClip.y < clip.y){
            		newClip.height = newClip.y + newClip.height - clip.y;
            		newClip.y = clip.y;
            	}
            		
            	if(newClip.x+newClip.width >clip.x+clip.width)
            		newClip.width = clip.x+clip.width-newClip.x;
            	
            	if(newClip.y + newClip.height > clip.y+clip.height)
            		newClip. height=clip.y+clip.height-newClip.y;
            		
            	g.setClip(newClip);
            	for(int j=0; j< Math.ceil((double)(r.height)/newHeight);j++){
        			g.drawImage(fillImage, r.x, r.y+r.height-(j+1)*newHeight, r.width, newHeight, null);
        		}
            	// The caller's clip is restored for the bars that follow.
            	g.setClip(clip);
            } else if ((paintMode == 2 || paintMode == 5) && Graphics2DFallback.strategy.isGraphics2D(g)) {
                new Gr2D(g, r, styleKey);
            } else
                g.fillRect(r.x, r.y, r.width, r.height);

            Graphics2DFallback.strategy.setComposite(g, null);

            Graphics2DFallback.strategy.setStroke(g, style.getStroke(styleKey));

            // For horizontal layouts whose slots are under 5 pixels thick, the outline is drawn in
            // the fill color so narrow bars look solid.
            if (rctx.horizontal && rctx.unitThickness < 5) {
                g.setColor(style.getColor(styleKey, "fill"));
            } else
                g.setColor(style.getColor(styleKey, "outline"));

            g.drawRect(r.x, r.y, r.width, r.height);
            ChartEntity entity = getBarEntity(i);

            // The focus border is inset one pixel, inside the normal outline.
            if (style.getFlag(styleKey, "selection") == 1) {
                g.setColor(style.getForeground("focus"));
                Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
                g.drawRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
            }

            Graphics2DFallback.strategy.setStroke(g, null);
            // drawRect covers one pixel more than the width and height, so the recorded bounds are
            // grown to include the outline.
            r.width++;
            r.height++;
            clipList.add(i, r);
            if(!chart().isDraftMode()) {
                // The hot spot is cut to the projection area, so bars clipped at the edge are only
                // clickable where they are visible.
                hsm.mapEntity(entity, projectionArea.intersection(r));
                // Labels need an annotated model and are skipped in draft mode. Their bounds also
                // go into the clip list, so partial repaints cover them.
                if (model instanceof ChartDataModelAnnotations) {
                    String text = ((ChartDataModelAnnotations) model).getLabelAt(i);
                    if (text != null) {
                        labelPainter.setText(text);
                        String lblKey = "label." + i;
                        g.setColor(style.getForeground(lblKey));
                        g.setFont(style.getFont(lblKey));
                        // Must come after computeRectangle for this index, because placeLabel
                        // reads the bounds and the flipped flag it sets.
                        Rectangle d = BarRenderContext.getLabelBounds(bctx, labelPainter.getMinimumSize(g));
                        if (!d.isEmpty()) {
                            clipList.add(i, d);
                            labelPainter.paint(g, projectionArea.intersection(d));
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Recomputes bar and label bounds for an index range without painting. The chart's update
     * graphics is used so label sizes match. It returns null when no bar in the range is in view.
     */
    private Rectangle computeDirtyBounds(int firstIndex, int lastIndex) {
        Graphics g = chart().container().getUpdateGraphics();

        // This is rendered for UpdateGraphics, we need to apply the right hints
        // to have right dimensions.

        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        RenderContext rctx = new RenderContext();
        Projector2D proj = (Projector2D) getProjector();
        TextPainter labelPainter = new TextPainter(
            null, 1, 1);
        labelPainter.setMargin(30);
        // The range is clamped to the model, so event indices outside it are harmless.
        firstIndex = Math.max(0, firstIndex);
        lastIndex = Math.min(model.getValueCount() - 1, lastIndex);
        Rectangle result = null;
        // A fresh RenderContext reflects the current model, unlike the clip list, which holds the
        // bounds of the last draw.
        for (int i = firstIndex; i <= lastIndex; i++) {
            BarRenderContext bctx = rctx.forIndex(i);
            double x = BarRenderContext.getXPosition(bctx);
            if (x + rctx.barWidth < 0) {
                continue;
            }
            if (x > 1) {
                // Stops at the first bar past the right edge; later indices are not examined.
                break;
            }
            Rectangle r = bctx.computeRectangle();
            r.width++;
            r.height++;
            if (result == null) {
                result = new Rectangle(r);
            } else {
                result.add(r);
            }
            if (!chart().isDraftMode()) {
                if (model instanceof ChartDataModelAnnotations) {
                    String text = ((ChartDataModelAnnotations) model).getLabelAt(i);
                    if (text != null) {
                        labelPainter.setText(text);
                        Rectangle d = BarRenderContext.getLabelBounds(
                            bctx, labelPainter.getMinimumSize(g));
                        if (!d.isEmpty()) {
                            // result is already non-null here, because the bar rectangle was added
                            // just above.
                            result.add(d);
                        }
                    }
                }
            }
        }
        // The update graphics is owned here and disposed once measuring is done.
        g.dispose();
        return result;
    }

    public void draw(Graphics g) {
        // The caller's own flag is kept and restored at the end, so a flag inherited from the
        // chain only applies during this draw.
        boolean stacked = stackedByValue;
        // stacking by value applies while drawing if any series of the stack asks for it
        for (BarSeries series = this; series != null; series = series.getStackBaseSeries()) {
            if (series.stackedByValue) {
                stackedByValue = true;
                break;
            }
        }
        // Hints are set before anything is measured, so label sizes match computeDirtyBounds.
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        // Old hot spots of this series are cleared, since the drawing methods add fresh ones.
        chart().container().getHotSpotMap().clearEntity(this);

        // This must happen before the RenderContext is built, because StackedBarPosition reads the
        // zero base when it is constructed.
        if (getStackBaseSeries() != null)
            zeroBaseValue = getStackBaseSeries().getZeroBaseValue();

        RenderContext rctx = new RenderContext();
        // A Projector2D allows exact rectangles, while other projectors need projected polygons.
        if (chart().projector() instanceof Projector2D) {
            Rectangle r = getProjector().getProjectionArea();
            // The clip leaves out the leftmost pixel column of the projection area.
            g.clipRect(r.x + 1, r.y, r.width - 1, r.height);
            drawBarRectangles(g, rctx);
        } else
            drawBarShapes(g, rctx);

        stackedByValue = stacked;
    }

    /**
     * Finds the bar's extent in normalized units. A stack list is built from this series down to
     * its root, and values are summed from the root upward, positives and negatives apart. base
     * and top end up as those of the highest layer with a non-null value.
     */
    public void determineBarPosition(int index, StackedBarPosition spos) {
        final double zpx = yMapper.map(zeroBaseValue);
        double negsum = zeroBaseValue;
        double possum = zeroBaseValue;
        double btop = zeroBaseValue;
        double bbase = zeroBaseValue;

        // Index 0 is this series and the last element is the bottom of the stack.
        ObjectArray series = new ObjectArray();
        BarSeries bs = this;
        do {
            series.addElement(bs);
            bs = bs.getStackBaseSeries();
        } while (bs != null);

        // The x value is taken from this series, so lower layers can be matched by value.
        Object xval = ((ChartDataModel2D) getDataModel()).getXValueAt(index);
        for (int layer = series.size() - 1; layer >= 0; layer--) {
            final ChartDataModel2D mydata = (ChartDataModel2D) ((BarSeries) series.elementAt(layer)).getDataModel();
            Number value;
            // Lower layers are matched by x value when stacking by value; otherwise every layer
            // uses the same index. A missing x value contributes nothing.
            if (layer > 0 && stackedByValue) {
                int sampleIndex = indexOfXValue(mydata, xval);
                value = sampleIndex >= 0
                        ? (Number) mydata.getYValueAt(sampleIndex)
                        : null;
            } else {
                value = (Number) mydata.getYValueAt(index);
            }

            // For example, a base layer of 3 under this series' value of 2 gives 0 to 3 and then
            // base 3, top 5. A value of -4 on the same stack would give base 0, top -4.
            if (value != null) {
                if (value.doubleValue() >= 0) {
                    btop = bbase = possum;
                    possum += value.doubleValue();
                    btop = possum;
                } else {
                    btop = bbase = negsum;
                    negsum += value.doubleValue(); // Yes it is plus.
                    btop = negsum;
                }
            }
        }

        // Converts to normalized positions. The first append moves from the zero position to the
        // mapped base, and the second from there to the mapped top, so barBase and barTop end up
        // at map(base) and map(top).
        spos.reset();
        spos.appendBar(yMapper.map(new Double(bbase))-zpx);
        spos.appendBar(yMapper.map(new Double(btop))-spos.getBarTop());
    }

    
    /**
     * A linear search that returns the first matching x value; null x values never match.
     */
    private int indexOfXValue(ChartDataModel2D data, Object xval) {
        for (int i = 0; i < data.getValueCount(); i++)
            if (data.getXValueAt(i) != null && data.getXValueAt(i).equals(xval))
                return i;
        return -1;
    }

    /**
     * Either argument may be null; the other one is returned unchanged.
     */
    private static Rectangle unionBounds(Rectangle r1, Rectangle r2) {
        return r1 == null ? r2 : (r2 == null ? r1 : r1.union(r2));
    }

    /**
     * Returns the normalized width of one category slot.
     */
    public double getBarWidth() {
        double unit = 1d;
        // For label axes the width is 1/count; for example, 4 labels give 0.25.
        if (xMapper instanceof LabelAxisMapper) {
            unit /= ((LabelAxisMapper)xMapper).getElementsCount();
            return unit;
        }

        // Scaled by the visible fraction. For example, a view range of 0.5 with 10 elements gives
        // 1/0.5/10 = 0.2.
        if (xMapper instanceof ScrollableLabelAxisMapper) {
            unit = 1.0d / (((ScrollableLabelAxisMapper)xMapper).getViewRange().getMaximum() - ((ScrollableLabelAxisMapper)xMapper).getViewRange().getMinimum()) / ((ScrollableLabelAxisMapper)xMapper).getElementsCount();
            return unit;
        }

        
        // Otherwise the smallest gap between consecutive mapped x values is used, capped at 1. For
        // example, 0.1, 0.3 and 0.4 give 0.1. The pass with i = -1 only seeds prev.
        double prev = 0d;
        for (int i = -1; i < model.getValueCount() - 1; i++) {
            double x = xMapper.map(model.getXValueAt(i + 1));
            // When the value count equals the scale's mark count, gaps count even if they are not
            // positive; otherwise only increasing steps count.
            if (model.getValueCount() == xMapper.getScale().getMarkCount() && i >= 0)
                unit = Math.min(unit, x - prev);
            else if (i >= 0 && x>prev)
                unit = Math.min(unit, x - prev);
            prev = x;
        }
        return unit;
    }

    /**
     * Recomputes offset and fill ratios for every managed series shown in this chart.
     */
    public static void layout(Chart chart) {
        BarSeriesManager[] arr = getAllManagers();
        for (int i = 0; i < arr.length; i++)
            arr[i].layoutBars(chart);
    }

    /**
     * Clamped to the range from -1 to 1 and stored per chart in every existing manager. It takes
     * effect at the next layout.
     */
    public static void setSeriesSpacing(Chart chart, float spacing) {
        if (spacing > 1)
            spacing = 1;
        if (spacing < -1)
            spacing = -1;
        BarSeriesManager[] arr = getAllManagers();
        for (int i = 0; i < arr.length; i++)
            arr[i].putSeriesSpace(chart, spacing);
    }

    public static void setBarSpacing(Chart chart, float spacing) {
        if (spacing > 1)
            spacing = 1;
        if (spacing < -1)
            spacing = -1;
        BarSeriesManager[] arr = getAllManagers();
        for (int i = 0; i < arr.length; i++)
            arr[i].putBarSpace(chart, spacing);
    }

    /**
     * Reads the first manager the table enumerates and returns NaN when there is none. A manager
     * created after a set call returns its default until the setter runs again.
     */
    public static float getSeriesSpacing(Chart chart) {
        BarSeriesManager[] arr = getAllManagers();
        if (arr.length > 0)
            return arr[0].getSeriesSpace(chart);
        else
            return Float.NaN;
    }

    public static float getBarSpacing(Chart chart) {
        BarSeriesManager[] arr = getAllManagers();
        if (arr.length > 0)
            return arr[0].getBarSpace(chart);
        else
            return Float.NaN;
    }

	/**
	 * Releases references held by this series. The shared manager is only removed when no series
	 * remain in it.
	 */
	public void cleanup() {
        this.clipList = null;
        this.planeMapper = null;
        this.stackOnSeries = null;
        // The lookup is by yMapper, which matches the group key used by this class.
        BarSeriesManager mgr = (BarSeriesManager) managersByGroup.get(yMapper);
        if (mgr != null && mgr.seriesCount() == 0)
            managersByGroup.remove(yMapper);
        
        fillImage = null;
        
        super.cleanup();
        // Marks cleanup as done, so finalize does not repeat it.
        needsCleanup = false;
    }

	protected void finalize() throws Throwable {
        if (needsCleanup)
            this.cleanup();
    }

    /**
     * A snapshot of the manager table, so callers can loop over it without holding the
     * enumeration.
     */
    private static BarSeriesManager[] getAllManagers() {
        BarSeriesManager[] arr = new BarSeriesManager[managersByGroup.size()];
        Enumeration en = managersByGroup.elements();
        int i = 0;
        while (en.hasMoreElements()) {
            Object o = en.nextElement();
            if (o instanceof BarSeriesManager)
                arr[i++] = (BarSeriesManager) o;
        }
        return arr;
    }

    /**
     * Its constructor does all the painting. It fills one bar with a texture or gradient and
     * restores the previous Paint.
     */
    private class Gr2D {

		public Gr2D(Graphics g, Rectangle r, String styleKey) {
            Graphics2D gr2d = (Graphics2D) g;
            Paint p = gr2d.getPaint();

            // Mode 5 uses the TexturePaint stored for the bar's style key.
            if (getPaintMode2(BarSeries.this) == 5) {
                TexturePaint tp = (TexturePaint) style.getPaint(styleKey);
                gr2d.setPaint(tp);
                gr2d.fill(r);
                gr2d.setPaint(p);
                return;
            }

            // With a center color the gradient is cyclic. It runs from the start color to the
            // center color over the first half of the bar and back, and the end color is unused.
            boolean gradient = true;
            float x1 = r.x;
            float y1 = r.y;
            float x2 = r.x + r.width / 2;
            float y2 = r.y;
            Color cstart = style.getColor("start", "paint");
            Color cmiddle = style.getColor("center", "paint");
            Color cend = style.getColor("end", "paint");
            if (getOrientation() == 1) {
                x2 = r.x;
                y2 = r.y + r.height / 2;
            }

            if (cstart == null) cstart = style.getColor(styleKey, "fill");
            if (cend == null) cend = Color.black;
            // With no center color, an acyclic gradient runs from start to end across the full
            // width, or the full height in orientation 1. The end color defaults to black.
            if (cmiddle == null) {
                cmiddle = cend;
                gradient = false;
                if (getOrientation() == 1) {
                    y2 = r.y + r.height;
                } else {
                    x2 = r.x + r.width;
                }
            }

            Paint gradientPaint = new GradientPaint(x1, y1, cstart, x2, y2, cmiddle, gradient);
            gr2d.setPaint(gradientPaint);
            gr2d.fill(r);
            gr2d.setPaint(p);
        }
    }

    /**
     * A snapshot of projector, slot and thickness values for one pass. A single BarRenderContext
     * is reused, so forIndex results are only valid until the next forIndex call.
     */
    class RenderContext {

        /**
         * Created during field initialization, before the constructor body, so its
         * StackedBarPosition sees the zero base as it is at that moment.
         */
        private BarRenderContext barContext = new BarRenderContext(this);
        public final Point basePoint = new Point();
        public final Point topPoint = new Point();
        public final NormalizedPoint origin;
        public Projector projector;
        public Rectangle projectionArea;
        public boolean horizontal;
        public double barWidth;
        public double unitWidth;
        public int barThickness;
        public int unitThickness;

        public RenderContext() {
            this.projector = getProjector();
            this.projectionArea = this.projector.getProjectionArea();
            this.horizontal = style.getFlag("orientation") == 0;

            // The manager for the group key must exist, which activate ensures. The width is the
            // narrowest slot of any of the group's series in this chart.
            unitWidth = ((BarSeriesManager) getManagerTable().get(getGroupKey())).minBarWidth(chart());
            // For example, a slot width of 0.25 with a fill ratio of 0.7 gives a bar width of
            // 0.175.
            barWidth = unitWidth * getFillRatio(BarSeries.this);

            // The normalized point at x 0 on the zero base; it is passed to every planeMapper.map
            // call in this pass.
            origin = planeMapper.map(0, yMapper.map(zeroBaseValue));
            projector.project(planeMapper.map(barWidth, yMapper.map(zeroBaseValue), origin), topPoint);
            projector.project(planeMapper.map(0, yMapper.map(zeroBaseValue), origin), basePoint);
            // Pixel thickness along the category axis. Screen y grows downward, so the vertical
            // case subtracts the top from the base.
            barThickness = horizontal ? topPoint.x - basePoint.x : basePoint.y - topPoint.y;
            // topPoint is reused for the slot thickness here. computeRectangle and getPolygon
            // later overwrite both points as scratch space.
            projector.project(planeMapper.map(unitWidth, yMapper.map(zeroBaseValue), origin), topPoint);
            unitThickness = horizontal ? topPoint.x - basePoint.x : basePoint.y - topPoint.y;
        }

        /**
         * Mutates the shared context instead of allocating one per bar.
         */
        public BarRenderContext forIndex(int index) {
            barContext.setIndex(index);
            return barContext;
        }
    }

    /**
     * Per-bar geometry for the index set by setIndex. Every getter recomputes the stack position.
     */
    class BarRenderContext {

        private final RenderContext renderContext;
        /**
         * Built once per context, so its zero position reflects the zero base at construction
         * time.
         */
        private final StackedBarPosition stackPosition = new StackedBarPosition();
        private boolean flipped;
        private int index;
        private double xPosition;
        private Rectangle bounds;

        BarRenderContext(RenderContext rctx) {
            this.renderContext = rctx;
        }

        /**
         * Must run before any other method, since they all read index and xPosition.
         */
        void setIndex(int index) {
            this.index = index;
            // Shifts the mapped x by the slot width times the offset ratio minus a half. For
            // example, x 0.5, slot 0.25 and ratio 0.15 give 0.5 + 0.25*(-0.35) = 0.4125.
            this.xPosition = xMapper.map(model.getXValueAt(index)) + (renderContext.unitWidth) * (getOffsetRatio(BarSeries.this) - 0.5f);
        }

        /**
         * Each call runs determineBarPosition again, which walks the whole stack.
         */
        public double getTop() {
            determineBarPosition(index, stackPosition);
            return stackPosition.getBarTop();
        }

        public double getBase() {
            determineBarPosition(index, stackPosition);
            return stackPosition.getBarBase();
        }

        /**
         * Projects the top and base into the shared points and builds the rectangle. The thickness
         * comes from the context and the length from the projected ends.
         */
        public Rectangle computeRectangle() {
            determineBarPosition(index, stackPosition);
            final int bw = renderContext.barThickness;
            final Point p0 = renderContext.basePoint;
            final Point p1 = renderContext.topPoint;

            // topPoint and basePoint are pre-computed when RenderContext is
            // constructed.
            renderContext.projector.project(planeMapper.map(xPosition, stackPosition.getBarTop(), renderContext.origin), p1);
            renderContext.projector.project(planeMapper.map(xPosition, stackPosition.getBarBase(), renderContext.origin), p0);

            final Rectangle r;
            // In the horizontal case the rectangle starts at the top point and spans down to the
            // base; in the vertical case it starts at the base and spans to the top.
            if (renderContext.horizontal)
                r = new Rectangle(p1.x, p1.y, bw, p0.y - p1.y);
            else
                r = new Rectangle(p0.x, p0.y - bw, p1.x - p0.x, bw);
            // flipped records a negative extent, such as a bar growing down or left from its base.
            // placeLabel uses it to put a top label on the other end.
            flipped = false;
            if (r.height < 0) {
                r.height = -r.height;
                r.y -= r.height;
                flipped = true;
            }
            if (r.width < 0) {
                r.width = -r.width;
                r.x -= r.width;
                flipped = true;
            }
            // Kept for placeLabel, which must therefore follow this method for the same index.
            bounds = r;
            return r;
        }

        /**
         * Returns the label box for the current bar. It uses the bounds and flipped flag from the
         * last computeRectangle call.
         */
        private Rectangle placeLabel(Dimension size) {

            Rectangle result = new Rectangle(bounds);
            Rectangle clip = renderContext.projectionArea;
            final int labelpos = style.getFlag("label." + index, "position");
            // Values other than the three constants leave the result equal to the bar bounds.
            switch (labelpos) {

                // The label goes past the bar's outer end and is clamped into the projection area.
                // It is at least as wide (or tall) as the bar and centred on it.
                case BarSeries.LABEL_POSITION_TOP:
                    if (flipped) {
                        if (renderContext.horizontal) {
                            result.y += result.height;
                            result.height = size.height;

                            // A flipped horizontal bar has its label below the bottom edge, pulled
                            // up so it stays above the area's bottom.
                            result.y = Math.min(result.y + result.height, clip.y + clip.height) - result.height;

                            int w = Math.max(result.width, size.width);
                            result.x += (result.width - w) / 2;
                            result.width = w;
                            return result;
                        }
                        // A flipped vertical bar has its label to the left, but never left of the
                        // area.
                        result.width = size.width;
                        result.x -= result.width;
                        result.x = Math.max(result.x, clip.x);

                        int h = Math.max(result.height, size.height);
                        result.y += (result.height - h) / 2;
                        result.height = h;
                        return result;
                    }

                    // For example, bounds (100,50,20,80) and a 40x12 label give y = 38 and x = 100
                    // + (20-40)/2 = 90, so the result is (90,38,40,12), with y raised to the area
                    // top if needed.
                    if (renderContext.horizontal) {
                        result.height = size.height;
                        result.y -= result.height;
                        result.y = Math.max(result.y, clip.y);

                        int w = Math.max(result.width, size.width);
                        result.x += (result.width - w) / 2;
                        result.width = w;
                        return result;
                    }
                    // The label sits to the right of the bar's end and is pulled left so it stays
                    // inside the area.
                    result.x += result.width;
                    result.width = size.width;
                    result.x = Math.min(result.x + result.width, clip.x + clip.width) - result.width;

                    int h = Math.max(result.height, size.height);
                    result.y += (result.height - h) / 2;
                    result.height = h;
                    break;

                // The label uses the bar's own bounds.
                case BarSeries.LABEL_POSITION_INSIDE:
                    // the label takes the bar's own bounds
                    break;

                // An empty size makes the callers' isEmpty checks skip both painting and clip
                // recording.
                case BarSeries.LABEL_HIDDEN:
                    result.setSize(0, 0);

            }
            return result;
        }

        /**
         * Traces the corners top-left, top-right, bottom-right and bottom-left in normalized
         * space, then projects each one. It uses barWidth rather than pixel thickness.
         */
        public Polygon getPolygon() {

            determineBarPosition(index, stackPosition);
            final double xpos = xPosition;
            final double barWidth = renderContext.barWidth;
            final double bottom = stackPosition.getBarBase();
            final double top = stackPosition.getBarTop();

            Polygon p = new Polygon();

            final Point p2 = renderContext.basePoint;

            final NormalizedPoint origin = renderContext.origin;
            // basePoint serves as scratch space, which overwrites the value set in the
            // RenderContext constructor.
            renderContext.projector.project(planeMapper.map(xpos - 0, top, origin), p2);
            p.addPoint(p2.x, p2.y);
            renderContext.projector.project(planeMapper.map(xpos + barWidth, top, origin), p2);
            p.addPoint(p2.x, p2.y);
            renderContext.projector.project(planeMapper.map(xpos + barWidth, bottom, origin), p2);
            p.addPoint(p2.x, p2.y);

            renderContext.projector.project(planeMapper.map(xpos - 0, bottom, origin), p2);
            p.addPoint(p2.x, p2.y);

            return p;
        }

        static double getXPosition(BarRenderContext brc) {
            return brc.xPosition;
        }

        static Rectangle getLabelBounds(BarRenderContext brc, Dimension dim) {
            return brc.placeLabel(dim);
        }
    }

    /**
     * Turns two normalized offsets into a bar base and top. Positive and negative offsets build up
     * from the zero position separately.
     */
    public class StackedBarPosition {

        /**
         * The normalized position of the zero base, fixed when this object is constructed.
         */
        private final double zeroPixel;
        private double barTop;
        private double barBase;
        private double positiveTotal;
        private double negativeTotal;

        public double getBarTop() {
            return barTop;
        }

        public double getBarBase() {
            return barBase;
        }

        /**
         * Reads zeroBaseValue directly, so it must be built after draw has copied the stack base's
         * zero.
         */
        public StackedBarPosition() {
            zeroPixel = yMapper.map(getZeroBase(BarSeries.this));
        }

        /**
         * Must be called before the first appendBar of each bar.
         */
        public void reset() {
            barTop = barBase = zeroPixel;
            positiveTotal = negativeTotal = zeroPixel;
        }

		/**
		 * A non-negative offset extends the positive total and a negative one the negative total.
		 * The bar spans from the old total to the new one.
		 */
		public void appendBar(double k) {

            if (k >= 0) {
                barTop = barBase = positiveTotal;
                positiveTotal += k;
                barTop = positiveTotal;

                return;
            }
            barTop = barBase = negativeTotal;
            // Adds the negative offset, moving the negative total further down.
            negativeTotal -= -k;
            barTop = negativeTotal;
        }
    }

    /**
     * Serializable so the listener can be serialized along with its series. Every event is sent to
     * the overridable stack hook.
     */
    class ChartDataModelListenerImpl implements ChartDataModelListener, Serializable {

	public void modelChanged(ChartDataModelChangeEvent e) {
            handleStackOnDataModelChangeEvent(e);
        }
    }

    /**
     * Subclasses may override this to treat base-model events differently. By default the event's
     * indices are used as this series' own indices.
     */
    protected void handleStackOnDataModelChangeEvent(ChartDataModelChangeEvent e) {
        handleDataModelChangeEvent(e);
    }

    /**
     * Registered on the stack base's model by activate and setStackBaseSeries.
     */
    private ChartDataModelListener modelListener;

    /**
     * One instance per group key. Its series may belong to several charts, so spacing values are
     * stored per chart.
     */
    protected static class BarSeriesManager {

        /**
         * Holds each member series once; ErrorBarSeries and BarSeries3D are never added.
         */
        protected ObjectArray barSeries;
        /**
         * Both tables map a Chart to a Float. A missing entry falls back to a fixed default.
         */
        protected Hashtable seriesSpaces = new Hashtable();
        protected Hashtable barSpaces = new Hashtable();

        /**
         * Used only when a chart has a single stack. The default of 0.5 adds no shift.
         */
        public float relativeOffset = 0.5f;

        public BarSeriesManager() {
            barSeries = new ObjectArray();
        }

        /**
         * Duplicate series are ignored.
         */
        void addSeries(BarSeries b) {
            if (barSeries.indexOf(b) == -1 && b instanceof BarSeries && !(b instanceof ErrorBarSeries) && !(b instanceof BarSeries3D))
                barSeries.addElement(b);
        }

        void removeSeries(BarSeries b) {
            if (b instanceof BarSeries && !(b instanceof BarSeries3D))
                barSeries.removeElement(b);
        }

        /**
         * Only series in chart c are considered, and the result never exceeds 1. For example,
         * widths of 0.25 and 0.1 give 0.1.
         */
        double minBarWidth(Chart c) {
            double current_min = 1;
            for (int x = 0; x < barSeries.size(); x++)
                if (((BarSeries) barSeries.elementAt(x)).chart().equals(c))
                    current_min = Math.min(current_min, ((BarSeries) barSeries.elementAt(x)).getBarWidth());
            return current_min;
        }

        void putSeriesSpace(Chart c, float f) {
            seriesSpaces.put(c, new Float(f));
        }

        void putBarSpace(Chart c, float f) {
            barSpaces.put(c, new Float(f));
        }

        /**
         * Defaults to 0.2 of the usable width, shared among the gaps between stacks.
         */
        float getSeriesSpace(Chart c) {
            if (seriesSpaces.get(c) != null)
                return ((Float) seriesSpaces.get(c)).floatValue();
            else
                return 0.2f;
        }

        /**
         * Defaults to 0.3 of the slot, split evenly on both sides of the bar group.
         */
        float getBarSpace(Chart c){
            if (barSpaces.get(c) != null)
                return ((Float) barSpaces.get(c)).floatValue();
            else
                return 0.3f;
        }

		/**
		 * Sets offset and fill ratios for the series of chart c. Stale stack links are repaired
		 * first, stacks are collected by their top series, and the usable slot is then divided
		 * among them.
		 */
		void layoutBars(Chart c) {
            // drop stack bases that are no longer attached to a chart
            for (int x = 0; x < barSeries.size(); x++) {
                // A detached base is replaced by its own base and the same link is checked again,
                // so a run of detached series is skipped in one pass.
                BarSeries b = (BarSeries) barSeries.elementAt(x); 
                while (b != null) {
                    BarSeries base = b.getStackBaseSeries();
                    if (base != null && base.chart() == null) {
                        b.setStackBaseSeries(base.getStackBaseSeries());
                        continue;
                    }
                    b = base;
                }
            }

            // series of this chart that no other series is stacked on
            ObjectArray tops = new ObjectArray();
            // A series is a top when no other member stacks on it. Only tops in chart c start
            // stacks.
            for (int x = 0; x < barSeries.size(); x++) {
                boolean isTop = true;
                for (int y = 0; y < barSeries.size(); y++) {
                    if (y == x)
                        continue;
                    BarSeries bs = (BarSeries) barSeries.elementAt(y);
                    if (bs.getStackBaseSeries() != null && bs.getStackBaseSeries().equals(barSeries.elementAt(x))) {
                        isTop = false;
                        break;
                    }
                }
                if (isTop && ((BarSeries) barSeries.elementAt(x)).chart().equals(c))
                    tops.addElement(barSeries.elementAt(x));
            }

            // Each stack lists its top series first, then the series below it down to the bottom.
            ObjectArray stacks = new ObjectArray(tops.size());
            for (int q = 0; q < tops.size(); q++) {
                ObjectArray stackGroup = new ObjectArray();
                BarSeries bs = (BarSeries) tops.elementAt(q);
                for (; bs != null; bs = bs.getStackBaseSeries()) {
                    stackGroup.addElement(bs);
                }
                stacks.addElement(stackGroup);
            }

            // A single stack takes the whole space left after the bar spacing.
            final float uw = getBarSpace(c);     // space between bars
            float bw = 1 - uw;                   // width of a single bar

            final int count = stacks.size();
            float os = 0;
            // For example, 3 stacks with the defaults give a gap of 0.7*0.2/2 = 0.07 and a bar
            // width of 0.7*0.8/3 ≈ 0.187. The offsets are 0.15, about 0.407 and about 0.663, so
            // the last bar ends at 0.85.
            if (count > 1)
                os = (1 - uw) * getSeriesSpace(c) / (count - 1);
            if (count > 1)
                bw = (1 - uw) * (1 - getSeriesSpace(c)) / count;

            // Every series in a stack gets the same offset and fill, so the layers line up.
            for (int k = 0; k < stacks.size(); k++) {
                ObjectArray stack = (ObjectArray) stacks.elementAt(k);
                for (int n = 0; n < stack.size(); n++) {
                    if (((BarSeries) stack.elementAt(n)).chart().equals(c)) {
                        // For a single stack, relativeOffset moves the group. With the defaults
                        // the offset is 0.15 and the fill 0.7, the same as the field defaults.
                        if (stacks.size() == 1) {
                            setOffsetRatio((BarSeries) stack.elementAt(n), uw / 2 + os * k + bw * k + relativeOffset - 0.5f);
                            setFillRatio((BarSeries) stack.elementAt(n), bw);
                        } else {
                        	setOffsetRatio((BarSeries) stack.elementAt(n), uw / 2 + os * k + bw * k);
                            setFillRatio((BarSeries) stack.elementAt(n), bw);
                        }
                    }
                }
            }
        }

        int seriesCount() {
            return barSeries.size();
        }
    }

    /**
     * For a managed series, the next layout overwrites both values.
     */
    public void setRelativePosition(float offsetRatio, float fillRatio) {
        this.fillRatio = fillRatio;
        this.offsetRatio = offsetRatio;
    }

    public boolean isStackedByValue() {
        return stackedByValue;
    }

    /**
     * When set, the values of stacked series are matched by their x value
     * instead of by their index.
     *
     * @param stacked whether to stack by value
     */
    public void setStackedByValue(boolean stacked) {
        stackedByValue = stacked;
    }

    /**
     * These static accessors give nested classes and the manager access to private fields without
     * an instance method.
     */
    static int getPaintMode2(BarSeries sss) {
        return sss.paintMode;
    }

    static Hashtable getManagerTable() {
        return managersByGroup;
    }

    static float getFillRatio(BarSeries barSeries) {
        return barSeries.fillRatio;
    }

    static Double getZeroBase(BarSeries barSeries) {
        return barSeries.zeroBaseValue;
    }

    static float getOffsetRatio(BarSeries barSeries) {
        return barSeries.offsetRatio;
    }

    static PlaneMapper getBasePlaneMapper(BarSeries barSeries) {
        return barSeries.basePlaneMapper;
    }

    /**
     * Returns the value it stored.
     */
    static float setOffsetRatio(BarSeries barSeries, float f) {
        barSeries.offsetRatio = f;
        return f;
    }

    static float setFillRatio(BarSeries barSeries, float f) {
        barSeries.fillRatio = f;
        return f;
    }
}
