package com.rennovio.metasys.ui.laf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * The client's ProgressBar UI: the plain Swing one, which takes the look and feel's colours.
 */
public class MetasysProgressBarUI extends javax.swing.plaf.basic.BasicProgressBarUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return new MetasysProgressBarUI();
    }
}
