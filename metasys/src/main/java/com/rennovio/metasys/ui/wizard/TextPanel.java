/*
 * A panel that stacks a page description above a red error line; the page can set and read each of
 * them.
 */
package com.rennovio.metasys.ui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import com.rennovio.framework.ui.IDisposable;

/**
 * The description of a wizard page with the error its input has (in red, under it).
 */
public class TextPanel extends JPanel implements IDisposable
{
    private final JCITextArea description = new JCITextArea();
    private final JCITextArea error = new JCITextArea();
    private ChildListener listener;

    public TextPanel(ChildListener listener)
    {
        super(new BorderLayout(0, 4));
        this.listener = listener;
        setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
        error.setForeground(Color.RED);
        add(description, BorderLayout.NORTH);
        add(error, BorderLayout.CENTER);
    }

    public void setDescription(String text) { description.setText(text); }
    public String getDescription() { return description.getText(); }

    public void setErrorText(String text)
    {
        // A null text is turned into the empty string, so passing null clears the error line
        // rather than handing null to the text area.
        error.setText(text == null ? "" : text);
    }

    public String getErrorText() { return error.getText(); }

    public void cleanUp()
    {
        // After cleanUp the panel holds no listener and no child components, so it shows nothing.
        listener = null;
        removeAll();
    }
}
