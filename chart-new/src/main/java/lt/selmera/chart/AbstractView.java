/*
 * Base for a rectangular chart view that sits in a ViewContainer, keeps its bounds and size hints,
 * and paints through a template method. render fills the background by the current paint style,
 * records the area in the container's chart-object map, clips to the bounds and then calls the
 * subclass's paint. Layout is lazy: setBounds and stylesheet changes mark it invalid, and validate
 * then runs layout once under the same clipping and the style's rendering hints before clearing
 * the flag. Moving to another container fires deactivate and activate to the registered view
 * listeners.
 */
package lt.selmera.chart;

import java.io.Serializable;

import lt.selmera.chart.android.stubs.java.awt.Component;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.GraphicsManager;
import lt.selmera.chart.engine.NullViewContainer;
import lt.selmera.chart.engine.StyleEditorEntity;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.engine.ViewListener;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Stylesheet;
import lt.selmera.chart.style.StylesheetListener;
import lt.selmera.chart.style.StylesheetListenerAdapter;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.util.listener.DefaultListenerList;

/**
 * This is abstract base class for View implementations.
 */
public abstract class AbstractView<E extends AbstractPaintTags> implements View, StyleEditorEntity, Serializable {

	private static final long serialVersionUID = -2106032259417946829L;

	/**
	 * getClass() here yields the runtime subclass, so each concrete view gets a style named after
	 * its own class.
	 */
	public final Style style = new Style(getClass().getName());

	/**
	 * Taken from style once at construction; getPaintStyle and getStyle(StyleType) return this
	 * same reference.
	 */
	protected PaintStyle<E> paintStyle = style.getPaintStyle();
	
	private final DefaultListenerList<ViewListener> viewListeners = new DefaultListenerList<ViewListener>(new ViewListener[0]);

	private ViewContainer container = NullViewContainer.instance;

	private Rectangle2D bounds = new Rectangle2D();

	/**
	 * Starts true so the first validate call always runs layout.
	 */
	protected boolean layoutInvalid = true;

	/**
	 * True until dispose runs; finalize checks it so dispose is not repeated.
	 */
	private boolean _dirty = true;

	/**
	 * Kept in a field so the listener handed to addWeakListener stays strongly reachable as long
	 * as the view; transient, so it is not serialized.
	 */
	private transient StylesheetListener stylesheetLlistener = new StylesheetListenerImpl();

	private Rectangle2D mapRectangle;

	private Dimension minSize = new Dimension(0, 0);

	/**
	 * Same default as the fallback in getMaximumSize when maxSize is null.
	 */
	private Dimension maxSize = new Dimension(32767, 32767);

	private Dimension preferredSize = new Dimension(0, 0);

	private float alignmentX = 0.5f;

	private float alignmentY = 0.5f;

	public AbstractView() {
		
		style.addWeakListener(stylesheetLlistener);

		// The default paint mode makes render fill the background.
		setPaintMode(PaintMode.FILL_PAINT);
	}

	public void addViewListener(ViewListener listener) {
		
		if (listener != null) {		
			viewListeners.addListener(listener);
		}
	}

	public void removeViewListener(ViewListener listener) {
		
		if (listener != null) {
			viewListeners.removeListener(listener);
		}
	}

	public Style getStyle() {
		return style;
	}

	/**
	 * Skipped when the container has a component that is not showing; a null component does not
	 * stop the repaint.
	 */
	public void repaint() {

		Component c = container.getComponent();

		if (c != null && !c.isShowing()) {
			return;
		}

		container.repaint(bounds);
	}

	/**
	 * Repaints only the part of r that overlaps the bounds, e.g. bounds (0,0,100,100) and r
	 * (80,80,50,50) give (80,80,20,20); nothing happens once bounds is null after dispose.
	 */
	public void repaint(Rectangle2D r) {
		
		style.suspendListeners();
		
		if (bounds != null && r != null) {
			container.repaint(bounds.createIntersection(r));
		}
		
		style.resumeListeners();
	}

	/**
	 * The container is asked to revalidate on every call, but listeners are notified and the area
	 * repainted only when the layout goes from valid to invalid, so repeated calls before validate
	 * fire once.
	 */
	public void invalidate() {

		container.revalidate();

		if (layoutInvalid) {
			return;
		}

		layoutInvalid = true;

		ViewListener[] listeners = viewListeners.getListeners();

		for (int i = 0; i < listeners.length; i++) {
			listeners[i].viewInvalidated(this);
		}

		container.repaint(getBounds());
	}

