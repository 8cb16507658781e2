/*
 * Names one object and lists the ReadPropertiesProp entries requested for it. ReadProperties keeps
 * these entries in its objects list.
 */
package com.rennovio.domain.readpropertiesmultiple;

/**
 * An object to read and the properties wanted.
 */
public class ReadPropertiesInputs extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String name;
	private java.util.List<ReadPropertiesProp> readProps = new java.util.ArrayList<ReadPropertiesProp>();

	@Override
	public String getElementName() {
		// The element name "object" differs from the class name, so renaming the class does not
		// change it.
		return "object";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public java.util.List<ReadPropertiesProp> getReadProps() {
		return readProps;
	}

	@SuppressWarnings("unchecked")
	public void setReadProps(java.util.Collection<? extends java.lang.Object> readProps) {
		// Copies the given collection. A null argument makes getReadProps return null.
		this.readProps = readProps == null ? null : new java.util.ArrayList<ReadPropertiesProp>((java.util.Collection<ReadPropertiesProp>) readProps);
	}

}
