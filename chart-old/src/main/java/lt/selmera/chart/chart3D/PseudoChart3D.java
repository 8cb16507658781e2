/*
 * Draws a bar chart with a pseudo-3D look on a flat 2D projection: a shaded left wall, floor and
 * back wall offset by a depth vector, grid and scale lines on those faces, the other chart
 * objects, and then the 3D bar series. Each paint first runs layout, which places the axes and
 * shrinks the projection area, and then computeViewAngles, which reserves room for the depth
 * offset and solves for the working angles and total depth. paintChart turns those into the shared
 * depth vector and hands each bar group its angles and depth slot. Bar groups are cached in
 * seriesLayout and rebuilt only when the layout is invalid. The in-depth layout draws whole groups
 * from back to front, while the side-by-side layout collects individual bars per x value and draws
 * them in order of x position.
 */
package lt.selmera.chart.chart3D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.chart.AxisScale;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartObject;
import lt.selmera.chart.Grid;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.Projector;
import lt.selmera.chart.chart2D.Axis2DX;
import lt.selmera.chart.chart2D.Axis2DY;
import lt.selmera.chart.chart2D.PlaneMapper2D;
import lt.selmera.chart.chart2D.Point2D;
import lt.selmera.chart.chart2D.Projector2D;
import lt.selmera.chart.chart2D.SimpleProjector2D;
import lt.selmera.chart.chart3D.engine.Point3D;
import lt.selmera.chart.util.GradientPaintUtil;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.ArrayUtils;
import lt.selmera.util.ColorUtil;
import lt.selmera.util.ObjectArray;

public class PseudoChart3D extends MultiSeriesChartBase {

	protected final Projector2D projector;

	protected Axis2DX axisX;
	protected Axis2DY axisY;

	/**
	 * Offset, in normalized plane units, from the front face to the back face; rebuilt in
	 * paintChart and read by every bounds, face and grid method, so those run only after
	 * paintChart has set it.
	 */
	protected Point2D vector;
	/**
	 * Working angles produced by computeViewAngles; they can differ from angleX and angleY because
	 * they are solved to fit the space reserved for depth.
	 */
	protected float angleXWork, angleYWork;

	/**
	 * Defaults in radians, about 15 and 25 degrees; both setters clamp to the range 0 to pi/3.
	 */
	protected float angleX = (float) 0.2617994;
	protected float angleY = (float) 0.43633232;

	private int seriesCount = 0;
	/**
	 * relativeDepth is the depth probed when reserving space; totalDepth is recomputed on each
	 * paint by computeViewAngles.
	 */
	private float relativeDepth = 0.5f, totalDepth = 0.5f;

	/**
	 * Cached bar groups from BarSeriesLayouter; entries are BarSeries3D or StackedBarSeries3D, and
	 * the array order decides depth position and draw order.
	 */
	private Object[] seriesLayout = null;

	public static final int LAYOUT_IN_DEPTH = 0, LAYOUT_SIDE_BY_SIDE = 1;

	/**
	 * Any value other than LAYOUT_IN_DEPTH is treated as side by side in paintChart.
	 */
	private int layout = LAYOUT_IN_DEPTH;

	public PseudoChart3D(Projector2D projector) {
		style.setTag("chart2D");
		this.projector = projector;
	}

	public PseudoChart3D() {
		this(new SimpleProjector2D());
	}

	public Projector projector() {
		return projector;
	}

	public void setXAxis(Axis2DX axisX) {
		this.axisX = axisX;
		invalidate();
	}

	public void setYAxis(Axis2DY axisY) {
		this.axisY = axisY;
		invalidate();
	}

	/**
	 * Values below 0 become 0 and values above pi/3 become 1.0471976 (pi/3); layout is not
	 * invalidated, and the value is read again on the next paint.
	 */
	public void setRotationAngle(float angleX) {
		if (angleX < 0.0)
			angleX = 0;
		if (angleX > Math.PI / 3.0)
			angleX = 1.0471976f;
		this.angleX = angleX;
	}

	public void setElevationAngle(float angleY) {
		if (angleY < 0.0)
			angleY = 0;
		if (angleY > Math.PI / 3.0)
			angleY = 1.0471976f;
		this.angleY = angleY;
	}

	public float getRotationAngle() {
		return angleX;
	}

