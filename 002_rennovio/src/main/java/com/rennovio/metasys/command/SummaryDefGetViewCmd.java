/*
 * Builds the model for a summary definition view. When the remote command returned view data, the
 * first View in it is wrapped in a ColumnConfigTableModel that carries the view's edit mode, and
 * that model is installed on the view.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.getview.View;
import com.rennovio.metasys.ui.component.extensionviewer.AbstractExtensionView;
import com.rennovio.metasys.ui.component.summarydef.ColumnConfigTableModel;
import com.rennovio.metasys.ui.component.summarydef.SummaryDefView;

import org.apache.log4j.Logger;

public class SummaryDefGetViewCmd extends AbstractDefinitionViewCommand {
	private static final long serialVersionUID = 1L;
	
	public SummaryDefGetViewCmd() {
		super(Logger.getLogger(SummaryDefGetViewCmd.class));
	}
	
	@Override
	protected void SetModel(AbstractExtensionView view, GetViewRemoteCmd cmd) {
		// Without view data the view keeps whatever model it already had.
		if( cmd.getViewData() != null )
		{
			ColumnConfigTableModel csModel = new ColumnConfigTableModel();
			csModel.setEditMode(view.isInEditMode());
			// Only the first View is used, so the collection must hold at least one; toArray()[0]
			// throws on an empty one.
			csModel.setViewData(( View)cmd.getViewData().getObject().getView().toArray()[0]);		
			((SummaryDefView)view).setModel(csModel);
		}		
	}
}
