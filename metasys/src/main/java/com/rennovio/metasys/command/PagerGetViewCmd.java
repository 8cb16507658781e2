/*
 * Fills a PagerView from the server: it fetches view data for the pager's reference, view id and
 * edit mode, and installs a new DefaultPagerModel plus the returned class id. When the response is
 * null or holds no views, the pager is left unchanged.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.getview.View;
import com.rennovio.domain.getview.ViewData;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.device.DestinationsModel;
import com.rennovio.metasys.ui.component.pager.DefaultPagerModel;
import com.rennovio.metasys.ui.component.pager.PagerView;

public class PagerGetViewCmd extends AbstractCommand {
	PagerGetViewCmd() {
    	
    }
    
    public void execute() throws CommandExecutionException {
    	// The command source must be a PagerView; any other source throws ClassCastException.
    	PagerView dptv = (PagerView) getSource();
    	ViewData vd = ItemMonitoringAndCommandingWS.getView(dptv.getReference(), dptv.getViewId(), dptv.isInEditMode());
    	if (vd != null && !vd.getObject().getView().isEmpty()) {
            DestinationsModel dptm = new DefaultPagerModel();
    		dptm.setReference(dptv.getReference());
    		dptm.setEditMode(dptv.isInEditMode());
    		// Only the first entry of the returned view collection is used, even if it holds more.
    		dptm.setViewData((View)vd.getObject().getView().toArray()[0]);
    		dptv.setModel(dptm);
    		dptv.setClassId(vd.getObject().getClassId());
    	}
    }
}
