package com.rennovio.framework.ui.component;

import com.rennovio.framework.ui.component.viewer.ViewerDataModel;

/**
 * A view that holds views (the content of a display panel).
 */
public interface Viewer extends View
{
    View[] getViews();

    int getViewCount();

    View getViewAt(int index);

    ViewerDataModel getModel();

    /** @return the view shown now (by default the first one, or null without views) */
    default View getSelectedView()
    {
        return getViewCount() > 0 ? getViewAt(0) : null;
    }
}
