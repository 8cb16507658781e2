package lt.selmera.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Map;

import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.DefaultListenerList;

/**
 * Implements most of the <code>View</code> general methods:
 * listener management, bounds, sizes, alignment and the rendering process.
 */
public abstract class AbstractView implements View {
  /**
   * This <code>Stylesheet</code> object is used for storing style information.
   */
  public final Style style = new Style();
  
  /**
   * Storage for registered <code>ViewListener</code> objects.
   */
  private final DefaultListenerList listeners = new DefaultListenerList(new ViewListener[0]);
  
  /**
   * Parent <code>ViewContainer</code>.
   */
  private ViewContainer container = NullViewContainer.instance;
  
  /**
   * Bounds of this <code>View</code> object. Can be acquired with getBounds() and set 
   * with setBounds() methods.
   */
  private Rectangle bounds = new Rectangle();
  
  /**
   * Flag that regulates internal layouting process. It is set every time when any of the view properties is changed.
   */
  protected boolean layoutInvalid = true;
  
  /**
   * Since it can obtain an instance of <code>Stylesheet</code> and be registered to
   * listen on its events, view cleanup on finalize is necessary.
   */
  private boolean cleanupOnFinalize = true;
  
  /**
   * Adds <code>ViewListener</code> to this <code>View</code> object
   */
  public void addViewListener(ViewListener viewListener) {
    // Null listeners are ignored.
    if (viewListener != null) listeners.addListener(viewListener);
  }

  /**
   * Removes <code>ViewListener</code> from this <code>View</code> object
   */
  public void removeViewListener(ViewListener viewListener) {
    if (viewListener != null) listeners.removeListener(viewListener);
  }

  /**
   * Returns internal instance of <code>Stylesheet</code> class.
   * This class should be used to change appearance of this view.
   *
   * @return internal instance of <code>Stylesheet</code> class
   */
  public Style getStyle() {
    return style;
  }
    
  /**
   * Sets rendering hints used internally in drawing methods.
   *
   * @param renderingHints map of rendering hints supported by <code>java.awt.Graphics2D</code> class
   * @see java.awt.Graphics2D
   * 
   */
  public void setRenderingHints(Map renderingHints) {
    style.setObject("renderingHints", renderingHints);
  }

  /**
   * Repaints entire <code>View</code> area.
   */
  public void repaint() {
    container.repaint(bounds);
  }

  /**
   * Repaints <code>View</code> area specified by the arguments.
   *
   * @param rect bounds of <code>Rectangle</code> determining area to repaint
   */
  public void repaint(Rectangle rect) {
    // Only the part of rect inside the view is repainted. For example, bounds (0,0,100,100) with
    // rect (50,50,100,100) repaints (50,50,50,50). This does nothing once cleanup has cleared
    // bounds, or when rect is null.
    if (bounds != null && rect != null) container.repaint(bounds.intersection(rect));
  }

  /**
   * Called the when <code>View</code> object is invalidated.
   * Occurs once after setting <code>layoutInvalid</code> flag.
   */
  public void invalidate() {
    // Listeners and the container are told only on the change from valid to invalid. Repeated
    // calls before the next validate() do nothing. setBounds sets the flag directly, without
    // notifying.
    if (layoutInvalid) return;  // already invalid, nothing more to do
    
    layoutInvalid = true;
    // Listeners are told first, then the container is asked to relayout and repaint this area.
    ViewListener[] l = (ViewListener[]) listeners.getListeners();
    for (int i = 0; i < l.length; i++)
      l[i].viewInvalidated(this);
    container.revalidate();
    container.repaint(getBounds());
  }

  /**
   * Sets new <code>ViewContainer</code> for this <code>View</code> object.
   * 
   * @param container a new <code>ViewContainer</code>
   */
  public void setContainer(ViewContainer container) {
    // deactivate() runs while the old container is still set. A null container is replaced by
    // NullViewContainer, so container() never returns null.
    if (this.container != NullViewContainer.instance) deactivate();
    
    this.container = container == null ? NullViewContainer.instance : container;
    
    if (this.container != NullViewContainer.instance) activate();
  }

