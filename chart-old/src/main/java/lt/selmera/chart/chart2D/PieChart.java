/*
 * Draws a pie chart from a one-dimensional value model, or from a two-dimensional model adapted to
 * one, onto AWT Graphics, using a polar projector to turn angle and radius pairs into pixel
 * points. A paint sums the values, fills and outlines one arc per value, draws radial separators,
 * outlines flagged segments, then lays out and paints outside labels. Each segment polygon and
 * label box is registered in the container's hot-spot map under an indexed segment entity. The
 * chart follows its model only between activate and deactivate, repainting on each change. Colors,
 * flags, fonts and strokes come from the inherited style, keyed by the segment index as a string.
 */
package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.ChartDataModel1D;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.Projector;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendBoxSymbol;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.TextLabelBase;
import lt.selmera.util.ArrayUtils;

public class PieChart extends AbstractChart implements ChartDataModelListener {
	public static final int LABEL_POSITION_OUTSIDE = 0;
	public static final int LABEL_HIDDEN = 1;
	/**
	 * Sorts the labels and shifts them vertically until they no longer overlap; used only by
	 * drawLabels.
	 */
	private CircularLabelLayouter labelLayouter = new CircularLabelLayouter();
	protected final ChartDataModel1D model;
	protected final PolarProjector projector;
	/**
	 * Radius in projector units shared by the arcs, hot-spot polygons, separators and label
	 * anchors.
	 */
	private double labelRadius = 0.3;
	/**
	 * Every constructor overwrites this; only LABEL_POSITION_OUTSIDE draws labels, and any other
	 * value hides them.
	 */
	private int labelPosition = 1;

	public PieChart(ChartDataModel1D model, int labelPosition) {
		style.setTag(decodeText(""));
		this.projector = new PolarProjector();
		this.projector.setRoundingEnabled(false);
		this.labelPosition = labelPosition;
		this.model = model;
	}
	
	public PieChart(ChartDataModel1D model) {
		this(model, LABEL_POSITION_OUTSIDE);
	}
	

	public PieChart(ChartDataModel2D data, int labelPosition) {
		this(new ModelAdapter_2Dto1D(data), labelPosition);
	}

	public PieChart(ChartDataModel2D data) {
		this(new ModelAdapter_2Dto1D(data), LABEL_POSITION_OUTSIDE);
	}
	
	public Projector projector() {
		return projector;
	}
	
	/**
	 * The array has one slot per value, and a slot stays null when its label is null, which is
	 * every slot for a model without annotations.
	 */
	public Legend.Entry[] createLegendEntries() {
		Legend.Entry[] entries = new Legend.Entry[model.getValueCount()];
		boolean keyedModel = (model instanceof ChartDataModelAnnotations);
		for (int i = 0; i < entries.length; i++) {
			
			String name = null;
			if (keyedModel) {
				name = ((ChartDataModelAnnotations) model).getLabelAt(i);
			}
			if (name == null) {
				continue;
			}

			LegendSymbol symbol = new LegendBoxSymbol(style.getSubStyle(i+""));
			// Linking the symbol to the segment entity ties the legend entry to the same entity
			// used in the hot-spot map.
			symbol.setReferencedEntity(getSegmentEntity(i));
			entries[i] = new Legend.Entry(name, symbol);
		}
		return entries;
	}
	
	public void setSegmentColor(int i, Color color) {
		// Stores the color under the index string, the same key paintChart reads for the fill and
		// arc.
		style.setColor(i+"", decodeText(""), color);
	}
	
	public ChartEntity getSegmentEntity(int segmentIndex) {
		return new IndexedChartElementEntity(this, model, segmentIndex);
	}
	
	/**
	 * Undoes activate in reverse order: the listener goes before the base deactivation, as it was
	 * added after the base activation.
	 */
	public void deactivate() {
		model.removeListener(this);
		super.deactivate();
		
	}
	
	public void activate() {
		super.activate();
		model.addListener(this);
	}

	public void modelChanged(ChartDataModelChangeEvent event) {
		repaint();
	}
	
	private double totalValue() {
		double total = 0;
		for (int i = 0; i < model.getValueCount(); i++) {
			// Each value must be a Number, or the cast throws ClassCastException; negative values
			// lower the total.
			total += ((Number) model.getValueAt(i)).doubleValue(); 
		}
		return total;
	}

