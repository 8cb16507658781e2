/*
 * A view that shows a device's syslog settings as a read-only table with two columns, attribute
 * label and formatted value. The table is filled from a DefaultSyslogModel passed to setModel. The
 * event built by GetViewEvent names this view as its source. The class id taken from the view
 * definition can later be replaced through setClassId.
 */
package com.rennovio.metasys.ui.component.syslog;

import java.awt.BorderLayout;
import java.util.EventObject;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.rennovio.domain.getview.Property;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.ViewDefinition;
import com.rennovio.metasys.ui.component.event.GetSyslogViewEvent;
import com.rennovio.metasys.ui.component.extensionviewer.AbstractExtensionView;

/**
 * The syslog view of a device: its syslog settings as the server lists them in the view. When it
 * first shows it asks the director for its data (SyslogGetViewCmd reads the view and sets the
 * model).
 */
public class SyslogView extends AbstractExtensionView
{
    private static final long serialVersionUID = 1L;

    /**
     * The table model starts with two headings and zero rows; setModel fills it.
     */
    private final DefaultTableModel table = new DefaultTableModel(new Object[] {
            LangStringResources.getString("syslog.column.attribute"), LangStringResources.getString("syslog.column.value") }, 0)
    {
        private static final long serialVersionUID = 1L;

        // Returning false for every cell keeps the table read-only.
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }
    };
    private DefaultSyslogModel model;
    private Integer classId;

    public SyslogView(ViewDefinition definition)
    {
        super(definition.getTitle(), definition.getId(), false, definition.getReference(), definition.getCategoryId());
        // This is the class id from the definition, kept until setClassId replaces it.
        classId = Integer.valueOf(definition.getClassId());
        setLayout(new BorderLayout());
        add(new JScrollPane(new JTable(table)), BorderLayout.CENTER);
    }

    /**
     * The returned event carries this view as its source.
     */
    protected EventObject GetViewEvent()
    {
        return new GetSyslogViewEvent(this);
    }

    /**
     * The old rows are cleared first, so each call shows only the new model's properties, one row
     * per property in group order. A property without data shows an empty value.
     */
    public void setModel(DefaultSyslogModel model)
    {
        this.model = model;
        table.setRowCount(0);
        for (Property p : model.getProperties())
        {
            table.addRow(new Object[] { p.getLabel(), DefaultSyslogModel.text(p) });
        }
    }

    public DefaultSyslogModel getModel() { return model; }

    public void setClassId(Integer classId) { this.classId = classId; }

    /**
     * 0 stands for an unset class id.
     */
    public int getClassId() { return classId == null ? 0 : classId.intValue(); }
}
