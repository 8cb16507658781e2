package com.rennovio.framework.command;

/**
 * Carries the view that fired an edit-mode event, as the event's source.
 */
public class ViewSourceContainer {

	private final Object view;

	public ViewSourceContainer(Object view) {
		this.view = view;
	}

	public Object getView() {
		return view;
	}
}
