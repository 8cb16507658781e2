package com.rennovio.metasys.ui.component.tree;

import com.rennovio.domain.getview.Property;
import com.rennovio.metasys.ui.component.ReadPropertiesDirectable;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.awt.Component;
import java.util.Vector;

/**
 * Populates navnodes with their associated category and current values.
 */
public class CmdNodePopulator extends GCNodePopulator
{
	
	public CmdNodePopulator(Component parent)
	{
		super(parent);
		// Added after super() because the base constructor clears attrList; every node is read for
		// each id in this list.
		attrList.add(Integer.valueOf(908));
		attrList.add(Integer.valueOf(813));
	}
	
	/**
	 * At this point, we will have all the read responses back. We need to 
	 * find the appropriate read response for each node (based on their reference)
	 * and add the appropriate property value.
	 * @param nodes the nodes.
	 */
	@Override
	protected void updateGCNodesWithReadValues(Vector<GCNavNodeModel> nodes)
	{
		if(nodes == null) return;
		if(nodes.size() == 0) return;
		
		for(GCNavNodeModel theNode : nodes)
		{
			String theObjReference = theNode.getReference();
			String theHostDeviceRef = WizardUtil.getHostDeviceFullRef(theObjReference);
			// Responses are keyed by host device, so a node whose device gave no response is left
			// unchanged.
			ReadPropertiesDirectable theRead = allReadResponses.get(theHostDeviceRef);
			if(theRead == null)
				continue;
			
			Integer objIndex = theRead.getObjectIndex(theObjReference);
			if(objIndex == null)
				continue;
			
			// The category is set only when property 908 came back with data.
			Property theVal = theRead.getReturnedProperty(objIndex, 908);
			if(theVal != null && theVal.getData() != null)
				theNode.setCategory(new Integer(theVal.getData().getEnum().getContent()));
			
			// A returned 813 property with null data goes through setCurValue(null), which clears
			// the node's enum and numeric fields.
			Property theActualVal = theRead.getReturnedProperty(objIndex, 813);
			if(theActualVal != null)
				theNode.setCurValue(theActualVal.getData());
		}
	}

}