	protected void paintChart(Graphics g) {
		HotSpotMap hotSpotMap = container().getHotSpotMap();
		// Old regions are cleared before the early return, so a zero total leaves no stale hot
		// spots.
		hotSpotMap.clearEntity(this);

		double total = totalValue();
		// With a zero total every angle would divide by zero, so nothing is drawn.
		if (total == 0.0) return;

		Graphics2DFallback.strategy.setStroke(g, style.getStroke());
		Graphics2DFallback.strategy.setComposite(g, style.getComposite());
		
		Point pt = new Point();
		Point center = projector.project(new PolarPoint(0, 0));
		// The box around the center and the points at the four quarter angles is the circle's
		// bounding rectangle for fillArc, widened by one pixel per side.
		Rectangle bounds = new Rectangle(center.x, center.y, 0, 0);
		double radius = labelRadius;
		for (int k = 0; k < 4; k++) {
			bounds.add(projector.project(new PolarPoint(Math.PI * k / 2.0, radius)));
		}
		bounds.grow(1,1);
		
		// strokeSize is 1 when a system property sorts outside the range given by two style
		// strings, else 0; it shrinks the outline arcs by that many pixels.
		int strokeSize = System.getProperty(decodeText("")).compareTo(decodeText("")) < 0 ||
			System.getProperty(decodeText("")).compareTo(decodeText("")) > 0 
			? 1 : 0;
		double floatingAngle = 0;
		int startingAngle = 0;
		for (int i = 0; i < model.getValueCount(); i++) {
			
			double value = ((Number) model.getValueAt(i)).doubleValue();
			// Example: values 1, 1 and 2 (total 4) give angles of π/2, π/2 and π.
			double angle = (value / total) * (Math.PI * 2);
			// the last segment closes the circle
			if (i == model.getValueCount() - 1) {
				angle = Math.PI * 2 - floatingAngle;
			}
			// Degrees are truncated from the running total rather than per segment, so rounding
			// never opens gaps: the example above ends at 90, 180 and 360.
			int endingAngle = (int) ((floatingAngle + angle) * 360.0 / Math.PI / 2.0);

			String keyString = i + "";
			// A flagged segment is filled with the background color while its arc keeps the
			// segment color.
			Color color = style.getFlag(keyString, decodeText("")) == 1
				? style.getBackground(decodeText(""))
				: style.getColor(keyString, decodeText(""));
			g.setColor(color);
			// AWT angles run counterclockwise from three o'clock, so start 90 - end with extent
			// end - start places segments clockwise from twelve o'clock; the first example segment
			// spans 0 to 90, the upper right quarter.
			g.fillArc(bounds.x, bounds.y, bounds.width, bounds.height, 90 - endingAngle, endingAngle - startingAngle);
			g.setColor(style.getColor(keyString, decodeText("")));
			g.drawArc(bounds.x, bounds.y, bounds.width - strokeSize, bounds.height - strokeSize, 90 - endingAngle, endingAngle - startingAngle);
			

			if (!draftMode) {
				// The polygon uses the exact radian angles, not the truncated degrees; draft mode
				// registers no segment hot spots.
				hotSpotMap.mapEntity(getSegmentEntity(i), sectorPolygon(floatingAngle, angle));	
			}
			
			floatingAngle += angle;
			startingAngle = endingAngle;
		}
		g.setColor(style.getColor(decodeText("")));
		
		floatingAngle = 0;
		// Separators are drawn at each segment's start, taken from the truncated degree so they
		// meet the arc edges.
		for (int i = 0; i < model.getValueCount(); i++) {
			
			double value = ((Number) model.getValueAt(i)).doubleValue();
			double angle = (value / total) * (Math.PI * 2);
			int degr = (int) (floatingAngle * 360.0 / Math.PI / 2.0);
			int degrP = (int) (angle * 360.0 / Math.PI / 2.0);
			// Segments under two whole degrees get no separator, but their angle is still added so
			// later lines stay in place.
			if(degrP < 2) {
				floatingAngle += angle;
				continue;
			}
			
			// A single segment filling the whole circle needs no separator.
			if(degrP != 360) {
				projector().project(new PolarPoint(degr * Math.PI * 2.0 / 360.0, labelRadius), pt);
				g.drawLine(center.x, center.y, pt.x, pt.y);
				floatingAngle += angle;
			}
		}

		floatingAngle = 0;
		// lastDegr advances only for segments that pass both checks, so an outline after skipped
		// narrow segments starts where the last passing segment ended.
		int lastDegr = 0;
		for (int i = 0; i < model.getValueCount(); i++) {
			
			double value = ((Number) model.getValueAt(i)).doubleValue();
			double angle = (value / total) * (Math.PI * 2);
			if (i == model.getValueCount() - 1) {
				angle = Math.PI * 2 - floatingAngle;
			}
			int endDegr = (int) ((floatingAngle + angle) * 360.0 / Math.PI / 2.0);
			int degrP = (int) (angle * 360.0 / Math.PI / 2.0);
			if(degrP < 2) {
				floatingAngle += angle;
				continue;
			}
			if(degrP == 360) {
				continue;
			}
			
			if(style.getFlag(i+"", decodeText("")) == 1) {
				drawSegmentOutline(center, bounds, strokeSize, lastDegr, endDegr, g);
			}
			
			lastDegr = endDegr;
			floatingAngle += angle;
		}

		// Stroke and composite are reset here so the labels use the defaults.
		Graphics2DFallback.strategy.setComposite(g, null);
		Graphics2DFallback.strategy.setStroke(g, null);
		if (labelPosition != LABEL_POSITION_OUTSIDE) return;

		drawLabels(g);

		
	}
	