	public float getElevationAngle() {
		return angleY;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public int getLayout() {
		return layout;
	}

	/**
	 * Places the X axis in a strip along the bottom and the Y axis in a strip along the left, then
	 * sets the projection area to the bounds minus the larger of the space the axes take and the
	 * insets they ask for. Example: bounds (0,0,400,300), X axis height 30, Y axis width 40, no
	 * preferred insets: left inset 39, bottom 29, area (39,0,361,271); the strips overlap the area
	 * by one pixel.
	 */
	protected void layout(Graphics g) {
		// compute the required area
		Rectangle bounds = getBounds();
		Insets requiredInsets = new Insets(0, 0, 0, 0);
		Rectangle projectionArea = new Rectangle(bounds);
		if (axisX != null) {
			axisX.prepare(g);
			int height = axisX.getHeight();
			Rectangle axisRect = new Rectangle(bounds.x, bounds.y + bounds.height - height, bounds.width, height);
			axisX.setBounds(axisRect);
			Insets insets = axisX.getPreferredInsets();
			// The minus one keeps the axis line and the plot edge on the same pixel row.
			projectionArea.height -= height - 1;
			requiredInsets.left = Math.max(requiredInsets.left, insets.left);
			requiredInsets.right = Math.max(requiredInsets.right, insets.right);
		}
		if (axisY != null) {
			axisY.prepare(g);
			int width = axisY.getWidth();
			// At this point projectionArea.x still equals bounds.x, so the Y axis strip starts at
			// the left edge.
			Rectangle axisRect = new Rectangle(projectionArea.x, bounds.y, width, bounds.height);
			axisY.setBounds(axisRect);
			Insets insets = axisY.getPreferredInsets();
			projectionArea.x += width - 1;
			projectionArea.width -= width - 1;
			requiredInsets.top = Math.max(requiredInsets.top, insets.top);
			requiredInsets.bottom = Math.max(requiredInsets.bottom, insets.bottom);
		}
		requiredInsets.top = Math.max(projectionArea.y - bounds.y, requiredInsets.top);
		requiredInsets.left = Math.max(projectionArea.x - bounds.x, requiredInsets.left);
		requiredInsets.right = Math.max(bounds.x + bounds.width - projectionArea.x - projectionArea.width, requiredInsets.right);
		requiredInsets.bottom = Math.max(bounds.y + bounds.height - projectionArea.y - projectionArea.height, requiredInsets.bottom);
		projectionArea.x = bounds.x + requiredInsets.left;
		projectionArea.y = bounds.y + requiredInsets.top;
		projectionArea.width = bounds.width - requiredInsets.left - requiredInsets.right;
		projectionArea.height = bounds.height - requiredInsets.top - requiredInsets.bottom;

		// setup the projection
		projector.setProjectionArea(projectionArea);
		projector.prepare();

		// set up the axes
		if (axisX != null && axisY != null) {
			// The projected origin gives each axis the pixel where the other axis value is zero;
			// the Y axis coordinate is made relative to its own strip.
			Point tempPoint = projector().project(new Point2D(0.0, 0.0));
			axisY.setMappedValueCoord(tempPoint.x - requiredInsets.left - 1);
			tempPoint = projector().project(new Point2D(0.0, 0.0));
			axisX.setMappedValueCoord(tempPoint.y);
		}

		// compute the view angle parameters
		computeViewAngles();
		layoutObjects(g);

		// Groups are rebuilt only when the layout is invalid, so the cached array survives between
		// paints.
		if (!isLayoutValid()) {
			ChartObject[] objects = super.getObjects();
			seriesCount = getSeriesCount();
			ObjectArray seriesArray = new ObjectArray(seriesCount);
			for (int i = 0; i < objects.length; i++) {
				if (objects[i] instanceof BarSeries3D) {
					seriesArray.addElement(objects[i]);
				}
			}
			seriesLayout = BarSeriesLayouter.layoutStacks(seriesArray, this);
		}
	}

	/**
	 * Rotates the point (0,0,relativeDepth) by both angles, projects it, and takes its pixel
	 * offset from the origin as the top and right space to reserve. After shrinking the area it
	 * converts that same pixel offset back into normalized units (zeroCoord) and solves for
	 * totalDepth, angleXWork and angleYWork so that rotating (0,0,totalDepth) lands on that point.
	 */
	private void computeViewAngles() {
		PlaneMapper2D mapper = new PlaneMapper2D();
		Rectangle currentArea = projector.getProjectionArea();
		Point3D zero3D = BarSeries3D.rotateAboutYAxis(0, 0, relativeDepth, angleY);
		Point3D zeroCoord = BarSeries3D.rotateAboutXAxis(zero3D.x, zero3D.y, zero3D.z, -angleX);
		Point upperLeft = projector.project(mapper.map(zeroCoord.x, zeroCoord.y));
		Point lowerLeft = projector.project(mapper.map(0, 0));

		Rectangle projectionArea = new Rectangle(currentArea);
		Insets requiredInsets = new Insets(0, 0, 0, 0);

		requiredInsets.top = lowerLeft.y - upperLeft.y;
		requiredInsets.right = upperLeft.x - lowerLeft.x;

		// Left and bottom insets stay zero, so the area only moves down by the top inset and
		// narrows by the right inset.
		projectionArea.x += requiredInsets.left;
		projectionArea.y += requiredInsets.top;
		projectionArea.width = currentArea.width - requiredInsets.left - requiredInsets.right;
		projectionArea.height = currentArea.height - requiredInsets.top - requiredInsets.bottom;

		// The X axis is narrowed to match, so it does not run under the reserved depth space.
		if (axisX != null) {
			Rectangle axisXRect = axisX.getBounds();
			axisXRect.width -= requiredInsets.right;
			axisX.setBounds(axisXRect);
		}

		projector.setProjectionArea(projectionArea);
		projector.prepare();

		// Rebuilds the upper-left corner relative to the new origin, keeping the same pixel
		// offset.
		upperLeft.x = projector.project(mapper.map(0, 0)).x + upperLeft.x - lowerLeft.x;
		upperLeft.y = projector.project(mapper.map(0, 0)).y - (lowerLeft.y - upperLeft.y);

		// projectBack turns the pixel offset into normalized units; z is cleared because only x
		// and y are matched.
		Point2D correctedPoint = projector.projectBack(upperLeft);
		zeroCoord.x = correctedPoint.x;
		zeroCoord.y = correctedPoint.y;
		zeroCoord.z = 0;

		boolean specialCase = false;

		// The special-case branches are tried in order and only the first match applies; if both
		// angles or both offsets are zero, the depth is zero.
		if ((((angleX == 0 && angleY == 0) || (zeroCoord.x == 0 && zeroCoord.y == 0)) || (Math.sin(angleX) == 0 && Math.sin(angleY) == 0))) {
			totalDepth = 0f;
			angleXWork = -angleX;
			angleYWork = angleY;
			specialCase = true;
		}

		// With no rotation only the x offset is matched, via sin of the elevation angle.
		if (!specialCase && ((angleX == 0 || zeroCoord.y == 0) || Math.sin(angleX) == 0)) {
			totalDepth = (float) (zeroCoord.x / Math.sin(angleY));
			angleXWork = angleX;
			angleYWork = angleY;
			specialCase = true;
		}
		// With no elevation only the y offset is matched, via sin of the rotation angle.
		if (!specialCase && (angleY == 0 || zeroCoord.x == 0 || Math.sin(angleY) == 0)) {
			totalDepth = (float) (zeroCoord.y / -Math.sin(-angleX));
			angleXWork = angleX;
			angleYWork = angleY;
			specialCase = true;
		}
		// General case: tries angleYWork at pi/8, pi/4 and so on below pi, takes depth =
		// x/sin(angleYWork), and accepts the first step where y/(-depth*cos) lies in [-1,1],
		// giving angleXWork by asin. If no step fits, the last depth and the earlier angleXWork
		// remain.
		if (!specialCase) {
			boolean found = false;
			float constant = (float) (Math.PI / 8.0);
			angleYWork = constant;
			while (!found && angleYWork < Math.PI) {
				totalDepth = (float) (zeroCoord.x / Math.sin(angleYWork));
				if (zeroCoord.y / (-totalDepth * Math.cos(angleYWork)) >= -1 && zeroCoord.y / (-totalDepth * Math.cos(angleYWork)) <= 1) {
					angleXWork = (float) -Math.asin(zeroCoord.y / (-totalDepth * Math.cos(angleYWork)));
					found = true;
				} else {
					angleYWork += constant;
				}
			}
		}
	}

	/**
	 * Lays out, builds the depth vector, splits the depth among groups, then paints in order:
	 * faces, grid, bound edges, non-bar objects, bars. Later layers cover earlier ones.
	 */
	protected void paintChart(Graphics g) {
		layout(g);

		ChartObject objects[] = super.getObjects();
		if (objects == null) {
			return;
		}

		// Computing layout corrections
		seriesCount = getSeriesCount();
		float barSeriesDepth = 0.0f, singleBarDepth = 0.0f;
		// Same rotation as in computeViewAngles but with the solved depth and angles; its x and y
		// become the shared depth vector.
		Point3D zeroCoord = BarSeries3D.rotateAboutYAxis(0, 0, totalDepth, angleYWork);
		zeroCoord = BarSeries3D.rotateAboutXAxis(zeroCoord.x, zeroCoord.y, zeroCoord.z, -angleXWork);
		vector = new Point2D();
		vector.x = zeroCoord.x;
		vector.y = zeroCoord.y;

		boolean special = false;
		// Each stack takes its bar depth and spacing settings from its first member series.
		for (int i = 0; i < seriesLayout.length; i++) {
			special = seriesLayout[i] instanceof StackedBarSeries3D;

			if (special) {
				StackedBarSeries3D sbs = (StackedBarSeries3D) seriesLayout[i];
				float barWidth = sbs.series[0].getRelativeBarDepth();
				float spacing = sbs.series[0].getRelativeSpacing();
				float seriesSpacing = sbs.series[0].getRelativeSeriesSpacing();
				sbs.setRelativeBarDepth(barWidth);
				sbs.setRelativeSpacing(spacing);
				sbs.setRelativeSeriesSpacing(seriesSpacing);
			}
		}

		// A quarter of each group's share is kept as barSeriesDepth. Example: totalDepth 0.6 and 3
		// groups give barSeriesDepth 0.05; in depth, singleBarDepth is (0.6-0.05)/3, about 0.183;
		// side by side, it is 0.55.
		if (seriesCount > 0) {
			barSeriesDepth = (totalDepth / seriesLayout.length) * 0.25f;
			if (layout == LAYOUT_IN_DEPTH) {
				singleBarDepth = (totalDepth - barSeriesDepth) / seriesLayout.length;
			} else {
				singleBarDepth = totalDepth - barSeriesDepth;
			}
		}
		// Only the first Grid among the objects is used; it is painted here and skipped in the
		// object loop below.
		Grid grid = null;
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof Grid) {
				grid = (Grid) objects[i];
				break;
			}
		}

