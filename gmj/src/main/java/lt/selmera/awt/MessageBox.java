package lt.selmera.awt;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;

/**
 * A window with a message and an OK button that closes it. It keeps the AWT 1.0 event path
 * (action and handleEvent), so that subclasses can take over buttons of their own in action.
 */
public class MessageBox extends Frame {
	private static final long serialVersionUID = 1L;

	private Button ok;

	public MessageBox(String title, String message) {
		super(title);
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();

		Label text = new Label(message);
		gbc.insets = new Insets(10, 10, 10, 10);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbl.setConstraints(text, gbc);
		add(text);

		ok = new Button("OK");
		gbc.insets = new Insets(0, 5, 5, 5);
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTH;
		gbl.setConstraints(ok, gbc);
		add(ok);
		pack();
		centerOnScreen();
	}

	public void centerOnScreen() {
		Dimension screen = getToolkit().getScreenSize();
		Dimension size = getSize();
		setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
	}

	public boolean action(Event evt, Object what) {
		if (evt.target == ok) {
			dispose();
			return true;
		}
		return false;
	}

	public boolean handleEvent(Event evt) {
		if (evt.id == Event.WINDOW_DESTROY) {
			dispose();
			return true;
		}
		return super.handleEvent(evt);
	}
}
