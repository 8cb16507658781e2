/*
 * Draws an event series as horizontal bars, one per event that has a start, an end and a value.
 * draw maps the start and end through the series' x mapper and the value through its y mapper,
 * clamps the bar to the visible range, projects it to pixels, then fills, outlines and optionally
 * labels it. Each drawn bar is recorded in the series' clip list and, outside draft mode, in the
 * hotspot map. Legend symbols reuse the same paint-mode choice, reading the series that draw
 * stores in a field.
 */
package lt.selmera.chart.chart2D;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.AbstractDrawingStrategy;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.NormalizedPoint;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.Style;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.util.GradientPaintUtil;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.TextPainter;

public class GanttEventDrawingStrategy extends AbstractDrawingStrategy {
	/**
	 * Bar thickness in pixels; offset moves the bar down (positive) or up (negative) from the line
	 * of its value.
	 */
	private int width = 20;
	private int offset = 0;
	
	private int horizontalOrientation = ALIGN_CENTER;
	private int labelPosition = POSITION_INSIDE;
	
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_LEFT = 2;
	public static final int ALIGN_RIGHT = 3;
	
	public static final int POSITION_OUTSIDE = 1001;
	public static final int POSITION_INSIDE = 1002;
	
	/**
	 * Both are set by draw and read later, including by LegendGanttSymbol, so they hold the series
	 * of the most recent draw call.
	 */
	private Style style;	//series style
	private AbstractChartSeries series;
	
	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void draw(AbstractChartSeries s, Graphics g, HotSpotMap data, Projector projector) {
		if (s != null) {
			this.series = s;			
			Projector proj = projector;
			Rectangle pa = proj.getProjectionArea();
			Point p1 = new Point();
			Point p2 = new Point();

			PlaneMapper mapper = ((EventSeries) s).mapper;
			IndexedClipList clipList = ((EventSeries) s).clipList;
			// These two points are created once and then passed to the three-argument map calls
			// inside the loop.
			NormalizedPoint pn1 = mapper.map(0.0, 0.0);
			NormalizedPoint pn2 = mapper.map(0.0, 0.0);
			EventChartDataModel model = (EventChartDataModel)s.getDataModel();
			
			style = s.style;
			g.setColor(style.getForeground());

			Object stroke = style.getStroke();
			
			int count = model.getValueCount();
			Rectangle clipBounds = new Rectangle();
			int i = 0;
			while (i < count) {
				if (model.getEventStart(i) != null
						&& model.getEventEnd(i) != null
						&& model.getEventValue(i) != null) {
					AxisMapper xMapper = ((EventSeries)s).getXMapper();
					AxisMapper yMapper = ((EventSeries)s).getYMapper();
					
					double nx1 = xMapper.map(model.getEventStart(i));
					double nx2 = xMapper.map(model.getEventEnd(i));
					double ny = yMapper.map(model.getEventValue(i));
					
					// if actually drawn bar should have some width, then it
					// should not be completely out of the chart's range
					// => perform flat test
					if (nx2 < 0 || ny < 0 || ny > 1) {
						// the bar is out of range and is not shown
						i++;
						continue;
					}
					// This ends the whole loop, not just this event, so no event after the first
					// one starting past the right edge is drawn; this suits events sorted by
					// start.
					if(nx1 > 1) break;
					
					// Clamping to 0..1 cuts the bar at the plot edges: with nx1 = -0.2 and nx2 =
					// 0.5 the bar is drawn from the left edge to the middle.
					proj.project(mapper.map(Math.max(nx1, 0), ny, pn1), p1);
					proj.project(mapper.map(Math.min(nx2, 1), ny, pn2),
							p2);
					// The bar is centred on the value's pixel row: with width 20 and offset 0 it
					// spans p1.y - 10 to p1.y + 10. An odd width loses a pixel above, because
					// width/2 is integer division (21 gives 10).
					Rectangle bar = new Rectangle(p1.x, p1.y - width/2 + offset, p2.x - p1.x,
							width);
					// A selected event is drawn only as a focus-stroke outline, with no fill and
					// no label.
					if (style.getFlag(i + "" , "selection") == 1) {
						Graphics2DFallback.strategy.setStroke(g, style.getStroke("focus"));
						g.setColor(style.getForeground("focus"));
						g.drawRect(bar.x, bar.y, bar.width, bar.height);
					} else {
						Graphics2DFallback.strategy.setStroke(g, stroke);

						Graphics2DFallback.strategy.setComposite(g, style.getComposite());
						
						GradientPaintUtil util = new GradientPaintUtil();
						// Paint modes 2 and 5 use a gradient fill, but only on a Graphics2D; every
						// other case fills plainly with the background color.
						if (series.getPaintMode() == 2
								|| series.getPaintMode() == 5) {
							if (Graphics2DFallback.strategy.isGraphics2D(g)) {
								util.paint(
										style,
										series.getPaintMode(),
										(Graphics2D) g,
										bar
								);
							} else {
								g.setColor(style.getBackground());
								g.fillRect(bar.x, bar.y, bar.width, bar.height);
							}
						} else {
							g.setColor(style
									.getBackground());
							g.fillRect(bar.x, bar.y, bar.width, bar.height);
						}
						
						g.setColor(style.getForeground(i + ""));
						
						//draw bar outline
						g.drawRect(bar.x, bar.y, bar.width, bar.height);
						Graphics2DFallback.strategy.setComposite(g, null);
						//if model implements annotations show labels
						if (model instanceof ChartDataModelAnnotations) {
							ChartDataModelAnnotations modelAnnotations = (ChartDataModelAnnotations)model;
							String label = modelAnnotations.getLabelAt(i);
							TextPainter painter = new TextPainter(label);
							//horisontal positioning
							painter.setHorizontalAlignment(horizontalOrientation);							
							//vertical positioning
							painter.setVerticalAlignment(1);							
							
							g.setColor(style.getForeground("label"));
							g.setFont(style.getFont("label"));
							// The label box is the bar itself unless it is placed outside and
							// aligned left or right. In those two cases a box as wide as the label
							// is placed just left of the bar or just right of it. The leading
							// space in the measured text leaves a gap between the bar and the
							// label.
							Rectangle labelSquare = bar;
							if(labelPosition == POSITION_OUTSIDE) {
								int stringWidth = g.getFontMetrics(style.getFont("label")).stringWidth(" " + label);
								if(horizontalOrientation == ALIGN_LEFT) {									
									labelSquare = new Rectangle(bar.x - stringWidth, bar.y, stringWidth, bar.height);
								} else if(horizontalOrientation == ALIGN_RIGHT) {
									labelSquare = new Rectangle(bar.x + bar.width, bar.y, stringWidth, bar.height);
								}
							}							
							painter.paint(g, labelSquare);
							g.setColor(style.getForeground(i + ""));
						}
						Graphics2DFallback.strategy.setStroke(g, null);
					}
					//add the bar to clip list and hotspot map
					ChartEntity entity = ((EventSeries)s).getEventEntity(i);
					// One Rectangle is refilled for each event. The hotspot gets only the part of
					// the bar inside the projection area.
					clipBounds.x = bar.x;
					clipBounds.y = bar.y;
					clipBounds.width = bar.width;
					clipBounds.height = bar.height;
					clipList.add(i, clipBounds);
					// In draft mode bars still go into the clip list but are not made clickable.
					if (!s.chart().isDraftMode()) {
						data.mapEntity(entity, pa.intersection(clipBounds));
					}
				}
				i++;
			}
		}
	}

