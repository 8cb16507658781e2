/*
 * Lays out one main view with up to four optional decoration views on its top, bottom, left and
 * right, all held as children of the composite. Each side has an overlap percentage and an
 * alignment along that side. The overlap is the share of the decoration drawn over the main view
 * instead of taking its own space. layout first sizes and places the left and right views against
 * the full bounds, then sizes the top and bottom views against the width that remains, and gives
 * the rest to the main view. getPreferredSize adds the visible parts of the decorations to the
 * main view's size, using the same percentages.
 */
package lt.selmera.chart.view;

import lt.selmera.chart.android.stubs.java.awt.Dimension;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractLegend;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.math.geom.Rectangle2D;

public class DecoratedView<E extends AbstractPaintTags> extends CompositeView<E> implements ExpandableDecoration {

	private static final long serialVersionUID = -8204656076586248793L;
	/**
	 * The decorated main view; layout sets its bounds without a null check, so it must be present
	 * when layout runs.
	 */
	protected View view;
	
	/**
	 * Percentage of the top view's height drawn over the main view: 0 keeps it fully outside, 100
	 * lets it lie wholly on the main view; the other overlap fields work the same way for their
	 * sides.
	 */
	protected int topOverlap;
	protected View topView;
	protected Alignment topAlignment = Alignment.CENTER;
	
	protected int bottomOverlap;
	protected View bottomView;
	protected Alignment bottomAlignment = Alignment.CENTER;
	
	protected int leftOverlap, rightOverlap;
	protected View leftView, rightView;
	protected Alignment leftAlignment = Alignment.TOP;
	protected Alignment rightAlignment = Alignment.TOP;
	
	/**
	 * Adds the main view as a child and sets the style tag decoratedView on this composite.
	 */
	public DecoratedView(View view){
		super();	
		style.setTag("decoratedView");
		this.view = view;
		addView(view);
	}
	
	/**
	 * The shorthand setters use no overlap; top and bottom default to CENTER alignment, left and
	 * right to TOP.
	 */
	public void setTopView(View v){
		setTopView(v, 0, Alignment.CENTER);
	}
	
	public void setBottomView(View v){
		setBottomView(v, 0, Alignment.CENTER);
	}
	
	public void setLeftView(View v){
		setLeftView(v, 0, Alignment.TOP);
	}
	
	public void setRightView(View v){
		setRightView(v, 0, Alignment.TOP);
	}
	
	public void setTopView(View view, int overlap) {
		setTopView(view, overlap, Alignment.CENTER);
	}

	public void setBottomView(View view, int overlap) {
		setBottomView(view, overlap, Alignment.CENTER);
	}

	public void setLeftView(View view, int overlap) {
		setLeftView(view, overlap, Alignment.TOP);
	}

	public void setRightView(View view, int overlap) {
		setRightView(view, overlap, Alignment.TOP);
	}

	/**
	 * Replaces any previous top view: removeView detaches it and clears its slot, then the new
	 * view, overlap and alignment are stored and the view is added; the other three setters follow
	 * the same steps.
	 */
	public void setTopView(View view, int overlap, Alignment alignment) {
		if (this.topView!=null){
			removeView(this.topView);
		}
		this.topView = view;
		this.topOverlap = overlap;
		this.topAlignment = alignment;
		
		addView(view);
	}

	public void setBottomView(View view, int overlap, Alignment alignment) {
		if (this.bottomView!=null){
			removeView(this.bottomView);
		}
		this.bottomView = view;
		this.bottomOverlap = overlap;
		this.bottomAlignment = alignment;
		
		addView(view);
	}

	public void setLeftView(View view, int overlap, Alignment alignment) {
		if (this.leftView!=null){
			removeView(this.leftView);
		}
		this.leftView = view;
		this.leftOverlap = overlap;
		this.leftAlignment = alignment;
		
		addView(view);
	}

	public void setRightView(View view, int overlap, Alignment alignment) {
		if (this.rightView!=null){
			removeView(this.rightView);
		}
		this.rightView = view;
		this.rightOverlap = overlap;
		this.rightAlignment = alignment;
		
		addView(view);
	}
	
	/**
	 * Clears every decoration slot holding v, compared by identity, so a view set on two sides
	 * leaves both; the main view field is left untouched even when v is the main view.
	 */
	@Override
	public void removeView(View v) {
		if (bottomView==v){
			bottomView = null;
		}
		if (topView==v){
			topView = null;
		}
		if (leftView==v){
			leftView = null;
		}
		if (rightView==v){
			rightView = null;
		}
		super.removeView(v);
	}
	
