package lt.selmera.awt;

import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextArea;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Extension of a standard MessageBox including an expandable area with a
 * detailed description of the error.
 * 
 * @see lt.selmera.awt.MessageBox
 */
public class ErrorMessageBox extends MessageBox {

	private static final long serialVersionUID = 1L;

	private static final String expandLabel = "Details >>";

    private static final String collapseLabel = "<< Details";

    private Button details;

    private TextArea label;

    private boolean expanded;

    /**
     * Constructor: Creates an error MessageBox with a detailed
     * explanation of the problem, provided by the exception object.
     */
    public ErrorMessageBox(String message, Throwable ex) {
	super("Error", message);

	// The cast assumes MessageBox installs a GridBagLayout.
	GridBagLayout gbl = (GridBagLayout) getLayout();
	GridBagConstraints gbc = new GridBagConstraints();

	try {
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    PrintStream pout = new PrintStream(out);
	    ex.printStackTrace(pout);

	    byte[] buf = out.toByteArray();

	    // The bytes are decoded with the default charset the PrintStream used.
	    String desc = new String(buf);

	    label = new TextArea(desc, 10, 60);
	    label.setEditable(false);
	    label.setBackground(Color.white);
	    label.setForeground(Color.red);

	    // The trace area goes in row 2, spans the full width and takes the extra height.
	    gbc.insets = new Insets(5, 5, 5, 5); // 5 pikseliai nuo apatines
						 // eilutes iki mygtuku
	    gbc.weightx = 1.0;
	    gbc.weighty = 2.0;
	    gbc.gridx = 0;
	    gbc.gridy = 2;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
	    gbl.setConstraints(label, gbc);
	    add(label);

	    expanded = false;
	    details = new Button();
	    gbc.insets = new Insets(0, 0, 5, 5); // 5 pikseliai nuo apatines
						 // eilutes iki mygtuku
	    gbc.weightx = 0;
	    gbc.weighty = 0;
	    gbc.gridx = 1;
	    gbc.gridy = 1;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.anchor = GridBagConstraints.NORTH;
	    gbl.setConstraints(details, gbc);
	    add(details);
	    details.setLabel(expandLabel);

	} catch (Throwable et) {
	}

	// Packing with the details area present sizes it. Removing it and shrinking by its height
	// gives the collapsed size, and the area keeps its packed size for later toggles.
	pack();
	remove(label);
	resize(size().width, size().height - label.size().height);
	centerOnScreen();
    }

    /**
     * Handles the expand and Collapse of the explanation area.
     */
    public boolean action(Event evt, Object o) {
	// The first click adds the area and grows by its preferred height. The next click removes it
	// and shrinks by its current height, so both changes stay balanced.
	if ((evt.target == details) && !expanded) {
	    expanded = true;
	    details.setLabel(collapseLabel);
	    add(label);
	    resize(size().width, size().height + label.preferredSize().height);
	    validate();
	    return true;
	} else if ((evt.target == details) && expanded) {
	    expanded = false;
	    details.setLabel(expandLabel);
	    remove(label);
	    resize(size().width, size().height - label.size().height);
	    validate();
	    return true;
	} else
	    return super.action(evt, o);
    }
}
