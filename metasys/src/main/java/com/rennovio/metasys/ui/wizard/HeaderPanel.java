/*
 * Shows a bold label on a dark blue band at the top of a wizard page, and setHeaderText and
 * getHeaderText read and write that label directly.
 */
package com.rennovio.metasys.ui.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.rennovio.framework.ui.IDisposable;

/**
 * The title band at the top of a wizard page.
 */
public class HeaderPanel extends JPanel implements IDisposable
{
    private final JLabel header = new JLabel();

    public HeaderPanel()
    {
        super(new BorderLayout());
        header.setFont(header.getFont().deriveFont(Font.BOLD, 14f));
        header.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
        add(header, BorderLayout.CENTER);
        setBackground(new Color(0x1F3B5C));
        header.setForeground(Color.WHITE);
    }

    public void setHeaderText(String text)
    {
        header.setText(text);
    }

    public String getHeaderText()
    {
        return header.getText();
    }

    public void setForeground(Color c)
    {
        super.setForeground(c);
        // The JPanel constructor can call setForeground while it installs look-and-feel colours,
        // which happens before the header field is set, so header may still be null here.
        if (header != null)
        {
            header.setForeground(c);
        }
    }

    public void cleanUp()
    {
        // After cleanUp the label is gone, so setHeaderText still changes its text but nothing
        // shows it.
        removeAll();
    }
}
