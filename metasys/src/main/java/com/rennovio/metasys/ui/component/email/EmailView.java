/*
 * E-mail destinations view: a refresh stops the current model's polling, then fires a
 * GetEmailViewEvent carrying this view; it supplies no shared-data view.
 */
package com.rennovio.metasys.ui.component.email;

import com.rennovio.framework.ui.component.GenericObjectView;
import com.rennovio.metasys.ui.component.device.AbstractDestinationsView;
import com.rennovio.metasys.ui.component.event.GetEmailViewEvent;

/**
 * View for E-mail destinations. It has no shared-data section.
 */
public class EmailView extends AbstractDestinationsView
{
    public EmailView(String reference, int viewId, boolean showSettings, int categoryId)
    {
        super(reference, viewId, showSettings, categoryId);
    }

    @Override
    protected void refreshModelData()
    {
        // The model may not be set yet, so polling is stopped only when one exists.
        if (getModel() != null)
        {
            getModel().stopPolling();
        }
        fireComponentChangedEvent(new GetEmailViewEvent(this));
    }

    @Override
    protected GenericObjectView getSharedDataView()
    {
        return null;
    }
}
