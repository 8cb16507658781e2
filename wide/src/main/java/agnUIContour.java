import com.zendedex.drawdown.agnUtils;
import com.zendedex.nodes.agnNodeBase;
import com.zendedex.nodes.agnTrace;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import lt.selmera.chart.ChartObject;
import lt.selmera.chart.NormalizedMatrix;
import lt.selmera.chart.PlaneMapper;
import lt.selmera.chart.chart2D.Axis2DX;
import lt.selmera.chart.chart2D.Axis2DY;
import lt.selmera.chart.chart2D.BoxZoomer;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.ContourMap;
import lt.selmera.chart.chart2D.PlaneMapper2D;
import lt.selmera.chart.chart2D.ScrollableAxis2DX;
import lt.selmera.chart.chart2D.ScrollableAxis2DY;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.legend.LegendBoxSymbol;
import lt.selmera.chart.mapper.ScrollableMathAxisMapper;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.util.PNGEncoderPlugin;
import lt.selmera.chart.view.LabeledChart;

/**
*
* Displays the result of the simulation as a contour graph.
*
*/
public class agnUIContour extends JPanel
{
  //this memeber is the access point to the system, through it we
  //can access the agnAquiferManager, which holds the simulation,
  //and the system settings
  private wide _app;

  //the parent text panel
  private agnUIText _parent;

  //have a member to hold the value for the current timestep
  //change this value to change the result this control panel is displaying
  private int _timeStep;

  //java chart variables
  private boolean _isFirstRun;
  private double _minZ;
  private double _maxZ;
  private JSlider _slider;
  private JLabel _value;
  private JCheckBox _cbZFrame;
  private Chart2D _chart;
  private LabeledChart _topChart;
  private ContourMapWithLegend _contourMap;
  private ScrollableMathAxisMapper _yMapper;
  private ScrollableMathAxisMapper _xMapper;
  private Legend _legend;
  private JButton _exportImageButton;
  private PNGEncoderPlugin _pngPlugin;

  //////////////////////////////////////////////////////////////////////

  /**
  *
  * Constructs a new contour panel.
  *
  */
  public agnUIContour(wide app, agnUIText text)
  {
    agnTrace.debug(16,this,"agnUIContour()");
    _app = app;
    _parent = text;

    //create the core chart objects
    _chart = new Chart2D();
    _legend = new Legend();

    _isFirstRun = true;
    _timeStep = 1;

    //create the labels
    JLabel timeLabel     = new JLabel("Time [t]: ");
    _value               = new JLabel("unknown");

    //var to enable menu callback functionallity
    MenuHandler menu = new MenuHandler();
    
    //need to create a JCheckBox to determine if the z axis changes with time
    //setup a listener and set it to false at first
    _cbZFrame = new JCheckBox("Static Axis");
    _cbZFrame.addItemListener(menu);
    _cbZFrame.setToolTipText("Set the drawdown axis to maximum limit for this simulation");
    _cbZFrame.setSelected(false);
    _cbZFrame.setVisible(false);

    //button to allow exporting of image
    _exportImageButton = new JButton("Export Image...");
    _exportImageButton.setToolTipText("Export the chart as a png image");
    _exportImageButton.addActionListener(menu);

    //create a grid for the time label and value
    BorderFactory.createEmptyBorder(10, 10, 10, 10);
    JPanel labelGrid = new JPanel();
    labelGrid.setLayout(new GridLayout(0,2,0,0));
    labelGrid.add(timeLabel);
    labelGrid.add(_value);

    //create the time slider
    _slider = new JSlider(JSlider.HORIZONTAL, 1, 100, 1);
    _slider.setMajorTickSpacing(5);
    _slider.setPaintTicks(false);
    _slider.setEnabled(true);

    //add a listener for the sliders state
    ChangeListener listener = new ChangeListener()
    {
      public void stateChanged(ChangeEvent event)
      {
        _timeStep = _slider.getValue();
        repaint();
      }
    };
    _slider.addChangeListener(listener);

    //create a grid for the slider view
    JPanel sliderGrid = new JPanel();
    sliderGrid.setLayout(new GridLayout(0,2,0,0));
    sliderGrid.add(_slider);
    sliderGrid.add(labelGrid);

    //put the export button in a flow panel
    JPanel exportGrid = new JPanel();
    exportGrid.setLayout(new FlowLayout());
    exportGrid.add(_exportImageButton);

    //put the static axis in a flow panel
    JPanel staticAxis = new JPanel();
    staticAxis.setLayout(new FlowLayout());
    staticAxis.add(_cbZFrame);

    //put the static axis and export image in a grid
    JPanel buttonGrid = new JPanel();
    buttonGrid.setLayout(new GridLayout(0,2,0,0));
    buttonGrid.add(staticAxis);
    buttonGrid.add(exportGrid);

    //put the controls and status in another grid
    JPanel controlGrid = new JPanel();
    controlGrid.setLayout(new BorderLayout());
    controlGrid.add(sliderGrid, BorderLayout.CENTER);
    controlGrid.add(buttonGrid, BorderLayout.EAST);

    //make sure the buttons are disabled if were not in application mode
    if( !_app.isApplication() )
      _exportImageButton.setEnabled(false);

    //setup the layout
    super.setLayout(new BorderLayout());
    super.add(controlGrid,BorderLayout.SOUTH);
  }

