package lt.selmera.chart.chart2D;

import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.Serializable;

import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModel3D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.ObjectArray;
import lt.selmera.util.TextPainter;

/**
 * A bar series whose bars float. The Y value is the bar length, and the Z value lifts the bar
 * above the top of the stack beneath it. The base class sees only X and Y through the adapter, so
 * Z is read from the model field.
 */
public class FloatingBarSeries extends BarSeries {
	protected ChartDataModel3D model;

	public FloatingBarSeries(ChartDataModel3D model, Axis2D xAxis, Axis2D yAxis) {
		this(model, new PlaneMapper2D(), xAxis.getMapper(), yAxis.getMapper());
	}

	public FloatingBarSeries(ChartDataModel3D model, PlaneMapper mapper,
			AxisMapper xAxis, AxisMapper yAxis) {
		super(new ModelAdapter_3Dto2D(model), mapper, xAxis, yAxis);
		this.model = model;
		initLegendSymbol();
	}

	public FloatingBarSeries(ChartDataModel3D model, AxisMapper xAxis,
			AxisMapper yAxis) {
		this(model, new PlaneMapper2D(), xAxis, yAxis);
	}

	/**
	 * Walks the stack from its lowest base series up to this one. It leaves two segments in bar:
	 * the gap from the zero level up to the bar start, then the visible bar. Example: one floating
	 * series with zero base 0, Y 5 and Z 2 gives a bar from 2 to 7.
	 */
	public void determineBarPosition(int slot, StackedBarPosition bar) {
		double zeroLevel = yMapper.map(getZeroBaseValue());
		// Some pre-fetched base-series values.
		double zeroBaseValue = getZeroBaseValue();
		double topLevel = zeroBaseValue;
		double base = zeroBaseValue;

		// Collect all the series stacked on the specified slot.
		ObjectArray bars = new ObjectArray();

		// bars ends with the lowest base series, and index 0 is this series, so the loop below
		// counts down to build the stack from the bottom.
		for (BarSeries series = this; series != null; series = series
				.getStackBaseSeries()) {

			bars.addElement(series);
		}
		Object xValue = ((ChartDataModel2D) getDataModel()).getXValueAt(slot);

		int i = bars.size() - 1;
		while (i >= 0) {
			ChartDataModel2D model = (ChartDataModel2D) ((BarSeries) bars
					.elementAt(i)).getDataModel();
			Number y = null;
			int ySlot = slot;
			// With stacking by value, base series may hold their slots in another order, so their
			// Y is looked up by the X value of this series' slot. An X missing there yields a null
			// Y, which resets the stack.
			if (i > 0 && isStackedByValue()) {
				int slotByValue = indexOfXValue2(model, xValue);
				ySlot = slotByValue;
				// Now use the index!
				if (slotByValue >= 0)
					y = (Number) model.getYValueAt(slotByValue);
			} else {
				y = (Number) model.getYValueAt(slot);
			}
			// If nothing to display, then the stack is reset to the zero base.
			if (y == null) {
				base = topLevel = zeroBaseValue;
			} else {
				Number height = new Double(0.0);
				// Series that are not floating add a height of 0, so they start right on the
				// previous top.
				if (bars.elementAt(i) instanceof FloatingBarSeries) {
					// Z is read from the same entry as Y, including when Y came from a lookup by value.
					height = (Number)((FloatingBarSeries)bars.elementAt(i)).model.getZValueAt(ySlot);
					if(height == null){
						// no height for this series: leave the stack as is
						i--;
						continue;
					}
				}
				// Now we have non-null element to work with.
				base = topLevel + height.doubleValue();
				topLevel = topLevel + y.doubleValue() + height.doubleValue();

				// keep the base below the top
				if(base > topLevel){
					// A negative Y puts the top under the base, and the sum trick swaps the two.
					// Example: top 0, Z 2, Y -3 gives base 2 and top -1, which are swapped to base
					// -1 and top 2.
					double temp = base + topLevel;
					base = temp - base;
					topLevel = temp - base;
				}
			}
			i--;
		}

		// Now we have beginning and end of the stack.
		bar.reset();
		// Both segments are offsets in mapped axis units. The first runs from the zero level to
		// the base, and the second from the bar top left by the first append up to the stack top.
		bar.appendBar(yMapper.map(new Double(base)) - zeroLevel);
		bar.appendBar(yMapper.map(new Double(topLevel)) - bar.getBarTop());
	}

