/*
 * Provides the shared Swing view for rapid-archive parameter sheets: a JIDE table with nested
 * headers over the controller's RapidArchiveFieldControllerModel, a view-mode combo box filled
 * from a navigation-view service call, an edit, cancel and save panel, and a status line with a
 * row count. Subclasses build the combo box and the button panel. setupTable must run before
 * createUIComponents, because it creates the scroll pane that createUIComponents adds. Cell
 * editors and renderers turn NAE, integration and template references into combo boxes whose
 * ListOfObjRefDataType wrappers write the choice back into the cell's ObjRefDataType. The view
 * listens to those values through stateChanged and forwards the edits to the model, while
 * hideColumns works out the visible columns again after every model or filter change.
 */
package com.rennovio.metasys.ui.component.rapidarchive;

import com.rennovio.components.Callback;
import com.rennovio.domain.core.BACoid;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.ObjRef;
import com.rennovio.domain.core.Pair;
import com.rennovio.domain.core.ValueList;
import com.rennovio.domain.getnavview.Node;
import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.domain.type.ArrayDataType;
import com.rennovio.domain.type.BooleanDataType;
import com.rennovio.domain.type.ColorDataType;
import com.rennovio.domain.type.EnumDataType;
import com.rennovio.domain.type.ListOfDataType;
import com.rennovio.domain.type.ObjRefDataType;
import com.rennovio.domain.type.StringDataType;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.ViewSourceContainer;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.Option;
import com.rennovio.framework.ui.component.EditModePanel;
import com.rennovio.framework.ui.component.Visitable;
import com.rennovio.framework.ui.component.event.ViewEnterEditModeEvent;
import com.rennovio.framework.ui.component.event.ViewExitEditModeEvent;
import com.rennovio.framework.ui.component.gov.DataTypeCellEditor;
import com.rennovio.framework.ui.component.gov.DataTypeCellEditorComponentMap;
import com.rennovio.framework.ui.component.gov.DataTypeCellRenderer;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.component.type.CellEditorComponent;
import com.rennovio.framework.ui.component.type.DataTypeCellRendererComponentMap;
import com.rennovio.framework.ui.component.type.DataTypeComboBox;
import com.rennovio.framework.ui.component.type.DataTypeIPTextField;
import com.rennovio.framework.ui.component.type.DataTypeLabel;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.TreeChangeNotificationReceiver;
import com.rennovio.metasys.ui.component.event.EquipmentDefinitionEditorGetViewEvent;
import com.rennovio.metasys.ui.component.event.RefreshTreeEvent;
import com.rennovio.metasys.ui.component.extensionviewer.AbstractExtensionView;
import com.rennovio.metasys.ui.component.gov.DefaultDTCEComponentMap;
import com.rennovio.metasys.ui.component.gov.DefaultDTCRComponentMap;
import com.rennovio.metasys.ui.component.trunkutilities.ViewModeOption;
import com.rennovio.metasys.ui.component.type.FilteredDataTypeComboBox;
import com.jidesoft.grid.ContextSensitiveTable;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.grid.TableModelWrapper;
import com.jidesoft.grid.TableScrollPane;
import com.jidesoft.grid.TableUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public abstract class AbstractParameterView extends AbstractExtensionView
  implements TreeChangeNotificationReceiver, ChangeListener
{
  /**
   * Shared by all instances and inner classes; service failures and combo-box setup errors are
   * logged here instead of being thrown.
   */
  private static Logger logger = Logger
    .getLogger(RapidArchiveFieldControllerWizard.class);

  /**
   * Supplies the table model, the NAE, integration, template and device-type lookups, and saving;
   * it must be set before setupTable or any listener runs, since nearly every method dereferences
   * it.
   */
  protected RapidArchiveController controller;

  /**
   * Created by setupTable around the filterable model and added to the view by createUIComponents.
   */
  private TableScrollPane tableScrollPane;

  /**
   * Main table of tableScrollPane; its model wraps the field-controller model, which is why
   * indexes are converted and getRapidArchiveModel unwraps before reaching that model.
   */
  JideTable fieldControllerTable;

  /**
   * Row height set at setup and set again on every edit-mode switch.
   */
  private static final int MIN_ROW_HEIGHT = 26;

  /**
   * Lower bound for each column's width, applied once in setupTable before auto-resizing.
   */
  private static final int MIN_COLUMN_WIDTH = 80;

  /**
   * Installed for Object and DataType cells; updateEditing keeps their edit and config modes in
   * step with the view.
   */
  DataTypeCellEditor dtCellEditor;
  DataTypeCellRenderer dtCellRenderer;

  protected JPanel buttonPanel;

  private JPanel messagePanel;

  private JLabel messageText;

  private JLabel rowCountText;

  /**
   * The selected ViewModeOption drives hideColumns and readCafData; it is filled by
   * repopulateViewModes after the subclass creates the box in createComboBox.
   */
  protected JComboBox<ViewModeOption> viewModeComboBox;

  /**
   * Provides the edit, cancel and save buttons; it must be assigned before createUIComponents,
   * which attaches their listeners.
   */
  EditModePanel editModePanel;

  /**
   * Reused across calls to setupTableColumnHeaders, which empties it and fills it again with the
   * columns from position 26 onward.
   */
  private TableColumnGroup parameterColumnGroup = new TableColumnGroup(
    LangStringResources.getString("parameterSheet.columnGroup.cafParameters"));

  /**
   * When false, hideColumns also hides model columns 2 and 4 in every view mode.
   */
  protected boolean showRACdata = true;

  /**
   * Passes fixed extension-view settings to the base class; the components are built later through
   * setupTable and createUIComponents.
   */
  protected AbstractParameterView(String label, int position)
  {
    super(label, position, false, "", 0);
  }

  /**
   * Places the buttons at the top, the table in the centre and the status bar at the bottom; the
   * abstract hooks run first so that buttonPanel exists before it is added.
   */
  protected void createUIComponents()
  {
    setLayout(new BorderLayout());
    createComboBox();
    createButtonPanel();
    add(buttonPanel, BorderLayout.NORTH);
    // tableScrollPane comes from setupTable, so setupTable must already have been called.
    add(tableScrollPane);
    createMessagePanel();
    add(messagePanel, BorderLayout.SOUTH);
    // Attached last; the listeners need editModePanel, and when a button is pressed they also need
    // the table and editors built by setupTable.
    addEditButtonListeners();
  }

  /**
   * Must create viewModeComboBox with a DefaultComboBoxModel, because repopulateViewModes casts
   * its model to that type.
   */
  protected abstract void createComboBox();

  /**
   * Must assign buttonPanel before createUIComponents adds it.
   */
  protected abstract void createButtonPanel();

  /**
   * Rebuilds the view-mode list from the child nodes of the navigation view returned for the
   * parameter-sheet reference and keeps the previous selection when an equal option comes back. If
   * the service call fails, the failure is logged and the list stays empty; with no options the
   * method returns with nothing selected. Example: with B selected before and A, C returned now, B
   * is not found and the first entry, A, is selected.
   */
  @SuppressWarnings("unchecked")
  protected void repopulateViewModes()
  {
    DefaultComboBoxModel<ViewModeOption> model = (DefaultComboBoxModel<ViewModeOption>)viewModeComboBox
      .getModel();
    // Captured before clearing, since removeAllElements drops the selection.
    Object selectedObject = viewModeComboBox.getSelectedItem();

    model.removeAllElements();

    Node cafOptions = null;
    try
    {
      cafOptions = ItemMonitoringAndCommandingWS.getNavView(
        "SCT:SCT/$site.ParameterSheets", "Hardware", 53, 2, false, 847,
        "1.0");
    }
    catch (CommandExecutionException e)
    {
      logger.error("Error Loading Parameter Views", e);
    }

    if (cafOptions != null && cafOptions.getNode() != null
      && !cafOptions.getNode().isEmpty())
    {
      for (Node option : cafOptions.getNode())
      {
        ViewModeOption viewMode = new ViewModeOption(option.getItemName(),
          option.getReference());
        model.addElement(viewMode);
      }
    }

    if (model.getSize() == 0)
    {
      return;
    }

    if (selectedObject == null)
    {
      viewModeComboBox.setSelectedIndex(0);
    }
    else
    {
      viewModeComboBox.setSelectedItem(selectedObject);
      // When the old option is no longer listed, the selection need not equal it afterwards; this
      // check then falls back to the first entry.
      if (!selectedObject.equals(viewModeComboBox.getSelectedItem()))
      {
        viewModeComboBox.setSelectedIndex(0);
      }
    }
  }

  /**
   * Builds the status bar on a GridBagLayout, with the message label stretched on the left and the
   * row-count label on the right.
   */
  private void createMessagePanel()
  {
    messagePanel = new JPanel(new BorderLayout());

    messagePanel.setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    JPanel spacerPanel;

    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 0.0D;
    constraints.weighty = 0.0D;
    constraints.anchor = 22;
    spacerPanel = new JPanel();
    // Added without the constraints object, so it takes the default GridBag placement.
    messagePanel.add(spacerPanel);
    messageText = new JLabel();
    rowCountText = new JLabel();

    // fill 1 is GridBagConstraints.BOTH and anchor 21 is LINE_START, so with weightx 1 the message
    // takes up the free width.
    constraints.fill = 1;
    constraints.gridy = 1;
    constraints.gridx = 0;
    constraints.weightx = 1.0D;
    constraints.anchor = 21;
    constraints.insets = new Insets(0, 5, 0, 0);
    messagePanel.add(messageText, constraints);

    // weightx 0 and anchor 22 (LINE_END) keep the row count at its preferred size on the right
    // edge.
    constraints.gridx = 3;
    constraints.weightx = 0.0D;
    constraints.insets = new Insets(0, 0, 0, 5);
    constraints.anchor = 22;
    messagePanel.add(rowCountText, constraints);

  }

  public void setStatusMessage(String message)
  {
    messageText.setText(message);
  }

  public String getStatusMessage()
  {
    return messageText.getText();
  }

  /**
   * Writes the localized row-count label, a space and the count; for example, a count of 12 gives
   * the label followed by " 12". The null check covers table events that arrive before
   * createMessagePanel has run.
   */
  private void setRowCountMessage(int rowCount)
  {
    if (rowCountText != null)
    {
      rowCountText
        .setText(LangStringResources.getString("equipmentDiscovery.rowcount")
          + " " + rowCount);
    }
  }
  
  /**
   * Wires the edit-mode panel: edit enters edit mode, cancel leaves it and discards the model's
   * changes, and save hands off to save; each anonymous listener passes itself as nextListener.
   */
  private void addEditButtonListeners()
  {
    editModePanel.addEditActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        updateEditing(this, true);
      }
    });

    editModePanel.addCancelActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        updateEditing(this, false);
        // Runs after updateEditing has already called stopEditing on the model, so the model sees
        // stopEditing first and then cancelEditing.
        controller.getModel().cancelEditing();
      }
    });

    editModePanel.addSaveActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        save(this);
      }
    });
  }
  
  /**
   * Disables the table and shows the waiting label while controller.save runs. The callback
   * restores both and leaves edit mode only when its first argument is Boolean true, so a failed
   * or unconfirmed save keeps the user editing. Example: execute(Boolean.FALSE) or execute() with
   * no arguments enables the table again but stays in edit mode.
   */
  protected void save(final ActionListener nextListener)
  {
    editModePanel.showWaitingLabel(true);
    fieldControllerTable.setEnabled(false);
    controller.save(new Callback()
    {
      @Override
      public void execute(Object... parameters)
      {
        fieldControllerTable.setEnabled(true);
        editModePanel.showWaitingLabel(false);
        if ((parameters != null) && (parameters.length >= 1)
          && (parameters[0] instanceof Boolean) &&
          ((Boolean)parameters[0]).booleanValue() == true)
        {
          updateEditing(null, false);
        }

      }
    });
  }

  /**
   * Switches the view, the panel, the model, the editor and the renderer together between edit and
   * read mode, then announces the switch. A running cell edit is ended before the model call, so
   * the edited value reaches the model before its editing state changes. The last event carries
   * nextListener when entering edit mode and the view itself when leaving, so the null that save
   * passes is never sent.
   */
  protected void updateEditing(ActionListener nextListener, boolean editMode)
  {
    setEditMode(editMode);
    editModePanel.setEditMode(editMode);
    
    TableCellEditor editor = fieldControllerTable.getCellEditor();
    
    if (editor != null)
    {
      editor.stopCellEditing();
    }

    if (editMode)
    {
      controller.getModel().startEditing();
    }
    else
    {
      controller.getModel().stopEditing();
    }

    dtCellEditor.setEditMode(editMode);
    dtCellEditor.setConfigMode(editMode);
    dtCellRenderer.setEditMode(editMode);
    dtCellRenderer.setConfigMode(editMode);
    fieldControllerTable.setRowHeight(MIN_ROW_HEIGHT);

    // Clears any status text left from the previous mode.
    setStatusMessage("");

    fireComponentChangedEvent(editMode ? new ViewEnterEditModeEvent(
      new ViewSourceContainer(this))
      : new ViewExitEditModeEvent(new ViewSourceContainer(this)));

    fireComponentChangedEvent(new EquipmentDefinitionEditorGetViewEvent(
      editMode ? nextListener : this));
  }

  /**
   * Registers the rapid-archive drop listener on the table; it must be called after setupTable,
   * which creates fieldControllerTable.
   */
  protected void setupDropTargets()
  {
    RapidArchiveDropTargetListener dropTargetListener = new RapidArchiveDropTargetListener();
    new DropTarget(fieldControllerTable, dropTargetListener);
  }

  /**
   * Builds the table stack: the controller's model wrapped in a FilterableTableModel, placed
   * inside a TableScrollPane whose main table becomes fieldControllerTable. It installs the custom
   * editor and renderer for all Object and DataType cells. hideColumns runs again on data changes
   * and on filter index changes, so column visibility follows the current view mode.
   */
  protected void setupTable()
  {
    RapidArchiveFieldControllerModel tableModel = controller.getModel();

    // Listens on the unwrapped model but reports the outer table's row count, which can be smaller
    // after filtering.
    tableModel.addTableModelListener(new TableModelListener()
    {
      @Override
      public void tableChanged(TableModelEvent e)
      {
        setRowCountMessage(fieldControllerTable.getModel().getRowCount());
      }
    });
    FilterableTableModel filterableTableModel = new FilterableTableModel(
      tableModel)
    {
      // Runs after the base class has updated its index, so column hiding and the row count
      // reflect the filtered rows.
      @Override
      protected void fireIndexChanged(int propertyChangeType)
      {
        super.fireIndexChanged(propertyChangeType);
        hideColumns();
        setRowCountMessage(fieldControllerTable.getModel().getRowCount());
      }
    };

    tableScrollPane = new TableScrollPane(filterableTableModel, true);
    fieldControllerTable = (JideTable)tableScrollPane.getMainTable();

    // Must run after the table exists and before any column is hidden, because the groups are
    // assigned by column-model position.
    setupTableColumnHeaders();
    DefaultDTCRComponentMap rendererComponentMap = new DefaultDTCRComponentMap();
    DefaultDTCEComponentMap cellEditComponentMap = new DefaultDTCEComponentMap();

    dtCellEditor = new RapidArchiveCellEditor(cellEditComponentMap);
    dtCellRenderer = new RapidArchiveCellRenderer(rendererComponentMap);

    ((ContextSensitiveTable)fieldControllerTable).setCellRendererManagerEnabled(false);
    fieldControllerTable.setDefaultRenderer(Object.class, dtCellRenderer);
    fieldControllerTable.setDefaultRenderer(DataType.class, dtCellRenderer);
    fieldControllerTable.setDefaultEditor(Object.class, dtCellEditor);
    fieldControllerTable.setDefaultEditor(DataType.class, dtCellEditor);
    // A fixed column order matters here because the header groups and hideColumns address columns
    // by fixed index.
    fieldControllerTable.getTableHeader().setReorderingAllowed(false);
    fieldControllerTable.setEnabled(true);
    fieldControllerTable.setRowSelectionAllowed(true);
    fieldControllerTable.setColumnSelectionAllowed(false);
    fieldControllerTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    // Sets the minimum on every column present now, before auto-resizing, so no column is sized
    // below 80 pixels.
    for (int i = 0; i < fieldControllerTable.getColumnCount(); i++)
    {
      fieldControllerTable.getColumnModel().getColumn(i)
        .setMinWidth(MIN_COLUMN_WIDTH);
    }
    fieldControllerTable.setEnabled(true);
    fieldControllerTable.setColumnAutoResizable(true);

    TableUtils.autoResizeAllColumns(fieldControllerTable);

    fieldControllerTable.setRowHeight(MIN_ROW_HEIGHT);
    // Hides the columns again on every event from the table's own model, for example after rows
    // are reloaded.
    fieldControllerTable.getModel().addTableModelListener(new TableModelListener()
    {
      @Override
      public void tableChanged(TableModelEvent arg0)
      {
        hideColumns();
      }
    });
    // Applies the first visibility state; viewModeComboBox may still be null here, and hideColumns
    // treats that like the definition mode.
    hideColumns();
  }

  /**
   * Groups the header columns by their current column-model position: 1 to 7, 8 to 19 and 20 to 21
   * under titles taken from the dictionary, and 26 onward under the parameter group, while 0 and
   * 22 to 25 stay ungrouped. Positions equal model indexes only while every column is shown, which
   * is why hideColumns calls showAllColumns first. Example: with 30 columns, the parameter group
   * gets positions 26 to 29.
   */
  @SuppressWarnings({ "deprecation", "restriction" })
  private void setupTableColumnHeaders()
  {
    fieldControllerTable.setNestedTableHeader(true);

    TableColumnModel columnModel = fieldControllerTable.getColumnModel();

    TableColumnGroup racColumnGroup = new TableColumnGroup(
      DictionaryUtil.getEnumItem(512, 27));
    racColumnGroup.add(columnModel.getColumn(1));
    racColumnGroup.add(columnModel.getColumn(2));
    racColumnGroup.add(columnModel.getColumn(3));
    racColumnGroup.add(columnModel.getColumn(4));
    racColumnGroup.add(columnModel.getColumn(5));
    racColumnGroup.add(columnModel.getColumn(6));
    racColumnGroup.add(columnModel.getColumn(7));

    TableColumnGroup shedablesColumnGroup = new TableColumnGroup(
      DictionaryUtil.getEnumItem(512, 33));
    shedablesColumnGroup.add(columnModel.getColumn(8));
    shedablesColumnGroup.add(columnModel.getColumn(9));
    shedablesColumnGroup.add(columnModel.getColumn(10));
    shedablesColumnGroup.add(columnModel.getColumn(11));
    shedablesColumnGroup.add(columnModel.getColumn(12));
    shedablesColumnGroup.add(columnModel.getColumn(13));
    shedablesColumnGroup.add(columnModel.getColumn(14));
    shedablesColumnGroup.add(columnModel.getColumn(15));
    shedablesColumnGroup.add(columnModel.getColumn(16));
    shedablesColumnGroup.add(columnModel.getColumn(17));
    shedablesColumnGroup.add(columnModel.getColumn(18));
    shedablesColumnGroup.add(columnModel.getColumn(19));

    TableColumnGroup historyColumnGroup = new TableColumnGroup(
      DictionaryUtil.getEnumItem(512, 95));
    historyColumnGroup.add(columnModel.getColumn(20));
    historyColumnGroup.add(columnModel.getColumn(21));

    // parameterColumnGroup is a field, so the columns from the previous call are removed before it
    // is filled again.
    for (Object column : parameterColumnGroup.getChildren())
    {
      parameterColumnGroup.remove(column);
    }

    int firstColumnToBeGroupedWith = 26;
    for (int column = firstColumnToBeGroupedWith; column < columnModel
      .getColumnCount(); column++)
    {
      parameterColumnGroup.add(columnModel.getColumn(column));
    }

    // Only a NestedTableHeader shows groups; its old groups are cleared so that repeated calls do
    // not stack them.
    if (fieldControllerTable.getTableHeader() instanceof NestedTableHeader)
    {
      NestedTableHeader header = (NestedTableHeader)fieldControllerTable
        .getTableHeader();
      header.clearColumnGroups();
      header.addColumnGroup(racColumnGroup);
      header.addColumnGroup(shedablesColumnGroup);
      header.addColumnGroup(historyColumnGroup);
      header.addColumnGroup(parameterColumnGroup);
    }
  }

  /**
   * A tree change of any type reloads the controller's NAE-integration and template maps that the
   * combo boxes read.
   */
  @Override
  public void receiveTreeChangeNotification(RefreshTreeEvent.TREE_TYPE treeType)
  {
    controller.loadNaeIntegrationMap();
    controller.loadTemplateMap();
  }

  /**
   * Returns null, so this view offers no printable component.
   */
  @Override
  public Component getPrintableComponent()
  {
    return null;
  }

  /**
   * Builds the combo box for an object-reference cell and chooses its option list by model column:
   * 2 lists the NAEs, 3 the integrations of the row's NAE, and 22 the templates for the row's
   * class id from column 4. Picking an option calls setData on the wrapper, which writes into dt.
   * For any other column, or when the needed neighbour cell has the wrong type, a null data type
   * is passed to the box. A wrapper that fails to build is logged, and the box is still returned.
   */
  private JComponent getDataTypeComboBox(JTable table, int row, int viewColumn,
    ObjRefDataType dt, boolean isEditMode)
  {
    DataTypeComboBox comboBox = new DataTypeComboBox(isEditMode)
    {
      @Override
      public void updateDataTypeSelection(Option option)
      {
        ListOfObjRefDataType lDt = (ListOfObjRefDataType)getDataType();
        lDt.setData(option);
      }
    };
    try
    {
      ListOfObjRefDataType lDt = null;
      ValueList valueList = new ValueList();
      // The list is chosen by model column, so moving or hiding columns does not change which list
      // is built.
      int modelColumn = table.convertColumnIndexToModel(viewColumn);

      if (modelColumn == 2)
      {
        List<ObjRef> objRefs = new ArrayList<ObjRef>(controller.getNaes());
        // The blank entry at index 0 lets the user clear the NAE; for example, three NAEs give
        // four options.
        objRefs.add(0, new ObjRef());
        ObjRef[] array = new ObjRef[objRefs.size()];
        objRefs.toArray(array);
        valueList.setObjref(array);

        Data data = new Data();
        data.setListof(valueList);

        lDt = new NaeObjRefDataType(data, dt);
      }
      else if (modelColumn == 3)
      {
        // Reads the row's NAE from model column 2, through its view index, to look up its
        // integrations.
        Object value = table.getValueAt(row,
          table.convertColumnIndexToView(2));

        if (value != null && value instanceof ObjRefDataType)
        {
          ObjRef naeObjRef = ((ObjRefDataType)value).getDomainData()
            .getObjref();

          Collection<Node> integrationNodes = controller
            .getIntegrations(naeObjRef);

          if (integrationNodes != null && integrationNodes.size() > 0)
          {
            ObjRef[] objRefs = new ObjRef[integrationNodes.size()];
            int objRefIndex = 0;

            // Each integration node becomes one option carrying its item name and reference, in
            // the order the controller returns them.
            for (Node node : integrationNodes)
            {
              ObjRef objRef = new ObjRef();
              objRef.setItemName(node.getItemName());
              objRef.setObjRef(node.getReference());
              objRefs[objRefIndex++] = objRef;
            }

            valueList.setObjref(objRefs);
          }

          Data data = new Data();
          data.setListof(valueList);

          lDt = new IntegrationObjRefDataType(data, dt, naeObjRef);
        }
      }
      else if (modelColumn == 22)
      {
        int classIdColumn = 4;
        Object value = table.getValueAt(row,
          table.convertColumnIndexToView(classIdColumn));

        if (value != null && value instanceof EnumDataType)
        {
          Integer classID;

          // A nil class-id enum gives class id 1023 and a list holding only a blank reference, so
          // no templates are looked up.
          if (((EnumDataType)value).getDomainData().getEnum().isNil())
          {
            classID = 1023;

            ObjRef blankRef = new ObjRef();

            ObjRef[] array = new ObjRef[1];
            array[0] = blankRef;

            valueList.setObjref(array);
          }
          else
          {
            // The enum content must be a decimal integer; it becomes the class id for the template
            // lookup.
            classID = Integer.valueOf(((EnumDataType)value).getDomainData()
              .getEnum().getContent());

            ObjRef[] array = getTemplateOptions(row, classID);
            valueList.setObjref(array);
          }

          Data data = new Data();
          data.setListof(valueList);

          lDt = new TemplateObjRefDataType(data, dt, classID);
        }
      }

      comboBox.setDataType(lDt, isEditMode, isEditMode);
      // Selects the option that matches the cell's current value.
      comboBox.setSelectedItem(dt.getOptionData());
    }
    catch (InvalidPropertyException e)
    {
      logger.error("Failed to create ComboBox", e);
    }
    return comboBox;
  }

  /**
   * Returns a blank reference first, then the row's existing template when the row is not new and
   * has one, then one reference per template node for the class id. Example: two templates plus an
   * existing template give four slots (blank, existing, template 1, template 2); for a new row the
   * same templates give three.
   */
  private ObjRef[] getTemplateOptions(int row, int classID)
  {
    Collection<Node> templateNodes = controller.getTemplates(classID);

    // One extra slot for the blank entry; an existing template may add another below.
    int arraySize = templateNodes.size() + 1;

    ObjRef currentTemplate = null;

    if (!controller.getModel().isControllerNew(row))
    {
      currentTemplate = controller.getExistingTemplate(row);

      arraySize += (currentTemplate != null) ? 1 : 0;
    }

    ObjRef[] objRefArray = new ObjRef[arraySize];

    // Create a blank object reference
    ObjRef blankRef = new ObjRef();
    objRefArray[0] = blankRef;

    int arrayIndex = 1;

    if (currentTemplate != null)
    {
      objRefArray[arrayIndex++] = currentTemplate;
    }

    for (Node node : templateNodes)
    {
      ObjRef objref = new ObjRef();
      objref.setItemName(node.getItemName());
      objref.setObjRef(node.getReference());
      objRefArray[arrayIndex++] = objref;
    }
    return objRefArray;
  }

  @Override
  public void unselect()
  {
    // No action required
  }

  @Override
  public void parentActivated()
  {
    // No action required
  }

  @Override
  public void refresh()
  {
    // No action required
  }

  @Override
  public void setViewEditable(boolean isEditable)
  {
    // No action required
  }

  @Override
  public Container getContainer()
  {
    return this;
  }

  @Override
  public void accept(Visitable v)
  {
    // No action required
  }

  /**
   * Called when an edited DataType fires a value change, because the cell editor registers the
   * view as its listener. It works out the integration and class id implied by the edit and passes
   * them, with the model row and column, to the field-controller model. Edits in model column 22
   * also reload CAF data for the selected view mode, and nothing happens outside an active cell
   * edit.
   */
  @Override
  public void stateChanged(ChangeEvent e)
  {
    int editingCol = fieldControllerTable.getEditingColumn();
    int editingRow = fieldControllerTable.getEditingRow();

    if ((editingRow < 0) || (editingCol < 0))
    {
      return;
    }

    NavNode integrationRef = null;
    Integer classId = null;

    // The NAE and integration columns are hidden (no view index) in the parameter views.
    int naeColumn = fieldControllerTable.convertColumnIndexToView(2);
    Object naeCell = naeColumn < 0 ? null : fieldControllerTable.getValueAt(editingRow, naeColumn);

    int integrationColumn = fieldControllerTable.convertColumnIndexToView(3);
    Object integrationCell = integrationColumn < 0 ? null : fieldControllerTable.getValueAt(editingRow,
      integrationColumn);

    // The integration and class id are worked out only when the row holds an NAE reference;
    // otherwise both stay null.
    if ((naeCell != null) && (naeCell instanceof ObjRefDataType))
    {
      ObjRef naeObjRef = ((ObjRefDataType)naeCell).getDomainData()
        .getObjref();

      // Editing the integration column: the chosen integration is taken from that cell.
      if (editingCol == fieldControllerTable.convertColumnIndexToView(3)
        && integrationCell != null
        && integrationCell instanceof ObjRefDataType)
      {
        ObjRef integrationObjRef = ((ObjRefDataType)integrationCell)
          .getDomainData().getObjref();

        integrationRef = new DefaultNavNodeModel(
          integrationObjRef.getObjRef(),
          integrationObjRef.getItemName());
      }
      else if (editingCol == fieldControllerTable.convertColumnIndexToView(2))
      {
        Collection<Node> integrationNodes = controller
          .getIntegrations(naeObjRef);

        if ((integrationNodes != null) && (integrationNodes.size() > 0))
        {
          Node integrationNode = integrationNodes.iterator().next();
          integrationRef = new DefaultNavNodeModel(
            integrationNode.getReference(), integrationNode.getItemName());
        }
      }

      // The class id is the value of the first device type offered for that integration; edits to
      // any other column leave integrationRef and classId null.
      if ((integrationRef != null) &&
        (integrationRef.getReference() != null) && 
        (!integrationRef.getReference().isEmpty()))
      {
        Option[] deviceTypes = controller
          .getDeviceTypesForIntegration(integrationRef.getReference());

        if ((deviceTypes != null) && (deviceTypes.length >= 1))
        {
          // The option value must be an Integer for this cast to succeed.
          classId = (Integer)deviceTypes[0].getValue();
        }
      }
    }

    RapidArchiveFieldControllerModel model = getRapidArchiveModel(fieldControllerTable
      .getModel());
    if (model != null)
    {
      model.stateChanged(e,
        fieldControllerTable.convertRowIndexToModel(editingRow),
        fieldControllerTable.convertColumnIndexToModel(editingCol),
        integrationRef, classId);

      // Model column 22 is the template column built in getDataTypeComboBox, so a change there
      // reads the CAF data again.
      if (fieldControllerTable.convertColumnIndexToModel(editingCol) == 22)
      {
        controller.readCafData((ViewModeOption)viewModeComboBox
          .getSelectedItem());
      }
    }
  }

  /**
   * Finds the field-controller model under any chain of TableModelWrapper layers, for example a
   * sortable wrapper around a filterable one; returns null when there is none.
   */
  protected static RapidArchiveFieldControllerModel getRapidArchiveModel(
    TableModel model)
  {
    if (model instanceof RapidArchiveFieldControllerModel)
    {
      return (RapidArchiveFieldControllerModel)model;
    }
    else if (model instanceof TableModelWrapper)
    {
      return getRapidArchiveModel((TableModelWrapper)model);
    }

    return null;
  }

  /**
   * Recurses through getActualModel until a non-wrapper is reached; a chain that ends in another
   * model type gives null.
   */
  protected static RapidArchiveFieldControllerModel getRapidArchiveModel(
    TableModelWrapper model)
  {
    TableModel childModel = model.getActualModel();
    if (childModel instanceof TableModelWrapper)
    {
      return getRapidArchiveModel((TableModelWrapper)childModel);
    }
    else if (childModel instanceof RapidArchiveFieldControllerModel)
    {
      return (RapidArchiveFieldControllerModel)childModel;
    }

    return null;
  }

  /**
   * Editor that swaps the component map's default for reference combo boxes, class-id filtered
   * device-type lists, IP fields and name labels, and subscribes the view to every edited
   * DataType.
   */
  private class RapidArchiveCellEditor extends DataTypeCellEditor
  {
    /**
     * Instantiates the DataTypeCellEditor
     * 
     * @param componentMap
     *          the DataTypeCellEditorComponentMap
     */
    public RapidArchiveCellEditor(DataTypeCellEditorComponentMap componentMap)
    {
      super(componentMap);
    }

    /**
     * Enum, object-reference and list values start editing on a single click, while other values
     * need a double click. Only a mouse event that the base check accepts can be refused; any
     * other event, and any base refusal, gives true.
     */
    @Override
    public boolean isCellEditable(EventObject anEvent)
    {
      if ((super.isCellEditable(anEvent))
        && (anEvent instanceof MouseEvent))
      {
        MouseEvent mouseEvent = (MouseEvent)anEvent;
        Point p = mouseEvent.getPoint();

        JTable table = (JTable)mouseEvent.getSource();
        int columnIndex = table.columnAtPoint(p);
        int rowIndex = table.rowAtPoint(p);
        Object value = table.getValueAt(rowIndex, columnIndex);
        if (!(value instanceof EnumDataType)
          && !(value instanceof ObjRefDataType)
          && !(value instanceof ListOfDataType))
        {
          return mouseEvent.getClickCount() >= 2;
        }
        return true;
      }
      return true;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
      boolean isSelected, int row, int column)
    {
      if ((value instanceof DataType))
      {
        dataType = ((DataType)value);
        // Removing before adding keeps the view registered only once, even when the same DataType
        // is edited again.
        dataType.removeValueChangeListener(AbstractParameterView.this);
        dataType.addValueChangeListener(AbstractParameterView.this);
      }

      if ((value instanceof ObjRefDataType))
      {
        // Only a sortable model gets the reference combo box; any other model gets the component
        // map's default.
        if (table.getModel() instanceof SortableTableModel)
        {

          curComponent = getDataTypeComboBox(table, row, column,
            (ObjRefDataType)value, isEditMode());

        }
        else
        {
          curComponent = eComponentMap.getCellComponent(dataType,
            isEditMode(), isConfigMode());
        }
      }
      else if (value instanceof EnumDataType &&
        table.convertColumnIndexToModel(column) == 4)
      {
        // Stays empty unless the row's integration cell matches one of its NAE's integrations; a
        // match filters the device-type list by that reference.
        String selectedIntegrationRef = "";

        // Reads model columns 2 and 3 using the row index given to the editor.
        Object naeNameCell = table.getModel().getValueAt(row, 2);

        Object intgNameCell = table.getModel().getValueAt(row, 3);

        if (naeNameCell instanceof ObjRefDataType &&
          intgNameCell instanceof ObjRefDataType)
        {
          ObjRef objRef = ((ObjRefDataType)naeNameCell).getDomainData()
            .getObjref();

          Collection<Node> integrationRefNodes = controller
            .getIntegrations(objRef);

          if ((integrationRefNodes != null) &&
            (integrationRefNodes.size() >= 1))
          {

            for (Node integrationRef : integrationRefNodes)
            {

              String integrationRefStr = ((ObjRefDataType)intgNameCell)
                .getDomainData().getObjref().getObjRef();

              if (integrationRefStr.equals(integrationRef.getReference()))
              {
                selectedIntegrationRef = integrationRef.getReference();
                break;
              }
            }
          }

        }

        curComponent = new ClassIDFilteredComboBox(true,
          selectedIntegrationRef);

        ((ClassIDFilteredComboBox)curComponent).setDataType(
          (EnumDataType)value, isEditMode(), isConfigMode());
      }
      else if ((value instanceof FullyQualifiedReference))
      {
        curComponent = new JLabel(
          ((FullyQualifiedReference)value).getLastItemFragment());
      }
      else if ((value instanceof ArrayDataType))
      {
        // IP field whose enabled state is the inverse of a boolean in the same row; for example, a
        // true boolean leads to setEnabled(false).
        curComponent = new DataTypeIPTextField();
        ((DataTypeIPTextField)curComponent).setDataType(
          (DataType)value, false, true);
        boolean enabled = true;

        // In a parameter sheet, the boolean is the first parameter column from 26 whose attribute
        // id is 1138; if none is found, enabled stays true and the field is disabled.
        if (controller.isParameterSheet())
        {
          for (int j = 26; j < table
              .getModel()
              .getColumnCount(); j++)
          {
            Object compVal = table.getModel().getValueAt(row, j);
            TableModel tableModel = getActualModel(table.getModel());

            if ((compVal instanceof BooleanDataType) &&
              (tableModel instanceof RapidArchiveFieldControllerModel))
            {
              RapidArchiveFieldControllerModel dataModel = (RapidArchiveFieldControllerModel)tableModel;
              Pair attr = dataModel
                .getParameter(Integer.valueOf(j));
              // getParameter must return a Pair whose right side is an Integer attribute id for
              // each boolean parameter column.
              int attrId = ((Integer)attr.getRight()).intValue();
              if (attrId == 1138)
              {
                enabled = ((BooleanDataType)compVal).getDomainData()
                  .getBooleanVal().getValue();
                break;
              }
            }
          }
        }
        else
        {
          // Outside a parameter sheet, column 11 holds the boolean; a non-boolean there counts as
          // false, which leaves the field enabled.
          Object compVal = table.getModel().getValueAt(row, 11);
          enabled = (compVal instanceof BooleanDataType ? (
            (BooleanDataType)compVal).getDomainData().getBooleanVal()
            .getValue() : false);
        }
        ((DataTypeIPTextField)curComponent).setEnabled(!enabled);
      }
      else
      {
        curComponent = eComponentMap.getCellComponent(dataType,
          isEditMode(), isConfigMode());
      }
      // Lets the component end editing through this editor.
      if ((curComponent instanceof CellEditorComponent))
      {
        ((CellEditorComponent)curComponent).setCellEditor(this);
      }

      prepareCellEditor(table, curComponent);
      if (!(dataType instanceof ColorDataType))
      {
        addListeners(table);
      }

      return curComponent;
    }

    /**
     * Unwraps nested TableModelWrapper layers down to the innermost model, which the
     * parameter-sheet branch needs for getParameter.
     */
    private TableModel getActualModel(TableModel table)
    {
      if (table instanceof TableModelWrapper)
      {
        return getActualModel(((TableModelWrapper)table).getActualModel());
      }
      return table;
    }
  }

  /**
   * Renderer that shows references as combo boxes or labels, shortens qualified names, and adds an
   * HTML tooltip describing the parameter attribute on model columns from 25 onward.
   */
  private class RapidArchiveCellRenderer extends DataTypeCellRenderer
  {
    /**
     * Instantiates the DataTypeCellRenderer.
     * 
     * @param componentMap
     *          the DataTypeCellRendererComponentMap
     */
    public RapidArchiveCellRenderer(
      DataTypeCellRendererComponentMap componentMap)
    {
      super(componentMap);
      setRenderColumnZero(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column)
    {
      Component component = null;
      if ((value instanceof ObjRefDataType))
      {
        // Editable reference cells are drawn with the editor's combo box, and read-only ones as
        // plain text.
        if (table.isCellEditable(row, column))
        {
          component = getDataTypeComboBox(table, row, column,
            (ObjRefDataType)value, isEditMode());
        }
        else
        {
          component = new JLabel(value.toString());
        }
      }
      else if ((value instanceof StringDataType) &&
        table.convertColumnIndexToModel(column) == 20)
      {

        // Strings in model column 20 are shown with reserved characters replaced by '>'.
        component = new SpaceLabel();
        ((SpaceLabel)component).setDataType((DataType)value, isEditMode(),
          isConfigMode());
      }
      else if ((value instanceof StringDataType) &&
        (((StringDataType)value).getCategory() == 99))
      {
        // Strings of category 99 show only their last segment after splitting on FQR_DELIMITERS,
        // with the full text as the tooltip; a string with no delimiter is shown whole.
        String dt = ((StringDataType)value).getData();
        String[] splitString = dt
          .split(RapidArchiveFieldControllerModel.FQR_DELIMITERS);
        String itemName = splitString[splitString.length - 1];

        component = new JLabel(itemName);
        ((JComponent)component).setToolTipText(dt);
      }
      else if ((value instanceof FullyQualifiedReference))
      {
        component = new JLabel(
          ((FullyQualifiedReference)value).getLastItemFragment());
      }
      else if ((value instanceof ArrayDataType))
      {
        component = new DataTypeIPTextField();
        ((DataTypeIPTextField)component).setDataType((DataType)value, false,
          true);
      }
      else if ((value instanceof DataType))
      {
        component = dtcrComponentMap.getCellComponent((DataType)value,
          isEditMode(), isConfigMode());
      }
      else if (value != null)
      {
        component = new JLabel(value.toString());
      }
      else
      {
        component = new JLabel("");
      }

      // Model columns from 25 onward are parameter columns, and their tooltip describes the
      // attribute when the model knows one.
      if (table.convertColumnIndexToModel(column) >= 25)
      {
        Pair attribute = controller
          .getModel()
            .getParameter(table.convertColumnIndexToModel(column));
        String description = controller
          .getModel()
            .getDescription(table.convertColumnIndexToModel(column));

        if ((attribute != null) && (attribute.getLeft() != null))
        {
          // Example: with name N, id 5 and content 7, the text is <HTML>N<br>, then the 508
          // dictionary entry for 5, then :7 - , then the 509 entry for the Pair's right value,
          // then <br> and the description, plus <br> and the cell's own tooltip when it has one.
          StringBuilder builder = new StringBuilder();

          Integer attributeNumber = ((BACoid)attribute.getLeft()).getId();
          Object attributeValue = ((BACoid)attribute.getLeft())
            .getContent();

          builder.append("<HTML>");
          if ((((BACoid)attribute.getLeft()).getName() != null) &&
            (!((BACoid)attribute.getLeft()).getName().isEmpty()))
          {
            builder.append(((BACoid)attribute.getLeft()).getName())
              .append("<br>");
          }
          builder.append(
            DictionaryUtil.getEnumItem(508,
              attributeNumber.intValue()))
            .append(":").append(attributeValue).append(" - ")
            .append(DictionaryUtil.getEnumItem(509, ((Integer)attribute
              .getRight()).intValue()));
          builder.append("<br>").append(description);
          if ((value instanceof DataType) &&
            (((DataType)value).getToolTipText() != null) &&
            (!((DataType)value).getToolTipText().isEmpty()))
          {
            builder.append("<br>")
              .append(((DataType)value).getToolTipText());
          }
          ((JComponent)component).setToolTipText(builder.toString());
        }
      }
      // The base styling is applied through updateRendererComponent, which skips values that are
      // not DataType.
      updateRendererComponent((JComponent)component, table, value,
        row, column, isSelected);
      return component;
    }

    /**
     * Labels built for non-DataType values keep their plain look; only DataType values get the
     * base renderer's styling.
     */
    @Override
    public void updateRendererComponent(JComponent component, JTable table,
      Object value, int row, int column, boolean isSelected)
    {
      if (!(value instanceof DataType))
      {
        return;
      }

      super.updateRendererComponent(component, table, value, row, column,
        isSelected);
    }
  }

  /**
   * To Handle the Template Filter.
   */
  private class TemplateObjRefDataType extends ListOfObjRefDataType
  {
    int classId;

    public TemplateObjRefDataType(Data data, ObjRefDataType dt, int classId)
      throws InvalidPropertyException
    {
      super(data, dt);
      this.classId = classId;
    }

    /**
     * Writes the chosen template into the wrapped reference only when it differs. A non-blank
     * option replaces a current value that is empty, has a different name (compared exactly) or a
     * different reference (compared ignoring case), and a blank option clears a reference that is
     * set. A change fires the value-change event, which reaches stateChanged. Example: current
     * T1/ref1 and option T1/REF1 give no change, and the method returns false.
     */
    @Override
    public boolean setData(Option option)
    {
      String newItemName;
      String newObjRef;
      ObjRef currentObject = null;
      // The wrapped cell's current reference, which the option is compared against.
      ObjRef objRef = this.dt.getDomainData().getObjref();

      if (!option.getDisplayValue().isEmpty())
      {
        newItemName = ((Data)option.getValue()).getObjref()
          .getItemName();
        newObjRef = ((Data)option.getValue()).getObjref()
          .getObjRef();
        if ((objRef.getObjRef() == null
          || objRef.getObjRef().isEmpty()
          || !objRef.getItemName().equals(newItemName)
          || !objRef.getObjRef().equalsIgnoreCase(newObjRef)))
        {
          currentObject = new ObjRef();
          currentObject.setItemName(newItemName);
          currentObject.setObjRef(newObjRef);
        }
      }
      else
      {
        if (objRef.getObjRef() != null && !objRef.getObjRef().isEmpty())
        {
          currentObject = new ObjRef();
        }
      }
      if (null != currentObject)
      {
        this.dt.getDomainData().setObjref(currentObject);
        this.dt.fireValueChangeEvent();
        return true;
      }
      return false;
    }
  }

  /**
   * Applies the selected integration to the wrapped ObjRefDataType.
   */
  private class IntegrationObjRefDataType extends ListOfObjRefDataType
  {
    /**
     * NAE whose integrations are searched when an option is applied.
     */
    ObjRef naeObjRef;

    public IntegrationObjRefDataType(Data data, ObjRefDataType dt,
      ObjRef naeObjRef) throws InvalidPropertyException
    {
      super(data, dt);
      this.naeObjRef = naeObjRef;
    }

    /**
     * Looks up the option's display name among the NAE's integrations and stores that
     * integration's reference when it differs from the cell's. When several integrations share the
     * name, each is applied in turn, so the last match ends up stored. It returns true and fires a
     * value change only when the cell changed.
     */
    @Override
    public boolean setData(Option option)
    {
      boolean changed = false;
      for (Node childNode : controller.getIntegrations(naeObjRef))
      {
        if (childNode.getItemName().equals(option.getDisplayValue()))
        {
          Data data = dt.getDomainData();
          ObjRef objRef = new ObjRef();
          objRef.setObjRef(childNode.getReference());
          objRef.setItemName(childNode.getItemName());
          if (!data.getObjref().equals(objRef))
          {
            data.setObjref(objRef);
            changed = true;
          }
        }
      }

      if (changed)
      {
        dt.fireValueChangeEvent();
      }

      return changed;
    }
  }

  /**
   * Applies the selected NAE to the wrapped ObjRefDataType.
   */
  private class NaeObjRefDataType extends ListOfObjRefDataType
  {
    public NaeObjRefDataType(Data data, ObjRefDataType dt)
      throws InvalidPropertyException
    {
      super(data, dt);
    }

    /**
     * A blank option clears the NAE when one is set; otherwise the option's Data reference is
     * matched by equals against the controller's NAEs and stored if it differs. An option whose
     * value is not Data is compared against null and matches nothing. It returns true and fires a
     * value change only when the cell changed.
     */
    @Override
    public boolean setData(Option option)
    {
      Data optionData = null;
      boolean changed = false;

      if ((option.getDisplayValue().isEmpty()) &&
        (dt.getDomainData().getObjref().getItemName() != null) &&
        (!dt.getDomainData().getObjref().getItemName().isEmpty()))
      {
        changed = true;
        dt.getDomainData().setObjref(new ObjRef());
      }
      else
      {
        for (ObjRef childRef : controller.getNaes())
        {
          if (option.getValue() instanceof Data)
          {
            optionData = (Data)option.getValue();
          }

          if (childRef.equals(optionData == null ? null : optionData
            .getObjref()))
          {
            Data data = dt.getDomainData();
            if (!data.getObjref().equals(childRef))
            {
              data.setObjref(childRef);
              changed = true;
            }
          }
        }
      }

      if (changed)
      {
        dt.fireValueChangeEvent();
      }

      return changed;
    }
  }

  /**
   * Offers the object references of a value list as options while the
   * selection is kept in the wrapped ObjRefDataType.
   */
  private abstract class ListOfObjRefDataType extends ListOfDataType
  {
    /**
     * Cell value that selections are written into and that the current text and modified state are
     * read from.
     */
    ObjRefDataType dt;

    public ListOfObjRefDataType(Data data, ObjRefDataType dt)
      throws InvalidPropertyException
    {
      super(data, null);
      this.dt = dt;
    }

    /**
     * One option per entry of the value list, in list order, so a blank reference placed at index
     * 0 comes first.
     */
    @Override
    public Option[] getOptions()
    {
      DataType[] lovDt = getDataTypes();
      Option[] options = new Option[lovDt.length];
      int i = 0;
      for (DataType type : lovDt)
      {
        options[i++] = type.getOptionData();
      }
      return options;
    }

    /**
     * Pairs the wrapped cell's text with its domain data, so the combo box can select the entry
     * matching the current value.
     */
    @Override
    public Option getOptionData()
    {
      return new Option(getData(), dt.getDomainData());
    }

    @Override
    public String getData()
    {
      return (dt != null) ? dt.getData() : null;
    }

    /**
     * Modification is tracked on the wrapped cell, not on this list.
     */
    @Override
    public boolean isModified()
    {
      return dt.isModified();
    }
  }

  /**
   * Device-type combo box whose options come from the controller for one integration reference, as
   * found by the cell editor; an empty reference is passed on unchanged.
   */
  private class ClassIDFilteredComboBox extends FilteredDataTypeComboBox
  {
    String integrationRef;

    public ClassIDFilteredComboBox(boolean isEditable, String integrationRef)
    {
      super(isEditable);
      this.integrationRef = integrationRef;
    }

    /*
     * Fills the options with the device types of the given integration.
     */
    @Override
    public void setDataType(DataType theDt, boolean isLocked,
      boolean isEditable)
    {
      if (theDt == null)
      {
        return;
      }

      // The old items are dropped and the model is replaced on every call, so the list reflects
      // the current integration.
      removeAllItems();
      dataType = theDt;

      Option[] optionData = controller
        .getDeviceTypesForIntegration(integrationRef);

      setModel(new DefaultComboBoxModel(optionData));

      // If the selection fails, the error and the data text are logged, and the box keeps its new
      // options.
      try
      {
        updateComboboxSelection(dataType.getOptionData());
      }
      catch (Exception e)
      {
        logger
          .error("Unable to set FilteredDataTypeComboBox selection: " + e
            .getMessage());
        logger.error("DataType data='" + dataType.getData() + "'");
      }

      setToolTipText(theDt.getToolTipText());

    }
  }

  /**
   * Label that replaces reserved characters in the text with '>'.
   */
  private class SpaceLabel extends DataTypeLabel
  {

    /**
     * Each character among @ . ? * # [ ] " ' : \ / < > | and the comma becomes '>'; for example,
     * a.b:c becomes a>b>c.
     */
    @Override
    public void setText(String text)
    {

      String escapedText = text.replaceAll(
        "[@\\.\\?\\*#\\[\\]\"\\':\\\\/<>|,]", ">");
      super.setText(escapedText);

    }
  }

  // show only the columns relevant to the selected view mode
  @SuppressWarnings("unchecked")
  void hideColumns()
  {
    // Starts with all columns shown, so the header grouping and the fixed indexes below apply to
    // the full column set; the hiding for each view mode is then added on top. Columns are
    // addressed by model index.
    TableColumnChooser.showAllColumns(fieldControllerTable);

    setupTableColumnHeaders();

    // Model columns 23 to 25 are hidden in every mode.
    TableColumnChooser.hideColumn(fieldControllerTable, 25);
    TableColumnChooser.hideColumn(fieldControllerTable, 24);
    TableColumnChooser.hideColumn(fieldControllerTable, 23);

    if (!showRACdata)
    {
      TableColumnChooser.hideColumn(fieldControllerTable, 2);
      TableColumnChooser.hideColumn(fieldControllerTable, 4);
    }

    // A null combo box or a null selection, as can happen during setupTable, falls to the
    // definition branch.
    TableModel model = fieldControllerTable.getModel();
    if (model != null)
    {
      // Any selected mode other than DEFINITION, compared by identity, leaves only column 0,
      // column 22, columns 2 and 4 when showRACdata is true, and that mode's parameter columns.
      if ((viewModeComboBox != null) && (viewModeComboBox.getSelectedItem() != null)
        && (viewModeComboBox.getSelectedItem() != ViewModeOption.DEFINITION))
      {
        // hide non-related columns
        TableColumnChooser.hideColumn(fieldControllerTable, 1);
        TableColumnChooser.hideColumn(fieldControllerTable, 3);
        TableColumnChooser.hideColumn(fieldControllerTable, 5);
        TableColumnChooser.hideColumn(fieldControllerTable, 6);
        TableColumnChooser.hideColumn(fieldControllerTable, 7);
        TableColumnChooser.hideColumn(fieldControllerTable, 8);
        TableColumnChooser.hideColumn(fieldControllerTable, 9);
        TableColumnChooser.hideColumn(fieldControllerTable, 10);
        TableColumnChooser.hideColumn(fieldControllerTable, 11);
        TableColumnChooser.hideColumn(fieldControllerTable, 12);
        TableColumnChooser.hideColumn(fieldControllerTable, 13);
        TableColumnChooser.hideColumn(fieldControllerTable, 14);
        TableColumnChooser.hideColumn(fieldControllerTable, 15);
        TableColumnChooser.hideColumn(fieldControllerTable, 16);
        TableColumnChooser.hideColumn(fieldControllerTable, 17);
        TableColumnChooser.hideColumn(fieldControllerTable, 18);
        TableColumnChooser.hideColumn(fieldControllerTable, 19);
        TableColumnChooser.hideColumn(fieldControllerTable, 20);
        TableColumnChooser.hideColumn(fieldControllerTable, 21);

        // hide all parameter columns
        for (int modelCol = 25; modelCol < model.getColumnCount(); modelCol++)
        {
          TableColumnChooser.hideColumn(fieldControllerTable, modelCol);
        }

        // show the parameters of the selected view
        List recognizedParameters = RapidArchiveController
          .getParameterColumns((ViewModeOption)viewModeComboBox
            .getSelectedItem());
        // The parameter-column lookup needs the unwrapped field-controller model; if none is
        // found, no parameter column is shown.
        TableModel tableModel = model;
        while ((!(tableModel instanceof RapidArchiveFieldControllerModel)) &&
          (tableModel instanceof TableModelWrapper))
        {
          tableModel = ((TableModelWrapper)tableModel).getActualModel();
        }
        if (tableModel instanceof RapidArchiveFieldControllerModel)
        {
          RapidArchiveFieldControllerModel raModel = (RapidArchiveFieldControllerModel)tableModel;
          for (Pair param : (List<Pair>)recognizedParameters)
          {
            // -1 means the parameter has no column in this model, so it is skipped.
            int col = raModel.getParameterColumn(param);
            if (col != -1)
            {
              TableColumnChooser.showColumn(fieldControllerTable, col, -1);
            }
          }
        }
      }
      else
      {
        // hide all parameter columns
        for (int modelCol = 25; modelCol < model.getColumnCount(); modelCol++)
        {
          TableColumnChooser.hideColumn(fieldControllerTable, modelCol);
        }
        // hide columns that have no data in any row
        for (int modelCol = 8; modelCol < 22; modelCol++)
        {
          // Each of model columns 8 to 21 is hidden when every row holds noDataObject; with no
          // rows at all, all of them are hidden.
          boolean empty = true;

          for (int modelRow = 0; modelRow < model.getRowCount(); modelRow++)
          {
            Object cellValue = model.getValueAt(modelRow, modelCol);
            if (!RapidArchiveFieldControllerModel.noDataObject
              .equals(cellValue))
            {
              empty = false;
              break;
            }
          }
          if (empty)
          {
            TableColumnChooser.hideColumn(fieldControllerTable, modelCol);
          }
        }
      }
    }
  }
}