  /**
   * Returns parent <code>ViewContainer</code> for this <code>View</code> object.
   * 
   * @return parent <code>ViewContainer</code> for this <code>View</code> object
   */
  public ViewContainer container() {
     return container;
  }

  /**
   * Sets bounds for this <code>View</code> object.
   *
   * @param newBounds new <code>Rectangle</code> bounds
   */
  public void setBounds(Rectangle newBounds) {
    // The rectangle is copied, so later changes to the caller's object do not move the view. The
    // layout is marked invalid without notifying anyone.
    bounds = new Rectangle(newBounds);
    layoutInvalid = true;
  }

  /**
   * Returns bounds of this <code>View</code> object.
   *
   * @return bounds of this <code>View</code> object, as a <code>Rectangle</code> object
   */
  public Rectangle getBounds() {
    // A copy is returned, so callers cannot change the bounds in place. The result is null after
    // cleanup().
    return bounds == null ? null : new Rectangle(bounds);
  }

  /**
   * Gets preferred size for this <code>View</code> object.
   *
   * @param g <code>Graphics</code> object used for size calculation
   * @return preferred size for this <code>View</code> object.
   */
  public Dimension getPreferredSize(Graphics g) {
    // The graphics argument is ignored; the stored preferred size is returned.
    return new Dimension(preferredSize);
  }
  
  /**
   * Gets background <code>Color</code> for this <code>View</code> object.
   *
   * @return background <code>Color</code> for this <code>View</code> object
   */
  protected Color getBackground() {
    return style.getBackground();
  }
  
  /**
   * Prepares graphics and manages this <code>View</code> object's rendering process.
   * Fills background by color, clips <code>Graphics</code> to the bounds
   * of the <code>View</code> object. Then calls paint(Graphics) method, which should
   * be overridden by all derived classes.
   * 
   * @param g <code>Graphics</code> object into where this <code>View</code> object will be drawn
   */
  public final void render(Graphics g) {
    Color background = getBackground();
    if (background != null) {
      g.setColor(background);
      // The background is filled before the clip is narrowed, with whatever hints g already has.
      g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    }
    
    // clipRect intersects with the existing clip, so paint cannot draw outside the view or outside
    // the caller's clip. The narrowed clip stays on g after render returns.
    g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
    
    Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
    paint(g);
  }
  
  /**
   * Indicates if layout is still valid and cached values can be used.
   * 
   * @return if layout's validity
   */
  protected boolean isLayoutValid() {
    return !layoutInvalid;
  }
  
