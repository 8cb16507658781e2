/*
 * Base class for a rectangular chart view held in a ViewContainer. It keeps the view's bounds,
 * size hints, alignment and Style, and turns them into layout and painting calls for subclasses.
 * validate(Graphics) runs layout once after the bounds or content change. render(Graphics) then
 * fills the background, clips to the bounds, applies the style's rendering hints and calls the
 * subclass paint. The layoutInvalid flag links the two: setBounds and invalidate set it, and
 * validate clears it, while listeners hear of invalidation and of attaching to or detaching from a
 * container.
 */
package lt.selmera.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.Serializable;
import java.util.Map;

import lt.selmera.chart.chart2D.Axis2DX;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.util.GradientPaintUtil;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.util.DefaultListenerList;

public abstract class AbstractView implements View, Serializable, StylesheetConstants {
	private final DefaultListenerList listeners = new DefaultListenerList(new ViewListener[0]);
 
	public final Style style = new Style();

	/**
	 * Never null: setContainer and cleanup replace null with the shared NullViewContainer, so
	 * calls on container need no null check.
	 */
	private ViewContainer container = NullViewContainer.instance;
	private Rectangle bounds = new Rectangle();

	/**
	 * Starts true so the first validate call always lays out.
	 */
	protected boolean layoutInvalid = true;
    private boolean needsCleanup = true;
    
    /**
     * Read by render: with 3 and no background color nothing is drawn behind the view, while 2 and
     * 5 select the gradient fill for Chart2D views drawn on a Graphics2D.
     */
    protected int paintMode = 3;
    
    private Dimension minimumSize = new Dimension(0, 0);
	private Dimension maximumSize = new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
	private Dimension preferredSize = new Dimension(0, 0);
	private float alignmentX = 0.5f;
	private float alignmentY = 0.5f;

    public void addViewListener(ViewListener l) {
    	if (l != null) listeners.addListener(l);
    }
    
    public void removeViewListener(ViewListener l) {
    	if (l != null) listeners.removeListener(l);
   	}
    
	public Style getStyle() {
		return style;
	}

	public void setRenderingHints(Map renderingHints) {
		style.setObject("renderingHints", renderingHints);
	}
	
	/**
	 * A component that exists but is not showing skips the repaint; a null component still
	 * forwards the request to the container.
	 */
	public void repaint() {
		Component c = container.getComponent();
		if (c != null && !c.isShowing()) return;
		container.repaint(bounds);
	}

	/**
	 * Only the part of the clip that overlaps this view is repainted, e.g. bounds (0,0,100,100)
	 * and clip (50,50,100,100) repaint (50,50,50,50).
	 */
	public void repaint(Rectangle clip) {
		if (bounds == null || clip == null) return;
		container.repaint(bounds.intersection(clip));
	}

    /**
     * Listeners and the container hear only of the change from valid to invalid, so repeated calls
     * cost nothing. Because setBounds sets the flag without notifying, an invalidate between
     * setBounds and the next validate does nothing.
     */
    public void invalidate() {
    	if (layoutInvalid) return;
        layoutInvalid = true;
    	// notify the listeners
    	ViewListener[] l = (ViewListener[]) listeners.getListeners();
    	for (int i = 0; i < l.length; i++) {
    		l[i].viewInvalidated(this);
    	}
    	container.revalidate();
    	container.repaint(getBounds());
    }
	
	/**
	 * Listeners are told of deactivation before the switch, and of activation only when the new
	 * container is real; passing null detaches the view.
	 */
	public void setContainer(ViewContainer container) {
		if (this.container != NullViewContainer.instance) deactivate();
		this.container = container == null ? NullViewContainer.instance : container;
		if (this.container != NullViewContainer.instance) activate();
	}
	
	public ViewContainer container() { return container; }
	
    /**
     * The rectangle is copied so later changes to the caller's object do not move the view; any
     * bounds change forces a new layout.
     */
    public void setBounds(Rectangle bounds) {
    	this.bounds = new Rectangle(bounds);
    	layoutInvalid = true;
    }
    
	public Rectangle getBounds() {
		return bounds == null ? null : new Rectangle(bounds);
	} 
    
    public Dimension getPreferredSize(Graphics g) {
    	return new Dimension(preferredSize);
    }
    
	protected Color getBackground() {
		return style.getBackground();
	}
    
    /**
     * Final so every subclass gets the same order: background, clip to the bounds, hints, paint.
     * The old clip is restored at the end so the container's later drawing is not confined to this
     * view. clipRect intersects with the existing clip, so paint draws only where both allow.
     */
    public final void render(Graphics g) {
	    Color bgCol = getBackground();
	    if (bgCol != null || paintMode != 3) {
	    	if (this instanceof Chart2D) {
	    		if ((paintMode == 2 || paintMode == 5) &&
		    		Graphics2DFallback.strategy.isGraphics2D(g)) {
					new GradientPaintUtil().paint(style, paintMode, (Graphics2D) g, bounds);
	    		} else if (bgCol != null) {
					g.setColor(bgCol);
					g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
	    		}
	    	} else if (bgCol != null) {
				g.setColor(bgCol);
				g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
			}
	    }
	    Shape oldClip = g.getClip();
	    g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
	    Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
	    paint(g);
		g.setClip(oldClip);
    }

