/*
 * Carries the outcome for one RADIUS user name as a status code and a message, each null until
 * set.
 */
package com.rennovio.domain.radius;

/**
 * The answer about one RADIUS user: whether adding it worked.
 */
public class RadiusUserResponse extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String userName;
	private Integer statusCode;
	private String message;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * This int overload boxes its value into the same field as the Integer setter, so callers
	 * holding a primitive need no conversion.
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = Integer.valueOf(statusCode);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
