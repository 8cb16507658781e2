package com.rennovio.metasys.ui.component.mco.enumFinder.patternHighlight;

import java.util.Collection;

import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

/**
 * Makes the row filter a PatternHighlightingRenderer installs whenever a filter text changes.
 */
public interface IPatternFilterFactory
{
    PatternRowFilter createFilter(Collection<JTextComponent> textComponents, int[] colFilterIndices,
            AbstractTableModel model);
}
