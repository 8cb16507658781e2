/*
 * Swaps in a document that refuses any insertion that would push the text past maxSize, which
 * starts at 50.
 */
package com.rennovio.metasys.ui.component.security;

import javax.swing.JPasswordField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A password field that takes at most a given number of characters.
 */
public class FixedSizePasswordField extends JPasswordField
{
    private int maxSize = 50;

    public FixedSizePasswordField()
    {
        setDocument(new PlainDocument()
        {
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
            {
                // The insert is refused as a whole rather than cut down: with 48 characters
                // present, a 3-character paste is dropped entirely. A later setMaxSize affects
                // only later inserts.
                if (str != null && getLength() + str.length() <= maxSize)
                {
                    super.insertString(offs, str, a);
                }
            }
        });
    }

    public void setMaxSize(int maxSize)
    {
        this.maxSize = maxSize;
    }

    public int getMaxSize()
    {
        return maxSize;
    }
}
