package com.rennovio.framework.ui.wizard;

import java.awt.BorderLayout;

/**
 * Where a part of a wizard goes in the wizard's window.
 */
public class LayoutInfo
{
    public static final LayoutInfo WEST = new LayoutInfo(BorderLayout.WEST);
    public static final LayoutInfo CENTER = new LayoutInfo(BorderLayout.CENTER);
    public static final LayoutInfo NORTH = new LayoutInfo(BorderLayout.NORTH);

    private final String constraint;

    public LayoutInfo(String constraint)
    {
        this.constraint = constraint;
    }

    /** @return the BorderLayout constraint */
    public String getConstraint()
    {
        return constraint;
    }
}
