/*
 * Handles selection events from a font combo: picking the separator row restores the previous
 * selection, any other pick becomes lastSelected and sets a "Font: name" tooltip, and names
 * accepted by isFontAllowed are moved to the top of the list.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

class FontsComboListener implements ActionListener {

    private JComboBox combo;
    private Object lastSelected;

    FontsComboListener(JComboBox aComboBox) {
        combo = aComboBox;
        lastSelected = combo.getSelectedItem();
    }
    // if fontName should be added to top of list, returns true.

    protected boolean isFontAllowed(String fontName) {
        // Returns false here, so names are never moved unless a subclass overrides it.
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent ignoreIt) {
        String font = (String) combo.getSelectedItem();
        if (FontsComboBoxRenderer.SEPARATOR_LABEL.equals(font)) {
            // Restoring the selection changes the combo, which can fire this listener again with
            // the restored item.
            combo.setSelectedItem(lastSelected);
        }
        if (!FontsComboBoxRenderer.SEPARATOR_LABEL.equals(font) || ChartObjectPropertiesEditor.debugMode) {
            lastSelected = font;
            font = (String) ((JComboBox) ignoreIt.getSource()).getSelectedItem();
            if (isFontAllowed(font)) {
                DefaultComboBoxModel comboBoxModel = (DefaultComboBoxModel) combo.getModel();
                int index = comboBoxModel.getIndexOf(font);
                // Indexes above 4 are capped at 4 before the move; index 0 (already first) and -1
                // (not found) change nothing.
                if (index > 4) {
                    index = 4;
                }
                if (index > 0) {
                    comboBoxModel.removeElementAt(index);
                    comboBoxModel.insertElementAt(font, 0);
                    comboBoxModel.setSelectedItem(font);
                }
            }
        }
        if (lastSelected != null) {
            // Set font name in tooltip for font selection combo
            combo.setToolTipText("Font: " + (String) lastSelected);
        }
    }
}
