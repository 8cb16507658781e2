/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

/** A table whose renderers and editors can come from the cell's class (the managers) or the column. */
public class ContextSensitiveTable extends JideTable
{
    private boolean rendererManagerEnabled = true;
    private boolean editorManagerEnabled = true;

    public ContextSensitiveTable()
    {
        super();
    }

    public ContextSensitiveTable(TableModel model)
    {
        super(model);
    }

    public void setCellRendererManagerEnabled(boolean b) { rendererManagerEnabled = b; }
    public boolean isCellRendererManagerEnabled() { return rendererManagerEnabled; }
    public void setCellEditorManagerEnabled(boolean b) { editorManagerEnabled = b; }
    public boolean isCellEditorManagerEnabled() { return editorManagerEnabled; }
}
