/*
 * Holds a user name, remain and max request size counts, and a Vector of EventListItem objects
 * under a fixed XML element name. The public ITEM_EVENTLIST constant names Event as the class its
 * items are read as.
 */
package com.rennovio.domain.event;

/**
 * A list of events: the request names them by identifier, the answer holds them in full.
 */
public class EventList extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String user;
	private Integer remain;
	private Integer maxRequestSize;
	/**
	 * Starts out empty, and setEventList replaces it rather than adding to it.
	 */
	private java.util.Vector<EventListItem> eventList = new java.util.Vector<EventListItem>();

	@Override
	public String getElementName() {
		return "fms_event_list";
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public Integer getRemain() {
		return remain;
	}

	public void setRemain(Integer remain) {
		this.remain = remain;
	}

	public void setRemain(int remain) {
		this.remain = Integer.valueOf(remain);
	}

	public Integer getMaxRequestSize() {
		return maxRequestSize;
	}

	public void setMaxRequestSize(Integer maxRequestSize) {
		this.maxRequestSize = maxRequestSize;
	}

	public void setMaxRequestSize(int maxRequestSize) {
		this.maxRequestSize = Integer.valueOf(maxRequestSize);
	}

	public java.util.Vector<EventListItem> getEventList() {
		return eventList;
	}

	@SuppressWarnings("unchecked")
	public void setEventList(java.util.Collection<? extends java.lang.Object> eventList) {
		// Copies the collection into a new Vector with an unchecked cast; a null argument sets the
		// field to null, so getEventList can then return null.
		this.eventList = eventList == null ? null : new java.util.Vector<EventListItem>((java.util.Collection<EventListItem>) eventList);
	}

	/** The items are read as full events. */
	public static final Class<?> ITEM_EVENTLIST = Event.class;
}
