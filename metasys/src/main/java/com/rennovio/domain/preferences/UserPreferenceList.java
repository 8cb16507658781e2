/*
 * Pairs a user id with that user's preference strings. The list starts empty rather than null.
 */
package com.rennovio.domain.preferences;

/**
 * Business object UserPreferenceList, mapped to and from XML by the BusinessObjectFactory.
 */
public class UserPreferenceList extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String userId;
	private java.util.List<String> preference = new java.util.ArrayList<String>();

	@Override
	public String getElementName() {
		return "userPreferenceList";
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public java.util.List<String> getPreference() {
		return preference;
	}

	@SuppressWarnings("unchecked")
	public void setPreference(java.util.Collection<? extends java.lang.Object> preference) {
		// Copies the argument into a new ArrayList, so later changes to the caller's collection do
		// not show here. A null argument leaves the field null, and getPreference then returns
		// null. The unchecked cast does not check elements at this point.
		this.preference = preference == null ? null : new java.util.ArrayList<String>((java.util.Collection<String>) preference);
	}

}
