/*
 * Supplies the model for an equipment definition view, passing its own logger to the
 * AbstractDefinitionViewCommand constructor. SetModel builds an editor table model from the first
 * View in the remote command's view data. It hands that model, together with the target
 * DisplayFrame, to the view.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.getview.View;
import com.rennovio.framework.ui.component.DisplayFrame;
import com.rennovio.metasys.ui.component.equipmentDefinition.EquipmentDefinitionEditorTableModel;
import com.rennovio.metasys.ui.component.equipmentDefinition.EquipmentDefinitionEditorView;
import com.rennovio.metasys.ui.component.extensionviewer.AbstractExtensionView;

import org.apache.log4j.Logger;

/**
 * Views an equipment definition.
 */
public class ViewEquipmentDefinitionCommand extends AbstractDefinitionViewCommand
{
	protected ViewEquipmentDefinitionCommand()
	{
		super(Logger.getLogger(ViewEquipmentDefinitionCommand.class));
	}

	@Override
	protected void SetModel(AbstractExtensionView view,
							GetViewRemoteCmd command)
	{
		// No model is set when the response has no view data or an empty view collection.
		if (command.getViewData() != null && !command.getViewData().getObject().getView().isEmpty())
		{
			EquipmentDefinitionEditorTableModel model = new EquipmentDefinitionEditorTableModel();
			// Only the first element of the view collection is used. The view argument must be an
			// EquipmentDefinitionEditorView, and the target must be a DisplayFrame.
			model.setViewData((View) command.getViewData().getObject().getView().toArray()[0]);
			((EquipmentDefinitionEditorView) view).setModel(model, (DisplayFrame) getTarget());
		}
	}
}
