package com.rennovio.metasys.ui.laf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * The client's TableHeader UI: the plain Swing one, which takes the look and feel's colours.
 */
public class MetasysTableHeaderUI extends javax.swing.plaf.basic.BasicTableHeaderUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return new MetasysTableHeaderUI();
    }
}
