package com.rennovio.metasys.ui.wizard;

/**
 * Asked by a page to resize the wizard's window.
 */
public interface ResizeListener
{
    void resizeParent(int width, int height);
}
