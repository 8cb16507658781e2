/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

/** Names the editor a cell is edited with. */
public class EditorContext
{
    public static final EditorContext DEFAULT_CONTEXT = new EditorContext("");

    private final String name;

    public EditorContext(String name)
    {
        this.name = name;
    }

    public String getName() { return name; }
}
