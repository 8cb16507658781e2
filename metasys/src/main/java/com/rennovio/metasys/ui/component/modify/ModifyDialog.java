package com.rennovio.metasys.ui.component.modify;

/**
 * The Modify dialog's session state: whether the command preference chosen in it is saved (the
 * logout turns that off).
 */
public class ModifyDialog
{
    private static boolean checkLog = true;

    private ModifyDialog()
    {
    }

    public static void setCheckLog(boolean b)
    {
        checkLog = b;
    }

    public static boolean isCheckLog()
    {
        return checkLog;
    }
}
