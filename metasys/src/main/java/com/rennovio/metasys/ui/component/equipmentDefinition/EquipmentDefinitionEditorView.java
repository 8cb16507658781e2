/*
 * Builds a Swing editor for an equipment definition, with a point table above a display-data table
 * in a vertical split pane and the edit, add, remove, move and discovery buttons above them. The
 * edit panel's Edit, Cancel and Save buttons all end in updateEditing. That method toggles the
 * edit buttons, both tables, the point controller and the drop target, then fires enter/exit and
 * get-view events. setModel must run before any edit-mode switch or save, because it creates the
 * display-data model, its controller and the drop target those paths use. Saving validates the
 * point table, then passes the display data's point definitions to the point controller.
 */
package com.rennovio.metasys.ui.component.equipmentDefinition;

import com.rennovio.domain.equipment.Definition;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.command.ViewSourceContainer;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.image.IconResources;
import com.rennovio.framework.ui.component.BaseComponentFactorySingleton;
import com.rennovio.framework.ui.component.DisplayFrame;
import com.rennovio.framework.ui.component.event.ViewEnterEditModeEvent;
import com.rennovio.framework.ui.component.event.ViewExitEditModeEvent;
import com.rennovio.metasys.command.remote.ArchiveWS;
import com.rennovio.metasys.ui.component.AbstractDefinitionView;
import com.rennovio.metasys.ui.component.event.EquipmentDefinitionEditorGetViewEvent;

import java.awt.BorderLayout;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;

public class EquipmentDefinitionEditorView extends AbstractDefinitionView {
	private static final Logger logger = Logger.getLogger(EquipmentDefinitionEditorView.class);

	private static final int SCROLL_BAR_INCREMENT = 16;

	/**
	 * Starts as a controller with no model; setModel replaces it with one bound to the table
	 * model, after carrying any fqrs it already holds into that model.
	 */
	private IEquipmentDefinitionEditorController pointController = new EquipmentDefinitionEditorController();

	/**
	 * Stays null until setModel builds it over the display-data model, so the display-data move
	 * buttons rely on setModel having run.
	 */
	private MoveableRowTableController displayDataController;

	private AbstractEquipmentDefinitionTable pointTable;

	private DisplayDataTable displayDataTable;

	private JPanel tablePanel;
	private JScrollPane scrollPane;
	private JPanel buttonsPanel;
	private JScrollPane displayDataScrollPane;
	private JSplitPane splitPane;

	private JButton moveUpButton, moveDownButton;
	private JButton openDiscoveryButton;

	private DisplayDataTableModel displayDataModel;

	private JPanel displayDataButtonPanel;
	private JButton displayDataMoveUpButton;
	private JButton displayDataMoveDownButton;
	private JButton displayDataSortAscButton;
	private JButton displayDataSortDescButton;

	/**
	 * Created by setModel on the point table with a listener bound to the controller of that
	 * moment; it is only active while in edit mode.
	 */
	private DropTarget dropTarget;

	/**
	 * Set by setModel and handed to the discovery bridge when discovery is opened.
	 */
	private DisplayFrame displayFrame;

	public EquipmentDefinitionEditorView(String aName, int aType,
			boolean aReadOnly, int compType) {
		super(aName, aType, aReadOnly, "", compType);
		initialize();
	}

