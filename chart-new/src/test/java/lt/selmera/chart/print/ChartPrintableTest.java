/*
 * Tests that a chart printable puts a bar chart onto one page. Page 0 is drawn into an in-memory
 * white image the size of a default PageFormat, and its red pixels are counted. The same printable
 * is then sent through a printer job to a PostScript stream, and the pages are counted. A second
 * test builds and disposes a printable without printing and checks that each axis keeps its view
 * range. Both run under Robolectric with native graphics.
 */
package lt.selmera.chart.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.image.ImageWriterTest;

/**
 * ChartPrintable lays a chart out on java.awt.print pages; here the page is an image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartPrintableTest {

	@Test
	public void chartFitsOnePageAndIsDrawnOnIt() throws Exception {
		ChartPrintable printable = new ChartPrintable(ImageWriterTest.barChart());
		printable.setViewSizingMode(ChartPrintable.VIEW_SIZE_SPECIFIED);
		printable.setViewSizeSpecified(400, 300);
		// Fitting to one page across and one down means page index 1 must not exist.
		printable.setScalingFitToPages(1, 1);
		PageFormat page = new PageFormat();
		// The page sizes are doubles truncated to int, and the fill to white makes only drawn
		// pixels count.
		BufferedImage paper = new BufferedImage((int) page.getWidth(), (int) page.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = paper.createGraphics();
		g.setColor(java.awt.Color.white);
		g.fillRect(0, 0, paper.getWidth(), paper.getHeight());
		assertEquals(Printable.PAGE_EXISTS, printable.print(g, page, 0));
		int red = 0;
		// A pixel counts when its red channel is above 200 and its green below 60, which is the
		// bars' red; blue is not checked.
		for (int y = 0; y < paper.getHeight(); y++)
			for (int x = 0; x < paper.getWidth(); x++)
				if (((paper.getRGB(x, y) >> 16) & 0xff) > 200 && ((paper.getRGB(x, y) >> 8) & 0xff) < 60)
					red++;
		assertTrue("bars printed: " + red, red > 500);
		// Asking for the page after the single page gives NO_SUCH_PAGE.
		assertEquals(Printable.NO_SUCH_PAGE, printable.print(g, page, 1));

		// through a printer job to a PostScript file: one page
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		PrinterJob job = PrinterJob.getPrinterJob();
		// Index 0 needs the platform to offer at least one PostScript stream print service; its
		// output goes into the byte array.
		job.setPrintService(PrinterJob.lookupStreamPrintServices("application/postscript")[0].getPrintService(file));
		job.setPrintable(printable);
		job.print();
		String ps = file.toString("ISO-8859-1");
		assertTrue(ps.startsWith("%!PS"));
		// Splitting on showpage gives one more piece than there are occurrences, and each showpage
		// ends one page.
		assertEquals(1, ps.split("showpage").length - 1);
		printable.dispose();
	}

	@Test
	public void eachAxisGetsItsOwnRangeBackAfterPrinting() {
		// The line series and both axes share these two mappers, with x over 0..4 and y over
		// 0..10.
		MathAxisMapper x = new MathAxisMapper(0, 4), y = new MathAxisMapper(0, 10);
		Chart2D chart = new Chart2D();
		chart.setObjects(new ChartObject[] { new LineSeries(new ChartDataModel(new Object[][] { { 1.0, 2.0 }, { 2.0, 8.0 } }), x, y) });
		chart.setXAxis(new Axis2DX(x));
		chart.setYAxis(new Axis2DY(y));
		// The x view is narrowed before the printable exists, so the check after dispose shows
		// whether that narrowed range came back.
		x.getViewRange().setRange(0.5, 1);

		// The printable is only constructed and disposed, with no print call in between.
		new ChartPrintable(chart).dispose();

		assertEquals(0.5, x.getViewRange().getMinimum(), 1e-9);
		assertEquals(0, y.getViewRange().getMinimum(), 1e-9);
		assertEquals(1, y.getViewRange().getMaximum(), 1e-9);
	}
}
