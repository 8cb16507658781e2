/*
 * Paints a rectangular grid on a 2D plane. draw projects the plane's normalized corners (0,0) and
 * (1,1) into a screen rectangle, optionally narrows the clip by one unit at the top or bottom, and
 * fills the background. It then draws the y-axis lines followed by the x-axis lines, outlines the
 * rectangle and restores the clip. drawGrid walks an axis scale and its sub-scales, one per layer,
 * and hands each layer to the countable or the analog routine. Both routines paint alternating
 * bands on the last layer and one line per tick. Scratch points, lines and rectangles live in
 * fields and are reused across draws.
 */
package lt.selmera.chart.chart2D;

import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractGrid;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.mapper.CountableAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.tags.GridPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Grid component.
 * Grid component draws horizontal and vertical lines on
 * specifed 2D plane.
 */
public class Grid extends AbstractGrid {

	private static final long serialVersionUID = 5146293028082152281L;

	/**
	 * When false, draw moves the clip's top edge down by one unit, so the top edge of the grid
	 * rectangle is not painted.
	 */
	private boolean drawTop=true;
	/**
	 * When false, draw moves the clip's bottom edge up by one unit, so the bottom edge of the grid
	 * rectangle is not painted.
	 */
	private boolean drawBottom=true;

	/**
	 * Scratch geometry is created lazily on first use and then overwritten on every draw instead
	 * of being reallocated. tempRect is shared between the line clip test and paintBars.
	 */
	private Point2D tempPoint1;
	private Point2D tempPoint2;
	private Rectangle2D drawRect;
	private Rectangle2D tempClipRect;
	private Line2D tempLine;
	private Rectangle2D tempRect;

	/**
	 * 
	 * @param planeMapper object mapper
	 * @param primaryAxisMapper primary axis mapper
	 * @param secondaryAxisMapper secondary axis mapper
	 */
	public Grid(PlaneMapper planeMapper, AxisMapper primaryAxisMapper, AxisMapper secondaryAxisMapper) {
		super(planeMapper, primaryAxisMapper, secondaryAxisMapper);
	}

	/**
	 * Constructor with default plane mapper (PlaneMapper2D).
	 * @param xMapper x-axis mapper
	 * @param yMapper y-axis mapper
	 */
	public Grid(AxisMapper xMapper, AxisMapper yMapper) {
		this(new PlaneMapper2D(), xMapper, yMapper);
	}

	@Override
	public void draw(AbstractGraphics g) {
		final ChartObjectsMap chartObjectsMap = this.getChart().container().getChartObjectsMap();
		Graphics2DFallback.strategy.setHints(g, this.paintStyle.getRenderingHints());
		// This runs after setHints so that draft mode's antialiasing-off setting overrides
		// whatever the rendering hints asked for.
		if (this.getChart().isDraftMode())
			Graphics2DFallback.strategy.setAntialiasing(g, false);
		final Projector projector = this.getProjector();

		if(tempPoint1==null)tempPoint1 = new Point2D() ;
		// The mapper writes the normalized corner into tempPoint1, and the projector then
		// overwrites that same point with its screen position.
		projector.project(this.mapper.map(0, 0, tempPoint1), tempPoint1);
		if(tempPoint2==null)tempPoint2 = new Point2D();
		projector.project(this.mapper.map(1, 1, tempPoint2), tempPoint2);

		if(this.drawRect==null)this.drawRect = new Rectangle2D(tempPoint1, tempPoint2);
		else this.drawRect.setFrame(tempPoint1, tempPoint2);

		Rectangle2D cliprect = null;
		// The original clip is saved only in this branch, so cliprect stays null and the clip is
		// not reset at the end when both edges are drawn. For example, with drawTop false and
		// drawBottom true, from=1 and to=0, giving y+1 and height-1.
		if (!this.drawBottom || !this.drawTop) {
			cliprect = g.getClipBounds();
			int from=!drawTop?1:0;
			int to=!drawBottom?1:0;
			if(this.tempClipRect==null)this.tempClipRect = new Rectangle2D();
			this.tempClipRect.setFrame(drawRect.x,drawRect.y + from,drawRect.width,drawRect.height - from - to);
			g.setClip(cliprect.createIntersection(tempClipRect));
		}

		// The background and the outline are skipped when the rectangle lies outside the clip.
		// Grid lines are still attempted, because each line is clip-tested on its own.
		boolean drawGrid = g.getClipBounds().intersects(drawRect);
		if (drawGrid) {
			ShapePainter.paintFill(g,GridPaintTags.DEFAULT,this.getPaintMode(),drawRect,this.style);
			chartObjectsMap.mapChartObject(this,GridPaintTags.DEFAULT,drawRect);
		}

		// tempPoint1 is passed as the mapping scratch point, so after these calls it no longer
		// holds the corner. drawRect was already built from it, so that is harmless.
		if (this.yMapper != null)
			this.drawGrid(this.yMapper, this.yDepth, false, g, projector, tempPoint1);

		if (this.xMapper != null)
			this.drawGrid(this.xMapper, this.xDepth, true, g, projector, tempPoint1);

		// The outline is painted after the lines so it sits on top of them. It is painted only
		// when an OUTLINE foreground is configured.
		if (drawGrid)
			if (this.paintStyle.getForeground(GridPaintTags.OUTLINE) != null) {
				ShapePainter.paintOutline(g, GridPaintTags.OUTLINE,drawRect, this.style);
				chartObjectsMap.mapChartObject(this, GridPaintTags.OUTLINE, drawRect);
			}

		if (cliprect != null)
			g.setClip(cliprect);

	}

