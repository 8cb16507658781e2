package com.rennovio.framework.enumDic;

/**
 * Constants of enumeration set 33 (object categories).
 */
public final class Enum33Constants {

	/** The number of object categories (members 0..20 of set 33). */
	public static final int TOTAL_NUMBER_OF_OBJECT_CATEGORIES = 21;

	private Enum33Constants() {
	}
}
