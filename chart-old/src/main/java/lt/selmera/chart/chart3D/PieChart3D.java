/*
 * Renders a one-dimensional data model as a 3D pie. Each slice spans an angle proportional to its
 * value and is built as top, bottom and side polygons through two plane mappers and the shared
 * projector. paintChart drives paintPie, which clears this chart's hot spots, calls
 * addSliceSurfaces for each slice, and paints bottoms, depth-sorted sides and then tops. Outside
 * draft mode it also records per-segment hot-spot polygons and lays out labels. A press inside the
 * bounds starts a drag whose horizontal movement resizes pieRadius, and the mouse and model
 * listeners are attached only between activate and deactivate.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.ChartDataModel1D;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.chart3D.engine.AmbientSurfaceColor;
import lt.selmera.chart.chart3D.engine.Area3D;
import lt.selmera.chart.chart3D.engine.Area3DSet;
import lt.selmera.chart.chart3D.engine.Environment3D;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.chart3D.engine.Point3DArray;
import lt.selmera.chart.chart3D.engine.Polygon3D;
import lt.selmera.chart.chart3D.engine.PolygonBuffer;
import lt.selmera.chart.chart3D.engine.Rectangle3D;
import lt.selmera.chart.chart3D.engine.Vector3D;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendBoxSymbol;
import lt.selmera.chart.legend.LegendSymbol;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.TextLabelBase;
import lt.selmera.util.ArrayUtils;
import lt.selmera.util.ObjectArray;

public class PieChart3D extends AbstractChart implements ChartDataModelListener
{
	/**
	 * Radius in the mappers' unit plane, where the pie is centred at (0.5, 0.5); setPieRadius and
	 * dragging keep it within 0.1..1.0.
	 */
	protected double pieRadius = 0.6;
	/**
	 * Scales the angular step between rim vertices; addSliceSurfaces divides it by the square root
	 * of the projected size, so larger values give coarser rims.
	 */
	private double sliceSmoothness = 0.9;
	private MouseListener pressListener;
	private MouseMotionListener dragListener;
	/**
	 * Point of the previous press or in-bounds drag; null means no drag is in progress, and
	 * mouseDragged then ignores motion.
	 */
	private Point lastPoint = null;
	private boolean dragging;
	private boolean zoomEnabled = true;

	protected Projector3D projector;
	private CircularLabelLayouter labelLayouter = new CircularLabelLayouter();

	/**
	 * Source of slice values; every value must be a Number, since painting casts each one.
	 */
	protected final ChartDataModel1D model;
	public final PlaneMapper topMapper;
	public final PlaneMapper bottomMapper;

	public PieChart3D(ChartDataModel1D model)
	{
		// Default mappers built with 0.5 and 0.4 supply the top and bottom planes of the pie.
		this(model, new PlaneMapper3DZ(0.5), new PlaneMapper3DZ(0.4));
	}

	public PieChart3D(ChartDataModel1D model, PlaneMapper topMapper, PlaneMapper bottomMapper)
	{
		style.setTag(decodeString(""));

		// The field is typed as Projector3D but configured through the concrete SimpleProjector3D,
		// so the cast on the next line depends on this assignment.
		projector = new SimpleProjector3D();
		((SimpleProjector3D) projector).setElevationAngle(0.5);

		this.model = model;
		this.topMapper = topMapper;
		this.bottomMapper = bottomMapper;

		pressListener = new MouseAdapter()
		{
			public void mousePressed(MouseEvent event)
			{
				if (!zoomEnabled)
					return;

				// Presses outside the chart bounds do not start a drag, so clicks elsewhere in the
				// container leave the radius alone.
				if (!getBounds().contains(event.getPoint()))
					return;

				lastPoint = event.getPoint();
				dragging = true;
			}

			public void mouseReleased(MouseEvent event)
			{
				// Releasing anywhere ends the drag, even outside the bounds.
				lastPoint = null;
				dragging = false;
			}
		};
		dragListener = new MouseMotionAdapter()
		{
			public void mouseDragged(MouseEvent event)
			{
				if (lastPoint == null)
					return;

				// Motion outside the bounds is ignored without updating lastPoint, so the next
				// in-bounds event measures from the last in-bounds point.
				if (!getBounds().contains(event.getPoint()))
					return;

				projector();

				Rectangle bounds = getBounds();
				Point thisPoint = event.getPoint();
				// Horizontal movement as a fraction of chart width: moving 50 px right in a 500 px
				// wide chart gives dx = 0.1, growing the radius by 0.1 before clamping.
				double dx = (thisPoint.x - lastPoint.x) / (double) bounds.width;
				lastPoint.x = thisPoint.x;
				lastPoint.y = thisPoint.y;

				if (dragging)
				{
					pieRadius += dx;
					if (pieRadius < 0.1)
						pieRadius = 0.1;
					if (pieRadius > 1.0)
						pieRadius = 1;

					repaint();
				}

				// Marks the event as consumed for any later listener that checks isConsumed.
				event.consume();
			}
		};
	}

	public PieChart3D(ChartDataModel2D data)
	{
		this(data, new PlaneMapper3DZ(0.5), new PlaneMapper3DZ(0.4));
	}

	public PieChart3D(ChartDataModel2D data, PlaneMapper topMapper, PlaneMapper bottomMapper)
	{
		// The adapter reads Y values as slice values and X values as labels, so both 2D
		// constructors end in the 1D constructor.
		this(new ModelAdapter_2Dto1D(data), topMapper, bottomMapper);
	}

	public Projector projector()
	{
		return projector;
	}

	public void enableZooming(boolean mode)
	{
		this.zoomEnabled = mode;
	}

	/**
	 * Values below 0.1 become 0.1, values above 1.0 become 1.0, and other values are stored
	 * unchanged.
	 */
	public void setPieRadius(double radius)
	{
		pieRadius = radius;
		if (pieRadius < 0.1)
			pieRadius = 0.1;

		if (pieRadius > 1.0)
		{
			pieRadius = 1.0;
			return;
		}
	}

	public double getPieRadius()
	{
		return pieRadius;
	}

	/**
	 * Not clamped; a level of zero makes the step zero, so each slice gets only its start and end
	 * rim vertices.
	 */
	public void setSliceSmoothnessLevel(double level)
	{
		this.sliceSmoothness = level;
	}

	public double getSliceSmoothnessLevel()
	{
		return sliceSmoothness;
	}

	/**
	 * Returns one slot per value; slots stay null for values without a label, and all stay null
	 * when the model has no annotations.
	 */
	public Legend.Entry[] createLegendEntries()
	{
		Legend.Entry[] entries = new Legend.Entry[model.getValueCount()];
		if (!(model instanceof ChartDataModelAnnotations))
			return entries;

		for (int i = 0; i < entries.length; i++)
		{
			String text = ((ChartDataModelAnnotations) model).getLabelAt(i);
			if (text == null)
				continue;

			// The symbol uses the slice's sub-style keyed by its index and is linked to the same
			// entity that the slice's hot spots map.
			LegendSymbol symbol = new LegendBoxSymbol(style.getSubStyle("" + i));
			symbol.setReferencedEntity(getSegmentEntity(i));
			entries[i] = new Legend.Entry(text, symbol);
		}

		return entries;
	}

	public ChartEntity getSegmentEntity(int segment)
	{
		return new IndexedChartElementEntity(this, model, segment);
	}

	/**
	 * Any model change triggers a full repaint, which rebuilds all geometry and hot spots.
	 */
	public void modelChanged(ChartDataModelChangeEvent event)
	{
		repaint();
	}

	/**
	 * Listeners are registered only while active; deactivate removes the same instances, so
	 * pressListener and dragListener must stay the same objects between the two calls.
	 */
	public void activate()
	{
		super.activate();

		container().addMouseListener(pressListener);
		container().addMouseMotionListener(dragListener);
		model.addListener(this);
	}

	public void deactivate()
	{
		container().removeMouseListener(pressListener);
		container().removeMouseMotionListener(dragListener);
		model.removeListener(this);

		super.deactivate();
	}

	/**
	 * Sums every value, including those too small to draw; each is cast to Number, so a
	 * non-numeric value throws ClassCastException.
	 */
	private double totalValue()
	{
		double total = 0;
		for (int i = 0; i < model.getValueCount(); ++i)
			total += ((Number) model.getValueAt(i)).doubleValue();
		return total;
	}

	/**
	 * In draft mode antialiasing is switched off after the style's hints are applied, and paintPie
	 * skips composites, rim faces, hot spots and labels.
	 */
	public void paintChart(Graphics g)
	{
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
		if (draftMode)
			Graphics2DFallback.strategy.setAntialiasing(g, false);

		this.paintPie(g, draftMode);
	}

	private void paintPie(Graphics g, boolean draftMode)
	{
		Environment3D environment = new Environment3D(projector);
		environment.setLightVector(new Vector3D(2, 0, 1));

		HotSpotMap hotspotMap = container().getHotSpotMap();
		// Hot spots are cleared before the zero-total check, so an empty or all-zero model leaves
		// no stale regions.
		hotspotMap.clearEntity(this);

		double total = totalValue();
		if (total == 0)
			return;

		Area3DSet sideAreas = new Area3DSet();
		Area3DSet topAreas = new Area3DSet();
		Area3DSet bottomAreas = new Area3DSet();

		double angle = 0;
		Color sliceColor = style.getColor(decodeString(""));
		int size = model.getValueCount();
		for (int i = 0; i < size; ++i)
		{
			double value = ((Number) model.getValueAt(i)).doubleValue();
			// Example: a value of 25 out of a total of 100 gives 0.25 · 2π = π/2 radians, or 90
			// degrees; slices are laid out one after another from angle 0.
			double angleSize = (value / total) * (2 * Math.PI);
			// sliceAngle keeps the start, while angle advances even for skipped slices, so later
			// slices keep their positions.
			double sliceAngle = angle;
			angle += angleSize;

			// slices narrower than half a degree are not drawn
			double sliceAngleDegrees = (angleSize / Math.PI / 2) * 360;
			// The same as a value below 1/720 of the total; paintLabels applies the same test, so
			// skipped slices get no label.
			if (sliceAngleDegrees < 0.5)
				continue;

			Color topColor;
			// When the slice's flag equals 1, the style's foreground and background replace the
			// per-slice colours.
			if (style.getFlag(i + "", decodeString("")) == 1)
			{
				sliceColor = style.getForeground(decodeString(""));
				topColor = style.getBackground(decodeString(""));
			} else
			{
				sliceColor = style.getColor(decodeString(""));
				topColor = style.getColor(i + "", decodeString(""));
			}

			// The Integer index becomes the tag of the slice's polygons, and the hot-spot pass
			// casts it back to find the segment; rim faces are built only outside draft mode.
			addSliceSurfaces(0.5, 0.5, pieRadius, sliceAngle, angleSize, topColor, sliceColor, new Integer(i), topAreas, sideAreas,
					bottomAreas, !draftMode);
		}

		// Bottoms are drawn first, then sides, then tops, so later surfaces paint over earlier
		// ones; the style name here is the polygon's position in the set.
		for (int i = 0; i < bottomAreas.size(); ++i)
		{
			String styleName = "" + i;
			if (style.getFlag(styleName, decodeString("")) != 1)
				Graphics2DFallback.strategy.setStroke(g, style.getStroke(styleName));
			else
				Graphics2DFallback.strategy.setStroke(g, style.getStroke(decodeString("")));

			if (!draftMode)
				Graphics2DFallback.strategy.setComposite(g, style.getComposite(styleName));

			((Polygon3D) bottomAreas.polygonAt(i)).draw(g, environment);

			// Resetting stroke and composite after each polygon keeps one slice's settings from
			// leaking into the next.
			Graphics2DFallback.strategy.setStroke(g, null);
			Graphics2DFallback.strategy.setComposite(g, null);
		}

		// Sides from all slices are depth-sorted together, since faces of neighbouring slices
		// interleave in depth.
		Area3D[] areasList = sideAreas.toZSortedArray();
		for (int i = 0; i < areasList.length; ++i)
		{
			// a face takes the style of its slice; the untagged radial faces take the series' own
			Object slice = areasList[i].tag;
			String styleName = slice == null ? "." : "" + slice;
			if (style.getFlag(styleName, decodeString("")) != 1)
				Graphics2DFallback.strategy.setStroke(g, style.getStroke(styleName));
			else
				Graphics2DFallback.strategy.setStroke(g, style.getStroke(decodeString("")));

			if (!draftMode)
				Graphics2DFallback.strategy.setComposite(g, style.getComposite(styleName));

			areasList[i].draw(g, environment);

			Graphics2DFallback.strategy.setStroke(g, null);
			Graphics2DFallback.strategy.setComposite(g, null);
		}

		// Tops get no composite, unlike bottoms and sides.
		for (int i = 0; i < topAreas.size(); ++i)
		{
			String styleName = "" + i;
			if (style.getFlag(styleName, decodeString("")) != 1)
				Graphics2DFallback.strategy.setStroke(g, style.getStroke(styleName));
			else
				Graphics2DFallback.strategy.setStroke(g, style.getStroke(decodeString("")));

			((Polygon3D) topAreas.polygonAt(i)).draw(g, environment);

			Graphics2DFallback.strategy.setStroke(g, null);
			Graphics2DFallback.strategy.setComposite(g, null);
		}

		if (!draftMode)
		{
			// Indexed by segment, not by position in topAreas; slots for skipped slices stay null
			// and are never mapped.
			PolygonBuffer[] hotspotBuffers = new PolygonBuffer[size];
			for (int i = 0; i < topAreas.size(); ++i)
			{
				Polygon3D sliceTop = (Polygon3D) topAreas.polygonAt(i);
				Integer segmentIndex = (Integer) sliceTop.tag;
				Polygon p = sliceTop.project(environment);
				hotspotBuffers[segmentIndex.intValue()] = new PolygonBuffer(p);
			}

			for (int i = 0; i < areasList.length; ++i)
			{
				Integer segmentIndex = (Integer) areasList[i].tag;
				// Untagged faces are the radial sides, which are left out of the hot-spot shapes.
				if (segmentIndex == null)
					continue;

				// Back-facing rim faces are skipped, so only visible faces extend a slice's
				// clickable region.
				if (areasList[i].isBackface(environment))
					continue;

				Polygon p = areasList[i].project(environment);
				// Every drawn slice stored its top polygon first, so each tagged face finds a
				// non-null buffer.
				hotspotBuffers[segmentIndex.intValue()].appendPolygon(p);
			}

			for (int i = 0; i < hotspotBuffers.length; ++i)
			{
				if (hotspotBuffers[i] == null)
					continue;

				hotspotMap.mapEntity(getSegmentEntity(i), hotspotBuffers[i].getPolygon());
			}
		}

		if (!draftMode)
			paintLabels(g);
	}

	/**
	 * Builds one slice from a centre vertex and rim vertices running from sliceAngle to sliceAngle
	 * + angleSize on both planes, each transformed by the projector. Rim points use sin for x and
	 * cos for y around (x0, y0). The first pass adds the radial side face at the start angle.
	 * Later passes add rim faces tagged with xXXX, but only when detailedSides is set. The vertex
	 * lists then become the tagged bottom and top polygons.
	 */
	private void addSliceSurfaces(double x0, double y0, double radius,
	                              double sliceAngle, double angleSize,
	                              Color topColor, Color sideColor,
	                              Object xXXX,
	                              Area3DSet addTopArea, Area3DSet addSideArea, Area3DSet addBottomArea,
	                              boolean detailedSides)
	{
		AmbientSurfaceColor topColorMat = new AmbientSurfaceColor(topColor, 0.9f);
		AmbientSurfaceColor sideColorMat = new AmbientSurfaceColor(topColor, 0.4f);

		Point3DArray topVertices = new Point3DArray();
		Point3DArray bottomVertices = new Point3DArray();

		// The centre vertices start both fan polygons and serve as the previous corners of the
		// first side face.
		Point3D top = (Point3D) topMapper.map(x0, y0);
		Point3D bottom = (Point3D) bottomMapper.map(x0, y0);
		projector.transform(top);
		projector.transform(bottom);
		topVertices.addPoint(top);
		bottomVertices.addPoint(bottom);

		double step, currentAngle;

		Point p = projector.project(topMapper.map(x0, y0));
		// The distance from the projected centre to the projected corner at (x0 - radius, y0 -
		// radius) measures the pie's on-screen size.
		Point p2 = projector.project(topMapper.map(x0 - radius, y0 - radius));

		// angular step shrinks as the projected pie grows
		double level = Math.sqrt((p.x - p2.x) * (p.x - p2.x) + (p.y - p2.y) * (p.y - p2.y)) * radius;
		// Example: a level of 100 with smoothness 0.9 gives step = 0.9 / √100 = 0.09 radians; a
		// level of zero gives a step of zero.
		if (level == 0)
			step = 0;
		else
		{
			double s = sliceSmoothness;
			s /= Math.sqrt(level);
			step = s;
		}

		currentAngle = sliceAngle;
		double lastAngle = sliceAngle + angleSize;
		int iteration = 0;
		// Each pass adds one vertex pair, and the loop ends on the pass whose angle equals
		// lastAngle; the clamp below makes that equality reachable.
		for (; ; )
		{
			double xCenter = x0 + radius * Math.sin(currentAngle), yCenter = y0 + radius * Math.cos(currentAngle);
			Point3D topPoint = (Point3D) topMapper.map(xCenter, yCenter);
			projector.transform(topPoint);
			topVertices.addPoint(topPoint);
			Point3D bottomPoint = (Point3D) bottomMapper.map(xCenter, yCenter);
			projector.transform(bottomPoint);
			bottomVertices.addPoint(bottomPoint);

			// the first face is the radial side from the centre; the rest are rim faces
			if (detailedSides || iteration == 0)
			{
				// Corners run bottom, new bottom, new top, top, so each face spans from the
				// previous angle to the current one; on the first pass the previous corners are
				// the centre, which makes the radial face.
				Rectangle3D uberlipas = new Rectangle3D(bottom, bottomPoint, topPoint, top,
				        iteration == 0 ? sideColorMat : topColorMat, iteration == 0 ? sideColor : null);

				if (iteration != 0)
					uberlipas.tag = xXXX;

				addSideArea.addPolygon(uberlipas);
			}
			// The current rim points become the previous corners of the next face.
			top = topPoint;
			bottom = bottomPoint;

			if (currentAngle == lastAngle)
				break;

			// After the first rim vertex, angles advance by whole steps. For the alignment below,
			// a start of 1.0 with a step of 0.3 gives 1.0/0.3 = 3.33, fraction 0.33, so 1.0 − 0.1
			// + 0.3 = 1.2, the next multiple of 0.3; slices in one paint share the step and
			// therefore share rim angles.
			if (iteration != 0)
				currentAngle += step;
			else if (step == 0)
				currentAngle = lastAngle;
			else
			{
				// align the second vertex to a multiple of the step
				currentAngle = currentAngle - (currentAngle / step - Math.floor(currentAngle / step)) * step +
				        step;
			}

			// Clamping puts the last vertex exactly on the slice end, which ends the loop on the
			// next pass.
			if (currentAngle > lastAngle)
				currentAngle = lastAngle;

			iteration++;
		}

		// The bottom and top fans get the same tag and colours; only their vertex planes differ.
		Polygon3D poly = new Polygon3D(bottomVertices.toArray(),
		        sideColorMat, sideColor);
		poly.tag = xXXX;
		addBottomArea.addPolygon(poly);

		poly = new Polygon3D(topVertices.toArray(),
		        sideColorMat, sideColor);
		poly.tag = xXXX;
		addTopArea.addPolygon(poly);
	}

	/**
	 * Labels only annotated models. Slice angles are recomputed as in paintPie, so both skip the
	 * same narrow slices.
	 */
	private void paintLabels(Graphics g)
	{
		HotSpotMap hotspotMap = container().getHotSpotMap();
		if (!(model instanceof ChartDataModelAnnotations))
			return;

		// Called only after paintPie's zero-total check, so total is non-zero here.
		double total = totalValue();
		double angle = 0;

		ObjectArray labels = new ObjectArray();
		Point centerTop = projector().project(topMapper.map(0.5, 0.5));
		Point centerBottom = projector().project(bottomMapper.map(0.5, 0.5));

		for (int i = 0; i < model.getValueCount(); ++i)
		{
			double value = ((Number) model.getValueAt(i)).doubleValue();
			double angleSize = (value / total) * (2 * Math.PI);
			angle += angleSize;

			double sliceAngleDegrees = (angleSize / Math.PI / 2) * 360;
			if (sliceAngleDegrees < 0.5)
				continue;

			String text = ((ChartDataModelAnnotations) model).getLabelAt(i);
			if (text == null)
				continue;

			// pick the rim point, among three inside the slice, closest horizontally to the pie centre
			Point segmentPoint = null;
			Point linkPoint = null;
			for (int x = 1; x < 4; ++x)
			{
				// Test angles lie one, two and three quarters of the slice back from its end: for
				// a slice ending at π with size π/2, these are 7π/8, 3π/4 and 5π/8.
				double testAngle = angle - (angleSize / 4) * x;
				Point p0 = projector().project(bottomMapper.map(0.5 + pieRadius * Math.sin(testAngle), 0.5 + pieRadius * Math.cos(testAngle)));
				Point p1 = projector().project(topMapper.map(0.5 + pieRadius * Math.sin(testAngle), 0.5 + pieRadius * Math.cos(testAngle)));

				// A bottom rim point above the bottom centre lies on the far half, so the top rim
				// point and top centre are used there; otherwise the bottom ones are.
				Point segmentCornerPoint = (p0.y < centerBottom.y) ? p1 : p0;
				Point attachPoint = (p0.y < centerBottom.y) ? centerTop : centerBottom;

				// Each candidate's horizontal distance is measured to the previously chosen link
				// point; the first candidate is always taken.
				if (linkPoint != null && Math.abs(segmentCornerPoint.x - linkPoint.x) >= Math.abs(segmentPoint.x - linkPoint.x))
					continue;

				segmentPoint = segmentCornerPoint;
				linkPoint = attachPoint;
			}
			String styleName = decodeString("") + i;
			java.awt.Font labelFont = style.getFont(styleName);

			FontMetrics fm = g.getFontMetrics(labelFont);
			int height = fm.getHeight();
			// The width includes a space on each side of the text.
			int width = fm.stringWidth(" " + text + " ");

			// Labels go left of the rim point when it lies at or left of the link point, and right
			// otherwise; far-half labels sit two line heights above it, near-half ones one line
			// height below.
			int xOffset = (segmentPoint.x <= linkPoint.x) ? segmentPoint.x - width : segmentPoint.x;
			int yOffset = (linkPoint == centerTop) ? segmentPoint.y - height * 2 : segmentPoint.y + height;

			Rectangle labelRect = new Rectangle(xOffset, yOffset, width, height);
			labels.addElement(new Label(i, text, labelFont, labelRect, segmentPoint, linkPoint));
		}

		// Layout may move labels before painting, and each painted label's final bounds become a
		// hot spot for its segment.
		Label[] foo = new Label[labels.size()];
		labels.toArray(foo);
		labelLayouter.layout(foo);
		for (int i = 0; i < foo.length; i++)
		{
			Label label = foo[i];
			if (label != null)
			{
				foo[i].paint(g);
				hotspotMap.mapEntity(getSegmentEntity(foo[i].segmentIndex), foo[i].labelBounds);
			}
		}
	}

	/**
	 * XORs each character with a key that cycles through five fixed values by position, so
	 * applying it twice returns the input.
	 */
	private static String decodeString(String s)
	{
		char[] target = s.toCharArray();
		int targetLength = target.length;
		for (int i = 0, seed = 0; i < targetLength; ++i, ++seed, seed %= 5)
		{
			char nextKey = (char)
			        (seed == 0 ? 0x6a :
			         seed == 1 ? 0x1a :
			         seed == 2 ? 0x72 :
			         seed == 3 ? 0x3b :
			                         0x4a);

			target[i] ^= nextKey;
		}
		return new String(target);
	}

	/**
	 * One placed label: labelBounds is the text box, anchorPoint the rim point, and targetPoint
	 * the pie centre it was measured against. expandedBounds also covers the anchor, so a label
	 * crossing another's leader start counts as overlapping.
	 */
	private class Label extends TextLabelBase
	{
		Rectangle labelBounds, expandedBounds;
		Point anchorPoint, targetPoint;
		int segmentIndex;

		Label(int segmentIndex, String ignore_text, java.awt.Font font, Rectangle bounds, Point anchor, Point target)
		{
			super(ignore_text, font);
			this.labelBounds = bounds;
			this.anchorPoint = anchor;
			this.targetPoint = target;
			this.segmentIndex = segmentIndex;

			expandedBounds = new Rectangle(bounds);
			expandedBounds.add(anchor);
		}

		public void paint(Graphics g)
		{
			g.setColor(Color.black);
			// The leader runs from the rim point to the label's bottom corner on the side facing
			// it, and the text is then underlined along the bottom edge.
			g.drawLine(anchorPoint.x, anchorPoint.y,
			        (anchorPoint.x > targetPoint.x) ?
			        labelBounds.x :
			        labelBounds.x + labelBounds.width,
			        labelBounds.y + labelBounds.height);
			drawText(g, labelBounds);
			g.drawLine(labelBounds.x, labelBounds.y + labelBounds.height,
			        labelBounds.x + labelBounds.width, labelBounds.y + labelBounds.height);
		}

		public boolean overlaps(Label other)
		{
			return labelBounds.intersects(other.expandedBounds);
		}

		/**
		 * A label whose anchor lies above its target moves up until its bottom edge meets the top
		 * of the other's expanded bounds, and its expandedBounds grows to keep the anchor covered.
		 * Any other label moves down so it starts at the bottom of the other's expanded bounds.
		 */
		public void shiftVertically(Label other)
		{
			if (anchorPoint.y < targetPoint.y)
			{
				int levelDown = labelBounds.y - other.expandedBounds.y + labelBounds.height;
				labelBounds.y -= levelDown;
				expandedBounds.y -= levelDown;
				expandedBounds.height += levelDown;
				return;
			}

			int levelDown = other.expandedBounds.y + other.expandedBounds.height - labelBounds.y;
			labelBounds.y += levelDown;
			expandedBounds.height += levelDown;
		}

		/**
		 * Signed horizontal distance from the centre point; its magnitude sets the layout order.
		 */
		public int getHorizontalOffset()
		{
			return anchorPoint.x - targetPoint.x;
		}
	}

	public class CircularLabelLayouter
	{
		public void layout(Label[] labels)
		{
			sortLabels(labels);
			resolveOverlaps(labels);
		}

		/**
		 * Sorts in descending order of absolute horizontal offset: a label 80 px from the centre
		 * is placed before one 20 px away.
		 */
		protected int compareLabels(Label item0, Label item1)
		{
			return Math.abs(item1.getHorizontalOffset()) - Math.abs(item0.getHorizontalOffset());
		}

		private void sortLabels(Label[] labels)
		{
			ArrayUtils.sort(labels, new ArrayUtils.Comparator()
			{
				public int compare(Object o1, Object o2)
				{
					if (o1 == o2)
						return 0;
					// Nulls sort to the end.
					if (o1 == null)
						return 1;
					if (o2 == null)
						return -1;

					return compareLabels((Label) o1, (Label) o2);
				}
			});
		}

		/**
		 * Each label is checked against every label before it in sorted order and shifted on
		 * overlap, while the earlier labels stay where they are.
		 */
		private void resolveOverlaps(Label[] labels)
		{
			for (int i = 0; i < labels.length; i++)
			{
				Label label = labels[i];
				if (label == null)
					continue;

				// after a shift, recheck against all earlier labels
				for (int j = i - 1; j >= 0; j--)
				{
					if (label.overlaps(labels[j]))
					{
						label.shiftVertically(labels[j]);
						// Setting j to i makes the decrement restart the scan at i − 1.
						j = i;
					}
				}
			}
		}
	}

	/**
	 * Exposes a 2D model as 1D: Y values become slice values and listeners pass straight to the 2D
	 * model. Annotations come from the 2D model when it has them, and otherwise from X values and
	 * percentages.
	 */
	private static class ModelAdapter_2Dto1D implements ChartDataModel1D, ChartDataModelAnnotations
	{
		private ChartDataModel2D model2D;

		ModelAdapter_2Dto1D(ChartDataModel2D model2d)
		{
			model2D = model2d;
		}

		public int getValueCount()
		{
			return model2D.getValueCount();
		}

		public Object getValueAt(int index)
		{
			return model2D.getYValueAt(index);
		}

		public void addListener(ChartDataModelListener l)
		{
			model2D.addListener(l);
		}

		public void removeListener(ChartDataModelListener l)
		{
			model2D.removeListener(l);
		}

		public String getDescriptionAt(int index)
		{
			if (this.model2D instanceof ChartDataModelAnnotations)
				return ((ChartDataModelAnnotations) this.model2D).getDescriptionAt(index);

			// Without annotations, the description is the value's share of the Y total as a
			// truncated percentage: 1 out of a total of 3 gives 33.
			double total = 0;
			for (int i = 0; i < model2D.getValueCount(); i++)
				total += ((Number) model2D.getYValueAt(i)).doubleValue();

			double v = ((Number) model2D.getYValueAt(index)).doubleValue();
			return (int) (v * 100 / total) + "";
		}

		public String getLabelAt(int index)
		{
			Object value;
			if (this.model2D instanceof ChartDataModelAnnotations)
				return ((ChartDataModelAnnotations) model2D).getLabelAt(index);
			else
			{
				value = model2D.getXValueAt(index);
				// A null X value gives no label, and paintLabels and createLegendEntries skip such
				// values.
				if (value == null)
					return null;
			}

			return value.toString();
		}
	}
}