	/**
	 * Keeps the superclass size unless it is 0 by 0, in which case the size is computed from the
	 * children.
	 */
	public Dimension getPreferredSize(AbstractGraphics g) {
		Dimension pref = super.getPreferredSize(g);
		if (pref.equals(new Dimension(0, 0))) {
	        Rectangle2D b = getBounds();
	        Rectangle2D viewBounds = null;
	        Rectangle2D topBounds = null;
	        Rectangle2D bottomBounds = null;
	        Rectangle2D leftBounds = null;
	        Rectangle2D rightBounds = null;
	        // Legends get temporary bounds, this view's bounds capped at their maximum size, so
	        // they are measured against the space they would get; their old bounds are saved and
	        // restored below.
	        if (this.view != null && this.view instanceof AbstractLegend){
	        	viewBounds = this.view.getBounds();
	        	this.view.setBounds(narrow(b, this.view.getMaximumSize(g)));
	        }
	        if (this.topView != null && this.topView instanceof AbstractLegend){
	        	topBounds = this.topView.getBounds();
	        	this.topView.setBounds(narrow(b, this.topView.getMaximumSize(g)));
	        }
	        if (this.bottomView != null && this.bottomView instanceof AbstractLegend){
	        	bottomBounds = this.bottomView.getBounds();
	        	this.bottomView.setBounds(narrow(b, this.bottomView.getMaximumSize(g)));
	        }
	        if (this.leftView != null && this.leftView instanceof AbstractLegend){
	        	leftBounds = this.leftView.getBounds();
	        	this.leftView.setBounds(narrow(b, this.leftView.getMaximumSize(g)));
	        }
	        if (this.rightView != null && this.rightView instanceof AbstractLegend){
	        	rightBounds = this.rightView.getBounds();
	        	this.rightView.setBounds(narrow(b, this.rightView.getMaximumSize(g)));
	        }
	        
	        // Main view width plus the visible part of each side view; e.g. main 200 and left 50
	        // with overlap 20 gives 200 + (int)(50 * 0.8) = 240.
	        int drawW = ((view == null) ? 0 : getViewSize(g, view).width) + 
	        	((leftView == null) ? 0 : (int)(getViewSize(g, leftView).width * ((100 - leftOverlap) / 100.0))) + 
	        	((rightView == null) ? 0 : (int)(getViewSize(g, rightView).width * ((100 - rightOverlap) / 100.0)));
	        int drawH = ((view == null) ? 0 : getViewSize(g, view).height) + 
	        	((topView == null) ? 0 : (int)(getViewSize(g, topView).height * ((100 - topOverlap) / 100.0))) + 
	        	((bottomView == null) ? 0 : (int)(getViewSize(g, bottomView).height * ((100 - bottomOverlap) / 100.0)));
	        
	        
	        // Restores the legends' saved bounds so that measuring leaves no trace on the current
	        // layout.
	        if (viewBounds!=null){
	        	this.view.setBounds(viewBounds);
            }
	        if (topBounds!=null){
	        	this.topView.setBounds(topBounds);
            }
	        if (bottomBounds!=null){
	        	this.bottomView.setBounds(bottomBounds);
            }
	        if (leftBounds!=null){
	        	this.leftView.setBounds(leftBounds);
            }
	        if (rightBounds!=null){
	        	this.rightView.setBounds(rightBounds);
            }
	        
	        pref = new Dimension(drawW, drawH);
		}
        return pref;
	}
	
	/**
	 * Returns a rectangle at source's position with width and height cut to dim; e.g. 300x200
	 * narrowed by 100x500 gives 100x200.
	 */
	protected Rectangle2D narrow(Rectangle2D source, Dimension dim) {
		Rectangle2D res = new Rectangle2D(source);
		res.width = Math.min(source.width, dim.width);
		res.height = Math.min(source.height, dim.height);
		return res;
	}

