/*
 * Collects a pumping bore's name, easting, northing, pumping rate, duration, start time and well
 * radius in seven label/field rows. On Ok it either builds a new agnPumpBore and passes it to the
 * parent dialog's insertNode, or writes the values onto an existing user node of the model. The
 * model (_app._am) must exist before construction, because building the rows reads its aquifer
 * type. init fills the fields from a node, so it has to run after the constructor has created the
 * field array. Pressing Enter in a numeric field resets bad text to 0.0 through the parent's
 * checkDouble. Ok parses fields 1 to 6 before it touches the model, and it repaints and marks the
 * application dirty only when it succeeds.
 */
import com.zendedex.nodes.agnNodeBase;
import com.zendedex.nodes.agnPumpBore;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
*
*  The "Create Pumpbore Details Dialog Box"
*
*/

public class agnUIPumpBoreDetailsDlg extends JDialog
{

    /**
     * Application whose _am model holds the aquifer properties and user nodes; it is repainted and
     * marked dirty after a successful Ok.
     */
    private wide _app;
    /**
     * A negative value means Ok creates a bore; otherwise it is the position of the bore to edit
     * in the model's user node list.
     */
    private int _index;
    /**
     * Supplies the checkDouble validation and the insertNode call that Ok relies on.
     */
    private agnUIBoreDlg _parent;
    private JFrame _frame;
    private JButton _ok = null;
    private JButton _cancel = null;

    /**
     * Parallel arrays: label i describes field i. Index 0 is the free-text name and indices 1 to 6
     * hold the numbers that Ok parses into value[1] to value[6].
     */
    private JLabel _pumpLabels[];
    private JTextField _pumpFields[];

    /**
     * Builds a non-modal dialog owned by the parent's frame. A negative index makes Ok build and
     * insert a new bore. Otherwise Ok puts the entered values on the bore at that index of the
     * model's user list.
     */
    public agnUIPumpBoreDetailsDlg( agnUIBoreDlg p, int index )
    {

        super( p._frame, "Pumping Bore Details", false );
        _frame = p._frame;
        _app = p._app;
        _index = index;
        _parent = p;

        // The aquifer type is read while building the rows, so without a model the constructor
        // shows an error and returns before any content or buttons are added.
        if( _app._am == null )
        {
            JOptionPane.showMessageDialog( _frame, "Please define the aquifer properties",
                "OE", JOptionPane.ERROR_MESSAGE );
            return;
        }

        JPanel dlgPane = createLocationDialogBox();

        dlgPane.setBorder( BorderFactory.createEmptyBorder(20,20,20,20));

        PumpBoreDlgHandler handler = new PumpBoreDlgHandler();

        _ok = new JButton( "Ok" );
        _ok.addActionListener(handler);

        _cancel = new JButton( "Cancel" );
        _cancel.addActionListener(handler);

        JPanel pane = new JPanel();
        pane.setLayout( new FlowLayout() );
        pane.add( _ok );
        pane.add( _cancel );

        getContentPane().setLayout( new BorderLayout() );
        getContentPane().add(dlgPane, BorderLayout.CENTER);
        getContentPane().add(pane, BorderLayout.SOUTH );

        // Sizes the dialog to its preferred layout; showing it is left to the caller.
        pack();

    }

    private JPanel createLocationDialogBox()
    {
        // Seven rows are fixed here, and createPane pairs the two arrays by index, so they must
        // stay the same length.
        _pumpLabels = new JLabel[7];
        _pumpFields = new JTextField[7];

        // A second handler instance for the fields. It keeps no state beyond two constant strings,
        // so it behaves the same as the buttons' handler.
        PumpBoreDlgHandler handler = new PumpBoreDlgHandler();
        // Create the labels
        _pumpLabels[0] = new JLabel( "Name " );
        _pumpLabels[1] = new JLabel( "Easting [L] " );
        _pumpLabels[2] = new JLabel( "Northing [L] " );
        _pumpLabels[3] = new JLabel( "Pumping Rate [L3/T] " );
        _pumpLabels[4] = new JLabel( "Pumping Duration [T] " );
        _pumpLabels[5] = new JLabel( "Pumping Starts at [T] " );
        _pumpLabels[6] = new JLabel( "Well Radius [L] " );

        for( int i=0; i< 7; i++ )
        {

            _pumpLabels[i].setHorizontalAlignment( SwingConstants.RIGHT );
            _pumpFields[i] = new JTextField( 10 );
            _pumpFields[i].addActionListener(handler);

        }

        // Only accept a radius for aquifer type 2
        if ( _app._am.getAP().getType() != 2 )
        {
            // Only the widgets are disabled; the field keeps its text, and Ok still reads it.
            _pumpLabels[6].setEnabled( false );
            _pumpFields[6].setEnabled( false );
        }

        return createPane( _pumpLabels,_pumpFields );

    }

