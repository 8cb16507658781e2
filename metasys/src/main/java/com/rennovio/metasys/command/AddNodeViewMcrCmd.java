/*
 * Creates a new extension item through an ExtensionListPanel and, if one was made, adds a view of
 * it to the parent viewer named by the ExtensionViewId source. Sources of any other type are
 * ignored.
 */
package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.ui.component.View;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ui.component.MetasysComponentFactory;
import com.rennovio.metasys.ui.component.extensionviewer.ResourceFileExtensionViewer;
import com.rennovio.metasys.ui.wizard.extensionWizard.ExtensionListPanel;

/**
 * Class that creates a new extension item and adds a view for it to the parent viewer.
 */
public class AddNodeViewMcrCmd extends AbstractCommand	{

AddNodeViewMcrCmd(){
}

public void execute() throws CommandExecutionException{
   Object Source = this.getSource();
   if (Source instanceof com.rennovio.metasys.ui.component.extensionviewer.ExtensionViewId){
    com.rennovio.metasys.ui.component.extensionviewer.ExtensionViewId evi = (com.rennovio.metasys.ui.component.extensionviewer.ExtensionViewId) Source;
    // The list panel works on a node model built from the viewer reference and tagged with the
    // class id carried by the source.
    com.rennovio.framework.ui.component.tree.DefaultNavNodeModel dnnm = new com.rennovio.framework.ui.component.tree.DefaultNavNodeModel(evi.getViewerReference());
    dnnm.setClassId(new Integer(evi.getClassId()));
    ExtensionListPanel ldp = (ExtensionListPanel)MetasysComponentFactory.instance().createExtensionListPanel(dnnm,
            evi.getViewId(), evi.getViewerTitle(), evi.getViewCategory());
    if (evi.getParentViewer() instanceof ResourceFileExtensionViewer){
      // The parent viewer's resource references are copied into the panel, each string used as
      // both arguments of addEntry.
      ResourceFileExtensionViewer rfev = evi.getParentViewer();
      java.util.Vector v = rfev.getResourceReferences();
      for (int index=0;index<v.size();index++){
    	  String aRef = (String)v.get(index);
    	  ldp.addEntry(aRef,aRef);
      }
    }
    // newPressed runs the creation step; if getNewlyCreatedItem then returns null, no item exists
    // and no view is added.
    ldp.newPressed();
    NavNode nn = ldp.getNewlyCreatedItem();
    if (nn != null){
      View view = evi.getParentViewer().createNewView(
    		  nn.getReference(),
    		  nn.getName(),
              evi.getViewId(),
              false,
              evi.getViewerReference());
      evi.getParentViewer().AddView(view);
    }
  }
}

}
