/*
 * Holds a type string, an optional start key, an optional maximum count and a useDictionary flag.
 */
package com.rennovio.domain.report;

/**
 * Business object ReportRequest, mapped to and from XML by the BusinessObjectFactory.
 */
public class ReportRequest extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private String type;
	/**
	 * startKey and maxCount are boxed, so they stay null while unset; useDictionary is a primitive
	 * and defaults to false.
	 */
	private Integer startKey;
	private Integer maxCount;
	private boolean useDictionary;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getStartKey() {
		return startKey;
	}

	public void setStartKey(Integer startKey) {
		this.startKey = startKey;
	}

	/**
	 * The int overloads box their value into the same field the Integer setters use.
	 */
	public void setStartKey(int startKey) {
		this.startKey = Integer.valueOf(startKey);
	}

	public Integer getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(Integer maxCount) {
		this.maxCount = maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = Integer.valueOf(maxCount);
	}

	public boolean isUseDictionary() {
		return useDictionary;
	}

	public void setUseDictionary(boolean useDictionary) {
		this.useDictionary = useDictionary;
	}

}
