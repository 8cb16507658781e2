package com.rennovio.metasys.ui.wizard.view;

import com.rennovio.metasys.ui.component.group.GroupExtensionViewModel;
import com.rennovio.metasys.ui.component.group.GroupView;
import com.rennovio.metasys.ui.wizard.viewerModels.WizardViewerModel;

import org.apache.log4j.Logger;

/**
 * This class extends the group view class and modifies it to operate
 * within the wizard.
 */
public class WizardGroupView extends GroupView implements WizardView
{
	private static final Logger logger = Logger.getLogger(GroupView.class);

	/**
	 * Construct A group
	 * 
	 * @param refName
	 *            The refName
	 */
	public WizardGroupView(String refName)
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
		// A wrong model type, or null, is logged and ignored, and the current model and table stay
		// as they were.
		if (!(model instanceof GroupExtensionViewModel))
		{
			logger.error("Invalid Model");
			return;
		}
		((GroupExtensionViewModel) model).setReference(this.getReference());

		// The steps run in order: reference, then model, then setupTable. Among these wizard
		// views, only this one rebuilds its table when the model changes.
		setModel((GroupExtensionViewModel) model);
		
		setupTable();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public WizardViewerModel getWizardModel()
	{
		GroupExtensionViewModel model = getTableModel();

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
