/*
 * Lets the user move nav views between an available column and an assigned column for the role
 * currently selected in the shared SecurityDataModel. The constructor labels a DualListManager,
 * fills both columns through initialize(), and disables the list in UI-lite service mode.
 * setModelToUI and getCurrentViews later read the assigned column back, so edits reach a role only
 * when setModelToUI is called with it.
 */
package com.rennovio.metasys.ui.component.security;

import com.rennovio.domain.objectview.ObjectView;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.metasys.MetasysProperties;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class RoleViewsPanel extends JPanel {

	private static final long serialVersionUID = 5123036615103531469L;
	private static final Logger logger = Logger.getLogger(RoleViewsPanel.class);
	/**
	 * Column 1 holds the views not assigned to the role and column 2 the assigned ones; both
	 * read-back methods use column 2 only.
	 */
	private DualListManager<ObjectView> listManager;

	public RoleViewsPanel() {
		// Passes a null parent container straight through to DualListManager.createNormal.
		this(null);
	}

	RoleViewsPanel(ParentContainer parent) {
		setLayout(new BorderLayout());
		listManager = DualListManager.createNormal(parent);
		listManager.setColumn1Label(LangStringResources
				.getString("security.ui.availableviews"));
		listManager.setColumn2Label(LangStringResources
				.getString("security.ui.assignedviews"));
		listManager.setAddButtonText(LangStringResources.getString("common.add")+ " ->");
		listManager.setRemoveButtonText("<- "+LangStringResources.getString("common.remove"));
		initialize();
		if(MetasysProperties.serviceModeIsUILite()) {
			listManager.setEnabled(false);
		}
		add(listManager);		
	}

	/**
	 * Splits the available nav views into unassigned and assigned lists for
	 * the current role.
	 */
	private void initialize() {
		SecurityGroupModel model = SecurityDataModel.instance().getCurrentGroup();

		Collection<ObjectView> availableViews = SecurityDataModel.instance()
				.getMetasysNavViews();
		Hashtable<String, ObjectView> availViewsHash = getViewsAsMap((ArrayList<ObjectView>) availableViews);

		// views currently assigned to the role
		Collection<ObjectView> currentViews = model.getViews();

		// A role with no views gets an empty list stored back on the model, so the loop below runs
		// zero times and the model no longer holds null.
		if (currentViews == null) {
			currentViews = new ArrayList<ObjectView>();
			model.setViews(currentViews);
		}
		ArrayList<ObjectView> otherViews = new ArrayList<ObjectView>(
				currentViews.size());

		// Each assigned view is matched by unique id, and the server's instance, not the role's,
		// moves from column 1 to column 2. For example, with available A, B, C and assigned B,
		// column 1 ends as A, C and column 2 as B. An assigned id missing from the server list is
		// logged and left out of both columns.
		for (ObjectView curCurrentView : currentViews) {
			ObjectView currentViewFromServer = availViewsHash.get(curCurrentView
					.getUniqueId());
			if (currentViewFromServer != null) {
				availableViews.remove(currentViewFromServer);
				otherViews.add(currentViewFromServer);
			} else {
				SecurityEntityModel entityModel = SecurityDataModel.instance().getCurrentObject();
				logger.error("Invalid nav view (id=" + curCurrentView.getUniqueId() + ") assigned to role (id="+entityModel.getId()+").");
			}
		}
		
		listManager.setColumn1Contents(availableViews);
		listManager.setColumn2Contents(otherViews);
		
	}



	/**
	 * Replaces the given model's views with the current contents of the assigned column.
	 */
	void setModelToUI(SecurityGroupModel model) {
		model.setViews(listManager.getColumn2Contents());
	}

	Collection<ObjectView> getCurrentViews() {
		return listManager.getColumn2Contents();
	}

	/**
	 * Maps each view by its unique id.
	 */
	private Hashtable<String, ObjectView> getViewsAsMap(
			ArrayList<ObjectView> list) {
		Hashtable<String, ObjectView> hashTable = new Hashtable<String, ObjectView>();
		// If two views share a unique id, the later one in list order wins the map entry.
		for (int ii = 0; ii < list.size(); ii++) {
			ObjectView curView = list.get(ii);
			hashTable.put(curView.getUniqueId(), curView);
		}
		return hashTable;
	}
}
