package com.rennovio.domain.getversions;

/**
 * The versions of the installed products.
 */
public class VersionList extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private java.util.List<ProductVersion> productVersion = new java.util.ArrayList<ProductVersion>();

	@Override
	public String getElementName() {
		return "versionList";
	}

	public java.util.List<ProductVersion> getProductVersion() {
		return productVersion;
	}

	@SuppressWarnings("unchecked")
	public void setProductVersion(java.util.Collection<? extends java.lang.Object> productVersion) {
		this.productVersion = productVersion == null ? null : new java.util.ArrayList<ProductVersion>((java.util.Collection<ProductVersion>) productVersion);
	}

	/**
	 * @return the version of the product, or one with an empty number when it is not installed
	 */
	public ProductVersion find(ProductId product) {
		if (productVersion != null) {
			for (ProductVersion v : productVersion) {
				if (product.name().equalsIgnoreCase(v.getProductId())) {
					return v;
				}
			}
		}
		ProductVersion none = new ProductVersion();
		none.setProductId(product.name());
		none.setNumber("");
		return none;
	}
}
