package com.rennovio.domain.util;

/**
 * The names of the value types in a type description (ListofProp.type, ArrayProp.type).
 */
public enum NMToken {

	ATTRREF("attrref"), BITS("bits"), BOOLEAN("boolean"), DOUBLE("double"), ENUM("enum"), FLOAT("float"), LONG("long"),
	OBJREF("objref"), SHORT("short"), STRING("string"), STRUCT("struct"), UNSIGNEDBYTE("unsignedByte"),
	UNSIGNEDLONG("unsignedLong"), UNSIGNEDSHORT("unsignedShort");

	private final String name;

	private NMToken(String name) {
		this.name = name;
	}

	/**
	 * @return the token for a type name, or null
	 */
	public static NMToken fromString(String name) {
		for (NMToken t : values()) {
			if (t.name.equalsIgnoreCase(name)) {
				return t;
			}
		}
		return null;
	}

	/** @return the token of the type name (as fromString) */
	public static NMToken getType(String name) {
		return fromString(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
