package com.rennovio.framework.ui.wizard;

import javax.swing.JPanel;

import com.rennovio.framework.ui.IDisposable;

/**
 * The common part of the parts of a wizard: a panel, and where it goes in the wizard.
 */
public abstract class AbstractMultiStepItem extends JPanel implements IDisposable
{
    private static final long serialVersionUID = 1L;

    private LayoutInfo layout = LayoutInfo.CENTER;

    public void setLayout(LayoutInfo layout)
    {
        this.layout = layout;
    }

    public LayoutInfo getLayoutInfo()
    {
        return layout;
    }

    public void cleanUp()
    {
    }
}
