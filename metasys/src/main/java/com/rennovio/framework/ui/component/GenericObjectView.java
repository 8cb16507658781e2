/*
 * Shows one view of an item as an attribute table whose model, cell renderer and cell editor are
 * switched between read and edit mode together. Data never comes back as a return value: load
 * sends a GetViewEvent to the component-changed listeners, and the answer arrives through
 * setModel, which also marks the view as loaded. prepareForShow asks only while no model has
 * arrived and the view is activated, whereas refresh and Cancel always reload. updateButtons keeps
 * Edit, Save and Cancel in step with the edit mode, the view's editability and its permission, and
 * is rerun after each mode change, each editability change and each new model.
 */
package com.rennovio.framework.ui.component;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.event.GetViewEvent;
import com.rennovio.framework.ui.component.event.SaveViewEvent;
import com.rennovio.framework.ui.component.gov.DataTypeCellEditor;
import com.rennovio.framework.ui.component.gov.DataTypeCellEditorComponentMap;
import com.rennovio.framework.ui.component.gov.DataTypeCellRenderer;
import com.rennovio.framework.ui.component.gov.GOVModel;
import com.rennovio.framework.ui.component.type.DataTypeCellRendererComponentMap;

/**
 * The generic view of an item: its attributes in a table. The view asks the director for its data the
 * first time it shows; Edit lets writable values be changed, Save asks the director to write the
 * changed ones and reads the view again, Cancel drops the changes.
 */
public class GenericObjectView extends BasicView
{
    protected JTable table;
    protected DataTypeCellRenderer dtCellRenderer;
    protected DataTypeCellEditor dtCellEditor;
    protected boolean resizingRows;

    private final String reference;
    private int viewId;
    private int classId;
    private String classVersion;
    private boolean configMode;
    /**
     * True from the start; while false, prepareForShow asks for nothing, so the table stays empty
     * until load or refresh is called directly.
     */
    private boolean activated = true;
    /**
     * Set only in setModel and never cleared here, so prepareForShow keeps asking until the first
     * model arrives; a request that gets no answer leaves it false, and the next show asks again.
     */
    private boolean loaded;
    /**
     * An empty model from the start gives the table a model before any data arrives; setModel
     * replaces it.
     */
    private GOVModel model = new GOVModel();
    private final JLabel status = new JLabel(" ");
    private final JButton editButton = new JButton(LangStringResources.getString("gov.edit"));
    private final JButton saveButton = new JButton(LangStringResources.getString("gov.save"));
    private final JButton cancelButton = new JButton(LangStringResources.getString("gov.cancel"));

