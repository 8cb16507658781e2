/*
 * Lays out a chart view with an optional title strip and four decorations around it. A title label
 * is created on demand and takes a full-width strip at the top. The left and right views are then
 * placed in the remaining area, the top and bottom views in the width left after them, and the
 * wrapped view gets the rest. Each decoration takes away from the central area only its size
 * scaled down by its overlap percentage, so a decoration can lie partly over the chart. The
 * preferred size is the inherited one plus the title height.
 */
package lt.selmera.chart.view;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.LabeledChartPaintTags;
import lt.selmera.math.geom.Rectangle2D;

public class LabeledChart extends DecoratedView <LabeledChartPaintTags> 
{
    private static final long serialVersionUID = -1687037863004726197L;
    /**
     * Title view, or null while no title is set; it is a child view only while it is non-null.
     */
    private LabelView <LabeledChartPaintTags> label;
    
    public LabeledChart(View view) {
        super(view);
    }

    /**
     * A null or empty title removes an existing label and drops it. Any other text updates the
     * existing label or creates one tagged "chart.title", so at most one title label is ever
     * added.
     */
    public void setTitle(String title)
    {
        boolean isTitleEmpty = (title==null || title.length()==0);
        
        if(label!=null)
        {
            if(isTitleEmpty)
            {
                removeView(label);
                label=null;
            }
            else
            {
                label.setText(title);
                label.invalidate();
            }
        }
        else if(!isTitleEmpty)
        {
            label=new LabelView <LabeledChartPaintTags> (title);
            label.style.setTag("chart.title");
            addView(label);
        }
    }
    
    public LabelView <LabeledChartPaintTags> getTitleView()
    {
    	return label;
    }

    public void setHeader(String header)
    {
        setTopView(new LabelView(header));
    }
    
    public void setFooter(String footer)
    {
        setBottomView(new LabelView(footer));
    }

    public void setLeftNote(String leftNote)
    {
        // Notes are vertical labels, so their text runs along the side of the chart.
        LabelView <LabeledChartPaintTags> noteView = new LabelView <LabeledChartPaintTags> (leftNote);
        noteView.setHorizontalAlignment(Alignment.LEFT);
        noteView.setOrientation(Orientation.VERTICAL);
        setLeftView(noteView);
    }

    public void setRightNote(String rightNote)
    {
        LabelView <LabeledChartPaintTags> noteView = new LabelView <LabeledChartPaintTags> (rightNote);
        noteView.setHorizontalAlignment(Alignment.LEFT);
        noteView.setOrientation(Orientation.VERTICAL);
        setRightView(noteView);
    }
    
    public Dimension getPreferredSize(AbstractGraphics g)
    {
        Dimension preferredSize=super.getPreferredSize(g);
        if(label!=null)
            preferredSize.height+=label.getPreferredSize(g).height;
        return preferredSize;
    }
    
