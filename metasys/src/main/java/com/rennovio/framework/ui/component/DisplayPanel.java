package com.rennovio.framework.ui.component;

import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.component.tree.NavView;

/**
 * One panel of the display region; shows one viewer at a time under a title bar.
 */
public class DisplayPanel extends ActivateableDetachablePanel
{
    private final int number;
    private boolean locked;
    private javax.swing.JLabel titleLabel = new javax.swing.JLabel();

    public DisplayPanel(int number)
    {
        super();
        this.number = number;
        getButtonPanel().add(titleLabel);
    }

    public int getNumber() { return number; }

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
        setContent(viewer);
        viewer.prepareForShow();
    }

    /** @return the viewer shown (a panel shows one at a time), as an array: none or one */
    public Viewer[] getViewers()
    {
        return getCurrentViewer() == null ? new Viewer[0] : new Viewer[] { getCurrentViewer() };
    }

    /**
     * Takes the viewer out of this panel (when it is the one shown): it is prepared for delete and
     * the panel is left empty.
     */
    public void removeSingleItem(Viewer viewer)
    {
        if (viewer != null && viewer == getCurrentViewer())
        {
            viewer.prepareForDelete();
            addViewer("", new DefaultViewer());
        }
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
            activate();
        }
        else
        {
            deactivate();
        }
    }
}
