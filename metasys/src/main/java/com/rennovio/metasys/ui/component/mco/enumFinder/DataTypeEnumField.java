/*
 * Shows an enum-valued data type as a combo box with a search button beside it, usable on its own
 * or as a table cell editor. setDataType must first supply an EnumDataType; it stores the type and
 * the editable flag that the button handler later reads. Pressing the button collects the integer
 * values of the type's options into setIds, opens an EnumFinderDialog with them, the current value
 * and the parsed parent reference, and writes the chosen set back into the type and the combo.
 * Closing the combo popup or picking a set ends editing in a parent JTable so the new value is
 * committed.
 */
package com.rennovio.metasys.ui.component.mco.enumFinder;

import com.rennovio.domain.reference.FullyQualifiedReference;
import com.rennovio.domain.reference.FullyQualifiedReferenceFormatException;
import com.rennovio.domain.type.EnumDataType;
import com.rennovio.framework.image.IconResources;
import com.rennovio.framework.type.DataType;
import com.rennovio.framework.type.Option;
import com.rennovio.framework.ui.component.type.DataTypeComponent;
import com.rennovio.framework.util.DictionaryUtil;
import com.rennovio.metasys.ui.component.type.FilteredDataTypeComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.log4j.Logger;

/**
 * 
 * This class displays enum data type in the form of combobox
 *
 */
public class DataTypeEnumField extends JPanel implements
        DataTypeComponent {
    private static final Logger logger = Logger.getLogger(DataTypeEnumField.class);

    /**
     * Null until setDataType accepts an EnumDataType; the button handler checks it before use.
     */
    private EnumDataType dataType;
    private JButton button;
    private FilteredDataTypeComboBox combo;
    /**
     * Integer values of the current type's options, rebuilt by determineSetIDs on each button
     * press just before the finder opens.
     */
    private int[] setIds;
    /**
     * Remembered from setDataType so the combo keeps the same editability when it is reloaded
     * after a finder selection.
     */
    private boolean editable;

    /**
     * Constructor 
     * @param filtered: show combox with filter or not
     */
    public DataTypeEnumField(boolean filtered) {
        super();
        // The combo must exist before createUI runs, because createUI reads its preferred height.
        this.combo = new FilteredDataTypeComboBox(filtered);
        createUI();
    }

    /**
     * create components in the panel 
     */
    private void createUI() {
        setLayout(new BorderLayout());

        // Fixes the width at 100 pixels but keeps the combo's own preferred height, leaving the
        // east slot to the button.
        combo.setPreferredSize(new Dimension(100, (int) combo.getPreferredSize()
                .getHeight()));
        this.add(combo, BorderLayout.CENTER);

        combo.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // after popup menus closes, stop cell editing in table because lose focus
                stopEditing();
            }

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }
        });

        button = new JButton();
        button.setIcon(IconResources.getIcon("enumFinder.search"));
        button.setPreferredSize(new Dimension(20, 25));
        button.setFocusPainted(false);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Without a data type there are no options or parent reference to hand to the
                // dialog.
                if (dataType == null) {
                    logger.error("dataType not set, cannot launch enum finder");
                    return;
                }

                // Refreshes setIds so the dialog sees the options of the data type currently
                // shown.
                determineSetIDs();
                try {
                    launchEnumFinder();
                } catch (FullyQualifiedReferenceFormatException ex) {
                    // A parent reference that cannot be parsed is only logged; the data type is
                    // left unchanged.
                    logger.error("Failed to parse parent frq of DataTypeEnumField", ex);
                }
            }
        });
        this.add(button, BorderLayout.EAST);
    }

    /**
     * get set IDs of enum in this data type
     */
    void determineSetIDs() {
        Option[] options = dataType.getOptions();
        setIds = new int[options.length];
        for (int i = 0; i < options.length; i++) {
            // Each option value is cast to Integer, so an option holding a value of another type
            // throws ClassCastException here.
            setIds[i] = (Integer) options[i].getValue();
        }
    }

    /**
     * show enum finder where user find a enum
     * if a enum is selected, combobox will be set to that enum
     * @throws FullyQualifiedReferenceFormatException 
     */
    void launchEnumFinder() throws FullyQualifiedReferenceFormatException {
        // The current option's value is passed so the dialog can start from it; if the parent
        // reference does not parse, the method throws before any dialog appears.
        Integer enumValue = (Integer) dataType.getOptionData().getValue();
        FullyQualifiedReference frq = FullyQualifiedReference.parse(dataType
                .getParentReference());
        EnumFinderDialog dialog = new EnumFinderDialog(setIds, enumValue, frq);
        Integer enumSet = dialog.showDialog();
        if (enumSet == null) { // dialog cancelled
            return;
        }

        // The chosen set ID becomes a named Option; the combo is reloaded with sorting disabled,
        // and editing is stopped so a table cell commits the new value.
        String setName = DictionaryUtil.getEnumSetName(enumSet);
        dataType.setData(new Option(setName, enumSet));
        combo.setDataType(dataType, editable, false);
        stopEditing();
    }

    /**
     * terminate editing on the table cell
     */
    private void stopEditing() {
        // Only acts when the panel sits directly in a JTable as its editor component; elsewhere
        // nothing happens.
        if (!(getParent() instanceof JTable)) {
            return;
        }

        JTable table = (JTable) getParent();
        if (table.isEditing()) {
            // editingStopped makes the table take the editor's value and remove the editor, which
            // applies only while a cell is being edited.
            table.editingStopped(new ChangeEvent(this));
        }
    }

    @Override
    public DataType getDataType() {
        return dataType;
    }

    /** {@inheritDoc} */
    @Override
    public void setDataType(DataType dataType, boolean editable, boolean sortingEnabled) {
        // A null type is ignored and the previous type stays; a non-enum type is logged and
        // likewise ignored.
        if (dataType == null) {
            return;
        }
        if (!(dataType instanceof EnumDataType)) {
            logger.error("dataType not an EnumDataType, abort setDataType");
            return;
        }

        this.dataType = (EnumDataType) dataType;
        this.editable = editable;
        // The search button is shown only for editable fields.
        this.button.setVisible(editable);
        this.combo.setDataType(this.dataType, editable, sortingEnabled);
        this.combo.setSelectedItem(this.dataType.getOptionData());
    }

    /**
     * Nothing to refresh: the combo is updated directly by setDataType and launchEnumFinder.
     */
    public void refresh() {
        // nothing to do
    }

    /**
     * set background for combobox
     */
    public void setBackground(Color color) {
        // combo can still be null if this runs during superclass construction, before the field is
        // assigned; only the combo is recolored, and the panel's own background is left unchanged.
        if (combo != null) {
            combo.setBackground(color);
        }
    }
}