  //////////////////////////////////////////////////////////////////////

  /**
  *
  * Sets up the slider and chart for a simulation.
  *
  */
  public void update()
  {
    agnTrace.debug(16,this,"update()");
    //make sure we have some data to work with
    if( _app._am != null )
    {
      //set the slider to the max time
      _slider.setMaximum((int)_app._am.getTMax());
      
      //setup chart
      setupContourChart(_timeStep);
    }

    //add the chart panel on the first run
    if( _isFirstRun )
    {
      agnTrace.debug(3,this,"first run detected, setting up chart panel");
      JChartPanel chartPanel = new JChartPanel(_topChart);
      super.add(chartPanel,BorderLayout.CENTER);
      _isFirstRun = false;
    }
  }

  //////////////////////////////////////////////////////////////////////

  /**
  *
  * Paint the contour map.
  *
  */
  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    agnTrace.debug(16,this,"paintComponent()");

    //the contour map is rebuilt with a new observation matrix
    //for the current time step on every repaint

    //setup a new observation matrix
    int rows = _app._am.getRows()+1;
    int cols = _app._am.getCols()+1;

    //update the contour map
    agnTrace.debug(3,this,"setting up contour map...");

    _chart.removeObject(_contourMap);
    _contourMap = new ContourMapWithLegend(this, new PlaneMapper2D(), createObsMatrix(_timeStep,rows,cols));
    _contourMap.setRealRange(_minZ, _maxZ, 10);  // 10 contours from min to max
    _contourMap.setContourCount (10);
    _contourMap.setAxis(_xMapper, _yMapper);

    //we need to add the object to the chart so that it can be associated with
    //the x and y axis

    //using the same palette from the map we can now populate the legend
    _chart.addObject(_contourMap);
    _legend.removeAllEntries();
    _legend.addEntries(_contourMap.createLegendEntries());
    _topChart.setRightView(_legend);

