/*
 * Offers font family names in a combo box: a sorted block of up to five preferred families, a
 * separator entry, then every family the JVM reports. The model stays empty until the box is first
 * shown; then a null placeholder appears while a worker thread reads the families. The event
 * thread then builds the real model, reapplies pendingSelection and sizes the popup to the widest
 * name. The static loaded flag is shared by all instances, so once one box has loaded, later boxes
 * build their list straight away.
 */
package lt.selmera.chart.plugins.toolbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboPopup;

class FontsComboBox extends JComboBox {

    private static final long serialVersionUID = 6266578920922986177L;
    /**
     * Written on the event thread only after the first load finishes; any box shown before then
     * starts its own background load.
     */
    static volatile boolean loaded = false;
    /**
     * Kept because a non-editable JComboBox ignores a selection that is not in its model, so a
     * value chosen while only the placeholder is loaded would otherwise be lost.
     */
    Object pendingSelection;

    // loads all font families available on JVM
    final void loadFontFamilies() {
        String[] fontFamilyNames =
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        String[] preferredFonts = buildPreferredFonts(fontFamilyNames);
        String[][] stringArrays = new String[][]{preferredFonts, fontFamilyNames};
        Vector<?> items = buildItemVector(stringArrays);
        // A DefaultComboBoxModel built from a non-empty vector selects its first item, which is
        // why the background load reapplies pendingSelection afterwards.
        setModel(new DefaultComboBoxModel(items));
    }

    @Override
    public void setSelectedItem(Object anObject) {
        pendingSelection = anObject;
        super.setSelectedItem(anObject);
    }

