package com.rennovio.metasys.ui.component.security;

/**
 * Decides whether an item may move between the two lists of a DualListManager; the refused items
 * are collected into one message shown after the move.
 */
public abstract class DualListManagerActionValidator
{
    /** true when the last refusal happened while adding (list 1 to list 2) */
    protected boolean failedDuringAdd;

    public abstract void clearErrorMessage();

    public abstract String getErrorMessage();

    public abstract boolean validateTransferFromList1(Object obj);

    public abstract boolean validateTransferFromList2(Object obj);
}
