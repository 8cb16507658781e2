/*
 * Carries the object asked about, its ViewDefns and an Error under the element name viewList; any
 * of the three may be left null.
 */
package com.rennovio.domain.getviewlist;

/**
 * The answer of GetViewList.
 */
public class ViewListData extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Reuses the Object type from the getview package, the same type ViewData holds.
	 */
	private com.rennovio.domain.getview.Object object;
	private ViewDefns viewDefns;
	private com.rennovio.domain.core.Error error;

	@Override
	public String getElementName() {
		return "viewList";
	}

	public com.rennovio.domain.getview.Object getObject() {
		return object;
	}

	public void setObject(com.rennovio.domain.getview.Object object) {
		this.object = object;
	}

	public ViewDefns getViewDefns() {
		return viewDefns;
	}

	public void setViewDefns(ViewDefns viewDefns) {
		this.viewDefns = viewDefns;
	}

	public com.rennovio.domain.core.Error getError() {
		return error;
	}

	public void setError(com.rennovio.domain.core.Error error) {
		this.error = error;
	}

}