	/**
	 * Detaches from the current container before attaching the new one; null is stored as
	 * NullViewContainer, which counts as detached, so no callbacks fire for it.
	 */
	public void setContainer(ViewContainer viewContainer) {
		
		if (container != NullViewContainer.instance) {
			deactivate();
		}
		
		container = (viewContainer == null) ? NullViewContainer.instance : viewContainer;
		
		if (container != NullViewContainer.instance) {
			activate();
		}
	}
	
	@Deprecated
	public ViewContainer container()
	{
		return getContainer();
	}

	public ViewContainer getContainer() {
		return container;
	}

	/**
	 * Copies rect so later changes by the caller do not move the view; only sets the flag, without
	 * the notification and repaint that invalidate does.
	 */
	public void setBounds(Rectangle2D rect) {
		
		bounds = new Rectangle2D(rect);
		
		layoutInvalid = true;
	}

	public Rectangle2D getBounds() {
		return (bounds == null) ? null : new Rectangle2D(bounds);
	}

	public Dimension getPreferredSize(AbstractGraphics g) {
		return new Dimension(preferredSize);
	}

	/**
	 * Final so every view keeps the same order: background fill, chart-object mapping, clipped
	 * paint, clip restore. Style listeners are suspended throughout, so style changes made while
	 * painting do not call invalidate.
	 */
	public final void render(AbstractGraphics g) {
		
		style.suspendListeners();
		
		// mapRectangle is reused between renders and reset to the current bounds each time.
		if(mapRectangle == null)
			mapRectangle = new Rectangle2D(bounds);
		else
			mapRectangle.setFrame(bounds);
		
		ShapePainter.paintFill(g, DefaultPaintTags.DEFAULT, getPaintMode(), mapRectangle, style);
		
		container.getChartObjectsMap().mapChartObject(this, DefaultPaintTags.DEFAULT, mapRectangle);

		Rectangle2D oldClip = g.getClipBounds();
		Rectangle2D newClip = null;
		
		// The clip is the overlap of the existing clip and the bounds, e.g. clip (0,0,100,100)
		// with bounds (50,50,100,100) gives (50,50,50,50); with no clip the bounds are used.
		if (oldClip == null) {
			newClip = bounds;
		} else {
			newClip = oldClip.createIntersection(bounds);
		}

		g.setClip(newClip);

		paint(g);

		// Restores the caller's clip so later drawing is not limited to this view's area.
		g.setClip(oldClip);
		
		style.resumeListeners();
	}

	protected boolean isLayoutValid() {
		return !layoutInvalid;
	}

	/**
	 * Does nothing while the layout is valid; otherwise layout runs under the view's clip and the
	 * style's rendering hints.
	 */
	public void validate(AbstractGraphics g) {

		if (!layoutInvalid) {
			return;
		}

		Rectangle2D oldClip = g.getClipBounds();
		Rectangle2D newClip = null;

		if (oldClip == null) {
			newClip = bounds;
		} else {
			newClip = oldClip.createIntersection(bounds);
		}

		g.setClip(newClip);

		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
		
		layout(g);

		// Cleared only after layout returns, so an invalidate call made during layout returns
		// early because the flag is still set.
		layoutInvalid = false;

		g.setClip(oldClip);

	}

	protected void layout(AbstractGraphics g) {
	}

	protected void activate() {

		ViewListener[] ll = viewListeners.getListeners();

		for (int i = 0; i < ll.length; i++) {
			ll[i].viewActivated(this);
		}
	}

	protected void deactivate() {

		ViewListener[] ll = viewListeners.getListeners();

		for (int i = 0; i < ll.length; i++) {
			ll[i].viewDeactivated(this);
		}
	}

	protected abstract void paint(AbstractGraphics g);

	/**
	 * Keeps the current size, or uses zero size when bounds is null.
	 */
	public void setLocation(double x, double y) {
		if (bounds == null) {
			setBounds(new Rectangle2D(x, y, 0.0, 0.0));
		} else {
			setBounds(new Rectangle2D(x, y, getWidth(), getHeight()));
		}
	}

	public double getX() {
		if (bounds == null)
			return 0.0;
		return bounds.x;
	}

	public double getY() {
		if (bounds == null)
			return 0.0;
		return bounds.y;
	}

	public Dimension getMaximumSize(AbstractGraphics g) {
		return (maxSize == null) ? new Dimension(32767, 32767) : new Dimension(maxSize);
	}

