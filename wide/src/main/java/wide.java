import com.zendedex.drawdown.agnAquiferManager;
import com.zendedex.nodes.agnTrace;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Runs either as an applet or, through main, inside a frame as an application.
 */
public class wide extends JApplet implements ActionListener
{
  private JButton _calcButton;

  agnUIMenu _menu = null; // the menu bar for the top of the applet
  agnAquiferManager _am = null; // an instance of agn aquifer manager

  private agnUIMap _mapPanel; // the map area
  private agnUICtrl _ctrlPanel; // the tool bar along the bottom
  private agnUIText _textPanel; // a text area of output with tabs
  private agnUIFile _file = null; // file IO

  private JTabbedPane _tabbedPane = new JTabbedPane(); // contains the
  // mapPanel and the
  // textPnl

  private JLabel _appStatus; // status label when running application
  private boolean _calcPerformed = false; // calcuations performed
  private boolean _isApplication = false; // running as application
  private boolean _isBlackBgd = true; // plot with black background
  private boolean _debugMode = false; // debug mode set
  private boolean _isDirty = false;
  private int _iterations; // number of calculation iterations
  private double[] _minmax;


  /**
   * setApplication must be called before init, because the status label and the file helper are
   * added only in application mode.
   */
  public void init()
  {
    // Default iteration count used by the Start button until setIter is called.
    _iterations = 10;
    _minmax = new double[2];
    resetMinMax();

    setJMenuBar(new JMenuBar());
    _menu = new agnUIMenu(this);

    // construct the widgets
    _ctrlPanel = new agnUICtrl(this);
    _calcButton = new JButton("Start");
    _calcButton.addActionListener(this);

    // add buttons to control panel
    JPanel a_pnl = new JPanel();
    a_pnl.setLayout(new FlowLayout());
    a_pnl.add(_calcButton);

    // add calc button/control panel to this
    JPanel pnl2 = new JPanel();
    pnl2.setLayout(new BorderLayout());
    pnl2.add(_ctrlPanel, "Center");
    pnl2.add(a_pnl, "West");

    // add status panel
    _appStatus = new JLabel(" ");
    if(_isApplication)
    {
      pnl2.add(_appStatus, "South");
      _file = new agnUIFile(this);
    }

    Container contentPane = getContentPane();
    contentPane.add(pnl2, "South");

    // add the tabbed panels, the map and text area
    _mapPanel = new agnUIMap(this);
    _textPanel = new agnUIText(this);
    _tabbedPane.addTab("Grid", null, _mapPanel, "Location map of area");
    _tabbedPane.addTab("Drawdown", null, _textPanel,
        "Calculated drawdown results");
    // Must follow the addTab calls, because it addresses tab index 1. Results stay locked until a
    // calculation succeeds.
    setEnabledResults(false);

    contentPane.add(_tabbedPane, "Center");
  } // init()


  /**
   ** Display appropriate status bar messages depending on your run mode.
   ** @param   status  the message to display
   **/
  public void showStatus(String status)
  {
    if(_isApplication)
      _appStatus.setText(status);
    else
      super.showStatus(status);
  }


  /**
   * Any repaint marks the results as not current by clearing _calcPerformed.
   */
  public void repaint()
  {
    _calcPerformed = false;
    _mapPanel.repaint();
    _ctrlPanel.update();
    _textPanel.updateList();
  }


  /** Is results ok? **/
  public boolean calPerformed()
  {
    return _calcPerformed;
  }


  /**
   ** Running as application or applet mode?
   ** @param   mode  true - if application mode else applet mode
   **/
  public void setApplication(boolean mode)
  {
    _isApplication = mode;
  }


  public boolean isApplication()
  {
    return _isApplication;
  }


  /**
   ** Setting shading of background
   ** @param bgd true - if you wish to black background
   **/
  public void setBlackBgd(boolean bgd)
  {
    _isBlackBgd = bgd;
  }


  public boolean isBlackBgd()
  {
    return _isBlackBgd;
  }


  public void setDebugMode(boolean mode)
  {
    _debugMode = mode;
  }


  public boolean isDebugMode()
  {
    return _debugMode;
  }


  public void setDirty(boolean dirty)
  {
    _isDirty = dirty;
  }


  public boolean isDirty()
  {
    return _isDirty;
  }


  public String toString()
  {
    return _am.toString();
  }


  /**
   ** Abbreviated version of the node names, easting, northing and drawdown
   ** @return the abbreviated version of the data
   **/
  public String toStringAbbr()
  {
    return _am.toStringAbbr();
  }


  public void writeFile(String data)
  {
    _file.writeFile(data);
  }


