package com.rennovio.metasys.ui.wizard;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * The wrapped, read-only text of wizard pages, on the page's background.
 */
public class JCITextArea extends JTextArea
{
    public JCITextArea()
    {
        setEditable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(false);
        setFont(UIManager.getFont("Label.font"));
    }

    public JCITextArea(String text)
    {
        this();
        setText(text);
    }
}
