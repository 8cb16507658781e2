/*
 * Table view for a generic object that keeps its cell renderer and editor in step with the model's
 * edit and config modes, and adds an optional panel below the table. The constructor starts the
 * view deactivated and sets view permission from the global user authorization record. createTable
 * supplies a table that reacts to model events, and createContent builds the scroll pane and the
 * lower panel. setAdditionalContent works only after createContent has created that panel. The
 * editor and renderer factories return the trend-specific cell types.
 */
package com.rennovio.metasys.ui.component.trend;

import com.rennovio.framework.ui.component.GenericObjectView;
import com.rennovio.framework.ui.component.gov.DataTypeCellEditor;
import com.rennovio.framework.ui.component.gov.DataTypeCellEditorComponentMap;
import com.rennovio.framework.ui.component.gov.DataTypeCellRenderer;
import com.rennovio.framework.ui.component.gov.EnabledGOVModel;
import com.rennovio.framework.ui.component.gov.GOVModel;
import com.rennovio.framework.ui.component.table.TableUtilities;
import com.rennovio.framework.ui.component.type.DataTypeCellRendererComponentMap;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.gov.MetasysGOVModel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;

public class ExtendedGenericObjectView extends GenericObjectView
{
	private JPanel additionalContent;

	public ExtendedGenericObjectView(String theData, int openingType, boolean showSettings, int objectType)
	{
		super(theData, openingType, showSettings, objectType);
		this.setActivated(false);
		// With no authorization record loaded, viewing is denied outright; otherwise the record is
		// asked about action 70008 for this object type.
		if (MetasysProperties.userAuthorizationRecord == null)
		{
			this.setViewPermitted(false);
		}
		else
		{
			this.setViewPermitted(MetasysProperties.userAuthorizationRecord.getPermissionForAction(objectType,
					70008));
		}
	}

	protected JTable createTable()
	{
		return new JTable()
		{
			public void tableChanged(TableModelEvent e)
			{
				// The base update runs first, so the table has already taken in the change before
				// rows are resized and the cell helpers are reconfigured; events from models that
				// are not a GOVModel get only the base handling.
				super.tableChanged(e);
				if (e.getSource() instanceof GOVModel)
				{
					GOVModel model = (GOVModel) e.getSource();

					if (resizingRows)
					{
						TableUtilities.resizeTableRows(table);
					}

					if (dtCellRenderer != null)
					{
						dtCellRenderer.setEditMode(model.isEditMode());
						dtCellRenderer.setConfigMode(model.isConfigMode());
					}
					if (dtCellEditor != null)
					{
						dtCellEditor.setEditMode(model.isEditMode());
						dtCellEditor.setConfigMode(model.isConfigMode());
					}
				}
			}

			public void editingStopped(ChangeEvent e)
			{
				// After the base class commits the edited value, a Metasys model is told to
				// recheck validity, so validity listeners see the new value; other model types are
				// left alone.
				super.editingStopped(e);
				GOVModel model = ExtendedGenericObjectView.this.getModel();
				if (model instanceof MetasysGOVModel)
				{
					MetasysGOVModel dModel = (MetasysGOVModel) model;
					dModel.fireValidityChange(null);
				}
			}
		};

	}

	/**
	 * @see com.rennovio.framework.ui.component.GenericObjectView#createContent(javax.swing.JTable,
	 *      int, int)
	 */
	protected JComponent createContent(JTable table, int verticalPolicy, int horizontalPolicy)
	{
		JPanel container = new JPanel(new BorderLayout(0, 10));

		TableUtilities.sizeToFitTableColumn(table);
		// The next line sets each scroll-arrow step to one row height, so scrolling moves one row
		// at a time.
		JScrollPane tablePane = new JScrollPane(table, verticalPolicy, horizontalPolicy);
		((JScrollPane) tablePane).getVerticalScrollBar().setUnitIncrement(table.getRowHeight());

		// setAdditionalContent adds into this panel, so calling it before the content is built
		// would dereference a null field.
		additionalContent = new JPanel(new BorderLayout());
		container.add(tablePane, BorderLayout.CENTER);
		container.add(additionalContent, BorderLayout.SOUTH);

		return container;
	}

	protected DataTypeCellEditor getNewEditor(DataTypeCellEditorComponentMap dtMap)
	{
		TrendEnabledDataTypeCellEditorWithListener editor = new TrendEnabledDataTypeCellEditorWithListener(dtMap);
		// The model must be an EnabledGOVModel for this cast to succeed; the editor forwards data
		// type changes to that model's listener.
		editor.setDataTypeChangeListener(((EnabledGOVModel) getModel()).getDataTypeChangeListener());

		return editor;
	}

	protected DataTypeCellRenderer getNewRenderer(DataTypeCellRendererComponentMap dtMap)
	{
		return new DataTypeRendererMap(dtMap);
	}

	public void setAdditionalContent(JComponent additionalContent)
	{
		// A null component is ignored, leaving the lower panel empty.
		if (additionalContent != null)
		{
			this.additionalContent.add(additionalContent, BorderLayout.CENTER);
		}
	}
}
