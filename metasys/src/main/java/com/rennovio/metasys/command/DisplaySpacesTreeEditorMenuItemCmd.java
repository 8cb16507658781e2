/*
 * Opens a spaces tree editor as a new tab in the default display panel of the target DisplayFrame,
 * with a title taken from the language resources. The Metasys component factory creates the view
 * with a null argument; the view is then initialized, wrapped in a DefaultViewer and added to the
 * panel.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.DefaultViewer;
import com.rennovio.framework.ui.component.DisplayFrame;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.navigationtreeeditor.spacestree.SpacesTreeView;

/**
 * Opens the spaces tree editor in the default display panel.
 */
public class DisplaySpacesTreeEditorMenuItemCmd extends AbstractCommand {
    
    /**
     * Constructor
     */
    DisplaySpacesTreeEditorMenuItemCmd() {
    }
    
    /**
     * @see com.rennovio.framework.command.Executable#execute()
     */
    public void execute() throws CommandExecutionException {

        DisplayFrame frame = (DisplayFrame) getTarget();
        DisplayPanel panel =
            frame.getCurrentLayout().getDefaultDisplayPanel();
        
        // A layout without a default display panel gives null here, and the command then does
        // nothing instead of opening a tab.
        if (panel != null) {
        
            DefaultViewer tabComponent = new DefaultViewer();
            SpacesTreeView spacesTreeEditorView =
                (SpacesTreeView) MetasysComponentFactory.instance()
                    .createSpacesTreeEditorView(null);
            spacesTreeEditorView.initialize();            
            
            tabComponent.addChild(spacesTreeEditorView);
            panel.addViewer(
                LangStringResources.getString("spacestreeeditor.title"),
                tabComponent);
        }
    }
}
