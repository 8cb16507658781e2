/*
 * Holds two SystemPreferencesMap values, a current one and a default one, each null until its
 * setter runs. The overridden element name sets how the object is labelled, unlike
 * SystemPreferencesMap, which keeps the superclass's.
 */
package com.rennovio.domain.preferences;

/**
 * Business object PreferencesList, mapped to and from XML by the BusinessObjectFactory.
 */
public class PreferencesList extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private SystemPreferencesMap systemPreferencesMap;
	private SystemPreferencesMap defaultSystemPreferencesMap;

	@Override
	public String getElementName() {
		// Both the writing side and the reading side must use this same string, so changing it
		// changes the element the object maps to.
		return "preferencesList";
	}

	public SystemPreferencesMap getSystemPreferencesMap() {
		return systemPreferencesMap;
	}

	public void setSystemPreferencesMap(SystemPreferencesMap systemPreferencesMap) {
		this.systemPreferencesMap = systemPreferencesMap;
	}

	public SystemPreferencesMap getDefaultSystemPreferencesMap() {
		return defaultSystemPreferencesMap;
	}

	public void setDefaultSystemPreferencesMap(SystemPreferencesMap defaultSystemPreferencesMap) {
		this.defaultSystemPreferencesMap = defaultSystemPreferencesMap;
	}

}
