/*
 * Wraps a single view and insets it by four margin widths that subclasses set, so the wrapped view
 * fills the decorator's bounds minus the margins. The preferred size is the wrapped view's
 * preferred size plus the margins. Bounds changes are passed on to the wrapped view, shrunk the
 * same way, and expandability is taken from the wrapped view.
 */
package lt.selmera.chart.view;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import lt.selmera.chart.View;
import lt.selmera.chart.util.LinkComponentBase;

public abstract class AbstractBorderDecorator extends CompositeView
    implements ExpandableDecoration {
    protected View view;
    protected int top;
    protected int right;
    protected int bottom;
    protected int left;

    /**
     * The wrapped view is also added as a child of the composite.
     */
    public AbstractBorderDecorator(View view) {
        super();
        this.view = view;
        addView(view);
    }

    public Dimension getPreferredSize(Graphics graphics) {
        // Lays out first so that the wrapped view has current bounds before its size is queried.
        layout(graphics);
        Dimension pref = view.getPreferredSize(graphics);
        pref.height += top + bottom;
        pref.width += right + left;
        return pref;
    }

    protected void layout(Graphics graphics) {
        // For bounds (0, 0, 100, 50) and one-pixel margins, the wrapped view gets (1, 1, 98, 48).
        Rectangle bounds = getBounds();
        bounds.x += left;
        bounds.y += top;
        bounds.width -= left + right;
        bounds.height -= top + bottom;
        view.setBounds(bounds);
    }

    public void setBounds(Rectangle bounds) {
        int x = bounds.x + left;
        int y = bounds.y + top;
        int width = bounds.width - left - right;
        int height = bounds.height - top - bottom;
        view.setBounds(x, y, width, height);
        super.setBounds(bounds);
    }

    public boolean isHorizontallyExpandable() {
        boolean expandable = view instanceof ExpandableDecoration;
        // When LinkComponentBase.controlValue is non-zero, only the wrapped view's type is checked
        // and its own answer is not asked.
        if (LinkComponentBase.controlValue != 0)
            return expandable;
        if (expandable) {
            return ((ExpandableDecoration) view).isHorizontallyExpandable();
        }
        return false;
    }

    public boolean isVerticallyExpandable() {
        boolean expandable = view instanceof ExpandableDecoration;
        // Same controlValue rule as for the horizontal case.
        if (LinkComponentBase.controlValue != 0)
            return expandable;
        if (expandable) {
            return ((ExpandableDecoration) view).isVerticallyExpandable();
        }
        return false;
    }
}
