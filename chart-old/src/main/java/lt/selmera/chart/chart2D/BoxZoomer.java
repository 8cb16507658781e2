package lt.selmera.chart.chart2D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import lt.selmera.chart.AbstractChartPlugin;
import lt.selmera.chart.AxisMapperRange;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.Projector;
import lt.selmera.chart.ScrollableAxisMapper;

/**
 * An axis plugin which allows users to zoom the axes by dragging a selection
 * rectangle on the plot area of the chart.
 * 
 */
public class BoxZoomer extends AbstractChartPlugin implements
		java.awt.event.MouseListener, java.awt.event.MouseMotionListener {
	/* x axis mapper  */
	private final ScrollableAxisMapper mapper;

	/* y axis mapper */
	private final ScrollableAxisMapper[] mappers;

	/*
	 * Cached plot area. It is reset on every paint and recomputed on the next
	 * use.
	 */
	private Rectangle plotBounds;

	/* the plot point the user is currently selecting */
	private Point startPoint = null;

	/* plot point the user is currently selecting */
	private Point endPoint = null;

	/* maximum zoom scale allowed */
	private double zoomMaxScale = 0.01;

	/* the selection rectangle should be proportional to the plot area size */
	private boolean boxProportionable = false;
	
	/* x axis */
	private Axis2DX xAxis;

	/* y axis */
	private Axis2DY yAxis;

	/**
	 * Construct a BoxZoomer which gets added to a chart instance when
	 * activate() is called.
	 *
	 * @param xAxis the X axis to manipulate
	 * @param yAxis the Y axis to manipulate
	 */
	public BoxZoomer(final Axis2DX xAxis, final Axis2DY yAxis) {
		// Both axes must use ScrollableAxisMapper, otherwise the casts throw; axes given here also
		// turn on snapping to scale marks.
		this((ScrollableAxisMapper) xAxis.getMapper(), (ScrollableAxisMapper) yAxis.getMapper());
		enableDigitization(xAxis, yAxis);
	}

	/**
	 * Construct a BoxZoomer which gets added to a chart instance when
	 * activate() is called. The X and Y axes are zoomed by default.
	 *
	 * @param mapperX the X axis mapper to manipulate
	 * @param mapperY the Y axis mapper to manipulate
	 */
	public BoxZoomer(final ScrollableAxisMapper mapperX, final ScrollableAxisMapper mapperY) {
		mapper = mapperX;
		mappers = new ScrollableAxisMapper[1];
		// Y calculations read mappers[0] and then apply the result to every Y mapper.
		mappers[0] = mapperY;
	}
	
	/**
	 * Construct a BoxZoomer which gets added to a chart instance when
	 * activate() is called.
	 *
	 * @param mapperX the X axis mapper to manipulate
	 * @param mapperY the Y axis mappers to manipulate
	 */
	public BoxZoomer(final ScrollableAxisMapper mapperX, final ScrollableAxisMapper[] mapperY) {
		mapper = mapperX;
		mappers = new ScrollableAxisMapper[mapperY.length];
		// The array is copied, so later changes to the caller's array do not affect zooming; it
		// must hold at least one mapper.
		System.arraycopy(mapperY, 0, mappers, 0, mapperY.length);
	}

	/**
	 * Try to snap the page coordinates to the axes scale marks when defining
	 * the selection box.
	 * 
	 * @param xAxis the x axis of the chart
	 * @param yAxis the y axis of the chart
	 */
	public void enableDigitization(final Axis2DX xAxis, final Axis2DY yAxis) {
		this.xAxis = xAxis;
		this.yAxis = yAxis;
	}

	/**
	 * Attach listeners to the chart component in order to catch the events from
	 * the component.
	 */
	@Override
	public void activate() {
		chart().container().addMouseListener(this);
		chart().container().addMouseMotionListener(this);
	}

	/**
	 * Detach listeners from the chart component.
	 */
	@Override
	public void deactivate() {
		chart().container().removeMouseListener(this);
		chart().container().removeMouseMotionListener(this);
	}

	/**
	 * Set the maximum zoom scale allowed.
	 * 
	 * @param maxPercent
	 *            zoom limit
	 */
	public void setZoomMaxScale(final double maxPercent) {
		zoomMaxScale = maxPercent;
	}

	/**
	 * Get the maximum zoom scale allowed.
	 * 
	 * @return zoom limit
	 */
	public double getZoomMaxScale() {
		return zoomMaxScale;
	}

	/**
	 * Set whether to zoom proportionally to the size of the plot area, and not
	 * to the size of the axes.
	 * 
	 * @param enable enable proportional mode
	 */
	public void setBoxProportionable(final boolean enable) {
		boxProportionable = enable;
	}

	/**
	 * Get whether to zoom proportionally to the size of the plot area, and not
	 * to the size of the axes.
	 * 
	 * @return true if proportional mode is on, false otherwise
	 */
	public boolean isBoxProportionable() {
		return boxProportionable;
	}

	// MouseListener interface

	/***************************************************************************
	 * When the user clicks once, zoom out.
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mouseClicked(final java.awt.event.MouseEvent e) {
		// The modifiers must equal the style's zoomModifiers flag exactly, the same test used for
		// presses.
		int zoomMod = chart().getStyle().getFlag(".", "zoomModifiers");
		if (!e.isConsumed() && e.getModifiers() == zoomMod && getPlotBounds().contains(e.getPoint())) {
			zoomOut();
			e.consume();
		}
	}

	// Unused MouseListener interface
	public void mouseEntered(final java.awt.event.MouseEvent e) {
	}

	public void mouseExited(final java.awt.event.MouseEvent e) {
	}

	/***************************************************************************
	 * When the mouse button is pressed, we record the first selected point
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mousePressed(final java.awt.event.MouseEvent e) {
		int zoomMod = chart().getStyle().getFlag(".", "zoomModifiers");
		if (!e.isConsumed() && e.getModifiers() == zoomMod
				&& getPlotBounds().contains(e.getPoint())) {
			startPoint = e.getPoint();

			// draw the initial box in XOR mode
			Graphics g = chart().container().getUpdateGraphics();

			// A zero-size box is drawn at first so that the first drag can erase it with XOR.
			drawZoomRectangle(g, startPoint, startPoint);

			g.dispose();

			e.consume();
		}
	}

	/***************************************************************************
	 * When this method receives a mouseReleased event after a selection box
	 * has been dragged, it erases the box and zooms to it.
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mouseReleased(final java.awt.event.MouseEvent e) {
		// A press with no drag leaves endPoint null, so nothing is zoomed; both points are always
		// cleared.
		if (startPoint != null && endPoint != null) {

		    // erase the XOR rectangle
			Graphics g = chart().container().getUpdateGraphics();
			drawZoomRectangle(g, startPoint, endPoint);
			g.dispose();

			zoomToBox(startPoint, endPoint);

			e.consume();
		}
		endPoint = null;
		startPoint = null;
	}

	// Unused MouseListener interface
	public void mouseMoved(final java.awt.event.MouseEvent e) {
	}

	// MouseMotionListener interface

	/***************************************************************************
	 * This is called when the user drags the mouse. The end point is clamped
	 * to the plot area and the selection rectangle is redrawn.
	 * 
	 * @param e
	 *            the mouse event
	 */
	public void mouseDragged(final java.awt.event.MouseEvent e) {
		if (startPoint == null) {
			return;
		}

		Point prevEndPoint = endPoint;
		endPoint = e.getPoint();

		Rectangle plotBounds = getPlotBounds();

		// The end point is clamped to the plot area before any proportional fitting.
		if (endPoint.x < plotBounds.x) {
			endPoint.x = plotBounds.x;
		}
		if (endPoint.y < plotBounds.y) {
			endPoint.y = plotBounds.y;
		}
		if (endPoint.x > plotBounds.x + plotBounds.width) {
			endPoint.x = plotBounds.x + plotBounds.width;
		}
		if (endPoint.y > plotBounds.y + plotBounds.height) {
			endPoint.y = plotBounds.y + plotBounds.height;
		}

		// The shorter side grows to match the plot's width to height ratio. For a 400x200 plot the
		// ratio is 2; a drag of 100 by 80 gives 1.25 < 2, so the x distance becomes 80 * 2 = 160.
		if (isBoxProportionable()) {
			final double areaDef = (double) plotBounds.width
					/ (double) plotBounds.height;
			final double distX = Math.abs(endPoint.x - startPoint.x);
			final double distY = Math.abs(endPoint.y - startPoint.y);

			// If distY is 0 the quotient is infinite and y is adjusted; if both distances are 0
			// the quotient is NaN and x stays at the start.
			if (distX / distY > areaDef) {
				endPoint.y = startPoint.y
						+ (int) (distX / areaDef + 0.5)
						* (endPoint.y > startPoint.y ? 1 : -1);
			} else {
				endPoint.x = startPoint.x + (int) (distY * areaDef + 0.5)
						* (endPoint.x > startPoint.x ? 1 : -1);
			}
			// Fitting can push the point out of the plot, so each edge is clamped again and the
			// other coordinate recomputed to keep the ratio. The sign keeps the drag direction.
			if (endPoint.x < plotBounds.x) {
				endPoint.x = plotBounds.x;
				endPoint.y = startPoint.y
						+ (int) (Math.abs(endPoint.x - startPoint.x) / areaDef + 0.5)
						* (endPoint.y > startPoint.y ? 1 : -1);
			}
			if (endPoint.y < plotBounds.y) {
				endPoint.y = plotBounds.y;
				endPoint.x = startPoint.x
						+ (int) (Math.abs(endPoint.y - startPoint.y) * areaDef + 0.5)
						* (endPoint.x > startPoint.x ? 1 : -1);
			}
			if (endPoint.x > plotBounds.x + plotBounds.width) {
				endPoint.x = plotBounds.x + plotBounds.width;
				endPoint.y = startPoint.y
						+ (int) (Math.abs(endPoint.x - startPoint.x) / areaDef + 0.5)
						* (endPoint.y > startPoint.y ? 1 : -1);
			}
			if (endPoint.y > plotBounds.y + plotBounds.height) {
				endPoint.y = plotBounds.y + plotBounds.height;
				endPoint.x = startPoint.x
						+ (int) (Math.abs(endPoint.y - startPoint.y) * areaDef + 0.5)
						* (endPoint.x > startPoint.x ? 1 : -1);
			}
		}

		// The box is redrawn only when the point really moved, because two identical XOR draws
		// would erase it.
		if (prevEndPoint == null || !endPoint.equals(prevEndPoint)) {
			// draw the box with a simple xor drawing operation
			Graphics g = chart().container().getUpdateGraphics();
			if (prevEndPoint != null) {
				// Drawing the previous box again erases it in XOR mode.
				drawZoomRectangle(g, startPoint, prevEndPoint);
			}
			drawZoomRectangle(g, startPoint, endPoint);
			g.dispose();
		}

		e.consume();
	}

	/**
	 * Draw the rectangle on the given graphics context.
	 * 
	 * @param g
	 *            the graphics context to draw the rectangle into.
	 * @param p1
	 *            the starting point
	 * @param p2
	 *            the end point
	 */
	public void drawZoomRectangle(final Graphics g, final Point p1, final Point p2) {
		Projector proj = chart().projector();

		// Corners are projected from snapped normalized values, so the box shows where the zoom
		// will land, not the raw mouse position.
		Point sp = proj.project(new Point2D(toNormalizedX(p1),
				toNormalizedY(p1)));
		Point ep = proj.project(new Point2D(toNormalizedX(p2),
				toNormalizedY(p2)));

		g.setXORMode(Color.darkGray);
		g.setColor(Color.white);
		g.drawRect(Math.min(sp.x, ep.x), Math.min(sp.y, ep.y), Math
				.abs(sp.x - ep.x), Math.abs(sp.y - ep.y));

		// The start dot is drawn in paint mode, so XOR redraws of the box do not erase it.
		g.setPaintMode();
		g.setColor(Color.darkGray);
		g.fillOval(sp.x - 3, sp.y - 3, 6, 6);
	}

	/**
	 * Paint the selection rectangle.
	 * 
	 * @param g
	 *            the graphics context to paint into.
	 */
	public void paint(final Graphics g) {
		if (startPoint != null && endPoint != null) {
			drawZoomRectangle(g, startPoint, endPoint);
		}
		// force the plot area to be recomputed on the next use
		plotBounds = null;
	}

	/**
	 * Find the x axis value of the given page location, respecting digitization
	 * settings.
	 * 
	 * @param p the Point to convert to axis value
	 * 
	 * @return normalized x position of the point
	 */
	private double toNormalizedX(final Point p) {
		final Rectangle plotBounds = getPlotBounds();

		// Normalized x runs from 0 at the left edge to 1 at the right. With bounds x=50, width=400
		// and p.x=150 it is 0.25.
		double nPoint = (double) (p.x - plotBounds.x) / plotBounds.width;

		if (xAxis != null) {
			AxisScale except = xAxis.getFinestScale();
			if (except != null) {
				// The value snaps to the nearest mark of the finest scale.
				nPoint = except.mapMark(except.findNearestMark(nPoint));
			}
		}

		return nPoint;
	}

	/**
	 * Find the y axis value of the given page location, respecting digitization
	 * settings.
	 * 
	 * @param p
	 *            the page location to convert to data space.
	 * 
	 * @return normalized y position of the page location
	 */
	private double toNormalizedY(final Point p) {
		final Rectangle plotBounds = getPlotBounds();

		// Normalized y is inverted, 0 at the bottom. With bounds y=20, height=300 and p.y=95 it is
		// (320 - 95) / 300 = 0.75.
		double nPoint = (double) (plotBounds.y + plotBounds.height - p.y)
				/ plotBounds.height;

		if (yAxis != null) {
			AxisScale except = yAxis.getFinestScale();
			if (except != null) {
				nPoint = except.mapMark(except.findNearestMark(nPoint));
			}
		}

		return nPoint;
	}

	/**
	 * Get the charts plot area.
	 * 
	 * @return the bounding rectangle of the charts plot area.
	 */
	private Rectangle getPlotBounds() {
		if (plotBounds == null) {
			Projector proj = chart().projector();

			// Projecting (0,0) and (1,1) yields opposite corners; the rectangle starts empty at
			// one and grows to include the other.
			Point p = proj.project(new Point2D(0, 0));
	        plotBounds = new Rectangle(p);

	        p = proj.project(new Point2D(1, 1));
	        plotBounds.add(p);
		}
		return plotBounds;
	}

	/**
	 * Zoom the view ranges of the mappers to the area selected by two page
	 * location points, then repaint the chart.
	 * 
	 * @param p0
	 *            the start point page coordinates of the selection box
	 * @param p1
	 *            the end point page coordinates of the selection box
	 */
	private void zoomToBox(final Point p0, final Point p1) {
		// min box size
		double limitSpan;
		
		double dx0 = toNormalizedX(p0);
		double dx1 = toNormalizedX(p1);
		double dy0 = toNormalizedY(p0);
		double dy1 = toNormalizedY(p1);

		if (isBoxProportionable()) {
			// A box with zero width or height zooms nothing, but the chart is still repainted.
			if (dx0 == dx1 || dy0 == dy1) {
				// this is invalid selection box - don't zoom, just update the
				// axes
			} else {
				final AxisMapperRange mrX = mapper.getViewRange();
				final AxisMapperRange mrY = mappers[0].getViewRange();

				final double originX = mrX.getMinimum();
				final double originY = mrY.getMinimum();

				final double rangeX = mrX.getMaximum()
						- mrX.getMinimum();
				final double rangeY = mrY.getMaximum()
						- mrY.getMinimum();

				// Normalized values scale into the current view range. For a view of 0.2 to 0.6, a
				// box from 0.25 to 0.75 gives 0.3 to 0.5.
				final double minX = originX
						+ rangeX * Math.min(dx0, dx1);
				final double maxX = originX
						+ rangeX * Math.max(dx0, dx1);
				final double minY = originY
						+ rangeY * Math.min(dy0, dy1);

				double width = maxX - minX;
				// Height follows from width and the current view aspect ratio, so the box's upper
				// y is ignored and the view keeps its shape.
				double height = width * rangeY / rangeX;

				final double maxY = minY + height;

				// The minimum span is 90 percent of zoomMaxScale; the default 0.01 gives 0.009.
				// Narrower selections are ignored.
				limitSpan = zoomMaxScale - zoomMaxScale * 0.1;
				if (width >= limitSpan && height >= limitSpan) {
					mrX.setRange(minX, maxX);
					for (int i = 0; i < mappers.length; i++) {
						mappers[i].getViewRange().setRange(minY, maxY);
					}
				}
			}
		} else if (dx0 == dx1 || dy0 == dy1) {
			// this is invalid selection box - don't zoom, just update the axes
		} else {
			final AxisMapperRange mrX = mapper.getViewRange();

	        final double spanX = mrX.getMaximum() - mrX.getMinimum();
	        final double minX = mrX.getMinimum() + spanX * Math.min(dx0, dx1);
	        final double maxX = mrX.getMinimum() + spanX * Math.max(dx0, dx1);

	        limitSpan = zoomMaxScale - zoomMaxScale * 0.1;
			if ((maxX - minX) >= limitSpan) {
				mrX.setRange(minX, maxX);
			}

			if (dx0 != dx1 && dy0 != dy1) {
				final AxisMapperRange mrY = mappers[0].getViewRange();

				final double spanY = mrY.getMaximum()
						- mrY.getMinimum();
				final double minY = mrY.getMinimum() + spanY
						* Math.min(dy0, dy1);
				final double maxY = mrY.getMinimum() + spanY
						* Math.max(dy0, dy1);

				// The X limit is reused for Y, and all Y mappers get the range computed from
				// mappers[0].
				if ((maxY - minY) >= limitSpan) {
					for (int i = 0; i < mappers.length; i++) {
						mappers[i].getViewRange().setRange(minY, maxY);
					}
				}
			}
		}

		if (chart() != null) {
			chart().repaint();
		}
	}

	/*
	 * Zoom out the charts axes.
	 */
	private void zoomOut() {
		if (isBoxProportionable()) {
			final AxisMapperRange mrX = mapper.getViewRange();
			final AxisMapperRange mrY = mappers[0].getViewRange();

			final double originX = mrX.getMinimum();
			final double originY = mrY.getMinimum();

			final double rangeX = mrX.getMaximum() - mrX.getMinimum();
			final double rangeY = mrY.getMaximum() - mrY.getMinimum();

			// A range of exactly 1 counts as fully zoomed out; the view is only repainted.
			if (rangeX == 1 || rangeY == 1) {
				if (chart() != null) {
					chart().repaint();
				}
				return;
			}
			
			// Each range is tripled around its centre. A range of 0.2 starting at 0.4 becomes 0.6
			// starting at 0.2, ending at 0.8.
			double scaleFactor = 3;
			double newRangeX = rangeX * scaleFactor;
			double newRangeY = rangeY * scaleFactor;
			
			// If either tripled range passes 1, the larger one becomes 1 and the other keeps the
			// aspect ratio. Ranges 0.5 and 0.25 become 1 and 0.5.
			if (newRangeX > 1 || newRangeY > 1) {
				if (newRangeX > newRangeY) {
					newRangeX = 1;
					newRangeY = rangeY / rangeX;				
				} else {
					newRangeX = rangeX / rangeY;
					newRangeY = 1;				
				}
			}
			double x0 = originX - (newRangeX - rangeX) / 2;
			double y0 = originY - (newRangeY - rangeY) / 2;
			 
			// The window is shifted back inside 0 to 1 rather than shrunk, so its size is kept.
			if (x0 < 0) {
				x0 = 0;
			}
			if (y0 < 0) {
				y0 = 0;
			}
			
			double x1 = x0 + newRangeX;
			double y1 = y0 + newRangeY;
			
			if (x1 > 1) {
				x0 = 1 - newRangeX;
				x1 = 1;
			}
			if (y1 > 1) {
				y0 = 1 - newRangeY;
				y1 = 1;
			}
			
			mapper.getViewRange().setRange(x0, x1);			
			for (int i = 0; i < mappers.length; i++) {
				mappers[i].getViewRange().setRange(y0, y1);
			}
		} else {
			// Without proportional mode each end moves out by one full range, tripling the span
			// with no clamping. A view of 0.4 to 0.6 becomes 0.2 to 0.8.
			final AxisMapperRange mrX = mapper.getViewRange();
			final double rangeX = mrX.getMaximum() - mrX.getMinimum();
			mrX.setRange(mrX.getMinimum() - rangeX, mrX.getMaximum() + rangeX);

			final AxisMapperRange mrY = mappers[0].getViewRange();
			final double rangeY = mrY.getMaximum() - mrY.getMinimum();
			// Y bounds come from mappers[0] and are applied to every Y mapper.
			final double zeroY = mrY.getMinimum() - rangeY;
			final double spanY = mrY.getMaximum() + rangeY;
			
			for (int i = 0; i < mappers.length; i++) {
				mappers[i].getViewRange().setRange(zeroY, spanY);
			}
		}

		if (chart() != null) {
			chart().repaint();
		}
	}

}
