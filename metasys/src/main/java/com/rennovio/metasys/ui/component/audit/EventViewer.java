/*
 * Shows a device's events in a table over DefaultEventViewerTableModel and lets the user
 * acknowledge, discard, annotate, view annotations and copy the selected rows. The first
 * prepareForShow reads the list and starts a Swing timer, which asks the model to read it again in
 * the background every ten seconds. prepareForDelete stops that timer before the model and base
 * class are released. Selection changes and model changes both run updateButtons, so each button
 * is enabled only for a selection it can act on. Model changes also update the label counting
 * events not shown, and acknowledging or discarding tells the header frame to read the events
 * again.
 */
package com.rennovio.metasys.ui.component.audit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

import com.rennovio.domain.sharedrep.Annotation;
import com.rennovio.domain.sharedrep.AnnotationCollection;
import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.DefaultViewer;
import com.rennovio.framework.ui.component.HeaderFrame;
import com.rennovio.framework.ui.component.event.UpdateHeaderEvent;
import com.rennovio.framework.ui.component.tree.DefaultNavNodeModel;
import com.rennovio.framework.ui.component.tree.NavNode;
import com.rennovio.metasys.ui.component.MetasysComponentDirector;

/**
 * View &gt; Event viewer: the events of a device's event repository in a table
 * (DefaultEventViewerTableModel), read again every few seconds while shown, with Acknowledge,
 * Discard, annotation and copy buttons for the selected rows.
 */
public class EventViewer extends DefaultViewer
{
    private static final long serialVersionUID = 1L;

    /** How often (ms) the list is read again while the viewer is shown. */
    private static final int REFRESH_PERIOD = 10000;

    /**
     * One header key per model column, in the model's column order; each key becomes
     * "eventviewer.header." plus the key. The last three keys, at indexes 11 to 13, are taken out
     * of the view below but stay in the model.
     */
    private static final String[] HEADER_KEYS = { "icon", "status", "priority", "time", "item", "value", "description",
            "message", "bacnetTime", "bacnetDevice", "bacnetPoint", "uniqueId", "acked", "category" };

    /** The hidden columns: unique id, acknowledged flag, category. */
    private static final int FIRST_HIDDEN_COLUMN = 11;

    private final DefaultEventViewerTableModel model;
    private final JTable table;
    /**
     * Label beside the buttons giving how many events the model holds back from the table; it is
     * empty when there are none.
     */
    private final JLabel unshown = new JLabel();
    private final JButton ack = button("eventviewer.acknowledge");
    private final JButton discard = button("eventviewer.discard");
    private final JButton annotate = button("eventviewer.addAnnotation");
    private final JButton annotations = button("eventviewer.viewAnnotations");
    private final JButton copy = button("eventviewer.copy");
    /**
     * The refresh timer, null until the first show and again after delete; prepareForShow uses the
     * null to start only one timer.
     */
    private Timer refresh;

