package com.rennovio.metasys.ui.component;

import java.util.HashMap;

/**
 * The regions of the main window handed to a command that needs more than one of them.
 */
public class MultipleTargetComponentMap extends HashMap<String, Object>
{
    public static final String DISPLAY_FRAME = "DisplayFrame";
    public static final String NAVIGATION_FRAME = "NavigationFrame";
    public static final String SELECTION_MANAGER = "SelectionManager";
}
