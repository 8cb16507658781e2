/*
 * Shows equipment point definitions in a Swing table and adds column-header actions for editing
 * them. Header mouse events are acted on only while the model reports it is editing. A click on
 * the first header column toggles display data in the model. A right-button popup trigger on
 * certain columns builds a menu through createMenuItems, whose actions clear a column or open a
 * find-and-replace dialog. The two find-and-replace methods give the dialog a listener that walks
 * the cells of one column, across all rows or only the rows selected when the menu opened, and
 * writes replacements back through the table model. setModel collapses four columns to zero width,
 * and getColumnCount reports two fewer columns than the superclass.
 */
package com.rennovio.metasys.ui.component.equipmentDefinition;

import com.rennovio.domain.type.StringDataType;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.table.TableUtilities;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.findandreplacewithsimpleexpressions.FindAndReplaceWithSimpleExpressions;
import com.rennovio.metasys.ui.component.findandreplacewithsimpleexpressions.IFindAndReplaceListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class EquipmentDefinitionTable extends AbstractEquipmentDefinitionTable {
	public EquipmentDefinitionTable() {
		super();
		
		// Columns keep the widths assigned in setModel rather than being stretched to fill the
		// table's width.
		setAutoResizeMode(AUTO_RESIZE_OFF);
		
		// Eight tooltips are appended in a fixed order, label through search criteria, to the
		// inherited columnToolTips list.
		columnToolTips.add(LangStringResources.getString("equipmentDefinitionEditor.table.column.label.tooltip")); //$NON-NLS-1$
		columnToolTips.add(LangStringResources.getString("equipmentDefinitionEditor.table.column.shortName.tooltip")); //$NON-NLS-1$
		columnToolTips.add(LangStringResources.getString("equipmentDefinitionEditor.table.column.category.tooltip")); //$NON-NLS-1$
		columnToolTips.add(LangStringResources.getString("equipmentDefinitionEditor.table.column.sourceAttr.tooltip")); //$NON-NLS-1$
		columnToolTips.add(LangStringResources.getString("equipmentDefinitionEditor.table.column.instance.tooltip")); //$NON-NLS-1$
		columnToolTips.add(LangStringResources.getString("equipmentDefinitionEditor.table.column.netPointAddr.tooltip")); //$NON-NLS-1$
		columnToolTips.add(LangStringResources.getString("equipmentDefinitionEditor.table.column.netPointType.tooltip")); //$NON-NLS-1$
		columnToolTips.add(LangStringResources.getString("equipmentDefinitionEditor.table.column.searchCriteria.tooltip")); //$NON-NLS-1$
		
		requestFocusInWindow();

		//To handle the popup menu
		getTableHeader().addMouseListener(new MouseAdapter() {
			// Popup triggers arrive on press on some platforms and on release on others, so both
			// handlers route to handlePopupEvent.
			public void mousePressed(MouseEvent e) {
				if (!((EquipmentDefinitionEditorTableModel)getModel()).isEditing())
					return;
				if (e.isPopupTrigger()) // cross-platform trigger
					handlePopupEvent(e);
			}

			public void mouseReleased(MouseEvent e) {
				if (!((EquipmentDefinitionEditorTableModel)getModel()).isEditing())
					return;
				if (e.isPopupTrigger()) // cross-platform trigger
					handlePopupEvent(e);
			}

			// Any click on header column 0 toggles the model's display data, and focus is pulled
			// to the table first.
			public void mouseClicked(MouseEvent e) {
				if (!((EquipmentDefinitionEditorTableModel)getModel()).isEditing())
					return;
				requestFocus();

				if (getTableHeader().columnAtPoint(e.getPoint()) == 0)
					((EquipmentDefinitionEditorTableModel)getModel()).toggleDisplayData();
			}

			// Picks a menu from the header column under the pointer, for the right mouse button
			// only. Column 5 offers only a clear of the instance column, and columns 6 and 7 only
			// a clear of the net point address column. Column 8 offers a clear plus both
			// find-and-replace items, and columns 1 and 2 offer find and replace without a clear.
			// Any other column shows no menu.
			public void handlePopupEvent(MouseEvent e) {
				if (getTableHeader().columnAtPoint(e.getPoint()) == 5 && SwingUtilities.isRightMouseButton(e))
					createMenuItems(
							new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									((EquipmentDefinitionEditorTableModel)getModel()).clearInstanceColumn();
								}
							},
							null,
							null,
							e);
				else if ((getTableHeader().columnAtPoint(e.getPoint()) == 6 || getTableHeader().columnAtPoint(e.getPoint()) == 7) && SwingUtilities.isRightMouseButton(e))
					createMenuItems(
							new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									((EquipmentDefinitionEditorTableModel)getModel()).clearNetPointAddressColumn();
								}
							},
							null,
							null,
							e);
				
				else if (getTableHeader().columnAtPoint(e.getPoint()) == 8 && SwingUtilities.isRightMouseButton(e)) {
					// The selected rows are captured when the menu is built, so the selection
					// action uses the rows selected at right-click time. With none selected, the
					// selection handler is passed as null and its item is left out.
					final int[] selectedRows = getSelectedRows();

					// Create Popup Menu
					createMenuItems(
							new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									((EquipmentDefinitionEditorTableModel)getModel()).clearSearchCriteriaColumn();
								}
							},
							new ActionListener() { // Handle find and replace in column
								public void actionPerformed(ActionEvent e) {
									// Stopping an active cell edit first commits the typed value
									// to the model, so the dialog reads the current text.
									if (EquipmentDefinitionTable.this.getCellEditor() != null)
										EquipmentDefinitionTable.this.getCellEditor().stopCellEditing();
									findAndReplace(8);
								}
							},
							selectedRows.length <= 0 ? null :
								new ActionListener() { // Handle find and replace in selection
									public void actionPerformed(ActionEvent e) {
										if (EquipmentDefinitionTable.this.getCellEditor() != null)
											EquipmentDefinitionTable.this.getCellEditor().stopCellEditing();
										findAndReplaceInSelection(8, selectedRows);
									}
								},
							e);
					
				} else if (getTableHeader().columnAtPoint(e.getPoint()) == 1 && SwingUtilities.isRightMouseButton(e)) {
					final int[] selectedRows = getSelectedRows();

					// Create Popup Menu
					createMenuItems(
							null,
							new ActionListener() { // Handle find and replace in column
								public void actionPerformed(ActionEvent e) {
									if (EquipmentDefinitionTable.this.getCellEditor() != null)
										EquipmentDefinitionTable.this.getCellEditor().stopCellEditing();
									findAndReplace(1);
								}
							},
							selectedRows.length <= 0 ? null :
								new ActionListener() { // Handle find and replace in selection
									public void actionPerformed(ActionEvent e) {
										if (EquipmentDefinitionTable.this.getCellEditor() != null)
											EquipmentDefinitionTable.this.getCellEditor().stopCellEditing();
										findAndReplaceInSelection(1, selectedRows);
									}
								},
							e);
					
				} else if (getTableHeader().columnAtPoint(e.getPoint()) == 2 && SwingUtilities.isRightMouseButton(e)) {
					final int[] selectedRows = getSelectedRows();

					// Create Popup Menu
					createMenuItems(
							null,
							new ActionListener() { // Handle find and replace in column
								public void actionPerformed(ActionEvent e) {
									if (EquipmentDefinitionTable.this.getCellEditor() != null)
										EquipmentDefinitionTable.this.getCellEditor().stopCellEditing();
									findAndReplace(2);
								}
							},
							selectedRows.length <= 0 ? null :
								new ActionListener() { // Handle find and replace in selection
									public void actionPerformed(ActionEvent e) {
										if (EquipmentDefinitionTable.this.getCellEditor() != null)
											EquipmentDefinitionTable.this.getCellEditor().stopCellEditing();
										findAndReplaceInSelection(2, selectedRows);
									}
								},
							e);
					
				}
			}
		});
	}
	
	/**
	 * Show the find and replace dialog
	 * @param column: column of interest
	 */
	private void findAndReplace(final int column) {
		// Instantiate Find and Replace Dialog
		new FindAndReplaceWithSimpleExpressions(MetasysProperties.metasysFrame, true, new IFindAndReplaceListener() {
			// Iteration state shared by next and replace. index is the next row to read, row is
			// the row count taken when the dialog is created, and lastProcessed is the row most
			// recently read, which replace writes to.
			TableModel tableModel = EquipmentDefinitionTable.this.getModel();
			int index = 0;
			int row = EquipmentDefinitionTable.this.getModel().getRowCount();
			int lastProcessed = 0;
			
			// Returns the text of the next cell whose value's class is exactly StringDataType,
			// recursing past cells of any other class, subclasses included. At the end it resets
			// index to 0 and returns null, so a further call starts again from the top. Example:
			// with four rows where row 1 holds another type, the calls return rows 0, 2 and 3,
			// then null.
			public String next() {
				if (index < row) {
					Object object = tableModel.getValueAt(index, column);
					lastProcessed = index;
					++index;
					if (object.getClass() != StringDataType.class)
						return next();
					else
						return object.toString();
				} else {
					index = 0;
					return null;
				}
			}
			
			// An empty replacement is ignored, and an unchanged value is left alone so it is not
			// flagged modified. Otherwise the existing StringDataType is updated in place, flagged
			// modified and passed back through setValueAt.
			public void replace(String replacementText) {
				if (replacementText.length() > 0) {
					Object object = tableModel.getValueAt(lastProcessed, column);
					if (object.getClass() != StringDataType.class)
						return;
					else {
						StringDataType temp = (StringDataType)object;
						if (!temp.getData().equals(replacementText)) {
							temp.setData(replacementText);
							temp.setModified(true);
							tableModel.setValueAt(temp, lastProcessed, column);
						}
					}
				}
			}
		});
	}

	/**
	 * Show the find and replace dialog for selected rows.
	 * @param column: column of interest
	 * @param rows: selected rows
	 */
	private void findAndReplaceInSelection(final int column, final int[] rows) {
		// Instantiate Find and Replace Dialog
		new FindAndReplaceWithSimpleExpressions(MetasysProperties.metasysFrame, true, new IFindAndReplaceListener() {
			// Same scheme as findAndReplace, but index and lastProcessed are positions in the rows
			// array, not row numbers. Example: for rows {2, 5}, the first call to next reads row 2
			// and sets lastProcessed to 0, and replace then writes to rows[0], which is row 2.
			TableModel tableModel = EquipmentDefinitionTable.this.getModel();
			int index = 0;
			int row = rows.length;
			int lastProcessed = 0;
			
			// Only the captured rows are visited, so cells outside the selection are never read or
			// changed.
			public String next() {
				if (index < row) {
					Object object = tableModel.getValueAt(rows[index], column);
					lastProcessed = index;
					++index;
					if (object.getClass() != StringDataType.class)
						return next();
					else
						return object.toString();
				} else {
					index = 0;
					return null;
				}
			}
			
			public void replace(String replacementText) {
				if (replacementText.length() > 0) {
					Object object = tableModel.getValueAt(rows[lastProcessed], column);
					if (object.getClass() != StringDataType.class)
						return;
					else {
						StringDataType temp = (StringDataType)object;
						if (!temp.getData().equals(replacementText)) {
							temp.setData(replacementText);
							temp.setModified(true);
							tableModel.setValueAt(temp, rows[lastProcessed], column);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Create menu items for column
	 * @param e: Mouse event
	 */
	private void createMenuItems(ActionListener clearHandler, ActionListener findAndReplaceHandler, ActionListener findAndReplaceInSelectionHandler, MouseEvent e) {
		// Create Popup Menu
		JPopupMenu menu = new JPopupMenu();
		// Items are added in a fixed order: find and replace, find and replace in selection, then
		// clear. A null handler omits its item, and every caller passes at least one non-null
		// handler.
		JMenuItem menuItem;
		
		// Create find and replace menu item
		if (findAndReplaceHandler != null) {
			menuItem = new JMenuItem(LangStringResources.getString("findandreplacewithsimpleexpressions.popupmenutext.findandreplace")); //$NON-NLS-1$
			menuItem.addActionListener(findAndReplaceHandler);
			menu.add(menuItem);
		}
		
		// Create find and replace in selection
		if (findAndReplaceInSelectionHandler != null) {
			menuItem = new JMenuItem(LangStringResources.getString("findandreplacewithsimpleexpressions.popupmenutext.findandreplaceinselection")); //$NON-NLS-1$
			menuItem.addActionListener(findAndReplaceInSelectionHandler);
			menu.add(menuItem);
		}

		// Create clear column menu item
		if (clearHandler != null) {
			menuItem = new JMenuItem(LangStringResources.getString("equipmentDefinitionEditor.table.column.clear.buttonText")); //$NON-NLS-1$
			menuItem.addActionListener(clearHandler);
			menu.add(menuItem);
		}
			
		// The coordinates are relative to the table header, because the listener that receives the
		// event is registered on the header.
		menu.show(getTableHeader(), e.getX(), e.getY());
	}
	
	//** Leave out the last two columns
	public int getColumnCount() {
		// Columns 9 and 10 are separately collapsed to zero width in setModel.
		return super.getColumnCount() -2;
	}
	
	//** Customize column widths
	public void setModel(TableModel model) {
		// The model is installed first so the column model reflects it before any column is
		// resized.
		super.setModel(model);
		
		// Skipped for a model with no columns. Otherwise the column model must hold at least
		// eleven columns, because getColumn(10) is requested.
		if (model.getColumnCount() > 0) {
			//Hide columns 3 and 4
			getColumnModel().getColumn(3).setMinWidth(0);
			// Setting the minimum, maximum, current and preferred widths to zero collapses the
			// column so it cannot be dragged open, while its data stays in the model.
			getColumnModel().getColumn(3).setMaxWidth(0);
			getColumnModel().getColumn(3).setWidth(0);
			getColumnModel().getColumn(3).setPreferredWidth(0);
			getColumnModel().getColumn(4).setMinWidth(0);
			getColumnModel().getColumn(4).setMaxWidth(0);
			getColumnModel().getColumn(4).setWidth(0);
			getColumnModel().getColumn(4).setPreferredWidth(0);
			
			//Hide columns 9 and 10
			getColumnModel().getColumn(9).setMinWidth(0);
			getColumnModel().getColumn(9).setMaxWidth(0);
			getColumnModel().getColumn(9).setWidth(0);
			getColumnModel().getColumn(9).setPreferredWidth(0);
			getColumnModel().getColumn(10).setMinWidth(0);
			getColumnModel().getColumn(10).setMaxWidth(0);
			getColumnModel().getColumn(10).setWidth(0);
			getColumnModel().getColumn(10).setPreferredWidth(0);
		}

		// Runs on every model change, including for a model with no columns, after the hiding
		// step.
		TableUtilities.sizeToFitTableColumn( this );
	}
}