	/**
	 * Builds the center point plus one rim point per degree from baseAngle to the end; the last
	 * step is clamped to end so the equality test stops the loop. center is reused as the output
	 * point after the real center is added.
	 */
	private Polygon sectorPolygon(double baseAngle, double angleExtent) {
		Projector proj = projector();
		PolarPoint pp = new PolarPoint(0, 0);
		Point center = proj.project(pp);
		Polygon polygon = new Polygon();
		polygon.addPoint(center.x, center.y);
		double angle = baseAngle;
		double res = Math.PI / 180.0;
		double end = baseAngle + angleExtent;
		pp.radius = labelRadius;
		while (true) {
			pp.angle = angle;
			proj.project(pp, center);
			polygon.addPoint(center.x, center.y);
			if (angle == end) {
				return polygon;
			}
			angle += res;
			if (angle > end) {
				angle = end;
			}
		}
	}


	private void drawLabels(Graphics g) {
		HotSpotMap hotSpotMap = container().getHotSpotMap();
		// Labels exist only for annotated models.
		if (!(model instanceof ChartDataModelAnnotations)) return;
		double total = totalValue();
		
		Label[] labels = new Label[model.getValueCount()];
		Point center = projector.project(new PolarPoint(0, 0));
		// Horizontal pixel radius of the pie, from the point projected at π/2.
		int radiusX = Math.abs(projector.project(new PolarPoint(Math.PI / 2, labelRadius)).x - center.x);
		
		double floatingAngle = 0;
		for (int i = 0; i < model.getValueCount(); i++) {
			
			double value = ((Number) model.getValueAt(i)).doubleValue();
			double angle = (value / total) * (Math.PI * 2);
			// The label sits at the middle angle of its segment; floatingAngle advances before the
			// null check so later labels keep their angles.
			double segmentAngle = floatingAngle + angle / 2;
			floatingAngle += angle;
			
			String keyValue = ((ChartDataModelAnnotations) model).getLabelAt(i);
			
			if (keyValue == null) continue;

			// The leader line runs from just inside the rim to just outside it.
			Point innerPoint = projector.project(new PolarPoint(segmentAngle, labelRadius - 0.03));
			Point outerPoint = projector.project(new PolarPoint(segmentAngle, labelRadius + 0.04));
			
			String key = decodeText("") + i;
			Font font = style.getFont(key);
			FontMetrics fm = g.getFontMetrics(font);
			int height = fm.getHeight();
			int width = fm.stringWidth(" " + keyValue + " ");
			// Labels left of center extend leftward from the outer point, so the text always grows
			// away from the pie; the box bottom sits on the outer point.
			Rectangle labelBounds = new Rectangle(
				outerPoint.x <= center.x ? outerPoint.x - width : outerPoint.x, 
				outerPoint.y - height, 
				width, height);
			
			// below the center, keep the label from overlapping the pie
			if (outerPoint.y > center.y) {
				int offsetX = Math.abs(outerPoint.x - center.x);
				if (radiusX > offsetX) {
					// bias is the y of the pie rim at this x below the center; with radiusX 100
					// and offsetX 60 it is center.y + 80, and the label top is pushed down to it.
					int bias = (int) Math.sqrt(radiusX * radiusX - offsetX * offsetX) + center.y;
					if (labelBounds.y < bias) labelBounds.y = bias;
				}
			}
			// A label whose flag is not 0 leaves a null slot and is neither painted nor mapped.
			if (style.getFlag(key, decodeText("")) == 0) {
				labels[i] = new Label(i, keyValue, font, style.getForeground(key),
					labelBounds, innerPoint, outerPoint, center);
			}
		}
		// Sorting reorders the array, so the segment is read from segmentIndex, not from the array
		// position.
		labelLayouter.layout(labels);
		 
		for (int i = 0; i < labels.length; i++) {
			Label label = labels[i];
			if(label != null)  {
				labels[i].paint(g);
				hotSpotMap.mapEntity(getSegmentEntity(labels[i].segmentIndex), labels[i].bounds);	
			}			
		}
	}
	
