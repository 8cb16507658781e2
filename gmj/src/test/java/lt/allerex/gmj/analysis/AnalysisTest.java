/*
 * Drives the analysis windows and a chart directly: it prepares them on a fresh ResultSet, sets
 * their public fields, clicks their buttons, paints them into images on the event thread and
 * checks values, pixel colours or tooltips. Several tests overwrite allX and allY and call
 * setupChart, so the filters run on three-point profiles whose results can be worked out by hand.
 */
package lt.allerex.gmj.analysis;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

import lt.allerex.gmj.Point;
import lt.allerex.gmj.Result;
import lt.allerex.gmj.methods.MonteCarlo;
import lt.allerex.gmj.propertySheet.PropertySheet;
import lt.allerex.gmj.tasks.Sin;
import lt.allerex.gmj.ui.MinimizerApplet;
import lt.allerex.gmj.ui.ResultSet;
import lt.selmera.chart.ChartObject;
import lt.selmera.chart.MathAxisMapper;
import lt.selmera.chart.chart2D.Axis2DX;
import lt.selmera.chart.chart2D.Axis2DY;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.ChartPointProvider;
import lt.selmera.chart.chart2D.InvisibleDot;

/**
 * The analysis windows as the Analysis menu opens them: constructed, then prepared on the run's
 * results. They are frames, so this test needs a display (Maven profile gui).
 */
