package com.zendedex.drawdown;

import com.zendedex.nodes.agnNode;
import com.zendedex.nodes.agnNodeBase;
import com.zendedex.nodes.agnPumpBore;
import com.zendedex.nodes.agnTrace;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 *A class for managing aquifer properties, pumping bores and an array of grid nodes.
 */
public class agnAquiferManager implements Serializable {
	/**
	 * _pointX and _pointY are the grid's base corner; _deltaX and _deltaY are the width and height
	 * that initNodes spreads across the points.
	 */
	private long _pointX, _pointY, _deltaX, _deltaY;
	private int _rows, _cols;          // number of points along width and height boundaries of the rectangle
	/**
	 * _tMax is the last time step simulated. _sCutoff caps the summed drawdown from above, so the
	 * default of 0.0 turns any positive sum into 0.0.
	 */
	private double _tMax = 0.0, _sCutoff = 0.0;
	private int _sigFigure = 3;        // default significant figures 
	private agnAquiferProperties _aqProp;
	private agnNodeBase[] _node;
	/**
	 * Pumping bores and other user nodes share this one list and are told apart only by instanceof
	 * agnPumpBore.
	 */
	private LinkedList _userNode;

	/**
	 *Creates an agnAquiferManager with the specified properties, base point, 
	 *width, height, rows and columns.
	 *
	 *@param aquiferProperties the aquifer's transmisivity and storage.
	 *@param x the x-point of the base point of the grid.
	 *@param y the y-point of the base point of the grid.
	 *@param width the width of the grid.
	 *@param height the height of the grid.
	 *@param rows the number of rows.
	 *@param cols the number of columns.
	 */
	public agnAquiferManager(agnAquiferProperties aquiferProperties, 
		int x, int y, int width, int height, int rows, int cols) {
		_userNode = new LinkedList();
		_aqProp = aquiferProperties;
		_pointX = x;
		_pointY = y;
		_deltaX = width;
		_deltaY = height;

		// Negative counts are clamped to zero, which gives a single point on that axis.
		if (rows < 0)
			rows = 0;
		if (cols < 0)
			cols = 0;

		// Stored as points, not divisions: rows = 4 yields 5 points along the height. getRows
		// subtracts the 1 again.
		_rows = rows + 1;
		_cols = cols + 1;

		// This must follow the assignments above, because initNodes reads the base point, the
		// extent and the counts.
		initNodes();
	}

	/**
	 *Creates an agnAquiferManager with the specified properties, base point, 
	 *width, height, rows and columns.
	 *
	 *@param aquiferProperties the aquifer's transmisivity and storage.
	 *@param x the x-point of the base point of the grid.
	 *@param y the y-point of the base point of the grid.
	 *@param width the width of the grid.
	 *@param height the height of the grid.
	 *@param rows the number of rows.
	 *@param cols the number of columns.
	 */
	public agnAquiferManager(agnAquiferProperties aquiferProperties, 
		long x, long y, long width, long height, int rows, int cols) {
		_userNode = new LinkedList();
		_aqProp = aquiferProperties;
		_pointX = x;
		_pointY = y;
		_deltaX = width;
		_deltaY = height;

		if (rows < 0)
			rows = 0;
		if (cols < 0)
			cols = 0;

		_rows = rows + 1;
		_cols = cols + 1;

		initNodes();
	}	

	/**
	 *Compares the argument agnNodeBase to all nodes in <code>_userNode</code>.
	 *
	 *@param node the node to be checked.
	 *
	 *@return <code>true</code> if the node is not in <code>_userNode</code> 
	 *and equals none of its nodes, otherwise <code>false</code>.
	 */
	public boolean compare(agnNodeBase node) {
		// check the node is not already in the linked list
		if (_userNode.indexOf(node) < 0) {
			// indexOf only catches the same or an equal object. This loop also rejects a different
			// node that isEqual to one already listed. An empty list always yields true.
			for (int x = 0; x < _userNode.size(); x++) {
				if (((agnNodeBase) _userNode.get(x)).isEqual(node))
					return false;
			}

			return true;
		}
		return false;
	}

