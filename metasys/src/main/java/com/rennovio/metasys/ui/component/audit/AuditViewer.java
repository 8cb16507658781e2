/*
 * Shows a device's audit trail in a table over DefaultAuditViewerTableModel, with an annotate
 * button and a refresh button above it. The model reads the trail from the server each time the
 * viewer is shown and whenever refresh is pressed. Annotating sends the text for the selected
 * row's entry, and the model then reads the trail again, so the new annotation mark appears
 * without a separate refresh. prepareForDelete lets the model let go of its rows before the base
 * class finishes.
 */
package com.rennovio.metasys.ui.component.audit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.apache.log4j.Logger;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.DefaultViewer;

/**
 * View &gt; Audit viewer: the site's audit trail (who did what), newest last, with a button to
 * annotate the entry selected and one to read the trail again.
 */
public class AuditViewer extends DefaultViewer
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(AuditViewer.class);

    private final DefaultAuditViewerTableModel model;
    private final JTable table;

    /**
     * @param reference the device whose audit trail is shown
     */
    public AuditViewer(String reference)
    {
        // The three headers must follow the model's column order: icon marks at 0, user at 1 and
        // description at 2. The model's getUserAtRow and getDescriptionAtRow read those same
        // indexes.
        model = new DefaultAuditViewerTableModel(reference, new String[] { LangStringResources.getString("eventviewer.header.icon"),
                LangStringResources.getString("auditviewer.header.user"), LangStringResources.getString("auditviewer.header.description") });
        table = new JTable(model);
        setTitle(LangStringResources.getString("menuframe.view.audit_viewer"));
        final JButton annotate = new JButton(LangStringResources.getString("eventviewer.addAnnotation"));
        JButton refresh = new JButton(LangStringResources.getString("actionq.refresh"));
        annotate.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The table sets no sorter, so the selected view row is the model row handed to
                // addAnnotation. A value of -1 means nothing is selected, and then no dialog is
                // shown.
                int row = table.getSelectedRow();
                if (row < 0)
                {
                    return;
                }
                String text = JOptionPane.showInputDialog(AuditViewer.this, LangStringResources.getString("eventviewer.annotationText"),
                        annotate.getText(), JOptionPane.PLAIN_MESSAGE);
                // Cancel gives null and blank text is dropped, so only trimmed, non-empty text
                // reaches the server.
                if (text != null && text.trim().length() > 0)
                {
                    try
                    {
                        model.addAnnotation(row, text.trim());
                    }
                    catch (Exception ex)
                    {
                        // A failed annotation is logged and its message shown in an error dialog
                        // titled like the button.
                        logger.error("Unable to annotate the audit entry", ex);
                        JOptionPane.showMessageDialog(AuditViewer.this, ex.getMessage(), annotate.getText(), JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        refresh.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                model.updateAuditList();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
        buttons.add(annotate);
        buttons.add(refresh);
        JPanel content = new JPanel(new BorderLayout());
        content.add(buttons, BorderLayout.NORTH);
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        addChild(content);
    }

    public DefaultAuditViewerTableModel getTableModel()
    {
        return model;
    }

    /** Reads the trail when shown. */
    public void prepareForShow()
    {
        super.prepareForShow();
        // Reads the trail each time the viewer is shown, after the base class has prepared it.
        model.updateAuditList();
    }

    public boolean prepareForDelete()
    {
        // The model is released before the base class gives the result this method returns.
        model.prepareForDelete();
        return super.prepareForDelete();
    }
}
