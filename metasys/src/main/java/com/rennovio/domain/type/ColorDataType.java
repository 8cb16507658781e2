/*
 * Treats an unsigned long of the colour category as an RGB colour. The value is capped at
 * 0xFFFFFF, which is 24 bits, and turned into a java.awt.Color.
 */
package com.rennovio.domain.type;

import com.rennovio.domain.core.Data;
import com.rennovio.framework.type.InvalidPropertyException;
import com.rennovio.framework.type.RedirectedValue;

import java.util.Hashtable;

/**
 * A colour value (category 40): an RGB number.
 */
public class ColorDataType extends ULongDataType {

	public ColorDataType(Data data, Hashtable<Integer, RedirectedValue> pidRedirectTable) throws InvalidPropertyException {
		super(data, pidRedirectTable);
	}

	@Override
	protected boolean allowCategory(int category) {
		return category == COLOR_VALUE_CATEGORY;
	}

	@Override
	double getMax() {
		return 0xFFFFFF;
	}

	/**
	 * @return the colour
	 */
	public java.awt.Color getColor() {
		Number n = getNumber();
		// A nil value gives black (0). For 0xFF8000 the Color has red 255, green 128 and blue 0.
		return new java.awt.Color(n == null ? 0 : n.intValue());
	}
}
