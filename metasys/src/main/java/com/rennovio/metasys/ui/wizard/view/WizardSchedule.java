package com.rennovio.metasys.ui.wizard.view;

import com.rennovio.metasys.ui.component.ScheduleView;
import com.rennovio.metasys.ui.component.schedule.ScheduleModel;
import com.rennovio.metasys.ui.wizard.viewerModels.WizardScheduleModel;
import com.rennovio.metasys.ui.wizard.viewerModels.WizardViewerModel;

/**
 * 
 * This class is a wizard representation of the schedule view
 */
public class WizardSchedule extends ScheduleView implements WizardView
{
	/**
	 * Constructor
	 * 
	 * @param referenceName
	 *            The name of the object
	 */
	public WizardSchedule(String referenceName)
	{
		super(referenceName, 34, true);
		
		// Wizard schedules open in edit mode, flagged as object creation, with the state buttons
		// hidden.
		hideStateButtons(true);
		setConfiguring(true);
		setEditMode(true);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void hideStateButtons(boolean state)
	{
		//change to hidden state edit mode
		this.editModePanel.hideButtons(state);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void setConfiguring(boolean isCreatingObject)
	{
		// Only the inherited flag is set; nothing is redrawn here.
		this.isCreateObject = isCreatingObject;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setWizardModel(WizardViewerModel model)
	{
		// Any other model type, including null, clears the view's model instead of keeping the old
		// one.
		if (model instanceof WizardScheduleModel)
		{
			super.setModel((WizardScheduleModel)model);
		}
		else
		{
			super.setModel(null);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public WizardViewerModel getWizardModel()
	{
		ScheduleModel model = super.getModel();

		// Returns null when no model is set or when the schedule model is not a wizard model.
		if (model instanceof WizardViewerModel)
		{
			return (WizardViewerModel) model;
		}
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getSelectedData(String key)
	{
		//no objects are currently supported
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void cleanUp(){
		super.cleanUp();
	}
}
