/*
 * Holds an ordered list of child views. Adding or setting a child makes this view its listener,
 * hands it the current container and links its style under this style, and removing a child undoes
 * all three. Container changes reach every non-null child, and any child invalidation invalidates
 * this view. Painting draws a background, renders each child on graphics obtained for it from
 * GraphicsManager, then renders the scene; validation walks the children the same way.
 */
package lt.selmera.chart.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import lt.selmera.chart.AbstractView;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.GraphicsManager;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.engine.ViewListener;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.LabeledChartPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Rectangle2D;

public abstract class CompositeView<E extends AbstractPaintTags> extends AbstractView<E> implements ViewListener{
	public static int layoutCount = 0;

	private static final long serialVersionUID = -5127670052850857524L;
	
	protected ArrayList<View> views;
	
	public CompositeView() {
		super();
		views = new ArrayList<View>();
	}

	protected CompositeView(int initialCapacity) {
		super();
		views = new ArrayList<View>(initialCapacity);
	}
	
	public void addView(View view) {
		if(view == null) return;
		
		views.add(view);
		view.addViewListener(this);
		view.setContainer(getContainer());
		
		style.addChild(view.getStyle());
	}
	
	public void removeView(View view) {
		if(view == null) return;
		
		view.setContainer(null);
		view.removeViewListener(this);
		style.removeChild(view.getStyle());
		this.views.remove(view);
	}

	protected void setView(int i, View view) {
		
		// The slot at i must already exist, or ArrayList.set throws. The new view is attached
		// before the old one is detached, and a null view just empties the slot.
		View toRemove = this.views.set(i, view);
		
		if(view != null) {
			view.addViewListener(this);
			view.setContainer(getContainer());
			style.addChild(view.getStyle());
		}
		
		if(toRemove != null) {
			toRemove.setContainer(null);
			toRemove.removeViewListener(this);
			style.removeChild(toRemove.getStyle());
		}

	}
	
	public int getViewCount() {
		return views.size();
	}
	
	public Enumeration<View> getViews() {
		return Collections.enumeration(views);
	}
	
	@Override
	public void viewInvalidated(View view) {
		invalidate();
	}

	@Override
	public void viewActivated(View view) {
	}

	@Override
	public void viewDeactivated(View view) {
	}

	@Override
	public void setContainer(ViewContainer container) {
		super.setContainer(container);
		
		int size = views.size();
		for(int i = 0; i < size; i++) {
			View view = views.get(i);
			if(view != null) {
				view.setContainer(container);
			}
		}
		
	}

	@Override
	protected void paint(AbstractGraphics g) {
		//paint background
		Rectangle2D r = getBounds();
		if(r!=null){
			r.width -= 1.0;
			r.height -= 1.0;
			// background is painted with the default labeled chart paint tags
			ShapePainter.paint(g,LabeledChartPaintTags.DEFAULT,getPaintMode(), r, style);
			
		}
		//paint containing elements
		int size = views.size();
		for(int i = 0; i < size; i++) {
			View view = views.get(i);
			if(view != null) {
				// Each child renders on its own graphics, which is disposed after that child
				// finishes rendering.
				AbstractGraphics gr = GraphicsManager.getInstance().getGraphics(g.getGraphics2D(), view).create();
				view.render(gr);
				gr.dispose();
			}
		}
		
		// The scene is rendered at the hosting component's size when one is attached, and
		// otherwise at this view's own size.
		if(getContainer() != null && getContainer().getComponent() != null){
			g.renderScene(getContainer().getComponent().getWidth(),getContainer().getComponent().getHeight());
		}else{
			g.renderScene(getWidth(), getHeight());
		}
		
	}
	
	public GraphicsManager.GraphicsType getGraphicsType() {
		// The first child that is a Chart2D or Chart3D decides the type, so a 2D chart listed
		// before a 3D one yields JAVA.
		Enumeration<View> views = getViews();
		while(views.hasMoreElements()){
			View view = views.nextElement();
			if(view instanceof Chart2D){
				return GraphicsManager.GraphicsType.JAVA;
			}else if(view instanceof Chart3D){
				return GraphicsManager.GraphicsType.GRAPHICS3D;
			}
		}
		return super.getGraphicsType();
	}
	
	@Override
	public void validate(AbstractGraphics g) {
		super.validate(g);
		
		int size = views.size();
		for(int i = 0; i < size; i++) {
			View view = views.get(i);
			if(view != null) {
				AbstractGraphics gr = GraphicsManager.getInstance().getGraphics(g.getGraphics2D(), view).create();
				view.validate(gr);
				gr.dispose();
			}
		}

	}
	
	public void dispose(){
		// Index 0 is always taken because removeView shrinks the list. Null slots are removed
		// directly, since removeView ignores null and the loop would never end.
		while(views.size() >0){
			View v = views.get(0);
			if(v == null){
				views.remove(0);
				continue;
			}
			removeView(v);
			v.dispose();
		}
		super.dispose();
	}

	public List<View> getContainingObjects(){
		// This is the live list, so changes made through it skip the bookkeeping done by addView
		// and removeView.
		return this.views;
	}
}