  /**
   * Calls <code>layout(Graphics)</code> method, when layout is invalid
   * 
   * @param g <code>Graphics</code> object where <code>View</code> object will be validated.
   */
  public void validate(Graphics g) {
    // Layout runs only when invalid. The flag is cleared after layout(), so if layout throws, the
    // next validate retries.
    if (!layoutInvalid) return;

    g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);

    Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
    layout(g);
    layoutInvalid = false;
  }
  
  /**
   * To be called by <code>validate(Graphics)</code> when layout is invalid.
   * By default does nothing, but can be overrided in derived classes.
   *  
   * @param g <code>Graphics</code> object where <code>View</code> object will be layed out.
   */
  protected void layout(Graphics g) {
  }
  
  /**
   * Indicates that instance of this object becomes associated with this <code>View</code> object
   */
  protected void activate() {
    ViewListener[] l = (ViewListener[]) listeners.getListeners();
    for (int i = 0; i < l.length; i++) l[i].viewActivated(this);
  }

  /**
   * Indicates that instance of this object becomes disassociated with this <code>View</code> object
   */
  protected void deactivate() {
    ViewListener[] l = (ViewListener[]) listeners.getListeners();
    for (int i = 0; i < l.length; i++) l[i].viewDeactivated(this);
  }

  /**
   * This method should be overriden in derived classes. It is called always -
   * no mater if view is validated.
   *
   * @param g Graphics context for painting 
   */
  abstract protected void paint(Graphics g);

  
  private Dimension minimumSize = new Dimension(0, 0);
  /**
   * The default maximum is 32767 by 32767.
   */
  private Dimension maximumSize = new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
  private Dimension preferredSize = new Dimension(0, 0);
  private float alignmentX = 0.5f;
  private float alignmentY = 0.5f;
  
  public void setLocation(int x, int y) {
    // The current width and height are kept. After cleanup, when there are no bounds, the size is
    // 0 by 0.
    if (bounds == null) {
      setBounds(new Rectangle(x, y, 0, 0));
      return;
    }
    setBounds(new Rectangle(x, y, getWidth(), getHeight()));
  }

  public int getX() {
    if (bounds == null) return 0;
    return bounds.x;
  }

  public int getY() {
    if (bounds == null) return 0;
    return bounds.y;
  }

  public Dimension getMaximumSize(Graphics g) {
    if (maximumSize == null) return new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
    return new Dimension(maximumSize);
  }

  public Dimension getMinimumSize(Graphics g) {
    if (minimumSize == null) return new Dimension(0, 0);
    return new Dimension(minimumSize);
  }

  public void setSize(int width, int height) {
    // Position is kept. Like setBounds, this invalidates the layout without notifying listeners.
    setBounds(getX(), getY(), width, height);
  }

  public Dimension getSize() {
    return new Dimension(getWidth(), getHeight());
  }

  public Dimension getSize(Dimension rv) {
    // rv is filled and returned to avoid an allocation. A null rv gets a new Dimension.
    if (rv == null) return new Dimension(getWidth(), getHeight()); 
    rv.setSize(getWidth(), getHeight());
    return rv;
  }

  public int getHeight() {
    if (bounds == null) return 0;
    return bounds.height;
  }

  public int getWidth() {
    if (bounds == null) return 0;
    return bounds.width;
  }

  public void setBounds(int x, int y, int width, int height) {
    bounds = new Rectangle(x, y, width, height);
    layoutInvalid = true;
  }

  public void setMinimumSize(int width, int height) {
    // The size setters do not invalidate the layout or notify listeners.
    minimumSize = new Dimension(width, height);
  }

  public void setMaximumSize(int width, int height) {
    maximumSize = new Dimension(width, height);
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

  public void setAlignmentX(float alignmentX) {
    // The value is clamped to [0,1]: 1.5 becomes 1.0 and -0.2 becomes 0.0. NaN fails both
    // comparisons and is stored unchanged.
    alignmentX = (alignmentX > 1.0f) ? 1.0f : ((alignmentX < 0.0f) ? 0.0f : alignmentX);
    this.alignmentX = alignmentX;
  }

  public void setAlignmentY(float alignmentY) {
    alignmentY = (alignmentY > 1.0f) ? 1.0f : ((alignmentY < 0.0f) ? 0.0f : alignmentY);
    this.alignmentY = alignmentY;
  }

  public void cleanup() {
    // After this, getX, getY, getWidth and getHeight return 0 and getBounds returns null. The
    // container is reset without calling deactivate().
    bounds = null;
    container = NullViewContainer.instance;
    style.cleanup();
    cleanupOnFinalize = false;
  }

  /** 
   * Creates a new instance of this <code>View</code> object
   * with the same parameters as this <code>View</code> object. 
   * Should be overridden in derived classes.
   *
   * @return new instance with the same parameters as this <code>View</code> object
   */
  public Object clone() {
    try {
      // Object.clone copies fields by reference, so the copy shares this view's style, listener
      // list and bounds. It returns null if the class is not Cloneable.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  protected void finalize() throws Throwable {
    if (cleanupOnFinalize) cleanup();
  }
}
