/*
 * Shows a chart engine view inside an Android View and passes touch input on to chart listeners.
 * Each onDraw wraps the Canvas in a Graphics2D stub, gets the engine graphics from
 * GraphicsManager, re-lays out the chart when a revalidation is pending, fills the background
 * style and then renders the chart. The chart's bounds are the view size minus the insets. A
 * private AWT-style Component facade forwards size, bounds and repaint calls to this view and
 * routes touch events to the gesture and multitouch listeners. revalidate, revalidateLater and
 * onLayout set the flags that onDraw reads to decide whether to lay out again.
 */
package lt.selmera.chart.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Component;
import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.Graphics;
import lt.selmera.chart.android.stubs.java.awt.Graphics2D;
import lt.selmera.chart.android.stubs.java.awt.Insets;
import lt.selmera.chart.android.stubs.java.awt.Rectangle;
import lt.selmera.chart.android.stubs.java.awt.event.ComponentEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseMotionListener;
import lt.selmera.chart.android.stubs.java.awt.event.MouseWheelListener;
import lt.selmera.chart.android.stubs.javax.imageio.ImageIO;
import lt.selmera.chart.android.utils.TouchHandlerAWT;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.GraphicsManager;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.SimpleChartObjectsMap;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.events.GestureEvent;
import lt.selmera.chart.events.GestureListener;
import lt.selmera.chart.events.MultitouchEvent;
import lt.selmera.chart.events.MultitouchListener;
import lt.selmera.chart.events.TouchEvent;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.ChartPaintTags;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.chart.view.CompositeView;
import lt.selmera.math.geom.Rectangle2D;

public class AndroidChart extends View implements ViewContainer{
	private static final long serialVersionUID = -4948383211536602240L;
	private static final String LOG_TAG = "AndroidChart";

	/**
	 * Starts true so that the first onDraw lays out the chart before rendering it.
	 */
	private boolean revalidateRequested = true;
	/**
	 * Set only in onDraw and read by getUpdateGraphics; it stays null until the first draw and
	 * again after clearGraphicsReference.
	 */
	private Graphics2D graphics;
	protected lt.selmera.chart.engine.View chart;	
	protected HotSpotMap hotSpotMap;
	protected ChartObjectsMap chartObjectsMap = new NullChartObjectsMap();
	protected PaintMode paintMode = PaintMode.FILL_PAINT; // Default PaintMode: FILL_PAINT	
	/**
	 * Named after the runtime class, so a subclass gets a style under its own class name.
	 */
	public final Style style = new Style(this.getClass().getName());
    protected PaintStyle<ChartPaintTags> paintStyle;
    private Color backgroundColor; 
    private List<GestureListener> gestureListeners;
    private List<MultitouchListener> multitouchListeners;
    private TouchHandlerAWT touchHandler;

    // TODO Hardcoded margin
    private Insets insets = new Insets(5, 5, 5, 5);

    public AndroidChart(lt.selmera.chart.engine.View chart, Context context) {
        this(chart, context, true);
    }

	public AndroidChart(lt.selmera.chart.engine.View chart, Context context, boolean touchScreen) {
		super(context);	
		
		// The paint style is built on the style field, so paintFill in onDraw and the rendering
		// hints both read from the same style.
		paintStyle = new PaintStyle<ChartPaintTags>(style);
		setBackgroundColor(Color.white);
        setHotSpotMap( NullHotSpotMap.instance );

		this.chart = chart;
		
		if (touchScreen) {
            touchHandler = new TouchHandlerAWT();
            setOnTouchListener(touchHandler);
        }

		// Registers this view as the chart's container, so the chart can call back into the
		// repaint and revalidate overrides below.
		chart.setContainer(this);
		
		ImageIO.setContext(context);
		Font.setContext(context);
	}