	/**
	 *Compares the argument node to all nodes in <code>_node</code>.<br>
	 *if the node is the same as that of a grid node, it is shifted
	 *by 0.1 along both axes.
	 *
	 *@param node the node to be checked.
	 *
	 *@return <code>true</code> if the node was not shifted<br> <code>false</code> if it was shifted.
	 */
	public boolean compareNodes(agnNodeBase node) {
		// compare against agnNodes
		for (int x = 0; x < _node.length; x++)
			if (_node[x].isEqual(node)) {
				// The node is shifted once by 0.1 on both axes, and the method returns without
				// testing the new position again.
				double cx = node.getX();
				double cy = node.getY();

				node.setX(cx + 0.1);
				node.setY(cy + 0.1);
				return false;
			}

		// compare against other agnNodeBase that are Not pumping bores
		int size = _userNode.size();
		for (int x = 0; x < size; x++) {
			agnNodeBase n = (agnNodeBase) _userNode.get(x);

			// Only user nodes that are not pumping bores are tested here, and with compare rather
			// than isEqual.
			if (!(n instanceof agnPumpBore) && n.compare(node)) {
				// shift the node
				double cx = node.getX();
				double cy = node.getY();

				node.setX(cx + 0.1);
				node.setY(cy + 0.1);
				return false;
			}
		}

		return true;
	}

	/**
	 *Add the node to <code>_userNode</code>, if it is 
	 *not a duplicate of a node in the list.
	 *
	 *@param node the node to be added.
	 */
	public boolean add(agnNodeBase node) {
		// The duplicate test runs on the position as given. A pump bore is shifted only
		// afterwards, and it is added whether or not it was moved. Other node types are never
		// shifted.
		if (compare(node)) {
			if (node instanceof agnPumpBore)
				compareNodes(node);
			_userNode.add(node);
			return true;
		}
		return false;
	}
	
	/**
	 *Removes and returns the node at position <code>index</code> of <code>_userNode</code>.
	 *
	 *@param index the index of the node to be removed.
	 *
	 *@return the node removed from the agnAquiferManager.
	 */
	public agnNodeBase remove(int index) {
		agnNodeBase n = null;

		try {
			// An invalid index is logged and yields null rather than an exception.
			n = (agnNodeBase) _userNode.remove(index);
		} catch (Exception error) {
			System.err.println("Error: agnAquiferManager.remove(int): " + error.toString());
		}

		return n;
	}

	/**
	 *Removes the node from <code>_userNode</code>.
	 *
	 *@param node the node to be removed.
	 *
	 *@return <code>true</code> if the node was contained in <code>_userNode</code>,<br>
	 *otherwise <code>false</code>.
	 */
	public boolean remove(agnNodeBase node) {
		return _userNode.remove(node);
	}

	/**
	 *Returns the index of the node in <code>_userNode</code>, else <code>-1</code>.
	 *
	 *@param node the node to be found.
	 *
	 *@return the index in <code>_userNode</code> 
	 */
	public int indexOf(agnNodeBase node) {
		return _userNode.indexOf(node);
	}

	/**
	 *Returns <code>true</code> if this agnAquiferManager 
	 *contains no user nodes.
	 *
	 *@return <code>true</code> if this agnAquiferManager contains no user nodes, otherwise <code>false</code>.
	 */
	public boolean isEmpty() {
		return _userNode.isEmpty();
	}

	/**
	 *returns the size of <code>_userNode</code>.
	 *
	 *@return the size of <code>_userNode</code>.
	 */
	public int size() {
		return _userNode.size();
	}

