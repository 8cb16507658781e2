/*
 * Holds one object's reference text, class id and version, BACnet class id and object id, plus a
 * list of its properties and a list of its views. findProperty scans the property list for an id,
 * and clone returns a copy through the superclass. The class name hides java.lang.Object inside
 * this package, so every general object type here is written out in full.
 */
package com.rennovio.domain.getview;

/**
 * An object in a view answer: reference, class and properties.
 */
public class Object extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String ref;
	private Integer classId;
	/**
	 * A Float here, unlike the Double in ObjectClass.
	 */
	private Float classVersion;
	private Integer bacnetClassId;
	private Integer objectid;
	/**
	 * Uses this package's Property type, which holds values and flags.
	 */
	private java.util.List<Property> property = new java.util.ArrayList<Property>();
	private java.util.List<View> view = new java.util.ArrayList<View>();

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public Integer getClassId() {
		return classId;
	}

	public void setClassId(Integer classId) {
		this.classId = classId;
	}

	public void setClassId(int classId) {
		this.classId = Integer.valueOf(classId);
	}

	public Float getClassVersion() {
		return classVersion;
	}

	public void setClassVersion(Float classVersion) {
		this.classVersion = classVersion;
	}

	public void setClassVersion(float classVersion) {
		this.classVersion = Float.valueOf(classVersion);
	}

	public Integer getBacnetClassId() {
		return bacnetClassId;
	}

	public void setBacnetClassId(Integer bacnetClassId) {
		this.bacnetClassId = bacnetClassId;
	}

	public void setBacnetClassId(int bacnetClassId) {
		this.bacnetClassId = Integer.valueOf(bacnetClassId);
	}

	public Integer getObjectid() {
		return objectid;
	}

	public void setObjectid(Integer objectid) {
		this.objectid = objectid;
	}

	public void setObjectid(int objectid) {
		this.objectid = Integer.valueOf(objectid);
	}

	public java.util.List<Property> getProperty() {
		return property;
	}

	/**
	 * java.lang.Object is named in full because a bare Object means this class here; the cast is
	 * unchecked, so a stray element type fails only when it is read.
	 */
	@SuppressWarnings("unchecked")
	public void setProperty(java.util.Collection<? extends java.lang.Object> property) {
		this.property = property == null ? null : new java.util.ArrayList<Property>((java.util.Collection<Property>) property);
	}

	public java.util.List<View> getView() {
		return view;
	}

	@SuppressWarnings("unchecked")
	public void setView(java.util.Collection<? extends java.lang.Object> view) {
		this.view = view == null ? null : new java.util.ArrayList<View>((java.util.Collection<View>) view);
	}

	/**
	 * @return the property with the given id, or null
	 */
	public Property findProperty(int id) {
		// A null list, which setProperty(null) can leave, gives null instead of throwing.
		if (property != null) {
			for (Property p : property) {
				// Skips properties whose id is null, which avoids a NullPointerException from
				// unboxing; for id 5 and ids [null, 3, 5, 5] it returns the first property with id
				// 5.
				if (p.getId() != null && p.getId().intValue() == id) {
					return p;
				}
			}
		}
		return null;
	}

	/** @return a copy (field by field); these beans always copy, so no checked exception */
	@Override
	public java.lang.Object clone() {
		// If the superclass refuses to clone, its exception is kept as the cause of the
		// IllegalStateException.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
