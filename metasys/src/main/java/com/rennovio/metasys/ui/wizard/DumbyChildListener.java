package com.rennovio.metasys.ui.wizard;

/**
 * A child listener that takes every input as valid (for a page used on its own).
 */
public class DumbyChildListener implements ChildListener
{
    public void updateValidation()
    {
    }

    public boolean validateItem()
    {
        return true;
    }
}
