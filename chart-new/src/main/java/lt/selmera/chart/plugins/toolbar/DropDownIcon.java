/*
 * Paints a 9 by 20 pixel downward arrow from four shrinking horizontal lines, in the button
 * foreground colour when the component is enabled and the button shadow colour when it is not.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;

class DropDownIcon implements Icon {


    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (c == null) {
            return;
        }

        JComponent component = (JComponent) c;
        int width = getIconWidth();

        g.translate(x, y);

        Color foreground = UIManager.getDefaults().getColor("Button.foreground");
        Color shadow = UIManager.getDefaults().getColor("Button.shadow");

        g.setColor(component.isEnabled() ? foreground : shadow);

        // With width 9 the rows span x 1–7, 2–6, 3–5 and 4–4, ending in a one-pixel tip at y 11.
        g.drawLine(1, 8, width - 2, 8);
        g.drawLine(2, 9, width - 3, 9);
        g.drawLine(3, 10, width - 4, 10);
        g.drawLine(4, 11, width - 5, 11);

        g.translate(-x, -y);
    }

    public int getIconWidth() {
        return 9;
    }

    public int getIconHeight() {
        return 20;
    }
}