	@Override
	protected void drawGrid(AxisMapper axisMapper,
			int countOfLayers, boolean vertical, AbstractGraphics g, Projector projector,
			GeneralPoint zero) {
		final Point2D p1 = new Point2D();
		final Point2D p2 = new Point2D();
		AxisScale axisScale = axisMapper.getScale();
		Point2D prevP1 = new Point2D();
		Point2D prevP2 = new Point2D();
		for (int iLayer = 0; iLayer < countOfLayers && axisScale != null; iLayer++, axisScale = axisScale
				.getSubScale()) {
			// The return leaves the whole layer loop, so every finer sub-scale is skipped too. For
			// example, vertical lines at x=100 and x=105 are 5 apart, which is under 7, so nothing
			// is drawn for this axis from this layer on. With two or fewer marks, prevP1 and
			// prevP2 keep their earlier values.
			if (axisScale.getMarkCount() > 2) { // skip the grid when the first two marks are closer than 7 pixels
				this.mapMarker(vertical, projector, zero, p1, p2, axisScale.mapMarkTicks(0)[0]);
				prevP1 = new Point2D(p1);
				prevP2 = new Point2D(p2);

				this.mapMarker(vertical, projector, zero, p1, p2, axisScale.mapMarkTicks(1)[0]);
				if (vertical) {
					if (Math.abs(prevP2.x - p2.x) < 7)
						return;
				} else {
					if (Math.abs(prevP2.y - p2.y) < 7)
						return;
				}
			}

			if (axisMapper instanceof CountableAxisMapper) {
				drawGridForCountableAxis(countOfLayers, vertical, g, projector, zero, p1, p2, axisScale, prevP1, prevP2,
						iLayer);
			} else {
				this.drawGridForAnalogAxis(countOfLayers, vertical, g, projector, zero, p1, p2, axisScale, prevP1, prevP2,
						iLayer);
			}
			
			// Breaking here stops the loop's update step from calling getSubScale after the final
			// layer has been drawn.
			if (iLayer + 1 == countOfLayers) {
				break;
			}
		}
	}

