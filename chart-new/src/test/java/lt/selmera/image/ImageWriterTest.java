/*
 * Renders a two-bar chart through ImageWriter and each encoder plugin, reads the bytes back with
 * ImageIO, and checks the image size, the pixel colours and the trial-mark pixels. barChart builds
 * the shared fixture: a label x axis (A, B), a 0..10 value axis, and red bars of height 2 and 8.
 * count tallies the pixels of one exact RGB colour and backs every "more than 500 pixels" check.
 * The plugin test first draws the chart at 300x200 through AndroidChartTest.draw, so
 * chart.getWidth and getHeight hold a laid-out size before the plugins run. The SVG tests inspect
 * the text or a close failure rather than pixels.
 */
package lt.selmera.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lt.selmera.chart.android.AndroidChartTest;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.JavaGraphics;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.plugins.GIFEncoderPlugin;
import lt.selmera.chart.plugins.ImagePlugin;
import lt.selmera.chart.plugins.JPEGEncoderPlugin;
import lt.selmera.chart.plugins.PNGEncoderPlugin;
import lt.selmera.chart.plugins.SVGEncoderPlugin;
import lt.selmera.chart.plugins.TIFFEncoderPlugin;
import lt.selmera.chart.plugins.WBMPEncoderPlugin;
import lt.selmera.math.geom.Polygon2D;

