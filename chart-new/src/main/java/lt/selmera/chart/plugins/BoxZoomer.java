package lt.selmera.chart.plugins;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.chart2D.series.ContourSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AbstractAxisMapper;
import lt.selmera.chart.mapper.AxisMapperRange;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.style.AspectRatio;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.geom.Ellipse2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Mouse listener and painter for zooming charts.
 * <p>
 * A press with the style's zoom modifiers starts a zoom box, dragging paints
 * the box and releasing applies it to the view ranges of the horizontal mapper
 * and of all vertical mappers. A click with the zoom modifiers zooms out.
 * <p>
 * The box is computed in unit fractions (0.0 to 1.0) of the projection area.
 * When axes are given, the box sides are snapped to the nearest mark of the
 * finest {@link AxisScale} of the pertaining axis.
 * <p>
 * The zoom box is applied only if its range is not smaller than
 * {@code zoomMaxScale} (with a 10% tolerance).
 */
public class BoxZoomer extends AbstractChartPlugin<AbstractChart<?, ?>> implements MouseListener, MouseMotionListener {
	/** The serial version identifier for serialization. */
	private static final long serialVersionUID = -4092865603531014215L;

	/** The X axis used for snapping to scale marks, or null. */
	private Axis2D xAxis;
	/** The Y axis used for snapping to scale marks, or null. */
	private Axis2D yAxis;
	/** The horizontal mapper. */
	private final AbstractAxisMapper xMapper;
	/** The vertical mappers; all get the same zoomed range. */
	private final AbstractAxisMapper[] mappers;

	/** Cached unit projection bounds, reset on paint. */
	private Rectangle2D boundsCache;
	/** The press point, or null if none. */
	private Point2D pressPoint = null;
	/** The drag point, or null if none. */
	private Point2D dragPoint = null;

	/** The minimum zoom range length, applied with a 10% tolerance. */
	private double zoomMaxScale = 0.01;

	/** If proportional zoom enabled. */
	private boolean boxProportionable = false;

	/**
	 * Creates a box zoomer snapping to the scale marks of the given axes.
	 * @param xAxis the X axis
	 * @param yAxis the Y axis
	 */
	public BoxZoomer(Axis2D xAxis, Axis2D yAxis) {
		this((AbstractAxisMapper)xAxis.getMapper(), (AbstractAxisMapper)yAxis.getMapper());
		// Runs after the delegated constructor, so snapping is enabled for zoomers built from
		// axes.
		enableDigitization(xAxis, yAxis);
	}
	/**
	 * Creates a box zoomer for a horizontal and a vertical mapper.
	 * @param xMapper the horizontal mapper to set bounds
	 * @param mapper the vertical mapper to set bounds
	 */
	public BoxZoomer(AbstractAxisMapper xMapper, AbstractAxisMapper mapper) {
        this.xMapper = xMapper;
		this.mappers = new AbstractAxisMapper[] {mapper};
	}
	/**
	 * Creates a box zoomer for a horizontal mapper and several vertical mappers.
	 * @param xMapper the horizontal mapper to set bounds
	 * @param mappers the vertical mappers; the first one defines the zoomed range
	 */
	public BoxZoomer(AbstractAxisMapper xMapper, AbstractAxisMapper[] mappers) {
		this.xMapper = xMapper;
		// The array is copied so later changes to the caller's array do not affect this zoomer;
		// the mappers themselves are shared.
		this.mappers = new AbstractAxisMapper[mappers.length];
		System.arraycopy(mappers, 0, this.mappers, 0, mappers.length);
	}

	/**
	 * Sets the axes whose finest scale marks the zoom box is snapped to.
	 * @param xAxis the X axis
	 * @param yAxis the Y axis
	 */
	public void enableDigitization(Axis2D xAxis, Axis2D yAxis) {
		this.xAxis = xAxis;
		this.yAxis = yAxis;
	}

    @Override
    public void activate() {
    	getChart().getContainer().addMouseListener(this);
    	getChart().getContainer().addMouseMotionListener(this);
    }

