/*
 * Holds one text value together with its editing flags, a baseline value and two lists of change
 * listeners. setData compares the new text with the baseline to set the modified flag and then
 * notifies the value listeners. setDomainObject and the constructors set the value and the
 * baseline together, so the value starts out unmodified. Subclasses reuse the flags and listener
 * plumbing and call fireValidityChangeEvent themselves, because nothing in this class fires it.
 */
package com.rennovio.framework.type;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A plain text value with no domain object behind it (table cells, placeholders). Also the base of
 * the domain data types, which keep here the flags, the starting value and the listeners.
 */
public class DefaultDataType implements DataType {

	/**
	 * Identity of this instance, kept apart from its value; clone gives the copy a new one.
	 */
	private UUID uuid = UUID.randomUUID();
	private String data;
	private String toolTipText;
	private String defaultData;
	private boolean writable = true;
	private boolean configurable = true;
	/**
	 * Set by setData and by setModified, and never by setDefaultData or setDomainObject.
	 */
	private boolean modified;
	private boolean prioritized;
	private boolean valueRequired;
	private boolean refreshable;
	private int priority;
	private int reliability = RELIABLE_VALUE;
	private int propertyId;
	private String parentReference;
	private Hashtable<Integer, RedirectedValue> propMap;
	private List<ChangeListener> valueListeners = new ArrayList<ChangeListener>();
	private List<ChangeListener> validityListeners = new ArrayList<ChangeListener>();

	public DefaultDataType(String data) {
		this(data, null);
	}

	/**
	 * @param toolTipText the text shown over it, or null
	 */
	public DefaultDataType(String data, String toolTipText) {
		// A null value is stored as an empty string, so data is never null and later calls such as
		// data.length() and equals need no null check.
		this.data = data == null ? "" : data;
		this.defaultData = this.data;
		this.toolTipText = toolTipText;
	}

	@Override
	public UUID getUUID() {
		return uuid;
	}

	@Override
	public boolean isValid() {
		// An empty value fails only when a value is required; for example, "" with valueRequired
		// true gives false, and "" with valueRequired false gives true.
		return !valueRequired || data.length() > 0;
	}

	@Override
	public boolean isModified() {
		return modified;
	}

	@Override
	public void setModified(boolean bModified) {
		modified = bModified;
	}

	@Override
	public String getData() {
		return data;
	}

	public String getDefaultData() {
		return defaultData;
	}

	public void setDefaultData(String defaultData) {
		// Moving the baseline does not recompute modified; the flag catches up only on the next
		// setData.
		this.defaultData = defaultData == null ? "" : defaultData;
	}

	@Override
	public Option getOptionData() {
		return new Option(data, data);
	}

	@Override
	public String getFormatedData() {
		return getData();
	}

	@Override
	public boolean setData(String data) {
		this.data = data == null ? "" : data;
		// Modified means different from the baseline. With a baseline of "10", setData("10") gives
		// false, setData("12") gives true, and setData(null) stores "" and gives true.
		modified = !this.data.equals(defaultData);
		fireValueChangeEvent();
		return true;
	}

	@Override
	public boolean setData(Option option) {
		// Only the option's display text is stored; its value object is dropped.
		return setData(option == null ? null : option.getDisplayValue());
	}

	@Override
	public String getProp() {
		return "";
	}

	@Override
	public Option[] getOptions() {
		return new Option[0];
	}

	@Override
	public int getCategory() {
		return 0;
	}

	@Override
	public boolean isWritable() {
		return writable;
	}

	@Override
	public void setWritable(boolean isWritable) {
		writable = isWritable;
	}

	@Override
	public boolean isConfigurable() {
		return configurable;
	}

	@Override
	public void setConfigurable(boolean configurable) {
		this.configurable = configurable;
	}

	@Override
	public String getToolTipText() {
		return toolTipText;
	}

	public void setToolTipText(String toolTipText) {
		this.toolTipText = toolTipText;
	}

	@Override
	public Object getDomainObject() {
		return data;
	}

	@Override
	public void setDomainObject(Object domainObject, Hashtable<Integer, RedirectedValue> propMap) throws InvalidPropertyException {
		// Replaces both the value and the baseline and fires no value event, so listeners are not
		// told of a reload.
		this.data = domainObject == null ? "" : domainObject.toString();
		this.defaultData = this.data;
		this.propMap = propMap;
	}

	@Override
	public Hashtable<Integer, RedirectedValue> getPropMap() {
		return propMap;
	}

	protected void setPropMap(Hashtable<Integer, RedirectedValue> propMap) {
		this.propMap = propMap;
	}

	@Override
	public void addValidityChangeListener(ChangeListener listener) {
		validityListeners.add(listener);
	}

	@Override
	public void addValueChangeListener(ChangeListener listener) {
		valueListeners.add(listener);
	}

	@Override
	public void removeValueChangeListener(ChangeListener listener) {
		valueListeners.remove(listener);
	}

	@Override
	public void removeValidityChangeListener(ChangeListener listener) {
		validityListeners.remove(listener);
	}

	public void fireValueChangeEvent() {
		fire(valueListeners);
	}

	protected void fireValidityChangeEvent() {
		fire(validityListeners);
	}

	private void fire(List<ChangeListener> listeners) {
		ChangeEvent e = new ChangeEvent(this);
		// Iterates over a copy so that a listener may add or remove listeners from inside
		// stateChanged without disturbing the loop.
		for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
			l.stateChanged(e);
		}
	}

	@Override
	public void setPrioritized(boolean bPrioritized) {
		prioritized = bPrioritized;
	}

	@Override
	public boolean isPrioritized() {
		return prioritized;
	}

	@Override
	public void setValueRequired(boolean bRequired) {
		valueRequired = bRequired;
	}

	@Override
	public boolean isValueRequired() {
		return valueRequired;
	}

	@Override
	public void setRefreshable(boolean bCanRefresh) {
		refreshable = bCanRefresh;
	}

	@Override
	public boolean isRefreshable() {
		return refreshable;
	}

	@Override
	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public void setReliability(int reliability) {
		this.reliability = reliability;
	}

	@Override
	public int getReliability() {
		return reliability;
	}

	@Override
	public void setParentReference(String ref) {
		parentReference = ref;
	}

	@Override
	public String getParentReference() {
		return parentReference;
	}

	@Override
	public int getPropertyId() {
		return propertyId;
	}

	@Override
	public void setPropertyId(int id) {
		propertyId = id;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly, so the copy shares propMap with the original. It
		// gets its own identity and empty listener lists so that events on one never reach the
		// other's listeners.
		DefaultDataType c = (DefaultDataType) super.clone();
		c.uuid = UUID.randomUUID();
		c.valueListeners = new ArrayList<ChangeListener>();
		c.validityListeners = new ArrayList<ChangeListener>();
		return c;
	}

	@Override
	public int compareTo(DataType o) {
		// Compares text ignoring case, and treats a null value in the other object as "". For
		// example, "abc" against "ABC" gives 0.
		return getData().compareToIgnoreCase(o.getData() == null ? "" : o.getData());
	}

	@Override
	public String toString() {
		return getData();
	}
}
