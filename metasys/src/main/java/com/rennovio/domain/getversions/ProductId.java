package com.rennovio.domain.getversions;

/**
 * The products whose versions the site reports.
 */
public enum ProductId {
	METASYS, METASYS_GRAPHICS_PACKAGE
}
