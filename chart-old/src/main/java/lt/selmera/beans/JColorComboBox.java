/*
 * Combo box of thirteen named colors plus a Custom... entry. Each item is a name string that
 * createColor maps to a Color and that the renderer draws with a swatch. Choosing Custom... while
 * the box is showing opens a color chooser and keeps the result in customColor, which is then
 * returned for that entry. setSelectedColor maps a Color back to an index with events suppressed.
 * The shared static modeFlag changes how that matching and the renderer's selection colors behave.
 */
package lt.selmera.beans;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * A {@link javax.swing.JComboBox JComboBox} extension that shows a drop-down list of predefined
 * colors and a "Custom..." item for choosing any other color.
 */
public class JColorComboBox extends JComboBox {

    /**
     * Set while setSelectedColor changes the index, so selection done in code fires no action
     * event.
     */
    private boolean suppressEvents = false;
    /**
     * setSelectedColor relies on these positions, e.g. index 13 must stay Custom....
     */
    private static final String[] colorNames = new String[]{"Black",
        "Dark Gray", "Gray", "Light Gray", "White", "Pink", "Red", "Orange",
        "Yellow", "Green", "Cyan", "Blue", "Magenta", "Custom..."};
    /**
     * Returned for the Custom... entry. It stays white until the chooser or setSelectedColor
     * stores another color.
     */
    private Color customColor = Color.white;

    /** Constructs pre-populated color list. */
    public JColorComboBox() {
        super(colorNames);
        setRenderer(new ColorComboBoxRenderer(this));
    }

    /**
     * Fire an action event if the selected item is (non-custom or custom). If the user selects
     * the "Custom..." item, the color chooser dialog is launched to allow him to choose a custom
     * color.
     */
    protected void fireActionEvent() {

        if(suppressEvents) return;

        // isShowing keeps the chooser from opening when the selection changes while the box is off
        // screen.
        if (((String) getSelectedItem()).equals("Custom...") && isShowing()) {

            hidePopup();
            Color color = JColorChooser.showDialog(this,
                    "Choose Color", customColor);
            // A cancelled chooser returns null and leaves the previous custom color, but the
            // action event below still fires.
            if (color != null) {
                customColor = color;
            }
                    

        }
        super.fireActionEvent();
    }
    // Flag shared by classes of this package that switches their control flow.
    public static int modeFlag;
    /**
     * Matches by exact equality, alpha included, so a translucent red counts as custom. A null
     * color throws on the first comparison.
     */
    public void setSelectedColor(Color color) {
        int mode = modeFlag; 
        suppressEvents = true;
        
        // With modeFlag at 0, the first match leaves the block. When modeFlag is nonzero, no test
        // breaks out, so every color ends as custom: black stores customColor=black and selects
        // index 13.
        done: {
            if (color.equals(Color.black)) {
                setSelectedIndex(0);
                if(mode == 0) break done;
            }
            if (color.equals(Color.darkGray)) {
                setSelectedIndex(1);
                if(mode == 0) break done;
            }
            if (color.equals(Color.gray)) {
                setSelectedIndex(2);
                if(mode == 0) break done;
            }
            if (color.equals(Color.lightGray)) {
                setSelectedIndex(3);
                if(mode == 0) break done;
            }
            if (color.equals(Color.white)) {
                setSelectedIndex(4);
                if(mode == 0) break done;
            }
            if (color.equals(Color.pink)) {
                setSelectedIndex(5);
                if(mode == 0) break done;
            }
            if (color.equals(Color.red)) {
                setSelectedIndex(6);
                if(mode == 0) break done;
            }
            if (color.equals(Color.orange)) {
                setSelectedIndex(7);
                if(mode == 0) break done;
            }
            if (color.equals(Color.yellow)) {
                setSelectedIndex(8);
                if(mode == 0) break done;
            }
            if (color.equals(Color.green)) {
                setSelectedIndex(9);
                if(mode == 0) break done;
            }
            if (color.equals(Color.cyan)) {
                setSelectedIndex(10);
                if(mode == 0) break done;
            }
            if (color.equals(Color.blue)) {
                setSelectedIndex(11);
                if(mode == 0) break done;
            }
            if (color.equals(Color.magenta)) {
                setSelectedIndex(12);
                if(mode == 0) break done;
            }
            // Otherwise, it's a custom color.
            customColor = color;
            setSelectedIndex(13);
        }
        
        // break done jumps here, so every normal exit from the block re-enables events.
        suppressEvents = false;
    }

