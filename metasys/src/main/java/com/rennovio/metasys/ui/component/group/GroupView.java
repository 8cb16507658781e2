package com.rennovio.metasys.ui.component.group;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.BaseComponentFactorySingleton;
import com.rennovio.framework.ui.component.GenericObjectView;
import com.rennovio.framework.ui.component.ObjectRefSelectionPane;
import com.rennovio.framework.ui.component.gov.GOVModel;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ui.component.ViewConstants;
import com.rennovio.metasys.ui.component.event.GetGroupViewEvent;

/**
 * The members view of a group: the items in the group. In edit mode items are added (picked
 * from the navigation tree) and removed; Save writes the member list back. An item already in
 * the group, or the group itself, is refused.
 */
public class GroupView extends GenericObjectView
{
    private final JButton addButton = new JButton(LangStringResources.getString("group.add"));
    private final JButton removeButton = new JButton(LangStringResources.getString("group.remove"));
    private final JPanel memberButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));

    /**
     * @param reference the group
     * @param editMode whether the view starts in edit mode
     */
    public GroupView(String reference, boolean editMode)
    {
        super(reference, ViewConstants.VIEW_GROUP_MEMBERS, true, 0);
        memberButtons.add(addButton);
        memberButtons.add(removeButton);
        add(memberButtons, BorderLayout.NORTH);
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                ObjectRefSelectionPane pane = BaseComponentFactorySingleton.instance().createObjectRefSelectionPane();
                pane.showClearButtonOnDialog(false);
                NavNode node = pane.showObjectSelectionDialog();
                if (node != null)
                {
                    addMember(node.getReference(), node.getName());
                }
            }
        });
        removeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int row = table.getSelectedRow();
                if (row >= 0 && getTableModel() != null)
                {
                    getTableModel().removeMember(row);
                }
            }
        });
        setEditMode(editMode);
    }

    /** Asks the director for the group's members. */
    @Override
    public void load()
    {
        fireComponentChangedEvent(new GetGroupViewEvent(this));
    }

    /**
     * Adds an item to the group, unless the model refuses it (then the view says why).
     *
     * @return true when added
     */
    public boolean addMember(String reference, String name)
    {
        if (getTableModel() == null)
        {
            return false;
        }
        String refused = getTableModel().addMember(reference, name);
        setStatusText(refused);
        return refused == null;
    }

    /** @return the member selected in the table (OpenViewerMcrCmd opens it), or null */
    public NavNode getSelectedNode()
    {
        int row = table.getSelectedRow();
        if (row < 0 || getTableModel() == null)
        {
            return null;
        }
        return new DefaultNavNodeModel(getTableModel().getMemberReference(row), getTableModel().getRow(row).getLabel());
    }

    /** @return the members model, or null before the first read */
    public GroupExtensionViewModel getTableModel()
    {
        GOVModel m = getModel();
        return m instanceof GroupExtensionViewModel ? (GroupExtensionViewModel) m : null;
    }

    public void setModel(GroupExtensionViewModel model)
    {
        super.setModel(model);
        setupTable();
    }

    /** Shows the model's members in the table. */
    public void setupTable()
    {
        table.setModel(getModel());
        table.getTableHeader().setReorderingAllowed(false);
        updateMemberButtons();
    }

    @Override
    public void setEditMode(boolean editMode)
    {
        super.setEditMode(editMode);
        updateMemberButtons();
    }

    private void updateMemberButtons()
    {
        addButton.setEnabled(isInEditMode());
        removeButton.setEnabled(isInEditMode());
    }

    private Component editButtons()
    {
        return ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.SOUTH);
    }

    /** Hides the edit, save and cancel buttons (the view is edited in place). */
    public void hideEditButtons()
    {
        if (editButtons() != null)
        {
            editButtons().setVisible(false);
        }
    }

    public void unhideEditButtons()
    {
        if (editButtons() != null)
        {
            editButtons().setVisible(true);
        }
    }

    public void cleanUp()
    {
        prepareForDelete();
    }
}
