package com.rennovio.framework.ui.component;

import com.rennovio.framework.ui.component.event.SetSelectionEvent;
import com.rennovio.framework.ui.component.eventlistener.SetActivateableContainerListener;
import com.rennovio.framework.ui.component.eventlistener.SetSelectionListener;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.component.tree.NavView;

/**
 * One panel of the display region; shows one viewer at a time. The panel is itself the viewer of
 * a detachable panel that gives it its title bar and active border: a click on the title bar makes
 * that detachable panel the active container (ExtensionWizardCmd unwraps it to this panel) and
 * this panel the selection.
 */
public class DisplayPanel extends BasicView implements Viewer, Activateable
{
    private final int number;
    private boolean locked;
    private javax.swing.JLabel titleLabel = new javax.swing.JLabel();
    private final ActivateableDetachablePanel frame = new ActivateableDetachablePanel();
    private final com.rennovio.framework.ui.component.viewer.ViewerDataModel model = new com.rennovio.framework.ui.component.viewer.ViewerDataModel();
    private Viewer currentViewer;

    public DisplayPanel(int number)
    {
        super(null);
        this.number = number;
        frame.getButtonPanel().add(titleLabel);
        frame.setContent((Viewer) this);
    }

    public int getNumber() { return number; }

    /** @return the detachable panel around this one, which the panel layouts show */
    public ActivateableDetachablePanel getDetachablePanel() { return frame; }

    public Viewer getCurrentViewer() { return currentViewer; }

    /**
     * Shows the viewer in this panel in place of the one shown before.
     */
    public void addViewer(String title, Viewer viewer)
    {
        Viewer old = getCurrentViewer();
        if (old != null && old != viewer)
        {
            old.prepareForDelete();
        }
        titleLabel.setText(title);
        if (old != null)
        {
            remove(old.getContainer());
            model.removeView(old);
        }
        currentViewer = viewer;
        model.addView(viewer);
        add(viewer.getContainer(), java.awt.BorderLayout.CENTER);
        revalidate();
        repaint();
        viewer.prepareForShow();
    }

    /** @return the viewer shown (a panel shows one at a time), as an array: none or one */
    public Viewer[] getViewers()
    {
        return getCurrentViewer() == null ? new Viewer[0] : new Viewer[] { getCurrentViewer() };
    }

    /**
     * Takes the viewer out of this panel (when it is the one shown): it is prepared for delete, once,
     * and the panel is left empty; a viewer that refuses its delete stays.
     *
     * @return false when the viewer refused
     */
    public boolean removeSingleItem(Viewer viewer)
    {
        if (viewer != null && viewer == getCurrentViewer())
        {
            if (!viewer.prepareForDelete())
            {
                return false;
            }
            currentViewer = null;
            remove(viewer.getContainer());
            model.removeView(viewer);
            addViewer("", new DefaultViewer());
        }
        return true;
    }

    public String getTitleText() { return titleLabel.getText(); }

    public void setTitle(String title) { titleLabel.setText(title); }

    public View getSelectedView()
    {
        Viewer v = getCurrentViewer();
        if (v instanceof TabbedItemViewer)
        {
            return ((TabbedItemViewer) v).getSelectedView();
        }
        return v;
    }

    public NavNode[] getSelectedNodes()
    {
        View v = getSelectedView();
        return v instanceof NavView ? ((NavView) v).getSelectedNodes() : new NavNode[0];
    }

    public boolean isLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }

    public void setActive(boolean active)
    {
        if (active)
        {
            frame.activate();
        }
        else
        {
            frame.deactivate();
        }
    }

    public View[] getViews() { return model.getViews(); }
    public int getViewCount() { return model.getViewCount(); }
    public View getViewAt(int index) { return model.getViewAt(index); }
    public com.rennovio.framework.ui.component.viewer.ViewerDataModel getModel() { return model; }

    public Object getSelectedData(String key) { return currentViewer == null ? null : currentViewer.getSelectedData(key); }
    public java.awt.Component getComponent() { return currentViewer == null ? null : currentViewer.getComponent(); }
    public void unselect() { if (currentViewer != null) currentViewer.unselect(); }
    public void parentDeactivated() { if (currentViewer != null) currentViewer.parentDeactivated(); }

    /** The title bar and border of the detachable panel around this one show the active state. */
    public void activateContainer() { frame.activateContainer(); }
    public void deactivateContainer() { frame.deactivateContainer(); }
    public void deactivateContainer(Activateable activateable) { frame.deactivateContainer(activateable); }
    public void addActivationListener(java.util.EventListener listener) { frame.addActivationListener(listener); }
    public void removeActivationListener(java.util.EventListener listener) { frame.removeActivationListener(listener); }

    /** A click on the title bar makes the detachable panel the active container. */
    public void addSetActivateableContainerListener(SetActivateableContainerListener l) { frame.addSetActivateableContainerListener(l); }

    /** A click on the title bar makes this panel the selection. */
    public void addSetSelectionListener(final SetSelectionListener l)
    {
        frame.addSetSelectionListener(new SetSelectionListener()
        {
            public void setSelection(SetSelectionEvent event)
            {
                l.setSelection(new SetSelectionEvent(DisplayPanel.this));
            }
        });
    }
}
