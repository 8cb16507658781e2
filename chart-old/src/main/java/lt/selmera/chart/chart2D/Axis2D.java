package lt.selmera.chart.chart2D;

import java.awt.Font;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;

import lt.selmera.chart.Axis;
import lt.selmera.chart.AxisMapper;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.Projector;
import lt.selmera.chart.util.TextLabelBase;

/**
 * Base axis delegate.
 * 
 */
public abstract class Axis2D extends Axis {

    /** Debug switches the axis and series code reads; off. */
    public static int debugLevel = 0;
    protected static final boolean CHART_DEBUG = false;

    /**
     * Values for setTitlePosition, stored as the style flag "title"/"position".
     */
    public static final int TITLE_POSITION_INLINE = 0; // axis title is drawn inline
    public static final int TITLE_POSITION_BELOW = 1; // axis title is shifted below the labels

	private Rectangle bounds;
	protected AxisScale finestVisibleScale;
	protected int minTickSpacing = 4;
	private boolean drawDots = true;
	
	public static int instanceCount = 0;

	public Axis2D(AxisMapper mapper){
		super(mapper);
	}
	
	public AxisScale getFinestScale(){
		return finestVisibleScale;
	}
	
	/**
	 * Keeps the caller's Rectangle object itself, so later changes the caller makes to it move the
	 * axis.
	 */
	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}
	
	/**
	 * Returns a copy, so changing the result leaves the axis bounds unchanged.
	 */
	public Rectangle getBounds(){
		return bounds == null ? null : new Rectangle(bounds);
	}
	
	public void setMinimumTickSpacing(int minTickSpacing){
		this.minTickSpacing = minTickSpacing;
	}
	
	/**
	 * The default reserves no extra space; subclasses may override this.
	 */
	public Insets getPreferredInsets(){
		return new Insets(0,0,0,0);
	}

	/** The screen coordinate of the value the axis line is drawn at (pseudo-3D charts set it), or -1. */
	protected int mappedValueCoord = -1;

	public void setMappedValueCoord(int coordinate) {
		mappedValueCoord = coordinate;
	}

	/** Whether an arrowhead is drawn at the end of the axis line. */
	protected boolean showArrow = false;

	public void setShowArrow(boolean showArrow) {
		this.showArrow = showArrow;
	}

	public boolean isShowArrow() {
		return showArrow;
	}

	/** Draws the arrowhead at the end (x2, y2) of an axis line coming from (x1, y1). */
	protected void drawArrow(java.awt.Graphics g, int x1, int y1, int x2, int y2) {
		if (!showArrow) {
			return;
		}
		double angle = Math.atan2(y2 - y1, x2 - x1);
		for (int side = -1; side <= 1; side += 2) {
			double a = angle + Math.PI + side * 0.2;
			g.drawLine(x2, y2, x2 + (int) Math.round(10 * Math.cos(a)), y2 + (int) Math.round(10 * Math.sin(a)));
		}
	}

	/** The projector the axis draws through: the chart's. */
	public Projector getProjector() {
		return chart().projector();
	}
	
	public void setTitlePosition(int i) {
		style.setFlag("title", "position", i);
    }
	
    public void setLabelLayout(LinearLabelLayouter layouter) {
        style.setObject("labelLayout", layouter);
    }

    /**
     * Throws ClassCastException if something other than a LinearLabelLayouter was stored under
     * "labelLayout".
     */
    public LinearLabelLayouter getLabelLayout() {
    	return (LinearLabelLayouter) style.getObject("labelLayout");
    }
    
    public void setDrawDots(boolean b) {
        drawDots = b;
    }
    
    public boolean getDrawDots(){
    	return drawDots;
    }
    
    
    public abstract Label[] getVisibleLabels();
    
    public static abstract class Label extends TextLabelBase implements LinearLabelLayouter.Label {
        public Label(String str, Font font) {
            super(str, font);
        }
        public abstract Rectangle getBounds();
        public abstract Polygon fullLabelArea();
        public abstract void setPreferredWidth(int width);
        
        public abstract int endPosY();
        public abstract int startPosY();
        
        public abstract void moveToY(int numPos);
        
        public abstract void moveTo(int numPos);
        public abstract int endPos();
        public abstract int startPos();
        public abstract int position();
        public abstract int level();
    }
	
}
