package lt.allerex.gmj.analysis;

import static org.junit.Assert.*;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JTextField;

import org.junit.Test;

import lt.allerex.gmj.Point;
import lt.allerex.gmj.Result;
import lt.allerex.gmj.methods.MonteCarlo;
import lt.allerex.gmj.tasks.Sin;
import lt.allerex.gmj.ui.ResultSet;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.swing.JChartPanel;

/**
 * The analysis windows are frames, which cannot be made headless: the tests allocate them
 * without their constructors and set the fields the constructors would.
 */
public class AnalysisTest {
	static <T> T allocate(Class<T> type) throws Exception {
		java.lang.reflect.Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		return type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
	}

	static BufferedImage image(int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(java.awt.Color.white);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return img;
	}

	static java.awt.Point find(BufferedImage img, int rgb) {
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xffffff) == rgb)
					return new java.awt.Point(x, y);
		return null;
	}

	@Test
	public void nashProfitSmoothsFiltersAndUndoes() throws Exception {
		NashProfit window = allocate(NashProfit.class);
		Sin sin = new Sin();
		window.results = new ResultSet(new MonteCarlo(), sin);
		window.chart = new lt.selmera.charts.Chart();
		window.st = new JTextField("10");
		window.dimensions = new String[] { "x0" };
		window.allX = new double[][] { { 0, 1, 2 } };
		window.allY = new double[][] { { 3, 6, 9 } };
		window.setupChart();

		window.SmoothProfitCmd();
		assertArrayEquals(new double[] { 4, 6, 8 }, window.profy, 1e-12);
		window.Undo();
		assertArrayEquals(new double[] { 3, 6, 9 }, window.profy, 1e-12);
		window.WienerFilterCmd();
		for (int i = 0; i < 3; i++)
			assertTrue(window.profy[i] > 3 && window.profy[i] < 9);
		assertTrue(window.profy[0] < window.profy[1] && window.profy[1] < window.profy[2]);

		// a flat profile passes the Wiener filter unchanged
		window.allY = new double[][] { { 5, 5, 5 } };
		window.setupChart();
		window.WienerFilterCmd();
		assertArrayEquals(new double[] { 5, 5, 5 }, window.profy, 1e-12);

		// the task's own profile: along x0 through the middle of the domain, cos(x0^2)
		window.allX = sin.wienerDomain().getX();
		window.allY = sin.wienerDomain().getY();
		window.setupChart();
		assertEquals(101, window.profy.length);
		assertEquals(Math.cos(window.profx[30] * window.profx[30]), window.profy[30], 1e-12);
		window.chart.setSize(300, 200);
		BufferedImage img = image(300, 200);
		Graphics2D g = img.createGraphics();
		window.chart.paint(g);
		g.dispose();
		assertNotNull("the profile is drawn in red", find(img, 0xff0000));
	}

	@Test
	public void projectionPlotsValuesAgainstTheCoordinate() throws Exception {
		Projection window = allocate(Projection.class);
		ResultSet set = new ResultSet(new MonteCarlo(), new Sin());
		set.log(new Result(1, new Point(new double[] { 1.5, 0 }), -0.5));
		window.results = set;
		window.chart = new Chart2D();
		JChartPanel panel = new JChartPanel(window.chart);
		window.setupChart();
		// a result logged before the first paint is added through the observer
		set.log(new Result(2, new Point(new double[] { -2, 1 }), 0.5));
		window.newResult(set);

		panel.setSize(300, 200);
		window.chart.setContainer(panel, new Rectangle(0, 0, 300, 200));
		BufferedImage img = image(300, 200);
		Graphics2D g = img.createGraphics();
		window.chart.paint(g);
		g.dispose();
		java.util.Set<String> tips = new java.util.HashSet<String>();
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 300; x++)
				if ((img.getRGB(x, y) & 0xffffff) == 0xffff00)
					tips.add(window.chart.tipAt(new java.awt.Point(x, y)));
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList(" (-2.000, 0.5000) ", " (1.500, -0.5000) ")), tips);
	}
}
