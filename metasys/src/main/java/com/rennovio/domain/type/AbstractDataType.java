package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.Option;
import com.rennovio.framework.type.RedirectedValue;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base of the data types that edit a property value (a domain Data). A subclass tells whether a
 * Data holds its kind of value, shows it as text and takes text back; this class keeps the
 * category (from the value's type description), the flags, the value the editing started from,
 * and the listeners.
 */
public abstract class AbstractDataType implements DataType {

	private UUID uuid = UUID.randomUUID();
	private Data data;
	private Hashtable<Integer, RedirectedValue> propMap;
	private int category;
	private boolean writable = true;
	private boolean configurable = true;
	private boolean modified;
	private boolean prioritized;
	private boolean valueRequired = true;
	private boolean refreshable = true;
	private boolean duplicate;
	private boolean lastValid = true;
	private int priority;
	private int reliability = RELIABLE_VALUE;
	private int propertyId = -1;
	private String parentReference;
	private String defaultData = "";
	private String toolTipText;
	private List<ChangeListener> valueListeners = new ArrayList<ChangeListener>();
	private List<ChangeListener> validityListeners = new ArrayList<ChangeListener>();

	protected AbstractDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		setDomainObject(data, pidRedirectTable);
	}

	/**
	 * @return true when the Data holds this type's kind of value
	 */
	abstract boolean validateDataType(Data data);

	/**
	 * @return a name of the type for messages
	 */
	abstract String getDataTypeDescription();

	/**
	 * Takes the value from its text, without telling the listeners.
	 *
	 * @return false when the text was refused
	 */
	public abstract boolean setDataInternal(String data);

	/**
	 * @return true when the category (from the value's type description) is one this type
	 *         handles; others are taken as 0
	 */
	protected boolean allowCategory(int category) {
		return false;
	}

	@Override
	public void setDomainObject(Object domainObject, Hashtable<Integer, RedirectedValue> pidRedirectTable)
			throws InvalidPropertyException {
		if (!(domainObject instanceof Data) || !validateDataType((Data) domainObject)) {
			throw new InvalidPropertyException("The value is not of the " + getDataTypeDescription());
		}
		this.data = (Data) domainObject;
		this.propMap = pidRedirectTable;
		Integer c = data.getUniqueProp() == null ? null : data.getUniqueProp().getCategory();
		this.category = c != null && allowCategory(c.intValue()) ? c.intValue() : 0;
		if (data.getPropId() != null) {
			propertyId = data.getPropId().intValue();
		}
		this.defaultData = getDataSafely();
		this.modified = false;
	}

	private String getDataSafely() {
		try {
			String d = getData();
			return d == null ? "" : d;
		} catch (RuntimeException e) {
			return "";
		}
	}

	public Data getDomainData() {
		return data;
	}

	@Override
	public Object getDomainObject() {
		return data;
	}

	@Override
	public Hashtable<Integer, RedirectedValue> getPropMap() {
		return propMap;
	}

	/**
	 * Puts this value into the property map, for the editors that show it under another property.
	 */
	protected void updatePropMapping() {
		if (propMap != null && propMap.containsKey(propertyId)) {
			propMap.get(propertyId).setValue(getData());
		}
	}

	@Override
	public boolean setData(String text) {
		boolean taken = setDataInternal(text == null ? "" : text);
		if (taken) {
			fireValueChangeEvent();
		}
		isValid();
		return taken;
	}

	@Override
	public boolean setData(Option option) {
		return setData(option == null ? null : option.getDisplayValue());
	}

	@Override
	public Option getOptionData() {
		return new Option(getData(), data);
	}

	@Override
	public String getFormatedData() {
		return getData();
	}

	@Override
	public Option[] getOptions() {
		return new Option[0];
	}

	@Override
	public String getProp() {
		return "";
	}

	@Override
	public UUID getUUID() {
		return uuid;
	}

	@Override
	public boolean isValid() {
		return checkForValidityChange(!isDuplicate());
	}

	/**
	 * Tells the validity listeners when the validity changed.
	 *
	 * @return valid
	 */
	protected boolean checkForValidityChange(boolean valid) {
		if (valid != lastValid) {
			lastValid = valid;
			fire(validityListeners);
		}
		return valid;
	}

	public void fireValueChangeEvent() {
		fire(valueListeners);
	}

	private void fire(List<ChangeListener> listeners) {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) {
			l.stateChanged(e);
		}
	}

	@Override
	public boolean isModified() {
		return modified;
	}

	@Override
	public void setModified(boolean bModified) {
		modified = bModified;
	}

	public String getDefaultData() {
		return defaultData;
	}

	public void setDefaultData(String defaultData) {
		this.defaultData = defaultData == null ? "" : defaultData;
	}

	public boolean isDuplicate() {
		return duplicate;
	}

	public void setDuplicate(boolean duplicate) {
		this.duplicate = duplicate;
	}

	@Override
	public int getCategory() {
		return category;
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

	/**
	 * Reliable values sort before unreliable ones.
	 *
	 * @return 0 when both are as reliable
	 */
	protected int compareReliability(DataType other) {
		boolean a = getReliability() == RELIABLE_VALUE;
		boolean b = other.getReliability() == RELIABLE_VALUE;
		return a == b ? 0 : a ? -1 : 1;
	}

	@Override
	public int compareTo(DataType other) {
		int r = compareReliability(other);
		if (r != 0) {
			return r;
		}
		String a = getData() == null ? "" : getData();
		String b = other.getData() == null ? "" : other.getData();
		return a.compareToIgnoreCase(b);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		AbstractDataType c = (AbstractDataType) super.clone();
		c.uuid = UUID.randomUUID();
		c.valueListeners = new ArrayList<ChangeListener>();
		c.validityListeners = new ArrayList<ChangeListener>();
		return c;
	}

	@Override
	public String toString() {
		return getData();
	}
}
