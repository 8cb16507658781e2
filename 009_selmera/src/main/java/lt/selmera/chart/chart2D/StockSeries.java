package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelUtils;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.Projector;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendStockSymbol;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.IntArray;
import lt.selmera.util.ObjectArray;

public class StockSeries extends AbstractChartSeries {
    
	public static final int QUOTE_HL = 0;
	public static final int QUOTE_HLC = 1;
	public static final int QUOTE_OHLC = 2;
	public static final int QUOTE_CANDLE = 3;
	public static final int QUOTE_LINE = 4;

	private int cachedDrawMode = 0;  
	
	private String upName = "up";
	private String downName = "down";

	/**
	 * The model we are charting.
	 */
	protected final StockDataModel model;

	private Point startPoint = new Point(), endPoint = new Point();
	private Point2D valuePoint = new Point2D();

	
	public StockSeries(
		StockDataModel model,
		AxisMapper xMapper,
		AxisMapper yMapper) {

		super(model);

		// Set default style. Normally done in the Series Descriptor.
		style.setTag("stock");

		this.model = model;

		this.xMapper = xMapper;
		this.yMapper = yMapper;

	}

	public StockSeries(
		StockDataModel model,
		Axis2D timeAxis,
		Axis2D valueAxis) {

		// Only the axes' mappers are kept, not the axes themselves.
		this(model, timeAxis.getMapper(), valueAxis.getMapper());
	}

	public void setLineColor(Color c) { 
 		// The foreground is what line mode draws with. Candle fill colors are left unchanged.
 		style.setForeground(c);
 		style.setColor("upOHLC", c);
 		style.setColor("downOHLC", c);
 		style.setColor("upCandleOutline", c);
 		style.setColor("downCandleOutline", c);
	}
 
 	public void setDrawMode(int mode) { 
 		// The mode lives in the style, so changing the style's "mode" flag elsewhere also changes
 		// the drawing.
 		style.setFlag("mode", mode); 
 	} 
 	public int getDrawMode() { return style.getFlag("mode"); }
 

    // This is the ratio between the candle width and the time between samples.
    private double relativeWidth = 2.0 / 3.0;

    public void setRelativeWidth(double w) { 
        // Clamped to 0..1, so a candle never spans more than the interval between samples.
        if(w < 0)
            w = 0;
        if(w > 1)
            w = 1;
        relativeWidth = w; 
    }

    // These are limits in pixels for the candle width.
    private long minCandleWidth = 1;
    private long maxCandleWidth = Long.MAX_VALUE;    

	public void setCandleWidthRange(long floor, long ceiling) {          
        // Arguments may come in either order; the smaller always becomes the floor.
        if(floor < ceiling) {
	        minCandleWidth = floor;
	        maxCandleWidth = ceiling;
	    } else {
	        minCandleWidth = ceiling;
	        maxCandleWidth = floor;
	    }
	}

	public ChartEntity getSegmentEntity(int n) {
		return new IndexedChartElementEntity(this, model, n);

	}
    public Projector getProjector() {
        // Clip the projection area to the x/y mapper projection area.
        Projector p = (Projector) chart().projector().clone();
        Rectangle area = p.getProjectionArea();
        if(yMapper != null) {
            // Screen y grows downward, so the top comes from the range maximum. Height 200 with
            // range 0.25..0.75 gives y + 50 and height 100.
            area.y = (int) (area.y + area.height - area.height * yMapper.getProjectionRange().getMaximum());
            area.height *= yMapper.getProjectionRange().getMaximum() - yMapper.getProjectionRange().getMinimum();
        }
        if(xMapper != null) {
            area.x = (int) (area.x + area.width - area.width * xMapper.getProjectionRange().getMaximum());
            area.width *= xMapper.getProjectionRange().getMaximum() - xMapper.getProjectionRange().getMinimum();
        }
        p.setProjectionArea(area);
        return p;
    }

	public double getRelativeWidth() {
		return relativeWidth;
	}
	
	public boolean drawElement(final Object annotation) { return true; }

	/**
	 * The top level draw method.
	 */
	public void draw(
		Graphics g) {

		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());