	/**
	 *returns the size of the _userNode which is of <code>type</code>.
	 *
	 *@param type the type of nodes to add to the count.
	 *
	 *@return the size of <code>_userNode</code>.
	 */
	public int size(int type) {
		int c = 0;

		// Type 1 counts pumping bores; any other value counts the remaining user nodes.
		if (type == 1) {
			for (int x = 0; x < _userNode.size(); x++)
				if (((agnNodeBase) _userNode.get(x)) instanceof agnPumpBore)
					c++;
		} else {
			for (int x = 0; x < _userNode.size(); x++)
				if (!(((agnNodeBase) _userNode.get(x)) instanceof agnPumpBore))
					c++;
		}

		return c;
	}

	/**
	 *returns the size of <code>_node</code> (the grid nodes).
	 *
	 *@return the size of <code>_node</code> (the grid nodes).
	 */
	public int sizeNode() {
		return _node.length;
	}

	/**
	 *returns the base x-position of <code>this</code>.
	 *
	 *@return the base x-position of <code>this</code>.
	 */
	public long getPointX() {
		return _pointX;
	}

	/**
	 *returns the base y-position of <code>this</code>.
	 *
	 *@return the base y-position of <code>this</code>.
	 */
	public long getPointY() {
		return _pointY;
	}

	/**
	 *returns the width of <code>this</code>.
	 *
	 *@return the width of <code>this</code>.
	 */
	public long getWidth() {
		return _deltaX;
	}

	/**
	 *returns the height of <code>this</code>.
	 *
	 *@return the height of <code>this</code>.
	 */
	public long getHeight() {
		return _deltaY;
	}

	/**
	 *returns the number of rows in the grid of <code>this</code>.
	 *
	 *@return the number of rows in the grid of <code>this</code>.
	 */
	public int getRows() {
		// This undoes the +1 applied when storing, so it returns the value passed to setRows.
		return _rows - 1;
	}

	/**
	 *returns the number of columns in the grid of <code>this</code>.
	 *
	 *@return the number of columns in the grid of <code>this</code>.
	 */
	public int getCols() {
		return _cols - 1;
	}

	/**
	 *returns the maximum t (time) value.
	 *
	 *@return the maximum t (time) value.
	 */
	public double getTMax() {
		return _tMax;
	}

	/**
	 *returns the value to cut off any values greater.
	 *
	 *@return the value to cut off any values greater.
	 */
	public double getSCutoff() {
		return _sCutoff;
	}

	/**
	 *returns the number of significant figures to round off z values.
	 *
	 *@return the number of significant figures to round off z values.
	 */
	public int getSigFigures() {
		return _sigFigure;
	}

	/**
	 *returns the agnAquiferProperties of <code>this</code>.
	 *
	 *@return the agnAquiferProperties of <code>this</code>.
	 */
	public agnAquiferProperties getAP() {
		return _aqProp;
	}

	/**
	 *returns the user node at position <code>index</code> of <code>_userNode</code>.
	 *
	 *@param index the node at position with index <code>index</code>.
	 *
	 *@return the user node at position with index <code>index</code>.
	 */
	public agnNodeBase getUserNode(int index) {
		agnNodeBase n = null;

		try {
			// An invalid index is logged and null is returned.
			return (agnNodeBase) _userNode.get(index);
		} catch (Exception error) {
			System.err.println("Error: agnAquiferManager.getUserNode(int): " + error.toString());
		}

		return n;
	}

	/**
	 *returns the <code>_userNode</code> of <code>this</code>.
	 *
	 *@return the <code>_userNode</code> of <code>this</code>.
	 */
	public LinkedList getUserList() {
		// The live list is returned, so additions made through it skip the duplicate checks and
		// shifting done in add.
		return _userNode;
	}

	/**
	 *returns the <code>_node</code> of <code>this</code>.
	 *
	 *@return the <code>_node</code> array of <code>this</code>.
	 */
	public agnNodeBase[] getNodeArray() {
		return _node;
	}

