package com.rennovio.metasys.ui.component.notification;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import com.rennovio.metasys.ui.wizard.ChildListener;

/**
 * The text of a field that takes a whole number: digits only, at most a given count of them.
 * Each change asks the listener to check the entries again.
 */
public class NumericValidationDocument extends PlainDocument
{
    private static final long serialVersionUID = 1L;

    private final ChildListener listener;
    private final int maxDigits;

    /**
     * @param listener told of each change (may be null)
     * @param maxDigits the most digits the text takes
     */
    public NumericValidationDocument(ChildListener listener, int maxDigits)
    {
        this.listener = listener;
        this.maxDigits = maxDigits;
    }

    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
    {
        if (text == null || !text.matches("\\d*") || getLength() + text.length() > maxDigits)
        {
            return;
        }
        super.insertString(offset, text, attributes);
        if (listener != null)
        {
            listener.updateValidation();
        }
    }

    @Override
    public void remove(int offset, int length) throws BadLocationException
    {
        super.remove(offset, length);
        if (listener != null)
        {
            listener.updateValidation();
        }
    }
}