		fill3DBounds(g, grid);

		if (grid != null) {
			draw3DGrid(g, grid);
		}

		g.setColor(style.getColor("bounds") != null ? style.getColor("bounds") : Color.gray);
		draw3DBounds(g);

		boolean drawBars = false;
		// Each non-bar object gets its own Graphics copy, so color or clip changes do not carry
		// over to the next object.
		for (int i = 0; i < objects.length; i++) {
			drawBars = objects[i] instanceof BarSeries3D;
			if (!drawBars) {
				Graphics chartGraphics = g.create();
				if (!(objects[i] instanceof Grid))
					objects[i].draw(chartGraphics);
				chartGraphics.dispose();
			}
		}
		// seriesCount becomes a countdown: with 3 groups, the first gets index 2 and depth offset
		// 2s+b, and the last gets index 0 and offset b (s = singleBarDepth, b = barSeriesDepth),
		// so the back rows are drawn first.
		seriesCount = seriesLayout.length;
		drawBars = layout == LAYOUT_IN_DEPTH;

		if (drawBars) {
			for (int i = 0; i < seriesLayout.length; i++) {
				Graphics chartGraphics = g.create();
				seriesCount--;
				BarSeries3D series = (BarSeries3D) seriesLayout[i];
				series.setRotationAngle(-angleXWork);
				series.setElevationAngle(angleYWork);
				series.setGroupSize(seriesLayout.length);
				series.setIndexInGroup(seriesCount);
				series.setSingleBarDepth(singleBarDepth);
				series.setBarSeriesDepth(singleBarDepth * (seriesCount) + barSeriesDepth);
				series.draw(chartGraphics);
				chartGraphics.dispose();
			}

			return;
		}