    //update the title
    agnTrace.debug(16,this,"paintComponent(): timestep=" + _timeStep);
    _topChart.setTitle("Calculated Drawdown [Time = " + _timeStep + "]");
  }

  //////////////////////////////////////////////////////////////////////

  /**
  *
  * Create an observation matrix based on the values from the simulation.
  *
  */
  private NormalizedMatrix createObsMatrix(int time, int rows, int cols)
  {
    agnTrace.debug(16,this,"createObsMatrix(), time=" + time + ", rows=" + rows + ", columns=" + cols);

    //create the normalized matrix to pass our data to the charting library
    NormalizedMatrix oMatrix = new NormalizedMatrix(cols, rows);

    //start and setup some variables
    //get an array of nodes
    agnNodeBase[] nodes = _app._am.getNodeArray();

    //index of the next node to read
    int nodeIndex = 0;

    //now populate the matrix from the nodes
    _minZ = 0;
    _maxZ = 0;
    for(int r = 0; r < oMatrix.resolutionY; r++)
      for(int c = 0; c < oMatrix.resolutionX; c++)
      {
        oMatrix.z[c][r] = _app._am.calculateTime(time, nodes[nodeIndex++], _app.getIter());

        //check to see if we need to get the minimum and maximum values
        if( !_cbZFrame.isSelected() )
        {
          //we need to set the axis using the current time step
          if( _minZ > oMatrix.z[c][r] ) _minZ = oMatrix.z[c][r];
          if( _maxZ < oMatrix.z[c][r] ) _maxZ = oMatrix.z[c][r];
        }
      }

    //have a variable to control if the axis changes with each time step
    //if true then we get the maximum and minimum values from the wide class
    //else (false by default) then we calculate the appropriate max and min while plotting
    if( _cbZFrame.isSelected() )
    {
      _minZ = _app.getMinZ();
      _maxZ = _app.getMaxZ();
    }

    //shift the z axis up if both points are equal
    if( _maxZ == _minZ) _maxZ += 10;

    //smooth the matrix and normalize it over the range the legend shows
    oMatrix.soften5x5();
    oMatrix.normalize(_minZ, _maxZ);

    //update the display
    _value.setText(String.valueOf(time));
    return oMatrix;
  }

  //////////////////////////////////////////////////////////////////////

  /**
  *
  * Setup the ContourMap graph based on the values
  * from the wide class.
  *
  */
  private void setupContourChart(int time)
  {
    agnTrace.debug(16,this,"setupContourChart(), time=" + time);

    //start and setup some variables
    //get an array of nodes
    agnNodeBase[] nodes = _app._am.getNodeArray();

    //we need to get the maximum and minimum values from the node array
    double maxX = nodes[0].getX();
    double minX = nodes[0].getX();
    double maxY = nodes[0].getY();
    double minY = nodes[0].getY();
    for( int i = 1; i < nodes.length; i++ )
    {
      //deal with x
      if( maxX < nodes[i].getX() ) maxX = nodes[i].getX();
      if( minX > nodes[i].getX() ) minX = nodes[i].getX();

      //deal with y
      if( maxY < nodes[i].getY() ) maxY = nodes[i].getY();
      if( minY > nodes[i].getY() ) minY = nodes[i].getY();
    }

    //create the axis mappers
    agnTrace.debug(3,this,"minX=" + minX + ", maxX=" + maxX);
    agnTrace.debug(3,this,"minY=" + minY + ", maxY=" + maxY);
    _yMapper = new ScrollableMathAxisMapper(minY, maxY);
    _xMapper = new ScrollableMathAxisMapper(minX, maxX);

    //set the x and y ranges
    _xMapper.getViewRange().setRange(0,1);
    _yMapper.getViewRange().setRange(0,1);

    // Add the axes for the plot and overview
    Axis2DX xAxis = new ScrollableAxis2DX(_xMapper);
    Axis2DY yAxis = new ScrollableAxis2DY(_yMapper);
    Axis2DY rAxis = new Axis2DY(_yMapper);
    xAxis.setTitle("Easting");
    xAxis.setTitlePosition(1);
    yAxis.setTitle("Northing");
    yAxis.setTitlePosition(1);

    //setup a new observation matrix
    int rows = _app._am.getRows()+1;
    int cols = _app._am.getCols()+1;
    agnTrace.debug(3,this,"rows=" + rows + ", columns=" + cols + ", length=" + nodes.length );

    //update the contour map
    agnTrace.debug(3,this,"setting up contour map...");

    _contourMap = new ContourMapWithLegend(this, new PlaneMapper2D(), createObsMatrix(time,rows,cols));
    _contourMap.setRealRange(_minZ, _maxZ, 10);  // 10 contours from min to max
    _contourMap.setContourCount (10);
    _contourMap.setAxis(_xMapper, _yMapper);

    //add the box zoom plugin to the chart
    BoxZoomer zp = new BoxZoomer(_xMapper,_yMapper);
    zp.enableDigitization(xAxis, null);
    _chart.addPlugin(zp);

    agnTrace.debug(3,this,"setting up chart attributes...");
    _chart.reset();
    _chart.setObjects(new ChartObject[]{_contourMap,xAxis,yAxis,rAxis});
    _chart.setLeftYAxis(yAxis);
    _chart.setRightYAxis(rAxis);
    _chart.setXAxis(xAxis);

    //set the export image plugin
    _pngPlugin = new PNGEncoderPlugin(_chart);
    _chart.addPlugin(_pngPlugin);

    //using the same palette from the map we can now populate the legend
    _legend.addEntries(_contourMap.createLegendEntries());

    //put the chart and the legend in the labeled chart, made once as the chart panel keeps it
    if( _topChart == null )
      _topChart = new LabeledChart(_chart);
    _topChart.setRightView(_legend);
    _topChart.setTitle("Calculated Drawdown [Time = " + time + "]");
  }

  //////////////////////////////////////////////////////////////////////

  /**
  *
  * Handle contour panel control events.
  *
  */
  private class MenuHandler implements ActionListener, ItemListener
  {
    /**
    *
    * Event generated from the export image button.
    *
    */
    public void actionPerformed(ActionEvent event)
    {
      //see the control that generated this call
      if( event.getSource() == _exportImageButton )
      {
        //we basically getting the filename from the app and telling it we need to save a file
        //the app get the file name and performs error checking, this if statment just prevents
        //us from attempting to write to a null file
        String fileName = _app.getFileName();
        if( fileName != null )
        {
          try
          {
            _pngPlugin.generateImageFile(new BufferedOutputStream(new FileOutputStream(new File(fileName))));
          }
          catch(IOException e)
          {
            JOptionPane.showMessageDialog(_app, "Error opening file " + fileName, "OE", JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    }

    /**
    *
    * Event generated from the static axis check box.
    *
    */
    public void itemStateChanged(ItemEvent event)
    {
      if( event.getSource() == _cbZFrame )
      {
        //we just want to update ourself when this is called
        repaint();
      }
    }
  }

  //////////////////////////////////////////////////////////////////////

  /**
  *
  * This class extends ContourMap to create legend entries
  * from the palette and the real value range of the map.
  *
  */
  private static class ContourMapWithLegend extends ContourMap
  {
    //the panel that owns this map
    private final agnUIContour owner;

    // state
    private double rangeMin;
    private double rangeMax;
    private double rangeStep;

    public ContourMapWithLegend(agnUIContour contour, PlaneMapper mapper, NormalizedMatrix data)
    {
      super(mapper, data);
      owner = contour;
      rangeStep = 1;
      agnTrace.debug(16,this,"ContourMapWithLegend()");
    }

    public double setRealRange(double min, double max, double step)
    {
      agnTrace.debug(16,this,"setRealRange(), min=" + min + ", max=" + max + ", step=" + step);
      rangeMin  = min;
      rangeMax  = max;
      rangeStep = Math.abs (rangeMax - rangeMin) / step;
      if( rangeStep == 0 ) rangeStep++;
      return rangeStep;
    }

    public Legend.Entry[] createLegendEntries ()
    {
      //we create the legend entries using the range settings.
      agnTrace.debug(16,this,"createLegendEntries()");
      agnTrace.debug(3,this,"  min=" + rangeMin + ", max=" + rangeMax +", step=" + rangeStep);
      Legend.Entry[] entries = new Legend.Entry[(int) (Math.abs(rangeMax - rangeMin) / rangeStep + 1)];
      for( int i=0; i<entries.length; i++ )
      {
        LegendBoxSymbol symbol = new LegendBoxSymbol(palette[i]);
        String name = "" + agnUtils.toString(rangeMin + i*rangeStep, owner._app._am.getSigFigures());
        entries[i] = new Legend.Entry(name, symbol);
      }      
      return entries;
    }
  }
}
