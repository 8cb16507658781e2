/*
 * Holds one search definition and its result: name, description, search locations, object type,
 * name and description filters, an object count and an array of ObjRef.
 */
package com.rennovio.domain.objlist;

/**
 * A saved object list search: its name, where it looks, what it looks for and the objects it found.
 */
public class GlobalSearch extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String name;
	private String description;
	/**
	 * Arrays are stored and returned as the same reference, with no copy, so a change to an array
	 * after setSearchLocation or getSearchLocation shows in this object; the same holds for
	 * objects.
	 */
	private String[] searchLocation;
	private String objectType;
	private String nameFilter;
	private String descriptionFilter;
	/**
	 * The count is a separate field; nothing here keeps it equal to the length of objects.
	 */
	private Integer objectCount;
	private com.rennovio.domain.core.ObjRef[] objects;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String[] getSearchLocation() {
		return searchLocation;
	}

	public void setSearchLocation(String[] searchLocation) {
		this.searchLocation = searchLocation;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getNameFilter() {
		return nameFilter;
	}

	public void setNameFilter(String nameFilter) {
		this.nameFilter = nameFilter;
	}

	public String getDescriptionFilter() {
		return descriptionFilter;
	}

	public void setDescriptionFilter(String descriptionFilter) {
		this.descriptionFilter = descriptionFilter;
	}

	public Integer getObjectCount() {
		return objectCount;
	}

	public void setObjectCount(Integer objectCount) {
		this.objectCount = objectCount;
	}

	/**
	 * The int overload boxes the count; only the Integer overload can clear it back to null.
	 */
	public void setObjectCount(int objectCount) {
		this.objectCount = Integer.valueOf(objectCount);
	}

	public com.rennovio.domain.core.ObjRef[] getObjects() {
		return objects;
	}

	public void setObjects(com.rennovio.domain.core.ObjRef[] objects) {
		this.objects = objects;
	}

}
