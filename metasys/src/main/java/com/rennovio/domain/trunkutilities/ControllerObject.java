package com.rennovio.domain.trunkutilities;

import java.util.Objects;

/**
 * A controller a trunk utilities request reads from or writes to: its reference, its instance
 * number and its MS/TP instance (address).
 */
public class ControllerObject {

	public String reference;
	public int InstanceNumber;
	public int MSTPInstanceNumber;

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ControllerObject)) {
			return false;
		}
		ControllerObject o = (ControllerObject) obj;
		return Objects.equals(reference, o.reference) && InstanceNumber == o.InstanceNumber
				&& MSTPInstanceNumber == o.MSTPInstanceNumber;
	}

	@Override
	public int hashCode() {
		return Objects.hash(reference, Integer.valueOf(InstanceNumber), Integer.valueOf(MSTPInstanceNumber));
	}

	@Override
	public String toString() {
		return reference + " (" + InstanceNumber + "/" + MSTPInstanceNumber + ")";
	}
}
