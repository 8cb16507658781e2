package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModelUtils;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.Projector;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.IntArray;

/** Draw market data. Represents market data items as a bar graph, candle graph or a 
    line graph (closing values connected with line segments).
    
    <p>
    Supported styles:
    <br>
    <li> style.setForeground(Color) - foreground color
    <li> style.setFlag("mode", int) - draw mode
    
    @see StockDataModel
*/
public class StockSeries extends AbstractChartSeries {
    /** Draw high-low bars and open-close ticks */
    static public final int QUOTE_OHLC = 0;
    /** Draw Japanese candle style quotes */
    static public final int QUOTE_CANDLE = 1;
    /** Draw closing values connected by line segments */
    static public final int QUOTE_LINE = 2;

    private int currentDrawMode = QUOTE_OHLC;

    // configuration
    protected final StockDataModel model;
    private Point startPoint = new Point(), endPoint = new Point();
    private Point2D workPoint = new Point2D();
    private double relativeWidth = (double)2/(double)3;

    /** Min & max width of candle boxes, in pixels. */
    private long minCandleWidth = 1;
    private long maxCandleWidth = Long.MAX_VALUE;

    /** Create a stock series over a given data model and with a given mapping from data to axes. */
    public StockSeries(StockDataModel model, AxisMapper xMapper, AxisMapper yMapper) {
        super(model);
        style.setTag("stock");
        this.model = model;
        this.xMapper = xMapper;
        this.yMapper = yMapper;
    }
    
    /** Create a stock series. */
    public StockSeries(StockDataModel model, Axis2D xAxis, Axis2D yAxis) {
        this(model, xAxis.getMapper(), yAxis.getMapper());
    }

    /** Set the stock line color. */
    public void setLineColor(Color foreground) {
        style.setForeground(foreground);
    }

    /** Set the drawing mode for the stock series. */
    public int getDrawMode() {
        return style.getFlag("mode");
    }

    public void setDrawMode(int drawMode) {
        style.setFlag("mode", drawMode);
    }
    
    /**
     * Set the relative width of the stock ticks & candle boxes.
     * @param width relative width of the stock ticks & candle boxes.
     */
    public void setRelativeWidth(double width) {
        // Widths are clamped to [0, 1]. NaN fails both comparisons and is stored as is.
        if (width < 0)
            width = 0;
        if (width > 1)
            width = 1;

        relativeWidth = width;
    }
    
    /**
     * Set allowed range for candle-box width, in pixels. By default, absolutely min/max values are taken.
     * @param minWidth minimal candle width, in pixels.
     * @param maxWidth maximal candle width, in pixels.
     */
    public void setCandleWidthRange(long minWidth, long maxWidth) {
        // A reversed range is swapped. Equal values give the same result on either branch.
        if (minWidth < maxWidth) {
            minCandleWidth = minWidth;
            maxCandleWidth = maxWidth;
        } else {
            minCandleWidth = maxWidth;
            maxCandleWidth = minWidth;
        }
    }
    
    /** Return an entity representing a particular segment of this series. */
    public ChartEntity getSegmentEntity(int index) {
        return new IndexedChartElementEntity(this, model, index);
    }

    /** Return a projector representing the mapping done by an appropriate axis for the Y direction. */
    public Projector getProjector() {
        // The chart's projector is cloned so that narrowing the projection area to this series' Y
        // range leaves the shared projector unchanged.
        Projector projector = (Projector)chart().projector().clone();
        if (yMapper != null) {
            Rectangle r = projector.getProjectionArea();
            // The area shrinks to the Y mapper's projection range, measured from the bottom. For
            // example, y=0, height=400 and range [0.25, 0.75] give y=100 and height=200.
            r.y = (int)(r.y + r.height - r.height * yMapper.getProjectionRange().getMaximum());
            r.height = (int)(r.height * (yMapper.getProjectionRange().getMaximum() - yMapper.getProjectionRange().getMinimum()));
            projector.setProjectionArea(r);
        }
        return projector;
    }

    /* Accessor. */
    public double getRelativeWidth() {
        return relativeWidth;
    }

    /** Return true if the given element can be displayed in the series. */
    public boolean drawElement(Object element) {
        return true;
    }

    /* Javadoc inherited. */
    public void draw(Graphics g) {
        Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
        if (chart().isDraftMode())
            Graphics2DFallback.strategy.setAntialiasing(g, false);

        // In draft mode the last mode actually drawn is reused, which may be QUOTE_LINE after an
        // automatic switch, instead of the style's "mode" flag.
        drawStock(g, chart().isDraftMode() ? currentDrawMode : style.getFlag("mode"));
    }
    
    /** Draw a line at given coordinates in data units. */
    protected void drawStock_RAW(Graphics g, double x, double width, double low, double high, double tick, double open) {
        Projector projector = getProjector();
        // Red is used when the value held in open is below the value held in low. The candle fill
        // and the OHLC color use the same rule.
        g.setColor(open < low ? Color.red : Color.black);
        workPoint.x = x;
        workPoint.y = high;
        projector.project(workPoint, startPoint);
        workPoint.y = tick;
        projector.project(workPoint, endPoint);
        g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
    }
    
