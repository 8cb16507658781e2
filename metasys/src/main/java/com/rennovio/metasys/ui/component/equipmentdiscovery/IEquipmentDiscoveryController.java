/*
 * Declares what the equipment discovery table needs from its controller: model access, adding and
 * removing rows from tree nodes, setting relationships and column references from dropped nodes,
 * validation, saving and rediscovery. Because it extends TreeChangeNotificationReceiver, an
 * implementation also receives tree change notifications.
 */
package com.rennovio.metasys.ui.component.equipmentdiscovery;

import com.rennovio.domain.core.ObjRef;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ui.component.TreeChangeNotificationReceiver;

import java.util.List;
import java.util.Map;

public interface IEquipmentDiscoveryController extends TreeChangeNotificationReceiver {

	public EquipmentDiscoveryModel getModel();

	public void setModel(EquipmentDiscoveryModel model);

	public Map<String, String> saveEquipment(boolean isDefaultationOnly);

	public boolean addRow(NavNode[] treeNodes);

	public boolean addRow(NavNode treeNode, EquipmentDiscoveryModel.State discoveredState, String message,
			String setOfModObjRef, String instanceType, ObjRef fieldEquipObjRef, ObjRef[] servingRefs,
			List<ObjRef> assignedSpaceObjRefs);

	public boolean removeRow(int[] rows);

	public void prepareForDelete();

	public void updateEquipmentDefinitionReference(NavNode node);

	public void setupColumnNames();

	public String getCurrentEquipSiteReference();

	public String getCurrentDefnSiteReference();

	public boolean validate();

	public void addRelationship(int row, NavNode[] nodes);

	/**
	 * The drop listener passes the header column's model index here, together with the reference
	 * of the first dropped node.
	 */
	public void updateColumn(int index, String reference);
	
	public void clearServing();

	public void rediscoverEquipment(int row);
	
	public void rediscoverEquipment(int[] rows);
	
	public void rediscoverSpaces(int[] rows);

}