    /**
     * @param reference the device whose events are shown
     */
    public EventViewer(String reference)
    {
        String[] headers = new String[HEADER_KEYS.length];
        for (int i = 0; i < headers.length; i++)
        {
            headers[i] = LangStringResources.getString("eventviewer.header." + HEADER_KEYS[i]);
        }
        model = new DefaultEventViewerTableModel(reference, headers, false);
        table = new JTable(model);
        // Removing column 11 repeatedly shifts the next column down into that index. With 14
        // columns the loop runs three times and leaves indexes 0 to 10. Only the view's column
        // model changes, so the model still answers getValueAt for the hidden columns.
        while (table.getColumnModel().getColumnCount() > FIRST_HIDDEN_COLUMN)
        {
            table.removeColumn(table.getColumnModel().getColumn(FIRST_HIDDEN_COLUMN));
        }
        // Used for cells whose column class the model reports as EventIconData.
        table.setDefaultRenderer(EventIconData.class, new DefaultTableCellRenderer()
        {
            private static final long serialVersionUID = 1L;

            public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column)
            {
                // an event acknowledged since it was read awaits no acknowledgement (the model's isNeedAck)
                String marks = String.valueOf(value);
                // For example, the marks "!A" of an event that no longer awaits acknowledgement
                // are drawn as "A". The row is a view row, used as the model row since the table
                // has no sorter.
                return super.getTableCellRendererComponent(t, model.isNeedAck(row) ? marks : marks.replace("!", ""), selected, focus, row, column);
            }
        });
        setTitle(LangStringResources.getString("menuframe.view.event_viewer"));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
        buttons.add(ack);
        buttons.add(discard);
        buttons.add(annotate);
        buttons.add(annotations);
        buttons.add(copy);
        buttons.add(unshown);
        JPanel content = new JPanel(new BorderLayout());
        content.add(buttons, BorderLayout.NORTH);
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        addChild(content);
        ack.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Acts on all selected rows at once; the button is enabled only when at least one
                // of them needs acknowledgement.
                model.ackEvent(table.getSelectedRows());
                updateHeader();
            }
        });
        discard.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                model.discardEvent(table.getSelectedRows());
                updateHeader();
            }
        });
        annotate.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                String text = JOptionPane.showInputDialog(EventViewer.this,
                        LangStringResources.getString("eventviewer.annotationText"), annotate.getText(), JOptionPane.PLAIN_MESSAGE);
                // Cancel returns null and blank input is dropped. The annotate button is enabled
                // only for a single selected row, so getSelectedRow is that row.
                if (text != null && text.trim().length() > 0)
                {
                    addAnnotation(table.getSelectedRow(), text.trim());
                }
            }
        });
        annotations.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                JOptionPane.showMessageDialog(EventViewer.this, getAnnotationText(table.getSelectedRow()), annotations.getText(),
                        JOptionPane.INFORMATION_MESSAGE);
            }
        });
        copy.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Copies every selected row; the button is enabled only when at least one row is
                // selected.
                model.copy(table.getSelectedRows());
            }
        });
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                updateButtons();
            }
        });
        model.addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent e)
            {
                // Null and zero both clear the label; a count of 3, say, shows "3 " followed by
                // the localized unshown text.
                Integer n = model.getUnshownCount();
                unshown.setText(n == null || n.intValue() == 0 ? "" : n + " " + LangStringResources.getString("eventviewer.unshown"));
                // Rows may have been added or removed, so the button states are worked out again.
                updateButtons();
            }
        });
        updateButtons();
    }

    private static JButton button(String key)
    {
        return new JButton(LangStringResources.getString(key));
    }

    /** The header's alarm pane reads the events again (an acknowledgement or discard here changed them). */
    private static void updateHeader()
    {
        HeaderFrame header = MetasysComponentDirector.getHeaderFrame();
        header.fireComponentChangedEvent(new UpdateHeaderEvent(header));
    }

    private void updateButtons()
    {
        // the model tells its listeners of a change before the table drops a selection it no longer has
        int[] rows = java.util.Arrays.stream(table.getSelectedRows()).filter(r -> r < model.getRowCount()).toArray();
        // Ack is enabled when any kept row needs acknowledgement; with rows 2 and 5 selected and
        // only 5 needing it, it is enabled.
        boolean needAck = false;
        for (int r : rows)
        {
            needAck |= model.isNeedAck(r);
        }
        ack.setEnabled(needAck);
        discard.setEnabled(rows.length > 0);
        copy.setEnabled(rows.length > 0);
        // Annotating and viewing annotations each work on one event, so both need exactly one
        // selected row. Viewing also needs that row to have annotations.
        annotate.setEnabled(rows.length == 1);
        annotations.setEnabled(rows.length == 1 && model.hasAnotations(rows[0]));
    }

    public DefaultEventViewerTableModel getTableModel()
    {
        return model;
    }

    public JTable getTable()
    {
        return table;
    }

    /** Adds an annotation to the event of the row. */
    public void addAnnotation(int row, String text)
    {
        // The row is turned into the event's unique id, so the model finds the event by id rather
        // than by its position.
        model.addAnnotationForUniqueId(model.getUniqueIdAtRow(row), text);
    }

    /** @return the annotations of the event of the row, one a line (user: text) */
    public String getAnnotationText(int row)
    {
        AnnotationCollection c = model.getAnnotationsForUniqueId(model.getUniqueIdAtRow(row));
        StringBuilder b = new StringBuilder();
        // No collection, or a collection without a list, gives an empty string, so the dialog
        // shows no text.
        if (c != null && c.getAnnotation() != null)
        {
            for (Annotation a : c.getAnnotation())
            {
                b.append(a.getUser()).append(": ").append(a.getText()).append('\n');
            }
        }
        return b.toString();
    }

    /** @return the items of the selected events (OpenViewerMcrCmd opens the one selected) */
    public NavNode[] getSelectedNodes()
    {
        // Makes one node per selected row, in selection order, and an empty selection gives an
        // empty array. Each node is built from the row's reference and labelled with its item.
        int[] rows = table.getSelectedRows();
        NavNode[] nodes = new NavNode[rows.length];
        for (int i = 0; i < rows.length; i++)
        {
            DefaultNavNodeModel n = new DefaultNavNodeModel(model.getReferenceAtRow(rows[i]));
            n.setLabel(model.getItemAtRow(rows[i]));
            nodes[i] = n;
        }
        return nodes;
    }

    /** Reads the list now and then every few seconds while shown. */
    public void prepareForShow()
    {
        super.prepareForShow();
        // Only the first show, or the first after a delete, reads the list and starts the timer;
        // later shows leave the running timer as it is.
        if (refresh == null)
        {
            // Reads at once rather than leaving the table empty until the timer's first tick.
            model.updateEventList(true);
            refresh = new Timer(REFRESH_PERIOD, new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Swing timers fire on the event dispatch thread, and this calls the model's
                    // background update rather than updateEventList.
                    model.updateEventListInBackground();
                }
            });
            refresh.start();
        }
    }

    public boolean prepareForDelete()
    {
        if (refresh != null)
        {
            // The timer is stopped and nulled before the model is released, so no tick reaches a
            // released model. A later show then starts a fresh timer.
            refresh.stop();
            refresh = null;
        }
        model.prepareForDelete();
        return super.prepareForDelete();
    }
}