    /** Draw OHLC stock symbol. */
    protected void drawStock_OHLC(Graphics g, double x, double width, double low, double high, double tick, double open) {
        Projector projector = getProjector();
        // Ticks extend half the width to each side of x, in data units. For example, width 0.03
        // gives ticks of 0.015.
        double delta = width / 2.0;

        g.setColor(open < low ? Color.red : Color.black);
        
        /* draw a |  */
        workPoint.x = x;
        workPoint.y = high;
        projector.project(workPoint, startPoint);
        workPoint.y = tick;
        projector.project(workPoint, endPoint);
        g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);

        /* draw a - */
        workPoint.x = x - delta;
        workPoint.y = low;
        projector.project(workPoint, startPoint);
        workPoint.x = x;
        projector.project(workPoint, endPoint);
        g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);

        /* draw a - */
        workPoint.x = x;
        workPoint.y = open;
        projector.project(workPoint, startPoint);
        workPoint.x = x + delta;
        projector.project(workPoint, endPoint);
        g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
    }

    /** Draw candle stock symbol. */
    protected void drawStock_CANDLE(Graphics g, double x, double width, double low, double high, double tick, double open, boolean select) {
        Projector projector = getProjector();
        double delta = width / 2.0;

        // The box spans the values held in low and open, whichever is larger. The wicks run from
        // the box edges out to tick and high.
        double fatBodyTop = Math.min(low, open);
        double fatBodyBottom = Math.max(low, open);

        /* draw box */
        workPoint.x = x - delta;
        workPoint.y = fatBodyBottom;
        projector.project(workPoint, startPoint);

        workPoint.x = x + delta;
        workPoint.y = fatBodyTop;
        projector.project(workPoint, endPoint);

        if (select) {
            g.setColor(style.getBackground("focus"));
        } else {
            g.setColor(open < low ? Color.red : Color.white);
        }
        g.fillRect(startPoint.x, startPoint.y,
                endPoint.x - startPoint.x, endPoint.y - startPoint.y);

        g.setColor(Color.black);
        g.drawRect(startPoint.x, startPoint.y,
                endPoint.x - startPoint.x, endPoint.y - startPoint.y);

        if (select) {
            g.setColor(style.getForeground("focus"));
            Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
            // The focus outline is inset 1 pixel inside the black border, and the stroke is reset
            // afterwards so later drawing uses the default.
            g.drawRect(startPoint.x+1, startPoint.y+1, endPoint.x - startPoint.x-2, endPoint.y - startPoint.y-2);
            g.setColor(Color.black);
            Graphics2DFallback.strategy.setStroke(g, null);
        }

        /* draw | (high) */
        workPoint.x = x;
        workPoint.y = tick;
        projector.project(workPoint, startPoint);
        workPoint.y = fatBodyBottom;
        projector.project(workPoint, endPoint);
        g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);

        /* draw | (low) */
        workPoint.x = x;
        workPoint.y = fatBodyTop;
        projector.project(workPoint, startPoint);
        workPoint.y = high;
        projector.project(workPoint, endPoint);
        g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
    }
    
    /** Draw the data series. */
    public void drawStock(Graphics g, int mode) {
        HotSpotMap hotSpotMap = chart().container().getHotSpotMap();
        // Old hot spots of this series are dropped before redrawing, so stale boxes do not stay
        // clickable.
        hotSpotMap.clearEntity(this);
    
        Rectangle r = getProjector().getProjectionArea();
        g.clipRect(r.x + 1, r.y + 1, r.width - 1, r.height - 1);
    
        Projector projector = getProjector();
    
        /* Step 1 - analyze time distance between items, if time distance is very
        small - switch to line drawing */
        double pw = 1.0D;
        // minSeqDistance ends as the widest of the first steps. pw ends as the narrowest step
        // times relativeWidth, and never more than 1.0.
        double minSeqDistance = 0;
        int size = model.getValueCount();
        {
            startPoint.x = endPoint.x = 0;
            // only the first steps are examined
            for (int i = 0; i < size - 1 && i < 10; i++) {
                double xNext1 = this.xMapper.map(model.getValueTime(i+1));
                double xPrev1 = this.xMapper.map(model.getValueTime(i+0));

                minSeqDistance = Math.max(minSeqDistance, xNext1 - xPrev1);

                // For example, a step of 0.06 with relativeWidth 2/3 gives w=0.04.
                double w = (xNext1 - xPrev1) * relativeWidth;
                if (w >= pw)
                    continue;

                pw = w;

                /* remember the narrowest step in pixels */
                workPoint.x = xNext1;
                workPoint.y = 0.0D;
                projector.project(workPoint, startPoint);

                workPoint.x = xPrev1;
                workPoint.y = 0.0D;
                projector.project(workPoint, endPoint);
            }

            // This is the pixel width of the narrowest examined step, taken from the last
            // projection in the loop.
            int stepWidth = startPoint.x - endPoint.x;

            /* keep candle width within the allowed pixel range */
            if (minSeqDistance != 0 && stepWidth * relativeWidth < minCandleWidth) {
                // The data-unit width is rescaled so the candle reaches the pixel limit. For
                // example, minSeqDistance 0.06, maxCandleWidth 10 and stepWidth 30 give pw=0.02.
                pw = minSeqDistance * minCandleWidth / stepWidth;
            }
            if (stepWidth * relativeWidth > maxCandleWidth) {
                pw = minSeqDistance * maxCandleWidth / stepWidth;
            }
            // When symbols would be wider than the widest step, they would overlap, so the series
            // is drawn as a line.
            if (minSeqDistance < pw) {
                mode = QUOTE_LINE;
            }
        }
        /* Step 2 - draw: */
        IntArray xPoints = new IntArray();
        IntArray yPoints = new IntArray();
        int prevX = Integer.MIN_VALUE;
        // This mode is reused by draw() in draft mode.
        currentDrawMode = mode;
        
        ChartDataModelUtils.MutableDouble md = new ChartDataModelUtils.MutableDouble();
        for (int i = 0; i < size; i++) {
            Object element = model.getValueTime(i);
            if (!drawElement(element))
                continue;

            double x = xMapper.map(element);
            if (mode == QUOTE_LINE) {
                // Items are culled outside [0,1] plus a margin. The break assumes times map to
                // ascending x, so any item after one past the right edge is skipped as well.
                if (x < 0.0D - minSeqDistance)
                    continue;
                if (x > 1.0D + minSeqDistance)
                    break;
            } else {
                if (x < 0.0D - pw / 2)
                    continue;
                if (x > 1.0D + pw / 2)
                    break;
            }

            // The names do not match the model getters: low holds the open value, high the
            // minimum, tick the maximum and open the close. All are in mapped units.
            double low = yMapper.map(md.asDouble(model.getOpenValue(i)));
            double high = yMapper.map(md.asDouble(model.getMinimumValue(i)));
            double tick = yMapper.map(md.asDouble(model.getMaximumValue(i)));
            double open = yMapper.map(md.asDouble(model.getCloseValue(i)));
            
            /* Check selection for a particular value */
            boolean selectedFlag = style.getFlag(i + "", "selection") == 1;

            switch (mode) {
                case QUOTE_OHLC:
                    drawStock_OHLC(g, x, pw, low, high, tick, open);
                    break;

                case QUOTE_CANDLE:
                    {
                        // Selection is read per item from the style flag keyed by the item index
                        // as a string.
                        if (style.getFlag(i + "", "selection") == 1) {
                            drawStock_CANDLE(g, x, pw, low, high, tick, open, true);
                        } else {
                            drawStock_CANDLE(g, x, pw, low, high, tick, open, false);
                        }

                        // Hot spots are registered only outside draft mode.
                        if (chart().isDraftMode()) {
                            break;
                        }

                        /* map entity to a box */
                        {
                            ChartEntity barEntity = getSegmentEntity(i);
                            // candleBounds repeats the box geometry of drawStock_CANDLE. The two
                            // must stay in step for clicks to match the drawn box.
                            hotSpotMap.mapEntity(barEntity,
                                    candleBounds(x, pw, low, high, tick, open));
                        }
                    }
                    break;
                    
                case QUOTE_LINE:
                    workPoint.x = x;
                    // The line connects the projected values held in open, which come from
                    // getCloseValue.
                    workPoint.y = open;
                    projector.project(workPoint, startPoint);

                    if (prevX == startPoint.x)
                        continue;
                        
                    xPoints.addElement(startPoint.x);
                    yPoints.addElement(startPoint.y);
                    // prevX keeps the pixel x of the last point added.
                    prevX = startPoint.x;
                    break;
            }
        }
        
        /* Draw the connected data */
        if (mode == QUOTE_LINE) {
            Graphics2DFallback.strategy.setStroke(g, style.getStroke());
            g.setColor(style.getForeground());
            g.drawPolyline(xPoints.toArray(), yPoints.toArray(), xPoints.size());
            Graphics2DFallback.strategy.setStroke(g, null);
        }
    }

    /** Returns bounds of a candle box. */
    private Rectangle candleBounds(double x, double width, double low, double high, double tick, double open) {
        Rectangle r = new Rectangle();
        Projector projector = getProjector();

        double delta = width / 2.0;

        double fatBodyTop = Math.min(low, open);
        double fatBodyBottom = Math.max(low, open);

        /* box */
        workPoint.x = x - delta;
        workPoint.y = fatBodyBottom;
        projector.project(workPoint, startPoint);

        workPoint.x = x + delta;
        workPoint.y = fatBodyTop;
        projector.project(workPoint, endPoint);

        r.setBounds(startPoint.x, startPoint.y, endPoint.x - startPoint.x, endPoint.y - startPoint.y);

        return r;
    }

}
