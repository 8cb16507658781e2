package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.DefaultDataType;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.Option;
import com.rennovio.framework.type.RedirectedValue;

import java.util.Hashtable;

/**
 * Base of the data types that edit a property value (a domain Data). A subclass tells whether a
 * Data holds its kind of value, shows it as text and takes text back; this class keeps the
 * category (from the value's type description) and the validity; DefaultDataType keeps the flags,
 * the value the editing started from, and the listeners.
 */
public abstract class AbstractDataType extends DefaultDataType {

	private Data data;
	private int category;
	private boolean duplicate;
	private boolean lastValid = true;

	protected AbstractDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super("");
		setValueRequired(true);
		setRefreshable(true);
		setPropertyId(-1);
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
		setPropMap(pidRedirectTable);
		Integer c = data.getUniqueProp() == null ? null : data.getUniqueProp().getCategory();
		this.category = c != null && allowCategory(c.intValue()) ? c.intValue() : 0;
		if (data.getPropId() != null) {
			setPropertyId(data.getPropId().intValue());
		}
		setDefaultData(getDataSafely());
		setModified(false);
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

	/**
	 * Puts this value into the property map, for the editors that show it under another property.
	 */
	protected void updatePropMapping() {
		Hashtable<Integer, RedirectedValue> propMap = getPropMap();
		if (propMap != null && propMap.containsKey(getPropertyId())) {
			propMap.get(getPropertyId()).setValue(getData());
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
	public Option getOptionData() {
		return new Option(getData(), data);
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
			fireValidityChangeEvent();
		}
		return valid;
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
}
