/*
 * A named observation point with only agnNodeBase's location, drawdown and name.
 */
package com.zendedex.nodes;

/**
 *An observation bore.
 */
public class agnBore extends agnNodeBase {
	private static final long serialVersionUID = 1L;

	public agnBore(double x, double y, String name) {
		super(x, y, name);
	}
}
