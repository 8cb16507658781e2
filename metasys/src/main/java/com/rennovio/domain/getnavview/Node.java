package com.rennovio.domain.getnavview;

/**
 * A node of a navigation view, with its child nodes.
 */
public class Node extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String reference;
	private String itemName;
	private String label;
	private int classId;
	private String classVersion;
	private String type;
	private Integer status;
	private String viewType;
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

	public java.util.List<Node> getNode() {
		return node;
	}

	@SuppressWarnings("unchecked")
	public void setNode(java.util.Collection<? extends java.lang.Object> node) {
		this.node = node == null ? null : new java.util.ArrayList<Node>((java.util.Collection<Node>) node);
	}

}