/**
 * ImageWriter and the encoder plugins draw a chart through the desktop JavaGraphics into a java.awt image. The engine's
 * geometry needs android.graphics natives, which Robolectric provides.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageWriterTest {
	/** The placeholder trial mark's colour. */
	private static final int TRIAL_MARK = 0xc83c3c;

	/**
	 * Builds new objects on every call, so one test drawing or resizing its chart cannot affect
	 * another. Bar B, at 8 of 10, stands four times as tall as bar A at 2.
	 */
	public static Chart2D barChart() {
		LabelAxisMapper x = new LabelAxisMapper(new Object[] { "A", "B" });
		MathAxisMapper y = new MathAxisMapper(0, 10);
		BarSeries bars = new BarSeries(new ChartDataModel(new Object[][] { { "A", "B" }, { 2.0, 8.0 } }), x, y);
		bars.getPaintStyle().setBackground(Color.red);
		Chart2D chart = new Chart2D();
		chart.setObjects(new ChartObject[] { bars });
		chart.setXAxis(new Axis2DX(x));
		chart.setYAxis(new Axis2DY(y));
		return chart;
	}

	@Test
	public void pngOfAChartHasItsSizeAndBars() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ImageWriter().writePNG(out, barChart(), 320, 240);
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(320, img.getWidth());
		assertEquals(240, img.getHeight());
		// Only pixels of exactly 0xff0000 count, so antialiased edges where the bar blends into
		// the background drop out; that is why the check uses a threshold rather than an exact bar
		// area.
		int red = count(img, 0xff0000);
		assertTrue("bars drawn: " + red, red > 500);
		int trialMark = count(img, TRIAL_MARK);
		assertTrue("the trial mark is drawn: " + trialMark, trialMark > 500);
	}

	@Test
	public void eachEncoderPluginWritesAnImageOfTheChart() throws Exception {
		Chart2D chart = barChart();
		AndroidChartTest.draw(chart, 300, 200);
		// 300x200, and the view's own size inside 10 pixel insets
		ImagePlugin<?>[] plugins = { new PNGEncoderPlugin<Chart2D>(300, 200, chart), new JPEGEncoderPlugin<Chart2D>(300, 200, chart),
				new GIFEncoderPlugin<Chart2D>(300, 200, chart), new TIFFEncoderPlugin<Chart2D>(300, 200, chart),
				new WBMPEncoderPlugin<Chart2D>(300, 200, chart), new PNGEncoderPlugin<Chart2D>(chart) };
		// Only the sixth plugin, built without a size, gets 10-pixel insets on every side, so its
		// image is the chart's own width and height plus 20 each way.
		plugins[5].setInsets(new Insets(10, 10, 10, 10));
		for (ImagePlugin<?> plugin : plugins) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			plugin.generateImageFile(out);
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
			String name = plugin.getClass().getSimpleName();
			// Identity against plugins[5] picks out the one plugin that takes the chart's size;
			// the other five were given 300x200.
			boolean scaled = plugin != plugins[5];
			assertEquals(name, scaled ? 300 : (int) chart.getWidth() + 20, img.getWidth());
			assertEquals(name, scaled ? 200 : (int) chart.getHeight() + 20, img.getHeight());
			// bar B (WBMP is black and white)
			int c = img.getRGB(228, 110) & 0xffffff;
			// Lossy encoders such as JPEG can shift the red slightly, so any colour with red above
			// 0xe0 and green and blue below 0x40 passes; WBMP output must read as pure black, 0
			// after the alpha mask.
			assertTrue(name + ": " + Integer.toHexString(c), plugin instanceof WBMPEncoderPlugin ? c == 0
					: (c >> 16) > 0xe0 && ((c >> 8) & 0xff) < 0x40 && (c & 0xff) < 0x40);
			// The exact trial-mark colour is checked only in PNG and TIFF output; the tolerance
			// test above covers the other formats.
			if (plugin instanceof PNGEncoderPlugin || plugin instanceof TIFFEncoderPlugin)
				assertTrue(name + " has the trial mark", count(img, TRIAL_MARK) > 500);
		}
	}

	/**
	 * The same three points form an open polyline and, after close(), a triangle. A width-1 stroke
	 * covers (5, 5) only when the closing edge survives the conversion to an AWT shape.
	 */
	@Test
	public void theOutlineOfAClosedPolygonReturnsToItsFirstPoint() {
		Polygon2D line = new Polygon2D(), triangle = new Polygon2D();
		for (Polygon2D p : new Polygon2D[] { line, triangle }) {
			p.addPoint(0, 0);
			p.addPoint(10, 0);
			p.addPoint(10, 10);
		}
		triangle.close();
		// (5, 5) lies on the edge from (10, 10) back to (0, 0)
		java.awt.BasicStroke stroke = new java.awt.BasicStroke(1);
		assertTrue(stroke.createStrokedShape(JavaGraphics.toAwt(triangle)).contains(5, 5));
		assertTrue(!stroke.createStrokedShape(JavaGraphics.toAwt(line)).contains(5, 5));
	}

	/**
	 * Visits every pixel, so the cost is width times height. Masking with 0xffffff ignores alpha,
	 * so pixels with the same RGB but different alpha all count.
	 */
	static int count(BufferedImage img, int rgb) {
		int n = 0;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xffffff) == rgb)
					n++;
		return n;
	}

	/**
	 * Checks the SVG as text without rendering it. Any of three spellings of pure red is accepted
	 * for the bar fill.
	 */
	@Test
	public void svgOfAChartIsAnSvgDocumentOfItsSize() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ImageWriter().writeSVG(out, barChart(), 320, 240);
		String svg = out.toString("UTF-8");
		assertTrue(svg.contains("<svg"));
		assertTrue(svg.contains("width=\"320\""));
		assertTrue(svg.contains("rgb(255,0,0)") || svg.toLowerCase().contains("#ff0000") || svg.contains("red"));
	}

	@Test
	public void anSvgThatCannotBeWrittenOutIsAFailure() {
		Chart2D chart = barChart();
		AndroidChartTest.draw(chart, 300, 200);
		try {
			// The stream throws only on close, so the failure appears after the content has been
			// written. The test expects a RuntimeException whose cause is that IOException, with
			// its message intact.
			new SVGEncoderPlugin<Chart2D>(chart).generateImageFile(new ByteArrayOutputStream() {
				@Override
				public void close() throws java.io.IOException {
					throw new java.io.IOException("disk full");
				}
			});
			fail("no failure reported");
		} catch (RuntimeException e) {
			assertEquals("disk full", e.getCause().getMessage());
		}
	}
}
