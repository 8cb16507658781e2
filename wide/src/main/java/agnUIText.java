/*
 * Shows the aquifer manager's drawdown results in five tabs: a general text summary, a node table,
 * a time series graph, a contour chart and a surface chart. The table model builds its rows from
 * the manager's user list and node array, and each time a cell is read it recomputes that node's
 * drawdown at the slider's time step. update() sets the slider range from the manager, stores
 * drawdowns at the maximum time, then refreshes every tab. The shared _timeStep links the slider,
 * the table and the XYZ export.
 */
import com.zendedex.nodes.agnNodeBase;
import com.zendedex.nodes.agnPumpBore;
import com.zendedex.nodes.agnTrace;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

public class agnUIText extends JPanel
{
  /**
   * Owning application; the table model reaches the aquifer manager through it, and that manager
   * stays null until one is loaded.
   */
  wide _app;
  private JTextArea _generalTa;
  private JTable _xyzTable;
  private JSlider _slider;
  private JLabel _label;
  private JLabel _value;
  private JButton _exportXYZButton;
  private JButton _exportPostButton;
  private JTabbedPane _tabbedPane;
  /**
   * Time step chosen on the slider, used by the table rows and the XYZ export; it starts at 1 like
   * the slider.
   */
  int _timeStep;
  private Vector _obsTimeVec;
  private agnUIGraph _graphPanel;
  private agnUIContour _contourPanel;
  private agnUISurface _surfacePanel;


  public agnUIText(wide app)
  {
    agnTrace.debug(16, this, "agnUIText()");
    _app = app;
    // Starts at 1 to match the slider's starting value.
    _timeStep = 1;

    JPanel xyzPanel, generalPanel, graphPanel;


    _generalTa = new JTextArea();

    _xyzTable = new JTable(new AbstractTableModel()
                             {
      private final String[] columnNames =
          new String[]
   {
          "Easting", "Northing", "Drawdown", "Name"};


      public int getColumnCount()
      {
        return columnNames.length;
      }


      public String getColumnName(int column)
      {
        return columnNames[column];
      }


      // Rows are the manager's size(2) entries followed by its sizeNode() entries; with no manager
      // there are no rows, so getNode is never called with a null manager.
      public int getRowCount()
      {
        if(_app._am!=null)
          return (_app._am.size(2) + _app._am.sizeNode());
        return 0;
      }


      public Object getValueAt(int row, int column)
      {
        agnNodeBase node = getNode(row);
        // A row with no node shows empty cells.
        if(node == null)
        {
          return null;
        }
        switch(column)
        {
          case 0:
            return Double.toString(node.getX());
          case 1:
            return Double.toString(node.getY());
          case 2:
            return Double.toString(node.getZ());
          case 3:
            return node.getName();
        }
        return null;
      }


      public boolean isCellEditable(int row, int col)
      {
        return false;
      }


      /**
       * @param index row of the node
       * @return the node in the index, with its drawdown at the current time step
       */
      private agnNodeBase getNode(int index)
      {
        // Rows below size(2) come from the user list, skipping pumping bores; higher rows index
        // the node array directly.
        agnNodeBase[] na = _app._am.getNodeArray();
        LinkedList ll = _app._am.getUserList();
        int size = _app._am.size(2);
        if(index < size)
        {
          // Starting at -1 lets the first non-pump node make count 0, and the loop stops once
          // count equals index. For example, with list [pump, A, B] and index 1, the pump leaves
          // count at -1, A makes it 0 and B makes it 1, so B is returned.
          int count = -1; // account for first item
          agnNodeBase node = null;
          if(ll.isEmpty())
          {
            return node;
          }
          else
          {
            // pumping bores are skipped when counting rows
            for(int i = 0; i < ll.size() && count != index; i++)
            {
              node = (agnNodeBase) ll.get(i);
              if(!(node instanceof agnPumpBore))
                count++;
            }
            // Overwrites the stored Z of the shared node object, so anything reading this node
            // later sees drawdown at the current slider step.
            node.setZ(_app._am.calculateTime(_timeStep, node, _app.getIter()));
            return node;
          }
        }
        else
        {
          // For example, with size(2) equal to 3, row 5 maps to na[2].
          agnNodeBase node = na[index - size];
          node.setZ(_app._am.calculateTime(_timeStep, node, _app.getIter()));
          return node;
        }
      } // getNode()
                             });

    _exportXYZButton = new JButton("Export Data...");
    _exportPostButton = new JButton("Export Post...");
    ComboHandler comboHandler = new ComboHandler();
    _exportXYZButton.addActionListener(comboHandler);
    _exportXYZButton.setToolTipText("Export XYZ data to a csv formatted file.");
    _exportPostButton.addActionListener(comboHandler);
    _exportPostButton.setToolTipText("Export Surfer Post file.");

    generalPanel = new JPanel();
    generalPanel.setLayout(new BorderLayout());
    generalPanel.add(new JLabel(
        "[[Name [Easting, Northing, Drawdown]] Rate*, Duration*, Starts At*]"),
        "North");
    generalPanel.add(new JScrollPane(_generalTa), "Center");
    generalPanel.add(new JLabel("* For pumping wells only"), "South");

    // slider for time
    _label = new JLabel("Time [t]: ");
    _value = new JLabel("unknown");
    JPanel labelPnl = new JPanel();
    labelPnl.setLayout(new GridLayout(0, 2, 0, 0));
    labelPnl.add(_label);
    labelPnl.add(_value);

    // The range starts as 1 to 100; update() replaces the maximum with the manager's maximum time.
    _slider = new JSlider(javax.swing.SwingConstants.HORIZONTAL,
        1,
        100, 1);
    _slider.setMajorTickSpacing(5);
    _slider.setPaintTicks(false);
    _slider.setEnabled(true);
    _slider.addChangeListener(new ChangeListener()
      {
        /**
         * Updates wells with new heights
         */
        public void stateChanged(ChangeEvent e)
        {
          // Firing a data change makes the table re-read every visible cell, which recomputes each
          // row's drawdown through getNode at the new step.
          _timeStep = _slider.getValue();
          ((AbstractTableModel) _xyzTable.getModel()).fireTableDataChanged();
          _value.setText(String.valueOf(_timeStep));
        }
      });


    JPanel sliderPnl = new JPanel();
    sliderPnl.setLayout(new GridLayout(0, 2, 0, 0));
    sliderPnl.add(_slider);
    sliderPnl.add(labelPnl);

    JPanel a_pnl = new JPanel();
    a_pnl.setLayout(new FlowLayout());
    a_pnl.add(_exportXYZButton);

    JPanel b_pnl = new JPanel();
    b_pnl.setLayout(new FlowLayout());
    b_pnl.add(_exportPostButton);

    JPanel c_pnl = new JPanel();
    c_pnl.setLayout(new GridLayout(0, 2, 10, 0));
    c_pnl.add(a_pnl);
    c_pnl.add(b_pnl);

    JPanel pnl2 = new JPanel();
    pnl2.setLayout(new BorderLayout());
    pnl2.add(sliderPnl, "Center");
    pnl2.add(c_pnl, "East");

    xyzPanel = new JPanel();
    xyzPanel.setLayout(new BorderLayout());
    xyzPanel.add(new JScrollPane(_xyzTable), "Center");
    xyzPanel.add(pnl2, "South");

    graphPanel = new JPanel();
    _graphPanel = new agnUIGraph(app);
    graphPanel.setLayout(new BorderLayout());
    graphPanel.add(_graphPanel, "Center");

    JPanel contourPanel = new JPanel();
    _contourPanel = new agnUIContour(app, this);
    contourPanel.setLayout(new BorderLayout());
    contourPanel.add(_contourPanel, "Center");

    JPanel surfacePanel = new JPanel();
    _surfacePanel = new agnUISurface(app, this);
    surfacePanel.setLayout(new BorderLayout());
    surfacePanel.add(_surfacePanel, "Center");

    // create a tabbed pane
    _tabbedPane = new JTabbedPane();
    _tabbedPane.addTab("General", null, generalPanel, 
        "Display drawdown results with well information");
    _tabbedPane.addTab("Nodes", null, xyzPanel, "XYZ formatted results");
    _tabbedPane.addTab("Time Series", null, graphPanel, 
        "Time series results for observation bores");
    _tabbedPane.addTab("Contour", null, contourPanel, "Contour Chart");
    _tabbedPane.addTab("Surface", null, surfacePanel, "Surface Chart");

    // Exports write through the application's file object, which wide.init only creates in
    // application mode, so applet mode disables both buttons.
    if(_app.isApplication())
    {
      _exportXYZButton.setEnabled(true);
      _exportPostButton.setEnabled(true);
    }
    else
    {
      _exportXYZButton.setEnabled(false);
      _exportPostButton.setEnabled(false);
    }

    setLayout(new BorderLayout());
    add(_tabbedPane, "Center");

  } // agnUIText()


