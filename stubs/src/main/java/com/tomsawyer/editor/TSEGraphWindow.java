/* Stand-in for the graph-drawing toolkit's class of the same name (no registry serves the toolkit): written from
 * the project's callers; not a graph editor. */
package com.tomsawyer.editor;

import java.awt.Cursor;
import java.util.function.Function;

import javax.swing.JPanel;

/**
 * The window a graph is edited in. This stand-in draws no graph; it keeps the current tool and shows
 * that tool's cursor, which the host program provides by tool name.
 */
public class TSEGraphWindow extends JPanel
{
    private Function<String, Cursor> cursorProvider;
    private String currentTool;

    public void setCursorProvider(Function<String, Cursor> provider)
    {
        this.cursorProvider = provider;
    }

    public void setCurrentTool(String toolName)
    {
        currentTool = toolName;
        Cursor c = cursorProvider == null ? null : cursorProvider.apply(toolName);
        setCursor(c != null ? c : Cursor.getDefaultCursor());
    }

    public String getCurrentTool()
    {
        return currentTool;
    }
}
