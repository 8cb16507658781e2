/*
 * Holds one event's details under a fixed XML element name. These are status, category, units and
 * value as generic Data, a detection TimeStamp, BACnet origin, item and graphic references and
 * names, a message and a priority. As an EventListItem it can sit in an EventList, which reads its
 * items as this class. Each field is set and read on its own, and nothing here checks that the
 * fields agree.
 */
package com.rennovio.domain.event;

/**
 * An alarm or event of an object.
 */
public class Event extends EventListItem {

	private static final long serialVersionUID = 1L;
	/**
	 * Boxed, so it stays null when never set, unlike priority, which defaults to 0.
	 */
	private Boolean acknowledgeRequired;
	private BacnetProperties bacnetProperties;
	/**
	 * This field and itemCategory, units and value use the generic Data type rather than a
	 * specific value type.
	 */
	private com.rennovio.domain.core.Data currentStatus;
	private com.rennovio.domain.sharedrep.TimeStamp detectionTimeStamp;
	private String graphicAlias;
	/**
	 * The reference strings are kept as text and are not parsed into FullyQualifiedReference here.
	 */
	private String graphicFullyQualifiedReference;
	private com.rennovio.domain.core.Data itemCategory;
	private String itemDescription;
	private String itemFullyQualifiedReference;
	private String itemName;
	private String message;
	/**
	 * A primitive int, so an event whose priority was never set reads as 0, which can't be told
	 * apart from a real priority of 0.
	 */
	private int priority;
	private com.rennovio.domain.core.Data units;
	private com.rennovio.domain.core.Data value;

	@Override
	public String getElementName() {
		// The element name is fixed and the same for every event, whatever its fields hold.
		return "event";
	}

	public Boolean getAcknowledgeRequired() {
		return acknowledgeRequired;
	}

	public void setAcknowledgeRequired(Boolean acknowledgeRequired) {
		this.acknowledgeRequired = acknowledgeRequired;
	}

	public BacnetProperties getBacnetProperties() {
		return bacnetProperties;
	}

	public void setBacnetProperties(BacnetProperties bacnetProperties) {
		this.bacnetProperties = bacnetProperties;
	}

	public com.rennovio.domain.core.Data getCurrentStatus() {
		return currentStatus;
	}

	public void setCurrentStatus(com.rennovio.domain.core.Data currentStatus) {
		this.currentStatus = currentStatus;
	}

	public com.rennovio.domain.sharedrep.TimeStamp getDetectionTimeStamp() {
		return detectionTimeStamp;
	}

	public void setDetectionTimeStamp(com.rennovio.domain.sharedrep.TimeStamp detectionTimeStamp) {
		this.detectionTimeStamp = detectionTimeStamp;
	}

	public String getGraphicAlias() {
		return graphicAlias;
	}

	public void setGraphicAlias(String graphicAlias) {
		this.graphicAlias = graphicAlias;
	}

	public String getGraphicFullyQualifiedReference() {
		return graphicFullyQualifiedReference;
	}

	public void setGraphicFullyQualifiedReference(String graphicFullyQualifiedReference) {
		this.graphicFullyQualifiedReference = graphicFullyQualifiedReference;
	}

	public com.rennovio.domain.core.Data getItemCategory() {
		return itemCategory;
	}

	public void setItemCategory(com.rennovio.domain.core.Data itemCategory) {
		this.itemCategory = itemCategory;
	}

	public String getItemDescription() {
		return itemDescription;
	}

	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}

	public String getItemFullyQualifiedReference() {
		return itemFullyQualifiedReference;
	}

	public void setItemFullyQualifiedReference(String itemFullyQualifiedReference) {
		this.itemFullyQualifiedReference = itemFullyQualifiedReference;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public com.rennovio.domain.core.Data getUnits() {
		return units;
	}

	public void setUnits(com.rennovio.domain.core.Data units) {
		this.units = units;
	}

	public com.rennovio.domain.core.Data getValue() {
		return value;
	}

	public void setValue(com.rennovio.domain.core.Data value) {
		this.value = value;
	}

}
