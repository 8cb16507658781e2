package com.rennovio.metasys.ui.laf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * The client's Spinner UI: the plain Swing one, which takes the look and feel's colours.
 */
public class MetasysSpinnerUI extends javax.swing.plaf.basic.BasicSpinnerUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return new MetasysSpinnerUI();
    }
}
