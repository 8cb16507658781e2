/*
 * Shows the model's computed drawdown across the node grid as a rotatable 3D surface for one
 * chosen time, built with the selmera chart library. A slider picks the time step and a checkbox
 * switches the vertical axis between the current data range and the application's fixed limits.
 * Both controls call update, which adds the chart panel once a model exists and then rebuilds
 * axes, grids, surface data, plugins and legend in setupSurfaceChart. The export button writes the
 * chart through the PNG plugin made by the latest rebuild, to a file name the application
 * supplies.
 */
import com.zendedex.nodes.agnNodeBase;
import com.zendedex.nodes.agnTrace;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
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
import lt.selmera.chart.Grid;
import lt.selmera.chart.NormalizedMatrix;
import lt.selmera.chart.chart2D.ContourMap;
import lt.selmera.chart.chart3D.Axis3D;
import lt.selmera.chart.chart3D.Axis3DX;
import lt.selmera.chart.chart3D.Axis3DY;
import lt.selmera.chart.chart3D.Axis3DZ;
import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.chart3D.ChartRotator;
import lt.selmera.chart.chart3D.ChartZoomer;
import lt.selmera.chart.chart3D.PlaneMapper3DX;
import lt.selmera.chart.chart3D.PlaneMapper3DY;
import lt.selmera.chart.chart3D.PlaneMapper3DZ;
import lt.selmera.chart.chart3D.SurfaceSeries;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.util.PNGEncoderPlugin;
import lt.selmera.chart.view.LabeledChart;

/**
* The Surface Chart Tab
*/

public class agnUISurface extends JPanel
{
    private wide _app;
    private agnUIText _parent;
    /**
     * Time step passed to the model's calculation; starts at 1 and afterwards follows the slider.
     */
    private int _timeStep;
    /**
     * Stays true until the first update that finds a model, so the chart panel is added exactly
     * once.
     */
    private boolean _isFirstRun;
    private JSlider _slider;
    private JLabel _value;
    private JCheckBox _cbZFrame;
    private JButton _exportImageButton;
    /**
     * Null until the first chart build; the export handler checks for that before writing.
     */
    private PNGEncoderPlugin _pngPlugin;
    /**
     * _surface and its labelled wrapper are created once and reused; each rebuild resets _surface
     * and refills it.
     */
    private Chart3D _surface;
    private LabeledChart _lc;
    