		// pack all bars by x value
		HotSpotMap hsm = container().getHotSpotMap();
		for (int i = 0; i < seriesLayout.length; i++) {
			Object spc = seriesLayout[i];
			if (spc instanceof StackedBarSeries3D) {
				BarSeries3D[] bss = ((StackedBarSeries3D) spc).series;
				for (int j = 0; j < bss.length; j++) {
					hsm.clearEntity(bss[j]);
				}
			} else if (spc instanceof BarSeries3D) {
				hsm.clearEntity((BarSeries3D) spc);
			}
		}
		ObjectArray valueStructs = new ObjectArray();
		// Groups are visited in reverse, so the last group gets index 0; stacks use their first
		// member's data model for the x values.
		for (int i = seriesLayout.length - 1; i >= 0; i--) {
			BarSeries3D series = (BarSeries3D) seriesLayout[i];
			series.prepareDraw(g);
			series.setRotationAngle(-angleXWork);
			series.setElevationAngle(angleYWork);
			series.setGroupSize(seriesLayout.length);
			series.setIndexInGroup(seriesLayout.length - 1 - i);
			series.setSingleBarDepth(singleBarDepth);
			series.setBarSeriesDepth(barSeriesDepth);
			ChartDataModel2D model = ((series instanceof StackedBarSeries3D) ? (ChartDataModel2D) ((StackedBarSeries3D) series).series[0].getDataModel() : (ChartDataModel2D) series.getDataModel());
			for (int j = 0; j < model.getValueCount(); j++) {
				Object xValue = model.getXValueAt(j);
				// Buckets are matched by key identity, so equal but distinct x objects give
				// separate buckets.
				ValueStruct valueStruct = findValueStruct(valueStructs, xValue);
				if (valueStruct == null) {
					valueStruct = new ValueStruct();
					valueStruct.key = xValue;
					valueStruct.position = series.getXMapper().map(xValue);
					valueStruct.bars = new ObjectArray();
					valueStructs.addElement(valueStruct);
				}
				BarStruct barStruct = new BarStruct();
				barStruct.series = series;
				barStruct.index = j;
				valueStruct.bars.addElement(barStruct);
			}
		}

