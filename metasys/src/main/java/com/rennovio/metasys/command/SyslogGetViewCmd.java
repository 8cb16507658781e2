/*
 * Fetches a SyslogView's data from ItemMonitoringAndCommandingWS using the view's reference, view
 * id and edit mode. If at least one View came back, it builds a DefaultSyslogModel from the first
 * View and the object's class id, class version, reference and edit mode. It then installs that
 * model and the class id on the view. With null data or an empty view list the view is left
 * unchanged.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.getview.View;
import com.rennovio.domain.getview.ViewData;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.syslog.DefaultSyslogModel;
import com.rennovio.metasys.ui.component.syslog.SyslogView;

import org.apache.log4j.Logger;

/**
 * The Command for retrieving the Syslog view data.
 * 
 */
public class SyslogGetViewCmd extends AbstractCommand {
	
	private static final Logger logger = Logger.getLogger(SyslogGetViewCmd.class);

	/**
	 * Constructor
	 */
	SyslogGetViewCmd() {
		// do nothing
	}

	/**
	 * The Command executer. Retrieves view from the web service and sets it into the SyslogView extension
	 */
	public void execute() throws CommandExecutionException {

		
		// The command's source must be a SyslogView, or this cast throws ClassCastException.
		SyslogView view = (SyslogView)getSource();

		ViewData viewData = ItemMonitoringAndCommandingWS.getView(view.getReference(), view.getViewId(), view.isInEditMode());

		// The isEmpty test keeps toArray()[0] below from running on an empty list.
		if (viewData != null && !viewData.getObject().getView().isEmpty()) {
			DefaultSyslogModel syslogModel = new DefaultSyslogModel();

			syslogModel.setVals(viewData.getObject().getClassId(), viewData.getObject().getClassVersion());
			syslogModel.setReference(((SyslogView)getSource()).getReference());
			syslogModel.setEditMode(((SyslogView)getSource()).isInEditMode());
			syslogModel.setViewData(( View)viewData.getObject().getView().toArray()[0]);		
			view.setModel(syslogModel);
			view.setClassId(viewData.getObject().getClassId());
		}
	}

}
