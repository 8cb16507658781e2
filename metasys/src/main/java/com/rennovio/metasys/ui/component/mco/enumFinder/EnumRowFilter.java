package com.rennovio.metasys.ui.component.mco.enumFinder;

import com.rennovio.metasys.ui.component.mco.enumFinder.patternHighlight.PatternRowFilter;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.RowFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

/**
 * Extension of PatternRowFilter for enum finder table
 */
public class EnumRowFilter extends PatternRowFilter {
    /**
     * Built once, from the model rows present at construction. Later model changes do not update
     * it.
     */
    private Map<Integer, Set<Integer>> setIdToTextIndexMapping;

    /**
     * Constructor
     * @param filterTextComponents
     * @param colFilterIndices
     * @param model table model
     */
    public EnumRowFilter(Collection<JTextComponent> filterTextComponents,
            int[] colFilterIndices, AbstractTableModel model) {
        super(filterTextComponents, colFilterIndices);
        // Runs after the super constructor, which sets up the per-text filters this mapping reads.
        this.setIdToTextIndexMapping = formSetIdToTextIndexMapping(model);
    }

    /**
     * A row passes only if the base filter passes and its set ID matched every typed text
     * somewhere in the model. The texts may match different rows of that set. Example: with texts
     * {t1, t2}, set 579 mapped to {0,1} passes and set 123 mapped to {0} does not. If no row
     * matched any text, the mapping is empty and any row the base filter passes is kept.
     */
    public boolean include(Entry<? extends AbstractTableModel, ? extends Integer> value) {
        try {
            if (!super.include(value)) {
                return false;
            }

            int columnCount = value.getValueCount();
            int[] colFilterIndices = super.getFilterColIndices();
            for (int i = 0; i < colFilterIndices.length; i++) {
                int selectedCol = colFilterIndices[i];

                // get Set ID of this row
                Integer setId = (Integer) value.getModel()
                        .getValueAt(value.getIdentifier(), 0);
                // get typed-in text index that the set ID map to
                Set<Integer> textCompIndices = setIdToTextIndexMapping.get(setId);

                boolean columnInRange = selectedCol < columnCount;
                boolean indexMappingDone = setIdToTextIndexMapping.isEmpty();
                boolean setIdTextMapped = textCompIndices != null
                        && textCompIndices.size() == super.getTextComponents().size();

                // The first filter column below the column count decides the result. Later columns
                // are not checked.
                if (columnInRange && (indexMappingDone || setIdTextMapped)) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Implementation of Entry for a row of the table model
     */
    private class FilterEntry extends RowFilter.Entry<AbstractTableModel, Integer> {
        /**
         * Lets the per-text filters test model rows directly, without a sorter.
         */
        private AbstractTableModel model;
        private int modelRowIndex;

        public FilterEntry(AbstractTableModel model, int modelRowIndex) {
            this.model = model;
            this.modelRowIndex = modelRowIndex;
        }

        @Override
        public AbstractTableModel getModel() {
            return this.model;
        }

        @Override
        public int getValueCount() {
            return this.model.getColumnCount();
        }

        @Override
        public Object getValue(int index) {
            return this.model.getValueAt(modelRowIndex, index);
        }

        @Override
        public String getStringValue(int index) {
            return this.getValue(index).toString();
        }

        @Override
        public Integer getIdentifier() {
            return modelRowIndex;
        }
    }

    /**
     * create mapping between set IDs and typed-in searching texts
     * Key: Set ID, Values: indices of all searching texts the set ID maps to
     * e.g. 
     * Typed-in search texts list: {text1, text2}
     * Entry in the map can be {123, (0)}, {435, (1)}, or {579, (0,1)}
     * @param model which table model the filter works with
     * @return mapping
     */
    private Map<Integer, Set<Integer>> formSetIdToTextIndexMapping(AbstractTableModel model) {
        Map<Integer, Set<Integer>> mapping = new HashMap<Integer, Set<Integer>>();

        for (int textIndex = 0; textIndex < super.getTextCompRowFilters().size(); textIndex++) {
            RowFilter<AbstractTableModel, Integer> filter = super
                    .getTextCompRowFilters().get(textIndex);

            for (int row = 0; row < model.getRowCount(); row++) {
                FilterEntry entry = new FilterEntry(model, row);
                if (filter.include(entry)) {
                    // Column 0 must hold Integer set IDs.
                    Integer setId = (Integer) model.getValueAt(row, 0);
                    if (mapping.get(setId) == null) {
                        mapping.put(setId, new HashSet<Integer>());
                    }
                    // A HashSet counts each text once per set, even if several rows match it. The
                    // size test in include depends on this.
                    mapping.get(setId).add(textIndex);
                }
            }
        }

        return mapping;
    }
}
