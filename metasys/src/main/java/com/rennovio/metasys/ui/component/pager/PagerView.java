/*
 * Pager destinations view: a refresh stops the current model's polling and fires a
 * GetPagerViewEvent, and no shared-data view is offered.
 */
package com.rennovio.metasys.ui.component.pager;

import com.rennovio.framework.ui.component.GenericObjectView;
import com.rennovio.metasys.ui.component.device.AbstractDestinationsView;
import com.rennovio.metasys.ui.component.event.GetPagerViewEvent;

/**
 * View for Pager destinations. It has no shared-data section.
 */
public class PagerView extends AbstractDestinationsView
{
    public PagerView(String reference, int viewId, boolean showSettings, int categoryId)
    {
        super(reference, viewId, showSettings, categoryId);
    }

    @Override
    protected void refreshModelData()
    {
        // Before the first model is set there is nothing to stop.
        if (getModel() != null)
        {
            getModel().stopPolling();
        }
        fireComponentChangedEvent(new GetPagerViewEvent(this));
    }

    @Override
    protected GenericObjectView getSharedDataView()
    {
        // Null means there is no shared-data section to show.
        return null;
    }
}