  /**
   * Only the time series graph takes a list refresh; wide.repaint calls this after map changes.
   */
  public void updateList()
  {
    agnTrace.debug(16, this, "updateList()");
    _graphPanel.updateList();
  }


  /**
   * Runs after a calculation, refreshing all tabs in turn; the manager's Z values must be set
   * before the General text is built.
   */
  public void update()
  {
    agnTrace.debug(16, this, "update()");
    if(_app._am != null) {
      // Casting truncates a fractional maximum time, so the slider's top value is the whole part
      // of getTMax().
      _slider.setMaximum((int) _app._am.getTMax());
      // the General text shows each bore's drawdown at the investigation time
      for(int i = 0; i < _app._am.size(); i++)
        if(!(_app._am.getUserNode(i) instanceof agnPumpBore))
          _app._am.getUserNode(i).setZ(_app._am.calculateTime((int) _app._am.getTMax(), _app._am.getUserNode(i), _app.getIter()));
    }
    // Built after the loop above, so the summary shows each non-pump bore's drawdown at the
    // maximum time rather than at the slider step.
    _generalTa.setText(_app.toStringAbbr());
    ((AbstractTableModel) _xyzTable.getModel()).fireTableDataChanged();
    this.updateList();
    _contourPanel.update();
    _surfacePanel.update();
  }


  /**
   * Shared handler for both export buttons that tells them apart by the event source; with no
   * manager loaded it does nothing.
   */
  private class ComboHandler implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      if(_app._am == null)
        return;
      if(e.getSource() == _exportXYZButton)
      {
        // Exports drawdown at the slider's current time step, not at the maximum time.
        _app.writeFile(_app._am.toFormattedXYZ(_timeStep));
      }
      else
        if(e.getSource() == _exportPostButton)
        {
          // The post export takes no time step argument.
          _app.writeFile(_app._am.toPost());
        }
    }
  }
}
