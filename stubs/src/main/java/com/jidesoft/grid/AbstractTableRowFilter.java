/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

/** A filter that decides by value whether a row is left out. */
public abstract class AbstractTableRowFilter<T>
{
    /** @return true when a row with this value is left out */
    public abstract boolean isValueFiltered(T value);
}
