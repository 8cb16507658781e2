package com.rennovio.metasys.ui.component.equipmentdiscovery;

import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.ui.component.DropComponent;
import com.rennovio.framework.ui.component.gov.DataTypeCellEditor;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.util.NodeUtil;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

/**
 * Drag and drop handler for the equipment discovery table, its header and parent drop components.
 * Only transfers offering the NavNode[] "NavTreePaths" flavor are handled; all others are
 * rejected.
 */
public class EquipmentDiscoveryDropTargetListener implements DropTargetListener {
	private static Logger logger = Logger.getLogger(EquipmentDiscoveryDropTargetListener.class);

	private IEquipmentDiscoveryController controller;
	private IEquipmentDefinitionAddable definitionAddable;

	/**
	 * Creates the listener.
	 *
	 * @pre controller is non-null
	 * @pre definitionAddable is non-null
	 */
	public EquipmentDiscoveryDropTargetListener(IEquipmentDiscoveryController controller,
			IEquipmentDefinitionAddable definitionAddable) {
		if (controller == null) {
			throw new IllegalArgumentException("controller");
		}
		if (definitionAddable == null) {
			throw new IllegalArgumentException("definitionAddable");
		}

		this.controller = controller;
		this.definitionAddable = definitionAddable;
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		this.processDrag(dtde);
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		this.processDrag(dtde);
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	@Override
	public synchronized void dragExit(DropTargetEvent dte) {
		Component component = ((DropTarget) dte.getSource()).getComponent();
		if (component instanceof JTable) {
			((JTable) component).clearSelection();
		} else if (component instanceof JTableHeader) {
			JTable table = ((JTableHeader) component).getTable();
			table.clearSelection();
		}
	}

	/**
	 * Accepts or rejects the drag at each position. isDragValid means the event has already been
	 * answered. Only when it is still false and the flavor is supported does the add-equipment
	 * check run. A DropComponent parent is checked before the table and header branches.
	 */
	private void processDrag(DropTargetDragEvent dtde) {
		boolean isDragValid = false;
		boolean isDataFlavorSupported = dtde.getTransferable().isDataFlavorSupported(
				new DataFlavor(NavNode[].class, "NavTreePaths"));
		if (!isDataFlavorSupported) {
			// Reject immediately if data flavor is invalid
			dtde.rejectDrag();
			// Marks the event as answered, so the add-equipment fallback below does not run.
			isDragValid = true;
		}

		// First handle parents who handle their own
		Component component = ((DropTarget) dtde.getSource()).getComponent();
		if (component.getParent() instanceof DropComponent) {
			int isAccepted = ((DropComponent) component.getParent()).acceptDrag(dtde);
			if (isAccepted != DnDConstants.ACTION_NONE) {
				dtde.acceptDrag(isAccepted);
				isDragValid = true;
			} else {
				dtde.rejectDrag();
				isDragValid = true;
			}
		} else if (isDataFlavorSupported && component instanceof JTable) {
			JTable table = (JTable) component;

			// If we are currently editing a cell, stop current edit to prevent premature drop into cell if
			// component.getParent() returned false
			if (table.isEditing()) {
				table.getCellEditor().stopCellEditing();
			}
			// Get Mouse Position and Determine if there is a Cell Editor
			Point pt = dtde.getLocation();
			int row = table.rowAtPoint(pt);
			int col = table.columnAtPoint(pt);
			// rowAtPoint and columnAtPoint return -1 outside any cell. Column 8 is a model index,
			// so it is converted to the view index and still matches after columns are reordered.
			TableCellEditor cellEditor = row >= 0 ? table.getCellEditor(row, col) : null;

			// First check to see if dropping into Supervised Equipment Column
			if (col == table.convertColumnIndexToView(8) && cellEditor instanceof DataTypeCellEditor) {
				// Get Value at Cell Being Dragged Into
				Object theProp = table.getValueAt(row, col);

				// Get EquipmentServedCellEditor and Check isAccepted flag to see if it is a valid move
				Component editor = ((DataTypeCellEditor) cellEditor).getTableCellEditorComponent(table, theProp, true, row,
						col);
				if (editor instanceof DropComponent) {
					int isAccepted = ((DropComponent) editor).acceptDrag(dtde);
					if (isAccepted != DnDConstants.ACTION_NONE) {
						// Select rows that have selection as a visual cue that a drop is possible
						try {
							// MOVE selects only the target cell. COPY selects one row per dropped
							// node, going down. Example: 3 nodes over row 4 select rows 4 to 6.
							// This matches how drop assigns one node per row.
							if (dtde.getDropAction() == DnDConstants.ACTION_MOVE) {
								table.changeSelection(row, col, false, false);
							} else if (dtde.getDropAction() == DnDConstants.ACTION_COPY) {
								NavNode[] dropData = (NavNode[]) dtde.getTransferable().getTransferData(
										new DataFlavor(NavNode[].class, "NavTreePaths"));
								table.changeSelection(row, col, false, false);
								table.changeSelection(row + dropData.length - 1, col, false, true);
							}
						} catch (UnsupportedFlavorException | IOException e) {
							logger.error("Error processing Drop Event", e);
						}

						dtde.acceptDrag(isAccepted);
						isDragValid = true;
					} else {
						dtde.rejectDrag();
						isDragValid = true;
					}
				}
			} else if (col >= 1 && cellEditor instanceof DataTypeCellEditor) {
				// Cell supports Drag and Drop, Validate Cell Value
				// Get Value at Cell Being Dragged Into
				Object theProp = table.getValueAt(row, col);

				// Get Cell Editor and Check isAccepted flag to see if it is a valid move
				Component editor = ((DataTypeCellEditor) cellEditor).getTableCellEditorComponent(table, theProp, true, row,
						col);
				if (editor instanceof DropComponent) {
					int isAccepted = ((DropComponent) editor).acceptDrag(dtde);
					if (isAccepted != DnDConstants.ACTION_NONE) {
						dtde.acceptDrag(isAccepted);
						isDragValid = true;
					} else {
						dtde.rejectDrag();
						isDragValid = true;
					}
				}
			}
		} else if (isDataFlavorSupported && component instanceof JTableHeader) {
			// Get Mouse Position
			Point pt = dtde.getLocation();
			// Header positions are view indexes. The model index is read below, so the checks on 8
			// and on 9 and above follow the model even after columns are moved.
			int col = ((JTableHeader) component).columnAtPoint(pt);
			if (col >= 0) {
				TableColumn tableCol = ((JTableHeader) component).getColumnModel().getColumn(col);

				if (tableCol != null) {
					int colIdx = tableCol.getModelIndex();
					// A drop on this header links every row, so all rows are selected as the cue.
					if (colIdx == 8) {
						// Select all rows as a visual indication the drop will affect all rows
						((JTableHeader) component).getTable().selectAll();
						dtde.acceptDrag(DnDConstants.ACTION_LINK);
						isDragValid = true;
					} else if (colIdx >= 9) {
						// Model columns 9 and above accept a link but show no selection cue.
						dtde.acceptDrag(DnDConstants.ACTION_LINK);
						isDragValid = true;
					}
				}
			}
		}

		// Determine if it may be a drag for adding a new Equipment Definition
		if (isDataFlavorSupported && !isDragValid) {
			// Nothing else claimed the drag, so it is treated as adding new equipment rows.
			processDragAddEquipment(dtde);
		}
	}

	/**
	 * Process a drag event where it might be adding a new equipment definition. Ensures that nodes
	 * dropped are of a valid class to be added
	 * 
	 * Preconditions: None
	 * 
	 * @param dtde
	 *            Event nodes are being dropped onto
	 */
	protected void processDragAddEquipment(DropTargetDragEvent dtde) {
		// Accepts COPY only when every node's class id is a field device class id, a supervisory
		// device type or 176. A single node outside that set rejects the whole drag. An empty
		// array is accepted. A failed transfer read is logged and rejected.
		try {
			NavNode[] dropData = (NavNode[]) dtde.getTransferable().getTransferData(
					new DataFlavor(NavNode[].class, "NavTreePaths"));
			Collection<Integer> validClassIds = NodeUtil.getFieldDeviceClassIds();
			validClassIds.addAll(NodeUtil.getSupervisoryDeviceTypes());
			validClassIds.add(176);

			// Ensure all nodes being dropped are of a valid class id
			for (NavNode node : dropData) {
				if (!validClassIds.contains(node.getClassId())) {
					// Invalid Class Id In Selection
					dtde.rejectDrag();
					return;
				}
			}

			// All Nodes are of a Valid class, Allow Dropping
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
		} catch (UnsupportedFlavorException | IOException e) {
			logger.error("Error processing Drag Event", e);
			dtde.rejectDrag();
		}
	}

	@Override
	public synchronized void drop(DropTargetDropEvent dtde) {
		boolean isDropValid = false;
		boolean isDataFlavorSupported = dtde.getTransferable().isDataFlavorSupported(
				new DataFlavor(NavNode[].class, "NavTreePaths"));
		if (!isDataFlavorSupported) {
			// Reject immediately if data flavor is invalid
			dtde.rejectDrop();
			isDropValid = true;
		}

		// First handle parents who handle their own
		Component component = ((DropTarget) dtde.getSource()).getComponent();
		if (component.getParent() instanceof DropComponent) {
			try {
				NavNode[] dropData = (NavNode[]) dtde.getTransferable().getTransferData(
						new DataFlavor(NavNode[].class, "NavTreePaths"));

				// Invoke Set Equipment Definition on Valid Nodes
				definitionAddable.setEquipmentDefinition(dropData[0]);
				dtde.acceptDrop(DnDConstants.ACTION_LINK);
				isDropValid = true;
			} catch (UnsupportedFlavorException | IOException e) {
				logger.error("Error processing Drop Event", e);
				dtde.rejectDrop();
				isDropValid = true;
			}
		} else if (isDataFlavorSupported && component instanceof JTable) {
			JTable table = (JTable) component;

			// If we are currently editing a cell, stop current edit to prevent premature drop into cell if
			// component.getParent() returned false
			if (table.isEditing()) {
				table.getCellEditor().stopCellEditing();
			}
			// Get Mouse Position and Determine if there is a Cell Editor
			Point pt = dtde.getLocation();
			int row = table.rowAtPoint(pt);
			int col = table.columnAtPoint(pt);
			// Below the last row (row -1) the drop falls back to adding equipment, as dragOver shows.
			TableCellEditor cellEditor = row >= 0 ? table.getCellEditor(row, col) : null;

			// First check to see if dropping into Supervised Equipment Column
			if (row >= 0 && col == table.convertColumnIndexToView(8)) {
				try {
					NavNode[] dropData = (NavNode[]) dtde.getTransferable().getTransferData(
							new DataFlavor(NavNode[].class, "NavTreePaths"));
					// MOVE links all nodes to the single target row. COPY links one node per row
					// starting at the target row, and skips nodes that fall past the last row.
					// Example: 5 nodes on row 8 of a 10-row table link only rows 8 and 9.
					if (dtde.getDropAction() == DnDConstants.ACTION_MOVE) {
						controller.addRelationship(row, dropData);
						dtde.acceptDrop(DnDConstants.ACTION_MOVE);
					} else if (dtde.getDropAction() == DnDConstants.ACTION_COPY) {

						for (int idx = 0; idx < dropData.length; idx++) {
							if (row + idx < table.getRowCount()) {
								NavNode[] singleDrop = new NavNode[1];
								singleDrop[0] = dropData[idx];
								controller.addRelationship(row + idx, singleDrop);
							}
						}

						dtde.acceptDrop(DnDConstants.ACTION_LINK);
					}

					isDropValid = true;

					// Remove Visual Cue before Table is updated by controller
					table.clearSelection();
				} catch (UnsupportedFlavorException | IOException e) {
					logger.error("Error processing Drop Event", e);
					dtde.rejectDrop();
					isDropValid = true;
				}
			} else if (col >= 1 && cellEditor instanceof DataTypeCellEditor) {
				// Cell supports Drag and Drop, Validate Cell Value
				// Get Value at Cell Being Dragged Into
				Object theProp = table.getValueAt(row, col);

				// Get Cell Editor and Check isAccepted flag to see if it is a valid move
				Component editor = ((DataTypeCellEditor) cellEditor).getTableCellEditorComponent(table, theProp, true, row,
						col);
				if (editor instanceof DropComponent) {
					try {
						((DropComponent) editor).drop(dtde);
						// The same theProp object given to the editor is written back to the cell
						// after the editor handles the drop.
						table.setValueAt(theProp, row, col);
						dtde.acceptDrop(DnDConstants.ACTION_LINK);
						isDropValid = true;
					} catch (UnsupportedFlavorException | IOException | InvalidPropertyException e) {
						logger.error("Error processing Drop Event", e);
						dtde.rejectDrop();
						isDropValid = true;
					}
				}
			}
		} else if (isDataFlavorSupported && component instanceof JTableHeader) {
			// Get Mouse Position
			Point pt = dtde.getLocation();
			int col = ((JTableHeader) component).columnAtPoint(pt);
			TableColumn tableCol = col >= 0 ? ((JTableHeader) component).getColumnModel().getColumn(col) : null;

			if (tableCol != null) {
				// Get Model Col Index (Desired since model is controller's store)
				int colIdx = tableCol.getModelIndex();
				if (colIdx == 8) {
					try {
						final JTable theTable = ((JTableHeader) component).getTable();
						NavNode[] dropData = (NavNode[]) dtde.getTransferable().getTransferData(
								new DataFlavor(NavNode[].class, "NavTreePaths"));

						// Add Relationship for Nodes to EVERY Row in the Table
						for (int i = 0; i < theTable.getRowCount(); i += 1) {
							// Every row receives the full dropped array. This differs from a COPY
							// drop on a cell, which gives each row one node.
							controller.addRelationship(i, dropData);
						}

						dtde.acceptDrop(DnDConstants.ACTION_LINK);
						isDropValid = true;

						// Remove Visual Cue Before Table is updated by controller
						((JTableHeader) component).getTable().clearSelection();
					} catch (UnsupportedFlavorException | IOException e) {
						logger.error("Error processing Drop Event", e);
						dtde.rejectDrop();
						isDropValid = true;
					}
				} else if (colIdx >= 9) {
					try {
						// Only the first node's reference is used for the column.
						NavNode[] dropData = (NavNode[]) dtde.getTransferable().getTransferData(
								new DataFlavor(NavNode[].class, "NavTreePaths"));

						// Update the Column with the dropped reference, using the model column index
						controller.updateColumn(colIdx, dropData[0].getReference());
						dtde.acceptDrop(DnDConstants.ACTION_LINK);
						isDropValid = true;
					} catch (UnsupportedFlavorException | IOException e) {
						logger.error("Error processing Drop Event", e);
						dtde.rejectDrop();
						isDropValid = true;
					}
				}
			}
		}

		// Determine if it may be a drop for adding a new Equipment Definition
		if (isDataFlavorSupported && !isDropValid) {
			try {
				NavNode[] dropData = (NavNode[]) dtde.getTransferable().getTransferData(
						new DataFlavor(NavNode[].class, "NavTreePaths"));
				// The wait cursor covers addRow and is restored in finally, including when an
				// exception is thrown.
				JOptionPane.getRootFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				controller.addRow(dropData);
				dtde.acceptDrop(DnDConstants.ACTION_COPY);
			} catch (UnsupportedFlavorException | IOException e) {
				logger.error("Error processing Drop Event", e);
				dtde.rejectDrop();
			} finally {
				JOptionPane.getRootFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}
}
