/*
 * Drives the aquifer application's Swing dialogs and buttons the way a user would, then checks the
 * model and the result views that follow. Each test builds a fresh wide application in application
 * mode and gives it a model, either through the properties dialog or by setting its _am field
 * directly. Buttons are found and pressed by their text. press clicks on the event thread while
 * the test thread polls the showing dialogs, records and answers each message box, and waits for
 * the click to return. all, button and field search component trees to find widgets by type, text
 * or the label beside them.
 */
import static org.junit.Assert.*;

import com.zendedex.drawdown.agnAquiferManager;
import com.zendedex.drawdown.agnAquiferProperties;
import com.zendedex.nodes.agnBore;
import com.zendedex.nodes.agnPumpBore;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lt.selmera.chart.ChartObject;
import lt.selmera.chart.NormalizedMatrix;
import lt.selmera.chart.SurfaceChartDataModel;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.ContourMap;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.view.LabeledChart;

import org.junit.Test;

/**
 * The properties dialog, and the results of Start. Needs a display (the dialog and its messages are
 * windows); it runs in the "gui" profile.
 */
public class agnUIPropertyDlgTest {
	/**
	 * Text of each message box answered by press, in order, with newlines turned into spaces;
	 * JUnit makes a new test instance per method, so each test starts with an empty list.
	 */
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

		press(dlg.getContentPane(), "Ok");
		// Storativity 1.5 fails validation, so the first Ok leaves no model and shows exactly one
		// message.
		assertNull(app._am);
		assertEquals("[A Storativity value less than 1.0 is required.]", _messages.toString());

