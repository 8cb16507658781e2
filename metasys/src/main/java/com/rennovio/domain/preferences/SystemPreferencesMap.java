/*
 * Wraps a single SystemPreferences value, which is null until setSystemPreferences runs. It does
 * not override getElementName, so its element name comes from the superclass.
 */
package com.rennovio.domain.preferences;

/**
 * Business object SystemPreferencesMap, mapped to and from XML by the BusinessObjectFactory.
 */
public class SystemPreferencesMap extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private com.rennovio.metasys.ui.component.preferences.data.SystemPreferences systemPreferences;

	/**
	 * The getter and setter pass the same reference without copying it, so a change made through
	 * either side shows in both.
	 */
	public com.rennovio.metasys.ui.component.preferences.data.SystemPreferences getSystemPreferences() {
		return systemPreferences;
	}

	public void setSystemPreferences(com.rennovio.metasys.ui.component.preferences.data.SystemPreferences systemPreferences) {
		this.systemPreferences = systemPreferences;
	}

}
