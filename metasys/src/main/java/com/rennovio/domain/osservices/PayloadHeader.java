/*
 * Holds the routing fields of a message header: tracker and invoke ids, task, device and OS ids,
 * the message type and three flags. Several fields have two setters, such as setReplyNeeded and
 * setIsReplyNeeded, or setSrcOSId and setsrcOSId, and each pair writes the same field. equals
 * compares every field, while hashCode uses only some of them.
 */
package com.rennovio.domain.osservices;

/**
 * flags, and the message type.
 */
public class PayloadHeader {

	private static final long serialVersionUID = 1L;
	private long requestTrackerId;
	private int invokeId;
	private int sourceTaskId;
	private int destTaskId;
	private long destDevId;
	private long srcDevId;
	private int srcOSId;
	private int msgType;
	private boolean replyNeeded;
	private boolean ackNeeded;
	private boolean request;

	public long getRequestTrackerId() {
		return requestTrackerId;
	}

	public void setRequestTrackerId(long requestTrackerId) {
		this.requestTrackerId = requestTrackerId;
	}

	public int getInvokeId() {
		return invokeId;
	}

	public void setInvokeId(int invokeId) {
		this.invokeId = invokeId;
	}

	public int getSourceTaskId() {
		return sourceTaskId;
	}

	public void setSourceTaskId(int sourceTaskId) {
		this.sourceTaskId = sourceTaskId;
	}

	public int getDestTaskId() {
		return destTaskId;
	}

	public void setDestTaskId(int destTaskId) {
		this.destTaskId = destTaskId;
	}

	public long getDestDevId() {
		return destDevId;
	}

	public void setDestDevId(long destDevId) {
		this.destDevId = destDevId;
	}

	public long getSrcDevId() {
		return srcDevId;
	}

	public void setSrcDevId(long srcDevId) {
		this.srcDevId = srcDevId;
	}

	public int getSrcOSId() {
		return srcOSId;
	}

	public void setSrcOSId(int srcOSId) {
		this.srcOSId = srcOSId;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public boolean isReplyNeeded() {
		return replyNeeded;
	}

	public void setReplyNeeded(boolean replyNeeded) {
		this.replyNeeded = replyNeeded;
	}

	public boolean isAckNeeded() {
		return ackNeeded;
	}

	public void setAckNeeded(boolean ackNeeded) {
		this.ackNeeded = ackNeeded;
	}

	public boolean isRequest() {
		return request;
	}

	public void setRequest(boolean request) {
		this.request = request;
	}

	/**
	 * Writes the same field as setReplyNeeded, as the next two setters do for ackNeeded and
	 * request.
	 */
	public void setIsReplyNeeded(boolean b) {
		replyNeeded = b;
	}

	public void setIsAckNeeded(boolean b) {
		ackNeeded = b;
	}

	public void setIsRequest(boolean b) {
		request = b;
	}

	public int getsrcOSId() {
		return srcOSId;
	}

	/**
	 * Writes the same field as setSrcOSId, under a lower-case s.
	 */
	public void setsrcOSId(int id) {
		srcOSId = id;
	}

	@Override
	public boolean equals(Object o) {
		// The instanceof test lets a subclass instance equal a PayloadHeader with the same fields;
		// null fails it and gives false.
		if (!(o instanceof PayloadHeader)) {
			return false;
		}
		PayloadHeader h = (PayloadHeader) o;
		return requestTrackerId == h.requestTrackerId && invokeId == h.invokeId && sourceTaskId == h.sourceTaskId
				&& destTaskId == h.destTaskId && destDevId == h.destDevId && srcDevId == h.srcDevId && srcOSId == h.srcOSId
				&& msgType == h.msgType && replyNeeded == h.replyNeeded && ackNeeded == h.ackNeeded && request == h.request;
	}

	@Override
	public int hashCode() {
		// Hashes six fields, leaving out invokeId, srcOSId and the three flags; equal headers
		// still hash alike, since they agree on these six.
		return java.util.Objects.hash(requestTrackerId, sourceTaskId, destTaskId, destDevId, srcDevId, msgType);
	}
}
