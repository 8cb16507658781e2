/*
 * Shows a time–drawdown chart for one observation bore chosen from the aquifer model that the
 * application holds. updateList fills the combo box with the names of every user node that is not
 * a pumping bore. Pressing Graph asks the model for a flat list of alternating time and drawdown
 * values, and setupChart turns that list into axes, a series and a legend on the shared chart.
 * Until the model has both kinds of bore, paintComponent draws a centred notice. The list and the
 * PNG plugin kept from the last plot back the two export buttons, which a plot only enables in
 * application mode.
 */
import com.zendedex.nodes.agnBore;
import com.zendedex.nodes.agnNodeBase;
import com.zendedex.nodes.agnPumpBore;
import com.zendedex.nodes.agnTrace;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import lt.selmera.chart.ChartObject;
import lt.selmera.chart.Grid;
import lt.selmera.chart.SimpleChartDataModel2D;
import lt.selmera.chart.SimpleHotSpotMap;
import lt.selmera.chart.chart2D.Axis2DX;
import lt.selmera.chart.chart2D.Axis2DY;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.ConnectedSeries;
import lt.selmera.chart.chart2D.PlaneMapper2D;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.SquareMarker;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.util.PNGEncoderPlugin;
import lt.selmera.chart.view.LabeledChart;

public class agnUIGraph extends JPanel {
  /**
   * Stays true until the first successful plot; the chart panel is added to the centre only then,
   * and later plots redraw into the same chart.
   */
  private boolean _firstTime = true;
  
  private JComboBox      _obsCombo;
  private JButton        _exportTimeButton;
  private JButton        _plotTimeButton;
  private JButton        _exportImageButton;
  private Chart2D        _chart;
  private PNGEncoderPlugin _pngPlugin;
  private LabeledChart      _lc;
  private wide           _app;
  /**
   * Flat list from the last successful calculation, alternating time then drawdown; Export Data
   * reads it again and is only enabled after such a plot.
   */
  private Vector         _obsTimeVec;
  /**
   * Refers to the panel itself so the inner handler can add the chart panel and refresh it, since
   * this inside the handler is the handler.
   */
  private agnUIGraph       _me;
  
  public agnUIGraph(wide f) {
    super();

    agnTrace.debug(16, this, "agnUIGraph()");     

    _app = f;
    _me = this;
    
    _chart = new Chart2D();
    _lc = new LabeledChart(_chart);

    // add a combobox and buttons at the bottom; the graph is added above it later
    ComboHandler oh = new ComboHandler();
    _exportTimeButton = new JButton("Export Data...");
    _exportTimeButton.setToolTipText("Export time data for this Observation bore");
    _exportTimeButton.addActionListener(oh);
    _exportImageButton = new JButton("Export Image...");
    _exportImageButton.setToolTipText("Export the chart as a png image");
    _exportImageButton.addActionListener(oh);
    _obsCombo = new JComboBox();
    _plotTimeButton = new JButton("Graph");
    _obsCombo.addItemListener(oh);
    _plotTimeButton.addActionListener(oh);

    JPanel comboPanel = new JPanel();
    comboPanel.setLayout(new FlowLayout());
    comboPanel.add(_obsCombo);
    comboPanel.add(_plotTimeButton);
    comboPanel.add(_exportTimeButton);
    comboPanel.add(_exportImageButton);

    // All controls start disabled; updateList turns on the combo and Graph once there are
    // observation bores, and a successful plot turns on the exports.
    _obsCombo.setEnabled(false);
    _plotTimeButton.setEnabled(false);
    _exportTimeButton.setEnabled(false);
    _exportImageButton.setEnabled(false);

    super.setLayout(new BorderLayout());
    super.add(comboPanel, BorderLayout.SOUTH);                                  
  }

  public void paintComponent(Graphics g) { 
    super.paintComponent(g);

    agnTrace.debug(16, this, "paintComponent()");     

    Graphics2D g2d = (Graphics2D) g; 

    // A non-null message means the model lacks observation or pumping bores, and it is drawn
    // centred; with null nothing extra is drawn here.
    String s = testForBores();
    if(s != null) {
      // Half the text width, so subtracting it from the middle x centres the message; e.g. a 200
      // pixel string in a 600 pixel wide panel starts at x 200.
      int len = g2d.getFontMetrics().charsWidth(s.toCharArray(), 0, s.length())/2;
      g2d.drawString(s, this.getWidth()/2-len, this.getHeight()/2);
      return;
    } 
  }

