/*
 * Holds a navigation Node and an error object under the element name "engNavView".
 */
package com.rennovio.domain.getengview;

/**
 * Business object EngNavView, mapped to and from XML by the BusinessObjectFactory.
 */
public class EngNavView extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * A Node carries its own child list, so this one field can hold a whole tree.
	 */
	private com.rennovio.domain.getnavview.Node node;
	private com.rennovio.domain.core.Error error;

	@Override
	public String getElementName() {
		return "engNavView";
	}

	public com.rennovio.domain.getnavview.Node getNode() {
		return node;
	}

	/**
	 * Keeps the caller's Node itself, so later changes to that Node show here.
	 */
	public void setNode(com.rennovio.domain.getnavview.Node node) {
		this.node = node;
	}

	public com.rennovio.domain.core.Error getError() {
		return error;
	}

	public void setError(com.rennovio.domain.core.Error error) {
		this.error = error;
	}

}