    @Override
    public void deactivate() {
    	// Removes the listeners so a deactivated zoomer gets no more mouse events.
    	getChart().getContainer().removeMouseListener(this);
    	getChart().getContainer().removeMouseMotionListener(this);
    }

    /**
	 * Sets the minimum zoom range length.
	 * @param zoomMaxScale the minimum range length of the zoom box to enable zooming.
	 */
	public void setZoomMaxScale(double zoomMaxScale) {
		this.zoomMaxScale = zoomMaxScale;
	}

	/**
	 * Returns the minimum zoom range length.
	 * @return the minimum range length of the zoom box to enable zooming.
	 */
	public double getZoomMaxScale() {
		return zoomMaxScale;
	}

	/**
	 * Sets flag of zoom box to be proportional.
	 * @param boxProportionable if the proportional zoom enabled
	 */
	public void setBoxProportionable(boolean boxProportionable) {
		this.boxProportionable = boxProportionable;
	}

	/**
	 * Gets proportional flag of the zoom box.
	 * @return true if proportional, false if not
	 */
	public boolean isBoxProportionable() {
		return boxProportionable;
	}

	/**
	 * Zooms out on a click with the zoom modifiers.
	 * <p>{@inheritDoc}
	 */
	@Override
	public void mouseClicked(MouseEvent event) {
        int mask=((AbstractChart<?, ?>)getChart()).getStyle().getFlag(".", "zoomModifiers");
        // Modifiers must match the style mask exactly; extra held keys disable zooming. Consuming
        // the event keeps other listeners from handling it again.
        if (!event.isConsumed() && event.getModifiers() == mask && getUnitBounds().contains(new Point2D(event.getPoint()))) {

			zoomOut();

			event.consume();
		}
	}

