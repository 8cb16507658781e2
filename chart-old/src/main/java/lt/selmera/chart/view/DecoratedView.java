/*
 * Lays out a center view with optional views on its four sides. layout first places the left and
 * right views against the full height and narrows the center area by the part of their width not
 * set as overlap. It then places the top and bottom views within that narrower span and gives what
 * remains to the center view. Each side slot holds at most one view, and setting a new one removes
 * the old child. All of them are children of the composite, so they are painted, validated and
 * cleaned with it. getPreferredSize adds up the same non-overlapping shares.
 */
package lt.selmera.chart.view;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.View;

/**
 * <code>DecoratedView</code> is a composite view that draws the main view in the
 * center and also has views located at the top, left, right and bottom.
 *
 * <p>
 * Each of the component views can be aligned in various ways, as well as
 * overlap or have a gap between the center and decoration views.
 * </p>
 */


public class DecoratedView extends CompositeView {

    /**
     * Top and bottom views align horizontally with LEFT, CENTER or RIGHT, and left and right views
     * align vertically with TOP, CENTER or BOTTOM; LEFT and TOP share the value 2, RIGHT and
     * BOTTOM the value 3.
     */
    public static final int CENTER = 1;
    public static final int TOP = 2;
    public static final int BOTTOM = 3;

    public static final int LEFT = 2;
    public static final int RIGHT = 3;

    /**
     * Center view; it fills whatever area is left after the four side views are placed.
     */
    protected View view;

    /**
     * Overlap is the percentage of a side view's size that lies over the center area; layout
     * shrinks the center only by the remaining 100 - overlap percent.
     */
    protected int topOverlap;
    protected View topView;
    protected int topAlignment;

    protected int bottomOverlap;
    protected View bottomView;
    protected int bottomAlignment;

    protected int leftOverlap;
    protected View leftView;
    protected int leftAlignment;

    protected int rightOverlap;
    protected View rightView;
    protected int rightAlignment;

    /**
     * Left and right views start with LEFT, which equals TOP, so they sit at the top edge until
     * another alignment is given; view must be non-null because addView registers with it.
     */
    public DecoratedView(View view) {
        topAlignment = CENTER;
        bottomAlignment = CENTER;
        leftAlignment = LEFT;
        rightAlignment = LEFT;
        style.setTag("decoratedView");
        this.view = view;
        addView(view);
    }

    public void setTopView(View topView) {
        setTopView(topView, 0, CENTER);
    }

    public void setBottomView(View bottomView) {
        setBottomView(bottomView, 0, CENTER);
    }

    public void setLeftView(View leftView) {
        setLeftView(leftView, 0, LEFT);
    }

    public void setRightView(View rightView) {
        setRightView(rightView, 0, LEFT);
    }

    public void setTopView(View topView, int overlap) {
        setTopView(topView, overlap, CENTER);
    }

    public void setBottomView(View bottomView, int overlap) {
        setBottomView(bottomView, overlap, CENTER);
    }

    public void setLeftView(View leftView, int overlap) {
        setLeftView(leftView, overlap, LEFT);
    }

    public void setRightView(View rightView, int overlap) {
        setRightView(rightView, overlap, LEFT);
    }

    /**
     * Any previous top view is removed as a child first; the new view must be non-null because
     * addView calls it.
     */
    public void setTopView(View topView, int overlap, int align) {
        if (this.topView != null)
            removeView(this.topView);
        this.topView = topView;
        this.topOverlap = overlap;
        this.topAlignment = align;
        addView(topView);
    }

    public void setBottomView(View bottomView, int overlap, int align) {
        if (this.bottomView != null)
            removeView(this.bottomView);
        this.bottomView = bottomView;
        this.bottomOverlap = overlap;
        this.bottomAlignment = align;
        addView(bottomView);
    }

    public void setLeftView(View leftView, int overlap, int align) {
        if (this.leftView != null)
            removeView(this.leftView);
        this.leftView = leftView;
        this.leftOverlap = overlap;
        this.leftAlignment = align;
        addView(leftView);
    }

    public void setRightView(View rightView, int overlap, int align) {
        if (this.rightView != null)
            removeView(this.rightView);
        this.rightView = rightView;
        this.rightOverlap = overlap;
        this.rightAlignment = align;
        addView(rightView);
    }

    /**
     * Clears whichever side slot holds the view before detaching it; the center slot is never
     * cleared here.
     */
    public void removeView(View view) {
        if (bottomView == view)
            bottomView = null;
        if (topView == view)
            topView = null;
        if (leftView == view)
            leftView = null;
        if (rightView == view)
            rightView = null;
        super.removeView(view);
    }

    /**
     * A non-zero size from the superclass wins. Otherwise overlaps are taken as percentages, as in
     * layout: a center width of 200 plus a left view of 50 with overlap 10 gives 245.
     */
    public Dimension getPreferredSize(Graphics g) {
        // An all-zero size from the superclass counts as unset.
        Dimension dim = super.getPreferredSize(g);
        if ( !dim.equals(new Dimension(0, 0)) )
            return dim;

        int prefw =
                (view != null ? view.getPreferredSize(g).width : 0) +
                (leftView != null ? leftView.getPreferredSize(g).width * (100 - leftOverlap) / 100 : 0) +
                (rightView != null ? rightView.getPreferredSize(g).width * (100 - rightOverlap) / 100 : 0);

        int prefh =
                (view != null ? view.getPreferredSize(g).height : 0) +
                (topView != null ? topView.getPreferredSize(g).height * (100 - topOverlap) / 100 : 0) +
                (bottomView != null ? bottomView.getPreferredSize(g).height * (100 - bottomOverlap) / 100 : 0);

        dim = new Dimension(prefw, prefh);
        return dim;
    }

