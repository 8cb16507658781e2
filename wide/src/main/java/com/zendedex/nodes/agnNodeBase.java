package com.zendedex.nodes;

import java.io.Serializable;

/**
 *A point of the model: easting (x), northing (y), the drawdown last
 *computed there (z) and a name. Nodes are told apart by identity; two nodes
 *at the same location are found with <code>compare</code> or <code>isEqual</code>.
 */
public abstract class agnNodeBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private double _x, _y, _z = 0.0;
	private String _name;

	/**
	 *Creates a node at the location with the name (null becomes "").
	 */
	protected agnNodeBase(double x, double y, String name) {
		_x = x;
		_y = y;
		setName(name);
	}

	public double getX() {
		return _x;
	}

	public double getY() {
		return _y;
	}

	public double getZ() {
		return _z;
	}

	public void setX(double x) {
		_x = x;
	}

	public void setY(double y) {
		_y = y;
	}

	public void setZ(double z) {
		_z = z;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = (name == null) ? "" : name;
	}

	/**
	 *@return <code>true</code> if the node stands at the same location as this one
	 *(a NaN location never matches).
	 */
	public boolean compare(agnNodeBase node) {
		return node != null && _x == node.getX() && _y == node.getY();
	}

	/**
	 *@return <code>true</code> if the node, of any type, stands at the same location
	 *as this one.
	 */
	public boolean isEqual(agnNodeBase node) {
		return compare(node);
	}

	/**
	 *@return the node as <code>[name [x, y, z]]</code>.
	 */
	public String toString() {
		return "[" + _name + " [" + _x + ", " + _y + ", " + _z + "]]";
	}
}
