/*
 * Wraps one Items container, which is null until setItems runs.
 */
package com.rennovio.domain.readpropertiesmultiple;

/**
 * The answer of ReadPropertyMultiple: one item per object read.
 */
public class ReadPropertyMultipleResult extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Items items;

	@Override
	public String getElementName() {
		return "readPropertyMultipleResult";
	}

	/**
	 * Returns the stored reference itself, so changes made to its item list show through here.
	 */
	public Items getItems() {
		return items;
	}

	public void setItems(Items items) {
		this.items = items;
	}

}
