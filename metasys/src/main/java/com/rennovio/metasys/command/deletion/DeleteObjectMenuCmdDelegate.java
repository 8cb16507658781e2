/*
 * Helper a menu command passes its selection to: it reads the references stored under
 * SELECTED_OBJ_REF, asks the user to confirm, runs the MVEUtil validation when required and
 * deletes each reference through ItemCreationWS. The command object is only used for logging here.
 */
package com.rennovio.metasys.command.deletion;

import com.rennovio.framework.command.Command;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.mve.MVEData;
import com.rennovio.framework.mve.MVEUtil;
import com.rennovio.framework.ui.component.Selectable;
import com.rennovio.metasys.command.remote.ItemCreationWS;

import java.awt.GraphicsEnvironment;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Deletes the selected objects after the user confirms (and signs, when the site asks for it).
 */
public class DeleteObjectMenuCmdDelegate {

	private static final Logger log = Logger.getLogger(DeleteObjectMenuCmdDelegate.class);
	public static final String SELECTED_OBJ_REF = "SELECTED_OBJ_REF";
	public static final String SELECTED_NAME = "SELECTED_NAME";

	private final Selectable selection;
	private final Command command;

	public DeleteObjectMenuCmdDelegate(Selectable selection, Command command) {
		this.selection = selection;
		this.command = command;
	}

	/**
	 * @return the references the selection holds (one, or a collection)
	 */
	List<String> getReferences() {
		List<String> refs = new ArrayList<String>();
		// A null selection or no stored value yields an empty list; a Collection gives one string
		// per non-null element, any other object one string.
		Object o = selection == null ? null : selection.getSelectedData(SELECTED_OBJ_REF);
		if (o instanceof Collection) {
			for (Object r : (Collection<?>) o) {
				if (r != null) {
					refs.add(r.toString());
				}
			}
		} else if (o != null) {
			refs.add(o.toString());
		}
		return refs;
	}

	public void execute() throws CommandExecutionException {
		List<String> refs = getReferences();
		if (refs.isEmpty()) {
			log.debug("Nothing selected to delete: " + command);
			return;
		}
		// Without a display the confirmation dialog is skipped and the deletion goes ahead.
		if (!GraphicsEnvironment.isHeadless()) {
			int answer = JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
					LangStringResources.getString("delete.confirm") + "\n" + String.join("\n", refs),
					LangStringResources.getString("delete.title"), JOptionPane.YES_NO_OPTION);
			if (answer != JOptionPane.YES_OPTION) {
				return;
			}
		}
		MVEData mve = MVEUtil.performValidationIfRequired(refs);
		// A canceled validation deletes nothing; a null MVEData is passed to each delete as it is.
		if (mve != null && mve.wasCanceled()) {
			return;
		}
		for (String ref : refs) {
			try {
				ItemCreationWS.deleteItem(ref, mve);
			} catch (RemoteException e) {
				throw new CommandExecutionException(e.getMessage(), e);
			}
		}
	}
}
