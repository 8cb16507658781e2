/*
 * Pans and zooms a 3D chart's projector from mouse drags, the mouse wheel and multitouch pinches.
 * activate registers the plugin on the chart's container and captures the projector's current 2D
 * translation and view scales; every later zoom scales those captured values by one shared
 * zoomFactor, and every pan adds to the captured translation. A press or pinch start turns on
 * draft mode and sets a session flag; release or pinch end clears the flag, turns draft mode off
 * and repaints.
 */
package lt.selmera.chart.plugins;

import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseWheelEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseWheelListener;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.events.MultitouchEvent;
import lt.selmera.chart.events.MultitouchListener;
import lt.selmera.math.geom.Point2D;

public class ChartZoomer extends AbstractChartPlugin<Chart3D> implements MouseListener, MouseMotionListener, MouseWheelListener,  MultitouchListener {

	
	private static final long serialVersionUID = 3533999560497213748L;

	private Point2D startSinglePoint = null;
	private boolean isSingleZooming = false;

	/**
	 * Pinch distance from the previous multitouch event, so each change adds only the difference
	 * since then.
	 */
	private float multiTouchDistance;
	private boolean isMultiZooming = false;

	/**
	 * Multiplier applied to the captured original scales; the drag, wheel and pinch handlers all
	 * add to this same value.
	 */
	private double zoomFactor = 1;

	/**
	 * These stay 0 unless activate finds a projector, and zoom multiplies them directly.
	 */
	private double originalScaleX = 0;
	private double originalScaleY = 0;
	private double originalScaleZ = 0;

	/**
	 * Running pan offset, seeded from the projector in activate and increased by each drag delta.
	 */
	private double xTranslation = 0;
	private double yTranslation = 0;

	private boolean enableSingleTouch = true;
	private boolean enableMultiTouch = true;

	@Override
	public void activate() {
		ViewContainer container = getChart().getContainer();
		container.addMouseListener(this);
		container.addMouseMotionListener(this);
		container.addMouseWheelListener(this);
		container.addMultitouchListener(this);
		
		Projector3D projector = getChart().getProjector();
		if (projector != null) {
			xTranslation = projector.get2DTranslation().x;
			yTranslation = projector.get2DTranslation().y;
			
			// get initial scales
			originalScaleX = projector.getViewScaleX();
			originalScaleY = projector.getViewScaleY();
			originalScaleZ = projector.getViewScaleZ();
		}
	}

	@Override
	public void deactivate() {
		ViewContainer container = getChart().getContainer();
		container.removeMouseListener(this);
		container.removeMouseMotionListener(this);
		container.removeMouseWheelListener(this);
		container.removeMultitouchListener(this);
	}
	
	public void mouseClicked(MouseEvent event) {

	}

	public void mouseEntered(MouseEvent event) {

	}

	public void mouseExited(MouseEvent event) {

	}

	public void mousePressed(MouseEvent event) {

		if (!enableSingleTouch)
			return;

		Chart3D chart = getChart();
		if (event.isConsumed() || chart == null)
			return;

		// third mouse button together with shift
		final int BUTTON3_SHIFT_DOWN_MASK = 4160;
		// third mouse button
		final int BUTTON3_DOWN_MASK = 4096;

		// A drag session starts only when the modifiers match one of the two masks and the press
		// lies inside the chart bounds; otherwise the event is left unconsumed.
		if ((event.getModifiersEx() & BUTTON3_SHIFT_DOWN_MASK) == BUTTON3_SHIFT_DOWN_MASK
				|| (event.getModifiersEx() & BUTTON3_DOWN_MASK) == BUTTON3_DOWN_MASK) {
			
			Point point = event.getPoint();
			if (startSingleTouchZoom(new Point2D(point.x, point.y))) {
				event.consume();
			}
		}
	}

	public void mouseReleased(MouseEvent event) {

		// Consumes the release only when it ends an active drag session.
		if (stopSingleTouchZoom())
			event.consume();
	}

	public void mouseMoved(MouseEvent event) {

	}

	public void mouseDragged(MouseEvent event) {

		// Drags are ignored unless a press started a session, which also guarantees
		// startSinglePoint is set.
		if (!isSingleZooming)
			return;

		double x = event.getX();
		double y = event.getY();

		// translate or scale
		if (event.isShiftDown()) {
			// With Shift held, vertical movement zooms: dragging 20 pixels down adds 0.1 to
			// zoomFactor, dragging up reduces it.
			zoomFactor += (y - startSinglePoint.y) * 0.005;

			zoom(zoomFactor);

		} else {

			translate(x - startSinglePoint.x, y - startSinglePoint.y);

		}

		// Moving the reference point makes each drag step incremental; without it, the offset from
		// the original press would be reapplied on every event.
		startSinglePoint.set(x, y);
		event.consume();

	}

