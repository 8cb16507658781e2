package com.rennovio.metasys.ui.wizard.view;

import com.rennovio.metasys.ui.wizard.viewerModels.WizardViewerModel;

/**
 * A view shown as a page of the object wizard: it edits in place (no edit/save buttons) the
 * model the wizard hands it.
 */
public interface WizardView
{
    /** Hides (true) or shows (false) the view's edit, save and cancel buttons. */
    void hideStateButtons(boolean state);

    /** Tells the view whether it configures an object being created. */
    void setConfiguring(boolean isCreatingObject);

    void setWizardModel(WizardViewerModel model);

    WizardViewerModel getWizardModel();

    Object getSelectedData(String key);

    void cleanUp();
}
