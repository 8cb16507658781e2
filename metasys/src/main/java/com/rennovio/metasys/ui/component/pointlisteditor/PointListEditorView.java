/*
 * Shows and edits an item's point list, a file of type 902 read and written as base64-zipped XML
 * through ItemMonitoringAndCommandingWS, in a tree table. refresh decodes the file into Objects,
 * rows nests each object under the one whose reference matches its own up to the last '.', and the
 * result resets the PointListEditorTreeTableModel. save checks the model, serializes its objects
 * the same way and writes them back. The model, renderer, editor, edit panel and edit buttons
 * share one edit-mode flag set in setEditMode. pointListRead records whether the last read
 * succeeded, and save will not write while it is false.
 */
package com.rennovio.metasys.ui.component.pointlisteditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import com.rennovio.domain.objects.Objects;
import com.rennovio.domain.type.StringDataType;
import com.rennovio.framework.command.remote.BusinessObjectFactory;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.Option;
import com.rennovio.framework.ui.component.EditModePanel;
import com.rennovio.framework.ui.component.gov.DataTypeCellEditor;
import com.rennovio.framework.ui.component.gov.DataTypeCellEditorComponentMap;
import com.rennovio.framework.ui.component.gov.DataTypeCellRenderer;
import com.rennovio.framework.ui.component.type.DataTypeCellRendererComponentMap;
import com.rennovio.framework.util.ZipAndEncode;
import com.rennovio.metasys.command.remote.ItemMonitoringAndCommandingWS;
import com.rennovio.metasys.ui.component.extensionviewer.AbstractExtensionView;

/**
 * The point list editor of an item (view 96): the points the item keeps in its point list (file 902,
 * as the rapid archive reads it), with their folders and trend, alarm and totalization extensions, in
 * a tree table. In edit mode points, folders and extensions are added (Alt+P, Alt+F, Alt+T, Alt+A,
 * Alt+Z) and removed (Delete) and their values edited; Save checks the list (the model's rules) and
 * writes it back; an invalid list is refused and the editor stays in edit mode.
 */