    /**
     * Clamps the preferred size between minimum and maximum on each axis; when the minimum exceeds
     * the maximum, the maximum wins. Example: min 10, max 50, preferred 80 gives 50, preferred 5
     * gives 10.
     */
    protected Dimension getViewSize(AbstractGraphics g, View view) {
        Dimension min = view.getMinimumSize(g);
        Dimension pref = view.getPreferredSize(g);
        Dimension max = view.getMaximumSize(g);

        int drawW = Math.min((int)max.getWidth(), 
                Math.max((int)min.getWidth(), (int) pref.getWidth()));
        int drawH = Math.min((int)max.getHeight(), 
                Math.max((int)min.getHeight(), (int) pref.getHeight()));
        		
        return new Dimension(drawW, drawH);
    }

	
    /**
     * Method layout.
     * @param g AbstractGraphics
     */
    protected void layout(AbstractGraphics g) {
    	// Static count shared with CompositeView; it is copied here and written back at the end
    	// when counting is on.
    	int layoutCount = CompositeView.layoutCount;
    	// b is shrunk step by step below until it holds the area left for the main view.
    	Rectangle2D b = getBounds();
    	AbstractGraphics gg = g.create();
        
        Dimension emptyDim = new Dimension(0, 0);
        Dimension leftDim, topDim, rightDim, bottomDim;

        // Side views first get bounds capped at their maximum size, so their size queries see the
        // space available.
        if (leftView != null) {
        	leftView.setBounds(narrow(b, leftView.getMaximumSize(g)));
        }
        if (rightView != null) {
        	rightView.setBounds(narrow(b, rightView.getMaximumSize(g)));
        }
        // A missing side uses the shared empty size; it is only read, because the expandable
        // checks below are false for null.
        leftDim = (leftView == null) ? emptyDim : getViewSize(g, leftView);
        rightDim = (rightView == null) ? emptyDim : getViewSize(g, rightView);

        double resultHeight = b.height;
        // A vertically expandable side view is stretched to the full height, and any other
        // ExpandableDecoration is capped at it; views that are not ExpandableDecoration keep their
        // measured height.
        if (this.leftView instanceof ExpandableDecoration) {
	        if (((ExpandableDecoration)this.leftView).isVerticallyExpandable()) {
	            leftDim.height = (int)resultHeight;
	            if (layoutCount!=0){
	            	leftDim.height = (int)Math.min(resultHeight, leftDim.height);
	            }                        
	        } else {
	            leftDim.height = (int)Math.min(resultHeight, leftDim.height);
	        }
        }
        if (this.rightView instanceof ExpandableDecoration) {
	        if (((ExpandableDecoration)this.rightView).isVerticallyExpandable()) {
	            rightDim.height = (int)resultHeight;
	            if (layoutCount!=0){
	            	rightDim.height = (int)Math.min(resultHeight, rightDim.height);
	            }                        
	        } else {
	            rightDim.height = (int)Math.min(resultHeight, rightDim.height);
	        }
        }
        // visible part of the side views in percent
        int leftOffset = 100 - leftOverlap;
        int rightOffset = 100 - rightOverlap;
        
        // TOP, or any value other than CENTER and BOTTOM, keeps the top edge; CENTER and BOTTOM
        // move the view down within the full height.
        if (leftView != null) {
            double yOffset = b.y;
            if (leftAlignment == Alignment.CENTER) {
                yOffset += b.height / 2 - leftDim.height / 2;
            }
            if (leftAlignment == Alignment.BOTTOM) {
                yOffset += b.height - leftDim.height;
            }
        	leftView.setBounds(new Rectangle2D(
        			b.x,
        			yOffset,
                    leftDim.width, leftDim.height));
        }
        if (rightView != null) {
            double yOffset = b.y;
            if (rightAlignment == Alignment.CENTER) {
                yOffset += b.height / 2 - rightDim.height / 2;
            }
            if (rightAlignment == Alignment.BOTTOM) {
                yOffset += b.height - rightDim.height;
            }
        	// The right view is anchored to the right edge of the full bounds.
        	rightView.setBounds(new Rectangle2D(
        			b.x + b.width - rightDim.width,
        			yOffset,
                    rightDim.width, rightDim.height));
        }
        // Shrinks horizontally by the visible parts, in integer arithmetic: left width 50 with
        // overlap 20 moves x by 50*80/100 = 40, so 10 pixels of the left view lie over the main
        // view.
        b.x +=  leftDim.width * leftOffset / 100;
        b.width +=  - leftDim.width * leftOffset / 100 - rightDim.width * rightOffset / 100;

        // Top and bottom are measured only after the side columns are removed, so they span at
        // most the width between them, while the side views keep the full height.
        if (topView != null) {
        	topView.setBounds(narrow(b, topView.getMaximumSize(g)));
        }
        if (bottomView != null) {
        	bottomView.setBounds(narrow(b, bottomView.getMaximumSize(g)));
        }
        topDim = (topView == null) ? emptyDim : getViewSize(g, topView);
        bottomDim = (bottomView == null) ? emptyDim : getViewSize(g, bottomView);
        double resultWidth = b.width;
        // The same stretching rule as for the sides, applied to width.
        if (this.topView instanceof ExpandableDecoration) {
	        if (((ExpandableDecoration)this.topView).isHorizontallyExpandable()) {
	            topDim.width = (int)resultWidth;
	            if (layoutCount!=0){
	            	topDim.width = (int) Math.min(resultWidth, topDim.width);
                }
	                    
	        } else {
	            topDim.width = (int)Math.min(resultWidth, topDim.width);
	        }
        }
        if (this.bottomView instanceof ExpandableDecoration) {
	        if (((ExpandableDecoration)this.bottomView).isHorizontallyExpandable()) {
	            bottomDim.width = (int)resultWidth;
	            if (layoutCount!=0){
	            	bottomDim.width = (int) Math.min(resultWidth, bottomDim.width);
                }
	                    
	        } else {
	            bottomDim.width = (int)Math.min(resultWidth, bottomDim.width);
	        }
        }
        
        int topOffset = 100 - topOverlap;
        int bottomOffset = 100 - bottomOverlap;
        
        // Any value other than CENTER and RIGHT keeps the left edge of the narrowed area; RIGHT
        // aligns to its right end.
        if (topView != null) {
            double xOffset = b.x;
            if (topAlignment == Alignment.CENTER) {
                xOffset += b.width / 2 - topDim.width / 2;
            }
            if (topAlignment == Alignment.RIGHT) {
                xOffset += b.width - topDim.width;
            }
        	topView.setBounds(new Rectangle2D(xOffset,
        			b.y, topDim.width, topDim.height));
        }
        if (bottomView != null) {
            double xOffset = b.x;
            if (bottomAlignment == Alignment.CENTER) {
                xOffset += b.width / 2 - bottomDim.width / 2;
            }
            if (bottomAlignment == Alignment.RIGHT) {
                xOffset += b.width - bottomDim.width;
            }
        	bottomView.setBounds(new Rectangle2D(xOffset, b.y + b.height - bottomDim.height,
                    bottomDim.width, bottomDim.height));
        }
        
        // Vertical shrink with the same arithmetic as the horizontal one; what remains becomes the
        // main view's bounds.
        b.y +=  topDim.height * topOffset / 100;
        b.height +=  - topDim.height * topOffset / 100 - bottomDim.height * bottomOffset / 100;
        
	    view.setBounds(b);
        gg.dispose();
        
	    // Counting happens only when enabled on AbstractChartObject; DirectChartRenderer reads
	    // this count to choose its clip.
	    if (AbstractChartObject.countLayouts) {
	    	layoutCount++;
	    	CompositeView.layoutCount = layoutCount;
	    }
    }
    
