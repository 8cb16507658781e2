/*
 * Presents the field controllers of a rapid archive in fieldControllerTable. Through a view-mode
 * combo box the user switches which column set is shown, and in edit mode the user can add, remove
 * and import rows and set two creation options. The constructor first builds the controller with a
 * status callback, then runs the setup calls, and only then loads the existing controllers and the
 * two maps. Most user actions here go to that controller; the view mainly turns selected view rows
 * into item refs and model indexes. Editing stays unavailable until the callback reports the
 * done-loading text, and updateEditing shows or hides the edit-only controls together.
 */
package com.rennovio.metasys.ui.component.rapidarchive;

import com.jidesoft.grid.TableModelWrapperUtils;
import com.rennovio.components.Callback;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.image.IconResources;
import com.rennovio.framework.ui.component.BaseComponentFactorySingleton;
import com.rennovio.framework.ui.component.EditModePanel;
import com.rennovio.framework.ui.component.table.TableUtilities;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.command.ImportRoomScheduleCmd;
import com.rennovio.metasys.ui.component.ViewConstants;
import com.rennovio.metasys.ui.component.trunkutilities.ParameterDefinitionDialog;
import com.rennovio.metasys.ui.component.trunkutilities.ViewModeOption;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * Drives the import and edit of rapid archive field controllers
 */
public class RapidArchiveFieldControllerWizard extends AbstractParameterView {

    private static Logger logger = Logger.getLogger(RapidArchiveFieldControllerWizard.class);

    private JLabel viewLabel;

    /**
     * Labelled from a resource key at construction; like the add and remove buttons, it stays
     * hidden until updateEditing enters edit mode.
     */
    private JButton importButton = BaseComponentFactorySingleton.instance().createJciButton("rapidArchive.fieldController.import");

    private JButton addButton = BaseComponentFactorySingleton.instance().createJciButton();

    private JButton removeButton = BaseComponentFactorySingleton.instance().createJciButton();

    /**
     * Both option boxes take their first state from the controller in createButtonPanel and send
     * their combined state back to it whenever either one is clicked.
     */
    private JCheckBox boxRecreatePoints = new JCheckBox(LangStringResources.getString("rapidArchive.options.RecreatePointsLabel"));

    private JCheckBox boxCreateMuiObjects = new JCheckBox(LangStringResources.getString("rapidArchive.options.CreateMuiObjectsLabel"));


    /**
     * Static, so the icons are looked up once and shared by every wizard instance.
     */
    private static Icon addIcon = IconResources.getIcon("datafilter.add");

    private static Icon removeIcon = IconResources.getIcon("datafilter.remove");