    // Looks through composite views for any chart in draft mode
    private static boolean containsDraft(lt.selmera.chart.engine.View chart) {
        // An AbstractChart reports its own draft flag, and a composite counts as draft if any
        // nested view does, at any depth. Every other view counts as not draft.
        if( chart instanceof AbstractChart ) {
            return (( AbstractChart ) chart).isDraftMode();
        } else if( chart instanceof CompositeView ) {
            Enumeration views = (( CompositeView ) chart).getViews();
            while( views.hasMoreElements() ) {
                if(containsDraft(( lt.selmera.chart.engine.View ) views.nextElement())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Set after each full render and cleared only by revalidateLater. It is what lets a draft
     * chart skip relayout.
     */
    private boolean isDrawnValidContent;

    @Override
	public void onDraw(Canvas canvas) {
        long t1 = System.currentTimeMillis();
        // The field must be assigned before getUpdateGraphics below, which reads it through
        // getGraphics. From there on, the local variable named graphics hides this field.
        graphics = new Graphics2D(canvas, new Paint());
        
        boolean containsDraft = containsDraft(chart);
        graphics.setDraftMode(containsDraft);

        if (backgroundColor != null) {
            canvas.drawColor(backgroundColor.getValue());
        }

        AbstractGraphics graphics = getUpdateGraphics();
        Graphics2DFallback.strategy.setHints(graphics, paintStyle.getRenderingHints());

		if (hotSpotMap != null)
			hotSpotMap.clear();

		if (chartObjectsMap != null)
			chartObjectsMap.clear();

		// Layout runs only when it was requested. While a draft chart already shows valid content,
		// the layout waits: with draft true and isDrawnValidContent true the test fails, and
		// revalidateRequested stays true for a later draw.
		if (revalidateRequested && (!isDrawnValidContent || !containsDraft)) {
		    updateChartBounds();
            if( chart != null ) {
                chart.validate(graphics);
            }

            revalidateRequested = false;
		}

		Rectangle2D area = new Rectangle2D(chart.getBounds());
		// Intersects the current clip, so the fill and render stay inside the chart bounds.
		canvas.clipRect(new RectF((float)area.x, (float)area.y, (float)(area.x + area.width), (float)(area.y + area.height)));
		
        ShapePainter.paintFill(graphics,
                DefaultPaintTags.DEFAULT,
                paintMode, area, style);

        long t2 = System.currentTimeMillis();
        Log.i(LOG_TAG, "onDraw setup took " + (t2-t1) + "ms");

        if( chart != null ) {
            chart.render(graphics);
        }

        isDrawnValidContent = true;
        
        long t3 = System.currentTimeMillis();
        Log.i(LOG_TAG, "onDraw rendering took " + (t3-t2) + "ms");
	}

    public void clearGraphicsReference() {
        graphics = null;
    }

    public void setBackgroundColor(Color color) {
		backgroundColor = color;
	}
	
	public Color getBackgroundColor() {
		return backgroundColor;
	}

    public PaintStyle<ChartPaintTags> getPaintStyle() {
		return paintStyle;
	}

	public HotSpotMap getHotSpotMap() {
		return hotSpotMap;
	}

	public void setHotSpotMap(HotSpotMap hotSpotMap) {
		this.hotSpotMap = hotSpotMap;
	}

    public void setChartObjectMapEnabled(boolean enable) {
        if( enable ) {
            // The map is replaced only when its type changes, so enabling it twice keeps the
            // entries already collected.
            if( !(chartObjectsMap instanceof SimpleChartObjectsMap) ) {
                chartObjectsMap = new SimpleChartObjectsMap();
            }
        } else {
            if( !(chartObjectsMap instanceof NullChartObjectsMap) ) {
                chartObjectsMap = new NullChartObjectsMap();
            }
        }
    }

    private synchronized void updateChartBounds() {
		Dimension size = getSize();
		Insets insets = getInsets();
		// With a 400x300 view and insets of 5 on each side, this gives x=5, y=5, width 390, height
		// 290, which matches what getBounds returns.
		Rectangle2D bounds = new Rectangle2D(insets.left, insets.top,
				size.width - insets.right - insets.left, size.height - insets.bottom
						- insets.top);
		// setBounds is called only when the bounds actually differ from the chart's current
		// bounds.
		if (chart != null && !bounds.equals(chart.getBounds())) {
			chart.setBounds(bounds);
		}
	}

    @Override
	public void repaint(Rectangle2D area) {
        if (area != null) {
            // Converts width and height into right and bottom edges, truncating each value. For
            // x=10.7 and width 5.5, left becomes 10 and right becomes (int)16.2 = 16.
            invalidate(new Rect((int) area.x, (int) area.y, (int) (area.x + area.width), (int) (area.y + area.height)));
        } else {
            invalidate();
        }
	}
	
		/**
		 * Unlike revalidate, this only sets flags and does not invalidate. Clearing
		 * isDrawnValidContent makes the next onDraw lay out again even when a chart is in draft
		 * mode.
		 */
		public void revalidateLater() {
		revalidateRequested = true;
		isDrawnValidContent = false;
		
		Log.i(LOG_TAG, "revalidate later request");
	}

    @Override
	public void revalidate() {
		revalidateRequested = true;
		// isDrawnValidContent is left as it is, so a draft chart that is already drawn keeps its
		// layout until revalidateLater runs.
		repaint(null);
	}
	
	public Component getComponent() {
		return fasadeComponent;
	}

	private Graphics getGraphics() {
		return graphics;
	}
	
	public AbstractGraphics getUpdateGraphics() {
		// Before the first onDraw, or after clearGraphicsReference, the field is null, and the
		// null is passed on to GraphicsManager.
		return getUpdateGraphics((Graphics2D) getGraphics());
	}
	
	private AbstractGraphics getUpdateGraphics(Graphics2D g) {
        return GraphicsManager.getInstance().getGraphics(g, chart);
	}
	
	public void setPaintMode(PaintMode paintMode) {
		this.paintMode = paintMode;
	}
	
	public PaintMode getPaintMode() {
		return paintMode;
	}

    public lt.selmera.chart.engine.View getView() {
        return chart;
    }

    public ChartObjectsMap getChartObjectsMap() {
        return chartObjectsMap;
    }

    public void addMouseListener(MouseListener l) {
        fasadeComponent.addMouseListener(l);
    }

    public void addMouseMotionListener(MouseMotionListener l) {
        fasadeComponent.addMouseMotionListener(l);
    }

    public void addMouseWheelListener(MouseWheelListener l) {
        fasadeComponent.addMouseWheelListener(l);
    }

    public void removeMouseListener(MouseListener l) {
        fasadeComponent.removeMouseListener(l);
    }

    public void removeMouseMotionListener(MouseMotionListener l) {
        fasadeComponent.removeMouseMotionListener(l);
    }

    public void removeMouseWheelListener(MouseWheelListener l) {
        fasadeComponent.removeMouseWheelListener(l);
    }

    public void addGestureListener(GestureListener l) {
        if (l == null) return;

        if (gestureListeners == null) {
            gestureListeners = new ArrayList<GestureListener>();
        }

        // A listener added twice is notified twice. Each remove call takes away one occurrence.
        gestureListeners.add(l);
    }

    public void addMultitouchListener(MultitouchListener l) {
        if (l == null) return;

        if (multitouchListeners == null) {
            multitouchListeners = new ArrayList<MultitouchListener>();
        }

        multitouchListeners.add(l);
    }

    public void removeGestureListener(GestureListener l) {
        if (l == null || gestureListeners == null) return;
        gestureListeners.remove(l);
    }

    public void removeMultitouchListener(MultitouchListener l) {
        if (l == null || multitouchListeners == null) return;
        multitouchListeners.remove(l);
    }

	private void processTouchEvents(TouchEvent e) {
        if (e instanceof GestureEvent) {
            if (gestureListeners != null) {
                for (GestureListener gl : gestureListeners) {
                    gl.gesture( ( GestureEvent ) e );
                }
            }
        } else if (e instanceof MultitouchEvent) {
            // Multitouch events go out only when a listener list exists. Event IDs other than
            // pressed, dragged and released reach no listener.
            if (multitouchListeners == null) return;

            int eventId = e.getID();

            for (MultitouchListener ml : multitouchListeners) {
                if (eventId == MouseEvent.MOUSE_PRESSED) {
                    ml.multiTouchBegin( ( MultitouchEvent ) e );
                } else if (eventId == MouseEvent.MOUSE_DRAGGED) {
                    ml.multiTouchChange( ( MultitouchEvent ) e );
                } else if (eventId == MouseEvent.MOUSE_RELEASED) {
                    ml.multiTouchEnd( ( MultitouchEvent ) e );
                }
            }
        }
    }

    /**
     * Makes this view look like an AWT-style Component to chart code: size, bounds, background and
     * visibility all come from the Android view.
     */
    private Component fasadeComponent = new Component() {
		public void repaint() {
            AndroidChart.this.repaint(null);
		}

        @Override
        public Color getBackground() {
            return AndroidChart.this.getBackgroundColor();
        }

                public Rectangle getBounds() {
            return AndroidChart.this.getBounds();
        }

                public Dimension getSize() {
            return new Dimension( AndroidChart.this.getWidth(), AndroidChart.this.getHeight() );
        }

        @Override
        public int getWidth() {
            return AndroidChart.this.getWidth();
        }

        @Override
        public int getHeight() {
            return AndroidChart.this.getHeight();
        }

		@Override
		public boolean isShowing() {
			return AndroidChart.this.isShown();
		}

        @Override
        protected void processMouseEvent(MouseEvent e) {
            // Touch events go to the chart's gesture or multitouch listeners in place of the
            // ordinary mouse handling in the superclass.
            if( e instanceof TouchEvent ) {
                AndroidChart.this.processTouchEvents((TouchEvent) e);
            } else {
                super.processMouseEvent(e);
            }
        }

        @Override
        protected void processMouseMotionEvent(MouseEvent e) {
            if( e instanceof TouchEvent ) {
                AndroidChart.this.processTouchEvents((TouchEvent) e);
            } else {
                super.processMouseMotionEvent(e);
            }
        }
    };

    /**
     * Covers the whole view, insets included, unlike getBounds below.
     */
    public Dimension getSize() {
        return new Dimension( getWidth(), getHeight() );
    }

    /**
     * The area inside the insets. With a 400x300 view and the default insets of 5, this is (5, 5,
     * 390, 290).
     */
    public Rectangle getBounds() {
        return new Rectangle(insets.left, insets.top, getWidth()-(insets.left+insets.right), getHeight()-(insets.top+insets.bottom));
    }

    public void setInsets(Insets insets) {
        this.insets = insets;
    }

        public Insets getInsets() {
        return insets;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Passes a COMPONENT_RESIZED event to the facade's dispatchEvent on every size change.
        fasadeComponent.dispatchEvent(new ComponentEvent(fasadeComponent, ComponentEvent.COMPONENT_RESIZED));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        // Only a changed layout marks the chart for relayout. The redraw that follows then runs
        // updateChartBounds with the new size.
        if (changed) {
        	revalidateLater();
        }
    }

}
