/*
 * Opens a results viewer in the current layout's default display panel, unless that panel already
 * shows one. The target is a DisplayFrame, and a localized no-panels label is passed along when
 * asking for the panel. While services are not flagged offline, a status bar icon event is fired
 * on the panel before the work and a second one after it. Exceptions are logged, not rethrown.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.AbstractMacroCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.DisplayFrame;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.ObjectInstanceWrapper;
import com.rennovio.framework.ui.component.event.UpdateStatusBarIconEvent;
import com.rennovio.metasys.ui.component.globalchange.resultsviewer.ResultsViewer;

import org.apache.log4j.Logger;

public class ViewChangeResultsCmd extends AbstractMacroCommand
{
    private static final long serialVersionUID = -8041861966106970032L;
    private static final Logger logger = Logger.getLogger(ViewChangeResultsCmd.class);

    public void execute() throws CommandExecutionException
    {
        try
        {
            // Check to see if there are any open panels
            DisplayFrame df = (DisplayFrame) getTarget();
            String errorMessage = LangStringResources.getString("resultsviewer.nopanels.lbl");
            // A null panel skips everything below, including both status bar events.
            DisplayPanel targetDisplayPanel = df.getCurrentLayout().getDefaultDisplayPanel(errorMessage);
            if (targetDisplayPanel != null)
            {
                // The status icon events are skipped while services are flagged offline.
                if (FrameworkProperties.servicesOffline != true)
                {
                    targetDisplayPanel.fireComponentChangedEvent(
                        new UpdateStatusBarIconEvent(
                            ObjectInstanceWrapper.newString(
                                "/communicating.gif")));
                }
                boolean displayViewer = true;
                
                // Test to see if the current viewer is the result viewer
                if(targetDisplayPanel.getCurrentViewer() instanceof ResultsViewer)
                {
                    displayViewer = false;
                }
                
                if(displayViewer)
                {
                    String result = LangStringResources.getString("resultsviewer.message.title");
                    ResultsViewer rv = new ResultsViewer();
                    targetDisplayPanel.addViewer(result, rv);
                    // The panel activates itself here; no selection manager is involved, unlike
                    // the other viewer commands.
                    targetDisplayPanel.activateContainer();
    
                }

                if (FrameworkProperties.servicesOffline != true)
                {
                    // On the normal path this fires whether or not a viewer was added, so the icon
                    // set at the start is replaced.
                    targetDisplayPanel.fireComponentChangedEvent(
                        new UpdateStatusBarIconEvent(
                            ObjectInstanceWrapper.newString(
                                "/spacer.gif")));
                }
                
                targetDisplayPanel.revalidate();
                targetDisplayPanel.repaint();
               
            }
        }
        catch (Exception e)
        {
            // Exceptions are logged with their class and message and not rethrown, so the caller
            // sees execute complete normally.
            logger.error(e.getClass() + ":" + e.getMessage(), e);
        }
    }
}