	/**
	 *sets the agnAquiferProperties of <code>this</code>.
	 *
	 *@param aquiferProp new aquifer properties.
	 */
	public void setAM(agnAquiferProperties aquiferProp) {
		_aqProp = aquiferProp;
	}

	/**
	 *sets the dimensions of the agnAquiferManager.
	 *
	 *@param x the base x-position of <code>this</code>.
	 *@param y the base y-position of <code>this</code>.
	 *@param width  the width of <code>this</code>.
	 *@param height the height of <code>this</code>.
	 */
	public void setAM(long x, long y, long width, long height) {
		// Grid nodes are not rebuilt here. Their positions follow the new extent only after
		// setRows or setCols calls initNodes.
		_pointX = x;
		_pointY = y;
		_deltaX = width;
		_deltaY = height;
	}

	/**
	 *sets the number of rows in the grid.
	 *
	 *@param rows the total number of rows in the grid.
	 */
	public void setRows(int rows) {
		if (rows < 0)
			rows = 0;

		_rows = rows + 1;
		// Every grid node is rebuilt, so z values stored on the old grid nodes are dropped.
		initNodes();
	}

	/**
	 *sets the number of columns in the grid.
	 *
	 *@param cols the total number of columns in the grid.
	 */
	public void setCols(int cols) {
		if (cols < 0)
			cols = 0;

		_cols = cols + 1;
		initNodes();
	}

	/**
	 *sets the maximum t (time) value for the calculations.
	 *
	 *@param tmax the maximum t (time) value for the calculations.
	 */
	public void setTMax(int tmax) {
		setTMax((double) tmax);
	}

	/**
	 *sets the maximum t (time) value for the calculations.
	 *
	 *@param tmax the maximum t (time) value for the calculations.
	 */
	public void setTMax(double tmax) {
		// _tMax is never set below agnUtils.maxTime of the user nodes. For example, a request of 5
		// with a maxTime of 8 stores 8.
		double max = agnUtils.maxTime(_userNode);
		
		if (tmax < max)
			_tMax = max; 	// if tmax is < than the max pump duration time
		else
			_tMax = tmax;
	}

	/**
	 *sets the value to cutoff any values > <code>cutoff</code>.
	 *
	 *@param cutoff the value to cut off any values > <code>cutoff</code>.
	 */
	public void setSCutoff(double cutoff) {
		_sCutoff = cutoff;
	}

	/**
	 *sets the number of significant figures to be used in the calculations.
	 *
	 *@param sigFig the number of significant figures to be used in the calculations.
	 */
	public void setSigFigures(int sigFig) {
		_sigFigure = sigFig;
	}

	/**
	 *Calculates the maximum and minimum z values, which are used to calculate 
	 *the z axis on the 3D plot.
	 */
	public void calculateMaxMinZValues(int terms, double[] zValues) {
		// zValues must hold at least two entries: [0] is the running minimum and [1] the maximum.
		// They are only widened here, never reset, so the caller seeds them.
		double max = agnUtils.maxTime(_userNode);

		if (_tMax < max)
			setTMax(max);

		for (int x = 0; x < _node.length; x++) {
			// t runs from 1 while t < _tMax, so _tMax = 10 samples t = 1..9. Each sample
			// recomputes every bore's contribution with the given number of terms.
			for (int t = 1; t < _tMax; t++) {
				double r = calculateTime(t, _node[x], terms);

				if (r < zValues[0])
					zValues[0] = r;
				else if (r > zValues[1])
					zValues[1] = r;
			}
		}
		// Pump bores are skipped, so only grid nodes and the other user nodes set the z range.
		for (int x = 0; x < _userNode.size(); x++) {
			agnNodeBase n = (agnNodeBase) _userNode.get(x);

			if (!(n instanceof agnPumpBore)) {
				for (int t = 1; t < _tMax; t++) {
					double r = calculateTime(t, n, terms);

					if (r < zValues[0])
						zValues[0] = r;
					else if (r > zValues[1])
						zValues[1] = r;
				}
			}
		}
	}

