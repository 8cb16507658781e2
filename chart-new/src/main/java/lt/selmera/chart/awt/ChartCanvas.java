/*
 * Hosts a chart View in an AWT panel, keeping it inside fixed 5-pixel insets and drawing it
 * through an offscreen image buffer. validate, doLayout and paint call updateChartBounds, which
 * resizes the chart and drops the buffer whenever the canvas size changes. paint then recreates
 * the buffer if needed, and drawBuffer renders the chart into it before copying it to the screen.
 * The layoutPending flag keeps revalidate in step with those three methods. Mouse listener calls
 * go to a lazily created AwtComponentBridge, and the gesture and multitouch methods do nothing.
 */
package lt.selmera.chart.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.GraphicsManager;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.events.GestureListener;
import lt.selmera.chart.events.MultitouchListener;
import lt.selmera.chart.engine.SimpleChartObjectsMap;
import lt.selmera.math.geom.Rectangle2D;

public class ChartCanvas extends Panel implements ViewContainer {
	private static final long serialVersionUID = 1986638120707403029L;
	
	/**
	 * Starts at 0x0, so the first updateChartBounds call on a non-empty canvas always passes the
	 * chart its bounds.
	 */
	protected Dimension currentChartSize = new Dimension();
	/**
	 * Starts true so that the first paint lays out the chart even if validate or doLayout has not
	 * run yet.
	 */
	private boolean layoutPending = true;
	protected HotSpotMap hotSpotMap;
	protected ChartObjectsMap chartObjectsMap;

	protected View chart;
	protected transient Image buffer;
	private transient AwtComponentBridge bridge;

	/**
	 * Shared by all canvases: a set flag makes the constructor flip
	 * AbstractChartObject.debugToggle, and paint inverts this flag while that toggle is on.
	 */
	public static boolean debugFlag = false;

	public ChartCanvas(View chart) {
		super();
		setBackground(Color.white);

		// by default, hotspots are turned off
		hotSpotMap = NullHotSpotMap.instance;
		chartObjectsMap = NullChartObjectsMap.getInstance();

		this.chart = chart;

		if (debugFlag) {
			AbstractChartObject.debugToggle = !AbstractChartObject.debugToggle;
		}
	}

	public HotSpotMap getHotSpotMap() {
		return hotSpotMap;
	}

	public void setHotSpotMap(HotSpotMap hotSpotMap) {
		this.hotSpotMap = hotSpotMap;
	}

	public ChartObjectsMap getChartObjectsMap() {
		return chartObjectsMap;
	}

	public void setChartObjectsMap(ChartObjectsMap chartObjectsMap) {
		this.chartObjectsMap = chartObjectsMap;
	}

	@Override
	public Insets getInsets() {
		return new Insets(5, 5, 5, 5);
	}

	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	@Override
	public Dimension getPreferredSize() {
		// Falls back to the AWT default when no wrapped graphics can be had for measuring.
		AbstractGraphics g = getUpdateGraphics();
		if (g == null) {
			return super.getPreferredSize();
		}

		try {
			lt.selmera.chart.android.stubs.java.awt.Dimension size = chart.getPreferredSize(g);
			Dimension dim = new Dimension(size.width, size.height);

			// Adds the insets to the chart's own size, so a 200x100 chart asks for 210x110.
			Insets insets = getInsets();
			dim.width += insets.left + insets.right;
			dim.height += insets.top + insets.bottom;

			return dim;
		} finally {
			g.dispose();
		}
	}

	/**
	 * A 300x200 canvas gives bounds (5, 5, 290, 190); the chart and buffer change only when the
	 * size differs from the last one seen, and the null buffer makes paint build a new one of the
	 * new size.
	 */
	private synchronized void updateChartBounds() {

		Dimension newSize = getSize();
		Insets insets = getInsets();
		Rectangle2D newBounds = new Rectangle2D(insets.left, insets.top,
				newSize.width - insets.right - insets.left, newSize.height
						- insets.bottom - insets.top);

		if (!newSize.equals(currentChartSize)) {
			currentChartSize = newSize;
			chart.setBounds(newBounds);
			buffer = null;
		}
	}