	/**
	 * Utility to find the index of given X-value in a foreign data model.
	 */
	private int indexOfXValue2(ChartDataModel2D model, Object xValue) {
		// Linear search that returns the first matching index, or -1. Entries with a null X never
		// match, so a null xValue also gives -1.
		int count = model.getValueCount();
		int i = 0;
		while (i < count) {
			if ((model.getXValueAt(i) != null)
					&& model.getXValueAt(i).equals(xValue))
				return i;
			i++;
		}
		return -1;
	}

	protected final void draw2DBars(Graphics g, RenderContext rc) {
		HotSpotMap hotspotarea = chart().container().getHotSpotMap();
		Rectangle pa = getProjector().getProjectionArea();
		// A Y equal to this Double counts as no value. Double.equals does not match an Integer 0
		// or -0.0.
		Double nullNumber = new Double(0);

		TextPainter painter = new TextPainter(null, 1, 1);
		painter.setMargin(30);		

		this.clipList = new IndexedClipList();
		int count = model.getValueCount();
		int i = 0;
		while (i < count) {
			// Check if the bar should really be visible.
			Graphics2DFallback.strategy.setAntialiasing(g, false);

			BarRenderContext brc = rc.getBarContext(i);
			// Bar origins are normalized, so bars lying wholly left of 0 or right of 1 are
			// skipped.
			if (!(brc.originX + rc.barSpan < 0) && !(brc.originX > 1)) {

				Rectangle bb = brc.getBarBounds();
				// Draw NULL value series
				if (getShowNullValues()
						&& (style.getColor("nullSeriesColor") != null)
						&& ((model.getYValueAt(i) == null)
								|| model.getYValueAt(i).equals(nullNumber) || model
								.getZValueAt(i) == null)) {
					g.setColor(style.getColor("nullSeriesColor"));
					// The null marker is a line at the bar position, 1 pixel off a zero base. When
					// the bar lies outside the projection area, the offset puts the line one pixel
					// inside its edge. Example: pa.x 50 and bb.x 40 give -11 and a line at x 51.
					int distFromZero = brc.getBaseValue() == 0 ? 1 : 0;
					// vertical orientation
					if (getOrientation() == 1) {
						if (pa.x >= bb.x)
							distFromZero = bb.x - pa.x - 1;
						else if (pa.x + pa.width <= bb.x)
							distFromZero = bb.x - pa.x - pa.width + 1;
						g.drawLine(bb.x - distFromZero, bb.y, bb.x
								- distFromZero, bb.y + bb.height);
					} else {
						if (pa.y >= bb.y)
							distFromZero = bb.y - pa.y - 1;
						else if (pa.y + pa.height <= bb.y)
							distFromZero = bb.y - pa.y - pa.height + 1;
						g.drawLine(bb.x, bb.y - distFromZero, bb.x + bb.width,
								bb.y - distFromZero);
					}
				} else if (getShowNullValues()
						|| ((model.getXValueAt(i) != null)
								&& (model.getYValueAt(i) != null)
								&& !model.getYValueAt(i).equals(nullNumber) && model
								.getZValueAt(i) != null)) {
					String elemName = "" + i;
					draw2DBar(g, elemName, bb);
					// Thin vertical bars are outlined in their fill color.
					if (rc.vertical && rc.labelThickness < 5) {
						g.setColor(style.getColor(elemName, "fill"));
					} else
						g.setColor(style.getColor(elemName, "outline"));

					// Draw outlines
					if (bb.width == 0)
						bb.width = 1;
					g.drawRect(bb.x, bb.y, bb.width, bb.height);
					// Draw bar decorators
					drawBarDecorations(i, g, bb);
					// Create a ChartEntity
					ChartEntity entity = getBarEntity(i);

					// Show hover
					if (style.getFlag(elemName, "selection") == 1) {
						g.setColor(style.getForeground("focus"));
						Graphics2DFallback.strategy.setStroke(g, style
										.getStroke("focus"));
						g.drawRect(bb.x + 1, bb.y + 1, bb.width - 2,
								bb.height - 2);
					}
					Graphics2DFallback.strategy.setStroke(g, null);
					// fix clipping
					bb.width++;
					bb.height++;

					// Add the bar to clip map
					clipList.add(i, bb);
					if (!chart().isDraftMode()) {
						// Hotspots are limited to the projection area. Hotspots and labels are
						// skipped in draft mode.
						hotspotarea.mapEntity(entity, pa.intersection(bb));

						if (model instanceof ChartDataModelAnnotations) {
							ChartDataModelAnnotations dm = (ChartDataModelAnnotations) model;
							String label = dm.getLabelAt(i);
							if (label != null) {
								painter.setText(label);
								String labelGroup = "label." + i;
								g.setColor(style.getForeground(labelGroup));
								g.setFont(style.getFont(labelGroup));
								Graphics2DFallback.strategy.setHints(g, style
												.getRenderingHints());

								Rectangle labelBounds = brc.getLabelBounds(painter.getMinimumSize(g));
								// Labels with empty bounds are neither painted nor added to the
								// clip list.
								if (!labelBounds.isEmpty()) {
									clipList.add(i, labelBounds);
									painter.paint(g, pa.intersection(labelBounds));
								}
							}
						}
						
					}
				}
			}
			i++;
		}
	}

