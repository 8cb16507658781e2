/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import java.awt.Point;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/** A table header whose cells can have a style. */
public class CellStyleTableHeader extends JTableHeader
{
    public CellStyleTableHeader(TableColumnModel model)
    {
        super(model);
    }

    /** @return the view index of the column at the point, or -1 */
    public int originalColumnAtPoint(Point p)
    {
        return columnAtPoint(p);
    }
}
