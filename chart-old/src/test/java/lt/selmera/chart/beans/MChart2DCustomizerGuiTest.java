/*
 * Shows an MChart2D bean beside a customizer bound to it in one window, then checks that picking a
 * line colour on the customizer reaches the shown chart. All Swing work runs inside
 * EventQueue.invokeAndWait blocks, and the assertions run on the test thread once those blocks
 * have returned. A recursive search finds the widgets to drive.
 */
package lt.selmera.chart.beans;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;

import lt.selmera.beans.JColorComboBox;
import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.ChartObject;
import lt.selmera.chart.View;
import lt.selmera.chart.ViewListener;
import lt.selmera.chart.beans.editors.ConnectedSeriesEditor;
import lt.selmera.chart.swing.JChartPanel;

import org.junit.Test;

/**
 * The bean beside its customizer in a window: a choice on a series' View tab reaches the shown
 * chart at once (needs a display: profile gui).
 */
public class MChart2DCustomizerGuiTest {

	/** The first component of the type under c that passes the test, depth first. */
	private static <T> T first(Container c, Class<T> type, Predicate<T> test) {
		// Depth first: a matching child is returned before its own children are searched, and null
		// comes back when nothing under c matches.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = first((Container) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aLineColourChosenOnTheViewTabInvalidatesTheShownChart() throws Exception {
		MChart2D bean = new MChart2D();
		JFrame frame = new JFrame("Customizer test");
		EventQueue.invokeAndWait(() -> {
			MChart2DCustomizer customizer = new MChart2DCustomizer();
			customizer.setObject(bean);
			frame.getContentPane().setLayout(new GridLayout(1, 2));
			frame.getContentPane().add(customizer);
			frame.getContentPane().add(bean);
			frame.setSize(1200, 500);
			frame.setVisible(true);
			// Choosing "Line" and clicking the "Add" button creates the series that the assertions
			// later read as the chart's last object.
			first(customizer, JList.class, l -> l.getModel().getSize() > 0
					&& "Line".equals(l.getModel().getElementAt(0))).setSelectedValue("Line", false);
			first(customizer, JButton.class, b -> b.getText().trim().startsWith("Add")).doClick();
		});
		try {
			// Polls up to 200 times at 50 ms, about ten seconds, and goes on even if the bean
			// never shows.
			for (int i = 0; i < 200 && !bean.isShowing(); i++) {
				Thread.sleep(50);
			}
			List<View> invalidated = new ArrayList<>();
			EventQueue.invokeAndWait(() -> {
				// the chart laid out as the window shows it, then Red chosen as the line's Color
				first(bean, JChartPanel.class, p -> true).doLayout();
				// Added after doLayout, so invalidations caused by laying out are not recorded and
				// only the colour choice counts.
				bean.getChart().addViewListener(new ViewListener() {
					public void viewInvalidated(View view) {
						invalidated.add(view);
					}

					public void viewActivated(View view) {}

					public void viewDeactivated(View view) {}
				});
				Container view = first(frame.getContentPane(), ConnectedSeriesEditor.class, e -> true);
				first(view, JColorComboBox.class, b -> true).setSelectedItem("Red");
			});

			// Read after invokeAndWait has returned, so every change made on the event thread is
			// already done.
			ChartObject[] objects = bean.getChart().getObjects();
			assertEquals(Color.red, ((AbstractChartSeries) objects[objects.length - 1]).style.getForeground());
			assertEquals(1, invalidated.size());
		} finally {
			// Runs in finally so the window is closed even when an assertion fails.
			EventQueue.invokeAndWait(frame::dispose);
		}
	}
}
