package com.rennovio.metasys.ui.component.extensionviewer;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import com.rennovio.domain.getview.View;

/**
 * A table model filled from a view the server returned: its rows and columns, the renderers its
 * cells need, and the item it shows.
 */
public abstract class AbstractViewTableModel extends DefaultTableModel
{
    private static final long serialVersionUID = 1L;

    /** Fills the rows from the view. */
    public abstract void setViewData(View view);

    /** @return the table's columns */
    public abstract TableColumn[] getColumns();

    /** Sets the renderers the model's cells need on the table. */
    public abstract void setRenderers(JTable table);

    public abstract void setReference(String reference);

    public abstract String getReference();
}
