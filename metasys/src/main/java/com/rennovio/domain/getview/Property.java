/*
 * Holds one property of a view object: its id, data, error, the c and w flags, status, type, label
 * and an object reference. getValueAsString reads the current value from data and turns it into
 * text, using the reference text for object and attribute references and toString for any other
 * value. An instance can be built empty or from data and an id, and clone returns a copy through
 * the superclass.
 */
package com.rennovio.domain.getview;

/**
 * One property of an object in a view: id, value, error, status and the read (c) and write (w) flags.
 */
public class Property extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer id;
	/**
	 * Source of the value; getValueAsString returns null while this is null.
	 */
	private com.rennovio.domain.core.Data data;
	private com.rennovio.domain.core.Error error;
	/**
	 * A boxed Boolean, so null is a third state besides true and false.
	 */
	private Boolean c;
	private Boolean w;
	private Integer status;
	private String type;
	private String label;
	private String objectReference;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setId(int id) {
		this.id = Integer.valueOf(id);
	}

	public com.rennovio.domain.core.Data getData() {
		return data;
	}

	public void setData(com.rennovio.domain.core.Data data) {
		this.data = data;
	}

	public com.rennovio.domain.core.Error getError() {
		return error;
	}

	public void setError(com.rennovio.domain.core.Error error) {
		this.error = error;
	}

	public Boolean getC() {
		return c;
	}

	public void setC(Boolean c) {
		this.c = c;
	}

	public Boolean getW() {
		return w;
	}

	public void setW(Boolean w) {
		this.w = w;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setStatus(int status) {
		this.status = Integer.valueOf(status);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getObjectReference() {
		return objectReference;
	}

	public void setObjectReference(String objectReference) {
		this.objectReference = objectReference;
	}

	public Property() {
	}

	/**
	 * Sets only data and id; every other field stays null.
	 */
	public Property(com.rennovio.domain.core.Data data, Integer id) {
		this.data = data;
		this.id = id;
	}

	/**
	 * @return the value as text: the string, enumeration member, reference or number it holds
	 */
	public String getValueAsString() {
		// With no data there is no value, so null comes back before getCurrentValue is called.
		if (data == null) {
			return null;
		}
		java.lang.Object v = data.getCurrentValue();
		// Checked before toString so that an object reference gives its reference text through
		// getObjRef rather than whatever toString returns.
		if (v instanceof com.rennovio.domain.core.ObjRef) {
			return ((com.rennovio.domain.core.ObjRef) v).getObjRef();
		}
		// An attribute reference gives its content text.
		if (v instanceof com.rennovio.domain.core.AttrRef) {
			return ((com.rennovio.domain.core.AttrRef) v).getContent();
		}
		// Any other value, such as a number or a string, goes through toString, and a null current
		// value gives null.
		return v == null ? null : v.toString();
	}

	/** @return a copy (field by field); these beans always copy, so no checked exception */
	@Override
	public java.lang.Object clone() {
		// Wraps a CloneNotSupportedException from the superclass in an IllegalStateException and
		// keeps it as the cause.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
