package com.rennovio.metasys.command;

import com.rennovio.framework.command.AbstractMacroCommand;
import com.rennovio.framework.ui.component.Selectable;
import com.rennovio.framework.ui.component.SelectionManager;

/**
 * A command that acts on what the user has selected: the target is the SelectionManager, or the
 * selected component itself.
 */
public abstract class AbstractSelectionCommand extends AbstractMacroCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the component holding the selection, or null
	 */
	protected Selectable getSelection() {
		Object t = getTarget();
		if (t instanceof SelectionManager) {
			return ((SelectionManager) t).getLastSelectedComponent();
		}
		return t instanceof Selectable ? (Selectable) t : null;
	}
}
