package com.rennovio.framework.ui.component;

import java.awt.BorderLayout;
import java.awt.Component;

import com.rennovio.framework.ui.component.viewer.ViewerDataModel;

/**
 * A viewer of one component (a wizard, an editor, a sheet) that a display panel shows as a tab:
 * the child fills it, and when the child is a view the viewer lists it and passes show/hide on.
 */
public class DefaultViewer extends BasicView implements Viewer
{
    private static final long serialVersionUID = 1L;

    private final ViewerDataModel model = new ViewerDataModel();
    private Component child;

    public DefaultViewer()
    {
        super(null);
    }

    /** Shows the component (replacing the one shown). */
    public void addChild(Component c)
    {
        if (child != null)
        {
            remove(child);
            if (child instanceof View)
            {
                model.removeView((View) child);
            }
        }
        child = c;
        if (c instanceof View)
        {
            model.addView((View) c);
            if (getTitle() == null)
            {
                setTitle(((View) c).getTitle());
            }
        }
        add(c, BorderLayout.CENTER);
        revalidate();
    }

    public Component getChild() { return child; }

    public View[] getViews() { return model.getViews(); }
    public int getViewCount() { return model.getViewCount(); }
    public View getViewAt(int index) { return model.getViewAt(index); }
    public ViewerDataModel getModel() { return model; }

    public void prepareForShow()
    {
        if (child instanceof View)
        {
            ((View) child).prepareForShow();
        }
    }

    public void prepareForHide()
    {
        if (child instanceof View)
        {
            ((View) child).prepareForHide();
        }
    }

    public boolean prepareForDelete()
    {
        boolean ok = !(child instanceof View) || ((View) child).prepareForDelete();
        return ok && super.prepareForDelete();
    }
}