		Object valueStructArray[] = valueStructs.toArray();
		// Buckets are ordered by mapped x position so that bars are drawn in x order across all
		// groups; within a bucket they keep the order they were added.
		ArrayUtils.sort(valueStructArray, new ValueStructComparator());

		for (int i = 0; i < valueStructArray.length; i++) {
			ValueStruct valueStruct = (ValueStruct) valueStructArray[i];
			for (int j = 0; j < valueStruct.bars.size(); j++) {
				BarStruct barStruct = (BarStruct) valueStruct.bars.elementAt(j);
				Graphics chartGraphics = g.create();
				barStruct.series.draw2DBar(barStruct.index, projector, chartGraphics);
				chartGraphics.dispose();
			}
		}
	}

	/**
	 * Linear search by reference equality; returns null when no bucket holds this exact key
	 * object.
	 */
	private ValueStruct findValueStruct(ObjectArray valueStructs, Object key) {
		for (int i = 0; i < valueStructs.size(); i++) {
			ValueStruct valueStruct = (ValueStruct) valueStructs.elementAt(i);
			if (valueStruct.key == key) {
				return valueStruct;
			}
		}
		return null;
	}

	/**
	 * Counts the objects that are BarSeries3D; returns 0 when the object list is null.
	 */
	public int getSeriesCount() {
		int result = 0;
		ChartObject objects[] = getObjects();
		if (objects == null) {
			return result;
		}
		for (int i = 0; i < objects.length; i++) {
			boolean drawBars = objects[i] instanceof BarSeries3D;
			if (drawBars) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Draws seven edges: the four edges of the back face and the depth edges from front corners
	 * (0,1), (0,0) and (1,0); the front face and the depth edge at (1,1) are left open.
	 */
	protected void draw3DBounds(Graphics g) {
		PlaneMapper2D mapper = new PlaneMapper2D();

		drawNormalizedLine(0.0, 1.0, 0 + vector.x, 1 + vector.y, projector, mapper, g);

		drawNormalizedLine(0.0, 0.0, 0 + vector.x, 0 + vector.y, projector, mapper, g);

		drawNormalizedLine(0 + vector.x, 1 + vector.y, 0 + vector.x, 0 + vector.y, projector, mapper, g);

		drawNormalizedLine(1.0, 0.0, 1 + vector.x, 0 + vector.y, projector, mapper, g);

		drawNormalizedLine(1 + vector.x, 0 + vector.y, 1 + vector.x, 1 + vector.y, projector, mapper, g);

		drawNormalizedLine(1 + vector.x, 1 + vector.y, 0 + vector.x, 1 + vector.y, projector, mapper, g);

		drawNormalizedLine(1 + vector.x, 0 + vector.y, 0 + vector.x, 0 + vector.y, projector, mapper, g);
	}

	/**
	 * Fills the left wall (x = 0), the floor (y = 0) and the back wall, each with a quad between a
	 * front edge and its copy shifted by vector. The shades differ so the faces read as lit from
	 * different sides: 0.9, 0.95 and full brightness of the grid fill, or white at 0.6, 0.8 and
	 * 0.9 without one.
	 */
	protected void fill3DBounds(Graphics g, Grid grid) {
		Color color0;
		Point2D polyPoint = new Point2D();

		double x0 = 0.0, y0 = 1.0;
		Polygon face1 = new Polygon();
		polyPoint.x = x0;
		polyPoint.y = y0;
		face1.addPoint(projector.project(polyPoint).x, projector.project(polyPoint).y);

		polyPoint.x = x0 + vector.x;
		polyPoint.y = y0 + vector.y;
		face1.addPoint(projector.project(polyPoint).x, projector.project(polyPoint).y);

		// x0 and y0 are reset to the origin, and face2 reuses them as its second corner.
		x0 = 0.0;
		y0 = 0.0;
		polyPoint.x = x0 + vector.x;
		polyPoint.y = y0 + vector.y;
		face1.addPoint(projector.project(polyPoint).x, projector.project(polyPoint).y);

		polyPoint.x = x0;
		polyPoint.y = y0;
		face1.addPoint(projector.project(polyPoint).x, projector.project(polyPoint).y);

		color0 = (grid != null ? (grid.getFillColor() != null ? ColorUtil.changeBrightness(grid.getFillColor(), 0.9) : ColorUtil.changeBrightness(Color.white, 0.6)) : ColorUtil.changeBrightness(Color.white, 0.6));
		fillFace(grid, g, face1, color0);

		double x1 = 1.0, y1 = 0.0;
		double x2 = 1.0, y2 = 1.0;

		Polygon face2 = new Polygon();
		polyPoint.x = x1;
		polyPoint.y = y1;
		face2.addPoint(projector.project(polyPoint).x, projector.project(polyPoint).y);

		polyPoint.x = x0;
		polyPoint.y = y0;
		face2.addPoint(projector.project(polyPoint).x, projector.project(polyPoint).y);

		polyPoint.x = x0 + vector.x;
		polyPoint.y = y0 + vector.y;
		face2.addPoint(projector.project(polyPoint).x, projector.project(polyPoint).y);

		polyPoint.x = x1 + vector.x;
		polyPoint.y = y1 + vector.y;
		face2.addPoint(projector.project(polyPoint).x, projector.project(polyPoint).y);

		color0 = (grid != null ? (grid.getFillColor() != null ? ColorUtil.changeBrightness(grid.getFillColor(), 0.95) : ColorUtil.changeBrightness(Color.white, 0.8)) : ColorUtil.changeBrightness(Color.white, 0.8));
		fillFace(grid, g, face2, color0);

		Polygon face3 = new Polygon();

		polyPoint.x = x0 + vector.x;
		polyPoint.y = y0 + vector.y;
		face3.addPoint(projector.project(polyPoint).x, projector.project(polyPoint).y);

		polyPoint.x = 0.0 + vector.x;
		polyPoint.y = 1.0 + vector.y;
		face3.addPoint(projector.project(polyPoint).x, projector.project(polyPoint).y);

		polyPoint.x = x2 + vector.x;
		polyPoint.y = y2 + vector.y;
		face3.addPoint(projector.project(polyPoint).x, projector.project(polyPoint).y);

		polyPoint.x = x1 + vector.x;
		polyPoint.y = y1 + vector.y;
		face3.addPoint(projector.project(polyPoint).x, projector.project(polyPoint).y);

		color0 = grid != null ? (grid.getFillColor() != null ? grid.getFillColor() : ColorUtil.changeBrightness(Color.white, 0.9)) : ColorUtil.changeBrightness(Color.white, 0.9);
		fillFace(grid, g, face3, color0);
	}

	/**
	 * Grid paint modes 2 and 5 are drawn as gradients, and the color is ignored then. If the
	 * fallback says Graphics2D but g is not one, nothing is drawn.
	 */
	private void fillFace(Grid grid, Graphics g, Polygon polygon, Color color0) {
		// paint modes 2 and 5 are drawn as gradients on Graphics2D
		if (grid != null && (grid.getPaintMode() == 2 || grid.getPaintMode() == 5)) {
			if (Graphics2DFallback.strategy.isGraphics2D(g)) {
				if (!(g instanceof Graphics2D))
					return;
				Graphics2D g2 = (Graphics2D) g;
				GradientPaintUtil pu = new GradientPaintUtil();
				pu.paint(grid.style, grid.getPaintMode(), g2, polygon);
				return;
			}
		}
		// A solid fill uses the grid's composite, which is then set back to null so later drawing
		// is not blended.
		if (color0 != null) {
			if (grid != null)
				Graphics2DFallback.strategy.setComposite(g, grid.style.getComposite());
			g.setColor(color0);
			g.fillPolygon(polygon);
			// Must reset composite
			Graphics2DFallback.strategy.setComposite(g, null);
		}
	}

	/**
	 * Draws depth lines on the left wall for Y marks and on the floor for X marks, then lines
	 * across the back wall. Needs axisX and axisY both set, as their scales supply the mark
	 * positions. The first group's orientation flag (0 = horizontal) decides which scale gives the
	 * horizontal back-wall lines.
	 */
	protected void draw3DGrid(Graphics g, Grid grid) {
		PlaneMapper2D mapper = new PlaneMapper2D();

		Color saveColor = g.getColor();

		int orientation = 0;
		if ((seriesLayout != null) && (seriesLayout.length > 0) && (seriesLayout[0] != null))
			orientation = ((BarSeries3D) seriesLayout[0]).style.getFlag("orientation");
		boolean isHorizontal = orientation == 0;

		int xSubDepth = grid.getXDepth();
		int ySubDepth = grid.getYDepth();

		if (grid.getXMapper() != null) {
			AxisScale scale = axisX.getMapper().getScale();
			if (grid.style.getForeground() != null) {
				g.setColor(grid.style.getForeground());
			}
			drawXScaleLines(g, mapper, scale, xSubDepth);
			g.setColor(saveColor);
		}

		if (grid.getYMapper() != null) {
			AxisScale scale = axisY.getMapper().getScale();
			if (grid.style.getForeground() != null) {
				g.setColor(grid.style.getForeground());
			}
			drawYScaleLines(g, mapper, scale, ySubDepth);
			g.setColor(saveColor);
		}

		AxisScale scale = (isHorizontal ? axisY.getMapper().getScale() : axisX.getMapper().getScale());
		if (grid.style.getForeground() != null) {
			g.setColor(grid.style.getForeground());
		}
		if ((isHorizontal ? grid.getYMapper() != null : grid.getXMapper() != null)) {
			drawYGridLines(g, mapper, scale, isHorizontal, ySubDepth);
		}

		AxisScale scale1 = (isHorizontal ? axisX.getMapper().getScale() : axisY.getMapper().getScale());
		if ((isHorizontal ? grid.getXMapper() != null : grid.getYMapper() != null)) {
			drawXGridLines(g, mapper, scale1, isHorizontal, xSubDepth);
		}
		g.setColor(saveColor);
	}

	/**
	 * With isRotated, draws a horizontal line across the back wall at each mark; otherwise a
	 * vertical one. It then recurses into the sub-scale with one less depth, so subDepth 2 draws
	 * marks and sub-marks, and 0 draws nothing.
	 */
	private void drawYGridLines(Graphics g, PlaneMapper2D mapper, AxisScale scale, boolean isRotated, int subDepth) {
		if (scale == null || subDepth < 1) {
			return;
		}

		for (int j = 0; j < scale.getMarkCount(); j++) {
			double x0, y0, x1, y1;

			if (isRotated) {
				x0 = vector.x;
				y0 = (scale.mapMark(j)) + vector.y;
				x1 = 1.0 + vector.x;
				y1 = y0;
			} else {
				x0 = (scale.mapMark(j)) + vector.x;
				y0 = vector.y;
				x1 = x0;
				y1 = 1.0 + vector.y;
			}
			drawNormalizedLine(x0, y0, x1, y1, projector, mapper, g);
		}
		drawYGridLines(g, mapper, scale.getSubScale(), isRotated, subDepth - 1);
	}

	/**
	 * Mirror of drawYGridLines with the orientation swapped, so the two together cover both
	 * directions of the back wall.
	 */
	private void drawXGridLines(Graphics g, PlaneMapper2D mapper, AxisScale scale, boolean isRotated, int subDepth) {
		if (scale == null || subDepth < 1) {
			return;
		}

		for (int i = 0; i < scale.getMarkCount(); i++) {
			double x0, y0, x1, y1;

			if (isRotated) {
				x0 = (scale.mapMark(i)) + vector.x;
				y0 = vector.y;
				x1 = x0;
				y1 = 1.0 + vector.y;
			} else {
				x0 = vector.x;
				y0 = (scale.mapMark(i)) + vector.y;
				x1 = 1.0 + vector.x;
				y1 = y0;
			}
			drawNormalizedLine(x0, y0, x1, y1, projector, mapper, g);
		}
		drawXGridLines(g, mapper, scale.getSubScale(), isRotated, subDepth - 1);
	}

	/**
	 * Draws a depth line from the left wall's front edge at each mark; the sub-scale call runs
	 * inside the loop, so it repeats once per mark.
	 */
	private void drawYScaleLines(Graphics g, PlaneMapper2D mapper, AxisScale scale, int subDepth) {
		if (scale == null || subDepth < 1) {
			return;
		}

		for (int j = 0; j < scale.getMarkCount(); j++) {
			double x0 = 0.0, y0;
			y0 = scale.mapMark(j);
			drawNormalizedLine(x0, y0, x0 + vector.x, y0 + vector.y, projector, mapper, g);
			drawYScaleLines(g, mapper, scale.getSubScale(), subDepth - 1);
		}

	}

	/**
	 * Draws a depth line from the floor's front edge at each mark, with the same per-mark
	 * sub-scale recursion as drawYScaleLines.
	 */
	private void drawXScaleLines(Graphics g, PlaneMapper2D mapper, AxisScale scale, int subDepth) {
		if (scale == null || subDepth < 1) {
			return;
		}

		for (int i = 0; i < scale.getMarkCount(); i++) {
			double x0, y0;
			x0 = scale.mapMark(i);
			y0 = 0.0;
			drawNormalizedLine(x0, y0, x0 + vector.x, y0 + vector.y, projector, mapper, g);
			drawXScaleLines(g, mapper, scale.getSubScale(), subDepth - 1);
		}
	}

	/**
	 * Maps each normalized endpoint through the mapper and projector; each endpoint is projected
	 * twice, once for x and once for y.
	 */
	public void drawNormalizedLine(double x0, double y0, double x1, double y1, Projector projector, PlaneMapper mapper, Graphics g) {
		g.drawLine(projector.project(mapper.map(x0, y0)).x, projector.project(mapper.map(x0, y0)).y, projector.project(mapper.map(x1, y1)).x, projector.project(mapper.map(x1, y1)).y);
	}

	/**
	 * Returns 0 only for equal keys; otherwise it orders by position, and distinct keys at the
	 * same position give -1.
	 */
	private class ValueStructComparator implements ArrayUtils.Comparator {

		public int compare(Object obj0, Object obj1) {
			ValueStruct struct0 = (ValueStruct) obj0, struct1 = (ValueStruct) obj1;
			if (struct0.key.equals(struct1.key)) {
				return 0;
			}
			return (struct0.position > struct1.position ? 1 : -1);
		}

	}

	private class BarStruct {
		BarSeries3D series;
		int index;
	}

	/**
	 * One bucket per x key: the mapped position used for sorting and the bars drawn at that x.
	 */
	private class ValueStruct {
		Object key;
		double position;
		ObjectArray bars = new ObjectArray();
	}
}
