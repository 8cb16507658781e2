package com.rennovio.framework.ui.component.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sizes table columns and rows to what their cells show.
 */
public final class TableUtilities
{
    /** Space added to a column's widest cell. */
    private static final int COLUMN_MARGIN = 8;

    private TableUtilities()
    {
    }

    /** Sizes each column to its widest cell or header. */
    public static void sizeToFitTableColumn(JTable table)
    {
        sizeToFitTableColumn(table, true);
    }

    /**
     * Sizes each column's preferred width to its widest cell, and to its header too when
     * includeHeader is set. Columns kept at a zero maximum width (hidden) stay hidden.
     */
    public static void sizeToFitTableColumn(JTable table, boolean includeHeader)
    {
        if (table == null)
        {
            return;
        }
        for (int col = 0; col < table.getColumnCount(); col++)
        {
            TableColumn column = table.getColumnModel().getColumn(col);
            if (column.getMaxWidth() == 0)
            {
                continue;
            }
            int width = column.getMinWidth();
            if (includeHeader)
            {
                TableCellRenderer hr = column.getHeaderRenderer();
                if (hr == null && table.getTableHeader() != null)
                {
                    hr = table.getTableHeader().getDefaultRenderer();
                }
                if (hr != null)
                {
                    Component c = hr.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col);
                    width = Math.max(width, c.getPreferredSize().width);
                }
            }
            for (int row = 0; row < table.getRowCount(); row++)
            {
                Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
                width = Math.max(width, c.getPreferredSize().width);
            }
            column.setPreferredWidth(Math.min(column.getMaxWidth(), width + COLUMN_MARGIN));
        }
    }

    /** Sets each row's height to its tallest cell. */
    public static void resizeTableRows(JTable table)
    {
        if (table == null)
        {
            return;
        }
        for (int row = 0; row < table.getRowCount(); row++)
        {
            int height = table.getRowHeight();
            for (int col = 0; col < table.getColumnCount(); col++)
            {
                Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
                height = Math.max(height, c.getPreferredSize().height);
            }
            if (table.getRowHeight(row) != height)
            {
                table.setRowHeight(row, height);
            }
        }
    }
}
