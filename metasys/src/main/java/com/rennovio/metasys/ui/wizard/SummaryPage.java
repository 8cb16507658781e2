package com.rennovio.metasys.ui.wizard;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The last page of a wizard: what will be done, one labelled value per line.
 */
public class SummaryPage extends JPanel
{
    private final Map<String, JLabel> values = new LinkedHashMap<String, JLabel>();
    private final Map<String, String> defaults = new LinkedHashMap<String, String>();
    private final JPanel grid = new JPanel(new GridLayout(0, 2, 6, 4));
    private final JCITextArea info = new JCITextArea();
    private final JCITextArea desc = new JCITextArea();

    public SummaryPage()
    {
        super(new BorderLayout(0, 8));
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JPanel north = new JPanel(new BorderLayout());
        north.add(info, BorderLayout.NORTH);
        north.add(grid, BorderLayout.CENTER);
        add(north, BorderLayout.NORTH);
        add(desc, BorderLayout.SOUTH);
    }

    /** Adds a line: a label, its value, and the value it returns to on setDefaults (null: the value). */
    public void addValue(String label, String value, String defaultValue)
    {
        JLabel v = new JLabel(value);
        values.put(label, v);
        defaults.put(label, defaultValue != null ? defaultValue : value);
        grid.add(new JLabel(label));
        grid.add(v);
    }

    public void setValue(String label, String value)
    {
        JLabel v = values.get(label);
        if (v != null)
        {
            v.setText(value);
        }
    }

    public String getValue(String label)
    {
        JLabel v = values.get(label);
        return v == null ? null : v.getText();
    }

    public void setDefaults()
    {
        for (Map.Entry<String, String> e : defaults.entrySet())
        {
            setValue(e.getKey(), e.getValue());
        }
    }

    public void setInfoText(String text) { setInfoText(text, false); }

    /** @param error whether the text tells why the wizard can't finish (shown in red) */
    public void setInfoText(String text, boolean error)
    {
        info.setText(text);
        info.setForeground(error ? java.awt.Color.RED : javax.swing.UIManager.getColor("TextArea.foreground"));
    }
    public void setDescText(String text) { desc.setText(text); }
}
