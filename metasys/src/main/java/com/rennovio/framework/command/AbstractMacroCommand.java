package com.rennovio.framework.command;

import com.rennovio.framework.ui.component.ComponentChangedListener;
import com.rennovio.framework.ui.component.DirectableComponent;
import com.rennovio.framework.ui.component.DirectableComponentHelper;

import java.util.EventObject;

/**
 * A local command that runs other commands (local or remote) and hands their results on. It is
 * directable: the factory registers the director as its listener, so the events it fires run
 * further commands.
 */
public abstract class AbstractMacroCommand extends AbstractCommand implements DirectableComponent {

	private static final long serialVersionUID = 1L;
	private transient DirectableComponentHelper componentHelper = new DirectableComponentHelper();

	public AbstractMacroCommand() {
		super();
	}

	@Override
	public void addComponentChangedListener(ComponentChangedListener listener) {
		componentHelper.addComponentChangedListener(listener);
	}

	@Override
	public void removeComponentChangedListener(ComponentChangedListener listener) {
		componentHelper.removeComponentChangedListener(listener);
	}

	@Override
	public void fireComponentChangedEvent(EventObject event) {
		componentHelper.fireComponentChangedEvent(event);
	}
}
