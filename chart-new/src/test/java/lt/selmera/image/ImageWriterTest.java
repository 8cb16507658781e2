package lt.selmera.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;

/**
 * ImageWriter draws a chart through the desktop JavaGraphics into a java.awt image. The engine's
 * geometry needs android.graphics natives, which Robolectric provides.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageWriterTest {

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
		int red = 0;
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 320; x++)
				if ((img.getRGB(x, y) & 0xffffff) == 0xff0000)
					red++;
		assertTrue("bars drawn: " + red, red > 500);
		int trialMark = 0;
		for (int y = 0; y < 240; y++)
			for (int x = 0; x < 320; x++)
				if ((img.getRGB(x, y) & 0xffffff) == 0xc83c3c)
					trialMark++;
		assertTrue("the trial mark is drawn: " + trialMark, trialMark > 500);
	}

	@Test
	public void svgOfAChartIsAnSvgDocumentOfItsSize() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ImageWriter().writeSVG(out, barChart(), 320, 240);
		String svg = out.toString("UTF-8");
		assertTrue(svg.contains("<svg"));
		assertTrue(svg.contains("width=\"320\""));
		assertTrue(svg.contains("rgb(255,0,0)") || svg.toLowerCase().contains("#ff0000") || svg.contains("red"));
	}
}
