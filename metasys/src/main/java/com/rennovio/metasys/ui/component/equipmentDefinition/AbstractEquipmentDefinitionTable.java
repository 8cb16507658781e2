package com.rennovio.metasys.ui.component.equipmentDefinition;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.Option;
import com.rennovio.framework.ui.component.gov.DataTypeCellEditor;
import com.rennovio.framework.ui.component.gov.DataTypeCellEditorComponentMap;
import com.rennovio.framework.ui.component.gov.DataTypeCellRenderer;
import com.rennovio.framework.ui.component.type.DataTypeCellRendererComponentMap;

/**
 * The table of an equipment definition's points: its cells are data types, shown and edited through
 * the data type renderer and editor; an edit is written into the cell's data type (which takes or
 * refuses the text). Header tool tips come from columnToolTips (entry i for column i + 1; column 0
 * is the display data flag).
 */
public abstract class AbstractEquipmentDefinitionTable extends JTable
{
    private static final long serialVersionUID = 1L;

    protected final List<String> columnToolTips = new ArrayList<String>();

    private final DataTypeCellRenderer renderer = new DataTypeCellRenderer(new DataTypeCellRendererComponentMap());
    private final DataTypeCellEditor editor = new DataTypeCellEditor(new DataTypeCellEditorComponentMap());

    protected AbstractEquipmentDefinitionTable()
    {
        setDefaultRenderer(DataType.class, renderer);
        setDefaultEditor(DataType.class, editor);
        setRowHeight(22);
    }

    protected JTableHeader createDefaultTableHeader()
    {
        return new JTableHeader(columnModel)
        {
            private static final long serialVersionUID = 1L;

            public String getToolTipText(MouseEvent e)
            {
                int view = columnAtPoint(e.getPoint());
                int model = view < 0 ? -1 : convertColumnIndexToModel(view);
                return model >= 1 && model <= columnToolTips.size() ? columnToolTips.get(model - 1) : null;
            }
        };
    }

    public void setEditMode(boolean editMode)
    {
        if (isEditing())
        {
            getCellEditor().stopCellEditing();
        }
        renderer.setEditMode(editMode);
        editor.setEditMode(editMode);
        repaint();
    }

    /**
     * An edited text or option goes into the cell's data type; a value the data type refuses leaves
     * the cell as it was.
     */
    public void setValueAt(Object value, int row, int column)
    {
        Object cell = getValueAt(row, column);
        if (cell instanceof DataType && !(value instanceof DataType))
        {
            DataType dt = (DataType) cell;
            boolean taken = value instanceof Option ? dt.setData((Option) value) : dt.setData(value == null ? "" : value.toString());
            if (!taken)
            {
                return;
            }
            dt.setModified(true);
            value = dt;
        }
        super.setValueAt(value, row, column);
    }

    /**
     * @return true when every point value is valid; otherwise the first invalid cell is selected and
     * the user told which one
     */
    public boolean isDataValid()
    {
        if (isEditing())
        {
            getCellEditor().stopCellEditing();
        }
        for (int row = 0; row < getRowCount(); row++)
        {
            for (int column = 0; column < getModel().getColumnCount(); column++)
            {
                Object cell = getModel().getValueAt(row, column);
                if (cell instanceof DataType && !((DataType) cell).isValid())
                {
                    int view = convertColumnIndexToView(column);
                    if (view >= 0)
                    {
                        changeSelection(row, view, false, false);
                    }
                    JOptionPane.showMessageDialog(this, LangStringResources.getString("equipmentDefinitionEditor.invalidValue") + " "
                            + getModel().getColumnName(column) + " (" + (row + 1) + ")",
                            LangStringResources.getString("equipmentDefinitionEditor.invalidValue.title"), JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }
}