    /**
     * Method getTopView.
     * @return View
     */
    public View getTopView() {
    	return topView;
    }

    /**
     * Method getBottomView.
     * @return View
     */
    public View getBottomView() {
    	return bottomView;
    }

    /**
     * Method getLeftView.
     * @return View
     */
    public View getLeftView() {
    	return leftView;
    }

    /**
     * Method getRightView.
     * @return View
     */
    public View getRightView() {
    	return rightView;
    }
    
    /**
     * Method getTopAlignment.
     * @return Alignment
     */
    public Alignment getTopAlignment() {
    	return topAlignment;
    }

    /**
     * Method getBottomAlignment.
     * @return Alignment
     */
    public Alignment getBottomAlignment() {
    	return bottomAlignment;
    }

    /**
     * Method getLeftAlignment.
     * @return Alignment
     */
    public Alignment getLeftAlignment() {
    	return leftAlignment;
    }

    /**
     * Method getRightAlignment.
     * @return Alignment
     */
    public Alignment getRightAlignment() {
    	return rightAlignment;
    }
    
    /**
     * Both axes return false, so a DecoratedView used as another one's decoration is never
     * stretched, only capped at the space available.
     */
    public boolean isHorizontallyExpandable() {
		return false;
	}

	public boolean isVerticallyExpandable() {
		return false;
	}

}
