/*
 * Wraps one view in a border of top, right, bottom and left insets, registering it as a
 * CompositeView child. Bounds given to the decorator shrink by the insets on the way in, the
 * preferred size grows by them on the way out, and expandability comes from the wrapped view.
 */
package lt.selmera.chart.view;

import lt.selmera.chart.android.stubs.java.awt.Dimension;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.math.geom.Rectangle2D;

public abstract class AbstractBorderDecorator<E extends AbstractPaintTags> extends CompositeView<E> implements ExpandableDecoration{

	private static final long serialVersionUID = -2979499247262637190L;

	protected View view;
	
	protected int top;
	protected int right;
	protected int bottom;
	protected int left;
	
	public AbstractBorderDecorator(View view) {
		super();
		this.view = view;
		addView(view);
	}

	/**
	 * @return returns the decorated view's preferred size
	 * enlarged by the border insets.
	 */
	@Override
	public Dimension getPreferredSize(AbstractGraphics g) {
		// The wrapped view is positioned first; with insets of 5 on every side, a 100x50 preferred
		// size from it is returned as 110x60.
		layout(g);
		
		Dimension d = view.getPreferredSize(g);
		
		d.height += top + bottom;
		d.width += right + left;
		
		return d;
	}

	@Override
	protected void layout(AbstractGraphics g) {
		Rectangle2D r = getBounds();
		
		r.x += left;
		r.y += top;
		r.width -= left + right;
		r.height -= top + bottom;
		
		view.setBounds(r);
	}
	

	@Override
	public void setBounds(Rectangle2D r) {
		double x = r.x+ left;
		double y = r.y+ top;
		double w = r.width - left - right;
		double h = r.height - top - bottom;
		
		// The wrapped view gets the inner rectangle and the decorator keeps the full one:
		// 0,0,200,100 with left 10 and top 5 gives the view 10,5,190,95.
		view.setBounds(x, y, w, h);
		super.setBounds(r);
	}

	@Override
	public boolean isHorizontallyExpandable() {
		if(view instanceof ExpandableDecoration) {
			return ((ExpandableDecoration) view).isHorizontallyExpandable();
		}
		return false;
	}

	@Override
	public boolean isVerticallyExpandable() {
		if(view instanceof ExpandableDecoration) {
			return ((ExpandableDecoration) view).isVerticallyExpandable();
		}
		return false;
	}
	
}
