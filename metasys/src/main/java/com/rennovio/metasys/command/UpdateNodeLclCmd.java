/*
 * Applies read results to a nav tree view on the Swing event dispatch thread. Callers set the
 * parent tree node with setParentNode and the node model with setReadResults before calling
 * execute. update then passes both to the target NavTreeView's updateView. execute calls update
 * directly when it is already on the dispatch thread; otherwise it blocks in invokeAndWait until
 * update has run there.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.component.NavTreeView;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;

public class UpdateNodeLclCmd extends AbstractCommand
{
    /**
     * Log4j instance
     */
    private static final Logger logger = Logger.getLogger(UpdateNodeLclCmd.class);


    UpdateNodeLclCmd()
    {
    }

    /**
     * Performs the command behavior on the event dispatch thread.
     */
    public void execute() throws CommandExecutionException
    {
        // Calling invokeAndWait from the dispatch thread itself throws an Error, so the direct
        // call is needed on that thread.
        if (EventQueue.isDispatchThread())
        {
            update();
        }
        else
        {
            try
            {
	            // Blocks the caller until update has run. A failure inside update arrives wrapped
	            // in an InvocationTargetException and is logged and rethrown unwrapped.
	            SwingUtilities.invokeAndWait(
	            		new Runnable()
	            		{
	            			@Override
	            			public void run()
	            			{
	            				update();
	            			}
	            		});
            }
            catch (InterruptedException e)
            {
            	// Restores the interrupt flag that was cleared when the exception was thrown. The
            	// update may not have run, and no exception reaches the caller.
            	Thread.currentThread().interrupt();
            	UpdateNodeLclCmd.logger.error("Interrupted while waiting for nav tree update", e);
            }
            catch (InvocationTargetException e)
            {
            	Throwable cause = e.getCause();
            	UpdateNodeLclCmd.logger.error("Failed to update nav tree", cause);
            	if (cause instanceof RuntimeException)
            	{
            		throw (RuntimeException) cause;
            	}
            	if (cause instanceof Error)
            	{
            		throw (Error) cause;
            	}
            	// Checked causes are wrapped, because execute declares only
            	// CommandExecutionException.
            	throw new RuntimeException(cause);
            }
        }
    }

    @Override
    public String toString()
    {
        // The result is only the class description, for example "class
        // com.rennovio.metasys.command.UpdateNodeLclCmd".
        StringBuffer sb = new StringBuffer(100);
        sb.append(this.getClass().toString());
        return sb.toString();
    }
    
    /** The new node's information automatically updates to the parentNode 
     *  in that NavTreeView 
     */
    private DefaultNavNodeModel topNode;

    void setReadResults(DefaultNavNodeModel node){
        topNode = node;
    }

    /**
     * Tree node passed as the first argument to updateView; it is null until setParentNode is
     * called.
     */
    private DefaultMutableTreeNode parentNode;
    
    public void setParentNode(DefaultMutableTreeNode parentNode)
    {
    	this.parentNode = parentNode;
    }
    
    public DefaultMutableTreeNode getParentNode()
    {
    	return (this.parentNode);
    }
    
    private void update()
    {
        // The target must be a NavTreeView. Otherwise a ClassCastException arises on whichever
        // thread runs update, and off the dispatch thread it reaches the caller unwrapped.
        NavTreeView utpTarget = (NavTreeView)getTarget();
        utpTarget.updateView(parentNode, topNode);
    }
}
