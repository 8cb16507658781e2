/*
 * Collects a proxy user name and password in a small dialog: a two-by-two grid of labels and
 * fields above OK and Cancel buttons. The caller shows it and then reads getUserName, getPassword
 * and isCancled once it has closed. Both buttons dispose the dialog, and only OK clears the
 * canceled flag.
 */
package com.rennovio.framework.command.remote;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Asks for the user name and password a proxy server wants.
 */
public class ProxyUserNamePasswordDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JTextField userName = new JTextField(20);
	private final JPasswordField password = new JPasswordField(20);
	/**
	 * Starts true, so any close other than OK, including the window's own close box, reads as
	 * canceled.
	 */
	private boolean canceled = true;

	public ProxyUserNamePasswordDialog(Frame owner, boolean modal) {
		super(owner, "Proxy", modal);
		JPanel fields = new JPanel(new GridLayout(2, 2, 4, 4));
		fields.add(new JLabel("User name"));
		fields.add(userName);
		fields.add(new JLabel("Password"));
		fields.add(password);
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> {
			canceled = false;
			dispose();
		});
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	public String getUserName() {
		return userName.getText();
	}

	public String getPassword() {
		// The password field hands back a char array, so a new String is built from it on each
		// call.
		return new String(password.getPassword());
	}

	public boolean isCancled() {
		return canceled;
	}
}