    /**
     * Four of the getters need the cast, so p must be an agnPumpBore; any other node type throws
     * ClassCastException. Numbers appear in String.valueOf form, e.g. 25.0.
     */
    public void init( agnNodeBase p )
    {
        _pumpFields[0].setText( p.getName() );
        _pumpFields[1].setText( String.valueOf( p.getX() ) );
        _pumpFields[2].setText( String.valueOf( p.getY() ) );
        _pumpFields[3].setText( String.valueOf(((agnPumpBore)p).getQ()) );
        _pumpFields[4].setText( String.valueOf(((agnPumpBore)p).getTime()) );
        _pumpFields[5].setText( String.valueOf(((agnPumpBore)p).getDelay()) );
        _pumpFields[6].setText( String.valueOf(((agnPumpBore)p).getRadius()) );
 
    }
    
    /**
     * GridLayout(0,2) adds rows as needed with two columns, so seven label/field pairs give seven
     * rows. Putting the grid at NORTH of a BorderLayout sends extra height below it instead of
     * stretching the rows.
     */
    private JPanel createPane( JLabel p[], JTextField tf[] )
    {

         JPanel namePanel = new JPanel();
         namePanel.setLayout( new GridLayout( 0,2,0,0 ) );

         for( int i=0; i< p.length; i++ )
         {
            namePanel.add(p[i] );
            namePanel.add(tf[i] );
         }

         JPanel multiPane = new JPanel();
         multiPane.setLayout( new BoxLayout( multiPane, BoxLayout.Y_AXIS ) );
         namePanel.setAlignmentX( Component.LEFT_ALIGNMENT );
         multiPane.add(namePanel );

         JPanel buttonPane = new JPanel();
         buttonPane.setLayout( new BorderLayout() );
         buttonPane.add(multiPane, BorderLayout.NORTH );
         return buttonPane;

    }

    /**
    * This class provides a listener which responds to button pushes/keypresses in the
    * pumpbore dialog.
    */

    private class PumpBoreDlgHandler implements ActionListener
    {
        final String expInt = "Invalid entry (the value must an integer).";
        final String expDouble = "Invalid entry (the value must an number).";

