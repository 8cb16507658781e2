package com.rennovio.framework.ui.component;

import java.awt.Color;

import javax.swing.JMenuBar;
import javax.swing.UIManager;

/**
 * The title bar of a detachable panel; its colour shows whether the panel is the active one.
 */
public class TitleMenuBar extends JMenuBar
{
    private boolean active;

    public TitleMenuBar()
    {
        setActive(false);
    }

    public void setActive(boolean active)
    {
        this.active = active;
        Color c = UIManager.getColor(active ? "JCI.activeBorderBackground" : "JCI.inactiveBorderBackground");
        setBackground(c != null ? c : (active ? new Color(0x9db9d6) : new Color(0xdcdcdc)));
        repaint();
    }

    public boolean isActive()
    {
        return active;
    }
}
