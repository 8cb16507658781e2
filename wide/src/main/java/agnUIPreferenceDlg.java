/*
 * Edits three application settings in a non-modal dialog: the number of terms used for W(u), a
 * recovery limit and the number of significant figures shown, plus a black background choice.
 * Fields are filled from the application and, when present, its aquifer model. Enter in a field
 * validates that field alone and writes a fallback value on failure. Ok parses all three in order,
 * applies them and hides the dialog, while the checkbox applies the background at once and only
 * records that a warning is owed on the next Ok. Cancel hides the dialog without undoing a
 * background change.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class agnUIPreferenceDlg extends JDialog {
    private wide _app;
    private JFrame _frame = null;
    private JButton _ok = null;
    private JButton _cancel = null;
    private JLabel[] _prefLabels;
    private JTextField[] _prefFields;
    private JCheckBox _bColour;
    /**
     * Set when the checkbox has changed the background, cleared once Ok has shown the warning
     * about graphs.
     */
    private boolean _bBgChanged;


    public agnUIPreferenceDlg(JFrame f, wide app) {
        super(f, "Preferences", false) ;
        _app = app;
        _frame = f;
        _bBgChanged = false;

        JPanel p0 = createPreferenceDialogBox();
        p0.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));

        PrefDlgHandler prefhand = new PrefDlgHandler();

        _ok = new JButton("Ok");
        _ok.addActionListener(prefhand);
        _cancel = new JButton("Cancel");
        _cancel.addActionListener(prefhand);

        JPanel p1 = new JPanel();
        p1.setLayout(new FlowLayout());
        p1.add(_ok);
        p1.add(_cancel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(p0, BorderLayout.CENTER);
        getContentPane().add(p1, BorderLayout.SOUTH);
        pack();
    }


    private JPanel createPreferenceDialogBox() {
        _prefLabels = new JLabel[3];
        _prefFields = new JTextField[3];

        PrefDlgHandler prefHand = new PrefDlgHandler();

        _prefLabels[0] = new JLabel("Terms in W(u) ");
        _prefLabels[1] = new JLabel("Recovery Limit [L] ");
        _prefLabels[2] = new JLabel("Display Significant Figures ");

        for (int i = 0; i < 3; i++) {
            _prefLabels[i].setHorizontalAlignment(JLabel.RIGHT);
            _prefFields[i] = new JTextField(10);
            _prefFields[i].addActionListener(prefHand);
        }

        _prefFields[0].setText(String.valueOf(_app.getIter()));
        // With no aquifer model the limit and figures show "0.0" and "3", and Ok later keeps only
        // the term count.
        if (_app._am == null) {
            _prefFields[1].setText("0.0");
            _prefFields[2].setText("3");
        }
        else {
            _prefFields[1].setText(String.valueOf(_app._am.getSCutoff()));
            _prefFields[2].setText(String.valueOf(_app._am.getSigFigures()));
        }

        _bColour = new JCheckBox("Black Background");
        // The listener is added before setSelected, so a black-background application fires
        // itemStateChanged here; the check in that method stops this initial sync from setting the
        // change flag.
        _bColour.addItemListener(prefHand);
        _bColour.setSelected(_app.isBlackBgd());

        return createPane(_prefLabels, _prefFields);
    }


    private JPanel createPane(JLabel[] labels, JTextField[] fields) {
        JPanel p0 = new JPanel();
        p0.setLayout(new GridLayout(0, 2, 0, 0));

        for (int i = 0; i < labels.length; i ++) {
            p0.add(labels[i]);
            p0.add(fields[i]);
        }

        JPanel p1 = new JPanel();
        // Right-aligned so the checkbox sits under the field column, at the SOUTH of the returned
        // panel below the grid.
        p1.setLayout(new FlowLayout(FlowLayout.RIGHT,5,5));
        p1.add(_bColour);

        JPanel p2 = new JPanel();
        p2.setLayout(new BoxLayout(p2, BoxLayout.Y_AXIS));

        p2.setAlignmentX(Component.LEFT_ALIGNMENT);
        p2.add(p0);

        JPanel p3 = new JPanel();
        p3.setLayout(new BorderLayout());
        p3.add(p2, BorderLayout.NORTH);
        p3.add(p1, BorderLayout.SOUTH);

        return p3;
    }


    /**
     * Fails on anything Integer.parseInt rejects and on zero or negative values; for example
     * "2.5", "0" and "-4" all return false after showing a message, and callers choose the
     * replacement text.
     */
    private boolean checkInt(String sval) {
        int ival;

        try { ival = Integer.parseInt(sval);}
        catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(_frame, "Invalid entry (the value must an number).",
                    "OE", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (ival <= 0) {
            JOptionPane.showMessageDialog(_frame,"The value must be greater than 0" +
                                          "\nSetting to '100'", "OE", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }


    /**
     * Only checks that Double.parseDouble accepts the text; any sign or size passes, so "-1e3" is
     * valid.
     */
    private boolean checkDouble(String sval) {
        try { Double.parseDouble(sval);}
        catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(_frame, "Invalid entry (the value must an number).",
                    "OE", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }


    private class PrefDlgHandler implements ActionListener, ItemListener {
        final String expInt = "Invalid entry (the value must an integer).";
        final String expDouble = "Invalid entry (the value must an number).";

        public void actionPerformed(ActionEvent ae) {

            if (ae.getSource() == _prefFields[0]) {              // Number of terms in W(u)
                // A rejected term count is replaced by "100", and a rejected figure count below by
                // "3".
                if (!checkInt(_prefFields[0].getText()))
                    _prefFields[0].setText("100");

            } else if (ae.getSource() == _prefFields[1]) {       // recovery cutoff
                if (!checkDouble(_prefFields[1].getText()))
                    _prefFields[1].setText("0.0");

            } else if (ae.getSource() == _prefFields[2]) {        // sig figures
                if (!checkInt(_prefFields[2].getText()))
                    _prefFields[2].setText("3");

            } else if (ae.getSource() == _ok) {
                int iTerms;
                double dCO;
                int iSigFig;
                // count tracks which field is being parsed so the catch can name it; ++count
                // advances before each read, so a bad limit such as "abc" fails with count 1 and
                // the message names "Recovery Limit [L] ".
                int count = 0;

                try {
                    // Since parseInt has already succeeded when checkInt runs, that check can only
                    // fail here on a value of zero or less, which resets the field and leaves the
                    // dialog open.
                    iTerms = Integer.parseInt(_prefFields[count].getText());
                    // The term count and significant figures go through checkInt here; the cutoff
                    // is only parsed.
                    if (!checkInt(_prefFields[count].getText())) {
                        _prefFields[count].setText("100");
                        return;
                    }

                    dCO = Double.parseDouble(_prefFields[++count].getText());
                    iSigFig = Integer.parseInt(_prefFields[++count].getText());
                    if (!checkInt(_prefFields[count].getText())) {
                        _prefFields[count].setText("3");
                        return;
                    }
                }
                catch (NumberFormatException nfe) {
                    JOptionPane.showMessageDialog(_frame,"Error processing \"" +
                                                  _prefLabels[count].getText() + "\"." +
                                                  "\nThis could be an invalid value or a blank field," +
                                                  "\ncorrect the problem and select \"Ok\" again.",
                                                  "OE", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Nothing is applied until all three values pass, so a failed Ok changes no
                // setting; the limit and figures are dropped when no model exists.
                _app.setIter(iTerms);
                if (_app._am != null) {
                    _app._am.setSCutoff(dCO);
                    _app._am.setSigFigures(iSigFig);
                }

                // The flag is set when the box changes the colour and reset once the warning
                // has been shown.
                if (_bBgChanged) {
                    _bBgChanged = false;
                    JOptionPane.showMessageDialog(_frame,
                                                  "Changing the background colour will not" +
                                                  "\naffect the display behaviour of any graphs.",
                                                  "Warning", JOptionPane.WARNING_MESSAGE);
                }
                // The background was already applied by the checkbox, so hiding is all that
                // remains.
                setVisible(false);

            } else if (ae.getSource() == _cancel)   setVisible(false);
        }


        public void itemStateChanged(ItemEvent ie) {
            if (ie.getSource() == _bColour) {
                // On selection the flag is set only if the application was not already black,
                // which keeps the sync during construction from counting as a change; deselection
                // always sets it.
                if (ie.getStateChange() == ItemEvent.SELECTED) {
                    if (!_app.isBlackBgd())
                        _bBgChanged = true;
                    _app.setBlackBgd(true);
                }
                else {
                    _bBgChanged = true;
                    _app.setBlackBgd(false);
                }
                // Repainting right away shows the new background before Ok or Cancel is pressed.
                _app.repaint();
            }
        }
    }
}