    /**
     * @param reference the item
     * @param viewId the view of the item to show
     * @param showSettings whether the edit buttons show
     * @param categoryId the item's object category (permissions)
     */
    public GenericObjectView(String reference, int viewId, boolean showSettings, int categoryId)
    {
        super(new DefaultViewDefinition(reference));
        this.reference = reference;
        this.viewId = viewId;
        setCategory(categoryId);
        // createTable and the two factories below are overridable and run inside this constructor,
        // so an override executes before a subclass's own field initializers have run.
        table = createTable();
        table.setModel(model);
        dtCellRenderer = getNewRenderer(new DataTypeCellRendererComponentMap());
        dtCellEditor = getNewEditor(new DataTypeCellEditorComponentMap());
        // Registered for Object.class, these serve every column whose class has no closer default
        // in the table.
        table.setDefaultRenderer(Object.class, dtCellRenderer);
        table.setDefaultEditor(Object.class, dtCellEditor);
        add(createContent(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(status);
        buttons.add(editButton);
        buttons.add(saveButton);
        buttons.add(cancelButton);
        buttons.setVisible(showSettings);
        add(buttons, BorderLayout.SOUTH);
        editButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setEditMode(true);
            }
        });
        saveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                save();
            }
        });
        // Leaving edit mode first stops any cell edit in progress; the reload then replaces the
        // model and drops the changes it held.
        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setEditMode(false);
                load();
            }
        });
        updateButtons();
    }

    public GenericObjectView(ViewDefinition def)
    {
        // Shows the buttons; the given definition then replaces the default one built from the
        // reference, and the class id is taken from it.
        this(def.getReference(), def.getId(), true, def.getCategoryId());
        viewDefinition = def;
        classId = def.getClassId();
    }

    protected JTable createTable()
    {
        return new JTable();
    }

    protected JComponent createContent(JTable table, int verticalPolicy, int horizontalPolicy)
    {
        return new JScrollPane(table, verticalPolicy, horizontalPolicy);
    }

    protected DataTypeCellEditor getNewEditor(DataTypeCellEditorComponentMap map)
    {
        return new DataTypeCellEditor(map);
    }

    protected DataTypeCellRenderer getNewRenderer(DataTypeCellRendererComponentMap map)
    {
        return new DataTypeCellRenderer(map);
    }

    public String getReference() { return reference; }
    public int getViewId() { return viewId; }
    public void setViewId(int viewId) { this.viewId = viewId; }
    public int getClassId() { return classId; }
    public void setClassId(int classId) { this.classId = classId; }
    public void setClassId(Integer classId) { this.classId = classId == null ? 0 : classId.intValue(); }
    public String getClassVersion() { return classVersion; }
    public void setClassVersion(String classVersion) { this.classVersion = classVersion; }
    public boolean isConfigMode() { return configMode; }
    public void setActivated(boolean activated) { this.activated = activated; }
    public boolean isActivated() { return activated; }

    public void setConfigMode(boolean configMode)
    {
        this.configMode = configMode;
        // Applied to the current model only; setModel copies the flag onto each later model.
        model.setConfigMode(configMode);
    }

    public void setEditMode(boolean editMode)
    {
        // A cell still being typed into is asked to stop first, so its value reaches the model
        // while the old mode still applies.
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }
        super.setEditMode(editMode);
        model.setEditMode(editMode);
        dtCellRenderer.setEditMode(editMode);
        dtCellEditor.setEditMode(editMode);
        updateButtons();
    }

    public GOVModel getModel() { return model; }

    /** Shows a model (the view's data read from the server). */
    public void setModel(GOVModel model)
    {
        // A null model becomes an empty one, so the table always has a model.
        this.model = model == null ? new GOVModel() : model;
        // The new model inherits the current edit and config modes, so data arriving mid-edit
        // stays editable.
        this.model.setEditMode(isInEditMode());
        this.model.setConfigMode(configMode);
        table.setModel(this.model);
        loaded = true;
        status.setText(" ");
        updateButtons();
    }

    private void updateButtons()
    {
        boolean edit = isInEditMode();
        // For example, an editable view without permission keeps Edit disabled, and in edit mode
        // only Save and Cancel are enabled.
        editButton.setEnabled(!edit && isViewEditable() && getViewPermitted());
        saveButton.setEnabled(edit);
        cancelButton.setEnabled(edit);
    }

    public void setViewEditable(boolean editable)
    {
        super.setViewEditable(editable);
        updateButtons();
    }

    /** Asks the director for the view's data. */
    public void load()
    {
        // Returns at once; the data comes back later through setModel.
        fireComponentChangedEvent(new GetViewEvent(this));
    }

    /**
     * Asks the director to write the changed values, then reads the view again; while the value
     * being typed is refused, nothing is saved and the edit goes on.
     */
    public void save()
    {
        if (table.isEditing() && !table.getCellEditor().stopCellEditing())
        {
            return;
        }
        // With no modified rows, no SaveViewEvent is sent, but the view still leaves edit mode and
        // reloads.
        if (!model.getModifiedRows().isEmpty())
        {
            fireComponentChangedEvent(new SaveViewEvent(this));
        }
        // Leaving edit mode and reloading make the table show freshly read data rather than the
        // edited copy.
        setEditMode(false);
        load();
    }

    public void setStatusText(String text)
    {
        status.setText(text == null ? " " : text);
    }

    public void prepareForShow()
    {
        // Loads once per view: after the first model arrives, later shows keep the data already
        // shown.
        if (!loaded && activated)
        {
            load();
        }
    }

    public void refresh()
    {
        load();
    }

    public JTable getTable()
    {
        return table;
    }
}
