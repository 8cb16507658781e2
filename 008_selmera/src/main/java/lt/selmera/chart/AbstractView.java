/*
 * Base for chart views that behave like lightweight components: each keeps its own bounds, size
 * hints, alignment and Style, and reaches the screen through a ViewContainer. A container drives a
 * view in two steps, validate and then render. invalidate marks the layout dirty, tells the
 * ViewListener instances, and asks the container to revalidate and repaint. validate then runs
 * layout once and clears the flag. Subclasses must supply paint and may override layout, and
 * attaching to or detaching from a container fires the activation callbacks.
 */
package lt.selmera.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Map;

import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.DefaultListenerList;

public abstract class AbstractView implements View, Serializable {
	// stylesheet
	public final Style style = new Style();
	// listeners
	private final DefaultListenerList listeners = new DefaultListenerList(new ViewListener[]{});
	// container
	private ViewContainer container = NullViewContainer.instance;
	// bounds
	private Rectangle bounds = new Rectangle();
	// layout invalid
	protected boolean layoutInvalid = true;
	// cleanup on finalization
	private boolean cleanupOnFinalize = true;
	// minimum size
	private Dimension minimumSize = new Dimension(0, 0);
	// maximum size
	private Dimension maximumSize = new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
	// preferred size
	private Dimension preferredSize = new Dimension(0, 0);
	// alignment
	private float alignmentX = 0.5F;
	private float alignmentY = 0.5F;

	// listeners

	public void addViewListener(ViewListener listener) {
		// Null is ignored here and in removeViewListener, and the list is private, so the notify
		// loops never meet a null listener.
		if (listener != null) listeners.addListener(listener);
	}

	public void removeViewListener(ViewListener listener) {
		if (listener != null) listeners.removeListener(listener);
	}

	// stylesheet

	public Style getStyle() {
		return style;
	}

	public void setRenderingHints(Map hints) {
		style.setObject("renderingHints", hints);
	}

	// rendering

	public void repaint() {
		// container is never null, because it defaults to NullViewContainer.instance and
		// setContainer maps null to that instance.
		container.repaint(bounds);
	}

	public void repaint(Rectangle damagedArea) {
		// Only the overlap is repainted: bounds (10,10,100,50) with damage (0,0,50,30) gives
		// (10,10,40,20), and areas that do not overlap give an empty rectangle.
		if (bounds != null && damagedArea != null)
			container.repaint(bounds.intersection(damagedArea));
	}