	public Dimension getMinimumSize(AbstractGraphics g) {
		return (minSize == null) ? new Dimension(0, 0) : new Dimension(minSize);

	}

	/**
	 * Keeps the position; after dispose getX and getY give 0, so the view lands at the origin.
	 */
	public void setSize(double width, double height) {
		setBounds(getX(), getY(), width, height);
	}

	/**
	 * Width and height are truncated to int, e.g. 10.7 becomes 10.
	 */
	public Dimension getSize() {
		return new Dimension((int) getWidth(), (int) getHeight());
	}

	public Dimension getSize(Dimension d) {

		if (d == null) {
			return new Dimension((int) getWidth(), (int) getHeight());
		}
		d.setSize(getWidth(), getHeight());
		return d;
	}

	public double getHeight() {
		if (bounds == null)
			return 0.0;
		return bounds.height;
	}

	public double getWidth() {
		if (bounds == null)
			return 0.0;
		return bounds.width;
	}

	public void setBounds(double x, double y, double width, double height) {
		bounds = new Rectangle2D(x, y, width, height);
		layoutInvalid = true;
	}

	public void setMinimumSize(int width, int height) {
		minSize = new Dimension(width, height);
	}

	public void setMaximumSize(int width, int height) {
		maxSize = new Dimension(width, height);
	}

	public void setPreferredSize(int width, int height) {
		preferredSize = new Dimension(width, height);
	}

	public float getAlignmentX() {
		return alignmentX;
	}

	public float getAlignmentY() {
		return alignmentY;
	}

	/**
	 * Clamped to 0..1, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0.
	 */
	public void setAlignmentX(float alignment) {
		alignmentX = (alignment > 1.0f) ? 1.0f : ((alignment < 0.0f) ? 0.0f : alignment);
	}

	public void setAlignmentY(float alignment) {
		alignmentY = (alignment > 1.0f) ? 1.0f : ((alignment < 0.0f) ? 0.0f : alignment);
	}

	/**
	 * Sets the container field directly, so no deactivate callbacks fire; afterwards getBounds
	 * returns null and the size getters return 0.
	 */
	public void dispose() {
		
		bounds = null;
		container = NullViewContainer.instance;
		style.removeListener(stylesheetLlistener);
		style.dispose();
		
		_dirty = false;
	}
	
	/**
	 * Object.clone gives a shallow copy sharing style, listeners and bounds with this view; null
	 * is returned if cloning is not supported.
	 */
	public Object clone() {
		
		try {
			return super.clone();
			
		} catch (CloneNotSupportedException cnsEx) {}
		
		return null;
	}
	
	protected void finalize() throws Throwable {
		
		if (_dirty) {
			dispose();
		}
		
		super.finalize();
	}
	
	public void setPaintMode(PaintMode paintMode) {
		getPaintStyle().setPaintMode(paintMode);
	}

	public PaintMode getPaintMode() {
		return getPaintStyle().getPaintMode();
	}

	public PaintStyle<E> getPaintStyle() {
		return paintStyle;
	}

	public GraphicsManager.GraphicsType getGraphicsType() {
		return GraphicsManager.GraphicsType.JAVA;
	}

	/**
	 * Maps each StyleType to the paint style or one of its sub-styles; other types, or a null
	 * paint style, give null.
	 */
	public AbstractStyle<?> getStyle(StyleType styleType) {
		
		if (styleType == StyleType.PAINT) {
			return paintStyle;
		} else if (styleType == StyleType.BACKGROUNDIMG) {
			if (paintStyle != null) {
				return paintStyle.getBackgroundImageStyle();
			}
		} else if (styleType == StyleType.GRADIENT) {
			if (paintStyle != null) {
				return paintStyle.getGradientStyle();
			}
		} else if (styleType == StyleType.HATCH) {
			if (paintStyle != null) {
				return paintStyle.getHatchStyle();
			}
		}
		
		return null;
	}

	public Rectangle2D getChartObjectBounds() {
		return getBounds();
	}
	
	public Object getParent() {
		return this;
	}
	
	/**
	 * As an inner class it holds its view; any stylesheet change invalidates that view's layout.
	 */
	class StylesheetListenerImpl extends StylesheetListenerAdapter implements Serializable {

		private static final long serialVersionUID = -8255194610298373696L;

		public void stylesheetChanged(Stylesheet ss) {
			invalidate();
		}
	}
}