	private void zoom(double zoomFactor) {

		Chart3D chart = getChart();
		Projector3D projector = chart.getProjector();

		// The factor is clamped at 0.1, and the field keeps the clamped value so that a later
		// zoom in takes effect at once.
		if (zoomFactor < 0.1)
			zoomFactor = 0.1;
		this.zoomFactor = zoomFactor;

		// Scales are set from the originals rather than the current scales, so repeated calls do
		// not compound: zoomFactor 1.5 with originalScaleX 2 gives 3.
		projector.setViewScaling(originalScaleX * zoomFactor,
				originalScaleY * zoomFactor, originalScaleZ * zoomFactor);

		// The projection is recomputed before repainting so the new scale or translation is used.
		projector.prepare();
		chart.repaint();
	}

	private void translate(double deltaX, double deltaY) {

		Chart3D chart = getChart();
		Projector3D projector = chart.getProjector();

		xTranslation += deltaX;
		yTranslation += deltaY;

		projector.set2DTranslation(xTranslation, yTranslation);

		projector.prepare();
		chart.repaint();
	}
	
	public void mouseWheelMoved(MouseWheelEvent e) {

		// Each wheel notch changes zoomFactor by 0.1: a rotation of -2 adds 0.2. enableSingleTouch
		// does not apply here.
		zoomFactor += e.getWheelRotation() * -0.1;;

		zoom(zoomFactor);
		
		e.consume();
	}

	@Override
	public void multiTouchChange(MultitouchEvent event) {
		
		if (!isMultiZooming)
			return;

		float distance = event.getTouchMaxDistance();

		// Spreading the fingers 40 units further apart adds 0.2 to zoomFactor.
		zoomFactor += (distance - multiTouchDistance) * 0.005;

		zoom(zoomFactor);

		multiTouchDistance = distance;
	}

	@Override
	public void multiTouchBegin(MultitouchEvent event) {
		
		// Only the start of a pinch checks enableMultiTouch; later changes check only
		// isMultiZooming.
		if (!enableMultiTouch)
			return;

		Chart3D chart = getChart();
		if (chart == null)
			return;

		if (startMultiTouchZoom(event.getTouchMaxDistance())) {

		}
	}

	@Override
	public void multiTouchEnd(MultitouchEvent event) {
		stopMultiTouchZoom();
	}

	private boolean startSingleTouchZoom(Point2D startPoint) {

		Chart3D chart = getChart();
		if (chart == null || !(chart.getBounds().contains(startPoint)))
			return false;

		this.startSinglePoint = startPoint;
		isSingleZooming = true;
		// Draft mode stays on for the whole session and is turned off by the matching stop method.
		chart.setDraftMode(true);

		return true;
	}

	private boolean startMultiTouchZoom(float startDistance) {

		Chart3D chart = getChart();
		if (chart == null)
			return false;

		this.multiTouchDistance = startDistance;
		isMultiZooming = true;
		chart.setDraftMode(true);
		
		return true;
	}

	private boolean stopSingleTouchZoom() {

		// The return value tells the caller whether to consume the event.
		if (isSingleZooming) {
			isSingleZooming = false;
			if (getChart() != null) {
				getChart().setDraftMode(false);
				getChart().repaint();
			}
			return true;
		}
		return false;
	}

	private boolean stopMultiTouchZoom() {

		if (isMultiZooming) {
			isMultiZooming = false;
			if (getChart() != null) {
				getChart().setDraftMode(false);
				getChart().repaint();
			}
			return true;
		}
		return false;
	}

	/**
	 * The enable flags are checked only when a session starts, so clearing one does not end a
	 * session already in progress.
	 */
	public boolean isEnableSingleTouch() {
		return enableSingleTouch;
	}

	public void setEnableSingleTouch(boolean enableSingleTouch) {
		this.enableSingleTouch = enableSingleTouch;
	}

	public boolean isEnableMultiTouch() {
		return enableMultiTouch;
	}

	public void setEnableMultiTouch(boolean enableMultiTouch) {
		this.enableMultiTouch = enableMultiTouch;
	}

}
