/*
 * Creates both tables on the same model, turns off their automatic column creation and hands out
 * the model's columns itself, then redoes that split whenever the model reports a structure
 * change. Most setters apply a setting to both tables so they act as one, while column auto-sizing
 * changes only the data table. Row shading lives in the inner table class, which reads the pane's
 * alternating flag each time it prepares a cell.
 */
package com.rennovio.framework.ui.component.table;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A scroll pane over one table model shown by two tables: the row header table holds the first
 * fixedColumns model columns (they stay in place when the rest scrolls sideways), the data table
 * the others. Both share one selection model, so a row is selected in both.
 */
public class FixedColumnTablePane extends JScrollPane
{
    private static final long serialVersionUID = 1L;

    private final TableModel model;
    private final JTable rowHeaderTable;
    private final JTable dataTable;
    private boolean alternatingRowColor;
    /**
     * Applied to each column splitColumns creates, so a value set later also holds for columns
     * rebuilt after a structure change.
     */
    private int minColumnWidth = 15;

    public FixedColumnTablePane(TableModel model)
    {
        this(model, 0);
    }

    public FixedColumnTablePane(TableModel model, int fixedColumns)
    {
        this.model = model;
        dataTable = new PaneTable(model);
        rowHeaderTable = new PaneTable(model);
        // With automatic creation on, a structure change would refill each table with every model
        // column; with it off, only splitColumns decides where each column goes.
        dataTable.setAutoCreateColumnsFromModel(false);
        rowHeaderTable.setAutoCreateColumnsFromModel(false);
        // One row selection model serves both tables, so a row selected in either is highlighted
        // in both; the row header's own model is dropped.
        rowHeaderTable.setSelectionModel(dataTable.getSelectionModel());
        splitColumns(fixedColumns);
        // A HEADER_ROW first row marks a structure change, such as columns added or removed; plain
        // data changes leave the split as it is.
        model.addTableModelListener(e -> {
            if (e.getFirstRow() == javax.swing.event.TableModelEvent.HEADER_ROW)
            {
                splitColumns(fixedColumns);
            }
        });
        setViewportView(dataTable);
        setRowHeaderView(rowHeaderTable);
        setCorner(UPPER_LEFT_CORNER, rowHeaderTable.getTableHeader());
        // With auto resize off, columns keep their widths and the data table scrolls sideways
        // instead of shrinking to fit the viewport.
        dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        rowHeaderTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        Color bg = UIManager.getColor("FixedColumnTablePane.background");
        if (bg != null)
        {
            getViewport().setBackground(bg);
        }
    }

    /** Rebuilds both tables' columns from the model. */
    private void splitColumns(int fixedColumns)
    {
        TableColumnModel fixed = rowHeaderTable.getColumnModel();
        TableColumnModel rest = dataTable.getColumnModel();
        while (fixed.getColumnCount() > 0)
        {
            fixed.removeColumn(fixed.getColumn(0));
        }
        while (rest.getColumnCount() > 0)
        {
            rest.removeColumn(rest.getColumn(0));
        }
        for (int i = 0; i < model.getColumnCount(); i++)
        {
            // Column i shows model column i: with five model columns and fixedColumns 2, columns 0
            // and 1 go to the row header and columns 2 to 4 to the data table; with 0, all go to
            // the data table.
            TableColumn c = new TableColumn(i);
            c.setHeaderValue(model.getColumnName(i));
            // Keeps the minimum no larger than the maximum, which is Integer.MAX_VALUE for a new
            // TableColumn.
            c.setMinWidth(Math.min(minColumnWidth, c.getMaxWidth()));
            if (i < fixedColumns)
            {
                fixed.addColumn(c);
            }
            else
            {
                rest.addColumn(c);
            }
        }
        // Sizes the row header's viewport to its columns, so the fixed part takes the width of
        // those columns.
        rowHeaderTable.setPreferredScrollableViewportSize(rowHeaderTable.getPreferredSize());
    }

    public JTable getDataTable()
    {
        return dataTable;
    }

    public JTable getRowHeaderTable()
    {
        return rowHeaderTable;
    }

    public TableModel getTableModel()
    {
        return model;
    }

    public int[] getSelectedRows()
    {
        return dataTable.getSelectedRows();
    }

    public void deselectAllRows()
    {
        // Because the model is shared, either call clears the rows, but each table keeps its own
        // column selection, so both calls are needed.
        dataTable.clearSelection();
        rowHeaderTable.clearSelection();
    }

    public void setAlternatingRowColor(boolean alternating)
    {
        alternatingRowColor = alternating;
        repaint();
    }

    public boolean isAlternatingRowColor()
    {
        return alternatingRowColor;
    }

    /** Turns column fitting to the viewport width on or off. */
    public void setAutoSizeColumns(boolean autoSize)
    {
        dataTable.setAutoResizeMode(autoSize ? JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS : JTable.AUTO_RESIZE_OFF);
    }

    public void setColumnSelectionAllowed(boolean allowed)
    {
        dataTable.setColumnSelectionAllowed(allowed);
        rowHeaderTable.setColumnSelectionAllowed(allowed);
    }

    public void setRowSelectionAllowed(boolean allowed)
    {
        dataTable.setRowSelectionAllowed(allowed);
        rowHeaderTable.setRowSelectionAllowed(allowed);
    }

    public void setSelectionMode(int mode)
    {
        dataTable.setSelectionMode(mode);
        rowHeaderTable.setSelectionMode(mode);
    }

    public void setReorderingAllowed(boolean allowed)
    {
        dataTable.getTableHeader().setReorderingAllowed(allowed);
        rowHeaderTable.getTableHeader().setReorderingAllowed(allowed);
    }

    /** Sets the smallest width of the visible columns (hidden zero-width columns stay hidden). */
    public void setMinColumnWidth(int width)
    {
        minColumnWidth = width;
        for (JTable t : new JTable[] {dataTable, rowHeaderTable})
        {
            for (int i = 0; i < t.getColumnCount(); i++)
            {
                TableColumn c = t.getColumnModel().getColumn(i);
                // A zero maximum width marks a hidden column; raising its minimum would make it
                // visible again.
                if (c.getMaxWidth() > 0)
                {
                    c.setMinWidth(Math.min(width, c.getMaxWidth()));
                }
            }
        }
    }

    /** A table that shades every other row when the pane asks for it. */
    private final class PaneTable extends JTable
    {
        private static final long serialVersionUID = 1L;

        /** Renderers whose component was shaded, so its background can be cleared before the next row. */
        private final transient Map<TableCellRenderer, Component> shaded = new HashMap<>();

        PaneTable(TableModel model)
        {
            super(model);
            setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }

        @Override
        public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
        {
            // The renderer component is reused for every cell, and a DefaultTableCellRenderer
            // keeps a background set on it as its unselected colour, so the shade is cleared first
            // or it would carry into the following rows.
            Component prev = shaded.remove(renderer);
            if (prev != null)
            {
                prev.setBackground(null);
            }
            Component c = super.prepareRenderer(renderer, row, column);
            // Shades only odd rows (1, 3, 5) that are not selected, and only when the renderer
            // left the table's own background, so cells with a colour of their own keep it.
            if (alternatingRowColor && !isRowSelected(row) && c.getBackground() == getBackground() && row % 2 == 1)
            {
                c.setBackground(new Color(0xEEF2F7));
                // Remembered so the next call with this renderer clears the shade again.
                shaded.put(renderer, c);
            }
            return c;
        }
    }
}
