/*
 * Renders each font-list row: the null placeholder as "Loading...", SEPARATOR_LABEL as a
 * horizontal separator, and any other name as a label in that font at 12 points, falling back to
 * the label's default font when the font cannot display 'A'.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSeparator;

class FontsComboBoxRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = -8698445902086540903L;
    static final String SEPARATOR_LABEL = "SEPARATOR";

    /**
     * Created once and returned for every separator row.
     */
    private JSeparator separator;

    FontsComboBoxRenderer() {
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        separator = new JSeparator(JSeparator.HORIZONTAL);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (value == null) {
            return super.getListCellRendererComponent(list, "Loading...", index,
                    isSelected, cellHasFocus);
        }
        String str = value.toString();
        if (SEPARATOR_LABEL.equals(str)) {
            return separator;
        }

        JLabel listCellRendererComponent = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        Font font = new Font(str, Font.PLAIN, 12);
        // An unknown family name still yields a font (the logical Dialog font), so this check only
        // filters families lacking a glyph for 'A'.
        if (font.canDisplay('A')) {
            listCellRendererComponent.setFont(font);
            if (ChartObjectPropertiesEditor.debugMode) {
                listCellRendererComponent.setFont(listCellRendererComponent.getFont().deriveFont(Font.PLAIN));
            }
        } else {
            listCellRendererComponent.setFont(listCellRendererComponent.getFont().deriveFont(Font.PLAIN));
        }


        // Set on the whole list each time a row is rendered, so the list tooltip holds the last
        // rendered name.
        list.setToolTipText(str);
        return listCellRendererComponent;
    }
}