public class PointListEditorView extends AbstractExtensionView
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(PointListEditorView.class);

    /** The file type of an item's point list. */
    public static final int POINT_LIST_FILE_TYPE = 902;

    /**
     * One model for the view's lifetime; refresh replaces its rows with resetData, so the table
     * keeps the same model.
     */
    private PointListEditorTreeTableModel model = new PointListEditorTreeTableModel(new ArrayList<PointListRow>());
    /**
     * False after a failed read; save then refuses to write, so a list that could not be read is
     * not written back as empty.
     */
    private boolean pointListRead = false;
    /**
     * The renderer and editor follow the edit mode set in setEditMode.
     */
    private final DataTypeCellRenderer renderer = new DataTypeCellRenderer(new DataTypeCellRendererComponentMap());
    private final DataTypeCellEditor editor = new DataTypeCellEditor(new DataTypeCellEditorComponentMap());
    private final EditModePanel editModePanel = new EditModePanel();
    private final JPanel editButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
    private final JTable table = new JTable(model)
    {
        private static final long serialVersionUID = 1L;

        /** An edited text or choice goes into the cell's value (the row takes the value itself). */
        public void setValueAt(Object value, int row, int column)
        {
            // The cell's current content decides how the edited value is turned into something the
            // model stores.
            Object cell = getValueAt(row, column);
            // In the reference column the cell is the row itself; the typed text is cut to its
            // last segment (e.g. "a.b.AI1" gives "AI1") and set into the row's string type for
            // that column. Any other type, or text the type rejects, leaves the cell unchanged.
            if (cell instanceof PointListRow && !(value instanceof DataType))
            {
                DataType dt = ((PointListRow) cell).getDataTypeForColumn(column);
                if (!(dt instanceof StringDataType) || !dt.setData(lastSegment(String.valueOf(value))))
                {
                    return;
                }
                value = dt;
            }
            else if (cell instanceof DataType && !(value instanceof DataType))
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
            // A value that is already a DataType, or has been turned into one above, goes to the
            // model.
            super.setValueAt(value, row, column);
        }
    };

    public PointListEditorView(String title, int viewId, String reference, int category)
    {
        super(title, viewId, false, reference, category);
        setLayout(new BorderLayout());
        // Columns keep their widths and the scroll pane scrolls sideways instead of squeezing
        // them.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setRowHeight(22);
        table.setDefaultRenderer(DataType.class, renderer);
        table.setDefaultEditor(DataType.class, editor);
        // Columns whose class is PointListRow use ReferenceRenderer, which draws the tree indent
        // and expander.
        table.setDefaultRenderer(PointListRow.class, new ReferenceRenderer());
        table.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                int row = table.rowAtPoint(e.getPoint());
                int column = table.columnAtPoint(e.getPoint());
                // A click toggles expansion only in the reference column and only within the 16
                // pixels starting at the row's indent; a row at depth 2 has indent 28, so x from
                // 28 to 43 toggles.
                if (row >= 0 && column == PointListEditorColumns.REFERENCE.getIndex() && e.getX() < indent(row) + 16
                        && e.getX() >= indent(row))
                {
                    PointListRow r = (PointListRow) model.getRowAt(row);
                    if (r.hasChildren())
                    {
                        model.expandRow(r, !r.isExpanded());
                    }
                }
            }
        });
        // Each button runs its action on click, and Alt with the given key works as a shortcut.
        editButtons.add(button("PointListEditor.add.tooltip", "add", KeyEvent.VK_P, () -> addPoint()));
        editButtons.add(button("PointListEditor.add.folder.tooltip", "folder", KeyEvent.VK_F, () -> addFolder()));
        // Each extension button passes the analog class id and the states class id; addExtension
        // picks one from the selected point's class.
        editButtons.add(button("PointListEditor.add.trend.tooltip", "trend", KeyEvent.VK_T, () -> addExtension(155, 155)));
        editButtons.add(button("PointListEditor.add.alarm.tooltip", "alarm", KeyEvent.VK_A, () -> addExtension(156, 172)));
        editButtons.add(button("PointListEditor.add.totalization.tooltip", "totalization", KeyEvent.VK_Z, () -> addExtension(274, 275)));
        // Remove has no mnemonic (0); the Delete key is bound to it below instead.
        JButton remove = button("PointListEditor.remove.tooltip", "remove", 0, () -> removeSelected());
        editButtons.add(remove);
        // Delete works while focus is anywhere inside the table.
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "remove");
        table.getActionMap().put("remove", new AbstractAction()
        {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e)
            {
                // The key binding is also active outside edit mode, so the action checks the mode
                // itself.
                if (isInEditMode())
                {
                    removeSelected();
                }
            }
        });
        JButton help = new JButton(LangStringResources.getString("PointListEditor.help.title"));
        help.addActionListener(e -> new PointListEditorHelpDialog().setVisible(true));
        JPanel top = new JPanel(new BorderLayout());
        top.add(editModePanel, BorderLayout.WEST);
        top.add(editButtons, BorderLayout.CENTER);
        top.add(help, BorderLayout.EAST);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        // Cancel rereads the file, dropping every unsaved change.
        editModePanel.addEditActionListener(e -> setEditMode(true));
        editModePanel.addCancelActionListener(e -> {
            setEditMode(false);
            refresh();
        });
        editModePanel.addSaveActionListener(e -> save());
        setEditMode(false);
    }

    /**
     * Builds one edit button; a mnemonic of 0 means none is set.
     */
    private JButton button(String key, String name, int mnemonic, Runnable action)
    {
        JButton b = new JButton(LangStringResources.getString(key));
        b.setName(name);
        if (mnemonic != 0)
        {
            b.setMnemonic(mnemonic);
        }
        b.addActionListener(e -> action.run());
        return b;
    }

    public PointListEditorTreeTableModel getModel() { return model; }
    public JTable getTable() { return table; }

    public void setEditMode(boolean editMode)
    {
        // An open cell edit is ended first so its value reaches the model before the mode changes.
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }
        super.setEditMode(editMode);
        model.setEditMode(editMode);
        renderer.setEditMode(editMode);
        editor.setEditMode(editMode);
        editModePanel.setEditMode(editMode);
        // The add and remove buttons exist only in edit mode.
        editButtons.setVisible(editMode);
        table.repaint();
    }

    /** Reads the item's point list. */
    public void refresh()
    {
        // A missing file, another root element or empty XML leaves this list empty while still
        // counting as a successful read.
        List<PointListRow> rows = new ArrayList<PointListRow>();
        try
        {
            Element file = ItemMonitoringAndCommandingWS.readFileXml(getReference(), POINT_LIST_FILE_TYPE);
            if (file != null && ZipAndEncode.BASE64_ZIP_TAG.equals(file.getNodeName()))
            {
                String xml = ZipAndEncode.decodeAndUnzipTheString(file.getTextContent());
                if (xml != null && !xml.isEmpty())
                {
                    rows = rows((Objects) BusinessObjectFactory.createBusinessObject(Objects.class, new StringReader(xml), true));
                }
            }
            pointListRead = true;
        }
        catch (Exception e)
        {
            // A failed read shows an empty list and blocks saving until a later read succeeds.
            pointListRead = false;
            logger.error("Unable to read the point list of " + getReference(), e);
            JOptionPane.showMessageDialog(this, LangStringResources.getString("PointListEditor.readFailed") + " " + e.getMessage(),
                    getTitle(), JOptionPane.WARNING_MESSAGE);
        }
        // The model is reset even after a failure, so rows from an earlier read are not kept.
        model.resetData(rows);
        // Edit mode is applied again to the reset rows.
        model.setEditMode(isInEditMode());
    }

    /** @return the top rows of the objects: each object under the one whose reference is its own up to the last '.' */
    static List<PointListRow> rows(Objects objects)
    {
        // Two passes: first every row is indexed by its lowercased reference, then each is
        // attached, so a child listed before its parent still finds it. For example "N.Folder.AI1"
        // goes under "n.folder" if present, else to the top. A reference with no '.' or only a
        // leading one stays at the top; with duplicate references the later row is the one found
        // as a parent.
        List<PointListRow> top = new ArrayList<PointListRow>();
        if (objects == null || objects.getObject() == null)
        {
            return top;
        }
        Map<String, PointListRow> byReference = new HashMap<String, PointListRow>();
        List<PointListRow> all = new ArrayList<PointListRow>();
        for (com.rennovio.domain.getview.Object o : objects.getObject())
        {
            PointListRow r = new PointListRow(o);
            all.add(r);
            byReference.put(r.getReference().toLowerCase(), r);
        }
        for (PointListRow r : all)
        {
            String ref = r.getReference();
            PointListRow parent = ref.lastIndexOf('.') > 0 ? byReference.get(ref.substring(0, ref.lastIndexOf('.')).toLowerCase()) : null;
            if (parent == null)
            {
                top.add(r);
            }
            else
            {
                parent.addChild(r);
            }
        }
        return top;
    }

    /** Checks the list and writes it; stays in edit mode when the list is refused or not written. */
    public void save()
    {
        // If the open editor refuses its value, the save stops and edit mode stays on.
        if (table.isEditing() && !table.getCellEditor().stopCellEditing())
        {
            return;
        }
        if (!pointListRead)
        {
            JOptionPane.showMessageDialog(this, LangStringResources.getString("PointListEditor.readFailed"), getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (!model.isValid())
        {
            JOptionPane.showMessageDialog(this, LangStringResources.getString("PointListEditor.invalid"), getTitle(),
                    JOptionPane.WARNING_MESSAGE);
            // The repaint lets the renderers mark the cells the model finds invalid.
            table.repaint();
            return;
        }
        try
        {
            Objects objects = new Objects();
            // The model's objects are copied into a new list for serialization.
            objects.setObject(new ArrayList<com.rennovio.domain.getview.Object>(model.getObjects()));
            StringWriter xml = new StringWriter();
            BusinessObjectFactory.serializeBusinessObject(objects, xml);
            ItemMonitoringAndCommandingWS.writeFileXml(getReference(), POINT_LIST_FILE_TYPE,
                    ZipAndEncode.zipAndEncodeAsElement(xml.toString()));
        }
        catch (Exception e)
        {
            logger.error("Unable to write the point list of " + getReference(), e);
            JOptionPane.showMessageDialog(this, LangStringResources.getString("PointListEditor.saveFailed") + " " + e.getMessage(),
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // After a successful write the view leaves edit mode and rereads what was stored.
        setEditMode(false);
        refresh();
    }

    private PointListRow selectedRow()
    {
        // With several rows selected, getSelectedRow gives the lowest selected index.
        int row = table.getSelectedRow();
        return row < 0 ? null : (PointListRow) model.getRowAt(row);
    }

    /** A new point at the top, or under the selected folder. */
    public void addPoint()
    {
        PointListRow s = selectedRow();
        // Only a selected row of class id 176 takes the new point as its child; any other
        // selection, or none, adds it at the top.
        if (s != null && s.getClassId() == 176)
        {
            model.createRow(s);
        }
        else
        {
            model.createRow();
        }
    }

    /** A new folder at the top, or under the selected folder. */
    public void addFolder()
    {
        PointListRow s = selectedRow();
        // Same rule as addPoint: a selected row of class id 176 becomes the parent, otherwise the
        // folder goes to the top.
        if (s != null && s.getClassId() == 176)
        {
            model.createFolder(s);
        }
        else
        {
            model.createFolder();
        }
    }

    /**
     * An extension of the selected point: the analog class for a point with units or a pulse counter,
     * else the class for states.
     */
    public void addExtension(int analogClassId, int statesClassId)
    {
        PointListRow s = selectedRow();
        // Without a selected row of a supported class, nothing is added.
        if (s == null || !PointListRow.getSupportedClassIds().contains(s.getClassId()))
        {
            return;
        }
        // Class ids 599, 600, 601 and 608 take the analog class; for example Alarm on a row of
        // class 600 creates class 156, and on any other supported class 172.
        boolean analog = s.getClassId() == 599 || s.getClassId() == 600 || s.getClassId() == 601 || s.getClassId() == 608;
        model.createExtension(s, analog ? analogClassId : statesClassId);
    }

    public void removeSelected()
    {
        // All selected rows are removed in one model call.
        int[] rows = table.getSelectedRows();
        if (rows.length > 0)
        {
            model.removeRows(rows);
        }
    }

    private int indent(int row)
    {
        // Counts the ancestors that are PointListRow objects; each level adds 14 pixels, so a top
        // row has indent 0 and a grandchild 28.
        int depth = 0;
        for (Object p = model.getRowAt(row).getParent(); p instanceof PointListRow; p = ((PointListRow) p).getParent())
        {
            depth++;
        }
        return depth * 14;
    }

    static String lastSegment(String reference)
    {
        // Text after the last '.'; with no '.' the whole string is returned (index -1 + 1 = 0),
        // and a trailing '.' gives "".
        return reference.substring(reference.lastIndexOf('.') + 1);
    }

    /** The reference column: the last part of the reference, indented by depth, with its expander. */
    private class ReferenceRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column)
        {
            PointListRow r = (PointListRow) value;
            // Open and closed triangles mark rows with children; leaves get three spaces so their
            // text lines up with them.
            String mark = r.hasChildren() ? (r.isExpanded() ? "\u25BE " : "\u25B8 ") : "   ";
            super.getTableCellRendererComponent(t, mark + lastSegment(r.getReference()), selected, focus, row, column);
            // The left border shifts the text by the same indent the click handler uses for the
            // expander.
            setBorder(javax.swing.BorderFactory.createEmptyBorder(0, indent(row), 0, 0));
            if (!model.isCellValid(r, column))
            {
                // A cell the model finds invalid is drawn in dark red.
                setForeground(java.awt.Color.RED.darker());
            }
            return this;
        }
    }
}
