/*
 * Pairs a getview Object with an Error, each null until set.
 */
package com.rennovio.domain.readpropertiesmultiple;

/**
 * Business object Item, mapped to and from XML by the BusinessObjectFactory.
 */
public class Item extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * object and error are independent fields, and nothing here stops both from being set or both
	 * from being null.
	 */
	private com.rennovio.domain.getview.Object object;
	private com.rennovio.domain.core.Error error;

	@Override
	public String getElementName() {
		return "item";
	}

	public com.rennovio.domain.getview.Object getObject() {
		return object;
	}

	public void setObject(com.rennovio.domain.getview.Object object) {
		this.object = object;
	}

	public com.rennovio.domain.core.Error getError() {
		return error;
	}

	public void setError(com.rennovio.domain.core.Error error) {
		this.error = error;
	}

}
