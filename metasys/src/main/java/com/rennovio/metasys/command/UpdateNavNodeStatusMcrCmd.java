/*
 * Marks the nav tree node for a changed object, and its ancestors, as changed. The target is a
 * NavFrame whose selected view is a NavTreeView, and the source is the object's reference string.
 * execute trims the reference one part at a time until the view has a cached node for it,
 * expanding a bare name to a full site reference as a last try. updateNavNodeTree then sets the
 * status on that node and on each ancestor up to the nearest device node, and tells the tree model
 * about each one.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.component.NavFrame;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.log4j.Logger;

public class UpdateNavNodeStatusMcrCmd extends AbstractCommand 
{
	// Log4j instance
    private static final Logger logger = Logger.getLogger(UpdateNavNodeStatusMcrCmd.class);

    UpdateNavNodeStatusMcrCmd()
    {
    }
    
     // Sets the status of the node and its parent nodes below the nearest device node
     // to Changed status (Normal status for SCT references)
    private void updateNavNodeTree(DefaultTreeModel dm, DefaultMutableTreeNode rootNode )
	{
		// With no node found there is nothing to mark.
		if(rootNode == null)
		{
			return;
		}
		// A null user object means no status is set at all.
		DefaultNavNodeModel parentNodeModel =(DefaultNavNodeModel) rootNode.getUserObject();
		DefaultMutableTreeNode currentNode = rootNode;
		if(parentNodeModel != null)
		{
		    // The starting node is always marked, even if it is a device itself. The loop then
		    // climbs, marking each ancestor, and stops before the first ancestor whose model
		    // reports getDevice, leaving that one unchanged, or when the parent is null.
		    do
		    {
		    	if (parentNodeModel.getReference().startsWith("SCT:SCT/")) 
		    	{
		    		parentNodeModel.setStatus(NavNode.NORMAL_STATUS);
		    	}
		    	else
		    	{
		    		parentNodeModel.setStatus(NavNode.CHANGED_STATUS);
		    	}
				// nodeChanged makes the tree model notify its listeners, so the view redraws this
				// node with its new status.
				dm.nodeChanged(currentNode);
			    currentNode = (DefaultMutableTreeNode)currentNode.getParent();
			    if (currentNode == null)
					return;
			    parentNodeModel = (DefaultNavNodeModel)currentNode.getUserObject();
		    } while(!parentNodeModel.getDevice());
		}
	}
    
    public void execute() throws CommandExecutionException
    {
        try
        {
            NavFrame navFrame = (NavFrame) getTarget();
            NavTreeView navTreeView = (NavTreeView) navFrame.getSelectedView();
            DefaultTreeModel dtm = navTreeView.getModel();
            // The source must be a String reference; any other type raises a ClassCastException,
            // which the catch below logs.
            String objRef = (String) getSource();
            DefaultMutableTreeNode foundNode = null;
            // Strip the reference back one part at a time until a cached node is found
            if (objRef.indexOf(".") > 0
            	|| objRef.indexOf("/") > 0
            	|| objRef.indexOf(":") > 0)
            {
                // Example: for "X:Y/Z.P", if nothing is cached, the reference becomes "X:Y/Z",
                // then "X:Y", then "X". The loop then ends because no separator remains after the
                // first character. Dots are removed before slashes, and slashes before colons.
                while (objRef.indexOf(".") > 0
                		|| objRef.indexOf("/") > 0
                    	|| objRef.indexOf(":") > 0) 
                {
                	
                    foundNode = navTreeView.findCachedNode(objRef);
                    if (foundNode == null) {
                        if (objRef.indexOf(".") > 0) {
                            objRef = objRef.substring(0, objRef.lastIndexOf("."));
                        } else if (objRef.indexOf("/") > 0) {
                        	objRef = objRef.substring(0, objRef.lastIndexOf("/"));
                        } else {
                        	objRef = objRef.substring(0, objRef.lastIndexOf(":"));
                        }
                    } else {
                        break;
                    }
                }
                // A reference with no ':' after its first character is treated as site-relative
                // and expanded to a full reference. That expanded form is only looked up when the
                // loop found nothing.
                if(objRef.indexOf(":") <= 0)
    				objRef = WizardUtil.buildSiteFullRef(objRef);
                if(foundNode == null)
                    foundNode = navTreeView.findCachedNode(objRef);
                if(foundNode == null)
                {
                	logger.error("You notified the status of node:"+objRef+" has changed.\nHowever, this node could not be found:"+foundNode);
                    return;
                }
            } else {
                // A reference with no '.', '/' or ':' after its first character is ignored.
                return;
            }
          
           this.updateNavNodeTree(dtm,foundNode);
          
        }
        catch (Exception e)
        {
            // Failures are logged only; execute does not rethrow them.
            logger.error("Error executing command", e);
        }
    }
        
}
