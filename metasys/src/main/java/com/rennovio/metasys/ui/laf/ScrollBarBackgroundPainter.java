/*
 * Fills a scroll bar's track, or its thumb, in the colour chosen for one of five states fixed at
 * construction.
 */
package com.rennovio.metasys.ui.laf;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.Painter;

/**
 * Paints a scroll bar's track or thumb in the colour of its state.
 */
public class ScrollBarBackgroundPainter implements Painter<JComponent>
{
    /** The states painted. */
    public enum ControlStates { TRACK, ENABLED, HOVERED, PRESSED, DISABLED }

    private final ControlStates state;
    private final boolean thumb;

    public ScrollBarBackgroundPainter(ControlStates state, boolean thumb)
    {
        this.state = state;
        this.thumb = thumb;
    }

    /**
     * TRACK and DISABLED give the same colour for thumb and track. ENABLED falls to the default:
     * silver for a thumb, white smoke otherwise. Example: PRESSED gives royal blue for a thumb and
     * SHADOW3 otherwise.
     */
    Color colorOf()
    {
        switch (state)
        {
            case TRACK: return MetasysColor.WHITE_SMOKE2;
            case HOVERED: return thumb ? MetasysColor.LIGHT_BLUE : MetasysColor.PALE_BLUE;
            case PRESSED: return thumb ? MetasysColor.ROYAL_BLUE : MetasysColor.SHADOW3;
            case DISABLED: return MetasysColor.LIGHT_GRAY;
            default: return thumb ? MetasysColor.SILVER : MetasysColor.WHITE_SMOKE;
        }
    }

    public void paint(Graphics2D g, JComponent c, int width, int height)
    {
        g.setColor(colorOf());
        if (thumb)
        {
            // The thumb is inset one pixel on each side with rounded corners, so the track shows
            // around it.
            g.fillRoundRect(1, 1, width - 2, height - 2, 6, 6);
        }
        else
        {
            g.fillRect(0, 0, width, height);
        }
    }
}