	public void invalidate() {
		// While the layout is already invalid this returns at once, so listeners hear only once
		// per validate cycle. The flag starts true and setBounds sets it, so a call before the
		// first validate notifies no one.
		if (layoutInvalid) {
			return;
		}
		// invalidate layout
		layoutInvalid = true;
		// notify listeners
		ViewListener[] listeners = (ViewListener[]) this.listeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].viewInvalidated(this);
		}
		container.revalidate();
		container.repaint(this.getBounds());
	}

	// container management

	public void setContainer(ViewContainer container) {
		// The old container is left before the field changes, and the new one is entered after.
		// Moving from A to B fires viewDeactivated and then viewActivated, and setting the same
		// container again fires both.
		if (this.container != NullViewContainer.instance) deactivate();
		this.container = container == null ? NullViewContainer.instance : container;
		if (this.container != NullViewContainer.instance) activate();
	}

	public ViewContainer container() {
		return container;
	}

	// bounds information

	public void setBounds(Rectangle bounds) {
		// The argument is copied, so later edits to the caller's Rectangle do not move the view.
		// This marks the layout dirty without telling listeners, unlike invalidate.
		this.bounds = new Rectangle(bounds);
		layoutInvalid = true;
	}

	public Rectangle getBounds() {
		// Returns a copy; the result is null only after cleanup.
		return bounds == null ? null : new Rectangle(bounds);
	}

	public Dimension getPreferredSize(Graphics g) {
		return new Dimension(preferredSize);
	}

	protected Color getBackground() {
		return style.getBackground();
	}

	/**
	 * Final so every view keeps the same order: fill the background, clip to bounds, apply hints,
	 * then paint. A null background leaves the area unfilled. clipRect narrows the existing clip,
	 * so the passed Graphics stays clipped and hinted after the call returns.
	 */
	public final void render(Graphics g) {
		Color background = getBackground();
		if (background != null) {
			g.setColor(background);
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
		paint(g);
	}

	// layout

	protected boolean isLayoutValid() {
		return !layoutInvalid;
	}

	public void validate(Graphics g) {
		if (!layoutInvalid) {
			return;
		}
		// Uses the same clip and hints as render, so that layout measures text and shapes the way
		// paint will draw them.
		g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
		// initialize hints ...
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
		layout(g);
		// no need to revalidate
		layoutInvalid = false;
	}

	/**
	 * Empty by default; validate calls it with the clipped and hinted Graphics and then marks the
	 * layout valid.
	 */
	protected void layout(Graphics g) {
	}

	// activation issues

	protected void activate() {
		ViewListener[] listeners = (ViewListener[]) this.listeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].viewActivated(this);
		}
	}

	protected void deactivate() {
		ViewListener[] listeners = (ViewListener[]) this.listeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].viewDeactivated(this);
		}
	}

	// drawing

	protected abstract void paint(Graphics g);

	// component simulation

	public void setLocation(int x, int y) {
		if (bounds == null) {
			setBounds(new Rectangle(x, y, 0, 0));
			return;
		}
		// Only the position changes; width and height are kept, and setBounds marks the layout
		// dirty.
		setBounds(new Rectangle(x, y, getWidth(), getHeight()));
	}

	public int getX() {
		return bounds == null ? 0 : bounds.x;
	}

	public int getY() {
		return bounds == null ? 0 : bounds.y;
	}

	public Dimension getMaximumSize(Graphics g) {
		return maximumSize == null ? new Dimension(Short.MAX_VALUE, Short.MAX_VALUE) :
				new Dimension(maximumSize);
	}


	public Dimension getMinimumSize(Graphics g) {
		return minimumSize == null ? new Dimension(0, 0) :
				new Dimension(minimumSize);
	}

	public void setSize(int width, int height) {
		setBounds(getX(), getY(), width, height);
	}

	public Dimension getSize() {
		return new Dimension(getWidth(), getHeight());
	}

	public Dimension getSize(Dimension dimension) {
		// Reuses the caller's Dimension when one is given; null gets a new one.
		if (dimension == null) {
			return new Dimension(getWidth(), getHeight());
		} else {
			dimension.setSize(getWidth(), getHeight());
		}
		return dimension;
	}

	public int getHeight() {
		return bounds == null ? 0 : bounds.height;
	}

	public int getWidth() {
		return bounds == null ? 0 : bounds.width;
	}

	public void setBounds(int x, int y, int width, int height) {
		bounds = new Rectangle(x, y, width, height);
		layoutInvalid = true;
	}

	public void setMinimumSize(int minWidth, int minHeight) {
		minimumSize = new Dimension(minWidth, minHeight);
	}

	public void setMaximumSize(int maxWidth, int maxHeight) {
		maximumSize = new Dimension(maxWidth, maxHeight);
	}

	public void setPreferredSize(int preferredWidth, int preferredHeight) {
		preferredSize = new Dimension(preferredWidth, preferredHeight);
	}

	public float getAlignmentX() {
		return alignmentX;
	}

	public float getAlignmentY() {
		return alignmentY;
	}

	public void setAlignmentX(float alignmentX) {
		// Clamps the value into [0,1]: 1.5 becomes 1, -0.2 becomes 0, and 0.3 stays 0.3.
		this.alignmentX = alignmentX > 1F ? 1F : alignmentX < 0F ? 0F : alignmentX;
	}

	public void setAlignmentY(float alignmentY) {
		this.alignmentY = alignmentY > 1F ? 1F : alignmentY < 0F ? 0F : alignmentY;
	}

	// cleanup and finalization

	public void cleanup() {
		// The container is reset directly, without deactivate, so no viewDeactivated fires.
		// Clearing the flag keeps finalize from running cleanup a second time.
		bounds = null;
		container = NullViewContainer.instance;
		style.cleanup();
		cleanupOnFinalize = false;
	}

	public Object clone() {
		try {
			// Object.clone copies field references, so the copy shares style and the listener list
			// with this view. The result is null if the class is not Cloneable.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	protected void finalize() throws Throwable {
		if (cleanupOnFinalize) {
			cleanup();
		}
	}
}