                if (chart().isDraftMode()) {
                    Graphics2DFallback.strategy.setAntialiasing(g, false);
                }
                
		// In draft mode the mode resolved by the last drawStock call is reused. It is QUOTE_HL (0)
		// until the first draw.
		drawStock(g, (chart().isDraftMode()) ? cachedDrawMode : style.getFlag("mode"));
	}

	/**
	 * Draw a single high-low line, red if the close is below the open.
	 */
	protected void drawStock_RAW(
		Graphics g,
		double position,
		double width,
		double openValue,
		double minimumValue,
		double maximumValue,
		double closeValue) {

		Projector p = getProjector();

		// Select color based on open and close.
		g.setColor(closeValue < openValue ? Color.red : Color.black);

		valuePoint.x = position;
		valuePoint.y = minimumValue;
		p.project(valuePoint, startPoint);

		valuePoint.y = maximumValue;
		p.project(valuePoint, endPoint);
		
		g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
	}

	/**
	 * Draw a single high-low bar with close and open ticks depending on the mode.
	 */
	protected void drawStock_OHLC(
		Graphics g,
		double position,
		double width,
		double openValue,
		double minimumValue,
		double maximumValue,
		double closeValue) {

		Projector p = getProjector();
		int mode = style.getFlag("mode");
 		double w = width/2;
		double x = position;

		// Line drawing color and brush.
		if (mode == QUOTE_HL) {
			// HL mode has no open or close tick, so the bar always uses the up color.
			g.setColor(style.getColor("upOHLC"));
 		} else {
			g.setColor(closeValue < openValue ?
                    style.getColor("downOHLC") : style.getColor("upOHLC"));
		}

		// valuePoint, startPoint and endPoint are shared scratch fields overwritten by every
		// projection, so calls that project points must not interleave.
		valuePoint.x = x;
		valuePoint.y = minimumValue;
		p.project(valuePoint, startPoint);

		valuePoint.y = maximumValue;
		p.project(valuePoint, endPoint);

		g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);

		if (mode >= QUOTE_HLC) {
			valuePoint.x = x;
			valuePoint.y = closeValue;
			p.project(valuePoint, startPoint);

			// The close tick extends half the width to the right; the open tick below extends half
			// to the left.
			valuePoint.x = x + w;
			p.project(valuePoint, endPoint);

			g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);

			if (mode == QUOTE_OHLC) {
				valuePoint.x = x - w;
				valuePoint.y = openValue;
				p.project(valuePoint, startPoint);

				valuePoint.x = x;
				p.project(valuePoint, endPoint);

				g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
			}
		}
	}

	/**
	 * Draw a candle bar.
	 * Project the corners of a rectangle.
	 * @param g - The graphics context.
	 * @param highlight - cause it to be highlighted if true.
	 */
	protected void drawStock_CANDLE(
		Graphics g,
		double position,
		double candleWidth,
		double openValue,
		double minimumValue,
		double maximumValue,
		double closeValue,
        boolean highlight) {

		Projector p = getProjector();
		double w = candleWidth / 2;
		double l = position - w;
		double r = position + w;
		double bodyTop = Math.min(openValue, closeValue); 
		double bodyBottom = Math.max(openValue, closeValue);

		// Fill
		valuePoint.x = l;
		valuePoint.y = bodyBottom;
		// Projecting the larger value at the left and the smaller at the right gives the top-left
		// and bottom-right corners when larger values map higher on screen.
		p.project(valuePoint, startPoint);
		valuePoint.x = r;
		valuePoint.y = bodyTop;
		p.project(valuePoint, endPoint);

		if(highlight) {
            g.setColor(style.getBackground("focus"));
		} else {
			g.setColor(closeValue < openValue ?
				style.getColor("downCandleFill") :
				style.getColor("upCandleFill"));
		}

		g.fillRect(startPoint.x, startPoint.y, endPoint.x - startPoint.x, endPoint.y - startPoint.y);
		
		g.setColor(closeValue < openValue ?
			style.getColor("downCandleOutline") :
			style.getColor("upCandleOutline")); 
		
        g.drawRect(startPoint.x, startPoint.y, endPoint.x - startPoint.x, endPoint.y - startPoint.y);

		if(highlight) {
			g.setColor(style.getForeground("focus"));
			Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
            // The focus outline is inset by one pixel on each side so it sits inside the normal
            // outline. Color and stroke are reset afterwards.
            g.drawRect(startPoint.x+1, startPoint.y+1, endPoint.x - startPoint.x - 2, endPoint.y - startPoint.y - 2);
            g.setColor(Color.black);
            Graphics2DFallback.strategy.setStroke(g, null);
        }

		// Set again because the highlight branch changed the color.
		g.setColor(closeValue < openValue ?
			style.getColor("downCandleOutline") :
			style.getColor("upCandleOutline")); 

		// Top line
		valuePoint.x = position;
		valuePoint.y = maximumValue;
		p.project(valuePoint, startPoint);
		valuePoint.y = bodyBottom;
		p.project(valuePoint, endPoint);
		g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);

		// Bottom line
		valuePoint.x = position;
		valuePoint.y = bodyTop;
		p.project(valuePoint, startPoint);
		valuePoint.y = minimumValue;
		p.project(valuePoint, endPoint);
		g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
    }

	/**
	 * Draw all the bars. This is where the relative width and min and max
	 * Candle widths in pixels are implemented.
	 * The open close and min max values are converted to pixels.
	 */
	public void drawStock(
		Graphics g,
		int mode) {

		HotSpotMap hotSpotMap = chart().container().getHotSpotMap();

		// Clean out view object hash in case we need to build it.
		hotSpotMap.clearEntity(this);

		Rectangle b = getProjector().getProjectionArea();
		// Clipping starts one pixel inside the projection area's top-left edge. clipRect
		// intersects with any clip already set on g.
		g.clipRect(b.x + 1, b.y + 1, b.width - 1, b.height - 1);
		
		Projector p = getProjector();

		// Compute the candle width in axis units.
		double candleWidth = 1.0;       // This is a default in axis units.

        double dataWidth = 0;

        // Collect the first time values, skipping missing ones.
        int n = model.getValueCount();
        ObjectArray data = new ObjectArray(10); // buffer up 10 axis annotations.
        int i = 0;
        // Collects at most 10 non-null times from the start of the model and stops after index n
        // - 1. Each null moves the window on by one, so with index 3 null the loop runs i = 0..10
        // and keeps 10 times.
        for(int k=0; (i < n) && (i < k + 10); i++) {
            Object a = model.getValueTime(i);
            if(a != null) {
                data.addElement(a);
            } else {
                k++;                        // skip bad data here and increment count.
            }
        }

        // While grouping calculate the smallest data interval width.
        // Compute the screen width of a candle in that interval.
        int last = data.size() - 1;
        for(i = 0; i < last; i++) {
            double x1 = xMapper.map(data.elementAt(i + 1));
            double x0 = xMapper.map(data.elementAt(i));
            // dataWidth keeps the widest interval among the sampled times, while candleWidth keeps
            // the narrowest interval scaled by relativeWidth.
            dataWidth = Math.max(dataWidth, x1 - x0);
            // For example, x0 = 0.2, x1 = 0.3 and relativeWidth 2/3 give w of about 0.067 axis
            // units.
            double w = (x1 - x0) * relativeWidth;
            if(w < candleWidth) {
                // Use the smallest reasonable candle spec for now.
                candleWidth = w;
                // Remember the screen positions of this interval.
	            valuePoint.x = x1;
	            valuePoint.y = 0;
	            p.project(valuePoint, startPoint);
	            valuePoint.x = x0;
	            valuePoint.y = 0;
	            p.project(valuePoint, endPoint);
            }
       }
        // startPoint holds x1 and endPoint holds x0 of the narrowest interval, so this is its
        // width in pixels.
        int pixelWidth = startPoint.x - endPoint.x;
        if(pixelWidth * relativeWidth < minCandleWidth)
            candleWidth = dataWidth * minCandleWidth/pixelWidth;

        if(pixelWidth * relativeWidth > maxCandleWidth)
            candleWidth = dataWidth * maxCandleWidth/pixelWidth;

        // Can't handle the rare case where the candles are wider than the data interval.
        if(dataWidth < candleWidth) {
            mode = QUOTE_LINE;
        }

        // We use a separate Points arrays for polyline drawing. For large data sets
        // jammed into the same pixel, it avoids repeatedly redrawing the same lines.
        final IntArray pointsX = new IntArray();
        final IntArray pointsY = new IntArray();
		this.cachedDrawMode = mode;

       int lastX = Integer.MIN_VALUE; // Make sure we don't kill the first data point
	   ChartDataModelUtils.MutableDouble tempDouble = new ChartDataModelUtils.MutableDouble();
       for(i = 0; i < n; i++) {

  			Object annotation = model.getValueTime(i);
			if(annotation == null) {
				continue;
			}
			if(!drawElement(annotation)) {
		        continue;
		    }

			double position = xMapper.map(annotation);
			if(mode == QUOTE_LINE) {
				// Line mode keeps points up to one data interval outside 0..1, so the polyline
				// runs on to the clipped edge instead of stopping short.
				if(position < 0 - dataWidth) {
					continue;
				}
				// break assumes the model's times are in ascending order, so every later point is
				// also off the right edge.
				if(position > 1 + dataWidth) {
					break;
				}
			} else {
				// Candles and bars are skipped only when their whole half-width lies outside the
				// 0..1 axis range.
				if(position < 0 - candleWidth / 2) {
					continue;
				}
				if(position > 1 + candleWidth / 2) {
					break;
				}
			}

			// One holder is reused for all four values to avoid allocating per data point.
			double openValue =  yMapper.map(tempDouble.asDouble(model.getOpenValue(i)));
			double minimumValue = yMapper.map(tempDouble.asDouble(model.getMinimumValue(i)));
			double maximumValue = yMapper.map(tempDouble.asDouble(model.getMaximumValue(i)));
			double closeValue = yMapper.map(tempDouble.asDouble(model.getCloseValue(i)));

            switch(mode) {
            case QUOTE_HL:
            case QUOTE_HLC:
            case QUOTE_OHLC:
			    drawStock_OHLC(
    				g,
    				position,
    				candleWidth,
    				openValue,
			    	minimumValue,
			    	maximumValue,
			    	closeValue);
                break;
            
            case QUOTE_CANDLE:
                // Selected candles are drawn highlighted; hot spots are
                // mapped unless in draft mode.
				boolean focused = style.getFlag(i + "", "selection") == 1;
			    drawStock_CANDLE(
        				g,
	        			position,
	        			candleWidth,
        				openValue,
	        			minimumValue,
        				maximumValue,
	        			closeValue, 
		        		focused);

			    // Draft mode maps no hot spots. The map was cleared above, so candles cannot be
			    // hit-tested until a full draw.
			    if(!chart().isDraftMode()) {
				    // Register the candle bounds for hit testing.
				    hotSpotMap.mapEntity(
					    getSegmentEntity(i),
				    	candleBounds(
					    	position, 
                            candleWidth,
				        	openValue, 
            				minimumValue,
			        		maximumValue,
					        closeValue));
		        }
                break;
            case QUOTE_LINE:
                // Just collect the points and draw at the end...
				valuePoint.x = position;
				valuePoint.y = closeValue;
				p.project(valuePoint, startPoint);

                // Avoid extra segments.
                if(lastX != valuePoint.x) {
                    pointsX.addElement(startPoint.x);
                    pointsY.addElement(startPoint.y);
                    lastX = startPoint.x;
                }
                break;
            }
        }
		if(mode == QUOTE_LINE) {
            Graphics2DFallback.strategy.setStroke(g, style.getStroke());
			g.setColor(style.getForeground());
			// Drawn once after the loop with the series stroke, which is then reset to the
			// default.
			g.drawPolyline(pointsX.toArray(), pointsY.toArray(), pointsX.size());
            Graphics2DFallback.strategy.setStroke(g, null);
		}
	}


	/**
	* Compute the bounds for this element entity.
	*/
	private Rectangle candleBounds(
		double position,
		double candleWidth,
		double openValue,
		double minimumValue,
		double maximumValue,
		double closeValue) {

		Rectangle bounds = new Rectangle();
		Projector p = getProjector();

		double w = candleWidth / 2;
		double l = position - w;
		double r = position + w;
		double bodyTop = Math.min(openValue, closeValue); 
		double bodyBottom = Math.max(openValue, closeValue);

		valuePoint.x = l;
		valuePoint.y = bodyBottom;
		p.project(valuePoint, startPoint);
		valuePoint.x = r;
		valuePoint.y = bodyTop;
		p.project(valuePoint, endPoint);

		// Uses the same corners as the candle body in drawStock_CANDLE, so the hot spot covers the
		// body but not the wicks.
		bounds.setBounds(
			startPoint.x,
			startPoint.y,
			endPoint.x - startPoint.x,
			endPoint.y - startPoint.y);

		return bounds;
	}

	/**
	* Create all the needed legend entries.
	*/
	public Legend.Entry[] createLegendEntries() {
		Legend.Entry entries[] = null;
		
		// Returns null for models without annotations and for modes outside QUOTE_HL..QUOTE_LINE.
		if (!(model instanceof ChartDataModelAnnotations)) {
			return entries;		
		}

		switch (style.getFlag("mode")) {
		case QUOTE_HL:
			entries = new Legend.Entry[1];
			symbol = new LegendStockSymbol(style);
			entries[0] = new Legend.Entry(getName(), symbol);
			break;
		case QUOTE_HLC:
			entries = new Legend.Entry[1];
			symbol = new LegendStockSymbol(style, QUOTE_HL);
			entries[0] = new Legend.Entry(getName(), symbol);
			break;
 		case QUOTE_OHLC:
			// OHLC and candle modes list two entries named by upName and downName rather than the
			// series name.
			entries = new Legend.Entry[2];
			symbol = new LegendStockSymbol(style, QUOTE_HL);
			entries[0] = new Legend.Entry(upName, symbol);
			symbol = new LegendStockSymbol(style, QUOTE_HLC);
			entries[1] = new Legend.Entry(downName, symbol);
			break;
		case QUOTE_CANDLE:
			entries = new Legend.Entry[2];
			symbol = new LegendStockSymbol(style, QUOTE_HL);
			entries[0] = new Legend.Entry(upName, symbol);
			symbol = new LegendStockSymbol(style, QUOTE_HLC);
			entries[1] = new Legend.Entry(downName, symbol);
			break;
		case QUOTE_LINE:
			entries = new Legend.Entry[1];
			symbol = new LegendStockSymbol(style);
			entries[0] = new Legend.Entry(getName(), symbol);
			break;
		}
		return entries;
	}

	public Legend.Entry createLegendEntry() {
		Legend.Entry entry = null;

		if (!(model instanceof ChartDataModelAnnotations)) {
			return entry;		
		}
		
		switch (style.getFlag("mode")) {
		case QUOTE_HL:
			symbol = new LegendStockSymbol(style);
			entry = new Legend.Entry(getName(), symbol);
			break;
		case QUOTE_HLC:
			symbol = new LegendStockSymbol(style, QUOTE_HL);
			entry = new Legend.Entry(upName, symbol);
			break;
		case QUOTE_OHLC:
			symbol = new LegendStockSymbol(style, QUOTE_OHLC);
			entry = new Legend.Entry(getName(), symbol);
			break;
		case QUOTE_CANDLE:
			symbol = new LegendStockSymbol(style, QUOTE_OHLC);
			entry = new Legend.Entry(getName(), symbol);
			break;
		case QUOTE_LINE:
			symbol = new LegendStockSymbol(style);
			entry = new Legend.Entry(getName(), symbol);
			break;
		}
		return entry;
	}
	/**
	* Set the desired series display names.
	*/
	public void setName(String upName, String downName) {
		this.upName = upName;
		this.downName = downName;
	}
}
