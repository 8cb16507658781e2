package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.NumericProp;
import com.rennovio.domain.core.Range;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;

import java.util.Hashtable;

/**
 * Base of the number data types: the value as text, checked against the type's limits and the
 * range the type description gives.
 */
public abstract class NumericDataType extends AbstractDataType {

	private String invalidText;

	protected NumericDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable);
	}

	/** @return the number held, or null when nil */
	abstract Number getNumber();

	/** Stores the number, or nil for null. */
	abstract void setNumber(Number n);

	/** @return the number the text gives, or null when the text is no number of this type */
	abstract Number parse(String text);

	double getMin() {
		return -Double.MAX_VALUE;
	}

	double getMax() {
		return Double.MAX_VALUE;
	}

	private boolean inRange(Number n) {
		double v = n.doubleValue();
		if (v < getMin() || v > getMax()) {
			return false;
		}
		NumericProp np = getDomainData().getUniqueProp() == null ? null : getDomainData().getUniqueProp().getNumericProp();
		Range r = np == null ? null : np.getRange();
		try {
			if (r != null && r.getLowLimit() != null && v < Double.parseDouble(r.getLowLimit())) {
				return false;
			}
			if (r != null && r.getHiLimit() != null && v > Double.parseDouble(r.getHiLimit())) {
				return false;
			}
		} catch (NumberFormatException e) {
			return true;
		}
		return true;
	}

	@Override
	public String getData() {
		if (invalidText != null) {
			return invalidText;
		}
		Number n = getNumber();
		return n == null ? "" : format(n);
	}

	String format(Number n) {
		return n.toString();
	}

	@Override
	public boolean setDataInternal(String text) {
		String t = text.trim();
		if (t.isEmpty() && !isValueRequired()) {
			invalidText = null;
			setNumber(null);
		} else {
			Number n = parse(t);
			if (n == null || !inRange(n)) {
				invalidText = text;
			} else {
				invalidText = null;
				setNumber(n);
			}
		}
		setModified(!getData().equals(getDefaultData()));
		updatePropMapping();
		return true;
	}

	@Override
	public boolean isValid() {
		return checkForValidityChange(!isDuplicate() && invalidText == null && (getNumber() != null || !isValueRequired()));
	}

	@Override
	public int compareTo(DataType other) {
		int r = compareReliability(other);
		if (r == 0 && other instanceof NumericDataType) {
			Number a = getNumber();
			Number b = ((NumericDataType) other).getNumber();
			if (a == null || b == null) {
				return a == b ? 0 : a == null ? -1 : 1;
			}
			return Double.compare(a.doubleValue(), b.doubleValue());
		}
		return r != 0 ? r : super.compareTo(other);
	}
}
