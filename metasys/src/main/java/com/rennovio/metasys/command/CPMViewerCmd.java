/*
 * Opens a CPM viewer in the default display panel of the current layout. It takes the display
 * frame and selection manager from the target map and makes the panel holding the viewer the
 * active, last-selected container.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.DisplayFrame;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.SelectionManager;
import com.rennovio.framework.ui.component.valueupdates.QueryUI.CPMViewer;
import com.rennovio.metasys.ui.component.MultipleTargetComponentMap;

import org.apache.log4j.Logger;

/**
 * McrCmd for Displaying the CPMViewer screen.
 * 
 */

public class CPMViewerCmd extends AbstractCommand
{
	private static final Logger cat = Logger.getLogger( CPMViewerCmd.class );	
	
	public CPMViewerCmd( )
	{		
	}

	/**
	 * Opens the CPM Viewer panel in the default display panel
	 */	
	public void execute() throws CommandExecutionException	{

		CPMViewer viewer;
		
		MultipleTargetComponentMap target = (MultipleTargetComponentMap)getTarget();
		DisplayFrame frame = (DisplayFrame)target.get(MultipleTargetComponentMap.DISPLAY_FRAME);
		DisplayPanel panel = frame.getCurrentLayout().getDefaultDisplayPanel();
		SelectionManager manager = (SelectionManager)target.get(MultipleTargetComponentMap.SELECTION_MANAGER);

		// Without a default display panel, nothing is opened.
		if( panel != null )	{
			try
			{
				viewer = new CPMViewer();
			}
			catch( Throwable t ) {
				cat.error( "Unable to load MainPanel", t );
				return;
			}

			panel.addViewer( LangStringResources.getString("cpmviewer.title"), viewer );
			manager.activateContainer( panel );		
			manager.setLastSelectedComponent( panel );		
			// Revalidate and repaint lay out and draw the panel with the added viewer.
			panel.revalidate();				
			panel.repaint();
		}		
	}

}