public class AnalysisTest {
	/** Paints the component on the event thread, after the events the window has queued. */
	static BufferedImage paint(final Component c) throws Exception {
		// The image takes the component's current size, so the component must already be laid out;
		// BufferedImage rejects a zero width or height.
		final BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Graphics2D g = img.createGraphics();
				c.paint(g);
				g.dispose();
			}
		});
		return img;
	}

	@Test
	public void nashProfitSmoothsFiltersAndUndoes() throws Exception {
		ResultSet set = new ResultSet(new MonteCarlo(), new Sin());
		NashProfit window = new NashProfit();
		window.prepare(set);
		// the task's own profile: along x0 through the middle of the domain, cos(x0^2), in red
		assertEquals(101, window.profy.length);
		assertEquals(Math.cos(window.profx[30] * window.profx[30]), window.profy[30], 1e-12);
		boolean red = false;
		// Only the RGB bits are compared, since getRGB also fills the top byte; one pure red pixel
		// is enough.
		BufferedImage img = paint(window.chart);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				red |= (img.getRGB(x, y) & 0xffffff) == 0xff0000;
		assertTrue("the profile is drawn in red", red);

		window.allX = new double[][] { { 0, 1, 2 } };
		window.allY = new double[][] { { 3, 6, 9 } };
		window.setupChart();
		window.btn_smooth.doClick();
		// The expected values equal a three-point mean with each end value repeated: (3+3+6)/3 =
		// 4, (3+6+9)/3 = 6, (6+9+9)/3 = 8.
		assertArrayEquals(new double[] { 4, 6, 8 }, window.profy, 1e-12);
		// Undo brings back the profile as it was before the smoothing.
		window.btn_undo.doClick();
		assertArrayEquals(new double[] { 3, 6, 9 }, window.profy, 1e-12);
		window.btn_wiener.doClick();
		for (int i = 0; i < 3; i++)
			assertTrue(window.profy[i] > 3 && window.profy[i] < 9);
		// The Wiener result is only bounded and ordered, not given exactly: each value lies
		// strictly between 3 and 9, and the rise is kept.
		assertTrue(window.profy[0] < window.profy[1] && window.profy[1] < window.profy[2]);

		// a flat profile passes the Wiener filter unchanged
		window.allY = new double[][] { { 5, 5, 5 } };
		window.setupChart();
		window.btn_wiener.doClick();
		assertArrayEquals(new double[] { 5, 5, 5 }, window.profy, 1e-12);
		set.dispose();
	}

	@Test
	public void nashProfitUndoBeforeAFilterAndAZeroSKeepTheProfile() throws Exception {
		ResultSet set = new ResultSet(new MonteCarlo(), new Sin());
		NashProfit window = new NashProfit();
		window.prepare(set);
		window.allX = new double[][] { { 0, 1, 2 } };
		window.allY = new double[][] { { 3, 6, 9 } };
		window.setupChart();
		// Undo with no filter applied yet must leave the profile untouched.
		window.btn_undo.doClick();
		assertArrayEquals(new double[] { 3, 6, 9 }, window.profy, 1e-12);
		// With st at 0 the Wiener button must leave the profile as it was.
		window.st.setText("0");
		window.btn_wiener.doClick();
		assertArrayEquals(new double[] { 3, 6, 9 }, window.profy, 1e-12);
		set.dispose();
	}

	/** Types the text into the parameter sheet's field and leaves it, as a user does. */
	private static void type(Container rows, int index, String text) {
		// focusLost is called directly with null in place of an event, so the field must itself
		// implement FocusListener.
		JTextField field = (JTextField) rows.getComponent(index);
		field.setText(text);
		((FocusListener) field).focusLost(null);
	}

	@Test
	public void eachStartShowsTheProfileOfItsOwnParameters() throws Exception {
		MinimizerApplet applet = new MinimizerApplet();
		applet.init();
		JSplitPane split = (JSplitPane) applet.getContentPane().getComponent(1);
		// Task header, Multiplier, Function, Method header, Iterations: label and editor each
		Container rows = (Container) ((PropertySheet) ((Container) split.getLeftComponent()).getComponent(1)).getViewport().getView();
		JButton start = (JButton) ((JPanel) applet.getContentPane().getComponent(2)).getComponent(0);
		// By the comment above, index 9 is the Iterations editor, 3 the Multiplier editor and 5
		// the Function editor, each editor following its label.
		type(rows, 9, "1000");
		for (int function = 0; function < 2; function++) {
			// Round 0 uses 2.5 with function 0 and expects sin; round 1 uses 3.5 with function 1
			// and expects cos.
			double multiplier = 2.5 + function;
			type(rows, 3, Double.toString(multiplier));
			((JComboBox<?>) rows.getComponent(5)).setSelectedIndex(function);
			start.doClick();
			applet.getJMenuBar().getMenu(0).getItem(1).doClick(); // Smooth and Wiener Filters
			NashProfit window = null;
			// Several NashProfit frames can exist after the first round, so the last displayable
			// one in getFrames order is taken.
			for (Frame f : Frame.getFrames())
				if (f instanceof NashProfit && f.isDisplayable())
					window = (NashProfit) f;
			double x = window.profx[30];
			assertEquals(multiplier * (function == 0 ? Math.sin(x * x) : Math.cos(x * x)), window.profy[30], 1e-12);
			// The next round changes the parameters only after Start is enabled again.
			while (!start.isEnabled())
				Thread.sleep(10);
		}
	}

	@Test
	public void projectionPlotsValuesAgainstTheCoordinate() throws Exception {
		ResultSet set = new ResultSet(new MonteCarlo(), new Sin());
		set.log(new Result(1, new Point(new double[] { 1.5, 0 }), -0.5));
		Projection window = new Projection();
		window.prepare(set);
		// a result logged after the window opened reaches it through the observer
		set.log(new Result(2, new Point(new double[] { -2, 1 }), 0.5));

		Component panel = window.getContentPane().getComponent(0);
		BufferedImage img = paint(panel);
		// Every pure yellow pixel must lie where tipAt answers with one of the two results, since
		// a null tip or any other text would make the set differ from the expected one.
		Set<String> tips = new HashSet<String>();
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xffffff) == 0xffff00)
					tips.add(window.chart.tipAt(new java.awt.Point(x, y)));
		assertEquals(new HashSet<String>(Arrays.asList(" (-2.000, 0.5000) ", " (1.500, -0.5000) ")), tips);
		set.dispose();
	}

	@Test
	public void projectionPointsAreTheResultsInLogOrder() throws Exception {
		ResultSet set = new ResultSet(new MonteCarlo(), new Sin());
		Projection window = new Projection();
		window.prepare(set);
		for (int i = 0; i < 200; i++)
			set.log(new Result(i, new Point(new double[] { i / 100.0, 0 }), 0));
		// The points are read through the private provider field by reflection, so they can be
		// checked one by one in log order.
		java.lang.reflect.Field f = Projection.class.getDeclaredField("provider");
		f.setAccessible(true);
		ChartPointProvider provider = (ChartPointProvider) f.get(window);
		for (int i = 0; i < 200; i++)
			assertEquals(i / 100.0, ((InvisibleDot) provider.point(i)).xValue());
		window.dispose();
	}

	@Test
	public void aChartWithNoRoomLeftForItsPlotIsPainted() throws Exception {
		// The test passes if paint returns without throwing; there are no assertions.
		for (int flat = 0; flat < 2; flat++) {
			MathAxisMapper xm = new MathAxisMapper(), ym = new MathAxisMapper();
			xm.range.setRange(0, 1);
			ym.range.setRange(0, 1);
			Axis2DX x = new Axis2DX(xm);
			Axis2DY y = new Axis2DY(ym);
			Chart2D chart = new Chart2D();
			chart.setLAxis(y);
			chart.setXAxis(x);
			chart.setObjects(new ChartObject[] { x, y });
			Graphics2D g = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics();
			// The axes are prepared before their height and width are measured for the container.
			x.prepare();
			y.prepare();
			// the plot area left between the axes and the borders is 0 high, then 0 wide
			chart.setContainer(null, flat == 0 ? new Rectangle(0, 0, 200, x.height(g) + 20)
					: new Rectangle(0, 0, y.width(g) + 20, 200));
			chart.paint(g);
			g.dispose();
		}
	}

	@Test
	public void aChartLaidOutAgainIsDrawnAgain() throws Exception {
		ResultSet set = new ResultSet(new MonteCarlo(), new Sin());
		final Spectrum window = new Spectrum();
		window.prepare(set);
		final Component panel = window.getContentPane().getComponent(0);
		// Sizing is done on the event thread, like the other Swing calls here.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				panel.setSize(60, 12);
			}
		});
		paint(panel); // the chart is laid out in a 60x12 box
		// the window lays the panel out whole and is painted before the panel's resize event comes
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				window.getContentPane().doLayout();
				RepaintManager.currentManager(panel).paintDirtyRegions();
			}
		});
		final int[] width = new int[1];
		// The width is polled up to 200 times at 100 ms, 20 seconds in all, read on the event
		// thread through a one-element array the Runnable can write.
		for (int i = 0; i < 200 && width[0] < panel.getWidth() / 2; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					width[0] = window.chart.projector().getProjectionArea().width;
				}
			});
		}
		assertTrue("the chart is drawn across the panel, not in its old box: " + width[0], width[0] > panel.getWidth() / 2);
		set.dispose();
	}
}