  /**
   * Expects an even-length list of pairs, time first then drawdown, and sets the chart's objects
   * from it, so each call replaces the previous plot. Here min and max track the time (x) values,
   * while minx and maxx track the drawdown (y) values.
   */
  private void setupChart(Vector drawdownQuadList, String id) { 
    agnTrace.debug(16, this, "setupChart()");     

    Double xs[] = new Double[drawdownQuadList.size()/2];
    Double ys[] = new Double[drawdownQuadList.size()/2];
  
    // Time bounds start at 1.0 and drawdown bounds at 0.0, so the axes always include those
    // values; e.g. times 2.0 and 5.0 give an x range of 1.0 to 5.0.
    double min = 1.0;
    double max = 1.0;
    double minx = 0.0;
    double maxx = 0.0;
    int i = 0;
    int xys = 0;
    int tot = drawdownQuadList.size();
    while(i < tot) {
      xs[xys] = (Double)drawdownQuadList.get(i);

      // check for min & max
      if(max < xs[xys]) { max = xs[xys]; }
      if(min > xs[xys]) { min = xs[xys]; }

      i++;
      ys[xys] = (Double)drawdownQuadList.get(i);
      if(maxx < ys[xys]) { maxx = ys[xys]; }
      if(minx > ys[xys]) { minx = ys[xys]; }

      i++;
      xys++;
    }

    // A flat range would give an axis of zero width, so the lower bound is pulled down by one;
    // e.g. drawdowns that are all 0.0 give a range of -1.0 to 0.0.
    if(minx == maxx) minx -= 1.0;
    if(max == min) min -= 1.0;
    agnTrace.debug(3, this, "setupChart(): minX="+min+", maxX="+max+", minY="+minx+", maxY="+maxx);     

    MathAxisMapper xMapper = new MathAxisMapper(min, max);
    MathAxisMapper yMapper = new MathAxisMapper(minx, maxx);

    // use default Axis styles
    Axis2DX xAxis = new Axis2DX(xMapper);
    xAxis.setTitle("Time [T]");  
    xAxis.setTitlePosition(1);

    Axis2DY yAxis = new Axis2DY(yMapper); 
    yAxis.setTitle("Drawdown [L]");

    yAxis.setTitlePosition(1);

    // setup data model 
    SimpleChartDataModel2D cml = new SimpleChartDataModel2D(xs, ys);

    // setup series 
    ConnectedSeries ser = new ConnectedSeries(cml, xAxis, yAxis);
    ser.showMarkers(new SquareMarker());
    ser.style.setStroke(new BasicStroke(1.5f));
    // Names the series after the bore, matching the chart title set below.
    ser.setName(id);

    // plane mapper
    PlaneMapper2D pm = new PlaneMapper2D();               

    // setup grid
    Grid grid = new Grid(pm, null, yMapper);

    // set up the chart
    ChartObject chartObjs[] = new ChartObject[]{grid, ser, xAxis, yAxis};
    _chart.setObjects(chartObjs);
    _chart.setXAxis(xAxis);
    _chart.setYAxis(yAxis);

    // A new PNG plugin is attached for each plot and kept in _pngPlugin, which Export Image uses
    // to write the current chart.
    _pngPlugin = new PNGEncoderPlugin(_chart);
    _chart.addPlugin(_pngPlugin);  

    _lc.setTitle("Time Drawdown for "+id);

    // add a legend
    Legend lgd = new Legend(_chart);
    lgd.style.setFont("legend", new java.awt.Font("dialog", java.awt.Font.PLAIN, 8));
    lgd.setBorder(3);
    
    _lc.setRightView(lgd, 80); 
  }

  /**
   * Returns the notice to show, or null when the model holds a selected observation bore and at
   * least one pumping bore. An observation bore only counts if the combo selection matches it, so
   * an empty or unselected combo also yields the observation message.
   */
  private String testForBores() {
    agnTrace.debug(16, this, "testForBores()");     

    String s = null;

    agnNodeBase n = null;
    if(_app._am != null) {
      n = getObsNode();
    }

    if(_app._am == null || n == null) {
      s = "Requires one or more observation bores... ";
      return s;
    }     

    if(!hasPumpBore()) {
      s = "Requires one or more pumping bores... ";
      return s;
    }     

    return s;
  }

  /**
   * Counts only non-pumping nodes so the count lines up with the combo positions filled by
   * updateList; e.g. nodes pump, obsA, pump, obsB with index 1 selected return obsB. With no
   * selection the index is -1, nothing matches and null is returned.
   */
  private agnNodeBase getObsNode() {
    agnTrace.debug(16, this, "getObsNode()");     

    int cnt = 0;

    // get the observation bore in the user vector which is selected in the combo box
    for(int i = 0; i < _app._am.size(); i++) { 

      if(_app._am.getUserNode(i) instanceof agnPumpBore) {
        continue;
      }   

      if(cnt++ == getSelectedIndex()) {
        return _app._am.getUserNode(i);
      }
    }
    return null;
  }

