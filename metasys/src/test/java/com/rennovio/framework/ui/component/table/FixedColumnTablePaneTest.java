/*
 * Builds a FixedColumnTablePane over a 3-row, 2-column model with alternating row color on. It
 * checks that row 1 renders with a background other than the data table's own, while row 2 keeps
 * the table background.
 */
package com.rennovio.framework.ui.component.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * The table pane shades every other row when asked to.
 */
public class FixedColumnTablePaneTest
{
    @Test
    public void onlyEveryOtherRowIsShaded()
    {
        FixedColumnTablePane pane = new FixedColumnTablePane(new DefaultTableModel(3, 2));
        pane.setAlternatingRowColor(true);
        JTable t = pane.getDataTable();
        assertNotEquals(t.getBackground(), t.prepareRenderer(t.getCellRenderer(1, 0), 1, 0).getBackground());
        assertEquals(t.getBackground(), t.prepareRenderer(t.getCellRenderer(2, 0), 2, 0).getBackground());
    }
}