	/**
	 * Draws one layer of a non-countable scale. On the last layer, each odd mark i gets a band
	 * painted from mark i-1 to mark i, so with marks 0..4 the bands are [0,1] and [2,3]. After
	 * that, every tick of the mark gets a line.
	 */
	private void drawGridForAnalogAxis(int countOfLayers, boolean vertical, AbstractGraphics g,
			Projector projector,
			GeneralPoint zero, Point2D p1, Point2D p2, AxisScale axisScale,
			Point2D prevP1, Point2D prevP2, int iLayer) {

		if(this.tempRect==null)this.tempRect = new Rectangle2D();
		if(this.tempLine==null)this.tempLine = new Line2D(0, 0, 0, 0);

		Rectangle2D clipBounds = g.getClipBounds();

		for (int i = 0; i < axisScale.getMarkCount(); i++) {
			double[] marks = axisScale.mapMarkTicks(i);
			this.mapMarker(vertical, projector, zero, p1, p2, marks[0]);

			// Bands are painted only on the finest requested layer and only outside draft mode.
			// prevP1 and prevP2 are remapped to the previous mark here.
			if (iLayer + 1 == countOfLayers && i % 2 == 1) {
				this.mapMarker(vertical, projector, zero, prevP1, prevP2,
						axisScale.mapMarkTicks(i - 1)[0]);
				if (!this.getChart().isDraftMode())
					paintBars(vertical, g, p1, p2, prevP1, prevP2);
			}

			int j = 0;
			// jump over equal scales
			if ((marks.length > 1) && (i > 0)) {
				double[] scales = axisScale.mapMarkTicks(i - 1);
				if (scales[marks.length - 1] == marks[0])
					j = 1;
			}

			for (; j < marks.length; j++) {
				this.mapMarker(vertical, projector, zero, p1, p2, marks[j]);
				double x = Math.min(p1.x, p2.x);
				double y = Math.min(p1.y, p2.y);
				// Adding 1 keeps a horizontal or vertical line from having zero width. For
				// example, (50,10)-(50,200) gives the rectangle (50,10,1,191), which can still
				// intersect the clip.
				double w = Math.abs(p2.x - p1.x) + 1;
				double h = Math.abs(p2.y - p1.y) + 1;
				this.tempRect.setFrame(x, y, w, h);

				if (!clipBounds.intersects(tempRect))// Already outside the
														// current clip, skip
														// the drawing
					continue;

				GridPaintTags tag = vertical ? GridPaintTags.VERTICAL : GridPaintTags.HORIZONTAL;
				this.tempLine.setLine(p1.x, p1.y, p2.x, p2.y);

				ShapePainter.paintOutline(g, tag, tempLine, style);
			}
		}
	}

	/**
	 * Draws one layer of a countable scale. It first paints bands over a probed index range, then
	 * draws lines over the regular indices 0..markCount-1 only.
	 */
	private void drawGridForCountableAxis(int countOfLayers, boolean vertical, AbstractGraphics g,
			Projector projector, GeneralPoint zero,
			Point2D p1, Point2D p2, AxisScale axisScale, Point2D prevP1, Point2D prevP2,
			int iLayer) {

		Rectangle2D clipBounds = g.getClipBounds();

		if (this.tempRect == null)
			this.tempRect = new Rectangle2D();
		if (this.tempLine == null)
			this.tempLine = new Line2D(0, 0, 0, 0);
		
		// probe whether the scale has marks outside its regular range
		int startIndex, endIndex;
		// If mapMarkTicks(-1) throws, the band loop starts at 1 instead of 0. If index markCount+1
		// maps without error, the loop also covers index markCount. For example, with markCount=3
		// and a successful probe, i runs 0..3 and the bands are [0,1] and [2,3].
		try {
			axisScale.mapMarkTicks(-1);
			startIndex = 0;
		} catch (Exception ignored) {
			startIndex = 1;
		}
		try {
			axisScale.mapMarkTicks(axisScale.getMarkCount()+1);
			endIndex = axisScale.getMarkCount()+1;
		} catch (Exception ignored) {
			endIndex = axisScale.getMarkCount();
		}
		
		for (int i = startIndex; i < endIndex; i++) {
			double[] marks = axisScale.mapMarkTicks(i);
			this.mapMarker(vertical, projector, zero, p1, p2, marks[0]);

			if (iLayer + 1 == countOfLayers && i % 2 == 1) {
				this.mapMarker(vertical, projector, zero, prevP1, prevP2,
						axisScale.mapMarkTicks(i - 1)[0]);
				// In draft mode the first odd index ends the band loop, so no band is painted. The
				// line loop below still runs.
				if (this.getChart().isDraftMode())
					break;
				paintBars(vertical, g, p1, p2, prevP1, prevP2);
			}
		}

		for (int i = 0; i < axisScale.getMarkCount(); i++) {
			double[] marks = axisScale.mapMarkTicks(i);
			int j = 0;
			if ((marks.length > 1) && (i > 0)) {
				double[] scales = axisScale.mapMarkTicks(i - 1);
				if (scales[marks.length - 1] == marks[0])
					j = 1;
			}
			for (; j < marks.length; j++) {
				this.mapMarker(vertical, projector, zero, p1, p2, marks[j]);

				double x = Math.min(p1.x, p2.x);
				double y = Math.min(p1.y, p2.y);
				double w = Math.abs(p2.x - p1.x) + 1;
				double h = Math.abs(p2.y - p1.y) + 1;
				this.tempRect.setFrame(x, y, w, h);

				if (!clipBounds.intersects(tempRect)){ // Already outside the current clip, skip the drawing
							continue;
				}

				GridPaintTags tag = vertical ? GridPaintTags.VERTICAL : GridPaintTags.HORIZONTAL;
				this.tempLine.setLine(p1.x, p1.y, p2.x, p2.y);
				ShapePainter.paintOutline(g, tag, tempLine, style);
			}
		}
	}