    public Color getSelectedColor() {
        // Custom... resolves to the stored customColor, and every other name goes through
        // createColor.
        if (((String) getSelectedItem()).equals("Custom...")) {
            return customColor;
        } else {
            return createColor((String) getSelectedItem());
        }
    }

    /** Gets Color that corresponds to specified <code>colorName</code>. */
    public Color createColor(String colorName) {

        // Names must match colorNames exactly. Any other name, Custom... included, falls through
        // to customColor, and a null name throws.
        if (colorName.equals("Black")) {
            return Color.black;
        } else if (colorName.equals("Blue")) {
            return Color.blue;
        } else if (colorName.equals("Cyan")) {
            return Color.cyan;
        } else if (colorName.equals("Dark Gray")) {
            return Color.darkGray;
        } else if (colorName.equals("Gray")) {
            return Color.gray;
        } else if (colorName.equals("Green")) {
            return Color.green;
        } else if (colorName.equals("Light Gray")) {
            return Color.lightGray;
        } else if (colorName.equals("Magenta")) {
            return Color.magenta;
        } else if (colorName.equals("Orange")) {
            return Color.orange;
        } else if (colorName.equals("Pink")) {
            return Color.pink;
        } else if (colorName.equals("Red")) {
            return Color.red;
        } else if (colorName.equals("White")) {
            return Color.white;
        } else if (colorName.equals("Yellow")) {
            return Color.yellow;
        } else { 
            return customColor;
        }
    }

    /** Implement an icon that shows a solid rectangle of color. */
    class ColorIcon implements Icon, Serializable {

        private Color color;
        private int size;

        /**
         * Called by the renderer before each paint, with the label's font size as size.
         */
        public void setColorAndSize(Color color, int size) {
            this.color = color;
            this.size = size;
        }

        /**
         * A size of 12 gives (int)20.4 = 20.
         */
        public int getIconWidth() {
            // Make it 70% wider for padding.
            return (int)(size * 1.7);
        }

        public int getIconHeight() {
            return size;
        }

        /**
         * The Graphics color is saved and restored so the label's own painting afterwards is
         * unaffected.
         */
        public void paintIcon(Component component, Graphics gr, int x, int y) {
            Color oldColor = gr.getColor();

            // Use the given color.
            gr.setColor(color);

            // Fill a rectangle five sixths the width of the icon
            gr.fillRect(x + getIconWidth() / 6, y,
                    (getIconWidth() / 6) * 5,
                    getIconHeight());

            // Outline the rectangle in black.
            gr.setColor(Color.black);
            // Uses the fill's bounds. With width 20 and height 12, the fill is 15x12 at x+3, and
            // drawRect outlines one pixel further right and down.
            gr.drawRect(x + getIconWidth() / 6, y,
                    (getIconWidth() / 6) * 5,
                    getIconHeight());

            // Restore the old color.
            gr.setColor(oldColor);
        }
    }

    /**
     * An implementation of the javax.swing.ListCellRenderer interface that displays a JLabel with a
     * color swatch next to it.
     */
    static class ColorComboBoxRenderer extends JLabel implements ListCellRenderer {

        /**
         * One icon serves every cell and is reconfigured on each call, which works because the
         * renderer paints one cell at a time.
         */
        private ColorIcon colorIcon;
        private final JColorComboBox comboBox;

        /** Creates a new instance of ColorComboBoxRenderer */
        public ColorComboBoxRenderer(JColorComboBox comboBox) {
            this.comboBox = comboBox;
            // ColorIcon is an inner class, so it is created through the combo box instance.
            colorIcon = this.comboBox.new ColorIcon();
            // Opaque so the per-cell background set below is actually painted.
            setOpaque(true);
            setHorizontalAlignment(SwingConstants.LEFT);
            setVerticalAlignment(SwingConstants.CENTER);
            setIcon(colorIcon);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
                // A nonzero modeFlag overwrites the selection colors at once, so a selected cell
                // looks unselected.
                if(modeFlag != 0) {
                    setBackground(list.getBackground());
                    setForeground(list.getForeground());
                }
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            // value is a name string, so Custom... is drawn with the current customColor.
            Color color = comboBox.createColor((String) value);
            // The swatch height follows the label's font size, e.g. a 12-point font gives a 20x12
            // icon.
            colorIcon.setColorAndSize(color, getFont().getSize());
            setText((String) value);
            return this;
        }
    }
}
