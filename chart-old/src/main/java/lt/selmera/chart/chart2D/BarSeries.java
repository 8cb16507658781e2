/*
 * Draws a data model as 2D bars (or projected polygons), optionally stacked on other bar series,
 * and positions side-by-side series within each x slot. Series that share a group key, which is
 * the y axis mapper, register on activate with a static per-key BarSeriesManager; the static
 * layout method then assigns each series a relative offset and width inside the slot. At draw time
 * a RenderContext fixes pixel thicknesses once, and a single reused BarRenderContext is selected
 * per index to compute the stacked base and top and the screen bounds. The bounds recorded during
 * drawing let later data-model events repaint only the affected bars and labels.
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
import lt.selmera.chart.StackableSeries;
import lt.selmera.chart.Style;
import lt.selmera.chart.Stylesheet;
import lt.selmera.chart.chart3D.BarSeries3D;
import lt.selmera.chart.chart3D.FloatingBarSeries3D;
import lt.selmera.chart.legend.IndexedEntityLegendSymbolFactory;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.ScrollableLabelAxisMapper;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.ObjectArray;
import lt.selmera.util.TextPainter;

public class BarSeries extends AbstractChartSeries implements StackableSeries {

    /**
     * Values of the per-bar style flag "position" under key "label.<index>", read in
     * getLabelBounds; there is no case for the inside value, so its label bounds stay equal to the
     * bar bounds.
     */
    public static final int LABEL_POSITION_TOP = 0;
    public static final int LABEL_POSITION_INSIDE = 1;
    public static final int LABEL_HIDDEN = 2;
    /**
     * Fraction of the x slot (minBarWidth) that a bar covers, and its start offset within the
     * slot; layoutBars overwrites both, and the defaults equal what it computes for a single stack
     * with the default bar spacing of 0.3.
     */
    protected float relativeWidth = 0.7f;

    protected float relativeOffset = 0.15f;

    /**
     * User adjustments added on top of the offset and width that layoutBars assigns; set through
     * setRelativePosition.
     */
    protected float barRelativeWidth = 0.0f;

    protected float barRelativeOffset = 0.0f;


    /**
     * Shared by every BarSeries instance: one manager per group key, created on first activate and
     * removed when its last series leaves.
     */
    private static final Hashtable groupManagers = new Hashtable();


    /**
     * Per-chart spacing overrides, kept statically until removePropertiesFor is called for that
     * chart.
     */
    protected static final Hashtable seriesSpacings = new Hashtable();

    protected static final Hashtable barSpacings = new Hashtable();
    protected final ChartDataModel2D model;
    private final PlaneMapper basePlaneMapper;
    protected PlaneMapper planeMapper;
    /**
     * Stack links in both directions: stackOnSeries is the series this one sits on, topSeries the
     * one sitting on this; setStackBaseSeries keeps them paired.
     */
    protected BarSeries stackOnSeries;
    protected BarSeries topSeries;
    /**
     * Screen rectangles of each drawn bar and label by index, rebuilt on every draw2DBars and
     * cleared by invalidate; while null, model changes force a full repaint.
     */
    transient IndexedClipList clipList;
    /**
     * When set, stacked values are matched to the base series by equal x value instead of by index
     * (see determineBarPosition).
     */
    private boolean stackedByValue = false;
    private boolean cleanupOnFinalize = true;
    private Image fillImage;
    private IndexedEntityLegendSymbolFactory legendSymbolFactory;

    /**
     * Registered on the base series' model so that changes to bars underneath also repaint this
     * series, whose bars sit on top of them.
     */
    private ChartDataModelListener dataModelListener = new ChartDataModelListenerImpl();

    class ChartDataModelListenerImpl implements ChartDataModelListener, Serializable {

        public void modelChanged(ChartDataModelChangeEvent ev) {
            handleStackOnDataModelChangeEvent(ev);
        }
    }

    protected void handleStackOnDataModelChangeEvent(ChartDataModelChangeEvent ev) {
        handleDataModelChangeEvent(ev);
    }

    /**
     * Starts listening to the base series' model and joins the manager for its group key; error
     * bar and 3D bar series are left out of group layout.
     */
    protected void activate() {
        super.activate();

        if (stackOnSeries != null) {
            stackOnSeries.model.addListener(dataModelListener);
        }
        Object groupKey;
        if ((groupKey = getGroupKey()) != null && !(this instanceof ErrorBarSeries) && !(this instanceof BarSeries3D)) {
            if (!groupManagers.containsKey(groupKey)) {
                groupManagers.put(groupKey, new BarSeriesManager());
            }
            ((BarSeriesManager)groupManagers.get(groupKey)).addSeries(this);
        }
    }

    /**
     * Undoes activate in reverse order and drops the manager once it has no series left, so a
     * stale manager does not stay in the static table.
     */
    protected void deactivate() {

        if (stackOnSeries != null) {
            stackOnSeries.model.removeListener(dataModelListener);
        }
        Object groupKey;
        if ((groupKey = getGroupKey()) != null && !(this instanceof ErrorBarSeries) && !(this instanceof BarSeries3D) && groupManagers.get(groupKey) != null) {
            BarSeriesManager m = (BarSeriesManager)groupManagers.get(groupKey);
            m.removeSeries(this);
            if (m.getSeriesCount() == 0) {
                groupManagers.remove(groupKey);
            }
        }
        super.deactivate();
    }

    /**
     * The model listener is moved only while the series is on a chart, matching
     * activate/deactivate; the old base loses its top link and the new base points back to this
     * series, so a base holds just one top series, the last one set.
     */
    public void setStackBaseSeries(BarSeries baseSeries) {
        if (chart() != null) {
            if (stackOnSeries != null) {
                stackOnSeries.model.removeListener(dataModelListener);
            }
        }
        if (stackOnSeries != null) {
            stackOnSeries.topSeries = null;
        }
        stackOnSeries = baseSeries;
        if (stackOnSeries != null) {
            stackOnSeries.topSeries = this;
        }
        if (chart() != null) {
            if (stackOnSeries != null) {
                stackOnSeries.model.addListener(dataModelListener);
            }
        }
    }

    /**
     * Splices this series out of its stack: with A under B under C, unstacking B leaves C stacked
     * on A and B standing alone.
     */
    public void unstack() {
        BarSeries base = stackOnSeries;
        setStackBaseSeries(null);
        if (topSeries != null) {
            topSeries.setStackBaseSeries(base);
        }
    }

    public BarSeries getStackBaseSeries() {
        return stackOnSeries;
    }


    public BarSeries getStackTopSeries() {
        return topSeries;
    }

    /**
     * A load that ends in an IOException leaves the current fill image unchanged.
     */
    public void setFillImage(String imageURLName) {
        try {
            fillImage = loadFillImage(imageURLName);
        } catch (IOException e) {
        }
    }


    public void setFillImage(Image img) {
        fillImage = img;
    }

    /**
     * Loads through the AWT toolkit and blocks on a MediaTracker until the image finishes; an
     * interrupted wait falls through to the status check, and any status other than COMPLETE
     * yields null.
     */
    private Image loadFillImage(String urlName) throws IOException {
        if (urlName == null) {
            return null;
        }

        Frame frame = new Frame();
        Image imge = frame.getToolkit().getImage(urlName);

        MediaTracker mt = new MediaTracker(frame);
        mt.addImage(imge, 0);
        try {
            mt.waitForID(0);
        } catch (InterruptedException e) {
        }

        return (mt.statusID(0, true) != MediaTracker.COMPLETE)
               ? null
               : imge;
    }

    /**
     * Style tag and fill colour are set before the legend symbol is built, so the symbol draws
     * with the series fill; a fill already present in the style is kept.
     */
    public BarSeries(ChartDataModel2D model, PlaneMapper planeMapper, AxisMapper xMapper, AxisMapper yMapper) {
        super(model);
        style.setTag("bar2D");
        this.model = model;
        this.basePlaneMapper = planeMapper;
        this.xMapper = xMapper;
        this.yMapper = yMapper;

        updatePlaneMapper();
        if (style.getColor("fill") == null) {
            style.setColor("fill", getSeriesColor());
        }
        initLegendSymbol();
    }

    public BarSeries(ChartDataModel2D model, Axis2D x, Axis2D y) {
        this(model, new PlaneMapper2D(), x.getMapper(), y.getMapper());
    }

    /**
     * Series sharing the same y axis mapper share one BarSeriesManager and are therefore laid out
     * side by side in the same slots.
     */
    protected Object getGroupKey() {
        return yMapper;
    }

    /**
     * Dropping the clip list makes later model events repaint everything until the next draw, and
     * the plane mapper is rebuilt in case the orientation flag changed.
     */
    public void invalidate() {
        clipList = null;
        super.invalidate();
        updatePlaneMapper();
    }

    public void setOrientation(int n) {
        style.setFlag("orientation", n);
        updatePlaneMapper();
    }

    public int getOrientation() {
        return style.getFlag("orientation");
    }

    /**
     * Narrows the chart's projection area to each mapper's projection range; for y with area y=0,
     * height=400 and range 0.5..1.0 this gives y=0, height=200, the upper half. The x part uses
     * the same formula, so range 0..0.5 with x=0, width=400 gives x=200.
     */
    public Projector getProjector() {
        Projector proj = (Projector)chart().projector().clone();
        Rectangle area = proj.getProjectionArea();

        if (yMapper != null) {
            area.y = (int)(area.y + area.height - area.height * yMapper.getProjectionRange().getMaximum());
            area.height = (int)(area.height * (yMapper.getProjectionRange().getMaximum() - yMapper.getProjectionRange().getMinimum()));
        }
        if (xMapper != null) {
            area.x = (int)(area.x + area.width - area.width * xMapper.getProjectionRange().getMaximum());
            area.width = (int)(area.width * (xMapper.getProjectionRange().getMaximum() - xMapper.getProjectionRange().getMinimum()));
        }
        proj.setProjectionArea(area);
        return proj;
    }

    /**
     * Orientation 0 uses the given mapper; any other value swaps x and y so bars run horizontally.
     */
    private void updatePlaneMapper() {
        planeMapper = (style.getFlag("orientation") == 0)
                      ? basePlaneMapper
                      : (PlaneMapper)    new ReversingPlaneMapper();
    }

    /**
     * Builds the series legend symbol with an empty key, so it uses series-level style, plus a
     * factory whose per-index symbols use the bar's index as style key and reference that bar's
     * entity.
     */
    protected void initLegendSymbol() {
        symbol = new BarSeriesLegendSymbol(this);
        symbol.setReferencedEntity(this);
        setLegendSymbolFactory(new IndexedEntityLegendSymbolFactory() {
            public LegendSymbol createLegendSymbol(int index) {
                LegendSymbol barSymbol = new BarSeriesLegendSymbol(index + "", BarSeries.this);
                barSymbol.setReferencedEntity(getBarEntity(index));
                return barSymbol;
            }
        });
    }

    /**
     * Delegates to the current factory and then sets the bar entity again, so a replacement
     * factory still yields symbols linked to the indexed bar.
     */
    public LegendSymbol createLegendSymbol(int index) {
        LegendSymbol barSymbol = legendSymbolFactory.createLegendSymbol(index);
        barSymbol.setReferencedEntity(getBarEntity(index));
        return barSymbol;
    }

    public void setRelativePosition(float offset) {
        this.barRelativeOffset = offset;
    }

    public void setOutlineColor(Color color) {
        style.setColor("outline", color);

    }

    public void setFillColor(Color color) {
        style.setColor("fill", color);
    }

    /**
     * A null colour stores the stylesheet's inherited marker under the bar's index key, so that
     * bar falls back to the series fill again.
     */
    public void setBarColor(int n, final Color color) {
        if (color != null) {
            style.setColor(n + "", "fill", color);
        } else {
            style.setObject(n + "", "fill", Stylesheet.inheritedValue);
        }
    }

    /**
     * Legend entry drawn as a small square, three quarters of the font height on each side, filled
     * by the series' own bar painter and outlined with the key's outline colour.
     */
    public static class BarSeriesLegendSymbol extends LegendSymbol {

        private BarSeries series;
        private String key;

        public BarSeriesLegendSymbol(BarSeries dataSeries) {
            series = dataSeries;
            key = "";
        }

        public BarSeriesLegendSymbol(String key, BarSeries dataSeries) {
            series = dataSeries;
            this.key = key;
        }

        public int getPreferredHeight(java.awt.Graphics g) {
            return g.getFontMetrics().getHeight() * 3 / 4;
        }

        public int getPreferredWidth(java.awt.Graphics g) {
            return g.getFontMetrics().getHeight() * 3 / 4;
        }

        public void draw(java.awt.Graphics g, Style style, Rectangle bounds) {
            series.draw2DBar(g, key, bounds);
            g.setColor(getOutlineColor());
            Graphics2DFallback.strategy.setStroke(g, series.style.getStroke());
            g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        protected Color getOutlineColor() {
            return series.style.getColor(key, "outline");
        }
    }

    public ChartEntity getBarEntity(int n) {
        return new IndexedChartElementEntity(this, model, n);
    }


    public void setZeroBaseValue(Double zeroBaseValue) {
        this.zeroBaseValue = zeroBaseValue;
    }

    public Double getZeroBaseValue() {
        return zeroBaseValue;
    }

    /**
     * With a clip list present, indexed events repaint only what changed: action 3 repaints the
     * union of old and new bounds, action 1 repaints the new bars and shifts the clip list, action
     * 2 repaints the old rectangles and drops them; any other event or no clip list repaints the
     * whole series.
     */
    protected void handleDataModelChangeEvent(ChartDataModelChangeEvent ev) {
        if (clipList != null && ev instanceof IndexedDataModelChangeEvent) {
            IndexedDataModelChangeEvent iev = (IndexedDataModelChangeEvent)ev;
            switch (iev.getAction()) {
                case 3:
                    repaint(unionBounds(clipList.getBounds(iev.getFirstIndex(), iev.getLastIndex()),
                                        computeBarBounds(iev.getFirstIndex(), iev.getLastIndex())));
                    break;
                case 1:
                    repaint(computeBarBounds(iev.getFirstIndex(), iev.getLastIndex()));
                    clipList.insert(iev.getFirstIndex(), iev.getLastIndex());
                    break;
                case 2:
                    repaint(clipList.getBounds(iev.getFirstIndex(), iev.getLastIndex()));
                    clipList.remove(iev.getFirstIndex(), iev.getLastIndex());
                    break;
                default:
                    repaint();
            }
        } else {
            repaint();
        }
    }

    /**
     * Used when the chart projector is not 2D: each bar becomes a projected four-corner polygon,
     * bars with a null x or y are skipped, and bars entirely outside the normalized range 0..1 are
     * culled.
     */
    protected void drawPolygonBars(Graphics g, RenderContext rc) {
        Polygon p;
        HotSpotMap hot = chart().container().getHotSpotMap();
        for (int i = 0, edge = model.getValueCount(); i < edge; i++) {
            if (model.getXValueAt(i) == null || model.getYValueAt(i) == null) {
                continue;
            }

            BarRenderContext brc = rc.getBarContext(i);

            // A bar spans originX to originX + barSpan in normalized x, so it is skipped only when
            // it lies fully left of 0 or starts right of 1.
            if ((brc.originX + rc.barSpan) < 0.0 || brc.originX > 1.0) {
                continue;
            }

            p = brc.getBarPolygon();

            String key = i + "";
            Graphics2DFallback.strategy.setComposite(g, style.getComposite(key));
            g.setColor(style.getColor(key, "fill"));
            g.fillPolygon(p);
            Graphics2DFallback.strategy.setComposite(g, null);

            Graphics2DFallback.strategy.setStroke(g, style.getStroke(key));
            g.setColor(style.getColor(key, "outline"));
            g.drawPolygon(p);
            Graphics2DFallback.strategy.setStroke(g, null);
            if (!chart().isDraftMode()) {
                hot.mapEntity(getBarEntity(i), p);
            }
        }
    }

    /**
     * Draws each visible bar as a rectangle, records its screen area in a fresh clip list for
     * partial repaints, maps hot spots and paints annotation labels outside draft mode.
     */
    protected void draw2DBars(Graphics g, RenderContext rc) {
        Rectangle area;
        Rectangle rect;

        HotSpotMap hot = chart().container().getHotSpotMap();
        Projector proj = getProjector();
        area = proj.getProjectionArea();

        ChartEntity ent;
        // Null and zero y values are treated alike: drawn as a single line in nullSeriesColor when
        // null values are shown and that colour is set, otherwise skipped.
        Double zero = new Double(0);

        // annotations labels painter
        TextPainter labelView = new TextPainter(null, 1, 1);
        labelView.setMargin(30);

        clipList = new IndexedClipList();


        for (int i = 0, edge = model.getValueCount(); i < edge; i++) {
            Graphics2DFallback.strategy.setAntialiasing(g, false);

            BarRenderContext brc = rc.getBarContext(i);
            if ((brc.originX + rc.barSpan) < 0.0 || brc.originX > 1.0) {
                continue;
            }
            rect = brc.getBarBounds();
            if (getShowNullValues() && style.getColor("nullSeriesColor") != null && (model.getYValueAt(i) == null || model.getYValueAt(i).equals(zero))) {
                g.setColor(style.getColor("nullSeriesColor"));
                // The line sits on the bar base; when the bar base is the normalized position 0.0
                // it is lifted one pixel, and a base at or beyond the area edge is pulled back one
                // pixel inside, e.g. area.y=50 and rect.y=40 give ofst=-11, drawing at y=51.
                int ofst = 0;
                if (brc.getBaseValue() == 0.0) {
                    ofst = 1;
                }
                if (getOrientation() == 1) {
                    if (area.x >= rect.x) {
                        ofst = rect.x - area.x - 1;
                    } else if (area.x + area.width <= rect.x) {
                        ofst = rect.x - area.x - area.width + 1;
                    }
                    g.drawLine(rect.x - ofst, rect.y, rect.x - ofst, rect.y + rect.height);
                } else {
                    if (area.y >= rect.y) {
                        ofst = rect.y - area.y - 1;
                    } else if (area.y + area.height <= rect.y) {
                        ofst = rect.y - area.y - area.height + 1;
                    }
                    g.drawLine(rect.x, rect.y - ofst, rect.x + rect.width, rect.y - ofst);
                }
                continue;
            } else if (!getShowNullValues() && (model.getXValueAt(i) == null || (model.getYValueAt(i) == null || model.getYValueAt(i).equals(zero)))) {
                continue;
            }
            String key = i + "";
            draw2DBar(g, key, rect);
            // Vertical bars narrower than 5 pixels per slot are outlined in their fill colour, so
            // the outline does not swamp thin bars.
            if (!rc.vertical || rc.labelThickness >= 5) {
                g.setColor(style.getColor(key, "outline"));
            } else {
                g.setColor(style.getColor(key, "fill"));
            }
            // A zero-width bar is widened to one pixel so drawRect still leaves a visible mark.
            if (rect.width == 0) {
                rect.width = 1;
            }
            g.drawRect(rect.x, rect.y, rect.width, rect.height);
            drawBarDecorations(i, g, rect);
            ent = getBarEntity(i);

            if (style.getFlag(key, "selection") == 1) {
                g.setColor(style.getForeground("focus"));
                Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
                g.drawRect(rect.x + 1, rect.y + 1, rect.width - 2, rect.height - 2);
            }
            Graphics2DFallback.strategy.setStroke(g, null);
            // drawRect covers width+1 by height+1 pixels, so the recorded rectangle is grown to
            // match before it goes into the clip list.
            rect.width++;
            rect.height++;
            clipList.add(i, rect);

            if (!chart().isDraftMode()) {
                // The hot spot is cut to the projection area, so clipped bars only react where
                // they are visible.
                hot.mapEntity(ent, area.intersection(rect));
                if (model instanceof ChartDataModelAnnotations) {
                    String label = ((ChartDataModelAnnotations)model).getLabelAt(i);
                    if (label != null) {
                        String xKey = "label." + i;
                        labelView.setText(label);
                        g.setColor(style.getForeground(xKey));
                        g.setFont(style.getFont(xKey));
                        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
                        // getLabelBounds relies on the bounds and flipped state stored by the
                        // getBarBounds call above for this index; label rectangles also join the
                        // clip list so they are repainted with their bar.
                        Rectangle lbounds = brc.getLabelBounds(labelView.getMinimumSize(g));
                        if (!lbounds.isEmpty()) {
                            clipList.add(i, lbounds);
                            labelView.paint(g, area.intersection(lbounds));
                        }
                    }
                }
            }
        }
    }

    /**
     * Paints the bar interior only; composite is reset and the key's stroke left set for the
     * outline the caller draws next. A selected bar gets a solid focus background and no other
     * fill.
     */
    protected void draw2DBar(Graphics g, String key, Rectangle bounds) {
        Graphics2DFallback.strategy.setComposite(g, style.getComposite(key));
        g.setColor(style.getColor(key, "fill"));


        if (style.getFlag(key, "selection") == 1) {
            g.setColor(style.getBackground("focus"));
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

            Graphics2DFallback.strategy.setComposite(g, null);
            Graphics2DFallback.strategy.setStroke(g, style.getStroke(key));
            return;
        }

        // image fill: tile the image upwards from the bar base, clipped to the bar
        if (paintMode == 4 && fillImage != null) {
            int h = fillImage.getHeight(null);
            int w = fillImage.getWidth(null);
            // Tile height keeps the image's aspect ratio at the bar's width: a 10x30 image on a 20
            // pixel wide bar gives 60, and a 130 pixel bar then needs ceil(130/60)=3 tiles.
            int fillTo = Math.max(1, (bounds.width * h) / w);
            // The bar rectangle is intersected by hand with the current clip so that tiles cannot
            // spill outside either one; the old clip is restored after tiling.
            Rectangle r = g.getClipBounds();
            Rectangle clip = new Rectangle(bounds);
            if (clip.x < r.x) {
                clip.width = clip.x + clip.width - r.x;
                clip.x = r.x;
            }
            if (clip.y < r.y) {
                clip.height = clip.y + clip.height - r.y;
                clip.y = r.y;
            }
            if ((clip.x + clip.width) > (r.x + r.width)) {
                clip.width = (r.x + r.width) - clip.x;
            }
            if ((clip.y + clip.height) > (r.y + r.height)) {
                clip.height = (r.y + r.height) - clip.y;
            }
            g.setClip(clip);
            // Tiles are laid from the bar base upwards, so the partly clipped tile ends up at the
            // top of the bar.
            for (int i = 0, si = (int)Math.ceil(bounds.height / (double)fillTo); i < si; i++) {
                g.drawImage(fillImage, bounds.x, (bounds.y + bounds.height) - (i + 1) * fillTo, bounds.width, fillTo, null);
            }
            g.setClip(r);
            Graphics2DFallback.strategy.setComposite(g, null);
            Graphics2DFallback.strategy.setStroke(g, style.getStroke(key));
            return;
        }

        // Modes 2 and 5 need a Graphics2D for gradient or texture paint; on plain Graphics they
        // fall back to a solid fill.
        if (paintMode == 2 || paintMode == 5) {
            if (Graphics2DFallback.strategy.isGraphics2D(g)) {
                new Gr2D(g, bounds, key);
            } else {
                g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            }
        } else {
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        }

        Graphics2DFallback.strategy.setComposite(g, null);
        Graphics2DFallback.strategy.setStroke(g, style.getStroke(key));
    }

    /**
     * Fills the bounds with a texture paint taken from the style in mode 5, otherwise with a
     * gradient; the previous paint is restored after filling.
     */
    private class Gr2D implements Serializable {

        public Gr2D(Graphics g, Rectangle bounds, String key) {
            Graphics2D g2 = (Graphics2D)g;
            Paint p = g2.getPaint();
            if (paintModeOf(BarSeries.this) == 5) {
                TexturePaint paint = (TexturePaint)style.getPaint(key);
                g2.setPaint(paint);
                g2.fill(bounds);
                g2.setPaint(p);
                return;
            }
            // By default the gradient runs horizontally across half the bar and cycles, start to
            // centre and back; orientation 1 turns it vertical.
            float x1 = bounds.x, y1 = bounds.y, x2 = bounds.x + bounds.width / 2, y2 = bounds.y;
            boolean cycle = true;

            Color cs = style.getColor("start", "paint"),
                    cc = style.getColor("center", "paint"),
                    ce = style.getColor("end", "paint");
            Paint gp;

            if (getOrientation() == 1) {
                x2 = bounds.x;
                y2 = bounds.y + bounds.height / 2;
            }
            // Missing colours default to the bar fill for the start and black for the end; without
            // a centre colour the gradient goes once, start to end, across the whole bar.
            if (cs == null) {
                cs = style.getColor(key, "fill");
            }
            if (ce == null) {
                ce = Color.black;
            }
            if (cc == null) {
                cc = ce;
                cycle = false;
                if (getOrientation() == 1) {
                    y2 = bounds.y + bounds.height;
                } else {
                    x2 = bounds.x + bounds.width;
                }
            }
            gp = new GradientPaint(x1, y1, cs, x2, y2, cc, cycle);
            g2.setPaint(gp);
            g2.fill(bounds);
            g2.setPaint(p);
        }
    }

    /**
     * Hook that runs after each 2D bar and its outline are drawn; does nothing here.
     */
    protected void drawBarDecorations(int i, Graphics g, Rectangle rect) {
    }

    /**
     * Computes the screen area, labels included, of bars i1..i2 clamped to the model, using the
     * same geometry as draw2DBars; returns null when no bar in range is visible.
     */
    private Rectangle computeBarBounds(int i1, int i2) {
        Graphics updateG = chart().container().getUpdateGraphics();
        Graphics2DFallback.strategy.setHints(updateG, style.getRenderingHints());
        RenderContext rc = new RenderContext();

        TextPainter labelView = new TextPainter(null, 1, 1);
        labelView.setMargin(30);


        Rectangle bbounds = null;
        for (int i = Math.max(0, i1), edge = Math.min(model.getValueCount() - 1, i2); i <= edge; i++) {
            BarRenderContext brc = rc.getBarContext(i);
            // Scanning stops at the first bar past the right edge, which presumes x positions grow
            // with index.
            if ((brc.originX + rc.barSpan) < 0.0) {
                continue;
            }
            if (brc.originX > 1.0) {
                break;
            }

            Rectangle r = brc.getBarBounds();
            // Grown by one pixel like the clip-list rectangles, so repaint areas include the
            // outline.
            r.width++;
            r.height++;

            if (bbounds == null) {
                bbounds = new Rectangle(r);
            }

            bbounds.add(r);

            if (!chart().isDraftMode() && model instanceof ChartDataModelAnnotations) {
                String label = ((ChartDataModelAnnotations)model).getLabelAt(i);
                if (label != null) {
                    labelView.setText(label);
                    r = brc.getLabelBounds(labelView.getMinimumSize(updateG));
                    if (!r.isEmpty()) {
                        bbounds.add(r);
                    }
                }
            }
        }
        // The update graphics is obtained here just for text measurement and must be disposed
        // here.
        updateG.dispose();
        return bbounds;
    }

    /**
     * stackedByValue is temporarily forced on if any series down the stack uses it, so the whole
     * stack matches values the same way, and restored at the end.
     */
    public void draw(Graphics g) {
        BarSeries bs = this;
        boolean sstacked = stackedByValue;
        while (bs != null) {
            if (bs.stackedByValue) {
                this.stackedByValue = true;
                break;
            }
            bs = bs.getStackBaseSeries();
        }
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

        chart().container().getHotSpotMap().clearEntity(this);

        // A stacked series takes the baseline of its base series, so every bar in a stack grows
        // from the same zero.
        StackableSeries ss = getStackBaseSeries();
        if (ss != null) {
            zeroBaseValue = getStackBaseSeries().getZeroBaseValue();
        }

        RenderContext rc = new RenderContext();
        // Only the 2D projector draws rectangles; the clip starts one pixel right of the
        // projection area's left edge.
        if (chart().projector() instanceof Projector2D) {
            Rectangle r = getProjector().getProjectionArea();
            g.clipRect(r.x + 1, r.y, r.width - 1, r.height);
            draw2DBars(g, rc);
        } else {
            drawPolygonBars(g, rc);
        }
        this.stackedByValue = sstacked;
    }

    /**
     * Turns stacked heights in mapped units into a bar base and top, with non-negative and
     * negative heights accumulating on separate running totals that both start at the mapped zero
     * base.
     */
    public class StackedBarPosition implements Serializable {

        public double getBarTop() {
            return barTop;
        }

        public double getBarBase() {
            return barBase;
        }

        private double barBase;
        private double barTop;

        private double positiveStack;
        private double negativeStack;

        private final double zeroPosition = stackYMapper(BarSeries.this).map(zeroBaseValueOf(BarSeries.this));


        public void reset() {
            barBase = zeroPosition;
            barTop = zeroPosition;
            positiveStack = zeroPosition;
            negativeStack = zeroPosition;
        }

        /**
         * Floating, 3D floating and waterfall series always use the positive total, so a bar of
         * any sign continues from where the previous one ended.
         */
        public void appendBar(double height) {
            if (height >= 0.0 || FloatingBarSeries.class.isInstance(BarSeries.this) || FloatingBarSeries3D.class.isInstance(BarSeries.this) || WaterfallBarSeries.class.isInstance(BarSeries.this)) {
                barBase = positiveStack;
                positiveStack += height;
                barTop = positiveStack;
            } else {
                barBase = negativeStack;
                negativeStack -= -height;
                barTop = negativeStack;
            }
        }
    }

    /**
     * Sums y values from the bottom of the stack up to this series in data units, positives and
     * negatives separately; e.g. base value 3 under this value 2 gives base 3 and top 5, while
     * base 3 under -2 gives base 0 and top -2.
     */
    public void determineBarPosition(int index, StackedBarPosition position) {
        double top, base, heightPositive, heightNegative, staticBase;
        staticBase = yMapper.map(zeroBaseValue);
        heightPositive = heightNegative = top = base = zeroBaseValue.doubleValue();

        Number value;

        // Collected from this series down to the bottom, then read in reverse so the bottom series
        // is added first.
        ObjectArray stack = new ObjectArray();
        BarSeries series = this;

        while (series != null) {
            stack.addElement(series);
            series = series.getStackBaseSeries();
        }

        Object xValue = ((ChartDataModel2D)getDataModel()).getXValueAt(index);
        for (int i = stack.size() - 1; i >= 0; i--) {
            ChartDataModel2D model = (ChartDataModel2D)((BarSeries)stack.elementAt(i)).getDataModel();
            // The bottom-most entry, this series, is always read at the given index; the series
            // below are matched by x value when stacking by value, and a missing match counts as
            // null.
            if (i > 0 && stackedByValue) {
                int stackedIndex = indexOfXValue(model, xValue);
                value = (stackedIndex < 0) ? null : (Number)model.getYValueAt(stackedIndex);
            } else {
                value = (Number)model.getYValueAt(index);
            }
            // A null value adds nothing, giving a zero-height bar at the current positive total.
            if (value == null) {
                base = heightPositive;
                top = heightPositive;
            } else if (value.doubleValue() >= 0.0) {
                base = heightPositive;
                heightPositive += value.doubleValue();
                top = heightPositive;
            } else {
                base = heightNegative;
                heightNegative += value.doubleValue();
                top = heightNegative;
            }
        }

        // The first append moves from the mapped zero to the mapped base and the second from there
        // to the mapped top, so for non-negative heights the result is base=map(base),
        // top=map(top).
        position.reset();
        position.appendBar(yMapper.map(new Double(base)) - staticBase);
        position.appendBar(yMapper.map(new Double(top)) - position.getBarTop());
    }


    /**
     * Linear search for the first non-null x equal to xValue; -1 when absent.
     */
    private int indexOfXValue(ChartDataModel2D model, Object xValue) {
        for (int i = 0, edge = model.getValueCount(); i < edge; i++) {
            if (model.getXValueAt(i) != null && model.getXValueAt(i).equals(xValue)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Null-tolerant union, needed because computeBarBounds and clip-list lookups can return null.
     */
    private static Rectangle unionBounds(Rectangle a, Rectangle b) {
        return (a == null)
               ? b
               : (b == null)
               ? a
               : a.union(b);
    }

    /**
     * Width of one x slot in normalized units: 1/count for label axes, e.g. 5 labels give 0.2; for
     * scrollable label axes it is also divided by the view span, e.g. view 0..0.5 with 10 labels
     * gives 0.2.
     */
    public double getBarWidth() {
        double minBarWidth = 1.0, currentPosition = 0.0, nextPosition;

        if (xMapper instanceof LabelAxisMapper) {
            return 1.0 / (double)((LabelAxisMapper)xMapper).getElementsCount();

        }
        if (xMapper instanceof ScrollableLabelAxisMapper) {
            return 1.0 / (((ScrollableLabelAxisMapper)xMapper).getViewRange().getMaximum() - ((ScrollableLabelAxisMapper)xMapper).getViewRange().getMinimum()) / (double)((ScrollableLabelAxisMapper)xMapper).getElementsCount();

        }

        // Otherwise the smallest positive gap between consecutive mapped x values, capped at 1.0;
        // positions 0.1, 0.3, 0.35 give 0.05.
        for (int i = 0; i < model.getValueCount(); i++) {
            nextPosition = xMapper.map(model.getXValueAt(i));
            if (i > 0) {
                if (nextPosition > currentPosition) {
                    minBarWidth = Math.min(minBarWidth, nextPosition - currentPosition);
                }
            }
            currentPosition = nextPosition;
        }
        return minBarWidth;
    }


    /**
     * Must run before drawing so that each series has its relative offset and width; every manager
     * lays out only the series that belong to the given chart.
     */
    public static void layout(Chart chart) {
        BarSeriesManager[] barSeriesManager = getManagers();
        for (int i = 0; i < barSeriesManager.length; i++) {
            barSeriesManager[i].layoutBars(chart);
        }
    }


    /**
     * Fraction of the bars' share of a slot given to gaps between the stacks in a group, clamped
     * to [-1, 1] and stored per chart.
     */
    public static void setSeriesSpacing(Chart chart, float relativeSpacing) {
        if (relativeSpacing > 1f) {
            relativeSpacing = 1f;
        }
        if (relativeSpacing < -1f) {
            relativeSpacing = -1f;
        }
        seriesSpacings.put(chart, new Float(relativeSpacing));
    }


    /**
     * Fraction of each slot left empty around a group of bars, clamped to [-1, 1] and stored per
     * chart.
     */
    public static void setBarSpacing(Chart chart, float relativeSpacing) {
        if (relativeSpacing > 1f) {
            relativeSpacing = 1f;
        }
        if (relativeSpacing < -1f) {
            relativeSpacing = -1f;
        }
        barSpacings.put(chart, new Float(relativeSpacing));
    }


    public static float getSeriesSpacing(Chart chart) {
        Float spacing = (Float)seriesSpacings.get(chart);
        if (spacing != null) {
            return spacing.floatValue();
        }
        return 0.2f;
    }


    public static float getBarSpacing(Chart chart) {
        Float spacing = (Float)barSpacings.get(chart);
        if (spacing != null) {
            return spacing.floatValue();
        }
        return 0.3f;
    }


    public static void removePropertiesFor(Chart chart) {
        seriesSpacings.remove(chart);
        barSpacings.remove(chart);
    }

    /**
     * Unstacks and clears references so the series can be collected; the flag stops finalize from
     * repeating this work.
     */
    public void cleanup() {
        clipList = null;
        planeMapper = null;
        unstack();
        Object key = getGroupKey();
        BarSeriesManager sm = (BarSeriesManager)groupManagers.get(key);
        if (sm != null && sm.getSeriesCount() == 0) {
            groupManagers.remove(key);
        }
        fillImage = null;
        super.cleanup();
        cleanupOnFinalize = false;
    }

    protected void finalize() throws Throwable {
        if (cleanupOnFinalize) {
            this.cleanup();
        }
    }

    /**
     * Fills the array with the manager entries found in the static table.
     */
    private static BarSeriesManager[] getManagers() {
        BarSeriesManager[] mgrs = new BarSeriesManager[groupManagers.size()];

        Enumeration enumeration = groupManagers.elements();

        for (int i = 0; enumeration.hasMoreElements(); ) {
            Object e = enumeration.nextElement();
            if (e instanceof BarSeriesManager) {
                mgrs[i++] = (BarSeriesManager)e;
            }
        }
        return mgrs;
    }

    /**
     * Adds offset and width to what layoutBars assigns; both are fractions of a slot.
     */
    public void setRelativePosition(float offset, float relativeWidth) {
        this.barRelativeWidth = relativeWidth;
        this.barRelativeOffset = offset;
    }

    /**
     * Holds the series of one group key and splits each x slot among their stacks.
     */
    protected static class BarSeriesManager implements Serializable {

        protected ObjectArray barSeries;

        /**
         * Added to each offset when the group has a single stack, minus 0.5; at the default of 0.5
         * it has no effect.
         */
        public float relativeOffset = 0.5f;

        public BarSeriesManager() {
            barSeries = new ObjectArray();
        }

        void addSeries(BarSeries series) {
            if (barSeries.indexOf(series) == -1 && !(series instanceof ErrorBarSeries) && !(series instanceof BarSeries3D)) {
                barSeries.addElement(series);
            }
        }

        void removeSeries(BarSeries series) {
            if (!(series instanceof ErrorBarSeries) && !(series instanceof BarSeries3D)) {
                barSeries.removeElement(series);
            }
        }

        /**
         * Narrowest slot width among the group's series on the given chart, capped at 1.0, so all
         * of them share one slot size.
         */
        double minBarWidth(Chart chart) {
            double minimumWidth = 1.0;
            for (int i = 0, edge = barSeries.size(); i < edge; i++) {
                if (((BarSeries)barSeries.elementAt(i)).chart().equals(chart)) {
                    minimumWidth = Math.min(minimumWidth, ((BarSeries)barSeries.elementAt(i)).getBarWidth());
                }
            }
            return minimumWidth;
        }

        void layoutBars(Chart chart) {
            BarSeries series, stackBase;

            ObjectArray baseSeries = new ObjectArray();

            // drop stack links to series that are no longer attached to a chart
            for (int i = 0, edge = barSeries.size(); i < edge; i++) {
                series = (BarSeries)barSeries.elementAt(i);
                // When a base has left its chart, the series is relinked to the next one down and
                // rechecked, skipping any chain of detached bases.
                while (series != null) {
                    stackBase = series.getStackBaseSeries();
                    if (stackBase != null && stackBase.chart() == null) {
                        series.setStackBaseSeries(stackBase.getStackBaseSeries());
                        continue;
                    }
                    series = stackBase;
                }
            }

            // collect the top series of each stack
            for (int i = 0, edge = this.barSeries.size(), j; i < edge; i++) {
                for (j = 0, edge = this.barSeries.size(); j < edge; j++) {
                    if (i != j) {
                        BarSeries bs = (BarSeries)this.barSeries.elementAt(j);
                        if (bs.getStackBaseSeries() != null && bs.getStackBaseSeries().equals(this.barSeries.elementAt(i))) {
                            break;
                        }
                    }
                }
                // j reaching edge means no other series stacks on series i, making it the top of a
                // stack.
                if (j == edge) {
                    if (((BarSeries)this.barSeries.elementAt(i)).chart().equals(chart)) {
                        baseSeries.addElement(this.barSeries.elementAt(i));
                    }
                }
            }

            // Each stack is listed from its top down to its bottom, and each stack gets one
            // position in the slot.
            ObjectArray stackedSeries = new ObjectArray(baseSeries.size());
            for (int i = 0; i < baseSeries.size(); i++) {
                ObjectArray stack = new ObjectArray();
                for (Object bs = baseSeries.elementAt(i); bs != null; bs = ((BarSeries)bs).getStackBaseSeries()) {
                    stack.addElement(bs);
                }
                stackedSeries.addElement(stack);
            }

            float barSpace, seriesSpace;

            if (this instanceof ErrorBarSeries.ErrorBarSeriesManager) {
                barSpace = ErrorBarSeries.getBarSpacing(chart);
                seriesSpace = ErrorBarSeries.getSeriesSpacing(chart);
            } else {
                barSpace = BarSeries.getBarSpacing(chart);
                seriesSpace = BarSeries.getSeriesSpacing(chart);
            }

            // With 3 stacks, bar spacing 0.3 and series spacing 0.2, each stack is 0.7*0.8/3 =
            // 0.1867 wide with gaps of 0.7*0.2/2 = 0.07, so stack 1 starts at 0.15+0.07+0.1867 =
            // 0.4067; a single stack gets width 0.7 at offset 0.15.
            float offsetIncrement = 0f;
            float groupBarWidth = 1f - barSpace;
            if (stackedSeries.size() > 1) {
                offsetIncrement = (1f - barSpace) * seriesSpace / (float)(stackedSeries.size() - 1);
            }
            if (stackedSeries.size() > 1) {
                groupBarWidth = (1f - barSpace) * (1f - seriesSpace) / (float)stackedSeries.size();
            }
            for (int i = 0; i < stackedSeries.size(); i++) {
                ObjectArray stack = (ObjectArray)stackedSeries.elementAt(i);

                // Every series in a stack gets the same slot position, so stacked bars line up;
                // only their own bar adjustments differ.
                for (int j = 0; j < stack.size(); j++) {
                    if (((BarSeries)stack.elementAt(j)).chart().equals(chart)) {
                        if (stackedSeries.size() == 1) {
                            ((BarSeries)stack.elementAt(j)).relativeOffset = ((BarSeries)stack.elementAt(j)).barRelativeOffset + barSpace / 2f + offsetIncrement * i + groupBarWidth * i + relativeOffset - .5f;
                            ((BarSeries)stack.elementAt(j)).relativeWidth = ((BarSeries)stack.elementAt(j)).barRelativeWidth + groupBarWidth;
                        } else {
                            ((BarSeries)stack.elementAt(j)).relativeOffset = ((BarSeries)stack.elementAt(j)).barRelativeOffset + barSpace / 2f + offsetIncrement * i + groupBarWidth * i;
                            ((BarSeries)stack.elementAt(j)).relativeWidth = ((BarSeries)stack.elementAt(j)).barRelativeWidth + groupBarWidth;
                        }
                    }
                }
            }
        }

        int getSeriesCount() {
            return barSeries.size();
        }
    }

    /**
     * Data value the bars grow from; draw replaces it with the base series' value when stacked.
     */
    private Double zeroBaseValue = new java.lang.Double(0.0);

    public boolean isStackedByValue() {
        return stackedByValue;
    }

    public void setStackedByValue(boolean stackedByValue) {
        this.stackedByValue = stackedByValue;
    }

    public void setLegendSymbolFactory(IndexedEntityLegendSymbolFactory factory) {
        this.legendSymbolFactory = factory;
    }

    /**
     * These static accessors let the inner classes read the series' mappers and settings; each of
     * the y accessors returns the same yMapper.
     */
    static AxisMapper originYMapper(BarSeries _this) {
        return _this.yMapper;
    }

    static Double zeroBaseValueOf(BarSeries _this) {
        return _this.zeroBaseValue;
    }

    static AxisMapper topYMapper(BarSeries _this) {
        return _this.yMapper;
    }

    static AxisMapper baseYMapper(BarSeries _this) {
        return _this.yMapper;
    }

    static AxisMapper stepYMapper(BarSeries _this) {
        return _this.yMapper;
    }

    static AxisMapper stackYMapper(BarSeries _this) {
        return _this.yMapper;
    }

    static int paintModeOf(BarSeries barSeries) {
        return barSeries.paintMode;
    }

    static Hashtable getGroupManagers() {
        return groupManagers;
    }

    static AxisMapper xMapperOf(BarSeries barSeries) {
        return barSeries.xMapper;
    }

    static PlaneMapper planeMapperOf(BarSeries barSeries) {
        return barSeries.basePlaneMapper;
    }

    /**
     * Swaps x and y before delegating to the base plane mapper, which turns vertical bars into
     * horizontal ones.
     */
    class ReversingPlaneMapper implements PlaneMapper, Serializable {

        public NormalizedPoint map(double x, double y) {
            return planeMapperOf(BarSeries.this).map(y, x);
        }

        public NormalizedPoint map(double x, double y, NormalizedPoint np) {
            return planeMapperOf(BarSeries.this).map(y, x, np);
        }
    }

    /**
     * Per-draw geometry computed once: the slot width, the bar span in normalized units, and the
     * pixel thicknesses of a bar and of a whole slot measured at the mapped zero.
     */
    class RenderContext implements Serializable {

        private BarRenderContext barContext = new BarRenderContext(this);
        public final Point basePoint = new Point();

        public final Point topPoint = new Point();

        public final NormalizedPoint normalizedOrigin;

        public Projector projector;
        public Rectangle projectionArea;

        public boolean vertical;

        public double barSpan;
        public double minBarWidth;

        public int barThickness;
        public int labelThickness;

        public RenderContext() {
            projector = getProjector();
            projectionArea = projector.getProjectionArea();
            vertical = style.getFlag("orientation") == 0;
            // Expects a manager for the group key to exist, which activate creates.
            minBarWidth = ((BarSeriesManager)getGroupManagers().get(getGroupKey())).minBarWidth(chart());
            // E.g. a slot of 0.1 with relativeWidth 0.7 makes each bar span 0.07 in normalized x.
            barSpan = (minBarWidth * relativeWidth);


            normalizedOrigin = planeMapper.map(0.0, originYMapper(BarSeries.this).map(zeroBaseValueOf(BarSeries.this)));
            projector.project(planeMapper.map(barSpan, topYMapper(BarSeries.this).map(zeroBaseValueOf(BarSeries.this)), normalizedOrigin), topPoint);
            projector.project(planeMapper.map(0.0, baseYMapper(BarSeries.this).map(zeroBaseValueOf(BarSeries.this)), normalizedOrigin), basePoint);
            // Pixel size across the bar, taken from projecting the bar span from the origin; it is
            // reused for every bar so that all bars get the same thickness.
            barThickness = vertical ? topPoint.x - basePoint.x : basePoint.y - topPoint.y;
            projector.project(planeMapper.map(minBarWidth, stepYMapper(BarSeries.this).map(zeroBaseValueOf(BarSeries.this)), normalizedOrigin), topPoint);
            // Measured over a whole slot; draw2DBars compares it with 5 pixels to pick the outline
            // colour.
            labelThickness = vertical ? topPoint.x - basePoint.x : basePoint.y - topPoint.y;
        }

        /**
         * Returns the one shared context, reselected; its data is valid only until the next call.
         */
        public BarRenderContext getBarContext(int i) {
            barContext.select(i);
            return barContext;
        }
    }

    /**
     * Geometry of the currently selected bar; getBarBounds stores the bounds and flip state that
     * getLabelBounds later reads.
     */
    class BarRenderContext implements Serializable {

        protected int index;
        protected double originX;

        private final RenderContext renderContext;
        private final StackedBarPosition barPosition = new StackedBarPosition();
        private boolean flipped;
        private Rectangle bounds;

        BarRenderContext(RenderContext rc) {
            this.renderContext = rc;
        }


        void select(int i) {
            index = i;
            // Centres the bar group on the x value: x mapped to 0.5, slot 0.1 and offset 0.15 give
            // 0.5 + 0.1*(0.15-0.5) = 0.465, so a 0.07 bar covers 0.465..0.535.
            originX = xMapperOf(BarSeries.this).map(model.getXValueAt(i)) + renderContext.minBarWidth * (relativeOffset - 0.5f);
        }

        public double getTopValue() {
            // Both getters return mapped (normalized) positions, not data values.
            determineBarPosition(index, barPosition);
            return barPosition.getBarTop();
        }

        public double getBaseValue() {
            determineBarPosition(index, barPosition);
            return barPosition.getBarBase();
        }

        public Rectangle getBarBounds() {
            determineBarPosition(index, barPosition);
            int barThickness = renderContext.barThickness;

            Point basePoint = renderContext.basePoint;
            Point topPoint = renderContext.topPoint;

            // The shared topPoint and basePoint are overwritten here, so values derived from them
            // in the RenderContext constructor must already be used.
            renderContext.projector.project(planeMapper.map(originX, barPosition.getBarTop(), renderContext.normalizedOrigin), topPoint);
            renderContext.projector.project(planeMapper.map(originX, barPosition.getBarBase(), renderContext.normalizedOrigin), basePoint);
            Rectangle bounds = renderContext.vertical
                               ? new Rectangle(topPoint.x, topPoint.y, barThickness, basePoint.y - topPoint.y)
                               : new Rectangle(basePoint.x, basePoint.y - barThickness, topPoint.x - basePoint.x, barThickness);
            // Bars going below their base, or leftwards when horizontal, produce negative sizes;
            // they are normalized and marked flipped so the label goes on the far end of the bar.
            flipped = false;
            if (bounds.height < 0) {
                bounds.height = -bounds.height;
                bounds.y -= bounds.height;
                flipped = true;
            }
            if (bounds.width < 0) {
                bounds.width = -bounds.width;
                bounds.x -= bounds.width;
                flipped = true;
            }
            this.bounds = bounds;
            return bounds;
        }

        /**
         * For the top position the label sits just beyond the bar end, clamped inside the
         * projection area and centred across the bar; e.g. vertical bar (100,200,20,80) with a
         * 40x12 label gives (90,188,40,12).
         */
        protected Rectangle getLabelBounds(Dimension minLabelSize) {
            Rectangle r = new Rectangle(bounds);
            Rectangle area = renderContext.projectionArea;


            switch (style.getFlag("label." + index, "position")) {
                case LABEL_POSITION_TOP:
                    if (flipped) {
                        if (renderContext.vertical) {
                            r.y += r.height;
                            r.height = minLabelSize.height;
                            r.y = Math.min(r.y + r.height, area.y + area.height) - r.height;
                            int targetWidth = Math.max(r.width, minLabelSize.width);
                            r.x += (r.width - targetWidth) / 2;
                            r.width = targetWidth;
                        } else {
                            r.width = minLabelSize.width;
                            r.x -= r.width;
                            r.x = Math.max(r.x, area.x);
                            int targetHeight = Math.max(r.height, minLabelSize.height);
                            r.y += (r.height - targetHeight) / 2;
                            r.height = targetHeight;
                        }
                    } else {
                        if (renderContext.vertical) {
                            r.height = minLabelSize.height;
                            r.y -= r.height;
                            r.y = Math.max(r.y, area.y);
                            int targetWidth = Math.max(r.width, minLabelSize.width);
                            r.x += (r.width - targetWidth) / 2;
                            r.width = targetWidth;
                        } else {
                            r.x += r.width;
                            r.width = minLabelSize.width;
                            r.x = Math.min(r.x + r.width, area.x + area.width) - r.width;
                            int targetHeight = Math.max(r.height, minLabelSize.height);
                            r.y += (r.height - targetHeight) / 2;
                            r.height = targetHeight;
                        }
                    }
                    break;
                // Hidden labels get an empty rectangle, which draw2DBars and computeBarBounds then
                // skip.
                case LABEL_HIDDEN:
                    r.setSize(0, 0);
            }
            return r;
        }

        /**
         * Projects the four corners top-left, top-right, bottom-right, bottom-left through the
         * plane mapper, so non-2D projectors can draw a bar as any quadrilateral; the shared
         * basePoint is reused as scratch.
         */
        public Polygon getBarPolygon() {
            determineBarPosition(index, barPosition);

            double x = originX;
            double width = renderContext.barSpan;
            double b = barPosition.getBarBase();
            double t = barPosition.getBarTop();

            Polygon p = new Polygon();
            Point pp = renderContext.basePoint;
            NormalizedPoint o = renderContext.normalizedOrigin;

            renderContext.projector.project(planeMapper.map(x - 0, t, o), pp);
            p.addPoint(pp.x, pp.y);
            renderContext.projector.project(planeMapper.map(x + width, t, o), pp);
            p.addPoint(pp.x, pp.y);
            renderContext.projector.project(planeMapper.map(x + width, b, o), pp);
            p.addPoint(pp.x, pp.y);
            renderContext.projector.project(planeMapper.map(x - 0, b, o), pp);
            p.addPoint(pp.x, pp.y);
            return p;
        }
    }
}
