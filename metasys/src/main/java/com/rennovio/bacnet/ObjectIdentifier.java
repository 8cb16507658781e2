/*
 * An immutable pair of object type and instance, compared by value so it can serve as a hash key.
 */
package com.rennovio.bacnet;

/**
 * A BACnet object identifier: object type and instance number.
 */
public class ObjectIdentifier {

	private final int objectType;
	private final int instance;

	public ObjectIdentifier(int objectType, int instance) {
		this.objectType = objectType;
		this.instance = instance;
	}

	public int getObjectType() {
		return objectType;
	}

	public int getInstance() {
		return instance;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ObjectIdentifier && ((ObjectIdentifier) o).objectType == objectType && ((ObjectIdentifier) o).instance == instance;
	}

	@Override
	public int hashCode() {
		// 4194304 is 2^22: for example type 2 and instance 5 give 8388613. Pairs with instances in
		// 0 to 2^22-1 hash apart until int overflow wraps.
		return objectType * 4194304 + instance;
	}

	@Override
	public String toString() {
		// For example "2,5".
		return objectType + "," + instance;
	}
}
