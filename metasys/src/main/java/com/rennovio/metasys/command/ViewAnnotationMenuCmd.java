/*
 * Finds the object reference of the current selection and shows that object's annotations. The
 * search starts from the selection manager's last selected component. A detachable panel, or a
 * display panel showing a global search view, is first replaced by its selected view. The search
 * then climbs the Swing parent chain until some component yields a non-null reference. That
 * reference is passed to MVEUtil: a null annotation collection shows a localized message box, and
 * any other collection is displayed. If the chain ends with no reference, nothing is shown.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.mve.MVEUtil;
import com.rennovio.framework.ui.component.ActivateableDetachablePanel;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.Selectable;
import com.rennovio.framework.ui.component.SelectionManager;
import com.rennovio.framework.ui.component.tree.GCNodeSource;
import com.rennovio.metasys.ui.component.gio.category.CategoryView;
import com.rennovio.metasys.ui.component.globalsearch.GlobalSearchView;
import com.rennovio.metasys.ui.component.tree.GCNavNodeModel;
import com.rennovio.metasys.ui.wizard.WizardUtil;

import java.awt.Component;
import java.util.Collection;

import javax.swing.JOptionPane;

/**
 * Displays a annotation menu for the component for the selected object references.
 */
public class ViewAnnotationMenuCmd extends AbstractCommand
{
    private static final long serialVersionUID = 1254709322030577946L;

    ViewAnnotationMenuCmd()
    {
    }

    public void execute() throws CommandExecutionException
    {
        // The target must be a SelectionManager.
        Component container = (Component) ((SelectionManager) getTarget()).getLastSelectedComponent();
        String objRef = null;
        
        if (container instanceof ActivateableDetachablePanel)
        {
        	// A detachable panel is replaced by the selected view of its current viewer, so the
        	// search starts inside it.
        	container = (Component) ((ActivateableDetachablePanel)container).getCurrentViewer().getSelectedView();
        }
        
        // For global search, we need to first get the selected component.
        if (container instanceof DisplayPanel &&
                ((DisplayPanel)container).getCurrentViewer() instanceof GlobalSearchView)
        {
            container = (Component) ((GlobalSearchView)((DisplayPanel)container).getCurrentViewer())
                    .getSelectedView();
        }

        // For all components, traverse up to look for a SelectionControlled component or a DisplayPanel.
        while (true)
        {
            boolean foundSelectedObject = false;
            
            if (container == null)
            {
                break;
            }
            // The checks run in this order, so a component that is both a GC node source and
            // Selectable is read as a GC node source. A null node array ends the command silently.
            // More than one node is logged as an error and also ends it.
            if (container instanceof GCNodeSource)
            {
            	GCNavNodeModel[] selectedGCNodeModel =
                    ((GCNodeSource) container).getSelectedGCNodes(GCNodeSource.MODE.COMMAND);

                if (selectedGCNodeModel == null)
                {
                    return;
                }
                else if (selectedGCNodeModel != null && selectedGCNodeModel.length > 1)
                {
                    logger.error("Invalid: Multi selection in AddAnnotations.");
                    return;
                }

                GCNavNodeModel primaryGCNodeModel = selectedGCNodeModel[0];
                objRef = primaryGCNodeModel.getReference();
                foundSelectedObject = true;
            }
            else if (container instanceof CategoryView)
            {
            	// CategoryView that has references
            	CategoryView categoryView = (CategoryView) container;
                // A category view supplies its own reference directly.
                objRef = categoryView.getReference();
                categoryView.getPropertyId();  //TODO do we need this?							
            }
            else if (container instanceof Selectable)
            {
            	// Selectable components are asked for the data stored under "SELECTED_OBJ_REF",
            	// which must be a String.
            	objRef = (String) ((Selectable) container).getSelectedData("SELECTED_OBJ_REF");
            }
            else if (container instanceof DisplayPanel)
            {
            	DisplayPanel targetDisplayPanel = (DisplayPanel) container;
            	
            	// For selection control, we need to get the selected object viewer.
            	if (targetDisplayPanel.getSelectedView() != null)
            	{
            		// A display panel contributes the reference of its selected view, if it has
            		// one.
            		objRef = targetDisplayPanel.getSelectedView().getReference();
            	}
                
            }
            
            // Check if any valid selection.
            if (objRef != null)
            {
                Collection list = MVEUtil.getObjectAnnotations(objRef);

                // Tell the user if no annotations were found.
                if (list == null)
                {
                    // A null collection from MVEUtil is reported to the user instead of opening an
                    // empty annotation display.
                    WizardUtil.displayMessageBox(JOptionPane.getRootFrame(),
                            LangStringResources.getString("mve.noannotations"));
                    return;
                }
                
                // Display the annotations.
                MVEUtil.showAnnotations(list);
                return;
            }
            
            // Reaching a component with no parent makes container null, which ends the loop on the
            // next pass.
            container = container.getParent();
        }
    }
}
