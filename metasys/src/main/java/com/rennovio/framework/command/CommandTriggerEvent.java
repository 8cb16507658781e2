package com.rennovio.framework.command;

import java.util.EventObject;

/**
 * A trigger event that lets the command report back that it failed.
 */
public class CommandTriggerEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	private boolean failed = false;

	public CommandTriggerEvent(Object source) {
		super(source);
	}

	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}
}
