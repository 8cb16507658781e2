/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/** Sizes table columns to their content. */
public class TableUtils
{
    private TableUtils()
    {
    }

    public static void autoResizeAllColumns(JTable table)
    {
        autoResizeAllColumns(table, true);
    }

    public static void autoResizeAllColumns(JTable table, boolean includeHeader)
    {
        for (int v = 0; v < table.getColumnCount(); v++)
        {
            autoResizeColumn(table, v, includeHeader, false, Integer.MAX_VALUE);
        }
    }

    /**
     * @param column the view index
     * @return the width given
     */
    public static int autoResizeColumn(JTable table, int column, boolean includeHeader, boolean exact, int maxWidth)
    {
        if (column < 0 || column >= table.getColumnCount())
        {
            return -1;
        }
        TableColumn tc = table.getColumnModel().getColumn(column);
        int width = 20;
        if (includeHeader)
        {
            TableCellRenderer hr = tc.getHeaderRenderer() != null ? tc.getHeaderRenderer()
                    : table.getTableHeader() == null ? null : table.getTableHeader().getDefaultRenderer();
            if (hr != null)
            {
                Component c = hr.getTableCellRendererComponent(table, tc.getHeaderValue(), false, false, -1, column);
                width = Math.max(width, c.getPreferredSize().width);
            }
        }
        for (int r = 0; r < table.getRowCount(); r++)
        {
            Component c = table.prepareRenderer(table.getCellRenderer(r, column), r, column);
            width = Math.max(width, c.getPreferredSize().width);
        }
        width = Math.min(width + 6, maxWidth);
        tc.setPreferredWidth(width);
        if (exact)
        {
            tc.setMinWidth(width);
            tc.setMaxWidth(width);
        }
        return width;
    }
}