	/**
	 * Does nothing.
	 * <p>{@inheritDoc}
	 */
	@Override
	public void mouseEntered(MouseEvent event) {
	}
	/**
	 * Does nothing.
	 * <p>{@inheritDoc}
	 */
	@Override
	public void mouseExited(MouseEvent event) {
	}
	/**
	 * Starts a zoom box on a press with the zoom modifiers.
	 * <p>{@inheritDoc}
	 */
	@Override
	public void mousePressed(MouseEvent event) {
        int mask=((AbstractChart<?, ?>)getChart()).getStyle().getFlag(".", "zoomModifiers");
        if (!event.isConsumed() && event.getModifiers() == mask && getUnitBounds().contains(new Point2D(event.getPoint()))) {

			// Remembered before drawing so later drags and the release can XOR-erase from this
			// same corner.
			pressPoint = new Point2D(event.getPoint());

            final AbstractGraphics gr=((AbstractChart<?, ?>)getChart()).getContainer().getUpdateGraphics();
			// A zero-size box at the press point; it mainly paints the marker dot, which uses
			// paint mode and stays until the next full repaint.
			drawZoomRectangle(gr, pressPoint, pressPoint);
			gr.dispose();

			event.consume();
		}
	}
	/**
	 * Zooms the mapped range to the rectangle formed by the press and drag points.
	 * <p>{@inheritDoc}
	 */
	@Override
	public void mouseReleased(MouseEvent event) {
		// A press followed by a release without a drag leaves dragPoint null; no zoom is applied,
		// and the same gesture can still reach mouseClicked and zoom out.
		if (pressPoint != null && dragPoint != null) {

            final AbstractGraphics gr=((AbstractChart<?, ?>)getChart()).getContainer().getUpdateGraphics();
			// Drawing the same box again in XOR mode erases it before the ranges change.
			drawZoomRectangle(gr, pressPoint, dragPoint);
			gr.dispose();

			applyBoxZoom(pressPoint, dragPoint);

			event.consume();
		}

		// Always cleared, so a release outside a zoom gesture also ends any pending box.
		dragPoint = null;
		pressPoint = null;
	}
	/**
	 * Paints a zoom rectangle bound by press and current points to event position.
	 * <p>{@inheritDoc}
	 */
	@Override
	public void mouseDragged(MouseEvent event) {
		if (pressPoint == null)
			return;

		// save the last point
		Point2D lastDragPoint = dragPoint;
		dragPoint = new Point2D(event.getPoint());
		// align the point to known bounds
		final Rectangle2D bounds = getUnitBounds();
		if (dragPoint.x < bounds.x)
			dragPoint.x = bounds.x;
		if (dragPoint.y < bounds.y)
			dragPoint.y = bounds.y;
		if (dragPoint.x > bounds.x+bounds.width)
			dragPoint.x = bounds.x+bounds.width;
		if (dragPoint.y > bounds.y+bounds.height)
			dragPoint.y = bounds.y+bounds.height;

		// The box is forced to the width/height ratio of the unit bounds. For example, with aspect
		// 2 and dx 100, dy becomes about 50. When dy is 0, dx/dy is infinite, so the width
		// decides.
		if (isBoxProportionable()) {
            // calculate the aspect ratio
            final double aspect = bounds.width/bounds.height;

			final double dx = Math.abs(dragPoint.x-pressPoint.x);
			final double dy = Math.abs(dragPoint.y-pressPoint.y);

            // keep the box at the aspect ratio of the plot area
			if (dx / dy > aspect)
                dragPoint.y=pressPoint.y+(dx/aspect+0.5) * (dragPoint.y>pressPoint.y ? 1 : -1);
			else
				dragPoint.x=pressPoint.x+(dy*aspect+0.5) * (dragPoint.x>pressPoint.x ? 1 : -1);

			// if we have hit the wall then the dy value will change so need to re-do the box
			if (dragPoint.x < bounds.x) {
				// hit the left hand wall
				dragPoint.x = bounds.x;
				dragPoint.y=pressPoint.y+(Math.abs(dragPoint.x-pressPoint.x)/aspect+0.5) * (dragPoint.y>pressPoint.y ? 1 : -1);
			}
			// Clamping one side to a wall shrinks it, so the other side is recomputed from the
			// clamped length to keep the ratio.
			if (dragPoint.y < bounds.y) {
				dragPoint.y = bounds.y;
				dragPoint.x=pressPoint.x+(Math.abs(dragPoint.y-pressPoint.y)*aspect+0.5) * (dragPoint.x>pressPoint.x ? 1 : -1);
			}
			if (dragPoint.x > bounds.x+bounds.width) {
				// hit the right hand wall
				dragPoint.x = bounds.x+bounds.width;
				dragPoint.y=pressPoint.y+(int)(Math.abs(dragPoint.x-pressPoint.x)/aspect+0.5) * (dragPoint.y>pressPoint.y ? 1 : -1);
			}
			if (dragPoint.y > bounds.y+bounds.height) {
				dragPoint.y = bounds.y+bounds.height;
				dragPoint.x=pressPoint.x+(Math.abs(dragPoint.y-pressPoint.y)*aspect+0.5) * (dragPoint.x>pressPoint.x ? 1 : -1);
			}
		}

		// do not repaint on same coordinates
		if (lastDragPoint == null || !dragPoint.equals(lastDragPoint)) {

            // XOR drawing is its own inverse: redrawing the previous box removes it, then the new
            // box is drawn.
            final AbstractGraphics gr=((AbstractChart<?, ?>)getChart()).getContainer().getUpdateGraphics();
			// clean the old rectangle
			if (lastDragPoint != null)
				drawZoomRectangle(gr, pressPoint, lastDragPoint);

			// draw the new rectangle
			drawZoomRectangle(gr, pressPoint, dragPoint);
			gr.dispose();
		}

		event.consume();
	}
	/**
	 * Does nothing.
	 * <p>{@inheritDoc}
	 */
	@Override
	public void mouseMoved(MouseEvent event) {
		// no action, for interface compatibility
	}