    public agnUISurface(wide app, agnUIText p )
    {
        agnTrace.debug(16,this, "agnUISurface()" ); 
        _app = app;
        _parent = p;
        _surface = new Chart3D();
        _lc = new LabeledChart(_surface);
        _isFirstRun = true;
        _timeStep = 1;
    
        MenuHandler menu = new MenuHandler();

        _cbZFrame = new JCheckBox( "Static Axis" );
        _cbZFrame.addItemListener(menu);
        _cbZFrame.setToolTipText( "Set the drawdown axis to maximum limit for this simulation" );
        _cbZFrame.setSelected( false );
        _exportImageButton = new JButton("Export Image...");
        _exportImageButton.setToolTipText( "Export the chart as a png image" );
        _exportImageButton.addActionListener(menu);

        JLabel timeLabel = new JLabel( "Time [t]: " );
        JLabel tipLabel = new JLabel( "Right click above to move image" );
        JLabel tipLabel2 = new JLabel( "Right click here to export image" );

        _value = new JLabel( "unknown" );

        BorderFactory.createEmptyBorder(10,10,10,10);

        JPanel namePanel = new JPanel();
        namePanel.setLayout( new GridLayout( 0,2,0,0 ) );

        namePanel.add(timeLabel);

        namePanel.add(_value);

        // Range 0 to 100 with initial value 1; update replaces the maximum with the model's
        // maximum time.
        _slider = new JSlider(JSlider.HORIZONTAL,0,100,1);
        _slider.setMajorTickSpacing(5);
        _slider.setPaintTicks(false);
        _slider.setEnabled(true);

        // Every slider movement recomputes drawdown at all nodes and rebuilds the whole chart.
        _slider.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
               _timeStep = _slider.getValue();

               update();
             }
        });

        JPanel sliderPanel = new JPanel();
        sliderPanel.setLayout( new GridLayout( 0,2,0,0 ) );
        sliderPanel.add(_slider);
        sliderPanel.add(namePanel);

        // Export is turned off whenever isApplication returns false.
        if (!_app.isApplication())
        {
            _exportImageButton.setEnabled(false);
        }

        JPanel imagePanel = new JPanel();
        imagePanel.setLayout( new FlowLayout() );
        imagePanel.add(_exportImageButton);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout( new FlowLayout() );
        buttonPanel.add(_cbZFrame);

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout( new GridLayout( 0,2,0,0 ) );
        controlPanel.add(buttonPanel);

        controlPanel.add(imagePanel);

        JPanel dim3Panel = new JPanel();
        dim3Panel.setLayout( new BorderLayout() );
        dim3Panel.add(sliderPanel, BorderLayout.CENTER );
        dim3Panel.add(controlPanel, BorderLayout.EAST );
        // The controls go to SOUTH, leaving CENTER free for the chart panel that update adds
        // later.
        super.setLayout( new BorderLayout() );
        super.add(dim3Panel,BorderLayout.SOUTH);
 
    }

    public void update()
    {
        agnTrace.debug(16,this, "update()" );

        if( _isFirstRun && _app._am != null )
        {
            agnTrace.debug( 3, this, "first run detected, setting up chart panel" );
            super.add( new JChartPanel( _lc ), BorderLayout.CENTER );

            _isFirstRun = false;
        }

        if( _app._am != null )
        {
            // The cast truncates, so a maximum time of 36.7 lets the slider reach only 36.
            _slider.setMaximum( (int)_app._am.getTMax() );
            _value.setText( String.valueOf( _timeStep ) );
            setupSurfaceChart( _timeStep );
        }

    }
    
    /**
     * The node grid has one more node than cells on each side; for 10 rows by 20 columns of cells
     * that gives 11 by 21, or 231 values. The fill loop assumes the node array holds exactly rows
     * times columns nodes.
     */
    private void setupSurfaceChart( int time )
    {
        agnTrace.debug(16,this, "setupSurfaceChart(), time=" + time );
        int rows = _app._am.getRows() + 1;
        int columns = _app._am.getCols() + 1;

        agnNodeBase nodes[] = _app._am.getNodeArray();

        double matrix[] = new double[nodes.length];

        int k=0;
        for( int i=0; i< columns; i++ )
        {
            for( int j=0; j< rows; j++ )
            {
                // Drawdown at this node and time, computed with the application's iteration
                // setting.
                matrix[k] = _app._am.calculateTime( time, nodes[k], _app.getIter() );
                k++;
            }
        }

        // x and y bounds start from node 0, and the loop checks every node so node 0 also counts
        // for z. z bounds start at 0.0, so zero always lies inside the automatic range.
        double xMax = nodes[0].getX(); double xMin = nodes[0].getX();
        double yMax = nodes[0].getY(); double yMin = nodes[0].getY();
        double zMax = 0.0; double zMin = 0.0;

        for( int i=0; i< nodes.length; i++ )
        {
            if( xMax < nodes[i].getX() ) xMax = nodes[i].getX();
            if( xMin > nodes[i].getX() ) xMin = nodes[i].getX();
            if( yMax < nodes[i].getY() ) yMax = nodes[i].getY();
            if( yMin > nodes[i].getY() ) yMin = nodes[i].getY();
            // With Static Axis selected the z bounds stay at 0.0, because the application's fixed
            // limits replace them in the mapper and in normalisation.
            if( !_cbZFrame.isSelected() )
            {
               if( zMax < matrix[i]  ) zMax = matrix[i];
               if( zMin > matrix[i]  ) zMin = matrix[i];
            }
        }

        // Avoid a zero-height drawdown axis
        if( zMax == zMin ) zMax+=10.0;

        // For flat data such as all zeros, the bounds logged here are 0.0 and 10.0.
        agnTrace.debug( 3, this, "minX=" + xMin + ", maxX=" + xMax );
        agnTrace.debug( 3, this, "minY=" + yMin + ", maxY=" + yMax );
        agnTrace.debug( 3, this, "minZ=" + zMin + ", maxZ=" + zMax );

        // The my, mx and mz mappers
        MathAxisMapper my = new MathAxisMapper( yMin, yMax );
        MathAxisMapper mx = new MathAxisMapper( xMin, xMax );
        MathAxisMapper mz = null;

        // Static Axis keeps the vertical scale fixed across time steps, so surfaces at different
        // times can be compared by eye.
        if( _cbZFrame.isSelected() )
           mz = new MathAxisMapper( _app.getMinZ(), _app.getMaxZ() );

        else
           mz = new MathAxisMapper( zMin, zMax );

        // The axis
        Axis3D axisX = new Axis3DX(mx);
        Axis3D axisY = new Axis3DY(my);
        Axis3D axisZ = new Axis3DZ(mz);

        axisX.setTitle( "Easting" );
        axisY.setTitle( "Northing" );
        axisZ.setTitle( "Drawdown" );

        // The grids
        Grid gridYZ = new Grid       (new PlaneMapper3DX(0.0),my,mz);
        // The three background grids lie on the planes through 0.0 of each axis, each grid reusing
        // the mappers of its two axes.
        Grid gridXZ = new Grid       (new PlaneMapper3DY(0.0),mx,mz);
        Grid gridXY = new Grid       (new PlaneMapper3DZ(0.0),mx,my);

        agnTrace.debug( 3, this, "rows=" + rows + ", columns=" + columns +
           ", length=" + nodes.length );

        // Create a surface series
        NormalizedMatrix surfaceData = new NormalizedMatrix( columns, rows );

        // Reads the values back in the order they were filled, k counting up, with the inner loop
        // index as the first subscript of z.
        k=0;
        for( int i=0; i< surfaceData.resolutionY; i++ )
        {
            for( int j=0; j< surfaceData.resolutionX; j++ )
            {
                surfaceData.z[j][i] = matrix[k++];
            }
        }

        // Normalises with the same bounds as the Z mapper, so surface heights line up with the
        // drawdown axis labels.
        if( _cbZFrame.isSelected() )
           surfaceData.normalize( _app.getMinZ(), _app.getMaxZ() );

        else 
           surfaceData.normalize( zMin, zMax );

        agnTrace.debug( 3, this, "setting up surface series..." );
        SurfaceSeries surfaceSeries = new SurfaceSeries( surfaceData );

        agnTrace.debug( 3, this, "setting up contour map..." );
        ContourMap contourMap = new ContourMap(new PlaneMapper3DZ(0.0), surfaceData);
        contourMap.setContourCount(9);

        // The surface is coloured with a 13-colour default palette from the contour map class.
        surfaceSeries.setFillPalette(ContourMap.createDefaultPalette(13));

        agnTrace.debug( 3, this, "setting up chart attributes..." );

        // The same chart object serves every rebuild, so it is reset before axes, objects and
        // plugins are set again.
        _surface.reset();
        _surface.setAxis(axisX, axisY, axisZ);

        _surface.setObjects(new ChartObject[] {
           gridYZ, gridXZ, gridXY, axisX, axisY, axisZ,
           surfaceSeries });

        // Set chart rotator and zoomer plugins
        _surface.addPlugin(new ChartRotator());
        _surface.addPlugin(new ChartZoomer());

        // A new encoder is attached on each rebuild, and the field points to it, so exporting
        // captures the chart as it currently stands.
        _pngPlugin = new PNGEncoderPlugin( _surface );
        _surface.addPlugin( _pngPlugin );
        _lc.setTitle( "Surface Chart [Time=" + time + "]" );

        Legend legend = new Legend(_surface);
        legend.style.setFont( "legend", new Font("dialog", Font.PLAIN, 8) );
        // The legend uses an 8-point dialog font and a 3-pixel border, and sits in an 80-pixel
        // view to the right of the chart.
        legend.setBorder( 3 );

        // Add the new legend to the right
        _lc.setRightView(legend, 80);

    }

    /**
    * The Menu Handler responds to a request to export this chart as png image
    * or to change the z axis to a fixed limit.
    */

    private class MenuHandler implements ActionListener, ItemListener
    {
        public void actionPerformed( ActionEvent evt )
        {

            // Nothing is written until a chart has been built, and nothing happens when the
            // application returns no file name.
            if( evt.getSource() == _exportImageButton && _pngPlugin != null )
            {
              String fileName = _app.getFileName();

              if( fileName != null )
              {
                 try
                 {
                    _pngPlugin.generateImageFile(new BufferedOutputStream(new
                       FileOutputStream(new File((fileName)))));
                 }
                 catch (IOException ioe)
                 {
                    // The error is shown over the main application window rather than over this
                    // tab.
                    JOptionPane.showMessageDialog( agnUISurface.this._app, 
                       "Error opening file " + fileName, 
                       "OE", JOptionPane.ERROR_MESSAGE );
                 }
              }
            }
        }

        public void itemStateChanged(ItemEvent evt)
        {
            if( evt.getSource() == _cbZFrame )
            {
                // Toggling the checkbox either way rebuilds the chart at the current time step
                // with the chosen axis range.
                update();
            }
        }
    }

}
