package com.rennovio.domain.readpropertiesmultiple;

/**
 * Business object ReadPropertiesProp, mapped to and from XML by the BusinessObjectFactory.
 */
public class ReadPropertiesProp extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer id;

	@Override
	public String getElementName() {
		return "prop";
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setId(int id) {
		this.id = Integer.valueOf(id);
	}

}