	/**
	 * Fills the band between the mark in prevP1/prevP2 and the mark in p1/p2. The band is filled
	 * only when a background is set for the matching tag and the band intersects the clip. It
	 * overwrites tempRect, which the line loops reset before each use.
	 */
	private void paintBars(boolean vertical, AbstractGraphics g, Point2D p1, Point2D p2, Point2D prevP1,
			Point2D prevP2) {
		if (vertical) {
			if (this.paintStyle.getBackground(GridPaintTags.VERTICAL) != null) {
				if (this.tempRect == null) {
					this.tempRect = new Rectangle2D(prevP1.x, prevP2.y, Math.abs(prevP1.x - p1.x),
							Math.abs(p2.y - p1.y));
				} else {
					// The vertical band starts at the previous mark's x. Its width is the x
					// distance between the two marks, and its height is the line's length.
					this.tempRect.setFrame(prevP1.x, prevP2.y, Math.abs(prevP1.x - p1.x), Math.abs(p2.y - p1.y));
				}
				if (g.getClipBounds().intersects(tempRect)) {
					ShapePainter.paintFill(g, GridPaintTags.VERTICAL, this.getPaintMode(), tempRect, this.style);
				}
			}
		} else {
			if (this.paintStyle.getBackground(GridPaintTags.HORIZONTAL) != null) {
				if (this.tempRect == null) {
					this.tempRect = new Rectangle2D(p1.x, p1.y, Math.abs(p2.x - p1.x), Math.abs(p1.y - prevP1.y));
				} else {
					// The horizontal band starts at the current mark's first point. Its width is
					// the line's length, and its height is the y distance from the previous mark.
					this.tempRect.setFrame(p1.x, p1.y, Math.abs(p2.x - p1.x), Math.abs(p1.y - prevP1.y));
				}
				if (g.getClipBounds().intersects(tempRect)) {
					ShapePainter.paintFill(g, GridPaintTags.HORIZONTAL, this.getPaintMode(), tempRect, this.style);
				}
			}
		}
	}

	/**
	 * Projects both ends of a grid line at a data position. For a horizontal line the position is
	 * the second coordinate, spanning 0 to 1 in the first; for a vertical line the roles swap.
	 * zero is the mapper's output point, so each projection must finish before the next map call
	 * reuses it.
	 */
	private void mapMarker(boolean vertical, Projector projector,
			GeneralPoint zero, Point2D p1, Point2D p2, double position) {
		if (!vertical) {
			projector.project(this.mapper.map(0.0, position, zero), p1);
			projector.project(this.mapper.map(1, position, zero), p2);
		} else {
			projector.project(this.mapper.map(position, 0.0, zero), p1);
			projector.project(this.mapper.map(position, 1, zero), p2);
		}
	}

}