	private void initialize() {
		buttonsPanel = new JPanel(new BorderLayout());

		addEditButtonListeners();

		initializeAddRemoveButtons(
				LangStringResources
						.getString("equipmentDefinitionEditor.addPoint.tooltip"),
				LangStringResources
						.getString("equipmentDefinitionEditor.removePoint.tooltip"));
		initializeRemainingTableActionButtons();
		addPointTableButtonListeners();

		//create pointTable
		pointTable = new EquipmentDefinitionTable();

		// Add the table and hook up a scrollbar
		tablePanel = new JPanel(new BorderLayout(), true);
		tablePanel.add(pointTable, BorderLayout.CENTER);

		scrollPane = new JScrollPane(tablePanel);
		scrollPane.setBorder(null);
		scrollPane.setColumnHeaderView(pointTable.getTableHeader());
		scrollPane.getVerticalScrollBar().setUnitIncrement(SCROLL_BAR_INCREMENT);
		scrollPane.setDoubleBuffered(true);

		//create discovery button
		openDiscoveryButton = BaseComponentFactorySingleton.instance()
				.createJciButton("equipmentDefinitionEditor.openDiscovery");
		openDiscoveryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The fqrs are read before saving, and a failed validation or save returns early
				// so discovery never opens on unsaved data.
				List fqrs = pointController.getFqrsOfPoints();
				if (!save(this)) {
					return;
				}
				new EquipmentDefinitionDiscoveryBridge(fqrs,
						getReference(), displayFrame).openDiscovery();
			}
		});

		//populate addRemovePanel
		addRemovePanel.add(Box.createHorizontalStrut(5), 0);
		// Both inserts use index 0, so the discovery button ends up first, then the strut, ahead
		// of everything added earlier, including the move buttons appended by
		// initializeRemainingTableActionButtons.
		addRemovePanel.add(openDiscoveryButton, 0);

		// edit buttons stay hidden until edit mode is entered
		moveUpButton.setVisible(false);
		moveDownButton.setVisible(false);
		addBtn.setVisible(false);
		rmvBtn.setVisible(false);
		openDiscoveryButton.setVisible(false);

		buttonsPanel.add(editModePanel, BorderLayout.WEST);
		buttonsPanel.add(addRemovePanel, BorderLayout.CENTER);

		initializeDisplayDataButtonPanel();
		addDisplayDataButtonListeners();

		//create displayDataTable
		displayDataTable = new DisplayDataTable();

		JPanel displayDataTablePanel = new JPanel(new BorderLayout());
		displayDataTablePanel.add(displayDataTable, BorderLayout.CENTER);

		// Add the table and hook up a scrollbar
		displayDataScrollPane = new JScrollPane(displayDataTablePanel);
		displayDataScrollPane.setColumnHeaderView(displayDataTable.getTableHeader());

		JPanel displayDataTableAndButtonPanel = new JPanel(new BorderLayout());
		displayDataTableAndButtonPanel.add(displayDataButtonPanel,
				BorderLayout.NORTH);
		displayDataTableAndButtonPanel.add(displayDataScrollPane,
				BorderLayout.CENTER);

		//create splitPane and the pointTable and displayDataTable fit inside
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPane,
				displayDataTableAndButtonPanel);
		splitPane.setOneTouchExpandable(true);
		splitPane.setContinuousLayout(true);
		// Gives 60% of any extra height to the point table on top and 40% to the display-data
		// area.
		splitPane.setResizeWeight(.6);

		mainPanel.add(buttonsPanel, BorderLayout.NORTH);
		mainPanel.add(splitPane, BorderLayout.CENTER);

		add(mainPanel, BorderLayout.CENTER);

		//force buttons and tables to layout in readable area
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				resize();
			}
		});

		disableEditIfAuthorizationFails();
	}

	/**
	 * The move buttons delegate to moveContiguousTableRows with the display-data controller. The
	 * sort buttons first stop any cell edit so the pending value is committed before the model
	 * reorders its rows.
	 */
	private void addDisplayDataButtonListeners() {
		displayDataMoveUpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveContiguousTableRows(displayDataTable,
						displayDataController, true);
			}
		});

		displayDataMoveDownButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveContiguousTableRows(displayDataTable,
						displayDataController, false);
			}
		});

		displayDataSortAscButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (displayDataTable.isEditing())
					displayDataTable.getCellEditor().stopCellEditing();

				displayDataModel.sortAscending();
			}
		});

		displayDataSortDescButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (displayDataTable.isEditing())
					displayDataTable.getCellEditor().stopCellEditing();

				displayDataModel.sortDescending();
			}
		});
	}

	private void initializeDisplayDataButtonPanel() {
		displayDataButtonPanel = new JPanel(new BorderLayout());
		// Hidden until updateEditing shows it on entering edit mode.
		displayDataButtonPanel.setVisible(false);

		displayDataMoveUpButton = BaseComponentFactorySingleton.instance()
				.createJciIconButton();
		displayDataMoveUpButton.setToolTipText(LangStringResources.getString("userview.MoveUp"));
		displayDataMoveUpButton.setIcon(IconResources.getIcon("userview.moveup"));

		displayDataMoveDownButton = BaseComponentFactorySingleton.instance()
				.createJciIconButton();
		displayDataMoveDownButton.setToolTipText(LangStringResources.getString("userview.MoveDown"));
		displayDataMoveDownButton.setIcon(IconResources.getIcon("userview.movedown"));

		displayDataSortAscButton = BaseComponentFactorySingleton.instance()
				.createJciIconButton();
		displayDataSortAscButton.setToolTipText(LangStringResources.getString("userview.SortAsc"));
		displayDataSortAscButton.setIcon(IconResources.getIcon("userview.sortasc"));

		displayDataSortDescButton = BaseComponentFactorySingleton.instance()
				.createJciIconButton();
		displayDataSortDescButton.setToolTipText(LangStringResources.getString("userview.SortDesc"));
		displayDataSortDescButton.setIcon(IconResources.getIcon("userview.sortdesc"));

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(displayDataMoveUpButton);
		buttonPanel.add(displayDataMoveDownButton);
		buttonPanel.add(displayDataSortAscButton);
		buttonPanel.add(displayDataSortDescButton);
		displayDataButtonPanel.add(buttonPanel, BorderLayout.WEST);
	}

	private void initializeRemainingTableActionButtons() {
		moveUpButton = BaseComponentFactorySingleton.instance()
				.createJciIconButton();
		moveUpButton.setToolTipText(LangStringResources.getString("userview.MoveUp"));
		moveUpButton.setIcon(IconResources.getIcon("userview.moveup"));
		// Both move buttons start disabled; setPointTableOrderingButtonState enables them once a
		// model is set and the archive lookup succeeds.
		moveUpButton.setEnabled(false);

		moveDownButton = BaseComponentFactorySingleton.instance()
				.createJciIconButton();
		moveDownButton.setToolTipText(LangStringResources.getString("userview.MoveDown"));
		moveDownButton.setIcon(IconResources.getIcon("userview.movedown"));
		moveDownButton.setEnabled(false);

		addRemovePanel.add(Box.createHorizontalStrut(5));
		addRemovePanel.add(moveUpButton);
		addRemovePanel.add(moveDownButton);
	}

	/**
	 * Runs on every resize of the view, so the main panel is laid out again at its new size.
	 */
	private void resize() {

		mainPanel.repaint();
		mainPanel.revalidate();

	}

	private void addPointTableButtonListeners() {
		addBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pointController.addPoint();

				// After addPoint, the last row is selected and scrolled into view; with 5 rows,
				// row 4 is selected and its first cell made visible.
				pointTable.setRowSelectionInterval(pointTable.getRowCount()-1, pointTable.getRowCount()-1);
				pointTable.scrollRectToVisible(pointTable.getCellRect(pointTable.getRowCount()-1, 0, false));
			}
		});

		rmvBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Committing the open edit first means the removal works on final cell values and
				// not on a half-edited row.
				if (pointTable.isEditing()) {
					pointTable.getCellEditor().stopCellEditing();
				}

				pointController.removePoints(pointTable.getSelectedRows());
			}
		});

		moveUpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The cast requires the current point controller to also be a
				// MoveableRowTableController; any other implementation would throw
				// ClassCastException here.
				moveContiguousTableRows(pointTable,
						(MoveableRowTableController) pointController, true);
			}
		});

		moveDownButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveContiguousTableRows(pointTable,
						(MoveableRowTableController) pointController, false);
			}
		});
	}

	/**
	 * Add action listeners to the various edit... buttons (Edit, Save, Cancel)
	 */
	private void addEditButtonListeners() {
		editModePanel.addEditActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Here `this` is the anonymous listener, and updateEditing uses it as the source
				// of the get-view event when entering edit mode.
				updateEditing(this, true);
			}
		});

		editModePanel.addCancelActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The fqrs are cleared before leaving edit mode, so the discovery-button check in
				// updateEditing sees the cleared state.
				pointController.clearFqrs();
				updateEditing(this, false);
			}
		});

		editModePanel.addSaveActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save(this);
			}
		});
	}

	/**
	 * Returns true only if the point table's data is valid and the controller's save succeeds; on
	 * success it leaves edit mode, on either failure the view stays in edit mode.
	 */
	private boolean save(ActionListener al) {
		if (!pointTable.isDataValid())
			return false;
		
		if (!pointController.save(displayDataModel.getPointDefinitions())) {
			return false;
		} else {
			updateEditing(al, false);
			return true;
		}
	}

	/**
	 * Helper method used to hide/show edit buttons and switch the tables
	 * into or out of edit mode.
	 */
	public void updateEditing(ActionListener al, boolean editMode) {
		setEditMode(editMode);
		pointTable.setEditMode(editMode);
		displayDataTable.setEditMode(editMode);
		pointController.setEditMode(editMode);
		editModePanel.setEditMode(editMode);

		moveUpButton.setVisible(editMode);
		moveDownButton.setVisible(editMode);
		addBtn.setVisible(editMode);
		rmvBtn.setVisible(editMode);
		openDiscoveryButton.setVisible(pointController.hasAtLeastOneFqr());
		displayDataButtonPanel.setVisible(editMode);

		// dropTarget is created only in setModel, so calling this before setModel fails here.
		dropTarget.setActive(editMode);

		if (editMode) {
			fireComponentChangedEvent(new ViewEnterEditModeEvent(
					new ViewSourceContainer(this)));
		} else {
			fireComponentChangedEvent(new ViewExitEditModeEvent(
					new ViewSourceContainer(this)));
		}

		fireComponentChangedEvent(new EquipmentDefinitionEditorGetViewEvent(
				editMode ? al : this));
	}

	public void stateChanged(ChangeEvent changeEvent) {
	}

	/**
	 * Supplies a get-view event whose source is this view.
	 */
	protected EventObject GetViewEvent() {
		return new EquipmentDefinitionEditorGetViewEvent(this);
	}

	/**
	 * Order matters: the old controller's fqrs are copied into the model before the controller is
	 * replaced. The drop target is built after the new controller exists, so drops reach the
	 * controller bound to this model. The display-data model is derived from the point model, so
	 * both tables share the same point data.
	 */
	public void setModel(EquipmentDefinitionEditorTableModel model,
			DisplayFrame displayFrame) {
		if (pointController.hasAtLeastOneFqr()) {
			model.setFqrs(pointController.getFqrsOfPoints());
		}
		pointController = new EquipmentDefinitionEditorController(model,
				getReference());
		pointTable.setModel(model);
		//listen for rows being added or removed, so the discovery button
		//is only shown while at least one point has an fqr
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// Only row inserts and deletes re-check the discovery button; cell updates leave
				// its visibility unchanged.
				if (e.getType() == TableModelEvent.INSERT
						|| e.getType() == TableModelEvent.DELETE)
					openDiscoveryButton.setVisible(pointController
							.hasAtLeastOneFqr());
			}
		});

		displayDataModel = new DisplayDataTableModel(model);
		displayDataController = new MoveableRowTableController(displayDataModel);
		displayDataTable.setModel(displayDataModel);

		dropTarget = new DropTarget(pointTable,
				new EquipmentDefinitionDropTargetListener(pointController));
		// Inactive until updateEditing turns it on for edit mode.
		dropTarget.setActive(false);

		setPointTableOrderingButtonState();

		this.displayFrame = displayFrame;

		revalidate();
		repaint();
	}

	/**
	 * Queries the archive service for this definition's equipment serving relationships. When the
	 * result lists at least one equipment, moving and removing points is disabled, otherwise
	 * enabled. If the call throws, the error is only logged and the buttons keep their current
	 * state, so the move buttons stay disabled from initialization.
	 */
	private void setPointTableOrderingButtonState() {
		try {
			Definition def = ArchiveWS
					.getDefinitionEquipmentServingRelationships(
							getReference(), 1);
			if (def != null && def.getEquipment() != null
					&& def.getEquipment().size() >= 1) {
				moveUpButton.setEnabled(false);
				moveDownButton.setEnabled(false);
				rmvBtn.setEnabled(false);
			} else {
				moveUpButton.setEnabled(true);
				moveDownButton.setEnabled(true);
				rmvBtn.setEnabled(true);
			}
		} catch (CommandExecutionException e) {
			logger.error(e);
		}
	}

	private void moveContiguousTableRows(JTable table,
			MoveableRowTableController controller, boolean shouldMoveUp) {
		if (table.getSelectedRowCount() == 0)
			return;

		//stop any in-process editing, otherwise we could accidentally
		//introduce data into the last editable row selected
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();

		if (table.getSelectedRowCount() < 1)
			return;

		// JTable returns selected rows in ascending order, so the first and last entries bound the
		// block handed to the controller.
		int[] rowsSelected = table.getSelectedRows();

		// Only if the controller reports a move is the selection shifted with the rows. For
		// example, rows 2–4 moved up become rows 1–3, and the view scrolls to the new first
		// selected row; otherwise the selection is left unchanged.
		if (controller
				.moveContiguousRows(rowsSelected[0],
						rowsSelected[rowsSelected.length - 1], shouldMoveUp)) {
			table.setRowSelectionInterval(
					rowsSelected[0] + (shouldMoveUp ? -1 : 1),
					rowsSelected[rowsSelected.length - 1]
							+ (shouldMoveUp ? -1 : 1));
			table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(),
					0, false));
		}
	}
}
