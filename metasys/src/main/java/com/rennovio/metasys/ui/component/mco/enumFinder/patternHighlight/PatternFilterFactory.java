/*
 * Builds a new PatternRowFilter from the current texts and filter columns on each call.
 */
package com.rennovio.metasys.ui.component.mco.enumFinder.patternHighlight;

import java.util.Collection;

import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

/**
 * Makes plain PatternRowFilters.
 */
public class PatternFilterFactory implements IPatternFilterFactory
{
    public PatternRowFilter createFilter(Collection<JTextComponent> textComponents, int[] colFilterIndices,
            AbstractTableModel model)
    {
        // The table model is not passed on.
        return new PatternRowFilter(textComponents, colFilterIndices);
    }
}
