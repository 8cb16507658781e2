/*
 * Paints a TLMTable whose cells can span several columns, asking the table's map which column is
 * visible at each position and how many columns it covers. paint works out the rows in the clip
 * area, and paintRow walks their columns, skipping those covered by a span. paintCell draws the
 * grid border, then either places the active editor or stamps the renderer through the renderer
 * pane.
 */
package com.rennovio.metasys.ui.component.tlm.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

/**
 * This is the {@link JTable} UI Object that {@link TLMTable} uses to provide its 
 * UI Pluggable Look and Feel (PLAF).
 */
public class TLMTableUI extends BasicTableUI {

    private void paintCell(int row, int column, Graphics g, Rectangle cellRect) {
        int spacingHeight = table.getRowMargin();
        int spacingWidth = table.getColumnModel().getColumnMargin();

        Color c = g.getColor();
        g.setColor(table.getGridColor());
        g.drawRect(cellRect.x, cellRect.y, cellRect.width - 1, cellRect.height - 1);
        g.setColor(c);

        // Half of the row and column margins is trimmed from each side after the border is drawn,
        // so the content sits inside the grid line.
        cellRect.setBounds(cellRect.x + spacingWidth / 2, cellRect.y + spacingHeight / 2, cellRect.width - spacingWidth, cellRect.height - spacingHeight);

        // The editor is a live child component, so it is only moved and validated here and paints
        // itself rather than being stamped.
        if (table.isEditing() && table.getEditingRow() == row && table.getEditingColumn() == column) {
            Component component = table.getEditorComponent();
            component.setBounds(cellRect);
            component.validate();
        } else {
            TableCellRenderer renderer = table.getCellRenderer(row, column);
            Component component = table.prepareRenderer(renderer, row, column);
            
            // The renderer has to be a child of the renderer pane before paintComponent can stamp
            // it; it is added only the first time.
            if (component.getParent() == null) {
                rendererPane.add(component);
            }
            rendererPane.paintComponent(g, component, table, cellRect.x, cellRect.y,
                    cellRect.width, cellRect.height, true);
        }
    }

    private void paintRow(int row, Graphics g) {
        Rectangle clipBounds = g.getClipBounds();

        for (int column = 0; column < table.getColumnCount(); column++) {
            Rectangle cellRect = table.getCellRect(row, column, true);
            if (cellRect.intersects(clipBounds)) {
                // After painting, the loop jumps past the columns the span covers. For example, a
                // cell at column 2 spanning 3 columns adds 2, and the loop increment then moves on
                // to column 5.
                int visibleCell = ((TLMTable) table).getMap().visibleCell(row, column);
                paintCell(row, visibleCell, g, cellRect);
                // Skip the columns covered by a spanning cell
                column += ((TLMTable) table).getMap().span(row, visibleCell) - 1;
            }
        }
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        try {
            Rectangle clipBounds = g.getClipBounds();

            Point upperLeft = new Point(0, clipBounds.y);

            Point lowerRight = new Point(0, clipBounds.y + clipBounds.height);

            // With x fixed at 0, rowAtPoint finds the first and last rows that the clip rectangle
            // touches vertically.
            int rMin = table.rowAtPoint(upperLeft);
            int rMax = table.rowAtPoint(lowerRight);

            // If the table does not have enough rows to fill the view we'll get -1.
            // Replace this with the index of the last row.
            if (rMax == -1) {
                rMax = table.getRowCount() - 1;
            }

            for (int row = rMin; row <= rMax; row++) {
                paintRow(row, g);
            }
        } catch (Exception ex) {
            // Any painting exception is logged and the remaining rows are not painted, leaving the
            // table partly drawn rather than breaking the repaint.
            Logger.getLogger(TLMTableUI.class).error("Failed to paint table rows", ex);
        }

    }

}