	/**
	 *returns a vector of value of drawdown for aquifer node <code>node</code>.
	 *
	 *@param node the aquifer node to calculate
	 *
	 *@return a Vector with <b>even</b> index positions that are the x-axis 
	 *values (time), and <b>odd</b> index positions that are z-axis values.
	 */
	public Vector calculateTime(agnNodeBase node) {
		return calculateTime(node, 100);
	}

	/**
	 *returns a vector of value of drawdown for aquifer node <code>node</code>.
	 *
	 *@param node the aquifer node to calculate
	 *@param infiniteSum the term the infinite sum cycle stops
	 *
	 *@return a Vector with <b>even</b> index positions that are the x-axis 
	 *values (time), and <b>odd</b> index positions that are z-axis values.
	 */
	public Vector calculateTime(agnNodeBase node, int infiniteSum) {
		double max = agnUtils.maxTime(_userNode);

		if (_tMax < max)
			setTMax(max);

		// The cast applies to _tMax before doubling, so 7.9 gives 7 steps and 14 entries. When
		// _tMax is below one step, nothing is computed and null is returned.
		int size = (int) _tMax * 2;
		if (size == 0)
			return null;

		Vector vector = new Vector(size);

		// set the vector x = time, y drawdown 
		for (int x = 0, t = 1; x < size; x++, t++) {
			// x is advanced here and again by the loop, so each pass writes one (t, 0.0) pair.
			// Size 6 gives [1, 0, 2, 0, 3, 0].
			vector.insertElementAt(new Double(t), x++);
			vector.insertElementAt(new Double(0.0), x);
		}

		// y value of the vector
		for (int x = 0; x < _userNode.size(); x++) {
			agnNodeBase u = (agnNodeBase) _userNode.get(x);

			if (u instanceof agnPumpBore) {
				// The delay, and the delay plus pump duration, are truncated to whole time steps.
				int dStart = (int) ((agnPumpBore) u).getDelay();
				int dEnd = (int) ((((agnPumpBore) u).getTime() + dStart));

				// y = 2t - 1 is the odd slot that holds the drawdown for time t.
				for (int t = 1, y = 1; t <= (int) _tMax; t++, y += 2) {
					// A bore contributes nothing until its delay has passed.
					if (t > dStart) {
						// Drawdowns are subtracted, so the sum goes negative as it deepens. The
						// cap against _sCutoff is applied after each bore, not once at the end.
						double prime = ((Double) vector.get(y)).doubleValue() - _calcDrawdown(u, node, t, dEnd, infiniteSum);

						if (prime > _sCutoff)
							vector.set(y, new Double(_sCutoff));
						else
							vector.set(y, new Double(prime));
					}
				}
			}
		}
		return vector;
	}

	/**
	 *returns the node position at time <code>t</code>.
	 *
	 *@param t the time value for z position.
	 *@param node the aquifer node to calculate
	 */
	public double calculateTime(int t, agnNodeBase node) {
		return calculateTime(t, node, 100);
	}

	/**
	 *returns the node position at time <code>t</code>.
	 *
	 *@param t the time value for z position.
	 *@param infiniteSum the term the infinite sum cycle stops
	 *@param node the aquifer node to calculate
	 */
	public double calculateTime(int t, agnNodeBase node, int infiniteSum) {
		double prime = 0.0;
		double max = agnUtils.maxTime(_userNode);

		if (_tMax < max)
			setTMax(max); 								// set t(max)
		// Asking for a time past _tMax raises _tMax to that time, which lengthens the Vector
		// returned by later calls.
		if (_tMax < t)
			setTMax(t); 								// set t(max)

		for (int x = 0; x < _userNode.size(); x++) {
			agnNodeBase u = (agnNodeBase) _userNode.get(x);

			if (u instanceof agnPumpBore) {
				int dStart = (int) ((agnPumpBore) u).getDelay();
				int dEnd = (int) ((((agnPumpBore) u).getTime() + dStart));

				if (t > dStart) {

					// This uses the same summing and per-bore cap as the Vector form, for a single
					// time.
					prime = prime - _calcDrawdown(u, node, t, dEnd, infiniteSum);
					if (prime > _sCutoff)
						prime = _sCutoff;
				}
			}
		}
		return prime;
	}