    /**
     * Sizes are measured on a copy of the graphics, which is disposed at the end. The rectangle r
     * shrinks step by step, from the title down to the area given to the wrapped view.
     */
    protected void layout(AbstractGraphics g)
    {
        Rectangle2D r = getBounds();
        AbstractGraphics tempG = g.create();
        // Shared zero size for absent views. It is never changed, because the size adjustments
        // below run only for views that pass an instanceof check, and null never does.
        Dimension originalSize = new Dimension(0, 0);

        // The label gets the whole area before it is measured. It is then set again to a strip of
        // its measured height across the full width.
        if(label != null)
        	label.setBounds(r);
        
        Dimension labelSize = (label == null) ? originalSize : label.getPreferredSize(tempG);
        if(label != null)
            label.setBounds(new Rectangle2D(r.x, r.y, r.width, labelSize.height));
        // Example: r at y 0 with height 300 and a title 20 high leaves y 20 and height 280 for
        // everything below.
        r.height -= labelSize.height;
        r.y += labelSize.height;
        
        // Side views are first bounded by narrow, and only then is their size read through
        // getViewSize.
        if (leftView != null)
            leftView.setBounds(narrow(r, leftView.getMaximumSize(tempG)));
        if (rightView != null)
            rightView.setBounds(narrow(r, rightView.getMaximumSize(tempG)));
        
        Dimension leftSize  = leftView  == null ? originalSize : getViewSize(tempG, leftView);
        Dimension rightSize = rightView == null ? originalSize : getViewSize(tempG, rightView);
        
        // An expandable side view fills the remaining height when it is vertically expandable, and
        // otherwise keeps its measured height capped at that. A view that is not expandable keeps
        // its measured height.
        double targetHeight = r.height;
        if (leftView instanceof ExpandableDecoration)
        {
            if (((ExpandableDecoration)leftView).isVerticallyExpandable())
                leftSize.height  = (int) targetHeight;
            else
                leftSize.height  = (int) Math.min(leftSize.height,  targetHeight);
        }

        if (rightView instanceof ExpandableDecoration)
        {
            if (((ExpandableDecoration)rightView).isVerticallyExpandable())
                rightSize.height = (int) targetHeight;
            else
                rightSize.height = (int) Math.min(rightSize.height, targetHeight);
        }
            
        int leftViewWOFactor  = 100 - leftOverlap;
        int rightViewWOFactor = 100 - rightOverlap;
        if (leftView != null)
        {
            double leftY = r.y;
            // Example: with r.height 200 and a view 50 high, CENTER moves it down 75 and BOTTOM
            // moves it down 150. Any other alignment keeps it at the top of r.
            if (leftAlignment == Alignment.CENTER)
                leftY += r.height / 2f - leftSize.height  / 2;
            else if (leftAlignment == Alignment.BOTTOM)
                leftY += r.height - leftSize.height;
            leftView.setBounds(new Rectangle2D (r.x, leftY, leftSize.width, leftSize.height));
        }
        if (rightView != null)
        {
            double rightY = r.y;
            if (rightAlignment == Alignment.CENTER)
                rightY += r.height  / 2f - rightSize.height / 2;
            else if (rightAlignment == Alignment.BOTTOM)
                rightY += r.height - rightSize.height;
            rightView.setBounds(new Rectangle2D(r.x + r.width - rightSize.width, rightY, rightSize.width, rightSize.height));
        }
        // Only the non-overlapping part of each side width is taken from the centre, in integer
        // arithmetic. A left view 40 wide with overlap 25 moves x by 40 * 75 / 100 = 30.
        r.x += leftSize.width * leftViewWOFactor / 100;
        r.width += -leftSize.width * leftViewWOFactor / 100 - rightSize.width * rightViewWOFactor / 100;
        
        if (topView != null)
            topView.setBounds(narrow(r, topView.getMaximumSize(tempG)));
        if (bottomView != null)
            bottomView.setBounds(narrow(r, bottomView.getMaximumSize(tempG)));
        
        Dimension topSize    = topView    == null ? originalSize : getViewSize(tempG, topView);
        Dimension bottomSize = bottomView == null ? originalSize : getViewSize(tempG, bottomView);
        
        double targetWidth = r.width;
        // Same rule as for the sides, applied to width: horizontally expandable views fill
        // targetWidth, and other expandable views are capped to it.
        if (topView instanceof ExpandableDecoration)
        {
            if (((ExpandableDecoration)topView).isHorizontallyExpandable())
                topSize.width  = (int) targetWidth;
            else
                topSize.width  = (int) Math.min(topSize.width, targetWidth);
        }

        if (bottomView instanceof ExpandableDecoration)
        {
            if (((ExpandableDecoration)bottomView).isHorizontallyExpandable())
                bottomSize.width = (int) targetWidth;
            else
                bottomSize.width = (int) Math.min(bottomSize.width, targetWidth);
        }
            
        int topViewWOFactor    = 100 - topOverlap;
        int bottomViewWOFactor = 100 - bottomOverlap;
        if (topView != null)
        {
            double topX = r.x;
            // CENTER centres the view in r, RIGHT puts it against the right edge, and anything
            // else puts it at the left edge.
            if (topAlignment == Alignment.CENTER)
                topX += r.width / 2f - topSize.width   / 2;
            else if (topAlignment == Alignment.RIGHT)
                topX += r.width - topSize.width;
            topView.setBounds(new Rectangle2D(topX, r.y, topSize.width, topSize.height));
        }
        if (bottomView != null)
        {
            double bottomX = r.x;
            if (bottomAlignment == Alignment.CENTER)
                bottomX += r.width / 2f - bottomSize.width / 2;
            else if (bottomAlignment == Alignment.RIGHT)
                bottomX += r.width - bottomSize.width;
            bottomView.setBounds(new Rectangle2D(bottomX, r.y + r.height - bottomSize.height, bottomSize.width, bottomSize.height));
        }
        // As for the sides, the overlap percentage of the top and bottom heights stays inside the
        // area given to the wrapped view.
        r.y += topSize.height * topViewWOFactor / 100;
        r.height += -topSize.height * topViewWOFactor / 100 - bottomSize.height * bottomViewWOFactor / 100;
        
        view.setBounds(r);
        tempG.dispose();
    }
}
