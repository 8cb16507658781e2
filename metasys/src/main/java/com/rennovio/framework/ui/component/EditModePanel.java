package com.rennovio.framework.ui.component;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.rennovio.framework.i18n.LangStringResources;

/**
 * The Edit / Save / Cancel buttons of an editable view. Out of edit mode only Edit is enabled; in
 * edit mode only Save and Cancel. A waiting label shows while a save runs.
 */
public class EditModePanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    private final JButton editButton = new JButton(LangStringResources.getString("gov.edit"));
    private final JButton saveButton = new JButton(LangStringResources.getString("gov.save"));
    private final JButton cancelButton = new JButton(LangStringResources.getString("gov.cancel"));
    private final JLabel waitingLabel = new JLabel("...");
    private boolean editMode;
    private boolean editAllowed = true;

    public EditModePanel()
    {
        super(new FlowLayout(FlowLayout.LEFT, 3, 0));
        setOpaque(false);
        editButton.setName("edit");
        saveButton.setName("save");
        cancelButton.setName("cancel");
        waitingLabel.setVisible(false);
        add(editButton);
        add(saveButton);
        add(cancelButton);
        add(waitingLabel);
        setEditMode(false);
    }

    public void addEditActionListener(ActionListener l)
    {
        editButton.addActionListener(l);
    }

    public void addSaveActionListener(ActionListener l)
    {
        saveButton.addActionListener(l);
    }

    public void addCancelActionListener(ActionListener l)
    {
        cancelButton.addActionListener(l);
    }

    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
        editButton.setEnabled(!editMode && editAllowed);
        saveButton.setEnabled(editMode);
        cancelButton.setEnabled(editMode);
    }

    public boolean isEditMode()
    {
        return editMode;
    }

    public void enableEditButton()
    {
        editAllowed = true;
        editButton.setEnabled(!editMode);
    }

    public void disableEditButton()
    {
        editAllowed = false;
        editButton.setEnabled(false);
    }

    /** Shows the waiting label and locks the buttons while a save is under way. */
    public void showWaitingLabel(boolean show)
    {
        waitingLabel.setVisible(show);
        saveButton.setEnabled(!show && editMode);
        cancelButton.setEnabled(!show && editMode);
    }

    /** Hides (true) or shows the buttons, e.g. where a wizard page edits without them. */
    public void hideButtons(boolean hide)
    {
        editButton.setVisible(!hide);
        saveButton.setVisible(!hide);
        cancelButton.setVisible(!hide);
    }

    public JButton getEditButton()
    {
        return editButton;
    }

    public JButton getSaveButton()
    {
        return saveButton;
    }

    public JButton getCancelButton()
    {
        return cancelButton;
    }
}