        /**
         * Dispatches on the event source: Enter in a field validates only that field, while the Ok
         * and Cancel buttons act on the whole dialog.
         */
        public void actionPerformed( ActionEvent evt )
        {

            // The name of pump node is OK
            if( evt.getSource() == _pumpFields[0] )
            {
            }

            else if (evt.getSource() == _pumpFields[1])
            {
                // Invalid text is replaced with 0.0; valid text is left exactly as typed.
                if (!_parent.checkDouble(_pumpFields[1].getText()))
                {
                    _pumpFields[1].setText("0.0");
                }
            }
            
            else if (evt.getSource() == _pumpFields[2])
            {
                if (!_parent.checkDouble(_pumpFields[2].getText()))
                {
                    _pumpFields[2].setText("0.0");
                }
            }
            
            else if (evt.getSource() == _pumpFields[3])
            {
                if (!_parent.checkDouble(_pumpFields[3].getText()))
                {
                    _pumpFields[3].setText("0.0");
                }
            }
            
            else if (evt.getSource() == _pumpFields[4])
            {
                if (!_parent.checkDouble(_pumpFields[4].getText()))
                {
                    _pumpFields[4].setText("0.0");
                }
            }
            
            else if (evt.getSource() == _pumpFields[5])
            {
                if (!_parent.checkDouble(_pumpFields[5].getText()))
                {
                    _pumpFields[5].setText("0.0");
                }
            }
            
            else if (evt.getSource() == _pumpFields[6])
            {
                if (!_parent.checkDouble(_pumpFields[6].getText()))
                {
                    _pumpFields[6].setText("0.0");
                }
            }

            else if ( evt.getSource() == _ok )
            {
                // i is declared outside the try so the catch can name the label of the field that
                // failed. It starts at 1 because field 0 is the text name, so value[0] is never
                // filled.
                int i=1;
                double value[] = new double[_pumpFields.length];
                try
                {
                    for( i=1; i< _pumpFields.length ; i++ )
                    {
                        value[i] = Double.parseDouble(_pumpFields[i].getText());

                        // We only expect a radius value for aquifer type 2
                        if (_app._am.getAP().getType() != 2 &&
                                i==6)
                        {
                           _pumpFields[6].setText("0.0");
                           break;
                        }

                        // Runs after a successful parse; if the parent still rejects the text, the
                        // field is reset and Ok returns quietly with the dialog left open.
                        if (!_parent.checkDouble(_pumpFields[i].getText()))
                        {
                           _pumpFields[i].setText("0.0");
                           return;
                        }

                    }

                }

                catch( NumberFormatException e )
                {
                    // Example: a blank rate field fails at i=3, so the message quotes "Pumping
                    // Rate [L3/T] ".
                    JOptionPane.showMessageDialog( _frame,
                        "Error processing \"" + _pumpLabels[i].getText() + "\".\n" +
                        "This could be an invalid value or a blank field,\n" +
                        "correct the problem and select \"Ok\" again.",
                        "OE", JOptionPane.ERROR_MESSAGE );

                    return;

                }

                if( _index < 0 )
                {

                    // The agnPumpBore constructor takes easting and northing first, then name,
                    // rate, duration, start time and radius.
                    agnPumpBore pb = new agnPumpBore( value[1], value[2],
                       _pumpFields[0].getText(), value[3], value[4], value[5], value[6]);

                    // When insertion is refused, the dialog stays open so the user can change the
                    // location and press Ok again.
                    if( !_parent.insertNode( pb ) )
                    {
                        JOptionPane.showMessageDialog( _frame, "Error inserting " + pb + ".\n" +
                            "There may be another bore at this location.",
                            "OE", JOptionPane.ERROR_MESSAGE );

                        return;
                    }

                }
                else
                {
                    // Edits the model's node in place. The cast assumes the user node at _index is
                    // a pumping bore.
                    agnPumpBore pb = (agnPumpBore)_app._am.getUserNode( _index );
                    pb.setName( _pumpFields[0].getText() );
                    pb.setX( value[1] );
                    pb.setY( value[2] );
                    pb.setQ( value[3] );
                    pb.setTime( value[4] );
                    pb.setDelay( value[5] );
                    pb.setRadius( value[6] );
                    // a moved well is shifted off a grid node, as a new one is when inserted
                    _app._am.compareNodes( pb );
                }

                // Hiding the dialog first lets the following warning appear over the main frame
                // instead of over this dialog.
                setVisible( false );

                // Warn about a negative pump rate when SCutoff is 0.0
                if( _app._am.getSCutoff() == 0.0 && value[3] < 0.0 )
                {
                    JOptionPane.showMessageDialog( _frame, "You have entered a " +
                        "negative pump rate. " +
                        "\nEnsure that the Recovery Limit [Edit | Preference]" +
                        "\nis set to a value greater than 0.0",
                        "OE", JOptionPane.WARNING_MESSAGE );
                }

            // Reached on every successful Ok, for both a new bore and an edited one.
            _app.repaint();
            _app.setDirty( true );

            }
            else if ( evt.getSource() == _cancel )
            {
                // Cancel leaves the model untouched, and the typed text stays in the fields.
                setVisible( false );
            }
        }
    }

}
