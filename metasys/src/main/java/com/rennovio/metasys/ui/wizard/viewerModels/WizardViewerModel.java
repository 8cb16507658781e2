package com.rennovio.metasys.ui.wizard.viewerModels;

import com.rennovio.domain.getview.View;

/**
 * The model of a view shown as a page of the object wizard: the values entered for the new
 * object, as a view of its attributes.
 */
public interface WizardViewerModel
{
    /** @return the view holding the values entered */
    View getViewData();
}