	/**
	 * Null requests are ignored, and the int casts drop any fractional part of the region.
	 */
	public void repaint(Rectangle2D r) {
		if (r != null) {
			repaint((int) r.x, (int) r.y, (int) r.width, (int) r.height);
		}
	}

	@Override
	public void revalidate() {
		// Repeated calls while a layout is still pending collapse into a single invalidate and
		// repaint; validate, paint and doLayout clear the flag again.
		if (layoutPending) {
			return;
		}
		layoutPending = true;

		invalidate();
		repaint();
	}

	public lt.selmera.chart.android.stubs.java.awt.Component getComponent() {
		return bridge();
	}

	public void addMouseListener(lt.selmera.chart.android.stubs.java.awt.event.MouseListener l) {
		bridge().addMouseListener(l);
	}

	public void removeMouseListener(lt.selmera.chart.android.stubs.java.awt.event.MouseListener l) {
		bridge().removeMouseListener(l);
	}

	public void addMouseMotionListener(lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener l) {
		bridge().addMouseMotionListener(l);
	}

	public void removeMouseMotionListener(lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener l) {
		bridge().removeMouseMotionListener(l);
	}

	public void addMouseWheelListener(lt.selmera.chart.android.stubs.java.awt.event.MouseWheelListener l) {
		bridge().addMouseWheelListener(l);
	}

	public void removeMouseWheelListener(lt.selmera.chart.android.stubs.java.awt.event.MouseWheelListener l) {
		bridge().removeMouseWheelListener(l);
	}

	/**
	 * Synchronized so concurrent first calls share one bridge; the field is transient, so the
	 * bridge is rebuilt on first use after deserialization.
	 */
	private synchronized AwtComponentBridge bridge() {
		if (bridge == null)
			bridge = new AwtComponentBridge(this);
		return bridge;
	}

	public void setChartObjectMapEnabled(boolean enable) {
		// Enabling always installs a new, empty map and discards whatever map was set before.
		chartObjectsMap = enable ? new SimpleChartObjectsMap() : NullChartObjectsMap.getInstance();
	}

	public AbstractGraphics getUpdateGraphics() {
		return wrapGraphics((Graphics2D) getGraphics());
	}

	private AbstractGraphics wrapGraphics(Graphics2D graphics) {
		return GraphicsManager.getInstance().getGraphics(graphics, chart);
	}
	
	@Override
	public void update(Graphics g) {
		// Skips AWT's default background clear, since drawBuffer fills the clip area with the
		// background itself.
		paint(g);
	}

	@Override
	public synchronized void validate() {
		super.validate();

		// dynamically arrange the chart, based on current size of the canvas
		updateChartBounds();

		Graphics buffer = getBufferGraphics();

		// Before the first paint, or after a resize, there is no buffer yet; layoutPending then
		// stays as it is, so paint does the layout.
		if (buffer == null) {
			return;
		}

		// the buffer graphics are already shifted to the chart position
		final AbstractGraphics bufferGraphics = wrapGraphics((Graphics2D) buffer);
		chart.validate(bufferGraphics);

		bufferGraphics.dispose();
		layoutPending = false;
	}

	@Override
	public void paint(Graphics g) {
		boolean previousDebugFlag = debugFlag;

		super.paint(g);

		if (layoutPending) {
			// Lays out with the caller's screen graphics, which is not disposed here because AWT
			// owns it.
			updateChartBounds();
			AbstractGraphics bufferGraphics = wrapGraphics((Graphics2D) g);
			chart.validate(bufferGraphics);
			layoutPending = false;
		}

		if (buffer == null) {
			buffer = createBuffer();
		}

		drawBuffer(g);

		if (AbstractChartObject.debugToggle) {
			debugFlag = !previousDebugFlag;
		}
	}

