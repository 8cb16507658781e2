package com.rennovio.metasys.ui.laf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * The client's TextPane UI: the plain Swing one, which takes the look and feel's colours.
 */
public class MetasysTextPaneUI extends javax.swing.plaf.basic.BasicTextPaneUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return new MetasysTextPaneUI();
    }
}
