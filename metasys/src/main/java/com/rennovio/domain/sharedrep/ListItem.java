package com.rennovio.domain.sharedrep;

/**
 * Business object ListItem, mapped to and from XML by the BusinessObjectFactory.
 */
public class ListItem extends com.rennovio.domain.event.EventListItem {

	private static final long serialVersionUID = 1L;

	@Override
	public String getElementName() {
		return "item";
	}

}
