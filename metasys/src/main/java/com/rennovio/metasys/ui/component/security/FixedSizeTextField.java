/*
 * Limits the field's text through its own document, which checks each insertion against the length
 * limit, the refused characters and, for the ranged constructor, the numeric range. All
 * constructors meet in the private one, which installs that document.
 */
package com.rennovio.metasys.ui.component.security;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes at most a given number of characters; with a range, only whole numbers
 * within it.
 */
public class FixedSizeTextField extends JTextField
{
    private int maxSize;
    /**
     * The document reads this field on every insert, so assigning it after setDocument still takes
     * effect. The array is cloned so that later changes to the caller's array have no effect.
     */
    private char[] refusedChars = new char[0];
    private final boolean numeric;
    private final long min;
    private final long max;

    public FixedSizeTextField(int maxSize)
    {
        this(maxSize, false, 0, 0);
    }

    public FixedSizeTextField(int maxSize, long min, long max)
    {
        this(maxSize, true, min, max);
    }

    /** A field that also refuses the given characters (e.g. '@' and '\\' in names). */
    public FixedSizeTextField(int maxSize, char[] refusedChars)
    {
        this(maxSize, false, 0, 0);
        this.refusedChars = refusedChars == null ? new char[0] : refusedChars.clone();
    }

    public FixedSizeTextField(int maxSize, int columns)
    {
        this(maxSize, false, 0, 0);
        setColumns(columns);
    }

    private FixedSizeTextField(int maxSize, boolean numeric, long min, long max)
    {
        this.maxSize = maxSize;
        this.numeric = numeric;
        this.min = min;
        this.max = max;
        setDocument(new LimitedDocument());
    }

    public void setMaxSize(int maxSize)
    {
        this.maxSize = maxSize;
    }

    public int getMaxSize()
    {
        return maxSize;
    }

    public boolean equalsIgnoreCase(String s)
    {
        return getText().equalsIgnoreCase(s);
    }

    private class LimitedDocument extends PlainDocument
    {
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
        {
            if (str == null)
            {
                return;
            }
            // As in the password field, a paste that would overflow is refused whole rather than
            // truncated.
            if (getLength() + str.length() > maxSize)
            {
                return;
            }
            // A single refused character anywhere in the inserted string rejects the whole
            // insertion.
            for (char c : refusedChars)
            {
                if (str.indexOf(c) >= 0)
                {
                    return;
                }
            }
            if (numeric)
            {
                // Checks the text as it would read after the insertion, not just the inserted
                // part, so inserting in the middle is judged correctly.
                String next = getText(0, offs) + str + getText(offs, getLength() - offs);
                try
                {
                    long v = Long.parseLong(next);
                    // min applies only once the text has as many digits as min, so a value can be
                    // typed digit by digit. With min 10 and max 500, "5" is kept, "50" and "500"
                    // pass, and "5000" is refused as above max.
                    if (v > max || (v < min && next.length() >= String.valueOf(min).length()))
                    {
                        return;
                    }
                }
                catch (NumberFormatException e)
                {
                    // Anything that does not parse, such as a letter or a lone "-", is refused.
                    return;
                }
            }
            super.insertString(offs, str, a);
        }
    }
}
