/*
 * Shows navigation views as tabs along the bottom of a tabbed pane and keeps a ViewerDataModel in
 * the same order, so a tab index doubles as a model index. A tab change records that index in the
 * model and sends a SetSelectionEvent, and a selection in any tree view sends a
 * SetActivateableContainerEvent for the frame. Component-changed listeners are stored in
 * listenerList and handed to every directable view, whether the view arrives before or after the
 * listener. Tree views are looked up by their definition's id or type, giving null or an empty
 * model when none matches.
 */
package com.rennovio.framework.ui.component;

import java.awt.BorderLayout;
import java.util.EventObject;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import com.rennovio.framework.ui.component.event.SetSelectionEvent;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.component.viewer.ViewerDataModel;

/**
 * The navigation region of the main window: one tab per navigation view of the site.
 */
public class NavFrame extends BasicView implements Viewer, Activateable
{
    private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);
    /**
     * Filled and emptied only together with the tabs, through addView and removeAllViews, which
     * keeps model positions equal to tab positions.
     */
    private final ViewerDataModel model = new ViewerDataModel();
    private final java.util.List<java.util.EventListener> activationListeners = new java.util.ArrayList<java.util.EventListener>();

    public NavFrame()
    {
        // The frame itself has no view definition.
        super(null);
        add(tabs, BorderLayout.CENTER);
        tabs.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                // Relies on the tab index also being the model index.
                model.setSelectedIndex(tabs.getSelectedIndex());
                // Adding the first tab selects it, so this also fires while the first view is
                // being added.
                fireComponentChangedEvent(new SetSelectionEvent(ObjectInstanceWrapper.newSelectable(NavFrame.this)));
            }
        });
    }

    public void addView(View view)
    {
        model.addView(view);
        tabs.addTab(view.getTitle(), view.getContainer());
        if (view instanceof NavTreeView)
        {
            // selecting in a tree makes the navigation frame the active container (ExtensionWizardCmd reads it)
            ((NavTreeView) view).getTree().addTreeSelectionListener(new javax.swing.event.TreeSelectionListener()
            {
                public void valueChanged(javax.swing.event.TreeSelectionEvent e)
                {
                    fireComponentChangedEvent(new com.rennovio.framework.ui.component.event.SetActivateableContainerEvent(
                            ObjectInstanceWrapper.newActivateable(NavFrame.this)));
                }
            });
        }
        if (view instanceof DirectableComponent)
        {
            // Listeners registered before this view arrived are added to it, so its events reach
            // the same listeners as the frame's.
            for (java.util.EventListener l : helperListeners())
            {
                ((DirectableComponent) view).addComponentChangedListener((ComponentChangedListener) l);
            }
        }
    }

    private java.util.EventListener[] helperListeners()
    {
        // Returns only the listeners kept by this class's addComponentChangedListener.
        return listenerList.getListeners(ComponentChangedListener.class);
    }

    public void addComponentChangedListener(ComponentChangedListener l)
    {
        super.addComponentChangedListener(l);
        // This copy in listenerList is what addView reads for views added later.
        listenerList.add(ComponentChangedListener.class, l);
        // Views already present get the listener at once.
        for (View v : model.getViews())
        {
            if (v instanceof DirectableComponent)
            {
                ((DirectableComponent) v).addComponentChangedListener(l);
            }
        }
    }

    public void removeAllViews()
    {
        // Each view leaves the model and gets prepareForDelete before the tabs are cleared.
        for (View v : model.getViews())
        {
            model.removeView(v);
            v.prepareForDelete();
        }
        tabs.removeAll();
    }

    public View getSelectedView() { return model.getSelectedView(); }
    public View[] getViews() { return model.getViews(); }
    public int getViewCount() { return model.getViewCount(); }
    public View getViewAt(int index) { return model.getViewAt(index); }
    public ViewerDataModel getModel() { return model; }

    /** @return the tree whose view definition has this type ("Hardware", "Spaces"...), or null */
    public NavTreeView getViewOfType(String type)
    {
        // The first match in tab order wins; views without a definition are skipped, and type must
        // not be null.
        for (View v : model.getViews())
        {
            if (v instanceof NavTreeView && ((NavTreeView) v).getViewDefinition() != null
                    && type.equals(((NavTreeView) v).getViewDefinition().getType()))
            {
                return (NavTreeView) v;
            }
        }
        return null;
    }

    public void selectSpaceView(NavTreeView view)
    {
        int i = tabs.indexOfComponent(view.getContainer());
        if (i >= 0)
        {
            tabs.setSelectedIndex(i);
        }
    }

    /**
     * @return the tree model of the view with this id or type; an empty model (a bare root) when no
     *         such view is open
     */
    public TreeModel getTreeModel(int viewId, String type, String reference)
    {
        for (View v : model.getViews())
        {
            if (v instanceof NavTreeView)
            {
                ViewDefinition d = ((NavTreeView) v).getViewDefinition();
                // A match on either the id or the type is enough, so order decides: asked for id 3
                // and type "Spaces", a "Spaces" view with id 5 in an earlier tab is returned.
                if (d != null && (d.getId() == viewId || type.equals(d.getType())))
                {
                    return ((NavTreeView) v).getModel();
                }
            }
        }
        // The fallback is a fresh model attached to no tab, so changes made to it show nowhere.
        return new DefaultTreeModel(new DefaultNavNodeModel(reference));
    }

    public String getReference()
    {
        // Only a tree view supplies a reference, that of its root; other views and non-NavNode
        // roots give null.
        View v = getSelectedView();
        if (v instanceof NavTreeView)
        {
            Object root = ((NavTreeView) v).getModel().getRoot();
            return root instanceof NavNode ? ((NavNode) root).getReference() : null;
        }
        return null;
    }

    public Object getSelectedData(String key)
    {
        View v = getSelectedView();
        // With no selected view there is no data.
        return v == null ? null : v.getSelectedData(key);
    }

    /** The navigation frame shows no active state of its own. */
    public void activateContainer() { }
    public void deactivateContainer() { }
    public void deactivateContainer(Activateable activateable) { }
    public void addActivationListener(java.util.EventListener listener) { activationListeners.add(listener); }
    public void removeActivationListener(java.util.EventListener listener) { activationListeners.remove(listener); }

    public void prepareForShow() { setVisible(true); }
    public void prepareForHide() { setVisible(false); }

    /**
     * The same event a tab change sends.
     */
    public EventObject getEvent() { return new SetSelectionEvent(ObjectInstanceWrapper.newSelectable(this)); }
}
