package com.rennovio.domain.core;

/**
 * An error answered by the server: a code (a member of the error enumeration) and its text.
 */
public class Error extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer code;
	private String content;

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public void setCode(int code) {
		this.code = Integer.valueOf(code);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Error() {
	}

	public Error(int code, String content) {
		this.code = code;
		this.content = content;
	}
}
