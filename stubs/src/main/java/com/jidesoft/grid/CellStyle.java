/* Stand-in for the commercial JIDE grids type of the same name (not served by any registry): written from the
 * project's callers over Swing's own tables; only the members the project uses. */
package com.jidesoft.grid;

import java.awt.Color;

import javax.swing.Icon;

/** How a cell or header cell looks: an icon and colours. */
public class CellStyle
{
    private Icon icon;
    private Color background;
    private Color foreground;

    public Icon getIcon() { return icon; }
    public void setIcon(Icon icon) { this.icon = icon; }
    public Color getBackground() { return background; }
    public void setBackground(Color background) { this.background = background; }
    public Color getForeground() { return foreground; }
    public void setForeground(Color foreground) { this.foreground = foreground; }
}