	/**
	 * Draws a press point and a zoom rectangle.
	 * @param gr the graphics
	 * @param pressPoint the first point
	 * @param currentPoint the current point
	 */
	public void drawZoomRectangle(AbstractGraphics gr, Point2D pressPoint, Point2D currentPoint) {
		final Projector projector = ((AbstractChart<?,?>)getChart()).projector();
		final Point2D pDown = (Point2D) projector.project(new Point2D(toXFraction(pressPoint), toYFraction(pressPoint)));
		final Point2D pMove = (Point2D) projector.project(new Point2D(toXFraction(currentPoint), toYFraction(currentPoint)));

		// XOR mode lets the caller erase this box by drawing it again with the same points; the
		// dot below uses paint mode and is not erased that way.
		gr.setXORMode(Color.darkGray);
		gr.setColor(Color.white);
		gr.draw(new Rectangle2D(Math.min(pDown.x, pMove.x), Math.min(pDown.y, pMove.y),
				Math.abs(pDown.x - pMove.x), Math.abs(pDown.y - pMove.y)));
		gr.setPaintMode();
		gr.setColor(Color.darkGray);
		gr.fill(new Ellipse2D(pDown.x - 3, pDown.y - 3, 6, 6));
	}

	/**
	 * Draws the zoom rectangle bound by press and drag points and resets the bounds cache.
	 * <p>{@inheritDoc}
	 */
	@Override
	public void paint(AbstractGraphics graphics) {
		// Redraws the box after a full repaint so that the next XOR draw in mouseDragged or
		// mouseReleased erases it instead of leaving a copy.
		if (pressPoint != null && dragPoint != null)
			drawZoomRectangle(graphics, pressPoint, dragPoint);
		// The projection area can change between paints, so the screen bounds are recomputed on
		// next use.
		boundsCache = null;
	}

	/**
	 * Returns fractional X projection of a point.
	 * @param p the mouse point
	 * @return corresponding fraction of the X projection range
	 */
	private double toXFraction(Point2D p) {
		final Rectangle2D viewAreaBounds = ((AbstractChart<?, ?>)getChart()).projector().getProjectionAreaReference();
		double f = (p.x - viewAreaBounds.getMinX()) / viewAreaBounds.getWidth();
		// snap to the nearest scale value
		if (xAxis != null) {
			final AxisScale s = xAxis.getFinestScale();
			if (s != null) {
				// The nearest mark is mapped back to a fraction, so box sides land on the finest
				// scale marks.
				f = s.mapMark(s.findNearestMark(f));
			}
		}
		// clamp below at 0
		if (f < 0)
			f = 0;
		return f;
	}
	/**
	 * Returns fractional Y projection of a point.
	 * @param p the mouse point
	 * @return corresponding fraction of the Y projection range
	 */
	private double toYFraction(Point2D p) {
		final Rectangle2D viewAreaBounds = ((AbstractChart<?, ?>)getChart()).projector().getProjectionAreaReference();
		// Screen y grows downward, so the fraction is measured from the bottom edge. For example,
		// with an area from y 100 to 300, y 150 gives (300-150)/200 = 0.75.
		double f = (-p.y + viewAreaBounds.getMaxY()) / viewAreaBounds.getHeight();
		// snap to the nearest scale value
		if (yAxis != null) {
			final AxisScale s = yAxis.getFinestScale();
			if (s != null) {
				f = s.mapMark(s.findNearestMark(f));
			}
		}
		// clamp above at 1
		if (f > 1)
			f = 1;
		return f;
	}
	/**
	 * Returns unit projection bounds (both the horizontal and vertical are in 0..1).
	 * @return the unit projection auxiliary rectangle
	 */
	private Rectangle2D getUnitBounds() {
		if (boundsCache == null) {
			final Projector projector = ((AbstractChart<?, ?>)getChart()).projector();
			// The unit corners are projected to screen space; adding both to an empty rectangle
			// gives their bounding box whichever corner ends up on top.
			final Point2D p00 = (Point2D) projector.project(new Point2D(0, 0));
			final Point2D p11 = (Point2D) projector.project(new Point2D(1, 1));

			boundsCache = new Rectangle2D();
			boundsCache.add(p00);
			boundsCache.add(p11);
		}
		return boundsCache;
	}

