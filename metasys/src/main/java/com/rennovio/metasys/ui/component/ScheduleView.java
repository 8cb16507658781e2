/*
 * Shows a schedule object's weekly entries in a table. Above the table is a row of entry controls
 * (day, time, value, default value); below it are a status line and the edit buttons. load builds
 * the table's ScheduleModel from the first view the server returns and replaces it on each reload,
 * and setEditMode enables the controls and passes the mode on to the model. save commits the open
 * cell, pushes the default value into the model, validates, writes and reloads, while cancel
 * rereads to drop the changes. The first read waits until prepareForShow.
 */
package com.rennovio.metasys.ui.component;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import com.rennovio.domain.getview.ViewData;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.BasicView;
import com.rennovio.framework.ui.component.DefaultViewDefinition;
import com.rennovio.framework.ui.component.EditModePanel;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.schedule.ScheduleModel;

/**
 * The schedule view of a schedule object: its weekly entries (day, time, value) and its default
 * value. In edit mode entries are added and removed and the times and values edited; Save writes
 * the schedule unless an entry is refused (see ScheduleModel.validate), then reads it back.
 */
public class ScheduleView extends BasicView
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(ScheduleView.class);

    /** The view's edit, save and cancel buttons. */
    protected EditModePanel editModePanel = new EditModePanel();
    /** True while the view configures an object being created (the wizard keeps the model). */
    protected boolean isCreateObject;

    private final int viewId;
    private final JTable table = new JTable();
    private final JLabel status = new JLabel(" ");
    private final JComboBox<String> day = new JComboBox<String>();
    private final JTextField time = new JTextField("08:00", 5);
    private final JTextField value = new JTextField("1", 6);
    private final JTextField defaultValue = new JTextField(6);
    private final JButton addButton = new JButton(LangStringResources.getString("schedule.add"));
    private final JButton removeButton = new JButton(LangStringResources.getString("schedule.remove"));
    private ScheduleModel model;
    private int classId;
    private boolean loaded;

    /**
     * @param reference the schedule object
     * @param viewId the view of it to read
     * @param viewEditable whether it may be edited
     */
    public ScheduleView(String reference, int viewId, boolean viewEditable)
    {
        super(new DefaultViewDefinition(reference));
        this.viewId = viewId;
        // The combo's index 0 to 6 is what addEntry receives as the day, matching the numbering of
        // ScheduleModel.dayName.
        for (int d = 0; d < 7; d++)
        {
            day.addItem(ScheduleModel.dayName(d));
        }
        JPanel entry = new JPanel(new FlowLayout(FlowLayout.LEFT));
        entry.add(day);
        entry.add(time);
        entry.add(value);
        entry.add(addButton);
        entry.add(removeButton);
        entry.add(new JLabel(LangStringResources.getString("schedule.default")));
        entry.add(defaultValue);
        add(entry, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        south.add(status, BorderLayout.CENTER);
        south.add(editModePanel, BorderLayout.EAST);
        add(south, BorderLayout.SOUTH);
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (model != null)
                {
                    // The fields are passed as typed, and nothing happens while no schedule has
                    // been loaded.
                    model.addEntry(day.getSelectedIndex(), time.getText(), value.getText());
                }
            }
        });
        removeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // getSelectedRow is -1 when nothing is selected; the table has no sorter, so the
                // row is also the model's entry index.
                int row = table.getSelectedRow();
                if (model != null && row >= 0)
                {
                    model.removeEntry(row);
                }
            }
        });
        editModePanel.addEditActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setEditMode(true);
            }
        });
        editModePanel.addSaveActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                save();
            }
        });
        editModePanel.addCancelActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Leaving edit mode before load makes the reread use the non-edit mode, and
                // replacing the model discards any unsaved entries.
                setEditMode(false);
                load();
            }
        });
        // The editable flag is set first because setEditMode reads it to decide whether the edit
        // button stays disabled.
        setViewEditable(viewEditable);
        setEditMode(false);
    }

    public int getViewId()
    {
        return viewId;
    }

    public void setClassId(int classId)
    {
        this.classId = classId;
    }

    /** Reads the schedule from the server. */
    public void load()
    {
        try
        {
            // The current edit mode is passed both to the server call and to the new model.
            ViewData vd = ItemMonitoringAndCommandingWS.getView(getReference(), viewId, isInEditMode());
            // The model is replaced only when at least one view came back, and only the first view
            // is shown; a null or empty answer leaves the current model in place.
            if (vd != null && vd.getObject() != null && vd.getObject().getView() != null && !vd.getObject().getView().isEmpty())
            {
                ScheduleModel m = new ScheduleModel();
                m.setEditMode(isInEditMode());
                m.setViewData(vd.getObject().getView().get(0));
                setModel(m);
            }
        }
        catch (Exception e)
        {
            // A failed read keeps the old model and shows the exception's message in the status
            // line.
            logger.error("Unable to read the schedule " + getReference(), e);
            status.setText(e.getMessage());
        }
    }

    public void setModel(ScheduleModel newModel)
    {
        model = newModel;
        // A reference already on the model is kept; only a missing one is filled in from this
        // view.
        if (model != null && model.getReference() == null)
        {
            model.setReference(getReference());
        }
        // The table is never given null: clearing the model shows an empty ScheduleModel instead,
        // and the default field is emptied.
        table.setModel(model == null ? new ScheduleModel() : model);
        defaultValue.setText(model == null ? "" : model.getDefaultValue());
        if (model != null)
        {
            model.setEditMode(isInEditMode());
        }
        status.setText(" ");
    }

    public ScheduleModel getModel()
    {
        return model;
    }

    /** @return the entries table */
    public JTable getTable()
    {
        return table;
    }

    /** @return the field of the default value */
    public JTextField getDefaultValueField()
    {
        return defaultValue;
    }

    /**
     * Writes the schedule and reads it back, unless an entry is refused: then the view says why
     * and stays in edit mode. While the view configures a new object the model is only checked
     * (the wizard writes it).
     *
     * @return true when the schedule was taken
     */
    public boolean save()
    {
        if (model == null)
        {
            return false;
        }
        if (table.isEditing())
        {
            // Commits a cell still being typed into, so its value is in the model before
            // validation; otherwise that last edit would be left out.
            table.getCellEditor().stopCellEditing();
        }
        // The default is set only when the trimmed text differs from the model's, so an untouched
        // field leaves the model as it was; the untrimmed text is what gets stored.
        if (!defaultValue.getText().trim().equals(model.getDefaultValue()))
        {
            model.setDefaultValue(defaultValue.getText());
        }
        // validate returns null when every entry is accepted, else the reason, which is shown
        // while the view stays in edit mode.
        String refused = model.validate();
        if (refused != null)
        {
            status.setText(refused);
            return false;
        }
        // While an object is being created, the checked model is left for the wizard: nothing is
        // written and the view stays in edit mode.
        if (isCreateObject)
        {
            return true;
        }
        try
        {
            model.writeChanges(classId);
        }
        catch (Exception e)
        {
            logger.error("Unable to write the schedule " + getReference(), e);
            status.setText(e.getMessage());
            return false;
        }
        // Edit mode is left before reloading so load uses the non-edit mode; a write failure has
        // already returned above with the edits kept.
        setEditMode(false);
        load();
        return true;
    }

    @Override
    public void prepareForShow()
    {
        if (!loaded)
        {
            // Set before load so a failed first read isn't repeated on every show; refresh is the
            // way to read again.
            loaded = true;
            load();
        }
    }

    @Override
    public void refresh()
    {
        load();
    }

    @Override
    public void setEditMode(boolean editMode)
    {
        super.setEditMode(editMode);
        editModePanel.setEditMode(editMode);
        // Runs after editModePanel.setEditMode so that a view that may not be edited keeps its
        // edit button disabled in either mode.
        if (!isViewEditable())
        {
            editModePanel.disableEditButton();
        }
        if (model != null)
        {
            model.setEditMode(editMode);
        }
        day.setEnabled(editMode);
        time.setEnabled(editMode);
        value.setEnabled(editMode);
        addButton.setEnabled(editMode);
        removeButton.setEnabled(editMode);
        defaultValue.setEnabled(editMode);
    }

    public void cleanUp()
    {
        prepareForDelete();
    }
}