		field(dlg, "Storativity (S) ").setText("0.0001");
		press(dlg.getContentPane(), "Ok");
		assertNotNull(app._am);
		assertEquals(0, app._am.getAP().getType());
		assertEquals(1e-4, app._am.getAP().get(agnAquiferProperties.K_SA), 0.0);
		assertEquals(800L, app._am.getHeight());
		// Rows 4 and columns 2 give (4 + 1) x (2 + 1) = 15 nodes.
		assertEquals(5 * 3, app._am.sizeNode());
		assertTrue(app.isDirty());
		// Still one message: the accepted Ok opened no further box.
		assertEquals(1, _messages.size());
	}

	@Test
	public void generalShowsEachBoresDrawdownAtTheInvestigationTime() throws Exception {
		wide app = started();
		// Theis at r = 100, t = 5 (the investigation time): s = 1000 / (4 pi 500) W(1e-4) = 1.37403
		String general = ((JTextArea) all(app.getContentPane(), JTextArea.class).get(0)).getText();
		// The general text shows the drawdown negative and to three decimals, so 1.37403 appears
		// as -1.374.
		assertTrue(general, general.contains("[Obs1 [605.0, 505.0, -1.374]]"));
	}

	@Test
	public void contourColoursStandForTheValuesOfTheirLegend() throws Exception {
		wide app = started();
		agnUIContour contour = (agnUIContour) all(app.getContentPane(), agnUIContour.class).get(0);
		((JSlider) all(contour, JSlider.class).get(0)).setValue(5);
		contour.paintComponent(new BufferedImage(600, 500, BufferedImage.TYPE_INT_RGB).getGraphics());

		LabeledChart view = (LabeledChart) ((JChartPanel) all(contour, JChartPanel.class).get(0)).getView();
		Legend legend = (Legend) view.getRightView();
		// The legend's first and last entries, 0 and 10, are the ends of its scale.
		double lo = Double.parseDouble(legend.getEntry(0).getLabel()), hi = Double.parseDouble(legend.getEntry(10).getLabel());
		Chart2D chart = (Chart2D) view.getViews().nextElement();
		SurfaceChartDataModel colours = null;
		for (ChartObject o : chart.getObjects())
			if (o instanceof ContourMap)
				colours = (SurfaceChartDataModel) ((ContourMap) o).getDataModel();

		// the map is drawn from the smoothed drawdowns at t = 5; a colour's place on the legend's
		// scale (0 at the first entry, 1 at the last) gives back the drawdown it is painted for
		int cols = app._am.getCols() + 1, rows = app._am.getRows() + 1;
		NormalizedMatrix smoothed = new NormalizedMatrix(cols, rows);
		// Node i lies in column i % cols and row i / cols; with cols 5, node 7 is column 2, row 1.
		for (int i = 0; i < cols * rows; i++)
			smoothed.z[i % cols][i / cols] = app._am.calculateTime(5, app._am.getNodeArray()[i], app.getIter());
		smoothed.soften5x5();
		// Each colour value is a fraction of the legend span, so it is mapped back to a drawdown
		// and compared within one hundredth of that span.
		for (int c = 0; c < cols; c++)
			for (int r = 0; r < rows; r++)
				assertEquals(smoothed.z[c][r], lo + (hi - lo) * ((Number) colours.getZValueAt(c, r)).doubleValue(), (hi - lo) / 100);
	}

	@Test
	public void aSecondStartKeepsOneContourChartThatFollowsTheSlider() throws Exception {
		wide app = started();
		// A second Start, after the one in started, must leave a single chart panel.
		press(app.getContentPane(), "Start");
		agnUIContour contour = (agnUIContour) all(app.getContentPane(), agnUIContour.class).get(0);
		((JSlider) all(contour, JSlider.class).get(0)).setValue(3);
		contour.paintComponent(new BufferedImage(600, 500, BufferedImage.TYPE_INT_RGB).getGraphics());

		List<Component> panels = all(contour, JChartPanel.class);
		assertEquals(1, panels.size());
		LabeledChart view = (LabeledChart) ((JChartPanel) panels.get(0)).getView();
		// The title carries the slider's value, 3, as the time drawn.
		assertEquals("Calculated Drawdown [Time = 3]", view.getTitleView().getText());
	}

	@Test
	public void nodesTableShowsTheDrawdownAtTheTimeTheSliderStartsAt() throws Exception {
		// an investigation time of 100 leaves the slider's maximum as it was, so it fires no change
		wide app = started(100);
		// the slider starts at 1: Theis at r = 100, t = 1: u = 5e-4, s = 1000 / (4 pi 500) W(u) = 1.11794
		JTable table = (JTable) all(app.getContentPane(), JTable.class).get(0);
		// Column 3 holds the bore's name and column 2 its drawdown as text.
		assertEquals("Obs1", table.getValueAt(0, 3));
		assertEquals(-1.11794, Double.parseDouble((String) table.getValueAt(0, 2)), 1e-5);
	}

	@Test
	public void cancellingOpenKeepsTheModel() throws Exception {
		wide app = started();
		agnAquiferManager am = app._am;
		// The first menu's Open... item; doClick returns only once the chooser closes, so it runs
		// on the event thread while this thread cancels it.
		final AbstractButton open = button(app.getJMenuBar().getMenu(0).getPopupMenu(), "Open...");
		final boolean[] done = {false};
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				open.doClick();
				done[0] = true;
			}
		});
		// Polls up to 200 times at 50 ms, cancelling any showing file chooser, until the click
		// returns.
		for (int i = 0; i < 200 && !done[0]; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				List<Component> l = (w instanceof JDialog && w.isShowing()) ? all(((JDialog) w).getContentPane(), JFileChooser.class) : null;
				if (l != null && !l.isEmpty()) {
					final JFileChooser chooser = (JFileChooser) l.get(0);
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							chooser.cancelSelection();
						}
					});
				}
			}
		}
		assertTrue(done[0]);
		// The very same manager object must remain, not just an equal one.
		assertSame(am, app._am);
	}

	@Test
	public void okOnAnExistingBoresDetailsKeepsTheEdits() throws Exception {
		wide app = new wide();
		app.setApplication(true);
		app.init();
		// The model is set directly, bypassing the properties dialog.
		app._am = new agnAquiferManager(new agnAquiferProperties(0, 500.0, 1e-4), 0L, 0L, 1000L, 1000L, 4, 4);
		app._am.add(new agnBore(605, 505, "Obs1"));
		app._am.add(new agnPumpBore(505, 505, "Well1", 1000, 5, 0, 0.1));
		// Index 0 matches getUserNode(0), the bore this dialog edits.
		agnUIObsBoreDetailsDlg obs = new agnUIObsBoreDetailsDlg(new agnUIBoreDlg(new JFrame(), app), 0);
		obs.init(app._am.getUserNode(0));
		field(obs, "Name ").setText("Obs2");
		field(obs, "Easting [L] ").setText("700");
		press(obs.getContentPane(), "Ok");
		agnUIPumpBoreDetailsDlg well = new agnUIPumpBoreDetailsDlg(new agnUIBoreDlg(new JFrame(), app), 1);
		well.init(app._am.getUserNode(1));
		field(well, "Name ").setText("Well2");
		field(well, "Pumping Rate [L3/T] ").setText("800");
		press(well.getContentPane(), "Ok");
		// Names and positions take the edits, z stays 0.0, and the well keeps its time and delay;
		// radius is not in toString, so it is checked next.
		assertEquals("[[Obs2 [700.0, 505.0, 0.0]], [[Well2 [505.0, 505.0, 0.0]] 800.0, 5.0, 0.0]]", app._am.getUserList().toString());
		assertEquals(0.1, ((agnPumpBore) app._am.getUserNode(1)).getRadius(), 0.0);
		// No message box means both Oks were accepted.
		assertTrue(_messages.isEmpty());
	}

	// a confined aquifer (T = 500, S = 1e-4) of 4 x 4 cells over 1000 x 1000, a well pumping 1000
	// for 5 and a bore 100 from it, investigation time 5 unless given; Start pressed
	private wide started() throws Exception {
		return started(5);
	}

	private wide started(double tMax) throws Exception {
		wide app = new wide();
		app.setApplication(true);
		app.init();
		app._am = new agnAquiferManager(new agnAquiferProperties(0, 500.0, 1e-4), 0L, 0L, 1000L, 1000L, 4, 4);
		// The bore sits 100 east of the well, the r of the Theis figures in the tests.
		app._am.add(new agnPumpBore(505, 505, "Well1", 1000, 5, 0, 0.1));
		app._am.add(new agnBore(605, 505, "Obs1"));
		app._am.setTMax(tMax);
		press(app.getContentPane(), "Start");
		// Tests that use started rely on this completion notice being message 0.
		assertEquals("Calculation completed! Select the \"Drawdown\" tab to view the results.", _messages.get(0));
		return app;
	}

	// presses the button on the event thread and answers each message box it opens (once: the next poll
	// comes after the answer)
	private void press(Container c, String text) throws Exception {
		final AbstractButton button = button(c, text);
		final boolean[] done = {false};
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
				done[0] = true;
			}
		});
		// Waits at most 200 x 50 ms; the assert below fails if the click has not returned by then.
		for (int i = 0; i < 200 && !done[0]; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				final JOptionPane p = (w instanceof JDialog && w.isShowing()) ? find(((JDialog) w).getContentPane()) : null;
				// Only panes still holding UNINITIALIZED_VALUE are unanswered, so a box already
				// answered but not yet closed is not recorded twice.
				if (p != null && p.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
					_messages.add(String.valueOf(p.getMessage()).replace('\n', ' '));
					// invokeAndWait makes the answer take effect before the next poll.
					SwingUtilities.invokeAndWait(new Runnable() {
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
		List<Component> panes = all(c, JOptionPane.class);
		// The first pane found in the tree, or null when there is none.
		return panes.isEmpty() ? null : (JOptionPane) panes.get(0);
	}

	private static List<Component> all(Container c, Class<?> k) {
		List<Component> l = new ArrayList<Component>();
		// Depth first, a parent before its children; a match is still searched into.
		for (Component x : c.getComponents()) {
			if (k.isInstance(x))
				l.add(x);
			if (x instanceof Container)
				l.addAll(all((Container) x, k));
		}
		return l;
	}

	private static AbstractButton button(Container c, String text) {
		// The first button whose text matches exactly, or null.
		for (Component x : all(c, AbstractButton.class))
			if (text.equals(((AbstractButton) x).getText()))
				return (AbstractButton) x;
		return null;
	}

	// the text field placed after the label in the dialog's grid
	private static JTextField field(Container c, String label) {
		Component[] cs = c.getComponents();
		for (int i = 0; i < cs.length; i++) {
			// The label must match exactly, trailing space included, and the text field must
			// follow it directly among the same container's children.
			if (cs[i] instanceof JLabel && label.equals(((JLabel) cs[i]).getText()) && i + 1 < cs.length
				&& cs[i + 1] instanceof JTextField)
				return (JTextField) cs[i + 1];
			// Nested containers are searched twice: once to test, once to return the field.
			if (cs[i] instanceof Container && field((Container) cs[i], label) != null)
				return field((Container) cs[i], label);
		}
		return null;
	}
}
