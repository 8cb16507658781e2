package com.rennovio.framework.util;

import java.awt.Component;
import java.awt.Window;

/**
 * Window placement helpers.
 */
public final class InterfaceUtil {

	private InterfaceUtil() {
	}

	/**
	 * Centres the window over a component (its window), or on the screen when there is none.
	 */
	public static void centerWindow(Window window, Component over) {
		window.setLocationRelativeTo(over == null || !over.isShowing() ? null : over);
	}
}
