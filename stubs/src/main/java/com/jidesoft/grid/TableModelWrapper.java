/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

/** A table model that shows another one (sorted, filtered...). */
public interface TableModelWrapper extends TableModel
{
    TableModel getActualModel();
}
