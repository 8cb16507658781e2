package com.rennovio.domain.event;

/**
 * Business object CancelEventList, mapped to and from XML by the BusinessObjectFactory.
 */
public class CancelEventList extends EventList {

	private static final long serialVersionUID = 1L;

	@Override
	public String getElementName() {
		return "fms_event_list";
	}

}
