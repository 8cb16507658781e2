package com.rennovio.metasys.ui.component.device;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.GenericObjectView;
import com.rennovio.framework.ui.component.gov.GOVModel;

/**
 * A destinations view: the destinations of the item on the left, the configuration of the one
 * selected on the right (and the shared configuration under it, where there is one). In edit
 * mode destinations can be added and removed; Save writes the list back, and refuses a label
 * that another destination already has or a destination holding a value its data type refuses
 * (e.g. an e-mail address or pager number of the wrong form).
 */
public abstract class AbstractDestinationsView extends GenericObjectView
{
    private final JList<DestinationModel> destinationList = new JList<DestinationModel>();
    private final JButton addButton = new JButton(LangStringResources.getString("destinations.add"));
    private final JButton removeButton = new JButton(LangStringResources.getString("destinations.remove"));
    private final JPanel configPanel = new JPanel(new BorderLayout());
    private boolean selecting;

    public AbstractDestinationsView(String reference, int viewId, boolean showSettings, int categoryId)
    {
        super(reference, viewId, showSettings, categoryId);
        BorderLayout layout = (BorderLayout) getLayout();
        Component center = layout.getLayoutComponent(BorderLayout.CENTER);
        if (center != null)
        {
            remove(center);
        }
        destinationList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        destinationList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                if (!e.getValueIsAdjusting() && !selecting && getModel() != null)
                {
                    showDestination(destinationList.getSelectedIndex());
                }
            }
        });
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (getModel() != null)
                {
                    getModel().addDestination();
                    showSelection();
                }
            }
        });
        removeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (getModel() != null)
                {
                    getModel().removeSelectedDestination();
                    showSelection();
                }
            }
        });
        JPanel left = new JPanel(new BorderLayout());
        left.add(new JScrollPane(destinationList), BorderLayout.CENTER);
        JPanel listButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        listButtons.add(addButton);
        listButtons.add(removeButton);
        left.add(listButtons, BorderLayout.SOUTH);
        configPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, left, configPanel);
        split.setDividerLocation(180);
        add(split, BorderLayout.CENTER);
        updateListButtons();
    }

    /** Asks the director for the item's destinations. */
    protected abstract void refreshModelData();

    /** @return the view of the configuration the destinations share, or null when there is none */
    protected abstract GenericObjectView getSharedDataView();

    @Override
    public void load()
    {
        refreshModelData();
    }

    /** @return the destinations model, or null before the first read */
    @Override
    public DestinationsModel getModel()
    {
        GOVModel m = super.getModel();
        return m instanceof DestinationsModel ? (DestinationsModel) m : null;
    }

    /** Shows the destinations read from the server. */
    public void setModel(DestinationsModel model)
    {
        super.setModel(model);
        destinationList.setModel(model.getDestinationsListModel());
        GenericObjectView shared = getSharedDataView();
        BorderLayout layout = (BorderLayout) configPanel.getLayout();
        Component south = layout.getLayoutComponent(BorderLayout.SOUTH);
        if (south != null)
        {
            configPanel.remove(south);
        }
        if (shared != null && model.getSharedConfigModel() != null)
        {
            shared.setModel(model.getSharedConfigModel());
            configPanel.add(shared, BorderLayout.SOUTH);
        }
        showSelection();
    }

    private void showDestination(int index)
    {
        getModel().selectDestination(index);
        showSelection();
    }

    /** Shows the model's selected destination in the list and its configuration in the table. */
    private void showSelection()
    {
        DestinationsModel model = getModel();
        DestinationGOVModel config = model == null ? null : model.getDestinationConfigModel();
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }
        table.setModel(config != null ? config : new GOVModel());
        selecting = true;
        try
        {
            int index = model instanceof AbstractDestinationsModel ? ((AbstractDestinationsModel) model).getSelectedIndex() : -1;
            if (index >= 0)
            {
                destinationList.setSelectedIndex(index);
            }
            else
            {
                destinationList.clearSelection();
            }
        }
        finally
        {
            selecting = false;
        }
        updateListButtons();
        revalidate();
        repaint();
    }

    @Override
    public void setEditMode(boolean editMode)
    {
        super.setEditMode(editMode);
        updateListButtons();
    }

    private void updateListButtons()
    {
        addButton.setEnabled(isInEditMode() && getModel() != null);
        removeButton.setEnabled(isInEditMode() && getModel() != null && destinationList.getSelectedIndex() >= 0);
    }

    /**
     * Saves the destinations, unless the label entered repeats another destination's or a
     * destination holds a value that is not valid: then the view stays in edit mode and says so.
     */
    @Override
    public void save()
    {
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }
        DestinationsModel model = getModel();
        String duplicate = model == null ? null : model.checkIfNewDestLabelValid();
        if (duplicate != null)
        {
            setStatusText(LangStringResources.getString("destinations.duplicate") + " " + duplicate);
            return;
        }
        if (model != null)
        {
            for (int i = 0; i < model.getDestinationsListModel().getSize(); i++)
            {
                DestinationModel d = model.getDestinationsListModel().getElementAt(i);
                if (!d.getDestination().isValid())
                {
                    setStatusText(LangStringResources.getString("destinations.invalid") + " " + d);
                    return;
                }
            }
        }
        super.save();
    }

    /** @return the list of destinations shown */
    public JList<DestinationModel> getDestinationList()
    {
        return destinationList;
    }

    /** Releases the model's resources. */
    public void cleanUp()
    {
        if (getModel() != null)
        {
            getModel().stopPolling();
        }
        prepareForDelete();
    }
}
