package com.rennovio.metasys.ui.wizard.view;

import com.rennovio.metasys.ui.component.scheduleenhanced.EnhancedScheduleView;
import com.rennovio.metasys.ui.component.scheduleenhanced.ScheduleModel;
import com.rennovio.metasys.ui.wizard.viewerModels.WizardEnhancedScheduleModel;
import com.rennovio.metasys.ui.wizard.viewerModels.WizardViewerModel;

/**
 * 
 * This class is a wizard representation of the enhanced schedule view
 */
public class WizardEnhancedSchedule extends EnhancedScheduleView implements WizardView
{
	/**
	 * Constructor
	 * 
	 * @param referenceName
	 *            The name of the object
	 */
	public WizardEnhancedSchedule(String referenceName, int supportedProperties)
	{
		super(referenceName, 34, true, supportedProperties);
		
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
		if (model instanceof WizardEnhancedScheduleModel)
		{
			super.setModel((WizardEnhancedScheduleModel)model);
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
