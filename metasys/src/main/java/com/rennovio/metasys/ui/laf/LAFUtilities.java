package com.rennovio.metasys.ui.laf;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;

import com.rennovio.framework.ui.JCIColors;

/**
 * Helpers of the client's look and feel.
 */
public final class LAFUtilities
{
    private static final Color EVEN_ROW = Color.WHITE;
    private static final Color ODD_ROW = new Color(0xF0, 0xF4, 0xF8);

    private LAFUtilities()
    {
    }

    /**
     * Puts the client's own keys into the defaults: the JCI colours and the bold font.
     */
    public static void initializeLAF(UIDefaults defaults)
    {
        JCIColors.update();
        Font base = defaults.getFont("defaultFont");
        if (base == null)
        {
            base = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
        }
        defaults.put("JCI.Bold", new FontUIResource(base.deriveFont(Font.BOLD)));
        defaults.put("Table.alternateRowColor", new ColorUIResource(ODD_ROW));
    }

    /** @return the background of a table row: rows alternate */
    public static Color getTableRowColor(int row)
    {
        return row % 2 == 0 ? EVEN_ROW : ODD_ROW;
    }

    /** @return the colour with each component raised by the given amounts, kept within 0..255 */
    public static Color adjustColor(Color c, int dr, int dg, int db)
    {
        return new ColorUIResource(clamp(c.getRed() + dr), clamp(c.getGreen() + dg), clamp(c.getBlue() + db));
    }

    private static int clamp(int v)
    {
        return Math.max(0, Math.min(255, v));
    }
}
