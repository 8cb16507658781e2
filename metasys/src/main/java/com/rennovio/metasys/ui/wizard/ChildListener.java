package com.rennovio.metasys.ui.wizard;

/**
 * The part of a wizard a page reports to: when the page's input changes it asks for validation, and
 * the owner asks the page whether its input is complete and valid.
 */
public interface ChildListener
{
    void updateValidation();

    boolean validateItem();
}
