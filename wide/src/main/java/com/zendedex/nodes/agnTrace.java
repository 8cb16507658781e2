package com.zendedex.nodes;

/**
 *A global debug switch. Messages are printed to <code>System.err</code> only
 *while tracing is on and their level is at most the current debug level.
 */
public final class agnTrace {
	private static boolean _on = false;
	private static int _level = 0;

	private agnTrace() {
	}

	/**
	 *Prints <code>[ClassName] msg</code> when tracing is on and
	 *<code>level</code> is not above the debug level.
	 *
	 *@param level the level of the message.
	 *@param src the object the message comes from.
	 *@param msg the message.
	 */
	public static void debug(int level, Object src, String msg) {
		if (!_on || level > _level)
			return;
		String name = (src == null) ? "" : src.getClass().getName();
		System.err.println("[" + name + "] " + msg);
	}

	/**
	 *Turns tracing on or off.
	 */
	public static void set(boolean on) {
		_on = on;
	}

	/**
	 *Sets the debug level.
	 */
	public static void set(int level) {
		_level = level;
	}

	/**
	 *@return the debug level.
	 */
	public static int getDbgLvl() {
		return _level;
	}
}
