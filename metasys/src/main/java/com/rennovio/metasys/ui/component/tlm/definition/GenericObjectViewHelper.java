/*
 * Builds a read-only generic object view for a reference and category. createGOV makes a
 * definition, asks the component factory for the view, sets its mode flags, then fills it by
 * fetching view data from the remote service. The fetch runs synchronously inside createGOV, so
 * the view returned already carries its model and class id. If any step of the fetch throws, the
 * error is only logged and the view comes back without them.
 */
package com.rennovio.metasys.ui.component.tlm.definition;

import com.rennovio.domain.getview.View;
import com.rennovio.domain.getview.ViewData;
import com.rennovio.framework.ui.component.DefaultViewDefinition;
import com.rennovio.framework.ui.component.GenericObjectView;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.gov.MetasysGOVModel;

import org.apache.log4j.Logger;

public class GenericObjectViewHelper {
    private static Logger logger = Logger.getLogger(GenericObjectViewHelper.class);

    public static GenericObjectView createGOV(String reference, int categoryId) {
        ViewDefinition def = new DefaultViewDefinition(reference);
        def.setCategoryId(categoryId);

        GenericObjectView govView = MetasysComponentFactory.instance().createGenericObjectView(def);
        govView.setConfigMode(false);
        govView.setEditMode(false);
        govView.setViewEditable(true);

        callGetViewWS(govView, reference);

        return govView;
    }

    private static void callGetViewWS(GenericObjectView govView, String reference) {
        try {
            // The view id is fixed at 23 and is set on the view before the remote call, so it
            // stays set even when the call fails.
            int viewId = 23;
            boolean keepAlive = true;
            govView.setViewId(viewId);
            ViewData viewData = ItemMonitoringAndCommandingWS.getView(reference, viewId, keepAlive);

            // Only the first View in the returned collection is used. An empty collection makes
            // the array access throw, and the catch below only logs it.
            govView.setModel(createGOVModelFromView((View) viewData.getObject().getView().toArray()[0], reference));
            govView.setClassId(viewData.getObject().getClassId());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    private static MetasysGOVModel createGOVModelFromView(View view, String reference) {
        MetasysGOVModel govModel = new MetasysGOVModel();
        govModel.setConfiguring(false);
        govModel.setEditMode(false);
        govModel.setReference(reference);
        govModel.setViewData(view);
        return govModel;
    }
}
