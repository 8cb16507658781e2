/*
 * Shows a non-modal dialog with two editable tables, one for pumping wells and one for observation
 * bores, plus an investigation-time field and a Done button. Both table models turn a table row
 * into a node by walking the node list from _app._am with getRowNode, sorting nodes by whether
 * they are an agnPumpBore. Edits are written straight onto those node objects. Add and Delete
 * buttons go through BoresDlgHandler, which creates NaN-filled nodes or removes the row index that
 * the selection listeners stored in _rowSelected, then refreshes which Delete buttons are enabled.
 * Done requires every cell to be non-blank and the investigation time to cover agnUtils.maxTime,
 * then stores the time with setTMax and hides the dialog.
 */
import com.zendedex.drawdown.agnUtils;
import com.zendedex.nodes.agnBore;
import com.zendedex.nodes.agnNodeBase;
import com.zendedex.nodes.agnPumpBore;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 *  The dialog box that handles pumping/observation bores list
 *
 */

public class  agnUIBoreDlg extends javax.swing.JDialog
{
    wide _app;
    JFrame _frame;
    /**
     * Kept so the inner BoresDlgHandler can hide this dialog when Done is pressed.
     */
    agnUIBoreDlg _me;

    /**
     * Index 0 is the Add button and index 1 the Delete button; initButtons and checkDisableButtons
     * only ever change the enabled state of index 1.
     */
    private JButton[] _pumpButtons;
    /**
     * Same layout as _pumpButtons: index 0 adds an observation bore, index 1 deletes the selected
     * one.
     */
    private JButton[] _obsButtons;
    private JButton _done = null;
    /**
     * Its text is parsed by checkInvestTime, may be overwritten by insertNode, and on Done becomes
     * the value passed to setTMax.
     */
    private JTextField _investigationTime;
    private JLabel _investigationTimeLabel;

    final int _numButtons = 2;
  
    // text labels
    final JLabel _pumpLabel = new JLabel("Pumping Well list"); 
    final JLabel _obsLabel = new JLabel("Observation Bore list"); 
    
    /**
     * Captured once in the constructor from getUserList. getRowNode walks it to map table rows to
     * nodes, and both setValueAt methods apply no edit while it is empty.
     */
    private LinkedList _nodeList;

    private JTable _ptable;
    private JTable _otable;

    // the currently selected row, pumpbore=0, obs=1

    private int[] _rowSelected = new int[2]; 

    public agnUIBoreDlg(JFrame frame, wide app)
    {
        // The final false makes the dialog non-modal, so the owner frame stays usable while it is
        // open.
        super(frame, "Wells/Bores", false);
        _frame = frame;
        _app = app;
        _me = this;
        _nodeList = _app._am.getUserList();
        // -1 means no row is selected in that table. Both clear methods return at once for a
        // negative row, so Delete removes nothing until a row is picked.
        _rowSelected[0] = -1;
        _rowSelected[1] = -1;
    
        JPanel bp = createBoreDialogBox();
        bp.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
 
        BoresDlgHandler bhandler = new BoresDlgHandler();
        _done = new JButton("Done");
        _done.addActionListener(bhandler);

        JLabel label = new JLabel("Investigation Time [T]");
        // The field is prefilled with the stored getTMax value, formatted by Double.toString.
        _investigationTime = new JTextField(Double.toString(_app._am.getTMax()),10);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        buttonPanel.add(label);
        buttonPanel.add(_investigationTime);
        buttonPanel.add(_done);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(bp,"Center");
        getContentPane().add(buttonPanel,"South");

        // Must run after createBoreDialogBox, because initButtons reads the button arrays and the
        // table models that method builds.
        initButtons();
        setSize(700,480);
    }

