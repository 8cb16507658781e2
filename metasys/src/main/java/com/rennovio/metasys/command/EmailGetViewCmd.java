/*
 * Fetches the view for the source EmailView by its reference, view id and edit mode through
 * ItemMonitoringAndCommandingWS. When at least one View comes back, it builds a DefaultEmailModel
 * from the first one and installs it on the view, together with the returned class id. A null or
 * empty result leaves the view untouched.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.getview.View;
import com.rennovio.domain.getview.ViewData;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.device.DestinationsModel;
import com.rennovio.metasys.ui.component.email.DefaultEmailModel;
import com.rennovio.metasys.ui.component.email.EmailView;

/**
 * EmailGetViewCmd class.
 */
public class EmailGetViewCmd extends AbstractCommand {
    EmailGetViewCmd() {
    }    
    /**
     * @see com.rennovio.framework.command.Executable#execute()
     */
    public void execute() throws CommandExecutionException {
        EmailView emailView = (EmailView) getSource();
        ViewData viewData = ItemMonitoringAndCommandingWS.getView(emailView.getReference(), emailView.getViewId(),
                emailView.isInEditMode());
            
        if (viewData != null && !viewData.getObject().getView().isEmpty()) { 
            DestinationsModel model = new DefaultEmailModel();
            model.setReference(emailView.getReference());
            model.setEditMode(emailView.isInEditMode());
            // Only the first view in the collection is used; any others are ignored.
            model.setViewData((View) viewData.getObject().getView().toArray()[0]);

            emailView.setModel(model);
            
            // The class id is set after the model.
            emailView.setClassId(viewData.getObject().getClassId());
        }
    }
}