	@Override
	public synchronized void doLayout() {
		// The flag is cleared before the work starts, so it stays cleared even when no graphics is
		// available and validation is skipped.
		layoutPending = false;
		updateChartBounds();

		AbstractGraphics graphics = getUpdateGraphics();

		if (graphics == null) {
			return;
		}

		chart.validate(graphics);
		graphics.dispose();
	}

	private Graphics getBufferGraphics() {
		if (buffer == null) {
			return null;
		}

		Graphics g = buffer.getGraphics();

		// shift the origin of the graphics context,
		// it is normally the best way to position the image on canvas/panel
		Graphics2D g2d = (Graphics2D) g;
		AbstractGraphics adapterGraphics = wrapGraphics(g2d);
		// The wrapper is translated by the chart's negative origin before the raw Graphics is
		// returned, so chart coordinates land at the buffer's top-left.
		adapterGraphics.translate(-chart.getX(), -chart.getY());

		return g;
	}

	private final synchronized void drawBuffer(Graphics g) {
		Graphics bufferGraphics = getBufferGraphics();
		if (bufferGraphics == null) {
			return;
		}
		
		Graphics2D graphics = (Graphics2D) bufferGraphics;
		final AbstractGraphics adapterGraphics = wrapGraphics(graphics);
		// The clip is in canvas coordinates, which line up with the chart's because of the
		// translation in getBufferGraphics.
		Rectangle clip = g.getClipBounds();

		adapterGraphics.setColor(new lt.selmera.chart.android.stubs.java.awt.Color(getBackground().getRGB(), true));
		adapterGraphics.clip(new Rectangle2D(clip.x, clip.y, clip.width, clip.height));
		adapterGraphics.fill(new Rectangle2D(clip.x, clip.y, clip.width, clip.height));
		adapterGraphics.setColor(lt.selmera.chart.android.stubs.java.awt.Color.black);

		// Both maps are emptied before rendering, so entries from the previous frame are not kept
		// alongside the new ones.
		if (hotSpotMap != null) {
			hotSpotMap.clear();
		}

		if (chartObjectsMap != null) {
			chartObjectsMap.clear();
		}

		// write the whole buffer
		chart.render(adapterGraphics);

		adapterGraphics.dispose();

		// The buffer is copied at the chart's origin, the same offset that getBufferGraphics took
		// off.
		g.drawImage(buffer, (int) chart.getX(), (int) chart.getY(), null);
	}

	@Override
	public synchronized void addNotify() {
		super.addNotify();
		// The chart holds a container reference only while the canvas has a peer; removeNotify
		// sets it back to null.
		chart.setContainer(this);
	}

	@Override
	public synchronized void removeNotify() {
		super.removeNotify();
		chart.setContainer(null);
	}

	private Image createBuffer() {
		Dimension canvasSize = getSize();

		Insets insets = getInsets();
		Rectangle r = new Rectangle(insets.left, insets.top, canvasSize.width
				- insets.right - insets.left, canvasSize.height - insets.bottom
				- insets.top);

		// Uses the same inset rectangle as the chart bounds, so a 300x200 canvas gives a 290x190
		// image; AWT returns null when the component is not displayable, and drawBuffer then draws
		// nothing.
		return createImage(r.width, r.height);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// The transient buffer is written as a serializable ImageIcon, or as null, after the
		// default fields; readObject reads them back in the same order.
		out.writeObject(buffer == null ? null : new javax.swing.ImageIcon(buffer));
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		Object icon = in.readObject();
		buffer = icon == null ? null : ((javax.swing.ImageIcon) icon).getImage();
	}

	public View getView() {
		return chart;
	}

	/**
	 * Gesture and multitouch input is not supported on this AWT canvas, so these four methods
	 * ignore their listener.
	 */
	public void addGestureListener(GestureListener listener) {
	}

	public void addMultitouchListener(MultitouchListener listener) {
	}

	public void removeGestureListener(GestureListener listener) {
	}

	public void removeMultitouchListener(MultitouchListener listener) {
	}

}
