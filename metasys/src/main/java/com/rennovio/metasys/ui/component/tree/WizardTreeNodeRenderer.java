package com.rennovio.metasys.ui.component.tree;

import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.TreeItemPanel;
import com.rennovio.metasys.ui.component.WizardTree;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * TreeCellRenderer for the Metasys Wizard Tree.
 */
public class WizardTreeNodeRenderer extends TreeItemPanel implements TreeCellRenderer
{
	HashMap resourceCache = new HashMap();
	/**
	 * Class id used for rows whose user object is not a nav node.
	 */
	private final Integer NOT_AN_OBJECT = new Integer(0);
	/** Arraylist to hold the valid parent class id's for when we need to highlight a valid parent. */
	private ArrayList validParents = null;
	
	/** Indicates that we are to show the labels of the items. */
	private boolean showNames = true;
	
	/**
	 * Sets the arraylist of parent class ids to be compared with.  Can be set to null.
	 * @param validParents ArrayList of class id's.
	 */
	public void setValidParents(ArrayList validParents)
	{
		this.validParents = validParents;
	}
	
	/**
	 * Returns true if the classId is listed in the valid parents list.
	 * @param classId The Integer object to search for in the list.
	 * @return True if this class id is in there, false if not.
	 */
	public boolean isValidParent(Integer classId)
	{
		if(validParents != null)
			return validParents.contains(classId);
		else
			return false;
	}
	
	/**
	 * If true, the renderer will append the labels of the items that 
	 * appear in the tree.
	 * @param showNames Enter true or false to show labels.
	 */
	public void setShowNames(boolean showNames)
	{
		this.showNames = showNames;
	}
	
	/**
	 *  Returns the renderer for the tree.
	 * @param jTig The tree
	 * @param value The value - a tree node whose user object is typically a NavNode
	 * @param selected selected
	 * @param expanded expanded
	 * @param leaf leaf
	 * @param row row
	 * @param hasFocus hasFocus
	 * @return Component the result
	 */
	public Component getTreeCellRendererComponent(JTree jTig, Object value, boolean selected, boolean expanded, boolean leaf, int row,boolean hasFocus)
	{
		String theItemName = "";
		// Every tree row is expected to be a DefaultMutableTreeNode.
		DefaultMutableTreeNode arg = (DefaultMutableTreeNode)value;
		
		Integer classID = NOT_AN_OBJECT;
		boolean isValidParent = false;
		boolean invalidSelection = false;
		setToolTipText(null);
		
		if(arg.getUserObject() instanceof DefaultNavNodeModel)
		{
			DefaultNavNodeModel theNode = (DefaultNavNodeModel)arg.getUserObject();
			
			// Next, get the description of the object, if any, or defer to the label if none is supplied..
			theItemName = theNode.getName();
			// The name falls back to the label when null or empty.
			if(theItemName == null || theItemName.length() == 0)
				theItemName = theNode.getLabel();
			
			classID = theNode.getClassId();
			isValidParent = theNode.getValidParent();
			
			// Set up our tool-tip
			setToolTipText(theNode.getReference());
			
			// Append the label of the item.
			if(showNames)
				theItemName = new StringBuffer(theItemName).append(" {").append(theNode.getLabel()).append("}").toString();
				
			// Otherwise compare to the list of parents if class id is supplied.
			if(!isValidParent && isValidParent(classID))
				isValidParent = true;
			
			// In local-application-download-only mode, items not of class 651
			// are shown as invalid.
			if(jTig instanceof WizardTree)
			{
				// Only a WizardTree in local-application-download-only mode marks classes other
				// than 651 as invalid.
				if(theNode.getClassId().intValue() != 651
						&& ((WizardTree)jTig).isTreeForLocalApplDownloadOnly())
				{
					invalidSelection = true;
				}
			}
			
		}
		// Not a nav node, use its string form.
		else
			theItemName = arg.getUserObject().toString();
		
		setContents(classID, theItemName, null, "Hardware", false);
		
		// When selected, colours follow only the valid-parent state; invalidSelection affects
		// unselected rows only.
		if (selected)
		{
			if (!isValidParent)
			{
				setForeground(UIManager.getColor("JCI.invalidBackground"));
				setBackground(UIManager.getColor("JCI.selectionBackground"));
			}
			else
			{
				setForeground(UIManager.getColor("JCI.unmodifiedBackground"));
				setBackground(UIManager.getColor("JCI.selectionBackground"));
			}
		}
		else
		{
			if(invalidSelection)
			{
				setForeground(UIManager.getColor("JCI.inactiveSelectionBackground"));
				setBackground(jTig.getBackground());
			}
			else
			{
				setForeground(jTig.getForeground());
				setBackground(jTig.getBackground());
			}
		}
	
        // This one component is reused for every row, so colours are set on every path so that no
        // row inherits the last row's state.
        setComponentOrientation(jTig.getComponentOrientation());
        
        return this;
	}
}
