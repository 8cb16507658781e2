/*
 * Opens the extension wizard for the object selected in the active frame or panel. execute takes
 * the SelectionManager that is the command's target and finds the active viewer. From that viewer
 * it gets a node model and an object reference, using a different route for each kind of viewer.
 * It then labels the node as device, site, integration, controller, folder or object, passes it to
 * an ExtensionWizard, and disposes of the returned dialog and the wizard. When no reference can be
 * found, it logs or returns without opening anything.
 */
package com.rennovio.metasys.command;

import com.rennovio.domain.getview.Property;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.DisposableUtil;
import com.rennovio.framework.ui.component.Activateable;
import com.rennovio.framework.ui.component.ActivateableDetachablePanel;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.NavFrame;
import com.rennovio.framework.ui.component.Selectable;
import com.rennovio.framework.ui.component.SelectionManager;
import com.rennovio.framework.ui.component.View;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.metasys.MetasysProperties;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.ReadPropertiesDirectable;
import com.rennovio.metasys.ui.component.globalsearch.GlobalSearchResultsView;
import com.rennovio.metasys.ui.component.globalsearch.GlobalSearchView;
import com.rennovio.metasys.ui.component.trendviewer.TrendViewer;
import com.rennovio.metasys.ui.wizard.WizardUtil;
import com.rennovio.metasys.ui.wizard.extensionWizard.ExtensionWizard;
import com.rennovio.metasys.util.NodeUtil;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * 
 * Extension Wizard Command used to open the Extension wizard for the selected object.
 * 
 */
public class ExtensionWizardCmd extends AbstractCommand {
  
  private static final long serialVersionUID = 597629489723403396L;

  private static final Logger logger = Logger.getLogger(ExtensionWizardCmd.class);

  /**
   * @see com.rennovio.framework.command.AbstractCommand#AbstractCommand()
   */
  ExtensionWizardCmd() {
    super();
  }

