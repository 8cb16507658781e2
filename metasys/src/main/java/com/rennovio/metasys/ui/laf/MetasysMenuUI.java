package com.rennovio.metasys.ui.laf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * The client's Menu UI: the plain Swing one, which takes the look and feel's colours.
 */
public class MetasysMenuUI extends javax.swing.plaf.basic.BasicMenuUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return new MetasysMenuUI();
    }
}
