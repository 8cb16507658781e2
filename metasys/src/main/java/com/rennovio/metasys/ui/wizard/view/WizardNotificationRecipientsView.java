package com.rennovio.metasys.ui.wizard.view;

import com.rennovio.metasys.ui.component.notification.RecipientsView;
import com.rennovio.metasys.ui.component.notification.RecipientsViewModel;
import com.rennovio.metasys.ui.wizard.viewerModels.WizardViewerModel;

import org.apache.log4j.Logger;

/**
 * This class extends the notification recipient view class and modifies it to operate
 * within the wizard.
 */
public class WizardNotificationRecipientsView extends RecipientsView implements WizardView
{
	private static final Logger logger = Logger.getLogger(WizardNotificationRecipientsView.class);

	/**
	 * Constructor
	 * 
	 * @param refName
	 *            The refName
	 */
	public WizardNotificationRecipientsView(String refName)
	{
		super(refName, true);

		// remove the state buttons from the view
		hideStateButtons(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void hideStateButtons(boolean state)
	{
		// true hides the edit buttons and false shows them again; the constructor passes true.
		if (state)
		{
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
		// A model of another type, or null, is logged and dropped, and the current model is kept.
		if (!(model instanceof RecipientsViewModel))
		{
			logger.error("Invalid Model");
			return;
		}
		((RecipientsViewModel) model).setReference(this.getReference());

		// The model has already received this view's reference before it is attached.
		setModel((RecipientsViewModel) model);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public WizardViewerModel getWizardModel()
	{
		RecipientsViewModel model = getTableModel();

		// A mismatch is only logged. A null model passes the cast and is returned as null.
		if (!(model instanceof WizardViewerModel))
		{
			logger.error("Non wizard model in wizard viewer");
		}

		return (WizardViewerModel) model;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void cleanUp(){
		super.cleanUp();
	}
}