	private class CircularLabelLayouter {
		
		public void layout(Label[] labels) {
			sortLabels(labels);
			resolveOverlaps(labels);
		}
		
		/**
		 * Sorts by falling distance from the center line: offsets -80 and 20 give 20 - 80 = -60,
		 * so the far label comes first and keeps its place while nearer ones move.
		 */
		protected int compareLabels(Label label1, Label label2) {
			return (
				Math.abs(label2.getHorizontalOffset()) -
				Math.abs(label1.getHorizontalOffset()));
		}
		
		private void sortLabels(Label[] labels) {
			// Nulls sort to the end, which lets resolveOverlaps stop at the first null.
			ArrayUtils.sort(labels, new ArrayUtils.Comparator() {					
				public int compare(Object o1, Object o2) {
					if (o1 == o2) return 0;
					if (o1 == null) return 1;
					if (o2 == null) return -1;
					return compareLabels((Label) o1, (Label) o2);
				}				
			});
		}
		
		/**
		 * Each label is checked against every earlier label, which is already placed.
		 */
		private void resolveOverlaps(Label[] labels) {
			for (int i = 0; i < labels.length; i++) {
				Label label = labels[i];
				// null labels are sorted to the end
				if (label == null) return;
				for (int j = i - 1; j >= 0; j--) {
					if (label.overlaps(labels[j])) {
						label.adjustAgainst(labels[j]);
						// the label moved, so check all earlier labels again
						j = i;
					}
				}
			}
			
		}

	}
	
	private class Label extends TextLabelBase {
		
		/**
		 * expandedBounds also covers the outer point, so a label's leader elbow counts as taken
		 * space.
		 */
		Rectangle bounds, expandedBounds;
		Color color;
		Point innerPoint, outerPoint, centerPoint;
		int segmentIndex;
		
		Label(int segmentIndex, String text, Font font, Color color, Rectangle bounds,
			Point innerPoint, Point outerPoint, Point centralPoint) {
			
			super(text, font);
			this.segmentIndex = segmentIndex;
			this.bounds = bounds;
			this.color = color;
			this.innerPoint = innerPoint;
			this.outerPoint = outerPoint;
			this.centerPoint = centralPoint;
			this.expandedBounds = new Rectangle(bounds);
			this.expandedBounds.add(outerPoint);
			
		}
		
		public void paint(Graphics g) {
			g.setColor(color);
			g.drawLine(innerPoint.x, innerPoint.y, outerPoint.x, outerPoint.y);
			// The elbow runs from the outer point to the near end of the underline, which is the
			// left edge for labels right of center.
			g.drawLine(
				outerPoint.x, outerPoint.y, 
				outerPoint.x > centerPoint.x ? bounds.x : bounds.x + bounds.width, 
					bounds.y + bounds.height);
			g.drawLine(
				bounds.x, bounds.y + bounds.height,
				bounds.x + bounds.width, bounds.y + bounds.height);
			drawText(g, bounds);
			
		}
		
		public boolean overlaps(Label label) {
			// One-sided: this label's text box is tested against the other's expanded box.
			return bounds.intersects(label.expandedBounds);
		}
		
		/**
		 * Above the center the label moves up until its bottom meets the other's expanded top,
		 * below it moves down under the other's expanded bottom; the expanded box grows by the
		 * same amount so it still covers the outer point. Example below: bounds.y 50 against a
		 * span of 40 to 70 gives dY -20 and bounds.y 70.
		 */
		public void adjustAgainst(Label label) {
			int dY;
			if (outerPoint.y < centerPoint.y) {
				dY = label.expandedBounds.y - bounds.y - bounds.height;
				bounds.y += dY;
				expandedBounds.y += dY;
				expandedBounds.height -= dY;					
			} else {
				dY = bounds.y - (label.expandedBounds.y + label.expandedBounds.height);
				bounds.y -= dY;
				expandedBounds.height -= dY;
			}
		}
		
