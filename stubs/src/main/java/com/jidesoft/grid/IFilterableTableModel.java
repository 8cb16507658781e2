/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

/** A table model that leaves out the rows its filters reject. */
public interface IFilterableTableModel extends TableModelWrapper
{
    void addFilter(AbstractTableRowFilter<?> filter);

    void setFiltersApplied(boolean applied);

    boolean isFiltersApplied();
}
