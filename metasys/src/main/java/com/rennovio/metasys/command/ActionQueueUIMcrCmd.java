package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.component.DisplayFrame;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.View;
import com.rennovio.framework.ui.component.Viewer;
import com.rennovio.framework.ui.util.FrameworkUIUtilities;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.actionq.ActionQueueUI;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Class that shows the action queue in the default display panel.
 */
public class ActionQueueUIMcrCmd extends AbstractCommand
{
	private static final long serialVersionUID = 1787002126174089855L;
	private static Logger logger = Logger.getLogger(ActionQueueUIMcrCmd.class);

	/**
	 * Does the logic of creating and showing the ActionQueueUI panel.
	 * @throws CommandExecutionException
	 */
	public void execute() throws CommandExecutionException
	{
		try
		{
			DisplayFrame mainFrame = (DisplayFrame)getTarget();

			DisplayPanel dpSel = mainFrame.getCurrentLayout().getDefaultDisplayPanel();

			// With no default display panel, nothing is shown.
			if(dpSel != null)
			{
				// If this instance already sits in a display panel, it is only activated and not
				// added a second time.
				ActionQueueUI actionQueueUI = MetasysComponentFactory.instance().createActionQueueUI();
				// Check to see if we already have an instance of the action queue.  If so, then just show it (set as active).
				try{
					DisplayPanel displayPanel = FrameworkUIUtilities.getParentDisplayPanel((View)actionQueueUI);
					if (null != displayPanel) {
						displayPanel.setActive(true);
						return;
					} else {
						// New action queue will be shown.  Remove old one
						DisplayPanel[] curDisplayPanels = mainFrame.getCurrentLayout().getDisplayPanels();
						// Otherwise every existing ActionQueueUI viewer is removed first. Only the
						// first one found in each panel is removed.
						for (int i = 0; i < curDisplayPanels.length; i ++) {
							Viewer[] viewers = curDisplayPanels[i].getViewers();
							for (int j = 0; j < viewers.length; j ++) 
								if (viewers[j] instanceof ActionQueueUI) {
									curDisplayPanels[i].removeSingleItem(viewers[j]);
									break;
								}
						}
					}
				}catch (Exception ex) {
					// A failure during this lookup is only warned about; the new viewer is still
					// added.
					logger.warn("Error in ActionQueueUIMcrCmd : " + ex.getMessage());
				}
				final DisplayPanel displayPanel = dpSel;
				// The viewer is added and its data loaded on the Swing event thread, in that
				// order, so the data update runs after the viewer is in place.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						displayPanel.addViewer(actionQueueUI.getTitle(), actionQueueUI);
						actionQueueUI.UpdateActionQData();
					}
				});
			} 
		}
		catch (Exception ex)
		{
			logger.error(ex.getClass() + ":" + ex.getMessage(), ex);
		}
	}

	/**
	 * @return String
	 */
	public String toString()
	{
		return this.getClass().toString();
	}
	
}
