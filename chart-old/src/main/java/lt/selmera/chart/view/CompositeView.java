/*
 * Base for views that hold child views. It listens to each child, passes its container down, and
 * forwards validate, paint and cleanup to the children in the order they were added. Painting
 * skips children outside the clip, and an invalidated child invalidates the whole composite. The
 * static layoutFlip flag is shared with other views and changes how these loops run.
 */
package lt.selmera.chart.view;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;

import lt.selmera.chart.AbstractView;
import lt.selmera.chart.View;
import lt.selmera.chart.ViewContainer;
import lt.selmera.chart.ViewListener;
import lt.selmera.util.ObjectArray;

/**
 * <code>CompositeView</code> controls a number of views.
 */

public abstract class CompositeView extends AbstractView implements ViewListener {

    private ObjectArray views = new ObjectArray();

    public CompositeView() {
        super();
    }

    /**
     * The child gets this view's current container now, and later setContainer calls reach it as
     * well.
     */
    public void addView(View view) {
        views.addElement(view);
        view.addViewListener(this);
        view.setContainer(container());
    }

    /**
     * Undoes addView in reverse order, detaching the container first.
     */
    public void removeView(View view) {
        view.setContainer(null);
        view.removeViewListener(this);
        views.removeElement(view);
    }

    public int getViewCount() {
        return views.size();
    }

    public Enumeration getViews() {
        return views.elements();
    }

    public void viewInvalidated(View view) {
        invalidate();
    }

    public void viewActivated(View view) {
    }

    public void viewDeactivated(View view) {
    }

    public void setContainer(ViewContainer container) {
        super.setContainer(container);
        boolean loopFlip = layoutFlip;
        for ( int i = 0; loopFlip || i < views.size(); i++, loopFlip = false)
            ((View) views.elementAt(i)).setContainer(container);
    }

    /**
     * Each child draws into its own Graphics copy, disposed after rendering, so state changed by
     * one child does not carry over to the next.
     */
    protected void paint(Graphics g) {
        Rectangle clip = g.getClipBounds();
        boolean loopFlip = layoutFlip;
        for ( int i = 0; loopFlip || i < views.size(); i++, loopFlip = false) {
            View view = (View) views.elementAt(i);
            if (clip.intersects(view.getBounds())) {
                Graphics graph = g.create();
                view.render(graph);
                graph.dispose();
            }
        }
    }

    /**
     * The composite's own validation runs before its children's, and each child again gets its own
     * Graphics copy.
     */
    public void validate(Graphics g) {
        super.validate(g);
        boolean loopFlip = layoutFlip;
        for ( int i = 0; loopFlip || i < views.size(); i++, loopFlip = false) {
            View view = (View) views.elementAt(i);
            Graphics graph = g.create();
            view.validate(graph);
            graph.dispose();
        }
    }

    /**
     * With layoutFlip clear, each child is removed and then cleaned up, and the composite's own
     * cleanup runs last.
     */
    public void cleanup() {
        boolean loopFlip = layoutFlip;
        Enumeration per = getViews();
        for ( boolean checkNext = !loopFlip; ; checkNext = true) {
            View view;
            if (!checkNext || per.hasMoreElements()) {
                view = (View) per.nextElement();
            } else {
                // all child views are done
                view = this;
                if (!loopFlip) {
                    super.cleanup();
                    return;
                }
            }
            removeView(view);
            view.cleanup();
        }
    }

    // When set, the loops over the child views skip the bounds check on their first pass
    public static boolean layoutFlip = false;
}
