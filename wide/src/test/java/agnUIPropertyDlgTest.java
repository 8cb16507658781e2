import static org.junit.Assert.*;

import com.zendedex.drawdown.agnAquiferProperties;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Needs a display (the dialog and its messages are windows); it runs in the "gui" profile.
 */
public class agnUIPropertyDlgTest {
	private final List<String> _messages = new ArrayList<String>();

	@Test
	public void okRefusesABadStorativityAndThenCreatesTheModel() throws Exception {
		wide app = new wide();
		app.setApplication(true);
		app.init();
		agnUIPropertyDlg dlg = new agnUIPropertyDlg(new JFrame(), app);
		String[][] values = {{"Easting [L] ", "1000"}, {"Northing [L] ", "2000"}, {"Width [L] ", "1000"},
			{"Length [L] ", "800"}, {"Rows ", "4"}, {"Columns ", "2"}, {"Transmissivity (T) [L^2/T] ", "500"},
			{"Storativity (S) ", "1.5"}};
		for (String[] v : values)
			field(dlg, v[0]).setText(v[1]);

		pressOk(dlg);
		assertNull(app._am);
		assertEquals("[A Storativity value less than 1.0 is required.]", _messages.toString());

		field(dlg, "Storativity (S) ").setText("0.0001");
		pressOk(dlg);
		assertNotNull(app._am);
		assertEquals(0, app._am.getAP().getType());
		assertEquals(1e-4, app._am.getAP().get(agnAquiferProperties.K_SA), 0.0);
		assertEquals(800L, app._am.getHeight());
		assertEquals(5 * 3, app._am.sizeNode());
		assertTrue(app.isDirty());
		assertEquals(1, _messages.size());
	}

	// presses Ok on the event thread and answers each message box it opens
	private void pressOk(final JDialog dlg) throws Exception {
		final AbstractButton ok = button(dlg.getContentPane(), "Ok");
		final boolean[] done = {false};
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ok.doClick();
				done[0] = true;
			}
		});
		for (int i = 0; i < 200 && !done[0]; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				final JOptionPane p = (w instanceof JDialog && w.isShowing()) ? find(((JDialog) w).getContentPane()) : null;
				if (p != null && p.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
					_messages.add(String.valueOf(p.getMessage()).replace('\n', ' '));
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							p.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
						}
					});
				}
			}
		}
		assertTrue(done[0]);
	}

	private static JOptionPane find(Container c) {
		for (Component x : c.getComponents()) {
			if (x instanceof JOptionPane)
				return (JOptionPane) x;
			if (x instanceof Container && find((Container) x) != null)
				return find((Container) x);
		}
		return null;
	}

	private static AbstractButton button(Container c, String text) {
		for (Component x : c.getComponents()) {
			if (x instanceof AbstractButton && text.equals(((AbstractButton) x).getText()))
				return (AbstractButton) x;
			if (x instanceof Container && button((Container) x, text) != null)
				return button((Container) x, text);
		}
		return null;
	}

	// the text field placed after the label in the dialog's grid
	private static JTextField field(Container c, String label) {
		Component[] cs = c.getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] instanceof JLabel && label.equals(((JLabel) cs[i]).getText()) && i + 1 < cs.length
				&& cs[i + 1] instanceof JTextField)
				return (JTextField) cs[i + 1];
			if (cs[i] instanceof Container && field((Container) cs[i], label) != null)
				return field((Container) cs[i], label);
		}
		return null;
	}
}
