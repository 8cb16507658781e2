package com.rennovio.metasys.ui.wizard.view;

import com.rennovio.metasys.ui.component.eeo.EEOView;
import com.rennovio.metasys.ui.component.eeo.EEOViewModel;
import com.rennovio.metasys.ui.wizard.viewerModels.WizardViewerModel;

import org.apache.log4j.Logger;

/**
 * This class extends the EEO view class and modifies it to operate
 * within the wizard.
 */
public class WizardEEOView extends EEOView implements WizardView
{
	private static final Logger logger = Logger.getLogger(EEOView.class);
	
	/**
	 * @param refName
	 */
	public WizardEEOView(String refName)
	{
		super(refName, true, true);
		
		//remove the state buttons from the view
		hideStateButtons(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void hideStateButtons(boolean state)
	{
		if (state)
		{
			// true hides the edit buttons and false shows them again; the constructor passes true.
			hideEditButtons();
		}
		else
		{
			unhideEditButtons();
		}
	}

	/**
	 * This method is used to set whether we are configuring the object or not.
	 */
	@Override
	public void setConfiguring(boolean isCreatingObject)
	{
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setWizardModel(WizardViewerModel model)
	{
		// A model of another type, or null, is logged and ignored, and the current model stays
		// set.
		if (!(model instanceof EEOViewModel))
		{
			logger.error("Invalid Model");
			return;
		}
		((EEOViewModel)model).setReference(this.getReference());
		
		// The model has already received this view's reference before it is attached.
		setModel((EEOViewModel)model);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public WizardViewerModel getWizardModel()
	{
		EEOViewModel model = getViewModel();
		
		// A mismatch is only logged. A null model passes the cast and is returned as null.
		if (!(model instanceof WizardViewerModel))
		{
			logger.error("Non wizard model in wizard viewer");
		}
		
		return (WizardViewerModel)model;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void cleanUp(){
		super.cleanUp();
	}
}
