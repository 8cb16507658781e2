package com.rennovio.metasys.command;

import com.rennovio.domain.sharedrep.Annotation;
import com.rennovio.framework.FrameworkProperties;
import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.framework.mve.MVEUtil;
import com.rennovio.framework.type.TimeStamp;
import com.rennovio.framework.ui.component.ActivateableDetachablePanel;
import com.rennovio.framework.ui.component.DisplayPanel;
import com.rennovio.framework.ui.component.Selectable;
import com.rennovio.framework.ui.component.SelectionManager;
import com.rennovio.framework.ui.component.tree.GCNodeSource;
import com.rennovio.metasys.ui.component.audit.AnnotationModelImpl;
import com.rennovio.metasys.ui.component.audit.AnnotationsViewPanel;
import com.rennovio.metasys.ui.component.gio.category.CategoryView;
import com.rennovio.metasys.ui.component.globalsearch.GlobalSearchView;
import com.rennovio.metasys.ui.component.tree.GCNavNodeModel;
import com.rennovio.metasys.util.DateTimeUtil;

import java.awt.Component;
import javax.swing.JOptionPane;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * This is a command is used to add an annotation. 
 * The correct reference is found and sent to the 
 * annotation dialog for entry.
 */

public class AddAnnotationMenuCmd extends AbstractCommand {

	private static final long serialVersionUID = 4815829573117598956L;

	AddAnnotationMenuCmd() {
	}

	/**
	 * Starts the command. This queries nodes and asks the annotation dialog to be
	 * shown if the selection is not null.
	 */
	public void execute() throws CommandExecutionException {
		// The target must be a SelectionManager.
		SelectionManager panel = (SelectionManager)getTarget();
		Component component = (Component)panel.getLastSelectedComponent();
		// If we have a selected container then get the current view from the container
		if(component instanceof ActivateableDetachablePanel) {
			// A selected container is replaced by the view currently selected inside its viewer.
			component = (Component)((ActivateableDetachablePanel)component).getCurrentViewer().getSelectedView();
		}
		String objectRef = null;
		boolean goRemote;
			
		// for global search we need to trip down another level, the gsv is not a view
		if (component instanceof DisplayPanel && (((DisplayPanel)component).getCurrentViewer()) instanceof GlobalSearchView){
			component = (Component) (((GlobalSearchView)((DisplayPanel)component).getCurrentViewer()).getSelectedView());
		}

		// Go up in heirarchircal order and find the selected item
		while (component != null) {
			// The walk moves from the selected component up through its parents. The first
			// component that yields a reference wins.
			goRemote = false;
			if (component instanceof com.rennovio.framework.ui.component.tree.GCNodeSource) {
				GCNavNodeModel[] gcnem = ((com.rennovio.framework.ui.component.tree.GCNodeSource) component).getSelectedGCNodes(GCNodeSource.MODE.DEFAULT);

				// A null node array ends the command without adding an annotation.
				if (gcnem == null) {
					// No selected nodes - this is a problem, no object to add annotation
					return;
				}
				// With more than one selected node, no annotation is added; the case is only
				// logged.
				if (gcnem != null && gcnem.length > 1) {
					logger.error("Invalid: Multi selection in AddAnnotations.");
					return;
				}
				objectRef = gcnem[0].getReference();
				// A reference from the tree nodes skips the other checks for this component.
				goRemote = true;
			} 
			if (!goRemote) {
				//check if categorised view
				if (component instanceof CategoryView) {
					CategoryView catView = (CategoryView) component;
					objectRef = catView.getReference();
					catView.getPropertyId();
				} else
					// Here we fetch out of the selected item the key reference
				if (component instanceof com.rennovio.framework.ui.component.Selectable) {
					// The value under SELECTED_OBJ_REF must be a String or null. Null lets the
					// walk continue to the parent.
					Object obj = ((com.rennovio.framework.ui.component.Selectable) component).getSelectedData("SELECTED_OBJ_REF");
					objectRef = (String) obj;
				} else
				// For the global search view we must use the selected view of the display panel
				if (component instanceof DisplayPanel){
					DisplayPanel dp = (DisplayPanel)component;
					if (dp.getSelectedView() != null)
						objectRef = (dp.getSelectedView()).getReference();
					}
			}
			// If we have objref then go out of here
			if (objectRef != null)
				break;

			// Reaching a component with no parent ends the walk with no reference, so the command
			// returns.
			component = component.getParent();
		}

		// Nothing selected, no object to add annotation
		if (objectRef == null)
			return;
		
		// The date is taken once and handed to both the dialog step and the sending step.
		Date now = new Date();
		MVEData mveData = requestAnnotations(objectRef, now);
		if (mveData == null) // cancelled
			return;

		sendAnnotations(mveData,objectRef,now);
	}

	/**
	 * Calls the show dialog with a new AnnotationModelImpl
	 * @param objectRef
	 * @param now
	 * @return the filled MVE data object
	 */
	public static MVEData requestAnnotations(String objectRef, Date now) {
		// The timestamp shown in the dialog uses the server time zone.
		TimeStamp timeStamp = new TimeStamp(now,DateTimeUtil.getServerTimeZone(),"");
		// No existing Annotations are passed to the dialog.
		String annotationText = AnnotationsViewPanel.showAddAnnotationModalDialog(new AnnotationModelImpl(timeStamp,objectRef,"",null));
		// A null result from the dialog means the user cancelled, and no data is returned.
		if (annotationText == null)// cancelled
			return null;

		MVEData mveData = new MVEData();
		mveData.setAnnotationText(annotationText);
		mveData.setFullName(MVEUtil.getFullUserName());

		// No reason is supplied
		mveData.setReason(null);
		return mveData;
	}

	/**
	 * Submits a command to the server to add the annotations.
	 * @param mveData
	 * @param objectRef
	 * @param now
	 */
	public static void sendAnnotations(MVEData mveData, String objectRef, Date now) {
		// for AddItemAnnotation pack params into a command with reference and annotation
		Annotation annotation = new Annotation();
		// The annotation takes the entered user name and the text from mveData. Its timestamp is
		// left null, so the dialog date is not sent.
		annotation.setUser(FrameworkProperties.enteredUsername);
		annotation.setText(mveData.getAnnotationText());
		annotation.setAnnotationTimestamp(null);
		try{
		AddItemAnnotation aia = AddItemAnnotation.createDefaultCommand((MVEData)null);
		aia.setReference(objectRef);
		aia.setAnnotation(annotation);
		aia.addAnnotation();
		}
		catch (RemoteException ex)
		{
			// A remote failure is logged and reported to the user.
			logger.error("Command failure while adding annotation.",ex);
			JOptionPane.showMessageDialog(null, "The annotation could not be added.", "Add Annotation", JOptionPane.ERROR_MESSAGE);
		}

	}

}
