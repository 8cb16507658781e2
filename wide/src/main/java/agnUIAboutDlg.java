/*
 * Builds a non-modal Swing about dialog that shows version, credits and a disclaimer as rows of
 * captions and values. The constructor gets the content panel from createAboutDialogBox, which
 * fills an 18-label array and hands it to createPane for layout. It then adds an Ok button whose
 * handler hides the dialog. getVersion reads the first line of a "version" resource, found through
 * a class that loadClass loads once and caches in a static field.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class agnUIAboutDlg extends JDialog {

	private wide _app;
	private JFrame _frame = null;
	private JButton _ok = null;
	private JLabel[] _aboutLabels;
	private Icon _dlwcLogo;
	private Icon _antigenLogo;

	// constructor
	public agnUIAboutDlg(JFrame frame, wide lwide) {

		// The false argument makes the dialog non-modal, so the owner frame stays usable while it
		// is open.
		super(frame, "WIDE - Well Interference and Drawdown Evaluation", false);
		_app = lwide;
		_frame = frame;

		JPanel aboutPanel = createAboutDialogBox();
		aboutPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		AboutDlgHandler handler = new AboutDlgHandler();
		_ok = new JButton("Ok");
		_ok.addActionListener(handler);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(_ok);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(aboutPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// pack sizes the dialog to both panels' preferred sizes; the constructor never shows it,
		// so setVisible(true) must be called separately.
		this.pack();
	}

	// Reads the first line of the bundled "version" resource, or "unknown" on failure
	public static String getVersion() {
		String version = "unknown";
		BufferedReader reader = null;
		try {
			// A relative name resolves against the class's package, which is the default package
			// here, so the name is looked up at the classpath root. A missing resource gives a
			// null url, and openStream then throws inside the try, which leaves "unknown".
			URL url = (cachedClass == null ?
					(cachedClass = loadClass("agnUIAboutDlg")) : cachedClass).getResource("version");
			reader = new BufferedReader(new InputStreamReader(url.openStream()));
			// Only the first line is used; an empty resource makes readLine return null, so null
			// is returned rather than "unknown".
			version = reader.readLine();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// reader is still null when the failure happened before the stream opened.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return version;
	}

	private JPanel createAboutDialogBox() {
		// Even indices hold captions and odd indices hold values; createPane depends on this even
		// length and pairing.
		_aboutLabels = new JLabel[18];
		_aboutLabels[0] = new JLabel("Version :  ");
		_aboutLabels[1] = new JLabel(getVersion());
		_aboutLabels[2] = new JLabel("Concept :  ");
		_aboutLabels[3] = new JLabel("A. Example and B. Sample");
		_aboutLabels[4] = new JLabel("Funding :  ");
		_aboutLabels[5] = new JLabel("Example Agency");
		_aboutLabels[6] = new JLabel("   Programming :  ");
		_aboutLabels[7] = new JLabel("Example Labs");
		_aboutLabels[8] = new JLabel("Artwork :  ");
		_aboutLabels[9] = new JLabel("Example Labs");

		// Indices 10 and 11 form a blank row that separates the credits from the disclaimer.
		_aboutLabels[10] = new JLabel("");
		_aboutLabels[11] = new JLabel("");
		_aboutLabels[12] = new JLabel("Disclaimer :  ");
		_aboutLabels[13] = new JLabel("The State does not warrant that this software is definitive,");
		// The ":" captions at 14 and 16 let the disclaimer continue across rows, one line of text
		// per value label.
		_aboutLabels[14] = new JLabel(":  ");
		_aboutLabels[15] = new JLabel("nor free of error and does not accept liability for any loss");
		_aboutLabels[16] = new JLabel(":  ");
		_aboutLabels[17] = new JLabel("caused or arising from reliance upon data provided herein.");

		// Stepping by 2 visits only captions 0, 2, …, 16, right-aligning them against their
		// values.
		for (int i = 0; i < 18; i += 2) {
			_aboutLabels[i].setHorizontalAlignment(JLabel.RIGHT);
		}

		return createPane(_aboutLabels);

	}

	private JPanel createPane(JLabel[] items) {

		JPanel labelPane = new JPanel();
		JPanel valuePane = new JPanel();
		// Zero rows means as many rows as added, in one column; both grids get equal counts, so
		// each caption stays level with its value.
		labelPane.setLayout(new GridLayout(0, 1, 0, 0));
		valuePane.setLayout(new GridLayout(0, 1, 0, 0));

		// items alternate: caption, then its value
		for (int i = 0; i < items.length; i++) {
			// The i++ here plus the loop's own i++ advance two per pass: pass one adds items[0]
			// left and items[1] right, then i becomes 2. An odd-length array would overrun on its
			// last pass.
			labelPane.add(items[i++]);
			valuePane.add(items[i]);

		}
		JPanel labelAndValue = new JPanel();
		labelAndValue.setLayout(new BorderLayout());
		// WEST keeps the captions at their preferred width, while CENTER gives the values the
		// rest.
		labelAndValue.add(labelPane, BorderLayout.WEST);
		labelAndValue.add(valuePane, BorderLayout.CENTER);

		JPanel insetPane = new JPanel();
		insetPane.setLayout(new BorderLayout());
		insetPane.add(labelAndValue, BorderLayout.CENTER);

		return insetPane;

	}

	/**
	 * Null until getVersion first runs.
	 */
	static Class cachedClass;

	// Loads a class by name, rethrowing a missing class as NoClassDefFoundError
	static Class loadClass(String cn) {
		try {
			return Class.forName(cn);
		} catch (ClassNotFoundException e) {
			// NoClassDefFoundError is an Error, so getVersion's catch of Exception does not stop
			// it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private class AboutDlgHandler implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			if (e.getSource() == _ok) //Ok button action
			{
				// Hiding rather than disposing keeps the dialog so it can be shown again.
				setVisible(false);
			}

		}
	}
}
