/*
 * Collects a name, easting and northing for an observation bore in a non-modal dialog. It then
 * either inserts a new bore through the parent dialog or overwrites the bore at a given position
 * in the model's user node list. The constructor builds the grid of labelled fields and the
 * Ok/Cancel row, and init fills the fields from an existing node before editing. One handler class
 * serves the fields and buttons: Enter in a coordinate field resets bad text to "0.0", while Ok
 * parses both coordinates, applies them and hides the dialog, leaving it open on any error.
 */
import com.zendedex.nodes.agnBore;
import com.zendedex.nodes.agnNodeBase;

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

public class agnUIObsBoreDetailsDlg extends JDialog {
    private wide _app;
    /**
     * Negative for a new bore; otherwise the position passed to getUserNode when Ok applies the
     * edits.
     */
    private int _index;
    private agnUIBoreDlg _parent;
    private JFrame _frame;
    private JButton _ok = null;
    private JButton _cancel = null;
    private JLabel[] _obsLabels;
    private JTextField[] _obsFields;


    public agnUIObsBoreDetailsDlg(agnUIBoreDlg p, int index) {
        super(p._frame, "Observation Bore Details", false) ;
        _frame = p._frame;
        _app = p._app;
        _index = index;
        _parent = p;

        // Without an aquifer model the error is shown and construction stops before any content or
        // fields are made, so the dialog has no components.
        if (_app._am == null) {
            JOptionPane.showMessageDialog(_frame, "Please define the aquifer properties",
                    "OE", JOptionPane.ERROR_MESSAGE);
            return;
        }

        JPanel p0 = createLocationDialogBox();
        p0.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));

        ObsBoreDlgHandler dlgHandler = new ObsBoreDlgHandler();

        _ok = new JButton("Ok");
        _ok.addActionListener(dlgHandler);
        _cancel = new JButton("Cancel");
        _cancel.addActionListener(dlgHandler);

        JPanel p1 = new JPanel();
        p1.setLayout(new FlowLayout());
        p1.add(_ok);
        p1.add(_cancel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(p0, BorderLayout.CENTER);
        getContentPane().add(p1, BorderLayout.SOUTH);
        pack();
    }


    private JPanel createLocationDialogBox() {
        // Index 0 holds the name and indexes 1 and 2 the easting and northing; the Ok handler
        // relies on this order.
        _obsLabels = new JLabel[3];
        _obsFields = new JTextField[3];

        // The handler keeps no state of its own and reads the enclosing dialog's fields, so this
        // second instance acts the same as the one made for the buttons.
        ObsBoreDlgHandler dlgHandler = new ObsBoreDlgHandler();

        _obsLabels[0] = new JLabel("Name ");
        _obsLabels[1] = new JLabel("Easting [L] ");
        _obsLabels[2] = new JLabel("Northing [L] ");

        for (int i = 0; i < 3; i++) {
            _obsLabels[i].setHorizontalAlignment(JLabel.RIGHT);
            _obsFields[i] = new JTextField(10);
            _obsFields[i].addActionListener(dlgHandler);
        }

        return createPane(_obsLabels, _obsFields);
    }


    /**
     * Copies the node's name and coordinates into the fields; it assumes the fields were built,
     * which happens only when the model existed at construction.
     */
    public void init(agnNodeBase anb) {
        _obsFields[0].setText(anb.getName());
        _obsFields[1].setText(String.valueOf(anb.getX()));
        _obsFields[2].setText(String.valueOf(anb.getY()));
    }


    private JPanel createPane(JLabel[] labels, JTextField[] fields) {
        JPanel p0 = new JPanel();
        // Zero rows with two columns lets the grid grow one row per label and field pair.
        p0.setLayout(new GridLayout(0, 2, 0, 0));

        for (int i = 0; i < labels.length; i ++) {
            p0.add(labels[i]);
            p0.add(fields[i]);
        }

        JPanel p1 = new JPanel();
        p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));

        p0.setAlignmentX(Component.LEFT_ALIGNMENT);
        p1.add(p0);

        JPanel p2 = new JPanel();
        p2.setLayout(new BorderLayout());
        // Placing the column at NORTH keeps the rows at their preferred height instead of
        // stretching them to fill the dialog.
        p2.add(p1, BorderLayout.NORTH);

        return p2;
    }


    private class ObsBoreDlgHandler implements ActionListener {
        final String expInt = "Invalid entry (the value must an integer).";
        final String expDouble = "Invalid entry (the value must an number).";


        public void actionPerformed(ActionEvent ae) {
            // Enter in the name field is accepted as typed; no check is made.
            if (ae.getSource() == _obsFields[0]) {              // name
            
            } else if (ae.getSource() == _obsFields[1]) {       // x
                if (!_parent.checkDouble(_obsFields[1].getText()))
                    _obsFields[1].setText("0.0");

            } else if (ae.getSource() == _obsFields[2]) {       // y
                if (!_parent.checkDouble(_obsFields[2].getText()))
                    _obsFields[2].setText("0.0");

            } else if (ae.getSource() == _ok) {
                // get values and make object.
                int count = 1;
                // Slot 0 stays unused because the name is text; the loop starts at 1 so vals[1] is
                // the easting and vals[2] the northing.
                double[] vals = new double[_obsFields.length];

                try {
                    // count is declared outside the loop so the catch can name the failing field;
                    // for example a blank northing throws at count 2 and the message names
                    // "Northing [L] ".
                    for (count = 1; count < _obsFields.length; count++) {
                        vals[count] = Double.parseDouble(_obsFields[count].getText());

                        // Parsing runs first, so this check is reached only with text that Double
                        // accepted; if the parent's check still rejects it, the field becomes "0"
                        // and the dialog stays open.
                        if (!_parent.checkDouble(_obsFields[count].getText())) {
                            _obsFields[count].setText("0");
                            return;
                        }
                    }
                }
                catch (NumberFormatException nfe) {
                    JOptionPane.showMessageDialog(_frame,"Error processing \"" +
                                                  _obsLabels[count].getText() + "\"." +
                                                  "\nThis could be an invalid value or a blank field," +
                                                  "\ncorrect the problem and select \"Ok\" again.",
                                                  "OE", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // A negative index builds and inserts a new bore; otherwise the name and position
                // go to the bore at that index of the model's user list.
                if (_index < 0) {
                    agnBore w = new agnBore(vals[1],vals[2],_obsFields[0].getText());
                    // A refused insertion leaves the dialog open with the typed values so the user
                    // can change the location.
                    if (!_parent.insertNode(w)) {
                        JOptionPane.showMessageDialog(_frame, "Error inserting " + w +
                                                      ".\nThere may be another bore at this location.",
                                                      "OE", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                } else {
                    agnNodeBase b = _app._am.getUserNode(_index);
                    b.setName(_obsFields[0].getText());
                    b.setX(vals[1]);
                    b.setY(vals[2]);
                }
                // Repainting shows the new or moved bore, and the dirty flag marks the application
                // as changed.
                setVisible(false);
                _app.repaint();
                _app.setDirty(true);

            } else if (ae.getSource() == _cancel)   setVisible(false);
        }
    }
}