	private Rectangle computeAxisArea(Graphics g, Color bgCol, Chart2D chart) {
		ChartObject[] objects  = chart.getObjects();
		int x = Integer.MAX_VALUE;
		int y = Integer.MAX_VALUE;
		int dx = 0;
		int dy = 0;
		
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof Axis2DX) {
				Axis2DX  axis2dx = (Axis2DX) objects[i];				
				if (x > axis2dx.getProjector().getProjectionArea().x) {
					x = axis2dx.getProjector().getProjectionArea().x +1 ;
				}				
				if (y > axis2dx.getProjector().getProjectionArea().y) {
					y = axis2dx.getProjector().getProjectionArea().y ;
				}
				dx += axis2dx.getProjector().getProjectionArea().width ;
				dy = axis2dx.getProjector().getProjectionArea().height ;
			}
		}	
		return new Rectangle(x, y, dx-1, dy-1) ;
	}

	protected boolean isLayoutValid() {
		return !layoutInvalid;
	}

	/**
	 * Layout runs under the same clip and hints as painting so its measurements match. The flag is
	 * cleared only after layout returns, so a layout that throws is tried again on the next call.
	 */
	public void validate(Graphics g) {
    	if (!layoutInvalid) return;
	    Shape oldClip = g.getClip();
	    g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
	    Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
    	layout(g);
		g.setClip(oldClip);
		layoutInvalid = false;
	}
	
	protected void layout(Graphics g) {
		// do nothing, place holder for subclasses
	}

    protected void activate() {
		ViewListener[] l = (ViewListener[]) listeners.getListeners();
		for (int i = 0; i < l.length; i++) {
			l[i].viewActivated(this);
		}
    }

    protected void deactivate() {
		ViewListener[] l = (ViewListener[]) listeners.getListeners();
		for (int i = 0; i < l.length; i++) {
	    	l[i].viewDeactivated(this);
		}
    }

	protected abstract void paint(Graphics g);

	/**
	 * Keeps the current width and height; once cleanup has cleared the bounds, the view gets a
	 * zero size at the new location.
	 */
	public void setLocation(int x, int y) {
		if (bounds == null) {
			setBounds(new Rectangle(x, y, 0, 0));
			return;
		}
		setBounds(new Rectangle(x, y, getWidth(), getHeight()));
	}

	public int getX() {
		return bounds == null ? 0 : bounds.x;
	}

	public int getY() {
		return bounds == null ? 0 : bounds.y;
	}

	public Dimension getMaximumSize(Graphics g) {
		return maximumSize == null ? new Dimension(Short.MAX_VALUE, Short.MAX_VALUE) : new Dimension(maximumSize);
	}

	public Dimension getMinimumSize(Graphics g) {
		return minimumSize == null ? new Dimension(0, 0) : new Dimension(minimumSize);
	}

	public void setSize(int width, int height) {
		setBounds(getX(), getY() , width, height);
	}    
	
	public Dimension getSize() {
		return new Dimension(getWidth(), getHeight());		
	}
	
	/**
	 * Fills and returns the given Dimension to spare an allocation, or makes a new one when d is
	 * null.
	 */
	public Dimension getSize(Dimension d) {
		if (d == null) {
			return new Dimension(getWidth(), getHeight());
		}
		d.setSize(getWidth(), getHeight());
		return d;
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

	public void setMinimumSize(int width, int height) {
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

	/**
	 * Clamps to 0..1: 1.5 becomes 1.0 and -0.2 becomes 0.0; a NaN fails both tests and is stored
	 * as is.
	 */
	public void setAlignmentX(float alignmentX) {
		this.alignmentX = alignmentX > 1.0f ? 1.0f : alignmentX < 0.0f ? 0.0f : alignmentX;
	}

	public void setAlignmentY(float alignmentY) {
		this.alignmentY = alignmentY > 1.0f ? 1.0f : alignmentY < 0.0f ? 0.0f : alignmentY;
	}
	
	/**
	 * Afterwards the size and position getters return 0. Clearing the flag keeps finalize from
	 * running cleanup a second time.
	 */
	public void cleanup() {
		bounds = null;
		container = NullViewContainer.instance;
		style.cleanup();
		needsCleanup = false;
	}
	
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
    protected void finalize() throws Throwable {
		if (needsCleanup) cleanup();
	}
    
    public void setPaintMode(int paintMode) {
    	this.paintMode = paintMode;
    }
    
    public int getPaintMode() {
    	return paintMode;
    }
}
