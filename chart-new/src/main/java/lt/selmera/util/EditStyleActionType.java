package lt.selmera.util;

/**
 * What a style edit in the properties toolbar changed (for undo).
 */
public enum EditStyleActionType {
	None, BackgroundChange, ForegroundChange, PaintModeChange, ColorChange, FontChange, ObjectChange;
}
