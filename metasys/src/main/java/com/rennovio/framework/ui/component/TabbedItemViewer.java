/*
 * Shows one navigation node's views as tabs, backed by a ViewerDataModel whose views are in the
 * same order as the tabs. A tab change moves the model's selection to the tab index, hiding the
 * old view before showing the new one. Show, hide and selected-data requests go only to the
 * selected view, while delete preparation and refresh go to every view.
 */
package com.rennovio.framework.ui.component;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.component.viewer.ViewerDataModel;

/**
 * The viewer of one item: a tab for each of the item's views.
 */
public class TabbedItemViewer extends BasicView implements Viewer
{
    private final JTabbedPane tabs = new JTabbedPane();
    private final ViewerDataModel model = new ViewerDataModel();
    /**
     * May be null; the title, reference and class id then fall back to "", null and 0.
     */
    private final NavNode node;

    public TabbedItemViewer(NavNode node)
    {
        super(null);
        this.node = node;
        setTitle(node == null ? "" : node.getDisplayValue());
        add(tabs, BorderLayout.CENTER);
        tabs.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                View old = model.getSelectedView();
                // Relies on addView adding to the model and the tabs in the same order, so a tab
                // index and a model index name the same view.
                model.setSelectedIndex(tabs.getSelectedIndex());
                View now = model.getSelectedView();
                // Nothing happens when the selection lands on the same view.
                if (old != now)
                {
                    if (old != null)
                    {
                        old.prepareForHide();
                    }
                    if (now != null)
                    {
                        now.prepareForShow();
                    }
                }
            }
        });
    }

    public void addView(View view)
    {
        model.addView(view);
        tabs.addTab(view.getTitle(), view.getContainer());
    }

    public NavNode getNavNode() { return node; }
    public String getReference() { return node == null ? null : node.getReference(); }
    public int getClassId() { return node == null || node.getClassId() == null ? 0 : node.getClassId().intValue(); }
    public View getSelectedView() { return model.getSelectedView(); }
    public View[] getViews() { return model.getViews(); }
    public int getViewCount() { return model.getViewCount(); }
    public View getViewAt(int index) { return model.getViewAt(index); }
    public ViewerDataModel getModel() { return model; }

    /** @return the selected view's data; the object reference is the item's when that view names none */
    public Object getSelectedData(String key)
    {
        View v = getSelectedView();
        Object data = v == null ? null : v.getSelectedData(key);
        // Only for key "SELECTED_OBJ_REF" does a null from the view become the item's reference;
        // other keys return the view's answer, null included.
        return data == null && "SELECTED_OBJ_REF".equals(key) ? getReference() : data;
    }

    public boolean prepareForDelete()
    {
        boolean ok = true;
        for (View v : model.getViews())
        {
            // &= calls every view's prepareForDelete even after one returned false, and the
            // viewer's own check runs only when all views agreed.
            ok &= v.prepareForDelete();
        }
        return ok && super.prepareForDelete();
    }

    /** Shows the selected view (which reads its data the first time). */
    public void prepareForShow()
    {
        View v = model.getSelectedView();
        if (v != null)
        {
            v.prepareForShow();
        }
    }

    public void prepareForHide()
    {
        View v = model.getSelectedView();
        if (v != null)
        {
            v.prepareForHide();
        }
    }

    public void refresh()
    {
        for (View v : model.getViews())
        {
            v.refresh();
        }
    }
}
