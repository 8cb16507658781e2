/*
 * Identifies each toolbar item in the visibility and action callbacks of ToolbarEventListener.
 */
package lt.selmera.chart.plugins.toolbar;

public enum ToolbarElements {
    NAVIGATION,
    NEW,
    SAVE,
    LOAD,
    MOUSE_SELECTION,
    FOREGROUND_COLOR,
    BACKGROUND_COLOR,
    FONT_NAME,
    FONT_SIZE,
    FONT_COLOR,
    FONT_MODIFIERS,
    THEME,
    REVERT,
    UNDO_REDO
}
