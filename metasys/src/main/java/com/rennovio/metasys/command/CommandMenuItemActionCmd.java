package com.rennovio.metasys.command;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import com.rennovio.framework.command.AbstractCommand;
import com.rennovio.framework.command.CommandExecutionException;
import com.rennovio.metasys.ui.component.CommandView;

/**
 * The Commands menu item of an item: shows the command view of the item (the source) in a
 * dialog; graphics ask for the same dialog through createCommandViewDialog.
 */
public class CommandMenuItemActionCmd extends AbstractCommand {

	private static final long serialVersionUID = 1L;

	public CommandMenuItemActionCmd() {
	}

	/**
	 * @return a dialog, not yet shown, holding the command view
	 */
	public static JDialog createCommandViewDialog(CommandView view) {
		return view.createDialog(JOptionPane.getRootFrame());
	}

	@Override
	public void execute() throws CommandExecutionException {
		if (!(getSource() instanceof CommandView)) {
			throw new CommandExecutionException("No command view to show");
		}
		CommandView view = (CommandView) getSource();
		view.loadCommandData();
		if (!view.isNoCommands()) {
			createCommandViewDialog(view).setVisible(true);
		}
	}
}
