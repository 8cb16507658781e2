package com.rennovio.metasys.ui.wizard;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.IDisposable;

/**
 * The name entry of a wizard page: a description, the name field and its error. A name may not hold
 * the characters the site reserves for references; as an archive name it also may not hold the
 * characters a file name can't.
 */
public class NamePanel extends JCIVertFlowPanel implements IDisposable
{
    static final String RESERVED = ".:/\\\"'<>|*?@[]{}";
    static final String ARCHIVE_RESERVED = " ,;#%&=+$!`~^";

    private final JCITextArea description = new JCITextArea();
    private final JTextField field = new JTextField(24);
    private final JCITextArea error = new JCITextArea();
    private final EventListenerList errorListeners = new EventListenerList();
    private ChildListener owner;
    private boolean archiveName;
    private boolean hadError;

    public NamePanel(ChildListener owner)
    {
        this.owner = owner;
        error.setForeground(Color.RED);
        addVertically(description);
        addVertically(field);
        addVertically(error);
        field.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e) { changed(); }
            public void removeUpdate(DocumentEvent e) { changed(); }
            public void changedUpdate(DocumentEvent e) { changed(); }
        });
    }

    private void changed()
    {
        if (owner != null)
        {
            owner.updateValidation();
        }
    }

    /** The name is for an archive: file-name characters are refused too. */
    public void overrideAsArchiveName()
    {
        archiveName = true;
    }

    public void SetDescription(String text) { description.setText(text); }
    public void SetValue(String value) { field.setText(value); }
    public String GetValue() { return field.getText().trim(); }

    public void setErrorText(String text)
    {
        error.setText(text == null ? "" : text);
        boolean has = hasError();
        if (has != hadError)
        {
            hadError = has;
            for (ErrorStatusChangedListener l : errorListeners.getListeners(ErrorStatusChangedListener.class))
            {
                l.errorStatusChanged();
            }
        }
    }

    public boolean hasError()
    {
        return error.getText().length() > 0;
    }

    /**
     * @return false, with the error shown, when the name holds a character it may not
     */
    public boolean validateItem()
    {
        String name = GetValue();
        String bad = archiveName ? RESERVED + ARCHIVE_RESERVED : RESERVED;
        for (char c : name.toCharArray())
        {
            if (bad.indexOf(c) >= 0 || Character.isISOControl(c))
            {
                setErrorText(LangStringResources.getString("Wizard.InvalidCharacter") + " " + c);
                return false;
            }
        }
        setErrorText("");
        return true;
    }

    public void addErrorStatusChangedListener(ErrorStatusChangedListener l)
    {
        errorListeners.add(ErrorStatusChangedListener.class, l);
    }

    public void removeErrorStatusChangedListener(ErrorStatusChangedListener l)
    {
        errorListeners.remove(ErrorStatusChangedListener.class, l);
    }

    public JTextField getField()
    {
        return field;
    }

    public void addVertically(Component c)
    {
        super.addVertically(c);
    }

    public void cleanUp()
    {
        owner = null;
        removeAll();
    }
}
