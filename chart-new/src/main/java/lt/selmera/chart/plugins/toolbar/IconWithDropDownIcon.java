/*
 * Wraps any icon and paints a DropDownIcon immediately to its right; the combined width is their
 * sum and the height the taller of the two.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Any icon with dropDown functionality implemented.
 * Icon wrapper with drop down icon.
 */
class IconWithDropDownIcon implements Icon {

    private Icon baseIcon;
    private DropDownIcon dropDownIcon;

    IconWithDropDownIcon(Icon baseIcon) {
        this.baseIcon = baseIcon;
        this.dropDownIcon = new DropDownIcon();
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        baseIcon.paintIcon(c, g, x, y);
        dropDownIcon.paintIcon(c, g, x + baseIcon.getIconWidth(), y);
    }

    public int getIconWidth() {
        return baseIcon.getIconWidth() + dropDownIcon.getIconWidth();
    }

    public int getIconHeight() {
        return Math.max(baseIcon.getIconHeight(), dropDownIcon.getIconHeight());
    }

    /**
     * x is measured from the icon's left edge and both ends are exclusive; with a 16-pixel base
     * icon, x from 17 to 24 counts.
     */
    public boolean isInDropDownArea(int x) {
        return x > baseIcon.getIconWidth() && x < baseIcon.getIconWidth() + dropDownIcon.getIconWidth();
    }
}