  private boolean hasPumpBore() {
    agnTrace.debug(16, this, "hasPumpBore()");     

    for(int i = 0; i < _app._am.size(); i++) { 
      if(_app._am.getUserNode(i) instanceof agnPumpBore) {
        return true;
      }
    }

    return false;
  }                                            

  /**
   * Rebuilds the combo from the model in node order, skipping pumping bores, which keeps combo
   * indexes aligned with the counting in getObsNode and getSelectedObsBore.
   */
  public void updateList() {
    agnTrace.debug(16, this, "updateList()");     

    // clear the list
    _obsCombo.removeAllItems();

    if(_app._am != null && !_app._am.isEmpty()) {
      for(int i = 0; i < _app._am.size(); i++) { 
        if(_app._am.getUserNode(i) instanceof agnPumpBore) {
          continue;
        }   
        _obsCombo.addItem(_app._am.getUserNode(i).getName());
      }
    } 

    // Graph is only usable when there is something to pick; the export buttons are left as they
    // are.
    if(_obsCombo.getItemCount() == 0)
    {
       _obsCombo.setEnabled(false);
       _plotTimeButton.setEnabled(false);
    }
    else
    {
      _obsCombo.setEnabled(true);
      _plotTimeButton.setEnabled(true);
    }  
  }

  public int getSelectedIndex() {
    agnTrace.debug(16, this, "getSelectedIndex()");     

    return _obsCombo.getSelectedIndex();
  }

  /**
   * Uses the same index-to-node mapping as getObsNode, but also returns null for a missing or
   * empty model.
   */
  public agnNodeBase getSelectedObsBore() {
    agnTrace.debug(16, this, "getSelectedObsBore()");     

    int i, j = 0;

    int sel = getSelectedIndex();

    if(_app._am != null && !_app._am.isEmpty()) {
      // get the observation bore in the user vector which is the selected bore
      for(i = 0; i < _app._am.size(); i++) { 

        if(_app._am.getUserNode(i) instanceof agnPumpBore) {
          continue;
        }      

        if(j++ == sel) {
          return _app._am.getUserNode(i);
        }
      }
      return null;
    }
    return null;
  }

  private class ComboHandler implements ItemListener, ActionListener {  
    public void itemStateChanged(ItemEvent e) {
        // Any change of selection allows a new plot; in application mode the exports are switched
        // off because they still hold the previous bore's data and image.
        _plotTimeButton.setEnabled(true);
        if(_app.isApplication()) {
          _exportTimeButton.setEnabled(false);
          _exportImageButton.setEnabled(false);
        }
    }

    public void actionPerformed(ActionEvent e) {
      if(e.getSource() == _plotTimeButton) {
        agnNodeBase n = getSelectedObsBore();
        if(n != null) {

          // show the wait cursor
          setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

          // calculate the time drawdown data for the selected bore

          if((_obsTimeVec = _app._am.calculateTime(n, _app.getIter())) != null) {
            setupChart(_obsTimeVec, ((agnBore)n).getName());
            // The chart panel wraps _lc and is added only once; later plots change the chart it
            // already shows, and updateUI refreshes the layout.
            if(_firstTime) {
              agnTrace.debug(16, this, "actionPerformed(): adding chart panel");
              JChartPanel cp = new JChartPanel(_lc);                                               
              cp.setHotSpotMap(new SimpleHotSpotMap());
              _me.add(cp, BorderLayout.CENTER);
              _firstTime = false;
            }
            _me.updateUI();
            // Graph stays off until the selection changes again, so the same bore is not
            // recalculated.
            _plotTimeButton.setEnabled(false);
            if(_app.isApplication()) {
              _exportTimeButton.setEnabled(true);
              _exportImageButton.setEnabled(true);
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          } else {
            // set the cursor back to default
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(null, "A pumping time greater than 0 days is required", "OE", JOptionPane.ERROR_MESSAGE);
          }          
        } else {
          JOptionPane.showMessageDialog(null, "Couldn't locate the observation bore", "OE", JOptionPane.ERROR_MESSAGE);
        }
      } else if(e.getSource() == _exportTimeButton) {
        String s = "Time[T], Drawdown[L]\n";
        for(int i = 0; i < _obsTimeVec.size(); i++) { 
          s += ((Double)_obsTimeVec.get(i++)).toString() + ", "; 
          s += ((Double)_obsTimeVec.get(i)).toString() + "\n"; 
        }
        _app.writeFile(s);
      } else if(e.getSource() == _exportImageButton) {
        String fn = _app.getFileName();
        // A null name from getFileName skips the export.
        if(fn != null) {
          try {
            // Writes the chart held by the latest PNG plugin, which is the last plotted bore.
            _pngPlugin.generateImageFile(new BufferedOutputStream(new FileOutputStream(new File(fn))));
          } catch(IOException ioe) {
            JOptionPane.showMessageDialog(_app, "Error opening file "+fn, "OE", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    }
  }
}
