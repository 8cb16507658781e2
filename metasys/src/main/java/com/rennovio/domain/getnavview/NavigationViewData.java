/*
 * Holds one root Node and an error object under the element name "navigationView", which differs
 * from the class name.
 */
package com.rennovio.domain.getnavview;

/**
 * The answer of GetNavigationView: the root node or an error.
 */
public class NavigationViewData extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Root of the tree; the deeper levels hang off Node's own child list.
	 */
	private Node node;
	private com.rennovio.domain.core.Error error;

	@Override
	public String getElementName() {
		return "navigationView";
	}

	public Node getNode() {
		return node;
	}

	/**
	 * Stored as passed, without a copy.
	 */
	public void setNode(Node node) {
		this.node = node;
	}

	public com.rennovio.domain.core.Error getError() {
		return error;
	}

	public void setError(com.rennovio.domain.core.Error error) {
		this.error = error;
	}

}
