package com.zendedex.nodes;

/**
 *A grid node of the aquifer model.
 */
public class agnNode extends agnNodeBase {
	private static final long serialVersionUID = 1L;

	public agnNode(double x, double y) {
		super(x, y, "");
	}
}
