/*
 * Paints the same four-line downward arrow as the larger drop-down icon, but in a 9 by 9 box with
 * the rows at y 3 to 6; disabled components get the button shadow colour.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;

class DropDownIconSmall implements Icon {

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (c == null) {
            return;
        }

        JComponent component = (JComponent) c;
        int width = getIconWidth();

        // Drawing is shifted to the icon's origin and shifted back at the end, so the caller's
        // Graphics keeps its translation.
        g.translate(x, y);

        Color foreground = UIManager.getDefaults().getColor("Button.foreground");
        Color shadow = UIManager.getDefaults().getColor("Button.shadow");

        g.setColor(component.isEnabled() ? foreground : shadow);

        g.drawLine(1, 3, width - 2, 3);
        g.drawLine(2, 4, width - 3, 4);
        g.drawLine(3, 5, width - 4, 5);
        g.drawLine(4, 6, width - 5, 6);

        g.translate(-x, -y);
    }

    public int getIconWidth() {
        return 9;
    }

    public int getIconHeight() {
        return 9;
    }
}
