/*
 * Sets up a four-step wizard whose centre panel, TrunkUtilitiesDataPanel, is built with the same
 * step count and with the device and network nodes. The history panel gets one labelled state per
 * step, indexed 0 to 3, and is redrawn whenever the load type changes. cleanUp releases the data
 * panel before the base wizard.
 */
package com.rennovio.metasys.ui.wizard.trunkUtilities;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ui.component.actionq.ActionQOperation;
import com.rennovio.metasys.ui.wizard.MetasysWizard;
import com.rennovio.metasys.ui.wizard.loadWizard.LoadTypeChangedListener;

import java.util.ArrayList;

/**
 * Wizard for Trunk Utilities
 */
public class TrunkUtilitiesWizard extends MetasysWizard implements LoadTypeChangedListener {
	public static final int STEP_COUNT = 4;
	public static final int STEP_SELECT_DEVICES = 2;
	public static final int STEP_AUTHENTICATE = 3;

	private TrunkUtilitiesDataPanel dataPanel = null;
	private long currentLoadType = ActionQOperation.Upload.getValue();
	
	/**
	 * Constructor
	 * @param deviceNavs
	 * @param networkNavs
	 */
	public TrunkUtilitiesWizard(ArrayList<NavNode> deviceNavs, ArrayList<NavNode> networkNavs) {
		super(STEP_COUNT, true);
		super.getHistoryItem().addState(LangStringResources.getString("wizard.TrunkUtilities.Action"), 0);
		super.getHistoryItem().addState(LangStringResources.getString("loadWizard.SelectDevices"), 1);
		super.getHistoryItem().addState(LangStringResources.getString("wizard.TrunkUtilities.Login"), 2);
		super.getHistoryItem().addState(LangStringResources.getString("loadWizard.Summary"), 3);

		dataPanel = new TrunkUtilitiesDataPanel(STEP_COUNT, deviceNavs, networkNavs);
		super.setLastStep(STEP_COUNT);
		super.setCenterPanel(dataPanel);
		setModel(getModel());
		
	}

	/**
	 * Display the ActionQ
	 */
	public boolean displayActionQ(){
		// Must run before cleanUp, which sets dataPanel to null.
		return dataPanel.displayActionQ();
	}

	public void cleanUp(){
		if (dataPanel != null){
			dataPanel.cleanUp();
			// Nulling the panel makes a second cleanUp call skip it and go straight to the base
			// cleanup.
			dataPanel = null;
		}
		super.cleanUp();
	}
	
	@Override
	public void loadTypeChanged(long loadType) {
		super.getHistoryItem().redrawHistoryPanel();
	}
}
