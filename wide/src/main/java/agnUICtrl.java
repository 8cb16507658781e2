import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
*
* Container for text graphic controls.
*
*/
public class agnUICtrl extends JPanel
{
  //this memeber is the access point to the system, through it we
  //can access the agnAquiferManager, which holds the simulation,
  //and the system settings
  private wide _app;

  //the labels and their values
  private JLabel[] _label;
  private JLabel[] _value;
  final int _labelCount = 6;

  //////////////////////////////////////////////////////////////////////
  
  public agnUICtrl(wide app)
  {
    //set the _app variable
    _app = app;

    _label = new JLabel[_labelCount];
    _value = new JLabel[_labelCount];

    //create the labels to display the values
    _label[0] = new JLabel("Easting: ");  //x
    _label[1] = new JLabel("Northing: "); //y
    _label[2] = new JLabel("Width: ");    //w
    _label[3] = new JLabel("Length: ");   //h
    _label[4] = new JLabel("Columns: ");  //cols
    _label[5] = new JLabel("Rows: ");     //rows

    //zero all the values
    _value[0] = new JLabel("Unknown");
    _value[1] = new JLabel("Unknown");
    _value[2] = new JLabel("Unknown");
    _value[3] = new JLabel("Unknown");
    _value[4] = new JLabel("Unknown");
    _value[5] = new JLabel("Unknown");

    //create the grid
    JPanel controlPanel = new JPanel();
    controlPanel.setLayout(new GridLayout(0, 4, 0, 0));

    //add each label next to its value
    for( int i = 0; i < _labelCount; i++ )
    {
      controlPanel.add(_label[i]);
      controlPanel.add(_value[i]);
    }
    controlPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    this.setLayout(new BorderLayout());
    this.add(controlPanel, BorderLayout.NORTH);
  }

  //////////////////////////////////////////////////////////////////////
  
  //we may want to call a routine to update the labels with the new values
  //note that we do not have to pass anything as *most of the* information
  //we need is stored in the child members of the class
  public void update()
  {
    //we need to see if we have an aquifer manager open
    if( _app._am == null )
    {
      clear();
      return;
    }

    //get the values from the aquifer manager and update the labels
    _value[0].setText(String.valueOf(_app._am.getPointX()) + " [L]");
    _value[1].setText(String.valueOf(_app._am.getPointY()) + " [L]");
    _value[2].setText(String.valueOf(_app._am.getWidth()) + " [L]");
    _value[3].setText(String.valueOf(_app._am.getHeight()) + " [L]");
    _value[4].setText(String.valueOf(_app._am.getCols()));
    _value[5].setText(String.valueOf(_app._am.getRows()));
  }

  //////////////////////////////////////////////////////////////////////
  
  //reset all the values to unknown
  public void clear()
  {
    //we neeed to clear the controls
    for( int i = 0; i < _labelCount; i++ )
    _value[i].setText("Unknown");
  }
}
