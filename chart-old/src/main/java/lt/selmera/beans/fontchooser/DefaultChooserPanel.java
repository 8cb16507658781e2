/*
 * Builds a Swing panel for picking a font family, style, size and color, and keeps those controls
 * and the superclass's font selection model in step. Each of the three lists is paired with a text
 * field through a ListTextFieldSelectionManager, and a ColorComboBox offers twelve named colors
 * plus a custom one. A change to the family or style list, an edit of the size field, or a combo
 * box action builds a value from the current controls and writes it to the model. setSelectedFont
 * and setSelectedColor copy values back into the controls. buildChooser must run before either of
 * them, because it creates every control. A static counter, updateDepth, is shared by all panels,
 * and it changes how color matching, cell rendering and style lookup proceed.
 */
package lt.selmera.beans.fontchooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lt.selmera.beans.JFontChooser;
import lt.selmera.chart.AbstractChartObject;

public class DefaultChooserPanel
        extends AbstractFontChooserPanel {
    /**
     * Besides labelling the family column, its default font gives the fallback family that
     * buildChooser stores in selectedFamily.
     */
    private JLabel fontLabel;

    private JScrollPane fontScrollPane;
    private JList fontList;
    private JLabel typefaceLabel;
    private JScrollPane typefaceScrollPane;
    private JList typefaceList;
    private JLabel sizeLabel;
    private JScrollPane sizeScrollPane;
    private JList sizeList;
    private JTextField fontField;
    private JTextField typefaceField;
    private JTextField sizeField;
    private JLabel colorLabel;
    private JComboBox colorComboBox;

    /**
     * Read once when the class loads; fontList is built from this same array, so a list index is
     * also an index into it.
     */
    private static final String[] fontFamilies =
            GraphicsEnvironment.getLocalGraphicsEnvironment().
                    getAvailableFontFamilyNames();
    /**
     * These exact strings are matched in setSelectedFont and selectedStyleIndex, so renaming one
     * here means changing it there too.
     */
    private String[] styleNames = {"Regular", "Bold", "Italic", "Bold Italic"};
    private String[] sizeNames = {"6", "8", "10", "12", "14", "16", "18", "20",
            "22", "24", "36", "72"};

    /**
     * Fallback values used when a list has no selection; selectedFamilyName and selectedStyleIndex
     * also refresh them whenever a list does have one.
     */
    private String selectedFamily;
    private int selectedStyle;
    private int selectedSize;

    /**
     * Combo box of the colorNames entries; choosing "Custom..." opens a color dialog, and every
     * action, whether from the user or from code, writes getColor() to the owning panel's model.
     */
    static class ColorComboBox
            extends JComboBox {
        /**
         * Color returned for "Custom..." and for any name colorForName does not know; it starts as
         * the combo's background until a dialog or selectColor replaces it.
         */
        Color customColor;

        /**
         * True while selectColor itself selects "Custom...", so no dialog is opened then.
         */
        private boolean selectingCustom;

        public ColorComboBox(DefaultChooserPanel p) {
            super(DefaultChooserPanel.colorNames());

            this.owner = p;

            customColor = getBackground();
            setRenderer(new ColorComboBoxRenderer(this));

            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JComboBox cb =
                            (JComboBox) e.getSource();
                    // The popup is closed first so it is not left open behind the modal color
                    // dialog.
                    cb.hidePopup();
                    if (!selectingCustom && ((String) cb.getSelectedItem())
                            .equals("Custom...")) {
                        Color c =
                                JColorChooser.showDialog
                                        (getParent(), "Choose Color",
                                                customColor);
                        // A cancelled dialog returns null, so the previous custom color is kept,
                        // but the model is still updated below.
                        if (c != null) {
                            customColor = c;
                        }
                    }
                    // Runs for programmatic selections too, so selectColor also pushes its color
                    // into the model.
                    owner.getFontSelectionModel().setSelectedColor(getColor());
                }
            });

        }

        /**
         * Indexes 0 to 11 follow colorNames, so Color.red selects index 10, "Red". While
         * updateDepth is 0, the first match selects its entry and returns. Otherwise the checks
         * keep running past a match and end in the custom branch. A color equal to none of the
         * twelve, such as new Color(1, 2, 3), becomes customColor with index 12 selected.
         */
        public void selectColor(Color c) {
            /* Select the matching named color. If none matches,
               * remember the color and make "Custom..." the selected item.
               */
            if (c.equals(Color.black)) {
                setSelectedIndex(0);
                if (DefaultChooserPanel.updateDepth == 0) {
                    return;
                }
            }
            if (c.equals(Color.blue)) {
                setSelectedIndex(1);
                if (DefaultChooserPanel.updateDepth == 0) {
                    return;
                }
            }
            if (c.equals(Color.cyan)) {
                setSelectedIndex(2);
                if (DefaultChooserPanel.updateDepth == 0) {
                    return;
                }
            }
            if (c.equals(Color.darkGray)) {
                setSelectedIndex(3);
                if (DefaultChooserPanel.updateDepth == 0) {
                    return;
                }
            }
            if (c.equals(Color.gray)) {
                setSelectedIndex(4);
                if (DefaultChooserPanel.updateDepth == 0) {
                    return;
                }
            }
            if (c.equals(Color.green)) {
                setSelectedIndex(5);
                if (DefaultChooserPanel.updateDepth == 0) {
                    return;
                }
            }
            if (c.equals(Color.lightGray)) {
                setSelectedIndex(6);
                if (DefaultChooserPanel.updateDepth == 0) {
                    return;
                }
            }
            if (c.equals(Color.magenta)) {
                setSelectedIndex(7);
                if (DefaultChooserPanel.updateDepth == 0) {
                    return;
                }
            }
            if (c.equals(Color.orange)) {
                setSelectedIndex(8);
                if (DefaultChooserPanel.updateDepth == 0) {
                    return;
                }
            }
            if (c.equals(Color.pink)) {
                setSelectedIndex(9);
                if (DefaultChooserPanel.updateDepth == 0) {
                    return;
                }
            }
            if (c.equals(Color.red)) {
                setSelectedIndex(10);
                if (DefaultChooserPanel.updateDepth == 0) {
                    return;
                }
            }
            if (c.equals(Color.yellow)) {
                setSelectedIndex(11);
                if (DefaultChooserPanel.updateDepth == 0) {
                    return;
                }
            }
            customColor = c;
            selectingCustom = true;
            // The finally block clears the flag even if a listener throws, so later user picks of
            // "Custom..." still open the dialog.
            try {
                setSelectedIndex(12);
            } finally {
                selectingCustom = false;
            }
        }

        /**
         * Assumes an item is selected; a null selection would fail on the cast string's equals.
         */
        public Color getColor() {
            if (((String) getSelectedItem()).equals("Custom...")) {
                return customColor;
            }
            return colorForName((String) getSelectedItem());
        }

        /**
         * The names must match colorNames exactly. Any other name, including "Custom...", yields
         * customColor, and this is how the renderer draws the custom swatch.
         */
        Color colorForName(String name) {
            if (name.equals("Black")) {
                return Color.black;
            }
            if (name.equals("Blue")) {
                return Color.blue;
            }
            if (name.equals("Cyan")) {
                return Color.cyan;
            }
            if (name.equals("Dark Gray")) {
                return Color.darkGray;
            }
            if (name.equals("Gray")) {
                return Color.gray;
            }
            if (name.equals("Green")) {
                return Color.green;
            }
            if (name.equals("Light Gray")) {
                return Color.lightGray;
            }
            if (name.equals("Magenta")) {
                return Color.magenta;
            }
            if (name.equals("Orange")) {
                return Color.orange;
            }
            if (name.equals("Pink")) {
                return Color.pink;
            }
            if (name.equals("Red")) {
                return Color.red;
            }
            if (name.equals("Yellow")) {
                return Color.yellow;
            }
            return customColor;
        }

        private final DefaultChooserPanel owner;

        /**
         * Inner class, so each instance belongs to one ColorComboBox; the renderer creates it with
         * c.new.
         */
        class ColorIcon
                implements Icon, Serializable {
            private Color color;
            private int size;

            public void setColorAndSize(Color c, int s) {
                color = c;
                size = s;
            }

            /**
             * Width is 1.7 times the height, truncated: a size of 12 gives 20.
             */
            public int getIconWidth() {
                return (int) (size * 1.7);
            }

            public int getIconHeight() {
                return size;
            }

            public void paintIcon(Component c, Graphics g, int x, int y) {
                Color oldColor = g.getColor();
                g.setColor(color);
                // With size 12 the width is 20 and a sixth is 3, so the swatch is filled from x +
                // 3 with width 15 and height 12, leaving a left margin before the outline.
                g.fillRect(x + (getIconWidth() / 6), y,
                        ((getIconWidth() / 6) * 5), getIconHeight());
                g.setColor(Color.black);
                g.drawRect(x + (getIconWidth() / 6), y,
                        ((getIconWidth() / 6) * 5), getIconHeight());
                // The previous color is restored so the label's text is not painted in the swatch
                // color.
                g.setColor(oldColor);
            }
        }

        /**
         * A single label and a single icon are reused for every cell, so each call must set
         * background, foreground, text and icon again.
         */
        static class ColorComboBoxRenderer
                extends JLabel
                implements ListCellRenderer {
            private ColorIcon swatchIcon;
            private final ColorComboBox owner;

            public ColorComboBoxRenderer(ColorComboBox c) {
                owner = c;
                swatchIcon = c.new ColorIcon();
                setOpaque(true);
                setHorizontalAlignment(SwingConstants.LEFT);
                setVerticalAlignment(SwingConstants.CENTER);
            }

            public Component getListCellRendererComponent
                    (JList list, Object value, int index,
                     boolean isSelected, boolean cellHasFocus) {

                if (isSelected) {
                    setBackground(list.getSelectionBackground());
                    setForeground(list.getSelectionForeground());
                    // While updateDepth is nonzero, the selected cell is drawn with the normal
                    // list colors instead of the selection colors.
                    if (DefaultChooserPanel.updateDepth != 0) {
                        setBackground(list.getBackground());
                        setForeground(list.getForeground());
                    }
                } else {
                    setBackground(list.getBackground());
                    setForeground(list.getForeground());
                }

                Color color = owner.colorForName((String) value);
                // The swatch scales with the label's font size.
                int size = getFont().getSize();
                swatchIcon.setColorAndSize(color, size);

                setText((String) value);
                setIcon(swatchIcon);

                return this;
            }
        }
    }

    /**
     * The order fixes the indexes used by selectColor, and "Custom..." must stay last, at index
     * 12.
     */
    private static final String[] colorNames = {
            "Black", "Blue", "Cyan", "Dark Gray",
            "Gray", "Green", "Light Gray",
            "Magenta", "Orange", "Pink", "Red",
            "Yellow", "Custom..."};

    /**
     * Static, because ColorComboBox needs the names in its super call, before any instance exists.
     */
    static final String[] colorNames() {
        return colorNames;
    }

    /**
     * updateDepth is static, so raising it here changes the behavior of every chooser panel.
     */
    public DefaultChooserPanel() {
        if (AbstractChartObject.sharedFlag) {
            ++AbstractFontChooserPanel.updateDepth;
        }
    }

    public void installChooserPanel(JFontChooser enclosingChooser) {
        super.installChooserPanel(enclosingChooser);
    }

    /**
     * Wires the controls in a fixed order. Components are created first, then list and field pairs
     * are synchronised, then fallback values are set. Only after the listeners exist are the
     * model's font and color applied, so the resulting list changes already write back to the
     * model.
     */
    protected void buildChooser() {
        createComponents();
        ListTextFieldSelectionManager fontListTextFieldSync =
                new ListTextFieldSelectionManager(fontList, fontField,
                        fontFamilies);
        ListTextFieldSelectionManager typefaceListTextFieldSync =
                new ListTextFieldSelectionManager(typefaceList, typefaceField,
                        styleNames);
        ListTextFieldSelectionManager sizeListTextFieldSync =
                new ListTextFieldSelectionManager(sizeList, sizeField,
                        sizeNames);
        fontList.addListSelectionListener(fontListTextFieldSync);
        typefaceList.addListSelectionListener(typefaceListTextFieldSync);
        sizeList.addListSelectionListener(sizeListTextFieldSync);
        fontField.addKeyListener(fontListTextFieldSync);
        typefaceField.addKeyListener(typefaceListTextFieldSync);
        sizeField.addKeyListener(sizeListTextFieldSync);

        // Fallbacks used by the builders when a list has no selection: the label's font family,
        // plain style and size 8.
        selectedFamily =
                fontLabel.getFont().getFamily();
        selectedStyle = Font.PLAIN;
        selectedSize = 8;

        ListSelectionListener labelUpdater =
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        // fontOf reads the current controls; DefaultFontSelectionModel ignores a
                        // font equal to its current one, so repeated events do not fire duplicate
                        // changes.
                        getFontSelectionModel().setSelectedFont
                                (DefaultChooserPanel.fontOf(DefaultChooserPanel.this));
                    }
                };

        // Size changes reach the model through the field's text rather than the size list, so a
        // size typed by hand, such as 11, takes effect even though it is not in the list.
        sizeField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                getFontSelectionModel().setSelectedFont
                        (DefaultChooserPanel.fontOf(DefaultChooserPanel.this));
            }

            public void removeUpdate(DocumentEvent e) {
                getFontSelectionModel().setSelectedFont
                        (DefaultChooserPanel.fontOf(DefaultChooserPanel.this));
            }

            public void changedUpdate(DocumentEvent e) {
                // ignore plain style changes
            }
        });

        fontList.addListSelectionListener(labelUpdater);
        typefaceList.addListSelectionListener(labelUpdater);

        // Copies the model's current values into the controls; a null font or color leaves the
        // matching controls untouched.
        applyFontAndColor(getFontSelectionModel().getSelectedFont(),
                getFontSelectionModel().getSelectedColor());

        if (updateDepth != 0) {
            AbstractChartObject.sharedFlag = !AbstractChartObject.sharedFlag;
        }
    }

    /**
     * Empty, so model changes made elsewhere after building are not reflected in the controls by
     * this class.
     */
    public void updateChooser() {
    }

    /**
     * A null font changes nothing. Each list change below fires its listeners, so the model can
     * first receive a mix, such as the new family with the old style, before the final state is
     * reached. The cached fields are updated last.
     */
    public void setSelectedFont(Font font) {
        if (font != null) {
            fontList.setSelectedValue(font.getFamily(), true);
            // each case selects exactly one style name
            switch (font.getStyle()) {
                case Font.PLAIN:
                    typefaceList.setSelectedValue("Regular", true);
                    typefaceField.setText("Regular");
                    break;
                case Font.BOLD:
                    typefaceList.setSelectedValue("Bold", true);
                    typefaceField.setText("Bold");
                    break;
                case Font.ITALIC:
                    typefaceList.setSelectedValue("Italic", true);
                    typefaceField.setText("Italic");
                    break;
                case (Font.BOLD | Font.ITALIC):
                    typefaceList.setSelectedValue("Bold Italic", true);
                    typefaceField.setText("Bold Italic");
                    break;
            }
            // A size of 12 becomes "12" and matches a list entry. A size such as 11 has no entry,
            // but the field still shows "11", and that is what selectedSizeValue reads first.
            sizeList.setSelectedValue(font.getSize() + "", true);
            sizeField.setText(font.getSize() + "");

            selectedFamily = font.getFamily();
            selectedStyle = font.getStyle();
            selectedSize = font.getSize();
        }
    }

    public void setSelectedColor(Color color) {
        if (color != null) {
            ((ColorComboBox) colorComboBox).selectColor(color);
        }
    }

    /**
     * The font is applied before the color.
     */
    private void applyFontAndColor(Font font, Color color) {
        setSelectedFont(font);
        setSelectedColor(color);
    }

    private static Font fontOf(DefaultChooserPanel panel) {
        // we just create a font couched in terms of the current selections
        return panel.currentFont();
    }

    /**
     * Each of the three lookups also refreshes its cached fallback value where it reads a
     * selection.
     */
    private Font currentFont() {
        return new Font(selectedFamilyName(), selectedStyleIndex(),
                selectedSizeValue());
    }

    private Color currentColor() {
        return ((ColorComboBox) colorComboBox).getColor();
    }

    /**
     * The selected index is used directly in fontFamilies, which is valid only because fontList
     * was built from that array.
     */
    private String selectedFamilyName() {
        String answer = null;
        if (fontList.isSelectionEmpty()) {
            answer = selectedFamily;
        } else {
            answer = fontFamilies[fontList.getSelectedIndex()];
            selectedFamily = answer;
        }
        return answer;
    }

    /**
     * "Bold" gives Font.BOLD and "Bold Italic" gives BOLD | ITALIC, which is 3. When updateDepth
     * is nonzero the later checks simply fail and the value is stored below, so the result is the
     * same either way.
     */
    private int selectedStyleIndex() {
        int answer = Font.PLAIN;
        if (typefaceList.isSelectionEmpty()) {
            answer = selectedStyle;
        } else {
            String styleName = (String) typefaceList.getSelectedValue();
            // Guards against a null selected value even when the selection is not empty.
            if (styleName != null) {
                if (styleName.equals("Regular")) {
                    answer = Font.PLAIN;
                    if (updateDepth == 0) {
                        selectedStyle = answer;
                        return answer;
                    }
                }
                if (styleName.equals("Bold")) {
                    answer = Font.BOLD;
                    if (updateDepth == 0) {
                        selectedStyle = answer;
                        return answer;
                    }
                }
                if (styleName.equals("Italic")) {
                    answer = Font.ITALIC;
                    if (updateDepth == 0) {
                        selectedStyle = answer;
                        return answer;
                    }
                }
                if (styleName.equals("Bold Italic")) {
                    answer = Font.BOLD | Font.ITALIC;
                }
            }

            selectedStyle = answer;
        }
        return answer;
    }

    /**
     * The size field wins; if it does not parse, for example "" or "abc", the selected list entry
     * is used, and with no selection the result falls back to 8. A parsed value is used as is, so
     * "0" gives a size of 0.
     */
    private int selectedSizeValue() {
        String sizeText = sizeField.getText();
        int answer = 8; // Default
        try {
            answer = Integer.parseInt(sizeText);
        } catch (NumberFormatException e) {
            String listValue = (String) sizeList.getSelectedValue();
            try {
                answer = Integer.parseInt(listValue);
            } catch (Exception nfe) {
                answer = 8;
            }
        }

        return answer;
    }

    /**
     * Lays the panel out as a grid. Columns 0, 1 and 2 hold family, style and size, and rows 0, 1
     * and 2 hold the labels, fields and lists. The color label and combo box take rows 3 and 4 of
     * column 0. Extra width is shared by weights of 1.0, 0.8 and 0.4, and the list rows take all
     * extra height.
     */
    private void createComponents() {
        fontLabel = new JLabel();
        fontScrollPane = new JScrollPane();
        fontList = new JList(fontFamilies);
        typefaceLabel = new JLabel();
        typefaceScrollPane = new JScrollPane();
        typefaceList = new JList(styleNames);
        sizeLabel = new JLabel();
        sizeScrollPane = new JScrollPane();
        sizeList = new JList(sizeNames);
        fontField = new JTextField();
        typefaceField = new JTextField();
        sizeField = new JTextField();
        colorLabel = new JLabel();
        // Created with this panel so its actions can reach getFontSelectionModel.
        colorComboBox = new ColorComboBox(this);

        GridBagConstraints gridBagConstraints;

        setLayout(new GridBagLayout());

        fontLabel.setText("Font:");
        // The mnemonic plus setLabelFor moves keyboard focus to the family text field.
        fontLabel.setDisplayedMnemonic(KeyEvent.VK_F);
        fontLabel.setLabelFor(fontField);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 10, 5, 12);
        gridBagConstraints.weightx = 1.0;
        // fontLabel sets no grid position, so as the first component added it lands in the
        // top-left cell.
        add(fontLabel, gridBagConstraints);

        fontScrollPane.setVerticalScrollBarPolicy
                (ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        fontScrollPane.setViewportView(fontList);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 10, 5, 12);
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(fontScrollPane, gridBagConstraints);

        typefaceLabel.setText("Typeface:");
        typefaceLabel.setDisplayedMnemonic(KeyEvent.VK_T);
        typefaceLabel.setLabelFor(typefaceField);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 5, 12);
        gridBagConstraints.weightx = 0.8;
        add(typefaceLabel, gridBagConstraints);

        typefaceScrollPane.setVerticalScrollBarPolicy
                (ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        typefaceScrollPane.setViewportView(typefaceList);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 5, 12);
        gridBagConstraints.weightx = 0.8;
        gridBagConstraints.weighty = 1.0;
        add(typefaceScrollPane, gridBagConstraints);

        sizeLabel.setText("Size:");
        sizeLabel.setDisplayedMnemonic(KeyEvent.VK_S);
        sizeLabel.setLabelFor(sizeField);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 10);
        gridBagConstraints.weightx = 0.4;
        add(sizeLabel, gridBagConstraints);

        sizeScrollPane.setVerticalScrollBarPolicy
                (ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        sizeScrollPane.setViewportView(sizeList);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 5, 10);
        gridBagConstraints.weightx = 0.4;
        gridBagConstraints.weighty = 1.0;
        add(sizeScrollPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 10, 1, 12);
        gridBagConstraints.weightx = 1.0;
        add(fontField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 1, 12);
        gridBagConstraints.weightx = 0.8;
        add(typefaceField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 1, 10);
        gridBagConstraints.weightx = 0.4;
        add(sizeField, gridBagConstraints);

        colorLabel.setText("Font color:");
        colorLabel.setHorizontalAlignment(SwingConstants.LEFT);
        colorLabel.setDisplayedMnemonic(KeyEvent.VK_C);
        colorLabel.setLabelFor(colorComboBox);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 10, 0, 12);
        add(colorLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(5, 10, 12, 12);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(colorComboBox, gridBagConstraints);
    }

    /**
     * No icons and an empty display name are supplied for this panel.
     */
    public Icon getLargeDisplayIcon() {
        return null;
    }

    public String getDisplayName() {
        return "";
    }

    public Icon getSmallDisplayIcon() {
        return null;
    }
}