	/**
	 *String in .post format.
	 *Easting, Northing, Depth, Well Name, Label Angle, Symbol Number
	 *[ x, y, 0.0, name, 0, 104 ]
	 *
	 *@return String in .post format.
	 */
	public String toPost() {
		String out = "Easting, Northing, Depth, Well Name, Label Angle, Symbol Number\n";

		if (!_userNode.isEmpty()) {
			for (int x = 0; x < _userNode.size(); x++) {
				agnNodeBase n = (agnNodeBase) _userNode.get(x);
				// Every user node, pumping bores included, is written with depth 0.0, label angle
				// 0 and symbol 104.
				out += n.getX() + ", " + n.getY() + ", 0.0, " + n.getName() + ", 0, 104\n";
			}
		}

		return out;
	}

	/**
	 *String of formatted data XYZ.
	 *x, y, z
	 *
	 *@return String of x, y, z lines for the user nodes and grid nodes at <code>time</code>.
	 */
	public String toFormattedXYZ(int time) {
		String out = "";

		if (!_userNode.isEmpty()) {
			for (int x = 0; x < _userNode.size(); x++) {
				if (!((agnNodeBase) _userNode.get(x) instanceof agnPumpBore)) {
					agnNodeBase n = (agnNodeBase) _userNode.get(x);
					// The computed z is written back onto the node, so later toString output shows
					// the values for this time. The 100-term default is used.
					n.setZ(calculateTime(time, n));

					out += n.getX() + ", ";
					out += n.getY() + ", ";
					out += n.getZ() + ", ";
					out += n.getName() + "\n";
				}
			}
		}

		// Grid lines carry only x, y and z; user node lines add the name as a fourth field.
		for (int x = 0; x < _node.length; x++) {
			agnNodeBase n = _node[x];
			n.setZ(calculateTime(time, n));

			out += n.getX() + ", ";
			out += n.getY() + ", ";
			out += n.getZ() + "\n";
		}

		return out;
	}

	/**
	 *String formated for use in other classes with logging messages.
	 *Lists the pumping bores, then the other user nodes as [ name [ x, y, z ]].
	 *
	 *@return String formated for logging.
	 */
	public String toStringAbbr() {
		String out = "";
		
		if (!_userNode.isEmpty()) {
			for (int x = 0; x < _userNode.size(); x++)
				if (((agnNodeBase) _userNode.get(x)) instanceof agnPumpBore)
					out += ((agnNodeBase) _userNode.get(x)).toString() + "\n";

			// user nodes that are not pumping bores
			out += "\n";
			for (int x = 0; x < _userNode.size(); x++)
				if (!(((agnNodeBase) _userNode.get(x)) instanceof agnPumpBore))
					out += "[" +
						((agnNodeBase) _userNode.get(x)).getName() + " [" +
						((agnNodeBase) _userNode.get(x)).getX() + ", " +
						((agnNodeBase) _userNode.get(x)).getY() + ", " +
						agnUtils.toString(((agnNodeBase) _userNode.get(x)).getZ(),
							_sigFigure) + 
						"]]\n";
		} else
			out += "No bores added\n";

		out += "\n";

		return out;
	}

