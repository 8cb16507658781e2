/*
 * Holds one integration and its controllers and converts them to and from an MmsCodec stream. The
 * layout is four header fields, then an int count, then that many controller records written back
 * to back by RapidArchiveMmsController.encode.
 */
package com.rennovio.domain.rapidarchive;

import java.util.ArrayList;
import java.util.List;

import com.rennovio.bacnet.BACnetException;
import com.rennovio.domain.osservices.MmsCodec;

/**
 * One integration (field bus) of a supervisory device in the rapid archive reply, with the field
 * controllers below it.
 */
public class RapidArchiveMmsIntegration {

	private String reference;
	private String userName;
	private long classId;
	private String classVersion;
	/**
	 * The list is final and created once, so it is never replaced; callers add controllers through
	 * getControllers.
	 */
	private final List<RapidArchiveMmsController> controllers = new ArrayList<RapidArchiveMmsController>();

	public RapidArchiveMmsIntegration() {
	}

	public RapidArchiveMmsIntegration(String reference, String userName, long classId, String classVersion) {
		this.reference = reference;
		this.userName = userName;
		this.classId = classId;
		this.classVersion = classVersion;
	}

	void encode(MmsCodec.Out out) {
		out.writeString(reference).writeString(userName).writeLong(classId).writeString(classVersion);
		// The count goes first so that decode knows how many records follow. For example, two
		// controllers write 2 and then two full controller records.
		out.writeInt(controllers.size());
		for (RapidArchiveMmsController c : controllers) {
			c.encode(out);
		}
	}

	static RapidArchiveMmsIntegration decode(MmsCodec.In in) throws BACnetException {
		// Java evaluates arguments left to right, so the four reads happen in the order encode
		// wrote them: reference, user name, class id, class version.
		RapidArchiveMmsIntegration i = new RapidArchiveMmsIntegration(in.readString(), in.readString(), in.readLong(),
				in.readString());
		int n = in.readInt();
		// A count of 0 or less leaves the list empty.
		for (int k = 0; k < n; k++) {
			i.controllers.add(RapidArchiveMmsController.decode(in));
		}
		return i;
	}

	public String getReference() { return reference; }
	public void setReference(String reference) { this.reference = reference; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public long getClassId() { return classId; }
	public void setClassId(long classId) { this.classId = classId; }
	public String getClassVersion() { return classVersion; }
	public void setClassVersion(String classVersion) { this.classVersion = classVersion; }

	/** @return the field controllers, changeable */
	public List<RapidArchiveMmsController> getControllers() { return controllers; }
}
