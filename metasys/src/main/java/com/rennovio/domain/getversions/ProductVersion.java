/*
 * Holds a product id and a version number, both as text.
 */
package com.rennovio.domain.getversions;

/**
 * The version of one installed product.
 */
public class ProductVersion extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	/**
	 * Plain text rather than a ProductId, so any value can be stored; VersionList.find compares it
	 * with a ProductId name, ignoring case.
	 */
	private String productId;
	private String number;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

}