	/**
	 *String formated for use in other classes with logging messages.
	 *Lists the pumping bores, the other user nodes and the grid nodes as [ name [ x, y, z ]].
	 *
	 *@return String formated for logging.
	 */
	public String toString() {
		String out = "";
		
		if (!_userNode.isEmpty()) {
			for (int x = 0; x < _userNode.size(); x++)
				if (((agnNodeBase) _userNode.get(x)) instanceof agnPumpBore)
					out += ((agnNodeBase) _userNode.get(x)).toString() + "\n";

			// user nodes that are not pumping bores
			out += "\n";
			for (int x = 0; x < _userNode.size(); x++)
				if (!(((agnNodeBase) _userNode.get(x)) instanceof agnPumpBore))
					out += "[" +
						((agnNodeBase) _userNode.get(x)).getName() + " [" +
						((agnNodeBase) _userNode.get(x)).getX() + ", " +
						((agnNodeBase) _userNode.get(x)).getY() + ", " +
						agnUtils.toString(((agnNodeBase) _userNode.get(x)).getZ(),
							_sigFigure) + 
						"]]\n";
		} else
			out += "No bores added\n";

		out += "\n";

		// Grid z values are printed as last stored by setZ, not recalculated.
		for (int x = 0; x < _node.length; x++) {
			out += "[" + 
					_node[x].getName() + " [" +
					_node[x].getX() + ", " +
					_node[x].getY() + ", " +
					agnUtils.toString(_node[x].getZ(), _sigFigure) + 
					"]]\n";
		}

		return out;
	}

	/*
	 *initializes the nodes in the field.
	 */
	private boolean initNodes() {
		// The grid is row-major: node index = row * _cols + col.
		_node = new agnNodeBase[_rows * _cols];

		if(_node.length != (_rows * _cols))
			return false;

		// set-up the grid points in accordance with the grid
		double dw = _deltaX, dh = _deltaY;

		// With one point on an axis the spacing is never used, because that index is always 0.
		// Example: width 100 over 5 columns gives dw = 25 and x at base + 0, 25, 50, 75, 100.
		if (_cols > 1)
			dw = (double) _deltaX/(_cols - 1);
		if (_rows > 1)
			dh = (double) _deltaY/(_rows - 1);

		for (int row = 0, x = 0; row < _rows; row++)
			for (int col = 0; col < _cols; col++)
				_node[x++] = new agnNode(_pointX + (col * dw), _pointY + (row * dh));
		return true;
	}