    /**
     * Side views get the whole bounds before their preferred size is read, and top and bottom
     * views get the narrowed bounds the same way, so each view can size itself from the space it
     * is offered; a Graphics copy is used for measuring and disposed at the end.
     */
    protected void layout(Graphics g) {
        final boolean loopFlip = layoutFlip;
        Rectangle bounds = getBounds();
        Graphics graph = g.create();
        Dimension dimn = new Dimension(0, 0);
        if (leftView != null)
            leftView.setBounds(bounds);
        if (rightView != null)
            rightView.setBounds(bounds);
        // A missing view counts as 0 by 0, so it neither shifts nor shrinks anything.
        Dimension leftDim = leftView == null ? dimn : leftView.getPreferredSize(graph);
        Dimension rightDim = rightView == null ? dimn : rightView.getPreferredSize(graph);
        int leftFactor = 100 - leftOverlap;
        int rightFactor = 100 - rightOverlap;

        // The left view sits at the left edge; TOP keeps y at bounds.y, CENTER puts it midway and
        // BOTTOM puts it against the lower edge. Example: y 0, height 300 and view height 100 with
        // CENTER gives y 100. CENTER and BOTTOM are different values, so at most one of the two
        // tests matches.
        if (leftView != null) {
            int y = bounds.y;
            do {
                if (leftAlignment == CENTER) {
                    y += bounds.height / 2 - leftDim.height / 2;
                    if (!loopFlip)
                        break;
                }
                if (leftAlignment == BOTTOM)
                    y += bounds.height - leftDim.height;
            } while (false);
            leftView.setBounds(new Rectangle(bounds.x, y, leftDim.width, leftDim.height));
        }

        // The right view sits against the right edge, at x = bounds.x + bounds.width minus its
        // width, with the same vertical rules as the left view.
        if (rightView != null) {
            int y = bounds.y;
            do {
                if (rightAlignment == CENTER) {
                    y += bounds.height / 2 - rightDim.height / 2;
                    if (!loopFlip)
                        break;
                }
                if (rightAlignment == BOTTOM)
                    y += bounds.height - rightDim.height;
            } while (false);
            rightView.setBounds(new Rectangle(bounds.x + bounds.width - rightDim.width, y, rightDim.width, rightDim.height));
        }

        // Example: width 400, a left view 50 wide with overlap 20 and a right view 40 wide with
        // overlap 0 move x right by 40 and shrink the width by 40 + 40 to 320.
        bounds.x += leftDim.width * leftFactor / 100;
        bounds.width += -leftDim.width * leftFactor / 100 - rightDim.width * rightFactor / 100;
        // Top and bottom views only see the horizontal span left over by the side views.
        if (topView != null)
            topView.setBounds(bounds);
        if (bottomView != null)
            bottomView.setBounds(bounds);
        Dimension topDim = topView == null ? dimn : topView.getPreferredSize(graph);
        Dimension bottomDim = bottomView == null ? dimn : bottomView.getPreferredSize(graph);
        int topFactor = 100 - topOverlap;
        int bottomFactor = 100 - bottomOverlap;

        // The top view sits at the top of the narrowed area; LEFT keeps x, CENTER centers it and
        // RIGHT puts it against the right side.
        if (topView != null) {
            int x = bounds.x;
            do {
                if (topAlignment == CENTER) {
                    x += bounds.width / 2 - topDim.width / 2;
                    if (!loopFlip)
                        break;
                }
                if (topAlignment == RIGHT)
                    x += bounds.width - topDim.width;
            } while (false);
            topView.setBounds(new Rectangle(x, bounds.y, topDim.width, topDim.height));
        }

        // The bottom view is placed so its lower edge meets the bottom of the area, aligned across
        // the same way as the top view.
        if (bottomView != null) {
            int x = bounds.x;
            do {
                if (bottomAlignment == CENTER) {
                    x += bounds.width / 2 - bottomDim.width / 2;
                    if (!loopFlip)
                        break;
                }
                if (bottomAlignment == RIGHT)
                    x += bounds.width - bottomDim.width;
            } while (false);
            bottomView.setBounds(new Rectangle(x, bounds.y + bounds.height - bottomDim.height, bottomDim.width, bottomDim.height));
        }

        // The center view gets the area minus the non-overlapping parts of the top and bottom
        // heights; integer division truncates each share.
        bounds.y += topDim.height * topFactor / 100;
        bounds.height += -topDim.height * topFactor / 100 - bottomDim.height * bottomFactor / 100;
        view.setBounds(bounds);

        graph.dispose();
        // With AbstractChartObject.sharedFlag set, every layout pass toggles the static layoutFlip
        // that CompositeView, ChartTracer and LabelView read.
        if (AbstractChartObject.sharedFlag)
            layoutFlip = !loopFlip;
    }

    public View getTopView() {
        return topView;
    }

    public View getBottomView() {
        return bottomView;
    }

    public View getLeftView() {
        return leftView;
    }

    public View getRightView() {
        return rightView;
    }

    public int getTopAlignment() {
        return topAlignment;
    }

    public int getBottomAlignment() {
        return bottomAlignment;
    }

    public int getLeftAlignment() {
        return leftAlignment;
    }

    public int getRightAlignment() {
        return rightAlignment;
    }
}
