/*
 * Turns pinch, double-tap and fling input on a Chart2D into changes of one X and one or more Y
 * axis view ranges, kept in normalized units that snapping and animation clamp to 0..1. A pinch
 * begins in multiTouchBegin, which records the touch center, finger distance and starting ranges.
 * multiTouchChange then rescales from those recorded values, not from the live range. When
 * snapping is on, releasing a touch, double-tapping or flinging picks a target window aligned to a
 * zoom level's grid, and startSnap arms an animation that paint advances on each redraw until it
 * ends. A new press or touch stops a running animation where it stands.
 */
package lt.selmera.chart.plugins;

import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.series.ContourSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.events.GestureEvent;
import lt.selmera.chart.events.GestureListener;
import lt.selmera.chart.events.MultitouchEvent;
import lt.selmera.chart.events.MultitouchListener;
import lt.selmera.chart.mapper.AbstractAxisMapper;
import lt.selmera.chart.mapper.AxisMapperRange;
import lt.selmera.chart.style.AspectRatio;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * activate registers this object on the chart's container and deactivate removes it. Draft mode is
 * switched on while a gesture or animation is in progress and off when it settles.
 */
public class TouchZoomer extends AbstractChartPlugin<Chart2D> implements
		MouseListener, MouseMotionListener, GestureListener,
		MultitouchListener {

	private static final long serialVersionUID = -3872198447733179962L;

	/**
	 * Lower bound that setAnimationLength enforces, in milliseconds.
	 */
	private static final double MINIMUM_ANIMATION_TIME = 100.0;
	private static final double DEFAULT_ANIMATION_TIME = 500.0;
	
	/**
	 * Only mappersY[0] is read for the current Y range, while setRangeY writes the same range to
	 * every mapper in the array, so the array must hold at least one mapper.
	 */
	private final AbstractAxisMapper mapperX;
	private final AbstractAxisMapper[] mappersY;

	/**
	 * Screen rectangle of the unit square, built lazily by getChartBounds and cleared after every
	 * paint.
	 */
	private Rectangle2D chartBounds;
	
	/**
	 * Which axes a pinch may rescale: both are true without snapping, otherwise setZoomLevels
	 * decides.
	 */
	private boolean allowZoomX;
	private boolean allowZoomY;

	/**
	 * Screen point of the pinch, set in multiTouchBegin; null means no pinch is in progress, and
	 * multiTouchChange then does nothing.
	 */
	private Point2D zoomCenter = null;
	/**
	 * Finger distance and view ranges at the start of the pinch; each change scales from these, so
	 * zoom does not compound from one event to the next.
	 */
	private float zoomStartingDistance;
	private double zoomStartXMin;
	private double zoomStartYMin;
	private double zoomStartXExtent;
	private double zoomStartYExtent;

	/**
	 * Ordered from smallest to largest visible range, so a higher index shows more of the chart.
	 */
	private ZoomLevel[] zoomLevels;
	private boolean doSnap;
	/**
	 * While true, paint interpolates from the animStart values to the animEnd values, and release
	 * and touch-end handlers leave the ranges alone.
	 */
	private boolean animating;
	private long animationStartTime;
	private double animationLength = DEFAULT_ANIMATION_TIME;

	private double animStartMinX, animStartMaxX;
	private double animEndMinX, animEndMaxX;
	private double animStartMinY, animStartMaxY;
	private double animEndMinY, animEndMaxY;

	/**
	 * Index into zoomLevels used by snapping, double-tap and fling.
	 */
	private int currentZoomLevelIndex;
	
	/**
	 * Both default to false, so double-tap and fling are ignored until enabled.
	 */
	private boolean handleTap;
	private boolean handleFling;

	/**
	 * A snapping level: visibleRange is the width or height of the shown window, and
	 * scrollableRange is the grid step its position snaps to, both in the view range's normalized
	 * units.
	 */
	public static class ZoomLevel {
		private double visibleRangeX;
		private double visibleRangeY;
		private double scrollableRangeX;
		private double scrollableRangeY;

		public double getVisibleRangeX() {
			return visibleRangeX;
		}

		public double getVisibleRangeY() {
			return visibleRangeY;
		}

		public double getScrollableRangeX() {
			return scrollableRangeX;
		}

		public double getScrollableRangeY() {
			return scrollableRangeY;
		}

		public ZoomLevel(final double visibleRangeX, final double visibleRangeY,
				final double scrollableRangeX, final double scrollableRangeY) {
			super();
			this.visibleRangeX = visibleRangeX;
			this.visibleRangeY = visibleRangeY;
			this.scrollableRangeX = scrollableRangeX;
			this.scrollableRangeY = scrollableRangeY;
		}
		
	}


	/**
	 * Casts each axis mapper to AbstractAxisMapper, so an axis with another mapper type fails with
	 * ClassCastException.
	 */
	public TouchZoomer(final Axis2D axisX, final Axis2D axisY,
			final ZoomLevel[] levels, final boolean doSnap) {
		this((AbstractAxisMapper) axisX.getMapper(), (AbstractAxisMapper) axisY.getMapper(),
				levels, doSnap);
	}

	public TouchZoomer(final AbstractAxisMapper mapperX,
			final AbstractAxisMapper mapperY, final ZoomLevel[] levels,
			final boolean doSnap) {
		this.mapperX = mapperX;
		this.mappersY = new AbstractAxisMapper[] { mapperY };
		setZoomLevels(levels, doSnap);
	}

	/**
	 * Copies the mapper array, so later edits to the caller's array do not change which mappers
	 * are driven.
	 */
	public TouchZoomer(final AbstractAxisMapper mapperX,
			final AbstractAxisMapper[] mappersY, final ZoomLevel[] levels,
			final boolean doSnap) {
		this.mapperX = mapperX;
		this.mappersY = new AbstractAxisMapper[mappersY.length];
		System.arraycopy(mappersY, 0, this.mappersY, 0, mappersY.length);
		setZoomLevels(levels, doSnap);

	}


	/**
	 * Accepts a non-empty array whose first level lies in (0, 1] on both axes and whose later
	 * levels are positive and no smaller than the one before; equal neighbours pass.
	 */
	private static boolean validZoomLevels(final ZoomLevel[] levels) {
		if (levels == null)
			return false;
		if (levels.length == 0)
			return false;
		final int length = levels.length;
		double prevRangeX = levels[0].visibleRangeX;
		double prevRangeY = levels[0].visibleRangeY;
		if (prevRangeX <= 0.0 || prevRangeY <= 0.0 || prevRangeX > 1.0
				|| prevRangeY > 1.0)
			return false;
		for (int i = 1; i < length; i++) {
			if (levels[i].visibleRangeX < prevRangeX
					|| levels[i].visibleRangeY < prevRangeY
					|| levels[i].visibleRangeX <= 0.0
					|| levels[i].visibleRangeY <= 0.0)
				return false;
			prevRangeX = levels[i].visibleRangeX;
			prevRangeY = levels[i].visibleRangeY;
		}
		return true;
	}

	/**
	 * Null levels turn snapping off whatever the flag says. With snapping on, an axis may zoom
	 * only if the first two levels differ on it: levels with visible ranges (0.5, 1) then (1, 1)
	 * allow X only, and a single level allows neither.
	 */
	private void setZoomLevels(final ZoomLevel[] levels, final boolean doSnap2) {
		zoomLevels = levels;
		doSnap = doSnap2;
		if (levels == null)
			doSnap = false;
		if (!doSnap) {
			allowZoomX = true;
			allowZoomY = true;
			return;
		}
		if (!validZoomLevels(zoomLevels)) {
			throw new IllegalArgumentException(
					"Invalid zoom levels. Range should be within (0-1] in increasing order");
		}
		final int n = zoomLevels.length;
		allowZoomX = n > 1 && zoomLevels[0].getVisibleRangeX() != zoomLevels[1].getVisibleRangeX();
		allowZoomY = n > 1 && zoomLevels[0].getVisibleRangeY() != zoomLevels[1].getVisibleRangeY();
	}
	
	/**
	 * Set the animation time in milliseconds. This is the time taken for the zooming animation.
	 * 
	 * @param animationTime
	 */
	public void setAnimationLength(double animationTime) {
		// Values under 100 ms are raised, so 40 becomes 100.
		animationTime = Math.max(animationTime, MINIMUM_ANIMATION_TIME);
		animationLength = animationTime;
	}
	/**
	 * Return the current animation length in milliseconds.
	 * 
	 * @return current animation length in milliseconds
	 */
	public double getAnimationLength() {
		return animationLength;
	}
	
	public boolean isHandleTap() {
		return handleTap;
	}
	
	public void setHandleTap(boolean handleTap) {
		this.handleTap = handleTap;
	}
	
	public boolean isHandleFling() {
		return handleFling;
	}
	
	public void setHandleFling(boolean handleFling) {
		this.handleFling = handleFling;
	}

	
	
	@Override
	public void activate() {
		final ViewContainer container = getChart().getContainer();
		container.addMouseListener(this);
		container.addMouseMotionListener(this);
		container.addGestureListener(this);
		container.addMultitouchListener(this);
		// When exactly one axis may zoom, any contour series found on the chart gets aspect ratio
		// NONE.
		if (allowZoomX ^ allowZoomY)
			disableApectRatio();
		// Moves the view onto the nearest level at once, with no animation.
		if (doSnap) {
			instantSnapToClosest();
		}
	}
	
	/**
	 * Picks the level nearest the current extents and centers its window on the middle of the grid
	 * cell that holds the current center.
	 */
	private void instantSnapToClosest() {
		currentZoomLevelIndex = closestZoomLevelIndex();
		final ZoomLevel zl = zoomLevels[currentZoomLevelIndex];

		final AxisMapperRange rangeX = mapperX.getViewRange();
		final double x1 = rangeX.getMinimum().doubleValue();
		final double x2 = rangeX.getMaximum().doubleValue();
		final AxisMapperRange rangeY = mappersY[0].getViewRange();
		final double y1 = rangeY.getMinimum().doubleValue();
		final double y2 = rangeY.getMaximum().doubleValue();

		final double cx = (x2 - x1) / 2.0 + x1;
		final double cy = (y2 - y1) / 2.0 + y1;
	
		// Math.round(v - 0.5) acts as floor(v), which gives the cell index. Example: step 0.25,
		// visible 0.5, center 0.6 gives cell 2 and a target of 0.5 + 0.125 - 0.25 = 0.375 to
		// 0.875.
		double targetx1 = (Math.round(cx / zl.scrollableRangeX - 0.5))
				* zl.scrollableRangeX + zl.scrollableRangeX * 0.5 - zl.visibleRangeX * 0.5;
		double targetx2 = targetx1 + zl.visibleRangeX;
		double targety1 = (Math.round(cy / zl.scrollableRangeY - 0.5))
				* zl.scrollableRangeY + zl.scrollableRangeY * 0.5 - zl.visibleRangeY * 0.5;
		double targety2 = targety1 + zl.visibleRangeY;
		
		// Rounding might cause large areas to go out of the graph
		if (targetx1 < 0.0) {
			targetx2 += -targetx1;
			targetx1 = 0.0;
		}
		if (targety1 < 0.0) {
			targety2 += -targety1;
			targety1 = 0.0;
		}
		// Each clamp shifts the window while keeping its width, so 0.8 to 1.3 becomes 0.5 to 1.0.
		if (targetx2 > 1.0) {
			targetx1 += -(targetx2 - 1.0);
			targetx2 = 1.0;
		}
		if (targety2 > 1.0) {
			targety1 += -(targety2 - 1.0);
			targety2 = 1.0;
		}
		rangeX.setRange(targetx1, targetx2);
		setRangeY(targety1, targety2);
	}

	@Override
	public void deactivate() {
		final ViewContainer container = getChart().getContainer();
		container.removeMouseListener(this);
		container.removeMouseMotionListener(this);
		container.removeGestureListener(this);
		container.removeMultitouchListener(this);
	}

	/**
	 * Projects the normalized corners (0,0) and (1,1) to the screen; the rectangle spanning both
	 * is the area that pinch centers are measured against.
	 */
	private Rectangle2D getChartBounds() {
		if (chartBounds == null) {
			final Projector2D projector = getChart().getProjector();
			chartBounds = new Rectangle2D();
			final Point2D p = new Point2D();
			p.set(0.0, 0.0);
			projector.project(p, p);
			chartBounds.add(p);
			p.set(1.0, 1.0);
			projector.project(p, p);
			chartBounds.add(p);
		}
		return chartBounds;
	}

	private void setRangeY(final double min, final double max) {
		for (final AbstractAxisMapper m : mappersY)
			m.getViewRange().setRange(min, max);
	}

	private void disableApectRatio() {
		if (getChart() != null && getChart() instanceof MultiSeriesChartBase) {
			final ContourSeries cs = (ContourSeries) ((MultiSeriesChartBase) getChart())
					.findObject(ContourSeries.class);
			if (cs != null)
				cs.setAspectRatio(AspectRatio.NONE);
		}
	}

	public void mouseClicked(final MouseEvent e) { }

	public void mouseEntered(final MouseEvent e) { }

	public void mouseExited(final MouseEvent e) { }

	/**
	 * A press stops any running animation where it stands and enters draft mode.
	 */
	public void mousePressed(final MouseEvent e) {
		animating = false;
		getChart().setDraftMode(true);
	}

	/**
	 * If an animation is still running, draft mode is left on for paint to end. Otherwise, with
	 * snapping on, the view re-aligns to the current level, and draft mode is turned off.
	 */
	public void mouseReleased(final MouseEvent e) {
		e.consume();
		if (animating)
			return;
		if (doSnap)
			snapToScreenCenter(zoomLevels[currentZoomLevelIndex]);
		getChart().setDraftMode(false);
	}

	public void mouseMoved(final MouseEvent e) { }

	public void mouseDragged(final MouseEvent e) { }

	public void gesture(final GestureEvent ge) {
		// A gesture is handled only if nothing has consumed it and its handling is enabled; it is
		// consumed only when a snap animation actually starts.
		if (!ge.isConsumed() && ge.getGestureId() == GestureEvent.DOUBLE_TAP && handleTap) {
			if(handleDoubleTap(ge))
				ge.consume();
		}
		if (!ge.isConsumed() && ge.getGestureId() == GestureEvent.FLING && handleFling) {
			if(handleFling(ge))
				ge.consume();
		}
	}

	/**
	 * The factor is current finger distance over starting distance: fingers moving apart from 100
	 * to 200 give 2, which halves the visible extent.
	 */
	public void multiTouchChange(final MultitouchEvent linearDampedMultitouchEvent) {
		linearDampedMultitouchEvent.consume();
		if (zoomCenter == null || animating)
			return;
		handleZoom(
				linearDampedMultitouchEvent.getTouchMaxDistance() / zoomStartingDistance
				);
	}

	/**
	 * A pinch is armed only if nothing consumed the event and some axis may zoom; otherwise
	 * zoomCenter is cleared, so later changes are ignored. Draft mode is turned on either way.
	 */
	public void multiTouchBegin(final MultitouchEvent e) {
		animating = false;
		if (!e.isConsumed() && (allowZoomX || allowZoomY)) {
			final Point lp = e.getPoint();
			zoomCenter = new Point2D(lp.x, lp.y);
			zoomStartingDistance = e.getTouchMaxDistance();
			// Only the first Y mapper is read; every Y mapper is changed together.
			if (allowZoomX) {
				final AxisMapperRange rangeX = mapperX.getViewRange();
				zoomStartXMin = rangeX.getMinimum().doubleValue();
				zoomStartXExtent = rangeX.getMaximum().doubleValue() - rangeX.getMinimum().doubleValue();
			}
			if (allowZoomY) {
				final AxisMapperRange rangeY = mappersY[0].getViewRange();
				zoomStartYMin = rangeY.getMinimum().doubleValue();
				zoomStartYExtent = rangeY.getMaximum().doubleValue() - rangeY.getMinimum().doubleValue();
			}
			e.consume();
		} else {
			zoomCenter = null;
		}
		getChart().setDraftMode(true);
	}

	/**
	 * Scores each level by the squared distance between the current (width, height) and its
	 * visible ranges; the strict comparison keeps the lower index on ties. Extents 0.4 by 0.4
	 * against levels 0.25 and 0.5 score 0.045 and 0.02, so the 0.5 level wins.
	 */
	private int closestZoomLevelIndex() {
		final AxisMapperRange rangeX = mapperX.getViewRange();
		final double w = rangeX.getMaximum().doubleValue()
				- rangeX.getMinimum().doubleValue();
		final AxisMapperRange rangeY = mappersY[0].getViewRange();
		final double h = rangeY.getMaximum().doubleValue()
				- rangeY.getMinimum().doubleValue();

		final int n = zoomLevels.length;
		int best = 0;
		double bestMetric = Double.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			final ZoomLevel l = zoomLevels[i];
			final double m = (l.visibleRangeX - w) * (l.visibleRangeX - w)
					+ (l.visibleRangeY - h) * (l.visibleRangeY - h);
			if (m < bestMetric) {
				best = i;
				bestMetric = m;
			}
		}
		return best;
	}

	/**
	 * Ends the pinch and, with snapping on, re-picks the level nearest the extents the pinch left,
	 * then animates to it. If an animation is running, nothing changes.
	 */
	public void multiTouchEnd(final MultitouchEvent linearDampedMultitouchEvent) {
		linearDampedMultitouchEvent.consume();
		if (animating)
			return;
		if (zoomCenter != null) {
			zoomCenter = null;
		}
		getChart().setDraftMode(false);
		if (doSnap) {
			currentZoomLevelIndex = closestZoomLevelIndex();
			snapToScreenCenter(zoomLevels[currentZoomLevelIndex]);
		}
	}

	@Override
	public void paint(final AbstractGraphics g) {
		if (animating) {
			// Sine ease-out over the elapsed fraction, capped at 1. At half the time percent is
			// about 0.707, so an X minimum moving from 0.2 to 0.4 is then at about 0.341.
			final double percent = Math.sin(Math.PI * 0.5 * Math
					.min((System.currentTimeMillis() - animationStartTime)
							/ animationLength, 1.0));
			getChart().setDraftMode(true);
			// An axis whose start and end match is left untouched, and results are clamped to [0,
			// 1].
			if (animStartMinX != animEndMinX || animStartMaxX != animEndMaxX) {
				final AxisMapperRange rangeX = mapperX.getViewRange();
				rangeX.setRange(Math.max(
						animStartMinX
							+ (animEndMinX - animStartMinX) * percent, 0.0),
							Math.min(
								animStartMaxX
									+ (animEndMaxX - animStartMaxX) * percent,
									1.0));
			}
			if (animStartMinY != animEndMinY || animStartMaxY != animEndMaxY) {
				setRangeY(Math.max(
						animStartMinY
							+ (animEndMinY - animStartMinY) * percent, 0.0),
							Math.min(
								animStartMaxY
									+ (animEndMaxY - animStartMaxY) * percent,
									1.0));
			}
			// Once the elapsed time reaches animationLength, percent is 1.0, which ends the
			// animation and draft mode.
			if (percent == 1.0) {
				animating = false;
				getChart().setDraftMode(false);
			}
		}
		// Cleared on every paint, so the next pinch projects the bounds afresh.
		chartBounds = null;
	}

	/**
	 * Snaps around the center of the current view, using the level at currentZoomLevelIndex.
	 */
	private boolean snapToScreenCenter(final ZoomLevel zl) {
		final AxisMapperRange rangeX = mapperX.getViewRange();
		final double x1 = rangeX.getMinimum().doubleValue();
		final double x2 = rangeX.getMaximum().doubleValue();
		final AxisMapperRange rangeY = mappersY[0].getViewRange();
		final double y1 = rangeY.getMinimum().doubleValue();
		final double y2 = rangeY.getMaximum().doubleValue();

		final double cx = (x2 - x1) / 2.0 + x1;
		final double cy = (y2 - y1) / 2.0 + y1;
		return startSnap(zoomLevels[currentZoomLevelIndex], cx, cy);

	}

	/**
	 * Computes the target window for a point and arms the animation. It returns false, leaving
	 * animating as it was, when the target equals the current ranges.
	 */
	private boolean startSnap(final ZoomLevel zl, final double x, final double y) {
		final AxisMapperRange rangeX = mapperX.getViewRange();
		animStartMinX = rangeX.getMinimum().doubleValue();
		animStartMaxX = rangeX.getMaximum().doubleValue();
		final AxisMapperRange rangeY = mappersY[0].getViewRange();
		animStartMinY = rangeY.getMinimum().doubleValue();
		animStartMaxY = rangeY.getMaximum().doubleValue();

		// floor(x / step) * step is a grid line, and the window is centered on it; when visible /
		// step rounds to an odd count it moves half a step, so both edges land on grid lines. With
		// step 0.25 and x 0.6, visible 0.5 gives 0.25 to 0.75 and visible 0.25 gives 0.5 to 0.75.
		animEndMinX = (Math.round(x / zl.scrollableRangeX - 0.5))
				* zl.scrollableRangeX - zl.visibleRangeX * 0.5;
		// "Odd" cases needs an offset
		if (Math.round(zl.visibleRangeX / zl.scrollableRangeX) % 2 == 1)
			animEndMinX += zl.scrollableRangeX / 2.0;
		animEndMaxX = animEndMinX + zl.visibleRangeX;
		animEndMinY = (Math.round(y / zl.scrollableRangeY - 0.5))
				* zl.scrollableRangeY - zl.visibleRangeY * 0.5;
		if (Math.round(zl.visibleRangeY / zl.scrollableRangeY) % 2 == 1)
			animEndMinY += zl.scrollableRangeY / 2.0;
		animEndMaxY = animEndMinY + zl.visibleRangeY;
		// Rounding might cause large areas to go out of the graph
		if (animEndMinX < 0.0) {
			animEndMaxX += -animEndMinX;
			animEndMinX = 0.0;
		}
		if (animEndMinY < 0.0) {
			animEndMaxY += -animEndMinY;
			animEndMinY = 0.0;
		}
		if (animEndMaxX > 1.0) {
			animEndMinX += -(animEndMaxX - 1.0);
			animEndMaxX = 1.0;
		}
		if (animEndMaxY > 1.0) {
			animEndMinY += -(animEndMaxY - 1.0);
			animEndMaxY = 1.0;
		}
		
		// No need to animate, we're already there!
		if(animStartMinX == animEndMinX
				&& animStartMaxX == animEndMaxX
				&& animStartMinY == animEndMinY
				&& animStartMaxY == animEndMaxY) {
			return false;
		}
		
		getChart().setDraftMode(true);
		animationStartTime = System.currentTimeMillis();
		animating = true;
		return true;
	}

	/**
	 * Keeps the data point under the pinch center fixed: new min = start min + (start extent - new
	 * extent) × the center's fraction across the bounds. Start 0 to 1, factor 2 and a center a
	 * quarter across give extent 0.5 and min 0.125, so 0.25 stays under the fingers.
	 */
	private void handleZoom(final double scaleFactor) {
		final Rectangle2D b = getChartBounds();
		final double s = 1.0 / scaleFactor;
		
		// Without snapping, any extent of at least 9e-3 is applied; smaller ones leave the range
		// as it was.
		if (doSnap == false) {
			// Smallest visible extent allowed
			double eps = 9.0e-3;
			
			// Zoom the range
			if (allowZoomX) {
				final AxisMapperRange rangeX = mapperX.getViewRange();
				double w = s * zoomStartXExtent;
				final double a = zoomStartXMin
						+ (zoomStartXExtent - w) * (zoomCenter.x - b.x)
						/ b.width;
				if(w >= eps)
					rangeX.setRange(a, a + w);
			}
			if (allowZoomY) {
				double h = s * zoomStartYExtent;
				// The fraction is 1 minus the offset from b.y, so Y runs opposite to the screen's
				// vertical direction.
				final double a = zoomStartYMin
						+ (zoomStartYExtent - h) * (1.0 - (zoomCenter.y - b.y)
								/ b.height);
				if(h >= eps)
					setRangeY(a, a + h);
			}
		
		} else {
			// With snapping, an extent is applied only between the first and last levels' visible
			// ranges, inclusive.
			final ZoomLevel zl0 = zoomLevels[0];
			final ZoomLevel zl1 = zoomLevels[zoomLevels.length - 1];
			// Only allow zooming in the allowed ranges
			if (allowZoomX) {
				final AxisMapperRange rangeX = mapperX.getViewRange();
				double w = s * zoomStartXExtent;
				final double a = zoomStartXMin
						+ (zoomStartXExtent - w) * (zoomCenter.x - b.x)
						/ b.width;
				if (w >= zl0.visibleRangeX && w <= zl1.visibleRangeX)
					rangeX.setRange(a, a + w);
			}
			if (allowZoomY) {
				double h = s * zoomStartYExtent;
				final double a = zoomStartYMin
						+ (zoomStartYExtent - h) * (1.0 - (zoomCenter.y - b.y)
								/ b.height);
				if (h >= zl0.visibleRangeY && h <= zl1.visibleRangeY)
					setRangeY(a, a + h);
			}
			
		}

	}
	
	/**
	 * Steps to the next level, which has a wider visible range, and snaps around the current
	 * center. At the last level, or without snapping, it does nothing.
	 */
	private boolean handleDoubleTap(GestureEvent e) {
		if(!doSnap)
			return false;
		if (currentZoomLevelIndex < zoomLevels.length - 1) {
			currentZoomLevelIndex++;
			return snapToScreenCenter(zoomLevels[currentZoomLevelIndex]);
		}
		return false;
	}
	
	/**
	 * Shifts the center by half the visible range along the dominant direction, then snaps. X
	 * moves against the sign of the X change and Y with the sign of the Y change: a positive X
	 * change with visible range 0.5 moves center 0.6 to 0.35. Equal magnitudes count as vertical.
	 */
	private boolean handleFling(final GestureEvent e) {
		if(!doSnap)
			return false;
		final AxisMapperRange rangeX = mapperX.getViewRange();
		final double x1 = rangeX.getMinimum().doubleValue();
		final double x2 = rangeX.getMaximum().doubleValue();
		final AxisMapperRange rangeY = mappersY[0].getViewRange();
		final double y1 = rangeY.getMinimum().doubleValue();
		final double y2 = rangeY.getMaximum().doubleValue();

		final double cx = (x2 - x1) * 0.5 + x1;
		final boolean horizontal = Math.abs(e.getChangeParamX()) > Math.abs(e
				.getChangeParamY());
		
		double cxNew = cx + (allowZoomX && horizontal ? -Math.signum(e
				.getChangeParamX())
				* zoomLevels[currentZoomLevelIndex].getVisibleRangeX() * 0.5
			: 0.0);
		
		final double cy = (y2 - y1) * 0.5 + y1;
		double cyNew = cy + (allowZoomY && !horizontal ? Math.signum(e
				.getChangeParamY())
				* zoomLevels[currentZoomLevelIndex].getVisibleRangeY() * 0.5
			: 0.0);
		
		return startSnap(zoomLevels[currentZoomLevelIndex], cxNew, cyNew);
	}

}