	/**
	 * Returns the drawdown at node caused by one pumping bore at time t, where dEnd is the step at
	 * which pumping stops. bore is cast to agnPumpBore without a check.
	 */
	private double _calcDrawdown(agnNodeBase bore, agnNodeBase node, double t, double dEnd, int infiniteSum) {
		// The type switch below writes into the shared agnAquiferProperties. Its type therefore
		// stays at whichever of 3 or 4 the last t selected, and every other reader sees that
		// value.
		double u, uPrime, wParam2;

		// types 3 and 4 switch over at t = 1
		if ((_aqProp.getType() == 3) && (t > 1.0)) 
			_aqProp.setType(4);
		else if ((_aqProp.getType() == 4) && (t <= 1.0)) 
			_aqProp.setType(3);

		// u uses the time since pumping started. After dEnd, uPrime uses the time since pumping
		// stopped (the recovery superposition). Type 4 uses S' in place of Sa.
		if (t <= dEnd) {
			u = agnUtils.calcU(_aqProp.getType(), _aqProp.get(agnAquiferProperties.K_T),
					(_aqProp.getType() != 4 ? _aqProp.get(agnAquiferProperties.K_SA) :	// the storativity of the medium
									_aqProp.get(agnAquiferProperties.K_SPRIME)), 	// specific storativity
					agnUtils.getDistance(node, bore),
					t - (int) ((agnPumpBore) bore).getDelay());
			uPrime = 0.0;
		} else {
			u = agnUtils.calcU(_aqProp.getType(), _aqProp.get(agnAquiferProperties.K_T), 	// the transmisivity of the medium
					(_aqProp.getType() != 4 ? _aqProp.get(agnAquiferProperties.K_SA) :				// the storativity of the medium
									_aqProp.get(agnAquiferProperties.K_SPRIME)), 				// specific storativity
					agnUtils.getDistance(node, bore), t - (int) ((agnPumpBore) bore).getDelay());
			uPrime = agnUtils.calcU(_aqProp.getType(), _aqProp.get(agnAquiferProperties.K_T), 	// the transmisivity of the medium
					(_aqProp.getType() != 4 ? _aqProp.get(agnAquiferProperties.K_SA) : 					// the storativity of the medium
									_aqProp.get(agnAquiferProperties.K_SPRIME)), 					// specific storativity
					agnUtils.getDistance(node, bore), t - dEnd);
		}

		switch (_aqProp.getType()) {
			case 1:
				double B = agnUtils.calcB(1, _aqProp.get(agnAquiferProperties.K_T),
					_aqProp.get(agnAquiferProperties.K_BPRIME), _aqProp.get(agnAquiferProperties.K_KPRIME),
					null);

				wParam2 = agnUtils.calcBeta(1,
					agnUtils.getDistance(node, bore), B, 
					_aqProp.get(agnAquiferProperties.K_SPRIME),
					_aqProp.get(agnAquiferProperties.K_SA));
				
				break;
			case 2:
				double[] properties = new double[4];
				// calcB reads this array by position: pump time, well radius, Sa, b.
				properties[0] = ((agnPumpBore) bore).getTime();	// pump time
				properties[1] = ((agnPumpBore) bore).getRadius();	// radius of injection well
				properties[2] = _aqProp.get(agnAquiferProperties.K_SA);
				properties[3] = _aqProp.get(agnAquiferProperties.K_B);

				double B0 = agnUtils.calcB(2,
					_aqProp.get(agnAquiferProperties.K_T),
					_aqProp.get(agnAquiferProperties.K_BPRIME), _aqProp.get(agnAquiferProperties.K_KPRIME),
					properties);

				// A negative B0 sets the node's z to NaN and shows a modal dialog on every such
				// call. The calculation still continues and returns a value.
				if (B0 < 0) {
					node.setZ(Double.NaN);
					JOptionPane.showMessageDialog(null, "The calcualted Leakage Factor (B) failed the validation test.\n" +
						"The grid node's (" + node.toString() + ") value is set to \"NaN\"", "OE", JOptionPane.ERROR_MESSAGE);
				}

				// r(x, y)/B' == w() modified well function arguments
				wParam2 = agnUtils.getDistance(node, bore) / B0;
				break;
			case 3:
			case 4:
				wParam2 = agnUtils.calcBeta(_aqProp.getType(),
					agnUtils.getDistance(node, bore),	// distance between node and (pump)bore
					_aqProp.get(agnAquiferProperties.K_D),	// the thickness of aquifer
					_aqProp.get(agnAquiferProperties.K_KV), // the vertical hydraulic conductivity
					_aqProp.get(agnAquiferProperties.K_KH));	// the horizontal hydraulic conductivity

				// Types 3 and 4 pass 1/u to calcDrawdown, so u = 0.25 becomes 4. Zero is left as
				// zero instead of being divided into.
				if (u != 0)
					u = 1 / u;
				if (uPrime != 0)
					uPrime = 1 / uPrime;
				break;
			default:
				// Any other type, including the default 16, passes a second parameter of 0.0.
				wParam2 = 0.0;
				break;
		}

		// Level-3 trace of the inputs handed to agnUtils.calcDrawdown.
		agnTrace.debug(
			3,
			this,
			"_calcDrawdown(): " +
			"Q=" + ((agnPumpBore) bore).getQ() +
			", T=" + _aqProp.get(agnAquiferProperties.K_T) +
			", u=" + u +
			", wParam2=" + wParam2 +
			", uPrime=" + uPrime
		);

		return agnUtils.calcDrawdown(_aqProp.getType(), ((agnPumpBore) bore).getQ(),
				_aqProp.get(agnAquiferProperties.K_T),
				u, wParam2, uPrime, infiniteSum);
	}
}
