/*
 * Holds the fixed palette shared by the look and feel's painters and settings. The colours are
 * ColorUIResource constants, so colours installed from them count as look-and-feel defaults that a
 * later look-and-feel change may replace.
 */
package com.rennovio.metasys.ui.laf;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;

/**
 * The colours of the client's look and feel.
 */
public final class MetasysColor
{
    public static final ColorUIResource ROYAL_BLUE = new ColorUIResource(0x41, 0x69, 0xE1);
    public static final ColorUIResource WHITE_SMOKE = new ColorUIResource(0xF5, 0xF5, 0xF5);
    public static final ColorUIResource WHITE_SMOKE2 = new ColorUIResource(0xEE, 0xEE, 0xEE);
    public static final ColorUIResource GRAY = new ColorUIResource(0x80, 0x80, 0x80);
    public static final ColorUIResource LIGHT_BLUE = new ColorUIResource(0xAD, 0xD8, 0xE6);
    public static final ColorUIResource DARK_BLUE = new ColorUIResource(0x1F, 0x3B, 0x5C);
    public static final ColorUIResource SILVER = new ColorUIResource(0xC0, 0xC0, 0xC0);
    public static final ColorUIResource DARK_GRAY = new ColorUIResource(0x50, 0x50, 0x50);
    public static final ColorUIResource LIGHT_GRAY = new ColorUIResource(0xD3, 0xD3, 0xD3);
    public static final ColorUIResource PALE_BLUE = new ColorUIResource(0xDB, 0xE6, 0xF2);
    public static final ColorUIResource MIDNIGHT_BLUE = new ColorUIResource(0x19, 0x19, 0x70);
    public static final ColorUIResource SHADOW3 = new ColorUIResource(0xA0, 0xA8, 0xB4);
    public static final ColorUIResource PALE_GOLDENROD = new ColorUIResource(0xEE, 0xE8, 0xAA);
    public static final ColorUIResource ROSY_BROWN = new ColorUIResource(0xBC, 0x8F, 0x8F);
    public static final ColorUIResource POPUP_MENU_BACKGROUND = new ColorUIResource(0xFA, 0xFA, 0xFC);

    /**
     * No instances are made; only the constants and of are used.
     */
    private MetasysColor()
    {
    }

    /** @return the colour with the same red, green and blue as c */
    public static Color of(Color c)
    {
        // getRGB carries alpha, but the one-argument Color constructor ignores it. The result is
        // therefore an opaque plain Color and no longer a UIResource; for example, a
        // half-transparent input comes back fully opaque.
        return new Color(c.getRGB());
    }
}