    /**
     * Applies the zoom box to the pertaining mappers.
     *
     * @param ptStart The start point
     * @param ptEnd   The end point
     */
    private void applyBoxZoom(Point2D ptStart, Point2D ptEnd) {
        final double x1 = toXFraction(ptStart),
                x2 = toXFraction(ptEnd),
                y1 = toYFraction(ptStart),
                y2 = toYFraction(ptEnd);
        // Fractions are relative to the current view range. For example, with view 10..30,
        // fractions 0.25 and 0.75 give 15..25.
        if (isBoxProportionable()) {
            if (!DoubleComparator.equals(x1, x2) && !DoubleComparator.equals(y1, y2)) {
                // get the start view range
                AxisMapperRange xZoomRange = this.xMapper.getViewRange();
                AxisMapperRange yZoomRange = this.mappers[0].getViewRange();
                double xOldMin = xZoomRange.getMinimum().doubleValue();
                double yOldMin = yZoomRange.getMinimum().doubleValue();
                double xOldRange = xZoomRange.getMaximum().doubleValue() - xZoomRange.getMinimum().doubleValue();
                double yOldRange = yZoomRange.getMaximum().doubleValue() - yZoomRange.getMinimum().doubleValue();
                // get the new zoom box bounds
                double xMin = xOldMin + xOldRange * Math.min(x1, x2);
                double xMax = xOldMin + xOldRange * Math.max(x1, x2);
                double yMin = yOldMin + yOldRange * Math.min(y1, y2);
                double xRange = xMax - xMin;
                // The Y side takes the same share of its old range as the X side, so y2 only
                // affects the equality check. For example, X 0..1 zoomed to 0.2..0.6 with a Y
                // range of 2 gives a Y range of 0.8.
                double yRange = yOldRange * xRange / xOldRange;
                double yMax = yMin + yRange;
                // set new zoom range as view range
                if (xRange >= this.zoomMaxScale - this.zoomMaxScale*0.1
                        && yRange >= this.zoomMaxScale - this.zoomMaxScale*0.1) {
                    xZoomRange.setRange(xMin, xMax);
                    for (AbstractAxisMapper transMapper : this.mappers) {
                        transMapper.getViewRange().setRange(yMin, yMax);
                    }
                }
            }
        } else {
            // A box collapsed on either axis zooms neither axis.
            if (!DoubleComparator.equals(x1, x2) && !DoubleComparator.equals(y1, y2)) {
                // zoom horizontally
                AxisMapperRange xZoomRange = this.xMapper.getViewRange();
                double range = xZoomRange.getMaximum().doubleValue() - xZoomRange.getMinimum().doubleValue();
                double xMin = xZoomRange.getMinimum().doubleValue() + range * Math.min(x1, x2);
                double xMax = xZoomRange.getMinimum().doubleValue() + range * Math.max(x1, x2);
                if (xMax - xMin >= this.zoomMaxScale - this.zoomMaxScale*0.1) {
                    xZoomRange.setRange(xMin, xMax);
                }
            }

            if (!DoubleComparator.equals(x1, x2) && !DoubleComparator.equals(y1, y2)) {
                // zoom vertically
                AxisMapperRange yZoomRange = this.mappers[0].getViewRange();
                double range = yZoomRange.getMaximum().doubleValue() - yZoomRange.getMinimum().doubleValue();
                double yMin = yZoomRange.getMinimum().doubleValue() + range * Math.min(y1, y2);
                double yMax = yZoomRange.getMinimum().doubleValue() + range * Math.max(y1, y2);
                if (yMax - yMin >= this.zoomMaxScale - this.zoomMaxScale*0.1) {
                    // Every vertical mapper gets the range computed from the first one.
                    for (AbstractAxisMapper transMapper : this.mappers) {
                        transMapper.getViewRange().setRange(yMin, yMax);
                    }
                }
            }
        }
        // This runs even when the box was too small to apply, so any contour series loses its
        // fixed aspect ratio on every release of a box.
        if (getChart() != null) {
            // drop a fixed aspect ratio on a contour series
            if (getChart() instanceof MultiSeriesChartBase) {
                ContourSeries series = (ContourSeries) ((MultiSeriesChartBase) getChart()).findObject(ContourSeries.class);
                if (series != null)
                    series.setAspectRatio(AspectRatio.NONE);
            }
            ((AbstractChart<?, ?>) getChart()).repaint();
        }
    }

