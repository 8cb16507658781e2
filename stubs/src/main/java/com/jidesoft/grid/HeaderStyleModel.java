/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

/** A table model that gives its header cells a style. */
public interface HeaderStyleModel
{
    CellStyle getHeaderStyleAt(int rowIndex, int columnIndex);

    boolean isHeaderStyleOn();
}