	protected final void drawPolygonBars(Graphics g, RenderContext rc) {
		HotSpotMap hotspotarea = chart().container().getHotSpotMap();

		int count = model.getValueCount();
		int i = 0;
		while (i < count) {
			// Entries with any null coordinate are skipped, and no null marker is drawn for them.
			if ((model.getXValueAt(i) != null)
					&& (model.getYValueAt(i) != null)
					&& (model.getZValueAt(i) != null)) {
				// Check if the bar should really be visible.
				BarRenderContext brc = rc.getBarContext(i);
				if (!(brc.originX + rc.barSpan < 0) && !(brc.originX > 1)) {

					Polygon bb = brc.getBarPolygon();
					String elemName = "" + i;
					// The composite applies to the fill only and is reset before the outline.
					Graphics2DFallback.strategy.setComposite(g, style
									.getComposite(elemName));
					g.setColor(style.getColor(elemName, "fill"));
					g.fillPolygon(bb);
					Graphics2DFallback.strategy.setComposite(g, null);
					Graphics2DFallback.strategy.setStroke(g, style
							.getStroke(elemName));
					g.setColor(style.getColor(elemName, "outline"));
					g.drawPolygon(bb);
					Graphics2DFallback.strategy.setStroke(g, null);
					// Add the bar to hotspot map
					if (!chart().isDraftMode()) {
						// Create a ChartEntity
						ChartEntity entity = getBarEntity(i);
						hotspotarea.mapEntity(entity, bb);
					}
				}
			}
			i++;
		}
	}

	/**
	 * Adapter exposing the X and Y values of a 3D data model as a 2D data model.
	 */
	private static class ModelAdapter_3Dto2D implements ChartDataModel2D,
			ChartDataModelAnnotations, Serializable {
		private ChartDataModel3D model;

		ModelAdapter_3Dto2D(ChartDataModel3D model) {
			this.model = model;
		}

		public int getValueCount() {
			return model.getValueCount();
		}

		public Object getXValueAt(int index) {
			return model.getXValueAt(index);
		}

		public Object getYValueAt(int index) {
			return model.getYValueAt(index);
		}

		public void addListener(ChartDataModelListener listener) {
			model.addListener(listener);
		}

		public void removeListener(ChartDataModelListener listener) {
			model.removeListener(listener);
		}

		/**
		 * ChartDataModelAnnotations interface
		 * 
		 * @return String
		 */
		public String getDescriptionAt(int index) {
			if (model instanceof ChartDataModelAnnotations) {
				return ((ChartDataModelAnnotations) model).getDescriptionAt(index);
			}
			// Without annotations the description is the text of the Y value, or null for a null Y.
			return model.getYValueAt(index) == null ? null : model.getYValueAt(index).toString();
		}

		/**
		 * ChartDataModelAnnotations interface
		 * 
		 * @return String
		 */
		public String getLabelAt(int index) {
			if (model instanceof ChartDataModelAnnotations) {
				return ((ChartDataModelAnnotations) model).getLabelAt(index);
			}
			return null;
		}

	}

}