  public void writeFile(Object data)
  {
    _file.writeFile(data);
  }


  public Object readFile()
  {
    return _file.readFile();
  }


  public String getFileName()
  {
    return _file.getFileName();
  }


  public void setEnabledResults(boolean mode)
  {
    // Index 1 is the Drawdown tab. Disabling it also switches the view back to the Grid tab.
    _tabbedPane.setEnabledAt(1, mode);
    if(!mode)
      _tabbedPane.setSelectedIndex(0);
  }


  public boolean isEnabledAt(int index)
  {
    agnTrace.debug(16, this, "isEnabledAt()");
    return _tabbedPane.isEnabledAt(index);
  }


  /**
   ** Set the number of iterations to use in calculation
   ** @param i number of iterations
   **/
  public void setIter(int i)
  {
    // A zero or negative count falls back to 100, not to the initial 10.
    if(i > 0)
      _iterations = i;
    else
      _iterations = 100;
  }


  /**
   ** Return the number of iterations used in the calculation
   ** @return number of iterations in calculation
   **/
  public int getIter()
  {
    return _iterations;
  }


  /**
   ** Handles button click
   **/
  public void actionPerformed(ActionEvent e)
  {
    // Only the Start button registers this listener. The results tab stays disabled until the
    // whole calculation and the text panel update have finished.
    try
    {
      setEnabledResults(false);

      // Both bounds are zeroed before the manager fills _minmax[0] and _minmax[1].
      resetMinMax();
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      _am.calculateMaxMinZValues(_iterations, _minmax);
      // A flat result is widened so the range is never empty. For example, min 0 and max 0 become
      // 0 to 10.
      if(getMinZ() == getMaxZ())
        _minmax[1] += 10;
      _textPanel.update();
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      setEnabledResults(true);
      JOptionPane.showMessageDialog(null,
          "Calculation completed!\nSelect the \"Drawdown\" tab to view the results.",
          "Results", JOptionPane.INFORMATION_MESSAGE);
      repaint();
      // Must come after repaint(), which clears this flag.
      _calcPerformed = true;
    }
    catch(Exception ex)
    {
      // On failure the cursor is restored and the results tab stays locked.
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      setEnabledResults(false);
      JOptionPane.showMessageDialog(null, "Error in calculating", "OE",
          JOptionPane.ERROR_MESSAGE);
      ex.printStackTrace();
    }

  } // actionPerformed()


  public double getMinZ()
  {
    return _minmax[0];
  }


  public double getMaxZ()
  {
    return _minmax[1];
  }


  private void resetMinMax()
  {
    // Also called from init, before any calculation has run.
    _minmax[1] = _minmax[0] = 0;
  }


  /**
   ** The entry point into the program.  Command line syntax:
   **   wide[ 400 300]
   **   wide[ -d]
   ** where
   **   -d         will turn debug mode on
   **   400        width of the application
   **   300        height of the application
   ** and by default the width and height are displaying at 640x680
   **/
  public static void main(String args[])
  {
    int width, height;
    boolean debugMode = false;
    final wide applet = new wide();

    // Any argument count other than two uses 640x680, so "-d" runs at the default size. Two
    // non-numeric arguments throw NumberFormatException.
    if(args.length != 2)
    {
      width = 640;
      height = 680;
    }
    else
    {
      width = Integer.parseInt(args[0]);
      height = Integer.parseInt(args[1]);
    }

    System.err.println("Setting width(" + width + "), height(" + height + ")");

    // Debug mode is recognised only when "-d" is the sole argument.
    if((args.length == 1) && (args[0].equals("-d")))
    {
      debugMode = true;
      agnTrace.set(true);
      agnTrace.set(3);
      System.err.println("Setting debug mode to level " + agnTrace.getDbgLvl());
    }
    else
    {
      System.err.println("Setting debug mode off");
    }
    JFrame f = new JFrame("WIDE");
    // Closing is handled by the listener below, which exits straight away when nothing is unsaved.
    // Otherwise it exits only if the user confirms.
    f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    f.addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          if(applet.isDirty())
          {
            if(JOptionPane.showConfirmDialog(null,
                "Your file has not been saved, \ndo you wish to exit?",
                "Warning", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
              System.exit(0);
          }
          else
          {
            System.exit(0);
          }
        }
      });

    // Must precede init(), which checks this flag when building the status bar and file helper.
    applet.setApplication(true);
    applet.setDebugMode(debugMode);
    applet.init();
    applet.start();
    f.getContentPane().add(applet);
    f.setSize(width, height);
    f.show();

  } // main()
} // wide class