	public int getHorizontalOrientation() {
		return horizontalOrientation;
	}
	
	public void setHorizontalOrientation(int orientation) {
		this.horizontalOrientation = orientation;
	}

	public int getLabelPosition() {
		return labelPosition;
	}

	public void setLabelPosition(int labelPosition) {
		this.labelPosition = labelPosition;
	}
	
	public Legend.Entry createLegendEntry(Style style, String text) {
		LegendGanttSymbol symbol = new LegendGanttSymbol(style);
		return new Legend.Entry(text, symbol);
	}
	
	public Legend.Entry[] createLegendEntries(Style style, String text) {
		LegendGanttSymbol symbol = new LegendGanttSymbol(style);
		return new Legend.Entry[] { new Legend.Entry(text, symbol) };
	}
	
	/**
	 * An inner class, so it reads the outer series field, meaning its gradient choice follows the
	 * series last passed to draw.
	 */
	public class LegendGanttSymbol extends LegendSymbol {
		protected Style style;

		public LegendGanttSymbol(Style style) {
			this.style = style;
		}
		
		public int getPreferredHeight(Graphics g) {
			return 10;
		}

		public int getPreferredWidth(Graphics g) {
			// The symbol is as wide as the text "XxX" in the current font, so it scales with the
			// legend font.
			return g.getFontMetrics().stringWidth("XxX");
		}

		public void draw(Graphics g, Style s, Rectangle r) {
			g.setColor(style.getBackground());
			Graphics2DFallback.strategy.setComposite(g, style.getComposite());

			if ((series.getPaintMode() == 2
					|| series.getPaintMode() == 5)
					&& Graphics2DFallback.strategy.isGraphics2D(g)) {
				GradientPaintUtil util = new GradientPaintUtil();
				util.paint(style, series.getPaintMode(), (Graphics2D)g, r);
			} else {
				Object stroke = style.getStroke();
				Graphics2DFallback.strategy.setStroke(g, stroke);
				g.fillRect(r.x, r.y, r.width, r.height);
				g.setColor(style.getForeground());
				g.drawRect(r.x, r.y, r.width, r.height);				
				Graphics2DFallback.strategy.setStroke(g, null);
			}
			Graphics2DFallback.strategy.setComposite(g, null);
		}
	}
}
