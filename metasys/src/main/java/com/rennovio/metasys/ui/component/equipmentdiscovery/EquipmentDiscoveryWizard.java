/*
 * Swing panel that builds a list of equipment from chosen devices, lets the user edit it in a
 * table and saves it, while a controller created in the constructor owns the data and does the
 * work. The constructor's order matters: first the table is built over the controller's model,
 * then the button, slider and message panels, and last the drop targets, which need the definition
 * field made in the button panel. Table model events keep Save enablement, the row count and the
 * selection current. Popup menus, buttons and the tolerance slider call into the controller after
 * ending any open cell edit. The inner renderer builds column-8 tooltips by fuzzy-matching the
 * supervisory device and the equipment against spaces trees held by the controller, and the many
 * viewer and printing methods give fixed answers.
 */
package com.rennovio.metasys.ui.component.equipmentdiscovery;

import com.rennovio.domain.core.ClassItem;
import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.ObjRef;
import com.rennovio.domain.core.ObjRefProp;
import com.rennovio.domain.core.Pair;
import com.rennovio.domain.core.StringProp;
import com.rennovio.domain.core.UniqueProp;
import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.domain.reference.FullyQualifiedReferenceFormatException;
import com.rennovio.domain.type.ColorDataType;
import com.rennovio.domain.type.DataTypeFactory;
import com.rennovio.domain.type.EnumDataType;
import com.rennovio.domain.type.ObjRefDataType;
import com.rennovio.domain.type.StringDataType;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.image.IconResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.ObjRefInterface;
import com.rennovio.framework.ui.component.BaseComponentFactorySingleton;
import com.rennovio.framework.ui.component.ComponentChangedListener;
import com.rennovio.framework.ui.component.DirectableComponent;
import com.rennovio.framework.ui.component.ObjectRefSelectionPane;
import com.rennovio.framework.ui.component.PrintableComponent;
import com.rennovio.framework.ui.component.View;
import com.rennovio.framework.ui.component.Viewer;
import com.rennovio.framework.ui.component.Visitable;
import com.rennovio.framework.ui.component.gov.DataTypeCellEditor;
import com.rennovio.framework.ui.component.gov.DataTypeCellEditorComponentMap;
import com.rennovio.framework.ui.component.gov.DataTypeCellRenderer;
import com.rennovio.framework.ui.component.table.FixedColumnTablePane;
import com.rennovio.framework.ui.component.table.TableUtilities;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.framework.ui.component.type.AttrRefDataTypeField;
import com.rennovio.framework.ui.component.type.CellEditorComponent;
import com.rennovio.framework.ui.component.type.DataTypeCellRendererComponentMap;
import com.rennovio.framework.ui.component.type.DataTypeComponent;
import com.rennovio.framework.ui.component.type.ObjRefDataTypeField;
import com.rennovio.framework.ui.component.viewer.ViewerDataModel;
import com.rennovio.framework.util.DataTypeUtilities;
import com.rennovio.framework.util.similarity.FuzzySearch;
import com.rennovio.framework.util.similarity.Match;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.TreeChangeNotificationReceiver;
import com.rennovio.metasys.ui.component.command.DefaultCVItemModel;
import com.rennovio.metasys.ui.component.event.RefreshTreeEvent;
import com.rennovio.metasys.ui.component.findandreplacewithsimpleexpressions.FindAndReplaceWithSimpleExpressions;
import com.rennovio.metasys.ui.component.findandreplacewithsimpleexpressions.IFindAndReplaceListener;
import com.rennovio.metasys.ui.component.gov.DefaultDTCEComponentMap;
import com.rennovio.metasys.ui.component.gov.DefaultDTCRComponentMap;
import com.rennovio.metasys.ui.laf.LAFUtilities;
import com.rennovio.metasys.util.NodeUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * Equipment discovery wizard.
 * 
 */
public class EquipmentDiscoveryWizard extends PrintableComponent implements Viewer, DirectableComponent, IEquipmentDefinitionAddable, TreeChangeNotificationReceiver {
    /**
     * Minimum row height.
     */
    private static final int MIN_ROW_HEIGHT = 24;
    /**
     * Minimum column width.
     */
    private static final int MIN_COLUMN_WIDTH = 80;
    /**
     * Equipment Discovery title.
     */
    private String title;
    /**
     * Controller.
     */
    private IEquipmentDiscoveryController controller;
    /**
     * Button panel.
     */
    private JPanel buttonPanel;
    /**
     * Message panel.
     */
    private JPanel messagePanel;
    /**
     * Slider Panel.
     */
    private JPanel sliderPanel;
    /**
     * Message text
     */
    private JLabel messageText;
    /**
     * Row count text.
     */
    private JLabel rowCountText;
    /**
     * Add equipment button.
     */
    private JButton addButton = BaseComponentFactorySingleton.instance().createJciButton();
    /**
     * Remove equipment button.
     */
    private JButton removeButton = BaseComponentFactorySingleton.instance().createJciButton();
    /**
     * Save equipment button.
     */
    private JButton saveButton = BaseComponentFactorySingleton.instance().createJciButton();
    /**
     * Spaces name match tolerance panel's close button.
     */
    private JButton sliderCloseButton = BaseComponentFactorySingleton.instance().createJciButton();
    /**
     * Spaces name match tolerance JSlider's model.
     */
    private DefaultBoundedRangeModel sliderModel = createSliderModel();
    /**
     * Spaces name match tolerance JSlider.
     */
    private JSlider slider = BaseComponentFactorySingleton.instance().createJciSlider(sliderModel);
    /**
     * Select equipment definition.
     */
    private ObjRefDataTypeField selectDefinitionObjRef;
    /**
     * Add icon.
     */
    private static Icon addIcon = IconResources.getIcon("datafilter.add");
    /**
     * Remove icon.
     */
    private static Icon removeIcon = IconResources.getIcon("datafilter.remove");
    /**
     * "X" icon for the slider close button.
     */
    private static Icon sliderCloseIcon = IconResources.getIcon("common.smallXred");
    /**
     * Equipment table.
     */
    private FixedColumnTablePane equipmentTable;
    /**
     * Data type cell editor.
     */
    DataTypeCellEditor dtCellEditor;
    /**
     * Data type cell renderer.
     */
    DataTypeCellRenderer dtCellRenderer;
 
    
    
    /**
     * Shared by the inner renderer's error and debug paths, which log through this class's logger
     * instead of throwing out of painting.
     */
    private static Logger logger = Logger.getLogger(EquipmentDiscoveryWizard.class);
    
    /**
     * Constructor.
     */
    public EquipmentDiscoveryWizard() {
        title = LangStringResources.getString("equipmentDiscovery.title");
        // The controller is created before anything else because setupTable takes its table model
        // from it, and every menu, button and listener built afterwards calls into this same
        // instance.
        controller = new EquipmentDiscoveryController();
        // setupTable must run before createUIComponents. That method adds equipmentTable to the
        // layout, and createButtonPanel ends by calling setEquipmentDefinition, which resizes the
        // table's columns.
        setupTable();
        createUIComponents();
        // Drop targets come last because some of them attach to the children of
        // selectDefinitionObjRef, which exists only once createButtonPanel has run.
        setupDropTargets();
    }

