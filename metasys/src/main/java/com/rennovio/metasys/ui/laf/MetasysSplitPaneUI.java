package com.rennovio.metasys.ui.laf;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * The client's SplitPane UI: the plain Swing one, which takes the look and feel's colours.
 */
public class MetasysSplitPaneUI extends javax.swing.plaf.basic.BasicSplitPaneUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return new MetasysSplitPaneUI();
    }
}
