package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.domain.core.IntegerPointer;
import com.rennovio.domain.core.LongPointer;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;

import java.util.Hashtable;

/**
 * Base of the unsigned number data types: a value from 0 up to the bound the subclass gives, held
 * in the Data's IntegerPointer or LongPointer that the subclass names.
 */
public abstract class UnsignedDataType extends NumericDataType {

	private final long max;

	protected UnsignedDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable, long max)
			throws InvalidPropertyException {
		super(data, pidRedirectTable);
		this.max = max;
	}

	/**
	 * @return the IntegerPointer or LongPointer that holds the value in the Data, or null when it holds none
	 */
	abstract Object getPointer(Data data);

	@Override
	boolean validateDataType(Data data) {
		return getPointer(data) != null;
	}

	@Override
	Number getNumber() {
		Object p = getPointer(getDomainData());
		if (p instanceof LongPointer) {
			LongPointer l = (LongPointer) p;
			return l.isNil() ? null : l.getValue();
		}
		IntegerPointer i = (IntegerPointer) p;
		return i.isNil() ? null : i.getValue();
	}

	@Override
	void setNumber(Number n) {
		Object p = getPointer(getDomainData());
		if (p instanceof LongPointer) {
			LongPointer l = (LongPointer) p;
			l.setNil(n == null);
			l.setValue(n == null ? null : Long.valueOf(n.longValue()));
		} else {
			IntegerPointer i = (IntegerPointer) p;
			i.setNil(n == null);
			i.setValue(n == null ? null : Integer.valueOf(n.intValue()));
		}
	}

	@Override
	Number parse(String text) {
		try {
			return Long.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	double getMin() {
		return 0;
	}

	@Override
	double getMax() {
		return max;
	}
}
