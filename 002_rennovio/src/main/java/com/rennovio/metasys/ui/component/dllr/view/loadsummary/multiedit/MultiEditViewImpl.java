/*
 * Builds a multi-edit panel with a reset button above a scrolling table, shown inside an
 * instruction panel with localized instructions. Callers supply the OK, cancel and reset actions
 * and the table's editors and renderers through the setters. The OK and cancel actions become
 * panel actions, while the reset action drives the button above the table. The constructor lays
 * out the UI and then installs a fresh view model, whose table model replaces the table's model
 * before the columns and rows are sized.
 */
package com.rennovio.metasys.ui.component.dllr.view.loadsummary.multiedit;

import com.rennovio.framework.i18n.LangStringResources;
import com.rennovio.framework.ui.component.JCIInstructionPanel;
import com.rennovio.framework.ui.component.table.NavigatableJTable;
import com.rennovio.framework.ui.component.table.TableUtilities;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

public class MultiEditViewImpl extends JCIInstructionPanel implements MultiEditView {

    /**
     * Width in pixels that adjustColumnWidths gives the first column as both its minimum and
     * maximum, which fixes its size.
     */
    private static final int ICON_COL_WIDTH = 20;

    private final JPanel mainPanel = new JPanel(new GridBagLayout());

    private MultiEditViewModel model = null;

    private final JButton resetButton = new JButton();

    private final JTable table = new NavigatableJTable();
    
    /**
     * One instance renders every header cell. Its colours come from the table's header on each
     * call rather than being fixed when it is built.
     */
    private class TableHeaderRenderer extends DefaultTableCellRenderer {
		public TableHeaderRenderer(){
			setHorizontalAlignment(CENTER);
		}
		
        @Override
		public String getName() {
            // Falls back to a fixed name when no name has been set.
            String name = super.getName();
            return name == null ? "TableHeader.renderer" : name;
        }

        /**
         * {@inheritDoc}
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
           // With no table or header, the colours are left unchanged and only the text is set.
           if(null != table) {
        	    JTableHeader th = table.getTableHeader();
        	    if(th != null) {
        			// a "." header is drawn in the background colour so it stays invisible
        			if(".".equals(value))
        				setForeground(th.getBackground());
        			else
        				setForeground(th.getForeground());
        			setBackground(th.getBackground());
        	    }
           }
           // A null header value is shown as empty text.
           setText(value == null? "" : value.toString());
           return this;
          }
    }
    
    private final TableHeaderRenderer tableHeaderRenderer = new TableHeaderRenderer();
    /**
     * Logger for this class.
     */
    final static Logger logger = Logger.getLogger(MultiEditViewImpl.class);

    /**
     * Constructor.
     */
    public MultiEditViewImpl() {
        initUI();

        // A default model is installed so the table has a model, and its first column is sized,
        // from construction on.
        setViewModel(new MultiEditViewModel());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public void setCancelAction(final Action action) {
        // The action's display name, the Action.NAME key, is overwritten with the localized label.
        action.putValue("Name", LangStringResources.getString("common.cancel"));

        addAction(action);
    }

    /**
     * {@inheritDoc}
     */
    public void setMultiEditTableEditor(final Class clazz, final TableCellEditor editor) {
        // Editors are registered per column class, so one editor serves every column whose class
        // matches.
        table.setDefaultEditor(clazz, editor);
    }

    /**
     * {@inheritDoc}
     */
    public void setMultiEditTableRenderer(final Class clazz, final TableCellRenderer renderer) {
        table.setDefaultRenderer(clazz, renderer);
    }

    /**
     * {@inheritDoc}
     */
    public void setOkAction(final Action action) {
        action.putValue("Name", LangStringResources.getString("common.ok"));

        addAction(action);
    }

    /**
     * {@inheritDoc}
     */
    public void setResetAction(final Action action) {
        action.putValue("Name", LangStringResources.getString("dllr.loadsummary.multiedit.reset"));

        // Unlike OK and cancel, the reset action is bound to the button above the table rather
        // than added as a panel action.
        resetButton.setAction(action);
    }

    /**
     * {@inheritDoc}
     */
    public void setViewModel(final MultiEditViewModel model) {
        this.model = model;

        // The model must be non-null. Column widths and row heights are reapplied after each model
        // change so they act on the current column objects.
        table.setModel(this.model.getTableModel());

        // adjust column widths
        adjustColumnWidths();
        
        // adjust row heights
        TableUtilities.resizeTableRows(table);
    }

    /**
     * Adjust the widths of the table columns.
     */
    private void adjustColumnWidths() {    	
        // This assumes the table has at least one column; getColumn(0) throws otherwise.
        final TableColumn col = table.getColumnModel().getColumn(0);
        col.setMaxWidth(ICON_COL_WIDTH);
        col.setMinWidth(ICON_COL_WIDTH);
        col.setResizable(false);
    }

    /**
     * Initialize the UI.
     */
    private void initUI() {
        setInstructions(LangStringResources.getString("dllr.loadsummary.multiedit.instructions"));

        // Places the reset button at grid row 0, spanning three columns, left-aligned and not
        // stretched.
        GridBagConstraints c = new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0);
        mainPanel.add(resetButton, c);

        // Gives the table's scroll pane weight 1.0 in both directions so it takes all spare space.
        c = new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                5, 10, 5, 10), 0, 0);
        JScrollPane tableJsp = new JScrollPane(table);
        
        // With both row and column selection off, clicking the table selects no cells.
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(false);
        table.getTableHeader().setReorderingAllowed(false);
        // The shared header renderer centres the column titles and hides a "." title.
        table.getTableHeader().setDefaultRenderer(tableHeaderRenderer);
        
        mainPanel.add(tableJsp, c);

        setContent(mainPanel);
    }
}
