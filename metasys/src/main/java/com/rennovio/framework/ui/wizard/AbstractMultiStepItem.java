package com.rennovio.framework.ui.wizard;

import com.rennovio.framework.ui.IDisposable;

/**
 * The common part of the parts of a wizard: where it goes.
 */
public abstract class AbstractMultiStepItem implements IDisposable
{
    private LayoutInfo layout = LayoutInfo.CENTER;

    public void setLayout(LayoutInfo layout)
    {
        this.layout = layout;
    }

    public LayoutInfo getLayout()
    {
        return layout;
    }

    public void cleanUp()
    {
    }
}
