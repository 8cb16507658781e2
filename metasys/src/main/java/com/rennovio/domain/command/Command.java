/*
 * A bean for a command: an id, a user, a low and high id, a limit, an enumeration member, an error
 * and a parameter list. Each Integer field has both an Integer and an int setter, and only the
 * Integer one can set null. clone gives a copy that shares every part with the original.
 */
package com.rennovio.domain.command;

/**
 * A command that can be sent to an object, with its parameters.
 */
public class Command extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String id;
	private String userId;
	/**
	 * Boxed, so an unset id (null) can be told apart from zero.
	 */
	private Integer lowId;
	private Integer highId;
	private Limit limit;
	/**
	 * Named with an underscore because enum is a keyword; it is reached through getEnum and
	 * setEnum.
	 */
	private com.rennovio.domain.core.Enum _enum;
	private com.rennovio.domain.core.Error error;
	private ParameterList parameters;

	@Override
	public String getElementName() {
		return "command";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Integer getLowId() {
		return lowId;
	}

	public void setLowId(Integer lowId) {
		this.lowId = lowId;
	}

	/**
	 * setLowId(5) picks this overload and boxes the value; setLowId(null) picks the Integer one.
	 */
	public void setLowId(int lowId) {
		this.lowId = Integer.valueOf(lowId);
	}

	public Integer getHighId() {
		return highId;
	}

	public void setHighId(Integer highId) {
		this.highId = highId;
	}

	public void setHighId(int highId) {
		this.highId = Integer.valueOf(highId);
	}

	public Limit getLimit() {
		return limit;
	}

	public void setLimit(Limit limit) {
		this.limit = limit;
	}

	public com.rennovio.domain.core.Enum getEnum() {
		return _enum;
	}

	public void setEnum(com.rennovio.domain.core.Enum _enum) {
		this._enum = _enum;
	}

	public com.rennovio.domain.core.Error getError() {
		return error;
	}

	public void setError(com.rennovio.domain.core.Error error) {
		this.error = error;
	}

	public ParameterList getParameters() {
		return parameters;
	}

	public void setParameters(ParameterList parameters) {
		this.parameters = parameters;
	}

	/** A copy of the command (its parts shared); commands are always copyable. */
	@Override
	public Object clone() {
		try {
			// Object.clone copies field references, so the copy shares its Limit, Enum, Error and
			// ParameterList. A CloneNotSupportedException is rethrown unchecked, so callers need
			// no try.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