  /**
   * @see com.rennovio.framework.command.Command#execute()
   */
  public void execute() throws CommandExecutionException {
    // The command's target must be a SelectionManager, or this cast throws ClassCastException.
    SelectionManager sel = (SelectionManager) getTarget();
    Activateable active = sel.getParentActivateable();
    String devRef = null;
    DefaultNavNodeModel node = null;
    
    // A detachable panel wraps the real viewer, so it is unwrapped first; the instanceof checks
    // below then see the NavFrame or DisplayPanel inside it.
    if (active instanceof ActivateableDetachablePanel) {
      active = (Activateable) ((ActivateableDetachablePanel) active).getCurrentViewer();
    }

    // For a navigation frame, the reference comes from the frame as a View, and the node comes
    // from the frame's tree selection.
    if (active instanceof NavFrame) {
      NavFrame navframe = (NavFrame) active;
      devRef = ((View) navframe).getReference();
      node = WizardUtil.getFrameworkTreeSelection(navframe);
    } else if (active instanceof DisplayPanel) { // A View is used instead of a normal panel,
                                                 // example TrendViewer
      DisplayPanel panel = (DisplayPanel) active;
      

      // The DisplayPanel routes are tried in order: a selected TrendViewer, then a
      // GlobalSearchView viewer, then the last selected component or the viewer's own selection.
      if (((DisplayPanel)active).getCurrentViewer() != null && 
          ((DisplayPanel)active).getCurrentViewer().getSelectedView() instanceof TrendViewer) {
        TrendViewer view = (TrendViewer) panel.getCurrentViewer().getSelectedView();

        // If the trend viewer supplies no object reference or no class id, node and devRef stay
        // null, and the devRef check after the branches skips the wizard without logging.
        String objRef = (String) view.getSelectedData("SELECTED_OBJ_REF");
        String name = (String) view.getSelectedData("SELECTED_NAME");
        Integer classId = (Integer) view.getSelectedData("SELECTED_CLASSID");

        // Create a node with these properties.
        if (objRef != null && classId != null) {
          node = (DefaultNavNodeModel) WizardUtil.buildNonExtensionNode(objRef, name, classId);
          devRef = node.getReference();
        }
      } else if (((DisplayPanel)active).getCurrentViewer() != null && 
          ((DisplayPanel)active).getCurrentViewer() instanceof GlobalSearchView) {
        
        // The current viewer is a GlobalSearchView, but its selected view is cast to
        // GlobalSearchResultsView to read the selected node.
        GlobalSearchResultsView view = (GlobalSearchResultsView) ((DisplayPanel) active).getCurrentViewer().getSelectedView();
        node = (DefaultNavNodeModel) view.getSelectedNode();
        if (node == null) {
          logger.error("Global search view does not have a selected node for extensions.");
          return;
        }
        
        // The selected node is rebuilt through buildNonExtensionNode from its reference, name and
        // class id, the same way as in the trend viewer route.
        node = (DefaultNavNodeModel) WizardUtil.buildNonExtensionNode(node.getReference(), node.getName(), node.getClassId());
        devRef = node.getReference();        
      } else {
        // Fallback route: the node is taken from the last selected component's SELECTED_NODE data,
        // or else built from a bare SELECTED_OBJ_REF.
        Component comp = (Component) sel.getLastSelectedComponent();

        if (comp instanceof Selectable) {
          Object nodeObj = ((Selectable) comp).getSelectedData("SELECTED_NODE");

          if (nodeObj instanceof DefaultNavNodeModel) {
            node = (DefaultNavNodeModel) nodeObj;
            devRef = node.getReference();
          }
          // A bare reference may be null here; the node is still created, and the devRef check
          // after the class id lookup then stops the command.
          if (node == null) {
            devRef = (String) ((Selectable) comp).getSelectedData("SELECTED_OBJ_REF");
            node = new DefaultNavNodeModel(devRef);
          }
        } else if (panel.getCurrentViewer() != null) {
          devRef = (String) panel.getCurrentViewer().getSelectedData("SELECTED_OBJ_REF");
          node = new DefaultNavNodeModel(devRef);
        }

        // Read the class id from the object when the node does not carry one
        if (node != null && node.getClassId() <= 0) {
          ReadPropertiesDirectable readPropDirect =
              MetasysComponentFactory.instance().createReadPropertiesDirectable();
          readPropDirect.addObjectAttr(devRef, 797);
          readPropDirect.readTheAttributes();

          // If the read returns no property, the class id stays unset; the node then falls through
          // to the "object" type below unless its reference matches the host device or site.
          Property rtnProperty = readPropDirect.getReturnedProperty(0, 797);
          if (rtnProperty != null) {
            node.setClassId(Integer.parseInt(rtnProperty.getData().getEnum().getContent()));
          }
        }

        // devRef is taken again from the node, so every fallback route ends with the node's own
        // reference.
        if (node != null) {
          devRef = node.getReference();
        } else {
          devRef = null;
        }

        if (devRef == null) {
          logger.error("Display Panel does not have a reference for extensions.");
          return;
        }
      }
    } else {
      // Only NavFrame and DisplayPanel are handled; any other activateable is logged and ignored.
      logger.error("The class calling the extension wizard is not navframe or displaypanel. "
          + "Add this class to ExtensionWizardCmd.java");
      return;
    }
    
    // The type checks run in order, and the first match wins. A reference equal to its host device
    // is "device", and one equal to its host site is "site", before the class id is looked at. The
    // remaining cases are integration, field device ("controller"), class id 176 ("folder"), and
    // everything else ("object").
    if(devRef != null) {
      String hostDevice = WizardUtil.getHostDeviceFullRef(devRef);
      String hostSite = WizardUtil.buildSiteFullRef(WizardUtil.getHostSiteIdentifier(devRef));

      if (devRef.equals(hostDevice)) {
        node.setType("device");
      } else if (devRef.equals(hostSite)) {
        node.setType("site");
      } else if (NodeUtil.isIntegration(node.getClassId())) {
        node.setType("integration");
      } else if (NodeUtil.isFieldDevice(node.getClassId())) {
        node.setType("controller");
      } else if (node.getClassId() == 176) {
        node.setType("folder");
      } else {
        node.setType("object");
      }
  
      // The dialog returned by startWizard is disposed once the call returns, and then the wizard
      // is released through DisposableUtil.
      ExtensionWizard wizard = new ExtensionWizard(node);
      JDialog dialog = wizard.startWizard(JOptionPane.getFrameForComponent(MetasysProperties.metasysFrameRootPane), LangStringResources.getString("ExtensionWizard.Title"));
      if (dialog != null) {
        dialog.dispose();
      }
      DisposableUtil.dispose(wizard);
    }    
  }
}
