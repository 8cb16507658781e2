/*
 * Describes a tree node by its reference, item name, label, class id and version, type, status,
 * view type and three engineering parameters. It also keeps a list of child nodes of the same
 * type, so a single Node can carry a whole tree. The element name is "node" at every level.
 * Children are read through getNode and replaced through setNode, which copies the collection it
 * is given.
 */
package com.rennovio.domain.getnavview;

/**
 * A node of a navigation view, with its child nodes.
 */
public class Node extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String reference;
	private String itemName;
	private String label;
	/**
	 * Primitive int, so it reads 0 until set and can never be null, unlike status below.
	 */
	private int classId;
	private String classVersion;
	private String type;
	/**
	 * Boxed; null when no status was set.
	 */
	private Integer status;
	private String viewType;
	/** The engineering parameters of a node of an integration's engineering view (else 0, 0, null). */
	private long engParam1;
	/**
	 * Defaults to 0, like engParam1.
	 */
	private long engParam2;
	/**
	 * Null by default.
	 */
	private String engParam3;
	/**
	 * Child nodes: empty for a leaf, or null after setNode(null), so code that walks the tree must
	 * check for null before iterating.
	 */
	private java.util.List<Node> node = new java.util.ArrayList<Node>();

	@Override
	public String getElementName() {
		return "node";
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getClassVersion() {
		return classVersion;
	}

	public void setClassVersion(String classVersion) {
		this.classVersion = classVersion;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	/**
	 * Returns the live child list, so adding to it adds children to this node.
	 */
	public java.util.List<Node> getNode() {
		return node;
	}

	/**
	 * Copies the collection into a new list after an unchecked cast; an element that is not a Node
	 * fails with ClassCastException only when it is read.
	 */
	@SuppressWarnings("unchecked")
	public void setNode(java.util.Collection<? extends java.lang.Object> node) {
		this.node = node == null ? null : new java.util.ArrayList<Node>((java.util.Collection<Node>) node);
	}


	public long getEngParam1() {
		return engParam1;
	}

	/**
	 * A plain long, with no null state.
	 */
	public void setEngParam1(long engParam1) {
		this.engParam1 = engParam1;
	}

	public long getEngParam2() {
		return engParam2;
	}

	public void setEngParam2(long engParam2) {
		this.engParam2 = engParam2;
	}

	public String getEngParam3() {
		return engParam3;
	}

	public void setEngParam3(String engParam3) {
		this.engParam3 = engParam3;
	}
}