    /**
     * Builds both tables, each with its own model and its own selection listener, then hands the
     * two scroll panes and button arrays to createPane. One BoresDlgHandler instance serves all
     * four list buttons and tells them apart by the event source.
     */
    private JPanel createBoreDialogBox()
    {
        // Create buttons
        _pumpButtons = new JButton[2];
        _obsButtons = new JButton[2];
        BoresDlgHandler bthandler = new BoresDlgHandler();
        
        _pumpButtons[0] = new JButton("Add Well");
        _pumpButtons[0].addActionListener(bthandler);

        _pumpButtons[1] = new JButton("Delete Well");
        _pumpButtons[1].addActionListener(bthandler);

        _obsButtons[0] = new JButton("Add Bore");
        _obsButtons[0].addActionListener(bthandler);

        _obsButtons[1] = new JButton("Delete Bore");
        _obsButtons[1].addActionListener(bthandler);

        // set up pumping bore table model
        AgnPumpTableModel pumpTableModel = new AgnPumpTableModel(this);
    
        // Create table showing contents
        _ptable = new JTable(pumpTableModel);
        _ptable.setPreferredScrollableViewportSize(new Dimension(500, 70));
        // With single selection, the listener can take the minimum selected index as the one
        // chosen row.
        _ptable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ListSelectionModel rowSM = _ptable.getSelectionModel();
        rowSM.addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e)
                {
                    //Ignore extra messages.
                    if (e.getValueIsAdjusting()) return;
	
                    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                    // An empty selection leaves the stored index as it was. A new pick here clears
                    // the observation slot to -1, so the observation Delete button removes nothing
                    // until a row is picked in that table again.
                    if (!lsm.isSelectionEmpty()) {
                        // set selected row
                        _rowSelected[0] = lsm.getMinSelectionIndex();
                        _rowSelected[1] = -1;
                        if (_app.isDebugMode())
                        {
                            System.out.println("Row " + 
                                               _rowSelected[0] + 
                                               " is now selected.");
                        }
                    }

                }
            }
            );

        // set up observation bore table model
        AgnObsTableModel obsTableModel = 
            new AgnObsTableModel(this);
    
        // Create table showing contents
        _otable = new JTable(obsTableModel);
        _otable.setPreferredScrollableViewportSize(new Dimension(500, 70));
        _otable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rowSM = _otable.getSelectionModel();
        rowSM.addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e)
                {
                    //Ignore extra messages.
                    if (e.getValueIsAdjusting()) return;
	
                    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                    // Mirrors the pump listener: storing slot 1 resets slot 0 to -1, so only the
                    // table last clicked has a live stored row.
                    if (!lsm.isSelectionEmpty()) {
                        // set selected row
                        _rowSelected[1] = lsm.getMinSelectionIndex();
                        _rowSelected[0] = -1;
                        if (_app.isDebugMode())
                        {
                            System.out.println("Row " + 
                                               _rowSelected[1] + 
                                               " is now selected.");
                        }
                    }

                }
            }
            );

        return createPane(new JScrollPane(_ptable,
                                          JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
                          new JScrollPane(_otable,
                                          JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
                          _pumpButtons, _obsButtons);
    }


    /**
     * Stacks the two lists in a one-column GridLayout, so they share the height equally. Each list
     * puts its title on top, its button column on the right and its scrolled table in the centre.
     */
    private JPanel createPane(JScrollPane pane, JScrollPane opane,
                              JButton[] pbuttons, JButton[] obuttons) {
        // the main bore panel
        JPanel bp = new JPanel(new BorderLayout(5,5));

        // the bore lists panel (for pumpbore and obs. bore lists on top of each other)
        JPanel pplist = new JPanel(new BorderLayout(5,5));
        JPanel oplist = new JPanel(new BorderLayout(5,5));

        JPanel bplist = new JPanel(new GridLayout(0,1,10,10));
        // The button column sits inside a FlowLayout panel, so the buttons keep their preferred
        // size instead of stretching to the full height of the EAST region.
        JPanel ptpane = new JPanel(new FlowLayout());
        JPanel otpane = new JPanel(new FlowLayout());

        bplist.add(pplist);
        bplist.add(oplist);
        bp.add(bplist,BorderLayout.CENTER);
    
        // the pumping table panel
        JPanel btpane = new JPanel(new GridLayout(0,1,0,0));
        for (int i = 0; i < pbuttons.length; i++) {
            btpane.add(pbuttons[i]);

        }
        JPanel wpl_panel = new JPanel(new GridLayout(0,1,0,0));
        wpl_panel.add(new JLabel("Pumping Bores List"));
        ptpane.add(btpane);
        pplist.add(wpl_panel,BorderLayout.NORTH);
        pplist.add(ptpane, BorderLayout.EAST);
        pplist.add(pane, BorderLayout.CENTER);

        // the observation table panel
        JPanel boptpane = new JPanel(new GridLayout(0,1,0,0));
        for (int i = 0; i < obuttons.length; i++) {
            boptpane.add(obuttons[i]);

        }
        JPanel owpl_panel = new JPanel(new GridLayout(0,1,0,0));
        owpl_panel.add(new JLabel("Observation Bores List"));
        otpane.add(boptpane);
        oplist.add(owpl_panel,BorderLayout.NORTH);
        oplist.add(otpane, BorderLayout.EAST);
        oplist.add(opane, BorderLayout.CENTER);

        return bp;

    }

    // init button states
    public void initButtons()
    {
        // When there are no nodes at all, both Delete buttons are disabled directly; otherwise the
        // row count of each table decides.
        if (_app._am.isEmpty())
        {
            _pumpButtons[1].setEnabled(false);
            _obsButtons[1].setEnabled(false);
        } else
        {
            // set the states of the buttons
            checkDisableButtons();
        }
    }

    // check if buttons need to be disabled
    private void checkDisableButtons()
    {
        // A Delete button is enabled only when its table has at least one row. The Add buttons are
        // never disabled by this method.
        if (((AgnPumpTableModel)_ptable.getModel()).getRowCount() > 0)
        {
            _pumpButtons[1].setEnabled(true);
        } else
        {
            _pumpButtons[1].setEnabled(false);
        }

        if (((AgnObsTableModel)_otable.getModel()).getRowCount() > 0)
        {
            _obsButtons[1].setEnabled(true);
        } else
        {
            _obsButtons[1].setEnabled(false);
        }

    }

    // check if the investigation time covers the maximum pumping period
    private boolean checkInvestTime()
    {
 
        // Returns true only when the field parses as a double at least as large as
        // agnUtils.maxTime over the user list. For example, with maxTime 10 the text "12" gives
        // true, while "8" or "abc" give false.
        double endTime = agnUtils.maxTime(_app._am.getUserList());
        double tMax;
        try
        {
            tMax = Double.parseDouble(_investigationTime.getText()); 
        } catch (NumberFormatException nfe)
        {
            return false;
        }

        return endTime <= tMax;

    }

    // insert a new Node into the NodeList
    public boolean insertNode(agnNodeBase an)
    {
        boolean ret = false;
        // Pump bores go to the pump model and every other node goes to the observation model. The
        // returned flag is that model's addNode result: always true for a pump bore, and false
        // when the observation model rejects the node.
        if (an instanceof agnPumpBore)
        {
            // check the Investigation time has been reset in the text field
            if (! checkInvestTime())
            {
               // If the field is unparseable or below the overall end time, it is replaced by this
               // bore's time plus delay. For example, time 5 and delay 2 set the text to "7.0".
               // setTMax is not called here; that happens only on Done.
               _investigationTime.setText(Double.toString(((agnPumpBore)an).getTime()+((agnPumpBore)an).getDelay()));
            }
            ret = ((AgnPumpTableModel)_ptable.getModel()).addNode(an);
        } else
        {
            ret = ((AgnObsTableModel)_otable.getModel()).addNode(an);
        }
        checkDisableButtons();

        return ret;
    }

    // table model for the pumping bores
	private static class AgnPumpTableModel extends AbstractTableModel 
    {
        /**
         * A static nested model that reaches the dialog's private fields and getRowNode through
         * this reference.
         */
        private final agnUIBoreDlg dlg;

	    final String[] columnNames = {
            "Name", "Easting", "Northing", "Rate", "Duration", "Start At", "Well Radius"};


	    final String blank = "";
	
        private AgnPumpTableModel(final agnUIBoreDlg dlg) {

            this.dlg = dlg;
        }
	
	    public int getColumnCount() {
            // All seven columns appear only when getType() returns 2. Otherwise the count is six,
            // so the last name, Well Radius, and case 6 of getValueAt and setValueAt are not
            // offered to the table.
            if (dlg._app._am.getAP().getType() == 2)
                return columnNames.length;
            else
                // no radius field for other aquifer types
                return (columnNames.length - 1);
	    }
	
	    public int getRowCount() {
            // The row count comes from _am.size(1). Each row index is then resolved to a node
            // through getRowNode with type 1.
            return dlg._app._am.size(1);
	    }
	
	    public String getColumnName(int col) {
            return columnNames[col];
	    }
	
	    public Object getValueAt(int row, int col) { 

            // the node
            agnNodeBase an = dlg.getRowNode(1, row);

            // leave empty if empty
            switch (col)
            {
                case 0:
                    return an.getName();
                case 1:
                {
                    // easting
                    String x = Double.toString(an.getX());
                    // Double.toString gives the text "NaN" for NaN, so unset values, such as those
                    // of a freshly added well, appear as empty cells. checkTableData later rejects
                    // exactly those empty cells.
                    if (! x.equals("NaN"))
                    {
                        // have value
                        return x;
                    } else
                    {
                        return blank;
                    }
                }
                case 2:
                {
                    // northing
                    String y = Double.toString(an.getY());
                    if (! y.equals("NaN"))
                    {
                        // have value
                        return Double.toString(an.getY());
                    } else
                    {
                        return blank;
                    }
                }
                case 3:
                {
                    // rate
                    String q = Double.toString(((agnPumpBore)an).getQ());
                    if (! q.equals("NaN"))
                    {
                        // have value
                        return Double.toString(((agnPumpBore)an).getQ());
                    } else
                    {
                        return blank;
                    }
                }
                case 4:
                {
                    // duration
                    String t = Double.toString(((agnPumpBore)an).getTime());
                    if (! t.equals("NaN"))
                    {
                        // have value
                        return Double.toString(((agnPumpBore)an).getTime());
                    } else
                    {
                        return blank;
                    }
                }
                case 5:
                {
                    // start at
                    String d = Double.toString(((agnPumpBore)an).getDelay());
                    if (! d.equals("NaN"))
                    {
                        // have value
                        return Double.toString(((agnPumpBore)an).getDelay());
                    } else
                    {
                        return blank;
                    }
                }
                case 6:
                {
                    // bore radius
                    String r = Double.toString(((agnPumpBore)an).getRadius());
                    if (! r.equals("NaN"))
                    {
                        // have value
                        return Double.toString(((agnPumpBore)an).getRadius());
                    } else
                    {
                        return blank;
                    }
                }
                default:
                    return null;
            }

	    }
	
	    public Class getColumnClass(int c)
        {
            // The class is taken from the value in row 0, so each column's class follows what
            // getValueAt returns for the first pump row. That is a String for every numeric
            // column.
            return getValueAt(0, c).getClass();
	    }
	
	    // all cells are editable
	    public boolean isCellEditable(int row, int col)
        {
            return true;
	    }
	
	    public void setValueAt(Object value, int row, int col)
        {		
            // debug stuff
            if (dlg._app.isDebugMode())
            {
                System.out.println("Setting value at " + row + "," + col
                                   + " to " + value
                                   + " (an instance of "
                                   + value.getClass() + ")");
            }

            // Edits are dropped while the shared list is empty, because getRowNode would then
            // return null.
            if (dlg._nodeList.isEmpty()) return;

            // the node
            agnNodeBase an = dlg.getRowNode(1, row);

            // change the entry in the node list
            switch (col)
            {
                case 0:
                    // name
                    an.setName((String)value);
                    break;
                case 1:
                    // easting
                    if (dlg.checkDouble((String)value))
                    {
                        // A value that fails checkDouble leaves the node unchanged, since
                        // checkDouble has already shown the error dialog. After a valid easting or
                        // northing edit, compareNodes is called with the edited pump node.
                        an.setX(Double.parseDouble((String)value));
                        dlg._app._am.compareNodes(an);
                    }
                    break;
                case 2:
                    // northing
                    if (dlg.checkDouble((String)value))
                    {
                        an.setY(Double.parseDouble((String)value));
                        dlg._app._am.compareNodes(an);
                    }
                    break;
                case 3:
                    // flow rate
                    if (dlg.checkDouble((String)value))
                    {
                        ((agnPumpBore)an).setQ(Double.parseDouble((String)value));
                        // The warning appears only when getSCutoff() is exactly 0.0 and the new
                        // rate is below zero. The negative rate has already been stored either
                        // way.
                        if (dlg._app._am.getSCutoff() == 0.0 &&
                            Double.parseDouble((String)value) < 0.0)
                        {
                            // have negative pump rates
                            JOptionPane.showMessageDialog(dlg._frame,
                                                          "You have entered a negative pump rate. \n"+
                                                          "Ensure that the Recovery Limit [Edit | Preference]\n"+
                                                          "is set to a value greater than 0.0",
                                                          "OE",
                                                          JOptionPane.WARNING_MESSAGE);  
                        }
                    }
                    break;
                case 4:
                    // duration
                    if (dlg.checkDouble((String)value))
                    {
                        ((agnPumpBore)an).setTime(Double.parseDouble((String)value));
                    }
                    break;
                case 5:
                    // start at <time>
                    if (dlg.checkDouble((String)value))
                    {
                        ((agnPumpBore)an).setDelay(Double.parseDouble((String)value));
                    }
                    break;
                case 6:
                    // well radius
                    if (dlg.checkDouble((String)value))
                    {
                        ((agnPumpBore)an).setRadius(Double.parseDouble((String)value));
                    }
                    break;
                default:
                    break;
            }

            // This fires even when the input was rejected, so the cell redraws from the node and
            // shows the unchanged value again.
            fireTableCellUpdated(row, col);
	
            if (dlg._app.isDebugMode())
            {
                System.out.println("New value of data:");
                printDebugData();
            }
	    }

        // insert
        public synchronized boolean addNode(agnNodeBase newNode)
        {
            // The boolean from add is ignored, so pump insertion always reports true. Listeners
            // are then told that row 0 was inserted, wherever the node lands in the list, so the
            // table picks up the new row count.
            dlg._app._am.add(newNode);
            // call it to update the dislay
            fireTableRowsInserted(0,0);
            if (dlg._app.isDebugMode())
                printDebugData();

            return true;
        }

        // delete 
        public synchronized void clear(int row)
        {
            if (dlg._app.isDebugMode())
            {
                System.err.println("Clearing pump row: " + row);
            }

            // A negative row means nothing is selected, and the list is left untouched.
            if (row < 0) return;
            agnNodeBase an;
            // getRowNode returns null only for an empty list. Otherwise the node found is removed
            // through _am and the single deleted row is announced to the table.
            if ((an = dlg.getRowNode(1, row)) != null)
            {
                dlg._app._am.remove(an);
                fireTableRowsDeleted(row, row);
            }
        }

        /**
         * Overridden only to print debug data after the normal notification. Because addNode also
         * prints, an insert in debug mode prints the table twice.
         */
        public void fireTableRowsInserted(int firstRow, int lastRow)
        {
            super.fireTableRowsInserted(firstRow, lastRow);
            if (dlg._app.isDebugMode())
            {
                printDebugData();
            }
        }

        /**
         * Prints entries of the shared node list by position, for indices 0 up to this table's row
         * count.
         */
        private void printDebugData() {
            int numRows = getRowCount();
            int numCols = getColumnCount();
	
            for (int i=0; i < numRows; i++) {
                System.out.print("    row " + i + ":");
                System.out.print(((agnNodeBase)dlg._nodeList.get(i)).toString());
                System.out.println();
            }
            System.out.println("--------------------------");
        }

    }
  
    // table model for the observation bores
	private static class AgnObsTableModel extends AbstractTableModel 
    {
        /**
         * Holds the dialog so this static model can read _app, _nodeList and getRowNode.
         */
        private final agnUIBoreDlg dlg;
	    final String[] columnNames = {
            "Name", "Easting", "Northing", "Drawdown"};
	
	    final String blank = "";
	
	    private AgnObsTableModel(final agnUIBoreDlg dlg) {
            this.dlg = dlg;

	    }
	
	    public int getColumnCount() {
		    return columnNames.length;
	    }
	
	    public int getRowCount() {
            // The row count comes from _am.size(2). getRowNode with type 2 counts every node that
            // is not an agnPumpBore.
            return dlg._app._am.size(2);
	    }
	
	    public String getColumnName(int col) {
		    return columnNames[col];
	    }
	
	    public Object getValueAt(int row, int col) { 

            // the node
            agnNodeBase an = dlg.getRowNode(2, row);
            // leave empty if empty
            switch (col)
            {
                case 0:
                    return an.getName();
                case 1:
                    // easting
                    if (Double.toString(an.getX()).equals("NaN"))
                    {
                        return blank;
                    }
                    return Double.toString(an.getX());
                case 2:
                    // northing
                    if (Double.toString(an.getY()).equals("NaN"))
                    {
                        return blank;
                    }
                    return Double.toString(an.getY());
                case 3:
                    // drawdown
                    if (Double.toString(an.getZ()).equals("NaN"))
                    {
                        return blank;
                    }
                    return Double.toString(an.getZ());
                default:
                    return null;
            }

	    }
	
	    public Class getColumnClass(int c)
        {
            // As in the pump model, the class comes from the value in row 0.
            return getValueAt(0, c).getClass();
	    }
	
	    // all cells are editable
	    public boolean isCellEditable(int row, int col)
        {
            return true;
	    }
	
	    public void setValueAt(Object value, int row, int col)
        {		
            // debug stuff
            if (dlg._app.isDebugMode())
            {
                System.out.println("Setting value at " + row + "," + col
                                   + " to " + value
                                   + " (an instance of "
                                   + value.getClass() + ")");
            }

            // The same empty-list guard as the pump model, so getRowNode never hands back null
            // here.
            if (dlg._nodeList.isEmpty()) return;

            // the node
            agnNodeBase an = dlg.getRowNode(2, row);

            // change the entry in the node list
            switch (col)
            {
                case 0:
                    // name
                    an.setName((String)value);
                    break;
                // Unlike the pump table, a position edit here does not call compareNodes.
                case 1:
                    // easting
                    if (dlg.checkDouble((String)value))
                        an.setX(Double.parseDouble((String)value));
                    break;
                case 2:
                    // northing
                    if (dlg.checkDouble((String)value))
                        an.setY(Double.parseDouble((String)value));
                    break;
                case 3:
                    // drawdown
                    if (dlg.checkDouble((String)value))
                        an.setZ(Double.parseDouble((String)value));
                    break;
                default:
                    break;
            }

            // As in the pump model, this fires even for rejected input, so the old value is
            // redrawn.
            fireTableCellUpdated(row, col);
	
            if (dlg._app.isDebugMode())
            {
                System.out.println("New value of data:");
                printDebugData();
            }
	    }

        // insert
        public synchronized boolean addNode(agnNodeBase newNode)
        {
            // Insertion counts only when add returns true. On false, nothing is inserted, the
            // message shown says a second observation well at the same location is not allowed,
            // and false goes back to insertNode.
            if (dlg._app._am.add(newNode))
            {
                // call it to update the dislay
                fireTableRowsInserted(0,0);
                if (dlg._app.isDebugMode())
                {
                    printDebugData();
                }
                return true;
            } else
            {
                // error adding, only one Observation Bore allowed per location
                JOptionPane.showMessageDialog(null,
                                              "Cannot insert more than one\n"+
                                              "observation well at the same location",
                                              "OE",
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
                
        }
            
        // delete
        public synchronized void clear(int row)
        {
            if (dlg._app.isDebugMode())
            {
                System.err.println("Clearing row: " + row);
            }
            // The same guard and removal as the pump model's clear, but the row is resolved with
            // type 2.
            if (row < 0) return;
            agnNodeBase an;
            if ((an = dlg.getRowNode(2, row)) != null)
            {
                dlg._app._am.remove(an);
                fireTableRowsDeleted(row, row);
            }
        }

        public void fireTableRowsInserted(int firstRow, int lastRow)
        {
            super.fireTableRowsInserted(firstRow, lastRow);
            if (dlg._app.isDebugMode())
            {
                printDebugData();
            }
        }

        private void printDebugData() {
            int numRows = getRowCount();
            int numCols = getColumnCount();
	
            for (int i=0; i < numRows; i++) {
                System.out.print("    row " + i + ":");
                System.out.print(((agnNodeBase)dlg._nodeList.get(i)).toString());
                System.out.println();
            }
            System.out.println("--------------------------");
        }
    }

	// called to check double fields for the model
    public boolean checkDouble(String test)
    {
        try
        {
            // Parses only to validate; the caller parses the same text again to store it. Any text
            // that Double.parseDouble rejects shows the error dialog owned by _frame and returns
            // false.
            Double.parseDouble(test);
        } catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(_frame,
                                          "Invalid entry (the value must an number).",
                                          "OE",
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    // get node from the node list; type 1 = pumping bore, 2 = observation bore
    private agnNodeBase getRowNode(int type, int row)
    {
        // Walks the list while counting nodes of the wanted kind from -1, and stops as soon as
        // that count equals row. The node returned is the last one visited. For example, with the
        // list [pump, obs, pump], type 1 and row 1, the count becomes 0 at the first pump, stays 0
        // at obs and reaches 1 at the second pump, so the second pump is returned.
        agnNodeBase an = null;
        int index = -1;

        // An empty list yields null. Both clear methods test for this, and setValueAt avoids it
        // with its own isEmpty check.
        if (_nodeList.isEmpty()) return an;
       
        // search list linearly for node
        for (int ind=0; ind<_nodeList.size() && index != row; ind++)
        {
            an = (agnNodeBase)_nodeList.get(ind);
            if (type == 1 &&
                an instanceof agnPumpBore)
            {
                // looking for pump bore entry
                index++;
            } else if (type == 2 &&
                       !(an instanceof agnPumpBore))
            {
                // looking for observation bore entry
                index++;
            }
        }

        return an;

    }

    // check the pumping and observation bore list data
    // must not contain empty entries
    private boolean checkTableData()
    {

        // pumping bore data
        int prowCount = ((AgnPumpTableModel)_ptable.getModel()).getRowCount();
        // Scans every visible cell of the pump table, then of the observation table, and stops at
        // the first empty string, reporting one-based positions. For example, if the first row is
        // a just-added well, its name is filled but its easting is NaN, so the report is Row 1,
        // Col 2.
        int pcolCount = ((AgnPumpTableModel)_ptable.getModel()).getColumnCount();
        for (int i=0; i<prowCount; i++)
        {
            for (int j=0; j<pcolCount; j++)
            {
                // The cast to String holds for the numeric columns, which getValueAt always
                // returns as text.
                if (((String)((AgnPumpTableModel)_ptable.getModel()).getValueAt(i,j)).equals(""))
                {
                    JOptionPane.showMessageDialog(null,
                                                  "There is an error in the Pump Well "+
                                                  "entry at:\nRow: "+(i+1)+"\nCol: " + (j+1),
                                                  "OE",
                                                  JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }

        // observation bore data
        int orowCount = ((AgnObsTableModel)_otable.getModel()).getRowCount();
        int ocolCount = ((AgnObsTableModel)_otable.getModel()).getColumnCount();
        // Observation rows get the same check over all four columns, including Drawdown.
        for (int i=0; i<orowCount; i++)
        {
            for (int j=0; j<ocolCount; j++)
            {
                if (((String)((AgnObsTableModel)_otable.getModel()).getValueAt(i,j)).equals(""))
                {
                    JOptionPane.showMessageDialog(null,
                                                  "There is an error in the Observation Bore "+
                                                  "entry at:\nRow: "+(i+1)+"\nCol: " + (j+1),
                                                  "OE",
                                                  JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }

        return true;
    }


    // handles the button push
  	private class BoresDlgHandler implements ActionListener
    {
		public void actionPerformed(ActionEvent e)
        {
            // Buttons are matched by identity against the stored arrays and _done. New nodes start
            // with every numeric argument set to NaN, so they appear as blank cells that must be
            // filled before Done succeeds.
            if (e.getSource() == _pumpButtons[0])
            {
                // create new pumping bore and add it to the node list
                agnPumpBore pbore = new agnPumpBore(Double.NaN, Double.NaN,
                                                    "Well <n>",
                                                    Double.NaN, Double.NaN,
                                                    Double.NaN, Double.NaN);
                ((AgnPumpTableModel)_ptable.getModel()).addNode(pbore);
                // will enable if greater than 0 rows
                checkDisableButtons();
            } else if (e.getSource() == _pumpButtons[1])
            {
                ((AgnPumpTableModel)_ptable.getModel()).clear(_rowSelected[0]);
                // Resetting to -1 means a second Delete press removes nothing until another row is
                // selected.
                _rowSelected[0] = -1;
                checkDisableButtons();
            } else if (e.getSource() == _obsButtons[0])
            {
                // create new observation bore and add it to the node list
                agnBore obore = new agnBore(Double.NaN, Double.NaN,
                                            "Obs <n>");
                ((AgnObsTableModel)_otable.getModel()).addNode(obore);
                // will enable if greater than 0 rows
                checkDisableButtons();
            } else if (e.getSource() == _obsButtons[1])
            {
                ((AgnObsTableModel)_otable.getModel()).clear(_rowSelected[1]);
                // Resetting to -1 keeps a repeated Delete press from removing another observation
                // row.
                _rowSelected[1] = -1;
                checkDisableButtons();
            } else if (e.getSource() == _done)
            {

                // check table data for empty entries
                if (! checkTableData()) return;

                // check if investigation time is less than the max pumping time
                // set the investigation time from dialog if every thing is OK
                if (! checkInvestTime())
                {
                    // This is reached only after every cell is filled, because a failed
                    // checkTableData returns and leaves the dialog open. When the field is invalid
                    // or too small, TMax is set to the computed end time instead. For example, an
                    // end time of 12 with the text "10" stores 12 and shows a warning, while the
                    // field still shows "10".
                    double endTime = agnUtils.maxTime(_app._am.getUserList());
                    _app._am.setTMax(endTime);
                    JOptionPane.showMessageDialog(null,
                                                  "The investigation time must be greater or equal "+
                                                  "to the maximum pumping period.\nResetting the "+
                                                  "investigation time to " + endTime,
                                                  "OE",
                                                  JOptionPane.WARNING_MESSAGE);
                } else
                {
                    // set the investigation time
                    try
                    {
                        // This branch runs only after checkInvestTime has parsed this same text
                        // successfully.
                        _app._am.setTMax(Double.parseDouble(_investigationTime.getText()));
                    } catch (NumberFormatException nfe)
                    {
                        JOptionPane.showMessageDialog(null, "Error setting the investigation time", "OE",
                                                      JOptionPane.ERROR_MESSAGE);
                    }
                }

                // set visible as false
                _me.setVisible(false);
                // After hiding, the main window is repainted and marked dirty, whichever branch
                // set TMax.
                _app.repaint();
                _app.setDirty(true);
            }
        }
	}

}
