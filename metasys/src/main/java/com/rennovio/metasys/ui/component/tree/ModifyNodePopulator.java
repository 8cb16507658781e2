package com.rennovio.metasys.ui.component.tree;

import com.rennovio.domain.getview.Property;
import com.rennovio.metasys.ui.component.ReadPropertiesDirectable;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.awt.Component;
import java.util.Vector;

/**
 * Populates navnodes with their class version, category and number of enums.
 */
public class ModifyNodePopulator extends GCNodePopulator
{
	
	public ModifyNodePopulator(Component parent)
	{
		super(parent);
		// Only the category attribute is requested; the class version comes from the object info
		// in the same read.
		attrList.add(Integer.valueOf(908));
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
			ReadPropertiesDirectable theRead = allReadResponses.get(theHostDeviceRef);
			if(theRead == null)
				continue;
			
			Integer objIndex = theRead.getObjectIndex(theObjReference);
			if(objIndex == null)
				continue;
			
			// The class version from the read replaces any version copied from the original node.
			com.rennovio.domain.getview.Object theObjInfo = theRead.getObjectAtIndex(objIndex);
			if(theObjInfo != null)
			    theNode.setClassVersion(String.valueOf(theObjInfo.getClassVersion()));
			
			Property theVal = theRead.getReturnedProperty(objIndex, 908);
			if(theVal != null && theVal.getData() != null)
			{
				theNode.setCategory(new Integer(theVal.getData().getEnum().getContent()));
				theNode.setCategorySize(new Integer(theVal.getData().getUniqueProp().getEnumProp().getSize().intValue()));
			}
		}
	}

}
