package com.rennovio.metasys.ui.component.audit;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.rennovio.domain.sharedrep.Annotation;
import com.rennovio.framework.i18n.LangStringResources;

/**
 * The annotation dialog's panel: the item and time, the annotations already made, and the text of
 * the new one.
 */
public class AnnotationsViewPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    private final AnnotationModelImpl model;
    private final JTextArea text = new JTextArea(5, 40);

    public AnnotationsViewPanel(AnnotationModelImpl model)
    {
        super(new BorderLayout(4, 4));
        this.model = model;
        JPanel head = new JPanel(new GridLayout(0, 1));
        head.add(new JLabel(LangStringResources.getString("annotation.item") + ": " + model.getReference()));
        head.add(new JLabel(LangStringResources.getString("annotation.time") + ": " + model.getTimeStamp()));
        add(head, BorderLayout.NORTH);
        if (!model.getExistingAnnotations().isEmpty())
        {
            StringBuilder b = new StringBuilder();
            for (Annotation a : model.getExistingAnnotations())
            {
                b.append(a.getUser()).append(": ").append(a.getText()).append('\n');
            }
            JTextArea old = new JTextArea(b.toString(), 4, 40);
            old.setEditable(false);
            add(new JScrollPane(old), BorderLayout.CENTER);
        }
        text.setText(model.getText());
        text.setLineWrap(true);
        JScrollPane s = new JScrollPane(text);
        s.setBorder(BorderFactory.createTitledBorder(LangStringResources.getString("annotation.text")));
        add(s, BorderLayout.SOUTH);
    }

    /** @return the text entered (also kept in the model) */
    public String getText()
    {
        model.setText(text.getText());
        return model.getText();
    }

    /**
     * Asks for the text of a new annotation in a modal dialog.
     *
     * @return the text, or null when the user cancelled or entered none
     */
    public static String showAddAnnotationModalDialog(AnnotationModelImpl model)
    {
        AnnotationsViewPanel panel = new AnnotationsViewPanel(model);
        int answer = JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), panel,
                LangStringResources.getString("annotation.add.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        String t = panel.getText();
        return answer == JOptionPane.OK_OPTION && t != null && t.trim().length() > 0 ? t.trim() : null;
    }
}
