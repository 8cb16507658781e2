package com.rennovio.metasys.ui.wizard;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * A panel that stacks components from the top down, each as wide as the panel (or at its own width).
 */
public class JCIVertFlowPanel extends JPanel
{
    private final boolean fill;
    private int row;
    private Insets insets = new Insets(2, 2, 2, 2);

    public JCIVertFlowPanel()
    {
        this(true);
    }

    /** @param fill whether each component takes the panel's width */
    public JCIVertFlowPanel(boolean fill)
    {
        super(new GridBagLayout());
        this.fill = fill;
    }

    public void setInsets(Insets insets)
    {
        this.insets = insets;
    }

    public void addVertically(Component c)
    {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = row++;
        gc.weightx = 1.0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = fill ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
        gc.insets = insets;
        add(c, gc);
        revalidate();
    }
}
