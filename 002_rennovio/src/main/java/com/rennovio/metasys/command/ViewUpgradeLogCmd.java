/*
 * Opens the upgrade log viewer in the current layout's default display panel. The target must be a
 * MultipleTargetComponentMap holding both the display frame and the selection manager. The
 * component factory creates the viewer, which is added to the panel under its own title. The panel
 * then becomes the active container and the last selected component, and is laid out and redrawn.
 * Any exception is printed and logged, not rethrown.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.component.DisplayFrame;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.SelectionManager;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.MultipleTargetComponentMap;
import com.rennovio.metasys.ui.component.upgradelog.UpgradeLogViewer;

import org.apache.log4j.Logger;

public class ViewUpgradeLogCmd extends AbstractCommand
{
    private static final Logger logger = Logger.getLogger(ViewUpgradeLogCmd.class);

    public void execute() throws CommandExecutionException
    {
        try
        {
            MultipleTargetComponentMap targetMap = (MultipleTargetComponentMap) getTarget();
            DisplayPanel targetDisplayPanel = ((DisplayFrame) targetMap.get(MultipleTargetComponentMap.DISPLAY_FRAME)).getCurrentLayout().getDefaultDisplayPanel();
            
            SelectionManager selectionManager = (SelectionManager) targetMap.get(MultipleTargetComponentMap.SELECTION_MANAGER);

            // When the layout has no default panel, no viewer is created and nothing changes.
            if (targetDisplayPanel != null)
            {
                UpgradeLogViewer viewer = (UpgradeLogViewer) MetasysComponentFactory.instance().createUpgradeLogView();
                targetDisplayPanel.addViewer(viewer.getTitle(), viewer);
                // The panel becomes both the active container and the last selected component, so
                // the selection state points at the panel that now holds the new viewer.
                selectionManager.activateContainer(targetDisplayPanel);
                selectionManager.setLastSelectedComponent(targetDisplayPanel);
                // Revalidate lays out the newly added viewer and repaint draws it.
                targetDisplayPanel.revalidate();
                targetDisplayPanel.repaint();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logger.error(e.getClass() + ": " + e.getMessage(), e);
        }

    }
}
