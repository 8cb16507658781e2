/*
 * Describes one object class: its id and name, a BACnet class id, a category, a numeric class
 * version, an extension view and two flags. Every field is boxed and starts null, so any of them
 * can be missing. Each of the five numeric fields also has a second setter that takes a primitive
 * and boxes it.
 */
package com.rennovio.domain.getclassinfo;

/**
 * Business object ObjectClass, mapped to and from XML by the BusinessObjectFactory.
 */
public class ObjectClass extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private String name;
	private Integer bacnetClassid;
	private Integer category;
	/**
	 * Held as a Double, unlike the String class version in ClassidProductVersion and the Float in
	 * the view Object.
	 */
	private Double classVersion;
	private Integer extensionView;
	/**
	 * A boxed Boolean, so null is a third state besides true and false; these two flags have no
	 * primitive setter.
	 */
	private Boolean internal;
	private Boolean userCreatable;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Boxes through Integer.valueOf; only the Integer overload can clear the id with null.
	 */
	public void setId(int id) {
		this.id = Integer.valueOf(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getBacnetClassid() {
		return bacnetClassid;
	}

	public void setBacnetClassid(Integer bacnetClassid) {
		this.bacnetClassid = bacnetClassid;
	}

	public void setBacnetClassid(int bacnetClassid) {
		this.bacnetClassid = Integer.valueOf(bacnetClassid);
	}

	public Integer getCategory() {
		return category;
	}

	public void setCategory(Integer category) {
		this.category = category;
	}

	public void setCategory(int category) {
		this.category = Integer.valueOf(category);
	}

	public Double getClassVersion() {
		return classVersion;
	}

	public void setClassVersion(Double classVersion) {
		this.classVersion = classVersion;
	}

	/**
	 * Boxes a primitive double with Double.valueOf; a plain argument such as 1.5 selects this
	 * overload.
	 */
	public void setClassVersion(double classVersion) {
		this.classVersion = Double.valueOf(classVersion);
	}

	public Integer getExtensionView() {
		return extensionView;
	}

	public void setExtensionView(Integer extensionView) {
		this.extensionView = extensionView;
	}

	public void setExtensionView(int extensionView) {
		this.extensionView = Integer.valueOf(extensionView);
	}

	public Boolean getInternal() {
		return internal;
	}

	/**
	 * Accepts null, which leaves the flag unset.
	 */
	public void setInternal(Boolean internal) {
		this.internal = internal;
	}

	public Boolean getUserCreatable() {
		return userCreatable;
	}

	public void setUserCreatable(Boolean userCreatable) {
		this.userCreatable = userCreatable;
	}

}
