/*
 * A Data value plus its index within a structure; the index may be null, and the int setter boxes
 * it.
 */
package com.rennovio.domain.core;

/**
 * One element of a structure value.
 */
public class StructElement extends Data {

	private static final long serialVersionUID = 1L;
	private Integer index;

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public void setIndex(int index) {
		this.index = Integer.valueOf(index);
	}

}