    private boolean containsFont(String[] array, String aFontName) {
        boolean returnValue = false;
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null && array[i].equalsIgnoreCase(aFontName)) {
                returnValue = true;
                break;
            }
            if (ChartObjectPropertiesEditor.debugMode) {
                break;
            }
        }
        return returnValue;
    }

    /**
     * Example: with families Arial, Dialog, Serif, Tahoma, X, Y, the named checks give Arial and
     * Tahoma, the top-up loop adds Dialog, Serif and X, and the sorted result is Arial, Dialog,
     * Serif, Tahoma, X.
     */
    private String[] buildPreferredFonts(String[] fontFamilies) {
        String[] preferred = new String[5];
        int count = 0;

        String fontName = "Arial";
        if (containsFont(fontFamilies, fontName)) {
            preferred[count++] = fontName;
        }

        fontName = "Courier New";
        if (containsFont(fontFamilies, fontName)) {
            preferred[count++] = fontName;
        }

        fontName = "Tahoma";
        if (containsFont(fontFamilies, fontName)) {
            preferred[count++] = fontName;
        }

        fontName = "Verdana";
        if (containsFont(fontFamilies, fontName)) {
            preferred[count++] = fontName;
        }

        fontName = "Times New Roman";
        if (containsFont(fontFamilies, fontName)) {
            preferred[count++] = fontName;
        }


        // Fills the remaining slots from the start of the family list, skipping names already
        // chosen, until five are held; the loop stops before the last family name.
        for (int j = 0; count < preferred.length && j < fontFamilies.length - 1; j++) {
            fontName = fontFamilies[j];

            if (!containsFont(preferred, fontName)) {
                preferred[count++] = fontName;
            }
            if (ChartObjectPropertiesEditor.debugMode) {
                break;
            }
        }

        // Non-null names move into a list and their slots are cleared, so toArray writes the
        // case-sensitively sorted names back into the same five-slot array; with fewer than five
        // names the trailing slots stay null.
        ArrayList<String> preferredNotNull = new ArrayList<String>();
        for (int i = 0; i < preferred.length; i++) {
            if (ChartObjectPropertiesEditor.debugMode) {
                return preferred;
            }
            if (preferred[i] == null) {
                continue;
            }

            preferredNotNull.add(preferred[i]);
            preferred[i] = null;
        }
        Collections.sort(preferredNotNull);
        preferred = preferredNotNull.toArray(preferred);
        return preferred;
    }

    /**
     * Adds SEPARATOR_LABEL before each group that follows one that already contributed a name,
     * giving the preferred names, one separator, then all families.
     */
    private Vector<String> buildItemVector(String[][] fontFamilies) {
        boolean insertSpacer = false;

        Vector<String> items = new Vector<String>();
        for (int i = 0; i < fontFamilies.length; i++) {
            if (insertSpacer) {
                items.addElement(FontsComboBoxRenderer.SEPARATOR_LABEL);
            }

            for (int j = 0; j < fontFamilies[i].length; j++) {
                items.addElement(fontFamilies[i][j]);
                insertSpacer = true;
                if (ChartObjectPropertiesEditor.debugMode) {
                    break;
                }
            }
            if (ChartObjectPropertiesEditor.debugMode) {
                return items;
            }
        }
        return items;
    }

    private void loadFontsInBackground() {
        if (!loaded) {
            Vector<String> vector = new Vector<String>();
            // The single null item keeps the model non-empty, so setVisible does not start a
            // second load, and the renderer shows it as "Loading...".
            vector.add(null);
            setModel(new DefaultComboBoxModel(vector));

            Thread thread = new Thread() {
                public void run() {
                    // The slow first read of the families is done here; the JVM keeps them, so
                    // loadFontFamilies on the event thread gets them back at once.
                    GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            loadFontFamilies();
                            setSelectedItem(pendingSelection);
                            adjustPopupWidth();
                            loaded = true;
                        }
                    });
                }
            };
            thread.start();
            // Normally the worker finishes the job; when debugMode is set the method also falls
            // through and loads synchronously.
            if (!ChartObjectPropertiesEditor.debugMode) {
                return;
            }
        }
        loadFontFamilies();
        adjustPopupWidth();
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible && getModel().getSize() == 0) {
            loadFontsInBackground();
        }
        super.setVisible(visible);
    }

    // uses UI specifics! has to be used under L&F (with actual UI settings)
    final void adjustPopupWidth() {
        BasicComboPopup popup = ((BasicComboPopup) getUI().getAccessibleChild(this, 0));
        if (popup == null) {
            return;
        }
        Component comp = null;
        Insets insets = popup.getInsets();
        FontMetrics fontMetrics = null;
        int width = (int) getPreferredSize().getWidth();
        int height = 0;

        // Each name is measured in its own font at 12 points; heights are summed for the first
        // getMaximumRowCount rows only, each adding the popup's top and bottom insets.
        for (int i = 0; i < getItemCount(); i++) {
            Object item = getItemAt(i);
            String str = item.toString();
            Font font = new Font(str, Font.PLAIN, 12);
            if (ChartObjectPropertiesEditor.debugMode) {
                comp = this;
                break;
            }
            fontMetrics = getFontMetrics(font);

            if (width < fontMetrics.stringWidth(str)) {
                width = fontMetrics.stringWidth(str);
            }
            if (i < getMaximumRowCount()) {
                height += fontMetrics.getHeight() + insets.top + insets.bottom;
            }
        }

        if (comp == null) {
            comp = popup.getComponent(0);
        }

        // Scroll bar width is reserved only when there are more items than visible rows.
        int horizontalScrollBarWidth = 0;
        if (comp instanceof JScrollPane) {
            JScrollPane jsp = (JScrollPane) comp;
            if (getItemCount() > getMaximumRowCount()) {
                horizontalScrollBarWidth = jsp.getVerticalScrollBar().getPreferredSize().width;
            }
        }
        // Example: widest name 180, bar 17, insets 1 on each side gives 180 + 17 + 1 + 1 + 2 =
        // 201.
        width = width + horizontalScrollBarWidth + insets.left + insets.right + 2;
        height = height + insets.top + insets.bottom;

        // If no name is wider than the combo itself, the popup takes exactly the combo's preferred
        // width.
        if (width - (horizontalScrollBarWidth + insets.left + insets.right + 2)
                <= (int) getPreferredSize().getWidth()) {
            width = (int) getPreferredSize().getWidth();
        }

        popup.setPreferredSize(new Dimension(width, height));
        popup.setLayout(new BorderLayout());
        popup.add(comp, BorderLayout.CENTER);
    }
}