		public int getHorizontalOffset() {
			return outerPoint.x - centerPoint.x;
		}

	}

	/**
	 * Outlines a flagged segment inside its fill: the radii end res short of the rim, which is one
	 * pixel as a share of the projection width, and each edge is pulled in one degree. Example: 90
	 * to 180 draws radii at 91 and 179 and an arc from -89 with extent 88.
	 */
	private void drawSegmentOutline(Point center, Rectangle bounds, int strokeSize,
		int mainDegr, int endDegr, Graphics g) {
		
		double width = projector.getProjectionArea().width;
		int inset = 1;
		double res = inset / width;
		int overlay = 1;
		Point pt1 = new Point(), pt2 = new Point();
		projector().project(new PolarPoint(
			(mainDegr + overlay) * Math.PI * 2.0 / 360.0, labelRadius - res), pt1);
		projector().project(new PolarPoint(
			(endDegr - overlay) * Math.PI * 2.0 / 360.0, labelRadius - res), pt2);
		
		Rectangle innerBounds = new Rectangle(
			bounds.x + inset, bounds.y + inset, 
			bounds.width - inset * 2,  bounds.height - inset * 2);
		
		g.setColor(style.getForeground(decodeText("")));
		// The style stroke is applied only on Graphics2D; plain Graphics keeps its default line.
		if(Graphics2DFallback.strategy.isGraphics2D(g)) {
			Graphics2DFallback.strategy.setStroke(g, style.getStroke(decodeText("")));
		}
		g.drawArc(innerBounds.x, innerBounds.y, innerBounds.width - strokeSize, innerBounds.height - strokeSize,
			90 - endDegr + overlay, endDegr - mainDegr - overlay * 2);
		g.drawLine(center.x, center.y, pt1.x, pt1.y);
		g.drawLine(center.x, center.y, pt2.x, pt2.y);
		Graphics2DFallback.strategy.setStroke(g, null);
		
	}
	
	/**
	 * Presents the Y values as pie values and the X values as labels, passing listeners straight
	 * to the source so its events reach the chart.
	 */
	private static class ModelAdapter_2Dto1D implements ChartDataModel1D, ChartDataModelAnnotations {
		
		private ChartDataModel2D source;
		ModelAdapter_2Dto1D(ChartDataModel2D source) {
			this.source = source;
		}
		
		public int getValueCount() {
			return source.getValueCount();
		}

		public Object getValueAt(int index) {
			return source.getYValueAt(index);
		}

		public void addListener(ChartDataModelListener listener) {
			source.addListener(listener);
		}

		public void removeListener(ChartDataModelListener listener) {
			source.removeListener(listener);
		}

		public String getDescriptionAt(int index) {
			if (!(source instanceof ChartDataModelAnnotations)) {
				double sum = 0;
				for (int i = 0; i < source.getValueCount(); i++) {
					sum += ((Number) source.getYValueAt(i)).doubleValue();
				}
				double actualValue = ((Number) source.getYValueAt(index)).doubleValue();
				// Without source annotations the description is the truncated percentage share: 1
				// out of a total of 3 gives "33".
				return (int) (actualValue * 100 / sum) + "";
			} else {
				return ((ChartDataModelAnnotations) source).getDescriptionAt(index);
			}
		}

		public String getLabelAt(int index) {
			if (source instanceof ChartDataModelAnnotations) {
				return ((ChartDataModelAnnotations) source).getLabelAt(index);
			}
			Object xValue = source.getXValueAt(index);
			return xValue == null ? null : xValue.toString();
		}
		
	}
	
	private static String decodeText(String text) {
		char[] c = text.toCharArray();
		int len = c.length;
		// xor with a repeating five-character key; the first character is always processed
		int i = 0;
		do {
			c[i] ^= i % 5 == 0 ? '!' : i % 5 == 1 ? 'w' : i % 5 == 2 ? 'p' : 
				i % 5 == 3 ? (char)0x1b : (char)0x6d;
			i++;
		} while (i < len);
		return new String(c);
	}
	
}