	/**
	 * Zooms out by tripling the view ranges around their centres; in proportional
	 * mode the ranges are limited to [0..1].
	 */
	private void zoomOut() {
		if (isBoxProportionable()) {
			final AxisMapperRange xZoomRange = this.xMapper.getViewRange();
			final AxisMapperRange yZoomRange = this.mappers[0].getViewRange();

			final double xOldMin = xZoomRange.getMinimum().doubleValue();
			final double yOldMin = yZoomRange.getMinimum().doubleValue();
			final double xOldRange = xZoomRange.getMaximum().doubleValue() - xZoomRange.getMinimum().doubleValue();
			final double yOldRange = yZoomRange.getMaximum().doubleValue() - yZoomRange.getMinimum().doubleValue();

			// No zoom-out condition
			if (DoubleComparator.equals(xOldRange, 1) || DoubleComparator.equals(yOldRange, 1)) {
				if (getChart() != null)
					((AbstractChart<?, ?>) getChart()).repaint();
				return;
			}

			// Find the proportional zoom-out side lengths
			double xRange = xOldRange * 3;
			double yRange = yOldRange * 3;

			// When tripling exceeds 1, the longer side becomes 1 and the other keeps the old
			// ratio. For example, ranges 0.4 and 0.2 become 1 and 0.5.
			if (xRange > 1. || yRange > 1.) {
                double xRange2,yRange2;
                if (xRange > yRange) {
					xRange2 = 1;
					yRange2 = yOldRange / xOldRange;
                    xRange=xRange2;
                    yRange=yRange2;
				} else {
					xRange2 = xOldRange / yOldRange;
					yRange2 = 1;
                    xRange=xRange2;
                    yRange=yRange2;
                }
			}

			// Proportionally increment the box around its centre
			double xMin = xOldMin - (xRange - xOldRange) / 2;
			double yMin = yOldMin - (yRange - yOldRange) / 2;
			if (xMin < 0)
				xMin = 0;
			if (yMin < 0)
				yMin = 0;
			double xMax = xMin + xRange;
			double yMax = yMin + yRange;
			if (xMax > 1) {
				xMin = 1 - xRange;
				xMax = 1;
			}
			if (yMax > 1) {
				yMin = 1 - yRange;
				yMax = 1;
			}

			this.xMapper.getViewRange().setRange(xMin, xMax);
			for (AbstractAxisMapper transMapper : this.mappers) {
				transMapper.getViewRange().setRange(yMin, yMax);
			}
		} else {
			// zoom horizontally
			final AxisMapperRange xZoomRange = this.xMapper.getViewRange();
			final double range = xZoomRange.getMaximum().doubleValue()-xZoomRange.getMinimum().doubleValue();
			// Without proportional mode there is no limit: the range is tripled around its centre,
			// so 10..20 becomes 0..30.
			final double xMin = xZoomRange.getMinimum().doubleValue() - range;
			final double xMax = xZoomRange.getMaximum().doubleValue() + range;
			xZoomRange.setRange(xMin, xMax);

			// zoom vertically
			final AxisMapperRange yZoomRange = this.mappers[0].getViewRange();
			final double yRange = yZoomRange.getMaximum().doubleValue()-yZoomRange.getMinimum().doubleValue();
			final double yMin = yZoomRange.getMinimum().doubleValue() - yRange;
			final double yMax = yZoomRange.getMaximum().doubleValue() + yRange;
            for (AbstractAxisMapper transMapper : this.mappers) {
			    transMapper.getViewRange().setRange(yMin, yMax);
            }
		}
		if (getChart() != null)
			((AbstractChart<?, ?>)getChart()).repaint();
	}

}