    /**
     * Set up the table displaying equipment.
     */
    private void setupTable() {
        EquipmentDiscoveryModel model = controller.getModel();
        // Every model change re-validates to enable or disable Save and refreshes the row count.
        // equipmentTable is assigned a few lines below, and the listener reads that field only
        // when an event arrives, not when it is registered.
        model.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                saveButton.setEnabled(controller.validate());
                setRowCountMessage(controller.getModel().getRowCount());
                // For inserts, the new rows become the whole selection. For example, adding three
                // rows to a ten-row table fires first row 10 and last row 12, so rows 10 to 12 end
                // up selected.
                if (e.getSource() instanceof TableModel && e.getType() == TableModelEvent.INSERT) {
                    equipmentTable.getDataTable().clearSelection();
                    equipmentTable.getDataTable().setRowSelectionInterval(e.getFirstRow(), e.getLastRow());
                }
            }
        });

        //set up the equipment table with controller model
        equipmentTable = new FixedColumnTablePane(model);
        controller.setupColumnNames();
        
        
        // A custom header is installed so that each column can show its own tooltip, taken from
        // the model's tooltip list.
        final JTableHeader tableHeader = new JTableHeader(equipmentTable.getDataTable().getColumnModel()) {
            @Override
            public String getToolTipText(MouseEvent e) {
                Point p = e.getPoint();
                int index = columnModel.getColumnIndexAtX(p.x);
                if (index >= 0) {
                    // getColumnIndexAtX gives a view index, or -1 past the last column. Converting
                    // it to the model index keeps the tooltip tied to the model column, and the
                    // size check returns no tooltip for a column without an entry.
                    int realIndex = columnModel.getColumn(index).getModelIndex();
                    if (realIndex >= 0 && realIndex < controller.getModel().getTableColumnToolTips().size()) {
                        return controller.getModel().getTableColumnToolTips().get(realIndex);
                    }
                }
                return null;
            }

        };

        // Because the header is replaced here, the mouse listener below is attached to the new
        // header object and not to the one the table created.
        equipmentTable.getDataTable().setTableHeader(tableHeader);
        //Add listener to the table header, when right click on the header, bring up a popup menu
        equipmentTable.getDataTable().getTableHeader().addMouseListener(new MouseAdapter() {

            // The menu depends on the model column under the pointer. Point columns from 9 up get
            // rediscover and clear, column 8 gets space rediscovery and clearing of serving, and
            // columns 6 and 7 get find and replace. Any other column shows no menu.
            public void displayPopup(MouseEvent e) {
                Point p = e.getPoint();
                int index = equipmentTable.getDataTable().getColumnModel().getColumnIndexAtX(p.x);
                if (index >= 0) {
                    final int column = equipmentTable.getDataTable().getColumnModel().getColumn(index).getModelIndex();
                    controller.getModel();
                    // Point columns start at model column 9.
                    if (column >= 0 && column < controller.getModel().getTableColumnToolTips().size() && column >= 9) {
                        JPopupMenu menu = new JPopupMenu();
                        menu.add(new AbstractAction(LangStringResources.getString("equipmentDiscovery.rediscoverPointsMenu")) {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                // Each action first ends any active cell edit, so the value being
                                // typed reaches the model before the controller reads or rewrites
                                // the column.
                                if (equipmentTable.getDataTable().getCellEditor() != null) {
                                    equipmentTable.getDataTable().getCellEditor().stopCellEditing();
                                }
                                // The controller takes a zero-based point index. For example,
                                // model column 11 asks for point 2.
                                controller.rediscoverEquipment(column - 9);
                            }
                        });
                        menu.add(new AbstractAction(LangStringResources.getString("equipmentDiscovery.clearcolumnmenu")) {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                if (equipmentTable.getDataTable().getCellEditor() != null) {
                                    equipmentTable.getDataTable().getCellEditor().stopCellEditing();
                                }
                                // Clearing passes the model column itself, not the point index,
                                // with an empty string as the new value of every cell.
                                controller.updateColumn(column, "");
                            }
                        });
                        menu.show(e.getComponent(), p.x, p.y);
                    }
                    else if (column == 8) {
                        JPopupMenu menu = new JPopupMenu();
                        menu.add(new AbstractAction(LangStringResources.getString("equipmentDiscovery.rediscoverSpacesMenu")) {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                if (equipmentTable.getDataTable().getCellEditor() != null) {
                                    equipmentTable.getDataTable().getCellEditor().stopCellEditing();
                                }
                                controller.rediscoverSpaces(null);
                                // The tolerance panel is shown after rediscovery, so the user can
                                // tune the match and start another pass from the slider.
                                toggleSpacesNameMatchTolerancePanel(true);
                            }
                        });
                        menu.add(new AbstractAction(LangStringResources.getString("equipmentDiscovery.clearcolumnmenu")) {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                if (equipmentTable.getDataTable().getCellEditor() != null) {
                                    equipmentTable.getDataTable().getCellEditor().stopCellEditing();
                                }
                                controller.clearServing();
                            }
                        });
                        menu.show(e.getComponent(), p.x, p.y);
                    }
                    else if (column == 6 || 
                        column == 7) {
                        JPopupMenu menu = new JPopupMenu();
                        // The selection is captured when the menu opens, and the in-selection
                        // search later walks these row indices even if the selection changes
                        // meanwhile.
                        final int[] rows = equipmentTable.getSelectedRows();                
                        menu.add(new AbstractAction(LangStringResources.getString("findandreplacewithsimpleexpressions.popupmenutext.findandreplace")) {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                if (equipmentTable.getDataTable().getCellEditor() != null) {
                                    equipmentTable.getDataTable().getCellEditor().stopCellEditing();
                                }
                                findAndReplace(column);
                            }
                        });
                        
                        // The in-selection entry is offered only while at least one row is
                        // selected.
                        if (rows.length > 0) {
                            menu.add(new AbstractAction(LangStringResources.getString("findandreplacewithsimpleexpressions.popupmenutext.findandreplaceinselection")) {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    if (equipmentTable.getDataTable().getCellEditor() != null) {
                                        equipmentTable.getDataTable().getCellEditor().stopCellEditing();
                                    }
                                    findAndReplaceInSelection(column, rows);
                                }
                            });
                        }
                        menu.show(e.getComponent(), p.x, p.y);
                    }
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Both press and release are checked because platforms differ in which of the two
                // events reports the popup trigger.
                if (e.isPopupTrigger()) {
                    displayPopup(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    displayPopup(e);
                }

            }

        });


        //Add listener to the table, when right click on a selected row, provides options to rediscover or remove the selected rows
        MouseAdapter rowMouseListener = new MouseAdapter() {

            // This listener is shared by the data table and the row header table, so
            // right-clicking either side of a selected row offers the same actions. The actions
            // work on the data table's selection.
            public void displayPopup(MouseEvent e) {
                Point p = e.getPoint();
                int index = equipmentTable.getDataTable().rowAtPoint(p);
                //only show the menu when the clicked row is part of the selection
                if (Arrays.binarySearch(equipmentTable.getDataTable().getSelectedRows(), index) >= 0) {
                    JPopupMenu menu = new JPopupMenu();
                    menu.add(new AbstractAction(LangStringResources.getString("equipmentDiscovery.rediscoverPointsMenu")) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (equipmentTable.getDataTable().getCellEditor() != null) {
                                equipmentTable.getDataTable().getCellEditor().stopCellEditing();
                            }
                            // The current selection is read when the item is chosen, not when the
                            // menu opened.
                            controller.rediscoverEquipment(equipmentTable.getDataTable().getSelectedRows());
                        }
                    });
                    menu.add(new AbstractAction(LangStringResources.getString("equipmentDiscovery.rediscoverSpacesMenu")) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (equipmentTable.getDataTable().getCellEditor() != null) {
                                equipmentTable.getDataTable().getCellEditor().stopCellEditing();
                            }
                            controller.rediscoverSpaces(equipmentTable.getDataTable().getSelectedRows());
                            toggleSpacesNameMatchTolerancePanel(true);
                        }
                    });

                    menu.add(new AbstractAction(LangStringResources.getString("equipmentDiscovery.removeEquipment")) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (equipmentTable.getDataTable().getCellEditor() != null) {
                                equipmentTable.getDataTable().getCellEditor().stopCellEditing();
                            }
                            // The same removal path as the Remove button, working on the rows
                            // selected at the moment the item is chosen.
                            controller.removeRow(equipmentTable.getDataTable().getSelectedRows());
                        }
                    });

                    menu.show(e.getComponent(), p.x, p.y);
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);
                final MouseEvent ev = e;
                if (e.isPopupTrigger()) {
                    displayPopup(ev);
                }

            }

            @Override
            public void mouseReleased(MouseEvent e) {
                super.mouseReleased(e);
                if (e.isPopupTrigger()) {
                    displayPopup(e);
                }

            }

        };

        equipmentTable.getDataTable().addMouseListener(rowMouseListener);
        equipmentTable.getRowHeaderTable().addMouseListener(rowMouseListener);

        // A press on the empty viewport area under the rows clears the selection, which also
        // disables Remove through the selection listener set up below.
        equipmentTable.getViewport().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);
                equipmentTable.getDataTable().clearSelection();
            }
        });
        //register a custom cell renderer and editor.
        DefaultDTCRComponentMap dtcrc = new DefaultDTCRComponentMap();
        DefaultDTCEComponentMap dtcec = new DefaultDTCEComponentMap();
        // The custom editor and renderer wrap the default data-type component maps. The inner
        // classes below add object-reference handling, the column-8 tooltip and the colouring
        // rules.
        dtCellEditor = new EquipDiscoveryCellEditor(dtcec);
        dtCellRenderer = new EquipDiscoveryCellRenderer(dtcrc);
      
        //renderer and editor work in edit mode
        dtCellEditor.setEditMode(true);
        dtCellRenderer.setEditMode(true);

        // The row header table uses them for every column class, but the data table uses them only
        // for columns that report DataType as their class.
        equipmentTable.getRowHeaderTable().setDefaultRenderer(Object.class, dtCellRenderer);
        equipmentTable.getRowHeaderTable().setDefaultEditor(Object.class, dtCellEditor);
        equipmentTable.getDataTable().setDefaultRenderer(DataType.class, dtCellRenderer);
        equipmentTable.getDataTable().setDefaultEditor(DataType.class, dtCellEditor);
        equipmentTable.getViewport().setBackground(this.getBackground());
        equipmentTable.getRowHeader().setBackground(this.getBackground());
        // Reordering is turned off, so the view positions that hideColumns addresses keep their
        // initial order.
        equipmentTable.setReorderingAllowed(false);
        equipmentTable.getRowHeaderTable().setEnabled(true);
        equipmentTable.getDataTable().setEnabled(true);
        equipmentTable.setRowSelectionAllowed(true);
        equipmentTable.setColumnSelectionAllowed(false);
        equipmentTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        equipmentTable.setMinColumnWidth(MIN_COLUMN_WIDTH);
        equipmentTable.getDataTable().setEnabled(true);
        equipmentTable.getRowHeaderTable().setEnabled(true);
        equipmentTable.setAlternatingRowColor(true);
        equipmentTable.setAutoSizeColumns(false);
        // Columns are sized to their content first. hideColumns has to follow, because the fit
        // would otherwise give the first five columns a width again.
        TableUtilities.sizeToFitTableColumn(equipmentTable.getRowHeaderTable(), true);
        TableUtilities.sizeToFitTableColumn(equipmentTable.getDataTable(), true);

        hideColumns();

        // Both tables get the same row height, so the rows on the two sides stay aligned.
        equipmentTable.getDataTable().setRowHeight(MIN_ROW_HEIGHT);
        equipmentTable.getRowHeaderTable().setRowHeight(MIN_ROW_HEIGHT);

        // On any selection change, both tables are pointed at the model that fired. After the
        // first event they share one selection model, so a row selected on one side is selected on
        // the other.
        ListSelectionListener rowSelectionListener = new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (e.getSource() instanceof ListSelectionModel) {
                    equipmentTable.getDataTable().setSelectionModel((ListSelectionModel) e.getSource());
                    equipmentTable.getRowHeaderTable().setSelectionModel((ListSelectionModel) e.getSource());
                }

                // Remove is enabled only while one or more rows are selected. It starts disabled
                // in createButtonPanel.
                removeButton.setEnabled(equipmentTable.getSelectedRows().length >= 1);
            }
        };
        equipmentTable.getRowHeaderTable().getSelectionModel().addListSelectionListener(rowSelectionListener);
        equipmentTable.getDataTable().getSelectionModel().addListSelectionListener(rowSelectionListener);
    }

    /**
     * Hide the first five columns of the data table.
     */
    private void hideColumns() {
        int hiddenWidth = 0;
        // Loops over view columns 0 to 4. Each one is squeezed to zero width so it stays in the
        // model but takes no space.
        for (int i = 0, size = 5; i < size; i++) {
            final TableColumn column = equipmentTable.getDataTable().getColumnModel().getColumn(i);
            // The minimum is set to zero before the maximum because TableColumn never lets the
            // maximum drop below the current minimum. In the opposite order, the zero maximum
            // would not stick.
            column.setMinWidth(hiddenWidth); //0
            column.setMaxWidth(hiddenWidth); //0
            column.setPreferredWidth(hiddenWidth); //0
            column.setWidth(hiddenWidth);
        }
    }
    
    
    /**
     * Deselect all equipment rows in the table.
     */
    public void deselectAllEquipmentRows(){
        equipmentTable.deselectAllRows();
    }

    /**
     * Run the Find and Replace Dialog for the specified column in the Data Table.
     * 
     * @param column column in the DataTable.
     */
    private void findAndReplace(final int column) {
       // The dialog drives the listener below: next hands out cell texts one at a time, and
       // replace writes into the cell last handed out.
       new FindAndReplaceWithSimpleExpressions(MetasysProperties.metasysFrame, true, new IFindAndReplaceListener() {
           final TableModel tm = equipmentTable.getTableModel();
           int currentRow = 0;
           // The row count is captured when the dialog opens, so rows added later are outside this
           // search.
           final int rowCount = equipmentTable.getTableModel().getRowCount();
           int index = 0;

           @Override
           public String next() {
               // Walks the column from top to bottom, and index keeps the row of the value just
               // returned. Cells whose class is not exactly StringDataType are skipped by
               // recursing once per skipped cell. For example, with text in rows 0 and 2 but not
               // row 1, the calls return row 0, then row 2, then null.
               if (currentRow < rowCount) {
                   final Object obj = tm.getValueAt(currentRow, column);
                   index = currentRow++;
                   // If not a string...move on..
                   if (obj.getClass() != StringDataType.class) {
                       return next();
                   }
                   return obj.toString();
               } else {
                   // start over
                   currentRow = 0;
                   return null;
               }
           }

           @Override
           public void replace(String replacement) {
               // An empty replacement is ignored, and an unchanged one writes nothing. Otherwise
               // the text is set and the value is flagged as modified, so the renderer paints it
               // with the modified background. The value is then stored back through setValueAt,
               // which lets the model notify its listeners.
               if (replacement.length() > 0) {
                   final Object obj = tm.getValueAt(index, column);
                   if (obj.getClass() != StringDataType.class) {
                       return;
                   }
                   final StringDataType strDT = (StringDataType) obj;
                   if (!strDT.getData().equals(replacement)) {
                       strDT.setData(replacement);
                       strDT.setModified(true);
                       tm.setValueAt(strDT, index, column);
                   }
               }
           }
       }); 
    }

    /**
     * Run the Find and Replace Dialog for the specified column in the Data Table within the selection.
     * 
     * @param column column in the DataTable.
     * @param rows selected rows to search in.
     */
    private void findAndReplaceInSelection(final int column, final int[] rows) {
        new FindAndReplaceWithSimpleExpressions(MetasysProperties.metasysFrame, true, new IFindAndReplaceListener() {
            final TableModel tm = equipmentTable.getTableModel();
            int currentRow = 0;
            // This is the same walk as in findAndReplace, except that currentRow and index are
            // positions in rows, mapped to table rows through rows[].
            final int rowCount = rows.length;
            int index = 0;

            @Override
            public String next() {
                if (currentRow < rowCount) {
                    // For example, with rows {4, 7} the first call reads table row 4 and leaves
                    // index at 0, so a replace right after that edits row 4.
                    final Object obj = tm.getValueAt(rows[currentRow], column);
                    index = currentRow++;
                    // If not a string...move on..
                    if (obj.getClass() != StringDataType.class) {
                        return next();
                    }
                    return obj.toString();
                } else {
                    // start over
                    currentRow = 0;
                    return null;
                }
            }

            @Override
            public void replace(String replacement) {
                if (replacement.length() > 0) {
                    // index is a position in rows, so rows[index] gives back the table row of the
                    // last value handed out.
                    final Object obj = tm.getValueAt(rows[index], column);
                    if (obj.getClass() != StringDataType.class) {
                        return;
                    }
                    final StringDataType strDT = (StringDataType) obj;
                    if (!strDT.getData().equals(replacement)) {
                        strDT.setData(replacement);
                        strDT.setModified(true);
                        tm.setValueAt(strDT, rows[index], column);
                    }
                }
            }
        }); 
    }
    
    /**
     * Set up the drop targets for allowing NavNodes to be dragged and dropped
     */
    protected void setupDropTargets() {
        // One listener, bound to the controller and this wizard, serves every drop target. A drop
        // on the table, its headers, its viewports or the definition field is handled the same
        // way.
        EquipmentDiscoveryDropTargetListener dropTargetListener = new EquipmentDiscoveryDropTargetListener(controller, this);
        new DropTarget(equipmentTable.getRowHeader(), dropTargetListener);
        new DropTarget(equipmentTable.getViewport(), dropTargetListener);
        new DropTarget(equipmentTable.getRowHeaderTable(), dropTargetListener);
        new DropTarget(equipmentTable.getRowHeaderTable().getTableHeader(), dropTargetListener);
        new DropTarget(equipmentTable.getDataTable(), dropTargetListener);
        new DropTarget(equipmentTable.getDataTable().getTableHeader(), dropTargetListener);
        // Only the children the definition field has at this point get targets, which is why this
        // method needs createButtonPanel to have run.
        for (Component c : selectDefinitionObjRef.getComponents()) {
            new DropTarget(c, dropTargetListener);
        }
    }
    /**
     * Create UI components.
     */
    private void createUIComponents() {
        // Layout: the button strip at the top, the table in the centre taking the spare space, and
        // the message line at the bottom.
        setLayout(new BorderLayout());

        createButtonPanel();
        add(buttonPanel, BorderLayout.NORTH);

        add(equipmentTable, BorderLayout.CENTER);

        
        // ToolTipManager.sharedInstance is shared by all Swing components in the application, so
        // showing tooltips at once and keeping them for ten seconds applies beyond this panel. It
        // lets the header and column-8 tooltips appear without delay.
        ToolTipManager.sharedInstance().setInitialDelay(0);
        ToolTipManager.sharedInstance().setDismissDelay(10000);
        
        // The message panel is created last, after the table exists. Until then rowCountText is
        // null, which is why setRowCountMessage checks for it.
        createMessagePanel();
        add(messagePanel, BorderLayout.SOUTH);
    }

    /**
     * Create the bottom message panel as a GridBagLayout.
     */
    private void createMessagePanel() {
        messagePanel = new JPanel(new BorderLayout());
        // The BorderLayout given to the constructor is replaced at once by GridBagLayout.
        messagePanel.setLayout(new GridBagLayout());
        messageText = new JLabel();
        rowCountText = new JLabel();

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridy = 0;

        //Message text on the left
        gbc.gridx = 0;
        // A weight of 1.0 gives all spare width to the message, which pushes the row count to the
        // right edge. The row count's weight of 0 keeps it at its preferred width.
        gbc.weightx = 1.0d;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.insets = new Insets(0, 5, 0, 0);
        messagePanel.add(messageText, gbc);

        //Row count on the right
        gbc.gridx = 1;
        gbc.weightx = 0.0d;
        gbc.insets = new Insets(0, 0, 0, 5);
        gbc.anchor = GridBagConstraints.LINE_END;
        messagePanel.add(rowCountText, gbc);
    }

    /**
     * Set the message text.
     * 
     * @param message message
     */
    public void setStatusMessage(String message) {
        messageText.setText(message);
    }

    /**
     * Get the current status message
     * 
     * @return current message
     */
    public String getStatusMessage() {
        return messageText.getText();
    }

    /**
     * Set the total row count message.
     * 
     * @param count total row count
     */
    private void setRowCountMessage(int count) {
        // Covers the time during which table events arrive before the message panel exists. The
        // text is the localized label, a space and the number, for example the label followed by "
        // 12".
        if (rowCountText != null) {
            rowCountText.setText(LangStringResources.getString("equipmentDiscovery.rowcount") + " " + count);
        }
    }

    /**
     * Create top panel.
     */
    private void createButtonPanel() {
        //top panel
        buttonPanel = new JPanel(new BorderLayout(3, 0));
        buttonPanel.setAlignmentY(Component.CENTER_ALIGNMENT);

        // Buttons and the definition field flow from the left, and the tolerance panel sits on the
        // right of the same strip.
        JPanel leftOfButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
        JPanel rightOfButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 1));

        //Select definition label and objref
        JPanel buttonSubPanel = new JPanel(new BorderLayout());
        buttonSubPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        addButton.setMaximumSize(new Dimension(25, 25));
        addButton.setMargin(new Insets(0, 0, 0, 0));
        addButton.setIcon(addIcon);
        addButton.setToolTipText(LangStringResources.getString("equipmentDiscovery.add.tooltip"));
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {

                // The device chooser starts at the site of the selected definition when there is
                // one, and otherwise at the current equipment site.
                String equipSiteReference = controller.getCurrentDefnSiteReference();
                if (equipSiteReference == null || equipSiteReference.isEmpty()) {
                    equipSiteReference = controller.getCurrentEquipSiteReference();
                }
                final ObjectRefSelectionPane objRefSelectionPane = MetasysComponentFactory.instance().createObjectRefSelectionPane(equipSiteReference);
                objRefSelectionPane.showClearButtonOnDialog(false);
                objRefSelectionPane.setTitle(LangStringResources.getString("equipmentDiscovery.add.objrefselection"));
                // The chooser is filtered to field devices, supervisory devices, trunk integrations and class 176.
                List<Integer> classIds = new ArrayList<Integer>();
                classIds.addAll(NodeUtil.getFieldDeviceClassIds());
                classIds.addAll(NodeUtil.getSupervisoryDeviceTypes());
                classIds.addAll(NodeUtil.getIntegrationClassIds(NodeUtil.TRUNK_INTEGRATION));
                classIds.add(Integer.valueOf(176));
                //filter is based on device type
                NavNode[] result = objRefSelectionPane.showMultipleObjectSelectionDialogWithShowFilter(classIds, false);
                if (result != null && result.length >= 1) {
                    controller.addRow(result);
                }
            }
        });
        removeButton.setMaximumSize(new Dimension(25, 25));
        removeButton.setMargin(new Insets(0, 0, 0, 0));
        removeButton.setIcon(removeIcon);
        removeButton.setToolTipText(LangStringResources.getString("equipmentDiscovery.remove.tooltip"));
        // Starts disabled, and the row selection listener enables it once rows are selected.
        removeButton.setEnabled(false);
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Edits in both tables are ended before removal, so a pending value is committed
                // and no editor stays open on a row being removed.
                if (equipmentTable.getDataTable().isEditing()) {
                    equipmentTable.getDataTable().getCellEditor().stopCellEditing();
                }
                if (equipmentTable.getRowHeaderTable().isEditing()) {
                    equipmentTable.getRowHeaderTable().getCellEditor().stopCellEditing();
                }
                controller.removeRow(equipmentTable.getDataTable().getSelectedRows());
            }
        });
        selectDefinitionObjRef = new ObjRefDataTypeField() {
            // When the current equipment site reference ends in "$site", the definition chooser is
            // rooted at the host's definitions folder. The text before the first ':' is taken as
            // the host and the root becomes host:host/definitions, so "srv:srv/Site$site" gives
            // "srv:srv/definitions". Any other reference opens the chooser without a root.
            protected ObjectRefSelectionPane createObjRefSelectionPane() {
                // Get reference for the current equipment site.
                String refString = controller.getCurrentEquipSiteReference();
                ObjectRefSelectionPane objectRefSelectionPane;
                if (refString.endsWith("$site")) {
                    String hostRef = refString.substring(0, refString.indexOf(':'));
                    StringBuffer defReference = new StringBuffer(hostRef);
                    defReference.append(':').append(hostRef).append('/').append("definitions");
                    objectRefSelectionPane = BaseComponentFactorySingleton.instance().createObjectRefSelectionPane(defReference.toString());
                }
                else {
                    objectRefSelectionPane = BaseComponentFactorySingleton.instance().createObjectRefSelectionPane();
                }
                return objectRefSelectionPane;
            }

            @Override
            protected void jbInit() throws Exception {
                // The selection button is resized only after the base initialisation has run.
                super.jbInit();
                objRefSelectionButton.setPreferredSize(new Dimension(24, 24));
            }
        };

        // This is called before the change listener is added. It puts a nil reference into the new
        // field and, through updateEquipmentDefinition, clears the controller's definition and
        // lays out the table built earlier in setupTable.
        this.setEquipmentDefinition(null);
        selectDefinitionObjRef.setPreferredSize(new Dimension(200, 25));
        selectDefinitionObjRef.addObjRefChangeListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A user pick arrives as the field's data type, which must implement
                // ObjRefInterface. Its NavNode goes to the controller, and the table is laid out
                // again for the new definition.
                ObjRefDataTypeField comp = (ObjRefDataTypeField) e.getSource();
                NavNode navNode = ((ObjRefInterface) comp.getDataType()).getObjRef();
                updateEquipmentDefinition(navNode);
            }
        });
        saveButton.setMargin(new Insets(4, 12, 4, 25));
        saveButton.setText(LangStringResources.getString("equipmentDiscovery.save"));
        saveButton.setToolTipText(LangStringResources.getString("equipmentDiscovery.save.tooltip"));
        saveButton.setAlignmentX(Component.RIGHT_ALIGNMENT);
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Ends the current edit so that validation sees the value being typed.
                if (equipmentTable.getDataTable().isEditing()) {
                    equipmentTable.getDataTable().getCellEditor().stopCellEditing();
                }
                // A failed validation disables Save instead of saving. The table model listener
                // enables it again once a later change validates.
                if (!controller.validate()) {
                    saveButton.setEnabled(false);
                } else {
                    controller.saveEquipment(true);
                }
            }
        });
        leftOfButtonPanel.add(saveButton);
        leftOfButtonPanel.add(addButton);
        leftOfButtonPanel.add(removeButton);
        buttonSubPanel.add(selectDefinitionObjRef);
        leftOfButtonPanel.add(buttonSubPanel);

       //Spaces Name Match Tolerance Slider
        JLabel widgetName = new JLabel(LangStringResources.getString("equipmentDiscovery.fuzzySearchTolerance.sliderName"));
        // The label starts with the stored tolerance and is kept in step with the slider by the
        // listener below.
        final JLabel sliderValueLabel = new JLabel(getSliderDisplayValue());
        // Set a preferred size on the Label, so it will not resize the panel automatically.
        sliderValueLabel.setPreferredSize(new Dimension(35, 20));
        
        // Each slider move stores value/100 as the global fuzzy search tolerance and updates the
        // label, so 75 becomes 0.75 and "75%". Space rediscovery runs only once the drag ends,
        // when getValueIsAdjusting is false, not on every intermediate value.
        slider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                JSlider slider = (JSlider)e.getSource();
                FrameworkProperties.setFuzzySearchTolerance((float) (slider.getValue() / 100.0));
                sliderValueLabel.setText(getSliderDisplayValue());
                
                if (!slider.getValueIsAdjusting()) {
                    // Rediscover spaces for the selected rows, or for all rows when none is selected.
                    if (equipmentTable.getDataTable() == null || equipmentTable.getDataTable().getSelectedRows().length == 0) {
                        controller.rediscoverSpaces(null);
                    }
                    else {
                        controller.rediscoverSpaces(equipmentTable.getDataTable().getSelectedRows());
                    }
                }
            }});
        
        slider.setToolTipText(LangStringResources.getString("equipmentDiscovery.fuzzySearchTolerance.sliderTooltip"));
        slider.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
        sliderPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        sliderPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        // Separate JPanels for the slider's name, value display and the slider itself.
        JPanel sliderNameJp = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        sliderNameJp.setLayout(new BoxLayout(sliderNameJp, BoxLayout.Y_AXIS));
        sliderNameJp.add(widgetName);
        
        JPanel sliderJp = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        sliderJp.setLayout(new BoxLayout(sliderJp, BoxLayout.Y_AXIS));
        // The percentage value display is stacked above the slider.
        JPanel percentNumValueJp = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        JPanel spacesSliderJp = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        percentNumValueJp.add(sliderValueLabel);
        spacesSliderJp.add(slider);
        sliderJp.add(percentNumValueJp);
        sliderJp.add(spacesSliderJp);
        
        sliderCloseButton.setMaximumSize(new Dimension(25, 25));
        sliderCloseButton.setMargin(new Insets(0, 0, 0, 0));
        sliderCloseButton.setIcon(sliderCloseIcon);
        sliderCloseButton.setToolTipText(LangStringResources.getString("equipmentDiscovery.fuzzySearchTolerance.closeButtonTooltip"));
        sliderCloseButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                toggleSpacesNameMatchTolerancePanel(false);
            }
        });
        
        // Add all the components into the main slider JPanel.
        sliderPanel.add(sliderNameJp);
        sliderPanel.add(sliderJp);
        sliderPanel.add(sliderCloseButton);
        rightOfButtonPanel.add(sliderPanel);
        // The panel starts hidden and appears after a space rediscovery chosen from a popup menu.
        toggleSpacesNameMatchTolerancePanel(false);
        
        buttonPanel.add(leftOfButtonPanel, BorderLayout.WEST);
        buttonPanel.add(rightOfButtonPanel, BorderLayout.EAST);
    }

    /**
     * Toggles the visiblity of the Spaces Name Match Tolerance Panel.
     * When the panel is shown, its border is highlighted for one second.
     * 
     * @param isVisible boolean to determine if panel should be visible or not.
     */
    private void toggleSpacesNameMatchTolerancePanel(boolean isVisible) {
    
        // Showing does nothing when the panel is already visible, so repeated calls do not restart
        // the highlight. On first show the border turns blue, and a one-shot Swing timer restores
        // black on the event thread after 1000 ms.
        if (isVisible) {

            if (!sliderPanel.isVisible()) {
                sliderPanel.setVisible(true);
                sliderPanel.setBorder(BorderFactory.createLineBorder(Color.BLUE));
                final Timer timer = new Timer(1000, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {              
                        sliderPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
                    }
                });
                timer.setRepeats(false);
                timer.start();
            }
            
        }
        else { // not visible.
            
            // Hiding happens whether or not the panel is currently shown.
            sliderPanel.setVisible(false);
        }
    }
    
    /**
     * Returns the string that will be shown for the Spaces Name Match Tolerance slider value display.
     * @return the tolerance as a whole percentage, e.g. "80%"
     */
    private String getSliderDisplayValue() {
        // The cast truncates, so a tolerance of 0.756 shows as "75%".
        return String.valueOf((int) (FrameworkProperties.getFuzzySearchTolerance() * 100)).concat("%");
    }
    
    /**
     * Initialize Spaces Name Match Tolerance Slider Model.
     * @return model ranging from 0 to 100, set to the current tolerance
     */
    private DefaultBoundedRangeModel createSliderModel() {
        DefaultBoundedRangeModel brm = new DefaultBoundedRangeModel();
        // The arguments are value, extent 0, minimum 0, maximum 100 and not adjusting, so a
        // tolerance of 0.8 starts the slider at 80. This runs from a field initializer, before the
        // constructor body. DefaultBoundedRangeModel widens its bounds rather than clamping when
        // the value lies outside them.
        brm.setRangeProperties((int) (FrameworkProperties.getFuzzySearchTolerance() * 100), 0, 0, 100, false);
        return brm;
    }

    /**
     * Sets the equipment definition.
     * 
     * @param equipmentDefinition equipment definition
     */
    @Override
    public void setEquipmentDefinition(NavNode equipmentDefinition) {

        // Builds the description of an object-reference field limited to a single class, with a
        // 256-character string part, and then fills in the reference itself.
        Data data = new Data();
        UniqueProp uniqueProp = new UniqueProp();
        ObjRefProp objRefProp = new ObjRefProp();
        ClassItem[] classItem = new ClassItem[1];
        classItem[0] = new ClassItem();
        // Equipment definition class id.
        classItem[0].setId(807);
        objRefProp.setClassItem(classItem);
        uniqueProp.setObjrefProp(objRefProp);
        StringProp stringProp = new StringProp();
        stringProp.setSize(256);
        uniqueProp.setStringProp(stringProp);
        data.setUniqueProp(uniqueProp);


        ObjRef objref = new ObjRef();
        // A reference is filled in only for a non-null node with a non-empty reference and class
        // 807. Anything else, null included, produces a nil reference.
        if (equipmentDefinition != null && equipmentDefinition.getReference() != null &&
            !equipmentDefinition.getReference().isEmpty() && equipmentDefinition.getClassId() == 807) {
            objref.setObjRef(equipmentDefinition.getReference());
            objref.setItemName(equipmentDefinition.getName());
        }
        else {
            objref.setNil(Integer.valueOf(1));
        }
        data.setObjref(objref);

        // Marked configurable and writable so that the field lets the user choose a definition.
        DataType dataType = DataTypeFactory.getDataType(data);
        dataType.setConfigurable(true);
        dataType.setWritable(true);
        selectDefinitionObjRef.setDataType(dataType, true, true);
        
        // The controller receives the node as passed, even when it failed the check above and the
        // field shows nil.
        updateEquipmentDefinition(equipmentDefinition);
    }
    
    /**
     * Updates the equipment definition and resizes the table.
     * 
     * @param newEquipmentDefinition new equipment definition
     */
    private void updateEquipmentDefinition(NavNode newEquipmentDefinition) {
        // After the controller call, every layout step repeats what setupTable did: widths are
        // re-fitted, the first five columns are hidden again because the fit gives them width, and
        // the row heights are reset.
        controller.updateEquipmentDefinitionReference(newEquipmentDefinition);
        TableUtilities.sizeToFitTableColumn(equipmentTable.getDataTable(), true);
        TableUtilities.sizeToFitTableColumn(equipmentTable.getRowHeaderTable(), true);
        hideColumns();
        equipmentTable.getDataTable().setRowHeight(MIN_ROW_HEIGHT);
        equipmentTable.getRowHeaderTable().setRowHeight(MIN_ROW_HEIGHT);

        
        // JTable.columnMarginChanged ends or cancels any edit, then resizes and repaints, so the
        // row header table lays itself out again.
        equipmentTable.getRowHeaderTable().columnMarginChanged(new ChangeEvent(this));
    }
    
    /**
     * Adds an equipment row. Wrapper for controller.addRow(...)
     */
    public void addEquipment(NavNode eqpt, EquipmentDiscoveryModel.State state, String name, String desc, String groups, ObjRef serving,
                             ObjRef[] optionalAttributes, List<ObjRef> optionalDynamicAttributes) {
        // Row contents go straight to the controller. The model listener then updates Save, the
        // row count and the selection.
        controller.addRow(eqpt, state, name, desc, groups, serving, optionalAttributes, optionalDynamicAttributes);

    }

    @Override
    public String getReference() {
        // The viewer and directable members from here on mostly give fixed answers: no reference,
        // class id 0, empty lifecycle hooks and no sub-views.
        return null;
    }

    @Override
    public int getClassId() {
        return 0;
    }

    @Override
    public void prepareForShow() {
      //ignore
    }

    @Override
    public void prepareForHide() {
      //ignore
    }

    @Override
    public void parentActivated() {
        
    }

    @Override
    public void parentDeactivated() {
        
    }

    @Override
    public void setViewEditable(boolean group) {
        
    }

    @Override
    public void setEditMode(boolean editMode) {
        
    }

    @Override
    public boolean isViewEditable() {
        // Always reports editable, and the next method always reports edit mode, in line with the
        // renderer and editor, which setupTable puts into edit mode.
        return true;
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    @Override
    public boolean prepareForDelete() {
        // Always false, whatever state the table is in.
        return false;
    }

    @Override
    public Container getContainer() {
        return this;
    }

    @Override
    public String getTitle() {
        return title;
    }
    
    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void refresh() {
        
    }

    public void setCategory(int category) {
        //ignore
    }

    public int getCategory() {
        return 0;
    }

    public void setViewPermitted(boolean permitted) {
        //ignore
    }

    public boolean getViewPermitted() {
        return false;
    }

    public void unselect() {
        //ignore
    }

    public EventObject getEvent() {
        return null;
    }

    @Override
    public Object getSelectedData(String refOrName) {
        return null;
    }

    public Component getComponent() {
        return this;
    }


    @Override
    public void accept(Visitable visitor) {
        // No need as this class don't have sub views t0 refresh or destroy.
    }
    
    public void addComponentChangedListener(ComponentChangedListener listener) {
    //ignore
    }

    public void fireComponentChangedEvent(EventObject event) {
     //ignore
    }

    public void removeComponentChangedListener(ComponentChangedListener listener) {
     //ignore
    }

    @Override
    public View[] getViews() {
        // There are no sub-views: the list is null and getViewCount reports 0.
        return null;
    }

    public int getViewCount() {
        return 0;
    }

    public View getViewAt(int index) {
        return null;
    }

    @Override
    public ViewerDataModel getModel() {
        // Returns null, because the table model lives in the controller and is not exposed through
        // this interface.
        return null;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    public boolean isLocked() {
        return false;
    }

    public void setLocked(boolean locked) {
     //ignore
    }

    @Override
    public Component getPrintableComponent() {
        // No printable component is supplied, even though the class extends PrintableComponent.
        return null;
    }

    /**
     * Allow drag and drop from the tree.
     */
    public boolean supportsDragDrop() {
        // Drag and drop from the tree is accepted, and the drops are handled by the targets
        // registered in setupDropTargets.
        return true;
    }
    
    @Override
    public void receiveTreeChangeNotification(RefreshTreeEvent.TREE_TYPE treeType) {
        // Tree changes are passed straight to the controller, which owns the data those trees
        // feed.
        controller.receiveTreeChangeNotification(treeType);
    }
    
    /**
     * A custom cell renderer class to return the appropriate rendererComponent.
     *
     */
    private class EquipDiscoveryCellRenderer extends DataTypeCellRenderer {
        
        /**
         * One ObjRefDataTypeField is reused for every object-reference cell. Each call reloads it
         * with that cell's value, so it holds only the cell currently being painted.
         */
        private final JComponent objRefRenderer = new ObjRefDataTypeField();
        
        
        /**
         * Constructor
         * 
         * 
         * @param map DataTypeCellRendererComponentMap to use
         */
        public EquipDiscoveryCellRenderer(DataTypeCellRendererComponentMap map) {
            super(map);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object valueObj, boolean selected, boolean hasFocus, int row,
            int column) {
            
            JComponent curComponent = null;
            
            //If it is an objref value, reuse the single ObjRefDataTypeField renderer instead of creating a new
            //instance for every cell.
            JComponent comp = null;
            if (valueObj instanceof ObjRefDataType) {
                curComponent = objRefRenderer;
                ((DataTypeComponent) curComponent).setDataType((DataType) valueObj, true, true);
                //Right-justify the objref label within the cell.
                ((ObjRefDataTypeField) curComponent).setRightJustified(table.getCellRect(row, column, false));
            }
            // Get the renderer component.
            else {
                // Other values come from the component map for the current edit and configuration
                // modes. Values are expected to be DataType here.
                curComponent = dtcrComponentMap.getCellComponent((DataType) valueObj, isEditMode(),
                                                                 isConfigMode());
            
            }
                
            if (alignLabels && curComponent instanceof JLabel) {
                ((JLabel) curComponent).setVerticalAlignment(JLabel.TOP);
            }
            
            // Check if we need to add a tooltip.            
            if (valueObj instanceof DataType) {
                // Tooltips go only on editable cells, and only in model column 8. Other editable
                // columns keep whatever tooltip the component already carries, while non-editable
                // cells are cleared so that a reused component does not show an earlier cell's
                // text.
                if (!DataTypeUtilities.isEditable(isEditMode(), isConfigMode(), (DataType) valueObj)) {
                    // If the control is not editable then tooltip eliminated.
                    curComponent.setToolTipText(null);
                }
                else {
                    
                    // The view column is converted to the model column, so the check follows the
                    // model column whatever the view order.
                    final int modelColumn = table.convertColumnIndexToModel(column);
                    
                    switch (modelColumn) {                    
                        case 8:                            
                            // The tooltip notes a manual override when the value is marked
                            // modified, followed by the match details for that row.
                            curComponent.setToolTipText(constructToolTipForValue(((DataType) valueObj).isModified(), row));
                            break;                        
                        default: // do nothing
                            break;
                    }
                }
            }   
            
            // Border, font and colours are applied last, for every kind of value.
            updateRendererComponent(curComponent, table, valueObj, row, column, selected);

            return curComponent;
        }
        
        /**
         * Constructs the tooltip for the current value.
         * @param isModified whether the value was overridden manually
         * @param rowIndex row of the value
         * @return the tooltip as HTML
         */
        private String constructToolTipForValue(boolean isModified, int rowIndex) {
            
            StringBuffer toolTipValue = new StringBuffer();
            // The HTML wrapper lets the tooltip break over several lines with br tags.
            toolTipValue.append("<html>"); // force multiple lines.
            
            // First display the manual overridden message, if applicable.
            if (isModified) {
                
                toolTipValue.append("<strong>*"); 
                toolTipValue.append(LangStringResources.getString("equipmentDiscovery.toolTip.manualOverride"));
                toolTipValue.append("*</strong>").append(" <br /> <br />"); // note the two spaces after the <br /> to denote a blank line.
            }
                        
            // Then construct the matched details.
            constructMatchDetails(rowIndex, toolTipValue);
            
            toolTipValue.append("</html>");
            
            return toolTipValue.toString();
        }
        
        /**
         * Constructs match details to be display in the tooltip.
         * 
         * @param rowIndex row of the equipment
         * @param strBfr buffer the details are appended to
         */
        private void constructMatchDetails(int rowIndex, StringBuffer strBfr) {
            
            // Search the spaces tree for the device being discovered for the current row.
            EquipmentMatch supervisoryEquipMatch = searchSpacesTreeForSupervisoryFloor(rowIndex);
            
            // Both searches run before any branch, so the device search happens even when its
            // result will not be shown.
            EquipmentMatch deviceEquipMatch = searchSpacesTreeForControllerRoom(rowIndex);       
            
            final boolean isSupervisoryFound;
            
            // A match object whose match field is null counts as not found, the same as a null
            // result.
            if (supervisoryEquipMatch != null && supervisoryEquipMatch.match != null) {
                isSupervisoryFound = true;
            }
            else {
                isSupervisoryFound = false;
            }
            
            final boolean isDeviceFound;
            
            if (deviceEquipMatch != null && deviceEquipMatch.match != null) {
                isDeviceFound = true;
            }
            else {
                isDeviceFound = false;
            }
            
            // Lets format the percentage to 1 decimal.
            String the_percentAsForDisplay = String.format("%.1f", new Object [] { FrameworkProperties.getFuzzySearchTolerance() * 100 });
                      
            // There are three outcomes. If both the supervisory device and the device are found,
            // there are two match lines. If only the supervisory device is found, there is its
            // line plus a no-device line. If no supervisory device is found, there is a single
            // no-supervisory line. The last two quote the current tolerance.
            if (isSupervisoryFound) {
                
                // Lets format the percentage to 1 decimal.
                String the_percentAsForDisplaySuperVisory = String.format("%.1f", new Object [] {(float) (supervisoryEquipMatch.match != null
                                                                                                  ? (supervisoryEquipMatch.match.score * 100.0) : 0.0) });
                
                // Construct the string which displays the matched supervisory device.
                String supervisoryEquipMatchInformation =
                    MessageFormat.format(LangStringResources.getString("equipmentDiscovery.toolTip.matchedSupervisory"),
                                          new Object [] { supervisoryEquipMatch.matchType, 
                                                          supervisoryEquipMatch.matchValue,
                                                          the_percentAsForDisplaySuperVisory });
                                
                strBfr.append(supervisoryEquipMatchInformation);                 
                
                if (isDeviceFound) {
                    
                    String the_percentAsForDisplayDevice = String.format("%.1f", new Object [] {(float) (deviceEquipMatch.match != null
                                                                                     ? (deviceEquipMatch.match.score * 100.0) : 0.0) });
                                        
                    // Construct the string which displays the match device.
                    String deviceEquipMatchInformation =
                        MessageFormat.format(LangStringResources.getString("equipmentDiscovery.toolTip.matchedDevice"),
                                              new Object [] { deviceEquipMatch.matchType, 
                                                              deviceEquipMatch.matchValue,
                                                              the_percentAsForDisplayDevice });
                                    
                    strBfr.append(deviceEquipMatchInformation);                 
                }  
                else { // supervisory found but no device found.
                          
                    // Found no device.
                    String noDeviceFound = MessageFormat.format(LangStringResources.getString("equipmentDiscovery.toolTip.foundNoDevice"), 
                                                                 new Object [] {the_percentAsForDisplay});
                    
                    strBfr.append(noDeviceFound);
                }
            }
            else { // for no supervisory found.
                      
                // Found no supervisory.
                String noSuperVisoryFound = MessageFormat.format(LangStringResources.getString("equipmentDiscovery.toolTip.foundNoSupervisory"),                                                            
                                                                  new Object [] {the_percentAsForDisplay});
                strBfr.append(noSuperVisoryFound); 
            }
        }
        
        /**
         * Searches for the supervisory device in the matched device's spaces tree for a match on the name or description.
         * 
         * @param rowIndex row of the equipment
         * @return the match details, or null when the reference cannot be parsed
         */
        private EquipmentMatch searchSpacesTreeForSupervisoryFloor(int rowIndex) {
                        
            // Variable to record the details for the matched device and the match.
            EquipmentMatch match = new EquipmentMatch();
            
            try {
                // The row comes from the concrete controller's model, which requires the
                // controller to be an EquipmentDiscoveryController, as the constructor creates it.
                // The pair's right side is the equipment node whose reference is parsed.
                final Pair<Integer, NavNode> row = ((EquipmentDiscoveryController)EquipmentDiscoveryWizard.this.controller).model.getEquipment().get(rowIndex);
                
                final String equipReference = row.getRight().getReference();
                
                // Get the supervisory reference for the controller.
                final String the_deviceFqrStr = FullyQualifiedReference.parse(equipReference).getDeviceReference();
                
                final FullyQualifiedReference supervisoryFullyQualifiedReference = FullyQualifiedReference.parse(the_deviceFqrStr);
                
                //read the name (2390) and description (28) properties for the matched device.
                final List<Integer> the_propertyIds = Arrays.asList(new Integer [] {2390, 28 });
                
                final Map<Integer, String> the_properties = ((EquipmentDiscoveryController)EquipmentDiscoveryWizard.this.controller).readPropertyStrings(supervisoryFullyQualifiedReference.toString(), the_propertyIds);
                
                final String matchTxt = the_properties.get(2390);
                                
                final String matchTxtDescription = the_properties.get(28);
                
                // Create a LinkedList for each of types so we don't modify the original one.
                final LinkedList the_SpacesTreeQueueForNameMatch = new LinkedList(((EquipmentDiscoveryController)EquipmentDiscoveryWizard.this.controller).spacesTreeQueue);
                final LinkedList the_SpacesTreeQueueForDescriptionMatch = new LinkedList(((EquipmentDiscoveryController)EquipmentDiscoveryWizard.this.controller).spacesTreeQueue);
                
                // Each search gets its own copy of the controller's spaces tree queue, once with
                // the name and once with the description.
                Match nameMatch = FuzzySearch.searchForMatch(the_SpacesTreeQueueForNameMatch, new String[]{ matchTxt });
                Match descriptionMatch = FuzzySearch.searchForMatch(the_SpacesTreeQueueForDescriptionMatch, new String[]{ matchTxtDescription });                

                // Lets go with the best match.
                final boolean isSpaceMatch = nameMatch != null || descriptionMatch != null;
                
                if (isSpaceMatch) { // Yes, we found a match      
                                
                    // The description wins unless only the name matched or the name scored
                    // strictly higher, so a tie goes to the description. For example, name 0.9
                    // against description 0.8 picks the name, while 0.8 against 0.8 picks the
                    // description.
                    if (descriptionMatch != null && (nameMatch == null || !(nameMatch.score > descriptionMatch.score))) {       
                        
                        match.match = descriptionMatch;
                        
                        match.matchType = LangStringResources.getString("equipmentDiscovery.toolTip.descriptionMatchType");
                        
                        // Record the property value that was queried.
                        match.matchValue = matchTxtDescription;                         
                    }
                    else {
                        
                        match.match = nameMatch;
                        
                        match.matchType = LangStringResources.getString("equipmentDiscovery.toolTip.nameMatchType");
                        
                        // Record the property value that was queried.
                        match.matchValue = matchTxt;                        
                    }
                }
                
                // If neither property matched, the returned object has a null match, which the
                // caller reads as no supervisory match.
                return match;
            }
            catch (FullyQualifiedReferenceFormatException fqrfe) {
                
                // Only a reference parse failure lands here. It is logged, and the caller gets
                // null, which it also reads as not found.
                EquipmentDiscoveryWizard.logger.error("Error in searching the spaces tree for a match to device's supervisory device.", fqrfe);
            }
            
            return null;
        }
        
        /**
         * Searches the spaces tree loaded for the row's supervisory device for a match 
         * on the equipment's name or description.
         * 
         * @param rowIndex row of the equipment
         * @return the match details, or null when no spaces tree is loaded for the supervisory device
         */
        private EquipmentMatch searchSpacesTreeForControllerRoom(int rowIndex) {
                            
            // Variable to record the details for the matched device and the match.
            final EquipmentMatch match = new EquipmentMatch();
            
            // The row is fetched before the try block, so errors from this lookup are not handled
            // below.
            final Pair<Integer, NavNode> row = ((EquipmentDiscoveryController)EquipmentDiscoveryWizard.this.controller).model.getEquipment().get(rowIndex);
            
            // Copy of the spaces tree loaded for the supervisory device, if any.
            LinkedList naeSpacesTreeQueue = null;
            
            try {
                                
                final NavNode equipNavNode = row.getRight();
                
                // The pair's left side is the row index used for the model's name and description
                // lookups further down.
                final int matchRowIndex = row.getLeft();
                                
                final String equipReference = equipNavNode.getReference();
                
                // Get the supervisory reference for the controller.
                String the_devFullyQualififedReference = FullyQualifiedReference.parse(equipReference).getDeviceReference();
                
                final FullyQualifiedReference supervisoryFullyQualifiedReference = FullyQualifiedReference.parse(the_devFullyQualififedReference);
                
                //read the name (2390) and description (28) properties for the matched device.
                final List<Integer> the_propertyIds = Arrays.asList(new Integer [] {2390, 28 });
                
                final Map<Integer, String> the_properties = ((EquipmentDiscoveryController)EquipmentDiscoveryWizard.this.controller).readPropertyStrings(supervisoryFullyQualifiedReference.toString(), the_propertyIds);
                
                final String matchTxt = the_properties.get(2390);
                                
                final String matchTxtDescription = the_properties.get(28);
                
                // Create a LinkedList for each of types so we don't modify the original one.
                final LinkedList the_SpacesTreeQueueForNameMatch = new LinkedList(((EquipmentDiscoveryController)EquipmentDiscoveryWizard.this.controller).spacesTreeQueue);
                                
                final LinkedList the_SpacesTreeQueueForDescriptionMatch = new LinkedList(((EquipmentDiscoveryController)EquipmentDiscoveryWizard.this.controller).spacesTreeQueue);
                
                Match quickmatchSpacesForName = FuzzySearch.searchForMatch(the_SpacesTreeQueueForNameMatch, new String[]{ matchTxt });
                
                Match quickmatchSpacesForDescription = FuzzySearch.searchForMatch(the_SpacesTreeQueueForDescriptionMatch, new String[]{ matchTxtDescription });                
                
                // Loaded spaces trees of the supervisory devices.
                final Map naeSpacesTreeQueues = ((EquipmentDiscoveryController)EquipmentDiscoveryWizard.this.controller).naeSpacesTreeQueue;
                
                // Only go through this sequence if the supervisory device's name or description matched
                // the spaces tree.
                if ( quickmatchSpacesForName != null || (quickmatchSpacesForDescription != null && naeSpacesTreeQueues != null)) { 
                                        
                    final Queue currentControllerSpacesTreeQueue = (Queue) naeSpacesTreeQueues.get(supervisoryFullyQualifiedReference);
                    
                    if (currentControllerSpacesTreeQueue != null) {
                        // Create a copy of the queue so we don't modify the original.
                        naeSpacesTreeQueue = new LinkedList(currentControllerSpacesTreeQueue);
                    }
                }
                
                // The equipment's own name and description, taken from the model at the pair's row
                // index, are what get searched for in the supervisory device's tree.
                final String equipName = ((EquipmentDiscoveryController)EquipmentDiscoveryWizard.this.controller).model.getEquipmentName(matchRowIndex);
                
                final String equipDescription = ((EquipmentDiscoveryController)EquipmentDiscoveryWizard.this.controller).model.getEquipmentDescription(matchRowIndex);
                
                // Using Controller Spaces Tree (room for NAE device) for matching to supervisory device.
                if (naeSpacesTreeQueue != null) {
                    
                    final LinkedList the_NAESpacesTreeQueueForNameMatch = new LinkedList(naeSpacesTreeQueue);
                    
                    final LinkedList the_NAESpacesTreeQueueForDescriptionMatch  = new LinkedList(naeSpacesTreeQueue);
                    
                    // Match for name field.
                    Match matchSpacesForName = FuzzySearch.searchForMatch(the_NAESpacesTreeQueueForNameMatch, new String[]{ equipName });
                    
                    // Match for description field.
                    Match matchSpacesForDescription = FuzzySearch.searchForMatch(the_NAESpacesTreeQueueForDescriptionMatch, new String[]{ equipDescription });
                    
                    final boolean isSpaceMatch = matchSpacesForName != null || matchSpacesForDescription != null;

                    if (isSpaceMatch) { // Yes we found a match.
                        
                        // Pick the match.
                        if (matchSpacesForDescription != null && (matchSpacesForName == null || !(matchSpacesForName.score > matchSpacesForDescription.score))) {     
                            
                            match.match = matchSpacesForDescription;
                            
                            match.matchType = LangStringResources.getString("equipmentDiscovery.toolTip.descriptionMatchType");
                            
                            // Record the property value that was queried.
                            match.matchValue = equipDescription;                         
                        }
                        else {
                        
                            match.match = matchSpacesForName;
                        
                            match.matchType = LangStringResources.getString("equipmentDiscovery.toolTip.nameMatchType");
                            
                            // Record the property value that was queried.
                            match.matchValue = equipName;                        
                        }                        
                    }
                            
                    // Returned even when nothing matched, in which case the match field is left
                    // null.
                    return match;
                }
                else {                    
                    // No tree for the supervisory device yields null, which the tooltip shows as
                    // no device found.
                    EquipmentDiscoveryWizard.logger.debug("NAE not found for row " + rowIndex + ", no discovery for equipment performed");
                    return null;
                }
            }
            catch (Exception e) {
                // Any other failure is logged and falls through to return the empty match, which
                // the caller also reads as not found.
                EquipmentDiscoveryWizard.logger.error("Error in searching the spaces tree for a match to a device.", e);
            }            
            
            return match;
        }

        @Override
        public void updateRendererComponent(JComponent rendererComponent, JTable table, Object valueObj, int row, int column,
                                            boolean selected) {
            try {
                
                // The fixed 170-pixel width applies only to enum values in tables whose model is a
                // DefaultCVItemModel.
                if (table.getModel() instanceof DefaultCVItemModel && valueObj instanceof EnumDataType) {
                    
                    // Give enum columns of CV item tables a fixed width.
                    table.getColumnModel().getColumn(column).setMinWidth(170);
                    table.getColumnModel().getColumn(column).setPreferredWidth(170);
                    
                    table.validate();
                }    
                
                // Add the etched border when a cell is editable.
                if (table.isCellEditable(row, column)) {
                    // An etched border marks cells the table reports as editable. Other cells get
                    // no border, so a reused component drops the border of an earlier cell.
                    rendererComponent.setBorder(new EtchedBorder());
                }
                else {
                    //empty border
                    rendererComponent.setBorder(null);
                }
    
                rendererComponent.setFont(table.getFont());
    
                
                // Background priority is invalid first, then modified, then selected, then the
                // alternating row colour or a transparent cell. For example, a selected cell that
                // was edited keeps the modified colour, not the selection colour.
                DataType dataType = (DataType) valueObj;
    
                // Set colors based on validity, modification and selection.
                rendererComponent.setOpaque(true);
                if (!dataType.isValid()) {
                    rendererComponent.setBackground(UIManager.getColor("JCI.invalidBackground"));
                    rendererComponent.setForeground(table.getForeground());
                }
                else if (dataType.isModified()) {
                    rendererComponent.setBackground(UIManager.getColor("JCI.modifiedBackground"));
                    rendererComponent.setForeground(table.getForeground());
                }
                else {
                    if (selected) {
                        rendererComponent.setBackground(UIManager.getColor("JCI.selectionBackground"));
                        rendererComponent.setForeground(UIManager.getColor("JCI.selectionForeground"));
                    }
                    else {
                        if (isAlternatingBackground()) {
                            rendererComponent.setBackground(LAFUtilities.getTableRowColor(row));
                        }
                        else {
                            // Without alternating colours the component is made transparent, so
                            // the table's own background shows through.
                            rendererComponent.setOpaque(false);
                        }
                        rendererComponent.setForeground(table.getForeground());
                    }
                }
            }
            catch (RuntimeException e) {
                // Runtime errors, such as a value that is not a DataType, are logged so that
                // painting of the other cells goes on.
                EquipmentDiscoveryWizard.logger.error("Error in update renderer component.", e);
            }
        }
    }
    
    /**
     * A custom cell editor class to return the appropriate edit component
     *
     */
    private class EquipDiscoveryCellEditor extends DataTypeCellEditor {

        /**
         * Constructor
         * 
         * @param cecm DataTypeCellEditorComponentMap
         */
        public EquipDiscoveryCellEditor(DataTypeCellEditorComponentMap cecm) {
            super(cecm);
        }


        /**
         * Implementation of the <code>TableCellEditor</code> interface method.
         * This should return the appropriate edit component for the table object.
         */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The edited value is stored in the inherited dataType field, which the rest of this
            // method and the base editor work from.
            dataType = (DataType) value;
            
            // isAssignableFrom(JTable.class) holds only when the table's class is exactly JTable,
            // since table is itself a JTable. A plain table takes the component map for every
            // value, while a JTable subclass gets its own ObjRefDataTypeField for object
            // references.
            if (table.getClass().isAssignableFrom(JTable.class)) {
                // Get the edit component.
                curComponent = eComponentMap.getCellComponent(dataType, isEditMode(), isConfigMode());
            } else {
                // If it is an objref column, use ObjRefDataTypeField, otherwise get the edit component.
                if (dataType instanceof ObjRefDataType) {
                    // Unlike the renderer, which reuses one field, the editor builds a new field
                    // for each edit.
                    curComponent = new ObjRefDataTypeField();
                    ((DataTypeComponent) curComponent).setDataType(dataType, true, true);
                } 
                else {
                    curComponent = eComponentMap.getCellComponent(dataType, isEditMode(), isConfigMode());
                }
            }
            
            // Let it know it who controls it when using tableCellEditor.
            if (curComponent instanceof CellEditorComponent) {
                ((CellEditorComponent) curComponent).setCellEditor(this);
            }
            
            // Clear the shared AttrRefDataTypeField cell editor unless this component is one.
            if (! (curComponent instanceof AttrRefDataTypeField)) {
                // The static cell-editor slot on AttrRefDataTypeField is cleared whenever a
                // component of another type is being edited.
                AttrRefDataTypeField.dtCellEditor = null;
            } 
            
            // Set up cellEditor table specific stuff before we attach listener to it.
            prepareCellEditor(table, curComponent);
            
            //Listeners are not added for color data types
            if (!(dataType instanceof ColorDataType)) {
                addListeners(table);
            }
            
            return curComponent;
        }

    }
}