    public RapidArchiveFieldControllerWizard(ArrayList<NavNode> existingFieldControllers) {
        super(LangStringResources.getString("rapidArchive.fieldController.title"), ViewConstants.VIEW_ID_DEFAULT);

        // Assigned before the setup calls and the loads, because the table, combo box and button
        // code in this class reads controller. The callback may run on any thread and gets the
        // status text as its first argument.
        controller = new RapidArchiveController(false, new Callback() {

            // Looked up once, when the callback is created; each later status text is tested with
            // contains, so the text only has to include this string.
            final String doneLoading = LangStringResources.getString("rapidArchive.fieldController.doneLoading");


            @Override
            public void execute(Object... params) {
                final String statusMessage;
                // A first argument that is not a String, as well as null or no arguments, is shown
                // as an empty status; for example execute(42) clears the status message.
                if (params != null && params.length >= 1 && params[0] instanceof String) {
                    statusMessage = (String)params[0];
                } else {
                    statusMessage = "";
                }
                // The edit button is enabled only on the event thread, and only once the
                // status text contains the done-loading string.
                if (SwingUtilities.isEventDispatchThread()) {
                    setStatusMessage(statusMessage);
                    if (statusMessage.contains(doneLoading)) {
                        editModePanel.enableEditButton();
                    }
                } else {

                    try {
                        // invokeAndWait blocks the calling thread until the status label and the
                        // button check have run on the event thread, so status texts sent from one
                        // thread appear in the order they were sent.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                setStatusMessage(statusMessage);
                                if (statusMessage.contains(doneLoading)) {
                                    editModePanel.enableEditButton();
                                }
                            }
                        });
                    } catch (InvocationTargetException | InterruptedException e) {
                        // An interrupt or an exception thrown by the update is only logged, and
                        // the callback returns normally to its caller.
                        logger.error("failed to set rapid archive status message", e);
                    }
                }
            }
        });


        setupTable();
        createUIComponents();
        setupDropTargets();




        // Loading runs after the setup calls, so status updates and table changes from these loads
        // find their widgets already built.
        controller.populateExistingControllers(existingFieldControllers);

        controller.loadNaeIntegrationMap();

        controller.loadTemplateMap();

    }

    /**
     * Override to allow a custom ComboBox. Repopulation must be done after construction of combo box.
     */
    @Override
    @SuppressWarnings({"serial", "unchecked", "rawtypes"})
    protected void createComboBox() {

        viewLabel = new JLabel(LangStringResources.getString("rapidArchive.fieldController.viewLabel"));

        // Puts five fixed entries in front of the stored view modes: definition, parameter, a
        // separator, manage view and another separator. Stored items start at combo index 5.
        DefaultComboBoxModel model = new DefaultComboBoxModel() {
            @Override
            public int getSize() {
                return super.getSize() + 5; // five fixed entries precede the model's items
            }

            @Override
            public ViewModeOption getElementAt(int index) {
                if (index == 0) {
                    return ViewModeOption.DEFINITION;
                }
                if (index == 1) {
                    return ViewModeOption.PARAMETER;
                }
                if (index == 2) {
                    return ViewModeOption.SEPARATOR;
                }
                if (index == 3) {
                    return ViewModeOption.MANAGE_VIEW;
                }
                if (index == 4) {
                    return ViewModeOption.SEPARATOR;
                }

                int offset = 5; // skip the fixed entries

                // For example, with three stored modes getSize returns 8 and combo index 6 maps to
                // stored item 1. Stored elements are cast, so the model may hold only
                // ViewModeOption values.
                return (ViewModeOption) super.getElementAt(index - offset);
            }

        };

        // Selection is filtered here rather than in a listener, so a rejected entry never becomes
        // the selected item. The checks run in this order: wrong type, separator, manage view,
        // ongoing requests, not selectable.
        viewModeComboBox = new JComboBox(model) {
            @Override
            public void setSelectedItem(Object anObject) {
                if (!(anObject instanceof ViewModeOption)) {
                    return;
                }
                ViewModeOption sel = (ViewModeOption) anObject;

                // disallow separators
                if (sel == ViewModeOption.SEPARATOR) {
                    return;
                }

                // the manage view entry opens the definition dialog instead of being selected
                if (sel == ViewModeOption.MANAGE_VIEW) {
                    // This case is handled before the ongoing-request guard, so the dialog opens
                    // even while the controller is busy; the current selection stays unchanged.
                    new ParameterDefinitionDialog().setVisible(true);
                    repopulateViewModes();
                    return;
                }

                // While the controller has requests in flight the choice is dropped silently, and
                // the combo box keeps showing the previous mode.
                if (controller.hasOngoingRequests()) {
                    return;
                }

                // ignore options that are not selectable
                if (!sel.isSelectable()) {
                    return;
                }

                // Every mode except definition has its columns added and its data read before the
                // selection is committed; definition skips both calls.
                if (sel != ViewModeOption.DEFINITION) {
                    controller.addCafColumns(
                            sel);
                    controller.readCafData(
                            sel);
                }

                super.setSelectedItem(sel);

                // Runs only for an accepted selection; every early return above leaves the columns
                // and their widths untouched.
                hideColumns();
                TableUtilities.sizeToFitTableColumn(fieldControllerTable);
            }
        };

        // ensure this is in the comboboxmodel
        repopulateViewModes();

        // Goes through the overridden setSelectedItem, so this start-up selection is ignored if
        // the controller already has requests in flight.
        viewModeComboBox.setSelectedItem(ViewModeOption.DEFINITION);
    }

    /**
     * Turns view row indexes into the item refs found in column 0, which the caller maps back to
     * model rows with getModelIndexByItemRef. For example, selected view rows {1, 4, 6} yield the
     * refs of rows 6, 4 and 1, in that order.
     */
    private ArrayList<String> getItemRefsFromSelectedRows(int[] selectedViewRows) {
        ArrayList<String> selectedItemRefs = new ArrayList<>(selectedViewRows.length);

        for(int i = 0; i < selectedViewRows.length; i++) {
            selectedItemRefs.add(fieldControllerTable.getValueAt(selectedViewRows[i], 0).toString());
        }

        // reverse the selection order
        Collections.reverse(selectedItemRefs);

        return selectedItemRefs;
    }

    @SuppressWarnings("serial")
    @Override
    protected void createButtonPanel() {
        // Editing starts disabled; the status callback enables it once a status text contains the
        // done-loading string.
        editModePanel = new EditModePanel();
        editModePanel.disableEditButton();

        // The edit panel, label and combo box sit on the left, add, remove and import on the
        // right, and the two option boxes underneath.
        buttonPanel = new JPanel(new BorderLayout(3,0));
        buttonPanel.setAlignmentY(0.5F);
        JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0 , 0));
        JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,2 , 0));

        importButton.setVisible(false);
        importButton.setToolTipText(LangStringResources.getString("rapidArchive.fieldController.import.tooltip"));
        importButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // execute command
                ImportRoomScheduleCmd command = new ImportRoomScheduleCmd(controller);

                try {
                    command.execute();
                } catch (CommandExecutionException e1) {
                    logger.error(e1.getMessage(), e1);
                }
            }
        });

        //add item button
        addButton.setVisible(false);
        addButton.setMaximumSize(new Dimension(25, 25));
        addButton.setMargin(new Insets(0,0,0,0));
        addButton.setIcon(addIcon);
        addButton.setToolTipText(LangStringResources.getString("equipmentDiscovery.add.tooltip"));
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                // View index of the first selected row, or -1 when no row is selected.
                int row = fieldControllerTable.getSelectedRow();

                int rowCount = fieldControllerTable.getModel().getRowCount();

                // default to -1
                int modelRow = -1;

                RapidArchiveFieldControllerModel model = getRapidArchiveModel(fieldControllerTable.getModel());
                // insert after the selected row, or after the last row if nothing is selected
                if (row >= 0) {
                    // View rows are turned into model indexes through the item ref in column 0,
                    // because view order can differ from model order. With an empty table, the -1
                    // default is passed on unchanged.
                    modelRow = model.getModelIndexByItemRef(fieldControllerTable.getValueAt(row, 0).toString());
                } else if (rowCount >= 1) {
                    modelRow = model.getModelIndexByItemRef(fieldControllerTable.getValueAt(rowCount - 1, 0).toString());
                }

                controller.insertNewFieldController(modelRow);

                // Scroll the new row, which the model appends at its end, to view
                for (int viewRow = 0; viewRow < fieldControllerTable.getRowCount(); viewRow++) {
                    // Maps each view row back to the rapid archive model and scrolls to the one
                    // that is the model's last row; the loop does not stop at the match.
                    if (TableModelWrapperUtils.getActualRowAt(fieldControllerTable.getModel(), viewRow, model) == model.getRowCount() - 1) {
                        fieldControllerTable.scrollRectToVisible(fieldControllerTable.getCellRect(viewRow, 0, true));
                    }
                }

            }
        });

        //remove item button
        removeButton.setVisible(false);
        removeButton.setMaximumSize(new Dimension(25, 25));
        removeButton.setMargin(new Insets(0,0,0,0));
        removeButton.setIcon(removeIcon);
        removeButton.setToolTipText(LangStringResources.getString("equipmentDiscovery.remove.tooltip"));
        removeButton.setEnabled(false);
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                if (!controller.performHardDelete()) {
                    return;
                }

                RapidArchiveFieldControllerModel model = getRapidArchiveModel(fieldControllerTable.getModel());

                if (model == null) {
                    return;
                } else {

                    // The selected view rows are read once. Table rows are then removed before the
                    // matching controllers are deleted.
                    int[] selectedRows = fieldControllerTable.getSelectedRows();

                    // list of itemrefs of selected controllers to delete
                    ArrayList<String> deletedControllersRefs = new ArrayList<String>(selectedRows.length);

                    // list of model rows to delete
                    ArrayList<Integer> modelRowsToDelete = new ArrayList<Integer>(selectedRows.length);
                    // Item refs are collected before anything is removed, because removing rows
                    // would change what the selected view indexes point at.
                    ArrayList<String> modelItemRefsToDelete = getItemRefsFromSelectedRows(selectedRows);
                    for (String itemRef : modelItemRefsToDelete) {
                        // Every selected row is queued for removal, but only rows whose column 25
                        // is not State.NEW are also queued for deletion.
                        int modelIndex = model.getModelIndexByItemRef(itemRef);
                        modelRowsToDelete.add(modelIndex);

                        // only rows that are not new have backing controllers to delete
                        if (model.getValueAt(modelIndex, 25) != RapidArchiveFieldControllerModel.State.NEW) {
                            deletedControllersRefs.add(itemRef);
                        }
                    }

                    // remove from the highest index down so earlier removals do not shift later ones
                    Collections.sort(modelRowsToDelete, Collections.reverseOrder());

                    // remove the rows from the table
                    controller.removeRows(modelRowsToDelete);
                    // delete selected controllers
                    controller.deleteDeletedFieldControllers(deletedControllersRefs);
                }


            }
        });

        //edit rac point and alarm check box settings for all controllers
        boxRecreatePoints.setVisible(false);
        // The boxes start from the controller's current option fields, so they match it before the
        // user clicks anything.
        boxRecreatePoints.setSelected(controller.recreatePoints);
        boxRecreatePoints.setToolTipText(LangStringResources.getString("rapidArchive.options.RecreatePointsTooltip"));


        boxCreateMuiObjects.setVisible(false);
        boxCreateMuiObjects.setSelected(controller.createMuiObjects);
        boxCreateMuiObjects.setToolTipText(LangStringResources.getString("rapidArchive.options.CreateMuiObjectsTooltip"));


        // Both listeners send the pair of current states, so the controller always receives both
        // options together, whichever box changed.
        boxRecreatePoints.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.updateRacOptions(boxRecreatePoints.isSelected(), boxCreateMuiObjects.isSelected());
            }
        });

        boxCreateMuiObjects.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                controller.updateRacOptions(boxRecreatePoints.isSelected(), boxCreateMuiObjects.isSelected());
            }
        });




        topPanel.add(editModePanel);
        topPanel.add(viewLabel);
        topPanel.add(viewModeComboBox);

        bottomPanel.add(boxRecreatePoints);
        bottomPanel.add(boxCreateMuiObjects);

        rightPanel.add(addButton);
        rightPanel.add(removeButton);
        rightPanel.add(importButton);

        buttonPanel.add(topPanel,BorderLayout.WEST);
        buttonPanel.add(rightPanel,BorderLayout.EAST);
        buttonPanel.add(bottomPanel,BorderLayout.SOUTH);


    }

    @SuppressWarnings("serial")
    @Override
    protected void setupTable() {
        super.setupTable();

        ListSelectionListener rowEnabler = new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                int nSelected = fieldControllerTable.getSelectedRows().length;
                // Remove is enabled exactly when at least one row is selected; it also starts
                // disabled in createButtonPanel.
                removeButton.setEnabled(nSelected >= 1);
            }
        };
        fieldControllerTable.getSelectionModel().addListSelectionListener(rowEnabler);
    }


    @Override
    protected void updateEditing(ActionListener cancelListener, boolean editMode) {

        // The base editing state is applied first; then the import, add and remove buttons and
        // both option boxes are shown or hidden to match editMode.
        super.updateEditing(cancelListener, editMode);

        importButton.setVisible(editMode);
        addButton.setVisible(editMode);
        removeButton.setVisible(editMode);

        boxRecreatePoints.setVisible(editMode);
        boxCreateMuiObjects.setVisible(editMode);
    }

}
