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
}
