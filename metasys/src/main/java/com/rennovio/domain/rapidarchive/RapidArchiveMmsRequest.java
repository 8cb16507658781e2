/*
 * Carries an archive name, a customer id and a device reference, and converts them to bytes and
 * back through MmsCodec. The order is archive, then customer, then reference; encode and decode
 * must keep that order.
 */
package com.rennovio.domain.rapidarchive;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.osservices.MmsCodec;
import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.domain.reference.FullyQualifiedReferenceFormatException;

/**
 * Asks a supervisory device (by its fully qualified reference) for its integrations and field
 * controllers, in the given archive of the given customer.
 */
public class RapidArchiveMmsRequest {

	private final String archiveName;
	private final int customerId;
	private final FullyQualifiedReference reference;

	public RapidArchiveMmsRequest(String archiveName, int customerId, FullyQualifiedReference reference) {
		this.archiveName = archiveName;
		this.customerId = customerId;
		this.reference = reference;
	}

	public String getArchiveName() { return archiveName; }
	public int getCustomerId() { return customerId; }
	public FullyQualifiedReference getReference() { return reference; }

	public byte[] encode() {
		// The reference travels as its toString text. A null reference is written through
		// writeString as null.
		return new MmsCodec.Out().writeString(archiveName).writeInt(customerId)
				.writeString(reference == null ? null : reference.toString()).toByteArray();
	}

	public static RapidArchiveMmsRequest decode(byte[] data) throws BACnetException, FullyQualifiedReferenceFormatException {
		MmsCodec.In in = new MmsCodec.In(data);
		String archive = in.readString();
		int customer = in.readInt();
		String ref = in.readString();
		// The text is turned back into a reference by FullyQualifiedReference.parse, which can
		// throw the format exception. When readString returns null, parsing is skipped and the
		// reference stays null.
		return new RapidArchiveMmsRequest(archive, customer, ref == null ? null : FullyQualifiedReference.parse(ref));
	}
}
